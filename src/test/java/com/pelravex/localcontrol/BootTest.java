/*
 * Checks the boot path under Robolectric. Two temporary folders are mounted as storage volumes,
 * the first without a config and the second with config.txt and clue.txt. A BOOT_COMPLETED
 * broadcast must then start NetworkService and LocalControlMainActivity. The service is created by
 * hand, after which it must hold a foreground notification, have picked the volume that has the
 * config, and serve both the volume's file and the bundled assets over HTTP on port 8181.
 */
package com.pelravex.localcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BootTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Registers dir as a storage volume in the StorageManager shadow and marks it MEDIA_MOUNTED,
     * so both the volume list and the per-path state report it.
     */
    private static void mount(StorageManager sm, File dir) {
        shadowOf(sm).addStorageVolume(new StorageVolume(dir.getName(), dir, dir, dir.getName(), false, true, false,
                false, false, 0, UserHandle.getUserHandleForUid(0), null, null, Environment.MEDIA_MOUNTED));
        ShadowEnvironment.setExternalStorageState(dir, Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns the status code and body as one string, such as "200 clue from usb". While the
     * server is not listening or answers with an error status it returns the exception text, so
     * waitUntil can poll it without catching anything.
     */
    private static String get(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8181" + path).openConnection();
            try (InputStream in = c.getInputStream()) {
                return c.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return e.toString();
        }
    }

    @Test
    public void bootStartsForegroundServiceWebServerAndApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StorageManager sm = app.getSystemService(StorageManager.class);
        // The volume without config.txt is mounted before usb0, so choosing usb0 shows that the
        // settings search moves past a volume that lacks a config.
        mount(sm, tmp.newFolder("noconfig"));
        File usb = tmp.newFolder("usb0");
        Files.write(new File(usb, "config.txt").toPath(), "Title:x\nWebGame: 2\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(usb, "clue.txt").toPath(), "clue from usb".getBytes(StandardCharsets.UTF_8));
        mount(sm, usb);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NetworkService.class.getName(), service.getComponent().getClassName());
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(LocalControlMainActivity.class.getName(), launch.getComponent().getClassName());

        // Robolectric records the service start but does not run the service, so the service is
        // built from the recorded intent and created here, which runs onCreate.
        NetworkService ns = Robolectric.buildService(NetworkService.class, service).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(ns).getLastForegroundNotification());
        assertEquals(usb.getPath(), SettingManager.getInstance().getExtStoragePath());
        assertTrue(SettingManager.getInstance().isCocosGame());

        // AndServer starts in the background; AssetsWebsite(context, "/web/") serves assets/web/ at the root.
        TestSupport.waitUntil("web server", () -> get("/clue.txt").equals("200 clue from usb"));
        assertTrue(get("/index.html").startsWith("200 <!DOCTYPE html>"));
    }
}
