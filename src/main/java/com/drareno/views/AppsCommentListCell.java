/*
 * Vertical layout that shows comments as stacked rows instead of an adapter-backed list.
 * setDataSource copies the given comments, clears earlier rows and inflates one row per comment,
 * filling in avatar, name, time, VIP badge and emotion-converted text. Tapping an avatar pushes a
 * user-detail fragment for that comment's member onto the fragment passed in.
 */
package com.drareno.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.tabs.usercenter.IDUserCenterDetailFragment;
import com.drareno.utilities.AppsEmotionParser;
import com.drareno.utilities.AppsPxUtil;
import com.drareno.vo.AppsComment;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class AppsCommentListCell extends LinearLayout {
	private Context context;
	private List<AppsComment> dataSource = new ArrayList<AppsComment>();
	private AppsRootFragment navigationFragment;
	public AppsCommentListCell(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	public AppsCommentListCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public AppsCommentListCell(Context context) {
		super(context);
		initView(context);
	}
	public void initView(Context context) {
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
	}
	/**
	 * Rebuilds every row on each call: a null list fails at addAll, and an empty one leaves the
	 * layout empty. The fragment is kept in a field that the avatar click handlers read.
	 */
	public void setDataSource(List<AppsComment> list, AppsRootFragment nf) {
		navigationFragment = nf;
		dataSource.clear();
		dataSource.addAll(list);		
		removeAllViews();
		LayoutInflater flater = LayoutInflater.from(context);
		for (int i = 0; i < dataSource.size(); i++) {
			View view = flater.inflate(R.layout.adapter_comment_cell, null);
			// Each row's listener captures its own comment through this final local, so taps on
			// different rows open different members.
			final AppsComment comment = dataSource.get(i);		
			//添加头像点击事件
			RelativeLayout photoTouchLayout = (RelativeLayout)view.findViewById(R.id.photoTouchLayout);
			photoTouchLayout.setTag(comment);
			photoTouchLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String memberId = comment.getMemberId();
					AppsFragment f = new IDUserCenterDetailFragment(navigationFragment,R.id.fragment_content);
					// The member id is set on the new fragment's info before it is pushed, so it
					// is in place when the detail fragment starts.
					f.fragmentInfo.setId(memberId);
					navigationFragment.pushNext(f, true);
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
			// Only status 2 shows the VIP badge; every other value hides it and frees its space
			// (GONE).
			vipImageView.setVisibility(comment.getStatus() == 2 ? View.VISIBLE : View.GONE);
			String content = comment.getContent();
			// 将表情标签转换成表情
			CharSequence ch = AppsEmotionParser.getInstance(context).strToSmiley(content, AppsPxUtil.dip2px(context, 17.0f));
			contentTextView.setText(ch);
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			addView(view, params);
		}		
	}
}
