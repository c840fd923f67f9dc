/*
 * Shows an in-game pause menu with four choices (resume, options, help and a confirmation screen),
 * driven by keys or touch. While HelpMenu, OptionMenuView or ConfirmScreen has its static active
 * flag set, input and painting go to that screen; otherwise the menu moves the selection and acts
 * on it. Resuming clears the menu images and calls GameScreen2.setPausedState(false).
 */
import javax.microedition.lcdui.Image;

class MainMenu {

    HelpMenu helpMenu;
    OptionMenuView optionMenu;
    /**
     * subScreen, paused and selected are static, so every instance shares them and they outlive
     * any one MainMenu.
     */
    static ConfirmScreen subScreen;
    static boolean paused;
    /**
     * Index of the highlighted item, 0 to 3, matching the ITEM_ constants.
     */
    static int selected;
    static final int ITEM_RESUME = 0;
    static final int ITEM_OPTIONS = 1;
    static final int ITEM_HELP = 2;
    static final int ITEM_MAIN_MENU = 3;
    static final int ITEM_4 = 4;
    static int spareCounter;
    GameScreen2 eventListener;
    Image imgHeader;
    Image menuStrip;
    Image menuEnd;
    Image[] menuImages = new Image[4];
    AnimationPlayer cursorAnim = new AnimationPlayer();
    static final String CURTAIN_1 = "Obstacle_Curtain_1.png";
    static final String CURTAIN_3 = "Obstacle_Curtain_3.png";
    static final String[] BUTTON_FILES = {
        "Menu_7_1_Btm.png", "Menu_3_Btm.png", "Menu_4_Btm.png", "Menu_7_3_Btm.png"
    };
    static final String CHECK_ANIM = "ani_check_1.txt";
    static final int ORIGIN_X = 0;
    static final int ORIGIN_Y = 0;
    static final int BASE_X = 0;
    static final int BASE_Y = 0;
    static final int MENU_TOP = 47;
    static final int MENU_SPACING = 33;
    static final int CURSOR_OFFSET_Y = 12;

    void setListener(GameScreen2 listener) {
        eventListener = listener;
    }

    void setPaused(boolean paused) {
        MainMenu.paused = paused;
    }

    boolean isPaused() {
        return paused;
    }

    /**
     * Loads the check-mark cursor animation, timed by the app clock, and starts it once.
     */
    MainMenu() {
        cursorAnim.setListener(GameCanvas.appClock);
        cursorAnim.load(CHECK_ANIM, true, null);
        cursorAnim.start(false);
    }

    void release() {
        eventListener = null;
        imgHeader = null;
        menuStrip = null;
        menuEnd = null;
        for (int i = 0; i < 4; i++) {
            menuImages[i] = null;
        }
        cursorAnim.release();
        cursorAnim = null;
    }

    /**
     * Forwards the key to the active sub-screen; otherwise -7 resumes with the selection reset to
     * 0, -5 or 53 activates the selected item, and -2/56 or -1/50 move the selection down or up
     * with wrap-around. Always returns 0.
     */
    int handleKey(Tally2 event) {
        if (HelpMenu.active || OptionMenuView.active || ConfirmScreen.active) {
            if (HelpMenu.active) {
                helpMenu.handleKeyPress(event);
            } else if (OptionMenuView.active) {
                optionMenu.handleKeyAction(event);
                optionMenu.handleKeyHold(event);
            } else if (ConfirmScreen.active) {
                subScreen.handleKey(event);
            }
        } else {
            switch (event.value) {
                case -7: {
                    selected = 0;
                    GameScreen2.setPausedState(false);
                    clearImages();
                    break;
                }
                case -5:
                // 53, 56 and 50 are the character codes of the digits 5, 8 and 2.
                case 53:
                    GameCanvas.playMusic(8, false);
                    switch (selected) {
                        case ITEM_RESUME: {
                            clearImages();
                            GameScreen2.setPausedState(false);
                            break;
                        }
                        case ITEM_OPTIONS: {
                            optionMenu = new OptionMenuView();
                            OptionMenuView.active = true;
                            break;
                        }
                        case ITEM_HELP: {
                            helpMenu = new HelpMenu();
                            HelpMenu.active = true;
                            break;
                        }
                        case ITEM_MAIN_MENU: {
                            subScreen = new ConfirmScreen();
                            ConfirmScreen.active = true;
                            break;
                        }
                    }
                    break;
                case -2:
                case 56:
                    // Wraps in both directions: down from 3 gives 0, and up from 0 gives (0 - 1 +
                    // 4) % 4 = 3.
                    selected = (selected + 1) % 4;
                    // Restarting the cursor animation replays it at the new row.
                    cursorAnim.start(false);
                    GameCanvas.playMusic(7, false);
                    break;
                case -1:
                case 50:
                    selected = (selected - 1 + 4) % 4;
                    cursorAnim.start(false);
                    GameCanvas.playMusic(7, false);
                    break;
            }
        }
        return 0;
    }

