/*
 * Runs a two-row settings screen: a sound on/off toggle stored as volume 0 or 1, and a pointer
 * speed of 7, 9 or 11. init creates the rows, loads images and copies the stored options from
 * Settings2 into menuState, the working copy that input edits. Up and down change the selected
 * row, and left and right (acting on key release) or arrow taps call changeValue on it.
 * applySelection writes menuState back and saves it. Leaving via the -7 key or HUD slot 2 applies
 * the values and switches to GameController.returnScreen. init must run before input or rendering,
 * since the constructor leaves menuState null and the rows empty.
 */
import javax.microedition.lcdui.Image;

class SettingsMenu extends BaseScreen {
	MenuItem[] items = new MenuItem[2];
	Settings menuState = new Settings();
	static final int STATE_IDLE = 0;
	static final int STATE_ACTIVE = 1;
	static final int STATE_DONE = 2;
	static int selected;
	static int pressDir;
	static int frameTick;
	static int blinkPhase;
	Image titleImage;
	Image titleImage1;
	Image titleImage0;
	Image bottomImage;
	HudPanel bottomBar;
	Image leftArrowImage;
	Image rightArrowImage;
	Image leftArrowPressedImage;
	Image rightArrowPressedImage;
	Image numberImage;
	Image settingText2;
	Image settingText4;
	static int itemCount;
	static final int ORIGIN_X = 0;
	static final int TITLE_X = 5;
	static final int CURSOR_MIN = 7;
	static final int CURSOR_MAX = 11;
	static final int DIR_DOWN = 2;
	static final int DIR_UP = 1;
	static final int DIR_SPAN = 2;
	static final int ITEM_Y_BASE = 29;
	static final int ITEM_Y_ROW2 = 71;
	static final int ITEM_ROW_GAP = 26;
	static final int COLUMN_A = 2;
	static final int ARROW_X_LEFT = 70;
	static final int CURSOR_RANGE = 11;
	static final int CURSOR_STEP = 7;
	static final int ARROW_X_RIGHT = 140;
	static final int SLIDER_ID = 2;
	static final int ARROW_X_RIGHT2 = 205;
	static final int SLIDER_TAG = 2;
	static final int BTN_X = 162;
	static final int ITEM_X_LEFT = 70;
	static final int BTN_X2 = 162;
	static final int VALUE_X = 96;
	static final int LABEL_W = 34;
	static final int LABEL_X2 = 170;
	static final int VALUE_X2 = 96;
	static final int LABEL_H = 17;
	static final int LABEL_X3 = 170;
	static final int BTN_X3 = 148;
	static final int TEXT_Y = 32;
	static final int VISIBLE_ON = 1;
	static final int ENABLED = 1;
	static final int SHOWN = 1;
	static int animFrame;
	static boolean blinkOn;
	static long lastFrameTime;
	static long lastBlinkTime;

	SettingsMenu() {
		GameController.returnScreen = GameController.getCurrentScreen();
		// menuState is left null until initMenuState runs from init.
		this.menuState = null;
		selected = 0;
		pressDir = 0;
		frameTick = 0;
		blinkPhase = 0;
		itemCount = 0;
	}

	/**
	 * Icons are cleared only for the first itemCount rows; the items array and its MenuItem
	 * objects are kept.
	 */
	void releaseResources() {
		this.titleImage = null;
		this.titleImage1 = null;
		this.titleImage0 = null;

		for (int i = 0; i < itemCount; ++i) {
			this.items[i].icon = null;
		}

		this.leftArrowImage = null;
		this.leftArrowPressedImage = null;
		this.rightArrowImage = null;
		this.rightArrowPressedImage = null;
		this.numberImage = null;
		this.settingText2 = null;
		this.settingText4 = null;
		this.numberImage = null;
		this.settingText2 = null;
		this.settingText4 = null;
		this.bottomImage = null;
		this.menuState = null;
		this.bottomBar = null;
	}

	void init() {
		// itemCount must be set before loadImages, whose row loop runs up to it.
		itemCount = 2;

		for (int i = 0; i < 2; ++i) {
			this.items[i] = new MenuItem();
		}

		this.loadImages();
		this.initMenuState();
	}

