/*
 * A scrollable level-selection screen that shows at most five levels from the stored level data at
 * a time, with a blinking cursor, a scroll bar, a footer of three values for the selected level
 * and a timer-style number at the top. Key presses and pointer events move the shared static
 * selectedIndex and scrollOffset, pulling the selection or the window back so that selectedIndex
 * minus scrollOffset stays in 0..4 after each move. Confirming a level whose stored state is
 * nonzero records it in storage and changes to screen 7, while back goes to screen 4. render must
 * call loadLevelInfo for each visible row before drawLevelRow, because the row drawing reads the
 * per-row fields that loadLevelInfo overwrites. update advances the wall-clock title animation,
 * the blink phase and the cursor animation once per call.
 */
import javax.microedition.lcdui.Image;

class LevelSelectScreen extends BaseScreen {
   /**
    * Same code as the key case that moves the selection down, though handleKeyPress tests the
    * literal value.
    */
   static final int downKeyCode = -2;
   /**
    * levelStars, roundTotal, roundsDone, starsState and currentLevel are scratch values that
    * loadLevelInfo overwrites for each drawn row, so after render they describe the last visible
    * row.
    */
   int levelStars;
   /**
    * Indexed by absolute level index; drawLevelRow treats 0, 1 and 2 as the row styles, and an
    * entry is only written when its row is loaded during render.
    */
   int[] levelStates = new int[10];
   int roundTotal;
   int roundsDone;
   int starsState;
   int currentLevel;
   boolean inputLocked;
   Image bannerImage;
   Image menuImage;
   Image scrollTrackImage;
   Image scrollUpImage;
   Image scrollDownImage;
   Image scrollThumbImage;
   Image titleFrame0;
   Image titleFrame1;
   Image titleFrame2;
   Image separatorImage;
   Image lvChoice01Image;
   Image lvChoice01bImage;
   Image lvChoice02Image;
   Image lvChoice03Image;
   Image lvChoice04Image;
   Image lvChoice05Image;
   Image lvChoice06Image;
   Image scoreSheet1Image;
   Image scoreSheet2Image;
   Image backgroundImage;
   Image digitsImage;
   Image progressBarImage;
   Image number5ObjImage;
   Image number5W13Image;
   Image number4ObjImage;
   Image cashIcon;
   Image numberW10Image;
   Image cashMultiplyIcon;
   Image numberDigitsImage;
   AnimationPlayer cursorAnimation;
   /**
    * Absolute index of the level in the top visible row; static like selectedIndex, so it is
    * shared by all instances, and the constructor resets both to 0.
    */
   static int scrollOffset;
   static int selectedIndex;
   /**
    * Set when a pointer press lands on the scroll thumb; the next pointer release only clears it
    * and is otherwise ignored as a tap.
    */
   static boolean dragging;
   /**
    * Thumb top minus the press y, added to later touch y values so the thumb keeps the point where
    * it was grabbed.
    */
   static int dragOffset;
   /**
    * Counts update calls; every seventh call flips blinkPhase between 0 and 1, which moves the
    * state-1 row icon down by one pixel.
    */
   static int blinkTick;
   static int blinkPhase;
   /**
    * Layout positions in pixels; the drawing and hit-testing code repeats these values as
    * literals, so changing one here does not move anything by itself.
    */
   static final int firstTierX = 0;
   static final int headerX = 29;
   static final int headerY = 10;
   static final int panelPadding = 12;
   static final int panelInset = 6;
   static final int panelGap = 8;
   static final int panelHeaderX = 28;
   static final int panelStep = 1;
   static final int labelOffset = 3;
   static final int origin = 0;
   static final int scrollButtonX = 216;
   static final int scrollUpY = 70;
   static final int scrollBarX = 216;
   static final int scrollBarTop = 86;
   static final int scrollDownY = 234;
   static final int scrollThumbX = 211;
   static final int scrollTrackX = 221;
   static final int thumbTopY = 86;
   /**
    * The thumb can travel 148 minus the thumb image height, which is the divisor of every
    * thumb-position formula.
    */
   static final int scrollTrackHeight = 148;
   static final int maxRows = 5;
   static final int rowX = 20;
   static final int rowTop = 91;
   /**
    * With a row height of 25 this leaves a 5-pixel gap between row hit boxes, so a tap in a gap
    * selects nothing.
    */
   static final int rowSpacing = 30;
   static final int buttonWidth = 180;
   static final int rowHeight = 25;
   static final int footerY = 255;
   static final int dragLeft = 10;
   static final int dragTop = 78;
   static final int dragWidth = 197;
   static final int dragHeight = 167;
   static final int scrollPad = 6;
   static final int level0X = 74;
   static final int level0Gap = 9;
   static final int level1X = 77;
   static final int level1Gap = 7;
   static final int starsX = 94;
   static final int starsGap = 9;
   static final int starScoreX = 142;
   static final int starIndexOffset = 3;
   static final int starScoreX2 = 142;
   static final int starScoreY2 = 3;
   static final int starScoreX3 = 142;
   static final int starScoreY3 = 8;
   static final int level2X = 149;
   static final int level2Gap = 13;
   static final int level2Right = 162;
   static final int level2Y = 9;
   static final int cursorOffsetX = 23;
   static final int cursorOffsetY = 14;
   static final int blinkPeriod = 7;
   static final int blinkPhases = 2;
   static final int labelX = 29;
   static final int labelY = 57;
   static final int separatorX1 = 75;
   static final int separatorY = 83;
   static final int separatorX2 = 150;
   static final int separatorRowY = 83;
   static final int chartX = 15;
   static final int footerRowY = 260;
   static final int secondColumnX = 87;
   static final int secondColumnRowY = 260;
   static final int thirdColumnX = 159;
   static final int thirdColumnRowY = 260;
   static final int digitX1 = 46;
   static final int digitRowY = 266;
   static final int digitX2 = 118;
   static final int digitRowY2 = 266;
   static final int digitX3 = 190;
   static final int digitRowY3 = 266;
   static final int cashY = 8;
   static final int cashRightX = 185;
   static final int backButtonX = 12;
   static final int backButtonY = 246;
   /**
    * The bottom bar runs from here to the 240x24 banner's lower edge; handlePointerUp splits taps
    * there into 80-pixel columns.
    */
   static final int bannerY = 296;
   /**
    * Passed with blackColor to loadTintedImage to build the footer's digit strip.
    */
   static final int textColor = ColorBits.packRgb888(52, 82, 24);
   static final int blackColor = ColorBits.packRgb888(0, 0, 0);
   static final String[][] tierNames = new String[][]{
      new String[]{"金泡泡"},
      new String[]{"银泡泡"},
      new String[]{"铜泡泡"},
      new String[]{"A"},
      new String[]{"B"},
      new String[]{"C"},
      new String[]{"D"}
   };
   static boolean inputPaused;
   /**
    * Incremented once per 200 ms in update; render draws title frame animFrame % 3.
    */
   static int animFrame;
   /**
    * Flipped once per 1000 ms in update.
    */
   static boolean toggleFlag;
   static long lastAnimTime;
   static long lastToggleTime;

