/*
 * Read-only holder of the access and refresh token strings and the expiry. Fields and getters keep
 * OAuth's snake_case names.
 */
package com.selbetor.shared.datamodel;

/** OAuth token of the platform service; expires_in is the absolute expiry time in ms. */
public class AuthToken implements java.io.Serializable {
	private String access_token;
	private String refresh_token;
	private long expires_in;

	public String getAccess_token() {
		return access_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public long getExpires_in() {
		return expires_in;
	}
}
