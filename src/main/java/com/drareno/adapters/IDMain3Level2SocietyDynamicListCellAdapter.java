/*
 * Binds society news rows from article objects: each row shows the article's title and cover
 * image, and recycled rows are reused and rebound.
 */
package com.drareno.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.base.AppsBaseAdapter;
import com.drareno.views.AppsImageView;
import com.drareno.vo.AppsArticle;

import java.util.List;

public class IDMain3Level2SocietyDynamicListCellAdapter extends AppsBaseAdapter {
    
    public IDMain3Level2SocietyDynamicListCellAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
    }
    
    public IDMain3Level2SocietyDynamicListCellAdapter(Context context, int resource, int textViewResourceId, List objects, View row) {
        super(context, resource, textViewResourceId, objects, row);
    }
    
    public IDMain3Level2SocietyDynamicListCellAdapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated, with no parent, only when the list offers none to reuse.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_main3_level2_society_dynamic_list_cell, null);
        }
        
        TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
        AppsImageView imageView = (AppsImageView) convertView.findViewById(R.id.imageView);
        
        // Each item in the list must be an article; the cast fails for any other type.
        AppsArticle article = (AppsArticle) dataSource.get(position);
        String title = article.getTitle();
        // The title is set before the image starts loading, so a reused row shows the new title at
        // once.
        titleTextView.setText(title);
        String bannerUrl = article.getCoverImg();
        // The row position is passed to the image loader together with the cover URL.
        imageView.startLoadImage(bannerUrl, position, true);
        
        return convertView;
    }
    
}
