/*
 * Runs a paged pack-selection menu: it loads the menu images, reads the pack file through
 * PackList, and keeps two lists, all packs (packList.cells) and the packs whose PackManager slot
 * is above zero (packEntries). Each page holds nine entries plus a leading row 0, and four rows
 * are visible at a time from pageTopIndex. Key and pointer handlers move the shared static
 * cursorIndex, pageIndex and pageTopIndex, then call refreshCursor so selectedIndex again names
 * the pack under the cursor. loadEntry overwrites selectedIndex and the slot fields, so each
 * reload of a page must be followed by refreshCursor. statusState links the message dialogs opened
 * here to the follow-up work done in onEnter.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

class Config extends BaseScreen {

    static final int MODE_NONE = 0;
    static final int MODE_FIRST = 1;
    static final int MODE_SECOND = 2;
    static final int MODE_THIRD = 3;
    static final int ROW_COUNT_MAX = 4;
    static final int ROW_OFFSET_A = 5;
    static final int ROW_OFFSET_B = 6;
    static final int ROW_OFFSET_C = 7;
    static final int ROW_OFFSET_D = 8;
    static final int ROW_OFFSET_E = 9;
    static final int ROW_OFFSET_F = 10;
    static final int ROW_OFFSET_G = 11;
    static final int ROW_OFFSET_H = 12;
    /**
     * Dialog state read by onEnter: 5 follows the delete prompt, 3 the pack-state prompt, 7 a
     * one-button message, 8 is set by init, 6 follows an unlock message, and 0 is idle.
     */
    static int statusState = 0;
    Image titleImage;
    Image titleImage1;
    Image titleImage0;
    Image iconSheet;
    Image menuLabelImage;
    Image lineImage;
    Image scrollUpImage;
    Image scrollDownImage;
    Image scrollThumbImage;
    AnimationPlayer cursorAnimation;
    Image backgroundImage;
    /**
     * Index of the first of the four visible rows within the current page, from 0 up to the page's
     * row count minus 4.
     */
    static int pageTopIndex;
    /**
     * Row within the page. Row 0 is drawn with newListImage; rows 1 to 9 map to list index
     * pageIndex * 9 + cursorIndex - 1.
     */
    static int cursorIndex = 1;
    static int blinkCounter;
    /**
     * Flipped between 0 and 1 every seven update frames; render doubles it into a 0 or 2 pixel
     * vertical offset for the cursor row.
     */
    static int blinkPhase;
    Image cashIcon;
    Image numberFontLarge;
    Image cashIconSmall;
    static boolean dragActive;
    /**
     * Distance from the pointer to the thumb's top edge, kept so the thumb does not jump to the
     * finger while it is dragged.
     */
    static int dragOffset;
    GameState packList = new GameState();
    /**
     * Filtered list: the first packEntryCount slots hold the pack cells whose slot is above zero.
     * The remaining slots hold blank GameConfig objects.
     */
    GameConfig[] packEntries;
    static int packEntryCount;
    static int tableSet;
    ColorTextRenderer menuPanel;
    static int pageIndex;
    static int pageCount = 1;
    Image objImage;
    Image objImage2;
    Image numberFontMedium;
    /**
     * -1 stops the scroll; any other value makes update move scrollOffset by 2 each frame and wrap
     * it to -10 once it reaches scrollLimit.
     */
    static int scrollTimer = -1;
    static int scrollOffset = 10;
    static int scrollLimit;
    static int digitWidth;
    /**
     * Left edge of the page arrow drawn by drawPageHeader; handlePointerUp hit-tests this same
     * position, so the header must be drawn before touches on it can register.
     */
    static int pageLabelX;
    static final int PANEL_HEIGHT = 20;
    static final int PANEL_MARGIN = 10;
    static final int PANEL_TOP = 26;
    static final int ROW_HEIGHT = 54;
    static final int ROW_GAP = 3;
    static final int ZERO_OFFSET = 0;
    static final int ROW_BASE_Y = 25;
    static final int SCROLL_X = 68;
    static final int SCROLL_TOP = 48;
    static final int SCROLL_TRACK_Y = 53;
    static final int SCROLL_TRACK_H = 173;
    static final int SCROLL_Y_END = 221;
    static final int SCROLL_THUMB_Y = 72;
    static final int BUTTON_X = 216;
    static final int BUTTON_TOP = 56;
    static final int BUTTON_X2 = 216;
    static final int BUTTON_BOTTOM = 270;
    static final int THUMB_X = 211;
    static final int THUMB_TRACK = 158;
    static final int STATUS_MESSAGE = 7;
    static final int PACK_DOWNLOADED = 2;
    static final int STATUS_DOWNLOADING = 4;
    static final int STATUS_IDLE = 0;
    static final int KEY_ROW_Y = 296;
    static final int KEY_X = 185;
    static final int KEY_GAP = 8;
    static final int KEY_COUNT = 10;
    static final int KEY_W = 170;
    static final int KEY_H = 31;
    static final int KEY_X2 = 211;
    static final int KEY_H2 = 31;
    static final int KEY_X3 = 209;
    static final int KEY_Y2 = 32;
    static final int KEY_NONE = -2;
    static final int KEY_Y3 = 30;
    static final String EMPTY_TEXT = "";
    static final String EMPTY_TEXT2 = "";
    static final String EMPTY_TEXT3 = "";
    /**
     * True lists every pack in the file; false lists only packEntries. Every paging calculation
     * branches on it.
     */
    static boolean packsMode = true;
    Image bottomImage;
    HudPanel menuSelector;
    static final int PAGE_A = 0;
    static final int PAGE_B = 1;
    static final int PAGE_C = 2;
    static final int PAGE_D = 3;
    /**
     * One image per pack id, stored at posX - 1, so pack ids must run from 1 to 5.
     */
    Image[] slotImages = new Image[5];
    static int slotSize;
    static int slotCount;
    static int slotType;
    static int selectedIndex;
    static int slotLevel;
    static boolean slotFlagA;
    static boolean slotFlagB;
    static boolean inputLocked;
    Image newListImage;
    Image packBoxImage;
    Image packImage;
    Image textImage2;
    Image textImage3;
    Image numberFontSmall;
    Image numberFontK;
    Image numberFont13;
    Image barImage;
    Image extraImage1;
    Image extraImage2;
    Image extraImage3;
    /**
     * Mode chosen by loadEntry for the last loaded entry and returned by getMode.
     */
    static int modeValue;
    static final int ICON_ID_A = 7;
    static final int ICON_SIZE = 32;
    static final int ICON_Y = 103;
    static final int ICON_OFFSET = 27;
    static final int ICON_ROW = 48;
    static final int ICON_GAP = 14;
    static final int ICON_COUNT = 5;
    static final int ICON_NONE = -3;
    static final int ICON_X = 152;
    static final int ICON_W = 28;
    static final int ICON_ID_B = 1;
    static final int ICON_ID_C = 2;
    static int animTick;
    static boolean animToggle;
    /**
     * Wall-clock timestamps from which update advances animTick every 200 ms and flips animToggle
     * every 1000 ms, whatever the frame rate.
     */
    static long lastTickMs;
    static long lastToggleMs;
    static int drawSlot;

    /**
     * Loads every image the screen uses and builds the three-slot bottom selector and the cursor
     * animation. loadPackData runs last because it reads the pack file and fills the list fields.
     */
    Config() {
        bottomImage = Bytes.loadImage("Menu_4_Btm.png");
        int[] slots = new int[3];
        slots[0] = 1;
        slots[1] = 1;
        slots[2] = 1;

        menuSelector = new HudPanel(slots, bottomImage);
        // In the pro build the unlock flag is cleared on entry; selectPack sets it again just
        // before it moves to screen 20.
        if (Bytes.proVersion) {
            Bytes.proUnlocked = false;
        }

        selectedIndex = 0;
        inputLocked = false;
        slotSize = 0;
        slotCount = 0;
        slotType = 0;
        slotLevel = 0;
        slotFlagA = false;
        slotFlagB = false;

        modeValue = 3;
        newListImage = Bytes.loadImage("Packlist_NewList.png");
        packBoxImage = Bytes.loadImage("Packlist_Pack_Box.png");
        textImage2 = Bytes.loadImage("Packlist_Text_2.png");

        textImage3 = Bytes.loadImage("Packlist_Text_3.png");
        numberFontSmall = Bytes.loadImage("Number_1_W10.png");
        numberFontK = Bytes.loadImage("Number_1_K.png");

        numberFont13 = Bytes.loadImage("Number_5_W13.png");
        barImage = Bytes.loadImage("Number_5_Bar.png");

        iconSheet = Bytes.loadImage("Nevi_All_H24.png");
        loadTitleImages();
        menuLabelImage = Bytes.loadImage("Menu__1_1.png");

        cursorAnimation = new AnimationPlayer();
        cursorAnimation.setListener(GameCanvas.appClock);
        cursorAnimation.parseStream("ani_check_1.txt");
        cursorAnimation.start(false);
        backgroundImage = Bytes.loadImage("Menu_Bg_04.png");
        
        cashIcon = Bytes.loadImage("Number_1_Cash.png");
        numberFontLarge = Bytes.loadImage("Number_1_W10.png");
        cashIconSmall = Bytes.loadImage("Number_1_Cash_x.png");

        objImage = Bytes.loadImage("Obj_01.png");
        objImage2 = Bytes.loadImage("Obj_01.png");
        numberFontMedium = Bytes.loadImage("Number_1_W10.png");
        barImage = Bytes.loadImage("Number_1_Bar.png");
        // Width of one digit in the default MIDP font.
        digitWidth = Font.getDefaultFont().charWidth('0');

        menuPanel = new ColorTextRenderer();
        menuPanel.setMeasuring(true);
        loadPackData();
    }

    void setInputLocked(boolean locked) {
        inputLocked = locked;
    }

    int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * After this call slotImages itself is null, so loadEntry and drawSlotAt must not run again
     * until the screen is rebuilt.
     */
    void releasePackImages() {
        newListImage = null;
        packBoxImage = null;
        packImage = null;
        textImage3 = null;
        numberFontSmall = null;
        textImage2 = null;
        numberFontK = null;
        numberFont13 = null;
        barImage = null;
        int i = 0;
        while (i < 5) {
            slotImages[i] = null;
            i++;
        }
        slotImages = null;
        extraImage1 = null;
        extraImage2 = null;
        extraImage3 = null;
    }

    /**
     * Loads the slot image and the status fields for one pack. A null entry returns at once and
     * leaves every field unchanged, so the null-padding loops elsewhere do not reset anything.
     */
    void loadEntry(GameConfig entry) {
        int cellSize;

        if (entry == null) {
            return;
        }
        // selectedIndex now names this entry, so page loaders call refreshCursor afterwards to
        // point it back at the cursor row.
        selectedIndex = entry.posX;
        if (PackManager.getLevel(selectedIndex) == 1) {
            slotImages[selectedIndex - 1] = 
                Bytes.loadImage(entry.hintText);
        } else {
            slotImages[selectedIndex - 1] = 
                Bytes.loadImage(entry.hintText);
        }
        // Integer division by 1024, so a maxLevel of 5120 gives a slotSize of 5, and values under
        // 1024 give 0.
        slotSize = entry.maxLevel / 1024;
        cellSize = entry.cellSize;
        slotCount = cellSize;
        slotType = PackManager.getStars(entry.posX);
        // Any non-zero status counts as set, not only PACK_DOWNLOADED.
        if (PackManager.getStatus(entry.posX) == 0) {
            slotFlagB = false;
        } else {
            slotFlagB = true;
        }
        slotLevel = PackManager.getSlot(entry.posX);
        int flags = PackManager.getFlags(entry.posX);
        int times = PackManager.getTimes(entry.posX);
        // Calendar field 1 is YEAR and field 5 is DAY_OF_MONTH; flags and times are compared
        // against them as a stored year and day. With stored day 14, today 15 and the same year,
        // times + 1 matches and the outer test fails.
        Calendar cal = Calendar.getInstance();
        // The flag stays clear when the stored date is today or the day before
        if (flags != cal.get(1) || times != cal.get(5) && 
                times + 1 != cal.get(5)) {
            // This branch runs when the year differs or the day is neither today nor the next. The
            // flag is still cleared when times + 1 equals the year, the day is 0 and times is 364
            // in a common year or 365 in a leap year of flags.
            if (times + 1 == cal.get(1) 
                    && cal.get(5) == 0 
                    && (times == 364 && !isLeapYear(flags) 
                    || times == 365 && isLeapYear(flags))) {
                slotFlagA = false;
            } else {
                slotFlagA = true;
            }
        } else {
            slotFlagA = false;
        }
        // Mode priority: slotLevel above zero gives 3; otherwise posY at or below zero gives 0 and
        // returns; count above zero gives 2; a timer equal to the pack file's layout version gives
        // 1; anything else gives 3.
        if (slotLevel > 0) {
            modeValue = 3;
        } else {
            if (entry.posY <= 0) {
                modeValue = 0;
                return;
            }
            if (entry.count > 0) {
                modeValue = 2;
            } else if (entry.timer == 
                    PackList.getPackFile().layout.version) {
                modeValue = 1;
            } else {
                modeValue = 3;
            }
        }
    }

    /**
     * Key holds are ignored; 0 is returned like every other handler here.
     */
    int handleKeyHold(Tally2 event) {
        return 0;
    }

    /**
     * Row 0 is drawn as the new-list image. Any other drawSlot looks up index pageIndex * 9 +
     * drawSlot - 1 in the active list: page 1, slot 3 reads index 11. It then draws that pack's
     * image and lays the box frame over it.
     */
    int drawSlotAt(int x, int y) {
        if (drawSlot == 0) {
            Bytes.drawImage(newListImage, x, y);
            Bytes.drawImage(packBoxImage, x, y);
            return 0;
        }
        Bytes.drawImage(slotImages[(packsMode ? packList.cells : packEntries)
                [pageIndex * 9 + drawSlot - 1].posX - 1], x, y);
        Bytes.drawImage(packBoxImage, x, y);
        return 0;
    }

    int getMode() {
        return modeValue;
    }

    /**
     * Frees the cursor animation before dropping its reference, so this may run only once; a
     * second call would reach release on null.
     */
    void releaseResources() {
        titleImage = null;
        titleImage1 = null;
        titleImage0 = null;
        releasePackImages();
        bottomImage = null;
        menuSelector = null;
        iconSheet = null;
        menuLabelImage = null;
        cursorAnimation.release();
        cursorAnimation = null;
        backgroundImage = null;
        cashIcon = null;
        numberFontLarge = null;
        cashIconSmall = null;
        objImage = null;
        objImage2 = null;
        numberFontMedium = null;
        barImage = null;
        packList = null;
        menuPanel = null;
        clearPackEntries();
    }

    /**
     * The saved result packs page and row as page * 10 + row, matching getCurrentIndex: 23
     * restores page 2, row 3. A negative remainder is raised to row 0.
     */
    void init() {
        int score;

        setInputLocked(false);
        score = GameController.getSavedResult(BaseScreen.screenId);
        pageIndex = score / 10;
        cursorIndex = score % 10;
        if (cursorIndex <= 0) {
            cursorIndex = 0;
        }
        setInputLocked(true);
        loadPage();
        // State 8 makes onEnter hide any overlay and check for newly unlocked achievements.
        statusState = 8;
        onEnter();
    }

    /**
     * Reloads the entries of the current page and places the visible window around the cursor. On
     * the last page only packCount % 9 entries exist. With 22 packs the last page has 4 entries,
     * and cursor 4 gives pageTopIndex min(4, 1) = 1. On full pages the window top is at most 6, so
     * rows 6 to 9 fill the view.
     */
    void loadPage() {
        int rem;
        int j;

        // pageCount is count / 9 + 1, so a count that is a multiple of 9, such as 18, yields a
        // final page with zero entries that shows only row 0.
        if (pageIndex + 1 == pageCount) {
            if (packsMode) {
                rem = packList.layout.packCount % 9;
                pageTopIndex = MathUtil.min(cursorIndex, rem - 4 + 1);
                j = 0;
                while (j < rem) {
                    loadEntry(packList.cells[pageIndex * 9 
                            + j]);
                    j++;
                }
                j = rem + 1;
                while (j < 10) {
                    loadEntry(null);
                    j++;
                }
            } else {
                rem = packEntryCount % 9;
                pageTopIndex = MathUtil.min(cursorIndex, rem - 4 + 1);
                j = 0;
                while (j < rem) {
                    loadEntry(packEntries[pageIndex 
                            * 9 + j]);
                    j++;
                }
                j = rem + 1;
                while (j < 10) {
                    loadEntry(null);
                    j++;
                }
            }
        } else {
            pageTopIndex = MathUtil.min(cursorIndex, 6);
            j = 1;
            while (j < 10) {
                if (packsMode) {
                    loadEntry(packList.cells[pageIndex * 9 
                            + j - 1]);
                } else {
                    loadEntry(packEntries[pageIndex * 9 
                            + j - 1]);
                }
                j++;
            }
        }
        // The first four rows always fit from the top, so the window starts at 0 there.
        if (cursorIndex < 4) {
            pageTopIndex = 0;
        }
        refreshCursor();
    }

    int getCurrentIndex() {
        return pageIndex * 10 + cursorIndex;
    }

    /**
     * Reads the pack file and builds the filtered list in place: the array is sized for every
     * pack, then the cells with a slot above zero are copied to the front in file order, and
     * packEntryCount counts them. pageCount is set for the full list, so 20 packs give 3 pages.
     */
    void loadPackData() {
        packList = PackList.getPackFile();
        packEntries = new GameConfig[packList.layout.packCount];
        int i = 0;
        while (i < packList.layout.packCount) {
            packEntries[i] = new GameConfig();
            i++;
        }
        loadEntry(null);
        packEntryCount = 0;
        pageCount = packList.layout.packCount / 9 + 1;
        pageIndex = 0;
        i = 0;
        while (i < packList.layout.packCount) {
            if (PackManager.getSlot(
                packList.cells[i].posX) > 0) {
                packEntries[packEntryCount++] = 
                    packList.cells[i];
            }
            i++;
        }
    }

    void clearPackEntries() {
        packEntries = null;
    }

    void loadTitleImages() {
        titleImage = Bytes.loadImage("Menu_Title.png");
        titleImage0 = Bytes.loadImage("Menu_Title0.png");
        titleImage1 = Bytes.loadImage("Menu_Title1.png");
        lineImage = Bytes.loadImage("Obj_04_Line.png");
        scrollUpImage = Bytes.loadImage("Obj_02.png");
        scrollDownImage = Bytes.loadImage("Obj_02.png");
        scrollThumbImage = Bytes.loadImage("Scroll.png");
    }

    void releaseTitleImages() {
        lineImage = null;
        scrollUpImage = null;
        scrollDownImage = null;
        scrollThumbImage = null;
    }

    /**
     * Key codes: -7 leaves for screen 3; -5 and 53 open the pack; -4 and -3 change page; -2 and 56
     * move down; -1 and 50 move up; 35 asks to delete a downloaded pack; 42 switches lists. Every
     * path returns 0.
     */
    int handleKeyPress(Tally2 event) {
        int rowCount;

        switch (event.value) {
            case -7:
                GameController.changeScreen(3, 0, 0, 0, true);
                break;
            case -5:
            case 53:
                selectPack();
                break;
            case -4:
                changePage(false);
                break;
            case -3:
                changePage(true);
                break;
            case -2:
            case 56:
                GameCanvas.playMusic(7, false);
                setInputLocked(false);
                // rowCount is the page's entries plus row 0: 10 on a full page, or count % 9 + 1
                // on the last page.
                if (packsMode) {
                    if (pageIndex + 1 == pageCount) {
                        rowCount = packList.layout.packCount % 9 + 1;
                    } else {
                        rowCount = 10;
                    }
                } else if (pageIndex + 1 == pageCount) {
                    rowCount = packEntryCount % 9 + 1;
                }else {
                    rowCount = 10;
                }
                cursorIndex++;
                // Moving past the last row wraps to row 0 with the window at the top. Otherwise
                // the window follows the cursor: cursor 4 with top 0 moves top to 1.
                if (cursorIndex == rowCount) {
                    cursorIndex = 0;
                    pageTopIndex = 0;
                } else if (cursorIndex >= pageTopIndex + 4) {
                    pageTopIndex = 
                        cursorIndex - 4 + 1;
                }
                setInputLocked(true);
                cursorAnimation.start(false);
                refreshCursor();
                break;
            case -1:
            case 50:
                GameCanvas.playMusic(7, false);
                setInputLocked(false);
                cursorIndex--;
                // Moving above row 0 wraps to the last row. The window is then placed so that row
                // is the bottom one: last row 9 gives top 6.
                if (cursorIndex < 0) {
                    if (packsMode) {
                        if (pageIndex + 1 == pageCount) {
                            cursorIndex = packList.layout.packCount % 9;
                        } else {
                            cursorIndex = 9;
                        }
                    } else if (pageIndex + 1 == pageCount) {
                        cursorIndex = packEntryCount % 9;
                    } else {
                        cursorIndex = 9;
                    }
                    pageTopIndex = MathUtil.max(0, cursorIndex - 4 + 1);
                } else if (cursorIndex < pageTopIndex) {
                    pageTopIndex = cursorIndex;
                }
                setInputLocked(true);
                cursorAnimation.start(false);
                refreshCursor();
                break;
            case 35:
                // Row 0 has no pack, so deletion is offered only for rows 1 to 9 and only when the
                // selected pack's status is PACK_DOWNLOADED.
                if (cursorIndex > 0) {
                    switch (PackManager.getStatus(getSelectedIndex())) {
                        case PACK_DOWNLOADED:
                            confirmDeletePack();
                            break;
                    }
                }
                break;
            case 42:
                togglePacksMode();
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Pointer release handles, in order: the end of a thumb drag, taps on the visible rows, the
     * scroll arrows and track, the page arrows, then the bottom bar. The first hit returns, so
     * these areas never act together.
     */
    int handlePointerUp(IntTriple pointer) {
        Point2 point;
        int rowCount;
        int visibleRows;
        int row;
        Rect rect;
        int target;
        int thumbOffset;
        Rect thumbRect;

        point = new Point2();
        point.x = pointer.a;
        point.y = pointer.b;
        // Releasing after a thumb drag only ends the drag and is not treated as a tap.
        if (dragActive) {
            dragActive = false;
            return 0;
        }
        if (pageCount == pageIndex + 1) {
            if (packsMode) {
                rowCount = packList.layout.packCount % 9 + 1;
            } else {
                rowCount = packEntryCount % 9 + 1;
            }
            visibleRows = MathUtil.min(4, rowCount);
        } else {
            visibleRows = 4;
            rowCount = 10;
        }
        row = 0;
        // Row hit boxes are 48 pixels tall on a 53-pixel pitch starting at y 68. Visible row 2
        // covers y 174 to 222 and maps to row pageTopIndex + 2.
        while (row < visibleRows) {
            rect = new Rect(25, 68 + row * 53, 198, 68 + row * 53 + 48);
            if (rect.contains(point)) {
                target = row + pageTopIndex;
                // A tap on the row already under the cursor opens it; a tap on another row only
                // moves the cursor there.
                if (cursorIndex == target) {
                    selectPack();
                } else {
                    cursorIndex = target;
                    refreshCursor();
                    GameCanvas.playMusic(7, false);
                }
                return 0;
            }
            row++;
        }
        // Scroll controls exist only when the page has more than four rows. Each scroll keeps the
        // cursor inside the visible window.
        if (rowCount > 4) {
            if (new Rect(BUTTON_X, BUTTON_TOP, 
                    BUTTON_X + scrollUpImage.getWidth(), 
                    BUTTON_TOP + scrollUpImage.getHeight()).
                contains(point)) {
                GameCanvas.playMusic(7, false);
                setInputLocked(false);
                pageTopIndex--;
                if (pageTopIndex < 0) {
                    pageTopIndex = 0;
                }
                if (pageTopIndex + 4 <= cursorIndex) {
                    cursorIndex = pageTopIndex + 4 - 1;
                    refreshCursor();
                }
                cursorAnimation.start(false);
                setInputLocked(true);
                return 0;
            }
            if (new Rect(BUTTON_X2, BUTTON_BOTTOM, 
                    BUTTON_X2 + scrollDownImage.getWidth(), 
                    BUTTON_BOTTOM + scrollDownImage.getHeight()).contains(point)) {
                GameCanvas.playMusic(7, false);
                setInputLocked(false);
                pageTopIndex++;
                if (pageTopIndex > rowCount - 4) {
                    pageTopIndex = rowCount - 4;
                }
                if (cursorIndex < pageTopIndex) {
                    cursorIndex = pageTopIndex;
                    refreshCursor();
                }
                setInputLocked(true);
                cursorAnimation.start(false);
                return 0;
            }
            if (new Rect(BUTTON_X2, BUTTON_TOP, 
                    BUTTON_X2 + scrollUpImage.getWidth(), 
                    BUTTON_BOTTOM).contains(point)) {
                // Thumb position is proportional to the window top over a 158-pixel travel. With
                // 10 rows and top 3 the offset is 158 * 3 / 6 = 79, so the thumb starts at y 151.
                thumbOffset = THUMB_TRACK * 
                    pageTopIndex / (rowCount - 4);
                thumbRect = new Rect(THUMB_X, 
                        SCROLL_THUMB_Y + thumbOffset, 
                            THUMB_X + scrollThumbImage.getWidth(), 
                            SCROLL_THUMB_Y + thumbOffset 
                        + scrollThumbImage.getHeight());
                if (thumbRect.contains(point)) {
                    return 0;
                }
                // Clicking the track above or below the thumb scrolls by three rows
                if (point.y < thumbRect.top) {
                    GameCanvas.playMusic(7, false);
                    setInputLocked(false);
                    pageTopIndex -= 3;
                    if (pageTopIndex < 0) {
                        pageTopIndex = 0;
                    }
                    if (pageTopIndex + 4 <= cursorIndex) {
                        cursorIndex = pageTopIndex + 4 - 1;
                        refreshCursor();
                    }
                    setInputLocked(true);
                    cursorAnimation.start(false);
                } else {
                    GameCanvas.playMusic(7, false);
                    setInputLocked(false);
                    pageTopIndex += 3;
                    if (pageTopIndex > rowCount - 4) {
                        pageTopIndex = rowCount - 4;
                    }
                    if (cursorIndex < pageTopIndex) {
                        cursorIndex = pageTopIndex;
                        refreshCursor();
                    }
                    setInputLocked(true);
                    cursorAnimation.start(false);
                }
                return 0;
            }
        }
        // The arrow at pageLabelX calls changePage(true) and the one at x 211 calls
        // changePage(false); both are live only when there is more than one page.
        if (pageCount > 1) {
            if (new Rect(pageLabelX, 31, 
                    pageLabelX + objImage.getWidth(), 
                    31 + objImage.getHeight()).contains(point)) {
                changePage(true);
                return 0;
            }
            if (new Rect(211, 31, 
                    211 + objImage2.getWidth(), 
                    31 + objImage2.getHeight()).contains(point)) {
                changePage(false);
                return 0;
            }
        }
        // Screen 4 takes bottom input through the three-slot selector, where slot 2 returns to
        // screen 3. Other screens split the bar below y 296 into 80-pixel columns: switch list,
        // open, delete.
        if (BaseScreen.screenId == 4) {
            switch (menuSelector.slotFromTouch(pointer)) {
                case 0:
                case 1:
                    System.out.println("22222222222222222222");
                    break;
                case 2:
                    GameCanvas.playMusic(8, false);
                    GameController.changeScreen(3, 0, 0, 0, true);
                    break;
            }
        } else if (point.y >= KEY_ROW_Y) {
            switch (point.x / 80) {
                case 0:
                    togglePacksMode();
                    break;
                case 1:
                    selectPack();
                    break;
                case 2:
                    if (cursorIndex > 0) {
                        switch (PackManager.getStatus(getSelectedIndex())) {
                            case PACK_DOWNLOADED:
                                confirmDeletePack();
                                break;
                        }
                    }
                    break;
            }
        }
        return 0;
    }

    /**
     * Starts a drag only when the press lands on the thumb in a list with more than four rows.
     */
    int handlePointerDown(IntTriple pointer) {
        int rowCount;
        int thumbOffset;
        Rect rect;

        if (pageCount == pageIndex + 1) {
            if (packsMode) {
                rowCount = packList.layout.packCount % 9 + 1;
            } else {
                rowCount = packEntryCount % 9 + 1;
            }
        } else {
            rowCount = 10;
        }
        if (rowCount > 4) {
            Point2 point = 
                new Point2();
            point.x = pointer.a;
            point.y = pointer.b;
            thumbOffset = THUMB_TRACK * pageTopIndex 
                / (rowCount - 4);
            rect = new Rect(THUMB_X, 
                    SCROLL_THUMB_Y + thumbOffset, 
                        THUMB_X + scrollThumbImage.getWidth(), 
                        SCROLL_THUMB_Y + thumbOffset 
                        + scrollThumbImage.getHeight());
            if (rect.contains(point)) {
                dragActive = true;
                dragOffset = rect.top - point.y;
            }
        }
        return 0;
    }

    /**
     * Maps the dragged thumb back to a window top using the inverse of the thumb formula. With 10
     * rows and the thumb at y 151, top = 6 * 79 / 158 = 3. The cursor is then pulled into the new
     * window.
     */
    int handlePointerMove(IntTriple pointer) {
        int rowCount;
        Point2 point;
        int thumbY;

        if (dragActive) {
            point = new Point2();
            point.x = pointer.a;
            point.y = pointer.b;
            if (pageCount == pageIndex + 1) {
                if (packsMode) {
                    rowCount = packList.layout.packCount % 9 + 1;
                } else {
                    rowCount = packEntryCount % 9 + 1;
                }
            } else {
                rowCount = 10;
            }
            // The thumb's top edge is clamped to y 72 to 230, which is the 158-pixel travel, so
            // the computed top stays between 0 and rowCount - 4.
            thumbY = Bytes.clamp(point.y + dragOffset, SCROLL_THUMB_Y, 230);
            pageTopIndex = (rowCount - 4) 
                * (thumbY - SCROLL_THUMB_Y) / THUMB_TRACK;
            if (cursorIndex < pageTopIndex) {
                setInputLocked(false);
                cursorIndex = pageTopIndex;
                setInputLocked(true);
                refreshCursor();
            } else if (cursorIndex >= pageTopIndex + 4) {
                setInputLocked(false);
                cursorIndex = pageTopIndex + 4 - 1;
                setInputLocked(true);
                refreshCursor();
            }
        }
        return 0;
    }

    /**
     * Advances the wall-clock timers, the blink phase, the cursor animation and the base screen,
     * then the optional scroll offset. The x and y arguments go only to the base class.
     */
    int update(int x, int y) {
        long tickNow;
        long toggleNow;

        tickNow = System.currentTimeMillis();
        toggleNow = System.currentTimeMillis();
        if (tickNow - lastTickMs >= 200) {
            lastTickMs = tickNow;
            animTick++;
        }
        if (toggleNow - lastToggleMs >= 1000) {
            lastToggleMs = toggleNow;
            animToggle = !animToggle;
        }
        blinkCounter += 1;
        if (blinkCounter >= 7) {
            blinkPhase ^= 1;
            blinkCounter = 0;
        }
        cursorAnimation.update();
        super.update(x, y);
        if (scrollTimer != -1) {
            scrollTimer++;
            if (scrollTimer >= 1) {
                scrollTimer = 0;
                scrollOffset += 2;
                if (scrollOffset >= scrollLimit) {
                    scrollOffset = -10;
                }
            }
        }
        return 0;
    }

    /**
     * Cycles the three title frames by animTick % 3 and draws the rows: every row from 0 when
     * there are fewer than four, otherwise four rows from pageTopIndex. drawSlot is set before
     * each drawSlotAt because that method reads it instead of a parameter.
     */
    int render(int x, int y) {
        int rowCount;
        int bounce;
        int offset;

        if (animTick % 3 == 0) {
            Bytes.drawImage(titleImage, MenuScreen.title1X, 
                    MenuScreen.title1Y);
        }
        if (animTick % 3 == 1) {
            Bytes.drawImage(titleImage0, MenuScreen.title1X, 
                    MenuScreen.title1Y);
        }
        if (animTick % 3 == 2) {
            Bytes.drawImage(titleImage1, MenuScreen.title1X, 
                    MenuScreen.title1Y);
        }
        drawSoftKeyBar(0, 0);
        Bytes.drawImage(menuLabelImage, 20, 10);
        bounce = blinkPhase * 2;
        rowCount = 0;
        if (pageCount == pageIndex + 1) {
            if (packsMode) {
                rowCount = packList.layout.packCount % 9 + 1;
            } else {
                rowCount = packEntryCount % 9 + 1;
            }
        } else {
            rowCount = 10;
        }
        if (rowCount < 4) {
            int i = 0;
            while (i < rowCount) {
                drawSlot = i;
                if (i < 0) {
                    offset = 0;
                } else {
                    offset = cursorIndex == i ? bounce : 0;
                }
                drawSlotAt(ROW_BASE_Y, 68 + i * 53 + offset);
                i++;
            }
        } else {
            int i = 0;
            while (i < 4) {
                drawSlot = i + pageTopIndex;
                if (i + pageTopIndex < 0) {
                    offset = 0;
                } else {
                    offset = cursorIndex == i + pageTopIndex ? bounce 
                            : 0;
                }
                drawSlotAt(ROW_BASE_Y, 68 + i * 53 + offset);
                i++;
            }
        }
        ClipHelper.moveClip(new Rect());
        // Cursor position: x is the screen centre, and y is 68 + 24 + 3 plus 53 per row below the
        // window top, plus the bounce. The top visible row puts it at y 95 or 97.
        cursorAnimation.drawAt(Bytes.screenWidth >> 1, ROW_BASE_Y - -43 + (cursorIndex - pageTopIndex) 
                * 53 + 24 + bounce + 3);
        drawCash(50, 0);
        return 0;
    }

    /**
     * The left button takes icon row 3 for the full list and row 2 for the filtered list; the
     * middle and right rows stay fixed.
     */
    void drawSoftKeyBar(int x, int y) {
        if (packsMode) {
            drawButtons(3, 1, 3);
        } else {
            drawButtons(2, 1, 3);
        }

    }

    /**
     * Uses the same thumb formula as the pointer handlers. With four or fewer rows the offset
     * stays 0 and the thumb sits at the top.
     */
    void drawListChrome(int x, int y) {
        int thumbOffset;
        int rowCount;

        Bytes.drawImage(lineImage, SCROLL_Y_END, BUTTON_TOP + 16);
        Bytes.drawImage(scrollUpImage, BUTTON_X, BUTTON_TOP);
        Bytes.drawImage(scrollDownImage, BUTTON_X, BUTTON_BOTTOM);
        thumbOffset = 0;
        if (pageCount == pageIndex + 1) {
            if (packsMode) {
                rowCount = packList.layout.packCount % 9 + 1;
            } else {
                rowCount = packEntryCount % 9 + 1;
            }
        } else {
            rowCount = 10;
        }
        if (rowCount > 4) {
            thumbOffset = THUMB_TRACK * pageTopIndex 
                    / (rowCount - 4);
        }
        Bytes.drawImage(scrollThumbImage, THUMB_X, SCROLL_THUMB_Y + thumbOffset);
    }

    /**
     * Each row argument is scaled by 24, the strip height, to pick a 24-pixel band of iconSheet
     * for one of the 91, 89 and 60-pixel-wide buttons. The right button shows band 1 for status 0
     * or 1 and rowRight for a downloaded pack. Any other status draws no right button.
     */
    void drawButtons(int rowLeft, int rowMid, 
                int rowRight) {
        Bytes.drawRegion(iconSheet, 0, KEY_ROW_Y, 91, 24, 0, rowLeft * 24);
        Bytes.drawRegion(iconSheet, 91, KEY_ROW_Y, 89, 24, 91, rowMid * 24);
        switch (PackManager.getStatus(getSelectedIndex())) {
            case 0:
            case 1:
                Bytes.drawRegion(iconSheet, 180, KEY_ROW_Y, 60, 24, 180, 24);
                break;
            case PACK_DOWNLOADED:
                Bytes.drawRegion(iconSheet, 180, KEY_ROW_Y, 60, 24, 180, rowRight * 24);
                break;
        }
    }

    /**
     * Runs after a dialog is confirmed and acts on the state its opener stored. States 1 and 3
     * move to 2 and 4 and show overlay 100. State 5 clears a downloaded pack's stored paths, sets
     * its status to 0 and reloads its entry.
     */
    void onEnter() {
        switch (statusState) {
            case 1:
                statusState = 2;
                GameController.showOverlay(100, 0);
                break;
            case 3:
                statusState = 4;
                GameController.showOverlay(100, 0);
                break;
            case 5:
                String path;
                int packId = getSelectedIndex();
                if (PackManager.getStatus(packId) == PACK_DOWNLOADED) {
                    path = 
                        PackList.instance.getPackString(packId, "", 256);
                    if (path.length() > 0) {
                        RecordFile.checkPath(path);
                    }
                    PackList.getPackBString(packId, path, 256);
                    if (path.length() > 0) {
                        RecordFile.checkPath(path);
                    }
                    PackManager.setStatus(packId, 0);
                    loadEntry(PackList.safeReadPack(packId));
                }
                break;
            // States 8 to 12 return to idle. Each unlocked achievement adds 10 to both the time
            // limit and the cookie count, so 2 unlocks add 20. Achievements are saved only when
            // saveData returns 0 or less.
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                statusState = STATUS_IDLE;
                if (GameController.overlay != null) {
                    GameController.hideOverlay();
                }
                String message = "";
                int unlocked = AchieveManager.buildUnlockMessage(message, 4096);
                if (unlocked > 0) {
                    statusState = 6;
                    GameController.showMessage(AchieveManager.lastMessage, 0, 0);
                    GameData.setTimeLimit(GameData.getTimeLimit() + 10 * unlocked);
                    AchieveManager.setCookieCount(AchieveManager.getCookieCount() + 10 * unlocked);
                    if (GameData.saveData() <= 0) {
                        AchieveManager.saveAchievements();
                    }
                }
                break;
        }
    }

    /**
     * The stored year is offset by 1900 before the Gregorian rules apply: 100 becomes 2000, a leap
     * year, and 200 becomes 2100, which is not.
     */
    boolean isLeapYear(int year) {
        year += 1900;
        if (year % 400 == 0) {
            return true;
        }
        if (year % 100 == 0) {
            return false;
        }
        if (year % 4 == 0) {
            return true;
        }
        return false;
    }

    /**
     * Draws the amount right-aligned against x + 185, then places the two cash icons to its left.
     * The value drawNumber returns is used as the width already drawn.
     */
    void drawCash(int x, int y) {
        int width = GameCanvas.drawNumber(x + 185, y + 8 + 4, 
                numberFontLarge, GameData.getTimeLimit(), 3, -2) 
            + cashIconSmall.getWidth();
        Bytes.graphics.drawImage(cashIconSmall, x + 185 - width, y + 8 + 6, 0);
        width += cashIcon.getWidth();
        Bytes.drawImage(cashIcon, x + 185 - width, y + 8);
    }

    /**
     * Stores the selected pack for the next screen. The pro build sets its unlock flag and opens
     * screen 20; otherwise screen 5 opens. On row 0 selectedIndex keeps whatever refreshCursor or
     * loadEntry last set.
     */
    void selectPack() {
        GameCanvas.playMusic(8, false);
        int packId = getSelectedIndex();
        GameController.storage.setSelectedIndex(packId);
        if (Bytes.proVersion) {
            Bytes.proUnlocked = true;
            GameController.changeScreen(20, 0, 0, 0, true);
        } else {
            GameController.changeScreen(5, 0, 0, 0, true);
        }
    }

    /**
     * State 7 with a one-button message; onEnter takes no action for it.
     */
    void showSkillError() {
        statusState = STATUS_MESSAGE;
        GameController.showMessage("\u4e0d\u652f\u6301\u7684\u6280\u80fd.", 0, 0);
    }

    /**
     * A pack with a positive value from getPackNewValue gets a two-button prompt in state 3, which
     * onEnter moves to state 4. Otherwise a one-button message in state 7 is shown.
     */
    static void showPackState(int packId) {
        String text = "";
        int newValue = PackList.getPackNewValue(packId);
        if (newValue > 0) {
            statusState = 3;
            GameController.showMessage("\u6b63\u5904\u4e8e\u6e05\u9664\u56fe\u5f62\u72b6\u6001. \u5982\u679c\u4e0d\u63a5\u53d7\u6570\u636e\u5b9a\u989d\u5236\u5c06\u4f1a\u53d1\u751f\u5305\u7684\u8d39\u7528.\u514d\u4fe1\u606f\u8d39.\u60f3\u8981\u4e0b\u8f7d\u5417?", 
                1, 0);
        } else {
            statusState = STATUS_MESSAGE;
            GameController.showMessage("\u4e0d\u5b58\u5728\u76f8\u5e94\u56fe\u5f62.", 0, 0);
        }
    }

    /**
     * State 5 makes onEnter carry out the deletion once the prompt is confirmed.
     */
    void confirmDeletePack() {
        statusState = 5;
        GameController.showMessage("\u60f3\u8981\u5220\u9664\u9009\u5b9a\u7684\u5305\u5417?", 1, 0);
    }

    /**
     * Switches lists and resets to page 0, row 0 and window top 0. It loads at most the first nine
     * entries and recomputes pageCount for the new list. Because the cursor is on row 0,
     * refreshCursor keeps the selectedIndex of the last entry loaded.
     */
    void togglePacksMode() {
        int i;

        packsMode = !packsMode;
        pageIndex = 0;
        cursorIndex = 0;
        pageTopIndex = 0;
        if (packsMode) {
            i = 0;
            while (i < packList.layout.packCount) {
                if (i < 9) {
                    loadEntry(packList.cells[i]);
                }
                i++;
            }
            i = packList.layout.packCount + 1;
            while (i < 10) {
                loadEntry(null);
                i++;
            }
            pageCount = packList.layout.packCount / 9 + 1;
        } else {
            i = 0;
            while (i < packEntryCount) {
                if (i < 9) {
                    loadEntry(packEntries[i]);
                }
                i++;
            }
            i = packEntryCount + 1;
            while (i < 10) {
                loadEntry(null);
                i++;
            }
            pageCount = packEntryCount / 9 + 1;
        }
        setInputLocked(true);
        refreshCursor();
    }

    /**
     * true lowers pageIndex and false raises it, and both wrap. With 3 pages, going down from page
     * 0 gives (-1 + 3) % 3 = 2. The cursor, window and any drag are reset because row positions do
     * not carry over between pages.
     */
    void changePage(boolean forward) {
        int rem, j;

        if (pageCount <= 1) {
            return;
        }
        if (forward) {
            pageIndex--;
        } else {
            pageIndex++;
        }
        pageIndex = (pageIndex + pageCount) 
                % pageCount;
        cursorIndex = 0;
        pageTopIndex = 0;
        dragActive = false;
        if (pageIndex + 1 == pageCount) {
            if (packsMode) {
                rem = packList.layout.packCount % 9;
                j = 0;
                while (j < rem) {
                    loadEntry(packList.cells[pageIndex * 9 
                            + j]);
                    j++;
                }
                j = rem + 1;
                while (j < 10) {
                    loadEntry(null);
                    j++;
                }
            } else {
                rem = packEntryCount % 9;
                j = 0;
                while (j < rem) {
                    loadEntry(packEntries[pageIndex 
                            * 9 + j]);
                    j++;
                }
                j = rem + 1;
                while (j < 10) {
                    loadEntry(null);
                    j++;
                }
            }
        } else {
            j = 1;
            while (j < 10) {
                if (packsMode) {
                    loadEntry(packList.cells[pageIndex * 9 
                            + j - 1]);
                }else {
                    loadEntry(packEntries[pageIndex * 9 
                            + j - 1]);
                }
                j++;
            }
        }
        refreshCursor();
    }

    /**
     * Draws objImage2 mirrored (MIDP transform 2) at x 211, then the total and current page
     * numbers leftward with the bar between them. The left arrow's x is kept in pageLabelX for
     * handlePointerUp.
     */
    void drawPageHeader(int x, int y) {
        Bytes.graphics.drawRegion(objImage2, 0, 0, 
                objImage2.getWidth(), objImage2.getHeight(), 2, 
                KEY_X2, 31, 0);
        int barX = KEY_X3 
            - (GameCanvas.drawNumber(283, 32, 
                    numberFontMedium, pageCount, 3, KEY_NONE) 
            + barImage.getWidth()) + 3;
        Bytes.drawImage(barImage, barX + 70, KEY_Y3);
        pageLabelX = barX 
            - GameCanvas.drawNumber(barX + 140, 32, numberFontMedium, pageIndex + 1, 
                3, KEY_NONE) 
            - objImage.getWidth() + 140;
        Bytes.drawImage(objImage, pageLabelX, KEY_Y2 - 1);
    }

    /**
     * Row 0 has no pack, so selectedIndex is left unchanged there. Other rows read posX from the
     * active list, so that list must hold an entry at pageIndex * 9 + cursorIndex - 1.
     */
    void refreshCursor() {
        if (cursorIndex > 0) {
            selectedIndex = (packsMode ? packList.cells : packEntries)[pageIndex * 9 + cursorIndex - 1].posX;
        }
    }
}
