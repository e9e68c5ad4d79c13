package com.drareno.tabs.message;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drareno.R;
import com.drareno.base.AppsFragment;
import com.drareno.base.AppsFragmentActivity;
import com.drareno.base.AppsRootFragment;
import com.drareno.common.AppsCacheManager;
import com.drareno.common.IDSessionCenter;
import com.drareno.home_page.layout15.Home_PageLayout15FragmentActivity;
import com.drareno.pull.lib.AppsPullToRefreshBase;
import com.drareno.pull.lib.AppsPullToRefreshListView;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsLocalConfig;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.vo.AppsArticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Message screen with two pull-to-refresh lists: list 1 loads type "society", list 2 loads type
 * "system". currentTabType 1 shows list 1; any other value, including the default 0, shows list 2.
 */
public class IDMessageFragment extends AppsRootFragment implements AdapterView.OnItemClickListener 
{
	public IDMessageFragment()
	{
		super();
	}
	
	public IDMessageFragment(AppsFragmentActivity activity,int layoutRId)
	{
		super(activity,layoutRId);
	}
	
	private LinearLayout touchLayout1;
	private LinearLayout touchLayout2;
	private Button typeButton1;
	private Button typeButton2;
	private Button backButton;
	private ImageView bottomMaskImageView;
	
	/**
	 * Starts at 0, so the screen opens on list 2; onClick sets it to 0 or 1.
	 */
	private Integer currentTabType = 0;
	
	private AppsPullToRefreshListView dataListView1;
	private IDMessageListCellAdapter adapter1;
	private List<AppsArticle> dataSource1 = new ArrayList<AppsArticle>();
	private int currentPage1;
	private int totalPage1;
	private AppsPullToRefreshListView dataListView2;
	private IDMessageListCellAdapter adapter2;
	private List<AppsArticle> dataSource2 = new ArrayList<AppsArticle>();
	private int currentPage2;
	private int totalPage2;
	
