/*
 * Robolectric tests that drive login, registration and logout through the real activities against
 * the backend that App starts. Each test types into fields, clicks views, waits with App.waitFor
 * while requests run on threads, then checks the session store, broadcasts, the latest toast and
 * what the server stored. setUp marks the guide as seen before any screen opens. tearDown settles
 * the background work so none of it runs into the next test. The helpers at the end read fields,
 * resource strings, the toast text and broadcast actions.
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
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.drareno.activity.IDLoginActivity;
import com.drareno.activity.IDRegisterActivity;
import com.drareno.activity.IDRegisterSuccessActivity;
import com.drareno.base.AppsFragmentContainerActivity;
import com.drareno.common.IDSessionCenter;
import com.drareno.home_page.layout15.Home_PageLayout15FragmentActivity;
import com.drareno.tabs.message.IDMessageFragment;
import com.drareno.tabs.usercenter.IDUserCenterFragment;
import com.drareno.vo.AppsArticle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() {
		// Stores the current version, so the home and its tabs open as they do for a returning
		// user.
		App.guideSeen();
		// the app's picture files go to Robolectric's storage, not the working directory
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A login or registration here makes a live home ask for the unread count. */
	@After
	public void tearDown() {
		App.settle();
	}

	@Test
	public void registerFromTheSearchTabWithAPickedPhotoLogsTheNewMemberIn() throws Exception {
		Home_PageLayout15FragmentActivity home = App.home();
		// Tab index 2 is the search tab in the order 首页, 论坛, 搜索, 个人中心, 更多.
		AppsFragmentContainerActivity search = App.tab(home, 2);
		search.findViewById(R.id.registerButton).performClick();
		Intent started = shadowOf(search).getNextStartedActivity();
		assertEquals(IDRegisterActivity.class.getName(), started.getComponent().getClassName());
		// Built from the intent the search tab started, so the registration screen gets whatever
		// extras that intent carries.
		IDRegisterActivity reg = Robolectric.buildActivity(IDRegisterActivity.class, started).setup().get();

		// nanoTime makes the address unique for each run, because the server refuses an email that
		// is already registered (see the 该邮箱已注册 case below).
		String email = "reg" + System.nanoTime() + "@drareno.example";
		type(reg, R.id.emailEditText, email);
		type(reg, R.id.passwordEditText, "654321");
		type(reg, R.id.nameEditText, "新会员");
		type(reg, R.id.positionEditText, "室内设计师");
		reg.findViewById(R.id.layout9).performClick();
		// Item 1 of the gender list is 女; the server later returns this choice as "F".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("女", text(reg, R.id.genderEditText));
		reg.findViewById(R.id.layout10).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so (1990, 4, 7) is 7 May 1990, which is shown as
		// 1990-05-07.
		date.updateDate(1990, 4, 7);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A condition that is already true just runs the main looper once, so the date callback
		// posted by the click is handled.
		App.waitFor(() -> true);
		assertEquals("1990-05-07", text(reg, R.id.birthdayEditText));

		// the photo: "选择图片", and the picker answers with the picture's URI only
		reg.findViewById(R.id.photoLayout).performClick();
		// Menu.FIRST is the first item of the photo menu; the camera test below uses Menu.FIRST +
		// 1.
		shadowOf(reg).clickMenuItem(Menu.FIRST);
		ShadowActivity.IntentForResult pick = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// A real 40×30 PNG in the app's cache directory, so the file URI in the result points at
		// readable image bytes.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
		// The result intent holds only the data URI, with no extras.
		shadowOf(reg).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		reg.findViewById(R.id.submitButton).performClick();
		// The activity finishes only after the server has answered the registration; it then
		// starts the success screen.
		App.waitFor(reg::isFinishing);
		assertEquals(IDRegisterSuccessActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertTrue(IDSessionCenter.isLogin(reg));
		assertEquals(email, IDSessionCenter.getCurrentUser(reg));

		IDRegisterSuccessActivity success = Robolectric.buildActivity(IDRegisterSuccessActivity.class).setup().get();
		success.findViewById(R.id.okButton).performClick();
		assertTrue(success.isFinishing());
		// Pressing OK on the success screen finishes it; the refresh-message broadcast must have
		// been sent by then.
		assertTrue(broadcasts().contains("RECEIVE_REFRESH_MESSAGE_NOTIFICATION"));

		// the user centre loads what the server stored for the new member
		AppsFragmentContainerActivity uc = App.tab(home, 3);
		// The scroll view becomes visible once the member's profile has loaded.
		App.waitFor(() -> uc.findViewById(R.id.containerScrollView).getVisibility() == View.VISIBLE);
		AppsArticle member = ReflectionHelpers.getField(App.shown(uc), "detailArticle");
		assertEquals("新会员", member.getName());
		assertEquals("F", member.getSex());
		assertEquals("1990-05-07", member.getBirthday());
		assertEquals("室内设计师", member.getJob());
		// its icon is the path the upload answered, and the server serves the file the app sent
		assertEquals(ReflectionHelpers.getField(reg, "uploadPath"), member.getIcon());
		// Downloads the icon URL and compares it byte for byte with the file at the path the
		// activity kept in selectFilePath.
		HttpURLConnection served = (HttpURLConnection) new URL(member.getIcon()).openConnection();
		try (InputStream in = served.getInputStream()) {
			byte[] sent = Files.readAllBytes(new File((String) ReflectionHelpers.getField(reg, "selectFilePath")).toPath());
			assertArrayEquals(sent, in.readAllBytes());
		}
	}

	@Test
	public void registeringAfterACancelledCameraShotGoesThroughWithoutAPhoto() {
		IDRegisterActivity reg = Robolectric.buildActivity(IDRegisterActivity.class).setup().get();
		type(reg, R.id.emailEditText, "cam" + System.nanoTime() + "@drareno.example");
		type(reg, R.id.passwordEditText, "654321");
		type(reg, R.id.nameEditText, "无照片");
		// "拍照", and the camera is closed without a shot
		reg.findViewById(R.id.photoLayout).performClick();
		// Menu.FIRST + 1 is the camera item.
		shadowOf(reg).clickMenuItem(Menu.FIRST + 1);
		ShadowActivity.IntentForResult shot = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// A cancelled shot returns no data intent. Registration must still succeed with no photo.
		shadowOf(reg).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);

		reg.findViewById(R.id.submitButton).performClick();
		App.waitFor(reg::isFinishing);
		assertTrue(IDSessionCenter.isLogin(reg));
	}

	@Test
	public void loginFromTheSearchTabRemembersTheFormWhenAsked() {
		Home_PageLayout15FragmentActivity home = App.home();
		AppsFragmentContainerActivity search = App.tab(home, 2);
		search.findViewById(R.id.loginButton).performClick();
		Intent started = shadowOf(search).getNextStartedActivity();
		assertEquals(IDLoginActivity.class.getName(), started.getComponent().getClassName());
		// the login screen covers the home activity, then uncovers it
		Instrumentation system = new Instrumentation();
		system.callActivityOnPause(home);
		IDLoginActivity login = Robolectric.buildActivity(IDLoginActivity.class, started).setup().get();
		type(login, R.id.emailEditText, "member@drareno.example");
		type(login, R.id.passwordEditText, "123456");
		login.findViewById(R.id.loginButton).performClick();
		App.waitFor(login::isFinishing);
		assertTrue(IDSessionCenter.isLogin(login));
		// The backend's id for this existing account.
		assertEquals("1", IDSessionCenter.getCurrentMemberId(login));
		assertTrue(broadcasts().contains("RECEIVE_REFRESH_MESSAGE_NOTIFICATION"));
		system.callActivityOnResume(home);
		// Lets the work started by the resume run before the header is read.
		App.waitFor(() -> true);
		// The root view of the welcome layout is the whole search screen, so these are all of its
		// visible texts.
		List<String> header = App.texts(search.findViewById(R.id.welcomeLayout).getRootView());
		assertTrue(header.contains("欢迎您"));
		assertFalse(header.contains("登录"));

		// remembered: the next login screen comes filled in; with the toggle off it comes empty
		login = Robolectric.buildActivity(IDLoginActivity.class).setup().get();
		assertEquals("member@drareno.example", text(login, R.id.emailEditText));
		assertEquals("123456", text(login, R.id.passwordEditText));
		// layout1 switches remembering off before this second login.
		login.findViewById(R.id.layout1).performClick();
		login.findViewById(R.id.loginButton).performClick();
		App.waitFor(login::isFinishing);
		login = Robolectric.buildActivity(IDLoginActivity.class).setup().get();
		assertEquals("", text(login, R.id.emailEditText));
		assertEquals("", text(login, R.id.passwordEditText));
	}

	@Test
	public void loggingInShowsTheUnreadCountOnTheTabWithTheSound() {
		// Registers a fresh member, then logs out, so the login below goes through the login
		// screen and starts a new unread request.
		String email = UserCenterJobsTest.register();
		IDSessionCenter.logout(RuntimeEnvironment.getApplication());
		Home_PageLayout15FragmentActivity home = App.home();
		// Sound count before the login; the login must add exactly one.
		int played = MessagesJobsTest.played();
		App.login(email, "123456");
		App.waitFor(() -> App.texts(home.findViewById(android.R.id.tabs)).contains("个人中心(2)"));
		assertEquals(played + 1, MessagesJobsTest.played());
	}

	@Test
	public void aWrongPasswordShowsTheServerMessage() {
		IDLoginActivity login = Robolectric.buildActivity(IDLoginActivity.class).setup().get();
		type(login, R.id.emailEditText, "member@drareno.example");
		type(login, R.id.passwordEditText, "1234567");
		login.findViewById(R.id.loginButton).performClick();
		// The "validating" toast shows while the request runs; the wait ends when another toast
		// replaces it.
		String validating = login.getString(R.string.str_app_validating);
		App.waitFor(() -> !validating.equals(toast()));
		assertEquals("密码错误", toast());
		assertFalse(login.isFinishing());
		assertFalse(IDSessionCenter.isLogin(login));
	}

	@Test
	public void theFormsCheckTheirFieldsInOrderAndATakenEmailIsRefused() {
		IDLoginActivity login = Robolectric.buildActivity(IDLoginActivity.class).setup().get();
		// Each row holds the email, the password and the name of the expected message. The rows
		// break the fields in the order they are checked. A phone-style number passes the email
		// check. Passwords of 5 and 16 characters are refused, while 6 and 7 characters get past
		// the form (123456 and 1234567 reach the server elsewhere).
		String[][] loginSteps = {
				{ "", "", "str_empty_email_phone" },
				{ "member", "", "str_email_phone_format_error" },
				{ "13800000000", "", "str_empty_password" },
				{ "member@drareno.example", "12345", "str_password_not_match_length" },
				{ "member@drareno.example", "1234567890123456", "str_password_not_match_length" } };
		for (String[] step : loginSteps) {
			type(login, R.id.emailEditText, step[0]);
			type(login, R.id.passwordEditText, step[1]);
			login.findViewById(R.id.loginButton).performClick();
			// The resource name doubles as the failure label; message() turns it into the expected
			// text.
			assertEquals(step[2], message(login, step[2]), toast());
		}

		// the login screen's "注册" opens the registration
		login.findViewById(R.id.registerButton).performClick();
		// Opening registration from the login screen also finishes the login screen.
		assertTrue(login.isFinishing());
		IDRegisterActivity reg = Robolectric.buildActivity(IDRegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		String[][] registerSteps = {
				{ "", "", "", "str_empty_email_phone" },
				{ "member", "", "", "str_email_phone_format_error" },
				{ "member@drareno.example", "", "", "str_empty_password" },
				{ "member@drareno.example", "12345", "", "str_password_not_match_length" },
				{ "member@drareno.example", "1234567890123456", "", "str_password_not_match_length" },
				{ "member@drareno.example", "123456", "", "str_empty_name" } };
		for (String[] step : registerSteps) {
			type(reg, R.id.emailEditText, step[0]);
			type(reg, R.id.passwordEditText, step[1]);
			type(reg, R.id.nameEditText, step[2]);
			reg.findViewById(R.id.submitButton).performClick();
			assertEquals(step[3], message(reg, step[3]), toast());
		}
		type(reg, R.id.nameEditText, "重名");
		reg.findViewById(R.id.submitButton).performClick();
		String validating = reg.getString(R.string.str_app_validating);
		App.waitFor(() -> !validating.equals(toast()));
		assertEquals("该邮箱已注册", toast());
		assertFalse(IDSessionCenter.isLogin(reg));

		// back, still logged out, returns to the login screen
		reg.onBackPressed();
		assertEquals(IDLoginActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutFromTheMoreTabEndsTheSessionAndClearsTheUserCentre() {
		App.login("member@drareno.example", "123456");
		Home_PageLayout15FragmentActivity home = App.home();
		TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
		// The tab label gains "(n)" once the unread-count request has answered.
		App.waitFor(() -> App.texts(tabs.getTabWidget()).get(3).startsWith("个人中心("));
		AppsFragmentContainerActivity uc = App.tab(home, 3);
		App.waitFor(() -> uc.findViewById(R.id.containerScrollView).getVisibility() == View.VISIBLE);
		// touchLayout4 in the user centre opens the message fragment.
		uc.findViewById(R.id.touchLayout4).performClick();
		assertTrue(App.shown(uc) instanceof IDMessageFragment);
		// the message list has loaded (and set the unread count) before the logout
		App.waitFor(() -> loaded(uc, R.id.dataListView1) || loaded(uc, R.id.dataListView2));

		AppsFragmentContainerActivity more = App.tab(home, 4);
		assertEquals(View.VISIBLE, more.findViewById(R.id.sessionButton).getVisibility());
		// button6 asks for confirmation first; the positive button of that dialog performs the
		// logout.
		more.findViewById(R.id.button6).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出当前帐号?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitFor(() -> true);

		assertFalse(IDSessionCenter.isLogin(home));
		// Logging out returns the home to tab 0 and drops the count from the user centre label.
		assertEquals(0, tabs.getCurrentTab());
		assertTrue(App.texts(tabs.getTabWidget()).contains("个人中心"));
		assertTrue(App.shown(uc) instanceof IDUserCenterFragment);
		// the member's profile is gone (a logged-out user centre loads an empty one)
		AppsArticle profile = ReflectionHelpers.getField(App.shown(uc), "detailArticle");
		assertTrue(profile == null || profile.getId() == null);
		// back on the More tab the row is hidden
		App.tab(home, 4);
		App.waitFor(() -> true);
		assertEquals(View.GONE, more.findViewById(R.id.sessionButton).getVisibility());
	}

	/**
	 * The adapter is null or empty until the first page of the list has been loaded.
	 */
	private static boolean loaded(Activity activity, int id) {
		android.widget.ListAdapter rows = ((com.drareno.pull.lib.AppsPullToRefreshListView) activity.findViewById(id)).getRefreshableView().getAdapter();
		return rows != null && rows.getCount() > 0;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String message(Activity activity, String name) {
		// Looks up the string resource by name. An unknown name yields id 0, and getString then
		// throws.
		return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
	}

	/** The text of the app's latest toast (an AppsToast dialog). */
	private static String toast() {
		// Null when no dialog has been shown, or when the latest dialog has no toast text view.
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.toastTextView);
		return text == null ? null : text.getText().toString();
	}

	/**
	 * Actions of every broadcast the application has sent during this test, in order.
	 */
	private static List<String> broadcasts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.map(Intent::getAction).collect(Collectors.toList());
	}
}
