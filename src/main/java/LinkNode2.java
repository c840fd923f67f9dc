/**
 * Plain node with no behavior, holding an int key, a height, prev and next links, and two TextNode
 * references.
 */
class LinkNode2 {
    int key;
    LinkNode2 next;
    LinkNode2 prev;
    int height;
    TextNode left;
    TextNode right;
}
