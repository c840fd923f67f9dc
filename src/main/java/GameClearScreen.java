/*
 * Shows the level-clear results screen. The constructor first folds the finished round into a
 * score, a rating, a best-score update, unlocks and saved data, then loads the graphics. Each
 * update after the first advances frameCount, and at fixed frame numbers it moves phase forward.
 * The draw methods reveal the header, bubbles, score rows, rating, banner and footer as phase
 * passes each threshold. A key or tap skips straight to the end, after which input leaves the
 * screen. Reward notices are chained through eventStep: an even value queues a message, update
 * shows it and makes the value odd, and onEnter picks the next reward.
 */
import javax.microedition.lcdui.Image;

class GameClearScreen extends BaseScreen {

    /**
     * Phase values. PHASE_ZERO_B shares the value 0, so tests against either constant match the
     * same opening phase.
     */
    static final int PHASE_ZERO = 0;
    static final int PHASE_ONE = 1;
    static final int PHASE_TWO = 2;
    static final int PHASE_THREE = 3;
    static final int PHASE_ZERO_B = 0;
    static final int PHASE_FOUR = 4;
    /**
     * These values are both frameCount numbers and phase values: when frameCount reaches one of
     * them, update sets phase to that same number. Draw code can then compare phase with >= to
     * keep earlier rows visible.
     */
    static final int PHASE_GOLD_ROW    = 19;
    static final int PHASE_SILVER_ROW    = 22;
    static final int PHASE_BRONZE_ROW    = 25;
    static final int PHASE_TOTAL    = 28;
    static final int PHASE_RATING    = 34;
    static final int PHASE_BANNER    = 36;
    static final int PHASE_BEST_RECORD    = 40;
    static final int PHASE_FOOTER    = 44;
    static final int PHASE_DONE    = 50;
    /**
     * Number of floating bubbles shown so far. It indexes bubbles and clearTextImages, so it must
     * stay within 0..5.
     */
    static int bubbleCount;
    static int bonusScore;
    static int targetScore;
    static int levelIndex;
    static int blueBubbleCount;
    static int goldBubbleCount;
    static int silverBubbleCount;
    static int pendingValue;
    static int frameCount;
    /**
     * 0 until the first update, 1 while the results animate, 2 once the animation is done or
     * skipped. In state 2, input leaves the screen.
     */
    static int screenState;
    static int phase;
    static boolean newRecord;
    static int clearRating;
    Image fontImageA, fontImageB;
    Image neviSheet;
    static final int maxBubbles = 5;
    Image[] clearTextImages = new Image[5];
    Image titleFrame0, titleFrame2, titleFrame1;
    Image[] clearObjImages = new Image[2];
    AnimationPlayer danceAnim;
    Image coinIcon, extraImage, goldIcon, timesIcon;
    Image numberDigits, numberDigitsLarge;
    Image unusedImage;
    Image wonIcon, bonusIcon, silverIcon, bronzeIcon, scoreLabel;
    Image pendingImage, spareImage, bestRecordImage, spareImage2;
    Image scoreDigitsA, scoreTableA, scoreDigitsB, scoreTableB, scoreDigitsRed;
    AnimationPlayer goldEffectAnim;
    Image ledgerImage, numberFontLarge;
    /**
     * Frame indices into neviSheet for the three footer cells. The value -1 in the middle slot
     * marks the last level of the mode.
     */
    static int[] footerFrames = new int[3];
    Image clearBanner;
    Point2[] bubbles = new Point2[5];
    Point2 ratingPos;
    Point2[] decorations;
    Image cashIcon;

    static final int EVENT_0 = 0;
    static final int EVENT_1 = 1;
    static final int EVENT_2 = 2;
    static final int EVENT_3 = 3;
    static final int EVENT_4 = 4;
    static final int EVENT_5 = 5;
    static final int EVENT_6 = 6;
    static final int EVENT_7 = 7;
    static final int EVENT_8 = 8;
    static final int EVENT_9 = 9;
    static final int EVENT_10 = 10;
    static final int EVENT_11 = 11;
    static final int EVENT_12 = 12;
    static final int EVENT_13 = 13;
    static final int EVENT_14 = 14;
    static final int EVENT_15 = 15;
    static final int EVENT_16 = 16;
    /**
     * Even values 4 to 14 queue a notice for update. Odd values mean the notice was shown and wait
     * for onEnter. 16 means nothing is pending.
     */
    static int eventStep;

    static final int ROW_Y_ZERO = 0;
    static final int FOOTER_Y = 296;
    static final int ROW_Y_24 = 24;
    static final int ROW_Y_7 = 7;
    static final int ROW_Y_6  = 6;
    static final int COL_ZERO_A = 0;
    static final int COL_ZERO_B = 0;
    static final int COL_ZERO_C = 0;
    static final int ROW_Y_8 = 8;
    static final int ROW_Y_3 = 3;

    static final int bubbleFrameSpan = 9;
    static final int ROW_Y_120 = 120;
    static final int ROW_Y_121 = 121;
    static final int ROW_Y_120_B = 120;
    static final int ROW_Y_9 = 9;
    static final int ROW_Y_145 = 145;
    static final int ROW_Y_121_B = 121;
    static final int ROW_Y_145_B = 145;
    static final int ROW_Y_9_B = 9;
    static final int ROW_Y_170 = 170;
    static final int ROW_Y_121_C = 121;
    static final int ROW_Y_170_B = 170;