	void loadImages() {
		this.titleImage = Bytes.loadImage("Menu_Title.png");
		this.titleImage1 = Bytes.loadImage("Menu_Title1.png");
		this.titleImage0 = Bytes.loadImage("Menu_Title0.png");
		this.bottomImage = Bytes.loadImage("Menu_3_Btm.png");
		int[] slots = new int[3];
		slots[0] = 1;
		slots[1] = 1;
		slots[2] = 1;
		this.bottomBar = new HudPanel(slots, this.bottomImage);
		this.leftArrowImage = Bytes.loadImage("Obj_01.png");
		this.leftArrowPressedImage = Bytes.loadImage("Obj_03.png");
		this.rightArrowImage = Bytes.loadImage("Obj_01.png");
		this.rightArrowPressedImage = Bytes.loadImage("Obj_03.png");
		this.numberImage = Bytes.loadImage("Number_5_W13.png");
		this.settingText2 = Bytes.loadImage("Setting_Text_2_Obj_w33.png");
		this.settingText4 = Bytes.loadImage("Setting_Text_4_Obj_w16.png");

		for (int i = 0; i < itemCount; ++i) {
			switch (i) {
				case 0:
					this.items[i].icon = Bytes.loadImage("Setting_Text_1.png");
					break;
				case 1:
					this.items[i].icon = Bytes.loadImage("Setting_Text_3.png");
					break;
				default:
					break;
			}

			// This puts row 0 at (29, 71) and row 1 at (29, 97), and each row's size is copied
			// from its icon.
			this.items[i].bounds.x = ITEM_Y_BASE;
			this.items[i].bounds.y = ITEM_Y_ROW2 + i * ITEM_ROW_GAP;
			this.items[i].size.x = this.items[i].icon.getWidth();
			this.items[i].size.y = this.items[i].icon.getHeight();
		}

	}

	void initMenuState() {
		// Edits go to this copy and reach Settings2 only through applySelection.
		this.menuState = new Settings();
		this.menuState.volume = Settings2.getVolume();
		this.menuState.vibration = Settings2.isVibration();
		this.menuState.pointerSpeed = Settings2.getPointerSpeed();
	}

	void applySelection() {
		Settings2.setVolume(this.menuState.volume);
		Settings2.setVibration(this.menuState.vibration);
		Settings2.setPointerSpeed(this.menuState.pointerSpeed);
		// Every apply saves the options, and this happens on each up or down move as well as on
		// exit.
		Settings2.saveOptions();
	}

	int handleKeyPress(Tally2 event) {
		switch (event.value) {
			case -7:
				this.applySelection();
				GameCanvas.playMusic(8, false);
				GameController.changeScreen(GameController.returnScreen, 0, 0, 0, true);
				break;
			case -4:
			case 54:
				// A left or right press only clears the arrow highlight; the value itself changes
				// on key release.
				pressDir = 0;
				break;
			case -3:
			case 52:
				pressDir = 0;
				break;
			case -2:
			case 56:
				// The selection wraps: with 2 rows, row 1 moves to 0, and moving up from row 0
				// gives (0 + 2 - 1) % 2 = 1.
				selected = (selected + 1) % itemCount;
				this.applySelection();
				GameCanvas.playMusic(7, false);
				break;
			case -1:
			case 50:
				selected = (selected + itemCount - 1) % itemCount;
				this.applySelection();
				GameCanvas.playMusic(7, false);
				break;
			default:
				break;
		}

		return 0;
	}

	int handleKeyRelease(Tally2 event) {
		switch (event.value) {
			case -4:
			case 54:
				// pressDir 2 highlights the right arrow and 1 the left arrow on the selected row
				// until the next left or right press clears it.
				pressDir = 2;
				this.changeValue(1);
				break;
			case -3:
			case 52:
				pressDir = 1;
				this.changeValue(-1);
				break;
			default:
				break;
		}

		return 0;
	}

	int handlePointerDown(IntTriple touch) {
		return 0;
	}

	int handlePointerUp(IntTriple touch) {
		Point2 point = new Point2();
		point.x = touch.a;
		point.y = touch.b;

		for (int i = 0; i < itemCount; ++i) {
			// left arrow of the row
			Rect hit = new Rect(140, this.items[i].bounds.y + 2, 140 + this.leftArrowImage.getWidth(), this.items[i].bounds.y + 2 + this.items[i].size.y);
			if (hit.contains(point)) {
				selected = i;
				this.changeValue(-1);
				return 0;
			}

			// right arrow of the row
			hit = new Rect(205, this.items[i].bounds.y + 2, 205 + this.leftArrowImage.getWidth(), this.items[i].bounds.y + 2 + this.items[i].size.y);
			if (hit.contains(point)) {
				selected = i;
				this.changeValue(1);
				return 0;
			}

			hit = new Rect(this.items[i].bounds.x, this.items[i].bounds.y, this.items[i].bounds.x + this.items[i].icon.getWidth(), this.items[i].bounds.y + this.items[i].icon.getHeight());
			if (hit.contains(point)) {
				// The selection sound plays only when the tapped row was not already selected.
				if (selected != i) {
					selected = i;
					GameCanvas.playMusic(7, false);
				}

				return 0;
			}
		}

		switch (this.bottomBar.slotFromTouch(touch)) {
			case 2:
				this.applySelection();
				GameCanvas.playMusic(8, false);
				GameController.changeScreen(GameController.returnScreen, 0, 0, 0, true);
				break;
			default:
				break;
		}

		return 0;
	}

