/**
 * Keeps progress for each pack: an unlock flag, a score and, for each round, one found flag per
 * object. The data is stored in record files named pack_0N_info.sav. loadPack reads a file, or
 * when it is missing, createPackInfo builds default progress from the PackLoader and writes it
 * through savePack. sizeLevels allocates the rounds and their flag arrays from the loader, so it
 * must run before flags are read or marked. markItems changes flags and done counts in memory
 * only, and the counting methods sum them across rounds and packs.
 */
class PackInfoManager {
    static int packCount;
    /**
     * The file layout has ten slots, and savePack, loadPack and the count methods index 0–9, so
     * the array must hold ten slots whose levels match levelCount.
     */
    PackSlot[] m_pack = null;
    static final String KEY_LEVEL_COUNT = "level_count";
    static final String KEY_LEVEL_DATA = "level_data";
    static final String KEY_ROUND_DATA = "round_data";
    static final String KEY_FIND_OBJECT_ID = "find_object_id";

    /**
     * Also writes the result into the shared PackLoader.modeLevelCount: 4 for table set 0, 6 for
     * set 1 and 10 otherwise.
     */
    int levelCount() {
        switch (Config.tableSet) {
            case 0: {
                PackLoader.modeLevelCount = 4;
                break;
            }
            case 1: {
                PackLoader.modeLevelCount = 6;
                break;
            }
            default: {
                PackLoader.modeLevelCount = 10;
            }
        }
        return PackLoader.modeLevelCount;
    }

    void initAll() {
        this.initPackFiles();
    }

    /**
     * Writes default headers to four files, pack_03 to pack_06, each 129 chars long. Each holds
     * ten 12-char records of unlocked, score and level count, with only slot 0 unlocked. The same
     * three fields are reset in memory, but the round arrays are left alone.
     */
    void initPackFiles() {
        String infoFileName = "";
        int packFileCount = 4;
        RecordFile loadData = new RecordFile();
        for (int k = 3; k < packFileCount + 3; ++k) {
            infoFileName = "pack_0" + k + "_info.sav";
            char[] infoData = new char[129];
            if (this.m_pack == null) {
                this.m_pack = new PackSlot[10];
                for (int m = 0; m < 10; ++m) {
                    this.m_pack[m] = new PackSlot();
                }
            }
            for (int m = 0; m < 10; ++m) {
                if (m == 0) {
                    this.m_pack[m].unlocked = 1;
                } else {
                    this.m_pack[m].unlocked = 0;
                }
                this.m_pack[m].score = 0;
                this.m_pack[m].levelCount = 0;
                Bytes.writeInt(this.m_pack[m].unlocked, infoData, 0 + m * 12);
                Bytes.writeInt(this.m_pack[m].score, infoData, 4 + m * 12);
                Bytes.writeInt(this.m_pack[m].levelCount, infoData, 8 + m * 12);
            }
            loadData.writeFile(new String(infoData), infoFileName, infoData.length);
        }
    }

    /**
     * The file is a 128-char header holding the ten 12-char records (unlocked at +0, score at +4,
     * levelCount at +8), followed by every round's flags in pack and round order. The file number
     * is _wPackID + Config.tableSet, so pack 3 with set 1 writes pack_04_info.sav. The result is
     * 0.
     */
    int savePack(int _wPackID) {
        RecordFile loadData = new RecordFile();
        String infoFileName = "pack_0" + (_wPackID + Config.tableSet) + "_info.sav";
        // The length has to equal 128 plus the flags appended below, and countAllLevels sums the
        // same round sizes.
        char[] infoData = new char[128 + this.countAllLevels()];
        int pos = 128;
        for (int k = 0; k < 10; ++k) {
            Bytes.writeInt(this.m_pack[k].unlocked, infoData, 0 + k * 12);
            Bytes.writeInt(this.m_pack[k].score, infoData, 4 + k * 12);
            Bytes.writeInt(this.m_pack[k].levelCount, infoData, 8 + k * 12);
            // find_object_id: the found flags of each round
            for (int l = 0; l < this.m_pack[k].levelCount; ++l) {
                for (int i = 0; i < this.m_pack[k].levels[l].size; ++i) {
                    infoData[pos++] = (char) this.m_pack[k].levels[l].flags[i];
                }
            }
        }
        loadData.writeFile(new String(infoData), infoFileName, infoData.length);
        return 0;
    }

