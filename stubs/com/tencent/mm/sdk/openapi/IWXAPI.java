// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (outside code, not served by any registry).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** The app's link to WeChat, made by WXAPIFactory.createWXAPI. */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	/** Sends a request; the answer goes to the handler last given to handleIntent. */
	boolean sendReq(BaseReq req);

	/** Takes the handler for answers; returns whether the intent carried an answer. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
