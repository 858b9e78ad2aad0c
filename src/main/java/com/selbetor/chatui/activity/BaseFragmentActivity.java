/*
 * Gives the same stack bookkeeping and back handler as BaseActivity, for screens built on the
 * support library's FragmentActivity so they can host fragments.
 */
package com.selbetor.chatui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selbetor.chatui.AppManager;

/**
 * Base of the screens that hold fragments: keeps them on the AppManager stack and gives the title
 * bar's back button.
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Taken off before super.onDestroy, matching the add in onCreate.
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	/** The title bar's back button (android:onClick="back"). */
	public void back(View view) {
		finish();
	}
}
