// Stands in for the WeChat SDK's pay request PayReq, part of an outside billing service that is
// not rebuilt here.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId;
}
