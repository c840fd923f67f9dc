/*
 * Runs a menu screen where the player picks one of five characters from a grid, with a large
 * animated preview of the current choice. The constructor wraps each name and calls loadImages,
 * init restores the saved selection, update advances timers and the bobbing offset, and render
 * draws from that state. Key and pointer handlers move the selection, leave the screen, or try to
 * pick a character. Picking an unbought character either shows a message or stores the index in
 * CharacterStore and requests screen 21, while a bought one only plays a sound. releaseResources
 * frees everything and must come last.
 */
import javax.microedition.lcdui.Image;

class CharacterSelectScreen extends BaseScreen
{
	Image titleImage;
	Image titleImageAlt;
	Image titleImageMid;
	HudPanel tabBar;
	Image bottomImage;
	Image textImage;
	Image objectImage;
	Image[] charImages = new Image[5];
	AnimationPlayer cursorAnimation;
	Image[][] charFrames = new Image[5][2];
	TextWrapper[] cells = new TextWrapper[5];
	Image boxImage;
	Image boxImageAlt;
	Image boxImage3;
	Image boxImage3Alt;
	Image lockImage;
	Image objImage2;
	/**
	 * Counts update calls from 0 to 4; the bob-and-blink step runs when it passes 4.
	 */
	int frameCounter;
	/**
	 * Index of the highlighted character, kept in 0..4 by the modulo wrap in the key handler and
	 * by the five grid cells in the pointer handler.
	 */
	int selectedIndex;
	/**
	 * Vertical offset for the hint box, moving between 0 and -3 in steps of one.
	 */
	int bounceOffset;
	boolean bounceUp;
	/**
	 * Flips on each animation step; when true, the selected cell, its marker and the cursor draw
	 * one pixel lower, and the preview uses the plain box images.
	 */
	boolean blinkState;
	/**
	 * Layout origin added to every draw position, so the whole screen moves by changing these two
	 * values.
	 */
	static final int ITEM_START_X = 0;
	static final int ITEM_START_Y = 0;
	static final int TEXT_X = ITEM_START_X+12;
	static final int TEXT_Y = ITEM_START_Y+55;
	static final int GRID_X = ITEM_START_X+15;
	static final int GRID_Y = ITEM_START_Y+103;
	static final int CELL_W = 27;
	static final int CELL_H = 26;
	static final int COLOR_COUNT = 7;
	static final int COLS = 3;
	static final int CURSOR_DX = 11;
	static final int CURSOR_DY = 10;
	static final int ROWS = 4;
	static final int[] PALETTE = new int[]{0x000050FF, 0x00E6669C, 0x00F40000, 0x0064BB2D, 0x00FAAA00, 0x00AA5500, 0x00FFFF74};
	static final int BORDER_W = 2;
	static final int PREVIEW_X = ITEM_START_X+136;
	static final int PREVIEW_Y = ITEM_START_Y+87;
	static final int PREVIEW_CX = ITEM_START_X+183;
	static final int PREVIEW_CY = ITEM_START_Y+134;
	static final int LABEL_X = ITEM_START_X+44;
	static final int LABEL_Y = ITEM_START_Y+44;
	static final int LOCK_CX = ITEM_START_X+183;
	static final int LOCK_CY = ITEM_START_Y+134;
	static final int SHAKE_MAX = 8;
	static final int HINT_CX = ITEM_START_X+183;
	static final int HINT_X = ITEM_START_X+18;
	static final int HINT_W = 200;
	static final int TEXT_W = 180;
	static final int TEXT_PAD = 13;
	static final int DETAIL_Y = ITEM_START_Y+180-13;
	static final int DETAIL_W = 226;
	static final int DETAIL_CX = 196;
	static final int DETAIL_H = 260;
	static final int FRAME_COUNT = 4;
	/**
	 * Static timers are shared by every instance and kept across screen changes; frameTick picks
	 * the title frame and rises once per 200 ms, while blinkFlag flips once per second.
	 */
	static int frameTick=0;
	static boolean blinkFlag=false;
	static long lastFastTick=0;
	static long lastSlowTick=0;
	/**
	 * Step counter for drawAnimatedFrame, running 0..40 and advanced once per call.
	 */
	int animFrame;
	
