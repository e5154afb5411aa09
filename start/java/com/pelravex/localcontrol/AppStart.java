/*
 * Drives the app tick by tick, each about 100 ms of looper time followed by 100 ms of real sleep.
 * Each tick takes the next activity intent the app started, stops the current top and builds the
 * new activity on top of the stack. It then destroys finished activities, resuming the new top if
 * the old top was among them. A screenshot is taken 30 ticks, about 3 s, after an activity starts,
 * or just before another covers it if that comes sooner, and the login fields are filled at that
 * same tick. The cloud server is stopped after the last tick.
 */
package com.pelravex.localcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import standin.CloudServer;
import standin.StandIns;

/**
 * The start, not a test: runs the app in Robolectric as Android would start it, with the stand-ins
 * from stubs/, for start.seconds seconds. Robolectric has already created SivaApplication. This
 * plays the host: it mounts stubs/data/usb as a storage volume, sends BOOT_COMPLETED, creates the
 * services and activities the app starts, keeps a stack of them, runs the main looper in real time
 * and writes a PNG of each screen to target/screens/. With start.login=user:password it types them
 * into the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w540dp-h960dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        // Port 8090 is fixed here, whereas the tests let the cloud server choose one; the URL
        // property is set before the app first contacts the cloud.
        CloudServer cloud = StandIns.startAll(StandIns.load("stubs/data/cloud.json"), 8090);
        System.setProperty("cloud.base.url", cloud.baseUrl());

        Application app = RuntimeEnvironment.getApplication();
        File usb = new File("stubs/data/usb").getAbsoluteFile();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume("usb", usb, usb, "USB",
                false, true, false, false, false, 0, Process.myUserHandle(), null, null, Environment.MEDIA_MOUNTED));
        ShadowEnvironment.setExternalStorageState(usb, Environment.MEDIA_MOUNTED);

        // Setting the package keeps the broadcast to this app's receivers. Robolectric only
        // records the service the app then starts, so it is taken from that queue and created and
        // started by hand as NetworkService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        // No flags, start id 1.
        Robolectric.buildService(NetworkService.class, service).create().startCommand(0, 1);
        System.out.println("NetworkService started: " + service + "; web server on http://localhost:8181/");

        String login = System.getProperty("start.login", "");
        File screens = new File("target/screens");
        screens.mkdirs();
        List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        int shots = 0;
        long shotAt = -1;
        long seconds = Long.parseLong(System.getProperty("start.seconds", "60"));
        // 60 seconds gives 600 ticks.
        for (long tick = 0; tick < seconds * 10; tick++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            // The system's own screens (the permission request) have no host here
            if (next != null && next.getComponent() != null) {
                if (!stack.isEmpty()) {
                    // shotAt above tick means the outgoing top's shot is still pending, so it is
                    // taken before the new screen covers it; started at tick 10 and covered at 25,
                    // it is shot at 25 instead of 40.
                    if (shotAt > tick) {
                        shot(stack.get(stack.size() - 1).get(), screens, ++shots);
                    }
                    // Pause and stop come before the next activity's setup, as Android does when a
                    // new activity comes to the front.
                    stack.get(stack.size() - 1).pause().stop();
                }
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                stack.add(Robolectric.buildActivity(type, next).setup());
                System.out.println("started " + type.getSimpleName());
                shotAt = tick + 30;
            }
            boolean resumeTop = false;
            // Walks from the top down, so removing entry i does not shift entries still to be
            // checked.
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing()) {
                    // Only the top is still resumed, so only it needs pause and stop before
                    // destroy; lower ones were stopped when covered.
                    if (i == stack.size() - 1) {
                        c.pause().stop();
                        resumeTop = true;
                    }
                    c.destroy();
                    stack.remove(i);
                }
            }
            // The new top was stopped when it was covered, so it goes through restart and resume.
            if (resumeTop && !stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().resume();
            }
            if (tick == shotAt) {
                Activity top = stack.get(stack.size() - 1).get();
                shot(top, screens, ++shots);
                // start.login splits at its first colon: user:pa:ss gives user "user" and password
                // "pa:ss".
                if (top instanceof LocalControlLoginActivity && login.contains(":")) {
                    ((TextInputLayout) top.findViewById(R.id.login_user)).getEditText().setText(login.substring(0, login.indexOf(':')));
                    ((TextInputLayout) top.findViewById(R.id.login_pass)).getEditText().setText(login.substring(login.indexOf(':') + 1));
                    ((TextView) top.findViewById(R.id.login_btn)).performClick();
                }
            }
            idle();
            Thread.sleep(100);
        }
        cloud.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Draws the decor view into a bitmap of its laid-out size, which native graphics mode renders
     * for real; files are numbered in order, as in 1-LocalControlLoginActivity.png.
     */
    private static void shot(Activity activity, File screens, int n) throws Exception {
        File png = new File(screens, n + "-" + activity.getClass().getSimpleName() + ".png");
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getPath());
    }
}
