/*
 * Order matters: Order.status stores the ordinal, so inserting or reordering constants changes the
 * meaning of saved statuses.
 */
package com.selbetor.shared.datamodel;

/** Status of an order; Order.status holds its ordinal. */
public enum OrderStatus {
	placed, accepted, rejected, completed, canceled
}
