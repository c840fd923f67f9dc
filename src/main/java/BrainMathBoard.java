/*
 * Runs a find-the-wrong-equation board. onEnter reads operand ranges and per-kind counts from the
 * current stage and state row of GameBoard.levelData, generates that many correct equations and
 * scatters them over the 17 positions in cellPositions. It then picks three distinct tiles and
 * overwrites one operand of each. Taps and key code -5 go through trySelectAt, which stores a
 * pending result that onOutcomeShown applies later; the third match saves each slot's colorIndex
 * and clears the round. The constructor must load numberImages before onEnter, because layout and
 * mutation measure glyph width from that sheet.
 */
import javax.microedition.lcdui.Image;

class BrainMathBoard extends GameScreen {

    // ---- 数据常量 ----
    static final int KIND_ADD_LEFT     = 0;  // 加法 a+b = sum
    static final int KIND_ADD_RIGHT    = 1;  // 加法反推 sum-?= ?
    static final int KIND_MUL_LEFT     = 2;  // 乘法 a×b = product
    static final int KIND_MUL_RIGHT    = 3;  // 乘法反推 product÷?= ?
    static final int KIND_COUNT   = 4;

    static final int SYMBOL_ZERO       = 0;
    static final int COLUMN_ADD        = 10; // 图片列号 加
    static final int COLUMN_SUB        = 11; // 图片列号 减
    static final int COLUMN_MUL        = 12; // 图片列号 乘
    static final int COLUMN_DIV        = 13; // 图片列号 除
    static final int COLUMN_EQUALS     = 14; // 图片列号 等号
    static final int COLUMN_COUNT      = 15; // 数字图片的总列数
    static final int OP_ADD            = 0;
    static final int OP_SUB            = 1;
    static final int OP_MUL            = 2;
    static final int OP_DIV            = 3;
    static final int OP_UNUSED         = 4;  // 占位常量

    // ---- 生成配置（运行时填充）----
    static int     pendingResult;
    static int     tileCount;               // 题目总数
    static int[]   tilesPerKind  = new int[KIND_COUNT]; // 每种类型的题目数量
    static int[]   minOperand    = new int[KIND_COUNT]; // 每种运算的最小值
    static int[]   maxOperand    = new int[KIND_COUNT]; // 每种运算的最大值

    // ---- 运行时数据 ----
    static Layout2[] tiles;               // 所有题目数据
    static int     selectionCount;

    // ---- 背景图资源 ----
    static final int BG_COUNT = 6;
    static Image[] bgImages    = new Image[BG_COUNT];
    static Image   bgImage     = null;  // 背景 07

    // ---- 数字图片（9 种，每张 15 列）----
    static Image[] numberImages = new Image[9];

    // ---- 动画相关 ----
    static int animFrame;
    static int animTicks;

    // ---- 槽位 ----
    Slot[] slots = new Slot[3];
    /**
     * Holds a tile index, not a slot number; onOutcomeShown compares it with each slot's
     * slotIndex.
     */
    static int   lastPickedIndex; // 上次点击的索引，供 onOutcomeShown 使用

    // ---- 完成计数 ----
    static int        matchedCount;
    // ---- 对勾图片 ----
    static Image      checkImage;
    // ---- 常量 ----
    static final int SLOT_EXTRA      = 5;
    static final int TILE_TYPES      = 18;
    static final int GRID_SIZE       = 18;
    static final int ANIM_FRAMES     = 40;
    static final int ANIM_PERIOD     = 40;
    static final int FLAG_VISIBLE    = 1;
    static final int ANIM_CYCLE      = 40;
    static final int GRID_CELLS      = 17;

    // ---- 各格可能放置的像素坐标 ----
    static final int[][] cellPositions = {
        {6, 10}, {134, 17}, {77, 37}, {10, 59}, {138, 65},
        {42, 82}, {118, 100}, {6, 106}, {76, 125}, {136, 148},
        {34, 157}, {6, 179}, {119, 180}, {66, 199}, {28, 219},
        {134, 224}, {8, 239}
    };

