// Stand-in for the UnionPay SDK's com.unionpay.UPPayAssistEx (outside code, not served by any registry).
// Billing: nothing is paid here; the payment screen always answers "cancel".
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Starts a UnionPay payment; the answer comes back to the activity's onActivityResult as the "pay_result" extra. */
public class UPPayAssistEx {
	private static final int REQUEST_PAY = 10;
	/** Starts PayActivity for a result from the given activity; returns 0 (plugin ready). */
	public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
		((Activity) context).startActivityForResult(new Intent(context, PayActivity.class), REQUEST_PAY);
		// This always returns 0 and ignores tn and mode, which the UnionPay SDK uses to pay the
		// order.
		return 0;
	}

	/** Nothing to install: the stand-in plugin is always there. */
	public static void installUPPayPlugin(Context context) {
	}
}
