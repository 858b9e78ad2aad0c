/*
 * Retrofit calls that send no Authorization header, so they work without any token. The password
 * reset relies on an smsId that has already passed the SMS verify call. getNewVersion returns null
 * when nothing newer than versionCode exists, so callers must check for null.
 */
package com.selbetor.ws.client.token;

import com.selbetor.shared.datamodel.AppType;
import com.selbetor.shared.datamodel.AppVersion;
import com.selbetor.shared.datamodel.ResultPassHelper;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The platform's calls that need no token: app version, client log-in info, password reset, ID card check.
 */
public interface SelbetorTokenFree {

	/** The newest version of the app type when it is newer than versionCode, else null. */
	@GET("/public/appversions/{appType}")
	AppVersion getNewVersion(@Path("appType") AppType appType, @Query("versionCode") int versionCode);

	/**
	 * Form-encoded POST that reports the app type, ID card number, version name and a device
	 * description.
	 */
	@FormUrlEncoded
	@POST("/public/clientinfo")
	ResultPassHelper uploadInfo(@Field("appType") String appType, @Field("idCardNo") String idCardNo,
			@Field("versionName") String versionName, @Field("deviceInfo") String deviceInfo);

	/** Resets the password (an MD5) of the user with idCardNo and this phone, after the SMS smsId was verified. */
	@FormUrlEncoded
	@POST("/public/password/reset")
	ResultPassHelper regUserChangePassword(@Field("phone") String phone, @Field("smsId") String smsId,
			@Field("password") String password, @Field("idCardNo") String idCardNo);

	/**
	 * Asks whether an ID card number is known, without a token; checkIDCardExist on the
	 * registered-user calls does the same with one.
	 */
	@GET("/public/idcards/{idCardNo}")
	ResultPassHelper checkIDCardExists(@Path("idCardNo") String idCardNo);
}
