/*
 * Runs an options screen with two rows, a sound on/off toggle and a pointer-speed selector. The
 * constructor copies the stored settings into menuState and builds each row's image and position.
 * Keys, held keys and touches change selectedIndex and menuState, and paint draws the rows with
 * their arrows and value images. Leaving through key -7 or HUD slot 2 writes menuState back
 * through Settings2 and clears the static active flag.
 */
import javax.microedition.lcdui.Image;

class OptionMenuView {
    static boolean active;

    /**
     * One row: its label image, its top-left position and that image's width and height.
     */
    class OptionItem {

        Image image;
        Point2 position;
        Position size;

        OptionItem() {
            position = new Point2();
            size = new Position();
        }
    }


    OptionItem items[];
    Settings menuState;
    static final int SLOT_NONE = 0;
    static final int SLOT_FIRST = 1;
    static final int SLOT_SECOND = 2;
    /**
     * Selection, press state, blink timing and row count are static, so every instance shares
     * them; the constructor resets them.
     */
    static int selectedIndex;
    static int pressState;
    static int tickCounter;
    static int blinkPhase;
    Image backgroundImage;
    HudPanel hudPanel;
    Image arrowImage;
    Image leftArrowPressedImage;
    Image rightArrowImage;
    Image rightArrowPressedImage;
    Image numberImage;
    Image soundLabelImage;
    Image speedLabelImage;
    static int itemCount;
    static final int VOLUME_MIN = 0;
    static final int VOLUME_STEP = 5;
    static final int TIMER_LIMIT = 7;
    static final int MAX_POINTER_SPEED = 11;
    static final int ITEM_COUNT_OPT = 2;
    static final int OPT_TOGGLE = 1;
    static final int OPT_SLIDER = 2;
    static final int ITEM_HEIGHT = 29;
    static final int ITEM_Y_STEP = 71;
    static final int ITEM_SPACING = 26;
    static final int ITEM_COLUMNS = 2;
    static final int ARROW_Y = 70;
    static final int POINTER_MAX = 11;
    static final int POINTER_MIN = 7;
    static final int ARROW_LEFT_X = 140;
    static final int ARROW_OFFSET = 2;
    static final int ARROW_RIGHT_X = 205;
    static final int ARROW_PAD = 2;
    static final int BTN_X = 162;
    static final int BTN_Y = 70;
    static final int BTN_WIDTH = 162;
    static final int BTN_Y2 = 96;
    static final int BTN_HEIGHT = 34;
    static final int LABEL_X = 170;
    static final int LABEL_Y = 96;
    static final int LABEL_STEP = 17;
    static final int LABEL_X2 = 170;
    static final int SLIDER_X = 148;
    static final int SLIDER_Y = 32;
    static final int STATE_ON = 1;
    static final int STATE_PRESSED = 1;
    static final int STATE_HIGHLIGHT = 1;

    OptionMenuView() {
        items = new OptionItem[2];
        menuState = new Settings();
        System.out.println("实例化 CViewGameMenuOption。。。");
        // Records the current screen before building; init recreates menuState from Settings2,
        // replacing both earlier assignments.
        GameController.returnScreen = GameController.getCurrentScreen();
        menuState = null;
        selectedIndex = 0;
        pressState = 0;
        tickCounter = 0;
        blinkPhase = 0;
        itemCount = 0;
        init();
    }

    /**
     * Drops every image and menuState. paint, drawItemOverlay and saveSettings need them, so the
     * view must not be drawn or saved afterwards until init runs again.
     */
    void clearResources() {
        for (int i = 0; i < itemCount; i++) {
            items[i].image = null;
        }
        arrowImage = null;
        leftArrowPressedImage = null;
        rightArrowImage = null;
        rightArrowPressedImage = null;
        numberImage = null;
        soundLabelImage = null;
        speedLabelImage = null;
        backgroundImage = null;
        menuState = null;
        hudPanel = null;
    }

    void init() {
        itemCount = 2;
        for (int i = 0; i < ITEM_COUNT_OPT; i++) {
            items[i] = new OptionItem();
        }

        loadImages();
        initMenuState();
    }

