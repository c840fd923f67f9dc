/**
 * Plain mutable holder of X and Y origin/extent pairs plus an integer flags field.
 */
class Bounds3 {
    int originX;
    int extentX;
    int originY;
    int extentY;
    int flags;
}
