/**
 * Keeps a table of pack entries in the static packFile and stores it as text lines in a record
 * file. loadPackList reads lines of the form key=value,value,...: a packlist_header line sets the
 * version and pack count, and each pack_data line fills the next cell with 17 fields in a fixed
 * order. If the file can't be opened, it first calls savePackList, which overwrites packFile with
 * three default entries from GameConstants and writes them out. The lookups scan the first
 * packCount cells for one whose posX equals the requested id.
 */
class PackList {
    /**
     * Shared by every reader. getPackCount is the only reader that checks it for null, so the
     * other lookups need a loaded table.
     */
    static GameState packFile = new GameState();
    static PackList instance = null;

    static GameState getPackFile() {
        return packFile;
    }

    static void clearPackFile() {
        packFile = null;
    }

    int loadPackList(String fileName) {
        if (fileName == null) {
            return -1;
        }
        RecordFile recordFile = new RecordFile();
        // On failure, defaults are saved and the fixed name "pack_list.txt" is opened instead,
        // whatever fileName was.
        if (!recordFile.openFile(fileName, 2, 0)) {
            // no list stored yet: write the defaults, then open that
            savePackList();
            if (!recordFile.openFile("pack_list.txt", 2, 0)) {
                return -1;
            }
        }
        // Read-only mode parses nothing. packFile becomes a new GameState whose header is a fresh
        // PackHeader, which also replaces the null that savePackList leaves in this mode.
        if (Bytes.readOnly) {
            PackHeader header = new PackHeader();
            packFile = new GameState();
            packFile.layout = header;
            recordFile.releaseFile();
            return 0;
        }
        if (!recordFile.reloadFile()) {
            recordFile.releaseFile();
            return -1;
        }
        Tokenizer tokenizer = new Tokenizer();
        int tokenCount = 0;
        // Holds the previous line's characters, which are passed back into readNextLine; it starts
        // as a single NUL.
        char[] lineBuf = {'\0'};
        PackHeader header = new PackHeader();
        int i5 = 0;
        String line = "";
        while ((line = recordFile.readNextLine(new String(lineBuf), 256)) != null) {
            lineBuf = line.toCharArray();
            // Splits on both '=' and ',', so "pack_data=1,..." yields the key first and then each
            // value.
            char[] separators = new char["=,".length()];
            for (int i2 = 0; i2 < "=,".length(); i2++) {
                separators[i2] = "=,".charAt(i2);
            }
            // Lines with a negative count or fewer than two tokens (a key and at least one value)
            // are skipped, and their token list is freed either way.
            if ((tokenCount = tokenizer.tokenize(lineBuf, tokenCount, separators)) < 0) {
                tokenizer.freeNode(tokenizer.head);
                continue;
            }
            if (tokenCount < 2) {
                tokenizer.freeNode(tokenizer.head);
                continue;
            }
            TextNode head = tokenizer.head;
            String str = new String(head.chars);
            TextNode textNode = head.next;
            // Lines whose key starts with '#' are treated as comments.
            if (str.charAt(0) == '#') {
                tokenizer.freeNode(head);
                continue;
            }
            if (str.equals("packlist_header")) {
                // Expects two values after the key, version then pack count, both read with
                // TextUtil.parseHexString.
                header.version = TextUtil.parseHexString(new String(textNode.chars));
                textNode = textNode.next;
                header.packCount = TextUtil.parseHexString(new String(textNode.chars));
                packFile.layout = header;
            } else if (str.equals("pack_data")) {
                // Reads exactly 17 values in the order savePackList writes them, so a shorter
                // pack_data line would reach a null node. i5 advances once per pack_data line and
                // is not checked against the header's packCount.
                packFile.cells[i5].posX = TextUtil.parseHexString(new String(textNode.chars));
                textNode = textNode.next;
                packFile.cells[i5].titleText = new String(textNode.chars);
                textNode = textNode.next;
                packFile.cells[i5].maxLevel = TextUtil.parseHexString(new String(textNode.chars));
                textNode = textNode.next;
                packFile.cells[i5].gap = TextUtil.parseHexString(new String(textNode.chars));
                textNode = textNode.next;
                packFile.cells[i5].cellSize = TextUtil.parseHexString(new String(textNode.chars));
                textNode = textNode.next;
                packFile.cells[i5].count = TextUtil.parseHexString(new String(textNode.chars));
                textNode = textNode.next;
                packFile.cells[i5].hintText = new String(textNode.chars);
                textNode = textNode.next;
                packFile.cells[i5].speed = TextUtil.parseHexString(new String(textNode.chars));
                textNode = textNode.next;
                packFile.cells[i5].width = TextUtil.parseHexString(new String(textNode.chars));
                textNode = textNode.next;
                packFile.cells[i5].height = TextUtil.parseHexString(new String(textNode.chars));
                textNode = textNode.next;
                packFile.cells[i5].posY = TextUtil.parseHexString(new String(textNode.chars));
                textNode = textNode.next;
                packFile.cells[i5].labelText = new String(textNode.chars);
                textNode = textNode.next;
                packFile.cells[i5].noteText = new String(textNode.chars);
                textNode = textNode.next;
                packFile.cells[i5].minLevel = TextUtil.parseHexString(new String(textNode.chars));
                textNode = textNode.next;
                packFile.cells[i5].lives = TextUtil.parseHexString(new String(textNode.chars));
                textNode = textNode.next;
                packFile.cells[i5].score = TextUtil.parseHexString(new String(textNode.chars));
                textNode = textNode.next;
                packFile.cells[i5].timer = TextUtil.parseHexString(new String(textNode.chars));
                i5++;
            }
            // Frees this line's token list before the next line is read.
            tokenizer.freeNode(head);
        }
        recordFile.reset();
        recordFile.releaseFile();
        return 0;
    }

