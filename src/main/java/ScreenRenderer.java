/*
 * Draws each screen of a 320x240 game onto MIDP Graphics: the logo, the music prompt, the loading
 * screens, menus, the character carousel, the play HUD, message dialogs and scrolling text pages.
 * Most screens start with clearScreen or another screen's drawing as a background, then add their
 * own layer, and end with drawSoftKeys. Dialog screens call drawDialogFrame first and draw their
 * content only once it returns true, meaning the frame is fully open; dialogOpenProgress is the
 * one counter that drives that opening for all of them. All text goes through drawWrappedText,
 * which wraps lines, caches the layout for a repeated String and passes each line to
 * drawMarkupLine to interpret the inline colour codes. Scroll state (scrollOffset, scrollPos) and
 * the cached layout are static and shared, so only one scrolling text can be shown at a time.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScreenRenderer implements MenuText {
    /**
     * Horizontal shift applied to the selection-screen arrows and the carousel start X; it is
     * nonzero while a slide animation runs and 0 at rest.
     */
    static int slideOffset = 0;
    /**
     * Moves the two carousel edge arrows inward from the screen sides by this many pixels.
     */
    static int edgeInset = 0;
    static boolean soundEnabled = true;
    /**
     * Pixel scroll of the credits or scroll-list text, shared with drawVerticalScrollbar and the
     * cached path of drawWrappedText; the scrolling code keeps it between 0 and content height
     * minus viewport height.
     */
    static int scrollOffset = 0;
    /**
     * Per-slot spin counters for the loading animation; each advances by a different step and
     * wraps at spinPeriod, so the three slots flicker out of step.
     */
    private static int spinPhase1;
    private static int spinPhase2;
    private static int spinPhase3;
    /**
     * Values below half of this period show the first spin image, other values the alternate one.
     */
    private static int spinPeriod = 8;
    /**
     * Index into GameAssets.texts of the tip shown under the progress bar; it starts at -1, so it
     * must be set before drawProgressBar runs.
     */
    static int selectedIndex = -1;
    /**
     * Height of the menu dialog; this initial value is replaced by drawMenuList according to mode
     * and state.
     */
    private static int menuHeight = MenuText.MENU_ITEMS.length * 38 + 50;
    /**
     * Shift binds looser than minus, so this is (240 - 38 * items) / 2; drawMenuList recomputes it
     * each frame.
     */
    static int menuTopY = 240 - 38 * MenuText.MENU_ITEMS.length >> 1;
    private static int textX = 0;
    /**
     * Y at which the credits text is drawn; it moves up 8 px for every 8 px added to scrollOffset.
     */
    private static int scrollY = 20;
    private static int scrollbarGap = 20;
    /**
     * Top of the 200 px credits viewport.
     */
    private static int clipY = 20;
    /**
     * 320 minus 20 px on each side, i.e. 280 px of text width.
     */
    private static int textWidth = 320 - (scrollbarGap << 1);
    /**
     * -1 means not yet measured; set once from lineCount after the first credits layout.
     */
    private static int totalTextHeight = -1;
    private static int textLeftX = 20;
    /**
     * 280 px, the screen width minus the left margin on both sides.
     */
    private static int listWidth = 320 - (textLeftX << 1);
    private static int listHeight = 180;
    /**
     * -1 until the first layout of the scroll-list text has counted its lines.
     */
    private static int listContentHeight = -1;
    /**
     * (240 - 180) / 2 = 30, which centres the 180 px list viewport vertically.
     */
    private static int listTopY = 240 - listHeight >> 1;
    private static int listScrollY = 240 - listHeight >> 1;
    /**
     * Character cursor of the current layout pass, and also the value drawWrappedText returns: the
     * start of the next page, or -1 when the text is finished.
     */
    private static int textIndex;
    /**
     * Number of lines produced by the last layout pass; it also serves as the loop bound for the
     * cached draw.
     */
    private static int lineCount;
    private static String currentLine;
    /**
     * Colour pair in use while drawing text; drawWrappedText sets them on each call and markup
     * codes change them mid-line.
     */
    private static int textColor;
    private static int shadowColor;
    // comma-separated start offsets of the wrapped lines of cachedText
    private static String lineEndIndexes;
    // comma-separated pixel widths of the wrapped lines of cachedText
    private static String lineWidths;
    /**
     * Compared by reference, so a cached layout is reused only when the caller passes the very
     * same String object.
     */
    private static String cachedText;
    /**
     * Scratch pixel buffer for the translucent lock box, allocated and dropped within one carousel
     * draw.
     */
    private static int[]   rgbBuffer;
    /**
     * Three text lines plus 16 px of padding; dialogY then puts the box flush with the bottom of
     * the screen.
     */
    static final int dialogHeight   = GameAssets.lineHeight * 3 + 16;
    static final int dialogY        = 240 - dialogHeight;
    /**
     * Room for exactly three lines, so each page of a message box shows at most three lines.
     */
    private static int textMaxHeight= dialogHeight - 16;
    /**
     * Character index at which the current message page starts; 0 for the first page, reset to 0
     * when the message ends.
     */
    static int scrollPos = 0;
    /**
     * Frames elapsed while a dialog opens; the frame is drawn progress * 10 px tall until it
     * reaches full height. Shared by every animated dialog.
     */
    static int dialogOpenProgress = 0;
    /**
     * Carousel spacing: menuGap is the gap between images (20 at rest, 50 while sliding),
     * menuItemWidth the side slot width, menuItemSize the centre slot width, iconHeight the image
     * height and selectionBoxHeight the lock overlay height.
     */
    static int menuGap   = 20;
    static int menuItemWidth = 180;
    static int menuItemSize  = 240;
    static int iconHeight    = 102;
    static int selectionBoxHeight = 136;
    /**
     * Centre X of the leftmost carousel slot: with the defaults, (320 - 800 - 240) >> 1 = -360,
     * plus 90 gives -270, so the outer slots begin off screen.
     */
    private static int menuStartX = (320 - ((menuItemWidth + menuGap) << 2) - menuItemSize >> 1) + (menuItemWidth >> 1);
    static int menuCenterY = 50;

    /**
     * Title image centred at the top, with the emblem centred 20 px below it; `320 - w >> 1`
     * evaluates as (320 - w) / 2.
     */
    static void drawLogoScreen(Graphics graphics) {
        clearScreen();
        graphics.drawImage(GameAssets.titleImage, 320 - GameAssets.titleImage.getWidth() >> 1, 0, 0);
        graphics.drawImage(GameAssets.emblemImage, 320 - GameAssets.emblemImage.getWidth() >> 1, GameAssets.titleImage.getHeight() + 20, 0);
    }

    /**
     * Same title and emblem as the logo screen, plus the question text placed one line above the
     * prompt image, which sits 12 px above the OK-key height from the bottom.
     */
    static void drawMusicPrompt(Graphics graphics) {
        clearScreen();
        graphics.drawImage(GameAssets.titleImage, 320 - GameAssets.titleImage.getWidth() >> 1, 0, 0);
        graphics.drawImage(GameAssets.emblemImage, 320 - GameAssets.emblemImage.getWidth() >> 1, GameAssets.titleImage.getHeight() + 20, 0);
        drawWrappedText(graphics, "是否开启音乐?", 0, 160, 240 - GameAssets.okKeyImage.getHeight() - 14 - GameAssets.lineHeight, 3, 320, 240, 4049619, true, 18558);
        graphics.drawImage(GameAssets.musicPromptImage, 320 - GameAssets.musicPromptImage.getWidth() >> 1, 240 - GameAssets.okKeyImage.getHeight() - 12, 0);
        // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, pinning the key images to the lower
        // corners.
        graphics.drawImage(GameAssets.okKeyImage, 0, 240, 36);
        graphics.drawImage(GameAssets.backKeyImage, 320, 240, 40);
    }

    /**
     * Timeline driven by GameAssets.frameCounter: up to frame 10 three static images, frames 11–15
     * blank tiles, then three spinning slots. The centre slot stops first (after 35), then the
     * left (after 45), then the right (after 55); each shows a blank tile for five frames before
     * its final image.
     */
    static void drawLoadingSpinner(Graphics graphics) {
        resetClip();
        clearScreen();
        graphics.drawImage(GameAssets.introBackground, 160, 120, 3);
        if(GameAssets.frameCounter <= 10) {
            graphics.drawImage(GameAssets.emblemImage, 160 - GameAssets.emblemImage.getWidth() - 4, 120, 3);
            graphics.drawImage(GameAssets.introMiddleImage, 160, 120, 3);
            graphics.drawImage(GameAssets.introRightImage, 160 + GameAssets.introMiddleImage.getWidth() + 4, 120, 3);
        } else if(GameAssets.frameCounter <= 15) {
            graphics.drawImage(GameAssets.blankTileImage, 160 - GameAssets.emblemImage.getWidth() - 4, 120, 3);
            graphics.drawImage(GameAssets.blankTileImage, 160, 120, 3);
            graphics.drawImage(GameAssets.blankTileImage, 160 + GameAssets.introMiddleImage.getWidth() + 4, 120, 3);
        } else {
            // Phases advance only after frame 15. For example, spinPhase1 goes 2, 4, 6, 8: the
            // first image shows once, the alternate three times, and then it resets to 0.
            spinPhase1 += 2;
            spinPhase2 += 3;
            spinPhase3++;
            if(GameAssets.frameCounter <= 45) {
                if (spinPhase1 < spinPeriod / 2)
                    graphics.drawImage(GameAssets.spinFrameImage, 160 - GameAssets.spinFrameImage.getWidth() - 2, 120, 3);
                else
                    graphics.drawImage(GameAssets.spinAltFrameImage, 160 - GameAssets.spinAltFrameImage.getWidth() - 2, 120, 3);
            } else if(GameAssets.frameCounter <= 50) {
                graphics.drawImage(GameAssets.blankTileImage, 160 - GameAssets.blankTileImage.getWidth() - 2, 120, 3);
            } else {
                graphics.drawImage(GameAssets.finalLeftImage, 160 - GameAssets.finalLeftImage.getWidth() - 6, 120, 3);
            }
            if(GameAssets.frameCounter <= 35) {
                if (spinPhase2 < spinPeriod / 2)
                    graphics.drawImage(GameAssets.spinFrameImage, 159, 120, 3);
                else
                    graphics.drawImage(GameAssets.spinAltFrameImage, 159, 120, 3);
            } else if(GameAssets.frameCounter <= 40) {
                graphics.drawImage(GameAssets.blankTileImage, 160, 120, 3);
            } else {
                graphics.drawImage(GameAssets.emblemImage, 160, 120, 3);
            }
            if(GameAssets.frameCounter <= 55) {
                if (spinPhase3 < spinPeriod / 2)
                    graphics.drawImage(GameAssets.spinFrameImage, 160 + GameAssets.spinFrameImage.getWidth(), 120, 3);
                else
                    graphics.drawImage(GameAssets.spinAltFrameImage, 160 + GameAssets.spinAltFrameImage.getWidth(), 120, 3);
            } else if(GameAssets.frameCounter <= 60) {
                graphics.drawImage(GameAssets.blankTileImage, 160 + GameAssets.blankTileImage.getWidth() + 2, 120, 3);
            } else {
                graphics.drawImage(GameAssets.finalRightImage, 160 + GameAssets.finalRightImage.getWidth() + 4, 120, 3);
            }
            // Reset happens after drawing, so a phase equal to spinPeriod is drawn once as the
            // alternate image before wrapping.
            if(spinPhase1 >= spinPeriod)
                spinPhase1 = 0;
            if(spinPhase2 >= spinPeriod)
                spinPhase2 = 0;
            if(spinPhase3 >= spinPeriod)
                spinPhase3 = 0;
        }
    }

    /**
     * Draws a non-negative number with digit frames resBase..resBase+9 and returns its right edge.
     * The first pass peels digits from the least significant end to total their widths; the second
     * pass draws from the right edge leftward. For 305, the widths of 5, 0 and 3 are summed, then
     * 5, 0 and 3 are placed right to left.
     */
    private static int drawNumber(Graphics graphics, int value, int resBase, int x, int y, int anchor) {
        int remaining = value;
        int totalWidth = 0;
        int digitHeight = GameAssets.digitSprites.frameHeight(resBase);
        while (remaining != 0) {
            totalWidth+= GameAssets.digitSprites.frameWidth(resBase+ remaining % 10);
            remaining /= 10;
        }
        remaining = value;
        // Zero has no digits for the loop to peel, so the width of the '0' frame is added on its
        // own.
        if(value == 0) {
            totalWidth+= GameAssets.digitSprites.frameWidth(resBase);
        }
        // Digits are vertically centred on row 48.
        int digitTop = 48 - digitHeight / 2;
        int finalX = x + totalWidth;
        if(value == 0)
            GameAssets.digitSprites.drawFrame(graphics, resBase, x, digitTop, 0, 0);
        else {
            // digits are drawn from the right end towards the left
            x += totalWidth;
            while (remaining != 0) {
                int digit = remaining % 10;
                remaining /= 10;
                x -= GameAssets.digitSprites.frameWidth(resBase + digit);
                GameAssets.digitSprites.drawFrame(graphics, resBase + digit, x, digitTop, 0, 0);
            }
        }
        return finalX;
    }

    /**
     * The 100 px track starts at x 110, and loadProgress serves both as fill width and as the
     * percentage shown. For 40, the fill is 40 px wide and the loading actor stands at x 150.
     */
    static void drawProgressBar(Graphics graphics) {
        clearScreen();
        graphics.setColor(16777215);
        graphics.fillRect(110, 122, 100, 2);
        int progressX = 110 + GameAssets.loadProgress;
        graphics.setColor(8912896);
        graphics.fillRect(110, 122, progressX - 110, 2);
        GameAssets.loadingActor.animator.drawAnimation(0, GameAssets.loadingActor.animationId, progressX, 120, GameAssets.loadingActor.flipped, false);
        // The actor is advanced after drawing, so its animation steps once per frame.
        GameAssets.loadingActor.update();
        drawWrappedText(graphics, GameAssets.loadProgress+" %", 0, 160, 125, 3, 320, 40, 16736752, true, 6160406);
        drawWrappedText(graphics, GameAssets.texts[selectedIndex], 0, 170, 160, 3, 300, 240, 4049619, true, 18558);
    }

    /**
     * Draws the menu background and the title panel animation only while the panel is not hidden.
     */
    static void drawOverlay(Graphics graphics) {
        if(!GameAssets.titlePanel.hidden) {
            graphics.drawImage(GameAssets.menuBackground, 0, 0, 0);
            GameAssets.titlePanel.animator.drawAnimation(0, GameAssets.titlePanel.animationId, GameAssets.titlePanel.x, GameAssets.titlePanel.y, GameAssets.titlePanel.flipped, false);
        }
    }

    /**
     * Shows the label of the current menuSelection between two arrows; each arrow switches to
     * frame 18 while its key is held, and slideOffset pushes the arrows apart.
     */
    static void drawSelectionScreen(Graphics graphics) {
        clearScreen();
        graphics.drawImage(GameAssets.menuBackground, 0, 0, 0);
        graphics.drawImage(GameAssets.selectionBarImage, 160, 240, 33);
        resetClip();
        GameAssets.sprites[18].setPalette(0);
        GameAssets.sprites[18].drawFrame(graphics, MenuText.SELECTION_LABELS[GameAssets.menuSelection], 160, 201, 0, 3);
        if(GameAssets.isKeyPressed(4))
            GameAssets.sprites[17].drawFrame(graphics, 18, 75 - slideOffset, 201, 2, 10);
        else
            GameAssets.sprites[17].drawFrame(graphics, 17, 75 - slideOffset, 201, 0, 10);
        if(GameAssets.isKeyPressed(8))
            GameAssets.sprites[17].drawFrame(graphics, 18, 245 + slideOffset, 201, 0, 6);
        else
            GameAssets.sprites[17].drawFrame(graphics, 17, 245 + slideOffset, 201, 2, 6);
    }

    /**
     * The background is the HUD in state 9 or the carousel in state 10, with the menu dialog on
     * top. In mode 1, or in state 10, item 2 is skipped and the items after it close the gap,
     * because menuY only advances for items that are drawn.
     */
    static void drawMenuList(Graphics graphics) {
        if(GameAssets.gameMode == 1)
            menuHeight = 202;
        else if(GameAssets.gameMode == 0) {
            if(GameAssets.getState() == 9) {
                menuHeight = 240;
            } else if(GameAssets.getState() == 10) {
                menuHeight = 202;
            }
        }
        // Centres the dialog and starts items 25 px lower; with a height of 202, the first item is
        // at (240 - 202) / 2 + 25 = 44.
        menuTopY = (240 - menuHeight >> 1) + 25;
        if(GameAssets.getState() == 9) {
            drawGameHud(graphics);
        } else if(GameAssets.getState() == 10) {
            drawCharacterCarousel(graphics);
        }
        drawSoftKeys(graphics, 10);
        if(drawDialogFrame(graphics, 160, 120, 200, menuHeight, false, true, 3)) {
            int menuY = menuTopY;
            for(int i = 0; i < MenuText.MENU_ITEMS.length; ++i) {
                if(GameAssets.gameMode != 1 && GameAssets.getState() != 10 || i != 2) {
                    // Palette 1 highlights the selected item and palette 0 draws the others.
                    if(GameAssets.menuSelection == i)
                        GameAssets.sprites[18].setPalette(1);
                    else
                        GameAssets.sprites[18].setPalette(0);
                    GameAssets.sprites[18].drawFrame(graphics, MenuText.MENU_ITEMS[i], 160, menuY, 0, 17);
                    menuY += 38;
                }
            }
        }
    }

    /**
     * Message pages are drawn over the carousel or the HUD, depending on which screen the player
     * came from; a "sending" box covers the centre while a request is pending.
     */
    static void drawSendingStatus(Graphics graphics) {
        if(PlayState.previousScreen == 0)
            drawCharacterCarousel(graphics);
        else
            drawGameHud(graphics);
        if(drawDialogFrame(graphics, 160, 120, 300, 100, false, false, 3)) {
            int nextScrollPos = drawWrappedText(graphics, PlayState.message, scrollPos, 20, 80, 4, 280, 80, 16777215, true, 8913151);
            // When the advance key is pressed, the next page starts where this page stopped; -1
            // (all text shown) wraps back to the first page.
            if(GameAssets.isKeyPressed(0x100010)) {
                scrollPos = nextScrollPos;
                if(nextScrollPos == -1)
                    scrollPos = 0;
            }
            if(GameAssets.pendingRequest != null && GameAssets.requestStatus != -1) {
                // The box is five maximum-width characters plus 10 px wide and one line plus 10 px
                // tall, filled before its frame is drawn.
                int boxWidth = GameAssets.maxCharWidth * 5 + 10;
                int boxHeight = GameAssets.lineHeight + 10;
                graphics.setColor(8947848);
                graphics.fillRect(320 - boxWidth >> 1, 240 - boxHeight >> 1, boxWidth, boxHeight);
                drawDialogFrame(graphics, 160, 120, boxWidth, boxHeight, false, false, 3);
                drawWrappedText(graphics, "发送中...", 0, 160, 240 - GameAssets.lineHeight >> 1, 17, boxWidth, boxHeight, 16777215, false, 43520);
            }
        }
        drawSoftKeys(graphics, 6);
    }

    /**
     * State 4 asks for exit confirmation with key images; state 12 plays a fixed animation with
     * the standard soft keys.
     */
    static void drawExitConfirm(Graphics graphics) {
        clearScreen();
        if(GameAssets.getState() == 4) {
            drawWrappedText(graphics, "是否退出游戏？", 0, 160, 120, 17, 320, 240, 16776192, true, 6964738);
            graphics.drawImage(GameAssets.exitKeyImage, 320, 240, 40);
            graphics.drawImage(GameAssets.backKeyImage, 0, 240, 36);
        } else if(GameAssets.getState() == 12) {
            GameAssets.animations[18].drawAnimation(0, 0, 160, 120, false, false);
            drawSoftKeys(graphics, 10);
        }
    }

    /**
     * The option frame is highlighted while the key is held; frame 17 or 16 shows the current
     * optionEnabled value.
     */
    static void drawToggleScreen(Graphics graphics) {
        clearScreen();
        drawSoftKeys(graphics, 10);
        if(GameAssets.isKeyPressed(0x110000))
            GameAssets.sprites[18].setPalette(1);
        else
            GameAssets.sprites[18].setPalette(0);
        if(GameAssets.optionEnabled)
            GameAssets.sprites[18].drawFrame(graphics, 17, 160, 120, 0, 3);
        else
            GameAssets.sprites[18].drawFrame(graphics, 16, 160, 120, 0, 3);
    }

    /**
     * One row per high score, spaced a line plus 10 px apart from y 80. textX is centred on a
     * sample row with a five-digit score, so every row shares that left edge and does not shift
     * with its own score width.
     */
    static void drawPlayerList(Graphics graphics) {
        clearScreen();
        GameAssets.sprites[18].drawFrame(graphics, 24, 160, 20, 0, 17);
        int listItemY = 80;
        for(int playerIndex = 0; playerIndex < GameAssets.highScores.length; listItemY += 10 + GameAssets.lineHeight) {
            String playerRow = "第  "+(playerIndex + 1)+"  名："+"                   "+ GameAssets.highScores[playerIndex];
            textX = 320 - GameAssets.font.stringWidth("第  1  名："+"                   10000") >> 1;
            drawWrappedText(graphics, playerRow, 0, textX, listItemY, 0, 320, 240, 16777215, true, 16712708);
            playerIndex++;
        }
        drawSoftKeys(graphics, 8);
    }

    /**
     * Credits scroll inside a 200 px band. The text height is measured once after the first
     * layout, and the scrollbar and scrolling work only when the text is taller than the band.
     */
    static void drawCredits(Graphics graphics) {
        clearScreen();
        graphics.setClip(0, clipY, 320, 200);
        // The string uses |L for line breaks, |Y to switch colour and |/ to return to the default
        // colour.
        drawWrappedText(graphics, "发行商：|L|Y示例发行|/|L开发商：|L|Y示例软件工作室|/|L客服电话：|L|Y4000000000|/|L客服邮箱：|L|Ysupport@publisher.example|/", 0, 165, scrollY, 3, textWidth, 10000, 4049619, true, 18558);
        if(totalTextHeight == -1)
            totalTextHeight = lineCount * GameAssets.lineHeight;
        // Back at offset 0, scrollY is realigned to the viewport top so that any drift from the
        // clamped steps is removed.
        if(scrollOffset == 0)
            scrollY = clipY;
        if(200 < totalTextHeight) {
            drawVerticalScrollbar(graphics, scrollbarGap + textWidth, clipY, 6, 200, totalTextHeight);
            // Each frame a key is held moves the text 8 px. For example, with 264 px of text the
            // offset can reach 64, which is 8 steps.
            if(GameAssets.isKeyDown(0x1002)) {
                if(scrollOffset < totalTextHeight - 200) {
                    scrollY -= 8;
                    scrollOffset += 8;
                    if(scrollOffset > totalTextHeight - 200)
                        scrollOffset = totalTextHeight - 200;
                }
            } else if(GameAssets.isKeyDown(65) && scrollOffset > 0) {
                scrollY += 8;
                scrollOffset -= 8;
                if(scrollOffset < 0)
                    scrollOffset = 0;
            }
        }
        drawSoftKeys(graphics, 8);
    }

    /**
     * Same scrolling scheme as the credits, applied to text 121 within the list viewport. The clip
     * is one pixel taller than the list so its last row is not cut off.
     */
    static void drawScrollList(Graphics graphics) {
        clearScreen();
        graphics.setClip(0, listTopY, 320, listHeight + 1);
        drawWrappedText(graphics, GameAssets.texts[121], 0, textLeftX, listScrollY, 20, listWidth, 10000, 4049619, true, 18558);
        if(scrollOffset == 0)
            listScrollY = listTopY;
        if(listContentHeight == -1)
            listContentHeight = lineCount * GameAssets.lineHeight;
        if(listHeight < listContentHeight) {
            drawVerticalScrollbar(graphics, textLeftX + listWidth, listTopY, 6, listHeight, listContentHeight);
            if(GameAssets.isKeyDown(0x1002)) {
                if(scrollOffset < listContentHeight - listHeight) {
                    listScrollY -= 8;
                    scrollOffset += 8;
                    if(scrollOffset > listContentHeight - listHeight)
                        scrollOffset = listContentHeight - listHeight;
                }
            } else if(GameAssets.isKeyDown(65) && scrollOffset > 0) {
                listScrollY += 8;
                scrollOffset -= 8;
                if(scrollOffset < 0)
                    scrollOffset = 0;
            }
        }
        drawSoftKeys(graphics, 8);
    }

    /**
     * Thumb length and position in a 6 px track. If the content is less than twice the viewport,
     * the thumb is the viewport minus the overflow and follows scrollOffset one to one: 260 px in
     * 200 gives a 140 px thumb moving 0..60.
     */
    private static void drawVerticalScrollbar(Graphics graphics, int scrollX, int topY, int barWidth, int viewableHeight, int totalContentHeight) {
        int overflow = totalContentHeight - viewableHeight;
        int barHeight = viewableHeight - overflow;
        int scrollTop = scrollOffset;
        if(barHeight < 0) {
            // Longer content divides the track by the page count ceil(overflow / viewable). For
            // 700 px in 200, that is 3 pages, a 66 px thumb, and a top of offset * 134 / 500.
            barHeight = viewableHeight / ((overflow + viewableHeight - 1) / viewableHeight);
            scrollTop = scrollOffset * (viewableHeight - barHeight) / overflow;
            // keep the thumb at least 10 pixels high
            if(barHeight < 10) {
                // Multiplies the thumb up to at least 10 px and shrinks its offset by the same
                // factor.
                int scale = (barHeight + 10 - 1) / barHeight;
                barHeight *= scale;
                scrollTop /= scale;
            }
        }
        // Clip is just wide enough for the 6 px bar plus its rounded border.
        graphics.setClip(scrollX - 1, topY - 1, 9, viewableHeight + 3);
        graphics.setColor(3394259);
        graphics.fillRoundRect(scrollX, topY + scrollTop, 6, barHeight, 10, 10);
        graphics.setColor(8947848);
        graphics.drawRoundRect(scrollX, topY, 6, viewableHeight, 10, 10);
    }

    /**
     * Promo image with two text lines centred vertically and then raised 20 px.
     */
    static void drawPromoScreen(Graphics graphics) {
        clearScreen();
        graphics.drawImage(GameAssets.promoImage, 160, 120, 3);
        drawWrappedText(graphics, "更多精彩游戏|L尽在游戏频道|Lwap.gamechannel.example", 0, 160, (240 - (GameAssets.lineHeight << 1) >> 1) - 20, 3, 320, 240, 16777215, false, 327428);
        graphics.drawImage(GameAssets.promoLeftKeyImage, 0, 240, 36);
        graphics.drawImage(GameAssets.promoRightKeyImage, 320, 240, 40);
    }

    /**
     * One help frame, highlighted while its key is held, with soft keys 6.
     */
    static void drawHelpScreen(Graphics graphics) {
        clearScreen();
        if(GameAssets.isKeyPressed(0x10000))
            GameAssets.sprites[18].setPalette(1);
        else
            GameAssets.sprites[18].setPalette(0);
        GameAssets.sprites[18].drawFrame(graphics, 15, 160, 110, 0, 3);
        drawSoftKeys(graphics, 6);
    }

    /**
     * softKeyFlags is a bit set: 2 is the left soft key, 8 and 4 are two images in the same right
     * corner, 0x10 the OK image and 0x20 the back image. 10 gives left plus right.
     */
    private static void drawSoftKeys(Graphics graphics, int softKeyFlags) {
        // Earlier drawing may leave a smaller clip, such as the scroll viewport, so the whole
        // screen is reopened before the corner keys are drawn.
        resetClip();
        // Records which soft keys are shown in GameAssets for other code to read.
        GameAssets.softKeyFlags = softKeyFlags;
        if((softKeyFlags & 2) != 0)
            if(GameAssets.isKeyPressed(65536))
                GameAssets.sprites[17].drawFrame(graphics, 9, 2, 238, 0, 36);
            else
                GameAssets.sprites[17].drawFrame(graphics, 8, 2, 238, 0, 36);
        if((softKeyFlags & 8) != 0)
            if(GameAssets.isKeyPressed(131072))
                GameAssets.sprites[17].drawFrame(graphics, 11, 318, 238, 0, 40);
            else
                GameAssets.sprites[17].drawFrame(graphics, 10, 318, 238, 0, 40);
        if((softKeyFlags & 4) != 0)
            if(GameAssets.isKeyPressed(131072))
                GameAssets.sprites[17].drawFrame(graphics, 7, 318, 238, 0, 40);
            else
                GameAssets.sprites[17].drawFrame(graphics, 6, 318, 238, 0, 40);
        if((softKeyFlags & 0x10) != 0)
            graphics.drawImage(GameAssets.okKeyImage, 0, 240, 36);
        if((softKeyFlags & 0x20) != 0)
            graphics.drawImage(GameAssets.backKeyImage, 320, 240, 40);
    }

    /**
     * Frame anchored top-centre (17) at y 40 with two mode items, the current gameMode
     * highlighted; state 9 shows only the left soft key.
     */
    static void drawOptionsMenu(Graphics graphics) {
        clearScreen();
        int itemY = 60;
        if(drawDialogFrame(graphics, 160, 40, 200, 120, false, true, 17)) {
            for(int i = 0; i < 2; ++i) {
                if(GameAssets.gameMode == i)
                    GameAssets.sprites[18].setPalette(1);
                else
                    GameAssets.sprites[18].setPalette(0);
                GameAssets.sprites[18].drawFrame(graphics, MenuText.MODE_ITEMS[i], 160, itemY, 0, 17);
                itemY += 38;
            }
        }
        if(GameAssets.getState() != 9)
            drawSoftKeys(graphics, 10);
        else
            drawSoftKeys(graphics, 2);
    }

    /**
     * Layers the play screen back to front: background, level number (mode 1), score, slots,
     * resting pieces, gauges, lives, phase banner, cursor, actors, moving pieces, and finally any
     * effect. While blinkActive is set, the group matching ConnectionState.blinkTarget is hidden
     * for 2 of every 10 frames.
     */
    static void drawGameHud(Graphics graphics) {
        graphics.drawImage(GameAssets.hudBackground, 0, 0, 0);
        if(GameAssets.gameMode == 1) {
            graphics.drawImage(GameAssets.levelLabelImage, 190, 15, 6);
            int level = GameAssets.level;
            // level digits are 18x23 cells of one strip image, drawn right to left
            int digitsWidth = 0;
            // Level digits are 18x23 cells in one strip image; each digit is shown through an 18
            // px clip window with the strip shifted left by digit * 18.
            for(int remaining = level; remaining != 0; remaining /= 10) {
                digitsWidth += 18;
            }
            int rest = level;
            if(level == 0) {
                digitsWidth += 18;
            }
            if(level == 0) {
                graphics.setClip(248, 4, digitsWidth, 23);
                graphics.drawImage(GameAssets.levelDigitsImage, 248, 4, 0);
            } else {
                // For level 27: the width is 36 and digitX starts at 284. The 7 is clipped at 266
                // with the strip drawn at 140, and the 2 is clipped at 248 with the strip at 212.
                int digitX = digitsWidth + 248;
                for(; rest != 0; rest /= 10) {
                    int digit = rest % 10;
                    digitX -= 18;
                    graphics.setClip(digitX, 4, 18, 23);
                    graphics.drawImage(GameAssets.levelDigitsImage, digitX - digit * 18, 4, 0);
                }
            }
            resetClip();
        }
        if(!GameAssets.blinkActive || ConnectionState.blinkTarget != 2 || GameAssets.frameCounter % 10 < 8)
            GameAssets.animations[1].drawAnimation(0, 0, 260, 48, false, false);
        // The score follows label frame 30 after a 3 px gap.
        int scoreOffset = GameAssets.digitSprites.frameWidth(30) + 3;
        GameAssets.digitSprites.drawFrame(graphics, 30, 278, 48, 0, 6);
        // While scoreFlashTimer counts down, the digits come from the set starting at frame 10
        // instead of 0.
        if(GameAssets.scoreFlashTimer > 0) {
            --GameAssets.scoreFlashTimer;
            drawNumber(graphics, GameAssets.score, 10, scoreOffset + 278, 48, 6);
        } else {
            drawNumber(graphics, GameAssets.score, 0, scoreOffset + 278, 48, 6);
        }
        for(int i = 0; i < 5; ++i) {
            if(GameAssets.slots[i] != null && !GameAssets.slots[i].hidden && (!GameAssets.blinkActive || ConnectionState.blinkTarget != 0 || GameAssets.frameCounter % 10 < 8))
                GameAssets.slots[i].draw(graphics);
        }
        for(int i = 0; i < GameAssets.pieces.length; ++i) {
            // Pieces with both targets at -1 are resting and drawn here; pieces in motion are
            // drawn later so they appear above the actors.
            if(GameAssets.pieces[i] != null && GameAssets.pieces[i].targetX == -1 && GameAssets.pieces[i].targetY == -1 && (!GameAssets.blinkActive || ConnectionState.blinkTarget != 1 || GameAssets.frameCounter % 10 < 8))
                GameAssets.pieces[i].draw(graphics);
        }
        GameAssets.leftGauge.draw(graphics);
        GameAssets.rightGauge.draw(graphics);
        for(int i = 0; i < GameAssets.lives; ++i) {
            if(!GameAssets.blinkActive || ConnectionState.blinkTarget != 6 || GameAssets.frameCounter % 10 < 8)
                GameAssets.sprites[17].drawFrame(graphics, 12 + GameAssets.lives - 1, 22, 165, 0, 3);
        }
        if(GameAssets.phase == 9) {
            int frameHeight = GameAssets.sprites[18].frameHeight(19);
            GameAssets.sprites[18].setPalette(0);
            if(!GameAssets.blinkActive)
                GameAssets.sprites[18].drawFrame(graphics, 19, 0, 240 - frameHeight, 0, 0);
        }
        // The cursor is hidden while an effect plays, but it is updated every frame so its
        // animation keeps time.
        if(GameAssets.activeEffect == null)
            GameAssets.cursorActor.animator.drawAnimation(0, GameAssets.cursorActor.animationId, GameAssets.cursorX, GameAssets.cursorY, false, false);
        GameAssets.cursorActor.update();
        for(int i = 0; i < GameAssets.actors.size(); ++i) {
            Panel actor = (Panel)GameAssets.actors.elementAt(i);
            // Actors whose animator has no frame data are skipped.
            if(actor.animator.frameData != null)
                actor.animator.drawAnimation(0, actor.animationId, actor.x, actor.y, actor.flipped, false);
        }
        if(GameAssets.movingPiece != null && GameAssets.movingPiece.targetX != -1 && GameAssets.movingPiece.targetY != -1)
            GameAssets.movingPiece.draw(graphics);
        if(GameAssets.swapPiece != null && GameAssets.swapPiece.targetX != -1 && GameAssets.swapPiece.targetY != -1)
            GameAssets.swapPiece.draw(graphics);
        if(GameAssets.activeEffect != null) {
            if(GameAssets.activeEffect.overlay != null)
                GameAssets.activeEffect.overlay.draw(graphics);
            GameAssets.activeEffect.draw(graphics);
        }
    }

    /**
     * HUD with a centred banner: frame 22 when the left gauge is in state 2, otherwise frame 23
     * when the right one is.
     */
    static void drawPauseScreen(Graphics graphics) {
        drawGameHud(graphics);
        GameAssets.sprites[18].setPalette(0);
        if(GameAssets.leftGauge.state == 2)
            GameAssets.sprites[18].drawFrame(graphics, 22, 160, 120, 0, 3);
        else if(GameAssets.rightGauge.state == 2)
            GameAssets.sprites[18].drawFrame(graphics, 23, 160, 120, 0, 3);
    }

    // Wraps the text into lines and draws them; the line layout is cached while the same text is shown.
    // Returns the index where drawing stopped, or -1 once the whole text has been drawn.
    private static int drawWrappedText(Graphics graphics, String text, int lineIndex, int drawX, int drawY, int align, int maxWidth, int maxHeight, int color, boolean drawShadow, int outlineColor) {
        try {
            textColor = color;
            shadowColor = outlineColor;
            // Cached path: used only for the same String object drawn from offset 0, so it
            // re-reads line bounds instead of measuring characters.
            if(cachedText == text && lineIndex == 0) {
                int lineNum = 0;
                if(scrollOffset != 0) {
                    // Skips lines fully scrolled past; with lineHeight 16 and scrollOffset 40, two
                    // lines are skipped and drawing starts 32 px lower, i.e. within one line above
                    // the viewport top.
                    lineNum = scrollOffset / GameAssets.lineHeight;
                    drawY += lineNum * GameAssets.lineHeight;
                }
                int startIdx = 0;
                int widthIdx = 0;
                for(int i = 0; i < lineNum; ++i) {
                    // lineEndIndexes has the form "0,e0,e1,..." and lineWidths "w0,w1,...,", so
                    // entry k and entry k+1 are the start and end of line k.
                    startIdx = lineEndIndexes.indexOf(",", startIdx) + 1;
                    widthIdx = lineWidths.indexOf(",", widthIdx) + 1;
                }
                for(; lineNum < lineCount; ++lineNum) {
                    int comma = lineEndIndexes.indexOf(",", startIdx + 1);
                    int lineWidth = Integer.parseInt(lineWidths.substring(widthIdx, lineWidths.indexOf(",", widthIdx + 1)));
                    widthIdx = lineWidths.indexOf(",", widthIdx + 1) + 1;
                    int lineStart = Integer.parseInt(lineEndIndexes.substring(startIdx, comma));
                    startIdx = lineEndIndexes.indexOf(",", startIdx) + 1;
                    int nextComma = lineEndIndexes.indexOf(",", startIdx);
                    if(nextComma == -1) {
                        nextComma = lineEndIndexes.length();
                    }

                    int lineEnd = Integer.parseInt(lineEndIndexes.substring(startIdx, nextComma));
                    currentLine = text.substring(lineStart, lineEnd);
                    // The trailing line-break code is cut off so it is not passed on as text.
                    if(currentLine.endsWith("|L")) {
                        currentLine = text.substring(lineStart, lineEnd - 2);
                    }

                    int realX = drawX;
                    // Bit 8 right-aligns and bit 1 centres each line on drawX using its cached
                    // width.
                    if((align & 8) != 0) {
                        realX = drawX - lineWidth;
                    } else if((align & 1) != 0) {
                        realX = drawX - (lineWidth >> 1);
                    }

                    // Lines off screen are not drawn, but drawY still advances so later lines land
                    // in the right place.
                    if(drawY >= 0 && drawY <= 240) {
                        drawMarkupLine(graphics, currentLine, 0, currentLine.length(), realX, drawY, GameAssets.font, color, drawShadow, outlineColor);
                    }

                    drawY += GameAssets.lineHeight;
                    // Reaching the end of the text returns -1; a line below the screen ends the
                    // loop early.
                    if(lineEnd == text.length()) {
                        return -1;
                    }

                    if(drawY > 240) {
                        break;
                    }
                }
            } else {
                // only a layout from offset 0 is kept, as the cached draw starts there
                cachedText = lineIndex == 0 ? text : null;
                // Fresh layout: it measures characters from lineIndex, draws each finished line,
                // and records the line bounds and widths for the cache.
                lineEndIndexes = "0";
                lineWidths = "";
                textIndex = lineIndex;
                lineCount = 0;
                int textEnd = text.length();
                // Page size in lines; for the message box, textMaxHeight is three line heights, so
                // each page holds three lines.
                int linesLeft = maxHeight / GameAssets.lineHeight;
                while(linesLeft > 0) {
                    int currentWidth = 0;

                    while(textIndex < textEnd) {
                        char ch;
                        int code;
                        // A markup code adds no width and consumes two characters; only |L (code
                        // 4) ends the current line.
                        if((ch = text.charAt(textIndex)) == '|' && (code = parseMarkupCode(text, textIndex)) != -999) {
                            textIndex += 2;
                            if(code != 4) {
                                continue;
                            }
                        } else {
                            // A backslash escapes the following character, which is then measured
                            // and drawn literally.
                            if(ch == '\\' && ++textIndex < textEnd - 1) {
                                ch = text.charAt(textIndex);
                            }

                            // A character that would reach maxWidth is left for the next line;
                            // maxWidth 0 means no limit. With 12 px characters and a width of 280,
                            // 23 fit (276) and the 24th wraps.
                            if((currentWidth += GameAssets.charWidth(ch)) < maxWidth || maxWidth == 0) {
                                textIndex++;
                                continue;
                            }
                        }
                        break;
                    }

                    if(textIndex > textEnd) {
                        textIndex = textEnd;
                    }

                    int realX = drawX;
                    if((align & 8) != 0) {
                        realX = drawX - currentWidth;
                    } else if((align & 1) != 0) {
                        realX = drawX - (currentWidth >> 1);
                    }

                    if(drawY >= 0 && drawY <= 240) {
                        currentLine = text.substring(lineIndex, textIndex);
                        if(currentLine.endsWith("|L")) {
                            currentLine.substring(0, currentLine.length() - 2);
                        }

                        drawMarkupLine(graphics, currentLine, 0, currentLine.length(), realX, drawY, GameAssets.font, color, drawShadow, outlineColor);
                    }

                    drawY += GameAssets.lineHeight;
                    // Each finished line appends its end index and width to the cache strings.
                    lineEndIndexes = lineEndIndexes + "," + textIndex;
                    lineWidths = lineWidths + currentWidth + ",";
                    ++lineCount;
                    lineIndex = textIndex;
                    --linesLeft;
                    // Whole text consumed: -1 is returned. Otherwise textIndex is where the next
                    // page starts, which callers keep in scrollPos.
                    if(textIndex == textEnd) {
                        textIndex = -1;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged and the current textIndex is returned.
            ErrorLog.log(e);
        }

        return textIndex;
    }

    /**
     * Returns the code for the character after a '|', or -999 when the bar is not markup. A bar
     * preceded by one backslash is escaped, but a double backslash leaves it active. R=0, G=1,
     * B=2, Y=3, L=4 and / (restore) = -1; a bar at the end of the text stays unrecognised.
     */
    private static int parseMarkupCode(String text, int index) {
        char nextChar = text.charAt(index);
        if(index > 0) {
            if(index == 1 && text.charAt(index - 1) == '\\') {
                return -999;
            }

            if(index > 1 && text.charAt(index - 2) != '\\' && text.charAt(index - 1) == '\\') {
                return -999;
            }
        }

        if(index < text.length() - 1) {
            nextChar = text.charAt(index + 1);
        }

        switch(nextChar) {
        case 'B': return 2;
        case 'G': return 1;
        case 'L': return 4;
        case 'R': return 0;
        case 'Y': return 3;
        case '/': return -1;
        default:  return -999;
        }
    }

    /**
     * Draws one line in a four-way 1 px outline followed by the fill. Text without '|' is drawn as
     * one string; otherwise each character is drawn separately and codes switch colours. The
     * colours come from the static textColor and shadowColor, so a code stays in effect on later
     * lines of the same call until |/ restores the defaults.
     */
    private static void drawMarkupLine(Graphics graphics, String text, int start, int end, int x, int y, Font font, int defaultColor, boolean drawShadow, int defaultShadowColor) {
        graphics.setFont(font);
        if(text.indexOf("|") == -1) {
            String line = text.substring(0, end);
            if(drawShadow) {
                graphics.setColor(shadowColor);
                graphics.drawString(line, x + 1, y, 0);
                graphics.drawString(line, x, y + 1, 0);
                graphics.drawString(line, x - 1, y, 0);
                graphics.drawString(line, x, y - 1, 0);
            }

            graphics.setColor(textColor);
            graphics.drawString(line, x, y, 0);
            return;
        }
        for(int i = 0; i < end; ++i) {
            try {
                char ch;
                int code;
                if((ch = text.charAt(i)) == '|' && (code = parseMarkupCode(text, i)) != -999) {
                    // Skips the code letter so it is not drawn.
                    ++i;
                    if(code == 0) {
                        textColor = 16736752;
                        shadowColor = 6160406;
                    } else if(code == 1) {
                        textColor = 7271034;
                        shadowColor = 872769;
                    } else if(code == 2) {
                        shadowColor = 4049619;
                        textColor = 255;
                    } else if(code == 3) {
                        textColor = 16776192;
                        shadowColor = 6964738;
                    }

                    // |/ restores the colours passed by the caller; |L changes nothing here.
                    if(code == -1) {
                        textColor = defaultColor;
                        shadowColor = defaultShadowColor;
                    }
                } else {
                    // An escaped character is drawn as is, even if it is '|'.
                    if(ch == '\\' && ++i < end) {
                        ch = text.charAt(i);
                    }

                    if(drawShadow) {
                        graphics.setColor(shadowColor);
                        graphics.drawChar(ch, x + 1, y, 0);
                        graphics.drawChar(ch, x, y + 1, 0);
                        graphics.drawChar(ch, x - 1, y, 0);
                        graphics.drawChar(ch, x, y - 1, 0);
                    }

                    graphics.setColor(textColor);
                    graphics.drawChar(ch, x, y, 0);
                    // Advances by the same width drawWrappedText measured, so the drawn line
                    // matches the cached width.
                    x += GameAssets.charWidth(ch);
                }
            } catch (Exception e) {
                ErrorLog.log(e);
            }
        }
    }

    /**
     * Bottom dialog with three-line pages; the advance key turns pages. After the last page, it
     * runs the close callback if requested and resets dialogOpenProgress, so the next message
     * opens animated again.
     */
    public static void drawMessageBox(Graphics graphics, String message) {
        if(drawDialogFrame(graphics, 0, dialogY, 320, dialogHeight, false, true, 0)) {
            resetClip();
            int nextScrollPos = drawWrappedText(graphics, message, scrollPos, 20, dialogY + 8, 4, 282, textMaxHeight, 4049619, true, 18558);
            if(GameAssets.isKeyPressed(0x100010)) {
                scrollPos = nextScrollPos;
                if(nextScrollPos == -1) {
                    if(GameAssets.notifyOnClose)
                        ConnectionState.onMessageClosed();
                    dialogOpenProgress = 0;
                    GameAssets.notifyOnClose = false;
                    GameAssets.activeMessage = null;
                    scrollPos = 0;
                }
            }
        }
    }

    // Draws the dialog frame, growing it in height while animated; returns true once it is fully open.
    private static boolean drawDialogFrame(Graphics graphics, int drawX, int drawY, int width, int height, boolean selected, boolean animated, int align) {
        graphics.setClip(0, 0, 320, 240);
        int drawH;
        // The open height is progress * 10, capped at full height; an unanimated frame is always
        // full height.
        if((drawH = dialogOpenProgress * 10) > height) {
            drawH = height;
        }

        if(!animated) {
            drawH = height;
        }

        int realX = drawX;
        // By default, a partly open frame is centred on the full frame's vertical middle, so it
        // grows outward from the centre.
        int realY = drawY + (height >> 1) - (drawH >> 1);
        int barWidth = GameAssets.sprites[17].frameWidth(25);

        // Progress only grows while the frame is short of full height. A 202 px frame returns
        // false while fewer than 21 frames have passed (at most 200 px) and true from the 21st on.
        if(drawH < height) {
            ++dialogOpenProgress;
        }

        // A frame with no width or no open height draws nothing and reports not open.
        if(width <= 0) {
            return false;
        }
        if(drawH <= 0) {
            return false;
        }
        // Align bits 1 and 8 place X at the centre or right edge; bits 2 and 32 place Y at the
        // centre or bottom.
        if((align & 1) != 0) {
            realX = drawX - (width >> 1);
        } else if((align & 8) != 0) {
            realX = drawX - width;
        }

        if((align & 2) != 0) {
            realY = drawY - (drawH >> 1);
        } else if((align & 32) != 0) {
            realY = drawY - drawH;
        }

        // The background image is clipped to the open box, so it appears to unroll.
        GameAssets.screenGraphics.setClip(realX, realY, width, drawH);
        GameAssets.screenGraphics.drawImage(GameAssets.dialogBackground, realX, realY, 0);
        resetClip();

        // Number of border tiles needed to cover the width, rounded up. For width 200 and 32 px
        // tiles that is 7: six placed from the left and the last anchored to the right edge,
        // overlapping as needed.
        int segmentCount = (width + barWidth - 1) / barWidth;

        for(int i = 0; i < segmentCount; ++i) {
            if(i != segmentCount - 1) {
                GameAssets.sprites[17].drawFrame(graphics, 25, realX + i * barWidth, realY, 0, 0);
                GameAssets.sprites[17].drawFrame(graphics, 25, realX + i * barWidth, realY + drawH, 3, 36);
            } else {
                GameAssets.sprites[17].drawFrame(graphics, 25, realX + width, realY, 0, 24);
                GameAssets.sprites[17].drawFrame(graphics, 25, realX + width, realY + drawH, 3, 40);
            }
        }
        return drawH >= height;
    }

    /**
     * Five slots around the selected character. With slideOffset 0, slot 2 shows the selected
     * image variant (odd index) fixed at x 160; every other slot uses the plain variant (even
     * index).
     */
    static void drawCharacterCarousel(Graphics graphics) {
        clearScreen();
        int startX = menuStartX + slideOffset;
        if(menuItemWidth != menuItemSize) {
            if(slideOffset != 0) {
                // While sliding, the gap widens to 50 and the row shifts 30 px left; slot 2 is
                // then drawn like the others.
                startX -= 30;
                menuGap = 50;
            } else {
                menuGap = 20;
            }
        }
        for(int slotIndex = 0; slotIndex < 5; slotIndex++) {
            if(slotIndex != 2 || slideOffset != 0) {
                // Adding 3 mod 5 puts the selected character in slot 2; with selection 0, the
                // slots show 3, 4, 0, 1, 2.
                int characterIndex = (GameAssets.selectedCharacter + slotIndex + 3) % 5;
                graphics.drawImage(GameAssets.characterImages[characterIndex << 1], startX, menuCenterY + (iconHeight >> 1), 3);
                startX += menuItemWidth + menuGap;
            } else {
                graphics.drawImage(GameAssets.characterImages[(GameAssets.selectedCharacter << 1) + 1], 160, menuCenterY + (iconHeight >> 1), 3);
                startX += menuItemSize + menuGap;
                // A clear bit in unlockedMask marks the character as locked.
                if((GameAssets.unlockedMask & 1 << GameAssets.selectedCharacter) == 0) {
                    // dim a locked character with a translucent box and show the lock
                    int selectLeft = 320 - menuItemSize >> 1;
                    int selectTop = menuCenterY - (selectionBoxHeight - iconHeight >> 1);
                    int fillColor = 0x88888888;
                    rgbBuffer = new int[selectionBoxHeight * menuItemSize];
                    for(int pixelIndex = 0; pixelIndex < rgbBuffer.length; pixelIndex++) {
                        rgbBuffer[pixelIndex] = fillColor;
                    }
                    // processAlpha is true, so the fill colour's alpha byte makes the box
                    // translucent over the image.
                    GameAssets.screenGraphics.drawRGB(rgbBuffer, 0, menuItemSize, selectLeft, selectTop, menuItemSize, selectionBoxHeight, true);
                    rgbBuffer = null;
                    graphics.drawImage(GameAssets.lockImage, 160, menuCenterY + (iconHeight >> 1), 3);
                }
            }
        }
        // Frame 19 on the left and its mirror on the right, with edgeInset moving both inward.
        GameAssets.sprites[17].drawFrame(graphics, 19, 5 + edgeInset, 180, 0, 0);
        GameAssets.sprites[17].drawFrame(graphics, 19, 315 - edgeInset, 180, 2, 24);
        drawSoftKeys(graphics, 10);
    }

    /**
     * Save state 3 shows a result frame with soft keys 6; other states show a double-outlined box,
     * with text only for state 1.
     */
    static void drawSaveStatus(Graphics graphics, int saveState) {
        clearScreen();
        String message = "";
        if(saveState == 3) {
            GameAssets.sprites[18].setPalette(0);
            if(GameAssets.isKeyPressed(0x10000)) {
                GameAssets.sprites[18].setPalette(1);
            }

            GameAssets.sprites[18].drawFrame(graphics, 20, 160, 120, 0, 3);
            drawSoftKeys(graphics, 6);
        } else {
            if(saveState == 1) {
                message = "数据保存中...";
            }

            int boxX = 100;
            int boxY = 100;
            int boxWidth = 120;
            int boxHeight = 40;
            graphics.drawRect(boxX, boxY, boxWidth, boxHeight);
            graphics.drawRect(boxX - 2, boxY - 2, boxWidth + 4, boxHeight + 4);
            drawWrappedText(graphics, message, 0, 160, 240 - GameAssets.lineHeight >> 1, 17, boxWidth, boxHeight, 16777215, true, 16712708);
        }
    }

    /**
     * Always fills the shared screen Graphics, whatever graphics the caller passed.
     */
    private static void clearScreen() {
        Graphics gfx = GameAssets.screenGraphics;
        gfx.setColor(0);
        gfx.fillRect(0, 0, 320, 240);
    }

    /**
     * Opens the clip on the shared screen Graphics to the full 320x240.
     */
    private static void resetClip() {
        GameAssets.screenGraphics.setClip(0, 0, 320, 240);
    }
}
