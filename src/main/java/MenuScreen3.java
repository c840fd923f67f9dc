/*
 * A main menu screen that slides eight image buttons in from the right, lets the player move a
 * highlight with keys or taps, and hands the chosen entry to GameController.changeScreen. Most
 * state is static and shared by every method: slideState drives the slide (0 start, 1 sliding, 2
 * settled, 3 after a new or continue choice), scrollX shifts every painter horizontally, and
 * selectedIndex with blinkPhase picks and bobs the highlighted button. update advances timers and
 * the slide, the input handlers act only once slideState reaches 2, and render draws from the same
 * fields. Setting subMenuMode to 1 swaps in a two-entry sub-menu slid further left, run by
 * handleModeKey and updateState.
 */
import javax.microedition.lcdui.Image;

/**
 * Images live in instance fields, while animation and selection state is static so the static
 * helpers updateState, drawBackground and exitToMenu can read and change it.
 */
class MenuScreen3 extends BaseScreen {
    static final int STATE_IDLE = 0;
    static final int STATE_OPENING = 1;
    static final int STATE_OPEN = 2;
    static final int STATE_CLOSING = 3;
    static final int STATE_DONE = 4;
    static final int ITEM_NORMAL = 0;
    static final int ITEM_SELECTED = 1;
    Image titleImage;
    Image titleImageAlt;
    Image titleImageAlt0;
    Image[] frameImages;
    /**
     * Input handlers return -1 while this is below 2, so the slide must finish before any key or
     * tap counts.
     */
    static int slideState;
    /**
     * Nine entries but only 0 to 7 are selectable; entry 8 is an overlay that paintItem draws on
     * top of entry 2 while entry 2 is highlighted.
     */
    ImageEntry[] items = new ImageEntry[9];
    /**
     * Ranges 0 to 7 in the main menu and 0 to 1 in the sub-menu; handleModeKey sets it to -1 while
     * the sub-menu slides back out.
     */
    static int selectedIndex;
    /**
     * Added to every item's x, so a positive value pushes buttons right and a negative value
     * pushes them left off screen.
     */
    static int scrollX;
    /**
     * Flipped between 0 and 1 by left and right keys while slideState is 3.
     */
    static int toggleIndex;
    Image backImage;
    static int animOffset;
    /**
     * Counts update calls; when it reaches FRAME_PERIOD, blinkPhase flips and the count restarts,
     * and key moves zero it so the new highlight bobs at once.
     */
    static int frameTick;
    /**
     * Either 0 or 1; the painters multiply it by 2, so the highlighted button sits 0 or 2 pixels
     * lower.
     */
    static int blinkPhase;
    ImageEntry[] subItems = new ImageEntry[2];
    /**
     * 0 shows the eight main buttons, 1 shows the two sub-items; the value is static, so it
     * persists into the next constructed instance.
     */
    static int subMenuMode = 0;
    /**
     * Set by the back key in the sub-menu so updateState slides right instead of left and then
     * returns to the main menu.
     */
    static boolean exitRequested;
    /**
     * Cycles 0 to 76 while the sub-menu is settled; render shows the cash image only on the single
     * update in 77 where it equals 76.
     */
    static int bounceY;
    Image cashImage;
    static final int ACTION_NEW = 0;
    static final int ACTION_CONTINUE = 1;
    static final int ACTION_OPTIONS = 2;
    static final int ACTION_EXIT = 3;
    static int loadStage;
    static boolean pendingExit;
    static int flashBackground;
    /**
     * Time the screen was entered; one second later update starts the menu music and zeroes this
     * so it plays only once.
     */
    static long lastTouchTime;
    static final int LAYOUT_ZERO = 0;
    static final int BASE_WIDTH = 260;
    static final int TITLE_HEIGHT = 62;
    static final int ITEM_GAP = 50;
    static final int ITEM_SPAN = 100;
    static final int ITEM_HEIGHT_SMALL = 28;
    static final int BLINK_STEP = 2;
    static final int SCROLL_STEP = 50;
    static final int SUB_ITEM_OFFSET = 30;
    static final int SUB_ITEM_CENTER = 60;
    static final int SCROLL_MARGIN = 20;
    static final int SUB_ITEM_LEFT = 147;
    static final int SUB_ITEM_RIGHT = 226;
    static final int FRAME_PERIOD = 7;
    static final int TIMER_STEP = 10;
    static final int BLINK_LIMIT = 2;
    static final int BOUNCE_LIMIT = 76;
    static final int CASH_X = 115;
    static final int CASH_Y = 119;
    static final int TITLE_PAD = 15;
    Image menuBottomImage;
    HudPanel menuBar;
    /**
     * Incremented every 200 ms by update; render uses it modulo 3 to choose one of three title
     * images.
     */
    static int frameCounter;
    static boolean blinkToggle;
    static long lastFrameTime;
    static long lastToggleTime;

