/*
 * The four ABO groups, with no Rh factor.
 */
package com.selbetor.shared.datamodel;

/** ABO blood type. */
public enum BloodType {
	A, B, AB, O
}
