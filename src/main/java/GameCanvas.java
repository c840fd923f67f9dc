/*
 * Full-screen MIDP canvas that runs the game. The constructor records the screen size, builds the
 * config, clocks and a GameController through initGame, then starts a thread whose run loop
 * repaints after a short sleep. Each paint stores the Graphics in the static Bytes.graphics, so
 * the static drawing helpers here draw into it, then updates and draws the controller's frame. Key
 * and pointer events are wrapped in small holder objects and routed to the controller. Hiding the
 * canvas stops music and shows a paused prompt until key -5 resumes play; other static helpers
 * play sounds through MMAPI players.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

class GameCanvas extends Canvas implements Runnable {

  static final int TYPE_NONE;
  static final int TYPE_CHAR;
  static final int TYPE_EXTRA;
  static final int TYPE_NEW;
  static boolean musicStopped = false;
  static boolean musicLoop = false;
  static int currentSound;
  static int soundIndex = 0;
  /**
   * Each index matches a SOUND_* constant and the same index in soundIsWav; a sound is read from
   * the resource /sound/<name>.mid or /sound/<name>.wav.
   */
  static String soundNames[] = { "bgm_game_01", "bgm_game_02", "bgm_game_03",
    "bgm_menu", "bgm_warning", "sonew_logo_1", "sonew_logo_2", "sound_01",
    "sound_02", "sound_03", "sound_04", "sound_09", "sound_11", "sound_12",
    "sound_18" };
  static final int SOUND_BGM_GAME_01 = 0;
  static final int SOUND_BGM_GAME_02 = 1;
  static final int SOUND_BGM_GAME_03 = 2;
  static final int SOUND_BGM_MENU = 3;
  static final int SOUND_BGM_WARNING = 4;
  static final int SOUND_LOGO_1 = 5;
  static final int SOUND_LOGO_2 = 6;
  static final int SOUND_01 = 7;
  static final int SOUND_02 = 8;
  static final int SOUND_03 = 9;
  static final int SOUND_04 = 10;
  static final int SOUND_09 = 11;
  static final int SOUND_11 = 12;
  static final int SOUND_12 = 13;
  static final int SOUND_18 = 14;
  // 0 = MIDI resource, 1 = WAV resource
  static byte soundIsWav[] = { 0, 0, 0, 0, 0, 1, 0, 1, 1, 1, 1, 0, 0, 0, 0 };
  /**
   * The single music player; playMusic closes it and builds a new one on every call.
   */
  static Player currentPlayer = null;
  /**
   * Per-index cache of effect players filled by loadSound; its length of 15 matches soundNames.
   */
  static Player players[] = new Player[15];
  public static GameCanvas instance;
  static ZCMidlet midlet;
  /**
   * Starts true; the run loop opens the portal request and destroys the midlet only after other
   * code sets it to false, then sets it back to true.
   */
  static boolean exitRequested;
  static boolean useCache = false;
  static boolean cacheReady = false;
  Font font;
  boolean running;
  boolean paused;
  /**
   * Frame counters the run loop wraps: frameTick cycles through 0 to 19 and frameTick2 through 0
   * to 79.
   */
  static int frameTick;
  static int frameTick2;
  static final int SCREEN_HALF_W = 16;
  static final int SCREEN_MARGIN = 40;
  static final int SCREEN_PAD = 16;
  static ConfigData config;
  static ElapsedTimer appClock;
  static ElapsedTimer playClock;
  static ElapsedTimer roundClock;
  ClipHelper loader;
  ElapsedTimer rootClock;
  GameController sceneManager;

  static {
    TYPE_NONE = 0;
    TYPE_CHAR = 1;
    TYPE_EXTRA = 2;
    TYPE_NEW = 3;
    exitRequested = true;
    frameTick = 0;
    frameTick2 = 0;
    config = null;
    appClock = null;
    playClock = null;
    roundClock = null;
  }

  /**
   * Draws a region of the image to (i, j) with Bytes.graphics: source x, y, width and height are
   * j1, k1, l1 and i2, the sprite transform is i1, and the anchor is 0; k and l only gate the
   * call, so nothing is drawn when either is zero or negative.
   */
  static void drawImageRegion(int i, int j, int k, int l, Image image,
      int i1, int j1, int k1, int l1, int i2) {
    if (k <= 0 || l <= 0) {
      return;
    } else {
      Bytes.graphics.drawRegion(image, j1, k1, l1, i2, i1, i, j, 0);
      return;
    }
  }

  /**
   * Draws value with an image strip of ten equal-width digit cells and returns the drawn width.
   * For example, a 100-pixel-wide strip gives 10-pixel digits; with gap 2, the value 123 is 3*12-2
   * = 34 wide, and align 2 starts it at x-17.
   */
  static int drawNumber(int x, int y, Image image, int value, int align, int gap) {
    char digits[] = new char[10];
    String s = "";
    String text = TextUtil.intToChars(value, digits, 10);
    int count = text.length();
    int imageWidth = image.getWidth();
    int height = image.getHeight();
    int digitWidth = imageWidth / 10;
    int width = count * (digitWidth + gap) - gap;
    int left;
    // Align 1 puts the left edge at x, 2 centres the number on x, 3 ends its last pixel at x; any
    // other value draws nothing and returns 0.
    switch (align) {
      case 1:
        left = x;
        break;

      case 2:
        left = x - (width >> 1);
        break;

      case 3:
        left = x - (width - 1);
        break;

      default:
        return 0;
    }
    for (int n = 0; n < count; n++) {
      try {
        // digits[n]-48 turns a character '0' to '9' into its cell index in the strip; a failing
        // draw is logged and the remaining digits are still drawn.
        Bytes.graphics.drawRegion(image, (digits[n] - 48) * digitWidth, 0, digitWidth, height,
          0, left + n * (digitWidth + gap), y, 0);
      } catch (Exception exception1) {
        System.out.println("DrawImgNumber Error!");
      }
    }

    return width;
  }

  /**
   * Tests whether the segment from start to end touches rect, edges included, with integer maths
   * only.
   */
  static boolean segmentIntersectsRect(Point2 start, Point2 end,
      Rect rect) {
    int minX = start.x;
    int maxX = end.x;
    int minY = start.y;
    int maxY = end.y;
    // Orders the coordinates so minX <= maxX and minY <= maxY, whichever end is which.
    if (minX > maxX) {
      minX = end.x;
      maxX = start.x;
    }
    if (minY > maxY) {
      minY = end.y;
      maxY = start.y;
    }
    // The bounding boxes do not overlap, so the segment cannot touch the rect.
    if (minX > rect.right || maxX < rect.left || minY > rect.bottom || maxY < rect.top) {
      return false;
    }
    // A horizontal or vertical segment whose box overlaps the rect must cross it.
    if (minX == maxX || minY == maxY) {
      return true;
    }
    // If the segment's x span lies within the rect's width, or its y span within the rect's
    // height, the overlapping boxes already prove a crossing.
    if (minX >= rect.left && maxX <= rect.right || minY >= rect.top
        && maxY <= rect.bottom) {
      return true;
    }
    // slope in thousandths, then the line's y at the rect's left and right edges
    int slope = 1000 * (end.y - start.y) / (end.x - start.x);
    // end.x differs from start.x here, because the vertical case returned earlier. Example: (0,0)
    // to (10,20) gives slope 2000 and intercept 0, so a rect with left edge 5 gets leftY 10;
    // results are truncated to whole pixels.
    int intercept = start.y - slope * start.x / 1000;
    int leftY = rect.left * slope / 1000 + intercept;
    int rightY = rect.right * slope / 1000 + intercept;
    return leftY >= rect.top && leftY <= rect.bottom && minX <= rect.left
      || rightY >= rect.top && rightY <= rect.bottom && maxX >= rect.right;
  }

  /**
   * Creates and caches the player for sound i on first use, then prefetches it so a later
   * playEffect can start at once; any failure, such as a missing resource, is swallowed.
   */
  static void loadSound(int i) {
    currentSound = i;
    String contentType = "";
    String extension = "";
    if (soundIsWav[i] == 0) {
      extension = ".mid";
      contentType = "audio/midi";
    } else {
      extension = ".wav";
      contentType = "audio/x-wav";
    }
    Object obj;
    try {
      if (players[currentSound] == null
          && extension != "" && contentType != "") {
        String path = new StringBuffer().append("/sound/")
          .append(soundNames[i]).append(extension).toString();
        obj = GameCanvas.class.getResourceAsStream(path);
        players[currentSound] = Manager.createPlayer(
          ((java.io.InputStream) (obj)), contentType);
      }
      players[currentSound].prefetch();
    } catch (Exception exception) {
    }
  }

  /**
   * Plays a cached effect once; it does nothing if loadSound has not created players[i].
   * musicStopped becomes true whether or not anything played.
   */
  static void playEffect(int i) {
    try {
      if (players[i] != null) {
        players[i].setLoopCount(1);
        players[i].start();
      }
    } catch (Exception exception) {
    }
    musicStopped = true;
  }

  static void playMusic(int i, boolean loop) {
    // stopMusic nulls currentPlayer, so a new player is normally created below for sound i.
    stopMusic();
    currentSound = i;
    String contentType = "";
    String extension = "";
    if (soundIsWav[i] == 0) {
      extension = ".mid";
      contentType = "audio/midi";
    } else {
      extension = ".wav";
      contentType = "audio/x-wav";
    }
    Object obj;
    try {
      if (currentPlayer == null && extension != ""
          && contentType != "") {
        String path = new StringBuffer().append("/sound/")
          .append(soundNames[i]).append(extension).toString();
        obj = GameCanvas.class.getResourceAsStream(path);
        currentPlayer = Manager.createPlayer(((java.io.InputStream) (obj)), contentType);
      }
      currentPlayer.prefetch();
      if (currentPlayer != null) {
        if (loop) {
          // A loop count of -1 makes the MMAPI player repeat until stopped.
          currentPlayer.setLoopCount(-1);
        } else {
          currentPlayer.setLoopCount(1);
        }
        // The player is prepared in every case but only starts when the volume setting reads 1.
        if (Settings2.getVolume() == 1) {
          currentPlayer.start();
        }
      }
    } catch (Exception exception) {
    }
    // Only a MIDI track clears musicStopped; a WAV played this way leaves the flag as it was.
    if (soundIsWav[i] == 0) {
      musicStopped = false;
    }
    musicLoop = loop;
  }

  /**
   * Stops, deallocates and closes the music player, then drops it so the next playMusic creates a
   * new one.
   */
  static void stopMusic() {
    try {
      if (currentPlayer != null) {
        currentPlayer.stop();
        currentPlayer.deallocate();
        currentPlayer.close();
        currentPlayer = null;
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    musicStopped = false;
  }

  static void vibrateFor(int ms) {
    ZCMidlet.display.vibrate(ms);
  }

  static int openUrl(String url) {
    try {
      midlet.platformRequest(url);
      return 0;
    } catch (Exception e) {
      return -1;
    }
  }

  /**
   * Records the screen size only after switching to full-screen mode, so Bytes.screenWidth and
   * screenHeight cover the whole display. initGame runs before the loop thread starts, so the
   * first paint finds the controller built, unless initGame returned early.
   */
  public GameCanvas(ZCMidlet zcmidlet) {
    font = Font.getFont(0, 0, 8);
    running = false;
    paused = false;
    loader = null;
    rootClock = null;
    sceneManager = null;
    midlet = zcmidlet;
    instance = this;
    setFullScreenMode(true);
    Bytes.screenWidth = getWidth();
    Bytes.screenHeight = getHeight();
    running = true;
    initGame();
    (new Thread(this)).start();
  }

  public static void drawMemoryInfo(Graphics g) {
    // Used memory is total minus free, all in kilobytes.
    long totalKb = Runtime.getRuntime().totalMemory() / 1024L;
    long freeKb = Runtime.getRuntime().freeMemory() / 1024L;

    g.setColor(0xff0000);
    g.drawString("Use:" + (totalKb - freeKb) + " Total:" + totalKb + " Free:" + freeKb, 10, 10, 0);
  }

  protected void paint(Graphics g) {
    // Static helpers such as drawNumber draw through Bytes.graphics, so it must point at this
    // paint's Graphics before the controller draws.
    Bytes.graphics = g;
    Bytes.graphics.setFont(font);
    // While paused, the whole screen is filled black and two centred lines of white text are drawn
    // instead of the game.
    if (paused) {
      Bytes.graphics.setColor(0, 0, 0);
      Bytes.graphics.setClip(0, 0, Bytes.screenWidth, Bytes.screenHeight);
      Bytes.graphics.fillRect(0, 0, Bytes.screenWidth,
          Bytes.screenHeight);
      Bytes.graphics.setColor(255, 255, 255);
      Bytes.graphics.drawString("按确认键", Bytes.screenWidth / 2,
        Bytes.screenHeight / 2 - 10, Graphics.HCENTER | Graphics.TOP);
      Bytes.graphics.drawString("继续游戏", Bytes.screenWidth / 2,
        Bytes.screenHeight / 2 + 10, Graphics.HCENTER | Graphics.TOP);
      return;
    }
    if (!running) {
      return;
    } else {
      // Game logic advances once per paint, so the update rate follows the repaint rate of the run
      // loop.
      sceneManager.updateFrame(0, 0);
      sceneManager.draw(0, 0);
      return;
    }
  }

  /**
   * Endless loop: advance the counters, repaint and wait for the paint to finish, then sleep.
   */
  public void run() {
    do {
      frameTick++;
      if (frameTick >= 20) {
        frameTick = 0;
      }
      frameTick2++;
      if (frameTick2 >= 80) {
        frameTick2 = 0;
      }
      repaint();
      serviceRepaints();
      try {
        // Screens 0 and 17 use a fixed 140 ms delay. Elsewhere the delay is 60-(speed-5)*10 ms:
        // speed 5 gives 60 ms, 3 gives 80 ms, 7 gives 40 ms. A speed above 11 makes the value
        // negative, so sleep throws and the exception is printed.
        if (GameController.lastScreen == 0
            || GameController.lastScreen == 17) {
          Thread.sleep(140L);
        } else {
          Thread.sleep(60 - (Settings2.getPointerSpeed() - 5) * 10);
        }
      } catch (Exception exception) {
        exception.printStackTrace();
      }
      if (!exitRequested) {
        try {
          midlet.platformRequest("http://wap.portal.example");
        } catch (Exception ex) {
        }
        midlet.destroyApp(true);
        exitRequested = true;
      }
    } while (true);
  }

  /**
   * Restarts the loop and picks music from the current screen: bgm_menu, looping, for the listed
   * menu-type screens, or bgm_game_01 on screen 2 unless GameScreen2.stopped is set.
   */
  public void resumeGame() {
    running = true;
    if (GameController.getCurrentScreen() == 3
        || GameController.getCurrentScreen() == 1
        || GameController.getCurrentScreen() == 4
        || GameController.getCurrentScreen() == 5
        || GameController.getCurrentScreen() == 19
        || GameController.getCurrentScreen() == 20
        || GameController.getCurrentScreen() == 21
        || GameController.getCurrentScreen() == 15
        || GameController.getCurrentScreen() == 8
        || GameController.getCurrentScreen() == 7
        || GameController.getCurrentScreen() == 9
        || GameController.getCurrentScreen() == 17) {
      playMusic(3, true);
    } else if (GameController.getCurrentScreen() == 2
        && !GameScreen2.stopped) {
      playMusic(0, true);
    }
  }

  protected void showNotify() {
  }

  /**
   * Called when the canvas leaves the screen: logic stops, both this class's music and
   * LogoScreen's are stopped, and paint switches to the pause prompt.
   */
  protected void hideNotify() {
    running = false;
    stopMusic();
    LogoScreen.stopMusic();
    paused = true;
  }

  /**
   * Setup order matters: the ClipHelper must reset before the clocks and controller are built, and
   * a failure at either step returns early and leaves the later fields null.
   */
  void initGame() {
    config = new ConfigData();
    config.phone = "0000000000";
    loader = new ClipHelper();
    if (!loader.reset(false)) {
      return;
    }
    rootClock = new ElapsedTimer();
    appClock = new ElapsedTimer();
    appClock.start(rootClock, 0);
    sceneManager = new GameController();
    if (!sceneManager.init()) {
      return;
    } else {
      // The cast to int comes before % 32768, so the seed can be negative, from -32767 to 32767.
      Bytes.setSeed((int) System.currentTimeMillis() % 32768);
      return;
    }
  }

  protected void keyPressed(int keyCode) {
    Tally2 tally2 = new Tally2();
    tally2.value = keyCode;
    if (paused) {
      // While paused, only key code -5 is acted on; it restarts music and clears the pause, and
      // every other key is dropped.
      if (keyCode == -5) {
        resumeGame();
        paused = false;
        return;
      }
    } else {
      sceneManager.routeEvent(tally2);
    }
  }

  /**
   * Releases always reach the controller, even while paused, and clear ObstacleScreen.pressed
   * first.
   */
  protected void keyReleased(int keyCode) {
    Tally2 tally2 = new Tally2();
    tally2.value = keyCode;
    ObstacleScreen.pressed = false;
    sceneManager.dispatchEvent(tally2);
  }

  /**
   * Pointer coordinates travel in fields a and b of an IntTriple.
   */
  protected void pointerPressed(int x, int y) {
    IntTriple intTriple2 = new IntTriple();
    intTriple2.a = x;
    intTriple2.b = y;
    sceneManager.routePointerDown(intTriple2);
  }

  protected void pointerDragged(int x, int y) {
    IntTriple intTriple2 = new IntTriple();
    intTriple2.a = x;
    intTriple2.b = y;
    sceneManager.routePointerMove(intTriple2);
  }

  protected void pointerReleased(int x, int y) {
    IntTriple intTriple2 = new IntTriple();
    intTriple2.a = x;
    intTriple2.b = y;
    sceneManager.routePointerUp(intTriple2);
  }

  /**
   * Settings holder: buffer has room for 40 chars, code for 3 bytes, and phone is filled in by
   * initGame.
   */
  class ConfigData {

    String title = "";
    String subtitle = "";
    char buffer[];
    String phone;
    byte type;
    byte code[];

    ConfigData() {
      buffer = new char[40];
      code = new byte[3];
    }
  }
}
