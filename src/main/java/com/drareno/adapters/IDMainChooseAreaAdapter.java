/*
 * Fills a grid of area names taken as Strings from dataSource and ticks the cell whose name equals
 * currentArea. Callers set currentArea and isSelectAll, and the next getView calls reflect them.
 * When select-all is on, every title is disabled and no tick is shown. Otherwise, only the
 * matching cell is disabled and ticked.
 */
package com.drareno.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.base.AppsBaseAdapter;

import java.util.List;

public class IDMainChooseAreaAdapter extends AppsBaseAdapter {
	
	/**
	 * Compared with each cell's area by equals; if setCurrentArea is given null, no cell matches.
	 */
	private String currentArea = "";
	/**
	 * Defaults to false, so the per-area matching branch runs until setIsSelectAll(true) is
	 * called.
	 */
	private boolean isSelectAll;

	public IDMainChooseAreaAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public IDMainChooseAreaAdapter(Context context, int resource,
			int textViewResourceId, List objects, View llBackView) {
		super(context, resource, textViewResourceId, objects, llBackView);
	}

	public IDMainChooseAreaAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
	}

	public void setCurrentArea(String area) {
		currentArea = area;
	}

	public void setIsSelectAll(boolean isSelectAll) {
		this.isSelectAll = isSelectAll;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.adapter_main_choose_area_gridview_cell, null);
		}
		TextView titleTextView = (TextView) convertView
				.findViewById(R.id.titleTextView);
		ImageView tickButton = (ImageView) convertView
				.findViewById(R.id.tickButton);

		// Entries in dataSource must be Strings for this cast to succeed.
		String area = (String) this.dataSource.get(position);
		titleTextView.setText(area);
		// Both the enabled state and the tick visibility are written on every path, because a
		// recycled cell may still carry the state of another area.
		if (this.isSelectAll) {
			titleTextView.setEnabled(false);
			tickButton.setVisibility(View.INVISIBLE);
		} else {
			titleTextView.setEnabled(true);
			// The null check sends a null entry to the unticked branch instead of throwing. For
			// example, with currentArea set to a given name, only the cell holding an equal string
			// is disabled and ticked.
			if (area != null && area.equals(currentArea)) {
				titleTextView.setEnabled(false);
				tickButton.setVisibility(View.VISIBLE);
			} else {
				titleTextView.setEnabled(true);
				tickButton.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}
}
