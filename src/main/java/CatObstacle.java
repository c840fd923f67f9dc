/*
 * Runs a timed stage hazard in which a cat walks across the play area along a straight line and
 * leaves obstacles behind it, which the player wears down by rubbing with drag strokes or by
 * select-key wipes. update drives a three-phase cycle: wait, start a walk and place obstacles in
 * activeList, then move the cat and transfer each obstacle it has passed to pendingList, where
 * obstacles are drawn, hit-tested and removed. Each obstacle's Span keeps its remaining hits in
 * last, its image orientation in width, and its rub state in first (accumulated distance) and
 * height (direction of the last counted hit). The pending field is reused as a list cursor by
 * several methods, so each loop reloads it before walking a list. loadAssets, called from onEnter,
 * must run before update, draw or any hit test, since those dereference the images and animations
 * it creates.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

class CatObstacle extends TouchPenEffect {

    /**
     * SPARE_0 to SPARE_2 double as the phase values used by update (0 short wait, 1 long wait, 2
     * walking) and as zero/one flag values on Span fields.
     */
    static final int SPARE_0 = 0;
    static final int SPARE_1 = 1;
    static final int SPARE_2 = 2;
    static final int SPARE_3 = 4;
    static final int SPARE_4 = 8;
    static final int SPARE_5 = 5;
    static final int SPARE_6 = 9;
    static final int SPARE_7 = 6;
    static final int SPARE_8 = 10;
    static final int DIR_0 = 0;
    static final int DIR_1 = 1;
    static final int DIR_2 = 2;
    static final int DIR_3 = 3;
    /**
     * Direction bits of the latest drag step from computeSide; checkObstacleHit compares them with
     * each obstacle's height to decide whether a new rub may start.
     */
    int swipeDirection;
    int phase;
    /**
     * Stays true until the first counted hit; while it is set, draw shows the pen hint above an
     * obstacle.
     */
    boolean firstRun;
    /**
     * Milliseconds to wait before the first walk (phase 0) and between later walks (phase 1), both
     * measured from lastTime; onEnter sets them from the level table.
     */
    int waitTimeShort;
    int waitTimeLong;
    /**
     * Obstacles placed per walk; spawnObstacles divides the walk width by it, so it must be at
     * least 1.
     */
    int segmentCount;
    /**
     * Hits each new obstacle needs, copied into its Span.last.
     */
    int hitLimit;
    /**
     * Obstacles the cat has already walked past; only these are drawn, hit-tested and removed.
     */
    LinkedNodeList pendingList = new LinkedNodeList();
    /**
     * Obstacles placed for the current walk that the cat has not reached yet; update moves them to
     * pendingList as the cat passes them.
     */
    LinkedNodeList activeList = new LinkedNodeList();
    boolean catActive;
    Point2 startPoint = new Point2();
    Point2 endPoint = new Point2();
    Point2 catPosition = new Point2();
    /**
     * Slope of the walk line as dy/dx scaled by 1000; walking from (0,100) to (240,160) gives 60 *
     * 1000 / 240 = 250.
     */
    int stepSlope;
    /**
     * -1 when walking toward smaller x (drawn with catAnim), 1 toward larger x (drawn with
     * mirrorAnim).
     */
    int walkDir;
    long startTime;
    int frameCount;
    /**
     * Wipe effect drawn at the pointer cursor; the animation file it loads depends on finished.
     */
    AnimationPlayer effectAnim;
    AnimationPlayer catAnim;
    AnimationPlayer mirrorAnim;
    Image obstacleImage;
    Image mirrorImage;
    /**
     * -1 while no wipe is running; otherwise counts update calls since the wipe on activeItem
     * began.
     */
    int wipeFrame;
    GameObject activeItem;
    /**
     * Obstacles removed this session; clearLists adds the total to the stored footprint count.
     */
    int hitCount;
    /**
     * Previous pointer position, used as the start of the segment tested on each drag step.
     */
    Point2 lastPoint = new Point2();
    static final int SPARE_9 = 1;
    static final int SPARE_10 = 40;
    static final int SPARE_11 = 10;
    /**
     * Rub distance, summed as |dx| + |dy| over clipped drag segments inside one obstacle, that
     * must be exceeded to count one hit.
     */
    static final int HIT_THRESHOLD = 900;
    /**
     * List cursor shared by whichever method is walking a list; loops reload it from the list
     * before starting.
     */
    Span pending = new Span();
    /**
     * Frames since an obstacle ran out of hits; draw clears flashing once this passes 40.
     */
    int flashCounter;
    boolean flashing;

    /**
     * Phase 0 makes update wait waitTimeShort before the first walk, and wipeFrame -1 marks no
     * wipe in progress.
     */
    CatObstacle() {
        waitTimeShort = 0;
        waitTimeLong = 0;
        segmentCount = 0;
        hitLimit = 0;
        walkDir = 0;
        startTime = 0L;
        effectAnim = null;
        catAnim = null;
        mirrorAnim = null;
        obstacleImage = null;
        mirrorImage = null;
        firstRun = true;
        catActive = false;
        phase = 0;
        wipeFrame = -1;
        activeItem = null;
        penImage = null;
    }

    /**
     * Delegates all teardown, including the footprint update, to clearLists.
     */
    void releaseImage() {
        clearLists();
    }

    int loadAssets() {
        catAnim = new AnimationPlayer();
        catAnim.setListener(GameCanvas.playClock);
        catAnim.parseStream("ani_cat.txt");
        mirrorAnim = new AnimationPlayer();
        mirrorAnim.setListener(GameCanvas.playClock);
        mirrorAnim.parseStream("ani_cat_mirror.txt");
        obstacleImage = Bytes.loadImage("Obstacle_Cat_Fut.png");
        // Horizontally mirrored copy of the obstacle with the same size; draw uses it for
        // obstacles whose width flag is 0, that is, those placed on a walk toward larger x.
        mirrorImage = Image.createImage(obstacleImage, 0, 0, obstacleImage.getWidth(), obstacleImage.getHeight(), Sprite.TRANS_MIRROR);
        lastTime = currentTime();
        // When character 1 is bought, finished selects the cleaning animation and makes every
        // counted hit clear an obstacle outright instead of decrementing its count.
        finished = CharacterStore.isBought(1);
        effectAnim = new AnimationPlayer();
        effectAnim.setListener(GameCanvas.playClock);
        if (finished) {
            effectAnim.parseStream("ani_charic_clean.txt");
        } else {
            effectAnim.parseStream("ani_eraser.txt");
        }
        // The effect stays hidden until update finds the cursor over an obstacle.
        effectAnim.setPlaying(false);
        dropChance = 40;
        baseDropChance = 10;
        return 0;
    }

    void clearLists() {
        effectAnim = null;
        catAnim = null;
        mirrorAnim = null;
        obstacleImage = null;
        mirrorImage = null;
        // Removes pendingList entries one at a time from index 0 until the list is empty.
        while (pendingList.getSize() > 0) {
            pending = pendingList.getSpanAt(0, pending);
            pending = null;
            pendingList.removeAt(0);
        }
        clearActive();
        // Adds this session's removed obstacles to the stored footprint total, only when at least
        // one was removed.
        if (hitCount > 0) {
            int curHit = AchieveManager.getFootprintCount();
            AchieveManager.setFootprintCount(hitCount + curHit);
        }
        penImage = null;
    }

    void clearActive() {
        while (activeList.getSize() > 0) {
            pending = activeList.getSpanAt(0, pending);
            pending = null;
            activeList.removeAt(0);
        }
    }

    void onEnter(StageData stage) {
        loadAssets();
        // tableSet values other than 0 to 3 leave GameBoard.levelData as it was.
        if (Config.tableSet == 0) {
            GameBoard.levelData = GameBoard.sceneTable0;
        } else if (Config.tableSet == 1) {
            GameBoard.levelData = GameBoard.sceneTable1;
        } else if (Config.tableSet == 2) {
            GameBoard.levelData = GameBoard.sceneTable2;
        } else if (Config.tableSet == 3) {
            GameBoard.levelData = GameBoard.sceneTable3;
        }
        // Rows whose first value is 0, 1 or 2 all get the same defaults: a 3 s first wait, a 50 s
        // repeat wait, one obstacle and three hits.
        if (GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][0] == 0) {
            waitTimeShort = 3000;
            waitTimeLong = 50000;
            segmentCount = 1;
            hitLimit = 3;
        } else if (GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][0] == 1) {
            waitTimeShort = 3000;
            waitTimeLong = 50000;
            segmentCount = 1;
            hitLimit = 3;
        } else if (GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][0] == 2) {
            waitTimeShort = 3000;
            waitTimeLong = 50000;
            segmentCount = 1;
            hitLimit = 3;
        }
        int[] row = GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()];
        // When the row's second value is 6, four consecutive row values override the defaults,
        // starting at an offset picked by row[0] (0 gives 7, 1 gives 11, 2 gives 9); for row[0] =
        // 1 they come from row[11] to row[14]. A row[0] outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        if (row[1] == 6) {
            int off = new int[] {7, 11, 9}[row[0]];
            waitTimeShort = row[off];
            waitTimeLong = row[off + 1];
            segmentCount = row[off + 2];
            hitLimit = row[off + 3];
        }
        // Restarts the phase-0 wait from the moment of entry.
        lastTime = currentTime();
    }

    void startMove() {
        // moveClip fills rect with the walk area; the cat starts on a randomly chosen side edge at
        // a random height from 30 to 230.
        Rect rect = new Rect();
        ClipHelper.moveClip(rect);
        if (Bytes.randomInt(0, 1) == 1) {
            startPoint.x = rect.left;
        } else {
            startPoint.x = rect.right;
        }
        startPoint.y = Bytes.randomInt(30, 230);
        // A start x above 0 ends at rect.left and any other start ends at rect.right, so with
        // rect.left at 0 the cat always crosses to the opposite edge.
        if (startPoint.x > 0) {
            endPoint.x = rect.left;
        } else {
            endPoint.x = rect.right;
        }
        endPoint.y = Bytes.randomInt(30, 230);
        // Slope scaled by 1000 so update and spawnObstacles can compute y with integer math.
        stepSlope = ((endPoint.y - startPoint.y) * 1000) / (endPoint.x - startPoint.x);
        if (startPoint.x > endPoint.x) {
            walkDir = -1;
            catAnim.start(true);
        } else {
            walkDir = 1;
            mirrorAnim.start(true);
        }
        // A new Point2, so later writes to catPosition do not change startPoint.
        catPosition = new Point2(startPoint.x, startPoint.y);
        // update derives the cat's x from the time elapsed since startTime, and because lastTime
        // is set to the same value, phase 1 measures its long wait from the start of this walk.
        startTime = currentTime();
        catActive = true;
        lastTime = startTime;
        frameCount = 0;
    }

    /**
     * Places segmentCount obstacles for the new walk, one at a random x within each equal slice of
     * the walk width, ordered from the start side. For a 240 px walk and segmentCount 3 the step
     * is 80, and walking leftward from x 240 the slices are 160 to 240, 80 to 160 and 0 to 80.
     */
    void spawnObstacles() {
        // Discards obstacles from a previous walk that the cat never reached.
        clearActive();
        int step = Math.abs(startPoint.x - endPoint.x) / segmentCount;
        for (int i = 0; i < segmentCount; i++) {
            Point2 obsPos = new Point2();
            if (startPoint.x > endPoint.x) {
                obsPos.x = Bytes.randomInt(startPoint.x - (i + 1) * step, startPoint.x - i * step);
                obsPos.y = endPoint.y + (stepSlope * obsPos.x) / 1000;
            } else {
                obsPos.x = Bytes.randomInt(startPoint.x + i * step, startPoint.x + (i + 1) * step);
                obsPos.y = startPoint.y + (stepSlope * obsPos.x) / 1000;
            }
            Span s = new Span();
            s.pos = obsPos;
            // last counts the hits remaining; width 1 marks a leftward walk and selects the
            // unmirrored image in draw.
            s.last = hitLimit;
            if (startPoint.x > endPoint.x) {
                s.width = SPARE_1;
            } else {
                s.width = SPARE_0;
            }
            activeList.appendSpan(s);
        }
    }

    /**
     * Returns the pending obstacle under the pointer cursor, or null when there is no cursor or no
     * obstacle under it.
     */
    GameObject pickNextObstacle() {
        Hero hero = owner.getPointerCursor();
        if (hero != null) {
            return findObstacleAt(hero.getPosition(new Point2()));
        }
        return null;
    }

    /**
     * Tests pt against each pending obstacle's image bounds, centered on its position and shifted
     * 50 px down as in the other hit tests, walking from the last entry backward, and returns the
     * node of the first match or null.
     */
    GameObject findObstacleAt(Point2 pt) {
        Rect rect = new Rect();
        pending = pendingList.getLastSpan(pending);
        while (pending != null) {
            rect.left = pending.pos.x - (obstacleImage.getWidth() >> 1);
            rect.right = rect.left + obstacleImage.getWidth();
            rect.top = 50 + pending.pos.y - (obstacleImage.getHeight() >> 1);
            rect.bottom = rect.top + obstacleImage.getHeight();
            if (rect.contains(pt)) {
                return pendingList.getCursor();
            }
            pending = pendingList.prevSpan(pending);
        }
        return null;
    }

    /**
     * For event value -5, returns -1 when the cursor is over the walking cat; otherwise, if the
     * wipe effect is showing and an obstacle is under the cursor, starts a wipe and returns 1, or
     * returns -1 when that obstacle cannot be wiped now. All other cases return 0.
     */
    int handleEvent(Tally2 event) {
        switch (event.value) {
            case -5:
                if (catActive) {
                    Point2 p = new Point2();
                    if (checkCatCollision(owner.getPointerCursor().getPosition(p)) > 0) {
                        return -1;
                    }
                }
                if (effectAnim.isPlaying()) {
                    GameObject obs = pickNextObstacle();
                    if (obs != null) {
                        Span s = obs.state;
                        // Parsed as (!finished && s.last > 0) || wipeFrame < 0: with no wipe
                        // running any obstacle may be wiped, and during a wipe only one that still
                        // has hits left while finished is false.
                        if (!finished && s.last > 0 || wipeFrame < 0) {
                            // Reaching 0 here starts the flash and vibration at once, but the
                            // obstacle is removed only when update resolves the wipe.
                            s.last--;
                            if (s.last <= 0) {
                                flashing = true;
                                GameCanvas.vibrateFor(300);
                            }
                            // wipeFrame 0 starts the wipe that update advances and then resolves
                            // against activeItem.
                            wipeFrame = 0;
                            activeItem = obs;
                            effectAnim.start(false);
                            if (firstRun) {
                                firstRun = false;
                            }
                            return 1;
                        }
                        return -1;
                    }
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Returns -1 when the touch lands on the walking cat or on a pending obstacle, otherwise 0.
     */
    int onTouch(IntTriple touch) {
        Point2 p = new Point2();
        p.x = touch.a;
        p.y = touch.b;
        if (catActive && checkCatCollision(p) > 0) {
            return -1;
        }
        if (findObstacleAt(p) != null) {
            return -1;
        }
        return 0;
    }

    /**
     * Resets every pending obstacle's rub distance and direction when a touch ends, so rubbing
     * never carries over between strokes.
     */
    int onRelease(IntTriple touch) {
        Span node = pendingList.getFirstSpan(null);
        while (node != null) {
            node.height = 0;
            node.first = 0;
            node = pendingList.nextSpan(node);
        }
        return 0;
    }

    /**
     * Records the stroke's start so the first drag step is measured from the press point.
     */
    int onPress(IntTriple touch) {
        Point2 p = new Point2();
        p.x = touch.a;
        p.y = touch.b;
        lastPoint = p;
        return 0;
    }

    /**
     * Feeds one drag step, from lastPoint to the new point, into each pending obstacle from last
     * to first. checkObstacleHit returns false only when it holds back a hit during a wipe, so in
     * every other case an obstacle whose last has reached 0 is removed and counted here.
     */
    int handlePointer(IntTriple touch) {
        Point2 current = new Point2();
        current.x = touch.a;
        current.y = touch.b;
        swipeDirection = computeSide(lastPoint, current);
        pending = pendingList.getLastSpan(pending);
        while (pending != null) {
            if (!checkObstacleHit(lastPoint, current, pending)) {
                pending = pendingList.prevSpan(pending);
                continue;
            }
            if (pending.last > 0) {
                pending = pendingList.prevSpan(pending);
                continue;
            }
            GameObject entry = pendingList.getCursor();
            // Steps the cursor back before removeNode, so the loop continues from a node still in
            // the list.
            pending = pendingList.prevSpan(pending);
            entry.info = null;
            pendingList.removeNode(entry);
            hitCount++;
        }
        // The current point becomes the start of the next drag segment.
        lastPoint = current;
        return 0;
    }

    /**
     * Advances the phase cycle, then the wipe or hover state of the effect; called once per frame
     * and always returns 0.
     */
    int update() {
        long tick = currentTime();
        switch (phase) {
            case SPARE_0: {
                // Phase 0 waits waitTimeShort from lastTime; after that, walks start only from
                // phase 1.
                if ((int) (tick - lastTime) > waitTimeShort) {
                    setVisible(true);
                    startMove();
                    spawnObstacles();
                    phase = SPARE_2;
                }
                break;
            }
            case SPARE_1: {
                if ((int) (tick - lastTime) > waitTimeLong) {
                    setVisible(true);
                    startMove();
                    spawnObstacles();
                    phase = SPARE_2;
                }
                break;
            }
            case SPARE_2: {
                // The cat moves 1 px per 200 ms: walking left from x 240, after 1000 ms it is at
                // 235, and its y follows stepSlope from the start point.
                catPosition.x = startPoint.x + walkDir * ((int) (tick - startTime) / 200);
                catPosition.y = startPoint.y + (stepSlope * (catPosition.x - startPoint.x)) / 1000;
                pending = activeList.getFirstSpan(pending);
                while (pending != null) {
                    GameObject contact = null;
                    // An obstacle counts as passed once the cat's x reaches it in the walk
                    // direction.
                    if (startPoint.x > endPoint.x) {
                        if (pending.pos.x >= catPosition.x) {
                            contact = activeList.getCursor();
                        }
                    } else {
                        if (pending.pos.x <= catPosition.x) {
                            contact = activeList.getCursor();
                        }
                    }
                    // Advances before the removal so the loop never continues from a detached
                    // node.
                    pending = activeList.nextSpan(pending);
                    if (contact != null) {
                        // the cat has passed this obstacle: move it to the pending list
                        Span state = contact.state;
                        Span newState = new Span();
                        newState.pos = state.pos;
                        newState.last = state.last;
                        newState.width = state.width;
                        newState.height = state.height;
                        newState.first = state.first;
                        pendingList.appendSpan(newState);
                        activeList.removeNode(contact);
                    }
                }
                // The walk ends when the cat reaches the end x from a start at 0 or 240; both
                // animations then stop and update waits in phase 1.
                if ((startPoint.x == 240 && catPosition.x <= endPoint.x)
                        || (startPoint.x == 0 && catPosition.x >= endPoint.x)) {
                    phase = SPARE_1;
                    catAnim.stop();
                    mirrorAnim.stop();
                    catActive = false;
                    break;
                }
                catAnim.update();
                mirrorAnim.update();
                break;
            }
        }
        // A wipe resolves on the update where wipeFrame passes 2, that is, after three frames.
        if (wipeFrame >= 0) {
            effectAnim.update();
            wipeFrame++;
            if ((!finished && wipeFrame > SPARE_2) || (finished && wipeFrame > SPARE_2)) {
                wipeFrame = -1;
                pending = activeItem.state;
                // With the bought character, every completed wipe clears the obstacle.
                if (finished) {
                    pending.last = SPARE_0;
                }
                // Only an obstacle with no hits left is removed; tryDropCookie is called at its
                // position and hitCount grows by one.
                if (pending.last == SPARE_0) {
                    Point2 pt = new Point2(pending.pos.x, pending.pos.y);
                    tryDropCookie(pt);
                    pending = null;
                    pendingList.removeNode(activeItem);
                    hitCount++;
                }
                // Chains into the next obstacle under the cursor; the effect is reset and shown
                // again only if there is one.
                activeItem = pickNextObstacle();
                effectAnim.start(false);
                effectAnim.stop();
                if (activeItem != null) {
                    effectAnim.setPlaying(true);
                }
            }
        } else {
            // With no wipe running, hovering an obstacle hides the cursor and shows the effect,
            // and hovering the cat overrides this and shows the normal cursor.
            if (pickNextObstacle() != null) {
                owner.getPointerCursor().setVisible(false);
                effectAnim.setPlaying(true);
            } else {
                owner.getPointerCursor().setVisible(true);
                effectAnim.setPlaying(false);
            }
            if (catActive) {
                Point2 p = new Point2();
                owner.getPointerCursor().getPosition(p);
                if (checkCatCollision(p) > 0) {
                    effectAnim.setPlaying(false);
                    owner.getPointerCursor().setVisible(true);
                }
            }
        }
        pending = pendingList.getFirstSpan(pending);
        return 0;
    }

    /**
     * Draws the pending obstacles centered on their positions, the pen hint while firstRun is set,
     * the walking cat, and the wipe effect at the pointer cursor.
     */
    void draw(int x, int y) {
        // The flash counter keeps running even while hidden, and flashing ends once it passes 40.
        if (flashing) {
            flashCounter++;
        }
        if (flashCounter > 40) {
            flashCounter = 0;
            flashing = false;
        }
        if (!visible) {
            return;
        }
        Image img = null;
        pending = pendingList.getLastSpan(pending);
        while (pending != null) {
            if (pending.width > 0) {
                img = obstacleImage;
            } else {
                img = mirrorImage;
            }
            Bytes.drawImage(img,
                    x + pending.pos.x - (img.getWidth() >> 1),
                    y + pending.pos.y - (img.getHeight() >> 1));
            pending = pendingList.prevSpan(pending);
        }
        pending = pendingList.getLastSpan(pending);
        // img is non-null here because the list is not empty, and both obstacle images share one
        // size, so the hint sits above the last obstacle's top edge.
        if (pending != null && firstRun) {
            drawPen(x + pending.pos.x - (img.getWidth() >> 1),
                    y + pending.pos.y - img.getHeight(), SPARE_1);
        }
        if (catActive) {
            AnimationPlayer anim;
            // The sprite follows the walk direction: catAnim for leftward walks, mirrorAnim for
            // rightward ones.
            if (startPoint.x > endPoint.x) {
                anim = catAnim;
            } else {
                anim = mirrorAnim;
            }
            anim.drawAt(x + catPosition.x, y + catPosition.y);
        }
        if (effectAnim != null && effectAnim.isPlaying()) {
            Point2 eraser = owner.getPointerCursor().getPosition(new Point2());
            effectAnim.drawAt(eraser.x, eraser.y);
        }
    }

    /**
     * Moves pt into the animation's local frame by subtracting the cat position minus the
     * animation anchor, plus the 50 px offset, then asks the animation whether a part is hit;
     * returns 1 on a hit, otherwise 0.
     */
    int checkCatCollision(Point2 pt) {
        AnimationPlayer anim;
        if (startPoint.x > endPoint.x) {
            anim = catAnim;
        } else {
            anim = mirrorAnim;
        }
        Point2 anchor = new Point2();
        anim.getAnchor(anchor);
        Point2 localPt = new Point2(pt.x, pt.y);
        localPt.moveBy(-(catPosition.x - anchor.x), -(catPosition.y - anchor.y + 50));
        anim.testPart(localPt);
        if (anim.testPart(localPt)) {
            return SPARE_1;
        }
        return SPARE_0;
    }

    /**
     * Turns a drag step into direction bits: 1 right, 2 left, 4 down, 8 up, each set when movement
     * on that axis is more than half the movement on the other. A step of (10, 10) sets 1 and 4
     * for 5, (10, 3) gives only 1, and no movement gives 0.
     */
    int computeSide(Point2 prev, Point2 cur) {
        Point2 tmp = new Point2();
        tmp.x = cur.x - prev.x;
        tmp.y = cur.y - prev.y;
        int flags = 0;
        if (tmp.x > 0) {
            if (tmp.y < tmp.x * 2 && tmp.y > -tmp.x * 2) {
                flags++;
            }
        }
        if (tmp.x < 0) {
            if (tmp.y < -tmp.x * 2 && tmp.y > tmp.x * 2) {
                flags += 2;
            }
        }
        if (tmp.y > 0) {
            if (tmp.x < tmp.y * 2 && tmp.x > -tmp.y * 2) {
                flags += 4;
            }
        }
        if (tmp.y < 0) {
            if (tmp.x < -tmp.y * 2 && tmp.x > tmp.y * 2) {
                flags += 8;
            }
        }
        return flags;
    }

    /**
     * Finds where the segment from segStart to segEnd enters rect (out1) and leaves it (out2),
     * keeping an endpoint that lies inside. Non-vertical lines use the slope times 1000 and the
     * intercept b, testing the side edge first and falling back to the top or bottom by the sign
     * of the slope. From (0,0) to (100,50) with left 40, top 10, right 80 and bottom 60: slope
     * 500, b 0, out1 (40,20), out2 (80,40).
     */
    void clipSegment(Point2 segStart, Point2 segEnd, Point2 out1, Point2 out2, Rect rect) {
        Point2 seg1 = null;
        Point2 seg2 = null;
        if (rect.contains(segStart)) {
            out1.setXY(segStart.x, segStart.y);
        } else if (segEnd.x - segStart.x == 0) {
            if (segEnd.y > segStart.y) {
                out1.x = segStart.x;
                if (segStart.y < rect.top) {
                    out1.y = rect.top;
                } else {
                    out1.y = segStart.y;
                }
            } else {
                out1.x = segStart.x;
                if (segStart.y > rect.bottom) {
                    out1.y = rect.bottom;
                } else {
                    out1.y = segStart.y;
                }
            }
        } else {
            int slope1 = ((segEnd.y - segStart.y) * 1000) / (segEnd.x - segStart.x);
            int b = segStart.y - (slope1 * segStart.x) / 1000;
            int sampleY;
            int sampleY2;
            if (segEnd.x > segStart.x) {
                sampleY2 = ((slope1 * rect.left) / 1000) + b;
                if (sampleY2 <= rect.bottom && sampleY2 >= rect.top) {
                    out1.x = rect.left;
                    out1.y = sampleY2;
                } else if (slope1 > 0) {
                    out1.x = ((rect.top - b) * 1000) / slope1;
                    out1.y = rect.top;
                } else {
                    out1.x = ((rect.bottom - b) * 1000) / slope1;
                    out1.y = rect.bottom;
                }
            } else {
                sampleY = ((slope1 * rect.right) / 1000) + b;
                if (sampleY <= rect.bottom && sampleY >= rect.top) {
                    out1.x = rect.right;
                    out1.y = sampleY;
                } else if (slope1 > 0) {
                    out1.x = ((rect.top - b) * 1000) / slope1;
                    out1.y = rect.top;
                } else {
                    out1.x = ((rect.bottom - b) * 1000) / slope1;
                    out1.y = rect.bottom;
                }
            }
        }
        if (rect.contains(segEnd)) {
            out2.setXY(segEnd.x, segEnd.y);
        } else if (segEnd.x - segStart.x == 0) {
            if (segStart.y > segEnd.y) {
                out2.x = segEnd.x;
                if (segEnd.y < rect.top) {
                    out2.y = rect.top;
                } else {
                    out2.y = segEnd.y;
                }
            } else {
                out2.x = segEnd.x;
                if (segEnd.y > rect.bottom) {
                    out2.y = rect.bottom;
                } else {
                    out2.y = segEnd.y;
                }
            }
        } else {
            int slope2 = ((segEnd.y - segStart.y) * 1000) / (segEnd.x - segStart.x);
            int b2 = segStart.y - (slope2 * segStart.x) / 1000;
            int sampleY3;
            int sampleY4;
            if (segStart.x > segEnd.x) {
                sampleY4 = ((slope2 * rect.left) / 1000) + b2;
                if (sampleY4 <= rect.bottom && sampleY4 >= rect.top) {
                    out2.x = rect.left;
                    out2.y = sampleY4;
                } else if (slope2 > 0) {
                    out2.x = ((rect.top - b2) * 1000) / slope2;
                    out2.y = rect.top;
                } else {
                    out2.x = ((rect.bottom - b2) * 1000) / slope2;
                    out2.y = rect.bottom;
                }
            } else {
                sampleY3 = ((slope2 * rect.right) / 1000) + b2;
                if (sampleY3 <= rect.bottom && sampleY3 >= rect.top) {
                    out2.x = rect.right;
                    out2.y = sampleY3;
                } else if (slope2 > 0) {
                    out2.x = ((rect.top - b2) * 1000) / slope2;
                    out2.y = rect.top;
                } else {
                    out2.x = ((rect.bottom - b2) * 1000) / slope2;
                    out2.y = rect.bottom;
                }
            }
        }
    }

    /**
     * Updates entry's rub state for one drag step and counts a hit once the rub exceeds
     * HIT_THRESHOLD. The step is clipped to the obstacle's bounds (shifted 50 px down) and its
     * |dx| + |dy| is added; with the clipSegment example each pass adds 60, so more than 15 such
     * passes are needed in one stroke. Returns false only when a hit is due while a wipe is
     * running and the obstacle is finished or has no hits left; otherwise true.
     */
    boolean checkObstacleHit(Point2 prev, Point2 cur, Span entry) {
        Rect hitRect = new Rect(entry.pos.x - (obstacleImage.getWidth() / 2),
                entry.pos.y - (obstacleImage.getHeight() / 2) + 50,
                entry.pos.x + (obstacleImage.getWidth() / 2),
                entry.pos.y + (obstacleImage.getHeight() / 2) + 50);
        if (GameCanvas.segmentIntersectsRect(prev, cur, hitRect)) {
            Point2 clipStart = new Point2();
            Point2 clipEnd = new Point2();
            clipSegment(prev, cur, clipStart, clipEnd, hitRect);
            int dist = Bytes.abs(clipStart.x - clipEnd.x) + Bytes.abs(clipStart.y - clipEnd.y);
            // A rub already under way keeps accumulating, but a new one starts only when the
            // direction differs from that of the last counted hit, so the player must change
            // direction between hits.
            if (entry.first > SPARE_0) {
                entry.first += dist;
            } else if (entry.height != swipeDirection) {
                entry.height = SPARE_0;
                entry.first = dist;
            }
            if (entry.first > HIT_THRESHOLD) {
                if ((finished || entry.last <= SPARE_0) && wipeFrame >= 0) {
                    return false;
                }
                // Counting a hit resets the rub distance and records the direction the hit was
                // scored in.
                entry.first = SPARE_0;
                entry.height = swipeDirection;
                if (finished) {
                    entry.last = SPARE_0;
                } else {
                    entry.last--;
                }
                if (entry.last <= SPARE_0) {
                    if (finished) {
                        GameCanvas.vibrateFor(500);
                    } else {
                        GameCanvas.vibrateFor(300);
                    }
                }
                if (firstRun) {
                    firstRun = false;
                }
            }
            // Leaving the bounds ends the rub and forgets the direction.
            if (!hitRect.contains(cur)) {
                entry.height = SPARE_0;
                entry.first = SPARE_0;
            }
        } else {
            entry.height = SPARE_0;
            entry.first = SPARE_0;
        }
        return true;
    }

}