   /**
    * Reports the shared selected level index.
    */
   int getResult() {
      return selectedIndex;
   }

   LevelSelectScreen() {
      System.out.println("实例化 CMainViewSelLv。。。。");
      // The cursor animation takes its timing from the application clock and its frames from the
      // script file.
      this.cursorAnimation = new AnimationPlayer();
      this.cursorAnimation.setListener(GameCanvas.appClock);
      this.cursorAnimation.parseStream("ani_check_2.txt");
      this.number5ObjImage = Bytes.loadImage("Number_5_Obj_1.png");
      this.number5W13Image = Bytes.loadImage("Number_5_W13.png");
      this.number4ObjImage = Bytes.loadImage("Number_4_Obj.png");
      this.lvChoice03Image = Bytes.loadImage("Lvchoice_Obj_03.png");
      this.lvChoice04Image = Bytes.loadImage("Lvchoice_Obj_04.png");
      this.lvChoice02Image = Bytes.loadImage("Lvchoice_Obj_02.png");
      this.digitsImage = Bytes.loadImage("Number_2_W7.png");
      this.progressBarImage = Bytes.loadImage("Number_2_Bar.png");
      this.scoreSheet2Image = Bytes.loadImage("Score_Regular_2_W30.png");
      this.scoreSheet1Image = Bytes.loadImage("Score_Regular_1_W30.png");
      // Each new instance starts with the first level selected and the list scrolled to the top.
      scrollOffset = 0;
      selectedIndex = 0;
      this.bannerImage = Bytes.loadImage("Nevi_All_H24.png");
      this.loadScrollImages();
      this.menuImage = Bytes.loadImage("Menu__1_2.png");
      this.separatorImage = Bytes.loadImage("Obj_05_Line.png");
      this.lvChoice01Image = Bytes.loadImage("Lvchoice_Obj_01.png");
      this.scoreSheet1Image = Bytes.loadImage("Score_Regular_1_W30.png");
      this.lvChoice05Image = Bytes.loadImage("Lvchoice_Obj_05.png");
      // A copy of the digit strip tinted for the footer, while digitsImage stays untinted for row
      // scores.
      this.numberDigitsImage = Bytes.loadTintedImage("Number_2_W7.png", blackColor, textColor);
      this.lvChoice06Image = Bytes.loadImage("Lvchoice_Obj_06.png");
      this.backgroundImage = Bytes.loadImage("Menu_Bg_04.png");
      this.lvChoice01bImage = Bytes.loadImage("Lvchoice_Obj_01_1.png");
      this.cashIcon = Bytes.loadImage("Number_1_Cash.png");
      this.numberW10Image = Bytes.loadImage("Number_1_W10.png");
      this.cashMultiplyIcon = Bytes.loadImage("Number_1_Cash_x.png");
      if(GameController.storage.getLevelData() == null) {
         return;
      }
   }

