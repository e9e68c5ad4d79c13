/*
 * Binds each item of an inherited list of AppsArticle objects into one recycled cell layout, with
 * two different looks. The first row is a fixed-height header showing a profile (name, keyword,
 * area, sign, icon, background) with clickable parts. Every other row shows a short text and a
 * cover image sized from the article's stored dimensions. Clicks are passed to an optional
 * listener, which is set through setListener and called with the adapter itself.
 */
package com.drareno.tabs.main.designer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.base.AppsBaseAdapter;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsLog;
import com.drareno.utilities.AppsPxUtil;
import com.drareno.views.AppsImageView;
import com.drareno.vo.AppsArticle;

import java.util.List;

public class IDDesignerMainPageFragmentAdapter extends AppsBaseAdapter {
    
    /**
     * Stays null until setListener is called or the field is assigned. Every click handler checks
     * it first, so clicks do nothing while it is null.
     */
    public IDDesignerMainPageFragmentAdapterListener listener;

    private void initSizes() {
    }

    /**
     * Each constructor passes its arguments to AppsBaseAdapter and then calls initSizes.
     */
    public IDDesignerMainPageFragmentAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        initSizes();
    }

    public IDDesignerMainPageFragmentAdapter(Context context, int resource, int textViewResourceId,
            List objects, View footer) {
        super(context, resource, textViewResourceId, objects, footer);
        initSizes();
    }

    public IDDesignerMainPageFragmentAdapter(Context context, int resource, int textViewResourceId,
            List objects) {
        super(context, resource, textViewResourceId, objects);
        initSizes();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is. Only a new one is inflated, without a parent, from
        // the shared cell layout that both row kinds use.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_designer_main_page_cell, null);
        }

        // Views are looked up on every bind. A recycled cell may have last shown the other row
        // kind, so each branch below sets the visibility of all these views again.
        View parentLayout = convertView.findViewById(R.id.parentLayout);
        View layout2 = convertView.findViewById(R.id.layout2);
        View layout3 = convertView.findViewById(R.id.layout3);
        View detailLayout = convertView.findViewById(R.id.detailLayout);
        TextView textView1 = (TextView)convertView.findViewById(R.id.textView1);
        TextView textView2 = (TextView)convertView.findViewById(R.id.textView2);
        TextView textView3 = (TextView)convertView.findViewById(R.id.textView3);
        TextView textView4 = (TextView)convertView.findViewById(R.id.textView4);
        TextView textView5 = (TextView)convertView.findViewById(R.id.textView5);
        Button button1 = (Button)convertView.findViewById(R.id.button1);
        Button button2 = (Button)convertView.findViewById(R.id.button2);
        AppsImageView thumbnailImageView = (AppsImageView)convertView.findViewById(R.id.thumbnailImageView);
        AppsImageView thumbnailImageView2 = (AppsImageView)convertView.findViewById(R.id.thumbnailImageView2);
        ImageView bgImageView = (ImageView)convertView.findViewById(R.id.bgImageView);

        // An article may be null. The row then gets only the layout and visibility settings of its
        // branch, and no text, image or click handlers.
        AppsArticle article = (AppsArticle) dataSource.get(position);
        
        if (position == 0) {
            // The width and height constants are given here, but the height is then replaced by
            // 150 dp converted to pixels. This gives the header a fixed height, whatever its
            // content.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
            param.height = AppsPxUtil.dip2px(context, 150);
            parentLayout.setLayoutParams(param);
            
            layout2.setVisibility(View.VISIBLE);
            layout3.setVisibility(View.GONE);
            
            textView1.setVisibility(View.VISIBLE);
            textView2.setVisibility(View.VISIBLE);
            textView3.setVisibility(View.VISIBLE);
            textView4.setVisibility(View.VISIBLE);
            textView5.setVisibility(View.GONE);
            
            button1.setVisibility(View.VISIBLE);
            button2.setVisibility(View.VISIBLE);
            
            detailLayout.setVisibility(View.VISIBLE);
            
            // The header gets a fixed drawable as its background. The else branch clears it, so
            // reused cells do not keep it.
            bgImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.designer_07));
            bgImageView.setVisibility(View.VISIBLE);
            
            if (article != null) {
                String name = article.getName();
                String area = article.getArea();
                // The article's keyword is what fills textView2, the second line of the header.
                String job = article.getKeyword();
                String icon = article.getIcon();
                String sign = article.getSign();
                
                textView1.setText(name);
                textView2.setText(job);
                textView3.setText(area);
                textView4.setText(sign);
                
                thumbnailImageView.startLoadImage(icon,position, true);
                
                // Click handlers are replaced on each bind and only set when an article is
                // present. Each handler passes the adapter, not the position, so the listener must
                // find out which item was clicked by itself.
                thumbnailImageView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.designerMainPageFragmentAdapterDidShowPhoto(IDDesignerMainPageFragmentAdapter.this);
                        }
                    }
                });
                
                detailLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.designerMainPageFragmentAdapterDidEnterDetail(IDDesignerMainPageFragmentAdapter.this);
                        }
                    }
                });
                
                // button1, by the area, opens the designer's map.
                button1.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.designerMainPageFragmentAdapterDidEnterMap(IDDesignerMainPageFragmentAdapter.this);
                        }
                    }
                });
                
                // button2 and detailLayout both lead to the same detail callback.
                button2.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.designerMainPageFragmentAdapterDidEnterDetail(IDDesignerMainPageFragmentAdapter.this);
                        }
                    }
                });
            }
        } else {
            // For content rows, WRAP_CONTENT lets the row grow to the height of the text and the
            // resized cover image.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            parentLayout.setLayoutParams(param);
            
            layout2.setVisibility(View.GONE);
            layout3.setVisibility(View.VISIBLE);
            
            textView1.setVisibility(View.GONE);
            textView2.setVisibility(View.GONE);
            textView3.setVisibility(View.GONE);
            textView4.setVisibility(View.GONE);
            textView5.setVisibility(View.VISIBLE);
            
            button1.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
            
            detailLayout.setVisibility(View.GONE);
            
            // Clearing the background drawable keeps a cell that was a header before from showing
            // the header image behind a content row.
            bgImageView.setBackgroundDrawable(null);
            bgImageView.setVisibility(View.GONE);
            
            if (article != null) {
                String cont = article.getMiniContent();
                String img = article.getCoverImg();
                
                textView5.setText(cont);
                
                thumbnailImageView2.startLoadImage(img,position, true);
                
                // These are the article's stored image dimensions, so the view can be sized before
                // the image itself has loaded.
                int imageWidth = article.getWidth();
                int imageHeight = article.getHeight();
                
                int maxWidth = 300;
                // A height limit of 9999 leaves the width limit of 300 as the real limit passed to
                // scaleSize.
                int maxHeight = 9999;
                
                // scaleSize returns an array. Index 0 is used as the width and index 1 as the
                // height.
                int[] newSize = AppsCommonUtil.scaleSize(context, imageWidth, imageHeight, maxWidth, maxHeight);
                
                // Logs the original and the scaled size at error level on every bind of a content
                // row.
                AppsLog.e("size (" + imageWidth + "," + imageHeight + ")",newSize[0] + ":" + newSize[1]);
                
                // The cast requires thumbnailImageView2's parent in the cell layout to be a
                // LinearLayout. Any other parent type would make it throw ClassCastException.
                LinearLayout.LayoutParams l = (LinearLayout.LayoutParams)thumbnailImageView2.getLayoutParams();
                l.width = newSize[0];
                l.height = newSize[1];
                thumbnailImageView2.setLayoutParams(l);
            }
        }
        
        // The same view object is returned whether it was reused or newly inflated.
        return convertView;
    }
    
    /**
     * Replaces any earlier listener. Passing null turns the click callbacks off.
     */
    public void setListener(IDDesignerMainPageFragmentAdapterListener listener) {
        this.listener = listener;
    }
    
    /**
     * Callbacks get the adapter that raised them. Map, detail and the one-argument photo callback
     * are called from getView's click handlers.
     */
    public interface IDDesignerMainPageFragmentAdapterListener{
        public void designerMainPageFragmentAdapterDidEnterMap(IDDesignerMainPageFragmentAdapter adapter);
        public void designerMainPageFragmentAdapterDidEnterDetail(IDDesignerMainPageFragmentAdapter adapter);
        public void designerMainPageFragmentAdapterDidMakeCall(IDDesignerMainPageFragmentAdapter adapter);
        public void designerMainPageFragmentAdapterDidShowPhoto(IDDesignerMainPageFragmentAdapter adapter);
        public void designerMainPageFragmentAdapterDidShowPhoto(IDDesignerMainPageFragmentAdapter adapter, int currentPhoto);
    }
}
