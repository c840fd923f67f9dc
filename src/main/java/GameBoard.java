/*
 * Runs one round of a find-the-differences board: two or three copies of a picture ("columns")
 * each carry a grid of item images ("slots"), and for three randomly chosen pair indices the
 * copies show different variants of the item. onEnter reads a scene row and builds the layout and
 * slot images, then update advances the scroll offset, and onPaint draws the board at that offset.
 * onKey and onPointer turn a tap into board coordinates for probeTap, which calls tryHit to set
 * the shared state and notify owner. onOutcomeShown then records the find and ends the round when
 * all three tiles are found.
 */
import javax.microedition.lcdui.Image;

class GameBoard extends GameScreen {
    /**
     * Category constants with the values 0 to 4; none of them is read by name in this class.
     */
    final static int KIND_0 = 0;
    final static int KIND_1 = 1;
    final static int KIND_2 = 2;
    final static int KIND_3 = 3;
    final static int KIND_4 = 4;
    /**
     * Round state: 0 accepts taps, 1 means a correct tap is waiting for onOutcomeShown, 3 means
     * every tile has been found; onOutcomeShown also turns 2 back into 0.
     */
    static int state = 0;
    /**
     * Scene parameters for the current round: left is the item bank index, bottom is the layout
     * mode (0 to 7), and top and right bound the range that target pair indices are drawn from.
     */
    static Region region = new Region();
    /**
     * Number of picture copies on screen: 3 for layout modes 4 and 7, otherwise 2.
     */
    static int columnCount;
    static Column[] columns = new Column[3];
    /**
     * Indexed [pair index][column]; a bank's pair count (header.count >> 1) must not exceed 14.
     */
    static Slot[][] slots = new Slot[14][3];
    /**
     * True when the first picture is not wider than it is tall; the copies are then placed side by
     * side instead of stacked.
     */
    static boolean horizontal;
    /**
     * Pair index of the last correct tap; 255 means none, the same sentinel findSlot returns.
     */
    static int selectedIndex;
    /**
     * Size class of the selected pair from sizeCode: 0 large, 1 medium, 2 small.
     */
    static int checkSize;
    static Image markImage;
    static Image[] errorImages = new Image[2];
    static long lastTime;
    /**
     * The three target pairs of the round; each type is distinct, because pickRandomTypes rejects
     * repeats.
     */
    static Tile[] tiles = new Tile[3];
    /**
     * Scroll position in pixels: wraps at 240 in modes 5 and 7 (horizontal) and at 260 in mode 6
     * (vertical), and is added to drawing positions and subtracted from tap positions.
     */
    static int scrollOffset;
    static boolean debugDraw;
    final static int ONE_A = 1;
    final static int ONE_B = 1;
    final static int FIVE_A = 5;
    final static int FIVE_B = 5;
    final static int ZERO_A = 0;
    /**
     * Separator geometry that matches the literals in onPaint: a horizontal bar at y 128, a
     * vertical bar at x 118, bars at y 84 and 172 for three stacked copies, all 4 pixels thick;
     * layout reads BOARD_WIDTH and BOARD_HEIGHT by name.
     */
    final static int BOTTOM_BAR_Y = 128;
    final static int BOARD_WIDTH = 240;
    final static int BAR_THICKNESS = 4;
    final static int VERT_BAR_X = 118;
    final static int BOARD_HEIGHT = 260;
    final static int ZERO_B = 0;
    final static int BAR_THICKNESS_B = 4;
    final static int ZERO_C = 0;
    final static int MID_BAR_Y = 84;
    final static int BOARD_WIDTH_B = 240;
    final static int BAR_THICKNESS_C = 4;
    final static int LOW_BAR_Y = 172;
    /**
     * Scene rows indexed [stage][state]; onEnter reads index 2 as the bank, index 4 as the layout
     * mode and, when index 0 is 0, indices 5 and 6 as the type range. For example, row [0][0]
     * gives bank 0, mode 1 (two side-by-side copies) and target types drawn between 1 and 6.
     */
    static int[][][] sceneTable0 = new int[][][]{{{0, 5, 0, 0, 1, 1, 7, 3000, 30000, 0, 1, 3},
        {0, 1, 1, 1, 0, 1, 5, 3000, 50000, 0, 3, 3},
        {0, 3, 2, 2, 0, 1, 5, 35000, 35000, 6, 4, 1}},
        {{0, 2, 5, 5, 6, 6, 10, 30000, 3000, 300, 13, 1},
        {0, 6, 3, 3, 0, 1, 5, 3000, 50000, 2, 3},
        {0, 5, 4, 4, 0, 1, 5, 3000, 50000, 0, 1, 3}},
        {{0, 4, 7, 7, 5, 1, 5, 25000, 3000, 300, 0},
        {0, 1, 6, 6, 4, 1, 7, 3000, 50000, 0, 3, 3},
        {0, 2, 8, 8, 6, 1, 7, 20000, 3000, 300, 13, 1}},
        {{0, 4, 9, 9, 5, 1, 5, 25000, 3000, 300, 0},
        {0, 1, 10, 10, 5, 1, 7, 40000, 40000, 3, 2, 3},
        {0, 2, 0, 0, 6, 8, 13, 15000, 3000, 300, 13, 1}},
        {{0, 7, 3, 3, 0, 6, 10, 3000},
        {0, 3, 4, 4, 0, 6, 10, 35000, 35000, 5, 3, 1},
        {0, 6, 2, 2, 0, 6, 10, 3000, 30000, 2, 3}},
        {{0, 1, 5, 5, 6, 1, 5, 3000, 50000, 0, 3, 3},
        {0, 3, 1, 1, 5, 6, 10, 35000, 35000, 6, 4, 1},
        {0, 1, 15, 15, 0, 10, 14, 40000, 30000, 5, 3, 3}}};
    static int[][][] sceneTable1 = new int[][][]{{{0, 6, 11, 11, 1, 1, 7, 3000, 50000, 2, 3},
        {0, 2, 12, 12, 5, 1, 7, 30000, 3000, 300, 13, 1},
        {0, 5, 13, 13, 0, 1, 7, 3000, 50000, 0, 1, 3}},
        {{0, 1, 14, 14, 1, 8, 14, 3000, 50000, 0, 3, 3},
        {0, 4, 15, 15, 5, 1, 4, 15000, 3000, 300, 1},
        {0, 2, 16, 16, 5, 1, 7, 15000, 3000, 300, 13, 1}},
        {{0, 6, 17, 17, 0, 1, 7, 3000, 40000, 2, 3},
        {0, 1, 11, 11, 1, 8, 14, 50000, 40000, 4, 2, 3},
        {0, 6, 13, 13, 0, 8, 14, 3000, 30000, 2, 3}},
        {{0, 4, 14, 14, 6, 1, 7, 15000, 3000, 300, 1},
        {0, 1, 15, 15, 0, 6, 9, 40000, 30000, 5, 3, 3},
        {0, 3, 16, 16, 1, 8, 14, 30000, 30000, 9, 4, 1}},
        {{0, 4, 12, 12, 5, 8, 14, 10000, 3000, 300, 0},
        {0, 1, 17, 17, 0, 8, 14, 3000, 50000, 0, 3, 3},
        {0, 4, 7, 7, 5, 6, 10, 10000, 3000, 300, 0}},
        {{0, 5, 8, 8, 1, 8, 14, 3000, 20000, 0, 1, 3},
        {0, 7, 9, 9, 5, 6, 10, 3000},
        {0, 3, 10, 10, 0, 8, 14, 30000, 30000, 9, 4, 1}}};
    static int[][][] sceneTable3 = new int[][][]{{{2, 0, 0, 0, 6, 6, 0, 0, 0},
        {2, 0, 0, 0, 7, 6, 0, 1, 0},
        {2, 0, 0, 0, 9, 6, 0, 2, 0}},
        {{2, 6, 0, 0, 9, 7, 0, 0, 0, 4000, 50000, 2, 3},
        {2, 6, 0, 0, 19, 8, 0, 1, 0, 4000, 40000, 2, 3},
        {2, 6, 10, 10, 19, 10, 0, 2, 0, 4000, 30000, 2, 3}},
        {{2, 0, 0, 0, 9, 7, 0, 0, 0, 4000, 50000, 0, 1, 3},
        {2, 0, 0, 0, 19, 8, 0, 1, 0, 4000, 40000, 0, 1, 3},
        {2, 0, 10, 10, 19, 9, 0, 2, 0, 4000, 30000, 0, 1, 3}},
        {{2, 1, 0, 0, 9, 7, 0, 0, 0, 50000, 50000, 2, 2, 3},
        {2, 1, 0, 0, 19, 8, 0, 1, 0, 40000, 40000, 3, 2, 3},
        {2, 1, 10, 10, 19, 9, 2, 0, 0, 30000, 30000, 4, 2, 3}},
        {{2, 3, 0, 0, 9, 7, 0, 0, 0, 50000, 50000, 2, 2, 1},
        {2, 3, 0, 0, 19, 8, 0, 1, 0, 40000, 40000, 4, 2, 1},
        {2, 3, 10, 10, 19, 9, 0, 3, 0, 30000, 30000, 6, 2, 1}},
        {{2, 2, 0, 0, 9, 7, 0, 0, 0, 30000, 3000, 300, 13, 1},
        {2, 2, 0, 0, 19, 8, 0, 1, 0, 20000, 3000, 300, 13, 1},
        {2, 2, 10, 10, 19, 9, 0, 2, 0, 15000, 3000, 300, 13, 1}},
        {{2, 6, 0, 0, 29, 9, 0, 0, 0, 3000, 36000, 2, 3},
        {2, 0, 0, 0, 29, 10, 0, 0, 0, 3000, 36000, 0, 1, 3},
        {2, 1, 0, 0, 29, 11, 0, 3, 0, 36000, 36000, 3, 2, 3}},
        {{2, 3, 0, 0, 29, 9, 0, 2, 0, 34000, 34000, 3, 3, 1},
        {2, 1, 0, 0, 29, 10, 2, 0, 0, 34000, 34000, 3, 2, 3},
        {2, 6, 0, 0, 29, 11, 0, 3, 0, 3000, 34000, 2, 3}},
        {{2, 0, 10, 10, 49, 10, 0, 3, 0, 3000, 32000, 0, 1, 3},
        {2, 1, 10, 10, 49, 11, 0, 3, 0, 32000, 32000, 4, 3, 3},
        {2, 3, 10, 10, 49, 12, 0, 4, 0, 32000, 32000, 4, 3, 3}},
        {{2, 2, 10, 10, 49, 12, 0, 3, 0, 12000, 3000, 300, 13, 1},
        {2, 6, 10, 10, 49, 13, 4, 0, 0, 3000, 30000, 2, 3},
        {2, 5, 10, 10, 49, 14, 0, 5, 0, 3000, 30000, 0, 1, 3}}};
    /**
     * Rows in this table start with 1 (sceneTable3 rows start with 2), so onEnter keeps the top
     * and right values from the round header rather than taking them from the row.
     */
    static int[][][] sceneTable2 = new int[][][]{{{1, 0, 0, 0, 9, 0, 0, 8, 8, 3, 0},
        {1, 0, 0, 0, 19, 0, 0, 8, 8, 3, 0},
        {1, 0, 10, 10, 19, 8, 2, 8, 8, 3, 0}},
        {{1, 0, 0, 0, 19, 0, 0, 8, 0, 8, 0},
        {1, 0, 0, 0, 19, 0, 0, 8, 0, 8, 0},
        {1, 0, 10, 10, 19, 0, 0, 8, 0, 8, 0}},
        {{1, 0, 0, 0, 0, 1, 10, 7, 0, 0, 7},
        {1, 0, 0, 0, 0, 1, 10, 8, 0, 0, 8},
        {1, 0, 0, 0, 0, 1, 10, 9, 0, 0, 9}},
        {{1, 0, 0, 0, 0, 1, 10, 7, 0, 0, 0},
        {1, 0, 0, 0, 0, 1, 10, 8, 0, 0, 0},
        {1, 0, 0, 0, 0, 1, 10, 9, 0, 0, 0}},
        {{1, 6, 0, 0, 9, 1, 9, 10, 3, 3, 2, 3000, 50000, 2, 3},
        {1, 2, 0, 0, 9, 1, 9, 10, 3, 3, 2, 50000, 3000, 300, 13, 1},
        {1, 0, 0, 0, 9, 1, 9, 10, 3, 3, 2, 3000, 50000, 0, 1, 3}},
        {{1, 3, 0, 0, 9, 1, 9, 11, 3, 3, 3, 50000, 50000, 3, 2, 1},
        {1, 1, 0, 0, 9, 1, 9, 11, 3, 3, 3, 50000, 50000, 2, 2, 3},
        {1, 0, 0, 0, 9, 1, 9, 11, 3, 3, 3, 50000, 3000, 300}},
        {{1, 2, 0, 0, 9, 1, 9, 12, 3, 3, 3, 50000, 3000, 300, 13, 1},
        {1, 0, 0, 0, 19, 1, 9, 12, 3, 3, 3, 3000, 50000, 0, 1, 3},
        {1, 3, 10, 10, 19, 1, 9, 12, 3, 3, 3, 50000, 50000, 4, 2, 1}},
        {{1, 1, 10, 10, 49, 0, 0, 11, 11, 0, 0, 50000, 50000, 3, 2, 3},
        {1, 6, 10, 10, 49, 0, 0, 12, 12, 0, 0, 3000, 50000, 2, 3},
        {1, 0, 10, 10, 49, 0, 0, 13, 13, 0, 0, 50000, 3000, 300}},
        {{1, 0, 10, 10, 49, 0, 0, 11, 0, 11, 0, 3000, 50000, 0, 1, 3},
        {1, 3, 10, 10, 49, 0, 0, 12, 0, 12, 0, 50000, 50000, 5, 3, 1},
        {1, 1, 10, 10, 49, 0, 0, 13, 0, 13, 0, 50000, 50000, 4, 3, 3}},
        {{1, 6, 0, 0, 0, 6, 29, 11, 0, 0, 11, 3000, 50000, 2, 3},
        {1, 2, 0, 0, 0, 6, 29, 12, 0, 0, 12, 50000, 3000, 300, 13, 1},
        {1, 0, 0, 0, 0, 6, 29, 13, 0, 0, 13, 50000, 3000, 300}}};
    /**
     * Points at one of the four tables once onEnter runs; an unrecognized Config.tableSet leaves
     * the previous table in place.
     */
    static int[][][] levelData = null;
    static int hintTile;

