// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (outside code, not served by any registry).
// Billing: nothing is paid here; every payment request is answered errCode -2 (cancelled).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

/** Makes IWXAPI links that answer payment requests at once, on the caller's thread, to the handler given to handleIntent. */
public class WXAPIFactory {
	/** Type of a payment answer. */
	private static final int TYPE_PAY = 5;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			private IWXAPIEventHandler handler;

			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq) || handler == null) {
					return false;
				}
				// This answers at once with cancel (-2). In the WeChat SDK, WeChat opens instead,
				// and the answer arrives later through an intent passed to handleIntent.
				handler.onResp(new BaseResp(TYPE_PAY, -2));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler h) {
				handler = h;
				return false;
			}
		};
	}
}
