/**
 * Builds shared, static pack and level tables and then serves lookups into them. loadByMode picks
 * one of two ways to load. initPacks copies the built-in imageNames and pageObjects tables into 18
 * ItemBank packs. loadArchive reads a record file, and parseIndexText walks it line by line,
 * filling packs from keyed lines and then handing the following lines to LevelData2 objects.
 * initPacks always fills slots with config.count LevelData2 entries, and parseIndexText does so
 * once its last pack is complete. All fields are static, so every instance shares one loaded set,
 * and the slot accessors need a finished load and a currentStage within range.
 */
class PackLoader {
	/**
	 * Header values shared by both load paths: count is the number of level slots built and time
	 * the number of packs. kind and text come from the pack_header line, or are set to fixed
	 * values by initPacks.
	 */
	static PlayerRecord config;
	/**
	 * Indexed by pack and allocated with config.time entries when a header is known, so its length
	 * follows the last header loaded.
	 */
	static ItemBank[] packs;
	/**
	 * Cursor for parseIndexText: the pack that back_img, obj_count and object lines write to. Each
	 * pack_header line resets it to 0, and it advances once a pack's objects are all read.
	 */
	static int packIndex;
	/**
	 * Next object slot within packs[packIndex]; back_img and obj_count lines reset it to 0, and
	 * each object line advances it by one.
	 */
	static int objIndex;
	/**
	 * Index into slots used by every current* accessor and by setSlotValue. The constructor sets
	 * 255, which is beyond the 10 slots initPacks builds, so setCurrentStage must run before those
	 * accessors or they throw ArrayIndexOutOfBoundsException.
	 */
	static int currentStage;
	/**
	 * One LevelData2 per level slot, config.count long after a full load; null before any load or
	 * after reset, where the slot accessors throw NullPointerException.
	 */
	static LevelData2[] slots;
	static final String packNameFormat = "pack_%02d.txt";
	/**
	 * Line prefixes recognised by parseIndexText. Each is compared against the start of a line,
	 * and its value is read from one character past the key, which skips the separator; for
	 * pack_header that offset is 11 + 1 = 12.
	 */
	static final String packHeaderKey = "pack_header";
	static final String backImgKey = "back_img";
	static final String objCountKey = "obj_count";
	static final String objectKey = "object";
	/**
	 * Background image name per pack, indexed like pageObjects. initPacks copies entry idx into
	 * packs[idx].header.name, so this array and pageObjects must both hold at least config.time
	 * (18) entries.
	 */
	static String[] imageNames = { "03_01_bg.png", "03_02_bg.png",
			"03_03_bg.png", "03_04_bg.png", "03_05_bg.png", "03_06_bg.png",
			"03_07_bg.png", "03_08_bg.png", "03_09_bg.png", "03_10_bg.png",
			"03_11_bg.png", "03_12_bg.png", "03_13_bg.png", "03_14_bg.png",
			"03_15_bg.png", "03_16_bg.png", "03_17_bg.png", "03_18_bg.png" };
	/**
	 * Built-in object table, one row per pack in the same order as imageNames. Each row holds 20
	 * or 28 entries built by newEntry(label, low, high, mid, count). initPacks copies a row's
	 * entries one by one into that pack's slots and uses the row length as header.count. Adding or
	 * removing a row therefore needs config.time in initPacks and imageNames changed to match.
	 */
	static Entry[][] pageObjects = {
			{ newEntry("03_01_01.png", 26, 42, 1, 1),
					newEntry("03_01_02.png", 16, 30, 10, 13),
					newEntry("03_01_03.png", 65, 68, 1, 1),
					newEntry("03_01_04.png", 39, 58, 27, 11),
					newEntry("03_01_05.png", 29, 164, 1, 1),
					newEntry("03_01_06.png", 23, 152, 7, 13),
					newEntry("03_01_07.png", 90, 215, 1, 1),
					newEntry("03_01_08.png", 71, 202, 20, 14),
					newEntry("03_01_09.png", 25, 205, 1, 1),
					newEntry("03_01_10.png", 17, 196, 9, 10),
					newEntry("03_01_11.png", 104, 111, 1, 1),
					newEntry("03_01_12.png", 92, 104, 13, 8),
					newEntry("03_01_13.png", 72, 9, 1, 1),
					newEntry("03_01_14.png", 68, 4, 5, 6),
					newEntry("03_01_15.png", 105, 59, 1, 1),
					newEntry("03_01_16.png", 94, 35, 12, 25),
					newEntry("03_01_17.png", 72, 132, 1, 1),
					newEntry("03_01_18.png", 67, 114, 6, 19),
					newEntry("03_01_19.png", 110, 181, 1, 1),
					newEntry("03_01_20.png", 105, 178, 6, 4),
					newEntry("03_01_21.png", 71, 199, 1, 1),
					newEntry("03_01_22.png", 63, 189, 9, 11),
					newEntry("03_01_23.png", 27, 95, 1, 1),
					newEntry("03_01_24.png", 24, 81, 4, 15),
					newEntry("03_01_25.png", 77, 94, 1, 1),
					newEntry("03_01_26.png", 74, 91, 4, 4),
					newEntry("03_01_27.png", 11, 218, 1, 1),
					newEntry("03_01_28.png", 1, 210, 11, 9) },
			{ newEntry("03_02_01.png", 105, 109, 1, 1),
					newEntry("03_02_02.png", 85, 92, 21, 16),
					newEntry("03_02_03.png", 202, 28, 1, 1),
					newEntry("03_02_04.png", 170, 0, 33, 29),
					newEntry("03_02_05.png", 50, 77, 1, 1),
					newEntry("03_02_06.png", 44, 70, 7, 8),
					newEntry("03_02_07.png", 107, 64, 1, 1),
					newEntry("03_02_08.png", 101, 48, 7, 17),
					newEntry("03_02_09.png", 18, 91, 1, 1),
					newEntry("03_02_10.png", 7, 86, 12, 6),
					newEntry("03_02_11.png", 21, 70, 1, 1),
					newEntry("03_02_12.png", 14, 55, 8, 14),
					newEntry("03_02_13.png", 25, 20, 1, 1),
					newEntry("03_02_14.png", 12, 8, 14, 13),
					newEntry("03_02_15.png", 135, 69, 1, 1),
					newEntry("03_02_16.png", 115, 44, 21, 26),
					newEntry("03_02_17.png", 62, 63, 1, 1),
					newEntry("03_02_18.png", 53, 51, 10, 13),
					newEntry("03_02_19.png", 95, 28, 1, 1),
					newEntry("03_02_20.png", 90, 15, 6, 14) },
			{ newEntry("03_03_01.png", 52, 93, 18, 11),
					newEntry("03_03_02.png", 52, 93, 18, 11),
					newEntry("03_03_03.png", 176, 0, 20, 15),
					newEntry("03_03_04.png", 176, 0, 20, 15),
					newEntry("03_03_05.png", 65, 23, 8, 8),
					newEntry("03_03_06.png", 65, 23, 8, 8),
					newEntry("03_03_07.png", 210, 25, 15, 16),
					newEntry("03_03_08.png", 210, 25, 15, 16),
					newEntry("03_03_09.png", 182, 99, 21, 14),
					newEntry("03_03_10.png", 182, 99, 21, 14),
					newEntry("03_03_11.png", 125, 33, 10, 6),
					newEntry("03_03_12.png", 125, 33, 10, 6),
					newEntry("03_03_13.png", 1, 63, 8, 9),
					newEntry("03_03_14.png", 1, 63, 8, 9),
					newEntry("03_03_15.png", 30, 114, 14, 6),
					newEntry("03_03_16.png", 30, 114, 14, 6),
					newEntry("03_03_17.png", 172, 77, 7, 6),
					newEntry("03_03_18.png", 172, 77, 7, 6),
					newEntry("03_03_19.png", 39, 0, 11, 6),
					newEntry("03_03_20.png", 39, 0, 11, 6) },
			{ newEntry("03_04_01.png", 49, 2, 16, 12),
					newEntry("03_04_02.png", 49, 2, 16, 12),
					newEntry("03_04_03.png", 0, 0, 11, 12),
					newEntry("03_04_04.png", 0, 0, 11, 12),
					newEntry("03_04_05.png", 108, 23, 13, 9),
					newEntry("03_04_06.png", 108, 23, 13, 9),
					newEntry("03_04_07.png", 178, 5, 11, 8),
					newEntry("03_04_08.png", 178, 5, 11, 8),
					newEntry("03_04_09.png", 153, 34, 10, 10),
					newEntry("03_04_10.png", 153, 34, 10, 10),
					newEntry("03_04_11.png", 29, 39, 10, 14),
					newEntry("03_04_12.png", 29, 39, 10, 14),
					newEntry("03_04_13.png", 63, 44, 17, 15),
					newEntry("03_04_14.png", 63, 44, 17, 15),
					newEntry("03_04_15.png", 181, 28, 11, 6),
					newEntry("03_04_16.png", 181, 28, 11, 6),
					newEntry("03_04_17.png", 136, 83, 11, 12),
					newEntry("03_04_18.png", 136, 83, 11, 12),
					newEntry("03_04_19.png", 15, 114, 7, 7),
					newEntry("03_04_20.png", 15, 114, 7, 7) },
			{ newEntry("03_05_01.png", 177, 110, 1, 1),
					newEntry("03_05_02.png", 153, 95, 25, 16),
					newEntry("03_05_03.png", 81, 112, 1, 1),
					newEntry("03_05_04.png", 62, 100, 20, 13),
					newEntry("03_05_05.png", 94, 43, 1, 1),
					newEntry("03_05_06.png", 88, 32, 7, 12),
					newEntry("03_05_07.png", 189, 79, 1, 1),
					newEntry("03_05_08.png", 174, 72, 16, 8),
					newEntry("03_05_09.png", 145, 52, 1, 1),
					newEntry("03_05_10.png", 134, 47, 12, 6),
					newEntry("03_05_11.png", 147, 6, 1, 1),
					newEntry("03_05_12.png", 126, 0, 21, 7),
					newEntry("03_05_13.png", 156, 81, 1, 1),
					newEntry("03_05_14.png", 151, 69, 6, 13),
					newEntry("03_05_15.png", 89, 71, 1, 1),
					newEntry("03_05_16.png", 83, 66, 7, 7),
					newEntry("03_05_17.png", 115, 35, 1, 1),
					newEntry("03_05_18.png", 111, 24, 5, 12),
					newEntry("03_05_19.png", 44, 64, 1, 1),
					newEntry("03_05_20.png", 35, 53, 10, 12) },
			{ newEntry("03_06_01.png", 41, 178, 1, 1),
					newEntry("03_06_02.png", 37, 149, 5, 30),
					newEntry("03_06_03.png", 18, 15, 1, 1),
					newEntry("03_06_04.png", 10, 6, 9, 10),
					newEntry("03_06_05.png", 95, 231, 1, 1),
					newEntry("03_06_06.png", 60, 223, 28, 9),
					newEntry("03_06_07.png", 30, 249, 1, 1),
					newEntry("03_06_08.png", 25, 244, 6, 6),
					newEntry("03_06_09.png", 90, 179, 1, 1),
					newEntry("03_06_10.png", 72, 175, 19, 5),
					newEntry("03_06_11.png", 29, 97, 1, 1),
					newEntry("03_06_12.png", 16, 90, 14, 8),
					newEntry("03_06_13.png", 93, 105, 1, 1),
					newEntry("03_06_14.png", 72, 86, 22, 20),
					newEntry("03_06_15.png", 5, 170, 1, 1),
					newEntry("03_06_16.png", 1, 165, 5, 6),
					newEntry("03_06_17.png", 109, 40, 1, 1),
					newEntry("03_06_18.png", 103, 34, 7, 7),
					newEntry("03_06_19.png", 53, 171, 1, 1),
					newEntry("03_06_20.png", 49, 168, 5, 4) },
			{ newEntry("03_07_01.png", 89, 42, 1, 1),
					newEntry("03_07_02.png", 70, 23, 20, 20),
					newEntry("03_07_03.png", 94, 77, 1, 1),
					newEntry("03_07_04.png", 89, 73, 6, 5),
					newEntry("03_07_05.png", 20, 66, 1, 1),
					newEntry("03_07_06.png", 10, 56, 11, 10),
					newEntry("03_07_07.png", 41, 4, 1, 1),
					newEntry("03_07_08.png", 27, 0, 15, 5),
					newEntry("03_07_09.png", 177, 8, 1, 1),
					newEntry("03_07_10.png", 173, 2, 5, 7),
					newEntry("03_07_11.png", 126, 11, 1, 1),
					newEntry("03_07_12.png", 117, 5, 10, 7),
					newEntry("03_07_13.png", 205, 45, 1, 1),
					newEntry("03_07_14.png", 200, 37, 6, 9),
					newEntry("03_07_15.png", 92, 67, 1, 1),
					newEntry("03_07_16.png", 81, 58, 12, 10),
					newEntry("03_07_17.png", 53, 24, 1, 1),
					newEntry("03_07_18.png", 47, 19, 7, 6),
					newEntry("03_07_19.png", 15, 31, 1, 1),
					newEntry("03_07_20.png", 6, 25, 10, 7),
					newEntry("03_07_21.png", 166, 77, 1, 1),
					newEntry("03_07_22.png", 159, 73, 8, 5),
					newEntry("03_07_23.png", 160, 10, 1, 1),
					newEntry("03_07_24.png", 150, 2, 11, 9),
					newEntry("03_07_25.png", 215, 4, 1, 1),
					newEntry("03_07_26.png", 207, 0, 9, 5),
					newEntry("03_07_27.png", 200, 25, 1, 1),
					newEntry("03_07_28.png", 190, 16, 11, 10) },
			{ newEntry("03_08_01.png", 131, 45, 24, 30),
					newEntry("03_08_02.png", 131, 45, 24, 30),
					newEntry("03_08_03.png", 50, 79, 16, 20),
					newEntry("03_08_04.png", 50, 79, 16, 20),
					newEntry("03_08_05.png", 0, 67, 8, 16),
					newEntry("03_08_06.png", 0, 67, 8, 16),
					newEntry("03_08_07.png", 103, 0, 23, 26),
					newEntry("03_08_08.png", 103, 0, 23, 26),
					newEntry("03_08_09.png", 31, 9, 11, 12),
					newEntry("03_08_10.png", 31, 10, 11, 12),
					newEntry("03_08_11.png", 19, 85, 10, 19),
					newEntry("03_08_12.png", 19, 85, 10, 19),
					newEntry("03_08_13.png", 83, 84, 21, 21),
					newEntry("03_08_14.png", 83, 84, 21, 21),
					newEntry("03_08_15.png", 89, 30, 7, 13),
					newEntry("03_08_16.png", 89, 29, 7, 13),
					newEntry("03_08_17.png", 205, 100, 13, 14),
					newEntry("03_08_18.png", 205, 100, 13, 14),
					newEntry("03_08_19.png", 46, 41, 11, 19),
					newEntry("03_08_20.png", 46, 41, 11, 19) },
			{ newEntry("03_09_01.png", 59, 29, 1, 1),
					newEntry("03_09_02.png", 45, 21, 15, 9),
					newEntry("03_09_03.png", 103, 141, 1, 1),
					newEntry("03_09_04.png", 92, 129, 12, 13),
					newEntry("03_09_05.png", 90, 174, 1, 1),
					newEntry("03_09_06.png", 84, 170, 7, 5),
					newEntry("03_09_07.png", 40, 202, 1, 1),
					newEntry("03_09_08.png", 28, 191, 13, 12),
					newEntry("03_09_09.png", 9, 42, 1, 1),
					newEntry("03_09_10.png", 0, 23, 10, 20),
					newEntry("03_09_11.png", 67, 182, 1, 1),
					newEntry("03_09_12.png", 60, 179, 8, 4),
					newEntry("03_09_13.png", 19, 133, 1, 1),
					newEntry("03_09_14.png", 13, 99, 7, 35),
					newEntry("03_09_15.png", 72, 238, 1, 1),
					newEntry("03_09_16.png", 54, 234, 19, 5),
					newEntry("03_09_17.png", 97, 54, 1, 1),
					newEntry("03_09_18.png", 89, 50, 9, 5),
					newEntry("03_09_19.png", 8, 251, 1, 1),
					newEntry("03_09_20.png", 3, 246, 6, 6),
					newEntry("03_09_21.png", 60, 9, 1, 1),
					newEntry("03_09_22.png", 46, 4, 15, 6),
					newEntry("03_09_23.png", 77, 117, 1, 1),
					newEntry("03_09_24.png", 70, 108, 8, 10),
					newEntry("03_09_25.png", 48, 81, 7, 25),
					newEntry("03_09_26.png", 48, 81, 7, 25),
					newEntry("03_09_27.png", 89, 190, 1, 1),
					newEntry("03_09_28.png", 83, 184, 7, 7) },
			{ newEntry("03_10_01.png", 14, 19, 1, 1),
					newEntry("03_10_02.png", 1, 0, 14, 20),
					newEntry("03_10_03.png", 134, 48, 1, 1),
					newEntry("03_10_04.png", 111, 37, 24, 12),
					newEntry("03_10_05.png", 32, 59, 1, 1),
					newEntry("03_10_06.png", 11, 41, 22, 19),
					newEntry("03_10_07.png", 104, 77, 1, 1),
					newEntry("03_10_08.png", 86, 61, 19, 17),
					newEntry("03_10_09.png", 48, 99, 1, 1),
					newEntry("03_10_10.png", 31, 88, 18, 12),
					newEntry("03_10_11.png", 52, 118, 1, 1),
					newEntry("03_10_12.png", 34, 113, 19, 7),
					newEntry("03_10_13.png", 215, 79, 1, 1),
					newEntry("03_10_14.png", 206, 74, 10, 8),
					newEntry("03_10_15.png", 178, 113, 1, 1),
					newEntry("03_10_16.png", 164, 102, 15, 12),
					newEntry("03_10_17.png", 228, 13, 1, 1),
					newEntry("03_10_18.png", 219, 0, 10, 14),
					newEntry("03_10_19.png", 97, 12, 1, 1),
					newEntry("03_10_20.png", 83, 0, 15, 13) },
			{ newEntry("03_11_01.png", 228, 114, 6, 1),
					newEntry("03_11_02.png", 228, 103, 6, 12),
					newEntry("03_11_03.png", 7, 99, 1, 1),
					newEntry("03_11_04.png", 0, 93, 8, 7),
					newEntry("03_11_05.png", 154, 45, 1, 1),
					newEntry("03_11_06.png", 138, 38, 17, 8),
					newEntry("03_11_07.png", 226, 60, 1, 1),
					newEntry("03_11_08.png", 217, 51, 10, 10),
					newEntry("03_11_09.png", 50, 33, 1, 1),
					newEntry("03_11_10.png", 46, 29, 5, 5),
					newEntry("03_11_11.png", 36, 19, 1, 1),
					newEntry("03_11_12.png", 0, 11, 37, 9),
					newEntry("03_11_13.png", 125, 34, 1, 1),
					newEntry("03_11_14.png", 118, 30, 8, 5),
					newEntry("03_11_15.png", 168, 88, 1, 1),
					newEntry("03_11_16.png", 161, 84, 8, 5),
					newEntry("03_11_17.png", 67, 122, 1, 1),
					newEntry("03_11_18.png", 49, 118, 19, 5),
					newEntry("03_11_19.png", 162, 17, 1, 1),
					newEntry("03_11_20.png", 135, 6, 28, 12),
					newEntry("03_11_21.png", 129, 114, 1, 1),
					newEntry("03_11_22.png", 119, 103, 11, 12),
					newEntry("03_11_23.png", 116, 11, 1, 1),
					newEntry("03_11_24.png", 111, 5, 6, 7),
					newEntry("03_11_25.png", 206, 11, 1, 1),
					newEntry("03_11_26.png", 199, 3, 8, 9),
					newEntry("03_11_27.png", 65, 68, 1, 1),
					newEntry("03_11_28.png", 57, 62, 9, 7) },
			{ newEntry("03_12_01.png", 30, 161, 15, 16),
					newEntry("03_12_02.png", 30, 161, 15, 16),
					newEntry("03_12_03.png", 0, 33, 8, 12),
					newEntry("03_12_04.png", 0, 33, 8, 12),
					newEntry("03_12_05.png", 100, 132, 9, 9),
					newEntry("03_12_06.png", 100, 133, 9, 9),
					newEntry("03_12_07.png", 80, 220, 13, 11),
					newEntry("03_12_08.png", 80, 220, 13, 11),
					newEntry("03_12_09.png", 54, 240, 5, 5),
					newEntry("03_12_10.png", 54, 240, 5, 5),
					newEntry("03_12_11.png", 29, 200, 16, 10),
					newEntry("03_12_12.png", 29, 200, 16, 10),
					newEntry("03_12_13.png", 74, 27, 22, 42),
					newEntry("03_12_14.png", 74, 27, 22, 42),
					newEntry("03_12_15.png", 14, 119, 4, 10),
					newEntry("03_12_16.png", 14, 119, 4, 10),
					newEntry("03_12_17.png", 98, 149, 4, 9),
					newEntry("03_12_18.png", 98, 149, 4, 9),
					newEntry("03_12_19.png", 0, 204, 11, 15),
					newEntry("03_12_20.png", 0, 204, 11, 15),
					newEntry("03_12_21.png", 100, 8, 6, 7),
					newEntry("03_12_22.png", 100, 8, 6, 7),
					newEntry("03_12_23.png", 91, 191, 7, 9),
					newEntry("03_12_24.png", 91, 191, 7, 9),
					newEntry("03_12_25.png", 41, 25, 18, 12),
					newEntry("03_12_26.png", 41, 25, 18, 12),
					newEntry("03_12_27.png", 81, 98, 17, 13),
					newEntry("03_12_28.png", 81, 98, 17, 13) },
			{ newEntry("03_13_01.png", 194, 0, 13, 11),
					newEntry("03_13_02.png", 194, 0, 13, 11),
					newEntry("03_13_03.png", 40, 67, 18, 9),
					newEntry("03_13_04.png", 40, 67, 18, 9),
					newEntry("03_13_05.png", 37, 0, 18, 12),
					newEntry("03_13_06.png", 37, 0, 18, 12),
					newEntry("03_13_07.png", 81, 82, 8, 11),
					newEntry("03_13_08.png", 81, 82, 8, 11),
					newEntry("03_13_09.png", 75, 47, 7, 11),
					newEntry("03_13_10.png", 75, 47, 7, 11),
					newEntry("03_13_11.png", 51, 106, 24, 11),
					newEntry("03_13_12.png", 51, 106, 24, 11),
					newEntry("03_13_13.png", 158, 6, 7, 10),
					newEntry("03_13_14.png", 158, 6, 7, 10),
					newEntry("03_13_15.png", 150, 80, 8, 7),
					newEntry("03_13_16.png", 150, 80, 8, 7),
					newEntry("03_13_17.png", 131, 75, 7, 11),
					newEntry("03_13_18.png", 131, 75, 7, 11),
					newEntry("03_13_19.png", 193, 92, 4, 7),
					newEntry("03_13_20.png", 193, 92, 4, 7),
					newEntry("03_13_21.png", 224, 74, 5, 3),
					newEntry("03_13_22.png", 224, 74, 5, 3),
					newEntry("03_13_23.png", 10, 81, 3, 4),
					newEntry("03_13_24.png", 10, 81, 3, 4),
					newEntry("03_13_25.png", 101, 50, 2, 6),
					newEntry("03_13_26.png", 101, 50, 2, 6),
					newEntry("03_13_27.png", 121, 27, 3, 3),
					newEntry("03_13_28.png", 121, 27, 3, 3) },
			{ newEntry("03_14_01.png", 87, 56, 18, 4),
					newEntry("03_14_02.png", 87, 56, 18, 4),
					newEntry("03_14_03.png", 147, 6, 23, 12),
					newEntry("03_14_04.png", 147, 6, 23, 12),
					newEntry("03_14_05.png", 153, 60, 11, 7),
					newEntry("03_14_06.png", 153, 60, 11, 7),
					newEntry("03_14_07.png", 128, 38, 13, 7),
					newEntry("03_14_08.png", 128, 38, 13, 7),
					newEntry("03_14_09.png", 102, 88, 37, 15),
					newEntry("03_14_10.png", 102, 88, 37, 15),
					newEntry("03_14_11.png", 57, 0, 14, 10),
					newEntry("03_14_12.png", 57, 0, 14, 10),
					newEntry("03_14_13.png", 90, 18, 8, 5),
					newEntry("03_14_14.png", 90, 18, 8, 5),
					newEntry("03_14_15.png", 178, 20, 4, 7),
					newEntry("03_14_16.png", 178, 20, 4, 7),
					newEntry("03_14_17.png", 0, 90, 18, 7),
					newEntry("03_14_18.png", 0, 90, 18, 7),
					newEntry("03_14_19.png", 205, 0, 17, 10),
					newEntry("03_14_20.png", 205, 0, 17, 10),
					newEntry("03_14_21.png", 86, 106, 15, 10),
					newEntry("03_14_22.png", 86, 106, 15, 10),
					newEntry("03_14_23.png", 10, 7, 18, 13),
					newEntry("03_14_24.png", 10, 7, 18, 13),
					newEntry("03_14_25.png", 49, 93, 8, 10),
					newEntry("03_14_26.png", 49, 93, 8, 10),
					newEntry("03_14_27.png", 1, 18, 5, 5),
					newEntry("03_14_28.png", 1, 18, 5, 5) },
			{ newEntry("03_15_01.png", 37, 2, 22, 8),
					newEntry("03_15_02.png", 37, 2, 22, 8),
					newEntry("03_15_03.png", 65, 21, 8, 9),
					newEntry("03_15_04.png", 65, 21, 8, 9),
					newEntry("03_15_05.png", 10, 42, 9, 9),
					newEntry("03_15_06.png", 10, 42, 9, 9),
					newEntry("03_15_07.png", 90, 58, 9, 9),
					newEntry("03_15_08.png", 90, 58, 9, 9),
					newEntry("03_15_09.png", 10, 74, 9, 8),
					newEntry("03_15_10.png", 10, 74, 9, 8),
					newEntry("03_15_11.png", 74, 106, 9, 9),
					newEntry("03_15_12.png", 74, 106, 9, 9),
					newEntry("03_15_13.png", 42, 122, 9, 8),
					newEntry("03_15_14.png", 42, 122, 9, 8),
					newEntry("03_15_15.png", 26, 154, 9, 9),
					newEntry("03_15_16.png", 26, 154, 9, 9),
					newEntry("03_15_17.png", 58, 170, 9, 9),
					newEntry("03_15_18.png", 58, 170, 9, 9),
					newEntry("03_15_19.png", 7, 195, 8, 8),
					newEntry("03_15_20.png", 7, 195, 8, 8),
					newEntry("03_15_21.png", 83, 196, 17, 9),
					newEntry("03_15_22.png", 83, 196, 17, 9),
					newEntry("03_15_23.png", 33, 218, 42, 10),
					newEntry("03_15_24.png", 33, 218, 42, 10),
					newEntry("03_15_25.png", 8, 228, 12, 10),
					newEntry("03_15_26.png", 8, 228, 12, 10),
					newEntry("03_15_27.png", 69, 237, 8, 8),
					newEntry("03_15_28.png", 69, 237, 8, 8) },
			{ newEntry("03_16_01.png", 143, 95, 20, 15),
					newEntry("03_16_02.png", 143, 95, 20, 15),
					newEntry("03_16_03.png", 66, 71, 14, 9),
					newEntry("03_16_04.png", 66, 71, 14, 9),
					newEntry("03_16_05.png", 200, 3, 20, 19),
					newEntry("03_16_06.png", 200, 3, 20, 19),
					newEntry("03_16_07.png", 161, 0, 14, 13),
					newEntry("03_16_08.png", 161, 0, 14, 13),
					newEntry("03_16_09.png", 0, 95, 15, 16),
					newEntry("03_16_10.png", 0, 95, 15, 16),
					newEntry("03_16_11.png", 194, 67, 22, 14),
					newEntry("03_16_12.png", 194, 67, 22, 14),
					newEntry("03_16_13.png", 132, 62, 16, 19),
					newEntry("03_16_14.png", 132, 62, 16, 19),
					newEntry("03_16_15.png", 8, 34, 17, 7),
					newEntry("03_16_16.png", 8, 34, 17, 7),
					newEntry("03_16_17.png", 161, 36, 12, 7),
					newEntry("03_16_18.png", 161, 36, 12, 7),
					newEntry("03_16_19.png", 34, 62, 7, 8),
					newEntry("03_16_20.png", 34, 62, 7, 8),
					newEntry("03_16_21.png", 81, 28, 7, 10),
					newEntry("03_16_22.png", 81, 28, 7, 10),
					newEntry("03_16_23.png", 107, 67, 11, 8),
					newEntry("03_16_24.png", 107, 67, 11, 8),
					newEntry("03_16_25.png", 32, 113, 6, 7),
					newEntry("03_16_26.png", 32, 113, 6, 7),
					newEntry("03_16_27.png", 201, 93, 16, 14),
					newEntry("03_16_28.png", 201, 93, 16, 14) },
			{ newEntry("03_17_01.png", 4, 213, 18, 14),
					newEntry("03_17_02.png", 4, 213, 18, 14),
					newEntry("03_17_03.png", 45, 117, 12, 10),
					newEntry("03_17_04.png", 45, 117, 12, 10),
					newEntry("03_17_05.png", 88, 31, 17, 33),
					newEntry("03_17_06.png", 88, 31, 17, 33),
					newEntry("03_17_07.png", 89, 0, 11, 19),
					newEntry("03_17_08.png", 89, 0, 11, 19),
					newEntry("03_17_09.png", 68, 46, 11, 16),
					newEntry("03_17_10.png", 68, 46, 11, 16),
					newEntry("03_17_11.png", 74, 90, 17, 18),
					newEntry("03_17_12.png", 74, 90, 17, 18),
					newEntry("03_17_13.png", 0, 42, 28, 39),
					newEntry("03_17_14.png", 0, 42, 28, 39),
					newEntry("03_17_15.png", 61, 5, 5, 9),
					newEntry("03_17_16.png", 61, 5, 5, 9),
					newEntry("03_17_17.png", 31, 39, 12, 14),
					newEntry("03_17_18.png", 31, 39, 12, 14),
					newEntry("03_17_19.png", 74, 117, 23, 30),
					newEntry("03_17_20.png", 74, 117, 23, 30),
					newEntry("03_17_21.png", 102, 164, 7, 9),
					newEntry("03_17_22.png", 102, 164, 7, 9),
					newEntry("03_17_23.png", 47, 184, 34, 31),
					newEntry("03_17_24.png", 47, 184, 34, 31),
					newEntry("03_17_25.png", 26, 169, 10, 7),
					newEntry("03_17_26.png", 26, 169, 10, 7),
					newEntry("03_17_27.png", 0, 133, 11, 13),
					newEntry("03_17_28.png", 0, 133, 11, 13) },
			{ newEntry("03_18_01.png", 150, 33, 15, 18),
					newEntry("03_18_02.png", 150, 33, 15, 18),
					newEntry("03_18_03.png", 118, 14, 10, 11),
					newEntry("03_18_04.png", 118, 14, 10, 11),
					newEntry("03_18_05.png", 199, 74, 7, 6),
					newEntry("03_18_06.png", 199, 71, 7, 6),
					newEntry("03_18_07.png", 128, 116, 6, 6),
					newEntry("03_18_08.png", 128, 116, 6, 6),
					newEntry("03_18_09.png", 66, 81, 13, 11),
					newEntry("03_18_10.png", 66, 81, 13, 11),
					newEntry("03_18_11.png", 68, 19, 13, 4),
					newEntry("03_18_12.png", 68, 19, 13, 4),
					newEntry("03_18_13.png", 7, 34, 16, 20),
					newEntry("03_18_14.png", 7, 34, 16, 20),
					newEntry("03_18_15.png", 151, 68, 6, 5),
					newEntry("03_18_16.png", 151, 68, 6, 5),
					newEntry("03_18_17.png", 218, 91, 5, 6),
					newEntry("03_18_18.png", 218, 91, 5, 6),
					newEntry("03_18_19.png", 146, 90, 16, 12),
					newEntry("03_18_20.png", 146, 90, 16, 12),
					newEntry("03_18_21.png", 209, 3, 10, 12),
					newEntry("03_18_22.png", 209, 3, 10, 12),
					newEntry("03_18_23.png", 36, 19, 9, 5),
					newEntry("03_18_24.png", 36, 19, 9, 5),
					newEntry("03_18_25.png", 16, 102, 9, 13),
					newEntry("03_18_26.png", 16, 102, 9, 13),
					newEntry("03_18_27.png", 71, 109, 9, 8),
					newEntry("03_18_28.png", 71, 109, 9, 8) } };
	static int clearedLevel = 0;
	static int modeLevelCount = 0;

