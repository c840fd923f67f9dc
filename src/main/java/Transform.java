/**
 * Holds a set of colour and shape changes, with the flags byte recording which parts are active: 2
 * for the colour map, 4 for the per-channel offsets, 8 for the flip, 16 for the angle, 32 for the
 * percentage scale and 64 for the extra payload. The colour map is kept as parallel arrays of
 * packed RGB565 values and Color objects, built by buildColorMap from ByteBlock entries, with the
 * first count entries in use. combine folds another transform into this one, but only for the
 * parts flagged on that transform, so setters must set their flag for their part to carry over.
 * clearAll restores neutral values: no colours, zero offsets, no flip, angle 0, scale 100.
 */
class Transform {

  int count;
  int from565[];
  int to565[];
  Color fromColors[];
  Color toColors[];
  char offsetX;
  char offsetY;
  char offsetZ;
  boolean flipped;
  int angle;
  int scale;
  byte flags;
  int extra;
  byte extraData[];

  byte getFlags() {
    return flags;
  }

  boolean isFlipped() {
    return flipped;
  }

  int getAngle() {
    return angle;
  }

  int getScale() {
    return scale;
  }

  int getExtra() {
    return extra;
  }

  Transform() {
    from565 = null;
    to565 = null;
    fromColors = null;
    toColors = null;
    clearAll();
  }

  /**
   * The copy takes the other transform's array references, so both transforms share the same
   * colour arrays and extraData.
   */
  Transform(Transform transform) {
    from565 = null;
    to565 = null;
    fromColors = null;
    toColors = null;
    count = transform.count;
    if (transform.from565 != null) {
      from565 = new int[count];
      from565 = transform.from565;
    }
    if (transform.to565 != null) {
      to565 = new int[count];
      to565 = transform.to565;
    }
    if (transform.fromColors != null) {
      fromColors = new Color[count];
      fromColors = transform.fromColors;
    }
    if (transform.toColors != null) {
      toColors = new Color[count];
      toColors = transform.toColors;
    }
    offsetX = transform.offsetX;
    offsetY = transform.offsetY;
    offsetZ = transform.offsetZ;
    flipped = transform.flipped;
    angle = transform.angle;
    scale = transform.scale;
    flags = transform.flags;
    extra = transform.extra;
    extraData = transform.extraData;
  }

  void reset() {
    clearAll();
  }

  /**
   * Same field copy as the copy constructor, but into this object; it returns this so calls can be
   * chained.
   */
  Transform copyFrom(Transform transform) {
    clearPoints();
    count = transform.count;
    if (transform.from565 != null) {
      from565 = new int[count];
      from565 = transform.from565;
    }
    if (transform.to565 != null) {
      to565 = new int[count];
      to565 = transform.to565;
    }
    if (transform.fromColors != null) {
      fromColors = new Color[count];
      fromColors = transform.fromColors;
    }
    if (transform.toColors != null) {
      toColors = new Color[count];
      toColors = transform.toColors;
    }
    offsetX = transform.offsetX;
    offsetY = transform.offsetY;
    offsetZ = transform.offsetZ;
    flipped = transform.flipped;
    angle = transform.angle;
    scale = transform.scale;
    flags = transform.flags;
    extra = transform.extra;
    extraData = transform.extraData;
    return this;
  }

