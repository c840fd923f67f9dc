/**
 * Four int edges of a rectangle, stored as left, top, bottom and right.
 */
class Rect2 {
    int left;
    int top;
    int bottom;
    int right;
}
