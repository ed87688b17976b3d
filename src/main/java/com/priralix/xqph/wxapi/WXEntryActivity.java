/*
 * Bridges the game activity and the WeChat SDK. Static methods register the app and send login,
 * share and pay requests through the shared weixinAPI. WeChat then opens this activity, which
 * hands the intent back to the SDK so that onReq or onResp runs. onResp turns the response into
 * one result string for AppActivity.onJniResp. registerWeixin must run first, since it sets both
 * APP_ID and weixinAPI.
 */
package com.priralix.xqph.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.priralix.xqph.R;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zxinsight.share.activity.MWWXHandlerActivity;

import java.io.ByteArrayOutputStream;

import org.cocos2dx.lua.AppActivity;

public class WXEntryActivity extends MWWXHandlerActivity {
	/**
	 * Empty until registerWeixin stores the id, so an activity created before registration builds
	 * its api with the empty id.
	 */
	private static String APP_ID = "";
	private static IWXAPI weixinAPI;
	
    private IWXAPI api;  
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        Log.v("WeiChatLogin", "WXEntryActivity-----");
        //注册微信登陆
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);  
        // Passing this as the handler makes the SDK call onReq or onResp below for the intent's
        // content.
        api.handleIntent(getIntent(), this);                
    }  
    
	@Override
	public void onReq(BaseReq req) {
		super.onReq(req);
		finish();
	}  
	
    @Override  
    // 微信通过该接口返回应答信息  
    public void onResp(BaseResp resp) {
    	super.onResp(resp);
    	Log.v("WeiChatLogin", "onResp----OK-");
    	// The prefix stays empty for other response types such as shares, so a successful share
    	// yields just "OK".
    	String ret = "";
    	if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
    		ret = "PAY:";
    	}else if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH){
    		ret = "LOGIN:";
    	}
    	switch (resp.errCode) {
    	case BaseResp.ErrCode.ERR_AUTH_DENIED:{ //认证被否决
    		Log.v("WeiChatLogin", "ERR_AUTH_DENIED-");
    		ret += "DENIED";
			break;
    	}
		case BaseResp.ErrCode.ERR_USER_CANCEL:{ //用户取消
			Log.v("WeiChatLogin", "ERR_USER_CANCEL-");
			ret += "CANCEL";
			break;
		}
		case BaseResp.ErrCode.ERR_OK:{ //用户同意
			ret += "OK";
			if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH){
				Log.v("WeiChatLogin", "login----OK-");
				// Only a login success carries the authorization code, giving "LOGIN:OK:" followed
				// by the code; a pay success stays "PAY:OK".
				ret = ret + ":" + ((SendAuth.Resp)resp).code;
			}
			break;
		}
		default:{
			Log.v("WeiChatLogin", "UNKNOWN-");
			ret += "UNKNOWN";
			break;
		}
    	}
    	// This string is all the game side receives; finish then closes the activity in every
    	// case.
    	AppActivity.onJniResp(ret);
    	finish();
    }
    
	public static void registerWeixin(String appID){
		Log.v("WeiChatLogin", "register-------------");
		APP_ID = appID;
		weixinAPI = WXAPIFactory.createWXAPI(AppActivity.sActivity, appID, true);

		if (weixinAPI != null)
		{
			weixinAPI.registerApp(appID);
		}
	}
	public static void loginWeixin(){
		Log.v("WeiChatLogin", "login-------------");
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		// weixinAPI is used without a null check, so registerWeixin must have run; the outcome
		// arrives later in onResp.
		weixinAPI.sendReq(req);
	}
	public static void shareToWeixin(String title, String descr, String link, int scene, String imgPath)
	{
		Log.v("WeiChatLogin", "share-------------");
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = title;
		msg.description = descr;

		// 图片分享
		if(!imgPath.isEmpty()){
			Bitmap image = BitmapFactory.decodeFile(imgPath);
			WXImageObject imageObject = new WXImageObject(image);
			// The thumbnail is scaled to a fixed 120 by 67 pixels, whatever the source aspect
			// ratio, and stored as PNG bytes.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(image, 120, 67, true);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
			msg.thumbData = stream.toByteArray();
			msg.mediaObject = imageObject;
		}else{
			// 链接分享
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = link;
			Bitmap thumb = BitmapFactory.decodeResource(AppActivity.sActivity.getResources(), R.drawable.icon);
			msg.setThumbImage(thumb);
			msg.mediaObject = webpage;
		}


		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.scene =  scene;
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;

		// Unlike login and pay, sharing does nothing when registerWeixin has not run.
		if (weixinAPI != null)
		{
			weixinAPI.sendReq(req);
		}
	}
	public static boolean isInstallWeixin()
	{
		// False before registration, when WeChat is not installed, or when the installed version
		// does not support the API.
		return weixinAPI != null && weixinAPI.isWXAppInstalled() && weixinAPI.isWXAppSupportAPI();
	}

	public static void payWeixin(String appId, String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign)
	{
		PayReq payRequest = new PayReq();
		payRequest.appId = appId;
		payRequest.partnerId = partnerId;
		payRequest.prepayId = prepayId;
		payRequest.packageValue = packageValue;
		payRequest.nonceStr = nonceStr;
		payRequest.timeStamp = timeStamp;
		payRequest.sign = sign;

		// The pay outcome returns through onResp as "PAY:" followed by OK, DENIED, CANCEL or
		// UNKNOWN.
		weixinAPI.sendReq(payRequest);
	}

}
