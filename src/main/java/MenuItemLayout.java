/**
 * Mutable data holder with size, timestamp, position and top fields but no methods.
 */
class MenuItemLayout {
    int width;
    int height;
    long timestamp;
    /**
     * Created with the object, so position is never null after construction.
     */
    Point2 position = new Point2();
    int top;
}
