/*
 * Keeps a process-wide stack of open activities so any screen can close one of them or all of
 * them. AppExit also stops the Bluetooth service. Activities must call addActivity themselves to
 * be tracked.
 */
package com.welderix.balancecar.manager;

import java.util.Stack;

import com.welderix.balancecar.service.BluetoothLeService;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 界面栈管理
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			// The activity is removed before it is finished. An activity that is not in the stack
			// is still finished.
			activityStack.remove(activity);
			activity.finish();
		}
	}

	public void finishAllActivity() {
		// Iterates over an array copy, so changes to the stack during the loop cannot break the
		// iteration. The stack is emptied afterwards.
		for (Activity activity : activityStack.toArray(new Activity[0])) {
			activity.finish();
		}
		activityStack.clear();
	}

	/**
	 * 退出应用: 关闭所有界面并停止蓝牙服务, 不结束进程
	 */
	public void AppExit(Context context) {
		finishAllActivity();
		context.stopService(new Intent(context, BluetoothLeService.class));
	}
}
