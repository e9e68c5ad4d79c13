/*
 * Renders two row types from the fragment's shared list, both from one cell layout. Row 0 turns
 * `AppsArticle.toKeywords` into up to three rows of keyword buttons; every other row is an
 * enterprise card with text, thumbnail and rating. A tap on the highlighted keyword reports an
 * unselect to the listener, and a tap on any other keyword reports a select. The highlight follows
 * `currentKeyword`, which the listener sets back through `setCurrentKeyword`.
 */
package com.drareno.main.department;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.base.AppsBaseAdapter;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsPxUtil;
import com.drareno.views.AppsRatingView;
import com.drareno.views.AppsSmallRoundAngleImageView;
import com.drareno.vo.AppsArticle;

import java.util.List;

public class IDEnterPriseListFragmentAdapter extends AppsBaseAdapter{
	/**
	 * Compared with each button's keyword to choose the highlight; the setter keeps it non-null.
	 */
	public String currentKeyword="";
	public IDEnterPriseListFragmentAdapterListener listener;

	public IDEnterPriseListFragmentAdapter(Context context,int textViewResourceId,List objects) {
		super(context,textViewResourceId, objects);
	}

	public IDEnterPriseListFragmentAdapter(Context context, int resource,int textViewResourceId, List objects,View parentView) {
		super(context, resource,textViewResourceId, objects, parentView);
	}

	public IDEnterPriseListFragmentAdapter(Context context, int resource,int textViewResourceId, List objects) {
		super(context, resource,textViewResourceId,objects);
	}

