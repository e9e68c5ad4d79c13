/*
 * Drives the app's launcher from a cold start and records every screen it reaches. The test builds
 * the splash and saves it, then waits until the splash either shows its guide gallery or starts
 * another activity. For the guide, each page is selected, the main looper's clock is advanced, and
 * the page is saved. Otherwise the started activity is built from the recorded intent, saved, and
 * any dialog showing over it is printed. show draws a window's decor view into a bitmap, writes it
 * as a PNG, and prints the view's texts.
 */
package com.drareno;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.drareno.views.AppsGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the launcher activity under Robolectric (its host here), through
 * the splash to what it shows next; saves each screen as a PNG under target/ and prints its texts.
 * With -Dguide=seen it starts as a returning user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		App.waitFor(() -> true); // starts the backend replacement, unless -Ddrareno.backend names one
		// This is marked before the splash is built, so the returning-user state is already in
		// place when the splash starts.
		if ("seen".equals(System.getProperty("guide"))) {
			App.guideSeen();
		}
		AppsSplashActivity splash = Robolectric.buildActivity(AppsSplashActivity.class).setup().get();
		show(splash, "splash");
		AppsGallery gallery = (AppsGallery) splash.findViewById(R.id.gallery);
		// A first-run user gets the gallery and a returning user gets a started activity, so the
		// wait accepts either outcome.
		App.waitFor(() -> gallery.getVisibility() == View.VISIBLE || shadowOf(splash).peekNextStartedActivity() != null);
		if (gallery.getVisibility() == View.VISIBLE) {
			for (int page = 0; page < gallery.getCount(); page++) {
				gallery.setSelection(page);
				// Advancing the main looper's clock by 300 ms lets the page change and its delayed
				// posts finish before the snapshot.
				shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
				show(splash, "guide" + (page + 1));
			}
			return;
		}
		Intent intent = shadowOf(splash).getNextStartedActivity();
		// Robolectric only records the started intent and does not launch it, so the activity is
		// built from the intent's component class, with the intent passed in so its extras arrive.
		Activity home = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		App.settle(); // the home's requests and image loads
		show(home, "home");
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The latest dialog may already be dismissed, so it is printed only while it is still
		// showing.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog over it: " + App.texts(dialog.getWindow().getDecorView()));
		}
	}

	private static void show(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		// The bitmap is sized from the decor view, which setup() has already laid out.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// mkdirs returns false when the folder already exists; only its existence matters here.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + name + " (target/" + name + ".png): " + App.texts(view));
	}
}
