/*
 * Edits the article's short description in a text box, with a save button that is added to the
 * navigation bar rather than to this fragment's layout. initView creates and places that button,
 * and the lifecycle methods manage it: onResume shows it, onStop hides it and onDestroy removes
 * it. Between pause and resume the draft text is kept in desc. Saving checks the word count and
 * hands the text to the registered listener, then pops the screen. The HTTP handlers show save
 * toasts, and on success they pop after a two second delay.
 */
package com.drareno.tabs.usercenter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.base.AppsNormalFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsPxUtil;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.vo.AppsBaseDTO;

import java.util.Map;

public class IDUserCenterApplyDesignerEditDescFragment extends AppsNormalFragment {
	
	/*
	 * control initiate
	 */
	private View view;
	private RelativeLayout touchLayout;
	private TextView tipTextView;
	
	/*
	 * control function
	 */
	private EditText editText;
	
	private Button submitButton=null;
	
	/*
	 * other variable
	 */
	public int editType=-1;
	public String desc="";
    
    /**
     * The implementer receives the editor text from submit just before this fragment pops, and
     * decides what to do with it.
     */
    public interface IDUserCenterApplyDesignerEditDescFragmentListener{
        public void userCenterApplyDesignerEditDescFragmentDidSaveDesc(IDUserCenterApplyDesignerEditDescFragment fragment,String desc);
    }
    
    private IDUserCenterApplyDesignerEditDescFragmentListener descListener;
	
