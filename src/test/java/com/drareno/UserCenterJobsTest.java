/*
 * Runs the user-centre tab's jobs through its real screens under Robolectric. Each test registers
 * or logs in a member, opens tab 3 of the home activity, then taps rows and navigation-bar buttons
 * and checks toasts, row texts and which fragment is shown. Helpers find views by id or by visible
 * text, and read fragment and activity fields by reflection. Toasts and dialogs are read as the
 * latest one shown, so each check has to follow its own action directly. App.waitFor lets queued
 * work and server answers arrive before the next step.
 */
package com.drareno;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drareno.activity.IDLoginActivity;
import com.drareno.activity.IDRegisterActivity;
import com.drareno.activity.IDUserCenterDetailActivity;
import com.drareno.base.AppsFragmentContainerActivity;
import com.drareno.base.AppsRootFragment;
import com.drareno.home_page.layout15.Home_PageLayout15FragmentActivity;
import com.drareno.pull.lib.AppsPullToRefreshListView;
import com.drareno.tabs.main.designer.IDDesignerMainPageFragment;
import com.drareno.tabs.main.detail.IDMain8Level1DetailFragment;
import com.drareno.tabs.main.society.IDSocietyDynamicDetailFragment;
import com.drareno.tabs.usercenter.IDUserCenterChangeInfoFragment;
import com.drareno.tabs.usercenter.IDUserCenterFragment;
import com.drareno.tabs.usercenter.IDUserCenterMyFavListFragment;
import com.drareno.tabs.usercenter.IDUserCenterPersonalInfoFragment;
import com.drareno.tabs.usercenter.IDUserCenterPositionInfoFragment;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsLocalConfig;
import com.drareno.vo.AppsArticle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user-centre tab's jobs, from tab 3 of the running app. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobsTest {

	@Before
	public void start() {
		// Every test starts as a returning user, so the home screen comes up without the guide.
		App.guideSeen();
	}

	// ---- jobs ----

	@Test
	public void myProfileShowsTheCertificationRowAndChangesThePhoto() throws Exception {
		// A freshly registered member is not certified, so the certification row is open and has
		// no VIP badge.
		register();
		Home_PageLayout15FragmentActivity home = App.home();
		AppsFragmentContainerActivity uc = userCentre(home);
		assertTrue(App.texts(uc.findViewById(R.id.containerScrollView)).contains("申请设计师认证"));
		assertEquals(View.GONE, uc.findViewById(R.id.vipImageView).getVisibility());
		String before = profile(uc).getIcon();

		// A one-element array is used because a lambda can only capture effectively final locals;
		// it holds the icon the next change must differ from.
		String[] icon = { before };
		// The second round must produce a URL that differs from the first upload's, not only from
		// the starting icon.
		for (int i = 0; i < 2; i++) {
			tap(uc, R.id.photoLayout);
			pickPhoto(home);
			App.waitFor(() -> "修改成功".equals(toast()));
			// The null check comes first because the icon can be null before the first upload.
			App.waitFor(() -> profile(uc).getIcon() != null && !profile(uc).getIcon().equals(icon[0]));
			assertTrue(profile(uc).getIcon().contains("/upload/"));
			icon[0] = profile(uc).getIcon();
		}

		// a certified designer sees the VIP badge and a closed certification row
		App.login("zhang@drareno.example", "123456");
		// The user centre is opened again after the login, so it shows the designer's profile
		// instead of the new member's.
		AppsFragmentContainerActivity designer = userCentre(App.home());
		assertTrue(App.texts(designer.findViewById(R.id.containerScrollView)).contains("已认证设计师"));
		assertEquals(View.VISIBLE, designer.findViewById(R.id.vipImageView).getVisibility());
		// touchLayout7 is the certification row; it stays disabled for a certified designer.
		assertFalse(designer.findViewById(R.id.touchLayout7).isEnabled());
	}

	@Test
	public void personalInfoRowsShowTheSavedNicknameGenderAndBirthday() {
		register();
		AppsFragmentContainerActivity uc = userCentre(App.home());
		tap(uc, R.id.touchLayout1);
		App.waitFor(() -> App.shown(uc) instanceof IDUserCenterPersonalInfoFragment
				&& uc.findViewById(R.id.containerScrollView).getVisibility() == View.VISIBLE);

		edit(uc, R.id.touchLayout1, "新昵称abc");
		App.waitFor(() -> "新昵称abc".equals(text(uc, R.id.textView1)));

		tap(uc, R.id.touchLayout2);
		tap(uc, R.id.chooseLayout);
		// Item 1 is the second choice in the gender dialog, which fills the field with "女".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("女", ((EditText) uc.findViewById(R.id.editText)).getText().toString());
		saved(uc);
		App.waitFor(() -> "女".equals(text(uc, R.id.textView2)));

		tap(uc, R.id.touchLayout4);
		tap(uc, R.id.chooseLayout);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so (1991, 1, 3) is February 3rd and appears as
		// "1991-02-03".
		picker.updateDate(1991, 1, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// This lets the picker's date callback write the field before it is read.
		App.waitFor(() -> true);
		assertEquals("1991-02-03", ((EditText) uc.findViewById(R.id.editText)).getText().toString());
		saved(uc);
		App.waitFor(() -> "1991-02-03".equals(text(uc, R.id.textView4)));
		// The nickname saved first is still shown after the gender and birthday saves.
		assertEquals("新昵称abc", text(uc, R.id.textView1));
	}

	@Test
	public void positionInfoRowShowsTheSavedCompany() {
		register();
		AppsFragmentContainerActivity uc = userCentre(App.home());
		tap(uc, R.id.touchLayout2);
		App.waitFor(() -> App.shown(uc) instanceof IDUserCenterPositionInfoFragment
				&& uc.findViewById(R.id.containerScrollView).getVisibility() == View.VISIBLE);
		edit(uc, R.id.touchLayout1, "设计工作室");
		App.waitFor(() -> "设计工作室".equals(text(uc, R.id.textView1)));
	}

	@Test
	public void introductionIsSavedAndShownAgain() {
		register();
		AppsFragmentContainerActivity uc = userCentre(App.home());
		tap(uc, R.id.touchLayout3);
		EditText desc = (EditText) uc.findViewById(R.id.editText);
		// 101 characters is one more than the 100 the message allows.
		desc.setText(repeat("字", 101));
		save(uc);
		assertEquals("请不要超过100字", toast());
		desc.setText("我的新简介");
		save(uc);
		App.waitFor(() -> "保存成功".equals(toast()));
		// Advancing the clock 2 s lets the delayed pop after the success toast return to the user
		// centre.
		later(2000);
		App.waitFor(() -> App.shown(uc) instanceof IDUserCenterFragment && "我的新简介".equals(profile(uc).getSign()));
		tap(uc, R.id.touchLayout3);
		assertEquals("我的新简介", ((EditText) uc.findViewById(R.id.editText)).getText().toString());
	}

	@Test
	public void changedPasswordLogsInAndAWrongOldOneIsRefused() {
		String email = register();
		AppsFragmentContainerActivity uc = userCentre(App.home());
		tap(uc, R.id.touchLayout8);
		// A wrong old password is tried first; the server must refuse it before the real change is
		// made.
		passwords(uc, "000000", "654321", "654321");
		App.waitFor(() -> "原密码错误".equals(toast()));
		passwords(uc, "123456", "654321", "654321");
		App.waitFor(() -> "修改成功".equals(toast()));
		App.waitFor(() -> App.shown(uc) instanceof IDUserCenterFragment);

		// A new login screen is built for each attempt; only the new password may log in.
		assertFalse(loginWorks(email, "123456"));
		assertTrue(loginWorks(email, "654321"));
	}

	@Test
	public void myTopicsListsTheMembersTopicAndOpensIt() {
		App.login("member@drareno.example", "123456");
		AppsFragmentContainerActivity uc = userCentre(App.home());
		tap(uc, R.id.touchLayout5);
		ListView list = list(uc, R.id.dataListView);
		App.waitFor(() -> rowWith(list, "请点评我的标志设计") >= 0);
		int row = rowWith(list, "请点评我的标志设计");
		// rowWith returns a child index; with the list laid out from the top, that equals the
		// adapter position, headers included.
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		App.waitFor(() -> App.shown(uc) instanceof IDMain8Level1DetailFragment
				&& App.texts(uc.findViewById(R.id.fragment_content)).contains("请点评我的标志设计"));
	}

	@Test
	public void favouritesByTypeOpenTheirDetailAndDeleteAfterConfirmation() {
		register();
		String memberId = com.drareno.common.IDSessionCenter.getCurrentMemberId(RuntimeEnvironment.getApplication());
		// Two articles and one designer are stored; the list's first view shows only the two
		// article titles.
		favourite(memberId, "article", "104");
		favourite(memberId, "article", "165");
		favourite(memberId, "designer", "2");
		AppsFragmentContainerActivity uc = userCentre(App.home());
		tap(uc, R.id.touchLayout6);
		ListView list = list(uc, R.id.dataListView);
		App.waitFor(() -> rowTitles(list).size() == 2);
		assertTrue(rowTitles(list).containsAll(Arrays.asList("新锐设计师作品展", "协会年会召开")));

		clickColumn(uc, "设计资讯");
		App.waitFor(() -> rowTitles(list).equals(Arrays.asList("新锐设计师作品展")));
		// The first child after the headers is the first row; the click goes to its cellLayout,
		// not to the row itself.
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.cellLayout).performClick();
		App.waitFor(() -> App.shown(uc) instanceof IDSocietyDynamicDetailFragment);
		tap(uc, R.id.backButton);

		App.waitFor(() -> App.shown(uc) instanceof IDUserCenterMyFavListFragment);
		clickColumn(uc, "设计师");
		App.waitFor(() -> rowTitles(list).equals(Arrays.asList("张平面")));
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.cellLayout).performClick();
		App.waitFor(() -> App.shown(uc) instanceof IDDesignerMainPageFragment);
		tap(uc, R.id.backButton);

		// After returning from the designer's page, the designer column is still selected, so one
		// row remains.
		App.waitFor(() -> App.shown(uc) instanceof IDUserCenterMyFavListFragment && rowTitles(list).size() == 1);
		navButton(uc, "编辑").performClick();
		// Called only for its layout, so the rows are rebuilt with their delete controls shown.
		rowTitles(list);
		View delete = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.deleteLayout);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait needs both the success toast and the emptied list, because the list reloads
		// after the delete.
		App.waitFor(() -> "删除收藏成功".equals(toast()) && rowTitles(list).isEmpty());
		// The loading dialog must be dismissed once the delete has answered.
		assertFalse(loadingShown(uc));
	}

	@Test
	public void applyingAsDesignerAsksForEachPictureAndTheIntroductionThenShowsPending() throws Exception {
		register();
		Home_PageLayout15FragmentActivity home = App.home();
		AppsFragmentContainerActivity uc = userCentre(home);
		tap(uc, R.id.touchLayout7);
		tap(uc, R.id.applyButton);
		// Each submit fails on the first missing item. After each refusal, the matching row is
		// tapped and a picture is picked, so the next submit fails on the following check.
		String[] asks = { "请上传个人名片", "请上传身份证照片", "请上传职位或设计师证明", "请填写您的认证简介" };
		int[] rows = { R.id.touchLayout1, R.id.touchLayout2, R.id.touchLayout3, R.id.touchLayout4 };
		for (int i = 0; i < 4; i++) {
			navButton(uc, "提交").performClick();
			assertEquals(asks[i], toast());
			tap(uc, rows[i]);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			pickPhoto(home);
			// Settling here lets the upload answer before the next submit reads the stored
			// pictures.
			App.settle(); // the picture's upload answers
		}
		tap(uc, R.id.touchLayout5);
		EditText desc = (EditText) uc.findViewById(R.id.editText);
		desc.setText(repeat("字", 101));
		save(uc);
		assertEquals("请不要超过100字", toast());
		// This text is within the 100-character limit.
		desc.setText("从事平面设计五年,电话13800000000");
		save(uc);
		App.waitFor(() -> true);

		navButton(uc, "提交").performClick();
		// After submitting, a confirm button replaces the bar's buttons; navButton returns null
		// until it appears.
		App.waitFor(() -> navButton(uc, "确定") != null);
		navButton(uc, "确定").performClick();
		App.waitFor(() -> App.shown(uc) instanceof IDUserCenterFragment
				&& App.texts(uc.findViewById(R.id.containerScrollView)).contains("正在申请设计师"));
		// While the application is pending, the certification row stays disabled.
		assertFalse(uc.findViewById(R.id.touchLayout7).isEnabled());
	}

	@Test
	public void favouritesKeepOneEditButtonInTheBarAfterADetailPage() {
		register();
		favourite(com.drareno.common.IDSessionCenter.getCurrentMemberId(RuntimeEnvironment.getApplication()), "article", "104");
		AppsFragmentContainerActivity uc = userCentre(App.home());
		tap(uc, R.id.touchLayout6);
		ListView list = list(uc, R.id.dataListView);
		App.waitFor(() -> rowTitles(list).size() == 1);
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.cellLayout).performClick();
		App.waitFor(() -> App.shown(uc) instanceof IDSocietyDynamicDetailFragment);
		tap(uc, R.id.backButton);
		App.waitFor(() -> App.shown(uc) instanceof IDUserCenterMyFavListFragment);
		ViewGroup bar = (ViewGroup) uc.findViewById(R.id.navigationBarLayout);
		int edit = 0;
		for (int i = 0; i < bar.getChildCount(); i++) {
			// Hidden buttons are counted too, unlike in navButton, so a duplicate "编辑" left behind
			// by the detail page would make the total 2.
			edit += bar.getChildAt(i) instanceof Button && "编辑".equals(((Button) bar.getChildAt(i)).getText().toString()) ? 1 : 0;
		}
		assertEquals(1, edit);
	}

	@Test
	public void designerIntroductionKeepsTheTypedTextAndAFailedSubmitEndsTheLoading() throws Exception {
		register();
		Home_PageLayout15FragmentActivity home = App.home();
		AppsFragmentContainerActivity uc = userCentre(home);
		tap(uc, R.id.touchLayout7);
		tap(uc, R.id.applyButton);
		tap(uc, R.id.touchLayout5);
		EditText desc = (EditText) uc.findViewById(R.id.editText);
		desc.setText("从事平面设计五年");
		// the user leaves the app for a moment and comes back
		Instrumentation system = new Instrumentation();
		// Instrumentation drives a real pause and resume of the home activity, as when the user
		// leaves and returns.
		system.callActivityOnPause(home);
		system.callActivityOnResume(home);
		App.waitFor(() -> true);
		// The typed introduction must survive the pause and resume.
		assertEquals("从事平面设计五年", desc.getText().toString());
		save(uc);

		for (int i = 1; i <= 3; i++) { // the pictures, uploaded as in the test above
			// The three picture URLs are stored directly under the keys the apply screen reads, so
			// the submit passes its picture checks.
			AppsLocalConfig.saveConfig(uc, "apply_designer_url" + i, System.getProperty("drareno.backend") + "images/blue_square.png", 5);
		}
		Fragment apply = App.shown(uc);
		// The fragment's pending request is captured before submit, so its failure callback can be
		// invoked by hand.
		AppsHttpRequest request = ReflectionHelpers.getField(apply, "request");
		navButton(uc, "提交").performClick();
		assertTrue(loadingShown(uc));
		// the network is down: no answer comes, the request reports a failure
		Thread.sleep(5);
		// Cancelling the request stops any real answer, so only the simulated failure reaches the
		// fragment.
		request.cancelRequest();
		((AppsHttpRequest.AppsHttpRequestListener) apply).httpRequestDidFail(request, request.action, request.key);
		// The failure callback alone must dismiss the loading dialog.
		assertFalse(loadingShown(uc));
		App.settle();
	}

	@Test
	public void changedSocietyIsSavedAndShownOnTheProfile() {
		register();
		AppsFragmentContainerActivity uc = userCentre(App.home());
		// the basic-profile screen, opened with the profile the user centre has loaded
		Fragment centre = App.shown(uc);
		// The centre's navigation fragment is taken by reflection, so the info screen is pushed
		// the same way the centre pushes its screens.
		AppsRootFragment nav = ReflectionHelpers.getField(centre, "navigationFragment");
		IDUserCenterChangeInfoFragment info = new IDUserCenterChangeInfoFragment(nav, R.id.fragment_content);
		// This reads the centre's detailArticle and must run before the push, while the centre is
		// still the shown fragment.
		info.fragmentInfo.detailArticle = profile(uc);
		nav.pushNext(info, true);
		App.waitFor(() -> App.shown(uc) == info);
		((EditText) uc.findViewById(R.id.editText5)).setText("深圳平面设计协会");
		save(uc);
		App.waitFor(() -> "保存成功".equals(toast()));

		// the member's profile, as a comment author's name opens it
		Intent show = new Intent().putExtra("memberId", com.drareno.common.IDSessionCenter.getCurrentMemberId(uc));
		// The profile screen is built with a memberId extra, as opening a comment author's profile
		// would do.
		IDUserCenterDetailActivity detail = Robolectric.buildActivity(IDUserCenterDetailActivity.class, show).setup().get();
		App.waitFor(() -> "深圳平面设计协会".equals(text(detail, R.id.editText6)));
	}

	// ---- rules ----

	@Test
	public void eachEditTypeRefusesAValueOfTheWrongLength() {
		register();
		AppsFragmentContainerActivity uc = userCentre(App.home());
		tap(uc, R.id.touchLayout1);
		App.waitFor(() -> uc.findViewById(R.id.containerScrollView).getVisibility() == View.VISIBLE);
		// "a" is under the 4-character minimum; the test expects 16 Chinese characters to be
		// refused as well.
		refused(uc, R.id.touchLayout1, "4-30个字符，支持中英文、数字", "a", repeat("字", 16));
		int[] personal = { R.id.touchLayout3, R.id.touchLayout5, R.id.touchLayout6, R.id.touchLayout7 };
		for (int row : personal) {
			// Each row is tried with an empty value and with 32 characters, two over 30.
			refused(uc, row, "30个字符以内，且不能为空", "", repeat("ab", 16));
		}
		// Back to the user centre, since the position rows live on a different screen.
		tap(uc, R.id.backButton);
		tap(uc, R.id.touchLayout2);
		App.waitFor(() -> App.shown(uc) instanceof IDUserCenterPositionInfoFragment
				&& uc.findViewById(R.id.containerScrollView).getVisibility() == View.VISIBLE);
		int[] position = { R.id.touchLayout1, R.id.touchLayout2, R.id.touchLayout3 };
		for (int row : position) {
			refused(uc, row, "30个字符以内，且不能为空", "", repeat("字", 16));
		}
	}

	@Test
	public void passwordChecksRunInOrder() {
		register();
		AppsFragmentContainerActivity uc = userCentre(App.home());
		tap(uc, R.id.touchLayout8);
		// Each case gives old, new and confirm passwords and the expected toast. Each case passes
		// all earlier checks, so the order of checks is tested. "12345" is 5 characters and
		// "1234567890123456" is 16, both outside 6 to 15.
		String[][] cases = { { "", "", "", "请输入旧密码" }, { "123456", "", "", "请输入新密码" },
				{ "123456", "12345", "12345", "密码为6到15位" }, { "123456", "1234567890123456", "1234567890123456", "密码为6到15位" },
				{ "123456", "654321", "654320", "两次密码输入不一致" } };
		for (String[] c : cases) {
			passwords(uc, c[0], c[1], c[2]);
			assertEquals(c[3], toast());
		}
	}

	// ---- helpers ----

	/** Registers a fresh member through the registration screen; it is then logged in. */
	static String register() {
		// nanoTime makes each email unique, so repeated registrations against the same backend do
		// not collide.
		String email = "uc" + System.nanoTime() + "@drareno.example";
		IDRegisterActivity reg = Robolectric.buildActivity(IDRegisterActivity.class).setup().get();
		((EditText) reg.findViewById(R.id.emailEditText)).setText(email);
		((EditText) reg.findViewById(R.id.passwordEditText)).setText("123456");
		((EditText) reg.findViewById(R.id.nameEditText)).setText("新会员");
		reg.findViewById(R.id.submitButton).performClick();
		// The registration screen finishes on success, which marks the member as logged in.
		App.waitFor(reg::isFinishing);
		return email;
	}

	private static boolean loginWorks(String email, String password) {
		IDLoginActivity login = Robolectric.buildActivity(IDLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.emailEditText)).setText(email);
		((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
		login.findViewById(R.id.loginButton).performClick();
		// The wait ends on either outcome; settling afterwards lets the login's follow-up work
		// finish before the result is read.
		App.waitFor(() -> login.isFinishing() || "密码错误".equals(toast()));
		App.settle();
		return login.isFinishing();
	}

	/** Stores a favourite on the server with the app's request class (the detail pages' 收藏). */
	private static void favourite(String memberId, String types, String id) {
		boolean[] done = { false };
		Map<String, String> p = new HashMap<>();
		p.put("memberId", memberId);
		p.put("articleId", id);
		p.put("types", types);
		new AppsHttpRequest().post(new AppsHttpRequest.AppsHttpRequestListener() {
			public void httpRequestDidFail(AppsHttpRequest r, String a, String k) {
			}

			public void httpRequestDidFinish(AppsHttpRequest r, String a, String d, String k) {
				// Success is read from the raw JSON text; done is set only by a status-1 answer.
				done[0] = d.contains("\"status\":1");
			}
		}, "visitor/cms/article/createam.htm", p, "fav");
		App.waitFor(() -> done[0]);
	}

	static AppsFragmentContainerActivity userCentre(Home_PageLayout15FragmentActivity home) {
		// Tab 3 is the user centre; its scroll view becomes visible once the profile has loaded.
		AppsFragmentContainerActivity uc = App.tab(home, 3);
		App.waitFor(() -> uc.findViewById(R.id.containerScrollView).getVisibility() == View.VISIBLE);
		return uc;
	}

	private static AppsArticle profile(Activity uc) {
		Fragment f = App.shown(uc);
		// The field is read from whichever fragment is shown, so this works only while a fragment
		// with detailArticle is on screen.
		return ReflectionHelpers.getField(f, "detailArticle");
	}

	/** Taps "选择图片" in the choices showPhotoOptions shows, and picks a small image as the gallery would. */
	private static void pickPhoto(Home_PageLayout15FragmentActivity home) throws Exception {
		File file = File.createTempFile("pick", ".png");
		// An 8×8 image in a temp file stands for the picture the gallery returns.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		// The result goes to the home activity, which started the GET_CONTENT request, carrying
		// the file's URI as its data.
		shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	private static void edit(Activity uc, int row, String value) {
		tap(uc, row);
		((EditText) uc.findViewById(R.id.editText)).setText(value);
		saved(uc);
	}

	/** Saves, then waits for the success toast and the pop 2 s later. */
	private static void saved(Activity uc) {
		save(uc);
		App.waitFor(() -> "保存成功".equals(toast()));
		// The 2 s advance runs the delayed pop that follows the success toast.
		later(2000);
	}

	/** Opens the row's edit screen; each value is refused with the message; then goes back. */
	private static void refused(Activity uc, int row, String message, String... values) {
		tap(uc, row);
		for (String value : values) {
			((EditText) uc.findViewById(R.id.editText)).setText(value);
			save(uc);
			// The value is used as the assertion message, so a failure names the input that was
			// not refused.
			assertEquals(value, message, toast());
		}
		tap(uc, R.id.backButton);
	}

	private static void passwords(Activity uc, String old, String fresh, String confirm) {
		((EditText) uc.findViewById(R.id.editText1)).setText(old);
		((EditText) uc.findViewById(R.id.editText2)).setText(fresh);
		((EditText) uc.findViewById(R.id.editText3)).setText(confirm);
		save(uc);
	}

	private static void save(Activity uc) {
		// Queued work is drained first, so the bar has its current buttons before the click.
		App.waitFor(() -> true);
		navButton(uc, "保存").performClick();
	}

	/** The visible button with that text in the navigation bar. */
	private static Button navButton(Activity uc, String text) {
		ViewGroup bar = (ViewGroup) uc.findViewById(R.id.navigationBarLayout);
		for (int i = 0; i < bar.getChildCount(); i++) {
			View v = bar.getChildAt(i);
			// Only visible buttons match, so hidden buttons left in the bar with the same text are
			// skipped.
			if (v instanceof Button && v.getVisibility() == View.VISIBLE && text.equals(((Button) v).getText().toString())) {
				return (Button) v;
			}
		}
		return null;
	}

	static void tap(Activity uc, int id) {
		uc.findViewById(id).performClick();
		App.waitFor(() -> true);
	}

	private static void clickColumn(Activity uc, String name) {
		ViewGroup column = (ViewGroup) uc.findViewById(R.id.columnView);
		for (int i = 0; i < column.getChildCount(); i++) {
			View v = column.getChildAt(i);
			// Every matching child is clicked; the loop does not stop at the first match.
			if (v instanceof TextView && name.equals(((TextView) v).getText().toString())) {
				v.performClick();
			}
		}
	}

	private static ListView list(Activity uc, int id) {
		App.waitFor(() -> true);
		// The id belongs to the pull-to-refresh wrapper; the rows live in the ListView inside it.
		return ((AppsPullToRefreshListView) uc.findViewById(id)).getRefreshableView();
	}

	/** Row titles as the list shows them (the rows' titleTextView). */
	private static List<String> rowTitles(ListView list) {
		// Measuring and laying out at 480×4000 makes the list create child views for its rows
		// before they are read; rows beyond that height get no child.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.titleTextView);
			// Headers and other children without a titleTextView are skipped.
			if (title != null) {
				out.add(title.getText().toString());
			}
		}
		return out;
	}

	/** Position of the first row that shows the text, or -1. */
	private static int rowWith(ListView list, String text) {
		// Called only to lay the list out, so its children are there to search.
		rowTitles(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			// All of a child's texts are searched, not only its title.
			if (App.texts(list.getChildAt(i)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	private static String text(Activity uc, int id) {
		return ((TextView) uc.findViewById(id)).getText().toString();
	}

	/** Text of the latest AppsToast, as the user reads it. */
	private static String toast() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The toast is read from the latest dialog; any other kind of dialog has no toastTextView
		// and gives null.
		TextView t = d == null ? null : (TextView) d.findViewById(R.id.toastTextView);
		return t == null ? null : t.getText().toString();
	}

	private static boolean loadingShown(AppsFragmentContainerActivity uc) {
		// The container keeps its loading dialog in the field named loginDialog.
		Dialog d = ReflectionHelpers.getField(uc, "loginDialog");
		return d != null && d.isShowing();
	}

	private static void later(long ms) {
		// Advancing the main looper's clock runs posts delayed up to that time; the wait then lets
		// their follow-up work finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		App.waitFor(() -> true);
	}

	private static String repeat(String s, int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(s);
		}
		return b.toString();
	}
}
