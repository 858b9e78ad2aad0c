/*
 * Lets the user search doctors by city, by professional title or by specialty, showing each result
 * list as a fragment swapped into the fragment container through initFragment with type 0, 1 or 2.
 * On creation it reads the located province and city from the application object and opens the
 * city list for that place. The city and title labels each open a drop-down popup, held in
 * mSpinner, over a separate dark background popup; the drop-down's dismiss listener closes the
 * background and restores the label's down arrow. The city picker is two linked lists: picking a
 * province reloads the city list, and picking a city opens the city fragment and closes the popup.
 */
package com.selbetor.chatui.activity.doctor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.activity.BaseFragmentActivity;
import com.selbetor.chatui.model.City;
import com.selbetor.chatui.model.Province;
import com.selbetor.chatui.model.ProvinceParse;
import com.selbetor.chatui.patient.R;

import java.util.List;

/**
 * 查找名医
 * 
 */
public class FindTheDoctorActivity extends BaseFragmentActivity {
	/**
	 * 根据城市标签
	 */
	private TextView cityTV;
	/**
	 * 根据职称
	 */
	private TextView titleTV;
	/**
	 * 按擅长
	 */
	private TextView bannerTV;
	
	/**
	 * Location taken from the application object; when it is null no default city is set.
	 */
	private BDLocation bDLoction;
	/**
	 * Row background colours for the province and city lists; colorPress marks the selected row
	 * and colorNomal every other row.
	 */
	private int colorNomal;
	private int colorPress;
	private String cityStr;
	private String proviceStr;
	/**
	 * Stays null unless a province is known; otherwise it holds the district when province and
	 * city names match, or the city name.
	 */
	private String defaultCity = null;
	private ListView cityListView;
	private ListView provinceListView;
	/**
	 * Province and city data built from two raw resources in onCreate; both picker lists read from
	 * it.
	 */
	private ProvinceParse parse;
	private CityAdapter cityAdapter;
	private ProvinceAdapter pcAdapter;
	/**
	 * Province whose cities are listed; set by onProvinChange and read by CityClickListener to
	 * build the fragment argument.
	 */
	private Province currentProvince;
	
	private String[] titles;
	private FrameLayout frameLayout;
	
	private TextView titleName;

