/*
 * Runs the game from one canvas. The constructor reads texts.txt, the first images and the saved
 * record, and the loop thread then calls frame every 50 ms. Each frame takes the keys latched
 * since the last one and runs the state's transition in update unless a message is open. It then
 * draws that state into a 320x240 offscreen image and repaints, and paint only copies that image.
 * States change only through open, and loading state 3 calls loadStep once a frame until
 * loadProgress reaches 100.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game's canvas and store: its assets, the state ScreenRenderer draws, the keys, and the loop
 * that runs one frame every 50 ms (keys, the state's transition, the state's draw, repaint).
 */
public class GameAssets extends Canvas implements Runnable {
    // states the main menu's entries open: start, mode, music, help, high scores, about, more games, exit
    private static final int[] MENU_STATES = {10, 7, 8, 11, 14, 15, 16, 4};
    /**
     * Medium system font; lineHeight and maxCharWidth are read from it once, when the class loads.
     */
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    // ScreenRenderer's static finals are made from lineHeight, so it is set before that class loads
    static int lineHeight = font.getHeight();
    static int maxCharWidth = font.charWidth('中');
    /**
     * All drawing goes to this 320x240 image; paint only copies it to the screen.
     */
    static Image screenImage = Image.createImage(320, 240);
    static Graphics screenGraphics = screenImage.getGraphics();
    static MIDlet midlet;
    /**
     * Set once by GameMidlet.startApp, which starts the game only while it is null; the test
     * harness polls it from its own thread.
     */
    static volatile Thread loop;
    /**
     * Checked by run before each frame; clearing it ends the loop after the current frame.
     */
    static volatile boolean running;
    static Random random = new Random();
    /**
     * Indexed by the number that starts each line of texts.txt, so those numbers must be below
     * 122.
     */
    static String[] texts = new String[122];
    /**
     * Set only by open and read through getState.
     */
    private static int state;
    // what is open over states 9 and 10: 0 nothing, 1 the mode menu, 2 the game menu
    static int dialog;
    // the state the game menu was opened over, for the leave confirmation
    static int returnState;
    /**
     * States 0 and 2 time their screens with it; state 1 resets it to 0 before opening state 2.
     */
    static int frameCounter;
    static int loadProgress;
    /**
     * Bits as keyBit gives them: keysHeld follows presses and releases, keysLatched gathers
     * presses between frames, and keysPressed is the copy frame takes for one frame.
     */
    private static int keysHeld;
    private static int keysLatched;
    private static int keysPressed;
    static int softKeyFlags;
    /**
     * Index into MENU_STATES on the main menu, and into the game menu's two or three items.
     */
    static int menuSelection;
    static int gameMode;
    /**
     * Key -7 at the music prompt turns it off and -5 or -6 turns it on; state 8 flips it.
     */
    static boolean optionEnabled;
    /**
     * Kept in descending order by enterScore; saved and loaded as five ints.
     */
    static int[] highScores = new int[5];
    static int selectedCharacter;
    /**
     * Bit n set means character n may be played; 7 sets bits 0, 1 and 2, so characters 3 and 4
     * start locked.
     */
    static int unlockedMask = 7;
    /**
     * Non-null from sendRequest until the message closes; while it is set, state 17 answers it
     * instead of reading keys.
     */
    static String pendingRequest;
    static int requestStatus = -1;
    static String activeMessage;
    static boolean notifyOnClose;
    /**
     * 1 asks state 19 to save on its next frame; saving sets it to 3.
     */
    static int saveState;
    static int score;
    static int scoreFlashTimer;
    static int level;
    static int lives;
    static int phase;
    static boolean blinkActive;
    static int cursorX;
    static int cursorY;
    /**
     * Rebuilt by newGame at x 80 to 240, 40 pixels apart.
     */
    static Piece[] slots = new Piece[5];
    static Piece[] pieces = new Piece[5];
    static Piece movingPiece;
    static Piece swapPiece;
    static Gauge leftGauge;
    static Gauge rightGauge;
    static Effect activeEffect;
    static Vector actors = new Vector();
    static Panel loadingActor;
    static Panel cursorActor;
    static Panel titlePanel;
    static Animator characterAnimator;
    /**
     * Index 0 holds the actors sheet made by the constructor; 17 and 18 are made by loadStep.
     */
    static SpriteSheet[] sprites = new SpriteSheet[19];
    static SpriteSheet digitSprites;
    static Animator[] animations = new Animator[19];
    static Image titleImage;
    static Image emblemImage;
    static Image okKeyImage;
    static Image backKeyImage;
    static Image musicPromptImage;
    static Image introBackground;
    static Image introMiddleImage;
    static Image introRightImage;
    static Image blankTileImage;
    static Image spinFrameImage;
    static Image spinAltFrameImage;
    static Image finalLeftImage;
    static Image finalRightImage;
    static Image menuBackground;
    static Image selectionBarImage;
    static Image dialogBackground;
    static Image exitKeyImage;
    static Image promoImage;
    static Image promoLeftKeyImage;
    static Image promoRightKeyImage;
    static Image hudBackground;
    static Image levelLabelImage;
    static Image levelDigitsImage;
    static Image lockImage;
    static Image[] characterImages = new Image[10];

