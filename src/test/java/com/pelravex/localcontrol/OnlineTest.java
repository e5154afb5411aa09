/*
 * Checks that a board tab shows its offline view and hides its controls until that tab's board
 * announces itself. Board 0 is started after a second offline. The third board, for which no board
 * server is started, must still be offline after a longer wait.
 */
package com.pelravex.localcontrol;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    @Test
    public void tabShowsOfflineNoticeUntilBoardAnnouncesItself() throws Exception {
        TestSupport.startCloud();
        TestSupport.loginAndCacheAll();
        LocalControlMainActivity main = Robolectric.buildActivity(LocalControlMainActivity.class).setup().get();
        LocalControlThemeFragment first = (LocalControlThemeFragment) main.themeFragmentList.get(0);
        TestSupport.waitUntil("first tab's views", () -> first.deviceOfflineView != null);
        // Waiting a second first shows that the tab does not turn online without the board.
        TestSupport.run(1000);
        assertOnline(first, false);

        TestSupport.startBoard(0);
        TestSupport.waitUntil("CHIP0001 online", () -> first.deviceOfflineView.getVisibility() == View.GONE);
        assertOnline(first, true);

        // CHIP0003 has no stand-in: it never announces itself.
        main.mainFragmentsContainer.setCurrentItem(2);
        LocalControlThemeFragment third = (LocalControlThemeFragment) main.themeFragmentList.get(2);
        TestSupport.waitUntil("third tab's views", () -> third.deviceOfflineView != null);
        TestSupport.run(1500);
        assertOnline(third, false);
    }

    /**
     * The online and offline views are exact opposites: one is GONE and the other VISIBLE.
     */
    private static void assertOnline(LocalControlThemeFragment f, boolean online) {
        assertEquals(online ? View.GONE : View.VISIBLE, f.deviceOfflineView.getVisibility());
        assertEquals(online ? View.VISIBLE : View.GONE, f.deviceOnLineUI.getVisibility());
    }
}