	/**
	 * The one drop-down popup currently in use; the label click handlers do nothing while it is
	 * showing, and the list item handlers dismiss it.
	 */
	private PopupWindow mSpinner;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.find_doctor);
		titleName = (TextView)findViewById(R.id.title_name);
		titleName.setText("查找名医");
		
		// Title options shown in the title drop-down.
		titles = getResources().getStringArray(R.array.select_doctor_title);
		colorPress = getResources().getColor(R.color.listview_gray_bkg_pressed);
		colorNomal = getResources().getColor(R.color.listview_gray_bkg);
		initView();
		// Built after initView, which does not use it; only showCitySelection reads it, and that
		// runs later on a click.
		parse = ProvinceParse.build(this, R.raw.province, R.raw.cities);
	}
	/**
	 * 初始化视图
	 */
	private void initView() {
		frameLayout = (FrameLayout) findViewById(R.id.fragment_container);
		
		cityTV = (TextView) findViewById(R.id.filter_tv_city);
		titleTV = (TextView) findViewById(R.id.filter_tv_title);
		bannerTV = (TextView) findViewById(R.id.filter_tv_banner);
		//根据城市
		cityTV.setClickable(true);
		cityTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops a second popup from opening over one that is still showing.
				if (mSpinner != null && mSpinner.isShowing()) {
					return;
				}
				
				//显示选择城市的窗口
				showCitySelection();
				
				// Highlights the city label in green with an up arrow; the popup's dismiss
				// listener later restores only the arrow, not the colours.
				bannerTV.setTextColor(getResources().getColor(R.color.black_deep));
				titleTV.setTextColor(getResources().getColor(R.color.black_deep));
				cityTV.setTextColor(getResources().getColor(R.color.btn_green_noraml));
				cityTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_arrow_up, 0);
				
			}
		});
		//根据职称
		titleTV.setClickable(true);
		titleTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSpinner != null && mSpinner.isShowing()) {
					return;
				}
				showTitleSelection(titles);
				bannerTV.setTextColor(getResources().getColor(R.color.black_deep));
				titleTV.setTextColor(getResources().getColor(R.color.btn_green_noraml));
				titleTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_arrow_up, 0);
				cityTV.setTextColor(getResources().getColor(R.color.black_deep));
			}
		});
		//按擅长
		bannerTV.setClickable(true);
		bannerTV.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				bannerTV.setTextColor(getResources().getColor(R.color.btn_green_noraml));
				// The specialty list gets an empty argument, and the other two labels go back to
				// their default texts.
				initFragment("", 2);
				titleTV.setText("按职称");
				titleTV.setTextColor(getResources().getColor(R.color.black_deep));
				cityTV.setText("按城市");
				cityTV.setTextColor(getResources().getColor(R.color.black_deep));
			}
		});
		bDLoction = AppPatientApplication.getInstance().getLocation();
		//实例化当前位置的城市
		if (bDLoction != null) {
			cityStr = bDLoction.getCity();
			proviceStr = bDLoction.getProvince();
			// Example: province "A", city "A", district "B" gives defaultCity "B"; province "A",
			// city "C" gives "C".
			if (!TextUtils.isEmpty(proviceStr)) {
				if (proviceStr.equals(cityStr)) {
					defaultCity = bDLoction.getDistrict();
				}else {
					defaultCity = cityStr;
				}
			}
			
			// The label keeps its layout text unless a city or district was resolved.
			if (!TextUtils.isEmpty(defaultCity)) {
				cityTV.setText(defaultCity);	
			}
			
		}
		
		//实列化查询列表，并传入参数
		FinDoctorByCityFragment fragment = new FinDoctorByCityFragment();
		Bundle args = new Bundle();
		// The city argument is the province and the city joined by one space; with no located
		// province there is none, and the list asks the user to pick a city.
		args.putString("city", TextUtils.isEmpty(proviceStr) ? null : proviceStr + " " + defaultCity);
		fragment.setArguments(args);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction(); 
		// replace removes whatever list fragment was in the container before adding this one.
		transaction.replace(R.id.fragment_container,fragment).show(fragment).commit();
		
	}
	/**
	 * 显示选择职称窗口
	 */
	@SuppressLint("InflateParams")
	protected void showTitleSelection(final String[] titleArray) { 
		final View filterContainer = findViewById(R.id.filter_container);
		// The dark background is shown below the filter bar before the drop-down is created, and
		// is only closed by the drop-down's dismiss listener.
		final PopupWindow blackBgWindow = showBlackBg(filterContainer);
		View titleView = getLayoutInflater().inflate(R.layout.filter_spinner, null);
		final ListView titleListView = (ListView) titleView.findViewById(R.id.filter_spinner_list);
		titleListView.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, titleArray));
		
		titleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Picking a title resets the city label and shows the title list for that title.
				String title = (String) parent.getItemAtPosition(position);
				mSpinner.dismiss();
				cityTV.setText("按城市");
				titleTV.setText(title);
				initFragment(title,1);
			}
		});
		
		// The explicit size is overridden by the layout mode on the next line: full width, height
		// wrapping the list.
		mSpinner = new PopupWindow(titleView, frameLayout.getWidth(),frameLayout.getHeight(), true);
		mSpinner.setWindowLayoutMode(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so the focusable popup can be closed by touching outside it
		// or pressing back.
		mSpinner.setBackgroundDrawable(new BitmapDrawable());
		mSpinner.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				blackBgWindow.dismiss();
				titleTV.setCompoundDrawablesWithIntrinsicBounds(0,
						0, R.drawable.black_arrow_down, 0);
			}
		});
		
		// Anchored under the label's grandparent view, one pixel lower.
		mSpinner.showAsDropDown((View)titleTV.getParent().getParent(), 0, 1);
	}


	
	/**
	 * 初始化查询列表
	 * 
	 * @param string_title
	 * @param type
	 */
	@SuppressLint("Recycle")
	protected void initFragment(String string_title, int type) {
		// Type 0 passes the text as "city", 1 as "title", 2 as "banner"; any other type changes
		// nothing.
		if (type == 0) {
			//如果是城市，实例化查询列表，并传入参数
			FinDoctorByCityFragment fragment = new FinDoctorByCityFragment();
			Bundle args = new Bundle();
			args.putString("city", string_title);
			fragment.setArguments(args);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction(); 
			transaction.replace(R.id.fragment_container,fragment).show(fragment).commit();
		}else if (type == 1) {
			//如果是职称，实例化查询列表，并传入参数
			FinDoctorByTitleFragment fragment = new FinDoctorByTitleFragment();
			Bundle args = new Bundle();
			args.putString("title", string_title);
			fragment.setArguments(args);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction(); 
			transaction.replace(R.id.fragment_container,fragment).show(fragment).commit();
		}else if (type == 2) {
			//如果是擅长，实例化查询列表，并传入参数
			FinDoctorByBannerFragment fragment = new FinDoctorByBannerFragment();
			Bundle args = new Bundle();
			args.putString("banner", string_title);
			fragment.setArguments(args);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction(); 
			transaction.replace(R.id.fragment_container,fragment).show(fragment).commit();
		}
		
	}
	/**
	 * 显示半透明暗色背景
	 * 
	 * @param filterContainer
	 * @return
	 */
	private PopupWindow showBlackBg(View filterContainer) {
		// A plain view filled with a translucent dark colour, in a full-size focusable popup
		// opened just under the filter bar; the caller keeps the returned window to dismiss it.
		View v = new View(this);
		v.setBackgroundColor(getResources().getColor(R.color.transparent_dark_bg));
		PopupWindow blackBgWindow = new PopupWindow(v,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		blackBgWindow.showAsDropDown(filterContainer, 0, 1);
		return blackBgWindow;
	}

	/**
	 * 显示选择城市窗口
	 */
	@SuppressLint("InflateParams")
	protected void showCitySelection() {
		final View filterContainer = findViewById(R.id.filter_container);
		final PopupWindow blackBgWindow = showBlackBg(filterContainer);
		View cityView = getLayoutInflater().inflate(R.layout.province_city, null);
		provinceListView = (ListView) cityView.findViewById(R.id.find_provice);
		cityListView = (ListView) cityView.findViewById(R.id.find_city);
		// A new province adapter each time, so its selected position starts at 0 and the first
		// province is highlighted.
		pcAdapter = new ProvinceAdapter(this, 1, parse.getProvinces());
		provinceListView.setAdapter(pcAdapter);
		provinceListView.setOnItemClickListener(new ProvinceClickListener());
		cityListView.setOnItemClickListener(new CityClickListener());
		// Must follow the cityListView lookup above, since onProvinChange sets that list's
		// adapter; it shows the first province's cities.
		onProvinChange(0);
		// Opening the city picker resets the title label to its default text.
		titleTV.setText("按职称");
		
		mSpinner = new PopupWindow(cityView, frameLayout.getWidth(),frameLayout.getHeight(), true);
		mSpinner.setWindowLayoutMode(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);		

		mSpinner.setBackgroundDrawable(new BitmapDrawable());
		mSpinner.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				blackBgWindow.dismiss();
				cityTV.setCompoundDrawablesWithIntrinsicBounds(0,
						0, R.drawable.black_arrow_down, 0);
			}
		});
		
		mSpinner.showAsDropDown((View)cityTV.getParent().getParent(), 0, 1);
	
	}
	/**
	 * 省份改变
	 * 
	 * @param position
	 */
	public void onProvinChange(int position) {

		currentProvince = parse.getProvinces().get(position);
		cityAdapter = new CityAdapter(this, 1, currentProvince.getCities());
		cityListView.setAdapter(cityAdapter);
	}
	/**
	 * 市级地区
	 * 
	 *
	 */
	private class CityAdapter extends ArrayAdapter<City> {
		/**
		 * Index of the highlighted row; it starts at 0, so the first row is highlighted until a
		 * click changes it.
		 */
		private int position;
		public CityAdapter(Context context, int textViewResourceId,
				List<City> objects) {
			super(context, textViewResourceId, objects);
			
		}
		public void setPosition(int p){
			position = p;
		}
		public int getPosition(){
			return this.position;
		}		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when one is given and inflates a new one otherwise.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.province_city_item, parent,false);			
			}
			// The row at the stored position gets the pressed colour; rows are recycled, so every
			// row has its colour set.
			if(getPosition() == position){
				convertView.setBackgroundColor(colorPress);
			}else{
				convertView.setBackgroundColor(colorNomal);
			}
			
			TextView tvTitle = (TextView) convertView.findViewById(R.id.province_city_name);
			tvTitle.setText(getItem(position).getName());
			return convertView;
		}
	}
	/**
	 * 省份点击事件
	 * 
	 *
	 */
	class ProvinceClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			onProvinChange(position);
			pcAdapter.setPosition(position);
			// Redraws the list so the new selected row shows the pressed colour.
			pcAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 市级点击事件
	 * 
	 *
	 */
	class CityClickListener extends
			FindTheDoctorActivity.ProvinceClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			cityAdapter.setPosition(position);
			cityAdapter.notifyDataSetChanged();
			String currentCity = currentProvince.getCities().get(position)
					.getName();
			// Joins currentProvince's string form and the city name with one space, the same shape
			// initView builds for the located city.
			String provice_city = currentProvince + " " + currentCity;
			initFragment(provice_city, 0);
			cityTV.setText(currentCity);
			// Dismissing also closes the dark background and restores the city arrow through the
			// dismiss listener.
			mSpinner.dismiss();
		}
	}
	/**
	 * 省级地区
	 * 
	 *
	 */
	private class ProvinceAdapter extends ArrayAdapter<Province> {
		/**
		 * Highlighted province row, starting at 0; updated by ProvinceClickListener.
		 */
		private int position;

		public ProvinceAdapter(Context context, int textViewResourceId,
				List<Province> objects) {
			super(context, textViewResourceId, objects);
		}

		public void setPosition(int p) {
			position = p;
		}

		public int getPosition() {
			return this.position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.province_city_item, parent,false);
			}
			if (getPosition() == position) {
				convertView.setBackgroundColor(colorPress);
			} else {
				convertView.setBackgroundColor(colorNomal);
			}

			TextView tvTitle = (TextView) convertView
					.findViewById(R.id.province_city_name);
			tvTitle.setText(getItem(position).getName());
			return convertView;
		}

	}

	
	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		// Closes the screen and returns to the previous one.
		finish();
	}
}
