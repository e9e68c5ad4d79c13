/*
 * Tests for the More tab of the home activity and for two app-wide jobs, the version check and the
 * share screen. more() starts the home activity, waits for the update dialog that the version
 * check raises and then returns tab 4, so each test begins after that dialog is up. The tests tap
 * rows and then check what follows through Robolectric's shadows: the Intent the app started,
 * taken by started(); the latest dialog or toast; or the fragment now shown. URLs, phone numbers
 * and texts come from the backend's replies, so the expected values are what that backend serves.
 */
package com.drareno;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drareno.base.AppsFragmentContainerActivity;
import com.drareno.common.AppsCacheManager;
import com.drareno.home_page.layout15.Home_PageLayout15FragmentActivity;
import com.drareno.pull.lib.AppsPullToRefreshListView;
import com.drareno.tabs.main.society.IDSocietyDynamicDetailFragment;
import com.drareno.tabs.more.IDMoreAboutusFragment;
import com.drareno.tabs.more.IDMoreCustomerServiceFragment;
import com.drareno.tabs.more.IDMoreFeedbackFragment;
import com.drareno.tabs.more.IDMoreFragment;
import com.drareno.utilities.AppsDeviceUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsPushBand;
import com.drareno.weibo.AppsWeiboActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

	@Test
	public void rateAndWeiboRowsOpenTheUrlsTheServerGives() {
		AppsFragmentContainerActivity more = more();
		more.findViewById(R.id.button1).performClick();
		// started() takes this Intent off the queue, so the next call sees only the one that
		// follows.
		Intent store = started();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://store.example/drareno", store.getDataString());
		more.findViewById(R.id.button2).performClick();
		Intent weibo = started();
		assertEquals(Intent.ACTION_VIEW, weibo.getAction());
		assertEquals("https://weibo.example/drareno", weibo.getDataString());
		// Once both rows have been used, the latest dialog the app made is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void customerServiceCallsThePhoneAndMailsTheAddressTheServerGives() {
		AppsFragmentContainerActivity more = more();
		more.findViewById(R.id.button3).performClick();
		assertTrue(App.shown(more) instanceof IDMoreCustomerServiceFragment);
		// The window's texts include the screen's title 客服中心.
		assertTrue(App.texts(more.getWindow().getDecorView()).contains("客服中心"));
		more.findViewById(R.id.touchLayout1).performClick();
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
		more.findViewById(R.id.touchLayout2).performClick();
		Intent mail = started();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The mail Intent is a SENDTO to a mailto URI built from the address the server gives.
		assertEquals("mailto:service@drareno.example", mail.getDataString());
	}

	@Test
	public void feedbackRefusesEmptyContentThenIsStoredThanksAndGoesBack() {
		AppsFragmentContainerActivity more = more();
		more.findViewById(R.id.button4).performClick();
		assertTrue(App.shown(more) instanceof IDMoreFeedbackFragment);
		more.findViewById(R.id.submitButton).performClick();
		// Empty content is refused at once, with a toast and no request.
		assertEquals("请输入反馈内容", toast());
		EditText content = (EditText) more.findViewById(R.id.contentEditText);
		content.setText("希望增加夜间模式");
		// The send button lives in the navigation view, not in the fragment, so it is found by its
		// text.
		Button send = button(more.appsFragmentGetNavigationView(), "发送");
		send.performClick();
		App.waitFor(() -> "感谢您的反馈".equals(toast()));
		// After success the content field is emptied.
		assertEquals("", content.getText().toString());
		// Advancing the main looper by 1500 ms runs the delayed return to the More list, which has
		// not happened yet at this point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(App.shown(more) instanceof IDMoreFragment);
		// Once the feedback screen has gone, its send button is gone from the navigation view too.
		assertTrue(button(more.appsFragmentGetNavigationView(), "发送") == null);
	}

	@Test
	public void aboutUsShowsTheServersText() {
		AppsFragmentContainerActivity more = more();
		more.findViewById(R.id.button5).performClick();
		assertTrue(App.shown(more) instanceof IDMoreAboutusFragment);
		TextView text = (TextView) more.findViewById(R.id.contentTextView);
		// The text fills in only when the reply comes, so the test waits for its start.
		App.waitFor(() -> text.getText().toString().startsWith("设计汇是设计师交流与展示的平台"));
		assertTrue(App.texts(more.getWindow().getDecorView()).contains("关于我们"));
	}

	@Test
	public void clearCacheConfirmsThenEmptiesTheImageFolderAndTheReplyCache() {
		// a mounted SD card (a folder of this test), not the shared data/data folder under the working directory
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppsFragmentContainerActivity more = more();
		File replies = new File(more.getCacheDir(), "AppsCacheManager");
		// One stored reply leaves the AppsCacheManager folder under the cache dir non-empty.
		AppsCacheManager.defaultManager().save(more, "visitor/cms/article/list.htm?columnId=67", "67", "{\"status\":1}", 1);
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// A 4x4 bitmap saved as the app saves a downloaded image, named after the last part of its
		// URL.
		AppsImageFactory.getInstance().saveImageToLocal(more, bitmap, "http://127.0.0.1/images/more-jobs-test.png", "cachedImages");
		// The path is built the same way the app builds its image folder, so the file checked is
		// the one it wrote.
		File image = new File(AppsDeviceUtil.getInstance().getStoragePath(more, more.getPackageName() + "/cachedImages"), "more-jobs-test.png");
		// With the card mounted, the image folder must lie on external storage.
		assertTrue(image.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
		assertTrue(image.exists() && replies.list().length > 0);
		more.findViewById(R.id.button7).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要清除所有缓存文件吗?", shadowOf(confirm).getMessage().toString());
		// Only the positive button of the confirm dialog starts the clearing.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.waitFor(() -> true);
		assertFalse(image.exists());
		// The reply folder may be removed outright, in which case list() returns null.
		assertTrue(replies.list() == null || replies.list().length == 0);
	}

	@Test
	public void updateCheckOffersANewerVersionAndStaysQuietOnTheSameOne() {
		App.guideSeen();
		Home_PageLayout15FragmentActivity home = App.home();
		// The first dialog at start-up is the update offer for v1.1.
		AlertDialog update = updateDialog();
		assertEquals("检测到新版本v1.1,是否更新版本?", shadowOf(update).getMessage().toString());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent download = started();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("https://download.example/drareno-1.1.apk", download.getDataString());
		// the server's reply for the version it has, handed to the update check as its own reply
		String[] reply = new String[1];
		Map<String, String> params = new HashMap<String, String>();
		params.put("version", "1.1");
		params.put("platform", "Android");
		// The request is posted directly, and its reply is handed to AppsPushBand as if the push
		// band had sent it, so the app's handler sees a same-version reply.
		new AppsHttpRequest().post(new AppsHttpRequest.AppsHttpRequestListener() {
			@Override
			public void httpRequestDidFinish(AppsHttpRequest request, String action, String responseData, String key) {
				reply[0] = responseData;
				AppsPushBand.getInstance(home).httpRequestDidFinish(request, action, responseData, key);
			}

			@Override
			public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
			}
		}, "visitor/common/vistor/visit.htm", params, "checkVersion");
		App.waitFor(() -> reply[0] != null);
		// Waiting another 500 ms after the reply leaves room for any dialog the handler might
		// raise.
		long settled = System.currentTimeMillis() + 500;
		App.waitFor(() -> System.currentTimeMillis() > settled);
		assertTrue(reply[0].contains("已是最新版本"));
		// The latest alert is still the first update dialog, so the same-version reply raised no
		// new one.
		assertSame(update, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void shareScreenShowsTheArticlesSummaryAndCoverImage() {
		App.guideSeen();
		Home_PageLayout15FragmentActivity home = App.home();
		AppsFragmentContainerActivity main = App.tab(home, 0);
		AppsPullToRefreshListView list = (AppsPullToRefreshListView) main.findViewById(R.id.dataListView);
		App.waitFor(() -> list.getRefreshableView().getAdapter() != null && list.getRefreshableView().getAdapter().getCount() > 2);
		// Position 2 of the first tab's list is an article; no row view is passed.
		list.getRefreshableView().performItemClick(null, 2, 0);
		IDSocietyDynamicDetailFragment detail = App.shown(main);
		App.waitFor(() -> App.texts(main.getWindow().getDecorView()).contains("新锐设计师作品展"));
		// the Weibo engine's "you can share here" callback: nothing in the app starts the engine
		detail.uCanShareHere();
		Intent share = started();
		assertEquals(AppsWeiboActivity.class.getName(), share.getComponent().getClassName());
		// The started Intent is used to build the share screen itself, so its content can be
		// checked.
		AppsWeiboActivity screen = Robolectric.buildActivity(AppsWeiboActivity.class, share).setup().get();
		LinearLayout layout = (LinearLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(App.texts(layout).contains("新锐设计师作品展的摘要。"));
		// The layout's second child is the cover image, which has a drawable once the image has
		// come.
		ImageView cover = (ImageView) layout.getChildAt(1);
		assertNotNull(cover.getDrawable());
		// again, but the user cancels the wait and leaves the article before the cover has come
		View page = detail.getView();
		detail.uCanShareHere();
		App.leaveBeforeTheAnswer(main, page);
		// Leaving before the cover comes means no share screen is started at all.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Tab 4 of the home activity, once the update check's dialog has come up. */
	private static AppsFragmentContainerActivity more() {
		App.guideSeen();
		Home_PageLayout15FragmentActivity home = App.home();
		// Waiting for the update dialog first means the dialog checks that follow come after it.
		updateDialog();
		return App.tab(home, 4);
	}

	private static AlertDialog updateDialog() {
		App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The next activity the app starts, waiting for it. */
	private static Intent started() {
		// It peeks first so the wait doesn't consume the Intent, and then takes it.
		App.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The text of the latest of the app's dialogs (AppsToast) if it shows one. */
	private static String toast() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.toastTextView);
		// It gives null when there is no dialog, when the dialog has no toast text view, or when
		// it is no longer showing.
		return text == null || !dialog.isShowing() ? null : text.getText().toString();
	}

	private static Button button(View view, String text) {
		// Only a visible Button whose text matches exactly is returned; the search goes depth
		// first in child order, and the first match wins.
		if (view instanceof Button && view.getVisibility() == View.VISIBLE && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button b = button(((ViewGroup) view).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
