package com.selbetor.ws.client.token;

import com.selbetor.shared.datamodel.AuthToken;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Header;
import retrofit.http.POST;

/**
 * The platform's token service: a token for a client's credentials, and a fresh one for a refresh token.
 */
public interface SelbeTorToken {

	/** grantType "client_credentials"; secret is the MD5 of the password (or the verified SMS id for "AppUserRegister"). */
	@FormUrlEncoded
	@POST("/token")
	AuthToken authorize(@Field("grant_type") String grantType, @Field("model_type") String modelType,
			@Field("client_id") String clientId, @Field("client_secret") String secret);

	/** grantType "refresh_token"; the header carries the old (possibly expired) access token. */
	@FormUrlEncoded
	@POST("/token/refresh")
	AuthToken refreshToken(@Header("Authorization") String authorization, @Field("grant_type") String grantType,
			@Field("model_type") String modelType, @Field("refresh_token") String refreshToken);
}
