/*
 * Runs a hold-to-grow overlay that follows the pointer cursor: a level (currentPos) rises in steps
 * of 10 while input is held, then falls back step by step once input stops. handleEvent and
 * handlePointer set the shared pressed flag, and onTouch, onPress and onRelease clear it. update
 * turns holds into targetPos steps, eases currentPos toward targetPos over a few frames (or
 * through charicAnim when finished is set), and schedules the decay from per-stage delays that
 * onEnter reads. render and draw then paint spots, tiled shadow images and a counter around the
 * cursor, sized from currentPos and targetPos.
 */
import javax.microedition.lcdui.Image;

class ObstacleScreen extends TouchPenEffect
{
    /**
     * Displayed level, kept between MIN_POSITION and RESET_POSITION by update; draw turns it into
     * a shadow image index and render into spot sizes.
     */
    int currentPos;
    /**
     * Both players are built in onEnter only when finished is set, so every use of charicAnim in
     * this class sits behind a finished check.
     */
    AnimationPlayer pointerAnim;
    AnimationPlayer charicAnim;
    /**
     * Level that currentPos is moving toward; changes only in whole STEP_SIZE steps, up on a hold
     * and down on decay.
     */
    int targetPos;
    /**
     * Frame counter of the easing between currentPos and targetPos: -1 means no easing is running,
     * 0 to MAX_STEP are the frames of a running one.
     */
    int shakeStep;
    /**
     * Time of the last step up or down; the decay delays in update are measured from it.
     */
    long lastStepTime;
    /**
     * targetPos as it was after the last step up; update compares it with currentPos to tell the
     * first decay step from later ones.
     */
    int prevTargetPos;
    /**
     * Decay timing read from the level table in onEnter: initialDelay before the first step down,
     * stepDelay before later steps, and delayDecrement cut from stepDelay for each step already
     * taken.
     */
    int initialDelay;
    int stepDelay;
    int delayDecrement;
    /**
     * Span the finished animation covers, RESET_POSITION minus currentPos at the moment it starts;
     * update uses it to interpolate currentPos by frame.
     */
    int moveDistance;

    /**
     * Values that layoutMode may hold; render handles 0, 1, 2, 3, 5 and 6 and draws no spots for
     * any other value.
     */
    static final int MODE_IDLE = 0x0;
    static final int MODE_NARROW = 0x1;

    static final int MODE_REVERSE = 0x2;
    static final int MODE_NARROW_REVERSE = 0x3;

    static final int MODE_WIDE_A = 0x4;
    static final int MODE_WIDE_B = 0x5;
    static final int MODE_WIDE_C = 0x6;
    static final int MODE_WIDE_D = 0x7;
    /**
     * Picked in onEnter from the stage's main type; chooses the spot spacing and the mirrored
     * second pass in render.
     */
    int layoutMode;

    /**
     * Values of state: update sets STATE_PAUSED when a hold step fires and onPress sets
     * STATE_IDLE, which onTouch then reports as 1 or 0.
     */
    static final int STATE_IDLE = 0x0;
    static final int STATE_ACTIVE = 0x1;
    static final int STATE_PAUSED = 0x2;

    int state;
    /**
     * Time of the last press or hold step; a new hold step fires only once HOLD_TIME has passed
     * since it.
     */
    long lastActionTime;
    /**
     * Static, so every instance shares one flag; set by handleEvent and handlePointer, cleared by
     * onTouch, onPress, onRelease and loadImages.
     */
    static boolean pressed;

    /**
     * Positions run from 10 to 90 in STEP_SIZE steps, nine levels in all, matching the nine
     * entries of shadowImages.
     */
    static final int MIN_POSITION = 10;
    static final int MAX_POSITION = 90;
    static final int MAX_STEP = 5;
    static final int RESET_POSITION = 90;
    static final int STEP_SIZE = 10;
    /**
     * Time, in the units of currentTime(), that input must stay held before each step up.
     */
    static final int HOLD_TIME = 330;

    /**
     * One image per level: index currentPos / STEP_SIZE - 1, so 10 maps to 0 and 90 maps to 8.
     */
    Image[] shadowImages = new Image[9];
    static int highlightColor = 16711935;
    /**
     * Selects which tiling drawShadows uses: 0 for the first set of transforms, any other value
     * for the rotated set.
     */
    int drawVariant;

    Hero pointerSprite;
    /**
     * Cycles through 0..20 in drawCounter to switch between the two frames of each button.
     */
    int frameCounter;
    Image[] curtainButtonImages;
    Image[] paperButtonImages;
    Image counterImage;
    Image clearImage;

    /**
     * Starts currentPos at 0 and targetPos at MIN_POSITION with no easing running; onEnter later
     * moves currentPos to MIN_POSITION.
     */
    ObstacleScreen()
    {
        pointerSprite = new Hero();
        curtainButtonImages = new Image[2];
        paperButtonImages = new Image[2];
        currentPos = 0;
        targetPos = MIN_POSITION;
        shakeStep = -1;
        state = STATE_IDLE;
        drawVariant = 0;
    }

