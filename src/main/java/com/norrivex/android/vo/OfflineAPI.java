package com.norrivex.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * No request body or headers are stored; a row keeps only the URL and whether it is a POST.
 */
@DatabaseTable
public class OfflineAPI {

	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField
	private String url;

	/**
	 * False covers every method other than POST, so those methods cannot be told apart.
	 */
	@DatabaseField
	private boolean methodPost;

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @return the methodPost
	 */
	public boolean isMethodPost() {
		return methodPost;
	}

	/**
	 * @param methodPost
	 *            the methodPost to set
	 */
	public void setMethodPost(boolean methodPost) {
		this.methodPost = methodPost;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

}
