/**
 * Plain holder of four edge values and a padding value, with no behavior.
 */
class Rect3 {

    int left;
    int top;
    int right;
    int bottom;
    int padding;
}
