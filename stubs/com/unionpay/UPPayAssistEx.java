// Stand-in for the UnionPay SDK's com.unionpay.UPPayAssistEx (outside code, not served by any registry).
// Billing: nothing is paid here; the payment screen answers "cancel" unless a test sets the next
// answer with setNextResultForTest.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Starts a UnionPay payment; the answer comes back to the activity's onActivityResult as the "pay_result" extra. */
public class UPPayAssistEx {
	private static final int REQUEST_PAY = 10;
	private static volatile String nextResult;

	/** For tests only: the "pay_result" the next payment answers ("success", "fail" or "cancel"). */
	public static void setNextResultForTest(String payResult) {
		nextResult = payResult;
	}

	/** The answer of the payment now ending: the test's one if set, else "cancel". */
	static String takeResult() {
		String r = nextResult;
		nextResult = null;
		return r == null ? "cancel" : r;
	}

	/** Starts PayActivity for a result from the given activity; returns 0 (plugin ready). */
	public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
		((Activity) context).startActivityForResult(new Intent(context, PayActivity.class), REQUEST_PAY);
		return 0;
	}

	/** Nothing to install: the stand-in plugin is always there. */
	public static void installUPPayPlugin(Context context) {
	}
}
