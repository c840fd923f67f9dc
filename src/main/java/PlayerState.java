/**
 * Plain record: two points, a velocity, a spawn time, a tint and three flags.
 */
class PlayerState {
    boolean bigStar;
    Point2 starPos = new Point2();
    boolean homing;
    Point2 slotTarget = new Point2();
    long spawnTime;
    Position velocity = new Position();
    int tint;
    boolean bursting;
}
