/*
 * Exercises the menus through one running MIDlet, booted once for the whole class and shared by
 * every test. Most tests therefore reach their start screen through Phone.open, menu() or
 * openItem, and do not rely on where an earlier test left off. Keys and taps go through Phone, and
 * the tests then read the screens' static state (selection, slide state, submenu mode, page
 * indices, popups) to check the effect. Popups that announce achievements can appear on entering a
 * screen, so the helpers close them with OK before going on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The menus as a player reaches them: keys and taps on the running MIDlet. */
public class MenusTest {

    @BeforeClass
    public static void boot() {
        Phone.start();
        assertTrue(Phone.waitScreen(1, 15000));
    }

    /** Opens the main menu and waits until its items have slid in. */
    static void menu() {
        // Resetting subMenuMode makes the menu open on its main list, not on the shop submenu an
        // earlier test may have left open.
        MenuScreen3.subMenuMode = 0;
        assertTrue(Phone.open(3));
        // Waits for slideState 2, taken here as the items being in place, then closes an entry
        // popup if one is showing.
        waitFor("menu ready", new Cond() { boolean ok() { return MenuScreen3.slideState == 2; } });
        if (GameController.dialog != null && GameController.dialog.isVisible()) {
            Phone.key(Phone.OK);
        }
    }

    /**
     * A condition object for waitFor, used through anonymous subclasses.
     */
    abstract static class Cond {
        abstract boolean ok();
    }

    /**
     * Polls every 40 ms for up to 5 s. If the time runs out, the failure message reports the
     * current screen, slide state, submenu mode, selection and whether a popup is visible.
     */
    static void waitFor(String what, Cond c) {
        long end = System.currentTimeMillis() + 5000;
        while (!c.ok()) {
            assertTrue(what + " screen " + GameController.getCurrentScreen() + " slideState " + MenuScreen3.slideState + " sub " + MenuScreen3.subMenuMode
                    + " sel " + MenuScreen3.selectedIndex + " popup " + (GameController.dialog != null && GameController.dialog.isVisible()), System.currentTimeMillis() < end);
            Phone.sleep(40);
        }
    }

    /** Selects a main menu item with the keys and opens it with OK; checks the screen it opens. */
    static void openItem(int item, int screen) {
        menu();
        // Presses DOWN at most 8 times, which is one full cycle of the 8-item list, since the
        // selection wraps from 7 back to 0.
        for (int i = 0; i < 8 && MenuScreen3.selectedIndex != item; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.OK);
        assertTrue("item " + item + " -> " + screen, Phone.waitScreen(screen, 5000));
    }

    static void back(int screen) {
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue("back to " + screen, Phone.waitScreen(screen, 5000));
    }

    static void tapItem(int item) {
        // Items are 30 px apart starting at y 50, and the extra 5 px taps just inside an item's
        // top; for example, item 5 is tapped at y 205.
        Phone.tap(120, 50 + item * 30 + 5);
    }

