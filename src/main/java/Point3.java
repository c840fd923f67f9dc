class Point3 {
    int x;
    int y;
    int z;
}
