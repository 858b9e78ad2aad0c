/*
 * Opens a per-user SQLite database through one shared helper, creating four tables on first open
 * and migrating files from schema versions 1 and 2. getInstance caches a single helper built on
 * the application context, and closeDB closes its database and clears the cache, so the next
 * getInstance builds a new helper, possibly for another user.
 */
package com.selbetor.chatui.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper {

	/**
	 * Raising this makes the framework call onUpgrade with the stored old version.
	 */
	private static final int DATABASE_VERSION = 3;
	private static DbOpenHelper instance;

	private static final String USERNAME_TABLE_CREATE = "CREATE TABLE uers (nick TEXT, username TEXT PRIMARY KEY);";

	private static final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE new_friends_msgs ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "username TEXT, "
			+ "groupid TEXT, "
			+ "groupname TEXT, "
			+ "reason TEXT, "
			+ "status INTEGER, "
			+ "isInviteFromMe INTEGER, "
			+ "time TEXT); ";
	
	private static final String NOTIFICATION_MESSAGE_TABLE_CREATE = "CREATE TABLE app_notification_msgs ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "message TEXT, "
			+ "messageID TEXT, "
			+ "status INTEGER, "
			+ "ask_status INTEGER, "
			+ "subject TEXT, "
			+ "doctor_idcardno TEXT, "
			+ "register_idcardno TEXT, "
			+ "patient_idcardno TEXT, "
			+ "easemob_string TEXT, "
			+ "msg_level TEXT, "
			+ "msg_other TEXT, "
			+ "test_time TEXT, "
			+ "time TEXT); ";
	
	private static final String ORDER_TABLE_CREATE = "CREATE TABLE order_model("
			+ "order_id INTEGER, "
			+ "address TEXT, "
			+ "cellphone TEXT, "
			+ "create_time TEXT, "
			+ "doctor_easename TEXT, "
			+ "doctor_id TEXT, "
			+ "doctor_name TEXT, "
			+ "evaluation TEXT, "
			+ "note TEXT, "
			+ "patient_easename TEXT, "
			+ "patient_id TEXT, "
			+ "price TEXT, "
			+ "register_userid TEXT, "
			+ "satisfy INTEGER, "
			+ "status INTEGER, "
			+ "bonus_id INTEGER, "
			+ "username TEXT) ";

	DbOpenHelper(Context context,String dbfile) {
		super(context, getUserDatabaseName(dbfile), null, DATABASE_VERSION);
	}

	/**
	 * Once created, the cached helper is returned whatever userName is passed, until closeDB
	 * clears it.
	 */
	public static DbOpenHelper getInstance(Context context,String userName) {
		if (instance == null) {
			instance = new DbOpenHelper(context.getApplicationContext(),userName);
		}
		return instance;
	}
	
	/**
	 * For example, "u1" becomes "u1_demo.db".
	 */
	private static String getUserDatabaseName(String userName) {
		return userName + "_demo.db";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(USERNAME_TABLE_CREATE);
		db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
		db.execSQL(NOTIFICATION_MESSAGE_TABLE_CREATE);
		db.execSQL(ORDER_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == 1) {
			String sql1 = "alter table app_notification_msgs add msg_level TEXT";
			db.execSQL(sql1);
			String sql2 = "alter table app_notification_msgs add msg_other TEXT";
			db.execSQL(sql2);
			db.execSQL(ORDER_TABLE_CREATE);
		} 
		if (oldVersion == 2) {
			db.execSQL(ORDER_TABLE_CREATE);
		}
	}

	public void closeDB() {
		if (instance != null) {
			try {
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared even when closing threw, so a later getInstance always creates a new helper.
			instance = null;
		}
	}
}
