/**
 * Keeps the per-pack records of pack_list_info in a static list, one ItemInfo per pack matched by
 * its width field, and persists them as text. load reads the file and builds it from PackList
 * defaults when it cannot be opened. refresh then adds packs that PackList knows but the file
 * lacks, and saves. The static getters return a field of the first record whose width matches, or
 * 0. setStatus and setLevel save at once, while setStars, updatePack, resetPack and clearNewMarks
 * change only memory.
 */
class PackManager {

    /**
     * Returns the record's frame field cut to a byte, or 0 for an unknown id.
     */
    static byte getStatus(int i) {
        for (ItemInfo data = dataStore.getFirstItem(); data != null;
             data = dataStore.nextItem()) {
            if (data.width == i)
                return (byte) data.frame;
        }

        return 0;
    }

    /**
     * Updates the first record whose width is i, then saves the whole list to currentFile even
     * when no record matched. i1 is cut to a byte.
     */
    static void setStatus(int i, int i1) {
        for (ItemInfo info = dataStore.getFirstItem(); info != null;
             info = dataStore.nextItem()) {
            if (info.width == i) {
                info.frame = (byte) i1;
                break;
            }
        }

        save(currentFile);
    }

    static byte getLevel(int i) {
        for (ItemInfo info = dataStore.getFirstItem(); info != null;
             info = dataStore.nextItem()) {
            if (info.width == i)
                return (byte) info.kind;
        }

        return 0;
    }

    /**
     * Removes the head repeatedly until the list is empty; an already empty list exits at once.
     */
    void clearAll() {
        do {
            if (dataStore.getSize() <= 0)
                break;
            dataStore.removeAt(0);
        } while (true);
    }

    int load(String s) {
        if (s == null) return -1;
        // Remembered so that later saves from the setters write back to the file loaded here.
        currentFile = s;
        RecordFile recordstore = new RecordFile();
        // If the file cannot be opened, initDefaults writes a default file and empties the list,
        // and the open is tried once more. A second failure returns -1.
        if (!recordstore.openFile(s, 2, 0)) {
            initDefaults();
            if (!recordstore.openFile(s, 2, 0)) return -1;
        }
        if (Bytes.binaryFormat) {
            int i = recordstore.getRecordStoreSize(s);
            byte abyte0[] = new byte[i];
            int j = 0;
            ItemInfo obj = new ItemInfo();
            if (!recordstore.readFileData(new String(abyte0), i)) {
                abyte0 = null;
                recordstore.releaseFile();
                return -1;
            }
            TextUtil.skipBytes(abyte0, (byte) j);
            byte byte0 = (byte) (j + 1);
            for (int k = 0; k < byte0; k++) {
                new ItemInfo();
                dataStore.appendItem(obj);
                byte abyte1[] = new byte[32 + obj.label.length()];
            }

            abyte0 = null;
            recordstore.releaseFile();
            return 0;
        } else {
            // Text format: each line is split on '=' and ','. The first token is the key and the
            // rest are its values.
            if (!recordstore.reloadFile()) {
                recordstore.releaseFile();
                return -1;
            }
            Tokenizer lineTokenizer = new Tokenizer();
            int tokenCount = 0;
            char lineBuf[] = {
                    '\0'
            };
            String line = "";
            HeaderInfo packlistinfo_header = new HeaderInfo();
            ItemInfo packInfo = null;
            do {
                line = recordstore.readNextLine(new String(lineBuf), 256);
                if (line == null) break;
                lineBuf = line.toCharArray();
                char separators[] = new char["=,".length()];
                for (int k = 0; k < "=,".length(); k++)
                    separators[k] = "=,".charAt(k);

                // Lines that the tokenizer rejects, or that give fewer than two tokens, are
                // dropped after their token list is freed.
                if ((tokenCount = lineTokenizer.tokenize(lineBuf, tokenCount, separators)) < 0) {
                    lineTokenizer.freeNode(lineTokenizer.head);
                } else {
                    if (tokenCount < 2) {
                        lineTokenizer.freeNode(lineTokenizer.head);
                    } else {
                        TextNode listHead = lineTokenizer.head;
                        TextNode fieldNode = listHead;
                        String key = new String(fieldNode.chars);
                        fieldNode = fieldNode.next;
                        // Keys starting with '#' mark comment lines.
                        if (key.charAt(0) == '#') {
                            lineTokenizer.freeNode(listHead);
                            continue;
                        }
                        if (key.equals("packlistinfo_header")) {
                            // The header appends count empty records and points packInfo at the
                            // list head. The pack_data lines therefore fill the new records only
                            // when the list was empty beforehand.
                            packlistinfo_header.count = TextUtil.parseHexString(new String(fieldNode.chars));
                            for (int l1 = 0; l1 < packlistinfo_header.count; l1++) {
                                ItemInfo newInfo = new ItemInfo();
                                dataStore.appendItem(newInfo);
                            }

                            packInfo = dataStore.getFirstItem();
                        } else if (key.equals("pack_data")) {
                            packInfo.width = TextUtil.parseHexString(new String(fieldNode.chars));
                            packInfo.level = TextUtil.parseHexString(new String((fieldNode = fieldNode.next).chars));
                            packInfo.frame = TextUtil.parseHexString(new String((fieldNode = fieldNode.next).chars));
                            packInfo.kind = TextUtil.parseHexString(new String((fieldNode = fieldNode.next).chars));
                            packInfo.y = TextUtil.parseHexString(new String((fieldNode = fieldNode.next).chars));
                            packInfo.label = new String((fieldNode = fieldNode.next).chars);
                            packInfo.height = TextUtil.parseHexString(new String((fieldNode = fieldNode.next).chars));
                            packInfo.x = TextUtil.parseHexString(new String((fieldNode = fieldNode.next).chars));
                            packInfo = dataStore.nextItem();
                        }
                        lineTokenizer.freeNode(listHead);
                    }
                }
            } while (true);

            recordstore.reset();
            recordstore.releaseFile();
            return 0;
        }
    }