	int getSelectedIndex()
	{
		return this.selectedIndex;
	}//end func
	
	CharacterSelectScreen()
	{
		for (int i=0;i<5;i++){
			cells[i]=new TextWrapper();
		}//end for
		this.cursorAnimation=null;
		frameCounter=0;
		selectedIndex=0;
		bounceOffset=0;
		bounceUp=true;
		blinkState=false;
		for (int i=0;i<5;i++){
			// A bought character with a non-empty nameC shows that name; otherwise nameD is
			// wrapped, both to a width of TEXT_W (180).
			if (CharacterStore.isBought(i) && CharacterStore.getCharacter(i).nameC.length()>0){
				Bytes.wrapText(CharacterStore.getCharacter(i).nameC,this.cells[i],TEXT_W,"/r/n");
			}else{
				Bytes.wrapText(CharacterStore.getCharacter(i).nameD,this.cells[i],TEXT_W,"/r/n");
			}//end if
		}//end for
		this.loadImages();
	}//end func
	
	/**
	 * Expects loadImages to have run, and to be called only once, since tabBar and cursorAnimation
	 * are used before being set to null; after it, render cannot run because charImages becomes
	 * null.
	 */
	void releaseResources(){
		this.titleImage= null;
		this.titleImageMid= null;
		this.titleImageAlt= null;
		tabBar.releaseImages();
		tabBar = null;
		this.bottomImage= null;
		this.textImage= null;
		this.objectImage= null;
		for (int i=0;i<5;i++){
			this.charImages[i]= null;
			this.charFrames[i][0]= null;
			this.charFrames[i][1]= null;
		}//end for
		this.charImages= null;
		this.boxImage= null;
		this.boxImageAlt= null;
		this.boxImage3= null;
		this.boxImage3Alt= null;
		this.lockImage= null;
		this.objImage2= null;
		this.cursorAnimation.release();
		this.cursorAnimation = null;
	}//end func
	
	void loadImages()
	{
		this.bottomImage = Bytes.loadImage("Menu__2_4_Btm.png");
		// The tab bar starts with slots {1,3,2}, the same set the handlers use for an unbought
		// character.
		tabBar = new HudPanel(new int[]{1,3,2},this.bottomImage,true,true);
		this.textImage = Bytes.loadImage("Menu_Text_05.png");
		this.titleImage = Bytes.loadImage("Menu_Title.png");
		this.titleImageMid = Bytes.loadImage("Menu_Title1.png");
		this.titleImageAlt = Bytes.loadImage("Menu_Title0.png");
		this.objectImage = Bytes.loadImage("WaitingRoom_Obj_01.png");
		for (int i = 0; i < 5; i++){
			// Each grid box is loaded from one file, with PALETTE[2] and PALETTE[i] passed to the
			// tint loader, so the five boxes take the first five palette entries.
			this.charImages[i] = Bytes.loadTintedImage("Menu_Character_Box.png", PALETTE[2], PALETTE[i]);
			for (int j = 0; j < 2; j++){
				// Builds one-based names, so i=0, j=1 gives Character_1_2.png.
				String s = "Character_"+(i+1)+"_"+(j+1)+".png";
				this.charFrames[i][j] = Bytes.loadImage(s);
			}//end for
		}//end for
		this.cursorAnimation = new AnimationPlayer();
		this.cursorAnimation.setListener(GameCanvas.appClock);
		this.cursorAnimation.load("ani_check_3.txt", true, null);
		this.cursorAnimation.start(false);
		this.boxImage = Bytes.loadImage("Menu_Character_Box_2.png");
		this.boxImageAlt = Bytes.loadImage("Menu_Character_Box_2.png");
		this.boxImage3 = Bytes.loadImage("Menu_Character_Box_3.png");
		this.boxImage3Alt = Bytes.loadImage("Menu_Character_Box_3.png");
		this.lockImage = Bytes.loadImage("Packlist_Text_2.png");
		this.objImage2 = Bytes.loadImage("Obj_07.png");
		Bytes.graphics.setColor(0);
	}//end func
	