    int getResult() {
        return selectedIndex;
    }

    /**
     * Loads every image and lays the buttons out in a vertical column before the first update.
     */
    MenuScreen3() {
        System.out.println("实例化菜单类 。。。。");
        if (GameCanvas.useCache) {
            GameCanvas.cacheReady = false;
        }
        this.menuBottomImage = Bytes.loadImage("Menu_4_Btm.png");
        int[] slots = new int[]{1, 1, 1};
        this.menuBar = new HudPanel(slots, this.menuBottomImage);

        for (int i = 0; i < 9; ++i) {
            this.items[i] = new ImageEntry();
        }

        for (int i = 0; i < 2; ++i) {
            this.subItems[i] = new ImageEntry();
        }

        frameTick = FRAME_PERIOD;
        blinkPhase = 0;
        animOffset = 0;
        ClipHelper.moveClip(new Rect());
        // Buttons start half a screen to the right; update moves them 20 pixels per call, so on a
        // 240-pixel screen 120 reaches 0 after 6 updates.
        scrollX = Bytes.screenWidth >> 1;
        slideState = 0;
        this.titleImage = Bytes.loadImage("Menu_Title.png");
        this.titleImageAlt = Bytes.loadImage("Menu_Title1.png");
        this.titleImageAlt0 = Bytes.loadImage("Menu_Title0.png");

        for (int i = 0; i < 9; ++i) {
            switch (i) {
                case 0:
                    this.items[i].image = Bytes.loadImage("Menu_1_Btm.png");
                    break;
                case 1:
                    this.items[i].image = Bytes.loadImage("Menu_7_1_Btm.png");
                    break;
                case 2:
                    this.items[i].image = Bytes.loadImage("Menu_8_Btm.png");
                    break;
                case 3:
                    this.items[i].image = Bytes.loadImage("Menu_2_Btm.png");
                    break;
                case 4:
                    this.items[i].image = Bytes.loadImage("Menu_3_Btm.png");
                    break;
                case 5:
                    this.items[i].image = Bytes.loadImage("Menu_4_Btm.png");
                    break;
                case 6:
                    this.items[i].image = Bytes.loadImage("Menu_5_Btm.png");
                    break;
                case 7:
                    this.items[i].image = Bytes.loadImage("Menu_6_Btm.png");
                    break;
                case 8:
                    this.items[i].image = Bytes.loadImage("Menu_8_1_Btm.png");
                    break;
                default:
                    break;
            }

            // The width is stored in data.x for centring; if the image failed to load, data.x
            // keeps its prior value.
            if (this.items[i].image != null) {
                this.items[i].data.x = this.items[i].image.getWidth();
            }

            // Rows are 30 pixels apart from y 50, so entry 0 is at 50 and entry 7 at 260; entry
            // 8's own row is never used because it is drawn at entry 2's row.
            this.items[i].data.y = 50 + i * 30;
        }

        this.subItems[0].image = Bytes.loadImage("Menu__2_4_Btm.png");
        this.subItems[1].image = Bytes.loadImage("Menu__2_5_Btm.png");

        for (int i = 0; i < 2; ++i) {
            this.subItems[i].data.x = this.subItems[i].image.getWidth();
            // Sub-items keep their row in info.y, not data.y, and both paintSubItem and
            // handlePointerUp read info.y.
            this.subItems[i].info.y = 50 + i * 30;
        }

        // Re-entering while the sub-menu is active skips the slide and starts settled at the
        // sub-menu offset.
        if (1 == subMenuMode) {
            scrollX = -(Bytes.screenWidth >> 1) - 60;
            selectedIndex = 0;
            slideState = 2;
        } else {
            selectedIndex = 0;
        }

        bounceY = 0;
        this.cashImage = Bytes.loadImage("Number_1_Cash_eye.png");
        exitRequested = false;
        // Chooses table set 3 and lets PackManager refresh before the menu is shown.
        Config.tableSet = 3;
        PackManager.instance.refresh();
        lastTouchTime = System.currentTimeMillis();
    }

