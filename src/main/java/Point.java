/**
 * Mutable x and y integer coordinates with no methods.
 */
class Point {
    int x;
    int y;
}
