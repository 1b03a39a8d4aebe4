/*
 * Checks that the third main-menu entry sends its link request and ends the MIDlet. MoreGamesTest
 * also uses the helper here.
 */
package cn.zenravik;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LinkOutTest {

    /**
     * Waits for the URL in Driver.messages and for MIDletBridge to report another current MIDlet,
     * then expects the canvas running flag to be false.
     */
    static void awaitRequestAndQuit(String url) {
        Driver.await("the request of " + url, () -> Driver.messages.toString().contains(url));
        Driver.await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Driver.midlet);
        assertEquals(false, Driver.get(Driver.canvas, "running"));
    }

    @Test
    public void thirdEntryRequestsTheThirdLinkAndQuits() {
        Driver.startToMenu(Driver.SOFT_RIGHT);
        Driver.open(2);
        awaitRequestAndQuit("http://localhost/exit");
    }
}
