/*
 * Holds one item's image URL, type, id and link, with type starting at -1. Static helpers turn
 * server JSON text into plain Java values. filterStatusResponse and filterAreaResponse return null
 * when the text can't be parsed, and toInt gives -1 for any value that isn't an integer.
 */
package com.drareno.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsBaseDTO {
	private String imageUrl;
	private int type = -1;
	private String id;
	private String url;
	
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * String concatenation turns a null imageUrl into the text "null" rather than returning null.
	 */
	@Override
	public String toString(){
		return imageUrl+"";
	}
	
	/**
	 * Copies into a new map only those known keys that are present, so callers must check for
	 * absence. status goes through toInt and arrives as an Integer, and every other key is read
	 * with getString. For {"status":"1","message":"ok"} the map holds status=1 and message="ok".
	 * Any exception, including one from malformed text, yields null rather than a partial map.
	 */
	public static Map<String,Object> filterStatusResponse(String result){
		Map<String,Object> map=null; 
		try {
			JSONObject json=new JSONObject(result);
			
			if(json!=null){
				map=new HashMap<String,Object>();
				if(json.has("status")){
					map.put("status", toInt(json.get("status")));
				}
				
				if(json.has("message")){
					map.put("message",json.getString("message"));
				}
				
				if(json.has("memberId")){
					map.put("memberId",json.getString("memberId"));
				}
				
				if(json.has("uploadPath")){
					map.put("uploadPath", json.getString("uploadPath"));
				}
				
				if(json.has("articleCount")){
					map.put("articleCount", json.getString("articleCount"));
				}
					    		 
				if(json.has("entCount")){
					map.put("entCount", json.getString("entCount"));
				}
					    		 
				if(json.has("designerCount")){
					map.put("designerCount",  json.getString("designerCount"));
				}
					    		 
				if(json.has("societyCount")){
					map.put("societyCount", json.getString("societyCount"));
				}
					    		 
				if(json.has("icon")){
					map.put("icon", json.getString("icon"));
				}
					    		 
				if(json.has("url")){
					map.put("url", json.getString("url"));
				}
					    		 
				if(json.has("email")){
					map.put("email", json.getString("email"));
				}
					    		 
				if(json.has("phone")){
					map.put("phone", json.getString("phone"));
				}
				if(json.has("content")){
						map.put("content", json.getString("content"));
				}			
				if(json.has("version")){
					map.put("version", json.getString("version"));
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			map=null;
		}
		return map;
	}
	
	/**
	 * Turns JSON array text into a list of its elements as strings; "[]" gives an empty list and
	 * malformed text gives null.
	 */
	public static List<String> filterAreaResponse(String result){
		try {
			JSONArray json=new JSONArray(result);
			List<String> list=new ArrayList<String>();
			if(json!=null){
					for(int i=0;i<json.length();i++){
						list.add(json.getString(i));
				}
			 }
			return list;
		}catch (Exception e) {
			e.printStackTrace();
			try{
				return null;
			}catch (Exception ex) {
			}
		}
		return null;
	}
	
	/**
	 * Parses the value's string form, so "12" and 12 both give 12, while null or "3.5" gives -1; a
	 * real -1 can't be told apart from a failure.
	 */
	public static Integer toInt(Object obj) {
		try {
			if (obj != null) {
				return Integer.parseInt(obj + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
}
