/**
 * Collects the integer codes, pixel and count sizes, save and data file names, and small lookup
 * tables that the game's classes share. The interface declares no methods, so classes reach the
 * values by implementing it or by qualifying names with GameConstants. Every interface field is
 * implicitly public, static and final. Each int or String set from a literal is a compile-time
 * constant that the compiler copies into the classes that use it, so changing one means rebuilding
 * those classes too. Array fields are final only as references, so any code in the package can
 * still overwrite their elements.
 */
interface GameConstants {

    /**
     * Each group of numbered codes, here and below, runs consecutively from 0, so a code can index
     * an array with one slot per member of its group.
     */
    static final int ITEM_KIND_0 = 0;
    static final int ITEM_KIND_1 = 1;
    static final int ITEM_KIND_2 = 2;
    static final int ITEM_KIND_3 = 3;

    static final int ITEM_STATE_0 = 0;
    static final int ITEM_STATE_1 = 1;
    static final int ITEM_STATE_2 = 2;
    static final int ITEM_STATE_3 = 3;
    static final int ITEM_STATE_4 = 4;
    static final int ITEM_STATE_5 = 5;
    static final int ITEM_STATE_6 = 6;
    static final int ITEM_STATE_7 = 7;
    static final int ITEM_STATE_8 = 8;
    static final int ITEM_STATE_9 = 9;

    static final int SCENE_0 = 0;
    static final int SCENE_1 = 1;
    static final int SCENE_2 = 2;
    static final int SCENE_3 = 3;
    static final int SCENE_4 = 4;
    static final int SCENE_5 = 5;
    static final int SCENE_6 = 6;
    static final int SCENE_7 = 7;
    static final int SCENE_8 = 8;

    static final int RULE_0 = 0;
    static final int RULE_1 = 1;
    static final int RULE_2 = 2;
    static final int RULE_3 = 3;
    static final int RULE_4 = 4;
    static final int RULE_5 = 5;

    static final int LAYER_0 = 0;
    static final int LAYER_1 = 1;
    static final int LAYER_2 = 2;
    static final int LAYER_3 = 3;
    static final int LAYER_4 = 4;
    static final int LAYER_5 = 5;
    static final int LAYER_6 = 6;
    static final int LAYER_7 = 7;
    static final int LAYER_8 = 8;
    static final int LAYER_9 = 9;
    static final int LAYER_10 = 10;
    static final int LAYER_11 = 11;
    static final int LAYER_12 = 12;
    static final int LAYER_13 = 13;
    static final int LAYER_14 = 14;
    static final int LAYER_15 = 15;
    static final int LAYER_16 = 16;
    static final int LAYER_17 = 17;
    static final int LAYER_18 = 18;

    static final int CELL_0 = 0;
    static final int CELL_1 = 1;
    static final int CELL_2 = 2;
    static final int CELL_3 = 3;

    static final int DIR_0 = 0;
    static final int DIR_1 = 1;
    static final int DIR_2 = 2;
    static final int DIR_3 = 3;
    static final int DIR_4 = 4;

    static final int EVENT_0 = 0;
    static final int EVENT_1 = 1;
    static final int EVENT_2 = 2;
    static final int EVENT_3 = 3;
    static final int EVENT_4 = 4;
    static final int EVENT_5 = 5;
    static final int EVENT_6 = 6;
    static final int EVENT_7 = 7;

    static final int PHASE_0 = 0;
    static final int PHASE_1 = 1;
    static final int PHASE_2 = 2;
    static final int PHASE_3 = 3;
    static final int PHASE_4 = 4;

    static final int LAYOUT_0 = 0;
    static final int LAYOUT_1 = 1;
    static final int LAYOUT_2 = 2;
    static final int LAYOUT_3 = 3;

