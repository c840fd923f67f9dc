/**
 * Plain holder of four integer edge values, all starting at zero.
 */
class Offset {
    int left;
    int top;
    int right;
    int bottom;
}
