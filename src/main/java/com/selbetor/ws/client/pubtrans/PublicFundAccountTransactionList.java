/*
 * Fixed-element list of PublicFundAccountTransaction, the type a registered user's recharge
 * history call returns.
 */
package com.selbetor.ws.client.pubtrans;

import java.util.ArrayList;

import com.selbetor.shared.datamodel.PublicFundAccountTransaction;

/**
 * A list of account transactions (recharges) as the platform returns it.
 */
public class PublicFundAccountTransactionList extends ArrayList<PublicFundAccountTransaction> {
	private static final long serialVersionUID = 1L;
}