    /**
     * BUFFER_LARGE (256) is twice HALF_BUFFER (128) and four times BUFFER_SMALL (64).
     */
    static final int BUFFER_LARGE = 256;
    static final int BUFFER_SMALL = 64;
    static final int WIDTH_SMALL = 40;
    static final int WIDTH_MEDIUM = 48;
    static final int ROW_HEIGHT = 20;
    static final int LEVEL_COUNT_A = 3;
    static final int LEVEL_COUNT_B = 14;
    static final int LEVEL_COUNT_C = 3;
    static final int LEVEL_COUNT_D = 4;
    static final int LEVEL_COUNT_E = 3;
    static final int TIMEOUT_SHORT = 12;
    static final int TIMEOUT_LONG = 12;
    static final int TIMEOUT_MAX = 1200;
    static final String packListInfoFile = "pack_list_info.txt";
    /**
     * Format pattern whose %02d pads a number to at least two digits, so pack number 3 yields
     * "pack_03_info.txt" and 12 yields "pack_12_info.txt".
     */
    static final String packInfoFileFormat = "pack_%02d_info.txt";
    static final String charBuyStateFile = "charic_buy_state.sav";
    static final String skinBackBuyStateFile = "skin_back_buy_state.sav";
    static final String saveAchieveFile = "save_achieve.txt";
    static final String optionDataFile = "option_data.txt";
    static final String saveDataFile = "save_data.sav";
    static final int MODE_0 = 0;
    static final int MODE_1 = 1;
    static final int MODE_2 = 2;
    static final int CHECK_NONE = 0;
    /**
     * Equals the length of digitColors and the value of NINE_INDEX; all three are 9.
     */
    static final int MAX_ITEMS = 9;
    /**
     * Zero-length array that can be returned in place of building a new empty one.
     */
    static final int[] emptyIntArrayA = new int[0];
    static final int MAX_RETRIES = 10;
    static final int MAX_PAGES = 100;
    static final int PAGE_SIZE = 10;
    static final int LIST_LIMIT = 10;
    static final int BUFFER_LIMIT = 200;
    static final int ZERO_INDEX = 0;
    static final int ONE_INDEX = 1;
    static final int TWO_INDEX = 2;
    static final int THREE_INDEX = 3;
    static final int FOUR_INDEX = 4;
    static final int FIVE_INDEX = 5;
    static final int SIX_INDEX = 6;
    static final int SEVEN_INDEX = 7;
    static final int EIGHT_INDEX = 8;
    static final int NINE_INDEX = 9;
    static final int PAD_SIZE = 5;
    static final String emptyString = "";
    static final String gameUrl = "http://www.game-portal.example/vm/main.asp?genre_kubun=0102&game_kubun=284";
    static final int MENU_ITEM_COUNT = 40;
    static final int SCREEN_SIZE = 256;
    static final int TILE_SIZE = 32;
    /**
     * Each FLAG_ value is a distinct single bit, so flags OR-ed together stay separable, for
     * example FLAG_ONE | FLAG_FOUR gives 5, and testing with & FLAG_FOUR picks the 4 back out.
     */
    static final int FLAG_ONE = 1;
    static final int FLAG_TWO = 2;
    static final int FLAG_FOUR = 4;
    static final int FLAG_EIGHT = 8;
    static final int INDEX_ONE = 1;
    static final int INDEX_TWO = 2;
    static final int INDEX_FOUR = 4;
    static final int INDEX_EIGHT = 8;
    static final int INDEX_ZERO = 0;
    static final int STEP_ONE = 1;
    static final int SPEED_SLOW = 12;
    static final int HALF_BUFFER = 128;
    static final String packListFile = "pack_list.txt";
    static final String packListHeader = "packlist_header";
    static final String packDataPrefix = "pack_data";
    static final int COUNT_ONE = 1;
    static final int COUNT_THREE = 3;
    static final String[] modeDescriptions = new String[]{
            "(\u4e2d\u7ea7\u6a21\u5f0f)\u7b97\u672f\u8fbe\u4eba\uff0c\u8fc5\u901f\u627e\u51fa\u9519\u8bef\u7684\u516c\u5f0f.",
            "(\u4e2d\u9ad8\u7ea7\u6a21\u5f0f)\u770b\u6570\u8fa8\u8272\uff0c\u627e\u51fa\u6570\u5b57\u76f8\u540c\u989c\u8272\u4e0d\u540c\u7684\u6570\u5b57.",
            "(\u9ad8\u7ea7\u6a21\u5f0f)\u5728\u9ad8\u7ea7\u677f\u5757\u4e2d\u627e\u5230\u51fa\u9519\u7684\u56fe\u7247."};
    static final int[] emptyIntArrayB = new int[]{0, 0, 0};
    static final int[] emptyIntArrayC = new int[]{0, 0, 0};
    static final int[] emptyIntArrayD = new int[]{0, 0, 0};
    static final char[] charArray = new char[]{0, 0, 0};
    /**
     * The order is not numeric: index 0 names Pack_003.png, while indexes 1 and 2 name Pack_001
     * and Pack_002. By contrast, packDataFiles below runs in order from pack_01.txt.
     */
    static final String[] packImageNames = new String[]{
            "Pack_003.png",
            "Pack_001.png",
            "Pack_002.png",
            "Pack_004.png",
            "Pack_005.png"};
    static final String[] packDataFiles = new String[]{
            "pack_01.txt",
            "pack_02.txt",
            "pack_03.txt",
            "pack_04.txt",
            "pack_05.txt"};
    /**
     * Every entry is the four-character text "NULL", not a null reference, so string methods
     * called on these entries do not throw.
     */
    static final String[] packNames = new String[]{
            "NULL",
            "NULL",
            "NULL",
            "NULL",
            "NULL"};
    /**
     * Unlike the all-zero arrays around it, this one holds 90, 90 and 54.
     */
    static final int[] emptyIntArrayE = new int[]{90, 90, 54};
    static final int[] emptyIntArrayF = new int[]{0, 0, 0};
    static final int[] emptyIntArrayG = new int[]{0, 0, 0};
    static final int[] emptyIntArrayH = new int[]{0, 0, 0};
    static final int[] emptyIntArrayI = new int[]{0, 0, 0};
    static final int[] emptyIntArrayJ = new int[]{0, 0, 0};
    static final int[] emptyIntArrayK = new int[]{0, 0, 0};
    /**
     * Nine colours packed as 0xRRGGBB with no alpha byte, the form Graphics.setColor(int) accepts.
     * For example, 0xFF8C00 splits into red 255, green 140 and blue 0.
     */
    static final int[] digitColors = new int[]{
            0xE02020, 0xFF8C00, 0xF0D000, 0x30B030, 0x00C0D0, 0x2050E0, 0x9030C0, 0xFF60B0, 0x8B4513};
}
