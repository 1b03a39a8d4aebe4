/*
 * Opens the last menu entry, which shows one link text at a time. The left soft key on the first
 * text goes back to the menu. The right soft key switches to the second text, whose left soft key
 * sends its request and ends the MIDlet.
 */
package cn.zenravik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoreGamesTest {

    private static String[] text() {
        return (String[]) Driver.get(Driver.menu(), "linkLines");
    }

    @Test
    public void lastEntryShowsBothLinksAndRequestsTheFirst() {
        Driver.startToMenu(Driver.SOFT_RIGHT);
        Driver.open(7);
        assertEquals(10, Driver.menuState());
        assertArrayEquals(new String[] { "精彩游戏二:更多关卡等你挑战!" }, text());
        Driver.press(Driver.SOFT_LEFT);
        assertEquals(0, Driver.menuState());

        Driver.open(7);
        Driver.press(Driver.SOFT_RIGHT);
        assertEquals(11, Driver.menuState());
        assertArrayEquals(new String[] { "精彩游戏一:马上下载!" }, text());
        Driver.press(Driver.SOFT_LEFT);
        LinkOutTest.awaitRequestAndQuit("http://localhost/game1");
    }
}
