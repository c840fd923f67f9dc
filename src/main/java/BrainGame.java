/*
 * Runs a spot-the-difference round on a board split into a top half and a bottom half. onEnter
 * builds cellCount cells, each with a unique number, a digit style and a motion kind. The bottom
 * half copies each cell's number and style but gets shuffled motion attributes, then three bottom
 * cells get a new style to make the differences, and both halves are scattered independently onto
 * grids of cell indexes. update animates sliding and rotating cells and the scrolling background,
 * and onPaint draws them. Taps from onKey or onPointer go through trySelect, which blocks input
 * and sets a SELECTING or MISMATCH state; onOutcomeShown then records the result, unblocks input
 * and saves the round after the third difference.
 */
import javax.microedition.lcdui.Image;

/**
 * Cells are Bounds4 records whose fields are reused: left holds the shown number, top the motion
 * kind, right the digit style 0–8, width the slide direction, bottom the slide offset and height
 * the render mode.
 */
class BrainGame extends GameScreen {
	
    final static int SCENE_COUNT = 6; 

    final static int GRID_ROWS = 4;           // 网格行数
    final static int STATE_IDLE = 0;          // 空闲状态
    final static int STATE_SELECTING = 1;     // 选择中状态
    final static int STATE_MISMATCH = 2;      // 不匹配状态
    final static int STATE_MATCHED = 3;       // 全部找到
    final static int STATE_DONE = 4;          // 完成状态
    final static int KIND_STATIC = 0;         // 静态
    final static int KIND_SLIDE_H = 1;        // 水平滑动
    final static int KIND_SLIDE_V = 2;        // 垂直滑动
    final static int KIND_ROTATE = 3;         // 旋转
    final static int KIND_OTHER = 4;          // 其他
    final static int DIGIT_SLICES = 10;       // 数字图片切片数量
    final static int RENDER_PLAIN = 0;        // 不旋转
    final static int RENDER_ROT90 = 1;       // 旋转90度
    final static int RENDER_ROT180 = 2;        // 旋转180度
    final static int RENDER_ROT270 = 3;      // 旋转270度
    final static int RENDER_ALL = 4;

    /**
     * Holds one of the STATE_ constants; onKey and onPointer act only in STATE_IDLE.
     */
    int state; //状态
    int minValue; // 最小值
    int maxValue; // 最大值
    int cellCount; // 单元格数量
    /**
     * Count of cells per motion kind, indexed by the KIND_ constants 0–3; onEnter clamps the four
     * so together they never exceed cellCount.
     */
    int[] groupSizes = new int[4]; //分类数组

    //每个格子的属性（数值、运动方式、数字样式、偏移、旋转）
    Bounds4[] topCells;
    /**
     * Same length and indexes as topCells: entry i is the bottom-half twin of topCells[i], sharing
     * its number, and also its style except at the three marker cells.
     */
    Bounds4[] bottomCells;

    /**
     * Each slot holds a cell index, or -1 when empty; scatterCells fills only rows 0–2 and columns
     * 0–4.
     */
    int[][] topGrid = new int[4][6]; //上半部分格子
    int[][] bottomGrid = new int[4][6]; //下半部分格子

    int level; //大于0时绘制网格线

    final static int BG_COUNT = 6;
    static Image[] bgImages = new Image[BG_COUNT];        // 背景图片数组
    static Image bgImage; //滚动背景

    /**
     * One digit strip per style 0–8, each tinted with one entry of GameConstants.digitColors; a
     * cell's right field picks the strip.
     */
    static Image[] digitImages = new Image[9];

    /**
     * Rotating cells advance one quarter turn only in frames where this exceeds 5, that is once
     * every six update calls.
     */
    int tick; //超过5时，立即重置为0，用于旋转
    int scrollOffset; //滚动偏移量

    int frameCounter; //当前记录帧数，大于1时重置为0，用于地图滚动

    /**
     * trySelect writes slot matchCount before onOutcomeShown increments matchCount, so the three
     * found styles land in slots 0, 1 and 2 and are saved with SaveData.addCookie.
     */
    int[] selectedIds = new int[3]; //记录已选格子的数字样式，全部找到时保存

    // 需要找出的三个不同之处
    Marker[] markers = new Marker[3];
    /**
     * Static, so shared by all instances; trySelect sets it and onOutcomeShown reads it to know
     * which marker to flag.
     */
    static int lastPickedIndex; //当前选择的格子索引
    /**
     * Static and reset by onEnter; reaching 3 ends the round.
     */
    static int matchCount; // 已匹配数量
    static Image checkImage; // 正确标记图片

    final static int CELL_W = 48; //宽度
    final static int CELL_H = 43; //高度
    final static int BOARD_X = 20; //棋盘x轴
    final static int BOARD_Y = 16; //y轴
    final static int GRID_COLS_MAX = 5; // 最大列索引
    final static int GRID_COLS_MIN = 5;
    final static int SCROLL_PERIOD = 40; //动画循环周期
    final static int SCROLL_SIZE = 40;
    final static int STEP = 1; //每一帧移动的距离
    final static int BG_TILE = 40; //背景块大小
    final static int ORIGIN = 0; //图像渲染坐标
    final static int BOARD_TOP = 128; //底栏y坐标
    final static int SCREEN_W = 240; 
    final static int PAD = 4; 
    final static int BORDER = 5;

