/**
 * Plain holder of four int edges (left, top, right, bottom); nothing checks their order.
 */
class Region {
    int left, top, right, bottom;
}
