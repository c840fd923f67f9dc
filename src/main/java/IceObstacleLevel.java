/*
 * Runs an ice-block obstacle on a 3×3 grid: ice fills the cells, and the player breaks it by
 * tapping a cell or pressing the digit key drawn on it. Each broken block may drop a cookie and
 * adds to the achievement ice count. onEnter loads the images and animations, reads the wave
 * timing from the current stage row and places the first ice. After that, update runs a wave timer
 * (phase) and moves each cell through its states, and draw renders those states. The grid, wave
 * counters, hint flag and score are static, so they outlive any one instance. When finished is
 * true, one hit breaks a block through the charge animation instead of lowering its health step by
 * step.
 */
import javax.microedition.lcdui.Image;

class IceObstacleLevel extends TouchPenEffect {
    // === Game state constants ===
    static final int CELL_COUNT = 9;

    static final int STATE_EMPTY     = 0;  // 空格子
    static final int STATE_SPAWNING  = 1;  // 刚生成冰砖（等待点击）
    static final int STATE_RISING    = 2;  // 冰球飞入动画
    static final int STATE_FALLING   = 3;  // 冰砖成形动画
    static final int ANIM_IDLE       = 0;
    static final int ANIM_CRACK_1    = 1;
    static final int ANIM_CRACK_2    = 2;
    static final int ANIM_CRACK_3    = 3;
    static final int ANIM_CRACK_4    = 4;
    static final int STATE_HIT    = 5;
    static final int STATE_CRACKING    = 6;
    static final int STATE_CRACK_END    = 7;
    static final int ANIM_CRACK_8    = 8;
    // === Difficulty/level constants ===
    static final int LEVEL_EASY    = 0;
    static final int LEVEL_NORMAL  = 1;
    static final int LEVEL_HARD    = 2;
    static final int LEVEL_EXTREME = 3;

    // === Static wave data ===
    static int phase = 0;
    /**
     * phaseOneDelay is the wait before the first wave and phaseTwoDelay the wait between later
     * waves. Both are measured in currentTime() units and compared with now minus lastTime in
     * update.
     */
    static int phaseOneDelay;
    static int phaseTwoDelay;
    static int iceCountPerWave;
    /**
     * Number of cells that hold ice or a ball in flight. spawnIce adds to it and each broken block
     * takes one off, so CELL_COUNT minus this is the number of free cells.
     */
    static int spawnedCount;
    /**
     * Taps checkHit needs before a block loses one health point. With 1, every tap removes a
     * point; with 2, a block of 3 health needs 6 taps.
     */
    static int hitTimerStart;
    /**
     * Recreated by loadAssets, which drops any cell state left from an earlier level.
     */
    static IceCell[] cells = new IceCell[CELL_COUNT];
    Image[] iceBackgroundImages = new Image[3];
    Image iceBallImage;
    Image numberImage;
    /**
     * Turns showHint on the first time spawnIce runs, then is cleared.
     */
    static boolean firstWave = true;
    /**
     * Cleared by the first hit that lands, either from a key or from the pointer.
     */
    static boolean showHint;
    // Added to the achievement ice count when the level is released
    static int bonusScore;

    // Set when a pointer press hit a cell
    static boolean triggered;

    // === Layout constants ===
    static final int MAX_HEALTH = 3;
    static final int CELL_WIDTH  = 80;
    static final int CELL_HEIGHT = 87;
    static final int BALL_SPEED  = 20;
    static final int HEALTH_START = 3;

    // === Hit mechanics ===
    static int hitsToBreak = 3;
    static final int HINT_DURATION = 30;
    static final int NO_HIT = 0;
    /**
     * Sum of all cell health, computed in phase 2 of update; balls still in flight add nothing.
     */
    int liveCount;
    int hintTimer;
    boolean gameOver;

    // Constructor
    IceObstacleLevel() {
        // Decides for the whole level whether a hit breaks a block at once.
        finished = CharacterStore.isBought(2);
        bonusScore = 0;
    }

