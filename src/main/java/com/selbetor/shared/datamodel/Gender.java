/*
 * Two constants, used by both Patient and RegisteredUser.
 */
package com.selbetor.shared.datamodel;

/** Gender of a user or patient. */
public enum Gender {
	male, female
}
