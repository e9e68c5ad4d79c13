/*
 * Shared test support. The static block points the app at a backend, started here unless the
 * drareno.backend property already names one. waitFor drives Robolectric's main looper while the
 * app's threads work, and settle, home, login, tab and shown build on it. Tests reach the running
 * app through it: they build the home, pick a tab's container activity, read the fragment it shows
 * and collect visible texts.
 */
package com.drareno;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.TabHost;
import android.widget.TextView;

import com.drareno.base.AppsFragmentContainerActivity;
import com.drareno.home_page.layout15.Home_PageLayout15FragmentActivity;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsLocalConfig;
import com.drareno.utilities.AppsSynCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the backend replacement, waiting for the app's background work, the running app. */
public final class App {

	static {
		// An existing property is left as it is. Otherwise the server is started with 0 as the
		// port, and its base URL becomes the property.
		if (System.getProperty("drareno.backend") == null) {
			System.setProperty("drareno.backend", BackendServer.start(0).baseUrl());
		}
		// Robolectric's native graphics look up their JNI classes at first use without a lock: the
		// app's image threads decoding at once aborted the JVM. A first use here, on one thread.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
	}

	private App() {
	}

	/** Runs the main looper until the condition holds (the app's requests run on threads). */
	public static void waitFor(BooleanSupplier condition) {
		// A 15-second limit. The condition is tested after each idle pass, so waitFor(() -> true)
		// just runs the work already queued on the main thread.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// The pause gives the app's request and decode threads time to post their results.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The home activity as the splash starts it for a returning user. */
	public static Home_PageLayout15FragmentActivity home() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Home_PageLayout15FragmentActivity.class);
		// The splash passes "layout15" under "homePage"; the home reads it as it would at startup.
		intent.putExtra("homePage", "layout15");
		Home_PageLayout15FragmentActivity home = Robolectric.buildActivity(Home_PageLayout15FragmentActivity.class, intent).setup().get();
		settle();
		return home;
	}

	/**
	 * Lets the requests still running (the home's unread count, an upload) answer, and the work
	 * they hand to background threads (parsing, image loads) end, within the test that started them.
	 */
	static void settle() {
		// Threads are recognised by class name, as nested classes of AppsHttpRequest or
		// AppsSynCallback (the "$" prefix). Both conditions must hold together: no such thread
		// alive, and the main looper idle.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().map(t -> t.getClass().getName())
				.noneMatch(n -> n.startsWith(AppsHttpRequest.class.getName() + "$") || n.startsWith(AppsSynCallback.class.getName() + "$"))
				&& shadowOf(Looper.getMainLooper()).isIdle()); // and what they handed back has run
	}

	/**
	 * Backs away the loading toast and the page, before a download the page started has answered;
	 * then lets it answer. The page's exit animation is played to its end, as drawn frames would,
	 * so the page has left its activity.
	 */
	public static void leaveBeforeTheAnswer(android.support.v4.app.FragmentActivity activity, View page) {
		// The first back dismisses the loading toast; the second backs the page out.
		ShadowDialog.getLatestDialog().onBackPressed();
		activity.onBackPressed();
		activity.getSupportFragmentManager().executePendingTransactions();
		// Sampling at time 0 starts the animation, and sampling at 10000 ms passes its end. This
		// completes it without any frames being drawn.
		page.getAnimation().getTransformation(0, new Transformation());
		page.getAnimation().getTransformation(10000, new Transformation());
		settle();
	}

	/** Shows tab i of the home activity and returns its container activity. */
	public static AppsFragmentContainerActivity tab(Home_PageLayout15FragmentActivity home, int i) {
		TabHost host = (TabHost) home.findViewById(android.R.id.tabhost);
		host.setCurrentTab(i);
		// "lam" is the home's LocalActivityManager; after setCurrentTab its current activity is
		// the one hosting tab i.
		LocalActivityManager lam = ReflectionHelpers.getField(home, "lam");
		return (AppsFragmentContainerActivity) lam.getCurrentActivity();
	}

	/** The fragment a container activity shows now. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T shown(Activity container) {
		// Idles first, so pending fragment transactions and posted work have run before the
		// lookup.
		waitFor(() -> true);
		return (T) ((android.support.v4.app.FragmentActivity) container).getSupportFragmentManager().findFragmentById(R.id.fragment_content);
	}

	/** Logs in through the login screen, as checkLogin() opens it; returns when it has closed. */
	public static void login(String email, String password) {
		com.drareno.activity.IDLoginActivity login = Robolectric.buildActivity(com.drareno.activity.IDLoginActivity.class).setup().get();
		((android.widget.EditText) login.findViewById(R.id.emailEditText)).setText(email);
		((android.widget.EditText) login.findViewById(R.id.passwordEditText)).setText(password);
		login.findViewById(R.id.loginButton).performClick();
		waitFor(login::isFinishing);
		settle();
	}

	/** Marks the guide as seen, as the splash does on a first run. */
	public static void guideSeen() {
		// Saves the current app_version string under "version" in "iDesign.data".
		AppsLocalConfig.saveConfig(RuntimeEnvironment.getApplication(), "iDesign.data", "version",
				RuntimeEnvironment.getApplication().getString(R.string.app_version), 5, true);
	}

	/** The texts a view shows, in order (visible views only). */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A view that is GONE or INVISIBLE skips its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped. The tree is walked depth-first, so texts come in layout order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
