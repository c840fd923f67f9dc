import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Every record the game keeps: written by its owner, read back by the start-up load, on MicroEmulator's record store. */
public class SavingTest {
    static Image frame;

    @BeforeClass
    public static void firstStart() {
        Phone.start();
        frame = Image.createImage(240, 320);
        step(1);
    }

    /** n frames of the game loop (painted here: the headless display does not paint by itself). */
    static void step(int n) {
        for (int i = 0; i < n; i++) {
            Phone.onPhone(new Runnable() {
                public void run() {
                    Phone.canvas.paint(frame.getGraphics());
                }
            });
        }
    }

    static void run(Runnable r) {
        Phone.onPhone(r);
    }

    static String text(String name) {
        RecordFile f = new RecordFile();
        return f.openFile(name, 2, 0) && f.readFileData("", 0) ? f.content : null;
    }

    static void put(String name, byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        if (store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
        } else {
            store.addRecord(data, 0, data.length);
        }
        store.closeRecordStore();
    }

    /** What GameController.init does at start: every singleton read again from its record. */
    static void restart() {
        run(new Runnable() {
            public void run() {
                GameDataManager.initAll();
            }
        });
    }

    @Test
    public void firstStartWritesTheTextRecordsAndReadsThemBack() {
        String list = text("pack_list.txt");
        assertTrue(list, list.startsWith("packlist_header=1,3\r\n"));
        assertEquals(3, PackList.getPackFile().layout.packCount);
        GameConfig pack = PackList.safeReadPack(2);
        assertEquals(GameConstants.modeDescriptions[1], pack.titleText);
        assertEquals("Pack_001.png", pack.hintText);
        assertEquals("pack_02.txt", pack.labelText);
        assertEquals(1, pack.timer);
        assertEquals(3, PackManager.getCount());
        assertEquals(3, PackManager.getSlot(1));
        String achieve = text("save_achieve.txt");
        assertTrue(achieve, achieve.indexOf("give_game=0,0\r\nwrong=0,0\r\n") > 0);
        assertTrue(achieve, achieve.indexOf("get_charic=0,0,0,0,0\r\n") > 0);
        assertTrue(achieve, achieve.endsWith("score=0\r\n"));
        assertEquals(1200, GameData.getTimeLimit());
    }

    @Test
    public void eachRecordIsReadBackAfterARestart() {
        run(new Runnable() {
            public void run() {
                GameData.setTimeLimit(777);
                GameData.saveData();
                Settings2.setVolume(0);
                Settings2.setPointerSpeed(7);
                Settings2.saveOptions();
                CharacterStore.markBought(2);
                CharacterStore.save();
                SkinManager.getSkin(3).enabled = true;
                SkinManager.saveSkinsStatic();
                AchieveManager.setDummyCount(42);
                AchieveManager.setGameGiven(true);
                AchieveManager.charicUnlocked[4] = true;
                AchieveManager.saveAchievements();
                PackManager.setStatus(2, 2);
                GameController.storage.setStage(1);
                PackInfoManager levels = GameController.storage.getLevelData();
                levels.setUnlocked(0, 2);
                levels.setUnlocked(1, 1);
                levels.setScore(0, 4321);
                levels.savePack(1);
                AchieveManager.setDummyCount(0);
                GameData.setTimeLimit(0);
            }
        });
        restart();
        assertEquals(777, GameData.getTimeLimit());
        assertEquals(0, Settings2.getVolume());
        assertEquals(7, Settings2.getPointerSpeed());
        assertTrue(CharacterStore.isBought(2));
        assertFalse(CharacterStore.isBought(3));
        assertTrue(SkinManager.getSkin(3).enabled);
        assertFalse(SkinManager.getSkin(4).enabled);
        assertEquals(42, AchieveManager.getDummyCount());
        assertTrue(AchieveManager.isGameGiven());
        assertTrue(AchieveManager.charicUnlocked[4]);
        assertEquals(2, PackManager.getStatus(2));
        assertEquals(3, PackManager.getCount());
        run(new Runnable() {
            public void run() {
                GameController.storage.setStage(1);
            }
        });
        PackInfoManager levels = GameController.storage.getLevelData();
        assertEquals(2, levels.isUnlocked(0));
        assertEquals(1, levels.isUnlocked(1));
        assertEquals(0, levels.isUnlocked(2));
        assertEquals(4321, levels.getScore(0));
    }
}
