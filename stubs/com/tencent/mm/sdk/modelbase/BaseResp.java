/*
 * Stand-in for the WeChat open SDK's com.tencent.mm.sdk.modelbase.BaseResp (no registry serves it):
 * the answer WeChat hands back to IWXAPIEventHandler.onResp, with its error code and type.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;

	public abstract int getType();
}
