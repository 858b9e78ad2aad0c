/*
 * Lets the patient rate a consultation order passed in the launching Intent under "order", then
 * closes with RESULT_CODE_ENDASK. On submit the text and checkbox go into the order, and an
 * accepted order becomes completed. UpdateOrderService then sends the order in the background and
 * reports back through smsHandler with UPDATA_ORDER_FAILED or UPDATA_ORDER_SUCCESS. While the
 * screen is in front it listens for chat events, and an AppAdmin message that rejects or completes
 * this same order closes it through the same handler. Leaving while the order is still accepted
 * goes through a confirm dialog that returns "ask" false.
 */
package com.selbetor.chatui.activity.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.DemoHXSDKHelper;
import com.selbetor.chatui.HXSDKHelper;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.db.OrderDao;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.utils.UserChatUtils;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.shared.datamodel.Order;
import com.selbetor.shared.datamodel.OrderStatus;

public class EvaluActivity extends BaseActivity implements
		View.OnClickListener, EMEventListener {
	
	private CheckBox checkBox;
	private TextView title;
	private TextView submit;
	private EditText evaluMsg;
	private Order order;
	private LoadingDialog loaDialog;
	private OrderDao orderDao;
	/**
	 * Result code for every exit path here; the "ask" extra is true after a submit or an AppAdmin
	 * close, and false when the user drops out through isWait.
	 */
	public static final int RESULT_CODE_ENDASK = 7;
	/**
	 * Message codes for smsHandler; UpdateOrderService sends the literal values 30 and 31, so
	 * these numbers must stay in step with it.
	 */
	public final int UPDATA_ORDER_FAILED = 30;
	public final int UPDATA_ORDER_SUCCESS = 31;
	public final int SYSTEM_CLOSE_ORDER = 32;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evalution);
		// The order must be present, since onClick, back, onKeyDown and onEvent read it without a
		// null check.
		order = (Order) getIntent().getSerializableExtra("order");
		orderDao = new OrderDao(this, AppPatientApplication.getInstance()
				.getUserName());
		title = (TextView) findViewById(R.id.title_name);
		submit = (TextView) findViewById(R.id.title_save);
		title.setText("评价医生");
		submit.setText("提交");
		loaDialog = new LoadingDialog(this);
		// Not cancelable, so the wait can't be dismissed while the update runs; it is closed by
		// smsHandler or onPause.
		loaDialog.setCancelable(false);
		checkBox = (CheckBox) findViewById(R.id.evalu_is_banner);
		evaluMsg = (EditText) findViewById(R.id.evalu_msg);
		submit.setOnClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	Handler smsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATA_ORDER_FAILED:
				if(!isFinishing() && loaDialog != null && loaDialog.isShowing()) {
					loaDialog.dismiss();
				}
				UIHelper.showToast(EvaluActivity.this, "提交失败", Toast.LENGTH_LONG);
				break;
			case UPDATA_ORDER_SUCCESS:
				if(!isFinishing() && loaDialog != null && loaDialog.isShowing()) {
					loaDialog.dismiss();
				}
				UIHelper.showToast(EvaluActivity.this, "提交成功", Toast.LENGTH_SHORT);
				Intent data = new Intent();
				data.putExtra("ask", true);
				setResult(RESULT_CODE_ENDASK, data);
				finish();
				break;
			// Posted by onEvent when AppAdmin rejects or completes this order, so the screen
			// closes without a submit.
			case SYSTEM_CLOSE_ORDER:
				Intent intent = new Intent();
				intent.putExtra("ask", true);
				setResult(RESULT_CODE_ENDASK, intent);
				finish();
				break;
			default:
				break;
			}

		}

	};

	@Override
	public void onClick(View v) {
		if (v == submit) {
			// With no network the user gets a toast and the order is left untouched.
			if (!CommonUtils.isNetWorkConnected(this)) {
				UIHelper.showToast(this, "网络不可用", 2);
				return;
			}else {
				String evaluation = evaluMsg.getText().toString().trim();
				// Empty text is accepted, but a trimmed length of 1 to 4 is refused: "good" (4)
				// brings up the prompt, while "" or a five-character text submits. The prompt uses
				// isWait, so its confirm button leaves the screen without submitting.
				if (!TextUtils.isEmpty(evaluation) && evaluation.length() < 5) {
					isWait("对医生的评价请多于五个字");
				}else {
					// Stores the untrimmed text, so surrounding spaces are kept even though the
					// length check used the trimmed form.
					order.setEvaluation(evaluMsg.getText().toString());
					order.setSatisfy(checkBox.isChecked());
					// Only an accepted order is moved to completed; any other status is sent
					// unchanged.
					if (order.getStatus() == OrderStatus.accepted.ordinal()) {
						order.setStatus(OrderStatus.completed.ordinal());
					}
					loaDialog.setLoadText("正在提交...");
					loaDialog.show();
					// The order is changed before the task runs and is not restored if the update
					// fails, so a retry sends the same fields.
					new UpdateOrderService(this, smsHandler).execute(order);
				}
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper
				.getInstance();
		// pushActivity here is paired with popActivity in onPause.
		sdkHelper.pushActivity(this);

		// register the event listener when enter the foreground
		EMChatManager.getInstance().registerEventListener(
				this,
				new EMNotifierEvent.Event[] {
						EMNotifierEvent.Event.EventNewMessage,
						EMNotifierEvent.Event.EventOfflineMessage,
						EMNotifierEvent.Event.EventDeliveryAck,
						EMNotifierEvent.Event.EventReadAck });
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering on pause means onEvent only runs while the screen is in front, which
		// matches the registration in onResume.
		EMChatManager.getInstance().unregisterEventListener(this);
		DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper
				.getInstance();
		sdkHelper.popActivity(this);
		// Closed so the wait doesn't outlive the pause; if the task finishes later, smsHandler
		// checks isShowing before dismissing.
		if (loaDialog != null && loaDialog.isShowing()) {
			loaDialog.dismiss();
		}
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		EMMessage message = (EMMessage) event.getData();
		// username stays null for non-Chat messages, so group messages fall through to the
		// notifier branch.
		String username = null;
		if (message.getChatType() == EMMessage.ChatType.Chat) {
			username = message.getFrom();
		}
		// Only ORDER_REJECTED and ORDER_COMPLETED text from AppAdmin for this screen's order close
		// it; other AppAdmin messages are dropped.
		if ("AppAdmin".equals(username)) {
			if (message.getType().equals(EMMessage.Type.TXT)) {
				try {
					TextMessageBody msgBody = (TextMessageBody) message
							.getBody();
					if (msgBody.getMessage().equals("ORDER_REJECTED")) {
						// getStringAttribute can throw EaseMobException, which is caught below and
						// only logged.
						long id = Long.valueOf(message
								.getStringAttribute("orderNo"));
						// A rejected order is removed from local storage. A completed one instead
						// has its chat saved under the doctor's name. Only this screen's order
						// closes it.
						orderDao.delOrderById(id);
						if (id == order.getId())
							smsHandler.sendEmptyMessage(SYSTEM_CLOSE_ORDER);
					} else if (msgBody.getMessage().equals("ORDER_COMPLETED")) {
						long id = Long.valueOf(message
								.getStringAttribute("orderNo"));
						String doctorEaseName = message.getStringAttribute("doctorEasename");
						UserChatUtils.saveChat(this, doctorEaseName, id);
						if (id == order.getId())
							smsHandler.sendEmptyMessage(SYSTEM_CLOSE_ORDER);
					}
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}

		} else {
			// Every message not from AppAdmin, group messages included, goes to the app notifier
			// instead.
			HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
		}

	}

	/**
	 * When the order isn't accepted this does nothing; only the accepted case shows the leave
	 * prompt.
	 */
	public void back(View view) {
		if (order.getStatus() == OrderStatus.accepted.ordinal()) {
			isWait("您还没有结束咨询");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the order is accepted the prompt is shown and the key is consumed, so the
		// dialog decides; otherwise the key goes on to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& order.getStatus() == OrderStatus.accepted.ordinal()) {
			isWait("您还没有结束咨询");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void isWait(String message) {
		// Shared by the leave prompts and the short-evaluation prompt. The positive button always
		// ends the screen with "ask" false, and the negative one only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(EvaluActivity.this);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.drop, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent data = new Intent();
				data.putExtra("ask", false);
				setResult(RESULT_CODE_ENDASK, data);
				finish();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Not cancelable, so back can't dismiss it and the user must pick one of the two buttons.
		builder.setCancelable(false);
		builder.show();
	}

}
