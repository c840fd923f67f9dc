/**
 * Holds an int value and two LinkNode2 references named left and right.
 */
class LinkNode {
    int value;
    LinkNode2 left;
    LinkNode2 right;
}
