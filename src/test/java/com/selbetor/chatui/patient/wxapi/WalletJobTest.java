/*
 * Tests the wallet screen that the main screen's finance handler opens: balance, recharge records,
 * payment details, and recharges that end unpaid. openWallet waits until the balance field turns
 * disabled, which the test takes as the sign that the balance has loaded. Before the wallet opens,
 * server.payRecharge adds one paid recharge, so the balance and the number of records are known.
 * The unpaid tests go through all three channels: two answer with a message, and UnionPay answers
 * through its plugin screen's result.
 */
package com.selbetor.chatui.patient.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetor.chatui.JobTest;
import com.selbetor.chatui.activity.MainFunctionActivity;
import com.selbetor.chatui.activity.finance.PaySpecificationActivity;
import com.selbetor.chatui.activity.finance.RechargeRecordActivity;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.shared.datamodel.UserServicePackage;
import com.unionpay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Job 11: the wallet, its balance, recharges (answered unpaid), recharge records and payment details. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobTest extends JobTest {

	/** Logs in, opens the wallet from the main screen and waits for the balance. */
	private WXPayEntryActivity openWallet() throws Exception {
		MainFunctionActivity main = mainScreen();
		main.onMyFinanceButtonClicked(null);
		final WXPayEntryActivity wallet = open(main, WXPayEntryActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !wallet.findViewById(R.id.text_balance).isEnabled();
			}
		});
		return wallet;
	}

	@Test
	public void showsBalanceRechargeRecordsAndPaymentDetails() throws Exception {
		server.payRecharge(ID_CARD, 100);
		WXPayEntryActivity wallet = openWallet();
		// A recharge of 100 shows as "100.0".
		assertEquals("100.0", ((TextView) wallet.findViewById(R.id.text_balance)).getText().toString());
		// a package bought from the balance, as the order page buys it, is the one payment
		UserServicePackage bought = new UserServicePackage();
		bought.setPackageId("SP-HOME-1Y");
		// The package is bought from the balance through UIHelper directly, and a "success" answer
		// gives the payment details exactly one row.
		assertEquals("success", UIHelper.buyServicePackage(bought).getName());
		click(wallet, R.id.balance_charge_record);
		RechargeRecordActivity records = open(wallet, RechargeRecordActivity.class);
		// waitForRows waits until the list holds the given number of rows, here the single paid
		// recharge.
		waitForRows((ListView) records.findViewById(R.id.table_content), 1);
		click(wallet, R.id.balance_pay_detail);
		PaySpecificationActivity details = open(wallet, PaySpecificationActivity.class);
		waitForRows((ListView) details.findViewById(R.id.table_content), 1);
	}

	@Test
	public void rechargesAnsweredUnpaidLeaveBalanceAndRecordsUnchanged() throws Exception {
		server.payRecharge(ID_CARD, 50);
		final WXPayEntryActivity wallet = openWallet();
		// The amount stays typed across all three attempts; only the chosen channel changes before
		// each charge click.
		type(wallet, R.id.purchase_money_num, "50");
		click(wallet, R.id.balance_ali_pay);
		click(wallet, R.id.balance_charge_now);
		waitForMessage("支付失败");
		click(wallet, R.id.balance_weixin_pay);
		click(wallet, R.id.balance_charge_now);
		waitForMessage("用户取消");
		click(wallet, R.id.balance_union_pay);
		click(wallet, R.id.balance_charge_now);
		// The UnionPay channel starts PayActivity for result, so the wait lasts until that is the
		// next activity started.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				IntentForResult next = Shadows.shadowOf(wallet).peekNextStartedActivityForResult();
				return next != null && next.intent.getComponent().getClassName().equals(PayActivity.class.getName());
			}
		});
		// the UnionPay plugin's screen answers at once
		Intent pay = Shadows.shadowOf(wallet).getNextStartedActivityForResult().intent;
		// The plugin screen is only created, and the result it set there is handed back to the
		// wallet as if the plugin had finished.
		Activity plugin = Robolectric.buildActivity(PayActivity.class, pay).create().get();
		Shadows.shadowOf(wallet).receiveResult(pay, Shadows.shadowOf(plugin).getResultCode(), Shadows.shadowOf(plugin).getResultIntent());
		assertEquals("用户取消了支付", toastText());
		// The balance is still the 50.0 of the paid recharge, compared exactly with a delta of 0.
		assertEquals(50.0, UIHelper.getRegisteredUser(ID_CARD).getBalance(), 0);
		// the three pending recharges are no records: the list still holds the test's one paid recharge
		click(wallet, R.id.balance_charge_record);
		waitForRows((ListView) open(wallet, RechargeRecordActivity.class).findViewById(R.id.table_content), 1);
	}

	@Test
	public void anAmountOfOnlyZerosIsRefused() throws Exception {
		WXPayEntryActivity wallet = openWallet();
		// "00" reads as zero and is refused as soon as the charge button is clicked, before any
		// channel is called.
		type(wallet, R.id.purchase_money_num, "00");
		click(wallet, R.id.balance_ali_pay);
		click(wallet, R.id.balance_charge_now);
		assertEquals("充值金额请大于零", toastText());
	}
}