    /**
     * Delegates to releaseResources.
     */
    void releaseImage()
    {
        releaseResources();
    }

    /**
     * Loads button, counter and shadow images and resets the hold timing; onEnter calls it after
     * the layout is chosen. Always returns 0.
     */
    int loadImages()
    {
        curtainButtonImages[0] = Bytes.loadImage("Obstacle_Curtain_button_1.png");
        curtainButtonImages[1] = Bytes.loadImage("Obstacle_Curtain_button_2.png");
        paperButtonImages[0] = Bytes.loadImage("Obstacle_Paper_Button_1.png");
        paperButtonImages[1] = Bytes.loadImage("Obstacle_Paper_Button_2.png");
        counterImage = Bytes.loadImage("Obstacle_number_W20.png");
        clearImage = Bytes.loadImage("Game_Clear_Obj_03.png");
        // dropChance, baseDropChance and frameIndex are inherited fields; their effect lies
        // outside this class.
        dropChance = 90;
        baseDropChance = 10;
        // Resetting lastActionTime and pressed means a hold must begin anew and last HOLD_TIME
        // before the first step.
        lastActionTime = currentTime();
        pressed = false;
        frameIndex = 4;
        String s;
        // Builds the names shdow_1.png through shdow_9.png into shadowImages[0] through
        // shadowImages[8].
        for(int i = 0; i < 9; i++)
        {
            s = new StringBuffer().append("shdow_").append(i + 1).append(".png").toString();
            shadowImages[i] = Bytes.loadImage(s);
        }

        return 0;
    }

    /**
     * Detaches pointerAnim from the cursor sprite and drops both animations and the button,
     * counter and clear images; shadowImages are left as loaded.
     */
    void releaseResources()
    {
        // Fetches the cursor again rather than trusting the cached pointerSprite, since the
        // constructor set that field to a fresh Hero.
        pointerSprite = owner.getPointerCursor();
        pointerSprite.setActiveAnim(null);
        pointerAnim = null;
        charicAnim = null;
        for(int i = 0; i < 2; i++)
        {
            curtainButtonImages[i] = null;
            paperButtonImages[i] = null;
        }

        counterImage = null;
        clearImage = null;
    }

