package com.drareno.tabs.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drareno.R;
import com.drareno.base.AppsNormalFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.common.IDSessionCenter;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsLocalConfig;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.vo.AppsArticle;

import java.util.HashMap;
import java.util.Map;

public class IDMessageDetailFragment extends AppsNormalFragment{
	/** UI **/
	private Button backButton;
	private TextView topTitleTextView;
	private TextView titleTextView;
	private TextView contentTextView;
	private TextView dateTextView;
	private View view;
	
	/** data stuff **/
	private boolean hasMinus = false;
	private AppsArticle detailArticle = null;
	public IDMessageDetailFragment(AppsRootFragment rootFragment, int containerId) 
	{
		super(rootFragment, containerId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		view = inflater.inflate(R.layout.fragment_message_detail, container, false);
		initView();
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.hasMinus = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		this.setTitle("我的消息");
		
		if(detailArticle == null)
		{
			this.requestData(true);
		}
	}

	public void initView()
	{
		backButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.backButton, this);
		
		topTitleTextView = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.topTitleTextView);
		titleTextView = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.titleTextView);
		contentTextView = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.contentTextView);
		dateTextView = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.dateTextView);
		
		String title = this.fragmentInfo.getTitle();
		topTitleTextView.setText(title);
	}
	
	public void requestData(boolean showLoading)
	{
		String id = this.fragmentInfo.getId();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("id", id);
		paramsMap.put("memberId", IDSessionCenter.getCurrentMemberId(this.getActivity()));
		if(showLoading)
		{
			this.showLoadingDialog(AppsCommonUtil.getString(this.getActivity(), R.string.str_app_loading), this);
		}
		this.request.post(this, "visitor/designer/message/get.htm", paramsMap, "requestData");
	}

	public void updateUI()
	{
		if(detailArticle != null)
		{
			String title = detailArticle.getTitle();
			String content = detailArticle.getMiniContent();
			String date = detailArticle.getPublishDate();
			
			titleTextView.setText(title);
			contentTextView.setText(content);
			dateTextView.setText(date);
			
			dismissLoading();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == backButton)
		{
			navigationFragment.pop();
		}
	}
	
	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action, String data, String tag) 
	{
		//filter the data
		final String json = AppsCommonUtil.replaceCallback(data, "null");
		if(action.equals("visitor/designer/message/get.htm"))
		{
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() 
			{
				@Override
				public Object callback()
				{
					AppsArticle article = AppsArticle.toAppsArticle(json);
					
					return article;
				}
			}, new AppsSynCallback.ForegroundCallback() 
			{
				
				@Override
				public void callback(Object result) 
				{
					AppsArticle article = null;
					if(result != null)
					{
						try
						{
							article = (AppsArticle) result;
							
							if(article != null)
							{
								if(hasMinus == false)
								{
									if(fragmentInfo.isRead == true) //the message has already been read, so don't update
									{
										
									}else
									{
										hasMinus = true;
										Integer countInteger = (Integer)AppsLocalConfig.readConfig(IDMessageDetailFragment.this.getActivity(), "iDesign.data", "UN_READ_MESSAGE", 0, 1);
										countInteger = countInteger - 1;
										if(countInteger != -1)
										{
											AppsLocalConfig.saveConfig(IDMessageDetailFragment.this.getActivity(), "iDesign.data", "UN_READ_MESSAGE", countInteger, 1, true);
											
											Intent mIntent = new Intent("RECEIVE_MESSAGE_NOTIFICATION");
											mIntent.putExtra("ShouldSound", false);
											IDMessageDetailFragment.this.getActivity().sendBroadcast(mIntent);
										}
									}
								}
								
								detailArticle = article;
								updateUI();
							}
						} catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
					
					if(article == null)		//fails
					{
						dismissLoading();
					}
				}
			});
		}
	}
	
	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action,String tag) 
	{
		dismissLoading();
		this.showToast(AppsCommonUtil.getString(this.getActivity(), R.string.str_app_loading_error), 2000);
	}
	
	@Override
	public void onCancelLoadingDialog() {
		dismissLoading();
		request.cancelRequest();
	}
	
}
