/*
 * Builds one pill-shaped button for AppsScrollBar: a centered TextView inside a LinearLayout that
 * listens for its own clicks. The owner assigns an index and a listener, and a click hands that
 * index back through the listener. setSelected switches the background and text color between two
 * looks and enables or disables the button, which is how the bar shows and locks the current
 * choice.
 */
package com.drareno.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsPxUtil;

public class AppsScrollBarButton extends LinearLayout implements View.OnClickListener {
	private Context context;
	private int index;
	private TextView textView;
	private boolean selected=false;
	private AppsScrollBarButtonListener listener;
	
	public AppsScrollBarButton(Context context) {
		super(context);
		initView(context);
		initListener();
	}

	public AppsScrollBarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		initListener();
	}

	public AppsScrollBarButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
		initListener();
	}

	/**
	 * The round-border background set here lasts only until the first setSelected call, which
	 * replaces it with one of the two message drawables. The 10 dp side margins keep the text off
	 * the button's edges.
	 */
	private void initView(Context context){
		this.context = context;
		this.setGravity(Gravity.CENTER);
		this.setBackgroundDrawable(AppsImageFactory.getInstance().
				getDrawable(context, R.drawable.apps_scroll_bar_button_null_round_border_shape));
		textView=new TextView(context);
		textView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.leftMargin=AppsPxUtil.dip2px(context, 10);
		param.rightMargin=AppsPxUtil.dip2px(context, 10);
		this.addView(textView,param);
	}
	
	private void initListener(){
		this.setOnClickListener(this);
	}
	
	public interface AppsScrollBarButtonListener{
		void scrollBarButtonDidClick(AppsScrollBarButton button,int index);
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setText(String text) {
		textView.setText(text);
	}
	
	public void setTextSize(int textSize) {
		textView.setTextSize(textSize);
	}
	
	public void setTextColor(int textColor) {
		textView.setTextColor(textColor);
	}
	
	/**
	 * Android does not deliver clicks to a disabled view, so onClick, and with it the bar's
	 * listener, runs only for unselected buttons.
	 */
	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
		// a selected button cannot be clicked again
		this.setEnabled(!selected);
		if(selected){
			this.setBackgroundDrawable(AppsImageFactory.getInstance().
					getDrawable(context, R.drawable.message_01_4));
			textView.setTextColor(context.getResources().getColor(R.color.white));
		}else {
			this.setBackgroundDrawable(AppsImageFactory.getInstance().
					getDrawable(context, R.drawable.message_01_3));
			textView.setTextColor(context.getResources().getColor(R.color.darkGray));
		}
	}
	
	public void setListener(AppsScrollBarButtonListener listener) {
		this.listener = listener;
	}
	
	/**
	 * initListener registers the button as its own click listener, so the view == this check
	 * passes for its own clicks; with no listener set, clicks do nothing.
	 */
	@Override
	public void onClick(View view) {
		if(view==this&&listener!=null){
			listener.scrollBarButtonDidClick(this, index);
		}
	}

}
