/*
 * Launches the app's launcher activity under Robolectric with native graphics, against the
 * ApiServer from TestSupport. It renders the activity's window to a PNG and prints every visible
 * text. The launcher class is looked up through the package manager, so whatever activity the
 * manifest marks as launcher is the one started. After setup the main looper runs for about three
 * seconds so replies can reach the views. The decor view is then laid out at 480×800, drawn into a
 * bitmap of the same size, and its tree is walked. The server is stopped in finally, so a failed
 * step still shuts it down.
 */
package com.evmezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmezo.server.ApiServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): runs the server stand-in as the proxy, places the device in Beijing,
 * launches the manifest's launcher activity, writes its window to target/launch.png and prints the texts it shows.
 * Run with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		ApiServer server = TestSupport.startServer();
		try {
			// The device stands in Beijing, as a phone's last known location and its geocoder.
			ShiyongFragmentTest.locate(39.91, 116.40, "北京市");
			Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			// Class.forName plus asSubclass turns the launcher's class name into an Activity type.
			// setup() drives it through create, start and resume with the launcher intent as its
			// intent.
			ActivityController<?> controller = Robolectric.buildActivity(
					Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
			final View decor = controller.get().getWindow().getDecorView();
			// Lets the first screen's requests to the server come back before the picture.
			long end = System.currentTimeMillis() + 3000;
			// idle() runs only what is already queued. Repeating it with 100 ms sleeps for 3
			// seconds, about 30 rounds, also runs work that other threads post later.
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			// EXACTLY specs force the decor view to 480×800. The bitmap below has the same size,
			// so the whole layout lands on it.
			decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File png = new File("target/launch.png");
			// mkdirs creates target/ when it is missing and its result is ignored. If the
			// directory still does not exist, FileOutputStream throws.
			png.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screen written to " + png.getAbsolutePath());
			printTexts(decor);
		} finally {
			server.stop();
		}
	}

	/**
	 * Walks the tree depth first. A view that is not VISIBLE returns before its children are
	 * visited, so a hidden group hides its whole subtree. TextViews with empty text are skipped.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
