/*
 * Shows a title screen that cycles three title images on a timer, slides the start button and
 * stage number off to the left, and after a fixed count of updates hands control to another
 * screen. The constructor resets the static frame counter and phase, starts music, loads the
 * images and reads the saved stage, so it must run before update and render. update advances the
 * timed animation counter and the phase, and render uses that counter to pick the image.
 * releaseResources clears every image field.
 */
import javax.microedition.lcdui.Image;

class TitleScreen extends BaseScreen {
  static final int stateIdle = 0;
  static final int stateStart = 1;
  static final int stateShow = 2;
  static final int stateEnd = 3;
  static int phase;
  Image extraImage1;
  Image extraImage2;
  static int frameCount;
  Image gameStartImage;
  Image titleImage;
  Image titleImage1;
  Image titleImage0;
  static int stageNumber;
  Image number5ObjImage;
  Image number5W13Image;
  static final int originX = 0;
  static final int rightEdgeX = 230;
  static final int midY = 90;
  static final int startX = 0;
  static final int startY = 17;
  static final int endX = 131;
  static final int endY = 207;
  static final int stepA = 2;
  static final int stepB = 20;
  static final int stepC = 10;
  static final int offsetA = 0;
  static final int offsetB = 11;
  static final int widthLimit = 230;
  static final int fadeStep = 4;
  static int animFrame;
  static boolean blinkOn;
  int renderFrames = 0;
  int slideX = 0;
  static long lastFrameTime;
  static long lastBlinkTime;

  TitleScreen() {
    LevelData2.currentIndex = 0;
    this.phase = 0;
    this.frameCount = 0;
    GameCanvas.playMusic(10, false);
    loadImages();
    // The stored stage is shown plus one, so a stored 0 displays as 1.
    this.stageNumber = GameController.storage.getStage() + 1;
  }

  void loadImages() {
    this.titleImage = Bytes.loadImage("Menu_Title.png");
    this.titleImage1 = Bytes.loadImage("Menu_Title1.png");
    this.titleImage0 = Bytes.loadImage("Menu_Title0.png");
    this.gameStartImage = Bytes.loadImage("Game_Start.png");
    this.number5ObjImage = Bytes.loadImage("Number_5_Obj_1.png");
    this.number5W13Image = Bytes.loadImage("Number_5_W13.png");
  }

  void releaseResources() {
    this.titleImage = null;
    this.titleImage1 = null;
    this.titleImage0 = null;
    releaseImages();
  }

  void releaseImages() {
    this.extraImage1 = null;
    this.extraImage2 = null;
    this.gameStartImage = null;
    this.number5ObjImage = null;
    this.number5W13Image = null;
  }

  int handleKeyPress(Tally2 event) {
    return 0;
  }

  /**
   * Returns -1 for the first nine calls. On the tenth call the phase moves from 0 to 1. On the
   * eleventh it moves to 2 and changes screen, and later calls just return 0.
   */
  int update(int x, int y) {
    long frameNow = System.currentTimeMillis();
    long blinkNow = System.currentTimeMillis();
    // The timestamps are static and start at 0, so the first call in the program fires both timers
    // at once.
    if (frameNow - lastFrameTime >= 200L) {
      lastFrameTime = frameNow;
      this.animFrame += 1;
    }
    if (blinkNow - lastBlinkTime >= 1000L) {
      lastBlinkTime = blinkNow;
      this.blinkOn = this.blinkOn ? false : true;
    }
    super.update(x, y);
    frameCount += 1;
    if (frameCount < 10) {
      return -1;
    }
    switch (this.phase) {
      case 0:
        this.phase = 1;
        break;
      case 1:
        this.phase = 2;
        GameController.changeScreen(2, 1, 2, 0, true);
        break;
    }
    return 0;
  }

  int render(int x, int y) {
    // animFrame advances every 200 ms, so each title image stays up for about 200 ms in a 600 ms
    // cycle.
    if (this.animFrame % 3 == 0) {
      Bytes.drawImage(this.titleImage, MenuScreen.title1X, MenuScreen.title1Y);
    }
    if (this.animFrame % 3 == 1) {
      Bytes.drawImage(this.titleImage0, MenuScreen.title1X, MenuScreen.title1Y);
    }
    if (this.animFrame % 3 == 2) {
      Bytes.drawImage(this.titleImage1, MenuScreen.title1X, MenuScreen.title1Y);
    }
    this.renderFrames += 1;
    // After ten renders, slideX equals 10 times (renderFrames minus 10). For example, render 11
    // gives 10, and render 34 reaches 240, where the clamp below holds it.
    if (this.renderFrames > 10) {
      this.slideX += 10;
    }
    if (this.slideX > 240) {
      this.slideX = 240;
    }
    drawStartButton(BaseScreen.animator.left - this.slideX, BaseScreen.animator.top);
    return 0;
  }

  void drawStartButton(int x, int y) {
    ClipHelper.moveClip(new Rect());
    Bytes.graphics.setColor(0);
    Bytes.drawImage(this.gameStartImage, x + 2, y + 20);
    int numberWidth = GameCanvas.drawNumber(x + 230, y + 4, this.number5W13Image, stageNumber, 3, -1);
    // Places the icon just left of the digits using the width drawNumber returns. With numberWidth
    // 20 and an icon 15 wide, it lands at x plus 196.
    Bytes.drawImage(this.number5ObjImage, x + 230 - (numberWidth + this.number5ObjImage.getWidth()) + 1, y + 11);
  }
}
