/*
 * Checks the coupon screen for the seeded user: two valid coupons, one invalid, and the adapter
 * swapped when the tab changes. A newly registered user gets one message for each empty tab. A
 * last test rebinds one row view to two coupons to check that the selection mark follows the
 * selected coupon id and not the recycled view.
 */
package com.selbetor.chatui.activity.profile;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetor.chatui.JobTest;
import com.selbetor.chatui.activity.MainFunctionActivity;
import com.selbetor.chatui.adapter.CouponInvalidAdapter;
import com.selbetor.chatui.adapter.CouponValidAdapter;
import com.selbetor.chatui.patient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 10: the user's coupons, valid and invalid, and the messages for a kind the user has none of. */
@RunWith(RobolectricTestRunner.class)
public class CouponJobTest extends JobTest {

	@Test
	public void showsTheValidCouponsAndTheExpiredOnes() throws Exception {
		MainFunctionActivity main = mainScreen();
		main.onMyCardCouponClicked(null);
		CouponActivity coupons = open(main, CouponActivity.class);
		final ListView list = (ListView) coupons.findViewById(R.id.card_coupon_list);
		// The seeded user holds two valid coupons.
		waitForRows(list, 2);
		assertTrue(list.getAdapter() instanceof CouponValidAdapter);
		// Compared as sets because the order of the two rows is not fixed.
		assertEquals(new HashSet<String>(Arrays.asList("代金券", "首选医生心电复核券")),
				new HashSet<String>(Arrays.asList(typeName(list, 0), typeName(list, 1))));
		// The invalid tab replaces the adapter, so the instanceof check also shows the tab
		// switched.
		click(coupons, R.id.card_coupon_invalid);
		waitForRows(list, 1);
		assertTrue(list.getAdapter() instanceof CouponInvalidAdapter);
		assertEquals("紧急心电复核券", typeName(list, 0));
	}

	@Test
	public void aUserWithoutCouponsIsToldSoForEachKind() throws Exception {
		// A newly registered user owns no coupons of either kind.
		register("13600136037", "110105199001010037", "刘洋", "pass99");
		MainFunctionActivity main = open(logIn("110105199001010037", "pass99"), MainFunctionActivity.class);
		main.onMyCardCouponClicked(null);
		CouponActivity coupons = open(main, CouponActivity.class);
		waitForMessage("您没有可使用的卡券");
		click(coupons, R.id.card_coupon_invalid);
		waitForMessage("您还没有过期或者用完的卡券");
	}

	@Test
	public void aReusedCouponRowShowsTheSelectionMarkOnlyOnTheSelectedCoupon() throws Exception {
		MainFunctionActivity main = mainScreen();
		main.onMyCardCouponClicked(null);
		ListView list = (ListView) open(main, CouponActivity.class).findViewById(R.id.card_coupon_list);
		waitForRows(list, 2);
		CouponValidAdapter adapter = (CouponValidAdapter) list.getAdapter();
		// The selection is set by coupon id, not by row position.
		adapter.setSelectedItem(1L); // the seed's money coupon
		// Finds the money coupon's row, since the order of the rows is not fixed.
		int money = "代金券".equals(typeName(list, 0)) ? 0 : 1;
		View row = adapter.getView(money, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.coupon_item_selecton).getVisibility());
		// The view that showed the selected coupon is reused for the other one; GONE shows that
		// getView clears the mark.
		adapter.getView(1 - money, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.coupon_item_selecton).getVisibility());
	}

	/**
	 * Builds a fresh row on each call, so no reused view affects the name read.
	 */
	private static String typeName(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.coupon_item_typename1))
				.getText().toString();
	}
}