	public IDUserCenterApplyDesignerEditDescFragment(AppsRootFragment navigationFragment, int containerViewId) {
		super(navigationFragment, containerViewId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_user_center_apply_designer_desc_edit, container, false);
		initView(view);
		// updateUI does nothing when detailArticle is null; onResume replaces the editor text
		// again in either case.
		updateUI();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		this.setTitle("编辑简介");
		
		tipTextView.setText("请不要超过100字，并留下您的联系方式!");
		
		// The button must be shown again here because onStop sets it to GONE.
		submitButton.setVisibility(View.VISIBLE);
		
		// A non-empty desc, set by the caller or kept by onPause, wins over the article's sign, so
		// an earlier edit is shown again instead of the stored value.
		if(!AppsCommonUtil.stringIsEmpty(desc)) {
			editText.setText(desc);
		}
		else {
			editText.setText(fragmentInfo.detailArticle.getSign());
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Keeps the unsaved text, which onResume puts back into the editor.
		desc=editText.getText().toString();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// The navigation view holds the button, so without this step it would stay visible while
		// this screen is stopped.
		submitButton.setVisibility(View.GONE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The button was added to the navigation layout by initView, so destroying this fragment
		// alone would leave it there.
		RelativeLayout navLayout=(RelativeLayout) getNavigationView();
		navLayout.removeView(submitButton);
		
		// The editor's window token tells hideKeyboard which window's soft keyboard to close.
		AppsCommonUtil.hideKeyboard(getActivity(), editText.getWindowToken());
	}
	
	public void initView(View view) {
		editText=AppsUIFactory.defaultFactory().findEditTextById(view, R.id.editText);
		
		tipTextView = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.tipTextView);
		
		touchLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(view, R.id.touchLayout1, null);
		
		submitButton=new Button(getActivity());
		submitButton.setTextSize(14);
		submitButton.setGravity(Gravity.CENTER);
		submitButton.setPadding(0, 0, 0, 0);
		submitButton.setTextColor(Color.parseColor("#ffffff"));
		StateListDrawable d=AppsCommonUtil.getSelector(new Bitmap[]{AppsImageFactory.getInstance().getBitmap(getActivity(), R.drawable.design_c_112),AppsImageFactory.getInstance().getBitmap(getActivity(), R.drawable.design_c_112_2)});
		submitButton.setBackgroundDrawable(d);
		submitButton.setText("保存");
		RelativeLayout navLayout=(RelativeLayout) getNavigationView();
		// addView rejects a view that already has a parent, so the button is removed from the
		// navigation layout before it is added.
		navLayout.removeView(submitButton);
		
		// The button is 50 by 28 dp with a 10 dp right margin, and it sits at the right edge,
		// centred vertically, in the navigation layout.
		RelativeLayout.LayoutParams p=new RelativeLayout.LayoutParams(AppsPxUtil.dip2px(getActivity(), 50), AppsPxUtil.dip2px(getActivity(), 28));
		p.rightMargin=AppsPxUtil.dip2px(getActivity(), 10);
		p.addRule(RelativeLayout.CENTER_VERTICAL);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		navLayout.addView(submitButton, p);
		
		submitButton.setOnClickListener(this);
		
		// size1 gives the tip text its width and height; size2 is used for both the touch area and
		// the editor, so the two always match.
		int[] size1=AppsCommonUtil.fitSize(getActivity(), 291, 41);
		int[] size2=AppsCommonUtil.fitSize(getActivity(), 291, 251);
		
		touchLayout.getLayoutParams().width=size2[0];
		touchLayout.getLayoutParams().height=size2[1];
		
		tipTextView.getLayoutParams().width=size1[0];
		tipTextView.getLayoutParams().height=size1[1];
		
		editText.getLayoutParams().width=size2[0];
		editText.getLayoutParams().height=size2[1];
	}
	
	public void updateUI() {
		if (fragmentInfo.detailArticle!=null) {
			String sign=fragmentInfo.detailArticle.getSign();
			
			editText.setText(sign);
		}
	}
	
	public void submit() {
		String desc=editText.getText().toString();
		
		if(descListener!=null) {
			descListener.userCenterApplyDesignerEditDescFragmentDidSaveDesc(this, desc);
		}
		
		// The pop comes after the listener call, so the caller holds the new text before this
		// screen leaves; submit itself sends no request.
		navigationFragment.pop();
	}
	
	@Override
	public void onClick(View v) {
		if (v==submitButton) {
			String content=editText.getText().toString();
			// The limit uses getWordCount, not the string length: a count of 100 passes, while 101
			// shows the toast and keeps the screen open.
			int wordCount=AppsCommonUtil.getWordCount(content);
			if(wordCount>100) {
				showToast("请不要超过100字", 1500);
				
				return;
			}
			else {
				submit();
			}
		}
	}
	
	@Override
	public void onCancelToast() {
		// Cancelling the toast also cancels the pending request held in the inherited request
		// field.
		request.cancelRequest();
	}
	
	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action, String responseData, String key) {
		final String json=AppsCommonUtil.replaceCallback(responseData, "null");
		
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				Map<String, Object> map=AppsBaseDTO.filterStatusResponse(json);
				return map;
			}
		}, new AppsSynCallback.ForegroundCallback() {
			@Override
			public void callback(Object obj) {
				Integer status=0;
				String message=null;
				boolean success=false;
				
				try {
					if (obj!=null) {
						Map<String, Object> map=(Map<String, Object>)obj;
						if (map.get("status")!=null) {
							status=AppsCommonUtil.objToInt(map.get("status"));
							message=AppsCommonUtil.objToString(map.get("message"));
							if (status==1) {
								success=true;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(!success) {
					dismissToast();
					showToast(message!=null?message:AppsCommonUtil.getString(getActivity(), R.string.str_save_fail),2000);
				}
				else {
					dismissToast();
					// The toast and the delayed pop both use 2000 ms, so the success message stays
					// visible until the screen leaves.
					showToast(message!=null?message:AppsCommonUtil.getString(getActivity(), R.string.str_save_success),2000);
					
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							navigationFragment.pop();
						}
					}, 2000);
				}
			}
		});
	}
	
	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action,String key) {
		dismissToast();
		// On a network failure the screen stays open, and only the general loading error is shown.
		showToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading_error),2000);
	}
	
	public void setDescListener(IDUserCenterApplyDesignerEditDescFragmentListener descListener) {
		this.descListener = descListener;
	}
}
