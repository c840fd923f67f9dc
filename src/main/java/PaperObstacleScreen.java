/*
 * Runs a paper-strip obstacle. It stays hidden for a delay taken from the stage's level data, then
 * unrolls across a 240-pixel band on one of two rows 132 pixels apart and holds open. A tap then
 * rolls it back up, and it reopens on the other row. update drives a frame counter whose values 0,
 * 6, 10 and 11 set the state; drawBody turns state and counter into the strip width, which
 * checkHit then uses as the hit area. Most state is static, so every instance shares it.
 */
import javax.microedition.lcdui.Image;

class PaperObstacleScreen extends TouchPenEffect
{

    PaperObstacleScreen()
    {
        counter = 0;
        loadImages();
        visible = false;
        hitCount = 0;
        buttonsVisible = true;
    }

    void releaseImage()
    {
        leftCap = null;
        rightCap = null;
        body = null;
        for(int i = 0; i < 2; i++)
            buttonImages[i] = null;

        numberImage = null;
        penImage = null;
    }

    void loadImages()
    {
        leftCap = Bytes.loadImage("Obstacle_Paper_02.png");
        // Both caps use the same picture.
        rightCap = Bytes.loadImage("Obstacle_Paper_02.png");
        body = Bytes.loadImage("Obstacle_Paper_01_W26.png");
        buttonImages[0] = Bytes.loadImage("Obstacle_Paper_Button_1.png");
        buttonImages[1] = Bytes.loadImage("Obstacle_Paper_Button_2.png");
        numberImage = Bytes.loadImage("Obstacle_number_W20.png");
        int ai[] = new int[15];
        for(int i = 0; i < 15; i++)
            ai[i] = i;

        for(int j = 0; j < 10; j++)
        {
            int k = 15 - j - 1;
            int l = Bytes.randomInt(0, k);
            int i1 = ai[k];
            ai[k] = ai[l];
            ai[l] = i1;
        }

        arrowImage = Bytes.loadImage("Obstacle_Paper_Button.png");
    }

