/*
 * Runs a paged help screen. The constructor remembers the screen to return to, loads the images
 * and wraps the first page's text. The key and pointer handlers then step pageIndex round-robin
 * through HelpManager's pages or move scrollOffset through the wrapped lines. update advances a
 * 200 ms frame counter, which render uses to cycle three title images, and flips a one-second
 * blink flag. render draws the title, background, HUD, the page's lines from HelpText and finally
 * the page selector. Page, scroll and drag state sit in static fields, so they are shared by every
 * instance and reset by each constructor.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

class MenuCanvas extends BaseScreen {
    static final int SCROLL_LINE_UP = -1;
    static final int SCROLL_LINE_DOWN = 1;
    static final int SCROLL_PAGE_UP = -3;
    static final int SCROLL_PAGE_DOWN = 3;
    static final int ARROW_NONE = 0;
    static final int ARROW_UP = 1;
    static final int ARROW_DOWN = 2;
    static final int ARROW_LEFT = 3;
    static final int ARROW_RIGHT = 4;
    /**
     * Zero-based index of the shown page; the on-screen counter shows it plus one.
     */
    static int pageIndex;
    static int pageCount;
    /**
     * Lines that fit in the view; scrolling and the thumb only come into play when the wrapped
     * page has more lines than this.
     */
    static int visibleLines;
    /**
     * First visible wrapped line, kept within 0..lineCount - visibleLines by scroll.
     */
    static int scrollOffset;
    TextWrapper textLines;
    /**
     * Holds one of the ARROW_ constants. It is set on key release and cleared on the next key
     * press, and drawPageSelector shows a pressed image for ARROW_LEFT or ARROW_RIGHT.
     */
    static int pressedArrow;
    Image whiteBackground;
    Image bottomMenuImage;
    HudPanel hud;
    Image titleImage;
    Image titleImage1;
    Image titleImage0;
    Image leftArrow;
    Image rightArrow;
    Image leftArrowPressed;
    Image rightArrowPressed;
    Image digitsImage;
    Image numberBarImage;
    Image scrollThumb;
    Image scrollUpImage;
    Image scrollDownImage;
    Image scrollLineImage;
    Image spareImage;
    /**
     * Set when a press lands on the scroll thumb and cleared on every pointer release; pointer
     * movement changes scrollOffset only while it is set.
     */
    static boolean thumbDragging;
    /**
     * Thumb top minus the press y, so zero or negative; it is added to later pointer y values so
     * the thumb keeps the point where it was grabbed.
     */
    static int dragOffset;
    static final int TEXT_STYLE = 1;
    static final int TEXT_SIZE = 1;
    static final int TEXT_FACE = 1;
    static final int TEXT_AREA_X = 17;
    static final int TEXT_AREA_Y = 49;
    static final int TEXT_AREA_WIDTH = 189;
    static final int TEXT_AREA_HEIGHT = 233;
    static final int TEXT_X = 27;
    static final int TEXT_Y = 67;
    static final int TEXT_WRAP_WIDTH = 165;
    static final int TEXT_MAX_WIDTH = 200;
    static final int LINE_SPACING = 50;
    static final int LEFT_ARROW_X = 156;
    static final int LEFT_ARROW_Y = 31;
    static final int RIGHT_ARROW_X = 211;
    static final int RIGHT_ARROW_Y = 31;
    static final int PAGE_NUMBER_X = 209;
    static final int PAGE_NUMBER_Y = 32;
    static final int PAGE_NUMBER_SPACING = -2;
    static final int PAGE_BAR_Y = 30;
    static final int THUMB_X = 211;
    static final int THUMB_TOP = 72;
    /**
     * Pixels the thumb can travel below THUMB_TOP; 72 + 159 = 231 is the bound handlePointerMove
     * clamps to.
     */
    static final int THUMB_RANGE = 159;
    static final int SCROLL_UP_X = 216;
    static final int SCROLL_UP_Y = 56;
    static final int SCROLL_DOWN_X = 216;
    static final int SCROLL_DOWN_Y = 270;
    static final int SCROLL_LINE_X = 221;
    static final int SCROLL_LINE_Y = 72;
    static final int BOX_X = 15;
    static final int BOX_Y = 90;
    static final int BOX_PADDING = 18;
    static final int BOX_LINE_Y = 65;
    static final int BOX_WIDTH = 93;
    static final int BOX_HEIGHT = 19;
    /**
     * 36 << 16 | 146 << 8 | 0, which is 0x249200.
     */
    static final int TEXT_COLOR = ColorBits.packRgb888(36, 146, 0);
    static int frameCounter;
    static boolean blinkOn;
    static long lastFrameTime;
    static long lastBlinkTime;
    /**
     * In MIDP, getFont(0, 0, 0) is the system face in plain style at medium size.
     */
    Font font = Font.getFont(0, 0, 0);

    MenuCanvas() {
        // Captured first so that the back key and HUD slot 2 can return to whatever screen opened
        // this one.
        GameController.returnScreen = GameController.getCurrentScreen();
        // The statics outlive any instance, so each new screen starts on the first page with
        // nothing scrolled or highlighted.
        pageIndex = 0;
        pageCount = 0;
        scrollOffset = 0;
        pressedArrow = ARROW_NONE;
        // Must exist before initPages, which wraps the first page into it.
        this.textLines = new TextWrapper();
        loadImages();
        initPages();
    }

    void releaseResources() {
        this.titleImage = null;
        this.titleImage1 = null;
        this.titleImage0 = null;
        this.whiteBackground = null;
        // The HUD frees its own images before the reference to it is dropped.
        this.hud.releaseImages();
        this.hud = null;
        this.bottomMenuImage = null;
        this.leftArrow = null;
        this.rightArrow = null;
        this.leftArrowPressed = null;
        this.rightArrowPressed = null;
        this.digitsImage = null;
        this.numberBarImage = null;
        this.scrollThumb = null;
        this.scrollUpImage = null;
        this.scrollDownImage = null;
        this.scrollLineImage = null;
        this.spareImage = null;
    }

    void loadImages() {
        this.titleImage = Bytes.loadImage("Menu_Title.png");
        this.titleImage0 = Bytes.loadImage("Menu_Title0.png");
        this.titleImage1 = Bytes.loadImage("Menu_Title1.png");
        this.whiteBackground = Bytes.loadImage("bg_white.png");
        this.bottomMenuImage = Bytes.loadImage("Menu_4_Btm.png");
        // The bottom menu image is loaded just above because the HUD is built around it.
        this.hud = new HudPanel(new int[]{1, 1, 1}, this.bottomMenuImage);
        this.leftArrow = Bytes.loadImage("Obj_01.png");
        this.leftArrowPressed = Bytes.loadImage("Obj_03.png");
        // Left and right arrows load the same images; drawPageSelector mirrors the right one when
        // drawing.
        this.rightArrow = Bytes.loadImage("Obj_01.png");
        this.rightArrowPressed = Bytes.loadImage("Obj_03.png");
        this.digitsImage = Bytes.loadImage("Number_1_W10.png");
        this.numberBarImage = Bytes.loadImage("Number_1_Bar.png");
        this.scrollThumb = Bytes.loadImage("Scroll.png");
        this.scrollUpImage = Bytes.loadImage("Obj_02.png");
        this.scrollDownImage = Bytes.loadImage("Obj_02.png");
        this.scrollLineImage = Bytes.loadImage("Obj_04_Line.png");
    }

    void initPages() {
        // pageCount must be above zero, because the page-turn code uses it as a modulus and would
        // throw ArithmeticException on zero.
        pageCount = HelpManager.getPageCount();
        loadPage(pageIndex);
        // loadPage does not read visibleLines, so setting it after the first load does not change
        // the wrapping.
        visibleLines = 4;
    }

    void loadPage(int page) {
        // A newly loaded page always opens at its first line.
        scrollOffset = 0;
        this.textLines.clearLines();
        // Fetches up to 4096 characters of the page's text and wraps them 165 pixels wide into
        // textLines; the lines are cleared first so pages do not pile up.
        Bytes.wrapText(HelpManager.pageText(page, "", 4096), this.textLines, TEXT_WRAP_WIDTH, "/r/n");
    }

    int handleKeyPress(Tally2 keyEvent) {
        // A navigation key press only clears the arrow highlight; the action itself runs on
        // release in handleKeyRelease. Codes 50, 52, 54 and 56 are the keypad digits 2, 4, 6 and
        // 8.
        switch (keyEvent.value) {
            case -7:
                // The back key acts on both press and release, returning to the screen saved by
                // the constructor.
                GameController.changeScreen(GameController.returnScreen, 0, 0, 0, true);
                return 0;
            case -4:
            case -3:
            case -2:
            case -1:
            case 50:
            case 52:
            case 54:
            case 56:
                pressedArrow = ARROW_NONE;
                return 0;
            default:
                return 0;
        }
    }

    int handleKeyRelease(Tally2 keyEvent) {
        switch (keyEvent.value) {
            case -7:
                GameController.changeScreen(GameController.returnScreen, 0, 0, 0, true);
                return 0;
            case -4:
            case 54:
                pressedArrow = ARROW_RIGHT;
                // Wraps forward: with 5 pages, index 4 goes to 0.
                pageIndex = (pageIndex + 1) % pageCount;
                loadPage(pageIndex);
                return 0;
            case -3:
            case 52:
                pressedArrow = ARROW_LEFT;
                // pageCount is added before the modulus because Java's % keeps the dividend's
                // sign. From index 0 with 5 pages, (0 - 1 + 5) % 5 = 4, where -1 % 5 would give
                // -1.
                pageIndex = ((pageIndex - 1) + pageCount) % pageCount;
                loadPage(pageIndex);
                return 0;
            case -2:
            case 56:
                pressedArrow = ARROW_DOWN;
                // Steps one line; scroll clamps at the ends and ignores pages that fit.
                scroll(SCROLL_LINE_DOWN);
                return 0;
            case -1:
            case 50:
                pressedArrow = ARROW_UP;
                scroll(SCROLL_LINE_UP);
                return 0;
            default:
                return 0;
        }
    }

    int handlePointerDown(IntTriple pointerEvent) {
        // A thumb exists only when the text overflows; this check also keeps range above zero for
        // the division below.
        if (this.textLines.lineCount() > visibleLines) {
            Point2 point2 = new Point2();
            point2.x = pointerEvent.a;
            point2.y = pointerEvent.b;
            int range = this.textLines.lineCount() - visibleLines;
            // Maps the offset onto the track. With 10 lines, 4 visible and offset 2, range is 6
            // and 2 * 159 / 6 = 53, so the thumb's top is at 125.
            int thumbOffset = scrollOffset * THUMB_RANGE / range;
            Rect rect = new Rect(THUMB_X, THUMB_TOP + thumbOffset, THUMB_X + this.scrollThumb.getWidth(), THUMB_TOP + thumbOffset + this.scrollThumb.getHeight());
            if (rect.contains(point2)) {
                thumbDragging = true;
                // handlePointerMove adds this back so the thumb does not jump to put its top under
                // the finger.
                dragOffset = rect.top - point2.y;
            }
        }
        return 0;
    }

    int handlePointerUp(IntTriple pointerEvent) {
        // Any release ends a drag, even one that also lands on a button.
        thumbDragging = false;
        Point2 point2 = new Point2();
        point2.x = pointerEvent.a;
        point2.y = pointerEvent.b;
        // Hit tests run in a fixed order and the first match wins: page arrows, scroll buttons,
        // track, then the HUD.
        Rect rect = new Rect(LEFT_ARROW_X, LEFT_ARROW_Y, LEFT_ARROW_X + this.leftArrow.getWidth(), LEFT_ARROW_Y + this.leftArrow.getHeight());
        if (rect.contains(point2)) {
            // A touch turns the page without setting pressedArrow, so no pressed arrow image
            // appears.
            pageIndex = ((pageIndex - 1) + pageCount) % pageCount;
            loadPage(pageIndex);
            return 0;
        }
        rect = new Rect(RIGHT_ARROW_X, RIGHT_ARROW_Y, RIGHT_ARROW_X + this.rightArrow.getWidth(), RIGHT_ARROW_Y + this.rightArrow.getHeight());
        if (rect.contains(point2)) {
            pageIndex = (pageIndex + 1) % pageCount;
            loadPage(pageIndex);
            return 0;
        }
        if (this.textLines.lineCount() > visibleLines) {
            rect = new Rect(SCROLL_UP_X, SCROLL_UP_Y, SCROLL_UP_X + this.scrollUpImage.getWidth(), SCROLL_UP_Y + this.scrollUpImage.getHeight());
            if (rect.contains(point2)) {
                scroll(SCROLL_LINE_UP);
                return 0;
            }
            rect = new Rect(SCROLL_DOWN_X, SCROLL_DOWN_Y, SCROLL_DOWN_X + this.scrollDownImage.getWidth(), SCROLL_DOWN_Y + this.scrollDownImage.getHeight());
            if (rect.contains(point2)) {
                scroll(SCROLL_LINE_DOWN);
                return 0;
            }
            // The track rectangle runs from the top of the up button to the top of the down
            // button, so it covers the up button too. The button tests must come first, or a tap
            // on the up arrow would page instead of stepping a line.
            rect = new Rect(SCROLL_UP_X, SCROLL_UP_Y, SCROLL_UP_X + this.scrollUpImage.getWidth(), SCROLL_DOWN_Y);
            if (rect.contains(point2)) {
                int range = this.textLines.lineCount() - visibleLines;
                int thumbOffset = scrollOffset * THUMB_RANGE / range;
                rect = new Rect(THUMB_X, THUMB_TOP + thumbOffset, THUMB_X + this.scrollThumb.getWidth(), THUMB_TOP + thumbOffset + this.scrollThumb.getHeight());
                // Releasing on the thumb itself does nothing, since dragging already moved it.
                if (rect.contains(point2)) {
                    return 0;
                }
                // tap on the track above or below the thumb scrolls by a page
                if (point2.y < rect.top) {
                    scroll(SCROLL_PAGE_UP);
                    return 0;
                }
                scroll(SCROLL_PAGE_DOWN);
                return 0;
            }
        }
        // Only HUD slot 2 acts: it calls GameCanvas.playMusic(8, false) and returns to the saved
        // screen.
        switch (this.hud.slotFromTouch(pointerEvent)) {
            case 2:
                GameCanvas.playMusic(8, false);
                GameController.changeScreen(GameController.returnScreen, 0, 0, 0, true);
                break;
            default:
                break;
        }
        return 0;
    }

    int handlePointerMove(IntTriple pointerEvent) {
        Point2 point2 = new Point2();
        point2.x = pointerEvent.a;
        point2.y = pointerEvent.b;
        if (thumbDragging) {
            // Inverse of the thumb mapping. The thumb top (pointer y plus dragOffset) is clamped
            // to 72..231, then scaled by the scroll range: with range 6, a top of 125 gives (125 -
            // 72) * 6 / 159 = 318 / 159 = 2. Integer division truncates, so in-between positions
            // snap down to a whole line.
            scrollOffset = (this.textLines.lineCount() - visibleLines) * (Bytes.clamp(point2.y + dragOffset, THUMB_TOP, 231) - THUMB_TOP) / THUMB_RANGE;
        }
        return 0;
    }

    int update(int x, int y) {
        long now = System.currentTimeMillis();
        long blinkNow = System.currentTimeMillis();
        // Advances at most one step per call, so time lost to a slow call is not made up. The
        // timestamps start at 0, so the first call advances both timers.
        if (now - lastFrameTime >= 200L) {
            lastFrameTime = now;
            frameCounter++;
        }
        if (blinkNow - lastBlinkTime >= 1000L) {
            lastBlinkTime = blinkNow;
            blinkOn = !blinkOn;
        }
        // The HUD is refreshed before the base class update runs.
        this.hud.refresh();
        super.update(x, y);
        return 0;
    }

    int render(int x, int y) {
        // One title image per 200 ms tick of frameCounter, so a full three-image cycle takes 600
        // ms.
        if (frameCounter % 3 == 0) {
            Bytes.drawImage(this.titleImage, MenuScreen.title1X, MenuScreen.title1Y);
        }
        if (frameCounter % 3 == 1) {
            Bytes.drawImage(this.titleImage0, MenuScreen.title1X, MenuScreen.title1Y);
        }
        if (frameCounter % 3 == 2) {
            Bytes.drawImage(this.titleImage1, MenuScreen.title1X, MenuScreen.title1Y);
        }
        // MIDP Graphics treats anchor 0 as top-left.
        Bytes.graphics.drawImage(this.whiteBackground, 25, 50, 0);
        this.hud.drawHud(0, 0);
        // Drawn after the background and HUD so the text lies on top; the selector is drawn last
        // of all.
        drawHelpText();
        drawPageSelector();
        return 0;
    }

    void scroll(int delta) {
        if (this.textLines.lineCount() > visibleLines) {
            // The largest offset that still fills the view. With 10 lines and 4 visible it is 6,
            // so offset 5 plus SCROLL_PAGE_DOWN (3) clamps to 6, and offset 1 plus SCROLL_PAGE_UP
            // clamps to 0.
            int lineCount = this.textLines.lineCount() - visibleLines;
            scrollOffset += delta;
            if (scrollOffset > lineCount) {
                scrollOffset = lineCount;
            } else if (scrollOffset < 0) {
                scrollOffset = 0;
            }
        }
    }

    void drawHelpText() {
        // The lines come straight from HelpText.HELP_TEXTS for the current page, 50 pixels apart
        // from y 67; textLines and scrollOffset play no part here.
        for (int i = 0; i < HelpText.HELP_TEXTS[pageIndex].length; i++) {
            Bytes.drawText(HelpText.HELP_TEXTS[pageIndex][i], TEXT_X, TEXT_Y + i * LINE_SPACING, 20, 10, 0, 6, 0);
        }
    }

    void drawPageSelector() {
        Image leftImage = this.leftArrow;
        Image rightImage = this.rightArrow;
        switch (pressedArrow) {
            case ARROW_LEFT:
                leftImage = this.leftArrowPressed;
                break;
            case ARROW_RIGHT:
                rightImage = this.rightArrowPressed;
                break;
            default:
                break;
        }
        Bytes.drawImage(leftImage, LEFT_ARROW_X, LEFT_ARROW_Y);
        // Transform 2 is Sprite.TRANS_MIRROR, which flips the shared arrow image horizontally.
        Bytes.graphics.drawRegion(rightImage, 0, 0, rightImage.getWidth(), rightImage.getHeight(), 2, RIGHT_ARROW_X, RIGHT_ARROW_Y, 0);
        // The total page count is drawn first at PAGE_NUMBER_X. The value drawNumber returns, plus
        // the bar image's width, then sets how far left barX lies, and the + 3 moves it back right
        // by three pixels.
        int barX = PAGE_NUMBER_X - (GameCanvas.drawNumber(PAGE_NUMBER_X, PAGE_NUMBER_Y, this.digitsImage, pageCount, 3, PAGE_NUMBER_SPACING) + this.numberBarImage.getWidth()) + 3;
        Bytes.drawImage(this.numberBarImage, barX, PAGE_BAR_Y);
        // Shown one-based, so the first page reads 1.
        GameCanvas.drawNumber(barX, PAGE_NUMBER_Y, this.digitsImage, pageIndex + 1, 3, PAGE_NUMBER_SPACING);
    }

    void drawScrollBar() {
        Bytes.drawImage(this.scrollLineImage, SCROLL_LINE_X, SCROLL_LINE_Y);
        Bytes.drawImage(this.scrollDownImage, SCROLL_DOWN_X, SCROLL_DOWN_Y);
        Bytes.drawImage(this.scrollUpImage, SCROLL_UP_X, SCROLL_UP_Y);
        int thumbOffset = 0;
        // At scrollOffset 0 the thumb stays at THUMB_TOP; otherwise it uses the same mapping as
        // the pointer handlers.
        if (scrollOffset > 0 && this.textLines.lineCount() >= visibleLines) {
            int range = this.textLines.lineCount() - visibleLines;
            thumbOffset = scrollOffset * THUMB_RANGE / range;
        }
        Bytes.drawImage(this.scrollThumb, THUMB_X, THUMB_TOP + thumbOffset);
    }
}
