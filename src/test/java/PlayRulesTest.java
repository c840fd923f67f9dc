/*
 * Checks the level tables that PackLoader builds for each value of Config.tableSet: the rank count
 * and score thresholds of each level, the kind and header of each round, and whether a next level
 * exists. load sets the static tableSet before initPacks, so each call switches the mode for
 * everything that reads it afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The level rules the play rests on: per-level settings and grades, the rounds from the tables, the next-level caps. */
public class PlayRulesTest {
    /**
     * The mode must be set before initPacks reads the tables.
     */
    static PackLoader load(int mode) {
        Config.tableSet = mode;
        PackLoader loader = new PackLoader();
        loader.initPacks();
        return loader;
    }

    @Test
    public void eachLevelKeepsItsOwnPassGradeAndThresholds() {
        PackLoader loader = load(1);
        // Slots are 0-based, so slot 0 is level 1 and slot 8 is level 9.
        assertEquals("level 1 passes with B", 4, loader.getSlot(0).getRankCount());
        assertEquals("level 9 needs bronze", 3, loader.getSlot(8).getRankCount());
        LevelData2 first = loader.getSlot(0);
        // A lower rating is better, and each threshold is inclusive: 650 gives 0 and 649 gives 1,
        // 160 gives 5 and 159 gives 6.
        assertEquals("gold", 0, first.ratingFor(0, 650));
        assertEquals("silver", 1, first.ratingFor(0, 649));
        assertEquals("C", 5, first.ratingFor(0, 160));
        assertEquals("D", 6, first.ratingFor(0, 159));
        assertEquals("level 5 thresholds", 0, loader.getSlot(4).ratingFor(4, 700));
        assertEquals(1, loader.getSlot(4).ratingFor(4, 699));
    }

    @Test
    public void roundsTakeTheirKindAndPictureRangeFromTheModeTable() {
        // State 0 of slot 0 is the first round of level 1 in mode 1.
        StageData round = load(1).getSlot(0).getState(0);
        assertEquals("picture round", 0, round.getMainType());
        // The header's fields carry the round's layout, as the assertions read them: left the
        // picture number, bottom the layout kind (1 side by side, 5 moving, 0 stacked in
        // PlayTest).
        Region header = round.getOrCreateRoundHeader(null);
        assertEquals("picture 11", 11, header.left);
        assertEquals("two pictures side by side", 1, header.bottom);
        assertEquals(1, header.top);
        assertEquals(7, header.right);
        assertEquals("moving pictures", 5, load(1).getSlot(0).getState(1).getOrCreateRoundHeader(null).bottom);
        assertEquals("arithmetic", 1, load(2).getSlot(3).getState(2).getMainType());
        assertEquals("number colours", 2, load(3).getSlot(9).getState(0).getMainType());
    }

    @Test
    public void nextLevelExistsUpToEachModesLevelCount() {
        int[] modes = {0, 1, 2, 3};
        // Levels per mode; stage count - 2 is the next-to-last index, so a next level exists,
        // while count - 1 is the last index, so none does.
        int[] counts = {4, 6, 10, 10};
        for (int i = 0; i < modes.length; i++) {
            PackLoader loader = load(modes[i]);
            loader.setCurrentStage(counts[i] - 2);
            assertTrue("mode " + modes[i], loader.canAddSlot());
            loader.setCurrentStage(counts[i] - 1);
            assertFalse("mode " + modes[i] + " last level", loader.canAddSlot());
        }
    }
}