    GameAssets(MIDlet midlet) {
        GameAssets.midlet = midlet;
        // Set before the loop thread starts, so the first check in run passes.
        running = true;
        setFullScreenMode(true);
        try {
            // one text a line: its index, a space, the text
            String text = readText("texts.txt");
            // Every line, the last included, must end with a newline and hold a space after its
            // index. Example: "12 Hi\n" at start 0 gives space 2 and end 5, stores texts[12] =
            // "Hi", and the next start is 6.
            for(int start = 0; start < text.length(); ) {
                int end = text.indexOf('\n', start);
                int space = text.indexOf(' ', start);
                texts[Integer.parseInt(text.substring(start, space))] = text.substring(space + 1, end);
                start = end + 1;
            }
            titleImage = loadImage("title");
            emblemImage = loadImage("emblem");
            okKeyImage = loadImage("okkey");
            backKeyImage = loadImage("backkey");
            musicPromptImage = loadImage("musicprompt");
            introBackground = loadImage("introbg");
            introMiddleImage = loadImage("intromiddle");
            introRightImage = loadImage("introright");
            blankTileImage = loadImage("blanktile");
            spinFrameImage = loadImage("spin");
            spinAltFrameImage = loadImage("spinalt");
            finalLeftImage = loadImage("finalleft");
            finalRightImage = loadImage("finalright");
            // Only what is shown before loading is made here; loadStep makes the rest while state
            // 3 runs.
            sprites[0] = new SpriteSheet("actors", 1);
            loadingActor = new Panel(new Animator(sprites[0], "runner"), 0, 0, 0);
        } catch (IOException e) {
            // A failing asset skips the rest of this block and leaves those fields null; the texts
            // read before it stay, and the records still load.
            ErrorLog.log(e);
        }
        loadRecords();
    }

    static Image loadImage(String name) throws IOException {
        return Image.createImage("/" + name + ".png");
    }

    static String readText(String name) throws IOException {
        // Decoded as UTF-8, one char a read, until read returns -1.
        Reader reader = new InputStreamReader(GameAssets.class.getResourceAsStream("/" + name), "UTF-8");
        StringBuffer text = new StringBuffer();
        for(int ch = reader.read(); ch != -1; ch = reader.read()) {
            text.append((char)ch);
        }
        reader.close();
        return text.toString();
    }

    // The numbers of a text file, a row for each line that holds any.
    static int[][] readRows(String name) throws IOException {
        // The added newline closes the last line's row even when the file does not end with one.
        String text = readText(name) + "\n";
        Vector rows = new Vector();
        // Scratch row, so a line may hold at most 64 numbers.
        int[] row = new int[64];
        int count = 0;
        // -1 means no digit has been read since the last separator.
        int value = -1;
        for(int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if(ch >= '0' && ch <= '9') {
                // Digits build the number left to right: "305" gives 3, then 30, then 305.
                value = (value < 0 ? 0 : value * 10) + ch - '0';
                continue;
            }
            // Any non-digit ends the number, and a newline also ends the row if it has any, so
            // blank lines give no row. Example: "4 7\n" yields {4, 7}.
            if(value >= 0)
                row[count++] = value;
            value = -1;
            if(ch == '\n' && count > 0) {
                int[] line = new int[count];
                System.arraycopy(row, 0, line, 0, count);
                rows.addElement(line);
                count = 0;
            }
        }
        int[][] result = new int[rows.size()][];
        rows.copyInto(result);
        return result;
    }

