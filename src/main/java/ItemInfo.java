/**
 * Holds plain item numbers, with label starting empty rather than null.
 */
class ItemInfo {
    int width;
    int height;
    int x;
    int y;
    int speed;
    int frame;
    int kind;
    int level;
    String label;

    ItemInfo() {
        label = "";
    }
}
