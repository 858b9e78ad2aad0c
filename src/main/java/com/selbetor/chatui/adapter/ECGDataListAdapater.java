/*
 * Backs a list of ECG recordings with ViewHolder rows showing collection time, heart rate,
 * automatic and manual diagnosis, plus two buttons that open ShowECGPlotActivity for the row's
 * record. Callers fill the adapter through setEcgDataList or addEcgDataList, which change the
 * adapter's own list and then call notifyDataSetChanged. getView reads that same list on every
 * bind, and the click listeners read it again at click time, so both use whatever entry sits at
 * the row's position at that moment.
 */
package com.selbetor.chatui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetor.chatui.activity.data.ShowECGPlotActivity;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.widget.MarqueeTextView;
import com.selbetor.shared.datamodel.ECGDataPassHelper;
import com.selbetor.shared.datamodel.util.ECGDataUtil;

import java.util.ArrayList;
import java.util.List;

public class ECGDataListAdapater extends BaseAdapter 
 {   	
 	private Context context;
 	private LayoutInflater lInflater;
    /**
     * Created empty in the constructor and kept for the adapter's lifetime; every method reads and
     * writes this one list object.
     */
    private List<ECGDataPassHelper> ecgDataList;  
    
    public ECGDataListAdapater(Context mContext)
    {
    	this.context = mContext;
    	this.lInflater = LayoutInflater.from(this.context);
    	this.ecgDataList = new ArrayList<ECGDataPassHelper>();
    }
    
    public List<ECGDataPassHelper> getEcgDataList() {
		return ecgDataList;
	}

	/**
	 * Copies the entries into the adapter's own list. Later changes to ecgList do not reach the
	 * adapter. The adapter's own list, handed back from getEcgDataList, is kept as it is.
	 */
	public void setEcgDataList(List<ECGDataPassHelper> ecgList) {
		if (ecgList != ecgDataList) {
			ecgDataList.clear();
			ecgDataList.addAll(ecgList);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Appends after the rows already held without checking for duplicates, so an entry passed
	 * twice is shown twice.
	 */
	public void addEcgDataList(List<ECGDataPassHelper> ecgList) {
		ecgDataList.addAll(ecgList);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return ecgDataList == null ? 0 : ecgDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return ecgDataList.get(position);
	}

	/**
	 * The row position doubles as the id, so an id follows the position, not the record, when the
	 * list changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		// A row is inflated only when no recycled view is offered; its child views are looked up
		// once and cached in a ViewHolder stored as the view's tag, which the else branch reads
		// back.
		if (convertView == null)
		{
 			vh = new ViewHolder();
			convertView = lInflater.inflate(R.layout.row_ecg_data, null);
			
			vh.timeTV = (TextView) convertView.findViewById(R.id.textView_collectionTime_normal);
			vh.heartTV = (TextView) convertView.findViewById(R.id.textView_heartbeat_number);
			vh.heartImageBG = (ImageView) convertView.findViewById(R.id.ecg_data_rateimg);
			vh.autoTV = (TextView) convertView.findViewById(R.id.textview_diag_auto_classtr);
			vh.manulTV = (TextView) convertView.findViewById(R.id.textview_diag_manual_classtr);
			vh.layout = (LinearLayout) convertView.findViewById(R.id.textView_diag_l2);
			vh.readBtn = (Button) convertView.findViewById(R.id.ecg_read_btn);
			vh.playBtn = (Button) convertView.findViewById(R.id.ecg_play_btn);
			vh.autoReuslt = (MarqueeTextView) convertView.findViewById(R.id.textView_diag_auto);
			vh.manulReuslt = (MarqueeTextView) convertView.findViewById(R.id.textView_diag_manual);
		
			convertView.setTag(vh);
		} 
		else {
			vh = (ViewHolder) convertView.getTag();
		}
		// A null entry skips all binding below, and no click listeners are set for it.
		if (ecgDataList.get(position) != null) {
			// Each text view is tagged with this row's record id, and the checks below compare
			// against these tags.
			vh.timeTV.setTag(ecgDataList.get(position).getId());
			vh.heartTV.setTag(ecgDataList.get(position).getId());
			vh.autoTV.setTag(ecgDataList.get(position).getId());
			vh.manulTV.setTag(ecgDataList.get(position).getId());

			// A missing time writes an empty string, so a recycled row does not keep a previous
			// row's time.
			if (ecgDataList.get(position).getTime()!=null && vh.timeTV.getTag().equals(ecgDataList.get(position).getId()))
				vh.timeTV.setText(ecgDataList.get(position).getTime()
						.toLocaleString());
			else
				vh.timeTV.setText("");
			
						
			vh.heartTV.setText(String.valueOf(ecgDataList.get(position).getHeartRate()));
			// The bounds are inclusive: 60 and 100 get the green heart and text, while 59 or 101
			// get the red ones.
			if (ecgDataList.get(position).getHeartRate() <= 100 && ecgDataList.get(position).getHeartRate() >= 60)  //正常
			{
				vh.heartImageBG.setBackgroundResource(R.drawable.heart_v);
				vh.heartTV.setTextColor(context.getResources().getColor(R.color.ecg_heart_green));
			} else {
				vh.heartImageBG.setBackgroundResource(R.drawable.heart_r);
				vh.heartTV.setTextColor(context.getResources().getColor(R.color.ecg_heart_red));
				
			}
			
			if (vh.autoTV.getTag().equals(ecgDataList.get(position).getId())) {
				String autoDiag = ecgDataList.get(position).getAutoDiagnosisResult();
				
				// The same diagnosis string feeds both helpers: one gives the class label for
				// autoTV, the other the result text for the scrolling MarqueeTextView.
				String autoClass =ECGDataUtil.getClassByJson(autoDiag);
				String autoResult =ECGDataUtil.getResuByJson(autoDiag);
				vh.autoTV.setText(autoClass);
				vh.autoReuslt.setText(autoResult);
			}
			
			if (vh.manulTV.getTag().equals(ecgDataList.get(position).getId())) {
				String manulDiag = ecgDataList.get(position).getManulDiagnosisResult();
				// A null or empty manual diagnosis hides the whole manual block. Both branches set
				// visibility because a recycled row may still carry the other state.
				if (TextUtils.isEmpty(manulDiag)) {
					vh.layout.setVisibility(View.GONE);
				} else {
					vh.layout.setVisibility(View.VISIBLE);
		
					String manulClass = ECGDataUtil.getClassByJson(manulDiag);
					String manulResult = ECGDataUtil.getResuByJson(manulDiag);
					vh.manulTV.setText(manulClass);
					vh.manulReuslt.setText(manulResult);
				}
			}
			
			// Both buttons start ShowECGPlotActivity with the record id under "data_id". Read
			// passes "animation" false and play passes true, and the id is fetched from the list
			// when the button is clicked.
			vh.readBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ShowECGPlotActivity.class);
					intent.putExtra("animation", false);
					intent.putExtra("data_id", ecgDataList.get(position).getId());
					context.startActivity(intent);
				}
			});
			
			vh.playBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ShowECGPlotActivity.class);
					intent.putExtra("animation", true);
					intent.putExtra("data_id", ecgDataList.get(position).getId());
					context.startActivity(intent);
				}
			});
			
		}
		return convertView;
	}
	
    /**
     * Holds one inflated row's child views so that rebinding does not repeat findViewById.
     */
    class ViewHolder
    {
      LinearLayout layout;
      TextView timeTV;
      TextView heartTV;
      TextView autoTV;
      TextView manulTV;
      MarqueeTextView autoReuslt;
      MarqueeTextView manulReuslt;
      Button readBtn;
      Button playBtn;
      ImageView heartImageBG;
    }
}
