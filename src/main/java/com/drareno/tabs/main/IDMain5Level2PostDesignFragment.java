/*
 * Lets the user write a post for a column, with twenty buttons that insert numbered emoticon codes
 * at the cursor, and sends it to the article create endpoint. Submitting hides the keyboard, then
 * rejects text over 200 words or empty text before posting content, column, member id and user
 * email. The reply is parsed in the background; a status of 1 counts as success, shows the server
 * message or a default text, and pops this screen after two seconds if it is still resumed. When
 * the success toast is cancelled, sendRefreshNotification is called so the screen that opened this
 * one can reload.
 */
package com.drareno.tabs.main;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drareno.R;
import com.drareno.base.AppsNormalFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.common.IDSessionCenter;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.vo.AppsBaseDTO;

import java.util.HashMap;
import java.util.Map;

public class IDMain5Level2PostDesignFragment extends AppsNormalFragment
{
	private View view;
	private Button backButton;
	private Button submitButton;
	private EditText contentEditText;
	/**
	 * Emoticon buttons; each carries its number as its tag, and onClick turns that tag into the
	 * inserted code.
	 */
	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private Button button5;
	private Button button6;
	private Button button7;
	private Button button8;
	private Button button9;
	private Button button10;
	private Button button11;
	private Button button12;
	private Button button13;
	private Button button14;
	private Button button15;
	private Button button16;
	private Button button17;
	private Button button18;
	private Button button19;
	private Button button20;
	
	public IDMain5Level2PostDesignFragment(AppsRootFragment root, int containerId)
	{
		super(root, containerId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragement_main5_level2_post_design, container,false);
		initView();
		return view;
	}
	
