/*
 * Shows invoice details read from a company setting and lets the user call customer service.
 * onCreate binds the two text views, then getCompanySet fetches the setting on a worker thread and
 * posts it to handler, which fills both views on the main thread. The views must be bound before
 * the fetch starts because handler writes to them. Tapping the second view opens a call dialog
 * through onContantCustom.
 */
package com.selbetor.chatui.activity.finance;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.CompanySetting;
import com.selbetor.shared.datamodel.CompanySettingConstant;
import com.selbetor.ws.client.company.SelbeTorCompanySet;

import retrofit.RestAdapter;

public class InvoiceActivity extends BaseActivity {

	private TextView tv1;
	private TextView tv2;
	
	
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views. It receives the setting posted by getCompanySet.
	 */
	@SuppressLint("HandlerLeak") Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			CompanySetting cs=(CompanySetting)msg.obj;
			// A null setting or null value leaves both views with their layout text.
			if(cs==null||cs.getValue()==null)
				return;
			// The value holds two parts joined by "<br>". For example, "A<br>B" gives "A" in tv1
			// and "B" in tv2.
			String[] datas=cs.getValue().split("<br>");
			tv1.setText(datas[0]);
			tv2.setText(datas[1]);
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice);
		TextView tv=(TextView) findViewById(R.id.title_name);
		tv.setText("发票信息");
		
		tv1=(TextView) findViewById(R.id.invoice_tv1);
		tv2=(TextView) findViewById(R.id.invoice_tv2);
		
		// Starts the background fetch only after tv1 and tv2 are assigned.
		getCompanySet();
		
		tv2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onContantCustom();
			}
		}); 
		
	}
	
	/**
	 * Builds a dialog that cannot be dismissed by back or an outside tap, so only one of its two
	 * buttons closes it.
	 */
	public void onContantCustom(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage("拨打客服电话：01012345678");
		builder.setPositiveButton(R.string.make_phone, new DialogInterface.OnClickListener() {
			private Intent intent;

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_CALL dials the number directly instead of opening the dialer.
				intent= new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+"01012345678"));
                startActivity(intent);
				dialog.dismiss();
			};
		});
		
		builder.setNegativeButton(R.string.cancel_phone, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.setCancelable(false);
		builder.show();
		
	}
	
	/**
	 * Runs the blocking REST call off the main thread and hands the result, which may be null, to
	 * handler through a message.
	 */
	private void getCompanySet() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				CompanySetting cs=getInvoiceSet();
				System.out.println(cs);
				Message msg=handler.obtainMessage();
				msg.obj=cs;
				msg.sendToTarget();
			}
		}).start();
		
	}

	/**
	 * Returns null when there is no "RegisteredUser" token or when the call throws, because the
	 * exception is only printed.
	 */
	private CompanySetting getInvoiceSet() {
		RestAdapter restAdapter =UIHelper.getRestAdapter();
		CompanySetting ret = null;
		 AuthToken authToken=UIHelper.getAuthToken("RegisteredUser");
		 if(authToken==null)
			 return null;
		try {
			// The setting is looked up by the enum constant's name, not by a display label.
			String restful=CompanySettingConstant.invoiceInfo.name();
			SelbeTorCompanySet service = restAdapter.create(SelbeTorCompanySet.class);
			String accessKey="Bearer "+authToken.getAccess_token();
			ret =service.getByShortName(accessKey, restful);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	public void back(View view) {
		finish();
	}
}
