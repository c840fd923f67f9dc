/**
 * Holds a rectangle as edge coordinates and as x, y, width and height.
 */
class Bounds2 {
	int left;
	int top;
	int right;
	int bottom;
	int x;
	int y;
	int width;
	int height;
}
