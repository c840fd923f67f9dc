/**
 * Six byte fields: red, green and blue for a from colour and a to colour.
 */
class ByteBlock {
    byte fromRed;
    byte fromGreen;
    byte fromBlue;
    byte toRed;
    byte toGreen;
    byte toBlue;
}
