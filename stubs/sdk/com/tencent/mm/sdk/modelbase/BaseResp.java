// Stands in for the WeChat SDK's BaseResp, part of an outside billing service that is not rebuilt
// here.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	/** 0 when paid; -2 when the user cancelled. */
	public int errCode;
}
