/*
 * Carries one tab's or screen's settings as a serializable set of public fields whose strings
 * start empty rather than null. AppsDataInfo fills the tab fields: sysTabName, layout,
 * customizeTabId, title, homePage and className.
 */
package com.drareno.vo;

import java.io.Serializable;

public class AppsFragmentInfo implements Serializable {
	  /**
	   * Fixing serialVersionUID at 1 keeps serialized instances readable after compatible class
	   * changes.
	   */
	  @SuppressWarnings("unused")
	  private static final long serialVersionUID = 1L;

	  public String customizeTabId = "";
	  public String className = "";
	  public String title = "";
	  public String layout = "";
	  public String sysTabName = "";
	  public String homePage = "";
	  public int index = 0;
	  public String keyword = "";
	  public String columnId = "";
	  public String id = "";
	  public String areaFlag = "";
	  public String types = "";
    
	  /**
	   * latitude through detailArticle have no accessors in this class and are read and written as
	   * public fields.
	   */
	  public double latitude = 0;
	  public double longitude = 0;
	  public String name = "";
	  public String address = "";

	  public String content = "";
	  public boolean isRead = true;
	  /**
	   * Java serialization of this object fails if detailArticle holds an instance whose class
	   * isn't serializable.
	   */
	  public AppsArticle detailArticle = null;

	    public AppsFragmentInfo(){
	    	
	    }
	    
	    public String getCustomizeTabId() {
			return customizeTabId;
		}

		public void setCustomizeTabId(String customizeTabId) {
			this.customizeTabId = customizeTabId;
		}

		public String getClassName() {
			return className;
		}

		public void setClassName(String className) {
			this.className = className;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getSysTabName() {
			return sysTabName;
		}

		public void setSysTabName(String sysTabName) {
			this.sysTabName = sysTabName;
		}

		public String getHomePage() {
			return homePage;
		}

		public void setHomePage(String homePage) {
			this.homePage = homePage;
		}

		public void setIndex(int index) {
			this.index = index;
		}
		
		public int getIndex() {
			return index;
		}
		
		public String getLayout() {
			return layout;
		}

		public void setLayout(String layout) {
			this.layout = layout;
		}
		
		public String getKeyword() {
			return keyword;
		}
		
		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}
		
		public String getColumnId() {
			return columnId;
		}
		
		public void setColumnId(String columnId) {
			this.columnId = columnId;
		}
		
		public String getId() {
			return id;
		}
		
		public void setId(String id) {
			this.id = id;
		}
		
		/**
		 * Joins three fields with colons; a tab from getHomePageTabList prints as IDMoreFragment::
		 * because its layout and customizeTabId are empty.
		 */
		@Override
		public String toString(){
	    	return sysTabName+":"+layout+":"+customizeTabId;
	    }
	    
}
