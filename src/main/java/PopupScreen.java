/*
 * Runs a modal popup dialog: show wraps a message into lines through ColorTextRenderer, loads the
 * button images for the popup type and marks the popup visible. Key and touch handlers then move
 * the selection, scroll the text, or call confirm or cancel, which hide the popup and report the
 * choice to GameController. Each frame, updateAnimation advances the selected-button blink and
 * render draws the panel, the scroll bar, the buttons and the visible text rows. Nearly all state
 * is static, so every instance shares one popup. Drawing and touch handling need the images the
 * constructor loads, so they must not run after releaseImages until a new instance is built.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

class PopupScreen {
    static final int TYPE_CONFIRM = 0;
    static final int TYPE_CONFIRM_CANCEL = 1;
    static final int TYPE_RELOAD_DEL = 2;
    static final int MAX_BUTTONS = 2;
    static final int NO_SELECTION = -1;
    static final int DEFAULT_BUTTON_COUNT = 1;
    static final int PANEL_X = 18;
    static final int PANEL_Y = 74;
    static final int TEXT_X = 38;
    static final int TEXT_Y = 104;
    static final int TEXT_WIDTH = 140;
    static final int VISIBLE_HEIGHT = 91;
    static final int ROW_GAP = 14;
    static final int SCROLL_UP_X = 194;
    static final int SCROLL_UP_Y = 89;
    static final int SCROLL_DOWN_X = 194;
    static final int SCROLL_DOWN_Y = 189;
    static final int LINE_X = 201;
    static final int LINE_Y = 106;
    static final int SCROLLBAR_X = 195;
    static final int TRACK_TOP = 106;
    static final int LINE_HEIGHT = 83;
    static final int MARGIN_LEFT = 32;
    static final int MARGIN_RIGHT = 32;
    static final int BUTTON_START_X = 50;
    static final int BUTTON_Y = 219;
    static final int BLINK_OFFSET = 2;
    static final int BUTTON_OFFSET_X = 50;

    /**
     * Counts calls to updateAnimation from 0 up to 6; on reaching 7 it resets to 0 and blinkPhase
     * flips.
     */
    static int frameTick;
    /**
     * Alternates between 0 and 1; when it is 1, drawButtons draws the selected button 2 pixels
     * lower.
     */
    static int blinkPhase;
    /**
     * Holds the wrapped message. drawFooter reads the line text back through the static
     * ColorTextRenderer.sink rather than through this field.
     */
    ColorTextRenderer pageList;
    static int selectedIndex;
    static Image[] buttonImages = new Image[MAX_BUTTONS];
    static int thumbHeight;
    static Image scrollDownImage;
    /**
     * Divides the button width in handleTouch and drawButtons, so it must never be 0. The
     * constructor starts it at 1.
     */
    static int buttonCount;
    static int scrollOffset;
    static int popupType;
    static Image scrollThumbImage;
    /**
     * Computed with integer division, so a font 13 pixels high gives 91 / 13 = 7 rows.
     */
    static int visibleRowCount;
    static Image popupObjImage;
    static Image backgroundImage;
    static Image lineImage;
    static boolean popupVisible;
    static int fontHeight;
    static final int SOUND_SELECT = 8;
    static final int SOUND_MOVE = 7;

    boolean isVisible() {
        return popupVisible;
    }

    /**
     * Every field assigned here is static, so building a new instance also resets the popup state
     * seen by all existing instances. Button images stay null until show loads them.
     */
    PopupScreen() {
        selectedIndex = 0;
        buttonCount = 1;
        popupType = TYPE_CONFIRM;
        scrollOffset = 0;
        popupVisible = false;
        frameTick = 0;
        blinkPhase = 0;

        backgroundImage = Bytes.loadImage("Popup_bg.png");
        popupObjImage = Bytes.loadImage("Popup_Obj_1.png");
        scrollThumbImage = Bytes.loadImage("Obj_02.png");
        scrollDownImage = Bytes.loadImage("Obj_02.png");
        lineImage = Bytes.loadImage("Obj_05_Line.png");

        for (int i = 0; i < MAX_BUTTONS; i++) {
            buttonImages[i] = null;
        }

        fontHeight = Font.getDefaultFont().getHeight();
        visibleRowCount = VISIBLE_HEIGHT / fontHeight;
        pageList = new ColorTextRenderer();
        pageList.setMeasuring(true);
    }

    /**
     * Afterwards, render and handleTouch would dereference these null images.
     */
    void releaseImages() {

        backgroundImage = null;
        popupObjImage = null;
        scrollThumbImage = null;
        scrollDownImage = null;
        lineImage = null;
        for (int i = 0; i < MAX_BUTTONS; i++) {
            buttonImages[i] = null;
        }
    }

    // Raw key codes: soft/fire keys and the numeric keypad
    int handleKeyEvent(Tally2 keyEvent) {

        // Codes 53, 52 and 54 are the character codes of keypad 5, 4 and 6. The method returns 0
        // whatever the key.
        switch (keyEvent.value) {
            case -5:
            case 53:
                confirm();
                break;
            case -3:
            case 52:
                // Adding buttonCount first keeps the operand non-negative, because Java's % keeps
                // the dividend's sign. With two buttons and index 0, (0 - 1 + 2) % 2 = 1, so the
                // selection wraps to the last button.
                selectedIndex = (selectedIndex - 1 + buttonCount) % buttonCount;
                GameCanvas.playMusic(SOUND_MOVE, false);
                break;
            case -4:
            case 54:
                selectedIndex = (selectedIndex + 1) % buttonCount;
                GameCanvas.playMusic(SOUND_MOVE, false);
                break;
            case -7:
                cancel();
                break;
        }
        return 0;
    }

    int handleScrollKey(Tally2 keyEvent) {
        // Codes 56 and 50 are keypad 8 and 2. Down moves one line toward the end of the text and
        // up moves one line back, both clamped by scroll.
        switch (keyEvent.value) {
            case -2:
            case 56:
                scroll(1);
                break;
            case -1:
            case 50:
                scroll(-1);
                break;
        }
        return 0;
    }

    /**
     * Presses are ignored; only the event passed to handleTouch acts.
     */
    int handleTouchDown(IntTriple touchEvent) {
        return 0;
    }

    int handleTouch(IntTriple touchEvent) {

        Point2 touchPos = new Point2();
        touchPos.x = touchEvent.a;
        touchPos.y = touchEvent.b;

        // Splits the panel width, less a 32-pixel margin on each side, equally among the buttons.
        // BUTTON_START_X of 50 is PANEL_X 18 plus that margin. A 204-pixel panel with two 60-pixel
        // buttons gives spacing 70 and button x positions 50 + (70 - 60) / 2 = 55 and 125. The >>
        // binds after the subtraction, centring each button in its slot.
        int buttonSpacing = (backgroundImage.getWidth() - 32 - 32) / buttonCount;
        for (int i = 0; i < buttonCount; i++) {
            int buttonX = BUTTON_START_X + buttonSpacing * i + (buttonSpacing - buttonImages[i].getWidth() >> 1);
            Rect buttonRect = new Rect(buttonX, BUTTON_Y, buttonX + buttonImages[i].getWidth(),
                    BUTTON_Y + buttonImages[i].getHeight());
            if (buttonRect.contains(touchPos)) {
                // The first tap on a button only selects it; a second tap on the same button
                // confirms.
                if (selectedIndex == i) {
                    confirm();
                } else {
                    selectedIndex = i;
                }
                return 0;
            }
        }

        // When all lines fit, the arrows and track do nothing; this check also keeps maxScroll
        // below positive, so the division in the track test never divides by zero.
        if (pageList.getLineCount() <= visibleRowCount) {
            return 0;
        }

        Rect scrollUpRect = new Rect(SCROLL_UP_X, SCROLL_UP_Y,
                SCROLL_UP_X + scrollThumbImage.getWidth(),
                SCROLL_UP_Y + scrollThumbImage.getHeight());
        if (scrollUpRect.contains(touchPos)) {
            scrollOffset--;
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            return 0;
        }

        Rect scrollDownRect = new Rect(SCROLL_DOWN_X, SCROLL_DOWN_Y,
                SCROLL_DOWN_X + scrollDownImage.getWidth(),
                SCROLL_DOWN_Y + scrollDownImage.getHeight());
        if (scrollDownRect.contains(touchPos)) {
            int maxScroll = pageList.getLineCount() - visibleRowCount;
            scrollOffset++;
            if (scrollOffset > maxScroll) {
                scrollOffset = maxScroll;
            }
            return 0;
        }

        // Covers the strip from the top of the up arrow to the top of the down arrow. Taps on
        // either arrow have already returned above. A tap above the thumb pages back 3 lines, a
        // tap below it pages forward 3, and a tap on the thumb does nothing. For example, with
        // thumbHeight 41, scrollOffset 2 and maxScroll 4, the thumb offset is 42 * 2 / 4 = 21, so
        // the thumb spans y 127 to 168.
        Rect trackRect = new Rect(SCROLL_UP_X, SCROLL_UP_Y,
                SCROLL_UP_X + scrollThumbImage.getWidth(),
                SCROLL_DOWN_Y);
        if (trackRect.contains(touchPos)) {
            int maxScroll = pageList.getLineCount() - visibleRowCount;
            int thumbOffset = (LINE_HEIGHT - thumbHeight) * scrollOffset / maxScroll;
            if (TRACK_TOP + thumbOffset > touchPos.y) {
                scrollOffset -= 3;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
            } else if (TRACK_TOP + thumbOffset + thumbHeight < touchPos.y) {
                scrollOffset += 3;
                if (scrollOffset > maxScroll) {
                    scrollOffset = maxScroll;
                }
            }
        }
        return 0;
    }

    /**
     * Neither parameter is read; the method only drives the blink.
     */
    int updateAnimation(int mode, int arg) {
        frameTick++;
        if (frameTick >= 7) {
            blinkPhase ^= 1;
            frameTick = 0;
        }
        return 0;
    }

    /**
     * The background goes first so the scroll bar, buttons and text draw over it.
     */
    int render(int mode, int arg) {
        drawBackground();
        drawScrollBar();
        drawButtons();
        drawFooter();
        return 0;
    }

    void drawBackground() {
        Bytes.drawImage(backgroundImage, PANEL_X, PANEL_Y);
    }

    void drawScrollBar() {

        // Stretches the line image to the 83-pixel track height, whatever its own height.
        Bytes.drawImage(lineImage, LINE_X, LINE_Y, lineImage.getWidth(), LINE_HEIGHT);


        Bytes.drawImage(scrollThumbImage, SCROLL_UP_X, SCROLL_UP_Y);


        Bytes.drawImage(scrollDownImage, SCROLL_DOWN_X, SCROLL_DOWN_Y);
    }

    void drawButtons() {

        int buttonSpacing = (backgroundImage.getWidth() - 32 - 32) / buttonCount;
        int blinkY = blinkPhase * 2;
        for (int i = 0; i < buttonCount; i++) {
            if (selectedIndex == i) {
                Bytes.drawImage(
                        buttonImages[i],
                        BUTTON_START_X + buttonSpacing * i + (buttonSpacing - buttonImages[i].getWidth() >> 1),
                        BUTTON_Y + blinkY);
            } else {
                Bytes.drawImage(
                        buttonImages[i],
                        BUTTON_START_X + buttonSpacing * i + (buttonSpacing - buttonImages[i].getWidth() >> 1),
                        BUTTON_Y);
            }
        }
    }

    void drawFooter() {

        Bytes.graphics.setColor(0);

        // Draws at most visibleRowCount rows starting at scrollOffset, stopping early at the last
        // line, with each row one font height below the previous one from y 104.
        for (int i = scrollOffset; i < scrollOffset + visibleRowCount && i < pageList.getLineCount(); i++) {
            Bytes.drawText(
                ColorTextRenderer.sink.getStringAt(i, ""),
                TEXT_X,
                TEXT_Y + (i - scrollOffset) * fontHeight);
        }
    }

    /**
     * A null message returns at once and leaves the previous popup state untouched. Otherwise the
     * text wraps to the 140-pixel TEXT_WIDTH.
     */
    void show(String message, int type, int defaultButton) {

        if (message == null) {
            return;
        }

        resetScroll();

        pageList.setText(message, 140, "/r/n");

        // Clears both slots whenever slot 0 is set, so the previous popup's images are dropped
        // before the new ones load.
        if (buttonImages[0] != null) {
            for (int i = 0; i < MAX_BUTTONS; i++) {
                buttonImages[i] = null;
            }
        }

        // Each known type sets buttonCount to the number of images it loads.
        switch (type) {
            case PopupScreen.TYPE_CONFIRM:
                buttonCount = 1;
                buttonImages[0] = Bytes.loadImage("Popup_Btm_Conform.png");
                break;
            case PopupScreen.TYPE_CONFIRM_CANCEL:
                buttonCount = 2;
                buttonImages[0] = Bytes.loadImage("Popup_Btm_Conform.png");
                buttonImages[1] = Bytes.loadImage("Popup_Btm_Cancel.png");
                break;
            case PopupScreen.TYPE_RELOAD_DEL:
                buttonCount = 2;
                buttonImages[0] = Bytes.loadImage("Popup_Btm_Reload.png");
                buttonImages[1] = Bytes.loadImage("Popup_Btm_Del.png");
                break;
        }

        popupType = type;
        selectedIndex = defaultButton;
        popupVisible = true;

        // The thumb's share of the track equals the visible share of the text. For example, 7 rows
        // visible out of 14 lines gives 83 * 7 / 14 = 41 pixels, and text that fits gets the full
        // 83.
        thumbHeight = visibleRowCount < pageList.getLineCount()
                ? LINE_HEIGHT * visibleRowCount / pageList.getLineCount()
                : LINE_HEIGHT;
    }

    void resetScroll() {
        scrollOffset = 0;
    }

    /**
     * Keeps scrollOffset within 0 to line count minus visible rows, and does nothing when all
     * lines fit.
     */
    void scroll(int delta) {

        if (pageList.getLineCount() <= visibleRowCount) {
            return;
        }

        int maxScroll = pageList.getLineCount() - visibleRowCount;
        scrollOffset += delta;
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        } else if (scrollOffset < 0) {
            scrollOffset = 0;
        }
    }

    /**
     * Plays the select sound first. A confirm-only popup always reports confirmation; two-button
     * popups report confirm for index 0 and cancel for index 1. The popup is hidden before
     * GameController is called, so a new popup that a callback opens through show stays visible.
     */
    void confirm() {

        GameCanvas.playMusic(SOUND_SELECT, false);

        switch (popupType) {
            case PopupScreen.TYPE_CONFIRM:
                popupVisible = false;
                GameController.popupConfirmed();
                break;
            case PopupScreen.TYPE_CONFIRM_CANCEL:
            case PopupScreen.TYPE_RELOAD_DEL:
                popupVisible = false;
                switch (selectedIndex) {
                    case 0:
                        GameController.popupConfirmed();
                        break;
                    case 1:
                        GameController.popupCancelled();
                        break;
                }
                break;
        }
    }

    /**
     * Reached through key -7. A confirm-only popup treats it as confirmation, and a confirm/cancel
     * popup reports cancel. TYPE_RELOAD_DEL has no case, so that popup stays open. Unlike confirm,
     * no sound plays.
     */
    void cancel() {
        switch (popupType) {
            case PopupScreen.TYPE_CONFIRM:
                popupVisible = false;
                GameController.popupConfirmed();
                break;
            case PopupScreen.TYPE_CONFIRM_CANCEL:
                popupVisible = false;
                GameController.popupCancelled();
                break;
        }
    }
}
