/*
 * Connects the Lua side of the game to Android: onCreate stores the instance in sActivity and
 * wires battery updates to Lua, and Lua's static calls drive a single microphone recorder. Every
 * value sent to Lua passes through callLua, which dereferences sActivity, so onCreate must have
 * run before any result can be delivered.
 */
package org.cocos2dx.lua;

import android.os.Bundle;

import com.syvotor.lua.AudioSourceMic;
import com.syvotor.lua.BatteryReceiver;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * The game's activity. Lua calls its static methods; results go back to Lua global functions on
 * the engine's GL thread.
 */
public class AppActivity extends Cocos2dxActivity {
	public static AppActivity sActivity;
	/**
	 * Holds the recorder made by the latest startRecord. Pause, resume and stop act on it, and
	 * they throw NullPointerException when startRecord was never called.
	 */
	private static AudioSourceMic sAudioSourceMic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sActivity = this;
		new BatteryReceiver(this, new BatteryReceiver.Listener() {
			@Override
			public void onListener(String level) {
				callLua("onBatteryLevel", level);
			}
		});
	}

	/** Hands a WeChat result from WXEntryActivity to Lua. */
	public static void onJniResp(String ret) {
		callLua("onWeixinResp", ret);
	}

	private static void callLua(final String function, final String value) {
		sActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(function, value);
			}
		});
	}

	/** Starts recording the microphone into a WAV file; answers 0, or -1 when no recorder was made. */
	public static int startRecord(String recordFile, int sampleRate, boolean isLowQuality) {
		sAudioSourceMic = new AudioSourceMic();
		sAudioSourceMic.Create(recordFile, sampleRate, isLowQuality);
		return sAudioSourceMic.Start();
	}

	public static void pauseRecord() {
		sAudioSourceMic.pause();
	}

	public static void resumeRecord() {
		sAudioSourceMic.resume();
	}

	public static void stopRecord() {
		sAudioSourceMic.Close();
	}
}
