/**
 * Plain data holder of five int fields plus text, which starts empty rather than null.
 */
class PlayerRecord {
    int index;
    int level;
    int kind;
    int time;
    int count;
    String text = "";
}
