class PackSlot {
    Point2 header = new Point2();
    int length;
    int offset;
    AnimationPlayer bounds = new AnimationPlayer();
}
