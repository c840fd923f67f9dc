/*
 * Shows a quit prompt whose behaviour depends on exitState. Screen id 18 starts in the portal
 * state, which draws a centred image with two soft-key images. Any other id starts in the confirm
 * state, which draws a text prompt. In confirm, key -6 moves to the exiting state, where key -7
 * ends the MIDlet; key -7 in confirm or portal returns to screen 3 and drops the images.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ExitScreen extends BaseScreen {
    Image exitImage;

    int frameCount;

    static final int TYPE_ONE = 1;
    public ExitScreen() {
        substate = 0;
    }

    void init() {
        // Id 18 is 0x12, one of the two ids GameController maps to this class; the other, 0x0e,
        // lands in the confirm state.
        exitState = getScreenId() == 18 ? STATE_PORTAL : STATE_CONFIRM;
        loadImages();
    }

    static final int TYPE_EXIT = 0;
    int update(int a, int b) {
        return 0;
    }

    int render(int a, int b) {
        if (exitState == STATE_PORTAL) {
            paintLogo(Bytes.graphics);
            return 0;
        }
        paint(Bytes.graphics);
        return 0;
    }

    /**
     * In the portal state -7 leaves for screen 3 with dropOld set and releases the images after
     * changeScreen has run; -6 only clears GameCanvas.exitRequested and leaves the screen as it
     * is.
     */
    int handlePortalKey(Tally2 evt) {
        switch (evt.value) {
        case -7: {
            GameController.changeScreen(3, 0, 0, 0, true);
            releaseImages();
            break;
        }
        case -6: {
            GameCanvas.exitRequested = false;
            break;
        }
        }
        return 0;
    }

    int handleKeyPress(Tally2 tally2) {
        if (exitState == STATE_PORTAL) {
            return handlePortalKey(tally2);
        }
        switch (tally2.value) {
            case -7:
                switch (exitState) {
                    case STATE_CONFIRM:
                        GameController.changeScreen(3, 0, 0, 0, true);
                        releaseImages();
                        break;

                    case STATE_EXITING:
                        GameCanvas.midlet.notifyDestroyed();
                        break;
                }
                break;

            case -6:
                switch (exitState) {
                    case STATE_CONFIRM:
                        substate = 0;
                        // From here the next -7 ends the MIDlet and -6 only clears the exit
                        // request.
                        exitState = STATE_EXITING;
                        break;

                    case STATE_EXITING:
                        GameCanvas.exitRequested = false;
                        break;
                }
                break;
        }
        return 0;
    }

    /**
     * Touch releases go to the inherited tapSoftKey and its result is returned.
     */
    int handlePointerUp(IntTriple touch) {
        return tapSoftKey(touch);
    }

    int handleKeyRelease(Tally2 tally2) {
        switch (tally2.value) {
        }
        return 0;
    }

    public void paintLogo(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, Bytes.screenWidth, Bytes.screenHeight);
        g.drawImage(exitImage, Bytes.screenWidth / 2, Bytes.screenHeight / 2, Graphics.HCENTER
                | Graphics.VCENTER);
        g.drawImage(buttonImages[1], 0, Bytes.screenHeight, Graphics.BOTTOM
                | Graphics.LEFT);
        g.drawImage(buttonImages[0], Bytes.screenWidth, Bytes.screenHeight, Graphics.BOTTOM
                | Graphics.RIGHT);
    }

    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Bytes.screenWidth, Bytes.screenHeight);
        switch (exitState) {
            case STATE_CONFIRM:
                g.setColor(0xffffff);
                // Anchor 17 is TOP|HCENTER, so the prompt's top edge sits 10 pixels above the
                // screen centre.
                g.drawString("\u786E\u8BA4\u9000\u51FA", Bytes.screenWidth / 2, Bytes.screenHeight / 2 - 10, 17);
                // The confirm path checks for missing images because loadImage returns null when a
                // file can't be read.
                if (buttonImages != null && buttonImages[1] != null)
                    g.drawImage(buttonImages[1], 0, Bytes.screenHeight, 36);
                if (buttonImages != null && buttonImages[0] != null)
                    g.drawImage(buttonImages[0], Bytes.screenWidth, Bytes.screenHeight, 40);
                break;

            case STATE_EXITING:
                // Anchor 3 is HCENTER|VCENTER, centring the exit image on the screen.
                g.drawImage(exitImage, Bytes.screenWidth / 2, Bytes.screenHeight / 2, 3);
                // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT; the exiting state uses
                // images 3 and 2 where confirm uses 1 and 0.
                g.drawImage(buttonImages[3], 0, Bytes.screenHeight, 36);
                g.drawImage(buttonImages[2], Bytes.screenWidth, Bytes.screenHeight, 40);
                break;
        }
    }

    public void loadImages() {
        exitImage = loadImage("exit");
        // Names are formed by prefixing the index with "0", giving /logo/00.png to /logo/03.png.
        buttonImages = new Image[4];
        for (int i = 0; i < 4; i++)
            buttonImages[i] = loadImage((new StringBuffer()).append("0").append(i).toString());

    }

    public void releaseImages() {
        // Both painters read these fields, so loadImages must run again before this screen is
        // painted.
        exitImage = null;
        buttonImages = null;
    }

    /**
     * Any exception while loading is logged and turned into a null return, so callers must allow
     * for a missing image.
     */
    public Image loadImage(String file) {
        try {
            return Image.createImage((new StringBuffer()).append("/logo/").append(file).append(".png").toString());
        } catch (Exception ex) {
            System.out.println((new StringBuffer()).append("load_Image:").append(file).append(" don't exist!").toString());
        }
        return null;
    }

    Image buttonImages[];
    int substate;
    static boolean exitFlag = false;
    static final int STATE_CONFIRM = 0;
    static final int STATE_EXITING = 1;
    static final int STATE_PORTAL = 2;
    int exitState;

}
