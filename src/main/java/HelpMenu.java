/*
 * Shows paged help text with previous and next page buttons, a "current/total" page counter and a
 * bottom HUD. The constructor records the screen to return to, loads images and loads the first
 * page. Keys and taps change selectedIndex with wrap-around and reload the page, which also resets
 * scrollOffset. scrollOffset stays within 0..lineCount-visibleRows, and the scroll thumb's y is
 * derived from it, which pointer dragging reverses. The back soft key or HUD slot 2 clears active
 * and releases the images. All state except images and the line buffer is static and shared
 * between instances.
 */
import javax.microedition.lcdui.Image;

class HelpMenu {
	static final int KEY_NONE_LIST = -1;
	static final int PAGE_STEP = 1;
	static final int KEY_PREV_LIST = -3;
	static final int PAGE_MAX = 3;
	static final int ROW_START = 0;
	static final int ROW_ITEM_TWO = 1;
	static final int ROW_ITEM_THREE = 2;
	static final int ROW_ITEM_FOUR = 3;
	static final int ROW_ITEM_FIVE = 4;
	static int selectedIndex;
	static int pageCount;
	static int visibleRows;
	static int scrollOffset;
	TextWrapper scrollList;
	static int pressKind;
	Image background;
	HudPanel hud;
	Image prevButton;
	Image nextButton;
	Image prevButtonPressed;
	Image nextButtonPressed;
	Image numberImage;
	Image numberBar;
	Image scrollThumb;
	Image scrollUp;
	Image scrollDown;
	Image divider;
	Image scrollBar;
	static boolean dragging;
	static int dragOffset;
	static final int ROW_ONE = 1;
	static final int ROW_TWO = 1;
	static final int ROW_THREE = 1;
	static final int BAR_W = 17;
	static final int BAR_H = 49;
	static final int BAR_X = 189;
	static final int BAR_X2 = 233;
	static final int BAR_Y = 3;
	static final int BAR_Y2 = 67;
	static final int BAR_STEP = 165;
	static final int TEXT_X = 200;
	static final int TEXT_Y = 42;
	static final int TEXT_ROW = 156;
	static final int TEXT_COL = 31;
	static final int LIST_X = 211;
	static final int LIST_Y = 31;
	static final int LIST_W = 209;
	static final int LIST_ITEM_H = 32;
	static final int LIST_H_NEG = -2;
	static final int LIST_GAP = 30;
	static final int LIST_TOP = 211;
	static final int LIST_BOTTOM = 72;
	static final int SCROLL_W = 159;
	static final int SCROLL_X = 216;
	static final int SCROLL_MIN = 56;
	static final int SCROLL_MAX = 216;
	static final int SCROLL_TOP = 270;
	static final int SCROLL_BOTTOM = 221;
	static final int SCROLL_H = 72;
	static final int SCROLL_Y = 15;
	static final int SCROLL_SPAN = 90;
	static final int HELP_ROW = 18;
	static final int HELP_COL = 65;
	static final int HELP_LINE = 93;
	static final int HELP_GAP = 19;
	static final int HELP_TOTAL;
	static boolean active;
	static boolean flashOn;
	static boolean pulseOn;
	static long flashTime;
	static long pulseTime;

	HelpMenu() {
		System.out.println("实例化 CViewGameMenuHelp。。。。。");
		GameController.returnScreen = GameController.getCurrentScreen();
		selectedIndex = 0;
		pageCount = 0;
		scrollOffset = 0;
		pressKind = 0;
		this.scrollList = new TextWrapper();
		this.loadImages();
		this.setupPage();
	}

	/**
	 * hud is null afterwards, so update, render and the HUD hit test in handlePointerUp must not
	 * run on this instance after this call.
	 */
	void unloadImages() {
		this.hud.releaseImages();
		this.hud = null;
		this.background = null;
		this.prevButton = null;
		this.nextButton = null;
		this.prevButtonPressed = null;
		this.nextButtonPressed = null;
		this.numberImage = null;
		this.numberBar = null;
		this.scrollThumb = null;
		this.scrollUp = null;
		this.scrollDown = null;
		this.divider = null;
		this.scrollBar = null;
	}

