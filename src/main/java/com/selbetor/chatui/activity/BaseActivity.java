/*
 * Base screen that sits on the AppManager stack from creation to destruction, so AppExit can close
 * it. It also offers two modal prompts and the back handler that layouts call.
 */
package com.selbetor.chatui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.selbetor.chatui.AppManager;
import com.selbetor.chatui.patient.R;

/**
 * Base of the app's screens: keeps them on the AppManager stack and gives the common prompts and
 * the title bar's back button.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy, so the stack does not hold this screen once it is
		// destroyed.
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	/** Shows the message in a prompt that only its OK button closes. */
	public void isWait(String message) {
		showPrompt(message, false);
	}

	/** Shows the message; OK closes this screen. */
	public void finishDialog(String message) {
		showPrompt(message, true);
	}

	/** The title bar's back button (android:onClick="back"). */
	public void back(View view) {
		finish();
	}

	private void showPrompt(String message, final boolean finishOnOk) {
		// Not cancelable: the Back key and taps outside do nothing, so OK is the only way out.
		// With finishDialog, the screen therefore always closes.
		new AlertDialog.Builder(this).setTitle("友情提示").setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (finishOnOk) {
							finish();
						}
					}
				}).show();
	}
}
