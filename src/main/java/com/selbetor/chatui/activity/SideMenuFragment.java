/*
 * Shows the signed-in user's name, address, phone, a round portrait and an unread-notification
 * badge in a side menu. onStart binds the views, registers with the shared notifier and fills each
 * text field, using a placeholder when a value is null or empty. When the network is up, it starts
 * a worker thread that fetches the portrait. The handler then draws either the new photo, which it
 * also caches, or the cached one. Notification and order events delivered through update recount
 * the unread messages and refresh the badge. The registration made in onStart is removed in
 * onDestroy.
 */
package com.selbetor.chatui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.model.AppNotificationMessage;
import com.selbetor.chatui.observer.BaseNotifyObserver;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.CacheManager;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.ImageUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.shared.datamodel.Order;
import com.selbetor.shared.datamodel.RegisteredUser;
import com.selbetor.shared.datamodel.RegisteredUserPhoto;

import java.util.Observable;
import java.util.Observer;

public class SideMenuFragment extends Fragment implements Observer {
	// 这里是导航内部使用的
	private TextView name;
	private TextView address;
	private TextView phone;
	private ImageView photo;// 病人头像

	/**
	 * Read again from the application on every onStart; the worker thread and the handler also use
	 * its id card number as the cache key.
	 */
	private RegisteredUser user;
	/**
	 * Cached portrait loaded before each fetch: its version goes to the server call, and it is
	 * what the handler draws when the fetch returns nothing.
	 */
	private RegisteredUserPhoto userPhoto;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("SideMenuFragment --> onActivityCreated");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("SideMenuFragment --> onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("SideMenuFragment --> onDestroy");
		BaseNotifyObserver.getInstance().deleteObserver(this);
	}

	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the container's layout params are not applied; the
		// fragment manager attaches the returned view.
		View view = inflater.inflate(R.layout.fragment_side_menu, null);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("SideMenuFragment --> onResume");
	}

	@Override
	public void onStart() {
		super.onStart();
		// Must run before the fields are filled, because the views and the badge label stay null
		// until bound; getView() is set here because onCreateView has already returned.
		initView();
		BaseNotifyObserver.getInstance().addObserver(this);
		user = AppPatientApplication.getInstance().getRegisteredUser();
		if (user != null) {
			if (user.getName() != null && !"".equals(user.getName()))
				name.setText(user.getName());
			else 
				name.setText("姓名为空");
			if (user.getAddress() != null && !"".equals(user.getAddress()))
				address.setText(user.getAddress());
			else
				address.setText("地址为空");
			if (user.getCellPhone() != null && !"".equals(user.getCellPhone()))
				phone.setText("" + user.getCellPhone());
			else 
				phone.setText("手机号为空");
			// Offline, no portrait is drawn at all, not even the cached one, since drawing happens
			// only in the handler.
			if (CommonUtils.isNetWorkConnected(getActivity()))
				getPhoto();
		}
		System.out.println("SideMenuFragment --> onStart");
		updateNewUnreadNotificationNumLabel(String.valueOf(UIHelper
				.unReadMsg(getActivity())));
	}
	
	private void initView() {
		name = (TextView) getView().findViewById(R.id.my_name);
		address = (TextView) getView().findViewById(R.id.my_address);
		phone = (TextView) getView().findViewById(R.id.my_phonenum);
		photo = (ImageView) getView().findViewById(R.id.my_portrait_img);
		unreadNotificationNumLabel = (TextView) getView().findViewById(R.id.unread_notification_number);
	}

	private void getPhoto() {
		if (user != null && !TextUtils.isEmpty(user.getIdCardNo())) {
			// Key is "reg_reg" plus the id card number, the same key the handler saves under, so a
			// later onStart reads back the last fetched photo.
			userPhoto = (RegisteredUserPhoto) CacheManager.readObject(
					getActivity(),
					"reg_reg" + user.getIdCardNo());
			new Thread(new Runnable() {
				@Override
				public void run() {
					RegisteredUserPhoto rup;
					// With a cached photo its version is passed; with none, null is passed.
					if (userPhoto != null)
						rup = UIHelper.getRegisterPhoto(user.getIdCardNo(),
								userPhoto.getVersion());
					else
						rup = UIHelper.getRegisterPhoto(user.getIdCardNo(),
								null);
					Message msg = new Message();
					if (rup != null) {
						// 10 carries a fetched photo; 11 means the call gave null and the cached
						// copy should be used.
						msg.what = 10;
						msg.obj = rup;
					} else
						msg.what = 11;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * Built on the thread that creates the fragment, so handleMessage runs there and may touch the
	 * views.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10) {
				// Shadows the field, so the field keeps the older cached photo; only the cache
				// receives the new one.
				RegisteredUserPhoto userPhoto = (RegisteredUserPhoto) msg.obj;
				Bitmap bt = BitmapFactory.decodeByteArray(
						userPhoto.getPhoto(), 0, userPhoto.getPhoto().length);
				photo.setImageBitmap(ImageUtils.createCircleImage(bt, 60, true));
				boolean saveRP = CacheManager.saveObject(getActivity(),
						userPhoto, "reg_reg"
								+ user.getIdCardNo());
				System.out.println("保存注册人头像成功：" + saveRP);
			} else if (msg.what == 11) {
				if (userPhoto != null) {
					Bitmap bt = BitmapFactory.decodeByteArray(
							userPhoto.getPhoto(), 0, userPhoto.getPhoto().length);
					photo.setImageBitmap(ImageUtils.createCircleImage(bt, 60, true));
					System.out.println("使用缓冲的注册人头像");
				}
			}
		}
	};
	
	
	// 以下是接受消息
	private TextView unreadNotificationNumLabel = null; // 显示未读通知消息的标签

	/**
	 * Both payload types lead to the same recount; any other payload is ignored.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof AppNotificationMessage) {
			// 接收到新通知
			updateNewUnreadNotificationNumLabel(String.valueOf(UIHelper
					.unReadMsg(getActivity())));
		} else if (data instanceof Order) {
			updateNewUnreadNotificationNumLabel(String.valueOf(UIHelper
					.unReadMsg(getActivity())));
		}
	}

	private void updateNewUnreadNotificationNumLabel(String unreadCount) {// 修改未读通知消息标签数
		// Compares the decimal text, so a count of 0 hides the badge (INVISIBLE keeps its space)
		// and any other count such as "3" is shown.
		if (!unreadCount.equals("0")) {
			unreadNotificationNumLabel.setText(unreadCount);
			unreadNotificationNumLabel.setVisibility(View.VISIBLE);
		} else {
			unreadNotificationNumLabel.setVisibility(View.INVISIBLE);
		}
	}


}
