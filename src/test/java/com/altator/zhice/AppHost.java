/*
 * Boots the real app under Robolectric with native graphics, so that the launcher screen is
 * actually drawn, against its own BackendServer instead of AppTestBase's.
 */
package com.altator.zhice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;

/**
 * The app's host: starts the backend stand-in, launches the manifest's launcher activity as a user
 * opens the app, lets the main looper run, prints the texts the screen shows and writes a PNG of
 * it to target/app-home.png. Run it with: mvn -q test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
	@Test
	public void run() throws Exception {
		// Uses the same sample data and port as AppTestBase.
		BackendServer backend = new BackendServer(new File("stubs/backend/sample-data.json"), BackendServer.PORT);
		backend.start();
		// The finally block stops the server even if launching or drawing throws.
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			// The class is resolved from the manifest's launch intent, so whichever activity the
			// manifest names is the one started.
			Activity screen = (Activity) Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			// Twenty rounds give about 2 s of looper time; the real sleeps give the server's
			// answers time to arrive from other threads.
			for (int i = 0; i < 20; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(50);
			}
			View root = screen.getWindow().getDecorView();
			printTexts(root);
			// The decor view has a size only because setup() laid it out; Bitmap.createBitmap
			// throws on a zero width or height.
			Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			FileOutputStream out = new FileOutputStream("target/app-home.png");
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screen written to target/app-home.png");
		} finally {
			backend.stop();
		}
	}

	/**
	 * Walks depth-first and skips a view that is not VISIBLE together with its whole subtree;
	 * empty TextViews print nothing.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("screen: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
