/*
 * Shows a horizontal row of fixed-size buttons, one per string handed to setDataSource, and keeps
 * at most one of them selected. The dataSource and buttons lists run in parallel, so a button's
 * index is also its position in both. A tap goes from the button through scrollBarButtonDidClick
 * into updateUIByIndex, which restyles every button and then tells the listener. choose takes the
 * same path but does not tell the listener.
 */
package com.drareno.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.drareno.R;
import com.drareno.utilities.AppsPxUtil;

import java.util.ArrayList;
import java.util.List;

public class AppsScrollBar extends LinearLayout implements AppsScrollBarButton.AppsScrollBarButtonListener {

	private Context context;
	private List<String> dataSource=new ArrayList<String>();
	private List<AppsScrollBarButton> buttons=new ArrayList<AppsScrollBarButton>();
	private AppsScrollBarListener scrollBarListener;
	
	public AppsScrollBar(Context context) {
		super(context);
		initView(context);
	}

	public AppsScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AppsScrollBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context){
		this.context = context;
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setOrientation(LinearLayout.HORIZONTAL);
	}
	
	/**
	 * Rebuilds the child views from dataSource and appends to buttons, so callers must empty
	 * buttons first. Each button is 84 by 21 dp, with a 5 dp gap before every button but the
	 * first, so three items take 3*84 + 2*5 = 262 dp.
	 */
	private void updateUI(){
		this.removeAllViews();
		for(int i=0;i<dataSource.size();i++){
			String text=dataSource.get(i);
			AppsScrollBarButton button=new AppsScrollBarButton(context);
			button.setText(text);
			button.setTextSize(13);
			button.setIndex(i);
			button.setListener(this);
			button.setTextColor(context.getResources().getColor(R.color.darkGray));
			LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(AppsPxUtil.dip2px(context, 84),AppsPxUtil.dip2px(context, 21));
			if(i!=0){
				param.leftMargin=AppsPxUtil.dip2px(context,5);
			}
			this.addView(button,param);
			buttons.add(button);
		}
	}
	
	public void destroyUI(){
		this.dataSource.clear();
		this.removeAllViews();
		this.buttons.clear();
	}
	
	public interface AppsScrollBarListener{
		void onScrollBarDidSelect(AppsScrollBar scrollBar,int index);
	}
	
	public void setScrollBarListener(AppsScrollBarListener scrollBarListener) {
		this.scrollBarListener = scrollBarListener;
	}
	
	/**
	 * Copies the caller's strings, so later changes to that list don't reach the bar; no button is
	 * selected until choose or a tap.
	 */
	public void setDataSource(List<String> dataSource) {
		this.dataSource.clear();
		this.dataSource.addAll(dataSource);
		this.buttons.clear();
		updateUI();
	}
	
	/**
	 * Indexes past the end are ignored: after destroyUI the size is 0, so choose(0) compares 0 >
	 * -1 and returns.
	 */
	public void choose(int index) {
		if(index>dataSource.size()-1){
			return;
		}
		updateUIByIndex(index,false);
	}

	public void updateUIByIndex(int index,boolean isClick) {
		for(int i=0;i<buttons.size();i++){
			AppsScrollBarButton barButton=buttons.get(i);
			if(i==index){
				barButton.setSelected(true);
			}else {
				barButton.setSelected(false);
			}
		}
		
		if(isClick&&scrollBarListener!=null){
			scrollBarListener.onScrollBarDidSelect(this, index);
		}
	}

	@Override
	public void scrollBarButtonDidClick(AppsScrollBarButton button, int index) {
		updateUIByIndex(index,true);
	}

}
