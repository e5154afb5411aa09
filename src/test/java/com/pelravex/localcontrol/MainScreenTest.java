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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void tabsPerBoardModeButtonsSettingsAndRestartOnNewData() throws Exception {
        TestSupport.startCloud();
        List<BoardInfo> boards = TestSupport.loginAndCacheAll();
        ActivityController<LocalControlMainActivity> controller =
                Robolectric.buildActivity(LocalControlMainActivity.class).setup();
        LocalControlMainActivity main = controller.get();

        assertEquals(3, main.slidingTabLayout.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(boards.get(i).getBoardName(), main.slidingTabLayout.getTitleView(i).getText().toString());
        }

        LocalControlThemeFragment f = (LocalControlThemeFragment) main.themeFragmentList.get(0);
        TestSupport.waitUntil("first tab's views", () -> f.progressList != null);
        main.findViewById(R.id.deviceBtn).performClick();
        TestSupport.run(300);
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
        CloudCache.storeBoardInfo(boards);
        controller.pause().resume();
        assertTrue(main.isFinishing());
        Intent again = shadowOf(main).getNextStartedActivity();
        assertSame(main.getIntent(), again);
    }

    private static void assertShown(LocalControlThemeFragment f, int progress, int device, int effect) {
        assertEquals(progress, f.progressList.getVisibility());
        assertEquals(device, f.deviceLayout.getVisibility());
        assertEquals(effect, f.effectLayout.getVisibility());
    }
}
