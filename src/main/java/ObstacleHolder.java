class ObstacleHolder
{

    ObstacleHolder()
    {
        bounds = new Point2();
        lastX = 0;
        lastY = 0;
        pointA = new AnimationPlayer();
        pointB = new AnimationPlayer();
        pointC = new AnimationPlayer();
    }

    int index;
    Point2 bounds;
    int lastX;
    int lastY;
    int flags;
    AnimationPlayer pointA;
    AnimationPlayer pointB;
    AnimationPlayer pointC;
}
