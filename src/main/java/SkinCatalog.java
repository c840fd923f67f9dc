/**
 * Builds a fixed static table of SkinInfo entries when the class loads, and the rest of the game
 * reads it through skins. createSkin copies its arguments into a new SkinInfo, and the static
 * block calls it once per entry, so the array length matches SKIN_COUNT.
 */
class SkinCatalog {
    static final int SKIN_COUNT = 5;
    static SkinInfo[] skins;

    static {
        // The first entry passes price 1, rank 0 and preview 0, and the other four pass 6, 500 and
        // 500. The last three numbers of each entry go to owned, locked and sortOrder.
        SkinCatalog.skins = new SkinInfo[]{SkinCatalog.createSkin("\u6e05\u723d\u6d77\u6ee9", "\u723d\u7684\u590f\u65e5~ \u7f8e\u4e3d\u7684\u6d77\u8fb9~\u5341\u5206\u6e05\u99a8\u7684\u5e03\u666f", "", "Skin_img_1.png", 1, 0, 0, 165, 190, 25), SkinCatalog.createSkin("\u6df1\u6d77\u4e16\u754c", "\u5165\u6df1\u6df1\u7684\u6d77\u5e95,\u795e\u79d8\u7684\u4e16\u754c.\u591a\u5f69\u7684\u5e03\u666f.", "", "Skin_img_2.png", 6, 500, 500, 0, 76, 143), SkinCatalog.createSkin("\u75af\u72c2\u5154\u5b50", "\u603b\u662f\u7ed9\u4eba\u6dfb\u9ebb\u70e6\u7684\u75af\u72c2\u5154\u5b50,\u73b0\u5728\u7ec8\u4e8e\u5b89\u9759\u4e0b\u6765\u4e86.", "", "Skin_img_3.png", 6, 500, 500, 114, 167, 0), SkinCatalog.createSkin("\u4f01\u9e45\u4e4b\u5bb6", "\u7531\u51b0\u5757\u76d6\u8d77\u7684\u5899\u58c1\u548c\u623f\u5b50.\u660e\u4eae\u7684\u5e03\u666f.", "", "Skin_img_4.png", 6, 500, 500, 160, 213, 95), SkinCatalog.createSkin("\u7cbe\u7075\u6811\u6797", "\u7075\u7684\u4e16\u754c,\u5e7d\u6df1\u7684\u4e1b\u6797.\u795e\u79d8\u7684\u5e03\u666f.", "", "Skin_img_5.png", 6, 500, 500, 218, 157, 110)};
    }

    /**
     * Copies each argument into the matching field; _previewFile is stored as previewIndex.
     */
    static SkinInfo createSkin(String _title, String _description, String _summary, String _thumbnailFile, int _price, int _rank, int _previewFile, int _owned, int _locked, int _sortOrder) {
        SkinInfo skinInfo = new SkinInfo();
        skinInfo.title = _title;
        skinInfo.description = _description;
        skinInfo.summary = _summary;
        skinInfo.thumbnailFile = _thumbnailFile;
        skinInfo.price = _price;
        skinInfo.rank = _rank;
        skinInfo.previewIndex = _previewFile;
        skinInfo.owned = _owned;
        skinInfo.locked = _locked;
        skinInfo.sortOrder = _sortOrder;
        return skinInfo;
    }
}