   /**
    * Reads the state recorded when that level was last drawn; a level never drawn still holds the
    * array default 0, which blocks entry.
    */
   int getSelectedLevelState() {
      return this.levelStates[selectedIndex];
   }

   /**
    * Drops the cursor animation and the row-drawing images; releaseResources calls this first,
    * then drops the rest.
    */
   void releaseImages() {
      this.cursorAnimation = null;
      this.number5ObjImage = null;
      this.number5W13Image = null;
      this.number4ObjImage = null;
      this.lvChoice03Image = null;
      this.lvChoice04Image = null;
      this.lvChoice02Image = null;
      this.digitsImage = null;
      this.progressBarImage = null;
      this.scoreSheet2Image = null;
      this.scoreSheet1Image = null;
   }

   /**
    * Turns a visible row number into an absolute level index, for example row 2 with scrollOffset
    * 3 gives level 5, then fills the scratch fields from level data, and takes starsState from the
    * pack loader keyed by the level and its score.
    */
   void loadLevelInfo(int row) {
      this.currentLevel = row + scrollOffset;
      PackLoader loader = GameController.storage.getLevelManager();
      PackInfoManager info = GameController.storage.getLevelData();
      this.levelStates[this.currentLevel] = info.isUnlocked(this.currentLevel);
      this.levelStars = info.getScore(this.currentLevel);
      this.roundTotal = info.countLevels(this.currentLevel);
      this.roundsDone = info.countDone(this.currentLevel);
      this.starsState = loader.readSlot(this.currentLevel, this.levelStars);
   }

   /**
    * Whatever the flag, the cursor animation is started again, so the false-then-true pairs around
    * each selection change restart the cursor.
    */
   void setInputActive(boolean inputLocked) {
      this.inputLocked = inputLocked;
      this.cursorAnimation.start(true);
   }

   /**
    * Held keys have no effect.
    */
   int handleKeyHold(Tally2 event) {
      return 0;
   }

   /**
    * The coordinates are not used; the blink counter and the cursor animation each advance one
    * step per call.
    */
   int advanceBlink(int x, int y) {
      blinkTick++;
      if(blinkTick >= 7) {
         blinkPhase ^= 1;
         blinkTick = 0;
      }

      this.cursorAnimation.update();
      return 0;
   }