    /**
     * Drops image references only; menuBottomImage, menuBar and the entry arrays are left in
     * place.
     */
    void releaseResources() {
        this.titleImage = null;
        this.titleImageAlt = null;
        this.titleImageAlt0 = null;

        for (int i = 0; i < 9; ++i) {
            this.items[i].image = null;
        }

        for (int i = 0; i < 2; ++i) {
            this.subItems[i].image = null;
        }

        this.backImage = null;
        this.cashImage = null;
    }

    /**
     * Restores the last highlighted entry for this screen id and resets loadStage so onEnter runs
     * its stage-0 achievement check.
     */
    void init() {
        selectedIndex = GameController.getSavedResult(BaseScreen.screenId);
        loadStage = 0;
        onEnter();
    }

    /**
     * Maps a main-menu entry to a target screen id; entry 3 opens the sub-menu in place, so only
     * that entry keeps the music playing.
     */
    void activate(int action) {
        if (action != 3) {
            GameCanvas.stopMusic();
        }

        int target = 0;
        switch (action) {
            case 0:
                slideState = 3;
                toggleIndex = 0;
                RecordFile newGameRecord = new RecordFile();
                // The || chain stops at the first save file that opens; if any exists a new game
                // goes to screen 15, otherwise straight to 4.
                if (newGameRecord.openFile("pack_03_info.sav", 2, 0) || newGameRecord.openFile("pack_04_info.sav", 2, 0) || newGameRecord.openFile("pack_05_info.sav", 2, 0) || newGameRecord.openFile("pack_06_info.sav", 2, 0)) {
                    target = 15;
                    break;
                }

                target = 4;
                break;
            case 1:
                slideState = 3;
                toggleIndex = 0;
                RecordFile continueRecord = new RecordFile();
                // Mirror of the new-game probe: with any save present, continue goes to screen 4,
                // otherwise to 16.
                if (continueRecord.openFile("pack_03_info.sav", 2, 0) || continueRecord.openFile("pack_04_info.sav", 2, 0) || continueRecord.openFile("pack_05_info.sav", 2, 0) || continueRecord.openFile("pack_06_info.sav", 2, 0)) {
                    target = 4;
                    break;
                }

                target = 16;
                break;
            case 2:
                target = 18;
                break;
            case 3:
                // Restarts the slide with subMenuMode 1, so updateState moves the buttons left and
                // the sub-items in.
                ClipHelper.moveClip(new Rect());
                subMenuMode = 1;
                slideState = 0;
                exitRequested = false;
                return;
            case 4:
                target = 11;
                break;
            case 5:
                target = 12;
                break;
            case 6:
                target = 13;
                break;
            case 7:
                target = 14;
                break;
            // Any other action returns without changing screen; selection keys keep selectedIndex
            // within 0 to 7, so entry 8 never reaches this.
            default:
                return;
        }

        GameController.changeScreen(target, 0, 0, 0, true);
    }

