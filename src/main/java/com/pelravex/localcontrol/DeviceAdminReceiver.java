package com.pelravex.localcontrol;

import android.content.ComponentName;
import android.content.Context;

/**
 * The app's device admin, which CosuModeManager names when it sets the kiosk policies.
 */
public class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {
    public static ComponentName getComponentName(Context context) {
        return new ComponentName(context.getApplicationContext(), DeviceAdminReceiver.class);
    }
}
