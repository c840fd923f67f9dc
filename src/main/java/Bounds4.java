/**
 * Holds six integer edge and size values; nothing ties width or height to the edges.
 */
class Bounds4 {
    int left;
    int top;
    int right;
    int bottom;
    int width;
    int height;
}
