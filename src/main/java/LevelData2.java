/**
 * Holds the settings and per-round stage objects for one level, filled either from one of four
 * built-in int tables chosen by Config.tableSet or by parsing key=value lines of a level text
 * file. Both paths write into the shared BoardState in settings and size levelStates by its
 * roundCount, so loadLevel or parseLevelFile must run before the round accessors are used. The
 * static currentIndex tracks the active round across all instances, and advanceLevel moves it
 * forward but never past the last round. ratingFor and getThreshold read the per-level rank score
 * rows that loadLevel fills.
 */
class LevelData2 {
    BoardState settings = new BoardState();
    StageData[] levelStates;
    static int currentIndex;
    static final String HEADER_KEY = "level_header";
    static final String RANK_KEY = "rank_time";
    static final String CASH_LIFE_KEY = "cash_life_time";
    static final String CASH_CREATE_KEY = "cash_create_rate";
    /**
     * Points at whichever table loadLevel last selected; being static, it keeps its value between
     * calls and across instances.
     */
    static int[][] activeTable;
    /**
     * Each row is one level, and each of the 19 columns feeds a setting in loadLevel: column 0 is
     * the score, 1 the round count, 2 the pass rank, 3 the row, 4 to 10 the seven rank scores, 11
     * to 14 the cash life times and 15 to 18 the cash create rates.
     */
    static int[][] newTable = {
        {1800, 3, 5, 26, 1707, 1566, 1350, 1080, 720, 360, 0, 60, 70, 80, 80, 10, 20, 55, 15},
        {1755, 3, 6, 55, 1659, 1526, 1316, 1053, 702, 351, 0, 50, 50, 60, 60, 7, 15, 63, 15},
        {1800, 3, 6, 55, 1701, 1566, 1350, 1080, 720, 360, 0, 50, 50, 60, 60, 7, 15, 63, 15},
        {1555, 3, 5, 55, 1453, 1352, 1166, 933, 622, 311, 0, 50, 50, 60, 60, 7, 15, 63, 15},
        {1585, 3, 5, 55, 1480, 1378, 1188, 951, 634, 317, 0, 50, 50, 60, 60, 7, 15, 63, 15},
        {1615, 3, 5, 55, 1507, 1405, 1211, 969, 646, 323, 0, 50, 50, 60, 60, 7, 15, 63, 15},
        {1645, 3, 5, 55, 1534, 1431, 1233, 987, 658, 329, 0, 50, 50, 60, 60, 7, 15, 63, 15},
        {1675, 3, 5, 55, 1561, 1457, 1256, 1005, 670, 335, 0, 50, 50, 60, 60, 7, 15, 63, 15},
        {1705, 3, 5, 55, 1588, 1483, 1278, 1023, 682, 341, 0, 50, 50, 60, 60, 7, 15, 63, 15},
        {1735, 3, 4, 55, 1615, 1509, 1301, 1041, 694, 347, 0, 50, 50, 60, 60, 7, 15, 63, 15},
    };
    static int[][] intTable = {
        {800, 3, 4, 26, 650, 625, 580, 440, 360, 160, 0, 60, 70, 80, 80, 10, 20, 55, 15},
        {800, 3, 4, 26, 650, 625, 580, 440, 360, 160, 0, 60, 70, 80, 80, 10, 20, 55, 15},
        {800, 3, 4, 26, 650, 625, 580, 440, 360, 160, 0, 60, 70, 80, 80, 10, 20, 55, 15},
        {800, 3, 4, 26, 650, 625, 580, 440, 360, 160, 0, 60, 70, 80, 80, 10, 20, 55, 15},
        {1000, 3, 4, 26, 700, 675, 630, 550, 450, 200, 0, 60, 70, 80, 80, 10, 20, 55, 15},
        {1100, 3, 4, 26, 755, 730, 685, 605, 495, 220, 0, 60, 70, 80, 80, 10, 20, 55, 15},
        {1200, 3, 4, 26, 810, 785, 740, 660, 540, 240, 0, 60, 70, 80, 80, 10, 20, 55, 15},
        {1300, 3, 4, 26, 865, 840, 795, 715, 585, 260, 0, 60, 70, 80, 80, 10, 20, 55, 15},
        {1500, 3, 3, 26, 1005, 980, 935, 825, 675, 300, 0, 60, 70, 80, 80, 10, 20, 55, 15},
        {1500, 3, 3, 26, 1005, 980, 935, 825, 675, 300, 0, 60, 70, 80, 80, 10, 20, 55, 15},
    };
    static int[][] forTable = {
        {600, 3, 6, 26, 536, 501, 436, 360, 270, 120, 0, 60, 70, 80, 80, 10, 20, 55, 15},
        {655, 3, 6, 26, 576, 541, 476, 393, 294, 131, 0, 60, 70, 80, 80, 10, 20, 55, 15},
        {710, 3, 6, 26, 616, 581, 516, 426, 319, 142, 0, 60, 70, 80, 80, 10, 20, 55, 15},
        {765, 3, 5, 26, 656, 621, 556, 459, 344, 153, 0, 60, 70, 80, 80, 10, 20, 55, 15},
        {820, 3, 5, 26, 696, 661, 596, 492, 369, 164, 0, 60, 70, 80, 80, 10, 20, 55, 15},
        {875, 3, 5, 26, 736, 701, 636, 525, 393, 175, 0, 60, 70, 80, 80, 10, 20, 55, 15},
        {930, 3, 5, 26, 776, 741, 676, 558, 418, 186, 0, 60, 70, 80, 80, 10, 20, 55, 15},
        {985, 3, 4, 26, 816, 781, 716, 591, 443, 197, 0, 60, 70, 80, 80, 10, 20, 55, 15},
        {1040, 3, 4, 26, 856, 821, 756, 624, 468, 208, 0, 60, 70, 80, 80, 10, 20, 55, 15},
        {1095, 3, 4, 26, 896, 861, 796, 657, 492, 219, 0, 60, 70, 80, 80, 10, 20, 55, 15},
    };
    static int[][] doTable = {
        {1765, 3, 4, 55, 1642, 1535, 1323, 1059, 706, 353, 0, 50, 50, 60, 60, 7, 15, 63, 15},
        {1795, 3, 4, 55, 1669, 1561, 1346, 1077, 718, 359, 0, 50, 50, 60, 60, 7, 15, 63, 15},
        {1825, 3, 4, 55, 1696, 1587, 1368, 1095, 730, 365, 0, 50, 50, 60, 60, 7, 15, 63, 15},
        {1855, 3, 4, 55, 1723, 1613, 1391, 1113, 742, 371, 0, 50, 50, 60, 60, 7, 15, 63, 15},
        {1885, 3, 4, 55, 1750, 1639, 1413, 1131, 754, 377, 0, 50, 50, 60, 60, 7, 15, 63, 15},
        {1915, 3, 3, 55, 1777, 1666, 1436, 1149, 766, 383, 0, 50, 50, 60, 60, 7, 15, 63, 15},
        {1945, 3, 3, 55, 1804, 1692, 1458, 1167, 778, 389, 0, 50, 50, 60, 60, 7, 15, 63, 15},
        {1975, 3, 3, 55, 1831, 1718, 1481, 1185, 790, 395, 0, 50, 50, 60, 60, 7, 15, 63, 15},
        {2005, 3, 3, 55, 1858, 1744, 1503, 1203, 802, 401, 0, 50, 50, 60, 60, 7, 15, 63, 15},
        {2035, 3, 3, 55, 1885, 1770, 1526, 1221, 814, 407, 0, 50, 50, 60, 60, 7, 15, 63, 15},
    };

