/*
 * Builds a screen for posting a topic with a title, content, one of four types and an optional
 * cover photo, then sends it to the server. onCreateView inflates the layout, wires the views and
 * puts a send button into the navigation bar. onClick checks the input and starts either an image
 * upload or the post request. httpRequestDidFinish parses both replies off the main thread, sends
 * the post once an upload succeeds, and after a successful post clears the form and pops back. The
 * photo choice arrives by broadcast, and selectFilePath and uploadPath carry it from one step to
 * the next.
 */
package com.drareno.tabs.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drareno.R;
import com.drareno.base.AppsNormalFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.common.IDSessionCenter;
import com.drareno.home_page.layout15.Home_PageLayout15FragmentActivity;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsLocalConfig;
import com.drareno.utilities.AppsLog;
import com.drareno.utilities.AppsPxUtil;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.vo.AppsBaseDTO;

import java.util.HashMap;
import java.util.Map;

public class IDMain8Level2PostTopicFragment extends AppsNormalFragment {
	
	private EditText titleEditText;
	private EditText contentEditText;
	private ImageView photoImageView;
	private Button submitButton;
	private Button backButton;
	private Button uploadButton;
	private Button typeButton1;
	private Button typeButton2;
	private Button typeButton3;
	private Button typeButton4;
	
	/**
	 * Selected type index: -1 means none is chosen, which blocks submission; 0 to 3 match
	 * typeButton1 to typeButton4.
	 */
	private int currentType = -1;
	/**
	 * Local path of the picked photo, set by the broadcast receiver; when it is empty the post is
	 * sent without an image upload.
	 */
	private String selectFilePath = "";
	/**
	 * Server path read from the upload reply and sent as coverImg; onClick clears it before each
	 * upload.
	 */
	private String uploadPath = "";
	
	/**
	 * Offset added to currentType to form columnId, e.g. type index 2 gives 43 + 2 = "45".
	 */
	private static final int BASE_TYPE = 43;
	
	private View view;
	
