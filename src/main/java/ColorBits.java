/**
 * Converts colors between 24-bit 0xRRGGBB, 16-bit 5-6-5 and 15-bit 5-5-5 layouts, and reads or
 * writes 5-bit fields at fixed offsets in a 32-bit word. Every method is a static shift-and-mask
 * with no state. The readers mask before shifting, so neighbouring fields drop out. The writers
 * and packRgb555 do no masking, so callers must pass values already within the field width.
 * Narrowing drops each channel's low bits and widening refills them with zeros, so a round trip is
 * not exact.
 */
class ColorBits {
    static final int COLOR_WHITE_RGB = 16777215;
    static final int COLOR_MAX_CHANNEL = 255;
    static final int COLOR_BLACK = 0;
    static final int COLOR_ALPHA_OPAQUE = 255;
    static final int COLOR_MAGENTA = 16711935;
    static final int COLOR_MAGENTA_565 = 63519;
    static final int TILE_WIDTH = 32;
    static final int TILE_HEIGHT = 16;
    static final int SPRITE_WIDTH = 32;
    static final int SPRITE_HEIGHT = 16;
    static final int STYLE_PLAIN = 0;
    static final int ALIGN_LEFT = 0;
    static final int STYLE_BOLD = 1;
    static final int RED_MASK_565 = 63488;
    static final int GREEN_MASK_565 = 2016;
    static final int BLUE_MASK_565 = 31;
    static final int TRANSPARENT_KEY_565 = 63519;
    static final int RED_MASK_555 = 31744;
    static final int GREEN_MASK_555 = 992;
    static final int BLUE_MASK_555 = 31;
    static final int COLOR_MAGENTA_555 = 31775;
    static final int MASK_BITS_27_31 = -134217728;
    static final int MASK_BITS_21_26 = 132120576;
    static final int MASK_BITS_16_20 = 2031616;
    static final int MASK_BITS_11_15 = 63488;
    static final int MASK_BITS_5_10 = 2016;
    static final int MASK_BITS_0_4 = 31;
    static final int MASK_BITS_22_26 = 130023424;
    static final int MASK_BITS_6_10 = 1984;
    static final int RB_HIGH_G_LOW_MASK = -132184096;
    static final int G_HIGH_RB_LOW_MASK = 132184095;
    static final int HIGH_WORD_MASK = -65536;
    static final int LOW_WORD_MASK = 65535;
    static final int FLAG_ONE = 1;
    static final int FLAG_TWO = 2;
    static final int FLAG_FOUR = 4;
    static final int FLAG_SIXTEEN = 16;
    static final int FLAG_THIRTYTWO = 32;
    static final int FLAG_SIXTYFOUR = 64;
    static final int MODE_ZERO = 0;
    static final int MODE_ONE = 1;
    static final int MODE_TWO = 2;
    static final int MODE_THREE = 3;
    static final int MODE_FOUR = 4;
    static final int MODE_FIVE = 5;
    static final int MODE_SIX = 6;
    static final int KIND_ZERO = 0;
    static final int KIND_ONE = 1;
    static final int KIND_TWO = 2;
    static final int KIND_FOUR = 4;
    static final int KIND_EIGHT = 8;
    static final int KIND_SIXTEEN = 16;
    static final int KIND_THIRTYTWO = 32;
    static final int KIND_SIXTYFOUR = 64;
    static final int KIND_MASK = 7;
    static final int TYPE_ZERO = 0;
    static final int TYPE_ONE = 1;
    static final int TYPE_TWO = 2;
    static final int TYPE_THREE = 3;
    static final int SIZE_ONE = 1;
    static final int SIZE_TWO = 2;
    static final int SIZE_FOUR = 4;

    // 8-bit channels into 0xRRGGBB
    static int packRgb888(int r, int g, int b) {
        return r << 16 | g << 8 | b;
    }

    static int redFrom888(int c) {
        // The mask after the shift keeps bits 16..23 only, so a set top byte, or the sign
        // extension it causes under >>, cannot reach the result.
        return c >> 16 & 0xff;
    }

    static int greenFrom888(int c) {
        return c >> 8 & 0xff;
    }

    static int blueFrom888(int c) {
        return c & 0xff;
    }

