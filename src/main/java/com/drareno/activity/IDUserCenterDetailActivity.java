/*
 * Shows one member's profile. The member id comes in as an intent extra, and on each resume it is
 * posted to a detail endpoint. The response is parsed off the main thread into an article object,
 * which fills nine text fields, an avatar and a VIP badge. initView caches the views once in
 * onCreate, initData starts the request and the loading dialog, and httpRequestDidFinish hands the
 * parsed result to updateUI. The parsed article is kept in one field that updateUI reads, and each
 * finishing path ends by closing the loading dialog.
 */
package com.drareno.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.drareno.R;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsImageLoader;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.views.AppsImageView;
import com.drareno.vo.AppsArticle;

import java.util.HashMap;
import java.util.Map;

public class IDUserCenterDetailActivity extends IDRootActivity implements View.OnClickListener, AppsHttpRequest.AppsHttpRequestListener {
    
    /**
     * Made visible only in updateUI, after a profile has been parsed.
     */
    private ScrollView containerScrollView;
    
    private Button backButton;
    
    /**
     * Stays null until a response parses; updateUI draws nothing while it is null, and a later
     * successful response replaces it.
     */
    private AppsArticle detailArticle = null;
    
    private ImageView vipImageView;
    
    private AppsImageView photoImageView;
    
    /**
     * Fields 1 to 9 receive, in order, the nickname, gender, area, birthday, email, society, sign,
     * weibo and keyword values, which is not the order updateUI reads them in.
     */
    private EditText editText1;
    private EditText editText2;
    private EditText editText3;
    private EditText editText4;
    private EditText editText5;
    private EditText editText6;
    private EditText editText7;
    private EditText editText8;
    private EditText editText9;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The text fields are only filled by code on this screen, so the soft keyboard is kept
        // hidden when it opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_user_center);
        // Views are looked up once here, before onResume first runs initData, so updateUI can rely
        // on every view field being set.
        initView();
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning to the screen fetches the profile
        // again and redraws it.
        initData();
    }
    
    public void initView() {
        containerScrollView = AppsUIFactory.defaultFactory().findScrollViewById(this, R.id.containerScrollView);
        backButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.backButton, this);
        
        vipImageView = AppsUIFactory.defaultFactory().findImageViewById(this, R.id.vipImageView);
        photoImageView = (AppsImageView) AppsUIFactory.defaultFactory().findViewById(this, R.id.photoImageView);
        editText1 = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.editText1);
        editText2 = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.editText2);
        editText3 = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.editText3);
        editText4 = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.editText4);
        editText5 = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.editText5);
        editText6 = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.editText6);
        editText7 = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.editText7);
        editText8 = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.editText8);
        editText9 = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.editText9);
    }
    
    public void initData() {
        // If the extra is missing or empty, no request is sent and no loading dialog appears, so
        // the screen stays as the layout draws it.
        String memberId = getIntent().getStringExtra("memberId");
        if (!AppsCommonUtil.stringIsEmpty(memberId)) {
            showLoadingDialog(AppsCommonUtil.getString(this, R.string.str_app_loading), this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("memberId", memberId);
            // The same id is sent under both parameter names.
            params.put("id", memberId);
            // The "detail" key comes back in the finish and fail callbacks, which do not look at
            // it.
            request.post(this, "visitor/designer/info/get.htm", params, "detail");
        }
    }
    
    public void updateUI() {
        if (detailArticle != null) {
            containerScrollView.setVisibility(View.VISIBLE);
            String nickname = detailArticle.getName();
            String gender = detailArticle.getSex();
            String birthday = detailArticle.getBirthday();
            String email = detailArticle.getEmail();
            String sign = detailArticle.getSign();
            String area = detailArticle.getArea();
            String society = detailArticle.getSociety();
            String weibo = detailArticle.getWeibo();
            String photoUrl = detailArticle.getIcon();
            String position = detailArticle.getKeyword();
            final Integer isVip = detailArticle.getStatus();
            
            editText1.setText(nickname);
            // Only the exact value "F" shows 女; any other value shows 男, so "M", "" and null all
            // read as 男.
            editText2.setText(AppsCommonUtil.isEqual(gender, "F") ? "女" : "男");
            editText3.setText(area);
            editText4.setText(birthday);
            editText5.setText(email);
            editText6.setText(society);
            editText7.setText(sign);
            editText8.setText(weibo);
            editText9.setText(position);
            
            // 设置头像
            photoImageView.startLoadImage(photoUrl, 1, true, new AppsImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Object bitmapOrDrawable, String imageUrl) {
                }
            });
            // 是否是VIP
            if (isVip == 1) {
                vipImageView.setVisibility(View.GONE);
            } else {
                vipImageView.setVisibility(View.VISIBLE);
            }
            
            // This closes the dialog on the success path; the finish callback closes it itself
            // only when no article was produced.
            dismissLoading();
        }
    }
    
    @Override
    public void onClick(View v) {
        // initView passes this activity as the listener only for the back button, so no other view
        // reaches this branch.
        if (v == backButton) {
            onBackPressed();
        }
    }
    
    @Override
    public void httpRequestDidFinish(AppsHttpRequest request, String action, String responseData, String key) {
        // The cleaned response text is made final so the background parser can capture it.
        final String json = AppsCommonUtil.replaceCallback(responseData, "null");
        // Parsing runs in the background callback, and its result goes to the foreground callback,
        // where the views are updated.
        AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
            @Override
            public Object callback() {
                return AppsArticle.toAppsArticle(json);
            }
        }, new AppsSynCallback.ForegroundCallback() {
            @Override
            public void callback(Object obj) {
                // article stays null when parsing returned null or the cast threw, and a null
                // article is what triggers closing the dialog below.
                AppsArticle article = null;
                if (obj != null) {
                    try {
                        article = (AppsArticle) obj;
                        if (article != null) {
                            detailArticle = article;
                            updateUI();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // 关闭弹框
                if (article == null) {
                    dismissLoading();
                }
            }
        });
    }
    
    @Override
    public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
        // A failed request closes the loading dialog and shows the loading-error string; any
        // profile already drawn stays on screen.
        dismissLoading();
        showToast(AppsCommonUtil.getString(this, R.string.str_app_loading_error), 1500);
    }
    
    @Override
    public void onCancelLoadingDialog() {
        // Cancels whatever the inherited request object is running, such as the detail post
        // started in initData.
        request.cancelRequest();
    }
    
}
