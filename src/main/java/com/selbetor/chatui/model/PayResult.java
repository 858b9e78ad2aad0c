/*
 * Keeps only the resultStatus entry of the map a payment returns.
 */
package com.selbetor.chatui.model;

import java.util.Map;

/**
 * The outcome of an Alipay payment as its pay task answers it ("9000" means paid).
 */
public class PayResult {
	private String resultStatus;

	public PayResult(Map<String, String> rawResult) {
		// A null map leaves the status null, which never equals "9000".
		if (rawResult != null) {
			resultStatus = rawResult.get("resultStatus");
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
