/*
 * Caches login credentials, the board list, per-board theme data and favourite scene ids, saving
 * each in its own DataKeeper store and keeping boards and themes in static memory as well. The
 * static initializer reloads the boards from disk, then each board's theme, keyed by chip id.
 * Login, board and theme writers update memory and disk together and stamp thisSessionUpdateTime,
 * so a reader can compare it with an earlier value to spot newer cache data. Lookups work on a
 * shallow copy of the theme map and fall back to numbered placeholder names when a task or scene
 * is missing.
 */
package com.pelravex.localcontrol;

import android.util.Log;

import com.litesuits.common.data.DataKeeper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CloudCache {

    private static final String TAG = "CloudCache";

    /**
     * The four stores are created when the class first loads, using the context Injection supplies
     * at that moment.
     */
    private static DataKeeper loginKeeper = new DataKeeper(Injection.provideContext(),"LoginDataKeeper");
    private static DataKeeper deviceKeeper = new DataKeeper(Injection.provideContext(),"DeviceDataKeeper");
    private static DataKeeper themeKeeper = new DataKeeper(Injection.provideContext(), "ThemeKeeper");
    private static DataKeeper favSceneKeeper = new DataKeeper(Injection.provideContext(), "FavSceneKeeper");
    private static final String KEY_BOARD_INFO = "BoardInfo";
    private static final String KEY_LOGIN_INFO = "LoginInfo";
    /**
     * Twenty days: 1000 * 60 * 60 * 24 * 20 = 1,728,000,000 ms, which still fits in an int before
     * it is widened to long.
     */
    private static final long LOGIN_TIMEOUT_PERIOD = 1000 * 60 * 60 * 24 * 20;// ms, day*24hour*60min*60sec*1000ms, cache timeout period. over this time will need login again
    /**
     * Refreshed by the static initializer, storeLoginInfo, forceInvalidLoginInfo, storeBoardInfo
     * and storeThemeInfo; changes to favourite scenes leave it alone.
     */
    private static long thisSessionUpdateTime = 0; // ms, record app self running session time, if this timestamp changed, means cache data is "newer" than app self variables.

    /**
     * Runs from the static initializer. If no board list was saved, boardList becomes null and
     * themes are not loaded at all, so getCachedBoardInfoCopy then returns null.
     */
    private static synchronized void initCacheInfo() {
        {
            ArrayList<BoardInfo> listBoard = (ArrayList<BoardInfo>) deviceKeeper.get(KEY_BOARD_INFO);
            boardList = listBoard;
            if (listBoard == null) {
                return;
            }

            // Load theme info
            for (BoardInfo bi : listBoard) {
                String chipUID = bi.getChipId();
                ThemeCacheInfo tci = null;
                try {
                    // If a theme entry fails to deserialize, it is overwritten with null on disk
                    // and that board gets no theme in memory.
                    tci = (ThemeCacheInfo)themeKeeper.get(chipUID);
                } catch (Throwable e) {
                    Log.e(TAG, "load theme cache : " + e.getMessage());
                    themeKeeper.put(chipUID, (Object) null);
                }
                if (tci != null) {
                    themeMap.put(chipUID, tci);
                }
            }
        }
    }

    public static long getThisSessionUpdateTime() {
        return thisSessionUpdateTime;
    }

    private static void updateThisSessionUpdateTime() {
        thisSessionUpdateTime = System.currentTimeMillis();
    }

    /**
     * Serializable so DataKeeper can store it; isCloudCacheValid measures the cache's age from
     * loginTime.
     */
    public static class LoginInfo implements Serializable {
        public String loginUserName;
        public String loginPassword;
        public long loginTime; // in ms, timestamp
        public LoginInfo(String username, String password, long loginTime) {
            this.loginUserName = username;
            this.loginPassword = password;
            this.loginTime = loginTime;
        }
    }

    /**
     * Stamps the login with the current time, which starts the twenty-day validity window.
     */
    public static synchronized void storeLoginInfo(String username, String password ) {
        loginKeeper.put(KEY_LOGIN_INFO, new LoginInfo(username, password, System.currentTimeMillis()));

        updateThisSessionUpdateTime();
    }

    // if cached login info exist and is not older than given period
    // then data is all valid, no need do cloud access, just take cache data to use.
    // otherwise, return false
    public static synchronized boolean isCloudCacheValid() {
        // Example: a login saved 5 days ago gives 432,000,000 ms, under 1,728,000,000, so the
        // result is true. At 21 days, or with no saved login, it is false.
        LoginInfo li = getCachedLoginInfo();
        if (li == null) {
            return false;
        }else if ((System.currentTimeMillis() - li.loginTime) < LOGIN_TIMEOUT_PERIOD) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the saved board list and sets loginTime to zero instead of deleting the login. The
     * credentials stay readable through getCachedLoginInfo, but isCloudCacheValid now returns
     * false, since the current time minus zero is far beyond twenty days. The in-memory boardList
     * and themes are left unchanged.
     */
    public static synchronized void forceInvalidLoginInfo() {
        deviceKeeper.put(KEY_BOARD_INFO, (Object) null);
        LoginInfo li = getCachedLoginInfo();
        if (li == null) {
            return;
        }
        li.loginTime = 0L; // make the time invalid
        loginKeeper.put(KEY_LOGIN_INFO, li);

        updateThisSessionUpdateTime();
    }

    /**
     * Reads from the login store on every call; callers treat a null result as no saved login.
     */
    public static synchronized LoginInfo getCachedLoginInfo() {
        return (LoginInfo)loginKeeper.get(KEY_LOGIN_INFO);
    }


    //////////////////////////////// Board Info apis ////////////////////////////////

    private static HashMap<String, BoardInfo> boardMap = new HashMap<String, BoardInfo>();
    /**
     * Replaced as a whole by initCacheInfo and storeBoardInfo; it can be null after loading if no
     * list was saved.
     */
    private static ArrayList<BoardInfo> boardList = new ArrayList<BoardInfo>();

    /**
     * Compared by ordinal with the ThemeDevice type codes, so the order of the constants matters:
     * None is 0, Light is 7 and Progress is 15. None2 takes slot 6, so removing it would shift
     * Light and every constant after it.
     */
    enum DeviceDataType {
        None,
        IOBoard,
        NetDevice,
        InputDevice,
        OutputDevice,
        Door,
        None2,
        Light,
        Sound,
        TimeoutSound,
        Music,
        Video,
        Picture,
        NetGame,
        Math,
        Progress
    }


    /**
     * Saved per chip id in themeKeeper; updateTime records when storeThemeInfo wrote the entry.
     */
    public static class ThemeCacheInfo implements Serializable{
        public BoardThemeData themeData;
        public long updateTime; // in ms
    }

    /**
     * Filled by initCacheInfo and storeThemeInfo, and read only through getCachedThemeInfoCopy.
     */
    private static HashMap<String, ThemeCacheInfo> themeMap = new HashMap<>(); // boardChipUID VS ThemeCacheInfo

    // static initializer, after the fields it fills: Java runs static initializers in the order
    // they are written
    static {
        // Boards and themes load before the session stamp is set, so the stamp marks the moment
        // loading finished.
        initCacheInfo();
        updateThisSessionUpdateTime();
    }

    // Write to Board Cache
    public static synchronized void storeBoardInfo(List<BoardInfo> listInfo) {
        // Copies the caller's list so later changes to it do not reach the cache; that same copy
        // is what gets saved.
        boardList = new ArrayList<BoardInfo>(listInfo);
        deviceKeeper.put(KEY_BOARD_INFO, boardList);

        updateThisSessionUpdateTime();
    }

    // Write to Theme Info Cache
    public static synchronized void storeThemeInfo(String chipUID, BoardThemeData themeData) {
        // Replaces any earlier theme for this chip, both in memory and on disk, and stamps it with
        // the current time.
        ThemeCacheInfo tci = new ThemeCacheInfo();
        tci.themeData = themeData;
        tci.updateTime = System.currentTimeMillis();
        themeMap.put(chipUID, tci);
        themeKeeper.put(chipUID, tci);

        updateThisSessionUpdateTime();
    }

    /**
     * The new list shares the same BoardInfo objects, so editing an element changes the cache, but
     * adding or removing elements does not.
     */
    public static synchronized ArrayList<BoardInfo> getCachedBoardInfoCopy() {
        if (boardList != null) {
            return new ArrayList<BoardInfo>(boardList); // make a shallow copy
        } else {
            return null;
        }
    }

    /**
     * Copied while holding the class lock, so the unsynchronized lookups below work on a snapshot;
     * the ThemeCacheInfo entries themselves are shared, not copied.
     */
    public static synchronized HashMap<String, ThemeCacheInfo> getCachedThemeInfoCopy() {
        return new HashMap<String, ThemeCacheInfo>(themeMap); // make a shallow copy
    }

    /**
     * Returns the first device whose id and type both match. For example, themeDeviceId 2 with
     * Light matches a device with id 2 and type code 7. Null means either the chip has no cached
     * theme or nothing matched.
     */
    public static ThemeDevice getCloudDeviceData(String deviceChipUID, DeviceDataType deviceType, int themeDeviceId) {
        ThemeCacheInfo tci = getCachedThemeInfoCopy().get(deviceChipUID);
        if (tci == null) {
            return null;
        }
        for (ThemeDevice td:tci.themeData.getThemeDevice()) {
            // both the 2 conditions need to fulfill ...
            if (td.getDevice_id() == themeDeviceId && td.getDevice_type() == deviceType.ordinal()) {
                return td;
            }
        }
        return null;
    }

    public static BoardThemeData getCloudThemeData(String deviceChipUID) {
        ThemeCacheInfo tci = getCachedThemeInfoCopy().get(deviceChipUID);
        if (tci == null) {
            return null;
        }
        return tci.themeData;
    }

    /**
     * Unlike the three-argument overload, this returns every device of the given type. It returns
     * an empty list if none match, and null only if the chip has no cached theme.
     */
    public static ArrayList<ThemeDevice> getCloudDeviceData(String deviceChipUID, DeviceDataType deviceType) {
        ThemeCacheInfo tci = getCachedThemeInfoCopy().get(deviceChipUID);
        if (tci == null) {
            return null;
        }
        ArrayList<ThemeDevice> result = new ArrayList<ThemeDevice>();
        for (ThemeDevice td:tci.themeData.getThemeDevice()) {
            if (td.getDevice_type() == deviceType.ordinal()) {
                result.add(td);
            }
        }
        return result;
    }

    /**
     * Linear search that returns the first scene with the given id, or null.
     */
    public static ThemeScene getCloudSceneData(String deviceChipUID, int sceneID) {
        ThemeCacheInfo tci = getCachedThemeInfoCopy().get(deviceChipUID);
        if (tci == null) {
            return null;
        }
        for (ThemeScene ts:tci.themeData.getThemeScene()) {
            if (ts.getScene_id() == sceneID) {
                return ts;
            }
        }
        return null;
    }

    /**
     * Compares the task_id field directly and returns the first match, or null.
     */
    public static ThemeTask getCloudTaskData(String deviceChipUID, int taskID) {
        ThemeCacheInfo tci = getCachedThemeInfoCopy().get(deviceChipUID);
        if (tci == null) {
            return null;
        }
        for (ThemeTask tt:tci.themeData.getThemeTask()) {
            if (tt.task_id == taskID) {
                return tt;
            }
        }
        return null;
    }

    /**
     * In debug mode a fixed name is returned at once. Otherwise a missing task and an empty
     * task_name both fall back to the prefix plus the id, because isEmpty treats null and "" the
     * same; taskID 4 gives the prefix followed by 4.
     */
    public static String getTaskName(String deviceChipUID, int taskID) {
        if (Injection.isMyLocalDebug() == true) {
            return "Debug任务名";
        }
        ThemeTask tt = CloudCache.getCloudTaskData(deviceChipUID, taskID);
        if (tt == null) {
            return "任务" + taskID;
        }
        if (StringUtils.isEmpty(tt.task_name)) {
            return "任务" + taskID;
        } else {
            return tt.task_name;
        }
    }

    /**
     * Checks run in this order: the debug name, then a not-started label for any negative sceneID
     * with no lookup, then the cached name, then the prefix plus the id. So sceneID 3 with no
     * cached name gives the prefix followed by 3.
     */
    public static String getSceneName(String deviceChipUID, int sceneID) {
        if (Injection.isMyLocalDebug() == true) {
            return "Debug场景名";
        }
        if (sceneID < 0) {
            return "未启动";
        }
        ThemeScene ts = CloudCache.getCloudSceneData(deviceChipUID, sceneID);
        if (ts == null) {
            return "场景"+sceneID; // not found
        }
        if (StringUtils.isEmpty(ts.getScene_name())) {
            return "场景"+sceneID;
        } else {
            return ts.getScene_name();
        }
    }

    /**
     * Gets the set, which creates and saves an empty one if none exists, adds the id and writes
     * the whole set back. Adding an id that is already present leaves the set unchanged.
     */
    public static void favScene(String deviceChipUID, int sceneID) {
        HashSet<Integer> idSet = getFavSceneIdSet(deviceChipUID);
        idSet.add(sceneID);
        favSceneKeeper.put(deviceChipUID, idSet); // update for setting
    }

    /**
     * Removing an id that is not in the set still writes the unchanged set back.
     */
    public static void unfavScene(String deviceChipUID, int sceneID) {
        HashSet<Integer> idSet = getFavSceneIdSet(deviceChipUID);
        idSet.remove(sceneID);
        favSceneKeeper.put(deviceChipUID, idSet); // update for setting
    }

    public static boolean isFavScene(String deviceChipUID, int sceneID) {
        HashSet<Integer> idSet = getFavSceneIdSet(deviceChipUID);
        return idSet.contains(sceneID);
    }

    /**
     * The first lookup for a chip saves an empty set, so even isFavScene writes to the store once
     * for each new chip.
     */
    public static HashSet<Integer> getFavSceneIdSet(String deviceChipUID) {
        Object obj = favSceneKeeper.get(deviceChipUID);
        if (obj != null) {
            return (HashSet<Integer>) obj;
        } else {
            HashSet<Integer> idSet = new HashSet<>();
            favSceneKeeper.put(deviceChipUID, idSet);
            return idSet;
        }
    }

    // clear fav scenes for the given board
    public static void clearFavScenes(String deviceChipUID){
        // Replaces the saved set with a new empty one rather than deleting the key.
        HashSet<Integer> idSet = new HashSet<>();
        favSceneKeeper.put(deviceChipUID, idSet);
    }
}
