/*
 * Tests the login screen: a successful login, automatic login with remembered credentials, the
 * refusals of bad input, and keeping the server's open orders in the local order store. A refused
 * login must set no registered user and start no other screen. The last test creates two orders on
 * the server, stores only one of them locally, and then accepts it on the server. A new login
 * screen must then both update the stored order and add the missing one.
 */
package com.selbetor.chatui.activity.profile;

import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.JobTest;
import com.selbetor.chatui.activity.MainFunctionActivity;
import com.selbetor.chatui.db.OrderDao;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.shared.datamodel.Order;
import com.selbetor.shared.datamodel.OrderStatus;
import com.selbetor.ws.client.order.SelbeTorOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 1 and 2: the login screen, logging in, and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest extends JobTest {

	@Test
	public void logsInWithIdCardAndPasswordAndReachesTheMainScreen() throws Exception {
		logIn();
		assertEquals(ID_CARD, AppPatientApplication.getInstance().getRegisteredUser().getIdCardNo());
	}

	@Test
	public void rememberedCredentialsLogInByThemselves() throws Exception {
		logIn();
		// a new start of the login screen with the remembered user and password
		final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return started(again) != null;
			}
		});
		assertEquals(MainFunctionActivity.class.getName(), started(again).getComponent().getClassName());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username, ID_CARD);
		type(login, R.id.password, "wrong-password");
		login.login(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "身份证号或者密码错误".equals(dialogMessage());
			}
		});
		assertNull(AppPatientApplication.getInstance().getRegisteredUser());
	}

	@Test
	public void badOrEmptyIdAndEmptyPasswordAreRefused() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The checks run in order: an empty id gives a toast, a malformed id a dialog, and a valid
		// id with an empty password a toast.
		type(login, R.id.username, "");
		login.login(null);
		assertEquals("身份证号为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.username, "110105198506120019");
		login.login(null);
		assertEquals("身份证号有误", dialogMessage());
		type(login, R.id.username, ID_CARD);
		type(login, R.id.password, "");
		login.login(null);
		assertEquals("密码为空", ShadowToast.getTextOfLatestToast());
		// None of the three refusals starts another screen.
		assertTrue(started(login) == null);
	}

	@Test
	public void loginKeepsTheServersOpenOrdersLocally() throws Exception {
		// Takes the main screen started by logIn off the queue, so that a later start seen by the
		// test comes from the new login screen.
		Shadows.shadowOf(logIn()).getNextStartedActivity();
		SelbeTorOrder api = UIHelper.getRestAdapter().create(SelbeTorOrder.class);
		// Calls the order API directly, with the access token of the logged-in user as a Bearer
		// header.
		String bearer = "Bearer " + UIHelper.getAuthToken("RegisteredUser").getAccess_token();
		Order taken = api.createOrder(bearer, openOrder()), added = api.createOrder(bearer, openOrder());
		OrderDao dao = new OrderDao(app(), ID_CARD);
		// Only the first order is stored locally, with the status it had when it was created.
		dao.saveOrder(taken);
		// since it was stored, the doctor took the order; and the other order is not stored yet
		server.acceptOrder(taken.getId());
		final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return started(again) != null;
			}
		});
		// The new login rewrote the stored order with the accepted status from the server.
		assertEquals(OrderStatus.accepted.ordinal(), dao.findOrderById(taken.getId()).getStatus());
		// The order that was never stored was added by the login.
		assertNotNull(dao.findOrderById(added.getId()));
	}

	/**
	 * An order with only the doctor set, for the logged-in user to create on the server.
	 */
	private static Order openOrder() {
		Order o = new Order();
		o.setDoctorId("110102197001010119");
		o.setDoctorEasename("d110102197001010119");
		return o;
	}
}
