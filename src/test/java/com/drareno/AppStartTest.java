/*
 * Tests the two ways the splash starts. On a first run it shows a four-page guide whose last page
 * carries the register and guest buttons. A returning run goes straight to the five-tab home.
 * findButton walks a view tree to find a button by its exact text.
 */
package com.drareno;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drareno.activity.IDRegisterActivity;
import com.drareno.home_page.layout15.Home_PageLayout15FragmentActivity;
import com.drareno.views.AppsGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void firstRunShowsTheGuideThenRegisterOpensHomeAndRegistration() {
		AppsSplashActivity splash = Robolectric.buildActivity(AppsSplashActivity.class).setup().get();
		AppsGallery gallery = (AppsGallery) splash.findViewById(R.id.gallery);
		// Without App.guideSeen the splash treats this as a first run and shows the guide gallery.
		App.waitFor(() -> gallery.getVisibility() == View.VISIBLE);
		assertEquals(4, gallery.getAdapter().getCount());
		// Index 3 is the last of the four pages.
		View lastPage = gallery.getAdapter().getView(3, null, gallery);
		Button register = findButton(lastPage, "注册会员");
		assertTrue(findButton(lastPage, "游客体验") != null);
		register.performClick();
		// registration is started last, on top of the home tabs
		assertEquals(IDRegisterActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// Next comes the home, started before registration.
		assertEquals(Home_PageLayout15FragmentActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aReusedGuidePageShowsTheButtonsOnceAndOnlyOnTheLastPage() {
		AppsSplashActivity splash = Robolectric.buildActivity(AppsSplashActivity.class).setup().get();
		AppsGallery gallery = (AppsGallery) splash.findViewById(R.id.gallery);
		App.waitFor(() -> gallery.getVisibility() == View.VISIBLE);
		ViewGroup page = (ViewGroup) gallery.getAdapter().getView(3, null, gallery);
		// Passing the page back as the convert view must return that same view.
		assertEquals(page, gallery.getAdapter().getView(3, page, gallery));
		assertEquals(4, page.getChildCount()); // the picture, two buttons and the tip
		// Reusing the last page's view for page 0 must remove the buttons and the tip, leaving
		// only the picture.
		gallery.getAdapter().getView(0, page, gallery);
		assertEquals(1, page.getChildCount());
	}

	@Test
	public void returningStartGoesFromTheSplashToTheFiveHomeTabs() {
		App.guideSeen();
		AppsSplashActivity splash = Robolectric.buildActivity(AppsSplashActivity.class).setup().get();
		// The splash starts the home later on the main thread, so the test waits for the started
		// intent to appear.
		App.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent intent = shadowOf(splash).getNextStartedActivity();
		assertEquals("layout15", intent.getStringExtra("homePage"));
		Home_PageLayout15FragmentActivity home = Robolectric.buildActivity(Home_PageLayout15FragmentActivity.class, intent).setup().get();
		assertEquals(java.util.Arrays.asList("首页", "论坛", "搜索", "个人中心", "更多"), App.texts(home.findViewById(android.R.id.tabs)));
	}

	/**
	 * Depth-first, and returns the first button whose text equals the given text exactly; null
	 * when there is none.
	 */
	static Button findButton(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				Button b = findButton(((android.view.ViewGroup) view).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
