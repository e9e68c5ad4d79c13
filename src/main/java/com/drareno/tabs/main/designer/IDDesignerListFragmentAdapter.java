/*
 * Adapter for a list whose first row is a search header and whose other rows each show one
 * AppsArticle. Row 0 shows a search box and up to three rows of keyword chips built from that
 * article's toKeywords() groups. Later rows show area, name, job, sign and a thumbnail. The chip
 * matching currentKeyword is drawn highlighted. Chip clicks and search-button presses go to the
 * listener as select, unselect or enter events, and the adapter does not change currentKeyword
 * itself; it changes only through setCurrentKeyword or the public field.
 */
package com.drareno.tabs.main.designer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.base.AppsBaseAdapter;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsLog;
import com.drareno.utilities.AppsPxUtil;
import com.drareno.views.AppsSmallRoundAngleImageView;
import com.drareno.vo.AppsArticle;

import java.util.List;

public class IDDesignerListFragmentAdapter extends AppsBaseAdapter implements View.OnFocusChangeListener {
	/**
	 * Callbacks through which the adapter reports keyword actions; each receives this adapter and
	 * the keyword string involved.
	 */
	public interface IDDesignerListFragmentAdapterListener {
		public void designerListFragmentAdapterDidSelectKeyword(
				IDDesignerListFragmentAdapter adapter, String selectedKeyword);

		public void designerListFragmentAdapterDidUnSelectKeyword(
				IDDesignerListFragmentAdapter adapter, String selectedKeyword);

		public void designerListFragmentAdapterDidEnterKeyword(
				IDDesignerListFragmentAdapter adapter, String enteredKeyword);
	}

	/**
	 * Keyword drawn as selected in the header; it also prefills the search box and decides whether
	 * a chip click is a select or an unselect.
	 */
	public String currentKeyword = "";
	public IDDesignerListFragmentAdapterListener listener;

