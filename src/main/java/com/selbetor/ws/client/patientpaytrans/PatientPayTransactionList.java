/*
 * Fixed-element list of PatientPayTransaction, the type the payment history call returns.
 */
package com.selbetor.ws.client.patientpaytrans;

import java.util.ArrayList;

import com.selbetor.shared.datamodel.PatientPayTransaction;

/**
 * A list of payments as the platform returns it.
 */
public class PatientPayTransactionList extends ArrayList<PatientPayTransaction> {
	private static final long serialVersionUID = 1L;
}
