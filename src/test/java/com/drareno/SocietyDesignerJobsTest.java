/*
 * Tests for the societies and designers reached from the menu row of the home tab, their pages,
 * the join form, favourites, comments and member profiles. open() starts the home activity, stores
 * it in main and taps a menu button; every other helper reads the fragment that App.shown(main)
 * returns at call time, so they work on whichever screen the last step reached. Lists are read
 * through the fragment's private dataListView field, and rows are scrolled into view before their
 * texts are read. newMember registers an account straight at the backend over HTTP, at the URL
 * given by the drareno.backend system property, and then logs in through the app, so tests that
 * need a member start from a fresh account.
 */
package com.drareno;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.drareno.activity.IDBrowserActivity;
import com.drareno.activity.IDLoginActivity;
import com.drareno.base.AppsFragmentContainerActivity;
import com.drareno.pull.lib.AppsPullToRefreshBase;
import com.drareno.tabs.main.IDMainFragment;
import com.drareno.tabs.main.society.IDSocietyApplySuccessFragment;
import com.drareno.tabs.main.society.IDSocietyMainPageFragment;
import com.drareno.views.AppsImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Societies and designers from the home tab's menu row, and a member's profile. */
@RunWith(RobolectricTestRunner.class)
public class SocietyDesignerJobsTest {

	/**
	 * Set by open(); all the helpers read the current screen through it.
	 */
	static AppsFragmentContainerActivity main;

	@Test
	public void theSocietyListOpensASocietyPageWithHeaderJoinStateAndNews() {
		ListView list = open(R.id.button2);
		// Rows 0 and 2 of the society list show only the society's name.
		assertEquals(asList("深圳平面设计协会"), App.texts(row(list, 0)));
		assertEquals(asList("上海室内设计协会"), App.texts(row(list, 2)));
		click(list, 0);
		ListView page = page("深圳平面设计协会");
		assertEquals("协会主页", title());
		// Row 0 of a society page is its header: name, summary, then the map, detail and phone
		// controls.
		assertEquals(asList("深圳平面设计协会", "深圳平面设计协会是本地设计师的行业组织。", "查看地图", "详细资料", "电话"), App.texts(row(page, 0)));
		AppsImageView icon = (AppsImageView) row(page, 0).findViewById(R.id.thumbnailImageView);
		// The icon counts as loaded once the inner image view has a background.
		App.waitFor(() -> icon.imageView.getBackground() != null);
		// The news items start at row 1.
		assertEquals(asList("协会年会召开", "协会年会召开的摘要。", "2013-05-26 发布"), App.texts(row(page, 1)));
		// A visitor who is not a member sees 加入 on the apply button.
		assertEquals("加入", applyButton().getText().toString());
	}

	@Test
	public void aSocietyPageCallsShowsItsPhotoItsDetailAndItsMaps() {
		click(open(R.id.button2), 0);
		ListView page = page("深圳平面设计协会");
		row(page, 0).findViewById(R.id.button3).performClick();
		// The phone control starts a call with the number the server gives.
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0755-12345678", call.getDataString());
		row(page, 0).findViewById(R.id.layout1).performClick();
		assertTrue(viewerShowsImage());
		row(page, 0).findViewById(R.id.locationLayout).performClick();
		assertMap("深圳平面设计协会", "深圳市福田区", 22.54, 114.06);
		// assertMap went back, so the page is fetched again before its detail button is tapped.
		row(page("深圳平面设计协会"), 0).findViewById(R.id.button2).performClick();
		App.waitFor(() -> "详细资料".equals(title()));
		assertTrue(shown().containsAll(asList("深圳平面设计协会", "广东", "www.society501.example")));
		View detail = App.shown(main).getView();
		// The detail body is loaded into a WebView as data, so its HTML is checked through the
		// shadow.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.contentWebView)).getLastLoadDataWithBaseURL().data.contains("会员三百余人"));
		detail.findViewById(R.id.locationButton).performClick();
		assertMap("深圳平面设计协会", "深圳市福田区", 22.54, 114.06);
	}

