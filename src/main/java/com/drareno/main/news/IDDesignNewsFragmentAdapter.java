/*
 * Builds the rows of a news list from a list of article objects, giving each row one of three
 * shapes based on its position while reusing a single inflated cell layout. Row 0 shows a fixed
 * banner image. Row 1 shows a grid of eight tiles in two rows of four, and a tap on a tile is
 * passed to the listener with a tile index from 0 to 7. Every later row shows the article's cover
 * image, sized from the article's stored width and height. Any branch may receive a cell last used
 * by another branch, so each branch sets the visibility of every subview it shares with the
 * others.
 */
package com.drareno.main.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drareno.R;
import com.drareno.base.AppsBaseAdapter;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.views.AppsImageView;
import com.drareno.vo.AppsArticle;

import java.util.List;

public class IDDesignNewsFragmentAdapter extends AppsBaseAdapter {
	/**
	 * Callback for taps on the row-1 grid; the index counts the first row of tiles left to right
	 * as 0 to 3, then the second row as 4 to 7.
	 */
	public interface IDDesignNewsFragmentAdapterListener {
		void designNewsFragmentAdapterDidEnterList(
				IDDesignNewsFragmentAdapter adapter, int index);
	}

	/**
	 * Kept non-null when set through setCurrentKeyword, which turns null into an empty string;
	 * direct assignment to this public field skips that check.
	 */
	public String currentKeyword = "";
	/**
	 * May be null; every tile click checks it before calling.
	 */
	public IDDesignNewsFragmentAdapterListener listener;

	/**
	 * Each constructor only forwards to the base adapter, and only this one passes a parent view.
	 */
	public IDDesignNewsFragmentAdapter(Context parentContext,
			int resourceId, int textViewResourceId,
			List arrayList, View parentView) {
		super(parentContext, resourceId, textViewResourceId, arrayList,
				parentView);
	}

	public IDDesignNewsFragmentAdapter(Context parentContext, int resourceId,
			int textViewResourceId, List arrayList) {
		super(parentContext, resourceId, textViewResourceId, arrayList);
	}

	public IDDesignNewsFragmentAdapter(Context parentContext,
			int textViewResourceId, List arrayList) {
		super(parentContext, textViewResourceId, arrayList);
	}

