class PackSlot {
    Point2 header = new Point2();
    int length;
    int kind;
    AnimationPlayer bounds = new AnimationPlayer();
}
