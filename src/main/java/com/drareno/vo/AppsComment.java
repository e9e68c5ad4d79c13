/*
 * A plain serializable value object for one comment, filled through setters and read through
 * getters.
 */
package com.drareno.vo;

import java.io.Serializable;

/**
 * One comment of an article's commentList. Serializable because AppsArticle serializes its
 * comments. Like AppsArticle, the text getters turn the text "null", in any letter case, into "".
 * A status of 2 marks a VIP member; builders that do not read status leave it 0.
 */
public class AppsComment implements Serializable {

	/**
	 * A fixed UID keeps comments serialized earlier readable, as long as later field changes stay
	 * serialization-compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String memberId;// 评论人ID
	private String memberIcon;// 头像
	private String memberName;// 昵称
	private String content;// 评论内容
	private String publishDate;// 发表日期
	private int status;// 会员状态

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getMemberIcon() {
		// Only the exact word null in any letter case maps to "". A null field is returned as
		// null, and " null" with spaces is returned unchanged.
		return ( memberIcon != null && memberIcon.toLowerCase().equals("null") ) ? "" : memberIcon;
	}

	public void setMemberIcon(String memberIcon) {
		this.memberIcon = memberIcon;
	}

	public String getMemberName() {
		return ( memberName != null && memberName.toLowerCase().equals("null") ) ? "" : memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getContent() {
		return ( content != null && content.toLowerCase().equals("null") ) ? "" : content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPublishDate() {
		return ( publishDate != null && publishDate.toLowerCase().equals("null") ) ? "" : publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