    void clearImages() {
        imgHeader = null;
        menuStrip = null;
        menuEnd = null;
        for (int i = 0; i < 4; i++) {
            menuImages[i] = null;
        }
    }

    /**
     * Every touch vibrates for 300 ms. Items use the same centered layout as paint, but 50 px
     * lower, so the top of item 2 is 47 + 2 * 33 + 50 = 163; tapping the selected item activates
     * it and tapping another one only selects it.
     */
    int handlePointer(IntTriple touch) {
        if (HelpMenu.active) {
            return helpMenu.handlePointerUp(touch);
        } else if (OptionMenuView.active) {
            return optionMenu.handlePointerReleased(touch);
        }
        GameCanvas.vibrateFor(300);
        Point2 p = new Point2();
        p.x = touch.a;
        p.y = touch.b;
        for (int i = 0; i < 4; i++) {
            int itemX = 0 + (240 - menuImages[i].getWidth()) / 2;
            int itemY = MENU_TOP + i * MENU_SPACING + 50;
            Rect region = new Rect(itemX, itemY, itemX + menuImages[i].getWidth(), itemY + menuImages[i].getHeight());
            if (region.contains(p)) {
                if (selected == i) {
                    GameCanvas.playMusic(8, false);
                    switch (selected) {
                        case ITEM_RESUME: {
                            clearImages();
                            GameScreen2.setPausedState(false);
                            // Returns at once because clearImages has just emptied menuImages,
                            // which the rest of the loop reads.
                            return 0;
                        }
                        case ITEM_OPTIONS: {
                            optionMenu = new OptionMenuView();
                            OptionMenuView.active = true;
                            break;
                        }
                        case ITEM_HELP: {
                            helpMenu = new HelpMenu();
                            HelpMenu.active = true;
                            break;
                        }
                        case ITEM_MAIN_MENU: {
                            subScreen = new ConfirmScreen();
                            ConfirmScreen.active = true;
                            break;
                        }
                    }
                } else {
                    selected = i;
                    GameCanvas.playMusic(7, false);
                }
            }
        }
        return 0;
    }

    int update() {
        cursorAnim.update();
        return 0;
    }

    /**
     * Paints the active sub-screen at the origin, or else the header, strip and end cap, the four
     * buttons centered in a 240 px width, and the cursor at x + 120 on the selected row; for row 1
     * the cursor's y is y + 47 + 33 + 12 = y + 92. Always returns 0.
     */
    int paint(int x, int y) {
        if (HelpMenu.active) {
            helpMenu.render(0, 0);
        } else if (OptionMenuView.active) {
            optionMenu.paint(0, 0);
        } else if (ConfirmScreen.active) {
            subScreen.paintConfirm(0, 0);
        } else {
            Bytes.graphics.drawImage(imgHeader, x + 0, y + 0, 0);
            Bytes.graphics.drawImage(menuStrip, 0, y + 0, 0);
            Bytes.graphics.drawImage(menuEnd, x + 0 + menuStrip.getWidth(), y + 0, 0);
            for (int i = 0; i < 4; i++) {
                Bytes.graphics.drawImage(menuImages[i], x + (240 - menuImages[i].getWidth()) / 2, y + MENU_TOP + i * MENU_SPACING, 0);
            }
            cursorAnim.drawAt(x + 120, y + MENU_TOP + selected * MENU_SPACING + CURSOR_OFFSET_Y);
        }
        return 0;
    }

}
