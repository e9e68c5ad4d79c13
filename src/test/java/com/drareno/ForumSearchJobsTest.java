/*
 * Drives the home activity's tabs 1 and 2 through Robolectric: browsing, filtering and searching
 * forum topics, posting a topic with a picked picture, the post form's checks, and the
 * search-everything tab with its per-category result lists. Every test opens a fresh home activity
 * through tab(), which also stores it in the home field so that pickPhoto can read the
 * photo-picker request started on it. List contents are read by having each list's adapter build
 * every row afresh (rowTexts, rows, row), so checks do not depend on what is on screen. clickRow
 * fires the list's item click for the first row holding a text, and toast messages are read from
 * the latest dialog's toastTextView.
 */
package com.drareno;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.drareno.activity.IDLoginActivity;
import com.drareno.activity.IDRegisterActivity;
import com.drareno.base.AppsFragmentContainerActivity;
import com.drareno.home_page.layout15.Home_PageLayout15FragmentActivity;
import com.drareno.main.department.IDEnterPriseMainPageFragment;
import com.drareno.pull.lib.AppsPullToRefreshBase;
import com.drareno.tabs.main.IDMain2Level2Fragment;
import com.drareno.tabs.main.IDMain3Level2DesignerListFragment;
import com.drareno.tabs.main.IDMain3Level2EnterpriseListFragment;
import com.drareno.tabs.main.IDMain3Level2SocietyListFragment;
import com.drareno.tabs.main.IDMain8Level2PostTopicFragment;
import com.drareno.tabs.main.IDMainDiscussForumFragment;
import com.drareno.tabs.main.designer.IDDesignerMainPageFragment;
import com.drareno.tabs.main.detail.IDMain8Level1DetailFragment;
import com.drareno.tabs.main.detail.IDMainSearchAllFragment;
import com.drareno.tabs.main.society.IDSocietyDynamicDetailFragment;
import com.drareno.tabs.main.society.IDSocietyMainPageFragment;
import com.drareno.views.AppsImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forum tab (browse, search, post a topic) and the search tab. */
@RunWith(RobolectricTestRunner.class)
public class ForumSearchJobsTest {

	/**
	 * Replaced by every tab() call; pickPhoto reads started-for-result intents off this activity,
	 * so tab() must run before pickPhoto.
	 */
	private Home_PageLayout15FragmentActivity home;

	@Before
	public void start() {
		App.guideSeen();
	}

	@Test
	public void browseForumTopicsByCategoryAndOpenOne() {
		AppsFragmentContainerActivity tab = tab(1);
		View forum = App.<IDMainDiscussForumFragment>shown(tab).getView();
		// The default category shows both general topics; waiting for both makes sure the first
		// page has loaded before the job topic is checked to be absent.
		App.waitFor(() -> rows(forum).containsAll(Arrays.asList("大家平时用什么软件?", "分享一组海报作品")));
		assertFalse(rows(forum).contains("深圳招聘平面设计师"));

		// leftButton3 switches category: the list reloads with the job topic only, and the pressed
		// button is disabled so it marks the current choice.
		forum.findViewById(R.id.leftButton3).performClick();
		App.waitFor(() -> rows(forum).contains("深圳招聘平面设计师"));
		assertFalse(rows(forum).contains("大家平时用什么软件?"));
		assertFalse(forum.findViewById(R.id.leftButton3).isEnabled());
		// Logged out, the forum's loginButton starts the login activity, read here from the tab
		// activity's started intents.
		forum.findViewById(R.id.loginButton).performClick();
		assertEquals(IDLoginActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

		// The detail page loads its content after it is shown, so the body text is awaited before
		// the title, date and comment texts are checked together.
		clickRow(forum, "深圳招聘平面设计师");
		IDMain8Level1DetailFragment detail = App.shown(tab);
		App.waitFor(() -> App.texts(detail.getView()).contains("深圳招聘平面设计师的正文。"));
		List<String> texts = App.texts(detail.getView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("深圳招聘平面设计师", "2013-05-24 发布", "李工业", "有意向,已私信")));
	}

	@Test
	public void forumSearchBoxFiltersTheTopics() {
		View forum = App.<IDMainDiscussForumFragment>shown(tab(1)).getView();
		App.waitFor(() -> rows(forum).contains("大家平时用什么软件?"));
		((EditText) forum.findViewById(R.id.searchEditText)).setText("海报");
		// Setting the text alone does not filter; the search runs once keyboardClosed has resized
		// the root layout, after which the unrelated topic drops out.
		keyboardClosed(forum);
		App.waitFor(() -> !rows(forum).contains("大家平时用什么软件?"));
		assertTrue(rows(forum).contains("分享一组海报作品"));
	}

