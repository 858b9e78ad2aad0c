/*
 * Screen that only hosts OrderCompleteFragment in its content area.
 */
package com.selbetor.chatui.activity.order;

import android.os.Bundle;

import com.selbetor.chatui.activity.BaseFragmentActivity;

/**
 * 我的订单：承载列出用户订单的 OrderCompleteFragment。
 */
public class OrderListActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment itself, so adding it again here
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new OrderCompleteFragment()).commit();
		}
	}
}
