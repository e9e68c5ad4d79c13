/*
 * Presents a form for editing the current member's profile (name, area, birthday, email, society,
 * signature, Weibo, keyword and gender) and posts it to the server. onCreateView inflates the
 * layout, initView binds the fields and adds a save button to the shared navigation bar, and
 * updateUI then fills the form from fragmentInfo.detailArticle when one is present. Pressing save
 * checks the name and email, and then submit posts every field. The response is parsed on a
 * background thread and handled on the foreground one, which shows the server message and pops the
 * screen on success. The gender choice is held in currentGender rather than read back from the
 * views.
 */
package com.drareno.tabs.usercenter;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class IDUserCenterChangeInfoFragment extends AppsNormalFragment {

    private View view;
    private Button backButton, submitButton;
    private EditText editText1, editText2, editText4, editText5, editText6, editText7, editText8;
    /**
     * Holds the birthday; it is a TextView whose text is set by updateUI or by the date picker
     * opened through chooseDateLayout.
     */
    private TextView editText3;
    private Button genderButton1, genderButton2;
    /**
     * Either M or F, sent as the sex parameter; it stays M unless updateUI or a gender button sets
     * it to F.
     */
    private String currentGender="M";
    /**
     * Replaced with a new dialog on each tap of chooseDateLayout.
     */
    private DatePickerDialog datePickerDialog;
    private LinearLayout chooseDateLayout;

    public IDUserCenterChangeInfoFragment(AppsRootFragment rootFragment, int layoutID) {
        super(rootFragment, layoutID);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragement_user_center_change_info, container, false);
        initView(view);
        // Must follow initView because it writes into the fields bound there.
        updateUI();
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        this.setTitle("修改基本资料");
        // submitButton here is the navigation bar button built in initView; it sits in the shared
        // navigation view, so onStop hides it and onDestroy removes it.
        submitButton.setVisibility(View.VISIBLE);
    }

    public void onStop() {
        super.onStop();
        submitButton.setVisibility(View.GONE);
    }

    public void onDestroy() {
        super.onDestroy();
        RelativeLayout navView = (RelativeLayout) this.getNavigationView();
        navView.removeView(submitButton);
    }

    public void initView(View view) {
        editText1 = AppsUIFactory.defaultFactory().findEditTextById(view, R.id.editText1);
        editText2 = AppsUIFactory.defaultFactory().findEditTextById(view, R.id.editText2);
        editText3 = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.editText3);
        editText4 = AppsUIFactory.defaultFactory().findEditTextById(view, R.id.editText4);
        editText5 = AppsUIFactory.defaultFactory().findEditTextById(view, R.id.editText5);
        editText6 = AppsUIFactory.defaultFactory().findEditTextById(view, R.id.editText6);
        editText7 = AppsUIFactory.defaultFactory().findEditTextById(view, R.id.editText7);
        editText8 = AppsUIFactory.defaultFactory().findEditTextById(view, R.id.editText8);
        backButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.backButton, this);
        // This lookup is overwritten a few lines below when the field is reassigned to a new
        // navigation bar button, so onClick compares only against that new button.
        submitButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.submitButton, this);
        genderButton1 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.genderButton1, this);
        genderButton2 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.genderButton2, this);
        chooseDateLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(view, R.id.chooseDateLayout, this);
        submitButton = new Button(getActivity());
        submitButton.setTextSize(14.0f);
        submitButton.setGravity(Gravity.CENTER);
        submitButton.setPadding(0, 0, 0, 0);
        submitButton.setTextColor(Color.parseColor("#ffffff"));

        // Two bitmaps are combined into a state selector for the button background; getSelector
        // decides which state each bitmap serves.
        StateListDrawable d = AppsCommonUtil.getSelector(new Bitmap[]{
                AppsImageFactory.getInstance().getBitmap(getActivity(), R.drawable.design_c_112),
                AppsImageFactory.getInstance().getBitmap(getActivity(), R.drawable.design_c_112_2)
        });

        submitButton.setBackgroundDrawable(d);
        submitButton.setText("保存");
        RelativeLayout navView = (RelativeLayout) this.getNavigationView();
        navView.removeView(submitButton);
        // 50 by 28 dp in pixels, anchored right and vertically centred with a 10 dp right margin.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(AppsPxUtil.dip2px(this.getActivity(), 50.0f), AppsPxUtil.dip2px(this.getActivity(), 28.0f));

        p.rightMargin = AppsPxUtil.dip2px(this.getActivity(), 10.0f);
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        navView.addView(submitButton, p);
        submitButton.setOnClickListener(this);
    }

    public void updateUI() {
        // Without detailArticle the form stays empty and gender keeps its default of M; each value
        // goes through objToString before it is shown.
        if (fragmentInfo.detailArticle != null) {
            String nickname = AppsCommonUtil.objToString(fragmentInfo.detailArticle.getName());
            String gender = AppsCommonUtil.objToString(fragmentInfo.detailArticle.getSex());
            String birthday = AppsCommonUtil.objToString(fragmentInfo.detailArticle.getBirthday());
            String email = AppsCommonUtil.objToString(fragmentInfo.detailArticle.getEmail());
            String sign = AppsCommonUtil.objToString(fragmentInfo.detailArticle.getSign());
            String area = AppsCommonUtil.objToString(fragmentInfo.detailArticle.getArea());
            String society = AppsCommonUtil.objToString(fragmentInfo.detailArticle.getSociety());
            String weibo = AppsCommonUtil.objToString(fragmentInfo.detailArticle.getWeibo());
            String position = AppsCommonUtil.objToString(fragmentInfo.detailArticle.getKeyword());
            
            editText1.setText(nickname);
            editText2.setText(area);
            editText3.setText(birthday);
            editText4.setText(email);
            editText5.setText(society);
            editText6.setText(sign);
            editText7.setText(weibo);
            editText8.setText(position);
            // The button of the selected gender is disabled and the other is enabled:
            // genderButton2 stands for F and genderButton1 for M, which matches onClick.
            if(AppsCommonUtil.isEqual(gender, "F")){
            	genderButton1.setEnabled(true);
            	genderButton2.setEnabled(false);
            	currentGender="F";
            }else{
            	genderButton1.setEnabled(false);
            	genderButton2.setEnabled(true);
            	currentGender="M";
            }
        }
    }

    public void submit(){
        
        // Every field is sent as typed, including empty ones; only the name and email are checked,
        // in onClick, before this runs.
        String nickname = editText1.getText().toString();
        String area = editText2.getText().toString();
        String birthday = editText3.getText().toString();
        String email = editText4.getText().toString();
        String society = editText5.getText().toString();
        String sign = editText6.getText().toString();
        String gender = currentGender;
        String weibo = editText7.getText().toString();
        String position = editText8.getText().toString();
        Map<String,String> params = new HashMap<String, String>();
        params.put("memberId",IDSessionCenter.getCurrentMemberId(getActivity()));
        params.put("sex",gender);
        params.put("birthday",birthday);
        params.put("email",email);
        params.put("society",society);
        params.put("sign",sign);
        params.put("area",area);
        params.put("weibo",weibo);
        params.put("name",nickname);
        params.put("keyword",position);
        // This fragment is passed as the listener, and its onCancelToast cancels the request.
        this.showLoadingToast(AppsCommonUtil.getString(getActivity(),R.string.str_app_submiting),this);
        // The reply comes back through httpRequestDidFinish, or through httpRequestDidFail on
        // failure, tagged with the action submit.
        request.post(this,"visitor/designer/info/updateMemberInfo.htm",params,"submit");
    }
    @Override
    public void onClick(View v) {

        if (v == this.backButton) {
            this.navigationFragment.pop();
        } else if (v == this.submitButton) {

            // The name is checked before the email, so when both are empty only the name message
            // shows, for 1500 ms.
            if (AppsCommonUtil.stringIsEmpty(editText1.getText().toString())) {
                this.showToast("昵称不能为空", 1500);
            }else if (AppsCommonUtil.stringIsEmpty(editText4.getText().toString())) {
                this.showToast("邮箱不能为空", 1500);
            } else  {
                /*send to server....*/
                submit();
            }
        }else if(v==this.genderButton1){
        	// The disabled button marks the current selection, so choosing M disables
        	// genderButton1 and enables the other.
        	this.currentGender ="M";
        	this.genderButton1.setEnabled(false);
        	this.genderButton2.setEnabled(true);
        }else if(v==this.genderButton2){
        	this.currentGender ="F";
        	this.genderButton1.setEnabled(true);
        	this.genderButton2.setEnabled(false);
        }else if(v==this.chooseDateLayout){
        	
        	String dateStr;
        	
        	int year=0, monthOfYear=0, dayOfMonth=0;
        	
        	// A non-empty birthday is read as year, month and day separated by hyphens, each part
        	// parsed with objToInt; the month is made zero-based for the picker, so 03 becomes 2.
        	if(AppsCommonUtil.stringIsEmpty(editText3.getText().toString())){
        		//do nothing
        	}else{
        		dateStr = editText3.getText().toString();
        		year = AppsCommonUtil.objToInt(dateStr.split("[-]")[0]);
        		monthOfYear = AppsCommonUtil.objToInt(dateStr.split("[-]")[1])-1; //月份是从0开始的
        		dayOfMonth = AppsCommonUtil.objToInt(dateStr.split("[-]")[2]);
        	}
            // 初始化日期改动监听器
            DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                	
                	String mStr = "";
                	
                	if((month+1)<10){
                		mStr="0"+(month+1);
                	}else{
                		mStr=(month+1)+"";
                	}
                	
                	String dStr = "";
                	
                	if(day<10){
                		dStr="0"+day;
                	}else{
                		dStr=day+"";
                	}
                	
                	String dateString = year+"-"+mStr+"-"+dStr;
                	
                	editText3.setText(dateString);
                }

            };
            
            // 初始化datePickerDialog
            Calendar calendar = Calendar.getInstance();
            
            // Zero means no year was parsed, so the picker opens on the current year; a zero day
            // below likewise falls back to today's day.
            if(year==0){
            	year = calendar.get(Calendar.YEAR);
            }
            	
            // January is month 0, so only fall back when no date was parsed
            if(monthOfYear==0 && AppsCommonUtil.stringIsEmpty(editText3.getText().toString())){
            	monthOfYear = calendar.get(Calendar.MONTH);
            	
            }
            if(dayOfMonth == 0){
            	dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            }
            datePickerDialog = new DatePickerDialog(getActivity(), dateListener,
                    year,
                    monthOfYear,
                    dayOfMonth);
            datePickerDialog.show();

        }

    }

    @Override
    public void httpRequestDidFinish(AppsHttpRequest request, String action, final String response, String requestCode) {
        final String json = AppsCommonUtil.replaceCallback(response, "null");
        AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
            @Override
            public Object callback() {
            	// filterStatusResponse runs on the background thread, and its map is passed to the
            	// foreground callback as an Object.
            	Map<String,Object> map = AppsBaseDTO.filterStatusResponse(json);
                return map;
            }
        },new AppsSynCallback.ForegroundCallback() {
            @Override
            public void callback(Object object) {
                Map<String,Object> result = null;
                Integer status = null;
                String message = null;
                // A failed cast or conversion is caught and leaves status null, which counts as
                // failure below; a map without a status entry also leaves both status and message
                // null.
                try{
                    result = (Map<String, Object>) object;
                    if(result!=null){
                        if(result.get("status")!=null){
                            status = AppsCommonUtil.objToInt(result.get("status"));
                            message = AppsCommonUtil.objToString(result.get("message"));
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Only status 1 counts as success. The server message is shown when present, and
                // otherwise a generic save failure or success string; on success the screen is
                // also popped.
                boolean isSuccess = status!=null && status.intValue()==1;
                if(!isSuccess){
                	IDUserCenterChangeInfoFragment.this.dismissToast();
                	IDUserCenterChangeInfoFragment.this.showToast(message!=null?message:AppsCommonUtil.getString(IDUserCenterChangeInfoFragment.this.getActivity(),R.string.str_save_fail),2000);
                }else{
                    IDUserCenterChangeInfoFragment.this.dismissToast();
                    IDUserCenterChangeInfoFragment.this.showToast(message!=null?message:AppsCommonUtil.getString(IDUserCenterChangeInfoFragment.this.getActivity(),R.string.str_save_success),2000);
                    IDUserCenterChangeInfoFragment.this.navigationFragment.pop();
                }
            }
        });
    }


    @Override
    public void httpRequestDidFail(AppsHttpRequest request, String action, String requestCode) {
    	// Dismisses the loading toast from submit before the error shows for 2000 ms.
    	this.dismissToast();
        this.showToast(AppsCommonUtil.getString(getActivity(),R.string.str_app_loading_error),2000);
    }

    @Override
    public void onCancelToast() {
        // Reached when the loading toast from submit is cancelled, and it stops the pending
        // request.
        request.cancelRequest();
    }
}
