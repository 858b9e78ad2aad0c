/*
 * Retrofit calls on an account's photo: fetch with a version for caching, create and update.
 * Create and update send the whole photo as the body and return a RegisteredUserPhoto.
 */
package com.selbetor.ws.client.registereduserphoto;

import com.selbetor.shared.datamodel.RegisteredUserPhoto;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The platform's registered users' photos (byte adapter).
 */
public interface SelbetorRegisterUserPhoto {

	/** The photo, or null when version is the stored one (the caller's cached copy is current). */
	@GET("/registereduserphotos/{idCardNo}")
	RegisteredUserPhoto getPhoto(@Header("Authorization") String authorization, @Path("idCardNo") String idCardNo,
			@Query("version") Long version);

	@POST("/registereduserphotos")
	RegisteredUserPhoto createRegisteredUserPhoto(@Header("Authorization") String authorization,
			@Body RegisteredUserPhoto photo);

	/**
	 * PUT on the same path as create, with the photo in the body and no id in the URL.
	 */
	@PUT("/registereduserphotos")
	RegisteredUserPhoto updateRegisteredUserPhoto(@Header("Authorization") String authorization,
			@Body RegisteredUserPhoto photo);
}
