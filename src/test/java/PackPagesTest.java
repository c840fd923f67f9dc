/*
 * Checks the pack list's owned-packs view when fewer packs are owned than the list holds.
 * ownedView saves every pack's level in the static levels array, marks at most one pack owned,
 * opens screen 4 and presses the '*' key. restore writes the saved levels back after each test.
 * The cursor test presses the arrows on a one-row list, and the drawing test renders into an
 * offscreen image through Bytes.graphics and reads one pixel per row.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** The pack list (screen 4) in its owned-packs view ('*'), with fewer packs owned than in the list. */
public class PackPagesTest {
    /**
     * Saved level of each pack, indexed like PackManager.getPack; null until ownedView first runs,
     * which is why restore checks for null.
     */
    static int[] levels;

    static Config list() {
        return (Config) GameController.screen;
    }

    /** Opens the pack list with only the given pack owned (0: none), then switches it to the owned packs. */
    static void ownedView(final int pack) {
        // The emulator is started once and reused by later tests, and screen 1 is given up to 15 s
        // to show.
        if (Phone.canvas == null) {
            Phone.start();
            Phone.waitScreen(1, 15000);
        }
        // The levels are read and overwritten on the event thread, so the change does not
        // interleave with the game's own event handling.
        Phone.onPhone(() -> {
            levels = new int[PackManager.getCount()];
            for (int i = 0; i < levels.length; i++) {
                ItemInfo info = PackManager.getPack(i);
                levels[i] = info.level;
                // The owned pack is matched by its width field, not its index; level 3 marks it
                // owned and 0 marks every other pack not owned.
                info.level = info.width == pack ? 3 : 0;
            }
            // Set to true first so that the '*' press below toggles it to false, the owned view
            // that the assertion expects.
            Config.packsMode = true;
        });
        assertTrue("pack list", Phone.open(4));
        // OK is pressed on at most 10 visible dialogs, so a popup over the list cannot take the
        // keys the test sends.
        for (int i = 0; i < 10 && GameController.dialog != null && GameController.dialog.isVisible(); i++) {
            Phone.key(Phone.OK);
            Phone.frames(2);
        }
        Phone.key(42);
        assertFalse("owned packs shown", Config.packsMode);
    }

    @After
    public void restore() {
        Phone.onPhone(() -> {
            for (int i = 0; levels != null && i < levels.length; i++) {
                PackManager.getPack(i).level = levels[i];
            }
            Config.packsMode = true;
        });
    }

    @Test
    public void noPackOwnedLeavesOnlyTheNewListRow() {
        ownedView(0);
        Phone.key(Phone.DOWN);
        // With no pack owned only the new-list row remains, so neither DOWN nor UP can move the
        // cursor from index 0.
        assertEquals("down stays on the one row", 0, Config.cursorIndex);
        Phone.key(Phone.UP);
        assertEquals("up stays on the one row", 0, Config.cursorIndex);
    }

    @Test
    public void eachRowDrawsItsOwnPack() {
        ownedView(2);
        final int[] seen = new int[2];
        Phone.onPhone(() -> {
            Config c = list();
            c.packBoxImage = null;
            // Each row image becomes one solid colour, so the pixel read from a row tells which
            // image drew it.
            c.newListImage = solid(0x0000ff);
            for (int i = 0; i < 3; i++) {
                // Slot i gets red 0x100000 * (i + 1), for example index 1 gives 0x200000, the
                // colour the row-1 assertion expects.
                c.slotImages[i] = solid(0x100000 * (i + 1));
            }
            Image shot = Image.createImage(240, 320);
            // The screen graphics are put back in finally, so a failing render does not leave the
            // game drawing into the offscreen image.
            Graphics screen = Bytes.graphics;
            Bytes.graphics = shot.getGraphics();
            try {
                c.render(0, 0);
            } finally {
                Bytes.graphics = screen;
            }
            int[] px = new int[1];
            for (int row = 0; row < 2; row++) {
                // The pixel at x 30, y 68 + row * 53 + 10 is read: y 78 for row 0 and 131 for row
                // 1.
                shot.getRGB(px, 0, 1, 30, 68 + row * 53 + 10, 1, 1);
                // The alpha byte is masked off so only RGB is compared.
                seen[row] = px[0] & 0xffffff;
            }
        });
        assertEquals("row 0 is the new list", 0x0000ff, seen[0]);
        assertEquals("row 1 is pack 2, the one owned", 0x200000, seen[1]);
    }

    /**
     * Fills a 20 x 20 image with one colour.
     */
    static Image solid(int rgb) {
        Image img = Image.createImage(20, 20);
        Graphics g = img.getGraphics();
        g.setColor(rgb);
        g.fillRect(0, 0, 20, 20);
        return img;
    }
}
