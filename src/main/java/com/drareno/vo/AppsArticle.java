/*
 * Holds one server record (article, column, contact and profile fields in one flat bean) and turns
 * JSON text or objects into these beans, lists of them, or paging maps. Most string getters turn
 * the literal text "null", in any letter case, into an empty string, or into "0.0" for
 * coordinates; a field that was never set still comes back as Java null. Each static parser copies
 * a key only when it is present, so absent keys keep the field defaults, and any exception makes
 * the parser print a stack trace and return null. toCategoryAppsArticle parses named sub-objects
 * with toPageList, stores them in categoryMap, and getListFromCategoryMap reads them back as a
 * header row plus rows of three.
 */
package com.drareno.vo;

import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A mutable bean with no validation: setters store values exactly as given, and each getter works
 * out its display value at read time.
 */
public class AppsArticle implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * getId returns this raw value without the "null" text check that most string getters apply,
	 * so a server "null" string comes through unchanged.
	 */
	private String id;// 文章ID
	private String coverImg;// 封面
	private String coverBigImg;//大的封面
	
	/**
	 * -1 means no collect value was received; the parsers overwrite it only when the JSON has a
	 * collect key that getInt can read.
	 */
	private int collect = -1;// 收藏状态
	
	private String title;// 文章标题
	private String publishDate;// 发表日期
	private String content;// 网页
	/**
	 * Starts as an empty string, so getMiniTitle returns "" rather than null when the server never
	 * sent miniTitle; miniArea and the three keyword fields start the same way.
	 */
	private String miniTitle = "";//小标题
	private String miniArea = "";//小地址/职位/分类
	private String miniContent;//小内容
	
	private String columnIcon;// 栏目图片
	private String icon;// 栏目图片
	private String columnName;// 栏目名称
	private String parentId;// 文章所属分类ID
	
	private String phone;
	private String address;
	/**
	 * toString prints this field together with id.
	 */
	private String name;//所有名称的字段
	
	/**
	 * Filled from the JSON key keyword, which the parsers also copy into job.
	 */
	private String keyword;
	private String sign;
	/**
	 * Kept as text and filled from the JSON key locationX; getLatitude falls back to "0.0" rather
	 * than "", so a numeric parse of the result yields zero.
	 */
	private String latitude;
	/**
	 * Kept as text and filled from the JSON key locationY, with the same "0.0" fallback as
	 * latitude.
	 */
	private String longitude;
	/**
	 * Holds the text of the JSON key keyword, not of job; the job key is written to currentJob
	 * instead.
	 */
	private String job;
	
	/**
	 * -1 until a solve key is parsed.
	 */
	private int solve = -1;// 是否已解决
	private String type;// 类型
	private int isHot=0;//是否热贴
	
	/**
	 * Stays 0 when the JSON has no status key.
	 */
	private int status=0;
	
	private String sex;
	private String birthday;
	private String society;
	private String email;
	private String area;
	
	/**
	 * Defaults to 1 rather than 0 when the JSON carries no isRead key.
	 */
	private int isRead=1;
	
	private String weibo;//微博
	/**
	 * Each keyword field is comma-separated text that toKeywords splits into its own inner list.
	 */
	private String keyword1 = "";
	private String keyword2 = "";
	private String keyword3 = "";
	
	private String contentId;
	private String contentType;
	
	/**
	 * width and height stay 0 until parsed; the parsers read them as strings and convert them
	 * through AppsCommonUtil.objToInt with 0 as its second argument.
	 */
	private int width = 0;
	private int height = 0;
	
	private int isIn=0;//是否App的内部商品
	private String webLink="";
	
	/**
	 * Filled from the JSON key job.
	 */
	private String currentJob = "";
	
	private double rating = 0;
	/**
	 * Comma-separated list of category names; toCategories splits it, and toCategoryAppsArticle
	 * uses each name as the key of a further JSON sub-object.
	 */
	private String category = "";
	private String columnId = "";
	private String linkMan = "";
	private String major = "";
	/**
	 * getListFromCategoryMap puts this object's value, not a per-category title, into the header
	 * row of every list it builds.
	 */
	private String columnTitle = "";
	
	private String qq;
	private String company;
	private String trade;
	
	public int listViewHeight = 0;
	
	/**
	 * Starts empty, and the parsers append to it in array order; setComments replaces the list
	 * object itself.
	 */
	private List<AppsComment> comments = new ArrayList<AppsComment>();
	
	/**
	 * All defaults come from the field initializers; every parser builds its result through this
	 * no-argument constructor.
	 */
	public AppsArticle() {
		
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Shared getter rule: a stored value equal to "null" in any letter case, for example "NULL",
	 * becomes ""; anything else, including Java null, is returned unchanged.
	 */
	public String getColumnId() {
		return ( columnId != null && columnId.toLowerCase().equals("null") ) ? "" : columnId;
	}
	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}
	
	public String getQq() {
		return ( qq != null && qq.toLowerCase().equals("null") ) ? "" : qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	
	public double getRating() {
		return rating;
	}
	public void setRating(double rating) {
		this.rating = rating;
	}	
	
	public String getTrade() {
		return ( trade != null && trade.toLowerCase().equals("null") ) ? "" : trade;
	}
	public void setTrade(String trade) {
		this.trade = trade;
	}
	
	public String getCoverImg() {
		return ( coverImg != null && coverImg.toLowerCase().equals("null") ) ? "" : coverImg;
	}

	public void setCoverImg(String coverImg) {
		this.coverImg = coverImg;
	}

	public String getCompany() {
		return ( company != null && company.toLowerCase().equals("null") ) ? "" : company;
	}

	public void setCompany(String company) {
		this.company = company;
	}
	
	public String getCoverBigImg() {
		return ( coverBigImg != null && coverBigImg.toLowerCase().equals("null") ) ? "" : coverBigImg;
	}

	public void setCoverBigImg(String coverBigImg) {
		this.coverBigImg = coverBigImg;
	}

	public String getTitle() {
		return ( title != null && title.toLowerCase().equals("null") ) ? "" : title;
	}
	
	public String getCategory() {
		return ( category != null && category.toLowerCase().equals("null") ) ? "" : category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getColumnTitle() {
		return ( columnTitle != null && columnTitle.toLowerCase().equals("null") ) ? "" : columnTitle;
	}
	public void setColumnTitle(String columnTitle) {
		this.columnTitle = columnTitle;
	}

	public String getPublishDate() {
		return ( publishDate != null && publishDate.toLowerCase().equals("null") ) ? "" : publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getContent() {
		return ( content != null && content.toLowerCase().equals("null") ) ? "" : content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getColumnIcon() {
		return ( columnIcon != null && columnIcon.toLowerCase().equals("null") ) ? "" : columnIcon;
	}

	public void setColumnIcon(String columnIcon) {
		this.columnIcon = columnIcon;
	}

	public int getCollect() {
		return collect;
	}

	public void setCollect(int collect) {
		this.collect = collect;
	}

	public String getIcon() {
		return ( icon != null && icon.toLowerCase().equals("null") ) ? "" : icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public String getColumnName() {
		return ( columnName != null && columnName.toLowerCase().equals("null") ) ? "" : columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getParentId() {
		return ( parentId != null && parentId.toLowerCase().equals("null") ) ? "" : parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	
	
	public String getMiniTitle() {
		return ( miniTitle != null && miniTitle.toLowerCase().equals("null") ) ? "" : miniTitle;
	}

	public void setMiniTitle(String miniTitle) {
		this.miniTitle = miniTitle;
	}	
	
	public String getMiniArea() {
		return ( miniArea != null && miniArea.toLowerCase().equals("null") ) ? "" : miniArea;
	}

	public void setMiniArea(String miniArea) {
		this.miniArea = miniArea;
	}
	
	public String getMiniContent() {
		return ( miniContent != null && miniContent.toLowerCase().equals("null") ) ? "" : miniContent;
	}
	
	public String getCurrentJob() {
		return ( currentJob != null && currentJob.toLowerCase().equals("null") ) ? "" : currentJob;
	}
	public void setCurrentJob(String currentJob) {
		this.currentJob = currentJob;
	}
	
	public void setMiniContent(String miniContent) {
		this.miniContent = miniContent;
	}

	public String getName() {
		return ( name != null && name.toLowerCase().equals("null") ) ? "" : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return ( phone != null && phone.toLowerCase().equals("null") ) ? "" : phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return ( address != null && address.toLowerCase().equals("null") ) ? "" : address;
	}

	public String getLinkMan() {
		return ( linkMan != null && linkMan.toLowerCase().equals("null") ) ? "" : linkMan;
	}
	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	
	public String getArea() {
		return ( area != null && area.toLowerCase().equals("null") ) ? "" : area;
	}
	
	public String getMajor() {
		return ( major != null && major.toLowerCase().equals("null") ) ? "" : major;
	}
	public void setMajor(String major) {
		this.major = major;
	}
	public void setArea(String area) {
		this.area = area;
	}

	public String getJob() {
		return ( job != null && job.toLowerCase().equals("null") ) ? "" : job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getSign() {
		return ( sign != null && sign.toLowerCase().equals("null") ) ? "" : sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getKeyword() {
		return ( keyword != null && keyword.toLowerCase().equals("null") ) ? "" : keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Uses the same "null" test but substitutes "0.0"; a latitude that was never set still returns
	 * Java null.
	 */
	public String getLatitude() {
		return ( latitude != null && latitude.toLowerCase().equals("null") ) ? "0.0" : latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * Same "0.0" fallback as getLatitude.
	 */
	public String getLongitude() {
		return ( longitude != null && longitude.toLowerCase().equals("null") ) ? "0.0" : longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public int getSolve() {
		return solve;
	}

	public void setSolve(int solve) {
		this.solve = solve;
	}

	public String getType() {
		return ( type != null && type.toLowerCase().equals("null") ) ? "" : type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public int getIsHot() {
		return isHot;
	}

	public void setIsHot(int isHot) {
		this.isHot = isHot;
	}

	public int getStatus() {
		return status;
	}

	public String getWebLink() {
		return ( webLink != null && webLink.toLowerCase().equals("null") ) ? "" : webLink;
	}
	

	public void setWebLink(String webLink) {
		this.webLink = webLink;
	}


	public void setStatus(int status) {
		this.status = status;
	}

	public String getSex() {
		return ( sex != null && sex.toLowerCase().equals("null") ) ? "" : sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return ( birthday != null && birthday.toLowerCase().equals("null") ) ? "" : birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEmail() {
		return ( email != null && email.toLowerCase().equals("null") ) ? "" : email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSociety() {
		return ( society != null && society.toLowerCase().equals("null") ) ? "" : society;
	}

	public void setSociety(String society) {
		this.society = society;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getWeibo() {
		return ( weibo != null && weibo.toLowerCase().equals("null") ) ? "" : weibo;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

	public String getKeyword1() {
		return ( keyword1 != null && keyword1.toLowerCase().equals("null") ) ? "" : keyword1;
	}

	public void setKeyword1(String keyword1) {
		this.keyword1 = keyword1;
	}

	public String getKeyword2() {
		return ( keyword2 != null && keyword2.toLowerCase().equals("null") ) ? "" : keyword2;
	}

	public void setKeyword2(String keyword2) {
		this.keyword2 = keyword2;
	}

	public String getKeyword3() {
		return ( keyword3 != null && keyword3.toLowerCase().equals("null") ) ? "" : keyword3;
	}

	public void setKeyword3(String keyword3) {
		this.keyword3 = keyword3;
	}
	
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
	

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
	

	public String getContentId() {
		return ( contentId != null && contentId.toLowerCase().equals("null") ) ? "" : contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
	

	/**
	 * Unlike the other getters, this one also turns a Java null into "" and writes it back to the
	 * field, so after the first call the field is no longer null. A stored "null" text is left in
	 * the field and only hidden from the caller.
	 */
	public String getContentType() {
		if( contentType != null && contentType.toLowerCase().equals("null") )return "";
		if( contentType == null )contentType = "";
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public int getIsIn() {
		return isIn;
	}

	public void setIsIn(int isIn) {
		this.isIn = isIn;
	}
	
	
	/**
	 * Returns the live list, so changes the caller makes show up in this object.
	 */
	public List<AppsComment> getComments() {
		return comments;
	}

	public void setComments(List<AppsComment> comments) {
		this.comments = comments;
	}	

	/**
	 * 使用json数据(String)构建AppsArticle
	 * @param data
	 * @return
	 */
	public static AppsArticle toAppsArticle(String data) {
		// Everything runs inside one try. Malformed text, or a key whose value getInt, getDouble
		// or getJSONArray cannot convert, throws, and the method returns null instead of a partial
		// article, so one bad field loses the whole record.
		try {
			// Parses the whole string as one JSON object; a top-level array fails here.
			JSONObject jsonObject = new JSONObject(data);
			AppsArticle appsArticle = new AppsArticle();
			
			// Each key is copied only if present, so absent keys keep the field defaults (collect
			// -1, solve -1, isRead 1, width 0, and so on).
			if (jsonObject.has("id")) {
				appsArticle.setId(jsonObject.getString("id"));
			}
			if (jsonObject.has("coverImg")) {
				appsArticle.setCoverImg(jsonObject.getString("coverImg"));
			}
			if (jsonObject.has("coverBigImg")) {
				appsArticle.setCoverBigImg(jsonObject.getString("coverBigImg"));
			}
			// getInt takes a number or a numeric string; any other value throws and ends the
			// parse.
			if (jsonObject.has("collect")) {
				appsArticle.setCollect(jsonObject.getInt("collect"));
			}
			if (jsonObject.has("title")) {
				appsArticle.setTitle(jsonObject.getString("title"));
			}
			if (jsonObject.has("publishDate")) {
				appsArticle.setPublishDate(jsonObject.getString("publishDate"));
			}
			if (jsonObject.has("content")) {
				appsArticle.setContent(jsonObject.getString("content"));
			}
			if (jsonObject.has("miniContent")) {
				appsArticle.setMiniContent(jsonObject.getString("miniContent"));
			}
			if (jsonObject.has("columnIcon")) {
				appsArticle.setColumnIcon(jsonObject.getString("columnIcon"));
			}
			if (jsonObject.has("icon")) {
				appsArticle.setIcon(jsonObject.getString("icon"));
			}
			if (jsonObject.has("columnName")) {
				appsArticle.setColumnName(jsonObject.getString("columnName"));
			}
			if (jsonObject.has("parentId")) {
				appsArticle.setParentId(jsonObject.getString("parentId"));
			}
			if (jsonObject.has("phone")) {
				appsArticle.setPhone(jsonObject.getString("phone"));
			}
			if (jsonObject.has("address")) {
				appsArticle.setAddress(jsonObject.getString("address"));
			}
			if (jsonObject.has("name")) {
				appsArticle.setName(jsonObject.getString("name"));
			}
			// The keyword key is written into job here and into keyword further down, so both
			// fields end up holding the same text.
			if (jsonObject.has("keyword")) {
				appsArticle.setJob(jsonObject.getString("keyword"));
			}
			if (jsonObject.has("sign")) {
				appsArticle.setSign(jsonObject.getString("sign"));
			}
			// locationX becomes the latitude and locationY the longitude, both kept as strings.
			if (jsonObject.has("locationX")) {
				appsArticle.setLatitude(jsonObject.getString("locationX"));
			}
			if (jsonObject.has("locationY")) {
				appsArticle.setLongitude(jsonObject.getString("locationY"));
			}
			if (jsonObject.has("solve")) {
				appsArticle.setSolve(jsonObject.getInt("solve"));
			}
			if (jsonObject.has("isHot")) {
				appsArticle.setIsHot(jsonObject.getInt("isHot"));
			}
			if (jsonObject.has("status")) {
				appsArticle.setStatus(jsonObject.getInt("status"));
			}
			if (jsonObject.has("sex")) {
				appsArticle.setSex(jsonObject.getString("sex"));
			}
			if (jsonObject.has("birthday")) {
				appsArticle.setBirthday(jsonObject.getString("birthday"));
			}
			if (jsonObject.has("society")) {
				appsArticle.setSociety(jsonObject.getString("society"));
			}
			if (jsonObject.has("email")) {
				appsArticle.setEmail(jsonObject.getString("email"));
			}
			if (jsonObject.has("area")) {
				appsArticle.setArea(jsonObject.getString("area"));
			}
			if (jsonObject.has("isRead")) {
				appsArticle.setIsRead(jsonObject.getInt("isRead"));
			}
			if (jsonObject.has("weibo")) {
				appsArticle.setWeibo(jsonObject.getString("weibo"));
			}
			if (jsonObject.has("keyword")) {
				appsArticle.setKeyword(jsonObject.getString("keyword"));
			}
			
			if (jsonObject.has("contentId")) {
				appsArticle.setContentId(jsonObject.getString("contentId"));
			}
			// Stored as given; only getContentType later replaces a missing value.
			if (jsonObject.has("contentType")) {
				appsArticle.setContentType(jsonObject.getString("contentType"));
			}
			if (jsonObject.has("width")) {
				// Read as text with getString rather than getInt, then converted through
				// AppsCommonUtil.objToInt with 0 as its second argument.
				appsArticle.setWidth( AppsCommonUtil.objToInt( jsonObject.getString("width"), 0 ) );
			}
			if (jsonObject.has("height")) {
				appsArticle.setHeight( AppsCommonUtil.objToInt( jsonObject.getString("height"), 0 ) );
			}
			
			if (jsonObject.has("isIn")) {
				appsArticle.setIsIn( jsonObject.getInt("isIn") );
			}
			if (jsonObject.has("webLink")) {
				appsArticle.setWebLink(jsonObject.getString("webLink"));
			}
			
			// Kept as raw comma-separated text; the split happens later in toKeywords.
			if (jsonObject.has("keyword1")) {
				appsArticle.setKeyword1(jsonObject.getString("keyword1"));
			}
			if (jsonObject.has("keyword2")) {
				appsArticle.setKeyword2(jsonObject.getString("keyword2"));
			}
			if (jsonObject.has("keyword3")) {
				appsArticle.setKeyword3(jsonObject.getString("keyword3"));
			}
			
			// The job key feeds currentJob, not job, because job already holds the keyword text.
			if (jsonObject.has("job")) {
				appsArticle.setCurrentJob(jsonObject.getString("job"));
			}
			
			if (jsonObject.has("miniArea")) {
				appsArticle.setMiniArea( jsonObject.getString("miniArea") );
			}
			if (jsonObject.has("miniTitle")) {
				appsArticle.setMiniTitle(jsonObject.getString("miniTitle"));
			}
			if( jsonObject.has("rating") ){
				// getDouble throws on a non-numeric rating before objToDouble is reached, which
				// ends the whole parse.
				appsArticle.setRating(AppsCommonUtil.objToDouble(jsonObject.getDouble("rating")));
			}
			if( jsonObject.has("category") ){
				// Only stored here; unlike toCategoryAppsArticle, no categoryMap entries are built
				// from it.
				appsArticle.setCategory(jsonObject.getString("category"));
			}
			if( jsonObject.has("columnId") ){
				appsArticle.setColumnId(jsonObject.getString("columnId"));
			}
			if( jsonObject.has("linkMan") ){
				appsArticle.setLinkMan(jsonObject.getString("linkMan"));
			}
			if( jsonObject.has("major") ){
				appsArticle.setMajor(jsonObject.getString("major"));
			}
			if( jsonObject.has("columnTitle") ){
				appsArticle.setColumnTitle(jsonObject.getString("columnTitle"));
			}
			if( jsonObject.has("qq") ){
				appsArticle.setQq(jsonObject.getString("qq"));
			}
			if( jsonObject.has("company") ){
				appsArticle.setCompany(jsonObject.getString("company"));
			}
			if( jsonObject.has("trade") ){
				appsArticle.setTrade(jsonObject.getString("trade"));
			}
			
			if( jsonObject.has("commentList") ){
				// commentList must be an array, and each element must be an object; otherwise
				// getJSONArray or getJSONObject throws and the whole article is returned as null.
				JSONArray commentListArray = jsonObject.getJSONArray("commentList");
				
				if( commentListArray != null ){
					for( int i=0; i<commentListArray.length(); i++ ){
						JSONObject obj = commentListArray.getJSONObject(i);
						
						// Each element becomes a new AppsComment with only the keys it carries
						// copied, status included, and is appended to this article's list in array
						// order.
						AppsComment comment = new AppsComment();
						
						if (obj.has("memberIcon")) {
							comment.setMemberIcon(obj.getString("memberIcon"));
						}
						if (obj.has("memberName")) {
							comment.setMemberName(obj.getString("memberName"));
						}
						if (obj.has("content")) {
							comment.setContent(obj.getString("content"));
						}
						if (obj.has("publishDate")) {
							comment.setPublishDate(obj.getString("publishDate"));
						}
						if (obj.has("memberId")) {
							comment.setMemberId(obj.getString("memberId"));
						}
						if (obj.has("status")) {
							comment.setStatus(obj.getInt("status"));
						}			
						appsArticle.comments.add( comment );
					}
				}	
			}
			
			return appsArticle;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception; callers must check for null, because no partial object
		// is returned.
		return null;
	}
	
	public static AppsArticle toArticle(JSONObject jsonObject) {
		// Same field mapping as toAppsArticle, but it takes an already parsed object. The list
		// parsers call it once per element and drop any element for which it returns null.
		try {
			AppsArticle appsArticle = new AppsArticle();
			
			// The key-to-field mapping is repeated in toAppsArticle, toArticle and
			// toCategoryAppsArticle, including keyword going to both job and keyword, so a mapping
			// change must be made in all three.
			if (jsonObject.has("id")) {
				appsArticle.setId(jsonObject.getString("id"));
			}
			if (jsonObject.has("coverImg")) {
				appsArticle.setCoverImg(jsonObject.getString("coverImg"));
			}
			if (jsonObject.has("coverBigImg")) {
				appsArticle.setCoverBigImg(jsonObject.getString("coverBigImg"));
			}
			if (jsonObject.has("collect")) {
				appsArticle.setCollect(jsonObject.getInt("collect"));
			}
			if (jsonObject.has("title")) {
				appsArticle.setTitle(jsonObject.getString("title"));
			}
			if (jsonObject.has("publishDate")) {
				appsArticle.setPublishDate(jsonObject.getString("publishDate"));
			}
			if (jsonObject.has("content")) {
				appsArticle.setContent(jsonObject.getString("content"));
			}
			if (jsonObject.has("miniContent")) {
				appsArticle.setMiniContent(jsonObject.getString("miniContent"));
			}
			if (jsonObject.has("columnIcon")) {
				appsArticle.setColumnIcon(jsonObject.getString("columnIcon"));
			}
			if (jsonObject.has("icon")) {
				appsArticle.setIcon(jsonObject.getString("icon"));
			}
			if (jsonObject.has("columnName")) {
				appsArticle.setColumnName(jsonObject.getString("columnName"));
			}
			if (jsonObject.has("parentId")) {
				appsArticle.setParentId(jsonObject.getString("parentId"));
			}
			if (jsonObject.has("phone")) {
				appsArticle.setPhone(jsonObject.getString("phone"));
			}
			if (jsonObject.has("address")) {
				appsArticle.setAddress(jsonObject.getString("address"));
			}
			if (jsonObject.has("name")) {
				appsArticle.setName(jsonObject.getString("name"));
			}
			if (jsonObject.has("keyword")) {
				appsArticle.setJob(jsonObject.getString("keyword"));
			}
			if (jsonObject.has("sign")) {
				appsArticle.setSign(jsonObject.getString("sign"));
			}
			if (jsonObject.has("locationX")) {
				appsArticle.setLatitude(jsonObject.getString("locationX"));
			}
			if (jsonObject.has("locationY")) {
				appsArticle.setLongitude(jsonObject.getString("locationY"));
			}
			if (jsonObject.has("solve")) {
				appsArticle.setSolve(jsonObject.getInt("solve"));
			}
			if (jsonObject.has("isHot")) {
				appsArticle.setIsHot(jsonObject.getInt("isHot"));
			}
			if (jsonObject.has("status")) {
				appsArticle.setStatus(jsonObject.getInt("status"));
			}
			if (jsonObject.has("sex")) {
				appsArticle.setSex(jsonObject.getString("sex"));
			}
			if (jsonObject.has("birthday")) {
				appsArticle.setBirthday(jsonObject.getString("birthday"));
			}
			if (jsonObject.has("society")) {
				appsArticle.setSociety(jsonObject.getString("society"));
			}
			if (jsonObject.has("email")) {
				appsArticle.setEmail(jsonObject.getString("email"));
			}
			if (jsonObject.has("area")) {
				appsArticle.setArea(jsonObject.getString("area"));
			}
			if (jsonObject.has("isRead")) {
				appsArticle.setIsRead(jsonObject.getInt("isRead"));
			}
			if (jsonObject.has("weibo")) {
				appsArticle.setWeibo(jsonObject.getString("weibo"));
			}
			if (jsonObject.has("keyword")) {
				appsArticle.setKeyword(jsonObject.getString("keyword"));
			}
			
			if (jsonObject.has("contentId")) {
				appsArticle.setContentId(jsonObject.getString("contentId"));
			}
			if (jsonObject.has("contentType")) {
				appsArticle.setContentType(jsonObject.getString("contentType"));
			}
			if (jsonObject.has("width")) {
				appsArticle.setWidth( AppsCommonUtil.objToInt( jsonObject.getString("width"), 0 ) );
			}
			if (jsonObject.has("height")) {
				appsArticle.setHeight( AppsCommonUtil.objToInt( jsonObject.getString("height"), 0 ) );
			}
			
			if (jsonObject.has("isIn")) {
				appsArticle.setIsIn( jsonObject.getInt("isIn") );
			}
			if (jsonObject.has("webLink")) {
				appsArticle.setWebLink(jsonObject.getString("webLink"));
			}
			
			if (jsonObject.has("keyword1")) {
				appsArticle.setKeyword1(jsonObject.getString("keyword1"));
			}
			if (jsonObject.has("keyword2")) {
				appsArticle.setKeyword2(jsonObject.getString("keyword2"));
			}
			if (jsonObject.has("keyword3")) {
				appsArticle.setKeyword3(jsonObject.getString("keyword3"));
			}
			
			if (jsonObject.has("job")) {
				appsArticle.setCurrentJob(jsonObject.getString("job"));
			}
			
			if (jsonObject.has("miniArea")) {
				appsArticle.setMiniArea( jsonObject.getString("miniArea") );
			}
			if (jsonObject.has("miniTitle")) {
				appsArticle.setMiniTitle(jsonObject.getString("miniTitle"));
			}
			
			if( jsonObject.has("rating") ){
				appsArticle.setRating(AppsCommonUtil.objToDouble(jsonObject.getDouble("rating")));
			}
			if( jsonObject.has("category") ){
				appsArticle.setCategory(jsonObject.getString("category"));
			}
			if( jsonObject.has("columnId") ){
				appsArticle.setColumnId(jsonObject.getString("columnId"));
			}
			if( jsonObject.has("linkMan") ){
				appsArticle.setLinkMan(jsonObject.getString("linkMan"));
			}
			if( jsonObject.has("major") ){
				appsArticle.setMajor(jsonObject.getString("major"));
			}
			if( jsonObject.has("columnTitle") ){
				appsArticle.setColumnTitle(jsonObject.getString("columnTitle"));
			}
			if( jsonObject.has("qq") ){
				appsArticle.setQq(jsonObject.getString("qq"));
			}
			if( jsonObject.has("company") ){
				appsArticle.setCompany(jsonObject.getString("company"));
			}
			if( jsonObject.has("trade") ){
				appsArticle.setTrade(jsonObject.getString("trade"));
			}
			
			if( jsonObject.has("commentList") ){
				JSONArray commentListArray = jsonObject.getJSONArray("commentList");
				
				if( commentListArray != null ){
					for( int i=0; i<commentListArray.length(); i++ ){
						JSONObject obj = commentListArray.getJSONObject(i);
						
						// Comments built in this loop copy memberIcon, memberName, content,
						// publishDate and memberId; this loop reads no status key.
						AppsComment comment = new AppsComment();
						
						if (obj.has("memberIcon")) {
							comment.setMemberIcon(obj.getString("memberIcon"));
						}
						if (obj.has("memberName")) {
							comment.setMemberName(obj.getString("memberName"));
						}
						if (obj.has("content")) {
							comment.setContent(obj.getString("content"));
						}
						if (obj.has("publishDate")) {
							comment.setPublishDate(obj.getString("publishDate"));
						}
						if (obj.has("memberId")) {
							comment.setMemberId(obj.getString("memberId"));
						}
						appsArticle.comments.add( comment );
					}
				}	
			}
			
			return appsArticle;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 构建AppsArticle对象的列表pageList,其他字段用于判断是否有效及下一个界面的参数
	 * @param jsonObject
	 * @return
	 */
	public static Map<String, Object> toPageList(JSONObject jsonObject) {
		// The returned map holds a key only when the JSON had it, so each get may return null; any
		// conversion failure returns null instead of a map.
		try {
			
			Map<String, Object> map = new HashMap<String, Object>();
			
			if (jsonObject.has("pageList")) {
				// An empty pageList array gives an empty list under pageList, while a missing key
				// gives no pageList entry at all.
				List<AppsArticle> pageList = new ArrayList<AppsArticle>();
				JSONArray jsonArray = jsonObject.getJSONArray("pageList");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonPageList = jsonArray.getJSONObject(i);
						if (jsonPageList != null) {
							// Elements that toArticle cannot convert are skipped, so the list can
							// be shorter than the array; for example, 10 elements with one
							// non-numeric collect value give 9 articles.
							AppsArticle article = AppsArticle.toArticle(jsonPageList);
							if (article != null) {
								pageList.add(article);
							}
						}
					}
				}
				map.put("pageList",pageList);
			}
			
			if (jsonObject.has("pageNum")) {
				// Paging numbers are stored boxed as Integer, so readers must cast them to
				// Integer.
				Integer pageNum = jsonObject.getInt("pageNum");//页码
				map.put("pageNum",pageNum);
			}
			if (jsonObject.has("pageSize")) {
				Integer pageSize = jsonObject.getInt("pageSize");//分页大小
				map.put("pageSize",pageSize);
			}
			if (jsonObject.has("totalRecord")) {
				Integer totalRecord = jsonObject.getInt("totalRecord");//记录总数
				map.put("totalRecord",totalRecord);
			}
			
			if (jsonObject.has("columnIcon")) {
				// Top-level strings are copied as they are; unlike the bean getters, a "null" text
				// is not replaced here.
				String columnIcon = jsonObject.getString("columnIcon");
				map.put("columnIcon",columnIcon);
			}
			
			if (jsonObject.has("updateTime")) {
				String updateTime = jsonObject.getString("updateTime");
				map.put("updateTime",updateTime);
			}
			if (jsonObject.has("msgCount")) {
				Integer msgCount = jsonObject.getInt("msgCount");
				map.put("msgCount",msgCount);
			}
			if (jsonObject.has("message")) {
				String message = jsonObject.getString("message");
				map.put("message",message);
			}
			if (jsonObject.has("title")) {
				String title = jsonObject.getString("title");
				map.put("title",title);
			}
			
			return map;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static Map<String, Object> toPageList(String data) {
		// String form of the paging parser. It parses the text itself and, beyond the object form,
		// also reads articleMap as a second article array, plus top-level cover, size, mini-text
		// and id fields.
		try {
			JSONObject jsonObject = new JSONObject(data);
			
			Map<String, Object> map = new HashMap<String, Object>();
			
			if (jsonObject.has("pageList")) {
				List<AppsArticle> pageList = new ArrayList<AppsArticle>();
				JSONArray jsonArray = jsonObject.getJSONArray("pageList");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonPageList = jsonArray.getJSONObject(i);
						if (jsonPageList != null) {
							AppsArticle article = AppsArticle.toArticle(jsonPageList);
							if (article != null) {
								pageList.add(article);
							}
						}
					}
				}
				map.put("pageList",pageList);
			}
			
			//article map
			if (jsonObject.has("articleMap")) {
				// articleMap must be a JSON array despite its name; it is converted like pageList
				// and stored as a list of articles under the key articleMap.
				List<AppsArticle> pageList = new ArrayList<AppsArticle>();
				JSONArray jsonArray = jsonObject.getJSONArray("articleMap");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonPageList = jsonArray.getJSONObject(i);
						if (jsonPageList != null) {
							AppsArticle article = AppsArticle.toArticle(jsonPageList);
							if (article != null) {
								pageList.add(article);
							}
						}
					}
				}
				map.put("articleMap",pageList);
			}
			
			
			if (jsonObject.has("pageNum")) {
				Integer pageNum = jsonObject.getInt("pageNum");//页码
				map.put("pageNum",pageNum);
			}
			if (jsonObject.has("pageSize")) {
				Integer pageSize = jsonObject.getInt("pageSize");//分页大小
				map.put("pageSize",pageSize);
			}
			if (jsonObject.has("totalRecord")) {
				Integer totalRecord = jsonObject.getInt("totalRecord");//记录总数
				map.put("totalRecord",totalRecord);
			}
			if (jsonObject.has("columnIcon")) {
				String columnIcon = jsonObject.getString("columnIcon");
				map.put("columnIcon",columnIcon);
			}
			if (jsonObject.has("updateTime")) {
				String updateTime = jsonObject.getString("updateTime");
				map.put("updateTime",updateTime);
			}
			if (jsonObject.has("msgCount")) {
				Integer msgCount = jsonObject.getInt("msgCount");
				map.put("msgCount",msgCount);
			}
			if (jsonObject.has("message")) {
				String message = jsonObject.getString("message");
				map.put("message",message);
			}
			if (jsonObject.has("title")) {
				String title = jsonObject.getString("title");
				map.put("title",title);
			}
			if (jsonObject.has("coverBigImg")) {
				String coverBigImg = jsonObject.getString("coverBigImg");
				map.put("coverBigImg",coverBigImg);
			}
			if (jsonObject.has("width")) {
				// Here width and height are read with getInt and passed to the one-argument
				// AppsCommonUtil.objToInt; a non-numeric value throws in getInt, and the whole map
				// is lost.
				map.put("width", AppsCommonUtil.objToInt(jsonObject.getInt("width")));
			}
			if (jsonObject.has("height")) {
				map.put("height", AppsCommonUtil.objToInt(jsonObject.getInt("height")));
			}	

			if (jsonObject.has("coverImg")) {
				String coverImg = jsonObject.getString("coverImg");
				map.put("coverImg",coverImg);
			}
			
			if (jsonObject.has("miniTitle")) {
				String miniTitle = jsonObject.getString("miniTitle");
				map.put("miniTitle",miniTitle);
			}
			if (jsonObject.has("miniContent")) {
				String miniContent = jsonObject.getString("miniContent");
				map.put("miniContent",miniContent);
			}
			if (jsonObject.has("id")) {
				String id = jsonObject.getString("id");
				map.put("id",id);
			}
			
			return map;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获得栏目列表
	 * @param data
	 * @return
	 */
	public static List<AppsArticle> toColumnList(String data){
		// Expects the text to be a top-level JSON array. Each object element goes through
		// toArticle and failed elements are skipped; an empty array gives an empty list, and
		// unparsable text gives null.
		try {
			JSONArray jsonArray = new JSONArray(data);
			
			List<AppsArticle> pageList = new ArrayList<AppsArticle>();
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonPageList = jsonArray.getJSONObject(i);
					if (jsonPageList != null) {
						AppsArticle article = AppsArticle.toArticle(jsonPageList);
						if (article != null) {
							pageList.add(article);
						}
					}
				}
			}
			return pageList;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获得文章列表
	 * @param data
	 * @return
	 */
	public static List<AppsArticle> toList(String data){
		// Unlike toPageList, pageList is required here: getJSONArray throws when the key is
		// missing, so the method returns null rather than an empty list. Paging fields are
		// ignored.
		try {
			JSONObject jsonObject = new JSONObject(data);
			
			List<AppsArticle> pageList = new ArrayList<AppsArticle>();
			
			JSONArray jsonArray = jsonObject.getJSONArray("pageList");
			
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonPageList = jsonArray.getJSONObject(i);
					if (jsonPageList != null) {
						AppsArticle article = AppsArticle.toArticle(jsonPageList);
						if (article != null) {
							pageList.add(article);
						}
					}
				}
			}
			return pageList;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 创建导航标题栏目
	 * @return
	 */
	public List<String> toCategories(){
		// The first entry is always the fixed home label, so the list is never empty;
		// toCategoryAppsArticle removes that entry before it looks up keys.
		List<String> category = new ArrayList<String>();
		
		category.add("主页");
		if( !AppsCommonUtil.stringIsEmpty(this.category) ){
			// Splits on every comma; for "news,sports" the result is the home label, then "news",
			// then "sports". Pieces for which stringIsEmpty returns true are not added, and no
			// trimming is done, so " sports" keeps its leading space.
			String [] list = this.category.split("[,]");
			if( list != null ){
				for (String str : list) {
					if( !AppsCommonUtil.stringIsEmpty(str) )category.add(str);
				}
			}	
			return category;
		}else{
			return category;
		}
	}

	/**
	 * 从数据中创建关键字
	 * @return
	 */
	public List<List<String>> toKeywords(){
		// Builds one inner list per keyword field, in the order keyword1, keyword2, keyword3. A
		// field that stringIsEmpty rejects adds no list at all, so positions shift: with only
		// keyword2 and keyword3 set, keyword2's words sit at index 0.
		String [] list;
		List<List<String>> keywords = new ArrayList<List<String>>();
		
		if( !AppsCommonUtil.stringIsEmpty(this.keyword1) ){
			// For a keyword1 of "a,b" the inner list is ["a", "b"]; the other two fields are split
			// the same way.
			list = this.keyword1.split("[,]");
			List<String> temp = new ArrayList<String>();
			if( list != null ){
				for (String str : list) {
					if( !AppsCommonUtil.stringIsEmpty(str) )temp.add(str);
				}
			}	
			keywords.add(temp);
		}	
		
		if( !AppsCommonUtil.stringIsEmpty(this.keyword2) ){
			list = this.keyword2.split("[,]");
			List<String> temp = new ArrayList<String>();
			if( list != null ){
				for (String str : list) {
					if( !AppsCommonUtil.stringIsEmpty(str) )temp.add(str);
				}
			}	
			keywords.add(temp);
		}
		
		if( !AppsCommonUtil.stringIsEmpty(this.keyword3) ){
			list = this.keyword3.split("[,]");
			List<String> temp = new ArrayList<String>();
			if( list != null ){
				for (String str : list) {
					if( !AppsCommonUtil.stringIsEmpty(str) )temp.add(str);
				}
			}	
			keywords.add(temp);
		}	
		
		return keywords;
	}

	/**
	 * Returns the live map, which toCategoryAppsArticle fills through this getter.
	 */
	public Map<String, Map<String, Object>> getCategoryMap() {
		return categoryMap;
	}
	
	/**
	 * 创建一个新的map来保存RawData
	 */
	private Map<String,Map<String,Object>> categoryMap = new HashMap<String,Map<String,Object>>();
	
	/**
	 * 获得某个栏目对应的文章列表，每三个为一个list
	 * @param key
	 * @return
	 */
	public List<List<AppsArticle>> getListFromCategoryMap(String key){
		// The result always starts with a one-element header row: a blank article whose only set
		// field is this object's columnTitle. The category's articles follow in rows of three.
		// Example: 7 articles give 4 rows, namely the header, [0,1,2], [3,4,5] and [6].
		List<List<AppsArticle>> data = new ArrayList<List<AppsArticle>>();
		// A key missing from categoryMap, or mapped to null because toPageList failed, leaves only
		// the header row.
		Map<String, Object> map = this.categoryMap.get(key);
		
		//添加栏目名称的行
		AppsArticle headerArticle = new AppsArticle();
		List<AppsArticle> headerRow = new ArrayList<AppsArticle>();
		headerArticle.setColumnTitle(this.columnTitle);
		headerRow.add(headerArticle);
		data.add(headerRow);
		List<AppsArticle> pageList = null;
		// Unchecked cast; the value under pageList is a List of AppsArticle when toPageList put it
		// there.
		if( map != null && map.get("pageList") != null )pageList = (List<AppsArticle>) map.get("pageList");
		
		//转化列表为每三个一组
		if( pageList != null ){
			// The loop steps by three, so only the last row can be shorter, holding the one or two
			// leftover items.
			for (int i=0; i<pageList.size(); i+=3) {
				List<AppsArticle> row = new ArrayList<AppsArticle>();
				if( i < pageList.size() ){
					row.add(pageList.get(i));
				}
				if( i+1 < pageList.size() ){
					row.add(pageList.get(i+1));
				}
				if( i+2 < pageList.size() ){
					row.add(pageList.get(i+2));
				}
				data.add(row);
			}
			return data;
		}else{
			return data;
		}
	}
	
	
	/**
	 * 使用json数据(String)构建AppsArticle-用于Category Page
	 * @param data
	 * @return
	 */
	public static AppsArticle toCategoryAppsArticle(String data) {
		// Parses one category page with the same field mapping as toAppsArticle, and also fills
		// categoryMap from sub-objects named in category. All of it runs in one try, so a failure
		// anywhere returns null.
		try {
			JSONObject jsonObject = new JSONObject(data);
			AppsArticle appsArticle = new AppsArticle();
			
			if (jsonObject.has("id")) {
				appsArticle.setId(jsonObject.getString("id"));
			}
			if (jsonObject.has("coverImg")) {
				appsArticle.setCoverImg(jsonObject.getString("coverImg"));
			}
			if (jsonObject.has("coverBigImg")) {
				appsArticle.setCoverBigImg(jsonObject.getString("coverBigImg"));
			}
			if (jsonObject.has("collect")) {
				appsArticle.setCollect(jsonObject.getInt("collect"));
			}
			if (jsonObject.has("title")) {
				appsArticle.setTitle(jsonObject.getString("title"));
			}
			if (jsonObject.has("publishDate")) {
				appsArticle.setPublishDate(jsonObject.getString("publishDate"));
			}
			if (jsonObject.has("content")) {
				appsArticle.setContent(jsonObject.getString("content"));
			}
			if (jsonObject.has("miniContent")) {
				appsArticle.setMiniContent(jsonObject.getString("miniContent"));
			}
			if (jsonObject.has("columnIcon")) {
				appsArticle.setColumnIcon(jsonObject.getString("columnIcon"));
			}
			if (jsonObject.has("icon")) {
				appsArticle.setIcon(jsonObject.getString("icon"));
			}
			if (jsonObject.has("columnName")) {
				appsArticle.setColumnName(jsonObject.getString("columnName"));
			}
			if (jsonObject.has("parentId")) {
				appsArticle.setParentId(jsonObject.getString("parentId"));
			}
			if (jsonObject.has("phone")) {
				appsArticle.setPhone(jsonObject.getString("phone"));
			}
			if (jsonObject.has("address")) {
				appsArticle.setAddress(jsonObject.getString("address"));
			}
			if (jsonObject.has("name")) {
				appsArticle.setName(jsonObject.getString("name"));
			}
			if (jsonObject.has("keyword")) {
				appsArticle.setJob(jsonObject.getString("keyword"));
			}
			if (jsonObject.has("sign")) {
				appsArticle.setSign(jsonObject.getString("sign"));
			}
			if (jsonObject.has("locationX")) {
				appsArticle.setLatitude(jsonObject.getString("locationX"));
			}
			if (jsonObject.has("locationY")) {
				appsArticle.setLongitude(jsonObject.getString("locationY"));
			}
			if (jsonObject.has("solve")) {
				appsArticle.setSolve(jsonObject.getInt("solve"));
			}
			if (jsonObject.has("isHot")) {
				appsArticle.setIsHot(jsonObject.getInt("isHot"));
			}
			if (jsonObject.has("status")) {
				appsArticle.setStatus(jsonObject.getInt("status"));
			}
			if (jsonObject.has("sex")) {
				appsArticle.setSex(jsonObject.getString("sex"));
			}
			if (jsonObject.has("birthday")) {
				appsArticle.setBirthday(jsonObject.getString("birthday"));
			}
			if (jsonObject.has("society")) {
				appsArticle.setSociety(jsonObject.getString("society"));
			}
			if (jsonObject.has("email")) {
				appsArticle.setEmail(jsonObject.getString("email"));
			}
			if (jsonObject.has("area")) {
				appsArticle.setArea(jsonObject.getString("area"));
			}
			if (jsonObject.has("isRead")) {
				appsArticle.setIsRead(jsonObject.getInt("isRead"));
			}
			if (jsonObject.has("weibo")) {
				appsArticle.setWeibo(jsonObject.getString("weibo"));
			}
			if (jsonObject.has("keyword")) {
				appsArticle.setKeyword(jsonObject.getString("keyword"));
			}
			
			if (jsonObject.has("contentId")) {
				appsArticle.setContentId(jsonObject.getString("contentId"));
			}
			if (jsonObject.has("contentType")) {
				appsArticle.setContentType(jsonObject.getString("contentType"));
			}
			if (jsonObject.has("width")) {
				appsArticle.setWidth( AppsCommonUtil.objToInt( jsonObject.getString("width"), 0 ) );
			}
			if (jsonObject.has("height")) {
				appsArticle.setHeight( AppsCommonUtil.objToInt( jsonObject.getString("height"), 0 ) );
			}
			
			if (jsonObject.has("isIn")) {
				appsArticle.setIsIn( jsonObject.getInt("isIn") );
			}
			if (jsonObject.has("webLink")) {
				appsArticle.setWebLink(jsonObject.getString("webLink"));
			}
			
			if (jsonObject.has("keyword1")) {
				appsArticle.setKeyword1(jsonObject.getString("keyword1"));
			}
			if (jsonObject.has("keyword2")) {
				appsArticle.setKeyword2(jsonObject.getString("keyword2"));
			}
			if (jsonObject.has("keyword3")) {
				appsArticle.setKeyword3(jsonObject.getString("keyword3"));
			}
			
			if (jsonObject.has("job")) {
				appsArticle.setCurrentJob(jsonObject.getString("job"));
			}
			
			if (jsonObject.has("miniArea")) {
				appsArticle.setMiniArea( jsonObject.getString("miniArea") );
			}
			if (jsonObject.has("miniTitle")) {
				appsArticle.setMiniTitle(jsonObject.getString("miniTitle"));
			}
			if( jsonObject.has("rating") ){
				appsArticle.setRating(AppsCommonUtil.objToDouble(jsonObject.getDouble("rating")));
			}
			if( jsonObject.has("columnId") ){
				appsArticle.setColumnId(jsonObject.getString("columnId"));
			}
			if( jsonObject.has("linkMan") ){
				appsArticle.setLinkMan(jsonObject.getString("linkMan"));
			}
			if( jsonObject.has("major") ){
				appsArticle.setMajor(jsonObject.getString("major"));
			}
			if( jsonObject.has("columnTitle") ){
				appsArticle.setColumnTitle(jsonObject.getString("columnTitle"));
			}
			if( jsonObject.has("qq") ){
				appsArticle.setQq(jsonObject.getString("qq"));
			}
			if( jsonObject.has("company") ){
				appsArticle.setCompany(jsonObject.getString("company"));
			}
			if( jsonObject.has("trade") ){
				appsArticle.setTrade(jsonObject.getString("trade"));
			}
			
			/**
			 * 保存RawData
			 */
			if( jsonObject.has("category") ){
				// category is set here, and toCategories needs it set before the split below.
				appsArticle.setCategory(jsonObject.getString("category"));
				
				List<String> category = appsArticle.toCategories();
				// Drops the fixed home label at index 0, so only the server's names are used as
				// keys.
				category.remove(0);
				for (int i=0; i<category.size(); i++) {
					String key = category.get(i);
					// A name is used only if the page JSON has a key of that name, and that value
					// must be a JSON object; otherwise getJSONObject throws and the whole article
					// is null. Example: category "hot,new" with only a hot object gives
					// categoryMap {hot: its paging map}.
					if( !AppsCommonUtil.stringIsEmpty(key) && jsonObject.has(key) ){
						// toPageList can return null for a bad sub-object; that null is stored,
						// and getListFromCategoryMap then yields only the header row.
						Map<String, Object> map = AppsArticle.toPageList( jsonObject.getJSONObject(key) );
						Map<String,Map<String,Object>> categoryMap = appsArticle.getCategoryMap();
						// A name repeated in category just overwrites the same entry.
						categoryMap.put(key, map);
					}
				}
			}
			
			// Logs the whole map through AppsLog.e on every successful parse, even when the map is
			// empty.
			AppsLog.e("== categoryMap ==", appsArticle.getCategoryMap() + " |" );
			
			if( jsonObject.has("commentList") ){
				JSONArray commentListArray = jsonObject.getJSONArray("commentList");
				
				if( commentListArray != null ){
					for( int i=0; i<commentListArray.length(); i++ ){
						JSONObject obj = commentListArray.getJSONObject(i);
						
						AppsComment comment = new AppsComment();
						
						if (obj.has("memberIcon")) {
							comment.setMemberIcon(obj.getString("memberIcon"));
						}
						if (obj.has("memberName")) {
							comment.setMemberName(obj.getString("memberName"));
						}
						if (obj.has("content")) {
							comment.setContent(obj.getString("content"));
						}
						if (obj.has("publishDate")) {
							comment.setPublishDate(obj.getString("publishDate"));
						}
						if (obj.has("memberId")) {
							comment.setMemberId(obj.getString("memberId"));
						}
						if (obj.has("status")) {
							comment.setStatus(obj.getInt("status"));
						}			
						appsArticle.comments.add( comment );
					}
				}	
			}
			
			return appsArticle;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}	
	
	/**
	 * 将原始的list按每三个一组划分
	 */
	public static List<List<Object>> abstractFromList(List<Object> pageList){
		// Same rows-of-three split as getListFromCategoryMap, but with no header row; for example,
		// 5 items give [0,1,2] and [3,4]. An empty list gives an empty result, and a null argument
		// throws NullPointerException because nothing here catches it.
		List<List<Object>> data = new ArrayList<List<Object>>();
		
		//转化列表为每三个一组
		for (int i=0; i<pageList.size(); i+=3) {
			List<Object> row = new ArrayList<Object>();
			if( i < pageList.size() ){
				row.add(pageList.get(i));
			}
			if( i+1 < pageList.size() ){
				row.add(pageList.get(i+1));
			}
			if( i+2 < pageList.size() ){
				row.add(pageList.get(i+2));
			}
			data.add(row);
		}
		return data;
	}
	
	@Override
	public String toString() {
		// Reads the raw fields, not the getters, so an unset id or name prints as null; a new
		// instance gives "null;null".
		return "" + this.id + ";" + this.name;
	}
}
