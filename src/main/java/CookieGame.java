/*
 * Runs a timed cookie mini-game on a linked list of MenuItemLayout nodes, each a cookie moving
 * through open, closing and hit states. update() spawns cookies on a millisecond timer, advances
 * every node's step counter once per two frames, checks the mouse's path for hits and dispatches
 * on each node's state; paint() draws the nodes by the same state values. Hits come either from
 * the mouse sweeping across a cookie (updateCookie) or from a tap (onPointerPressed), and both
 * score alike, publish the score through SaveData and start the hit effect. loadState fills the
 * spawn interval and the per-kind tables that update() reads, and pause/resume shift the spawn
 * timer around the paused time.
 */
import javax.microedition.lcdui.Image;

// Cookie mini-game. Cookies of four kinds spawn at random points, open and
// blink, and are scored when the mouse sweeps over them or the player taps
// them. Hitting the bonus kind stuns and hides the mouse instead of scoring.
class CookieGame {

    /**
     * Kind codes stored in a cookie's width; they index delays and weights and pick the points: 3,
     * 2, 1, or none for the bonus kind.
     */
    static final int KIND_TRIPLE = 0;
    static final int KIND_DOUBLE = 1;
    static final int KIND_SINGLE = 2;
    static final int KIND_BONUS  = 3;

    // per-kind open duration (in 1/10 s)
    int[] delays = new int[4];
    // per-kind spawn weight (in percent)
    int[] weights = new int[4];
    // spawn interval in seconds
    int spawnInterval;

    /**
     * Each live cookie is a MenuItemLayout node: width holds its kind, height its state (0 idle, 1
     * open, 2 closing, 3 hit), top a step counter reset on each state change, and timestamp its
     * spawn time.
     */
    LinkedNodeList cookies = new LinkedNodeList();

    // the mouse, used for hit detection
    Hero mouse;

    /**
     * Asked whether a drag is in progress, and told to show the cookie tip after each scored hit
     * when vibration is on.
     */
    GameScreen2 controller;

    Image cookieImage;
    Image cookieImage2;
    /**
     * Two-frame sets for the double, single and bonus kinds, alternated while open (drawCookie)
     * and after a hit (drawHit); objectImages are the two overlays that alternate beside a hit
     * bonus cookie.
     */
    Image[] cookieFrames1 = new Image[2];
    Image[] cookieFrames2 = new Image[2];
    Image[] cookieFrames3 = new Image[2];
    Image[] objectImages = new Image[2];
    /**
     * Looping pointer animation, drawn at the mouse while a hit bonus cookie's stun sequence
     * plays.
     */
    AnimationPlayer animator;

    /**
     * Stun sprites: objImages are drawn at the mouse and objImagesAlt beside the cookie, chosen by
     * the hit cookie's step counter.
     */
    Image[] objImages = new Image[3];
    Image[] objImagesAlt = new Image[3];
    Image numberImage;
    Image cookieObjImage;

    /**
     * One-shot hit effect, restarted at each scored hit; update() stops it when its update returns
     * 0, and paint() draws it only in double-score mode.
     */
    AnimationPlayer effect;

    /**
     * Top-left of the hit effect: the scored cookie's position shifted 10 px left and 54 px up.
     */
    Point2 lastHit;
    /**
     * Time of the last pause(), which resume() uses to push the spawn deadline back by the paused
     * span.
     */
    long pauseTime;

    // next spawn time (System.currentTimeMillis)
    long nextSpawnTime;
    // mouse position (snapshot)
    Point2 targetPos = new Point2();
    /**
     * Frame parity: cycles 1, 0, 1, 0, so each cookie's step counter advances once per two
     * update() calls.
     */
    int tick;

    // running
    boolean running;
    // double-score mode
    boolean bonus;
    // score
    int score;
    // bonus-kind hits, added to the stored count
    int missCount;

