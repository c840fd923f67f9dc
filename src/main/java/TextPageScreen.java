/*
 * Shows paged text with left and right page arrows, a page counter, and a bottom HUD whose slot 2
 * returns to the screen that was current when this one was built. The constructor records that
 * return screen, resets paging, loads images, and then initPages sets two pages and wraps page 0's
 * help text into lines. Key releases and arrow taps cycle pageIndex modulo pageCount and rewrap
 * the text. Scroll keys, the scroll buttons, track taps and thumb drags move scrollOffset within
 * [0, lineCount - visibleLines]. render draws the animated title, the white background, the HUD,
 * the rows of DeveloperInfo.INFO_TEXT for the current page, and the page indicator.
 */
import javax.microedition.lcdui.Image;

class TextPageScreen extends BaseScreen {


  /**
   * Line steps passed to scrollBy: single steps for the up/down keys and buttons, page steps of 3
   * for taps on the track.
   */
  static final int scrollStepUp = -1;
  static final int scrollStepDown = 1;
  static final int scrollPageUp = -3;
  static final int scrollPageDown = 3;
  /**
   * Stored in scrollState. Only statePageUp and statePageDown change what drawPageIndicator draws,
   * swapping in the pressed arrow image.
   */
  static final int stateIdle = 0;
  static final int stateScrollUp = 1;
  static final int stateScrollDown = 2;
  static final int statePageUp = 3;
  static final int statePageDown = 4;
  /**
   * Must stay in [0, pageCount), since drawLines indexes DeveloperInfo.INFO_TEXT with it.
   */
  static int pageIndex;
  static int pageCount;
  static int visibleLines;
  static int scrollOffset;
  TextWrapper lines;
  static int scrollState;
  Image menuBottom;
  HudPanel scrollMenu;
  Image menuTitle;
  Image menuTitle0;
  Image menuTitle1;
  Image backgroundWhite;
  Image arrowLeft, arrowLeftPressed;
  Image arrowRight, arrowRightPressed;
  Image numberDigits, numberBar;
  Image scrollThumb, scrollUpButton, scrollDownButton, lineDivider;
  Image headerImage;
  static boolean dragging;
  static int dragOffset;
  static final int lineCountX = 1;
  static final int lineCountY = 1;
  static final int lineCountStep = 1;
  static final int TITLE_Y = 17;
  static final int LINE_Y = 49;
  static final int PANEL_Y = 189;
  static final int SCROLL_BOTTOM_Y = 233;
  static final int SCROLL_BAR_Y = 240;
  static final int LINES_Y = 67;
  static final int LINES_X = 165;
  static final int SCROLL_TRACK_X = 200;
  static final int LINE_SPACING = 20;
  static final int ARROW_LEFT_X = 156;
  static final int ARROW_Y = 31;
  static final int ARROW_RIGHT_X = 211;
  static final int ARROW_Y_ALT = 31;
  static final int COUNT_X = 209;
  static final int COUNT_Y = 32;
  static final int DIGIT_GAP = -2;
  static final int NUMBER_BAR_Y = 30;
  static final int SCROLL_THUMB_X = 211;
  static final int SCROLL_TOP_Y = 72;
  /**
   * Pixel travel of the thumb. An offset maps to offset·159/gap px; for example, 30 lines with 10
   * visible gives gap 20, so offset 5 puts the thumb 39 px down.
   */
  static final int SCROLL_TRACK_LEN = 159;
  static final int SCROLL_BUTTON_X = 216;
  static final int SCROLL_UP_Y = 56;
  static final int SCROLL_DOWN_X = 216;
  static final int SCROLL_DOWN_Y = 270;
  static final int DIVIDER_X = 221;
  static final int THUMB_START_Y = 72;
  static final int LINE_X = 15;
  static final int PAGE_TEXT_X = 90;
  static final int DIVIDER_GAP = 18;
  static final int MENU_TITLE_Y = 65;
  static final int HEADER_X = 93;
  static final int HEADER_Y = 19;
  final static int headerColor = ColorBits.packRgb888(36, 146, 0);
  static int titleFrame;
  static boolean pulseOn;
  static long lastFrameTime;
  static long lastPulseTime;


  TextPageScreen() {
    // Recorded before anything else, so every exit path in this screen can go back to the screen
    // that opened it.
    GameController.returnScreen = GameController.getCurrentScreen();

    pageIndex = 0;
    pageCount = 0;
    scrollOffset = 0;
    scrollState = stateIdle;
    lines = new TextWrapper();

    loadImages();

    // Runs after lines is created, because loadPage clears and refills it.
    initPages();
  }

