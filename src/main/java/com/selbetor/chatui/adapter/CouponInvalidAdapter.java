/*
 * Shows coupons (Bonus records) as coupon_item rows styled as used up or expired. setBonuList
 * swaps in the list to show and triggers a redraw. getView then binds one row at a time: it picks
 * backgrounds, labels, units and text colors by the coupon's type, formats the start and end
 * dates, and picks a stamp image from the remaining count. Only the emergency check, regular check
 * and money types get type-specific styling; the date reset, instruction color and stamp apply to
 * every non-null coupon.
 */
package com.selbetor.chatui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbetor.chatui.patient.R;
import com.selbetor.shared.datamodel.Bonus;
import com.selbetor.shared.datamodel.BonusType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class CouponInvalidAdapter extends BaseAdapter {
	/**
	 * Starts empty. setBonuList may replace it with the caller's list or with null, and getCount
	 * treats null as zero rows.
	 */
	private List<Bonus> bonuList;
	private Context context;
	private LayoutInflater lInflater;
	/**
	 * One formatter is shared by every row bound in getView; it prints the day only and drops the
	 * time of day.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	public CouponInvalidAdapter(Context context){
		this.context = context;
		this.lInflater = LayoutInflater.from(context);
		bonuList = new ArrayList<Bonus>();
	}

	@Override
	public int getCount() {
		return bonuList==null?0:bonuList.size();
	}

	@Override
	public Object getItem(int position) {
		return bonuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids shift whenever the list is replaced.
		return position;
	}
	
	/**
	 * Caches a row's views so each is found once, when the row is first inflated; the row view's
	 * tag holds the holder for reuse.
	 */
	class ViewHolder{
		TextView couponTypeName1, couponTypeName2,couponTotal,couponMTn,couponMT,couponMTT,
			couponStarTime,couponEfftDay,couponDeadLine,couponInstructions;
		RelativeLayout leftLayout,rightLayout;
		ImageView invalidStamp;
		
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = lInflater.inflate(R.layout.coupon_item, null);
			
			holder.couponDeadLine = (TextView)convertView.findViewById(R.id.coupon_item_deadline);
			holder.couponEfftDay = (TextView)convertView.findViewById(R.id.coupon_item_efftday);
			holder.couponInstructions = (TextView)convertView.findViewById(R.id.coupon_item_instructions);
			holder.couponMT = (TextView)convertView.findViewById(R.id.coupon_item_mt);
			holder.couponMTn = (TextView)convertView.findViewById(R.id.coupon_item_mtn);
			holder.couponMTT = (TextView)convertView.findViewById(R.id.coupon_item_mtt);
			holder.couponStarTime = (TextView)convertView.findViewById(R.id.coupon_item_startime);
			holder.couponTotal = (TextView)convertView.findViewById(R.id.coupon_item_total);
			holder.couponTypeName1 = (TextView)convertView.findViewById(R.id.coupon_item_typename1);
			holder.couponTypeName2 = (TextView)convertView.findViewById(R.id.coupon_item_typename2);
			holder.invalidStamp = (ImageView)convertView.findViewById(R.id.coupon_item_invalid_stamp);
			holder.leftLayout = (RelativeLayout)convertView.findViewById(R.id.coupon_item_leftl);
			holder.rightLayout = (RelativeLayout)convertView.findViewById(R.id.coupon_item_rightl);
			convertView.setTag(holder);
		}else{
			holder  = (ViewHolder)convertView.getTag();
		}
		
		Bonus bonus = bonuList.get(position);
		// A null entry is returned without binding, so the row keeps whatever it was inflated or
		// last bound with.
		if(bonus!=null){
			// A recycled row may hold another coupon's dates.
			holder.couponStarTime.setText("");
			holder.couponDeadLine.setText("");
			// Types are matched by ordinal, which selects the same case as comparing the enum
			// constants. Each of the three branches sets the same views, so a recycled row is
			// fully overwritten when it moves between these types.
			if(bonus.getType().ordinal()==BonusType.free_emg_check.ordinal()){
				holder.rightLayout.setBackgroundResource(R.drawable.coupon_check_left);
				holder.leftLayout.setBackgroundResource(R.drawable.coupon_urgent_invalid);
				holder.couponTypeName2.setText("紧急心电复核券");
				holder.couponMTT.setText("次");
				// MT shows the remaining count, and total shows the limit with a unit: times 2 and
				// limit 5 give 2 and 5次.
				holder.couponMT.setText(bonus.getTimes()+"");
				holder.couponInstructions.setText("请在紧急复核时使用");
				// createTime goes to format as it is, while expireTime is wrapped in a Date as
				// epoch milliseconds. A null time leaves the field empty from the reset above.
				if(null!=bonus.getCreateTime())
					holder.couponStarTime.setText(sdf.format(bonus.getCreateTime()));
				if(null!=bonus.getExpireTime())
					holder.couponDeadLine.setText(sdf.format(new Date(bonus.getExpireTime())));
				holder.couponTotal.setText(bonus.getLimit()+"次");
				holder.couponTypeName1.setText("紧急心电复核券");
				holder.couponTypeName2.setTextColor(context.getResources().getColor(R.color.color_cccccc));
				holder.couponMTn.setTextColor(context.getResources().getColor(R.color.color_cccccc));
				holder.couponMTT.setTextColor(context.getResources().getColor(R.color.color_cccccc));
				holder.couponEfftDay.setTextColor(context.getResources().getColor(R.color.text_white));
				holder.couponStarTime.setTextColor(context.getResources().getColor(R.color.text_white));
				holder.couponDeadLine.setTextColor(context.getResources().getColor(R.color.text_white));
				holder.couponTotal.setTextColor(context.getResources().getColor(R.color.text_white));
				holder.couponTypeName1.setTextColor(context.getResources().getColor(R.color.text_white));
				holder.couponMT.setTextColor(context.getResources().getColor(R.color.color_9a9a9a));
			}
			//首选医生常规复核都是免费的
			else if(bonus.getType().ordinal()==BonusType.free_regular_check.ordinal()){
				holder.rightLayout.setBackgroundResource(R.drawable.coupon_check_left);
				holder.leftLayout.setBackgroundResource(R.drawable.coupon_regular_invalid);
				holder.couponTypeName2.setText("首选医生心电复核券");
				holder.couponMTT.setText("次");
				holder.couponMT.setText(bonus.getTimes()+"");
				holder.couponInstructions.setText("请在首选医生复核时使用");
				if(null!=bonus.getCreateTime())
					holder.couponStarTime.setText(sdf.format(bonus.getCreateTime()));
				if(null!=bonus.getExpireTime())
					holder.couponDeadLine.setText(sdf.format(new Date(bonus.getExpireTime())));
				holder.couponTotal.setText(bonus.getLimit()+"次");
				holder.couponTypeName1.setText("首选医生心电复核券");
				holder.couponTypeName2.setTextColor(context.getResources().getColor(com.selbetor.ecg.common.R.color.color_999999));
				holder.couponMTn.setTextColor(context.getResources().getColor(com.selbetor.ecg.common.R.color.color_999999));
				holder.couponMTT.setTextColor(context.getResources().getColor(com.selbetor.ecg.common.R.color.color_999999));
				holder.couponEfftDay.setTextColor(context.getResources().getColor(R.color.text_white));
				holder.couponStarTime.setTextColor(context.getResources().getColor(R.color.text_white));
				holder.couponDeadLine.setTextColor(context.getResources().getColor(R.color.text_white));
				holder.couponTotal.setTextColor(context.getResources().getColor(R.color.text_white));
				holder.couponTypeName1.setTextColor(context.getResources().getColor(R.color.text_white));
				holder.couponMT.setTextColor(context.getResources().getColor(R.color.color_9a9a9a));
			}
			//代金券
			else if(bonus.getType().ordinal()==BonusType.bonus_money.ordinal()){
				// For money, the right layout takes the invalid money drawable and the left takes
				// the shared money drawable. This is the reverse of the check types, whose invalid
				// drawable sits on the left.
				holder.rightLayout.setBackgroundResource(R.drawable.coupon_invalidmoney_left);
				holder.leftLayout.setBackgroundResource(R.drawable.coupon_money_right);
				holder.couponTypeName2.setText("代金券");
				holder.couponMTT.setText("元");
				holder.couponMT.setText(bonus.getTimes()+"");
				holder.couponInstructions.setText("请在复核或咨询时使用");
				if(null!=bonus.getCreateTime())
					holder.couponStarTime.setText(sdf.format(bonus.getCreateTime()));
				if(null!=bonus.getExpireTime())
					holder.couponDeadLine.setText(sdf.format(new Date(bonus.getExpireTime())));
				holder.couponTotal.setText(bonus.getLimit()+"元");
				holder.couponTypeName1.setText("代金券");
				// Unlike the check branches, this one puts text_white on the type name and unit
				// texts and color_999999 on the dates, total and first name.
				holder.couponTypeName2.setTextColor(context.getResources().getColor(R.color.text_white));
				holder.couponMTn.setTextColor(context.getResources().getColor(R.color.text_white));
				holder.couponMTT.setTextColor(context.getResources().getColor(R.color.text_white));
				holder.couponEfftDay.setTextColor(context.getResources().getColor(com.selbetor.ecg.common.R.color.color_999999));
				holder.couponStarTime.setTextColor(context.getResources().getColor(com.selbetor.ecg.common.R.color.color_999999));
				holder.couponDeadLine.setTextColor(context.getResources().getColor(com.selbetor.ecg.common.R.color.color_999999));
				holder.couponTotal.setTextColor(context.getResources().getColor(com.selbetor.ecg.common.R.color.color_999999));
				holder.couponTypeName1.setTextColor(context.getResources().getColor(com.selbetor.ecg.common.R.color.color_999999));
				holder.couponMT.setTextColor(context.getResources().getColor(R.color.color_cccccc));
			}
			// Applied after the branches, so every non-null coupon gets the same instruction color
			// whatever its type.
			holder.couponInstructions.setTextColor(context.getResources().getColor(com.selbetor.ecg.common.R.color.color_333333));
			// The stamp depends only on the remaining count, not on the dates: times 0 or below
			// gives coupon_stamp_finish, and times 3 gives coupon_stamp_expired.
			if(0>=bonus.getTimes()){
				holder.invalidStamp.setBackgroundResource(R.drawable.coupon_stamp_finish);
			}else{
				holder.invalidStamp.setBackgroundResource(R.drawable.coupon_stamp_expired);
			}
			// Shown for every non-null coupon; nothing in this adapter hides it again.
			holder.invalidStamp.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, so changes to that list need another
	 * notifyDataSetChanged. A null list shows no rows.
	 */
	public void setBonuList(List<Bonus> bonuList){
		this.bonuList = bonuList;
		notifyDataSetChanged();
	}

}
