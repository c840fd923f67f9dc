/**
 * Keeps save state in static fields shared by all instances: pack id, round number, skin index,
 * cursor position and a cookie list; the constructor zeroes the four numbers. clearAll, and reset
 * through it, zero all but packId and remove each cookie block from the head, nulling its values
 * first, while resetValues zeroes the same three numbers only. addCookie appends a new DataBlock;
 * removeCookie flushes GameController.storage and drops every block of one kind, restarting at the
 * head after each removal. File checks go through RecordFile with save_game.cfg, and saveGame and
 * loadGame always return 0. Inner classes hold data only.
 */
class SaveData {
    static int packId;
    static int roundNumber;
    static int skinIndex;
    static int cursorPos;
    static LinkedNodeList saveCookies = new LinkedNodeList();
    static SaveData instance = null;

    static void setPackId(int value) {
        packId = value;
    }

    static int getPackId() {
        return packId;
    }

    static void setRoundNumber(int value) {
        roundNumber = value;
    }

    static int getRoundNumber() {
        return roundNumber;
    }

    static void setSkinIndex(int value) {
        skinIndex = value;
    }

    static int getSkinIndex() {
        return skinIndex;
    }

    static void setCursorPos(int value) {
        cursorPos = value;
    }

    static int getCursorPos() {
        return cursorPos;
    }

    SaveData() {
        packId = 0;
        roundNumber = 0;
        skinIndex = 0;
        cursorPos = 0;
    }

    void reset() {
        clearAll();
    }

    static final String SAVE_FILE_NAME = "save_game.cfg";
    static final String PACK_ID_KEY = "pack_id";
    static final String LEVEL_KEY = "level";
    static final String ROUND_KEY = "round";
    static final String FIND_OBJECT_COUNT_KEY = "find_object_cnt";
    static final String SKIN_BACK_KEY = "skin_back_idx";
    static final String SKIN_TIMEBAR_KEY = "skin_timebar_idx";
    static final String OBSTACLE_TYPE_KEY = "obstacle_type";
    static final String RGB_CHARIC1_KEY = "rgb_charic1";
    static final String RGB_CHARIC2_KEY = "rgb_charic2";
    static final String COOKIE_COUNT_KEY = "cookie_cnt";
    static final String COOKIE_DATA_KEY = "cookie_data";
    static final String IMG_TYPE_KEY = "img_type";
    static final String CURSOR_POS_KEY = "cursor_pos";

    boolean hasSaveFile() {
        if (RecordFile.buildPath("./", "save_game.cfg", false)) {
            return true;
        }
        return false;
    }

    int saveGame() {
        createSaveFile();
        return 0;
    }

    int loadGame() {
        return 0;
    }

    int createSaveFile() {
        if (RecordFile.checkPath("save_game.cfg")) {
            return 0;
        }
        return -1;
    }

    static void resetValues() {
        roundNumber = 0;
        skinIndex = 0;
        cursorPos = 0;
    }

    static void clearAll() {
        roundNumber = 0;
        skinIndex = 0;
        cursorPos = 0;
        while (saveCookies.getSize() > 0) {
            saveCookies.getFirstBlock((DataBlock)null).values = null;
            saveCookies.removeAt(0);
        }
    }

    static void addCookie(int kind, byte flags, int[] values, int size) {
        DataBlock block = new DataBlock();
        block.kind = (byte)kind;
        block.flags = flags;
        block.size = size;
        block.values = values;
        saveCookies.appendBlock(block);
    }

    static void removeCookie(int kind) {
        GameObject node = saveCookies.getHead();
        GameController.storage.flush();
        while (node != null) {
            DataBlock block = node.block;
            if (block.kind == kind) {
                block.values = null;
                saveCookies.removeNode(node);
                // restart from the head after a removal
                node = saveCookies.getHead();
                continue;
            }
            node = saveCookies.getNext(node);
        }
    }

    class IntRecord {
        int first;
        int second;
        int third;
        byte tag;
    }

    class ByteBuffer {
        byte kind;
        byte[] data;

        ByteBuffer() {
            data = new byte[1];
        }
    }

    class NodeHolder {
        byte count;
        SaveData.NodePair[] children;

        NodeHolder() {
            children = new SaveData.NodePair[3];
        }
    }

    class NodePair {
        byte first;
        byte second;
    }

    class BoundsGroup {
        byte kind;
        Bounds4[] items;

        BoundsGroup() {
            items = new Bounds4[1];
        }
    }

    class SlotGroup {
        byte kind;
        Layout2[] items;

        SlotGroup() {
            items = new Layout2[1];
        }
    }

    class EntryGroup {
        byte kind;
        SaveData.Bounds[] items;

        EntryGroup() {
            items = new SaveData.Bounds[1];
        }
    }

    class Bounds {
        int left;
        int top;
        int right;
        int bottom;
        int width;
        int height;
    }

    class Flag {
        boolean enabled;
    }

    class PairGroup {
        byte kind;
        SaveData.PairEntry[] items;

        PairGroup() {
            items = new SaveData.PairEntry[1];
        }
    }

    class PairEntry {
        byte first;
        byte second;
    }

    class PairSet {
        byte kind;
        SaveData.PairItem[] items;

        PairSet() {
            items = new SaveData.PairItem[1];
        }
    }

    class PairItem {
        byte first;
        byte second;
    }

    class Tuple {
        byte first;
        byte second;
    }

    class ItemGroup {
        byte count;
        SaveData.ItemEntry[] items;

        ItemGroup() {
            items = new SaveData.ItemEntry[1];
        }
    }

    class ItemEntry {
        int offset;
        int index;
        byte flag;
    }

    class Record {
        byte kind;
        byte level;
        byte state;
        int timer;
        int score;
        int[] slots;
        int pos;
        int flags;

        Record() {
            slots = new int[2];
        }
    }
}
