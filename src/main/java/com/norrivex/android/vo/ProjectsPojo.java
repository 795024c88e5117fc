/*
 * Passes a list of projects between setData and getData without copying it, so a change made
 * through either reference shows in the other.
 */
package com.norrivex.android.vo;

import java.util.List;

/**
 * Holder of the project list. The service fills it by hand, because the server sends the
 * projects as an object keyed by id rather than as an array.
 */
public class ProjectsPojo {

	private List<Project> data;

	/**
	 * Returns the list given to setData, so an ArrayList given there can be cast back.
	 */
	public List<Project> getData() {
		return data;
	}

	public void setData(List<Project> data) {
		this.data = data;
	}

}
