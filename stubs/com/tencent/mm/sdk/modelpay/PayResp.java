/*
 * Stand-in for the WeChat open SDK's com.tencent.mm.sdk.modelpay.PayResp (no registry serves it):
 * the pay result (type 5), carrying the request's extData back.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	public static final int TYPE = 5;

	public String extData;

	@Override
	public int getType() {
		return TYPE;
	}
}
