package com.pelravex.localcontrol;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.BoardServer;
import standin.CloudServer;
import standin.StandIns;

/**
 * Keeps the main looper running while a test waits, and starts the stand-ins from stubs/.
 * SivaApplication.onCreate can run once per JVM, so each test class holds one test and Surefire
 * gives each class its own JVM.
 */
class TestSupport {
    static final String USER = "demo";
    static final String PASSWORD = "demo123";

    /** Runs the main looper in step with real time until cond holds, for at most 20 s. */
    static void waitUntil(String what, BooleanSupplier cond) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (cond.getAsBoolean()) {
                return;
            }
            sleep(100);
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper for about ms of real time. */
    static void run(long ms) {
        for (long i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(100);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static JsonObject data() throws Exception {
        return StandIns.load("stubs/data/cloud.json");
    }

    /** Starts the cloud stand-in and points the app at it (before WebManager first loads). */
    static CloudServer startCloud() throws Exception {
        CloudServer cloud = new CloudServer(data(), 0);
        cloud.start();
        System.setProperty("cloud.base.url", cloud.baseUrl());
        return cloud;
    }

    /** Starts the stand-in of board i of the data file; it announces itself every 500 ms. */
    static BoardServer startBoard(int i) throws Exception {
        BoardServer board = new BoardServer(data().getAsJsonArray("boards").get(i).getAsJsonObject());
        board.setAnnouncePeriodMillis(500);
        board.start();
        return board;
    }

    /** Opens the main screen and waits until board 0 (started by the caller) is online. */
    static LocalControlMainActivity openMainWithBoard0Online() {
        LocalControlMainActivity main = Robolectric.buildActivity(LocalControlMainActivity.class).setup().get();
        waitUntil("board online", () -> LocalControlDeviceManager.getInstance().isDeviceOnline("CHIP0001"));
        run(500);
        return main;
    }

    /** Logs in through WebManager and caches login, boards and themes as the app does. */
    static List<BoardInfo> loginAndCacheAll() {
        WebManager web = WebManager.getInstance();
        LoginResponceData login = web.loginSync(USER, PASSWORD);
        List<BoardInfo> boards = web.getAllBoardsInfoSync(login.getOpenid(), login.getJwt_token());
        CloudCache.storeLoginInfo(USER, PASSWORD);
        CloudCache.storeBoardInfo(boards);
        for (BoardInfo b : boards) {
            CloudCache.storeThemeInfo(b.getChipId(), web.getThemeInfoSync(b.getGuid(), login.getJwt_token()));
        }
        return boards;
    }
}
