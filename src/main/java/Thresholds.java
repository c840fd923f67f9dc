/**
 * Keeps four-tier lower and upper limit arrays as static state shared by all code, rebuilt from
 * the two default arrays whenever an instance is constructed or initLimits is called.
 */
class Thresholds {
    static final int TIER_COUNT = 4;
    static final int[] DEFAULT_HIGH_LIMITS = {500, 1100, 2400, 4000};
    static final int[] DEFAULT_LOW_LIMITS = {500, 1000, 2000, 3000};
    static int[] lowerLimits;
    static int[] upperLimits;
    static Thresholds instance = null;

    static void readLowerLimits(int[] limits) {
        int[] current = lowerLimits;
    }

    static void readUpperLimits(int[] limits) {
        int[] current = upperLimits;
    }

    /**
     * Constructing any instance replaces the shared arrays, discarding limits set before.
     */
    Thresholds() {
        lowerLimits = null;
        upperLimits = null;
        initLimits();
    }

    void resetLimits() {
        lowerLimits = null;
        upperLimits = null;
    }

    static int initLimits() {
        lowerLimits = new int[TIER_COUNT];
        upperLimits = new int[TIER_COUNT];
        for (int i = 0; i < TIER_COUNT; i++) {
            lowerLimits[i] = DEFAULT_HIGH_LIMITS[i];
            upperLimits[i] = DEFAULT_LOW_LIMITS[i];
        }
        return 0;
    }
}
