/*
 * Files chat messages in a table keyed by message id, tagged with the chat partner and an order
 * id, and rebuilds them as chat SDK messages. saveMessages turns each message into a row, keeping
 * its kind and direction by enum name; getMessagesByOrderId reads the rows of one partner and
 * order back by time and makes send or receive messages from them, marked read and sent.
 */
package com.selbetor.chatui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the chat of finished orders in the user's database, per doctor and order, since the chat
 * service holds conversations only in memory. Its table em_messages is made here when missing;
 * text and picture messages keep their content, other kinds only their kind.
 */
public class EMMessageDao {
	public static final String TABLE_NAME = "em_messages";
	/**
	 * msgid is the primary key, so each message is stored once whatever order it is saved under.
	 */
	private static final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (msgid TEXT PRIMARY KEY, order_id INTEGER, participant TEXT, type TEXT, "
			+ "direct TEXT, msg_from TEXT, msg_to TEXT, msg_time INTEGER, body TEXT)";

	private DbOpenHelper dbHelper;

	/**
	 * Runs the create statement on every construction; IF NOT EXISTS makes it a no-op once the
	 * table exists.
	 */
	public EMMessageDao(Context context, String userName) {
		dbHelper = DbOpenHelper.getInstance(context, userName);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL(TABLE_CREATE);
		}
	}

	/**
	 * Files the messages exchanged with participant under the order. A message already filed
	 * stays under the order it was first filed with.
	 */
	public void saveMessages(String participant, List<EMMessage> messages, long orderId) {
		// Each message is inserted on its own; no transaction wraps the loop.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			for (EMMessage m : messages) {
				ContentValues values = new ContentValues();
				values.put("msgid", m.getMsgId());
				values.put("order_id", orderId);
				values.put("participant", participant);
				// Kind and direction are kept by enum name and read back with valueOf and a name
				// comparison.
				values.put("type", m.getType().name());
				values.put("direct", m.direct.name());
				values.put("msg_from", m.getFrom());
				values.put("msg_to", m.getTo());
				values.put("msg_time", m.getMsgTime());
				MessageBody body = m.getBody();
				// Text keeps its words, a picture its local file path; any other kind leaves body
				// null.
				if (body instanceof TextMessageBody) {
					values.put("body", ((TextMessageBody) body).getMessage());
				} else if (body instanceof ImageMessageBody) {
					values.put("body", ((ImageMessageBody) body).getLocalUrl());
				}
				// A clash on msgid is ignored, which is why the first order a message was filed
				// under is kept.
				db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
		}
	}

	/** The messages filed with this doctor under this order, oldest first, all read. */
	public List<EMMessage> getMessagesByOrderId(String participant, Long orderId) {
		List<EMMessage> result = new ArrayList<EMMessage>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// A null order id gives an empty list without touching the table.
		if (orderId != null && db.isOpen()) {
			Cursor c = db.rawQuery("select * from " + TABLE_NAME
					+ " where participant = ? and order_id = ? order by msg_time",
					new String[] { participant, String.valueOf(orderId) });
			while (c.moveToNext()) {
				EMMessage.Type type = EMMessage.Type.valueOf(c.getString(c.getColumnIndex("type")));
				// Only a stored "SEND" gives a send message; any other direction gives a receive
				// message.
				EMMessage m = EMMessage.Direct.SEND.name().equals(c.getString(c.getColumnIndex("direct")))
						? EMMessage.createSendMessage(type) : EMMessage.createReceiveMessage(type);
				m.setMsgId(c.getString(c.getColumnIndex("msgid")));
				m.setFrom(c.getString(c.getColumnIndex("msg_from")));
				m.setReceipt(c.getString(c.getColumnIndex("msg_to")));
				m.setMsgTime(c.getLong(c.getColumnIndex("msg_time")));
				// Restored messages are always read and successful, whatever they were when filed.
				m.setUnread(false);
				m.status = EMMessage.Status.SUCCESS;
				String body = c.getString(c.getColumnIndex("body"));
				if (type == EMMessage.Type.TXT) {
					m.addBody(new TextMessageBody(body));
				} else if (type == EMMessage.Type.IMAGE && body != null) {
					m.addBody(new ImageMessageBody(new File(body)));
				}
				result.add(m);
			}
			c.close();
		}
		return result;
	}
}
