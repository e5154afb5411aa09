/*
 * Keeps the running Application in a static field so other code can reach a Context. On startup it
 * starts logcat capture to a file, then the two UDP receiver threads, then device polling.
 */
package com.pelravex.localcontrol;

import android.app.Application;
import android.content.Context;

public class SivaApplication extends Application {

    private static SivaApplication instance;
    public static Application getInstance(){ return instance; }
    /**
     * Throws NullPointerException if called before onCreate has set instance.
     */
    public static Context getContextInstance(){ return getInstance().getApplicationContext(); }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LogcatFileManager.getInstance().start("/sdcard/siva/Logs/", "com.pelravex.localcontrol", 64 * 1024 * 1024);

        UdpServer.getInstance().startDeviceAddressBroadcastReceiver();
        UdpServer.getInstance().startDeviceNotifyMsgReceiver();
        LocalControlDeviceManager.getInstance().startPollDeviceData();
    }
}
