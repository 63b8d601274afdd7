/*
 * Application-wide activity lifecycle listener that decides when the SDK counts as initialized,
 * keeping that decision in static fields shared by every instance. Building an instance records
 * the creation time and probes by reflection for Unity and Cocos2d-x player classes. After that,
 * the static inited flag is set by whichever comes first: creation of the launcher activity, a
 * late CheckTime call, or GetStatus with the expected marker. GetElvaInitState reports the flag.
 */
package com.miraro.chatbot.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

@TargetApi(14)
public class MainLifecycleCallback
  implements Application.ActivityLifecycleCallbacks
{
  /**
   * Creation time in milliseconds, written by the constructor and read by CheckTime; it stays zero
   * until an instance is built.
   */
  static long elvaInitTime;
  static boolean inited = false;
  static boolean isCocos = false;
  public static boolean isUnity = false;
  /**
   * Latches CheckTime to a single evaluation.
   */
  static boolean isUnityTimeChecked = false;
  
  public MainLifecycleCallback()
  {
    elvaInitTime = System.currentTimeMillis();
    Log.d("Aihelp", "MainLifecycleCallback created.");
    try
    {
      Class unityClass = Class.forName("com.unity3d.player.UnityPlayer");
      isUnity = true;
      Log.d("Aihelp", "MainLifecycleCallback 构造函数。isUnity：" + isUnity);
      Log.d("Aihelp", "MainLifecycleCallback 构造函数。类：" + unityClass.getName() + ".父类：" + unityClass.getSuperclass().getName());
    }
    catch (ClassNotFoundException e) {}
    try
    {
      Class cocosClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
      isCocos = true;
      Log.d("Aihelp", "MainLifecycleCallback 构造函数。isCocos：" + isCocos);
      Log.d("Aihelp", "MainLifecycleCallback 构造函数。类：" + cocosClass.getName() + ".父类：" + cocosClass.getSuperclass().getName());
    }
    catch (ClassNotFoundException e)
    {
      if (!isUnity) {
        isCocos = true;
      }
    }
  }
  
  // Marks the SDK as initialized once, if more than 3 seconds passed since creation
  public static void CheckTime()
  {
    // Only the first call is evaluated. If the instance was created at 10000 ms and checked at
    // 12000 ms, the test 12000 > 13000 fails, and later calls still return here, so this path
    // never sets the flag afterwards.
    if (isUnityTimeChecked) {
      return;
    }
    isUnityTimeChecked = true;
    if (System.currentTimeMillis() > elvaInitTime + 3000L) {
      SetInit();
    }
  }
  
  /**
   * Sets the one-way init flag; nothing in this class clears it, so repeated calls have no further
   * effect.
   */
  static void SetInit()
  {
    if (inited) {
      return;
    }
    inited = true;
  }
  
  /**
   * Always answers OK; the argument only matters when it equals the fixed marker, which also marks
   * initialization.
   */
  public static String GetStatus(String status)
  {
    if ("calmzeal_Aihlep".equals(status)) {
      SetInit();
    }
    return "OK";
  }
  
  public static Boolean GetElvaInitState()
  {
    // Autoboxes the static flag, which is false until one of the SetInit paths runs.
    return inited;
  }
  
  // Marks the SDK as initialized when the launcher activity (or an unknown one) is created
  public void onActivityCreated(Activity activity, Bundle bundle)
  {
    Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
    String launcherClassName = "";
    if ((launchIntent != null) && (launchIntent.getComponent() != null)) {
      launcherClassName = launchIntent.getComponent().getClassName();
    }
    String currentClassName = "";
    if (activity != null) {
      currentClassName = activity.getComponentName().getClassName();
    }
    // An empty launcher name, meaning the package has no launch intent with a component, is
    // treated like the launcher itself so initialization is not held back.
    if ((TextUtils.isEmpty(launcherClassName)) || (launcherClassName.equals(currentClassName))) {
      SetInit();
    }
    Log.d("Aihelp", "消息回调 onActivityCreated。当前Activity：" + currentClassName + ".应用Lancer Activity：" + launcherClassName);
  }
  
  public void onActivityStarted(Activity activity) {}
  
  public void onActivityResumed(Activity activity) {}
  
  public void onActivityPaused(Activity activity) {}
  
  public void onActivityStopped(Activity activity) {}
  
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
  
  public void onActivityDestroyed(Activity activity) {}
  
  private void dispatchLifecycleEvent(int event) {}
}
