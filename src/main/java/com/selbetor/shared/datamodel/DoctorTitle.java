/*
 * The constant name is what a title query sends, for example title=senior.
 */
package com.selbetor.shared.datamodel;

/** Title of a doctor: chief, associate chief, attending. */
public enum DoctorTitle {
	senior, associate, attending
}
