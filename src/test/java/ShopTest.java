/*
 * Drives the running game through its shops with key presses and screen taps, then checks what
 * changed in memory, in popups and in the saved records. Each test reaches its screen through
 * open, which waits for the screen and closes any achievement popup raised on arrival, so every
 * test starts from a known screen. The fixed name order matters, because cookies, purchases and
 * achievement progress carry over from one test to the next. popup reads the dialog text only
 * while the dialog is shown, and stored reads an int back from a record to prove a change was
 * written.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The helpers and backgrounds shops (19, 20, buy screen 21) and the achievements, on the running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {

    @BeforeClass
    public static void start() {
        Phone.start();
        step(3);
    }

    static void step(int n) {
        Phone.frames(n);
    }

    static void key(int code) {
        Phone.key(code);
        // Three frames after each key let the screen react before the next press or assertion.
        step(3);
    }

    static void open(final int id) {
        Phone.onPhone(new Runnable() {
            public void run() {
                // The change runs on the phone's own thread, and the ten frames after it give the
                // new screen time to load before its id is checked.
                GameController.changeScreen(id, 0, 0, 0, true);
            }
        });
        step(10);
        assertEquals(id, GameController.getCurrentScreen());
        // Closing a popup here keeps it from swallowing the test's next key.
        if (popup() != null) {
            key(Phone.OK); // an achievement announced on the way
        }
    }

    static String popup() {
        return PopupScreen.popupVisible ? ColorTextRenderer.text : null;
    }

    static int stored(String name, int slot) {
        // Slots are four bytes wide, so slot 2 is read from byte offset 8 of the record's data.
        return Bytes.readInt(-1, new RecordFile().readFile(name), slot * 4);
    }

    @Test
    public void a_helperBoughtThroughTheBuyScreen() {
        // Flushing pending achievements first means the only one announced after the purchase is
        // the new helper.
        AchieveManager.buildUnlockMessage("", 4096);
        GameData.setTimeLimit(1200);
        open(19);
        // From the first box, two RIGHT presses select helper 2, which is not yet owned, so OK
        // opens buy screen 21 instead of using it.
        key(Phone.RIGHT);
        key(Phone.RIGHT);
        key(Phone.OK);
        assertEquals("红泡泡 not bought: the buy screen", 21, GameController.getCurrentScreen());
        // The first OK asks for confirmation and the second buys.
        key(Phone.OK);
        assertEquals("\u60f3\u8981\u8d2d\u4e70\u5417?", popup());
        key(Phone.OK);
        step(10);
        assertEquals(19, GameController.getCurrentScreen());
        assertEquals("the new helper is an achievement", "1项新达成成就，获得10个曲奇./r/n完成的成就/r/n- 获得红泡泡/r/n", popup());
        key(Phone.OK);
        // 1200 cookies, less 600 for the helper, plus the 10 the achievement pays, gives 610, the
        // same value found in slot 0 of save_data.sav.
        assertEquals(1200 - 600 + 10, GameData.getTimeLimit());
        assertTrue(CharacterStore.isBought(2));
        assertEquals(610, stored("save_data.sav", 0));
        assertEquals(1, stored("charic_buy_state.sav", 2));
    }

    @Test
    public void b_helperRefusedWithoutCookiesOrWhenNotForSale() {
        // 100 cookies is too few for helper 4 below, so that purchase must be refused and leave
        // the count unchanged.
        GameData.setTimeLimit(100);
        open(19);
        key(Phone.RIGHT);
        assertEquals(1, ((CharacterSelectScreen) GameController.screen).getSelectedIndex());
        key(Phone.OK);
        assertEquals("美泡泡 is not for sale", "不能购买此技能", popup());
        key(Phone.OK);
        assertEquals(19, GameController.getCurrentScreen());
        // Three more RIGHT presses move from box 1 to box 4.
        key(Phone.RIGHT);
        key(Phone.RIGHT);
        key(Phone.RIGHT);
        key(Phone.OK);
        assertEquals(21, GameController.getCurrentScreen());
        key(Phone.OK);
        assertEquals("\u66f2\u5947\u4e0d\u8db3.", popup());
        key(Phone.OK);
        assertEquals(100, GameData.getTimeLimit());
        assertFalse(CharacterStore.isBought(4));
        // RIGHT_SOFT backs out of buy screen 21 to 19 here, and later from 20 to main menu 3.
        key(Phone.RIGHT_SOFT);
        assertEquals(19, GameController.getCurrentScreen());
        // 35 is the key code of '#'.
        key(35);
        assertEquals("'#' goes to the backgrounds", 20, GameController.getCurrentScreen());
        key(Phone.RIGHT_SOFT);
        assertEquals(3, GameController.getCurrentScreen());
    }

    @Test
    public void c_backgroundBoughtThenPutInUse() {
        // 700 cookies; buying background 4 below brings them down to 200.
        GameData.setTimeLimit(700);
        open(20);
        // OK on the background already in use only shows a notice.
        key(Phone.OK);
        assertEquals("已经使用清爽海滩布景了", popup());
        key(Phone.OK);
        key(Phone.LEFT);
        key(Phone.OK);
        assertEquals(21, GameController.getCurrentScreen());
        key(Phone.OK);
        key(Phone.OK);
        step(10);
        assertEquals(20, GameController.getCurrentScreen());
        assertEquals(200, GameData.getTimeLimit());
        assertTrue(SkinManager.getSkin(4).enabled);
        assertEquals(1, stored("skin_back_buy_state.sav", 4));
        // OK on the newly bought background puts it in use, so the notice now names it and the
        // selected skin data follows it.
        key(Phone.OK);
        assertEquals("已经使用精灵树林布景了", popup());
        assertEquals("Skin_img_5.png", SkinManager.getSelectedSkinData().note);
        assertEquals(0xDA9D6E, SkinManager.getSkin(SkinManager.getSelectedSkin()).level);
    }

    @Test
    public void d_achievementAnnouncedAndRewardedOnce() {
        // After pending ones are flushed, 30 stumps passes two thresholds at once; each is
        // announced and paid once, and the next call finds nothing new.
        AchieveManager.buildUnlockMessage("", 4096);
        AchieveManager.setDummyCount(30);
        assertEquals(2, AchieveManager.buildUnlockMessage("", 4096));
        assertEquals("2项新达成成就，获得20个曲奇./r/n完成的成就/r/n- 砍倒10个木桩/r/n- 砍倒30个木桩/r/n", AchieveManager.lastMessage);
        assertEquals(0, AchieveManager.buildUnlockMessage("", 4096));
        assertTrue(new String(new RecordFile().readFile("save_achieve.txt")).indexOf("cut_dummy=30,30\r\n") >= 0);
    }

    /** Two taps, from a box of one kind (owned or not) to one of the other: the middle soft key follows each. */
    static void tapBoxesOfBothKinds(boolean[] owned, int selected, int x0, int y0, int step, int perRow, int size) {
        // first is the first box of the other kind than the selected one, second the first box of
        // the selected one's kind; tapping them in that order makes the middle key change and then
        // change back.
        int first = -1;
        int second = -1;
        for (int i = 0; i < owned.length; i++) {
            if (owned[i] != owned[selected] && first < 0) {
                first = i;
            }
        }
        for (int i = 0; i < owned.length; i++) {
            if (owned[i] == owned[selected] && second < 0) {
                second = i;
            }
        }
        int[] taps = {first, second};
        for (int t = 0; t < 2; t++) {
            // Columns are index % perRow times step, rows a fixed 26 apart, plus half the box size
            // to hit the centre; box 5 with perRow 4, step 27, x0 15 and y0 104 lands at 42 +
            // size/2, 130 + size/2.
            Phone.tap(x0 + taps[t] % perRow * step + size / 2, y0 + taps[t] / perRow * 26 + size / 2);
            step(3);
            // The middle soft key shows 4 for an owned box and 3 for one that is not.
            assertEquals("box " + taps[t], owned[taps[t]] ? 4 : 3, HudPanel.slotValues[1]);
        }
    }

    @Test
    public void e_aTappedBoxShowsItsOwnMiddleKey() {
        open(19);
        CharacterSelectScreen helpers = (CharacterSelectScreen) GameController.screen;
        boolean[] bought = new boolean[5];
        for (int i = 0; i < 5; i++) {
            bought[i] = CharacterStore.isBought(i);
        }
        // Helper boxes sit four to a row.
        tapBoxesOfBothKinds(bought, helpers.getSelectedIndex(), 15, 104, 27, 4, helpers.charImages[0].getWidth());
        open(20);
        boolean[] enabled = new boolean[SkinManager.getSkinCount()];
        for (int i = 0; i < enabled.length; i++) {
            enabled[i] = SkinManager.getSkin(i).enabled;
        }
        // Background boxes all share one row, since perRow is the number of skins.
        tapBoxesOfBothKinds(enabled, SkinSelectScreen.selectedIndex, 13, 92, 22, enabled.length, ((SkinSelectScreen) GameController.screen).boxImages[0].getWidth());
    }
}
