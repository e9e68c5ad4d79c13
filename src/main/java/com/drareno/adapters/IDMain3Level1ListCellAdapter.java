/*
 * Binds list rows for a screen whose first row is a header of eight tab buttons and whose other
 * rows show two content blocks. Every row also shows its article's name as the title. A tap on a
 * tab becomes an index from 0 to 7 and goes, with this adapter, to the listener set through
 * setListCellAdapterListener. One layout serves both kinds of row, and the visibility of its three
 * containers decides which kind is shown.
 */
package com.drareno.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.base.AppsBaseAdapter;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.vo.AppsArticle;

import java.util.List;

public class IDMain3Level1ListCellAdapter extends AppsBaseAdapter {
    
    /**
     * Null until setListCellAdapterListener is called; tab taps are dropped while it is null.
     */
    private IDMain3Level1ListCellAdapterListener listCellListener;
    
    public IDMain3Level1ListCellAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
    }
    
    public IDMain3Level1ListCellAdapter(Context context, int resource, int textViewResourceId, List objects, View row) {
        super(context, resource, textViewResourceId, objects, row);
    }
    
    public IDMain3Level1ListCellAdapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_main3_level1_list_cell, null);
        }
        
        // All three containers get an explicit visibility on every bind because a reused row may
        // have been either kind before.
        LinearLayout containerLayout1 = (LinearLayout) convertView.findViewById(R.id.containerLayout1);
        LinearLayout containerLayout2 = (LinearLayout) convertView.findViewById(R.id.containerLayout2);
        LinearLayout containerLayout3 = (LinearLayout) convertView.findViewById(R.id.containerLayout3);
        
        // Only row 0 has its tab buttons wired; in other rows the buttons sit in containerLayout1,
        // which is hidden.
        if (position == 0) {
            Button tabLayout1 = AppsUIFactory.defaultFactory().findButtonById(convertView, R.id.tabLayout1, null);
            Button tabLayout2 = AppsUIFactory.defaultFactory().findButtonById(convertView, R.id.tabLayout2, null);
            Button tabLayout3 = AppsUIFactory.defaultFactory().findButtonById(convertView, R.id.tabLayout3, null);
            Button tabLayout4 = AppsUIFactory.defaultFactory().findButtonById(convertView, R.id.tabLayout4, null);
            Button tabLayout5 = AppsUIFactory.defaultFactory().findButtonById(convertView, R.id.tabLayout5, null);
            Button tabLayout6 = AppsUIFactory.defaultFactory().findButtonById(convertView, R.id.tabLayout6, null);
            Button tabLayout7 = AppsUIFactory.defaultFactory().findButtonById(convertView, R.id.tabLayout7, null);
            Button tabLayout8 = AppsUIFactory.defaultFactory().findButtonById(convertView, R.id.tabLayout8, null);
            
            // One listener serves all eight buttons and finds the pressed one by comparing the
            // view with the buttons found in this bind.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stays -1 if the clicked view is none of the eight buttons, and -1 is then
                    // passed on as the index.
                    Integer tag = -1;
                    if (v == tabLayout1) {
                        // Button tabLayoutN gives index N - 1, so tabLayout1 gives 0 and
                        // tabLayout8 gives 7.
                        tag = 0;
                    } else if (v == tabLayout2) {
                        tag = 1;
                    } else if (v == tabLayout3) {
                        tag = 2;
                    } else if (v == tabLayout4) {
                        tag = 3;
                    } else if (v == tabLayout5) {
                        tag = 4;
                    } else if (v == tabLayout6) {
                        tag = 5;
                    } else if (v == tabLayout7) {
                        tag = 6;
                    } else if (v == tabLayout8) {
                        tag = 7;
                    }
                    
                    if (listCellListener != null) {
                        listCellListener.main3Level1ListCellDidChoose(IDMain3Level1ListCellAdapter.this, tag);
                    }
                }
            };
            
            // Setting the listener on each bind of row 0 replaces the one from an earlier bind of
            // the same cell.
            tabLayout1.setOnClickListener(listener);
            tabLayout2.setOnClickListener(listener);
            tabLayout3.setOnClickListener(listener);
            tabLayout4.setOnClickListener(listener);
            tabLayout5.setOnClickListener(listener);
            tabLayout6.setOnClickListener(listener);
            tabLayout7.setOnClickListener(listener);
            tabLayout8.setOnClickListener(listener);
            
            // Header row: the tab container is shown and both content blocks are hidden.
            containerLayout1.setVisibility(View.VISIBLE);
            containerLayout2.setVisibility(View.GONE);
            containerLayout3.setVisibility(View.GONE);
        } else {
            // Content rows: the tab container is hidden and both content blocks are shown.
            containerLayout1.setVisibility(View.GONE);
            containerLayout2.setVisibility(View.VISIBLE);
            containerLayout3.setVisibility(View.VISIBLE);
        }
        
        TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
        // Every row, including the header row, needs an article at its position; the title comes
        // from the article's name, not its title.
        AppsArticle article = (AppsArticle) dataSource.get(position);
        String title = article.getName();
        titleTextView.setText(title);
        return convertView;
    }
    
    /**
     * Replaces any earlier listener; passing null stops tab taps from being reported.
     */
    public void setListCellAdapterListener(IDMain3Level1ListCellAdapterListener l) {
        listCellListener = l;
    }
    
    // - [delegate]===================================================================================================================//
    public interface IDMain3Level1ListCellAdapterListener {
        /**
         * Receives the adapter that raised the tap and the tab index, 0 to 7, or -1 if the view
         * was not one of the tabs.
         */
        void main3Level1ListCellDidChoose(IDMain3Level1ListCellAdapter listCell, int index);
    }
    
}
