/*
 * Drives the main menu's entries and the message markup on the shared headless game. Each test
 * opens a screen as the user would and runs frames. It then checks the state reached and sampled
 * screen pixels against colours read from the images and sprite sheets. Game.start runs the game
 * once, so static state carries over between tests, and tests set the fields they rely on first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class MenuTest {
    /**
     * Colour expected at x 303 where the scroll thumb is drawn.
     */
    private static final int THUMB = 3394259;

    @Before
    public void start() throws Exception {
        Game.start();
    }

    @Test
    public void modeMenuPicksTheHighlightedModeAndGoesBack() throws Exception {
        GameAssets.gameMode = 0;
        Game.openEntry(1);
        assertEquals(7, GameAssets.getState());
        // -2 gives bit 2, which pickMode reads as mode 1.
        Game.press(-2);
        assertEquals(1, GameAssets.gameMode);
        Game.frames(12);
        // With mode 1 picked, the first label is expected in palette 0 and the second in palette
        // 1.
        assertEquals(Game.colour("labels", 0, MenuText.MODE_ITEMS[0]), Game.screen(160, 75));
        assertEquals(Game.colour("labels", 1, MenuText.MODE_ITEMS[1]), Game.screen(160, 113));
        assertEquals(Game.colour("ui", 0, 10), Game.screen(300, 230));
        // -1 gives bit 1, mode 0; then -7, part of mask 0x30010, returns to the menu.
        Game.press(-1);
        assertEquals(0, GameAssets.gameMode);
        Game.press(-7);
        assertEquals(6, GameAssets.getState());
    }

    @Test
    public void musicOptionFlipsTheOptionOfThePrompt() throws Exception {
        GameAssets.optionEnabled = true;
        Game.openEntry(2);
        assertEquals(8, GameAssets.getState());
        Game.frames(1);
        assertEquals(Game.colour("labels", 0, 17), Game.screen(160, 120));
        // -6 and then -5 each fall in mask 0x10010, so each press flips the option.
        Game.press(-6);
        assertFalse(GameAssets.optionEnabled);
        assertEquals(Game.colour("labels", 1, 16), Game.screen(160, 120));
        Game.press(-5);
        assertTrue(GameAssets.optionEnabled);
        Game.press(-7);
        assertEquals(6, GameAssets.getState());
    }

    @Test
    public void helpOpensTheHelpText() throws Exception {
        Game.openEntry(3);
        assertEquals(11, GameAssets.getState());
        Game.frames(1);
        assertEquals(Game.colour("labels", 0, 15), Game.screen(160, 110));
        // In state 11, -6 opens the text and -7 goes back; in state 13, -7 returns to state 11.
        Game.press(-6);
        assertEquals(13, GameAssets.getState());
        Game.press(-7);
        assertEquals(11, GameAssets.getState());
        Game.press(-7);
        assertEquals(6, GameAssets.getState());
    }

    @Test
    public void helpTextScrollsWhileAKeyIsHeldUpToItsEndsAndTheThumbFollows() {
        GameAssets.open(13, 0);
        Game.frames(1);
        assertEquals(THUMB, Game.screen(303, 35));
        // Key 56 raises the offset, to 24 after three held frames.
        Game.hold(56, 3);
        assertEquals(24, ScreenRenderer.scrollOffset);
        // 200 frames reach the end, and one more leaves the offset unchanged.
        Game.hold(-2, 200);
        int end = ScreenRenderer.scrollOffset;
        Game.hold(-2, 1);
        assertEquals(end, ScreenRenderer.scrollOffset);
        assertEquals(THUMB, Game.screen(303, 205));
        assertFalse(THUMB == Game.screen(303, 35));
        // Key 50 lowers the offset back to 0.
        Game.hold(50, 200);
        assertEquals(0, ScreenRenderer.scrollOffset);
        Game.press(-7);
        assertEquals(11, GameAssets.getState());
    }

    @Test
    public void highScoresShowTheStoredTable() throws Exception {
        GameAssets.highScores[0] = 0;
        Game.openEntry(4);
        assertEquals(14, GameAssets.getState());
        Game.frames(1);
        assertEquals(Game.colour("labels", 0, 24), Game.screen(160, 35));
        // Pixels of that colour in one line of the table; a larger score must show more of them
        // than 0.
        int zero = Game.count(16777215, 160, 80, 160, GameAssets.lineHeight);
        GameAssets.highScores[0] = 98765;
        Game.frames(1);
        assertTrue(Game.count(16777215, 160, 80, 160, GameAssets.lineHeight) > zero);
        Game.press(-7);
        assertEquals(6, GameAssets.getState());
    }

    @Test
    public void aboutShowsThePublisherLinesInTheirColours() {
        Game.openEntry(5);
        assertEquals(15, GameAssets.getState());
        Game.frames(1);
        assertTrue(Game.count(16776192, 0, 20, 320, 200) > 0);
        assertTrue(Game.count(4049619, 0, 20, 320, 200) > 0);
        Game.press(-7);
        assertEquals(6, GameAssets.getState());
    }

    @Test
    public void moreGamesAsksTheDeviceToOpenTheChannel() throws Exception {
        final String[] asked = new String[1];
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                asked[0] = text;
            }
        });
        Game.openEntry(6);
        assertEquals(16, GameAssets.getState());
        Game.frames(1);
        assertEquals(Game.colour(GameAssets.promoImage), Game.screen(100, 70));
        Game.press(-6);
        // Polls up to 100 times, 20 ms apart, for the listener to get the request.
        for(int i = 0; i < 100 && asked[0] == null; i++) {
            Thread.sleep(20);
        }
        assertTrue(asked[0].endsWith("http://wap.gamechannel.example"));
        Game.press(-7);
        assertEquals(6, GameAssets.getState());
    }

    @Test
    public void markupSetsColoursBreaksLinesAndIsEscapedByABackslash() {
        GameAssets.open(14, 0);
        // The first text line of the box and its height.
        int y = ScreenRenderer.dialogY + 8;
        int h = GameAssets.lineHeight;
        // Each of the five colours is expected in the first line; showMessage runs ten frames so
        // the box is fully open.
        Game.showMessage("|RR|GG|BB|YY|/D");
        int[] colours = {16736752, 7271034, 255, 16776192, 4049619};
        for(int i = 0; i < colours.length; i++) {
            assertTrue(Game.count(colours[i], 20, y, 282, h) > 0);
        }
        // An escaped bar is shown as text, so no colour change happens and the text keeps the last
        // colour.
        Game.showMessage("\\|RA");
        assertEquals(0, Game.count(16736752, 20, y, 282, h));
        assertTrue(Game.count(4049619, 20, y, 282, h) > 0);
        // A doubled backslash is one literal backslash, so the bar after it sets the colour again.
        Game.showMessage("\\\\|RA");
        assertTrue(Game.count(16736752, 20, y, 282, h) > 0);
        // |L breaks the line, so B is expected on the second line.
        Game.showMessage("A|LB");
        assertTrue(Game.count(4049619, 20, y + h, 282, h) > 0);
        // Cleared so that frames in later tests run update again.
        GameAssets.activeMessage = null;
    }
}
