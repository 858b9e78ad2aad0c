/*
 * Eleven slots in the day's order, from before breakfast to before sleep, with other last;
 * reordering them moves points on the graph.
 */
package com.selbetor.shared.datamodel;

/** When a blood sugar reading was taken; the ordinal is the graph's x position. */
public enum BloodSugarType {
	beforeBreakfast, afterBreakfastOneHour, afterBreakfastTwoHour, beforeLunch, afterLunchOneHour, afterLunchTwoHour,
	beforeSupper, afterSupperOneHour, afterSupperTwoHour, beforeSleep, other
}
