/*
 * Vertical layout that shows comments as stacked rows built from adapter_main_comment_cell and
 * rebuilds them in full on each setDataSource call. Each row shows the member's avatar, name,
 * publish time, a VIP badge and the comment text with emotion tags converted. Tapping an avatar
 * starts IDUserCenterDetailActivity with the member id in the "memberId" extra, using the context
 * the view was created with.
 */
package com.drareno.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.activity.IDUserCenterDetailActivity;
import com.drareno.utilities.AppsEmotionParser;
import com.drareno.utilities.AppsPxUtil;
import com.drareno.vo.AppsComment;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class AppsCommentListView extends LinearLayout {
	private Context context;
	private List<AppsComment> dataSource = new ArrayList<AppsComment>();
	public AppsCommentListView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	public AppsCommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public AppsCommentListView(Context context) {
		super(context);
		initView(context);
	}
	public void initView(Context context) {
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
	}
	/**
	 * Copies the list into dataSource before building, so later changes to the caller's list add
	 * no rows; null throws at addAll, and an empty list leaves no rows.
	 */
	public void setDataSource(List<AppsComment> list) {
		dataSource.clear();
		dataSource.addAll(list);		
		removeAllViews();
		LayoutInflater flater = LayoutInflater.from(context);
		for (int i = 0; i < dataSource.size(); i++) {
			View view = flater.inflate(R.layout.adapter_main_comment_cell, null);
			// Captured per row so each avatar click carries that row's member id.
			final AppsComment comment = dataSource.get(i);		
			//添加头像点击事件
			RelativeLayout photoTouchLayout = (RelativeLayout)view.findViewById(R.id.photoTouchLayout);
			photoTouchLayout.setTag(comment);
			photoTouchLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,IDUserCenterDetailActivity.class);
					String memberId = comment.getMemberId();
					intent.putExtra("memberId", memberId);
					context.startActivity(intent);
				}
			});
			AppsImageView imageView = (AppsImageView)view.findViewById(R.id.imageView);
			TextView titleTextView = (TextView)view.findViewById(R.id.titleTextView);
			TextView timeTextView = (TextView)view.findViewById(R.id.timeTextView);
			TextView contentTextView = (TextView)view.findViewById(R.id.contentTextView);
			ImageView vipImageView = (ImageView)view.findViewById(R.id.vipImageView);
			imageView.startLoadImage(comment.getMemberIcon(), i, true);
			titleTextView.setText(comment.getMemberName());
			timeTextView.setText(comment.getPublishDate());
			// Status 2 is the only value that shows the badge.
			vipImageView.setVisibility(comment.getStatus() == 2 ? View.VISIBLE : View.GONE);
			String content = comment.getContent();
			// 将表情标签转换成表情
			CharSequence ch = AppsEmotionParser.getInstance(context).strToSmiley(content, AppsPxUtil.dip2px(context, 17.0f));
			contentTextView.setText(ch);
			// Each row spans the full width and wraps its height, so rows stack one above another.
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			addView(view, params);
		}		
	}
}