   /**
    * x and y are the row's top-left corner, and index is the absolute level whose state picks the
    * style; the level number comes from currentLevel, so loadLevelInfo must run for this row
    * first.
    */
   int drawLevelRow(int x, int y, int index) {
      Bytes.drawImage(this.number4ObjImage, x + 0 - 3, y + 12);
      Bytes.drawImage(this.number5ObjImage, x + 6 - 3, y + 8);
      GameCanvas.drawNumber(x + 28 + 3, y + 1 + 3, this.number5W13Image, this.currentLevel + 1, 1, 0);
      switch(this.levelStates[index]) {
      case 0:
         Bytes.drawImage(this.lvChoice04Image, x + 74, y + 9);
         Bytes.drawImage(this.lvChoice02Image, x + 149, y + 13);
         break;
      case 1:
         // The icon is drawn one pixel lower while blinkPhase is 1.
         Bytes.drawImage(this.lvChoice03Image, x + 77, y + 7 + blinkPhase);
         Bytes.drawImage(this.lvChoice02Image, x + 149, y + 13);
         break;
      case 2:
         GameCanvas.drawNumber(x + 94 + 12, y + 9, this.digitsImage, this.levelStars, 3, 0);
         // Values 0 to 2 pick a frame from the first score sheet and 3 to 6 from the second, with
         // the frame width taken as a quarter of the second sheet; for example starsState 4 draws
         // source x = frameW, and any other value draws no icon.
         switch(this.starsState) {
         case 0:
         case 1:
         case 2: {
            int frameW = this.scoreSheet2Image.getWidth() / 4;
            int height = this.scoreSheet2Image.getHeight();
            Bytes.drawRegion(this.scoreSheet1Image, x + 142, y + 3, frameW, height, frameW * (this.starsState - 0), 0);
            return 0;
         }
         case 3:
         case 4:
         case 5:
         case 6: {
            int frameW = this.scoreSheet2Image.getWidth() / 4;
            int height = this.scoreSheet2Image.getHeight();
            Bytes.drawRegion(this.scoreSheet2Image, x + 142, y + 3, frameW, height, frameW * (this.starsState - 3), 0);
            return 0;
         }
         default:
            return 0;
         }
      default:
         break;
      }

      return 0;
   }

   /**
    * The up and down arrows load the same image file; the three title frames are loaded here as
    * well.
    */
   void loadScrollImages() {
      this.titleFrame0 = Bytes.loadImage("Menu_Title.png");
      this.titleFrame1 = Bytes.loadImage("Menu_Title0.png");
      this.titleFrame2 = Bytes.loadImage("Menu_Title1.png");
      this.scrollTrackImage = Bytes.loadImage("Obj_04_Line.png");
      this.scrollUpImage = Bytes.loadImage("Obj_02.png");
      this.scrollDownImage = Bytes.loadImage("Obj_02.png");
      this.scrollThumbImage = Bytes.loadImage("Scroll.png");
   }

   /**
    * Releases every image and the cursor animation, after which neither render nor setInputActive
    * can run until a new instance is built.
    */
   void releaseResources() {
      this.releaseImages();
      this.titleFrame0 = null;
      this.titleFrame2 = null;
      this.titleFrame1 = null;
      this.bannerImage = null;
      this.releaseScrollImages();
      this.menuImage = null;
      this.separatorImage = null;
      this.lvChoice01Image = null;
      this.scoreSheet1Image = null;
      this.lvChoice05Image = null;
      this.numberDigitsImage = null;
      this.lvChoice06Image = null;
      this.backgroundImage = null;
      this.lvChoice01bImage = null;
      this.cashIcon = null;
      this.numberW10Image = null;
      this.cashMultiplyIcon = null;
   }

   void releaseScrollImages() {
      this.scrollTrackImage = null;
      this.scrollUpImage = null;
      this.scrollDownImage = null;
      this.scrollThumbImage = null;
   }

