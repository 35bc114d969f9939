package com.calvezo.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calvezo.app.activity.MainActivity;
import com.calvezo.app.widget.VideoViewExt;
import com.calvezo.renderer.StubRenderer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.URI;

/**
 * The start (README): the middleware stand-in on the port of api_url and a stand-in TV on the network, then
 * CalveZoTV and MainActivity as Android starts them. Prints the channel list, taps the first channel, prints what
 * the player shows and writes screenshots of both to target/calvezo-list.png and target/calvezo-player.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	/**
	 * Replaces the per-test restart with one middleware for the whole run. It sits on the port of
	 * api_url, so the app's configured address reaches it.
	 */
	@Override
	public void startMiddleware() throws Exception {
		if (middleware == null) {
			// api_url has to name its port explicitly.
			startMiddleware(URI.create(RuntimeEnvironment.getApplication().getString(R.string.api_url)).getPort());
		}
	}

	@Test
	public void start() throws Exception {
		phoneInUse();
		// Switched on before the activity starts, so the TV is already on the network.
		new StubRenderer("Living room TV").switchOn(); // a TV on the network, offered by the output device picker
		MainActivity activity = startMainActivity();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.channels_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		System.out.println("== " + activity.getTitle() + ", channel list from " + middleware.getBaseUrl());
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			System.out.println(text(adapter.getGroupView(g, true, null, list), R.id.channels_list_group_title));
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				System.out.println("    " + text(adapter.getChildView(g, c, false, null, list), R.id.channels_list_item_title));
			}
		}

		screenshot(activity, "target/calvezo-list.png");

		// Assumes the first group holds at least one channel.
		String first = text(adapter.getChildView(0, 0, false, null, list), R.id.channels_list_item_title);
		System.out.println("== tap " + first);
		tapChannel(list, 0, 0);
		final VideoViewExt player = activity.getVideoHelper().getPlayer();
		idleUntil(() -> player.isPlaying());
		System.out.println("== player: " + (player.isPlaying() ? "playing " : "stopped ") + player.getVideoURI()
				+ ", " + (player.getVisibility() == View.VISIBLE ? "shown" : "hidden"));

		screenshot(activity, "target/calvezo-player.png");
	}

	private static void screenshot(MainActivity activity, String file) throws Exception {
		View screen = activity.getWindow().getDecorView();
		// The decor view must already be laid out: createBitmap rejects a width or height of 0.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target directory has to exist; a Maven build creates it.
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== screenshot: " + file);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
