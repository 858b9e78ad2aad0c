/*
 * Shows the settings screen: a check box bound to the update-check preference, and click handlers
 * that open the password, about and help screens or sign out. Each handler is public and takes a
 * View, the signature an android:onClick attribute needs.
 */
package com.selbetor.chatui.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.activity.profile.LoginActivity;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.HXPreferenceUtils;

/**
 * 设置：自动检查更新开关、修改密码、关于、帮助、退出登录。
 */
public class SetActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		CheckBox update = (CheckBox) findViewById(R.id.set_update_check);
		// Set before the listener is attached, so showing the saved value does not write it back.
		update.setChecked(HXPreferenceUtils.getInstance().getSettingUpdate());
		update.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Every tick or untick is saved at once.
				HXPreferenceUtils.getInstance().setSettingUpdate(isChecked);
			}
		});
	}

	public void modifyPassword(View view) {
		startActivity(new Intent(this, ModifyPWDActivity.class));
	}

	public void about(View view) {
		// The "title" extra carries "about" to the opened screen.
		startActivity(new Intent(this, AboutActivity.class).putExtra("title", "about"));
	}

	public void help(View view) {
		startActivity(new Intent(this, HelpInfoActivity.class));
	}

	/**
	 * 退出登录：保留身份证号，清除密码，回到登录页。
	 */
	public void logout(View view) {
		AppPatientApplication.getInstance().logout(false);
		startActivity(new Intent(this, LoginActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		finish();
	}
}
