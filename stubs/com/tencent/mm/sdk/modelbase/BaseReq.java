// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (outside code, not served by any registry).
package com.tencent.mm.sdk.modelbase;

/** A request sent to WeChat with IWXAPI.sendReq. */
public abstract class BaseReq {
}
