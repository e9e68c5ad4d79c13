/*
 * Drives a home feed list whose row 0 is an auto-playing image gallery and whose row 1 is a bar of
 * five menu buttons. Every later row is one article cover image sized from the screen width. One
 * cell layout holds four sections, and getView shows only those for the row's kind. dataSource
 * entry 0 must be a List of AppsArticle, and entries from 2 on must be AppsArticle; entry 1 is not
 * read. Gallery taps and menu button taps are forwarded to the listener set through setLiserner.
 */
package com.drareno.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drareno.R;
import com.drareno.base.AppsBaseAdapter;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsPxUtil;
import com.drareno.views.AppsAutoPlayGallery;
import com.drareno.views.AppsImageView;
import com.drareno.views.AppsPageControl;
import com.drareno.vo.AppsArticle;

import java.util.List;

public class IDMainFragmentAdapter extends AppsBaseAdapter implements
		View.OnClickListener {
	/**
	 * The menu index is the tapped button's tag, 0 to 4. The gallery index is the item position
	 * within the gallery's own adapter.
	 */
	public interface IDMainFragmentAdapterListener {
		void mainFragmentAdapterDidSelectMenu(
				IDMainFragmentAdapter mainFragmentAdapter, int index);

		void mainFragmentAdapterDidSelectGalleryItem(
				IDMainFragmentAdapter mainFragmentAdapter, int index);
	}

	/**
	 * Set to 0 and used as the starting gallery selection when the gallery list is non-empty;
	 * otherwise it keeps its last value, -1 at first.
	 */
	private int currentIndex = -1;
	private IDMainFragmentAdapterListener listener;
	/**
	 * Pixel heights filled once by initSizes in every constructor, so they follow the screen width
	 * at construction time.
	 */
	int galleryHeight = 0;
	int menuHeight = 0;

	public IDMainFragmentAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
		initSizes();
	}

	public IDMainFragmentAdapter(Context context, int resource,
			int textViewResourceId, List objects, View llBackView) {
		super(context, resource, textViewResourceId, objects, llBackView);
		initSizes();
	}

	public IDMainFragmentAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
		initSizes();
	}

	/**
	 * getView passes an article's width divided by its height to the same fitScreenWidth helper,
	 * so these two constants act as width-to-height ratios for the gallery and the menu icon area.
	 */
	private void initSizes() {
		galleryHeight = AppsCommonUtil.fitScreenWidth(this.context,
				2.519685f);
		menuHeight = AppsCommonUtil.fitScreenWidth(this.context, 5.6f);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retv = convertView;
		// Because all four sections live in one layout, any recycled cell can serve any row kind,
		// provided each branch resets visibility and size as below.
		if (retv == null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			retv = inflater.inflate(R.layout.adapter_main_cell, null);
		}
		final AppsImageView thumbnailImageView;
		View parentLayout1 = retv.findViewById(R.id.parentLayout1);
		View parentLayout2 = retv.findViewById(R.id.parentLayout2);
		View parentLayout3 = retv.findViewById(R.id.parentLayout3);
		View parentLayout4 = retv.findViewById(R.id.parentLayout4);
		if (position == 0) {
			// gallery row
			parentLayout1.setVisibility(View.VISIBLE);
			parentLayout2.setVisibility(View.GONE);
			parentLayout3.setVisibility(View.GONE);
			parentLayout4.setVisibility(View.GONE);
			// Unchecked cast: row 0 of dataSource is itself the list of gallery articles.
			final List<AppsArticle> dataList = (List<AppsArticle>) this.dataSource
					.get(position);
			// The layout params are replaced on each bind, fixing the gallery row at galleryHeight
			// pixels.
			parentLayout1.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, galleryHeight));
			final AppsAutoPlayGallery gallery = (AppsAutoPlayGallery) retv
					.findViewById(R.id.gallery);
			final AppsPageControl galleryPageControl = (AppsPageControl) retv
					.findViewById(R.id.galleryPageControl);
			gallery.setUnselectedAlpha(1.0f);
			// A new gallery adapter is built every time row 0 is bound, so the gallery always
			// reflects the list currently at dataSource entry 0.
			IDMainFragmentGalleryAdapter adapter = new IDMainFragmentGalleryAdapter(
					this.context, 0, 0, dataList);
			adapter.setParentView(gallery);
			gallery.setAdapter(adapter);
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView,
						View view, int position, long id) {
					// Keeps the page indicator in step with the gallery whenever the selection
					// changes.
					galleryPageControl.setCurrentPage(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {

				}
			});
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					// If setLiserner was never called, gallery taps are ignored.
					if (listener != null) {
						listener.mainFragmentAdapterDidSelectGalleryItem(
								IDMainFragmentAdapter.this, position);
					}
				}
			});
			// Auto play starts only when there is at least one item; an empty list stops any auto
			// play still running on this reused gallery view.
			if (dataList.size() > 0) {
				currentIndex = 0;
				gallery.setSelection(currentIndex);
				galleryPageControl.setPageSize(dataList.size());
				galleryPageControl.setCurrentPage(currentIndex);
				gallery.startAutoPlay();
			} else {
				gallery.stopAutoPlay();
			}
		} else if (position == 1) {
			// menu buttons row
			parentLayout1.setVisibility(View.GONE);
			parentLayout2.setVisibility(View.VISIBLE);
			parentLayout3.setVisibility(View.GONE);
			parentLayout4.setVisibility(View.GONE);
			int paddingTopHeight = AppsPxUtil.dip2px(context, 15);
			int textHeight = AppsPxUtil.dip2px(context, 20);
			// Menu row height is menuHeight plus 15dp and 20dp in pixels. For example, if dip2px
			// returns 30 and 40, a menuHeight of 100 gives 170 px.
			parentLayout2.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, menuHeight
							+ paddingTopHeight + textHeight));
			Button button1 = (Button) retv.findViewById(R.id.button1);
			Button button2 = (Button) retv.findViewById(R.id.button2);
			Button button3 = (Button) retv.findViewById(R.id.button3);
			Button button4 = (Button) retv.findViewById(R.id.button4);
			Button button5 = (Button) retv.findViewById(R.id.button5);
			// Tags 0 to 4 are the indexes onClick reports; this adapter is the single click
			// listener for all five buttons.
			button1.setTag(0);
			button2.setTag(1);
			button3.setTag(2);
			button4.setTag(3);
			button5.setTag(4);
			button1.setOnClickListener(this);
			button2.setOnClickListener(this);
			button3.setOnClickListener(this);
			button4.setOnClickListener(this);
			button5.setOnClickListener(this);
		} else {
			// article image rows
			parentLayout1.setVisibility(View.GONE);
			parentLayout2.setVisibility(View.GONE);
			parentLayout3.setVisibility(View.VISIBLE);
			parentLayout4.setVisibility(View.VISIBLE);
			ImageView dividerImageView = (ImageView) retv
					.findViewById(R.id.dividerImageView);
			int increment  = 0;
			// Only the first article row, position 2, shows the divider and gets 24dp of extra
			// height; later article rows get neither.
			if (position == 2) {
				increment = 24;
				dividerImageView.setVisibility(View.VISIBLE);
			} else {
				dividerImageView.setVisibility(View.GONE);
			}
			
			// Entries from position 2 onward must be AppsArticle objects.
			AppsArticle article = (AppsArticle) this.dataSource.get(position);
			int width = article.getWidth();
			int height = article.getHeight();
			// The float division gives a fractional ratio; for example, 600 by 400 gives 1.5
			// instead of the integer 1. A height of 0 yields Infinity rather than an exception.
			int shouldHeight = AppsCommonUtil.fitScreenWidth
					(this.context, width * 1.0f / (height * 1.0f));
			 shouldHeight += AppsPxUtil.dip2px(context, increment);
			// Only parentLayout3 is resized; parentLayout4 keeps the height from the layout file.
			parentLayout3.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 
					shouldHeight));
			String imageUrl = article.getCoverImg();
			thumbnailImageView = (AppsImageView) retv
					.findViewById(R.id.thumbnailImageView);
			thumbnailImageView.startLoadImage(imageUrl, position, true);
		}

		return retv;
	}

	@Override
	public void onClick(View v) {
		// The tag is the Integer set when row 1 was bound, and it is unboxed when passed to the
		// listener.
		Integer tag = (Integer) v.getTag();
		if (listener != null) {
			listener.mainFragmentAdapterDidSelectMenu(this, tag);
		}
	}

	/**
	 * Replaces any earlier listener; passing null turns off both gallery and menu callbacks.
	 */
	public void setLiserner(IDMainFragmentAdapterListener listener) {
		this.listener = listener;
	}
}