	int update(int x, int y) {
		long now = System.currentTimeMillis();
		long blinkNow = System.currentTimeMillis();
		if (now - lastFrameTime >= 200L) {
			lastFrameTime = now;
			// animFrame rises every 200 ms, and render picks one of three title images from
			// animFrame % 3. blinkOn flips once per second.
			++animFrame;
		}

		if (blinkNow - lastBlinkTime >= 1000L) {
			lastBlinkTime = blinkNow;
			blinkOn = !blinkOn;
		}

		// toggles the selected item's offset every seven frames
		++frameTick;
		if (frameTick >= 7) {
			blinkPhase ^= 1;
			frameTick = 0;
		}

		this.bottomBar.refresh();
		// BaseScreen.update runs the shared screen state machine after this menu's own timers.
		super.update(x, y);
		return 0;
	}

	int render(int x, int y) {
		if (animFrame % 3 == 0) {
			Bytes.drawImage(this.titleImage, MenuScreen.title1X, MenuScreen.title1Y);
		}

		if (animFrame % 3 == 1) {
			Bytes.drawImage(this.titleImage0, MenuScreen.title1X, MenuScreen.title1Y);
		}

		if (animFrame % 3 == 2) {
			Bytes.drawImage(this.titleImage1, MenuScreen.title1X, MenuScreen.title1Y);
		}

		this.bottomBar.drawHud(0, 0);

		for (int i = 0; i < itemCount; ++i) {
			this.renderItem(i);
			if (i <= 1) {
				this.renderItemExtras(i);
			}
		}

		Rect clip = new Rect();
		ClipHelper.moveClip(clip);
		return 0;
	}

	void renderItem(int index) {
		if (selected == index) {
			// When blinkPhase is 1 the selected row is drawn 2 px lower, so it bobs every 7
			// updates.
			int offset = blinkPhase * 2;
			Bytes.drawImage(this.items[index].icon, this.items[index].bounds.x, this.items[index].bounds.y + offset);
		} else {
			Bytes.drawImage(this.items[index].icon, this.items[index].bounds.x, this.items[index].bounds.y);
		}

	}

	void renderItemExtras(int index) {
		Image leftArrow = this.leftArrowImage;
		Image rightArrow = this.rightArrowImage;
		if (selected == index) {
			switch (pressDir) {
				case 1:
					leftArrow = this.leftArrowPressedImage;
					break;
				case 2:
					rightArrow = this.rightArrowPressedImage;
					break;
				default:
					break;
			}
		}

		Bytes.drawImage(leftArrow, 140, this.items[index].bounds.y + 2);
		// the right arrow is the left one drawn mirrored
		Bytes.graphics.drawRegion(rightArrow, 0, 0, rightArrow.getWidth(), rightArrow.getHeight(), 2, 205, this.items[index].bounds.y + 2, 0);
		switch (index) {
			case 0: {
				int on;
				if (this.menuState.volume == 1) {
					on = 1;
				} else {
					on = 0;
				}

				// Volume 1 reads the 34 px frame at x 0, and any other value reads the frame at x
				// 34.
				Bytes.drawRegion(this.settingText2, 162, 70, 34, this.settingText2.getHeight(), (on ^ 1) * 34, 0);
				break;
			}
			case 1: {
				// The frame index is (11 - speed) >> 1, which comes before the multiply: speed 11
				// gives x 0, 9 gives 17 and 7 gives 34.
				int frameX = (11 - this.menuState.pointerSpeed >> 1) * 17;
				Bytes.drawRegion(this.settingText4, 170, 96, 17, this.settingText4.getHeight(), frameX, 0);
				break;
			}
			default:
				break;
		}
	}

	void changeValue(int direction) {
		switch (selected) {
			case 0:
				// The toggle ignores direction, so left and right both flip it. Turning it off
				// stops the music, and turning it on calls playMusic with 3.
				if (this.menuState.volume == 1) {
					this.menuState.volume = 0;
					GameCanvas.stopMusic();
				} else {
					this.menuState.volume = 1;
					GameCanvas.playMusic(3, false);
				}

				return;
			case 1:
				// steps through 7, 9 and 11 with wrap-around
				this.menuState.pointerSpeed += 2 * direction;
				if (this.menuState.pointerSpeed > 11) {
					this.menuState.pointerSpeed = 7;
				} else if (this.menuState.pointerSpeed < 7) {
					this.menuState.pointerSpeed = 11;
				}
			default:
				return;
		}
	}

	/**
	 * Holds a row's label icon, its top-left position (bounds) and its size. Both are allocated
	 * here so loadImages can fill their fields directly.
	 */
	class MenuItem {
		Image icon;
		Point2 bounds;
		Position size;

		MenuItem() {
			this.bounds = new Point2();
			this.size = new Position();
		}
	}
}