    /**
     * Spawn area limits; spawnRandomCookie passes the same values to Bytes.randomInt as literals.
     */
    static final int SPAWN_MIN_X = 20;
    static final int SPAWN_MAX_X = 200;
    static final int SPAWN_MIN_Y = 20;
    static final int SPAWN_MAX_Y = 220;
    static final int OBJ_ICON_Y = -28;
    static final int OBJ_NUMBER_Y = -25;
    static final int OBJ_STEP = 2;
    /**
     * State 0 lifetime in steps; at two frames per step, passing 180 steps takes more than 360
     * update calls.
     */
    static final int EXPIRE_TICKS = 180;
    /**
     * A closing cookie, and a hit bonus cookie, is dropped once its step counter passes 8.
     */
    static final int HIT_FRAMES = 8;
    /**
     * A hit scoring cookie is dropped once its step counter passes 7.
     */
    static final int DYING_FRAMES = 7;
    static final int MAX_FRAMES = 11;
    static final int SHOW_FRAMES = 8;
    static final int BLINK_FRAMES_A = 22;  // frame cycle of the triple kind while open
    static final int BLINK_FRAMES_B = 26;  // frame cycle of the other kinds while open
    static final int ROUND_DELAY = 5;
    static final int HIT_DELAY = 5;
    static final int LIFE_STEP = 3;
    /**
     * Frame divisor: update() advances cookies on one frame in every 2, and drawHit swaps a kind's
     * two frames every 2 steps.
     */
    static final int FRAME_STEP = 2;

    // MenuItemLayout.height: cookie state
    static final int START_STATE = 1;

    void setController(GameScreen2 screen) {
        controller = screen;
    }

    void setMouse(Hero hero) {
        mouse = hero;
    }

    /**
     * Seeds missCount from the stored cash, so releaseImages writes back the stored count plus
     * this session's bonus hits; images load here, while timings wait for loadState.
     */
    CookieGame() {
        spawnInterval = 0;
        mouse = null;
        controller = null;
        nextSpawnTime = 0;
        tick = 0;
        score = 0;
        missCount = 0;
        missCount = GameData.getCash();
        loadImages();
    }

    /**
     * Drops all cookies and image references, then stores missCount as the cash and saves, which
     * is skipped in double-score mode.
     */
    void releaseImages() {
        clearCookies();
        cookieImage = null;
        cookieImage2 = null;
        for (int i = 0; i < 2; i++) {
            cookieFrames1[i] = null;
            cookieFrames2[i] = null;
            cookieFrames3[i] = null;
            objectImages[i] = null;
        }
        animator = null;
        for (int i = 0; i < 3; i++) {
            objImages[i] = null;
            objImagesAlt[i] = null;
        }
        effect = null;
        numberImage = null;
        cookieObjImage = null;
        if (!bonus) {
            GameData.setCash(missCount);
            GameData.saveData();
        }
    }

    /**
     * Empties the list by removing the head until the size is 0; a null list is left alone.
     */
    void clearCookies() {
        if (cookies == null) return;
        while (cookies.getSize() > 0) {
            cookies.getLayoutAt(0, (MenuItemLayout) null);
            cookies.removeAt(0);
        }
    }

    /**
     * Loads every sprite; the pointer animation starts looping at once, while the hit effect is
     * created stopped and only played by effect.start after a hit.
     */
    void loadImages() {
        cookieImage = Bytes.loadImage("Cookie_01.png");
        cookieImage2 = Bytes.loadImage("Cookie_02.png");

        cookieFrames1[0] = Bytes.loadImage("Cookie_03.png");
        cookieFrames1[1] = Bytes.loadImage("Cookie_04.png");

        cookieFrames2[0] = Bytes.loadImage("Cookie_05.png");
        cookieFrames2[1] = Bytes.loadImage("Cookie_06.png");

        cookieFrames3[0] = Bytes.loadImage("Cookie_07.png");
        cookieFrames3[1] = Bytes.loadImage("Cookie_08.png");

        objectImages[0] = Bytes.loadImage("Cookie_08_Obj_01.png");
        objectImages[1] = Bytes.loadImage("Cookie_08_Obj_02.png");

        animator = new AnimationPlayer();
        animator.setListener(GameCanvas.playClock);
        animator.parseStream("ani_pointer.txt");
        animator.start(true);

        for (int i = 0; i < 3; i++) {
            // Builds the names Cookie_08_Obj_03 to Cookie_08_Obj_05 from i + 3.
            String path = new StringBuffer().append("Cookie_08_Obj_0").append(i + 3).append(".png").toString();
            objImages[i] = Bytes.loadImage(path);
        }
        objImagesAlt[0] = Bytes.loadImage("Cookie_08_Obj_07.png");
        objImagesAlt[1] = Bytes.loadImage("Cookie_08_Obj_06.png");
        objImagesAlt[2] = Bytes.loadImage("Cookie_08_Obj_07.png");

        numberImage = Bytes.loadImage("Number_1_W10.png");
        cookieObjImage = Bytes.loadImage("Cookie_Obj.png");

        effect = new AnimationPlayer();
        effect.setListener(GameCanvas.playClock);
        effect.setPlaying(false);
    }

