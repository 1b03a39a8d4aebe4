/*
 * Drives the main menu, which is reached once for the whole class. Each test opens an entry and
 * then returns, so the menu is back at state 0 for the next test. Helpers read the selection, the
 * page lines and the scroll offset by their field names.
 */
package cn.zenravik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu, reached with the music turned off at the question. */
public class MenuTest {

    @BeforeClass
    public static void toMenu() {
        Driver.startToMenu(Driver.SOFT_RIGHT);
    }

    private static int selection() {
        // menuIndex is read as a Number, so any numeric field type works here.
        return ((Number) Driver.get(Driver.menu(), "menuIndex")).intValue();
    }

    private static String[] page() {
        return (String[]) Driver.get(Driver.menu(), "pageLines");
    }

    private static int scroll() {
        return (Integer) Driver.get(Driver.menu(), "scrollOffset");
    }

    private static void back(int key) {
        Driver.press(key);
        assertEquals(0, Driver.menuState());
    }

    @Test
    public void upAndDownMoveTheSelectionRoundAllEightEntries() {
        // Steps down to entry 0 first, because an earlier test may have left the selection
        // anywhere.
        while (selection() != 0) {
            Driver.press(Driver.DOWN);
        }
        // From 0, UP wraps round to 7, the last of eight entries; RIGHT then moves like DOWN and
        // LEFT like UP.
        Driver.press(Driver.UP);
        assertEquals(7, selection());
        Driver.press(Driver.DOWN);
        Driver.press(Driver.RIGHT);
        assertEquals(1, selection());
        Driver.press(Driver.LEFT);
        assertEquals(0, selection());
    }

    @Test
    public void highScoresListTheScoresBestFirstPagedWithLeftAndRight() {
        // The three scores are submitted out of order, and the first page must list them as 500,
        // 300, 100 and then 0, in a list of 20 lines.
        Driver.midlet.submitScore(300);
        Driver.midlet.submitScore(500);
        Driver.midlet.submitScore(100);
        Driver.open(3);
        Driver.await("the high scores", () -> page() != null);
        assertEquals(4, Driver.menuState());
        assertEquals(20, page().length);
        assertEquals("[500, 300, 100, 0]", Arrays.toString(Arrays.copyOf(page(), 4)));
        Driver.press(Driver.LEFT);
        assertEquals(1, scroll());
        Driver.press(Driver.RIGHT);
        assertEquals(0, scroll());
        back(Driver.SOFT_LEFT);
    }

    @Test
    public void settingsTurnTheMenuMusicOnAndOff() {
        // Music starts off because startToMenu answered the question with the right soft key.
        assertFalse(Driver.midlet.soundEnabled);
        assertTrue(MenuScreen.player.getState() != 400);
        Driver.open(4);
        assertEquals(5, Driver.menuState());
        Driver.press(Driver.FIRE);
        assertTrue(Driver.midlet.soundEnabled);
        assertEquals(400, MenuScreen.player.getState());
        // LEFT turns the sound off again and stops the player, so the setting can be toggled both
        // ways.
        Driver.press(Driver.LEFT);
        assertFalse(Driver.midlet.soundEnabled);
        assertTrue(MenuScreen.player.getState() != 400);
        back(Driver.SOFT_LEFT);
    }

    @Test
    public void helpAndAboutShowTheirTextsFromMenuTxtPaged() {
        Driver.open(5);
        Driver.await("the help", () -> page() != null);
        assertEquals(6, Driver.menuState());
        assertEquals("方向键:移动准星", page()[0]);
        assertEquals(16, page().length);
        // Five LEFT presses ask for more than the text allows; the scroll stops at 3, and one
        // RIGHT takes it back to 2.
        for (int i = 0; i < 5; i++) {
            Driver.press(Driver.LEFT);
        }
        assertEquals("pages stop where the last line shows", 3, scroll());
        Driver.press(Driver.RIGHT);
        assertEquals(2, scroll());
        back(Driver.SOFT_RIGHT);

        Driver.open(6);
        Driver.await("the about text", () -> page() != null);
        assertEquals(7, Driver.menuState());
        assertArrayEquals(new String[] { "zenravik", "版本 1.0", "谢谢游玩!" }, page());
        back(Driver.SOFT_RIGHT);
    }
}