  void releaseResources() {
    menuTitle = null;
    menuTitle0 = null;
    menuTitle1 = null;
    backgroundWhite = null;

    // The HUD's images are released before the reference is dropped.
    scrollMenu.releaseImages();
    scrollMenu = null;
    menuBottom = null;


    arrowLeft = null;
    arrowRight = null;
    arrowLeftPressed = null;
    arrowRightPressed = null;
    numberDigits = null;
    numberBar = null;

    scrollThumb = null;
    scrollUpButton = null;
    scrollDownButton = null;
    lineDivider = null;

    headerImage = null;
  }

  void loadImages() {
    menuBottom = Bytes.loadImage("Menu_5_Btm.png");
    int[] slots = {1, 1, 1};
    scrollMenu = new HudPanel(slots, menuBottom);

    arrowLeft = Bytes.loadImage("Obj_01.png");
    arrowLeftPressed = Bytes.loadImage("Obj_03.png");
    menuTitle = Bytes.loadImage("Menu_Title.png");
    menuTitle0 = Bytes.loadImage("Menu_Title0.png");
    menuTitle1 = Bytes.loadImage("Menu_Title1.png");
    backgroundWhite = Bytes.loadImage("bg_white.png");
    arrowRight = Bytes.loadImage("Obj_01.png");
    arrowRightPressed = Bytes.loadImage("Obj_03.png");
    numberDigits = Bytes.loadImage("Number_1_W10.png");
    numberBar = Bytes.loadImage("Number_1_Bar.png");

    scrollThumb = Bytes.loadImage("Scroll.png");
    scrollUpButton = Bytes.loadImage("Obj_02.png");
    scrollDownButton = Bytes.loadImage("Obj_02.png");
    lineDivider = Bytes.loadImage("Obj_04_Line.png");
  }

  void initPages() {
    // pageCount is the modulus for every page turn, so it must be nonzero before any key or tap is
    // handled. It is set before the first loadPage.
    pageCount = 2;
    loadPage(pageIndex);
    visibleLines = 10;
  }

  void loadPage(int page) {
    // Resetting the offset starts each page at the top and keeps the offset within the new page's
    // possibly smaller range.
    scrollOffset = 0;
    lines.clearLines();

    // Help text for the page is fetched with an empty default and a 4096 limit, then wrapped into
    // lines at a width of 165 using the separator string given.
    Bytes.wrapText(
            HelpManager.pageText(
            page,
            "",
            4096),
            lines,
            165,
            "/r/n");
  }

  /**
   * Presses only reset scrollState to idle for the navigation keys. Movement happens on release in
   * handleKeyRelease, so the pressed arrow image shows until the next press.
   */
  int handleKeyPress(Tally2 event) {
    switch (event.value) {
      case -7:
        GameController.changeScreen(GameController.returnScreen, 0, 0, 0, true);
        break;

      case -4:
      case -3:
      case -2:
      case -1:
      case 50:
      case 52:
      case 54:
      case 56:
        scrollState = stateIdle;
        break;

      default:
        break;
    }

    return 0;
  }

  int handleKeyRelease(Tally2 event) {
    switch (event.value) {
      case -7:
        GameController.changeScreen(GameController.returnScreen, 0, 0, 0, true);
        break;

      case -4:
      case 54:
        scrollState = statePageDown;
        // With 2 pages this alternates 0 and 1.
        pageIndex = (pageIndex + 1) % pageCount;
        loadPage(pageIndex);
        break;

      case -3:
      case 52:
        scrollState = statePageUp;
        // Adding pageCount keeps the result non-negative: from page 0, (0 - 1 + 2) % 2 gives 1.
        pageIndex = (pageIndex - 1 + pageCount) % pageCount;
        loadPage(pageIndex);
        break;

      case -2:
      case 56:
        scrollState = stateScrollDown;
        scrollBy(scrollStepDown);
        break;

      case -1:
      case 50:
        scrollState = stateScrollUp;
        scrollBy(scrollStepUp);
        break;

      default:
        break;
    }
    return 0;
  }