    int refresh() {
        // Returns -1 when PackList has no pack file.
        GameState listFile = PackList.getPackFile();
        if (listFile == null) return -1;
        for (int i = 0; i < listFile.layout.packCount; i++) {
            // The cell's posX is matched against width. A new record gets only width and speed set
            // here; its other fields keep their initial values.
            ItemInfo obj = findPack(listFile.cells[i].posX);
            if (obj == null) {
                obj = new ItemInfo();
                obj.width = listFile.cells[i].posX;
                dataStore.appendItem(obj);
            }
            // the pack's total is not in pack_list_info: it comes from the pack list
            obj.speed = listFile.cells[i].speed;
        }

        return save(currentFile);
    }

    static int save(String s) {
        if (Bytes.binaryFormat) {
            RecordFile recordstore = new RecordFile();
            if (!recordstore.openFile(s, 0, 0)) return -1;
            byte byte0 = (byte) dataStore.getSize();
            for (ItemInfo packInfo = dataStore.getFirstItem(); packInfo != null;
                 packInfo = dataStore.nextItem());
            recordstore.releaseFile();
            return 0;
        }
        RecordFile recordstore = new RecordFile();
        if (!recordstore.openFile(s, 0, 0)) return -1;
        // The header line carries the record count, which load reads back to create that many
        // empty records.
        String s3 = "" + "packlistinfo_header=" + dataStore.getSize() + "\r\n\r\n";
        if (!recordstore.writeFile(s3, s, s3.length())) {
            recordstore.releaseFile();
            return -1;
        }
        for (ItemInfo packInfo = dataStore.getFirstItem(); packInfo != null;
             packInfo = dataStore.nextItem()) {
            // Fields are written in the order load reads them. Labels must not contain '=' or ',',
            // because load splits on those characters and the later fields would shift.
            String dataLine = "pack_data=" + packInfo.width + "," + packInfo.level + "," + packInfo.frame + "," + packInfo.kind + "," + packInfo.y + "," + packInfo.label + "," + packInfo.height + "," + packInfo.x + "\r\n";
            // A failed write stops at that record, releases the file and returns -1.
            if (!recordstore.writeFile(dataLine, s, dataLine.length())) {
                recordstore.releaseFile();
                return -1;
            }
        }

        recordstore.releaseFile();
        return 0;
    }

    int initDefaults() {
        ItemInfo obj = new ItemInfo();
        GameState listFile = PackList.getPackFile();
        // Builds one record per PackList pack with kind 1, y, height and x at 0, and the
        // placeholder date as label.
        for (int i = 0; i < listFile.layout.packCount; i++) {
            obj = new ItemInfo();
            obj.width = listFile.cells[i].posX;
            obj.speed = listFile.cells[i].speed;
            // the default packs are in the JAR (status 0, PackLoader.loadByMode reads them) and owned (level 3)
            if (obj.width == 1) {
                obj.frame = (byte) 0;
                obj.level = 3;
            } else {
                obj.frame = (byte) 0;
                obj.level = 3;
            }
            obj.kind = (byte) 1;
            obj.y = 0;
            obj.label = "0000-00-00 00:00:00";
            obj.height = 0;
            obj.x = 0;
            dataStore.appendItem(obj);
        }

        // The list is cleared after the save, so when load reads the new file it does not hold
        // each pack twice.
        int j = save(currentFile);
        clearAll();
        return j;
    }

    /**
     * Linear search for the first record whose width equals i. It returns null when none matches,
     * and refresh then appends a new record.
     */
    ItemInfo findPack(int i) {
        for (ItemInfo packInfo = dataStore.getFirstItem(); packInfo != null;
             packInfo = dataStore.nextItem()) {
            if (packInfo.width == i)
                return packInfo;
        }

        return null;
    }

