/*
 * Shows the signed-in member's own profile screen and lets them edit it. Cached profile data is
 * loaded in onCreate and shown by initView, and fresh data is fetched on every resume. Every HTTP
 * reply comes back through httpRequestDidFinish, which routes by URL. A profile reply replaces
 * detailArticle and the cache. A successful image upload calls uploadSubmit, and a successful icon
 * update reloads the profile. Photo picking happens in the host activity, which broadcasts
 * RECEIVE_PHOTO_RESULT; the receiver registered in onCreate and removed in onDestroy then starts
 * the upload.
 */
package com.drareno.tabs.usercenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsFragmentActivity;
import com.drareno.base.AppsRootFragment;
import com.drareno.common.AppsCacheManager;
import com.drareno.common.IDSessionCenter;
import com.drareno.home_page.layout15.Home_PageLayout15FragmentActivity;
import com.drareno.tabs.message.IDMessageFragment;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsImageLoader;
import com.drareno.utilities.AppsLocalConfig;
import com.drareno.utilities.AppsLog;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.views.AppsImageView;
import com.drareno.vo.AppsArticle;
import com.drareno.vo.AppsBaseDTO;

import java.util.HashMap;
import java.util.Map;

public class IDUserCenterFragment extends AppsRootFragment implements View.OnClickListener{
	private ScrollView containerScrollView;
	/**
	 * Holds the profile, either from the cache or from the latest reply. While it is null,
	 * onResume shows a loading dialog, most menu clicks do nothing and updateUI renders nothing.
	 */
	private AppsArticle detailArticle = null;
	private ImageView vipImageView;
	private AppsImageView photoImageView;
	private Button touchLayout1,touchLayout2,touchLayout3,touchLayout8;
	private RelativeLayout touchLayout4,touchLayout7;
	private Button touchLayout5,touchLayout6;
	private TextView touchLayout7TextView;
	private TextView badgeView;
	private RelativeLayout photoLayout;
	/**
	 * Set from the picked file just before upload starts.
	 */
	private Bitmap currentBitmap = null;
	/**
	 * Holds the last avatar that loaded, so updateUI can show it as a background while the next
	 * load runs. It is reset after an icon change so the old picture is not shown again.
	 */
	private Bitmap currentUserPhotoBitmap = null;
	/**
	 * request1 carries only profile loads and request2 carries the upload and the icon update, so
	 * a profile reload never cancels an upload in progress.
	 */
	private AppsHttpRequest request1 = new AppsHttpRequest();
	private AppsHttpRequest request2 = new AppsHttpRequest();
	public IDUserCenterFragment() {}
	public IDUserCenterFragment(AppsFragmentActivity theAppsFragmentActivity, int theFragmentID){
		super(theAppsFragmentActivity,theFragmentID);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewLayout = inflater.inflate(
				R.layout.fragement_user_center, container, false);
		initView(viewLayout);

		return viewLayout;
	}
	@Override
	public void onResume(){
		super.onResume();
		// With cached data already on screen, the refresh runs silently with no dialog.
		if(detailArticle == null) this.initData(true);
		else this.initData(false);
		this.setTitle("个人中心");
		// Sets the IsInDiscuss config flag while this screen is visible; onPause clears it again.
		AppsLocalConfig.saveConfig(getActivity(),"iDesign.data","IsInDiscuss", true, 
				2,true);
	}
	@Override
	public void onPause(){
		super.onPause();
		AppsLocalConfig.saveConfig(getActivity(),"iDesign.data","IsInDiscuss", false, 
				2,true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.registerBoradcastReceiver(true);
		this.registerLogoutBoradcastReceiver(true);
		// The cache key pair is the member id and the member id plus "-rrrrr". The same pair is
		// used by clearAll and save in httpRequestDidFinish, so changing one without the others
		// breaks the cache. This runs before onCreateView, so initView can render the cached
		// profile straight away.
		detailArticle = (AppsArticle)AppsCacheManager.defaultManager().fromDetailCache(getActivity(), 
				IDSessionCenter.getCurrentMemberId(getActivity()), 
				IDSessionCenter.getCurrentMemberId(getActivity()) +"-"+ "rrrrr");
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Unregisters the receivers registered in onCreate. Failures are caught inside the
		// register methods.
		this.registerBoradcastReceiver(false);
		this.registerLogoutBoradcastReceiver(false);
	}
	
	/**
	 * Binds the views and sets this fragment as click listener on the photo row and all eight menu
	 * rows. It then sizes the rows and shows the unread badge.
	 */
	public void initView(View viewLayout){
		containerScrollView = AppsUIFactory.defaultFactory().findScrollViewById(viewLayout, R.id.containerScrollView);
		vipImageView = AppsUIFactory.defaultFactory().findImageViewById(viewLayout, R.id.vipImageView);
		photoImageView = (AppsImageView)AppsUIFactory.defaultFactory().findViewById(viewLayout, R.id.photoImageView);
		badgeView = AppsUIFactory.defaultFactory().findTextViewById(viewLayout, R.id.badgeView);
		touchLayout7TextView = AppsUIFactory.defaultFactory().findTextViewById(viewLayout, R.id.touchLayout7TextView);
		photoLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(viewLayout, R.id.photoLayout,this);
		touchLayout1 = AppsUIFactory.defaultFactory().findButtonById(viewLayout, R.id.touchLayout1,this);
		touchLayout2 = AppsUIFactory.defaultFactory().findButtonById(viewLayout, R.id.touchLayout2,this);
		touchLayout3 = AppsUIFactory.defaultFactory().findButtonById(viewLayout, R.id.touchLayout3,this);
		touchLayout4 = AppsUIFactory.defaultFactory().findRelativeLayoutById(viewLayout, R.id.touchLayout4,this);
		touchLayout5 = AppsUIFactory.defaultFactory().findButtonById(viewLayout, R.id.touchLayout5,this);
		touchLayout6 = AppsUIFactory.defaultFactory().findButtonById(viewLayout, R.id.touchLayout6,this);
		touchLayout7 = AppsUIFactory.defaultFactory().findRelativeLayoutById(viewLayout, R.id.touchLayout7,this);
		touchLayout8 = AppsUIFactory.defaultFactory().findButtonById(viewLayout, R.id.touchLayout8,this);
		
		// fitSize scales the 302-by-53 and 302-by-42 design sizes to the screen. The photo row
		// gets the taller size and every menu row shares the shorter one.
		int[] context_size_1 = AppsCommonUtil.fitSize(getActivity(), 302, 53);
		int[] context_size_2 = AppsCommonUtil.fitSize(getActivity(), 302, 42);
		photoLayout.getLayoutParams().width = context_size_1[0];
		photoLayout.getLayoutParams().height= context_size_1[1];
		touchLayout1.getLayoutParams().width = context_size_2[0];
		touchLayout1.getLayoutParams().height= context_size_2[1];
		touchLayout2.getLayoutParams().width = context_size_2[0];
		touchLayout2.getLayoutParams().height= context_size_2[1];
		touchLayout3.getLayoutParams().width = context_size_2[0];
		touchLayout3.getLayoutParams().height= context_size_2[1];
		touchLayout4.getLayoutParams().width = context_size_2[0];
		touchLayout4.getLayoutParams().height= context_size_2[1];
		touchLayout5.getLayoutParams().width = context_size_2[0];
		touchLayout5.getLayoutParams().height= context_size_2[1];
		touchLayout6.getLayoutParams().width = context_size_2[0];
		touchLayout6.getLayoutParams().height= context_size_2[1];
		touchLayout7.getLayoutParams().width = context_size_2[0];
		touchLayout7.getLayoutParams().height= context_size_2[1];
		touchLayout8.getLayoutParams().width = context_size_2[0];
		touchLayout8.getLayoutParams().height= context_size_2[1];
		
		// A missing value reads as 0. Only a count above zero shows the badge, for example 3 shows
		// "3".
		Integer un_read_msg = (Integer) AppsLocalConfig.readConfig(getActivity(), "iDesign.data",
				"UN_READ_MESSAGE", 0, 1);
		badgeView.setText(""+un_read_msg);
		if(un_read_msg == 0)
			badgeView.setVisibility(View.GONE);
		else 
			badgeView.setVisibility(View.VISIBLE);
		// Renders cached data before the network reply arrives.
		if(detailArticle != null) this.updateUI();
	}
	
	
	/**
	 * Both memberId and id carry the current member id, so the server returns the member's own
	 * profile.
	 */
	public Map<String,String> generateParams(boolean openLoading){
		Map<String,String> postvars = new HashMap<String,String>();
		postvars.put("memberId", IDSessionCenter.getCurrentMemberId(getActivity()));
		postvars.put("id", IDSessionCenter.getCurrentMemberId(getActivity()));
		return postvars;
	}
	public void initData(boolean openLoading){
		if(openLoading)
			this.showLoadingDialog(AppsCommonUtil.getString(getActivity(), 
					R.string.str_app_loading),this);
		Map<String,String> postvars = this.generateParams(openLoading);
		// Cancels any earlier profile load, so only the latest reply updates the screen.
		request1.cancelRequest();
		// The reply matches neither upload URL, so httpRequestDidFinish handles it in its final
		// profile branch.
		request1.post(this,"visitor/designer/info/get.htm",postvars,"initData");
	}
	public void updateUI(){
		if(detailArticle != null){
			containerScrollView.setVisibility(View.VISIBLE);
			final String photoUrl = detailArticle.getIcon();
			final Integer isVip = detailArticle.getStatus();
			// Shows the previous avatar while startLoadImage fetches photoUrl, instead of a blank
			// view.
			if(currentUserPhotoBitmap != null)
				photoImageView.setBackgroundDrawable(new BitmapDrawable(currentUserPhotoBitmap));
			photoImageView.startLoadImage(photoUrl, 1,true, new AppsImageLoader.ImageCallback() {
				public void imageLoaded(Object obj, String imageUrl) {
					if(obj != null)
						currentUserPhotoBitmap =  (Bitmap) obj;
		        }
		    }); 
			// The VIP image shows only for status 2.
			if(isVip == 2){
				vipImageView.setVisibility(View.VISIBLE);
				touchLayout7.setEnabled(false);
			}else{
				vipImageView.setVisibility(View.GONE);
				touchLayout7.setEnabled(true);
			}
			
			// The second block sets the label and overrides the first block's enabled state. For
			// example, status 3 is first enabled because it is not 2, then disabled here. Status 0
			// and 1 both stay tappable. Any other status keeps the enabled state from the first
			// block and the label the view already had.
			if(isVip==0){
				touchLayout7.setEnabled(true);
				touchLayout7TextView.setText("申请设计师认证");
			}else if(isVip==1){
				touchLayout7.setEnabled(true);
				touchLayout7TextView.setText("申请设计师认证");
			}else if(isVip==2){//已认证的状态值2
				touchLayout7.setEnabled(false);
				touchLayout7TextView.setText("已认证设计师");
			}else if(isVip==3){//待审核的状态值3
				touchLayout7.setEnabled(false);
				touchLayout7TextView.setText("正在申请设计师");
			}
			
			// Closes the dialog opened by initData. A failed parse closes it in
			// httpRequestDidFinish instead.
			this.dismissLoading();
		}

	}
	
	
	/**
	 * Runs only after a successful image upload has stored uploadPath. It sends that server path
	 * as the member's new icon through request2.
	 */
	public void uploadSubmit(){
		this.showLoadingToast(AppsCommonUtil.getString(getActivity(), 
				R.string.str_app_submiting),this);
		Map<String,String> postvars = new HashMap<String,String>();
		postvars.put("memberId", IDSessionCenter.getCurrentMemberId(getActivity()));
		postvars.put("icon", uploadPath);
		request2.post(this,"visitor/designer/info/updateMemberIcon.htm",postvars,"uploadSubmit");
	}
	
	/**
	 * Each row pushes its own sub-screen onto navigationFragment. All rows except touchLayout7
	 * first require loaded profile data, and the message and favourites rows also require
	 * checkLogin.
	 */
	public void onClick(View v) {
		if(v == touchLayout1){
			if(detailArticle != null){
				IDUserCenterPersonalInfoFragment appsFragment = new IDUserCenterPersonalInfoFragment(navigationFragment,R.id.fragment_content);
	            navigationFragment.pushNext(appsFragment, true);
			}
		}else if(v == touchLayout2){
			if(detailArticle != null){
				IDUserCenterPositionInfoFragment appsFragment = new IDUserCenterPositionInfoFragment(navigationFragment,R.id.fragment_content);
	            navigationFragment.pushNext(appsFragment, true);
			}
		}else if(v == touchLayout3){
			if(detailArticle != null){
				IDUserCenterEditDescFragment appsFragment = new IDUserCenterEditDescFragment(navigationFragment,R.id.fragment_content);
				appsFragment.fragmentInfo.detailArticle = detailArticle;
	            navigationFragment.pushNext(appsFragment, true);
			}
		}else if(v == touchLayout8){
			if(detailArticle != null){
				IDUserCenterChangePasswordFragment appsFragment = new IDUserCenterChangePasswordFragment(navigationFragment,R.id.fragment_content);
	            navigationFragment.pushNext(appsFragment, true);
			}
		}else if(v == photoLayout){
			if(detailArticle != null){
				// The photo option sheet belongs to the parent activity, which must be a
				// Home_PageLayout15FragmentActivity. The option type 1 passed here is the only
				// type the broadcast receiver acts on.
				Home_PageLayout15FragmentActivity home_PageLayout15FragmentActivity = (Home_PageLayout15FragmentActivity)currentFragmentActivity.getParent();
				home_PageLayout15FragmentActivity.showPhotoOptions(1);
			}
		}
		else if(v == touchLayout5){
			if(detailArticle != null){			
				AppsFragment appsFragment = new IDUserCenterMyTopicsFragment(navigationFragment,R.id.fragment_content);
				navigationFragment.pushNext(appsFragment, true);
			}
		}
		else if(v == touchLayout4){
			if(detailArticle != null && checkLogin()){
				// Unlike the other rows, the message screen is built with currentFragmentActivity,
				// not navigationFragment.
				AppsFragment appsFragment = new IDMessageFragment(currentFragmentActivity,R.id.fragment_content);
				navigationFragment.pushNext(appsFragment, true);
			}
		}
		else if(v == touchLayout6){
			if(detailArticle != null && checkLogin()){
				AppsFragment appsFragment = new IDUserCenterMyFavListFragment(navigationFragment,R.id.fragment_content);
				appsFragment.fragmentInfo.setColumnId("7");
				navigationFragment.pushNext(appsFragment, true);
			}
		}else if(v == touchLayout7){
			// No profile check here, so detailArticle is handed over as it stands, even when it is
			// null.
			IDUserCenterApplyDesignerConfirmFragment appsFragment = new IDUserCenterApplyDesignerConfirmFragment(navigationFragment,R.id.fragment_content);
			appsFragment.fragmentInfo.detailArticle = detailArticle;
			navigationFragment.pushNext(appsFragment, true);
		}
	}
	public void httpRequestDidFinish(AppsHttpRequest appsRequest, String url,final String json,String tag) {
		// The JSON is normalised once, and all three branches parse it off the UI thread in
		// AppsSynCallback's background step. They then update views in its foreground step.
		final String newjson = AppsCommonUtil.replaceCallback(json, "null");
		if(url.equals("visitor/designer/info/updateMemberIcon.htm")){
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				@Override
				public Object callback() {
					Map<String,Object> response = AppsBaseDTO.filterStatusResponse(newjson);
					return response;
				}
			}, new AppsSynCallback.ForegroundCallback() {
				@Override
				public void callback(Object o) {
					boolean isSuccess = false;
					try{
						if(o != null){
							Map<String,Object> response = (Map<String,Object>)o;
							if(response.get("status") != null){
								// Only status 1 counts as success. A null result, a missing status
								// or any exception while reading it shows the failure toast.
								Integer status = AppsCommonUtil.objToInt(response.get("status"));
								uploadPath = AppsCommonUtil.objToString(response.get("uploadPath"));
								if(status == 1)
									isSuccess = true;
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					if(!isSuccess){
						dismissToast();
						showToast(AppsCommonUtil.getString(getActivity(), 
								R.string.str_modify_fail),2000);
						
					}else{
						dismissToast();
						showToast(AppsCommonUtil.getString(getActivity(), 
								R.string.str_modify_success),2000);
						// Drops the old avatar so updateUI cannot show it, then reloads the
						// profile silently so the new icon URL is fetched.
						currentUserPhotoBitmap = null;
						initData(false);
					}
				}
			});
		}else if(url.equals("common/upload/imgupload.htm")){
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				@Override
				public Object callback() {
					Map<String,Object> response = AppsBaseDTO.filterStatusResponse(newjson);
					return response;
				}
			}, new AppsSynCallback.ForegroundCallback() {
				@Override
				public void callback(Object o) {
					boolean isSuccess = false;
					try{
						if(o != null){
							Map<String,Object> response = (Map<String,Object>)o;
							if(response.get("status") != null){
								Integer status = AppsCommonUtil.objToInt(response.get("status"));
								uploadPath = AppsCommonUtil.objToString(response.get("uploadPath"));
								if(status == 1)
									isSuccess = true;
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					if(!isSuccess){
						dismissToast();
						showToast(AppsCommonUtil.getString(getActivity(), 
								R.string.str_app_uploading_fail),2000);
					}else{
						dismissToast();
						// image is on the server, now set it as the member icon
						uploadSubmit();
					}
				}
			});
		}else{
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				@Override
				public Object callback() {
					// Any other URL is treated as a profile reply.
					AppsArticle article = AppsArticle.toAppsArticle(newjson);
					return article;
				}
			}, new AppsSynCallback.ForegroundCallback() {
				@Override
				public void callback(Object o) {
					AppsArticle article = null;
					try{
						if(o != null){
							article = (AppsArticle)o;
							if(article != null){
								detailArticle = article;
								updateUI();
							}
							// The cache is replaced with the raw JSON only when parsing gave a
							// non-null result. Clearing first leaves exactly one entry under the
							// same key pair read in onCreate.
							AppsCacheManager.defaultManager().clearAll(getActivity(), 
									IDSessionCenter.getCurrentMemberId(getActivity()), 
									IDSessionCenter.getCurrentMemberId(getActivity()) +"-"+ "rrrrr");
							AppsCacheManager.defaultManager().save(getActivity(), 
									IDSessionCenter.getCurrentMemberId(getActivity()), 
									IDSessionCenter.getCurrentMemberId(getActivity()) +"-"+ "rrrrr", newjson, 0);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					// updateUI did not run, so the loading indicator is closed here.
					if(article == null) dismissLoading();
				}
			});
		}

	}
	public void httpRequestDidFail(AppsHttpRequest appsRequest, String url,final String tag) {
		// The loading indicator closes half a second after any failed request; no error message is
		// shown.
		Handler handler = new Handler();
		Runnable r = new Runnable() {
		    public void run() {
		    	dismissLoading();
		    }
		};
		handler.postDelayed(r, 500);
	}
	
	@Override
	public void onCancelLoadingDialog(){
		request1.cancelRequest();
		request2.cancelRequest();
	}
	
	/**
	 * selectFilePath is set by the receiver and read by upload. uploadPath is filled from the
	 * upload reply and sent by uploadSubmit.
	 */
	private String selectFilePath ="";
	private String uploadPath = "";
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            String action =intent.getAction();  
            if(action.equals("RECEIVE_PHOTO_RESULT")){
            	int optionType = intent.getIntExtra("optionType", 0);
            	AppsLog.e("====type====", optionType +" |");
            	// Only option type 1 is handled, the type the photo row passes to
            	// showPhotoOptions. An empty path starts no upload.
            	if(optionType == 1){
            		selectFilePath = intent.getStringExtra("selectFilePath");
            		if(!AppsCommonUtil.stringIsEmpty(selectFilePath)){
            			currentBitmap = AppsImageFactory.getInstance().getImageByPath(getActivity(), selectFilePath);
            			upload();
            		}
            	}

            }
  
        }  
    };  

	/**
	 * Registers or removes the photo-result receiver. Exceptions are printed rather than thrown,
	 * so unregistering a receiver that was never registered does not crash.
	 */
	public void registerBoradcastReceiver(boolean registered){
		try{
			if(registered){
				IntentFilter myIntentFilter = new IntentFilter();  
		        myIntentFilter.addAction("RECEIVE_PHOTO_RESULT");   
		        AppsCommonUtil.registerOwnReceiver(getActivity(), mBroadcastReceiver, myIntentFilter);
			}else{
				getActivity().unregisterReceiver(mBroadcastReceiver); 
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the file at selectFilePath as the coverImg field through request2. The reply is routed
	 * by its URL to the upload branch of httpRequestDidFinish, which calls uploadSubmit on
	 * success.
	 */
	public void upload(){
    	this.showLoadingToast(AppsCommonUtil.getString(getActivity(), 
				R.string.str_app_uploading),this);
    	Map<String,String> postvars = new HashMap<String,String>();
		postvars.put("xxx.png", "coverImg");
		request2.post(this, "common/upload/imgupload.htm",
				postvars,"coverImg",selectFilePath,"upload");
	}
	@Override
	public void didReceiveLogoutNotification(){
		detailArticle = null;
		containerScrollView.setVisibility(View.GONE);
		photoImageView.setBackgroundDrawable(null);
		navigationFragment.popToRoot();
	}
}