	@Test
	public void joiningASocietySendsThePrefilledFormAndThePageThenShowsPending() {
		newMember("入会会员", "插画师");
		click(open(R.id.button2), 2);
		page("上海室内设计协会");
		applyButton().performClick();
		// The form is prefilled from the member's data once it comes, so the test waits for the
		// name.
		App.waitFor(() -> field(R.id.textView1).length() > 0);
		assertEquals("入会会员", field(R.id.textView1).toString());
		assertEquals("插画师", field(R.id.textView4).toString());
		type(R.id.textView5, "某设计公司");
		join("上海", "30", "13900000000");
		Button ok = (Button) navigation().findViewById(R.id.applySubmitSuccessButton);
		assertEquals("确认", ok.getText().toString());
		ok.performClick();
		// Confirming the success page goes back to the society page, whose button then shows the
		// pending state.
		App.waitFor(() -> App.shown(main) instanceof IDSocietyMainPageFragment && "申请中".equals(applyButton().getText().toString()));
		assertFalse(applyButton().isEnabled());
	}

	@Test
	public void theJoinFormCanBeSentBeforeTheSocietysDetailHasCome() {
		newMember("急切会员", "设计师");
		click(open(R.id.button2), 2);
		page("上海室内设计协会");
		applyButton().performClick();
		main.getSupportFragmentManager().executePendingTransactions(); // the form shows, its detail request out
		ShadowDialog.getLatestDialog().onBackPressed(); // its loading dialog backed away, on a slow network
		View form = main.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView();
		// All the required fields are filled by hand, since no prefill has come.
		int[] ids = { R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView6 };
		String[] values = { "小王", "上海", "30", "学生", "13900000000" };
		for (int i = 0; i < ids.length; i++) {
			((EditText) form.findViewById(ids[i])).setText(values[i]);
		}
		submitButton().performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitFor(() -> App.shown(main) instanceof IDSocietyApplySuccessFragment);
	}