    /**
     * Returns 1 after reading an existing file. Otherwise it builds and saves defaults through
     * createPackInfo, whose result from savePack is 0.
     */
    int loadPack(int _wPackID) {
        int k;
        RecordFile loadData = new RecordFile();
        String infoFileName = "pack_0" + (_wPackID + Config.tableSet) + "_info.sav";
        byte[] infoData = loadData.readFile(infoFileName);
        if (infoData != null) {
            this.m_pack = new PackSlot[10];
            int m = 0;
            while (m < 10) {
                this.m_pack[m] = new PackSlot();
                ++m;
            }
            m = 0;
            while (m < 10) {
                this.m_pack[m].unlocked = 0;
                this.m_pack[m].score = 0;
                this.m_pack[m].levelCount = 0;
                this.m_pack[m].unlocked = Bytes.readInt(this.m_pack[m].unlocked, infoData, 0 + m * 12);
                this.m_pack[m].score = Bytes.readInt(this.m_pack[m].score, infoData, 4 + m * 12);
                this.m_pack[m].levelCount = Bytes.readInt(this.m_pack[m].levelCount, infoData, 8 + m * 12);
                ++m;
            }
            int pos = 128;
            for (m = 0; m < 10; ++m) {
                // sizeLevels replaces the header's levelCount with the loader's round count and
                // zeroes doneCount and the flags, so it must come before the flags are read.
                // Reading stops at the end of the data, which leaves later flags at 0.
                this.sizeLevels(m, GameController.storage.getLevelManager());
                for (k = 0; k < this.m_pack[m].levelCount; ++k) {
                    for (int i = 0; i < this.m_pack[m].levels[k].size && pos < infoData.length; ++i) {
                        this.m_pack[m].levels[k].flags[i] = infoData[pos++];
                        // doneCount sums the stored flag values, so with 0/1 flags it counts the
                        // objects found.
                        this.m_pack[m].levels[k].doneCount += this.m_pack[m].levels[k].flags[i];
                    }
                }
            }
            return 1;
        }
        System.out.println("CreatePackInfoFile(wPackID)=" + this.createPackInfo(_wPackID));
        return this.createPackInfo(_wPackID);
    }

    /**
     * Allocates packCount slots only when none exist. With Bytes.unlockAll every slot is unlocked;
     * otherwise only slot 0 is. Scores reset to 0 and rounds are re-sized before the whole state
     * is saved.
     */
    int createPackInfo(int _wPackID) {
        PackLoader packLoader = GameController.storage.getLevelManager();
        packCount = packLoader.getConfigSlotCount();
        if (this.m_pack == null) {
            this.m_pack = new PackSlot[packCount];
            for (int k = 0; k < packCount; ++k) {
                this.m_pack[k] = new PackSlot();
            }
        }
        for (int l = 0; l < packCount; ++l) {
            if (Bytes.unlockAll) {
                this.m_pack[l].unlocked = 1;
            } else if (l == 0) {
                this.m_pack[l].unlocked = 1;
            } else {
                this.m_pack[l].unlocked = 0;
            }
            this.m_pack[l].score = 0;
            this.sizeLevels(l, packLoader);
        }
        return this.savePack(_wPackID);
    }

    // the rounds of level l, each with a found flag for every object to find
    void sizeLevels(int l, PackLoader packLoader) {
        Region roundRange = new Region();
        this.m_pack[l].levelCount = packLoader.getSlotCount(l);
        this.m_pack[l].levels = new PackBlock[this.m_pack[l].levelCount];
        for (int k = 0; k < this.m_pack[l].levelCount; ++k) {
            this.m_pack[l].levels[k] = new PackBlock();
        }
        for (int k = 0; k < this.m_pack[l].levelCount; ++k) {
            StageData roundStage = packLoader.getSlot(l).getState(k);
            if (roundStage.getMainType() == 0) {
                roundRange = roundStage.getOrCreateRoundHeader(roundRange);
                // Objects in this round are numbered from top to right, so top 12 and right 20
                // give 9 flags. Other round types always get 9.
                this.m_pack[l].levels[k].size = roundRange.right - roundRange.top + 1;
            } else {
                this.m_pack[l].levels[k].size = 9;
            }
            this.m_pack[l].levels[k].doneCount = 0;
            this.m_pack[l].levels[k].flags = new byte[this.m_pack[l].levels[k].size];
        }
    }

