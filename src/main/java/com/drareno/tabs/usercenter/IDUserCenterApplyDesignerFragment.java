/*
 * Collects a designer-certification application made of four photo slots and a text description,
 * then posts it to the server. Tapping a slot opens a dialog to upload or clear a photo; a chosen
 * photo comes back through the RECEIVE_PHOTO_RESULT broadcast, is uploaded, and the returned
 * server path is stored in local config under apply_designer_url1 to apply_designer_url4, picked
 * by currentEditType. The description comes back from the edit fragment through the listener
 * callback into descContent. Local config is the state shared by the dialogs, the upload callback,
 * initView and the submit check, and the navigation-bar submit button validates that state and
 * posts it, pushing the success fragment when the server answers with status 1.
 */
package com.drareno.tabs.usercenter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.drareno.R;
import com.drareno.base.AppsFragment;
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
import com.drareno.views.AppsImageView;
import com.drareno.vo.AppsBaseDTO;

import java.util.HashMap;
import java.util.Map;

//申請設計師/認證
public class IDUserCenterApplyDesignerFragment extends AppsNormalFragment implements View.OnClickListener, IDUserCenterApplyDesignerEditDescFragment.IDUserCenterApplyDesignerEditDescFragmentListener
{	
	/**
	 * Tap targets: touchLayout1 to touchLayout4 are the photo slots (currentEditType 0 to 3), and
	 * touchLayout5 opens the description editor.
	 */
	private RelativeLayout touchLayout1;
	private RelativeLayout touchLayout2;
	private RelativeLayout touchLayout3;
	private RelativeLayout touchLayout4;
	private RelativeLayout touchLayout5;
	
	/**
	 * Preview views for the four photo slots, filled from the stored URL or cleared when it is
	 * empty.
	 */
	private AppsImageView imageView1;
	private AppsImageView imageView2;
	private AppsImageView imageView3;
	private AppsImageView imageView4;
	
	/**
	 * Lives in the navigation bar, not in this fragment's layout; initView creates it, onResume
	 * shows it and onStop hides it, because the navigation bar is shared with other fragments.
	 */
	private Button submitButton;
	
	/**
	 * Held only in memory and set by the edit fragment's callback; submit rejects the form while
	 * it is empty.
	 */
	private String descContent="";
	/**
	 * Slot that the next finished upload is written to; -1 until a row is tapped and 4 after the
	 * description row, and neither matches a branch in uploadSubmit, so an upload finishing then
	 * is not stored.
	 */
	private int currentEditType=-1;
	/**
	 * Local file path from the photo broadcast, sent as the upload file.
	 */
	private String selectFilePath="";
	/**
	 * Server path from the last upload response, which uploadSubmit writes into the current slot's
	 * config key.
	 */
	private String uploadPath="";
	private Bitmap currentBitmap=null;
	
	public IDUserCenterApplyDesignerFragment(AppsRootFragment rootFragment,int idRes) 
	{
		super(rootFragment, idRes);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{	
		View view=inflater.inflate(R.layout.fragement_user_center_apply_designer, container, false);
		initView(view);
		return view;
	}
	
	@Override
	public void onResume() 
	{	
		super.onResume();
		setTitle("申请认证");
		// Needed on every resume because onStop sets the button to GONE.
		submitButton.setVisibility(View.VISIBLE);
		
		// Set to true while this screen is visible and back to false in onStop.
		AppsLocalConfig.saveConfig(getActivity(), "iDesign.data", "IsInDiscuss", true, 2, true);
	}
	
	@Override
	public void onStop() 
	{	
		super.onStop();
		submitButton.setVisibility(View.GONE);
		
		AppsLocalConfig.saveConfig(getActivity(), "iDesign.data", "IsInDiscuss", false, 2, true);
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Registered in onCreate and unregistered in onDestroy, so photo results that arrive while
		// the fragment is stopped are still handled.
		registerBoradcastReceiver(true);
		
		//重置
		AppsLocalConfig.saveConfig(getActivity(), "apply_designer_desc", "", 5);
	}
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		registerBoradcastReceiver(false);
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{	
			// The filter only holds this action, so this check passes for every intent this
			// receiver gets.
			if(intent.getAction().equals("RECEIVE_PHOTO_RESULT"))
			{
				int optionType = intent.getIntExtra("optionType", 0);	
				AppsLog.e("====type====",""+optionType+" |");
				
				// Only type 3 is handled, matching the showPhotoOptions(3) call in each slot
				// dialog.
				if(optionType==3)
				{
					 selectFilePath = intent.getStringExtra("selectFilePath");
					 
					 // An empty path skips the upload, so the slot keeps its previous URL.
					 if(!AppsCommonUtil.stringIsEmpty(selectFilePath))
					 {
						 currentBitmap = AppsImageFactory.getInstance().getImageByPath(getActivity(), selectFilePath);
						 upload();
					 }
				}
			}
		}
	};
	
