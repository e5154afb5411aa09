/*
 * Registers two websites with the AndServer delegate: the app's bundled assets under /web/, and
 * files under the external storage directory that SettingManager reports.
 */
package com.pelravex.localcontrol;

import android.content.Context;
import android.util.Log;

import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.AssetsWebsite;
import com.yanzhenjie.andserver.framework.website.StorageWebsite;

//
// Set Web server addresses here
//

public class AppWebConfig implements WebConfig {
    /**
     * Class.toString yields "class " followed by the full class name, and that becomes the log
     * tag.
     */
    private static final String TAG = AppWebConfig.class.toString();

    @Override
    public void onConfig(Context context, Delegate delegate) {
        delegate.addWebsite(new AssetsWebsite(context, "/web/"));
        // 设置网络路径
        String fileStorageDir = SettingManager.getInstance().getExtStoragePath();
        // A trailing slash is added so the storage path is given as a directory root, and that
        // root is logged before it is registered.
        fileStorageDir +="/";
        Log.i(TAG, "AndServer Init, addWebsite for LocalWebServer, path = " + fileStorageDir);
        delegate.addWebsite(new StorageWebsite(fileStorageDir));
    }
}
