/*
 * Lets the user write a comment on an article, with twenty emoticon buttons that insert codes into
 * the text, and posts it to the server. initView builds the emoticon grid and adds a send button
 * to the shared navigation bar rather than to this page's own view. onResume shows that button and
 * onStop hides it, so it appears only while this page is in front. Pressing send checks length and
 * emptiness and then calls submit. The response is parsed on a background callback and handled on
 * the foreground one. On success a toast is shown; its cancel callback sends a refresh
 * notification, and the page pops itself after two seconds.
 */
package com.drareno.tabs.main.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drareno.R;
import com.drareno.base.AppsNormalFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.common.IDSessionCenter;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsPxUtil;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.vo.AppsBaseDTO;

import java.util.HashMap;
import java.util.Map;

public class IDMainCommentFragment extends AppsNormalFragment {

	private View view;
	private Button submitButton, backButton;
	private EditText contentEditText;

	/**
	 * Emoticon buttons; each one's tag holds its number from 1 to 20, which onClick turns into an
	 * inserted code.
	 */
	private Button button1, button2, button3, button4, button5, button6,
			button7, button8, button9, button10, button11, button12, button13,
			button14, button15, button16, button17, button18, button19,
			button20;

	public IDMainCommentFragment(AppsRootFragment navigationFragment,
			int containerId) {
		super(navigationFragment, containerId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_main_comment, container,
				false);
		initView();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Uses the edit text's window token so the keyboard closes as the page goes away.
		AppsCommonUtil.hideKeyboard(getActivity(),
				contentEditText.getWindowToken());
	}

	@Override
	public void onResume() {
		super.onResume();
		setTitle("发表评论");
		// The send button sits in the shared navigation bar, so it must be shown again each time
		// this page resumes.
		submitButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Hidden on stop so another page pushed over this one does not show this page's send
		// button in the navigation bar.
		submitButton.setVisibility(View.GONE);
	}