    static final int ROW_Y_4 = 4;
    static final int ROW_Y_190 = 190;
    static final int ROW_Y_12 = 12;
    static final int ROW_Y_197 = 197;
    static final int ROW_Y_121_D = 121;
    static final int ROW_Y_197_B = 197;
    static final int ROW_Y_11 = 11;
    static final int ROW_Y_272 = 272;
    static final int OFFSET_NEG_2 = -2;
    static final int OFFSET_NEG_2_B = -2;

    static final int ROW_Y_130 = 130;
    static final int ROW_Y_203 = 203;
    static final int ROW_Y_137 = 137;
    static final int ROW_Y_200 = 200;
    static final int ROW_Y_149 = 149;
    static final int ROW_Y_95 = 95;
    static final int ROW_Y_153 = 153;
    static final int ROW_Y_116 = 116;
    static final int ROW_Y_105 = 105;
    static final int ROW_Y_87 = 87;
    static final int OFFSET_NEG_25 = -25;
    static final int COUNT_3 = 3;
    static final int COUNT_10 = 10;
    static final int ROW_Y_99 = 99;
    static final int ROW_Y_33 = 33;
    static final int ROW_Y_92 = 92;
    /**
     * Five x,y pairs, one per bubble. Bubble i starts at entries i*2 and i*2+1, and its jitter
     * stays within one pixel of this point.
     */
    static int[] bubbleStartPositions = {23, 37, 64, 38, 99, 36, 138, 36, 179, 37};
    static final int ROW_Y_126 = 126;
    static final int COL_ZERO_D = 0;
    static final int ROW_Y_185 = 185;
    static final int COL_ZERO_E = 0;
    static final int COUNT_3_B = 3;
    static final int ROW_Y_93 = 93;
    static final int ROW_Y_140 = 140;
    static final int ROW_Y_133 = 133;
    static final int ROW_Y_229 = 229;
    static final int COUNT_10_B = 10;
    static final int ROW_Y_246 = 246;
    static final String[] labelTable = {
        "\u91d1\u6ce1\u6ce1", "\u94f6\u6ce1\u6ce1", "\u94dc\u6ce1\u6ce1", "A", "B", "C", "D"
    };
    static final int ROW_Y_33_B = 33;
    static final int COUNT_10_C = 10;

    /**
     * animFrame steps every 200 ms to cycle the title images. blinkOn toggles every 1000 ms. Both
     * are static, so their timers carry over between instances.
     */
    static int animFrame;
    static boolean blinkOn;
    static long lastAnimTime;
    static long lastBlinkTime;

    /**
     * Resets every static field because static state would otherwise keep the previous clear's
     * values. It then computes results before loading images and placing the bubbles.
     */
    GameClearScreen() {
        ratingPos = new Point2();
        decorations = new Point2[2];
        if (GameDataManager.getCurrentLevel() > 0) {
            GameDataManager.setSlotValue(0);
        }
        GameScreen.roundCleared = false;
        bubbleCount = 0;
        frameCount = 0;
        bonusScore = 0;
        targetScore = 0;
        levelIndex = 0;
        blueBubbleCount = 0;
        goldBubbleCount = 0;
        silverBubbleCount = 0;
        newRecord = false;
        // Placeholder rating; loadLevelState overwrites it before anything reads it.
        clearRating = 6;
        goldEffectAnim = null;
        screenState = 0;
        phase = 0;
        eventStep = 16;
        // Must run before loadImages, which reads clearRating to decide whether to create
        // goldEffectAnim.
        loadLevelState();
        loadImages();
        for (int i = 0; i < 5; i++) bubbles[i] = new Point2();
        // Each bubble starts at its pair in bubbleStartPositions; update only jitters it around
        // that point.
        for (int i = 0; i < 5; i++) bubbles[i].setXY(bubbleStartPositions[i * 2], bubbleStartPositions[i * 2 + 1]);
        // The rating graphic starts at a random point with x in 149..153 and y in 95..116, then
        // bobs from there.
        ratingPos.setXY(Bytes.randomInt(149, 153), Bytes.randomInt(95, 116));
        for (int i = 0; i < 2; i++) decorations[i] = new Point2();
        decorations[0].setXY(126, 0);
        decorations[1].setXY(185, 0);
    }

    void releaseImages() {
        titleFrame0 = null;
        titleFrame2 = null;
        titleFrame1 = null;
        fontImageA = null;
        fontImageB = null;
        neviSheet = null;
        for (int i = 0; i < 5; i++) clearTextImages[i] = null;
        clearObjImages[0] = null;
        clearObjImages[1] = null;
        danceAnim = null;
        coinIcon = null;
        goldIcon = null;
        timesIcon = null;
        numberDigits = null;
        numberDigitsLarge = null;
        silverIcon = null;
        bronzeIcon = null;
        scoreLabel = null;
        wonIcon = null;
        pendingImage = null;
        spareImage = null;
        bestRecordImage = null;
        scoreDigitsA = null;
        scoreTableA = null;
        scoreDigitsB = null;
        scoreTableB = null;
        scoreDigitsRed = null;
        bonusIcon = null;
        goldEffectAnim = null;
        ledgerImage = null;
        numberFontLarge = null;
        clearBanner = null;
    }

