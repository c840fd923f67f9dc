/**
 * Row and column bytes plus a ByteBlock array created with one null slot.
 */
class Cell {
    ByteBlock[] items = new ByteBlock[1];
    byte row;
    byte col;
}
