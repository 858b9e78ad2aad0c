package com.selbetor.ws.client.ecgdata;

import com.selbetor.shared.datamodel.ECGDataPassHelper;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The platform's ECG records of a patient (byte adapter).
 */
public interface SelbeTorECGData {

	/** The patient's records between start and end (ms; -1 = unbounded), newest first, page from 0, without samples. */
	@GET("/ecgdata/patient/{idCardNo}")
	ECGDataPassHelperList getECGDataHelperByIdCard(@Header("Authorization") String authorization,
			@Path("idCardNo") String idCardNo, @Query("start") long start, @Query("end") long end,
			@Query("page") int page, @Query("pageSize") int pageSize);

	/** One record with its samples (ShowECGPlotActivity). */
	@GET("/ecgdata/{id}")
	ECGDataPassHelper getECGDataHelperById(@Header("Authorization") String authorization, @Path("id") long id);
}
