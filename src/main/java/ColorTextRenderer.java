/*
 * Keeps one shared text block in static fields, so every instance reads and writes the same state.
 * setText lays the text out into line nodes in sink and records the widest line and the line
 * count. drawScrolling draws the raw text as a marquee that moves one pixel left on each call.
 */
import javax.microedition.lcdui.Font;

class ColorTextRenderer {

	static final int BUFFER_SIZE = 4096;
	static final int DEFAULT_COLOR;
	static boolean measuring;
	static int maxWidth;
	static String separator;
	static int color;
	static String text;
	static final int START_STATE = 1;
	static int align;
	static LinkedNodeList sink;
	static int lineCount;
	static int textWidth;

	public boolean isMeasuring() {
		return measuring;
	}

	public void setColor(int value) {
		color = value;
	}

	public int getColor() {
		return color;
	}

	public void setAlign(int value) {
		align = value;
	}

	public int getAlign() {
		return align;
	}

	public int getLineCount() {
		return lineCount;
	}

	public int getTextWidth() {
		return textWidth;
	}

	ColorTextRenderer() {
		measuring = false;
		maxWidth = 0;
		color = DEFAULT_COLOR;
		align = 1;
		lineCount = 0;
		textWidth = 0;
		text = "";
		separator = "";
		sink = new LinkedNodeList();
	}

	void clear() {
		flush();
	}

	void setMeasuring(boolean value) {
		// Re-lays out the current text only when the flag changes and text exists; the layout
		// itself never reads this flag.
		if (measuring != value) {
			if (text.length() > 0) {
				textWidth = setText(text, maxWidth, separator);
			}
		}

		measuring = value;
	}

	int setText(String value, int newMaxWidth, String newSeparator) {
		// Clears the old line nodes first, since layoutLines appends and would otherwise add to
		// the previous lines.
		if (text.length() > 0) {
			flush();
		}

		text = value;
		maxWidth = newMaxWidth;
		// A null separator keeps the previous one.
		if (newSeparator != null) {
			separator = newSeparator;
		}

		textWidth = layoutLines(text, sink, lineCount, maxWidth, separator);
		return textWidth;
	}

	static void flush() {
		sink.clear();
	}

	// Splits the source at the separator (none when empty), then where a line would be wider than maxWidth;
	// appends one line per node and returns the widest line. The line count is kept in lineCount.
	static int layoutLines(String source, LinkedNodeList boxes, int startOffset, int maxWidth, String separator) {
		// Empty text returns -1 and leaves lineCount as it was.
		if (source.length() == 0) {
			return -1;
		} else {
			TextWrapper lines = new TextWrapper();
			lines.lines = boxes;
			// An empty or null separator falls back to "\n".
			lineCount = Bytes.wrapText(source, lines, maxWidth, separator == null || separator.length() == 0 ? "\n" : separator);
			int widest = 0;
			for (int pos = 0; pos < lineCount; ++pos) {
				widest = Math.max(widest, Font.getDefaultFont().stringWidth(boxes.getStringAt(pos, "")));
			}
			return widest;
		}
	}

	void drawBlock(Rect rect, int option1, int option2, int option3) {
		this.drawScrolling(rect.left, rect.top, rect.width(), rect.height(), option1, option2, option3);
	}

	void drawScrolling(int x, int y, int width, int height, int option1, int option2, int option3) {
		if (text.length() != 0) {
			Bytes.graphics.setColor(0);
			// The clip is 170 pixels wide, starts 5 pixels left of x, and is one default-font line
			// tall.
			Bytes.graphics.setClip(x - 5, y, 170, Font.getDefaultFont().getHeight());
			Bytes.graphics.clipRect(x - 5, y, 170, Font.getDefaultFont().getHeight());
			// The text starts at x+170 and slides left as scrollX grows, so it reaches x when
			// scrollX is 170.
			Bytes.graphics.drawString(text, x + 170 - scrollX, y, 0);
			++scrollX;
			// For text 100 pixels wide, the reset happens on the call where scrollX reaches 271.
			if (scrollX > Font.getDefaultFont().stringWidth(text) + 170) {
				scrollX = 0;
				scrollPass = 0;
			}

			// Restores the full-screen clip so later drawing is not cut.
			Bytes.graphics.setClip(0, 0, Bytes.screenWidth, Bytes.screenHeight);
		}
	}

	static {
		DEFAULT_COLOR = ColorBits.packRgb888(0, 0, 0);
		separator = "";
		text = "";
	}

	static public int scrollX;
	static public int scrollPass;
	
	static final int COLOR_COUNT = 9;
	static final String[] COLOR_NAMES = new String[]{"CLR_BLACK", "CLR_WHITE", "CLR_RED", "CLR_GREEN", "CLR_BLUE", "CLR_GRAY", "CLR_PINK", "CLR_YELLOW", "CLR_PURPLE"};
	static final int[] COLOR_VALUES;

	static {
		// Entries are index-aligned with COLOR_NAMES.
		COLOR_VALUES = new int[]{ColorBits.packRgb888(0, 0, 0), ColorBits.packRgb888(255, 255, 255), ColorBits.packRgb888(255, 0, 0), ColorBits.packRgb888(0, 255, 0), ColorBits.packRgb888(0, 0, 255), ColorBits.packRgb888(128, 128, 128), ColorBits.packRgb888(255, 192, 203), ColorBits.packRgb888(255, 255, 0), ColorBits.packRgb888(255, 0, 255)};
	}
}
