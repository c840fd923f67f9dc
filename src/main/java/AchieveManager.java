/**
 * Tracks gameplay counters for nineteen achievement groups, saves them as key=value lines in
 * save_achieve.txt, and turns them into an unlock report and a colored achievement list. Each
 * group pairs a current value with a stored value from the previous report. The current value is
 * set through the setters or read from other stores when a report is built. buildUnlockMessage
 * lists every threshold above the stored value and at or below the current one, then raises the
 * stored value and saves. fillAchievementList and countUnlocked read only the stored values,
 * character flags and gift flag, so they show the state as of the last report. All state is static
 * and shared, and constructing an instance resets it to defaults and reloads it from the file.
 */
class AchieveManager {
   
    /**
     * Each last* field holds its counter's value as of the previous buildUnlockMessage call. A
     * threshold is reported as new only while it is above this value, so each threshold is
     * announced once.
     */
    static int lastPictureCount;
    static int lastLbCount;
    static int lastRbCount;
    /**
     * Snapshot of the opened-pack count from the last report. There is no separate running field:
     * the current count is recomputed from the pack data inside buildUnlockMessage.
     */
    static int packDownCount;
    static int lastDummyCount;
    static int lastIceCount;
    static int lastMonsterCount;
    static int lastFootprintCount;
    static int lastCookieCount;
    static int lastBonusCount;
    /**
     * True once the gift achievement has been reported. It trails gameGivenFlag and catches up in
     * buildUnlockMessage.
     */
    static boolean gameGiven;
    static int lastFriendCount;
    static int lastWrongCount;
    /**
     * skinCount, perfectCount, medalCount, goldMedalCount and score are report snapshots only.
     * Their current values come from SkinManager, PackManager and GameData each time
     * buildUnlockMessage runs.
     */
    static int skinCount;
    static int perfectCount;
    static int medalCount;
    static int goldMedalCount;
    static int score;
    /**
     * Running counters the game raises through the setters below. Nothing is reported or saved
     * when they change; buildUnlockMessage compares them with the last* snapshots.
     */
    static int pictureCount;
    static int lbCount;
    static int rbCount;
    static int dummyCount;
    static int iceCount;
    static int monsterCount;
    static int footprintCount;
    static int cookieCount;
    static int bonusCount;
    /**
     * Current gift state, written through setGameGiven and returned by isGameGiven. The report
     * treats a true value here with a false gameGiven as a new unlock.
     */
    static boolean gameGivenFlag;
    static int friendCount;
    static int wrongCount;
    /**
     * One flag per character slot, indexes 0 to 4, matching CharacterStore indexes. A true flag
     * means that character's unlock has already been reported.
     */
    static boolean[] charicUnlocked = new boolean[5];
    static AchieveManager instance = null;
    /**
     * Text of the most recent report, truncated to the caller's maxLength minus one characters.
     */
    static String lastMessage = "";
    
    /**
     * These key strings match the literal keys that loadAchievements compares against and
     * saveAchievements writes. The file code spells them out rather than using these constants, so
     * renaming one here alone changes nothing on disk.
     */
    static final String FIND_PICTURE_KEY = "find_picture";
    static final String FIND_LB_KEY = "find_lb";
    static final String FIND_RB_KEY = "find_rb";
    static final String PACK_DOWN_KEY = "pack_down";
    static final String CUT_DUMMY_KEY = "cut_dummy";
    static final String CRACK_ICE_KEY = "crack_ice";
    static final String HIT_MONSTER_KEY = "hit_monster";
    static final String CLEAR_FOOTPRINT_KEY = "clear_footprint";
    static final String TOTAL_COOKIE_KEY = "total_cookie";
    static final String PLAY_BONUS_KEY = "play_bonus";
    static final String RECOM_FRIEND_KEY = "recom_friend";
    static final String GIVE_GAME_KEY = "give_game";
    static final String WRONG_KEY = "wrong";
    static final String BUY_SKIN_KEY = "buy_skin";
    static final String PERFECT_KEY = "perfect";
    static final String GET_CHARIC_KEY = "get_charic";
    static final String GET_MEDAL_KEY = "get_medal";
    static final String GET_GOLDMEDAL_KEY = "get_goldmedal";
    static final String SCORE_KEY = "score";
    /**
     * Equals the length of PICTURE_THRESHOLDS. The loops in buildUnlockMessage,
     * fillAchievementList and countUnlocked are bounded by the literal 12 instead, so resizing the
     * array means changing those bounds too; the same holds for each *_RULE_COUNT below.
     */
    static final int PICTURE_RULE_COUNT = 12;
    /**
     * Thresholds in every group ascend. The last entry of each group is shown under the group
     * title instead of the formatted message, so 500 pictures appears as the title.
     */
    static final int[] PICTURE_THRESHOLDS = {10, 20, 30, 50, 70, 100, 150, 200, 250, 300, 400, 500};
    /**
     * Each *_MSG contains exactly one %d or %s. ruleText needs that marker to substitute the
     * threshold or name.
     */
    static final String FIND_PICTURE_MSG = "找到 %d张图片";
    static final String PICTURE_TITLE = "名画鉴赏家";
    static final int FORMULA_RULE_COUNT = 8;
    static final int[] FORMULA_THRESHOLDS = {3, 5, 10, 20, 30, 50, 70, 100};
    static final String FORMULA_MSG = "找到 %d张错误公式";
    static final String FORMULA_TITLE = "数学教授";
    static final int COLOR_RULE_COUNT = 8;
    static final int[] COLOR_THRESHOLDS = {3, 5, 10, 20, 30, 50, 70, 100};
    static final String COLOR_MSG = "找到 %d张数字颜色不同";
    static final String COLOR_TITLE = "真·色彩无双";
    static final int BOARD_RULE_COUNT = 9;
    static final int[] BOARD_THRESHOLDS = {2, 3, 5, 7, 10, 15, 20, 25, 30};
    static final String BOARD_MSG = "打开%d个板块";
    static final String BOARD_TITLE = "找到出错的图片 爱好者";
    static final int WOOD_RULE_COUNT = 10;
    static final int[] WOOD_THRESHOLDS = {10, 30, 50, 100, 150, 200, 300, 500, 700, 1000};
    static final String WOOD_MSG = "砍倒%d个木桩";
    static final String SWORD_TITLE = "剑神";
    static final int ICE_RULE_COUNT = 10;
    static final int[] ICE_THRESHOLDS = {10, 30, 50, 100, 150, 200, 300, 500, 700, 1000};
    static final String ICE_MSG = "攻破 %d块冰块";
    static final String ICE_TITLE = "破冰战士";
    static final int RABBIT_RULE_COUNT = 7;
    static final int[] RABBIT_THRESHOLDS = {3, 10, 20, 30, 50, 70, 100};
    static final String RABBIT_MSG = "赶走%d只疯狂兔子";
    static final String RABBIT_TITLE = "不吃兔子的大灰狼";
    static final int CLEAN_RULE_COUNT = 8;
    static final int[] CLEAN_THRESHOLDS = {5, 10, 30, 50, 70, 100, 200, 300};
    static final String CLEAN_MSG = "清理%d次抓印";
    static final String CLEAN_TITLE = "超级保洁员";
    static final int WONDER_RULE_COUNT = 7;
    static final int[] WONDER_THRESHOLDS = {2000, 3000, 5000, 7000, 10000, 20000, 30000};
    static final String WONDER_MSG = "%d曲奇";
    static final String WONDER_TITLE = "吃不完!就是吃不完!";
    static final int BONUS_RULE_COUNT = 7;
    static final int[] BONUS_THRESHOLDS = {1, 3, 5, 10, 20, 30, 50};
    static final String BONUS_MSG = "%d次奖金";
    static final String BONUS_TITLE = "黄帝般的生活";
    static final int FRIEND_RULE_COUNT = 7;
    static final int[] FRIEND_THRESHOLDS = {1, 3, 5, 7, 10, 20, 30};
    static final String FRIEND_MSG = "推荐 %d次朋友";
    static final String FRIEND_TITLE = "好朋友们";
    static final String GIFT_TITLE = "赠送礼物";
    static final int WRONG_RULE_COUNT = 8;
    static final int[] WRONG_THRESHOLDS = {3, 5, 10, 30, 50, 70, 100, 300};
    static final String WRONG_MSG = "%d次出错";
    static final String WRONG_TITLE = "火眼金睛?";
    static final int SCENE_RULE_COUNT = 4;
    static final int[] SCENE_THRESHOLDS = {3, 5, 7, 10};
    static final String SCENE_MSG = "获得 %d个布景";
    static final String SCENE_TITLE = "美丽新世界";
    static final int PERFECT_RULE_COUNT = 8;
    static final int[] PERFECT_THRESHOLDS = {1, 3, 5, 7, 10, 15, 20, 30};
    static final String PERFECT_MSG = "完成 %d个完美";
    static final String PERFECT_TITLE = "超级完美!";
    /**
     * Filled with a character name rather than a number. The five character entries plus
     * CHARIC_TITLE form the character group.
     */
    static final String CHARIC_MSG = "获得%s";
    static final String CHARIC_TITLE = "人物总动员";
    static final int MEDAL_RULE_COUNT = 11;
    static final int[] MEDAL_THRESHOLDS = {1, 3, 5, 7, 10, 20, 30, 40, 50, 70, 100};
    static final String MEDAL_MSG = "获得泡泡奖牌 %d个";
    static final String MEDAL_TITLE = "找茬英雄!";
    static final int GOLD_RULE_COUNT = 11;
    static final int[] GOLD_THRESHOLDS = {1, 3, 5, 7, 10, 20, 30, 40, 50, 70, 100};
    static final String GOLD_MSG = "获得 %d个金雕像";
    static final String GOLD_TITLE = "神一般的找茬冠军!";
    static final int SCORE_RULE_COUNT = 12;
    static final int[] SCORE_THRESHOLDS = {3000, 5000, 7000, 10000, 20000, 30000, 50000, 70000, 100000, 150000, 200000, 300000};
    static final String SCORE_MSG = "突破%d分";
    static final String SCORE_TITLE = "优等生";
    // grey for achievements not yet reached, black for reached ones
    static final int LOCKED_COLOR = 8355711;
    static final int UNLOCKED_COLOR = 0;
    
