// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (outside code, not served by any registry).
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer to a request: its type (5 for a payment) and errCode (0 done, -1 failed, -2 cancelled). */
public class BaseResp {
	public int errCode;
	private final int type;

	/**
	 * Here the type is passed in, whereas in the WeChat SDK each answer subclass, such as PayResp,
	 * returns its own type.
	 */
	public BaseResp(int type, int errCode) {
		this.type = type;
		this.errCode = errCode;
	}

	public int getType() {
		return type;
	}
}
