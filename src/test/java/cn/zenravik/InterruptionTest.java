/*
 * Checks that covering the canvas with another screen pauses play, first on the main menu and then
 * in a running game, and that the left soft key lifts the pause while fire does not. The steps run
 * in one order: the menu pause is cleared before the new game starts, so the later checks see only
 * the in-game pause. The player state 400 is the value these tests treat as music playing.
 */
package cn.zenravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class InterruptionTest {

    @Test
    public void hiddenCanvasPausesGameAndMusicUntilLeftSoftKeyAndAMenuPauseStaysOnTheMenu() {
        Driver.startToMenu(Driver.SOFT_LEFT);
        Display display = Display.getDisplay(Driver.midlet);
        display.setCurrent(new Form("来电"));
        Driver.await("the pause on the menu", () -> GameCanvas.isPaused);
        display.setCurrent(Driver.canvas);
        Driver.press(Driver.SOFT_LEFT);
        assertEquals(false, GameCanvas.isPaused);
        Driver.newGame();
        assertEquals(400, Driver.game().bgmPlayer.getState());

        display.setCurrent(new Form("来电"));
        Driver.await("the pause", () -> GameCanvas.isPaused);
        assertTrue(Driver.game().bgmPlayer.getState() != 400);
        display.setCurrent(Driver.canvas);
        // frameCounter is read before and after a 300 ms wait; an equal value shows that no frame
        // ran while the game was paused.
        Object frame = Driver.get(Driver.game(), "frameCounter");
        Driver.sleep(300);
        assertEquals("the game stands still", frame, Driver.get(Driver.game(), "frameCounter"));
        Driver.press(Driver.FIRE);
        assertTrue(GameCanvas.isPaused);

        Driver.press(Driver.SOFT_LEFT);
        assertEquals(false, GameCanvas.isPaused);
        assertEquals(400, Driver.game().bgmPlayer.getState());
        assertEquals("the pause menu", 3, Driver.gameState());
    }
}
