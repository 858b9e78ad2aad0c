// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (outside code, not served by any registry).
// Billing: nothing is paid here; every payment answers resultStatus 6001 (cancelled).
package com.alipay.sdk.app;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;

/** Runs an Alipay payment and answers its result as a map of resultStatus, result and memo. */
public class PayTask {
	/**
	 * The activity is ignored here, whereas the Alipay SDK uses it to show its payment page.
	 */
	public PayTask(Activity activity) {
	}

	/** Answers {resultStatus, result, memo}: always "6001" (cancelled). */
	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "6001");
		result.put("result", "");
		result.put("memo", "用户取消");
		return result;
	}
}
