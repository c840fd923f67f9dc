/**
 * Construct an instance before moveClip, because the constructor creates the shared static
 * rectangle; moveClip shifts that rectangle to the origin, sizes r to the screen, then applies r
 * as the graphics clip when graphics exists.
 */
class ClipHelper {

  static Rect clipRect;
  static boolean clipReady;

  ClipHelper() {
    clipRect = new Rect();
    clipRect.setBounds(0, 0, 0, 0);
  }

  boolean reset(boolean force) {
    clipRect.offset(0, 0);
    return true;
  }

  static void moveClip(Rect r) {
    clipRect.offset(-clipRect.left, -clipRect.top);
    r.setBounds(0, 0, Bytes.screenWidth, Bytes.screenHeight);
    if (Bytes.graphics != null) {
      Bytes.graphics.setClip(r.left, r.top, r.width(), r.height());
    }
  }
}