	/**
	 * Returns the shared array itself, so callers see and can change the loaded packs; null before
	 * a load or after reset.
	 */
	ItemBank[] getPacks() {
		return packs;
	}

	/**
	 * Writes the static field, so the stage chosen here applies to every PackLoader instance; no
	 * range check is made against slots.length.
	 */
	void setCurrentStage(int currentStage) {
		PackLoader.currentStage = currentStage;
	}

	/**
	 * Reads 255 after construction until setCurrentStage runs.
	 */
	int getCurrentStage() {
		return currentStage;
	}

	/**
	 * Number of level slots from the last header, 10 after initPacks; once slots is built from it,
	 * valid slot indices run from 0 to this value minus one.
	 */
	int getConfigSlotCount() {
		return config.count;
	}

	/**
	 * Factory used by the static pageObjects initializer; it stores the five arguments unchanged
	 * in a new Entry.
	 */
	static Entry newEntry(String label, int low, int high, int mid, int count) {
		Entry entry = new Entry();
		entry.label = label;
		entry.low = low;
		entry.high = high;
		entry.mid = mid;
		entry.count = count;
		return entry;
	}

	/**
	 * Because config and currentStage are static, each new PackLoader replaces the shared
	 * PlayerRecord and resets the stage to 255 for all instances, but it leaves any loaded packs
	 * and slots in place.
	 */
	PackLoader() {
		currentStage = 255;
		config = new PlayerRecord();
	}

