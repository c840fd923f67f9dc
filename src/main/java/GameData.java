/**
 * Holds the game's settings and scores in static fields shared by the whole program, with plain
 * static accessors around them. Constructing an instance resets every field to its default and
 * then calls loadData. That call overwrites timeLimit, score and the three best scores from
 * "save_data.sav" when a record is read back. saveData writes the same five ints, so both methods
 * must keep one layout: timeLimit at offset 0, score at 4, and bestScores at 8, 12 and 16. Because
 * the fields are static, a second construction resets settings already changed in memory.
 * setStarted and isStarted are instance methods even though they touch the shared static flag.
 */
class GameData {
    static int timeLimit;

    // 游戏设置
    static String nickname = "";
    static String club = "";
    static boolean soundOn;
    static boolean musicOn;

    // 当前分数
    static int score;
    /**
     * Read and written at offsets 8, 12 and 16 of the save record. setBestScores replaces the
     * array itself, and later loads and saves use slots 0 to 2 of whatever array was passed in.
     */
    static int[] bestScores = new int[3];

    static long playTime;
    // 曲奇
    static int cash;
    static boolean vibrate;
    static boolean hintsEnabled;
    static boolean started;
    static boolean bonusActive;
    static boolean debugMode;
    static boolean tutorialShown;
    static GameData instance = null;
    // 曲奇key
    static final String CASH_KEY = "my_cash";
    // 昵称key
    static final String NICKNAME_KEY = "my_nickname";
    // 俱乐部key
    static final String CLUB_KEY = "my_club";
    static final String FIRST_LB_KEY = "first_lb";
    static final String FIRST_RB_KEY = "first_rb";
    // 总共得分
    static final String TOTAL_SCORE_KEY = "total_score";
    static final String MEDAL_CNT_KEY = "medal_cnt";
    static final String PLAY_BONUS_TIME_KEY = "play_bonus_time";
    static final String EAT_SULK_CASH_KEY = "eat_sulk_cash";
    static final String FIRST_EAT_COOKIE_KEY = "first_eat_cookie";
    static final String FIRST_TRIPPLE_KEY = "first_tripple";
    // 第一次执行
    static final String FIRST_EXECUTE_KEY = "first_execute";
    static final String PASS_VALIDATION_KEY = "pass_validation";
    static final String PASS_AGREEMENT_SMS_KEY = "pass_agreement_sms";
    // 显示prologue
    static final String SHOW_PROLOGUE_KEY = "show_prologue";
    // 默认昵称
    static final String NICKNAME_DEFAULT = " \u05f8   ";
    // 默认俱乐部
    static final String CLUB_DEFAULT = " \u05fa?";

    static int getTimeLimit() {
        return timeLimit;
    }

    static void setTimeLimit(int timeLimit) {
        GameData.timeLimit = timeLimit;
    }

    static void setSoundOn(boolean soundOn) {
        GameData.soundOn = soundOn;
    }

    static boolean isSoundOn() {
        return soundOn;
    }

    static void setMusicOn(boolean musicOn) {
        GameData.musicOn = musicOn;
    }

    static boolean isMusicOn() {
        return musicOn;
    }

    static void setScore(int score) {
        GameData.score = score;
    }

    static int getScore() {
        return score;
    }

    static void setBestScores(int[] bestScores) {
        GameData.bestScores = bestScores;
    }

    static int[] getBestScores() {
        return bestScores;
    }

    static long getPlayTime() {
        return playTime;
    }

    static void setCash(int cash) {
        GameData.cash = cash;
    }

    static int getCash() {
        return cash;
    }

    static void setVibrate(boolean vibrate) {
        GameData.vibrate = vibrate;
    }

    static boolean isVibrate() {
        return vibrate;
    }

    static void setHintsEnabled(boolean hintsEnabled) {
        GameData.hintsEnabled = hintsEnabled;
    }

    static boolean isHintsEnabled() {
        return hintsEnabled;
    }

    void setStarted(boolean started) {
        GameData.started = started;
    }

    boolean isStarted() {
        return started;
    }

    static void setBonusActive(boolean bonusActive) {
        GameData.bonusActive = bonusActive;
    }

    static boolean isBonusActive() {
        return bonusActive;
    }

    static void setDebugMode(boolean debugMode) {
        GameData.debugMode = debugMode;
    }

    static boolean isDebugMode() {
        return debugMode;
    }

