/*
 * Draws a countdown bar with a numeric readout and floating labels for time changes. start sets
 * the full time, and each update takes 25 units off, adds any bonus time and advances the short
 * effect counters. draw then paints the bar at its current length. The timing state lives in
 * static fields that the constructor resets, so all instances share one clock. Reaching a fifth of
 * the full time starts a one-time warning and flash, and addBonus records a gain or loss that draw
 * shows beside the bar.
 */
import javax.microedition.lcdui.Image;

class TimeBar{
	int[] barColors = new int[]{0xffffff,0xff0000,0xff7f7f};
	int[][] tintColors = new int[][]{
		{0x43F443,0x9E00},
		{0xFF463E,0xBE0000}
	};
	static final int BAR_ORIGIN_X = 0, BAR_ORIGIN_Y = 0;
	static final int BAR_OFFSET_X = 33, BAR_PAD_Y = 0;
	static final int BAR_WIDTH = 170;
	static final int ICON_X = 203, FLASH_BASE = 0, TIME_TEXT_X = 234, TEXT_PAD_Y = 2;
	static final int BONUS_FRAMES = 12, CLOCK_FRAMES = 12, DIGIT_FRAMES = 10, FLASH_FRAMES = 6;
	static final int BONUS_LABEL_X = 164, BONUS_DIGIT_Y = -14, BONUS_ICON_Y = 153, MINUS_Y_OFFSET = -9, BONUS_CHAR_Y = 155, PLUS_Y_OFFSET = -12, SECONDS_Y = 184, SECONDS_Y_OFFSET = -15;
	int[] labelColors = new int[]{0x9D9D9D,0x4F4F4F};
	Image barBack,barFill,barBorder,barIcon,digitSprites,warnFill,smallDigits,minusSign,plusSign,secondsLabel;
	int elapsed = 0;
	/**
	 * These hold start's argument times 100, and currentTime/1000 is the shown number of seconds.
	 */
	static int totalTime,currentTime,bonusTime;
	GameScreen2 game;
	static boolean warned;
	/**
	 * Each effect counter is -1 when idle; update raises it each frame and sets it back to -1 when
	 * it reaches its frame count.
	 */
	static int bonusFrame,warnFrame,hitFrame,bonusDelta,flashFrame,bonusX;
	int getCurrentTime(){return currentTime;}
	
