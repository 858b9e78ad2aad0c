package com.selbetor.ws.client.patientpaytrans;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The platform's payments made by a registered user.
 */
public interface SelbeTorPatientPayTransaction {

	/** Between start and end (ms; -1 = unbounded). */
	@GET("/patientpaytransactions/{idCardNo}")
	PatientPayTransactionList getTransactioByRegisteredUserId(@Header("Authorization") String authorization,
			@Path("idCardNo") String idCardNo, @Query("start") long start, @Query("end") long end);
}
