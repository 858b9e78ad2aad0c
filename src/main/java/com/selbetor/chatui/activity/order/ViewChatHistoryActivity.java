/*
 * Shows the stored messages of one order and lets the user evaluate it when no evaluation came
 * with the intent. HistoryTask first fetches the order from the server to learn the doctor's chat
 * account, then reads that order's messages from the local store and lists them with
 * ChatWithDoctorActivity.text. The evaluate button stays disabled until the order has been found.
 * A result from the evaluation screen carrying "ask" as true closes this screen. findOrder is
 * shared with the chat screen and does network work, so both callers run it off the main thread.
 */
package com.selbetor.chatui.activity.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.activity.ChatWithDoctorActivity;
import com.selbetor.chatui.db.EMMessageDao;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.Order;
import com.selbetor.shared.datamodel.RegisteredUser;
import com.selbetor.ws.client.order.SelbeTorOrder;

import java.util.List;

/**
 * 一个订单的聊天记录（extras "orderId"、"doctorId"、"nickName"、"evaluation"），读自本地保存的消息；未评价的订单可在此评价。
 */
public class ViewChatHistoryActivity extends BaseActivity {

	private long orderId;
	/**
	 * Written by HistoryTask on its background thread and read in onPostExecute and evaluate; null
	 * until found.
	 */
	private Order order;
	private Button evaluate;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_chat_history);
		orderId = getIntent().getLongExtra("orderId", 0);
		String evaluation = getIntent().getStringExtra("evaluation");
		((TextView) findViewById(R.id.title_name)).setText(getIntent().getStringExtra("nickName"));
		((TextView) findViewById(R.id.history_evaluation)).setText(
				TextUtils.isEmpty(evaluation) ? "尚未评价" : "评价：" + evaluation);
		evaluate = (Button) findViewById(R.id.history_evaluate);
		// Shown only when no evaluation was passed in, and kept disabled until HistoryTask
		// finishes.
		evaluate.setVisibility(TextUtils.isEmpty(evaluation) ? View.VISIBLE : View.GONE);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.history_list);
		list.setEmptyView(findViewById(R.id.history_empty));
		list.setAdapter(adapter);
		new HistoryTask().execute();
	}

	/** 从服务器取回该订单（得到医生的聊天账号），再读出本地保存的该订单消息。 */
	class HistoryTask extends AsyncTask<Void, Void, List<EMMessage>> {

		@Override
		protected List<EMMessage> doInBackground(Void... params) {
			RegisteredUser user = AppPatientApplication.getInstance().getRegisteredUser();
			// With no logged-in user there is no lookup. The user's ID card number is passed as
			// the first query field.
			order = user == null ? null : findOrder(user.getIdCardNo(), getIntent().getStringExtra("doctorId"), orderId);
			// Without the doctor's chat account the local messages cannot be looked up, so the
			// list stays empty.
			if (order == null || order.getDoctorEasename() == null) {
				return null;
			}
			return new EMMessageDao(ViewChatHistoryActivity.this, AppPatientApplication.getInstance().getUserName())
					.getMessagesByOrderId(order.getDoctorEasename(), orderId);
		}

		@Override
		protected void onPostExecute(List<EMMessage> messages) {
			// Enabled only when the order was found, so evaluate never sends a null order from
			// this screen.
			evaluate.setEnabled(order != null);
			if (messages != null) {
				for (EMMessage m : messages) {
					adapter.add(ChatWithDoctorActivity.text(m));
				}
			}
		}
	}

	/** 用户（身份证号）与该医生的订单中编号为 orderId 的那个，从服务器取回；取不到时为 null（对话页结束咨询时也用）。 */
	public static Order findOrder(String userIdCard, String doctorId, long orderId) {
		AuthToken token = UIHelper.getAuthToken("RegisteredUser");
		if (token == null) {
			return null;
		}
		try {
			// The query filters only by user and doctor; the order with the wanted id is picked
			// out below.
			for (Order o : UIHelper.getRestAdapter().create(SelbeTorOrder.class).query("Bearer " + token.getAccess_token(),
					userIdCard, doctorId, null, null, null, null, null, null, null, null)) {
				// Compared as Long values, so the match does not depend on the identity of boxed
				// ids.
				if (Long.valueOf(orderId).equals(o.getId())) {
					return o;
				}
			}
		} catch (Exception e) {
			// Any failure, from the network or from parsing, is logged and treated as not found.
			e.printStackTrace();
		}
		return null;
	}

	public void evaluate(View view) {
		startActivityForResult(new Intent(this, EvaluActivity.class).putExtra("order", order), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted; only "ask" as true closes the screen.
		if (data != null && data.getBooleanExtra("ask", false)) {
			finish();
		}
	}
}
