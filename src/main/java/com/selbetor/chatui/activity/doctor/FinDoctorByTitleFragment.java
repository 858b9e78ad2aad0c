/*
 * Lists doctors of one professional title in a swipe-refresh list, a page at a time.
 * onActivityCreated reads the title from the arguments and loads page 0 if the network is up.
 * loadData and onLoad each start a thread that maps the title to a DoctorTitle value, fetches a
 * DoctorList and posts it to handler. handler replaces or appends to the adapter's list and
 * updates mState. onRefresh and onLoad check mState before fetching, and titlePage names the page
 * the next load-more asks for.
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
import com.selbetor.shared.datamodel.DoctorTitle;
import com.selbetor.ws.client.doctor.DoctorList;

public class FinDoctorByTitleFragment extends Fragment implements  AdapterView.OnItemClickListener,SwipyRefreshLayout.OnRefreshListener{
    private ListView listView;
    private FindDoctorAdapter titleAdapter;
    private LoadingDialog loadingDialog;
    private SwipyRefreshLayout swipyRefreshLayout;
    private String title;
    private int titlePage=0;
    private static final int WHAT_DID_REFRESH=1;
    private static final int WHAT_DID_MORE=2;
    public static final int STATE_NONE=0;
    public static final int STATE_REFRESH=1;
    public static final int STATE_LOADMORE=2;
    public static final int STATE_NOMORE=3;
    public static final int STATE_PRESSNONE=4;
    /**
     * Static, so every instance of this class shares it; it is a separate field from the city
     * fragment's mState.
     */
    public static  int mState=STATE_NONE;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.find_doctor_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The shared state is reset, so a new list does not page on what an earlier one left.
        mState=STATE_NONE;
        swipyRefreshLayout = (SwipyRefreshLayout) getView().findViewById(R.id.swiperefreshlayout);
        listView = (ListView) getView().findViewById(R.id.findoctor_list);
        swipyRefreshLayout.setOnRefreshListener(this);
        swipyRefreshLayout.setFirstIndex(0);
        titleAdapter=new FindDoctorAdapter(getActivity());
        loadingDialog=new LoadingDialog(getActivity());
        // A back press does not close the dialog; handler dismisses it when a result arrives.
        loadingDialog.setCancelable(false);
        listView.setAdapter(titleAdapter);
        listView.setOnItemClickListener(this);
        if(!CommonUtils.isNetWorkConnected(getActivity())){
            UIHelper.showToast(getActivity(),"网络不可用",2);
        }else{
            // Without a "title" argument this default is used, and loadData maps it to
            // DoctorTitle.senior.
            title=getArguments().getString("title","主任医师");
            loadData();
        }

    }

    private void loadData(){
        loadingDialog.setLoadText("正在获取数据...");
        loadingDialog.show();
        // Every call restarts paging at 0, so both the first load and a refresh replace the list
        // with page 0.
        titlePage=0;
        new Thread(new Runnable() {
            @Override
            public void run() {
               DoctorList list=null;
                // Only these three titles map to a DoctorTitle. Any other string leaves list null,
                // which handler treats like an empty result: STATE_NONE plus a toast.
                if(title.equals("主任医师")){
                    list=UIHelper.getTitleDoctors(titlePage,DoctorTitle.senior);
                }else if(title.equals("副主任医师")){
                    list=UIHelper.getTitleDoctors(titlePage,DoctorTitle.associate);
                }else if(title.equals("主治医师")){
                    list=UIHelper.getTitleDoctors(titlePage,DoctorTitle.attending);
                }
                Message msg=handler.obtainMessage(WHAT_DID_REFRESH);
                msg.obj=list;
                msg.sendToTarget();
            }
        }).start();
    }
    /**
     * Bound to the looper of the thread that constructs the fragment. Both fetch threads send
     * their results here, and the adapter and views are updated only here.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case WHAT_DID_REFRESH:
                    if(loadingDialog!=null&&loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    DoctorList refreshList= (DoctorList) msg.obj;
                    if(refreshList!=null&&!refreshList.isEmpty()){
                        // Fewer than 10 rows marks the last page. For example, 6 rows give
                        // STATE_NONE, which stops both refresh and load-more, while 10 rows give
                        // STATE_REFRESH and let onLoad ask for page 1.
                        if(refreshList.size()<10){
                            mState=STATE_NONE;
                        }else{
                            mState=STATE_REFRESH;
                        }
                        titleAdapter.setList(refreshList);
                    }else{
                        mState=STATE_NONE;
                        // The reply can arrive after the fragment is detached, so the toast needs
                        // a live activity.
                        if(getActivity()!=null){
                            UIHelper.showToast(getActivity(),"没有医生",Toast.LENGTH_LONG);
                        }
                    }
                    swipyRefreshLayout.setRefreshing(false);
                    break;
                case WHAT_DID_MORE:
                    if(loadingDialog!=null&&loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    DoctorList moreList= (DoctorList) msg.obj;
                    if(moreList!=null&&!moreList.isEmpty()){
                        // For example, pages of 10 and then 3 leave 13 rows and STATE_NOMORE. An
                        // empty next page resets mState to STATE_NONE instead.
                        if(moreList.size()<10){
                            mState=STATE_NOMORE;
                        }else{
                            mState=STATE_LOADMORE;
                        }
                        titleAdapter.addList(moreList);
                    }else{
                        mState=STATE_NONE;
                        if(getActivity()!=null){
                            Toast.makeText(getActivity(),"没有更多医生了",Toast.LENGTH_LONG).show();
                        }
                    }
                    swipyRefreshLayout.setRefreshing(false);
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast expects the adapter's items to be Doctor objects; a null item opens nothing.
        Doctor d= (Doctor) parent.getItemAtPosition(position);
        if(d!=null){
            Intent intent=new Intent(getActivity(),DoctorDetailActivity.class);
            intent.putExtra("doctor",d);
            startActivity(intent);
        }
    }



    @Override
    public void onRefresh(int index) {
        if(mState==STATE_NONE){
            Toast.makeText(getActivity(),"已经是最新的医生",Toast.LENGTH_LONG).show();
            swipyRefreshLayout.setRefreshing(false);
        }else{
            // loadData then sets its own text, shows the dialog again and resets titlePage to 0.
            loadingDialog.setLoadText("正在刷新...");
            loadingDialog.show();
            loadData();
        }
    }

    @Override
    public void onLoad(int index) {
        // Only STATE_REFRESH and STATE_LOADMORE fetch more; any other state ends the swipe with a
        // toast.
        if(mState==STATE_NOMORE||mState==STATE_NONE){
            Toast.makeText(getActivity(),"没有更多医生了",Toast.LENGTH_LONG).show();
            swipyRefreshLayout.setRefreshing(false);
        }else{
            loadingDialog.setLoadText("正在加载...");
            loadingDialog.show();
            // Incremented on the UI thread before the thread starts, so the fetch reads the new
            // page number. It is not reverted when that page comes back empty.
            titlePage+=1;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DoctorList list = null;
                    if (title.equals("主任医师")) {
                        list = UIHelper.getTitleDoctors(titlePage, DoctorTitle.senior);
                    } else if (title.equals("副主任医师")) {
                        list = UIHelper.getTitleDoctors(titlePage, DoctorTitle.associate);
                    } else if (title.equals("主治医师")) {
                        list = UIHelper.getTitleDoctors(titlePage, DoctorTitle.attending);
                    }
                    Message msg = handler.obtainMessage(WHAT_DID_MORE);
                    msg.obj = list;
                    msg.sendToTarget();
                }
            }).start();
        }
    }
}
