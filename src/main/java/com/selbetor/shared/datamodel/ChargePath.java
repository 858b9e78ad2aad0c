/*
 * Pairs each recharge path with the fixed display text that getText returns for it.
 */
package com.selbetor.shared.datamodel;

/** The way an account was recharged, with its display name. */
public enum ChargePath {
	chinapay("银联支付"), wepay("微信支付"), alipay("支付宝");

	private final String text;

	ChargePath(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
