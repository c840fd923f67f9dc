/**
 * Holds four edge positions plus a width and height as separately set ints.
 */
class Layout {
    int left;
    int top;
    int right;
    int bottom;
    int width;
    int height;
}
