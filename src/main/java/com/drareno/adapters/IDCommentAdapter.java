/*
 * Binds comment rows: each shows the commenter's avatar, name, time and VIP badge, plus the
 * comment text with emoticon codes turned into images. Tapping the avatar area opens the member
 * detail screen for that commenter, passing the member id as an extra. Rows are reused through
 * convertView, so every view is set again on each bind.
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

public class IDCommentAdapter extends AppsBaseAdapter {
    
    public IDCommentAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
    }
    
    public IDCommentAdapter(Context context, int resource, int textViewResourceId, List objects, View row) {
        super(context, resource, textViewResourceId, objects, row);
    }
    
    public IDCommentAdapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated, with no parent, only when no recycled row is offered.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_comment_cell, null);
        }
        
        RelativeLayout photoTouchLayout = (RelativeLayout) convertView.findViewById(R.id.photoTouchLayout);
        AppsImageView imageView = (AppsImageView) convertView.findViewById(R.id.imageView);
        ImageView vipImageView = (ImageView) convertView.findViewById(R.id.vipImageView);
        TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
        TextView timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
        TextView contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
        
        // The comment is final so the click listener below captures the comment for this position.
        final AppsComment comment = (AppsComment) dataSource.get(position);
        // 设置头像
        imageView.startLoadImage(comment.getMemberIcon(), position, true);
        // 设置title
        titleTextView.setText(comment.getMemberName());
        // 设置时间
        timeTextView.setText(comment.getPublishDate());
        // VIP
        vipImageView.setVisibility((comment.getStatus() == 2) ? View.VISIBLE : View.GONE);
        // 绑定数据
        photoTouchLayout.setTag(comment);
        // 监听事件
        photoTouchLayout.setOnClickListener(new View.OnClickListener() {
            // A fresh listener replaces the old one on each bind, so a recycled row opens the
            // member it shows now, not the one it showed before.
            @Override
            public void onClick(View v) {
                // The detail activity reads this "memberId" extra in initData and sends no request
                // when it is empty.
                Intent intent = new Intent(context, IDUserCenterDetailActivity.class);
                String memberId = comment.getMemberId();
                intent.putExtra("memberId", memberId);
                // The activity is started from the adapter's own context.
                context.startActivity(intent);
            }
        });
        // The text goes through the emoticon parser with an image size of 17 dp, converted to
        // pixels for the current screen, before it is set on the row; only a status of exactly 2
        // shows the VIP badge above.
        String content = comment.getContent();
        // 表情
        CharSequence ch = AppsEmotionParser.getInstance(context).strToSmiley(content, AppsPxUtil.dip2px(context, 17.0F));
        // 内容
        contentTextView.setText(ch);
        
        return convertView;
    }
    
}