    /**
     * Computes the clear score and rating from SaveData counters and records a new best for the
     * stage. On the first clear it adds achievement counts, then marks the stage cleared. It may
     * unlock the next stage, credits the bonus, saves, and picks the first reward notice for
     * eventStep.
     */
    void loadLevelState() {
        // Integer division keeps only the hundreds and up, e.g. 1234 becomes 12.
        goldBubbleCount = SaveData.getPackId() / 100;
        blueBubbleCount = SaveData.getSkinIndex();
        bonusScore = SaveData.getRoundNumber();
        silverBubbleCount = SaveData.getCursorPos();
        // blue bubbles score as a triangular series, three points per step
        targetScore = goldBubbleCount + (blueBubbleCount + 1) * blueBubbleCount / 2 * 3 + silverBubbleCount;
        clearRating = GameController.storage.getGameState().ratingFor(GameController.storage.getStage(), targetScore);
        boolean newGoldFlag = false;
        PackInfoManager levels = GameController.storage.getLevelData();
        int oldScore = levels.getScore(GameController.storage.getStage());
        // Only a strictly higher score counts as a record. The running total then grows by the
        // difference, e.g. old 40 and new 47 adds 7, not 47.
        if (oldScore < targetScore) {
            levels.setScore(GameController.storage.getStage(), targetScore);
            newRecord = true;
            GameData.setScore(GameData.getScore() + targetScore - oldScore);
            int oldGoal = GameController.storage.getGameState().ratingFor(GameController.storage.getStage(), oldScore);
            // getBestScores holds a count for each rating 0..2. The stage's old rating bucket
            // loses one and its new bucket gains one, so each stage is counted in at most one
            // bucket. newGoldFlag is set only when the new rating lands in 0..2.
            if (oldGoal <= 2) {
                int[] best = GameData.getBestScores();
                best[oldGoal]--;
            }
            if (clearRating <= 2) {
                int[] best = GameData.getBestScores();
                best[clearRating]++;
                newGoldFlag = true;
            }
            GameCanvas.playMusic(14, false);
        } else {
            newRecord = false;
            GameCanvas.playMusic(12, false);
        }
        // Unlock state 2 marks a stage already cleared, so the per-type counters grow only on the
        // first clear. On that clear, each level of the game state adds one to the counter for its
        // main type 0, 1 or 2.
        if (levels.isUnlocked(GameController.storage.getStage()) != 2) {
            int picCount = AchieveManager.getPictureCount();
            int lbCount = AchieveManager.getLbCount();
            int rbCount = AchieveManager.getRbCount();
            for (int i = 0; i < GameController.storage.getGameState().getLevelCount(); i++) {
                switch (GameController.storage.getGameState().getState(i).getMainType()) {
                case 0: picCount++; break;
                case 1: lbCount++; break;
                case 2: rbCount++; break;
                }
            }
            AchieveManager.setPictureCount(picCount);
            AchieveManager.setLbCount(lbCount);
            AchieveManager.setRbCount(rbCount);
        }
        levels.setUnlocked(GameController.storage.getStage(), 2);
        SaveData.removeCookie(GameController.storage.getStage());
        // The bonus is added to both the time limit and the cookie count on every clear, not only
        // on records.
        int timeLimit = GameData.getTimeLimit();
        GameData.setTimeLimit(bonusScore + timeLimit);
        AchieveManager.setCookieCount(AchieveManager.getCookieCount() + bonusScore);
        // Achievements are saved when saveData returns zero or less.
        if (GameData.saveData() <= 0) {
            AchieveManager.saveAchievements();
        }
        levelIndex = GameController.storage.getStage();
        clearBanner = null;
        // The next stage unlocks only if this is not the last stage, the next is still locked (0),
        // and getRankCount is at least clearRating. Example: rank count 3 with rating 2 unlocks;
        // with rating 4 it does not. The banner image is loaded only then, which is what later
        // makes drawScoreboard show it.
        if (levelIndex < levels.levelCount() - 1 && levels.isUnlocked(levelIndex + 1) == 0 && GameController.storage.getGameState().getRankCount() >= clearRating) {
            levels.setUnlocked(levelIndex + 1, 1);
            clearBanner = Bytes.loadImage("Game_Clear_Obj_11.png");
        }
        levels.savePack(GameDataManager.getCurrentLevel());
        // Only the first reward whose condition holds is granted here; onEnter grants later ones
        // in the same order after each notice. If none applies, 14 queues the achievement check.
        if (!CharacterStore.isBought(1) && newGoldFlag) {
            eventStep = 4;
            CharacterStore.markBought(1);
            CharacterStore.save();
        } else if (!SkinManager.getSkin(4).enabled && AchieveManager.getDummyCount() >= 1000) {
            eventStep = 6;
            SkinManager.getSkin(4).enabled = true;
            SkinManager.saveSkinsStatic();
        } else if (!SkinManager.getSkin(3).enabled && AchieveManager.getIceCount() >= 1000) {
            eventStep = 8;
            SkinManager.getSkin(3).enabled = true;
            SkinManager.saveSkinsStatic();
        } else if (!SkinManager.getSkin(2).enabled && AchieveManager.getFootprintCount() >= 300) {
            eventStep = 10;
            SkinManager.getSkin(2).enabled = true;
            SkinManager.saveSkinsStatic();
        } else if (!SkinManager.getSkin(1).enabled && levelIndex >= 9) {
            eventStep = 12;
            SkinManager.getSkin(1).enabled = true;
            SkinManager.saveSkinsStatic();
        } else {
            eventStep = 14;
        }
        PackManager.setStars(GameDataManager.getCurrentLevel(), GameController.storage.getLevelData().countAllDone());
        PackManager.save("pack_list_info.txt");
    }

