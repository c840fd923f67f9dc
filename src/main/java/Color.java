/**
 * Holds one RGB colour as three signed bytes that are read as 0..255 by masking with 0xff. It can
 * be built from another colour or from a packed int through ColorBits, and is then changed in
 * place by mutators that return this so calls can be chained.
 */
class Color {
   byte blue;
   byte green;
   byte red;
   byte alpha;

   Color() {
      this.blue = this.green = this.red = 0;
   }

   Color(Color other) {
      this.red = other.red;
      this.green = other.green;
      this.blue = other.blue;
   }

   Color(int rgb) {
      this.red = (byte)ColorBits.redFrom888(rgb);
      this.green = (byte)ColorBits.greenFrom888(rgb);
      this.blue = (byte)ColorBits.blueFrom888(rgb);
   }

   void setRgb(byte red, byte green, byte blue) {
      this.red = red;
      this.green = green;
      this.blue = blue;
   }

   /**
    * The & 0xff reads each stored byte as 0..255 before the delta is added, so a red of 250
    * (stored as -6) plus 10 gives 260 rather than 4. That sum is then passed to Bytes.clamp with
    * bounds 0 and 255 before being narrowed back to a byte.
    */
   void offsetClamped(short redDelta, short greenDelta, short blueDelta) {
      this.red = (byte)Bytes.clamp((this.red & 0xff) + redDelta, 0, 255);
      this.green = (byte)Bytes.clamp((this.green & 0xff) + greenDelta, 0, 255);
      this.blue = (byte)Bytes.clamp((this.blue & 0xff) + blueDelta, 0, 255);
   }

   Color copyFrom(Color other) {
      this.red = other.red;
      this.green = other.green;
      this.blue = other.blue;
      return this;
   }

   boolean equalsColor(Color other) {
      if (this.red == other.red && this.green == other.green && this.blue == other.blue) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Each stored byte is masked to 0..255 so it can be compared with the values ColorBits takes
    * from rgb; without the mask, a component of 200 would compare as -56.
    */
   boolean equalsArgb(int rgb) {
      if ((this.red & 0xff) == ColorBits.redFrom888(rgb)
         && (this.green & 0xff) == ColorBits.greenFrom888(rgb)
         && (this.blue & 0xff) == ColorBits.blueFrom888(rgb)) {
         return true;
      } else {
         return false;
      }
   }

   boolean differsFrom(Color other) {
      if (this.red == other.red && this.green == other.green && this.blue == other.blue) {
         return false;
      } else {
         return true;
      }
   }

   boolean differsFromArgb(int rgb) {
      if ((this.red & 0xff) == ColorBits.redFrom888(rgb)
         && (this.green & 0xff) == ColorBits.greenFrom888(rgb)
         && (this.blue & 0xff) == ColorBits.blueFrom888(rgb)) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Compound byte addition wraps modulo 256 instead of clamping, so a red of 200 plus 100 is
    * stored as 44; offsetClamped is the clamping alternative.
    */
   Color addColor(Color other) {
      this.red += other.red;
      this.green += other.green;
      this.blue += other.blue;
      return this;
   }

   Color addScalar(int amount) {
      this.red += amount;
      this.green += amount;
      this.blue += amount;
      return this;
   }
}
