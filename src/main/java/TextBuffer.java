/**
 * Counters all start at zero; the constructor allocates a 40-char token buffer and a 256-char text
 * buffer.
 */
class TextBuffer {
    int tokenCount;
    int depth;
    int length;
    int start;
    char[] tokenBuf;
    char[] textBuf;

    TextBuffer() {
        tokenBuf = new char[40];
        textBuf = new char[256];
    }
}