	void loadImages() {
		this.background = Bytes.loadImage("Menu_4_Btm.png");
		int[] slots = new int[3];
		slots[0] = 1;
		slots[1] = 1;
		slots[2] = 1;
		// Three HUD slots are built over the bottom background, and handlePointerUp treats slot 2
		// as closing the help.
		this.hud = new HudPanel(slots, this.background);
		this.prevButton = Bytes.loadImage("Obj_01.png");
		this.prevButtonPressed = Bytes.loadImage("Obj_03.png");
		this.nextButton = Bytes.loadImage("Obj_01.png");
		this.nextButtonPressed = Bytes.loadImage("Obj_03.png");
		this.numberImage = Bytes.loadImage("Number_1_W10.png");
		this.numberBar = Bytes.loadImage("Number_1_Bar.png");
		this.scrollThumb = Bytes.loadImage("Scroll.png");
		this.scrollUp = Bytes.loadImage("Obj_02.png");
		this.scrollDown = Bytes.loadImage("Obj_02.png");
		this.divider = Bytes.loadImage("Obj_04_Line.png");
	}

	void setupPage() {
		// pageCount must be nonzero, because every page step takes a remainder by it.
		pageCount = HelpManager.getPageCount();
		this.loadPage(selectedIndex);
		// Four lines fit, so scrolling is possible only when the wrapped page has more than four
		// lines.
		visibleRows = 4;
	}

	void loadPage(int page) {
		scrollOffset = 0;
		this.scrollList.clearLines();
		// Clearing first stops the new page from being appended to the old one's lines. The wrap
		// width is 165, and the page text is capped at 4096.
		Bytes.wrapText(HelpManager.pageText(page, "", 4096), this.scrollList, 165, "/r/n");
	}

	/**
	 * Releasing any navigation key clears pressKind so the button drawing returns to normal. Here
	 * -7 only clears active; the images are released on key press.
	 */
	int handleKeyRelease(Tally2 event) {
		switch (event.value) {
			case -7:
				active = false;
				break;
			case -4:
			case -3:
			case -2:
			case -1:
			case 50:
			case 52:
			case 54:
			case 56:
				pressKind = 0;
				break;
			default:
				break;
		}

		return 0;
	}

	int handleKeyPress(Tally2 event) {
		switch (event.value) {
			case -7:
				active = false;
				this.unloadImages();
				break;
			case -4:
			case 54:
				pressKind = 4;
				// With pageCount 3, page 2 wraps to 0.
				selectedIndex = (selectedIndex + 1) % pageCount;
				this.loadPage(selectedIndex);
				break;
			case -3:
			case 52:
				pressKind = 3;
				// Adding pageCount keeps the left operand non-negative: (0 - 1 + 3) % 3 = 2, so
				// page 0 wraps to the last page.
				selectedIndex = (selectedIndex - 1 + pageCount) % pageCount;
				this.loadPage(selectedIndex);
				break;
			case -2:
			case 56:
				pressKind = 2;
				this.scrollBy(1);
				break;
			case -1:
			case 50:
				pressKind = 1;
				this.scrollBy(-1);
				break;
			default:
				break;
		}

		return 0;
	}

