/*
 * Exercises AppNotificationMessageDao on a database named "daotest", which setUp opens and
 * tearDown closes through DbOpenHelper's instance for that name. Each message is saved with only a
 * subject and a status. The tests then read back the unread list the badge uses and the full list,
 * checking what each leaves out and in what order.
 */
package com.selbetor.chatui.db;

import static org.junit.Assert.assertEquals;

import com.selbetor.chatui.model.AppNotificationMessage;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored notifications, as the unread badge counts them. */
@RunWith(RobolectricTestRunner.class)
public class AppNotificationMessageDaoTest {
	private AppNotificationMessageDao dao;

	@Before
	public void setUp() {
		dao = new AppNotificationMessageDao(RuntimeEnvironment.getApplication(), "daotest");
	}

	@After
	public void tearDown() {
		// Closes the helper instance for the same name the DAO was built with.
		DbOpenHelper.getInstance(RuntimeEnvironment.getApplication(), "daotest").closeDB();
	}

	private long save(String subject, AppNotificationMessage.NotificationMesageStatus status) {
		AppNotificationMessage m = new AppNotificationMessage();
		m.setSubject(subject);
		m.setStatus(status);
		// saveMessage returns the new row's id, and the tests compare list entries against that
		// id.
		return dao.saveMessage(m);
	}

	@Test
	public void unreadListLeavesOutDiagnosisReportsAndReadMessages() {
		// Of the four saved, only this one should count as unread: two unread messages are left
		// out by their subject and one by being READ. The full list still holds all four.
		long prefer = save("首选医生请求", AppNotificationMessage.NotificationMesageStatus.UNREAD);
		save("自动诊断报告", AppNotificationMessage.NotificationMesageStatus.UNREAD);
		save("NEW_TESTED_DATA", AppNotificationMessage.NotificationMesageStatus.UNREAD);
		save("咨询扣费", AppNotificationMessage.NotificationMesageStatus.READ);
		List<AppNotificationMessage> unread = dao.getUnreadExceptDiagnosisMessagesList();
		assertEquals(1, unread.size());
		assertEquals(prefer, unread.get(0).getId());
		assertEquals(4, dao.getMessagesList().size());
	}

	@Test
	public void markingReadTakesAMessageOffTheUnreadList() {
		long id = save("紧急复核结果", AppNotificationMessage.NotificationMesageStatus.UNREAD);
		// The status is changed by id, so the same row drops off the unread list while staying in
		// the full list.
		dao.updateMessageStatus(id, AppNotificationMessage.NotificationMesageStatus.READ);
		assertEquals(0, dao.getUnreadExceptDiagnosisMessagesList().size());
		assertEquals(AppNotificationMessage.NotificationMesageStatus.READ,
				dao.getMessagesList().get(0).getStatus());
	}

	@Test
	public void listsComeNewestFirst() {
		save("复核扣费", AppNotificationMessage.NotificationMesageStatus.UNREAD);
		long newer = save("咨询扣费", AppNotificationMessage.NotificationMesageStatus.UNREAD);
		// The message saved second must come first, so the lists come newest first.
		assertEquals(newer, dao.getMessagesList().get(0).getId());
	}
}