	/**
	 * Drops the loaded tables while keeping config and currentStage. After this, getPacks returns
	 * null and any slot accessor throws NullPointerException until a loader runs again.
	 */
	void reset() {
		packs = null;
		slots = null;
	}

	/**
	 * Picks a loader from PackManager's status for the mode: 0 uses loadIndex and 2 uses
	 * loadArchive. Any other status, like a null path, returns -1 without loading; for example,
	 * status 1 returns -1 and leaves packs as they were.
	 */
	int loadByMode(int mode, String path) {
		if (path == null) {
			return -1;
		}
		byte status = PackManager.getStatus(mode);
		if (status == 0) {
			return loadIndex(path);
		}
		if (status == 2) {
			return loadArchive(path);
		}
		return -1;
	}

	int loadArchive(String path) {
		if (path == null) {
			return -1;
		}
		// The RecordFile is opened with (path, 2, 0); when opening fails no file is held, so the
		// method returns without releaseFile.
		RecordFile file = new RecordFile();
		if (!file.openFile(path, 2, 0)) {
			return -1;
		}
		int size = file.getRecordStoreSize(path);
		byte[] bytes = new byte[size];
		// releaseFile runs on the read-failure path and again after parsing, so once the file is
		// open every exit releases it.
		if (!file.readFileData(new String(bytes), size)) {
			file.releaseFile();
			return -1;
		}
		// Parsing runs before releaseFile because it reads file.content; parseIndexText returns 0
		// from both of its return points, so a successful read yields 0 here.
		int result = parseIndexText(file.content, size);
		file.releaseFile();
		return result;
	}

