/*
 * Builds each row of the knowledge list: it reuses or inflates the cell layout, fills the title
 * and short content from the AppsArticle at that position, and sets a marker image by cycling
 * through six drawables. All three constructors pass their arguments straight to AppsBaseAdapter,
 * and the list fragment uses the four-argument one.
 */
package com.drareno.main.knowledge;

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

public class IDKnowledgeListFragmentAdapter extends AppsBaseAdapter {

    public IDKnowledgeListFragmentAdapter(Context context,
            int textViewResourceId, List objects) {
        super(context, textViewResourceId,
                objects);
    }

    public IDKnowledgeListFragmentAdapter(Context context, int resource,
            int textViewResourceId, List objects,View v) {
        super(context, resource, textViewResourceId, objects, v);
    }

    public IDKnowledgeListFragmentAdapter(Context context, int resource,
                                          int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the cell layout, so inflation happens only for new rows.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_knowledge_list_cell, null);
        }

        // Every item is cast to AppsArticle, so the list must hold only those objects.
        AppsArticle data = (AppsArticle)dataSource.get(position);

        TextView titleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
        TextView contentTextView = (TextView)convertView.findViewById(R.id.contentTextView);
        // The marker drawable is set on every bind, so a recycled row never keeps the previous
        // row's image.
        ImageView blockImageView = (ImageView)convertView.findViewById(R.id.dotImageView);

        titleTextView.setText(data.getTitle());
        contentTextView.setText(data.getMiniContent());

        // The marker repeats every six rows. Example: position 7 gives 7 % 6 = 1, so it shows
        // library_11, the same as position 1; position 12 gives 0, which is library_10.
        if (position%6==0){
            blockImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.library_10));
        }else if (position%6==1){
            blockImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.library_11));
        }else if (position%6==2){
            blockImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.library_12));
        }else if (position%6==3){
            blockImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.library_13));
        }else if (position%6==4){
            blockImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.library_14));
        }else if (position%6==5){
            blockImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context, R.drawable.library_15));
        }

        return convertView;
    }
}
