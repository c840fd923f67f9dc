/*
 * Runs a screen that cycles three title images and shows the level number and a bottom soft-key
 * bar. It then reveals eight text images one at a time beside a bobbing character, and finally
 * serves a queue of unlock notices. Most of its state lives in static fields. update() drives
 * stage from 0 to 1 to 2, and in stage 2 it raises phase by one every six calls until it reaches
 * 8. A key or tap before phase 8 jumps straight to the finished state. After that, keys and
 * bottom-bar taps switch to screen 5 or 7. The constructor and onEnter unlock skins from
 * achievement counters and set noticeState, and update() turns that into at most one message per
 * call.
 */
import javax.microedition.lcdui.Image;

class MenuScreen4 extends BaseScreen {
    static final int STATE_INTRO = 0;
    static final int STATE_TITLE = 1;
    static final int STATE_PLAY = 2;
    static final int STATE_OVER = 3;
    static int phase;
    static int frameCounter;
    static boolean blinkOn;
    static int level;
    static int stage;
    Image titleImage;
    Image titleImage1;
    Image titleImage0;
    Image scoreIcon;
    Image digitsImage;
    /**
     * This value is also the final phase. phase counts how many of the eight text frames are
     * currently shown.
     */
    static final int MAX_GAME_OVER_FRAMES = 8;
    Image[] gameOverFrames;
    Image dieImage1;
    Image dieImage2;
    Image dieImageAlt;
    Image nevisSheet;
    /**
     * Notice states come in pairs. An even value queues a message for update() to show, and the
     * odd value after it marks that message as shown. NOTICE_DONE ends the queue.
     */
    static final int NOTICE_HELPER = 0;
    static final int NOTICE_HELPER_SHOWN = 1;
    static final int NOTICE_FOREST = 2;
    static final int NOTICE_FOREST_SHOWN = 3;
    static final int NOTICE_PENGUINS = 4;
    static final int NOTICE_PENGUINS_SHOWN = 5;
    static final int NOTICE_RABBITS = 6;
    static final int NOTICE_RABBITS_SHOWN = 7;
    static final int NOTICE_ACHIEVEMENTS = 8;
    static final int NOTICE_ACHIEVEMENTS_SHOWN = 9;
    static final int NOTICE_DONE = 10;
    static int noticeState;
    Point2[] pinPositions;
    static final int ZERO_A = 0;
    static final int ZERO_B = 0;
    static final int ZERO_C = 0;
    static final int VAL_90 = 90;
    static final int VAL_11 = 11;
    static final int VAL_230 = 230;
    static final int VAL_4 = 4;
    static final int VAL_140 = 140;
    static final int VAL_230_2 = 230;
    static final int VAL_137 = 137;
    static final int VAL_193 = 193;
    static final int VAL_137_2 = 137;
    static final int VAL_191 = 191;
    static final int VAL_6 = 6;
    static final int ZERO_D = 0;
    static final int SOFT_KEY_BAR_Y = 296;
    static final int VAL_24 = 24;
    static final int VAL_6_2 = 6;
    /**
     * Eight (x, y) pairs, one per text frame; frame i uses indexes 2i and 2i+1. Each frame jitters
     * within one pixel of its pair, so frame 0 stays within x 15..17 and y 30..32.
     */
    static final int[] pinStartCoords = {16, 31, 60, 68, 84, 62, 141, 40, 33, 116, 93, 119, 129, 127, 166, 117};
    static final int PIN_COUNT = 33;
    static int animFrame;
    static boolean toggle1s;
    static long lastFrameTime;
    static long lastToggleTime;