  /**
   * Only the parts flagged on transform are merged into this one. Each of those parts then sets
   * its flag here, and this is returned.
   */
  Transform combine(Transform transform) {
    byte byte0 = transform.flags;
    if ((byte0 & 2) == 2) {
      // Scratch space for up to 1536 merged colour entries; buildColorMap later keeps only those
      // that change a colour.
      ByteBlock merged[] = new ByteBlock[1024 + 512];
      for (int i1 = 0; i1 < merged.length; i1++) {
        merged[i1] = new ByteBlock();
      }

      // usedOwn stays null when this map is empty, and then no loop below reads it.
      int usedOwn[] = null;
      if (count > 0) {
        usedOwn = new int[count];
      }

      int usedOther[] = new int[transform.count];
      int k1 = 0;
      // identical mappings present in both
      for (int j = 0; j < count; j++) {
        for (int l1 = 0; l1 < transform.count; l1++) {
          if (fromColors[j].red != transform.fromColors[l1].red
              || fromColors[j].green != transform.fromColors[l1].green
              || fromColors[j].blue != transform.fromColors[l1].blue
              || toColors[j].red != transform.toColors[l1].red
              || toColors[j].green != transform.toColors[l1].green
              || toColors[j].blue != transform.toColors[l1].blue) {
            continue;
          }
          merged[k1].fromRed = fromColors[j].red;
          merged[k1].fromGreen = fromColors[j].green;
          merged[k1].fromBlue = fromColors[j].blue;
          merged[k1].toRed = toColors[j].red;
          merged[k1].toGreen = toColors[j].green;
          merged[k1].toBlue = toColors[j].blue;
          usedOwn[j] = 1;
          usedOther[l1] = 1;
          k1++;
          break;
        }

      }

      // chained mappings: this target is the other's source
      for (int l1 = 0; l1 < count; l1++) {
        for (int k = 0; k < transform.count; k++) {
          if (toColors[l1].red != transform.fromColors[k].red
              || toColors[l1].green != transform.fromColors[k].green
              || toColors[l1].blue != transform.fromColors[k].blue) {
            continue;
          }
          merged[k1].fromRed = fromColors[l1].red;
          merged[k1].fromGreen = fromColors[l1].green;
          merged[k1].fromBlue = fromColors[l1].blue;
          merged[k1].toRed = transform.toColors[k].red;
          merged[k1].toGreen = transform.toColors[k].green;
          merged[k1].toBlue = transform.toColors[k].blue;
          usedOwn[l1] = 1;
          usedOther[k] = 1;
          k1++;
          break;
        }

      }

      // Entries of this map not matched above are kept unchanged.
      for (int l1 = 0; l1 < count; l1++) {
        if (usedOwn[l1] <= 0) {
          merged[k1].fromRed = fromColors[l1].red;
          merged[k1].fromGreen = fromColors[l1].green;
          merged[k1].fromBlue = fromColors[l1].blue;
          merged[k1].toRed = toColors[l1].red;
          merged[k1].toGreen = toColors[l1].green;
          merged[k1].toBlue = toColors[l1].blue;
          k1++;
        }
      }

      // Entries of transform not matched above are added as they are.
      for (int l1 = 0; l1 < transform.count; l1++) {
        if (usedOther[l1] <= 0) {
          merged[k1].fromRed = transform.fromColors[l1].red;
          merged[k1].fromGreen = transform.fromColors[l1].green;
          merged[k1].fromBlue = transform.fromColors[l1].blue;
          merged[k1].toRed = transform.toColors[l1].red;
          merged[k1].toGreen = transform.toColors[l1].green;
          merged[k1].toBlue = transform.toColors[l1].blue;
          k1++;
        }
      }

      buildColorMap(k1, merged);
      merged = null;
      usedOwn = null;
      usedOther = null;
      setFlag((byte) 2);
    }
    if ((byte0 & 4) == 4) {
      // The chars are read as signed shorts, so a stored 0xFFFF counts as -1. The sums are clamped
      // to -31..31 for the X and Z offsets and -63..63 for Y, and negative results are stored back
      // as wrapped chars.
      offsetX = (char) Bytes.clamp((short) offsetX + (short) transform.offsetX, -31, 31);
      offsetY = (char) Bytes.clamp((short) offsetY + (short) transform.offsetY, -63, 63);
      offsetZ = (char) Bytes.clamp((short) offsetZ + (short) transform.offsetZ, -31, 31);
      setFlag((byte) 4);
    }
    if ((byte0 & 8) == 8) {
      // A flipped transform toggles the flip, so combining two flips cancels it out.
      if (transform.flipped) {
        flipped = !flipped;
      }
      setFlag((byte) 8);
    }
    if ((byte0 & 0x10) == 16) {
      // Angles add modulo 360: 300 plus 100 gives 40.
      angle = (angle + transform.angle) % 360;
      setFlag((byte) 16);
    }
    if ((byte0 & 0x20) == 32) {
      // Scales multiply as percentages: 50 times 200, divided by 100, gives 100.
      scale = (scale * transform.scale) / 100;
      setFlag((byte) 32);
    }
    if ((byte0 & 0x40) == 64) {
      extra = transform.extra;
      extraData = transform.extraData;
      setFlag((byte) 64);
    }
    return this;
  }

  /**
   * Compares the flags, the scalars and each colour entry, then the extra payload. Color entries
   * are compared as references, not by value. extraData only has to match when extra is 1.
   */
  boolean equalsState(Transform transform) {
    if (flags != transform.flags) {
      return false;
    }
    if (count != transform.count) {
      return false;
    }
    if (offsetX != transform.offsetX) {
      return false;
    }
    if (offsetY != transform.offsetY) {
      return false;
    }
    if (offsetZ != transform.offsetZ) {
      return false;
    }
    if (flipped != transform.flipped) {
      return false;
    }
    if (angle != transform.angle) {
      return false;
    }
    if (scale != transform.scale) {
      return false;
    }
    for (int i = 0; i < count; i++) {
      if (from565[i] != transform.from565[i]) {
        return false;
      }
      if (to565[i] != transform.to565[i]) {
        return false;
      }
      // Color entries compared with != count as equal only when they are the same objects.
      if (fromColors[i] != transform.fromColors[i]) {
        return false;
      }
      if (toColors[i] != transform.toColors[i]) {
        return false;
      }
    }

    if (extra != transform.extra) {
      return false;
    }
    if (extra == 1 && extraData != transform.extraData) {
      return false;
    }
    return true;
  }

  void clearAll() {
    clearPoints();
    offsetX = '\0';
    offsetY = '\0';
    offsetZ = '\0';
    flipped = false;
    angle = 0;
    scale = 100;
    flags = 0;
    extra = 0;
    extraData = null;
  }

  void clearPoints() {
    from565 = null;
    to565 = null;
    fromColors = null;
    toColors = null;
    count = 0;
  }

