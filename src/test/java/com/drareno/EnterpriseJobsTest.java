/*
 * Tests for the enterprise (设计汇) screens reached from home button4: the tag-filtered list, an
 * enterprise page with its profile, map, call and hot products, product favourites, and the
 * category strip with its paged cases. The helpers imported from SocietyDesignerJobsTest drive the
 * shared main activity. The local helpers tap a strip category, drag a list with touch events, and
 * reach the case list and the product favourite button.
 */
package com.drareno;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drareno.activity.IDLoginActivity;
import com.drareno.main.department.IDEnterPriseProductDetailFragment;
import com.drareno.pull.lib.AppsPullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static com.drareno.SocietyDesignerJobsTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Enterprises (设计汇) from the home tab; helpers from SocietyDesignerJobsTest. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseJobsTest {

	@Test
	public void theEnterpriseListShowsKeywordTagsAndATagFiltersItUntilTappedAgain() {
		ListView list = open(R.id.button4);
		assertEquals("设计汇", title());
		// The list holds 4 rows once loaded; row 0 is the keyword tag strip and the rest are
		// enterprises.
		App.waitFor(() -> list.getCount() == 4 && App.texts(row(list, 0)).contains("网站"));
		assertEquals(asList("品牌", "工业", "空间", "包装", "网站"), App.texts(row(list, 0)));
		assertEquals(asList("深圳", "深圳品牌设计公司", "品牌形象设计,服务客户百余家。", "评分 4.5"), App.texts(row(list, 1)));
		tag(list, "空间").performClick();
		App.waitFor(() -> list.getCount() == 2 && App.texts(row(list, 1)).contains("上海空间设计事务所"));
		// A selected tag is drawn in opaque white.
		assertEquals(0xFFFFFFFF, tag(list, "空间").getCurrentTextColor());
		// Tapping the selected tag again clears the filter and restores all 4 rows.
		tag(list, "空间").performClick();
		App.waitFor(() -> list.getCount() == 4);
	}

	@Test
	public void anEnterprisePageShowsItsProfileCallsShowsItsMapsAndOpensAHotProduct() {
		click(open(R.id.button4), 1);
		ListView page = page("评分: 4.5");
		assertEquals("深圳品牌设计公司", title());
		assertTrue(App.texts(row(page, 0)).contains("品牌形象设计,服务客户百余家。"));
		// One profile row plus the 2 hot products.
		assertEquals(3, page.getCount()); // 2 hot products
		assertEquals(asList("品牌手册"), App.texts(row(page, 1)));
		row(page, 0).findViewById(R.id.telButton).performClick();
		assertEquals("tel:400-000-0001", shadowOf(main).getNextStartedActivity().getDataString());
		row(page, 0).findViewById(R.id.locationButton).performClick();
		assertMap("深圳品牌设计公司", "深圳市设计产业园1号", 22.5, 114.0);
		// The page is looked up again after the map screen, since the page may have been
		// recreated.
		row(page("评分: 4.5"), 0).findViewById(R.id.detailButton).performClick();
		assertTrue(shown().containsAll(asList("深圳品牌设计公司", "广东", "品牌设计", "联系人1", "400-000-0001", "深圳市设计产业园1号")));
		App.shown(main).getView().findViewById(R.id.locationButton).performClick();
		assertMap("深圳品牌设计公司", "深圳市设计产业园1号", 22.5, 114.0);
		back();
		click(page("评分: 4.5"), 2);
		product("企业标志");
		assertEquals("产品案例", title());
		assertTrue(shown().contains("2013-05-07 发布"));
		App.shown(main).getView().findViewById(R.id.phoneButton).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0001", call.getDataString());
	}

	@Test
	public void favouritingAProductNeedsLoginAndIsStored() {
		click(open(R.id.button4), 1);
		click(page("评分: 4.5"), 1);
		View favourite = product("品牌手册");
		assertTrue(favourite.isEnabled());
		favourite.performClick();
		assertEquals(IDLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		newMember("产品收藏会员", "");
		favourite.performClick();
		App.waitFor(() -> "收藏成功".equals(toast()));
		assertFalse(favourite.isEnabled());
		back();
		click(page("评分: 4.5"), 1);
		assertFalse(product("品牌手册").isEnabled());
	}

	@Test
	public void loadingMoreHotProductsAppendsThePageAfter() {
		click(open(R.id.button4), 3);
		ListView page = page("评分: 3.5");
		// 11 rows are the profile plus the first 10 products. Fetching row 10, the last one,
		// triggers the next page. That adds 2 products, for 13 rows.
		App.waitFor(() -> page.getCount() == 11);
		row(page, 10);
		App.waitFor(() -> page.getCount() == 13);
		assertEquals(asList("咖啡店空间"), App.texts(row(page, 1)));
		assertEquals(asList("事务所案例11"), App.texts(row(page, 12)));
	}

	@Test
	public void theCategoryStripShowsEachCategorysCasesPagesThemAndOpensACase() {
		click(open(R.id.button4), 3);
		page("评分: 3.5");
		column("案例");
		ListView cases = cases();
		App.waitFor(() -> cases.getCount() > 1);
		assertEquals(asList("案例展示"), App.texts(row(cases, 0)));
		// rows of three: the 10 cases of the first page, then at the list's end the 2 of the next
		row(cases, cases.getCount() - 1);
		// The last row holds the three items of its case row.
		App.waitFor(() -> ((List<?>) cases.getAdapter().getItem(cases.getCount() - 1)).size() == 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drag(cases, 100, 300); // scrolled back and down to the end again: nothing more comes
		drag(cases, 300, 20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Row 0 is the 案例展示 header, followed by 12 cases in rows of three (10 + 2 = 12, so 4
		// rows); 1 + 4 = 5. The drags must not have added another page.
		assertEquals(5, cases.getCount());
		column("主页");
		// Switching to 主页 collapses the case list's container to height 0.
		assertEquals(0, ((View) cases.getParent()).getLayoutParams().height);
		click(open(R.id.button4), 1);
		page("评分: 4.5");
		column("产品");
		App.waitFor(() -> cases().getCount() == 2);
		row(cases(), 1).findViewById(R.id.thumbnailImageView3).performClick();
		product("企业标志");
	}

	@Test
	public void aCategoryTappedOnAReopenedPageBeforeItsProfileHasAnsweredEndsItsLoading() {
		click(open(R.id.button4), 1);
		page("评分: 4.5");
		back();
		ListView list = listOf(App.shown(main));
		list.performItemClick(row(list, 1), 1, 0);
		main.getSupportFragmentManager().executePendingTransactions(); // the page, before any answer
		column("产品"); // on the strip of the saved profile, whose categories hold no cases
		App.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Tapped again after the profile has answered, so this time the category's 2 cases load.
		column("产品");
		App.waitFor(() -> cases().getCount() == 2);
		// The list must not be left showing its loading state from the first tap.
		assertFalse(ReflectionHelpers.<AppsPullToRefreshListView>getField(App.shown(main), "caseDataListView").isRefreshing());
	}

	/** Taps a category on the enterprise page's strip, before any answer still queued is run. */
	private static void column(String name) {
		// Only TextView children of the strip are matched, by exact text; an absent category fails
		// the test.
		ViewGroup strip = (ViewGroup) main.findViewById(R.id.columnView);
		for (int i = 0; i < strip.getChildCount(); i++) {
			View v = strip.getChildAt(i);
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(name)) {
				v.performClick();
				App.waitFor(() -> true);
				return;
			}
		}
		throw new AssertionError("no category " + name);
	}

	/** A finger drags the list from y to y2. */
	private static void drag(ListView list, int y, int y2) {
		// Every event shares one timestamp. The ten moves step evenly with integer division, so
		// dragging from 100 to 300 moves 20 px per step.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y + (y2 - y) * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y2, 0));
		App.waitFor(() -> true);
	}

	private static ListView cases() {
		// The ListView inside the fragment's pull-to-refresh case list.
		return ReflectionHelpers.<AppsPullToRefreshListView>getField(App.shown(main), "caseDataListView").getRefreshableView();
	}

	/** The product detail shown now, once it shows this title: its favourite button. */
	private static View product(String title) {
		// Checks the fragment type first, then waits until its loaded texts include the title.
		assertTrue(App.shown(main) instanceof IDEnterPriseProductDetailFragment);
		App.waitFor(() -> shown().contains(title));
		return App.shown(main).getView().findViewById(R.id.favouriteButton);
	}
}