    /**
     * Allocates every tile and slot object once, so later rounds only replace their fields and
     * images.
     */
    GameBoard() {
        for(int i = 0; i < 3; ++i) {
            tiles[i] = new Tile();
        }

        for(int i = 0; i < 14; ++i) {
            for(int j = 0; j < 3; ++j) {
                slots[i][j] = new Slot();
            }
        }

        state = 0;
        columnCount = 0;
        selectedIndex = 255;
        checkSize = 0;
        debugDraw = false;
        scrollOffset = 0;
        markImage = Bytes.loadImage("Check_3_2.png");
        errorImages[0] = Bytes.loadImage("Error_1.png");
        errorImages[1] = Bytes.loadImage("Error_2.png");
    }

    /**
     * Drops image references so they can be reclaimed; columns are created in onEnter, so this
     * must not run before the first onEnter.
     */
    void releaseImages() {
        System.out.println("-------------------找茬图片释放------------------------------");
        markImage = null;

        for(int i = 0; i < 14; ++i) {
            for(int j = 0; j < 3; ++j) {
                slots[i][j].image = null;
            }
        }

        for(int i = 0; i < 3; ++i) {
            columns[i].image = null;
        }

        errorImages[0] = null;
        errorImages[1] = null;
    }

    void onEnter(StageData headerData) {
        // Chooses the scene table, then indexes it by the stored stage and the current state to
        // get this round's row.
        if (Config.tableSet == 0) {
            levelData = sceneTable0;
        } else if (Config.tableSet == 1) {
            levelData = sceneTable1;
        } else if (Config.tableSet == 2) {
            levelData = sceneTable2;
        } else if (Config.tableSet == 3) {
            levelData = sceneTable3;
        }

        // Here top and right come from the header; the row overrides them only for table rows
        // whose first entry is 0.
        region = headerData.getOrCreateRoundHeader(region);
        region.left = levelData[GameController.storage.getStage()][GameDataManager.getState()][2];
        region.bottom = levelData[GameController.storage.getStage()][GameDataManager.getState()][4];
        if (levelData[GameController.storage.getStage()][GameDataManager.getState()][0] == 0) {
            region.top = levelData[GameController.storage.getStage()][GameDataManager.getState()][5];
            region.right = levelData[GameController.storage.getStage()][GameDataManager.getState()][6];
        }

        ItemBank[] bankData = GameController.storage.getLevelManager().getPacks();
        // Modes 4 and 7 are the only three-copy layouts; they also get the extra bars in onPaint
        // and the third probe in probeTap.
        if (region.bottom != 4 && region.bottom != 7) {
            columnCount = 2;
        } else {
            columnCount = 3;
        }

        for(int i = 0; i < 3; ++i) {
            columns[i] = new Column();
        }

        // Every copy loads the same bank picture; the differences come only from the slot images
        // laid over it.
        columns[0].image = Bytes.loadImage(bankData[region.left].header.name);
        // The first picture's aspect ratio decides the arrangement: a wide picture is stacked and
        // a tall or square one is placed side by side.
        if (columns[0].image.getWidth() > columns[0].image.getHeight()) {
            horizontal = false;
        } else {
            horizontal = true;
        }

        if (region.bottom != 2 && region.bottom != 3) {
            columns[1].image = Bytes.loadImage(bankData[region.left].header.name);
        } else {
            columns[1].image = Bytes.loadImage(bankData[region.left].header.name);
        }

        if (region.bottom == 4 || region.bottom == 7) {
            columns[2].image = Bytes.loadImage(bankData[region.left].header.name);
        }

        int cellSpan;
        if (horizontal) {
            // Splits the 240-pixel width among the copies with a 4-pixel gap; for two copies (240
            // - 4) / 2 = 118, so copy 1 starts at x 122, just past the vertical bar at 118.
            cellSpan = (BOARD_WIDTH - 4 * (columnCount - 1)) / columnCount;
            columns[0].position.x = 0;
            columns[0].position.y = 50;
            columns[1].position.x = columns[0].position.x + cellSpan + 4;
            columns[1].position.y = columns[0].position.y;
        } else {
            // Splits the 260-pixel height below y 50; two copies get 128 each, putting copy 1 at y
            // 182, and three copies get 84 each, putting them at y 50, 138 and 226.
            cellSpan = (BOARD_HEIGHT - 4 * (columnCount - 1)) / columnCount;
            columns[0].position.x = 0;
            columns[0].position.y = 50;
            columns[1].position.x = columns[0].position.x;
            columns[1].position.y = columns[0].position.y + cellSpan + 4;
            if (region.bottom == 4 || region.bottom == 7) {
                columns[2].position.x = columns[1].position.x;
                columns[2].position.y = columns[1].position.y + cellSpan + 4;
            }
        }

        // Target types must be chosen before the slot loop, because containsType decides for each
        // pair whether its copies differ.
        pickRandomTypes();
        // Declared outside the loop; only the three-copy branches assign it, and only those
        // branches read it.
        int thirdPick = -1;

        // The bank stores two variants per pair, at indices 2i and 2i + 1, so header.count >> 1 is
        // the number of pairs.
        for(int i = 0; i < bankData[region.left].header.count >> 1; ++i) {
            int pairStart = 2 * i;
            int firstPick;
            int secondPick;
            if (containsType(i)) {
                int choice;
                // With three copies, all start on variant 2i and one randomly chosen copy moves to
                // 2i + 1, so exactly one copy differs from the other two.
                if (region.bottom == 4 || region.bottom == 7) {
                    choice = Bytes.randomInt(0, 2);
                    secondPick = firstPick = pairStart;
                    thirdPick = pairStart;
                    switch(choice) {
                        case 0:
                            ++firstPick;
                            break;
                        case 1:
                            ++secondPick;
                            break;
                        case 2:
                            ++thirdPick;
                    }
                } else {
                    // With two copies, each takes a different variant; choice 1 on pair 3 gives
                    // firstPick 7 and secondPick 6.
                    choice = Bytes.randomInt(0, 1);
                    secondPick = choice ^ 1;
                    firstPick = choice + pairStart;
                    secondPick += pairStart;
                }
            } else {
                // Pairs that are not targets show the same variant in every copy.
                firstPick = secondPick = pairStart;
                if (region.bottom == 4 || region.bottom == 7) {
                    thirdPick = pairStart;
                }
            }

            // id holds the variant index plus one, so findSlot's id - 1 is the variant and id - 1
            // >> 1 is the pair index again (variant 7 maps to pair 3).
            slots[i][0].id = firstPick + 1;
            slots[i][0].image = Bytes.loadImage(bankData[region.left].slots[firstPick].label);
            // offset places the slot image inside its copy, and hitCenter is the point inside the
            // slot image where the found mark is centered.
            slots[i][0].offset.setXY(bankData[region.left].slots[firstPick].low, bankData[region.left].slots[firstPick].high);
            slots[i][0].hitCenter.setXY(bankData[region.left].slots[firstPick].mid, bankData[region.left].slots[firstPick].count);
            slots[i][1].id = secondPick + 1;
            if (region.bottom != 2 && region.bottom != 3) {
                slots[i][1].image = Bytes.loadImage(bankData[region.left].slots[secondPick].label);
                slots[i][1].offset.setXY(bankData[region.left].slots[secondPick].low, bankData[region.left].slots[secondPick].high);
                slots[i][1].hitCenter.setXY(bankData[region.left].slots[secondPick].mid, bankData[region.left].slots[secondPick].count);
                if (region.bottom == 4 || region.bottom == 7) {
                    slots[i][2].id = thirdPick + 1;
                    slots[i][2].image = Bytes.loadImage(bankData[region.left].slots[thirdPick].label);
                    slots[i][2].offset.setXY(bankData[region.left].slots[thirdPick].low, bankData[region.left].slots[thirdPick].high);
                    slots[i][2].hitCenter.setXY(bankData[region.left].slots[thirdPick].mid, bankData[region.left].slots[thirdPick].count);
                }
            } else {
                // the second image is mirrored horizontally
                slots[i][1].image = Bytes.loadImage(bankData[region.left].slots[secondPick].label);
                // Reflects the slot's left edge across the copy's width; with a copy 118 wide, low
                // 10 and a slot image 20 wide, the offset becomes 118 - 30 = 88.
                slots[i][1].offset.x = columns[1].image.getWidth() - (bankData[region.left].slots[secondPick].low + slots[i][1].image.getWidth());
                slots[i][1].offset.y = bankData[region.left].slots[secondPick].high;
                // The mark point is reflected inside the slot image the same way.
                slots[i][1].hitCenter.x = slots[i][1].image.getWidth() - bankData[region.left].slots[secondPick].mid;
                slots[i][1].hitCenter.y = bankData[region.left].slots[secondPick].count;
            }
        }

    }

