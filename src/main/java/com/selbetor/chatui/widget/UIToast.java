/*
 * Static helpers that show short messages as toasts: one uses a custom layout with a status icon
 * and appears centred, the other is a plain text toast near the bottom of the screen.
 */
package com.selbetor.chatui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.patient.R;

public class UIToast {

	@SuppressLint("InflateParams")
	public static void showToast(Context mActivity, String msg2Toast, int type) {
		Toast oToast = new Toast(mActivity);
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.my_toast, null);
		ImageView toastImgShow = (ImageView) view.findViewById(R.id.my_toast_icon);
		TextView toastTextShow = (TextView) view.findViewById(R.id.my_toast_msg);
		toastTextShow.setText(msg2Toast);
		// 显示的图片类型
		if (type == 0) {
			toastImgShow.setImageResource(R.drawable.toast_icon_ok);
		} else if (type == 1) {
			toastImgShow.setImageResource(R.drawable.toast_icon_fail);
		} else if (type == 2){
			toastImgShow.setImageResource(R.drawable.toast_net_work_show);
		}
		oToast.setView(view);
		oToast.setGravity(Gravity.CENTER, 0, 0);
		oToast.show();
	}

	public static void showToastAtBelive(Context mActivity, String msg2Toast) {
		 // Uses the platform's standard toast view with LENGTH_SHORT and only moves it to the
		 // bottom.
		 Toast toast = Toast.makeText(mActivity, msg2Toast, Toast.LENGTH_SHORT);
         toast.setGravity(Gravity.BOTTOM, 0, 0);
         toast.show();
	}
}