	TimeBar()
	{
		totalTime=0;
		currentTime=0;
		bonusTime=0;
		warned=false;
		bonusFrame=-1;
		warnFrame=-1;
		hitFrame=-1;
		bonusDelta=0;
		flashFrame=-1;
		bonusX=0;
		barBack=Bytes.loadTintedImage("Skin_Timebar_img_1.png",tintColors[0][0],tintColors[0][1]);
		barFill=Bytes.loadImage("Skin_Timebar_img_1.png");
		warnFill=Bytes.loadTintedImage("Skin_Timebar_img_1.png",tintColors[0][0], tintColors[1][1]);
		barBorder=Bytes.loadImage("Skin_Timebar_Obj_1.png");
		barIcon=Bytes.loadImage("Skin_Timebar_Obj_2.png");
		digitSprites=Bytes.loadImage("Skin_Timebar_Obj_Number_w4.png");
		smallDigits=Bytes.loadImage("Number_1_W10.png");
		minusSign=Bytes.loadImage("Number_1_Minus.png");
		plusSign=Bytes.loadImage("Cookie_Obj.png");
		secondsLabel=Bytes.loadImage("Number_1_Sec.png");
	}
	/**
	 * Also releases the game screen's resources; update calls back into game, so it must not run
	 * after this.
	 */
	void release()
	{
		game.releaseResources();
		game=null;
		barBack=null;
		barFill=null;
		barBack=null;
		barBorder=null;
		barIcon=null;
		digitSprites=null;
		smallDigits=null;
		minusSign=null;
		plusSign=null;
		secondsLabel=null;
		warnFill=null;
	}
	/**
	 * time is multiplied by 100, so start(600) gives 60000, shown as 60.0; since update takes 25
	 * per call, 40 calls pass per shown second.
	 */
	void start(int time,GameScreen2 game){totalTime=time*100;currentTime = totalTime;this.game=game;}
	void update(){ 
		elapsed+=25;
		if(elapsed>300010)
		{
			elapsed=0;
		}
		// bonusTime is added back, so gains lengthen and losses shorten what is left.
		currentTime=totalTime-elapsed+bonusTime;
		if(currentTime<0)
			currentTime=0;		
		// Triggers at most once, when a fifth or less remains; with a total of 60000, that is at
		// 12000.
		if(warned==false&&currentTime<=totalTime/5)
		{
			warned = true;
			game.startFlash();
			warnFrame = 0;
			flashFrame = 0;
		}
		// Runs on every update while the time stays at zero.
		if(currentTime<=0)
			game.onTimeUp();
		
		if (bonusFrame != -1 && ++bonusFrame == BONUS_FRAMES)
			bonusFrame = -1;
		if (warnFrame != -1 && ++warnFrame == CLOCK_FRAMES)
			warnFrame = -1;
		if (hitFrame != -1 && ++hitFrame == DIGIT_FRAMES)
			hitFrame = -1;
		if (flashFrame != -1 && ++flashFrame == FLASH_FRAMES)
			flashFrame = -1;
	}
	void draw(int x,int y)
	{	
		// Drawing is confined to the bottom 25-pixel strip.
		Bytes.graphics.setClip(0, 295, 240, 25);
		if (flashFrame != -1)
		{
			if (flashFrame < 4)
				Bytes.graphics.setColor(barColors[1]);
			else
				Bytes.graphics.setColor(barColors[2]);
		}
		else
			Bytes.graphics.setColor(barColors[0]);
		
		
		if (flashFrame != -1)
			Bytes.graphics.drawImage(barBorder, x + BAR_ORIGIN_X, y + BAR_PAD_Y, 0);
		else
			Bytes.graphics.drawImage(barBorder, x + FLASH_BASE, y + BAR_PAD_Y, 0);
		
		drawTiled(x + BAR_OFFSET_X, y + BAR_PAD_Y, BAR_WIDTH, barBack.getHeight(), barBack,0, 0, barBack.getWidth(), barBack.getHeight());
		int length;
		// A zero total shows a full bar instead of dividing; otherwise 15000 of 60000, for
		// example, gives 170*15000/60000 = 42 pixels.
		if(totalTime == 0)
			length = BAR_WIDTH;
		else
		    length = BAR_WIDTH * currentTime / totalTime;
		
		// For twelve frames after a loss, a plain strip extends past the current length by the
		// lost share of the bar: losing 5 seconds of 60000 adds 170*5000/60000 = 14 pixels.
		if (bonusFrame != -1)
		{
			drawTiled(x + BAR_OFFSET_X,y + BAR_PAD_Y, length + BAR_WIDTH * (-bonusDelta) * 1000 / totalTime, barFill.getHeight(), barFill,0, 0, barFill.getWidth(), barFill.getHeight());
			
		}

		if (warned)
			drawTiled(x + BAR_OFFSET_X, y + BAR_PAD_Y, length, warnFill.getHeight(), warnFill, 0, 0, warnFill.getWidth(), warnFill.getHeight());
		else
			drawTiled(x + BAR_OFFSET_X,y + BAR_PAD_Y, length, barFill.getHeight(), barFill,0, 0, barFill.getWidth(), barFill.getHeight());
		
		Bytes.graphics.drawImage(barIcon, x + ICON_X, y + BAR_PAD_Y, 0);
		
		// For example, 12345 gives seconds 12 and fraction 123 - 120 = 3.
		int seconds = currentTime/1000;
		int fraction = currentTime / 100 - seconds * 10;
		
		// tenths are drawn first; the whole seconds go left of them
		int digitLeft = x + TIME_TEXT_X - 5;
		int digitWidth = GameCanvas.drawNumber(x + TIME_TEXT_X, y + TEXT_PAD_Y, digitSprites, fraction, 3, 2);
		digitLeft -= digitWidth;
		GameCanvas.drawNumber(digitLeft, y + TEXT_PAD_Y, digitSprites, seconds, 3, 2);
		
		// While the bar is flashing or warned, the remaining length is covered in solid red.
		if (flashFrame != -1 && flashFrame < 4)
		{
			Bytes.graphics.setColor(0xff0000);
			Bytes.graphics.fillRect(x + BAR_OFFSET_X, y + BAR_PAD_Y, length, barFill.getHeight());
		}
		else if (flashFrame != -1)
		{
			Bytes.graphics.setColor(0xff0000);
			Bytes.graphics.fillRect(x + BAR_OFFSET_X, y + BAR_PAD_Y, length, barFill.getHeight());
		}
		else if (warned)
		{
			Bytes.graphics.setColor(0xff0000);
			Bytes.graphics.fillRect(x + BAR_OFFSET_X, y + BAR_PAD_Y, length, barFill.getHeight());
		}
		
		// The change label drifts down one pixel every two frames and is drawn as a minus or plus
		// picture, then the whole seconds, then the seconds tag placed after the width of the
		// digits.
		if (hitFrame != -1)
		{
			int originX = bonusX - 10;
			int offset = hitFrame / 2;
			int secondsX;
			
			if (bonusDelta <= 0)
			{
				Bytes.graphics.drawImage(minusSign, x + bonusX - minusSign.getWidth() - 10, y + MINUS_Y_OFFSET + offset, 0);
				secondsX = originX + GameCanvas.drawNumber(x + bonusX - 10, y + BONUS_DIGIT_Y + offset, smallDigits, -bonusDelta, 1, 0);
			}
			else
			{
				Bytes.graphics.drawImage(plusSign, x + bonusX - plusSign.getWidth() - 10, y + PLUS_Y_OFFSET + offset, 0);
				secondsX = originX + GameCanvas.drawNumber(x + bonusX - 10, y + BONUS_DIGIT_Y + offset, smallDigits, bonusDelta, 1, 0);
			}
			
			Bytes.graphics.drawImage(secondsLabel, x + secondsX, y + SECONDS_Y_OFFSET + offset, 0);
		}
	}
	
	
	