    static final int ROW_LIMIT    = 5;
    static final int COL_LIMIT     = 5;

    // ===== 构造器 =====

    BrainMathBoard() {
        // Loads nine copies of the one digit sheet, each with a different
        // GameConstants.digitColors entry, so a tile's colorIndex chooses its ink. Each sheet has
        // 15 equal columns: digits 0 to 9, then four operators and the equals sign.
        for (int i = 0; i < 9; i++)
            numberImages[i] = Bytes.loadTintedImage(
                    "Game_Brain_Left_Number_W11.png", 0xFFFFFF, GameConstants.digitColors[i]);
        for (int i = 0; i < BG_COUNT; i++) {
            String name = "Game_Brain_Bg_0" + (i + 1) + ".png";
            bgImages[i] = Bytes.loadImage(name);
        }
        bgImage    = Bytes.loadImage("Game_Brain_Bg_07.png");
        checkImage = Bytes.loadImage("Check_3_2.png");
        animTicks  = 0;
        animFrame  = 0;
    }

    /**
     * Layout, mutation and painting all read numberImages[0] or tiles, so the constructor and
     * onEnter must run again before this board is used.
     */
    void releaseImages() {
        for (int i = 0; i < 9; i++)
            numberImages[i] = null;
        for (int i = 0; i < BG_COUNT; i++)
            bgImages[i] = null;
        bgImage = null;
        checkImage = null;
        tiles = null;
    }

    // ===== 初始化 =====