    // The loading screen loads the rest of the assets, one step a frame.
    private static void loadStep() throws IOException {
        // Each case matches one loadProgress value, and the increment below moves on to the next
        // case on the following frame, so the ten steps take ten frames.
        switch(loadProgress) {
        case 0:
            sprites[17] = new SpriteSheet("ui", 1);
            break;
        case 10:
            sprites[18] = new SpriteSheet("labels", 2);
            break;
        case 20:
            digitSprites = new SpriteSheet("digits", 1);
            break;
        case 30:
            menuBackground = loadImage("menubg");
            selectionBarImage = loadImage("selectionbar");
            dialogBackground = loadImage("dialogbg");
            break;
        case 40:
            exitKeyImage = loadImage("exitkey");
            promoImage = loadImage("promo");
            promoLeftKeyImage = loadImage("promoleft");
            promoRightKeyImage = loadImage("promoright");
            break;
        case 50:
            hudBackground = loadImage("hudbg");
            levelLabelImage = loadImage("levellabel");
            levelDigitsImage = loadImage("leveldigits");
            lockImage = loadImage("lock");
            break;
        case 60:
            for(int i = 0; i < characterImages.length; i++) {
                characterImages[i] = loadImage("character" + i);
            }
            break;
        case 70:
            animations[1] = new Animator(sprites[0], "score");
            animations[18] = new Animator(sprites[0], "leave");
            break;
        case 80:
            cursorActor = new Panel(new Animator(sprites[0], "cursor"), 0, 0, 0);
            characterAnimator = new Animator(sprites[0], "characters");
            break;
        case 90:
            titlePanel = new Panel(new Animator(sprites[0], "titlepanel"), 0, 160, 100);
            break;
        }
        // A step that throws skips this increment, so the same step runs again on the next frame.
        loadProgress += 10;
    }

