/*
 * Takes the name and extension from a path or URL by plain string search.
 */
package com.selbetor.chatui.utils;

/**
 * Names and extensions of file paths and URLs.
 */
public class FileUtil {

	/** The part after the last '/', or "" for an empty path. */
	public static String getFileName(String filePath) {
		if (StringUtil.isEmpty(filePath)) {
			return "";
		}
		// With no '/', lastIndexOf gives -1 and the whole string is the name.
		return filePath.substring(filePath.lastIndexOf('/') + 1);
	}

	/** The extension of the file name without its dot, or "" when it has none. */
	public static String getFileFormat(String fileName) {
		String name = getFileName(fileName);
		int point = name.lastIndexOf('.');
		// "a/b.tar.gz" gives "gz"; "name." gives ""; ".x" gives "x".
		return point < 0 ? "" : name.substring(point + 1);
	}
}
