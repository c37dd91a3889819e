/*
 * Steps the opening screens, from logo through music prompt, intro reels, loading and title to the
 * main menu, with Game's frame steps and key presses, checking the state number, shared GameAssets
 * fields and sampled screen colours. Each test jumps straight to its screen with GameAssets.open
 * after a fresh Game.start, so the screens are checked one at a time and not as one run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class StartTest {
    @Before
    public void start() throws Exception {
        Game.start();
    }

    @Test
    public void logoShowsTitleAndEmblemThenMovesOnByItself() {
        GameAssets.open(0, 0);
        // Counting from 0, the logo shows title and emblem after one frame, is still state 0 after
        // 30 frames and moves to state 1 on the 31st.
        GameAssets.frameCounter = 0;
        Game.frames(1);
        assertEquals(Game.colour(GameAssets.titleImage), Game.screen(160, 40));
        assertEquals(Game.colour(GameAssets.emblemImage), Game.screen(160, GameAssets.titleImage.getHeight() + 50));
        Game.frames(29);
        assertEquals(0, GameAssets.getState());
        Game.frames(1);
        assertEquals(1, GameAssets.getState());
    }

    @Test
    public void musicPromptAnswersOnWithLeftSoftAndOffWithRightSoft() {
        GameAssets.open(1, 0);
        Game.frames(1);
        // The prompt draws the OK key image near the bottom left; left soft sets optionEnabled and
        // right soft clears it, both moving to state 2.
        assertEquals(Game.colour(GameAssets.okKeyImage), Game.screen(5, 235));
        Game.press(-6);
        assertEquals(2, GameAssets.getState());
        assertTrue(GameAssets.optionEnabled);
        GameAssets.open(1, 0);
        Game.press(-7);
        assertEquals(2, GameAssets.getState());
        assertFalse(GameAssets.optionEnabled);
    }

    @Test
    public void introReelsShowImagesThenBlanksThenStopAndLoadingFollows() {
        GameAssets.open(2, 0);
        // Starting at -1, the reel shows the middle image after 1 frame, blank tiles after 12,
        // spin frames after 22, and the final left, emblem and right images after 62; by 77 frames
        // it is state 3.
        GameAssets.frameCounter = -1;
        Game.frames(1);
        assertEquals(Game.colour(GameAssets.introMiddleImage), Game.screen(160, 120));
        Game.frames(11);
        assertEquals(Game.colour(GameAssets.blankTileImage), Game.screen(160, 120));
        Game.frames(10);
        int middle = Game.screen(159, 120);
        // The spin alternates between two images, so either passes.
        assertTrue(middle == Game.colour(GameAssets.spinFrameImage) || middle == Game.colour(GameAssets.spinAltFrameImage));
        Game.frames(40);
        assertEquals(Game.colour(GameAssets.finalLeftImage), Game.screen(94, 120));
        assertEquals(Game.colour(GameAssets.emblemImage), Game.screen(160, 120));
        assertEquals(Game.colour(GameAssets.finalRightImage), Game.screen(224, 120));
        Game.frames(15);
        assertEquals(3, GameAssets.getState());
        assertTrue(ScreenRenderer.selectedIndex >= 0 && ScreenRenderer.selectedIndex < 3);
    }

    @Test
    public void loadingCountsItsStepsOnTheBarToTheTitle() {
        GameAssets.open(3, 0);
        // Progress rises 10 per frame, 50 after 5 frames, with the menu background loaded by then;
        // the bar shows 0x880000 in its filled part at x 140 and white past it at x 200.
        GameAssets.loadProgress = 0;
        GameAssets.menuBackground = null;
        Game.frames(5);
        assertEquals(50, GameAssets.loadProgress);
        assertTrue(GameAssets.menuBackground != null);
        assertEquals(0x880000, Game.screen(140, 123));
        assertEquals(0xffffff, Game.screen(200, 123));
        Game.frames(5);
        assertEquals(100, GameAssets.loadProgress);
        // One frame after reaching 100 the state moves to 5.
        Game.frames(1);
        assertEquals(5, GameAssets.getState());
    }

    @Test
    public void titleShowsThePanelUntilAKeyOpensTheMainMenu() throws Exception {
        GameAssets.open(5, 0);
        GameAssets.titlePanel.hidden = false;
        Game.frames(1);
        assertEquals(Game.colour(GameAssets.menuBackground), Game.screen(5, 5));
        int panel = Game.screen(160, 100);
        // The title panel animates between actor frames 2 and 3, so either passes; a key hides it
        // and opens the main menu.
        assertTrue(panel == Game.colour("actors", 0, 2) || panel == Game.colour("actors", 0, 3));
        Game.press(-5);
        assertTrue(GameAssets.titlePanel.hidden);
        assertEquals(6, GameAssets.getState());
    }

    @Test
    public void mainMenuWalksItsLabelsWithLitArrowsAndOpensTheEntry() throws Exception {
        GameAssets.open(6, 0);
        GameAssets.menuSelection = 0;
        // Right moves to entry 1 and lights the right arrow with frame 18 for one frame, while the
        // left arrow keeps frame 17.
        Game.press(-4);
        assertEquals(1, GameAssets.menuSelection);
        assertEquals(Game.colour("labels", 0, MenuText.SELECTION_LABELS[1]), Game.screen(160, 201));
        assertEquals(Game.colour("ui", 0, 18), Game.screen(250, 201));
        assertEquals(Game.colour("ui", 0, 17), Game.screen(70, 201));
        Game.frames(1);
        assertEquals(Game.colour("ui", 0, 17), Game.screen(250, 201));
        // Left from 1 reaches 0 and then wraps to 7; left soft opens entry 7's screen, state 4.
        Game.press(-3);
        Game.press(-3);
        assertEquals(7, GameAssets.menuSelection);
        Game.press(-6);
        assertEquals(4, GameAssets.getState());
    }
}
