class PackManager {

    static byte getStatus(int i) {
        for (ItemInfo data = dataStore.getFirstItem(); data != null;
             data = dataStore.nextItem()) {
            if (data.width == i)
                return (byte) data.frame;
        }

        return 0;
    }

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

    void clearAll() {
        do {
            if (dataStore.getSize() <= 0)
                break;
            dataStore.removeAt(0);
        } while (true);
    }

    int load(String s) {
        if (s == null) return -1;
        currentFile = s;
        RecordFile recordstore = new RecordFile();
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
            if (!recordstore.reloadFile()) {
                recordstore.releaseFile();
                return -1;
            }
            Tokenizer objPacklist = new Tokenizer();
            int i1 = 0;
            int j1 = 0;
            Object obj1 = null;
            Object obj2 = null;
            char ac[] = {
                    '\0'
            };
            String s1 = "";
            HeaderInfo packlistinfo_header = new HeaderInfo();
            ItemInfo packlistinfo = (ItemInfo) null;
            do {
                s1 = recordstore.readNextLine(new String(ac), 256);
                if (s1 == null) break;
                ac = s1.toCharArray();
                char ac1[] = new char["=,".length()];
                for (int k1 = 0; k1 < "=,".length(); k1++)
                    ac1[k1] = "=,".charAt(k1);

                if ((i1 = objPacklist.tokenize(ac, i1, ac1)) < 0) {
                    objPacklist.freeNode(objPacklist.head);
                } else {
                    if (i1 < 2) {
                        objPacklist.freeNode(objPacklist.head);
                    } else {
                        TextNode tTextNode = objPacklist.head;
                        TextNode textnode1 = tTextNode;
                        String s2 = new String(textnode1.chars);
                        textnode1 = textnode1.next;
                        if (s2.charAt(0) == '#') {
                            objPacklist.freeNode(tTextNode);
                            continue;
                        }
                        if (s2.equals("packlistinfo_header")) {
                            packlistinfo_header.count = TextUtil.parseHexString(new String(textnode1.chars));
                            for (int l1 = 0; l1 < packlistinfo_header.count; l1++) {
                                ItemInfo packlistinfo2 = new ItemInfo();
                                dataStore.appendItem(packlistinfo2);
                            }

                            packlistinfo = dataStore.getFirstItem();
                        } else if (s2.equals("pack_data")) {
                            packlistinfo.width = TextUtil.parseHexString(new String(textnode1.chars));
                            packlistinfo.level = TextUtil.parseHexString(new String((textnode1 = textnode1.next).chars));
                            packlistinfo.frame = TextUtil.parseHexString(new String((textnode1 = textnode1.next).chars));
                            packlistinfo.kind = TextUtil.parseHexString(new String((textnode1 = textnode1.next).chars));
                            packlistinfo.y = TextUtil.parseHexString(new String((textnode1 = textnode1.next).chars));
                            packlistinfo.label = new String((textnode1 = textnode1.next).chars);
                            packlistinfo.height = TextUtil.parseHexString(new String((textnode1 = textnode1.next).chars));
                            packlistinfo.x = TextUtil.parseHexString(new String((textnode1 = textnode1.next).chars));
                            packlistinfo = dataStore.nextItem();
                        }
                        objPacklist.freeNode(tTextNode);
                    }
                }
            } while (true);

            recordstore.reset();
            recordstore.releaseFile();
            return 0;
        }
    }

    int refresh() {
        GameState PACKFILE = PackList.getPackFile();
        if (PACKFILE == null) return -1;
        for (int i = 0; i < PACKFILE.layout.packCount; i++) {
            ItemInfo obj = findPack(PACKFILE.cells[i].posX);
            if (obj == null) {
                obj = new ItemInfo();
                obj.width = PACKFILE.cells[i].posX;
                dataStore.appendItem(obj);
            }
            // the pack's total is not in pack_list_info: it comes from the pack list
            obj.speed = PACKFILE.cells[i].speed;
        }

        return save(currentFile);
    }

    static int save(String s) {
        if (Bytes.binaryFormat) {
            RecordFile recordstore = new RecordFile();
            if (!recordstore.openFile(s, 0, 0)) return -1;
            byte byte0 = (byte) dataStore.getSize();
            for (ItemInfo pack_info = dataStore.getFirstItem(); pack_info != null;
                 pack_info = dataStore.nextItem());
            recordstore.releaseFile();
            return 0;
        }
        RecordFile recordstore = new RecordFile();
        if (!recordstore.openFile(s, 0, 0)) return -1;
        String s2 = "";
        String s3 = "" + "packlistinfo_header=" + dataStore.getSize() + "\r\n\r\n";
        if (!recordstore.writeFile(s3, s, s3.length())) {
            recordstore.releaseFile();
            return -1;
        }
        for (ItemInfo packlistinfo1 = dataStore.getFirstItem(); packlistinfo1 != null;
             packlistinfo1 = dataStore.nextItem()) {
            String s4 = "pack_data=" + packlistinfo1.width + "," + packlistinfo1.level + "," + packlistinfo1.frame + "," + packlistinfo1.kind + "," + packlistinfo1.y + "," + packlistinfo1.label + "," + packlistinfo1.height + "," + packlistinfo1.x + "\r\n";
            if (!recordstore.writeFile(s4, s, s4.length())) {
                recordstore.releaseFile();
                return -1;
            }
        }

        recordstore.releaseFile();
        return 0;
    }

    int initDefaults() {
        ItemInfo obj = new ItemInfo();
        GameState PACKFILE = PackList.getPackFile();
        for (int i = 0; i < PACKFILE.layout.packCount; i++) {
            obj = new ItemInfo();
            obj.width = PACKFILE.cells[i].posX;
            obj.speed = PACKFILE.cells[i].speed;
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

        int j = save(currentFile);
        clearAll();
        return j;
    }

    ItemInfo findPack(int i) {
        for (ItemInfo packlistinfo = dataStore.getFirstItem(); packlistinfo != null;
             packlistinfo = dataStore.nextItem()) {
            if (packlistinfo.width == i)
                return packlistinfo;
        }

        return null;
    }

    static int getStars(int i) {
        for (ItemInfo packlistinfo = dataStore.getFirstItem(); packlistinfo != null;
             packlistinfo = dataStore.nextItem()) {
            if (packlistinfo.width == i)
                return packlistinfo.y;
        }

        return 0;
    }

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

    static void setStars(int i, int i1) {
        for (ItemInfo info = dataStore.getFirstItem(); info != null;
             info = dataStore.nextItem()) {
            if (info.width == i) {
                info.y = i1;
                break;
            }
        }

    }

    static int getFlags(int i) {
        for (ItemInfo packlistinfo = dataStore.getFirstItem(); packlistinfo != null;
             packlistinfo = dataStore.nextItem()) {
            if (packlistinfo.width == i)
                return packlistinfo.height;
        }

        return 0;
    }

    static int getTimes(int i) {
        for (ItemInfo packlistinfo = dataStore.getFirstItem(); packlistinfo != null;
             packlistinfo = dataStore.nextItem()) {
            if (packlistinfo.width == i)
                return packlistinfo.x;
        }

        return 0;
    }

    void addPack(ItemInfo packlistinfo) {
        ItemInfo packlistinfo1 = new ItemInfo();
        packlistinfo1 = packlistinfo;
        dataStore.appendItem(packlistinfo1);
    }

    void updatePack(int i, byte byte0, int i1, int j1, String s) {
        for (ItemInfo packlistinfo = dataStore.getFirstItem(); packlistinfo != null;
             packlistinfo = dataStore.nextItem()) {
            if (packlistinfo.width != i)
                continue;
            if (i1 > 0)
                packlistinfo.height = i1;
            if (j1 > 0)
                packlistinfo.x = j1;
            packlistinfo.level = byte0;
            if (s != null)
                packlistinfo.label = s;
            break;
        }

    }

    void resetPack(int i) {
        for (ItemInfo packlistinfo = dataStore.getFirstItem(); packlistinfo != null;
             packlistinfo = dataStore.nextItem()) {
            if (packlistinfo.width != i)
                continue;
            packlistinfo.height = 0;
            packlistinfo.x = 0;
            packlistinfo.level = 0;
            packlistinfo.label = "0000-00-00 00:00:00";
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

    void clearNewMarks() {
        for (ItemInfo packlistinfo = dataStore.getFirstItem(); packlistinfo != null;
             packlistinfo = dataStore.nextItem()) {
            if (packlistinfo.frame == 2)
                packlistinfo.frame = (byte) 0;
            if (packlistinfo.kind == 2)
                packlistinfo.kind = (byte) 0;
        }

    }

    static int getCount() {
        return dataStore.getSize();
    }

    static ItemInfo getPack(int i) {
        return dataStore.getItemAt(i);
    }

    PackManager() {
        dataStore = new LinkedNodeList();
    }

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
