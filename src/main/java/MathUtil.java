/**
 * Holds the key codes that input handlers switch on, small direction and action numbers, and
 * integer helpers. Negative codes are device codes for soft and navigation keys, while digit, star
 * and hash keys use their character values, so KEY_5 is 53. Several names share a value, such as
 * KEY_RIGHT_SOFT and KEY_NONE_Y at -7, and KEY_ACTION_X and KEY_HASH at 35, so they can't appear
 * together as case labels in one switch.
 */
class MathUtil {
    static final int KEY_NONE_S=-1;
    static final int KEY_NONE_R=-1;
    static final int KEY_NONE_SS=-1;
    static final int KEY_NONE_L=-1;
    static final int KEY_NONE_FOR=-1;
    static final int KEY_NONE_C=-1;
    static final int KEY_NONE_D=-1;
    static final int KEY_SOFT_Q=-2;
    static final int KEY_NAV_LEFT=-3;
    static final int KEY_NAV_RIGHT=-4;
    static final int KEY_NAV_FIRE=-5;
    static final int KEY_RIGHT_SOFT=-7;
    /**
     * Character constants promote to their code, so KEY_0 is 48 and KEY_9 is 57, the values MIDP
     * reports for the number keys.
     */
    static final int KEY_0='0';
    static final int KEY_1='1';
    static final int KEY_2='2';
    static final int KEY_3='3';
    static final int KEY_4='4';
    static final int KEY_5='5';
    static final int KEY_6='6';
    static final int KEY_7='7';
    static final int KEY_8='8';
    static final int KEY_9='9';
    static final int KEY_STAR='*';
    static final int KEY_HASH='#';
    static final int KEY_NONE_V=-1;
    static final int KEY_NONE_C2=-1;
    static final int KEY_NONE_G=-6;
    static final int KEY_NONE_B=-1;
    static final int KEY_NONE_T=-1;
    static final int KEY_NONE_Y=-7;
    static final int KEY_ACTION_X='#';
    static final int KEY_REPEAT_A=100;
    static final int KEY_NULL=0;
    
    static final int KEY_CODE_F=-101;
    static final int KEY_CODE_DO=-102;
    static final int KEY_CODE_W=-201;
    static final int KEY_CODE_TRY=-202;
    static final int KEY_CODE_U=-301;
    static final int KEY_CODE_CHAR=-302;
    static final int KEY_CODE_V=-401;
    static final int KEY_CODE_NEW=-402;
    static final int KEY_CODE_O=-403;
    static final int KEY_CODE_GOTO=-404;
    static final int KEY_CODE_IF=-405;
    static final int KEY_CODE_Q=-406;
    static final int KEY_CODE_R=-501;
    static final int KEY_CODE_X=-502;
    static final int KEY_CODE_I=-503;
    static final int KEY_CODE_Y=-504;
    static final int KEY_CODE_W2=-505;
    static final int KEY_CODE_N=-601;
    static final int KEY_CODE_E=-701;
    static final int KEY_CODE_H=-801;
    static final int KEY_CODE_O2=-10000;
    
    
    /**
     * Direction numbers reuse small values: DIR_UP and DIR_RIGHT are both 1, and DIR_DOWN and
     * DIR_FIRE are both 2, so a value alone doesn't tell which constant produced it.
     */
    static final int DIR_UP=1;
    static final int DIR_DOWN=2;
    static final int DIR_LEFT=3;
    static final int DIR_RIGHT_NONE=0;
    static final int DIR_RIGHT=1;
    
    static final int DIR_FIRE=2;
    static final int DIR_SOFT=3;
    static final int DIR_BACK=4;
    
    static final int ACTION_M=40;
    static final int ACTION_CASE=48;
    static final int ACTION_H=12;
	
	static int max(int i, int j) { return i > j ? i : j; }//end func
	
	static int min(int x, int y) { return x < y ? x : y; }//end func
	
	static int identityA(int ap) { return ap; }//end func
	
	static int identityB(int x1) { return x1; }//end func
	
	static int passThrough(int value) { return value; }//end func
	
	static void swapInts(int a, int b){
		a = a ^ b;
		b = a ^ b;
		a = a ^ b;
	}//end func
}//end class
