/*
 * Runs a timed play screen. It builds the current board and obstacle from per-stage tables and
 * passes key and pointer input through the pause overlay, cursor, reward boxes, obstacle and
 * board. A per-frame update drives it as a state machine. A judged tap comes in through
 * showTapResult, which updates the combo score, fills one of three found slots and spawns star
 * sprites that fly to that slot or fall away. When the board reports its round cleared, the next
 * board and obstacle are built and slid in while phase is STATE_PAUSED, and update returns -1 when
 * no further stage data exists. The cursor, pause overlay, stopped flag and wait time are static,
 * so the static setPausedState can reach them without an instance.
 */
import javax.microedition.lcdui.Image;

class GameScreen2 extends BaseScreen
{
    /**
     * STATE_READY is also the 0 that most input handlers and update return; phase STATE_PAUSED
     * marks the slide from the current board to the next one, not the pause menu.
     */
    static final int STATE_READY    = 0;
    static final int STATE_PLAYING  = 1;
    static final int STATE_PAUSED   = 2;
    static final int STATE_WIN     = 3;
    static final int STATE_LOSE      = 4;

    /**
     * STATE_READY while a board is played, STATE_PAUSED during the slide to the next board,
     * STATE_WIN once the results have been recorded and screen 9 requested, which stops that
     * branch from running again.
     */
    int phase = 0;
    /**
     * nextLevel and nextObstacle are non-null only during the slide; update promotes them to
     * currentLevel and currentObstacle once slideOffset passes 240.
     */
    GameScreen currentLevel;
    TouchPenEffect currentObstacle;
    GameScreen nextLevel;
    TouchPenEffect nextObstacle;
    /**
     * Static and replaced in the constructor; releaseResources sets it to null, which is why
     * setPausedState and the handlers null-check it.
     */
    static Hero pointerCursor = new Hero();
    /**
     * Overwritten in the constructor by the stored game state, so this initial instance is only a
     * placeholder until then.
     */
    LevelData2 questionBank = new LevelData2();
    BoardState listener = new BoardState();

    ImageSprite background;
    TimeBar gauge;

    /**
     * Grows by 20 per frame during the slide and also moves the big clear characters left by the
     * same amount.
     */
    int slideOffset;
    /**
     * Frames since a wrong tap was shown: at 1 the slots switch to MODE_WRONG, from 5 the error
     * mark shakes and the second mark is overlaid, and above 10 the feedback ends.
     */
    int wrongFlashTimer;
    /**
     * Up to three tap positions copied from showTapResult, each drawn with the check animation;
     * pointCount says how many are valid.
     */
    Point2[] checkPoints = new Point2[3];
    int checkSize;
    static boolean correct;
    /**
     * While set, update advances the check animation or the wrong-tap flash and render draws it
     * through drawErrorMark.
     */
    static boolean outcomeVisible;
    AnimationPlayer checkAnim;
    Image[] errorMarks = new Image[2];
    /**
     * Kept within 3 pixels of the centred error mark position while it shakes.
     */
    Point2 errorPos = new Point2();
    int shakeTimer;
    int pointCount;
    /**
     * While true, update stops after updating the overlay, so boards, cursor, gauge, timers, stars
     * and reward boxes are frozen.
     */
    static boolean stopped;

    Image stageLabel;
    Image digitFont;
    Image roundLabel;
    CookieGame cookieLayer;

    long lastTouchTime;
    /**
     * Time of the last correct tap in the current combo chain; 0 means no chain, and a chain
     * lapses COMBO_INTERVAL ms after this time.
     */
    long comboStartTime;
    boolean comboTimerShown;
    Point2 bonusScorePos = new Point2();
    int hitCount;
    int bonusScore;
    int bonusTime;

    boolean roundStarted;
    long roundStartTime;
    Point2 centerPos = new Point2();
    /**
     * -1 when idle; startFlash sets it to 0, after which update counts it up to HINT_DURATION and
     * render draws the red frame while it is 0 or more.
     */
    int warningTimer = -1;

    RewardManager rewardBoxes;

    /**
     * Values of mode, which picks how the three found slots are drawn; MODE_ALL_CLEAR hides the
     * slots and stars and shows the big characters once the board reports its round cleared.
     */
    static final int MODE_IDLE = 0;
    static final int MODE_ACTIVATE = 1;
    static final int MODE_FIRST_CLEAR = 2;
    static final int MODE_CLEAR = 3;
    static final int MODE_WRONG = 4;
    static final int MODE_ALL_CLEAR = 5;
    static final int SLOT_COUNT = 3;
    /**
     * Star tint for each found slot, indexed by foundCount at the time of the correct tap.
     */
    int[] foundColors = new int[3];
    int mode;
    /**
     * Correct finds on the current board, 0 to 3; it is raised in update only after the check
     * animation ends and reset when a new board slides in.
     */
    int foundCount;

    Image charFrame;
    Image[] slotCharFrames1 = new Image[4];
    Image[] slotCharFrames2 = new Image[4];
    Image[] slotCharFrames3 = new Image[4];
    Image[] bigCharFrames1 = new Image[4];
    Image[] bigCharFrames2 = new Image[4];
    Image[] bigCharFrames3 = new Image[4];
    AnimationPlayer activateAnim;
    /**
     * After a clear, stays true until GameCanvas.frameTick2 reaches a multiple of 80, which delays
     * the next step by at most 80 frames.
     */
    boolean blinkOn = true;
    AnimationPlayer[] clearAnims = new AnimationPlayer[3];
    /**
     * Star sprites as PlayerState nodes; update moves and removes them and drawSprites paints
     * them.
     */
    LinkedNodeList sprites = new LinkedNodeList();
    Image starImage1;
    Image starImage2;
    /**
     * Wrong taps on this screen, added to the stored wrong count in releaseResources.
     */
    int miss;
    static MainMenu overlay = new MainMenu();
    /**
     * Time of the last reward box spawn; a new box appears every SPAWN_INTERVAL ms.
     */
    long lastSpawnTime;
    /**
     * Once set by the warning frame, every music restart plays track 4 instead of the level track.
     */
    boolean timeWarning;

    /**
     * Which tip message was shown last, so onEnter can switch off the setting that let it appear;
     * TIP_NONE switches nothing off.
     */
    static final int TIP_NUMBER_COLOUR = 0;
    static final int TIP_MATH_ERROR = 1;
    static final int TIP_THREE_PICTURES = 2;
    static final int TIP_COOKIE = 3;
    static final int TIP_NONE = 4;
    int tipShown = 4;

    /**
     * Start point of the current touch, used by the 10-pixel drag threshold in the pointer
     * handlers.
     */
    Point2 lastTouch = new Point2();
    boolean dragged;
    /**
     * Time a music restart was scheduled; update restarts music 1000 ms later while the overlay is
     * not paused, and 0 means none is pending.
     */
    static long waitTime;
    /**
     * Music track for the level: 0 at start, then 1 and 2 on the first two board changes, and it
     * stays 2 after that.
     */
    int level;

    static final int BOARD_X = 0;
    static final int HUD_X = 0;
    static final int GAUGE_X = 0;
    static final int GAUGE_Y = 310;
    static final int GRID_PAD = 5;
    static final int SCREEN_RIGHT_X = 220;
    static final int COUNTER_H = 27;
    static final int COUNTER_OFFSET_Y = 34;
    static final int SINGLE = 1;
    static final int LABEL_GAP = 3;
    static final int GAUGE_HIDDEN_X = -10000;
    /**
     * Combo window in ms: a correct tap within this time of the previous one extends the chain,
     * and update banks the chain into totalScore once it passes.
     */
    static final int COMBO_INTERVAL = 10000;
    static final int ZERO = 0;
    static final int TIME_BONUS_LIMIT = 400;
    static final int HINT_DURATION = 40;
    static final int COMBO_X = -33;
    static final int COMBO_Y = -20;
    static final int COMBO_DIGIT_X = -53;
    static final int COMBO_DIGIT_Y = -19;
    static final int DOUBLE_X = -32;
    static final int DOUBLE_Y = -51;
    static final int BONUS_SCORE_START_X = -72;
    static final int COMBO_RISE = -3;
    static final int BOTTOM_Y = 314;
    static final int LIST_OFFSET = -5;
    static final int STEP_ONE = 1;
    static final int BONUS_SHIFT = -4;
    static final int BLINK_PERIOD = 7;
    static final int NONE_INDEX = -1;
    static final int STEP_FIVE = 5;
    static final int PANEL_Y = 11;
    static final int SLOT_STRIDE = 42;

    int comboCount = 0;
    int totalScore = 0;
    int comboAnimTimer = -1;

    Image comboBg;
    Image comboNumbers;
    Image comboDouble;
    Image comboObj1;
    Image comboObj2;

    boolean comboDoubled;

