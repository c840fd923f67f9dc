class PlayerState {
    boolean loaded;
    Point2 stats = new Point2();
    boolean enabled;
    Point2 inventory = new Point2();
    long lastSaved;
    Position progress = new Position();
    int dirty;
    boolean changed;
}
