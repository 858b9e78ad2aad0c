/*
 * Shows one patient's blood sugar readings as a scatter chart, either for today by meal-time type
 * or for the past week for one chosen type. The day and week radio buttons and the popup type
 * picker all go through getSugar. getSugar shows the progress dialog and fetches on a worker
 * thread, then posts message 10 carrying the list and the time type to the handler. The handler
 * runs on the main thread and either draws the chart or shows a notice dialog. The patient read in
 * onCreate must be set before any fetch, because the worker reads its ID card number.
 */
package com.selbetor.chatui.activity.profile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.adapter.BloodModelAdapter;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.DateUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.GraphicView;
import com.selbetor.shared.datamodel.BloodSugar;
import com.selbetor.shared.datamodel.BloodSugarType;
import com.selbetor.shared.datamodel.Patient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class BloodSugarActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private Patient patient;
	private BloodModelAdapter bloodAdapter;

	private TextView title;
	private RadioButton dayBtn;
	private RadioButton weekBtn;
	private RadioGroup radioGroup;
	private WebView webView;
	private GraphicView graphicView;
	private TextView sugarType;
	private LinearLayout sugarTypeLayout;

	private ProgressDialog pDialog;
	private View popupView;
	private PopupWindow popupWindow;

	private List<String> listXLabels;// X轴的数据
	private Map<Integer, String> mapWeek;// 一周星期的数据

	/**
	 * Labels for the week-mode type picker; the index of each label is the position that
	 * getSugarTypeBySelect maps to a BloodSugarType, so the two must keep the same order.
	 */
	private String[] typeClass = new String[] { "早餐前", "早餐后一小时", "早餐后两小时",
			"午餐前", "午餐后一小时", "午餐后两小时", "晚餐前", "晚餐后一小时", "晚餐后两小时", "睡前", "其它" };

	String todayNotice = "该用户没有今天的血糖数据";
	String weekNotice = "选定时间段内，该用户没有血糖数据";

	/**
	 * sdfS turns the current time into a bare date, and sdfL parses that date with " 00:00" or "
	 * 23:59" appended to get the day's bounds.
	 */
	private SimpleDateFormat sdfL = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private SimpleDateFormat sdfS = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blood_sugar);
		Intent intent = getIntent();
		// With no intent, neither views nor data are set up, so no fetch runs with a null patient.
		if (intent != null) {
			patient = (Patient) intent
					.getSerializableExtra("patient");
			initView();
			initData();
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.title_name);
		dayBtn = (RadioButton) findViewById(R.id.blood_sugar_day);
		weekBtn = (RadioButton) findViewById(R.id.blood_sugar_week);
		radioGroup = (RadioGroup) findViewById(R.id.blood_sugar_rg);
		webView = (WebView) findViewById(R.id.blood_sugar_webview);
		graphicView = (GraphicView) findViewById(R.id.blood_sugar_scat);
		sugarType = (TextView) findViewById(R.id.blood_sugar_type);
		sugarTypeLayout = (LinearLayout) findViewById(R.id.blood_sugar_typel1);

		// Day mode is shown highlighted from the start because initData fetches today's readings
		// first.
		dayBtn.setTextColor(getResources().getColor(
				R.color.radio_btn_color_p));
		weekBtn.setTextColor(getResources().getColor(
				R.color.radio_btn_color_n));
		radioGroup.setOnCheckedChangeListener(this);
		sugarType.setOnClickListener(this);
	}

	private void initData() {
		mapWeek = DateUtils.getWeekLabel();
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("正在获取数据...");
		pDialog.setCancelable(false);
		bloodAdapter = new BloodModelAdapter(this);

		title.setText("血糖档案");
		webView.loadUrl("file:///android_asset/blood_sugar.html");

		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, "没有网络，不能查看数据", Toast.LENGTH_LONG).show();
		} else {
			// Time type 1 is today, passed with no sugar type; the handler later uses the same 1
			// to pick the chart style and notice.
			getSugar(1, null);
		}
	}

	/**
	 * 关闭本页
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * Radio点击事件
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.blood_sugar_day:
			dayBtn.setTextColor(getResources().getColor(
					R.color.radio_btn_color_p));
			weekBtn.setTextColor(getResources().getColor(
					R.color.radio_btn_color_n));
			// The type picker only applies to the week view, so it is hidden here.
			sugarTypeLayout.setVisibility(View.GONE);
			if (!CommonUtils.isNetWorkConnected(this)) {
				Toast.makeText(this, "没有网络，不能查看数据", Toast.LENGTH_LONG).show();
				graphicView.setVisibility(View.INVISIBLE);
			} else {
				getSugar(1, null);
			}
			break;
		case R.id.blood_sugar_week:
			dayBtn.setTextColor(getResources().getColor(
					R.color.radio_btn_color_n));
			weekBtn.setTextColor(getResources().getColor(
					R.color.radio_btn_color_p));
			sugarTypeLayout.setVisibility(View.VISIBLE);
			// Week mode always restarts at the first label, and the fetch below asks for
			// beforeBreakfast to match it.
			sugarType.setText("早餐前");
			if (!CommonUtils.isNetWorkConnected(this)) {
				Toast.makeText(this, "没有网络，不能查看数据", Toast.LENGTH_LONG).show();
				graphicView.setVisibility(View.INVISIBLE);
			} else {
				getSugar(2, BloodSugarType.beforeBreakfast);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 绘制血糖
	 */
	private void drawSuagrScatter(int type, List<BloodSugar> listBloodSugar) {
		// x and y are filled index by index, one pair per reading, so they stay the same length as
		// the list.
		Double[] x = new Double[listBloodSugar.size()];
		Double[] y = new Double[listBloodSugar.size()];
		if (type == 1) {
			listXLabels = DateUtils.getListSugarType();
			for (int i = 0; i < listBloodSugar.size(); i++) {
				if (listBloodSugar.get(i).getType() != BloodSugarType.other) {
					// In day mode a reading sits at its type's enum ordinal plus 0.8, for example
					// ordinal 3 plots at 3.8; the other type is placed at its ordinal plus 1.0
					// instead.
					x[i] = listBloodSugar.get(i).getType().ordinal() + 0.8;
				} else {
					x[i] = listBloodSugar.get(i).getType().ordinal() + 1.0;
				}
				y[i] = listBloodSugar.get(i).getNumber();
			}
			// setData takes the values first and the positions second.
			graphicView.setData(y, x, listXLabels, 50, 10, 12,
					GraphicView.ViewStyle.Scatter, "");
			graphicView.invalidate();
		} else if (type == 2) {
			listXLabels = DateUtils.getListWeekLabel();
			for (int i = 0; i < listBloodSugar.size(); i++) {
				Date d = listBloodSugar.get(i).getCreateTime();
				// In week mode the x position comes from the reading's creation time, placed
				// through the weekday map loaded in initData.
				x[i] = DateUtils.getDoubleByDate2(mapWeek, d);
				y[i] = listBloodSugar.get(i).getNumber();
			}
			graphicView.setData(y, x, listXLabels, 50, 10, 7, GraphicView.ViewStyle.Scatter,
					" ");
			graphicView.invalidate();
		}
	}

	/**
	 * 根据条件获得血糖数据
	 * 
	 * @param timeType
	 * @param sugarType
	 */
	private void getSugar(final int timeType, final BloodSugarType sugarType) {
		// The dialog is shown before the thread starts and is dismissed only by the handler (or
		// onDestroy); it cannot be cancelled by the user.
		pDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String currentDate = sdfS.format(new Date());
				Date startDate;
				// Week mode starts at DateUtils.getLastWeek(); day mode starts at today 00:00, and
				// both end at today 23:59.
				if (timeType == 2) {
					startDate = DateUtils.getLastWeek();
				} else {
					try {
						startDate = sdfL.parse(currentDate + " 00:00");
					} catch (ParseException e) {
						e.printStackTrace();
						// If parsing fails, the bound falls back to the current moment rather than
						// aborting the fetch.
						startDate = new Date();
					}
				}
				Date enDate;
				try {
					enDate = sdfL.parse(currentDate + " 23:59");
				} catch (ParseException e) {
					e.printStackTrace();
					enDate = new Date();
				}
				// The same start and end millis are passed twice, as the time range and again as
				// the last two arguments.
				List<BloodSugar> sugarLists = UIHelper.getSugarList(
						startDate.getTime(), enDate.getTime(),
						patient.getIdCardNo(), sugarType,
						startDate.getTime(), enDate.getTime());
				Message msg = handler.obtainMessage(10);
				msg.obj = sugarLists;
				// The time type travels in the message bundle so the handler knows which chart and
				// which notice to use.
				Bundle data = new Bundle();
				data.putInt("timeType", timeType);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 血糖类型选择器
	 * 
	 * @param dateFilter
	 * @param type
	 */
	@SuppressLint("InflateParams")
	private void showDateSelection(final TextView dateFilter,
			final String[] type) {
		// A new popup and view are built on every call, and the field is replaced; onClick
		// dismisses the old one first.
		popupView = getLayoutInflater().inflate(R.layout.blood_model_type, null);
		// The popup is as wide as the anchor text view and 320 pixels tall.
		popupWindow = new PopupWindow(popupView, dateFilter.getWidth(),
				320);
		ListView typeListView = (ListView) popupView
				.findViewById(R.id.filter_spinner_list);
		bloodAdapter.setNameList(type);
		typeListView.setAdapter(bloodAdapter);
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Picking an item relabels the anchor and refetches week data for the mapped type.
				popupWindow.dismiss();
				String timeStr = type[position];
				dateFilter.setText(timeStr);
				BloodSugarType sugarType = getSugarTypeBySelect(position);
				getSugar(2, sugarType);
			}
		});
		popupWindow.setFocusable(true);
		// A focusable popup with a background drawable is dismissed by an outside touch or the
		// back key, which then fires the listener below.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// The listener restores the down arrow; onClick sets the up arrow after opening.
				dateFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.black_arrow_down, 0);
			}
		});
		popupWindow.showAsDropDown(dateFilter, 0, 1);
	}

	/**
	 * 根据选择位置，改变血糖类型
	 * 
	 * @param position
	 * @return
	 */
	protected BloodSugarType getSugarTypeBySelect(int position) {
		// Positions 0 to 10 follow the order of typeClass; any other position yields null.
		return position == 0 ? BloodSugarType.beforeBreakfast
				: position == 1 ? BloodSugarType.afterBreakfastOneHour
						: position == 2 ? BloodSugarType.afterBreakfastTwoHour
								: position == 3 ? BloodSugarType.beforeLunch
										: position == 4 ? BloodSugarType.afterLunchOneHour
												: position == 5 ? BloodSugarType.afterLunchTwoHour
														: position == 6 ? BloodSugarType.beforeSupper
																: position == 7 ? BloodSugarType.afterSupperOneHour
																		: position == 8 ? BloodSugarType.afterSupperTwoHour
																				: position == 9 ? BloodSugarType.beforeSleep
																						: position == 10 ? BloodSugarType.other
																								: null;
	}

	/**
	 * View点击事件
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.blood_sugar_type) {
			// Closes a popup that is already open before showDateSelection overwrites the
			// popupWindow field.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			showDateSelection(sugarType, typeClass);
			sugarType.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.green_arrow_up, 0);
		}
	}

	/** Set in onDestroy (Activity.isDestroyed needs API 17). */
	private boolean destroyed;

	/**
	 * Created as a field on the main thread, so handleMessage runs there and can touch the views
	 * the worker threads cannot.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A fetch that ends after the screen is destroyed (e.g. rotated) has no window to show on.
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case 10:// 获取血糖
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				@SuppressWarnings("unchecked")
				List<BloodSugar> sugarList = (List<BloodSugar>) msg.obj;
				int typeSugar = msg.getData().getInt("timeType");
				String notice = null;
				// Only time types 1 and 2 set a notice; any other value leaves it null.
				if (typeSugar == 1) {
					notice = todayNotice;
				} else if (typeSugar == 2) {
					notice = weekNotice;
				}
				// A null or empty list hides the chart and shows the notice instead of drawing an
				// empty plot.
				if (sugarList != null && !sugarList.isEmpty()) {
					graphicView.setVisibility(View.VISIBLE);
					drawSuagrScatter(typeSugar, sugarList);
				} else {
					isNoticeDialog(notice);
					graphicView.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Dialog提示框
	 */
	private void isNoticeDialog(String message) {
		// The dialog cannot be cancelled, so it closes only through its single button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("友情提示");
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		// The progress dialog goes with the window, even while a fetch is still running.
		if (pDialog != null) {
			pDialog.dismiss();
		}
		super.onDestroy();
	}

}