   /**
    * Makes the selection the bottom visible row when it lies beyond the first five, for example
    * selectedIndex 7 gives scrollOffset 3 and shows levels 3 to 7; otherwise scrollOffset is left
    * as it is.
    */
   void init() {
      this.setInputActive(false);
      if(selectedIndex - 5 >= 0) {
         scrollOffset = selectedIndex - 5 + 1;
      }

      this.setInputActive(true);
   }

   /**
    * -7 returns to screen 4; -6, -5 and 53 confirm the selection; -2 and 56 move down; -1 and 50
    * move up. Any other value is ignored, and the method always returns 0.
    */
   int handleKeyPress(Tally2 event) {
      switch(event.value) {
      case -7:
         GameController.changeScreen(4, 0, 0, 0, true);
         break;
      case -6:
      case -5:
      case 53:
         GameCanvas.playMusic(8, false);
         // A nonzero stored state lets the level be entered; state 0 shows a message instead.
         if(this.getSelectedLevelState() != 0) {
            GameController.storage.updateLevel(selectedIndex);
            GameController.changeScreen(7, 0, 0, 0, true);
         } else {
            String message = "";
            GameController.showMessage("达成上一关要求，才能开启新关卡.", 0, 0);
         }
         break;
      case -2:
      case 56: {
         GameCanvas.playMusic(7, false);
         int count = GameController.storage.getLevelData().levelCount();
         this.setInputActive(false);
         ++selectedIndex;
         // Moving past the last level wraps to the first and scrolls to the top; for example with
         // 8 levels, scrollOffset 0 and selectedIndex 4, moving down gives 5, so scrollOffset
         // becomes 1 to keep it as the bottom row.
         if(selectedIndex == count) {
            scrollOffset = selectedIndex = 0;
         } else if(selectedIndex >= scrollOffset + 5) {
            scrollOffset = selectedIndex - 5 + 1;
         }

         this.setInputActive(true);
         break;
      }
      case -1:
      case 50: {
         GameCanvas.playMusic(7, false);
         int count = GameController.storage.getLevelData().levelCount();
         this.setInputActive(false);
         --selectedIndex;
         // Moving above the first level wraps to the last and shows the final five, for example 8
         // levels gives selectedIndex 7 and scrollOffset 3.
         if(selectedIndex < 0) {
            selectedIndex = count - 1;
            scrollOffset = MathUtil.max(0, count - 5);
         } else if(selectedIndex < scrollOffset) {
            scrollOffset = selectedIndex;
         }

         this.setInputActive(true);
         break;
      }
      default:
         break;
      }

      return 0;
   }

