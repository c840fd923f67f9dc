/*
 * Drives the exit and more-games screens on a phone of their own, because confirming exit ends the
 * MIDlet. Both screens go back to screen 3 on the right soft key. Two left soft presses on screen
 * 14 then confirm the exit. The test then polls MIDlet's private destroyed flag by reflection for
 * up to 5 s and checks that GameCanvas recorded the exit request.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Exit and more games end the MIDlet, so they run on a phone of their own. */
public class ExitTest {

    @Test
    public void exitAndMoreGamesGoBackOrConfirmThenEndTheMidlet() throws Exception {
        Phone.start();
        assertTrue(Phone.waitScreen(1, 15000));
        assertTrue(Phone.open(14));
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue("exit: back", Phone.waitScreen(3, 5000));
        // the first visit to the menu announces the starting achievements
        Phone.key(Phone.OK);
        assertTrue(Phone.open(18));
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue("more games: back", Phone.waitScreen(3, 5000));
        assertTrue(Phone.open(14));
        Phone.key(Phone.LEFT_SOFT);
        // The first left soft press only moves the screen into its exiting state; the second one
        // ends the MIDlet.
        assertEquals(ExitScreen.STATE_EXITING, ((ExitScreen) GameController.screen).exitState);
        // destroyed is private to MIDlet, so it is made accessible before polling it every 40 ms.
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        Phone.key(Phone.LEFT_SOFT);
        long end = System.currentTimeMillis() + 5000;
        while (!destroyed.getBoolean(GameCanvas.midlet) && System.currentTimeMillis() < end) {
            Phone.sleep(40);
        }
        assertTrue("the portal request is made and the MIDlet ends", destroyed.getBoolean(GameCanvas.midlet));
        assertTrue(GameCanvas.exitRequested);
    }
}
