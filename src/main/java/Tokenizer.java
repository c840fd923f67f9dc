/**
 * 字符分析器
 */
class Tokenizer {

    final static int CHAR_EOT = 0x04;
    final static int CHAR_TAB = 0x09;
    final static int CHAR_LF = 0x0A;
    final static int CHAR_CR = 0x0D;
    final static int CHAR_SPACE = 0x20;
    final static int CHAR_QUOTE = 0x22;
    final static int CHAR_HASH = 0x23;
    final static int CHAR_SLASH = 0x2F;
    final static int CHAR_STAR = 0x2A;
    final static int CHAR_LBRACE = 0x7B;
    final static int CHAR_RBRACE = 0x7D;
    final static int CHAR_LPAREN = 0x28;
    final static int CHAR_RPAREN = 0x29;
    final static int CHAR_SEMI = 0x3B;
    final static int CHAR_COMMA = 0x2C;
    final static int CHAR_LBRACKET = 0x5B;
    final static int CHAR_RBRACKET = 0x5D;

    char quoteState = 0;
    TextNode head = new TextNode();
    boolean allowTab;
    boolean allowSpace;
    boolean allowQuote;
    boolean allowHash;
    boolean allowComment;
    boolean allowBrace;
    boolean allowParen;
    boolean allowSemicolon;
    boolean allowComma;
    boolean allowBracket;
    boolean allowNewline;
    static int count = 0;

    Tokenizer() {
        resetFlags();
    }

    void release() {
        freeNode(head);
        head = null;
    }

    char[] scanChars(char[] input, char[] output, char[] delims) {
        int depth = 0;
        int depthCopy = depth + 0;
        char[] src = input;
        char[] dst = output;
        int found = 0;
        int out = 0;
        for (int pos = 0; pos < input.length; pos++) {
            found = 0;
            switch (src[pos]) {

                case 0: {
                    dst[out] = 0;
                    return input == src ? null : src;
                }

                case CHAR_LF:
                case CHAR_CR: {
                    if (!allowNewline) {
                        break;
                    }
                    dst[out] = 0;
                    return input == src ? null : src;
                }

                case CHAR_TAB: {
                    if (!allowTab) {
                        break;
                    }
                    if (depthCopy > 0) {
                        break;
                    }
                    if (quoteState == 0) {
                        dst[out] = 0;
                        return src;
                    }
                    // 4 个空格
                    for (int step = 0; step < 4; step++)
                        dst[out++] = CHAR_SPACE;
                    found = 1;
                    break;
                }
                case CHAR_SPACE: {
                    if (!allowSpace) break;
                    if (depthCopy > 0) {
                        break;
                    }
                    if (quoteState != 0) {
                        dst[out++] = src[pos];
                        found = 1;
                        break;
                    }
                    dst[out] = 0;
                    return src;
                }
                case CHAR_QUOTE: {
                    if (!allowQuote) break;
                    if (depthCopy > 0) {
                        break;
                    }
                    quoteState = quoteState == 0 ? (char) 1 : 0;
                    found = 1;
                    break;
                }
                case CHAR_HASH: {
                    if (!allowHash) break;
                    if (depthCopy > 0) {
                        break;
                    }
                    if (quoteState == 0) {
                        return null;
                    }
                    dst[out++] = src[pos];
                    found = 1;
                    break;
                }
                case CHAR_LPAREN:
                case CHAR_RPAREN: {
                    if (!allowParen) break;
                    if (quoteState == 0) {
                        if (depth == 0) {
                            dst[out++] = src[pos];
                            dst[out] = 0;
                            return src;
                        }
                    } else {
                        dst[out++] = src[pos];
                    }
                    found = 1;
                    break;
                }
                case CHAR_LBRACKET:
                case CHAR_RBRACKET: {
                    if (!allowBracket) break;
                    if (quoteState == 0) {
                        if (depth == 0) {
                            dst[out++] = src[pos];
                            dst[out] = 0;
                            return src;
                        }
                    } else {
                        dst[out++] = src[pos];
                    }
                    found = 1;
                    break;
                }
                case CHAR_LBRACE:
                case CHAR_RBRACE: {
                    if (!allowBrace) break;
                    if (quoteState == 0) {
                        if (depth == 0) {
                            dst[out++] = src[pos];
                            dst[out] = 0;
                            return src;
                        }
                    } else {
                        dst[out++] = src[pos];
                    }
                    found = 1;
                    break;
                }
                case CHAR_SLASH: {
                    if (!allowComment) break;
                    if (quoteState == 0) {
                        if (pos + 1 < src.length && src[pos + 1] == CHAR_STAR) {
                            pos++;
                            depthCopy = ++depth;
                        } else {
                            if (depthCopy > 0) {
                                break;
                            }
                            dst[out++] = src[pos];
                        }
                    } else {
                        dst[out++] = src[pos];
                    }
                    found = 1;
                    break;
                }
                case CHAR_STAR: {
                    if (!allowComment) break;
                    if (quoteState == 0) {
                        if (pos + 1 < src.length && src[pos + 1] == CHAR_SLASH) {
                            pos++;
                            depthCopy = --depth;
                        } else {
                            if (depthCopy > 0) {
                                break;
                            }

                            dst[out++] = src[pos];
                        }
                    } else {
                        dst[out++] = src[pos];
                    }
                    found = 1;
                    break;
                }
            }

            if (found == 0) {
                if (depthCopy > 0) {
                    continue;
                }
                if (quoteState == 0 && delims != null) {
                    int index = containsChar(src[pos], delims);
                    if (index > 0) {
                        dst[out] = '\u0000';
                        return src;
                    }
                }
                dst[out++] = src[pos];
            }
        }
        return null;
    }

