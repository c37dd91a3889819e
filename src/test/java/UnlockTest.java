/*
 * Checks the unlock offer for a locked character and the paged message that answers it, through
 * Game's key presses and frames and the stub BillingService's paid answer. The @Before method also
 * clears the unlock mask, message, close callback flag and pending request, because these static
 * fields would otherwise carry over from an earlier test. Pages are measured by scroll offsets and
 * by counting text-coloured pixels inside screen boxes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class UnlockTest {
    @Before
    public void start() throws Exception {
        Game.start();
        GameAssets.unlockedMask = 1;
        GameAssets.activeMessage = null;
        GameAssets.notifyOnClose = false;
        GameAssets.pendingRequest = null;
    }

    // choosing the locked character 3 opens the offer
    private static void offer() {
        GameAssets.open(10, 0);
        GameAssets.selectedCharacter = 3;
        Game.press(-5);
    }

    /**
     * Counts white pixels in the 280 by 80 text area, so two equal counts stand for the same page
     * being shown.
     */
    private static int offerText() {
        return Game.count(16777215, 20, 80, 280, 80);
    }

    @Test
    public void offerPagesAndSendsTheRequestWhoseUnpaidAnswerLeavesTheLock() {
        offer();
        assertEquals(17, GameAssets.getState());
        // The offer remembers screen 0 and shows texts[10]; select pages forward, and after key 53
        // and a frame the first page is back with the same pixel count.
        assertEquals(0, PlayState.previousScreen);
        assertEquals(GameAssets.texts[10], PlayState.message);
        int firstPage = offerText();
        Game.press(-5);
        assertTrue(ScreenRenderer.scrollPos > 0);
        Game.press(53);
        Game.frames(1);
        assertEquals(0, ScreenRenderer.scrollPos);
        assertEquals(firstPage, offerText());
        // The box at (135, 110) is empty until left soft sends the request, then shows text while
        // the request is pending.
        assertEquals(0, Game.count(16777215, 135, 110, 55, 16));
        Game.press(-6);
        assertTrue(GameAssets.pendingRequest != null && GameAssets.requestStatus != -1);
        assertTrue(Game.count(16777215, 135, 110, 55, 16) > 0);
        // One frame lets the unpaid answer arrive as texts[11] without setting bit 8 of the mask;
        // right soft on a new offer returns to state 10.
        Game.frames(1);
        assertEquals(GameAssets.texts[11], GameAssets.activeMessage);
        assertEquals(0, GameAssets.unlockedMask & 8);
        offer();
        Game.press(-7);
        assertEquals(10, GameAssets.getState());
    }

    @Test
    public void aPaidAnswerUnlocksTheCharacter() {
        BillingService.setPaid(true);
        offer();
        Game.press(-6);
        Game.frames(1);
        // Paid is reset before the asserts so a failing assert can't leave later tests with a paid
        // answer.
        BillingService.setPaid(false);
        assertEquals(GameAssets.texts[12], GameAssets.activeMessage);
        assertEquals(8, GameAssets.unlockedMask & 8);
    }

    @Test
    public void answerPagesThreeLinesAndItsCloseEndsTheRequest() {
        offer();
        Game.press(-6);
        Game.frames(10);
        // Text in the answer's colour is expected on the second line below the dialog's top, at
        // dialogY + 8 + lineHeight.
        int y = ScreenRenderer.dialogY + 8;
        int h = GameAssets.lineHeight;
        assertTrue(Game.count(16736752, 20, y + h, 282, h) > 0);
        Game.press(-5);
        assertTrue(ScreenRenderer.scrollPos > 0);
        assertEquals(17, GameAssets.getState());
        // Key 53 closes the answer, clearing the message and request and returning to state 10.
        Game.press(53);
        assertNull(GameAssets.activeMessage);
        assertNull(GameAssets.pendingRequest);
        assertEquals(10, GameAssets.getState());
    }

    @Test
    public void pagesReturnTheOffsetOfTheNextThenMinusOneAndCloseCallsBackOnlyWhenAsked() {
        GameAssets.open(14, 0);
        GameAssets.pendingRequest = "unlock 3";
        // Each "X|L" part is three characters and a page holds three lines, so the next page
        // starts at offset 9 ("D") and then 18 ("G"), and a third press closes the message.
        Game.showMessage("A|LB|LC|LD|LE|LF|LG");
        Game.press(-5);
        assertEquals(9, ScreenRenderer.scrollPos);
        Game.press(-5);
        assertEquals(18, ScreenRenderer.scrollPos);
        Game.press(-5);
        assertNull(GameAssets.activeMessage);
        // Without notifyOnClose, closing keeps state 14 and the pending request; with it, closing
        // clears the request and moves to state 10.
        assertEquals(14, GameAssets.getState());
        assertEquals("unlock 3", GameAssets.pendingRequest);
        GameAssets.notifyOnClose = true;
        Game.showMessage("A");
        Game.press(-5);
        assertNull(GameAssets.pendingRequest);
        assertEquals(10, GameAssets.getState());
    }
}
