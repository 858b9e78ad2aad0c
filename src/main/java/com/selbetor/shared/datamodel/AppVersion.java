/*
 * Has getters and no setters; UpdateInfoService downloads the package from getUrl and names the
 * file after it.
 */
package com.selbetor.shared.datamodel;

/** The newest app version the platform offers: its release note and download address. */
public class AppVersion implements java.io.Serializable {
	private String note;
	private String url;

	public String getNote() {
		return note;
	}

	public String getUrl() {
		return url;
	}
}