    /**
     * Copies one row of the selected table into settings, builds one StageData per round and
     * returns 0. The index must be below 10, the row count of every table; if Config.tableSet is
     * outside 0 to 3, the table chosen by an earlier call is used.
     */
    int loadLevel(int index) { // load from the preset tables
        if (Config.tableSet == 0) {
            activeTable = newTable;
        } else if (Config.tableSet == 1) {
            activeTable = intTable;
        } else if (Config.tableSet == 2) {
            activeTable = forTable;
        } else if (Config.tableSet == 3) {
            activeTable = doTable;
        }
        settings.score = activeTable[index][0];
        // The stored score is 50 below the table value, the same as the header path in
        // parseLevelFile; for tableSet 0 and index 0 this gives 1800 - 50 = 1750.
        settings.score-=50;
        settings.roundCount = activeTable[index][1];
        settings.passRank = activeTable[index][2];
        settings.row = activeTable[index][3];
        // Only the rankScores row for this index is written; the rows of other levels keep
        // whatever they held before.
        settings.rankScores[index][0] = activeTable[index][4];
        settings.rankScores[index][1] = activeTable[index][5];
        settings.rankScores[index][2] = activeTable[index][6];
        settings.rankScores[index][3] = activeTable[index][7];
        settings.rankScores[index][4] = activeTable[index][8];
        settings.rankScores[index][5] = activeTable[index][9];
        settings.rankScores[index][6] = activeTable[index][10];
        settings.cashLifeTimes[0] = activeTable[index][11];
        settings.cashLifeTimes[1] = activeTable[index][12];
        settings.cashLifeTimes[2] = activeTable[index][13];
        settings.cashLifeTimes[3] = activeTable[index][14];
        settings.cashCreateRates[0] = activeTable[index][15];
        settings.cashCreateRates[1] = activeTable[index][16];
        settings.cashCreateRates[2] = activeTable[index][17];
        settings.cashCreateRates[3] = activeTable[index][18];
        // Scene tables follow the same tableSet choice, and sceneTable0 also serves any value
        // outside 1 to 3.
        int[][][] scenes = GameBoard.sceneTable0;
        if (Config.tableSet == 1) {
            scenes = GameBoard.sceneTable1;
        } else if (Config.tableSet == 2) {
            scenes = GameBoard.sceneTable2;
        } else if (Config.tableSet == 3) {
            scenes = GameBoard.sceneTable3;
        }
        levelStates = new StageData[settings.roundCount];
        for (int n = 0; n < settings.roundCount; n++) {
            levelStates[n] = new StageData();
            // Levels beyond the scene table's length still get StageData objects, just without a
            // main type or header bounds.
            if (index < scenes.length) {
                levelStates[n].mainType = scenes[index][n][0];
                // Each scene entry gives the main type in column 0 and the header bounds in
                // columns 2, 4, 5 and 6; columns 1 and 3 are not read here.
                Region header = levelStates[n].getOrCreateRoundHeader(null);
                header.left = scenes[index][n][2];
                header.bottom = scenes[index][n][4];
                header.top = scenes[index][n][5];
                header.right = scenes[index][n][6];
            }
        }
        return 0;
    }