	/**
	 * Shows the uploading toast, then posts the selected file as multipart field coverImg; the
	 * response reaches httpRequestDidFinish, which routes it by the action URL.
	 */
	public void upload()
	{
		//顯示用戶等待
		String message=AppsCommonUtil.getString(getActivity(), R.string.str_app_uploading);
		showLoadingToast(message, this);		
		
		Map<String,String> paramsMap = new HashMap<String, String>();
		paramsMap.put("xxx.png", "coverImg");
		
		//uploadpost
		request.post(this, "common/upload/imgupload.htm", paramsMap, "coverImg",selectFilePath, "upload");
	}
	
	/**
	 * Writes uploadPath into the config key for currentEditType, reads it back and loads the
	 * preview; an empty path clears the preview instead. Example: currentEditType 2 stores under
	 * apply_designer_url3 and loads imageView3 with index 2.
	 */
	public void uploadSubmit()
	{
		if(currentEditType==0)
		{
			AppsLocalConfig.saveConfig(getActivity(), "apply_designer_url1", uploadPath, 5);
			String url1 = (String) AppsLocalConfig.readConfig(getActivity(), "apply_designer_url1", "", 5);
			
			if(!AppsCommonUtil.stringIsEmpty(url1))
			{
				imageView1.startLoadImage(url1,0,true);
			}
			else
			{
				imageView1.setImageViewBackgroundDrawable(null);
			}
		}
		else if(currentEditType==1)
		{
			AppsLocalConfig.saveConfig(getActivity(), "apply_designer_url2", uploadPath, 5);
			String url2 = (String) AppsLocalConfig.readConfig(getActivity(), "apply_designer_url2", "", 5);
			
			if(!AppsCommonUtil.stringIsEmpty(url2))
			{
				imageView2.startLoadImage(url2,1,true);
			}
			else
			{
				imageView2.setImageViewBackgroundDrawable(null);
			}
		}
		else if(currentEditType==2)
		{
			AppsLocalConfig.saveConfig(getActivity(), "apply_designer_url3", uploadPath, 5);
			String url3 = (String) AppsLocalConfig.readConfig(getActivity(), "apply_designer_url3", "", 5);
			
			if(!AppsCommonUtil.stringIsEmpty(url3))
			{
				imageView3.startLoadImage(url3,2,true);
			}
			else
			{
				imageView3.setImageViewBackgroundDrawable(null);
			}
		}
		else if(currentEditType==3)
		{
			AppsLocalConfig.saveConfig(getActivity(), "apply_designer_url4", uploadPath, 5);
			String url4 = (String) AppsLocalConfig.readConfig(getActivity(), "apply_designer_url4", "", 5);
			
			if(!AppsCommonUtil.stringIsEmpty(url4))
			{
				imageView4.startLoadImage(url4,3,true);
			}
			else
			{
				imageView4.setImageViewBackgroundDrawable(null);
			}
		}
	}
	
