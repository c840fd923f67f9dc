/*
 * Pairs an image, null until assigned, with a Point2 position that the constructor creates
 * immediately.
 */
import javax.microedition.lcdui.Image;

class ImageSlot {
    Image   picture;
    Point2  position;
    
    ImageSlot() {
        picture = null;
        position = new Point2();
    }
}
