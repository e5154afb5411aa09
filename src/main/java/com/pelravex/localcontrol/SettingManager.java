package com.pelravex.localcontrol;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;
import android.widget.Toast;

import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

/**
 * Process-wide singleton holding the external storage path found at startup and the WebGame mode
 * read from that storage's config file.
 */
public class SettingManager {
    /**
     * The leading slash is needed because it is appended to a volume path, for example
     * "/storage/usb0" gives "/storage/usb0/config.txt".
     */
    public static final String CONFIG_FILE_NAME = "/config.txt";

    private static final String TAG = SettingManager.class.toString();

    // single instance of self used for implementing a singleton
    private static SettingManager instance = null;

    private String mExtStoragePath = "";
    private boolean mExtStorageReady = false;
    private int mWebGame = 0;

    private SettingManager() {
    }

    /**
     * Order matters: loadConfigInfo uses the path probeExtStorage sets, and it does nothing if no
     * storage was found.
     */
    public void initSettings(Context context) {
        probeExtStorage(context);
        loadConfigInfo();
    }

    /**
     * Gets the single instance of this class.
     *
     * @return SettingManager, the single instance of this class
     */
    synchronized public static SettingManager getInstance() {

        if (instance == null) {
            instance = new SettingManager();
        }

        return instance;
    }


    /**
     * Get the top external storage path. Multiple is possible.
     *
     * @return External storage path, return empty string if no external disk
     */
    public String getExtStoragePath() {
        return mExtStoragePath;
    }

    public boolean isExtStorageReady() {
        return mExtStorageReady;
    }

    /**
     * Get the path of config.txt
     *
     * @return Full path
     */
    public String getConfigFilePath(){
        return getExtStoragePath() + CONFIG_FILE_NAME;
    }

    public String getCocosGameWebRootPath(){
        return getExtStoragePath() + "/Web/";
    }

    public boolean isCocosGame(){
        // Only WebGame value 2 counts as a Cocos game. The default 0 applies when no such line is
        // read.
        return (mWebGame == 2);
    }

    public String getCocosGameUrl(){
        return getLocalWebServerAddress() + "Web/";
    }

    /**
     * get the embedded local web server base address, like http://localhost:8181/
     * @return the base address
     */
    public String getLocalWebServerAddress(){
        return "http://localhost:8181/";
    }
    public void startLocalWebServer(Context context) {

        // This port must match the 8181 in getLocalWebServerAddress.
        Server server = AndServer.webServer(context)

                .port(8181)
                .timeout(10, TimeUnit.SECONDS)

                .build();

        server.startup();
    }

    /**
     * Scan all storages and find which one can be taken as external storage.
     */
    private void probeExtStorage(Context context) {
        try {
            StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // getVolumePaths is reached through reflection. Any failure is logged and leaves the
            // storage marked not ready.
            Method mMethodGetPaths = mStorageManager.getClass().getMethod("getVolumePaths");
            String[] paths = (String[]) mMethodGetPaths.invoke(mStorageManager);

            for (String path : paths) {
                File f = new File(path);

                if (Environment.getStorageState(f).equals(Environment.MEDIA_MOUNTED)) {
                    final File cfgFile = new File(path + CONFIG_FILE_NAME);
                    // Only a mounted volume that contains config.txt is accepted. The first match
                    // in volume order wins and ends the scan.
                    if (!cfgFile.isFile() || !cfgFile.exists()) {
                        continue;
                    }

                    mExtStorageReady = true;
                    mExtStoragePath = path;
                    Log.i(TAG, "External storage: " + mExtStoragePath);
                    Toast.makeText(context, "Valid external storage: " + mExtStoragePath, Toast.LENGTH_SHORT).show();

                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Load the general config info from config.txt on the external storage
     */
    private void loadConfigInfo() {
        if (!SettingManager.getInstance().isExtStorageReady()) {
            Log.e(TAG, "No external storage was found");
            return;
        }

        final String configFilePath = SettingManager.getInstance().getConfigFilePath();
        try {
            final List<String> configLines = FileUtils.readLines(new File(configFilePath), "UTF-8");
            for (String configLine : configLines) {
                configLine = configLine.trim();
                // The first WebGame line wins. substring(8) drops the 8-character prefix and the
                // value is trimmed, so "WebGame:2" and "WebGame: 2" both give "2".
                if (configLine.startsWith("WebGame:")) {
                    final String webGame = configLine.substring(8).trim();
                    mWebGame = Integer.parseInt(webGame);
                    Log.i(TAG, "Parsed mWebGame: " + mWebGame);
                    return;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
