package com.drareno.tabs.message;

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

/**
 * Builds one row per message with a title, a short text, an unread dot and a colour block.
 */
public class IDMessageListCellAdapter extends AppsBaseAdapter
{
	public IDMessageListCellAdapter(Context context,int resource,List lists)
	{
		super(context,resource,lists);
	}
	
	public IDMessageListCellAdapter(Context context,int resource,int textViewResourceId,List lists)
	{
		super(context,resource,textViewResourceId,lists);
	}
	
	public IDMessageListCellAdapter(Context context,int resource,int textViewResourceId,List lists,View view)
	{
		super(context,resource,textViewResourceId,lists,view);
	}
	
	@Override
	public View getView(int position,View convertView,ViewGroup parent)
	{
		// Recycled rows keep their old values, so every field below is set on each call.
		if(convertView==null)
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_message_list_cell,null);
		
		/*声明与控件*/
		TextView titleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
		TextView contentTextView = (TextView)convertView.findViewById(R.id.contentTextView);
		ImageView dotImageView = (ImageView)convertView.findViewById(R.id.dotImageView);
		ImageView blockImageView = (ImageView)convertView.findViewById(R.id.blockImageView);
        
		/*读取数据*/
		AppsArticle article = (AppsArticle)dataSource.get(position);
		String title = article.getTitle();
		String content = article.getMiniContent();
		int isRead = article.getIsRead();
		/*填充数据到控件*/
	    titleTextView.setText(title);
	    contentTextView.setText(content);
	    // The dot is shown for any isRead value other than 1.
	    dotImageView.setVisibility(isRead==1?View.INVISIBLE:View.VISIBLE);
	    
	    // The block image repeats over six drawables by position. For example, position 7 gives 7
	    // % 6 = 1, which is library_11.
	    if(position%6 == 0){
		    blockImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context,R.drawable.library_10));
		 }else if(position%6 == 1)
		 {
			 blockImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context,R.drawable.library_11));
		 }else if(position%6 == 2)
		 {
			 blockImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context,R.drawable.library_12));
		 }else if(position%6 == 3)
		 {
			 blockImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context,R.drawable.library_13));
		 }else if(position%6 == 4)
		 {
			 blockImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context,R.drawable.library_14));
		 }else if(position%6 == 5)
		 {
			 blockImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(context,R.drawable.library_15));
		 }
	    return convertView;
	}   
}
