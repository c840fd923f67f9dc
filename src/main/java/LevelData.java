/**
 * Groups a Bounds, an int tile array and a byte flag array; all start null.
 */
class LevelData {

    Bounds board;
    int tiles[];
    byte flags[];
}
