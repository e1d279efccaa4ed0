/*
 * Application subclass that initializes Fresco, saves the application context in a static field,
 * and registers for push. On MIUI it uses MiPush when running in the main process, and elsewhere
 * it uses XG push; either way it then binds the saved user id and sex. It also keeps a list of
 * activities so turn_up can finish them all and end the process.
 */
package com.garralio.until;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.garralio.tools.Util;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 退出应用的实现，用作及时退出应用。
 *      该类起到监控以及回收其他Activity Finish的作用
 * 
 */
public class MyApplication extends Application  {
  // 用来存放Activity
  private List<Activity> activities = new ArrayList<Activity>();

	/**
	 * Fresco.initialize runs before super.onCreate and before every other step here.
	 */
	public void onCreate(){
		Fresco.initialize(this);
		super.onCreate();
		// This is set early so getContext returns non-null to code reached from the registration
		// below.
		setContext(getApplicationContext());
		//判断是否为小米系统，如果是，则使用小米推送，否则使用信鸽推送
		if(Util.isMIUI()){
						// An Application's onCreate runs in each of the app's processes, so the
						// MIUI branch registers only in the main one. The XG branch has no such
						// check.
						if(shouldInit()){
							MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
							bindXm();
						}
		}else{
			Context context = getApplicationContext();
			// The result is only printed; bindXg runs right after without waiting for it.
			XGPushManager.registerPush(context, new XGIOperateCallback() {
				@Override
				public void onSuccess(Object data, int flag) {
					System.out.println("【注册成功】"+data);
				}
				@Override
				public void onFail(Object data, int errCode, String msg) {
					System.out.println("【注册失败】["+errCode+"]"+msg);
				}
			});
			bindXg();
		}

	}

	// 添加Activity 到容器中
  public void addActivity(Activity activity) {
    // Finished ones are dropped first, so the list keeps no closed screen alive.
    activities.removeIf(a -> a.isFinishing() || a.isDestroyed());
    // 向list当中添加activity
    activities.add(activity);
  }

  // 遍历所有的Activity finish 实现应用退出
  public void turn_up(Activity activit) {

    // 遍历所有的activity并finish它
    for (Activity activity : activities) {
      activity.finish();
    }
    // The process ends right after the finish calls are queued, so the activities' later lifecycle
    // callbacks may not run.
    System.exit(0);
  }
	/**
	 * Returns true only when a running-process entry has this process's pid and the package name
	 * as its process name.
	 */
	private boolean shouldInit(){
		ActivityManager am=((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();int myPid= android.os.Process.myPid();
		boolean isBack=false;
		for(ActivityManager.RunningAppProcessInfo info:processInfos){
			if(info.pid == myPid && mainProcessName.equals(info.processName)){
				isBack=true;return isBack;
			}
		}
		return isBack;

	}

	/**
	 * With a stored user id, this binds it as the XG account, starts XGPushService and tags the
	 * device with the stored sex. With no user id, nothing is bound.
	 */
	private void bindXg(){
		String userid=ShareUserinfo.getUserid(getApplicationContext());
		if(!Util.empty(userid)){
			Context context = getApplicationContext();
			XGPushManager.registerPush(context,userid);
			Intent service = new Intent(context, XGPushService.class);
			context.startService(service);
			String sex=ShareUserinfo.getSex(getApplicationContext());
			XGPushManager.setTag(context,sex); 
		}
	}

	/**
	 * MiPush counterpart: sets the user id as the account and subscribes to a topic named after
	 * the stored sex.
	 */
	private void bindXm(){
		String userid=ShareUserinfo.getUserid(getApplicationContext());
		if(!Util.empty(userid)){
			Context context = getApplicationContext();
			MiPushClient.setUserAccount(context,userid,null);
			String sex=ShareUserinfo.getSex(getApplicationContext());
			MiPushClient.subscribe(context,sex,null); 
		}
	}

/**
 * Static copy of the application context set in onCreate; it is null before onCreate runs.
 */
private static Context context;
public static Context getContext() {
	return MyApplication.context;
}
public static void setContext(Context context) {
	MyApplication.context = context;
}

}