	public void initView() {
		RelativeLayout navView = (RelativeLayout) getNavigationView();
		// Removes the send button added by an earlier initView call, so a rebuilt view does not
		// leave two send buttons in the bar.
		navView.removeView(submitButton);
		submitButton = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.submitButton, this);
		backButton = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.backButton, this);
		contentEditText = AppsUIFactory.defaultFactory().findEditTextById(view,
				R.id.contentEditText);
		button1 = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.button1, this);
		button2 = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.button2, this);
		button3 = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.button3, this);
		button4 = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.button4, this);
		button5 = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.button5, this);
		button6 = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.button6, this);
		button7 = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.button7, this);
		button8 = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.button8, this);
		button9 = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.button9, this);
		button10 = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.button10, this);
		button11 = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.button11, this);
		button12 = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.button12, this);
		button13 = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.button13, this);
		button14 = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.button14, this);
		button15 = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.button15, this);
		button16 = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.button16, this);
		button17 = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.button17, this);
		button18 = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.button18, this);
		button19 = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.button19, this);
		button20 = AppsUIFactory.defaultFactory().findButtonById(view,
				R.id.button20, this);

		// These tags are the only thing onClick reads to know which emoticon was pressed.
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

		// Each fitSize result is used as a pair: index 0 as a width or margin and index 1 as a
		// height. In the margin lines that follow, buttons 1, 8 and 15 get the row-start margin
		// and all others get the gap margin. The buttons therefore fall into rows of 7, 7 and 6,
		// and the LinearLayout.LayoutParams casts need each button's parent to be a LinearLayout.
		int[] btnSize = AppsCommonUtil.fitSize(getActivity(), 26f, 30f);
		int[] horizontalMargin = AppsCommonUtil.fitSize(getActivity(), 17f, 30f);
		int[] rowStartMargin = AppsCommonUtil.fitSize(getActivity(), 7f, 30f);

		// Every emoticon button gets the same fitted width and height.
		button1.getLayoutParams().width = btnSize[0];
		button1.getLayoutParams().height = btnSize[1];

		button2.getLayoutParams().width = btnSize[0];
		button2.getLayoutParams().height = btnSize[1];

		button3.getLayoutParams().width = btnSize[0];
		button3.getLayoutParams().height = btnSize[1];

		button4.getLayoutParams().width = btnSize[0];
		button4.getLayoutParams().height = btnSize[1];

		button5.getLayoutParams().width = btnSize[0];
		button5.getLayoutParams().height = btnSize[1];

		button6.getLayoutParams().width = btnSize[0];
		button6.getLayoutParams().height = btnSize[1];

		button7.getLayoutParams().width = btnSize[0];
		button7.getLayoutParams().height = btnSize[1];

		button8.getLayoutParams().width = btnSize[0];
		button8.getLayoutParams().height = btnSize[1];

		button9.getLayoutParams().width = btnSize[0];
		button9.getLayoutParams().height = btnSize[1];

		button10.getLayoutParams().width = btnSize[0];
		button10.getLayoutParams().height = btnSize[1];

		button11.getLayoutParams().width = btnSize[0];
		button11.getLayoutParams().height = btnSize[1];

		button12.getLayoutParams().width = btnSize[0];
		button12.getLayoutParams().height = btnSize[1];

		button13.getLayoutParams().width = btnSize[0];
		button13.getLayoutParams().height = btnSize[1];

		button14.getLayoutParams().width = btnSize[0];
		button14.getLayoutParams().height = btnSize[1];

		button15.getLayoutParams().width = btnSize[0];
		button15.getLayoutParams().height = btnSize[1];

		button16.getLayoutParams().width = btnSize[0];
		button16.getLayoutParams().height = btnSize[1];

		button17.getLayoutParams().width = btnSize[0];
		button17.getLayoutParams().height = btnSize[1];

		button18.getLayoutParams().width = btnSize[0];
		button18.getLayoutParams().height = btnSize[1];

		button19.getLayoutParams().width = btnSize[0];
		button19.getLayoutParams().height = btnSize[1];

		button20.getLayoutParams().width = btnSize[0];
		button20.getLayoutParams().height = btnSize[1];

		((LinearLayout.LayoutParams) button2.getLayoutParams()).leftMargin = horizontalMargin[0];
		((LinearLayout.LayoutParams) button3.getLayoutParams()).leftMargin = horizontalMargin[0];
		((LinearLayout.LayoutParams) button4.getLayoutParams()).leftMargin = horizontalMargin[0];
		((LinearLayout.LayoutParams) button5.getLayoutParams()).leftMargin = horizontalMargin[0];
		((LinearLayout.LayoutParams) button6.getLayoutParams()).leftMargin = horizontalMargin[0];
		((LinearLayout.LayoutParams) button7.getLayoutParams()).leftMargin = horizontalMargin[0];

		((LinearLayout.LayoutParams) button9.getLayoutParams()).leftMargin = horizontalMargin[0];
		((LinearLayout.LayoutParams) button10.getLayoutParams()).leftMargin = horizontalMargin[0];
		((LinearLayout.LayoutParams) button11.getLayoutParams()).leftMargin = horizontalMargin[0];
		((LinearLayout.LayoutParams) button12.getLayoutParams()).leftMargin = horizontalMargin[0];
		((LinearLayout.LayoutParams) button13.getLayoutParams()).leftMargin = horizontalMargin[0];
		((LinearLayout.LayoutParams) button14.getLayoutParams()).leftMargin = horizontalMargin[0];

		((LinearLayout.LayoutParams) button16.getLayoutParams()).leftMargin = horizontalMargin[0];
		((LinearLayout.LayoutParams) button17.getLayoutParams()).leftMargin = horizontalMargin[0];
		((LinearLayout.LayoutParams) button18.getLayoutParams()).leftMargin = horizontalMargin[0];
		((LinearLayout.LayoutParams) button19.getLayoutParams()).leftMargin = horizontalMargin[0];
		((LinearLayout.LayoutParams) button20.getLayoutParams()).leftMargin = horizontalMargin[0];

		((LinearLayout.LayoutParams) button1.getLayoutParams()).leftMargin = rowStartMargin[0];
		((LinearLayout.LayoutParams) button8.getLayoutParams()).leftMargin = rowStartMargin[0];
		((LinearLayout.LayoutParams) button15.getLayoutParams()).leftMargin = rowStartMargin[0];

		// The send button is built in code and placed in the navigation bar, replacing the button
		// looked up from the inflated view.
		submitButton = new Button(getActivity());
		submitButton.setBackgroundDrawable(AppsImageFactory.getInstance()
				.getDrawable(getActivity(),
						R.drawable.apps_base_navigation_bar_right_button_selector));
		submitButton.setText("发送");
		submitButton.setTextColor(Color.parseColor("#ffffff"));
		submitButton.setTextSize(14f);
		submitButton.setPadding(0, 0, 0, 0);
		// 50 by 28 dp, 10 dp from the right edge and centred vertically in the bar.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				AppsPxUtil.dip2px(getActivity(), 50f),
				AppsPxUtil.dip2px(getActivity(), 28f));
		p.rightMargin = AppsPxUtil.dip2px(getActivity(), 10f);
		p.addRule(RelativeLayout.CENTER_VERTICAL);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		navView.addView(submitButton, p);
		// Click handling goes through this fragment's onClick, which tells the send button apart
		// by reference.
		submitButton.setOnClickListener(this);
	}

	public void submit(String content) {
		// The comment is tied to the page's article id and types, plus the member id of the
		// current session.
		String articleId = fragmentInfo.getId();
		String types = fragmentInfo.types;
		Map<String, String> params = new HashMap<String, String>();
		params.put("articleId", articleId);
		params.put("memberId",
				IDSessionCenter.getCurrentMemberId(getActivity()));
		params.put("content", content);
		params.put("types", types);
		showLoadingDialog(
				AppsCommonUtil.getString(getActivity(),
						R.string.str_app_submiting), this);
		// The action tag names this request; httpRequestDidFinish handles its response without
		// checking the tag.
		request.post(this, "visitor/cms/comment/create.htm", params, "submit");
	}

	@Override
	public void onClick(View v) {
		if (v == submitButton) {
			String content = contentEditText.getText().toString();
			// The length limit is checked before emptiness, so a text over 200 words gets the
			// limit message. Emoticon codes count toward that limit as getWordCount counts them.
			if (AppsCommonUtil.getWordCount(content) > 200) {
				// The string resource holds a # placeholder that is replaced by the limit, 200.
				String limitTips = AppsCommonUtil.getString(getActivity(), R.string.str_post_content_limit).replace("#", "200");
				showToast(limitTips, 2000);
				
			} else if (AppsCommonUtil.stringIsEmpty(content)) {
				showToast(AppsCommonUtil.getString(getActivity(),
						R.string.str_post_comment_empty), 2000);
			} else {
				submit(content);
			}
		} else if (v == backButton) {
			navigationFragment.pop();
		} else {
			// emoticon buttons insert their tag at the cursor
			Integer tag = (Integer) v.getTag();
			// Tag 3, for example, inserts the text "[emoj3]".
			String emotion = "[emoj" + tag + "]";
			// The code goes in at the selection start, so any selected text is kept and the code
			// is placed before it.
			int index = contentEditText.getSelectionStart();
			Editable editable = contentEditText.getText();
			editable.insert(index, emotion);
		}

	}

	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action,
			String responseData, String actionTag) {

		// The reply text is unwrapped here and parsed by filterStatusResponse on a background
		// callback.
		final String json = AppsCommonUtil
				.replaceCallback(responseData, "null");

		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				return AppsBaseDTO.filterStatusResponse(json);
			}
		}, new AppsSynCallback.ForegroundCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void callback(Object result) {
				// Stays false unless the reply carries a status equal to 1; a missing status,
				// another value or a bad cast all count as failure.
				boolean success = false;
				if (result != null) {
					try {
						Map<String, Object> response = (Map<String, Object>) result;
						if (response.get("status") != null) {
							Integer statusCode = AppsCommonUtil
									.objToInt(response.get("status"));
							if (statusCode == 1) {
								success = true;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (!success) {
					dismissLoading();
					showToast(
							AppsCommonUtil.getString(getActivity(),
									R.string.str_post_comment_fail), 2000);
				} else {
					dismissLoading();
					// Passing this fragment as the listener makes the toast call toastDidCancelled
					// when it ends, which starts the refresh notification.
					showToast(
							AppsCommonUtil.getString(getActivity(),
									R.string.str_post_comment_success), 2000, IDMainCommentFragment.this);
					// The 2000 ms delay matches the success toast's duration, so the page closes
					// as the toast ends.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// The page pops only if it is still in front, so it does not pop a
							// page the user has already moved to.
							if (isResumed()) navigationFragment.pop();
						}
					}, 2000L);
				}
			}
		});
	}

	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action,
			String actionTag) {
		// A network failure only closes the loading dialog and shows the load error; the text
		// stays in the box so it can be sent again.
		dismissLoading();
		showToast(AppsCommonUtil.getString(getActivity(),
				R.string.str_app_loading_error), 2000);
	}

	@Override
	public void toastDidCancelled() {
		// Reached through the success toast, so the refresh is sent only after a comment has been
		// posted.
		sendRefreshNotification();
	}
	
	@Override
	public void onCancelLoadingDialog() {
		dismissLoading();
		// Cancelling the dialog also cancels the request, so a late reply cannot show a toast or
		// pop the page.
		request.cancelRequest();
	}

}