	/**
	 * true registers the receiver for RECEIVE_PHOTO_RESULT and false unregisters it; any
	 * exception, such as unregistering a receiver that is not registered, is only printed.
	 */
	public void registerBoradcastReceiver(boolean flag)
	{
		try
		{
			if(flag)
			{
				IntentFilter myIntentFilter = new IntentFilter();
				myIntentFilter.addAction("RECEIVE_PHOTO_RESULT");
				AppsCommonUtil.registerOwnReceiver(getActivity(), mBroadcastReceiver, myIntentFilter);
			}
			else
			{
				getActivity().unregisterReceiver(mBroadcastReceiver);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Binds the rows and previews, sizes the rows, puts the submit button into the navigation bar
	 * and restores the four previews from config.
	 */
	public void initView(View view)
	{
		touchLayout1 = AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.touchLayout1, this);
		touchLayout2 = AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.touchLayout2, this);
		touchLayout3 = AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.touchLayout3, this);
		touchLayout4 = AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.touchLayout4, this);
		touchLayout5 = AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.touchLayout5, this);
		
		imageView1 = (AppsImageView)AppsUIFactory.defaultFactory().findViewById(view, R.id.imageView1);
		imageView2 = (AppsImageView)AppsUIFactory.defaultFactory().findViewById(view, R.id.imageView2);
		imageView3 = (AppsImageView)AppsUIFactory.defaultFactory().findViewById(view, R.id.imageView3);
		imageView4 = (AppsImageView)AppsUIFactory.defaultFactory().findViewById(view, R.id.imageView4);
		
		// Base size 302 by 42, scaled by fitSize for this device; all five rows get the same
		// result.
		int btnW = 302;
		int btnH = 42;
		int[] size = AppsCommonUtil.fitSize(getActivity(), btnW, btnH);
		
		touchLayout1.getLayoutParams().width  = size[0];
		touchLayout1.getLayoutParams().height = size[1];
		
		touchLayout2.getLayoutParams().width  = size[0];
		touchLayout2.getLayoutParams().height = size[1];
		
		touchLayout3.getLayoutParams().width  = size[0];
		touchLayout3.getLayoutParams().height = size[1];
		
		touchLayout4.getLayoutParams().width  = size[0];
		touchLayout4.getLayoutParams().height = size[1];
		
		touchLayout5.getLayoutParams().width  = size[0];
		touchLayout5.getLayoutParams().height = size[1];
		
		
		//submitButton
		RelativeLayout rl = (RelativeLayout)getNavigationView();
		// Removes the button added by an earlier initView call, so rebuilding the view leaves only
		// one submit button in the navigation bar.
		rl.removeView(submitButton);
		submitButton = new Button(getActivity());
		submitButton.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(getActivity(), R.drawable.apps_base_navigation_bar_right_button_selector));
		submitButton.setText("提交");
		submitButton.setTextSize(14);
		submitButton.setPadding(0, 0, 0, 0);
		submitButton.setTextColor(Color.parseColor("#ffffff"));
		
		// 50 by 28 dp, 10 dp from the right edge, vertically centred in the navigation bar.
		RelativeLayout.LayoutParams rule = new RelativeLayout.LayoutParams(AppsPxUtil.dip2px(getActivity(), 50), AppsPxUtil.dip2px(getActivity(), 28));
		rule.rightMargin = AppsPxUtil.dip2px(getActivity(), 10);
		rule.addRule(RelativeLayout.CENTER_VERTICAL);
		rule.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl.addView(submitButton, rule);
		
		submitButton.setOnClickListener(this);
		
		
		// Restores previews from config; the index given to startLoadImage is the slot number 0 to
		// 3, the same one uploadSubmit uses.
		String url1 = (String) AppsLocalConfig.readConfig(getActivity(), "apply_designer_url1", "", 5);
		String url2 = (String) AppsLocalConfig.readConfig(getActivity(), "apply_designer_url2", "", 5);
		String url3 = (String) AppsLocalConfig.readConfig(getActivity(), "apply_designer_url3", "", 5);
		String url4 = (String) AppsLocalConfig.readConfig(getActivity(), "apply_designer_url4", "", 5);
		
		if(!AppsCommonUtil.stringIsEmpty(url1))
		{
			imageView1.startLoadImage(url1,0,true);
		}
		else
		{
			imageView1.setImageViewBackgroundDrawable(null);
		}
		
		if(!AppsCommonUtil.stringIsEmpty(url2))
		{
			imageView2.startLoadImage(url2,1,true);
		}
		else
		{
			imageView2.setImageViewBackgroundDrawable(null);
		}
		
		if(!AppsCommonUtil.stringIsEmpty(url3))
		{
			imageView3.startLoadImage(url3,2,true);
		}
		else
		{
			imageView3.setImageViewBackgroundDrawable(null);
		}
		
		if(!AppsCommonUtil.stringIsEmpty(url4))
		{
			imageView4.startLoadImage(url4,3,true);
		}
		else
		{
			imageView4.setImageViewBackgroundDrawable(null);
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		// Each photo row sets currentEditType before showing its dialog, because the upload result
		// only learns its target slot from that field.
		if(v==touchLayout1)
		{
			currentEditType = 0;
			
			//clear
			final String[] ss = {"上传图片","清除"};
			
			new AlertDialog.Builder(getActivity())
			.setTitle("上传个人名片")
			.setItems(ss, new DialogInterface.OnClickListener() 
			{	
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// Item 0 asks the parent activity for photo options with type 3, and the
					// result comes back by broadcast; item 1 clears the stored URL, so submit then
					// reports this slot as missing.
					if(which==0)
					{
						//上传
						((Home_PageLayout15FragmentActivity)(currentFragmentActivity.getParent())).showPhotoOptions(3);
					}
					else
					{
						AppsLocalConfig.saveConfig(getActivity(), "apply_designer_url1", "", 5);
						imageView1.setImageViewBackgroundDrawable(null);
					}
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface d, int which) 
				{
					d.dismiss();
				}
			})
			.show();
		}
		else if(v==touchLayout2)
		{
			currentEditType = 1;
			
			//clear
			final String[] ss = {"上传图片","清除"};
			
			new AlertDialog.Builder(getActivity())
			.setTitle("上传身份证照片")
			.setItems(ss, new DialogInterface.OnClickListener() 
			{	
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					if(which==0)
					{
						//上传
						((Home_PageLayout15FragmentActivity)(currentFragmentActivity.getParent())).showPhotoOptions(3);
					}
					else
					{
						AppsLocalConfig.saveConfig(getActivity(), "apply_designer_url2", "", 5);
						imageView2.setImageViewBackgroundDrawable(null);
					}
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface d, int which) 
				{
					d.dismiss();
				}
			})
			.show();
		}
		else if(v==touchLayout3)
		{
			currentEditType = 2;
			
			//clear
			final String[] ss = {"上传图片","清除"};
			
			new AlertDialog.Builder(getActivity())
			.setTitle("上传职位或设计师证明")
			.setItems(ss, new DialogInterface.OnClickListener() 
			{	
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					if(which==0)
					{
						//上传
						((Home_PageLayout15FragmentActivity)(currentFragmentActivity.getParent())).showPhotoOptions(3);
					}
					else
					{
						AppsLocalConfig.saveConfig(getActivity(), "apply_designer_url3", "", 5);
						imageView3.setImageViewBackgroundDrawable(null);
					}
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface d, int which) 
				{
					d.dismiss();
				}
			})
			.show();
		}
		else if(v==touchLayout4)
		{
			currentEditType = 3;
			
			//clear
			final String[] ss = {"上传图片","清除"};
			
			new AlertDialog.Builder(getActivity())
			.setTitle("上传其他证明（帮助认证）")
			.setItems(ss, new DialogInterface.OnClickListener() 
			{	
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					if(which==0)
					{
						//上传
						((Home_PageLayout15FragmentActivity)(currentFragmentActivity.getParent())).showPhotoOptions(3);
					}
					else
					{
						AppsLocalConfig.saveConfig(getActivity(), "apply_designer_url4", "", 5);
						imageView4.setImageViewBackgroundDrawable(null);
					}
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface d, int which) 
				{
					d.dismiss();
				}
			})
			.show();
		}
		else if(v==touchLayout5)
		{
			// No photo slot uses 4, so an upload finishing after this tap is not stored.
			currentEditType = 4;
			
			//认证简介
			IDUserCenterApplyDesignerEditDescFragment f = new IDUserCenterApplyDesignerEditDescFragment(navigationFragment, R.id.fragment_content);
			// The listener returns the saved text through
			// userCenterApplyDesignerEditDescFragmentDidSaveDesc, and desc pre-fills the editor
			// with the current text.
			f.setDescListener(this);
			f.desc = descContent;
			f.fragmentInfo.detailArticle = fragmentInfo.detailArticle;
			navigationFragment.pushNext(f, true);
		}
		else if(v==submitButton)
		{
			// Checked in order business card, ID photo, job proof, then description; only the
			// first missing item is reported. url4 is optional and is sent even when empty.
			String desc = descContent;
			String url1 = (String) AppsLocalConfig.readConfig(getActivity(), "apply_designer_url1", "", 5);
			String url2 = (String) AppsLocalConfig.readConfig(getActivity(), "apply_designer_url2", "", 5);
			String url3 = (String) AppsLocalConfig.readConfig(getActivity(), "apply_designer_url3", "", 5);
			String url4 = (String) AppsLocalConfig.readConfig(getActivity(), "apply_designer_url4", "", 5);
			
			if(AppsCommonUtil.stringIsEmpty(url1))
			{
				showToast("请上传个人名片", 1500);
			}
			else if(AppsCommonUtil.stringIsEmpty(url2))
			{
				showToast("请上传身份证照片", 1500);
			}
			else if(AppsCommonUtil.stringIsEmpty(url3))
			{
				showToast("请上传职位或设计师证明", 1500);
			}
			else if(AppsCommonUtil.stringIsEmpty(desc))
			{
				showToast("请填写您的认证简介", 1500);
			}
			else
			{
				showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_submiting), this);
				
				Map<String,String> paramsMap = new HashMap<String, String>();
				paramsMap.put("memberId",IDSessionCenter.getCurrentMemberId(getActivity()));
				paramsMap.put("authenticationRemark",desc);
				paramsMap.put("visitingCard",url1);
				paramsMap.put("identityCard",url2);
				paramsMap.put("jobCard",url3);
				paramsMap.put("otherCard",url4);
				
				// Drops any request still in flight before the submit post goes out.
				request.cancelRequest();
				// The key SubmitData routes this response in httpRequestDidFinish.
				request.post(this, "visitor/designer/info/authentication.htm", paramsMap, "SubmitData");
			}
		}
	}
	
	@Override
	public void httpRequestDidFinish(AppsHttpRequest request,final String action, final String responseData,String key) 
	{
		// Cleans the raw response with replaceCallback before both branches parse it.
		final String json = AppsCommonUtil.replaceCallback(responseData,"null");
		
		// Uploads are matched by action URL and the submit by request key.
		if(action.equals("common/upload/imgupload.htm"))
		{
			//使用后台多线程方法处理返回结果
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() 
			{	
				@Override
				public Object callback() 
				{
					// Parsed on the background thread; the map or null is handed to the foreground
					// callback below.
					Map<String,Object> modelMap = AppsBaseDTO.filterStatusResponse(json);
					return modelMap;
				}
			}, new AppsSynCallback.ForegroundCallback() 
			{
				@Override
				public void callback(Object obj)
				{
					// Success needs a status of exactly 1; a missing status, a null map or a parse
					// exception all count as failure.
					boolean isOK = false;
					
					if(obj!=null)
					{
						try
						{
							Map<String,Object> modelMap = (Map<String,Object>)obj;
							if(modelMap.get("status")!=null)
							{
								final Integer status = AppsCommonUtil.objToInt(modelMap.get("status"));
								// Assigned whenever a status is present, even when that status is
								// not 1.
								uploadPath = AppsCommonUtil.objToString(modelMap.get("uploadPath"));
								
								if(status==1)
								{
									isOK=true;
								}
							}
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
					
					if(!isOK)
					{
						// Removes the uploading toast shown by upload before reporting the
						// failure.
						dismissToast();
						
						String message = AppsCommonUtil.getString(getActivity(), R.string.str_app_uploading_fail);
						showToast(message, 2000);
					}
					else
					{
						dismissToast();
						
						// Stores the new path in the slot picked when its row was tapped and
						// refreshes that preview.
						uploadSubmit();
					}
				}
			});
		}
		else if(key.equals("SubmitData"))
		{
			//使用后台多线程方法处理返回结果
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() 
			{	
				@Override
				public Object callback() 
				{
					Map<String,Object> modelMap = AppsBaseDTO.filterStatusResponse(json);
					return modelMap;
				}
			}, new AppsSynCallback.ForegroundCallback() 
			{
				@Override
				public void callback(Object obj)
				{
					// The server message is taken whenever a status is present; it stays null when
					// nothing parsed, and then the generic failure text is shown.
					String message = null;
					boolean isOK = false;
					
					if(obj!=null)
					{
						try
						{
							Map<String,Object> modelMap = (Map<String,Object>)obj;
							if(modelMap.get("status")!=null)
							{
								final Integer status = AppsCommonUtil.objToInt(modelMap.get("status"));
								message = AppsCommonUtil.objToString(modelMap.get("message"));
								
								if(status==1)
								{
									isOK=true;
								}
							}
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
					
					if(!isOK)
					{
						dismissLoading();
						if(message==null)
						{
							message=AppsCommonUtil.getString(getActivity(), R.string.str_submit_fail);
						}
						showToast(message, 1500);
					}
					else
					{
						dismissLoading();
						// The success page gets the same detailArticle as this fragment.
						AppsFragment f = new IDUserCenterApplyDesignerSuccessFragment(navigationFragment, R.id.fragment_content);
						f.fragmentInfo.detailArticle = fragmentInfo.detailArticle;
						navigationFragment.pushNext(f, true);
					}
				}
			});
		}
	}
	
	@Override
	public void httpRequestDidFail(AppsHttpRequest request,String action,String key) 
	{
		// Either the upload toast or the submit dialog may be showing, so both are dismissed.
		dismissToast();
		dismissLoading();
	}
	
	@Override
	public void onCancelLoadingDialog()
	{
		
	}
	
	@Override
	public void userCenterApplyDesignerEditDescFragmentDidSaveDesc(IDUserCenterApplyDesignerEditDescFragment fragment, String desc) 
	{
		// Kept only in this field, so the description is read from here when submit is pressed.
		descContent = desc;
	}
}
