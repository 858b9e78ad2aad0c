/*
 * Retrofit calls on the app's accounts, keyed by ID card number, user name or phone.
 * registerRegisteredUser creates an account and must carry a register token. The account is then
 * read and changed with a token in the Authorization header. checkUserExist alone sends no token.
 * The check, password and preferred-doctor calls answer with ResultPassHelper name and value
 * strings, so callers compare those strings to learn the outcome.
 */
package com.selbetor.ws.client.registereduser;

import com.selbetor.shared.datamodel.RegisteredUser;
import com.selbetor.shared.datamodel.ResultPassHelper;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The platform's registered users (the app's accounts): register, look up, update, checks, password, preferred doctors.
 */
public interface SelbeTorRegisteredUser {

	/**
	 * Looks up the account by the ID card number in the path; getByUsername below finds the same
	 * account by user name or phone.
	 */
	@GET("/registeredusers/{idCardNo}")
	RegisteredUser getRegisteredUser(@Header("Authorization") String authorization, @Path("idCardNo") String idCardNo);

	/** By user name or phone number. */
	@GET("/registeredusers/byname/{userName}")
	RegisteredUser getByUsername(@Header("Authorization") String authorization, @Path("userName") String userName);

	/** Registers the user; needs an "AppUserRegister" token for the user's phone. */
	@POST("/registeredusers")
	RegisteredUser registerRegisteredUser(@Header("Authorization") String authorization, @Body RegisteredUser user);

	/** Updates the token's user; its password is not changed here (the app sends no passwords). */
	@PUT("/registeredusers")
	RegisteredUser updateRegisteredUser(@Header("Authorization") String authorization, @Body RegisteredUser user,
			@Query("oldPassword") String oldPassword, @Query("newPassword") String newPassword);

	/**
	 * Form-encoded POST that links a patient, given by serialNo and patientId, to the account in
	 * the path, and returns the account as a RegisteredUser.
	 */
	@FormUrlEncoded
	@POST("/registeredusers/{idCardNo}/patients")
	RegisteredUser bindPatient(@Header("Authorization") String authorization, @Path("idCardNo") String idCardNo,
			@Field("serialNo") String serialNo, @Field("patientId") String patientId);

	/** value "usable" or "exist". */
	@GET("/public/usernames/{userName}")
	ResultPassHelper checkUserExist(@Path("userName") String userName);

	/** name "useable" or "exist". */
	@GET("/registeredusers/idcards/{idCardNo}")
	ResultPassHelper checkIDCardExist(@Header("Authorization") String authorization, @Path("idCardNo") String idCardNo);

	/** name "useable" or "exist". */
	@GET("/registeredusers/phones/{phone}")
	ResultPassHelper checkIfPhoneExists(@Header("Authorization") String authorization, @Path("phone") String phone);

	/**
	 * Form-encoded PUT that changes the password from the old and new values sent as fields;
	 * updateRegisteredUser leaves the password alone.
	 */
	@FormUrlEncoded
	@PUT("/registeredusers/{idCardNo}/password")
	ResultPassHelper changeOldPassword(@Header("Authorization") String authorization, @Path("idCardNo") String idCardNo,
			@Field("oldPassword") String oldPassword, @Field("newPassword") String newPassword);

	/**
	 * Form-encoded POST asking the doctor in doctorId to become a preferred doctor of the account
	 * in the path.
	 */
	@FormUrlEncoded
	@POST("/registeredusers/{idCardNo}/preferdoctors")
	ResultPassHelper sendPreferAskToDoctor(@Header("Authorization") String authorization,
			@Path("idCardNo") String idCardNo, @Field("doctorId") String doctorId);

	/**
	 * Removes one preferred doctor; both the account and the doctor are path segments, so no body
	 * is sent.
	 */
	@DELETE("/registeredusers/{idCardNo}/preferdoctors/{doctorId}")
	ResultPassHelper cancelPreferDoctor(@Header("Authorization") String authorization,
			@Path("idCardNo") String idCardNo, @Path("doctorId") String doctorId);
}
