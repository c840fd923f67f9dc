/*
 * Plays the game through Phone's keys and taps. The long test opens the pack list, plays level 1's
 * three rounds, checks the clear screen's score, grade and saved progress, then runs level 2 out
 * of time and retries. The helpers find board points through GameBoard's own hit tests, findColumn
 * and findSlot, rather than fixed coordinates. board() takes a snapshot of the tile array before
 * each input, and waitJudged compares it with the live array, because a round's last find replaces
 * the board. The shorter tests start play through ObstaclesTest.play and check a tap beside an
 * object, a sideways drag along a stake's lane, and the pause menu opened from the top bar.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A level of the picture pack played through keys and taps: pack list, level select, three rounds, clear, level 2, game over. */
public class PlayTest {
    static GameScreen2 game() {
        return (GameScreen2) GameController.screen;
    }

    /** Board point (unscrolled) inside a patch of a difference not found yet, found by the board's own hit test. */
    static Point2 spot() {
        // The first difference whose tile is not yet marked found.
        int k = 0;
        while (GameBoard.tiles[k].found) {
            k++;
        }
        int type = GameBoard.tiles[k].type;
        for (int j = 0; j < GameBoard.columnCount; j++) {
            GameBoard.Slot s = GameBoard.slots[type][j];
            // The centre of the difference's patch: the column position plus the slot offset plus
            // half the image size.
            Point2 p = new Point2(GameBoard.columns[j].position.x + s.offset.x + s.image.getWidth() / 2,
                    GameBoard.columns[j].position.y + s.offset.y + s.image.getHeight() / 2);
            // findSlot's result shifted right by one is compared with the type, so its low bit
            // plays no part here; a centre the hit test does not agree with sends the search to
            // the next column.
            if (GameBoard.findSlot(p) >> 1 == type) {
                return p;
            }
        }
        throw new AssertionError("no spot for difference " + type);
    }

    /** A board point no patch of any column covers (a miss). */
    static Point2 emptySpot() {
        // Candidates are scanned on a 3 px grid, y 60 to 297 and x 5 to 107.
        for (int y = 60; y < 300; y += 3) {
            for (int x = 5; x < 110; x += 3) {
                boolean free = true;
                for (int j = 0; j < GameBoard.columnCount && free; j++) {
                    // Offsets of -4 to 4 in steps of 2 on each axis are tried in every column, so
                    // a pointer that lands a few pixels off still misses.
                    for (int d = -4; d <= 4 && free; d += 2) {
                        for (int e = -4; e <= 4 && free; e += 2) {
                            Point2 q = new Point2(x + d + GameBoard.columns[j].position.x, y + e - 50 + GameBoard.columns[j].position.y);
                            // A point is free when it is outside every column or findSlot returns
                            // 255 there.
                            free = GameBoard.findColumn(q) < 0 || GameBoard.findSlot(q) == 255;
                        }
                    }
                }
                // The candidate itself must also lie in column 0.
                if (free && GameBoard.findColumn(new Point2(x, y)) == 0) {
                    return new Point2(x, y);
                }
            }
        }
        throw new AssertionError("no empty spot");
    }

    /** A board point 2 px beside a patch of a difference not found yet, with no patch of the other picture under any point within 2 px of it. */
    static Point2 besideSpot() {
        // Only the first three tiles are tried.
        for (int k = 0; k < 3; k++) {
            int type = GameBoard.tiles[k].type;
            for (int j = 0; j < GameBoard.columnCount && !GameBoard.tiles[k].found; j++) {
                GameBoard.Slot s = GameBoard.slots[type][j];
                int x = GameBoard.columns[j].position.x + s.offset.x, y = GameBoard.columns[j].position.y + s.offset.y;
                int w = s.image.getWidth(), h = s.image.getHeight();
                // Four points 2 px outside the patch, at the middle of its left, right, top and
                // bottom edges.
                int[][] sides = {{x - 2, y + h / 2}, {x + w + 2, y + h / 2}, {x + w / 2, y - 2}, {x + w / 2, y + h + 2}};
                for (int[] c : sides) {
                    Point2 p = new Point2(c[0], c[1]);
                    boolean other = false;
                    for (int d = -2; d <= 2; d++) {
                        for (int e = -2; e <= 2; e++) {
                            Point2 q = new Point2(p.x + d, p.y + e);
                            // The other picture is column (j + 1) mod the column count, and q is
                            // shifted by the gap between the two column positions so it lands on
                            // the same spot there.
                            int o = (j + 1) % GameBoard.columnCount;
                            q.moveBy(GameBoard.columns[o].position.x - GameBoard.columns[j].position.x,
                                    GameBoard.columns[o].position.y - GameBoard.columns[j].position.y);
                            other |= GameBoard.findColumn(q) == o && GameBoard.findSlot(q) != 255;
                        }
                    }
                    // Accepted only in column j, on no patch of its own picture, and with y
                    // strictly between 50 and 310.
                    if (!other && GameBoard.findColumn(p) == j && GameBoard.findSlot(p) == 255 && p.y > 50 && p.y < 310) {
                        return p;
                    }
                }
            }
        }
        throw new AssertionError("no point beside a difference");
    }