    void onEnter(StageData stage) {
        GameScreen2.roundMode = 2;
        stage.ensureFlbData(new Bounds2());

        if(Config.tableSet == 0){
            GameBoard.levelData = GameBoard.sceneTable0;
            }
        else if(Config.tableSet == 1){
            GameBoard.levelData = GameBoard.sceneTable1;
            }
        else if(Config.tableSet == 2){
            GameBoard.levelData = GameBoard.sceneTable2;
            }
        else if(Config.tableSet == 3){
            GameBoard.levelData = GameBoard.sceneTable3;
            }
        // Columns 3 to 10 of the level row hold the addition range, the multiplication range, the
        // tile total and the counts of the first three kinds; the division count is derived below.
        minOperand[KIND_ADD_LEFT] = GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][3];
        maxOperand[KIND_ADD_LEFT] = GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][4];
        minOperand[KIND_MUL_LEFT] = GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][5];
        maxOperand[KIND_MUL_LEFT] = GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][6];
        tileCount                 = GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][7];
        tilesPerKind[KIND_ADD_LEFT]    = GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][8];
        tilesPerKind[KIND_ADD_RIGHT]   = GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][9];
        tilesPerKind[KIND_MUL_LEFT]    = GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][10];

        // The reverse kinds reuse the forward ranges, because subtraction tiles are built from
        // addition operands and division tiles from multiplication operands.
        minOperand[KIND_ADD_RIGHT] = minOperand[KIND_ADD_LEFT];
        maxOperand[KIND_ADD_RIGHT] = maxOperand[KIND_ADD_LEFT];
        minOperand[KIND_MUL_RIGHT] = minOperand[KIND_MUL_LEFT];
        maxOperand[KIND_MUL_RIGHT] = maxOperand[KIND_MUL_LEFT];

        // Bounds are accepted in either order; for example, min 9 and max 3 become the range 3 to
        // 9.
        for (int i = 0; i < KIND_COUNT; i++) {
            if (minOperand[i] > maxOperand[i]) {
                int t = minOperand[i];
                minOperand[i] = maxOperand[i];
                maxOperand[i] = t;
            }
        }

        // A zero bound in the division range is raised to 1, so 0..6 becomes 1..6.
        if (minOperand[KIND_MUL_RIGHT] == 0)
            minOperand[KIND_MUL_RIGHT] = 1;
        if (maxOperand[KIND_MUL_RIGHT] == 0)
            maxOperand[KIND_MUL_RIGHT] = 1;

        // 补齐除法题的数量
        int configSum = tilesPerKind[KIND_ADD_LEFT] + tilesPerKind[KIND_ADD_RIGHT]
                      + tilesPerKind[KIND_MUL_LEFT];
        // Division takes whatever the other kinds leave: a total of 12 with counts 4, 3 and 3
        // gives 2 division tiles.
        if (configSum < tileCount)
            tilesPerKind[KIND_MUL_RIGHT] = tileCount - configSum;

        // 校验各类型数量不超过总量
        int remaining = tileCount;
        // This clamps the counts in order so that all four add up to tileCount. A total of 8 with
        // counts 5, 5 and 0 becomes 5, 3 and 0. When the first three already reach the total,
        // remaining ends at 0, which also zeroes a division count left in this static array by an
        // earlier round.
        for (int k = 0; k < 3; k++) {
            if (remaining < tilesPerKind[k])
                tilesPerKind[k] = remaining;
            remaining -= tilesPerKind[k];
        }
        if (remaining < tilesPerKind[KIND_MUL_RIGHT])
            tilesPerKind[KIND_MUL_RIGHT] = remaining;

        // 创建并生成所有题目
        tiles = new Layout2[tileCount];
        // Every entry needs an object first, because generateTiles writes fields into existing
        // entries.
        for (int k = 0; k < tileCount; k++)
            tiles[k] = new Layout2();

        int tileIdx = 0;
        // Each kind fills the index range that starts where the previous kind stopped, so tiles
        // hold additions first, then subtractions, multiplications and divisions. The end argument
        // is exclusive.
        for (int kind = 0; kind < KIND_COUNT; kind++) {
            generateTiles(kind, tileIdx + tilesPerKind[kind], tiles, tileIdx);
            tileIdx += tilesPerKind[kind];
        }

        // Layout must run before assignSlots, because mutateTile adjusts the tileRect.right set
        // here, and running layout afterwards would overwrite that adjustment.
        initLayout();
        matchedCount = 0;
        assignSlots();
    }

    /** 生成指定类型、数量的一批题目数据 */
    void generateTiles(int kind, int end, Layout2[] out, int i) {
        // Each tile draws operand A from its kind's range, then an operand B that differs from A.
        while (i < end) {
            int operandA = Bytes.randomInt(minOperand[kind], maxOperand[kind]);
            int operandB;
            for (;;) {
                // For multiplication kinds, a two-digit A pairs with a single digit B from 1 to 9.
                // The loop exits only when B differs from A, so the range needs at least two
                // values unless this branch applies.
                if (operandA >= 10 && (kind == KIND_MUL_LEFT || kind == KIND_MUL_RIGHT))
                    operandB = Bytes.randomInt(1, 9);
                else
                    operandB = Bytes.randomInt(minOperand[kind], maxOperand[kind]);
                if (operandA != operandB)
                    break;
            }
            out[i].opKind = kind;
            // Reverse kinds store the inverse of a forward equation. With A 3 and B 4, kind 1
            // shows 7 - 3 = 4 and kind 3 shows 12 ÷ 4 = 3; drawTiles picks the operator glyph from
            // opKind.
            switch (kind) {
            case KIND_ADD_LEFT:
                out[i].leftOperand    = operandA;
                out[i].rightOperand  = operandB;
                out[i].resultNumber = operandA + operandB;
                break;
            case KIND_ADD_RIGHT:
                out[i].leftOperand    = operandA + operandB;
                out[i].rightOperand  = operandA;
                out[i].resultNumber = operandB;
                break;
            case KIND_MUL_LEFT:
                out[i].leftOperand    = operandA;
                out[i].rightOperand  = operandB;
                out[i].resultNumber = operandA * operandB;
                break;
            case KIND_MUL_RIGHT:
                out[i].leftOperand    = operandA * operandB;
                out[i].rightOperand  = operandB;
                out[i].resultNumber = operandA;
                break;
            default:
                break;
            }
            // Picks one of the nine tinted sheets.
            out[i].colorIndex = Bytes.randomInt(0, 8);
            i++;
        }
    }

    /** 随机选取 3 个槽位并关联对应题目 */
    void assignSlots() {
        for (int i = 0; i < 3; i++)
            slots[i] = new Slot();

        // A slotIndex of -1 marks an empty slot.
        for (int i = 0; i < 3; i++) {
            slots[i].matched   = false;
            slots[i].slotIndex = -1;
        }

        int assigned = 0;
        while (assigned < 3) {
            // Keeps drawing until three distinct tile indices are held, so it needs at least 3
            // tiles to finish.
            int targetIdx = Bytes.randomInt(0, tileCount - 1);
            // The loop stops at a slot that already holds targetIdx, which discards a repeat draw.
            // Otherwise it fills the first empty slot and mutates that tile exactly once.
            for (int guard = 0; guard < 3 && slots[guard].slotIndex != targetIdx; guard++) {
                if (slots[guard].slotIndex == -1) {
                    slots[guard].slotIndex = targetIdx;
                    mutateTile(targetIdx);
                    assigned++;
                    break;
                }
            }
        }
    }

    /** 改动选中题目的一个操作数使等式不成立，并按位数变化调整右边界 */
    static void mutateTile(int idx) {
        // A multiplication-kind tile whose left operand is 0 gets a new left operand. Every other
        // tile gets a new right operand, redrawn from the kind's range until it differs from the
        // current value.
        if (tiles[idx].opKind >= KIND_MUL_LEFT &&
            (tiles[idx].leftOperand == 0)) {
            int newLeft;
            do {
                newLeft = Bytes.randomInt(minOperand[tiles[idx].opKind],
                                          maxOperand[tiles[idx].opKind]);
            } while (tiles[idx].leftOperand == newLeft);

            // The right edge moves by one glyph only when the value crosses between one digit and
            // more than one digit.
            int dx = 0;
            int digitW = numberImages[0].getWidth() / COLUMN_COUNT;
            if (tiles[idx].leftOperand / 10 > 0 && newLeft / 10 <= 0)
                dx = -digitW;
            else if (tiles[idx].leftOperand / 10 <= 0 && newLeft / 10 > 0)
                dx = digitW;
            tiles[idx].tileRect.right += dx;
            tiles[idx].leftOperand = newLeft;
        } else {
            int newRight;
            do {
                newRight = Bytes.randomInt(minOperand[tiles[idx].opKind],
                                           maxOperand[tiles[idx].opKind]);
            } while (tiles[idx].rightOperand == newRight);

            // Worked example: a right operand of 7 replaced by 12 adds digitW to tileRect.right;
            // 12 replaced by 7 removes it.
            int dx = 0;
            int digitW = numberImages[0].getWidth() / COLUMN_COUNT;
            if (tiles[idx].rightOperand / 10 > 0 && newRight / 10 <= 0)
                dx = -digitW;
            else if (tiles[idx].rightOperand / 10 <= 0 && newRight / 10 > 0)
                dx = digitW;
            tiles[idx].tileRect.right += dx;
            tiles[idx].rightOperand = newRight;
        }
    }

    // ===== 渲染 =====

    int onPaint(int x, int y) {
        // The backdrop fill comes first so the tiles draw over it.
        drawBackdrop(x, y);
        setInkBlack(x, y);
        drawTiles(x, y);
        return 0;
    }

    int onKey(Tally2 event) {
        switch (event.value) {
        default:
            break;
        // Key code -5 sends the pointer cursor's position through the same hit test that a touch
        // uses.
        case -5:
            Point2 touch = new Point2();
            trySelectAt(pointerCursor.getPosition(touch));
            break;
        }
        return 0;
    }

    int onPointer(IntTriple pos) {
        Point2 touch = new Point2();
        touch.x = pos.a;
        touch.y = pos.b;
        trySelectAt(touch);
        return 0;
    }

    int update() {
        animTicks++;
        // animFrame advances on every second call and wraps at 40, so one full backdrop cycle
        // takes 80 updates.
        if (animTicks > 1) {
            animTicks = 0;
            animFrame = (animFrame + 1) % ANIM_FRAMES;
        }
        return 0;
    }

    Point2 pickHintPoint() {
        // Retries until it hits an unmatched slot, so call it only while matchedCount is below 3.
        // It returns the centre of that slot's tile.
        int slotIdx;
        do {
            slotIdx = Bytes.randomInt(0, 2);
        } while (slots[slotIdx].matched);

        Point2 pt = new Point2();
        pt.x = tiles[slots[slotIdx].slotIndex].tileRect.left +
               tiles[slots[slotIdx].slotIndex].tileRect.width()  / 2;
        pt.y = tiles[slots[slotIdx].slotIndex].tileRect.top +
               tiles[slots[slotIdx].slotIndex].tileRect.height() / 2;
        return pt;
    }

    // ===== 内部方法 =====

    /** 将题目随机分散到网格位置，使不重叠 */
    static void initLayout() {
        // A partial Fisher–Yates shuffle: step i swaps a random entry among the first 17 - i into
        // position 16 - i and uses it, so every tile gets a distinct position. This requires at
        // most 17 tiles.
        int[] order = new int[GRID_CELLS];
        for (int i = 0; i < GRID_CELLS; i++)
            order[i] = i;

        int digitW = numberImages[0].getWidth() / COLUMN_COUNT;

        for (int i = 0; i < tileCount; i++) {
            int j = Bytes.randomInt(0, GRID_CELLS - i - 1);
            // 交换
            int tmp = order[j];
            order[j] = order[GRID_CELLS - i - 1];
            order[GRID_CELLS - i - 1] = tmp;

            tiles[i].tileRect.left  = cellPositions[order[GRID_CELLS - i - 1]][0];
            tiles[i].tileRect.top   = cellPositions[order[GRID_CELLS - i - 1]][1];
            // The height is one glyph; the width is computed below.
            tiles[i].tileRect.bottom = tiles[i].tileRect.top + numberImages[0].getHeight();

            // 计算数字总宽度并扩展 right
            int width = 0;
            // Width in glyph columns is the digit count of all three numbers plus two for the
            // operator and equals sign. For 12 + 7 = 19 that is 2 + 1 + 2 + 2 = 7, so right = left
            // + 7 * digitW.
            if (tiles[i].leftOperand >= 100)
                width = 3;
            else if (tiles[i].leftOperand >= 10)
                width = 2;
            else
                width = 1;

            if (tiles[i].rightOperand >= 100)
                width += 3;
            else if (tiles[i].rightOperand >= 10)
                width += 2;
            else
                width += 1;

            if (tiles[i].resultNumber >= 100)
                width += 3;
            else if (tiles[i].resultNumber >= 10)
                width += 2;
            else
                width += 1;

            width += 2; // 运算符 + 等号占 2 个字符位宽

            tiles[i].tileRect.right = digitW * width + tiles[i].tileRect.left;
        }
    }

    static void setInkBlack(int ox, int oy) {
        Bytes.graphics.setColor(0, 0, 0);
    }

    /**
     * Draws left to right, advancing cx by each part's width in turn: left number, the operator
     * glyph chosen by opKind, right number, equals sign, then result.
     */
    void drawTiles(int ox, int oy) {
        int digitW = numberImages[0].getWidth() / COLUMN_COUNT;
        for (int i = 0; i < tileCount; i++) {
            int cx = tiles[i].tileRect.left + ox;
            int cy = tiles[i].tileRect.top  + oy;
            int spriteIdx = tiles[i].colorIndex;

            cx += drawNumber(cx, cy, numberImages[spriteIdx], tiles[i].leftOperand, COLUMN_COUNT);

            switch (tiles[i].opKind) {
            case KIND_ADD_LEFT:
                Bytes.graphics.drawRegion(numberImages[spriteIdx],
                        digitW * COLUMN_ADD, 0, digitW,
                        numberImages[spriteIdx].getHeight(), 0, cx, cy, 0);
                break;
            case KIND_ADD_RIGHT:
                Bytes.graphics.drawRegion(numberImages[spriteIdx],
                        digitW * COLUMN_SUB, 0, digitW,
                        numberImages[spriteIdx].getHeight(), 0, cx, cy, 0);
                break;
            case KIND_MUL_LEFT:
                Bytes.graphics.drawRegion(numberImages[spriteIdx],
                        digitW * COLUMN_MUL, 0, digitW,
                        numberImages[spriteIdx].getHeight(), 0, cx, cy, 0);
                break;
            case KIND_MUL_RIGHT:
                Bytes.graphics.drawRegion(numberImages[spriteIdx],
                        digitW * COLUMN_DIV, 0, digitW,
                        numberImages[spriteIdx].getHeight(), 0, cx, cy, 0);
                break;
            default:
                break;
            }
            cx += digitW;

            cx += drawNumber(cx, cy, numberImages[spriteIdx], tiles[i].rightOperand, COLUMN_COUNT);

            // 绘制等号
            Bytes.graphics.drawRegion(numberImages[spriteIdx],
                    digitW * COLUMN_EQUALS, 0, digitW,
                    numberImages[spriteIdx].getHeight(), 0, cx, cy, 0);
            cx += digitW;

            drawNumber(cx, cy, numberImages[spriteIdx], tiles[i].resultNumber, COLUMN_COUNT);
        }

        // 已匹配的题目绘制对勾
        for (int i = 0; i < 3; i++) {
            // Draws a check mark centred on each matched slot's tile, but only while roundMode is
            // below 2.
            int idx = slots[i].slotIndex;
            if (slots[i].matched && GameScreen2.roundMode < 2) {
                Bytes.graphics.drawImage(checkImage,
                        ox + tiles[idx].tileRect.left + tiles[idx].tileRect.width() / 2 - checkImage.getWidth() / 2,
                        oy + tiles[idx].tileRect.top + tiles[idx].tileRect.height()   / 2 - checkImage.getHeight() / 2, 0);
            }
        }
    }

    /** 绘制多位数字，返回绘制宽度 */
    static int drawNumber(int startX, int startY, Image sheet, int value, int colCount) {
        // Each character's glyph column is its offset from '0'. The method returns digitW times
        // the character count even when a region draw throws, because those exceptions are
        // swallowed.
        char[] src = new char[10];
        String strVal = TextUtil.intToChars(value, src, 10);
        int slen = strVal.length();
        int digitW = sheet.getWidth() / colCount;
        int digitH = sheet.getHeight();

        int j = 0;
            do {
                if (j >= slen)
                    return digitW * slen;
                try {
                    Bytes.graphics.drawRegion(sheet, digitW * (src[j] - '0'),
                            0, digitW, digitH, 0, startX + digitW * j, startY, 0);
                } catch (Exception e) {
                }
                j++;
            } while (true);
    }

    /** 检查点击位置是否命中有效题目槽 */
    boolean trySelectAt(Point2 touch) {
        GameScreen2.outcomeVisible = true;
        int tileIdx = -1;
        Point2 probe = new Point2();
        // Probes a 5 by 5 grid of points from -2 to +2 around the touch and keeps the first tile
        // found, which gives taps a small tolerance.
        for (int i = 0; i < 25; i++) {
            int row = i / 5;
            int col = i % 5;
            probe.setXY(touch.x - 2 + row, touch.y - 2 + col);
            tileIdx = findTileAt(probe);
            if (tileIdx != -1)
                break;
        }
        // A miss, a tile not held by any slot and an already matched slot all report failure and
        // set pendingResult to 2.
        if (tileIdx == -1 || !isSlotOccupied(tileIdx) || isSlotMatched(tileIdx)) {
            GameScreen.owner.showTapResult(probe, null, 0, 0, false);
            pendingResult = 2;
            return false;
        }
        lastPickedIndex = tileIdx;
        Point2[] bubbles = new Point2[1];
        for (int i = 0; i < 1; i++)
            bubbles[i] = new Point2(tiles[tileIdx].tileRect.left, tiles[tileIdx].tileRect.top);
        for (int i = 0; i < 1; i++) {
            bubbles[i].moveBy(tiles[tileIdx].tileRect.width() / 2, tiles[tileIdx].tileRect.height() / 2);
            bubbles[i].moveBy(0, 50);
        }
        GameScreen.owner.showTapResult(probe, bubbles, 1, 1, true);
        pendingResult = 1;
        return true;
    }

    /** 查找覆盖指定坐标的题目下标 */
    static int findTileAt(Point2 probe) {
        // Tile rectangles sit 50 pixels above the touch coordinates, so the probe moves up before
        // testing. Where rectangles overlap, the lowest index wins.
        Point2 adjusted = new Point2(probe.x, probe.y);
        adjusted.moveBy(0, -50);
        for (int i = 0; i < tileCount; i++) {
            if (tiles[i].tileRect.contains(adjusted))
                return i;
        }
        return -1;
    }

    /** 判断指定题目下标是否属于某个槽位 */
    boolean isSlotOccupied(int tileIdx) {
        for (int i = 0; i < 3; i++) {
            if (tileIdx == slots[i].slotIndex)
                return true;
        }
        return false;
    }

    /** 判断指定题目槽位是否已匹配 */
    boolean isSlotMatched(int tileIdx) {
        for (int i = 0; i < 3; i++) {
            if (tileIdx == slots[i].slotIndex && slots[i].matched)
                return true;
        }
        return false;
    }

    void onOutcomeShown() {
        GameScreen2.outcomeVisible = false;
        // pendingResult is 1 for a hit on an unmatched slot tile and 2 for a miss; every path
        // resets it to 0.
        switch (pendingResult) {
        default:
            break;
        case 1:
            for (int i = 0; i < 3; i++) {
                if (slots[i].slotIndex == lastPickedIndex) {
                    slots[i].matched = true;
                    matchedCount++;
                    break;
                }
            }
            // On the third match, each slot's colorIndex is copied into answer in slot order (the
            // inner scan over 0..8 finds it) and saved for the current stage and state before the
            // round is marked cleared.
            if (matchedCount == 3) {
                int[] answer = new int[3];
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 9; j++) {
                        if (j == tiles[slots[i].slotIndex].colorIndex)
                            answer[i] = j;
                    }
                }
                SaveData.addCookie(GameController.storage.getStage(), GameDataManager.getState(), answer, 3);
                setRoundCleared(true);
                pendingResult = 0;
                break;
            }
            pendingResult = 0;
            break;
        case 2:
            pendingResult = 0;
            break;
        }
    }

    static void drawBackdrop(int ox, int oy) {
        Bytes.graphics.setColor(0xAA, 0xAE, 0xB1);
        // The grey 240 by 260 fill covers any area the shifted image leaves uncovered.
        Bytes.graphics.fillRect(ox, oy, 240, 260);
        int pw = 40;
        int ph = 40;
        // pw / ANIM_PERIOD is integer 1, so before negation dx is 40 - animFrame and dy is
        // animFrame. At frame 10 the image is drawn at (ox - 30, oy - 10), so it slides diagonally
        // as frames advance.
        int dx = pw / ANIM_PERIOD * (ANIM_PERIOD - animFrame);
        int dy = ph / ANIM_PERIOD * animFrame;
        dx = -dx;
        dy = -dy;
        Bytes.graphics.drawImage(bgImage, ox + 0 + dx, oy + 0 + dy, 0);
    }

    // ===== 内部类 =====

    class Slot {
        /**
         * Index into tiles for this slot, or -1 when the slot is empty.
         */
        int     slotIndex;
        boolean matched;
    }
}