    static int getPictureCount() {
        return pictureCount;
    }
    
    /**
     * Only stores the value; no unlock is detected or saved until buildUnlockMessage runs, and
     * loadAchievements overwrites it on the next construction.
     */
    static void setPictureCount(int value) {
        pictureCount = value;
    }
    
    static int getLbCount() {
        return lbCount;
    }
    
    static void setLbCount(int value) {
        lbCount = value;
    }
    
    static int getRbCount() {
        return rbCount;
    }
    
    static void setRbCount(int value) {
        rbCount = value;
    }
    
    static int getDummyCount() {
        return dummyCount;
    }
    
    static void setDummyCount(int value) {
        dummyCount = value;
    }
    
    static int getIceCount() {
        return iceCount;
    }
    
    static void setIceCount(int value) {
        iceCount = value;
    }
    
    static int getMonsterCount() {
        return monsterCount;
    }
    
    static void setMonsterCount(int value) {
        monsterCount = value;
    }
    
    static int getFootprintCount() {
        return footprintCount;
    }
    
    static void setFootprintCount(int value) {
        footprintCount = value;
    }
    
    static int getCookieCount() {
        return cookieCount;
    }
    
    static void setCookieCount(int value) {
        cookieCount = value;
    }
    
    static int getBonusCount() {
        return bonusCount;
    }
    
    static void setBonusCount(int value) {
        bonusCount = value;
    }
    
    static int getFriendCount() {
        return friendCount;
    }
    
    static void setFriendCount(int value) {
        friendCount = value;
    }
    
    static int getWrongCount() {
        return wrongCount;
    }
    
    static void setWrongCount(int value) {
        wrongCount = value;
    }
    
    /**
     * Returns the current flag, not gameGiven, so it can be true before the gift achievement has
     * been reported.
     */
    static boolean isGameGiven() {
        return gameGivenFlag;
    }
    
    static void setGameGiven(boolean value) {
        gameGivenFlag = value;
    }
    
    /**
     * Because every field is static, constructing another instance wipes all counters in memory
     * and then reloads them from save_achieve.txt. Unsaved setter changes are lost.
     */
    AchieveManager() {
        super();
        lastPictureCount = 0;
        lastLbCount = 0;
        lastRbCount = 0;
        packDownCount = 0;
        lastDummyCount = 0;
        lastIceCount = 0;
        lastMonsterCount = 0;
        lastFootprintCount = 0;
        lastCookieCount = 0;
        lastBonusCount = 0;
        gameGiven = false;
        lastFriendCount = 0;
        lastWrongCount = 0;
        skinCount = 0;
        perfectCount = 0;
        medalCount = 0;
        goldMedalCount = 0;
        score = 0;
        pictureCount = 0;
        lbCount = 0;
        rbCount = 0;
        dummyCount = 0;
        iceCount = 0;
        monsterCount = 0;
        footprintCount = 0;
        // Starting cookie total used when the file has no total_cookie line. The lowest WONDER
        // threshold is 2000, so a fresh player needs 800 more cookies before the first cookie
        // achievement.
        cookieCount = 1200;
        bonusCount = 0;
        gameGivenFlag = false;
        friendCount = 0;
        wrongCount = 0;
        
        // Seeds each character flag from its CharacterStore record, where y == 1 means set. A
        // get_charic line in the save file replaces these values during loadAchievements.
        int i = 0;
        while (i < 5) {
            RecordInfo charicInfo = CharacterStore.getCharacter(i);
            if (charicInfo.y == 1) {
                charicUnlocked[i] = true;
            } else {
                charicUnlocked[i] = false;
            }
            i++;
        }
        // Runs after the defaults so that only keys present in the file replace them. On a missing
        // file, the defaults just set here are what createSaveFile writes out.
        loadAchievements();
    }
    
