/*
 * Bundles an Image with a Point2 and a Position, both created eagerly.
 */
import javax.microedition.lcdui.Image;

class ImageEntry {

    ImageEntry() {
        info = new Point2();
        data = new Position();
    }

    /**
     * Left null by the constructor, so it must be assigned before use.
     */
    Image image;
    Point2 info;
    Position data;
}
