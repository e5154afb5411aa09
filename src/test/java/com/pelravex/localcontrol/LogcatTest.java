/*
 * Checks that a line written with Log.i reaches the package-named log file that LogcatFileManager
 * writes under /sdcard/siva/Logs/, polling until the file contains a random marker.
 */
package com.pelravex.localcontrol;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class LogcatTest {
    @Test
    public void loggedLineIsCopiedToTheLogFile() throws Exception {
        // SivaApplication.onCreate started the copy; a second start keeps it going. Several runs may
        // share the file, so the line is unique.
        LogcatFileManager.getInstance().start("/sdcard/siva/Logs/", "com.pelravex.localcontrol", 64 * 1024 * 1024);
        File logFile = new File("/sdcard/siva/Logs/RBSTBController_com.pelravex.localcontrol.log");
        String marker = "logcat copy check " + UUID.randomUUID();
        Log.i("LogcatTest", marker);
        TestSupport.waitUntil("line in " + logFile, () -> {
            try {
                // Read errors are rethrown as unchecked exceptions, so a failed read ends the wait
                // with an error instead of returning false.
                return logFile.isFile() && new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8).contains(marker);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