    /**
     * The sound plays first, so an index other than 0 or 1 still plays it and then returns without
     * changing screen.
     */
    void activateSubItem(int index) {
        GameCanvas.playMusic(8, false);
        int target = 1;
        switch (index) {
            case 0:
                target = 19;
                break;
            case 1:
                target = 20;
                break;
            default:
                return;
        }

        GameController.changeScreen(target, 0, 0, 0, true);
    }

    /**
     * Returns -1 while input is blocked and 0 otherwise; when ConfirmScreen is active, keys go to
     * a fresh ConfirmScreen instead.
     */
    int handleKeyPress(Tally2 event) {
        if (!ConfirmScreen.active) {
            if (slideState < 2) {
                return -1;
            }

            if (subMenuMode == 1) {
                return this.handleModeKey(event);
            }

            // Once pendingExit is set, any key saves and leaves through exitToMenu.
            if (pendingExit) {
                exitToMenu();
                return -1;
            }

            switch (slideState) {
                case 3:
                    // In state 3 only the two side keys count, each flipping toggleIndex between 0
                    // and 1.
                    switch (event.value) {
                        case -4:
                        case -3:
                            GameCanvas.playMusic(7, false);
                            toggleIndex = (toggleIndex + 1) % 2;
                            break;
                    }
                    break;
                default:
                    switch (event.value) {
                        // The negative codes are device keys and 53, 56 and 50 are the characters
                        // '5', '8' and '2', so the keypad centre, down and up match them.
                        case -5:
                        case 53:
                            this.activate(selectedIndex);
                            break;
                        case -2:
                        case 56:
                            selectedIndex = (selectedIndex + 1) % 8;
                            blinkPhase = 1;
                            frameTick = 0;
                            break;
                        case -1:
                        case 50:
                            // Adding 7 modulo 8 steps back one without going negative, e.g. 0
                            // becomes 7 and 5 becomes 4.
                            selectedIndex = (selectedIndex + 7) % 8;
                            blinkPhase = 1;
                            frameTick = 0;
                        default:
                            break;
                    }
            }
        } else {
            ConfirmScreen confirm = new ConfirmScreen();
            confirm.handleConfirmKey(event);
        }

        return 0;
    }

    /**
     * Sub-menu keys: with only two entries, up and down both just swap the highlight between 0 and
     * 1.
     */
    int handleModeKey(Tally2 event) {
        switch (event.value) {
            case -7:
                // Starts the slide back; updateState then brings scrollX up to 0 and leaves the
                // highlight on entry 3, the entry that opened the sub-menu.
                exitRequested = true;
                slideState = 0;
                selectedIndex = -1;
                break;
            case -5:
            case 53:
                this.activateSubItem(selectedIndex);
                break;
            case -2:
            case 56:
            case -1:
            case 50:
                selectedIndex = (selectedIndex + 1) % 2;
                blinkPhase = 1;
                frameTick = 0;
                break;
            // The characters '1', '3' and '4' pick a sub-item directly as value minus 49, giving
            // 0, 2 and 3.
            case 49:
            case 51:
            case 52:
                this.activateSubItem(event.value - 49);
        }

        return 0;
    }

    /**
     * Only tells the caller whether the screen is settled; the press itself is handled on release.
     */
    int handlePointerDown(IntTriple touch) {
        return slideState != 2 ? -1 : 0;
    }