    /**
     * Loads every image the draw methods use and starts the dance animation. It also fixes the
     * footer frames according to whether the cleared stage is the last one.
     */
    void loadImages() {
        System.out.println("1111111111111");
        titleFrame0 = Bytes.loadImage("Menu_Title.png");
        titleFrame2 = Bytes.loadImage("Menu_Title1.png");
        titleFrame1 = Bytes.loadImage("Menu_Title0.png");
        neviSheet = Bytes.loadImage("Nevi_All_H24.png");
        danceAnim = new AnimationPlayer();
        danceAnim.setListener(GameCanvas.appClock);
        danceAnim.parseStream("ani_charic_dance_big.txt");
        danceAnim.start(true);
        String s = "";
        for (int i = 0; i < 5; i++) {
            String fname = new StringBuffer().append("Game_Clear_Text_").append(i + 1).append(".png").toString();
            clearTextImages[i] = Bytes.loadImage(fname);
        }
        clearObjImages[0] = Bytes.loadImage("Game_Clear_Obj_12.png");
        clearObjImages[1] = Bytes.loadImage("Game_Clear_Obj_13.png");
        coinIcon = Bytes.loadImage("Game_Clear_Obj_01.png");
        goldIcon = Bytes.loadImage("Game_Clear_Obj_05.png");
        timesIcon = Bytes.loadImage("Game_Clear_Obj_04.png");
        numberDigits = Bytes.loadImage("Number_1_W10.png");
        numberDigitsLarge = Bytes.loadImage("Number_5_W13.png");
        wonIcon = Bytes.loadImage("Number_5_won.png");
        bonusIcon = Bytes.loadImage("Game_Clear_Obj_07.png");
        silverIcon = Bytes.loadImage("Game_Clear_Obj_02.png");
        bronzeIcon = Bytes.loadImage("Game_Clear_Obj_03.png");
        scoreLabel = Bytes.loadImage("Game_Clear_Obj_10.png");
        bestRecordImage = Bytes.loadImage("Score_Bestrecord.png");
        scoreDigitsA = Bytes.loadImage("Score_Large_1_W80.png");
        scoreDigitsB = Bytes.loadImage("Score_Large_2_W80.png");
        scoreDigitsRed = Bytes.loadImage("Score_Large_1_R.png");
        scoreTableA = Bytes.loadImage("Score_Large_1_W80.png");
        scoreTableB = Bytes.loadImage("Score_Large_2_W80.png");
        // goldEffectAnim exists only for rating 0, so every start, update and draw of it is
        // guarded by clearRating == 0 or a null check.
        if (clearRating == 0) {
            goldEffectAnim = new AnimationPlayer();
            goldEffectAnim.setListener(GameCanvas.appClock);
            goldEffectAnim.parseStream("ani_clear_gold_effect.txt");
        }
        ledgerImage = Bytes.loadImage("Number_5_Obj_1.png");
        numberFontLarge = Bytes.loadImage("Number_5_W13.png");
        PackLoader.clearedLevel = GameController.storage.getStage();
        // On the last stage the middle footer cell gets -1, which drawFooter turns into a fixed
        // source cell instead of footerFrames[1]*24.
        if (PackLoader.clearedLevel == PackLoader.modeLevelCount - 1) {
            footerFrames[0] = 5;
            footerFrames[1] = -1;
            footerFrames[2] = 5;
        } else {
            footerFrames[0] = 5;
            footerFrames[1] = 5;
            footerFrames[2] = 5;
        }
        cashIcon = Bytes.loadImage("Number_1_Cash.png");
    }

    /**
     * Before the results finish, only keys -5 and 53 act, jumping to the end state. Once
     * screenState is 2, the keys choose where to go next. It returns -1 when an early key is
     * ignored and 0 otherwise.
     */
    int handleKeyPress(Tally2 event) {
        if (screenState != 2) {
            // Skipping sets everything the animation would have reached by frame 50: all five
            // bubbles, the done phase and state 2. The gold effect is started here because frame
            // 34, which normally starts it, is jumped over.
            if ((event.value == -5 || event.value == 53) && phase < PHASE_DONE) {
                phase = PHASE_DONE;
                frameCount = PHASE_DONE;
                screenState = 2;
                bubbleCount = 5;
                if (clearRating == 0) goldEffectAnim.start(true);
                return 0;
            }
            return -1;
        }
        switch (event.value) {
        case -7:
            // From the last stage -7 goes to screen 4, otherwise to screen 5.
            if (PackLoader.clearedLevel == PackLoader.modeLevelCount - 1) {
                GameController.changeScreen(4, 0, 0, 0, true);
            } else {
                GameController.changeScreen(5, 0, 0, 0, true);
            }
            break;
        case -6: case -5: case 53:
            PackLoader.clearedLevel = GameController.storage.getStage();
            System.out.println(new StringBuffer().append("(CDPPack.Lvl ==")
                .append(PackLoader.clearedLevel).toString());
            if (PackLoader.clearedLevel == PackLoader.modeLevelCount - 1) {
                System.out.println("1111111111111111");
            } else {
                int stage = GameController.storage.getStage();
                // Advancing needs the next stage already unlocked, or a rank count of at least
                // clearRating. Otherwise a message is shown and the screen stays. On the last
                // stage these keys do nothing beyond logging.
                if (GameController.storage.getLevelData().isUnlocked(stage + 1) > 0
                    || GameController.storage.getGameState().getRankCount() >= clearRating) {
                    // The stage is incremented before updateLevel is called, so the next stage is
                    // the one loaded.
                    GameController.storage.updateLevel(++stage);
                    GameController.changeScreen(7, 0, 2, 1, true);
                } else {
                    String s = "";
                    GameController.showMessage("\u8fbe\u6210\u4e0a\u4e00\u5173\u8981\u6c42\uff0c\u624d\u80fd\u5f00\u542f\u65b0\u5173\u5361.", 0, 0);
                }
            }
            break;
        case 35:
            GameController.changeScreen(7, 0, 2, 1, true);
            break;
        }
        return 0;
    }

