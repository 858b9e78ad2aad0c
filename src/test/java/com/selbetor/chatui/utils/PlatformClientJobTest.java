/*
 * Logs in against the inherited test server while its tokens expire at once. It then checks that
 * asking UIHelper for a token again gives a new one with an expiry still ahead, and that a user
 * lookup needing that token still returns the logged-in ID number.
 */
package com.selbetor.chatui.utils;

import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.JobTest;
import com.selbetor.shared.datamodel.AuthToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Issue 4: UIHelper's own calls against the platform stand-in: an expired token is refreshed. */
@RunWith(RobolectricTestRunner.class)
public class PlatformClientJobTest extends JobTest {

	@Test
	public void expiredTokenIsRefreshed() {
		// A negative lifetime of -1000 ms makes the first token expired before it is used, yet the
		// login still answers 1.
		server.setTokenLifetime(-1000);
		assertEquals(1, UIHelper.loginGetToken("RegisteredUser", ID_CARD, PASSWORD));
		server.setTokenLifetime(2 * 3600000L); // the refreshed token lives as usual
		AuthToken old = AppPatientApplication.getInstance().getToken();
		AuthToken fresh = UIHelper.getAuthToken("RegisteredUser");
		assertNotEquals(old.getAccess_token(), fresh.getAccess_token());
		assertTrue(fresh.getExpires_in() > System.currentTimeMillis());
		assertEquals(ID_CARD, UIHelper.getRegisteredUser(ID_CARD).getIdCardNo());
	}
}