    int reloadPackList() {
        // Starts from an empty GameState so cells from an earlier load do not linger.
        packFile = new GameState();
        return loadPackList("pack_list.txt");
    }

    int savePackList() {
        int i = 0;
        // Overwrites the in-memory table with three defaults. packFile and its layout must already
        // exist, and each GameConstants array must have at least three entries.
        packFile.layout.version = 1;
        packFile.layout.packCount = 3;
        while (i < packFile.layout.packCount) {
            // Ids are one-based, so the lookups find these defaults with ids 1, 2 and 3.
            packFile.cells[i].posX = i + 1;
            packFile.cells[i].titleText = GameConstants.modeDescriptions[i];
            packFile.cells[i].maxLevel = GameConstants.emptyIntArrayB[i];
            packFile.cells[i].gap = GameConstants.emptyIntArrayC[i];
            packFile.cells[i].cellSize = GameConstants.emptyIntArrayD[i];
            packFile.cells[i].count = GameConstants.charArray[i];
            packFile.cells[i].hintText = GameConstants.packImageNames[i];
            packFile.cells[i].speed = GameConstants.emptyIntArrayE[i];
            packFile.cells[i].width = GameConstants.emptyIntArrayF[i];
            packFile.cells[i].height = GameConstants.emptyIntArrayG[i];
            packFile.cells[i].posY = GameConstants.emptyIntArrayH[i];
            packFile.cells[i].labelText = GameConstants.packDataFiles[i];
            packFile.cells[i].noteText = GameConstants.packNames[i];
            packFile.cells[i].minLevel = GameConstants.emptyIntArrayI[i];
            packFile.cells[i].lives = GameConstants.emptyIntArrayJ[i];
            packFile.cells[i].score = GameConstants.emptyIntArrayK[i];
            packFile.cells[i].timer = 1;
            i++;
        }
        // In read-only mode the file is only opened and released, nothing is written, and packFile
        // is set to null whether or not the open worked.
        if (Bytes.readOnly) {
            RecordFile recordFile = new RecordFile();
            if (!recordFile.openFile("pack_list.txt", 0, 0)) {
                packFile = null;
                return -1;
            }
            recordFile.releaseFile();
            packFile = null;
            return 0;
        }
        RecordFile recordFile = new RecordFile();
        if (!recordFile.openFile("pack_list.txt", 0, 0)) {
            return -1;
        }
        // The header line is followed by a blank line; its integers are written by
        // StringBuffer.append, in decimal.
        String headerLine = new StringBuffer().append("packlist_header=").append(packFile.layout.version).append(",").append(packFile.layout.packCount).append("\r\n\r\n").toString();
        if (!recordFile.writeFile(headerLine, "pack_list.txt", headerLine.length())) {
            recordFile.releaseFile();
            return -1;
        }
        i = 0;
        while (i < packFile.layout.packCount) {
            // Field order must match the parse order in loadPackList; the last field, timer, is
            // always 1 here.
            String dataLine = new StringBuffer().append("pack_data=").append(packFile.cells[i].posX).append(",").append(packFile.cells[i].titleText).append(",").append(packFile.cells[i].maxLevel).append(",").append(packFile.cells[i].gap).append(",").append(packFile.cells[i].cellSize).append(",").append(packFile.cells[i].count).append(",").append(packFile.cells[i].hintText).append(",").append(packFile.cells[i].speed).append(",").append(packFile.cells[i].width).append(",").append(packFile.cells[i].height).append(",").append(packFile.cells[i].posY).append(",").append(packFile.cells[i].labelText).append(",").append(packFile.cells[i].noteText).append(",").append(packFile.cells[i].minLevel).append(",").append(packFile.cells[i].lives).append(",").append(packFile.cells[i].score).append(",").append(packFile.cells[i].timer).append("\r\n").toString();
            // Writing stops at the first failed line, releasing the file and returning -1.
            if (recordFile.writeFile(dataLine, "pack_list.txt", dataLine.length())) {
                i++;
            } else {
                recordFile.releaseFile();
                return -1;
            }
        }
        recordFile.releaseFile();
        return 0;
    }