  int handlePointerDown(IntTriple touch) {
    // A drag can only start when the text is taller than the view, which also keeps gap above zero
    // for the division.
    if (lines.lineCount() > visibleLines) {
      Point2 point = new Point2();
      point.x = touch.a;
      point.y = touch.b;
      int gap = lines.lineCount() - visibleLines;
      int h = ((scrollOffset * SCROLL_TRACK_LEN) / gap);
      Rect r = new Rect(SCROLL_THUMB_X, TextPageScreen.SCROLL_TOP_Y + h, SCROLL_THUMB_X + scrollThumb.getWidth(), TextPageScreen.SCROLL_TOP_Y + h + scrollThumb.getHeight());
      if (r.contains(point)) {
        dragging = true;
        // The thumb top minus the touch y, zero or negative, is kept so the thumb holds the same
        // grip point while moving.
        dragOffset = r.top - point.y;
      }
    }


    return 0;
  }


  int handlePointerUp(IntTriple touch) {
    int pressedSlot;
    // Any release ends a drag, even one that lands on a button.
    dragging = false;
    Point2 point = new Point2();
    point.x = touch.a;
    point.y = touch.b;
    // The page arrows are tested first, so a tap on them never reaches the scroll areas or the
    // HUD.
    Rect left = new Rect(ARROW_LEFT_X, ARROW_Y, ARROW_LEFT_X + arrowLeft.getWidth(), ARROW_Y + arrowLeft.getHeight());
    if (left.contains(point)) {
      pageIndex = (pageIndex - 1 + pageCount) % pageCount;
      loadPage(pageIndex);
      return 0;
    }

    Rect right = new Rect(ARROW_RIGHT_X, ARROW_Y_ALT, ARROW_RIGHT_X + arrowRight.getWidth(), ARROW_Y_ALT + arrowRight.getHeight());
    if (right.contains(point)) {
      pageIndex = (pageIndex + 1) % pageCount;
      loadPage(pageIndex);
      return 0;
    }

    if (lines.lineCount() > visibleLines) {
      Rect upButton = new Rect(SCROLL_BUTTON_X, SCROLL_UP_Y, SCROLL_BUTTON_X + scrollUpButton.getWidth(), SCROLL_UP_Y + scrollUpButton.getHeight());
      if (upButton.contains(point)) {
        scrollBy(scrollStepUp);
        return 0;
      }
      Rect downButton = new Rect(SCROLL_DOWN_X, SCROLL_DOWN_Y, SCROLL_DOWN_X + scrollDownButton.getWidth(), SCROLL_DOWN_Y + scrollDownButton.getHeight());
      if (downButton.contains(point)) {
        scrollBy(scrollStepDown);
        return 0;
      }
      // This area runs from the top of the up button to the top of the down button. A tap above
      // the thumb scrolls up 3 lines, a tap below it scrolls down 3, and a tap on the thumb does
      // nothing.
      Rect scrollArea = new Rect(SCROLL_BUTTON_X, SCROLL_UP_Y, SCROLL_BUTTON_X + scrollUpButton.getWidth(), SCROLL_DOWN_Y);
      if (scrollArea.contains(point)) {
        int gap = lines.lineCount() - visibleLines;
        int h = ((scrollOffset * SCROLL_TRACK_LEN) / gap);
        Rect r = new Rect(SCROLL_THUMB_X, TextPageScreen.SCROLL_TOP_Y + h, SCROLL_THUMB_X + scrollThumb.getWidth(), TextPageScreen.SCROLL_TOP_Y + h + scrollThumb.getHeight());
        if (r.contains(point)) {
          return 0;
        } else if (point.y < r.top) {
          scrollBy(scrollPageUp);
          return 0;
        } else {
          scrollBy(scrollPageDown);
          return 0;
        }
      }
    }

    // Only HUD slot 2 acts: it plays sound 8 and returns to the recorded screen.
    pressedSlot = scrollMenu.slotFromTouch(touch);
    switch (pressedSlot) {
      case 2:
        GameCanvas.playMusic(8, false);
        GameController.changeScreen(GameController.returnScreen, 0, 0, 0, true);

        break;
      default:
        break;
    }
    return 0;
  }

  int handlePointerMove(IntTriple event) {
    Point2 point = new Point2();
    point.x = event.a;
    point.y = event.b;
    if (dragging == true) {
      int gap = lines.lineCount() - visibleLines;
      // The thumb top is clamped into [72, 231] (72 + 159), giving h in [0, 159]. With gap 20, h
      // 80 yields offset 10 and h 159 yields 20.
      int h = Bytes.clamp(point.y + dragOffset, SCROLL_TOP_Y, 231) - SCROLL_TOP_Y;
      scrollOffset = (gap * h) / SCROLL_TRACK_LEN;
    }

    return 0;
  }