    @Test
    public void soundPromptOffThenTitleTap() {
        assertTrue(Phone.open(1));
        // The right soft key on screen 1 turns sound off, as the volume 0 check shows, and moves
        // to screen 17.
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.waitScreen(17, 5000));
        assertEquals(0, Settings2.getVolume());
        if (GameController.dialog != null && GameController.dialog.isVisible()) {
            Phone.key(Phone.OK); // achievements reached before are announced on the title
        }
        // A tap on screen 17 leads to the menu; the 20 s wait covers the slide-off of the title
        // parts.
        Phone.tap(120, 160);
        assertTrue(Phone.waitScreen(3, 20000));
        // Sound is turned back on for the tests that follow.
        Settings2.setVolume(1);
    }

    @Test
    public void titlePartsInPlaceOnEveryVisit() {
        for (int i = 0; i < 2; i++) {
            assertTrue(Phone.open(17));
            // On the second visit the title parts must be back at their start positions, not where
            // the slide-off left them.
            assertEquals("visit " + i, 221, MenuScreen.title5Y);
            assertEquals("visit " + i, 80, MenuScreen.title6X);
            if (GameController.dialog != null && GameController.dialog.isVisible()) {
                Phone.key(Phone.OK);
            }
            Phone.tap(120, 160);
            // the parts slide off in some 70 frames of 140 ms
            assertTrue(Phone.waitScreen(3, 20000));
        }
    }

    @Test
    public void thirdItemHighlightDrawnOnceAtItsBlink() {
        menu();
        // Item 2 is selected and blinkPhase is forced to 1, so a single render draws the
        // highlight.
        MenuScreen3.selectedIndex = 2;
        final int[] rows = new int[3];
        Phone.onPhone(new Runnable() {
            public void run() {
                Image shot = Image.createImage(240, 320);
                // Rendering is sent into an offscreen 240x320 image by swapping Bytes.graphics,
                // and the screen's graphics are put back afterwards.
                Graphics screen = Bytes.graphics;
                Bytes.graphics = shot.getGraphics();
                MenuScreen3.blinkPhase = 1;
                GameController.screen.render(0, 0);
                Bytes.graphics = screen;
                // Reads three vertical pixels at x 120, from item 2's top at y 50 + 2 * 30 = 110
                // down to y 112.
                shot.getRGB(rows, 0, 1, 120, 50 + 2 * 30, 1, 3);
            }
        });
        // item 2 and its highlight both sit 2 px low: the item's top rows show the title behind
        assertEquals(rows[0], rows[1]);
        assertFalse(rows[1] == rows[2]);
    }

    @Test
    public void loadingOverlayTakesATip() {
        Phone.onPhone(new Runnable() {
            public void run() {
                // showTip runs on the phone's thread like the other screen calls, and the short
                // tip must take a single line.
                new LoadingScreen().showTip("连接中");
            }
        });
        assertEquals(1, LoadingScreen.tipText.lineCount());
    }

    @Test
    public void levelListBlinksOneStepAFrame() {
        assertTrue(Phone.open(4));
        ObstaclesTest.dismiss();
        // Presses DOWN up to 12 times until pack 3 is selected in the pack list.
        for (int i = 0; i < 12 && ((Config) GameController.screen).getSelectedIndex() != 3; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.OK);
        assertTrue(Phone.waitScreen(5, 5000));
        assertTrue(GameController.storage.getLevelData().levelCount() > 1);
        final int[] tick = new int[1];
        Phone.onPhone(new Runnable() {
            public void run() {
                // blinkTick is zeroed and exactly one update is run on the phone's thread, so it
                // must advance by exactly one step.
                LevelSelectScreen.blinkTick = 0;
                GameController.screen.update(0, 0);
                tick[0] = LevelSelectScreen.blinkTick;
            }
        });
        assertEquals(1, tick[0]);
        back(4);
    }

    @Test
    public void pauseMenuPromptTakesTheBarTapsNotTheItemsHiddenUnderIt() {
        ObstaclesTest.play(1, 0, -1);
        ObstaclesTest.ready();
        // A tap at (220, 10) pauses play, and pause item 3 raises the confirm prompt.
        Phone.tap(220, 10);
        PlayTest.tapPauseItem(3);
        assertTrue(ConfirmScreen.active);
        // A tap where pause item 0 lies must not reach that item while the prompt covers it.
        PlayTest.tapPauseItem(0);
        assertTrue("still asking", ConfirmScreen.active && GameScreen2.overlay.isPaused());
        // The bar at y 310 acts by thirds: a tap at x 200 answers no and one at x 40 answers yes.
        Phone.tap(200, 310);
        assertFalse("否 closes the prompt", ConfirmScreen.active);
        assertTrue(GameScreen2.overlay.isPaused());
        PlayTest.tapPauseItem(3);
        Phone.tap(40, 310);
        assertTrue("是 goes to the main menu", Phone.waitScreen(3, 5000));
        assertFalse(ConfirmScreen.active);
    }

    @Test
    public void barTapsActAsTheSoftKeysOnThePrompts() {
        // Fresh pack records make item 1 lead to screen 16.
        new PackInfoManager().initPackFiles();
        // Items 2, 7 and 1 open screens 18, 14 and 16, and each must go back to screen 3 on a
        // right-third tap.
        int[] items = {2, 7, 1};
        int[] screens = {18, 14, 16};
        for (int i = 0; i < items.length; i++) {
            openItem(items[i], screens[i]);
            Phone.tap(200, 310);
            assertTrue("a tap on the right third goes back from " + screens[i], Phone.waitScreen(3, 5000));
        }
        // On screen 1 a left-third tap turns sound on and moves to screen 17.
        assertTrue(Phone.open(1));
        Phone.tap(40, 310);
        assertTrue(Phone.waitScreen(17, 5000));
        assertEquals("left third = sound on", 1, Settings2.getVolume());
    }

    @Test
    public void mainMenuKeysTapsAndTargets() {
        menu();
        MenuScreen3.selectedIndex = 0;
        // The selection wraps at both ends: UP from 0 gives 7, the digit '2' moves up like UP and
        // '8' moves down like DOWN, so 7 followed by DOWN gives 0.
        Phone.key(Phone.UP);
        assertEquals(7, MenuScreen3.selectedIndex);
        Phone.key('2');
        assertEquals(6, MenuScreen3.selectedIndex);
        Phone.key('8');
        Phone.key(Phone.DOWN);
        assertEquals(0, MenuScreen3.selectedIndex);
        // a tap selects, a second tap opens; the alt image under the list is no 9th item
        tapItem(5);
        assertEquals(5, MenuScreen3.selectedIndex);
        // y 295 is where a ninth item would sit, and a tap there must leave the selection
        // unchanged.
        Phone.tap(120, 50 + 8 * 30 + 5);
        assertEquals(5, MenuScreen3.selectedIndex);
        tapItem(5);
        assertTrue(Phone.waitScreen(12, 5000));
        back(3);
        assertEquals("the cursor comes back", 5, MenuScreen3.selectedIndex);
        // Items 2, 4, 6 and 7 open screens 18, 11, 13 and 14, and each goes back to screen 3 on
        // the right soft key.
        int[] items = {2, 4, 6, 7};
        int[] screens = {18, 11, 13, 14};
        for (int i = 0; i < items.length; i++) {
            openItem(items[i], screens[i]);
            back(3);
        }
    }

    @Test
    public void shopSubmenu() {
        // Item 3 does not leave screen 3; it slides in the shop submenu, subMenuMode 1.
        openItem(3, 3);
        waitFor("submenu", new Cond() { boolean ok() { return MenuScreen3.subMenuMode == 1 && MenuScreen3.slideState == 2; } });
        Phone.key('3');
        Phone.key('4');
        assertEquals("'3'/'4' open nothing", 3, GameController.getCurrentScreen());
        Phone.key(Phone.RIGHT_SOFT);
        waitFor("slides back", new Cond() { boolean ok() { return MenuScreen3.subMenuMode == 0 && MenuScreen3.slideState == 2; } });
        assertEquals(3, MenuScreen3.selectedIndex);
        Phone.key(Phone.OK);
        waitFor("submenu", new Cond() { boolean ok() { return MenuScreen3.subMenuMode == 1 && MenuScreen3.slideState == 2; } });
        // In the submenu, '1' opens screen 19 and the second entry opens screen 20. Going back
        // from either lands in the submenu again, not in the main list.
        Phone.key('1');
        assertTrue(Phone.waitScreen(19, 5000));
        back(3);
        waitFor("back in the submenu", new Cond() { boolean ok() { return MenuScreen3.slideState == 2; } });
        assertEquals(1, MenuScreen3.subMenuMode);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.OK);
        assertTrue(Phone.waitScreen(20, 5000));
        back(3);
        waitFor("back in the submenu", new Cond() { boolean ok() { return MenuScreen3.slideState == 2; } });
        // A right-third tap on the bar leaves the submenu for the main list.
        Phone.tap(200, 310);
        assertTrue(Phone.waitScreen(3, 5000));
        assertEquals(0, MenuScreen3.subMenuMode);
    }

    @Test
    public void settingsChangeSaveAndSetTheFrameDelay() {
        openItem(4, 11);
        // RIGHT toggles the volume between 0 and 1, so it must read 1 - volume. DOWN moves to the
        // pointer speed, and the two LEFT presses leave it at 11.
        int volume = Settings2.getVolume();
        Phone.key(Phone.RIGHT);
        assertEquals(1 - volume, ((SettingsMenu) GameController.screen).menuState.volume);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT);
        assertEquals(11, ((SettingsMenu) GameController.screen).menuState.pointerSpeed);
        // Leaving the screen applies the values, and building a new Settings2 reads them back,
        // which shows they were saved.
        back(3);
        assertEquals(1 - volume, Settings2.getVolume());
        new Settings2();
        assertEquals("saved", 11, Settings2.getPointerSpeed());
        assertEquals(1 - volume, Settings2.getVolume());
        // Pointer speed also sets the frame delay: more than twice as many frames must run in 500
        // ms at speed 11 as at speed 7.
        int fast = framesIn(500);
        Settings2.setPointerSpeed(7);
        int slow = framesIn(500);
        assertTrue(fast + " frames at 11, " + slow + " at 7", fast > slow * 2);
        Settings2.setVolume(1);
    }

    /**
     * Counts frames by polling frameTick2 every 10 ms. The counter wraps at 80, so each poll adds
     * (now - start + 80) % 80; for example, going from 78 to 2 counts 4 frames.
     */
    static int framesIn(long ms) {
        // The 100 ms wait lets the newly set delay take effect before the first reading.
        Phone.sleep(100);
        int start = GameCanvas.frameTick2;
        int total = 0;
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Phone.sleep(10);
            int now = GameCanvas.frameTick2;
            total += (now - start + 80) % 80;
            start = now;
        }
        return total;
    }

    @Test
    public void helpAndAboutPages() {
        openItem(5, 12);
        // pageIndex wraps: from page 1, two LEFT presses pass 0 and reach 11, and a tap at (215,
        // 35) on page 11 moves on to page 0.
        assertEquals(12, MenuCanvas.pageCount);
        Phone.key(Phone.RIGHT);
        assertEquals(1, MenuCanvas.pageIndex);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT);
        assertEquals(11, MenuCanvas.pageIndex);
        Phone.tap(215, 35);
        assertEquals(0, MenuCanvas.pageIndex);
        Phone.tap(200, 310);
        assertTrue(Phone.waitScreen(3, 5000));
        openItem(6, 13);
        // The about screen has one page per INFO_TEXT entry. Two RIGHT presses from 0 come back to
        // 0, so there are two pages.
        assertEquals(DeveloperInfo.INFO_TEXT.length, TextPageScreen.pageCount);
        Phone.key(Phone.RIGHT);
        assertEquals(1, TextPageScreen.pageIndex);
        Phone.key(Phone.RIGHT);
        assertEquals(0, TextPageScreen.pageIndex);
        back(3);
    }

    @Test
    public void newGameAndContinueFollowThePackRecords() {
        // With fresh pack records, item 0 opens the pack list (screen 4) and item 1 opens screen
        // 16. After pack 1 is saved under tableSet 2, item 1 opens the pack list and item 0 opens
        // screen 15, whose left soft key goes on to screen 4.
        new PackInfoManager().initPackFiles();
        openItem(0, 4);
        openItem(1, 16);
        back(3);
        Config.tableSet = 2;
        PackInfoManager packs = new PackInfoManager();
        packs.initPackFiles();
        packs.savePack(1);
        openItem(1, 4);
        openItem(0, 15);
        back(3);
        openItem(0, 15);
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(Phone.waitScreen(4, 5000));
        openItem(1, 16);
        back(3);
    }

    @Test
    public void achievementsAnnouncedOnEntryInAScrollingPopup() {
        menu();
        // getTimeLimit is read here as the cookie count. A picture count of 100000 reaches a batch
        // of achievements at once, which are announced when screen 3 is opened again.
        int cookies = GameData.getTimeLimit();
        AchieveManager.setPictureCount(100000);
        assertTrue(Phone.open(3));
        assertTrue("popup", GameController.dialog.isVisible());
        int lines = GameController.dialog.pageList.getLineCount();
        assertTrue(lines + " lines", lines > PopupScreen.visibleRowCount);
        assertTrue(ColorTextRenderer.text, ColorTextRenderer.text.startsWith("12项新达成成就"));
        // The announced achievements pay 120 cookies in all, and closing the popup must not pay
        // them a second time.
        assertEquals(cookies + 120, GameData.getTimeLimit());
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        // Each DOWN scrolls one line, and scrolling stops at lines - visibleRowCount.
        assertEquals(2, PopupScreen.scrollOffset);
        for (int i = 0; i < lines; i++) {
            Phone.key(Phone.DOWN);
        }
        assertEquals(lines - PopupScreen.visibleRowCount, PopupScreen.scrollOffset);
        // Scrolling the popup must not change the screen underneath it.
        assertEquals(3, GameController.getCurrentScreen());
        Phone.key(Phone.OK);
        assertFalse("no second announcement", GameController.dialog.isVisible());
        assertEquals(cookies + 120, GameData.getTimeLimit());
    }

    @Test
    public void buyAHelperWithCookies() {
        // With zero cookies, the first attempt to buy must fail.
        GameData.setTimeLimit(0);
        openItem(3, 3);
        waitFor("submenu", new Cond() { boolean ok() { return MenuScreen3.subMenuMode == 1 && MenuScreen3.slideState == 2; } });
        Phone.key('1');
        assertTrue(Phone.waitScreen(19, 5000));
        int item = -1;
        // Scans downwards so the chosen item ends up as the lowest-index character that is not yet
        // bought and has bit 8 of y clear.
        for (int i = CharacterStore.getCharCount() - 1; i >= 0; i--) {
            if (!CharacterStore.isBought(i) && (CharacterStore.getCharacter(i).y & 8) == 0) {
                item = i;
            }
        }
        for (int i = 0; i < 5 && ((CharacterSelectScreen) GameController.screen).selectedIndex != item; i++) {
            Phone.key(Phone.RIGHT);
        }
        Phone.key(Phone.OK);
        assertTrue(Phone.waitScreen(21, 5000));
        // The character's id is what the buy is paid with.
        int price = CharacterStore.getCharacter(item).id;
        // With no cookies, OK shows the shortage message and a second OK closes it without buying.
        // With price + 5 cookies, OK asks for confirmation, the right soft key cancels and stays
        // on screen 21, and OK twice buys and returns to screen 19.
        Phone.key(Phone.OK);
        assertEquals("曲奇不足.", ColorTextRenderer.text);
        Phone.key(Phone.OK);
        assertFalse(CharacterStore.isBought(item));
        GameData.setTimeLimit(price + 5);
        Phone.key(Phone.OK);
        assertEquals("想要购买吗?", ColorTextRenderer.text);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals("cancel keeps the screen", 21, GameController.getCurrentScreen());
        Phone.key(Phone.OK);
        Phone.key(Phone.OK);
        assertTrue(Phone.waitScreen(19, 5000));
        assertTrue(CharacterStore.isBought(item));
        // leaving the buy screen announces the helper achievement and pays its 10 cookies
        assertTrue(GameController.dialog.isVisible());
        assertTrue(ColorTextRenderer.text, ColorTextRenderer.text.startsWith("1项新达成成就"));
        assertEquals(5 + 10, GameData.getTimeLimit());
        // The balance after the purchase, 5 plus the 10 from the award, must also be the first int
        // in save_data.sav.
        assertEquals(5 + 10, Bytes.readInt(-1, new RecordFile().readFile("save_data.sav"), 0));
        Phone.key(Phone.OK);
    }

    @Test
    public void phonePauseShowsAndOkResumes() {
        menu();
        Phone.onPhone(new Runnable() {
            public void run() {
                // hideNotify is the MIDP call made when the canvas is hidden, and here it pauses
                // the canvas.
                Phone.canvas.hideNotify();
            }
        });
        // currentSound is cleared, so the check after resuming shows the menu music was started
        // again.
        GameCanvas.currentSound = 0;
        long frame = MenuScreen3.frameCounter;
        Phone.sleep(500);
        assertTrue(Phone.canvas.paused);
        assertEquals("menu stands still", frame, MenuScreen3.frameCounter);
        // Keys other than OK must leave the pause in place.
        Phone.key(Phone.DOWN);
        assertTrue(Phone.canvas.paused);
        Phone.key(Phone.OK);
        assertFalse(Phone.canvas.paused);
        assertEquals("menu music", 3, GameCanvas.currentSound);
    }
}
