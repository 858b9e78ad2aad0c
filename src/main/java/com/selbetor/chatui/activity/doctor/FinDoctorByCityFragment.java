/*
 * Shows doctors for one city in a swipe-refresh list, fetched a page at a time. onActivityCreated
 * reads the city from the fragment arguments and, when the network is up and a city is given,
 * requests page 0. Each fetch runs on a new thread and posts its DoctorList to mUIHandler, which
 * replaces or extends the adapter's list and sets mState. onRefresh and onLoad check mState to
 * decide whether to fetch again, and cityPage holds the page the next fetch asks for.
 */
package com.selbetor.chatui.activity.doctor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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

public class FinDoctorByCityFragment extends Fragment implements AdapterView.OnItemClickListener,SwipyRefreshLayout.OnRefreshListener{
    private ListView mListView;
    private FindDoctorAdapter cityAdapter;
    private SwipyRefreshLayout swipyRefreshLayout;
    private static final int WHAT_DID_REFRESH=1;
    private static final int WHAT_DID_MORE=2;
    public static final int STATE_NONE=0;
    public static final int STATE_REFRESH=1;
    public static final int STATE_LOADMORE=2;
    public static final int STATE_NOMORE=3;
    public static final int STATE_PRESSNONE=4;
    /**
     * Static, so every instance of this class shares one value and it outlives any single
     * fragment.
     */
    public static  int mState=STATE_NONE;
    private LoadingDialog loadingDialog;
    /**
     * Stays -1 when no city is given; mState then stays STATE_NONE, so onRefresh and onLoad both
     * refuse and -1 is never passed to UIHelper.getCityDoctors.
     */
    private int cityPage=-1;
    private String city=null;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.find_doctor_list,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The shared state is reset, so a new list does not page on what an earlier one left.
        mState=STATE_NONE;
        swipyRefreshLayout= (SwipyRefreshLayout) getView().findViewById(R.id.swiperefreshlayout);
        mListView= (ListView) getView().findViewById(R.id.findoctor_list);
        swipyRefreshLayout.setFirstIndex(0);
        swipyRefreshLayout.setOnRefreshListener(this);
        loadingDialog=new LoadingDialog(getActivity());
        cityAdapter=new FindDoctorAdapter(getActivity());
        //设置监听事件
        mListView.setAdapter(cityAdapter);
        mListView.setOnItemClickListener(this);
        city=getArguments().getString("city");
        // With no network nothing is fetched and mState stays STATE_NONE, so later swipes only
        // show a toast.
        if(!CommonUtils.isNetWorkConnected(getActivity())){
            UIHelper.showToast(getActivity(),"网络不可用",2);
        }else{
            if(TextUtils.isEmpty(city)){
                isWait("没有获取到当前城市，请选择城市查询");
            }else{
                cityPage=0;
                loadData();
            }
        }

    }

    private void loadData(){
        loadingDialog.setLoadText("正在查找医生");
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; city and cityPage are read from the fields when the
                // thread runs, not when it is started.
                DoctorList doctors=UIHelper.getCityDoctors(city,cityPage);
                // obtainMessage binds the message to mUIHandler, so sendToTarget hands the result
                // back to that handler's thread, where the adapter and views are updated.
                Message msg=mUIHandler.obtainMessage(WHAT_DID_REFRESH);
                msg.obj=doctors;
                msg.sendToTarget();
            }
        }).start();
    }
    @SuppressLint("HandlerLeak")
    private Handler mUIHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case WHAT_DID_REFRESH:
                    if(loadingDialog!=null&&loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    DoctorList doctorList=(DoctorList) msg.obj;
                    if(doctorList!=null&&!doctorList.isEmpty()){
                        // A page of fewer than 10 is treated as the last one. For example, 7
                        // results give STATE_NONE, so neither refresh nor load-more fetches again,
                        // while 10 results give STATE_REFRESH and let onLoad ask for page 1.
                        if(doctorList.size()<10){
                            mState=STATE_NONE;
                        }else{
                            mState=STATE_REFRESH;
                        }
                        cityAdapter.setList(doctorList);
                    }else{
                        mState=STATE_NONE;
                        // The reply can arrive after the fragment has left its activity, so the
                        // toast is skipped when there is none.
                        if(getActivity()!=null){
                            UIHelper.showToast(getActivity(),"没有医生", Toast.LENGTH_LONG);
                        }
                    }
                    swipyRefreshLayout.setRefreshing(false);
                    break;
                case WHAT_DID_MORE:
                    if(loadingDialog!=null&&loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    DoctorList doctorList1=(DoctorList) msg.obj;
                    if(doctorList1!=null&&!doctorList1.isEmpty()){
                        if(doctorList1.size()<10){
                            mState=STATE_NOMORE;
                        }else{
                            mState=STATE_LOADMORE;
                        }
                        // Appends after the rows already shown. For example, 10 rows on page 0
                        // plus 4 on page 1 leave 14 rows and STATE_NOMORE.
                        cityAdapter.addList(doctorList1);
                    }else{
                        if(getActivity()!=null){
                            Toast.makeText(getActivity(),"没有更多医生了",Toast.LENGTH_LONG).show();
                        }
                        // An empty next page resets to STATE_NONE, which blocks later refreshes as
                        // well as loads.
                        mState=STATE_NONE;
                    }
                    swipyRefreshLayout.setRefreshing(false);
                    break;
            }

        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Doctor d= (Doctor) parent.getItemAtPosition(position);
        if(d!=null){
            Intent intent=new Intent(getActivity(),DoctorDetailActivity.class);
            // putExtra accepts only Parcelable or Serializable objects, so Doctor must be one of
            // them.
            intent.putExtra("doctor",d);
            startActivity(intent);
        }
    }

    public void isWait(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("友情提示");
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onRefresh(int direction) {
        if(mState==STATE_NONE){
            Toast.makeText(getActivity(),"已经是最新的医生",Toast.LENGTH_LONG).show();
            swipyRefreshLayout.setRefreshing(false);
        }else{
            // A refresh starts again at page 0, and its result replaces the list.
            cityPage=0;
            loadData();
        }
    }

    @Override
    public void onLoad(int direction) {
        if(mState==STATE_NOMORE||mState==STATE_NONE){
            Toast.makeText(getActivity(),"没有更多医生了",Toast.LENGTH_LONG).show();
            swipyRefreshLayout.setRefreshing(false);
        }else{
            // The page is advanced before the thread starts, so the thread requests the new page.
            // It is not stepped back if that page comes back empty.
            cityPage+=1;
            loadingDialog.setLoadText("正在加载");
            loadingDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DoctorList list=UIHelper.getCityDoctors(city,cityPage);
                    Message msg=mUIHandler.obtainMessage(WHAT_DID_MORE);
                    msg.obj=list;
                    msg.sendToTarget();
                }
            }).start();
        }
    }
}
