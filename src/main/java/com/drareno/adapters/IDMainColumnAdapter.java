/*
 * Shows articles as grid cells, each with the article's cover image and title. getView reuses or
 * inflates the cell and reads the AppsArticle at the given position from dataSource. It then
 * passes the cover image URL and the position to the cell's AppsImageView and sets the title text.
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

public class IDMainColumnAdapter extends AppsBaseAdapter {
	public IDMainColumnAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
	}

	public IDMainColumnAdapter(Context context, int resource,
			int textViewResourceId, List objects, View llBackView) {
		super(context, resource, textViewResourceId, objects, llBackView);
	}

	public IDMainColumnAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.adapter_main2_level2_gridview_cell, null);
		}
		TextView titleTextView = (TextView) convertView
				.findViewById(R.id.titleTextView);
		AppsImageView imageView = (AppsImageView) convertView
				.findViewById(R.id.imageView);

		// Entries must be AppsArticle objects for this cast to succeed.
		AppsArticle article = (AppsArticle) this.dataSource.get(position);
		// Each bind hands the current article's URL to the view, so a recycled cell is pointed at
		// the image for its new position.
		imageView.startLoadImage(article.getCoverImg(), position, true);
		titleTextView.setText(article.getTitle());
		return convertView;
	}
}
