/**
 * Plain mutable record of four int edges, an int layer and a flags byte, with no behavior.
 */
class BoundsBox {
    int left;
    int top;
    byte flags;
    int right;
    int bottom;
    int layer;
}
