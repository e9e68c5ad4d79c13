/*
 * Loads the app's tab configuration from the bundled data.info JSON and serves it from a lazily
 * built singleton. getInstance stores the caller's context and creates the instance, whose
 * constructor runs startParse. It calls startParse again while hasParsed is false. startParse
 * reads the resource, parseJSON takes the server URL and the dataList array, and parseDataList
 * turns dataList entries into allTabList. getHomePageTabList builds a fixed set of five tabs that
 * doesn't depend on the file.
 */
package com.drareno.vo;

import android.content.Context;

import com.drareno.R;
import com.drareno.utilities.AppsCommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsDataInfo {
	/**
	 * Static and replaced on every getInstance call, so resource and package lookups use the
	 * context passed in most recently.
	 */
	private static Context applicationContext;
	private static AppsDataInfo instance;
    private String homePageLayout = "";
    private String navBar = "";
    private String server = "";
    JSONArray dataList = null;
    private boolean hasParsed = false;
    private List<AppsFragmentInfo> allTabList = new ArrayList<AppsFragmentInfo>();   
    private List<AppsFragmentInfo> homePageTabList = new ArrayList<AppsFragmentInfo>();

	private AppsDataInfo() {
		startParse();
	}
		   
	/**
	 * If the resource is missing, is stays null: the read then throws inside the try and is.close
	 * throws inside finally, and both exceptions are only logged.
	 */
	protected void startParse() {
		InputStream is = applicationContext.getClassLoader().getResourceAsStream("assets/projectinfo/doc/data.info");
		// The file is read in chunks of up to 50 KB, whose bytes are joined before they are decoded,
		// so a character split between two chunks stays whole.
		byte[] buffer = new byte[1024 * 50];
		int count = 0;
		String dataInfoString = "";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			while ((count = is.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			// The bytes are decoded with the platform's default charset.
			dataInfoString = bytes.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Any read or parse failure is only logged. hasParsed then stays false and the
				// next getInstance retries. The stream is closed before the parse, which may throw.
				is.close();
				parseJSON(dataInfoString);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * navBar, tomcatUrl and dataList are required: a missing key makes getString or getJSONArray
	 * throw before hasParsed is set, and any fields assigned before the throw keep their new
	 * values.
	 */
	protected void parseJSON(String jsonString) throws JSONException, Exception {
		JSONObject jobj = new JSONObject(jsonString);
		navBar = jobj.getString("navBar");
		server = jobj.getString("tomcatUrl");
		dataList = jobj.getJSONArray("dataList");
		parseDataList(dataList);
		hasParsed = true;
	}
	
	/**
	 * getHomePageLayout always returns layout15, so startIndex is always 1: element 0 is skipped
	 * and every later element becomes a tab, so a four-element array yields three tabs. allTabList
	 * is cleared first so a repeated parse doesn't add duplicates.
	 */
	public void parseDataList(JSONArray array) throws Exception {
		if (array != null && array.length() > 1) {
			homePageLayout = array.getJSONObject(1).getString("layout");
		}
		
		allTabList.clear();
		int startIndex = 2;
		String homeLayout = getHomePageLayout();
		if (homeLayout != null && (homeLayout.equals("layout14") || homeLayout.equals("layout15"))) {
			startIndex = 1;
		}
		for (int i = startIndex; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			if (item == null) {
				continue;
			}

			AppsFragmentInfo mainInfo = new AppsFragmentInfo();
			if (item.has("sysTabName")) {
				String sysTabName = item.getString("sysTabName");
				mainInfo.setSysTabName(sysTabName);
			}
			if (item.has("layout")) {
				String layout = item.getString("layout");
				mainInfo.setLayout(layout);
			}
			if (item.has("data")) {
				JSONObject data = item.getJSONObject("data");
				if (data.has("customizeTabId")) {
					String customizeTabId = data.getString("customizeTabId");
					mainInfo.setCustomizeTabId(customizeTabId);
				}
				if (data.has("tabTitle")) {
					String tabTitle = data.getString("tabTitle");
					mainInfo.setTitle(tabTitle);
				}
			}
			mainInfo.setHomePage(homeLayout);
			// An entry without sysTabName keeps the empty default, so its class name ends in
			// ".tabs."; a name Foo in package com.x gives com.x.tabs.Foo.
			mainInfo.setClassName(applicationContext.getPackageName()+ ".tabs."+ mainInfo.getSysTabName());
			allTabList.add(mainInfo);
		}
	}
	
	/**
	 * The lock is the interned string literal "AppsDataInfo". If the constructor's parse fails,
	 * the same call parses again at once, so a first call can parse twice.
	 */
	public static AppsDataInfo getInstance(Context context) {
		synchronized("AppsDataInfo") {
			applicationContext = context;

			if (instance == null) {
				instance = new AppsDataInfo();
			}

			if (!instance.hasParsed){
				instance.startParse();
			}
		}

		return instance;
	}
	
	public List<AppsFragmentInfo> getAllTabList() {
		return allTabList;
	}

	/**
	 * Built on the first call and cached, so later calls return the same list, with titles taken
	 * from the context current at that first call. The branches set positions 0 to 4 to main,
	 * forum, search, user center and more; position 2, for example, gets the class name
	 * <package>.tabs.main.detail.IDMainSearchAllFragment.
	 */
	public List<AppsFragmentInfo> getHomePageTabList() {
		if(homePageTabList.size()>0){
			return homePageTabList;
		}
		for (int i = 0; i < 5; i++) {
			AppsFragmentInfo appsFragmentInfo=new AppsFragmentInfo();
			String packageName = "";
			if (i == 0) {
				appsFragmentInfo.setTitle(AppsCommonUtil.getString(applicationContext, R.string.tab_main_title));
				appsFragmentInfo.setSysTabName("IDMainFragment");
				packageName = "main";
			} else if (i == 3) {
				appsFragmentInfo.setTitle(AppsCommonUtil.getString(applicationContext, R.string.tab_user_center_title));
				appsFragmentInfo.setSysTabName("IDUserCenterFragment");
				packageName = "usercenter";
			} else if (i == 1) {
				appsFragmentInfo.setTitle(AppsCommonUtil.getString(applicationContext, R.string.tab_forum_title));
				appsFragmentInfo.setSysTabName("IDMainDiscussForumFragment");
				packageName = "main";
			} else if (i == 2) {
				appsFragmentInfo.setTitle(AppsCommonUtil.getString(applicationContext, R.string.tab_search_title));
				appsFragmentInfo.setSysTabName("IDMainSearchAllFragment");
				packageName = "main.detail";
			} else if (i == 4) {
				appsFragmentInfo.setTitle(AppsCommonUtil.getString(applicationContext, R.string.tab_more_title));
				appsFragmentInfo.setSysTabName("IDMoreFragment");				
				packageName = "more";
			}
			appsFragmentInfo.setHomePage(getHomePageLayout());
			appsFragmentInfo.setCustomizeTabId("");
			appsFragmentInfo.setLayout("");
			appsFragmentInfo.setClassName(applicationContext.getPackageName()+ ".tabs."+ packageName+ "."+ appsFragmentInfo.getSysTabName());
			homePageTabList.add(appsFragmentInfo);
		}
		return homePageTabList;
	}

	public String getServer() {
		return server;
	}

	// the home page layout is fixed, whatever data.info declares
	public String getHomePageLayout() {
		return "layout15";
	}
}
