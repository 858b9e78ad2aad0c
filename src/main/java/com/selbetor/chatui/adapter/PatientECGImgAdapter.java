/*
 * Lists a patient's uploaded ECG photos as numbered rows, each with a diagnosis date, a delete
 * button and a view button. Delete first checks for a network connection, then runs the server
 * call on a new thread. The result comes back through the handler, which works on the looper of
 * the thread that created the adapter. Message 1110 carries the photo in msg.obj and removes it
 * from the list before a redraw. Message 1109 shows a failure toast. Both messages dismiss the
 * loading dialog. View starts PatientUploadBigImage with type "ecg" and the photo id.
 */
package com.selbetor.chatui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.activity.profile.PatientUploadBigImage;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.CacheManager;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.shared.datamodel.ECGPhoto;
import com.selbetor.shared.datamodel.ResultPassHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PatientECGImgAdapter extends BaseAdapter {

	private List<ECGPhoto> lists;
	
	private LayoutInflater lInflater;
	private Context mContext;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	/**
	 * One shared loading dialog serves every row's delete. It is shown in deleteUploadInfo and
	 * dismissed by the handler.
	 */
	private LoadingDialog loaDialog;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1109://删除失败
				if(loaDialog.isShowing()){
					loaDialog.dismiss();
				}
				Toast.makeText(mContext, "删除失败，请重试", 
						Toast.LENGTH_LONG).show();
				break;
			case 1110://删除成功
				if(loaDialog.isShowing()){
					loaDialog.dismiss();
				}
				ECGPhoto p = (ECGPhoto) msg.obj;
				// Removes the first element equal to the photo object captured at bind time, then
				// refreshes the rows.
				lists.remove(p);
				notifyDataSetChanged();
				break;
			}
		}
	};
	
	public List<ECGPhoto> getLists() {
		return lists;
	}

	public void setLists(List<ECGPhoto> lists) {
		// The old list is cleared only when a different list is passed in. After that the adapter
		// keeps the caller's list object.
		if(this.lists != lists) this.lists.clear();
		this.lists = lists;
		notifyDataSetChanged();
	}
	
	/**
	 * Appends one photo to the end of the list and redraws, so it appears as the last numbered
	 * row.
	 */
	public void addInfo(ECGPhoto infoPhoto){
		this.lists.add(infoPhoto);
		notifyDataSetChanged();
	}

	public PatientECGImgAdapter(Context context){
		this.mContext = context;
		loaDialog = new LoadingDialog(mContext);
		lInflater = LayoutInflater.from(mContext);
		lists = new ArrayList<ECGPhoto>();
	}
	
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vl = null;
		if(convertView==null){
			vl = new ViewHolder();
			convertView = lInflater.inflate(R.layout.patient_info_upload, null);
			vl.time = (TextView) convertView.findViewById(R.id.patient_upload_time);
			vl.serialNo = (TextView) convertView.findViewById(R.id.patient_upload_serialno);
			vl.msg = (TextView) convertView.findViewById(R.id.patient_upload_title);
			vl.deleteBtn = (Button) convertView.findViewById(R.id.patient_upload_delbtn);
			vl.scanBtn = (Button) convertView.findViewById(R.id.patient_upload_scanbtn);
			convertView.setTag(vl);
		}else{
			vl=(ViewHolder) convertView.getTag();
		}
		
		if(lists.get(position) != null){
			final ECGPhoto pup = lists.get(position);
			// The time view is hidden on every row, and the diagnosis date goes in the title view
			// instead. A null date clears the title so a recycled row shows no stale text.
			vl.time.setVisibility(View.INVISIBLE);
			if(pup.getDiagnoseTime() != null){
				vl.msg.setText(sdf1.format(pup.getDiagnoseTime()));
			}else{
				vl.msg.setText("");
			}
			// Numbering is 1-based and follows position, so deleting row 2 of 3 renumbers the old
			// row 3 as 2.
			vl.serialNo.setText(String.valueOf(position+1));
			// Listeners are set again on every bind so that a recycled row's buttons act on the
			// photo pup that the row now shows.
			vl.deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//判断是否有可用网络
					if (!CommonUtils.isNetWorkConnected(mContext)) {
						Toast.makeText(mContext, "网络不可用", 
								Toast.LENGTH_SHORT).show();
					} else {
						deleteUploadInfo(pup);
					}
				}
			});
			
			vl.scanBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PatientUploadBigImage.class);
					intent.putExtra("type", "ecg");
					// longValue unboxes the Long id, so the photo must have an id before the view
					// button is used.
					intent.putExtra("id", pup.getId().longValue());
					mContext.startActivity(intent);
				}
			});
		}
		
		return convertView;
	}

	protected void deleteUploadInfo(final ECGPhoto pup) {
		loaDialog.setLoadText("正在删除，请稍候...");
		loaDialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs off the main thread. A null result or any value other than "success"
				// reports failure with 1109.
				ResultPassHelper rph = UIHelper.deletePatientECGIMG(pup);
				if(rph==null){
					handler.sendEmptyMessage(1109);
				}else if(rph.getValue().equals("success")){
					// The cached entry for this photo, keyed "reg_pati_ecg" plus its id, is
					// removed before the success message is sent.
					CacheManager.deleteCache(mContext, "reg_pati_ecg"+pup.getId());
					Message msg = handler.obtainMessage(1110);
					msg.obj = pup;
					handler.sendMessage(msg);
				}else{
					handler.sendEmptyMessage(1109);
				}
			}
		}).start();
	}
	
	class ViewHolder{
		TextView time;
		TextView msg;
		TextView serialNo;
		Button deleteBtn;
		Button scanBtn;
	}
}
