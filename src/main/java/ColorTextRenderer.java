import javax.microedition.lcdui.Font;

class ColorTextRenderer {

	static final int BUFFER_SIZE = 4096;
	static final int DEFAULT_COLOR;
	static boolean measuring;
	static int mode;
	static String highlight;
	static int color;
	static String text;
	static final int START_STATE = 1;
	static int align;
	static LinkedNodeList sink;
	static int offset;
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

	public int getOffset() {
		return offset;
	}

	public int getTextWidth() {
		return textWidth;
	}

	ColorTextRenderer() {
		measuring = false;
		mode = 0;
		color = DEFAULT_COLOR;
		align = 1;
		offset = 0;
		textWidth = 0;
		text = "";
		highlight = "";
		sink = new LinkedNodeList();
	}

	void clear() {
		flush();
	}

	void setMeasuring(boolean value) {
		if (measuring != value) {
			if (text.length() > 0) {
				String scratch = "";
				textWidth = setText(text, mode, highlight);
			}
		}

		measuring = value;
	}

	int setText(String value, int newMode, String newHighlight) {
		if (text.length() > 0) {
			flush();
		}

		text = value;
		mode = newMode;
		if (newHighlight != null) {
			highlight = newHighlight;
		}

		textWidth = layoutLines(text, sink, offset, mode, highlight);
		return textWidth;
	}

	static void flush() {
	}