    /**
     * True only when all three target tiles have been marked.
     */
    static boolean allFound() {
        for(int i = 0; i < 3; ++i) {
            if (!tiles[i].found) {
                return false;
            }
        }

        return true;
    }

    /**
     * Draws random types between region.top and region.right - 1 until three distinct ones are
     * stored; the range must hold at least three values or the loop never ends.
     */
    static void pickRandomTypes() {
        int totalTypes = 0;
        int duplicates = 0;

        do {
            int randomType = Bytes.randomInt(region.top, region.right - 1);

            int j;
            // Linear search; j reaches totalTypes only when the candidate is not already stored.
            for(j = 0; j < totalTypes && tiles[j].type != randomType; ++j) {
            }

            // When totalTypes is 0, j is also 0, so the whole test reduces to "candidate not seen
            // yet".
            if (totalTypes == 0 || totalTypes > 0 && j == totalTypes) {
                tiles[totalTypes].type = randomType;
                ++totalTypes;
            }
        } while(totalTypes < 3);

    }

    /**
     * Tells whether a pair index is one of the three targets, found or not.
     */
    static boolean containsType(int typeIndex) {
        for(int i = 0; i < 3; ++i) {
            if (tiles[i].type == typeIndex) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only for a target pair that has already been found; findSlot uses this to ignore
     * finished pairs.
     */
    static boolean isTypeFound(int typeIndex) {
        for(int i = 0; i < 3; ++i) {
            if (tiles[i].type == typeIndex && tiles[i].found) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns -1 while a hit is pending or the round is over; key value -5 is the only key that
     * probes the board, using the on-screen cursor position.
     */
    int onKey(Tally2 keyEvent) {
        if (state != 0) {
            return -1;
        } else {
            Point2 point = new Point2();
            switch(keyEvent.value) {
                case -5:
                    // Ignores the key while a tap result is being shown; probeTap sets this flag
                    // and onOutcomeShown clears it.
                    if (GameScreen2.outcomeVisible) {
                        break;
                    }

                    GameCanvas.vibrateFor(300);
                    point = pointerCursor.getPosition(point);
                    if (region.bottom != 5 && region.bottom != 7) {
                        if (region.bottom == 6) {
                            point.moveBy(0, -scrollOffset);
                            // Undoes the vertical scroll and wraps back into the 260-pixel band
                            // starting at y 50; adding 520 keeps the Java remainder non-negative.
                            // With scroll 100 and y 80: 80 - 100 - 50 + 520 = 450, 450 % 260 =
                            // 190, giving board y 240.
                            point.y = 50 + (point.y - 50 + 520) % 260;
                            probeTap(point);
                        } else {
                            point.moveBy(-scrollOffset, 0);
                            // Undoes the horizontal scroll and wraps into 0..239; with scroll 100
                            // and x 30, -70 + 240 gives board x 170.
                            point.x = (point.x + 240) % 240;
                            probeTap(point);
                        }
                    } else {
                        point.moveBy(-scrollOffset, 0);
                        point.x = (point.x + 240) % 240;
                        probeTap(point);
                    }
            }

            return 0;
        }
    }

    /**
     * Touch version of onKey: triple.a and triple.b are the screen coordinates, converted to board
     * coordinates in the same way before probing.
     */
    int onPointer(IntTriple triple) {
        if (state != 0 || GameScreen2.outcomeVisible) {
            return -1;
        } else {
            GameCanvas.vibrateFor(300);
            Point2 tapPoint = new Point2();
            tapPoint.x = triple.a;
            tapPoint.y = triple.b;
            if (region.bottom != 5 && region.bottom != 7) {
                if (region.bottom == 6) {
                    tapPoint.moveBy(0, -scrollOffset);
                    tapPoint.y = 50 + (tapPoint.y - 50 + 520) % 260;
                    probeTap(tapPoint);
                } else {
                    tapPoint.moveBy(-scrollOffset, 0);
                    tapPoint.x = (tapPoint.x + 240) % 240;
                    probeTap(tapPoint);
                }
            } else {
                tapPoint.moveBy(-scrollOffset, 0);
                tapPoint.x = (tapPoint.x + 240) % 240;
                probeTap(tapPoint);
            }

            return 0;
        }
    }

    /**
     * Returns true on the first probe point that hits an unfound target, after tryHit has notified
     * owner; otherwise reports a miss at the tap position.
     */
    boolean probeTap(Point2 point) {
        // Set before probing so that no further key or pointer input is accepted until
        // onOutcomeShown clears it, whether the tap hits or misses.
        GameScreen2.outcomeVisible = true;

        // probe a 5x5 neighbourhood around the touched point
        for(int i = 0; i < 25; ++i) {
            Point2 point1;
            if (region.bottom != 5 && region.bottom != 7) {
                if (region.bottom == 6) {
                    // Mode 6 varies x fastest and the other modes vary y fastest, so the order in
                    // which neighbours are tried differs; the first hit wins.
                    point1 = new Point2(point.x - 2 + i % 5, point.y - 2 + i / 5);
                } else {
                    point1 = new Point2(point.x - 2 + i / 5, point.y - 2 + i % 5);
                }
            } else {
                point1 = new Point2(point.x - 2 + i / 5, point.y - 2 + i % 5);
            }

            // The first try uses the point itself; the later tries use the matching point in
            // another copy, so a tap also counts when only the counterpart slot's rectangle covers
            // that spot.
            Point2 point2 = new Point2(point1.x, point1.y);
            if (tryHit(point1, point2)) {
                return true;
            }

            // Outside every copy, columnIdx is -1 and point2 stays the unmapped copy of point1.
            int columnIdx = findColumn(point1);
            int targetIdx = (columnIdx + 1) % columnCount;
            if (columnIdx >= 0) {
                point2 = mapPosition(point1, columnIdx, targetIdx);
            }

            switch(region.bottom) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 5:
                case 6:
                    if (tryHit(point1, point2)) {
                        return true;
                    }
                    break;
                case 4:
                case 7:
                    if (tryHit(point1, point2)) {
                        return true;
                    }

                    // Three-copy modes also try the copy after the next one, so both of the other
                    // copies are checked.
                    targetIdx = (targetIdx + 1) % columnCount;
                    if (columnIdx >= 0) {
                        point2 = mapPosition(point1, columnIdx, targetIdx);
                    }

                    if (tryHit(point1, point2)) {
                        return true;
                    }
            }
        }

        // On a miss, the point is converted back to screen coordinates by re-adding the scroll,
        // which reverses onKey and onPointer.
        point = new Point2(point.x, point.y);
        if (region.bottom != 5 && region.bottom != 7) {
            if (region.bottom == 6) {
                // With scroll 100, board y 240 gives 240 - 50 + 100 + 260 = 550, 550 % 260 = 30,
                // plus 50 = 80: the original screen y.
                point.y = 50 + (point.y - 50 + scrollOffset + 260) % 260;
                System.out.println("22222222222ptOtherImgPos.y =========================" + point.y);
            } else {
                point.x = (point.x + scrollOffset + 240) % 240;
            }
        } else {
            point.x = (point.x + scrollOffset + 240) % 240;
        }

        // A null corner array and false tell owner the tap missed; lastTime records when.
        owner.showTapResult(point, null, columnCount, 0, false);
        lastTime = System.currentTimeMillis();
        return false;
    }

    /**
     * Flags every tile whose type equals the given pair index.
     */
    static void markFound(int typeIndex) {
        for(int i = 0; i < 3; ++i) {
            if (tiles[i].type == typeIndex) {
                tiles[i].found = true;
            }
        }

    }

    static int findColumn(Point2 point) {
        for(int i = 0; i < columnCount; ++i) {
            // Edges are inclusive on all four sides, so a point on a copy's right or bottom edge
            // still belongs to it; the lower index wins where copies touch.
            if (columns[i].position.x <= point.x && columns[i].position.y <= point.y && columns[i].position.x + columns[i].image.getWidth() >= point.x && columns[i].position.y + columns[i].image.getHeight() >= point.y) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the variant index (id - 1) of the topmost unfound slot containing the point, or 255
     * when there is none.
     */
    static int findSlot(Point2 point) {
        Rect rect = new Rect();
        ItemBank[] levels = GameController.storage.getLevelManager().getPacks();
        int initialRegion = region.left;

        // Scans from the last pair down because onPaint draws pairs in ascending order, so where
        // slot rectangles overlap, the one drawn on top is matched.
        for(int i = (levels[initialRegion].header.count >> 1) - 1; i >= 0; --i) {
            for(int j = 0; j < columnCount; ++j) {
                rect.left = columns[j].position.x + slots[i][j].offset.x;
                rect.top = columns[j].position.y + slots[i][j].offset.y;
                rect.right = rect.left + slots[i][j].image.getWidth();
                rect.bottom = rect.top + slots[i][j].image.getHeight();
                if (rect.contains(point) && !isTypeFound(i)) {
                    return slots[i][j].id - 1;
                }
            }
        }

        return 255;
    }

    /**
     * Classifies a pair by its largest slot image across the copies: 0 if either side exceeds 30,
     * 2 if both are at most 20, else 1; 25 by 18 gives 1.
     */
    static int sizeCode(int slotIndex) {
        Position position = new Position(0, 0);

        for(int i = 0; i < columnCount; ++i) {
            if (position.x < slots[slotIndex][i].image.getWidth()) {
                position.x = slots[slotIndex][i].image.getWidth();
            }

            if (position.y < slots[slotIndex][i].image.getHeight()) {
                position.y = slots[slotIndex][i].image.getHeight();
            }
        }

        if (position.x > 30 || position.y > 30) {
            return 0;
        } else {
            return position.x <= 20 && position.y <= 20 ? 2 : 1;
        }
    }

    /**
     * Advances the scroll by one pixel per call in the scrolling modes and wraps it; other modes
     * leave it unchanged.
     */
    int update() {
        if (region.bottom == 5 || region.bottom == 7) {
            ++scrollOffset;
            if (scrollOffset >= 240) {
                scrollOffset = 0;
            }
        }

        if (region.bottom == 6) {
            ++scrollOffset;
            if (scrollOffset >= 260) {
                scrollOffset = 0;
            }
        }

        return 0;
    }

    int onPaint(int clipX, int clipY) {
        switch(region.bottom) {
            case 0:
            case 2:
            case 5:
                Bytes.graphics.setColor(0, 0, 0);
                // Each separator is a black 4-pixel outline with a one-pixel inset fill in the
                // selected skin's colour.
                Bytes.graphics.drawRect(clipX + 0, clipY + 128, 240, 4);
                Bytes.graphics.setColor(SkinManager.getSkin(SkinManager.getSelectedSkin()).level);
                Bytes.graphics.fillRect(clipX + 0 + 1, clipY + 128 + 1, 238, 2);
                break;
            case 1:
            case 3:
            case 6:
                Bytes.graphics.setColor(0, 0, 0);
                Bytes.graphics.drawRect(clipX + 118, clipY + 0, 4, 260);
                Bytes.graphics.setColor(SkinManager.getSkin(SkinManager.getSelectedSkin()).level);
                Bytes.graphics.fillRect(clipX + 118 + 1, clipY + 0 + 1, 2, 258);
                break;
            case 4:
            case 7:
                Bytes.graphics.setColor(0, 0, 0);
                Bytes.graphics.drawRect(clipX + 0, clipY + 84, 240, 4);
                Bytes.graphics.setColor(SkinManager.getSkin(SkinManager.getSelectedSkin()).level);
                Bytes.graphics.fillRect(clipX + 0 + 1, clipY + 84 + 1, 238, 2);
                Bytes.graphics.setColor(0, 0, 0);
                Bytes.graphics.drawRect(clipX + 0, clipY + 172, 240, 4);
                Bytes.graphics.setColor(SkinManager.getSkin(SkinManager.getSelectedSkin()).level);
                Bytes.graphics.fillRect(clipX + 0 + 1, clipY + 172 + 1, 238, 2);
        }

        Point2 pos;
        ItemBank[] levels;
        Image img;
        // Three drawing paths: vertical scroll (mode 6), no scroll, and horizontal scroll (modes 5
        // and 7); each draws the pictures, then the slots, then the marks, so marks sit on top.
        if (region.bottom != 5 && region.bottom != 7) {
            if (region.bottom == 6) {
                for(int i = 0; i < columnCount; ++i) {
                    // Drawing every image a second time one period back fills the gap left as the
                    // scrolled image slides out, which gives the wrap-around effect.
                    Bytes.graphics.drawImage(columns[i].image, clipX + columns[i].position.x, columns[i].position.y + scrollOffset, 0);
                    Bytes.graphics.drawImage(columns[i].image, clipX + columns[i].position.x, columns[i].position.y + scrollOffset - 260, 0);
                }

                pos = new Point2();
                levels = GameController.storage.getLevelManager().getPacks();

                for(int select = 0; select < levels[region.left].header.count >> 1; ++select) {
                    for(int j = 0; j < columnCount; ++j) {
                        img = slots[select][j].image;
                        pos.x = columns[j].position.x + slots[select][j].offset.x + clipX;
                        pos.y = columns[j].position.y + slots[select][j].offset.y + scrollOffset;
                        Bytes.graphics.drawImage(img, pos.x, pos.y, 0);
                        Bytes.graphics.drawImage(img, pos.x, pos.y - 260, 0);
                        if (debugDraw) {
                            Bytes.graphics.setColor(255, 255, 255);
                            Bytes.graphics.drawRect(pos.x, pos.y, img.getWidth(), img.getHeight());
                        }
                    }
                }

                for(int select = 0; select < levels[region.left].header.count >> 1; ++select) {
                    if (isTypeFound(select)) {
                        for(int j = 0; j < columnCount; ++j) {
                            pos.x = columns[j].position.x + slots[select][j].offset.x;
                            pos.y = columns[j].position.y + slots[select][j].offset.y;
                            // Centers the mark on each copy's hitCenter by subtracting half the
                            // mark's size.
                            Bytes.graphics.drawImage(markImage, clipX + pos.x + slots[select][j].hitCenter.x - (markImage.getWidth() >> 1), pos.y + slots[select][j].hitCenter.y + scrollOffset - (markImage.getHeight() >> 1), 0);
                            Bytes.graphics.drawImage(markImage, clipX + pos.x + slots[select][j].hitCenter.x - (markImage.getWidth() >> 1), pos.y + slots[select][j].hitCenter.y + scrollOffset - 260 - (markImage.getHeight() >> 1), 0);
                        }
                    }
                }
            } else {
                for(int i = 0; i < columnCount; ++i) {
                    Bytes.graphics.drawImage(columns[i].image, clipX + columns[i].position.x, columns[i].position.y, 0);
                }

                pos = new Point2();
                levels = GameController.storage.getLevelManager().getPacks();

                for(int select = 0; select < levels[region.left].header.count >> 1; ++select) {
                    for(int j = 0; j < columnCount; ++j) {
                        img = slots[select][j].image;
                        pos.x = columns[j].position.x + slots[select][j].offset.x + clipX;
                        pos.y = columns[j].position.y + slots[select][j].offset.y;
                        Bytes.graphics.drawImage(img, pos.x, pos.y, 0);
                        if (debugDraw) {
                            Bytes.graphics.setColor(255, 255, 255);
                            Bytes.graphics.drawRect(pos.x, pos.y, img.getWidth(), img.getHeight());
                        }
                    }
                }

                for(int select = 0; select < levels[region.left].header.count >> 1; ++select) {
                    if (isTypeFound(select)) {
                        for(int j = 0; j < columnCount; ++j) {
                            pos.x = columns[j].position.x + slots[select][j].offset.x;
                            pos.y = columns[j].position.y + slots[select][j].offset.y;
                            Bytes.graphics.drawImage(markImage, clipX + pos.x + slots[select][j].hitCenter.x - (markImage.getWidth() >> 1), pos.y + slots[select][j].hitCenter.y - (markImage.getHeight() >> 1), 0);
                        }
                    }
                }
            }
        } else {
            // Same wrap-around drawing as mode 6 but along x, with a period of 240.
            for(int i = 0; i < columnCount; ++i) {
                Bytes.graphics.drawImage(columns[i].image, clipX + columns[i].position.x + scrollOffset, columns[i].position.y, 0);
                Bytes.graphics.drawImage(columns[i].image, clipX + columns[i].position.x + scrollOffset - 240, columns[i].position.y, 0);
            }

            pos = new Point2();
            levels = GameController.storage.getLevelManager().getPacks();

            for(int select = 0; select < levels[region.left].header.count >> 1; ++select) {
                for(int j = 0; j < columnCount; ++j) {
                    img = slots[select][j].image;
                    pos.x = columns[j].position.x + slots[select][j].offset.x + clipX + scrollOffset;
                    pos.y = columns[j].position.y + slots[select][j].offset.y;
                    Bytes.graphics.drawImage(img, pos.x, pos.y, 0);
                    Bytes.graphics.drawImage(img, pos.x - 240, pos.y, 0);
                    if (debugDraw) {
                        Bytes.graphics.setColor(255, 255, 255);
                        Bytes.graphics.drawRect(pos.x, pos.y, img.getWidth(), img.getHeight());
                    }
                }
            }

            for(int select = 0; select < levels[region.left].header.count >> 1; ++select) {
                if (isTypeFound(select)) {
                    for(int j = 0; j < columnCount; ++j) {
                        pos.x = columns[j].position.x + slots[select][j].offset.x;
                        pos.y = columns[j].position.y + slots[select][j].offset.y;
                        Bytes.graphics.drawImage(markImage, clipX + pos.x + slots[select][j].hitCenter.x + scrollOffset - (markImage.getWidth() >> 1), pos.y + slots[select][j].hitCenter.y - (markImage.getHeight() >> 1), 0);
                        Bytes.graphics.drawImage(markImage, clipX + pos.x + slots[select][j].hitCenter.x + scrollOffset - 240 - (markImage.getWidth() >> 1), pos.y + slots[select][j].hitCenter.y - (markImage.getHeight() >> 1), 0);
                    }
                }
            }
        }

        return 0;
    }

    /**
     * point2 is looked up and point1 is the tap to report; on a hit it sets selectedIndex, state 1
     * and checkSize before notifying owner.
     */
    boolean tryHit(Point2 point1, Point2 point2) {
        int slot = findSlot(point2);
        if (slot != 255) {
            // Variant index shifted right by one gives the pair index, which is the value tiles
            // store as a type.
            int slotCode = slot >> 1;
            if (containsType(slotCode)) {
                selectedIndex = slotCode;
                state = 1;
                checkSize = sizeCode(slotCode);
                Point2[] corners = new Point2[3];

                for(int m = 0; m < 3; ++m) {
                    corners[m] = new Point2();
                }

                // Only one axis scrolls at a time: y in mode 6, otherwise x.
                int scrollX = region.bottom == 6 ? 0 : scrollOffset;
                int scrollY = region.bottom == 6 ? scrollOffset : 0;
                for(int m = 0; m < columnCount; ++m) {
                    // Converts each copy's mark point to screen coordinates with wrapping; only
                    // columnCount of the three corners are filled.
                    corners[m].x = (columns[m].position.x + slots[selectedIndex][m].offset.x + slots[selectedIndex][m].hitCenter.x + scrollX + 240) % 240;
                    corners[m].y = 50 + (columns[m].position.y + slots[selectedIndex][m].offset.y + slots[selectedIndex][m].hitCenter.y - 50 + scrollY) % 260;
                }

                // Changes the caller's point1 in place rather than making a copy.
                Point2 hitPoint = point1;
                hitPoint.x = (point1.x + 240 + scrollX) % 240;
                hitPoint.y = 50 + (point1.y - 50 + 260 + scrollY) % 260;
                owner.showTapResult(hitPoint, corners, columnCount, checkSize, true);
                return true;
            }
        }

        return false;
    }

    /**
     * Moves a point from one copy to the same relative spot in another copy; layout modes outside
     * 0 to 7 return a fresh Point2 untouched.
     */
    Point2 mapPosition(Point2 point, int currentColumnIndex, int targetColumnIndex) {
        Point2 point1 = new Point2();
        switch(region.bottom) {
            case 0:
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
                point1.x = point.x - columns[currentColumnIndex].position.x + columns[targetColumnIndex].position.x;
                point1.y = point.y - columns[currentColumnIndex].position.y + columns[targetColumnIndex].position.y;
                break;
            case 2:
            case 3:
                // the target image is mirrored horizontally
                point1.y = point.y - columns[currentColumnIndex].position.y + columns[targetColumnIndex].position.y;
                // Reflects x within the target copy; with copies at (0, 50) and (0, 182) and width
                // 240, point (30, 70) maps to (210, 202).
                point1.x = columns[targetColumnIndex].position.x + columns[targetColumnIndex].image.getWidth() - (point.x - columns[currentColumnIndex].position.x);
        }

        return point1;
    }

    /**
     * Called after owner has shown the tap result; clears the input lock and either records a find
     * or returns to accepting taps.
     */
    void onOutcomeShown() {
        GameScreen2.outcomeVisible = false;
        switch(state) {
            case 1:
                markFound(selectedIndex);
                if (allFound()) {
                    // On the third find the round ends: state 3 blocks further input, and the
                    // three target types are saved under the current stage and state.
                    setRoundCleared(true);
                    state = 3;
                    int[] selectedIndexes = new int[3];

                    for(int i = 0; i < 3; ++i) {
                        selectedIndexes[i] = tiles[i].type;
                    }

                    SaveData.addCookie(GameController.storage.getStage(), GameDataManager.getState(), selectedIndexes, 3);
                } else {
                    state = 0;
                }
                break;
            case 2:
                state = 0;
        }

    }

    /**
     * Returns the mark point of a random unfound target in a random copy, with y measured from the
     * board top at 50 and the scroll applied; at least one tile must be unfound or the loop never
     * ends.
     */
    Point2 pickHintPoint() {
        do {
            hintTile = Bytes.randomInt(0, 2);
        } while(tiles[hintTile].found);

        int i = Bytes.randomInt(0, columnCount - 1);
        Point2 offset = new Point2(0, 50);
        // tiles[hintTile].type is a pair index, so it selects the slot row directly.
        offset.x = columns[i].position.x + slots[tiles[hintTile].type][i].offset.x + slots[tiles[hintTile].type][i].hitCenter.x - offset.x;
        offset.y = columns[i].position.y + slots[tiles[hintTile].type][i].offset.y + slots[tiles[hintTile].type][i].hitCenter.y - offset.y;
        if (region.bottom == 5 || region.bottom == 7) {
            offset.x = (offset.x + scrollOffset) % 240;
        }

        if (region.bottom == 6) {
            offset.y = (offset.y + scrollOffset) % 260;
        }

        return offset;
    }

    /**
     * One item image within one copy, together with its placement, its mark point and its variant
     * id.
     */
    class Slot {
        Image image;
        Point2 offset = new Point2();
        Point2 hitCenter = new Point2();
        int id;
    }

    /**
     * One copy of the picture, with its top-left screen position.
     */
    class Column {
        Image image;
        Point2 position = new Point2();
    }

    /**
     * One target pair and whether the player has found it.
     */
    class Tile {
        int type;
        boolean found;
    }
}
