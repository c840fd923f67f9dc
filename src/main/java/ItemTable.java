/**
 * Keeps a static table of twelve ProgressHolder slots shared by every instance, indexed 0 to 11,
 * next to integer type codes 0 to 12. The array starts full of nulls, so a slot must be assigned
 * before setItemSlot writes its counter and owner or findSlot reads it. findSlot ignores its
 * arguments, checks only slot 0's counter, and returns 0.
 */
class ItemTable {
	static final int TYPE_0 = 0;
	static final int TYPE_1 = 1;
	static final int TYPE_2 = 2;
	static final int TYPE_3 = 3;
	static final int TYPE_4 = 4;
	static final int TYPE_5 = 5;
	static final int TYPE_6 = 6;
	static final int TYPE_7 = 7;
	static final int TYPE_8 = 8;
	static final int TYPE_9 = 9;
	static final int TYPE_10 = 10;
	static final int TYPE_11 = 11;
	static final int TYPE_12 = 12;
	static ProgressHolder[] itemSlots = new ProgressHolder[12];

	static void setItemSlot(int index, int counter, GameController owner) {
		itemSlots[index].counter = counter;
		itemSlots[index].scores = owner;
	}

	int findSlot(int first, int second, int third) {
		int index = 0;
		if (itemSlots[index].counter > 0) {
			return index;
		}

		return 0;
	}
}
