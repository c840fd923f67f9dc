/*
 * Plays the two brain rounds on the running MIDlet and checks that each generated puzzle agrees
 * with what the level marks as the three things to find. Each test starts a round through
 * ObstaclesTest.play and reads the board's public state to find one correct item and the three
 * targets. It taps the correct item first and expects one miss and no find. It then finds the
 * targets with two taps and a last OK at the pointer, so both ways of finding are covered, and
 * waits for the round to be judged after each input.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 算术达人 and 看数辨色 rounds: three wrong formulas / three odd colours, found by taps and by OK at the pointer. */
public class BrainRoundsTest {
    /**
     * Recomputes a formula. opKind 0 checks a + b = c, 1 checks a - b = c and 2 checks a * b = c.
     * Any other kind is division, checked as a = b * c so no integer division can round it, and a
     * zero divisor always counts as wrong. Example: a 7, b 2, c 3 of kind 3 gives 2 * 3 = 6, which
     * is not 7, so the formula is wrong.
     */
    static boolean wrong(Layout2 t) {
        int a = t.leftOperand, b = t.rightOperand, c = t.resultNumber;
        switch (t.opKind) {
            case 0: return a + b != c;
            case 1: return a - b != c;
            case 2: return a * b != c;
            default: return b == 0 || a != b * c;
        }
    }

    /**
     * Gives the input 5 frames to be handled, then waits until the outcome display is hidden and
     * the miss and find counts reach the expected values. until presses OK on any popup while it
     * waits.
     */
    static void judged(GameScreen2 g, int foundCount, int misses) {
        Phone.frames(5);
        // a round's last find starts the next round, which sets the finds back to 0
        ObstaclesTest.until("judged", () -> !GameScreen2.outcomeVisible && g.miss == misses
                && (g.foundCount == foundCount || foundCount == 3 && GameDataManager.getState() == 1), 5000);
    }

    /**
     * The pointer is moved on the phone's thread so the OK key then acts at that point, the
     * key-driven path to the same find a tap makes.
     */
    static void okAt(GameScreen2 g, int x, int y) {
        Phone.onPhone(() -> g.getPointerCursor().setPosition(x, y));
        Phone.key(Phone.OK);
    }

    @Test
    public void arithmeticRoundThreeWrongFormulas() {
        GameScreen2 g = ObstaclesTest.play(1, 0, -1);
        BrainMathBoard m = (BrainMathBoard) g.currentLevel;
        assertEquals("row: 8 formulas", 8, BrainMathBoard.tileCount);
        int[] wrongs = new int[3];
        int n = 0, right = -1;
        // Every tile must be wrong exactly when the level reports its slot as occupied. Wrong
        // tiles are collected in order, and the last correct one is kept for the miss check.
        for (int i = 0; i < BrainMathBoard.tileCount; i++) {
            Layout2 t = BrainMathBoard.tiles[i];
            assertEquals("formula " + i + " wrong exactly when it is one to find", m.isSlotOccupied(i), wrong(t));
            if (wrong(t)) {
                wrongs[n++] = i;
            } else {
                right = i;
            }
        }
        assertEquals(3, n);
        Rect r = BrainMathBoard.tiles[right].tileRect;
        // Taps go 50 px below the centre of the tile's rect, the same board-to-screen y offset the
        // other tests add.
        Phone.tap((r.left + r.right) / 2, (r.top + r.bottom) / 2 + 50);
        judged(g, 0, 1);
        for (int k = 0; k < 3; k++) {
            r = BrainMathBoard.tiles[wrongs[k]].tileRect;
            int x = (r.left + r.right) / 2, y = (r.top + r.bottom) / 2 + 50;
            // The first two targets are tapped and the third is found by OK at the pointer.
            if (k < 2) {
                Phone.tap(x, y);
            } else {
                okAt(g, x, y);
            }
            judged(g, k + 1, 1);
        }
        ObstaclesTest.until("round cleared", () -> GameDataManager.getState() == 1, 5000);
    }

    @Test
    public void numberColourRoundThreeOddColoursBelow() {
        GameScreen2 g = ObstaclesTest.play(2, 0, -1);
        BrainGame b = (BrainGame) g.currentLevel;
        int odd = 0;
        // A cell's left holds its number and its right holds its colour. Both halves show the same
        // number, the colours differ only on marked cells, and no number appears twice.
        for (int i = 0; i < b.cellCount; i++) {
            assertEquals("same number in both halves", b.topCells[i].left, b.bottomCells[i].left);
            boolean marked = b.isMarkerCell(i);
            assertEquals("cell " + i + " odd colour exactly when marked", marked, b.topCells[i].right != b.bottomCells[i].right);
            odd += marked ? 1 : 0;
            for (int j = 0; j < i; j++) {
                assertTrue("numbers differ", b.topCells[i].left != b.topCells[j].left);
            }
        }
        assertEquals(3, odd);
        // Maps each cell index to the screen point of its bottom-half cell. The grid has 3 rows
        // and 5 columns, and a negative entry is an empty place. Row r, column c is tapped at (20
        // + 48c, 196 + 43r); for example, row 1, column 2 gives (116, 239).
        int[][] at = new int[b.cellCount][];
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 5; c++) {
                if (b.bottomGrid[r][c] >= 0) {
                    at[b.bottomGrid[r][c]] = new int[] {20 + 48 * c, 196 + 43 * r};
                }
            }
        }
        // Takes the first unmarked cell, which is tapped to give the expected miss.
        int plain = 0;
        while (b.isMarkerCell(plain)) {
            plain++;
        }
        Phone.tap(at[plain][0], at[plain][1]);
        judged(g, 0, 1);
        for (int k = 0; k < 3; k++) {
            // Marked cells are taken from the level's markers in their listed order.
            int[] p = at[b.markers[k].cell];
            if (k < 2) {
                Phone.tap(p[0], p[1]);
            } else {
                okAt(g, p[0], p[1]);
            }
            judged(g, k + 1, 1);
        }
        ObstaclesTest.until("round cleared", () -> GameDataManager.getState() == 1, 5000);
    }
}
