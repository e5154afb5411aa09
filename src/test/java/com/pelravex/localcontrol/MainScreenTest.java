/*
 * Covers the main screen. With an empty board list it builds no tabs and survives a mode button
 * press. With three cached boards it shows one titled tab per board, even after recreation, and
 * the progress, device and effect buttons switch which layout of the current theme tab is shown.
 * It also checks that the settings button opens the settings activity, and that storing board data
 * again makes the screen restart with its own intent on resume. Once the screen is destroyed, its
 * tab must stop following the board's online state.
 */
package com.pelravex.localcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void tabsPerBoardModeButtonsSettingsAndRestartOnNewData() throws Exception {
        // A user without boards: no tabs, and neither a mode button nor the delayed refresh fails.
        CloudCache.storeLoginInfo(TestSupport.USER, TestSupport.PASSWORD);
        CloudCache.storeBoardInfo(new ArrayList<>());
        LocalControlMainActivity empty = Robolectric.buildActivity(LocalControlMainActivity.class).setup().get();
        empty.deviceBtn.performClick();
        TestSupport.run(500);
        assertEquals(0, empty.slidingTabLayout.getTabCount());

        TestSupport.startCloud();
        List<BoardInfo> boards = TestSupport.loginAndCacheAll();
        ActivityController<LocalControlMainActivity> controller =
                Robolectric.buildActivity(LocalControlMainActivity.class).setup();
        // Recreated (e.g. turned), the screen builds its tabs anew.
        controller.recreate();
        LocalControlMainActivity main = controller.get();

        assertEquals(3, main.slidingTabLayout.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(boards.get(i).getBoardName(), main.slidingTabLayout.getTitleView(i).getText().toString());
        }

        LocalControlThemeFragment f = (LocalControlThemeFragment) main.themeFragmentList.get(0);
        TestSupport.waitUntil("first tab's views", () -> f.progressList != null);
        main.findViewById(R.id.deviceBtn).performClick();
        TestSupport.run(300);
        // When not shown, the effect layout is INVISIBLE rather than GONE, so it keeps its space
        // in the layout.
        assertShown(f, View.GONE, View.VISIBLE, View.INVISIBLE);
        main.findViewById(R.id.effectBtn).performClick();
        TestSupport.run(300);
        assertShown(f, View.GONE, View.GONE, View.VISIBLE);
        main.findViewById(R.id.progressBtn).performClick();
        TestSupport.run(300);
        assertShown(f, View.VISIBLE, View.GONE, View.INVISIBLE);

        main.findViewById(R.id.settingBtn).performClick();
        Intent setting = shadowOf(main).getNextStartedActivity();
        assertEquals(LocalControlSettingActivity.class.getName(), setting.getComponent().getClassName());

        // Still the same data: coming back does not restart the screen.
        controller.pause().resume();
        assertFalse(main.isFinishing());
        // Storing the boards again, even the same list, counts as new data: the next resume
        // finishes the screen and starts it again.
        CloudCache.storeBoardInfo(boards);
        controller.pause().resume();
        assertTrue(main.isFinishing());
        Intent again = shadowOf(main).getNextStartedActivity();
        // assertSame shows that the restart reuses the activity's own intent object.
        assertSame(main.getIntent(), again);

        // Once destroyed, a tab no longer follows its board's online state.
        controller.pause().stop().destroy();
        TestSupport.run(300);
        // CHIP0001 is announced with an address after the destroy; the old tab's offline view must
        // stay visible, showing that the destroyed fragment got no update.
        LocalControlDeviceManager.getInstance().updateDeviceStatus("CHIP0001", "127.0.0.2");
        TestSupport.run(500);
        assertEquals(View.VISIBLE, f.deviceOfflineView.getVisibility());
    }

    /**
     * Expected visibility of the progress list, the device layout and the effect layout, in that
     * order.
     */
    private static void assertShown(LocalControlThemeFragment f, int progress, int device, int effect) {
        assertEquals(progress, f.progressList.getVisibility());
        assertEquals(device, f.deviceLayout.getVisibility());
        assertEquals(effect, f.effectLayout.getVisibility());
    }
}
