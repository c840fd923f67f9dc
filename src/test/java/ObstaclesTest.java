/*
 * Plays the obstacle rounds on the running MIDlet and checks each way of clearing an obstacle,
 * along with the falling cookies and the reward boxes. play goes through the pack list and level
 * select to start a chosen stage. until steps the game one frame at a time, pressing OK on any
 * popup, until a condition holds or the time runs out. Tests read the obstacles' public state to
 * find their targets, move timers such as startTime, lastSpawnTime and age to skip the waits, and
 * assert on the counters each input must change. paint draws into an offscreen board so single
 * pixels can be checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The seven obstacles, the cookie layer and the reward boxes, played in the rounds whose table row names them. */
public class ObstaclesTest {
    /**
     * Casts the current screen, which is only valid once play has reached screen 2.
     */
    static GameScreen2 game() {
        return (GameScreen2) GameController.screen;
    }

    static void dismiss() {
        // Closes up to 10 stacked popups with OK.
        for (int i = 0; i < 10 && GameController.dialog != null && GameController.dialog.isVisible(); i++) {
            Phone.key(Phone.OK);
        }
    }

    /** Picks pack (1 arithmetic, 2 colours, 3 pictures) in the pack list, then starts stage (0-based) in mode tableSet (-1: the pack's). */
    static GameScreen2 play(int pack, final int stage, final int tableSet) {
        if (Phone.canvas == null) {
            Phone.start();
            Phone.waitScreen(1, 15000);
        }
        assertTrue("pack list", Phone.open(4));
        dismiss();
        // Presses DOWN up to 12 times, letting 3 frames pass after each, until the wanted pack is
        // selected.
        for (int i = 0; i < 12 && ((Config) GameController.screen).getSelectedIndex() != pack; i++) {
            Phone.key(Phone.DOWN);
            Phone.frames(3);
        }
        Phone.key(Phone.OK);
        assertTrue("level select", Phone.waitScreen(5, 5000));
        // The stage and table set are changed on the phone's thread before screen 7 starts the
        // round, so the round is built from them.
        Phone.onPhone(() -> {
            GameController.storage.updateLevel(stage);
            if (tableSet >= 0) {
                Config.tableSet = tableSet;
            }
        });
        assertTrue(Phone.open(7));
        assertTrue("play", Phone.waitScreen(2, 8000));
        Phone.frames(5);
        dismiss();
        Phone.noRandomDrops();
        return game();
    }

    /** Closes any popup (the first cookie's, dropped by a broken obstacle) and waits until play runs and the pointer is free. */
    static void ready() {
        until("play", () -> !GameScreen2.stopped && !game().getPointerCursor().isStunned(), 5000);
    }

    /**
     * Unlike MenusTest.waitFor, this steps frames and answers popups with OK, so a popup cannot
     * hold the condition back. It fails once ms milliseconds have passed.
     */
    static void until(String what, java.util.function.BooleanSupplier ok, int ms) {
        long end = System.currentTimeMillis() + ms;
        while (!ok.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            if (GameController.dialog != null && GameController.dialog.isVisible()) {
                Phone.key(Phone.OK);
            }
            Phone.frames(1);
        }
    }

    /**
     * Sends only a press or only a release, so a key can stay held across sleeps.
     */
    static void hold(int key, boolean down) {
        Phone.onPhone(() -> {
            if (down) {
                Phone.canvas.keyPressed(key);
            } else {
                Phone.canvas.keyReleased(key);
            }
        });
    }

    static void pointerTo(int x, int y) {
        Phone.onPhone(() -> game().getPointerCursor().setPosition(x, y));
    }

