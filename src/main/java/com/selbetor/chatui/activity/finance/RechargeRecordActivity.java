/*
 * Lists the registered user's public-fund recharge records for a chosen time range. initView
 * selects the first range and calls getChargeRecord. getChargeRecord turns the position into
 * rangeStart and starts GetPublicFundAccountTransactionsService. The date filter opens a popup
 * list over a dimmed backdrop, and a choice reloads with the new position. The task shows a
 * loading dialog naming the range and fetches on a worker thread through
 * getPublicFundAccountTransactions, which sorts the records. It then replaces the adapter contents
 * with the sorted records.
 */
package com.selbetor.chatui.activity.finance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.StringUtil;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.PublicFundAccountTransaction;
import com.selbetor.ws.client.pubtrans.PublicFundAccountTransactionList;
import com.selbetor.ws.client.pubtrans.SelbeTorPublicFundTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import retrofit.RestAdapter;

public class RechargeRecordActivity extends BaseActivity {
    /**
     * Positions here feed StringUtil.getTimeLong, so each label must stay at the index of its
     * range.
     */
    private static String[] DateSelectionArray = {
                    "最近一周", "最近二周", "最近一个月",
                    "最近二个月", "最近三个月", "最近半年","最近一年","全部"};
    
	private PopupWindow mSpinner;
	private ListView listView;
	private RechargeDataListAdapater adapter;
	LoadingDialog loaDialog;
	/**
	 * Set on the main thread in getChargeRecord before the task starts, and read by
	 * doInBackground.
	 */
	long rangeStart;
	private String timeStr;
	private int index=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_recharge_record);
		TextView tv=(TextView) findViewById(R.id.title_name);
		tv.setText("充值记录");
		// The title is set before initView, which already starts the first fetch.
		initView();
	}
	
	private void initView() {
		
		listView=(ListView) findViewById(R.id.table_content);  
		loaDialog=new LoadingDialog(this);
		// The resource id 1 is not used for rows, because getView inflates row_recharge_data
		// itself.
		adapter=new RechargeDataListAdapater(this,1,new ArrayList<PublicFundAccountTransaction>());
		listView.setAdapter(adapter);
		
        final TextView dateFilter=(TextView) findViewById(R.id.filter_tv_date);
        dateFilter.setClickable(true);
        dateFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup's dismiss listener turns the text back to black with a down arrow.
				showDateSelection(dateFilter);
				//文字和箭头改为绿色
                dateFilter.setTextColor(getResources().getColor(R.color.btn_green_noraml));
				dateFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_arrow_up, 0);
				
			}
		});
        
        dateFilter.setText("最近一周");
        timeStr="最近一周";
        index=0;
        
        // First load uses index 0, the label written just above.
        getChargeRecord(index);
	}
	
	private void getChargeRecord(int i) {
		 // Recomputed even without a network, where only a toast follows and the list is
		 // unchanged.
		 rangeStart=StringUtil.getTimeLong(i);
		if(!CommonUtils.isNetWorkConnected(this)){
			UIHelper.showToast(this, "网络不可用", 2);
		}
		else{
		  // The ID card number reaches doInBackground as params[0].
		  new GetPublicFundAccountTransactionsService().execute(AppPatientApplication.getInstance().getRegisteredUser().getIdCardNo());
		}
	}

	public void back(View view){
		this.finish();
	}
	
    @SuppressLint("InflateParams")
	private void showDateSelection(final TextView dateFilter) {
        View filterContainer=findViewById(R.id.filter_container);
        // The dim layer goes up before the list popup so the list sits on top. The spinner's
        // dismiss listener closes both.
        final PopupWindow blackBg=showBlackBg(filterContainer);

        LayoutInflater inflater=getLayoutInflater();
        View popupView=inflater.inflate(R.layout.filter_spinner, null);
        ListView dateListView=(ListView)popupView.findViewById(R.id.filter_spinner_list);
			dateListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, DateSelectionArray));
			dateListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3){
					mSpinner.dismiss();
					timeStr=DateSelectionArray[position];
					dateFilter.setText(timeStr);
					index=position;
					getChargeRecord(index);
				}
			});
			
			
			// setWindowLayoutMode then replaces the list-sized bounds with full width and wrapped
			// height. Focusable so the popup takes touches and the back key.
			mSpinner=new PopupWindow(popupView,listView.getWidth(), listView.getHeight(), true);
			mSpinner.setWindowLayoutMode(-1, -2);
	        // PopupWindow needs a background drawable to close on outside taps.
	        mSpinner.setBackgroundDrawable(new BitmapDrawable(getWindow().getContext().getResources()));
	        mSpinner.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				
				public void onDismiss() {
					blackBg.dismiss();
					dateFilter.setTextColor(getResources().getColor(R.color.black_deep));
					dateFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.black_arrow_down, 0);
					
				}
			});
	        
	        // Dropped below the filter text's grandparent, 1 pixel lower.
	        mSpinner.showAsDropDown((View) dateFilter.getParent().getParent(), 0, 1);
	}
    
    /**
     * Full-screen, focusable, semi-transparent layer under the filter container. The caller owns
     * dismissing it.
     */
    private PopupWindow showBlackBg(View filterContainer){
    	View bgView=new View(this);
    	bgView.setBackgroundColor(getResources().getColor(R.color.transparent_dark_bg));
        PopupWindow blackBg=new  PopupWindow(bgView, -1, -1, true);
		blackBg.showAsDropDown(filterContainer, 0, 1);
		return blackBg;
	}
	
	/**
	 * Inner task that uses the activity's rangeStart, timeStr, adapter and loaDialog.
	 */
	public class GetPublicFundAccountTransactionsService extends AsyncTask<String, Void, PublicFundAccountTransactionList>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loaDialog.show();
			// Names the chosen range in the loading text. For example, timeStr "最近一周" shows
			// "获取最近一周数据".
			loaDialog.setLoadText("获取" + timeStr + "数据");
		}
		@Override
		protected PublicFundAccountTransactionList doInBackground(String... params) {
			Date d = new Date();
			// The current time goes in as start and rangeStart goes in as end.
			// getPublicFundAccountTransactions swaps them back when calling the service.
			return getPublicFundAccountTransactions(params[0],d.getTime(),rangeStart);
		}
		
		@Override
		protected void onPostExecute(PublicFundAccountTransactionList order) {
			if (loaDialog.isShowing()) {
				loaDialog.dismiss();
			}
			// A null result shows a toast and leaves the current rows in place.
			if (order == null) {
				Toast.makeText(RechargeRecordActivity.this, "没有获取到数据", Toast.LENGTH_LONG)
						.show();
				return;
			} else {
				Iterator<PublicFundAccountTransaction> it = order.iterator();
				// Clearing first makes the list show only the newly fetched range.
				adapter.clear();
				while (it.hasNext()) {
					adapter.add(it.next());
				}

			}
		}

	}

	private class RechargeDataListAdapater extends ArrayAdapter<PublicFundAccountTransaction>{

		public RechargeDataListAdapater(Context context, int textViewResourceId,
				List<PublicFundAccountTransaction> objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reused rows are rewritten on every call, including the two label views below.
			if(convertView==null){
				convertView=View.inflate(getContext(), R.layout.row_recharge_data, null);
			}
			TextView t=(TextView) convertView.findViewById(R.id.recharge_date);
			// Date.toLocaleString uses the device's default locale.
			t.setText(getItem(position).getTime().toLocaleString());
			TextView t1=(TextView) convertView.findViewById(R.id.recharge_amount);
			// Amount followed by "元". For example, 50 shows as "50元".
			t1.setText(getItem(position).getAmount()+"元");
			TextView t2=(TextView) convertView.findViewById(R.id.recharge_type);
			// The payment method is written only when chargePath is set; otherwise it is cleared,
			// so a reused row does not keep another record's method.
			if(getItem(position).getChargePath()!=null){
				t2.setText(getItem(position).getChargePath().getText());
			}else{
				t2.setText("");
			}
			
			TextView t3=(TextView) convertView.findViewById(R.id.recharge_amount_tv);
			t3.setText("充值金额：");
			TextView t4=(TextView) convertView.findViewById(R.id.recharge_type_tv);
			t4.setText("支付方式：");
			return convertView;
		}
		
	}
	
	/**
	 * The bounds are boxed Longs so they can be sent as null. Returns null when there is no token
	 * or the call throws. Otherwise it returns the list sorted in place by its elements' natural
	 * order.
	 */
	private PublicFundAccountTransactionList getPublicFundAccountTransactions(String idNo,Long start,Long end){
		PublicFundAccountTransactionList ret=null;
		try {
			RestAdapter restAdapter = UIHelper.getByteRestAdapter();

			SelbeTorPublicFundTransaction service = restAdapter
					.create(SelbeTorPublicFundTransaction.class);
			// end carries rangeStart here. When getTimeLong gave -1, both bounds are sent as null.
			if(end==-1){
				// The comparison unboxes end, and afterwards both are null, so no range is sent.
				start=end=null;
			}
			AuthToken authToken=UIHelper.getAuthToken("RegisteredUser");
			if(authToken==null)
				return ret;
			
		
			// Passed as (end, start), which is (rangeStart, now), so the service gets the range's start
			// before its end, the same order as PaySpecificationActivity uses.
			ret = service.getTransactioByRegisteredUserId("Bearer "+authToken.getAccess_token() , idNo,end, start);
			
		} catch (Exception e) {
			// Any exception is printed and null is returned, which onPostExecute reports with a
			// toast.
			e.printStackTrace();
			return ret;
		}
		// Sorting happens on the worker thread, before onPostExecute adds the rows in this order.
		java.util.Collections.sort(ret);
		return ret;
	}
	
}
