/*
 * Tests OrderDao, whose orders are kept per user name in a database from DbOpenHelper. Each test
 * builds its own DAO. An order counts as open when its status is below 2, and open orders are
 * looked up by the doctor's chat name, by id, or all together. The last test closes one user's
 * helper before opening another user's, as a logout does, and checks that each user sees only
 * their own orders.
 */
package com.selbetor.chatui.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selbetor.shared.datamodel.Order;

import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The open orders kept per user, as asking a doctor and logging in use them. */
@RunWith(RobolectricTestRunner.class)
public class OrderDaoTest {

	@After
	public void tearDown() {
		DbOpenHelper.getInstance(RuntimeEnvironment.getApplication(), null).closeDB();
	}

	private static Order order(long id, String doctor, int status) {
		Order o = new Order();
		o.setId(id);
		o.setDoctorEasename(doctor);
		o.setStatus(status);
		// A fixed creation time lets the date read back be compared exactly.
		o.setCreationTime(new Date(1700000000000L));
		return o;
	}

	@Test
	public void onlyAnOrderBelowStatusTwoIsOpenWithItsDoctor() {
		OrderDao dao = new OrderDao(RuntimeEnvironment.getApplication(), "user1");
		// Order 1 has status 2, so it is not open; order 2 has status 1, so it is doc1's open
		// order; order 3 has status 0, so it is open with doc2. That makes two open orders and
		// none for doc3.
		dao.saveOrderList(Arrays.asList(order(1, "doc1", 2), order(2, "doc1", 1), order(3, "doc2", 0)));
		Order open = dao.findOpenOrderByDoctorEaseName("doc1");
		assertEquals(Long.valueOf(2), open.getId());
		assertEquals(new Date(1700000000000L), open.getCreationTime());
		assertNull(dao.findOpenOrderByDoctorEaseName("doc3"));
		assertEquals(2, dao.findOpenOrders().size());
	}

	@Test
	public void updateAndDeleteWorkOnTheOrderWithThatId() {
		OrderDao dao = new OrderDao(RuntimeEnvironment.getApplication(), "user1");
		dao.saveOrderList(Arrays.asList(order(1, "doc1", 0), order(2, "doc2", 0)));
		Order done = order(1, "doc1", 3);
		done.setSatisfy(true);
		// The update replaces order 1 by its id. Its new status of 3 takes it off the open list,
		// leaving order 2 as the only open one.
		dao.updateOrder(done);
		assertTrue(dao.findOrderById(1L).isSatisfy());
		assertEquals(1, dao.findOpenOrders().size());
		dao.delOrderById(2L);
		// findById reports only whether a row with that id exists, so after the delete order 2 is
		// gone and order 1 remains.
		assertFalse(dao.findById(2L));
		assertTrue(dao.findById(1L));
	}

	@Test
	public void eachUserHasOwnOrdersAfterTheOtherLoggedOut() {
		new OrderDao(RuntimeEnvironment.getApplication(), "user1").saveOrder(order(1, "doc1", 0));
		// Closing user1's helper before opening user2's DAO follows a logout. The new user sees no
		// orders, and reopening user1 finds the saved one again.
		DbOpenHelper.getInstance(RuntimeEnvironment.getApplication(), "user1").closeDB();
		OrderDao other = new OrderDao(RuntimeEnvironment.getApplication(), "user2");
		assertTrue(other.findOpenOrders().isEmpty());
		DbOpenHelper.getInstance(RuntimeEnvironment.getApplication(), "user2").closeDB();
		assertEquals(1, new OrderDao(RuntimeEnvironment.getApplication(), "user1").findOpenOrders().size());
	}
}
