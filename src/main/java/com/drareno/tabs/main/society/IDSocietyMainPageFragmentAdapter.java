package com.drareno.tabs.main.society;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.base.AppsBaseAdapter;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsLog;
import com.drareno.utilities.AppsPxUtil;
import com.drareno.views.AppsImageView;
import com.drareno.vo.AppsArticle;

import java.util.List;

public class IDSocietyMainPageFragmentAdapter extends AppsBaseAdapter {

	public interface IDSocietyMainPageFragmentAdapterListener
	{
		void societyMainPageFragmentAdapterDidShowPhoto(IDSocietyMainPageFragmentAdapter sender);
		void societyMainPageFragmentAdapterDidShowPhoto(IDSocietyMainPageFragmentAdapter sender,int position);
		void societyMainPageFragmentAdapterDidEnterDetail(IDSocietyMainPageFragmentAdapter sender);
		void societyMainPageFragmentAdapterDidEnterMap(IDSocietyMainPageFragmentAdapter sender);
		void societyMainPageFragmentAdapterDidMakeCall(IDSocietyMainPageFragmentAdapter sender);
	}
	public IDSocietyMainPageFragmentAdapterListener listener;
	
	public IDSocietyMainPageFragmentAdapter(Context context, int textViewResourceId, List objects) 
	{
		super(context, textViewResourceId, objects);
		initSizes();
	}

	public IDSocietyMainPageFragmentAdapter(Context context, int resource, int textViewResourceId, List objects,View groupView) 
	{
		super(context, resource, textViewResourceId, objects, groupView);
		initSizes();
	}

	public IDSocietyMainPageFragmentAdapter(Context context, int resource, int textViewResourceId, List objects) 
	{
		super(context, resource, textViewResourceId, objects);
		initSizes();
	}
	
	private void initSizes()
	{
		
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) 
	{	
		if(convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.adapter_society_main_page_cell, null);
		}
		
		View parentLayout = convertView.findViewById(R.id.parentLayout);
		View layout1 = convertView.findViewById(R.id.layout1);
		View layout2 = convertView.findViewById(R.id.layout2);
		View layout3 = convertView.findViewById(R.id.layout3);
		View locationLayout = convertView.findViewById(R.id.locationLayout);
		View detailLayout = convertView.findViewById(R.id.detailLayout);
		TextView textView1 = (TextView)convertView.findViewById(R.id.textView1);
		TextView textView2 = (TextView)convertView.findViewById(R.id.textView2);
		TextView textView3 = (TextView)convertView.findViewById(R.id.textView3);
		TextView textView4 = (TextView)convertView.findViewById(R.id.textView4);
		TextView textView5 = (TextView)convertView.findViewById(R.id.textView5);
		Button button2 = (Button)convertView.findViewById(R.id.button2);
		Button button3 = (Button)convertView.findViewById(R.id.button3);
		AppsImageView thumbnailImageView = (AppsImageView)convertView.findViewById(R.id.thumbnailImageView);
		AppsImageView thumbnailImageView2 = (AppsImageView)convertView.findViewById(R.id.thumbnailImageView2);
		
		ImageView bgImageView = (ImageView)convertView.findViewById(R.id.bgImageView);
		
		AppsArticle article = (AppsArticle) dataSource.get(index);
		if(index == 0)
		{
			AbsListView.LayoutParams parentLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			parentLayoutParams.height = AppsPxUtil.dip2px(context, 180);
			parentLayout.setLayoutParams(parentLayoutParams);
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.GONE);
			
			textView1.setVisibility(View.VISIBLE);
			locationLayout.setVisibility(View.VISIBLE);
			detailLayout.setVisibility(View.VISIBLE);
			
			bgImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context,R.drawable.design_bg_c_11));
			bgImageView.setVisibility(View.VISIBLE);
			
			if(article != null)
			{
				String title = article.getName();
				String content = article.getMiniContent();
				String imgPath = article.getIcon();
				
				textView1.setText(title);
				textView2.setText(content);
				thumbnailImageView.startLoadImage(imgPath, index, true);
				
				layout1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(listener != null)
						{
							listener.societyMainPageFragmentAdapterDidShowPhoto(IDSocietyMainPageFragmentAdapter.this);
						}
					}
				});
				
				detailLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(listener != null)
						{
							listener.societyMainPageFragmentAdapterDidEnterDetail(IDSocietyMainPageFragmentAdapter.this);
						}
					}
				});
				
				locationLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(listener != null)
						{
							listener.societyMainPageFragmentAdapterDidEnterMap(IDSocietyMainPageFragmentAdapter.this);
						}
					}
				});
				
				button2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(listener != null)
						{
							listener.societyMainPageFragmentAdapterDidEnterDetail(IDSocietyMainPageFragmentAdapter.this);
						}
					}
				});
				
				button3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(listener != null)
						{
							listener.societyMainPageFragmentAdapterDidMakeCall(IDSocietyMainPageFragmentAdapter.this);
						}
					}
				});
			}

		}else
		{
			AbsListView.LayoutParams parentLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			parentLayout.setLayoutParams(parentLayoutParams);
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			layout3.setVisibility(View.VISIBLE);
			textView1.setVisibility(View.GONE);
			locationLayout.setVisibility(View.GONE);
			detailLayout.setVisibility(View.GONE);
			bgImageView.setBackgroundDrawable(null);
			bgImageView.setVisibility(View.GONE);
			
			if(article != null)
			{
				String title = article.getTitle();
				String content = article.getMiniContent();
				String imgPath = article.getCoverImg();
				
				String date = article.getPublishDate();
				
				textView3.setText(title);
				textView4.setText(content);
				textView5.setText(date + " 发布");
				thumbnailImageView2.startLoadImage(imgPath, index, true);
				
				int orignalWidth = article.getWidth();
				int orignalHeight = article.getHeight();
				int size[] = AppsCommonUtil.scaleSize(context, orignalWidth, orignalHeight, 300, 9999);
				AppsLog.e("size", size[0] + ":" + size[1]);
				LinearLayout.LayoutParams imageViewParams = (LinearLayout.LayoutParams)thumbnailImageView2.getLayoutParams();
				imageViewParams.width = size[0];
				imageViewParams.height = size[1];
				thumbnailImageView2.setLayoutParams(imageViewParams);
			}
		}
		
		return convertView;
	}
	
	public void setListener(IDSocietyMainPageFragmentAdapterListener listener) {
		this.listener = listener;
	}
}
