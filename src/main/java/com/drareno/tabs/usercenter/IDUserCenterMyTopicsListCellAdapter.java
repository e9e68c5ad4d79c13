/*
 * Renders each topic article as a row that shows its publish date, its title and a coloured block.
 * The block's drawable rotates through six resources according to the row position. The
 * constructors only forward to AppsBaseAdapter, whose context and dataSource fields getView uses.
 */
package com.drareno.tabs.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.base.AppsBaseAdapter;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.vo.AppsArticle;

import java.util.List;

public class IDUserCenterMyTopicsListCellAdapter extends AppsBaseAdapter {

  public IDUserCenterMyTopicsListCellAdapter(Context context,
          int resource, List dataSource) {
      super(context, resource, dataSource);
  }

  public IDUserCenterMyTopicsListCellAdapter(Context context,
          int resource, int textViewResourceId, List dataSource, View itemView) {
      super(context, resource, textViewResourceId, dataSource, itemView);
  }

  public IDUserCenterMyTopicsListCellAdapter(Context context,
          int resource, int textViewResourceId, List dataSource) {
      super(context, resource, textViewResourceId, dataSource);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
     
      // Recycled rows keep their old child views; every field below is overwritten, so reuse does
      // not carry over an earlier row's data.
      if (convertView == null) {
          convertView = LayoutInflater.from(context).inflate(R.layout.adapter_user_center_my_topics_list_cell, null);
      }
      
      TextView titleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
      TextView contentTextView = (TextView)convertView.findViewById(R.id.contentTextView);
      ImageView blockImageView = (ImageView)convertView.findViewById(R.id.blockImageView);
      AppsArticle article = (AppsArticle)dataSource.get(position);
      String content = article.getTitle();
      String dateTime = article.getPublishDate();
      // The view named titleTextView receives the publish date, and contentTextView receives the
      // article title.
      titleTextView.setText(dateTime);
      contentTextView.setText(content);
      // position % 6 picks one of six drawables, so the pattern repeats every six rows; for
      // example, position 8 gives 2 and uses library_12. For any non-negative position exactly one
      // branch runs, which also resets the background on a recycled row.
      if (position % 6 == 0) {
          blockImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.library_10));
      } else
      if (position % 6 == 1) {
          blockImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.library_11));
      } else 
      if (position % 6 == 2) {
          blockImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.library_12));
      } else
      if (position % 6 == 3) {
          blockImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.library_13));
      } else
      if (position % 6 == 4) {
          blockImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.library_14));
      } else
      if (position % 6 == 5) {
          blockImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.library_15));
      }
      return convertView;
  }
  
}
