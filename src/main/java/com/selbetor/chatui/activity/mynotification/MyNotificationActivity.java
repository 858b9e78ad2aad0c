/*
 * Lists the notifications stored for the current user and opens ECGDiagnosisDetailActivity for the
 * one tapped. The list is reloaded from the DAO in every onResume, so read states changed here, or
 * records added while away, show on return. Tapping an unread item marks it read both in the
 * listed object and in the store before the detail opens.
 */
package com.selbetor.chatui.activity.mynotification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.adapter.NotitficationMsgAdapter;
import com.selbetor.chatui.db.AppNotificationMessageDao;
import com.selbetor.chatui.model.AppNotificationMessage;
import com.selbetor.chatui.patient.R;

/**
 * 我的通知：列出本地保存的通知，点击一条即标为已读并打开详情。
 */
public class MyNotificationActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private AppNotificationMessageDao dao;
	private NotitficationMsgAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_notification);
		dao = new AppNotificationMessageDao(this, AppPatientApplication.getInstance().getUserName());
		adapter = new NotitficationMsgAdapter(this);
		ListView list = (ListView) findViewById(R.id.notification_list);
		list.setEmptyView(findViewById(R.id.notification_empty));
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, not only at creation.
		adapter.setMsgLists(dao.getMessagesList());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppNotificationMessage msg = (AppNotificationMessage) adapter.getItem(position);
		// Already-read items are not written again.
		if (msg.getStatus() == AppNotificationMessage.NotificationMesageStatus.UNREAD) {
			msg.setStatus(AppNotificationMessage.NotificationMesageStatus.READ);
			dao.updateMessageStatus(msg.getId(), msg.getStatus());
		}
		startActivity(new Intent(this, ECGDiagnosisDetailActivity.class).putExtra("msg", msg));
	}
}
