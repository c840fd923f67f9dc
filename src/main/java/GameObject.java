import javax.microedition.lcdui.Image;

class GameObject {
    GameObject parent;
    GameObject child;
    ItemInfo info;
    DataBlock animation;
    PlayerState playerState;
    Span state;
    ObstacleHolder holder;
    BoundsBox view;
    String name;
    PackSlot body;
    ClickTarget clickTarget;
    MenuItemLayout timer;
    Image icon;
    Counter effect;

    GameObject() {
        info = new ItemInfo();
        animation = new DataBlock();
        playerState = new PlayerState();
        holder = new ObstacleHolder();
    }
}
