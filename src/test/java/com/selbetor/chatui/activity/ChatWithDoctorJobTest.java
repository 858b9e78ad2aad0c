/*
 * Walks one ask from the main screen's preferred-doctor strip through the chat, the order's
 * completion and the chat history screen, checking the platform order's status at each stage. The
 * order's id links the local OrderDao record to the platform copy that platformOrder reads. The
 * base class's server accepts the order in the middle of the flow. Background screen starts are
 * caught by polling with waitFor, and results between screens are handed back by hand.
 */
package com.selbetor.chatui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.JobTest;
import com.selbetor.chatui.activity.order.EvaluActivity;
import com.selbetor.chatui.activity.order.ViewChatHistoryActivity;
import com.selbetor.chatui.db.OrderDao;
import com.selbetor.chatui.patient.R;
import com.selbetor.shared.datamodel.OrderStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import it.sephiroth.android.library.widget.HListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 8: chatting with a preferred doctor from the main screen, and reading the chat back under the finished order. */
@RunWith(RobolectricTestRunner.class)
public class ChatWithDoctorJobTest extends JobTest {
	/**
	 * DOCTOR is passed to the history as the doctorId extra. DOCTOR_EASE is the same value with a
	 * "d" prefix: the sender of the simulated reply and the key the open order is looked up by.
	 */
	private static final String DOCTOR = "110102197001010119", DOCTOR_EASE = "d110102197001010119";

	@Test
	public void chatsWithAPreferredDoctorAndReadsTheChatBackUnderTheFinishedOrder() throws Exception {
		MainFunctionActivity main = mainScreen();
		final HListView doctors = (HListView) main.findViewById(R.id.good_doctors);
		// The strip fills in after loading, so the first item is clicked only once the adapter has
		// at least one doctor.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return doctors.getAdapter().getCount() > 0;
			}
		});
		((ViewGroup) doctors.getChildAt(0)).getChildAt(0).performClick();
		// The chat is started in the background after the click, so the test polls for that start
		// before opening the screen.
		waitForStart(main, ChatWithDoctorActivity.class);
		ChatWithDoctorActivity chat = open(main, ChatWithDoctorActivity.class);
		// asking places an order with the doctor, kept as the user's open order
		final OrderDao orders = new OrderDao(chat, AppPatientApplication.getInstance().getUserName());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return orders.findOpenOrderByDoctorEaseName(DOCTOR_EASE) != null;
			}
		});
		// Read again after the wait, which guarantees a non-null open order here.
		final long id = orders.findOpenOrderByDoctorEaseName(DOCTOR_EASE).getId();
		// Right after the ask, the platform holds the order in the placed state, before the doctor
		// has taken it.
		assertEquals(OrderStatus.placed.ordinal(), platformOrder(id).getStatus());

		type(chat, R.id.chat_input, "这两天总是心慌");
		click(chat, R.id.chat_send);
		// The doctor's reply is simulated as a received text message from DOCTOR_EASE. It is
		// stamped one second after now so it is newer than the message just sent, matching the row
		// order assertRows expects.
		EMMessage answer = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		answer.setFrom(DOCTOR_EASE);
		answer.setMsgTime(System.currentTimeMillis() + 1000);
		answer.addBody(new TextMessageBody("请先做一次心电检查"));
		EMChatManager.getInstance().deliver(answer);
		assertRows((ListView) chat.findViewById(R.id.chat_list));

		// the doctor takes the order; ending the ask evaluates it (an empty evaluation is allowed)
		server.acceptOrder(id);
		// The order is accepted on the server first, so ending the ask acts on a taken order.
		click(chat, R.id.chat_end);
		waitForStart(chat, EvaluActivity.class);
		final EvaluActivity evalu = open(chat, EvaluActivity.class);
		// Saving with nothing entered is the empty evaluation. The screen finishes only after that
		// save, so finishing is polled.
		click(evalu, R.id.title_save);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return evalu.isFinishing();
			}
		});
		// Once the evaluation is saved, the platform shows the order as completed.
		assertEquals(OrderStatus.completed.ordinal(), platformOrder(id).getStatus());
		// Robolectric does not pass results between screens on its own. The evaluation's result
		// intent is delivered to the chat with RESULT_CODE_ENDASK, and the chat must finish on it.
		Shadows.shadowOf(chat).receiveResult(started(chat), EvaluActivity.RESULT_CODE_ENDASK,
				Shadows.shadowOf(evalu).getResultIntent());
		assertTrue(chat.isFinishing());

		// the history, opened as the order list opens it, shows the chat kept with the order
		Intent intent = new Intent(app(), ViewChatHistoryActivity.class).putExtra("orderId", id)
				.putExtra("nickName", "王建国").putExtra("doctorId", DOCTOR);
		// The history is built directly from an intent carrying the orderId, nickName and doctorId
		// extras instead of being navigated to.
		final ViewChatHistoryActivity history = Robolectric.buildActivity(ViewChatHistoryActivity.class, intent).setup().get();
		// The evaluate button turning enabled is the sign that the history has loaded.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return history.findViewById(R.id.history_evaluate).isEnabled();
			}
		});
		// The history must list the same two messages as the live chat, so the chat is kept with
		// the order.
		assertRows((ListView) history.findViewById(R.id.history_list));
		// The empty evaluation leaves the evaluation field showing its not-yet-evaluated text.
		assertEquals("尚未评价", ((TextView) history.findViewById(R.id.history_evaluation)).getText().toString());
	}

	/**
	 * Shared by the live chat and the history. Both must hold exactly two rows, the patient's
	 * message first and the doctor's reply second, each with its speaker prefix.
	 */
	private static void assertRows(ListView list) {
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("我：这两天总是心慌", list.getAdapter().getItem(0));
		assertEquals("医生：请先做一次心电检查", list.getAdapter().getItem(1));
	}

	/** Waits until the screen started last is of the given class (for screens started from a background answer). */
	private static void waitForStart(final Activity from, final Class<? extends Activity> screen) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// started(from) may still be null before anything starts. Comparing class names
				// matches the target screen whatever extras its intent carries.
				return started(from) != null && screen.getName().equals(started(from).getComponent().getClassName());
			}
		});
	}
}
