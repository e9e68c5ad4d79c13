/*
 * Lists AppsArticle rows, each showing a title and a hot marker image that appears only when the
 * article's isHot value is 1. Callers can set an editing flag through setEditing and read it back
 * with getEditing. They can also register an IDMain7Level1ListCellAdapterListener through
 * setListener. getView reuses or inflates the cell, then binds both views from the article at the
 * given position.
 */
package com.drareno.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.base.AppsBaseAdapter;
import com.drareno.vo.AppsArticle;

import java.util.List;

public class IDMain8Level1ListCellAdapter extends AppsBaseAdapter implements
		Animation.AnimationListener {

	/**
	 * Starts as false; setEditing is the only place in this class that changes it.
	 */
	private boolean editing = false;

	/**
	 * Delete and click callbacks receive this adapter along with the row index, so one listener
	 * can tell several adapters apart.
	 */
	public interface IDMain7Level1ListCellAdapterListener {
		void main7Level1ListCellDidDelete(
				IDMain8Level1ListCellAdapter adapter, int index);

		void main7Level1ListCellDidClick(IDMain8Level1ListCellAdapter adapter,
				int index);
	}

	/**
	 * Null until setListener is called.
	 */
	private IDMain7Level1ListCellAdapterListener listener;

	public IDMain8Level1ListCellAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public IDMain8Level1ListCellAdapter(Context context, int resource,
			int textViewResourceId, List objects, View llBackView) {
		super(context, resource, textViewResourceId, objects, llBackView);
	}

	public IDMain8Level1ListCellAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
	}
	
	public boolean getEditing() {
		return editing;
	}

	public void setListener(IDMain7Level1ListCellAdapterListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.adapter_main8_level1_list_cell, null);
		}
		TextView titleTextView = (TextView) convertView
				.findViewById(R.id.titleTextView);
		ImageView hotImageView = (ImageView) convertView
				.findViewById(R.id.hotImageView);

		// Entries in dataSource must be AppsArticle objects, or the cast throws
		// ClassCastException.
		AppsArticle article = (AppsArticle) this.dataSource.get(position);
		String title = article.getTitle();
		int isHot = article.getIsHot();
		titleTextView.setText(title);
		// Visibility is set on every call because rows are reused; a recycled row from a hot
		// article would otherwise keep its marker. INVISIBLE keeps the marker's space in the
		// layout, and any isHot value other than 1 (for example 0 or 2) hides it.
		hotImageView.setVisibility(isHot == 1 ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
