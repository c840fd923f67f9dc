/*
 * Checks small helpers apart from the game loop: moving or relinking a list item onto its own
 * position must leave order, head, tail and size unchanged; the tokenizer's scan must copy text,
 * drop comments and widen tabs inside quotes; and subtracting one rectangle from another must keep
 * the covered span.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class TextAndListHelpersTest {
    static LinkedNodeList listOfThree(ItemInfo[] items) {
        LinkedNodeList list = new LinkedNodeList();
        for (int i = 0; i < items.length; i++) {
            items[i] = new ItemInfo();
            list.appendItem(items[i]);
        }
        return list;
    }

    static void assertOrder(LinkedNodeList list, ItemInfo[] items) {
        assertEquals(items.length, list.getSize());
        // Walks head to tail through child links, requiring each node to hold the expected item in
        // order and the chain to end in null after the last.
        GameObject node = list.getHead();
        for (int i = 0; i < items.length; i++) {
            assertSame("item " + i, items[i], node.info);
            node = node.child;
        }
        assertNull(node);
        assertSame(items[items.length - 1], list.getTail().info);
    }

    @Test
    public void movingAnItemNextToItselfKeepsTheList() {
        ItemInfo[] items = new ItemInfo[3];
        LinkedNodeList list = listOfThree(items);
        list.moveBeforeIndex(1, 1);
        assertOrder(list, items);
        list.linkAfterIndex(1, 1);
        assertOrder(list, items);
    }

    static String scan(Tokenizer tok, String text) {
        char[] input = text.toCharArray();
        // Eight spare chars hold the tab expansion and a zero terminator: "\"a\tb\"" is 5 chars in
        // and "a    b" is 6 out.
        char[] output = new char[input.length + 8];
        tok.scanChars(input, output, null);
        assertEquals("input kept", text, new String(input));
        int end = 0;
        // The scanned text ends at the first zero char.
        while (output[end] != 0) {
            end++;
        }
        return new String(output, 0, end);
    }

    @Test
    public void scanCopiesCharactersSkipsCommentsAndExpandsQuotedTabs() {
        Tokenizer tok = new Tokenizer();
        tok.parseFlags("/*");
        assertEquals("abc", scan(tok, "abc"));
        assertEquals("ac", scan(tok, "a/*b*/c"));
        tok.parseFlags("\t\"");
        assertEquals("a    b", scan(tok, "\"a\tb\""));
    }

    @Test
    public void subtractKeepsTheSpanTheOtherRectangleCovers() {
        Rect r = new Rect(1, 2, 3, 4);
        // a wider rectangle covering the lower half of 10..50 x 10..50
        r.subtract(new Rect(10, 10, 50, 50), new Rect(0, 30, 100, 50));
        assertEquals(10, r.left);
        assertEquals(10, r.top);
        assertEquals(50, r.right);
        assertEquals(30, r.bottom);
    }
}
