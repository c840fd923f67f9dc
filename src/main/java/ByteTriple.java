/**
 * Plain mutable holder of three independent bytes, with no methods or checks.
 */
class ByteTriple {
    byte first;
    byte second;
    byte third;
}
