/*
 * Tests the order list, the chat history of an order, the evaluation screen, and the order
 * adapter's row reuse, all against the seeded platform data. A finished order is opened from the
 * list, its history is shown, and an evaluation is saved. platformOrder then reads back the stored
 * order to confirm what was sent. Two tests build the evaluation screen directly from an order
 * extra to check its refusals. Another test feeds the adapter its own order list to check that a
 * recycled row drops the state of the order it showed before.
 */
package com.selbetor.chatui.activity.order;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetor.chatui.JobTest;
import com.selbetor.chatui.activity.MainFunctionActivity;
import com.selbetor.chatui.adapter.OrderAdapter;
import com.selbetor.chatui.patient.R;
import com.selbetor.shared.datamodel.Order;
import com.selbetor.shared.datamodel.OrderStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 9: the order list, and evaluating a finished order from its history; a too short evaluation is refused. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobTest extends JobTest {
	/** The seed's finished order with 赵丽, not evaluated yet. */
	private static final long UNRATED = 2;

	@Test
	public void listsTheOrdersAndEvaluatesOneFromItsHistory() throws Exception {
		MainFunctionActivity main = mainScreen();
		main.onMyOrdersClicked(null);
		OrderListActivity list = open(main, OrderListActivity.class);
		final ListView orders = (ListView) list.findViewById(R.id.order_complete_list);
		// The list fills after the screen opens, so the rows are read only once both seeded orders
		// are present.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return orders.getAdapter().getCount() == 2;
			}
		});
		// newest first: the seed's order with 赵丽 (2 days ago), then the one with 王建国 (4 days ago)
		View row = orders.getAdapter().getView(0, null, orders);
		assertEquals("医生:赵丽", text(row, R.id.problemlist_doctor_name));
		assertEquals("已完成咨询", text(row, R.id.problemlist_textview_status));
		assertEquals("咨询费:10.0元", text(row, R.id.textview_price));
		orders.performItemClick(row, 0, 0);

		final ViewChatHistoryActivity history = open(list, ViewChatHistoryActivity.class);
		// The evaluate button is enabled only after the history has loaded, and the title and
		// evaluation texts are read after that.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return history.findViewById(R.id.history_evaluate).isEnabled();
			}
		});
		assertEquals("赵丽", ((TextView) history.findViewById(R.id.title_name)).getText().toString());
		assertEquals("尚未评价", ((TextView) history.findViewById(R.id.history_evaluation)).getText().toString());
		click(history, R.id.history_evaluate);
		final EvaluActivity evalu = open(history, EvaluActivity.class);
		type(evalu, R.id.evalu_msg, "讲解得很清楚，很耐心");
		// Toggling the banner is what makes isSatisfy true in the stored order.
		click(evalu, R.id.evalu_is_banner);
		click(evalu, R.id.title_save);
		// The stored order is read only after the screen finishes, so the evaluation has been
		// saved by then.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return evalu.isFinishing();
			}
		});
		Order stored = platformOrder(UNRATED);
		assertEquals("讲解得很清楚，很耐心", stored.getEvaluation());
		assertTrue(stored.isSatisfy());
	}

	@Test
	public void anEvaluationOfFewerThanFiveCharactersIsRefused() throws Exception {
		logIn();
		// Skips the list and builds the evaluation screen directly, with the stored order as the
		// extra.
		Intent intent = new Intent(app(), EvaluActivity.class).putExtra("order", platformOrder(UNRATED));
		EvaluActivity evalu = Robolectric.buildActivity(EvaluActivity.class, intent).setup().get();
		// Two characters, fewer than the five the message asks for.
		type(evalu, R.id.evalu_msg, "很好");
		click(evalu, R.id.title_save);
		assertEquals("对医生的评价请多于五个字", dialogMessage());
		assertFalse(evalu.isFinishing());
		// The refusal sends nothing, so the stored evaluation stays null.
		assertNull(platformOrder(UNRATED).getEvaluation());
	}

	@Test
	public void aReusedOrderRowShowsOnlyItsOwnFeeBadgeAndMessage() throws Exception {
		MainFunctionActivity main = mainScreen();
		main.onMyOrdersClicked(null);
		final ListView orders = (ListView) open(main, OrderListActivity.class).findViewById(R.id.order_complete_list);
		waitForRows(orders, 2);
		OrderAdapter adapter = (OrderAdapter) orders.getAdapter();
		// 王建国 answered an accepted order and the reply is unread; 赵丽's finished order keeps no messages here
		com.easemob.chat.EMMessage reply = com.easemob.chat.EMMessage.createReceiveMessage(com.easemob.chat.EMMessage.Type.TXT);
		reply.setFrom("d110102197001010119");
		reply.addBody(new com.easemob.chat.TextMessageBody("请按时服药"));
		com.easemob.chat.EMChatManager.getInstance().deliver(reply);
		// Three rows: the new accepted order, the seeded finished order, and a rejected order.
		adapter.setOrderList(new java.util.ArrayList<Order>(java.util.Arrays.asList(
				order(10, OrderStatus.accepted), (Order) adapter.getItem(0),
				order(11, OrderStatus.rejected))));
		// Passing the adapter its own list back must still leave three rows.
		adapter.setOrderList(adapter.getOrderList());
		assertEquals(3, adapter.getCount());
		View row = adapter.getView(0, null, orders);
		assertEquals("1", text(row, R.id.unread_msg));
		assertEquals("请按时服药", text(row, R.id.problemlist_textview_question));
		// The row at position 0 is rebound to the finished order; a hidden badge and no reply text
		// show that getView resets the fields of a recycled row.
		adapter.getView(1, row, orders);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.unread_msg).getVisibility());
		assertFalse(text(row, R.id.problemlist_textview_question).contains("请按时服药"));
		adapter.getView(2, row, orders);
		// The rejected order's row shows an empty fee, even though the view last showed a priced
		// order.
		assertEquals("", text(row, R.id.textview_price));
	}

	/**
	 * Every order built here uses the same doctor chat name as the delivered reply; the status is
	 * stored as the enum's ordinal.
	 */
	private static Order order(long id, OrderStatus status) {
		Order o = new Order();
		o.setId(id);
		o.setStatus(status.ordinal());
		o.setDoctorName("王建国");
		o.setDoctorEasename("d110102197001010119");
		o.setNote("医生暂时无法接诊");
		return o;
	}

	@Test
	public void theBackKeyOnAnAcceptedOrderLeavesTheChoiceToTheDialog() throws Exception {
		logIn();
		// The order is accepted before it is read back, so the extra carries the accepted status.
		server.acceptOrder(UNRATED);
		Intent intent = new Intent(app(), EvaluActivity.class).putExtra("order", platformOrder(UNRATED));
		EvaluActivity evalu = Robolectric.buildActivity(EvaluActivity.class, intent).setup().get();
		// A down and an up event together make one full back press.
		evalu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		evalu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// On an accepted order, back shows this dialog and does not close the screen.
		assertEquals("您还没有结束咨询", dialogMessage());
		assertFalse(evalu.isFinishing());
	}
}