   /**
    * Tests, in order, the list area, the scroll arrows, the scroll track and the bottom bar;
    * always returns 0.
    */
   int handlePointerUp(IntTriple touch) {
      Point2 point = new Point2();
      point.x = touch.a;
      point.y = touch.b;
      PackInfoManager info = GameController.storage.getLevelData();
      // A release that ends a thumb drag is not treated as a tap.
      if(dragging) {
         dragging = false;
         return 0;
      } else {
         int count = info.levelCount();
         if(new Rect(10, 78, 10 + 197, 78 + 167).contains(point)) {
            int rows = MathUtil.min(info.levelCount(), 5);

            for(int row = 0; row < rows; ++row) {
               if(new Rect(20, 91 + row * 30, 20 + 180, 91 + row * 30 + 25).contains(point)) {
                  // A tap on the row that is already selected confirms it; a tap on another row
                  // only selects it.
                  if(selectedIndex == row + scrollOffset) {
                     if(this.getSelectedLevelState() != 0) {
                        GameController.storage.updateLevel(selectedIndex);
                        GameController.changeScreen(7, 0, 0, 0, true);
                        return 0;
                     }
                     String message = "";
                     GameController.showMessage("达成上一关要求，才能开启新关卡.", 0, 0);
                  } else {
                     this.setInputActive(false);
                     selectedIndex = row + scrollOffset;
                     this.setInputActive(true);
                     GameCanvas.playMusic(7, false);
                  }
               }
            }
         }

         // Scroll controls respond only when there are more levels than visible rows.
         if(count > 5) {
            if(new Rect(216, 70, 216 + this.scrollUpImage.getWidth(), 70 + this.scrollUpImage.getHeight()).contains(point)) {
               GameCanvas.playMusic(7, false);
               this.setInputActive(false);
               --scrollOffset;
               if(scrollOffset < 0) {
                  scrollOffset = 0;
               }

               // After scrolling up, a selection below the window moves to the new bottom row.
               if(scrollOffset + 5 <= selectedIndex) {
                  selectedIndex = scrollOffset + 5 - 1;
               }

               this.setInputActive(true);
               return 0;
            }

            if(new Rect(216, 234, 216 + this.scrollDownImage.getWidth(), 234 + this.scrollDownImage.getHeight()).contains(point)) {
               GameCanvas.playMusic(7, false);
               this.setInputActive(false);
               ++scrollOffset;
               // Scrolling down stops at count minus 5 so the last row stays filled, and a
               // selection above the window moves to the new top row.
               if(scrollOffset > count - 5) {
                  scrollOffset = count - 5;
               }

               if(selectedIndex < scrollOffset) {
                  selectedIndex = scrollOffset;
               }

               this.setInputActive(true);
               return 0;
            }

            // This area covers the track between the arrows; the arrow boxes are tested first and
            // return, so only track taps reach here.
            if(new Rect(216, 70, 216 + this.scrollUpImage.getWidth(), 70 + 164).contains(point)) {
               // same thumb position as drawn by drawScrollBar
               int thumbOffset = (148 - this.scrollThumbImage.getHeight()) * scrollOffset / (info.levelCount() - 5);
               // For example, a thumb 20 pixels high with 13 levels and scrollOffset 4 gives an
               // offset of (148 - 20) * 4 / 8 = 64.
               Rect thumb = new Rect(211, 86 + thumbOffset, 211 + this.scrollThumbImage.getWidth(), 86 + thumbOffset + this.scrollThumbImage.getHeight());
               // A tap on the thumb itself does nothing.
               if(thumb.contains(point)) {
                  return 0;
               }

               // A tap above the thumb pages up three rows and one below pages down three, each
               // clamped to the scroll range with the selection pulled into view.
               if(point.y < thumb.top) {
                  GameCanvas.playMusic(7, false);
                  this.setInputActive(false);
                  scrollOffset -= 3;
                  if(scrollOffset < 0) {
                     scrollOffset = 0;
                  }

                  if(scrollOffset + 5 <= selectedIndex) {
                     selectedIndex = scrollOffset + 5 - 1;
                  }

                  this.setInputActive(true);
                  return 0;
               }

               GameCanvas.playMusic(7, false);
               this.setInputActive(false);
               scrollOffset += 3;
               if(scrollOffset > count - 5) {
                  scrollOffset = count - 5;
               }

               if(selectedIndex < scrollOffset) {
                  selectedIndex = scrollOffset;
               }

               this.setInputActive(true);
               return 0;
            }
         }

         // Bottom bar: column 0 (x below 80) confirms the selection, column 2 (x 160 to 239)
         // returns to screen 4, and other columns do nothing.
         if(point.y >= 296) {
            switch(point.x / 80) {
            case 0:
               GameCanvas.playMusic(8, false);
               if(this.getSelectedLevelState() != 0) {
                  GameController.storage.updateLevel(selectedIndex);
                  GameController.changeScreen(7, 0, 0, 0, true);
               } else {
                  String message = "";
                  GameController.showMessage("达成上一关要求，才能开启新关卡.", 0, 0);
               }
               break;
            case 2:
               GameController.changeScreen(4, 0, 0, 0, true);
               break;
            default:
               break;
            }

            return 0;
         } else {
            return 0;
         }
      }
   }

