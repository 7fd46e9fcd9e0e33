/*
 * Holds one beginner-guide entry, an int id that defaults to 0 and a title, both set and read by
 * callers with no JSON binding.
 */
package com.evsavia.appointment.model;

/**
 * 新手指引条目
 */
public class NewUserGuide {

	private int id;
	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
