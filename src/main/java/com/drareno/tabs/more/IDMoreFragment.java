/*
 * Builds the "more" menu screen: seven rows, each an action such as opening a link from the
 * server, pushing a sub-page, logging out or clearing caches. onCreateView inflates the layout and
 * initView binds every row, icon and divider to a field and sizes them for the screen. onClick
 * picks the action by comparing the clicked view with those fields, so initView must run first.
 * The two link rows post a request with a loading dialog; httpRequestDidFinish matches the action
 * path, parses the reply and opens its url, and httpRequestDidFail shows an error toast, both
 * dismissing the dialog.
 */
package com.drareno.tabs.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drareno.R;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.common.AppsCacheManager;
import com.drareno.common.IDSessionCenter;
import com.drareno.home_page.layout15.Home_PageLayout15FragmentActivity;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsDeviceUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsLocalConfig;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.vo.AppsBaseDTO;

import java.util.HashMap;
import java.util.Map;

/**
 * Listens for the results of its own posts through the AppsHttpRequest listener, and receives row
 * clicks because initView passes this fragment to findButtonById.
 */
public class IDMoreFragment extends AppsRootFragment implements
		AppsHttpRequest.AppsHttpRequestListener {
	/**
	 * Row holding the logout button; onResume shows it only while a session is logged in.
	 */
	private RelativeLayout sessionButton;
	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private Button button5;
	private Button button6;
	private Button button7;
	/**
	 * Row icons, sized by the 31x31 base in initView.
	 */
	private ImageView leftbutton1;
	private ImageView leftbutton2;
	private ImageView leftbutton3;
	private ImageView leftbutton4;
	private ImageView leftbutton5;
	private ImageView leftbutton6;
	private ImageView leftbutton7;
	/**
	 * Vertical dividers between rows, sized by the 1x44 base and shifted by a shared left margin.
	 */
	private ImageView leftbutton11;
	private ImageView leftbutton22;
	private ImageView leftbutton33;
	private ImageView leftbutton44;
	private ImageView leftbutton55;
	private ImageView leftbutton66;
	private View view;

	/**
	 * Dispatches by reference equality against the bound fields, so a click from any other view
	 * does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v == button1) {
			postRatingRequest();
		} else if (v == button2) {
			postWeiboRequest();
		} else if (v == button3) {
			// Sub-pages go through navigationFragment into the R.id.fragment_content container,
			// and the true flag is passed the same way for each of them.
			AppsFragment f = new IDMoreCustomerServiceFragment(
					navigationFragment, R.id.fragment_content);
			navigationFragment.pushNext(f, true);
		} else if (v == button4) {
			AppsFragment f = new IDMoreFeedbackFragment(navigationFragment,
					R.id.fragment_content);
			navigationFragment.pushNext(f, true);
		} else if (v == button5) {
			AppsFragment f = new IDMoreAboutusFragment(navigationFragment,
					R.id.fragment_content);
			navigationFragment.pushNext(f, true);
		} else if (v == button6) {
			// The logout only happens on the positive button; the negative button has a null
			// listener and just closes the dialog.
			new AlertDialog.Builder(getActivity())
					.setMessage("确定退出当前帐号?")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The session is ended first, then the host parent switches to
									// its home tab, then the stored UN_READ_MESSAGE entry is reset
									// and receivers are told.
									IDSessionCenter.logout(getActivity());
									// Requires the hosting activity's parent to be a
									// Home_PageLayout15FragmentActivity; the cast throws a
									// ClassCastException otherwise.
									Home_PageLayout15FragmentActivity parentActivity=(Home_PageLayout15FragmentActivity)currentFragmentActivity.getParent();
									parentActivity.selectHome();
									AppsLocalConfig.saveConfig(getActivity(),
											"iDesign.data", "UN_READ_MESSAGE",
											0, 1, true);
									// One broadcast announces the logout; a second carries
									// ShouldSound=false so the message receiver refreshes without
									// a sound.
									Intent mIntent = new Intent( "RECEIVE_LOGOUT_NOTIFICATION");
									getActivity().sendBroadcast(mIntent); 
									Intent intent = new Intent( "RECEIVE_MESSAGE_NOTIFICATION");
									intent.putExtra("ShouldSound", false);
									getActivity().sendBroadcast(intent); 
								}
							}).show();
		} else if (v == button7) {
			// Clears caches only after confirmation, again with a no-op negative button.
			new AlertDialog.Builder(getActivity())
					.setMessage("确定要清除所有缓存文件吗?")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Deletes the cachedImages files under iDesign.data, then also
									// clears AppsCacheManager's default manager.
									AppsDeviceUtil.getInstance().clearAllCache(
											getActivity(), "iDesign.data",
											"cachedImages");
									AppsCacheManager.defaultManager().clear(
											getActivity());
								}
							}).show();
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// attachToRoot is false because the framework adds the returned view to container itself.
		view = inflater.inflate(R.layout.fragement_more, container, false);
		initView(view);
		return view;
	}

	/**
	 * Runs on every return to this screen, so the logout row reflects the login state after a
	 * logout or a login made elsewhere.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setTitle("更多");
		if (IDSessionCenter.isLogin(getActivity())) {
			sessionButton.setVisibility(View.VISIBLE);
		}else{
			sessionButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Binds every widget before any size is set; each getLayoutParams() below needs the views to
	 * exist in the inflated layout.
	 */
	private void initView(View view) {
		this.sessionButton = AppsUIFactory.defaultFactory()
				.findRelativeLayoutById(view, R.id.sessionButton, null);
		this.button1 = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.button1, this);
		this.button2 = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.button2, this);
		this.button3 = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.button3, this);
		this.button4 = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.button4, this);
		this.button5 = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.button5, this);
		this.button6 = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.button6, this);
		this.button7 = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.button7, this);
		this.leftbutton1 = AppsUIFactory.defaultFactory().findImageViewById(
				view, R.id.leftbutton1);
		this.leftbutton2 = AppsUIFactory.defaultFactory().findImageViewById(
				view, R.id.leftbutton2);
		this.leftbutton3 = AppsUIFactory.defaultFactory().findImageViewById(
				view, R.id.leftbutton3);
		this.leftbutton4 = AppsUIFactory.defaultFactory().findImageViewById(
				view, R.id.leftbutton4);
		this.leftbutton5 = AppsUIFactory.defaultFactory().findImageViewById(
				view, R.id.leftbutton5);
		this.leftbutton6 = AppsUIFactory.defaultFactory().findImageViewById(
				view, R.id.leftbutton6);
		this.leftbutton7 = AppsUIFactory.defaultFactory().findImageViewById(
				view, R.id.leftbutton7);
		this.leftbutton11 = AppsUIFactory.defaultFactory().findImageViewById(
				view, R.id.leftbutton11);
		this.leftbutton22 = AppsUIFactory.defaultFactory().findImageViewById(
				view, R.id.leftbutton22);
		this.leftbutton33 = AppsUIFactory.defaultFactory().findImageViewById(
				view, R.id.leftbutton33);
		this.leftbutton44 = AppsUIFactory.defaultFactory().findImageViewById(
				view, R.id.leftbutton44);
		this.leftbutton55 = AppsUIFactory.defaultFactory().findImageViewById(
				view, R.id.leftbutton55);
		this.leftbutton66 = AppsUIFactory.defaultFactory().findImageViewById(
				view, R.id.leftbutton77);
		// Row, icon and divider sizes scaled to the screen
		int sizes1[] = AppsCommonUtil.fitSize(getActivity(), 303.0F, 44.0F);
		int sizes2[] = AppsCommonUtil.fitSize(getActivity(), 31.0F, 31.0F);
		int sizes3[] = AppsCommonUtil.fitSize(getActivity(), 1.0F, 44.0F);

		// Every row gets the same fitted 303x44 size so all rows line up at any screen density.
		button1.getLayoutParams().width = sizes1[0];
		button1.getLayoutParams().height = sizes1[1];
		button2.getLayoutParams().width = sizes1[0];
		button2.getLayoutParams().height = sizes1[1];
		button3.getLayoutParams().width = sizes1[0];
		button3.getLayoutParams().height = sizes1[1];
		button4.getLayoutParams().width = sizes1[0];
		button4.getLayoutParams().height = sizes1[1];
		button5.getLayoutParams().width = sizes1[0];
		button5.getLayoutParams().height = sizes1[1];
		button6.getLayoutParams().width = sizes1[0];
		button6.getLayoutParams().height = sizes1[1];
		button7.getLayoutParams().width = sizes1[0];
		button7.getLayoutParams().height = sizes1[1];

		// Icons share one fitted 31x31 square.
		leftbutton1.getLayoutParams().width = sizes2[0];
		leftbutton1.getLayoutParams().height = sizes2[1];
		leftbutton2.getLayoutParams().width = sizes2[0];
		leftbutton2.getLayoutParams().height = sizes2[1];
		leftbutton3.getLayoutParams().width = sizes2[0];
		leftbutton3.getLayoutParams().height = sizes2[1];
		leftbutton4.getLayoutParams().width = sizes2[0];
		leftbutton4.getLayoutParams().height = sizes2[1];
		leftbutton5.getLayoutParams().width = sizes2[0];
		leftbutton5.getLayoutParams().height = sizes2[1];
		leftbutton6.getLayoutParams().width = sizes2[0];
		leftbutton6.getLayoutParams().height = sizes2[1];
		leftbutton7.getLayoutParams().width = sizes2[0];
		leftbutton7.getLayoutParams().height = sizes2[1];

		// Dividers share one fitted 1x44 size, giving a thin line as tall as a row.
		leftbutton11.getLayoutParams().width = sizes3[0];
		leftbutton11.getLayoutParams().height = sizes3[1];
		leftbutton22.getLayoutParams().width = sizes3[0];
		leftbutton22.getLayoutParams().height = sizes3[1];
		leftbutton33.getLayoutParams().width = sizes3[0];
		leftbutton33.getLayoutParams().height = sizes3[1];
		leftbutton44.getLayoutParams().width = sizes3[0];
		leftbutton44.getLayoutParams().height = sizes3[1];
		leftbutton55.getLayoutParams().width = sizes3[0];
		leftbutton55.getLayoutParams().height = sizes3[1];
		leftbutton66.getLayoutParams().width = sizes3[0];
		leftbutton66.getLayoutParams().height = sizes3[1];

		// Only the width element of each result is used: line_size[0], fitted from 55, becomes the
		// divider left margin, and size[0], fitted from 65, becomes the row's left padding.
		int[] line_size = AppsCommonUtil.fitSize(this.getActivity(), 55.0F, 44.0F);
		int[] size = AppsCommonUtil.fitSize(this.getActivity(), 65.0F, 44.0F);
		// The casts require each divider's parent to be a RelativeLayout, since leftMargin is read
		// from RelativeLayout.LayoutParams.
		RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) leftbutton11
				.getLayoutParams();
		RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) leftbutton22
				.getLayoutParams();
		RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams) leftbutton33
				.getLayoutParams();
		RelativeLayout.LayoutParams p4 = (RelativeLayout.LayoutParams) leftbutton44
				.getLayoutParams();
		RelativeLayout.LayoutParams p5 = (RelativeLayout.LayoutParams) leftbutton55
				.getLayoutParams();
		RelativeLayout.LayoutParams p6 = (RelativeLayout.LayoutParams) leftbutton66
				.getLayoutParams();
		p1.leftMargin = line_size[0];
		p2.leftMargin = line_size[0];
		p3.leftMargin = line_size[0];
		p4.leftMargin = line_size[0];
		p5.leftMargin = line_size[0];
		p6.leftMargin = line_size[0];

		// Only the left padding changes, pushing the row text past the icon; top, right and bottom
		// keep their layout values.
		button1.setPadding(size[0], button1.getPaddingTop(),
				button1.getPaddingRight(), button1.getPaddingBottom());
		button2.setPadding(size[0], button2.getPaddingTop(),
				button2.getPaddingRight(), button2.getPaddingBottom());
		button3.setPadding(size[0], button3.getPaddingTop(),
				button3.getPaddingRight(), button3.getPaddingBottom());
		button4.setPadding(size[0], button4.getPaddingTop(),
				button4.getPaddingRight(), button4.getPaddingBottom());
		button5.setPadding(size[0], button5.getPaddingTop(),
				button5.getPaddingRight(), button5.getPaddingBottom());
		button6.setPadding(size[0], button6.getPaddingTop(),
				button6.getPaddingRight(), button6.getPaddingBottom());
		button7.setPadding(size[0], button7.getPaddingTop(),
				button7.getPaddingRight(), button7.getPaddingBottom());

	}

	/**
	 * Shows the waiting dialog before posting; it stays up until httpRequestDidFinish or
	 * httpRequestDidFail dismisses it.
	 */
	public void postRatingRequest() {
		showLoadingDialog(
				AppsCommonUtil.getString(getActivity(), R.string.str_app_waiting),
				this);
		Map<String, String> params = new HashMap<String, String>();
		// The only parameter sent is platform=android.
		params.put("platform", "android");
		// The response is routed back by the path string, so the same path must appear in
		// httpRequestDidFinish.
		this.request.post(this, "visitor/common/property/getStore.htm", params,
				"postRatingRequest");
	}

	/**
	 * Same flow as postRatingRequest, but with an empty parameter map and the getWeibo path.
	 */
	public void postWeiboRequest() {
		showLoadingDialog(
				AppsCommonUtil.getString(getActivity(), R.string.str_app_waiting),
				this);
		Map<String, String> params = new HashMap<String, String>();
		this.request.post(this, "visitor/common/property/getWeibo.htm", params,
				"postWeiboRequest");
	}

	/**
	 * Selects the handling branch by comparing action with the exact path each post used; any
	 * other action leaves the loading dialog up.
	 */
	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action,
			final String responseData, String key) {
		// The raw response goes through replaceCallback with "null" before parsing, and both
		// branches parse that result.
		final String json = AppsCommonUtil.replaceCallback(responseData, "null");
		if (action.equals("visitor/common/property/getWeibo.htm")) {
			// The BackgroundCallback filters the JSON by its status with filterStatusResponse; the
			// ForegroundCallback then acts on the filtered object.
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				@Override
				public Object callback() {
					return AppsBaseDTO.filterStatusResponse(json);
				}
			}, new AppsSynCallback.ForegroundCallback() {
				@Override
				public void callback(Object obj) {
					// A null result opens nothing, but dismissLoading still runs below.
					if (obj != null) {
						try {
							@SuppressWarnings("unchecked")
							Map<String, Object> result = (Map<String, Object>) obj;
							// objToString turns the url entry into a string, and stringIsEmpty
							// then skips empty urls.
							String url = AppsCommonUtil.objToString(result.get("url"));
							if (!AppsCommonUtil.stringIsEmpty(url)) {
								Uri uri = Uri.parse(url);
								// ACTION_VIEW hands the url to whatever app handles that Uri.
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(it);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					dismissLoading();
				}
			});
		} else if (action.equals("visitor/common/property/getStore.htm")) {
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				@Override
				public Object callback() {
					return AppsBaseDTO.filterStatusResponse(json);
				}
			}, new AppsSynCallback.ForegroundCallback() {
				@Override
				public void callback(Object obj) {
					if (obj != null) {
						try {
							@SuppressWarnings("unchecked")
							Map<String, Object> result = (Map<String, Object>) obj;
							String url = AppsCommonUtil.objToString(result.get("url"));
							if (!AppsCommonUtil.stringIsEmpty(url)) {
								Uri uri = Uri.parse(url);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(it);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					dismissLoading();
				}
			});
		}

	}

	/**
	 * On failure the dialog is closed and an error toast is shown for 1500, so no link opens.
	 */
	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action,
			String key) {
		dismissLoading();
		showToast(
				AppsCommonUtil.getString(getActivity(), R.string.str_app_loading_error),1500);
	}

}
