package com.selbetor.ws.client.sms;

import com.selbetor.shared.datamodel.ResultPassHelper;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The platform's SMS codes: one is sent to a phone; its id (the reply's value) is then verified with the code typed.
 */
public interface SelbeTorSms {

	/** For a password reset: the phone must belong to a registered user (the app sends idCardNo empty). */
	@FormUrlEncoded
	@POST("/sms/changepassword")
	ResultPassHelper patientAppChangePasswordVerify(@Field("phone") String phone, @Field("idCardNo") String idCardNo,
			@Field("appType") String appType);

	/** For registering: the phone must not be registered yet. */
	@FormUrlEncoded
	@POST("/sms/register")
	ResultPassHelper patientAppRegisterVerify(@Field("phone") String phone, @Field("appType") String appType);

	/** value "verify_passed" or "verify_failed". */
	@FormUrlEncoded
	@POST("/sms/verify")
	ResultPassHelper verifyCode(@Field("smsId") String smsId, @Field("code") String code);
}
