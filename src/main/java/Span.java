// A position with four associated integer values.
class Span {
    Point2 pos;
    int last;
    int width;
    int first;
    int height;

    Span() {
        this.pos = new Point2();
    }
}
