/*
 * Lists search results, showing for each AppsArticle a title and a type icon chosen from the
 * article's type code. For the four known type codes, the row's title is replaced by a fixed
 * category label. Icon drawables come from the shared AppsImageFactory instance and are set as the
 * image view's background.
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
import com.drareno.utilities.AppsImageFactory;
import com.drareno.vo.AppsArticle;

import java.util.List;

public class IDMainSearchAdapter extends AppsBaseAdapter{
	
	public IDMainSearchAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
	}

	public IDMainSearchAdapter(Context context, int resource,
			int textViewResourceId, List objects, View llBackView) {
		super(context, resource, textViewResourceId, objects, llBackView);
	}

	public IDMainSearchAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_main_search_list_cell, null);
		}
		TextView titleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
		ImageView imageView = (ImageView)convertView.findViewById(R.id.thumbnailImageView);
		
		// Entries in dataSource must be AppsArticle objects for this cast to succeed.
		AppsArticle article = (AppsArticle)this.dataSource.get(position);
		String title = article.getTitle();
		// equals is called on type, so an article with a null type throws NullPointerException
		// here.
		String type = article.getType();
		// The type code replaces the article title with a fixed category label and picks an icon.
		// Types "1", "2", "3" and "4" map to the type1, type4, type2 and type3 icons, in that
		// order. Any other type keeps the article's own title and shows no icon.
		if (type.equals("1")) {
			title = "设计资讯";
			imageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.search_type1_icon));
		} else if (type.equals("2")) {
			title = "设计师";
			imageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.search_type4_icon));
		} else if (type.equals("3")) {
			title = "设计企业";
			imageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.search_type2_icon));
		} else if (type.equals("4")) {
			title = "设计协会";
			imageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.search_type3_icon));
		} else {
			// Clearing the background matters for recycled rows, which would otherwise keep the
			// icon of the result they showed before.
			imageView.setBackgroundDrawable(null);
		}
		// The title set here is either the category label from the branch above or, for other
		// types, the article's own title.
		titleTextView.setText(title);
		return convertView;
	}
}