	/**
	 * Picks the row shape from position alone, not from the article's contents, so inserting items
	 * before index 2 changes which entries are shown as the banner and the grid.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled view is offered; with a null root, the layout's root
		// loses its XML layout params, so each branch below sets list params on parentLayout
		// itself.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.adapter_design_news_cell,
					null);
		}
		
		// Every subview is looked up on each call because no holder is cached; all sixteen grid
		// views must exist in the layout even for article rows.
		View parentLayout = convertView.findViewById(R.id.parentLayout);
		View topImageView = convertView.findViewById(R.id.topImageView);
		AppsImageView thumbnailImageView = (AppsImageView) convertView.findViewById(R.id.thumbnailImageView);
		final ImageView bgImageView1 = (ImageView) convertView.findViewById(R.id.bgImageView1);
		final ImageView imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
		final ImageView bgImageView2 = (ImageView) convertView.findViewById(R.id.bgImageView2);
		final ImageView imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
		final ImageView bgImageView3 = (ImageView) convertView.findViewById(R.id.bgImageView3);
		final ImageView imageView3 = (ImageView) convertView.findViewById(R.id.imageView3);
		final ImageView bgImageView4 = (ImageView) convertView.findViewById(R.id.bgImageView4);
		final ImageView imageView4 = (ImageView) convertView.findViewById(R.id.imageView4);
		final ImageView bgImageView5 = (ImageView) convertView.findViewById(R.id.bgImageView5);
		final ImageView imageView5 = (ImageView) convertView.findViewById(R.id.imageView5);
		final ImageView bgImageView6 = (ImageView) convertView.findViewById(R.id.bgImageView6);
		final ImageView imageView6 = (ImageView) convertView.findViewById(R.id.imageView6);
		final ImageView bgImageView7 = (ImageView) convertView.findViewById(R.id.bgImageView7);
		final ImageView imageView7 = (ImageView) convertView.findViewById(R.id.imageView7);
		final ImageView bgImageView8 = (ImageView) convertView.findViewById(R.id.bgImageView8);
		final ImageView imageView8 = (ImageView) convertView.findViewById(R.id.imageView8);
		
		// Read for every position, but only the article-row branch uses it.
		AppsArticle article = (AppsArticle) this.dataSource.get(position);	
		// Banner row: only topImageView is shown.
		if (position == 0) {
			AbsListView.LayoutParams parentLayoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			parentLayout.setLayoutParams(parentLayoutParams);

			// Index 0 of the returned array is used as the width and index 1 as the height.
			int[] size = AppsCommonUtil.fitSize(context, 320, 100);
			topImageView.setVisibility(View.VISIBLE);
			thumbnailImageView.setVisibility(View.GONE);
			// Grid views are hidden here because a recycled cell may last have shown row 1.
			bgImageView1.setVisibility(View.GONE);
			imageView1.setVisibility(View.GONE);
			bgImageView2.setVisibility(View.GONE);
			imageView2.setVisibility(View.GONE);
			bgImageView3.setVisibility(View.GONE);
			imageView3.setVisibility(View.GONE);
			bgImageView4.setVisibility(View.GONE);
			imageView4.setVisibility(View.GONE);
			bgImageView5.setVisibility(View.GONE);
			imageView5.setVisibility(View.GONE);
			bgImageView6.setVisibility(View.GONE);
			imageView6.setVisibility(View.GONE);
			bgImageView7.setVisibility(View.GONE);
			imageView7.setVisibility(View.GONE);
			bgImageView8.setVisibility(View.GONE);
			imageView8.setVisibility(View.GONE);
			
			topImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.news_top_gallery_image));
			// The cast assumes topImageView's parent is a RelativeLayout; otherwise it throws
			// ClassCastException.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)topImageView.getLayoutParams();
			params.width = size[0];
			params.height = size[1];
			topImageView.setLayoutParams(params);
			
		} else if (position == 1) {
			AbsListView.LayoutParams parentLayoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			parentLayout.setLayoutParams(parentLayoutParams);
			
			// Grid row: the banner and thumbnail are hidden and all eight tile pairs are shown.
			topImageView.setVisibility(View.GONE);
			thumbnailImageView.setVisibility(View.GONE);
			bgImageView1.setVisibility(View.VISIBLE);
			imageView1.setVisibility(View.VISIBLE);
			bgImageView2.setVisibility(View.VISIBLE);
			imageView2.setVisibility(View.VISIBLE);
			bgImageView3.setVisibility(View.VISIBLE);
			imageView3.setVisibility(View.VISIBLE);
			bgImageView4.setVisibility(View.VISIBLE);
			imageView4.setVisibility(View.VISIBLE);
			bgImageView5.setVisibility(View.VISIBLE);
			imageView5.setVisibility(View.VISIBLE);
			bgImageView6.setVisibility(View.VISIBLE);
			imageView6.setVisibility(View.VISIBLE);
			bgImageView7.setVisibility(View.VISIBLE);
			imageView7.setVisibility(View.VISIBLE);
			bgImageView8.setVisibility(View.VISIBLE);
			imageView8.setVisibility(View.VISIBLE);
			
			// Clears a banner image that a recycled row-0 cell may still carry.
			topImageView.setBackgroundDrawable(null);
			
			// 4x2 grid: each cell is placed right of / below its neighbour
			int[] size = AppsCommonUtil.fitSize(context, 80, 80);
			// Each margin is derived from the previous cell's margin plus its size, starting from
			// p1's unchanged XML margins, so repeated binds give the same values instead of adding
			// up. For example, with size {100,100} and p1 at 0,0, the top row's left margins
			// become 0, 100, 200 and 300, and p5 to p8 get a top margin of 100.
			RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams)bgImageView1.getLayoutParams();
			RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams)bgImageView2.getLayoutParams();
			RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams)bgImageView3.getLayoutParams();
			RelativeLayout.LayoutParams p4 = (RelativeLayout.LayoutParams)bgImageView4.getLayoutParams();
			RelativeLayout.LayoutParams p5 = (RelativeLayout.LayoutParams)bgImageView5.getLayoutParams();
			RelativeLayout.LayoutParams p6 = (RelativeLayout.LayoutParams)bgImageView6.getLayoutParams();
			RelativeLayout.LayoutParams p7 = (RelativeLayout.LayoutParams)bgImageView7.getLayoutParams();
			RelativeLayout.LayoutParams p8 = (RelativeLayout.LayoutParams)bgImageView8.getLayoutParams();
			RelativeLayout.LayoutParams p11 = (RelativeLayout.LayoutParams)imageView1.getLayoutParams();
			RelativeLayout.LayoutParams p22 = (RelativeLayout.LayoutParams)imageView2.getLayoutParams();
			RelativeLayout.LayoutParams p33 = (RelativeLayout.LayoutParams)imageView3.getLayoutParams();
			RelativeLayout.LayoutParams p44 = (RelativeLayout.LayoutParams)imageView4.getLayoutParams();
			RelativeLayout.LayoutParams p55 = (RelativeLayout.LayoutParams)imageView5.getLayoutParams();
			RelativeLayout.LayoutParams p66 = (RelativeLayout.LayoutParams)imageView6.getLayoutParams();
			RelativeLayout.LayoutParams p77 = (RelativeLayout.LayoutParams)imageView7.getLayoutParams();
			RelativeLayout.LayoutParams p88 = (RelativeLayout.LayoutParams)imageView8.getLayoutParams();
			// Widths and heights must be set before the next cell reads them; p2 uses p1.width, so
			// reordering these lines would place cells with stale XML sizes.
			p1.width = size[0];
			p1.height = size[1];
			p2.width = size[0];
			p2.height = size[1];
			p2.leftMargin = p1.leftMargin + p1.width;
			p3.width = size[0];
			p3.height = size[1];
			p3.leftMargin = p2.leftMargin + p2.width;
			p4.width = size[0];
			p4.height = size[1];
			p4.leftMargin = p3.leftMargin + p3.width;
			p5.width = size[0];
			p5.height = size[1];
			// p5 keeps its leftMargin from the XML, so the second row lines up under p1 only if
			// the two XML margins match.
			p5.topMargin = p1.topMargin + p1.height;
			p6.width = size[0];
			p6.height = size[1];
			p6.leftMargin = p5.leftMargin + p5.width;
			p6.topMargin = p2.topMargin + p2.height;
			p7.width = size[0];
			p7.height = size[1];
			p7.leftMargin = p6.leftMargin + p6.width;
			p7.topMargin = p3.topMargin + p3.height;
			p8.width = size[0];
			p8.height = size[1];
			p8.leftMargin = p7.leftMargin + p7.width;
			p8.topMargin = p4.topMargin + p4.height;
			
			// The foreground images are laid out on their own chain, starting from p11, so they
			// cover their backgrounds only if p1 and p11 start at the same margins.
			p11.width = size[0];
			p11.height = size[1];
			p22.width = size[0];
			p22.height = size[1];
			p22.leftMargin = p11.leftMargin + p11.width;
			p33.width = size[0];
			p33.height = size[1];
			p33.leftMargin = p22.leftMargin + p22.width;
			p44.width = size[0];
			p44.height = size[1];
			p44.leftMargin = p33.leftMargin + p33.width;
			p55.width = size[0];
			p55.height = size[1];
			p55.topMargin = p11.topMargin + p11.height;
			p66.width = size[0];
			p66.height = size[1];
			p66.leftMargin = p55.leftMargin + p55.width;
			p66.topMargin = p22.topMargin + p22.height;
			p77.width = size[0];
			p77.height = size[1];
			p77.leftMargin = p66.leftMargin + p66.width;
			p77.topMargin = p33.topMargin + p33.height;
			p88.width = size[0];
			p88.height = size[1];
			p88.leftMargin = p77.leftMargin + p77.width;
			p88.topMargin = p44.topMargin + p44.height;			
			
			// Tiles are made clickable on every grid bind; in the other branches they are only
			// hidden, not made unclickable.
			imageView1.setClickable(true);
			imageView2.setClickable(true);
			imageView3.setClickable(true);
			imageView4.setClickable(true);
			imageView5.setClickable(true);
			imageView6.setClickable(true);
			imageView7.setClickable(true);
			imageView8.setClickable(true);
			// A new listener is attached on each bind with a fixed tile index. Because the
			// adapter's listener field is read when the tap happens, a listener set after binding
			// still receives the taps.
			imageView1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					if (listener != null) {
						listener.designNewsFragmentAdapterDidEnterList(IDDesignNewsFragmentAdapter.this, 0);
					}
				}
			});
			imageView2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					if (listener != null) {
						listener.designNewsFragmentAdapterDidEnterList(IDDesignNewsFragmentAdapter.this, 1);
					}
				}
			});
			imageView3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					if (listener != null) {
						listener.designNewsFragmentAdapterDidEnterList(IDDesignNewsFragmentAdapter.this, 2);
					}
				}
			});
			imageView4.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					if (listener != null) {
						listener.designNewsFragmentAdapterDidEnterList(IDDesignNewsFragmentAdapter.this, 3);
					}
				}
			});
			imageView5.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					if (listener != null) {
						listener.designNewsFragmentAdapterDidEnterList(IDDesignNewsFragmentAdapter.this, 4);
					}
				}
			});
			imageView6.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					if (listener != null) {
						listener.designNewsFragmentAdapterDidEnterList(IDDesignNewsFragmentAdapter.this, 5);
					}
				}
			});
			imageView7.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					if (listener != null) {
						listener.designNewsFragmentAdapterDidEnterList(IDDesignNewsFragmentAdapter.this, 6);
					}
				}
			});
			imageView8.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					if (listener != null) {
						listener.designNewsFragmentAdapterDidEnterList(IDDesignNewsFragmentAdapter.this, 7);
					}
				}
			});
		} else {
			// Article row: only the thumbnail is visible.
			AbsListView.LayoutParams parentLayoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			parentLayout.setLayoutParams(parentLayoutParams);
			
			topImageView.setVisibility(View.GONE);
			thumbnailImageView.setVisibility(View.VISIBLE);
			bgImageView1.setVisibility(View.GONE);
			imageView1.setVisibility(View.GONE);
			bgImageView2.setVisibility(View.GONE);
			imageView2.setVisibility(View.GONE);
			bgImageView3.setVisibility(View.GONE);
			imageView3.setVisibility(View.GONE);
			bgImageView4.setVisibility(View.GONE);
			imageView4.setVisibility(View.GONE);
			bgImageView5.setVisibility(View.GONE);
			imageView5.setVisibility(View.GONE);
			bgImageView6.setVisibility(View.GONE);
			imageView6.setVisibility(View.GONE);
			bgImageView7.setVisibility(View.GONE);
			imageView7.setVisibility(View.GONE);
			bgImageView8.setVisibility(View.GONE);
			imageView8.setVisibility(View.GONE);
			
			// Clears any banner image left on a recycled row-0 cell.
			topImageView.setBackgroundDrawable(null);
			
			// The article's own dimensions go to scaleSize, together with the bounds 320 and 9999.
			int width = article.getWidth();
			int height = article.getHeight();
			int[] size = AppsCommonUtil.scaleSize(context, width, height, 320, 9999);	
			// The existing params object is changed in place with no setLayoutParams call, so the
			// new size depends on the layout pass that startLoadImage or a list refresh triggers.
			thumbnailImageView.getLayoutParams().width = size[0];
			thumbnailImageView.getLayoutParams().height = size[1];
			String coverImg  = article.getCoverImg();
			// Passes the row position along with the cover image address to the image view's
			// loader.
			thumbnailImageView.startLoadImage(coverImg, position, true);
		}
		
		// The same view goes back to the list, which may recycle it for any other position.
		return convertView;
	}

	/**
	 * Stores the keyword and replaces null with an empty string, so readers of the field never see
	 * null after this call.
	 */
	public void setCurrentKeyword(String currentKeyword) {
		this.currentKeyword = currentKeyword;
		if (this.currentKeyword == null)
			this.currentKeyword = "";
	}

	/**
	 * The same as assigning the public field directly; passing null turns off the tile callbacks.
	 */
	public void setListener(IDDesignNewsFragmentAdapterListener listener) {
		this.listener = listener;
	}
}
