/*
 * Pairs a code with a name; for a city the code is that of its province, as CitycodeUtil builds
 * it.
 */
package com.selbetor.chatui.model;

/**
 * One province or city for the address wheels: its code in the raw files and its name.
 */
public class Cityinfo {

	private String id;
	private String name;

	public Cityinfo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
