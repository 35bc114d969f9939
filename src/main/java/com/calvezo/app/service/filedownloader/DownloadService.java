package com.calvezo.app.service.filedownloader;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.calvezo.app.CalveZoTV;
import com.calvezo.app.R;
import com.calvezo.app.api.util.android.HttpClient;
import com.calvezo.app.util.ConnectionInfoTools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class DownloadService extends IntentService {

	public static final String ACTION_DOWNLOAD_COMPLETE = "com.calvezo.app.action.DOWNLOAD_COMPLETE";
	public static final String ACTION_NOTIFICATION_CLICKED = "com.calvezo.app.action.DOWNLOAD_NOTIFICATION_CLICKED";
	public static final String EXTRA_DOWNLOAD_ID = "extra_download_id";

	private static String  LOG_TAG = DownloadService.class.getName();
	private static final int BUFFER_SIZE = 8192;
	private static final int CONNECTION_TIMEOUT = 60000;
	private static final int READ_TIMEOUT = 30000;
	private static final long SERVICE_IDLE_TIME = 30000;
	private static final int  RETRY_ATTEMPTS_MAX_COUNT = 5;
	private static final int  RETRY_ATTEMPTS_INTERVAL  = 10000;
	private int iconIdDownloadInProgress, iconIdDownloadCompleted, iconIdDownloadFailed;
	private String messageDownloadInProgress, messageDownloadCompleted, messageDownloadWaitingForConnection, messageDownloadFailed, messageDownloadPending;
	private Context mContext;
	private PowerManager.WakeLock mWakeLock;
	private WifiManager.WifiLock mWifiLock;
	private DownloadTask mCurrentTask;
	private boolean mPersistant = true;
	private IBinder mBinder = new DownloaderBinder();
	
	public DownloadService() {
		// LOG_TAG also names the IntentService worker thread.
		super(LOG_TAG);
		// The service's own Context is not attached yet in the constructor, so the strings are
		// loaded through the application context.
		mContext = CalveZoTV.getInstance().getApplicationContext();
		prepareNotifications();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		processExistingTasks();
		initLocks();
	}
	
	/**
	 * Shows pending notifications for all the existing tasks. 
	 */
	private void processExistingTasks() {
		//retrieve and process active tasks from DownloadHelper
		DownloadHelper downloadHelper = DownloadHelper.getInstance();
		if(downloadHelper != null) {
			List<DownloadInfo> activeTasks = downloadHelper.requestDownloadsInfo(true);
			
			for(DownloadInfo download : activeTasks) {
				if(download != null) {
					DownloadTask task = new DownloadTask(download);
					String fileName = task.getFileName();
					
					//show pending notification for each active task
					showNotification(task.getNotificationId(), fileName, fileName, messageDownloadPending, 100, 0, true, iconIdDownloadInProgress);
				}
			}
			// Starting the service again here makes tasks left in the scheduler resume after the
			// service is recreated.
			if(activeTasks.size() > 0) proceedToNextTask();
		}
	}
	
	/**
	 * Initializes wake and wifi locks.
	 */
	private void initLocks() {
		mWakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadServiceWakeLock");
		mWakeLock.setReferenceCounted(true);
		mWifiLock = ((WifiManager)getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "DownloadServiceWifiLock");
		mWifiLock.setReferenceCounted(true);
	}
	
	/**
	 * Acquires or releases wake and wifi locks.
	 * @param lock - true to acquire locks, false to release.
	 */
	private void setLocks(boolean lock) {
		if(lock) {
			// The isHeld guards mean each lock is acquired at most once. One release at 119/123
			// therefore frees it even though the locks are reference counted.
			if(mWakeLock != null && !mWakeLock.isHeld()) {
				mWakeLock.acquire();
				Log.d(LOG_TAG, "Wake lock acquired.");
			}
			if(mWifiLock != null && !mWifiLock.isHeld()) {
				mWifiLock.acquire();
				Log.d(LOG_TAG, "Wifi lock acquired.");
			}
		}
		else {
			if(mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();
				Log.d(LOG_TAG, "Wake lock released.");
			}
			if(mWifiLock != null && mWifiLock.isHeld()) {
				mWifiLock.release();
				Log.d(LOG_TAG, "Wifi lock realeased.");
			}
		}		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command keeps the device and wifi awake until the queue is empty.
		setLocks(true);

		final DownloadTask pendingTask = getLastTask();
		if(pendingTask != null) {
			String fileName = pendingTask.getFileName();
			
			//show "pending" notification for the pending task.
			showNotification(pendingTask.getNotificationId(), fileName, fileName, messageDownloadPending, 100, 0, true, iconIdDownloadInProgress);
		}
		return super.onStartCommand(intent, Service.START_REDELIVER_INTENT, startId);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(LOG_TAG, "Service has been started.");
		super.onStart(intent, startId);
	}
	
	@Override
	public void onDestroy() {
		if(mCurrentTask != null && mCurrentTask.isValid()) {
			String fileName = mCurrentTask.getFileName();
			//if download is interrupted - display "failed" notification
			showNotification(mCurrentTask.getNotificationId(), fileName, fileName, messageDownloadFailed, iconIdDownloadFailed);
		}
		Log.d(LOG_TAG, "Service has been destroyed.");
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	/**
	 * Sets status for previously started download task by given Task object.
	 * @param task - task to set status for.
	 * @param status - one of the statuses declared in DownloadHelper class. 
	 */
	private void setTaskStatus(DownloadTask task, int status) {
		if(task != null) {
			DownloadInfo download = task.getDownloadInfo();
			// This updates both the task's own DownloadInfo and the scheduler's record found by
			// id.
			if(download != null) download.setStatus(status);
			setTaskStatus(task.getId(), status);
		}
	}
	
	/**
	 * Sets status for previously started download task by given download id.
	 * @param downloadId - id of the task to set status for.
	 * @param status - one of the statuses declared in DownloadHelper class.
	 * @see DownloadHelper
	 */
	private void setTaskStatus(long downloadId, int status) {
		DownloadScheduler scheduler = DownloadScheduler.getInstance();
		if(scheduler != null) {
			DownloadInfo download = scheduler.getDownloadInfo(downloadId);
			if(download != null) {
				download.setStatus(status);
			
				//update task's status
				scheduler.addOrUpdateDownload(download);
			}
			//broadcast download completion so it can be handled by the listeners.
			if(status == DownloadHelper.STATUS_SUCCESSFUL ||
			   status == DownloadHelper.STATUS_FAILED ||
			   status == DownloadHelper.STATUS_DOESNT_EXIST) {
				Intent intent = new Intent(DownloadHelper.ACTION_DOWNLOAD_COMPLETE);
				intent.putExtra(DownloadHelper.EXTRA_DOWNLOAD_ID, downloadId);
				intent.putExtra(DownloadHelper.EXTRA_DOWNLOAD_STATUS, status);
				sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * Prepares texts and icons for notifications.
	 */
	private void prepareNotifications() {
		messageDownloadInProgress = mContext.getString(R.string.file_download_service_download_in_progress);
		messageDownloadCompleted = mContext.getString(R.string.file_download_service_download_complete);
		messageDownloadPending = mContext.getString(R.string.file_download_service_download_pending);
		messageDownloadWaitingForConnection = mContext.getString(R.string.file_download_service_download_waiting_for_connection);
		messageDownloadFailed = mContext.getString(R.string.file_download_service_download_failed);
		iconIdDownloadInProgress = android.R.drawable.stat_sys_download;
		iconIdDownloadCompleted = android.R.drawable.stat_sys_download_done;
		iconIdDownloadFailed = android.R.drawable.stat_notify_error;
	}
	
	/**
	 * Retrieves next download task from current tasks stack.
	 * @return next pending task or null if none.
	 */
	private DownloadTask getNextTask() {
		DownloadTask task = null;
		DownloadScheduler scheduler = DownloadScheduler.getInstance();
		if(scheduler != null) {
			DownloadInfo download = scheduler.getNextDownload();
			if(download != null) task = new DownloadTask(download);
		}
		return task;
	}
	
    /**
     * Cancels currently running tasks and removes according DownloadInfo items.
     * @param downloadIds the IDs of the downloads to remove
     * @return the number of downloads successfully removed
     */
	public int remove(long... downloadIds) {
		int count = 0;
		DownloadScheduler scheduler;
		DownloadInfo download;
		DownloadTask task;
		if(downloadIds != null) {
			for(long id : downloadIds) {
				// mCurrentTask is reassigned on the worker thread. Reading it once keeps the id
				// check and the calls below on the same task.
				DownloadTask currentTask = mCurrentTask;
				if(currentTask != null && currentTask.getId() == id) {
					currentTask.setValid(false);
					checkTask(currentTask);
					count++;
				}
				else {
					scheduler = DownloadScheduler.getInstance();
					// Without a scheduler, the ids that remain are not counted.
					if(scheduler == null) break;
				
					download = scheduler.getDownloadInfo(id);
					if(download != null) {
						task = new DownloadTask(download);
						task.setValid(false);
						checkTask(task);
						count++;
					}
				}
			}
		}
		return count;
	}
	
	/**
     * Retrieves last pending download task from current tasks stack.
     * @return last pending task or null if none.
	 */
	private DownloadTask getLastTask() {
		DownloadTask task = null;
		DownloadScheduler scheduler = DownloadScheduler.getInstance();
		if(scheduler != null) {
			DownloadInfo download = scheduler.getNextDownload(false);
			if(download != null) task = new DownloadTask(download);
		}
		return task;		
	}
	
	/**
	 * Checks if process should be canceled and if so - deletes its download and cancels its notification.
	 * @param task - task to check
	 * @return true if task is valid and false otherwise.
	 */
	private boolean checkTask(DownloadTask task) {
		// This has side effects. An invalid task has its download deleted and its notification
		// cancelled every time this is called.
		boolean isValid = false;
		if(task != null) {
			isValid = task.isValid();
			if(!isValid) {
				task.getDownloadInfo().deleteDownload();
				int notificationId = task.getNotificationId();
				((NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
			}
		}
		return isValid;
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			handleDownload(intent);
		} catch(DownloadException e) {
			setTaskStatus(mCurrentTask, DownloadHelper.STATUS_FAILED);
			if(mCurrentTask != null) {
				if(mCurrentTask.isValid()) {
					String fileName = mCurrentTask.getFileName();
					//show failed notification with error message.
					showNotification(mCurrentTask.getNotificationId(), fileName, fileName, messageDownloadFailed + " " + e.getMessage(), iconIdDownloadFailed);
				}
				else {
					checkTask(mCurrentTask);
				}
			}
			proceedToNextTask();
		}
	}

	/**
	 * This method takes the next pending task, gets its file downloaded and stored in specified location.
	 * Downloading is running in the loop so it can recover it's execution automatically once network connection is lost and then restored.
	 * Process will notify about status changes as well as ask for reconnection if it's lost by mean of showing proper notification popups.
	 * @param intent - intent the service has been started with.
	 * @throws DownloadException - exception containing error message of the problem which caused file to be malformed.
	 */
	private void handleDownload(Intent intent) throws DownloadException {
	    InputStream input = null;
	    OutputStream output = null;

		// Every intent picks its task from the scheduler again. The intent itself is never read.
		mCurrentTask = getNextTask();
		if(mCurrentTask == null) {
			proceedToNextTask();
			return;
		}
		// This runs before checkTask, so a task without a URL, path or name is reported as failed
		// even if it was removed.
		if(mCurrentTask.getUrl() == null || mCurrentTask.getPath() == null || mCurrentTask.getFileName() == null) {
			Log.e(LOG_TAG, "Failed to start dowload - file URL, directory and name should be specified.");
			throw new DownloadException(getString(R.string.file_download_service_error_resource_not_found));
		}
		if(!checkTask(mCurrentTask)) {
			proceedToNextTask();
			return;
		}
		
		//retrieving download details from the task.
		String url = mCurrentTask.getUrl();
		String path = mCurrentTask.getPath();
		String fileName = mCurrentTask.getFileName();
		String fullPath = new File(path, fileName).getPath();
	    final int notificationId = mCurrentTask.getNotificationId();
	    long downloadFileSize;
	    URLConnection connection;
		
	    //just for beginning if connection is off just show notification and stay in loop until connection is on again.
		waitForConnection();

		File dir = new File(path);
		if(mCurrentTask.isValid()) {
			//in case directory for file is not available - try to create it.
			if((!dir.exists() || !dir.isDirectory()) && dir.getParentFile().canWrite()) {
				boolean directoryCreated = dir.mkdir(); 
				if(directoryCreated) {
					Log.d(LOG_TAG, "New directory has been created successfully. Path: " + path);
				}
				else {
					Log.e(LOG_TAG, "Failed to start dowload - cannot create directory: " + path);
					throw new DownloadException(getString(R.string.file_download_service_error_cannot_write_file));
				}
			}
			//writing of the file can be failed because of permissions.
			else if(!dir.canWrite()) {
				Log.e(LOG_TAG, "Failed to start dowload - cannot write to specified path: " + path);
				throw new DownloadException(getString(R.string.file_download_service_error_cannot_write_file));
			}
		}
		
		//check if file already exists before actually starting downloading.
		File file = new File(fullPath);
		// An existing file is reported as an error and is not overwritten.
		if(file.exists() && mCurrentTask.isValid()) {
			Log.e(LOG_TAG, "File: " + fullPath + " already exists.");
			throw new DownloadException(getString(R.string.file_download_service_error_file_already_exists));
		}
		
		//start downloading in the loop with ability to recover execution if connection is lost.
		if(mCurrentTask.isValid()) {
			Log.i(LOG_TAG, "Download started. File: " + fileName + " URL: " + url);
			setTaskStatus(mCurrentTask, DownloadHelper.STATUS_RUNNING);
		}
        try {
            download: try {
            	waitForConnection();
        		if(!checkTask(mCurrentTask)) {
        			proceedToNextTask();
        			return;
        		}
        		try {
        			//opening connection and retrieving size of the file.
        			connection = getUrlConnection(url);
        			downloadFileSize = connection.getContentLength();
        		} catch(Exception e) {
        			throw new DownloadException(getString(R.string.file_download_service_error_connection_error));
        		}
				
            	//check if there is enough space on disk just before starting loading cached data from input stream.
            	StatFs stat = new StatFs(path);
            	// The cast to long comes before the multiply so large volumes don't overflow int.
            	// For example, 4096-byte blocks × 1,000,000 blocks = 4,096,000,000, which is above
            	// Integer.MAX_VALUE.
            	long availableSpace = ((long)stat.getBlockSize()) * stat.getAvailableBlocks();
            	// A content length of -1 (unknown size) always passes this check.
            	if(availableSpace < downloadFileSize) {
            		if(mCurrentTask.isValid()) {
            			Log.e(LOG_TAG, "File: " + fullPath + ". Not enough space on disk for downloading the file. File size: " + downloadFileSize + " bytes, Available space: " + availableSpace + " bytes");
            			throw new DownloadException(getString(R.string.file_download_service_error_insufficient_disk_space));
            		}
            		else {
            			// When the task is no longer valid, this leaves the labelled try without
            			// marking it successful. The finally block still closes the streams, and
            			// 521-522 move on to the next task.
            			break download;
            		}
            	}
        		waitForConnection();
        		if(!checkTask(mCurrentTask)) {
        			proceedToNextTask();
        			return;
        		}
                try {
                	//trying to get available input stream of incoming data.
        			input = new BufferedInputStream(connection.getInputStream(), BUFFER_SIZE);
                } catch(Exception e) {
                	throw new DownloadException(getString(R.string.file_download_service_error_connection_error));
                }
				try {
					//trying to get available output stream for writing file to disk.
					output = new FileOutputStream(fullPath);
				} catch(Exception e) {
					throw new DownloadException(getString(R.string.file_download_service_error_cannot_write_file));
				}
                
	            byte buffer[] = new byte[BUFFER_SIZE];
	            int numRead = 0, totalRead = 0, percentDone = 0, prevPercentDone = -1;
	            int retryAttempts = 0;
	            while(true) { 
	            	// A task removed through remove() is the same object as mCurrentTask, so it
	            	// stops here on the next chunk. The empty message reaches onHandleIntent,
	            	// which marks it failed and then only runs checkTask, because the task is
	            	// invalid.
	            	if(!checkTask(mCurrentTask)) throw new DownloadException("");
	            	
	            	//trying to read chunk of incoming data from input stream. In case of error - put current download on hold and ask for connection. 
	            	try {
		            	numRead = input.read(buffer);
		            	// A stream can end early without an error. With a content length of -1 the
		            	// size is unknown and the end is accepted as complete.
		            	if(numRead < 0 && totalRead < downloadFileSize) throw new IOException("Connection closed before the end of the file.");
	            	} catch(Exception e) {
	            		// While the network is down, failed reads do not use up retry attempts.
	            		// The loop just waits and reads again.
	            		if(!ConnectionInfoTools.isNetworkAvailable()) {
	            			waitForConnection();
	            			continue;
	            		}
	            		else {
	            			if(mCurrentTask != null && mCurrentTask.isValid() && retryAttempts < RETRY_ATTEMPTS_MAX_COUNT) {
	            				Log.d(LOG_TAG, "Failed to read input stream.... Retry attempt " + (retryAttempts + 1) + " of " + RETRY_ATTEMPTS_MAX_COUNT);
	            				retryAttempts++;
	            				// A successful read at 481 resets retryAttempts, so the limit is 5
	            				// consecutive failed reads, not 5 per file. The new stream skips
	            				// file.length() bytes, which is what has already been written.
	            				input = reopenInputStream(input, url, file.length());
	            				continue;
	            			}
	            			else {
	            				Log.d(LOG_TAG, "Failed to read input stream. Task: " + mCurrentTask + " Out of retry attempts - proceeding to next task...");
	            				throw new DownloadException(getString(R.string.file_download_service_error_connection_error));
	            			}
	            		}
	            	}
	                if(numRead > 0) {
	                	try {
	                		//trying to write chunk of read data to output stream. In case of error - propagate exception higher so som message could be shown to inform the user. 
	                    	output.write(buffer, 0, numRead);
	                	} catch (Exception e) {
							throw new DownloadException(getString(R.string.file_download_service_error_cannot_write_file));
						}
	                    totalRead += numRead;
	                    
	                    //update download progress on screen.
	                    boolean indeterminate = (downloadFileSize == -1 || downloadFileSize == 0);
	                    // For example, totalRead 4096 of downloadFileSize 8192 gives 50. The cast
	                    // truncates, so the value only reaches 100 on the last byte.
	                    percentDone = indeterminate ? 0 : (int)((double)totalRead / downloadFileSize * 100.0);
	                    
	                    // The notification is only reposted when the whole percentage changes, not
	                    // for every 8 KB chunk.
	                    if(percentDone != prevPercentDone) {
	                    	String progress = indeterminate ? "" : " (" + percentDone + "%)";
	                    	showNotification(notificationId, fileName, fileName, messageDownloadInProgress + progress, 100, percentDone, indeterminate, iconIdDownloadInProgress);
	                        prevPercentDone = percentDone; 
	                    }
	                    retryAttempts = 0;
	                } else {
	                	try {
	                		output.flush();
				        } catch (Exception e) {
							throw new DownloadException(getString(R.string.file_download_service_error_cannot_write_file));
						}
	                    break;
	                }
	            }
	            //once everything is ok - release task and show it's completion notification.
	    		setTaskStatus(mCurrentTask, DownloadHelper.STATUS_SUCCESSFUL);
	    		showNotification(notificationId, fileName, fileName, messageDownloadCompleted, iconIdDownloadCompleted);
	    		Log.i(LOG_TAG, "Download completed. File: " + fileName + " URL: " + url);
            } catch (DownloadException e) {
        		Log.i(LOG_TAG, "Download failed. File: " + fileName + " URL: " + url + " Exception: " + e.getMessage());
            	//re-throw this exception so it can be caught by outer exception handler and shown to the user as notification.
            	throw new DownloadException(e.getMessage());
            } catch (Exception e) {
        		setTaskStatus(mCurrentTask, DownloadHelper.STATUS_FAILED);
        		showNotification(notificationId, fileName, fileName, messageDownloadFailed, iconIdDownloadFailed);
        		Log.i(LOG_TAG, "Download failed. Task: " + mCurrentTask.toString() + " Exception: " + e.getMessage());
            }
        } finally {
        	//close output/input streams
            if(output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                	e.printStackTrace();
                }
            }
            if(input != null) {
                try {
                	input.close();
                } catch(IOException e) {
                	e.printStackTrace();
                }
            }
        }
        // This is cleared only after handleDownload finishes normally. onDestroy relies on a
        // non-null value meaning a download was interrupted.
        mCurrentTask = null;
        proceedToNextTask();
	}

	/**
	 * Checks if connection is available and on if it's lost waits in the loop until it's restored.
	 */
	private void waitForConnection() {
		// The loop exits right away when there is no task or the task has been invalidated.
		// Otherwise it re-checks the network every RETRY_ATTEMPTS_INTERVAL (10 s).
		while(mCurrentTask != null && mCurrentTask.isValid()) {
			int notificationId = mCurrentTask.getNotificationId();
			String fileName = mCurrentTask.getFileName();
			if(ConnectionInfoTools.isNetworkAvailable()) {
				//connection is available - show "pending" notification again.
				showNotification(notificationId, fileName, fileName, messageDownloadPending, iconIdDownloadInProgress);
				break;
			}
			else {
				try {
					Log.d(LOG_TAG, "Task: " + mCurrentTask + " Waiting for connection...");
					showNotification(notificationId, fileName, fileName, messageDownloadWaitingForConnection, iconIdDownloadInProgress);
					synchronized(this) {
						//put current thread to sleep for some time until next re-check.
						wait(RETRY_ATTEMPTS_INTERVAL);
					}
				} catch (InterruptedException e) {
					Log.d(LOG_TAG, "Waiting for connection. Failed to put service on sleep!");
					// An interrupt ends the wait with the network possibly still down. The next
					// read then fails and goes through the retry path.
					break;
				}
			}
		}
	}
	
	/**
	 * Opens the connection again once the stream of a download is lost and skips the part of the file already written.
	 * @param input - the lost stream, closed here.
	 * @param url - URL of the file which is being loaded.
	 * @param written - number of bytes of the file already written to disk.
	 * @return a new stream going on where the file stopped, or the closed lost one if the connection cannot be opened again.
	 */
	private InputStream reopenInputStream(InputStream input, String url, long written) {
		try {
			input.close();
		} catch(IOException e) {
			Log.d(LOG_TAG, "Failed to close the lost input stream.");
		}
		InputStream reopened = null;
		try {
			reopened = new BufferedInputStream(getUrlConnection(url).getInputStream(), BUFFER_SIZE);
			// skip() may skip fewer bytes than asked, so this loops until all written bytes are
			// consumed. A result of 0 or less is taken as the end of the file.
			for(long skipped; written > 0; written -= skipped) {
				if((skipped = reopened.skip(written)) <= 0) throw new IOException("The file ends before its part already written.");
			}
			return reopened;
		} catch(IOException e) {
			Log.d(LOG_TAG, "Failed to open the connection again: " + e.getMessage());
			if(reopened != null) try { reopened.close(); } catch(IOException closeError) {}
			// On failure the closed old stream comes back, so the next read fails and counts as
			// another retry attempt.
			return input;
		}
	}

	/**
	 * Creates and prepares connection to load file with.
	 * @param url - URL of the file which should be loaded.
	 * @return URLConnection object ready to be read.
	 * @throws IOException - if connection cannot be performed for some reason. 
	 */
	private URLConnection getUrlConnection(String url) throws IOException {
		String httpConnectionString = HttpClient.getHttpConnectionString(url);
		HttpURLConnection connection = (HttpURLConnection)(new URL(httpConnectionString).openConnection());
        connection.setConnectTimeout(CONNECTION_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setInstanceFollowRedirects(true);
        connection.connect();
        return connection;
	}
    
    /**
     * Proceeds to next task in the downloading stack if any.
     */
	private void proceedToNextTask() {
		DownloadTask nextTask = getNextTask();
		if(nextTask == null) {
			// The locks are acquired on every start command but only released here, when the queue
			// is empty.
			setLocks(false);
			
			//in case we are not setting persistent flag and there are no pending tasks initialize killing timer. 
			if(!mPersistant) {
				Log.i(LOG_TAG, "No tasks left, initializing service killer.");
				new ServiceKiller().start();
			}
		}
		else {
			// Each intent handles one download. Starting the service again queues another intent,
			// and because the new start is newer, the IntentService's own stop after this intent
			// does not end the service.
			Intent intent = new Intent(mContext, DownloadService.class);
			mContext.startService(intent);
		}		
	}

    /**
     * The method is responsible for showing and updating download popup notification within the status bar.
     * @param id - is a unique id of the notification.
     * @param ticker - is a text which should be shown once popup appears.
     * @param title - is a file's name which is shown in notification popup.
     * @param description - is a text describing the notification.
     * @param iconId - is an id of the icon shown in the notification.
     */
    private void showNotification(int id, String ticker, String title, String description, int iconId) {
    	// progressMax 0 with indeterminate false shows a notification without a progress bar.
    	showNotification(id, ticker, title, description, 0, 0, false, iconId);
    }
    
    /**
     * The method is responsible for showing and updating download popup notification within the status bar.
     * @param id - is a unique id of the notification.
     * @param ticker - is a text which should be shown once popup appears.
     * @param title - is a file's name which is shown in notification popup.
     * @param description - is a text describing the notification.
     * @param progress - indicates current download progress in percentage.
     */
    private void showNotification(int id, String ticker, String title, String description, int progressMax, int progress, boolean indeterminateProgress, int iconId) {
		NotificationManager nm = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext).
												  setTicker(ticker).
												  setContentTitle(title).
												  setContentText(description).
												  setSmallIcon(iconId).
												  setAutoCancel(false);
		notificationBuilder.setProgress(progressMax, progress, indeterminateProgress);
        Notification notification = notificationBuilder.build();
        // Using the notification id as request code keeps one PendingIntent per notification. The
        // broadcast itself carries no download id.
        notification.contentIntent = PendingIntent.getBroadcast(this, id, new Intent(DownloadHelper.ACTION_NOTIFICATION_CLICKED), PendingIntent.FLAG_UPDATE_CURRENT);
        nm.notify(id, notification);
    }

    /**
     * @return true if service keeps running when there are no pending tasks and false otherwise.
     */
    public boolean isPersistant() {
		return mPersistant;
	}

    /**
     * In case if service should be stopped once there are no pending tasks left, call it with false parameter.
     * @param persistant - pass true if service should keep running when there are no pending tasks and false otherwise.
     */
	public void setPersistant(boolean persistant) {
		mPersistant = persistant;
		//once we are turning this option "off" - check for active tasks and if there are none kill service.
		if(getNextTask() == null && !persistant) {
			Log.i(LOG_TAG, "No tasks left, initializing service killer.");
			new ServiceKiller().start();
		}
	}
	
	/**
	 * Binder giving clients access to the service.
	 */
	public class DownloaderBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}
	
	/**
     * In case if there are no tasks pending for SERVICE_IDLE_TIME then service should be stopped.
	 */
	private class ServiceKiller extends Thread {
		@Override
		public void run() {
			synchronized(this) {
				try { wait(SERVICE_IDLE_TIME); } catch (InterruptedException e) {}
			}
			// The queue is checked again after SERVICE_IDLE_TIME (30 s), so a task queued during
			// the wait keeps the service alive.
			if(getNextTask() == null) {
				Log.i(LOG_TAG, "No tasks left, stopping service");
				stopSelf();
			}
		}
	}
}