	public void initView()
	{
		submitButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.submitButton,this);
		backButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.backButton,this);
		contentEditText = AppsUIFactory.defaultFactory().findEditTextById(view, R.id.contentEditText);
		button1 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.button1,this);
		button2 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.button2,this);
		button3 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.button3,this);
		button4 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.button4,this);
		button5 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.button5,this);
		button6 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.button6,this);
		button7 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.button7,this);
		button8 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.button8,this);
		button9 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.button9,this);
		button10 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.button10,this);
		button11 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.button11,this);
		button12 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.button12,this);
		button13 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.button13,this);
		button14 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.button14,this);
		button15 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.button15,this);
		button16 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.button16,this);
		button17 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.button17,this);
		button18 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.button18,this);
		button19 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.button19,this);
		button20 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.button20,this);
		// tag holds the emoticon number inserted on click
		button1.setTag(1);
		button2.setTag(2);
		button3.setTag(3);
		button4.setTag(4);
		button5.setTag(5);
		button6.setTag(6);
		button7.setTag(7);
		button8.setTag(8);
		button9.setTag(9);
		button10.setTag(10);
		button11.setTag(11);
		button12.setTag(12);
		button13.setTag(13);
		button14.setTag(14);
		button15.setTag(15);
		button16.setTag(16);
		button17.setTag(17);
		button18.setTag(18);
		button19.setTag(19);
		button20.setTag(20);
		// fitSize returns a two-element array; index 0 is used as a width or left margin and index
		// 1 as a height, so all twenty buttons get the same size.
		int[] originalWidth = AppsCommonUtil.fitSize(getActivity(), 26, 30);
		int[] originalAdding = AppsCommonUtil.fitSize(getActivity(), 17, 30);
		// Buttons 1, 8 and 15 get this left margin and every other button the originalAdding one;
		// the casts require each button's parent to be a LinearLayout, or a ClassCastException is
		// thrown.
		int[] originalLeftMargin = AppsCommonUtil.fitSize(getActivity(), 7, 30);
		button1.getLayoutParams().width = originalWidth[0];
		button1.getLayoutParams().height = originalWidth[1];
		button2.getLayoutParams().width = originalWidth[0];
		button2.getLayoutParams().height = originalWidth[1];
		button3.getLayoutParams().width = originalWidth[0];
		button3.getLayoutParams().height = originalWidth[1];
		button4.getLayoutParams().width = originalWidth[0];
		button4.getLayoutParams().height = originalWidth[1];
		button5.getLayoutParams().width = originalWidth[0];
		button5.getLayoutParams().height = originalWidth[1];
		button6.getLayoutParams().width = originalWidth[0];
		button6.getLayoutParams().height = originalWidth[1];
		button7.getLayoutParams().width = originalWidth[0];
		button7.getLayoutParams().height = originalWidth[1];
		button8.getLayoutParams().width = originalWidth[0];
		button8.getLayoutParams().height = originalWidth[1];
		button9.getLayoutParams().width = originalWidth[0];
		button9.getLayoutParams().height = originalWidth[1];
		button10.getLayoutParams().width = originalWidth[0];
		button10.getLayoutParams().height = originalWidth[1];
		button11.getLayoutParams().width = originalWidth[0];
		button11.getLayoutParams().height = originalWidth[1];
		button12.getLayoutParams().width = originalWidth[0];
		button12.getLayoutParams().height = originalWidth[1];
		button13.getLayoutParams().width = originalWidth[0];
		button13.getLayoutParams().height = originalWidth[1];
		button14.getLayoutParams().width = originalWidth[0];
		button14.getLayoutParams().height = originalWidth[1];
		button15.getLayoutParams().width = originalWidth[0];
		button15.getLayoutParams().height = originalWidth[1];
		button16.getLayoutParams().width = originalWidth[0];
		button16.getLayoutParams().height = originalWidth[1];
		button17.getLayoutParams().width = originalWidth[0];
		button17.getLayoutParams().height = originalWidth[1];
		button18.getLayoutParams().width = originalWidth[0];
		button18.getLayoutParams().height = originalWidth[1];
		button19.getLayoutParams().width = originalWidth[0];
		button19.getLayoutParams().height = originalWidth[1];
		button20.getLayoutParams().width = originalWidth[0];
		button20.getLayoutParams().height = originalWidth[1];
		((LinearLayout.LayoutParams)button2.getLayoutParams()).leftMargin = originalAdding[0];
		((LinearLayout.LayoutParams)button3.getLayoutParams()).leftMargin = originalAdding[0];
		((LinearLayout.LayoutParams)button4.getLayoutParams()).leftMargin = originalAdding[0];
		((LinearLayout.LayoutParams)button5.getLayoutParams()).leftMargin = originalAdding[0];
		((LinearLayout.LayoutParams)button6.getLayoutParams()).leftMargin = originalAdding[0];
		((LinearLayout.LayoutParams)button7.getLayoutParams()).leftMargin = originalAdding[0];
		((LinearLayout.LayoutParams)button9.getLayoutParams()).leftMargin = originalAdding[0];
		((LinearLayout.LayoutParams)button10.getLayoutParams()).leftMargin = originalAdding[0];
		((LinearLayout.LayoutParams)button11.getLayoutParams()).leftMargin = originalAdding[0];
		((LinearLayout.LayoutParams)button12.getLayoutParams()).leftMargin = originalAdding[0];
		((LinearLayout.LayoutParams)button13.getLayoutParams()).leftMargin = originalAdding[0];
		((LinearLayout.LayoutParams)button14.getLayoutParams()).leftMargin = originalAdding[0];
		((LinearLayout.LayoutParams)button16.getLayoutParams()).leftMargin = originalAdding[0];
		((LinearLayout.LayoutParams)button17.getLayoutParams()).leftMargin = originalAdding[0];
		((LinearLayout.LayoutParams)button18.getLayoutParams()).leftMargin = originalAdding[0];
		((LinearLayout.LayoutParams)button19.getLayoutParams()).leftMargin = originalAdding[0];
		((LinearLayout.LayoutParams)button20.getLayoutParams()).leftMargin = originalAdding[0];
		((LinearLayout.LayoutParams)button1.getLayoutParams()).leftMargin = originalLeftMargin[0];
		((LinearLayout.LayoutParams)button8.getLayoutParams()).leftMargin = originalLeftMargin[0];
		((LinearLayout.LayoutParams)button15.getLayoutParams()).leftMargin = originalLeftMargin[0];
	}
	
	/**
	 * Each of these values comes from the screen's column or the session; none of them comes from
	 * the text box.
	 */
	public void submit(String content)
	{
		String columnId = fragmentInfo.getColumnId();
		Map<String,String> params = new HashMap<String,String>();
		params.put("columnId", columnId);
		params.put("memberId", IDSessionCenter.getCurrentMemberId(getActivity()));
		params.put("content", content);
		params.put("email", IDSessionCenter.getCurrentUser(getActivity()));
		// Passing this as the dialog's listener routes a user cancel to onCancelLoadingDialog.
		this.showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_submiting), this);
		request.post(this, "visitor/cms/article/create.htm", params, "submit");
	}
	
	@Override
	public void onClick(View v)
	{
		if(v == submitButton)
		{
			// The keyboard is hidden before validating so the toast that may follow is not covered
			// by it.
			AppsCommonUtil.hideKeyboard(getActivity(), contentEditText.getWindowToken());
			String content = contentEditText.getText().toString();
			int wordCount = AppsCommonUtil.getWordCount(content);
			// Exactly 200 words is accepted; at 201 the limit text is shown with # replaced by
			// 200, and the emptiness check is reached only when the limit passes.
			if(wordCount > 200)
			{
				String message = AppsCommonUtil.getString(getActivity(), R.string.str_post_content_limit).replace("#", "200");
				this.showToast(message,2000);
			} else if(!AppsCommonUtil.stringIsEmpty(content)){
				submit(content);
			} else {
				showToast(AppsCommonUtil.getString(getActivity(), R.string.str_post_design_empty), 2000);
			}
		} else if(v == backButton)
		{
			navigationFragment.pop();
		} else {
			// Any other clicked view is taken as an emoticon button and must carry an Integer tag,
			// or the cast throws; tag 7 inserts [emoj7] at the cursor.
			Integer tag = (Integer) v.getTag();
			String emotion = "[emoj" + tag + "]";
			int index = contentEditText.getSelectionStart();
			Editable editable = contentEditText.getText();
			editable.insert(index, emotion);
		}
	}

	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action,String responseData, String key)
	{
		final String json = AppsCommonUtil.replaceCallback(responseData, "null");
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){
			@Override
			public Object callback()
			{
				return AppsBaseDTO.filterStatusResponse(json);
			}
		},new AppsSynCallback.ForegroundCallback(){
			@Override
			public void callback(Object obj)
			{
				// success stays false unless a status is present and equals 1, so a null parse, a
				// missing status or an exception all lead to the failure toast.
				boolean success = false;
				String msg = "";
				if(obj!=null)
				{
					try
					{
						Map<String,Object> result = (Map<String,Object>)obj;
						if(result.get("status")!=null)
						{
							Integer status = AppsCommonUtil.objToInt(result.get("status"));
							msg = AppsCommonUtil.objToString(result.get("message"));
							if(status == 1)
							{
								success = true;
							}
						}
					} catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
				if(!success)
				{
					dismissLoading();
					showToast(AppsCommonUtil.getString(getActivity(), R.string.str_post_design_fail), 2000);
				} else {
					dismissLoading();
					// Passing this fragment as the toast's listener means its cancellation calls
					// toastDidCancelled, which sends the refresh.
					showToast(AppsCommonUtil.stringIsEmpty(msg)?AppsCommonUtil.getString(getActivity(), R.string.str_post_design_success):msg, 2000,IDMain5Level2PostDesignFragment.this);
					// The delay matches the toast's 2000 ms, and isResumed keeps the pop from
					// running once the user has already left this screen.
					new Handler().postDelayed(new Runnable(){
						@Override
						public void run()
						{
							if (isResumed()) navigationFragment.pop();
						}
					}, 2000L);
				}
			}
		});
		
	}

	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action,String key)
	{
		dismissLoading();
		showToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading_error), 2000);
	}
	
	@Override
	public void toastDidCancelled()
	{
		// Fires only after the success toast, since that is the only toast shown with this
		// fragment as its listener, so the list reloads just when a post went through.
		sendRefreshNotification();
	}
	
	@Override
	public void onCancelLoadingDialog()
	{
		dismissLoading();
		// The loading dialog is closed first, then the pending create request is cancelled.
		request.cancelRequest();
	}
}
