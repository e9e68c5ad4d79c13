/*
 * Builds comment rows showing the commenter's avatar, name and publish date, a badge shown only
 * for status 2, and the comment body. The body is run through AppsEmotionParser.strToSmiley at a
 * size of 17dp in pixels. Tapping the avatar area starts IDUserCenterDetailActivity with the
 * commenter's member id as the "memberId" extra. Entries in dataSource must be AppsComment
 * objects.
 */
package com.drareno.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.activity.IDUserCenterDetailActivity;
import com.drareno.base.AppsBaseAdapter;
import com.drareno.utilities.AppsEmotionParser;
import com.drareno.utilities.AppsPxUtil;
import com.drareno.views.AppsImageView;
import com.drareno.vo.AppsComment;

import java.util.List;

public class IDMainCommentAdapter extends AppsBaseAdapter {
	public IDMainCommentAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
	}

	public IDMainCommentAdapter(Context context, int resource,
			int textViewResourceId, List objects, View llBackView) {
		super(context, resource, textViewResourceId, objects, llBackView);
	}

	public IDMainCommentAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.adapter_main_comment_cell, null);
		}
		RelativeLayout photoTouchLayout = (RelativeLayout) convertView
				.findViewById(R.id.photoTouchLayout);
		AppsImageView imageView = (AppsImageView) convertView
				.findViewById(R.id.imageView);
		ImageView vipImageView = (ImageView) convertView
				.findViewById(R.id.vipImageView);
		TextView titleTextView = (TextView) convertView
				.findViewById(R.id.titleTextView);
		TextView timeTextView = (TextView) convertView
				.findViewById(R.id.timeTextView);
		TextView contentTextView = (TextView) convertView
				.findViewById(R.id.contentTextView);

		// Declared final so the click listener created below can capture this row's comment.
		final AppsComment comment = (AppsComment) this.dataSource
				.get(position);
		// The member icon URL and the row position are handed to the avatar view each time, so a
		// reused row loads the new commenter's avatar.
		imageView.startLoadImage(comment.getMemberIcon(), position, true);
		titleTextView.setText(comment.getMemberName());
		timeTextView.setText(comment.getPublishDate());
		// Only status 2 shows the badge; GONE also removes its space for every other status.
		vipImageView.setVisibility(comment.getStatus() == 2 ? View.VISIBLE
				: View.GONE);
		photoTouchLayout.setTag(comment);
		// A new listener is attached on each bind, replacing the one from the cell's earlier use,
		// so a recycled row opens the profile of its current commenter.
		photoTouchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IDMainCommentAdapter.this.context,
						IDUserCenterDetailActivity.class);
				String memberId = comment.getMemberId();
				intent.putExtra("memberId", memberId);
				// The activity is started from the adapter's context, the same one used to inflate
				// the cells.
				IDMainCommentAdapter.this.context.startActivity(intent);
			}
		});
		String content = comment.getContent();
		// strToSmiley returns a CharSequence rather than a String, and that result is set directly
		// on the content view.
		CharSequence ch = AppsEmotionParser.getInstance(context).strToSmiley(
				content, AppsPxUtil.dip2px(context, 17));
		contentTextView.setText(ch);
		return convertView;
	}
}
