/*
 * Checks the effect view of a theme tab against two local board servers. The scene list shows
 * names two to a row, and a long press marks or unmarks a favourite in CloudCache. The fav and
 * total toggles switch between the favourites and all scenes, and a trigger button sends sef.cgi
 * with the scene id. After the switch to the second board's tab, triggers must reach that board
 * and not the first.
 */
package com.pelravex.localcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BoardServer;

@RunWith(RobolectricTestRunner.class)
public class EffectViewTest {
    /**
     * The list that rows reads; it is reassigned when the test moves to the second board's tab.
     */
    private ListView list;

    @Test
    public void effectViewListsScenesTogglesFavouritesAndTriggers() throws Exception {
        TestSupport.startCloud();
        TestSupport.loginAndCacheAll();
        BoardServer board = TestSupport.startBoard(0);
        BoardServer board1 = TestSupport.startBoard(1);
        LocalControlMainActivity main = TestSupport.openMainWithBoard0Online();
        main.findViewById(R.id.effectBtn).performClick();
        LocalControlThemeFragment theme = (LocalControlThemeFragment) main.themeFragmentList.get(0);
        list = theme.effectList;

        // "total": all four scenes of the theme, two a row; a nameless scene is named by its id.
        rows("开场", "探索", "场景3", "结局");
        View first = list.getChildAt(0).findViewById(R.id.fullItem1);
        assertTrue(first.performLongClick());
        assertTrue(CloudCache.isFavScene("CHIP0001", 1));
        TestSupport.waitUntil("favourite drawn", () -> bg(list.getChildAt(0).findViewById(R.id.fullItem1)) == R.drawable.item_bg_effect_fav);
        // Only the pressed cell changes; its neighbour in the same row keeps the normal
        // background.
        assertEquals(R.drawable.item_bg_effect_normal, bg(list.getChildAt(0).findViewById(R.id.fullItem2)));

        // "fav": only the favourite, its row's second cell hidden; a second long press unmarks it.
        theme.favToggle.performClick();
        rows("开场");
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.fullItem2).getVisibility());
        list.getChildAt(0).findViewById(R.id.fullItem1).performLongClick();
        assertFalse(CloudCache.isFavScene("CHIP0001", 1));
        rows();

        theme.totalToggle.performClick();
        rows("开场", "探索", "场景3", "结局");
        // The second cell of row 1 is the fourth scene, so its trigger must send id=4; a single
        // recorded op shows that no other request went out.
        list.getChildAt(1).findViewById(R.id.triggerBtn2).performClick();
        TestSupport.waitUntil("scene triggered", () -> board.ops().contains("sef.cgi id=4"));
        assertEquals(1, board.ops().size());

        // The effect view stays while the board tab moves to the second board: its trigger reaches that board.
        TestSupport.waitUntil("board 1 online", () -> LocalControlDeviceManager.getInstance().isDeviceOnline("CHIP0002"));
        main.slidingTabLayout.setCurrentTab(1);
        list = ((LocalControlThemeFragment) main.themeFragmentList.get(1)).effectList;
        rows("入狱", "越狱");
        list.getChildAt(0).findViewById(R.id.triggerBtn1).performClick();
        TestSupport.waitUntil("scene triggered on board 1", () -> board1.ops().contains("sef.cgi id=1"));
        // Board 0 still has only its earlier op, so the trigger did not go to the first board.
        assertEquals(1, board.ops().size());
    }

    /** Waits until the list shows these scene names, two a row. */
    private void rows(String... names) {
        TestSupport.waitUntil(names.length + " scenes listed", () -> {
            // Two names per row, rounded up: 1 name needs 1 row, 4 names need 2 rows, and 0 names
            // need none.
            if (list.getChildCount() != (names.length + 1) / 2) {
                return false;
            }
            for (int i = 0; i < names.length; i++) {
                // Even indexes sit in the first cell and odd ones in the second cell of row i / 2.
                int id = i % 2 == 0 ? R.id.sceneName1 : R.id.sceneName2;
                if (!names[i].equals(((TextView) list.getChildAt(i / 2).findViewById(id)).getText().toString())) {
                    return false;
                }
            }
            return true;
        });
    }

    private static int bg(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }
}
