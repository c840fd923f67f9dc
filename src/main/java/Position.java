/**
 * Holds a mutable x, y pair; isOrigin is true when neither coordinate is positive, such as (-1,
 * 0).
 */
class Position {
   int x;
   int y;

   Position() {
      this.x = this.y = 0;
   }

   Position(int _x, int _y) {
      this.x = _x;
      this.y = _y;
   }

   void setPosition(int _x, int _y) {
      this.x = _x;
      this.y = _y;
   }

   boolean isOrigin() {
      return this.x <= 0 && this.y <= 0;
   }
}
