/**
 * Pairs a Point2 location with an integer index, with no behaviour of its own.
 */
class ClickTarget {
	Point2 location;
	int index;
}
