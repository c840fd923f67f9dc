/**
 * Holds five mutable int fields, each zero until assigned, with no behaviour.
 */
class GridInfo {
    int kind;
    int count;
    int index;
    int level;
    int total;
}