  boolean hasFlags() {
    if (flags > 0) {
      return true;
    } else {
      return false;
    }
  }

  void setFlag(byte byte0) {
    flags |= byte0;
  }

  void clearFlag(byte byte0) {
    flags &= ~byte0;
  }

  /**
   * True only when every bit of the mask is set, so hasFlag((byte) 6) needs both flags 2 and 4.
   */
  boolean hasFlag(byte byte0) {
    if ((flags & byte0) == byte0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Rebuilds the colour map from the first i entries and drops any entry whose source and target
   * colours are the same. The arrays keep length i, but only the first count entries are filled.
   * When nothing is kept, the arrays stay null and count is 0, yet flag 2 stays set.
   */
  boolean buildColorMap(int i, ByteBlock colorChanges[]) {
    clearPoints();
    setFlag((byte) 2);
    int fromValues[] = new int[i];
    int toValues[] = new int[i];
    Color fromList[] = new Color[i];
    for (int k = 0; k < i; k++) {
      fromList[k] = new Color();
    }

    Color toList[] = new Color[i];
    for (int j = 0; j < i; j++) {
      toList[j] = new Color();
    }

    int i1 = 0;
    // keep only entries whose source and target colours differ
    for (int l = 0; l < i; l++) {
      if (colorChanges[l].fromRed != colorChanges[l].toRed || colorChanges[l].fromGreen != colorChanges[l].toGreen
          || colorChanges[l].fromBlue != colorChanges[l].toBlue) {
        // Each colour is stored twice: packed as RGB565 and as a Color object holding its
        // channels.
        fromValues[i1] = ColorBits.packRgb565(colorChanges[l].fromRed, colorChanges[l].fromGreen, colorChanges[l].fromBlue);
        toValues[i1] = ColorBits.packRgb565(colorChanges[l].toRed, colorChanges[l].toGreen, colorChanges[l].toBlue);
        fromList[i1].setRgb(colorChanges[l].fromRed, colorChanges[l].fromGreen, colorChanges[l].fromBlue);
        toList[i1].setRgb(colorChanges[l].toRed, colorChanges[l].toGreen, colorChanges[l].toBlue);
        i1++;
      }
    }

    if (i1 > 0) {
      from565 = new int[i1];
      to565 = new int[i1];
      fromColors = new Color[i1];
      toColors = new Color[i1];
      from565 = fromValues;
      to565 = toValues;
      fromColors = fromList;
      toColors = toList;
    }
    fromValues = null;
    toValues = null;
    fromList = null;
    toList = null;
    count = i1;
    return true;
  }

  /**
   * Writes the first count map entries into the caller's array, which must hold at least count
   * ByteBlocks; a null array is ignored.
   */
  void exportColorMap(int j, ByteBlock colorChanges[]) {
    if (colorChanges == null) {
      return;
    }
    for (int i = 0; i < count; i++) {
      colorChanges[i].fromRed = fromColors[i].red;
      colorChanges[i].fromGreen = fromColors[i].green;
      colorChanges[i].fromBlue = fromColors[i].blue;
      colorChanges[i].toRed = toColors[i].red;
      colorChanges[i].toGreen = toColors[i].green;
      colorChanges[i].toBlue = toColors[i].blue;
    }

  }

  /**
   * Sets all three offsets directly, with no clamping, unlike combine.
   */
  boolean setOffset(char redOffset, char greenOffset, char blueOffset) {
    setFlag((byte) 4);
    offsetX = redOffset;
    offsetY = greenOffset;
    offsetZ = blueOffset;
    return true;
  }

  void applyOffset(char redOffset, char greenOffset, char blueOffset) {
    char currentRed = offsetX;
    char currentGreen = offsetY;
    char currentBlue = offsetZ;
  }

  /**
   * A percentage in which 100 means unchanged, as combine divides the product by 100.
   */
  boolean setScale(int i) {
    setFlag((byte) 32);
    scale = i;
    return true;
  }

  /**
   * Can only turn the flip on; combine is what toggles it.
   */
  boolean setFlipped() {
    setFlag((byte) 8);
    flipped = true;
    return true;
  }

  /**
   * Only angles from 1 to 359 are accepted; anything else returns false and leaves the angle and
   * its flag as they were.
   */
  boolean setAngle(int i) {
    if (i <= 0 || i >= 360) {
      return false;
    } else {
      setFlag((byte) 16);
      angle = i;
      return true;
    }
  }

  boolean acceptBytes(byte abyte0[]) {
    return true;
  }

  /**
   * Stores the payload reference as given and marks it with flag 64; clearExtra undoes both.
   */
  void setExtra(int i, byte abyte0[]) {
    extra = i;
    extraData = abyte0;
    setFlag((byte) 64);
  }

  void clearExtra() {
    extra = 0;
    extraData = null;
    clearFlag((byte) 64);
  }

  boolean hasExtra() {
    if (extra != 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Clearing flag 2 also drops the colour map, so no map stays behind without its flag.
   */
  void clearFlagAndReset(byte byte0) {
    clearFlag(byte0);
    if (byte0 == 2) {
      clearPoints();
    }
  }
}
