/*
 * Retrofit calls on pictures uploaded for a patient, on a separate path from the ECG pictures:
 * create, list by Patient.id, fetch and delete. Listing returns the PatientUploadPhotoList type,
 * and delete takes the patient's id next to the picture id, with no operatorId.
 */
package com.selbetor.ws.client.patientuploadphoto;

import com.selbetor.shared.datamodel.PatientUploadPhoto;
import com.selbetor.shared.datamodel.ResultPassHelper;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The platform's pictures (lab sheets, prescriptions) uploaded for a patient (byte adapter).
 */
public interface SelbeTorPatientUploadPhoto {

	/** name "success", value the new id. */
	@POST("/patientuploadphotos")
	ResultPassHelper createPhoto(@Header("Authorization") String authorization, @Body PatientUploadPhoto photo);

	/** The pictures of the patient with this id (Patient.id), newest first, without their bytes. */
	@GET("/patientuploadphotos")
	PatientUploadPhotoList queryListPUP(@Header("Authorization") String authorization, @Query("patient") Long patient,
			@Query("page") Integer page, @Query("pageSize") Integer pageSize);

	/**
	 * Fetches one picture by its id, as returned in createPhoto's reply value or listed by
	 * queryListPUP.
	 */
	@GET("/patientuploadphotos/{id}")
	PatientUploadPhoto getById(@Header("Authorization") String authorization, @Path("id") Long id);

	/** value "success" when the picture of that patient was deleted. */
	@DELETE("/patientuploadphotos/{id}")
	ResultPassHelper deletePhoto(@Header("Authorization") String authorization, @Path("id") Long id,
			@Query("patientId") String patientId);
}
