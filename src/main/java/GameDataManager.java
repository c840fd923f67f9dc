/**
 * Holds the game's shared data. initAll builds each singleton manager, and releaseAll nulls that
 * same set. loadLevel selects a pack by building a PackLoader for its slot data and a
 * PackInfoManager for its item info. The static accessors forward to the static levelManager, so
 * they need loadLevel to have run since the last reset. setSelectedIndex maps the pack id to
 * Config.tableSet before loading that pack.
 */
class GameDataManager {
    void releaseAll() {
        levelManager = null;
        levelData = null;
        AchieveManager.instance = null;
        SaveData.instance = null;
        HelpManager.instance = null;
        GameData.instance = null;
        Thresholds.instance = null;
        Settings2.instance = null;
        SkinManager.instance = null;
        CharacterStore.instance = null;
        PackManager.instance = null;
        PackList.instance = null;
    }

    static boolean initAll() {
        // PackList is built first because PackManager.load (through initDefaults) and
        // PackManager.refresh both read PackList.getPackFile.
        PackList.instance = new PackList();
        PackList.instance.loadPackList("pack_list.txt");
        PackManager.instance = new PackManager();
        PackManager.instance.load("pack_list_info.txt");
        // refresh adds any pack that PackList lists but pack_list_info lacks, then writes the file
        // back.
        PackManager.instance.refresh();
        CharacterStore.instance = new CharacterStore();
        CharacterStore.instance.load();
        SkinManager.instance = new SkinManager();
        SkinManager.instance.loadSkins();
        Settings2.instance = new Settings2();
        Thresholds.instance = new Thresholds();
        GameData.instance = new GameData();
        HelpManager.instance = new HelpManager();
        SaveData.instance = new SaveData();
        AchieveManager.instance = new AchieveManager();
        return true;
    }

    void setSelectedIndex(int packId) {
        // Example: packId 2 sets tableSet 3, while 0 or any id other than 1 and 2 falls to
        // tableSet 1.
        switch (packId) {
            case 1:
                Config.tableSet = 2;
                break;
            case 2:
                Config.tableSet = 3;
                break;
            default:
                Config.tableSet = 1;
                break;
        }
        setStage(packId);
    }

    void setStage(int i) {
        // reset drops the previous pack's loader and info before loadLevel replaces them.
        reset();
        loadLevel(i);
    }

    static int getCurrentLevel() {
        return currentLevel;
    }

    static boolean loadAll() {
        return levelManager.canAddSlot();
    }

    int getStage() {
        return levelManager.getCurrentStage();
    }

    static void setSlotValue(int value) {
        levelManager.setSlotValue(value);
    }

    static byte getState() {
        return levelManager.currentSlotByte();
    }

    static boolean isFinished() {
        return levelManager.isCurrentSlotReady();
    }

    void updateLevel(int stageIndex) {
        levelManager.setCurrentStage(stageIndex);
    }

    void loadLevel(int level) {
        currentLevel = level;
        // The PackList string for this level, read with an empty default and a 256 limit, is
        // handed to loadByMode together with the level number.
        String availableLevels = PackList.instance.getPackString(currentLevel, "", 256);
        levelManager = new PackLoader();
        levelManager.loadByMode(currentLevel, availableLevels);
        levelData = new PackInfoManager();
        levelData.loadPack(currentLevel);
    }

    PackLoader getLevelManager() {
        return levelManager;
    }

    // the finds saved in the rounds are marked in the pack info
    void flush() {
        // Each saved node's block supplies kind, flags, values and size, and levelData must
        // already have been loaded by loadLevel.
        for (GameObject node = SaveData.saveCookies.getHead(); node != null; node = SaveData.saveCookies.getNext(node)) {
            levelData.markItems(node.block.kind, node.block.flags, node.block.values, node.block.size);
        }
    }

    PackInfoManager getLevelData() {
        return levelData;
    }

    LevelData2 getGameState() {
        return levelManager.currentSlot();
    }

    StageData getLevel(byte level) {
        return levelManager.currentSlotPart(level);
    }

    void reset() {
        if (levelManager != null)
            levelManager = null;
        levelData = null;
        currentLevel = 0;
    }

    GameDataManager() {
        buffer = new char[256];
    }

    static PackLoader levelManager;
    PackInfoManager levelData;
    char buffer[];
    static int currentLevel = 0;
    static final int BUFFER_LIMIT = 2000;
}
