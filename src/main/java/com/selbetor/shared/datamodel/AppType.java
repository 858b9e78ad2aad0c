/*
 * Each constant carries its display text, read back through getText; patientApp's is 患者端.
 */
package com.selbetor.shared.datamodel;

/** The kind of client app, with the name the platform shows for it. */
public enum AppType {
	patientApp("患者端");

	private final String text;

	AppType(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
