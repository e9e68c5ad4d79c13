/*
 * Draws each list row as up to three magazine covers with captions, using sizes scaled from design
 * units to the screen. A row's data is a list of articles. getView first hides all six views, then
 * shows and positions the first one, two or three of them according to the list size. For each
 * shown article it starts the cover load and attaches a click handler that passes that article to
 * the listener. Row views are recycled through convertView, so visibility and click handlers are
 * reset on every call before being set again.
 */
package com.drareno.magzine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.base.AppsBaseAdapter;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsPxUtil;
import com.drareno.views.AppsImageView;
import com.drareno.vo.AppsArticle;

import java.util.List;

public class IDMagzineListFragmentAdapter extends AppsBaseAdapter {

	public interface IDMagzineListFragmentAdapterListener {
		public void magzineListFragmentAdapterDidEnterDetail(
				IDMagzineListFragmentAdapter adapter, AppsArticle article);
	}

	private int[] rowSize;
	private int[] captionSize;
	private int[] coverSize;
	private int[] column1Offset;
	private int[] column2Offset;
	private int[] column3Offset;

	public IDMagzineListFragmentAdapterListener listener;
	public String currentKeyword = "";

	public IDMagzineListFragmentAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);

		initSize();
	}

	public IDMagzineListFragmentAdapter(Context context, int resource,
			int textViewResourceId, List objects, View pullView) {
		super(context, resource, textViewResourceId, objects, pullView);

		initSize();
	}

	public IDMagzineListFragmentAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);

		initSize();
	}

	/**
	 * Sizes scaled by fitSize from design units; [0] is width, [1] is height. captionSize also
	 * gives the cover top inset, and the column offsets are the left offsets of columns one to
	 * three.
	 */
	private void initSize() {
		rowSize = AppsCommonUtil.fitSize(context, 320, 119);
		captionSize = AppsCommonUtil.fitSize(context, 320, 15);
		coverSize = AppsCommonUtil.fitSize(context, 61, 87);
		column1Offset = AppsCommonUtil.fitSize(context, 31, 87);
		column2Offset = AppsCommonUtil.fitSize(context, 129, 87);
		column3Offset = AppsCommonUtil.fitSize(context, 229, 87);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row view is reused as is; only a missing one is inflated.
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.adapter_magzine_list_cell, null);
		}

		View parentLayout = view.findViewById(R.id.parentLayout);
		TextView textView1 = (TextView) view.findViewById(R.id.textView1);
		TextView textView2 = (TextView) view.findViewById(R.id.textView2);
		TextView textView3 = (TextView) view.findViewById(R.id.textView3);
		AppsImageView thumbnailImageView1 = (AppsImageView) view
				.findViewById(R.id.thumbnailImageView1);
		AppsImageView thumbnailImageView2 = (AppsImageView) view
				.findViewById(R.id.thumbnailImageView2);
		AppsImageView thumbnailImageView3 = (AppsImageView) view
				.findViewById(R.id.thumbnailImageView3);
		
		// A new AbsListView.LayoutParams gives the row its fitted height while its width fills the
		// list.
		AbsListView.LayoutParams p = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		p.height = rowSize[1];
		parentLayout.setLayoutParams(p);

		// Everything is hidden first because a recycled view may still show covers from a row with
		// more articles; padding rows with empty lists end up fully blank.
		textView1.setVisibility(View.GONE);
		textView2.setVisibility(View.GONE);
		textView3.setVisibility(View.GONE);
		thumbnailImageView1.setVisibility(View.GONE);
		thumbnailImageView2.setVisibility(View.GONE);
		thumbnailImageView3.setVisibility(View.GONE);

		// each row holds up to three magazines
		List<AppsArticle> articleList = (List<AppsArticle>) this.dataSource
				.get(position);

		RelativeLayout.LayoutParams pp1 = (RelativeLayout.LayoutParams) thumbnailImageView1
				.getLayoutParams();
		RelativeLayout.LayoutParams pp2 = (RelativeLayout.LayoutParams) thumbnailImageView2
				.getLayoutParams();
		RelativeLayout.LayoutParams pp3 = (RelativeLayout.LayoutParams) thumbnailImageView3
				.getLayoutParams();

		// Handlers are cleared so a recycled view cannot open the article it showed before; only
		// the covers shown below get new ones.
		thumbnailImageView1.setClickable(true);
		thumbnailImageView2.setClickable(true);
		thumbnailImageView3.setClickable(true);
		thumbnailImageView1.setOnClickListener(null);
		thumbnailImageView2.setOnClickListener(null);
		thumbnailImageView3.setOnClickListener(null);

		if (articleList.size() > 0) {
			final AppsArticle article = articleList.get(0);
			String title = article.getTitle();
			String thumbImg = article.getCoverImg();

			textView1.setVisibility(View.VISIBLE);
			thumbnailImageView1.setVisibility(View.VISIBLE);

			textView1.setText(title);

			thumbnailImageView1.startLoadImage(thumbImg, position, true);
			
			// Each cover sits at its column's left offset, pushed down by the caption height.
			pp1.width = coverSize[0];
			pp1.height = coverSize[1];
			pp1.leftMargin = column1Offset[0];
			pp1.topMargin = captionSize[1];
			thumbnailImageView1.setLayoutParams(pp1);

			RelativeLayout.LayoutParams ppp1 = (RelativeLayout.LayoutParams) textView1
					.getLayoutParams();
			// The 77 dp caption is centred under the cover: leftMargin = column offset + cover
			// width / 2 − caption width / 2. With offset 31, cover 61 and caption 77 this is 31 +
			// 30 − 38 = 23, using integer division.
			ppp1.width = AppsPxUtil.dip2px(context, 77);
			ppp1.height = captionSize[1];
			ppp1.leftMargin = column1Offset[0] + coverSize[0] / 2 - ppp1.width / 2;
			// The caption is pinned to the row's bottom edge; with a row height of 119 and a
			// caption height of 15, topMargin is 104.
			ppp1.topMargin = rowSize[1] - ppp1.height;
			textView1.setLayoutParams(ppp1);

			// article is captured per pass, so a click reports the article bound in this call to
			// getView.
			thumbnailImageView1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps are ignored until setListener has supplied a listener.
					if (listener != null) {
						listener.magzineListFragmentAdapterDidEnterDetail(
								IDMagzineListFragmentAdapter.this, article);
					}
				}

			});
		}

		// The second column repeats the first column's layout with column2Offset.
		if (articleList.size() > 1) {
			final AppsArticle article = articleList.get(1);
			String title = article.getTitle();
			String thumbImg = article.getCoverImg();

			textView2.setVisibility(View.VISIBLE);
			thumbnailImageView2.setVisibility(View.VISIBLE);

			textView2.setText(title);
			thumbnailImageView2.startLoadImage(thumbImg, position, true);
			
			pp2.width = coverSize[0];
			pp2.height = coverSize[1];
			pp2.leftMargin = column2Offset[0];
			pp2.topMargin = captionSize[1];
			thumbnailImageView2.setLayoutParams(pp2);

			RelativeLayout.LayoutParams ppp2 = (RelativeLayout.LayoutParams) textView2
					.getLayoutParams();
			ppp2.width = AppsPxUtil.dip2px(context, 77);
			ppp2.height = captionSize[1];
			ppp2.leftMargin = column2Offset[0] + coverSize[0] / 2 - ppp2.width / 2;
			ppp2.topMargin = rowSize[1] - ppp2.height;
			textView2.setLayoutParams(ppp2);

			thumbnailImageView2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.magzineListFragmentAdapterDidEnterDetail(
								IDMagzineListFragmentAdapter.this, article);
					}
				}

			});
		}

		// The third column repeats the same layout with column3Offset.
		if (articleList.size() > 2) {
			final AppsArticle article = articleList.get(2);
			String title = article.getTitle();
			String thumbImg = article.getCoverImg();

			textView3.setVisibility(View.VISIBLE);
			thumbnailImageView3.setVisibility(View.VISIBLE);
			
			textView3.setText(title);
			thumbnailImageView3.startLoadImage(thumbImg, position, true);

			pp3.width = coverSize[0];
			pp3.height = coverSize[1];
			pp3.leftMargin = column3Offset[0];
			pp3.topMargin = captionSize[1];
			thumbnailImageView3.setLayoutParams(pp3);

			RelativeLayout.LayoutParams ppp3 = (RelativeLayout.LayoutParams) textView3
					.getLayoutParams();
			ppp3.width = AppsPxUtil.dip2px(context, 77);
			ppp3.height = captionSize[1];
			ppp3.leftMargin = column3Offset[0] + coverSize[0] / 2 - ppp3.width / 2;
			ppp3.topMargin = rowSize[1] - ppp3.height;
			textView3.setLayoutParams(ppp3);

			thumbnailImageView3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.magzineListFragmentAdapterDidEnterDetail(
								IDMagzineListFragmentAdapter.this, article);
					}
				}

			});
		}

		return view;
	}

	public void setCurrentKeyword(String currentKeyword) {
		this.currentKeyword = currentKeyword;
		// A null keyword is stored as an empty string, so currentKeyword is never null.
		if (this.currentKeyword == null) {
			this.currentKeyword = "";
		}
	}
	
	public void setListener(IDMagzineListFragmentAdapterListener listener) {
		this.listener = listener;
	}
}
