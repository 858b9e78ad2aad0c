/*
 * Process-wide state for the patient chat app: on start it registers itself as the shared
 * instance, stores the manifest's server host, initialises the chat helper, listens for chat
 * connection conflicts, installs the crash handler and asks once for a location fix. Login name,
 * password and server host live in the default shared preferences, and the getters re-read them on
 * every call, so the fields only cache the last value read. The registered user, auth token and
 * location are kept only in memory. logout ties these together by ending the chat session, closing
 * the user's database and wiping the stored credentials.
 */
package com.selbetor.chatui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChatManager;
import com.selbetor.chatui.activity.MainFunctionActivity;
import com.selbetor.chatui.db.DbOpenHelper;
import com.selbetor.chatui.utils.CrashHandler;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.RegisteredUser;

public class AppPatientApplication extends Application {
	/**
	 * The login name is stored under this key, and getUserName and setUserName both use it rather
	 * than PREF_USERNAME.
	 */
	public final String PREF_USERIDCARD = "username";
	public final String PREF_USERNAME = "user_name";
	private static final String PREF_PWD = "pwd";
	public static String currentUserNick = "";

	public static Context applicationContext;

	/**
	 * Assigned in onCreate, so getInstance returns null before the application has been created.
	 */
	private static AppPatientApplication instance;

	private String serverHost;

	public final String PREF_SERVER_HOST = "server_host";
	
	private String userName = null;
	private String password = null;

	private BDLocation lastLocation = null;

	private AuthToken token = null;
	private RegisteredUser registeredUser; // user who is logged with macheine

	public static AppPatientApplication getInstance() {
		return instance;
	}

	/**
	 * Built when the class loads but given a context only in onCreate through onInit.
	 */
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();

	@Override
	public void onCreate() {
		super.onCreate();
		// Both statics must be set first, because the preference getters and the helper, listener
		// and crash handler set up below all use them.
		applicationContext = this;
		instance = this;
		ApplicationInfo appInfo = null;
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The manifest value is written to preferences on every start, so a host set at runtime
		// through setServerHost lasts only until the next launch.
		serverHost = appInfo.metaData.getString("SERVER_HOST");

		setServerHost(serverHost);	
		
		hxSDKHelper.onInit(applicationContext);
		EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());

		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(instance);

