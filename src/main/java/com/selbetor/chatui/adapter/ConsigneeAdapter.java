/*
 * Lists order addresses as rows of name, phone and joined address, with a red HTML prefix on the
 * default address. setOAS copies a new list in and refreshes the view. getView binds each row and
 * makes its edit text open the detail screen for that address, with the result sent back to the
 * hosting activity under ConsigneesActivity.EDIT_ORDERADDRESS.
 */
package com.selbetor.chatui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbetor.chatui.activity.finance.ConsigneeDetailActivity;
import com.selbetor.chatui.activity.finance.ConsigneesActivity;
import com.selbetor.chatui.patient.R;
import com.selbetor.shared.datamodel.OrderAddress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConsigneeAdapter extends BaseAdapter{
	/**
	 * This is an Activity rather than a plain Context because the edit click calls
	 * startActivityForResult on it.
	 */
	private Activity context;
	private List<OrderAddress> oas;
	private LayoutInflater inflater;
	
	private String source = "<font color='red'>[默认地址]</font>";
	
	
	public ConsigneeAdapter(Activity context){
		this.context=context;
		this.inflater=LayoutInflater.from(this.context);
		
		oas = new ArrayList<OrderAddress>();
	}

	@Override
	public int getCount() {
		return oas.size();
	}

	@Override
	public Object getItem(int position) {
		return oas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class ViewHolder{
		TextView name;
		TextView phone;
		TextView address;
		TextView edit;
	}
	

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Row views are looked up once, when a row is first inflated, and kept in its tag, so a
		// recycled row skips findViewById.
		if(convertView==null){
			holder=new ViewHolder();
			convertView = inflater.inflate(R.layout.consignee_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.consignee_item_name);
			holder.phone = (TextView) convertView.findViewById(R.id.consignee_item_phone);
			holder.address = (TextView) convertView.findViewById(R.id.consignee_item_address);
			holder.edit = (TextView) convertView.findViewById(R.id.consignee_item_edit);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.name.setText(oas.get(position).getName());
		holder.phone.setText(oas.get(position).getCellPhone());
		// The parts are joined with no separator: province A, city B and address C give ABC.
		String address = oas.get(position).getProvince()+oas.get(position).getCity()+oas.get(position).getAddress();
		if(oas.get(position).isDef()){
			holder.address.setText(Html.fromHtml(source+address));
		}else{
			holder.address.setText(address);
		}
		// The listener is set on every bind, so a recycled row opens the address now at its
		// position, not the one it first showed.
		holder.edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ConsigneeDetailActivity.class);
				intent.putExtra("address", (Serializable)oas.get(position));
				context.startActivityForResult(intent, ConsigneesActivity.EDIT_ORDERADDRESS);
			}
		});
		return convertView;
	}

	/**
	 * Copies the elements, so later changes to the caller's list do not reach the adapter until
	 * setOAS runs again.
	 */
	public void setOAS(List<OrderAddress> oas){
		this.oas.clear();
		this.oas.addAll(oas);
		notifyDataSetChanged();
	}
}