    int handlePointerDown(IntTriple pointer) { return 0; }

    /**
     * Any tap during the animation skips to the end, as the skip keys do. After that, only taps in
     * the footer strip (y >= 296) act.
     */
    int handlePointerUp(IntTriple pointer) {
        Point2 point = new Point2();
        point.x = pointer.a;
        point.y = pointer.b;
        if (screenState != 2) {
            if (phase < PHASE_DONE) {
                phase = PHASE_DONE;
                frameCount = PHASE_DONE;
                screenState = 2;
                bubbleCount = 5;
                if (clearRating == 0) goldEffectAnim.start(true);
                return 0;
            }
            return -1;
        }
        if (point.y >= FOOTER_Y) {
            // The 240-pixel strip is split into 80-pixel columns. x 0..79 tries the next stage,
            // 80..159 opens screen 7, and 160..239 opens screen 5; wider x values fall outside the
            // cases.
            switch (point.x / 80) {
            case 0:
                // The next-stage button acts only when GameDataManager.loadAll succeeds.
                if (!GameDataManager.loadAll()) break;
                int stage = GameController.storage.getStage();
                if (GameController.storage.getLevelData().isUnlocked(stage + 1) > 0
                    || GameController.storage.getGameState().getRankCount() >= clearRating) {
                    GameController.storage.updateLevel(++stage);
                    GameController.changeScreen(7, 0, 2, 1, true);
                } else {
                    String s = "";
                    GameController.showMessage("\u8fbe\u6210\u4e0a\u4e00\u5173\u8981\u6c42\uff0c\u624d\u80fd\u5f00\u542f\u65b0\u5173\u5361.", 0, 0);
                }
                break;
            case 1:
                GameController.changeScreen(7, 0, 2, 1, true);
                break;
            case 2:
                GameController.changeScreen(5, 0, 0, 0, true);
                break;
            }
        }
        return 0;
    }

