// Stand-in for the WeChat pay SDK (nothing is paid; every request answers "not sent"): the API handle.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	/** Returns false: the request was not sent, so nothing is paid. */
	boolean sendReq(BaseReq req);
}
