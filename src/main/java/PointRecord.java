/**
 * Plain mutable holder of five int fields, with no behaviour of its own.
 */
class PointRecord {

    int showTime;
    int anchorX;
    int anchorY;
    int layerCount;
    int optionCount;
}
