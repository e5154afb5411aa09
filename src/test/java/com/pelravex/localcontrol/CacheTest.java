/*
 * Checks that CloudCache reads what the DataKeeper stores LoginDataKeeper, DeviceDataKeeper and
 * ThemeKeeper already hold, and how it judges the login. The keepers are filled from real answers
 * of the TestSupport cloud before any CloudCache call. CloudCache must then return the three
 * boards, the theme stored for CHIP0001 only, and the user name. Login validity is then checked at
 * the 20-day edge, after a fresh store, and after a forced invalidation.
 */
package com.pelravex.localcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.litesuits.common.data.DataKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    /**
     * Milliseconds per day, 86,400,000, kept as a long so that arithmetic with currentTimeMillis
     * stays long.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void cacheWrittenByEarlierRunLoadsAndFollowsTheRules() throws Exception {
        TestSupport.startCloud();
        // What an earlier run left in the keepers, written before CloudCache first loads here.
        WebManager web = WebManager.getInstance();
        LoginResponceData login = web.loginSync(TestSupport.USER, TestSupport.PASSWORD);
        List<BoardInfo> boards = web.getAllBoardsInfoSync(login.getOpenid(), login.getJwt_token());
        long now = System.currentTimeMillis();
        DataKeeper loginKeeper = new DataKeeper(Injection.provideContext(), "LoginDataKeeper");
        // Logged in 20 days minus one minute ago, so the login is still just inside the 20-day
        // window.
        loginKeeper.put("LoginInfo", new CloudCache.LoginInfo(TestSupport.USER, TestSupport.PASSWORD, now - 20 * DAY + 60000));
        DataKeeper deviceKeeper = new DataKeeper(Injection.provideContext(), "DeviceDataKeeper");
        deviceKeeper.put("BoardInfo", new ArrayList<>(boards));
        CloudCache.ThemeCacheInfo tci = new CloudCache.ThemeCacheInfo();
        tci.themeData = web.getThemeInfoSync(boards.get(0).getGuid(), login.getJwt_token());
        tci.updateTime = 1234L;
        new DataKeeper(Injection.provideContext(), "ThemeKeeper").put("CHIP0001", tci);

        // CloudCache loads now: boards and the cached theme come back.
        assertEquals(3, CloudCache.getCachedBoardInfoCopy().size());
        assertEquals("CHIP0002", CloudCache.getCachedBoardInfoCopy().get(1).getChipId());
        assertEquals(1234L, CloudCache.getCachedThemeInfoCopy().get("CHIP0001").updateTime);
        assertEquals("开场", CloudCache.getSceneName("CHIP0001", 1));
        assertFalse(CloudCache.getCachedThemeInfoCopy().containsKey("CHIP0002"));
        assertEquals("demo", CloudCache.getCachedLoginInfo().loginUserName);

        // Login valid for 20 days from the login, not after.
        assertTrue(CloudCache.isCloudCacheValid());
        // Exactly 20 days old: the assertion below shows that the end of the window is excluded.
        loginKeeper.put("LoginInfo", new CloudCache.LoginInfo(TestSupport.USER, TestSupport.PASSWORD, now - 20 * DAY));
        assertFalse(CloudCache.isCloudCacheValid());

        CloudCache.storeLoginInfo(TestSupport.USER, TestSupport.PASSWORD);
        assertTrue(CloudCache.isCloudCacheValid());
        // Per the assertions below, the forced invalidation keeps the user name but also deletes
        // the stored boards.
        CloudCache.forceInvalidLoginInfo();
        assertFalse(CloudCache.isCloudCacheValid());
        assertEquals("demo", CloudCache.getCachedLoginInfo().loginUserName);
        assertNull(deviceKeeper.get("BoardInfo"));
    }
}
