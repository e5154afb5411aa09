/*
 * Checks that a control op whose HTTP request fails is retried for about five seconds before the
 * app toasts a failure and closes its progress box. After login, board 0 and the main screen, a
 * door op first gets an error status to show that such a reply ends the op at once. Then the
 * board's HTTP is taken away entirely, so a sound op keeps failing while the board still counts as
 * online. The test measures the elapsed time, the dialog state and the number of logged attempts.
 */
package com.pelravex.localcontrol;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import standin.BoardServer;

@RunWith(RobolectricTestRunner.class)
public class OpRetryTest {
    @Test
    public void failedOpIsRetriedForFiveSecondsThenToasts() throws Exception {
        TestSupport.startCloud();
        TestSupport.loginAndCacheAll();
        BoardServer board = TestSupport.startBoard(0);
        LocalControlMainActivity main = TestSupport.openMainWithBoard0Online();
        main.deviceBtn.performClick();
        LocalControlThemeFragment theme = (LocalControlThemeFragment) main.themeFragmentList.get(0);
        LocalControlDeviceDataFragment doorPage = (LocalControlDeviceDataFragment) theme.fragments.get(0);
        TestSupport.waitUntil("doors listed", () -> doorPage.contentList != null && doorPage.contentList.getChildCount() == 2);
        ListView doors = doorPage.contentList;

        // The board answers a door op with an error status: the op ends and its box closes.
        board.stop();
        // Board 0 is stopped first so that this server can bind the same address and port 80,
        // where the app's door request then lands; binding before the stop would fail.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 80), 0);
        refusing.createContext("/", ex -> {
            // A length of -1 sends no body, so the app sees only the 500 status.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        refusing.start();
        doors.getChildAt(0).findViewById(R.id.itemOnBtn).performClick();
        TestSupport.waitUntil("box closed on the error status",
                () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // After this nothing listens on the board's address, so later requests fail to connect
        // instead of getting a status.
        refusing.stop(0);

        theme.verticalTabLayout.getChildAt(4).performClick();
        TestSupport.run(600);
        ListView sounds = ((LocalControlDeviceDataFragment) theme.fragments.get(4)).contentList;
        TestSupport.waitUntil("sound listed", () -> sounds.getChildCount() == 1);

        // The board stays online (its last announcement is recent) but its HTTP is gone. The retries
        // run on the app's clock (here the wall clock, which this test reads too) and sleep 1 s each.
        long start = System.currentTimeMillis();
        sounds.getChildAt(0).findViewById(R.id.itemPlayBtn).performClick();
        TestSupport.run(3000);
        // At 3 s the retries are still running: no failure toast yet and the box still showing.
        assertNotEquals("操作失败", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        TestSupport.waitUntil("failure toast", () -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(System.currentTimeMillis() - start >= 5000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        long attempts = ShadowLog.getLogsForTag(LocalControlDeviceManager.class.getName()).stream()
                .filter(l -> l.msg.startsWith("deviceControlOpAsync")).count();
        // With 1 s between tries over at least 5 s, five or more attempt log lines are expected.
        assertTrue("attempts: " + attempts, attempts >= 5);
    }
}