    /**
     * Returns 0 after parsing, or -1 when the file cannot be opened or read. On -1 the defaults
     * from the constructor stay in place. Each line is split on '=' and ','; the first token picks
     * the field and the rest are values in save order.
     */
    int loadAchievements() {
        RecordFile fileManager = new RecordFile();
        // If the first open fails, a file is created from the current in-memory values and the
        // open is retried once. A second failure gives up with -1.
        if (!fileManager.openFile("save_achieve.txt", 2, 0)) {
            createSaveFile();
            if (!fileManager.openFile("save_achieve.txt", 2, 0)) {
                return -1;
            }
        }
        
        int fileSize = fileManager.getStoreSize();
        String dataContent = "";
        // The call receives an empty string, and the loaded text is taken from fileManager.content
        // afterwards. The file is released before any parsing, so a parse problem leaves no handle
        // open.
        if (!fileManager.readFileData(dataContent, fileSize)) {
            fileManager.releaseFile();
            dataContent = null;
            return -1;
        }
        dataContent = fileManager.content;
        
        fileManager.releaseFile();
        
        // Splits the whole file text into lines, so each key=value entry is handled on its own.
        TextWrapper textWrapper = new TextWrapper(dataContent, dataContent.length());
        Tokenizer tokenizer = new Tokenizer();
        int tokenCount = 0;
        TextNode tokenHead = null;
        TextNode tokenCurrent = null;
        String lineContent = "";
        int lineCount = textWrapper.lineCount();
        
        int lineIndex = 0;
        while (lineIndex < lineCount) {
            lineContent = textWrapper.lineAt(lineIndex, lineContent, 4096);
            // The tokenizer works on char arrays, so both the line and the "=," delimiter set are
            // copied into fresh arrays for every line.
            char[] rawChars = new char[lineContent.length()];
            char[] delimiterChars = new char["=,".length()];
            int charIndex = 0;
            
            while (charIndex < lineContent.length()) {
                rawChars[charIndex] = lineContent.charAt(charIndex);
                charIndex++;
            }
            
            charIndex = 0;
            while (charIndex < "=,".length()) {
                delimiterChars[charIndex] = "=,".charAt(charIndex);
                charIndex++;
            }
            
            // For a line such as find_lb=3,7 the token list becomes find_lb, 3, 7, with head
            // holding the key.
            tokenCount = tokenizer.tokenize(rawChars, tokenCount, delimiterChars);
            
            // A line with fewer than two tokens has a key and no value, or is blank, so its tokens
            // are freed and the line is skipped.
            if (tokenCount < 2) {
                tokenizer.freeNode(tokenizer.head);
            } else {
                tokenHead = tokenizer.head;
                tokenCurrent = tokenHead;
                String keyString = new String(tokenCurrent.chars);
                tokenCurrent = tokenCurrent.next;
                
                String commentCheck = "//";
                // Lines whose key starts with // are treated as comments and skipped, after their
                // tokens are freed.
                if (keyString.startsWith(commentCheck)) {
                    tokenizer.freeNode(tokenHead);
                } else {
                    // Two-value keys store the snapshot first and the running count second, in the
                    // order saveAchievements writes them. Both values must be present on the line.
                    // For find_picture=25,60, lastPictureCount becomes 25 and pictureCount 60;
                    // each value token goes through TextUtil.parseHexString.
                    if (keyString.equals("find_picture")) {
                        lastPictureCount = TextUtil.parseHexString(new String(tokenCurrent.chars));
                        tokenCurrent = tokenCurrent.next;
                        pictureCount = TextUtil.parseHexString(new String(tokenCurrent.chars));
                    } else if (keyString.equals("find_lb")) {
                        lastLbCount = TextUtil.parseHexString(new String(tokenCurrent.chars));
                        tokenCurrent = tokenCurrent.next;
                        lbCount = TextUtil.parseHexString(new String(tokenCurrent.chars));
                    } else if (keyString.equals("find_rb")) {
                        lastRbCount = TextUtil.parseHexString(new String(tokenCurrent.chars));
                        tokenCurrent = tokenCurrent.next;
                        rbCount = TextUtil.parseHexString(new String(tokenCurrent.chars));
                    } else if (keyString.equals("pack_down")) {
                        // pack_down, buy_skin, perfect, get_medal, get_goldmedal and score carry
                        // one value each. It is a report snapshot whose current value is
                        // recomputed at report time.
                        packDownCount = TextUtil.parseHexString(new String(tokenCurrent.chars));
                    } else if (keyString.equals("cut_dummy")) {
                        lastDummyCount = TextUtil.parseHexString(new String(tokenCurrent.chars));
                        tokenCurrent = tokenCurrent.next;
                        dummyCount = TextUtil.parseHexString(new String(tokenCurrent.chars));
                    } else if (keyString.equals("crack_ice")) {
                        lastIceCount = TextUtil.parseHexString(new String(tokenCurrent.chars));
                        tokenCurrent = tokenCurrent.next;
                        iceCount = TextUtil.parseHexString(new String(tokenCurrent.chars));
                    } else if (keyString.equals("hit_monster")) {
                        lastMonsterCount = TextUtil.parseHexString(new String(tokenCurrent.chars));
                        tokenCurrent = tokenCurrent.next;
                        monsterCount = TextUtil.parseHexString(new String(tokenCurrent.chars));
                    } else if (keyString.equals("clear_footprint")) {
                        lastFootprintCount = TextUtil.parseHexString(new String(tokenCurrent.chars));
                        tokenCurrent = tokenCurrent.next;
                        footprintCount = TextUtil.parseHexString(new String(tokenCurrent.chars));
                    } else if (keyString.equals("total_cookie")) {
                        lastCookieCount = TextUtil.parseHexString(new String(tokenCurrent.chars));
                        tokenCurrent = tokenCurrent.next;
                        cookieCount = TextUtil.parseHexString(new String(tokenCurrent.chars));
                    } else if (keyString.equals("play_bonus")) {
                        lastBonusCount = TextUtil.parseHexString(new String(tokenCurrent.chars));
                        tokenCurrent = tokenCurrent.next;
                        bonusCount = TextUtil.parseHexString(new String(tokenCurrent.chars));
                    } else if (keyString.equals("recom_friend")) {
                        lastFriendCount = TextUtil.parseHexString(new String(tokenCurrent.chars));
                        tokenCurrent = tokenCurrent.next;
                        friendCount = TextUtil.parseHexString(new String(tokenCurrent.chars));
                    } else if (keyString.equals("give_game")) {
                        // Any parsed value above 0 counts as true. The first value restores the
                        // reported flag gameGiven and the second the current flag gameGivenFlag.
                        String giveValue = new String(tokenCurrent.chars);
                        if (TextUtil.parseHexString(giveValue) > 0) {
                            gameGiven = true;
                        } else {
                            gameGiven = false;
                        }
                        tokenCurrent = tokenCurrent.next;
                        String checkValue = new String(tokenCurrent.chars);
                        if (TextUtil.parseHexString(checkValue) > 0) {
                            gameGivenFlag = true;
                        } else {
                            gameGivenFlag = false;
                        }
                    } else if (keyString.equals("wrong")) {
                        lastWrongCount = TextUtil.parseHexString(new String(tokenCurrent.chars));
                        tokenCurrent = tokenCurrent.next;
                        wrongCount = TextUtil.parseHexString(new String(tokenCurrent.chars));
                    } else if (keyString.equals("buy_skin")) {
                        skinCount = TextUtil.parseHexString(new String(tokenCurrent.chars));
                    } else if (keyString.equals("perfect")) {
                        perfectCount = TextUtil.parseHexString(new String(tokenCurrent.chars));
                    } else if (keyString.equals("get_charic")) {
                        // Reads up to five flags in slot order and stops early when tokens run
                        // out. Slots with no token keep the value seeded from CharacterStore, so
                        // get_charic=1,0 changes only slots 0 and 1.
                        charIndex = 0;
                        while (charIndex < 5 && tokenCurrent != null) {
                            String charicValue = new String(tokenCurrent.chars);
                            if (TextUtil.parseHexString(charicValue) > 0) {
                                charicUnlocked[charIndex] = true;
                            } else {
                                charicUnlocked[charIndex] = false;
                            }
                            tokenCurrent = tokenCurrent.next;
                            charIndex++;
                        }
                    } else if (keyString.equals("get_medal")) {
                        medalCount = TextUtil.parseHexString(new String(tokenCurrent.chars));
                    } else if (keyString.equals("get_goldmedal")) {
                        goldMedalCount = TextUtil.parseHexString(new String(tokenCurrent.chars));
                    } else if (keyString.equals("score")) {
                        score = TextUtil.parseHexString(new String(tokenCurrent.chars));
                    }
                    // Keys not matched above fall through to here and are ignored, so unknown
                    // lines in the file do no harm. The token list is freed for every non-comment
                    // line.
                    tokenizer.freeNode(tokenHead);
                }
            }
            lineIndex++;
        }
        
        dataContent = null;
        return 0;
    }
    
