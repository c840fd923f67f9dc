class ByteBlock {
    byte b0;
    byte b1;
    byte b2;
    byte b3;
    byte b4;
    byte b5;
}
