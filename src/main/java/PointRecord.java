class PointRecord {

    int pointX;
    int pointY;
    int pointTime;
    int pointFlags;
    int pointValue;
}
