/**
 * Mutable integer 2D point that can be set outright with setXY or shifted by a delta with moveBy.
 */
class Point2 {

    int x;
    int y;

    Point2() {
        x = 0;
        y = 0;
    }

    Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    void setXY(int x, int y) {
        this.x = x;
        this.y = y;
    }

    void moveBy(int dx, int dy) {
        x += dx;
        y += dy;
    }

}
