/**
 * Mutable holder for one byte value that callers can read and overwrite.
 */
class ByteHolder {

    byte value;

}
