// Stand-in for the WeChat pay SDK (nothing is paid; every request answers "not sent"): the base of requests given to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
