/*
 * Lets a new game run with no input until every continue is used and the mission fails. It then
 * checks that fire returns to the menu screen.
 */
package cn.zenravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MissionFailedTest {

    @Test
    public void losingEveryLifeAndContinueFailsTheMissionBackToTheMenu() {
        Driver.startToMenu(Driver.SOFT_RIGHT);
        Driver.newGame();
        // The long timeouts of two minutes and one minute give the unattended game time to lose
        // its lives.
        Driver.await("every continue to be spent", () -> (Integer) Driver.get(Driver.game(), "revivesLeft") == 0, 120000);
        Driver.await("mission failed", () -> Driver.gameState() == 8, 60000);
        assertFalse(Driver.game().centerAnimation.alive);
        assertEquals(0, Driver.game().lives);
        Driver.press(Driver.FIRE);
        Driver.awaitScreen(0);
    }
}