  int update(int frame, int y) {
    final long frameDelay = 200;
    final long period = 1000;

    long currentFrameTime = System.currentTimeMillis();
    long currentPeriodTime = System.currentTimeMillis();
    // The title frame advances at most once per 200 ms. The pulse flag toggles at most once per
    // second.
    if ((currentFrameTime - lastFrameTime) >= frameDelay) {
      lastFrameTime = currentFrameTime;
      titleFrame++;
    }
    if ((currentPeriodTime - lastPulseTime) >= period) {
      lastPulseTime = currentPeriodTime;
      pulseOn = !pulseOn;
    }
    scrollMenu.refresh();


    super.update(frame, y);
    return 0;
  }

  int render(int frame, int transform) {
    if (titleFrame % 3 == 0) {
      Bytes.drawImage(menuTitle, MenuScreen.title1X, MenuScreen.title1Y);
    }
    if (titleFrame % 3 == 1) {
      Bytes.drawImage(menuTitle0, MenuScreen.title1X, MenuScreen.title1Y);
    }
    if (titleFrame % 3 == 2) {
      Bytes.drawImage(menuTitle1, MenuScreen.title1X, MenuScreen.title1Y);
    }
    // The white background is drawn straight through the graphics context with anchor 0 at (27,
    // 50).
    Bytes.graphics.drawImage(backgroundWhite,
            27, 50, 0);

    scrollMenu.drawHud(0, 0);

    drawLines();
    drawPageIndicator();

    return 0;
  }


  /**
   * Does nothing when every line fits. Otherwise the offset is clamped to [0, gap]; with gap 20,
   * offset 19 plus a page step of 3 stops at 20.
   */
  void scrollBy(int amount) {
    if (lines.lineCount() <= visibleLines) {
      return;
    }
    int gap = lines.lineCount() - visibleLines;
    scrollOffset += amount;
    if (scrollOffset > gap) {
      scrollOffset = gap;
    } else if (scrollOffset < 0) {
      scrollOffset = 0;
    }
  }

  void drawLines() {

    // Each row is drawn 20 px below the previous one from y 67. Anchor 17 is HCENTER | TOP, so x
    // 120 is the centre of each row.
    for (int i = 0; i < DeveloperInfo.INFO_TEXT[pageIndex].length; i++) {
      Bytes.graphics.drawString(DeveloperInfo.INFO_TEXT[pageIndex][i], 120, 67 + (i * 20), 17);
    }

  }

  void drawPageIndicator() {

    // The arrows default to their normal images, and the last page-key release decides which one
    // shows pressed.
    Image left = arrowLeft;
    Image right = arrowRight;

    switch (scrollState) {
      case statePageUp:
        left = arrowLeftPressed;
        break;
      case statePageDown:
        right = arrowRightPressed;
        break;
      default:
        break;
    }
    Bytes.drawImage(left, ARROW_LEFT_X, ARROW_Y);
    // right arrow is the left arrow image drawn mirrored
    Bytes.graphics.drawRegion(right,
            0,
            0,
            right.getWidth(),
            right.getHeight(),
            2,
            ARROW_RIGHT_X,
            ARROW_Y,
            0);

    // barX is derived from the value drawNumber returns after drawing the page count at COUNT_X,
    // together with the bar's width and 3. The bar and then the 1-based current page number are
    // drawn from barX.
    int barX = COUNT_X - (GameCanvas.drawNumber(COUNT_X, COUNT_Y, numberDigits, pageCount, 3, DIGIT_GAP) + numberBar.getWidth()) + 3;
    Bytes.drawImage(numberBar, barX, NUMBER_BAR_Y);
    GameCanvas.drawNumber(barX, COUNT_Y, numberDigits, pageIndex + 1, 3, DIGIT_GAP);

  }


  void drawScrollbar() {
    Bytes.drawImage(lineDivider, DIVIDER_X, THUMB_START_Y);
    Image upArrow = scrollUpButton;
    Image downArrow = scrollDownButton;
    Bytes.drawImage(downArrow, SCROLL_DOWN_X, SCROLL_DOWN_Y);
    Bytes.drawImage(upArrow, SCROLL_BUTTON_X, SCROLL_UP_Y);
    int offset = 0;
    // The thumb stays at the track top unless the view has scrolled. Its offset uses the same
    // offset·159/gap mapping as the hit tests.
    if (scrollOffset > 0 && lines.lineCount() >= visibleLines) {
      int gap = lines.lineCount() - visibleLines;
      offset = (scrollOffset * SCROLL_TRACK_LEN) / gap;
    }
    Bytes.drawImage(scrollThumb, SCROLL_THUMB_X, THUMB_START_Y + offset);
  }


}
