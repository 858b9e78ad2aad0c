/*
 * Holds a province name and its cities; the string form is the name, so views built on toString
 * show it.
 */
package com.selbetor.chatui.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A province with its cities, as read from res/raw/province and res/raw/cities. Its string form
 * is its name.
 */
public class Province {

	private String name;
	/**
	 * Returned as is by getCities, which is how ProvinceParse adds the cities.
	 */
	private List<City> cities = new ArrayList<City>();

	public Province(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<City> getCities() {
		return cities;
	}

	@Override
	public String toString() {
		return name;
	}
}
