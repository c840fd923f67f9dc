/**
 * Groups a slot's position, age and kind with its own AnimationPlayer, each instance creating both
 * objects.
 */
class PackSlot {
    Point2 position = new Point2();
    int age;
    int kind;
    AnimationPlayer animation = new AnimationPlayer();
}
