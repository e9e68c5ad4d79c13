/*
 * Shows one product case page: the title, the publish time, HTML content in a WebView, a favourite
 * button and a phone button. The enterprise article comes in through fragmentInfo and supplies the
 * phone number. The product article is fetched with requestData, and its result is routed back
 * through httpRequestDidFinish by the "requestData" key. Favouriting posts through
 * requestFavourite under the "requestFavourite" key, and on success the data is fetched again
 * without a dialog. Image links inside the WebView are downloaded and opened in a browser
 * activity, and sharing first loads the cover image and then opens a share screen.
 */
package com.drareno.main.department;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.activity.IDBrowserActivity;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsPageFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.common.IDSessionCenter;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsImageLoader;
import com.drareno.utilities.AppsLog;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.vo.AppsArticle;
import com.drareno.vo.AppsBaseDTO;
import com.drareno.weibo.AppsWeiboActivity;

import java.util.HashMap;
import java.util.Map;

public class IDEnterPriseProductDetailFragment extends AppsPageFragment {

    private View view;
    private Button phoneButton;
    private Button favouriteButton;
    private TextView titleTextView;
    private TextView timeTextView;
    private WebView contentWebView;
    private ScrollView contentLayout;

    /**
     * detailArticle is null until the first successful fetch, and null is what makes onResume
     * fetch instead of redraw. enterPriseArticle is the article handed in by the caller and is
     * used only for the phone number.
     */
    private AppsArticle detailArticle = null;
    private AppsArticle enterPriseArticle = null;
    private static final String TYPES_TAG = "article";
    /**
     * Set when sharing starts and cleared when the waiting toast is cancelled; the image callback
     * checks it before opening the share screen.
     */
    private boolean wantToShare = false;

