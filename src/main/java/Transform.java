class Transform {

  int count;
  int xs[];
  int ys[];
  Color pointsA[];
  Color pointsB[];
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
    xs = null;
    ys = null;
    pointsA = null;
    pointsB = null;
    clearAll();
  }

  Transform(Transform transform) {
    xs = null;
    ys = null;
    pointsA = null;
    pointsB = null;
    count = transform.count;
    if (transform.xs != null) {
      xs = new int[count];
      xs = transform.xs;
    }
    if (transform.ys != null) {
      ys = new int[count];
      ys = transform.ys;
    }
    if (transform.pointsA != null) {
      pointsA = new Color[count];
      pointsA = transform.pointsA;
    }
    if (transform.pointsB != null) {
      pointsB = new Color[count];
      pointsB = transform.pointsB;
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

  Transform copyFrom(Transform transform) {
    clearPoints();
    count = transform.count;
    if (transform.xs != null) {
      xs = new int[count];
      xs = transform.xs;
    }
    if (transform.ys != null) {
      ys = new int[count];
      ys = transform.ys;
    }
    if (transform.pointsA != null) {
      pointsA = new Color[count];
      pointsA = transform.pointsA;
    }
    if (transform.pointsB != null) {
      pointsB = new Color[count];
      pointsB = transform.pointsB;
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

  Transform combine(Transform transform) {
    byte byte0 = transform.flags;
    if ((byte0 & 2) == 2) {
      ByteBlock ab[] = new ByteBlock[1024 + 512];
      for (int i1 = 0; i1 < ab.length; i1++) {
        ab[i1] = new ByteBlock();
      }

      int ai[] = null;
      if (count > 0) {
        ai = new int[count];
      }

      int ai1[] = new int[transform.count];
      int k1 = 0;
      // identical mappings present in both
      for (int j = 0; j < count; j++) {
        for (int l1 = 0; l1 < transform.count; l1++) {
          if (pointsA[j].red != transform.pointsA[l1].red
              || pointsA[j].green != transform.pointsA[l1].green
              || pointsA[j].blue != transform.pointsA[l1].blue
              || pointsB[j].red != transform.pointsB[l1].red
              || pointsB[j].green != transform.pointsB[l1].green
              || pointsB[j].blue != transform.pointsB[l1].blue) {
            continue;
          }
          ab[k1].fromRed = pointsA[j].red;
          ab[k1].fromGreen = pointsA[j].green;
          ab[k1].fromBlue = pointsA[j].blue;
          ab[k1].toRed = pointsB[j].red;
          ab[k1].toGreen = pointsB[j].green;
          ab[k1].toBlue = pointsB[j].blue;
          ai[j] = 1;
          ai1[l1] = 1;
          k1++;
          break;
        }

      }

      // chained mappings: this target is the other's source
      for (int l1 = 0; l1 < count; l1++) {
        for (int k = 0; k < transform.count; k++) {
          if (pointsB[l1].red != transform.pointsA[k].red
              || pointsB[l1].green != transform.pointsA[k].green
              || pointsB[l1].blue != transform.pointsA[k].blue) {
            continue;
          }
          ab[k1].fromRed = pointsA[l1].red;
          ab[k1].fromGreen = pointsA[l1].green;
          ab[k1].fromBlue = pointsA[l1].blue;
          ab[k1].toRed = transform.pointsB[k].red;
          ab[k1].toGreen = transform.pointsB[k].green;
          ab[k1].toBlue = transform.pointsB[k].blue;
          ai[l1] = 1;
          ai1[k] = 1;
          k1++;
          break;
        }

      }

      for (int l1 = 0; l1 < count; l1++) {
        if (ai[l1] <= 0) {
          ab[k1].fromRed = pointsA[l1].red;
          ab[k1].fromGreen = pointsA[l1].green;
          ab[k1].fromBlue = pointsA[l1].blue;
          ab[k1].toRed = pointsB[l1].red;
          ab[k1].toGreen = pointsB[l1].green;
          ab[k1].toBlue = pointsB[l1].blue;
          k1++;
        }
      }

      for (int l1 = 0; l1 < transform.count; l1++) {
        if (ai1[l1] <= 0) {
          ab[k1].fromRed = transform.pointsA[l1].red;
          ab[k1].fromGreen = transform.pointsA[l1].green;
          ab[k1].fromBlue = transform.pointsA[l1].blue;
          ab[k1].toRed = transform.pointsB[l1].red;
          ab[k1].toGreen = transform.pointsB[l1].green;
          ab[k1].toBlue = transform.pointsB[l1].blue;
          k1++;
        }
      }

      buildFromFaces(k1, ab);
      ab = null;
      ai = null;
      ai1 = null;
      setFlag((byte) 2);
    }
    if ((byte0 & 4) == 4) {
      offsetX = (char) Bytes.clamp((short) offsetX + (short) transform.offsetX, -31, 31);
      offsetY = (char) Bytes.clamp((short) offsetY + (short) transform.offsetY, -63, 63);
      offsetZ = (char) Bytes.clamp((short) offsetZ + (short) transform.offsetZ, -31, 31);
      setFlag((byte) 4);
    }
    if ((byte0 & 8) == 8) {
      if (transform.flipped) {
        flipped = !flipped;
      }
      setFlag((byte) 8);
    }
    if ((byte0 & 0x10) == 16) {
      angle = (angle + transform.angle) % 360;
      setFlag((byte) 16);
    }
    if ((byte0 & 0x20) == 32) {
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
      if (xs[i] != transform.xs[i]) {
        return false;
      }
      if (ys[i] != transform.ys[i]) {
        return false;
      }
      if (pointsA[i] != transform.pointsA[i]) {
        return false;
      }
      if (pointsB[i] != transform.pointsB[i]) {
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
    xs = null;
    ys = null;
    pointsA = null;
    pointsB = null;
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

  boolean hasFlag(byte byte0) {
    if ((flags & byte0) == byte0) {
      return true;
    } else {
      return false;
    }
  }

  boolean buildFromFaces(int i, ByteBlock ab[]) {
    clearPoints();
    setFlag((byte) 2);
    int ai[] = new int[i];
    int ai1[] = new int[i];
    Color acolor[] = new Color[i];
    for (int k = 0; k < i; k++) {
      acolor[k] = new Color();
    }

    Color acolor1[] = new Color[i];
    for (int j = 0; j < i; j++) {
      acolor1[j] = new Color();
    }

    int i1 = 0;
    // keep only entries whose source and target colours differ
    for (int l = 0; l < i; l++) {
      if (ab[l].fromRed != ab[l].toRed || ab[l].fromGreen != ab[l].toGreen
          || ab[l].fromBlue != ab[l].toBlue) {
        ai[i1] = ColorBits.packRgb565(ab[l].fromRed, ab[l].fromGreen, ab[l].fromBlue);
        ai1[i1] = ColorBits.packRgb565(ab[l].toRed, ab[l].toGreen, ab[l].toBlue);
        acolor[i1].setRgb(ab[l].fromRed, ab[l].fromGreen, ab[l].fromBlue);
        acolor1[i1].setRgb(ab[l].toRed, ab[l].toGreen, ab[l].toBlue);
        i1++;
      }
    }

    if (i1 > 0) {
      xs = new int[i1];
      ys = new int[i1];
      pointsA = new Color[i1];
      pointsB = new Color[i1];
      xs = ai;
      ys = ai1;
      pointsA = acolor;
      pointsB = acolor1;
    }
    ai = null;
    ai1 = null;
    acolor = null;
    acolor1 = null;
    count = i1;
    return true;
  }

  void exportFaces(int j, ByteBlock ab[]) {
    int k = count;
    if (ab == null) {
      return;
    }
    for (int i = 0; i < count; i++) {
      ab[i].fromRed = pointsA[i].red;
      ab[i].fromGreen = pointsA[i].green;
      ab[i].fromBlue = pointsA[i].blue;
      ab[i].toRed = pointsB[i].red;
      ab[i].toGreen = pointsB[i].green;
      ab[i].toBlue = pointsB[i].blue;
    }

  }

  boolean setOffset(char c, char c1, char c2) {
    setFlag((byte) 4);
    offsetX = c;
    offsetY = c1;
    offsetZ = c2;
    return true;
  }

  void applyOffset(char c, char c1, char c2) {
    char c3 = offsetX;
    char c4 = offsetY;
    char c5 = offsetZ;
  }

  boolean setScale(int i) {
    setFlag((byte) 32);
    scale = i;
    return true;
  }

  boolean setFlipped() {
    setFlag((byte) 8);
    flipped = true;
    return true;
  }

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

  void clearFlagAndReset(byte byte0) {
    clearFlag(byte0);
    if (byte0 == 2) {
      clearPoints();
    }
  }
}
