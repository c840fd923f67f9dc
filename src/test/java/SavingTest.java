import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Every record the game keeps: written by its owner, read back by the start-up load, on MicroEmulator's record store. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SavingTest {

    @BeforeClass
    public static void firstStart() {
        Phone.start();
        step(1);
    }

    static void step(int n) {
        Phone.frames(n);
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
    public void a_firstStartWritesTheTextRecordsAndReadsThemBack() {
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
    public void b_eachRecordIsReadBackAfterARestart() {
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
                SkinManager.setSelectedSkin(3);
                SkinManager.saveSkinsStatic();
                AchieveManager.setDummyCount(42);
                AchieveManager.setGameGiven(true);
                AchieveManager.charicUnlocked[4] = true;
                AchieveManager.saveAchievements();
                PackManager.setStatus(2, 2);
                GameController.storage.setSelectedIndex(1);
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
        assertEquals("background in use", 3, SkinManager.getSelectedSkin());
        assertEquals(42, AchieveManager.getDummyCount());
        assertTrue(AchieveManager.isGameGiven());
        assertTrue(AchieveManager.charicUnlocked[4]);
        assertEquals(2, PackManager.getStatus(2));
        assertEquals(3, PackManager.getCount());
        run(new Runnable() {
            public void run() {
                GameController.storage.setSelectedIndex(1);
            }
        });
        PackInfoManager levels = GameController.storage.getLevelData();
        assertEquals(2, levels.isUnlocked(0));
        assertEquals(1, levels.isUnlocked(1));
        assertEquals(0, levels.isUnlocked(2));
        assertEquals(4321, levels.getScore(0));
        assertEquals(0, levels.countAllDone());
    }

    static int menu(final int action) {
        run(new Runnable() {
            public void run() {
                GameController.changeScreen(3, 0, 0, 0, true);
            }
        });
        step(10);
        run(new Runnable() {
            public void run() {
                ((MenuScreen3) GameController.screen).activate(action);
            }
        });
        step(2);
        return GameController.getCurrentScreen();
    }

    @Test
    public void c_newGameAsksToClearOnlyWhenAPackHasProgress() {
        assertEquals(4, menu(1));
        assertEquals("stage 1 of pack 1 cleared: new game asks to clear", 15, menu(0));
        step(10);
        int cookies = GameData.getTimeLimit();
        run(new Runnable() {
            public void run() {
                Tally2 key = new Tally2();
                key.value = Phone.LEFT_SOFT;
                GameController.screen.handleKeyPress(key);
            }
        });
        step(2);
        assertEquals(4, GameController.getCurrentScreen());
        assertEquals("pack_03..06 reset to the fresh 129 bytes", 129, new RecordFile().getRecordStoreSize("pack_03_info.sav"));
        assertEquals(129, new RecordFile().getRecordStoreSize("pack_06_info.sav"));
        assertEquals("continue: no record", 16, menu(1));
        assertEquals(4, menu(0));
        run(new Runnable() {
            public void run() {
                GameController.storage.setSelectedIndex(1);
            }
        });
        assertEquals(1, GameController.storage.getLevelData().isUnlocked(0));
        assertEquals(0, GameController.storage.getLevelData().isUnlocked(1));
        assertEquals(0, GameController.storage.getLevelData().getScore(0));
        assertEquals("the cookies stay", cookies, GameData.getTimeLimit());
    }

    @Test
    public void d_emptyOrDamagedRecordsGiveTheDefaults() throws Exception {
        put("save_data.sav", new byte[0]);
        put("option_data.sav", new byte[] {1, 0});
        put("pack_list.txt", new byte[0]);
        put("save_achieve.txt", "give_game=true,false\r\nget_charic=true,true,true,true,\r\n\u0001\u00ff=,=\r\n//cut_dummy=5,5\r\ncrack_ice=0x10,12\r\n".getBytes("ISO-8859-1"));
        restart();
        assertEquals(1200, GameData.getTimeLimit());
        assertEquals(9, Settings2.getPointerSpeed());
        assertEquals(3, PackList.getPackFile().layout.packCount);
        assertEquals("pack_02.txt", PackList.safeReadPack(2).labelText);
        assertTrue(text("pack_list.txt").startsWith("packlist_header=1,3"));
        assertFalse(AchieveManager.gameGiven);
        assertFalse(AchieveManager.charicUnlocked[3]);
        assertEquals(16, AchieveManager.lastIceCount);
        assertEquals(12, AchieveManager.getIceCount());
        assertEquals(0, AchieveManager.getDummyCount());
    }

    @Test
    public void e_totalScoreAndMedalsAreKeptSoNoAchievementIsPaidTwice() {
        run(new Runnable() {
            public void run() {
                GameData.setScore(3100);
                GameData.setBestScores(new int[] {1, 2, 0});
                GameData.saveData();
                AchieveManager.buildUnlockMessage("", 4096);
            }
        });
        restart();
        assertEquals(3100, GameData.getScore());
        assertEquals(1, GameData.getBestScores()[0]);
        assertEquals(2, GameData.getBestScores()[1]);
        run(new Runnable() {
            public void run() {
                assertEquals("nothing announced again", 0, AchieveManager.buildUnlockMessage("", 4096));
            }
        });
        String achieve = text("save_achieve.txt");
        assertTrue(achieve, achieve.indexOf("get_medal=3\r\nget_goldmedal=1\r\n") > 0 && achieve.endsWith("score=3100\r\n"));
    }

    @Test
    public void f_theListsAndNamesAreReadAgainAsWritten() {
        run(new Runnable() {
            public void run() {
                assertEquals(0, PackList.instance.reloadPackList());
                TextWrapper list = new TextWrapper();
                int[] colors = new int[256];
                AchieveManager.fillAchievementList(list, colors);
                assertEquals("找到 10张图片", list.lineAt(0, "", 4096));
                assertEquals("获得" + CharacterStore.getCharacter(0).nameB, list.lineAt(41, "", 4096));
                assertEquals("not reached: grey", AchieveManager.LOCKED_COLOR, colors[0]);
            }
        });
        assertEquals("pack_02.txt", PackList.safeReadPack(2).labelText);
        RecordFile f = new RecordFile();
        assertNull(f.getExtension("abc"));
        assertEquals("a/b", f.getParentPath("a/b/c.txt", ""));
        StageData stage = new StageData();
        String rounds = "round_header=0,0,\r\nfdp_data=1,2,3,5,\r\n";
        assertEquals(0, stage.parseBlocks(new TextWrapper(rounds, rounds.length()), 0));
        assertEquals(3, stage.getRoundCount());
    }

    @Test
    public void g_aDownloadedPackIsReadFromItsRecordEachTime() throws Exception {
        put("pack_09.txt", ("pack_header=p,1,2,1,\r\nback_img=03_01_bg.png\r\nobj_count=2\r\n"
                + "object=03_01_01.png,26,42,1,1,\r\nobject=03_01_02.png,16,30,10,13,\r\n"
                + "level_header=1800,3,5,26,\r\ncash_life_time=60,70,80,80,\r\ncash_create_rate=10,20,55,15,\r\n").getBytes("UTF-8"));
        run(new Runnable() {
            public void run() {
                PlayerRecord config = PackLoader.config;
                ItemBank[] packs = PackLoader.packs;
                LevelData2[] slots = PackLoader.slots;
                int currentStage = PackLoader.currentStage;
                try {
                    for (int n = 0; n < 2; n++) {
                        assertEquals(0, new PackLoader().loadArchive("pack_09.txt"));
                        assertEquals("p", PackLoader.config.text);
                        assertEquals(2, PackLoader.config.count);
                        assertEquals("03_01_bg.png", PackLoader.packs[0].header.name);
                        assertEquals(2, PackLoader.packs[0].header.count);
                        assertEquals("03_01_02.png", PackLoader.packs[0].slots[1].label);
                        assertEquals(13, PackLoader.packs[0].slots[1].count);
                    }
                } finally {
                    PackLoader.config = config;
                    PackLoader.packs = packs;
                    PackLoader.slots = slots;
                    PackLoader.currentStage = currentStage;
                }
            }
        });
    }
}
