/*
 * Drives the device pages of the first board's theme tab against a local BoardServer. After login
 * and caching, the main screen opens with board 0 online, and the device button shows eleven tabs
 * with fixed titles. page selects a tab and waits until its rows show the expected names and
 * backgrounds. op clicks a row button and checks the next request the board records. Doors send
 * the reverse on/off codes of lights and outputs; media send play 1, stop 0, pause 3 and resume 2.
 */
package com.pelravex.localcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BoardServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceViewTest {
    private static final int ON = R.drawable.item_bg_on;
    private static final int OFF = R.drawable.item_bg_off;
    private BoardServer board;
    private LocalControlThemeFragment theme;

    @Test
    public void devicePagesListPolledStateAndSendOps() throws Exception {
        TestSupport.startCloud();
        TestSupport.loginAndCacheAll();
        board = TestSupport.startBoard(0);
        LocalControlMainActivity main = TestSupport.openMainWithBoard0Online();
        main.deviceBtn.performClick();
        theme = (LocalControlThemeFragment) main.themeFragmentList.get(0);
        assertEquals(11, theme.verticalTabLayout.getChildCount());
        String[] titles = {"门", "灯", "输入设备", "输出设备", "音效", "背景音", "视频", "图片", "网络游戏", "网络设备", "数值"};
        for (int i = 0; i < 11; i++) {
            assertEquals(titles[i], ((TextView) theme.verticalTabLayout.getChildAt(i)).getText().toString());
        }

        // Doors are on while s <= 1: door 1 (s 2) is off, door 2 (s 0) on; opening door 1 turns it on.
        ListView doors = page(0, "大门", OFF, "暗门", ON);
        // For doors, the on button sends op=0 and the off button sends op=1.
        op(doors, 0, R.id.itemOnBtn, "door2.cgi id=1&op=0");
        // The new background appears asynchronously, so the test polls until it shows.
        TestSupport.waitUntil("door 1 shown open", () -> bg(doors.getChildAt(0)) == ON);
        op(doors, 0, R.id.itemOffBtn, "door2.cgi id=1&op=1");
        TestSupport.waitUntil("door 1 shown closed", () -> bg(doors.getChildAt(0)) == OFF);
        // Door 2 loses its cloud entry; the row of door 1, recycled for it, is cleared.
        CloudCache.getCloudThemeData("CHIP0001").getThemeDevice().removeIf(d -> d.getDevice_type() == 5 && d.getDevice_id() == 2);
        // Passing row 0's view as the convertView for position 1 checks that reusing it blanks the
        // name and leaves the on button without a click listener; performClick returns false when
        // no listener is set.
        View recycled = doors.getAdapter().getView(1, doors.getAdapter().getView(0, null, doors), doors);
        assertEquals("", text(recycled, R.id.itemName));
        assertFalse(recycled.findViewById(R.id.itemOnBtn).performClick());
        // Lights, input and output devices are on only when s == 1.
        ListView lights = page(1, "主灯", ON, "氛围灯", OFF);
        op(lights, 0, R.id.itemOffBtn, "light2.cgi id=1&op=0");
        op(lights, 1, R.id.itemOnBtn, "light2.cgi id=2&op=1");
        page(2, "机关按钮", ON, "压力板", OFF);
        ListView outputs = page(3, "烟雾机", OFF, "风扇", ON);
        op(outputs, 0, R.id.itemOnBtn, "odev2.cgi id=1&op=1");
        op(outputs, 1, R.id.itemOffBtn, "odev2.cgi id=2&op=0");
        ListView nets = page(9, "网络锁", R.drawable.item_bg_online);
        assertEquals("127.0.0.21", text(nets.getChildAt(0), R.id.itemValue));
        ListView maths = page(10, "计分器", R.drawable.item_bg_normal);
        assertEquals("42", text(maths.getChildAt(0), R.id.itemValue));

        // Sound, music, video, picture and net game list the cached theme; ops: stop 0, play 1, resume 2, pause 3.
        op(page(4, "敲门声", 0), 0, R.id.itemPlayBtn, "ae2.cgi id=1&op=1");
        controls(5, "背景音乐", "bgm2.cgi", true);
        controls(6, "开场视频", "vid2.cgi", true);
        controls(7, "线索图", "pic2.cgi", false);
        controls(8, "拼图游戏", "netgame2.cgi", false);
    }

    /** Selects tab i and waits for its rows: name and background (0: none checked) of each. */
    private ListView page(int tab, Object... rows) {
        theme.verticalTabLayout.getChildAt(tab).performClick();
        // Gives the tab switch and fragment setup time to run before the rows are polled.
        TestSupport.run(600);
        ListView list = ((LocalControlDeviceDataFragment) theme.fragments.get(tab)).contentList;
        TestSupport.waitUntil("tab " + tab + " listed", () -> {
            // rows holds name and background pairs, so half its length is the expected row count,
            // for example 4 entries mean 2 rows; a different count keeps the wait going.
            if (list.getChildCount() != rows.length / 2) {
                return false;
            }
            for (int i = 0; i < rows.length; i += 2) {
                View row = list.getChildAt(i / 2);
                int want = (Integer) rows[i + 1];
                if (!rows[i].equals(text(row, R.id.itemName)) || (want != 0 && bg(row) != want)) {
                    return false;
                }
            }
            return true;
        });
        return list;
    }

    /**
     * Plays, optionally pauses and resumes, then stops the single row of a media tab, checking
     * each request; tabs without pause and resume must hide those containers.
     */
    private void controls(int tab, String name, String endpoint, boolean pauseResume) {
        ListView list = page(tab, name, 0);
        op(list, 0, R.id.itemPlayBtn, endpoint + " id=1&op=1");
        if (pauseResume) {
            op(list, 0, R.id.itemPauseBtn, endpoint + " id=1&op=3");
            op(list, 0, R.id.itemResumeBtn, endpoint + " id=1&op=2");
        } else {
            assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.itemPauseContainer).getVisibility());
            assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.itemResumeContainer).getVisibility());
        }
        op(list, 0, R.id.itemStopBtn, endpoint + " id=1&op=0");
    }

    /**
     * Records the board's op count before the click, so the request this click causes is the one
     * at that index even when earlier ops were logged.
     */
    private void op(ListView list, int row, int button, String expected) {
        int before = board.ops().size();
        list.getChildAt(row).findViewById(button).performClick();
        TestSupport.waitUntil(expected, () -> board.ops().size() > before);
        assertEquals(expected, board.ops().get(before));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int bg(View row) {
        // getCreatedFromResId gives the drawable resource the background was loaded from, which is
        // how on and off rows are told apart.
        return shadowOf(row.findViewById(R.id.fullItem).getBackground()).getCreatedFromResId();
    }
}