    int getPackCount() {
        if (packFile == null) {
            return -1;
        }
        return packFile.layout.packCount;
    }

    /**
     * Returns the matching cell's labelText only if packValue exceeds its length, otherwise null.
     * An unknown id returns packName unchanged. For labelText "abc", packValue 3 gives null and 4
     * gives "abc".
     */
    String getPackString(int id, String packName, int packValue) {
        if (packName == null) {
            return null;
        }
        for (int i = 0; i < packFile.layout.packCount; i++) {
            if (packFile.cells[i].posX == id) {
                if (packValue <= packFile.cells[i].labelText.length()) {
                    return null;
                }
                return packFile.cells[i].labelText;
            }
        }
        return packName;
    }

    /**
     * Same length test against noteText, but it answers 0 when packValue is larger and -1 when it
     * is not or no cell matches; packName is only checked for null.
     */
    static int getPackBString(int id, String packName, int packValue) {
        if (packName == null) {
            return -1;
        }
        for (int i = 0; i < packFile.layout.packCount; i++) {
            if (packFile.cells[i].posX == id) {
                if (packValue <= packFile.cells[i].noteText.length()) {
                    return -1;
                }
                return 0;
            }
        }
        return -1;
    }

    /**
     * Same as getPackBString, but tested against hintText.
     */
    int getPackCharString(int id, String packName, int packValue) {
        if (packName == null) {
            return -1;
        }
        for (int i = 0; i < packFile.layout.packCount; i++) {
            if (packFile.cells[i].posX == id) {
                if (packValue <= packFile.cells[i].hintText.length()) {
                    return -1;
                }
                return 0;
            }
        }
        return -1;
    }

    /**
     * Returns maxLevel of the first cell with this id, or 0 when none matches.
     */
    static int getPackNewValue(int id) {
        for (int i = 0; i < packFile.layout.packCount; i++) {
            if (packFile.cells[i].posX == id) {
                return packFile.cells[i].maxLevel;
            }
        }
        return 0;
    }

    /**
     * Returns the stored GameConfig itself, so changes made through it show in packFile; returns
     * null when no cell has this id.
     */
    static GameConfig safeReadPack(int id) {
        for (int i = 0; i < packFile.layout.packCount; i++) {
            if (packFile.cells[i].posX == id) {
                return packFile.cells[i];
            }
        }
        return null;
    }
}
