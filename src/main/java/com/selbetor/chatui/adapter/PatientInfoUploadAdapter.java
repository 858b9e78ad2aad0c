/*
 * Shows a patient's uploaded photo records as rows with an upload time, a description and a
 * 1-based serial number, each with a delete button and a view button. A delete click first checks
 * the network, then deleteUploadInfo shows the loading dialog and calls
 * UIHelper.deletePatientUploadInfo on a worker thread. The worker reports back only by posting
 * 1109 or 1110 to the handler, which dismisses the dialog on the handler's thread. On 1110 the
 * handler also removes the photo from lists and refreshes the rows. The lists field is shared by
 * setLists/addInfo, getView and that handler.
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
import com.selbetor.shared.datamodel.PatientUploadPhoto;
import com.selbetor.shared.datamodel.ResultPassHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PatientInfoUploadAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference once setLists runs, so changes the caller makes to that list show up only
	 * after the next notifyDataSetChanged.
	 */
	private List<PatientUploadPhoto> lists;
	private LayoutInflater lInflater;
	private LoadingDialog loaDialog;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// delete failed
			case 1109:
				if (loaDialog.isShowing()) {
					loaDialog.dismiss();
				}
				Toast.makeText(mContext, "删除失败，请重试", Toast.LENGTH_LONG).show();
				break;
			// delete succeeded, drop the item from the list
			case 1110:
				if (loaDialog.isShowing()) {
					loaDialog.dismiss();
				}
				// remove(Object) drops the first element equal to pup; if setLists swapped the
				// list in the meantime and pup is absent, the list is left unchanged.
				PatientUploadPhoto pup = (PatientUploadPhoto)msg.obj;
				lists.remove(pup);
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public PatientInfoUploadAdapter(Context context) {
		mContext = context;
		loaDialog = new LoadingDialog(mContext);
		lInflater = LayoutInflater.from(mContext);
		lists = new ArrayList<PatientUploadPhoto>();
	}

	public List<PatientUploadPhoto> getLists() {
		return lists;
	}

	/**
	 * The held list is emptied before the swap, unless the caller hands that same list back.
	 * Afterwards the caller's list is shared, not copied.
	 */
	public void setLists(List<PatientUploadPhoto> lis) {
		if (this.lists != lis) this.lists.clear();
		this.lists = lis;
		notifyDataSetChanged();
	}

	public void addInfo(PatientUploadPhoto infoPhoto) {
		lists.add(infoPhoto);
		notifyDataSetChanged();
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
		// The id is the row position, not the photo id, so ids shift after a deletion.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		// A row is inflated once and its child views are cached in a ViewHolder stored as the tag;
		// recycled rows skip the findViewById lookups.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = lInflater.inflate(R.layout.patient_info_upload, null);
			vh.time = (TextView) convertView
					.findViewById(R.id.patient_upload_time);
			vh.serialNo = (TextView) convertView
					.findViewById(R.id.patient_upload_serialno);
			vh.msg = (TextView) convertView
					.findViewById(R.id.patient_upload_title);
			vh.deleteBtn = (Button) convertView
					.findViewById(R.id.patient_upload_delbtn);
			vh.scanBtn = (Button) convertView
					.findViewById(R.id.patient_upload_scanbtn);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// A null entry skips binding entirely, so a recycled row keeps the text and listeners it
		// last had.
		if (lists.get(position) != null) {
			final PatientUploadPhoto pup = lists.get(position);
			if (pup.getCreateTime() != null) {
				vh.time.setText("上传时间:" + sdf.format(pup.getCreateTime()));
			}
			vh.msg.setText(pup.getDescription());
			// Numbering follows position, e.g. the third row shows 3, and rows renumber after a
			// removal.
			vh.serialNo.setText(String.valueOf(position + 1));
			// Listeners are rebound on every call and capture the final pup, so a recycled row
			// always acts on the item it currently shows.
			vh.deleteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!CommonUtils.isNetWorkConnected(mContext)) {
						Toast.makeText(mContext, "网络不可用", Toast.LENGTH_SHORT)
								.show();
					} else {
						deleteUploadInfo(pup);
					}
				}
			});
			vh.scanBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							PatientUploadBigImage.class);
					intent.putExtra("type", "nomal");
					// The photo id is unboxed and sent as a long extra, alongside a fixed type
					// string.
					intent.putExtra("id", pup.getId().longValue());
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * The dialog is shown on the calling thread before the worker starts; its result reaches the
	 * UI only through handler messages.
	 */
	protected void deleteUploadInfo(final PatientUploadPhoto pup) {
		loaDialog.setLoadText("正在删除，请稍候...");
		loaDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				ResultPassHelper rph = UIHelper.deletePatientUploadInfo(pup);
				// A null result or one whose value is not "success" posts 1109.
				if (rph == null) {
					handler
							.sendEmptyMessage(1109);

				} else {
					if (rph.getValue().equals("success")) {
						// The cache key is the fixed prefix plus the id, e.g. id 42 gives
						// "reg_pati_nomal42", and it is cleared before success is posted.
						CacheManager.deleteCache(mContext,
								"reg_pati_nomal" + pup.getId());
						Message msg = handler
								.obtainMessage(1110);
						// The message carries the photo so the handler knows which entry to
						// remove.
						msg.obj = pup;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(1109);
					}
				}
			}
		}).start();

	}

	/**
	 * Caches one row's child views; it is stored as the row view's tag.
	 */
	class ViewHolder {
		TextView time;
		TextView serialNo;
		TextView msg;
		Button deleteBtn;
		Button scanBtn;
	}
}
