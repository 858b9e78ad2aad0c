package com.selbetor.chatui.activity.order;

import android.os.Bundle;

import com.selbetor.chatui.activity.BaseFragmentActivity;
import com.selbetor.chatui.patient.R;

/**
 * 我的订单：承载列出用户订单的 OrderCompleteFragment。
 */
public class OrderListActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.order_list_frame, new OrderCompleteFragment()).commit();
		}
	}
}