    /**
     * These accessors index m_pack directly, so an id outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    void setUnlocked(int _wPackID, int _wUnlocked) {
        this.m_pack[_wPackID].unlocked = _wUnlocked;
    }

    int isUnlocked(int _wPackID) {
        return this.m_pack[_wPackID].unlocked;
    }

    void setScore(int _wPackID, int _dwScore) {
        this.m_pack[_wPackID].score = _dwScore;
    }

    int getScore(int _wPackID) {
        return this.m_pack[_wPackID].score;
    }

    /**
     * Gives the number of flag chars that savePack writes after the header.
     */
    int countAllLevels() {
        int flagCount = 0;
        for (int l = 0; l < 10; ++l) {
            flagCount += this.countLevels(l);
        }
        return flagCount;
    }

    int countLevels(int _pack) {
        int flagCount = 0;
        for (int k = 0; k < this.m_pack[_pack].levelCount; ++k) {
            flagCount += this.m_pack[_pack].levels[k].size;
        }
        return flagCount;
    }

    /**
     * Total found count across packs 0–9, taken from each round's doneCount.
     */
    int countAllDone() {
        int count = 0;
        for (int l = 0; l < 10; ++l) {
            count += this.countDone(l);
        }
        return count;
    }

    int countDone(int _pack) {
        int count = 0;
        for (int k = 0; k < this.m_pack[_pack].levelCount; ++k) {
            count += this.m_pack[_pack].levels[k].doneCount;
        }
        return count;
    }

    /**
     * Returns silently if the loader, pack or round is missing. Ids already flagged are skipped,
     * so a repeat within foundIds or across calls adds to doneCount only once.
     */
    void markItems(int _nPack, byte roundIndex, int[] foundIds, int foundCount) {
        int i;
        PackLoader packLoader = GameController.storage.getLevelManager();
        if (packLoader == null) {
            return;
        }
        LevelData2 levelSlot = packLoader.getSlot(_nPack);
        if (levelSlot == null) {
            return;
        }
        StageData roundStage = levelSlot.getState(roundIndex);
        if (roundStage == null) {
            return;
        }
        int markedCount = 0;
        if (roundStage.getMainType() == 0) {
            Region roundRange = roundStage.getOrCreateRoundHeader(new Region());
            for (i = 0; i < foundCount; ++i) {
                // The flag index is the object id minus the round's first id, so id 15 with top 12
                // sets flag 3.
                if (this.m_pack[_nPack].levels[roundIndex].flags[foundIds[i] - roundRange.top] != 0) continue;
                this.m_pack[_nPack].levels[roundIndex].flags[foundIds[i] - roundRange.top] = 1;
                ++markedCount;
            }
        } else {
            i = 0;
            while (i < foundCount) {
                if (this.m_pack[_nPack].levels[roundIndex].flags[foundIds[i]] == 0) {
                    this.m_pack[_nPack].levels[roundIndex].flags[foundIds[i]] = 1;
                    ++markedCount;
                }
                ++i;
            }
        }
        this.m_pack[_nPack].levels[roundIndex].doneCount += markedCount;
    }

    /**
     * Per-pack record; unlocked is 1 or 0 as this class sets it, and levels holds one PackBlock
     * per round.
     */
    class PackSlot {
        int unlocked;
        int score;
        int levelCount;
        PackBlock[] levels;

        PackSlot() {
        }
    }

    /**
     * Per-round record; flags holds one entry per object, set to 1 when found, and doneCount
     * counts those found.
     */
    class PackBlock {
        int size;
        int doneCount;
        byte[] flags;

        PackBlock() {
        }
    }

}
