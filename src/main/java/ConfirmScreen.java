/*
 * Draws a full-screen black prompt asking whether to return to the main menu, with yes shown
 * bottom-left and no bottom-right, and handles key codes -6 and -7. The static active flag is
 * shared across instances, and the handlers clear it before any screen change.
 */
import javax.microedition.lcdui.Graphics;

class ConfirmScreen {

    static boolean active = false;

    /**
     * Resets the clip to the whole 240x320 area before filling, so the black background covers
     * everything; the question is centred at (120,160).
     */
    static void drawConfirm() {
        Bytes.graphics.setClip(0, 0, 240, 320);
        Bytes.graphics.setColor(0);
        Bytes.graphics.fillRect(0, 0, 240, 320);
        Bytes.graphics.setColor(255, 255, 255);
        Bytes.graphics.drawString("是否返回主菜单",
                120, 160, Graphics.TOP | Graphics.HCENTER);
        Bytes.graphics.drawString("是", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
        Bytes.graphics.drawString("否", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
    }

    ConfirmScreen() {
    }

    int noop(int x, int y) {
        return 0;
    }

    int paintConfirm(int x, int y) {
        drawConfirm();
        return 0;
    }

    int handleConfirmKey(Tally2 key) {
        System.out.println("adfsfsadfsfdf");
        switch (key.value) {
            case -7: {
                active = false;
                GameController.changeScreen(3, 0, 0, 0, true);
                break;
            }
            case -6: {
                GameCanvas.midlet.destroyApp(true);
                break;
            }
        }
        return 0;
    }

    /**
     * Unlike handleConfirmKey, -7 only dismisses the prompt here, while -6 also unpauses
     * GameScreen2 before switching to screen 3.
     */
    int handleKey(Tally2 key) {
        switch (key.value) {
            case -7: {
                active = false;
                break;
            }
            case -6: {
                active = false;
                GameScreen2.setPausedState(false);
                GameController.changeScreen(3, 0, 0, 0, true);
                break;
            }
        }
        return 0;
    }
}
