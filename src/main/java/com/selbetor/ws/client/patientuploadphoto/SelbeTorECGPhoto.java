/*
 * Retrofit calls on a patient's ECG pictures, each with the token header. They create a picture,
 * list the pictures a page at a time, fetch one by id and delete one. createECGPhoto returns the
 * new id in the reply's value. That id is the one getById and deletePhoto take, and list entries
 * carry it as well.
 */
package com.selbetor.ws.client.patientuploadphoto;

import java.util.List;

import com.selbetor.shared.datamodel.ECGPhoto;
import com.selbetor.shared.datamodel.ResultPassHelper;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The platform's ECG pictures uploaded for a patient (byte adapter).
 */
public interface SelbeTorECGPhoto {

	/** name "success", value the new id. */
	@POST("/ecgphotos")
	ResultPassHelper createECGPhoto(@Header("Authorization") String authorization, @Body ECGPhoto photo);

	/** The ECG pictures of the patient with this id (Patient.id), newest first, without their bytes. */
	@GET("/ecgphotos")
	List<ECGPhoto> queryList(@Header("Authorization") String authorization, @Query("patient") Long patient,
			@Query("page") Integer page, @Query("pageSize") Integer pageSize);

	/**
	 * Fetches one picture by its id, as listed by queryList or returned in createECGPhoto's reply
	 * value.
	 */
	@GET("/ecgphotos/{id}")
	ECGPhoto getById(@Header("Authorization") String authorization, @Path("id") Long id);

	/** value "success" when the picture of that patient was deleted; operatorId defaults to the token's user. */
	@DELETE("/ecgphotos/{id}")
	ResultPassHelper deletePhoto(@Header("Authorization") String authorization, @Path("id") Long id,
			@Query("patientId") String patientId, @Query("operatorId") String operatorId);
}
