/**
 * Holds a version, a pack count and an expected value.
 */
class PackHeader {
    int version;
    int packCount;
    int expected;
}
