// Stand-in for the old WeChat SDK's response base (com.tencent.mm.sdk, no longer served): the
// fields and type that the app's WeChat callback reads.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();
}
