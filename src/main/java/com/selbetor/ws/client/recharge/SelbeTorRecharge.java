package com.selbetor.ws.client.recharge;

import com.selbetor.shared.datamodel.ResultPassHelper;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Header;
import retrofit.http.POST;

/**
 * The platform's recharges: each makes a pending transaction and returns what the pay SDK needs (amounts in fen).
 */
public interface SelbeTorRecharge {

	/** UnionPay: name the transaction number, value the tn. */
	@FormUrlEncoded
	@POST("/recharges/unionpay")
	ResultPassHelper getUnionTransactionNo_new1(@Header("Authorization") String authorization,
			@Field("idCardNo") String idCardNo, @Field("amount") int amount);

	/** WeChat: name "success", value the pay request as JSON. */
	@FormUrlEncoded
	@POST("/recharges/wepay")
	ResultPassHelper getWepayPrepayId(@Header("Authorization") String authorization,
			@Field("idCardNo") String idCardNo, @Field("amount") int amount, @Field("type") int type);

	/** Alipay: name "success", value the order string. */
	@FormUrlEncoded
	@POST("/recharges/alipay")
	ResultPassHelper getAlipayOrder(@Header("Authorization") String authorization,
			@Field("idCardNo") String idCardNo, @Field("amount") int amount, @Field("type") int type);
}
