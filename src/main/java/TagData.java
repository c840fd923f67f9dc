/**
 * Holds width, height, text with cursor and byte count, plus label, name and value strings.
 */
class TagData {
    int width;
    int height;
    String text;
    int cursor;
    int bytesRead;
    String label;
    String name;
    String value;
}