    final static int HINT_SLOTS = 5;
    final static int DIGIT_MARGIN = 5;

    // 构造函数
    BrainGame() {
        // Marks every slot of both grids empty (-1) before any cell is scattered.
        clearGrids();
        
        // The images are static fields, so each construction reloads them for all instances, one
        // tinted copy per digit style.
        for (int i = 0; i < 9; ++i) {
            digitImages[i] = Bytes.loadTintedImage("Game_Brain_Right_Number_W19.png", 16777215,  GameConstants.digitColors[i]);
        }
        
        
        
        for (int i = 0; i < BG_COUNT; i++) {
            String fileName = "Game_Brain_Bg_0" + (i + 1) + ".png";
            bgImages[i] = Bytes.loadImage(fileName);
        }
        bgImage = Bytes.loadImage("Game_Brain_Bg_07.png");
        tick = 0;

        checkImage = Bytes.loadImage("Check_3_2.png");

        // The cell arrays are built in onEnter; until then every grid slot is -1, so update and
        // drawCells never touch a cell.
        topCells = null;
        bottomCells = null;
    }
    
    /**
     * Drops the static image references and the cell arrays; drawing afterwards needs a new
     * construction, because drawNumber and drawBackground read these images directly.
     */
    void releaseImages(){
        for (int i = 0; i < 9; ++i) {
            digitImages[i] = null;
        }

        for (int i = 0; i < BG_COUNT  ; i++) {
            bgImages[i] = null;
        }


        bgImage = null;
        checkImage = null;

        topCells = null;
        bottomCells = null;
    }

