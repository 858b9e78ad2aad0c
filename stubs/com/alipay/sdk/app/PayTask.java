// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (outside code, not served by any registry).
// Billing: nothing is paid here; every payment answers resultStatus 6001 (cancelled) unless a test
// sets the next answer with setNextResultForTest.
package com.alipay.sdk.app;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;

/** Runs an Alipay payment and answers its result as a map of resultStatus, result and memo. */
public class PayTask {
	private static volatile String nextResultStatus;

	public PayTask(Activity activity) {
	}

	/** For tests only: the resultStatus the next payV2 answers (e.g. "9000" for paid). */
	public static void setNextResultForTest(String resultStatus) {
		nextResultStatus = resultStatus;
	}

	/** Answers {resultStatus, result, memo}; resultStatus is "6001" (cancelled) unless a test set another. */
	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		String status = nextResultStatus;
		nextResultStatus = null;
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", status == null ? "6001" : status);
		result.put("result", "");
		result.put("memo", status == null ? "用户取消" : "");
		return result;
	}
}
