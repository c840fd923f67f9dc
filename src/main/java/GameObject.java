/*
 * Bundles one object's components with parent and child links; the icon uses the lcdui Image type.
 */
import javax.microedition.lcdui.Image;

class GameObject {
    GameObject parent;
    GameObject child;
    ItemInfo info;
    DataBlock block;
    PlayerState playerState;
    Span state;
    ObstacleHolder holder;
    BoundsBox view;
    String name;
    PackSlot body;
    ClickTarget clickTarget;
    MenuItemLayout layout;
    Image icon;
    Counter counter;

    /**
     * Only info, block, playerState and holder are built here; every other field starts null.
     */
    GameObject() {
        info = new ItemInfo();
        block = new DataBlock();
        playerState = new PlayerState();
        holder = new ObstacleHolder();
    }
}