    void onEnter(StageData stagedata)
    {
        // Passes config to the stage data first; its count may then be replaced from the level
        // table.
        stagedata.ensureTimers(config);
        int row[] = GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()];
        // The delay is set only for rows whose second entry is 7. row[0] must be 0, 1 or 2 and
        // picks column 7, 11 or 9; for example row[0] = 1 reads row[11]. Otherwise config.count
        // keeps its earlier value.
        if(row[1] == 7)
            config.count = row[new int[] {7, 11, 9}[row[0]]];
        // Restarts the hidden delay; update compares the time elapsed in currentTime() units
        // against config.count.
        stateTime = currentTime();
        visible = false;
    }

    int handleEvent(Tally2 event)
    {
        // Events are ignored while the strip is hidden.
        if(visible)
            switch(event.value)
            {
            case -5: 
                Point2 point = new Point2();
                // Hit-tests the pointer cursor's position and returns checkHit's 1 or 0.
                return checkHit(owner.getPointerCursor().getPosition(point));

            case 48: 
                if(rowIndex == 1)
                    rowIndex = 0;
                else
                    rowIndex = 1;
                break;
            }
        return 0;
    }

    int onTouch(IntTriple touch)
    {
        Point2 point = new Point2();
        point.x = touch.a;
        point.y = touch.b;
        // Returns 0 for a miss, -1 for a hit before the strip is fully open, and 1 when a hit in
        // state 11 starts the close.
        if(checkHit(point) > 0)
        {
            if(state != 11)
            {
                return -1;
            } else
            {
                startCounter = counter;
                // State -1 makes drawBody shrink the strip over the next six updates.
                state = -1;
                if(buttonsVisible)
                    buttonsVisible = false;
                return 1;
            }
        } else
        {
            return 0;
        }
    }

    int update()
    {
        long l = currentTime() - stateTime;
        if(!visible)
        {
            counter = 0;
            state = 0;
            // In the hidden phase, counter and state stay at zero until the delay in config.count
            // has passed.
            if(l > config.count)
            {
                visible = true;
                stateTime = currentTime();
                rowIndex = 0;
            }
        } else
        {
            // State changes only at these counter values and holds in between. So 1 to 5 stay 0
            // (opening), 6 to 9 are 6, 10 is 10, and 11 onward stays 11 until a tap sets -1.
            switch(counter)
            {
            case 0:
                state = 0;
                break;

            case 6:
                state = 6;
                break;

            case 10:
                state = 10;
                // hitCount grows once per opening cycle and stops at 10.
                if(hitCount < 10)
                    hitCount++;
                break;

            case 11:
                state = 11;
                break;
            }
            // Six updates after the tap the strip is closed, and the cycle restarts from counter 0
            // on the other row.
            if(state == -1 && counter >= startCounter + 6)
            {
                state = 0;
                counter = 0;
                rowIndex ^= 1;
                stateTime = currentTime();
            }
            counter++;
        }
        return 0;
    }

    void drawArrow(int x, int y)
    {
        // frameCounter is shared by drawArrow, drawArrowRegion and drawButtons and cycles through
        // 0 to 20. Values 0 to 9 draw at y and 10 to 20 at y+3, which makes the image bob; every
        // call of any of the three advances it.
        frameCounter++;
        if(frameCounter > 20)
            frameCounter = 0;
        if(frameCounter < 10)
            Bytes.graphics.drawImage(arrowImage, x, y, 0);
        else
        if(10 <= frameCounter && frameCounter <= 20)
            Bytes.graphics.drawImage(arrowImage, x, y + 3, 0);
    }

    void drawArrowRegion(int x, int y)
    {
        frameCounter++;
        if(frameCounter > 20)
            frameCounter = 0;
        // Same bobbing as drawArrow, but transform 3 (Sprite.TRANS_ROT180) draws the arrow rotated
        // half a turn.
        if(frameCounter < 10)
            Bytes.graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 3, x, y, 0);
        else
        if(10 <= frameCounter && frameCounter <= 20)
            Bytes.graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 3, x, y + 3, 0);
    }

    void drawButtons(int x, int y)
    {
        frameCounter++;
        if(frameCounter > 20)
            frameCounter = 0;
        if(frameCounter < 10)
            Bytes.graphics.drawImage(buttonImages[0], x + 75, y + 40, 0);
        else
        if(10 <= frameCounter && frameCounter <= 20)
            Bytes.graphics.drawImage(buttonImages[1], x + 75, y + 40, 0);
        // The number image holds ten equal digit cells side by side, and only the first cell is
        // drawn. For example, a 200-pixel image gives 20-pixel cells, so x 0 to 19 is drawn.
        int digitW = numberImage.getWidth() / 10;
        Bytes.graphics.drawRegion(numberImage, 0 * digitW, 0, digitW, numberImage.getHeight(), 0, x + 83, y + 45, 0);
    }

    void draw(int x, int y)
    {
        if(!visible)
            return;
        drawBody(x, y);  
        drawOverlay(x, y);
        // The arrow and buttons appear only while the strip is fully open and waiting for a tap.
        if(state != 11)
            return;
        if(rowIndex > 0)
        {
            // For the lower row, rowY = y + 132.
            int rowY = y + 0 + 132 * rowIndex;
            drawArrowRegion(x + 166, rowY + 9);
            if(buttonsVisible)
                drawButtons(x + 119, rowY + 9);
        } else
        {
            drawArrow(x + 166, y + 73);
            if(buttonsVisible)
                drawButtons(x + 119, y + 18);
        }
    }

    void drawBody(int x, int y)
    {
        // Opening grows the strip 35 pixels per counter step from 26, so counter 4 gives 166.
        // Closing runs the other way, from 236 at the tap down to 26 six steps later. Every other
        // state is full width.
        if(state == 0)
            width = 26 + 35 * (counter - 0);
        else
        if(state == -1)
            width = 26 + 35 * (6 - (counter - startCounter));
        else
            width = 240;
        if(width >= 240)
            width = 240;
        else
        if(width < 26)
            width = 26;
        int rowY = y + 0 + 132 * rowIndex;
        // Centres the strip in the 240-pixel band; width 166 gives left = 120 - 83 = 37, plus x.
        int left = 120 - width / 2 + x;
        // The middle is tiled between the caps, with the left cap's width subtracted twice. The
        // caps are drawn after the middle so they cover its ends.
        drawTiled(left + leftCap.getWidth(), rowY, width - leftCap.getWidth() * 2, body.getHeight(), body, 0, 0, body.getWidth(), body.getHeight());
        Bytes.graphics.drawImage(leftCap, left, rowY, 0);
        Bytes.graphics.drawImage(rightCap, (left + width) - rightCap.getWidth(), rowY, 0);
    }

    void drawOverlay(int x, int y)
    {
    }

    static void drawTiled(int x, int y, int width, int height, Image image, int srcX, int srcY, int tileW, int tileH)
    {
        // Nothing is drawn for a non-positive width or height.
        if(width <= 0 || height <= 0)
        {
            return;
        } else
        {
            if(width < tileW)
                tileW = width;
            if(tileH > height);
            // Draws whole tiles and then one partial tile; width 100 with tileW 26 gives tiles at
            // 0, 26 and 52 and a 22-pixel piece at 78. Each piece uses the full height passed in,
            // not tileH.
            int count = width / tileW;
            int n;
            for(n = 0; n < count; n++)
                Bytes.graphics.drawRegion(image, srcX, srcY, tileW, height, 0, x + n * tileW, y, 0);

            int rest = width % tileW;
            if(rest > 0)
                Bytes.graphics.drawRegion(image, srcX, srcY, rest, height, 0, x + n * tileW, y, 0);
            return;
        }
    }

    static int checkHit(Point2 point)
    {
        // Uses the width and rowIndex left by the last drawBody, so the hit area tracks the drawn
        // strip. It spans (240 - width) / 2 to (240 + width) / 2 across, and 125 pixels down from
        // 50 + 132 * rowIndex.
        Rect rect = new Rect(0 + (240 - width) / 2, 50 + 132 * rowIndex, 0 + (240 + width) / 2, 50 + 132 * rowIndex + 125);
        if(rect.contains(point))
            return 1;
        else
            return 0;
    }

    Image leftCap;
    Image rightCap;
    Image body;
    Image buttonImages[] = new Image[2];
    Image numberImage;
    Image arrowImage;
    final static int ZERO_A = 0;
    final static int ZERO_B = 0;
    final static int SCREEN_WIDTH = 240;
    final static int PANEL_HEIGHT = 125;
    final static int SLOT_COUNT = 7;
    final static int MIN_WIDTH = 26;
    final static int MAX_WIDTH = 240;
    final static int WIDTH_STEP = 35;
    final static int CLOSE_FRAMES = 6;
    final static int SLIDE_Y = 100;
    final static int UNUSED_LIMIT = 300;
    final static int OFFSET_Y = 100;
    final static int BUTTON_X = 80;
    final static int TRAIL_WIDTH = 20;
    final static int OPEN_FRAMES = 6;
    final static int BODY_X = 166;
    final static int ARROW_Y = 73;
    final static int ARROW_X = 166;
    final static int ROW_OFFSET = 9;
    final static int ROW_SPAN = 210;
    final static int NUMBER_X = 104;
    final static int BASE_W = 210;
    final static int BUTTON_Y = 44;
    final static int BUTTON_ROW_X = 119;
    final static int BUTTON_ROW_Y = 18;
    final static int CHAR_STEP = 15;
    final static int HALF_PERIOD = 10;
    final static int STATE_IDLE = 0;
    final static int STATE_SHOW = 6;
    final static int STATE_HOLD = 10;
    final static int STATE_ACTIVE = 11;
    final static int STATE_RESTART = -1;
    /**
     * Static state shared by all instances and by the static checkHit.
     */
    static int state;
    static long stateTime;
    /**
     * Its count is the hidden delay that update waits out before showing the strip.
     */
    static Tally config = new Tally();
    /**
     * width is written by drawBody and read by checkHit.
     */
    static int counter, rowIndex, width;
    static int hitCount, startCounter;
    static boolean buttonsVisible;
    static final int TINT_COLORS[] = {
        ColorBits.packRgb888(255, 200, 210), ColorBits.packRgb888(240, 160, 170), ColorBits.packRgb888(200, 120, 130)
    };
    static int PAPER_COLORS[] = {
        ColorBits.packRgb888(60, 140, 136), ColorBits.packRgb888(255, 110, 96), ColorBits.packRgb888(98, 79, 79), ColorBits.packRgb888(255, 93, 38), ColorBits.packRgb888(170, 215, 74), ColorBits.packRgb888(160, 135, 50), ColorBits.packRgb888(55, 181, 232), ColorBits.packRgb888(164, 74, 207), ColorBits.packRgb888(168, 135, 136), ColorBits.packRgb888(246, 210, 0), 
        ColorBits.packRgb888(0, 132, 255), ColorBits.packRgb888(208, 113, 203), ColorBits.packRgb888(253, 173, 19), ColorBits.packRgb888(112, 181, 21)
    };
    static final int CELL_POSITIONS[][] = {
        {
            97, 41
        }, {
            47, 41
        }, {
            147, 41
        }, {
            73, 11
        }, {
            123, 11
        }, {
            73, 71
        }, {
            123, 71
        }, {
            23, 11
        }, {
            173, 11
        }, {
            23, 71
        }
    };
    static int frameCounter;
    
}
