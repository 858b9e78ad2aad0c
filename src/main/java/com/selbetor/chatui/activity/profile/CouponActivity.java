/*
 * Lists the logged-in user's coupons, switching between valid and expired ones with the radio
 * group. When the intent carries "start_select" as true, it works as a picker instead. It hides
 * the tabs, loads only bonus_money coupons and returns the tapped coupon as the "bonus" extra with
 * RESULT_OK. Each fetch runs on a worker thread and posts VALID_COUPON or INVALID_COUPON to the
 * main-thread handler. The handler fills the list with the matching adapter, and a tap posts
 * SELECTED_ITEM after 600 ms.
 */
package com.selbetor.chatui.activity.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.adapter.CouponInvalidAdapter;
import com.selbetor.chatui.adapter.CouponValidAdapter;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.shared.datamodel.Bonus;
import com.selbetor.shared.datamodel.BonusType;
import com.selbetor.shared.datamodel.RegisteredUser;

import java.util.List;

/**
 * 我的卡卷
 */
public class CouponActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

	private TextView title;
	private RadioGroup radioGroup;
	private ListView couponListV;

	private RegisteredUser regUser;
	private CouponValidAdapter validAdapter;
	private CouponInvalidAdapter invalidAdapter;
	private LoadingDialog pDialog;

	private final int VALID_COUPON = 101;// 可用卡劵
	private final int INVALID_COUPON = 102;// 不可用卡劵
	private final int SELECTED_ITEM = 130;// 选中item

	/**
	 * Id of a coupon to highlight when the list arrives; -1 means none, and it is only read from
	 * "chat_bonus" in picker mode.
	 */
	private long selectLongID = -1;
	private boolean startSelect = false;// 是否从聊天界面跳转过来的选择卡劵

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_coupon);
		initView();
		initData();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_name);
		radioGroup = (RadioGroup) findViewById(R.id.card_coupon_rg);
		couponListV = (ListView) findViewById(R.id.card_coupon_list);
	}

	private void initData() {
		title.setText("我的卡券");
		regUser = AppPatientApplication.getInstance().getRegisteredUser();
		validAdapter = new CouponValidAdapter(this);
		invalidAdapter = new CouponInvalidAdapter(this);
		pDialog = new LoadingDialog(this);
		pDialog.setCanceledOnTouchOutside(false);
		radioGroup.setOnCheckedChangeListener(this);
		Intent intent = getIntent();
		if (intent != null) {
			startSelect = intent.getBooleanExtra("start_select", false);
		}
		// startSelect can only be true when the intent was non-null, so intent is not null inside
		// this branch.
		if (startSelect) {
			selectLongID = intent.getLongExtra("chat_bonus", -1);
			title.setText("选择卡券");
			radioGroup.setVisibility(View.GONE);
			// Item clicks are wired only in picker mode, so onItemClick never runs in the normal
			// tabbed view.
			couponListV.setOnItemClickListener(this);
			getValidBonus(BonusType.bonus_money.name());
		} else {
			getValidBonus(null);
		}
	}

	/**
	 * 关闭本页
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * RadioButton点击事件
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.card_coupon_valid) {
			// Both adapters are emptied before a fetch, so the old list does not stay visible
			// during loading or after an empty result.
			validAdapter.setBonuList(null);
			invalidAdapter.setBonuList(null);
			getValidBonus(null);
		} else if (checkedId == R.id.card_coupon_invalid) {
			invalidAdapter.setBonuList(null);
			validAdapter.setBonuList(null);
			getInvalidBonus();
		}
	}

	/**
	 * ListView点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		Bonus bonus = (Bonus) adapterView.getItemAtPosition(position);
		if (bonus != null) {
			// Highlights the tapped row at once; the loading dialog and the 600 ms delay keep it
			// on screen before the result is returned.
			validAdapter.setSelectedItem(bonus.getId());
			if (pDialog != null) {
				pDialog.setLoadText("正在加载中");
				pDialog.show();
			}
			Message msg = handler.obtainMessage(SELECTED_ITEM);
			msg.obj = bonus;
			handler.sendMessageDelayed(msg, 600);
		}
	}

	/**
	 * 获取过期卡劵
	 */
	private void getInvalidBonus() {
		// A fetch starts only with a network connection and a logged-in user; otherwise a toast is
		// shown and nothing is loaded.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, "网络不可用，无法查看", Toast.LENGTH_SHORT).show();
		} else if (regUser == null) {
			Toast.makeText(this, "您现在处于未登录状态，请重新登录", Toast.LENGTH_SHORT)
					.show();
		} else {
			pDialog.setLoadText("正在获取卡券信息...");
			pDialog.show();
			// The radio group is disabled for the fetch and enabled again in the handler for
			// either result.
			radioGroup.setEnabled(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<Bonus> list = UIHelper.getInvalidBonus(regUser
							.getIdCardNo());
					Message msg = handler.obtainMessage(INVALID_COUPON);
					msg.obj = list;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * 获取可用卡券
	 */
	private void getValidBonus(final String type) {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, "网络不可用，无法查看", Toast.LENGTH_SHORT).show();
		} else if (regUser == null) {
			Toast.makeText(this, "您现在处于未登录状态，请重新登录", Toast.LENGTH_SHORT)
					.show();
		} else {
			pDialog.setLoadText("正在获取卡券信息...");
			pDialog.show();
			radioGroup.setEnabled(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A null type passes no type filter; picker mode passes the bonus_money name.
					List<Bonus> list = UIHelper.getValidBonus(
							regUser.getIdCardNo(), type);
					Message msg = handler.obtainMessage(VALID_COUPON);
					msg.obj = list;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * 控件加载管理器
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case VALID_COUPON:// 优惠券
				@SuppressWarnings("unchecked")
				List<Bonus> vbs = (List<Bonus>) msg.obj;
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				radioGroup.setEnabled(true);
				// An empty or null result shows the notice through isWait, skipped while the
				// activity is finishing.
				if (vbs == null || vbs.isEmpty()) {
					if (!CouponActivity.this.isFinishing()) {
						isWait("您没有可使用的卡券");
					}
				} else {
					// The valid adapter is set on the list only when data arrives, replacing the
					// expired adapter if that was showing.
					couponListV.setAdapter(validAdapter);
					validAdapter.setBonuList(vbs);
					// The picker's preselected coupon is highlighted again after each load.
					if (selectLongID != -1) {
						validAdapter.setSelectedItem(selectLongID);
					}
				}
				break;
			case INVALID_COUPON:// 过期卡券
				@SuppressWarnings("unchecked")
				List<Bonus> ivbs = (List<Bonus>) msg.obj;
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				radioGroup.setEnabled(true);
				if (ivbs == null || ivbs.isEmpty()) {
					if (!CouponActivity.this.isFinishing()) {
						isWait("您还没有过期或者用完的卡券");
					}
				} else {
					couponListV.setAdapter(invalidAdapter);
					invalidAdapter.setBonuList(ivbs);
				}
				break;
			case SELECTED_ITEM:// 选中卡劵信息
				if (pDialog != null) {
					pDialog.dismiss();
				}
				Bonus bonus = (Bonus) msg.obj;
				// The chosen coupon goes back to the caller in the "bonus" extra, and then this
				// screen closes.
				Intent intent = new Intent();
				intent.putExtra("bonus", bonus);
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

}
