/*
 * Serializable holder for one comment on an app: the text, the name of the person who wrote it,
 * and when it was written.
 */
package com.zallevan.officehelper.model;

import java.io.Serializable;

/**
 * 应用评论：userName 为 "id@domain"，commentDate 为毫秒时间戳
 */
public class AppComment implements Serializable {
	/**
	 * A fixed version id keeps serialized instances readable for as long as the fields stay the
	 * same.
	 */
	private static final long serialVersionUID = 1L;
	private String contents;
	private String userName;
	private long commentDate;

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(long commentDate) {
		this.commentDate = commentDate;
	}
}
