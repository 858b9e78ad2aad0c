/*
 * Tests how EMMessageDao files Easemob chat messages under a peer name and an order id in the
 * "daotest" database, closed again after each test. text() builds a received text message with
 * sender, body and time, which is all the DAO is given. The checks cover which messages come back
 * for a peer and order, in what order, and that a message keeps the order it was first saved
 * under.
 */
package com.selbetor.chatui.db;

import static org.junit.Assert.assertEquals;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat history filed per doctor and order. */
@RunWith(RobolectricTestRunner.class)
public class EMMessageDaoTest {
	private EMMessageDao dao;

	@Before
	public void setUp() {
		dao = new EMMessageDao(RuntimeEnvironment.getApplication(), "daotest");
	}

	@After
	public void tearDown() {
		DbOpenHelper.getInstance(RuntimeEnvironment.getApplication(), "daotest").closeDB();
	}

	private EMMessage text(String from, String text, long time) {
		// A receive message is built so that the direction read back can be checked as RECEIVE.
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.setFrom(from);
		m.addBody(new TextMessageBody(text));
		m.setMsgTime(time);
		return m;
	}

	@Test
	public void messagesComeBackByDoctorAndOrderOldestFirst() {
		EMMessage late = text("doc1", "second", 2000);
		EMMessage early = text("doc1", "first", 1000);
		// The later message is saved first and read back second, so the order comes from message
		// time and not from save order. The message from doc2 under the same order 7 is left out
		// because it belongs to another peer.
		dao.saveMessages("doc1", Arrays.asList(late, early), 7L);
		dao.saveMessages("doc2", Arrays.asList(text("doc2", "other", 1500)), 7L);
		List<EMMessage> found = dao.getMessagesByOrderId("doc1", 7L);
		assertEquals(2, found.size());
		assertEquals("first", ((TextMessageBody) found.get(0).getBody()).getMessage());
		assertEquals(EMMessage.Direct.RECEIVE, found.get(1).direct);
		// The message id survives the round trip, so messages read back can be matched to those
		// saved.
		assertEquals(early.getMsgId(), found.get(0).getMsgId());
	}

	@Test
	public void aMessageStaysWithTheOrderItWasFirstFiledUnder() {
		EMMessage old = text("doc1", "old", 1000);
		dao.saveMessages("doc1", Arrays.asList(old), 1L);
		// Saving the old message again under order 2 leaves it under order 1: order 1 keeps its
		// one message, and order 2 gets only the new one.
		dao.saveMessages("doc1", Arrays.asList(old, text("doc1", "new", 2000)), 2L);
		assertEquals(1, dao.getMessagesByOrderId("doc1", 1L).size());
		assertEquals("new", ((TextMessageBody) dao.getMessagesByOrderId("doc1", 2L).get(0)
				.getBody()).getMessage());
	}
}
