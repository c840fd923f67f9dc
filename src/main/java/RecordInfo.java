/**
 * Record data with an id, a flag, a count, a position and four names that start as empty strings.
 */
class RecordInfo {
    int id;
    boolean flag;
    String nameA = "";
    int count;
    int x;
    int y;
    String nameB = "";
    String nameC = "";
    String nameD = "";
}
