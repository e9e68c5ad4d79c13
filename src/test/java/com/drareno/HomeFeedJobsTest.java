/*
 * Drives the home tab's feed and the pages it opens through Robolectric: feed paging and refresh,
 * articles with their web content, images and comments, favourites, the design-news and
 * knowledge-base columns, and the magazine reader with its zoom viewer. openFeed builds a new home
 * activity and stores it and its tab 0 in static fields that every helper then reads, so each test
 * must call openFeed, directly or through magazinePages, before any helper. Rows are reached with
 * row, which scrolls a position into view, and every wait goes through until, which advances the
 * main looper 100 ms per check so delayed refreshes and toasts run. ForumSearchJobsTest reuses row
 * and until.
 */
package com.drareno;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drareno.activity.IDBrowserActivity;
import com.drareno.activity.IDLoginActivity;
import com.drareno.activity.IDMagzineBrowserActivity;
import com.drareno.base.AppsFragmentContainerActivity;
import com.drareno.home_page.layout15.Home_PageLayout15FragmentActivity;
import com.drareno.magzine.IDMagzineListFragment;
import com.drareno.main.department.IDEnterPriseMainPageFragment;
import com.drareno.pull.lib.AppsPullToRefreshListView;
import com.drareno.tabs.main.IDMainFragment;
import com.drareno.tabs.main.designer.IDDesignerMainPageFragment;
import com.drareno.tabs.main.detail.IDMainCommentFragment;
import com.drareno.tabs.main.society.IDSocietyDynamicDetailFragment;
import com.drareno.tabs.main.society.IDSocietyMainPageFragment;
import com.drareno.tabs.usercenter.IDUserCenterMyFavListFragment;
import com.drareno.views.AppsAutoPlayGallery;
import com.drareno.views.AppsFriendlyGallery;
import com.drareno.views.AppsImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedJobsTest {

	/**
	 * Set by openFeed and read by the helpers below; openFeed must run first in each test.
	 */
	static Home_PageLayout15FragmentActivity home;
	static AppsFragmentContainerActivity main;
	/**
	 * Appended to new member emails so two registrations in the same nanosecond still get
	 * different addresses.
	 */
	static int members;

	@Test
	public void theFeedShowsGalleryAndListRefreshesAndLoadsThePageAfter() {
		IDMainFragment feed = openFeed();
		AppsPullToRefreshListView pull = (AppsPullToRefreshListView) feed.getView().findViewById(R.id.dataListView);
		ListView list = pull.getRefreshableView();
		assertEquals(12, list.getAdapter().getCount()); // gallery row, menu row, 10 articles of page 1
		// The gallery in row 0 holds 3 items.
		assertEquals(3, ((AppsAutoPlayGallery) row(list, 0).findViewById(R.id.gallery)).getAdapter().getCount());
		// Scrolling to the last row loads page 2, which adds 3 articles for 15; a pull-down
		// refresh brings the list back to page 1's 12 rows.
		scrollToEnd(list);
		until(() -> list.getAdapter().getCount() == 15);
		pullDown(pull);
		until(() -> list.getAdapter().getCount() == 12);
	}

	@Test
	public void aFeedRowOpensWhatItsContentTypeNames() {
		openFeed();
		AppsAutoPlayGallery gallery = (AppsAutoPlayGallery) row(list(), 0).findViewById(R.id.gallery);
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		until(() -> title().equals("动态正文") && texts().contains("深圳设计周开幕"));
		back();
		// Position 2 is the first article, after the gallery and menu rows.
		click(list(), 2);
		until(() -> texts().contains("新锐设计师作品展"));
		back();
		// Position 11, the last row of page 1, opens the magazine list.
		click(list(), 11);
		assertTrue(App.shown(main) instanceof IDMagzineListFragment);
		back();
		scrollToEnd(list());
		until(() -> list().getAdapter().getCount() == 15);
		// Positions 12 to 14 exist only after page 2 has loaded; each opens a main page whose
		// fragmentInfo id is checked.
		click(list(), 12);
		assertEquals("801", ((IDEnterPriseMainPageFragment) App.shown(main)).fragmentInfo.getId());
		back();
		click(list(), 13);
		assertEquals("501", ((IDSocietyMainPageFragment) App.shown(main)).fragmentInfo.getId());
		back();
		click(list(), 14);
		assertEquals("2", ((IDDesignerMainPageFragment) App.shown(main)).fragmentInfo.getId());
	}

	@Test
	public void anArticleShowsTitleDateContentAndCommentsAndItsImageOpensTheViewer() {
		openFeed();
		click(list(), 2);
		until(() -> texts().contains("新锐设计师作品展"));
		assertTrue(texts().contains("2013-05-21 发布"));
		assertTrue(texts().contains("很棒的作品[emoj3]"));
		IDSocietyDynamicDetailFragment detail = App.shown(main);
		WebView web = (WebView) detail.getView().findViewById(R.id.contentWebView);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("新锐设计师作品展的正文。"));
		// The pattern keeps the href of an anchor whose img src is the very same URL
		// (backreference \1), so the captured link is the image itself.
		String image = html.replaceAll("(?s).*<a href=\"([^\"]+)\"><img src=\"\\1\".*", "$1"); // a link to the image
		// The client takes over the image link instead of letting the WebView navigate; it shows a
		// download toast, then starts the image browser.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, image)); // a tap on the image link
		assertEquals("[正在下载图片…]", dialogText());
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		android.content.Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals(IDBrowserActivity.class.getName(), viewer.getComponent().getClassName());
		// The started intent is replayed into a real IDBrowserActivity to check that the image
		// loads into its zoom view.
		IDBrowserActivity browser = Robolectric.buildActivity(IDBrowserActivity.class, viewer).setup().get();
		assertTrue(((ImageViewTouch) browser.findViewById(R.id.imageView)).getDrawable() != null);
	}

	@Test
	public void aLoggedInMemberPostsACommentWithEmoticonsAndTheArticleShowsThemAsImages() {
		App.login(newMember(), "123456");
		openFeed();
		click(list(), 3);
		until(() -> texts().contains("品牌设计的十个原则"));
		IDSocietyDynamicDetailFragment detail = App.shown(main);
		detail.getView().findViewById(R.id.postCommentLayout).performClick();
		until(() -> title().equals("发表评论"));
		IDMainCommentFragment comment = App.shown(main);
		EditText content = (EditText) comment.getView().findViewById(R.id.contentEditText);
		content.setText("配色很好");
		content.setSelection(content.length());
		// button2 and button5 insert emoticon codes at the cursor, which was put at the end, so
		// they follow the typed text.
		comment.getView().findViewById(R.id.button2).performClick();
		comment.getView().findViewById(R.id.button5).performClick();
		assertEquals("配色很好[emoj2][emoj5]", content.getText().toString());
		navButton("发送").performClick();
		until(() -> "[评论发表成功]".equals(dialogText()));
		// On success the comment screen closes back to the detail page, which then lists the new
		// comment.
		until(() -> App.shown(main) instanceof IDSocietyDynamicDetailFragment && texts().contains("配色很好[emoj2][emoj5]"));
		Spanned shown = (Spanned) ((TextView) App.shown(main).getView().findViewById(R.id.contentTextView)).getText();
		// Each emoticon code is drawn as an ImageSpan that covers exactly its bracketed code, in
		// order.
		ImageSpan[] images = shown.getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(2, images.length);
		assertEquals("[emoj2]", shown.subSequence(shown.getSpanStart(images[0]), shown.getSpanEnd(images[0])).toString());
		assertEquals("[emoj5]", shown.subSequence(shown.getSpanStart(images[1]), shown.getSpanEnd(images[1])).toString());
	}

	@Test
	public void theCommentIsRefusedWhenEmptyOrOver200WordsOrByTheServer() {
		App.login("member@drareno.example", "123456");
		openFeed();
		click(list(), 2);
		until(() -> texts().contains("新锐设计师作品展"));
		((IDSocietyDynamicDetailFragment) App.shown(main)).getView().findViewById(R.id.postCommentLayout).performClick();
		until(() -> title().equals("发表评论"));
		EditText content = (EditText) App.shown(main).getView().findViewById(R.id.contentEditText);
		navButton("发送").performClick();
		// Empty content is refused before any request is sent.
		assertEquals("[请输入评论内容]", dialogText());
		// Replacing each of the 201 NUL chars gives 201 copies of one character, one past the
		// limit, so the screen stays on the comment form.
		content.setText(new String(new char[201]).replace('\0', '字'));
		navButton("发送").performClick();
		assertEquals("[内容不能超过200个字]", dialogText());
		assertTrue(App.shown(main) instanceof IDMainCommentFragment);
		// the server refuses it (the member logged out in the More tab meanwhile): its loading dialog closes
		com.drareno.common.IDSessionCenter.logout(main);
		content.setText("配色很好");
		navButton("发送").performClick();
		until(() -> "[评论发表失败]".equals(dialogText()));
		// Once the failure toast is up, no dialog may still be showing the submitting text.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing() && App.texts(d.getWindow().getDecorView()).contains("正在提交…"));
		}
	}

	@Test
	public void favouritesNeedALoginThenTheButtonTurnsFavouritedAndTheUserCentreListsIt() {
		openFeed();
		click(list(), 4);
		until(() -> texts().contains("2013包装设计趋势"));
		Button favourite = (Button) App.shown(main).getView().findViewById(R.id.favouriteButton);
		assertTrue(favourite.isEnabled());
		favourite.performClick();
		// Logged out, the favourite button starts the login activity instead of saving.
		assertEquals(IDLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		App.login(newMember(), "123456");
		favourite.performClick();
		until(() -> "[收藏成功]".equals(dialogText()));
		// Once saved, the button is disabled to mark the article as favourited.
		assertFalse(favourite.isEnabled());
		// Tab 3 is the user centre; its favourites list must show the saved article.
		AppsFragmentContainerActivity userCentre = App.tab(home, 3);
		until(() -> { // the row opens once the profile has loaded
			userCentre.findViewById(R.id.touchLayout6).performClick();
			return App.shown(userCentre) instanceof IDUserCenterMyFavListFragment;
		});
		until(() -> App.texts(userCentre.getWindow().getDecorView()).contains("2013包装设计趋势"));
	}

	@Test
	public void designNewsListsColumn69AndItsTilesOpenAColumnWithGalleryAndRowsOfThree() {
		openFeed();
		row(list(), 1).findViewById(R.id.button1).performClick();
		// button1 of the menu row opens the design-news column.
		until(() -> title().equals("设计资讯") && list().getAdapter().getCount() == 5); // banner, tiles, 3 articles
		click(list(), 2);
		until(() -> texts().contains("设计行业年度报告发布"));
		back();
		// The imageView4 tile opens a column with a gallery and rows of three thumbnails; its two
		// articles fill one row.
		row(list(), 1).findViewById(R.id.imageView4).performClick();
		until(() -> title().equals("产品包装") && list().getAdapter().getCount() == 2); // gallery, one row
		View articles = row(list(), 1);
		assertEquals(java.util.Arrays.asList("产品包装作品1", "产品包装作品2"), App.texts(articles));
		// The second thumbnail of a row opens that row's second article.
		articles.findViewById(R.id.thumbnailImageView2).performClick();
		until(() -> title().equals("动态正文") && texts().contains("产品包装作品2"));
		back();
		AppsAutoPlayGallery gallery = (AppsAutoPlayGallery) row(list(), 0).findViewById(R.id.gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		// The gallery's selected item opens its article; two back presses then return to the news
		// list.
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		until(() -> texts().contains("新闻画廊:设计之夜"));
		back();
		back();
		row(list(), 1).findViewById(R.id.imageView1).performClick();
		until(() -> title().equals("摄影艺术") && list().getAdapter().getCount() == 3); // 4 articles: 2 rows
		click(list(), 2); // beside the thumbnails: the row itself opens nothing
		// The title is unchanged, so clicking the row outside its thumbnails opened nothing.
		assertEquals("摄影艺术", title());
	}

	@Test
	@Config(qualifiers = "h300dp")
	public void aDesignNewsRowScrolledIntoTheGallerysCellHasItsOwnHeight() {
		openFeed();
		row(list(), 1).findViewById(R.id.button1).performClick();
		until(() -> title().equals("设计资讯") && list().getAdapter().getCount() == 5);
		row(list(), 1).findViewById(R.id.imageView1).performClick();
		until(() -> title().equals("摄影艺术") && list().getAdapter().getCount() == 3); // gallery, 2 rows
		ListView rows = list();
		// Scrolls to the top and lays the list out on the 300dp screen, where row 1 is only partly
		// shown while it is measured.
		row(rows, 0);
		int height = rows.getChildAt(1).getHeight(); // row 1, shown in part
		long t = SystemClock.uptimeMillis(); // a quick swipe up to the list's end: the gallery's cell shows the last row
		// DOWN at y 180, MOVE to 20 and UP at 20, all with one timestamp, make a fast upward
		// swipe; afterwards position 2 must be the last visible row and must keep row 1's height.
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 180, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 20, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 20, 0));
		assertEquals(2, rows.getLastVisiblePosition());
		assertEquals(height, rows.getChildAt(rows.getChildCount() - 1).getHeight());
	}

	@Test
	public void theKnowledgeBaseListsColumn6AndOpensAnArticle() {
		openFeed();
		row(list(), 1).findViewById(R.id.button5).performClick();
		// button5 of the menu row opens the knowledge base; row 8 is its last article.
		until(() -> title().equals("知识库") && list().getAdapter().getCount() == 9);
		assertTrue(App.texts(row(list(), 0)).contains("设计中的格式塔原理"));
		click(list(), 8);
		until(() -> texts().contains("AutoCAD快捷键大全"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void magazineCoversOpenTheReaderWhosePagesOpenTheZoomViewer() {
		AppsFriendlyGallery pages = magazinePages();
		pages.setSelection(1);
		until(() -> pageColour(pages) != 0);
		// The selected page's centre pixel must match purple_diamond.png's, so page 2 shows its
		// own image rather than another page's.
		assertEquals(colour("purple_diamond.png"), pageColour(pages)); // page 2 shows its own image
		long t = SystemClock.uptimeMillis();
		// A tap with no movement opens the zoom viewer activity.
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		android.content.Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals(IDMagzineBrowserActivity.class.getName(), viewer.getComponent().getClassName());
		// The started intent is replayed into a real IDMagzineBrowserActivity to check that the
		// page image loads.
		IDMagzineBrowserActivity zoom = Robolectric.buildActivity(IDMagzineBrowserActivity.class, viewer).setup().get();
		assertTrue(((ImageViewTouch) zoom.findViewById(R.id.imageView)).getDrawable() != null);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aMagazinePageTappedWithAFingerThatShiftsAPixelStillOpensTheZoomViewer() {
		AppsFriendlyGallery pages = magazinePages();
		until(() -> pageColour(pages) != 0);
		long t = SystemClock.uptimeMillis();
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// x runs from 101 to 104, so the MOVE x alternates 102, 101, 102, 101 while y stays 101: a
		// drift of 1 to 2 px that must still count as a tap.
		for (int x = 101; x <= 104; x++) { // a resting finger still moves 1-2 px over a few events
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 101 + x % 2, 101, 0));
		}
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 101, 101, 0));
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(IDMagzineBrowserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- helpers ----

	/** Opens the first magazine's reader from the feed; returns its pages once all three are there. */
	static AppsFriendlyGallery magazinePages() {
		openFeed();
		// Row 11 of the feed opens the magazine list, and the first cover opens the detail page
		// with its gallery of pages.
		click(list(), 11);
		until(() -> title().equals("杂志列表") && App.texts(row(list(), 0)).contains("设计汇 2013年5月刊"));
		row(list(), 0).findViewById(R.id.thumbnailImageView1).performClick();
		until(() -> title().equals("杂志详情"));
		AppsFriendlyGallery pages = (AppsFriendlyGallery) App.shown(main).getView().findViewById(R.id.gallery);
		until(() -> pages.getAdapter().getCount() == 3);
		return pages;
	}

	static IDMainFragment openFeed() {
		home = App.home();
		main = App.tab(home, 0);
		IDMainFragment feed = App.shown(main);
		ListView list = ((AppsPullToRefreshListView) feed.getView().findViewById(R.id.dataListView)).getRefreshableView();
		// More than 2 rows means articles have arrived after the gallery and menu rows.
		until(() -> list.getAdapter().getCount() > 2);
		return feed;
	}

	static ListView list() {
		return ((AppsPullToRefreshListView) App.shown(main).getView().findViewById(R.id.dataListView)).getRefreshableView();
	}

	/** A new member, registered straight at the backend replacement, so favourites start empty. */
	static String newMember() {
		App.waitFor(() -> true); // starts the backend replacement
		String email = "jobs8-" + System.nanoTime() + "-" + (++members) + "@drareno.example";
		try {
			// Registers with a plain GET under the URL in the drareno.backend system property; the
			// response is only opened and closed, and any IOException fails the test.
			new java.net.URL(System.getProperty("drareno.backend") + "visitor/member/member/reg.htm?password=123456&name=jobs8&email=" + email).openStream().close();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		return email;
	}

	/** The centre colour of the image the selected magazine page shows (0 while none). */
	static int pageColour(AppsFriendlyGallery pages) {
		View page = pages.getSelectedView();
		// Gives 0 while no page is selected or its image is not yet a BitmapDrawable, otherwise
		// the ARGB of the centre pixel.
		android.graphics.drawable.Drawable d = page == null ? null
				: ((AppsImageView) page.findViewById(R.id.thumbnailImageView)).imageView.getBackground();
		if (!(d instanceof android.graphics.drawable.BitmapDrawable)) {
			return 0;
		}
		android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	static int colour(String image) {
		// Decodes the file from stubs/server/data/images, relative to the working directory, and
		// takes its centre pixel the same way pageColour does.
		android.graphics.Bitmap b = android.graphics.BitmapFactory.decodeFile("stubs/server/data/images/" + image);
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** A visible button of the navigation bar by its text. */
	static Button navButton(String text) {
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.navigationBarLayout);
		// Only direct children of the bar are checked, and only visible Buttons, so a hidden
		// button with the same label is skipped; none found fails the test.
		for (int i = 0; i < bar.getChildCount(); i++) {
			View v = bar.getChildAt(i);
			if (v instanceof Button && v.getVisibility() == View.VISIBLE && text.equals(((Button) v).getText().toString())) {
				return (Button) v;
			}
		}
		throw new AssertionError("no button " + text);
	}

	static String title() {
		return ((TextView) main.findViewById(R.id.navigationBarLayout).findViewById(R.id.titleTextView)).getText().toString();
	}

	static java.util.List<String> texts() {
		return App.texts(main.getWindow().getDecorView());
	}

	static void back() {
		// Back goes through the activity; the empty wait then lets 100 ms of clock run for the
		// page change.
		main.onBackPressed();
		until(() -> true);
	}

	/** The row view at a position, scrolled into view. */
	static View row(AbsListView list, int position) {
		// Waits until layout puts the position between the first and last visible rows; the child
		// index is offset by the first visible one, so position 12 with first visible 10 gives
		// child 2.
		list.setSelection(position);
		until(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void click(AbsListView list, int position) {
		View v = row(list, position);
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
		until(() -> true);
	}

	static void scrollToEnd(ListView list) {
		row(list, list.getAdapter().getCount() - 1);
	}

	/** Pulls the list down past its header and lets go, as a finger does. */
	static void pullDown(AppsPullToRefreshListView pull) {
		// Scrolls to the top and waits for any refresh still running to end before the gesture
		// starts.
		row(pull.getRefreshableView(), 0);
		until(() -> !pull.isRefreshing());
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// MOVE events from y 120 to 700 in steps of 20, 30 events ending 600 px below the DOWN,
		// then UP at 700.
		for (int y = 120; y <= 700; y += 20) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
		until(() -> true);
	}

	/** Waits for a condition while the app's clock runs on (its refresh views and toasts work on delays). */
	static void until(java.util.function.BooleanSupplier condition) {
		App.waitFor(() -> {
			// Each time App.waitFor checks, the main looper first advances 100 ms of clock, so
			// delayed posts run even when the condition is already true.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null when there is no dialog or the latest is dismissed; otherwise all its texts as a
		// list string such as "[收藏成功]", which is why expected values carry brackets.
		return d == null || !d.isShowing() ? null : App.texts(d.getWindow().getDecorView()).toString();
	}
}