	/**
	 * Only checks that Bytes.readText can read the path. The text returned is not kept, and
	 * initPacks builds the packs from the built-in tables, so the file's content does not change
	 * the result.
	 */
	int loadIndex(String path) {
		if (path == null) {
			return -1;
		}
		if (Bytes.readText(path, 0) == null) {
			return -1;
		}
		return initPacks();
	}

	/**
	 * Fills config with fixed values and builds every pack from imageNames and pageObjects.
	 * config.time (18) must not exceed either table's length, and config.count (10) sets how many
	 * LevelData2 slots are made. Returns 0; it has no failure path of its own.
	 */
	int initPacks() {
		config.text = "pack_05";
		config.kind = 1;
		config.count = 10;
		config.time = 18;
		// Every ItemBank is created before any is filled, so the later loops can index any pack.
		packs = new ItemBank[config.time];
		for (int idx = 0; idx < config.time; idx++) {
			packs[idx] = new ItemBank();
		}
		for (int idx = 0; idx < config.time; idx++) {
			packs[idx].header.name = imageNames[idx];
			// Row length decides header.count; for example, pack 0 gets 28 objects and pack 1 gets
			// 20.
			packs[idx].header.count = pageObjects[idx].length;
		}
		for (int idx = 0; idx < config.time; idx++) {
			// The loop runs to header.count, so packs[idx].slots must have room for the longest
			// row, 28 entries.
			for (int slotIdx = 0; slotIdx < packs[idx].header.count; slotIdx++) {
				packs[idx].slots[slotIdx].label = pageObjects[idx][slotIdx].label;
				packs[idx].slots[slotIdx].low = pageObjects[idx][slotIdx].low;
				packs[idx].slots[slotIdx].high = pageObjects[idx][slotIdx].high;
				packs[idx].slots[slotIdx].mid = pageObjects[idx][slotIdx].mid;
				packs[idx].slots[slotIdx].count = pageObjects[idx][slotIdx].count;
				// Inside the object loop, slots is rebuilt with config.count fresh LevelData2
				// entries, each loading the level that matches its index. After the final object
				// of the final pack, slots holds levels 0 to 9.
				slots = new LevelData2[config.count];
				for (int levelIdx = 0; levelIdx < config.count; levelIdx++) {
					slots[levelIdx] = new LevelData2();
				}
				for (int levelIdx = 0; levelIdx < config.count; levelIdx++) {
					slots[levelIdx].loadLevel(levelIdx);
				}
			}
		}
		return 0;
	}