    /**
     * Writes one line per key in a fixed order and returns 0, or -1 on the first failed write.
     * When a write fails the file is released and the remaining lines are not written. Whether
     * each writeFile call appends or replaces depends on RecordFile.
     */
    static int saveAchievements() {
        int saveResult = 0;
        RecordFile fileManager = new RecordFile();
        String lineContent = "";
        // Two-value lines use the form key=last,current followed by CRLF, which is the layout
        // loadAchievements expects.
        lineContent = "find_picture=" + lastPictureCount + "," + pictureCount + "\r\n";
        if (!fileManager.writeFile(lineContent, "save_achieve.txt", lineContent.length())) {
            fileManager.releaseFile();
            return -1;
        }
        
        lineContent = "find_lb=" + lastLbCount + "," + lbCount + "\r\n";
        if (!fileManager.writeFile(lineContent, "save_achieve.txt", lineContent.length())) {
            fileManager.releaseFile();
            return -1;
        }
        
        lineContent = "find_rb=" + lastRbCount + "," + rbCount + "\r\n";
        if (!fileManager.writeFile(lineContent, "save_achieve.txt", lineContent.length())) {
            fileManager.releaseFile();
            return -1;
        }
        
        // Single-value keys are written without a comma, which loadAchievements reads as one
        // value.
        lineContent = "pack_down=" + packDownCount + "\r\n";
        if (!fileManager.writeFile(lineContent, "save_achieve.txt", lineContent.length())) {
            fileManager.releaseFile();
            return -1;
        }
        
        lineContent = "cut_dummy=" + lastDummyCount + "," + dummyCount + "\r\n";
        if (!fileManager.writeFile(lineContent, "save_achieve.txt", lineContent.length())) {
            fileManager.releaseFile();
            return -1;
        }
        
        lineContent = "crack_ice=" + lastIceCount + "," + iceCount + "\r\n";
        if (!fileManager.writeFile(lineContent, "save_achieve.txt", lineContent.length())) {
            fileManager.releaseFile();
            return -1;
        }
        
        lineContent = "hit_monster=" + lastMonsterCount + "," + monsterCount + "\r\n";
        if (!fileManager.writeFile(lineContent, "save_achieve.txt", lineContent.length())) {
            fileManager.releaseFile();
            return -1;
        }
        
        lineContent = "clear_footprint=" + lastFootprintCount + "," + footprintCount + "\r\n";
        if (!fileManager.writeFile(lineContent, "save_achieve.txt", lineContent.length())) {
            fileManager.releaseFile();
            return -1;
        }
        
        lineContent = "total_cookie=" + lastCookieCount + "," + cookieCount + "\r\n";
        if (!fileManager.writeFile(lineContent, "save_achieve.txt", lineContent.length())) {
            fileManager.releaseFile();
            return -1;
        }
        
        lineContent = "play_bonus=" + lastBonusCount + "," + bonusCount + "\r\n";
        if (!fileManager.writeFile(lineContent, "save_achieve.txt", lineContent.length())) {
            fileManager.releaseFile();
            return -1;
        }
        
        lineContent = "recom_friend=" + lastFriendCount + "," + friendCount + "\r\n";
        if (!fileManager.writeFile(lineContent, "save_achieve.txt", lineContent.length())) {
            fileManager.releaseFile();
            return -1;
        }
        
        // Booleans are written as 1 or 0. The loader turns any value above 0 back into true.
        lineContent = "give_game=" + (gameGiven ? 1 : 0) + "," + (gameGivenFlag ? 1 : 0) + "\r\n";
        if (!fileManager.writeFile(lineContent, "save_achieve.txt", lineContent.length())) {
            fileManager.releaseFile();
            return -1;
        }
        
        lineContent = "wrong=" + lastWrongCount + "," + wrongCount + "\r\n";
        if (!fileManager.writeFile(lineContent, "save_achieve.txt", lineContent.length())) {
            fileManager.releaseFile();
            return -1;
        }
        
        lineContent = "buy_skin=" + skinCount + "\r\n";
        if (!fileManager.writeFile(lineContent, "save_achieve.txt", lineContent.length())) {
            fileManager.releaseFile();
            return -1;
        }
        
        lineContent = "perfect=" + perfectCount + "\r\n";
        if (!fileManager.writeFile(lineContent, "save_achieve.txt", lineContent.length())) {
            fileManager.releaseFile();
            return -1;
        }
        
        // The five character flags are written in slot order 0 to 4, matching the order
        // loadAchievements reads them back.
        lineContent = "get_charic=" + (charicUnlocked[0] ? 1 : 0) + "," 
                    + (charicUnlocked[1] ? 1 : 0) + "," 
                    + (charicUnlocked[2] ? 1 : 0) + "," 
                    + (charicUnlocked[3] ? 1 : 0) + "," 
                    + (charicUnlocked[4] ? 1 : 0) + "\r\n";
        if (!fileManager.writeFile(lineContent, "save_achieve.txt", lineContent.length())) {
            fileManager.releaseFile();
            return -1;
        }
        
        lineContent = "get_medal=" + medalCount + "\r\n";
        if (!fileManager.writeFile(lineContent, "save_achieve.txt", lineContent.length())) {
            fileManager.releaseFile();
            return -1;
        }
        
        lineContent = "get_goldmedal=" + goldMedalCount + "\r\n";
        if (!fileManager.writeFile(lineContent, "save_achieve.txt", lineContent.length())) {
            fileManager.releaseFile();
            return -1;
        }
        
        lineContent = "score=" + score + "\r\n";
        if (!fileManager.writeFile(lineContent, "save_achieve.txt", lineContent.length())) {
            fileManager.releaseFile();
            return -1;
        }
        
        // Released only after all lines succeed; each failure path releases on its own before
        // returning.
        fileManager.releaseFile();
        return saveResult;
    }
    
    /**
     * A fresh file holds whatever is in memory at the time, which in the constructor's path is the
     * reset defaults.
     */
    int createSaveFile() {
        return saveAchievements();
    }
    
