package com.selbetor.chatui.model;

/**
 * One province or city for the address wheels: its code in the raw files and its name.
 */
public class Cityinfo {

	private String id;
	private String city_name;

	public Cityinfo(String id, String city_name) {
		this.id = id;
		this.city_name = city_name;
	}

	public String getId() {
		return id;
	}

	public String getCity_name() {
		return city_name;
	}
}