    void setCurrentIndex(int index) {
        currentIndex = index;
    }

    int getLevelCount() {
        return settings.roundCount;
    }

    int getRankCount() {
        return settings.passRank;
    }

    void clearLevels() {
        levelStates = null;
    }

    /**
     * Returns the first rank n whose threshold is at or below level, scanning from the highest
     * threshold down. For newTable level 0 the thresholds are 1707, 1566, 1350 and so on, so level
     * 1400 fails the first two and returns 2; every table ends its rank row with 0, so any
     * non-negative level stops by 6.
     */
    int ratingFor(int index, int level) {
        for (int n = 0; n < 7; n++) {
            if (settings.rankScores[index][n] <= level) {
                return n;
            }
        }
        return 6;
    }

    int getThreshold(int index) {
        // The row comes from the level picked on the select screen rather than from a parameter;
        // index picks the rank column, 0 to 6.
        return settings.rankScores[LevelSelectScreen.selectedIndex][index];
    }
    /**
     * Reads lines from startIndex to the end, splitting each on '=' and ',', and fills settings
     * from the level_header, cash_life_time and cash_create_rate lines. Parsing stops at the
     * cash_create_rate line, which also allocates levelStates, so that line must come after
     * level_header for the round count to be set. Returns 0 in every case.
     */
    int parseLevelFile(TextWrapper data, int startIndex) {
        Tokenizer tok = new Tokenizer();
        int lineIndex = 0;
        int endIndex = 0;
        int tokenResult = 0;
      String buffer = "";
        endIndex = data.lineCount();
        lineIndex = startIndex;
        for (; lineIndex < endIndex; lineIndex++) {
            buffer = data.lineAt(lineIndex, buffer, 4096);
            char[] lineChars = new char[buffer.length()];
            char[] delimiters = new char["=,".length()];
            for (int i = 0; i < buffer.length(); i++) {
                lineChars[i] = buffer.charAt(i);
            }
            for (int i = 0; i < "=,".length(); i++) {
                delimiters[i] = "=,".charAt(i);
            }
            // The previous result is passed back into the tokenizer; a line it rejects, or one
            // that splits into fewer than two tokens, has no key and value and is skipped.
            tokenResult = tok.tokenize(lineChars, tokenResult, delimiters);
            if (tokenResult < 0) {
                tok.freeNode(tok.head);
                continue;
            }
            if (Tokenizer.count < 2) {
                tok.freeNode(tok.head);
                continue;
            }
            TextNode textNode = tok.head;
            String lineText = buffer;
            TextNode fieldNode = textNode.next;

            if (lineText.charAt(0) == '#') {
                tok.freeNode(textNode);
                continue;
            }

            // Matching is by prefix only, so the key must start the line; the field offset of key
            // length plus one skips the key and one separator, as in level_header=1800,3,5,26.
            if (lineText.length() >= HEADER_KEY.length() && lineText.substring(0, HEADER_KEY.length()).compareTo(HEADER_KEY) == 0) {
                // scanPos2 is static state shared through TextUtil and is zeroed before each group
                // of four field reads.
                TextUtil.scanPos2 = 0;
                settings.score = TextUtil.parseFieldFrom(0, lineText, HEADER_KEY.length()+1);
                // This is the same 50 offset as in loadLevel, so scores from a file and from a
                // table are stored alike.
                settings.score-=50;
                fieldNode = fieldNode.next;
                settings.roundCount = TextUtil.parseFieldFrom(1, lineText, HEADER_KEY.length()+1);
                fieldNode = fieldNode.next;
                settings.passRank = TextUtil.parseFieldFrom(2, lineText, HEADER_KEY.length()+1);
                fieldNode = fieldNode.next;
                settings.row = TextUtil.parseFieldFrom(3, lineText, HEADER_KEY.length()+1);

                tok.freeNode(textNode);
                continue;
            }
            if (lineText.length() >= RANK_KEY.length() && lineText.substring(0, RANK_KEY.length()).compareTo(RANK_KEY) == 0) {
                // rank settings are skipped
                continue;
            }
            if (lineText.length() >= CASH_LIFE_KEY.length() && lineText.substring(0, CASH_LIFE_KEY.length()).compareTo(CASH_LIFE_KEY) == 0) {
/****************************************************/
/*  parse the cash life card settings.  4 settings
/*  delimited by commas or equal signs
/****************************************************/

                TextUtil.scanPos2 = 0;
                // The four values go into cashLifeTimes by field position, 0 to 3, after
                // cash_life_time=.
                settings.cashLifeTimes[0] = TextUtil.parseFieldFrom(0, lineText, CASH_LIFE_KEY.length()+1);
                fieldNode = fieldNode.next;
                settings.cashLifeTimes[1] = TextUtil.parseFieldFrom(1, lineText, CASH_LIFE_KEY.length()+1);
                fieldNode = fieldNode.next;
                settings.cashLifeTimes[2] = TextUtil.parseFieldFrom(2, lineText, CASH_LIFE_KEY.length()+1);
                fieldNode = fieldNode.next;
                settings.cashLifeTimes[3] = TextUtil.parseFieldFrom(3, lineText, CASH_LIFE_KEY.length()+1);

                tok.freeNode(textNode);
                continue;
            }
            if (lineText.length() >= CASH_CREATE_KEY.length() && lineText.substring(0, CASH_CREATE_KEY.length()).compareTo(CASH_CREATE_KEY) == 0) {

/****************************************************/
/*  parse the cash create settings.  4 settings
/*  delimited by commas or equal signs
/****************************************************/
                TextUtil.scanPos2 = 0;
                settings.cashCreateRates[0] = TextUtil.parseFieldFrom(0, lineText, CASH_CREATE_KEY.length()+1);
                fieldNode = fieldNode.next;
                settings.cashCreateRates[1] = TextUtil.parseFieldFrom(1, lineText, CASH_CREATE_KEY.length()+1);
                fieldNode = fieldNode.next;
                settings.cashCreateRates[2] = TextUtil.parseFieldFrom(2, lineText, CASH_CREATE_KEY.length()+1);
                fieldNode = fieldNode.next;
                settings.cashCreateRates[3] = TextUtil.parseFieldFrom(3, lineText, CASH_CREATE_KEY.length()+1);

                tok.freeNode(textNode);
                // Round objects are created here from whatever roundCount is set at this point,
                // and unlike in loadLevel they get no scene data.
                levelStates = new StageData[settings.roundCount];
                for (int i = 0; i < settings.roundCount; i++) {
                    levelStates[i] = new StageData();
                }
                break;  // finished
            }

            tok.freeNode(textNode);
        }
        startIndex = lineIndex;
        return 0;
    }
    byte getCurrentByte() {
        // Values above 127 wrap around when cast to byte.
        return (byte) currentIndex;
    }

    boolean hasNextLevel() {
        // True while a later round exists; with roundCount 3, currentIndex 1 gives true and 2
        // gives false.
        if (settings.roundCount > currentIndex + 1) {
            return true;
        }
        return false;
    }

    void advanceLevel() {
        // Leaves the index at roundCount - 1 when already on the last round, so repeated calls
        // never step past it.
        if (settings.roundCount > currentIndex + 1) {
            currentIndex++;
        }
    }

    /**
     * Ignores its argument and returns the shared settings object itself, so any changes the
     * caller makes show up here.
     */
    BoardState getSettings(BoardState state) {
        return settings;
    }

    StageData getState(int index) {
        // The index must be within 0 to roundCount - 1, and levelStates must have been allocated
        // by loading or parsing.
        return levelStates[index];
    }

    StageData getCurrentState() {
        return levelStates[currentIndex];
    }

    byte getStateValue(int index) {
        // Returns -1 when no rounds are allocated or the index is outside 0 to roundCount - 1;
        // otherwise returns the stage's round count cast to byte.
        if (levelStates == null || index < 0 || index >= settings.roundCount) {
            return -1;
        }
        return (byte) levelStates[index].getRoundCount();
    }
}
