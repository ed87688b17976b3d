// Stand-in for the WeChat SDK: requests go to the WeChat package as an Intent with their fields
// as extras; responses and requests are read from the extras of the Intent that WeChat opens.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
	public static final String WX_PACKAGE = "com.tencent.mm";

	/**
	 * appId and checkSignature are ignored here. The SDK's createWXAPI uses checkSignature to
	 * decide whether WeChat's app signature is checked.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return isWXAppInstalled();
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!isWXAppInstalled()) {
					return false;
				}
				Bundle extras = new Bundle();
				req.toBundle(extras);
				context.startActivity(new Intent().setPackage(WX_PACKAGE).putExtras(extras));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle extras = intent.getExtras();
				if (extras == null || !extras.containsKey("type")) {
					return false;
				}
				final int type = extras.getInt("type");
				if (extras.containsKey("errCode")) {
					BaseResp resp = type == ConstantsAPI.COMMAND_SENDAUTH ? new SendAuth.Resp() : new BaseResp(type);
					resp.fromBundle(extras);
					handler.onResp(resp);
				} else {
					handler.onReq(new BaseReq() {
						@Override
						public int getType() {
							return type;
						}
					});
				}
				return true;
			}
		};
	}
}