	/**
	 * Each constructor passes its arguments unchanged to AppsBaseAdapter, which holds the context
	 * and dataSource used by getView.
	 */
	public IDDesignerListFragmentAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
	}

	public IDDesignerListFragmentAdapter(Context context, int resource, int textViewResourceId, List objects,
			View headerView) {
		super(context, resource, textViewResourceId, objects, headerView);
	}

	public IDDesignerListFragmentAdapter(Context context, int resource, int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView is inflated. A recycled cell may come from either row kind, so
		// both branches below set the height, the visibility of every part and the background.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.adapter_designer_list_cell, null);
		}

		// obtain information
		final View parentLayout = convertView.findViewById(R.id.parentLayout);

		// background
		final View bgImageView = convertView.findViewById(R.id.bgImageView);

		// search
		final View searchLayout = convertView.findViewById(R.id.searchLayout);
		final EditText searchEditText = (EditText) convertView.findViewById(R.id.searchEditText);
		final Button searchButton = (Button) convertView.findViewById(R.id.searchButton);

		// keywords
		final LinearLayout keywordLayout1 = (LinearLayout) convertView.findViewById(R.id.keywordLayout1);
		final LinearLayout keywordLayout2 = (LinearLayout) convertView.findViewById(R.id.keywordLayout2);
		final LinearLayout keywordLayout3 = (LinearLayout) convertView.findViewById(R.id.keywordLayout3);

		// information
		final TextView textView1 = (TextView) convertView.findViewById(R.id.textView1);
		final TextView textView2 = (TextView) convertView.findViewById(R.id.textView2);
		final TextView textView3 = (TextView) convertView.findViewById(R.id.textView3);
		final TextView textView4 = (TextView) convertView.findViewById(R.id.textView4);

		final AppsSmallRoundAngleImageView thumbnailImageView = (AppsSmallRoundAngleImageView) convertView
				.findViewById(R.id.thumbnailImageView);

		AppsArticle article = (AppsArticle) dataSource.get(position);
		// Position 0 is the header, whatever its item holds. Its item is used only for its keyword
		// groups and may be null, in which case no chips are rebuilt.
		if (position == 0) {
			AbsListView.LayoutParams parentLayoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					AbsListView.LayoutParams.FILL_PARENT);
			// Header rows are 150dp tall and article rows 84dp. The height is reset on every bind
			// because a recycled cell may have held the other kind.
			parentLayoutParams.height = AppsPxUtil.dip2px(this.context, 150);
			parentLayout.setLayoutParams(parentLayoutParams);

			bgImageView.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.VISIBLE);
			keywordLayout1.setVisibility(View.VISIBLE);
			keywordLayout2.setVisibility(View.VISIBLE);
			keywordLayout3.setVisibility(View.VISIBLE);
			searchButton.setVisibility(View.VISIBLE);

			textView1.setVisibility(View.GONE);
			textView2.setVisibility(View.GONE);
			textView3.setVisibility(View.GONE);
			textView4.setVisibility(View.GONE);
			thumbnailImageView.setVisibility(View.GONE);

			bgImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(this.context,
					R.drawable.design_c_11));

			searchEditText.setText(this.currentKeyword);
			// A new listener replaces the old one on each bind, so a reused header never holds
			// more than one click handler.
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides the keyboard before reporting. The entered text is passed as typed,
					// without trimming, so it may be empty.
					AppsCommonUtil.hideKeyboard(context, searchEditText.getWindowToken());

					String enteredKeyword = searchEditText.getText().toString();
					if (listener != null) {
						listener.designerListFragmentAdapterDidEnterKeyword(IDDesignerListFragmentAdapter.this,
								enteredKeyword);
					}
				}
			});

			if (article != null) {
				List<List<String>> keywordsArray = article.toKeywords();

				// Chips are rebuilt from scratch on every bind. Without clearing, a recycled
				// header would gain a duplicate set of chips each time it is shown.
				keywordLayout1.removeAllViews();
				keywordLayout2.removeAllViews();
				keywordLayout3.removeAllViews();

				// Outer index i picks the chip row and inner index j orders chips within that row.
				// Only groups 0, 1 and 2 have a layout, so chips built for any later group are not
				// attached.
				for (int i = 0; i < keywordsArray.size(); i++) {
					List<String> keywords = keywordsArray.get(i);

					for (int j = 0; j < keywords.size(); j++) {
						String keyword = keywords.get(j);

						TextView keywordButton = new TextView(this.context);
						keywordButton.setTextSize(12);
						keywordButton.setGravity(Gravity.CENTER);
						keywordButton.setClickable(true);

						LinearLayout.LayoutParams keywordButtonParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);

						int width = 0;
						int height = 28;
						int ndResId = -1;
						int hdResId = -1;

						// Chip width and its two backgrounds (normal and highlighted) depend on
						// AppsCommonUtil.getWordCount. For example, a count of 4 gives an 80dp by
						// 28dp chip. A count outside 2 to 5 leaves the width at 0dp and both
						// resource ids at -1, so no background is set.
						if (AppsCommonUtil.getWordCount(keyword) == 2) {
							width = 50;
							ndResId = R.drawable.designer_menu_03;
							hdResId = R.drawable.designer_menu_03_2;
						} else if (AppsCommonUtil.getWordCount(keyword) == 3) {
							width = 60;
							ndResId = R.drawable.designer_menu_05;
							hdResId = R.drawable.designer_menu_05_2;
						} else if (AppsCommonUtil.getWordCount(keyword) == 4) {
							width = 80;
							ndResId = R.drawable.designer_menu_04;
							hdResId = R.drawable.designer_menu_04_2;
						} else if (AppsCommonUtil.getWordCount(keyword) == 5) {
							width = 86;
							ndResId = R.drawable.designer_menu_06;
							hdResId = R.drawable.designer_menu_06_2;
						}

						keywordButtonParams.width = AppsPxUtil.dip2px(this.context, width);
						keywordButtonParams.height = AppsPxUtil.dip2px(this.context, height);

						// Only chips after the first in a row get a 5dp left margin, which spaces
						// them apart without indenting the row.
						if (j != 0) {
							keywordButtonParams.leftMargin = AppsPxUtil.dip2px(this.context, 5);
						}

						if (i == 0) {
							keywordLayout1.addView(keywordButton, keywordButtonParams);
						} else if (i == 1) {
							keywordLayout2.addView(keywordButton, keywordButtonParams);
						} else if (i == 2) {
							keywordLayout3.addView(keywordButton, keywordButtonParams);
						}

						keywordButton.setText(keyword);
						// The tag stores the chip's keyword so the click handler can read it back
						// from the clicked view.
						keywordButton.setTag(keyword);
						keywordButton.setTextColor(Color.parseColor("#FF555555"));

						// A selected chip gets the highlighted background and white text. Every
						// other chip keeps the grey colour set just above, so a recycled chip
						// never keeps stale styling.
						if (this.currentKeyword.equals(keyword)) {
							if (hdResId != -1) {
								keywordButton.setBackgroundResource(hdResId);
							}
							keywordButton.setTextColor(Color.parseColor("#FFFFFFFF"));
						} else {
							if (ndResId != -1) {
								keywordButton.setBackgroundResource(ndResId);
							}
						}

						keywordButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String keyword = (String) v.getTag();

								if (listener != null) {
									// Clicking the chip that is already current asks the listener
									// to unselect it; clicking any other chip asks it to select
									// that keyword. Nothing happens when no listener is set.
									if (currentKeyword.equals(keyword)) {
										listener.designerListFragmentAdapterDidUnSelectKeyword(IDDesignerListFragmentAdapter.this, keyword);
									} else {
										listener.designerListFragmentAdapterDidSelectKeyword(IDDesignerListFragmentAdapter.this, keyword);
									}
								}
							}
						});
					}
				}
			}
		} else {
			AbsListView.LayoutParams parentLayoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					AbsListView.LayoutParams.FILL_PARENT);
			parentLayoutParams.height = AppsPxUtil.dip2px(this.context, 84);
			parentLayout.setLayoutParams(parentLayoutParams);

			bgImageView.setVisibility(View.GONE);
			searchLayout.setVisibility(View.GONE);
			keywordLayout1.setVisibility(View.GONE);
			keywordLayout2.setVisibility(View.GONE);
			keywordLayout3.setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);
			textView1.setVisibility(View.VISIBLE);
			textView2.setVisibility(View.VISIBLE);
			textView3.setVisibility(View.VISIBLE);
			textView4.setVisibility(View.VISIBLE);
			thumbnailImageView.setVisibility(View.VISIBLE);

			// Clears the header background so an article row built from a recycled header does not
			// keep that drawable.
			bgImageView.setBackgroundDrawable(null);

			String name = article.getName();
			String sign = article.getSign();
			String job = article.getCurrentJob();
			String area = article.getArea();
			String imageUrl = article.getIcon();
			// Passes the row position along with the icon URL to the image view's loader.
			thumbnailImageView.startLoadImage(imageUrl, position, true);

			textView1.setText(area);
			textView2.setText(name);
			textView3.setText(job);
			textView4.setText(sign);
		}
		return convertView;
	}

	/**
	 * A null keyword is stored as "". This keeps the equals calls in getView from being made on
	 * null and leaves the search box empty.
	 */
	public void setCurrentKeyword(String currentKeyword) {
		this.currentKeyword = currentKeyword;
		if (this.currentKeyword == null) {
			this.currentKeyword = "";
		}
	}

	public void setListener(IDDesignerListFragmentAdapterListener l) {
		listener = l;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only logs the focused view and its new focus state, with no other effect.
		AppsLog.e("focus " + v, hasFocus + "");
	}
}
