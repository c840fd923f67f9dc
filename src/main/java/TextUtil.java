/**
 * Parses numbers out of text and formats them back. A character-to-digit helper feeds the decimal
 * and hex parsers, and the comma-field readers use those parsers to pull successive values out of
 * a line. The field readers keep their progress in scanPos and scanPos2 across calls. Fields must
 * therefore be requested in ascending order on the same line, with the position reset before each
 * new line. intToChars goes the other way, writing an integer in a given radix into a
 * caller-supplied buffer.
 */
class TextUtil {
    static final String lineEnd = "/r/n";
    static final String colorOpenTag = "<COLOR=";
    static final String colorCloseTag = "</COLOR>";
    static final char tagOpen = '<';
    static final char tagClose = '>';
    static int scanPos;
    static int scanPos2;

	static void shiftChars(String text)
	{
		int i = 32;
		char chars[] = new char[text.length()];
		for(int j = 0; j < text.length(); j++)
		{
			chars[j] = text.charAt(j);
			if(65 <= chars[j] && chars[j] <= 90)
				chars[j] += i;
			chars[j]++;
		}

	}
	
    boolean isWhitespace(char c) {
        if ((c > '\t' && c < '\r') || c == ' ') {
            return true;
        }
        return false;
    }

    boolean isDigit(char c) {
        if ('0' <= c && c <= '9') {
            return true;
        }
        return false;
    }

    static int parseDecimal(String text) {
        int result = 0;
        int length = text.length();
        int power = 0;
        int index;
        // Digits are read right to left with growing powers of ten: "305" gives 5*1 + 0*10 + 3*100
        // = 305. A character that hexDigitValue rejects, including a sign, makes the whole result
        // 0, and an empty string also gives 0.
        for(index = length - 1; index >= 0; index += -1) {
            int digit = hexDigitValue(text.charAt(index));
            if(digit < 0) {
                return 0;
            }
            result += digit * Bytes.pow(10, power);
            ++power;
        }

        return result;
    }

    static int parseHexString(String text) {
        // 48, 120 and 88 are the characters '0', 'x' and 'X'. So "0x1A" is parsed as hex 26, and
        // anything else is parsed as decimal.
        if(text.length() > 1 && text.charAt(0) == 48 && (text.charAt(1) == 120 || text.charAt(1) == 88)) {
            return TextUtil.parseHex(text.substring(2));
        }

        return TextUtil.parseDecimal(text);
    }

    static int parseCommaField(int field, String line) {
        // Field 0 is read from index 11 up to the first comma. Each later field starts two
        // characters past the previous comma, skipping the comma and one separator character. A
        // field with no comma after it returns 0 and leaves scanPos unchanged.
        int start = 11;
        int result = 0;
        int pos;
        for(pos = TextUtil.scanPos + 1; pos < line.length(); ++pos) {
            if(field == 0 && line.charAt(pos) == 44) {
                result = TextUtil.parseDecimal(line.substring(start, pos));
                TextUtil.scanPos = pos;
                break;
            }

            if(field == 1 && line.charAt(pos) == 44) {
                result = TextUtil.parseDecimal(line.substring(TextUtil.scanPos + 2, pos));
                TextUtil.scanPos = pos;
                break;
            }

            if(field == 2 && line.charAt(pos) == 44) {
                result = TextUtil.parseDecimal(line.substring(TextUtil.scanPos + 2, pos));
                TextUtil.scanPos = pos;
                break;
            }

            if(field == 3 && line.charAt(pos) == 44) {
                result = TextUtil.parseDecimal(line.substring(TextUtil.scanPos + 2, pos));
                TextUtil.scanPos = pos;
                break;
            }

            if(field == 4 && line.charAt(pos) == 44) {
                result = TextUtil.parseDecimal(line.substring(TextUtil.scanPos + 2, pos));
                TextUtil.scanPos = pos;
                break;
            }
        }

        return result;
    }

