/**
 * Named key codes: digits, '*' and '#' use their character codes (KEY_1 is 49, KEY_STAR 42), and
 * the rest are negative. Some names share a value: KEY_FIRE_CODE and KEY_FIRE_ALT are both -7,
 * KEY_STAR_CODE equals KEY_STAR, and KEY_LEFT equals KEY_UP at -5. ExitScreen's raw -7 and -6
 * match KEY_FIRE_CODE and KEY_DOWN.
 */
public class KeyCodes {
    public static final int KEY_FIRE_CODE = -7;
    public static final int KEY_STAR_CODE = '*';
    public static final int KEY_1 = '1';
    public static final int KEY_2 = '2';
    public static final int KEY_3 = '3';
    public static final int KEY_4 = '4';
    public static final int KEY_5 = '5';
    public static final int KEY_6 = '6';
    public static final int KEY_7 = '7';
    public static final int KEY_8 = '8';
    public static final int KEY_9 = '9';
    public static final int KEY_0 = '0';
    public static final int KEY_NONE = -1;
    public static final int KEY_FIRE_ALT = -7;
    public static final int KEY_DOWN = -6;
    public static final int KEY_STAR = '*';
    public static final int KEY_POUND = '#';
    public static final int KEY_UP = -5;
    public static final int KEY_LEFT = KEY_UP;
    public static final int KEY_SOFT_LEFT = -2;
    public static final int KEY_SOFT_RIGHT = -3;
    public static final int KEY_CANCEL = -4;
}
