// Stand-in for the WeChat SDK: a request, written into the extras of the Intent that goes to WeChat.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt("type", getType());
		bundle.putString("transaction", transaction);
	}
}