    /**
     * The first tap on a button highlights it and a second tap on the same button activates it.
     */
    int handlePointerUp(IntTriple touch) {
        if (slideState != 2) {
            return -1;
        } else if (pendingExit) {
            exitToMenu();
            return -1;
        } else {
            int i;
            if (subMenuMode == 1) {
                i = 0;

                while (i < 2) {
                    int offsetY = 0;
                    // Adds the same 30-pixel drop that paintSubItem applies, so the hit area
                    // matches where the sub-item is drawn.
                    offsetY += 30;
                    // Hit areas are centred on a fixed 240-pixel width: a 100-pixel image spans x
                    // 70 to 170.
                    Rect bounds = new Rect((240 - this.subItems[i].image.getWidth()) / 2, this.subItems[i].info.y + offsetY, (240 + this.subItems[i].image.getWidth()) / 2, this.subItems[i].info.y + this.subItems[i].image.getHeight() + offsetY);
                    if (bounds.contains(new Point2(touch.a, touch.b))) {
                        if (selectedIndex == i) {
                            this.activateSubItem(i);
                        } else {
                            selectedIndex = i;
                        }

                        return 0;
                    }

                    ++i;
                }

                // No sub-item was hit, so the bottom bar is checked; slot 2 leaves sub-menu mode
                // and changes to screen 3.
                i = this.menuBar.slotFromTouch(touch);
                switch (i) {
                    case 2:
                        subMenuMode = 0;
                        GameCanvas.playMusic(8, false);
                        GameController.changeScreen(3, 0, 0, 0, true);
                }
            } else {
                for (i = 0; i < 8; ++i) {
                    // Main buttons use data.y with no extra offset and ignore scrollX, which is 0
                    // once settled.
                    Rect bounds = new Rect((240 - this.items[i].image.getWidth()) / 2, this.items[i].data.y, (240 + this.items[i].image.getWidth()) / 2, this.items[i].data.y + this.items[i].image.getHeight());
                    if (bounds.contains(new Point2(touch.a, touch.b))) {
                        if (selectedIndex == i) {
                            this.activate(i);
                        } else {
                            selectedIndex = i;
                        }

                        return 0;
                    }
                }
            }

            return 0;
        }
    }

    /**
     * Runs once per frame: advances the two clocks, starts delayed music, drives the bob and then
     * moves the slide.
     */
    int update(int x, int y) {
        long frameNow = System.currentTimeMillis();
        long toggleNow = System.currentTimeMillis();
        if (frameNow - lastFrameTime >= 200L) {
            lastFrameTime = frameNow;
            ++frameCounter;
        }

        if (toggleNow - lastToggleTime >= 1000L) {
            lastToggleTime = toggleNow;
            blinkToggle = !blinkToggle;
        }

        super.update(x, y);
        // Music waits until one second after entry and is skipped when it has been stopped or an
        // exit is pending.
        if (!pendingExit && lastTouchTime > 0L && System.currentTimeMillis() > lastTouchTime + 1000L) {
            lastTouchTime = 0L;
            if (!GameCanvas.musicStopped) {
                GameCanvas.playMusic(3, true);
            }
        }

        ClipHelper.moveClip(new Rect());
        ++frameTick;
        // With FRAME_PERIOD 7 the highlight moves up or down every 7 updates, and animOffset steps
        // 10 and wraps at 240.
        if (frameTick >= FRAME_PERIOD) {
            blinkPhase ^= 1;
            frameTick = 0;
            animOffset += 10;
            if (animOffset >= 240) {
                animOffset = 0;
            }
        }

        if (subMenuMode == 1) {
            return updateState(x, y);
        } else {
            switch (slideState) {
                case 0:
                    slideState = 1;
                    break;
                // Slides left 20 pixels per call and clamps at 0 so an overshoot still settles
                // exactly.
                case 1:
                    scrollX -= 20;
                    if (scrollX <= 0) {
                        scrollX = 0;
                        slideState = 2;
                    }
            }

            return 0;
        }
    }

