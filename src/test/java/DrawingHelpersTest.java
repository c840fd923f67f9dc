/*
 * Checks the animation player, its hit test and the colour helpers by calling them directly, not
 * through the menus. The tests that load images boot the phone first; the colour test needs no
 * phone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The shared helpers behind the animations and colours, called directly. */
public class DrawingHelpersTest {
    /**
     * Boots the phone only if no earlier test did, then waits up to 15 s for screen 1.
     */
    static void phone() {
        if (Phone.canvas == null) {
            Phone.start();
            Phone.waitScreen(1, 15000);
        }
    }

    /** Two frames, one image each, parsed line by line as parseStream does. */
    static AnimationPlayer twoFrames(int firstMs, int firstX, int secondMs) {
        AnimationPlayer a = new AnimationPlayer();
        // Each frm_data line is followed by the img_data line of its single image. Only the first
        // image gets an x offset, firstX.
        a.parseAniData("ani_data = 0, 0, 2, 0,");
        a.parseFrmData("frm_data = " + firstMs + ", 0, 0, 1, 0,");
        a.parseImgData("img_data = Obstacle_Mob_01.png, " + firstX + ", 0,");
        a.parseFrmData("frm_data = " + secondMs + ", 0, 0, 1, 0,");
        a.parseImgData("img_data = Obstacle_Mob_02.png, 0, 0,");
        return a;
    }

    @Test
    public void framesKeepTheirOwnDataAndPausedTimeIsNotPlayed() {
        phone();
        AnimationPlayer a = twoFrames(100, 5, 300);
        // The total is the sum of the frame times, 100 + 300 = 400.
        assertEquals("durations of both frames", 400, a.totalDuration());
        assertEquals("first image's offset", 5, a.parts[0].frames[0].x);

        AnimationPlayer b = twoFrames(1000, 0, 1000);
        b.start(false);
        // The 2.5 s pause is longer than both 1 s frames together. If paused time were counted,
        // playback would be past its end, so update must still report playing, on frame 0.
        b.pause();
        Phone.sleep(2500);
        b.resume();
        assertEquals("still playing after the pause", 1, b.update());
        assertEquals(0, b.getCurrentIndex());
    }

    @Test
    public void hitTestFindsTheImageAndLeavesThePoint() {
        phone();
        AnimationPlayer a = twoFrames(1000, 5, 1000);
        a.start(false);
        Image img = a.parts[0].images[0];
        // Builds a point at the centre of the first image, shifted right by its 5 px offset.
        Point2 p = new Point2(5 + img.getWidth() / 2, img.getHeight() / 2);
        assertTrue("inside the image", a.testPart(p));
        // testPart must leave the point it is given unchanged.
        assertEquals(5 + img.getWidth() / 2, p.x);
        assertEquals(img.getHeight() / 2, p.y);
        assertFalse("left of its offset", a.testPart(new Point2(2, 0)));
    }

    @Test
    public void brightChannelsReadAsTheirValue() {
        Color c = new Color(0xC08040);
        assertTrue(c.equalsArgb(0xC08040));
        assertFalse(c.differsFromArgb(0xC08040));
        // A zero offset must leave every channel as it was.
        c.offsetClamped((short) 0, (short) 0, (short) 0);
        assertTrue("kept by a zero offset", c.equalsArgb(0xC08040));
        assertEquals(16, ColorBits.readField27(0x80000000));
    }
}