    static int getStars(int i) {
        for (ItemInfo packInfo = dataStore.getFirstItem(); packInfo != null;
             packInfo = dataStore.nextItem()) {
            if (packInfo.width == i)
                return packInfo.y;
        }

        return 0;
    }

    /**
     * Same pattern as setStatus but on the kind field, which getLevel reads; it also saves
     * afterwards.
     */
    void setLevel(int i, int i1) {
        for (ItemInfo info = dataStore.getFirstItem(); info != null;
             info = dataStore.nextItem()) {
            if (info.width == i) {
                info.kind = (byte) i1;
                break;
            }
        }

        save(currentFile);
    }

    static int getSlot(int i) {
        for (ItemInfo data = dataStore.getFirstItem(); data != null; data = dataStore.nextItem())
            if (data.width == i)
                return data.level;

        return 0;
    }

    /**
     * Changes memory only. The value reaches the file with the next save from setStatus, setLevel
     * or refresh.
     */
    static void setStars(int i, int i1) {
        for (ItemInfo info = dataStore.getFirstItem(); info != null;
             info = dataStore.nextItem()) {
            if (info.width == i) {
                info.y = i1;
                break;
            }
        }

    }

    /**
     * Returns the height field, and getTimes returns the x field; updatePack writes both.
     */
    static int getFlags(int i) {
        for (ItemInfo packInfo = dataStore.getFirstItem(); packInfo != null;
             packInfo = dataStore.nextItem()) {
            if (packInfo.width == i)
                return packInfo.height;
        }

        return 0;
    }

    static int getTimes(int i) {
        for (ItemInfo packInfo = dataStore.getFirstItem(); packInfo != null;
             packInfo = dataStore.nextItem()) {
            if (packInfo.width == i)
                return packInfo.x;
        }

        return 0;
    }

    void addPack(ItemInfo packInfo) {
        dataStore.appendItem(packInfo);
    }

    /**
     * Only the first record with width i changes. i1 and j1 replace height and x only when
     * positive, so 0 keeps the stored value. A null s keeps the label, and byte0 always replaces
     * level. Nothing is saved.
     */
    void updatePack(int i, byte byte0, int i1, int j1, String s) {
        for (ItemInfo packInfo = dataStore.getFirstItem(); packInfo != null;
             packInfo = dataStore.nextItem()) {
            if (packInfo.width != i)
                continue;
            if (i1 > 0)
                packInfo.height = i1;
            if (j1 > 0)
                packInfo.x = j1;
            packInfo.level = byte0;
            if (s != null)
                packInfo.label = s;
            break;
        }

    }

    /**
     * Clears height, x and level and restores the placeholder date. frame, kind, y and speed keep
     * their values.
     */
    void resetPack(int i) {
        for (ItemInfo packInfo = dataStore.getFirstItem(); packInfo != null;
             packInfo = dataStore.nextItem()) {
            if (packInfo.width != i)
                continue;
            packInfo.height = 0;
            packInfo.x = 0;
            packInfo.level = 0;
            packInfo.label = "0000-00-00 00:00:00";
            break;
        }

    }

    void checkPack(int i, String s, int i1) {
        if (s == null)
            return;
        // reads the stored label of matching packs; nothing is updated
        for (Object obj = dataStore.getFirstItem(); obj != null; obj = dataStore.nextItem())
            if (((ItemInfo) (obj)).width == i) {
                String s1 = ((ItemInfo) (obj)).label;
            }

    }

    /**
     * A value of 2 in frame or kind becomes 0 on every record; other values stay as they are, and
     * nothing is saved.
     */
    void clearNewMarks() {
        for (ItemInfo packInfo = dataStore.getFirstItem(); packInfo != null;
             packInfo = dataStore.nextItem()) {
            if (packInfo.frame == 2)
                packInfo.frame = (byte) 0;
            if (packInfo.kind == 2)
                packInfo.kind = (byte) 0;
        }

    }

    static int getCount() {
        return dataStore.getSize();
    }

    static ItemInfo getPack(int i) {
        return dataStore.getItemAt(i);
    }

    /**
     * dataStore is static, so each construction replaces the list that all the static methods
     * read.
     */
    PackManager() {
        dataStore = new LinkedNodeList();
    }

    /**
     * Only empties the list; it does not read the file again.
     */
    void reload() {
        clearAll();
    }

    static LinkedNodeList dataStore;
    static String currentFile = "";
    static PackManager instance = null;
    static final String HEADER_KEY = "packlistinfo_header";
    static final String DATA_KEY = "pack_data";
    static final String DEFAULT_DATE = "0000-00-00 00:00:00";
}
