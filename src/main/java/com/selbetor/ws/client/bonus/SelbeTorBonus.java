/*
 * Declares the Retrofit endpoints for coupons, service packages, package purchase and delivery
 * addresses. Each method blocks until the response is parsed, so it must be called off the Android
 * main thread. Each one takes the Authorization header value as its first argument. Path values
 * fill the URL, and query arguments left null are left out of the request. This is why queryBonus
 * boxes page and pageSize: they can be omitted too.
 */
package com.selbetor.ws.client.bonus;

import java.util.List;

import com.selbetor.shared.datamodel.Bonus;
import com.selbetor.shared.datamodel.OrderAddress;
import com.selbetor.shared.datamodel.ResultPassHelper;
import com.selbetor.shared.datamodel.ServiceItem;
import com.selbetor.shared.datamodel.ServicePackage;
import com.selbetor.shared.datamodel.UserServicePackage;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The platform's coupons, service packages (and their purchase) and the users' delivery addresses.
 */
public interface SelbeTorBonus {

	/** The user's coupons that are neither used nor expired, of the type (BonusType name) when given. */
	@GET("/bonuses/{idCardNo}/available")
	List<Bonus> queryAvailableBonus(@Header("Authorization") String authorization, @Path("idCardNo") String idCardNo,
			@Query("type") String type);

	/** The user's coupons matching every filter given (null = any); times in ms. */
	@GET("/bonuses/{idCardNo}")
	List<Bonus> queryBonus(@Header("Authorization") String authorization, @Path("idCardNo") String idCardNo,
			@Query("type") String type, @Query("start") Long start, @Query("end") Long end,
			@Query("expired") Boolean expired, @Query("used") Boolean used, @Query("page") Integer page,
			@Query("pageSize") Integer pageSize);

	/**
	 * Lists the packages on sale; their packageId feeds queryPackageItems and UserServicePackage.
	 */
	@GET("/servicepackages")
	List<ServicePackage> queryAvailableServicePackage(@Header("Authorization") String authorization);

	/**
	 * Returns the items of one package, each with its yearly count.
	 */
	@GET("/servicepackages/{packageId}/items")
	List<ServiceItem> queryPackageItems(@Header("Authorization") String authorization,
			@Path("packageId") String packageId);

	/** The packages bought for the user (of packageId when given). */
	@GET("/userservicepackages/{userId}")
	List<UserServicePackage> getPackage(@Header("Authorization") String authorization, @Path("userId") String userId,
			@Query("packageId") String packageId);

	/** Pays the package from the balance: name "success", or "failed" with the reason as value. */
	@POST("/userservicepackages")
	ResultPassHelper buyPackage(@Header("Authorization") String authorization, @Body UserServicePackage usp);

	/** name "success", value the new id. */
	@POST("/orderaddresses")
	ResultPassHelper createOrderAddress(@Header("Authorization") String authorization, @Body OrderAddress address);

	/**
	 * Sends the whole OrderAddress as JSON, including id and def.
	 */
	@PUT("/orderaddresses")
	ResultPassHelper updateOrderAddress(@Header("Authorization") String authorization, @Body OrderAddress address);

	/**
	 * Returns every address of the user as a list.
	 */
	@GET("/orderaddresses/user/{userId}")
	List<OrderAddress> getUserAddresses(@Header("Authorization") String authorization, @Path("userId") String userId);

	/**
	 * Returns a single address rather than a list.
	 */
	@GET("/orderaddresses/user/{userId}/default")
	OrderAddress getUserDefaultAddress(@Header("Authorization") String authorization, @Path("userId") String userId);

	/**
	 * Deletes by address id, the Long that createOrderAddress returned as its value.
	 */
	@DELETE("/orderaddresses/{id}")
	ResultPassHelper deleteUserAddress(@Header("Authorization") String authorization, @Path("id") Long id);
}