    // reads the spawn interval and the per-kind durations and weights
    void loadState(LevelData2 stateData) {
        // The board settings supply row as the spawn interval in seconds, plus one open duration
        // and one spawn weight per kind.
        BoardState bounds = stateData.getSettings(new BoardState());
        spawnInterval = bounds.row;
        for (int i = 0; i < 4; i++) {
            delays[i] = bounds.cashLifeTimes[i];
            weights[i] = bounds.cashCreateRates[i];
        }
        // Starts the deadline at spawnInterval * 1000, a value far below any current
        // System.currentTimeMillis, so the first running update spawns a cookie at once.
        nextSpawnTime = spawnInterval * 1000;
        // Snapshots the mouse so the first sweep segment in updateCookie starts where the mouse
        // actually is.
        if (mouse != null) {
            Point2 cursor = new Point2();
            cursor = mouse.getPosition(cursor);
            targetPos.x = cursor.x;
            targetPos.y = cursor.y;
        }
    }

    /**
     * Keys are never consumed here; every event returns 0.
     */
    int onKeyEvent(Tally2 event) {
        return 0;
    }

    // hit detection for a tap: a live cookie under the tap is scored (the bonus
    // kind stuns and hides the mouse instead) and switched to its hit state
    int onPointerPressed(IntTriple ev) {
        Point2 pos = new Point2();
        pos.x = ev.a;
        pos.y = ev.b;
        // Walks the list from head to tail, so where cookies overlap the earliest spawned one
        // wins, and returns 1 as soon as one is handled.
        MenuItemLayout cookie = cookies.getFirstLayout((MenuItemLayout) null);
        while (cookie != null) {
            Rect hit = new Rect();
            // The hit box is the cookie image's size shifted 50 px below the draw position, the
            // same box updateCookie tests.
            hit.left = cookie.position.x + 0;
            hit.top = cookie.position.y + 50;
            hit.right = hit.left + cookieImage.getWidth();
            hit.bottom = hit.top + cookieImage.getHeight();
            // hit area = 5x5 around the tap
            for (int i = 0; i < 25; i++) {
                // i / 5 picks the x offset and i % 5 the y offset, each from -2 to +2; i = 7
                // samples (x - 1, y).
                Point2 sample = new Point2(pos.x - 2 + i / 5, pos.y - 2 + i % 5);
                if (hit.contains(sample)) {
                    // A cookie already in its hit state still consumes the tap but scores nothing
                    // again.
                    if (cookie.height == 3) {
                        return 1;
                    }
                    // score the pop based on the cookie type (matches update's hit gate)
                    switch (cookie.width) {
                        case KIND_TRIPLE: score += 3; if (bonus) score += 3; break;
                        case KIND_DOUBLE: score += 2; if (bonus) score += 2; break;
                        case KIND_SINGLE: score += 1; if (bonus) score += 1; break;
                        case KIND_BONUS:
                            // The bonus kind gives no points: the mouse is stunned for 1600 ms and
                            // hidden until updateDying removes this cookie.
                            mouse.stun(1600);
                            mouse.setVisible(false);
                            missCount++;
                            break;
                    }
                    // The running total, not the increment, goes to SaveData after every hit, the
                    // bonus kind included.
                    SaveData.setRoundNumber(score);
                    if (GameData.isVibrate()) {
                        controller.showCookieTip();
                    }
                    // Restarting the step counter in state 3 starts drawHit's sequence and
                    // updateDying's countdown from zero.
                    cookie.top = 0;
                    cookie.height = 3;
                    // Only scoring kinds place and start the hit effect and reset the mouse's idle
                    // state.
                    if (cookie.width != 3) {
                        lastHit = new Point2(cookie.position.x, cookie.position.y);
                        lastHit.moveBy(-10, -54);
                        effect.start(false);
                        mouse.resetIdle();
                    }
                    // With top just reset to 0, updateDying leaves the cookie in place; its
                    // removal happens later in update().
                    updateDying(cookie);
                    return 1;
                }
            }
            cookie = cookies.nextLayout(cookie);
        }
        return 0;
    }

