/*
 * Binds gallery rows from article objects: each shows the article's cover image and title, using
 * the same cell layout as the second-level grid adapter.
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

public class IDMain3Level2SocietyGalleryListCellAdapter extends AppsBaseAdapter {
    
    public IDMain3Level2SocietyGalleryListCellAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
    }
    
    public IDMain3Level2SocietyGalleryListCellAdapter(Context context, int resource, int textViewResourceId, List objects, View row) {
        super(context, resource, textViewResourceId, objects, row);
    }
    
    public IDMain3Level2SocietyGalleryListCellAdapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A cell is inflated, with no parent, only when none is offered for reuse; a reused cell
        // is rebound below.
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
        // on every bind so reused cells do not keep an old one.
        imageView.startLoadImage(bannerUrl, position, true);
        
        String title = article.getTitle();
        titleTextView.setText(title);
        
        return convertView;
    }
    
}
