package com.pelravex.localcontrol;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.app.admin.SystemUpdatePolicy;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.widget.Toast;

public class CosuModeManager {

    static private CosuModeManager instance = new CosuModeManager();
    static public CosuModeManager getInstance() {
        return instance;
    }

    private CosuModeManager() {

    }

    private Activity adminActivity = null;

    /**
     * Dependencies
     */
    private DevicePolicyManager mDevicePolicyManager;
    private ComponentName mAdminComponentName;
    private PackageManager mPackageManager;

    /**
     * COSU mode
     * @param activity must be exit after using
     */
    public void enterCosu(Activity activity) {

        Context appContext = activity.getApplicationContext();

        // Variables initialization
        if (mDevicePolicyManager == null) {
            mDevicePolicyManager = (DevicePolicyManager) appContext.getSystemService(
                    Context.DEVICE_POLICY_SERVICE);
            mAdminComponentName = DeviceAdminReceiver.getComponentName(appContext);
            mPackageManager = appContext.getPackageManager();
        }

        // Check is app has power of device owner
        if (!mDevicePolicyManager.isDeviceOwnerApp(appContext.getPackageName())) {
            Toast.makeText(appContext, "需要运行Adb命令，将App设置为Device Owner", Toast.LENGTH_SHORT).show();
            return;
        }

        adminActivity = activity;

        // Custom policy
        setDefaultCosuPolicies(true, appContext, activity.getClass());

        // Check if we have package to lock
        if (mDevicePolicyManager.isLockTaskPermitted(appContext.getPackageName())) {
            // start lock task mode if it's not already active
            ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            // is already in lock task mode?
            if (am.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_NONE) {
                activity.startLockTask();
            }
        }
    }


    public void exitApp(final long delayMS) {
        Thread newThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayMS);
                    adminActivity.finishAffinity(); // 在一个task中finish当前和所有父activity, 用于退出app
                    adminActivity.finishAndRemoveTask(); // finishing an activity
                    // 结束此进程正在运行的任务
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        newThread.start();
    }

    public void exitCosu() {
        Activity activity = adminActivity;

        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // is in lock task mode?
        if (am.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_LOCKED) {
            activity.stopLockTask();
        }

        setDefaultCosuPolicies(false, activity, activity.getClass());
    }



    /**
     * Set COSU policies and the persistent preferred home activity
     * @param active           is cosu policies is set to active or inactive
     * @param context          appLication context
     * @param targetActivityClass class of activity we need to set as default
     *                         activity on launch
     */
    private void setDefaultCosuPolicies(boolean active, Context context, Class targetActivityClass) {
        Context appContext = context.getApplicationContext();

        // 设置是否禁用锁屏
        mDevicePolicyManager.setKeyguardDisabled(
                mAdminComponentName, active);

        // 设置是否允许状态栏下拉
        mDevicePolicyManager.setStatusBarDisabled(mAdminComponentName, active);

        // Enable STAY_ON_WHILE_PLUGGED_IN
        enableStayOnWhilePluggedIn(active);

        // Set system update policy
        // 设置系统升级策略
        if (active) {
            mDevicePolicyManager.setSystemUpdatePolicy(mAdminComponentName,
                    SystemUpdatePolicy.createWindowedInstallPolicy(60, 120));
        } else {
            mDevicePolicyManager.setSystemUpdatePolicy(mAdminComponentName, null);
        }
        // 在cosu实施之前要设置setLockTaskPackages，否则无法startLockTask
        mDevicePolicyManager.setLockTaskPackages(mAdminComponentName,
                active ? new String[]{appContext.getPackageName()} : new String[]{});

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
        intentFilter.addCategory(Intent.CATEGORY_HOME);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        if (active) {
            // set target activity as persistent preferred home activity for this app
            mDevicePolicyManager.addPersistentPreferredActivity(mAdminComponentName, intentFilter,
                    new ComponentName(appContext.getPackageName(), targetActivityClass.getName()));
        } else {
            // clear preferred
            mDevicePolicyManager.clearPackagePersistentPreferredActivities(mAdminComponentName,
                    appContext.getPackageName());
        }
    }

    private void setUserRestriction(String restriction, boolean disallow) {
        if (disallow) {
            mDevicePolicyManager.addUserRestriction(mAdminComponentName, restriction);
        } else {
            mDevicePolicyManager.clearUserRestriction(mAdminComponentName, restriction);
        }
    }

    /**
     * Enable Stay on while plugged in options
     *
     * @param enabled
     */
    private void enableStayOnWhilePluggedIn(boolean enabled) {
        if (enabled) {
            mDevicePolicyManager.setGlobalSetting(mAdminComponentName, Settings.Global.STAY_ON_WHILE_PLUGGED_IN, Integer.toString(
                    BatteryManager.BATTERY_PLUGGED_AC | BatteryManager.BATTERY_PLUGGED_USB
                            | BatteryManager.BATTERY_PLUGGED_WIRELESS));
        } else {
            mDevicePolicyManager.setGlobalSetting(mAdminComponentName, Settings.Global.STAY_ON_WHILE_PLUGGED_IN, "0");
        }
    }


}
