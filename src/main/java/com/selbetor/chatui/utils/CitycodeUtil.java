/*
 * Gives province and city names to address wheels from the two raw files. parseProvince reads the
 * provinces and records their codes in a list held by the singleton; getProvinceCitys groups
 * cities under those provinces by code; getProvince and getCity turn these into name lists. Call
 * parseProvince before reading getProvince_list_code.
 */
package com.selbetor.chatui.utils;

import android.content.Context;

import com.selbetor.chatui.model.Cityinfo;
import com.selbetor.chatui.model.ProvinceParse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Feeds the province and city wheels from the raw files: province codes, names, and the city
 * names of a province code.
 */
public class CitycodeUtil {

	/**
	 * Made on first use under the class lock.
	 */
	private static CitycodeUtil singleton;
	/**
	 * Index i holds the code of the province at index i of the last parseProvince result.
	 */
	private ArrayList<String> province_list_code = new ArrayList<String>();

	public static synchronized CitycodeUtil getSingleton() {
		if (singleton == null) {
			singleton = new CitycodeUtil();
		}
		return singleton;
	}

	/**
	 * Reads the provinces and remembers their codes in the same order, for getProvince_list_code.
	 */
	public List<Cityinfo> parseProvince(Context context, int res) {
		List<Cityinfo> list = new ArrayList<Cityinfo>();
		// Cleared first, so parsing again does not append a second copy of the codes.
		province_list_code.clear();
		for (String[] line : ProvinceParse.readLines(context, res)) {
			list.add(new Cityinfo(line[0], line[1]));
			province_list_code.add(line[0]);
		}
		return list;
	}

	/**
	 * The cities of each given province, keyed by province code.
	 */
	public HashMap<String, List<Cityinfo>> getProvinceCitys(List<Cityinfo> provinces,
			Context context, int res) {
		HashMap<String, List<Cityinfo>> map = new HashMap<String, List<Cityinfo>>();
		for (Cityinfo p : provinces) {
			// Every given province gets a list, even an empty one, and cities whose code is not
			// among them are dropped.
			map.put(p.getId(), new ArrayList<Cityinfo>());
		}
		for (String[] line : ProvinceParse.readLines(context, res)) {
			List<Cityinfo> cities = map.get(line[0]);
			if (cities != null) {
				cities.add(new Cityinfo(line[0], line[1]));
			}
		}
		return map;
	}

	public ArrayList<String> getProvince(List<Cityinfo> provinces) {
		ArrayList<String> names = new ArrayList<String>();
		for (Cityinfo p : provinces) {
			names.add(p.getName());
		}
		return names;
	}

	/**
	 * An unknown code gives an empty list, not null.
	 */
	public ArrayList<String> getCity(HashMap<String, List<Cityinfo>> cityMap, String provinceCode) {
		ArrayList<String> names = new ArrayList<String>();
		List<Cityinfo> cities = cityMap.get(provinceCode);
		if (cities != null) {
			for (Cityinfo c : cities) {
				names.add(c.getName());
			}
		}
		return names;
	}

	/**
	 * The live list: the next parseProvince changes what the caller holds.
	 */
	public ArrayList<String> getProvince_list_code() {
		return province_list_code;
	}
}
