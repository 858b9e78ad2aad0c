/*
 * Names the three coupon kinds; coupon queries pass a constant's name as type.
 */
package com.selbetor.shared.datamodel;

/** Kind of a coupon: a free emergency review, a free regular check, or money. */
public enum BonusType {
	free_emg_check, free_regular_check, bonus_money
}