    /**
     * Builds a fresh round for the current stage and state: reads its parameters, makes the cells,
     * creates the three differences and places everything on the grids.
     */
    void onEnter(StageData stage) {
        stage.ensureFrbData(new Layout());
        // If tableSet is outside 0–3, levelData keeps whatever table it held before.
        if (Config.tableSet == 0) {
            GameBoard.levelData = GameBoard.sceneTable0;
        } else if (Config.tableSet == 1) {
            GameBoard.levelData = GameBoard.sceneTable1;
        } else if (Config.tableSet == 2) {
            GameBoard.levelData = GameBoard.sceneTable2;
        } else if (Config.tableSet == 3) {
            GameBoard.levelData = GameBoard.sceneTable3;
        }
        
        
        // In the row for the current stage and state, columns 3, 4 and 5 give the number range and
        // the cell count, and columns 6–8 give the horizontal-slide, vertical-slide and rotating
        // counts.
        minValue = GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][3];
        maxValue = GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][4];
        cellCount = GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][5];

        this.groupSizes[KIND_SLIDE_H] = GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][6];
        this.groupSizes[KIND_SLIDE_V] = GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][7];
        this.groupSizes[KIND_ROTATE] = GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][8];

        
        

        if (minValue > maxValue) {
            int t = minValue; //交换min和max
            minValue = maxValue;
            maxValue = t;
        }

        // Static cells take whatever the three moving kinds leave over; e.g. cellCount 10 with 3,
        // 2 and 1 moving cells gives 4 static ones. When the moving kinds already reach cellCount,
        // groupSizes[KIND_STATIC] keeps its previous value.
        if ((this.groupSizes[KIND_SLIDE_H] + this.groupSizes[KIND_SLIDE_V] + this.groupSizes[KIND_ROTATE]) < this.cellCount) {
            this.groupSizes[KIND_STATIC] = this.cellCount - (this.groupSizes[KIND_SLIDE_H] + this.groupSizes[KIND_SLIDE_V] + this.groupSizes[KIND_ROTATE]);
        }

        // Clamps kinds 1–3 in order, then the static kind; e.g. cellCount 10 with sizes 4, 3 and 5
        // keeps 4 and 3, cuts rotating to 3 and leaves 0 static.
        int remaining = this.cellCount;
        for (int i = 1; i < 4; ++i) {
            if (remaining < this.groupSizes[i]) {
                this.groupSizes[i] = remaining;
            }
            remaining -= this.groupSizes[i];
        }

        if (remaining < this.groupSizes[KIND_STATIC]) {
            this.groupSizes[KIND_STATIC] = remaining;
        }

        topCells = new Bounds4[this.cellCount];
        bottomCells = new Bounds4[this.cellCount];

        for (int i = 0; i < this.cellCount; ++i) {
            topCells[i] = new Bounds4();
            bottomCells[i] = new Bounds4();
        }

        // -1 marks a cell with no number yet, so isOccupied, which compares numbers, treats
        // unfilled cells as free for any non-negative number.
        for (int i = 0; i < this.cellCount; ++i) {
            topCells[i].left = -1;
            bottomCells[i].left = -1;
        }

        // The kinds fill consecutive index ranges of topCells: static first, then horizontal,
        // vertical and rotating.
        int total = 0;
        for (int kind = 0; kind < 4; ++kind) {
            placeCells(kind, this.groupSizes[kind], topCells, total);
            total += this.groupSizes[kind];
        }

        // 洗牌
        shuffleInto(topCells, bottomCells);

        // New markers each round, so all of them start unmatched.
        for (int m = 0; m < 3; ++m) {
            markers[m] = new Marker();
        }

        // Only cells whose two halves still share a style qualify, and the re-roll below makes
        // them differ, so the three markers always land on three distinct cells; this needs
        // cellCount of at least 3, or the loop never ends.
        for (int m = 0; m < 3; ++m) {
            int cell;
            
            //选取上下两部分数字样式相同的格子
            do {
                cell = Bytes.randomInt(0, this.cellCount - 1);
            } while (this.topCells[cell].right != this.bottomCells[cell].right);
            
            //重新随机下半部分的数字样式，直到与上半部分不同
            do {
                // Draws a new style from 0–8 until it differs from the top half's, which makes the
                // visible difference.
                this.bottomCells[cell].right = Bytes.randomInt(0, 8);
            } while (this.topCells[cell].right == this.bottomCells[cell].right);
            
            markers[m].cell = cell;
            markers[m].matched = false;
        }

        //随机放置所有格子
        scatterCells();

        // Input resumes here with no differences found.
        state = STATE_IDLE;
        matchCount = 0;
    }

    /**
     * Fills cells[first] to cells[first + count - 1] with the given kind, a number not yet used by
     * any top cell, and a random style 0–8.
     */
    void placeCells(int kind, int count, Bounds4[] cells, int first) {
        for (int i = first; i < first + count; ++i) {
            int pos;

            // Retries until an unused number comes up, so the range from minValue to maxValue + 2
            // must offer at least cellCount numbers, or this loop does not end.
            do {
                pos = Bytes.randomInt(this.minValue, this.maxValue + 2); //在最大最小值之间循环产生随机值
            } while (isOccupied(pos)); //避免与已有格子的数值重复

            cells[i].left = pos;
            cells[i].top = kind;
            cells[i].right = Bytes.randomInt(0, 8);

            // Sliding cells start moving in the positive direction; update flips width between 1
            // and -1.
            if (kind == KIND_SLIDE_H || kind == KIND_SLIDE_V) {
                cells[i].width = 1;
            }

            // Every cell starts upright in render mode 0 (RENDER_PLAIN); only rotating cells
            // change it later.
            cells[i].height = 0;
        }
    }

    /**
     * Scans all top cells, placed or not; topCells alone is enough because bottom numbers are
     * copied from them.
     */
    boolean isOccupied(int pos) {
        for (int i = 0; i < cellCount; ++i) {
            if (topCells[i].left == pos) {
                return true;
            }
        }
        
        return false;
    }


    /**
     * Draws the background, the optional grid lines and the cells, then a 240-by-4 outlined bar at
     * BOARD_TOP, filled in the selected skin's level colour, between the two halves.
     */
    int onPaint(int x, int y) {
        drawBackground(x, y); //地图背景绘制
        drawGridLines(x, y); //绘制格子线
        drawCells(x, y); //绘制格子

        Bytes.graphics.setColor(0, 0, 0);
        Bytes.graphics.drawRect(x + ORIGIN, y + BOARD_TOP, SCREEN_W, PAD);
        Bytes.graphics.setColor(SkinManager.getSkin(SkinManager.getSelectedSkin()).level);
        Bytes.graphics.fillRect(x + ORIGIN + 1, y + BOARD_TOP + 1, SCREEN_W - 2, 2);

        return ORIGIN;
    }

    //按键事件
    int onKey(Tally2 event) {
        // While a result is showing, or after the round ends, keys are ignored and -1 is returned.
        if (state != STATE_IDLE) {
            return -1;
        }
        
        switch (event.value) {
            // Key code -5 selects the cell under the pointer cursor; other keys do nothing but
            // still return 0.
            case -5:
                // trySelect sets outcomeVisible and onOutcomeShown clears it, which blocks a
                // second tap in between.
                if (GameScreen2.outcomeVisible) 
                    break;

                GameCanvas.vibrateFor(300);
                Point2 pos = new Point2();
                trySelect(pointerCursor.getPosition(pos));
                break;
            default:
                break;
        }

        return 0;
    }

    int onPointer(IntTriple point){
        // Same guard as onKey, but here an open result also returns -1; the touch point a, b is
        // used directly.
        if(state != STATE_IDLE || GameScreen2.outcomeVisible) return -1;

        GameCanvas.vibrateFor(300);

        Point2 pos = new Point2();
        pos.x = point.a;
        pos.y = point.b;
        trySelect(pos);

        return 0;
    }

    /**
     * Advances the animation once per frame: background scroll, slide offsets and rotation steps
     * for every cell placed on either grid.
     */
    int update() {
        ++frameCounter;
        
        // The scroll moves one pixel every second frame and wraps at 40; e.g. offset 39 becomes 0.
        if (frameCounter > 1) {
            frameCounter = 0;
            scrollOffset = (scrollOffset + STEP) % BG_TILE;
        }

        ++tick;

        // Each half's copy of a cell moves on its own record, so top and bottom twins can slide
        // out of step.
        for (int row = 0; row < GRID_ROWS; ++row) {
            for (int col = 0; col < 6; ++col) {
                if (topGrid[row][col] != -1) {
                    
                    switch (topCells[topGrid[row][col]].top) {
                        case KIND_SLIDE_H:
                            // The offset swings between -5 and 5: from 0 with width 1 it counts up
                            // to 5, flips, runs down to -5 and flips again.
                            topCells[topGrid[row][col]].bottom = topCells[topGrid[row][col]].bottom + STEP * topCells[topGrid[row][col]].width;

                            if (Math.abs(topCells[topGrid[row][col]].bottom) >= BORDER) {
                                topCells[topGrid[row][col]].width *= -1;
                            }
                            break;

                        // A vertical slide uses the same offset and direction fields; only
                        // drawCells decides to apply the offset to y.
                        case KIND_SLIDE_V:
                            topCells[topGrid[row][col]].bottom = topCells[topGrid[row][col]].bottom + STEP * topCells[topGrid[row][col]].width;

                            if (Math.abs(topCells[topGrid[row][col]].bottom) >= BORDER) {
                                topCells[topGrid[row][col]].width *= -1;
                            }

                            break;

                        case KIND_ROTATE: //旋转状态
                            // Quarter-turn step modulo 4 cycles the render modes 0, 1, 2, 3 and
                            // back to 0.
                            if (tick > 5) {
                                topCells[topGrid[row][col]].height = (topCells[topGrid[row][col]].height + 1) % GRID_ROWS;
                            }
                            break;

                        default:
                            break;
                    }
                }

                if (bottomGrid[row][col] != -1) {
                    switch (bottomCells[bottomGrid[row][col]].top) {
                        case KIND_SLIDE_H:
                            bottomCells[bottomGrid[row][col]].bottom = bottomCells[bottomGrid[row][col]].bottom + STEP * bottomCells[bottomGrid[row][col]].width;

                            if (Math.abs(bottomCells[bottomGrid[row][col]].bottom) >= BORDER) {
                                bottomCells[bottomGrid[row][col]].width *= -1;
                            }

                            break;

                        case KIND_SLIDE_V:
                            bottomCells[bottomGrid[row][col]].bottom = bottomCells[bottomGrid[row][col]].bottom + STEP * bottomCells[bottomGrid[row][col]].width;

                            if (Math.abs(bottomCells[bottomGrid[row][col]].bottom) >= BORDER) {
                                bottomCells[bottomGrid[row][col]].width *= -1;
                            }

                            break;

                        case KIND_ROTATE:
                            if (tick > 5) {
                                bottomCells[bottomGrid[row][col]].height = (bottomCells[bottomGrid[row][col]].height + 1) % GRID_ROWS;
                            }

                            break;

                        default:
                            break;
                    }
                }
            }
        }

        // The reset comes only after both grids are processed, so every rotating cell turns in the
        // same frame.
        if (tick > 5) {
            tick = 0;
        }

        return 0;
    }


    /**
     * Sets every slot of both 4x6 grids to -1, the empty marker that update, drawing and
     * scatterCells check.
     */
    void clearGrids() {
        for (int row = 0; row < GRID_ROWS; row++) {
            for (int col = 0; col < 6; col++) {
                topGrid[row][col] = -1;
                bottomGrid[row][col] = -1;
            }
        }
    }

    /**
     * Places each cell index once in each grid, at independently random slots in rows 0–2 and
     * columns 0–4, so twins usually sit at different places; with only 15 such slots, cellCount
     * above 15 would keep the retry loop running forever.
     */
    void scatterCells() {
        for (int i = 0; i < cellCount; ++i) {
            int col;
            int row;
            do {
                col = Bytes.randomInt(0, GRID_COLS_MAX - 1);
                row = Bytes.randomInt(0, 2);
            } while (topGrid[row][col] != -1);

            topGrid[row][col] = i;
        }

        for (int i = 0; i < cellCount; ++i) {
            int col;
            int row;
            do {
                col = Bytes.randomInt(0, GRID_COLS_MAX - 1);
                row = Bytes.randomInt(0, 2);
            } while (bottomGrid[row][col] != -1);

            bottomGrid[row][col] = i;
        }
    }

    /**
     * Only when level is above 0: draws a red 4x6 grid for the top half at y+10 and one for the
     * bottom half at y+138, then sets the colour back to black.
     */
    void drawGridLines(int x, int y) {
        if (level <= 0) {
            return;
        }

        Bytes.graphics.setColor(255, 0, 0);

        for (int k = 0; k <= GRID_ROWS; ++k) {
            Bytes.drawHLine(y + 10 + k * CELL_H, x + 10, x + 10 + 6 * CELL_W);
        }

        for (int k = 0; k <= GRID_COLS_MAX + 1; ++k) {
            Bytes.drawVLine(x + 10 + k * CELL_W, y + 10, y + 10 + GRID_ROWS * CELL_H);
        }

        for (int k = 0; k <= GRID_ROWS; ++k) {
            Bytes.drawHLine(y + 138 + k * CELL_H, x + 10, x + 10 + 6 * CELL_W);
        }

        for (int k = 0; k <= GRID_COLS_MAX + 1; ++k) {
            Bytes.drawVLine(x + 10 + k * CELL_W, y + 138, y + 138 + GRID_ROWS * CELL_H);
        }

        Bytes.graphics.setColor(0, 0, 0);
    }

    /**
     * Draws each placed cell centred on BOARD_X + col*CELL_W, BOARD_Y + row*CELL_H plus its slide
     * offset; e.g. the top slot at row 1, column 2 is centred at x+116, y+59.
     */
    void drawCells(int x, int y) {
        // The bottom half uses the top layout moved down by 130 pixels.
        final int BOTTOM_OFFSET = 130;
        
        // 绘制上半部分
        for (int row = 0; row < GRID_ROWS; ++row) {
            for (int col = 0; col < 6; ++col) {
                if (topGrid[row][col] != -1) {
                    int dx = 0, dy = 0;

                    // Only sliding kinds move: the offset goes to x for horizontal slides and to y
                    // for vertical ones.
                    switch (topCells[topGrid[row][col]].top) {
                    case KIND_SLIDE_H:
                        dx = topCells[topGrid[row][col]].bottom;
                        break;

                    case KIND_SLIDE_V:
                        dy = topCells[topGrid[row][col]].bottom;
                        break;

                    default:
                        break;
                    }

                    // height picks one of the four digit renderers; any other value draws no
                    // number.
                    switch (topCells[topGrid[row][col]].height) {
                    case RENDER_PLAIN:
                    	drawNumber(
	                        x + BOARD_X + col * CELL_W + dx,
	                        y + BOARD_Y + row * CELL_H + dy,
	                        topCells[topGrid[row][col]].left,
	                        topCells[topGrid[row][col]].right,
	                        DIGIT_SLICES);
                        break;

                    case RENDER_ROT90:
                    	drawNumberRot90(
	                        x + BOARD_X + col * CELL_W + dx,
	                        y + BOARD_Y + row * CELL_H + dy,
	                        topCells[topGrid[row][col]].left,
	                        topCells[topGrid[row][col]].right,
	                        DIGIT_SLICES);
                        break;

                    case RENDER_ROT180:
                    	drawNumberRot180(
	                        x + BOARD_X + col * CELL_W + dx,
	                        y + BOARD_Y + row * CELL_H + dy,
	                        topCells[topGrid[row][col]].left,
	                        topCells[topGrid[row][col]].right,
	                        DIGIT_SLICES);
                        break;

                    case RENDER_ROT270:
                    	drawNumberRot270(
	                        x + BOARD_X + col * CELL_W + dx,
	                        y + BOARD_Y + row * CELL_H + dy,
	                        topCells[topGrid[row][col]].left,
	                        topCells[topGrid[row][col]].right,
	                        DIGIT_SLICES);
                        break;

                    default:
                        break;
                    }

                    // The check mark is centred on the same point as the number, so it follows the
                    // slide.
                    if (isMatchedCell(topGrid[row][col])) {
                        Bytes.graphics.drawImage(
                            checkImage,
                            x + BOARD_X + col * CELL_W + dx - checkImage.getWidth() / 2,
                            y + BOARD_Y + row * CELL_H + dy - checkImage.getHeight() / 2,
                            0);
                    }
                }
            }
        }

        // 绘制下半部分
        for (int row = 0; row < GRID_ROWS; ++row) {
            for (int col = 0; col < 6; ++col) {
                if (bottomGrid[row][col] != -1) {
                    int dx = 0, dy = 0;

                    switch (bottomCells[bottomGrid[row][col]].top) {
                    case KIND_SLIDE_H:
                        dx = bottomCells[bottomGrid[row][col]].bottom;
                        break;

                    case KIND_SLIDE_V:
                        dy = bottomCells[bottomGrid[row][col]].bottom;
                        break;

                    default:
                        break;
                    }

                    switch (bottomCells[bottomGrid[row][col]].height) {
                    case RENDER_PLAIN:
                    	drawNumber(
	                        x + BOARD_X + col * CELL_W + dx,
	                        y + BOARD_Y + BOTTOM_OFFSET + row * CELL_H + dy,
	                        bottomCells[bottomGrid[row][col]].left,
	                        bottomCells[bottomGrid[row][col]].right,
	                        DIGIT_SLICES);
                        break;

                    case RENDER_ROT90:
                    	drawNumberRot90(
	                        x + BOARD_X + col * CELL_W + dx,
	                        y + BOARD_Y + BOTTOM_OFFSET + row * CELL_H + dy,
	                        bottomCells[bottomGrid[row][col]].left,
	                        bottomCells[bottomGrid[row][col]].right,
	                        DIGIT_SLICES);
                        break;

                    case RENDER_ROT180:
                    	drawNumberRot180(
	                        x + BOARD_X + col * CELL_W + dx,
	                        y + BOARD_Y + BOTTOM_OFFSET + row * CELL_H + dy,
	                        bottomCells[bottomGrid[row][col]].left,
	                        bottomCells[bottomGrid[row][col]].right,
	                        DIGIT_SLICES);
                        break;

                    case RENDER_ROT270:
                    	drawNumberRot270(
	                        x + BOARD_X + col * CELL_W + dx,
	                        y + BOARD_Y + BOTTOM_OFFSET + row * CELL_H + dy,
	                        bottomCells[bottomGrid[row][col]].left,
	                        bottomCells[bottomGrid[row][col]].right,
	                        DIGIT_SLICES);
                        break;

                    default:
                        break;
                    }

                    if (isMatchedCell(bottomGrid[row][col])) {
                        Bytes.graphics.drawImage(
                            checkImage,
                            x + BOARD_X + col * CELL_W + dx - checkImage.getWidth() / 2,
                            y + BOARD_Y + BOTTOM_OFFSET + row * CELL_H + dy - checkImage.getHeight() / 2,
                            0);
                    }
                }
            }
        }
    }

    
    /**
     * Draws value in decimal from strip set, which holds slices equally wide frames for the digits
     * 0–9, centred on x, y. E.g. with a 190-pixel strip and 10 slices each digit is 19 wide, so 37
     * starts at x-19 and the digit 3 is cut from strip x 57.
     */
    void drawNumber(int x, int y, int value, int set, int slices) {
        char[] digits = new char[10];
        String text = "";

        // intToChars fills digits with the characters, and the returned string gives how many of
        // them are valid.
        text = TextUtil.intToChars(value, digits, 10);

        int length = text.length();
        int digitW = digitImages[0].getWidth() / slices;
        int digitH = digitImages[0].getHeight();
        int originX = x - digitW * length / 2;
        int originY = y - digitH / 2;

        for (int k = 0; k < length; ++k) {
            // Any exception from drawRegion, such as the IllegalArgumentException MIDP throws for
            // a source region outside the image, skips only that digit.
            try {
                Bytes.graphics.drawRegion(
                    digitImages[set], 
                    digitW * (digits[k] - 48), 
                    0, 
                    digitW, 
                    digitH, 
                    0, 
                    originX + digitW * k, 
                    originY, 
                    0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same layout as drawNumber, but each frame uses transform 5, MIDP's Sprite.TRANS_ROT90, so
     * every digit turns in place while the spacing still follows the unrotated width.
     */
    void drawNumberRot90(int x, int y, int value, int set, int slices) {
        char[] digits = new char[10];
        String text = "";

        text = TextUtil.intToChars(value, digits, 10);

        int length = text.length();
        int digitW = digitImages[0].getWidth() / slices;
        int digitH = digitImages[0].getHeight();
        int originX = x - digitW * length / 2;
        int originY = y - digitH / 2;

        for (int k = 0; k < length; ++k) {
            try {
                Bytes.graphics.drawRegion(
                    digitImages[set], 
                    digitW * (digits[k] - 48), 
                    0, 
                    digitW, 
                    digitH, 
                    5, 
                    originX + digitW * k, 
                    originY, 
                    0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uses transform 3 (Sprite.TRANS_ROT180); looping from the last digit down changes only the
     * paint order, since each digit still goes to originX + digitW * k.
     */
    void drawNumberRot180(int x, int y, int value, int set, int slices) {
        char[] digits = new char[10];
        String text = "";

        text = TextUtil.intToChars(value, digits, 10);

        int length = text.length();
        int digitW = digitImages[0].getWidth() / slices;
        int digitH = digitImages[0].getHeight();
        int originX = x - digitW * length / 2;
        int originY = y - digitH / 2;

        for (int k = length - 1; k >= 0; --k) {
            try {
                Bytes.graphics.drawRegion(
                    digitImages[set], 
                    digitW * (digits[k] - 48), 
                    0, 
                    digitW, 
                    digitH, 
                    3, 
                    originX + digitW * k, 
                    originY, 
                    0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Transform 6 is Sprite.TRANS_ROT270; as in drawNumberRot180, the last digit is painted first
     * at the same positions.
     */
    void drawNumberRot270(int x, int y, int value, int set, int slices) {
        char[] digits = new char[10];
        String text = "";

        text = TextUtil.intToChars(value, digits, 10);

        int length = text.length();
        int digitW = digitImages[0].getWidth() / slices;
        int digitH = digitImages[0].getHeight();
        int originX = x - digitW * length / 2;
        int originY = y - digitH / 2;

        for (int k = length - 1; k >= 0; --k) {
            try {
                Bytes.graphics.drawRegion(
                    digitImages[set], 
                    digitW * (digits[k] - 48), 
                    0, 
                    digitW, 
                    digitH, 
                    6, 
                    originX + digitW * k, 
                    originY, 
                    0);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Gives dst[i] the motion attributes (kind, direction, offset, render mode) of a randomly
     * chosen src cell, using each src cell once, while dst[i] keeps src[i]'s own number and style.
     */
    void shuffleInto(Bounds4[] src, Bounds4[] dst) {
        int[] order;
        int pick;

        order = new int[this.cellCount];

        for (int i = 0; i < cellCount; ++i) {
            order[i] = i;
        }

        // Picks from the order entries not used yet, then moves the last unused entry into the
        // picked slot; e.g. with 3 cells, picking 1 leaves order [0,2,2], and the next pick comes
        // from 0–1.
        for (int i = 0; i < cellCount; ++i) {
            pick = 0;

            // For the final cell only one entry remains, so pick stays 0 without calling
            // randomInt.
            if (cellCount - i - 1 != 0) {
                pick = Bytes.randomInt(0, this.cellCount - i - 1);
            }

            dst[i].height = src[order[pick]].height;
            dst[i].top = src[order[pick]].top;
            dst[i].bottom = src[order[pick]].bottom;
            dst[i].width = src[order[pick]].width;

            dst[i].right = src[i].right;
            dst[i].left = src[i].left;

            order[pick] = order[cellCount - i - 1];
        }

    }


    /**
     * Called once a tap result has been shown; lifts the input block and applies the outcome that
     * trySelect left in state.
     */
    void onOutcomeShown() {
        GameScreen2.outcomeVisible = false;

        switch (state) {
        case STATE_SELECTING:
            // Flags the marker for the tapped cell; trySelect turns down cells already matched, so
            // each marker counts only once.
            for (int i = 0; i < 3; i++) {
                if (markers[i].cell == lastPickedIndex) {
                    markers[i].matched = true;
                    matchCount++;
                }
            }
            
            // On the third difference the round is cleared and the three styles in selectedIds are
            // stored for this stage and state.
            if (matchCount == 3) {
                setRoundCleared(true);
                state = STATE_MATCHED;
                SaveData.addCookie(GameController.storage.getStage(), GameDataManager.getState(), selectedIds, 3);
            } else {
                state = STATE_IDLE;
            }
            break;
        case STATE_MISMATCH:
        	state = STATE_IDLE;
        	break;
        }
    }


    /**
     * Returns the drawn centre of a difference not yet found, in a random half, for use as a hint;
     * at least one marker must be unmatched, or the first loop never ends.
     */
    Point2 pickHintPoint() {
        int markerIdx;

        do {
            markerIdx = Bytes.randomInt(0, 2);
        } while (markers[markerIdx].matched);

        final int FIRST_CENTRE_X = 20;
        final int TOP_CENTRE_Y = 16;
        // 146 is the top centre 16 plus the 130-pixel bottom offset that drawCells uses.
        final int BOTTOM_CENTRE_Y = 146;

        Point2 pos = new Point2();

        if (Bytes.randomInt(0, 1) == 1) {
            for (int row = 0; row < GRID_ROWS; ++row) {
                for (int col = 0; col < 6; ++col) {
                    if (topGrid[row][col] == markers[markerIdx].cell) {
                        pos.x = FIRST_CENTRE_X + col * CELL_W;
                        pos.y = TOP_CENTRE_Y + row * CELL_H;
                    }
                }
            }
        } else {
            for (int row = 0; row < GRID_ROWS; ++row) {
                for (int col = 0; col < 6; ++col) {
                    if (bottomGrid[row][col] == markers[markerIdx].cell) {
                        pos.x = FIRST_CENTRE_X + col * CELL_W;
                        pos.y = BOTTOM_CENTRE_Y + row * CELL_H;
                    }
                }
            }
        }

        return pos;
    }


    /**
     * Maps a tap point to the cell index in its grid slot, or -1 for an empty slot. y is first
     * reduced by 50, and a result below 130 means the top half; e.g. (100, 120) gives top row 1,
     * column 2, and (100, 200) gives bottom row 0. The derived row must be 0–3 and the column 0–5,
     * as the grids are indexed without a check.
     */
    int cellAt(Point2 pos) {
        final int THRESHOLD = 130;
        final int TOUCH_OFFSET = 50;

        final int OFFSET = 130;

        if (pos.y - TOUCH_OFFSET < THRESHOLD) {
            int col = (pos.x - 0) / CELL_W;
            int row = (pos.y - TOUCH_OFFSET) / CELL_H;

            return topGrid[row][col];
        } else {
            int col = (pos.x - 0) / CELL_W;
            int row = (pos.y - TOUCH_OFFSET - OFFSET) / CELL_H;

            return bottomGrid[row][col];
        }
    }


    /**
     * Handles one tap: finds a cell near pos and either starts a correct selection or a mismatch;
     * both show a result and block input until onOutcomeShown.
     */
    boolean trySelect(Point2 pos) {
        final int OFFSET = 2;
        final int GRID_SIZE = 5;
        GameScreen2.outcomeVisible = true;

        int idx = 0;

        // Probes a 5x5 square from pos-2 to pos+2 and stops at the first hit; k/5 is the x step
        // and k%5 the y step, e.g. k=7 tests (x-1, y).
        for (int k = 0; k < GRID_SIZE * GRID_SIZE; ++k) {
            idx = cellAt(new Point2(pos.x - OFFSET + k / GRID_SIZE, pos.y - OFFSET + k % GRID_SIZE));
            
            if (idx != -1)
                break;
        }

        // 判断点选的格子和三个mark重合
        if (idx != -1 && isMarkerCell(idx) && !isMatchedCell(idx)) {
            lastPickedIndex = idx;

            Point2[] positions = new Point2[2];
            for (int i = 0; i < 2; ++i) {
                positions[i] = new Point2();
            }

            getCellPositions(idx, positions);

            // Shows the positions of both twins as the two result points.
            GameScreen.owner.showTapResult(pos, positions, 2, 1, true);

            state = STATE_SELECTING;

            // Freezes the found pair in both halves: the static kind stops updates, the plain mode
            // draws it upright, and drawCells no longer applies its slide offset.
            this.topCells[idx].top = KIND_STATIC;
            this.topCells[idx].height = RENDER_PLAIN;
            this.bottomCells[idx].top = KIND_STATIC;
            this.bottomCells[idx].height = RENDER_PLAIN;

            Bounds4[] cells;

            final int THRESHOLD = 130;
            final int TOUCH_OFFSET = 50;

            // Same half test as cellAt, so the saved style comes from the half that was tapped.
            if (pos.y - TOUCH_OFFSET < THRESHOLD) {
                cells = this.topCells;
            } else {
                cells = this.bottomCells;
            }

            // matchCount still counts only earlier finds, so this writes slot 0, 1 or 2.
            selectedIds[matchCount] = cells[idx].right;

            return true;
        } 

        // 点选失败
        GameScreen.owner.showTapResult(pos, null, 0, 0, false);

        // A miss, an empty area and an already found cell all end here; onOutcomeShown then simply
        // returns to idle.
        state = STATE_MISMATCH;
        return false;
    }


    /**
     * True for any of the three marker cells, found or not.
     */
    boolean isMarkerCell(int idx) {
        for (int j = 0; j < 3; ++j) 
            if (idx == markers[j].cell) return true;

        return false;
    }

    /**
     * True only for a marker cell that onOutcomeShown has already confirmed; drawCells uses it for
     * the check marks.
     */
    boolean isMatchedCell(int idx) {
        for (int j = 0; j < 3; ++j) 
            if (idx == markers[j].cell && markers[j].matched) return true;
            

        return false;
    }

    /**
     * Fills positions[0] with the cell's top-half point and positions[1] with its bottom-half
     * point; 66 and 196 equal the drawn centre y values 16 and 146 plus the 50 that cellAt
     * subtracts from taps.
     */
    void getCellPositions(int idx, Point2[] positions) {
        final int TOP_OFFSET = 66;
        final int BOTTOM_OFFSET = 196;

        for (int row = 0; row < GRID_ROWS; ++row) {
            for (int col = 0; col < 6; ++col) {
                if (topGrid[row][col] == idx) {
                    positions[0].x = BOARD_X + col * CELL_W;
                    positions[0].y = TOP_OFFSET + row * CELL_H;
                    // break leaves only the column loop, but each index sits in a single slot, so
                    // the later rows find nothing more.
                    break;
                }
            }
        }

        for (int row = 0; row < GRID_ROWS; ++row) {
            for (int col = 0; col < 6; ++col) {
                if (bottomGrid[row][col] == idx) {
                    positions[1].x = BOARD_X + col * CELL_W;
                    positions[1].y = BOTTOM_OFFSET + row * CELL_H;
                    break;
                }
            }
        }
    }


    // 绘制地图背景
    void drawBackground(int x, int y) {
    	// A grey fill covers 240x260 before the scrolling image is drawn over it.
    	Bytes.graphics.setColor(170, 174, 177);
    	Bytes.graphics.fillRect(x, y, SCREEN_W, 260);

        int tileW = BG_TILE;
        int tileH = BG_TILE;
        // tileW / BG_TILE is 1, so the image sits at (scrollOffset - 40, -scrollOffset); e.g.
        // offset 10 draws it at (-30, -10). It moves right and up one pixel per step and jumps
        // back after 40 steps.
        int offsetX = -(tileW / BG_TILE * (BG_TILE - scrollOffset));
        int offsetY = -(tileH / BG_TILE * scrollOffset);
        
        Bytes.graphics.drawImage(
            bgImage,
            x + ORIGIN + offsetX,
            y + ORIGIN + offsetY,
            0);
       
    }

    /**
     * One of the three differences: cell is an index into topCells and bottomCells, and
     * onOutcomeShown sets matched.
     */
    class Marker {
        int cell;
        boolean matched;
    }
}