	void init()
	{
		// Restores the index saved for this screen id; render uses it to index the five-entry
		// arrays.
		this.selectedIndex = GameController.getSavedResult(BaseScreen.screenId);
		this.cursorAnimation.start(false);
	}//end func
	
	void trySelectCharacter()
	{
		// Sound 8 plays on every attempt, even when the character is already bought and nothing
		// else happens.
		GameCanvas.playMusic(8, false);
		if (!CharacterStore.isBought(this.selectedIndex)) {
			// When bit value 8 of the character's y field is set, a message is shown and no screen
			// change happens.
			if ((CharacterStore.getCharacter(this.selectedIndex).y & 8) > 0)
			{
				GameController.showMessage("不能购买此技能", 0, 0);
			}
			else
			{
				// The index is stored in CharacterStore before screen 21 is requested.
				CharacterStore.setCurrentIndex(this.selectedIndex);
				GameController.changeScreen(21, 0, 0, 0, true);
			}//end if
		}//end if
	}//end func
	
	int handleKeyPress(Tally2 key)
	{
		// Slot set for the tab bar: {1,3,2} when the new choice is unbought, {1,4,2} when it is
		// bought.
		int[] keys = new int[3];
		switch(key.value)
		{
		case MathUtil.KEY_RIGHT_SOFT:
			GameController.changeScreen(3, 0, 0, 0, true);
			break;
		case MathUtil.KEY_NAV_FIRE:
		case MathUtil.KEY_5:
			trySelectCharacter();
			break;
		case MathUtil.KEY_NAV_RIGHT:
		case MathUtil.KEY_6:
			// Wraps forward, so 4 becomes 0.
			this.selectedIndex = (this.selectedIndex + 1) % 5;
			this.cursorAnimation.start(false);
			GameCanvas.playMusic(9, false);
			if (!CharacterStore.isBought(this.selectedIndex))
			{
				keys[0] = 1;
				keys[1] = 3;
				keys[2] = 2;
			}
			else
			{
				keys[0] = 1;
				keys[1] = 4;
				keys[2] = 2;
			}
			this.tabBar.setSlots(keys);
			break;
		case MathUtil.KEY_NAV_LEFT:
		case MathUtil.KEY_4:
			// Adding 5 before the modulo keeps the result non-negative, so 0 becomes 4 instead of
			// -1.
			this.selectedIndex = (this.selectedIndex - 1 + 5) % 5;
			this.cursorAnimation.start(false);
			GameCanvas.playMusic(9, false);
			if (!CharacterStore.isBought(this.selectedIndex))
			{
				keys[0] = 1;
				keys[1] = 3;
				keys[2] = 2;
			}
			else
			{
				keys[0] = 1;
				keys[1] = 4;
				keys[2] = 2;
			}
			this.tabBar.setSlots(keys);
			break;
		case MathUtil.KEY_HASH:
			GameController.changeScreen(20, 0, 0, 0, true);
			break;
		}
		return 0;
	}//end func
	
	/**
	 * Taps are acted on at release, so the press does nothing.
	 */
	int handlePointerDown(IntTriple event)
	{
		return 0;
	}//end func
	
	int handlePointerUp(IntTriple event)
	{
		int x = 0, y = 0;
		Point2 point = new Point2();
		point.x = event.a;
		point.y = event.b;
		for (int index=0;index<5;index++){
			// Five cells in rows of four: index 2 sits at x 15+2*27=69, y 104, and index 4 wraps
			// to the second row at x 15, y 103+26+1=130.
			x = GRID_X+index%4*CELL_W;
			y = GRID_Y+index/4*CELL_H+1;
			// Every cell uses the size of the first box image as its hit area.
			Rect area = new Rect(x, y, x + this.charImages[0].getWidth(),
					y + this.charImages[0].getHeight());
			if (area.contains(point)) {
				// A tap on the already selected cell tries to pick it; a tap elsewhere only moves
				// the selection.
				if (this.selectedIndex == index) {
					trySelectCharacter();
				} else {
					this.selectedIndex = index;
					this.cursorAnimation.start(false);
					GameCanvas.playMusic(9, false);
					this.tabBar.setSlots(new int[]{1, CharacterStore.isBought(index) ? 4 : 3, 2});
				}//end if
				// Returning here keeps a grid hit from also reaching the tab bar.
				return 0;
			}//end if
		}//end for
		// Slot 1 acts like fire and slot 2 leaves to screen 3; other slots are ignored.
		int slot = this.tabBar.slotFromTouch(event);
		switch (slot) {
		case 1:
			trySelectCharacter();
			break;
		case 2:
			GameController.changeScreen(3, 0, 0, 0, true);
			break;
		}//end switch
		return 0;
	}//end func
	
