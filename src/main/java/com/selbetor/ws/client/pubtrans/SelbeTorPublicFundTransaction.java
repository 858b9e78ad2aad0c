package com.selbetor.ws.client.pubtrans;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The platform's account transactions (recharges) of a registered user.
 */
public interface SelbeTorPublicFundTransaction {

	/** Between start and end (ms; null = unbounded). */
	@GET("/publicfundtransactions/{idCardNo}")
	PublicFundAccountTransactionList getTransactioByRegisteredUserId(@Header("Authorization") String authorization,
			@Path("idCardNo") String idCardNo, @Query("start") Long start, @Query("end") Long end);
}
