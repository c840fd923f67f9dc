/*
 * Runs a monster-tapping stage: onEnter reads timing, count and health from a GameBoard level row
 * and spawns the first monsters, then update waits timeoutMs, spawns one more wave and only moves
 * and animates them. Walking monsters bounce inside a 250 by 260 area. A touch on a small box
 * below a monster's position, or the key for the digit drawn over the monsters, starts its hit
 * animation and usually costs one hit. Monsters out of hits are removed once that animation stops,
 * with a cookie drop tried and hitCount raised; releaseImage adds hitCount to the achievement
 * total.
 */
import javax.microedition.lcdui.Image;

class MonsterLevel extends TouchPenEffect {

    static final int STATE_START = 0;
    static final int STATE_PLAY = 1;
    static final int STATE_WAIT = 2;
    static final int STATE_END = 3;
    static final int MODE_NORMAL = 0;
    static final int MODE_HIT = 1;
    static final int MODE_CHARIC = 2;
    /**
     * Stage phase: 0 waits for timeoutMs after lastTime, 2 spawns spawnCount monsters for one
     * update and moves to 1, where nothing more is spawned.
     */
    int phase;
    int timeoutMs;
    int maxWaitMs;
    /**
     * Monsters added by the single wave that phase 2 spawns.
     */
    int spawnCount;
    /**
     * Starting hitsLeft of each monster spawned after this is set.
     */
    int monsterHealth;
    /**
     * Monsters in spawn order; draw walks first to last, so later ones are painted on top, and the
     * hit tests walk last to first so the topmost is checked first.
     */
    LinkedNodeList monsters;
    boolean firstRun;
    /**
     * True from the first spawn until the first hit of any kind; while set, draw shows the pen
     * hint near the first monster.
     */
    boolean hintVisible;
    int hitCount;
    /**
     * Set by a touch that hit a monster so the next onRelease returns 1 once.
     */
    boolean hitPending;
    /**
     * Number of draw calls the hit effect stays active after a defeat.
     */
    static final int HIT_FRAMES = 40;
    static final int OFFSET_Y_NEG = -30;
    static final int HIT_WIDTH = 25;
    static final int HIT_HEIGHT = 30;
    static final int OFFSET_Y = 75;
    static final int OFFSET_X = 90;
    static final int TOUCH_SIZE = 30;
    static final int OFFSET_X_NEG = -27;
    static final int OFFSET_Y_NEG_ALT = -25;
    static final int DRAW_OFFSET_X = -82;
    static final int DRAW_OFFSET_Y = -122;
    /**
     * Digit drawn over every walking monster; checkKeyHit accepts only its key, and a key hit that
     * costs a life re-rolls it.
     */
    int targetDigit;
    /**
     * A strip of ten equal-width digit frames; draw cuts frame n at n times a tenth of the width.
     */
    Image digitImage;
    ObstacleHolder newMonster;
    /**
     * Set by onTouch before checkMonsterHit runs, because the inner hotspot test reads this field
     * rather than its argument.
     */
    Point2 touchPoint;
    boolean hitEffectActive;
    int hitEffectTimer;
    /**
     * Cursor shared by every list walk in this class; each method reloads it from the list, so its
     * value between calls carries no meaning.
     */
    ObstacleHolder currentMonster;

    MonsterLevel() {
        newMonster = new ObstacleHolder();
        currentMonster = null;
        monsters = new LinkedNodeList();
        phase = 0;
        timeoutMs = 0;
        maxWaitMs = 0;
        spawnCount = 0;
        monsterHealth = 0;
        // finished switches hits to the charic animation path in the hit checks, in update and in
        // draw.
        finished = CharacterStore.isBought(3);
        firstRun = true;
        hintVisible = false;
        hitCount = 0;
        hitPending = false;
        penImage = null;
        // checkKeyHit maps values 1 to 9 onto key codes 49 to 57.
        targetDigit = Bytes.randomInt(1, 9);
        digitImage = Bytes.loadImage("Obstacle_number_W20.png");
    }