    /**
     * Resets the level, builds the animations if finished is set, picks the level table and the
     * decay timing for the current stage, sets layoutMode and then loads images.
     */
    void onEnter(StageData stage)
    {
        currentPos = MIN_POSITION;
        // The animations are created only in this branch, so update, render and draw read
        // charicAnim only when finished is true.
        if(finished)
        {
            pointerAnim = new AnimationPlayer();
            pointerAnim.setListener(GameCanvas.playClock);
            pointerAnim.parseStream("ani_dark_charic_pointer.txt");
            charicAnim = new AnimationPlayer();
            charicAnim.setListener(GameCanvas.playClock);
            charicAnim.parseStream("ani_dark_charic.txt");
        }
        // A tableSet outside 0..3 leaves GameBoard.levelData as it already was.
        if(Config.tableSet == 0)
        {
            GameBoard.levelData = GameBoard.sceneTable0;
        } else
        if(Config.tableSet == 1)
        {
            GameBoard.levelData = GameBoard.sceneTable1;
        } else
        if(Config.tableSet == 2)
        {
            GameBoard.levelData = GameBoard.sceneTable2;
        } else
        if(Config.tableSet == 3)
        {
            GameBoard.levelData = GameBoard.sceneTable3;
        }
        // Row is chosen by the stored stage and by GameDataManager's state; its first two entries
        // decide whether and where the delays are read.
        int[] row = GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()];
        // When row[1] is not 4, the three delay fields keep their earlier values, zero on a new
        // instance.
        if(row[1] == 4)
        {
            // row[0] selects where the three delays start: 0 reads entries 7..9, 1 reads 11..13, 2
            // reads 9..11. Any other row[0] is out of range for this lookup.
            int off = new int[] {7, 11, 9}[row[0]];
            initialDelay = row[off];
            stepDelay = row[off + 1];
            delayDecrement = row[off + 2];
        }
        Region roundHeader;
        // Main type 0 takes layoutMode from the bottom field of the round header region, 1 gives
        // 6, 2 gives 0; any other type keeps the previous layoutMode.
        switch(stage.getMainType())
        {
            case 0:
                roundHeader = new Region();
                stage.getOrCreateRoundHeader(roundHeader);
                layoutMode = roundHeader.bottom;
                break;
            case 1:
                layoutMode = 6;
                break;
            case 2:
                layoutMode = 0;
                break;
        }
        // Loading images here also resets lastActionTime and pressed, so input held from earlier
        // does not count.
        loadImages();
        lastTime = currentTime();
    }

    /**
     * Paints a 3x3 tiled grid of spots around the point 50 pixels above the cursor, then, for most
     * layouts, a second grid shifted or mirrored; while a step is easing the spots are redrawn in
     * black at the larger size and in highlightColor at the smaller.
     */
    void render()
    {
        Point2 point;
        int innerSize;
        int color;
        pointerSprite = owner.getPointerCursor();
        point = new Point2();
        pointerSprite.getPosition(point);
        // Spots are centred 50 pixels above the cursor, matching the offset used for tryDropCookie
        // in update.
        point.moveBy(0, -50);
        Bytes.graphics.setColor(highlightColor);
        if(finished && charicAnim.getCurrentIndex() >= 5 || shakeStep >= 0)
        {
            Bytes.graphics.setColor(highlightColor);
        }

        // Despite the name, color holds a size: the larger of the two levels, so a growing or
        // shrinking spot shows its outer edge at once.
        color = MathUtil.max(currentPos, targetPos);
        innerSize = MathUtil.min(currentPos, targetPos);

        // Modes 0, 2, 5 and 6 tile at 240 across and 260 down; modes 1 and 3 tile at 120 across
        // inside one half of the screen.
        switch(layoutMode)
        {
            case 0:
            case 2:
            case 5:
                Bytes.drawSpot(point.x, point.y, color, highlightColor);
                Bytes.drawSpot(point.x + 240, point.y, color, highlightColor);
                Bytes.drawSpot(point.x - 240, point.y, color, highlightColor);
                Bytes.drawSpot(point.x, point.y + 260, color, highlightColor);
                Bytes.drawSpot(point.x + 240, point.y + 260, color, highlightColor);
                Bytes.drawSpot(point.x - 240, point.y + 260, color, highlightColor);
                Bytes.drawSpot(point.x, point.y - 260, color, highlightColor);
                Bytes.drawSpot(point.x + 240, point.y - 260, color, highlightColor);
                Bytes.drawSpot(point.x - 240, point.y - 260, color, highlightColor);
                // The same test as above: either the finished animation has reached frame 5 or a
                // non-animated easing is running.
                if(finished && charicAnim.getCurrentIndex() >= 5 || shakeStep >= 0)
                {
                    Bytes.drawSpot(point.x, point.y, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x + 240, point.y, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x - 240, point.y, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x, point.y + 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x + 240, point.y + 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x - 240, point.y + 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x, point.y - 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x + 240, point.y - 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x - 240, point.y - 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x, point.y, innerSize, highlightColor);
                    Bytes.drawSpot(point.x + 240, point.y, innerSize, highlightColor);
                    Bytes.drawSpot(point.x - 240, point.y, innerSize, highlightColor);
                    Bytes.drawSpot(point.x, point.y + 260, innerSize, highlightColor);
                    Bytes.drawSpot(point.x + 240, point.y + 260, innerSize, highlightColor);
                    Bytes.drawSpot(point.x - 240, point.y + 260, innerSize, highlightColor);
                    Bytes.drawSpot(point.x, point.y - 260, innerSize, highlightColor);
                    Bytes.drawSpot(point.x + 240, point.y - 260, innerSize, highlightColor);
                    Bytes.drawSpot(point.x - 240, point.y - 260, innerSize, highlightColor);
                }
                break;
            case 1:
            case 3:
                // Limits drawing to the half of a 240-wide area that holds the cursor, so the
                // 120-spaced copies do not spill into the other half.
                if(point.x < 120)
                {
                    Bytes.graphics.setClip(0, 0, 120, 260);
                } else
                {
                    Bytes.graphics.setClip(120, 0, 240, 260);
                }
                Bytes.drawSpot(point.x, point.y, color, highlightColor);
                Bytes.drawSpot(point.x + 120, point.y, color, highlightColor);
                Bytes.drawSpot(point.x - 120, point.y, color, highlightColor);
                Bytes.drawSpot(point.x, point.y + 260, color, highlightColor);
                Bytes.drawSpot(point.x + 120, point.y + 260, color, highlightColor);
                Bytes.drawSpot(point.x - 120, point.y + 260, color, highlightColor);
                Bytes.drawSpot(point.x, point.y - 260, color, highlightColor);
                Bytes.drawSpot(point.x + 120, point.y - 260, color, highlightColor);
                Bytes.drawSpot(point.x - 120, point.y - 260, color, highlightColor);
                if(finished && charicAnim.getCurrentIndex() >= 5 || shakeStep >= 0)
                {
                    Bytes.drawSpot(point.x, point.y, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x + 120, point.y, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x - 120, point.y, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x, point.y + 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x + 120, point.y + 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x - 120, point.y + 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x, point.y - 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x + 120, point.y - 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x - 120, point.y - 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x, point.y, innerSize, highlightColor);
                    Bytes.drawSpot(point.x + 120, point.y, innerSize, highlightColor);
                    Bytes.drawSpot(point.x - 120, point.y, innerSize, highlightColor);
                    Bytes.drawSpot(point.x, point.y + 260, innerSize, highlightColor);
                    Bytes.drawSpot(point.x + 120, point.y + 260, innerSize, highlightColor);
                    Bytes.drawSpot(point.x - 120, point.y + 260, innerSize, highlightColor);
                    Bytes.drawSpot(point.x, point.y - 260, innerSize, highlightColor);
                    Bytes.drawSpot(point.x + 120, point.y - 260, innerSize, highlightColor);
                    Bytes.drawSpot(point.x - 120, point.y - 260, innerSize, highlightColor);
                }
                break;
            // Mode 6 repeats the 240-spaced grid but has no case in the second switch, so it gets
            // no shifted copy.
            case 6:
                Bytes.drawSpot(point.x, point.y, color, highlightColor);
                Bytes.drawSpot(point.x + 240, point.y, color, highlightColor);
                Bytes.drawSpot(point.x - 240, point.y, color, highlightColor);
                Bytes.drawSpot(point.x, point.y + 260, color, highlightColor);
                Bytes.drawSpot(point.x + 240, point.y + 260, color, highlightColor);
                Bytes.drawSpot(point.x - 240, point.y + 260, color, highlightColor);
                Bytes.drawSpot(point.x, point.y - 260, color, highlightColor);
                Bytes.drawSpot(point.x + 240, point.y - 260, color, highlightColor);
                Bytes.drawSpot(point.x - 240, point.y - 260, color, highlightColor);
                if(finished && charicAnim.getCurrentIndex() >= 5 || shakeStep >= 0)
                {
                    Bytes.drawSpot(point.x, point.y, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x + 240, point.y, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x - 240, point.y, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x, point.y + 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x + 240, point.y + 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x - 240, point.y + 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x, point.y - 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x + 240, point.y - 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x - 240, point.y - 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x, point.y, innerSize, highlightColor);
                    Bytes.drawSpot(point.x + 240, point.y, innerSize, highlightColor);
                    Bytes.drawSpot(point.x - 240, point.y, innerSize, highlightColor);
                    Bytes.drawSpot(point.x, point.y + 260, innerSize, highlightColor);
                    Bytes.drawSpot(point.x + 240, point.y + 260, innerSize, highlightColor);
                    Bytes.drawSpot(point.x - 240, point.y + 260, innerSize, highlightColor);
                    Bytes.drawSpot(point.x, point.y - 260, innerSize, highlightColor);
                    Bytes.drawSpot(point.x + 240, point.y - 260, innerSize, highlightColor);
                    Bytes.drawSpot(point.x - 240, point.y - 260, innerSize, highlightColor);
                }
                break;
        }
        // clipRect intersects with the current clip, so the second pass stays within both this
        // rectangle and any half chosen above.
        Bytes.graphics.clipRect(0, 0, 120, 260);
        switch(layoutMode)
        {
            // Mode 2 mirrors x across 240 and then falls through to the vertical shift shared with
            // modes 0 and 5.
            case 2:
                point.x = 240 - point.x;
            case 0:
            case 5:
                // Shifts the copy half a tile down and wraps it: y = 200 becomes 330 % 260 = 70.
                point.y = (point.y + 130) % 260;
                Bytes.drawSpot(point.x, point.y, color, highlightColor);
                Bytes.drawSpot(point.x + 240, point.y, color, highlightColor);
                Bytes.drawSpot(point.x - 240, point.y, color, highlightColor);
                Bytes.drawSpot(point.x, point.y + 260, color, highlightColor);
                Bytes.drawSpot(point.x + 240, point.y + 260, color, highlightColor);
                Bytes.drawSpot(point.x - 240, point.y + 260, color, highlightColor);
                Bytes.drawSpot(point.x, point.y - 260, color, highlightColor);
                Bytes.drawSpot(point.x + 240, point.y - 260, color, highlightColor);
                Bytes.drawSpot(point.x - 240, point.y - 260, color, highlightColor);
                if(finished && charicAnim.getCurrentIndex() >= 5 || shakeStep >= 0)
                {
                    Bytes.drawSpot(point.x, point.y, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x + 240, point.y, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x - 240, point.y, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x, point.y + 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x + 240, point.y + 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x - 240, point.y + 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x, point.y - 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x + 240, point.y - 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x - 240, point.y - 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x, point.y, innerSize, highlightColor);
                    Bytes.drawSpot(point.x + 240, point.y, innerSize, highlightColor);
                    Bytes.drawSpot(point.x - 240, point.y, innerSize, highlightColor);
                    Bytes.drawSpot(point.x, point.y + 260, innerSize, highlightColor);
                    Bytes.drawSpot(point.x + 240, point.y + 260, innerSize, highlightColor);
                    Bytes.drawSpot(point.x - 240, point.y + 260, innerSize, highlightColor);
                    Bytes.drawSpot(point.x, point.y - 260, innerSize, highlightColor);
                    Bytes.drawSpot(point.x + 240, point.y - 260, innerSize, highlightColor);
                    Bytes.drawSpot(point.x - 240, point.y - 260, innerSize, highlightColor);
                }
                break;
            case 3:
                // Mode 3 first mirrors x about 120 within a 240 span and then falls into case 1: x
                // = 50 gives 310 % 240 = 70, then (70 + 120) % 240 = 190.
                point.x = (120 - point.x + 240) % 240;
            case 1:
                // Moves the copy to the other 120-wide half: x = 50 in mode 1 becomes 170.
                point.x = (point.x + 120) % 240;
                if(point.x < 120)
                {
                    Bytes.graphics.setClip(0, 0, 120, 260);
                } else
                {
                    Bytes.graphics.setClip(120, 0, 240, 260);
                }
                Bytes.drawSpot(point.x, point.y, color, highlightColor);
                Bytes.drawSpot(point.x + 120, point.y, color, highlightColor);
                Bytes.drawSpot(point.x - 120, point.y, color, highlightColor);
                Bytes.drawSpot(point.x, point.y + 260, color, highlightColor);
                Bytes.drawSpot(point.x + 120, point.y + 260, color, highlightColor);
                Bytes.drawSpot(point.x - 120, point.y + 260, color, highlightColor);
                Bytes.drawSpot(point.x, point.y - 260, color, highlightColor);
                Bytes.drawSpot(point.x + 120, point.y - 260, color, highlightColor);
                Bytes.drawSpot(point.x - 120, point.y - 260, color, highlightColor);
                if(finished && charicAnim.getCurrentIndex() >= 5 || shakeStep >= 0)
                {
                    Bytes.drawSpot(point.x, point.y, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x + 120, point.y, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x - 120, point.y, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x, point.y + 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x + 120, point.y + 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x - 120, point.y + 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x, point.y - 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x + 120, point.y - 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x - 120, point.y - 260, color, ColorBits.packRgb888(0, 0, 0));
                    Bytes.drawSpot(point.x, point.y, innerSize, highlightColor);
                    Bytes.drawSpot(point.x + 120, point.y, innerSize, highlightColor);
                    Bytes.drawSpot(point.x - 120, point.y, innerSize, highlightColor);
                    Bytes.drawSpot(point.x, point.y + 260, innerSize, highlightColor);
                    Bytes.drawSpot(point.x + 120, point.y + 260, innerSize, highlightColor);
                    Bytes.drawSpot(point.x - 120, point.y + 260, innerSize, highlightColor);
                    Bytes.drawSpot(point.x, point.y - 260, innerSize, highlightColor);
                    Bytes.drawSpot(point.x + 120, point.y - 260, innerSize, highlightColor);
                    Bytes.drawSpot(point.x - 120, point.y - 260, innerSize, highlightColor);
                }
                break;
        }
        Bytes.graphics.clipRect(0, 0, 120, 260);
        if(finished && charicAnim.getCurrentIndex() >= 5 || shakeStep >= 0)
        {
            Bytes.graphics.clipRect(0, 0, 120, 260);
        }
        // Leaves the graphics colour black for whatever is drawn next.
        Bytes.graphics.setColor(ColorBits.packRgb888(0, 0, 0));
        return;
    }

    /**
     * Key input: the value '0' starts a hold by setting pressed; every other value is ignored.
     * Always returns 0.
     */
    int handleEvent(Tally2 event)
    {
        switch(event.value)
        {
            case '0':
                pressed = true;
                break;
            default:
        }
        return 0;
    }

    /**
     * Ends any hold and reports 1 if state is STATE_ACTIVE or STATE_PAUSED, that is, once a hold
     * step has fired since the last onPress, and 0 otherwise.
     */
    int onTouch(IntTriple pointer)
    {
        pressed = false;
        switch(state)
        {
            case 0:
                return 0;
            case 1:
                {
                    return 1;
                }
            case 2:
                {
                    return 1;
                }
            default:
                return 0;
        }
    }

    /**
     * Starts a new touch: restarts the hold timer, clears pressed and returns state to STATE_IDLE.
     * The shifted point it builds is not passed on.
     */
    int onPress(IntTriple pointer)
    {
        Point2 point = new Point2();
        point.x = pointer.a;
        point.y = pointer.b;
        point.y -= 50;
        // Because lastActionTime is reset here, the first step of a hold can fire only HOLD_TIME
        // after the press.
        lastActionTime = currentTime();
        pressed = false;
        state = STATE_IDLE;
        return 0;
    }

    /**
     * Ends a hold without touching state or levels; the decay in update continues on its own
     * timer.
     */
    int onRelease(IntTriple pointer)
    {
        pressed = false;
        return 0;
    }

    /**
     * Starts a hold when the owner reports a drag; an existing hold is left as is. Always returns
     * 0.
     */
    int handlePointer(IntTriple pointer)
    {
        if(!pressed && owner.isDragging())
        {
            pressed = true;
        }
        return 0;
    }

    /**
     * Called once per frame: turns a long enough hold into a step up, advances any easing, and
     * otherwise schedules steps back down toward MIN_POSITION. Always returns 0.
     */
    int update()
    {
        long curTime = currentTime();
        // A hold step fires at most once per HOLD_TIME, because lastActionTime is moved to now
        // each time it fires.
        if(pressed && lastActionTime + HOLD_TIME < curTime)
        {
            state = STATE_PAUSED;
            lastStepTime = curTime;
            lastActionTime = curTime;
            // At RESET_POSITION further holds still set state and timers but change no levels.
            if(targetPos != RESET_POSITION)
            {
                shakeStep = 0;
                // With finished set, one hold jumps straight to RESET_POSITION and plays
                // charicAnim over the jump; otherwise each hold adds STEP_SIZE, so going from 10
                // to 90 takes eight steps.
                if(finished)
                {
                    targetPos = RESET_POSITION;
                    moveDistance = targetPos - currentPos;
                    charicAnim.start(false);
                    pointerSprite = owner.getPointerCursor();
                    pointerSprite.setActiveAnim(pointerAnim);
                } else
                {
                    targetPos += STEP_SIZE;
                }
                // Remembered so decay can tell the first step down (currentPos still equals it)
                // from later ones.
                prevTargetPos = targetPos;
                // Reaching RESET_POSITION, by jump or by step, calls tryDropCookie once with the
                // point 50 pixels above the cursor.
                if(targetPos == RESET_POSITION)
                {
                    pointerSprite = owner.getPointerCursor();
                    Point2 point = new Point2();
                    pointerSprite.getPosition(point);
                    point.moveBy(0, -50);
                    tryDropCookie(point);
                }
            }
        }
        // Easing in progress: currentPos is moved toward targetPos by animation frame or by
        // shakeStep.
        if(shakeStep >= 0)
        {
            if(finished)
            {
                pointerSprite = owner.getPointerCursor();
                pointerSprite.setVisible(false);
                // When charicAnim.update returns 0 the animation has ended: the cursor is shown
                // again, the easing stops and currentPos snaps to targetPos.
                if(charicAnim.update() == 0)
                {
                    charicAnim.setPlaying(false);
                    pointerSprite.setVisible(true);
                    shakeStep = -1;
                    currentPos = targetPos;
                } else
                if(charicAnim.getCurrentIndex() >= 5)
                {
                    // From frame 5 onward currentPos closes on targetPos in thirds: from 30 to 90
                    // (moveDistance 60) it reads 50 at frame 5, 70 at frame 6 and 90 at frame 7.
                    currentPos = targetPos - (moveDistance * (7 - charicAnim.getCurrentIndex())) / 3;
                }
            } else
            {
                if(currentPos < targetPos)
                {
                    // Rising: offset is 10 - 2 * shakeStep, so going from 20 to 30 currentPos
                    // reads 20, 22, 24, 26, 28, 30 over six frames.
                    currentPos = targetPos - (STEP_SIZE - (shakeStep * STEP_SIZE) / MAX_STEP);
                } else
                {
                    // Falling (or equal): the mirror of the rise, so going from 30 to 20 reads 30,
                    // 28, 26, 24, 22, 20.
                    currentPos = targetPos + (STEP_SIZE - (shakeStep * STEP_SIZE) / MAX_STEP);
                }
            }
            // Only the non-animated easing counts frames; the finished path ends when charicAnim
            // reports it is done.
            if(!finished)
            {
                shakeStep++;
                if(shakeStep > MAX_STEP)
                {
                    shakeStep = -1;
                }
            }
        } else
        if(currentPos > MIN_POSITION)
        {
            // No easing is running and the level is above the minimum, so check whether the next
            // step down is due.
            if(prevTargetPos == currentPos)
            {
                // First step down, taken initialDelay after the last step up.
                if(curTime >= initialDelay + lastStepTime)
                {
                    pointerSprite = owner.getPointerCursor();
                    pointerSprite.setActiveAnim(null);
                    targetPos -= STEP_SIZE;
                    shakeStep = 0;
                    lastStepTime = curTime;
                }
            } else
            {
                // Counts steps already taken below the peak, minus one, times delayDecrement: with
                // prevTargetPos 90 and currentPos 70 that is 1 * delayDecrement.
                int delay = ((prevTargetPos - currentPos) / STEP_SIZE - 1) * delayDecrement;
                // Each later step waits less, never below 0: with stepDelay 500 and delayDecrement
                // 100 the waits are 500 at 80, 400 at 70, and 0 from 30 down.
                if(curTime >= (stepDelay >= delay ? stepDelay - delay : 0) + lastStepTime)
                {
                    pointerSprite = owner.getPointerCursor();
                    pointerSprite.setActiveAnim(null);
                    targetPos -= STEP_SIZE;
                    shakeStep = 0;
                    lastStepTime = curTime;
                }
            }
        }
        return 0;
    }

    /**
     * Draws the shadow tiling for the current level at the cursor, the cursor sprite plus
     * charicAnim while it plays, and the counter at the minimum level. The x and y arguments are
     * not used.
     */
    void draw(int x, int y)
    {
        pointerSprite = owner.getPointerCursor();
        Point2 point = new Point2();
        point = pointerSprite.getPosition(point);
        // Maps the level to a shadow image: currentPos 10 uses index 0 and 90 uses index 8, with
        // integer division flooring eased values in between.
        drawShadows(point.x, point.y, (currentPos / STEP_SIZE) - 1);
        // Paints the sprite only for this call and then hides it again, since update keeps it
        // hidden while charicAnim runs.
        if(finished && charicAnim.isPlaying())
        {
            pointerSprite.setVisible(true);
            pointerSprite.paint();
            pointerSprite.setVisible(false);
            charicAnim.drawAt(point.x, point.y - 8);
        }
        // The counter and buttons appear only while the level rests at the minimum.
        if(currentPos == MIN_POSITION)
        {
            drawCounter(point.x, point.y);
        }
    }

    /**
     * Draws the two buttons, alternating between their two frames, plus the clear image and one
     * cell of the counter strip, at fixed offsets from the given point.
     */
    void drawCounter(int x, int y)
    {
        // After the increment the counter runs 1..20 and wraps to 0 on 21, so the first frame
        // shows for counter values 0..9 and the second for 10..20.
        frameCounter++;
        if(frameCounter > 20)
        {
            frameCounter = 0;
        }
        if(frameCounter < 10)
        {
            Bytes.graphics.drawImage(curtainButtonImages[0], x + 20, y + 40, 0);
            Bytes.graphics.drawImage(paperButtonImages[0], x + 45, y + 40, 0);
        } else
        if(10 <= frameCounter && frameCounter <= 20)
        {
            Bytes.graphics.drawImage(curtainButtonImages[1], x + 20, y + 40, 0);
            Bytes.graphics.drawImage(paperButtonImages[1], x + 45, y + 40, 0);
        }
        Bytes.graphics.drawImage(clearImage, x + 17, y + 48, 0);
        // counterImage is cut into ten equal-width cells across; only the cell at column 0 is
        // drawn.
        int digitWidth = counterImage.getWidth() / 10;
        Bytes.graphics.drawRegion(counterImage, 0 * digitWidth, 0, digitWidth, counterImage.getHeight(), 0, x + 53, y + 45, 0);
    }

    /**
     * Tiles the shadow image for the given index around (offsetX, offsetY) inside the clip,
     * building each tile from four flipped or rotated copies that meet at a shared corner.
     */
    void drawShadows(int offsetX, int offsetY, int index)
    {
        int width;
        int height;
        // Size comes from the first image, so all nine shadow images are taken to share one size.
        width = shadowImages[0].getWidth();
        height = shadowImages[0].getHeight();
        // setClip takes x, y, width and height, so drawing is limited to x 0..240 and y 50..310.
        Bytes.graphics.setClip(0, 50, 240, 260);
        // Anchor 40 is BOTTOM|RIGHT, 36 BOTTOM|LEFT, 24 TOP|RIGHT and 20 TOP|LEFT, so the four
        // copies fill the four quadrants around the anchor point.
        if(drawVariant == 0)
        {
            // Transforms 0..3 are none, mirror-rotate-180, mirror and rotate-180, placing the
            // image and its flips in the upper left, upper right, lower left and lower right
            // quadrants.
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 0, offsetX, offsetY, 40);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 2, offsetX, offsetY, 36);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 1, offsetX, offsetY, 24);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 3, offsetX, offsetY, 20);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 0, offsetX, offsetY + 130, 40);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 2, offsetX, offsetY + 130, 36);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 1, offsetX, offsetY + 130, 24);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 3, offsetX, offsetY + 130, 20);
            // Tiles repeat every 130 down; at +260 only the two upper quadrants are drawn, since
            // only they reach back toward the visible rows.
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 0, offsetX, offsetY + 260, 40);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 2, offsetX, offsetY + 260, 36);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 0, offsetX, offsetY - 130, 40);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 2, offsetX, offsetY - 130, 36);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 1, offsetX, offsetY - 130, 24);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 3, offsetX, offsetY - 130, 20);
            // At -260 only the two lower quadrants are drawn, for the same reason.
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 1, offsetX, offsetY - 260, 24);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 3, offsetX, offsetY - 260, 20);
            // The column 240 to the left draws only the right-facing quadrants, which reach back
            // toward the cursor's column.
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 2, offsetX - 240, offsetY, 36);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 3, offsetX - 240, offsetY, 20);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 2, offsetX - 240, offsetY + 130, 36);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 3, offsetX - 240, offsetY + 130, 20);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 2, offsetX - 240, offsetY + 260, 36);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 2, offsetX - 240, offsetY - 130, 36);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 3, offsetX - 240, offsetY - 130, 20);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 3, offsetX - 240, offsetY - 260, 20);
            // The column 240 to the right draws only the left-facing quadrants.
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 0, offsetX + 240, offsetY, 40);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 1, offsetX + 240, offsetY, 24);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 0, offsetX + 240, offsetY + 130, 40);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 1, offsetX + 240, offsetY + 130, 24);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 0, offsetX + 240, offsetY + 260, 40);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 0, offsetX + 240, offsetY - 130, 40);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 1, offsetX + 240, offsetY - 130, 24);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 1, offsetX + 240, offsetY - 260, 24);
        } else
        {
            // This variant uses transforms 4..7, the rotated-by-90 forms, with the periods
            // swapped: 240 down and 130 across.
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 4, offsetX, offsetY, 40);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 5, offsetX, offsetY, 36);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 6, offsetX, offsetY, 24);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 7, offsetX, offsetY, 20);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 4, offsetX, offsetY + 240, 40);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 5, offsetX, offsetY + 240, 36);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 6, offsetX, offsetY + 240, 24);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 7, offsetX, offsetY + 240, 20);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 4, offsetX, offsetY + 480, 40);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 5, offsetX, offsetY + 480, 36);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 4, offsetX, offsetY - 240, 40);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 5, offsetX, offsetY - 240, 36);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 6, offsetX, offsetY - 240, 24);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 7, offsetX, offsetY - 240, 20);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 6, offsetX, offsetY - 480, 24);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 7, offsetX, offsetY - 480, 20);
            // Columns at 130 either side draw all four quadrants; those at 260 draw only the
            // quadrants facing back toward the centre.
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 5, offsetX - 130, offsetY, 36);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 7, offsetX - 130, offsetY, 20);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 5, offsetX - 130, offsetY + 240, 36);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 7, offsetX - 130, offsetY + 240, 20);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 5, offsetX - 130, offsetY + 480, 36);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 5, offsetX - 130, offsetY - 240, 36);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 7, offsetX - 130, offsetY - 240, 20);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 7, offsetX - 130, offsetY - 480, 20);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 4, offsetX - 130, offsetY, 40);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 6, offsetX - 130, offsetY, 24);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 4, offsetX - 130, offsetY + 240, 40);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 6, offsetX - 130, offsetY + 240, 24);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 4, offsetX - 130, offsetY + 480, 40);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 4, offsetX - 130, offsetY - 240, 40);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 6, offsetX - 130, offsetY - 240, 24);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 6, offsetX - 130, offsetY - 480, 24);
            // Column 260 to the left: only the right-facing quadrants.
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 5, offsetX - 260, offsetY, 36);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 7, offsetX - 260, offsetY, 20);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 5, offsetX - 260, offsetY + 240, 36);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 7, offsetX - 260, offsetY + 240, 20);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 5, offsetX - 260, offsetY + 480, 36);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 5, offsetX - 260, offsetY - 240, 36);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 7, offsetX - 260, offsetY - 240, 20);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 7, offsetX - 260, offsetY - 480, 20);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 4, offsetX + 130, offsetY, 40);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 6, offsetX + 130, offsetY, 24);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 4, offsetX + 130, offsetY + 240, 40);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 6, offsetX + 130, offsetY + 240, 24);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 4, offsetX + 130, offsetY + 480, 40);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 4, offsetX + 130, offsetY - 240, 40);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 6, offsetX + 130, offsetY - 240, 24);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 6, offsetX + 130, offsetY - 480, 24);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 5, offsetX + 130, offsetY, 36);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 7, offsetX + 130, offsetY, 20);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 5, offsetX + 130, offsetY + 240, 36);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 7, offsetX + 130, offsetY + 240, 20);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 5, offsetX + 130, offsetY + 480, 36);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 5, offsetX + 130, offsetY - 240, 36);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 7, offsetX + 130, offsetY - 240, 20);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 7, offsetX + 130, offsetY - 480, 20);
            // Column 260 to the right: only the left-facing quadrants.
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 4, offsetX + 260, offsetY, 40);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 6, offsetX + 260, offsetY, 24);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 4, offsetX + 260, offsetY + 240, 40);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 6, offsetX + 260, offsetY + 240, 24);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 4, offsetX + 260, offsetY + 480, 40);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 4, offsetX + 260, offsetY - 240, 40);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 6, offsetX + 260, offsetY - 240, 24);
            Bytes.graphics.drawRegion(shadowImages[index], 0, 0, width, height, 6, offsetX + 260, offsetY - 480, 24);
        }
        return;
    }
}
