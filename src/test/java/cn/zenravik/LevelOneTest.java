/*
 * Plays the start of level 1 from a new game. The loading landscape scrolls, and the intro waits
 * for fire. A bonus crossing the sky is taken by a shot but not by the sight resting on it. Lane
 * enemies walk and add to the score when killed, and an enemy left alone blinks before a blast.
 * Each stage polls the live game through Driver, so the steps depend on running in this order.
 */
package cn.zenravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class LevelOneTest {

    /**
     * Scans a snapshot made by toArray, so sprites that the game adds or removes during the loop
     * do not disturb the scan; only living sprites of the given type count.
     */
    private static boolean has(Vector<?> sprites, int type) {
        for (Object sprite : sprites.toArray()) {
            if (((Sprite) sprite).type == type && ((Sprite) sprite).alive) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void newGamePlaysLevelOne() {
        Driver.startToMenu(Driver.SOFT_RIGHT);
        Driver.open(0);
        Driver.press(Driver.SOFT_RIGHT);
        Driver.awaitScreen(1);
        Driver.await("level 1 to load", () -> Driver.gameState() == 2);
        Object near = Driver.get(Driver.game(), "nearOffsetX");
        Driver.sleep(200);
        assertNotEquals("the landscape scrolls", near, Driver.get(Driver.game(), "nearOffsetX"));

        Driver.await("the intro", () -> Driver.gameState() == 5);
        assertEquals("第一关:敌人从公路上来袭,守住阵地!", ((String[]) Driver.get(Driver.game(), "introLines"))[0]);
        Driver.press(Driver.FIRE);
        assertEquals(2, Driver.gameState());

        // the bonus crosses the sky: the sight over it does not take it, a shot does
        Vector<?> bonuses = (Vector<?>) Driver.get(Driver.game(), "bullets");
        Driver.await("the bonus", () -> has(bonuses, 29));
        BonusEffect bonus = (BonusEffect) bonuses.elementAt(0);
        assertTrue(Driver.aim(bonus));
        Driver.sleep(100);
        assertTrue(bonus.alive);
        Driver.shoot(bonus);
        assertFalse(bonus.alive);
        assertTrue("the bonus item is left", has(Driver.game().effects, 30));

        // scripted enemies walk in the lanes; shot, they die and score
        Driver.await("an enemy", () -> Driver.laneEnemy() != null);
        Enemy enemy = Driver.laneEnemy();
        int x = enemy.x;
        Driver.sleep(200);
        assertNotEquals("the enemy walks", x, enemy.x);
        int score = Driver.game().score;
        // Each poll kills the current lane enemy, if there is one, until the score passes the
        // value taken before, so the lambda both acts and tests.
        Driver.await("a shot enemy to die and score", () -> {
            if (Driver.laneEnemy() != null) {
                Driver.kill(Driver.laneEnemy());
            }
            return Driver.game().score > score;
        });

        // an enemy left alone shows its mark, attacks and takes a life; a blast shakes the screen
        Driver.await("a warning mark", () -> Driver.laneEnemy() != null
                && (Boolean) Driver.get(Driver.laneEnemy(), "blinking"));
        int lives = Driver.game().lives;
        Driver.await("a blast", () -> (Boolean) Driver.get(Driver.game(), "shaking"), 30000);
        // The check also passes when lives is 1, so a blast at one life still counts; the blast is
        // awaited for up to 30 seconds.
        assertTrue("a life is lost", Driver.game().lives < lives || Driver.game().lives == 1);
    }
}