    // Cleanup: release assets and record the broken ice count
    void releaseImage() {
        releaseAssets();
        if (bonusScore > 0) {
            int iceCount = AchieveManager.getIceCount();
            AchieveManager.setIceCount(bonusScore + iceCount);
        }
    }

    // Load all ice assets and create cell objects
    int loadAssets() {
        // Load background images (3 health levels)
        for (int i = 0; i < 3; i++) {
            // Index i loads file number 3-i, so index 0 holds _3 and index 2 holds _1. Since draw
            // picks index health-1, a block at full health 3 shows the _1 image.
            String fileName = new StringBuffer()
                    .append("Obstacle_Ice_Bg_").append(3 - i).append(".png")
                    .toString();
            iceBackgroundImages[i] = Bytes.loadImage(fileName);
        }
        iceBallImage = Bytes.loadImage("Obstacle_Ice_Ball.png");
        numberImage  = Bytes.loadImage("Obstacle_number_W20.png");

        // Create all cell instances
        for (int i = 0; i < CELL_COUNT; i++) {
            cells[i] = new IceCell();
        }

        // Initialize crack and charge animations for each cell
        for (int i = 0; i < CELL_COUNT; i++) {
            cells[i].crackAnimation = new AnimationPlayer();
            cells[i].crackAnimation.setListener(GameCanvas.playClock);
            cells[i].crackAnimation.parseStream("ani_crack_ice.txt");

            cells[i].chargeAnimation = new AnimationPlayer();
            cells[i].chargeAnimation.setListener(GameCanvas.playClock);
            cells[i].chargeAnimation.parseStream("ani_ice_charic.txt");
        }

        dropChance = 30;
        baseDropChance = 0;
        return 0;
    }

    // Release image and animation references
    void releaseAssets() {
        for (int i = 0; i < 3; i++) {
            iceBackgroundImages[i] = null;
        }
        iceBallImage = null;
        numberImage  = null;
        for (int i = 0; i < CELL_COUNT; i++) {
            cells[i].crackAnimation  = null;
            cells[i].chargeAnimation = null;
        }
        penImage = null;
    }