    /**
     * Builds the unlock report and returns how many achievements became new since the previous
     * call; the text goes to lastMessage. Each group reports a threshold t when last < t <=
     * current and then sets last to current. Calling it twice in a row therefore reports nothing
     * the second time. The method also saves the file. The text parameter is not read.
     */
    static int buildUnlockMessage(String text, int maxLength) {
        int unlockedCount = 0;
        String rulePrefix = "";
        String ruleName = "";
        String resultMessage = "";
        String messageLine = "";
        
        int i = 0;
        // Worked case: with lastPictureCount 25 and pictureCount 60, the thresholds 30 and 50 pass
        // the test, adding two lines. The thresholds 10 and 20 were reported earlier and 70 and up
        // are not yet reached.
        while (i < 12) {
            // The final threshold of each group is announced under the group title instead of its
            // formatted count text.
            if (i == 11) {
                ruleName = "名画鉴赏家";
            } else {
                ruleName = ruleText(FIND_PICTURE_MSG, "" + PICTURE_THRESHOLDS[i]);
            }
            
            if (PICTURE_THRESHOLDS[i] <= pictureCount && PICTURE_THRESHOLDS[i] > lastPictureCount) {
                messageLine = "- " + ruleName + "/r/n";
                resultMessage = resultMessage + messageLine;
                unlockedCount++;
            }
            i++;
        }
        // Raising the snapshot only after the loop lets several thresholds crossed at once all be
        // reported in this call, and none of them again later.
        lastPictureCount = pictureCount;
        
        i = 0;
        while (i < 8) {
            if (i == 7) {
                ruleName = "数学教授";
            } else {
                ruleName = ruleText(FORMULA_MSG, "" + FORMULA_THRESHOLDS[i]);
            }
            
            if (FORMULA_THRESHOLDS[i] <= lbCount && FORMULA_THRESHOLDS[i] > lastLbCount) {
                messageLine = "- " + ruleName + "/r/n";
                resultMessage = resultMessage + messageLine;
                unlockedCount++;
            }
            i++;
        }
        lastLbCount = lbCount;
        
        i = 0;
        while (i < 8) {
            if (i == 7) {
                ruleName = "真·色彩无双";
            } else {
                ruleName = ruleText(COLOR_MSG, "" + COLOR_THRESHOLDS[i]);
            }
            
            if (COLOR_THRESHOLDS[i] <= rbCount && COLOR_THRESHOLDS[i] > lastRbCount) {
                messageLine = "- " + ruleName + "/r/n";
                resultMessage = resultMessage + messageLine;
                unlockedCount++;
            }
            i++;
        }
        lastRbCount = rbCount;
        
        // The opened-pack count is recomputed here from the current pack file rather than kept in
        // a field. A pack counts when PackManager reports a slot value above 0 for its cell's
        // posX.
        GameState gameState = PackList.getPackFile();
        i = 0;
        int packCount = 0;
        while (i < gameState.layout.packCount) {
            if (PackManager.getSlot(gameState.cells[i].posX) > 0) {
                packCount++;
            }
            i++;
        }
        
        i = 0;
        while (i < 9) {
            if (i == 8) {
                ruleName = "找到出错的图片 爱好者";
            } else {
                ruleName = ruleText(BOARD_MSG, "" + BOARD_THRESHOLDS[i]);
            }
            
            // Compared with packDownCount, the count from the previous report. Going from 4 to 8
            // opened packs reports the thresholds 5 and 7.
            if (BOARD_THRESHOLDS[i] <= packCount && BOARD_THRESHOLDS[i] > packDownCount) {
                messageLine = "- " + ruleName + "/r/n";
                resultMessage = resultMessage + messageLine;
                unlockedCount++;
            }
            i++;
        }
        packDownCount = packCount;
        
        // Character unlocks are driven by CharacterStore.isBought. A bought character whose flag
        // is still false is reported once and then flagged, so it is not reported again.
        i = 0;
        boolean allUnlocked = true;
        boolean anyNew = false;
        while (i < 5) {
            RecordInfo charicInfo = CharacterStore.getCharacter(i);
            ruleName = ruleText(CHARIC_MSG, charicInfo.nameB);
            if (CharacterStore.isBought(i)) {
                if (!charicUnlocked[i]) {
                    messageLine = "- " + ruleName + "/r/n";
                    resultMessage = resultMessage + messageLine;
                    unlockedCount++;
                    anyNew = true;
                    charicUnlocked[i] = true;
                }
            } else {
                allUnlocked = false;
            }
            i++;
        }
        
        // The group title is reported only when all five are bought and at least one was newly
        // flagged in this call. A player with four reported and the fifth bought now gets both the
        // fifth character and the title, while a later call adds neither.
        if (allUnlocked && anyNew) {
            resultMessage = resultMessage + "- " + CHARIC_TITLE + "/r/n";
            unlockedCount++;
        }
        
        i = 0;
        while (i < 10) {
            if (i == 9) {
                ruleName = "剑神";
            } else {
                ruleName = ruleText(WOOD_MSG, "" + WOOD_THRESHOLDS[i]);
            }
            
            if (WOOD_THRESHOLDS[i] <= dummyCount && WOOD_THRESHOLDS[i] > lastDummyCount) {
                messageLine = "- " + ruleName + "/r/n";
                resultMessage = resultMessage + messageLine;
                unlockedCount++;
            }
            i++;
        }
        lastDummyCount = dummyCount;
        
        i = 0;
        while (i < 10) {
            if (i == 9) {
                ruleName = "破冰战士";
            } else {
                ruleName = ruleText(ICE_MSG, "" + ICE_THRESHOLDS[i]);
            }
            
            if (ICE_THRESHOLDS[i] <= iceCount && ICE_THRESHOLDS[i] > lastIceCount) {
                messageLine = "- " + ruleName + "/r/n";
                resultMessage = resultMessage + messageLine;
                unlockedCount++;
            }
            i++;
        }
        lastIceCount = iceCount;
        
        i = 0;
        while (i < 7) {
            if (i == 6) {
                ruleName = "不吃兔子的大灰狼";
            } else {
                ruleName = ruleText(RABBIT_MSG, "" + RABBIT_THRESHOLDS[i]);
            }
            
            if (RABBIT_THRESHOLDS[i] <= monsterCount && RABBIT_THRESHOLDS[i] > lastMonsterCount) {
                messageLine = "- " + ruleName + "/r/n";
                resultMessage = resultMessage + messageLine;
                unlockedCount++;
            }
            i++;
        }
        lastMonsterCount = monsterCount;
        
        i = 0;
        while (i < 8) {
            if (i == 7) {
                ruleName = "超级保洁员";
            } else {
                ruleName = ruleText(CLEAN_MSG, "" + CLEAN_THRESHOLDS[i]);
            }
            
            if (CLEAN_THRESHOLDS[i] <= footprintCount && CLEAN_THRESHOLDS[i] > lastFootprintCount) {
                messageLine = "- " + ruleName + "/r/n";
                resultMessage = resultMessage + messageLine;
                unlockedCount++;
            }
            i++;
        }
        lastFootprintCount = footprintCount;
        
        i = 0;
        while (i < 7) {
            if (i == 6) {
                ruleName = "吃不完!就是吃不完!";
            } else {
                ruleName = ruleText(WONDER_MSG, "" + WONDER_THRESHOLDS[i]);
            }
            
            if (WONDER_THRESHOLDS[i] <= cookieCount && WONDER_THRESHOLDS[i] > lastCookieCount) {
                messageLine = "- " + ruleName + "/r/n";
                resultMessage = resultMessage + messageLine;
                unlockedCount++;
            }
            i++;
        }
        lastCookieCount = cookieCount;
        
        i = 0;
        while (i < 7) {
            if (i == 6) {
                ruleName = "黄帝般的生活";
            } else {
                ruleName = ruleText(BONUS_MSG, "" + BONUS_THRESHOLDS[i]);
            }
            
            if (BONUS_THRESHOLDS[i] <= bonusCount && BONUS_THRESHOLDS[i] > lastBonusCount) {
                messageLine = "- " + ruleName + "/r/n";
                resultMessage = resultMessage + messageLine;
                unlockedCount++;
            }
            i++;
        }
        lastBonusCount = bonusCount;
        
        // The first three best-score entries are summed for the medal group, and the first entry
        // alone drives the gold group. The array must have at least three entries.
        int[] scores = GameData.getBestScores();
        
        i = 0;
        int totalScore = 0;
        while (i < 3) {
            totalScore = totalScore + scores[i];
            i++;
        }
        
        i = 0;
        while (i < 11) {
            if (i == 10) {
                ruleName = "找茬英雄!";
            } else {
                ruleName = ruleText(MEDAL_MSG, "" + MEDAL_THRESHOLDS[i]);
            }
            
            // medalCount stores the summed total from the last report. With entries 4, 2 and 1 the
            // total is 7, so coming from a stored 3 reports the thresholds 5 and 7.
            if (MEDAL_THRESHOLDS[i] <= totalScore && MEDAL_THRESHOLDS[i] > medalCount) {
                messageLine = "- " + ruleName + "/r/n";
                resultMessage = resultMessage + messageLine;
                unlockedCount++;
            }
            i++;
        }
        medalCount = totalScore;
        
        i = 0;
        while (i < 11) {
            if (i == 10) {
                ruleName = "神一般的找茬冠军!";
            } else {
                ruleName = ruleText(GOLD_MSG, "" + GOLD_THRESHOLDS[i]);
            }
            
            if (GOLD_THRESHOLDS[i] <= scores[0] && GOLD_THRESHOLDS[i] > goldMedalCount) {
                messageLine = "- " + ruleName + "/r/n";
                resultMessage = resultMessage + messageLine;
                unlockedCount++;
            }
            i++;
        }
        goldMedalCount = scores[0];
        
        // Scene achievements count every skin whose enabled flag is set, recomputed on each call
        // and compared with the skinCount snapshot.
        int unlockedSkinCount = 0;
        i = 0;
        while (i < SkinManager.getSkinCount()) {
            SaveSlot skin = SkinManager.getSkin(i);
            if (skin.enabled) {
                unlockedSkinCount++;
            }
            i++;
        }
        
        i = 0;
        while (i < 4) {
            if (i == 3) {
                ruleName = "美丽新世界";
            } else {
                ruleName = ruleText(SCENE_MSG, "" + SCENE_THRESHOLDS[i]);
            }
            
            if (SCENE_THRESHOLDS[i] <= unlockedSkinCount && SCENE_THRESHOLDS[i] > skinCount) {
                messageLine = "- " + ruleName + "/r/n";
                resultMessage = resultMessage + messageLine;
                unlockedCount++;
            }
            i++;
        }
        skinCount = unlockedSkinCount;
        
        // A pack counts as perfect when its speed field equals its y field. The total is compared
        // with the perfectCount snapshot.
        int perfectLevelCount = 0;
        i = 0;
        int packListCount = PackManager.getCount();
        while (i < packListCount) {
            ItemInfo pack = PackManager.getPack(i);
            if (pack.speed == pack.y) {
                perfectLevelCount++;
            }
            i++;
        }
        
        i = 0;
        while (i < 8) {
            if (i == 7) {
                ruleName = "超级完美!";
            } else {
                ruleName = ruleText(PERFECT_MSG, "" + PERFECT_THRESHOLDS[i]);
            }
            
            if (PERFECT_THRESHOLDS[i] <= perfectLevelCount && PERFECT_THRESHOLDS[i] > perfectCount) {
                messageLine = "- " + ruleName + "/r/n";
                resultMessage = resultMessage + messageLine;
                unlockedCount++;
            }
            i++;
        }
        perfectCount = perfectLevelCount;
        
        i = 0;
        while (i < 7) {
            if (i == 6) {
                ruleName = "好朋友们";
            } else {
                ruleName = ruleText(FRIEND_MSG, "" + FRIEND_THRESHOLDS[i]);
            }
            
            if (FRIEND_THRESHOLDS[i] <= friendCount && FRIEND_THRESHOLDS[i] > lastFriendCount) {
                messageLine = "- " + ruleName + "/r/n";
                resultMessage = resultMessage + messageLine;
                unlockedCount++;
            }
            i++;
        }
        lastFriendCount = friendCount;
        
        // Reported only on the change from not given to given. gameGiven then follows
        // gameGivenFlag, so the gift is announced once.
        if (gameGivenFlag && !gameGiven) {
            resultMessage = resultMessage + "- 赠送礼物/r/n";
            unlockedCount++;
        }
        gameGiven = gameGivenFlag;
        
        i = 0;
        while (i < 8) {
            if (i == 7) {
                ruleName = "火眼金睛?";
            } else {
                ruleName = ruleText(WRONG_MSG, "" + WRONG_THRESHOLDS[i]);
            }
            
            if (WRONG_THRESHOLDS[i] <= wrongCount && WRONG_THRESHOLDS[i] > lastWrongCount) {
                messageLine = "- " + ruleName + "/r/n";
                resultMessage = resultMessage + messageLine;
                unlockedCount++;
            }
            i++;
        }
        lastWrongCount = wrongCount;
        
        i = 0;
        while (i < 12) {
            if (i == 11) {
                ruleName = "优等生";
            } else {
                ruleName = ruleText(SCORE_MSG, "" + SCORE_THRESHOLDS[i]);
            }
            
            // GameData.getScore is read on every iteration and once more for the snapshot. If it
            // changed between calls, the snapshot could differ from the value the thresholds were
            // tested against.
            if (SCORE_THRESHOLDS[i] <= GameData.getScore() && SCORE_THRESHOLDS[i] > score) {
                messageLine = "- " + ruleName + "/r/n";
                resultMessage = resultMessage + messageLine;
                unlockedCount++;
            }
            i++;
        }
        score = GameData.getScore();
        
        // Saves every snapshot so reported achievements stay reported after a restart. The save
        // result is not checked, so a failed write still returns the count.
        saveAchievements();
        
        // The header gives the new-achievement count followed by ten times that count, e.g. 3 new
        // achievements give 3 and 30. This is text only; no counter is changed here.
        String finalMessage = unlockedCount + "项新达成成就，获得" + unlockedCount * 10 + "个曲奇./r/n完成的成就/r/n" + resultMessage;
        
        // A negative maxLength is raised to 1, which makes the substring below empty.
        if (maxLength < 0) {
            maxLength = 1;
        }
        
        // Keeps at most maxLength minus one characters. A 250-character report with maxLength 100
        // is cut to its first 99 characters.
        lastMessage = finalMessage.substring(0, MathUtil.min(finalMessage.length(), maxLength - 1));
        return unlockedCount;
    }
    
