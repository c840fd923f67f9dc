import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

class ExitScreen extends BaseScreen {

    ExitScreen() {
        substate = 0;
        loadImages();
    }

    int update(int i, int j) {
        return 0;
    }

    int render(int i, int j) {
        paint(Bytes.graphics);
        return 0;
    }

    int handleKeyPress(Tally2 tally2) {
        switch (tally2.value) {
            case -7:
                switch (state3) {
                    case 0:
                        substate = 0;
                        state3 = 1;
                        break;

                    case 1:
                        ((MIDlet) (GameCanvas.midlet)).notifyDestroyed();
                        break;
                }
                break;

            case -6:
                switch (state3) {
                    case 0:
                        GameController.changeScreen(3, 0, 0, 0, true);
                        releaseImages();
                        break;

                    case 1:
                        GameCanvas.exitRequested = false;
                        break;
                }
                break;
        }
        return 0;
    }

    int handleKeyRelease(Tally2 tally2) {
        switch (tally2.value) {
        }
        return 0;
    }

    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Bytes.screenWidth, Bytes.screenHeight);
        switch (state3) {
            case 0:
                g.setColor(0xffffff);
                g.drawString("\u786E\u8BA4\u9000\u51FA", Bytes.screenWidth / 2, Bytes.screenHeight / 2 - 10, 17);
                if (buttonImages != null && buttonImages[0] != null)
                    g.drawImage(buttonImages[0], 0, Bytes.screenHeight, 36);
                if (buttonImages != null && buttonImages[1] != null)
                    g.drawImage(buttonImages[1], Bytes.screenWidth, Bytes.screenHeight, 40);
                break;

            case 1:
                g.drawImage(exitImage, Bytes.screenWidth / 2, Bytes.screenHeight / 2, 3);
                g.drawImage(buttonImages[3], 0, Bytes.screenHeight, 36);
                g.drawImage(buttonImages[2], Bytes.screenWidth, Bytes.screenHeight, 40);
                break;
        }
    }

    public void loadImages() {
        exitImage = loadImage("exit");
        buttonImages = new Image[4];
        for (int i = 0; i < 4; i++)
            buttonImages[i] = loadImage((new StringBuffer()).append("0").append(i).toString());

    }

    public void releaseImages() {
        exitImage = null;
        buttonImages = null;
    }

    public Image loadImage(String file) {
        try {
            return Image.createImage((new StringBuffer()).append("/logo/").append(file).append(".png").toString());
        } catch (Exception ex) {
            System.out.println((new StringBuffer()).append("load_Image:").append(file).append(" don't exist!").toString());
        }
        return null;
    }

    Image exitImage;
    Image buttonImages[];
    int substate;
    static boolean exitFlag = false;
    static final int STATE_CONFIRM = 0;
    static final int STATE_EXITING = 1;
    int state3;

}