	int handlePointerDown(IntTriple touch) {
		// Overflow is required, which also makes maxOffset at least 1 for the division below.
		if (this.scrollList.lineCount() > visibleRows) {
			Point2 point = new Point2();
			point.x = touch.a;
			point.y = touch.b;
			int maxOffset = this.scrollList.lineCount() - visibleRows;
			// Example: 10 lines with 4 visible gives maxOffset 6, and offset 3 gives thumbY 3 *
			// 159 / 6 = 79, so the thumb top is at 151.
			int thumbY = scrollOffset * 159 / maxOffset;
			Rect thumb = new Rect(211, 72 + thumbY, 211 + this.scrollThumb.getWidth(), 72 + thumbY + this.scrollThumb.getHeight());
			if (thumb.contains(point)) {
				dragging = true;
				// This stores the (zero or negative) distance from the touch point up to the thumb
				// top, so the thumb keeps the same grab point while dragging.
				dragOffset = thumb.top - point.y;
			}
		}

		return 0;
	}

	int handlePointerUp(IntTriple touch) {
		// Any touch release ends a drag, even one that lands off the thumb.
		dragging = false;
		Point2 point = new Point2();
		point.x = touch.a;
		point.y = touch.b;
		// Areas are tested in order: previous button, next button, up arrow, down arrow, scroll
		// track, then HUD. The first match handles the tap and returns.
		Rect hit = new Rect(156, 31, 156 + this.prevButton.getWidth(), 31 + this.prevButton.getHeight());
		if (hit.contains(point)) {
			selectedIndex = (selectedIndex - 1 + pageCount) % pageCount;
			this.loadPage(selectedIndex);
			return 0;
		} else {
			hit = new Rect(211, 31, 211 + this.nextButton.getWidth(), 31 + this.nextButton.getHeight());
			if (hit.contains(point)) {
				selectedIndex = (selectedIndex + 1) % pageCount;
				this.loadPage(selectedIndex);
				return 0;
			} else {
				if (this.scrollList.lineCount() > visibleRows) {
					hit = new Rect(216, 56, 216 + this.scrollUp.getWidth(), 56 + this.scrollUp.getHeight());
					if (hit.contains(point)) {
						this.scrollBy(-1);
						return 0;
					}

					hit = new Rect(216, 270, 216 + this.scrollDown.getWidth(), 270 + this.scrollDown.getHeight());
					if (hit.contains(point)) {
						this.scrollBy(1);
						return 0;
					}

					// the scroll track between the two arrows pages by three lines
					hit = new Rect(216, 56, 216 + this.scrollUp.getWidth(), 270);
					if (hit.contains(point)) {
						int maxOffset = this.scrollList.lineCount() - visibleRows;
						int thumbY = scrollOffset * 159 / maxOffset;
						Rect thumb = new Rect(211, 72 + thumbY, 211 + this.scrollThumb.getWidth(), 72 + thumbY + this.scrollThumb.getHeight());
						if (thumb.contains(point)) {
							return 0;
						}

						// A tap above the thumb scrolls up three lines and any other track tap
						// scrolls down three lines, with scrollBy doing the clamping.
						if (point.y < thumb.top) {
							this.scrollBy(-3);
							return 0;
						}

						this.scrollBy(3);
						return 0;
					}
				}

				// This is reached only when no button, arrow or track matched. HUD slot 2 closes
				// the help.
				switch (this.hud.slotFromTouch(touch)) {
					case 2:
						GameCanvas.playMusic(8, false);
						active = false;
						this.unloadImages();
						break;
					default:
						break;
				}

				return 0;
			}
		}
	}

	int handlePointerMove(IntTriple touch) {
		Point2 point = new Point2();
		point.x = touch.a;
		point.y = touch.b;
		if (dragging) {
			// The clamp to 72..231 keeps the result within 0..maxOffset. Example: a thumb top of
			// 186 with maxOffset 6 gives (186 - 72) * 6 / 159 = 4.
			scrollOffset = (this.scrollList.lineCount() - visibleRows) * (Bytes.clamp(point.y + dragOffset, 72, 72 + 159) - 72) / 159;
		}

		return 0;
	}

