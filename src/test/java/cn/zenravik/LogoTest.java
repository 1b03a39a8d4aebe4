/*
 * Follows the start-up screens by sampling pixel colours of the placeholder pictures. Each new
 * phase is recorded once, for at most 30 seconds or until the menu appears. The test then checks
 * the order of the phases and that the menu music plays.
 */
package cn.zenravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LogoTest {

    /** Names what the screen shows by the colours of the placeholder pictures. */
    private static String phase() {
        if (Driver.pixel(120, 290) == 0x787828) {
            return "question";
        }
        if (Driver.pixel(120, 120) == 0x285078) {
            return "static logo";
        }
        if (Driver.pixel(10, 70) == 0x102040) {
            return "animated logo";
        }
        if (Driver.pixel(125, 160) == 0xdcb428) {
            return "fade";
        }
        if (Driver.pixel(120, 60) == 0x183018) {
            return "menu";
        }
        return null;
    }

    @Test
    public void logoQuestionAnimationFadeThenMenuWithMusicOn() {
        Driver.start("memory");
        List<String> seen = new ArrayList<String>();
        long end = System.currentTimeMillis() + 30000;
        while (!seen.contains("menu") && System.currentTimeMillis() < end) {
            String phase = phase();
            // A phase is appended only when it differs from the last one recorded, so a screen
            // seen over many polls is listed once; polls that match no phase are skipped.
            if (phase != null && !phase.equals(seen.isEmpty() ? null : seen.get(seen.size() - 1))) {
                seen.add(phase);
            }
            if ("question".equals(phase)) {
                // The left soft key at the question is the answer that the final soundEnabled and
                // music checks rely on.
                Driver.press(Driver.SOFT_LEFT);
            }
            Driver.sleep(20);
        }
        assertEquals("[static logo, question, animated logo, fade, menu]", seen.toString());
        assertTrue(Driver.midlet.soundEnabled);
        Driver.await("the menu music", () -> MenuScreen.player != null && MenuScreen.player.getState() == 400);
    }
}
