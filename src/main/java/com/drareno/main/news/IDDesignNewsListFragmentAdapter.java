/*
 * Renders a list whose first row is an auto-playing gallery of articles and whose other rows each
 * show up to three article thumbnails with title captions. Every dataSource entry is cast to a
 * List of AppsArticle: row 0's list feeds the gallery, and each other row's list fills thumbnail
 * slots in order. getView first hides every child view, then shows and sizes only the views the
 * row needs, so a recycled cell of either kind can be reused for the other. Taps on a gallery item
 * or a thumbnail go to the listener, when one is set, together with the article tapped. Gallery
 * and page-indicator sizes are computed once, at construction.
 */
package com.drareno.main.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.adapters.IDMainFragmentGalleryAdapter;
import com.drareno.base.AppsBaseAdapter;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsPxUtil;
import com.drareno.views.AppsAutoPlayGallery;
import com.drareno.views.AppsImageView;
import com.drareno.vo.AppsArticle;

import java.util.List;

/**
 * The context and dataSource used below are not declared here, so they come from AppsBaseAdapter;
 * dataSource is indexed by list position.
 */
public class IDDesignNewsListFragmentAdapter extends AppsBaseAdapter {
    /**
     * Starts at -1 and becomes 0 when the gallery row is bound with at least one article.
     */
    private int currentIndex = -1;
    /**
     * setCurrentKeyword turns null into an empty string, but the field is public, so a direct
     * assignment skips that step.
     */
    public String currentKeyword = "";
    /**
     * Result of AppsCommonUtil.fitSize for a 320 by 90 reference size; index 0 is used as the
     * gallery width and index 1 as its height, both in pixels.
     */
    private int[] gallerySize;
    /**
     * The page indicator is 76 dp wide and 8 dp high, converted to pixels once.
     */
    private int[] pageControlSize;
    /**
     * May be null; each click handler checks it before calling, so taps with no listener set do
     * nothing.
     */
    public IDDesignNewsListFragmentAdapterListener listener;

