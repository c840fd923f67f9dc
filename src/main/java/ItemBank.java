/**
 * Holds a header and 28 entry slots, each filled at construction so none is null.
 */
class ItemBank {
    NamedValue header = new NamedValue();
    Entry[] slots = new Entry[28];

    ItemBank() {
        for (int i = 0; i < 28; i++) {
            slots[i] = new Entry();
        }
    }
}