    @Test
    public void stakesCutByKeysAndBySlashThenHelperInOneHit() {
        GameScreen2 g = play(3, 1, -1);
        ScarecrowGame s = (ScarecrowGame) g.currentObstacle;
        // Slots 0 to 2 form the left column, cut with keys 1, 4 and 7, and slots 3 to 5 form the
        // right column, cut with 3, 6 and 9. The wave counts as up when 3 stakes are active.
        assertEquals("row: 3 stakes a wave, 3 hits each", 3, ScarecrowGame.phaseOneSpawn);
        until("wave", () -> ScarecrowGame.activeCount == 3 && s.slots[0].state + s.slots[3].state + s.slots[1].state
                + s.slots[4].state + s.slots[2].state + s.slots[5].state == 3, 8000);
        int[] keys = {'1', '4', '7', '3', '6', '9'};
        int k = 0;
        while (s.slots[k].state != 1) {
            k++;
        }
        // Three presses of a live stake's key cut it.
        for (int i = 0; i < 3; i++) {
            Phone.key(keys[k]);
            Phone.frames(3);
        }
        until("cut by key", () -> ScarecrowGame.finishedSlots == 1, 3000);
        int j = 0;
        while (s.slots[j].state != 1) {
            j++;
        }
        // Slot j lies at x 40 or 200 and at y 50 + 83 * (j % 3), and the slash runs 90 px down
        // through it. For example, slot 4 is dragged from (200, 143) to (200, 233).
        int x = j < 3 ? 40 : 200, y = 50 + (j % 3) * 83;
        for (int i = 0; i < 3; i++) {
            ready();
            Phone.drag(x, y + 10, x, y + 100);
            Phone.frames(3);
        }
        until("cut by slash", () -> ScarecrowGame.finishedSlots == 2, 3000);

        // Owning character 0 makes a single key press break a stake in the next round.
        Phone.onPhone(() -> CharacterStore.markBought(0));
        ScarecrowGame h = (ScarecrowGame) play(3, 1, -1).currentObstacle;
        until("wave", () -> ScarecrowGame.activeCount == 3 && h.slots[0].state + h.slots[1].state + h.slots[2].state
                + h.slots[3].state + h.slots[4].state + h.slots[5].state == 3, 8000);
        int m = 0;
        while (h.slots[m].state != 1) {
            m++;
        }
        Phone.key(keys[m]);
        until("helper breaks it in one hit", () -> ScarecrowGame.finishedSlots == 1, 5000);
    }

    @Test
    public void curtainRaisedByZeroAndBySwipe() {
        GameScreen2 g = play(1, 6, -1);
        CurtainObstacle c = (CurtainObstacle) g.currentObstacle;
        assertEquals("row: starts fully down", 13, c.curtainLevel);
        assertEquals("row: short wait", 3000, c.shortWaitMs);
        // Six presses of 0 must lift the curtain from 13 to at most 10. Swipes up from y 280 to y
        // 200, 4 frames apart, then raise it the rest of the way to 0.
        for (int i = 0; i < 6; i++) {
            Phone.key('0');
            Phone.frames(3);
        }
        until("raised by 0", () -> c.curtainLevel <= 10, 3000);
        for (int i = 0; i < 30 && c.curtainLevel > 0; i++) {
            Phone.drag(120, 280, 120, 200);
            Phone.frames(4);
        }
        until("raised by swipes", () -> c.curtainLevel == 0, 3000);
    }