    static void setTutorialShown(boolean tutorialShown) {
        GameData.tutorialShown = tutorialShown;
    }

    static boolean isTutorialShown() {
        return tutorialShown;
    }

    // 构造方法
    GameData() {
        // Default limit of 1200, which stands only when loadData finds no save record.
        timeLimit = 1200;
        // 初始音效
        soundOn = true;
        // 初始配乐
        musicOn = true;
        // 初始分数
        score = 0;
        // 初始曲奇
        cash = 0;
        // 初始是否振动
        vibrate = true;
        // 初始是否提示
        hintsEnabled = true;
        // 游戏初始
        started = true;
        // 游戏没有奖励时间
        bonusActive = false;
        // 非debug
        debugMode = false;
        tutorialShown = true;

        // 设置默认昵称
        nickname = NICKNAME_DEFAULT;
        // 设置默认俱乐部
        club = CLUB_DEFAULT;

        // Clears the current array in place instead of allocating a new one, so a reference
        // obtained earlier from getBestScores sees the zeros.
        for (int i = 0; i < 3; i++) {
            bestScores[i] = 0;
        }

        // Loading runs last so stored values win over the defaults set above. With no record the
        // defaults stand, and the 0 returned is not checked here.
        loadData();
    }

    // 读取游戏
    int loadData() {
        byte[] saveData = new RecordFile().readFile("save_data.sav");
        // A null result, or one shorter than 4 bytes, counts as no save: the method returns 0
        // without touching any field.
        if (saveData != null && saveData.length >= 4) {
            timeLimit = 0;
            // timeLimit is cleared before it is passed as the first argument of Bytes.readInt,
            // whose result then replaces it.
            timeLimit = Bytes.readInt(timeLimit, saveData, 0);
            // 总共得分和奖牌数 (0 in a record of the wallet alone)
            score = Bytes.readInt(score, saveData, 4);
            for (int i = 0; i < 3; i++) {
                bestScores[i] = Bytes.readInt(bestScores[i], saveData, 8 + i * 4);
            }
            // 成功
            return 1;
        }
        // 失败
        return 0;
    }

    // 保存游戏
    static int saveData() {
        RecordFile file = new RecordFile();
        String recordFileName = "save_data.sav";

        // Only the first 20 positions are written below, as five ints 4 positions apart. The
        // remaining positions keep Java's default zero char.
        char[] saveData = new char[128];
        Bytes.writeInt(timeLimit, saveData, 0);
        Bytes.writeInt(score, saveData, 4);
        for (int i = 0; i < 3; i++) {
            Bytes.writeInt(bestScores[i], saveData, 8 + i * 4);
        }

        // The whole buffer becomes the record, and its full length of 128 is passed as the size.
        file.writeFile(new String(saveData), recordFileName, saveData.length);
        // Returns 0 whatever the write did.
        return 0;
    }

    int saveGame() {
        // Instance-side entry to the static saveData, so holders of a GameData object can save
        // without a static call.
        return saveData();
    }

    // 设置昵称，最多保留19个字符
    static void setNickname(String nickname) {
        if (nickname == null) {
            return;
        }

        int nickLen = nickname.length();

        // Names of 20 or more characters are cut to their first 19. A 25-character name keeps 19,
        // and a 19-character name is kept whole. A null name leaves the stored one unchanged.
        if (nickLen >= 20) {
            nickLen = 19;
        }

        GameData.nickname = nickname.substring(0, nickLen);
    }

    // 检查昵称
    static int checkNickname(String nickname, int index) {
        if (nickname == null) {
            return -1;
        }

        // Returns 0 only when index is past the stored nickname's length. For example, with a
        // stored length of 5, index 6 gives 0 and index 5 gives -1. The passed string is only
        // checked for null, which gives -1.
        if (index > GameData.nickname.length()) {
            return 0;
        }

        return -1;
    }

    // 设置俱乐部
    static void setClub(String club) {
        if (club == null) {
            return;
        }

        int clubLen = club.length();

        // Unlike setNickname, no length cap is applied, so the whole string is stored.
        GameData.club = club.substring(0, clubLen);
    }

    // 检测俱乐部
    static int checkClub(String club, int index) {
        if (club == null) {
            // Unlike checkNickname, a null argument yields 0 here rather than -1.
            return 0;
        }

        if (index > GameData.club.length()) {
            return 0;
        }

        return -1;
    }
}