    public IDEnterPriseProductDetailFragment(AppsRootFragment root, int containerId) {
        super(root, containerId);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle("产品案例");
        // The first resume fetches with a dialog. Later resumes redraw from the article already
        // held and make no request.
        if (detailArticle == null) {
            requestData(true);
        } else {
            updateUI();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run here so that all views exist before onResume can call updateUI.
        view = inflater.inflate(R.layout.fragment_enterprise_product_detail, container, false);
        initView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops an in-flight request so its callback does not arrive after the fragment is
        // destroyed.
        request.cancelRequest();
    }

    public void initView() {
        // Taken from fragmentInfo, not from the network, so the phone button depends only on what
        // the caller passed in.
        enterPriseArticle = fragmentInfo.detailArticle;
        contentLayout = AppsUIFactory.defaultFactory().findScrollViewById(view, R.id.contentLayout);
        titleTextView = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.titleTextView);
        timeTextView = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.timeTextView);
        phoneButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.phoneButton, this);
        favouriteButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.favouriteButton, this);
        contentWebView = AppsUIFactory.defaultFactory().findWebViewById(view, R.id.contentWebView);
        // JavaScript is turned on for the HTML passed to loadDataWithBaseURL in updateUI.
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!AppsCommonUtil.stringIsEmpty(url)) {
                    String suffix = AppsCommonUtil.getSuffix(url);
                    // Only URLs whose suffix counts as an image are intercepted. Any other link
                    // falls through to the default WebViewClient handling.
                    if (AppsCommonUtil.suffixIsImage(suffix)) {
                        showLoadingToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_downloading), IDEnterPriseProductDetailFragment.this);
                        AppsImageLoader loader = new AppsImageLoader();
                        loader.loadBitmap(getActivity(), url, url, new AppsImageLoader.ImageCallback() {
                            @Override
                            public void imageLoaded(Object result, String imageUrl) {
                                // A null result means the download failed. The failure branch
                                // shows an error toast and does not call dismissToast.
                                if (result != null) {
                                    try {
                                        dismissToast();
                                        Intent intent = new Intent(getActivity(), IDBrowserActivity.class);
                                        intent.putExtra("imagePath", imageUrl);
                                        getActivity().startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        showToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_downloading_fail), 1500);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, true);
                        // Returning true stops the WebView from navigating to the image itself.
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                AppsLog.e("------- onPageFinished -------", "-------");
                // After a successful fetch, the loading dialog opened by requestData is closed
                // here, once the content has rendered, and not in the response callback.
                dismissLoading();
            }
        });
    }

    public void requestData(boolean showLoading) {
        // The article id comes from fragmentInfo and the member id from the session.
        String id = fragmentInfo.getId();
        Map<String, String> param = new HashMap<String, String>();
        param.put("id", id);
        param.put("memberId", IDSessionCenter.getCurrentMemberId(getActivity()));
        // A call with false, as made after a successful favourite, refreshes without a dialog.
        if (showLoading) {
            showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading), this);
        }
        request.post(this, "visitor/society/article/get.htm", param, "requestData");
    }

    public void requestFavourite() {
        // Needs detailArticle to be non-null; onClick checks this before calling.
        String id = detailArticle.getId();
        Map<String, String> param = new HashMap<String, String>();
        param.put("articleId", id);
        param.put("memberId", IDSessionCenter.getCurrentMemberId(getActivity()));
        param.put("types", TYPES_TAG);
        showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_submiting), this);
        request.post(this, "visitor/cms/article/createam.htm", param, "requestFavourite");
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first, and then the two buttons are handled here.
        dispatchOnClick(v);
        if (v == phoneButton) {
            if (enterPriseArticle != null) {
                String phone = enterPriseArticle.getPhone();
                // Dials straight away with ACTION_CALL instead of opening the dialer. The button
                // is enabled only when updatePhoneUI has found a non-empty phone.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                startActivity(intent);
            }
        } else if (v == favouriteButton) {
            // The request is sent only if checkLogin passes and the article has loaded.
            if (checkLogin()) {
                if (detailArticle != null) {
                    requestFavourite();
                }
            }
        }
    }

    private void updateUI() {
        if (detailArticle != null) {
            String title = detailArticle.getTitle();
            String content = detailArticle.getContent();
            String time = detailArticle.getPublishDate();
            // Only the value 1 marks the article as already collected, which disables the button.
            // Any other value leaves it enabled.
            int collected = detailArticle.getCollect();
            titleTextView.setText(title);
            timeTextView.setText(time + " 发布");
            // The content is loaded as an HTML string with an empty base URL, and its finish fires
            // onPageFinished.
            contentWebView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
            contentLayout.setVisibility(View.VISIBLE);
            favouriteButton.setVisibility(View.VISIBLE);
            phoneButton.setVisibility(View.VISIBLE);
            // Must run before the login check below. For logged-out users that check always
            // enables the button, whatever the collect flag says, so a tap goes to login.
            updateFavouriteUI(collected == 1);
            updatePhoneUI();
            if (!IDSessionCenter.isLogin(getActivity())) {
                updateFavouriteUI(false);
            }
        }
    }

    public void updateFavouriteUI(boolean isFav) {
        // Enabled means "can still favourite", so a favourited article shows a disabled button.
        favouriteButton.setEnabled(!isFav);
    }

    public void updatePhoneUI() {
        if (enterPriseArticle == null) {
            phoneButton.setEnabled(false);
        } else {
            // The button is disabled when there is no enterprise article or when its phone is
            // empty.
            boolean hasPhone = !AppsCommonUtil.stringIsEmpty(enterPriseArticle.getPhone());
            phoneButton.setEnabled(hasPhone);
        }
    }

    @Override
    public void httpRequestDidFinish(AppsHttpRequest request, String actionCommand, String responseData, String key) {
        // All later parsing in both branches works on this processed string, not on the raw
        // responseData.
        final String json = AppsCommonUtil.replaceCallback(responseData, "null");
        if (key.equals("requestData")) {
            // Parsing runs in the background and the UI update runs in the foreground callback.
            AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
                @Override
                public Object callback() {
                    return AppsArticle.toAppsArticle(json);
                }
            }, new AppsSynCallback.ForegroundCallback() {
                @Override
                public void callback(Object result) {
                    AppsArticle article = null;
                    try {
                        article = (AppsArticle)result;
                        if (article != null) {
                            detailArticle = article;
                            updateUI();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Covers a null parse result and a failed cast. The dialog is closed here
                    // because no page load will follow to close it in onPageFinished.
                    if (article == null) {
                        dismissLoading();
                    }
                }
            });
        } else if (key.equals("requestFavourite")) {
            AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
                @Override
                public Object callback() {
                    return AppsBaseDTO.filterStatusResponse(json);
                }
            }, new AppsSynCallback.ForegroundCallback() {
                @Override
                public void callback(Object result) {
                    boolean isFav = false;
                    if (result != null) {
                        try {
                            Map<String, Object> object = (Map<String, Object>)result;
                            Integer status = AppsCommonUtil.objToInt(object.get("status"));
                            // Only status 1 counts as success. A missing result or a cast error
                            // leaves isFav false, which shows the failure toast.
                            isFav = (status == 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    dismissLoading();
                    showToast(isFav ? AppsCommonUtil.getString(getActivity(), R.string.str_fav_success) : AppsCommonUtil.getString(getActivity(), R.string.str_fav_fail), 2000);
                    // On success the button is disabled at once, and a silent refetch redraws it
                    // from the server's collect flag.
                    if (isFav) {
                        updateFavouriteUI(isFav);
                        requestData(false);
                    }
                }
            });
        }
    }

    @Override
    public void httpRequestDidFail(AppsHttpRequest request, String actionCommand, String key) {
        // Any failed request, fetch or favourite, ends the same way: the dialog closes and a
        // generic error toast shows. No other state changes.
        dismissLoading();
        showToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading_error), 2000);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onCancelLoadingDialog() {
        dismissLoading();
        // Cancelling the dialog also drops the request, so no result comes in later.
        request.cancelRequest();
    }

    @Override
    public void uCanShareHere() {
        // Needs detailArticle to have loaded.
        String imageUrl = detailArticle.getCoverImg();
        wantToShare = true;
        showLoadingToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_waiting), this);
        AppsImageLoader loader = new AppsImageLoader();
        loader.loadBitmap(getActivity(), imageUrl, imageUrl, new AppsImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Object result, String imageUrl) {
                // If the fragment has left its activity before the image arrives, nothing more
                // happens.
                if (getActivity() == null) return;
                Bitmap bitmap = (Bitmap)result;
                if (bitmap != null) {
                    // A loaded bitmap is saved under "cachedImages" before the share screen opens.
                    // The intent still passes the cover URL, not a local path.
                    AppsImageFactory.getInstance().saveImageToLocal(getActivity(), bitmap, imageUrl, "cachedImages");
                }
                // The share screen opens even if the image failed to load. Only cancelling the
                // toast, or leaving the page, stops it.
                if (wantToShare) {
                    dismissToast();
                    Intent intent = new Intent(getActivity(), AppsWeiboActivity.class);
                    intent.putExtra("shareContent", detailArticle.getMiniContent());
                    intent.putExtra("shareImage", detailArticle.getCoverImg());
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onCancelToast() {
        // Cancelling the waiting toast is the only thing here that clears the flag, which stops a
        // pending share.
        wantToShare = false;
    }

    @Override
    public void appsRefreshFragment(AppsFragment fragment) {
        // A refresh always fetches again with a loading dialog.
        requestData(true);
    }
}
