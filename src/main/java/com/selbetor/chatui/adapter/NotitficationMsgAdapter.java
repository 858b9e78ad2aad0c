/*
 * Binds AppNotificationMessage items to rows of row_notification_msg and turns each message's
 * subject into one line of display text, with its timestamp and an unread marker. Each subject is
 * matched against either an English key or a Chinese label, and both forms lead to the same text.
 * setMsgLists replaces the backing list and triggers a redraw, and getView reads the rows from
 * that list by position.
 */
package com.selbetor.chatui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetor.chatui.model.AppNotificationMessage;
import com.selbetor.chatui.patient.R;
import com.selbetor.shared.datamodel.util.ECGDataUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotitficationMsgAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Starts as an empty list so that getCount and getView work before any data arrives.
	 */
	private List<AppNotificationMessage> msgLists;
	
	public NotitficationMsgAdapter(Context ctx){
		this.context = ctx;
		msgLists = new ArrayList<AppNotificationMessage>();
	}
	
	public List<AppNotificationMessage> getMsgLists() {
		return msgLists;
	}

	/**
	 * After the clear, the adapter holds the caller's own list object. Later changes the caller
	 * makes to that list appear only after another notifyDataSetChanged.
	 */
	public void setMsgLists(List<AppNotificationMessage> msgLists) {
		this.msgLists.clear();
		this.msgLists = msgLists;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder holder = null;
		 // Only a new row inflates the layout and looks up its three views. A recycled row reuses
		 // the ViewHolder kept in its tag.
		 if (convertView == null) {
             holder = new ViewHolder();
             convertView = View.inflate(context, R.layout.row_notification_msg, null);
			 holder.message = (TextView)convertView.findViewById(R.id.message);
			 holder.time = (TextView)convertView.findViewById(R.id.date_time);
			 holder.status = (ImageView)convertView.findViewById(R.id.msg_state);
			 convertView.setTag(holder);
		 } else {
             holder = (ViewHolder) convertView.getTag();
         }
		 
		 if(msgLists.get(position) != null){
			 String subject = msgLists.get(position).getSubject();
			 // A preferred-doctor request takes its text from getAskStatus: UNASK shows the
			 // refusal text and ASK shows the acceptance text.
			 if(subject.equals("Prefer_Doctor_Request") || subject.equals("首选医生请求")){
				 if(msgLists.get(position).getAskStatus() == AppNotificationMessage.NotifyDoctorAskStatus.UNASK){
					 holder.message.setText("首选医生请求：该医生拒绝");
				 }else if(msgLists.get(position).getAskStatus() == AppNotificationMessage.NotifyDoctorAskStatus.ASK){
					 holder.message.setText("首选医生请求：该医生同意");
				 }
			 }else if(subject.equals("NEW_TESTED_DATA") || subject.equals("自动诊断报告")){
				// For test-data notices the message body is JSON. ECGDataUtil extracts a class
				// string and a result string from it, and the two are shown joined by two spaces.
				String classStr = ECGDataUtil.getClassByJson(msgLists.get(position).getMessage());
				String resutStr = ECGDataUtil.getResuByJson(msgLists.get(position).getMessage());
				holder.message.setText("自动分析结果 : " + classStr +"  "
						+ resutStr);
			}else if("ORDER_REJECTED".equals(subject) || subject.equals("医生拒绝问诊")){
				 holder.message.setText("医生拒绝了咨询 : " + msgLists.get(position).getMessage());
			 }else if("Ecg__Manual_Diagnosis_Result".equals(subject) 
					 || subject.equals("紧急复核结果")){
				 holder.message.setText("紧急复核结果 : " + msgLists.get(position).getMessage());
			 }else if("Ecg__Regular_Check_Request".equals(subject) 
					 || subject.equals("首选医生复核结果")){
				 holder.message.setText("首选医生复核结果 : " + msgLists.get(position).getMessage());
			 }else if("Ecg__Free_Check_Request".equals(subject)
					 || subject.equals("专职医生复核结果")){
				 holder.message.setText("专家读图结果 : " + msgLists.get(position).getMessage());
			 }else if("Manual_Diagnosis".equals(subject) || subject.equals("复核扣费")){
				 holder.message.setText("专家读图扣费 : " + msgLists.get(position).getMessage());
			 }else if("Order_Diagnosis".equals(subject) || subject.equals("咨询扣费")){
				 holder.message.setText("咨询扣费 : " + msgLists.get(position).getMessage());
			 }else{
				 // Any subject not matched above is shown unchanged.
				 holder.message.setText(subject);
			 }
			 
			 // getTime is passed to Date(long), so it is read as milliseconds since the epoch and
			 // printed in the device locale's format.
			 holder.time.setText(new Date(msgLists.get(position).getTime()).toLocaleString());
			 
			 // An UNREAD message shows the msg_state image. Any other status hides it with GONE,
			 // so it takes no space in the row.
			 if(msgLists.get(position).getStatus() == 
					 AppNotificationMessage.NotificationMesageStatus.UNREAD){
				 holder.status.setVisibility(View.VISIBLE);
			 }else{
				 holder.status.setVisibility(View.GONE);
			 }
		 }
		return convertView;
	}
	

	@Override
	public int getCount() {
		// Returns the same value as size(). An empty list gives 0 rows.
		return msgLists.isEmpty() ? 0 : msgLists.size();
	}

	@Override
	public Object getItem(int position) {
		return msgLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Static holder, so it keeps no reference to the adapter. It caches the row's views so
	 * findViewById is not repeated on each bind.
	 */
	private static class ViewHolder {
		TextView message;
		TextView time;
        ImageView status;
	}

}
