/*
 * Runs as a foreground service. On creation it posts a low-importance notification, then has
 * SettingManager load the settings and start the local web server. Binding returns a binder that
 * hands back the service instance. On API 26 and newer the notification channel is created first,
 * because startForeground there needs the channel named by CHANNEL_ID to exist.
 */
package com.pelravex.localcontrol;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Started at boot as a foreground service. When created it reads the settings from the external
 * storage and starts the local web server.
 */
public class NetworkService extends Service {
    private static final String CHANNEL_ID = "NetworkService";

    private final IBinder binder = new NetworkBinder();

    public class NetworkBinder extends Binder {
        public NetworkService getService() {
            return NetworkService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(getString(R.string.app_name))
                .build());

        // Settings are loaded before the server starts; BootTest relies on this when it checks the
        // storage path and game mode read from the mounted volume.
        SettingManager.getInstance().initSettings(this);
        SettingManager.getInstance().startLocalWebServer(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
