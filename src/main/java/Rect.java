/**
 * Axis-aligned rectangle stored as four edge coordinates. right and bottom are coordinates, except
 * in containsLoosely, which adds them to left and top. Corner and midpoint queries return new
 * Point2 objects. intersect, union and subtract take two rectangles and write the result into this
 * one, which may be a third object. A failed intersect or subtract zeroes every edge and returns
 * false. No method keeps left ≤ right except normalize, which swaps reversed edges.
 */
class Rect {
    int left;
    int top;
    int right;
    int bottom;

    /**
     * Default bounds run from (0,0) to (240,320).
     */
    Rect() {
        this.left = 0;
        this.top = 0;
        this.right = 240;
        this.bottom = 320;
    }

    Rect(int x1, int y1, int x2, int y2) {
        this.left = x1;
        this.top = y1;
        this.right = x2;
        this.bottom = y2;
    }

    void setBounds(int x1, int y1, int x2, int y2) {
        this.left = x1;
        this.top = y1;
        this.right = x2;
        this.bottom = y2;
    }

    int width() {
        return this.right - this.left;
    }

    int height() {
        return this.bottom - this.top;
    }

    Point2 topLeft() {
        return new Point2(this.left, this.top);
    }

    Point2 bottomRight() {
        return new Point2(this.right, this.bottom);
    }

    Point2 topRight() {
        return new Point2(this.right, this.top);
    }

    Point2 bottomLeft() {
        return new Point2(this.left, this.bottom);
    }

    Point2 center() {
        // The shift binds looser than subtraction, so the width is halved and rounded down for
        // positive sizes. With left 10 and right 21 this gives 10 + 5 = 15.
        int cx = this.left + (this.right - this.left >> 1);
        int cy = this.top + (this.bottom - this.top >> 1);
        return new Point2(cx, cy);
    }

    Point2 midLeft() {
        int x = this.left;
        int y = this.top + (this.bottom - this.top >> 1);
        return new Point2(x, y);
    }

    Point2 midRight() {
        int x = this.right;
        int y = this.top + (this.bottom - this.top >> 1);
        return new Point2(x, y);
    }

    Point2 midTop() {
        int x = this.left + (this.right - this.left >> 1);
        int y = this.top;
        return new Point2(x, y);
    }

    Point2 midBottom() {
        int x = this.left + (this.right - this.left >> 1);
        int y = this.bottom;
        return new Point2(x, y);
    }

    boolean contains(Point2 point) {
        // Edges are inclusive, so a point lying on the right or bottom edge counts as inside.
        return this.left <= point.x
                && point.x <= this.right
                && this.top <= point.y
                && point.y <= this.bottom;
    }

    boolean containsStrictly(Point2 point) {
        // Excludes all four edges. subtract uses this for its corner tests.
        return this.left < point.x
                && point.x < this.right
                && this.top < point.y
                && point.y < this.bottom;
    }

    boolean containsLoosely(Point2 point) {
        // Treats right and bottom as a width and height added to left and top. For
        // Rect(10,10,20,20) this accepts x from 10 to 30.
        int edgeRight = this.left + this.right;
        int edgeBottom = this.top + this.bottom;

        return this.left <= point.x
                && point.x <= edgeRight
                && this.top <= point.y
                && point.y <= edgeBottom;
    }

    void normalize() {
        int temp;

        if (this.left > this.right) {
            temp = this.left;
            this.left = this.right;
            this.right = temp;
        }

        if (this.top > this.bottom) {
            temp = this.top;
            this.top = this.bottom;
            this.bottom = temp;
        }
    }

    boolean intersect(Rect rectA, Rect rectB) {
        // Strict comparisons mean rectangles that only share an edge do not intersect.
        if (rectA.left < rectB.right
                && rectA.right > rectB.left
                && rectA.top < rectB.bottom
                && rectA.bottom > rectB.top) {
            // Takes the larger left and top and the smaller right and bottom. For example,
            // (0,0,10,10) and (5,5,20,20) give (5,5,10,10).
            this.left = rectA.left > rectB.left ? rectA.left : rectB.left;
            this.top = rectA.top > rectB.top ? rectA.top : rectB.top;
            this.right = rectA.right > rectB.right ? rectB.right : rectA.right;
            this.bottom = rectA.bottom > rectB.bottom ? rectB.bottom : rectA.bottom;
            return true;
        } else {
            this.bottom = 0;
            this.right = 0;
            this.top = 0;
            this.left = 0;
            return false;
        }
    }

    boolean union(Rect rectA, Rect rectB) {
        // Bounding box of both, and it always returns true. For example, (0,0,10,10) and
        // (5,5,20,20) give (0,0,20,20).
        this.left = rectA.left > rectB.left ? rectB.left : rectA.left;
        this.top = rectA.top > rectB.top ? rectB.top : rectA.top;
        this.right = rectA.right > rectB.right ? rectA.right : rectB.right;
        this.bottom = rectA.bottom > rectB.bottom ? rectA.bottom : rectB.bottom;
        return true;
    }

