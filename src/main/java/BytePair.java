/**
 * Holds two bytes, first and second, with no behaviour of its own.
 */
class BytePair {
    byte first;
    byte second;
}