		requestLocation();
	}

	/**
	 * Returns null until setUserName has stored a name, or after logout(true).
	 */
	public String getUserName() {
		userName = PreferenceManager.getDefaultSharedPreferences(
				applicationContext).getString(PREF_USERIDCARD, null);
		return userName;
	}

	public String getPassword() {
		// a password set while remembering is off lives only in memory
		password = PreferenceManager.getDefaultSharedPreferences(
				applicationContext).getString(PREF_PWD, password);
		return password;
	}

	public String getServerHost() {
		// The default host is returned only when no value is stored under PREF_SERVER_HOST.
		serverHost = PreferenceManager.getDefaultSharedPreferences(
				applicationContext).getString(PREF_SERVER_HOST,
				"https://api.service.example/ECGPlatformService/jaxrs");
		return serverHost;
	}

	public void setServerHost(String serverHost) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		// The cached field changes only if the commit reports success.
		if (pref.edit().putString(PREF_SERVER_HOST, serverHost).commit()) {
			this.serverHost = serverHost;
		}
	}

	public void setUserName(String username) {
		// A null name is ignored, so only logout(true) can clear the stored name.
		if (username != null) {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(applicationContext);
			if (pref.edit().putString(PREF_USERIDCARD, username).commit()) {
				userName = username;
			}
		}
	}

	public void setPassword(String pwd) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		SharedPreferences.Editor editor = pref.edit();
		// 只有选择记住密码时才保存密码
		if (HXPreferenceUtils.getInstance().isPasswordRemembered()) {
			if (editor.putString(PREF_PWD, pwd).commit()) {
				password = pwd;
			}
		} else {
			// The removal is needed because getPassword prefers a stored value over the field, and
			// an older remembered password would otherwise keep being returned.
			editor.remove(PREF_PWD).commit();
			password = pwd;
		}
	}

	/**
	 * With true, both the name and the password are cleared; with false, only the password is
	 * cleared and the name stays stored.
	 */
	public void logout(boolean registed_OR_logout) {
		EMChatManager.getInstance().logout();
		// This has to run before userName is nulled below, because the database helper is looked
		// up by that name.
		DbOpenHelper.getInstance(applicationContext, userName).closeDB();
		setRegisteredUser(null);

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		SharedPreferences.Editor editor = pref.edit();
		if (registed_OR_logout) {
			editor.remove(PREF_PWD);
			password = null;
			editor.remove(PREF_USERIDCARD);
			userName = null;
		} else {
			editor.remove(PREF_PWD);
			password = null;
		}	
		// The removals queued above take effect together in this one commit.
		editor.commit();
	}

	/**
	 * Runs logClientInfo on a new thread so the caller is not blocked, and no result or error is
	 * passed back to it.
	 */
	public void logInfo(final String idCardNo) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				UIHelper.logClientInfo(idCardNo);
			}
		});

		thread.start();
	}

	/**
	 * Returns null if the package lookup fails.
	 */
	public PackageInfo getAppInfo() {
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(this.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo;
	}

	public String getDeviceInfo() {
		return "Android " + Build.VERSION.RELEASE;
	}

	class MyConnectionListener implements ConnectionListener {
		// 当连接到服务器
		@Override
		public void onConnected() {
		}

		// 当连接正在链接
		@Override
		public void onConnecting(String arg0) {

		}

		@Override
		public void onDisConnected(String errorString) {
			// Only a disconnect whose error text contains "conflict" reopens MainFunctionActivity
			// with the conflict extra set to true; NEW_TASK is required because the start comes
			// from the application context rather than an activity.
			if (errorString != null && errorString.contains("conflict")) {
				Intent intent = new Intent(applicationContext,
						MainFunctionActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("conflict", true);
				startActivity(intent);
			}
		}

		@Override
		public void onReConnected() {
		}

		@Override
		public void onReConnecting() {
		}
	}

	/**
	 * The scan span asks for a fix every 30000 ms, but the listener stops the client after the
	 * first result, so in practice one location is taken per launch.
	 */
	private void requestLocation() {
		final LocationClient locationClient = new LocationClient(this);
		// 声明LocationClient类
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation loc) {
				lastLocation = loc;

				// Stopping here ends the periodic scanning after the first fix.
				if (locationClient.isStarted()) {
					locationClient.stop();
				}
			}
		});
		LocationClientOption mOption = new LocationClientOption();
		mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// 可选，设置定位模式，默认高精度
		// LocationMode.Hight_Accuracy：高精度；
		// LocationMode. Battery_Saving：低功耗；
		// LocationMode. Device_Sensors：仅使用设备；

		mOption.setIsNeedAddress(true);
		// 可选，是否需要地址信息，默认为不需要，即参数为false
		// 如果开发者需要获得当前点的地址信息，此处必须为true

		mOption.setIsNeedLocationDescribe(true);

		mOption.setNeedDeviceDirect(false);
		// 可选，设置是否需要设备方向结果
		mOption.setLocationNotify(false);
		// 可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
		mOption.setIgnoreKillProcess(true);
		// 可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，
		// 设置是否在stop的时候杀死这个进程，默认不杀死
		mOption.setIsNeedLocationDescribe(true);
		// 可选，默认false，设置是否需要位置语义化结果
		mOption.setIsNeedLocationPoiList(true);
		// 可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
		mOption.SetIgnoreCacheException(false);
		// 可选，默认false，设置是否收集CRASH信息，默认收集
		mOption.setOpenGps(true);
		// 可选，默认false，设置是否开启gps定位

		mOption.setCoorType("gcj02");
		// 可选，默认gcj02，设置返回的定位结果坐标系

		int span = 30000;
		mOption.setScanSpan(span);
		// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的

		locationClient.setLocOption(mOption);
		// 调用LocationClient的setLocOption\(LocationClientOption option\)方法更新LocationClientOption,即完成自定义设置
		// 更新LocationClientOption后，下次主动定位请求时（包括连续定位的每次定位请求）都会使用新的配置。

		locationClient.start();
		int ret = locationClient.requestLocation();
		// The request result is only printed and does not change the flow.
		System.out.println("requestion ret value" + ret);
	}
	
	/**
	 * Returns null until the first location callback arrives.
	 */
	public BDLocation getLocation() {
		return lastLocation;
	}

	public RegisteredUser getRegisteredUser() {
		return registeredUser;
	}

	/**
	 * logout passes null here, while the token is left as it is.
	 */
	public void setRegisteredUser(RegisteredUser logedMaechineUser) {
		this.registeredUser = logedMaechineUser;
	}

	public AuthToken getToken() {
		return token;
	}

	public void setToken(AuthToken token) {
		this.token = token;		
	}
}
