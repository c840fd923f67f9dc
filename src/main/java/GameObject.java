import javax.microedition.lcdui.Image;

class GameObject {
    GameObject parent;
    GameObject child;
    ItemInfo info;
    DataBlock animation;
    PlayerState motion;
    Span state;
    ObstacleHolder physics;
    BoundsBox view;
    String name;
    PackSlot body;
    ClickTarget tracker;
    MenuItemLayout timer;
    Image icon;
    Counter effect;

    GameObject() {
        info = new ItemInfo();
        animation = new DataBlock();
        motion = new PlayerState();
        physics = new ObstacleHolder();
    }
}
