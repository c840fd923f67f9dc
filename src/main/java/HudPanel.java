/*
 * Draws a bottom HUD bar of three image slots plus an optional cash counter, and maps touches on
 * the bar back to a slot. The slot values and both flags are static, so all instances share them
 * and the latest constructor or setSlots call wins. drawHud draws the bar first and then, if
 * enabled, the cash row.
 */
import javax.microedition.lcdui.Image;

class HudPanel {
   Image panelImage;
   Image backgroundImage;
   Image barImage;
   Image cashIcon;
   Image cashDigits;
   Image spareImage;
   Image timesSign;
   /**
    * Row index for each slot into barImage; the middle slot may also be -1.
    */
   static int[] slotValues = new int[3];
   static boolean showCashDisplay;
   static boolean visible;
   static final int PANEL_WIDTH = 229;
   static final int PANEL_HEIGHT = 296;
   static final int ICON_WIDTH = 12;
   static final int CASH_X = 230;
   static final int BAR_SLOT_X = 0;
   static final int BAR_SLOT_Y = 0;
   static final int CASH_OFFSET = 0;
   static final int ZERO_OFFSET = 0;
   static final int BAR_GAP = 3;
   static final int ROW_HEIGHT = 19;
   static final int TEXT_HEIGHT = 24;
   static final int PADDING = 8;
   static final int ORIGIN = 0;

   void setBackgroundImage(Image bg) {
      this.backgroundImage = bg;
   }

   /**
    * slots needs at least three entries; only the first three are copied, into the shared static
    * array.
    */
   public HudPanel(int[] slots, Image bg) {
      for(int i = 0; i < 3; ++i) {
         slotValues[i] = slots[i];
      }

      this.loadImages(bg);
      visible = false;
      showCashDisplay = true;
   }

   public HudPanel(int[] slots, Image bg, boolean show) {
      for(int i = 0; i < 3; ++i) {
         slotValues[i] = slots[i];
      }

      this.loadImages(bg);
      visible = show;
      showCashDisplay = true;
   }

   public HudPanel(int[] slots, Image bg, boolean show, boolean showCash) {
      for(int i = 0; i < 3; ++i) {
         slotValues[i] = slots[i];
      }

      this.loadImages(bg);
      visible = show;
      showCashDisplay = showCash;
   }

   /**
    * backgroundImage stays set. drawHud uses barImage, timesSign and cashIcon, so loadImages must
    * run again before the next draw.
    */
   void releaseImages() {
      this.panelImage = null;
      this.barImage = null;
      this.spareImage = null;
      this.cashIcon = null;
      this.cashDigits = null;
      this.timesSign = null;
   }

   void drawHud(int panelX, int panelY) {
      this.drawBar(panelX, panelY);
      if(showCashDisplay) {
         this.drawCash(panelX, panelY);
      }

   }

   void refresh() {
   }

   void setSlots(int[] slots) {
      for(int i = 0; i < 3; ++i) {
         slotValues[i] = slots[i];
      }

   }

   // Returns the touched bar slot (screen width split in three), or -1 above the bar.
   int slotFromTouch(IntTriple touch) {
      Point2 ptTouch = new Point2();
      ptTouch.x = touch.a;
      ptTouch.y = touch.b;
      System.out.println(" ptTouch.x =========" + ptTouch.x);
      System.out.println(" ptTouch.y =========" + ptTouch.y);
      System.out.println(" ptTouch.x / (AppDefine.WIDTH_GAME_AREA / 3) =========" + ptTouch.x / (240 / 3));
      // Each third of the 240-pixel width is 80 wide, so a touch at x=170, y=300 gives slot 2.
      return ptTouch.y >= 296?ptTouch.x / (240 / 3):-1;
   }

   void loadImages(Image bg) {
      this.barImage = Bytes.loadImage("Nevi_All_H24.png");
      this.backgroundImage = bg;
      this.cashIcon = Bytes.loadImage("Number_1_Cash.png");
      this.cashDigits = Bytes.loadImage("Number_1_W10.png");
      this.timesSign = Bytes.loadImage("Number_1_Cash_x.png");
   }

   void drawBar(int panelX, int panelY) {
      // Each slot value picks a 24-pixel row of its column, so a value of 2 reads from source
      // y=48. The three columns are 91, 69 and 80 wide and land side by side at x=0, 91 and 160 on
      // y=296.
      Bytes.graphics.drawRegion(this.barImage, 0, slotValues[0] *  TEXT_HEIGHT, 91,  TEXT_HEIGHT, 0, 0, 296, 0);
      if(slotValues[1] != -1) {
         Bytes.graphics.drawRegion(this.barImage, 91, slotValues[1] *  TEXT_HEIGHT, 69,  TEXT_HEIGHT, 0, 91, 296, 0);
      } else {
         // A middle value of -1 draws a fixed region from source x=150, y=24 instead of looking up
         // a row.
         Bytes.graphics.drawRegion(this.barImage, 150,  TEXT_HEIGHT, 69,  TEXT_HEIGHT, 0, 91, 296, 0);
      }

      Bytes.graphics.drawRegion(this.barImage, 160, slotValues[2] *  TEXT_HEIGHT, 80,  TEXT_HEIGHT, 0, 160, 296, 0);
   }

   // Draws the number right-aligned at x+230, then the "x" and cash icons to its left.
   void drawCash(int panelX, int panelY) {
      // cashW is a running offset: drawNumber's return value plus the icon widths. Each icon is
      // placed that far left of x+230.
      int cashW = GameCanvas.drawNumber(panelX + 230, panelY + 8 + 4, this.cashDigits, GameData.getTimeLimit(), 3, -2) + this.timesSign.getWidth();
      Bytes.graphics.drawImage(this.timesSign, panelX + 230 - cashW, panelY + 8 + 6, 0);
      cashW += this.cashIcon.getWidth();
      Bytes.drawImage(this.cashIcon, panelX + 230 - cashW, panelY + 8);
   }
}