    public void run() {
        while(running) {
            // Paces frames 50 ms apart: a frame that took 20 ms is followed by a 30 ms sleep, and
            // one that took 60 ms by none.
            long start = System.currentTimeMillis();
            frame();
            long wait = start + 50 - System.currentTimeMillis();
            if(wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    ErrorLog.log(e);
                }
            }
        }
    }

    void frame() {
        // Same lock as keyPressed, so a press that arrives during a frame stays in keysLatched for
        // the next one and reaches one frame's keysPressed.
        synchronized(this) {
            keysPressed = keysLatched;
            keysLatched = 0;
        }
        frameCounter++;
        // an open message takes the keys, and is drawn over the state's screen
        if(activeMessage == null)
            update();
        draw(screenGraphics);
        if(activeMessage != null)
            ScreenRenderer.drawMessageBox(screenGraphics, activeMessage);
        repaint();
    }

    /**
     * Only copies the offscreen image; all drawing happens in frame on the loop thread.
     */
    protected void paint(Graphics graphics) {
        graphics.drawImage(screenImage, 0, 0, 0);
    }

    protected synchronized void keyPressed(int keyCode) {
        // Any code that keyBit does not list shares bit 0x200.
        keysLatched |= keyBit(keyCode);
        keysHeld |= keyBit(keyCode);
    }

    protected synchronized void keyReleased(int keyCode) {
        // Clears only the held bit, so a press released before the next frame still reaches it
        // through keysLatched.
        keysHeld &= ~keyBit(keyCode);
    }

    /**
     * One bit per key code the game reads. The tests call -6 and -7 the left and right soft keys,
     * and the masks combine bits: 0x10010 is -5 or -6, and 0x30010 adds -7.
     */
    private static int keyBit(int keyCode) {
        switch(keyCode) {
        case -1: return 1;
        case -2: return 2;
        case -3: return 4;
        case -4: return 8;
        case -5: return 0x10;
        case 50: return 0x40;
        case 56: return 0x1000;
        case -6: return 0x10000;
        case -7: return 0x20000;
        case 53: return 0x100000;
        // any other key: only "any key" reads it
        default: return 0x200;
        }
    }

    // a key of the mask went down since the last frame
    static boolean isKeyPressed(int mask) {
        return (keysPressed & mask) != 0;
    }

    // a key of the mask is held
    static boolean isKeyDown(int mask) {
        return (keysHeld & mask) != 0;
    }

    static int charWidth(char ch) {
        return font.charWidth(ch);
    }

    static int getState() {
        return state;
    }

    static void open(int newState, int newDialog) {
        // a key acts on the screen it was pressed on, not on the one it opens
        keysPressed = 0;
        state = newState;
        dialog = newDialog;
        // The new screen starts unscrolled, with its dialog opening from the start.
        ScreenRenderer.scrollOffset = 0;
        ScreenRenderer.dialogOpenProgress = 0;
    }

    private static void update() {
        switch(state) {
        case 0:
            // 30 frames, about 1.5 s at 50 ms a frame.
            if(frameCounter > 30)
                open(1, 0);
            break;
        case 1:
            // Key -5, -6 or -7 answers the prompt; -7 answers no and the other two yes, and if -7
            // is among this frame's keys it wins.
            if(isKeyPressed(0x30010)) {
                optionEnabled = !isKeyPressed(0x20000);
                frameCounter = 0;
                open(2, 0);
            }
            break;
        case 2:
            // 75 frames after the prompt, about 3.75 s.
            if(frameCounter > 75) {
                ScreenRenderer.selectedIndex = random.nextInt(3);
                open(3, 0);
            }
            break;
        case 3:
            if(loadProgress == 100) {
                open(5, 0);
            } else {
                try {
                    loadStep();
                } catch (IOException e) {
                    ErrorLog.log(e);
                }
            }
            break;
        case 4:
            if(isKeyPressed(0x20000)) {
                running = false;
                midlet.notifyDestroyed();
            } else if(isKeyPressed(0x10000))
                open(6, 0);
            break;
        case 5:
            titlePanel.update();
            // Any key ends the title, since keyBit gives every code a non-zero bit.
            if(keysPressed != 0) {
                titlePanel.hidden = true;
                open(6, 0);
            }
            break;
        case 6:
            // Keys -3 and -4 move through the ring. Going left adds length - 1, so 0 goes to 7
            // without a negative remainder; -5 or -6 opens the entry's state.
            if(isKeyPressed(4))
                menuSelection = (menuSelection + MENU_STATES.length - 1) % MENU_STATES.length;
            else if(isKeyPressed(8))
                menuSelection = (menuSelection + 1) % MENU_STATES.length;
            else if(isKeyPressed(0x10010))
                open(MENU_STATES[menuSelection], 0);
            break;
        case 7:
            // Keys -1 and -2 pick the mode in place; -5, -6 or -7 returns to the main menu.
            pickMode();
            if(isKeyPressed(0x30010))
                open(6, 0);
            break;
        case 8:
            if(isKeyPressed(0x10010))
                optionEnabled = !optionEnabled;
            else if(isKeyPressed(0x20000))
                open(6, 0);
            break;
        case 9:
            // Dialog 1 is the mode menu that newGame opens, and -5 or -6 closes it. Without a
            // dialog, -6 opens the game menu, and -7 opens state 18, which returns here on any
            // key.
            if(dialog == 1) {
                pickMode();
                if(isKeyPressed(0x10010))
                    dialog = 0;
            } else if(dialog == 2)
                updateGameMenu();
            else if(isKeyPressed(0x10000))
                openGameMenu();
            else if(isKeyPressed(0x20000))
                open(18, 0);
            break;
        case 10:
            // the row slides back into place after a step
            if(ScreenRenderer.slideOffset > 0)
                ScreenRenderer.slideOffset -= 40;
            else if(ScreenRenderer.slideOffset < 0)
                ScreenRenderer.slideOffset += 40;
            if(dialog == 2)
                updateGameMenu();
            else if(isKeyPressed(4)) {
                selectedCharacter = (selectedCharacter + 4) % 5;
                // A step starts the row 200 pixels off, and the 40-a-frame return above brings it
                // back to 0 in five frames.
                ScreenRenderer.slideOffset = -200;
            } else if(isKeyPressed(8)) {
                selectedCharacter = (selectedCharacter + 1) % 5;
                ScreenRenderer.slideOffset = 200;
            } else if(isKeyPressed(0x10010)) {
                // A locked character opens the unlock offer, state 17, over the character select.
                if((unlockedMask & 1 << selectedCharacter) != 0) {
                    newGame();
                } else {
                    PlayState.previousScreen = 0;
                    PlayState.message = texts[10];
                    ScreenRenderer.scrollPos = 0;
                    open(17, 0);
                }
            } else if(isKeyPressed(0x20000))
                openGameMenu();
            break;
        case 11:
            if(isKeyPressed(0x10010))
                open(13, 0);
            else if(isKeyPressed(0x20000))
                open(6, 0);
            break;
        case 12:
            // -6 confirms leaving: a game left from state 9 enters its score first, then the main
            // menu opens on its first entry; -7 goes back to the screen that opened the game menu.
            if(isKeyPressed(0x10000)) {
                if(returnState == 9)
                    enterScore();
                menuSelection = 0;
                open(6, 0);
            } else if(isKeyPressed(0x20000))
                open(returnState, 0);
            break;
        case 13:
            if(isKeyPressed(0x20000))
                open(11, 0);
            break;
        case 14:
        case 15:
            if(isKeyPressed(0x20000))
                open(6, 0);
            break;
        case 16:
            if(isKeyPressed(0x10010)) {
                try {
                    midlet.platformRequest("http://wap.gamechannel.example");
                } catch (ConnectionNotFoundException e) {
                    ErrorLog.log(e);
                }
            } else if(isKeyPressed(0x20000))
                open(6, 0);
            break;
        case 17:
            // The frame after sendRequest answers here; answerRequest then opens a message, which
            // stops update until it closes.
            if(pendingRequest != null)
                ConnectionState.answerRequest();
            else if(isKeyPressed(0x10000))
                ConnectionState.sendRequest();
            else if(isKeyPressed(0x20000))
                open(PlayState.previousScreen == 0 ? 10 : 9, 0);
            break;
        case 18:
            if(keysPressed != 0)
                open(9, 0);
            break;
        case 19:
            // The save runs on the first frame of state 19 and is marked done with 3, so it runs
            // once; -6 returns to the game.
            if(saveState == 1) {
                saveRecords();
                saveState = 3;
            } else if(isKeyPressed(0x10000))
                open(9, 0);
            break;
        }
    }

    private static void pickMode() {
        // -1 picks mode 0 and -2 mode 1; if both are pressed, -1 wins.
        if(isKeyPressed(1))
            gameMode = 0;
        else if(isKeyPressed(2))
            gameMode = 1;
    }

    /**
     * Reopens the same state with the game menu as its dialog and the first item highlighted.
     */
    private static void openGameMenu() {
        menuSelection = 0;
        open(state, 2);
    }

    private static void updateGameMenu() {
        // item 2, save, is shown only in mode 0 over the game
        int count = gameMode != 1 && state != 10 ? 3 : 2;
        // Moves wrap round: with three items, up from 0 gives (0 + 2) % 3 = 2.
        if(isKeyPressed(1))
            menuSelection = (menuSelection + count - 1) % count;
        else if(isKeyPressed(2))
            menuSelection = (menuSelection + 1) % count;
        else if(isKeyPressed(0x10010)) {
            // Item 0 resumes by closing the dialog, item 1 asks to leave and remembers this state,
            // and item 2 saves through state 19.
            if(menuSelection == 0) {
                dialog = 0;
            } else if(menuSelection == 1) {
                returnState = state;
                open(12, 0);
            } else {
                saveState = 1;
                open(19, 0);
            }
        } else if(isKeyPressed(0x20000))
            dialog = 0;
    }

    /**
     * Three lives at level 1, and five slots at x 80 to 240 with pieces 1 to 5 over them. Gauges
     * go at x 8 and 300, and a panel shows the chosen character. The game then opens with the mode
     * menu over it.
     */
    private static void newGame() {
        score = 0;
        level = 1;
        lives = 3;
        for(int i = 0; i < 5; i++) {
            slots[i] = new Piece(0, 80 + i * 40, 120);
            pieces[i] = new Piece(1 + i, 80 + i * 40, 120);
        }
        leftGauge = new Gauge(8);
        rightGauge = new Gauge(300);
        cursorX = 80;
        cursorY = 90;
        actors.removeAllElements();
        actors.addElement(new Panel(characterAnimator, selectedCharacter, 270, 200));
        open(9, 1);
    }

    // The score of the game left takes its rank among the high scores, if it has one.
    static void enterScore() {
        // Inserts before the first lower score and drops the last entry; an equal score goes below
        // the one already there. Example: {500, 300, 200, 100, 50} with 250 becomes {500, 300,
        // 250, 200, 100}.
        for(int i = 0; i < highScores.length; i++) {
            if(score > highScores[i]) {
                System.arraycopy(highScores, i, highScores, i + 1, highScores.length - i - 1);
                highScores[i] = score;
                break;
            }
        }
    }

    private static void draw(Graphics graphics) {
        switch(state) {
        case 0:
            ScreenRenderer.drawLogoScreen(graphics);
            break;
        case 1:
            ScreenRenderer.drawMusicPrompt(graphics);
            break;
        case 2:
            ScreenRenderer.drawLoadingSpinner(graphics);
            break;
        case 3:
            ScreenRenderer.drawProgressBar(graphics);
            break;
        case 4:
        // The leave confirmation uses the exit screen.
        case 12:
            ScreenRenderer.drawExitConfirm(graphics);
            break;
        case 5:
            ScreenRenderer.drawOverlay(graphics);
            break;
        case 6:
            ScreenRenderer.drawSelectionScreen(graphics);
            break;
        case 7:
            ScreenRenderer.drawOptionsMenu(graphics);
            break;
        case 8:
            ScreenRenderer.drawToggleScreen(graphics);
            break;
        case 9:
            if(dialog == 1)
                ScreenRenderer.drawOptionsMenu(graphics);
            else if(dialog == 2)
                ScreenRenderer.drawMenuList(graphics);
            else
                ScreenRenderer.drawGameHud(graphics);
            break;
        case 17:
            // The answer's message is shown over the character select: the offer would page
            // with the same keys as the message.
            if(activeMessage == null) {
                ScreenRenderer.drawSendingStatus(graphics);
                break;
            }
        case 10:
            if(dialog == 2)
                ScreenRenderer.drawMenuList(graphics);
            else
                ScreenRenderer.drawCharacterCarousel(graphics);
            break;
        case 11:
            ScreenRenderer.drawHelpScreen(graphics);
            break;
        case 13:
            ScreenRenderer.drawScrollList(graphics);
            break;
        case 14:
            ScreenRenderer.drawPlayerList(graphics);
            break;
        case 15:
            ScreenRenderer.drawCredits(graphics);
            break;
        case 16:
            ScreenRenderer.drawPromoScreen(graphics);
            break;
        case 18:
            ScreenRenderer.drawPauseScreen(graphics);
            break;
        case 19:
            ScreenRenderer.drawSaveStatus(graphics, saveState);
            break;
        }
    }

    // The high scores, the unlocked characters and the mode, in one record.
    static void saveRecords() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Seven ints, 28 bytes: the five scores in order, then unlockedMask and gameMode;
            // loadRecords reads them in the same order.
            for(int i = 0; i < highScores.length; i++) {
                out.writeInt(highScores[i]);
            }
            out.writeInt(unlockedMask);
            out.writeInt(gameMode);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("records", true);
            // The store's first record gets ID 1, so later saves overwrite it in place.
            if(store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            ErrorLog.log(e);
        }
    }

    static void loadRecords() {
        try {
            RecordStore store = RecordStore.openRecordStore("records", true);
            // An empty store leaves the defaults, such as unlockedMask 7.
            if(store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for(int i = 0; i < highScores.length; i++) {
                    highScores[i] = in.readInt();
                }
                unlockedMask = in.readInt();
                gameMode = in.readInt();
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // A failed read logs, and keeps whatever fields were read before it.
            ErrorLog.log(e);
        }
    }
}