    @Test
    public void iceBrokenByDigitAndByTapsThenHelperInOneHit() {
        GameScreen2 g = play(1, 5, -1);
        assertTrue(g.currentObstacle instanceof IceObstacleLevel);
        assertEquals("row: 3 blocks at start", 3, IceObstacleLevel.spawnedCount);
        int a = 0;
        // Takes the first ice cell with health left; cell a is broken with digit '1' + a.
        while (IceObstacleLevel.cells[a].health == 0) {
            a++;
        }
        for (int i = 0; i < 3; i++) {
            Phone.key('1' + a);
            Phone.frames(2);
        }
        final int fa = a;
        until("broken by key", () -> IceObstacleLevel.cells[fa].state == 0, 5000);
        // Each broken block counts once in bonusScore and leaves one block fewer.
        assertEquals("counted once", 1, IceObstacleLevel.bonusScore);
        assertEquals(2, IceObstacleLevel.spawnedCount);
        int b = 0;
        while (IceObstacleLevel.cells[b].health == 0) {
            b++;
        }
        int misses = g.miss;
        for (int i = 0; i < 3; i++) {
            ready();
            // Cell b is tapped at its centre: column b % 3 at x 40 + 80 * column and row b / 3 at
            // y 93 + 87 * row, so cell 4 is tapped at (120, 180).
            Phone.tap(b % 3 * 80 + 40, 50 + b / 3 * 87 + 43);
            Phone.frames(2);
        }
        final int fb = b;
        until("broken by taps", () -> IceObstacleLevel.cells[fb].state == 0, 5000);
        assertEquals("taps on ice are no misses", misses, g.miss);
        assertEquals(2, IceObstacleLevel.bonusScore);

        // With character 2 owned, one digit press breaks a block.
        Phone.onPhone(() -> CharacterStore.markBought(2));
        play(1, 5, -1);
        int c = 0;
        while (IceObstacleLevel.cells[c].health == 0) {
            c++;
        }
        Phone.key('1' + c);
        final int fc = c;
        until("helper breaks it at once", () -> IceObstacleLevel.cells[fc].state == 0, 5000);
    }

    @Test
    public void darknessWidensWhileZeroOrPointerHeld() {
        GameScreen2 g = play(3, 3, -1);
        ObstacleScreen d = (ObstacleScreen) g.currentObstacle;
        assertEquals("row: shrink after", 15000, d.initialDelay);
        // Holding 0 for 1.2 s must widen targetPos to at least 30, and it must stay put after the
        // release. A held, dragged pointer must then widen it further and stop once it is lifted.
        hold('0', true);
        Phone.sleep(1200);
        hold('0', false);
        int after = d.targetPos;
        assertTrue("widened while 0 held", after >= 30);
        Phone.sleep(800);
        assertEquals("stops on release", after, d.targetPos);
        ready();
        Phone.onPhone(() -> {
            Phone.canvas.pointerPressed(100, 150);
            Phone.canvas.pointerDragged(130, 160);
        });
        Phone.sleep(1200);
        Phone.onPhone(() -> Phone.canvas.pointerReleased(130, 160));
        int held = d.targetPos;
        assertTrue("widened while the pointer held", held > after);
        Phone.sleep(800);
        assertEquals("stops when the pointer is lifted", held, d.targetPos);
    }

    @Test
    public void rabbitHitByItsDigitThenByTaps() {
        GameScreen2 g = play(3, 5, -1);
        MonsterLevel r = (MonsterLevel) g.currentObstacle;
        until("rabbit", () -> r.monsters.getSize() == 1, 6000);
        ObstacleHolder rabbit = r.monsters.getHead().holder;
        assertEquals("row: 3 hits", 3, rabbit.hitsLeft);
        // Another digit, targetDigit % 9 + 1 (3 gives 4, 9 gives 1), must leave the hits alone.
        // Two presses of targetDigit take 2 of the 3 hits, and a tap inside the rabbit's bounds
        // takes the last one.
        Phone.key('0' + (r.targetDigit % 9 + 1));
        assertEquals("another digit misses", 3, rabbit.hitsLeft);
        for (int i = 0; i < 2; i++) {
            Phone.key('0' + r.targetDigit);
            Phone.frames(2);
        }
        assertEquals(1, rabbit.hitsLeft);
        Phone.onPhone(() -> {
            Phone.canvas.pointerPressed(rabbit.bounds.x + 15, rabbit.bounds.y + 65);
            Phone.canvas.pointerReleased(rabbit.bounds.x + 15, rabbit.bounds.y + 65);
        });
        until("gone after the last hit", () -> r.monsters.getSize() == 0, 5000);
        assertEquals(1, r.hitCount);
        Phone.frames(50);
        // After the rabbit is gone, the same obstacle must still be current 50 frames later.
        assertTrue("no hand-over to another obstacle", g.currentObstacle == r);
    }

