class PieceGroup {
    HeaderInfo owner;
    ItemInfo[] pieces;
    
    PieceGroup() {
        pieces = new ItemInfo[1]; // 创建 ItemInfo 数组，长度为 1
    }
}
