package com.selbetor.ws.client.doctorphoto;

import com.selbetor.shared.datamodel.DoctorPhoto;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The platform's doctors' photos (byte adapter).
 */
public interface SelbeTorDoctorPhoto {

	/** The photo, or null when version is the stored one (the caller's cached copy is current). */
	@GET("/doctorphotos/{idCardNo}")
	DoctorPhoto getPhoto(@Header("Authorization") String authorization, @Path("idCardNo") String idCardNo,
			@Query("version") Long version);
}