    boolean subtract(Rect rectA, Rect rectB) {
        // Inclusive comparisons, unlike intersect, so touching edges count as overlap here.
        boolean horizontalOverlap = rectA.left > rectB.left
                ? rectA.left <= rectB.right
                : rectA.right >= rectB.left;
        boolean verticalOverlap = rectA.top > rectB.top
                ? rectA.top <= rectB.bottom
                : rectA.bottom >= rectB.top;

        if (!horizontalOverlap || !verticalOverlap) {
            this.bottom = 0;
            this.right = 0;
            this.top = 0;
            this.left = 0;
            return false;
        }

        boolean[] corners = new boolean[4];
        corners[0] = rectB.containsStrictly(new Point2(rectA.left, rectA.top));
        corners[1] = rectB.containsStrictly(new Point2(rectA.right, rectA.top));
        corners[2] = rectB.containsStrictly(new Point2(rectA.left, rectA.bottom));
        corners[3] = rectB.containsStrictly(new Point2(rectA.right, rectA.bottom));

        // If any corner of A lies strictly inside B, the result is cleared and false is returned.
        for (int i = 0; i < corners.length; i++) {
            if (corners[i]) {
                this.bottom = 0;
                this.right = 0;
                this.top = 0;
                this.left = 0;
                return false;
            }
        }

        // Starts from A and then trims. Example: A(0,0,10,10) and B(-5,5,15,10) have no corner
        // inside. A's width of 10 is at most B's 20, and A.top 0 is not greater than 5, so the
        // result becomes (0,0,10,5). A's height of 10 exceeds B's 5, so no horizontal trim
        // follows.
        this.setBounds(rectA.left, rectA.top, rectA.right, rectA.bottom);
        if (rectA.width() <= rectB.width()) {
            if (rectA.top > rectB.top) {
                this.top = rectB.bottom;
                this.bottom = rectA.bottom;
            } else {
                this.top = rectA.top;
                this.bottom = rectB.top;
            }
        }

        // The horizontal trim can follow the vertical one. Both apply when A is no larger than B
        // in either dimension.
        if (rectA.height() <= rectB.height()) {
            if (rectA.left > rectB.left) {
                this.left = rectB.right;
                this.right = rectA.right;
            } else {
                this.left = rectA.left;
                this.right = rectB.left;
            }
        }

        return true;
    }

    void offset(int dx, int dy) {
        // Moves every edge, so width and height are unchanged.
        this.left += dx;
        this.right += dx;
        this.top += dy;
        this.bottom += dy;
    }

    void offset(Point2 point) {
        this.offset(point.x, point.y);
    }

    void offset(Position position) {
        this.offset(position.x, position.y);
    }

    void clear() {
        this.bottom = 0;
        this.right = 0;
        this.top = 0;
        this.left = 0;
    }

    boolean isEmptySize() {
        // True only when both width and height are ≤ 0. A rectangle 0 wide and 5 tall does not
        // count as empty here.
        return this.width() <= 0 && this.height() <= 0;
    }

    boolean isZero() {
        // All four edges must be ≤ 0, which a cleared rectangle satisfies.
        return this.left <= 0
                && this.top <= 0
                && this.right <= 0
                && this.bottom <= 0;
    }

    void inflate(int dx, int dy) {
        this.left -= dx;
        this.right += dx;
        this.top -= dy;
        this.bottom += dy;
    }

    void inflate(Position position) {
        this.left -= position.x;
        this.right += position.x;
        this.top -= position.y;
        this.bottom += position.y;
    }

    void inflateEdges(int dl, int dt, int dr, int db) {
        this.left -= dl;
        this.right += dr;
        this.top -= dt;
        this.bottom += db;
    }

    void inflate(Rect rect) {
        // The argument's edges are used as per-side amounts, not coordinates. Rect(1,2,3,4) grows
        // left by 1, top by 2, right by 3 and bottom by 4.
        this.left -= rect.left;
        this.right += rect.right;
        this.top -= rect.top;
        this.bottom += rect.bottom;
    }

    void deflate(int dx, int dy) {
        this.left += dx;
        this.right -= dx;
        this.top += dy;
        this.bottom -= dy;
    }

    void deflate(Position position) {
        this.left += position.x;
        this.right -= position.x;
        this.top += position.y;
        this.bottom -= position.y;
    }

    void deflateEdges(int dl, int dt, int dr, int db) {
        this.left += dl;
        this.right -= dr;
        this.top += dt;
        this.bottom -= db;
    }

    void deflate(Rect rect) {
        // Mirror of inflate(Rect): each edge of the argument shrinks the matching side by that
        // amount.
        this.left += rect.left;
        this.right -= rect.right;
        this.top += rect.top;
        this.bottom -= rect.bottom;
    }
}
