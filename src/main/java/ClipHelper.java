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
  }
}
