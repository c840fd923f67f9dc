/**
 * Splits text into lines at each '\n' and stores them in a list; it never breaks by width.
 * wrapText reads only the first textLength characters, drops a '\r' just before a newline, keeps
 * empty lines between consecutive newlines, and adds trailing text only if it is non-empty, so
 * "ab\r\n\ncd" with length 7 yields "ab", "", "cd". It appends to existing lines, so call reset
 * first to replace them. lineAt returns null for a null buffer, an index past the end, or a line
 * whose length reaches lengthLimit.
 */
class TextWrapper {
    LinkedNodeList lines = new LinkedNodeList();

    int lineCount() {
        return lines.getSize();
    }

    TextWrapper() {
    }

    TextWrapper(String text, int textLength) {
        wrapText(text, textLength);
    }

    void reset() {
        clearLines();
    }

    void clearLines() {
        lines.clear();
    }

    void addLine(String text) {
        lines.appendString(text);
    }

    void wrapText(String paragraph, int textLength) {
        int start = 0;
        int i = 0;
        String line = "";
        while (i < textLength) {
            if (paragraph.charAt(i) == '\n') {
                // the line ends before "\r\n" or a lone "\n"
                int len = i > start && paragraph.charAt(i - 1) == '\r' ? i - start - 1 : i - start;
                if (len > 0) {
                    line = paragraph.substring(start, start + len);
                } else {
                    line = "";
                }
                lines.appendString(line);
                i++;
                start = i;
            } else {
                i++;
            }
        }
        int len = i - start;
        if (len > 0) {
            line = paragraph.substring(start, i);
            lines.appendString(line);
        }
    }

    String lineAt(int index, String buffer, int lengthLimit) {
        if (buffer == null) {
            return null;
        }
        int size = lines.getSize();
        if (size <= index) {
            return null;
        }
        String s = lines.getStringAt(index, "");
        if (s == null) {
            return null;
        }
        String line = s;
        if (lengthLimit <= line.length()) {
            return null;
        }
        return line;
    }
}