    @Test
    public void catPrintsWipedByOkAndByRubbing() {
        GameScreen2 g = play(3, 0, -1);
        CatObstacle c = (CatObstacle) g.currentObstacle;
        assertEquals("row: 2 prints a pass", 2, c.segmentCount);
        until("cat", () -> c.catActive, 6000);
        int startX = c.startPoint.x;
        // Moving startTime a minute back ends the cat's pass without waiting for it.
        Phone.onPhone(() -> c.startTime -= 60000);
        until("cat gone", () -> !c.catActive, 3000);
        assertEquals("start point stays", startX, c.startPoint.x);
        assertEquals(2, c.pendingList.getSize());
        Span p = c.pendingList.getHead().state;
        Span q = c.pendingList.getTail().state;
        assertFalse("own points", p.pos == q.pos);
        // The pointer is placed on the first print (its board y plus 50 on screen), and OK is
        // pressed three times to wipe it.
        pointerTo(p.pos.x, p.pos.y + 50);
        for (int i = 0; i < 3; i++) {
            Phone.frames(3);
            Phone.key(Phone.OK);
        }
        until("wiped by OK", () -> c.pendingList.getSize() == 1, 3000);
        ready();
        // 400 short back-and-forth drags over the second print, within 8 px sideways and 3 px up
        // or down, rub it off.
        Phone.onPhone(() -> {
            Phone.canvas.pointerPressed(q.pos.x - 8, q.pos.y + 50);
            for (int i = 0; i < 400; i++) {
                Phone.canvas.pointerDragged(q.pos.x + (i % 2 == 0 ? 8 : -8), q.pos.y + 50 + (i % 2 == 0 ? 3 : -3));
            }
            Phone.canvas.pointerReleased(q.pos.x - 8, q.pos.y + 50);
        });
        until("rubbed off", () -> c.pendingList.getSize() == 0, 3000);
        assertEquals(2, c.hitCount);
    }

    @Test
    public void scrollMovesToTheOtherHalfByZeroAndByTap() {
        GameScreen2 g = play(3, 4, 0);
        PaperObstacleScreen s = (PaperObstacleScreen) g.currentObstacle;
        assertEquals("row: delay", 3000, PaperObstacleScreen.config.count);
        assertFalse(s.visible);
        until("unrolled", () -> PaperObstacleScreen.state == 11, 6000);
        assertEquals(0, PaperObstacleScreen.rowIndex);
        Phone.key('0');
        assertEquals("0 moves it", 1, PaperObstacleScreen.rowIndex);
        int misses = g.miss;
        // A tap at (120, 242) on the scroll moves it back to row 0, and it must not count as a
        // miss.
        Phone.tap(120, 50 + 132 + 60);
        until("tap moves it back", () -> PaperObstacleScreen.rowIndex == 0, 3000);
        assertEquals("a tap on the scroll is no miss", misses, g.miss);
    }

