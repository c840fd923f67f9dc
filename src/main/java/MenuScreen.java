/*
 * Shows the title screen: a background, blinking title and touch images, and five title parts
 * whose coordinates are static fields. update() toggles the blink every 200 ms and replays music
 * track 3 once the 20 s timer fires. Once a key or tap sets started, it drives a chained exit in
 * which each part begins moving only after the previous one has left the screen, and then changes
 * to screen 3. Because the coordinates are static and outlive the instance, reset() puts them back
 * before the slide can run again.
 */
import javax.microedition.lcdui.Image;

// Title screen: the touch prompt blinks; a key press or tap slides the title
// parts off screen and then changes to screen 3.
class MenuScreen extends BaseScreen {

    Image titleBackground;  // Menu_Title
    Image titleFrame1;      // Menu_Title1
    Image titleFrame2;      // Menu_Title2
    Image titleFrame3;      // Menu_Title3
    Image titleFrame4;      // Menu_Title4
    Image titleFrame5;      // Menu_Title5
    Image titleFrame6;      // Menu_Title6
    Image touchImage;    // Menu_Title_Touch
    Image corpImage;     // Menu_Title_Corp

    static boolean  blinkOn;    // Menu_Title1 and Menu_Title_Touch blink
    static long     lastBlinkTime;
    static int    menuTimer;

    static boolean  autoStarted;    // set once the 20 s music timer has fired
    static long     autoStartTime;   // when the music timer fires

    // Menu_Title
    static int titleX = 0;
    static int titleY = 0;

    // Menu_Title1
    static int title1X = 0;
    static int title1Y = 0;

    // Menu_Title2
    static int title2X = 70;
    static int title2Y = 98;

    // Menu_Title3
    static int title3X = 18;
    static int title3Y = 132;

    // Menu_Title4
    static int title4X = 159;
    static int title4Y = 110;

    // Menu_Title5
    static int title5X = 18;
    static int title5Y = 221;

    // Menu_Title6
   static int title6X = 80;
   static int title6Y = 167;

    static final int FOOTER_Y      = 231;
    static final int SCREEN_HEIGHT = 304;
    static final int ORIGIN        = 0;

    static final int SHOW_DELAY       = 200;  // blink toggle interval in ms
    static final int AUTO_START_DELAY = 20000;  // 20 s

    static int menuOffset   = 0; 
    static int menuHeight   = 0;
    static int menuY        = 0;
    static int menuX        = 125;
    static int menuWidth    = 115;

    static int footerX = 250;
    static int footerY = 10;
    static int gapX    = 40;
    static int gapY    = 146;
    static int menuAnchorX = 0;

    static int slideStartX = 140;
    static int slideStartY = 125;
    static int slideEndX   = 170;
    static int slideEndY   = 30;

    /**
     * Two packed 24-bit RGB colours, built once when the class loads.
     */
    static int[] gradientColors = new int[2];
    static {
        gradientColors[0] = ColorBits.packRgb888(143, 225, 231);
        gradientColors[1] = ColorBits.packRgb888(219, 251, 255);
    }

    static final int MARGIN = 15;

    /**
     * frameCount counts frames since started; idleFrames counts frames after the last part has
     * left the screen.
     */
    int frameCount;
    boolean started;
    int idleFrames;
    int menuIndex;

    /**
     * reset() runs first so the parts start in place even after an earlier slide moved the shared
     * statics; onEnter runs last, after images and timers exist.
     */
    MenuScreen() {
        blinkOn = false;
        reset();
        loadImages();
        lastBlinkTime = System.currentTimeMillis();
        GameCanvas.playMusic(3, true);
        onEnter();
    }

    void releaseResources() {
        titleBackground = null;
        titleFrame1    = null;
        touchImage  = null;
        corpImage   = null;
    }

    // puts the parts that slide off back in place
    static void reset() {
        title2Y = 98;
        title3Y = 132;
        title4Y = 110;
        title5Y = 221;
        title6X = 80;
    }

    void loadImages() {
        titleBackground = Bytes.loadImage("Menu_Title.png");
        titleFrame1     = Bytes.loadImage("Menu_Title1.png");
        titleFrame2     = Bytes.loadImage("Menu_Title2.png");
        titleFrame3     = Bytes.loadImage("Menu_Title3.png");
        titleFrame4     = Bytes.loadImage("Menu_Title4.png");
        titleFrame5     = Bytes.loadImage("Menu_Title5.png");
        titleFrame6     = Bytes.loadImage("Menu_Title6.png");
        touchImage   = Bytes.loadImage("Menu_Title_Touch.png");
        corpImage    = Bytes.loadImage("Menu_Title_Corp.png");
        menuTimer    = 0; 
        autoStartTime = System.currentTimeMillis() + AUTO_START_DELAY;
        autoStarted  = false;
    }