    static int redFrom565(int c) {
        // Masks first, then shifts down: for 0xFC08, red is 0xF800 >> 11 = 31, green 0x400 >> 5 =
        // 32, blue 8.
        return (0xf800 & c) >> 11;
    }

    static int greenFrom565(int c) {
        return (0x7e0 & c) >> 5;
    }

    static int blueFrom565(int c) {
        return 0x1f & c;
    }

    static int redTo565(int c) {
        // Only shifts, so red must be in 0..31 and green in 0..63, or bits run into higher
        // positions; OR the three results together.
        return c << 11;
    }

    static int greenTo565(int c) {
        return c << 5;
    }

    static int blueTo565(int c) {
        return c;
    }

    static int readField27(int c) {
        // The unsigned shift is needed because bit 31 is the sign bit; with >> any field value of
        // 16 or more would come back negative.
        return (0xf8000000 & c) >>> 27;
    }

    static int readField22(int c) {
        // Each reader takes one 5-bit span (here bits 22..26) down to 0..31; the spans at 0, 6,
        // 11, 16, 22 and 27 leave bits 5 and 21 unread.
        return (0x7c00000 & c) >> 22;
    }

    static int readField16(int c) {
        return (0x1f0000 & c) >> 16;
    }

    static int readField11(int c) {
        return (0xf800 & c) >> 11;
    }

    static int readField6(int c) {
        return (0x7c0 & c) >> 6;
    }

    static int readField0(int c) {
        return 0x1f & c;
    }

    /**
     * Writers only shift, so a value above 31 spills into the next field or past bit 31.
     */
    static int writeField27(int c) {
        return c << 27;
    }

    static int writeField22(int c) {
        return c << 22;
    }

    static int writeField16(int c) {
        return c << 16;
    }

    static int writeField11(int c) {
        return c << 11;
    }

    static int writeField6(int c) {
        return c << 6;
    }

    static int writeField0(int c) {
        return c;
    }

    static int packRgb565(int r, int g, int b) {
        // Keeps the top 5, 6 and 5 bits of 8-bit channels: (255, 128, 64) gives 31<<11 | 32<<5 | 8
        // = 0xFC08.
        return r >> 3 << 11 & 0xf800 | g >> 2 << 5 & 0x7e0 | b >> 3 & 0x1f;
    }

    static int packRgb555(int r, int g, int b) {
        // Unlike packRgb565 no field is masked, so each channel must stay within 0..255; bit 15 is
        // left clear.
        return r >> 3 << 10 | g >> 3 << 5 | b >> 3;
    }

    static int rgb888To565(int c) {
        // Each channel moves straight from its 888 position to its 565 position: 0xFF8040 yields
        // 0xF800 | 0x400 | 0x8 = 0xFC08, the same as packRgb565(255, 128, 64).
        return (c & 0xff0000) >> 8 & 0xf800 | (c & 0xff00) >> 5 & 0x7e0 | (c & 0xff) >> 3 & 0x1f;
    }

    static int rgb888To555(int c) {
        return (c & 0xff0000) >> 9 & 0x7c00 | (c & 0xff00) >> 6 & 0x3e0 | (c & 0xff) >> 3 & 0x1f;
    }

    static int rgb565To888(int c) {
        // Each field is moved to the top of its byte with zero low bits, so 0xFC08 becomes
        // 0xF88040 and full red returns as 248, not 255.
        return (c & 0xf800) >> 11 << 19 | (c & 0x7e0) >> 5 << 10 | (c & 0x1f) << 3;
    }

    static int rgb555To888(int c) {
        // Green is 5 bits wide here, so it lands at bit 11 rather than bit 10 to reach the top of
        // its byte.
        return (c & 0x7c00) >> 10 << 19 | (c & 0x3e0) >> 5 << 11 | (c & 0x1f) << 3;
    }

    // bytes per row, padded to a 32-bit boundary
    static int alignedBytes(int bitsPerPixel, int width) {
        // Since & binds looser than +, 31 is added before the low five bits are cleared: 24 bits
        // per pixel and width 10 give 240 + 31 = 271, rounded down to 256 bits, which is 32 bytes.
        return (bitsPerPixel * width + 31 & ~0x1f) >> 3;
    }
}
