/**
 * Pairs a byte array, which starts one byte long, with a BoardState reference that starts null.
 */
class Chunk {
    BoardState source;
    byte[] data;

    Chunk() {
        data = new byte[1];
    }
}
