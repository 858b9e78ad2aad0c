/*
 * Exercises buying a service package: the package list, the notice for a package without the
 * device, and the order page with its consignee and invoice. The purchase first fails for lack of
 * balance and succeeds once the server is paid a recharge. Robolectric does not return results
 * between screens on its own, so every screen that finishes is followed by returnTo to the screen
 * that started it. orderPage and newConsignee build the shared path to the order page and to the
 * new-consignee form. The other tests cover an empty name, a failing and then working save,
 * deleting a picked consignee or all of them, and the package adapter given a new list.
 */
package com.selbetor.chatui.activity.finance;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.JobTest;
import com.selbetor.chatui.activity.MainFunctionActivity;
import com.selbetor.chatui.adapter.ServicePackAdapter;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.UIHelper;

import com.selbetor.shared.datamodel.ServiceItem;
import com.selbetor.shared.datamodel.ServicePackage;
import it.sephiroth.android.library.widget.HListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Job 12: service packages listed, one bought with a new consignee after a look at the invoice, once money is in. */
@RunWith(RobolectricTestRunner.class)
public class ServicePackageJobTest extends JobTest {

	/** Hands the result the finished screen set to the screen that started it for one. */
	private static void returnTo(Activity from, Activity finished) {
		// Pops the next activity that `from` started for a result and delivers the finished
		// screen's code and intent against it. Each call must therefore match one
		// start-for-result, in order.
		Shadows.shadowOf(from).receiveResult(Shadows.shadowOf(from).getNextStartedActivityForResult().intent,
				Shadows.shadowOf(finished).getResultCode(), Shadows.shadowOf(finished).getResultIntent());
	}

