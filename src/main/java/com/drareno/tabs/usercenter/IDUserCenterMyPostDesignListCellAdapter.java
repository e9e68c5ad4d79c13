/*
 * Renders each published article as a row that shows only its title, with emotion markup removed
 * by AppsEmotionParser before display. The constructors only forward to AppsBaseAdapter, whose
 * context and dataSource fields getView reads.
 */
package com.drareno.tabs.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.base.AppsBaseAdapter;
import com.drareno.utilities.AppsEmotionParser;
import com.drareno.vo.AppsArticle;

import java.util.List;

public class IDUserCenterMyPostDesignListCellAdapter extends AppsBaseAdapter {

  public IDUserCenterMyPostDesignListCellAdapter(Context context,
          int resource, List dataSource) {
      super(context, resource, dataSource);
  }

  public IDUserCenterMyPostDesignListCellAdapter(Context context,
          int resource, int textViewResourceId, List dataSource, View itemView) {
      super(context, resource, textViewResourceId, dataSource, itemView);
  }

  public IDUserCenterMyPostDesignListCellAdapter(Context context,
          int resource, int textViewResourceId, List dataSource) {
      super(context, resource, textViewResourceId, dataSource);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
     
      // A recycled row is reused as it is; only its title text is overwritten below, so nothing
      // from the previous article remains.
      if (convertView == null) {
          convertView = LayoutInflater.from(context).inflate(R.layout.adapter_user_center_my_post_design_list_cell, null);
      }
      
      TextView nameTextView = (TextView)convertView.findViewById(R.id.titleTextView);
      
      AppsArticle article = (AppsArticle)dataSource.get(position);
      String title = article.getTitle();
      // Strips emotion codes so the row shows the title as plain text.
      title = AppsEmotionParser.getInstance(context).filterAllEmotions(title);
      nameTextView.setText(title);
      return convertView;
  }
  
}