    @Test
    public void cookiesCaughtBySweepAndTapAndRewardBoxOpened() {
        GameScreen2 g = play(1, 0, -1);
        CookieGame c = g.cookieLayer;
        // The weights make the next cookie the kind at index 2, and nextSpawnTime 0 spawns it at
        // once.
        Phone.onPhone(() -> {
            c.weights = new int[] {0, 0, 100, 0};
            c.nextSpawnTime = 0;
        });
        until("cookie", () -> c.cookies.getSize() == 1, 2000);
        MenuItemLayout k = c.cookies.getHead().layout;
        int x = k.position.x, y = k.position.y + 60;
        // A sweep from 40 px left of the cookie to 55 px right of it, through x - 20, x + 5 and x
        // + 30, catches the cookie, which raises the round number to 1.
        Phone.onPhone(() -> Phone.canvas.pointerPressed(x - 40, y));
        for (int i = 0; i < 4; i++) {
            Phone.frames(2);
            int to = x - 20 + 25 * i;
            Phone.onPhone(() -> Phone.canvas.pointerDragged(to, y));
        }
        Phone.onPhone(() -> Phone.canvas.pointerReleased(x + 55, y));
        until("caught by a sweep", () -> SaveData.getRoundNumber() == 1, 2000);
        until("removed", () -> c.cookies.getSize() == 0, 3000);
        Phone.onPhone(() -> {
            // With all the weight on index 3, the next cookie is the bonus kind; a tap on it stuns
            // the pointer and adds no round.
            c.weights = new int[] {0, 0, 0, 100};
            c.nextSpawnTime = 0;
        });
        until("bonus cookie", () -> c.cookies.getSize() == 1, 2000);
        MenuItemLayout b = c.cookies.getHead().layout;
        Phone.tap(b.position.x + 5, b.position.y + 55);
        assertTrue("bonus stuns the pointer", g.getPointerCursor().isStunned());
        assertEquals(1, SaveData.getRoundNumber());

        // lastSpawnTime 0 makes a reward box spawn at the next update.
        Phone.onPhone(() -> g.lastSpawnTime = 0);
        until("box", () -> g.rewardBoxes.rewards.getSize() == 1, 2000);
        Phone.frames(25);
        PackSlot box = g.rewardBoxes.rewards.getHead().body;
        int time = TimeBar.bonusTime;
        // Taps up to 30 times until the box's kind is set. Kinds 1 to 3 add 4 - kind score bubbles
        // to the one round already counted (kind 1 gives 4 in all), and any higher kind adds 10000
        // ms to bonusTime.
        for (int i = 0; i < 30 && box.kind == 0; i++) {
            Phone.tap(RewardManager.hitX + 10, RewardManager.hitY + 10);
        }
        assertTrue("opened", box.kind > 0);
        if (box.kind <= 3) {
            assertEquals("score bubbles", 1 + (4 - box.kind), SaveData.getRoundNumber());
        } else {
            assertEquals("+10 s", time + 10000, TimeBar.bonusTime);
        }
    }

    /** The colour at (x,y) of what draw painted onto a black 240x260 board (on the phone's thread; the screen's graphics are put back). */
    static int[] paint(Runnable draw, int[] xy) {
        int[] rgb = new int[xy.length / 2];
        Phone.onPhone(() -> {
            Image img = Image.createImage(240, 260);
            Graphics screen = Bytes.graphics;
            Bytes.graphics = img.getGraphics();
            Bytes.graphics.setColor(0);
            Bytes.graphics.fillRect(0, 0, 240, 260);
            // finally puts the screen's graphics back even if draw throws.
            try {
                draw.run();
            } finally {
                Bytes.graphics = screen;
            }
            for (int i = 0; i < rgb.length; i++) {
                int[] px = new int[1];
                img.getRGB(px, 0, 1, xy[2 * i], xy[2 * i + 1], 1, 1);
                // The alpha byte is masked off so results compare as 0xRRGGBB.
                rgb[i] = px[0] & 0xFFFFFF;
            }
        });
        return rgb;
    }

    @Test
    public void openScrollIsBodyToTheRightCap() {
        PaperObstacleScreen s = (PaperObstacleScreen) play(3, 4, 0).currentObstacle;
        until("unrolled", () -> PaperObstacleScreen.state == 11 && PaperObstacleScreen.rowIndex == 0, 6000);
        // 240 wide: cap 0..8, body tiles 8..232 (8 whole, 16 px left over), cap 232..240
        int[] rgb = paint(() -> s.drawBody(0, 0), new int[] {228, 60, 236, 60});
        assertEquals("the body's last 16 px", 0xE0D8C0, rgb[0]);
        assertEquals("the right cap at the right edge", 0xC8BEA0, rgb[1]);
    }