    static final int FIRST_COL = 0;
    static final int ERROR_LIMIT = 8;
    static int correctState;
    static final int COMBO_X_TENS = -67;
    static final int COMBO_Y_TENS = -10;
    static final int COMBO_ANIM_FRAMES = 5;
    static final int CARD_TOP_Y = 50;
    static final int MARGIN_X = 5;
    static final int MARGIN_Y = 20;
    static final int PANEL_SPACING = 42;
    static final int ICON_GAP = 12;
    static final int TOP_Y = 50;
    static final int BIG_STRIDE = 72;
    static final int BONUS_ICON_GAP = 12;
    static final int BIG_Y = 137;
    static final int BIG_SPACING = 72;
    static final int ICON_SIZE = 7;
    static final int BAR_PAD = 5;
    static final int ICON_PAD = 20;
    static final int SPRITE_MAX_Y = 380;

    /**
     * Initial per-frame x and y velocities of the seven stars spawned by each judged tap, one row
     * per star.
     */
    static int[][] STAR_VELOCITIES = {
            {-7, -9},
            {-12, 3},
            {7, 0},
            {-13, -3},
            {7, -6},
            {-7, 11},
            {5, 9}
    };

    /**
     * Per star: true draws starImage1 and aims slightly closer to the slot corner, false draws
     * starImage2.
     */
    static boolean[] BIG_STARS = {true, true, true, false, false, false, false};

    static final int DIGIT_ROWS = 2;
    static final int IDX_Y = 3;
    static final int SPAN_A = 3;
    static final int LOOP_STEP = 1;
    static final int SPAWN_MIN_X = 20;
    static final int SPAWN_MAX_X = 180;
    static final int SPAWN_MIN_Y = 20;
    static final int SPAWN_MAX_Y = 190;
    /**
     * Interval between reward box spawns, in ms.
     */
    static final int SPAWN_INTERVAL = 50000;
    static final int MAX_STEP = 10;

    /**
     * Ten rows, one per stage index 0 to 9; this class reads only column 0, which is passed to
     * gauge.start as the round time.
     */
    static int[][] TABLE_A = {
            {2855, 3, 6, 33},
            {2555, 3, 6, 33},
            {2600, 3, 6, 33},
            {2355, 3, 5, 33},
            {2385, 3, 5, 33},
            {2415, 3, 5, 33},
            {2445, 3, 5, 33},
            {2475, 3, 5, 33},
            {2505, 3, 5, 33},
            {2535, 3, 4, 33}
    };
    static int[][] TABLE_B = {
            {800, 3, 4, 26},
            {800, 3, 4, 26},
            {800, 3, 4, 26},
            {800, 3, 4, 26},
            {1000, 3, 4, 26},
            {1100, 3, 4, 26},
            {1200, 3, 4, 26},
            {1300, 3, 4, 26},
            {1500, 3, 3, 26},
            {1500, 3, 3, 26}
    };
    static int[][] TABLE_C = {
            {600, 3, 6, 26},
            {655, 3, 6, 26},
            {710, 3, 6, 26},
            {765, 3, 5, 26},
            {820, 3, 5, 26},
            {875, 3, 5, 26},
            {930, 3, 5, 26},
            {985, 3, 4, 26},
            {1040, 3, 4, 26},
            {1095, 3, 4, 26}
    };
    static int[][] TABLE_D = {
            {1765, 3, 4, 33},
            {1795, 3, 4, 33},
            {1825, 3, 4, 33},
            {1855, 3, 4, 33},
            {1885, 3, 4, 33},
            {1915, 3, 3, 33},
            {1945, 3, 3, 33},
            {1975, 3, 3, 33},
            {2005, 3, 3, 33},
            {2035, 3, 3, 33}
    };

    /**
     * Chosen in the constructor from Config.tableSet 0 to 3; any other value leaves the previous
     * static value, and if that is still null, gauge.start throws a NullPointerException.
     */
    static int[][] roundTable;

    Image menuImage;

    static int roundMode;

    /**
     * Set after the first createObstacle fills obstaclePool, so the pool is built once per screen
     * and reused for later boards.
     */
    boolean panelsReady;
    /**
     * One instance of each obstacle kind; createObstacle maps the stage table's kind number onto a
     * slot of this array.
     */
    TouchPenEffect[] obstaclePool = new TouchPenEffect[7];
    int shift = 0;

    Hero getPointerCursor() {
        return pointerCursor;
    }

    boolean isDragging() {
        if (dragged) return true;
        else return false;
    }

    /**
     * Order matters here: the clocks must exist before animations take playClock as listener, and
     * questionBank must be loaded before stage data builds the first board and obstacle.
     */
    GameScreen2()
    {
        menuImage = Bytes.loadImage("menu.png");
        phase = STATE_READY;
        lastTouchTime = 0l;
        comboStartTime = 0l;
        comboCount = 0;
        totalScore = 0;
        roundStarted = false;
        warningTimer = -1;
        comboAnimTimer = -1;
        comboDoubled = false;
        comboTimerShown = false;
        hitCount = 0;
        bonusScore = 0;
        bonusTime = 0;
        outcomeVisible = false;
        correct = false;
        correctState = 0;
        blinkOn = true;
        slideOffset = 0;
        wrongFlashTimer = 0;
        checkSize = 0;
        pointCount = 0;
        stopped = false;
        roundStartTime = 0l;
        miss = 0;
        timeWarning = false;
        tipShown = TIP_NONE;
        dragged = false;
        waitTime = 0;
        // roundClock is started against playClock, so playClock has to be created and started
        // first.
        GameCanvas.playClock = new ElapsedTimer();
        GameCanvas.playClock.start(GameCanvas.appClock, 0);
        GameCanvas.roundClock = new ElapsedTimer();
        GameCanvas.roundClock.start(GameCanvas.playClock, 0);
        // Replaces the placeholder bank with the stored game state; the settings and the first
        // stage data below are read from it.
        questionBank = GameController.storage.getGameState();
        questionBank.getSettings(listener);

        // The cursor starts at the centre of clip after ClipHelper.moveClip has been applied to
        // it.
        Rect clip = new Rect();
        ClipHelper.moveClip(clip);

        pointerCursor = new Hero();
        pointerCursor.loadAnimation("ani_pointer.txt");
        pointerCursor.setStartPosition(clip.center());

        background = new ImageSprite();

        gauge = new TimeBar();

        if(Config.tableSet == 0){
            roundTable = TABLE_A;
        }else if(Config.tableSet == 1){
            roundTable = TABLE_B;
        }else if(Config.tableSet == 2){
            roundTable = TABLE_C;
        }else if(Config.tableSet == 3){
            roundTable = TABLE_D;
        }

        // Starts the gauge with column 0 of the current stage's row; a stage outside 0 to 9 throws
        // ArrayIndexOutOfBoundsException.
        gauge.start(roundTable[GameController.storage.getStage()][0], this);

        StageData stageData = questionBank.getCurrentState();
        // Without stage data the screen starts with no board or obstacle, and the null checks in
        // the handlers and update skip them.
        if(stageData != null) {
            currentLevel = createLevel(currentLevel, stageData);
            currentObstacle = createObstacle(currentObstacle, stageData);
        }

        checkAnim = new AnimationPlayer();
        checkAnim.setListener(GameCanvas.playClock);
        errorMarks[0] = Bytes.loadImage("Error_1.png");
        errorMarks[1] = Bytes.loadImage("Error_2.png");

        stageLabel = Bytes.loadImage("Number_5_Obj_1.png");
        digitFont = Bytes.loadImage("Number_5_W13.png");
        roundLabel = Bytes.loadImage("Number_5_Obj_2.png");

        // The cookie layer gets this screen as controller and the shared cursor before its state
        // is loaded and it is resumed.
        cookieLayer = new CookieGame();
        cookieLayer.setController(this);
        cookieLayer.setMouse(pointerCursor);
        cookieLayer.loadState(questionBank);
        cookieLayer.resume();

        comboBg = Bytes.loadImage("Combo.png");
        comboNumbers = Bytes.loadImage("Combo_Number_W27.png");
        comboDouble = Bytes.loadImage("Combo_Double.png");
        comboObj1 = Bytes.loadImage("Combo_Double_Obj_1.png");
        comboObj2 = Bytes.loadImage("Combo_Double_Obj_2.png");

        rewardBoxes = new RewardManager();
        rewardBoxes.setGame(this);

        mode = 0;
        foundCount = 0;

        charFrame = Bytes.loadImage("Ui_Character_05.png");
        // The six loops load four frames each; the second digit of each name is the frame number 1
        // to 4, so i = 0 in the second loop loads Ui_Character_11.png.
        for (int i = 0; i < 4; i++) {
            String fileName = "Ui_Character_0" + (i + 1) + ".png";
            slotCharFrames1[i] = Bytes.loadImage(fileName);
        }
        for (int i = 0; i < 4; i++) {
            String fileName = "Ui_Character_1" + (i + 1) + ".png";
            slotCharFrames2[i] = Bytes.loadImage(fileName);
        }
        for (int i = 0; i < 4; i++) {
            String fileName = "Ui_Character_2" + (i + 1) + ".png";
            slotCharFrames3[i] = Bytes.loadImage(fileName);
        }

        for (int i = 0; i < 4; i++) {
            String fileName = "Ui_Character_Big_0" + (i + 1) + ".png";
            bigCharFrames1[i] = Bytes.loadImage(fileName);
        }

        for (int i = 0; i < 4; i++) {
            String fileName = "Ui_Character_Big_1" + (i + 1) + ".png";
            bigCharFrames2[i] = Bytes.loadImage(fileName);
        }

        for (int i = 0; i < 4; i++) {
            String fileName = "Ui_Character_Big_2" + (i + 1) + ".png";
            bigCharFrames3[i] = Bytes.loadImage(fileName);
        }

        // Started here and restarted in update after each correct find; mode 1 watches its frame
        // index and end.
        activateAnim = new AnimationPlayer();
        activateAnim.setListener(GameCanvas.playClock);
        activateAnim.parseStream("ani_charic_activate.txt");
        activateAnim.start(false);

        // Each of the three clear animations reads ani_charic_clear_1.txt to _3.txt, but only
        // clearAnims[0] is started in this class.
        for (int i = 0; i < 3; i++) {
            clearAnims[i] = new AnimationPlayer();
            clearAnims[i].setListener(GameCanvas.playClock);
            String fileName = "ani_charic_clear_" + (i + 1) + ".txt";
            clearAnims[i].parseStream(fileName);
        }
        starImage1 = Bytes.loadImage("Star_1.png");
        starImage2 = Bytes.loadImage("Star_2.png");
        // Paired with SaveData.clearAll in releaseResources.
        SaveData.resetValues();

        // Slot tints start as black until a correct tap stores its mark colour.
        for (int i = 0; i < 3; i++) {
            foundColors[i] = ColorBits.packRgb888(0, 0, 0);
        }
        overlay = new MainMenu();
        overlay.setListener(this);

        shakeTimer = 0;
        // Starting the spawn clock now delays the first reward box by a full SPAWN_INTERVAL.
        lastSpawnTime = System.currentTimeMillis();
        pointerCursor.clearDirections();

        level = 0;

        // Schedules the first music start about one second after construction.
        waitTime = System.currentTimeMillis();
    }

