/*
 * Renders each AppsArticle in the shared dataSource as a single-line row showing only its title.
 * getView reuses a recycled row when one is passed in and inflates the cell layout otherwise.
 * Before display, the title is passed through the AppsEmotionParser instance for this context.
 */
package com.drareno.adapters;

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

public class IDMain5Level1ListCellAdapter extends AppsBaseAdapter {

	public IDMain5Level1ListCellAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
	}
	
	public IDMain5Level1ListCellAdapter(Context context, int resource,
			int textViewResourceId, List objects, View llBackView) {
		super(context, resource, textViewResourceId, objects, llBackView);
	}
	
	public IDMain5Level1ListCellAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with a null root means the cell's root layout_* attributes are not applied
			// from the list, so the row takes its size from the list's defaults.
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.adapter_main5_level1_list_cell, null);
		}
		TextView titleTextView = (TextView) convertView
				.findViewById(R.id.titleTextView);

		// The cast assumes the entry at this position is an AppsArticle; any other type throws
		// ClassCastException.
		AppsArticle article = (AppsArticle) this.dataSource.get(position);
		String title = article.getTitle();
		// filterAllEmotions returns a new String, which replaces the raw title before setText, so
		// the row shows the filtered text.
		title = AppsEmotionParser.getInstance(context).filterAllEmotions(title);
		titleTextView.setText(title);
		return convertView;
	}
}