    void loadImages() {
        backgroundImage = Bytes.loadImage("Menu_3_Btm.png");
        int frameData[] = new int[3];
        frameData[0] = 1;
        frameData[1] = 1;
        frameData[2] = 1;
        hudPanel = new HudPanel(frameData, backgroundImage);
        // Left and right arrows load the same files; the right one is mirrored when drawn.
        arrowImage = Bytes.loadImage("Obj_01.png");
        leftArrowPressedImage = Bytes.loadImage("Obj_03.png");
        rightArrowImage = Bytes.loadImage("Obj_01.png");
        rightArrowPressedImage = Bytes.loadImage("Obj_03.png");
        numberImage = Bytes.loadImage("Number_5_W13.png");
        soundLabelImage = Bytes.loadImage("Setting_Text_2_Obj_w33.png");
        speedLabelImage = Bytes.loadImage("Setting_Text_4_Obj_w16.png");

        for (int i = 0; i < itemCount; i++) {
            switch (i) {

                case 0:
                    items[i].image = Bytes.loadImage("Setting_Text_1.png");
                    break;
                case 1:
                    items[i].image = Bytes.loadImage("Setting_Text_3.png");
                    break;
            }
            // Rows sit at x 29 and y 71 + 26 * i, so row 0 is at 71 and row 1 at 97. Sizes come
            // from the label image and are reused by the touch hit boxes.
            items[i].position.x = 29;
            items[i].position.y = 71 + i * 26;
            items[i].size.x = items[i].image.getWidth();
            items[i].size.y = items[i].image.getHeight();
        }
    }

    /**
     * Edits a copy, so changes reach Settings2 only when saveSettings runs.
     */
    void initMenuState() {
        menuState = new Settings();
        menuState.volume = Settings2.getVolume();
        menuState.vibration = Settings2.isVibration();
        menuState.pointerSpeed = Settings2.getPointerSpeed();
    }

    int handleKeyAction(Tally2 event) {
        switch (event.value) {
            // Exit key: saves first, then plays sound 8, then releases the images.
            case -7:

                saveSettings();

                GameCanvas.playMusic(8, false);

                active = false;
                clearResources();
                break;

            // Releasing the key codes 54 or 52 (digits 6 and 4), or -4 or -3, clears the
            // pressed-arrow highlight.
            case -4:
            case 54:

                pressState = 0;
                break;

            case -3:
            case 52:
                pressState = 0;
                break;

            // Selection wraps both ways. With two rows, moving back from 0 gives (0 + 2 - 1) % 2 =
            // 1; adding itemCount first keeps the operand non-negative.
            case -2:
            case 56:

                GameCanvas.playMusic(7, false);
                selectedIndex = (selectedIndex + 1) % itemCount;
                break;

            case -1:
            case 50:

                GameCanvas.playMusic(7, false);
                selectedIndex = (selectedIndex + itemCount - 1) % itemCount;
                break;
        }

        return 0;
    }

    /**
     * Changes the selected option and records which arrow to draw pressed: 1 for the left arrow, 2
     * for the right.
     */
    int handleKeyHold(Tally2 event) {
        switch (event.value) {

            case -4:
            case 54:

                pressState = 2;
                adjustOption(1);
                break;

            case -3:
            case 52:
                pressState = 1;
                adjustOption(-1);
                break;
        }
        return 0;
    }

    int handlePointerPressed(IntTriple p) {
        return 0;
    }

    /**
     * Tests each row's left arrow, right arrow and label in that order and stops at the first hit.
     * Arrow boxes use the arrow width and the label height, shifted 2 pixels down to match where
     * the arrows are drawn. A miss on every row falls through to the HUD, where slot 2 saves and
     * exits without releasing images.
     */
    int handlePointerReleased(IntTriple p) {
        Point2 r = new Point2();
        r.x = p.a;
        r.y = p.b;
        for (int i = 0; i < itemCount; i++) {
            Rect bounds = new Rect(140, items[i].position.y + 2, 140
                    + arrowImage.getWidth(), (items[i].position.y + 2)
                    + items[i].size.y);
            if (bounds.contains(r)) {
                selectedIndex = i;
                adjustOption(-1);
                return 0;
            }
            bounds = new Rect(205, items[i].position.y + 2, 205
                    + arrowImage.getWidth(), (items[i].position.y + 2)
                    + items[i].size.y);
            if (bounds.contains(r)) {
                selectedIndex = i;
                adjustOption(1);
                return 0;
            }
            bounds = new Rect(items[i].position.x, items[i].position.y,
                    items[i].position.x + items[i].image.getWidth(),
                    items[i].position.y + items[i].image.getHeight());
            if (bounds.contains(r)) {
                // Tapping a label only selects the row, and the sound plays only when the
                // selection changes.
                if (selectedIndex == i) {
                } else {
                    selectedIndex = i;
                    GameCanvas.playMusic(7, false);
                }
                return 0;
            }
        }

        switch (hudPanel.slotFromTouch(p)) {
            case 2:
                saveSettings();

                GameCanvas.playMusic(8, false);

                active = false;
                break;
        }

        return 0;
    }

