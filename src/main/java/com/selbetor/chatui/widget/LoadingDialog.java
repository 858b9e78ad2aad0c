/*
 * Shows a modal loading indicator that uses the MyAlertDialog style and the loadingdialog layout,
 * and keeps its text view so the message can be changed later. The window is centred and the
 * content behind it is dimmed.
 */
package com.selbetor.chatui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selbetor.chatui.patient.R;

/**
 * 显示Loading
 */
public class LoadingDialog extends Dialog {
	private Context mContext;
	private WindowManager.LayoutParams lp;
	private LayoutInflater inflater;
	private TextView loadtext;

	public LoadingDialog(Context context) {
		super(context, R.style.MyAlertDialog);
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so layout params in the layout's root are not applied until
		// setContentView attaches it.
		View layout = inflater.inflate(R.layout.loadingdialog, null);
		loadtext = (TextView) layout.findViewById(R.id.loading_text);

		setContentView(layout);
		// Changes the window's own attributes and writes them back, since edits to the returned
		// object alone are not applied.
		lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.6f; // 设置背景遮罩的透明度
		lp.alpha = 1.0f;
		getWindow().setAttributes(lp);
	}

	/**
	 * 设置Loading的内容
	 */
	public void setLoadText(String content) {
		loadtext.setText(content);
	}
}
