// Stand-in for the WeChat SDK: a response, read from the extras of the Intent that WeChat opens.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public class BaseResp {
	public int errCode;
	private final int type;

	public BaseResp(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("errCode");
	}

	public static class ErrCode {
		public static final int ERR_OK = 0;
		public static final int ERR_USER_CANCEL = -2;
		public static final int ERR_AUTH_DENIED = -4;
	}
}
