/**
 * Data holder for one obstacle: an index, a bounds point, x/y speeds starting at zero, hits left,
 * and three animation players created up front.
 */
class ObstacleHolder
{

    ObstacleHolder()
    {
        bounds = new Point2();
        speedX = 0;
        speedY = 0;
        walkAnim = new AnimationPlayer();
        hitAnim = new AnimationPlayer();
        charicAnim = new AnimationPlayer();
    }

    int index;
    Point2 bounds;
    int speedX;
    int speedY;
    int hitsLeft;
    AnimationPlayer walkAnim;
    AnimationPlayer hitAnim;
    AnimationPlayer charicAnim;
}