    // per-frame update: spawn timer, mouse hit, and the per-state cookie tick
    int update() {
        if (!running) return 0;
        long currentTime = System.currentTimeMillis();
        // Spawns once the deadline has passed and schedules the next spawn from now: an interval
        // of 2 puts it 2000 ms after this frame.
        if (nextSpawnTime <= currentTime) {
            spawnRandomCookie();
            nextSpawnTime = currentTime;
            nextSpawnTime += spawnInterval * 1000;
        }
        // tick runs 1, 0, 1, 0, so cookie.top below grows by one on every second call.
        tick++;
        if (tick >= FRAME_STEP) {
            tick = 0;
        }
        animator.update();
        // The one-shot effect is marked stopped once its own update returns 0.
        if (effect.isPlaying()) {
            if (effect.update() == 0) {
                effect.setPlaying(false);
            }
        }
        MenuItemLayout cookie = cookies.getFirstLayout((MenuItemLayout) null);
        while (cookie != null) {
            if (tick <= 0) {
                cookie.top++;
            }
            // updateCookie runs before the state dispatch, so a cookie swept this frame is already
            // in state 3 when its dying check runs.
            updateCookie(cookie);
            // Only the closing and hit handlers can return null, which marks the cookie as
            // finished.
            switch (cookie.height) {
                case 0: expire(cookie);          break;
                case 1: updateAppearing(cookie); break;
                case 2: cookie = updateEscaping(cookie);  break;
                case 3: cookie = updateDying(cookie);     break;
            }
            // The finished node is captured via getCursor before stepping on and removed only
            // afterwards, so the walk continues from the node after it.
            if (cookie == null) {
                GameObject current = cookies.getCursor();
                cookie = cookies.nextLayout(cookie);
                cookies.removeNode(current);
            } else {
                cookie = cookies.nextLayout(cookie);
            }
        }
        // Stores this frame's mouse position after every cookie is checked, so next frame's sweep
        // segment spans the whole movement between the two frames.
        Point2 mousePos = new Point2();
        mousePos = mouse.getPosition(mousePos);
        targetPos.x = mousePos.x;
        targetPos.y = mousePos.y;
        return 0;
    }

    int paint(int x, int y) {
        // Resets the clip to the full 240 x 320 screen before drawing.
        Bytes.graphics.setClip(0, 0, 240, 320);
        // In double-score mode the hit effect's first two frames are drawn under the cookies and
        // later frames over them.
        if (bonus && effect.getCurrentIndex() < 2) {
            effect.drawAt(x + lastHit.x, y + lastHit.y);
        }
        MenuItemLayout cookie = cookies.getFirstLayout((MenuItemLayout) null);
        while (cookie != null) {
            switch (cookie.height) {
                case 0: drawIdle(x, y, cookie);   break;
                case 1: drawCookie(x, y, cookie); break;
                case 2: drawHidden(x, y, cookie); break;
                case 3: drawHit(x, y, cookie);    break;
            }
            cookie = cookies.nextLayout(cookie);
        }
        if (bonus && effect.getCurrentIndex() >= 2) {
            effect.drawAt(x + lastHit.x, y + lastHit.y);
        }
        return 0;
    }

    void resume() {
        running = true;
        // Shifts the deadline by the paused span: with 1000 ms left and a 3000 ms pause, 1000 ms
        // still remain after resuming.
        nextSpawnTime += System.currentTimeMillis() - pauseTime;
        // A bonus hit hides the mouse, and pause() discards that cookie before updateDying can
        // show it again, so it is shown here.
        mouse.setVisible(true);
    }

    void pause() {
        pauseTime = System.currentTimeMillis();
        // Pausing discards every cookie on screen; only the spawn timer carries over.
        clearCookies();
        running = false;
    }

