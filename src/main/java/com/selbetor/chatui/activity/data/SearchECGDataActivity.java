/*
 * Lists one patient's ECG records page by page, ten rows at a time. onCreate resets the paging
 * state, binds the views and loads page 0 for the patient passed in the intent. Each load runs
 * getECGDataList on a worker thread and posts the result to mUIHandler. WHAT_DID_REFRESH replaces
 * the adapter's list, and WHAT_DID_MORE appends to it. mState is static and so shared by every
 * instance; it records whether another page may exist. onLoad, called by the swipe layout with a
 * page index, fetches only when the previous page left mState at STATE_LOADMORE.
 */
package com.selbetor.chatui.activity.data;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.adapter.ECGDataListAdapater;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.chatui.widget.SwipyRefreshLayout;
import com.selbetor.chatui.widget.UIToast;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.Patient;
import com.selbetor.ws.client.ecgdata.ECGDataPassHelperList;
import com.selbetor.ws.client.ecgdata.SelbeTorECGData;

import retrofit.RestAdapter;

/**
 * 心电档案查询
 */

public class SearchECGDataActivity extends BaseActivity implements
		SwipyRefreshLayout.OnRefreshListener {

	private Patient patient;
	private TextView title;

	private SwipyRefreshLayout swipyRefreshLayout;
	private ListView mListView;
	private ECGDataListAdapater adapter;

	private static final int WHAT_DID_REFRESH = 100;
	private static final int WHAT_DID_MORE = 101;

	public static final int STATE_NONE = 0;
	public static final int STATE_LOADMORE = 2;
	public static final int STATE_NOMORE = 3;
	/**
	 * Only STATE_NONE, STATE_LOADMORE and STATE_NOMORE are ever assigned, and STATE_LOADMORE is
	 * the one state that lets onLoad fetch.
	 */
	public static int mState = STATE_NONE;

	private LoadingDialog loaDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_ecg_data);
		// A new screen does not page on what an earlier one left in the shared state.
		mState = STATE_NONE;
		initView();
		Intent intent = getIntent();
		if (null != intent) {
			patient = (Patient) intent.getSerializableExtra("patient");
			if (null != patient) {
				getECGDataByPatient();
			}
		}
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_name);
		title.setText("心电档案");
		swipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.search_ecg_srl);
		mListView = (ListView) findViewById(R.id.search_ecg_list);
		swipyRefreshLayout.setFirstIndex(0);
		swipyRefreshLayout.setOnRefreshListener(this);

		loaDialog = new LoadingDialog(this);
		// Touching outside cannot close it; the handler dismisses it when a result arrives.
		loaDialog.setCanceledOnTouchOutside(false);
		loaDialog.setLoadText("正在获取心电数据...");
		adapter = new ECGDataListAdapater(this);
		mListView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onResume");
	}

	// 通过病人信息查询心电信息
	private void getECGDataByPatient() {
		if (!CommonUtils.isNetWorkConnected(this)) {
			UIHelper.showToast(this, "网络不可用", 2);
		} else {
			if (null == patient) {
				Toast.makeText(this, "请先选择用户", Toast.LENGTH_SHORT).show();
				return;
			} else {
				if (loaDialog != null)
					loaDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The first page always uses index 0 and WHAT_DID_REFRESH, so its rows
						// replace whatever the adapter held.
						ECGDataPassHelperList list = getECGDataList(patient
								.getIdCardNo(), 0);
						Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
						msg.obj = list;
						mUIHandler.sendMessage(msg);
					}
				}).start();
			}

		}
	}

	@SuppressLint("HandlerLeak") private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_REFRESH:
				if (loaDialog != null && loaDialog.isShowing())
					loaDialog.dismiss();

				ECGDataPassHelperList ecgList = (ECGDataPassHelperList) msg.obj;
				// An empty first page leaves mState at STATE_NONE from onCreate and the adapter
				// untouched, so later swipes only show the no-more toast.
				if (null == ecgList || ecgList.isEmpty()) {
					Toast.makeText(SearchECGDataActivity.this, "没有获取到心电数据",
							Toast.LENGTH_SHORT).show();
					break;
				}
				// 10 matches the page size sent to the server: a full page of 10 rows sets
				// STATE_LOADMORE, while 7 rows sets STATE_NOMORE.
				if (ecgList.size() < 10) {
					mState = STATE_NOMORE;
				} else {
					mState = STATE_LOADMORE;
				}
				adapter.setEcgDataList(ecgList);
				break;
			case WHAT_DID_MORE:
				if (loaDialog != null && loaDialog.isShowing())
					loaDialog.dismiss();

				ECGDataPassHelperList ecgList1 = (ECGDataPassHelperList) msg.obj;
				if (null == ecgList1 || ecgList1.isEmpty()) {
					if (!isFinishing())
						Toast.makeText(SearchECGDataActivity.this, "没有更多心电数据了",
								Toast.LENGTH_LONG).show();
					// STATE_NONE blocks onLoad just as STATE_NOMORE does, so an empty later page
					// ends paging.
					mState = STATE_NONE;
				} else {
					if (ecgList1.size() < 10) {
						mState = STATE_NOMORE;
					} else {
						mState = STATE_LOADMORE;
					}
					UIToast.showToastAtBelive(SearchECGDataActivity.this,
							"加载了" + ecgList1.size() + "条心电数据");
					adapter.addEcgDataList(ecgList1);
				}
				// Stops the swipe layout's spinner for both empty and non-empty pages.
				swipyRefreshLayout.setRefreshing(false);
				break;
			}
		}
	};

	public void back(View view) {
		finish();
	}

	@Override
	public void onRefresh(int index) {
		
	}

	@Override
	public void onLoad(final int index) {
		if (!CommonUtils.isNetWorkConnected(this)) {
			UIHelper.showToast(this, "网络不可用", 2);
			swipyRefreshLayout.setRefreshing(false);
		} else if (patient == null || TextUtils.isEmpty(patient.getIdCardNo())) {
			Toast.makeText(this, "请先选择用户", Toast.LENGTH_SHORT).show();
			swipyRefreshLayout.setRefreshing(false);
		} else if (mState != STATE_NONE && mState != STATE_NOMORE) {
			if (loaDialog != null)
				loaDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The layout's index is sent as the page number unchanged.
					ECGDataPassHelperList list = getECGDataList(patient
							.getIdCardNo(), index);
					Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
					msg.obj = list;
					mUIHandler.sendMessage(msg);
				}
			}).start();
		} else {
			Toast.makeText(this, "没有更多心电数据了", Toast.LENGTH_LONG).show();
			swipyRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Returns null when no token is available or the call throws; the handler treats null the same
	 * as an empty list.
	 */
	private ECGDataPassHelperList getECGDataList(String idNo, int page) {
		ECGDataPassHelperList list = null;
		RestAdapter restAdapter = UIHelper.getByteRestAdapter();
		AuthToken token = UIHelper
				.getAuthToken("RegisteredUser");
		if (token != null) {
			try {
				SelbeTorECGData service = restAdapter
						.create(SelbeTorECGData.class);
				list = service
						.getECGDataHelperByIdCard("Bearer "
								+ token.getAccess_token(), idNo,
								-1L, -1L,
								page, 10);
			} catch (Exception e) {
				e.printStackTrace();
				return list;
			}
			// Printed only after a call that did not throw.
			System.out.println("第几页    " + page + "  页");
		}
		return list;
	}

}