	int update(int x, int y) {
		long now = System.currentTimeMillis();
		long pulseNow = System.currentTimeMillis();
		// Two independent toggles run here: flashOn flips every 200 ms and pulseOn every 1000 ms.
		// Each timer restarts from the current time, so a late frame flips a flag only once.
		if (now - flashTime >= 200L) {
			flashTime = now;
			flashOn = !flashOn;
		}

		if (pulseNow - pulseTime >= 1000L) {
			pulseTime = pulseNow;
			pulseOn = !pulseOn;
		}

		this.hud.refresh();
		return 0;
	}

	int render(int x, int y) {
		Bytes.graphics.setClip(0, 0, 240, 320);
		this.hud.drawHud(0, 0);
		Bytes.graphics.setColor(0);
		// The black fill runs after the HUD and covers rows 0–299, so only the HUD's part from row
		// 300 down stays visible.
		Bytes.graphics.fillRect(0, 0, 240, 300);
		Bytes.graphics.setColor(255, 255, 255);
		this.drawItems();
		this.drawButtons();
		return 0;
	}

	void scrollBy(int delta) {
		if (this.scrollList.lineCount() > visibleRows) {
			int maxOffset = this.scrollList.lineCount() - visibleRows;
			scrollOffset += delta;
			// Example: maxOffset 6, offset 5 plus 3 gives 8, which is clamped to 6; offset 1 minus
			// 3 is clamped to 0.
			if (scrollOffset > maxOffset) {
				scrollOffset = maxOffset;
			} else if (scrollOffset < 0) {
				scrollOffset = 0;
			}
		}

	}

	void drawItems() {
		for (int i = 0; i < HelpText.HELP_TEXTS[selectedIndex].length; ++i) {
			// Each line of the selected page's text goes 42 px lower than the last: row 0 at y 67,
			// row 2 at y 151.
			Bytes.drawText(HelpText.HELP_TEXTS[selectedIndex][i], 3, 67 + i * 42, 18, 10, 0, 6, 0);
		}

	}

	void drawButtons() {
		Image prev = this.prevButton;
		Image next = this.nextButton;
		// pressKind 3 and 4 swap in the pressed previous and next images. The scroll keys (1 and
		// 2) leave both buttons normal.
		switch (pressKind) {
			case 3:
				prev = this.prevButtonPressed;
				break;
			case 4:
				next = this.nextButtonPressed;
				break;
			default:
				break;
		}

		Bytes.drawImage(prev, 156, 31);
		// The next button is drawn as a horizontal mirror (transform 2) of its image at x 211.
		Bytes.graphics.drawRegion(next, 0, 0, next.getWidth(), next.getHeight(), 2, 211, 31, 0);
		// the page total is right-aligned at 209; the current page goes left of the bar
		int barX = 209 - (GameCanvas.drawNumber(209, 32, this.numberImage, pageCount, 3, -2) + this.numberBar.getWidth()) + 3;
		Bytes.drawImage(this.numberBar, barX, 30);
		// The current page is shown 1-based, so selectedIndex 0 displays as 1.
		GameCanvas.drawNumber(barX, 32, this.numberImage, selectedIndex + 1, 3, -2);
	}

	void drawScrollBar() {
		Bytes.drawImage(this.divider, 221, 72);
		Image down = this.scrollDown;
		Image up = this.scrollUp;
		Bytes.drawImage(down, 216, 270);
		Bytes.drawImage(up, 216, 56);
		int thumbY = 0;
		// The thumb stays at the top when scrollOffset is zero, and maxOffset is computed only
		// when the offset is positive.
		if (scrollOffset > 0 && this.scrollList.lineCount() >= visibleRows) {
			int maxOffset = this.scrollList.lineCount() - visibleRows;
			thumbY = scrollOffset * 159 / maxOffset;
		}

		Bytes.drawImage(this.scrollThumb, 211, 72 + thumbY);
	}

	static {
		// The colour is packed once, at class load, from the components 36, 146 and 0.
		HELP_TOTAL = ColorBits.packRgb888(36, 146, 0);
	}
}