    // while dragging or steering, a live cookie crossed by the mouse's path since
    // the last frame is pushed along, scored and switched to its hit state
    void updateCookie(MenuItemLayout cookie) {
        // Sweeps count only while the screen reports a drag or a direction is held.
        if (!controller.isDragging() && !mouse.isAnyDirectionPressed()) return;
        // A cookie already hit is skipped, and so is every cookie while the mouse reports that it
        // is moving.
        if (cookie.height != 3 && !mouse.isMoving()) {
            Point2 mousePos = new Point2();
            mousePos = mouse.getPosition(mousePos);
            Rect hit = new Rect();
            hit.left = cookie.position.x + 0;
            hit.top = cookie.position.y + 50;
            hit.right = hit.left + cookieImage.getWidth();
            hit.bottom = hit.top + cookieImage.getHeight();
            // The segment runs from last frame's mouse position to the current one, so a fast
            // sweep that jumps past the box in one frame still hits it.
            if (GameCanvas.segmentIntersectsRect(targetPos, mousePos, hit)) {
                // The cookie is nudged in the mouse's direction of travel by elapsed time / 2000
                // with integer division: 5000 ms moves it 2 px, under 2000 ms not at all.
                if (targetPos.x > mousePos.x) {
                    cookie.position.x -= mouse.getElapsedTime() / 2000;
                } else if (targetPos.x < mousePos.x) {
                    cookie.position.x += mouse.getElapsedTime() / 2000;
                }
                if (targetPos.y > mousePos.y) {
                    cookie.position.y -= mouse.getElapsedTime() / 2000;
                } else if (targetPos.y < mousePos.y) {
                    cookie.position.y += mouse.getElapsedTime() / 2000;
                }
                // triple +3, double +2, single +1 (twice as much in double-score mode);
                // the bonus kind stuns and hides the mouse for 1600 ms
                switch (cookie.width) {
                    case KIND_TRIPLE: score += 3; if (bonus) score += 3; break;
                    case KIND_DOUBLE: score += 2; if (bonus) score += 2; break;
                    case KIND_SINGLE: score += 1; if (bonus) score += 1; break;
                    case KIND_BONUS:
                        mouse.stun(1600);
                        mouse.setVisible(false);
                        missCount++;
                        break;
                }
                SaveData.setRoundNumber(score);
                if (GameData.isVibrate()) {
                    controller.showCookieTip();
                }
                // Same transition as a tap: step counter to 0 and state 3, so the cookie is not
                // swept or tapped for points again.
                cookie.top = 0;
                cookie.height = 3;
                if (cookie.width != 3) {
                    lastHit = new Point2(cookie.position.x, cookie.position.y);
                    lastHit.moveBy(-10, -54);
                    effect.start(false);
                    mouse.resetIdle();
                }
            }
        }
    }

    void spawnRandomCookie() {
        Point2 pos = new Point2();
        pos.x = Bytes.randomInt(20, 200);
        pos.y = Bytes.randomInt(20, 220);
        spawnCookie(pos);
    }

    void spawnCookie(Point2 pos) {
        MenuItemLayout cookie = new MenuItemLayout();
        cookie.position.x = pos.x;
        cookie.position.y = pos.y;
        // updateAppearing measures the open duration from this timestamp.
        cookie.timestamp = System.currentTimeMillis();
        cookie.height = START_STATE;
        // Weighted pick against running sums of the percent weights: with weights 40, 30, 20, 10,
        // a roll of 55 passes 40, stops at 70 and gives the double kind.
        int roll = Bytes.randomInt(1, 100);
        int sum = 0;
        // If the weights sum to less than the roll, no kind is set here and the cookie keeps the
        // width its new layout starts with.
        for (int i = 0; i < 4; i++) {
            sum += weights[i];
            if (roll <= sum) {
                cookie.width = i;
                break;
            }
        }
        cookies.appendLayout(cookie);
    }

    /**
     * Adds a cookie already in its hit state and scores it at once; the bonus kind here scores
     * nothing and stuns nothing, and the mouse's idle state is left as is.
     */
    void spawnObject(Point2 pos, int kind) {
        MenuItemLayout cookie = new MenuItemLayout();
        cookie.position.x = pos.x;
        cookie.position.y = pos.y;
        cookie.timestamp = System.currentTimeMillis();
        cookie.width = kind;
        cookie.height = 3;
        cookie.top = 0;
        switch (cookie.width) {
            case KIND_TRIPLE: score += 3; if (bonus) score += 3; break;
            case KIND_DOUBLE: score += 2; if (bonus) score += 2; break;
            case KIND_SINGLE: score += 1; if (bonus) score += 1; break;
        }
        SaveData.setRoundNumber(score);
        if (GameData.isVibrate()) {
            controller.showCookieTip();
        }
        lastHit = new Point2(cookie.position.x, cookie.position.y);
        lastHit.moveBy(-10, -54);
        effect.start(false);
        cookies.appendLayout(cookie);
    }

