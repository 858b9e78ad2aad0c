/*
 * Stores notifications in the per-user database and reads them back. saveMessage writes one row
 * and hands the new row id back to the message; updateMessageStatus flips read state by that id;
 * the list methods all go through query, which turns rows back into objects, largest id first.
 * Both enums are written as ordinals and read back by indexing values(), so the enum order and the
 * stored numbers must stay in step.
 */
package com.selbetor.chatui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selbetor.chatui.model.AppNotificationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps AppNotificationMessage objects to rows of the app_notification_msgs table of the user's
 * database. Lists come newest first.
 */
public class AppNotificationMessageDao {
	public static final String TABLE_NAME = "app_notification_msgs";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_MESSAGE = "message";
	public static final String COLUMN_NAME_MESSAGE_ID = "messageID";
	public static final String COLUMN_NAME_STATUS = "status";
	public static final String COLUMN_NAME_ASK_STATUS = "ask_status";
	public static final String COLUMN_NAME_SUBJECT = "subject";
	public static final String COLUMN_NAME_DOCTOR_IDCARDNO = "doctor_idcardno";
	public static final String COLUMN_NAME_PATIENT_IDCARDNO = "patient_idcardno";
	public static final String COLUMN_NAME_TEST_TIME = "test_time";
	public static final String COLUMN_NAME_TIME = "time";
	/** Subjects of the automatic diagnosis reports, coded and as shown. */
	public static final String[] DIAGNOSIS_SUBJECTS = { "NEW_TESTED_DATA", "自动诊断报告" };

	/**
	 * One helper per user name, so each user's messages live in that user's database.
	 */
	private DbOpenHelper dbHelper;

	public AppNotificationMessageDao(Context context, String userName) {
		dbHelper = DbOpenHelper.getInstance(context, userName);
	}

	/** Stores the message and gives it the new row's id; returns that id, or -1. */
	public long saveMessage(AppNotificationMessage msg) {
		// Stays -1 when the database is not open; insert also gives -1 when it fails.
		long id = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_NAME_MESSAGE, msg.getMessage());
			values.put(COLUMN_NAME_MESSAGE_ID, msg.getMessageID());
			// Stored as the ordinal: UNREAD is 0 and READ is 1, so reordering the enum would
			// change what old rows mean.
			values.put(COLUMN_NAME_STATUS, msg.getStatus().ordinal());
			values.put(COLUMN_NAME_ASK_STATUS, msg.getAskStatus().ordinal());
			values.put(COLUMN_NAME_SUBJECT, msg.getSubject());
			values.put(COLUMN_NAME_DOCTOR_IDCARDNO, msg.getMsgDoctorIdCardNo());
			values.put(COLUMN_NAME_PATIENT_IDCARDNO, msg.getMsgPatientIdCardNo());
			values.put(COLUMN_NAME_TEST_TIME, msg.getTestTime());
			values.put(COLUMN_NAME_TIME, msg.getTime());
			id = db.insert(TABLE_NAME, null, values);
			// Set even when the insert failed, so a message can carry -1 as its id.
			msg.setId(id);
		}
		return id;
	}

	/** Every stored message. */
	public List<AppNotificationMessage> getMessagesList() {
		return query(null, null);
	}

	/** The unread messages, leaving out the automatic diagnosis reports. */
	public List<AppNotificationMessage> getUnreadExceptDiagnosisMessagesList() {
		// "subject is null" is needed because in SQL "null not in (...)" is not true, so a message
		// with no subject would otherwise drop out of the list.
		return query(COLUMN_NAME_STATUS + " = ? and (" + COLUMN_NAME_SUBJECT + " is null or "
				+ COLUMN_NAME_SUBJECT + " not in (?, ?))",
				new String[] {
						String.valueOf(AppNotificationMessage.NotificationMesageStatus.UNREAD.ordinal()),
						DIAGNOSIS_SUBJECTS[0], DIAGNOSIS_SUBJECTS[1] });
	}

	/**
	 * Changes only the status column; an id that matches no row changes nothing.
	 */
	public void updateMessageStatus(long id, AppNotificationMessage.NotificationMesageStatus status) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_NAME_STATUS, status.ordinal());
			db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?",
					new String[] { String.valueOf(id) });
		}
	}

	/**
	 * A null where returns every row. Ordering by id descending puts the most recently inserted
	 * row first, whatever its time column says.
	 */
	private List<AppNotificationMessage> query(String where, String[] args) {
		List<AppNotificationMessage> result = new ArrayList<AppNotificationMessage>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor c = db.query(TABLE_NAME, null, where, args, null, null, COLUMN_NAME_ID + " desc");
			while (c.moveToNext()) {
				AppNotificationMessage m = new AppNotificationMessage();
				m.setId(c.getLong(c.getColumnIndex(COLUMN_NAME_ID)));
				m.setMessage(c.getString(c.getColumnIndex(COLUMN_NAME_MESSAGE)));
				m.setMessageID(c.getString(c.getColumnIndex(COLUMN_NAME_MESSAGE_ID)));
				// The stored integer indexes values(), so a number outside 0..1 would throw here.
				m.setStatus(AppNotificationMessage.NotificationMesageStatus.values()[c.getInt(c
						.getColumnIndex(COLUMN_NAME_STATUS))]);
				m.setAskStatus(AppNotificationMessage.NotifyDoctorAskStatus.values()[c.getInt(c
						.getColumnIndex(COLUMN_NAME_ASK_STATUS))]);
				m.setSubject(c.getString(c.getColumnIndex(COLUMN_NAME_SUBJECT)));
				m.setMsgDoctorIdCardNo(c.getString(c.getColumnIndex(COLUMN_NAME_DOCTOR_IDCARDNO)));
				m.setMsgPatientIdCardNo(c.getString(c.getColumnIndex(COLUMN_NAME_PATIENT_IDCARDNO)));
				// A null time column reads as 0.
				m.setTestTime(c.getLong(c.getColumnIndex(COLUMN_NAME_TEST_TIME)));
				m.setTime(c.getLong(c.getColumnIndex(COLUMN_NAME_TIME)));
				result.add(m);
			}
			c.close();
		}
		// Empty when the database is not open or nothing matches.
		return result;
	}
}
