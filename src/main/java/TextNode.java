/**
 * Singly linked node, via next, holding a char array and two int index fields.
 */
class TextNode {
    int startIndex;
    int endIndex;
    char[] chars;
    TextNode next;
}