    /**
     * Call to release unused memory
     */
    void releaseResources()
    {
        // Every reference is dropped so the images can be collected; the static cursor, overlay
        // and clocks are cleared too, so the static pause code and later screens see null.
        MainMenu.selected = 0;
        background = null;
        gauge = null;
        currentObstacle = null;
        nextObstacle = null;
        // Each pooled obstacle releases its image, whether or not it was used on a board.
        for (int i = 0; i < obstaclePool.length; i++) if (obstaclePool[i] != null) obstaclePool[i].releaseImage();
        if (cookieLayer != null) cookieLayer.releaseImages();
        pointerCursor = null;
        if (currentLevel != null) currentLevel.releaseImages();
        currentLevel = null;
        nextLevel = null;
        listener = null;

        for(int i = 0; i < 3; i++) {
            checkPoints[i] = null;
        }
        checkPoints = null;
        errorPos = null;
        bonusScorePos = null;
        centerPos = null;
        stageLabel = null;
        digitFont = null;
        roundLabel = null;
        checkAnim = null;
        errorMarks[0] = null;
        errorMarks[1] = null;
        cookieLayer = null;

        comboBg = null;
        comboNumbers = null;
        comboDouble = null;
        comboObj1 = null;
        comboObj2 = null;
        rewardBoxes = null;
        charFrame = null;
        for (int i = 0; i < 4; i++) {
            slotCharFrames1[i] = null;
            slotCharFrames2[i] = null;
            slotCharFrames3[i] = null;
            bigCharFrames1[i] = null;
            bigCharFrames2[i] = null;
            bigCharFrames3[i] = null;
        }
        slotCharFrames1=null;
        slotCharFrames2=null;
        slotCharFrames3=null;
        bigCharFrames1=null;
        bigCharFrames2=null;
        bigCharFrames3=null;

        activateAnim = null;
        for (int i = 0; i < 3; i++) {
            clearAnims[i] = null;
        }
        clearAnims = null;

        // Empties the star list before the clocks the stars were timed against are dropped.
        clearSprites();
        GameCanvas.roundClock = null;
        GameCanvas.playClock = null;
        starImage1 = null;
        starImage2 = null;
        overlay = null;
        lastTouch = null;

        // Adds this screen's misses to the stored wrong count and saves it before the shared save
        // values are cleared.
        int old = AchieveManager.getWrongCount();
        int current = (miss + old);
        AchieveManager.setWrongCount(current);
        AchieveManager.saveAchievements();
        SaveData.clearAll();
    }

    /**
     * Create a level
     * @param prevLevel Previous level created
     * @param stageData Cookie level data from game state
     */
    GameScreen createLevel(GameScreen prevLevel, StageData stageData)
    {
        // Points the static GameBoard.levelData at the scene table for Config.tableSet;
        // createObstacle does the same, so either method can run first.
        if(Config.tableSet == 0){
            GameBoard.levelData = GameBoard.sceneTable0;
        }else if(Config.tableSet == 1){
            GameBoard.levelData = GameBoard.sceneTable1;
        }else if(Config.tableSet == 2){
            GameBoard.levelData = GameBoard.sceneTable2;
        }else if(Config.tableSet == 3){
            GameBoard.levelData = GameBoard.sceneTable3;
        }

        GameScreen newLevel;
        // Column 0 of the row for the current stage and state picks the board class, e.g. 1 gives
        // a BrainMathBoard; any value other than 0, 1 or 2 returns null and leaves the screen
        // without a board.
        int boardKind = GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][0];