    /**
     * Frees monsters and images, then adds hitCount to the stored monster count when it is
     * positive; a stored 12 and three defeats leave 15.
     */
    void releaseImage() {
        clearMonsters();
        if (hitCount > 0) {
            int monsterCount = AchieveManager.getMonsterCount();
            AchieveManager.setMonsterCount(hitCount + monsterCount);
        }
    }

    /**
     * Sets the inherited drop chance fields to 90 and 30; onEnter calls it on each entry.
     */
    int resetCounters() {
        dropChance = 90;
        baseDropChance = 30;
        return 0;
    }

    /**
     * Empties the list from its front, dropping each holder's animation references before its node
     * is removed; with the list empty, draw no longer reaches digitImage, which is cleared here
     * too.
     */
    void clearMonsters() {
        while (monsters.getSize() > 0) {
            currentMonster = monsters.getHolderAt(0, currentMonster);
            currentMonster.hitAnim = null;
            currentMonster.walkAnim = null;
            currentMonster.charicAnim = null;
            currentMonster = null;
            monsters.removeAt(0);
        }
        penImage = null;
        digitImage = null;
    }

    void onEnter(StageData stageData) {
        // Pick the scene table by Config.tableSet; any other value keeps the table already in
        // GameBoard.levelData.
        if (Config.tableSet == 0) {
            GameBoard.levelData = GameBoard.sceneTable0;
        } else if (Config.tableSet == 1) {
            GameBoard.levelData = GameBoard.sceneTable1;
        } else if (Config.tableSet == 2) {
            GameBoard.levelData = GameBoard.sceneTable2;
        } else if (Config.tableSet == 3) {
            GameBoard.levelData = GameBoard.sceneTable3;
        }
        int count = 0;
        // Row types 0, 1 and 2 all get the same defaults: no monsters at entry, one monster after
        // 3000 ms, three hits each.
        if (GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][0] == 0) {
            timeoutMs = 3000;
            maxWaitMs = 30000;
            count = 0;
            spawnCount = 1;
            monsterHealth = 3;
        } else if (GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][0] == 1) {
            timeoutMs = 3000;
            maxWaitMs = 30000;
            count = 0;
            spawnCount = 1;
            monsterHealth = 3;
        } else if (GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][0] == 2) {
            timeoutMs = 3000;
            maxWaitMs = 30000;
            count = 0;
            spawnCount = 1;
            monsterHealth = 3;
        }
        int[] row = GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()];
        // When row[1] is 5, row[0] picks where five settings start in the row and must be 0 to 2
        // or the lookup throws; row[0] of 1 gives offset 11, so timeoutMs is row[11] and
        // monsterHealth row[15].
        if (row[1] == 5) {
            int off = new int[] {7, 11, 9}[row[0]];
            timeoutMs = row[off];
            maxWaitMs = row[off + 1];
            count = row[off + 2];
            spawnCount = row[off + 3];
            monsterHealth = row[off + 4];
        }
        resetCounters();
        // Phase 0 starts the wait for the wave; lastTime is stamped after spawning so timeoutMs
        // counts from the end of setup.
        phase = 0;
        monsters.reset();
        spawnMonsters(count);
        lastTime = currentTime();
    }

    /**
     * Appends count new monsters at (120, 130), each walking with hitsLeft set to monsterHealth;
     * count 0 adds none.
     */
    int spawnMonsters(int count) {
        for (int index = 0; index < count; index++) {
            newMonster = new ObstacleHolder();
            newMonster.index = 0;
            newMonster.hitsLeft = monsterHealth;
            newMonster.bounds.x = 120;
            newMonster.bounds.y = 130;
            int dirX;
            if (Bytes.randomInt(0, 1) == 1) {
                dirX = 1;
            } else {
                dirX = -1;
            }
            // Speeds split 9 between the axes before signs are applied: speedX 4 gives speedY 5,
            // and dirX -1 with dirY 1 turns them into -4 and 5.
            newMonster.speedX = Bytes.randomInt(3, 6);
            int dirY;
            if (Bytes.randomInt(0, 1) == 1) {
                dirY = 1;
            } else {
                dirY = -1;
            }
            newMonster.speedY = 9 - newMonster.speedX;
            newMonster.speedX *= dirX;
            newMonster.speedY *= dirY;
            newMonster.walkAnim = new AnimationPlayer();
            newMonster.walkAnim.setListener(GameCanvas.playClock);
            newMonster.walkAnim.parseStream("ani_monster_normal.txt");
            newMonster.hitAnim = new AnimationPlayer();
            newMonster.hitAnim.setListener(GameCanvas.playClock);
            newMonster.hitAnim.parseStream("ani_monster_hit.txt");
            // Only the walk animation loops from the start; hit and charic animations are started
            // by a hit.
            newMonster.walkAnim.start(true);
            newMonster.charicAnim = new AnimationPlayer();
            newMonster.charicAnim.setListener(GameCanvas.playClock);
            newMonster.charicAnim.parseStream("ani_monster_charic.txt");
            monsters.appendHolder(newMonster);
            // The first monster this instance ever spawns turns on the pen hint.
            if (firstRun) {
                firstRun = false;
                hintVisible = true;
            }
        }
        return 0;
    }

    /**
     * Key values 49 to 57 go to checkKeyHit; its result is dropped and this always returns 0.
     */
    int handleEvent(Tally2 event) {
        switch (event.value) {
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                checkKeyHit(event);
                break;
            default:
        }
        return 0;
    }

    /**
     * Returns 1 once for the release that follows a hit touch, clearing hitPending; otherwise 0.
     */
    int onRelease(IntTriple pointer) {
        if (hitPending) {
            hitPending = false;
            return 1;
        }
        return 0;
    }

    /**
     * Returns 1 and sets hitPending only when checkMonsterHit reports a counted hit; its -1 for a
     * touch on a monster's drawn part also ends here as 0.
     */
    int onTouch(IntTriple pointer) {
        touchPoint = new Point2();
        touchPoint.x = pointer.a;
        touchPoint.y = pointer.b;
        if (checkMonsterHit(touchPoint) > 0) {
            hitPending = true;
            return 1;
        }
        return 0;
    }

    int update() {
        long now = currentTime();
        switch (phase) {
            case 0:
                // Elapsed time since lastTime, cut to int, must exceed timeoutMs; with 3000 it
                // moves on at 3001 ms or later.
                if ((int)(now - lastTime) > timeoutMs) {
                    phase = 2;
                }
                break;
            // Phase 2 falls through into case 1, so it spawns once, restarts the clock and is left
            // within the same call.
            case 2:
                spawnMonsters(spawnCount);
                lastTime = currentTime();
                phase = 1;
            case 1:
        }
        Rect rect = new Rect();
        Position pos = new Position();
        Point2 point = new Point2();
        // Each monster either walks (index 0) or shows its hit animation (index 1).
        currentMonster = monsters.getFirstHolder(currentMonster);
        while (currentMonster != null) {
            GameObject removed = null;
            switch (currentMonster.index) {
                case 0:
                    currentMonster.walkAnim.update();
                    // Moves by half speed with Java truncating toward zero: speedX 5 moves 2
                    // pixels, -5 moves -2.
                    currentMonster.bounds.x += currentMonster.speedX / 2;
                    currentMonster.bounds.y += currentMonster.speedY / 2;
                    // The current walk frame's size gives a rectangle that is shifted so the
                    // frame's anchor sits at the monster's position.
                    currentMonster.walkAnim.getSize(pos);
                    currentMonster.walkAnim.getAnchor(point);
                    rect.clear();
                    rect.right = pos.x;
                    rect.bottom = pos.y;
                    rect.offset(currentMonster.bounds.x - point.x, currentMonster.bounds.y - point.y);
                    // bounce off the edges of the play area
                    if (rect.left <= 0) {
                        currentMonster.bounds.x -= rect.left;
                        currentMonster.speedX *= -1;
                    } else if (rect.right >= 250) {
                        // Push back by the overshoot and reverse: a right edge at 255 moves the
                        // monster 5 left and flips speedX.
                        currentMonster.bounds.x -= rect.right - 250;
                        currentMonster.speedX *= -1;
                    }
                    if (rect.top <= 0) {
                        currentMonster.bounds.y -= rect.top;
                        currentMonster.speedY *= -1;
                        // A top bounce leaves the switch here, so the bottom check runs only when
                        // the top was not reached.
                        break;
                    } else if (rect.bottom >= 260) {
                        currentMonster.bounds.y -= rect.bottom - 260;
                        currentMonster.speedY *= -1;
                    }
                    break;
                case 1:
                    // When the hit animation ends outside finished mode the monster walks again;
                    // in finished mode the end of the charic animation sets hitsLeft to 0 so the
                    // check below removes it, and the charic animation is only updated when the
                    // first test fails.
                    if (currentMonster.hitAnim.update() == 0 && !finished) {
                        currentMonster.index = 0;
                        currentMonster.walkAnim.start(true);
                    } else if (currentMonster.charicAnim.update() == 0 && finished) {
                        currentMonster.hitsLeft = 0;
                    }
                    // Removal needs both a stopped hit animation and no hits left; the node is
                    // only noted here and removed after the cursor moves on.
                    if (!currentMonster.hitAnim.isRunning() && currentMonster.hitsLeft == 0) {
                        removed = monsters.getCursor();
                        tryDropCookie(currentMonster.bounds);
                        System.out.println("111111111111111111111111111111111111111");
                        hitCount++;
                        hitEffectActive = true;
                        break;
                    }
                    break;
            }
            // Advance before removing so nextHolder starts from a node still in the list; the
            // removed holder's animations are dropped first.
            currentMonster = monsters.nextHolder(currentMonster);
            if (removed != null) {
                ObstacleHolder holder = removed.holder;
                holder.walkAnim = null;
                holder.hitAnim = null;
                holder.charicAnim = null;
                monsters.removeNode(removed);
            }
        }
        return 0;
    }

    /**
     * The hit effect counts draw calls, not time: after a defeat it stays active for 40 calls.
     */
    void draw(int x, int y) {
        if (hitEffectActive) {
            hitEffectTimer++;
        }
        if (hitEffectTimer == HIT_FRAMES) {
            hitEffectTimer = 0;
            hitEffectActive = false;
        }
        currentMonster = monsters.getFirstHolder(currentMonster);
        while (currentMonster != null) {
            switch (currentMonster.index) {
                case 0:
                    currentMonster.walkAnim.drawAt(x + currentMonster.bounds.x, y + currentMonster.bounds.y);
                    // Frame width is a tenth of the strip: a 200-pixel strip with targetDigit 7
                    // copies x 140 to 160, drawn 10 left of and 20 above the monster's position.
                    int frameWidth = digitImage.getWidth() / 10;
                    Bytes.graphics.drawRegion(digitImage,
                        targetDigit % 10 * frameWidth, 0,
                        frameWidth, digitImage.getHeight(),
                        0, x + currentMonster.bounds.x - 10, y + currentMonster.bounds.y - 20, 0);
                    break;
                case 1:
                    currentMonster.hitAnim.drawAt(x + currentMonster.bounds.x, y + currentMonster.bounds.y);
                    break;
            }
            // In finished mode, a monster in its hit state also shows the charic animation 38
            // pixels to the right.
            if (finished && currentMonster.index == 1) {
                currentMonster.charicAnim.drawAt(x + currentMonster.bounds.x + 38, y + currentMonster.bounds.y);
            }
            currentMonster = monsters.nextHolder(currentMonster);
        }
        // The hint pen follows the first listed monster at the DRAW_OFFSET position.
        if (hintVisible) {
            currentMonster = monsters.getFirstHolder(currentMonster);
            if (currentMonster != null) {
                drawPen(x + currentMonster.bounds.x + DRAW_OFFSET_X, y + currentMonster.bounds.y + DRAW_OFFSET_Y, 0);
            }
        }
    }

    /**
     * Tests monsters from last to first against their walk frame shifted 50 pixels down; returns 1
     * for a counted hit, -1 when the touch is inside the frame on a part walkAnim.testPart
     * reports, and 0 when no monster matches.
     */
    int checkMonsterHit(Point2 point) {
        currentMonster = monsters.getLastHolder(currentMonster);
        Rect rect = new Rect();
        Position pos = new Position();
        Point2 point1 = new Point2();
        Point2 point2 = new Point2();
        while (currentMonster != null) {
            currentMonster.walkAnim.getSize(pos);
            currentMonster.walkAnim.getAnchor(point1);
            rect.clear();
            rect.right = pos.x;
            rect.bottom = pos.y;
            rect.offset(currentMonster.bounds.x - point1.x, currentMonster.bounds.y - point1.y + 50);
            if (rect.contains(point)) {
                point2.setXY(point.x - (currentMonster.bounds.x - 27), point.y - (currentMonster.bounds.y - 25 + 50));
                // A counted hit needs the touch strictly inside a 30 by 30 box from (x, y + 50)
                // and hits left: at bounds (120, 130), (135, 195) hits, while x 120 or y 180 miss.
                if (touchPoint.x > currentMonster.bounds.x && touchPoint.x < currentMonster.bounds.x + 30 && touchPoint.y > currentMonster.bounds.y + 50 && touchPoint.y < currentMonster.bounds.y + 80 && currentMonster.hitsLeft > 0) {
                    currentMonster.index = 1;
                    currentMonster.hitAnim.start(false);
                    // In finished mode a hit that starts the charic animation vibrates without
                    // costing a hit; a hit while it is already running costs one.
                    if (finished && !currentMonster.charicAnim.isRunning()) {
                        currentMonster.charicAnim.start(false);
                        GameCanvas.vibrateFor(300);
                    } else {
                        // Vibrates only when this hit uses up the last one.
                        currentMonster.hitsLeft--;
                        if (currentMonster.hitsLeft <= 0) {
                            GameCanvas.vibrateFor(300);
                        }
                    }
                    if (hintVisible) {
                        hintVisible = false;
                    }
                    return 1;
                }
                // Touch position relative to the frame's top-left corner, for testPart.
                point2.x = point.x - (currentMonster.bounds.x - point1.x);
                point2.y = point.y - (currentMonster.bounds.y - point1.y + 50);
                if (currentMonster.walkAnim.testPart(point2)) {
                    return -1;
                }
            }
            currentMonster = monsters.prevHolder(currentMonster);
        }
        return 0;
    }

    /**
     * Each press of the matching key hits the last monster in the list that still has hits left,
     * regardless of position; returns 1 on a hit, else 0.
     */
    int checkKeyHit(Tally2 event) {
        int key = 49;
        currentMonster = monsters.getLastHolder(currentMonster);
        // key code of the digit shown on the monster ('1'..'9')
        switch (targetDigit) {
            case 1:
                key = 49;
                break;
            case 2:
                key = 50;
                break;
            case 3:
                key = 51;
                break;
            case 4:
                key = 52;
                break;
            case 5:
                key = 53;
                break;
            case 6:
                key = 54;
                break;
            case 7:
                key = 55;
                break;
            case 8:
                key = 56;
                break;
            case 9:
                key = 57;
                break;
        }
        while (currentMonster != null) {
            if (event.value == key && currentMonster.hitsLeft > 0) {
                currentMonster.index = 1;
                currentMonster.hitAnim.start(false);
                if (finished && !currentMonster.charicAnim.isRunning()) {
                    currentMonster.charicAnim.start(false);
                    GameCanvas.vibrateFor(300);
                } else {
                    // Only a hit that costs a life picks a new digit; the charic path leaves
                    // targetDigit unchanged.
                    currentMonster.hitsLeft--;
                    targetDigit = Bytes.randomInt(1, 9);
                    if (currentMonster.hitsLeft <= 0) {
                        GameCanvas.vibrateFor(300);
                    }
                }
                if (hintVisible) {
                    hintVisible = false;
                }
                return 1;
            }
            currentMonster = monsters.prevHolder(currentMonster);
        }
        return 0;
    }
}
