/*
 * Retrofit calls on one patient, keyed by idCardNo in the path: read and update the record, and
 * page through blood sugar and blood pressure readings. checkPhoneExists is the only call here
 * without an Authorization header. In the reading queries the four time bounds are primitive
 * longs, so all four are always sent. page, pageSize and the sugar type are boxed and can be
 * passed as null.
 */
package com.selbetor.ws.client.patient;

import java.util.List;

import com.selbetor.shared.datamodel.BloodPressure;
import com.selbetor.shared.datamodel.BloodSugar;
import com.selbetor.shared.datamodel.BloodSugarType;
import com.selbetor.shared.datamodel.Patient;
import com.selbetor.shared.datamodel.ResultPassHelper;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The platform's patients (the people whose ECG is taken): look-up, update, blood sugar and pressure readings.
 */
public interface SelbeTorPatient {

	/**
	 * Fetches the patient whose ID card number is the path segment.
	 */
	@GET("/patients/{idCardNo}")
	Patient getPatient(@Header("Authorization") String authorization, @Path("idCardNo") String idCardNo);

	/**
	 * PUT with no id in the path: the patient to update is taken from the body's own fields, and
	 * the reply is the patient as stored.
	 */
	@PUT("/patients")
	Patient updatePatient(@Header("Authorization") String authorization, @Body Patient patient);

	/** name "useable" or "exist": whether a patient has the phone (the app sends alsoRegisteredUsers false). */
	@GET("/public/patientphones/{phone}")
	ResultPassHelper checkPhoneExists(@Path("phone") String phone,
			@Query("alsoRegisteredUsers") boolean alsoRegisteredUsers);

	/** Readings taken between start and end and between testStart and testEnd (ms), of the type when given. */
	@GET("/patients/{idCardNo}/bloodsugars")
	List<BloodSugar> queryBloodSugar(@Header("Authorization") String authorization, @Query("start") long start,
			@Query("end") long end, @Path("idCardNo") String idCardNo, @Query("type") BloodSugarType type,
			@Query("testStart") long testStart, @Query("testEnd") long testEnd, @Query("page") Integer page,
			@Query("pageSize") Integer pageSize);

	/** Readings taken between start and end and between testStart and testEnd (ms). */
	@GET("/patients/{idCardNo}/bloodpressures")
	List<BloodPressure> queryBloodPressure(@Header("Authorization") String authorization, @Query("start") long start,
			@Query("end") long end, @Path("idCardNo") String idCardNo, @Query("testStart") long testStart,
			@Query("testEnd") long testEnd, @Query("page") Integer page, @Query("pageSize") Integer pageSize);
}