	@Test
	public void theJoinFormRefusesEachEmptyFieldAndANonNumericAgeInOrder() {
		click(open(R.id.button2), 1);
		page("北京工业设计协会");
		applyButton().performClick();
		// With no session the apply button starts the login activity instead of the form.
		assertEquals(IDLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		newMember("核对会员", "");
		applyButton().performClick();
		App.waitFor(() -> field(R.id.textView1).length() > 0);
		// Clearing the prefilled name and job makes every required check fire.
		type(R.id.textView1, "");
		type(R.id.textView4, "");
		// Each step is the expected toast, the field to fill next and its value; the age is first
		// set to a non-numeric value, so the next submit asks for digits before the job is
		// checked.
		Object[][] steps = { { "请输入您的名称", R.id.textView1, "小王" }, { "请输入您的所在地", R.id.textView2, "北京" },
				{ "请输入您的年龄", R.id.textView3, "三十" }, { "年龄必须为数字", R.id.textView3, "30" },
				{ "请输入您的职业", R.id.textView4, "学生" }, { "请输入您的联系电话", R.id.textView6, "13900000000" } };
		for (Object[] step : steps) {
			submitButton().performClick();
			assertEquals(step[0], toast());
			type((Integer) step[1], (String) step[2]);
		}
		submitButton().performClick();
		assertEquals("确定提交申请?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("无", field(R.id.textView5).toString()); // the optional company is sent as "无"
	}

	@Test
	public void backFromTheJoinSuccessReturnsToTheSocietyPageAndTheStackStaysInStep() {
		newMember("返回会员", "设计师");
		click(open(R.id.button2), 0);
		page("深圳平面设计协会");
		// The page must show 加入 before applying, so the button is in its join state.
		App.waitFor(() -> "加入".equals(applyButton().getText().toString()));
		applyButton().performClick();
		App.waitFor(() -> field(R.id.textView1).length() > 0);
		join("广东", "25", "13900000001");
		// Back from the success page lands on the society page, not on the form.
		back();
		assertTrue(App.shown(main) instanceof IDSocietyMainPageFragment);
		back();
		// Two more backs leave the society page and then the list, which reaches the home tab's
		// root.
		back();
		assertTrue(App.shown(main) instanceof IDMainFragment);
		back(); // at the root, back asks to leave instead of emptying the tab
		assertEquals(main.getString(R.string.str_exit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(App.shown(main) instanceof IDMainFragment);
	}

	@Test
	public void theDesignerListShowsJobTagsAndItsSearchBoxFiltersIt() {
		ListView list = open(R.id.button3);
		assertEquals("设计师", title());
		// Row 0 of the designer list holds the search box and the job tags.
		App.waitFor(() -> App.texts(row(list, 0)).containsAll(asList("平面", "工业", "室内", "服装", "插画", "摄影", "包装")));
		assertEquals(asList("广东", "张平面", "平面设计师", "十年品牌与海报设计经验"), App.texts(row(list, 1)));
		search(list, "李");
		// A count of 2 is the tag row plus one matching designer.
		App.waitFor(() -> list.getCount() == 2 && App.texts(row(list, 1)).contains("李工业"));
		View noData = App.shown(main).getView().findViewById(R.id.noDataImageView);
		assertEquals(View.GONE, noData.getVisibility());
		search(list, "没有这位设计师");
		// A count of 1 leaves only the tag row, and the no-data image then shows.
		App.waitFor(() -> list.getCount() == 1 && noData.getVisibility() == View.VISIBLE);
	}

	@Test
	public void aJobTagFiltersTheDesignersAndASecondTapOnItClearsTheFilter() {
		ListView list = open(R.id.button3);
		App.waitFor(() -> list.getCount() == 4 && App.texts(row(list, 0)).contains("工业"));
		tag(list, "工业").performClick();
		App.waitFor(() -> list.getCount() == 2 && App.texts(row(list, 1)).contains("李工业"));
		// A selected tag is drawn with opaque white text; a second tap clears the filter and gives
		// back the default colour.
		assertEquals(0xFFFFFFFF, tag(list, "工业").getCurrentTextColor());
		tag(list, "工业").performClick();
		App.waitFor(() -> list.getCount() == 4);
		assertEquals(0xFF555555, tag(list, "工业").getCurrentTextColor());
	}

	@Test
	public void aDesignerPageShowsPhotoDetailMapsAndWorks() {
		click(open(R.id.button3), 1);
		ListView page = page("张平面");
		assertEquals("设计师主页", title());
		assertEquals(asList("张平面", "平面设计师", "地区", "广东", "十年品牌与海报设计经验", "详细资料"), App.texts(row(page, 0)));
		// Each work row shows only its summary.
		assertEquals(asList("品牌海报系列的摘要。"), App.texts(row(page, 1)));
		assertEquals(asList("某饮料包装设计的摘要。"), App.texts(row(page, 2)));
		row(page, 0).findViewById(R.id.thumbnailImageView).performClick();
		assertTrue(viewerShowsImage());
		row(page, 0).findViewById(R.id.button1).performClick();
		assertMap("张平面", "深圳市南山区科技园", 22.54, 113.95);
		row(page("张平面"), 0).findViewById(R.id.button2).performClick();
		App.waitFor(() -> "详细资料".equals(title()));
		assertTrue(shown().containsAll(asList("张平面", "广东", "平面设计师")));
		App.shown(main).getView().findViewById(R.id.locationButton).performClick();
		assertMap("张平面", "深圳市南山区科技园", 22.54, 113.95);
		// an image link tapped, then back (the download toast) and back again before the image came
		View detail = App.shown(main).getView();
		WebView web = (WebView) detail.findViewById(R.id.contentWebView);
		// The greedy leading .* makes the regex keep the href of the last link in the HTML.
		String image = shadowOf(web).getLastLoadDataWithBaseURL().data.replaceAll("(?s).*<a href=\"([^\"]+)\".*", "$1");
		// The client takes over the image link itself instead of letting the WebView load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, image));
		App.leaveBeforeTheAnswer(main, detail);
		assertEquals("设计师主页", title());
		// Leaving before the image came means the viewer is never started.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void favouritingADesignerNeedsLoginIsStoredAndIsHiddenOnOnesOwnPage() {
		click(open(R.id.button3), 2);
		page("李工业");
		favButton().performClick();
		// Favouriting without a session starts the login activity.
		assertEquals(IDLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		newMember("收藏会员", "");
		favButton().performClick();
		App.waitFor(() -> "收藏成功".equals(toast()));
		assertEquals("已收藏", favButton().getText().toString());
		click(open(R.id.button3), 2);
		page("李工业");
		// The stored favourite shows on reopening, and the button is then disabled.
		App.waitFor(() -> "已收藏".equals(favButton().getText().toString()) && !favButton().isEnabled());
		// Logged in as the designer, the page is one's own, and the button is taken out of the
		// layout.
		App.login("li@drareno.example", "123456");
		click(open(R.id.button3), 2);
		page("李工业");
		assertNull(favButton());
	}

	@Test
	public void aWorkShowsItsCommentsAndACommentAvatarOpensTheMembersProfile() {
		click(open(R.id.button3), 1);
		click(page("张平面"), 1);
		assertEquals("作品展示", title());
		App.waitFor(() -> shown().contains("配色很舒服"));
		assertTrue(shown().containsAll(asList("品牌海报系列", "2013-05-03 发布", "测试会员", "2013-05-11 09:00")));
		// The comment's avatar area opens the commenter's profile.
		comment("测试会员").findViewById(R.id.photoTouchLayout).performClick();
		App.waitFor(() -> "TA的资料".equals(title()) && shown().contains("测试会员"));
		// the fragment's own rows only: no second title bar, no empty rows of the activity
		assertEquals(asList("昵称", "测试会员", "职位", "美术编辑", "地区", "广东", "协会", "北京工业设计协会", "公司", "某广告公司", "进入设计师作品集"), shown());
		// The commenting member is not certified, so no VIP badge shows.
		assertEquals(View.GONE, App.shown(main).getView().findViewById(R.id.vipImageView).getVisibility());
		App.shown(main).getView().findViewById(R.id.enterButton).performClick();
		page("测试会员");
		assertEquals("设计师主页", title());
	}

	@Test
	public void theVipBadgeShowsOnlyForCertifiedDesignersOnCommentsAndProfiles() {
		String pending = newMember("待认证会员", "插画师");
		// The member applies for certification directly at the backend, which leaves it pending,
		// and then comments on article 170 so that a row by them appears.
		backend("visitor/designer/info/authentication.htm", "memberId", pending, "authenticationRemark", "申请");
		backend("visitor/cms/comment/create.htm", "articleId", "170", "memberId", pending, "content", "求认证", "types", "article");
		click(open(R.id.button3), 1);
		click(page("张平面"), 1);
		App.waitFor(() -> shown().contains("求认证"));
		// Each case is a commenter and the badge visibility expected on both their comment and
		// their profile.
		Object[][] cases = { { "李工业", View.VISIBLE }, { "待认证会员", View.GONE } };
		for (Object[] c : cases) {
			// The member's name is the assert message, so a failure shows which case broke.
			assertEquals((String) c[0], c[1], comment((String) c[0]).findViewById(R.id.vipImageView).getVisibility());
			comment((String) c[0]).findViewById(R.id.photoTouchLayout).performClick();
			App.waitFor(() -> "TA的资料".equals(title()) && shown().contains(c[0]));
			assertEquals((String) c[0], c[1], App.shown(main).getView().findViewById(R.id.vipImageView).getVisibility());
			back();
			// Back on the work page, the comment is waited for before the next case looks it up.
			App.waitFor(() -> shown().contains(c[0]));
		}
	}

	// ---- helpers (EnterpriseJobsTest uses them too) ----

	/** Starts the app on the home tab and taps a button of its menu row; returns the list it opens. */
	static ListView open(int menuButtonId) {
		// Row 1 of the home tab's list is the menu row that holds the buttons.
		main = App.tab(App.home(), 0);
		row(listOf(App.shown(main)), 1).findViewById(menuButtonId).performClick();
		ListView list = listOf(App.shown(main));
		// The opened list counts as loaded once it has more than one row.
		App.waitFor(() -> list.getCount() > 1);
		return list;
	}

	/** The list of the page shown now, once its header shows this text. */
	static ListView page(String text) {
		ListView list = listOf(App.shown(main));
		App.waitFor(() -> App.texts(row(list, 0)).contains(text));
		return list;
	}

	/** The texts of the page shown now. */
	static List<String> shown() {
		return App.texts(App.shown(main).getView());
	}

	static void back() {
		main.onBackPressed();
		App.waitFor(() -> true);
	}

	static View navigation() {
		return main.findViewById(R.id.navigationBarLayout);
	}

	static String title() {
		return ((TextView) navigation().findViewById(R.id.titleTextView)).getText().toString();
	}

	static Button applyButton() {
		Button b = (Button) navigation().findViewById(R.id.applyButton);
		// The button is set visible only once the page knows its state, so the helper waits for
		// that.
		App.waitFor(() -> b.getVisibility() == View.VISIBLE);
		return b;
	}

	static Button submitButton() {
		return (Button) navigation().findViewById(R.id.applySubmitButton);
	}

	static Button favButton() {
		Button b = ReflectionHelpers.getField(App.shown(main), "favButton");
		// A favourite button that is no longer in the layout has no parent and gives null.
		return b.getParent() == null ? null : b;
	}

	/** Fills the join form's area, age and phone, submits and confirms; waits for the success page. */
	static void join(String area, String age, String phone) {
		type(R.id.textView2, area);
		type(R.id.textView3, age);
		type(R.id.textView6, phone);
		submitButton().performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定提交申请?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitFor(() -> App.shown(main) instanceof IDSocietyApplySuccessFragment);
	}

	static void search(ListView list, String keyword) {
		((EditText) row(list, 0).findViewById(R.id.searchEditText)).setText(keyword);
		row(list, 0).findViewById(R.id.searchButton).performClick();
	}

	static TextView tag(ListView list, String text) {
		// Tags are found by view tag, and each tag is set to its own label text.
		return (TextView) row(list, 0).findViewWithTag(text);
	}

	/** The comment row by this member on the page shown now. */
	static View comment(String member) {
		ViewGroup rows = (ViewGroup) App.shown(main).getView().findViewById(R.id.containerLayout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (App.texts(rows.getChildAt(i)).contains(member)) {
				return rows.getChildAt(i);
			}
		}
		// No row by that member fails the test at once.
		throw new AssertionError("no comment by " + member);
	}

	static CharSequence field(int id) {
		return ((EditText) App.shown(main).getView().findViewById(id)).getText();
	}

	static void type(int id, String text) {
		((EditText) App.shown(main).getView().findViewById(id)).setText(text);
	}

	/** The text of the app's toast showing now. */
	static String toast() {
		Dialog d = ShadowDialog.getLatestDialog();
		// All the texts of the latest dialog's window are joined without a separator; a dialog
		// must already exist.
		return d.isShowing() ? String.join("", App.texts(d.getWindow().getDecorView())) : null;
	}

	/** The map page shown now: its title, address, centre and marker; then back. */
	static void assertMap(String name, String address, double latitude, double longitude) {
		App.waitFor(() -> name.equals(title()));
		assertEquals(address, ((TextView) App.shown(main).getView().findViewById(R.id.addressTextView)).getText().toString());
		MapView map = (MapView) App.shown(main).getView().findViewById(R.id.mapView);
		assertEquals(latitude, map.getLatitude(), 1e-9);
		assertEquals(longitude, map.getLongitude(), 1e-9);
		assertEquals(name, map.getMarkerTitle());
		back();
	}

	/** Waits for the image viewer the page starts and opens it: whether it shows the image. */
	static boolean viewerShowsImage() {
		App.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(IDBrowserActivity.class.getName(), intent.getComponent().getClassName());
		IDBrowserActivity viewer = Robolectric.buildActivity(IDBrowserActivity.class, intent).setup().get();
		return ((ImageView) viewer.findViewById(R.id.imageView)).getDrawable() != null;
	}

	static ListView listOf(Fragment f) {
		return (ListView) ReflectionHelpers.<AppsPullToRefreshBase<?>>getField(f, "dataListView").getRefreshableView();
	}

	/** Row i of a list as it shows it, scrolled into view. */
	static View row(ListView rows, int i) {
		App.waitFor(() -> rows.getCount() > i);
		if (i < rows.getFirstVisiblePosition() || i > rows.getLastVisiblePosition()) {
			// setSelection scrolls the row into view; the wait that follows lets the list lay it
			// out.
			rows.setSelection(i);
		}
		App.waitFor(() -> i >= rows.getFirstVisiblePosition() && i <= rows.getLastVisiblePosition());
		// Children hold only the visible rows, so the child index is the position minus the first
		// visible one.
		return rows.getChildAt(i - rows.getFirstVisiblePosition());
	}

	static void click(ListView rows, int i) {
		rows.performItemClick(row(rows, i), i, rows.getItemIdAtPosition(i));
		App.waitFor(() -> true);
	}

	/** Setup, not a job under test: a new member registered at the backend, logged in through the app. */
	static String newMember(String name, String job) {
		// nanoTime makes each registration's email new, so repeated runs never clash at the
		// backend.
		String email = "jobs9." + System.nanoTime() + "@drareno.example";
		String reply = backend("visitor/member/member/reg.htm", "email", email, "password", "123456", "name", name, "job", job);
		App.login(email, "123456");
		// The memberId digits are taken from the reply, with or without quotes; if they are not
		// found, the whole reply is returned.
		return reply.replaceAll(".*\"memberId\":\"?(\\d+).*", "$1");
	}

	static String backend(String action, String... params) {
		App.waitFor(() -> true);
		StringBuilder query = new StringBuilder("?");
		// Params come in name and value pairs; each value is URL-encoded as UTF-8, and a trailing
		// & is left on the query.
		for (int i = 0; i < params.length; i += 2) {
			query.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8)).append('&');
		}
		try (InputStream in = new URL(System.getProperty("drareno.backend") + action + query).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Any I/O failure is rethrown unchecked, so the test fails right there.
			throw new RuntimeException(e);
		}
	}
}
