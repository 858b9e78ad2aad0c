/*
 * Drives the patient app's home screen: a two-image banner that turns by itself, two horizontal
 * doctor lists, a left sliding menu, an unread-notification badge and a chat-connection error bar.
 * Background work (the banner timer, the version check, doctor lookups and online checks) never
 * touches views itself. It posts numbered messages to the single Handler, which updates the UI on
 * the main thread. onStart starts the banner timer, reloads both doctor lists and subscribes to
 * BaseNotifyObserver. onStop stops the timer, and onDestroy unsubscribes and removes the chat
 * connection listener. A chat disconnect reporting a conflict, or an intent with the "conflict"
 * extra, logs the user out and shows a dialog whose only button closes every activity.
 */
package com.selbetor.chatui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.util.NetUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.selbetor.chatui.AppManager;
import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.activity.doctor.DoctorDetailActivity;
import com.selbetor.chatui.activity.doctor.FindTheDoctorActivity;
import com.selbetor.chatui.activity.doctor.FirstDoctorActivity;
import com.selbetor.chatui.activity.finance.ServicePackageActivity;
import com.selbetor.chatui.activity.mynotification.MyNotificationActivity;
import com.selbetor.chatui.activity.order.OrderListActivity;
import com.selbetor.chatui.activity.profile.CouponActivity;
import com.selbetor.chatui.activity.profile.MyPatientActivity;
import com.selbetor.chatui.activity.profile.MyProfileActivity;
import com.selbetor.chatui.adapter.HorizontaLVFDAdapter;
import com.selbetor.chatui.adapter.HorizontalListViewAdapter;
import com.selbetor.chatui.model.AppNotificationMessage;
import com.selbetor.chatui.observer.BaseNotifyObserver;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.patient.wxapi.WXPayEntryActivity;
import com.selbetor.chatui.set.HelpInfoActivity;
import com.selbetor.chatui.set.SetActivity;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.DoubleClickExitHelper;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.utils.UpdateInfoService;
import com.selbetor.shared.datamodel.AppVersion;
import com.selbetor.shared.datamodel.Doctor;
import com.selbetor.shared.datamodel.RegisteredUser;
import com.selbetor.shared.datamodel.ResultPassHelper;
import com.selbetor.viewpager.indicator.CirclePageIndicator;
import com.selbetor.ws.client.doctor.DoctorList;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the Observer for app notifications and as the click listener for both doctor lists;
 * onItemClick tells the lists apart by view id.
 */
public class MainFunctionActivity extends BaseFragmentActivity implements Observer,AdapterView.OnItemClickListener{

