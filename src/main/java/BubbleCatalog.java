/**
 * Builds, when the class loads, a fixed table of seven TagData entries describing the purchasable
 * bubbles, each made by createBubble from positional arguments; index order in the array is the
 * only identifier.
 */
class BubbleCatalog {
    /**
     * Four entries pass equal nonzero first values with 6 as the fourth argument, while three pass
     * 0, 0 with 8; every entry passes 0 for bytesRead and the same last string.
     */
    static TagData[] bubbles =
            {
    		createBubble(500, 500, "ani_room_dummy_charic.txt", 6, 0, "龙泡泡","有着骑士精神的泡泡!拥有长剑的他可以瞬间斩断讨厌的木桩.",        "要购买么？"),
            createBubble(0, 0, "ani_room_charic_clean.txt", 8, 0, "美泡泡","能帮你清理猫爪印儿.任意关卡达到足够的分数就能够使用了哦!",      "要购买么？"),
            createBubble(600, 600, "ani_room_ice_charic.txt", 6, 0, "红泡泡","热情如火的泡泡,将热情聚于魔棒之上可以让冰块瞬间融化.",  "要购买么？"),
            createBubble(700, 700, "ani_room_monster_charic.txt", 6, 0, "锤泡泡","天生神力,能举动几百斤的大锤,有了他的帮助就不怕疯狂兔子了.",      "要购买么？"),
            createBubble(800, 800, "ani_room_curtain_charic.txt", 6, 0, "风泡泡","他手里拿着传说中的芭蕉扇,只要他轻轻一扇,幕帘就飞起来了.", "要购买么？"),
            createBubble(0, 0, "ani_room_cookie_charic.txt", 8, 0, "豆泡泡","有了他的帮助，曲奇会成陪增加!"     , "要购买么？"),
            createBubble(0, 0, "ani_room_dark_charic.txt", 8, 0, "金泡泡","传说的金泡泡合成几个黄金块就可以作成它了?"       , "要购买么？"),
            };

    /**
     * Copies arguments straight into fields, so x lands in width and y in height, and the last
     * three strings fill label, name and value in that order.
     */
    static TagData createBubble(int x, int y, String text, int cursor, int bytesRead, String labelText, String nameText, String valueText) {
        TagData tagData = new TagData();
        tagData.width = x;
        tagData.height = y;
        tagData.text = text;
        tagData.cursor = cursor;
		tagData.bytesRead = bytesRead;
		tagData.label = labelText;	
        tagData.name = nameText;
		tagData.value = valueText;
        return tagData;
    }
}
