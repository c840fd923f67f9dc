/**
 * Pairs a mode byte with a byte array, and data is never null on creation.
 */
class Buffer {

    byte mode;
    byte[] data = new byte[1];
}
