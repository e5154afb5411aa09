/*
 * Reacts to a broadcast by showing a toast, starting NetworkService and then launching another
 * package's main activity. The service connection and the bind and unbind helpers keep the bound
 * service and two binding flags in fields. They reach the system through mContext, which is only
 * assigned inside onReceive.
 */
package com.pelravex.localcontrol;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

public class BootBCastReceiver extends BroadcastReceiver {
    private final String TAG = "Siva";
    private NetworkService mService = null;
    private boolean mIsBound = false;
    private boolean mServiceConnect = false;
    private Context mContext = null;

    /**
     * On connect, the binder is cast to NetworkService.NetworkBinder to reach the running service
     * instance.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            NetworkService.NetworkBinder binder = (NetworkService.NetworkBinder) service;
            mService = binder.getService();
            mServiceConnect = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mServiceConnect = false;
            mService = null;
        }
    };


    /**
     * BIND_AUTO_CREATE creates the service if it is not already running; the returned result is
     * only logged.
     */
    private void doBindService() {
        if (mContext.bindService(new Intent(mContext, NetworkService.class), mConnection, Context.BIND_AUTO_CREATE)) {
            Log.i(TAG,"bindService returned true");
        } else {
            Log.e(TAG,"bindService returned false");
        }
        mIsBound = true;
    }

    private void doUnbindService() {
        // The flag guard matters because unbindService throws IllegalArgumentException for a
        // connection that is not registered.
        if (mIsBound) {
            // Detach our existing connection.
            mContext.unbindService(mConnection);
            mIsBound = false;
            mServiceConnect = false;
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("BootBroadcastReceiver", "开机自动服务自动启动.....");
        Toast.makeText(context, "Siva boot complete!!!!", Toast.LENGTH_LONG).show();
        // The bind helpers call through mContext, so it has to be set before either of them runs.
        mContext = context;

        Intent intentNetwork = new Intent(mContext, NetworkService.class);

        // From API 26 the app uses startForegroundService, and the service must then call
        // startForeground soon after it starts; older releases use plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(intentNetwork);
        } else {
            mContext.startService(intentNetwork);
        }

        // Looks up the named package's launcher intent and starts it from the receiver's context.
        Intent intentLauncher = context.getPackageManager().getLaunchIntentForPackage("com.pelravex.RBSTBController");
        context.startActivity(intentLauncher);
    }
}
