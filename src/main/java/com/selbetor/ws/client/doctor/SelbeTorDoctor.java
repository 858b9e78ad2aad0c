/*
 * Declares the Retrofit endpoints for doctor look-ups and searches; every call blocks and sends
 * the Authorization header. Searches return a DoctorList, and single look-ups return a Doctor.
 */
package com.selbetor.ws.client.doctor;

import java.util.List;

import com.selbetor.shared.datamodel.Doctor;
import com.selbetor.shared.datamodel.DoctorTitle;
import com.selbetor.shared.datamodel.ResultPassHelper;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The platform's doctors: look-ups, searches by city, title, satisfaction and recommendation (pages from 0), online state.
 */
public interface SelbeTorDoctor {

	/**
	 * Each id in the list becomes its own id query parameter.
	 */
	@GET("/doctors/byids")
	DoctorList findDoctorsById(@Header("Authorization") String authorization, @Query("id") List<String> ids);

	@GET("/doctors")
	DoctorList getAllDoctor(@Header("Authorization") String authorization);

	/**
	 * Page and pageSize are primitive ints, so they are always sent.
	 */
	@GET("/doctors/bycity")
	DoctorList findDoctorByAddress(@Header("Authorization") String authorization, @Query("city") String city,
			@Query("page") int page, @Query("pageSize") int pageSize);

	/**
	 * The title goes out as its constant name, for example title=attending.
	 */
	@GET("/doctors/bytitle")
	DoctorList findDoctorbyTitle(@Header("Authorization") String authorization, @Query("page") int page,
			@Query("pageSize") int pageSize, @Query("title") DoctorTitle title);

	@GET("/doctors/bysatisfaction")
	DoctorList findDoctorOrderbySatisfiedCount(@Header("Authorization") String authorization,
			@Query("page") int page, @Query("pageSize") int pageSize);

	@GET("/doctors/recommended")
	DoctorList getRecommandDoctors(@Header("Authorization") String authorization, @Query("page") int page,
			@Query("pageSize") int pageSize);

	/** value "online" or "offline". */
	@GET("/doctors/{idCardNo}/online")
	ResultPassHelper isDoctorOnline(@Header("Authorization") String authorization, @Path("idCardNo") String idCardNo);

	/**
	 * Looks up one doctor by ID card number in the path.
	 */
	@GET("/doctors/{idCardNo}")
	Doctor getDoctor(@Header("Authorization") String authorization, @Path("idCardNo") String idCardNo);

	/**
	 * Finds a doctor by the chat user name stored in Doctor.easemobUserName.
	 */
	@GET("/doctors/byeasemob/{userName}")
	Doctor getByEasemobUsername(@Header("Authorization") String authorization, @Path("userName") String userName);
}