    // the rule text with its "%d" / "%s" replaced by the value
    static String ruleText(String rule, String value) {
        // The rule must contain a % followed by one format letter; both characters are replaced.
        // For WOOD_MSG and value "10", the text before % is followed by 10 and then by the text
        // after %d.
        int at = rule.indexOf('%');
        return rule.substring(0, at) + value + rule.substring(at + 2);
    }
    
    /**
     * Appends every achievement line to textWrapper and writes a matching color into colorArray at
     * the same index. Reached entries get UNLOCKED_COLOR and the rest LOCKED_COLOR. The 19 groups
     * hold 154 entries plus 18 blank separators, so colorArray needs at least 172 slots. Colors
     * come from the stored snapshots, so progress since the last report is not shown.
     */
    static void fillAchievementList(TextWrapper textWrapper, int[] colorArray) {
        String displayText = "";
        String achievementLine = "";
        int entryIndex = 0;
        int ruleIndex = 0;
        
        while (ruleIndex < 12) {
            if (ruleIndex == 11) {
                displayText = "名画鉴赏家";
            } else {
                displayText = ruleText(FIND_PICTURE_MSG, "" + PICTURE_THRESHOLDS[ruleIndex]);
            }
            textWrapper.addLine(displayText);
            // Tested against the snapshot rather than pictureCount, matching what
            // buildUnlockMessage has already announced.
            if (PICTURE_THRESHOLDS[ruleIndex] <= lastPictureCount) {
                colorArray[entryIndex] = UNLOCKED_COLOR;
            } else {
                colorArray[entryIndex] = LOCKED_COLOR;
            }
            ruleIndex++;
            entryIndex++;
        }
        
        // The blank separator takes one text line, and entryIndex is advanced past its color slot
        // so text and colors stay aligned. That slot is left as the caller filled it. The
        // LOCKED_COLOR preset lands on the next group's first slot, which the loop then
        // overwrites.
        achievementLine = "";
        textWrapper.addLine(achievementLine);
        entryIndex++;
        colorArray[entryIndex] = LOCKED_COLOR;
        ruleIndex = 0;
        
        while (ruleIndex < 8) {
            if (ruleIndex == 7) {
                displayText = "数学教授";
            } else {
                displayText = ruleText(FORMULA_MSG, "" + FORMULA_THRESHOLDS[ruleIndex]);
            }
            textWrapper.addLine(displayText);
            if (FORMULA_THRESHOLDS[ruleIndex] <= lastLbCount) {
                colorArray[entryIndex] = UNLOCKED_COLOR;
            } else {
                colorArray[entryIndex] = LOCKED_COLOR;
            }
            ruleIndex++;
            entryIndex++;
        }
        
        achievementLine = "";
        textWrapper.addLine(achievementLine);
        entryIndex++;
        colorArray[entryIndex] = LOCKED_COLOR;
        ruleIndex = 0;
        
        while (ruleIndex < 8) {
            if (ruleIndex == 7) {
                displayText = "真·色彩无双";
            } else {
                displayText = ruleText(COLOR_MSG, "" + COLOR_THRESHOLDS[ruleIndex]);
            }
            textWrapper.addLine(displayText);
            if (COLOR_THRESHOLDS[ruleIndex] <= lastRbCount) {
                colorArray[entryIndex] = UNLOCKED_COLOR;
            } else {
                colorArray[entryIndex] = LOCKED_COLOR;
            }
            ruleIndex++;
            entryIndex++;
        }
        
        achievementLine = "";
        textWrapper.addLine(achievementLine);
        entryIndex++;
        colorArray[entryIndex] = LOCKED_COLOR;
        ruleIndex = 0;
        
        while (ruleIndex < 9) {
            if (ruleIndex == 8) {
                displayText = "找到出错的图片 爱好者";
            } else {
                displayText = ruleText(BOARD_MSG, "" + BOARD_THRESHOLDS[ruleIndex]);
            }
            textWrapper.addLine(displayText);
            // Uses packDownCount, the opened-pack count saved by the last report, since this
            // method does not recount packs.
            if (BOARD_THRESHOLDS[ruleIndex] <= packDownCount) {
                colorArray[entryIndex] = UNLOCKED_COLOR;
            } else {
                colorArray[entryIndex] = LOCKED_COLOR;
            }
            ruleIndex++;
            entryIndex++;
        }
        
        achievementLine = "";
        textWrapper.addLine(achievementLine);
        entryIndex++;
        colorArray[entryIndex] = LOCKED_COLOR;
        boolean allUnlocked = true;
        ruleIndex = 0;
        
        // Character lines use the names from CharacterStore and the reported flags, not live
        // purchase state.
        while (ruleIndex < 5) {
            displayText = ruleText(CHARIC_MSG, CharacterStore.getCharacter(ruleIndex).nameB);
            textWrapper.addLine(displayText);
            if (charicUnlocked[ruleIndex]) {
                colorArray[entryIndex] = UNLOCKED_COLOR;
            } else {
                colorArray[entryIndex] = LOCKED_COLOR;
                allUnlocked = false;
            }
            ruleIndex++;
            entryIndex++;
        }
        
        // The title entry is colored as reached only when all five character flags are set. The
        // post-increment keeps its color slot aligned with its text line.
        displayText = "人物总动员";
        textWrapper.addLine(displayText);
        if (allUnlocked) {
            colorArray[entryIndex++] = UNLOCKED_COLOR;
        } else {
            colorArray[entryIndex++] = LOCKED_COLOR;
        }
        
        achievementLine = "";
        textWrapper.addLine(achievementLine);
        entryIndex++;
        colorArray[entryIndex] = LOCKED_COLOR;
        ruleIndex = 0;
        
        while (ruleIndex < 10) {
            if (ruleIndex == 9) {
                displayText = "剑神";
            } else {
                displayText = ruleText(WOOD_MSG, "" + WOOD_THRESHOLDS[ruleIndex]);
            }
            textWrapper.addLine(displayText);
            if (WOOD_THRESHOLDS[ruleIndex] <= lastDummyCount) {
                colorArray[entryIndex] = UNLOCKED_COLOR;
            } else {
                colorArray[entryIndex] = LOCKED_COLOR;
            }
            ruleIndex++;
            entryIndex++;
        }
        
        achievementLine = "";
        textWrapper.addLine(achievementLine);
        entryIndex++;
        colorArray[entryIndex] = LOCKED_COLOR;
        ruleIndex = 0;
        
        while (ruleIndex < 10) {
            if (ruleIndex == 9) {
                displayText = "破冰战士";
            } else {
                displayText = ruleText(ICE_MSG, "" + ICE_THRESHOLDS[ruleIndex]);
            }
            textWrapper.addLine(displayText);
            if (ICE_THRESHOLDS[ruleIndex] <= lastIceCount) {
                colorArray[entryIndex] = UNLOCKED_COLOR;
            } else {
                colorArray[entryIndex] = LOCKED_COLOR;
            }
            ruleIndex++;
            entryIndex++;
        }
        
        achievementLine = "";
        textWrapper.addLine(achievementLine);
        entryIndex++;
        colorArray[entryIndex] = LOCKED_COLOR;
        ruleIndex = 0;
        
        while (ruleIndex < 7) {
            if (ruleIndex == 6) {
                displayText = "不吃兔子的大灰狼";
            } else {
                displayText = ruleText(RABBIT_MSG, "" + RABBIT_THRESHOLDS[ruleIndex]);
            }
            textWrapper.addLine(displayText);
            if (RABBIT_THRESHOLDS[ruleIndex] <= lastMonsterCount) {
                colorArray[entryIndex] = UNLOCKED_COLOR;
            } else {
                colorArray[entryIndex] = LOCKED_COLOR;
            }
            ruleIndex++;
            entryIndex++;
        }
        
        achievementLine = "";
        textWrapper.addLine(achievementLine);
        entryIndex++;
        colorArray[entryIndex] = LOCKED_COLOR;
        ruleIndex = 0;
        
        while (ruleIndex < 8) {
            if (ruleIndex == 7) {
                displayText = "超级保洁员";
            } else {
                displayText = ruleText(CLEAN_MSG, "" + CLEAN_THRESHOLDS[ruleIndex]);
            }
            textWrapper.addLine(displayText);
            if (CLEAN_THRESHOLDS[ruleIndex] <= lastFootprintCount) {
                colorArray[entryIndex] = UNLOCKED_COLOR;
            } else {
                colorArray[entryIndex] = LOCKED_COLOR;
            }
            ruleIndex++;
            entryIndex++;
        }
        
        achievementLine = "";
        textWrapper.addLine(achievementLine);
        entryIndex++;
        colorArray[entryIndex] = LOCKED_COLOR;
        ruleIndex = 0;
        
        while (ruleIndex < 7) {
            if (ruleIndex == 6) {
                displayText = "吃不完!就是吃不完!";
            } else {
                displayText = ruleText(WONDER_MSG, "" + WONDER_THRESHOLDS[ruleIndex]);
            }
            textWrapper.addLine(displayText);
            if (WONDER_THRESHOLDS[ruleIndex] <= lastCookieCount) {
                colorArray[entryIndex] = UNLOCKED_COLOR;
            } else {
                colorArray[entryIndex] = LOCKED_COLOR;
            }
            ruleIndex++;
            entryIndex++;
        }
        
        achievementLine = "";
        textWrapper.addLine(achievementLine);
        entryIndex++;
        colorArray[entryIndex] = LOCKED_COLOR;
        ruleIndex = 0;
        
        while (ruleIndex < 7) {
            if (ruleIndex == 6) {
                displayText = "黄帝般的生活";
            } else {
                displayText = ruleText(BONUS_MSG, "" + BONUS_THRESHOLDS[ruleIndex]);
            }
            textWrapper.addLine(displayText);
            if (BONUS_THRESHOLDS[ruleIndex] <= lastBonusCount) {
                colorArray[entryIndex] = UNLOCKED_COLOR;
            } else {
                colorArray[entryIndex] = LOCKED_COLOR;
            }
            ruleIndex++;
            entryIndex++;
        }
        
        achievementLine = "";
        textWrapper.addLine(achievementLine);
        entryIndex++;
        colorArray[entryIndex] = LOCKED_COLOR;
        ruleIndex = 0;
        
        while (ruleIndex < 11) {
            if (ruleIndex == 10) {
                displayText = "找茬英雄!";
            } else {
                displayText = ruleText(MEDAL_MSG, "" + MEDAL_THRESHOLDS[ruleIndex]);
            }
            textWrapper.addLine(displayText);
            // medalCount holds the three-score total from the last report, not a count of medals.
            if (MEDAL_THRESHOLDS[ruleIndex] <= medalCount) {
                colorArray[entryIndex] = UNLOCKED_COLOR;
            } else {
                colorArray[entryIndex] = LOCKED_COLOR;
            }
            ruleIndex++;
            entryIndex++;
        }
        
        achievementLine = "";
        textWrapper.addLine(achievementLine);
        entryIndex++;
        colorArray[entryIndex] = LOCKED_COLOR;
        ruleIndex = 0;
        
        while (ruleIndex < 11) {
            if (ruleIndex == 10) {
                displayText = "神一般的找茬冠军!";
            } else {
                displayText = ruleText(GOLD_MSG, "" + GOLD_THRESHOLDS[ruleIndex]);
            }
            textWrapper.addLine(displayText);
            if (GOLD_THRESHOLDS[ruleIndex] <= goldMedalCount) {
                colorArray[entryIndex] = UNLOCKED_COLOR;
            } else {
                colorArray[entryIndex] = LOCKED_COLOR;
            }
            ruleIndex++;
            entryIndex++;
        }
        
        achievementLine = "";
        textWrapper.addLine(achievementLine);
        entryIndex++;
        colorArray[entryIndex] = LOCKED_COLOR;
        ruleIndex = 0;
        
        while (ruleIndex < 4) {
            if (ruleIndex == 3) {
                displayText = "美丽新世界";
            } else {
                displayText = ruleText(SCENE_MSG, "" + SCENE_THRESHOLDS[ruleIndex]);
            }
            textWrapper.addLine(displayText);
            if (SCENE_THRESHOLDS[ruleIndex] <= skinCount) {
                colorArray[entryIndex] = UNLOCKED_COLOR;
            } else {
                colorArray[entryIndex] = LOCKED_COLOR;
            }
            ruleIndex++;
            entryIndex++;
        }
        
        achievementLine = "";
        textWrapper.addLine(achievementLine);
        entryIndex++;
        colorArray[entryIndex] = LOCKED_COLOR;
        ruleIndex = 0;
        
        while (ruleIndex < 8) {
            if (ruleIndex == 7) {
                displayText = "超级完美!";
            } else {
                displayText = ruleText(PERFECT_MSG, "" + PERFECT_THRESHOLDS[ruleIndex]);
            }
            textWrapper.addLine(displayText);
            if (PERFECT_THRESHOLDS[ruleIndex] <= perfectCount) {
                colorArray[entryIndex] = UNLOCKED_COLOR;
            } else {
                colorArray[entryIndex] = LOCKED_COLOR;
            }
            ruleIndex++;
            entryIndex++;
        }
        
        achievementLine = "";
        textWrapper.addLine(achievementLine);
        entryIndex++;
        colorArray[entryIndex] = LOCKED_COLOR;
        ruleIndex = 0;
        
        while (ruleIndex < 7) {
            if (ruleIndex == 6) {
                displayText = "好朋友们";
            } else {
                displayText = ruleText(FRIEND_MSG, "" + FRIEND_THRESHOLDS[ruleIndex]);
            }
            textWrapper.addLine(displayText);
            if (FRIEND_THRESHOLDS[ruleIndex] <= lastFriendCount) {
                colorArray[entryIndex] = UNLOCKED_COLOR;
            } else {
                colorArray[entryIndex] = LOCKED_COLOR;
            }
            ruleIndex++;
            entryIndex++;
        }
        
        achievementLine = "";
        textWrapper.addLine(achievementLine);
        entryIndex++;
        colorArray[entryIndex] = LOCKED_COLOR;
        // The gift entry is a single line after its separator, colored from gameGiven, the
        // reported flag, and not from gameGivenFlag.
        displayText = "赠送礼物";
        textWrapper.addLine(displayText);
        if (gameGiven) {
            colorArray[entryIndex++] = UNLOCKED_COLOR;
        } else {
            colorArray[entryIndex++] = LOCKED_COLOR;
        }
        
        achievementLine = "";
        textWrapper.addLine(achievementLine);
        entryIndex++;
        colorArray[entryIndex] = LOCKED_COLOR;
        ruleIndex = 0;
        
        while (ruleIndex < 8) {
            if (ruleIndex == 7) {
                displayText = "火眼金睛?";
            } else {
                displayText = ruleText(WRONG_MSG, "" + WRONG_THRESHOLDS[ruleIndex]);
            }
            textWrapper.addLine(displayText);
            if (WRONG_THRESHOLDS[ruleIndex] <= lastWrongCount) {
                colorArray[entryIndex] = UNLOCKED_COLOR;
            } else {
                colorArray[entryIndex] = LOCKED_COLOR;
            }
            ruleIndex++;
            entryIndex++;
        }
        
        achievementLine = "";
        textWrapper.addLine(achievementLine);
        entryIndex++;
        colorArray[entryIndex] = LOCKED_COLOR;
        ruleIndex = 0;
        
        while (ruleIndex < 12) {
            if (ruleIndex == 11) {
                displayText = "优等生";
            } else {
                displayText = ruleText(SCORE_MSG, "" + SCORE_THRESHOLDS[ruleIndex]);
            }
            textWrapper.addLine(displayText);
            // score is the game score recorded by the last report, so the last line here is
            // reached at 300000 or more.
            if (SCORE_THRESHOLDS[ruleIndex] <= score) {
                colorArray[entryIndex] = UNLOCKED_COLOR;
            } else {
                colorArray[entryIndex] = LOCKED_COLOR;
            }
            ruleIndex++;
            entryIndex++;
        }
    }
    
