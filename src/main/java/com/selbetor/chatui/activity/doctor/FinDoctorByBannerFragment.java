/*
 * Lists doctors fetched page by page through UIHelper.getBannerDoctors in a swipe-refresh list,
 * and opens DoctorDetailActivity for a tapped row. loadData fetches page 0 and onLoad fetches the
 * next page, each on a worker thread that posts the DoctorList to handler as WHAT_DID_REFRESH or
 * WHAT_DID_MORE. The handler replaces or appends the adapter rows, sets mState from the result
 * size and stops the refresh spinner. mState then decides whether later pull gestures fetch again
 * or just show a toast.
 */
package com.selbetor.chatui.activity.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.selbetor.chatui.adapter.FindDoctorAdapter;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.chatui.widget.SwipyRefreshLayout;
import com.selbetor.shared.datamodel.Doctor;
import com.selbetor.ws.client.doctor.DoctorList;

public class FinDoctorByBannerFragment extends Fragment implements AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {

    private SwipyRefreshLayout swipyRefreshLayout;
    private ListView listView;

    private FindDoctorAdapter bannerAdapter;

    // 初始显示,没有刷新数据状态
    public static final int STATE_NONE = 0;
    // 上拉刷新中
    public static final int STATE_LOADMORE = 2;
    // 加载刷新中
    public static final int STATE_REFRESH = 1;
    // 没有更多数据状态
    public static final int STATE_NOMORE = 3;
    // 点击刷新状态
    public static final int STATE_PRESSNONE = 4;
    /**
     * Static, so every instance of this fragment shares the same paging state.
     */
    public static int mState = STATE_NONE;

    private LoadingDialog loadingDialog;

    /**
     * -1 until the first load; it is reset to 0 by each refresh and incremented before each
     * load-more, and the worker thread reads it.
     */
    private int bannerPage = -1;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here because onCreateView has already inflated the layout by this
        // point.
        swipyRefreshLayout = (SwipyRefreshLayout) getView().findViewById(R.id.swiperefreshlayout);
        listView = (ListView) getView().findViewById(R.id.findoctor_list);

        swipyRefreshLayout.setFirstIndex(0);
        swipyRefreshLayout.setOnRefreshListener(this);

        bannerAdapter = new FindDoctorAdapter(getActivity());
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setCancelable(false);

        listView.setAdapter(bannerAdapter);
        listView.setOnItemClickListener(this);

        // When offline there is no initial fetch, so the list stays empty and mState keeps its
        // previous value.
        if (!CommonUtils.isNetWorkConnected(getActivity())) {
            UIHelper.showToast(getActivity(), "网络不可用", 2);
        } else {
            loadData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.find_doctor_list, container, false);
    }

    private void loadData() {
        loadingDialog.setLoadText("正在获取...");
        loadingDialog.show();

        // Reset before the thread starts, so the worker always fetches the first page.
        bannerPage = 0;

        new Thread(new Runnable() {

            @Override
            public void run() {
                DoctorList list = UIHelper.getBannerDoctors(bannerPage);

                Message msg = handler.obtainMessage(WHAT_DID_REFRESH);
                // The list can be null; the handler treats null like an empty result.
                msg.obj = list;
                msg.sendToTarget();
            }
        }).start();
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_DID_REFRESH:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    DoctorList list = (DoctorList) msg.obj;
                    if (list != null && !list.isEmpty()) {
                        // A page shorter than 10 counts as the last one. For example, 7 doctors
                        // give STATE_NONE, so later pulls in both directions only show a toast; 10
                        // doctors give STATE_REFRESH, which lets both refresh and load-more fetch.
                        if (list.size() < 10) {
                            mState = STATE_NONE;
                        } else {
                            mState = STATE_REFRESH;
                        }
                        bannerAdapter.setList(list);
                    } else {
                        mState = STATE_NONE;

                        // getActivity returns null if the fragment was detached before the result
                        // arrived, so the toast is skipped.
                        if (getActivity() != null) {
                            UIHelper.showToast(getActivity(), "没有医生", 1);
                        }
                    }

                    swipyRefreshLayout.setRefreshing(false);
                    break;

                case WHAT_DID_MORE:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    DoctorList moreList = (DoctorList) msg.obj;
                    if (moreList != null && !moreList.isEmpty()) {
                        if (moreList.size() < 10) {
                            // A short extra page gives STATE_NOMORE, which stops further load-more
                            // but still lets onRefresh reload from page 0.
                            mState = STATE_NOMORE;
                        } else {
                            mState = STATE_LOADMORE;
                        }
                        bannerAdapter.addList(moreList);
                    } else {
                        // An empty extra page gives STATE_NONE, which blocks both refresh and
                        // load-more until the fragment loads again.
                        mState = STATE_NONE;

                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "没有更多医生了", Toast.LENGTH_LONG).show();
                        }
                    }

                    swipyRefreshLayout.setRefreshing(false);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter's item is the Doctor object itself, which is passed on as a serializable
        // extra.
        Doctor doctor = (Doctor) parent.getItemAtPosition(position);

        if (doctor != null) {
            Intent intent = new Intent(getActivity(), DoctorDetailActivity.class);
            intent.putExtra("doctor", doctor);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh(int index) {
        // A refresh goes through loadData, so it restarts at page 0 and replaces the rows instead
        // of appending.
        if (mState == STATE_NONE) {
            Toast.makeText(getActivity(), "已经是最新的医生", Toast.LENGTH_LONG).show();
            swipyRefreshLayout.setRefreshing(false);
        } else {
            loadingDialog.setLoadText("正在获取数据...");
            loadingDialog.show();
            loadData();
        }
    }

    /**
     * These codes tell the handler whether to replace the rows (refresh) or append them (load
     * more).
     */
    private static final int WHAT_DID_REFRESH = 1;
    private static final int WHAT_DID_MORE = 2;

    @Override
    public void onLoad(int index) {
        if (mState == STATE_NOMORE || mState == STATE_NONE) {
            Toast.makeText(getActivity(), "没有更多医生了", Toast.LENGTH_LONG).show();
            swipyRefreshLayout.setRefreshing(false);
        } else {
            loadingDialog.setLoadText("正在加载...");
            loadingDialog.show();
            // Incremented on the main thread before the worker starts, so the worker requests the
            // next page.
            bannerPage++;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    DoctorList list = UIHelper.getBannerDoctors(bannerPage);

                    Message msg = handler.obtainMessage(WHAT_DID_MORE);
                    msg.obj = list;
                    msg.sendToTarget();
                }
            }).start();
        }
    }

}
