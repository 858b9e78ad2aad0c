// Stand-in for the UnionPay payment plugin's screen (outside code, not served by any registry).
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The payment screen UPPayAssistEx.startPay opens: it answers "pay_result" "cancel" at once and closes. */
public class PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This always answers cancel, whereas the UnionPay plugin can also answer success or fail.
		setResult(RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
		finish();
	}
}