    // Level entry: load assets, set up level data, initiate first wave
    void onEnter(StageData stage) {
        loadAssets();
        stage.ensureBonuses(new Bounds3());
        // A tableSet outside 0–3 leaves levelData as it was.
        if (Config.tableSet == 0) {
            GameBoard.levelData = GameBoard.sceneTable0;
        } else if (Config.tableSet == 1) {
            GameBoard.levelData = GameBoard.sceneTable1;
        } else if (Config.tableSet == 2) {
            GameBoard.levelData = GameBoard.sceneTable2;
        } else if (Config.tableSet == 3) {
            GameBoard.levelData = GameBoard.sceneTable3;
        }

        int initialSpawn = 0;

        // Column 0 of the stage row picks the difficulty. Any value other than the three handled
        // here keeps the previous static timings and places no initial ice.
        if (GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][0] == LEVEL_EASY) {
            phaseOneDelay  = 35000;
            phaseTwoDelay  = 35000;
            initialSpawn    = 5;
            iceCountPerWave = 3;   // 每波刷新3块
            hitTimerStart  = 1;    // 击打倒计时从1开始
        } else if (GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][0] == LEVEL_NORMAL) {
            phaseOneDelay  = 35000;
            phaseTwoDelay  = 35000;
            initialSpawn    = 5;
            iceCountPerWave = 3;
            hitTimerStart  = 1;
        } else if (GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][0] == LEVEL_HARD) {
            phaseOneDelay  = 35000;
            phaseTwoDelay  = 35000;
            initialSpawn    = 5;
            iceCountPerWave = 3;
            hitTimerStart  = 1;
        }
        int[] row = GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()];
        // When column 1 is 3, the row carries its own five settings, starting at an offset chosen
        // by difficulty. For row[0] = 1 the offset is 11: the delays come from row[11] and
        // row[12], the initial count from row[13], the wave size from row[14] and the tap count
        // from row[15].
        if (row[1] == 3) {
            int off = new int[] {7, 11, 9}[row[0]];
            phaseOneDelay = row[off];
            phaseTwoDelay = row[off + 1];
            initialSpawn = row[off + 2];
            iceCountPerWave = row[off + 3];
            hitTimerStart = row[off + 4];
        }

        // Both counters must be reset before the initial spawn, because spawnIce caps what it
        // places by spawnedCount.
        phase = 0;
        spawnedCount = 0;
        if (initialSpawn > 0) {
            spawnIce(initialSpawn, true);
        }
        // Starts the phase-0 timer only after the initial ice is placed.
        lastTime = currentTime();
    }

    // Spawn ice blocks into random empty cells
    static int spawnIce(int count, boolean initial) {
        // Places no more than the free cells allow: with 7 cells occupied and count 3, only 2 are
        // placed and 0 is returned.
        int toSpawn = MathUtil.min(CELL_COUNT - spawnedCount, count);
        for (int n = 0; n < toSpawn; n++) {
            int slot;
            // Retries random slots until it finds an empty one. This ends because toSpawn never
            // exceeds the free cells while spawnedCount matches the occupied cells.
            do {
                slot = Bytes.randomInt(0, CELL_COUNT - 1);
            } while (cells[slot].state != STATE_EMPTY);

            // Initial ice can be hit at once at full health. Wave ice starts as a ball with health
            // 0, so it can't be hit or counted until it lands.
            if (initial) {
                cells[slot].state  = STATE_SPAWNING;
                cells[slot].health = hitsToBreak;
                cells[slot].timer  = hitTimerStart;
            } else {
                cells[slot].state      = STATE_RISING;
                cells[slot].health     = 0;
                cells[slot].timer      = hitTimerStart;
                cells[slot].fallOffset = 0;
                // The home position is the cell centre; slot 4, for example, gives (120, 130).
                cells[slot].homePos.x  = slot % 3 * CELL_WIDTH + 40;
                cells[slot].homePos.y  = slot / 3 * CELL_HEIGHT + 43;
                // baseY is the intercept of a line through home with slope Bytes.slope(3)/1000.
                // targetPos is where that line crosses y = 0, so the ball starts at the top edge
                // and travels down the line.
                cells[slot].baseY      = cells[slot].homePos.y - Bytes.slope(3) * cells[slot].homePos.x / 1000;
                cells[slot].targetPos.y = 0;
                cells[slot].targetPos.x = (cells[slot].targetPos.y - cells[slot].baseY) * 1000 / Bytes.slope(3);
                // Both fields now refer to the same Point2 object, so moving currentPos also moves
                // targetPos.
                cells[slot].currentPos = cells[slot].targetPos;
            }

            if (firstWave) {
            }
        }

        if (firstWave) {
            showHint = true;
            firstWave = false;
        }

        spawnedCount += toSpawn;
        return CELL_COUNT - spawnedCount;
    }

    // Key hit on a cell: starts the charge animation and lowers health
    void hitCell(int index) {
        if (cells[index].state == STATE_RISING || cells[index].state == ANIM_CRACK_4 || cells[index].health == 0) {
            return;
        }
        cells[index].state  = STATE_HIT;
        cells[index].frame  = 0;
        // Unlike checkHit, key hits ignore the tap timer, so each press removes one health point
        // whatever hitTimerStart is.
        cells[index].chargeAnimation.start(true);
        showHint = false;
        if (finished) {
            cells[index].health = 0;
            GameCanvas.vibrateFor(300);
        } else {
            --cells[index].health;
            if (cells[index].health <= 0) {
                System.out.println("111111111111111111111111111111111111");
                GameCanvas.vibrateFor(300);
            }
        }
    }

    // Check if the pointer hit any ice cell
    int checkHit(Point2 point) {
        // The grid starts 50 px down. A point at (100, 200) gives (150/87)*3 + 100/80 = 3 + 1 = 4,
        // the centre cell.
        int index = (point.y - 50) / CELL_HEIGHT * 3 + (point.x - 0) / CELL_WIDTH;
        if (index > 8) return NO_HIT;
        if (cells[index].health == 0) return NO_HIT;
        // With finished, a block already being broken still reports a hit but is not restarted.
        if (finished && cells[index].state != STATE_SPAWNING) return 1;
        if (cells[index].health > 0) {
            cells[index].state = STATE_HIT;
            if (!finished) {
                // The timer counts taps. When it reaches 0, the block loses a point and the count
                // starts again from hitTimerStart.
                --cells[index].timer;
                if (cells[index].timer <= 0) {
                    --cells[index].health;
                    cells[index].timer = hitTimerStart;
                }
            }
            if (showHint) {
                showHint = false;
            }
            if (finished) {
                GameCanvas.vibrateFor(300);
            } else if (cells[index].health == 0) {
                GameCanvas.vibrateFor(300);
            }
            return 1;
        }
        return NO_HIT;
    }

    // Handle touch/key events for ice cell interaction
    int handleEvent(Tally2 event) {
        // -5 reads the pointer cursor position. 49–57 are the character codes '1'–'9', mapped to
        // cells 0–8 to match the digits draw puts on the cells. Key hits always return NO_HIT.
        switch (event.value) {
            case -5: {
                Point2 point = new Point2();
                point = owner.getPointerCursor().getPosition(point);
                return checkHit(point);
            }
            case 49: hitCell(0); break;
            case 50: hitCell(1); break;
            case 51: hitCell(2); break;
            case 52: hitCell(3); break;
            case 53: hitCell(4); break;
            case 54: hitCell(5); break;
            case 55: hitCell(6); break;
            case 56: hitCell(7); break;
            case 57: hitCell(8); break;
            default: break;
        }
        return NO_HIT;
    }

    // Check if any cell was triggered this frame
    int onRelease(IntTriple pointer) {
        // onTouch sets this flag and this method consumes it, so each touch that landed reports 1
        // exactly once.
        if (triggered) {
            triggered = false;
            return 1;
        }
        return NO_HIT;
    }

    // Handle touch start
    int onTouch(IntTriple pointer) {
        Point2 point = new Point2();
        point.x = pointer.a;
        point.y = pointer.b;
        if (checkHit(point) > 0) {
            triggered = true;
            return 1;
        }
        return NO_HIT;
    }

    int onPointerReleased(IntTriple pointer) {
        return NO_HIT;
    }

    // Main update loop: manages waves, cell animations, and scoring
    int update() {
        long now = currentTime();
        switch (phase) {
            case 0: {
                System.out.println("2222222222222222222222222222");
                // Phase 0 waits phaseOneDelay from onEnter, and phase 1 waits phaseTwoDelay from
                // the last wave. While the grid is full the phase holds, so the next wave fires as
                // soon as a cell frees up.
                if ((int)(now - lastTime) > phaseOneDelay && CELL_COUNT != spawnedCount) {
                    phase = 2;
                }
                break;
            }
            case 1: {
                System.out.println("333333333333333333333333333333");
                if ((int)(now - lastTime) > phaseTwoDelay && CELL_COUNT != spawnedCount) {
                    phase = 2;
                }
                break;
            }
            case 2: {
                // When the sum is zero, gameOver is set and phase stays 2. The check then repeats
                // every update and no new wave is placed.
                liveCount = 0;
                for (int i = 0; i < CELL_COUNT; i++) {
                    liveCount += cells[i].health;
                }
                if (liveCount == 0) {
                    gameOver = true;
                    break;
                }
                spawnIce(iceCountPerWave, false);
                lastTime = currentTime();
                phase = 1;
                break;
            }
        }

        for (int i = 0; i < CELL_COUNT; i++) {
            switch (cells[i].state) {
                case STATE_RISING: {
                    // The ball moves 20 px down per update along its line. It lands once it is
                    // within 10 px of home on both axes, and only then gets its health.
                    cells[i].currentPos.y += BALL_SPEED;
                    cells[i].currentPos.x = (cells[i].currentPos.y - cells[i].baseY) * 1000 / Bytes.slope(3);
                    if (Math.abs(cells[i].homePos.x - cells[i].currentPos.x) > 10 || Math.abs(cells[i].homePos.y - cells[i].currentPos.y) > 10) break;
                    cells[i].state     = STATE_FALLING;
                    cells[i].yOffset   = 0;
                    cells[i].frame     = 0;
                    cells[i].health    = hitsToBreak;
                    break;
                }
                case STATE_FALLING: {
                    // yOffset grows by 8 every second update, reaching 32 after 8 updates, which
                    // makes the block hittable.
                    cells[i].frame++;
                    if (cells[i].frame % 2 == 0) {
                        cells[i].yOffset += 8;
                    }
                    if (cells[i].yOffset != 32) break;
                    cells[i].state = STATE_SPAWNING;
                    break;
                }
                // A state that lasts one update: it starts the crack animation, or the charge
                // animation when finished, and moves the cell to cracking.
                case STATE_HIT: {
                    if (!finished) {
                        cells[i].crackAnimation.start(false);
                    }
                    cells[i].state   = STATE_CRACKING;
                    cells[i].yOffset = 32;
                    if (finished) {
                        cells[i].chargeAnimation.start(false);
                    }
                    break;
                }
                case STATE_CRACKING: {
                    // With finished, frames of the charge animation drive the crack. At frame 1
                    // the crack starts and health drops to hitsToBreak-1, which makes draw show
                    // the lower background image beneath.
                    if (finished) {
                        if (cells[i].chargeAnimation.update() == 0) {
                            cells[i].state = STATE_CRACK_END;
                        }
                        if (cells[i].chargeAnimation.getCurrentIndex() == 1) {
                            cells[i].crackAnimation.start(false);
                            cells[i].health = hitsToBreak - 1;
                        } else if (cells[i].chargeAnimation.getCurrentIndex() == 3) {
                            cells[i].yOffset = 16;
                        } else if (cells[i].chargeAnimation.getCurrentIndex() == 4) {
                            cells[i].yOffset = 8;
                        }
                        if (cells[i].crackAnimation.update() != 0) break;
                        cells[i].crackAnimation.setPlaying(false);
                        break;
                    }
                    // When the crack animation stops, the block goes straight to the end state;
                    // otherwise yOffset follows the current frame.
                    if (cells[i].crackAnimation.update() == 0) {
                        cells[i].state = STATE_CRACK_END;
                        break;
                    }
                    switch (cells[i].crackAnimation.getCurrentIndex()) {
                        case 0: {
                            cells[i].yOffset = 24;
                            break;
                        }
                        case 1: {
                            cells[i].yOffset = 16;
                            break;
                        }
                        case 2: {
                            cells[i].yOffset = 8;
                            break;
                        }
                        default: {
                            cells[i].yOffset = 0;
                        }
                    }
                    // Ends on the last frame: with 5 frames, index 4 is greater than 3.
                    if (cells[i].crackAnimation.getCurrentIndex() <= cells[i].crackAnimation.getFrameCount() - 2) break;
                    cells[i].state = STATE_CRACK_END;
                    break;
                }
                // The freed cell drops its cookie at the cell centre, the same point used as
                // homePos.
                case STATE_CRACK_END: {
                    if (finished) {
                        cells[i].health = 0;
                        cells[i].state = STATE_EMPTY;
                        --spawnedCount;
                        Point2 p = new Point2(i % 3 * CELL_WIDTH + 40, i / 3 * CELL_HEIGHT + 43);
                        tryDropCookie(p);
                    } else if (cells[i].crackAnimation.update() == 0) {
                        if (cells[i].health == 0) {
                            cells[i].state = STATE_EMPTY;
                            --spawnedCount;
                            Point2 p = new Point2(i % 3 * CELL_WIDTH + 40, i / 3 * CELL_HEIGHT + 43);
                            tryDropCookie(p);
                        } else {
                            // A block with health left goes back to the hittable state after its
                            // crack.
                            cells[i].state = STATE_SPAWNING;
                        }
                    } else {
                        switch (cells[i].crackAnimation.getCurrentIndex()) {
                            case 0: {
                                cells[i].yOffset = 24;
                                break;
                            }
                            case 1: {
                                cells[i].yOffset = 16;
                                break;
                            }
                            case 2: {
                                cells[i].yOffset = 8;
                                break;
                            }
                            default: {
                                cells[i].yOffset = 0;
                            }
                        }
                    }
                    // Counted once per broken block, because the cell has left this state by the
                    // next update.
                    if (cells[i].state == STATE_EMPTY) {
                        ++bonusScore;
                    }
                }
            }
        }

        return NO_HIT;
    }

    // Draw the ice cells, flying ice balls, animations and the hint pen
    void draw(int originX, int originY) {
        System.out.println(new StringBuffer()
                .append("HealthCount ====================").append(liveCount)
                .toString());
        // draw consumes the gameOver flag set in update and resets hintTimer.
        if (gameOver) {
            hintTimer = 0;
            gameOver = false;
        }

        int i;
        int w;
        for (i = 0; i < CELL_COUNT; i++) {
            // While a block cracks, the image for one health lower is drawn under the current one.
            if ((cells[i].state == STATE_CRACKING || cells[i].state == STATE_CRACK_END) && cells[i].health > 1) {
                Bytes.graphics.drawImage(iceBackgroundImages[cells[i].health - 2], i % 3 * CELL_WIDTH + originX, i / 3 * CELL_HEIGHT + originY, 0);
            }
            if (cells[i].health <= 0) continue;
            Bytes.graphics.drawImage(iceBackgroundImages[cells[i].health - 1], i % 3 * CELL_WIDTH + originX, i / 3 * CELL_HEIGHT + originY, 0);
            // numberImage is a strip of ten glyphs. Cell i shows glyph (i+1)%10, so cell 0 shows 1
            // and cell 8 shows 9, matching the keys.
            w = numberImage.getWidth() / 10;
            Bytes.graphics.drawRegion(numberImage, (i + 1) % 10 * w, 0, w, numberImage.getHeight(), 0, i % 3 * CELL_WIDTH + 32 + originX, i / 3 * CELL_HEIGHT + 37 + originY, 0);
        }
        for (i = 0; i < CELL_COUNT; i++) {
            switch (cells[i].state) {
                case STATE_RISING: {
                    // Rising and falling balls are drawn centred on currentPos; yOffset is not
                    // applied.
                    w = iceBallImage.getWidth() / 2;
                    int h = iceBallImage.getHeight() / 2;
                    Bytes.graphics.drawImage(iceBallImage, cells[i].currentPos.x + originX - w,
                            cells[i].currentPos.y + originY - h, 0);
                    break;
                }
                case STATE_FALLING: {
                    w = iceBallImage.getWidth() / 2;
                    int h = iceBallImage.getHeight() / 2;
                    Bytes.graphics.drawImage(iceBallImage, cells[i].currentPos.x + originX - w,
                            cells[i].currentPos.y + originY - h, 0);
                    break;
                }
                case STATE_CRACKING:
                case STATE_CRACK_END: {
                    cells[i].crackAnimation.drawAt(i % 3 * CELL_WIDTH + originX - 10, i / 3 * CELL_HEIGHT + originY - 20);
                    if (!finished) break;
                    cells[i].chargeAnimation.drawAt(i % 3 * CELL_WIDTH + originX, i / 3 * CELL_HEIGHT + originY - 48);
                }
            }
        }
        if (!showHint) {
            return;
        }
        // The pen is drawn over the first cell that still has health, and drawing stops there.
        for (i = 0; i < CELL_COUNT; ++i) {
            if (cells[i].health <= 0) continue;
            drawPen(i % 3 * CELL_WIDTH + originX, i / 3 * CELL_HEIGHT + originY - 20, 0);
            return;
        }
    }

    // A single ice cell in the grid
    class IceCell {
        /**
         * Holds one of the STATE_* values and chooses what update and draw do with the cell.
         */
        int state;
        int health;
        /**
         * Taps left before checkHit takes the next health point.
         */
        int timer;
        Point2 targetPos = new Point2();
        Point2 homePos = new Point2();
        Point2 currentPos = new Point2();
        int fallOffset;
        int frame;
        int yOffset;
        /**
         * Intercept of the ball's flight line, set by spawnIce and used by update to recompute x
         * from y.
         */
        int baseY;
        AnimationPlayer crackAnimation;
        AnimationPlayer chargeAnimation;
    }
}
