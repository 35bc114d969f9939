/*
 * Robolectric tests of recordings downloaded through the app's own DownloadService rather than the
 * platform's download manager. Setup gives the phone a storage card with registered space figures.
 * It also registers the binder of a Robolectric-built service for bindService, so DownloadHelper
 * talks to that same instance. Each test then calls startCommand by hand and waits until the
 * service stops itself, checking the file, the download status and the notifications. Screen steps
 * and teardown come from RecordingsTest's static helpers and state.
 */
package com.calvezo.app.activity;

import static com.calvezo.app.activity.RecordingsTest.clickDialog;
import static com.calvezo.app.activity.RecordingsTest.downloadButton;
import static com.calvezo.app.activity.RecordingsTest.item;
import static com.calvezo.app.activity.RecordingsTest.openRecordings;
import static com.calvezo.app.activity.RecordingsTest.startDownload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.calvezo.app.AppTestBase;
import com.calvezo.app.R;
import com.calvezo.app.service.filedownloader.DownloadHelper;
import com.calvezo.app.service.filedownloader.DownloadScheduler;
import com.calvezo.app.service.filedownloader.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

/**
 * Downloads on a BlackBerry: the app picks its own DownloadService once, when DownloadHelper is loaded, so these
 * tests run in a sandbox of their own (the Config below) where the device is a BlackBerry from the start.
 */
@Config(instrumentedPackages = "com.calvezo.app.util.support")
public class RecordingsBlackBerryTest extends AppTestBase {

	/**
	 * The notification shadow is taken from the same Application the service posts through, so its
	 * notifications are visible here.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	/**
	 * Built fresh in each setup; tests run its commands and read its stopped-by-self flag.
	 */
	private ServiceController<DownloadService> service;

	@Before
	public void blackBerry() {
		ShadowBuild.setManufacturer("RIM");
		RecordingsTest.phoneWithACard();
		// Registers the card's path with StatFs at 100000 blocks total, free and available.
		ShadowStatFs.registerStats(RecordingsTest.STORAGE, 100000, 100000, 100000);
		// the system binds the app's DownloadService when asked
		service = Robolectric.buildService(DownloadService.class);
		// Any bindService call for DownloadService gets this instance's binder, so the app and the
		// test act on one service object.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.get().onBind(null));
		// onCreate runs on the very instance whose binder was registered above.
		service.create();
	}

	@After
	public void leave() {
		// Shares RecordingsTest's teardown: the screen is paused, the stores on the card are
		// closed and the directory is deleted.
		RecordingsTest.leaveRecordings();
	}

	/** Taps the download button and goes on through both notices (the second is the own service's). */
	private void download() throws Exception {
		openRecordings("1001");
		// The legacy flag is fixed when DownloadHelper is loaded; this confirms the sandbox set
		// it.
		assertTrue(DownloadHelper.USE_LEGACY_DOWNLOAD_SERVICE);
		startDownload(2);
	}

	@Test
	public void theAppsServiceFetchesTheDownloadLinkWithANotification() throws Exception {
		download();
		// Runs the service's onStartCommand with flags 0 and start id 1, which starts the queued
		// download.
		service.startCommand(0, 1);

		// Waits for both conditions: the service has stopped itself, and the row's button is
		// disabled, as it is for a finished download.
		idleUntil(() -> shadowOf(service.get()).isStoppedBySelf() && !downloadButton(0).isEnabled());
		assertEquals(R.drawable.recordings_list_item_dowload_completed, RecordingsTest.drawableOf(downloadButton(0)));
		assertTrue(new File(item(0).getDownloadFilePath()).length() > 0);
		// The first posted notification carries the completion text.
		Notification notification = notifications.getAllNotifications().get(0);
		assertEquals(app.getString(R.string.file_download_service_download_complete), shadowOf(notification).getContentText());
	}