    /**
     * Only key code -5 starts the exit; other keys do nothing, and every key returns 0.
     */
    int handleKeyPress(Tally2 event) {
        switch (event.value) {
            case -5:
                if (!started) {
                    started = true;
                }
                return 0;
        }
        return 0;
    }

    int handlePointerDown(IntTriple event) {
        return 0;
    }

    /**
     * Releasing a tap starts the exit; pressing does not.
     */
    int handlePointerUp(IntTriple event) {
        if (!started) {
            started = true;
        }
        return 0;
    }

    int update(int x, int y) {
        if (started) {
            frameCount++;
            // Chained slide: title6 moves right 10 px per frame and, starting at 80, passes 240 on
            // frame 17; title4 then rises 10 px per frame from 110 and goes below 0 twelve frames
            // later, and title2, title3 and title5 follow in turn.
            title6X += 10;
            if (title6X > 240) {
                title4Y -= 10;
            }
            if (title4Y < 0) {
                title2Y -= 14;
            }
            if (title2Y < 0) {
                title3Y -= 20;
            }
            if (title3Y < 0) {
                title5Y -= 30;
            }
            if (title5Y < 0) {
                idleFrames++;
            }
            // After title5 leaves, the change to screen 3 comes on the 21st frame counted by
            // idleFrames.
            if (title5Y < 0 && idleFrames > 20) {
                GameController.changeScreen(3, 0, 0, 0, true);
            }
        }
        long now = System.currentTimeMillis();
        // The blink toggles once 200 ms have passed since the last toggle, giving roughly 200 ms
        // on and 200 ms off.
        if (now - lastBlinkTime >= SHOW_DELAY) {
            lastBlinkTime = now;
            blinkOn = !blinkOn;
        }
        // The music timer fires only once per loadImages, since autoStarted stays set; track 3
        // restarts only if music was not stopped.
        if (now >= autoStartTime && !autoStarted) {
            autoStartTime = now + AUTO_START_DELAY;
            autoStarted = true;
            if (!GameCanvas.musicStopped) {
                GameCanvas.playMusic(3, true);
            }
        }
        if (autoStarted) {
        }
        super.update(x, y);
        return 0;
    }

    int render(int x, int y) {
        Bytes.drawImage(titleBackground, titleX, titleY);
        if (blinkOn) {
            Bytes.drawImage(titleFrame1, title1X, title1Y);
            // Centred on the 240 px width: a 100 px wide image is drawn at x 70.
            Bytes.drawImage(touchImage, (240 - touchImage.getWidth()) / 2, 230);
        }
        Bytes.drawImage(titleFrame2, title2X, title2Y);
        Bytes.drawImage(titleFrame3, title3X, title3Y);
        Bytes.drawImage(titleFrame4, title4X, title4Y);
        Bytes.drawImage(titleFrame5, title5X, title5Y);
        Bytes.drawImage(titleFrame6, title6X, title6Y);
        if (blinkOn) {
            Bytes.drawImage(touchImage, (240 - touchImage.getWidth()) / 2, 230);
        }
        Bytes.drawImage(corpImage, (240 - corpImage.getWidth()) / 2, 10);
        return 0;
    }

    /**
     * Each newly unlocked achievement adds 10 to both the time limit and the cookie count, so 2
     * unlocks add 20, and the unlock message is shown; achievements are saved only when
     * GameData.saveData returns 0 or less. With no unlocks, music track 3 plays instead.
     */
    void onEnter() {
        String msg = "";
        int achieved = AchieveManager.buildUnlockMessage(msg, 4096);
        if (achieved > 0) {
            GameController.showMessage(AchieveManager.lastMessage, 0, 0);
            GameData.setTimeLimit(GameData.getTimeLimit() + achieved * 10);
            AchieveManager.setCookieCount(AchieveManager.getCookieCount() + achieved * 10);
            if (GameData.saveData() <= 0) {
                AchieveManager.saveAchievements();
            }
        } else {
            GameCanvas.playMusic(3, true);
        }
    }
}
