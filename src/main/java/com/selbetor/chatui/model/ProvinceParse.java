/*
 * Builds provinces and their cities from two raw text files. build reads the province lines into a
 * map keyed by code, then hangs each city on the province with its code; readLines does the
 * reading for both files and for CitycodeUtil.
 */
package com.selbetor.chatui.model;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the provinces ("code,name" lines) and their cities ("provinceCode,name" lines) from two
 * raw resources, in file order.
 */
public class ProvinceParse {

	private List<Province> provinces;

	private ProvinceParse(List<Province> provinces) {
		this.provinces = provinces;
	}

	public static ProvinceParse build(Context context, int provinceRes, int cityRes) {
		// A LinkedHashMap keeps file order; a repeated code replaces the province but keeps its
		// first place.
		Map<String, Province> byCode = new LinkedHashMap<String, Province>();
		for (String[] p : readLines(context, provinceRes)) {
			byCode.put(p[0], new Province(p[1]));
		}
		for (String[] c : readLines(context, cityRes)) {
			// A city whose code names no province is dropped.
			Province p = byCode.get(c[0]);
			if (p != null) {
				p.getCities().add(new City(c[1]));
			}
		}
		return new ProvinceParse(new ArrayList<Province>(byCode.values()));
	}

	public List<Province> getProvinces() {
		return provinces;
	}

	/**
	 * The lines of a UTF-8 raw resource that hold a comma, each split at its first comma, trimmed.
	 */
	public static List<String[]> readLines(Context context, int res) {
		List<String[]> lines = new ArrayList<String[]>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context
					.getResources().openRawResource(res), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					int comma = line.indexOf(',');
					// comma > 0 skips lines with no comma or a leading one. Only the first comma
					// splits: "01 , X,Y" gives "01" and "X,Y".
					if (comma > 0) {
						lines.add(new String[] { line.substring(0, comma).trim(),
								line.substring(comma + 1).trim() });
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// A read error ends the reading; the lines read so far are still returned.
			e.printStackTrace();
		}
		return lines;
	}
}
