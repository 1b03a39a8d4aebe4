/*
 * Exercises the in-game pause menu and the game it saves, with user.home pointed at a new
 * temporary directory that a second JVM later shares. The test toggles sound, opens help, resumes,
 * and asks for a quit but cancels it. It then quits for real and checks that the score heads the
 * high scores. After that it continues the game, runs main in the second JVM and compares the one
 * line that run prints.
 */
package cn.zenravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.Test;

public class PauseMenuTest {

    private static int cursor() {
        return ((Number) Driver.get(Driver.game(), "menuCursor")).intValue();
    }

    /**
     * Moves the cursor toward the item, with LEFT when it is below and RIGHT when it is above, and
     * then confirms with FIRE; the loop ends only when a press lands on the item.
     */
    private static void choose(int item) {
        while (cursor() != item) {
            Driver.press(cursor() < item ? Driver.LEFT : Driver.RIGHT);
        }
        Driver.press(Driver.FIRE);
    }

    /** Started again in a JVM of its own: continues the game saved in the record store. */
    public static void main(String[] args) {
        // The printed line holds level, score and lives separated by spaces, and the parent
        // compares it; System.exit ends the JVM, so the parent's read loop reaches end of stream.
        Driver.startToMenu(Driver.SOFT_RIGHT, "file");
        Driver.open(1);
        Driver.awaitScreen(1);
        Driver.await("the saved level", () -> Driver.gameState() == 5);
        System.out.println("continued " + Driver.level() + " " + Driver.game().score + " " + Driver.game().lives);
        System.exit(0);
    }

    @Test
    public void pauseMenuSavesTheGameThatContinueResumesAlsoAfterARestart() throws Exception {
        File home = Files.createTempDirectory("zenravik").toFile();
        System.setProperty("user.home", home.getPath());
        Driver.startToMenu(Driver.SOFT_LEFT, "file");
        Driver.newGame();
        Driver.await("an enemy", () -> Driver.laneEnemy() != null);
        Driver.kill(Driver.laneEnemy());

        Driver.press(Driver.SOFT_LEFT);
        assertEquals(3, Driver.gameState());
        choose(2);
        assertEquals(false, Driver.midlet.soundEnabled);
        assertTrue(Driver.game().bgmPlayer.getState() != 400);
        Driver.press(Driver.FIRE);
        assertEquals(true, Driver.midlet.soundEnabled);
        assertEquals(400, Driver.game().bgmPlayer.getState());

        choose(5);
        assertEquals(9, Driver.gameState());
        Driver.press(Driver.DOWN);
        assertEquals(1, Driver.get(Driver.game(), "helpScroll"));
        Driver.press(Driver.SOFT_RIGHT);
        assertEquals(3, Driver.gameState());

        choose(4);
        assertEquals(2, Driver.gameState());

        Driver.press(Driver.SOFT_LEFT);
        choose(3);
        assertEquals("the quit is asked", 7, Driver.gameState());
        Driver.press(Driver.SOFT_RIGHT);
        assertEquals(3, Driver.gameState());
        choose(3);
        int score = Driver.game().score;
        int lives = Driver.game().lives;
        // A positive score comes from the enemy killed at the start.
        assertTrue(score > 0);
        Driver.press(Driver.FIRE);
        Driver.awaitScreen(0);

        Driver.open(3);
        Driver.await("the high scores", () -> Driver.get(Driver.menu(), "pageLines") != null);
        assertEquals(String.valueOf(score), ((String[]) Driver.get(Driver.menu(), "pageLines"))[0]);
        Driver.press(Driver.SOFT_LEFT);

        Driver.open(1);
        Driver.awaitScreen(1);
        Driver.await("the saved level", () -> Driver.gameState() == 5);
        assertEquals(1, Driver.level());
        assertEquals(score, Driver.game().score);
        // After continuing, lives are expected to be at least 5: the larger of the count at
        // quitting and 5.
        assertEquals(Math.max(lives, 5), Driver.game().lives);

        Process again = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Duser.home=" + home, "-Djava.awt.headless=true", "-cp",
                System.getProperty("java.class.path"), PauseMenuTest.class.getName())
                .redirectErrorStream(true).start();
        String continued = null;
        BufferedReader out = new BufferedReader(new InputStreamReader(again.getInputStream(), "UTF-8"));
        // Reads the child's output to the end, keeping the last line that starts with "continued
        // "; other lines, with stderr merged in by redirectErrorStream, are ignored.
        for (String line; (line = out.readLine()) != null;) {
            continued = line.startsWith("continued ") ? line : continued;
        }
        assertEquals("continued 1 " + score + " " + Math.max(lives, 5), continued);
    }
}
