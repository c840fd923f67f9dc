/*
 * Boots the game and walks from the sound prompt, screen 1, through title 17 to main menu 3,
 * failing if any screen is not reached within its wait.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void logoSoundPromptTitleThenMainMenu() {
        Phone.start();
        assertTrue("sound prompt", Phone.waitScreen(1, 15000));
        Phone.key(Phone.LEFT_SOFT);
        assertTrue("title", Phone.waitScreen(17, 5000));
        if (GameController.dialog != null && GameController.dialog.isVisible()) {
            Phone.key(Phone.OK); // the first start announces the achievements already reached
        }
        Phone.key(Phone.OK);
        assertTrue("main menu", Phone.waitScreen(3, 20000));
    }
}
