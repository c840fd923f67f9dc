import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ExitScreen extends BaseScreen {
    Image exitImage;

    public Image loadLogo(String name) {
        try {
            return Image.createImage("/logo/" + name + ".png");
        } catch (Exception e) {
            System.out.println("load_Image:" + name + " don\'t exist!");
            return null;
        }
    }

    int frameCount;

    static final int TYPE_ONE = 1;
    public ExitScreen() {
        loadLogoImages();
    }

    static final int TYPE_EXIT = 0;
    int update(int a, int b) {
        return 0;
    }

    int render(int a, int b) {
        paintLogo(Bytes.graphics);
        return 0;
    }

    int handleKeyPress(Tally2 evt) {
        switch (evt.value) {
        case -7: {
            GameController.changeScreen(3, 0, 0, 0, true);
            releaseLogo();
            break;
        }
        case -6: {
            GameCanvas.exitRequested = false;
            break;
        }
        }
        return 0;
    }

    int handleKeyRelease(Tally2 evt) {
        switch (evt.value) {
        case -7: {
            GameController.changeScreen(3, 0, 0, 0, true);
            releaseLogo();
            break;
        }
        case -6: {
            GameCanvas.exitRequested = false;
            break;
        }
        }
        return 0;
    }

    public void releaseLogo() {
        exitImage = null;
        digitImages = null;
    }

    public void loadLogoImages() {
        exitImage = loadLogo("exit");
        digitImages = new Image[5 - 1];
        for (int i = 0; i < 5 - 1; i++) {
            digitImages[i] = loadLogo("0" + i);
        }
    }

    Image[] digitImages;

    public void paintLogo(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, Bytes.screenWidth, Bytes.screenHeight);
        g.drawImage(exitImage, Bytes.screenWidth / 2, Bytes.screenHeight / 2, Graphics.HCENTER
                | Graphics.VCENTER);
        g.drawImage(digitImages[1], 0, Bytes.screenHeight, Graphics.BOTTOM
                | Graphics.LEFT);
        g.drawImage(digitImages[0], Bytes.screenWidth, Bytes.screenHeight, Graphics.BOTTOM
                | Graphics.RIGHT);
    }
}
