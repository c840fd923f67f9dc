/**
 * Two groups of short display text lines, contact details and a rights notice, plus a VERSION
 * constant of 2.
 */
interface DeveloperInfo {
    String INFO_TEXT[][] = { { "开发商：", "晨星互动", "科技集团", "网址：", "www.studio.example ", "客服邮箱：", "support@studio.example",
            "客服电话：", "0000-00000000-000" }, { "晨星互动科技集团", "为动感找茬5-捕色达", "人的软件著作权人,晨", "星互动科技集团同", "时负责处理本游戏运营",
            "的相关客户服务及技术", "支持." } };
    int VERSION = 0x2;
}