	public IDMain8Level2PostTopicFragment (AppsRootFragment navigationFragment, int resId) {
		super (navigationFragment,resId);
	}	
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragement_main8_level2_post_topic, container,false);
		initView ();
		initListeners ();
		// Stores IsInDiscuss as true in the iDesign.data config each time the view is created.
		AppsLocalConfig.saveConfig(getActivity(), "iDesign.data", "IsInDiscuss", true, 2, true);
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate and unregistered in onDestroy, so the receiver lasts the whole
		// life of the fragment even when its view is recreated.
		registerBoradcastReceiver (true);
	}
	
	@Override
	public void onResume () {
		super.onResume();	
		this.setTitle("\u8c08\u8bbe\u8ba1\uff0c\u8bba\u4e16\u754c");	
		// The send button lives in the navigation view, not in this fragment's layout, so it is
		// shown here and hidden in onStop by hand.
		this.submitButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onStop () {
		super.onStop();
		this.submitButton.setVisibility(View.GONE);
	}
	
	@Override
	public void onDestroy () {
		super.onDestroy();
		registerBoradcastReceiver (false);
	}
	
	public void initView () {		
		
		
		typeButton1 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.typeButton1, this);
		typeButton2 =  AppsUIFactory.defaultFactory().findButtonById(view, R.id.typeButton2, this);
		typeButton3 =  AppsUIFactory.defaultFactory().findButtonById(view, R.id.typeButton3, this);
		typeButton4 =  AppsUIFactory.defaultFactory().findButtonById(view, R.id.typeButton4, this);
		
		// The navigation bar is a RelativeLayout; the send button built below is placed at its
		// right edge, centred vertically, 10dp in from the edge.
		RelativeLayout navView = (RelativeLayout)this.getNavigationView();
		navView.removeView(submitButton);
		submitButton =  AppsUIFactory.defaultFactory().findButtonById(view, R.id.submitButton, this);
		backButton =  AppsUIFactory.defaultFactory().findButtonById(view, R.id.backButton, this);
		uploadButton =  AppsUIFactory.defaultFactory().findButtonById(view, R.id.uploadButton, this);
		
		titleEditText = AppsUIFactory.defaultFactory().findEditTextById(view, R.id.titleEditText);
		contentEditText = AppsUIFactory.defaultFactory().findEditTextById(view, R.id.contentEditText);
		
		photoImageView = AppsUIFactory.defaultFactory().findImageViewById(view, R.id.photoImageView);
		
		
		// This replaces the button found in the layout with a new one added to the navigation bar,
		// so onClick compares clicks against the bar button.
		submitButton = new Button(getActivity());
		submitButton.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(getActivity(),R.drawable.apps_base_navigation_bar_right_button_selector));
		submitButton.setText("\u53d1\u9001");
		submitButton.setTextColor(Color.parseColor("#ffffff"));
		submitButton.setTextSize(14);
		submitButton.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(AppsPxUtil.dip2px(getActivity(), 50), AppsPxUtil.dip2px(getActivity(), 28));
		p.rightMargin = AppsPxUtil.dip2px(getActivity(), 10);
		p.addRule(RelativeLayout.CENTER_VERTICAL);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		navView.addView(submitButton, p);			
		submitButton.setOnClickListener(this);
		
	}
	
	public void initListeners () {
		
		// Keeps the title within 50 words by checking, after each edit, the text captured in
		// beforeTextChanged.
		titleEditText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart ;
			private int selectionEnd ;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				selectionStart = titleEditText.getSelectionStart();
				selectionEnd = titleEditText.getSelectionEnd();
				
				// drop the character just typed once the limit is exceeded
				if (AppsCommonUtil.getWordCount(temp.toString())>50) {
					// Deleting from selectionStart - 1 assumes a single character was inserted
					// just before the caret; the text is then set again and the caret restored.
					s.delete(selectionStart-1, selectionEnd);
					int tempSelection = selectionStart;
					titleEditText .setText(s);
					titleEditText .setSelection(tempSelection);
					
				}
			}
		});
		
		// Same mechanism as the title watcher, with a limit of 200 words.
		contentEditText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart ;
			private int selectionEnd ;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				selectionStart = contentEditText.getSelectionStart();
				selectionEnd = contentEditText.getSelectionEnd();
				
				if (AppsCommonUtil.getWordCount(temp.toString())>200) {
					s.delete(selectionStart-1, selectionEnd);
					int tempSelection = selectionStart;
					contentEditText .setText(s);
					contentEditText .setSelection(tempSelection);
				}
			}
		});
		
	}
	
	/**
	 * Shows a loading toast with this fragment as listener, so cancelling it goes to
	 * onCancelLoadingDialog. It then posts the file at selectFilePath as the coverImg part, and
	 * httpRequestDidFinish tells the reply apart by the upload action.
	 */
	public void upload () {
		this.showLoadingToast(AppsCommonUtil.getString(getActivity(),R.string.str_app_uploading),this);
		Map<String, String>     params = new HashMap<String, String>();
		params.put("xxx.png","coverImg");
		request.post(this, "common/upload/imgupload.htm", params, "coverImg", selectFilePath, "upload");
	}
	
	/**
	 * dismiss is true for a direct submit, which shows a loading toast. After an upload it is
	 * false, because the upload callback has just dismissed its own toast. memberId and email come
	 * from the current session.
	 */
	public void submit (boolean dismiss) {
		String title = titleEditText.getText().toString();
		String content = contentEditText.getText().toString();
		String columnId = (BASE_TYPE +currentType)+"";
		
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("columnId",columnId);
		params.put("title",title);
		params.put("content",content);
		params.put("coverImg",uploadPath);
		params.put("memberId", IDSessionCenter.getCurrentMemberId(getActivity()));
		params.put("email", IDSessionCenter.getCurrentUser(getActivity()));
		if (dismiss) {
			this.showLoadingToast(AppsCommonUtil.getString(getActivity(),R.string.str_app_submiting),this);
		}
		request.post(this,"visitor/cms/article/create.htm",params,"submit");
	}
	
	/**
	 * Clears title, content and type after a successful post; selectFilePath, uploadPath and the
	 * photo preview keep their values.
	 */
	public void reset () {
		titleEditText.setText("");;
		contentEditText.setText("");
		currentType = -1;
		
		typeButton1.setEnabled(true);
		typeButton2.setEnabled(true);
		typeButton3.setEnabled(true);
		typeButton4.setEnabled(true);
	}
	
	@Override
	public void onClick (View v) {
		
		// Checks run in a fixed order and only the first failing one shows a toast: title over 50
		// words, empty title, no type, content over 200 words, empty content.
		if (v==submitButton) {
			
			AppsCommonUtil.hideKeyboard(getActivity(), titleEditText.getWindowToken());
			AppsCommonUtil.hideKeyboard(getActivity(), contentEditText.getWindowToken());
			
			String title = titleEditText.getText().toString();
			String content = contentEditText.getText().toString();
			
			if (AppsCommonUtil.getWordCount(title)>50) {
				String limitTips = AppsCommonUtil.getString(getActivity(),R.string.str_post_title_limit).replace("#", "50");
				this.showToast(limitTips, 2000);
			}else if	(AppsCommonUtil.stringIsEmpty(title)) {
				this.showToast("\u8bf7\u8f93\u5165\u6807\u9898", 2000);
			}else if (currentType==-1) {
				this.showToast("\u8bf7\u9009\u62e9\u7c7b\u578b", 2000,this);
			}else if (AppsCommonUtil.getWordCount(content)>200) {
				String limitTips = AppsCommonUtil.getString(getActivity(),R.string.str_post_content_limit).replace("#", "200");
				this.showToast(limitTips, 2000);
			}else if (AppsCommonUtil.stringIsEmpty(content)) {
				this.showToast("\u8bf7\u8f93\u5165\u5185\u5bb9", 2000);
			}else {
				// With a photo picked, the post waits for the upload and is sent from the upload
				// callback with the returned path.
				if (!AppsCommonUtil.stringIsEmpty(selectFilePath)) {
					uploadPath = "";
					upload();
				}else {
					submit(true);
				}
			}
			
		} else if (v==backButton) {
			this.navigationFragment.pop();	
		}else if (v==uploadButton) {
			// Option 2 is requested here, and the receiver only acts on replies whose optionType
			// is 2, which links the picked photo to this screen.
			Home_PageLayout15FragmentActivity parentActivity = (Home_PageLayout15FragmentActivity)this.currentFragmentActivity.getParent();
			parentActivity.showPhotoOptions(2);
		}
		else if (v==typeButton1) {
			currentType = 0;
			typeButton1.setEnabled(false);
			typeButton2.setEnabled(true);
			typeButton3.setEnabled(true);
			typeButton4.setEnabled(true);
		}
		else if (v==typeButton2) {
			currentType = 1;
			typeButton1.setEnabled(true);
			typeButton2.setEnabled(false);
			typeButton3.setEnabled(true);
			typeButton4.setEnabled(true);
		}
		else if (v==typeButton3) {
			currentType = 2;
			typeButton1.setEnabled(true);
			typeButton2.setEnabled(true);
			typeButton3.setEnabled(false);
			typeButton4.setEnabled(true);
		}
		else if (v==typeButton4) {
			currentType = 3;
			typeButton1.setEnabled(true);
			typeButton2.setEnabled(true);
			typeButton3.setEnabled(true);
			typeButton4.setEnabled(false);
		}else {
			// Any other clicked view is taken to be an emoticon carrying an Integer tag; tag 5
			// inserts "[emoj5]" at the content caret.
			Integer tag = (Integer)v.getTag();
			String emotion = "[emoj"+tag+"]";
			int index = contentEditText.getSelectionStart();
			Editable editable = contentEditText.getText();
			editable.insert(index, emotion);
		}
		
		
	}
	
	@Override
	public void httpRequestDidFinish (AppsHttpRequest request, String action, String responseData, String key) {
		// Both replies are parsed the same way in the background, and a status of 1 marks success.
		final String json = AppsCommonUtil.replaceCallback(responseData,"null");
		if (action.equals("common/upload/imgupload.htm")) {
			
			AppsSynCallback.call(
					new AppsSynCallback.BackgroundCallback(){
						@Override
						public Object callback () {
							return AppsBaseDTO.filterStatusResponse(json);
						}
					},
					new AppsSynCallback.ForegroundCallback(){
						@Override
						public void callback (Object obj) {
							boolean success = false;
							if (obj!=null) {
								try {
									Map<String,Object> object = (Map<String,Object>)obj;
									if (object.get("status")!=null) {
										Integer status = AppsCommonUtil.objToInt(object.get("status"));
										// uploadPath is stored whenever status is present, but
										// only status 1 goes on to submit.
										uploadPath = AppsCommonUtil.objToString(object.get("uploadPath"));
										if (status==1) {
											success = true;
										}
									}
								}catch (Exception ex) {
									ex.printStackTrace();
								}
							}
							
							// On failure the upload toast is dismissed and the post is not sent.
							if (!success) {
								dismissToast();
								showToast(AppsCommonUtil.getString(getActivity(),R.string.str_app_uploading_fail),2000);
							}else {
								dismissToast();
								submit(false);
							}
						}
					}
					);
	
		}else {
			// Any action other than the upload is handled as the post reply.
			AppsSynCallback.call(
					new AppsSynCallback.BackgroundCallback(){
						@Override
						public Object callback () {
							return AppsBaseDTO.filterStatusResponse(json);
						}
					},
					new AppsSynCallback.ForegroundCallback(){
						@Override
						public void callback (Object obj) {
							boolean success = false;
							String msg = "";
							if (obj!=null) {
								try {
									Map<String,Object> object = (Map<String,Object>)obj;
									
									if (object.get("status")!=null) {
										Integer status = AppsCommonUtil.objToInt(object.get("status"));
										msg = AppsCommonUtil.objToString(object.get("message"));
										if (status==1) {
											success = true;
										}
									}
								}catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						
							
							if (!success) {
								dismissToast();
								showToast(AppsCommonUtil.getString(getActivity(),R.string.str_post_design_fail),2000);
							}else {
								dismissToast();
								reset();
								// Shows the server message if there is one, or else the default
								// success text; passing this fragment as listener lets
								// toastDidCancelled fire.
								showToast((AppsCommonUtil.stringIsEmpty(msg))?AppsCommonUtil.getString(getActivity(),R.string.str_post_design_success):msg,2000,IDMain8Level2PostTopicFragment.this);	
								// After the 2000 ms toast the screen pops back, but only if it is
								// still resumed, so a screen the user already left is not popped.
								new Handler().postDelayed(new Runnable(){  
									@Override  
									public void run() {  
										if (isResumed()) navigationFragment.pop();
									} 
								},2000);  
							}
						
						}
					}
					);
	
		}
		
	}
	
	@Override
	public void httpRequestDidFail (AppsHttpRequest request,  String action, String key) {
		// Any network failure, whether of the upload or of the post, dismisses the loading toast
		// and shows one general error.
		dismissToast();
		this.showToast(AppsCommonUtil.getString(getActivity(),R.string.str_app_loading_error),2000);	
	}
	
	@Override
	public void toastDidCancelled () {
		// Runs when a toast that was given this fragment as listener is cancelled, for example the
		// missing-type toast or the success toast.
		this.sendRefreshNotification();
	}
	
	@Override
	public void onCancelLoadingDialog () {
		dismissLoading();
		// Cancelling the loading toast also cancels the request in progress.
		request.cancelRequest();
	}
	
	/**
	 * Only RECEIVE_PHOTO_RESULT with optionType 2 is handled. An empty path still overwrites
	 * selectFilePath, so the upload is skipped, while the old preview stays on screen.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		  @Override
		public void onReceive(Context context, Intent intent) {
		    String action = intent.getAction();
		    if (action.equals("RECEIVE_PHOTO_RESULT")) {
		    	int type = intent.getIntExtra("optionType", 0);
		    	AppsLog.e("====type====", (type+" |"));
		        if (type==2) {
		        	selectFilePath = intent.getStringExtra("selectFilePath");
			    	if (!AppsCommonUtil.stringIsEmpty(selectFilePath)){
			    		Bitmap bitmap = AppsImageFactory.getInstance().getImageByPath(getActivity(), selectFilePath);
			    		photoImageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
			    	}
		        }	        	
		    }
		  }
	};
	
	/**
	 * Exceptions are caught and printed, so unregistering a receiver that is not registered does
	 * not crash the fragment.
	 */
	public void registerBoradcastReceiver (boolean register) {
		try {
			if (register) {
			    IntentFilter myIntentFilter = new IntentFilter();
			    myIntentFilter.addAction("RECEIVE_PHOTO_RESULT");
			    AppsCommonUtil.registerOwnReceiver(getActivity(), mBroadcastReceiver, myIntentFilter);
			}else {
				getActivity().unregisterReceiver(mBroadcastReceiver);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
