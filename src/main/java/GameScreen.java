/**
 * Holds a base screen whose input, update and paint methods do nothing and return 0, and whose
 * pickHintPoint returns null, with static state shared by all instances: the owner, a
 * round-cleared flag, a 3 by 2 level table and a frame counter. Building any instance resets the
 * static owner to null, so an owner set earlier is lost.
 */
class GameScreen {
    static int[][] levelTable = new int[3][2];
    static int frameCount = 0;
    static GameScreen2 owner;
    Hero pointerCursor;
    static boolean roundCleared;

    void releaseImages() {
    }

    void setPointerCursor(Hero pointerCursor) {
        this.pointerCursor = pointerCursor;
    }

    void onEnter(StageData stageData) {
    }

    void setRoundCleared(boolean cleared) {
        GameScreen.roundCleared = cleared;
    }

    boolean isRoundCleared() {
        return roundCleared;
    }

    void onOutcomeShown() {
    }

    Point2 pickHintPoint() {
        return null;
    }

    int hitTest(Point2 point) {
        return 0;
    }

    GameScreen() {
        owner = null;
        pointerCursor = null;
    }

    void setOwner(GameScreen2 owner) {
        GameScreen.owner = owner;
    }

    int onKey(Tally2 event) {
        return 0;
    }

    int onPointer(IntTriple pointer) {
        return 0;
    }

    int update() {
        return 0;
    }

    int onPaint(int x, int y) {
        return 0;
    }
}
