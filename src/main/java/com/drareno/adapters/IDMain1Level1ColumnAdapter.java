/*
 * Binds grid cells from article objects: each cell shows the article's cover image and its title,
 * and a recycled cell is reused when one is given.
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

public class IDMain1Level1ColumnAdapter extends AppsBaseAdapter {
    
    public IDMain1Level1ColumnAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
    }
    
    public IDMain1Level1ColumnAdapter(Context context, int resource, int textViewResourceId, List objects, View row) {
        super(context, resource, textViewResourceId, objects, row);
    }
    
    public IDMain1Level1ColumnAdapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A cell is inflated, with no parent, only when the grid offers none to reuse; a reused
        // cell gets its image and title set again below.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_main1_level1_gridview_cell, null);
        }
        
        TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
        AppsImageView imageView = (AppsImageView) convertView.findViewById(R.id.imageView);
        
        // Each item in the list must be an article; the cast fails for any other type.
        AppsArticle article = (AppsArticle) dataSource.get(position);
        String bannerUrl = article.getCoverImg();
        // The cell position is passed to the image loader together with the cover URL.
        imageView.startLoadImage(bannerUrl, position, true);
        
        String title = article.getTitle();
        titleTextView.setText(title);
        
        return convertView;
    }
    
}