    /**
     * State 0 handler: after more than 180 steps it sets the cookie to state 1 and then empties
     * the whole list, this cookie included.
     */
    void expire(MenuItemLayout cookie) {
        if (cookie.top > EXPIRE_TICKS) {
            cookie.top = 0;
            cookie.height = 1;
            clearCookies();
        }
    }

    /**
     * Open state: after delays[kind] tenths of a second since spawn (15 gives 1500 ms) the cookie
     * moves to state 2; until then top wraps at 22 for the triple kind and 26 otherwise, so
     * drawCookie's blink repeats.
     */
    void updateAppearing(MenuItemLayout cookie) {
        if (System.currentTimeMillis() - cookie.timestamp > delays[cookie.width] * 100) {
            cookie.top = 0;
            cookie.height = 2;
        } else if (cookie.width == 0) {
            cookie.top %= BLINK_FRAMES_A;
        } else {
            cookie.top %= BLINK_FRAMES_B;
        }
    }

    /**
     * Closing state: the cookie is finished, returned as null, once its step counter passes 8.
     */
    MenuItemLayout updateEscaping(MenuItemLayout cookie) {
        if (cookie.top > HIT_FRAMES) {
            cookie = null;
        }
        return cookie;
    }

    /**
     * A hit scoring cookie ends after 7 steps; a hit bonus cookie lasts past 8 steps and makes the
     * mouse visible again as it ends.
     */
    MenuItemLayout updateDying(MenuItemLayout cookie) {
        if (cookie.width != 3 && cookie.top > DYING_FRAMES) {
            cookie = null;
        } else if (cookie.width == 3 && cookie.top > HIT_FRAMES) {
            cookie = null;
            mouse.setVisible(true);
        }
        return cookie;
    }

    void drawIdle(int x, int y, MenuItemLayout cookie) {
        Bytes.drawImage(cookieImage, x + cookie.position.x, y + cookie.position.y);
    }

    /**
     * Picks the open frame from top: the triple kind shows cookieImage2 only at steps 10 and 11;
     * other kinds show cookieImage below step 10, then alternate their two frames every 2 steps,
     * so top 12 gives frame 0 and top 14 frame 1.
     */
    void drawCookie(int x, int y, MenuItemLayout cookie) {
        Image frame = null;
        switch (cookie.width) {
            case KIND_TRIPLE:
                if (cookie.top == 10 || cookie.top == 11) {
                    frame = cookieImage2;
                } else {
                    frame = cookieImage;
                }
                break;
            case KIND_DOUBLE:
                if (cookie.top < 10) frame = cookieImage;
                else frame = cookieFrames1[(cookie.top / 2) % 2];
                break;
            case KIND_SINGLE:
                if (cookie.top < 10) frame = cookieImage;
                else frame = cookieFrames2[(cookie.top / 2) % 2];
                break;
            case KIND_BONUS:
                if (cookie.top < 10) frame = cookieImage;
                else frame = cookieFrames3[(cookie.top / 2) % 2];
                break;
        }
        Bytes.drawImage(frame, x + cookie.position.x, y + cookie.position.y);
    }

    void drawHidden(int x, int y, MenuItemLayout cookie) {
        Bytes.drawImage(cookieImage, x + cookie.position.x, y + cookie.position.y);
    }