    /**
     * Runs the time-based title and blink timers, then, after the first call, the frame-based
     * results animation. Each call advances frameCount by one, sets phase at threshold frames and
     * fires any queued notice. It also moves the rating graphic and jitters the bubbles before
     * passing to BaseScreen.update.
     */
    int update(int frameX, int frameY) {
        long curTime = System.currentTimeMillis();
        long curTime2 = System.currentTimeMillis();
        if (curTime - lastAnimTime >= 200L) {
            lastAnimTime = curTime;
            animFrame++;
        }
        if (curTime2 - lastBlinkTime >= 1000L) {
            lastBlinkTime = curTime2;
            blinkOn = !blinkOn;
        }
        // The first call only moves to state 1, so frame counting starts on the second call.
        switch (screenState) {
        case 0:
            screenState = 1;
            return 0;
        default:
            frameCount++;
            danceAnim.update();
            // This test runs before phase is updated for the current frame. Phase 4 therefore
            // covers frames 5..19, and the multiples of 3 in that span (6, 9, 12, 15, 18) add
            // exactly five bubbles.
            if (phase == 4 && frameCount % 3 == 0) bubbleCount++;
            if (goldEffectAnim != null) goldEffectAnim.update();
            // Frames without a case leave phase unchanged, so after a skip to 50 phase stays done
            // while frameCount keeps rising.
            switch (frameCount) {
            default:
                break;
            case 0:
                phase = PHASE_ZERO;
                break;
            case 4:
                phase = PHASE_FOUR;
                break;
            case PHASE_GOLD_ROW:
                phase = PHASE_GOLD_ROW;
                break;
            case PHASE_SILVER_ROW:
                phase = PHASE_SILVER_ROW;
                break;
            case PHASE_BRONZE_ROW:
                phase = PHASE_BRONZE_ROW;
                break;
            case PHASE_TOTAL:
                phase = PHASE_TOTAL;
                break;
            case PHASE_RATING:
                phase = PHASE_RATING;
                // The gold effect starts when the rating first appears, at frame 34.
                if (clearRating == 0) goldEffectAnim.start(true);
                break;
            case PHASE_BANNER:
                phase = PHASE_BANNER;
                break;
            case PHASE_BEST_RECORD:
                phase = PHASE_BEST_RECORD;
                break;
            case PHASE_FOOTER:
                phase = PHASE_FOOTER;
                break;
            case PHASE_DONE:
                phase = PHASE_DONE;
                screenState = 2;
                break;
            }
            // Notices wait until the animation is done. Each branch moves eventStep to the odd
            // value above it, so a notice is shown only once.
            if (phase == PHASE_DONE && eventStep == 0) {
                GameController.showMessage("\u5df2\u7ecf\u548c\u8c46\u6ce1\u6ce1\u6210\u4e3a\u670b\u53cb\u4e86.", 0, 0);
                eventStep = 1;
            } else if (phase == PHASE_DONE && eventStep == 2) {
                GameController.showMessage("\u5f97\u5230\u4e86\u5e2e\u624b\u91d1\u6ce1\u6ce1.", 0, 0);
                eventStep = 3;
            } else if (phase == PHASE_DONE && eventStep == 4) {
                GameController.showMessage("\u5f97\u5230\u4e86\u5e2e\u624b\u7f8e\u6ce1\u6ce1.", 0, 0);
                eventStep = 5;
            } else if (phase == PHASE_DONE && eventStep == 6) {
                GameController.showMessage("\u53ef\u4ee5\u4f7f\u7528\u5e03\u666f\u7cbe\u7075\u6811\u6797.", 0, 0);
                eventStep = 7;
            } else if (phase == PHASE_DONE && eventStep == 8) {
                GameController.showMessage("\u53ef\u4ee5\u4f7f\u7528\u5e03\u666f\u4f01\u9e45\u4e4b\u5bb6.", 0, 0);
                eventStep = 9;
            } else if (phase == PHASE_DONE && eventStep == 10) {
                GameController.showMessage("\u53ef\u4ee5\u4f7f\u7528\u5e03\u666f\u75af\u72c2\u5154\u5b50.", 0, 0);
                eventStep = 11;
            } else if (phase == PHASE_DONE && eventStep == 12) {
                GameController.showMessage("\u53ef\u4ee5\u4f7f\u7528\u5e03\u666f\u6df1\u6d77\u4e16\u754c.", 0, 0);
                eventStep = 13;
            } else if (phase == PHASE_DONE && eventStep == 14) {
                // Step 14 asks for newly earned achievements. A positive count shows the built
                // message and adds 10 to both time limit and cookies per achievement, e.g. 2
                // achievements add 20. Step 15 then lets onEnter return to 14 and check again; a
                // zero count ends the chain at 16.
                int prevCount = AchieveManager.buildUnlockMessage("", 4096);
                if (prevCount > 0) {
                    eventStep = 15;
                    GameController.showMessage(AchieveManager.lastMessage, 0, 0);
                    GameData.setTimeLimit(GameData.getTimeLimit() + prevCount * 10);
                    AchieveManager.setCookieCount(AchieveManager.getCookieCount() + prevCount * 10);
                    if (GameData.saveData() <= 0) AchieveManager.saveAchievements();
                } else {
                    eventStep = 16;
                }
            }
            if (clearRating <= 2) {
                // For ratings 0..2 the graphic bobs forever after frame 36. It moves on three of
                // every four frames, in blocks of four: up, up, down, down. Example: frames 37..39
                // move up 3, 41..43 up 3, 45..47 down 3, 49..51 down 3, so each 16-frame cycle
                // nets zero.
                if (frameCount > 36 && (frameCount - 36) % 4 != 0) {
                    switch ((frameCount - 36) / 4 % 4) {
                    case 0: ratingPos.y--; break;
                    case 1: ratingPos.y--; break;
                    case 2: ratingPos.y++; break;
                    case 3: ratingPos.y++; break;
                    }
                }
            } else {
                // Other ratings make a single hop: up 2 on frame 37 and back down 2 on frame 38.
                if (frameCount > 36) {
                    if (frameCount - 36 == 1) {
                        ratingPos.y--;
                        ratingPos.y--;
                    } else if (frameCount - 36 == 2) {
                        ratingPos.y++;
                        ratingPos.y++;
                    }
                }
            }
            // Only bubbles already shown are jittered. Each step adds a random -2..2 and passes
            // through Bytes.clamp with bounds one pixel either side of the bubble's start.
            for (int i = 0; i < bubbleCount; i++) {
                bubbles[i].x = Bytes.clamp(
                    bubbles[i].x + Bytes.randomInt(-2, 2),
                    bubbleStartPositions[i * 2] - 1,
                    bubbleStartPositions[i * 2] + 1);
                bubbles[i].y = Bytes.clamp(
                    bubbles[i].y + Bytes.randomInt(-2, 2),
                    bubbleStartPositions[i * 2 + 1] - 1,
                    bubbleStartPositions[i * 2 + 1] + 1);
                // The two decorations are tied to bubbles 3 and 4, so they move only once those
                // bubbles are shown, as drawBubbles draws them.
                if (i == 3) {
                    decorations[0].x = Bytes.clamp(
                        decorations[0].x + Bytes.randomInt(-2, 2),
                        125, 127);
                    decorations[0].y = Bytes.clamp(
                        decorations[0].y + Bytes.randomInt(-2, 2),
                        -1, 1);
                }
                if (i == 4) {
                    decorations[1].x = Bytes.clamp(
                        decorations[1].x + Bytes.randomInt(-2, 2),
                        184, 186);
                    decorations[1].y = Bytes.clamp(
                        decorations[1].y + Bytes.randomInt(-2, 2),
                        -1, 1);
                }
            }
            super.update(frameX, frameY);
            return 0;
        }
    }

    /**
     * Draws the cycling title, then header, bubbles, scoreboard and dancer in that order, so later
     * layers cover earlier ones. A dark overlay is laid over the opening frames.
     */
    int render(int offsetX, int offsetY) {
        // animFrame % 3 picks one of three title frames every 200 ms; the order is Menu_Title,
        // Menu_Title0, Menu_Title1.
        if (animFrame % 3 == 0)
            Bytes.drawImage(titleFrame0, MenuScreen.title1X, MenuScreen.title1Y);
        if (animFrame % 3 == 1)
            Bytes.drawImage(titleFrame1, MenuScreen.title1X, MenuScreen.title1Y);
        if (animFrame % 3 == 2)
            Bytes.drawImage(titleFrame2, MenuScreen.title1X, MenuScreen.title1Y);
        drawHeader();
        drawBubbles();
        drawScoreboard();
        drawDancer();
        Rect rect = new Rect();
        ClipHelper.moveClip(rect);
        // Phase 0 lasts for frames 0..3, and the fade argument falls by 8 per frame: 32, 24, 16,
        // 8.
        if (phase == PHASE_ZERO_B) {
            Bytes.graphics.setColor(0);
            Bytes.fadeRect(rect, 32 - frameCount * 8);
        }
        return 0;
    }

