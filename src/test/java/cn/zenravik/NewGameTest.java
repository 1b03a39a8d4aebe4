/*
 * Continues at a saved level and quits, then checks that New Game shows a story whose contextY
 * scrolls up before a fresh level 1 loads with score 0 and 5 lives.
 */
package cn.zenravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void firstNewGameAfterAContinueScrollsTheStoryThenLoadsANewLevelOne() {
        Driver.startToMenu(Driver.SOFT_RIGHT);
        Driver.continueAt(3);
        Driver.quitToMenu();
        Driver.open(0);
        assertEquals(9, Driver.menuState());
        int top = (Integer) Driver.get(Driver.menu(), "contextY");
        Driver.sleep(300);
        assertTrue("the story scrolls up", (Integer) Driver.get(Driver.menu(), "contextY") < top);
        Driver.awaitScreen(1);
        Driver.await("level 1 to load", () -> Driver.gameState() == 2);
        // loadProgress equal to screenWidth shows that loading ran to the full width before the
        // level state was reached.
        assertEquals(Driver.game().screenWidth, Driver.get(Driver.game(), "loadProgress"));
        assertEquals(1, Driver.level());
        assertEquals(0, Driver.game().score);
        assertEquals(5, Driver.game().lives);
    }
}
