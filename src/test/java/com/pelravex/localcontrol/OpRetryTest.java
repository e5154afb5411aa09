package com.pelravex.localcontrol;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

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
        theme.verticalTabLayout.getChildAt(4).performClick();
        TestSupport.run(600);
        ListView sounds = ((LocalControlDeviceDataFragment) theme.fragments.get(4)).contentList;
        TestSupport.waitUntil("sound listed", () -> sounds.getChildCount() == 1);

        // The board stays online (its last announcement is recent) but its HTTP is gone. The retries
        // run on the app's clock (here the wall clock, which this test reads too) and sleep 1 s each.
        board.stop();
        long start = System.currentTimeMillis();
        sounds.getChildAt(0).findViewById(R.id.itemPlayBtn).performClick();
        TestSupport.run(3000);
        assertNotEquals("操作失败", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        TestSupport.waitUntil("failure toast", () -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(System.currentTimeMillis() - start >= 5000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        long attempts = ShadowLog.getLogsForTag(LocalControlDeviceManager.class.getName()).stream()
                .filter(l -> l.msg.startsWith("deviceControlOpAsync")).count();
        assertTrue("attempts: " + attempts, attempts >= 5);
    }
}