    /**
     * Sub-menu slide: leftward until scrollX reaches minus half the screen width minus 60, or
     * rightward back to 0 when exit was requested.
     */
    static int updateState(int x, int y) {
        switch (slideState) {
            case 0:
                slideState = 1;
                break;
            case 1:
                if (exitRequested) {
                    scrollX += 20;
                    if (scrollX > 0) {
                        scrollX = 0;
                        selectedIndex = 3;
                        slideState = 2;
                    }
                    break;
                }

                ClipHelper.moveClip(new Rect());
                scrollX -= 20;
                // On a 240-pixel screen the limit is 180, so from 0 the slide takes 9 updates to
                // settle.
                int limit = Bytes.screenWidth / 2 + 60;
                if (scrollX <= -limit) {
                    scrollX = -limit;
                    selectedIndex = 0;
                    slideState = 2;
                }
                break;
            case 2:
                // Once the return slide settles, this switches back to the main menu, whose update
                // path then keeps slideState at 2.
                if (exitRequested) {
                    subMenuMode = 0;
                    selectedIndex = 3;
                }

                ++bounceY;
                if (bounceY > BOUNCE_LIMIT) {
                    bounceY = 0;
                }
        }

        return 0;
    }

    int render(int x, int y) {
        if (!ConfirmScreen.active) {
            int i;
            if (subMenuMode != 1) {
                // Cycle through the three title frames.
                if (frameCounter % 3 == 0) {
                    Bytes.drawImage(this.titleImage, MenuScreen.title1X, MenuScreen.title1Y);
                }

                if (frameCounter % 3 == 1) {
                    Bytes.drawImage(this.titleImageAlt0, MenuScreen.title1X, MenuScreen.title1Y);
                }

                if (frameCounter % 3 == 2) {
                    Bytes.drawImage(this.titleImageAlt, MenuScreen.title1X, MenuScreen.title1Y);
                }

                for (i = 0; i < 8; ++i) {
                    this.paintItem(i);
                }

                if (slideState == 2) {
                    ClipHelper.moveClip(new Rect());
                    i = blinkPhase * 2;
                }
            } else {
                if (frameCounter % 3 == 0) {
                    Bytes.drawImage(this.titleImage, MenuScreen.title1X, MenuScreen.title1Y);
                }

                if (frameCounter % 3 == 1) {
                    Bytes.drawImage(this.titleImageAlt0, MenuScreen.title1X, MenuScreen.title1Y);
                }

                if (frameCounter % 3 == 2) {
                    Bytes.drawImage(this.titleImageAlt, MenuScreen.title1X, MenuScreen.title1Y);
                }

                for (i = 0; i < 2; ++i) {
                    this.paintSubItem(i);
                }

                if (slideState == 2) {
                    ClipHelper.moveClip(new Rect());
                    i = blinkPhase * 2;
                    i += 30;
                }

                // The main buttons are also painted here, shifted by the negative scrollX that
                // moved them left.
                for (i = 0; i < 9; ++i) {
                    this.paintItemPlain(i);
                }

                if (bounceY == BOUNCE_LIMIT) {
                    Bytes.drawImage(this.cashImage, CASH_X, CASH_Y);
                }
            }

            // The bottom bar and a small black box are drawn only in the sub-menu, after
            // everything else, so they sit on top.
            if (subMenuMode == 1) {
                this.menuBar.drawBar(0, 0);
                Bytes.graphics.setColor(0);
                Bytes.graphics.fillRect(100, 300, 40, 20);
            }
        } else {
            ConfirmScreen.drawConfirm();
        }

        return 0;
    }

    /**
     * Draws only the two sub-items, without the title, buttons or bar that render adds.
     */
    int paintSubItems(int x, int y) {
        int i;
        for (i = 0; i < 2; ++i) {
            this.paintSubItem(i);
        }

        if (slideState == 2) {
            ClipHelper.moveClip(new Rect());
            i = blinkPhase * 2;
        }

        return 0;
    }

