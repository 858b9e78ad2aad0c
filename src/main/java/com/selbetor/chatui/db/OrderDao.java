/*
 * Maps Order objects to and from rows of the order_model SQLite table, using a database helper got
 * once in the constructor from the context and usernameMD5. Writes pass through model2Values,
 * which turns each Order field into a column value, and reads pass through values2Model, which
 * rebuilds an Order from the cursor's current row. Each public method asks the shared helper for a
 * readable or writable database and does nothing if it is not open. The two open-order queries
 * treat any status below 2 as open.
 */
package com.selbetor.chatui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.selbetor.shared.datamodel.Order;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderDao {

	//order_model 表名
	public static final String TABLE_NAME     = "order_model";
	//订单id
	public static final String COLUMN_NAME_ID = "order_id";
	//订单注册者id
	public static final String COLUMN_NAME_REGISTER_USERID = "register_userid";
	//订单注册者用户名
	public static final String COLUMN_NAME_USERNAME = "username";
	//订单价格
	public static final String COLUMN_NAME_PRICE = "price";
	//订单状态
	public static final String COLUMN_NAME_STATUS="status";
	//订单创建时间
	public static final String COLUMN_NAME_CREATETIME="create_time";
	//订单注是否满意
	public static final String COLUMN_NAME_SATISFY="satisfy";
	//手机
	public static final String COLUMN_NAME_CELLPHONE="cellphone";
	//地址
	public static final String COLUMN_NAME_ADDRESS="address";
	//病人环信id
	public static final String COLUMN_NAME_PATIENT_EASENAME="patient_easename";
	//病人用户id
	public static final String COLUMN_NAME_PATIENT_ID="patient_id";
	//医生环信id
	public static final String COLUMN_NAME_DOCTOR_EASENAME="doctor_easename";
	//医生用户id
	public static final String COLUMN_NAME_DOCTOR_ID="doctor_id";
	//医生名称
	public static final String COLUMN_NAME_DOCTORNAME="doctor_name";
	//订单评价
	public static final String COLUMN_NAME_EVALUATION="evaluation";
	//订单备注
	public static final String COLUMN_NAME_NOTE="note";
	//健康币id
	public static final String COLUMN_NAME_BONUS_ID="bonus_id";

	/**
	 * Set only in the constructor and shared by every method to get a readable or writable
	 * database.
	 */
	private DbOpenHelper dbHelper;

	public OrderDao(Context context,String usernameMD5) {
		dbHelper = DbOpenHelper.getInstance(context,usernameMD5);
	}

	/**
	 * save订单数据
	 * @param toSaveOrder
	 */
	public void saveOrder(Order toSaveOrder) {
		// Each call adds a new row; changing an existing order goes through updateOrder, which
		// matches rows on order_id.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = model2Values(toSaveOrder);
			db.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * save订单候表
	 * @param orderList
	 */
	public void saveOrderList(List<Order> orderList) {
		// A null or empty list returns at once without opening the database.
		if(orderList == null || orderList.isEmpty()) {
		} else {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				// Orders are inserted one by one in list order, each with its own insert call.
				for (Order order : orderList) {
					ContentValues values = model2Values(order);
					db.insert(TABLE_NAME, null, values);
				}
			}
		}
	}

	/**
	 * 根据订单id查找domain
	 * @param orderId
	 * @return
	 */
	public boolean findById(Long orderId) {
		// Stays false for a null id, a closed database or no matching row, so true means at least
		// one row has this order_id.
		boolean ret = false;
		if (orderId == null) {
		} else {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				String sql = "select * from " + TABLE_NAME + " where "
						+ COLUMN_NAME_ID + " = ? ";
				// The id is bound as text, so for example 42L is passed as "42" and compared
				// against order_id.
				Cursor cursor = db.rawQuery(sql,
						new String[] { String.valueOf(orderId) });
				if (null == cursor) {
					ret = false;
				}
				if (cursor.moveToNext()) {
					ret = true;
				}

				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return ret;
	}

	/**
	 * 如果病人执行了某一个订单，在该订单需要退款或者该订单状态更新前，不可在同一医生处启动另一个订单
	 * @param doctorEaseName 医生环信id
	 * @return 该医生处未完成的订单，没有则为null
	 */
	public Order findOpenOrderByDoctorEaseName(String doctorEaseName){
		Order foundOrder = null;
		// A null or empty doctor id returns null without touching the database.
		if(TextUtils.isEmpty(doctorEaseName)){
		} else {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				// Status below 2 counts as open, so a row with status 0 or 1 matches and a row
				// with status 2 does not.
				String sql = "select * from " + TABLE_NAME + " where "
						+ COLUMN_NAME_DOCTOR_EASENAME  + " = ? and " + COLUMN_NAME_STATUS + " < 2" ;
				Cursor cursor = db.rawQuery(sql, new String[] {doctorEaseName });
				if (null == cursor){
					return foundOrder;
				}
				// Only the first matching row is turned into an Order; the query has no ORDER BY,
				// so if a doctor has several open orders the one returned is not fixed.
				if (cursor.moveToFirst()) {
					foundOrder = values2Model(cursor);
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}


		return foundOrder;
	}

	/**
	 * Returns every open order across all doctors; the list is empty, never null, when nothing
	 * matches or the database is not open.
	 */
	public List<Order> findOpenOrders(){
		List<Order> result = new ArrayList<Order>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			String sql = "select * from " + TABLE_NAME + " where "
					 + COLUMN_NAME_STATUS + " < 2" ;
			Cursor cursor = db.rawQuery(sql, null);
			if (null != cursor){
				while (cursor.moveToNext()) {
					Order od = values2Model(cursor);
					result.add(od);
				}
			}

			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}
	/**
	 * 根据订单id查询出唯一的订单
	 * @param id
	 * @return
	 */
	public Order findOrderById(Long id){
		// Works like findById but builds the Order from the first matching row, returning null for
		// a null id or no match.
		Order foundOrder = null;
		if(null == id){
		} else {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				String sql = "select * from " + TABLE_NAME + " where "
						+ COLUMN_NAME_ID  + " = ? " ;
				Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(id)});
				if (null == cursor){
					return foundOrder;
				}
				if (cursor.moveToFirst()) {
					foundOrder = values2Model(cursor);
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return foundOrder;
	}

	public void updateOrder(Order o){
		if(o != null){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				// All columns are rewritten from the model, except create_time when the creation
				// time is null, which leaves the stored time as it was.
				ContentValues values = model2Values(o);
				// Rows are matched on o.getId(); if no row has that id nothing changes and no row
				// is inserted.
				db.update(TABLE_NAME, values,
						COLUMN_NAME_ID + " = ? ",
						new String[] { String.valueOf(o.getId()) });
			}
		}
	}

	/**
	 * 删除订单，根据订单id
	 * @param orderId
	 */
	public void delOrderById(Long orderId) {
		if (orderId != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				// A null id skips the delete, so no row is removed.
				db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ? ",
						new String[] {String.valueOf(orderId) });
			}
		}
	}

	/**
	 * 删除所有订单记录
	 */
	public void delALLOrder(){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// With no where clause this removes every row of order_model in this helper's
			// database.
			db.delete(TABLE_NAME, null, null);
		}
	}

	/**
	 * 将订单cursor转换成order对象
	 * @param cursor
	 * @return
	 */
	private Order values2Model(Cursor cursor) {
		// Columns are found by name through getColumnIndex, so the column order of select * does
		// not matter; the cursor must already be on a row.
		Order o = new Order();
		//订单地址
		String address = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ADDRESS));
		//订单注册者电话
		String cellphone = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CELLPHONE));
		//订单创建时间
		long createtime = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_CREATETIME));
		//医生环信id
		String doctor_easename = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOCTOR_EASENAME));
		//医生用户id
		String doctor_id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOCTOR_ID));
		//医生名称
		String doctor_name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOCTORNAME));
		//订单评价
		String evaluation = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EVALUATION));
		//订单id
		long order_id = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ID));
		//订单备注
		String note = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NOTE));
		//注册人环信id
		String patient_easename = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PATIENT_EASENAME));
		//病人用户id
		String patient_id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PATIENT_ID));
		//订单价格
		double price = cursor.getDouble(cursor.getColumnIndex(COLUMN_NAME_PRICE));
		//订单注册者id
		String register_userid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REGISTER_USERID));
		//是否满意
		int satisfy = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SATISFY));
		//订单状态
		int status = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS));
		//订单注册者用户名
		String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USERNAME));
		//健康币id
		long bonusId = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_BONUS_ID));
		o.setAddress(address);
		o.setCellPhone(cellphone);
		// A stored 0 leaves the creation time unset instead of becoming the 1970 epoch date,
		// matching model2Values, which writes nothing for a null time.
		if(createtime != 0){
			o.setCreationTime(new Date(createtime));
		}
		o.setDoctorEasename(doctor_easename);
		o.setDoctorId(doctor_id);
		o.setDoctorName(doctor_name);
		o.setEvaluation(evaluation);
		o.setId(order_id);
		o.setNote(note);
		o.setPatientEasename(patient_easename);
		o.setPatientId(patient_id);
		o.setPrice(price);
		o.setRegisteredUserId(register_userid);
		// Only the value 1 means satisfied; 0 or any other stored number, for example 2, reads
		// back as false.
		if(satisfy==1){
			o.setSatisfy(true);
		}else {
			o.setSatisfy(false);
		}
		o.setStatus(status);
		o.setUserName(username);
		o.setBonusId(bonusId);

		return o;
	}

	/**
	 * 将order model转换成ContentValues对象
	 * @param order
	 * @return ContentValues
	 */
	private ContentValues model2Values(Order order){
		// Every column is filled from the order's getters, with create_time skipped when the
		// creation time is null; the order must not be null.
		ContentValues values = new ContentValues();
		//订单地址
		values.put(COLUMN_NAME_ADDRESS, order.getAddress());
		//订单注册者电话
		values.put(COLUMN_NAME_CELLPHONE, order.getCellPhone());
		//订单创建时间
		if(order.getCreationTime()!=null){
			// Stored as milliseconds since the epoch, which values2Model turns back into a Date
			// with new Date(createtime).
			values.put(COLUMN_NAME_CREATETIME, order.getCreationTime().getTime());
		}
		//医生名称
		values.put(COLUMN_NAME_DOCTORNAME, order.getDoctorName());
		//医生环信id
		values.put(COLUMN_NAME_DOCTOR_EASENAME, order.getDoctorEasename());
		//医生用户id
		values.put(COLUMN_NAME_DOCTOR_ID, order.getDoctorId());
		//订单评价
		values.put(COLUMN_NAME_EVALUATION, order.getEvaluation());
		//订单id
		values.put(COLUMN_NAME_ID, order.getId());
		//订单备注
		values.put(COLUMN_NAME_NOTE, order.getNote());
		//注册人环信id
		values.put(COLUMN_NAME_PATIENT_EASENAME, order.getPatientEasename());
		//病人用户id
		values.put(COLUMN_NAME_PATIENT_ID, order.getPatientId());
		//订单价格
		values.put(COLUMN_NAME_PRICE, order.getPrice());
		//订单注册者id
		values.put(COLUMN_NAME_REGISTER_USERID, order.getRegisteredUserId());
		//是否满意
		if(order.isSatisfy()){
			// The boolean is stored as 1 or 0 so that values2Model's satisfy==1 test reads it back
			// unchanged.
			values.put(COLUMN_NAME_SATISFY, 1);
		}else {
			values.put(COLUMN_NAME_SATISFY, 0);
		}
		//订单状态
		values.put(COLUMN_NAME_STATUS, order.getStatus());
		//订单注册者用户名
		values.put(COLUMN_NAME_USERNAME, order.getUserName());
		//健康币id
		values.put(COLUMN_NAME_BONUS_ID, order.getBonusId());
		return  values;
	}

}
