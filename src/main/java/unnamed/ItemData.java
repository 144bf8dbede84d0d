/*
 * Static item tables: a yuanbao total plus counts, names and prices for sixteen items, matched by
 * index.
 */
package unnamed;

public class ItemData {
    static int yuanbao = 0;
    static int counts[] = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,};
    /**
     * Sixteen names come first; from index 16 each item's text is followed by an empty string, so
     * item i's text sits at 16 + 2i.
     */
    static String[] itemNames = {
            "偷天换日", "移花接木",
            "随心所欲",
            "火眼金睛",
            "顺手牵羊", "幻境迷魂",
            "财大气粗", "一毛不拔",
            "雀神现世",
            "七小对", "大四喜", "大三元", "四暗刻", "清一色", "十三幺", "一条龙",
            "更换一张自选牌", "", "更换一张随机牌", "", "随机一种特殊牌", "", "查看任意对手的牌", "", "换指定对手一张牌", "", "换指定对手整套牌", "", "使本局金钱加倍", "", "使本局金钱扣一半", "",
            "当前局立即获胜", "", "类似牌型七小对", "", "类似牌型大四喜", "", "类似牌型大三元", "", "类似牌型四暗刻", "", "类似牌型清一色",
            "", "类似牌型十三幺", "", "类似牌型一条龙", "",
    };
    static int itemPrices[] = {200,50,200,100,150,250,500,500,1000,200,300,400,500,600,700,800};
}