    /**
     * Horizontal centring: subtraction binds before the shift, so a 100-pixel button on a
     * 240-pixel screen is at 70 plus scrollX.
     */
    void paintItem(int index) {
        ClipHelper.moveClip(new Rect());
        int offsetY = 0;
        if (selectedIndex == index) {
            offsetY = blinkPhase * 2;
        }

        // While entry 2 is highlighted, it is drawn and then entry 8 is drawn over it at entry 2's
        // position and width.
        if (selectedIndex == 2 && index == 2) {
            this.paintItemPlain(index);
            Bytes.drawImage(this.items[8].image, (Bytes.screenWidth - this.items[2].data.x >> 1) + scrollX, this.items[2].data.y + offsetY);
        } else {
            Bytes.drawImage(this.items[index].image, (Bytes.screenWidth - this.items[index].data.x >> 1) + scrollX, this.items[index].data.y + offsetY);
        }

    }

    /**
     * Same placement as paintItem but without the entry-8 overlay, so it can be called for any of
     * the nine entries.
     */
    void paintItemPlain(int index) {
        ClipHelper.moveClip(new Rect());
        int offsetY = 0;
        if (selectedIndex == index) {
            offsetY = blinkPhase * 2;
        }

        Bytes.drawImage(this.items[index].image, (Bytes.screenWidth - this.items[index].data.x >> 1) + scrollX, this.items[index].data.y + offsetY);
    }

    void paintSubItem(int index) {
        ClipHelper.moveClip(new Rect());
        int offsetY = 0;
        if (selectedIndex == index) {
            offsetY = blinkPhase * 2;
        }

        offsetY += 30;
        // Unlike the main buttons, this is screen width minus half the image width plus 60: with
        // width 240, an 80-pixel image and scrollX -180 it gives 80, centring it.
        Bytes.drawImage(this.subItems[index].image, Bytes.screenWidth - (this.subItems[index].data.x >> 1) + scrollX + 60, this.subItems[index].info.y + offsetY);
    }

    /**
     * Stage 0 grants any newly unlocked achievements and stage 3 opens a web page; other stages
     * only reset the music timer.
     */
    void onEnter() {
        switch (loadStage) {
            case 0:
                AchieveManager.setGameGiven(true);
                String message = "";
                int unlocked = AchieveManager.buildUnlockMessage(message, 4096);
                if (unlocked > 0) {
                    GameController.showMessage(AchieveManager.lastMessage, 0, 0);
                    loadStage = 1;
                    // Each unlocked achievement adds 10 to both the time limit and the cookie
                    // count, so 2 unlocks add 20 to each.
                    GameData.setTimeLimit(GameData.getTimeLimit() + 10 * unlocked);
                    AchieveManager.setCookieCount(AchieveManager.getCookieCount() + 10 * unlocked);
                    // Achievements are saved separately only when saving game data returns zero or
                    // less.
                    if (GameData.saveData() <= 0) {
                        AchieveManager.saveAchievements();
                    }
                }
                break;
            case 3:
                String url = "http://www.portal.example/vm/main.asp?genre_kubun=0102&game_kubun=284";
                if (GameCanvas.openUrl(url) < 0) {
                }
                break;
            default:
                break;
        }

        lastTouchTime = System.currentTimeMillis();
    }

    void onExit() {
        lastTouchTime = System.currentTimeMillis();
    }

    /**
     * Clears to black, then covers the whole screen in white while flashBackground is positive.
     */
    static void drawBackground() {
        Bytes.graphics.setColor(ColorBits.packRgb888(0, 0, 0));
        Bytes.graphics.fillRect(0, 0, Bytes.screenWidth, Bytes.screenHeight);
        if (flashBackground > 0) {
            Bytes.graphics.setColor(ColorBits.packRgb888(255, 255, 255));
            Bytes.graphics.fillRect(0, 0, Bytes.screenWidth, Bytes.screenHeight);
        }

    }

    /**
     * Saves with the tutorial flag cleared before moving to screen 4, so the flag is stored with
     * the game data.
     */
    static void exitToMenu() {
        GameCanvas.stopMusic();
        GameData.setTutorialShown(false);
        GameData.saveData();
        GameController.changeScreen(4, 0, 0, 0, true);
    }
}
