/*
 * Checks character select, the play screen, the in-game menu, pause and save by pressing keys and
 * stepping frames through Game, then reading shared GameAssets and ScreenRenderer fields and
 * sampled screen pixels. Each test starts from Game.start in the @Before method, and most reach
 * the play screen through play(), so what one call leaves in the static fields is what the next
 * call in the test works on. Pixel checks compare a screen point either with a frame colour taken
 * from a named image sheet or with the HUD background colour.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class PlayTest {
    /**
     * Colour of the HUD background image, captured after each start; tests use it to mean that
     * nothing was drawn at a point.
     */
    private int background;

    @Before
    public void start() throws Exception {
        Game.start();
        background = Game.colour(GameAssets.hudBackground);
    }

    // a new game with the first character, in mode 0, past its mode menu
    private static void play() {
        GameAssets.open(10, 0);
        GameAssets.selectedCharacter = 0;
        GameAssets.gameMode = 0;
        Game.press(-5);
        Game.press(-6);
    }

    @Test
    public void characterSelectSlidesTheRowAndStartsOrOffersByTheLock() {
        GameAssets.open(10, 0);
        GameAssets.selectedCharacter = 0;
        // From character 0, left wraps to 4 and sets a slide offset of -200, which five frames
        // bring back to 0 after right returns to 0.
        Game.press(-3);
        assertEquals(4, GameAssets.selectedCharacter);
        assertEquals(-200, ScreenRenderer.slideOffset);
        Game.press(-4);
        assertEquals(0, GameAssets.selectedCharacter);
        Game.frames(5);
        assertEquals(0, ScreenRenderer.slideOffset);
        // A mask of 1 unlocks only character 0, so moving right to 1 and selecting opens the
        // unlock offer, state 17, and not a game.
        GameAssets.unlockedMask = 1;
        Game.press(-4);
        Game.press(-5);
        assertEquals(17, GameAssets.getState());
        GameAssets.open(10, 0);
        // Right soft stays in state 10 and opens dialog 2 there, while left soft moves to state 9.
        Game.press(-7);
        assertEquals(10, GameAssets.getState());
        assertEquals(2, GameAssets.dialog);
        GameAssets.open(10, 0);
        Game.press(-3);
        Game.press(-6);
        assertEquals(9, GameAssets.getState());
    }

    @Test
    public void carouselShowsItsNeighboursInOrderAndDimsALockedOne() throws Exception {
        GameAssets.open(10, 0);
        GameAssets.selectedCharacter = 0;
        GameAssets.unlockedMask = 1;
        // With 0 selected, the three sample points at x 10, 160 and 310 show characterImages 8, 1
        // and 2.
        Game.frames(1);
        assertEquals(Game.colour(GameAssets.characterImages[8]), Game.screen(10, 100));
        assertEquals(Game.colour(GameAssets.characterImages[1]), Game.screen(160, 100));
        assertEquals(Game.colour(GameAssets.characterImages[2]), Game.screen(310, 100));
        GameAssets.selectedCharacter = 1;
        Game.frames(1);
        // Character 1 is locked under mask 1, so the centre shows the lock image and the point at
        // x 100 doesn't match characterImages[3]'s plain colour.
        assertEquals(Game.colour(GameAssets.lockImage), Game.screen(160, 100));
        assertFalse(Game.colour(GameAssets.characterImages[3]) == Game.screen(100, 100));
        assertEquals(Game.colour(GameAssets.characterImages[0]), Game.screen(10, 100));
    }

    @Test
    public void newGameAsksTheModeWithoutBackThenSetsTheHudToItsStart() {
        // The score is set beforehand so the new game is seen to reset it.
        GameAssets.score = 70;
        GameAssets.open(10, 0);
        GameAssets.selectedCharacter = 2;
        GameAssets.unlockedMask = 7;
        // Mask 7 unlocks characters 0 to 2, so selecting 2 goes straight to state 9 with the mode
        // dialog; after a frame softKeyFlags reads 2.
        Game.press(-5);
        assertEquals(9, GameAssets.getState());
        Game.frames(1);
        assertEquals(2, GameAssets.softKeyFlags);
        Game.press(-2);
        // Right soft leaves dialog 1 open, then left soft confirms the mode that down moved to, 1,
        // and resets the HUD: score 0, level 1, cursor on slot 0, piece 4 on slot 4, left gauge
        // state 0 and a Panel on animation 2 as the first actor.
        Game.press(-7);
        assertEquals(1, GameAssets.dialog);
        Game.press(-6);
        assertEquals(0, GameAssets.dialog);
        assertEquals(1, GameAssets.gameMode);
        assertEquals(0, GameAssets.score);
        assertEquals(1, GameAssets.level);
        assertEquals(GameAssets.slots[0].x, GameAssets.cursorX);
        assertEquals(GameAssets.slots[4].x, GameAssets.pieces[4].x);
        assertEquals(0, GameAssets.leftGauge.state);
        assertEquals(2, ((Panel)GameAssets.actors.elementAt(0)).animationId);
    }

    @Test
    public void gameScreenDrawsItsPartsAndOpensMenuAndPause() throws Exception {
        play();
        assertEquals(background, Game.screen(160, 220));
        assertEquals(Game.colour("ui", 0, 1), Game.screen(80, 120));
        assertEquals(Game.colour("ui", 0, 0), Game.screen(80, 104));
        assertEquals(Game.colour("ui", 0, 14), Game.screen(22, 165));
        assertEquals(Game.colour("digits", 0, 30), Game.screen(290, 48));
        assertEquals(Game.colour("digits", 0, 0), Game.screen(315, 48));
        // Pure white is expected at x 8 on the play screen.
        assertEquals(16777215, Game.screen(8, 100));
        int cursor = Game.screen(80, 90);
        // The cursor alternates between actor frames 7 and 8, so either colour passes.
        assertTrue(cursor == Game.colour("actors", 0, 7) || cursor == Game.colour("actors", 0, 8));
        assertEquals(Game.colour("actors", 0, 9), Game.screen(270, 200));
        Game.press(-6);
        assertEquals(2, GameAssets.dialog);
        // Reopening state 9 clears the menu; right soft there moves to state 18.
        GameAssets.open(9, 0);
        Game.press(-7);
        assertEquals(18, GameAssets.getState());
    }

    @Test
    public void gameMenuOpensAnimatedAndPicksAmongTheItemsShown() throws Exception {
        play();
        // With the open progress at 7, the menu area is still background just after opening, and
        // its first label shows only after 25 frames.
        ScreenRenderer.dialogOpenProgress = 7;
        Game.press(-6);
        assertEquals(background, Game.screen(160, 10));
        Game.frames(25);
        assertEquals(Game.colour("labels", 1, MenuText.MENU_ITEMS[0]), Game.screen(160, 40));
        // Up from item 0 wraps to 2 and down from 2 wraps to 0, so mode 0 shows three items;
        // selecting item 0 closes the menu.
        Game.press(-1);
        assertEquals(2, GameAssets.menuSelection);
        Game.press(-2);
        assertEquals(0, GameAssets.menuSelection);
        Game.press(-5);
        assertEquals(0, GameAssets.dialog);
        GameAssets.gameMode = 1;
        Game.press(-6);
        // In mode 1 the same wrap lands on 1, so only two items are shown; the menu opened from
        // character select also lands on 1.
        Game.press(-1);
        assertEquals(1, GameAssets.menuSelection);
        Game.press(-7);
        assertEquals(0, GameAssets.dialog);
        GameAssets.gameMode = 0;
        GameAssets.open(10, 0);
        Game.press(-7);
        Game.press(-1);
        assertEquals(1, GameAssets.menuSelection);
    }

    @Test
    public void leavingGoesBackOrEndsTheGameWithItsScoreRanked() throws Exception {
        play();
        // Scores 500 and 100 with a score of 300 make ranking insert 300 at index 1 and push 100
        // to index 2.
        GameAssets.highScores[0] = 500;
        GameAssets.highScores[1] = 100;
        GameAssets.score = 300;
        Game.press(-6);
        Game.press(-2);
        // Item 1 opens state 12, which right soft leaves back to the game and left soft ends,
        // going to the main menu, state 6.
        Game.press(-5);
        assertEquals(12, GameAssets.getState());
        Game.frames(1);
        assertEquals(Game.colour("actors", 0, 6), Game.screen(160, 120));
        Game.press(-7);
        assertEquals(9, GameAssets.getState());
        Game.press(-6);
        Game.press(-2);
        Game.press(-5);
        Game.press(-6);
        assertEquals(6, GameAssets.getState());
        assertEquals(300, GameAssets.highScores[1]);
        assertEquals(100, GameAssets.highScores[2]);
        // Leaving through the character select menu doesn't rank the score again, so index 2 still
        // holds 100.
        GameAssets.open(10, 0);
        Game.press(-7);
        Game.press(-2);
        Game.press(-5);
        Game.press(-6);
        assertEquals(100, GameAssets.highScores[2]);
    }

    @Test
    public void pauseShowsTheGaugeLabelUntilAnyKey() throws Exception {
        play();
        // Right soft pauses; gauge state 2 picks the label, label 23 for the right gauge and label
        // 22 once the left gauge is also 2, so the left one wins.
        Game.press(-7);
        GameAssets.rightGauge.state = 2;
        Game.frames(1);
        assertEquals(Game.colour("labels", 0, 23), Game.screen(160, 120));
        GameAssets.leftGauge.state = 2;
        Game.frames(1);
        assertEquals(Game.colour("labels", 0, 22), Game.screen(160, 120));
        // Any key, here 49, leaves the pause and returns to state 9.
        Game.press(49);
        assertEquals(9, GameAssets.getState());
    }

    @Test
    public void saveWritesTheRecordsThatTheStartReadsBack() throws Exception {
        play();
        GameAssets.highScores[4] = 42;
        // Values to be saved and later read back; up from item 0 reaches item 2, which starts the
        // save.
        GameAssets.unlockedMask = 11;
        Game.press(-6);
        Game.press(-1);
        Game.press(-5);
        // Before any frame, saveState is 1 and white text shows in the 120 by 40 box; one frame
        // later it is 3 with label 20 shown.
        assertEquals(19, GameAssets.getState());
        assertEquals(1, GameAssets.saveState);
        assertTrue(Game.count(16777215, 100, 100, 120, 40) > 0);
        Game.frames(1);
        assertEquals(3, GameAssets.saveState);
        assertEquals(Game.colour("labels", 0, 20), Game.screen(160, 120));
        // The fields are overwritten so loadRecords is seen to restore 42, mask 11 and the mode 0
        // that was in use when saving.
        GameAssets.highScores[4] = 0;
        GameAssets.unlockedMask = 1;
        GameAssets.gameMode = 1;
        GameAssets.loadRecords();
        assertEquals(42, GameAssets.highScores[4]);
        assertEquals(11, GameAssets.unlockedMask);
        assertEquals(0, GameAssets.gameMode);
        Game.press(-6);
        assertEquals(9, GameAssets.getState());
    }

    @Test
    public void levelDigitsInModeOneLeaveTheRestOfTheHudDrawn() throws Exception {
        play();
        // In mode 1 the level label is at x 200 and the level digits start at x 257.
        GameAssets.gameMode = 1;
        GameAssets.level = 0;
        Game.frames(1);
        assertEquals(Game.pixel(GameAssets.levelDigitsImage, 0, 0), Game.screen(257, 15));
        assertEquals(Game.colour(GameAssets.levelLabelImage), Game.screen(200, 15));
        // The sampled x offsets in the digit strip are 18 times each digit: level 0 gives 0, and
        // 27 gives 2 × 18 = 36 and 7 × 18 = 126.
        GameAssets.level = 27;
        Game.frames(1);
        assertEquals(Game.pixel(GameAssets.levelDigitsImage, 36, 0), Game.screen(257, 15));
        assertEquals(Game.pixel(GameAssets.levelDigitsImage, 126, 0), Game.screen(275, 15));
        assertEquals(Game.colour("ui", 0, 1), Game.screen(80, 120));
        assertEquals(background, Game.screen(160, 220));
        GameAssets.gameMode = 0;
    }

    @Test
    public void scoreFlashesWithTheSecondDigitsWhileItsTimerRuns() throws Exception {
        play();
        GameAssets.score = 5;
        // With the timer at 2, the first two frames draw frame 15, which is 5 plus 10 from the
        // second digit set, and the third frame returns to frame 5.
        GameAssets.scoreFlashTimer = 2;
        Game.frames(2);
        assertEquals(Game.colour("digits", 0, 15), Game.screen(315, 48));
        Game.frames(1);
        assertEquals(Game.colour("digits", 0, 5), Game.screen(315, 48));
    }

    @Test
    public void hiddenSlotsAndTargetedPiecesAreLeftOutOrDrawnOnTop() throws Exception {
        play();
        // Hiding slot 1 leaves background at (120, 104).
        GameAssets.slots[1].hidden = true;
        // A piece with a target, moved to (270, 200), is drawn there over the actor that is
        // otherwise seen at that point.
        GameAssets.pieces[0].targetX = 5;
        GameAssets.pieces[0].targetY = 5;
        GameAssets.pieces[0].x = 270;
        GameAssets.pieces[0].y = 200;
        GameAssets.movingPiece = GameAssets.pieces[0];
        // The swap piece without a target isn't drawn, so slot frame 0 still shows at (80, 120);
        // once it has a target, its frame 3 covers that point.
        GameAssets.swapPiece = new Piece(3, 80, 120);
        Game.frames(1);
        assertEquals(background, Game.screen(120, 104));
        assertEquals(Game.colour("ui", 0, 0), Game.screen(80, 120));
        assertEquals(Game.colour("ui", 0, 1), Game.screen(270, 200));
        GameAssets.swapPiece.targetX = 5;
        GameAssets.swapPiece.targetY = 5;
        Game.frames(1);
        assertEquals(Game.colour("ui", 0, 3), Game.screen(80, 120));
        GameAssets.movingPiece = null;
        GameAssets.swapPiece = null;
    }

    @Test
    public void blinkHidesTheTargetOnTwoFramesOfTen() throws Exception {
        play();
        int[] targets = {0, 1, 2, 6};
        int[][] points = {{80, 104}, {80, 120}, {260, 48}, {22, 165}};
        // The colour each target's point falls back to while hidden; for target 1 the slot frame 0
        // underneath shows.
        int[] hidden = {background, Game.colour("ui", 0, 0), background, background};
        GameAssets.blinkActive = true;
        for(int i = 0; i < targets.length; i++) {
            ConnectionState.blinkTarget = targets[i];
            // frameCounter 7 falls in the two hidden frames of each ten, and 9 doesn't.
            GameAssets.frameCounter = 7;
            Game.frames(1);
            assertEquals(hidden[i], Game.screen(points[i][0], points[i][1]));
            GameAssets.frameCounter = 9;
            Game.frames(1);
            assertFalse(hidden[i] == Game.screen(points[i][0], points[i][1]));
        }
        GameAssets.blinkActive = false;
    }

    @Test
    public void noLivesShowNoLivesFrame() throws Exception {
        play();
        // With no lives, the point where frame 14 is otherwise drawn stays background.
        GameAssets.lives = 0;
        Game.frames(1);
        assertEquals(background, Game.screen(22, 165));
    }

    @Test
    public void anEffectIsDrawnOverItsOverlayAndHidesTheCursor() throws Exception {
        play();
        // The effect at x 160 covers its overlay at x 180 where they overlap, at x 175, and the
        // overlay alone shows at x 195, while the cursor point at (80, 90) shows only background.
        GameAssets.activeEffect = new Effect(15, 160, 60);
        GameAssets.activeEffect.overlay = new Effect(16, 180, 60);
        Game.frames(1);
        assertEquals(Game.colour("ui", 0, 15), Game.screen(175, 60));
        assertEquals(Game.colour("ui", 0, 16), Game.screen(195, 60));
        assertEquals(background, Game.screen(80, 90));
        GameAssets.activeEffect = null;
    }
}