	/** Opens the consignee list from the order page and the new-consignee screen from there. */
	private ConsigneeDetailActivity newConsignee(SPDetailActivity detail, final ConsigneesActivity[] list) throws Exception {
		// The order page's address row opens the consignee list. The caller's array receives the
		// list screen, because the method returns only the form.
		click(detail, R.id.spdetail_address);
		list[0] = open(detail, ConsigneesActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The seed user has one consignee, and the wait ensures the list has loaded before
				// a new one is added.
				return ((ListView) list[0].findViewById(R.id.consignee_listview)).getAdapter().getCount() == 1;
			}
		});
		click(list[0], R.id.consignee_add);
		return open(list[0], ConsigneeDetailActivity.class);
	}

	/** Fills the new-consignee form with a name, a phone, the wheels' province and city and an address, and saves it. */
	private static void saveConsignee(ConsigneeDetailActivity consignee, String name) {
		type(consignee, R.id.condetail_person, name);
		type(consignee, R.id.condetail_phone, "13900139000");
		click(consignee, R.id.condetail_addl);
		// The wheels are confirmed as they open, so the province and city are whatever the wheels
		// start at.
		PopupWindow wheels = Shadows.shadowOf(app()).getLatestPopupWindow();
		wheels.getContentView().findViewById(R.id.wheel_ok).performClick();
		type(consignee, R.id.condetail_address, "海淀区中关村大街1号");
		click(consignee, R.id.condetail_savabtn);
	}

	/**
	 * Screens finish only after their save or delete, so finishing is polled rather than checked
	 * once.
	 */
	private static void waitToFinish(final Activity screen) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
	}

	/** Logs in, opens the packages from the main screen and the order page of the seed package, renewed without device. */
	private SPDetailActivity orderPage() throws Exception {
		MainFunctionActivity main = mainScreen();
		// The handler is called directly, with a null view.
		main.onMyServicePackClicked(null);
		ServicePackageActivity packages = open(main, ServicePackageActivity.class);
		final HListView list = (HListView) packages.findViewById(R.id.service_phlv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		// getView with a null convertView builds a fresh row that can be read and clicked.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("居家心电监护年卡", ((TextView) row.findViewById(R.id.sp_item_title)).getText().toString());
		// The second buy button first shows a notice that the package has no ECG device;
		// confirming it continues to the order page.
		row.findViewById(R.id.sp_item_buy2).performClick();
		assertEquals("您所购买的套餐不包含测心电硬件仪器", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the dialog's button posted, so the order page has
		// started before open looks for it.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		final SPDetailActivity detail = open(packages, SPDetailActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The page is ready once it shows the default consignee's line.
				return "收货人：张伟".equals(text(detail.getWindow().getDecorView(), R.id.spdetail_order_persons));
			}
		});
		return detail;
	}

	@Test
	public void buysAPackageForANewConsigneeAfterReadingTheInvoice() throws Exception {
		SPDetailActivity detail = orderPage();
		// The price shown is 88.0, the same amount the balance check at the end subtracts.
		assertEquals("￥88.0", text(detail.getWindow().getDecorView(), R.id.spdetail_buyprice));
		click(detail, R.id.spdetail_invoicelayout);
		final InvoiceActivity invoice = open(detail, InvoiceActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The invoice page is only read here, until its content line appears.
				return text(invoice.getWindow().getDecorView(), R.id.invoice_tv1).startsWith("发票内容");
			}
		});
		ConsigneesActivity[] list = new ConsigneesActivity[1];
		ConsigneeDetailActivity consignee = newConsignee(detail, list);
		saveConsignee(consignee, "李娜");
		waitToFinish(consignee);
		// After the result comes back, the new consignee is the second row (index 1). It is picked
		// and its choice is handed back to the order page.
		returnTo(list[0], consignee);
		ListView lv = (ListView) list[0].findViewById(R.id.consignee_listview);
		assertEquals(2, lv.getAdapter().getCount());
		list[0].onItemClick(lv, null, 1, 1);
		returnTo(detail, list[0]);
		assertEquals("收货人：李娜", text(detail.getWindow().getDecorView(), R.id.spdetail_order_persons));
		((CheckBox) detail.findViewById(R.id.spdetail_agree_switch)).setChecked(true);
		click(detail, R.id.spdetail_buybtn);
		// The first purchase fails because the balance is too low.
		waitForMessage("购买失败，原因：余额不足，请先充值");
		// the seed account holds no money until the test pays it a recharge
		server.payRecharge(ID_CARD, 100);
		// The same button is clicked again after the recharge.
		click(detail, R.id.spdetail_buybtn);
		waitForMessage("购买成功，请查看系统消息");
		assertEquals(1, UIHelper.getMyServicePackage(ID_CARD).size());
		// The balance is the recharge minus the price: 100 - 88 = 12, compared with zero
		// tolerance.
		assertEquals(100.0 - 88.0, UIHelper.getRegisteredUser(ID_CARD).getBalance(), 0);
	}

	@Test
	public void anEmptyConsigneeNameIsRefused() throws Exception {
		ConsigneeDetailActivity consignee = newConsignee(orderPage(), new ConsigneesActivity[1]);
		// Only a phone is typed, so saving toasts that the consignee name is required and the form
		// stays open.
		type(consignee, R.id.condetail_phone, "13900139000");
		click(consignee, R.id.condetail_savabtn);
		assertEquals("收货人不能为空", toastText());
		assertEquals(false, consignee.isFinishing());
	}

	@Test
	public void aPackageListSetAgainKeepsItsSlotsAndEachRowItsOwnCount() throws Exception {
		MainFunctionActivity main = mainScreen();
		main.onMyServicePackClicked(null);
		final HListView list = (HListView) open(main, ServicePackageActivity.class).findViewById(R.id.service_phlv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		// The adapter is set again with two packages, their item lists keyed by package id, and
		// "mobantaocan" as the last argument. Rows must be rebuilt from this new data.
		ServicePackAdapter adapter = (ServicePackAdapter) list.getAdapter();
		// set again, as a refresh does, now with a package that has no emergency check
		Gson gson = new Gson();
		// The first seed package is kept; the second is built from JSON with only an id and a
		// name.
		ServicePackage home = (ServicePackage) adapter.getItem(0);
		ServicePackage basic = gson.fromJson("{\"packageId\":\"basic\",\"name\":\"基础套餐\"}",
				ServicePackage.class);
		java.util.Map<String, java.util.List<ServiceItem>> items =
				new java.util.HashMap<String, java.util.List<ServiceItem>>();
		items.put("mobantaocan", UIHelper.getServiceItem("mobantaocan"));
		items.put(home.getPackageId(), UIHelper.getServiceItem(home.getPackageId()));
		// The new package's only item has a total count of 12 and no emergency check.
		items.put("basic", java.util.Arrays.asList(gson.fromJson("{\"name\":\"常规心电判读\",\"totalCount\":12}",
				ServiceItem.class)));
		adapter.setServiceItem(java.util.Arrays.asList(home, basic), items, "mobantaocan");
		View row = adapter.getView(0, null, list);
		// The seed package's row hides sp_item_n_l4 and shows its check count, including the
		// trailing space.
		assertEquals(View.GONE, row.findViewById(R.id.sp_item_n_l4).getVisibility());
		assertEquals("4次/年 ", text(row, R.id.sp_item_checknum));
		// Reusing that row view for package 1 must clear the count to empty, so a recycled row
		// never keeps the previous package's count.
		adapter.getView(1, row, list);
		assertEquals("", text(row, R.id.sp_item_checknum));
	}

	@Test
	public void aConsigneeSavedAgainAfterTheServiceFailedIsCreatedAndListed() throws Exception {
		SPDetailActivity detail = orderPage();
		// The original host is kept so it can be restored after the failing round.
		String host = AppPatientApplication.getInstance().getServerHost();
		AppPatientApplication.getInstance().setServerHost(host + "/down"); // every request fails
		click(detail, R.id.spdetail_address);
		ConsigneesActivity list = open(detail, ConsigneesActivity.class);
		// While the service is down the list loads nothing and reports that no address exists yet.
		waitForMessage("您还未添加收货人地址");
		click(list, R.id.consignee_add);
		ConsigneeDetailActivity consignee = open(list, ConsigneeDetailActivity.class);
		saveConsignee(consignee, "李娜");
		waitForMessage("保存失败");
		// With the host restored, the same form is saved again and this time finishes.
		AppPatientApplication.getInstance().setServerHost(host);
		click(consignee, R.id.condetail_savabtn);
		waitToFinish(consignee);
		returnTo(list, consignee);
		// The list shows one row, the one handed back, while the server holds two addresses: the
		// seed one and the new one.
		assertEquals(1, ((ListView) list.findViewById(R.id.consignee_listview)).getAdapter().getCount());
		assertEquals(2, UIHelper.getUserAddresses(ID_CARD).size());
	}

	@Test
	public void aPickedConsigneeDeletedLaterIsNotKeptForTheOrder() throws Exception {
		SPDetailActivity detail = orderPage();
		ConsigneesActivity[] list = new ConsigneesActivity[1];
		ConsigneeDetailActivity consignee = newConsignee(detail, list);
		saveConsignee(consignee, "李娜");
		waitToFinish(consignee);
		returnTo(list[0], consignee);
		list[0].onItemClick((ListView) list[0].findViewById(R.id.consignee_listview), null, 1, 1);
		returnTo(detail, list[0]);
		// back in the list, 张伟 stops being the default and 李娜, the picked one, is deleted
		click(detail, R.id.spdetail_address);
		ConsigneesActivity again = open(detail, ConsigneesActivity.class);
		waitForRows((ListView) again.findViewById(R.id.consignee_listview), 2);
		// Row 0 is the seed consignee. Unchecking its default box and saving leaves no default
		// consignee.
		ConsigneeDetailActivity zhang = editRow(again, 0);
		((CheckBox) zhang.findViewById(R.id.condetail_type_def)).setChecked(false);
		click(zhang, R.id.condetail_savabtn);
		waitToFinish(zhang);
		returnTo(again, zhang);
		// Row 1 is the consignee picked for the order. Deleting it must make the order page drop
		// it.
		deleteRow(again, 1);
		// Pressing back returns the list's result to the order page, which then shows the seed
		// consignee again.
		again.onBackPressed();
		returnTo(detail, again);
		assertEquals("收货人：张伟", text(detail.getWindow().getDecorView(), R.id.spdetail_order_persons));
	}

	@Test
	public void anOrderWithEveryConsigneeDeletedAsksForAnAddress() throws Exception {
		SPDetailActivity detail = orderPage();
		click(detail, R.id.spdetail_address);
		ConsigneesActivity list = open(detail, ConsigneesActivity.class);
		waitForRows((ListView) list.findViewById(R.id.consignee_listview), 1);
		// Deleting the only consignee leaves none, so buying shows a toast asking for an address.
		deleteRow(list, 0);
		list.onBackPressed();
		returnTo(detail, list);
		((CheckBox) detail.findViewById(R.id.spdetail_agree_switch)).setChecked(true);
		click(detail, R.id.spdetail_buybtn);
		assertEquals("请您添加收货人地址", toastText());
	}

	/** Deletes the list's row from its edit screen and hands the answer back to the list. */
	private static void deleteRow(ConsigneesActivity list, int row) throws Exception {
		// title_save on an existing consignee's edit screen is the delete action, which the
		// dialog's positive button confirms.
		ConsigneeDetailActivity consignee = editRow(list, row);
		click(consignee, R.id.title_save);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToFinish(consignee);
		returnTo(list, consignee);
	}

	/** Opens the edit screen of the list's row. */
	private static ConsigneeDetailActivity editRow(ConsigneesActivity list, int row) {
		ListView lv = (ListView) list.findViewById(R.id.consignee_listview);
		// The row is built fresh with getView to reach its edit button, which starts the edit
		// screen from the list.
		lv.getAdapter().getView(row, null, lv).findViewById(R.id.consignee_item_edit).performClick();
		return open(list, ConsigneeDetailActivity.class);
	}
}
