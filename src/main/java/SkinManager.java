/**
 * Keeps five skin slots and the selected index in static state shared by every instance, filling
 * the slots from SkinCatalog and saving their enabled flags plus the selection to one file.
 * loadSkins runs buildSkins before loadBuyStates, so the slots exist before flags are read. The
 * save, restore and getter methods also need buildSkins to have run with no later clearSkins.
 */
class SkinManager {
    static void setSelectedSkin(int index) {
        selectedSkin = index;
    }

    static SkinManager instance = null;
    static int selectedSkin = 0;
    static final String HEADER_KEY = "skinback_header";

    static int getCurrentSkin() {
        return currentSkin;
    }

    /**
     * Creating an instance resets the shared static fields, discarding any built slots and
     * selection.
     */
    SkinManager() {
        skins = null;
        skinCount = 0;
        selectedSkin = 0;
        currentSkin = 0;
    }

    static void clearSkins() {
        skins = null;
    }

    static void setCurrentSkin(int index) {
        currentSkin = index;
    }

    static int getSkinCount() {
        return skinCount;
    }

    static int getSelectedSkin() {
        return selectedSkin;
    }

    static final int NONE = 0;
    static final String DATA_KEY = "skin_data";
    static SaveSlot[] skins;
    int loadSkins() {
        // buildSkins always returns NONE, so the result is loadBuyStates' value: 1 when the save
        // file was read, 0 otherwise.
        int ret = buildSkins();
        if (ret > NONE) {
            ret = -1;
        } else {
            ret = loadBuyStates();
        }
        return ret;
    }

    static int saveSkinsStatic() {
        int ret = saveBuyStates();
        return ret;
    }

    int buildSkins() {
        // skinCount must not exceed buyStates' fixed length of 5, or the load and save loops
        // overrun it.
        skinCount = 5;
        skins = new SaveSlot[skinCount];
        for (int i = 0; i < skinCount; i++) {
            skins[i] = new SaveSlot();
        }
        for (int i = 0; i < skinCount; i++) {
            skins[i].name = SkinCatalog.skins[i].title;
            skins[i].path = SkinCatalog.skins[i].description;
            skins[i].author = SkinCatalog.skins[i].summary;
            skins[i].note = SkinCatalog.skins[i].thumbnailFile;
            skins[i].index = SkinCatalog.skins[i].price;
            skins[i].x = SkinCatalog.skins[i].rank;
            skins[i].y = SkinCatalog.skins[i].previewIndex;
            skins[i].level = ColorBits.packRgb888(SkinCatalog.skins[i].owned, SkinCatalog.skins[i].locked, SkinCatalog.skins[i].sortOrder);
        }
        return NONE;
    }

    int restoreSkinState() {
        selectedSkin = 0;
        for (int i = 0; i < skinCount; i++) {
            // A slot is enabled only when its index has every bit of GameController.SAVE_FLAG set,
            // and the new flags are saved at once.
            if ((skins[i].index & GameController.SAVE_FLAG) == GameController.SAVE_FLAG) {
                skins[i].enabled = true;
            } else {
                skins[i].enabled = false;
            }
        }
        int ret = saveBuyStates();
        return ret;
    }

    int loadBuyStates() {
        RecordFile r = new RecordFile();
        String fileName = "skin_back_buy_state.sav";
        byte[] bytes = r.readFile(fileName);
        int ret = NONE;
        // A missing file (null) leaves every enabled flag and the selection unchanged and returns
        // NONE.
        if (bytes != null) {
            for (int i = 0; i < skinCount; i++) {
                buyStates[i] = NONE;
                // Each skin's state sits at offset i*4, so the third skin is at 8, and only a
                // stored value of 1 enables it.
                buyStates[i] = Bytes.readInt(buyStates[i], bytes, 0 + i * 4);
                if (buyStates[i] == 1) {
                    skins[i].enabled = true;
                } else {
                    skins[i].enabled = false;
                }
            }
            // The selected index follows the per-skin entries, at offset 20 for five skins, and is
            // not range-checked here.
            selectedSkin = Bytes.readInt(selectedSkin, bytes, skinCount * 4);
            ret = 1;
        }
        return ret;
    }

    static SaveSlot getSkin(int index) {
        return skins[index];
    }

    static SaveSlot getSelectedSkinData() {
        // selectedSkin must lie in 0..skinCount-1, or this throws ArrayIndexOutOfBoundsException.
        return skins[selectedSkin];
    }

    static int saveBuyStates() {
        RecordFile r = new RecordFile();
        String fileName = "skin_back_buy_state.sav";
        // Positions not written stay '\0', and the whole 128-char buffer is saved.
        char[] chBufBuyState = new char[128];
        for (int i = 0; i < skinCount; i++) {
            if (skins[i].enabled) {
                buyStates[i] = 1;
            } else {
                buyStates[i] = NONE;
            }
            Bytes.writeInt(buyStates[i], chBufBuyState, 0 + i * 4);
        }
        Bytes.writeInt(selectedSkin, chBufBuyState, skinCount * 4);
        r.writeFile(new String(chBufBuyState), fileName, chBufBuyState.length);
        return 0;
    }

    static final String BACK_KEY = "current_skin_back";
    static int skinCount = 0;
    static int[] buyStates = new int[5];
    static int currentSkin = 0;
    static final String GET_FLAG_KEY = "skin_back_get_flag";
}
