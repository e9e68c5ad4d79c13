/*
 * Fills grid cells with fixed artwork chosen only by position. Each of the first nine cells gets a
 * pair of background drawables, and nothing is read from the data list.
 */
package com.drareno.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drareno.R;
import com.drareno.base.AppsBaseAdapter;
import com.drareno.utilities.AppsImageFactory;

import java.util.List;

public class IDMain2Level1Adapter extends AppsBaseAdapter {
    
    public IDMain2Level1Adapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
    }
    
    public IDMain2Level1Adapter(Context context, int resource, int textViewResourceId, List objects, View row) {
        super(context, resource, textViewResourceId, objects, row);
    }
    
    public IDMain2Level1Adapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A cell is inflated, with no parent, only when none is offered for reuse; reused cells
        // only have their backgrounds set again.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_main2_level1_gridview_cell, null);
        }
        
        // For each position, imageView1 gets the drawable with the _2 suffix and imageView2 gets
        // the plain one with the same number.
        ImageView imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
        ImageView imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
        // Position n maps to drawable number n + 3: position 0 uses design_03_2 and design_03,
        // position 3 uses design_06_2 and design_06, and position 8 uses design_11_2 and
        // design_11.
        if (position == 0) {
            // The artwork is set as the view background, not as the image content, and each
            // drawable is fetched from the shared image factory for this context.
            imageView1.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.design_03_2));
            imageView2.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.design_03));
        } else if (position == 1) {
            imageView1.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.design_04_2));
            imageView2.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.design_04));
        } else if (position == 2) {
            imageView1.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.design_05_2));
            imageView2.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.design_05));
        } else if (position == 3) {
            imageView1.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.design_06_2));
            imageView2.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.design_06));
        } else if (position == 4) {
            imageView1.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.design_07_2));
            imageView2.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.design_07));
        } else if (position == 5) {
            imageView1.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.design_08_2));
            imageView2.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.design_08));
        } else if (position == 6) {
            imageView1.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.design_09_2));
            imageView2.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.design_09));
        } else if (position == 7) {
            imageView1.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.design_10_2));
            imageView2.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.design_10));
        } else if (position == 8) {
            imageView1.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.design_11_2));
            imageView2.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.design_11));
        }
        
        // A position outside 0 to 8 sets no background, so a new cell keeps the layout's own
        // backgrounds and a reused cell keeps the ones it last received.
        return convertView;
    }
    
}
