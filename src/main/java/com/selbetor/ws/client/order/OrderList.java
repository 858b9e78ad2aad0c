/*
 * Fixed-element list of Order, the type the order query call returns.
 */
package com.selbetor.ws.client.order;

import java.util.ArrayList;

import com.selbetor.shared.datamodel.Order;

/**
 * A list of orders as the platform returns it.
 */
public class OrderList extends ArrayList<Order> {
	private static final long serialVersionUID = 1L;
}
