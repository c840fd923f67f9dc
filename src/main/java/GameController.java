/*
 * Switches screens through static shared state. changeScreen builds the requested screen, or
 * revives the one kept in pendingScreen, saves the outgoing screen's result in savedResults and
 * notes the id in screenStack. updateScreens later makes nextScreen current. The key and
 * press/release routes give a visible popup dialog first claim, let a showing loading overlay
 * swallow the event, and otherwise pass it to the current screen. updateFrame advances dialog,
 * overlay, the incoming and the current screen plus a looping slot animation. draw paints
 * background, screen, overlay, dialog and overlayScreen in that order, so later layers cover
 * earlier ones.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

class GameController {
    /**
     * When true, updateScreens discards the outgoing screen; when false it keeps it in
     * pendingScreen, so a later changeScreen to the same id can reuse it.
     */
    static boolean dropOldScreen = false;
    static int mode = 0;
    static boolean animating = false;
    /**
     * Target of the last changeScreen; it is copied to currentScreen at the swap, and ids above 2
     * turn the slot animation on.
     */
    static int lastScreen;
    static GameDataManager storage = null;
    /**
     * Null between a freshly built changeScreen and the next updateScreens.
     */
    static BaseScreen screen;
    static int returnScreen = 0;
    static int currentScreen;
    /**
     * The screen waiting to become current; updateFrame already updates it every frame before the
     * swap.
     */
    static BaseScreen nextScreen;
    static final String SYSTEM_NAME = "system";
    static Painter painter = null;
    /**
     * History of screen ids stored as Counter values; pushScreen adds each id at most once.
     */
    static LinkedNodeList screenStack;
    Image background = null;
    static final int SLOT_COUNT = 9;
    /**
     * Only position.x of these slots is used here, and a negative x keeps a slot from moving.
     */
    ImageSlot[] slots = new ImageSlot[SLOT_COUNT];
    GameController() {
        // A placeholder, so the first changeScreen from init still records a result and pushes the
        // logo screen's id, both of which need a non-null screen.
        screen = new BaseScreen();
        for (int i = 0; i < SLOT_COUNT; i++) {
            this.slots[i] = new ImageSlot();
        }
        this.state = 0;
        dropOldScreen = false;
        animStep = 0;
        animDelay = 0;
        animating = false;
        screenStack = new LinkedNodeList();
        for (int i = 0; i < 22; i++) {
            savedResults[i] = 0;
        }
    }
    static final int CELL_COUNT = 9;
    static final int ID_E = 104;
    static final int ID_B = 0;
    static final int ID_A = 77;
    static final int ID_D = 15;
    static final int ID_C = 194;
    static final int ID_H = 0x8c;
    static final int ID_G = 0xbe;
    static final int ID_F = 0xb8;
    static PopupScreen dialog;
    static final int CYCLE_LENGTH = 542;
    static final int LOAD_FLAG = 1;
    int state;
    static final int SAVE_FLAG = 1;
    static int animStep;
    static int animDelay;
    static final int FOCUS_COLOR = 0xc800c8;
    long frameStart;
    /**
     * One entry per screen id, indexed by currentScreen; 22 entries cover ids 0 through 0x15, the
     * highest id changeScreen builds.
     */
    static int[] savedResults = new int[22];
    Font font;
    long frameTime;
    long frameEnd;
    BaseScreen overlayScreen = new BaseScreen();
    static LoadingScreen overlay;
    static BaseScreen pendingScreen;
    /**
     * Static initializers run in textual order, so this instance is built only after savedResults
     * and the other static fields above have their values; placed earlier, the constructor would
     * write into a null array.
     */
    static GameController instance = new GameController();
    static int getCurrentScreen() {
        return currentScreen;
    }
    static int getSavedResult(int idx) {
        return savedResults[idx];
    }
    /**
     * These fields are static, so releasing here clears the screens, history, overlay and dialog
     * for every user of the class.
     */
    void release() {
        Bytes.releaseImage(this.background);
        this.background = null;
        for (int i = 0; i < SLOT_COUNT; i++) {
        }
        nextScreen = null;
        screen = null;
        clearScreenStack();
        overlay = null;
        dialog = null;
    }
    boolean init() {
        // Arguments 0, 0, 8 ask for the system face, plain style, small size; a null font makes
        // init fail.
        this.font = Font.getFont(0, 0, 8);
        if (this.font == null) {
            return false;
        }
        painter = new Painter();
        painter.setFocusColor(FOCUS_COLOR);
        storage = new GameDataManager();
        // If storage can't be set up, a popup is shown and init still returns true, but no screen
        // change is made, so the placeholder screen stays current.
        if (!GameDataManager.initAll()) {
            showMessage("存储空间不足\uff0c游戏无法继续. 扩大空间后再试吧.", 0, 0);
            return true;
        }
        int[] vals = {0x09, ID_A, ID_B, ID_C, ID_D, ID_E, ID_F, ID_G, ID_H};
        for (int i = 0; i < CELL_COUNT; i++) {
        }
        animDelay = 1;
        // Id 0 builds the LogoScreen.
        changeScreen(0x0, 0, 0, 0, true);
        return true;
    }
    /**
     * exitMode goes to the outgoing screen's transition, enterMode to the incoming screen, sub is
     * stored in mode, and dropOld decides whether the outgoing screen is discarded.
     */
    static void changeScreen(int target, int exitMode, int enterMode, int sub, boolean dropOld) {
        mode = sub;
        dropOldScreen = dropOld;
        // These steps run before the target is checked, so an unknown target, which returns from
        // the default case, still starts the transition and changes mode and dropOldScreen.
        if (screen != null) {
            screen.startTransition(exitMode);
        }
        if (screen != null) {
            savedResults[currentScreen] = screen.getResult();
        }
        // reuse the previously kept screen when it is the requested one
        if (pendingScreen != null && pendingScreen.getScreenId() == target) {
            // A reused screen skips init and keeps its state; screen stays in place, so
            // updateScreens waits until its state is 0 or 1 before switching.
            nextScreen = pendingScreen;
            pendingScreen = null;
            if (screen != null) {
                pushScreen(nextScreen);
            }
        } else {
            if (target == 0x1) {
                flushFrame();
            }
            // Ids 0xe and 0x12 both give ExitScreen, which reads its id in init to choose its
            // starting state.
            switch (target) {
                case 0xd:
                    nextScreen = new TextPageScreen();
                    break;
                case 0xc:
                    nextScreen = new MenuCanvas();
                    break;
                case 0xb:
                    nextScreen = new SettingsMenu();
                    break;
                case 0x11:
                    nextScreen = new MenuScreen();
                    break;
                case 0xe:
                case 0x12:
                    nextScreen = new ExitScreen();
                    break;
                case 0x5:
                    nextScreen = new LevelSelectScreen();
                    break;
                case 0x3:
                    nextScreen = new MenuScreen3();
                    break;
                case 0x0:
                    nextScreen = new LogoScreen();
                    break;
                case 0x7:
                    nextScreen = new TitleScreen();
                    break;
                case 0x4:
                    nextScreen = new Config();
                    break;
                case 0xf:
                    nextScreen = new ClearConfirmScreen();
                    break;
                case 0x10:
                    nextScreen = new RecordEmptyScreen();
                    break;
                case 0x8:
                    nextScreen = new MenuScreen4();
                    break;
                case 0x1:
                    nextScreen = new LogoScreen3();
                    break;
                case 0x2:
                    nextScreen = new GameScreen2();
                    break;
                case 0x9:
                    nextScreen = new GameClearScreen();
                    break;
                case 0x13:
                    nextScreen = new CharacterSelectScreen();
                    break;
                case 0x14:
                    nextScreen = new SkinSelectScreen();
                    break;
                case 0x15:
                    nextScreen = new MenuScreen2();
                    break;
                default:
                    return;
            }
            // The id must be set before pushScreen records it and before init, since
            // ExitScreen.init reads it.
            nextScreen.setScreenId(target);
            if (screen != null) {
                pushScreen(nextScreen);
            }
            nextScreen.init();
            if (target == 0x3) {
                // Entering screen 3 resets LevelData2.currentIndex after that screen's init has
                // run.
                LevelData2.currentIndex = 0;
            }
            if (screen != null) {
                // A freshly built screen replaces the old one at once: the old resources are
                // released and screen is set to null, so the next updateScreens switches without
                // waiting, and pendingScreen ends up null whatever dropOldScreen says.
                screen.releaseResources();
            }
            screen = null;
            pendingScreen = null;
        }
        nextScreen.setEnterMode(enterMode);
        lastScreen = target;
        // Ids 0 to 2 don't start the slot animation, and updateScreens stops it once one of them
        // becomes current.
        if (lastScreen > 2) {
            animating = true;
        }
    }
    /**
     * The forward and chain methods hand an event to another controller and do nothing when it is
     * null.
     */
    void forwardTimer(SizeRecord rec, GameController next) {
        if (next == null) return;
        next.onTimer(rec);
    }
    void onTimer(SizeRecord rec) {
        GameController.flushFrame();
        idleStep();
    }
    int routePointerDown(IntTriple pt) {
        // Unlike the key and release routes, a visible dialog does not end this route; the press
        // also reaches the screen unless the overlay is showing.
        if (dialog != null && dialog.isVisible()) {
            dialog.handleTouchDown(pt);
        }
        if (overlay != null && overlay.isShowing()) {
            return 0;
        }
        if (screen != null) {
            screen.handlePointerDown(pt);
        }
        return 0;
    }
    static void flushFrame() {
    }
    void updateScreens() {
        // The swap needs an incoming screen and a current one that is null or reports state 0 or
        // 1.
        if (nextScreen != null && ((screen == null) || (screen.getState() == 1) || (screen.getState() == 0))) {
            if (dropOldScreen) {
                screen = null;
            } else {
                pendingScreen = screen;
            }
            if (nextScreen != null) {
                currentScreen = lastScreen;
                screen = nextScreen;
                nextScreen = null;
            }
            if (currentScreen <= 2) {
                animating = false;
            }
        }
    }
    int routeEvent(Tally2 evt) {
        if (dialog != null && dialog.isVisible()) {
            return dialog.handleKeyEvent(evt);
        }
        if (overlay != null && overlay.isShowing()) {
            return 0;
        }
        if (screen != null) {
            screen.handleKeyPress(evt);
        }
        // Swapping right after the key lets a changeScreen made by this key take effect before the
        // next frame.
        updateScreens();
        return 0;
    }
    void forwardPointerUp(IntTriple pt, GameController next) {
        if (next == null) return;
        next.routePointerUp(pt);
    }
    int routePointerUp(IntTriple pt) {
        if (dialog != null && dialog.isVisible()) {
            return dialog.handleTouch(pt);
        }
        if (overlay != null && overlay.isShowing()) {
            return 0;
        }
        if (screen != null) {
            screen.handlePointerUp(pt);
        }
        updateScreens();
        return 0;
    }
    void forwardPointerMove(IntTriple pt, GameController next) {
        if (next == null) return;
        next.routePointerMove(pt);
    }
    int routePointerMove(IntTriple pt) {
        // Moves go straight to the screen; neither the dialog nor the overlay intercepts them.
        if (screen != null) {
            screen.handlePointerMove(pt);
        }
        return 0;
    }
    void forwardEvent(Tally2 evt, GameController next) {
        if (next == null) return;
        next.routeEvent(evt);
    }
    int handleKey(int keyCode, int x, int y) {
        return 0;
    }
    void forwardKey(Point point, GameController next) {
        if (next == null) return;
        next.onKey(point);
    }
    void onKey(Point point) {
    }
    void idleStep() {
    }
    void chainEvent(Tally2 evt, GameController next) {
        if (next == null) return;
        next.dispatchEvent(evt);
    }
    /**
     * Key releases go to the dialog through handleScrollKey; unlike routeEvent, no screen swap
     * follows.
     */
    int dispatchEvent(Tally2 evt) {
        if (dialog != null && dialog.isVisible()) {
            return dialog.handleScrollKey(evt);
        }
        if (overlay != null && overlay.isShowing()) {
            return 0;
        }
        if (screen != null) {
            screen.handleKeyRelease(evt);
        }
        return 0;
    }
    void forwardPointerDown(IntTriple pt, GameController next) {
        if (next == null) return;
        next.routePointerDown(pt);
    }
    int updateFrame(int a, int b) {
        // frameStart and frameEnd bracket this frame's update work.
        this.frameStart = System.currentTimeMillis();
        updateScreens();
        if (dialog != null && dialog.isVisible()) {
            dialog.updateAnimation(a, b);
        }
        if (overlay != null && overlay.isShowing()) {
            overlay.update();
        }
        // During a transition both the incoming and the current screen are updated.
        if (nextScreen != null) {
            nextScreen.update(a, b);
        }
        if (screen != null) {
            screen.update(a, b);
        }
        this.frameEnd = System.currentTimeMillis();
        if (animating) {
            animDelay++;
            // SAVE_FLAG is 1, so animDelay resets every frame and animStep advances once per frame
            // while animating, wrapping from 541 back to 0.
            if (animDelay >= SAVE_FLAG) {
                animDelay = 0;
                animStep = (animStep + 1) % CYCLE_LENGTH;
                // slot positions are reset at fixed steps of the animation cycle
                switch (animStep) {
                    case 0xdc:
                        slots[5].position.x = 7;
                        break;
                    case 1:
                        // Example: at step 1 slot 0 is set to 230, then the loop below adds
                        // LOAD_FLAG, leaving 231 after this frame.
                        slots[0].position.x = 230;
                        slots[1].position.x = 76;
                        slots[8].position.x = 214;
                        slots[2].position.x = LOAD_FLAG;
                        slots[3].position.x = 0;
                        break;
                    case 0x138:
                        slots[0].position.x = 0;
                        break;
                    case 0xc1:
                        slots[4].position.x = 8;
                        break;
                    case 0xf6:
                        slots[7].position.x = 4;
                        break;
                    case 0x1da:
                        slots[1].position.x = 6;
                        break;
                    case 0x14c:
                        slots[8].position.x = 4;
                        break;
                    case 0x112:
                        slots[6].position.x = 4;
                        break;
                    default:
                        break;
                }
                for (int i = 0; i < SLOT_COUNT; i++) {
                    // Each slot with x of 0 or more moves by LOAD_FLAG, which is 1, per animation
                    // step.
                    if (slots[i].position.x >= 0) {
                        slots[i].position.x += LOAD_FLAG;
                    }
                }
            }
        }
        return 0;
    }
    int draw(int a, int b) {
        this.frameTime = System.currentTimeMillis();
        drawBackground();
        if (animating) {
            tickAnimations(0, 0);
        }
        if (mode == 0) {
        }
        if (screen != null) {
            screen.render(a, b);
        }
        if (mode == LOAD_FLAG) {
        }
        if (overlay != null && overlay.isShowing()) {
            overlay.paint(0, 0);
        }
        // The dialog is drawn after the screen and the overlay, so it appears on top of them; only
        // overlayScreen is drawn later.
        if (dialog != null && dialog.isVisible()) {
            dialog.render(a, b);
        }
        overlayScreen.render(0, 0);
        // The clip is reset to the full screen so a clip set by any layer doesn't limit the next
        // frame.
        Bytes.graphics.setClip(0, 0, Bytes.screenWidth, Bytes.screenHeight);
        return 0;
    }
    void drawBackground() {
        Bytes.graphics.setColor(0);
        Bytes.graphics.fillRect(0, 0, Bytes.screenWidth, Bytes.screenHeight);
    }
    static void showMessage(String msg, int a, int b) {
        // A null message is ignored; the dialog is created on first use and reused afterwards.
        if (msg == null) return;
        if (dialog == null) {
            dialog = new PopupScreen();
        }
        dialog.show(msg, a, b);
    }
    /**
     * With no current screen, confirming the popup destroys the MIDlet instead.
     */
    static void popupConfirmed() {
        if (screen != null) {
            screen.onEnter();
        } else {
            GameCanvas.midlet.destroyApp(true);
        }
    }
    static void popupCancelled() {
        // Needs a current screen, since unlike popupConfirmed there is no null check.
        screen.onExit();
    }
    static void showOverlay(int max, int progress) {
        if (overlay == null) {
            overlay = new LoadingScreen();
            // The tip is chosen only when the overlay is first created, so later loads keep the
            // same tip.
            overlay.pickRandomTip();
        }
        overlay.start(true);
        overlay.setMax(max);
        overlay.setValue(progress);
    }
    static void hideOverlay() {
        // showOverlay must have run first; this method and the two setters use overlay without a
        // null check.
        overlay.start(false);
    }
    void setOverlayMax(int i) {
        overlay.setMax(i);
    }
    void setOverlayProgress(int i) {
        overlay.setValue(i);
    }
    void showOverlayText(String text) {
        if (text == null) return;
        if (overlay == null) return;
        overlay.showTip(text);
    }
    void tickAnimations(int a, int b) {
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (slots[i].position.x >= 0) {
            }
        }
    }
    /**
     * Walks the history for the screen's id; when found it moves the list cursor with getCursor
     * and getNext, otherwise it appends a new Counter, so an id is never stored twice.
     */
    static void pushScreen(BaseScreen s) {
        int id = s.getScreenId();
        Counter cursor = new Counter();
        boolean found = false;
        for (Counter c = screenStack.getFirstValue(cursor); c != null; c = screenStack.nextValue(c)) {
            if (c.value == id) {
                found = true;
                GameObject top = screenStack.getCursor();
                screenStack.getNext(top);
                break;
            }
        }
        if (!found) {
            Counter c = new Counter();
            c.value = id;
            screenStack.appendValue(c);
        }
    }
    /**
     * Reads the entry that prevValue gives for the last one without removing anything, returning
     * -1 when that is null.
     */
    int popScreenId() {
        Counter last = new Counter();
        last = screenStack.getLastValue(last);
        Counter prev = screenStack.prevValue(last);
        if (prev != null) {
            return prev.value;
        }
        return -1;
    }
    void clearScreenStack() {
        Counter c = new Counter();
        // Removes the head entry until the list reports size 0.
        while (screenStack.getSize() > 0) {
            screenStack.getValueAt(0, c);
            c = null;
            screenStack.removeAt(0);
        }
    }
}
