/*
 * Plays each of the four levels' boss fights through Driver, which runs the game in an emulator.
 * Each test continues a saved game at its level and fights until a boss of the expected type
 * appears. It then checks that the boss's life bar is drawn beside it and fights until the level
 * ends. Each test finishes back at the main menu, where the next test's continueAt starts.
 */
package cn.zenravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

/** Each level is played from the main menu's Continue with the saved game set to that level. */
public class BossTest {

    @BeforeClass
    public static void toMenu() {
        Driver.startToMenu(Driver.SOFT_RIGHT);
    }

    private static boolean flyingEnemy() {
        for (int lane = 1; lane < 5; lane++) {
            for (Object sprite : Driver.sprites(lane)) {
                // Only lanes 1 to 4 are searched; a flying enemy there is taken as one the boss
                // has dropped.
                if (sprite instanceof Enemy && (Boolean) Driver.get(sprite, "flying")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether the player sees some of the yellow life bar whose top left is at x, y of the scene;
     * the gun icon at the top of the screen may hide the rest.
     */
    private static boolean lifeBarAt(int x, int y) {
        int[] screen = Driver.screen();
        boolean seen = false;
        // The 320x240 scene lies rotated on the 240x320 screen, so scene x picks the screen row
        // and y the column 236 - y. For example, x 10, y 0 reads index 2636. A missing paint or a
        // y off the scene gives false.
        for (int i = 0; i < 27 && screen != null && y >= 0 && y < 240; i++) {
            seen |= x + i >= 0 && x + i < 320
                    && (screen[(x + i) * 240 + 236 - y] & 0xffffff) == 0xdcdc00;
        }
        return seen;
    }

    private static void playToBoss(int level, int type) {
        Driver.continueAt(level);
        // With atBoss false, only lane enemies are shot, so the boss is untouched until it is
        // found.
        Driver.fight("the boss of level " + level, () -> Driver.boss() != null, 90000, false);
        Sprite boss = Driver.boss();
        assertEquals(type, boss.type);
        assertTrue((Boolean) Driver.get(Driver.game(), "bossStage"));
    }

    private static void beat(int level) {
        beat(level, () -> Driver.gameState() == 6);
    }

    private static void beat(int level, BooleanSupplier until) {
        // The boss is attacked only after it has dropped its flying enemies.
        Driver.await("enemies dropped by the boss", BossTest::flyingEnemy, 60000);
        Driver.fight("the end of level " + level, until, 120000, true);
    }

    private static void nextLevel(int level) {
        // Leaving the next level's intro and quitting through the pause menu saves the game and
        // returns to the menu.
        Driver.await("level " + (level + 1), () -> Driver.level() == level + 1 && Driver.gameState() == 5);
        Driver.press(Driver.SOFT_RIGHT);
        Driver.quitToMenu();
    }

    @Test
    public void levelOneEndsWithTheTruck() {
        playToBoss(1, 15);
        Turret truck = (Turret) Driver.boss();
        Driver.await("its life bar", () -> lifeBarAt(truck.x - 20, truck.y - 70));
        // The fight stops once the truck's phase is back to 0, so the score can be read before its
        // points are added.
        beat(1, () -> Driver.get(truck, "phase").equals(0));
        int score = Driver.game().score;
        Driver.fight("the end of level 1", () -> Driver.gameState() == 6, 60000, true);
        assertTrue("the truck's 2000 points", Driver.game().score >= score + 2000);
        nextLevel(1);
    }

    @Test
    public void levelTwoEndsWithTwoMotorbikes() {
        playToBoss(2, 16);
        int bikes = 0;
        for (int lane = 0; lane < 6; lane++) {
            for (Object sprite : Driver.sprites(lane)) {
                bikes += sprite instanceof EnemyPlane ? 1 : 0;
            }
        }
        assertEquals(2, bikes);
        EnemyPlane bike = (EnemyPlane) Driver.boss();
        Driver.await("its life bar", () -> lifeBarAt(bike.x + (Integer) Driver.get(bike, "drawOffset"), bike.y - 50));
        beat(2);
        nextLevel(2);
    }

    @Test
    public void levelThreeEndsWithThePlane() {
        playToBoss(3, 14);
        Boss plane = (Boss) Driver.boss();
        Driver.await("its life bar", () -> lifeBarAt(plane.x, plane.y - 130));
        // each time the plane comes in, every frame of its entry is drawn
        beat(3, () -> {
            // While animRow is 0, the frame must stay within the first row's frames.
            assertTrue("the plane is drawn", plane.animRow != 0 || plane.frame < plane.animation.frames[0].length);
            return Driver.gameState() == 6;
        });
        nextLevel(3);
    }

    @Test
    public void levelFourEndsWithTheTankAndAllMissionsDone() {
        playToBoss(4, 17);
        Turret tank = (Turret) Driver.boss();
        Driver.await("its life bar", () -> lifeBarAt(tank.x - 20, tank.y - 70));
        beat(4);
        Driver.await("all missions done", () -> (Boolean) Driver.get(Driver.game(), "allClear"));
        // Once all missions are done, fire leads back to the main menu, screen 0.
        Driver.press(Driver.FIRE);
        Driver.awaitScreen(0);
    }
}
