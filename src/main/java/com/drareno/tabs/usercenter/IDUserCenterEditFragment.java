/*
 * Lets the user edit one field of their member profile, chosen by editType, and sends the whole
 * profile back to the server. onCreateView builds the views, adds a save button to the shared
 * navigation bar, and fills the edit box from fragmentInfo.detailArticle. onResume then sets the
 * title and hint for that field. On save, onClick checks the text for the field, and submit copies
 * every profile field, swaps in the edited one and posts them all with the member id. The reply is
 * parsed through AppsSynCallback, and on success the fragment pops itself after two seconds.
 * updateUI reads editType during onCreateView, so editType has to be set before then.
 */
package com.drareno.tabs.usercenter;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class IDUserCenterEditFragment extends AppsNormalFragment {
	private EditText editText;
	private TextView tipTextView;
	/**
	 * Opens a picker instead of free typing. updateUI makes it visible only for sex (1) and
	 * birthday (3), and clicks on it reach onClick because initView passes this as the listener.
	 */
	private Button chooseLayout;
	private RelativeLayout touchLayout;
	/**
	 * Created in code and added to the navigation view rather than to this fragment's layout, so
	 * onResume, onStop and onDestroy have to show, hide and remove it.
	 */
	private Button submitButton;
	public int editType = -1;//0昵称，1性别，2所在地，3生日，4微博，5电话，6QQ，7公司，8职务，9行业
	private DatePickerDialog datePickerDialog;
	
	public IDUserCenterEditFragment(AppsRootFragment rootFragment, int containerId) {
		super(rootFragment, containerId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must run before updateUI, because updateUI writes into editText and
		// chooseLayout, which initView looks up.
		View v = inflater.inflate(R.layout.fragement_user_center_edit, container, false);
		initView(v);
		updateUI();
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// For types 1 and 3 the tip text is left as the layout sets it, since those values come
		// from a picker.
		if(editType == 0){
			setTitle("昵称");
			tipTextView.setText("4-30个字符，支持中英文、数字");
		}
		else if(editType == 1){
			setTitle("性别");
		}
		else if(editType == 2){
			setTitle("所在地");
			tipTextView.setText("30个字符以内，且不能为空");
		}
		else if(editType == 3){
			setTitle("生日");
		}
		else if(editType == 4){
			setTitle("微博");
			tipTextView.setText("30个字符以内，且不能为空");
		}
		else if(editType == 5){
			setTitle("电话");
			tipTextView.setText("30个字符以内，且不能为空");
		}
		else if(editType == 6){
			setTitle("QQ");
			tipTextView.setText("30个字符以内，且不能为空");
		}
		else if(editType == 7){
			setTitle("公司");
			tipTextView.setText("30个字符以内，且不能为空");
		}
		else if(editType == 8){
			setTitle("职务");
			tipTextView.setText("30个字符以内，且不能为空");
		}
		else if(editType == 9){
			setTitle("行业");
			tipTextView.setText("30个字符以内，且不能为空");
		}
		// The navigation view is shared, so the save button is shown on each resume and hidden in
		// onStop; it then appears only while this fragment is in front.
		submitButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		submitButton.setVisibility(View.GONE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Takes the button out of the shared navigation view so it does not stay there after this
		// fragment is gone.
		RelativeLayout navigationView = (RelativeLayout)this.getNavigationView();
		navigationView.removeView(submitButton);
	}
	
	public void initView(View v){
		editText = AppsUIFactory.defaultFactory().findEditTextById(v, R.id.editText);
		tipTextView = AppsUIFactory.defaultFactory().findTextViewById(v, R.id.tipTextView);
		chooseLayout = AppsUIFactory.defaultFactory().findButtonById(v, R.id.chooseLayout, this);
		touchLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(v, R.id.touchLayout1, null);
		submitButton = new Button(getActivity());
		submitButton.setTextSize(14);
		submitButton.setGravity(Gravity.CENTER);
		submitButton.setPadding(0, 0, 0, 0);
		submitButton.setTextColor(Color.parseColor("#ffffff"));
		submitButton.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(getActivity(), R.drawable.apps_base_navigation_bar_right_button_selector));
		submitButton.setText("保存");
		RelativeLayout navigationView = (RelativeLayout)this.getNavigationView();
		navigationView.removeView(submitButton);
		// Sizes the save button at 50 by 28 dp, with a 10 dp right margin, and places it
		// vertically centred at the right edge of the bar.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(AppsPxUtil.dip2px(getActivity(), 50), AppsPxUtil.dip2px(getActivity(), 28));
		p.rightMargin = AppsPxUtil.dip2px(getActivity(), 10);
		p.addRule(RelativeLayout.CENTER_VERTICAL);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		navigationView.addView(submitButton, p);
		submitButton.setOnClickListener(this);
		
		// touchLayout and tipTextView both take the size fitSize returns for 291 by 41, with index
		// 0 as the width and index 1 as the height.
		int[] fitSize = AppsCommonUtil.fitSize(getActivity(), 291, 41);
		touchLayout.getLayoutParams().width = fitSize[0];
		touchLayout.getLayoutParams().height = fitSize[1];
		tipTextView.getLayoutParams().width = fitSize[0];
		tipTextView.getLayoutParams().height = fitSize[1];
	}
	
	public void updateUI(){
		// When detailArticle is null the box stays empty and chooseLayout keeps whatever
		// visibility the layout gives it.
		if(this.fragmentInfo.detailArticle != null){
			if(editType == 0){
				String name = this.fragmentInfo.detailArticle.getName();
				editText.setText(name);
				chooseLayout.setVisibility(View.GONE);
			}
			else if(editType == 1){
				// Any sex value that isEqual does not match to "F" is shown as 男. submit maps the
				// text back to "F" or "M".
				if(AppsCommonUtil.isEqual(this.fragmentInfo.detailArticle.getSex(), "F")){
					editText.setText("女");
				}
				else{
					editText.setText("男");
				}
				chooseLayout.setVisibility(View.VISIBLE);
			}
			else if(editType == 2){
				String area = this.fragmentInfo.detailArticle.getArea();
				editText.setText(area);
				chooseLayout.setVisibility(View.GONE);
			}
			else if(editType == 3){
				String birthday = this.fragmentInfo.detailArticle.getBirthday();
				editText.setText(birthday);
				chooseLayout.setVisibility(View.VISIBLE);
			}
			else if(editType == 4){
				String weibo = this.fragmentInfo.detailArticle.getWeibo();
				editText.setText(weibo);
				chooseLayout.setVisibility(View.GONE);
			}
			else if(editType == 5){
				String phone = this.fragmentInfo.detailArticle.getPhone();
				editText.setText(phone);
				chooseLayout.setVisibility(View.GONE);
			}
			else if(editType == 6){
				String qq = this.fragmentInfo.detailArticle.getQq();
				editText.setText(qq);
				chooseLayout.setVisibility(View.GONE);
			}
			else if(editType == 7){
				String company = this.fragmentInfo.detailArticle.getCompany();
				editText.setText(company);
				chooseLayout.setVisibility(View.GONE);
			}
			else if(editType == 8){
				// Type 8 is titled 职务 in onResume but reads the keyword field, and submit sends it
				// under the "keyword" key.
				String keyword = this.fragmentInfo.detailArticle.getKeyword();
				editText.setText(keyword);
				chooseLayout.setVisibility(View.GONE);
			}
			else if(editType == 9){
				String trade = this.fragmentInfo.detailArticle.getTrade();
				editText.setText(trade);
				chooseLayout.setVisibility(View.GONE);
			}
		}
	}
	
	public void submit(){
		// Starts from the stored values of all ten fields, so the server gets the full profile
		// with only the edited field replaced below. detailArticle has to be non-null here.
		String name = this.fragmentInfo.detailArticle.getName();
		String area = this.fragmentInfo.detailArticle.getArea();
		String birthday = this.fragmentInfo.detailArticle.getBirthday();
		String gender = this.fragmentInfo.detailArticle.getSex();
		String weibo = this.fragmentInfo.detailArticle.getWeibo();
		String company = this.fragmentInfo.detailArticle.getCompany();
		String keyword = this.fragmentInfo.detailArticle.getKeyword();
		String trade = this.fragmentInfo.detailArticle.getTrade();
		String phone = this.fragmentInfo.detailArticle.getPhone();
		String qq = this.fragmentInfo.detailArticle.getQq();
		String editContent = this.editText.getText().toString();
		if(editType == 0){
			name = editContent;
		}
		else if(editType == 1){
			// Only the exact text 女 becomes "F"; anything else, including an empty box, becomes
			// "M".
			if(editContent.equals("女")){
				gender = "F";
			}
			else{
				gender = "M";
			}
		}
		else if(editType == 2){
			area = editContent;
		}
		else if(editType == 3){
			birthday = editContent;
		}
		else if(editType == 4){
			weibo = editContent;
		}
		else if(editType == 5){
			phone = editContent;
		}
		else if(editType == 6){
			qq = editContent;
		}
		else if(editType == 7){
			company = editContent;
		}
		else if(editType == 8){
			keyword = editContent;
		}
		else if(editType == 9){
			trade = editContent;
		}
		Map<String, String> posts = new HashMap<String, String>();
		// The member id is read from IDSessionCenter on each submit, not stored in this fragment.
		posts.put("memberId", IDSessionCenter.getCurrentMemberId(getActivity()));
		posts.put("sex", gender);
		posts.put("birthday", birthday);
		posts.put("area", area);
		posts.put("weibo", weibo);
		posts.put("name", name);
		posts.put("phone", phone);
		posts.put("qq", qq);
		posts.put("keyword", keyword);
		posts.put("company", company);
		posts.put("trade", trade);
		// Passing this as the toast owner lets cancelling the loading toast reach onCancelToast,
		// which cancels the request.
		this.showLoadingToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_submiting), IDUserCenterEditFragment.this);
		// The reply comes back through httpRequestDidFinish or httpRequestDidFail; the "submit"
		// tag is not checked there.
		request.post(IDUserCenterEditFragment.this, "visitor/designer/info/updateMemberInfo.htm", posts, "submit");
	}
	
	@Override
	public void onClick(View v) {
		if(v == submitButton){
			String editContent = this.editText.getText().toString();
			if(editType == 0){
				// A name passes only when getWordCount is from 2 to 15 inclusive, so a count of 16
				// is refused with a toast. Types 2 and 4 to 9 below accept 1 to 15. Types 1 and 3
				// have no check because their text comes from a picker.
				if(AppsCommonUtil.getWordCount(editContent) < 2 || AppsCommonUtil.getWordCount(editContent) > 15){
					this.showToast("4-30个字符，支持中英文、数字", 1500);
					return;
				}
			}
			else if(editType == 1){
				
			}
			else if(editType == 2){
				if(AppsCommonUtil.getWordCount(editContent) == 0 || AppsCommonUtil.getWordCount(editContent) > 15){
					this.showToast("30个字符以内，且不能为空", 1500);
					return;
				}
			}
			else if(editType == 3){
				
			}
			else if(editType == 4){
				if(AppsCommonUtil.getWordCount(editContent) == 0 || AppsCommonUtil.getWordCount(editContent) > 15){
					this.showToast("30个字符以内，且不能为空", 1500);
					return;
				}
			}
			else if(editType == 5){
				if(AppsCommonUtil.getWordCount(editContent) == 0 || AppsCommonUtil.getWordCount(editContent) > 15){
					this.showToast("30个字符以内，且不能为空", 1500);
					return;
				}
			}
			else if(editType == 6){
				if(AppsCommonUtil.getWordCount(editContent) == 0 || AppsCommonUtil.getWordCount(editContent) > 15){
					this.showToast("30个字符以内，且不能为空", 1500);
					return;
				}
			}
			else if(editType == 7){
				if(AppsCommonUtil.getWordCount(editContent) == 0 || AppsCommonUtil.getWordCount(editContent) > 15){
					this.showToast("30个字符以内，且不能为空", 1500);
					return;
				}
			}
			else if(editType == 8){
				if(AppsCommonUtil.getWordCount(editContent) == 0 || AppsCommonUtil.getWordCount(editContent) > 15){
					this.showToast("30个字符以内，且不能为空", 1500);
					return;
				}
			}
			else if(editType == 9){
				if(AppsCommonUtil.getWordCount(editContent) == 0 || AppsCommonUtil.getWordCount(editContent) > 15){
					this.showToast("30个字符以内，且不能为空", 1500);
					return;
				}
			}
			// Reached only when the check for the current type did not return early.
			submit();
		}
		else if(v == chooseLayout){
			if(editType == 3){
				int y = 0;
				// -1 marks "no month parsed"; 0 is a valid month (January)
				int m = -1;
				int d = 0;
				if(!AppsCommonUtil.stringIsEmpty(editText.getText().toString())){
					String dateText = editText.getText().toString();
					// Expects text with at least three parts split on '-'. The middle part is made
					// zero-based for DatePicker, so a middle part of 03 gives m = 2.
					y = AppsCommonUtil.objToInt(dateText.split("[-]")[0]);
					m = AppsCommonUtil.objToInt(dateText.split("[-]")[1]) - 1;
					d = AppsCommonUtil.objToInt(dateText.split("[-]")[2]);
				}
				DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Pads month and day to two digits: monthOfYear 2 and dayOfMonth 7 give
						// "03" and "07", matching the form that the parsing above reads back.
						String m = (monthOfYear+1) < 10 ? ("0"+(monthOfYear+1)) : (""+(monthOfYear+1));
						String d = (dayOfMonth) < 10 ? ("0"+dayOfMonth) : (""+dayOfMonth);
						String dateString = ""+year+"-"+m+"-"+d;
						editText.setText(dateString);
					}
				};
				Calendar calendar = Calendar.getInstance();
				// Each part falls back to today's calendar value when it was not parsed: a year of
				// 0, a negative month or a day of 0.
				datePickerDialog = new DatePickerDialog(getActivity(), callBack, y != 0 ? y : calendar.get(Calendar.YEAR), m >= 0 ? m : calendar.get(Calendar.MONTH), d != 0 ? d : calendar.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
			else if(editType == 1){
				// The order of this array fixes the mapping: which 0 sets 男 and which 1 sets 女,
				// and submit then turns that text into "M" or "F".
				final String[] ss = new String[]{"男", "女"};
				new AlertDialog.Builder(getActivity()).setTitle("性别").setItems(ss, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						editText.setText(ss[which]);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		}
	}

	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String url,
			String responseBody, String tag) {
		final String json = AppsCommonUtil.replaceCallback(responseBody, "null");
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				// filterStatusResponse runs in the BackgroundCallback, and the map it returns is
				// handed to the ForegroundCallback as object.
				Map<String, Object> map = AppsBaseDTO.filterStatusResponse(json);
				return map;
			}
		}, new AppsSynCallback.ForegroundCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void callback(Object object) {
				// Counts as success only when status converts to 1. A null object, a missing
				// status, any other status, or a failed cast or conversion all count as failure.
				boolean isSuccess = false;
				String message = null;
				if(object != null){
					try {
						Map<String, Object> map = (Map<String, Object>)object;
						if(map.get("status") != null){
							Integer status = AppsCommonUtil.objToInt(map.get("status"));
							message = AppsCommonUtil.objToString(map.get("message"));
							if(status == 1){
								isSuccess = true;
							}
							else{
								isSuccess = false;
							}
						}
						else{
							isSuccess = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						isSuccess = false;
					}
				}
				if(!isSuccess){
					dismissToast();
					// Shows the server's message when one was read, and otherwise the stock
					// save-failed string.
					showToast(message == null ? AppsCommonUtil.getString(getActivity(), R.string.str_save_fail) : message, 2000);
				}
				else{
					dismissToast();
					showToast(message == null ? AppsCommonUtil.getString(getActivity(), R.string.str_save_success) : message, 2000);
					// The pop waits 2000 ms, the same time the success toast stays up, so the
					// message is seen before this fragment leaves the stack.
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
	public void httpRequestDidFail(AppsHttpRequest request, String url,
			String tag) {
		// A network failure only swaps the loading toast for an error toast; the user stays on
		// this screen with the text unchanged and can save again.
		this.dismissToast();
		this.showToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading_error), 2000);
	}

	@Override
	public void onCancelToast() {
		// Called when the loading toast shown by submit is cancelled, so the pending post does not
		// go on after the user backs out.
		this.request.cancelRequest();
	}
	
}
