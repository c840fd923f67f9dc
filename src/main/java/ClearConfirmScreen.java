/**
 * Confirmation screen that paints a black prompt with two softkey labels and turns softkey codes
 * into screen changes. Code -6, on press or release, reinitialises the pack files through
 * PackInfoManager and then switches to screen 4. Code -7 switches to screen 3 on press and to
 * screen 4 on release. Pointer releases are handed to the inherited tapSoftKey.
 */
class ClearConfirmScreen extends BaseScreen {

    int handleKeyPress(Tally2 event) {
        switch (event.value) {
            case -7:
                GameController.changeScreen(3, 0, 0, 0, true);
                break;
            case -6:
                new PackInfoManager().initPackFiles();
                GameController.changeScreen(4, 0, 0, 0, true);
                break;
        }
        return 0;
    }

    int handleKeyRelease(Tally2 event) {
        switch (event.value) {
            case -7:
                GameController.changeScreen(4, 0, 0, 0, true);
                break;
            case -6:
                new PackInfoManager().initPackFiles();
                GameController.changeScreen(4, 0, 0, 0, true);
                break;
        }
        return 0;
    }

    int handlePointerUp(IntTriple touch) {
        return tapSoftKey(touch);
    }

    int update(int i, int i1) {
        super.update(i, i1);
        return 0;
    }

    int render(int i, int i1) {
        drawPrompt();
        return 0;
    }

    void drawPrompt() {
        Bytes.graphics.setColor(0);
        // The fill covers a fixed 240 by 320 area, while the text below is placed from
        // Bytes.screenWidth and Bytes.screenHeight.
        Bytes.graphics.fillRect(0, 0, 240, 320);
        Bytes.graphics.setColor(255, 255, 255);
        Bytes.graphics.drawString("\u662F\u5426\u6E05\u9664\u8BB0\u5F55", Bytes.screenWidth / 2, Bytes.screenHeight / 2, 17);
        // Both labels are raised from the bottom edge by one font height plus two pixels. The
        // first is anchored at x 0 and the second at the full screen width, so they sit in
        // opposite corners.
        Bytes.graphics.drawString("\u662F", 0, Bytes.screenHeight - Bytes.graphics.getFont().getHeight() - 2, 20);
        Bytes.graphics.drawString("\u5426", Bytes.screenWidth, Bytes.screenHeight - Bytes.graphics.getFont().getHeight() - 2, 24);
    }

    static boolean isClearing = false;

    ClearConfirmScreen() {
    }
}
