/*
 * Exercises WXEntryActivity's static WeChat calls under Robolectric against the stub SDK. Each
 * request is read back as the Intent the stub starts for the com.tencent.mm package, with the
 * request fields as extras. Each WeChat answer is read back as the last line the stub Lua bridge
 * logged. Every test first launches AppActivity and clears the cached API.
 */
package com.priralix.xqph.wxapi;

import static org.cocos2dx.lua.AppActivityTest.lastLuaCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
	private AppActivity game;

	@Before
	public void launchUnregistered() throws Exception {
		// setup() runs onCreate, which sets AppActivity.sActivity; callLua dereferences it
		// whenever an answer goes to Lua.
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Nulls the private static weixinAPI so that a registration left by an earlier test can't
		// carry over.
		Field api = WXEntryActivity.class.getDeclaredField("weixinAPI");
		api.setAccessible(true);
		api.set(null, null);
	}

	private void installWeixin() {
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		// A package of this name is all that the stub's isWXAppInstalled looks for.
		shadowOf(game.getPackageManager()).installPackage(weixin);
	}

	private Intent sentToWeixin() {
		// When nothing was sent, this gives null and the next line fails with
		// NullPointerException.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.tencent.mm", intent.getPackage());
		return intent;
	}

	private static int[] size(byte[] png) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
		return new int[] {bitmap.getWidth(), bitmap.getHeight()};
	}

	@Test
	public void installCheckNeedsRegisterAndWeixin() {
		// The states checked are: not installed, then registered but not installed, then both.
		// Only the last reports true.
		assertFalse(WXEntryActivity.isInstallWeixin());
		WXEntryActivity.registerWeixin("wx-app");
		assertFalse(WXEntryActivity.isInstallWeixin());
		installWeixin();
		assertTrue(WXEntryActivity.isInstallWeixin());
	}

	@Test
	public void loginSendsAuthRequest() {
		installWeixin();
		WXEntryActivity.registerWeixin("wx-app");
		WXEntryActivity.loginWeixin();
		Intent auth = sentToWeixin();
		// 1 is ConstantsAPI.COMMAND_SENDAUTH.
		assertEquals(1, auth.getIntExtra("type", 0));
		assertEquals("snsapi_userinfo", auth.getStringExtra("scope"));
		assertEquals("wechat_sdk_demo_test", auth.getStringExtra("state"));
	}

	@Test
	public void shareSendsLinkOrImage() throws Exception {
		WXEntryActivity.shareToWeixin("t", "d", "http://example.test", 0, "");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		installWeixin();
		WXEntryActivity.registerWeixin("wx-app");
		WXEntryActivity.shareToWeixin("Title", "Descr", "http://example.test/x", 1, "");
		Intent link = sentToWeixin();
		assertEquals("Title", link.getStringExtra("title"));
		assertEquals("Descr", link.getStringExtra("description"));
		assertEquals("http://example.test/x", link.getStringExtra("webpageUrl"));
		assertEquals(1, link.getIntExtra("scene", -1));
		// 48 is the width that AppActivityTest asserts for R.drawable.icon.
		assertEquals(48, size(link.getByteArrayExtra("thumbData"))[0]);

		File image = new File(game.getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(240, 134, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// An empty url with a file path shares the image. The 240 by 134 PNG comes back whole, and
		// its thumbnail comes back at half size, 120 by 67.
		WXEntryActivity.shareToWeixin("Title", "Descr", "", 0, image.getPath());
		Intent shot = sentToWeixin();
		assertEquals(240, size(shot.getByteArrayExtra("imageData"))[0]);
		int[] thumb = size(shot.getByteArrayExtra("thumbData"));
		assertEquals(120, thumb[0]);
		assertEquals(67, thumb[1]);
	}

	@Test
	public void paySendsFieldsUnchanged() {
		installWeixin();
		WXEntryActivity.registerWeixin("wx-app");
		WXEntryActivity.payWeixin("app", "partner", "prepay", "Sign=WXPay", "nonce", "1700000000", "sig");
		Intent pay = sentToWeixin();
		String[] keys = {"appId", "partnerId", "prepayId", "packageValue", "nonceStr", "timeStamp", "sign"};
		String[] values = {"app", "partner", "prepay", "Sign=WXPay", "nonce", "1700000000", "sig"};
		for (int i = 0; i < keys.length; i++) {
			assertEquals(values[i], pay.getStringExtra(keys[i]));
		}
	}

	private String answer(Intent fromWeixin, boolean finishes) {
		// Only create() runs, so isFinishing reflects what creation alone did. The stub
		// runOnGLThread uses runOnUiThread, which runs at once on the test's main thread, so no
		// looper idle is needed before lastLuaCall.
		Activity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeixin).create().get();
		assertEquals(finishes, entry.isFinishing());
		return lastLuaCall();
	}

	private static Intent resp(int type, int errCode) {
		return new Intent().putExtra("type", type).putExtra("errCode", errCode);
	}

	@Test
	public void weixinAnswersReachLua() {
		// Both null checks must come before any answer reaches Lua, since lastLuaCall keeps
		// returning the latest logged call. Without extras the activity stays open. Type 4 without
		// errCode is a request, which finishes with no Lua call.
		assertNull(answer(new Intent(), false));
		assertNull(answer(new Intent().putExtra("type", 4), true));
		assertEquals("onWeixinResp(LOGIN:OK:c0de)", answer(resp(1, 0).putExtra("code", "c0de"), true));
		assertEquals("onWeixinResp(LOGIN:DENIED)", answer(resp(1, -4), true));
		assertEquals("onWeixinResp(PAY:OK)", answer(resp(5, 0), true));
		assertEquals("onWeixinResp(PAY:CANCEL)", answer(resp(5, -2), true));
		assertEquals("onWeixinResp(OK)", answer(resp(2, 0), true));
		assertEquals("onWeixinResp(UNKNOWN)", answer(resp(2, -1), true));
	}
}