    int update(int dt, int clr) {
        // blinkPhase flips between 0 and 1 every 7 increments. paint advances the same counter, so
        // when both run each frame it flips about twice as often.
        tickCounter++;
        if (tickCounter >= 7) {
            blinkPhase ^= 1;
            tickCounter = 0;
        }
        hudPanel.refresh();
        return 0;
    }

    int paint(int dt, int clr) {
        Bytes.graphics.setClip(0, 0, 240, 320);
        hudPanel.drawHud(0, 0);
        Bytes.graphics.setColor(0);
        // The black fill comes after the HUD and covers rows 0 to 299, so only the HUD area below
        // row 300 stays visible.
        Bytes.graphics.fillRect(0, 0, 240, 300);
        tickCounter++;
        if (tickCounter >= 7) {
            blinkPhase ^= 1;
            tickCounter = 0;
        }
        for (int i = 0; i < itemCount; i++) {
            drawItem(i);
            if (i <= 1) {
                drawItemOverlay(i);
            }
        }
        ClipHelper.moveClip(new Rect());
        return 0;
    }

    void drawItem(int n) {
        if (selectedIndex == n) {
            // The selected row bobs down by 0 or 2 pixels with blinkPhase.
            int yOffset = blinkPhase * 2;
            Bytes.drawImage(items[n].image, items[n].position.x,
                    items[n].position.y + yOffset);
        } else {
            Bytes.drawImage(items[n].image, items[n].position.x,
                    items[n].position.y);
        }
    }

    void drawItemOverlay(int index) {
        Image l = arrowImage;
        Image r = rightArrowImage;
        if (selectedIndex == index) {
            switch (pressState) {
                case 1:
                    l = leftArrowPressedImage;
                    break;

                case 2:
                    r = rightArrowPressedImage;
                    break;
            }
        }
        Bytes.drawImage(l, 140, items[index].position.y + 2);
        // The right arrow reuses the left arrow's art, drawn with transform 2, the MIDP mirror
        // transform.
        Bytes.graphics.drawRegion(r, 0, 0, r.getWidth(),
                r.getHeight(), 2, 205,
                items[index].position.y + 2, 0);
        switch (index) {

            case 0:
                // Volume 1 picks the 34-pixel cell at source offset 0; any other value picks the
                // one at 34.
                int toggleState = menuState.volume != 1 ? 0 : 1;

                Bytes.drawRegion(soundLabelImage, 162, 70, 34, soundLabelImage.getHeight(), (toggleState ^ 1) * 34, 0);
                break;

            case 1:
                // Subtraction binds before the shift, so speed 11 gives offset 0, 9 gives 17 and 7
                // gives 34.
                int sliderValue = (11 - menuState.pointerSpeed >> 1) * 17;

                Bytes.drawRegion(speedLabelImage, 170, 96, 17, speedLabelImage.getHeight(), sliderValue, 0);
                break;
        }
    }

    /**
     * All three setters run before saveOptions, so the persisted copy holds the new values.
     */
    void saveSettings() {
        Settings2.setVolume(menuState.volume);

        Settings2.setVibration(menuState.vibration);

        Settings2.setPointerSpeed(menuState.pointerSpeed);

        Settings2.saveOptions();
    }

    /**
     * Row 0 ignores dir and flips volume between 1 and 0. Row 1 steps speed by 2 and wraps within
     * 7 to 11: 11 + 2 = 13 becomes 7, and 7 - 2 = 5 becomes 11.
     */
    void adjustOption(int dir) {
        switch (selectedIndex) {

            case 0:

                if (menuState.volume == 1) {
                    menuState.volume = 0;
                } else {
                    menuState.volume = 1;
                }
                return;

            case 1:

                menuState.pointerSpeed += 2 * dir;
                if (menuState.pointerSpeed > 11) {
                    menuState.pointerSpeed = 7;
                } else if (menuState.pointerSpeed < 7) {
                    menuState.pointerSpeed = 11;
                }
                return;
        }
    }

}
