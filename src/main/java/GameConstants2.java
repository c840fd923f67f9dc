/**
 * Shares constants through an interface, where every field is implicitly public static final, so
 * implementing classes can use the names unqualified.
 */
interface GameConstants2 {


    boolean debugMode = false;
    boolean testMode = false;
    boolean muted = false;


    String supportPhone = "0000000000";

    int versionCode = 101;


    int stateIdle = 0;
    int stateRunning = 1;
    int statePaused = 2;
    int stateOver = 3;


    /**
     * These two tables hold four entries each, so a level index must stay between 0 and 3.
     */
    int[] levelTimes = {1500, 1600, 1700, 1800};
    int[] levelSpeeds = {500, 600, 700, 800};


    int typeNormal = 0;
    int typeFast = 1;
    int typeSlow = 2;
    int typeStrong = 3;
    int typeBoss = 4;


    /**
     * These tables have five entries, unlike the four-entry tables, so their valid indexes differ.
     */
    int[] levelScores = {2500, 2500, 2500, 2300, 2300};
    int[] levelPoints = {500, 500, 500, 300, 300};


    int itemNone = 0;
    int itemShield = 1;
    int itemBomb = 2;
    int itemFreeze = 3;

    /**
     * Three parallel four-entry tables, read with the same index.
     */
    int[] bonusTimes = {3050, 3100, 3200, 3300};
    int[] bonusScores = {500, 1000, 2000, 3000};
    int[] bonusLimits = {500, 1100, 2400, 4000};

    int resultWin = 0;


    int gridSize = 50;


    int screenWidth = 240;
    int screenHeight = 260;
    int cellSize = 50;
    int halfCell = 260;
    int itemSize = 51;
    int barHeight = 181;
}
