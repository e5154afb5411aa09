/*
 * Checks the device manager's rules with the app's clock under Robolectric's control. Cached name
 * lookups give numbered fallbacks for unknown task and scene numbers and a fixed text for -1, and
 * times format as hh:mm:ss. UDP announcements of several shapes go to port 9876 and decide which
 * devices come online. Advancing the clock shows a device still online 200 s after its packet and
 * offline at 300 s unless poll replies keep it alive, and that only the data type asked for is
 * polled.
 */
package com.pelravex.localcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** The app is instrumented here so that its System.currentTimeMillis reads Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pelravex.localcontrol")
public class RulesTest {
    @Test
    public void announcementsOnlineWindowPollsOpsAndNames() throws Exception {
        TestSupport.startCloud();
        TestSupport.loginAndCacheAll();
        assertEquals("主线", CloudCache.getTaskName("CHIP0001", 1));
        assertEquals("任务3", CloudCache.getTaskName("CHIP0001", 3));
        assertEquals("任务9", CloudCache.getTaskName("CHIP0001", 9));
        assertEquals("场景3", CloudCache.getSceneName("CHIP0001", 3));
        assertEquals("场景9", CloudCache.getSceneName("CHIP0001", 9));
        assertEquals("未启动", CloudCache.getSceneName("CHIP0001", -1));
        // 3725 s is 1 h, 2 min and 5 s; 90000 s is 25 h, so hours do not wrap at 24.
        assertEquals("01:02:05", LocalControlThemeFragment.formatTime(3725));
        assertEquals("25:00:00", LocalControlThemeFragment.formatTime(90000));

        LocalControlDeviceManager m = LocalControlDeviceManager.getInstance();
        TestSupport.startBoard(0);
        TestSupport.waitUntil("board 0 announced", () -> m.isDeviceOnline("CHIP0001"));
        // UID first, then address, in one packet; each line alone in its own packet; address first.
        send("Device UID: CHIPX1\nDevice address: 127.0.0.2\n");
        // A UID and an address in separate packets are not joined, so CHIPX2 must stay offline.
        send("Device UID: CHIPX2\n");
        send("Device address: 127.0.0.3\n");
        send("Device address: 127.0.0.3\nDevice UID: CHIPX3\n");
        // Waits on the last packet sent before checking the earlier ones.
        TestSupport.waitUntil("CHIPX3 online", () -> m.isDeviceOnline("CHIPX3"));
        assertTrue(m.isDeviceOnline("CHIPX1"));
        assertFalse(m.isDeviceOnline("CHIPX2"));

        assertNull(m.getPolledDeviceData("CHIPX1"));
        // 200 s with no new packet from CHIPX3 is still inside its online window.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(200));
        assertTrue(m.isDeviceOnline("CHIPX3"));
        // CHIPX1 is polled at the IP its packet gave (board 0), and only it.
        m.setUIUsedDeviceData("CHIPX1", CloudCache.DeviceDataType.Door);
        TestSupport.waitUntil("CHIPX1 doors polled",
                () -> m.getPolledDeviceData("CHIPX1") != null && m.getPolledDeviceData("CHIPX1").doors != null);
        assertEquals(2, m.getPolledDeviceData("CHIPX1").doors.size());
        assertNull(m.getPolledDeviceData("CHIPX1").lights);
        // Nothing asked for CHIP0001's data, so it is not polled even though it is online.
        assertNull(m.getPolledDeviceData("CHIP0001"));
        // 300 s after its packet CHIPX3 is offline; CHIPX1's poll replies kept it online.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(100));
        assertFalse(m.isDeviceOnline("CHIPX3"));
        assertTrue(m.isDeviceOnline("CHIPX1"));
        // Refreshing a device that never announced itself does not bring it online.
        m.refreshDeviceStatus("CHIPX9");
        assertFalse(m.isDeviceOnline("CHIPX9"));
    }

    private static void send(String text) throws Exception {
        byte[] b = text.getBytes("UTF-8");
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), 9876));
        }
    }
}