    MenuScreen4() {
        this.gameOverFrames = new Image[8];
        this.pinPositions = new Point2[8];
        frameCounter = 0;
        phase = 0;
        blinkOn = false;
        level = 1;
        noticeState = NOTICE_DONE;
        this.loadImages();
        GameCanvas.playMusic(13, false);
        // At most one skin unlocks per construction. The first of skins 4, 3 and 2 that is still
        // locked and whose counter has reached its threshold (1000, 1000, 300) is enabled and
        // saved. The rest wait for onEnter. If nothing unlocks, the achievement check is queued
        // instead.
        if (!SkinManager.getSkin(4).enabled && AchieveManager.getDummyCount() >= 1000) {
            noticeState = NOTICE_FOREST;
            SkinManager.getSkin(4).enabled = true;
            SkinManager.saveSkinsStatic();
        } else if (!SkinManager.getSkin(3).enabled && AchieveManager.getIceCount() >= 1000) {
            noticeState = NOTICE_PENGUINS;
            SkinManager.getSkin(3).enabled = true;
            SkinManager.saveSkinsStatic();
        } else if (!SkinManager.getSkin(2).enabled && AchieveManager.getFootprintCount() >= 300) {
            noticeState = NOTICE_RABBITS;
            SkinManager.getSkin(2).enabled = true;
            SkinManager.saveSkinsStatic();
        } else {
            noticeState = NOTICE_ACHIEVEMENTS;
        }

        // The level shown is the stored stage plus one, so a stored stage of 0 displays 1.
        level = GameController.storage.getStage() + 1;
        for (int i = 0; i < 8; i += 1) {
            this.pinPositions[i] = new Point2();
        }

        for (int i = 0; i < 8; i += 1) {
            this.pinPositions[i].setXY(pinStartCoords[i * 2], pinStartCoords[i * 2 + 1]);
        }
    }

    void releaseResources() {
        this.titleImage = null;
        this.titleImage1 = null;
        this.titleImage0 = null;
        this.scoreIcon = null;
        this.digitsImage = null;
        for (int i = 0; i < 8; i += 1) {
            this.gameOverFrames[i] = null;
        }

        this.dieImage1 = null;
        this.dieImage2 = null;
        this.dieImageAlt = null;
        this.nevisSheet = null;
    }

    void loadImages() {
        this.titleImage = Bytes.loadImage("Menu_Title.png");
        this.titleImage1 = Bytes.loadImage("Menu_Title1.png");
        this.titleImage0 = Bytes.loadImage("Menu_Title0.png");
        this.scoreIcon = Bytes.loadImage("Number_5_Obj_1.png");
        this.digitsImage = Bytes.loadImage("Number_5_W13.png");
        String frameName = "";
        for (int i = 0; i < 8; i += 1) {
            frameName = new StringBuffer().append("Game_Over_Text_").append(i + 1).append(".png").toString();
            this.gameOverFrames[i] = Bytes.loadImage(frameName);
        }

        this.dieImage1 = Bytes.loadImage("Character_Die_1.png");
        this.dieImage2 = Bytes.loadImage("Character_Die_2.png");
        this.dieImageAlt = Bytes.loadImage("Character_Die_2.png");
        this.nevisSheet = Bytes.loadImage("Nevi_All_H24.png");
    }

    int handleKeyPress(Tally2 event) {
        // Any key before the animation ends only skips it: stage jumps to STATE_PLAY and all eight
        // frames appear at once. The key itself is not acted on.
        if (phase != MAX_GAME_OVER_FRAMES) {
            stage = STATE_PLAY;
            phase = MAX_GAME_OVER_FRAMES;
            return 0;
        }

        // Once the animation is done, -7 goes to screen 5 and 35 (Canvas.KEY_POUND) goes to screen
        // 7. Other keys do nothing.
        switch (event.value) {
            case -7:
                GameController.changeScreen(5, 0, 0, 0, true);
                break;
            case 35:
                GameController.changeScreen(7, 0, 0, 0, true);
        }

        return 0;
    }

    int handlePointerDown(IntTriple iPoint) {
        return 0;
    }

    int handlePointerUp(IntTriple iPoint) {
        Point2 point = new Point2();
        point.x = iPoint.a;
        point.y = iPoint.b;
        // A tap skips the unfinished animation in the same way as handleKeyPress.
        if (phase != MAX_GAME_OVER_FRAMES) {
            stage = STATE_PLAY;
            phase = MAX_GAME_OVER_FRAMES;
            return 0;
        }

        // The bar at y 296 and below is split into 80-pixel columns. x 80..159 opens screen 7, x
        // 160..239 opens screen 5, and the leftmost column does nothing. For example, x = 100
        // gives 100/80 = 1, which is screen 7.
        if (point.y >= SOFT_KEY_BAR_Y) {
            switch (point.x / 80) {
                case 1:
                    GameController.changeScreen(7, 0, 0, 0, true);
                    break;
                case 2:
                    GameController.changeScreen(5, 0, 0, 0, true);
            }
        }

        return 0;
    }