	@Test
	public void tappingTheNotificationOffersToStopTheDownloadAndStopStopsIt() throws Exception {
		download();
		final long id = item(0).getDownloadInfo().getId();
		// the middleware holds back the file (its handler is synchronized): the download is running when the user stops it
		synchronized (middleware) {
			service.startCommand(0, 1);
			// The download must be counted as running before the notification is tapped; otherwise
			// stopping would not hit a live transfer.
			idleUntil(() -> DownloadHelper.getInstance().requestDownloadStatus(id) == DownloadHelper.STATUS_RUNNING);

			notifications.getAllNotifications().get(0).contentIntent.send();
			shadowOf(Looper.getMainLooper()).idle();
			// The notification's PendingIntent starts CancelDownloadActivitity; the test builds it
			// from that started intent and confirms with the positive button.
			Activity cancel = Robolectric.buildActivity(CancelDownloadActivitity.class, shadowOf(app).getNextStartedActivity()).setup().get();
			clickDialog(DialogInterface.BUTTON_POSITIVE);
			assertTrue(cancel.isFinishing());
		}

		// Only after the lock is released can the held-back transfer end and the service stop.
		idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
		assertEquals(0, notifications.size());
		// Stopping removes every notification, deletes the partial file and forgets the download
		// id.
		assertFalse(new File(item(0).getDownloadFilePath()).exists());
		assertEquals(DownloadHelper.STATUS_DOESNT_EXIST, DownloadHelper.getInstance().requestDownloadStatus(id));
	}

	@Test
	public void aConnectionThatBreaksOffOrEndsEarlyIsOpenedAgainAndTheDownloadGoesOnWhereItStopped() throws Exception {
		final byte[] file = new byte[100000];
		// The fixed seed gives the same 100000 bytes on every run.
		new Random(1).nextBytes(file);
		// a file server: the first connection is reset halfway, the second ends early, the third serves the whole file
		try (ServerSocket server = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				// Serves exactly three connections, then the thread ends; an I/O error also ends
				// it.
				for (int i = 0; i < 3; i++) {
					try (Socket socket = server.accept()) {
						BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
						// Skips the request line and headers up to the blank line that ends them.
						while (!request.readLine().isEmpty()) {
						}
						// Every reply announces the full length, so a shorter body looks to the
						// client like a broken-off transfer.
						socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + file.length + "\r\n\r\n").getBytes());
						// Bytes sent per connection: 50000 on the first, 51000 on the second and
						// all 100000 on the third.
						socket.getOutputStream().write(file, 0, i == 2 ? file.length : file.length / 2 + i * 1000);
						// Linger on with a timeout of 0 makes the first close send a reset, while
						// the second closes normally after its short body.
						socket.setSoLinger(i == 0, 0);
					} catch (IOException e) {
						return;
					}
				}
			}).start();
			// The URL is built from the server's actual loopback address and the port it was
			// given.
			String url = new URL("http", server.getInetAddress().getHostAddress(), server.getLocalPort(), "/rec.ts").toString();
			// Enqueues the link directly, with no screen involved, into the card directory as
			// rec.ts.
			long id = DownloadHelper.getInstance().enqueue(url, RecordingsTest.STORAGE.getPath(), "rec.ts");
			service.startCommand(0, 1);

			idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
			assertEquals(DownloadHelper.STATUS_SUCCESSFUL, DownloadHelper.getInstance().requestDownloadStatus(id));
			// The stored file must match the served bytes exactly, so the pieces from the three
			// connections have to join up without gaps or overlap.
			assertArrayEquals(file, Files.readAllBytes(new File(RecordingsTest.STORAGE, "rec.ts").toPath()));
		}
	}

	@Test
	public void listingTheDownloadsOnceTheCardIsGoneListsNone() throws Exception {
		DownloadHelper helper = DownloadHelper.getInstance();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		DownloadScheduler.getInstance(); // the store on the card is forgotten as the card goes

		// With the card removed, the helper lists no downloads.
		assertTrue(helper.requestDownloadsInfo().isEmpty());
		// Puts the card back in the mounted state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}
}
