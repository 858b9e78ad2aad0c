/*
 * Pulls one string field out of a diagnosis JSON with Gson, and returns an empty string for
 * anything it cannot read.
 */
package com.selbetor.shared.datamodel.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads a diagnosis, which travels as a JSON object such as
 * {"class":"窦性心律","result":"心电图正常"}: "class" is the diagnosis class, "result" its text.
 */
public class ECGDataUtil {

	/** The "class" of the diagnosis json; "" when json is null, not an object or lacks it. */
	public static String getClassByJson(String json) {
		return get(json, "class");
	}

	/** The "result" of the diagnosis json; "" when json is null, not an object or lacks it. */
	public static String getResuByJson(String json) {
		return get(json, "result");
	}

	private static String get(String json, String key) {
		try {
			// A null or malformed input, a non-object root, or an object as the value all throw
			// here. The catch below turns them into an empty string, so callers never see an
			// exception.
			JsonElement e = JsonParser.parseString(json).getAsJsonObject().get(key);
			return e == null || e.isJsonNull() ? "" : e.getAsString();
		} catch (RuntimeException e) {
			return "";
		}
	}
}
