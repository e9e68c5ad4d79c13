/*
 * Binds grid cells from article objects in the second-level grid layout: each cell shows the
 * article's cover image and title, and recycled cells are reused and rebound.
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

public class IDMain2Level2Adapter extends AppsBaseAdapter {
    
    public IDMain2Level2Adapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
    }
    
    public IDMain2Level2Adapter(Context context, int resource, int textViewResourceId, List objects, View row) {
        super(context, resource, textViewResourceId, objects, row);
    }
    
    public IDMain2Level2Adapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A cell is inflated, with no parent, only when none is offered for reuse.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_main2_level2_gridview_cell, null);
        }
        
        TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
        AppsImageView imageView = (AppsImageView) convertView.findViewById(R.id.imageView);
        
        // Each item in the list must be an article; the cast fails for any other type.
        AppsArticle article = (AppsArticle) dataSource.get(position);
        String bannerUrl = article.getCoverImg();
        // The cell position is passed to the image loader with the cover URL, and the title is set
        // on every bind so reused cells do not keep the old one.
        imageView.startLoadImage(bannerUrl, position, true);
        
        String title = article.getTitle();
        titleTextView.setText(title);
        
        return convertView;
    }
    
}