	@Test
	public void postATopicWithAPicture() throws Exception {
		// Posting needs a logged-in member. The nanoTime suffix keeps the title unique, so a topic
		// left by an earlier run cannot satisfy the later row check.
		App.login("member@drareno.example", "123456");
		AppsFragmentContainerActivity tab = tab(1);
		IDMainDiscussForumFragment forumFragment = App.shown(tab);
		View forum = forumFragment.getView();
		App.waitFor(() -> rows(forum).contains("大家平时用什么软件?"));
		String title = "新话题" + System.nanoTime();

		forum.findViewById(R.id.postButton).performClick();
		View form = App.<IDMain8Level2PostTopicFragment>shown(tab).getView();
		type(form, R.id.titleEditText, title);
		form.findViewById(R.id.typeButton1).performClick();
		type(form, R.id.contentEditText, "我的新作品,请多指教");
		// uploadButton opens the photo-choice dialog that pickPhoto answers; the preview is ready
		// once photoImageView's background has become a BitmapDrawable.
		form.findViewById(R.id.uploadButton).performClick();
		pickPhoto(photoFile());
		App.waitFor(() -> form.findViewById(R.id.photoImageView).getBackground() instanceof BitmapDrawable);

		send(tab);
		App.waitFor(() -> "发布成功".equals(toast()));
		assertEquals("", ((EditText) form.findViewById(R.id.titleEditText)).getText().toString());
		// Two seconds of main-looper time let the post screen close, so the tab must again show
		// the very forum fragment instance held earlier (checked with ==).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(App.shown(tab) == forumFragment);
		// the forum reloads by itself and shows the new topic
		App.waitFor(() -> rows(forumFragment.getView()).contains(title));

		clickRow(forumFragment.getView(), title);
		IDMain8Level1DetailFragment detail = App.shown(tab);
		App.waitFor(() -> App.texts(detail.getView()).contains("我的新作品,请多指教"));
		// A topic posted with a picture shows its cover image on the detail page.
		assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.coverImageView).getVisibility());
	}

	@Test
	public void postFormChecksInOrderAndAFailedUploadClosesTheLoadingToast() throws Exception {
		App.login("member@drareno.example", "123456");
		AppsFragmentContainerActivity tab = tab(1);
		View forum = App.<IDMainDiscussForumFragment>shown(tab).getView();
		forum.findViewById(R.id.postButton).performClick();
		View form = App.<IDMain8Level2PostTopicFragment>shown(tab).getView();

		// typing stops at 50 words for the title and 200 for the content
		type(form, R.id.titleEditText, "题".repeat(51));
		// type() inserts one character at a time, like a keyboard, so the field's limit drops the
		// extra one: 51 typed, 50 kept; likewise 201 becomes 200 for the content.
		assertEquals("题".repeat(50), text(form, R.id.titleEditText));
		type(form, R.id.contentEditText, "文".repeat(201));
		assertEquals("文".repeat(200), text(form, R.id.contentEditText));

		((EditText) form.findViewById(R.id.titleEditText)).setText("");
		((EditText) form.findViewById(R.id.contentEditText)).setText("");
		// With both fields empty and no type chosen, only the title check fires.
		send(tab);
		assertEquals("请输入标题", toast());
		type(form, R.id.titleEditText, "标题");
		send(tab);
		assertEquals("请选择类型", toast());
		form.findViewById(R.id.typeButton2).performClick();
		send(tab);
		assertEquals("请输入内容", toast());

		// the picked picture is gone when it is sent: the upload fails
		type(form, R.id.contentEditText, "内容");
		form.findViewById(R.id.uploadButton).performClick();
		// Deleting the picked copy before sending makes the upload fail; delete() returning true
		// proves pickPhoto gave the path of a file that existed.
		assertTrue(new File(pickPhoto(photoFile())).delete());
		send(tab);
		App.waitFor(() -> "网络连接失败，请稍后重试".equals(toast()));
		// After the failure toast, no dialog may still show the uploading text, so the loading
		// dialog must close on the error path too.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse("正在上传…".equals(dialogText(d)) && d.isShowing());
		}
	}

	@Test
	public void searchEverythingAndOpenEachCategory() {
		AppsFragmentContainerActivity tab = tab(2);
		IDMainSearchAllFragment search = App.shown(tab);
		View view = search.getView();

		// logged out: the login and register buttons
		view.findViewById(R.id.loginButton).performClick();
		assertEquals(IDLoginActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		view.findViewById(R.id.registerButton).performClick();
		assertEquals(IDRegisterActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

		// An empty keyword only gives the prompt toast.
		view.findViewById(R.id.searchButton).performClick();
		assertEquals("请输入搜索关键字", toast());

		((EditText) view.findViewById(R.id.searchEditText)).setText("工业");
		view.findViewById(R.id.searchButton).performClick();
		App.waitFor(() -> rows(view).size() == 4);
		// A keyword matching all four categories gives one row per category, in this fixed order.
		assertEquals(Arrays.asList("设计资讯", "设计师", "设计企业", "设计协会"), rows(view));

		// each row: its list, a match, a row that does not match, the page a match opens
		Object[][] rows = {
				{ "设计资讯", IDMain2Level2Fragment.class, "工业设计沙龙", "大家平时用什么软件?", IDSocietyDynamicDetailFragment.class },
				{ "设计师", IDMain3Level2DesignerListFragment.class, "李工业", "张平面", IDDesignerMainPageFragment.class },
				{ "设计企业", IDMain3Level2EnterpriseListFragment.class, "北京工业设计有限公司", "深圳品牌设计公司", IDEnterPriseMainPageFragment.class },
				{ "设计协会", IDMain3Level2SocietyListFragment.class, "北京工业设计协会", "深圳平面设计协会", IDSocietyMainPageFragment.class } };
		// For each category: its list fragment opens, holds the match but not the other row, the
		// match opens the expected page, and two back presses return to the same search fragment
		// instance.
		for (Object[] row : rows) {
			clickRow(view, (String) row[0]);
			android.support.v4.app.Fragment list = App.shown(tab);
			assertEquals(row[1], list.getClass());
			App.waitFor(() -> row(list.getView(), (String) row[2]) >= 0);
			assertEquals(-1, row(list.getView(), (String) row[3]));
			clickRow(list.getView(), (String) row[2]);
			assertEquals(row[4], App.shown(tab).getClass());
			tab.back();
			tab.back();
			App.waitFor(() -> App.shown(tab) == search);
		}
		// the home feed's promotion of the enterprise is no article
		View again = search.getView();
		((EditText) again.findViewById(R.id.searchEditText)).setText("品牌设计");
		again.findViewById(R.id.searchButton).performClick();
		// This keyword matches an article and an enterprise only, and the news list then holds
		// just the one article.
		App.waitFor(() -> rows(again).equals(Arrays.asList("设计资讯", "设计企业")));
		clickRow(again, "设计资讯");
		App.waitFor(() -> rows(App.shown(tab).getView()).equals(Arrays.asList("品牌设计的十个原则")));
	}

	@Test
	public void aKeywordMatchingOneCategoryGivesOneRowAndItsFilteredList() {
		AppsFragmentContainerActivity tab = tab(2);
		View view = App.<IDMainSearchAllFragment>shown(tab).getView();
		((EditText) view.findViewById(R.id.searchEditText)).setText("室内设计协会");
		view.findViewById(R.id.searchButton).performClick();
		App.waitFor(() -> rows(view).size() > 0);
		// A keyword matching only one category gives one row; that row's list opens pre-filtered,
		// with the keyword copied into the list's own search box.
		assertEquals(Arrays.asList("设计协会"), rows(view));

		clickRow(view, "设计协会");
		View list = App.shown(tab).getView();
		App.waitFor(() -> rows(list).contains("上海室内设计协会"));
		assertEquals(1, rows(list).size());
		assertEquals("室内设计协会", text(list, R.id.searchEditText));
		// a new keyword in the list's own search box, then the keyboard closes
		((EditText) list.findViewById(R.id.searchEditText)).setText("平面");
		// Closing the keyboard reruns the search with the list's new keyword, again leaving one
		// row.
		keyboardClosed(list);
		App.waitFor(() -> rows(list).contains("深圳平面设计协会"));
		assertEquals(1, rows(list).size());
	}

	@Test
	public void aResultListLoadsMorePagesAfterARowWasOpenedAndCellsWithoutPictureShowNone() {
		AppsFragmentContainerActivity tab = tab(2);
		View view = App.<IDMainSearchAllFragment>shown(tab).getView();
		((EditText) view.findViewById(R.id.searchEditText)).setText("设计");
		view.findViewById(R.id.searchButton).performClick();
		App.waitFor(() -> rows(view).contains("设计资讯"));
		clickRow(view, "设计资讯");
		// The news list's first page holds 10 rows; a row is opened and closed before paging is
		// tried, so paging must keep working after a return.
		App.waitFor(() -> rows(App.shown(tab).getView()).size() == 10);
		clickRow(App.shown(tab).getView(), "深圳设计周开幕");
		tab.back();
		AbsListView grid = list(App.shown(tab).getView());
		// Each scroll to the last cell loads one more page: 10 becomes 20, then 30, and the last
		// page adds 8 for 38.
		for (int count : new int[] { 20, 30, 38 }) {
			HomeFeedJobsTest.row(grid, grid.getCount() - 1);
			HomeFeedJobsTest.until(() -> grid.getCount() == count);
		}
		for (int i = 25; i < 28; i++) { // the needs have no picture
			// Cells 25 to 27 must have no background at all, so a picture left over from a cell
			// shown earlier would fail this.
			assertEquals(null, ((AppsImageView) HomeFeedJobsTest.row(grid, i).findViewById(R.id.imageView)).imageView.getBackground());
		}
	}

	// ---- helpers ----

	/** Tab i of a new home activity. */
	private AppsFragmentContainerActivity tab(int i) {
		// Builds a new home activity each call and keeps it in home.
		home = App.home();
		return App.tab(home, i);
	}

	/** The texts of each row of the pull-to-refresh list (or grid) under view, as its adapter draws them. */
	private static List<List<String>> rowTexts(View view) {
		// getView(i, null, list) builds row i with no view to recycle, so every row is read, not
		// only those on screen.
		AbsListView list = list(view);
		List<List<String>> out = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(App.texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	/** The first text (the title) of each row. */
	private static List<String> rows(View view) {
		List<String> out = new java.util.ArrayList<>();
		for (List<String> t : rowTexts(view)) {
			// A row with no texts gives "", keeping list positions aligned with adapter positions.
			out.add(t.isEmpty() ? "" : t.get(0));
		}
		return out;
	}

	/** The position of the first row showing text, or -1. */
	private static int row(View view, String text) {
		List<List<String>> rows = rowTexts(view);
		for (int i = 0; i < rows.size(); i++) {
			// Matches any text of the row, not only its title.
			if (rows.get(i).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	private static AbsListView list(View view) {
		// Lists use dataListView and grids use gridView; whichever is present is unwrapped to its
		// inner AbsListView.
		View pull = view.findViewById(R.id.dataListView) != null ? view.findViewById(R.id.dataListView) : view.findViewById(R.id.gridView);
		return ((AppsPullToRefreshBase<?>) pull).getRefreshableView();
	}

	private static void clickRow(View view, String title) {
		AbsListView list = list(view);
		int position = row(view, title);
		// The clicked view is a freshly built row rather than an on-screen child, so the row need
		// not be scrolled into view first.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	private static View find(View view, String text) {
		// Depth-first search for the first shown TextView whose text equals the given text
		// exactly; views that are not shown are skipped.
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View v = find(((ViewGroup) view).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Types text into the field a character at a time, at the cursor. */
	private static void type(View view, int id, String text) {
		EditText e = (EditText) view.findViewById(id);
		e.requestFocus();
		// The cursor is moved to the end first, so each insert at the selection start appends:
		// typing "ab" into "x" gives "xab".
		e.setSelection(e.length());
		for (char c : text.toCharArray()) {
			e.getText().insert(e.getSelectionStart(), String.valueOf(c));
		}
	}

	/** The soft keyboard closes: the window, shrunk while it was up, grows back. */
	private static void keyboardClosed(View view) {
		View root = view.findViewById(R.id.rootLayout);
		int l = root.getLeft(), t = root.getTop(), r = root.getRight(), b = root.getBottom();
		// The root is laid out 300 px shorter and then at its old bounds, the size change seen
		// when a soft keyboard hides.
		root.layout(l, t, r, b - 300);
		root.layout(l, t, r, b);
		App.waitFor(() -> true);
	}

	/** The "发送" button the post screen puts on the navigation bar. */
	private static void send(Activity tab) {
		// The button is searched across the whole window because the post screen places it on the
		// activity's navigation bar, not in the fragment's view.
		find(tab.getWindow().getDecorView(), "发送").performClick();
		App.waitFor(() -> true);
	}

	private static String toast() {
		// Null when no dialog has been shown or the latest has no toastTextView; the latest dialog
		// may already be dismissed.
		return dialogText(ShadowDialog.getLatestDialog());
	}

	private static String dialogText(Dialog d) {
		TextView t = d == null ? null : (TextView) d.findViewById(R.id.toastTextView);
		return t == null ? null : t.getText().toString();
	}

	private static File photoFile() throws Exception {
		// A unique name under the cache directory, so several picks in one run do not overwrite
		// each other.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + System.nanoTime() + ".png");
		// A small solid 8x8 PNG is enough for the app to decode a preview.
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/**
	 * In the photo choices the user taps "选择图片", then the picker returns the file; gives
	 * the path of the copy the home activity broadcasts.
	 */
	private String pickPhoto(File file) {
		ShadowActivity shadow = shadowOf(home);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent picker = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		// The file's Uri is returned as an OK result; the app's answer is taken to be the last
		// broadcast sent, which must carry the RECEIVE_PHOTO_RESULT action and optionType 2.
		shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		App.waitFor(() -> true);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent result = sent.get(sent.size() - 1);
		assertEquals("RECEIVE_PHOTO_RESULT", result.getAction());
		assertEquals(2, result.getIntExtra("optionType", 0));
		return result.getStringExtra("selectFilePath");
	}
}