    /**
     * Each constructor passes its arguments to the matching AppsBaseAdapter constructor and then
     * calls initSize, so the size arrays exist before any getView call.
     */
    public IDDesignNewsListFragmentAdapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
        initSize();
    }

    public IDDesignNewsListFragmentAdapter(Context context, int resource, int textViewResourceId, List objects, View parentView) {
        super(context, resource, textViewResourceId, objects, parentView);
        initSize();
    }

    public IDDesignNewsListFragmentAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        initSize();
    }

    /**
     * Runs after super() because it reads the context the base class holds.
     */
    private void initSize(){
        gallerySize = AppsCommonUtil.fitSize(context, 320f, 90f);
        pageControlSize = new int[]{
                AppsPxUtil.dip2px(context, 76),
                AppsPxUtil.dip2px(context, 8)
        };
    }

    /**
     * Builds one row; the position decides whether it is the gallery row or a thumbnail row.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflated with a null parent, so the root's layout params are replaced below on both
        // branches.
        if( convertView == null ){
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_design_news_list_cell, null);
        }
        // Views are looked up by id on every bind; the same ids must exist in
        // adapter_design_news_list_cell.
        View parentLayout = convertView.findViewById(R.id.parentLayout);
        TextView textView1 = (TextView)convertView.findViewById(R.id.textView1);
        TextView textView2 = (TextView)convertView.findViewById(R.id.textView2);
        TextView textView3 = (TextView)convertView.findViewById(R.id.textView3);
        final AppsImageView thumbnailImageView1 = (AppsImageView) convertView.findViewById(R.id.thumbnailImageView1);
        final AppsImageView thumbnailImageView2 = (AppsImageView) convertView.findViewById(R.id.thumbnailImageView2);
        final AppsImageView thumbnailImageView3 = (AppsImageView) convertView.findViewById(R.id.thumbnailImageView3);
        final ImageView maskImageView1 = (ImageView)convertView.findViewById(R.id.maskImageView1);
        final ImageView maskImageView2 = (ImageView)convertView.findViewById(R.id.maskImageView2);
        final ImageView maskImageView3 = (ImageView)convertView.findViewById(R.id.maskImageView3);
        final AppsAutoPlayGallery gallery = (AppsAutoPlayGallery)convertView.findViewById(R.id.gallery);
        final ImageView pageControlImageView = (ImageView)convertView.findViewById(R.id.pageControlImageView);

        // Resetting everything to GONE first matters because convertView may come from the other
        // row type: a recycled gallery cell would otherwise still show its gallery in a thumbnail
        // row.
        textView1.setVisibility(View.GONE);
        textView2.setVisibility(View.GONE);
        textView3.setVisibility(View.GONE);
        thumbnailImageView1.setVisibility(View.GONE);
        thumbnailImageView2.setVisibility(View.GONE);
        thumbnailImageView3.setVisibility(View.GONE);
        maskImageView1.setVisibility(View.GONE);
        maskImageView2.setVisibility(View.GONE);
        maskImageView3.setVisibility(View.GONE);
        gallery.setVisibility(View.GONE);
        pageControlImageView.setVisibility(View.GONE);

        // The first row holds the auto-playing gallery; the other rows show up to three thumbnails
        if( position == 0 ){
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            // The extra 15 dp fits the indicator below the gallery: 3 dp top gap plus 8 dp height
            // plus 4 dp bottom margin (see below) gives 15 dp.
            params.height = gallerySize[1] + AppsPxUtil.dip2px(context, 15);
            parentLayout.setLayoutParams(params);
            gallery.setVisibility(View.VISIBLE);
            pageControlImageView.setVisibility(View.VISIBLE);

            // For row 0 the entry is the whole list of gallery articles.
            final List<AppsArticle> dataList = (List<AppsArticle>) dataSource.get(position);
            // Items that are not selected are drawn at full opacity rather than faded.
            gallery.setUnselectedAlpha(1f);
            RelativeLayout.LayoutParams galleryParams = (RelativeLayout.LayoutParams) gallery.getLayoutParams();
            galleryParams.width = gallerySize[0];
            galleryParams.height = gallerySize[1];
            gallery.setLayoutParams(galleryParams);

            RelativeLayout.LayoutParams pageControlImageViewParams = (RelativeLayout.LayoutParams) pageControlImageView.getLayoutParams();
            pageControlImageViewParams.width = pageControlSize[0];
            pageControlImageViewParams.height = pageControlSize[1];
            // Places the indicator 3 dp below the gallery's bottom edge, since the gallery is
            // gallerySize[1] pixels tall.
            pageControlImageViewParams.topMargin = gallerySize[1] + AppsPxUtil.dip2px(context, 3);
            pageControlImageViewParams.bottomMargin = AppsPxUtil.dip2px(context, 4);
            pageControlImageView.setLayoutParams(pageControlImageViewParams);

            // A new gallery adapter is built on every bind of row 0, from the current contents of
            // that row's list.
            IDMainFragmentGalleryAdapter adapter = new IDMainFragmentGalleryAdapter(context,0, 0, dataList);
            adapter.setParentView(gallery);
            gallery.setAdapter(adapter);
            // Picks the indicator image from the selected index: 0 gives photography_03, 1 gives
            // photography_04, and any other index gives photography_02. So there are three
            // indicator states, and every index from 2 upward shares one image.
            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if( position == 0 ) {
                        pageControlImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.photography_03));
                    } else if( position == 1 ) {
                        pageControlImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.photography_04));
                    } else {
                        pageControlImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.photography_02));
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // The position here is the gallery's own item index, so it indexes dataList directly.
            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if( listener != null ){
                        listener.designNewsListFragmentAdapterDidEnterGalleryDetail(IDDesignNewsListFragmentAdapter.this, dataList.get(position));
                    }
                }
            });
            // With articles, the first one is selected and the indicator is set to the same image
            // the listener uses for index 0 before auto-play starts. With an empty list, auto-play
            // is stopped so a recycled gallery is not left cycling.
            if(dataList.size() > 0) {
                currentIndex = 0;
                gallery.setSelection(currentIndex);
                pageControlImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.photography_03));
                gallery.startAutoPlay();
            } else {
                gallery.stopAutoPlay();
            }
        } else {
            // A cell recycled from the gallery row would keep its fixed height.
            parentLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            // For a thumbnail row the entry holds its articles; only indices 0 to 2 are shown, and
            // any further items are ignored.
            final List<AppsArticle> articleList = (List<AppsArticle>) dataSource.get(position);
            // All three thumbnails share this square fitted size; index 0 is the width and index 1
            // the height.
            int[] size = AppsCommonUtil.fitSize(context, 100f, 100f);

            RelativeLayout.LayoutParams thumbnailImageView1Params = (RelativeLayout.LayoutParams) thumbnailImageView1.getLayoutParams();
            RelativeLayout.LayoutParams thumbnailImageView2Params = (RelativeLayout.LayoutParams) thumbnailImageView2.getLayoutParams();
            RelativeLayout.LayoutParams thumbnailImageView3Params = (RelativeLayout.LayoutParams) thumbnailImageView3.getLayoutParams();

            // Old click listeners are cleared so a recycled thumbnail cannot open the article it
            // showed before; each filled slot sets a new one below.
            thumbnailImageView1.setClickable(true);
            thumbnailImageView2.setClickable(true);
            thumbnailImageView3.setClickable(true);
            thumbnailImageView1.setOnClickListener(null);
            thumbnailImageView2.setOnClickListener(null);
            thumbnailImageView3.setOnClickListener(null);

            // Only marginSize[0], the fitted 6-unit gap, is used, as the first thumbnail's left
            // margin.
            int[] marginSize = AppsCommonUtil.fitSize(context, 6f, size[1]);
            // Each slot is filled only when the list is long enough; otherwise its thumbnail,
            // caption and mask stay GONE from the reset above.
            if(articleList.size() > 0){
                final AppsArticle article = articleList.get(0);
                String title = article.getTitle();
                String coverImgUrl = article.getCoverImg();
                textView1.setVisibility(View.VISIBLE);
                thumbnailImageView1.setVisibility(View.VISIBLE);
                maskImageView1.setVisibility(View.VISIBLE);
                textView1.setText(title);
                // The row position is passed along with the URL when the thumbnail image is
                // loaded.
                thumbnailImageView1.startLoadImage(coverImgUrl, position, true);
                thumbnailImageView1Params.width = size[0];
                thumbnailImageView1Params.height = size[1];
                thumbnailImageView1Params.leftMargin = marginSize[0];
                thumbnailImageView1.setLayoutParams(thumbnailImageView1Params);
                RelativeLayout.LayoutParams textView1Params = (RelativeLayout.LayoutParams) textView1.getLayoutParams();
                textView1Params.width = size[0];
                // Caption and mask are both 20 dp high, matching the 20 dp subtracted from their
                // top margins.
                textView1Params.height = AppsPxUtil.dip2px(context, 20);
                textView1Params.topMargin = thumbnailImageView2Params.topMargin + size[1] - AppsPxUtil.dip2px(context, 20);
                textView1.setLayoutParams(textView1Params);
                RelativeLayout.LayoutParams maskImageView1Params = (RelativeLayout.LayoutParams) maskImageView1.getLayoutParams();
                maskImageView1Params.width = size[0];
                maskImageView1Params.height = AppsPxUtil.dip2px(context, 20);
                // Puts the mask strip over the bottom 20 dp of the thumbnail: top = thumbnail top
                // + height − 20 dp. With a top of 0, a 300 px thumbnail and 20 dp = 40 px, the
                // strip starts at 260 px.
                maskImageView1Params.topMargin = thumbnailImageView1Params.topMargin + size[1] - AppsPxUtil.dip2px(context, 20);
                maskImageView1.setLayoutParams(maskImageView1Params);


                // The article is captured as a final local, so each thumbnail reports its own
                // article even after the row is rebound.
                thumbnailImageView1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if( listener != null ){
                            listener.designNewsListFragmentAdapterDidEnterDetail(IDDesignNewsListFragmentAdapter.this, article);
                        }
                    }
                });
            }
            if(articleList.size() > 1){
                final AppsArticle article = articleList.get(1);
                String title = article.getTitle();
                String coverImgUrl = article.getCoverImg();
                textView2.setVisibility(View.VISIBLE);
                thumbnailImageView2.setVisibility(View.VISIBLE);
                maskImageView2.setVisibility(View.VISIBLE);
                textView2.setText(title);
                thumbnailImageView2.startLoadImage(coverImgUrl, position, true);
                thumbnailImageView2Params.width = size[0];
                thumbnailImageView2Params.height = size[1];
                // Second slot starts 5 dp right of the first: with a left margin of 12 px, a width
                // of 200 px and 5 dp = 10 px, it starts at 222 px. The first slot's params were
                // always set earlier in this call, since more than one item implies more than
                // zero.
                thumbnailImageView2Params.leftMargin = thumbnailImageView1Params.leftMargin + thumbnailImageView1Params.width + AppsPxUtil.dip2px(context, 5);
                thumbnailImageView2.setLayoutParams(thumbnailImageView2Params);
                RelativeLayout.LayoutParams textView2Params = (RelativeLayout.LayoutParams) textView2.getLayoutParams();
                textView2Params.width = size[0];
                textView2Params.height = AppsPxUtil.dip2px(context, 20);
                // Caption and mask use the same left edge as the second thumbnail, so they overlay
                // its bottom strip.
                textView2Params.leftMargin = thumbnailImageView1Params.leftMargin + thumbnailImageView1Params.width + AppsPxUtil.dip2px(context, 5);
                textView2Params.topMargin = thumbnailImageView3Params.topMargin + size[1] - AppsPxUtil.dip2px(context, 20);
                textView2.setLayoutParams(textView2Params);
                RelativeLayout.LayoutParams maskImageView2Params = (RelativeLayout.LayoutParams) maskImageView2.getLayoutParams();
                maskImageView2Params.width = size[0];
                maskImageView2Params.height = AppsPxUtil.dip2px(context, 20);
                maskImageView2Params.leftMargin = thumbnailImageView1Params.leftMargin + thumbnailImageView1Params.width + AppsPxUtil.dip2px(context, 5);
                maskImageView2Params.topMargin = thumbnailImageView2Params.topMargin + size[1] - AppsPxUtil.dip2px(context, 20);
                maskImageView2.setLayoutParams(maskImageView2Params);


                // Same detail callback as the first slot, with this slot's article.
                thumbnailImageView2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if( listener != null ){
                            listener.designNewsListFragmentAdapterDidEnterDetail(IDDesignNewsListFragmentAdapter.this, article);
                        }
                    }
                });
            }
            if(articleList.size() > 2){
                final AppsArticle article = articleList.get(2);
                String title = article.getTitle();
                String coverImgUrl = article.getCoverImg();
                textView3.setVisibility(View.VISIBLE);
                thumbnailImageView3.setVisibility(View.VISIBLE);
                maskImageView3.setVisibility(View.VISIBLE);
                textView3.setText(title);
                thumbnailImageView3.startLoadImage(coverImgUrl, position, true);
                thumbnailImageView3Params.width = size[0];
                thumbnailImageView3Params.height = size[1];
                // Third slot starts 5 dp right of the second; the second's width and margin are
                // always set in this call, since more than two items implies more than one.
                thumbnailImageView3Params.leftMargin = thumbnailImageView2Params.leftMargin + thumbnailImageView2Params.width + AppsPxUtil.dip2px(context, 5);
                thumbnailImageView3.setLayoutParams(thumbnailImageView3Params);
                RelativeLayout.LayoutParams textView3Params = (RelativeLayout.LayoutParams) textView3.getLayoutParams();
                textView3Params.width = size[0];
                textView3Params.height = AppsPxUtil.dip2px(context, 20);
                // Caption and mask share the third thumbnail's left edge.
                textView3Params.leftMargin = thumbnailImageView2Params.leftMargin + thumbnailImageView2Params.width + AppsPxUtil.dip2px(context, 5);
                textView3Params.topMargin = thumbnailImageView3Params.topMargin + size[1] - AppsPxUtil.dip2px(context, 20);
                textView3.setLayoutParams(textView3Params);
                RelativeLayout.LayoutParams maskImageView3Params = (RelativeLayout.LayoutParams) maskImageView3.getLayoutParams();
                maskImageView3Params.width = size[0];
                maskImageView3Params.height = AppsPxUtil.dip2px(context, 20);
                maskImageView3Params.leftMargin = thumbnailImageView2Params.leftMargin + thumbnailImageView2Params.width + AppsPxUtil.dip2px(context, 5);
                maskImageView3Params.topMargin = thumbnailImageView3Params.topMargin + size[1] - AppsPxUtil.dip2px(context, 20);
                maskImageView3.setLayoutParams(maskImageView3Params);


                // Same detail callback, with the third article.
                thumbnailImageView3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if( listener != null ){
                            listener.designNewsListFragmentAdapterDidEnterDetail(IDDesignNewsListFragmentAdapter.this, article);
                        }
                    }
                });
            }
        }
        // The same view that was passed in is returned when recycling, now fully rebound for this
        // position.
        return convertView;
    }

    /**
     * A null argument is stored as an empty string, so readers of currentKeyword through this
     * setter never get null.
     */
    public void setCurrentKeyword(String currentKeyword) {
        this.currentKeyword = currentKeyword;
        if( this.currentKeyword == null ) {
            this.currentKeyword = "";
        }
    }

    /**
     * Passing null turns every click callback into a no-op, because each handler checks for null
     * first.
     */
    public void setListener(IDDesignNewsListFragmentAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Gallery taps and thumbnail taps have separate callbacks; both receive this adapter and the
     * tapped article.
     */
    public interface IDDesignNewsListFragmentAdapterListener {
        public void designNewsListFragmentAdapterDidEnterGalleryDetail(IDDesignNewsListFragmentAdapter adapter, AppsArticle article);
        public void designNewsListFragmentAdapterDidEnterDetail(IDDesignNewsListFragmentAdapter adapter, AppsArticle article);
    }
}
