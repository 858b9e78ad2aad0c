/*
 * Sends an updated order to the server on a background thread and reports the outcome to a Handler
 * with code 30 on failure or 31 on success. doInBackground fetches the order's doctor, posts the
 * update, removes the local copy and, for a completed order, refreshes the app's registered user.
 * onPostExecute runs on the main thread and saves the doctor's chat for a completed order before
 * it reports.
 */
package com.selbetor.chatui.activity.order;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.db.OrderDao;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.utils.UserChatUtils;
import com.selbetor.shared.datamodel.Doctor;
import com.selbetor.shared.datamodel.Order;
import com.selbetor.shared.datamodel.OrderStatus;
import com.selbetor.shared.datamodel.RegisteredUser;

public class UpdateOrderService extends AsyncTask<Order, Void, Order> {

	private Handler handler;
	private Context activity;
	private OrderDao orderDao;
	private Order order;
	/**
	 * Set in doInBackground and read in onPostExecute, which AsyncTask runs after it.
	 */
	private Doctor doctor;

	public UpdateOrderService(Context act, Handler handler) {
		this.handler = handler;
		activity = act;
		orderDao = new OrderDao(activity, AppPatientApplication.getInstance()
				.getUserName());
	}

	@Override
	protected Order doInBackground(Order... params) {
		order = params[0];
		// Fetched before the update so that onPostExecute has the doctor's chat name; a null
		// doctor only skips the chat save.
		doctor = UIHelper.getDoctor(order.getDoctorId());
		order = UIHelper.updateOrder(order);
		// A null from updateOrder means failure: the local copy is kept and code 30 is sent.
		if (order != null) {
			// The id comes from the order the server returned, not from the one passed in.
			orderDao.delOrderById(order.getId());
			if (order.getStatus() == OrderStatus.completed.ordinal()
					&& order.getRegisteredUserId() != null) {
				RegisteredUser user = UIHelper.getRegisteredUser(order
						.getRegisteredUserId());
				if (user != null) {
					AppPatientApplication.getInstance().setRegisteredUser(user);
				}
			}
		}
		return order;
	}

	@Override
	protected void onPostExecute(Order order) {
		if (order == null) {
			// EvaluActivity.UPDATA_ORDER_FAILED
			Message msg = handler.obtainMessage(30);
			handler.sendMessage(msg);
		} else {
			if (doctor != null && order.getStatus() == OrderStatus.completed.ordinal()) {
				UserChatUtils.saveChat(activity, doctor.getEasemobUserName(), order.getId());
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// EvaluActivity.UPDATA_ORDER_SUCCESS
			Message msg = handler
					.obtainMessage(31);
			handler.sendMessage(msg);
		}
	}

}
