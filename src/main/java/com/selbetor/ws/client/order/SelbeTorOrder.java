/*
 * Retrofit calls on orders; each method blocks until the reply is parsed, and every call carries
 * the token in the Authorization header.
 */
package com.selbetor.ws.client.order;

import com.selbetor.shared.datamodel.Order;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Query;

/**
 * The platform's orders (asking a doctor): create, update, query.
 */
public interface SelbeTorOrder {

	/**
	 * Sends the whole order as the request body and returns the order as the platform keeps it.
	 */
	@POST("/orders")
	Order createOrder(@Header("Authorization") String authorization, @Body Order order);

	/**
	 * A PUT to the same path as create: the order to change is named inside the body, not in the
	 * URL.
	 */
	@PUT("/orders")
	Order updateOrder(@Header("Authorization") String authorization, @Body Order order);

	/** Orders matching every filter given (null = any); open true = not yet completed, false = completed; times in ms. */
	@GET("/orders")
	OrderList query(@Header("Authorization") String authorization, @Query("registeredUserId") String registeredUserId,
			@Query("doctorId") String doctorId, @Query("patientId") String patientId, @Query("start") Long start,
			@Query("end") Long end, @Query("open") Boolean open, @Query("status") Integer status,
			@Query("bonusId") Long bonusId, @Query("page") Integer page, @Query("pageSize") Integer pageSize);
}