    /**
     * Handler code for a finished version check; it must stay distinct from the other codes the
     * handler uses: 100, 105, 106 and 107.
     */
    private    final int UPDATA_VERSION = 102;
    private RegisteredUser user;
    private ViewPager viewPager;
    private List<ImageView> imageViews;
    /**
     * Its length sets the banner page count in MyAdapter, so it must stay the same size as
     * imageViews.
     */
    private int[] imageResId; // 图片ID
    private RelativeLayout errorItem;
    private TextView errorText;
    /**
     * isConflict becomes true only after the conflict dialog has actually been shown, and from
     * then on stops onResume from calling activityResumed. isConflictDialogShow is set before
     * logout and stops onResume and onNewIntent from showing the dialog again.
     */
    private boolean isConflict = false;
    private boolean isConflictDialogShow;
    private android.app.AlertDialog.Builder conflictBuilder;
    private android.app.AlertDialog conflictDialog;
    private MyConnectionListener easeConnListener;
    private HListView recommedDoctors,firstDoctors;
    private HorizontalListViewAdapter recommeDoctorAdapter;
    private HorizontaLVFDAdapter firstDoctorAdapter;
    private DoubleClickExitHelper mDoubleClickExitHelper;
    private UpdateInfoService updateInfoService;
    private ProgressDialog versionUpdataDialog;
    /**
     * Reused for every online check of a preferred doctor; handler codes 106 and 107 dismiss it.
     */
    private ProgressDialog obtainDialog;
    /**
     * Badge view shown or hidden by updateNewUnreadNotificationNumLabel.
     */
    private RelativeLayout menUnRead;  
    private SlidingMenu menu;
    private ImageView photoImg;
  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_function);
		mDoubleClickExitHelper = new DoubleClickExitHelper(this);
		updateInfoService = new UpdateInfoService(this);
		obtainDialog =new ProgressDialog(this);
		obtainDialog.setCanceledOnTouchOutside(false);
		easeConnListener = new MyConnectionListener();
		// initView runs before the listener is registered, so errorItem and errorText exist before
		// any connection callback writes to them.
		initView();
		initEaseMo();
		
		// The menu opens only by a drag from the screen margin or a touch on the title photo. Its
		// content is a SideMenuFragment placed into R.id.menu_frame.
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		menu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new SideMenuFragment()).commit();
		
		photoImg = (ImageView) findViewById(R.id.title_main_photo);
		photoImg.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// This runs for every touch event on the photo, not only a tap. Returning true
				// consumes the events, so no click handling follows.
				menu.showMenu();
				return true;
			}
		});
		
		//用来检查当前是否有最新的app版本
		if (HXPreferenceUtils.getInstance().getSettingUpdate()) {
			// Runs off the main thread. A null version sends nothing, so the update dialog appears
			// only when UIHelper returns a version.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					AppVersion appversion = UIHelper.checkVersionInfo(MainFunctionActivity.this);
					Message msg = handler.obtainMessage(UPDATA_VERSION);
					if (appversion != null) {
					    msg.obj = appversion;
					    handler.sendMessage(msg);
					}
				}
			}).start();
		}
	}
	
	private void initEaseMo(){
		EMChatManager.getInstance().addConnectionListener(easeConnListener);
	}
	
	private void initView() {
		// Both banner pages are built once here and reused by MyAdapter rather than created per
		// page.
		imageResId = new int[] { R.drawable.a, R.drawable.b};
		imageViews = new ArrayList<ImageView>();
		for (int i = 0; i < imageResId.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(imageResId[i]);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(imageView);
		}
        viewPager = (ViewPager) findViewById(R.id.vp);
        viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        // The listener is set on the indicator, which follows the pager, so manual swipes reach
        // MyPageChangeListener and resync currentItem.
        indicator.setOnPageChangeListener(new MyPageChangeListener());
        menUnRead = (RelativeLayout) findViewById(R.id.title_main_menu_layout);
		errorItem = (RelativeLayout) findViewById(R.id.rl_error_item);
		errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
		
		recommedDoctors = (HListView) findViewById(R.id.recommend_doctors);
		recommeDoctorAdapter = new HorizontalListViewAdapter(this);
		recommedDoctors.setAdapter(recommeDoctorAdapter);
		
		firstDoctors = (HListView) findViewById(R.id.good_doctors);
		firstDoctorAdapter = new HorizontaLVFDAdapter(this);
		firstDoctors.setAdapter(firstDoctorAdapter);
		firstDoctorAdapter.notifyDataSetChanged();
		
		// Both lists share this activity as their listener; onItemClick uses the list's id to
		// choose the action.
		firstDoctors.setOnItemClickListener(this);
		recommedDoctors.setOnItemClickListener(this);
	}
	public void onMyOrdersClicked(View view){
		Intent orderActivity = new Intent(this,OrderListActivity.class);
		startActivity(orderActivity);
	}
	
	/**优惠券*/
	public void onMyCardCouponClicked(View view){
		Intent convoucherActivity = new Intent(this,CouponActivity.class);
		startActivity(convoucherActivity);
	}
	
	/**我的服务包*/
	@SuppressWarnings("unused")
	public void onMyServicePackClicked(View view){
		startActivity(new Intent(this,ServicePackageActivity.class));
	}
	
	/**病案*/
	public void onCaseClicked(View view){
		// Without a logged-in user only a toast appears and no activity starts.
		if(AppPatientApplication.getInstance().getRegisteredUser() == null){
			Toast.makeText(this, "您未登录" , Toast.LENGTH_LONG).show();
		}else{
			Intent openCaseActivity = new Intent(this,MyPatientActivity.class);
			startActivity(openCaseActivity);
		}
	}
	
	public void onMyFinanceButtonClicked(View view){
		Intent walletActivity = new Intent(this,WXPayEntryActivity.class);
		startActivity(walletActivity);
	}
	
	public void onMyNotificationButtonClicked(View view){
		Intent noticationIntent = new Intent(this,MyNotificationActivity.class);
		startActivity(noticationIntent);
	}
	
	public void onMyProfileButtonClicked(View view){
		Intent setActivity = new Intent(this,MyProfileActivity.class);
		startActivity(setActivity);
	}
	
	public void onHelpInfoButtonClicked(View view){
		Intent helpActivity = new Intent(this,HelpInfoActivity.class);
		startActivity(helpActivity);
	}
	
	public void onSetButtonClicked(View view){
		Intent setActivity = new Intent(this,SetActivity.class);
		startActivity(setActivity);
	}
	
	public void onFirstDoctorButtonClicked(View view) {
		Intent firstDoctorActivity = new Intent(this,FirstDoctorActivity.class);
		startActivity(firstDoctorActivity);
	}
	
	public void findDoctors(View view) {
		Intent intent = new Intent(MainFunctionActivity.this,FindTheDoctorActivity.class);
		startActivity(intent);
	}

    // 表示轮播图片的页码（小园点）
	CirclePageIndicator indicator;
	private int currentItem = 0;
	@Override
	protected void onStart() {
		// A new executor is needed on each start because onStop shuts the previous one down, and a
		// shut-down executor accepts no new tasks. The first page advance comes after one second,
		// then one every two seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2, TimeUnit.SECONDS);
		// Cached here for notifyFirstDoctorFlush, which adds preferred doctors to this user.
		user = AppPatientApplication.getInstance().getRegisteredUser();
		// With no network, neither list is reloaded and both adapters keep what they last showed.
		if(CommonUtils.isNetWorkConnected(this)){
			new UpdateDefaultDoctor().execute();
			if(user != null){
				// The preferred ids are copied into a new HashSet, which drops duplicates, before
				// the background task gets them.
				new FindFirstDoctor().execute(new HashSet<String>(user.getPreferDocs()));
			}
		}
		
		// Paired with deleteObserver in onDestroy, not onStop.
		BaseNotifyObserver.getInstance().addObserver(this);
		
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		// Stops further banner advances while the screen is hidden; the next onStart builds a new
		// executor.
		scheduledExecutorService.shutdown();
		super.onStop();
	}
	
	 private void showConflictDialog() {
			// Set before logout so that the checks in onResume and onNewIntent don't open a second
			// dialog.
			isConflictDialogShow = true;
			AppPatientApplication.getInstance().logout(false);
			
				// When the activity is finishing, the user is still logged out, but no dialog
				// appears and isConflict stays false.
				if(!isFinishing()){
				try {
					if (conflictBuilder == null)
						conflictBuilder = new android.app.AlertDialog.Builder(MainFunctionActivity.this);
					conflictBuilder.setTitle("下线通知");
					conflictBuilder.setMessage(R.string.connect_conflict);
					conflictBuilder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									conflictBuilder = null;
									// The only way out of the non-cancelable dialog: every
									// activity is finished and the app exits.
									AppManager.getAppManager().finishAllActivity();
									AppManager.getAppManager().AppExit(MainFunctionActivity.this);
								}
							});
					conflictBuilder.setCancelable(false);
					conflictDialog = conflictBuilder.show();
					// Set only after show() returns, so an exception while building the dialog is
					// just logged and leaves isConflict false.
					isConflict = true;
				} catch (Exception e) {
					Log.e("###", "---------color conflictBuilder error" + e.getMessage());
				}

			}
				
	      }
		    
	@Override
	protected void  onDestroy() {
		super.onDestroy();
		EMChatManager.getInstance().removeConnectionListener(easeConnListener);
		BaseNotifyObserver.getInstance().deleteObserver(this);
		// A non-null builder is taken as the sign that the conflict dialog is up; its OK button
		// clears the builder.
		if (conflictBuilder != null) {
			conflictDialog.dismiss();
			conflictBuilder = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The conflict flag comes as an extra on the launching intent, and isConflictDialogShow
		// keeps it from reopening the dialog on later resumes.
		if (getIntent().getBooleanExtra("conflict", false) && !isConflictDialogShow){
			showConflictDialog();
		}
		if (!isConflict) {
			// The chat manager hears of the resume only while no conflict dialog has been shown.
			EMChatManager.getInstance().activityResumed();
		}
		
		// Recomputed on each resume from UIHelper.unReadMsg, so the badge matches the current
		// count.
		int unreadNum = UIHelper.unReadMsg(this);
		updateNewUnreadNotificationNumLabel(unreadNum);
	}
	
	@Override
	protected void  onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reads the newly delivered intent, because getIntent still returns the original one here.
		if (intent.getBooleanExtra("conflict", false) && !isConflictDialogShow){
			showConflictDialog();
		}
		
		updateNewUnreadNotificationNumLabel(UIHelper.unReadMsg(this));
	}
	
	public void updateNewUnreadNotificationNumLabel(int unReadMsg){
		// Zero or negative counts hide the badge. INVISIBLE keeps its layout space, so the title
		// bar doesn't shift.
		if(unReadMsg <= 0){
			menUnRead.setVisibility(View.INVISIBLE);
		}else {
			menUnRead.setVisibility(View.VISIBLE);
		}
		
	}
	
	 /**
	  * Created in onStart and shut down in onStop; null until the first onStart.
	  */
	 private ScheduledExecutorService scheduledExecutorService;
	    /**
	     * 轮播图片切换任务
	     */
	    private class ScrollTask implements Runnable {

			@Override
			public void run() {
				// Runs on the executor thread, while onPageSelected writes currentItem on the main
				// thread. With two images the index goes 0, 1, 0, 1, and only message 100 moves
				// the pager, on the main thread.
				synchronized (viewPager) {
					System.out.println("currentItem: " + currentItem);
					currentItem = (currentItem + 1) % imageViews.size();
					handler.obtainMessage(100).sendToTarget(); // 通过Handler切换图片
				}
			}

		}
		
		private class UpdateDefaultDoctor extends AsyncTask<Void, Void, DoctorList>{
		 @Override
			protected DoctorList doInBackground(Void... params) {
				// Runs off the main thread. onPostExecute ignores a null result and keeps the
				// current list.
				return UIHelper.getRecommenDoctors(0);
			}
			
			@Override
			protected void onPostExecute(DoctorList result) {
				if(result != null){
					recommeDoctorAdapter.setDoctorList(result);
				}
			}
			
		}
		
		 private class FindFirstDoctor extends AsyncTask<Set<String>, Void, DoctorList>{
			 @Override
			protected DoctorList doInBackground(Set<String>... params) {
				// Gets a copy of the preferred-doctor set, made on the main thread, so that later
				// additions there leave the lookup alone. It is only started when a user is logged in.
				List<String> list = new ArrayList<String>(params[0]);
				return UIHelper.findDocByIds(list);
			}
		
		 @Override
		protected void onPostExecute(DoctorList result) {
			if(result != null){
				// Runs on the main thread; null keeps the previous preferred-doctor list on
				// screen.
				firstDoctorAdapter.setDoctorList(result);
			}
		}  
		}
		 
		 private void notifyFirstDoctorFlush(String docID){
			if(user != null){
				// Changes the user's own preferred collection, then queries a fresh HashSet copy,
				// so duplicates drop out. Without a logged-in user nothing happens.
				user.getPreferDocs().add(docID);
				new FindFirstDoctor().execute(new HashSet<String>(user.getPreferDocs()));
			}
		 }
    /**
     * 填充ViewPager页面的适配器
     */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// imageViews must hold one view per id here, or imageViews.get(position) fails.
			return imageResId.length;
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(imageViews.get(position));
			View view = imageViews.get(position);
			// FIT_XY replaces the CENTER_CROP set in initView each time the page is attached.
			imageViews.get(position).setScaleType(ImageView.ScaleType.FIT_XY);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			// The page object is the shared ImageView itself; isViewFromObject and destroyItem
			// rely on this.
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		// 判断页面的切换
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// An identity check is enough because instantiateItem returns the very view it added.
			return view == object;
		}

		// 下面暂时用不到
		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no adapter state; initView rebuilds the banner pages.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
	}

    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        // Runs on the main thread and is the one place where background threads reach the UI: 100
        // turns the banner, UPDATA_VERSION shows the update dialog, 105 refreshes the badge, 106
        // opens a chat and 107 reports an offline doctor.
        public void handleMessage(android.os.Message msg) {  

            switch (msg.what) {
            case 100:
				viewPager.setCurrentItem(currentItem);// 切换当前显示的图片
				break;
		    case UPDATA_VERSION:
		    	// Kept in the field, but the dialog is skipped if the activity is already
		    	// finishing.
		    	appVersion = (AppVersion)msg.obj;
		    	if(!isFinishing()){
		    		showUpdateDialog(appVersion);
		    	}
			   break;
		    case 105:
		    	// Posted by update(), so the badge view changes only on the main thread.
		    	int uneadNum = UIHelper.unReadMsg(MainFunctionActivity.this);
		    	updateNewUnreadNotificationNumLabel(uneadNum);
		    	break;
			case 106:
				if(obtainDialog != null && obtainDialog.isShowing())
					obtainDialog.dismiss();
				// msg.obj is the Doctor whose online check passed. The chat screen gets its chat
				// user name, the Doctor itself and chatType 1.
				Doctor doctor = (Doctor)msg.obj;
				Intent intent = new Intent(MainFunctionActivity.this,ChatWithDoctorActivity.class);
				intent.putExtra("userId", doctor.getEasemobUserName());
				intent.putExtra("doctor", doctor);
				intent.putExtra("chatType",1);
				startActivity(intent);
				break;
				
			case 107:
				if(obtainDialog != null && obtainDialog.isShowing())
				obtainDialog.dismiss();
				Toast.makeText(MainFunctionActivity.this, "该医生不在线，请选择其他医生", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
            }
        }
    };
    
    private AppVersion appVersion = null;
	    /**
		 * 用来显示升级对话款
		 *
		 * @param appV
		 */
		private void showUpdateDialog(final AppVersion appV) {
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
			builder.setTitle("版本更新提示");
			builder.setMessage(appV.getNote());
			builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The download starts only if external storage is mounted. Otherwise a toast
					// asks for an SD card, and the dialog closes as AlertDialog buttons do by
					// default.
					if(Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)){
						downFile(appV);
					}else{
						Toast.makeText(MainFunctionActivity.this, "SD卡不可用，请插入SD卡", Toast.LENGTH_SHORT).show();
					}
				}
			});
			builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                @Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			});
			builder.create().show();
		}
		
		private void downFile(AppVersion appV){
			versionUpdataDialog = new ProgressDialog(MainFunctionActivity.this);
			// Not cancelable, and it starts at progress 0; it is handed to
			// UpdateInfoService.downLoadFile together with the version.
			versionUpdataDialog.setCancelable(false);
			versionUpdataDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			versionUpdataDialog.setTitle("正在下载最新的版本");
			versionUpdataDialog.setMessage("下载过程中，为了尽快下载完成，请不要操作手机");
			versionUpdataDialog.setProgress(0);
			versionUpdataDialog.show();
			updateInfoService.downLoadFile(appV, versionUpdataDialog);
		}
		
		
			//when we press the back button exit
			 @Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				 boolean handle = false;
		        // Back presses go to DoubleClickExitHelper, and its return value decides whether
		        // the key is consumed. Other keys get the default handling.
		        if (keyCode == KeyEvent.KEYCODE_BACK) {
		        	handle = mDoubleClickExitHelper.onKeyDown(keyCode, event);
		        }else {
		        	handle = super.onKeyDown(keyCode, event);
		        }
		        
		        return handle;
		    }
		
			@Override
			public void update(Observable observable, Object data) {
				// Called by BaseNotifyObserver for each notification. Every AppNotificationMessage
				// refreshes the badge through handler code 105 instead of touching the view here.
				// Only a preferred-doctor request in ASK status with a non-null message, which
				// holds the doctor id, adds that doctor and reloads the list. Comparing ordinals
				// here amounts to comparing the enum constants.
				if(data instanceof AppNotificationMessage){
					AppNotificationMessage appMessage = (AppNotificationMessage) data;
					if (appMessage != null && appMessage.getSubject().equals("首选医生请求")
							&& appMessage.getAskStatus().ordinal() == AppNotificationMessage.NotifyDoctorAskStatus.ASK.ordinal()
							&& appMessage.getMessage() != null){
						notifyFirstDoctorFlush(appMessage.getMessage());
					}
					handler.sendEmptyMessage(105);
				}
			}
		    /**
		     * Item 选择的回调方法
		     */
			@SuppressWarnings("rawtypes")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				 // Both lists report here, and the parent's view id decides what a tap does.
				 switch (parent.getId()) {
					case R.id.recommend_doctors:
						Doctor rd = (Doctor)parent.getItemAtPosition(position);
						Intent ri = new Intent(MainFunctionActivity.this,DoctorDetailActivity.class);
						// Recommended doctors open their detail page directly, with no online
						// check.
						ri.putExtra("doctor", rd);
						startActivity(ri);
						break;
					case R.id.good_doctors:
					  final Doctor doctor = (Doctor)parent.getItemAtPosition(position);
					  // A preferred doctor without an id card number is ignored with no message.
					  // Otherwise the progress dialog shows while a background thread asks whether
					  // the doctor is online.
					  if(doctor != null && doctor.getIdCardNo() != null){
						  obtainDialog.setMessage("正在获取信息");
						  obtainDialog.show();
						  new Thread(new Runnable() {
									
									@Override
									public void run() {
										ResultPassHelper rph = UIHelper.isDoctorOnline(doctor.getIdCardNo());
										// A null reply counts as offline and sends code 107; any
										// value other than "offline" opens the chat through code
										// 106.
										if(rph == null || rph.getValue().equals("offline")){
											handler.sendEmptyMessage(107);
										}else{
											Message chatMessage = handler.obtainMessage(106);  
											chatMessage.obj = doctor;
											handler.sendMessage(chatMessage);  
										}
									}
								}).start();
					  }
						break;

					default:
						break;
					}
			}

			private class MyConnectionListener implements ConnectionListener {
				@Override
				public void onConnected() {
					// Both connecting and reconnecting hide the error bar.
					errorItem.setVisibility(View.GONE);
				}

				@Override
				public void onDisConnected(String error) {
					// An error text containing "conflict" leads to the logout dialog. Any other
					// error shows the bar, worded by whether a network is present.
					if (error != null && error.contains("conflict")) {
						showConflictDialog();
					} else {
						errorItem.setVisibility(View.VISIBLE);
						if (NetUtils.hasNetwork(MainFunctionActivity.this)) {
							errorText.setText("连接不到聊天服务器");
						} else {
							errorText.setText("当前网络不可用，请检查网络设置");
						}
					}
				}

				@Override
				public void onReConnected() {
					errorItem.setVisibility(View.GONE);
				}

				@Override
				public void onReConnecting() {
				}

				@Override
				public void onConnecting(String progress) {

				}

			}

			private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

				private int oldPosition = 0;

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageSelected(int position) {
					// Keeps the auto-scroll index in step with manual swipes, so the next
					// ScrollTask tick moves on from the page the user picked.
					currentItem = position;
					oldPosition = position;
				}

			}

}
