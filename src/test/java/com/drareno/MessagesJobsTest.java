/*
 * Tests for the member's message lists, the unread count that the user-centre tab title and badge
 * carry, and the sound played when new messages arrive. Each test registers or logs in, opens the
 * user centre on the home activity, taps through the message screens and waits for the tab title
 * or the stored count to change. played() counts playbacks of R.raw.msg through the shadow of the
 * SoundPool that AppsAudioPlayer holds. A test first takes that count as a baseline and then
 * asserts on its change, so sounds played earlier in the same process don't matter. register,
 * userCentre and tap come from UserCenterJobsTest.
 */
package com.drareno;

import android.media.SoundPool;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drareno.base.AppsFragmentContainerActivity;
import com.drareno.home_page.layout15.Home_PageLayout15FragmentActivity;
import com.drareno.pull.lib.AppsPullToRefreshListView;
import com.drareno.tabs.message.IDMessageDetailFragment;
import com.drareno.tabs.message.IDMessageFragment;
import com.drareno.tabs.usercenter.IDUserCenterFragment;
import com.drareno.utilities.AppsAudioPlayer;
import com.drareno.utilities.AppsLocalConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.drareno.UserCenterJobsTest.register;
import static com.drareno.UserCenterJobsTest.tap;
import static com.drareno.UserCenterJobsTest.userCentre;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: my messages, the unread count on the user-centre tab and the new-message sound. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {

	@Before
	public void start() {
		App.guideSeen();
	}

	@Test
	public void myMessagesShowTheUnreadCountOnTheTabAndSoundOnce() {
		register();
		// This is the baseline; every later sound check is measured against it.
		int played = played();
		// a home activity started with a session asks for the count at once
		Home_PageLayout15FragmentActivity home = App.home();
		AppsFragmentContainerActivity uc = userCentre(home);
		// The tab title carries the unread count in brackets; 2 is the number of unread messages a
		// new account has.
		App.waitFor(() -> "个人中心(2)".equals(tabTitle(home)));
		// The count's first arrival plays exactly one sound.
		assertEquals(played + 1, played());

		// the message list brings the same count: no sound
		tap(uc, R.id.touchLayout4);
		ListView system = list(uc, R.id.dataListView2);
		App.waitFor(() -> rows(system) == 2);
		assertEquals(played + 1, played());

		open(uc, system, "新版本发布");
		// Opening one of the two unread messages lowers the title's count from 2 to 1.
		App.waitFor(() -> "个人中心(1)".equals(tabTitle(home)));
		tap(uc, R.id.backButton);
		// the society list loads too: the same count again, no new message, no sound
		tap(uc, R.id.typeButton2);
		// currentPage1 is a private field read by reflection; its reaching 1 shows the society
		// list's first page has come.
		App.waitFor(() -> (Integer) ReflectionHelpers.getField(App.shown(uc), "currentPage1") == 1);
		tap(uc, R.id.backButton);
		App.waitFor(() -> App.shown(uc) instanceof IDUserCenterFragment);
		// Back in the user centre, the badge shows the same count as the tab title.
		assertEquals("1", ((TextView) uc.findViewById(R.id.badgeView)).getText().toString());
		assertEquals(played + 1, played());
	}

	@Test
	public void unreadCountGoesDownOnceForEachMessageRead() {
		register();
		Home_PageLayout15FragmentActivity home = App.home();
		AppsFragmentContainerActivity uc = userCentre(home);
		tap(uc, R.id.touchLayout4);
		ListView system = list(uc, R.id.dataListView2);
		App.waitFor(() -> rows(system) == 2);
		// A new account has both system messages unread.
		assertEquals(2, unread());
		open(uc, system, "欢迎使用设计汇");
		assertEquals(1, unread());
		tap(uc, R.id.backButton);
		open(uc, system, "欢迎使用设计汇");
		// Opening a message that has already been read leaves the count where it was.
		assertEquals(1, unread());
		tap(uc, R.id.backButton);
		open(uc, system, "新版本发布");
		assertEquals(0, unread());
		// At zero the title has no brackets at all.
		App.waitFor(() -> "个人中心".equals(tabTitle(home)));
	}

	@Test
	public void societyMessagesComeBackFromTheCache() {
		App.login("member@drareno.example", "123456");
		AppsFragmentContainerActivity uc = userCentre(App.home());
		tap(uc, R.id.touchLayout4);
		tap(uc, R.id.typeButton2); // the button itself, not only the margin around it
		ListView society = list(uc, R.id.dataListView1);
		App.waitFor(() -> rows(society) == 2);
		tap(uc, R.id.typeButton1);
		// Switching back to the first type shows the system list, dataListView2, again.
		assertEquals(View.VISIBLE, uc.findViewById(R.id.dataListView2).getVisibility());
		tap(uc, R.id.backButton);
		App.waitFor(() -> App.shown(uc) instanceof IDUserCenterFragment);

		tap(uc, R.id.touchLayout4);
		uc.findViewById(R.id.typeButton2).performClick();
		// shown at once, before any reply
		assertEquals(2, society(uc).getAdapter().getCount());
	}

	// ---- helpers (register, userCentre and tap: UserCenterJobsTest) ----

	private static ListView list(AppsFragmentContainerActivity uc, int id) {
		// The id belongs to the message fragment, so its view is looked up only once that fragment
		// is shown.
		App.waitFor(() -> App.shown(uc) instanceof IDMessageFragment);
		return ((AppsPullToRefreshListView) uc.findViewById(id)).getRefreshableView();
	}

	private static ListView society(AppsFragmentContainerActivity uc) {
		return ((AppsPullToRefreshListView) uc.findViewById(R.id.dataListView1)).getRefreshableView();
	}

	private static int rows(ListView list) {
		// A ListView with headers or footers counts them in its adapter, so these are subtracted:
		// 4 with one header and one footer gives 2 messages.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Opens the message with that title, as a tap on its row does, and waits for its detail. */
	private static void open(AppsFragmentContainerActivity uc, ListView list, String title) {
		App.waitFor(() -> App.shown(uc) instanceof IDMessageFragment);
		// Without a measure and layout the list has no child views and the loop would find no row;
		// 4000 pixels tall fits all the rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (App.texts(list.getChildAt(i)).contains(title)) {
				// After layout from the top, a child's index is also its list position, header
				// views included, so i serves as the position.
				list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
				break;
			}
		}
		// The wait ends only when the detail fragment shows this very message's title.
		App.waitFor(() -> App.shown(uc) instanceof IDMessageDetailFragment
				&& App.texts(uc.findViewById(R.id.fragment_content)).contains(title));
	}

	private static String tabTitle(Home_PageLayout15FragmentActivity home) {
		// The fourth tab's texts give the user-centre title, which holds the count.
		return App.texts(home.findViewById(android.R.id.tabs)).get(3);
	}

	private static int unread() {
		// Reads the stored UN_READ_MESSAGE value from the iDesign.data config as an Integer.
		return (Integer) AppsLocalConfig.readConfig(RuntimeEnvironment.getApplication(), "iDesign.data", "UN_READ_MESSAGE", 0, 1);
	}

	/** Times the new-message sound has been played (AppsAudioPlayer keeps one SoundPool). */
	static int played() {
		SoundPool pool = ReflectionHelpers.getField(AppsAudioPlayer.getInstance(RuntimeEnvironment.getApplication()), "mSoundPool");
		// Before any sound the pool can be null, which counts as no playbacks.
		return pool == null ? 0 : shadowOf(pool).getResourcePlaybacks(R.raw.msg).size();
	}
}
