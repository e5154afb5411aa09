/*
 * Checks CosuModeManager's kiosk mode under Robolectric. When the app is not device owner,
 * entering kiosk mode only shows a toast and sets no policy. As device owner it permits this
 * package for lock task, sets a windowed system update policy, makes the main activity the
 * persistent home and starts lock task, and exitCosu undoes each of these. exitApp then finishes
 * the activity and kills the process.
 */
package com.pelravex.localcontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.app.admin.SystemUpdatePolicy;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KioskTest {
    /**
     * Returns how many persistent preferred activities this package has set, and fills homes with
     * their components; the filter list is collected and ignored.
     */
    private static int homeActivities(Context ctx, List<ComponentName> homes) {
        return shadowOf(ctx.getPackageManager()).getPersistentPreferredActivities(new ArrayList<IntentFilter>(), homes, ctx.getPackageName());
    }

    @Test
    public void entersAndLeavesKioskModeOnlyAsDeviceOwner() throws Exception {
        LocalControlMainActivity activity = Robolectric.buildActivity(LocalControlMainActivity.class).setup().get();
        Context ctx = activity.getApplicationContext();
        DevicePolicyManager dpm = ctx.getSystemService(DevicePolicyManager.class);
        ActivityManager am = ctx.getSystemService(ActivityManager.class);
        ComponentName admin = DeviceAdminReceiver.getComponentName(ctx);
        String pkg = ctx.getPackageName();

        // Not device owner: a toast and no policy set.
        CosuModeManager.getInstance().enterCosu(activity);
        // The text match is exact, so any change to the toast message breaks this assertion.
        assertEquals("需要运行Adb命令，将App设置为Device Owner", ShadowToast.getTextOfLatestToast());
        assertFalse(dpm.isLockTaskPermitted(pkg));
        assertNull(dpm.getSystemUpdatePolicy());
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, am.getLockTaskModeState());

        // Device owner: lock task packages, update policy and home activity set, lock task started.
        shadowOf(dpm).setDeviceOwner(admin);
        CosuModeManager.getInstance().enterCosu(activity);
        assertArrayEquals(new String[]{pkg}, dpm.getLockTaskPackages(admin));
        assertEquals(SystemUpdatePolicy.TYPE_INSTALL_WINDOWED, dpm.getSystemUpdatePolicy().getPolicyType());
        // The install window start is given in minutes after midnight, so 60 means updates may
        // start at 1:00.
        assertEquals(60, dpm.getSystemUpdatePolicy().getInstallWindowStart());
        List<ComponentName> homes = new ArrayList<>();
        assertEquals(1, homeActivities(ctx, homes));
        assertEquals(LocalControlMainActivity.class.getName(), homes.get(0).getClassName());
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, am.getLockTaskModeState());

        // exitCosu clears them.
        CosuModeManager.getInstance().exitCosu();
        assertEquals(0, dpm.getLockTaskPackages(admin).length);
        assertNull(dpm.getSystemUpdatePolicy());
        assertEquals(0, homeActivities(ctx, new ArrayList<>()));
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, am.getLockTaskModeState());

        // exitApp finishes the activity and kills the process (recorded only under Robolectric).
        CosuModeManager.getInstance().exitApp(100);
        // The kill happens asynchronously, so the test waits for ShadowProcess to record it before
        // checking that the activity is finishing.
        TestSupport.waitUntil("process killed", () -> ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(activity.isFinishing());
    }
}