    TextNode createNode(char[] b, int len) {
        TextNode curr = null;
        int charLen = b.length;
        if (charLen > 0) {
            curr = new TextNode();
            curr.chars = new char[charLen + 1];
            curr.chars = b;
            curr.startIndex = 0;
            curr.endIndex = len;
            curr.next = null;
        }
        return curr;
    }

    int tokenize(char[] text, int flag, char[] delimiters) {
        int pos = 0;
        int nodeCount = 0;
        TextNode node;
        TextNode last = null;
        head = null;
        // one token per run of characters between delimiters; a '\0' ends the text
        for (int idx = 0; idx <= text.length; idx++) {
            if (idx < text.length && text[idx] != 0 && containsChar(text[idx], delimiters) == 0) {
                continue;
            }
            char[] token = new char[idx - pos];
            System.arraycopy(text, pos, token, 0, idx - pos);
            pos = idx + 1;

            node = createNode(token, token.length);
            if (node != null) {
                if (head == null) {
                    last = node;
                    head = node;
                } else {
                    last.next = node;
                    last = node;
                }
                last.startIndex = nodeCount;
                nodeCount++;
            }
            if (idx < text.length && text[idx] == 0) {
                break;
            }
        }

        count = nodeCount;
        return nodeCount;

    }

    void freeNode(TextNode node) {
        if (node != null) {
            if (node.next != null) {
                freeNode(node.next);
            }
            node.chars = null;
            if (node == head) {
                head = null;
            }
            node = null;
        }
    }

    int isDelimiter(byte value) {
        switch (value) {

            case CHAR_LPAREN:  return 1;

            case CHAR_RPAREN:  return 1;

            case CHAR_COMMA: return 1;

            case CHAR_SEMI:  return 1;

            case CHAR_LBRACKET:   return 1;

            case CHAR_RBRACKET:  return 1;
            case CHAR_LBRACE:  return 1;
            case CHAR_RBRACE:  return 1;
            default: return 0;
        }
    }

    int containsChar(char c, char[] s) {
        for (int idx = 0; idx < s.length; idx++) {
            if (s[idx] == c) {
                return 1;
            }
        }
        return 0;
    }

    void resetFlags() {
        allowTab = false;
        allowSpace = false;
        allowQuote = false;
        allowHash = false;
        allowComment = false;
        allowBrace = false;
        allowParen = false;
        allowSemicolon = false;
        allowComma = false;
        allowBracket = false;
        allowNewline = false;
    }

    void parseFlags(String delimiters) {
        resetFlags();
        for (int idx = 0; idx < delimiters.length(); idx++) {
            char ch = delimiters.charAt(idx);
            switch (ch) {
                case CHAR_TAB:
                    allowTab = true;
                    break;
                case CHAR_SPACE:
                    allowSpace = true;
                    break;
                case CHAR_QUOTE:
                    allowQuote = true;
                    break;
                case CHAR_HASH:
                    allowHash = true;
                    break;
                case CHAR_COMMA:
                    allowComma = true;
                    break;
                case CHAR_SEMI:
                    allowSemicolon = true;
                    break;
                case CHAR_SLASH:
                case CHAR_STAR:
                    allowComment = true;
                    break;
                case CHAR_LPAREN:
                case CHAR_RPAREN:
                    allowParen = true;
                    break;
                case CHAR_LBRACKET:
                case CHAR_RBRACKET:
                    allowBracket = true;
                    break;
                case CHAR_LF:
                case CHAR_CR:
                    allowNewline = true;
                    break;
                case CHAR_LBRACE:
                case CHAR_RBRACE:
                    allowBrace = true;
                    break;
            }
        }
    }
}
