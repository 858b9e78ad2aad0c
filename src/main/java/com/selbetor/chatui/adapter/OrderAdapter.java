/*
 * Shows consultation orders as list rows with doctor, patient, time, a status label and a preview
 * line. The preview depends on the order status. Accepted orders show the last message and unread
 * count of the doctor's chat conversation from EMChatManager. Completed orders show the last
 * locally stored message for that order, read through EMMessageDao, along with the fee. Rejected,
 * placed and canceled orders show their note or fixed text. Both message previews pass through
 * getMessageDigest, which reduces any message type to short text, and then through SmileUtils for
 * emoji spans. The message view's tag holds the order id so that a recycled row can be checked
 * against the order it now shows.
 */
package com.selbetor.chatui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.db.EMMessageDao;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.SmileUtils;
import com.selbetor.shared.datamodel.Order;
import com.selbetor.shared.datamodel.OrderStatus;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private List<Order> orderList;
	
	public OrderAdapter(Context c){
		context = c;
		orderList = new ArrayList<Order>();
		layoutInflater = LayoutInflater.from(context);
	}
	
	public List<Order> getOrderList() {
		return this.orderList;
	}

	public void setOrderList(List<Order> orderList) {
		// The old list is cleared only when a different list is passed in, so handing back the
		// same list does not empty it. The adapter then keeps the caller's list object itself.
		if(this.orderList != orderList) this.orderList.clear();
		this.orderList = orderList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list and an empty list both count as zero rows.
		return (orderList == null || orderList.isEmpty()) ? 0 : orderList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when there are no orders. Otherwise the position must be inside the list.
		return (orderList == null || orderList.isEmpty()) ? null : orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null; 
		// Only a new row inflates row_order and looks up its views. Recycled rows reuse the holder
		// stored in the tag.
		if(convertView == null) {
			vh = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.row_order, null);
			vh.doctorName = (TextView) convertView
					.findViewById(R.id.problemlist_doctor_name);
			vh.message = (TextView) convertView
					.findViewById(R.id.problemlist_textview_question);
			vh.patientName = (TextView) convertView
					.findViewById(R.id.problemlist_textview_patient);
			vh.rateBar = (RatingBar) convertView
					.findViewById(R.id.problemlist_ratingbar_assess);
			vh.status = (TextView) convertView
					.findViewById(R.id.problemlist_textview_status);
			vh.time = (TextView) convertView
					.findViewById(R.id.problemlist_textview_time);
			vh.unreadLabel = (TextView) convertView.findViewById(R.id.unread_msg);
			vh.price = (TextView) convertView.findViewById(R.id.textview_price);
			vh.list_item_layout = (LinearLayout) convertView.findViewById(R.id.list_item_layout);
			
			convertView.setTag(vh);
		}else{  
             vh = (ViewHolder)convertView.getTag();  
         } 
		
		if(orderList.get(position) != null){
			// The order id must be stored in the tag before showInProcessOrderBriefMessage, which
			// compares the tag with this order's id.
			vh.message.setTag(orderList.get(position).getId());
			vh.doctorName.setText("医生:"+orderList.get(position).getDoctorName());
			if(orderList.get(position).getCreationTime() !=null){
				vh.time.setText(orderList.get(position).getCreationTime().toLocaleString());
			}
			// A recycled row may hold another order's fee and unread badge.
			vh.price.setText("");
			vh.unreadLabel.setVisibility(View.INVISIBLE);
			// Status is stored as an int and compared with OrderStatus ordinals, so the stored
			// values must follow the enum's declaration order. For example, a status equal to
			// completed.ordinal() shows the fee text built from getPrice.
			if(orderList.get(position).getStatus() == OrderStatus.placed.ordinal()){
				vh.status.setText("新订单");
				vh.message.setText("请求咨询。");
				vh.unreadLabel.setVisibility(View.INVISIBLE);
			}else if(orderList.get(position).getStatus() == OrderStatus.accepted.ordinal()){
				vh.status.setText("答复中");
				showInProcessOrderBriefMessage(vh, orderList.get(position));
			}else if(orderList.get(position).getStatus() == OrderStatus.rejected.ordinal()){
				vh.status.setText("已拒绝");
				vh.message.setText(orderList.get(position).getNote());
			}else if(orderList.get(position).getStatus() == OrderStatus.completed.ordinal()){
				vh.status.setText("已完成咨询");
				vh.price.setText("咨询费:"+orderList.get(position).getPrice()+"元");
				showCompletedOrderBriefMessage(vh.message, orderList.get(position));
			}else if(orderList.get(position).getStatus() == OrderStatus.canceled.ordinal()){
				vh.status.setText("取消咨询");
				vh.message.setText("您已取消该医生的咨询");
			}
			
			vh.patientName.setText("用户:"+ orderList.get(position).getUserName());
			
		}
		
		
		return convertView;
	}
	
	private void showInProcessOrderBriefMessage(ViewHolder holder, Order order){
		String easeId = order.getDoctorEasename();
		// Without a doctor ease name there is no conversation to read. The preview is set to
		// blanks, and the badge stays hidden from the reset in getView.
		if(easeId == null){
			holder.message.setText("   ");
		}else{
			// The preview and the unread count both come from the chat SDK's conversation for the
			// doctor's ease name.
			EMConversation conversation = EMChatManager.getInstance().getConversation(easeId);
			if(conversation != null){
				// only update the text if the recycled view still belongs to this order
				if(holder.message.getTag().equals(order.getId())){
					EMMessage lastMsg = conversation.getLastMessage();
					if(lastMsg != null){
						holder.message.setText(SmileUtils.getSmiledText(context, getMessageDigest(lastMsg, context)),
								TextView.BufferType.SPANNABLE);
					}else{
						holder.message.setText("请求咨询。");
					}
				}
			
				// The unread badge follows the conversation even when the tag check fails. When no
				// conversation exists, the badge stays hidden.
				if(conversation.getUnreadMsgCount() > 0){
					holder.unreadLabel.setVisibility(View.VISIBLE);
					holder.unreadLabel.setText(String.valueOf(conversation.getUnreadMsgCount()));
				}else{
					holder.unreadLabel.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private void showCompletedOrderBriefMessage(TextView message, Order order){
		if(order.getDoctorEasename() == null){
			message.setText("   ");
		}else{
			// A new DAO is built on every bind, scoped to the user name of the current application
			// user.
			EMMessageDao dao = new EMMessageDao(context, AppPatientApplication
					.getInstance()
					.getUserName());
			
			// Messages are read from the local store, filtered by the doctor's ease name and the
			// order id, and the last one in the list is shown. If none are found, the preview is
			// left blank.
			List<EMMessage> emMessages = dao.getMessagesByOrderId(order.getDoctorEasename(), order.getId());
			if(emMessages.size()> 0){
				EMMessage lastMessage = emMessages.get(emMessages.size()-1);
				message.setText(SmileUtils.getSmiledText(context, getMessageDigest(lastMessage, context)),
						TextView.BufferType.SPANNABLE);
			}else{
				message.setText("   ");
			}
		}
	}

	/**
	 * Looks up a string resource through the given context. getMessageDigest uses it for its type
	 * labels.
	 */
	String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}
	
	/**
	 * 根据消息内容和消息类型获取消息内容提示
	 * 
	 * @param message
	 * @param context
	 * @return
	 */
	private String getMessageDigest(EMMessage message, Context context) {
		String digest = "";
		// Builds the digest from the message type. Only a received location returns early; every
		// other known type falls through to the final return.
		switch (message.getType()) {
		case LOCATION: // 位置消息
			// A received location fills the location_recv format string with the sender id from
			// getFrom. A sent location uses only the location_prefix text.
			if (message.direct == EMMessage.Direct.RECEIVE) {
				digest = getString(context, R.string.location_recv);
				digest = String.format(digest, message.getFrom());
				return digest;
			} else {
				digest = getString(context, R.string.location_prefix);
			}
			break;
		case IMAGE: // 图片消息
			ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
			// An image preview is the picture label with the image body's file name appended
			// directly, with no separator.
			digest = getString(context, R.string.picture) + imageBody.getFileName();
			break;
		case VOICE:// 语音消息
			digest = getString(context, R.string.voice);
			break;
		case VIDEO: // 视频消息
			digest = getString(context, R.string.video);
			break;
		case TXT: // 文本消息
			// The is_voice_call attribute defaults to false, so a text message without it shows
			// its raw text. When the attribute is true, the voice_call label is put in front of
			// that text.
			if (!message.getBooleanAttribute("is_voice_call", false)) {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = txtBody.getMessage();
			} else {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = getString(context, R.string.voice_call) + txtBody.getMessage();
			}
			break;
		case FILE: // 普通文件消息
			digest = getString(context, R.string.file);
			break;
		default:
			// For any other type the method prints to stderr and returns an empty string, so the
			// preview shows nothing.
			System.err.println("error, unknow type");
			return "";
		}

		return digest;
	}
	

	/**
	 * Row view cache kept in each row's tag. price and unreadLabel are reset on every bind because
	 * recycled rows carry over the values from their last order.
	 */
	private class ViewHolder {
		TextView doctorName;
		TextView unreadLabel;
		TextView time;
		TextView message;
		TextView status;
		TextView patientName;
		RatingBar rateBar;
		TextView price;
		LinearLayout list_item_layout;
	}

}