    static void dismissPopups() {
        for (int i = 0; i < 10 && GameController.dialog != null && GameController.dialog.isVisible(); i++) {
            Phone.key(Phone.OK);
            Phone.frames(2);
        }
    }

    /**
     * Polls for up to 30 s, pressing OK on any visible dialog, until the round index matches and
     * the round is ready with no finds, no outcome shown, board state 0 and an unstunned pointer.
     */
    static void waitRoundReady(int round) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            if (GameController.dialog != null && GameController.dialog.isVisible()) {
                Phone.key(Phone.OK);
            }
            GameScreen2 g = game();
            if (GameDataManager.getState() == round && g.phase == GameScreen2.STATE_READY && !GameScreen.roundCleared
                    && !GameScreen2.outcomeVisible && GameBoard.state == 0 && g.foundCount == 0 && !g.getPointerCursor().isStunned()) {
                return;
            }
            Phone.frames(2);
        }
        throw new AssertionError("round " + round + " not ready");
    }

    /** The differences of the board in play, taken before an input: a round's last find remakes the board, so its marks are read here. */
    static GameBoard.Tile[] board() {
        // The clone is a new array holding the same Tile objects, so found flags set later show in
        // it, while tiles[0] in the live array changes when the board is replaced.
        return (GameBoard.Tile[]) GameBoard.tiles.clone();
    }

    static void waitJudged(GameBoard.Tile[] board, int foundCount) {
        // Waits up to 100 frames while an outcome shows or the finds lag behind, and stops early
        // once tiles[0] is a different object, meaning a new board.
        for (int i = 0; i < 100 && (GameScreen2.outcomeVisible || game().foundCount < foundCount) && GameBoard.tiles[0] == board[0]; i++) {
            Phone.frames(1);
        }
        // finds first: once they are back to 0, the board read after them is surely the next round's
        int finds = game().foundCount;
        // True when the last find has already replaced the board.
        boolean nextRound = GameBoard.tiles[0] != board[0];
        int found = 0;
        for (int k = 0; k < 3; k++) {
            found += board[k].found ? 1 : 0;
        }
        assertEquals("marked", foundCount, found);
        // After the third find the next round may already have reset foundCount, so a replaced
        // board is accepted in place of an equal count.
        assertTrue("finds (misses " + game().miss + ", obstacle " + game().currentObstacle + "): " + finds,
                finds == foundCount || foundCount == 3 && nextRound);
    }

    /**
     * Press and release are sent separately so an arrow can stay held while the pointer moves.
     */
    static void hold(final int key, final boolean down) {
        Phone.onPhone(new Runnable() {
            public void run() {
                if (down) {
                    Phone.canvas.keyPressed(key);
                } else {
                    Phone.canvas.keyReleased(key);
                }
            }
        });
    }

    /** Moves the pointer with the arrows until it is within 2 px of p, then presses OK. */
    static void pointAndOk(Point2 p) {
        Hero hero = game().getPointerCursor();
        for (int axis = 0; axis < 2; axis++) {
            for (int tries = 0; tries < 40; tries++) {
                // x is done first, then y, with at most 40 presses per axis.
                int d = axis == 0 ? p.x - hero.position.x : p.y - hero.position.y;
                if (d >= -2 && d <= 2) {
                    break;
                }
                int key = axis == 0 ? (d > 0 ? Phone.RIGHT : Phone.LEFT) : (d > 0 ? Phone.DOWN : Phone.UP);
                hold(key, true);
                // Polls every 10 ms until the pointer is within 2 px or has passed the target,
                // seen as the distance changing sign (n * d <= 0).
                while (true) {
                    Phone.sleep(10);
                    int n = axis == 0 ? p.x - hero.position.x : p.y - hero.position.y;
                    if (n * d <= 0 || (n >= -2 && n <= 2)) {
                        break;
                    }
                }
                hold(key, false);
            }
        }
        // OK is pressed wherever the pointer stopped, within 2 px of p.
        Phone.key(Phone.OK);
    }

    static void tapBoard(Point2 p) {
        // moving pictures: the board point shows scrollOffset px further right
        int x = GameBoard.region.bottom == 5 ? (p.x + GameBoard.scrollOffset) % 240 : p.x;
        Phone.tap(x, p.y);
    }

    @Test
    public void pickPackClearLevelOneThenGameOverOnLevelTwo() {
        Phone.start();
        Phone.waitScreen(1, 15000);
        assertTrue("pack list", Phone.open(4));
        dismissPopups();
        // Three DOWN presses from the top row select the fourth row, which the next assertions
        // expect to play the picture tables.
        for (int i = 0; i < 3; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.OK);
        assertTrue("level select", Phone.waitScreen(5, 5000));
        assertEquals("pack 3 plays the picture tables", 1, Config.tableSet);
        PackInfoManager levels = GameController.storage.getLevelData();
        assertEquals(6, levels.levelCount());
        // isUnlocked returns 1 for open, 0 for locked and 2 for cleared, as the checks here and
        // after the clear use it.
        assertEquals("level 1 open", 1, levels.isUnlocked(0));
        assertEquals("level 2 locked", 0, levels.isUnlocked(1));
        // Baseline for checking, after the clear, that the cookies reached the wallet.
        int wallet = GameData.getTimeLimit();

        Phone.key(Phone.OK);
        assertTrue("stage start", Phone.waitScreen(7, 5000));
        assertTrue("play", Phone.waitScreen(2, 8000));
        // Drops are held back before the rounds, so no cookie or reward box takes a key or tap.
        Phone.noRandomDrops();

        // round 1 (two pictures side by side): the pointer moved by the arrows, OK finds
        waitRoundReady(0);
        assertEquals(1, GameBoard.region.bottom);
        Phone.key(Phone.LEFT_SOFT);
        assertTrue("pause menu", GameScreen2.overlay.isPaused() && GameScreen2.stopped);
        // Recorded so the check after 5 frames can show the paused clock did not advance.
        int paused = TimeBar.currentTime;
        Phone.frames(5);
        assertEquals("time stands still", paused, TimeBar.currentTime);
        Phone.key(Phone.OK);
        assertTrue("resumed", !GameScreen2.overlay.isPaused() && !GameScreen2.stopped);
        for (int k = 0; k < 3; k++) {
            // A fresh snapshot is taken before each input, because the third find replaces the
            // board.
            GameBoard.Tile[] board = board();
            pointAndOk(spot());
            waitJudged(board, k + 1);
        }

        // round 2 (moving pictures): taps; two quick finds build the combo
        waitRoundReady(1);
        assertEquals(5, GameBoard.region.bottom);
        for (int k = 0; k < 3; k++) {
            GameBoard.Tile[] board = board();
            tapBoard(spot());
            waitJudged(board, k + 1);
        }
        assertTrue("combo", game().comboCount + game().totalScore >= 1);

        // round 3 (two pictures stacked): a miss costs 10 s, then the finds by taps
        waitRoundReady(2);
        assertEquals(0, GameBoard.region.bottom);
        // The miss must lower bonusTime by exactly 10000 ms from this value.
        int bonus = TimeBar.bonusTime;
        // emptySpot is called twice, and both calls return the same point, since the scan depends
        // only on the board.
        Phone.tap(emptySpot().x, emptySpot().y);
        for (int i = 0; i < 30 && game().miss == 0; i++) {
            Phone.frames(1);
        }
        assertEquals("one miss", 1, game().miss);
        assertEquals("-10 s", bonus - 10000, TimeBar.bonusTime);
        Phone.frames(14);
        for (int k = 0; k < 3; k++) {
            GameBoard.Tile[] board = board();
            tapBoard(spot());
            waitJudged(board, k + 1);
        }

        // level clear: score from the time left and the combo, grade, cookies, next level open
        assertTrue("level clear", Phone.waitScreen(9, 30000));
        // Time left is taken as getPackId() / 100.
        int time = SaveData.getPackId() / 100;
        assertTrue("time left", time > 0);
        // Score is time + blue * (blue + 1) / 2 * 3 + silver: for example time 40, blue 2 and
        // silver 1 give 40 + 9 + 1 = 50; blue * (blue + 1) is always even, so the division never
        // truncates.
        assertEquals(time + GameClearScreen.blueBubbleCount * (GameClearScreen.blueBubbleCount + 1) / 2 * 3
                + GameClearScreen.silverBubbleCount, GameClearScreen.targetScore);
        LevelData2 level = GameController.storage.getGameState();
        assertEquals(level.ratingFor(0, GameClearScreen.targetScore), GameClearScreen.clearRating);
        assertEquals("best record saved", GameClearScreen.targetScore, levels.getScore(0));
        assertEquals("cleared", 2, levels.isUnlocked(0));
        assertEquals("cookies to the wallet", wallet + GameClearScreen.bonusScore, GameData.getTimeLimit());
        // A lower rating is better, so a pass means the rating is at most the level's rank count.
        assertTrue("grade passes", GameClearScreen.clearRating <= level.getRankCount());
        assertEquals("level 2 open", 1, levels.isUnlocked(1));
        // Three rounds of three finds each make 9 stars.
        assertEquals("the pack's stars: the 9 finds", 9, PackManager.getStars(3));
        // a gold to bronze marker bobs from frame 36 on, and no frame skips the bubbles' jitter
        ObstaclesTest.until("bubbles out", () -> GameClearScreen.bubbleCount > 0, 5000);
        int[] clear = new int[2];
        Phone.onPhone(() -> {
            // The rating is forced to 1 and frameCount to 32; four updates must leave ratingPos.y
            // at 100, then frameCount 39 and one update must move bubble 0 from x 1000. The real
            // rating is put back afterwards for the steps that follow.
            GameClearScreen c = (GameClearScreen) GameController.screen;
            int goal = GameClearScreen.clearRating;
            GameClearScreen.clearRating = 1;
            GameClearScreen.frameCount = 32;
            c.ratingPos.y = 100;
            for (int i = 0; i < 4; i++) {
                c.update(0, 0);
            }
            clear[0] = c.ratingPos.y;
            c.bubbles[0].x = 1000;
            GameClearScreen.frameCount = 39;
            c.update(0, 0);
            clear[1] = c.bubbles[0].x;
            GameClearScreen.clearRating = goal;
        });
        assertEquals("no bob before frame 36", 100, clear[0]);
        assertTrue("bubble jittered on frame 40: " + clear[1], clear[1] < 1000);

        Phone.key(Phone.OK); // skip the count-up
        Phone.frames(3);
        dismissPopups();
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue("back to the levels", Phone.waitScreen(5, 5000));
        assertEquals("level 2 open after reload", 1, GameController.storage.getLevelData().isUnlocked(1));
        // The pack is reloaded before counting, so the 9 finds must come from the saved pack info.
        Phone.onPhone(() -> GameController.storage.getLevelData().loadPack(3));
        assertEquals("the finds kept in the pack info", 9, GameController.storage.getLevelData().countAllDone());

        // level 2: the time runs out -> game over; retry starts round 1 again
        Phone.key(Phone.DOWN);
        Phone.key(Phone.OK);
        assertTrue("level 2 starts", Phone.waitScreen(2, 8000));
        assertEquals(1, GameController.storage.getStage());
        Phone.onPhone(new Runnable() {
            public void run() {
                // bonusTime is set so that totalTime plus bonusTime is 3000 ms, leaving little
                // time so the 20 % warning and then game over follow within the waits below.
                TimeBar.bonusTime = 3000 - TimeBar.totalTime;
            }
        });
        Phone.frames(3);
        assertTrue("warning at 20 %", TimeBar.warned);
        assertTrue("game over", Phone.waitScreen(8, 20000));
        Phone.key(Phone.OK);
        // Key code 35 is '#', pressed on the game over screen to retry.
        Phone.key(35);
        assertTrue("retry", Phone.waitScreen(2, 8000));
        assertEquals("round 1 again", 0, GameDataManager.getState());
        assertEquals(1, GameController.storage.getStage());
    }

    @Test
    public void aTapBesideAnObjectOfOnePictureFindsIt() {
        // mode 0, level 1, round 1: two pictures side by side, each difference an object that one picture lacks
        GameScreen2 g = ObstaclesTest.play(3, 0, 0);
        MonsterLevel m = (MonsterLevel) g.currentObstacle;
        Phone.onPhone(() -> {
            m.phase = 1; // no rabbit to take the tap
            m.monsters.reset();
        });
        waitRoundReady(0);
        GameBoard.Tile[] board = board();
        tapBoard(besideSpot());
        waitJudged(board, 1);
    }

    @Test
    public void aSidewaysDragAlongAStakesLaneIsNoHit() {
        GameScreen2 g = ObstaclesTest.play(3, 1, -1);
        ScarecrowGame s = (ScarecrowGame) g.currentObstacle;
        // Waits up to 8 s for three active stakes, with the states of the six slots summing to 3.
        ObstaclesTest.until("wave", () -> ScarecrowGame.activeCount == 3 && s.slots[0].state + s.slots[1].state + s.slots[2].state
                + s.slots[3].state + s.slots[4].state + s.slots[5].state == 3, 8000);
        int k = 0;
        while (s.slots[k].state != 1) {
            k++;
        }
        int health = s.slots[k].health;
        int x = k < 3 ? 30 : 160, y = 50 + 25 + (k % 3) * 83 + 2; // 2 px inside the top of the stake's lane
        ObstaclesTest.ready();
        // A 40 px drag to the right at the same height must leave the stake's health and state
        // unchanged.
        Phone.drag(x, y, x + 40, y);
        assertEquals("not hit", health, s.slots[k].health);
        assertEquals(1, s.slots[k].state);
    }

    static void tapPauseItem(int item) {
        // The tap y is MENU_TOP + item * MENU_SPACING + 63; an item already selected is tapped
        // once, any other item twice.
        for (int i = MainMenu.selected == item ? 1 : 0; i < 2; i++) {
            Phone.tap(120, MainMenu.MENU_TOP + item * MainMenu.MENU_SPACING + 50 + 13);
        }
    }

    @Test
    public void topBarTapOpensThePauseMenuOfTheLeftSoftKey() {
        ObstaclesTest.play(1, 0, -1);
        ObstaclesTest.ready();
        // The tap at (220, 10) falls in the top bar and must open the same pause menu as the left
        // soft key.
        Phone.tap(220, 10);
        assertTrue("paused", GameScreen2.overlay.isPaused() && GameScreen2.stopped);
        assertTrue("menu drawn", GameScreen2.overlay.imgHeader != null && GameScreen2.overlay.menuStrip != null
                && GameScreen2.overlay.menuEnd != null && GameScreen2.overlay.menuImages[3] != null);
        tapPauseItem(0);
        assertFalse("resumed", GameScreen2.overlay.isPaused() || GameScreen2.stopped);
        Phone.tap(220, 10);
        tapPauseItem(1);
        assertTrue("options", OptionMenuView.active);
        Phone.key(Phone.RIGHT_SOFT);
        tapPauseItem(2);
        assertTrue("help", HelpMenu.active);
        Phone.key(Phone.RIGHT_SOFT);
        tapPauseItem(3);
        assertTrue("back to the menu?", ConfirmScreen.active);
        // LEFT_SOFT answers the confirm screen, and the game must reach the main menu, screen 3.
        Phone.key(Phone.LEFT_SOFT);
        assertTrue("main menu", Phone.waitScreen(3, 5000));
    }
}
