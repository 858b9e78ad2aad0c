/*
 * Shows the help layout and nothing else.
 */
package com.selbetor.chatui.set;

import android.os.Bundle;

import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.patient.R;

/**
 * 帮助：显示应用的使用说明。
 */
public class HelpInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_info);
	}
}
