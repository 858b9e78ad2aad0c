/*
 * Shows a list of the patient's consultation orders, fetched from the order web service each time
 * the fragment starts. onStart reads the registered user and, if one is present, starts
 * GetOpenOrderTask. The task shows a progress dialog, queries the service with the user's ID card
 * number off the main thread, then sorts the result and hands it to the adapter. onStop cancels
 * the task and closes the dialog. Tapping a row opens ViewChatHistoryActivity with that order's
 * doctor, id and evaluation.
 */
package com.selbetor.chatui.activity.order;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.adapter.OrderAdapter;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.Order;
import com.selbetor.shared.datamodel.RegisteredUser;
import com.selbetor.ws.client.order.OrderList;
import com.selbetor.ws.client.order.SelbeTorOrder;

import java.util.Collections;

import retrofit.RestAdapter;

public class OrderCompleteFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	private ListView completeLV;
	private TextView title;
	private ProgressDialog progressDialog;
	private OrderAdapter orderAdapter;
	private RegisteredUser regUser;
	/**
	 * Kept so onStop can cancel the fetch started by the latest onStart.
	 */
	private GetOpenOrderTask task;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.order_complete, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		title = (TextView) getView().findViewById(R.id.title_name);
		title.setText("已完成的咨询");
		completeLV = (ListView) getView().findViewById(R.id.order_complete_list);
		progressDialog = new ProgressDialog(getActivity());
		// Not cancelable; it closes only in onPostExecute or onStop.
		progressDialog.setCancelable(false);
		orderAdapter = new OrderAdapter(getActivity());
		completeLV.setAdapter(orderAdapter);
		completeLV.setOnItemClickListener(this);
	}

	class GetOpenOrderTask extends AsyncTask<Void, Void, OrderList> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog != null) {
				progressDialog.setMessage("正在获取数据...");
				progressDialog.show();
			}
		}

		@Override
		protected OrderList doInBackground(Void... params) {
			// regUser was checked for null in onStart before this task was created.
			OrderList orders = getOpenOrders(regUser.getIdCardNo());
			return orders;
		}

		@Override
		protected void onPostExecute(OrderList result) {
			// Runs only if the task wasn't cancelled; after cancel(true) in onStop, AsyncTask
			// calls onCancelled instead, so the adapter keeps its previous list.
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// A null result, from a missing token or a failed call, leaves the list as it was.
			if (result != null) {
				Collections.sort(result);
				orderAdapter.setOrderList(result);
			}
		}

	}
	
	@Override
	public void onStart() {
		super.onStart();
		regUser = AppPatientApplication.getInstance().getRegisteredUser();
		// Without a registered user nothing is fetched and the list stays as it was.
		if (regUser != null) {
			task = new GetOpenOrderTask();
			task.execute();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// onStart fetches again, so a fetch still running is dropped with its dialog.
		if (task != null) {
			task.cancel(true);
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Order order = (Order) parent.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(), ViewChatHistoryActivity.class);
		// The doctor id is sent under both "userId" and "doctorId".
		intent.putExtra("userId", order.getDoctorId());
		intent.putExtra("nickName", order.getDoctorName());
		intent.putExtra("doctorId", order.getDoctorId());
		intent.putExtra("orderId", order.getId());
		intent.putExtra("evaluation", order.getEvaluation());
		startActivity(intent);
	}

	private OrderList getOpenOrders(String idNo) {
		RestAdapter restAdapter = UIHelper.getRestAdapter();
		AuthToken token = UIHelper.getAuthToken("RegisteredUser");
		// Without a stored token the query is skipped and null is returned.
		if (token == null) {
			return null;
		}
		OrderList orders = null;
		try {
			SelbeTorOrder service = restAdapter.create(SelbeTorOrder.class);
			// Only the bearer token, the ID card number and a false flag are passed; every other
			// filter is null.
			orders = service.query("Bearer " + token.getAccess_token(), idNo,
					null, null, null, null, false, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orders;
	}

	/**
	 * Marks the named message as acked and then aborts the broadcast, so in an ordered broadcast
	 * no lower-priority receiver gets it.
	 */
	private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");

			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(from);
			// If the sender has no conversation, or the message id isn't in it, nothing is marked
			// but the broadcast is still aborted.
			if (conversation != null) {
				// 把message设为已读
				EMMessage msg = conversation.getMessage(msgid);
				if (msg != null) {
					msg.isAcked = true;
				}
			}
			abortBroadcast();
		}
	};
}
