/*
 * One city name, which is also its string form, so a list or wheel showing the object shows the
 * name.
 */
package com.selbetor.chatui.model;

/**
 * A city of a province, as read from res/raw/cities.
 */
public class City {

	private String name;

	public City(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