    /**
     * bonusDelta keeps whole seconds, truncated toward zero, so -2500 gives -2. bonusX is where
     * the midpoint of the change falls on the bar: at 30000 of 60000 with a gain of 10000,
     * 35000*170/60000 = 99, plus 33 gives 132.
     */
    void addBonus(int milliseconds) {
        bonusTime += milliseconds;
        if (milliseconds <= 0) {
            bonusFrame = 0;
        }
        bonusDelta = milliseconds / 1000;
        hitFrame = 0;
        bonusX = (currentTime + milliseconds / 2) * BAR_WIDTH / totalTime + BAR_OFFSET_X;
    }
	/**
	 * Repeats the source strip across width: width 170 with sw 20 gives 8 full copies ending at
	 * 160, then a 10-pixel piece. sw is cut down to width when the bar is shorter than one copy,
	 * and nothing is drawn for a zero or negative size.
	 */
	static void drawTiled(int x0, int y0, int width, int height, Image image,int sx, int sy, int sw, int sh) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (width < sw) {
            sw = width;
        }
        if (sh > height) {
            sh = height;
        }
        int tiles = width / sw;
        int i = 0;
        while (i < tiles) {
            Bytes.graphics.drawRegion(image, sx, sy, sw, height, 0, x0 + i * sw, y0, 0);
           ++i;
        }
        int remainder = width % sw;
        if (remainder > 0) {
            Bytes.graphics.drawRegion(image, sx, sy, remainder, height, 0, x0 + i * sw, y0, 0);
        }
    }
}