   /**
    * Begins a thumb drag when a press lands on the thumb, which exists only with more than five
    * levels; for example a thumb top of 150 and a press at 158 give dragOffset -8.
    */
   int handlePointerDown(IntTriple touch) {
      PackInfoManager info = GameController.storage.getLevelData();
      if(info.levelCount() > 5) {
         Point2 point = new Point2();
         point.x = touch.a;
         point.y = touch.b;
         int thumbOffset = (148 - this.scrollThumbImage.getHeight()) * scrollOffset / (info.levelCount() - 5);
         Rect thumb = new Rect(211, 86 + thumbOffset, 211 + this.scrollThumbImage.getWidth(), 86 + thumbOffset + this.scrollThumbImage.getHeight());
         if(thumb.contains(point)) {
            dragging = true;
            dragOffset = thumb.top - point.y;
         }
      }

      return 0;
   }

   /**
    * Maps the clamped thumb position linearly onto 0..levelCount-5; for example a scroll range of
    * 8, a track span of 128 and thumbY 150 give 8 * 64 / 128 = 4. The selection is not moved, so
    * when it leaves the window the cursor is hidden and only its animation is restarted.
    */
   int handlePointerMove(IntTriple touch) {
      if(dragging) {
         Point2 point = new Point2();
         point.x = touch.a;
         point.y = touch.b;
         int scrollRange = GameController.storage.getLevelData().levelCount() - 5;
         int trackSpan = 148 - this.scrollThumbImage.getHeight();
         int thumbY = Bytes.clamp(point.y + dragOffset, 86, 86 + trackSpan);
         scrollOffset = scrollRange * (thumbY - 86) / trackSpan;
         if(selectedIndex < scrollOffset) {
            this.setInputActive(false);
            this.setInputActive(true);
         } else if(selectedIndex >= scrollOffset + 5) {
            this.setInputActive(false);
            this.setInputActive(true);
         }
      }

      return 0;
   }

   /**
    * Both timers use wall-clock time, so animation speed does not depend on frame rate.
    */
   int update(int x, int y) {
      long now = System.currentTimeMillis();
      long toggleNow = System.currentTimeMillis();
      if(now - lastAnimTime >= 200L) {
         lastAnimTime = now;
         ++animFrame;
      }

      if(toggleNow - lastToggleTime >= 1000L) {
         lastToggleTime = toggleNow;
         toggleFlag = !toggleFlag;
      }

      PackInfoManager info = GameController.storage.getLevelData();
      // Without level data, neither the blink nor the base update runs.
      if(info == null) {
         return 0;
      } else {
         // the blink and the cursor animation are shared by every row: one step a frame
         this.advanceBlink(x, y);

         super.update(x, y);
         return 0;
      }
   }

   /**
    * Rows are drawn as min(count, 5) starting at scrollOffset, with loadLevelInfo run before each
    * drawLevelRow.
    */
   int render(int x, int y) {
      if(animFrame % 3 == 0) {
         Bytes.drawImage(this.titleFrame0, MenuScreen.title1X, MenuScreen.title1Y);
      }

      if(animFrame % 3 == 1) {
         Bytes.drawImage(this.titleFrame1, MenuScreen.title1X, MenuScreen.title1Y);
      }

      if(animFrame % 3 == 2) {
         Bytes.drawImage(this.titleFrame2, MenuScreen.title1X, MenuScreen.title1Y);
      }

      this.drawTopBanner(0, 0);
      Bytes.drawImage(this.menuImage, 29, 10);
      this.drawScrollBar(0, 0);
      Bytes.drawImage(this.separatorImage, 75, 83);
      Bytes.drawImage(this.separatorImage, 150, 83);
      Bytes.drawImage(this.lvChoice01bImage, 24, 62);
      Bytes.drawImage(this.lvChoice01Image, 29, 57);
      int count = GameController.storage.getLevelData().levelCount();
      if(count < 5) {
         for(int row = 0; row < count; ++row) {
            this.loadLevelInfo(row);
            this.drawLevelRow(20, 91 + row * 30, row + scrollOffset);
            if(selectedIndex >= scrollOffset && selectedIndex - scrollOffset < 5) {
               // The cursor sits at a fixed offset inside the selected visible row, for example
               // selectedIndex 6 with scrollOffset 3 draws at (43, 195).
               this.cursorAnimation.drawAt(20 + 23, 91 + (selectedIndex - scrollOffset) * 30 + 14);
            }
         }
      } else {
         for(int row = 0; row < 5; ++row) {
            this.loadLevelInfo(row);
            this.drawLevelRow(20, 91 + row * 30, row + scrollOffset);
            if(selectedIndex >= scrollOffset && selectedIndex - scrollOffset < 5) {
               this.cursorAnimation.drawAt(20 + 23, 91 + (selectedIndex - scrollOffset) * 30 + 14);
            }
         }
      }

      this.drawFooter(0, 0);
      this.drawCashDisplay(50, 0);
      return 0;
   }