	/**
	 * Records whether the last request for each list was a refresh, so the response callback knows
	 * to replace the list rather than append to it.
	 */
	private boolean clear1 = false;
	private boolean clear2 = false;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_message, container, false);
	    
	    /*按照约定格式,以initView结尾的方法
		 *1.需要操作VIEW的方法写在这里
		 *2.在onCreateView里面调用
		 *3.所有控件的初始化方法写到这个方法里面
		 */
        initView(view);
        
        /*初始化数据源*/
  		initData();
	    return view;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Paired with the unregister call in onDestroy.
		this.registerLogoutBoradcastReceiver(true);
		
		/*数据*/
		List<Map<String,Object>> cacheData1 = AppsCacheManager.defaultManager().fromListCache(getActivity(), IDSessionCenter.getCurrentMemberId(getActivity()), IDSessionCenter.getCurrentMemberId(getActivity())+"-"+"nnnnn"+"-society");
    	
		this.dataSource1.clear();
		for(int i = 0 ; i < cacheData1.size(); i++)
		{
			Map<String,Object> map = cacheData1.get(i);
			
			List<AppsArticle> list = null;
			if(map.get("pageList")!=null)
				list = (List<AppsArticle>)map.get("pageList");
	    	
			if(list!=null)
			{
				dataSource1.addAll(list);
			}
		}
		
		// Reset to 0 even when the cache held pages, so the next request always asks for page 1.
		currentPage1 = 0;
		totalPage1 = 0;
    	
		List<Map<String,Object>> cacheData2 = AppsCacheManager.defaultManager().fromListCache(getActivity(), IDSessionCenter.getCurrentMemberId(getActivity()), IDSessionCenter.getCurrentMemberId(getActivity())+"-"+"sssssss"+"-system");
    	
		this.dataSource2.clear();
		
		for(int i = 0 ; i < cacheData2.size(); i++)
		{
			Map<String,Object> map = cacheData2.get(i);
			
			List<AppsArticle> list = null;
			if(map.get("pageList")!=null)
				list = (List<AppsArticle>)map.get("pageList");
	    	
			if(list!=null)
			{
				dataSource2.addAll(list);
			}
		}
		
		currentPage2 = 0;
		totalPage2 = 0;
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		this.registerLogoutBoradcastReceiver(false);
		// Stops an in-flight request so its callback does not reach the destroyed fragment.
		this.request.cancelRequest();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		setTitle("我的消息");
	}
	/**
	 * Set on the first initData call only; it makes the first load refresh even when the cache
	 * already filled the list.
	 */
	private boolean viewDidLoad = false;
	/**
	 * 读取并初始化本地所有控件
	 */
	public void initView(View view)
	{
		/*控件实例化
		 * 1.如果控件属于UIView,需要使用UIFactory内置方法实例化
		 * 2.如果控件是类状继承的，使用通用方法实例化
		 * 3.如果使用了Library，实例化控件前需要先将其填充，例如：ImageFactory.getInstance().fillImageView(...)
		 */
	    touchLayout1 = AppsUIFactory.defaultFactory().findLinearLayoutById(view,R.id.touchLayout1, this);
	    touchLayout2 = AppsUIFactory.defaultFactory().findLinearLayoutById(view,R.id.touchLayout2, this);
	    
	    typeButton1 = AppsUIFactory.defaultFactory().findButtonById(view,R.id.typeButton1, this);
	    typeButton2 = AppsUIFactory.defaultFactory().findButtonById(view,R.id.typeButton2, this);
	    backButton = AppsUIFactory.defaultFactory().findButtonById(view,R.id.backButton, this);
	    
	    dataListView1 = (AppsPullToRefreshListView)view.findViewById(R.id.dataListView1);
    	dataListView1.setDisableScrollingWhileRefreshing(true);
    	dataListView1.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        dataListView1.setPageInfo(this.currentPage1, this.totalPage1);
        // Adapters are created only once, so on a recreated view the same adapter and data list
        // are attached again and the loaded items survive.
        if(adapter1==null)
        	adapter1 = new IDMessageListCellAdapter(this.getActivity(),0,0,dataSource1);
        dataListView1.getRefreshableView().setAdapter(adapter1);
        dataListView1.getRefreshableView().setOnItemClickListener(this);
        // Pull down reloads from page 1; pulling up for more appends the next page.
        dataListView1.setOnRefreshListener(new AppsPullToRefreshBase.OnRefreshListener(){
			@Override
			public void onRefresh()
			{
				initListData1(true);
			}
			@Override
			public void onRefreshMore()
			{
				initListData1(false);
			}
        });
	    
	    dataListView2 = (AppsPullToRefreshListView)view.findViewById(R.id.dataListView2);
    	dataListView2.setDisableScrollingWhileRefreshing(true);
    	dataListView2.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        dataListView2.setPageInfo(this.currentPage2, this.totalPage2);
        if(adapter2==null)
        	adapter2 = new IDMessageListCellAdapter(this.getActivity(),0,0,dataSource2);
        dataListView2.getRefreshableView().setAdapter(adapter2);
        dataListView2.getRefreshableView().setOnItemClickListener(this);
        dataListView2.setOnRefreshListener(new AppsPullToRefreshBase.OnRefreshListener(){
			@Override
			public void onRefresh()
			{
				initListData2(true);
			}
			@Override
			public void onRefreshMore()
			{
				initListData2(false);
			}
        });
        
    	// This sets which list is visible; the button block below sets the selected tab. A
    	// disabled button marks the selected one.
    	if(this.currentTabType == 1)
    	{
    		this.dataListView1.setVisibility(View.VISIBLE);
    		this.dataListView2.setVisibility(View.GONE);
    	}else
    	{
    		this.dataListView1.setVisibility(View.GONE);
    		this.dataListView2.setVisibility(View.VISIBLE);
    	}
    	
    	if(this.currentTabType==0)
    	{
    		typeButton1.setEnabled(false);;
    		typeButton2.setEnabled(true);;
    	}else if(this.currentTabType==1)
    	{
    		typeButton1.setEnabled(true);;
    		typeButton2.setEnabled(false);;
    	}
	    
	    /*底部遮罩*/
	    bottomMaskImageView = AppsUIFactory.defaultFactory().findImageViewById(view, R.id.bottomMaskLayout);
		// 30 out of 255, so the mask is almost transparent.
		bottomMaskImageView.getBackground().setAlpha(30);
	}
	
	/**
	 * 初始化系统数据
	 */
	public void initData()
	{
		// On the first view load the visible list is always refreshed; on later loads only if it
		// is still empty.
		if(!viewDidLoad)
    	{
    		viewDidLoad = true;
    		if(this.currentTabType == 1)
    		{
    			dataListView1.onRefreshStartAfterDelay(250);
    			this.initListData1(true);
    		}else
    		{
    			dataListView2.onRefreshStartAfterDelay(250);
    			this.initListData2(true);
    		}
    	}else
    	{
    		if(this.currentTabType == 1)
    		{
    			if(dataSource1.size() == 0)
    			{
    				dataListView1.onRefreshStartAfterDelay(250);
    				this.initListData1(true);
    			}
    		}else
    		{
    			if(dataSource2.size() == 0)
    			{
    				dataListView2.onRefreshStartAfterDelay(250);
    				this.initListData2(true);
    			}
    		}
    	}
	}
	
	public void initListData1(boolean clear)
	{
		// The response callback reads this field, so if requests overlap it uses the flag from the
		// latest call.
		this.clear1 = clear;
		
		if(clear)
		{
			currentPage1 = 0;
			currentPage1 = 0;
		}
		
		// Asks for the page after the last one loaded. For example, after page 2 it requests page
		// 3; after a refresh it requests page 1.
		int page = currentPage1 + 1;
		Map<String,String> params = new HashMap<String,String>();
		params.put("pageNum", ""+page);
		params.put("type", "society");
		params.put("memberId", IDSessionCenter.getCurrentMemberId(getActivity()));
		// The last argument comes back as the key in httpRequestDidFinish and must match the
		// branch there.
		request.post(this,"visitor/designer/message/list.htm",params,"initListData1");
	}
	
	public void initListData2(boolean clear)
	{
		this.clear2 = clear;
		
		if(clear)
		{
			currentPage2 = 0;
			currentPage2 = 0;
		}
		
		int page = currentPage2 + 1;
		Map<String,String> params = new HashMap<String,String>();
		params.put("pageNum", ""+page);
		params.put("type", "system");
		params.put("memberId", IDSessionCenter.getCurrentMemberId(getActivity()));
		request.post(this,"visitor/designer/message/list.htm",params,"initListData2");
	}
	
	/**
	 * 响应点击事件
	 */
	@Override
    public void onClick(View v)
	{
		// touchLayout1 selects tab 0, which shows list 2; touchLayout2 selects tab 1, which shows
		// list 1. A list is fetched only if it is still empty.
		if(v == touchLayout1 || v == typeButton1)
		{
			typeButton1.setEnabled(false);;
    			typeButton2.setEnabled(true);;
			touchLayout1.setEnabled(false);
			touchLayout2.setEnabled(true);
			
			currentTabType = 0;
			dataListView2.setVisibility(View.VISIBLE);
    		dataListView1.setVisibility(View.GONE);
    		
    		if(dataSource2.size() == 0)
			{
				dataListView2.onRefreshStartAfterDelay(250);
				this.initListData2(true);
			}
		}else if(v==touchLayout2 || v==typeButton2)
		{
			typeButton1.setEnabled(true);;
			typeButton2.setEnabled(false);;
				touchLayout1.setEnabled(true);
				touchLayout2.setEnabled(false);
			
			currentTabType = 1;
			dataListView2.setVisibility(View.GONE);
    		dataListView1.setVisibility(View.VISIBLE);
    		
    		if(dataSource1.size() == 0)
			{
				dataListView1.onRefreshStartAfterDelay(250);
				this.initListData1(true);
			}
		}else if(v == this.backButton)
		{
			// This screen must be hosted in a Home_PageLayout15FragmentActivity; with any other
			// parent the cast throws.
			Home_PageLayout15FragmentActivity parentActivity = (Home_PageLayout15FragmentActivity)this.currentFragmentActivity.getParent();
			parentActivity.selectHome();
		}
	}
	
	/**
	 * HttpRequest 成功回调.
	 * @param request Request 对象
	 * @param action url
	 * @param responseData 结果 json / string
	 * @param key callback 值
	 */
	@Override
	public void httpRequestDidFinish(AppsHttpRequest request,String action,String responseData,String key)
	{
		/*获取json*/
		final String json = AppsCommonUtil.replaceCallback(responseData,"null");
		if(key.equals("initListData1"))
		{
			// Parses the JSON on a background thread. The second callback runs afterwards and does
			// all view and list changes.
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){
                @Override
                public Object callback()
                {
                	/*列表数据*/
                	Map<String,Object> map = AppsArticle.toPageList(json);
    				return map;
                }
            }, new AppsSynCallback.ForegroundCallback(){
                @Override
                public void callback(Object obj)
                {
	                if(obj!=null)
	    			{
	    				try 
	    				{
	    					Map<String,Object> map = (Map<String,Object>)obj; 
	    					
	    					String updateTime = AppsCommonUtil.objToString(map.get("updateTime"));
	    			    	if(!AppsCommonUtil.stringIsEmpty(updateTime))
	    			    	{
	    			    		AppsLocalConfig.saveConfig(getActivity(), "iDesign.data", "UPDATE_TIME", updateTime, 5,true);
	    			    	}
	    			    		
	    			    	Integer msgCount = AppsCommonUtil.objToInt(map.get("msgCount"));
	    			    	// A count of -1 is skipped, so the stored unread count and the
	    			    	// broadcast change only when the response carries a count.
	    			    	if(msgCount!=-1)
	    			    	{
	    			    		AppsLocalConfig.saveConfig(getActivity(), "iDesign.data", "UN_READ_MESSAGE",msgCount,1,true);
	    			    		/*声明一个Intent对象*/
					  			Intent mIntent = new Intent("RECEIVE_MESSAGE_NOTIFICATION");
					  			mIntent.putExtra("ShouldSound",true);
					  			/*发送广播*/
					  			getActivity().sendBroadcast(mIntent);
	    			    	}
	    					
	    					// Page numbers come from the response, so the next load-more request
	    					// asks for the following page.
	    					currentPage1 = filterCurrentPageInfo(map);
	    					totalPage1 = filterTotalPageInfo(map);
	    					
	    					dataListView1.setPageInfo(currentPage1, totalPage1);
	    					
	    					List<AppsArticle> list = null;
	    					if(map.get("pageList")!=null)
	    						list = (List<AppsArticle>)map.get("pageList");
	    					
	    					// If the response has no page list, the shown items are kept, even on
	    					// a refresh.
	    					if(list!=null)
	    					{
	    						if(clear1)
	    							dataSource1.clear();
	    						dataSource1.addAll(list);
	    						adapter1.notifyDataSetChanged();
	    					}
	    					
	    					// On a refresh, the stored pages are cleared before this page is
	    					// saved, so the cache starts again from page 1.
	    					if(clear1)
	    						AppsCacheManager.defaultManager().clearAll(getActivity(), IDSessionCenter.getCurrentMemberId(getActivity()), IDSessionCenter.getCurrentMemberId(getActivity())+"-"+"nnnnn"+"-"+"society");
	    			    	AppsCacheManager.defaultManager().save(getActivity(),IDSessionCenter.getCurrentMemberId(getActivity()),IDSessionCenter.getCurrentMemberId(getActivity())+"-"+"nnnnn"+"-"+"society",json,currentPage1);
	    					
	    				}catch(Exception ex)
	    				{
	    					ex.printStackTrace();
	    				}
	    			}
	    			
	    			// Runs even when parsing returned null or threw, so the refresh indicator
	    			// never stays spinning.
	    			dataListView1.onRefreshCompleteAfterDelay(250);
                }
            }  
        );
		}else if(key.equals("initListData2"))
		{
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){
                @Override
                public Object callback()
                {
                	/*列表数据*/
                	Map<String,Object> map = AppsArticle.toPageList(json);
    				return map;
                }
            }, new AppsSynCallback.ForegroundCallback(){
                @Override
                public void callback(Object obj)
                {
	                if(obj!=null)
	    			{
	    				try 
	    				{
	    					Map<String,Object> map = (Map<String,Object>)obj; 
	    					
	    					String updateTime = AppsCommonUtil.objToString(map.get("updateTime"));
	    			    	if(!AppsCommonUtil.stringIsEmpty(updateTime))
	    			    	{
	    			    		AppsLocalConfig.saveConfig(getActivity(), "iDesign.data", "UPDATE_TIME", updateTime, 5,true);
	    			    	}
	    			    		
	    			    	Integer msgCount = AppsCommonUtil.objToInt(map.get("msgCount"));
	    			    	if(msgCount!=-1)
	    			    	{
	    			    		AppsLocalConfig.saveConfig(getActivity(), "iDesign.data", "UN_READ_MESSAGE",msgCount,1,true);
	    			    		/*声明一个Intent对象*/
					  			Intent mIntent = new Intent("RECEIVE_MESSAGE_NOTIFICATION");
					  			mIntent.putExtra("ShouldSound",true);
					  			/*发送广播*/
					  			getActivity().sendBroadcast(mIntent);
	    			    	}
	    			    	
	    					currentPage2 = filterCurrentPageInfo(map);
	    					totalPage2 = filterTotalPageInfo(map);
	    					
	    					dataListView2.setPageInfo(currentPage2, totalPage2);
	    					
	    					List<AppsArticle> list = null;
	    					if(map.get("pageList")!=null)
	    						list = (List<AppsArticle>)map.get("pageList");
	    					
	    					if(list!=null)
	    					{
	    						if(clear2)
	    							dataSource2.clear();
	    						dataSource2.addAll(list);
	    						adapter2.notifyDataSetChanged();
	    					}
	    					
	    					if(clear2)
								AppsCacheManager.defaultManager().clearAll(getActivity(), IDSessionCenter.getCurrentMemberId(getActivity()), IDSessionCenter.getCurrentMemberId(getActivity())+"-"+"sssssss"+"-"+"system");
	    			    	AppsCacheManager.defaultManager().save(getActivity(),IDSessionCenter.getCurrentMemberId(getActivity()),IDSessionCenter.getCurrentMemberId(getActivity())+"-"+"sssssss"+"-"+"system",json,currentPage2);
	    					
	    				}catch(Exception ex)
	    				{
	    					ex.printStackTrace();
	    				}
	    			}
	    			
	    			dataListView2.onRefreshCompleteAfterDelay(250);
                }
            }  
        );
		}
	}
	
	/**
	 * HttpRequest 失败回调.
	 * @param request Request 对象
	 * @param action url
	 * @param key callback 值
	 */
	@Override
	public void httpRequestDidFail(AppsHttpRequest request,String action,String key)
	{
		// The key is not read here; only the list of the tab visible now is stopped.
		if(this.currentTabType==1)
			dataListView1.onRefreshCompleteAfterDelay(250);
		else
			dataListView2.onRefreshCompleteAfterDelay(250);
	}

	/**
	 * 列表的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		AppsArticle article = null;
		// The position indexes straight into the data list of the visible tab.
		if(this.currentTabType == 1)
			article = dataSource1.get(position);
		else
			article = dataSource2.get(position);
		
		AppsFragment f = new IDMessageDetailFragment(navigationFragment,R.id.fragment_content);
		f.fragmentInfo.setId(article.getId());
		f.fragmentInfo.setTitle(this.currentTabType==0?"系统消息":"协会消息");
		// isRead 1 means read; any other value is passed on as unread.
		f.fragmentInfo.isRead = article.getIsRead()==1;
		
		navigationFragment.pushNext(f,true);
		
		// Marks the item read locally. The redraw waits one second, so the dot disappears after
		// the detail screen has been pushed. The Handler posts to the thread that handled the
		// click.
		if(article.getIsRead() == 0)
		{
			article.setIsRead(1);
			
			Handler handler = new Handler();
			Runnable runnable=new Runnable(){
			    @Override
			    public void run() 
			    {
			    	if(currentTabType == 1)
			    		adapter1.notifyDataSetChanged();
			    	else
			    		adapter2.notifyDataSetChanged();
			    }
			};
			handler.postDelayed(runnable, 1000);
		}
	}
	
	@Override
	public void didReceiveLogoutNotification()
	{
		// Drops both lists from memory and returns to the root screen. The caches are not touched
		// here.
		dataSource1.clear();
		dataSource2.clear();
		adapter1.notifyDataSetChanged();
		adapter2.notifyDataSetChanged();
		this.navigationFragment.popToRoot();
	}
	
	@Override
	public void onCancelLoadingDialog()
	{
			
	}
}
