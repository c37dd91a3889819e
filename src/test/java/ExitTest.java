/*
 * Drives the exit confirmation on the headless game: entry 7 opens state 4, key -6 returns to the
 * menu, and key -7 stops the loop and ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitGoesBackWithLeftSoftAndEndsTheMidletWithRightSoft() throws Exception {
        Game.start();
        Game.openEntry(7);
        assertEquals(4, GameAssets.getState());
        Game.frames(1);
        assertEquals(Game.colour(GameAssets.exitKeyImage), Game.screen(300, 230));
        Game.press(-6);
        assertEquals(6, GameAssets.getState());
        Game.openEntry(7);
        // Game.start cleared running, so it is set again to show that -7 clears it.
        GameAssets.running = true;
        Game.press(-7);
        assertFalse(GameAssets.running);
        assertNull(MIDletBridge.getMIDletContext(GameAssets.midlet));
    }
}