	int update(int x, int y){
		long time = System.currentTimeMillis();
		long blinkTime = System.currentTimeMillis();
		// Each timer fires at most once per call, so a long gap between calls still counts as one
		// tick.
		if (time - lastFastTick >= 200) {
			lastFastTick = time;
			frameTick++;
		}//end if
		if (blinkTime - lastSlowTick >= 1000) {
			lastSlowTick = blinkTime;
			blinkFlag = !blinkFlag;
		}//end if
		cursorAnimation.update();
		this.frameCounter++;
		// every fifth frame the hint box bobs and the selection blinks
		if (this.frameCounter > 4)
		{
			this.frameCounter = 0;
			// Starting at 0, the offset goes -1, -2, -3, then turns and climbs -2, -1, 0, so one
			// bob takes six steps, about thirty update calls.
			if (this.bounceUp)
			{
				this.bounceOffset -= 1;
				if (this.bounceOffset < -2)
				{
					this.bounceUp = false;
				}
			}
			else
			{
				this.bounceOffset += 1;
				if (this.bounceOffset == 0)
				{
					this.bounceUp = true;
				}
			}
			this.blinkState = !this.blinkState;
		}
		tabBar.refresh();
		// The base update runs after the screen's own timers.
		super.update(x, y);
		return 0;
	}//end func
	
	void drawAnimatedFrame(Image[] images, int x, int y) {
		// Counts 1..40, then wraps 41 to 0, so images[0] shows for 20 calls (0..19) and images[1]
		// for 21 calls (20..40).
		this.animFrame++;
		if (this.animFrame > 40) {
			this.animFrame = 0;
		}//end if
		if (this.animFrame < 20) {
			Bytes.graphics.drawImage(images[0], x, y, 0);
		} else if (20 <= this.animFrame && this.animFrame <= 40) {
			Bytes.graphics.drawImage(images[1], x, y, 0);
		}//end if
	}
	
