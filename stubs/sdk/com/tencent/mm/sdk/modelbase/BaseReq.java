// Stands in for the WeChat SDK's BaseReq, part of an outside billing service that is not rebuilt
// here.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