	/**
	 * Parses an index text with one keyed record per line. The Tokenizer splits each line on '='
	 * and ','; lines with fewer than two tokens, lines that give a negative state and lines
	 * starting with '#' are skipped. A pack_header line must come first because it allocates
	 * packs. Within each pack, obj_count must come before its object lines, since header.count
	 * decides when the parser moves to the next pack. Returns 0 whether or not all packs were
	 * completed.
	 */
	int parseIndexText(String text, int mode) {
		TextWrapper wrapper = new TextWrapper(text, text.length());
		Tokenizer tokenizer = new Tokenizer();
		int state = 0;
		String line = "";
		int lines = wrapper.lineCount();
		for (int lineIdx = 0; lineIdx < lines; lineIdx++) {
			line = wrapper.lineAt(lineIdx, line, 4096);
			// The line and the two delimiters are copied into char arrays because tokenize takes
			// char[] input.
			char[] lineChars = new char[line.length()];
			char[] delimChars = new char["=,".length()];
			for (int ch = 0; ch < line.length(); ch++) {
				lineChars[ch] = line.charAt(ch);
			}
			for (int ch = 0; ch < "=,".length(); ch++) {
				delimChars[ch] = "=,".charAt(ch);
			}
			// The returned state is passed into the next line's call, so it carries across lines,
			// and a negative value makes the line be skipped. The token test reads the static
			// Tokenizer.count, not a field of this tokenizer instance.
			state = tokenizer.tokenize(lineChars, state, delimChars);
			if (state >= 0 && Tokenizer.count >= 2) {
				TextNode head = tokenizer.head;
				TextNode node = head;
				String lineText = line;
				// lines starting with '#' are comments
				if (lineText.charAt(0) != '#') {
					// Keys are matched as line prefixes, and no key is a prefix of another, so the
					// order of this else-if chain does not matter. The length test keeps substring
					// from throwing on short lines.
					if (lineText.length() >= packHeaderKey.length()
							&& lineText.substring(0, packHeaderKey.length())
									.compareTo(packHeaderKey) == 0) {
						// scanPos2 is cleared, then parseFieldFrom(1, ...) runs, and the next step
						// uses scanPos2 as the end of config.text, cut from offset 12. This call
						// must therefore come before the substring; the kind it returns is
						// replaced by field 2 right after.
						TextUtil.scanPos2 = 0;
						config.kind = TextUtil.parseFieldFrom(1, lineText,
								packHeaderKey.length() + 1);
						config.text = lineText.substring(
								packHeaderKey.length() + 1, TextUtil.scanPos2);
						config.kind = TextUtil.parseFieldFrom(2, lineText,
								packHeaderKey.length() + 1);
						config.count = TextUtil.parseFieldFrom(3, lineText,
								packHeaderKey.length() + 1);
						config.time = TextUtil.parseFieldFrom(4, lineText,
								packHeaderKey.length() + 1);
						// A new header discards packs from any earlier header and restarts filling
						// at pack 0. objIndex is not reset here; the next back_img or obj_count
						// line resets it.
						packs = new ItemBank[config.time];
						for (int ch = 0; ch < config.time; ch++) {
							packs[ch] = new ItemBank();
						}
						packIndex = 0;
					} else if (lineText.length() >= backImgKey.length()
							&& lineText.substring(0, backImgKey.length())
									.compareTo(backImgKey) == 0) {
						// The image name is everything from one character past back_img to the end
						// of the line. back_img, obj_count and object lines all need a prior
						// pack_header, since they index packs.
						packs[packIndex].header.name = lineText.substring(
								backImgKey.length() + 1);
						PackLoader.objIndex = 0;
					} else if (lineText.length() >= objCountKey.length()
							&& lineText.substring(0, objCountKey.length())
									.compareTo(objCountKey) == 0) {
						TextUtil.scanPos2 = 0;
						// The count is parsed from the text after obj_count and its separator. It
						// sets how many object lines this pack consumes before packIndex advances.
						packs[packIndex].header.count = TextUtil
								.parseDecimal(lineText.substring(objCountKey
										.length() + 1));
						PackLoader.objIndex = 0;
					} else if (lineText.length() >= objectKey.length()
							&& lineText.substring(0, objectKey.length()).compareTo(
									objectKey) == 0) {
						// Fields start after object plus one separator, at offset 7. After
						// scanPos2 is cleared, field 0 is parsed and scanPos2 then marks the label
						// end, so the label runs from offset 7 to scanPos2. Fields 1 to 4 then
						// give low, high, mid and count.
						TextUtil.scanPos2 = 0;
						packs[packIndex].slots[PackLoader.objIndex].low = TextUtil
								.parseFieldFrom(0, lineText,
										objectKey.length() + 1);
						packs[packIndex].slots[PackLoader.objIndex].label = lineText
								.substring(objectKey.length() + 1,
										TextUtil.scanPos2);
						packs[packIndex].slots[PackLoader.objIndex].low = TextUtil
								.parseFieldFrom(1, lineText,
										objectKey.length() + 1);
						packs[packIndex].slots[PackLoader.objIndex].high = TextUtil
								.parseFieldFrom(2, lineText,
										objectKey.length() + 1);
						packs[packIndex].slots[PackLoader.objIndex].mid = TextUtil
								.parseFieldFrom(3, lineText,
										objectKey.length() + 1);
						packs[packIndex].slots[PackLoader.objIndex].count = TextUtil
								.parseFieldFrom(4, lineText,
										objectKey.length() + 1);
						// Example: with obj_count 20, the twentieth object line brings objIndex to
						// 20, which equals header.count, so packIndex moves to the next pack.
						// objIndex is then reset by that pack's back_img or obj_count line.
						PackLoader.objIndex++;
						if (PackLoader.objIndex >= packs[packIndex].header.count) {
							packIndex++;
							// Once packIndex equals config.time, slots gets config.count
							// LevelData2 entries, but only the first config.count / 2 get a
							// parseLevelFile call, each receiving lineIdx advanced by one. With
							// count 10, slots 0 to 4 parse from the next five line indices and
							// slots 5 to 9 get no call. The method then returns at once, so no
							// later lines are read here.
							if (packIndex >= config.time) {
								slots = new LevelData2[config.count];
								for (int ch = 0; ch < config.count; ch++) {
									slots[ch] = new LevelData2();
								}
								for (int ch = 0; ch < config.count / 2; ch++) {
									slots[ch].parseLevelFile(wrapper,
											++lineIdx);
								}
								return 0;
							}
						}
					} else {
						// Lines with an unrecognised key release the head token node to the
						// tokenizer; recognised lines do not call freeNode.
						tokenizer.freeNode(node);
					}
				}
			}
		}
		return 0;
	}