    /**
     * Counts reached achievements from the stored snapshots, up to 154 in total. Characters are
     * counted from CharacterStore.isBought rather than the reported flags, so a character bought
     * since the last report is already included here.
     */
    static int countUnlocked() {
        int unlockedCount = 0;
        int i = 0;
        
        while (i < 12) {
            if (PICTURE_THRESHOLDS[i] <= lastPictureCount) {
                unlockedCount++;
            }
            i++;
        }
        
        i = 0;
        while (i < 8) {
            if (FORMULA_THRESHOLDS[i] <= lastLbCount) {
                unlockedCount++;
            }
            i++;
        }
        
        i = 0;
        while (i < 8) {
            if (COLOR_THRESHOLDS[i] <= lastRbCount) {
                unlockedCount++;
            }
            i++;
        }
        
        i = 0;
        while (i < 9) {
            if (BOARD_THRESHOLDS[i] <= packDownCount) {
                unlockedCount++;
            }
            i++;
        }
        
        boolean allUnlocked = true;
        i = 0;
        
        while (i < 5) {
            if (CharacterStore.isBought(i)) {
                unlockedCount++;
            } else {
                allUnlocked = false;
            }
            i++;
        }
        
        // Unlike buildUnlockMessage, this adds the character title whenever all five are bought,
        // with no need for a new purchase in the same call.
        if (allUnlocked) {
            unlockedCount++;
        }
        
        i = 0;
        while (i < 10) {
            if (WOOD_THRESHOLDS[i] <= lastDummyCount) {
                unlockedCount++;
            }
            i++;
        }
        
        i = 0;
        while (i < 10) {
            if (ICE_THRESHOLDS[i] <= lastIceCount) {
                unlockedCount++;
            }
            i++;
        }
        
        i = 0;
        while (i < 7) {
            if (RABBIT_THRESHOLDS[i] <= lastMonsterCount) {
                unlockedCount++;
            }
            i++;
        }
        
        i = 0;
        while (i < 8) {
            if (CLEAN_THRESHOLDS[i] <= lastFootprintCount) {
                unlockedCount++;
            }
            i++;
        }
        
        i = 0;
        while (i < 7) {
            if (WONDER_THRESHOLDS[i] <= lastCookieCount) {
                unlockedCount++;
            }
            i++;
        }
        
        i = 0;
        while (i < 7) {
            if (BONUS_THRESHOLDS[i] <= lastBonusCount) {
                unlockedCount++;
            }
            i++;
        }
        
        i = 0;
        while (i < 11) {
            if (MEDAL_THRESHOLDS[i] <= medalCount) {
                unlockedCount++;
            }
            i++;
        }
        
        i = 0;
        while (i < 11) {
            if (GOLD_THRESHOLDS[i] <= goldMedalCount) {
                unlockedCount++;
            }
            i++;
        }
        
        i = 0;
        while (i < 4) {
            if (SCENE_THRESHOLDS[i] <= skinCount) {
                unlockedCount++;
            }
            i++;
        }
        
        i = 0;
        while (i < 8) {
            if (PERFECT_THRESHOLDS[i] <= perfectCount) {
                unlockedCount++;
            }
            i++;
        }
        
        i = 0;
        while (i < 7) {
            if (FRIEND_THRESHOLDS[i] <= lastFriendCount) {
                unlockedCount++;
            }
            i++;
        }
        
        // The gift counts only once reported, since gameGiven, not gameGivenFlag, is tested.
        if (gameGiven) {
            unlockedCount++;
        }
        
        i = 0;
        while (i < 8) {
            if (WRONG_THRESHOLDS[i] <= lastWrongCount) {
                unlockedCount++;
            }
            i++;
        }
        
        i = 0;
        while (i < 12) {
            if (SCORE_THRESHOLDS[i] <= score) {
                unlockedCount++;
            }
            i++;
        }
        
        return unlockedCount;
    }
}