    /**
     * Draws the footer once phase reaches 44 and the stage-number plate and number at every phase.
     */
    void drawHeader() {
        // During frames 44..49 the footer slides up 8 pixels every two frames: offsets 24, 24, 16,
        // 16, 8, 8. After that it sits at offset 0.
        if (phase == PHASE_FOOTER) {
            drawFooter(ROW_Y_ZERO, ROW_Y_24 - ROW_Y_8 * ((frameCount - PHASE_FOOTER) / 2));
        } else if (phase > PHASE_FOOTER) {
            drawFooter(ROW_Y_ZERO, ROW_Y_ZERO);
        }
        Bytes.graphics.drawImage(ledgerImage, 10,   ROW_Y_99, COL_ZERO_B);
        GameCanvas.drawNumber(41,    ROW_Y_95, numberFontLarge,
            levelIndex + 1, 1, COL_ZERO_C);
    }

    /**
     * Decorations appear with the fourth and fifth bubbles. Bubble i uses clearTextImages[i], so
     * bubbleCount must not exceed 5.
     */
    void drawBubbles() {
        if (bubbleCount >= 4)
            Bytes.graphics.drawImage(clearObjImages[0], decorations[0].x, decorations[0].y, COL_ZERO_B);
        if (bubbleCount >= 5)
            Bytes.graphics.drawImage(clearObjImages[1], decorations[1].x, decorations[1].y, COL_ZERO_B);
        for (int i = 0; i < bubbleCount; i++) {
            Bytes.graphics.drawImage(clearTextImages[i], bubbles[i].x, bubbles[i].y, COL_ZERO_C);
        }
    }

    /**
     * Draws the score rows as phase passes each row's threshold, then the bonus line at every
     * phase. The rating graphic follows, fixed at 105,87 on its first frame and at the bobbing
     * ratingPos afterwards. The best-record and unlock-banner images come last.
     */
    void drawScoreboard() {
        int i = 0, j = 0;
        if (phase >= PHASE_GOLD_ROW) {
            Bytes.graphics.drawImage(coinIcon, ROW_Y_9, ROW_Y_120, COL_ZERO_C);
            i = coinIcon.getWidth() + ROW_Y_9 + 2;
            GameCanvas.drawNumber(119, ROW_Y_120, numberDigits,
                goldBubbleCount, COUNT_3, OFFSET_NEG_2);
            Bytes.graphics.drawImage(timesIcon, ROW_Y_121, ROW_Y_120, COL_ZERO_B);
        }
        if (phase >= PHASE_SILVER_ROW) {
            Bytes.graphics.drawImage(silverIcon, ROW_Y_9, ROW_Y_145, COL_ZERO_B);
            GameCanvas.drawNumber(119, ROW_Y_145, numberDigits,
                silverBubbleCount, COUNT_3, OFFSET_NEG_2);
            Bytes.graphics.drawImage(timesIcon, ROW_Y_121, ROW_Y_145, COL_ZERO_B);
        }
        if (phase >= PHASE_BRONZE_ROW) {
            int countRight = GameCanvas.drawNumber(ROW_Y_9, ROW_Y_170, numberDigits,
                blueBubbleCount, 1, OFFSET_NEG_2);
            countRight += ROW_Y_9;
            Bytes.graphics.drawImage(bronzeIcon, ROW_Y_9, ROW_Y_170, COL_ZERO_B);
            // Shows the points from blue bubbles, using the same triangular formula as
            // targetScore. Example: 4 blue gives (5*4/2)*3 = 30.
            GameCanvas.drawNumber(119, ROW_Y_170, numberDigits,
                (blueBubbleCount + 1) * blueBubbleCount / 2 * COUNT_3,
                COUNT_3, OFFSET_NEG_2);
            Bytes.graphics.drawImage(timesIcon, ROW_Y_121, ROW_Y_170, COL_ZERO_B);
        }
        if (phase >= PHASE_TOTAL) {
            Bytes.graphics.drawImage(scoreLabel, ROW_Y_4, ROW_Y_190, COL_ZERO_B);
            Bytes.graphics.drawImage(goldIcon, ROW_Y_12, ROW_Y_197, COL_ZERO_B);
            GameCanvas.drawNumber(119, ROW_Y_197, numberDigitsLarge,
                targetScore, COUNT_3, OFFSET_NEG_2_B);
            Bytes.graphics.drawImage(timesIcon, ROW_Y_121_B, 201, COL_ZERO_B);
        }
        Bytes.drawImage(cashIcon, ROW_Y_11, ROW_Y_272);
        int cashX = ROW_Y_11 + cashIcon.getWidth();
        // cashX advances by drawNumber's return value plus 2 so the bonus icon follows the digits
        // rather than a fixed x.
        cashX += GameCanvas.drawNumber(cashX + ROW_Y_8, 276, numberDigits,
            bonusScore, 1, OFFSET_NEG_2_B) + 2;
        Bytes.graphics.drawImage(bonusIcon, cashX + 4, 275, COL_ZERO_B);
        // Ratings 0..2 use sheets split into 3 cells, with cell index equal to the rating. Ratings
        // 3..6 use sheets split into 5 cells.
        switch (clearRating) {
        case PHASE_ZERO_B: case PHASE_ONE: case PHASE_TWO:
            // At exactly phase 34 the rating shows at a fixed point. Later, or whenever the screen
            // was skipped to state 2, it uses the moving ratingPos.
            if (phase == PHASE_RATING) {
                int cellW = scoreTableA.getWidth() / COUNT_3;
                Bytes.graphics.drawRegion(scoreTableA, cellW * (clearRating - 0), 0, cellW,
                    scoreTableA.getHeight(), COL_ZERO_B, ROW_Y_105, ROW_Y_87, COL_ZERO_C);
            } else if (phase > PHASE_RATING || screenState == 2) {
                int cellW = scoreDigitsA.getWidth() / COUNT_3;
                Bytes.graphics.drawRegion(scoreDigitsA, cellW * (clearRating - 0), 0, cellW,
                    scoreDigitsA.getHeight(), COL_ZERO_B, ratingPos.x, ratingPos.y, COL_ZERO_C);
                if (clearRating == 0)
                    goldEffectAnim.drawAt(ratingPos.x + OFFSET_NEG_25, ratingPos.y + 3);
            }
            break;
        case PHASE_THREE: case PHASE_FOUR: case 5: case 6:
            if (phase == PHASE_RATING) {
                int cellW = scoreTableB.getWidth() / 5;
                Bytes.drawStrip(scoreTableB, ROW_Y_105, ROW_Y_87, cellW);
                // The cell offset is cellW*(clearRating - 3 + 1), so rating 3 uses cell 1 and
                // rating 6 uses cell 4.
                Bytes.drawRegion(scoreTableB, ROW_Y_105, ROW_Y_87, cellW,
                    scoreTableB.getHeight(), cellW * (clearRating - 3 + 1), COL_ZERO_B);
            } else if (phase > PHASE_RATING || screenState == 2) {
                int cellW = scoreDigitsB.getWidth() / 5;
                Bytes.drawStrip(scoreDigitsB, ratingPos.x, ratingPos.y, cellW);
                Bytes.drawRegion(scoreDigitsB, ratingPos.x, ratingPos.y, cellW,
                    scoreDigitsB.getHeight(), cellW * (clearRating - 3 + 1), COL_ZERO_B);
            }
            break;
        }
        // frameCount / 2 % 2 shows the record image for two frames and hides it for two.
        if (newRecord && phase >= PHASE_BEST_RECORD && frameCount / 2 % 2 == 0)
            Bytes.drawImage(bestRecordImage, ROW_Y_137, ROW_Y_200);
        // clearBanner is non-null only when loadLevelState unlocked the next stage.
        if (clearBanner != null && phase >= PHASE_BANNER)
            Bytes.drawImage(clearBanner, 10, ROW_Y_246);
    }

