/*
 * Runs a purchase menu whose mode, prices and label are chosen in init from the screen the game is
 * on: the current level's pack config, the current character or the current skin. Key and touch
 * input move the selected row or call advanceMenu, which sets screenState to 2 and shows a
 * confirmation or shortfall message through GameController. When onEnter later runs with state 2,
 * it uses menuMode and selectedItem to spend the GameData time-limit value as a balance, unlock
 * the item, save and switch screens. update advances static animation counters for the title
 * blink, bobbing and mouth toggle, and render reads them to draw the title, panel, row bars, cost
 * and character. Most state is static, so it carries over between instances.
 */
import javax.microedition.lcdui.Image;

class MenuScreen2
extends BaseScreen {
    /**
     * Three title frames that render cycles through, one for each value of blinkFrame % 3.
     */
    Image titleFrame0;
    Image titleFrame1;
    Image titleFrame2;
    static final int MENU_IDLE = 0;
    static final int MENU_SHOW = 1;
    static final int MENU_BUY = 2;
    static final int MENU_CONFIRM = 3;
    static final int MENU_EXIT = 4;
    static final int MENU_HELP = 5;
    static final int MENU_OPTIONS = 6;
    /**
     * Holds 0 after construction and 1 when releaseResources grants achievements; advanceMenu sets
     * 2 and tryBuyFreeze sets 3, and onEnter also reacts to 4 and 5. The MENU_ constants carry the
     * same numbers, but the code compares literals.
     */
    static int screenState;
    static final int ITEM_KIND_A = 0;
    static final int ITEM_KIND_B = 1;
    static final int ITEM_KIND_C = 2;
    int menuCursor;
    static final int ROW_0 = 0;
    static final int ROW_1 = 1;
    static final int ROW_2 = 2;
    static final int ROW_3 = 3;
    static final int COL_0 = 0;
    static final int COL_1 = 1;
    static final int PAGE_0 = 0;
    static final int PAGE_1 = 1;
    static final int PAGE_2 = 2;
    static final int TAB_0 = 0;
    static final int TAB_1 = 1;
    static final int TAB_2 = 2;
    static final int SLOT_0 = 0;
    static final int SLOT_1 = 1;
    int itemCount;
    /**
     * Built in loadImages with slot lengths {1, 3, 1}; handlePointerUp maps touches to its slots,
     * where slot 1 confirms and slot 2 leaves the menu.
     */
    HudPanel menuPanel;
    Image menuBackground;
    Image menuText;
    Image selectBar;
    /**
     * The same bar image passed through loadTintedImage with COLOR_LIGHT and COLOR_DARK; only mode
     * 1 draws it, for the row that is not selected.
     */
    Image unselectedBar;
    Image numberImage;
    Image buyText;
    Image objectImage;
    Image characterImage;
    Image characterMouthImage;
    /**
     * Receives the label that initMenuState wraps for the current screen.
     */
    TextWrapper textBuffer = new TextWrapper();
    /**
     * Counts update calls; on every fifth call update steps bobOffset and flips mouthOpen.
     */
    static int frameTick;
    static int selectedItem;
    /**
     * Vertical offset added to the object image and the bubble text; update keeps it between -3
     * and 0.
     */
    static int bobOffset;
    static boolean bobDirectionUp;
    static boolean mouthOpen;
    /**
     * Set to 0 or 1 for a level pack (pack slot 0 or 2), 2 for a character and 3 for a skin. It
     * selects the images, the tappable row count, the cost drawing and the action that runs.
     */
    static int menuMode;
    static int secondaryCost;
    /**
     * Price compared against the GameData time-limit balance by most purchase checks; offerWeekUse
     * checks tradeCost instead.
     */
    static int primaryCost;
    static int tradeCostAlt;
    static int tradeCost;
    static final int X_ORIGIN = 0;
    static final int Y_ORIGIN = 0;
    static final int TEXT_X = 12;
    static final int TEXT_Y = 55;
    static final int CENTER_X = 120;
    static final int CENTER_Y = 89;
    static final int ROW_STEP = 21;
    static final int BOB_X = 8;
    static final int BOB_Y = 183;
    static final int CHAR_X = 28;
    static final int CHAR_Y = 226;
    static final int PANEL_W = 200;
    static final int PANEL_H = 180;
    static final int MARGIN = 13;
    static final int CHAR_MOUTH_X = 152;
    static final int MOUTH_Y = 181;
    static final int MOUTH_Y_ALT = 260;
    static final int MAX_ITEMS = 4;
    static final int COLOR_DARK = 14606046;
    static final int COLOR_LIGHT = 16769649;
    static final String LABEL_1 = "\u6d4b\u8bd5\uff01";
    static final String LABEL_2 = "\u6d4b\u8bd5\uff01\uff01";
    static final String LABEL_3 = "\u6d4b\u8bd5\uff01\uff01\uff01";
    /**
     * Set true on entry from screen 19 and false from screen 20, so goToMainScene returns to the
     * matching screen. Entry from screen 4 leaves the earlier value in place.
     */
    static boolean unlimitedMode;
    /**
     * Advanced at most once per 200 ms in update; render shows frame blinkFrame % 3, so the three
     * title frames loop about every 600 ms.
     */
    static int blinkFrame;
    static boolean blinkPhase;
    /**
     * Static longs start at 0, so the first update call passes both timer checks at once.
     */
    static long lastBlinkFrameTime;
    static long lastPhaseTime;

    /**
     * Loads images for whatever menuMode is already set, then resets screenState to 0; init
     * reloads them after it has chosen the mode.
     */
    MenuScreen2() {
        this.loadImages();
        screenState = 0;
    }

    /**
     * After dropping the image references, asks AchieveManager for a count n of newly unlocked
     * achievements. A nonzero n sets screenState to 1, shows the stored message and adds 10 × n to
     * the time limit, so n = 2 adds 20.
     */
    @Override
    void releaseResources() {
        this.titleFrame0 = null;
        this.titleFrame1 = null;
        this.titleFrame2 = null;
        this.menuPanel.releaseImages();
        this.menuPanel = null;
        this.menuBackground = null;
        this.menuText = null;
        this.selectBar = null;
        this.unselectedBar = null;
        this.numberImage = null;
        this.objectImage = null;
        this.characterImage = null;
        this.characterMouthImage = null;
        int unlocked = AchieveManager.buildUnlockMessage("\u8282\u77015%\uff01", 4096);
        if (unlocked != 0) {
            screenState = 1;
            GameController.showMessage(AchieveManager.lastMessage, 0, 0);
            GameData.setTimeLimit(GameData.getTimeLimit() + 10 * unlocked);
            // Achievements are saved only when saveData returns zero or less.
            if (GameData.saveData() <= 0) {
                AchieveManager.saveAchievements();
            }
        }
    }

    /**
     * initMenuState must run first, because loadImages picks the background and text by the
     * menuMode it sets.
     */
    @Override
    void init() {
        this.initMenuState();
        this.loadImages();
    }

    /**
     * Resets the selection and the bob animation, then sets menuMode, the costs and unlimitedMode
     * from the current screen id. Ids other than 4, 19 and 20 change nothing further.
     */
    void initMenuState() {
        selectedItem = 0;
        bobOffset = 0;
        bobDirectionUp = true;
        switch (GameController.getCurrentScreen()) {
            case 4: {
                GameConfig sCfg = PackList.safeReadPack(GameDataManager.getCurrentLevel());
                // With no pack config it returns before the mode, costs or label are set, so the
                // values from the previous entry remain.
                if (sCfg == null) {
                    return;
                }
                // Pack slot 0 takes four config values as costs, and slot 2 uses their
                // differences: speed 500 and height 200 give primaryCost 300. Any other slot keeps
                // the old menuMode and costs.
                switch (PackManager.getSlot(GameDataManager.getCurrentLevel())) {
                    case 0: {
                        menuMode = 0;
                        primaryCost = sCfg.speed;
                        secondaryCost = sCfg.width;
                        tradeCost = sCfg.height;
                        tradeCostAlt = sCfg.posY;
                        break;
                    }
                    case 2: {
                        menuMode = 1;
                        primaryCost = sCfg.speed - sCfg.height;
                        secondaryCost = sCfg.width - sCfg.posY;
                        break;
                    }
                }
                String strMessage = "";
                Bytes.wrapText(LABEL_1, this.textBuffer, 180, "/r/n");
                break;
            }
            case 19: {
                unlimitedMode = true;
                menuMode = 2;
                RecordInfo lak = CharacterStore.getCharacter(CharacterStore.getCurrentIndex());
                primaryCost = lak.id;
                secondaryCost = lak.x;
                String strMessage = "";
                Bytes.wrapText(LABEL_2, this.textBuffer, 180, "/r/n");
                break;
            }
            case 20: {
                unlimitedMode = false;
                menuMode = 3;
                primaryCost = SkinManager.getSkin(SkinManager.getCurrentSkin()).x;
                secondaryCost = SkinManager.getSkin(SkinManager.getCurrentSkin()).y;
                String strMessage = "";
                Bytes.wrapText(LABEL_3, this.textBuffer, 180, "/r/n");
                break;
            }
        }
    }

    /**
     * Modes 0 and 1 load the same background and text pair. A mode outside 0–3 leaves
     * menuBackground as it was, and the new HudPanel then uses that image.
     */
    void loadImages() {
        this.titleFrame0 = Bytes.loadImage("Menu_Title.png");
        this.titleFrame1 = Bytes.loadImage("Menu_Title0.png");
        this.titleFrame2 = Bytes.loadImage("Menu_Title1.png");
        switch (menuMode) {
            case 0: {
                this.menuBackground = Bytes.loadImage("Menu__1_1.png");
                this.menuText = Bytes.loadImage("Menu_Text_05.png");
                break;
            }
            case 1: {
                this.menuBackground = Bytes.loadImage("Menu__1_1.png");
                this.menuText = Bytes.loadImage("Menu_Text_05.png");
                break;
            }
            case 2: {
                this.menuBackground = Bytes.loadImage("Menu__2_4_Btm.png");
                this.menuText = Bytes.loadImage("Menu_Text_05.png");
                break;
            }
            case 3: {
                this.menuBackground = Bytes.loadImage("Menu__2_5_Btm.png");
                this.menuText = Bytes.loadImage("Menu_Text_04.png");
                break;
            }
        }
        int[] slotLengths = new int[]{1, 3, 1};
        // The panel has to be built after menuBackground is chosen, because it takes that image.
        this.menuPanel = new HudPanel(slotLengths, this.menuBackground, true, true);
        this.selectBar = Bytes.loadImage("Buy_Bar.png");
        this.unselectedBar = Bytes.loadTintedImage("Buy_Bar.png", COLOR_LIGHT, COLOR_DARK);
        this.numberImage = Bytes.loadImage("Buy_Number_W7.png");
        this.buyText = Bytes.loadImage("Buy_Text_4.png");
        this.objectImage = Bytes.loadImage("Obj_07.png");
        this.characterImage = Bytes.loadImage("Character_nor.png");
        this.characterMouthImage = Bytes.loadImage("Character_Nor_Mouth.png");
    }

    /**
     * Marks the menu as waiting for confirmation (state 2, which onEnter reads) before
     * enterMenuState shows the prompt for the selected row.
     */
    void advanceMenu() {
        screenState = 2;
        this.enterMenuState();
    }

    void goToMainScene() {
        if (unlimitedMode) {
            GameController.changeScreen(19, 0, 0, 0, true);
        } else {
            GameController.changeScreen(20, 0, 0, 0, true);
        }
    }

    /**
     * Only checks the balance: with enough of it, the method shows overlay 100 and sets state 3
     * but deducts nothing. A balance of 400 against a cost of 500 gives -100, so nothing happens.
     */
    static void tryBuyFreeze() {
        int strMessage = GameData.getTimeLimit() - primaryCost;
        if (strMessage >= 0) {
            GameController.showOverlay(100, 0);
            screenState = 3;
        }
    }

    static void noopP() {
    }

    static void noopA() {
    }

    static void noopR() {
    }

    static void noopN() {
    }

    static void noopG() {
    }

    /**
     * Deducts primaryCost from the balance and marks the current character bought, saving both
     * records before switching to screen 19. A balance of 700 and a cost of 500 leave 200. A short
     * balance does nothing.
     */
    static void unlockWithCoins() {
        int strMessage = GameData.getTimeLimit() - primaryCost;
        if (strMessage >= 0) {
            CharacterStore.markBought(CharacterStore.getCurrentIndex());
            GameData.setTimeLimit(strMessage);
            GameData.saveData();
            CharacterStore.saveBuyState();
            GameController.changeScreen(19, 0, 0, 0, true);
        }
    }

    static void noopO() {
    }

    /**
     * The same flow for the current skin: it enables the skin, stores the remaining balance, saves
     * both records and switches to screen 20.
     */
    static void unlockWithTrade() {
        int strMessage = GameData.getTimeLimit() - primaryCost;
        if (strMessage >= 0) {
            SkinManager.getSkin(SkinManager.getCurrentSkin()).enabled = true;
            GameData.setTimeLimit(strMessage);
            GameData.saveData();
            SkinManager.saveBuyStates();
            GameController.changeScreen(20, 0, 0, 0, true);
        }
    }

    static void noopM() {
    }

    /**
     * Shows the confirmation prompt when the balance covers primaryCost and the shortfall message
     * otherwise, passing 1 as the second argument in both cases. _config is not read.
     */
    void offerUnlimitedUse(GameConfig _config) {
        if (GameData.getTimeLimit() >= primaryCost) {
            String strMessage = "";
            GameController.showMessage("\u60f3\u8981\u65e0\u9650\u4f7f\u7528\u5417?", 1, 0);
        } else {
            GameController.showMessage("\u66f2\u5947\u4e0d\u8db3.", 1, 0);
        }
    }

    void showUnlimitedPrompt(GameConfig _config) {
        String strMessage = "";
        GameController.showMessage("\u60f3\u8981\u65e0\u9650\u4f7f\u7528\u5417?", 1, 0);
    }

    /**
     * Does the same check as offerUnlimitedUse, but against tradeCost.
     */
    void offerWeekUse(GameConfig _config) {
        if (GameData.getTimeLimit() >= tradeCost) {
            String strMessage = "";
            GameController.showMessage("\u60f3\u8981\u63a5\u53d7\u4e00\u5929\u4f7f\u7528\u6743\u5417?", 1, 0);
        } else {
            GameController.showMessage("\u66f2\u5947\u4e0d\u8db3.", 1, 0);
        }
    }

    void showWeekPrompt(GameConfig _config) {
        String strMessage = "";
        GameController.showMessage("\u60f3\u8981\u63a5\u53d7\u4e00\u5929\u4f7f\u7528\u6743\u5417?", 1, 0);
    }

    void offerConvert(GameConfig _config) {
        if (GameData.getTimeLimit() >= primaryCost) {
            String strMessage = "";
            GameController.showMessage("\u60f3\u8981\u8f6c\u5316\u6210\u65e0\u9650\u4f7f\u7528\u7248\u5417?", 1, 0);
        } else {
            GameController.showMessage("\u66f2\u5947\u4e0d\u8db3.", 1, 0);
        }
    }

    void showConvertPrompt(GameConfig _config) {
        String strMessage = "";
        GameController.showMessage("\u60f3\u8981\u8f6c\u5316\u6210\u65e0\u9650\u4f7f\u7528\u7248?", 1, 0);
    }

    /**
     * Unlike the offer methods above, this passes 0 as the second argument for the shortfall
     * message.
     */
    void offerPurchase() {
        if (GameData.getTimeLimit() >= primaryCost) {
            String strMessage = "";
            GameController.showMessage("\u60f3\u8981\u8d2d\u4e70\u5417?", 1, 0);
        } else {
            GameController.showMessage("\u66f2\u5947\u4e0d\u8db3.", 0, 0);
        }
    }

    void showUnsupportedSkill() {
        GameController.showMessage("\u4e0d\u652f\u6301\u7684\u6280\u80fd.", 0, 0);
    }

    void checkPurchase() {
        if (GameData.getTimeLimit() >= primaryCost) {
            String strMessage = "";
            GameController.showMessage("\u60f3\u8981\u8d2d\u4e70\u5417?", 1, 0);
        } else {
            GameController.showMessage("\u66f2\u5947\u4e0d\u8db3.", 0, 0);
        }
    }

    void showUnsupportedSkillAlt() {
        GameController.showMessage("\u4e0d\u652f\u6301\u7684\u6280\u80fd.", 0, 0);
    }

    /**
     * Codes 53 and -5 confirm the selected row, and -7 leaves to the screen chosen by
     * unlimitedMode. Other codes are ignored, and the result is 0.
     */
    @Override
    int handleKeyPress(Tally2 event) {
        switch (event.value) {
            case 53: 
            case -5: {
                this.advanceMenu();
                break;
            }
            case -7: {
                this.goToMainScene();
                break;
            }
        }
        return 0;
    }

    @Override
    int handlePointerDown(IntTriple touch) {
        return 0;
    }

    /**
     * Tests the touch against one row rectangle per item of the current mode (4, 2, 1 and 1 rows
     * for modes 0 to 3), then against the panel slots. One tap can therefore act on both a row and
     * a slot.
     */
    @Override
    int handlePointerUp(IntTriple touch) {
        Point2 pt = new Point2();
        pt.x = touch.a;
        pt.y = touch.b;
        int nItem = 0;
        switch (menuMode) {
            case 0: {
                nItem = 4;
                break;
            }
            case 1: {
                nItem = 2;
                break;
            }
            case 2: {
                nItem = 1;
                break;
            }
            case 3: {
                nItem = 1;
                break;
            }
        }
        for (int k = 0; k < nItem; ++k) {
            // Each row is centred on x = 120 at the bar's width and starts at y = 89 + 21k. A
            // 100×18 bar gives row 1 the box (70, 110)–(170, 128).
            Rect rt = new Rect(120 - this.selectBar.getWidth() / 2, 89 + k * 21, 120 + this.selectBar.getWidth() / 2, 89 + k * 21 + this.selectBar.getHeight());
            if (!rt.contains(pt)) continue;
            // Tapping the already selected row confirms it. Tapping another row calls playMusic(7,
            // false) and selects that row without confirming.
            if (selectedItem == k) {
                this.advanceMenu();
                continue;
            }
            GameCanvas.playMusic(7, false);
            selectedItem = k;
        }
        switch (this.menuPanel.slotFromTouch(touch)) {
            case 1: {
                this.advanceMenu();
                break;
            }
            case 2: {
                this.goToMainScene();
                break;
            }
        }
        return 0;
    }

    /**
     * Time drives the title blink, while a per-call counter drives the bob and mouth, so those two
     * run at the frame rate. The panel is refreshed before the base update runs.
     */
    @Override
    int update(int x, int y) {
        long sTime = System.currentTimeMillis();
        long pTime = System.currentTimeMillis();
        if (sTime - lastBlinkFrameTime >= 200L) {
            lastBlinkFrameTime = sTime;
            ++blinkFrame;
        }
        if (pTime - lastPhaseTime >= 1000L) {
            lastPhaseTime = pTime;
            blinkPhase = !blinkPhase;
        }
        ++frameTick;
        // frameTick runs from 1 to 5, so this block runs on every fifth call. Starting at 0 and
        // moving up, the offset goes -1, -2, -3, turns, then -2, -1, 0 and turns again: a six-step
        // cycle over 30 calls.
        if (frameTick > 4) {
            frameTick = 0;
            if (bobDirectionUp) {
                --bobOffset;
                if (bobOffset < -2) {
                    bobDirectionUp = false;
                }
            } else {
                ++bobOffset;
                if (bobOffset == 0) {
                    bobDirectionUp = true;
                }
            }
            mouthOpen = !mouthOpen;
        }
        this.menuPanel.refresh();
        super.update(x, y);
        return 0;
    }

    /**
     * Drawing order sets the layering: title frame, panel, menu text, row bars and cost, then the
     * object, bubble text and character on top.
     */
    @Override
    int render(int x, int y) {
        if (blinkFrame % 3 == 0) {
            Bytes.drawImage(this.titleFrame0, MenuScreen.title1X, MenuScreen.title1Y);
        }
        if (blinkFrame % 3 == 1) {
            Bytes.drawImage(this.titleFrame1, MenuScreen.title1X, MenuScreen.title1Y);
        }
        if (blinkFrame % 3 == 2) {
            Bytes.drawImage(this.titleFrame2, MenuScreen.title1X, MenuScreen.title1Y);
        }
        this.menuPanel.drawHud(0, 0);
        Bytes.graphics.drawImage(this.menuText, TEXT_X, TEXT_Y, 0);
        switch (menuMode) {
            case 0: {
                for (int k = 0; k < 1; ++k) {
                    if (selectedItem == k) {
                        Bytes.graphics.drawImage(this.selectBar, 120 - this.selectBar.getWidth() / 2, 89 + k * 21, 0);
                    }
                }
                break;
            }
            case 1: {
                for (int k = 0; k < 2; ++k) {
                    if (selectedItem == k) {
                        Bytes.graphics.drawImage(this.selectBar, 120 - this.selectBar.getWidth() / 2, 89 + k * 21, 0);
                        continue;
                    }
                    Bytes.graphics.drawImage(this.unselectedBar, 120 - this.selectBar.getWidth() / 2, 89 + k * 21, 0);
                }
                break;
            }
            case 2: {
                for (int k = 0; k < 2; ++k) {
                    if (selectedItem == k) {
                        Bytes.graphics.drawImage(this.selectBar, 120 - this.selectBar.getWidth() / 2, 89 + k * 21, 0);
                        continue;
                    }
                }
                this.drawCostLabel(120, 89);
                break;
            }
            case 3: {
                for (int k = 0; k < 1; ++k) {
                    if (selectedItem == k) {
                        Bytes.graphics.drawImage(this.selectBar, 120 - this.selectBar.getWidth() / 2, 89 + k * 21, 0);
                    }
                }
                this.drawCostLabel(120, 89);
                break;
            }
        }
        Bytes.graphics.drawImage(this.objectImage, BOB_X, BOB_Y + bobOffset, 0);
        // The bubble text is indexed by selectedItem, so BubbleCatalog.bubbles needs an entry for
        // every row index the mode allows.
        Bytes.drawText(BubbleCatalog.bubbles[selectedItem].text, 28, 213 + bobOffset, 16, 10, 0, 6, 0);
        Bytes.graphics.drawImage(this.characterImage, 152, 226, 0);
        if (mouthOpen) {
            Bytes.graphics.drawImage(this.characterMouthImage, 181, 260, 0);
        }
        return 0;
    }

    /**
     * Places buyText at _x - 70 and the number at _x + buyText width - 185. With render's _x of
     * 120 and a 90 px label, the text sits at x = 50 and the number at x = 25.
     */
    void drawCostLabel(int _x, int _y) {
        int nNumLen = 0;
        int nval = primaryCost;
        while (nval > 0) {
            ++nNumLen;
            nval /= 10;
        }
        int nOffset = 0;
        if (selectedItem > 0) {
        }
        Bytes.graphics.drawImage(this.buyText, _x - nOffset - 70, _y, 0);
        nOffset -= this.buyText.getWidth();
        nOffset -= GameCanvas.drawNumber(_x - nOffset - 185, _y, this.numberImage, primaryCost, 1, 0);
        if (selectedItem > 0) {
        }
    }

    /**
     * Draws secondaryCost with numberImage at (_x, _y).
     */
    void drawCostLabelAlt(int _x, int _y) {
        int nNumLen = 0;
        int nval = secondaryCost;
        while (nval > 0) {
            ++nNumLen;
            nval /= 10;
        }
        int nOffset = 0;
        if (selectedItem <= 0) {
        }
        nOffset -= GameCanvas.drawNumber(_x - nOffset, _y, this.numberImage, secondaryCost, 1, 0);
        if (selectedItem <= 0) {
        }
    }

    /**
     * Draws _img at x = 50 and the number 600 at x = 72 on row _y; the other parameters are not
     * read.
     */
    void drawBanner(Image _img, int _offset, int _y, int _x, int _w, int _h) {
        Bytes.graphics.drawImage(_img, 50, _y, 0);
        GameCanvas.drawNumber(72, _y, this.numberImage, 600, 1, 0);
    }

    /**
     * Acts only on two cases. State 2 from advanceMenu runs the action for menuMode and
     * selectedItem. States 4 and 5 hide the overlay and change to the screen id popped from
     * GameController. Other states do nothing.
     */
    @Override
    void onEnter() {
        if (screenState == 2) {
            switch (menuMode) {
                case 0: {
                    switch (selectedItem) {
                        case 0: {
                            MenuScreen2.tryBuyFreeze();
                            break;
                        }
                    }
                    break;
                }
                case 1: {
                    switch (selectedItem) {
                        case 0: {
                            MenuScreen2.noopN();
                            break;
                        }
                        case 1: {
                            MenuScreen2.noopG();
                            break;
                        }
                    }
                    break;
                }
                case 2: {
                    switch (selectedItem) {
                        case 0: {
                            MenuScreen2.unlockWithCoins();
                            break;
                        }
                        case 1: {
                            MenuScreen2.noopO();
                            break;
                        }
                    }
                    break;
                }
                case 3: {
                    switch (selectedItem) {
                        case 0: {
                            MenuScreen2.unlockWithTrade();
                            break;
                        }
                    }
                    break;
                }
            }
        } else if (screenState == 5 || screenState == 4) {
            GameController.hideOverlay();
            GameController.changeScreen(GameController.instance.popScreenId(), 0, 0, 0, true);
        }
    }

    /**
     * Mode 0 falls back to a default GameConfig when the pack cannot be read, while mode 1 returns
     * without showing any prompt.
     */
    void enterMenuState() {
        switch (menuMode) {
            case 0: {
                GameConfig sCfg = PackList.safeReadPack(GameDataManager.getCurrentLevel());
                if (sCfg == null) {
                    sCfg = new GameConfig();
                }
                switch (selectedItem) {
                    case 0: {
                        this.offerUnlimitedUse(sCfg);
                        break;
                    }
                }
                break;
            }
            case 1: {
                GameConfig sCfg = PackList.safeReadPack(GameDataManager.getCurrentLevel());
                if (sCfg == null) {
                    return;
                }
                switch (selectedItem) {
                    case 0: {
                        this.offerConvert(sCfg);
                        break;
                    }
                    case 1: {
                        this.showConvertPrompt(sCfg);
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (selectedItem) {
                    case 0: {
                        this.offerPurchase();
                        break;
                    }
                    case 1: {
                        this.showUnsupportedSkill();
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (selectedItem) {
                    case 0: {
                        this.checkPurchase();
                        break;
                    }
                }
                break;
            }
        }
    }

}