    // draws a hit cookie: the rising score popup (doubled and spread sideways in
    // double-score mode), or for the bonus kind the stun animation at the mouse
    void drawHit(int x, int y, MenuItemLayout cookie) {
        int points = 0;
        Image frame = null;
        // timer halves the step counter, so the kind's two frames swap every 2 steps.
        int timer = cookie.top / FRAME_STEP;
        switch (cookie.width) {
            case KIND_TRIPLE: points = 3; frame = cookieImage2; break;
            case KIND_DOUBLE: points = 2; frame = cookieFrames1[timer % FRAME_STEP]; break;
            case KIND_SINGLE: points = 1; frame = cookieFrames2[timer % FRAME_STEP]; break;
            case KIND_BONUS: frame = cookieFrames3[timer % FRAME_STEP]; break;
        }
        if (cookie.width != KIND_BONUS) {
            if (bonus) {
                if (cookie.top >= 4) {
                    // shift grows 7 px per step past 4 and caps at 20: top 5 gives 7, top 6 gives
                    // 14, top 7 gives 20.
                    int shift = MathUtil.min((cookie.top - 4) * 7, 20);
                    // Since OBJ_ICON_Y is negative, the popup starts 28 px below the cookie at
                    // step 4 and rises 3 px per step, as a pair mirrored by +shift and -shift.
                    Bytes.drawImage(cookieObjImage, x + cookie.position.x + shift, y + cookie.position.y - OBJ_ICON_Y - (cookie.top - 4) * 3);
                    GameCanvas.drawNumber(x + cookie.position.x + shift + cookieObjImage.getWidth(), y + cookie.position.y - OBJ_NUMBER_Y - (cookie.top - 4) * 3, numberImage, points, 1, 0);
                    Bytes.drawImage(frame, x + cookie.position.x + shift, y + cookie.position.y);
                    Bytes.drawImage(cookieObjImage, x + cookie.position.x - shift, y + cookie.position.y - OBJ_ICON_Y - (cookie.top - 4) * 3);
                    GameCanvas.drawNumber(x + cookie.position.x - shift + cookieObjImage.getWidth(), y + cookie.position.y - OBJ_NUMBER_Y - (cookie.top - 4) * 3, numberImage, points, 1, 0);
                }
                // The plain cookie image stays under the popups for the first 6 steps.
                if (cookie.top < 6) {
                    Bytes.drawImage(cookieImage, x + cookie.position.x, y + cookie.position.y);
                }
            } else if (cookie.top < 16) {
                // Normal mode: the popup rises 3 px per 2 steps, so top 6 puts the icon at
                // position.y + 28 - 9.
                Bytes.drawImage(cookieObjImage, x + cookie.position.x, y + cookie.position.y - OBJ_ICON_Y - (cookie.top / OBJ_STEP) * 3);
                GameCanvas.drawNumber(x + cookie.position.x + cookieObjImage.getWidth(), y + cookie.position.y - OBJ_NUMBER_Y - (cookie.top / OBJ_STEP) * 3, numberImage, points, 1, 0);
            }
        } else if (timer < 2) {
            // Bonus kind, drawn only while timer is below 2, meaning steps 0 to 3: the overlay
            // alternates on even and odd steps and the pointer animation plays at the mouse.
            int i = cookie.top;
            Bytes.drawImage(frame, x + cookie.position.x, y + cookie.position.y);
            if (i % 2 == 0) {
                Bytes.drawImage(objectImages[1], x + cookie.position.x + 32, y + cookie.position.y - 21);
            } else {
                Bytes.drawImage(objectImages[0], x + cookie.position.x + 33, y + cookie.position.y - 14);
            }
            Point2 mousePos = new Point2();
            mousePos = mouse.getPosition(mousePos);
            animator.drawAt(mousePos.x, mousePos.y);
            // Steps 0 to 3 each pick their own stun sprites at the mouse and beside the cookie;
            // the default case picks them by modulo.
            switch (i) {
                case 0:
                    Bytes.drawImage(objImages[0], mousePos.x - 6, mousePos.y - 3);
                    break;
                case 1:
                    Bytes.drawImage(objImagesAlt[0], x + cookie.position.x - 9, y + cookie.position.y + 3);
                    Bytes.drawImage(objImages[1], mousePos.x - 4, mousePos.y);
                    break;
                case 2:
                    Bytes.drawImage(objImagesAlt[1], x + cookie.position.x - 9, y + cookie.position.y + 3);
                    Bytes.drawImage(objImages[2], mousePos.x - 3, mousePos.y - 2);
                    break;
                case 3:
                    Bytes.drawImage(objImagesAlt[2], x + cookie.position.x - 9, y + cookie.position.y + 3);
                    Bytes.drawImage(objImages[1], mousePos.x, mousePos.y);
                    break;
                default:
                    Bytes.drawImage(objImagesAlt[i % 3], x + cookie.position.x, y + cookie.position.y);
                    Bytes.drawImage(objImages[i % 2 + 1], mousePos.x, mousePos.y);
                    break;
            }
        }
    }
}
