/*
 * Shows one conversation and sends text to the doctor whose chat account arrives as "userId". On
 * creation it looks in the local store for an open order with that account. If none exists and the
 * doctor extra is present, it asks UIHelper to create one for the user's first patient, and the
 * outcome arrives on handler. While in front, it registers with the helper through pushActivity
 * and listens for new messages itself: messages from this doctor refresh the list, and other
 * senders still get a status-bar notice. Ending the consultation fetches the current order from
 * the server before opening the evaluation screen.
 */
package com.selbetor.chatui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.DemoHXSDKHelper;
import com.selbetor.chatui.HXSDKHelper;
import com.selbetor.chatui.activity.order.EvaluActivity;
import com.selbetor.chatui.activity.order.ViewChatHistoryActivity;
import com.selbetor.chatui.db.OrderDao;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.shared.datamodel.Doctor;
import com.selbetor.shared.datamodel.Order;
import com.selbetor.shared.datamodel.RegisteredUser;

/**
 * 与医生文字聊天：显示与该医生（extra "userId" 为其聊天账号）的会话并发送文字消息。没有进行中的订单时先下单，
 * 结束咨询时去评价。
 */
public class ChatWithDoctorActivity extends BaseActivity implements EMEventListener {

	/**
	 * The doctor's chat account; it keys the conversation, the local open-order lookup and the
	 * message filter in onEvent.
	 */
	private String userId;
	/**
	 * Null until an open order is found locally or created; endAsk skips evaluation while it is
	 * still null.
	 */
	private Order order;
	private OrderDao orderDao;
	private EditText input;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_with_doctor);
		userId = getIntent().getStringExtra("userId");
		Doctor doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		input = (EditText) findViewById(R.id.chat_input);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.chat_list)).setAdapter(adapter);
		orderDao = new OrderDao(this, AppPatientApplication.getInstance().getUserName());
		order = orderDao.findOpenOrderByDoctorEaseName(userId);
		RegisteredUser user = AppPatientApplication.getInstance().getRegisteredUser();
		if (doctor != null) {
			((TextView) findViewById(R.id.title_name)).setText(doctor.getName());
			// 下单的结果由 handler 收到：22 带回订单，23 为失败。
			if (order == null && user != null && !user.getPatients().isEmpty()) {
				// Only the first patient in the user's set is used. With no doctor extra or no
				// patients, no order is made.
				UIHelper.createOrder(user.getPatients().iterator().next(), doctor, handler, null);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 22) {
				order = (Order) msg.getData().getSerializable("order");
				// Saved locally, where onCreate looks for open orders.
				orderDao.saveOrder(order);
			} else {
				Toast.makeText(ChatWithDoctorActivity.this, "提交订单失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Pushing first turns off the helper's notices before the listener below is registered;
		// onPause undoes both.
		AppPatientApplication.hxSDKHelper.pushActivity(this);
		refresh();
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppPatientApplication.hxSDKHelper.popActivity(this);
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	/** 重新显示会话中的全部消息，并把它们标为已读。 */
	private void refresh() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(userId);
		conversation.markAllMessagesAsRead();
		// Cleared and rebuilt from every message each time, so a refresh after a send or a new
		// message never shows duplicates.
		adapter.clear();
		for (EMMessage m : conversation.getAllMessages()) {
			adapter.add(text(m));
		}
	}

	/** 一条消息显示的文字："我：" 或 "医生：" 加内容（聊天记录页也用）。 */
	public static String text(EMMessage m) {
		// Example: a sent text "hello" shows as "我：hello", and a received image shows as
		// "医生：[非文字消息]".
		return (m.direct == EMMessage.Direct.SEND ? "我：" : "医生：")
				+ (m.getBody() instanceof TextMessageBody ? ((TextMessageBody) m.getBody()).getMessage() : "[非文字消息]");
	}

	public void send(View view) {
		String content = input.getText().toString().trim();
		// Whitespace-only input is ignored because it trims to empty.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(userId);
		// Sending is asynchronous. The list is refreshed right after this call without waiting for
		// onSuccess, and a failure only shows a toast.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
				Toast.makeText(ChatWithDoctorActivity.this, "发送失败：" + error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		input.setText("");
		refresh();
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		EMMessage message = (EMMessage) event.getData();
		// 这位医生的消息刷新本页，其余的交给通知（系统消息已由 DemoHXSDKHelper 存为通知）。
		if (userId.equals(message.getFrom())) {
			// refresh touches the adapter, so it is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		} else if (!DemoHXSDKHelper.ADMIN.equals(message.getFrom())) {
			// Admin messages are skipped because the helper stores them. Other senders get the
			// notice that the helper suppresses while this screen is pushed.
			HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
		}
	}

	/** 结束咨询：有订单时先从平台取回它的现状（医生可能已接单），再去评价；评价页报告咨询已结束后关闭本页。 */
	public void endAsk(View view) {
		if (order == null) {
			finish();
			return;
		}
		new AsyncTask<Order, Void, Order>() {
			@Override
			protected Order doInBackground(Order... params) {
				Order o = ViewChatHistoryActivity.findOrder(params[0].getRegisteredUserId(), params[0].getDoctorId(), params[0].getId());
				// If the server lookup fails or finds nothing, the local order is used as it is.
				return o == null ? params[0] : o;
			}

			@Override
			protected void onPostExecute(Order result) {
				order = result;
				// Request code 1; onActivityResult does not check it.
				startActivityForResult(new Intent(ChatWithDoctorActivity.this, EvaluActivity.class).putExtra("order", order), 1);
			}
		}.execute(order);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result carrying "ask" as true closes this screen. A plain return from the
		// evaluation screen leaves the chat open.
		if (data != null && data.getBooleanExtra("ask", false)) {
			finish();
		}
	}
}