    void drawDancer() {
        danceAnim.drawAt(ROW_Y_130, ROW_Y_203);
    }

    /**
     * Fills a black strip under the footer, then draws three cells of 91, 69 and 80 pixels that
     * together span 240. Each cell's source is its footerFrames entry times the 24-pixel cell
     * height, e.g. frame 5 reads from 120.
     */
    void drawFooter(int offsetX, int offsetY) {
        Bytes.graphics.setColor(0);
        Bytes.graphics.fillRect(0, FOOTER_Y - 1, 240, 25);
        // The -1 marker set for the last stage leaves the left cell undrawn over the black fill.
        if (footerFrames[1] != -1)
            Bytes.drawRegion(neviSheet, offsetX + 0, offsetY + FOOTER_Y, 91, 24, COL_ZERO_B, footerFrames[0] * 24);
        // With the marker, the middle cell uses the fixed source 120, the same as frame 5.
        if (footerFrames[1] == -1)
            Bytes.drawRegion(neviSheet, offsetX + 0 + 91, offsetY + FOOTER_Y, 69, 24, 91, 120);
        else
            Bytes.drawRegion(neviSheet, offsetX + 0 + 91, offsetY + FOOTER_Y, 69, 24, 91, footerFrames[1] * 24);
        Bytes.drawRegion(neviSheet, offsetX + 0 + 160, offsetY + FOOTER_Y, 80, 24, 160, footerFrames[2] * 24);
    }

    /**
     * Picks the next reward after the one just shown, in the same order loadLevelState uses. Each
     * case falls through to the next check when its condition fails, so starting from any odd step
     * only later rewards are tried. The first one that applies queues its even step and is saved
     * at once. If none applies, the chain reaches 14 for the achievement check.
     */
    void onEnter() {
        switch (eventStep) {
        // Unlike loadLevelState, this check asks whether any best-score bucket 0..2 is non-zero
        // rather than whether this clear made a new one.
        case 1: case 3:
            int[] score = GameData.getBestScores();
            if (!CharacterStore.isBought(1) && (score[0] > 0 || score[1] > 0 || score[2] > 0)) {
                eventStep = 4;
                CharacterStore.markBought(1);
                CharacterStore.save();
                break;
            }
        case 5:
            if (!SkinManager.getSkin(4).enabled && AchieveManager.getDummyCount() >= 1000) {
                eventStep = 6;
                SkinManager.getSkin(4).enabled = true;
                SkinManager.saveSkinsStatic();
                break;
            }
        case 7:
            if (!SkinManager.getSkin(3).enabled && AchieveManager.getIceCount() >= 1000) {
                eventStep = 8;
                SkinManager.getSkin(3).enabled = true;
                SkinManager.saveSkinsStatic();
                break;
            }
        case 9:
            if (!SkinManager.getSkin(2).enabled && AchieveManager.getFootprintCount() >= 300) {
                eventStep = 10;
                SkinManager.getSkin(2).enabled = true;
                SkinManager.saveSkinsStatic();
                break;
            }
        case 11:
            if (!SkinManager.getSkin(1).enabled && levelIndex >= 9) {
                eventStep = 12;
                SkinManager.getSkin(1).enabled = true;
                SkinManager.saveSkinsStatic();
                break;
            }
        // After the last reward, or after an achievement notice (15), the step returns to 14. The
        // next update then checks achievements again until none remain.
        case 13: case 15:
            eventStep = 14;
            break;
        }
    }
}