    @Test
    public void catPrintsUnderTheLiftedPointerAllForgetTheRub() {
        GameScreen2 g = play(3, 0, -1);
        CatObstacle c = (CatObstacle) g.currentObstacle;
        until("cat", () -> c.catActive, 6000);
        Phone.onPhone(() -> c.startTime -= 60000);
        until("cat gone", () -> !c.catActive, 3000);
        Span p = c.pendingList.getHead().state;
        Span q = c.pendingList.getTail().state;
        // Both prints are moved onto one point so that a single rub touches both of them.
        Phone.onPhone(() -> q.pos.setXY(p.pos.x, p.pos.y));
        ready();
        int[] rubbed = new int[2];
        Phone.onPhone(() -> {
            Phone.canvas.pointerPressed(p.pos.x - 8, p.pos.y + 50);
            for (int i = 0; i < 6; i++) {
                Phone.canvas.pointerDragged(p.pos.x + (i % 2 == 0 ? 8 : -8), p.pos.y + 50);
            }
            // first is read before the release: rubbing must have marked both prints, and lifting
            // the pointer must set both back to 0.
            rubbed[0] = p.first;
            rubbed[1] = q.first;
            Phone.canvas.pointerReleased(p.pos.x - 8, p.pos.y + 50);
        });
        assertTrue("both rubbed", rubbed[0] > 0 && rubbed[1] > 0);
        assertEquals(0, p.first);
        assertEquals("the second print too", 0, q.first);
    }

    @Test
    public void rewardBoxOpensAtTheFirstTapAndGoesWhenShown() {
        GameScreen2 g = play(1, 0, -1);
        Phone.onPhone(() -> g.lastSpawnTime = 0);
        until("box", () -> g.rewardBoxes.rewards.getSize() == 1, 2000);
        Phone.frames(3);
        ready();
        PackSlot box = g.rewardBoxes.rewards.getHead().body;
        Phone.onPhone(() -> {
            // Bytes.rnd is swapped for one whose nextInt always returns 198, so the box opens the
            // same way every time, and the original is restored in finally.
            java.util.Random random = Bytes.rnd;
            Bytes.rnd = new java.util.Random() {
                public int nextInt() {
                    return 2 * 99;
                }
            };
            try {
                Phone.canvas.pointerPressed(RewardManager.hitX + 10, RewardManager.hitY + 10);
                Phone.canvas.pointerReleased(RewardManager.hitX + 10, RewardManager.hitY + 10);
            } finally {
                Bytes.rnd = random;
            }
        });
        assertTrue("opened by the tap", box.kind > 0);
        // An opened box is removed once its contents have been shown.
        until("gone once shown", () -> g.rewardBoxes.rewards.getSize() == 0, 3000);
        Phone.onPhone(() -> g.lastSpawnTime = 0);
        until("next box", () -> g.rewardBoxes.rewards.getSize() == 1, 2000);
        Phone.onPhone(() -> {
            // Setting the box's age to MAX_BOX_AGE and running one update removes it unopened.
            g.rewardBoxes.rewards.getHead().body.age = RewardManager.MAX_BOX_AGE;
            g.rewardBoxes.updateRewards();
        });
        assertEquals("an unopened box goes when it expires", 0, g.rewardBoxes.rewards.getSize());

        ClickTarget popup = new ClickTarget();
        popup.location = new Point2(20, 20);
        // At index 1 the popup is drawn at (165, 175) but not at (175, 185). At index 2 it covers
        // (95, 95) but not (105, 50), which fits an 80 x 80 box drawn from (20, 20).
        int[] rgb = paint(() -> {
            Bytes.graphics.setColor(0xFF00FF);
            popup.index = 1;
            g.rewardBoxes.drawPopup(popup);
        }, new int[] {165, 175, 175, 185});
        assertEquals("first frame: halfway from the board to the popup", 0xFF00FF, rgb[0]);
        assertEquals(0, rgb[1]);
        rgb = paint(() -> {
            Bytes.graphics.setColor(0xFF00FF);
            popup.index = 2;
            g.rewardBoxes.drawPopup(popup);
        }, new int[] {95, 95, 105, 50});
        assertEquals("80 x 80", 0xFF00FF, rgb[0]);
        assertEquals(0, rgb[1]);
    }
}