   /**
    * The arguments are ignored; the 240x24 strip is drawn at y 296, the area that handlePointerUp
    * treats as the bottom bar.
    */
   void drawTopBanner(int x, int y) {
      Bytes.drawRegion(this.bannerImage, 0, 296, 240, 24, 0, 0);
   }

   /**
    * The track is stretched to 148 pixels; the thumb stays at the top when there are no more than
    * five levels, which also keeps this formula from dividing by zero.
    */
   void drawScrollBar(int x, int y) {
      Bytes.drawImage(this.scrollTrackImage, 221, 86, this.scrollTrackImage.getWidth(), 148);
      Bytes.drawImage(this.scrollUpImage, 216, 70);
      Bytes.drawImage(this.scrollDownImage, 216, 234);
      PackInfoManager info = GameController.storage.getLevelData();
      int thumbOffset = 0;
      if(info.levelCount() > 5) {
         thumbOffset = (148 - this.scrollThumbImage.getHeight()) * scrollOffset / (info.levelCount() - 5);
      }

      Bytes.drawImage(this.scrollThumbImage, 211, 86 + thumbOffset);
   }

   /**
    * Draws three thirds of the first score sheet, each beside one of columns 4, 5 and 6 of
    * LevelData2.activeTable for the selected level, using the tinted digit strip.
    */
   void drawFooter(int x, int y) {
      Bytes.drawImage(this.lvChoice05Image, 6, 255);
      int frameW = this.scoreSheet1Image.getWidth() / 3;
      int height = this.scoreSheet1Image.getHeight();
      Bytes.drawRegion(this.scoreSheet1Image, 15, 260, frameW, height, 0, 0);
      int value = LevelData2.activeTable[selectedIndex][4];
      GameCanvas.drawNumber(46, 266, this.numberDigitsImage, value, 1, 0);
      Bytes.drawRegion(this.scoreSheet1Image, 87, 260, frameW, height, frameW, 0);
      value = LevelData2.activeTable[selectedIndex][5];
      GameCanvas.drawNumber(118, 266, this.numberDigitsImage, value, 1, 0);
      Bytes.drawRegion(this.scoreSheet1Image, 159, 260, frameW, height, frameW * 2, 0);
      value = LevelData2.activeTable[selectedIndex][6];
      GameCanvas.drawNumber(190, 266, this.numberDigitsImage, value, 1, 0);
      Bytes.drawImage(this.lvChoice06Image, 12, 246);
   }

   /**
    * Right-aligns at x + 185 by treating the value returned by drawNumber as the drawn width, then
    * steps left by each icon's width, so the multiply icon sits just left of the digits and the
    * cash icon left of that.
    */
   void drawCashDisplay(int x, int y) {
      int offset = GameCanvas.drawNumber(x + 185, y + 8 + 4, this.numberW10Image, GameData.getTimeLimit(), 3, -2) + this.cashMultiplyIcon.getWidth();
      Bytes.graphics.drawImage(this.cashMultiplyIcon, x + 185 - offset, y + 8 + 6, 0);
      offset += this.cashIcon.getWidth();
      Bytes.drawImage(this.cashIcon, x + 185 - offset, y + 8);
   }

   /**
    * Plain holder of an int weight and four byte fields, with no methods.
    */
   class ListMetrics {
      int weight;
      byte kind;
      byte state;
      byte count;
      byte flag;
   }
}