    int update(int x, int y) {
        long now = System.currentTimeMillis();
        long nowSecond = System.currentTimeMillis();
        // The title frame steps every 200 ms and toggle1s flips every second, both by wall clock,
        // however often update() runs.
        if (now - lastFrameTime >= 200L) {
            lastFrameTime = now;
            animFrame += 1;
        }

        if (nowSecond - lastToggleTime >= 1000L) {
            lastToggleTime = nowSecond;
            toggle1s = !toggle1s;
        }

        // blinkOn and phase advance every sixth call instead, so revealing all eight frames takes
        // 48 calls after stage reaches STATE_PLAY.
        frameCounter += 1;
        if (frameCounter >= 6) {
            blinkOn = !blinkOn;
            frameCounter = 0;
            if (phase < MAX_GAME_OVER_FRAMES && STATE_PLAY == stage) {
                phase += 1;
            }
        }

        // Stage moves from 0 to 1 to 2 on consecutive calls. The notice queue is served only in
        // stage 2, and only once phase has reached its final value.
        switch (stage) {
            case 0:
                stage = STATE_TITLE;
                break;
            case 1:
                stage = STATE_PLAY;
                break;
            case 2:
                if (phase < MAX_GAME_OVER_FRAMES) {
                    break;
                }

                // Each call shows at most one notice and then moves the state to its shown value,
                // so the message is not repeated. onEnter later decides what comes next.
                if (noticeState == NOTICE_HELPER) {
                    GameController.showMessage("得到了帮手豆泡泡.", 0, 0);
                    noticeState = NOTICE_HELPER_SHOWN;
                    break;
                }

                if (noticeState == NOTICE_FOREST) {
                    GameController.showMessage("可以使用布景精灵树林.", 0, 0);
                    noticeState = NOTICE_FOREST_SHOWN;
                    break;
                }

                if (noticeState == NOTICE_PENGUINS) {
                    GameController.showMessage("可以使用布景企鹅之家.", 0, 0);
                    noticeState = NOTICE_PENGUINS_SHOWN;
                    break;
                }

                if (noticeState == NOTICE_RABBITS) {
                    GameController.showMessage("可以使用布景疯狂兔子.", 0, 0);
                    noticeState = NOTICE_RABBITS_SHOWN;
                    break;
                }

                if (noticeState == NOTICE_ACHIEVEMENTS) {
                    // The achievement notice repeats while buildUnlockMessage returns a positive
                    // count, because onEnter sends NOTICE_ACHIEVEMENTS_SHOWN back to
                    // NOTICE_ACHIEVEMENTS. A zero result ends the queue at NOTICE_DONE.
                    if (AchieveManager.buildUnlockMessage("", 4096) > 0) {
                        noticeState = NOTICE_ACHIEVEMENTS_SHOWN;
                        GameController.showMessage(AchieveManager.lastMessage, 0, 0);
                        break;
                    }

                    noticeState = NOTICE_DONE;
                }
        }

        // Only frames already revealed jitter. Each axis moves by Bytes.randomInt(-2, 2) and is
        // then clamped to one pixel either side of its start coordinate.
        for (int i = 0; i < phase; i += 1) {
            this.pinPositions[i].x = Bytes.clamp(this.pinPositions[i].x + Bytes.randomInt(-2, 2),
                    pinStartCoords[i * 2] - 1, pinStartCoords[i * 2] + 1);
            this.pinPositions[i].y = Bytes.clamp(this.pinPositions[i].y + Bytes.randomInt(-2, 2),
                    pinStartCoords[i * 2 + 1] - 1, pinStartCoords[i * 2 + 1] + 1);
        }

        super.update(x, y);
        return 0;
    }

    int render(int x, int y) {
        // animFrame modulo 3 picks Menu_Title, Menu_Title0 and Menu_Title1 in turn.
        if (animFrame % 3 == 0) {
            Bytes.drawImage(this.titleImage, MenuScreen.title1X, MenuScreen.title1Y);
        }

        if (animFrame % 3 == 1) {
            Bytes.drawImage(this.titleImage0, MenuScreen.title1X, MenuScreen.title1Y);
        }

        if (animFrame % 3 == 2) {
            Bytes.drawImage(this.titleImage1, MenuScreen.title1X, MenuScreen.title1Y);
        }

        this.drawScore();
        // The text frames and the character appear only in STATE_PLAY. The number and the bar are
        // drawn in every stage.
        if (stage == STATE_PLAY) {
            this.drawPins(phase);
            this.drawCharacter();
        }

        return 0;
    }

