/*
 * Checks the settings screen: the logged-in user and login time, one row per cached board with its
 * theme update time, updating one board's theme, and logging out. Only CHIP0002's theme is cached
 * beforehand and both boards have a favourite scene, so the update of the first board can be seen
 * to fetch and cache its theme, clear its favourites and leave the other board's alone. Logging
 * out must invalidate the cache at once, start the login screen and toast.
 */
package com.pelravex.localcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Uses the screen's pattern, with three spaces, to build the expected date texts from the
     * cached times.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void showsLoginAndThemesUpdatesAThemeAndLogsOut() throws Exception {
        TestSupport.startCloud();
        // Login and boards cached; only CHIP0002's theme is cached.
        WebManager web = WebManager.getInstance();
        LoginResponceData login = web.loginSync(TestSupport.USER, TestSupport.PASSWORD);
        List<BoardInfo> boards = web.getAllBoardsInfoSync(login.getOpenid(), login.getJwt_token());
        CloudCache.storeLoginInfo(TestSupport.USER, TestSupport.PASSWORD);
        CloudCache.storeBoardInfo(boards);
        CloudCache.storeThemeInfo("CHIP0002", web.getThemeInfoSync("guid-room-2", login.getJwt_token()));
        CloudCache.favScene("CHIP0001", 1);
        CloudCache.favScene("CHIP0002", 1);

        LocalControlSettingActivity setting = Robolectric.buildActivity(LocalControlSettingActivity.class).setup().get();
        ListView list = setting.findViewById(R.id.themeUpdateList);
        // One row per cached board: three rows, though only CHIP0002 has a cached theme.
        TestSupport.waitUntil("board rows", () -> list.getChildCount() == 3);
        // With a valid cached login, setup must not send the user to another screen.
        assertNull(shadowOf(setting).getNextStartedActivity());
        assertEquals("demo", ((TextView) setting.findViewById(R.id.settingLoginName)).getText().toString());
        // The date line is the cached login time in this pattern, a space and a fixed suffix.
        assertEquals(sdf.format(CloudCache.getCachedLoginInfo().loginTime) + " 登录",
                ((TextView) setting.findViewById(R.id.settingLoginDate)).getText().toString());
        assertEquals("一号密室", text(list, 0, R.id.boardName));
        assertEquals("从未更新", text(list, 0, R.id.updateTime));
        assertEquals("二号密室", text(list, 1, R.id.boardName));
        assertEquals("更新于 " + sdf.format(CloudCache.getCachedThemeInfoCopy().get("CHIP0002").updateTime),
                text(list, 1, R.id.updateTime));
        assertEquals("从未更新", text(list, 2, R.id.updateTime));

        // Update of board 1: new login, theme fetched and cached, its favourites cleared.
        list.getChildAt(0).findViewById(R.id.updateBtn).performClick();
        // Waits until the toast and the row's new update time have both appeared.
        TestSupport.waitUntil("theme updated", () -> "更新成功".equals(ShadowToast.getTextOfLatestToast())
                && text(list, 0, R.id.updateTime).startsWith("更新于 "));
        CloudCache.ThemeCacheInfo tci = CloudCache.getCachedThemeInfoCopy().get("CHIP0001");
        assertEquals("更新于 " + sdf.format(tci.updateTime), text(list, 0, R.id.updateTime));
        // The scene name now comes from CHIP0001's freshly cached theme.
        assertEquals("开场", CloudCache.getSceneName("CHIP0001", 1));
        assertFalse(CloudCache.isFavScene("CHIP0001", 1));
        assertTrue(CloudCache.isFavScene("CHIP0002", 1));
        // The third board's row keeps its never-updated text.
        assertEquals("从未更新", text(list, 2, R.id.updateTime));

        // Logout: login invalid, login screen opened.
        setting.findViewById(R.id.logoutBtn).performClick();
        // Checked straight after the click, before the looper runs, so the cache must be
        // invalidated within the click itself.
        assertFalse(CloudCache.isCloudCacheValid());
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(LocalControlLoginActivity.class.getName(), next.getComponent().getClassName());
        TestSupport.waitUntil("logout toast", () -> "注销成功，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
