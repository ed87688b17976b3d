/*
 * The constructor registers the receiver with the given activity for battery-change broadcasts.
 * Each broadcast's charge level is then passed as text to the Listener.
 */
package com.syvotor.lua;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 电池广播接收
 */
public class BatteryReceiver extends BroadcastReceiver {
	/** 回调接口 */
	public Listener myListener;
	public BatteryReceiver(Activity activity,Listener listener) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		activity.registerReceiver(this, intentFilter);
		setListener(listener);
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing level extra gives 0, and the value is forwarded as a decimal string such as
		// "85".
		int level = intent.getIntExtra("level", 0);
		// 调用此接口实现回调
		myListener.onListener("" + level);
		System.out.println(level + "%");
	}
	// 定义该接口，为调用者做的封装接口，
	public static interface Listener {
		public void onListener(String level);
	}
	// 设置监听器
	public void setListener(Listener myListener) {
		this.myListener = myListener;
	}
}