	/**
	 * A recycled view may come from either row type, so every call sets the visibility of every
	 * section again.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			LayoutInflater inflater=LayoutInflater.from(context);
			convertView=inflater.inflate(R.layout.adapter_enterprise_list_cell, null);
		}
		View parentLayout=convertView.findViewById(R.id.parentLayout);
		LinearLayout keywordLayout1=(LinearLayout)convertView.findViewById(R.id.keywordLayout1);
		LinearLayout keywordLayout2=(LinearLayout)convertView.findViewById(R.id.keywordLayout2);
		LinearLayout keywordLayout3=(LinearLayout)convertView.findViewById(R.id.keywordLayout3);
		TextView textView1=(TextView)convertView.findViewById(R.id.textView1);
		TextView textView2=(TextView)convertView.findViewById(R.id.textView2);
		TextView textView3=(TextView)convertView.findViewById(R.id.textView3);
		TextView textView4=(TextView)convertView.findViewById(R.id.textView4);
		AppsSmallRoundAngleImageView thumbnailImageView=(AppsSmallRoundAngleImageView)convertView.findViewById(R.id.thumbnailImageView);
		AppsRatingView ratingView=(AppsRatingView)convertView.findViewById(R.id.ratingView);
		AppsArticle article=(AppsArticle)dataSource.get(position);
		// first row holds the keyword buttons, the rest are enterprise entries
		if(position==0){
			// The keyword row is 120dp high with a transparent background.
			AbsListView.LayoutParams parentLayoutParams=new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			parentLayoutParams.height=AppsPxUtil.dip2px(context, 120);
			parentLayout.setLayoutParams(parentLayoutParams);
			parentLayout.setBackgroundColor(Color.parseColor("#00000000"));
			parentLayout.setBackgroundDrawable(null);
			keywordLayout1.setVisibility(View.VISIBLE);
			keywordLayout2.setVisibility(View.VISIBLE);
			keywordLayout3.setVisibility(View.VISIBLE);
			textView1.setVisibility(View.GONE);
			textView2.setVisibility(View.GONE);
			textView3.setVisibility(View.GONE);
			textView4.setVisibility(View.GONE);
			thumbnailImageView.setVisibility(View.GONE);
			ratingView.setVisibility(View.GONE);
			if(article!=null){
				List<List<String>> keywords=article.toKeywords();
				// Old buttons are removed first, so rebinding a recycled row does not add
				// duplicates.
				keywordLayout1.removeAllViews();
				keywordLayout2.removeAllViews();
				keywordLayout3.removeAllViews();
				// Only keyword rows 0 to 2 have a layout; buttons for later rows are created but
				// never added.
				for(int i=0;i<keywords.size();i++){
					List<String> rowKeywords=keywords.get(i);
					for(int j=0;j<rowKeywords.size();j++){
						String key=rowKeywords.get(j);
						TextView button=new TextView(context);
						button.setTextSize(12.0f);
						button.setGravity(Gravity.CENTER);
						button.setClickable(true);
						LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
						// button width and background depend on the keyword length
						int width=0,height=28,drawableId=-1,drawableId2=-1;
						if(AppsCommonUtil.getWordCount(key)==2){
							width=50;
							drawableId=R.drawable.designer_menu_03;
							drawableId2=R.drawable.designer_menu_03_2;
						}
						else if(AppsCommonUtil.getWordCount(key)==3){
							width=60;
							drawableId=R.drawable.designer_menu_05;
							drawableId2=R.drawable.designer_menu_05_2;
						}
						else if(AppsCommonUtil.getWordCount(key)==4){
							width=80;
							drawableId=R.drawable.designer_menu_04;
							drawableId2=R.drawable.designer_menu_04_2;
						}
						else if(AppsCommonUtil.getWordCount(key)==5){
							width=86;
							drawableId=R.drawable.designer_menu_06;
							drawableId2=R.drawable.designer_menu_06_2;
						}
						params.width=AppsPxUtil.dip2px(context, width);
						params.height=AppsPxUtil.dip2px(context, height);
						// Every button except the first in its row gets a 5dp left gap.
						if(j!=0){
							params.leftMargin=AppsPxUtil.dip2px(context, 5);
						}
						if(i==0){
							keywordLayout1.addView(button, params);
						}
						else if(i==1){
							keywordLayout2.addView(button, params);
						}
						else if(i==2){
							keywordLayout3.addView(button, params);
						}
						button.setText(key);
						// The tag carries the keyword so the shared click logic reads it from the
						// clicked view.
						button.setTag(key);
						button.setTextColor(Color.parseColor("#FF555555"));
						// The selected keyword uses the second drawable of its pair and white
						// text; the others use the first drawable and grey text.
						if(currentKeyword.equals(key)){
							if(drawableId2!=-1){
								button.setBackgroundResource(drawableId2);
							}
							button.setTextColor(Color.parseColor("#FFFFFFFF"));
						}
						else{
							if(drawableId!=-1){
								button.setBackgroundResource(drawableId);
							}
						}
						button.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								String key=(String)v.getTag();
								if(listener!=null){
									// The comparison uses `currentKeyword` at tap time, so the
									// same button toggles between select and unselect.
									if(currentKeyword.equals(key)){
										listener.enterPriseListFragmentAdapterDidUnSelectKeyword(IDEnterPriseListFragmentAdapter.this, key);
									}
									else{
										listener.enterPriseListFragmentAdapterDidSelectKeyword(IDEnterPriseListFragmentAdapter.this, key);
									}
								}
							}
						});
					}
				}
			}
		}
		else{
			// Enterprise rows are 84dp high with a drawable background.
			AbsListView.LayoutParams parentLayoutParams=new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			parentLayoutParams.height=AppsPxUtil.dip2px(context, 84);
			parentLayout.setLayoutParams(parentLayoutParams);
			parentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			parentLayout.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.design_t_02));
			keywordLayout1.setVisibility(View.GONE);
			keywordLayout2.setVisibility(View.GONE);
			keywordLayout3.setVisibility(View.GONE);
			textView1.setVisibility(View.VISIBLE);
			textView2.setVisibility(View.VISIBLE);
			textView3.setVisibility(View.VISIBLE);
			textView4.setVisibility(View.VISIBLE);
			thumbnailImageView.setVisibility(View.VISIBLE);
			ratingView.setVisibility(View.VISIBLE);
			if(article!=null){
				String title=article.getMiniTitle();
				String miniContent=article.getMiniContent();
				String area=article.getMiniArea();
				String imageUrl=article.getIcon();
				double rating=article.getRating();
				thumbnailImageView.startLoadImage(imageUrl, position, true);
				textView1.setText(area);
				textView2.setText(title);
				textView3.setText(miniContent);
				textView4.setText("评分 "+rating);
				// The stars take the rating truncated to an int, while the text shows the full
				// value: 4.7 gives 4 stars next to "4.7".
				ratingView.setRating(context, (int)rating);
			}
			
		}
		return convertView;
	}

	/**
	 * Null becomes "" so the `equals` calls in `getView` and the click handler never run on null.
	 */
	public void setCurrentKeyword(String currentKeyword){
		this.currentKeyword=currentKeyword;
		if(this.currentKeyword==null){
			this.currentKeyword="";
		}
	}

	public void setListener(IDEnterPriseListFragmentAdapterListener listener){
		this.listener=listener;
	}

	/**
	 * Implemented by the list fragment, which reloads its data on either call.
	 */
	public interface IDEnterPriseListFragmentAdapterListener{
		public void enterPriseListFragmentAdapterDidSelectKeyword(IDEnterPriseListFragmentAdapter adapter,String keyword);
		public void enterPriseListFragmentAdapterDidUnSelectKeyword(IDEnterPriseListFragmentAdapter adapter,String keyword);
	}
}
