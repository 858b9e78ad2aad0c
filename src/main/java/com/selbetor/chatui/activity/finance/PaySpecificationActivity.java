/*
 * Lists the registered user's payment transactions for a chosen time range. initView selects
 * position 0 and calls getChargeRecord. Tapping the date filter opens a popup list of ranges over
 * a dimmed backdrop. Choosing a position stores it and calls getChargeRecord again.
 * getChargeRecord turns the position into rangeStart and starts GetPatientPayTransactionService.
 * That task fetches the records from the current token's service on a worker thread, sorts them in
 * getPatientPayTransaction, and replaces the adapter contents.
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
import com.selbetor.shared.datamodel.PatientPayTransaction;
import com.selbetor.ws.client.patientpaytrans.PatientPayTransactionList;
import com.selbetor.ws.client.patientpaytrans.SelbeTorPatientPayTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import retrofit.RestAdapter;

public class PaySpecificationActivity extends BaseActivity {
    /**
     * A label's position is what getChargeRecord passes to StringUtil.getTimeLong, so the order of
     * labels must match the ranges that method computes.
     */
    private static String[] DateSelectionArray = {
                    "最近一周", "最近二周", "最近一个月",
                    "最近二个月", "最近三个月", "最近半年","最近一年","全部"};
    
	private PopupWindow mSpinner;
	private ListView listView;
	private PaidDataListAdapater adapter;
	private LoadingDialog loaDialog;
	/**
	 * Written on the main thread before the task starts and read in doInBackground, so it must be
	 * set before execute is called.
	 */
	long rangeStart;
	private String timeStr;
	private int index=-1;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_paid_data);
		initView();
        TextView tv=(TextView) findViewById(R.id.title_name);
		tv.setText("付费明细");
	}
	
	private void initView() {
		listView=(ListView) findViewById(R.id.table_content);  
		loaDialog=new LoadingDialog(this);
		// The resource id 1 is never used for rows, because getView inflates its own row layout.
		adapter=new PaidDataListAdapater(this,1,new ArrayList<PatientPayTransaction>());
		listView.setAdapter(adapter);

        final TextView dateFilter=(TextView) findViewById(R.id.filter_tv_date);
        dateFilter.setClickable(true);
        dateFilter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The green colour and up arrow stay until the popup's dismiss listener restores
				// black and the down arrow.
				showDateSelection(dateFilter);
				//文字和箭头改为绿色
                dateFilter.setTextColor(getResources().getColor(R.color.btn_green_noraml));
				dateFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_arrow_up, 0);
			}
		});
        
        dateFilter.setText("最近一周");
		timeStr="最近一周";
        index=0;
        
        // Initial load for the first label, matching the text set above.
        getChargeRecord(index);
	}
	
	
	private void getChargeRecord(int i) {
		 // rangeStart is updated even when offline. In that case only a toast is shown and the
		 // list keeps its previous rows.
		 rangeStart=StringUtil.getTimeLong(i);
		if(!CommonUtils.isNetWorkConnected(this)){
			UIHelper.showToast(this, "网络不可用", 2);
		}
		else{
			// The user's ID card number is the task's single parameter and becomes params[0].
			new GetPatientPayTransactionService().execute(AppPatientApplication.getInstance().getRegisteredUser().getIdCardNo());
		}
		
	}

	public void back(View view){
		this.finish();
	}
	
    @SuppressLint("InflateParams")
	private void showDateSelection(final TextView dateFilter) {
        View filterContainer=findViewById(R.id.filter_container);
        // The dim layer is shown first so the list popup opens above it. The spinner's dismiss
        // listener closes it.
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
			
			// The size taken from listView is then overridden by setWindowLayoutMode, which makes
			// it full width and wraps the height. The popup is focusable, so it takes touches and
			// the back key.
			mSpinner=new PopupWindow(popupView,listView.getWidth(), listView.getHeight(), true);
			mSpinner.setWindowLayoutMode(-1, -2);
	        // An empty background drawable is set because PopupWindow needs a background to
	        // dismiss on outside taps.
	        mSpinner.setBackgroundDrawable(new BitmapDrawable(getWindow().getContext().getResources()));
	        mSpinner.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				
				public void onDismiss() {
					
					blackBg.dismiss();
					dateFilter.setTextColor(getResources().getColor(R.color.black_deep));
					dateFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.black_arrow_down, 0);
				}
			});
	        
	        // The popup is anchored under the filter text's grandparent, offset down by 1 pixel.
	        mSpinner.showAsDropDown((View) dateFilter.getParent().getParent(), 0, 1);
	}
    
    /**
     * Creates a focusable, full-screen, semi-transparent layer below the filter container and
     * returns it so the caller can dismiss it.
     */
    private PopupWindow showBlackBg(View filterContainer){
    	View bgView=new View(this);
    	bgView.setBackgroundColor(getResources().getColor(R.color.transparent_dark_bg));
        PopupWindow blackBg=new  PopupWindow(bgView, -1, -1, true);
		blackBg.showAsDropDown(filterContainer, 0, 1);
		return blackBg;
	}
	
	
	/**
	 * Non-static inner task: it reads rangeStart and writes into adapter and loaDialog of the
	 * activity that started it.
	 */
	public class GetPatientPayTransactionService extends AsyncTask<String, Void, PatientPayTransactionList>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loaDialog.show();
			loaDialog.setLoadText("");
		}

		@Override
		protected PatientPayTransactionList doInBackground(String... params) {
			Date d = new Date();
			// The current time is the end of the range, so each run covers rangeStart up to the
			// moment it runs.
			return getPatientPayTransaction(params[0],rangeStart,d.getTime());
		}
		
		@Override
		protected void onPostExecute(PatientPayTransactionList order) {
			if (loaDialog.isShowing()) {
				loaDialog.dismiss();
			}
			// On a null result the toast is shown and the old rows stay in the list.
			if (order == null) {
				Toast.makeText(PaySpecificationActivity.this, "没有获取到数据", Toast.LENGTH_LONG)
						.show();
				return;
			} else {
				Iterator<PatientPayTransaction> it = order.iterator();
				// The old rows are cleared before the new ones are added, so the list shows only
				// the latest range.
				adapter.clear();
				while (it.hasNext()) {
					adapter.add(it.next());
				}

			}
		}

	}

	/**
	 * Draws each payment as time, receiver, note and amount in row_paid_data_history.
	 */
	private class PaidDataListAdapater extends ArrayAdapter<PatientPayTransaction>{

		public PaidDataListAdapater(Context context, int textViewResourceId,
				List<PatientPayTransaction> objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused. Every field is written on each call so a recycled row never shows
			// another record's values.
			if(convertView==null){
				convertView=View.inflate(getContext(), R.layout.row_paid_data_history, null);
			}
			PatientPayTransaction trans=getItem(position);
			TextView t1=(TextView) convertView.findViewById(R.id.textview_paid_time);
			// Date.toLocaleString formats the time in the device's default locale.
			t1.setText(getItem(position).getTime().toLocaleString());
			TextView t2=(TextView) convertView.findViewById(R.id.receiver_name);
			t2.setText(trans.getReceiverName());
			
			TextView t4=(TextView) convertView.findViewById(R.id.textview_order_detail);
			t4.setText(trans.getNote());
			
			TextView t3=(TextView) convertView.findViewById(R.id.textview_amount);
			// The amount is shown with the "元" suffix. For example, 12.5 becomes "12.5元".
			t3.setText(trans.getAmount()+"元");
			return convertView;
		}
	}
	
	/**
	 * Returns null when there is no token or when any step throws. Otherwise it returns the list
	 * sorted in place by its elements' natural order.
	 */
	private PatientPayTransactionList getPatientPayTransaction(String idNo,long start,long end){
		PatientPayTransactionList ret;
		try {
			RestAdapter restAdapter = UIHelper.getByteRestAdapter();

			SelbeTorPatientPayTransaction service = restAdapter
					.create(SelbeTorPatientPayTransaction.class);
			
			// A start of -1 from getTimeLong sends -1 as both bounds.
			if(start==-1)
				start=end=-1;
			
			AuthToken authToken=UIHelper.getAuthToken("RegisteredUser");
			if(authToken==null)
				return null;
			
			
			ret = service.getTransactioByRegisteredUserId("Bearer "+authToken.getAccess_token(), idNo, start,  end);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		java.util.Collections.sort(ret);
		return ret;
	}
	
}
