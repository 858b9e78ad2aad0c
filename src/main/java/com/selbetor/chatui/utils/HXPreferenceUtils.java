/*
 * Reads and writes a few app settings in the default shared preferences of the application
 * context. Each getter has a fixed default, each setter commits at once, and the preferred-doctor
 * set is stored under a key per id card number, so users on one device keep separate sets.
 */
package com.selbetor.chatui.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selbetor.chatui.AppPatientApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's settings kept in the default shared preferences: remembered password, update check,
 * pending preferred-doctor requests per user, the ask-doctor fee and the running recharge.
 */
@SuppressWarnings("deprecation")
public class HXPreferenceUtils {
	private static final String REMEMBER_PWD = "remember_password";
	private static final String SETTING_UPDATE = "setting_update";
	/**
	 * Joined with the id card number, so each user has a key of their own.
	 */
	private static final String PREFER_DOCTORS = "prefer_doctors_";
	private static final String ASK_DOCTOR_FEE = "ask_doctor_fee";
	private static final String RECHARGE_TN = "recharge_tn";
	private static HXPreferenceUtils instance;

	private HXPreferenceUtils() {
	}

	public static synchronized HXPreferenceUtils getInstance() {
		if (instance == null) {
			instance = new HXPreferenceUtils();
		}
		return instance;
	}

	/**
	 * Looked up on every call; AppPatientApplication.applicationContext must be set before the
	 * first one.
	 */
	private SharedPreferences pref() {
		return PreferenceManager.getDefaultSharedPreferences(AppPatientApplication.applicationContext);
	}

	/** On unless the user unticked it on the login screen. */
	public boolean isPasswordRemembered() {
		return pref().getBoolean(REMEMBER_PWD, true);
	}

	public void setPasswordRemembered(boolean remembered) {
		// commit writes synchronously, so the value is on disk when the call returns.
		pref().edit().putBoolean(REMEMBER_PWD, remembered).commit();
	}

	/** Whether the app looks for a new version at start; on by default. */
	public boolean getSettingUpdate() {
		return pref().getBoolean(SETTING_UPDATE, true);
	}

	public void setSettingUpdate(boolean update) {
		pref().edit().putBoolean(SETTING_UPDATE, update).commit();
	}

	/**
	 * Ids of the doctors this user asked to be preferred who have not confirmed yet; never null,
	 * and a copy the caller may change.
	 */
	public Set<String> getPreferDoctors(String idCardNo) {
		// The set the preferences return must not be changed, so a copy is handed out.
		return new HashSet<String>(pref().getStringSet(PREFER_DOCTORS + idCardNo,
				new HashSet<String>()));
	}

	/** Saves the pending set; null forgets it. */
	public void setPreferDoctors(String idCardNo, Set<String> ids) {
		if (ids == null) {
			pref().edit().remove(PREFER_DOCTORS + idCardNo).commit();
		} else {
			// A copy is stored, so later changes to the caller's set do not touch the saved one.
			pref().edit().putStringSet(PREFER_DOCTORS + idCardNo, new HashSet<String>(ids)).commit();
		}
	}

	/** The fee for asking a doctor, in yuan, as the service sent it; "0" until known. */
	public String getAskDoctorFee() {
		return pref().getString(ASK_DOCTOR_FEE, "0");
	}

	public void setAskDoctorFee(String fee) {
		pref().edit().putString(ASK_DOCTOR_FEE, fee).commit();
	}

	/** Remembers the number of the recharge in progress. */
	public void setReChargeTn(String tn) {
		// Stored under its own key and replaced by the next recharge.
		pref().edit().putString(RECHARGE_TN, tn).commit();
	}
}