    static int parseFieldFrom(int field, String line, int start) {
        // Uses the same scheme with scanPos2, but field 0 starts at start and later fields begin
        // right after the previous comma. With scanPos2 at -1, "12,7,3," gives 12, then 7, then 3.
        // Field numbers outside 0..7 return 0.
        int begin = start;
        int result = 0;
        int pos;
        for(pos = TextUtil.scanPos2 + 1; pos < line.length(); ++pos) {
            if(field == 0 && line.charAt(pos) == 44) {
                result = TextUtil.parseDecimal(line.substring(begin, pos));
                TextUtil.scanPos2 = pos;
                break;
            }

            if(field == 1 && line.charAt(pos) == 44) {
                result = TextUtil.parseDecimal(line.substring(TextUtil.scanPos2 + 1, pos));
                TextUtil.scanPos2 = pos;
                break;
            }

            if(field == 2 && line.charAt(pos) == 44) {
                result = TextUtil.parseDecimal(line.substring(TextUtil.scanPos2 + 1, pos));
                TextUtil.scanPos2 = pos;
                break;
            }

            if(field == 3 && line.charAt(pos) == 44) {
                result = TextUtil.parseDecimal(line.substring(TextUtil.scanPos2 + 1, pos));
                TextUtil.scanPos2 = pos;
                break;
            }

            if(field == 4 && line.charAt(pos) == 44) {
                result = TextUtil.parseDecimal(line.substring(TextUtil.scanPos2 + 1, pos));
                TextUtil.scanPos2 = pos;
                break;
            }

            if(field == 5 && line.charAt(pos) == 44) {
                result = TextUtil.parseDecimal(line.substring(TextUtil.scanPos2 + 1, pos));
                TextUtil.scanPos2 = pos;
                break;
            }

            if(field == 6 && line.charAt(pos) == 44) {
                result = TextUtil.parseDecimal(line.substring(TextUtil.scanPos2 + 1, pos));
                TextUtil.scanPos2 = pos;
                break;
            }

            if(field == 7 && line.charAt(pos) == 44) {
                result = TextUtil.parseDecimal(line.substring(TextUtil.scanPos2 + 1, pos));
                TextUtil.scanPos2 = pos;
                break;
            }
        }

        return result;
    }

    static int hexDigitValue(char c) {
        // The numbers are character codes: '0'-'9' map to 0..9, and 'a'-'f' and 'A'-'F' map to
        // 10..15. Anything else returns -1, which the parsers treat as a reason to give up.
        if(48 <= c && c <= 57) {
            return c - 48;
        }

        if(97 <= c && c <= 102) {
            return c - 97 + 10;
        }

        if(65 <= c && c <= 70) {
            return c - 65 + 10;
        }

        return -1;
    }

    static int parseHex(String text) {
        int result = 0;
        int length = text.length();
        int power = 0;
        int index;
        // Uses the same right-to-left scheme in base 16: "1F" gives 15*1 + 1*16 = 31. A non-hex
        // character returns 0.
        for(index = length - 1; index >= 0; index += -1) {
            int digit = TextUtil.hexDigitValue(text.charAt(index));
            if(digit < 0) {
                return 0;
            }

            result += digit * Bytes.pow(16, power);
            ++power;
        }

        return result;
    }

    /**
     * The buffer must hold the digits, an optional '-' and one more slot for the 0 written after
     * them. Digits above 9 use base 55, so 10 becomes 'A'.
     */
    static String intToChars(int value, char[] buffer, int radix) {
        int n = value;
        int next = 0;
        int length = 0;
        int base = 0;
        int negative = 0;
        if(n < 0) {
            n *= -1;
            negative = 1;
        }

        if(n == 0) {
            next = length + 1;
            buffer[length] = 48;
            length = next;
        }
        else {
            while(n > 0) {
                int digit = n % radix;
                if(digit > 9) {
                    base = 55;
                }
                else {
                    base = 48;
                }

                next = length + 1;
                buffer[length] = (((char)(digit + base)));
                n /= radix;
                length = next;
            }

            // The sign goes after the least-significant-first digits so that the reversal below
            // moves it to the front. For example, -26 in radix 16 is written "A1-" and becomes
            // "-1A".
            if(negative == 1) {
                next = length + 1;
                buffer[length] = 45;
                length = next;
            }
        }

        buffer[length] = 0;
        // digits were written least significant first, so reverse them
        int i;
        for(i = 0; i < length >> 1; ++i) {
            char tmp = buffer[i];
            buffer[i] = buffer[length - i - 1];
            buffer[length - i - 1] = tmp;
        }

        // Only the first length characters are kept, which drops the trailing 0 and any leftover
        // buffer contents.
        String result = new String(buffer).substring(0, length);
        return result;
    }

    static byte[] skipBytes(byte[] data, byte offset) {
        // Returns a new array without the first offset bytes, so 10 bytes with offset 4 gives the
        // last 6. An offset larger than the array makes the size negative, and the allocation
        // throws NegativeArraySizeException.
        byte[] result = new byte[data.length - offset];
        int i;
        for(i = 0; i < data.length - offset; ++i) {
            result[i] = data[i + offset];
        }

        return result;
    }
}
