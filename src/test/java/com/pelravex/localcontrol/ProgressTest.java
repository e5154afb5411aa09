/*
 * Checks the task progress row on the theme page and the dialog it opens. The row shows the three
 * tasks of board 0's state, with names from the cached theme, numbered fallbacks for unnamed ones
 * and hh:mm:ss times. Clicking a task that has not started opens nothing; clicking task 1 starts
 * the progress dialog, which polls the board while visible and again after a stop and restart. Its
 * jump button finishes the dialog and sends scene2.cgi, after which the list shows the scene time
 * restarted.
 */
package com.pelravex.localcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.BoardServer;

@RunWith(RobolectricTestRunner.class)
public class ProgressTest {
    @Test
    public void progressListOpensDialogWhoseJumpPostsScene() throws Exception {
        TestSupport.startCloud();
        TestSupport.loginAndCacheAll();
        BoardServer board = TestSupport.startBoard(0);
        LocalControlMainActivity main = Robolectric.buildActivity(LocalControlMainActivity.class).setup().get();
        LocalControlThemeFragment f = (LocalControlThemeFragment) main.themeFragmentList.get(0);
        // progressList may still be null before the fragment's view exists, so it is checked
        // before its child count.
        TestSupport.waitUntil("progress row", () -> f.progressList != null && f.progressList.getChildCount() > 0);

        // Board state: task 1 at scene 2 (75 s, 610 s), task 2 at unnamed scene 3, unnamed task 3 not started.
        View row = f.progressList.getChildAt(0);
        assertEquals(1, f.progressList.getAdapter().getCount());
        assertEquals("主线", text(row, R.id.taskName1));
        assertEquals("探索", text(row, R.id.sceneName1));
        // 75 s formats as 00:01:15 and 610 s as 00:10:10; only the seconds are left open because
        // the board's clock keeps running while the test waits.
        assertTrue(text(row, R.id.sceneTime1).matches("00:01:\\d\\d"));
        assertTrue(text(row, R.id.taskTime1).matches("00:10:\\d\\d"));
        assertEquals("支线", text(row, R.id.taskName2));
        assertEquals("场景3", text(row, R.id.sceneName2));
        assertEquals("任务3", text(row, R.id.taskName3));
        assertEquals("未启动", text(row, R.id.sceneName3));
        assertEquals("未启动", text(row, R.id.sceneTime3));
        assertEquals("未启动", text(row, R.id.taskTime3));

        // Drops activities already started during setup, so the checks below see only what the row
        // clicks start.
        shadowOf(main).clearNextStartedActivities();
        row.findViewById(R.id.fullItem3).performClick();
        // Task 3 has not started, so its click must start no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        row.findViewById(R.id.fullItem1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LocalControlProgressOpActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent; the dialog activity is built from it here.
        ActivityController<LocalControlProgressOpActivity> dialog = Robolectric.buildActivity(LocalControlProgressOpActivity.class, intent).setup();
        LocalControlProgressOpActivity op = dialog.get();
        assertEquals("主线", op.taskNameView.getText().toString());
        TestSupport.waitUntil("dialog polled", () -> "探索".equals(op.sceneNameView.getText().toString()));
        assertTrue(op.taskTimeView.getText().toString().matches("00:10:\\d\\d"));
        String sceneTime = op.sceneTimeView.getText().toString();
        assertTrue(sceneTime.matches("00:01:\\d\\d"));
        TestSupport.waitUntil("dialog times advance", () -> !sceneTime.equals(op.sceneTimeView.getText().toString()));
        // Left and come back to, the dialog polls again.
        dialog.pause().stop();
        // The baseline is read after 1.2 s in the stopped state, so the wait below passes only
        // once the restarted dialog shows a new time.
        TestSupport.run(1200);
        String stoppedTime = op.sceneTimeView.getText().toString();
        dialog.restart().resume();
        TestSupport.waitUntil("dialog polls again", () -> !stoppedTime.equals(op.sceneTimeView.getText().toString()));

        op.findViewById(R.id.jumpBtn).performClick();
        assertTrue(op.isFinishing());
        // Waits for the board to receive scene2.cgi with the clicked row's task 1 and scene 2.
        TestSupport.waitUntil("scene2.cgi", () -> board.ops().contains("scene2.cgi task=1&scene=2&id=1"));
        // The jump restarted the scene: the polled list shows it.
        TestSupport.waitUntil("list polled again", () -> text(f.progressList.getChildAt(0), R.id.sceneTime1).startsWith("00:00:"));
    }

    /**
     * Reads the text of the TextView with the given id inside a list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