	// Splits the source into colored segments and lines, appending one box per segment; returns the widest line.
	static int layoutLines(String source, LinkedNodeList boxes, int startOffset, int maxWidth, String separator) {
		int stateNormal = 1;
		int stateOpenTag = 2;
		int stateColored = 3;
		int stateCloseTag = 4;
		int stateSepNormal = 5;
		int stateSepColored = 6;
		int state = 1;
		int segmentStart = 0;
		if (source.length() == 0) {
			return -1;
		} else {
			String openTag = "<COLOR=";
			int openTagLen = openTag.length();
			String closeTag = "</COLOR>";
			int closeTagLen = closeTag.length();
			int tagPos = 0;
			char[] tagBuf = new char[256];
			int hasSeparator = 0;
			int separatorLen = 0;
			if (separator != null) {
				hasSeparator = 1;
				separatorLen = separator.length();
			}

			int sepPos = 0;
			char[] sepBuf = new char[256];
			char[] lineBuf = new char[4096];
			int currentColor = color;
			int lineX = 0;
			int lineIndex = 0;
			int widest = 0;
			int pendingWidth = 0;
			String scratch = "";
			int sourceLen = source.length();
			char[] sourceChars = new char[sourceLen];
			char[] separatorChars = new char[separator.length()];

			int pos;
			for(pos = 0; pos < sourceLen; ++pos) {
				sourceChars[pos] = source.charAt(pos);
			}

			for(pos = 0; pos < separator.length(); ++pos) {
				separatorChars[pos] = separator.charAt(pos);
			}

			for(pos = 0; pos < sourceLen; ++pos) {
				if (state == stateNormal) {
					if (sourceChars[pos] == openTag.charAt(tagPos)) {
						state = stateOpenTag;
						tagBuf[tagBuf.length - 1] = sourceChars[pos];
						++tagPos;
						continue;
					}

					if (hasSeparator != 0 && sourceChars[pos] == separatorChars[sepPos]) {
						state = stateSepNormal;
						sepBuf[sepBuf.length - 1] = sourceChars[pos];
						++sepPos;
						continue;
					}
				} else if (state == stateOpenTag) {
					if (sourceChars[pos] == openTag.charAt(tagPos)) {
						tagBuf[tagBuf.length - 1] = sourceChars[pos];
						++tagPos;
						if (tagPos != openTagLen) {
							continue;
						}

						if (lineBuf.length > 0) {
							BoundsBox box = new BoundsBox();
							box.left = segmentStart;
							box.top = pos - segmentStart + 1 - openTagLen;
							box.flags = 0;
							box.right = currentColor;
							box.layer = lineX;
							box.bottom = lineIndex;
							boxes.appendByte(box);
							if (measuring) {
								lineX += Font.getDefaultFont().stringWidth(new String(lineBuf));
							}

							if (widest < lineX) {
								widest = lineX;
							}
						}

						int tagEnd = source.indexOf(62);
						String colorName = source.substring(pos + 1, pos + 1 + (tagEnd - (pos + 1)));
						pos = 0;

						while(true) {
							if (pos >= 9) {
								break;
							}

							if (COLOR_NAMES[pos] == colorName) {
								currentColor = COLOR_VALUES[pos];
								break;
							}

							++pos;
						}

						segmentStart = tagEnd + 1;
						tagPos = 0;
						state = stateColored;
						continue;
					}

					String joined = new StringBuffer().append(new String(lineBuf)).append(new String(tagBuf)).toString();
					lineBuf[pos] = joined.charAt(pos);
					tagPos = 0;
					state = stateNormal;
				} else if (state == stateColored) {
					if (sourceChars[pos] == closeTag.charAt(tagPos)) {
						state = stateCloseTag;
						tagBuf[tagBuf.length - 1] = sourceChars[pos];
						++tagPos;
						continue;
					}

					if (hasSeparator != 0 && sourceChars[pos] == separatorChars[sepPos]) {
						state = stateSepColored;
						sepBuf[sepBuf.length - 1] = sourceChars[pos];
						++sepPos;
						continue;
					}
				} else if (state == stateCloseTag) {
					if (sourceChars[pos] == closeTag.charAt(tagPos)) {
						tagBuf[tagBuf.length - 1] = sourceChars[pos];
						++tagPos;
						if (tagPos != closeTagLen) {
							continue;
						}

						BoundsBox box = new BoundsBox();
						box.left = segmentStart;
						box.top = pos - segmentStart + 1 - closeTagLen;
						box.flags = 0;
						box.right = currentColor;
						box.layer = lineX;
						box.bottom = lineIndex;
						boxes.appendByte(box);
						if (measuring) {
							lineX += Font.getDefaultFont().stringWidth(new String(lineBuf));
						}

						if (widest < lineX) {
							widest = lineX;
						}

						currentColor = color;
						segmentStart = pos + 1;
						tagPos = 0;
						state = stateNormal;
						continue;
					}

					String joined = new StringBuffer().append(new String(lineBuf)).append(new String(tagBuf)).toString();
					lineBuf[pos] = joined.charAt(pos);
					tagPos = 0;
					state = stateNormal;
				} else {
					if (sourceChars[pos] == separatorChars[sepPos]) {
						sepBuf[sepBuf.length - 1] = sourceChars[pos];
						if (++sepPos == separatorLen) {
							BoundsBox box = new BoundsBox();
							box.left = segmentStart;
							box.top = pos - segmentStart + 1 - separatorLen;
							box.flags = 0;
							box.right = currentColor;
							box.layer = lineX;
							box.bottom = lineIndex;
							boxes.appendByte(box);
							if (measuring) {
								lineX += Font.getDefaultFont().stringWidth(new String(lineBuf));
							}

							if (widest < lineX) {
								widest = lineX;
							}

							++lineIndex;
							lineX = 0;
							segmentStart = pos + 1;
							sepPos = 0;
							if (state == stateSepNormal) {
								state = stateNormal;
							} else {
								state = stateColored;
							}
						}

						continue;
					}

					String joined = new StringBuffer().append(new String(lineBuf)).append(new String(sepBuf)).toString();
					lineBuf[pos] = joined.charAt(pos);
					sepPos = 0;
					if (state == stateSepNormal) {
						state = stateNormal;
					} else {
						state = stateColored;
					}
				}

				lineBuf[lineBuf.length - 1] += sourceChars[pos];
				if (measuring) {
					pendingWidth = Font.getDefaultFont().stringWidth(new String(lineBuf));
				}

				if (maxWidth > 0 && lineX + pendingWidth > maxWidth) {
					// tracks whether the buffer ends inside a double-byte character
					int wideState = 0;

					for(int k = 0; k < lineBuf.length; ++k) {
						if ((byte) lineBuf[k] > 128) {
							if (wideState == 1) {
								wideState = 0;
							} else {
								wideState = 1;
							}
						} else {
							wideState = -1;
						}
					}

					if (wideState == 0) {
						lineBuf[pos] = new String(lineBuf).substring(lineBuf.length - 2).charAt(pos);
						pos -= 2;
					} else {
						lineBuf = new String(lineBuf).substring(lineBuf.length - 1).toCharArray();
						--pos;
					}

					if (lineBuf.length > 0) {
						BoundsBox box = new BoundsBox();
						box.left = segmentStart;
						box.top = pos - segmentStart + 1;
						box.flags = 0;
						box.right = currentColor;
						box.layer = lineX;
						box.bottom = lineIndex;
						boxes.appendByte(box);
						if (measuring) {
							lineX += Font.getDefaultFont().stringWidth(new String(lineBuf));
						}

						if (widest < lineX) {
							widest = lineX;
						}
					}

					++lineIndex;
					lineX = 0;
					segmentStart = pos + 1;
				}
			}

			if (lineBuf.length > 0) {
				BoundsBox box = new BoundsBox();
				box.left = segmentStart;
				box.top = pos - segmentStart;
				box.flags = 0;
				box.right = color;
				box.layer = lineX;
				box.bottom = lineIndex;
				boxes.appendByte(box);
				if (measuring) {
					lineX += Font.getDefaultFont().stringWidth(new String(lineBuf));
				}

				if (widest < lineX) {
					widest = lineX;
				}
			}

			BoundsBox last = boxes.getLastByte(null);
			int lineCount;
			if (last == null) {
				lineCount = 0;
			} else {
				lineCount = last.bottom + 1;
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
			Bytes.graphics.setClip(x - 5, y, 170, Font.getDefaultFont().getHeight());
			Bytes.graphics.clipRect(x - 5, y, 170, Font.getDefaultFont().getHeight());
			Bytes.graphics.drawString(text, x + 170 - scrollX, y, 0);
			++scrollX;
			if (scrollX > Font.getDefaultFont().stringWidth(text) + 170) {
				scrollX = 0;
				scrollPass = 0;
			}

			Bytes.graphics.setClip(0, 0, Bytes.screenWidth, Bytes.screenHeight);
		}
	}

	static {
		DEFAULT_COLOR = ColorBits.packRgb888(0, 0, 0);
		highlight = "";
		text = "";
	}

	static public int scrollX;
	static public int scrollPass;
	
	static final int COLOR_COUNT = 9;
	static final String[] COLOR_NAMES = new String[]{"CLR_BLACK", "CLR_WHITE", "CLR_RED", "CLR_GREEN", "CLR_BLUE", "CLR_GRAY", "CLR_PINK", "CLR_YELLOW", "CLR_PURPLE"};
	static final int[] COLOR_VALUES;

	static {
		COLOR_VALUES = new int[]{ColorBits.packRgb888(0, 0, 0), ColorBits.packRgb888(255, 255, 255), ColorBits.packRgb888(255, 0, 0), ColorBits.packRgb888(0, 255, 0), ColorBits.packRgb888(0, 0, 255), ColorBits.packRgb888(128, 128, 128), ColorBits.packRgb888(255, 255, 0), ColorBits.packRgb888(0, 255, 255), ColorBits.packRgb888(255, 0, 255)};
	}
}