	int readSlot(int slot, int index) {
		// slot both selects the LevelData2 and is passed as the first argument to its ratingFor.
		return slots[slot].ratingFor(slot, index);
	}

	int readSlotCount(int slot, int index) {
		// Unlike readSlot, only index reaches getThreshold; slot just selects the entry.
		return slots[slot].getThreshold(index);
	}

	/**
	 * Returns true while currentStage is below a limit picked by Config.tableSet: 3 for set 0, 5
	 * for set 1, and config.count - 1 for any other set. Example: with another set and count 10,
	 * currentStage 8 gives 10 > 9, true, while 9 gives 10 > 10, false.
	 */
	boolean canAddSlot() {
		boolean result;
		if (Config.tableSet == 0) {
			if (currentStage >= 3) {
				result = false;
			} else {
				result = true;
			}
		} else if (Config.tableSet == 1) {
			if (currentStage >= 5) {
				result = false;
			} else {
				result = true;
			}
		} else if (config.count > currentStage + 1) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	void setSlotValue(int index) {
		// setSlotValue, currentSlotByte, isCurrentSlotReady, currentSlot and currentSlotPart all
		// act on slots[currentStage], so each needs a completed load and a currentStage below
		// slots.length.
		slots[currentStage].setCurrentIndex(index);
	}

	byte currentSlotByte() {
		return slots[currentStage].getCurrentByte();
	}

	boolean isCurrentSlotReady() {
		return slots[currentStage].hasNextLevel();
	}

	LevelData2 currentSlot() {
		// Returns the shared LevelData2 itself, so changes made through it affect later lookups on
		// this stage.
		return slots[currentStage];
	}

	StageData currentSlotPart(byte part) {
		return slots[currentStage].getState(part);
	}

	int getSlotCount(int slot) {
		// Unlike the current* methods, the slot index here comes from the caller, so it must be
		// below slots.length.
		return slots[slot].getLevelCount();
	}

	LevelData2 getSlot(int slot) {
		return slots[slot];
	}

	byte readSlotByte(byte slot, int index) {
		// The byte index is widened to int for the array lookup, so a negative byte throws
		// ArrayIndexOutOfBoundsException instead of wrapping to a high slot.
		return slots[slot].getStateValue(index);
	}
}
