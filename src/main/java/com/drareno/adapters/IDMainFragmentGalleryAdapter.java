/*
 * Supplies the gallery's items, each a bare AppsImageView loading the cover image of the
 * AppsArticle at that position. IDMainFragmentAdapter builds one of these over its gallery article
 * list each time it binds its first row.
 */
package com.drareno.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.drareno.base.AppsBaseAdapter;
import com.drareno.views.AppsImageView;
import com.drareno.vo.AppsArticle;

import java.util.List;

public class IDMainFragmentGalleryAdapter extends AppsBaseAdapter{

	public IDMainFragmentGalleryAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public IDMainFragmentGalleryAdapter(Context context, int resource,
			int textViewResourceId, List objects, View llBackView) {
		super(context, resource, textViewResourceId, objects, llBackView);
	}

	public IDMainFragmentGalleryAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			// No layout is inflated; the image view itself is the whole item, which is why a
			// recycled view can be cast straight back to AppsImageView.
			convertView = new AppsImageView(this.context);
		}
		AppsImageView image = (AppsImageView)convertView;
		
		
		AppsArticle dto = (AppsArticle)this.dataSource.get(position);
		// setScale(2) is reapplied on every bind, so reused views get it too.
		image.setScale(2);
		image.startLoadImage(dto.getCoverImg(), position, true);
		return convertView;
	}
}