        switch(boardKind)
        {
            case 0:
                newLevel = new GameBoard();
                break;
            case 1:
                newLevel = new BrainMathBoard();
                break;
            case 2:
                newLevel = new BrainGame();
                break;
            default:
                return null;
        }
        // Owner and cursor are set before onEnter, so the board can use them while it loads the
        // stage data.
        newLevel.setOwner(this);
        newLevel.setPointerCursor(pointerCursor);
        newLevel.onEnter(stageData);
        return newLevel;
    }

    /**
     * Create a touch pen effect
     * @param prevPanel Previous touch pen effect created
     * @param stageData Cookie level data
     */
    TouchPenEffect createObstacle(TouchPenEffect prevPanel, StageData stageData)
    {
        if(Config.tableSet == 0){
            GameBoard.levelData = GameBoard.sceneTable0;
        }else if(Config.tableSet == 1){
            GameBoard.levelData = GameBoard.sceneTable1;
        }else if(Config.tableSet == 2){
            GameBoard.levelData = GameBoard.sceneTable2;
        }else if(Config.tableSet == 3){
            GameBoard.levelData = GameBoard.sceneTable3;
        }
        // Column 1 picks the obstacle; 0 or any value above 7 returns null, which means no
        // obstacle, and handlePointerUp reads the same column to decide whether drags count.
        int obstacleKind = GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][1];

        // On first use every pooled obstacle is attached and entered once; the chosen one is
        // entered again below with the current stage data.
        if(!panelsReady)
        {
            obstaclePool[0] = new MonsterLevel();
            obstaclePool[1] = new IceObstacleLevel();
            obstaclePool[2] = new CatObstacle();
            obstaclePool[3] = new ScarecrowGame();
            obstaclePool[4] = new CurtainObstacle();
            obstaclePool[5] = new ObstacleScreen();
            obstaclePool[6] = new PaperObstacleScreen();
            for(int i = 0; i < obstaclePool.length; i++)
            {
                obstaclePool[i].attach(this);
                obstaclePool[i].onEnter(stageData);
            }
            panelsReady = true;
        }

        TouchPenEffect newPanel;
        // Kind numbers do not follow pool order, e.g. kind 3 returns obstaclePool[1] and kind 5
        // returns obstaclePool[0].
        switch(obstacleKind)
        {
            case 1:
                newPanel = obstaclePool[3];
                break;
            case 2:
                newPanel = obstaclePool[4];
                break;
            case 3:
                newPanel = obstaclePool[1];
                break;
            case 4:
                newPanel = obstaclePool[5];
                break;
            case 5:
                newPanel = obstaclePool[0];
                break;
            case 6:
                newPanel = obstaclePool[2];
                break;
            case 7:
                newPanel = obstaclePool[6];
                break;
            default:
                return null;
        }
        newPanel.onEnter(stageData);
        return newPanel;
    }

    int handleKeyRelease(Tally2 evt)
    {
        // While the pause overlay is shown, key releases reach nothing.
        if(overlay.isPaused()) return STATE_READY;
        if (pointerCursor != null) {
            pointerCursor.onKeyReleased(evt);
        }
        return STATE_READY;
    }

    int handleKeyPress(Tally2 evt)
    {
        if(overlay.isPaused()) return overlay.handleKey(evt);

        // A stunned cursor swallows every key, including the pause key below.
        if (pointerCursor.isStunned()) {
            return 0;
        }

        // The pause key still falls through, so the same key press then goes to the cursor and the
        // layers below.
        switch (evt.value) {
            // left soft key opens the pause menu
            case -6: {
                setPausedState(true);
            }
            break;
        }

        if (pointerCursor != null) {
            pointerCursor.onKeyPressed(evt);
        }

        // The first layer that reports the key as handled stops it: reward boxes, then the
        // obstacle, then the board.
        if(rewardBoxes != null && rewardBoxes.onEvent(evt) > 0)
        {
            return STATE_READY;
        }

        if (currentObstacle != null && currentObstacle.handleEvent(evt) != 0) {
            return STATE_READY;
        }

        if (currentLevel != null) currentLevel.onKey(evt);
        return STATE_READY;
    }

    int handlePointerUp(IntTriple evt)
    {
        // Once the board reports its round cleared, input is ignored until the next board slides
        // in.
        if(currentLevel != null && currentLevel.isRoundCleared()) return STATE_READY;
        // the pause menu's prompt takes only the bar's taps, as the soft keys under them
        if(overlay != null && overlay.isPaused()) return ConfirmScreen.active ? tapSoftKey(evt) : overlay.handlePointer(evt);
        // A stunned cursor ignores taps, such as during the 1600 ms stun after the third find.
        if (pointerCursor != null && pointerCursor.isStunned()) {
            return STATE_READY;
        }
        if(pointerCursor != null) pointerCursor.onPointerPressed(evt);
        // Drags are detected only when the stage has an obstacle; a move of more than 10 pixels on
        // either axis counts, e.g. down at (100, 100) and up at (112, 104) gives dx 12, which is a
        // drag.
        if (!dragged && GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][1] != 0) {
            Point2 currentPoint = new Point2();
            currentPoint.x = evt.a;
            currentPoint.y = evt.b;
            int dx = currentPoint.x - lastTouch.x;
            int dy = currentPoint.y - lastTouch.y;
            if (dx > 10 || dx < -10 || dy > 10 || dy < -10) {
                dragged = true;
            }
        }

        // A drag ends at the obstacle's release handler, and a plain tap goes through
        // forwardPointerPressed to the cookie layer, reward boxes, obstacle and board.
        if (dragged) {
            forwardPointerReleased(evt);
        } else {
            forwardPointerPressed(evt);
        }
        // Cleared so the next gesture starts as a tap until handlePointerMove sees it pass the
        // threshold.
        dragged = false;

        int num = -1;
        Point2 currentPoint = new Point2();
        currentPoint.x = evt.a;
        currentPoint.y = evt.b;
        // In the top strip up to y 20, x / 200 gives 1 for x from 200, e.g. x 215, which plays
        // sound 8 and opens the pause menu; x below 200 gives 0 and does nothing.
        if (currentPoint.y <= MARGIN_Y) {
            num = currentPoint.x / 200;
        }
        switch (num) {
            case 1: {
                GameCanvas.playMusic(8, false);
                setPausedState(true);
            }
            break;
        }

        return 0;
    }

    /**
     * Records where the touch started for the drag threshold and resets dragged for the new
     * gesture.
     */
    int handlePointerDown(IntTriple evt)
    {
        if(currentLevel != null && currentLevel.isRoundCleared()) return STATE_READY;
        if(overlay != null && overlay.isPaused()) return STATE_READY;
        if (pointerCursor != null && pointerCursor.isStunned()) {
            return STATE_READY;
        }
        Point2 lt = new Point2();
        lt.x = evt.a;
        lt.y = evt.b;
        lastTouch = lt;
        dragged = false;
        // A result of -1 from the cursor keeps the press from the obstacle.
        if (pointerCursor != null && pointerCursor.onPointerDragged(evt) == -1) {
            return STATE_READY;
        }
        if (currentObstacle != null) {
            currentObstacle.onPress(evt);
        }
        return STATE_READY;
    }

    int handlePointerMove(IntTriple evt)
    {
        if(currentLevel != null && currentLevel.isRoundCleared()) return STATE_READY;

        if(overlay != null && overlay.isPaused()) return STATE_READY;
        if (pointerCursor != null && pointerCursor.isStunned()) {
            return STATE_READY;
        }
        Point2 currentPoint = new Point2();
        currentPoint.x = evt.a;
        currentPoint.y = evt.b;

        // Uses the same 10-pixel threshold as handlePointerUp; once set, the flag stays set until
        // handlePointerUp clears it.
        if (!dragged) {
            int dx = currentPoint.x - lastTouch.x;
            int dy = currentPoint.y - lastTouch.y;
            if (dx > 10 || dx < -10 || dy > 10 || dy < -10) {
                dragged = true;
            }
        }

        if (pointerCursor != null) pointerCursor.onPointerMoved(evt);
        if (currentObstacle != null) {
            currentObstacle.handlePointer(evt);
        }
        return STATE_READY;
    }

    /**
     * Update game state
     */
    int update(int elapsed, int delta) {

        super.update(elapsed, delta);

        // Restarts the music once waitTime is more than 1000 ms old; while the overlay is paused
        // the restart waits, because setPausedState stopped the music.
        if(waitTime > 0 && overlay!=null && !overlay.isPaused()) {
            long totalWaitDuration = 1000; // 1 second in milliseconds

            if (System.currentTimeMillis() > waitTime + totalWaitDuration) {
                waitTime = 0;

                GameCanvas.stopMusic();
                if (timeWarning) {
                    GameCanvas.playMusic(4, true);
                } else {
                    GameCanvas.playMusic(level, true);
                }
            }
        }

        // Slide step: slideOffset goes 20, 40 and so on, and passes 240 on the 13th frame (260),
        // when the next board and obstacle become current.
        if (phase == STATE_PAUSED) {
            slideOffset += 20;
            if (slideOffset > 240) {
                currentLevel = null;
                currentLevel = nextLevel;
                nextLevel = null;
                currentObstacle = nextObstacle;
                nextObstacle = null;
                phase = STATE_READY;
                slideOffset = 0;
                // Steps the music track 0 to 1 to 2 and holds it at 2 for later boards.
                if (level == 0) {
                    level = 1;
                } else if (level == 1) {
                    level = 2;
                }
                waitTime = System.currentTimeMillis();
                if (cookieLayer != null)
                    cookieLayer.resume();
                stopped = false;
                // Resumes the round clock that showTapResult paused after the third find.
                GameCanvas.roundClock.resume();
                foundCount = 0;
                mode = 0;
                // Each tip appears only while its setting is still on and the stage type matches:
                // type 1 with the sound flag, type 2 with the music flag, and type 0 with a round
                // header bottom of 4 with the hints flag. The screen stays stopped and playClock
                // paused until onEnter turns the setting off and resumes.
                StageData stageData = questionBank.getCurrentState();

                if (pointerCursor != null) pointerCursor.clearDirections();
                if (GameData.isSoundOn() && stageData != null && stageData.getMainType() == 1) {
                    stopped = true;
                    GameCanvas.playClock.pause();
                    GameController.showMessage("\u95ee\u9898\u548c\u7b54\u6848\u6709\u9519\u8bef\u7684\u5730\u65b9,\u8bf7\u627e\u5230!!!", 0, 0);
                    tipShown = TIP_MATH_ERROR;
                }
                if (GameData.isMusicOn() && stageData != null && stageData.getMainType() == 2) {
                    stopped = true;
                    GameCanvas.playClock.pause();
                    GameController.showMessage("\u627e\u5230\u4e0b\u9762\u6570\u5b57\u4e2d\u989c\u8272\u4e0d\u540c\u7684\u6570\u5b57!!!", 0, 0);
                    tipShown = TIP_NUMBER_COLOUR;
                }
                if (GameData.isHintsEnabled() && stageData != null && stageData.getMainType() == 0
                        && stageData.getOrCreateRoundHeader(new Region()).bottom == 4) {
                    stopped = true;
                    GameCanvas.playClock.pause();
                    GameController.showMessage("\u627e\u51fa\u4e0e\u5176\u4ed6\u4e24\u5f20\u4e0d\u540c\u7684\u5730\u65b9!", 0, 0);
                    tipShown = TIP_THREE_PICTURES;
                }
                if(pointerCursor != null) pointerCursor.hideHint();
            }
        } else if (currentLevel != null && currentLevel.isRoundCleared()) {

            // The clear sequence waits here first: blinkOn is dropped on the next frame whose
            // frameTick2 is a multiple of 80, and the following branches run after that.
            if (blinkOn) {

                if (GameCanvas.frameTick2 % 80 == 0) {
                    blinkOn = false;
                }
            } else if (GameDataManager.isFinished()) {
                blinkOn = true;
                if (currentLevel != null) {
                    currentLevel.setRoundCleared(false);
                }

                questionBank.advanceLevel();
                StageData stageData = questionBank.getCurrentState();

                // No more stage data ends the screen with -1.
                if(stageData == null) {
                    return -1;
                }

                // The next board and obstacle are built now and drawn under the current board
                // while slideOffset grows; the current obstacle is dropped at once, and the cookie
                // layer is paused until the slide ends.
                nextLevel = createLevel(nextLevel, stageData);
                nextObstacle = createObstacle(nextObstacle, stageData);
                currentObstacle = null;
                slideOffset = 0;
                phase = STATE_PAUSED;
                cookieLayer.pause();
                if(rewardBoxes != null) rewardBoxes.dispose();
            }else if(phase != STATE_WIN) {
                // Stores the remaining gauge time and the total score with the unbanked combo
                // added before changing screen.
                if(gauge != null) SaveData.setPackId(gauge.getCurrentTime());
                totalScore += comboCount;
                SaveData.setSkinIndex(totalScore);

                phase = STATE_WIN;
                GameController.changeScreen(9, 0, 0, 0, true);
                return 0;
            }
        }

        // The overlay is updated even while stopped, so the pause menu keeps working.
        if(overlay != null) overlay.update();

        if(stopped) {
            return 0;
        }

        // The incoming board is updated during the slide so it is live when it becomes current.
        if(nextLevel != null) {
            nextLevel.update();
        }
        if(currentLevel != null) {
            currentLevel.update();
        }
        if(pointerCursor != null) {
            pointerCursor.update();
        }
        if(currentObstacle != null) {
            currentObstacle.update();
        }

        if(background != null) {
            background.onHide();
        }
        if(gauge != null) {
            gauge.update();
        }
        if(cookieLayer != null) {
            cookieLayer.update();
        }

        long currentTime = System.currentTimeMillis();
        long millis = System.currentTimeMillis();

        // The combo popup runs for frames 0 to 5, then the combo timer indicator is turned on;
        // bonusScore is capped at 7, and bonusTime scales with the time since the tap, e.g. 400 ms
        // gives 9600 / 67 = 143 and 386000 / 143 = 2699.
        if(comboAnimTimer != -1) {
            comboAnimTimer++;
            if(comboAnimTimer > COMBO_ANIM_FRAMES) {
                comboAnimTimer = -1;

                comboTimerShown = true;
                bonusScorePos.x = BONUS_SCORE_START_X;
                bonusScore = MathUtil.min(comboCount, 7);
                comboDoubled = false;
                bonusTime = (int) (386000L / ((10000L - (millis - comboStartTime)) / 67L));
            }
        }

        if(outcomeVisible) {
            if(correct) {
                // A correct find counts only after the check animation finishes (update returns
                // 0); then the board is told, foundCount rises and the activate animation restarts
                // in MODE_ACTIVATE.
                if(checkAnim.update() == 0) {
                    outcomeVisible = false;
                    currentLevel.onOutcomeShown();
                    foundCount++;
                    mode = 1;
                    if(activateAnim != null)
                        activateAnim.start(false);
                }
            } else {
                comboTimerShown = false;
                wrongFlashTimer++;

                if(wrongFlashTimer == 1) mode = 4;
                if(wrongFlashTimer > 10) {
                    outcomeVisible = false;
                    wrongFlashTimer = 0;
                    if(currentLevel != null) currentLevel.onOutcomeShown();
                }
                // From frame 5 the mark jitters every frame by up to 2 pixels, held within 3
                // pixels of its centre, e.g. a 100-pixel-wide mark gives cx 70, so x stays in 67
                // to 73.
                if(wrongFlashTimer >= 5) {
                    shakeTimer++;
                    if(shakeTimer >= STEP_ONE) {
                        if(errorMarks[0] == null)
                            errorMarks[0] = Bytes.loadImage("Error_1.png");
                        int cx = 0 + (240 - errorMarks[0].getWidth()) / 2;
                        int cy = 50 + (260 - errorMarks[0].getHeight()) / 2;
                        shakeTimer = 0;
                        if(errorPos == null){
                            errorPos = new Point2();
                        }
                        errorPos.x = Bytes.clamp(errorPos.x + Bytes.randomInt(-2, 2), cx - 3, cx + 3);
                        errorPos.y = Bytes.clamp(errorPos.y + Bytes.randomInt(-2, 2), cy - 3, cy + 3);
                    }
                }
            }
        }

        // A chain lapses 10000 ms after the last correct tap; its count is banked into totalScore
        // and the indicator is reset.
        if(comboStartTime > 0 && (millis - comboStartTime) > COMBO_INTERVAL) {
            comboStartTime = 0;
            totalScore += comboCount;
            comboCount = 0;
            comboTimerShown = false;
            bonusScorePos.x = BONUS_SCORE_START_X;
        }
        // Counts the warning frame up to HINT_DURATION; on its first frame it switches timeWarning
        // on and schedules the music change to track 4.
        if(warningTimer >= 0) {
            warningTimer++;
            if(warningTimer > HINT_DURATION) {
                warningTimer = -1;
            }
            if(!timeWarning && warningTimer >= 0) {
                timeWarning = true;
                waitTime = System.currentTimeMillis();
            }
        }
        if(rewardBoxes != null) rewardBoxes.updateRewards();
        // In MODE_ACTIVATE, the third find starts the clear animation once the activate animation
        // reaches frame index 2, freezes the screen and switches to MODE_ALL_CLEAR; otherwise the
        // end of the activate animation gives MODE_FIRST_CLEAR for the first find and MODE_CLEAR
        // for later ones.
        switch(mode) {
            case 1:
                if(foundCount == 3 && activateAnim.getCurrentIndex() >= 2 && !stopped) {
                    System.out.println("bbbbbbbbbbbbbb");
                    clearAnims[0].start(false);
                    stopped = true;
                    mode = 5;
                    clearSprites();
                } else {
                    if (activateAnim != null && activateAnim.update() == 0) {

                        if (foundCount == 1) {
                            mode = 2;
                        } else
                            mode = 3;
                    }
                }
                break;
        }

        // Moves each star by its velocity and removes it once it is inside its target box or below
        // y 380.
        PlayerState t = new PlayerState();
        t = sprites.getFirstPlayerState(t);
        while(t != null) {
            if (!overlaps(t)&&t.starPos.y<=SPRITE_MAX_Y) {
                // After 5 ticks of 67 ms the burst ends: a homing star aims at its slot, taking
                // the step as the distance divided by Bytes.randomInt(7, 13), e.g. 100 / 10 = 10,
                // raised to 11 when the division is exact so it does not stop one step short; a
                // non-homing star keeps a fifth of its x speed and falls 20 pixels per frame.
                if (t.bursting && (currentTime - t.spawnTime) / 67 >= 5) {
                    t.bursting = false;
                    if (t.homing) {
                        int divisionFactor = Bytes.randomInt(7, 13);
                        t.velocity.setPosition(
                                (t.slotTarget.x - t.starPos.x) / divisionFactor,
                                (t.slotTarget.y - t.starPos.y) / divisionFactor);

                        if ((t.slotTarget.x - t.starPos.x) % divisionFactor == 0) {
                            t.velocity.x++;
                        }
                        if ((t.slotTarget.y - t.starPos.y) % divisionFactor == 0) {
                            t.velocity.y++;
                        }
                    } else {
                        t.velocity.setPosition(t.velocity.x / 5, 20);
                    }
                }

                t.starPos.moveBy(t.velocity.x, t.velocity.y);
                t = sprites.nextPlayerState(t);
            } else {
                // The node under the list cursor is saved before nextPlayerState moves on, then
                // removed, so the walk continues with the following star.
                GameObject cursorNode = sprites.getCursor();
                t = sprites.nextPlayerState(null);
                sprites.removeNode(cursorNode);
            }
        }

        // A reward box appears every 50000 ms at a random point with x 20 to 180 and y 20 to 190.
        if(lastSpawnTime + SPAWN_INTERVAL <= millis) {
            spawnRewardBox(new Point2(Bytes.randomInt(SPAWN_MIN_X, SPAWN_MAX_X), Bytes.randomInt(SPAWN_MIN_Y, SPAWN_MAX_Y)));
            lastSpawnTime = millis;
        }

        return STATE_READY;
    }

    /**
     * Paint the scene
     */
    int render(int clip_x, int clip_y)
    {
        // Layers are painted back to front, so later calls cover earlier ones: boards, background,
        // counter and slots, obstacle, warning frame, gauge, reward boxes, cookies, cursor,
        // feedback, combo, clear characters, stars and finally the pause overlay.
        if(nextLevel != null) {
            nextLevel.onPaint(0, CARD_TOP_Y);
        }
        if(nextObstacle != null) {
            nextObstacle.draw(0, CARD_TOP_Y);
        }
        if(currentLevel != null) {
            currentLevel.onPaint(0, CARD_TOP_Y);
        }
        drawBackground();

        drawCounter();
        // Slots and stars are hidden in MODE_ALL_CLEAR, while the big characters take their place.
        if(mode!=5){
            drawFoundSlots();
        }

        if(currentObstacle != null) {
            currentObstacle.draw(0, CARD_TOP_Y);
        }
        if(warningTimer >= 0) {
            drawFrame();
        }
        drawTimerGauge();
        if(rewardBoxes != null) rewardBoxes.drawRewards(0, CARD_TOP_Y);
        if(cookieLayer != null) {
            cookieLayer.paint(0, CARD_TOP_Y);
        }
        if(pointerCursor != null) {
            pointerCursor.paint();
        }

        if(outcomeVisible) {
            drawErrorMark();
        }
        if(comboAnimTimer >= 0 && comboCount > 0) {
            drawScore();
        }
        if((currentLevel != null && mode == 5 && currentLevel.isRoundCleared())) {
            drawBigCharacters();
        }
        if(mode != 5) {
            drawSprites();
        }

        if(overlay != null && overlay.isPaused()) {
            overlay.paint(0, CARD_TOP_Y);
        }
        return STATE_READY;
    }

    void drawBackground() {
        if(background != null) {
            background.draw(0, 0);
        }
    }

    void drawTimerGauge() {
        if(gauge != null) {
            gauge.draw(0, GAUGE_Y);
        }
    }

    /**
     * Records one judged tap at center. A correct tap stores its check points, extends the combo,
     * tints the next found slot and sends seven homing stars to it; a wrong tap breaks the combo,
     * takes time off the gauge and throws seven falling stars.
     */
    void showTapResult(Point2 center, Point2[] points, int length, int cnt, boolean correct)
    {
        roundStartTime = System.currentTimeMillis();
        roundStarted = true;
        centerPos = center;
        pointCount = length;
        checkSize = cnt;
        GameScreen2.correct = correct;
        if(GameScreen2.correct) {
            correctState = 1;
        } else {
            correctState = 0;
        }

        // The mark colour is the current graphics colour with each channel clamped to 40 to 215,
        // e.g. pure red 255, 0, 0 becomes 215, 40, 40.
        int markColor = Bytes.graphics.getColor();

        int[] clampedRgb = new int[3];
        clampedRgb[0] = Bytes.clamp(ColorBits.redFrom888(markColor), 40, 215);
        clampedRgb[1] = Bytes.clamp(ColorBits.greenFrom888(markColor), 40, 215);
        clampedRgb[2] = Bytes.clamp(ColorBits.blueFrom888(markColor), 40, 215);

        markColor = ColorBits.packRgb888(clampedRgb[0], clampedRgb[1], clampedRgb[2]);

        if(GameScreen2.correct) {
            for(int i = 0; i < 3; i++) {
                checkPoints[i] = new Point2();
            }
            // length must not exceed 3, the size of checkPoints.
            for(int i = 0; i < pointCount; i++) {
                checkPoints[i].x = points[i].x;
                checkPoints[i].y = points[i].y;
            }

            // Only a tap inside an open chain adds to the combo; one landing 3000 to 3900 ms or
            // 8000 to 8900 ms after the last correct tap adds 2 and shows the double icon, e.g.
            // 3500 ms adds 2 and 5000 ms adds 1; the first correct tap only opens the chain.
            long timeDiff = System.currentTimeMillis() - comboStartTime;
            if(comboStartTime > 0 && timeDiff <= COMBO_INTERVAL) {
                if((timeDiff >= 3000 && timeDiff <= 3900) || (timeDiff >= 8000 && timeDiff <= 8900)) {
                    comboCount += 2;
                    comboDoubled = true;
                } else {
                    comboCount++;
                }
                comboAnimTimer = 0;
            }
            // cnt picks the check animation file, e.g. cnt 0 loads ani_check_1.txt.
            checkAnim.parseStream("ani_check_" + (cnt + 1) + ".txt");
            checkAnim.start(false);

            lastTouchTime = System.currentTimeMillis();
            comboStartTime = System.currentTimeMillis();

            // foundCount must be below 3 here; it is raised in update after the check animation
            // ends, so this tap fills the slot at index foundCount.
            foundColors[foundCount] = markColor;
            // The third find stuns the cursor for 1600 ms and pauses the round clock until the
            // next board slides in.
            if(foundCount == 2) {
                pointerCursor.stun(1600);
                GameCanvas.roundClock.pause();
            }

            for (int i = 0; i < 7; i++) {

                PlayerState t = new PlayerState();
                t.homing = true;
                t.starPos.setXY(center.x, center.y);
                t.velocity.setPosition(
                        STAR_VELOCITIES[i][0],
                        STAR_VELOCITIES[i][1]);
                t.tint = foundColors[foundCount];
                t.bigStar = BIG_STARS[i];
                t.spawnTime = System.currentTimeMillis();
                // Targets sit inside the slot being filled, e.g. foundCount 1 aims big stars at
                // (57, 19) and small ones at (59, 21).
                if (t.bigStar) {
                    t.slotTarget = new Point2(
                            MARGIN_X + foundCount * SLOT_STRIDE + 10,
                            PANEL_Y + 8);
                } else {
                    t.slotTarget = new Point2(
                           MARGIN_X + foundCount * SLOT_STRIDE + 12,
                           PANEL_Y + 10);
                }
                t.bursting = true;

                sprites.appendPlayerState(t);
            }

        } else {
            // A wrong tap banks and ends any open chain, and the gauge's addBonus receives
            // GAUGE_HIDDEN_X (-10000).
            if(comboStartTime > 0) {
                lastTouchTime = 0;
                comboStartTime = 0;
                totalScore += comboCount;
                comboCount = 0;
            }
            gauge.addBonus(GAUGE_HIDDEN_X);
            comboTimerShown = false;

            for (int i = 0; i < 7; i++) {
                PlayerState t = new PlayerState();
                t.homing = false;
                t.starPos.setXY(center.x, center.y);
                t.velocity.setPosition(
                        STAR_VELOCITIES[i][0],
                        STAR_VELOCITIES[i][1]);

                t.tint = markColor;

                t.bigStar = BIG_STARS[i];

                t.spawnTime = System.currentTimeMillis();

                // Falling stars never home, so this target is used only by the overlap check that
                // can remove them.
                t.slotTarget = new Point2(
                        MARGIN_X + foundCount * SLOT_STRIDE,
                        PANEL_Y);

                t.bursting = true;

                sprites.appendPlayerState(t);
            }
            miss++;
            // Centres the error mark in the 240 by 260 play area below y 50, where update's shake
            // starts from.
            errorPos.x = 0 + (240 - errorMarks[0].getWidth()) / 2;
            errorPos.y = 50 + (260 - errorMarks[0].getHeight()) / 2;
        }
    }

    void drawErrorMark() {
        if(correct) {
            // One check animation frame is drawn at each stored point.
            for(int i = 0; i < pointCount; i++) {
                checkAnim.drawAt(checkPoints[i].x, checkPoints[i].y);
            }
        } else {
            Bytes.graphics.drawImage(errorMarks[0], errorPos.x, errorPos.y, 0);
            // The second mark is overlaid from frame 5 of the wrong flash, the same frame the
            // shake begins.
            if(wrongFlashTimer >= 5) {
                Bytes.graphics.drawImage(errorMarks[1], errorPos.x, errorPos.y, 0);
            }
        }
    }

    /**
     * Requests screen 8 with arguments 1 and 1.
     */
    void onTimeUp() {
        GameController.changeScreen(8, 0, 1, 1, true);
    }

    void spawnRewardBox(Point2 position) {
        if(rewardBoxes != null) rewardBoxes.spawnBox(position);
    }

    void addTime(int value) {
        // gauge must still exist; this call has no null check, unlike drawTimerGauge.
        gauge.addBonus(value);
    }

    void dropCookie(Point2 pos, int num) {
        cookieLayer.spawnObject(pos, num);
    }

    Point2 hintPoint() {
        // currentLevel must be non-null when a hint point is requested.
        return currentLevel.pickHintPoint();
    }

    void drawCounter() {
        int digitsW;
        // Right-aligns the counter at x 220, treating the value returned by drawNumber as drawn
        // width: first the state number plus one with roundLabel to its left, then the stage
        // number plus one with stageLabel further left.
        digitsW  = (GameCanvas.drawNumber(SCREEN_RIGHT_X, COUNTER_H, digitFont, GameDataManager.getState() + 1, 3, 0) + 1 + roundLabel.getWidth());
        Bytes.graphics.drawImage(roundLabel, (SCREEN_RIGHT_X - digitsW - 1), (COUNTER_OFFSET_Y + 1), 0);
        digitsW += (GameCanvas.drawNumber((SCREEN_RIGHT_X - digitsW - 1), COUNTER_H, digitFont, GameController.storage.getStage() + 1, 3, 0) + 3 + stageLabel.getWidth());
        Bytes.graphics.drawImage(stageLabel, (SCREEN_RIGHT_X - digitsW + 1), (COUNTER_OFFSET_Y - 4), 0);
    }

    void startFlash() {
        warningTimer = 0;
    }

    /**
     * Draws four 2-pixel red bars around the 240 by 260 play area from y 50.
     */
    void drawFrame() {
        Bytes.graphics.setColor(ColorBits.packRgb888(225, 0, 0));
        int pulse = warningTimer % 20;
        if (pulse > 10) {
            pulse = 20 - pulse;
        }
        int thickness = 32 * pulse / 10;
        Bytes.graphics.fillRect(0, 50, 2, 260);
        Bytes.graphics.fillRect(0, 308, 240, 2);
        Bytes.graphics.fillRect(238, 50, 2, 260);
        Bytes.graphics.fillRect(0, 50, 240, 2);
    }

    void drawScore() {
        // comboNumbers is a strip of ten equal digit cells, so digit d is cut from x d * digitW.
        int digitW = comboNumbers.getWidth() / 10;
        int rowShift = 0;
        int leftX;
        // Two-digit combos put the tens digit 14 pixels further left; shiftX moves everything
        // right to keep that edge on screen, e.g. centre x 40 with combo 12 gives leftX -27 and
        // shiftX 27.
        if (comboCount >= 10) {
            leftX = centerPos.x - 67;
        } else {
            leftX = centerPos.x - 53;
        }
        int shiftX;
        if (leftX < 0) {
            shiftX = -leftX;
        } else {
            shiftX = 0;
        }
        // The popup rises 3 pixels per frame for timer values 0 to 2 and then holds 6 pixels up.
        if (comboAnimTimer < 3) {
            Bytes.graphics.drawImage(comboBg, centerPos.x - 33 + shiftX, centerPos.y - 20 - 3 * comboAnimTimer, 0);
            if (comboCount < 10) {
                Bytes.graphics.drawRegion(comboNumbers, comboCount * digitW, 0, digitW, comboNumbers.getHeight(), 0, centerPos.x - 53 + shiftX, centerPos.y - 19 - 3 * comboAnimTimer, 0);
            } else {
                Bytes.graphics.drawRegion(comboNumbers, comboCount % 10 * digitW, 0, digitW, comboNumbers.getHeight(), 0, centerPos.x - 53 + shiftX, centerPos.y - 19 - 3 * comboAnimTimer, 0);
                Bytes.graphics.drawRegion(comboNumbers, comboCount / 10 * digitW, 0, digitW, comboNumbers.getHeight(), 0, centerPos.x - 67 + shiftX, centerPos.y - 10 - 3 * comboAnimTimer, 0);
            }
            if (comboDoubled) {
                Bytes.graphics.drawImage(comboDouble, centerPos.x - 32 + shiftX, centerPos.y - 51 - 3 * comboAnimTimer, 0);
            }
        } else {
            Bytes.graphics.drawImage(comboBg, centerPos.x - 33 + shiftX, centerPos.y - 20 - 6, 0);
            if (comboCount < 10) {
                Bytes.graphics.drawRegion(comboNumbers, comboCount * digitW, 0, digitW, comboNumbers.getHeight(), 0, centerPos.x - 53 + shiftX, centerPos.y - 19 - 6, 0);
            } else {
                Bytes.graphics.drawRegion(comboNumbers, comboCount % 10 * digitW, 0, digitW, comboNumbers.getHeight(), 0, centerPos.x - 53 + shiftX, centerPos.y - 19 - 6, 0);
                Bytes.graphics.drawRegion(comboNumbers, comboCount / 10 * digitW, 0, digitW, comboNumbers.getHeight(), 0, centerPos.x - 67 + shiftX, centerPos.y - 10 - 6, 0);
            }
            if (comboDoubled) {
                Bytes.graphics.drawImage(comboDouble, centerPos.x - 32 + shiftX, centerPos.y - 51 - 6, 0);
            }
        }
    }

    void drawFoundSlots() {
        // Filled slots are drawn below; this loop draws nothing.
        for (int i = 0; i < foundCount - 1; i++) {
            if (mode == 2 || mode == 4) {}
        }
        if (foundCount > 0) {
            // MODE_IDLE draws only the plain frame at the newest slot; modes 1 to 4 draw the
            // animated frames for every filled slot, slot 3 using slotCharFrames3 and so on;
            // MODE_ALL_CLEAR draws no filled slot.
            switch (mode) {
                case 0:
                    Bytes.graphics.drawImage(charFrame, MARGIN_X + (foundCount - 1) * SLOT_STRIDE, PANEL_Y, 0);
                    break;
                case 1:
                    if (foundCount == 1) {
                        Bytes.drawFrames(slotCharFrames1, MARGIN_X + (foundCount - 1) * SLOT_STRIDE, PANEL_Y);
                    }
                    if (foundCount == 2) {
                        Bytes.drawFrames(slotCharFrames2, MARGIN_X + (foundCount - 1) * SLOT_STRIDE, PANEL_Y);
                        Bytes.drawFrames(slotCharFrames1, MARGIN_X + (foundCount - 2) * SLOT_STRIDE, PANEL_Y);
                    }
                    if (foundCount == 3) {
                        Bytes.drawFrames(slotCharFrames3, MARGIN_X + (foundCount - 1) * SLOT_STRIDE, PANEL_Y);
                        Bytes.drawFrames(slotCharFrames2, MARGIN_X + (foundCount - 2) * SLOT_STRIDE, PANEL_Y);
                        Bytes.drawFrames(slotCharFrames1, MARGIN_X + (foundCount - 3) * SLOT_STRIDE, PANEL_Y);
                    }
                    break;
                case 2:
                    if (foundCount == 1) {
                        Bytes.drawFrames(slotCharFrames1, MARGIN_X + (foundCount - 1) * SLOT_STRIDE, PANEL_Y);
                    }
                    if (foundCount == 2) {
                        Bytes.drawFrames(slotCharFrames2, MARGIN_X + (foundCount - 1) * SLOT_STRIDE, PANEL_Y);
                        Bytes.drawFrames(slotCharFrames1, MARGIN_X + (foundCount - 2) * SLOT_STRIDE, PANEL_Y);
                    }
                    if (foundCount == 3) {
                        Bytes.drawFrames(slotCharFrames3, MARGIN_X + (foundCount - 1) * SLOT_STRIDE, PANEL_Y);
                        Bytes.drawFrames(slotCharFrames2, MARGIN_X + (foundCount - 2) * SLOT_STRIDE, PANEL_Y);
                        Bytes.drawFrames(slotCharFrames1, MARGIN_X + (foundCount - 3) * SLOT_STRIDE, PANEL_Y);
                    }
                    break;
                case 3:
                    if (foundCount == 1) {
                        Bytes.drawFrames(slotCharFrames1, MARGIN_X + (foundCount - 1) * SLOT_STRIDE, PANEL_Y);
                    }
                    if (foundCount == 2) {
                        Bytes.drawFrames(slotCharFrames2, MARGIN_X + (foundCount - 1) * SLOT_STRIDE, PANEL_Y);
                        Bytes.drawFrames(slotCharFrames1, MARGIN_X + (foundCount - 2) * SLOT_STRIDE, PANEL_Y);
                    }
                    if (foundCount == 3) {
                        Bytes.drawFrames(slotCharFrames3, MARGIN_X + (foundCount - 1) * SLOT_STRIDE, PANEL_Y);
                        Bytes.drawFrames(slotCharFrames2, MARGIN_X + (foundCount - 2) * SLOT_STRIDE, PANEL_Y);
                        Bytes.drawFrames(slotCharFrames1, MARGIN_X + (foundCount - 3) * SLOT_STRIDE, PANEL_Y);
                    }
                    break;
                case 4:
                    if (foundCount == 1) {
                        Bytes.drawFrames(slotCharFrames1, MARGIN_X + (foundCount - 1) * SLOT_STRIDE, PANEL_Y);
                    }
                    if (foundCount == 2) {
                        Bytes.drawFrames(slotCharFrames2, MARGIN_X + (foundCount - 1) * SLOT_STRIDE, PANEL_Y);
                        Bytes.drawFrames(slotCharFrames1, MARGIN_X + (foundCount - 2) * SLOT_STRIDE, PANEL_Y);
                    }
                    if (foundCount == 3) {
                        Bytes.drawFrames(slotCharFrames3, MARGIN_X + (foundCount - 1) * SLOT_STRIDE, PANEL_Y);
                        Bytes.drawFrames(slotCharFrames2, MARGIN_X + (foundCount - 2) * SLOT_STRIDE, PANEL_Y);
                        Bytes.drawFrames(slotCharFrames1, MARGIN_X + (foundCount - 3) * SLOT_STRIDE, PANEL_Y);
                    }
                    break;
                default:
                    break;
            }
        }
        // Every slot not yet found shows the empty character frame 42 pixels apart from x 5.
        for (int slot = foundCount; slot < 3; slot++) {
            Bytes.graphics.drawImage(charFrame, MARGIN_X + slot * SLOT_STRIDE, PANEL_Y, 0);
        }
        if (!comboTimerShown) {
            return;
        }
        // The combo indicator sits at the next free slot and follows the time since the last
        // correct tap: dots appear from 1700 to 3000 ms and from 6700 to 8000 ms, then the double
        // icon bobs through the 3000 to 3900 and 8000 to 8900 ms windows that showTapResult scores
        // double, e.g. 3500 ms gives y 7 - 5 / 3 = 6.
        long l = System.currentTimeMillis() - comboStartTime;
        Bytes.graphics.setColor(ColorBits.packRgb888(0, 0, 0));
        if (l >= 1700L && l <= 2200L || l >= 6700L && l <= 7200L) {
            Bytes.graphics.drawImage(comboObj2, 5 + 42 * foundCount + 7, 10, 0);
        } else if (l > 2200L && l <= 2600L || l > 7200L && l <= 7600L) {
            Bytes.graphics.drawImage(comboObj2, 5 + 42 * foundCount + 7, 10, 0);
            Bytes.graphics.fillRect(5 + 42 * foundCount + 7 + 9, 16, 2, 2);
        } else if (l > 2600L && l <= 3000L || l > 7600L && l <= 8000L) {
            Bytes.graphics.drawImage(comboObj2, 5 + 42 * foundCount + 7, 10, 0);
            Bytes.graphics.fillRect(5 + 42 * foundCount + 7 + 9, 16, 2, 2);
            Bytes.graphics.fillRect(5 + 42 * foundCount + 7 + 13, 16, 2, 2);
        }
        if (l >= 3000L && l <= 3900L || l >= 8000L && l <= 8900L) {
            Bytes.graphics.drawImage(comboObj1, 5 + 42 * foundCount + 1, 7 - (int) (l % 1000L / 100L) / 3, 0);
        }
    }

    void drawBigCharacters() {
        // Draws the three big characters 72 pixels apart at y 137, slid left by slideOffset; each
        // branch draws the same frames.
        if(clearAnims[0].isRunning()){
            Bytes.drawFrames(bigCharFrames1, 12-slideOffset, 137);
            Bytes.drawFrames(bigCharFrames2, 84-slideOffset,137);
            Bytes.drawFrames(bigCharFrames3, 156-slideOffset, 137);
        }
        else if (clearAnims[1].isRunning()) {
            Bytes.drawFrames(bigCharFrames1, 12-slideOffset, 137);
            Bytes.drawFrames(bigCharFrames2, 84-slideOffset,137);
            Bytes.drawFrames(bigCharFrames3, 156-slideOffset, 137);
        }
        else {
            Bytes.drawFrames(bigCharFrames1, 12-slideOffset, 137);
            Bytes.drawFrames(bigCharFrames2, 84-slideOffset,137);
            Bytes.drawFrames(bigCharFrames3, 156-slideOffset, 137);
        }
    }

    void drawSprites() {

        PlayerState t = new PlayerState();
        t = sprites.getFirstPlayerState(t);
        // Stars are clipped to the band from y 20 that is 300 pixels tall.
        Bytes.graphics.setClip(0, 20, 240, 300);
        while(t != null) {
            if(t.bigStar)
                Bytes.graphics.drawImage(starImage1, t.starPos.x, t.starPos.y, 0);
            else
                Bytes.graphics.drawImage(starImage2, t.starPos.x, t.starPos.y, 0);

            t = sprites.nextPlayerState(t);
        }
        for (int i = 0; i < 3; i++) {}
    }

    /**
     * True when the star lies within 25 pixels of its target on both axes, inclusive, e.g. target
     * (57, 19) and star (80, 40) overlap.
     */
    static boolean overlaps(PlayerState t) {
        return (t.slotTarget.x + 25 >= t.starPos.x && t.slotTarget.x - 25 <= t.starPos.x && t.slotTarget.y + 25 >= t.starPos.y && t.slotTarget.y - 25 <= t.starPos.y);
    }

    void clearSprites() {
        PlayerState t = new PlayerState();
        // Removes the head node until the list is empty.
        while(sprites.getSize() > 0) {
            sprites.getPlayerStateAt(0, t);
            t = null;
            sprites.removeAt(0);
        }
    }

    /**
     * Switches off the setting that let the last tip appear, so that tip is not shown again, then
     * saves the settings, schedules the music restart and unfreezes the screen.
     */
    void onEnter() {
        switch(tipShown) {
            case TIP_NUMBER_COLOUR:
                GameData.setMusicOn(false);
                break;
            case TIP_MATH_ERROR:
                GameData.setSoundOn(false);
                break;
            case TIP_THREE_PICTURES:
                GameData.setHintsEnabled(false);
                break;
            case TIP_COOKIE:
                GameData.setVibrate(false);
                break;
        }
        waitTime = System.currentTimeMillis();
        GameData.saveData();
        stopped = false;
        GameCanvas.playClock.resume();
    }

    /**
     * Pauses this screen if state is true, resumes it otherwise
     * @param state
     */
    static void setPausedState(boolean state)
    {
        // The flag and clocks are static, so this works without an instance; the overlay is
        // created if it was released or never built.
        stopped = state;
        if(overlay == null) overlay = new MainMenu();
        overlay.setPaused(state);
        if(pointerCursor != null) pointerCursor.clearDirections();
        if(stopped) {
            // The overlay's header and button images are loaded on each pause before the menu can
            // draw.
            if (overlay.imgHeader == null || overlay.menuStrip == null || overlay.menuEnd == null) {
                overlay.imgHeader = Bytes.loadImage("Obstacle_Curtain_1.png");
                overlay.menuStrip = Bytes.loadImage("Obstacle_Curtain_3.png");
                overlay.menuEnd = Bytes.loadImage("Obstacle_Curtain_3.png");
            }
            for (int i = 0; i < 4; i++) {
                overlay.menuImages[i] = Bytes.loadImage(MainMenu.BUTTON_FILES[i]);
            }
            // Pausing stops the music and the round clock; resuming only schedules the music
            // restart through waitTime and resumes the round clock, and playClock is not touched
            // in either case.
            GameCanvas.stopMusic();
            if(GameCanvas.roundClock != null) GameCanvas.roundClock.pause();
        } else {
            waitTime = System.currentTimeMillis();
            if(GameCanvas.roundClock != null) GameCanvas.roundClock.resume();
        }
    }

    void showCookieTip() {
        // Works like the stage tips: the screen stays frozen until onEnter, which then switches
        // vibration off.
        stopped = true;
        GameCanvas.playClock.pause();
        GameController.showMessage("\u83b7\u5f97\u66f2\u5947!", 0, 0);
        tipShown = TIP_COOKIE;
        pointerCursor.clearDirections();
    }

    int resetState() {
        // Repeats the stage tips from update for the current stage; unlike update it has no null
        // check, so stage data must exist.
        BaseScreen.state = STATE_PAUSED;
        pointerCursor.hideHint();
        StageData stageData = questionBank.getCurrentState();
        if(GameData.isSoundOn() && stageData.getMainType() == 1) {
            stopped = true;
            GameCanvas.playClock.pause();
            GameController.showMessage("\u95ee\u9898\u548c\u7b54\u6848\u6709\u9519\u8bef\u7684\u5730\u65b9,\u8bf7\u627e\u5230!!!", 0, 0);
            tipShown = TIP_MATH_ERROR;
        }
        if(GameData.isMusicOn() && stageData.getMainType() == 2) {
            stopped = true;
            GameCanvas.playClock.pause();
            GameController.showMessage("\u627e\u5230\u4e0b\u9762\u6570\u5b57\u4e2d\u989c\u8272\u4e0d\u540c\u7684\u6570\u5b57!!!", 0, 0);
            tipShown = TIP_NUMBER_COLOUR;
        }
        if(GameData.isHintsEnabled() && stageData.getMainType() == 0
                && stageData.getOrCreateRoundHeader(new Region()).bottom == 4) {
            stopped = true;
            GameCanvas.playClock.pause();
            GameController.showMessage("\u627e\u51fa\u4e0e\u5176\u4ed6\u4e24\u5f20\u4e0d\u540c\u7684\u5730\u65b9!", 0, 0);
            tipShown = TIP_THREE_PICTURES;
        }
        return STATE_READY;
    }

    void forwardPointerReleased(IntTriple evt)
    {
        // Ends a drag at the current obstacle, if any.
        if(currentObstacle != null) {
            currentObstacle.onRelease(evt);
        }
    }

    void forwardPointerPressed(IntTriple evt)
    {
        // Taps outside visibleRect are ignored and do not move the cursor.
        Point2 screenPos = new Point2();
        screenPos.x = evt.a;
        screenPos.y = evt.b;
        Rect visibleRect = new Rect(0, 50, 240, 310);
        if(!visibleRect.contains(screenPos)) {
            return;
        }
        if(pointerCursor != null) {
            pointerCursor.setStartPosition(screenPos);
        }
        boolean handled = false;
        // The cookie layer and then the reward boxes get the tap first; if either takes it, the
        // tap stops there unless there is no obstacle or the obstacle's frame index is 4.
        if(cookieLayer != null) {
            int res = cookieLayer.onPointerPressed(evt);
            if(res > 0) {
                handled = true;
                if(currentObstacle != null && currentObstacle.getFrameIndex() != 4)
                    return;
            }
        }
        if(rewardBoxes != null) {
            int res = rewardBoxes.checkHit(evt);
            if(res > 0) {
                handled = true;
                if(currentObstacle != null && currentObstacle.getFrameIndex() != 4)
                    return;
            }
        }
        // An obstacle that takes the tap keeps it from the board, and the board also gets no tap
        // already taken by cookies or reward boxes.
        if(currentObstacle != null) {
            int res = currentObstacle.onTouch(evt);
            if(res != 0) {
                return;
            }
        }
        if(currentLevel != null && !handled) {
            currentLevel.onPointer(evt);
        }
    }
}