    void drawScore() {
        // Displays level, not a score. drawNumber returns the width it used, and that width places
        // the icon to the left of the digits. For example, digits 26 wide and an icon 20 wide put
        // the icon at 230 - 46 + 1 = 185, y 11.
        int score = level;
        Rect savedClip = new Rect();
        ClipHelper.moveClip(savedClip);
        int digitW = GameCanvas.drawNumber(230, 4,
                this.digitsImage, score, 3, -1);
        int spriteW = this.scoreIcon.getWidth();
        Bytes.drawImage(this.scoreIcon, 230 - (spriteW + digitW) + 1, 11);
        // Each section is drawn from rows 1, 5 and 5 of the bar sheet respectively.
        this.drawNevisBar(1, 5, 5);
    }

    void drawPins(int drawCount) {
        // drawCount is the current phase, so frame i appears once phase passes i.
        for (int i = 0; i < drawCount; i += 1) {
            Bytes.drawImage(this.gameOverFrames[i], this.pinPositions[i].x, this.pinPositions[i].y);
        }
    }

    void drawCharacter() {
        Bytes.drawImage(this.dieImage1, 140, 230);
        // Both upper images are loaded from Character_Die_2.png, so blinkOn only moves that image
        // between y 191 and y 193: a 2-pixel bob every six update calls. The lower image stays at
        // (140, 230).
        if (blinkOn) {
            Bytes.drawImage(this.dieImageAlt, 137, 191);
        } else {
            Bytes.drawImage(this.dieImage2, 137, 193);
        }
    }

    /**
     * Fills a destW-wide area with full tileW strips, then one narrower strip for whatever width
     * is left. A zero or negative size draws nothing, and tileW is capped at destW. For example,
     * destW 50 with tileW 16 draws strips at destX, +16 and +32, plus a 2-pixel strip at +48.
     */
    static void drawTiled(int destX, int destY, int destW, int destH, Image tileSrc, int srcW, int srcH, int tileW, int tileH) {
        if (destW <= 0 || destH <= 0) {
            return;
        }

        if (destW < tileW) {
            tileW = destW;
        }
        if (tileH > destH) {
            destH = destH;
        }

        int tilesX = destW / tileW;
        int i = 0;
        while (i < tilesX) {
            Bytes.drawRegion(tileSrc, destX + i * tileW, destY, tileW, destH, srcW, srcH);
            i += 1;
        }

        int remW = destW % tileW;
        if (remW != 0) {
            Bytes.drawRegion(tileSrc, destX + i * tileW, destY, remW, destH, srcW, srcH);
        }
    }

    void drawNevisBar(int section0, int section1, int section2) {
        // Three pieces, each 24 high at y 296, span the bottom bar: x 0..90, 91..159 and 160..239.
        // Each call passes the column's own x and section*24 as its last two arguments, so section
        // 5 passes 120.
        Bytes.drawRegion(this.nevisSheet, 0, 296, 91, 24, 0, section0 * 24);
        Bytes.drawRegion(this.nevisSheet, 91, 296, 69, 24, 91, section1 * 24);
        Bytes.drawRegion(this.nevisSheet, 160, 296, 80, 24, 160, section2 * 24);
    }

    /**
     * From a shown state, this queues the next unlock. Starting from NOTICE_HELPER_SHOWN, all
     * three skin checks are tried in order before the achievement check is queued. Pending states
     * and NOTICE_DONE are left unchanged.
     */
    void onEnter() {
        // each case falls through to the next unlock check when nothing was unlocked
        switch (noticeState) {
            case NOTICE_HELPER_SHOWN:
                if (!SkinManager.getSkin(4).enabled && AchieveManager.getDummyCount() >= 1000) {
                    noticeState = NOTICE_FOREST;
                    SkinManager.getSkin(4).enabled = true;
                    SkinManager.saveSkinsStatic();
                    return;
                }
            case NOTICE_FOREST_SHOWN:
                if (!SkinManager.getSkin(3).enabled && AchieveManager.getIceCount() >= 1000) {
                    noticeState = NOTICE_PENGUINS;
                    SkinManager.getSkin(3).enabled = true;
                    SkinManager.saveSkinsStatic();
                    return;
                }
            case NOTICE_PENGUINS_SHOWN:
                if (!SkinManager.getSkin(2).enabled && AchieveManager.getFootprintCount() >= 300) {
                    noticeState = NOTICE_RABBITS;
                    SkinManager.getSkin(2).enabled = true;
                    SkinManager.saveSkinsStatic();
                    return;
                }
            // Both states lead back to the achievement check, so it runs again until it finds
            // nothing.
            case NOTICE_RABBITS_SHOWN:
            case NOTICE_ACHIEVEMENTS_SHOWN:
                noticeState = NOTICE_ACHIEVEMENTS;
                break;
            default:
                break;
        }
    }
}