	int render(int x, int y){
		int i;
		// frameTick is never negative, so mod 3 picks exactly one of the three title images each
		// frame.
		if (frameTick % 3 == 0) {
			Bytes.drawImage(titleImage, MenuScreen.title1X, MenuScreen.title1Y);
        }
        if (frameTick % 3 == 1) {
        	Bytes.drawImage(titleImageAlt, MenuScreen.title1X, MenuScreen.title1Y);
        }
        if (frameTick % 3 == 2) {
        	Bytes.drawImage(titleImageMid, MenuScreen.title1X, MenuScreen.title1Y);
        }//end if
		this.tabBar.drawHud(ITEM_START_X+0,ITEM_START_Y+0);
		Bytes.graphics.drawImage(this.textImage, ITEM_START_X+TEXT_X, ITEM_START_Y+TEXT_Y, 0);
		for (i=0;i<5;i++){
			// The selected cell drops one pixel while blinkState is true, which, with update's
			// toggling, makes it bob.
			if (blinkState && i == selectedIndex) {
				Bytes.graphics.drawImage(this.charImages[i], ITEM_START_X+GRID_X + i%4*CELL_W,
						ITEM_START_Y+GRID_Y+i/4 * CELL_H+1, 0);
			} else {
				Bytes.graphics.drawImage(this.charImages[i], ITEM_START_X+GRID_X + i%4*CELL_W,
						ITEM_START_Y+GRID_Y + i/4*CELL_H, 0);
			}//end if
			if (!CharacterStore.isBought(i))
			{
				if (blinkState && i == selectedIndex) {
					// The marker for an unbought character sits CELL_W/COLS-BORDER_W = 27/3-2 = 7
					// pixels right of, and 3 pixels down from, the cell corner.
					Bytes.graphics.drawImage(this.objectImage, ITEM_START_X+GRID_X+CELL_W/COLS-BORDER_W + i%4*CELL_W,
							ITEM_START_Y+GRID_Y+3 + i/4*CELL_H + 1, 0);
				}
				else
				{
					Bytes.graphics.drawImage(this.objectImage, ITEM_START_X+GRID_X+CELL_W/COLS-BORDER_W + i%4*CELL_W,
							ITEM_START_Y+GRID_Y+3 + i/4*CELL_H, 0);
				}//end if
			}//end if
		}//end for
		if (blinkState) {
			// The cursor is placed 11 right and 10 down from the selected cell and follows its
			// one-pixel bob.
			this.cursorAnimation.drawAt(ITEM_START_X+GRID_X+CURSOR_DX + selectedIndex % 4 * CELL_W,
					ITEM_START_Y+GRID_Y+CURSOR_DY + selectedIndex / 4 * CELL_H + 1);
		} else {
			this.cursorAnimation.drawAt(ITEM_START_X+GRID_X+CURSOR_DX + selectedIndex % 4 * CELL_W,
					ITEM_START_Y+GRID_Y+CURSOR_DY + selectedIndex / 4 * CELL_H);
		}//end if
		// The preview back box is centred on (183,134); both variants use boxImage3's size for the
		// centring.
		if (blinkState) {
			Bytes.graphics.drawImage(this.boxImage3, ITEM_START_X+PREVIEW_CX - this.boxImage3.getWidth() / 2,
					ITEM_START_Y+PREVIEW_CY - this.boxImage3.getHeight() / 2, 0);
        } else {
        	Bytes.graphics.drawImage(this.boxImage3Alt, ITEM_START_X+PREVIEW_CX - this.boxImage3.getWidth() / 2,
        			ITEM_START_Y+PREVIEW_CY - this.boxImage3.getHeight() / 2, 0);
        }//end if
		// The character's two frames are drawn over the back box, centred on the same point using
		// the first frame's size.
		drawAnimatedFrame(this.charFrames[this.selectedIndex], ITEM_START_X+PREVIEW_CX
				- this.charFrames[this.selectedIndex][0].getWidth() / 2,
				ITEM_START_Y+PREVIEW_CY - this.charFrames[this.selectedIndex][0].getHeight() / 2);
		// The frame box is drawn after the character, so it overlaps it.
		if (blinkState) {
			Bytes.graphics.drawImage(this.boxImage, ITEM_START_X+PREVIEW_X, ITEM_START_Y+PREVIEW_Y, 0);
        } else {
        	Bytes.graphics.drawImage(this.boxImageAlt, ITEM_START_X+PREVIEW_X, ITEM_START_Y+PREVIEW_Y, 0);
        }//end if
		// The lock image goes on top of the preview, centred on the same point, only for unbought
		// characters.
		if (!CharacterStore.isBought(this.selectedIndex))
		{
			Bytes.graphics.drawImage(this.lockImage,  ITEM_START_X+LOCK_CX-this.lockImage.getWidth()/2,
					ITEM_START_Y+LOCK_CY - this.lockImage.getHeight() / 2, 0);
		}//end if
		// Hint box at x 8, y 182 plus bounceOffset, so it rises by up to three pixels.
		Bytes.graphics.drawImage(this.objImage2, ITEM_START_X+8, ITEM_START_Y+183 + this.bounceOffset - 1, 0);
        // Two text lines come from the bubble entry at the selected index, placed at y 197 and 216
        // plus the same offset, so they move with the box.
        String line1 = BubbleCatalog.bubbles[this.selectedIndex].label;
        String line2 = BubbleCatalog.bubbles[this.selectedIndex].name;
        Bytes.drawText(line1, ITEM_START_X+HINT_X, ITEM_START_Y+213 + this.bounceOffset - 16, 17, 10, 0, 6, 0);
        Bytes.drawText(line2, ITEM_START_X+HINT_X,
                ITEM_START_Y+213 + this.bounceOffset + 3, 18, 10, 0, 6, 0);
		return 0;
	}//end func
}//end class
