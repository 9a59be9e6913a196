/**
 * Holds the item definitions as constant rows: tables[kind][index] gives a row whose first three
 * shorts are slot or kind, price and required level. The skill rows follow their own column order,
 * listed above them. names and descs are laid out in the same [kind][index] order, so all three
 * must keep equal row counts per kind, now 3, 4, 3 and 6.
 */
public final class Tables
{
    // weapons and armour: slot (0 weapon, 1 robe, 2 head, 3 feet), price, level, then (stat, value) pairs
    static final short weaponTable[][] = {
        {0, 100, 0, 1, 5},
        {0, 500, 0, 1, 12, 3, 2},
        {0, 5000, 5, 1, 30, 3, 8}
    };
    /**
     * Row 1 reads: slot 1, price 800, level 3, then stat 2 +10, stat 5 +50 and stat 8 +3.
     */
    static final short armorTable[][] = {
        {1, 100, 0, 2, 3, 5, 10},
        {1, 800, 3, 2, 10, 5, 50, 8, 3},
        {2, 300, 0, 2, 4},
        {3, 200, 0, 8, 4}
    };
    // skills: kind 2, MP cost, level, stat, value, top proficiency, price
    static final short skillTable[][] = {
        {2, 10, 0, 1, 5, 100, 1000},
        {2, 15, 3, 2, 5, 100, 1500},
        {2, 20, 6, 8, 5, 100, 2000}
    };
    // storage items: kind (0 normal, 1 quest), price, level, then (stat, value) pairs
    static final short itemTable[][] = {
        {0, 100, 0, 1, 2},
        {0, 100, 0, 2, 2},
        {0, 200, 0, 1, 4, 3, 1},
        {0, 200, 0, 2, 4, 8, 1},
        {0, 50, 0, 4, 100},
        {1, 0, 0}
    };
    // by Item.data[0]: 0 weapon, 1 armour, 2 skill, 3 storage item
    static final short tables[][][] = {
        weaponTable, armorTable, skillTable, itemTable
    };
    /**
     * Entry [k][i] names row tables[k][i]; a new item needs a row in its kind's table, here and in
     * descs, all at the same position.
     */
    static final String names[][] = {
        {"\u6728\u5251", "\u94c1\u5251", "\u6b8b\u7ea2\u5251"},
        {"\u5e03\u8863", "\u98de\u4ed9\u888d", "\u94c1\u76d4", "\u8349\u978b"},
        {"\u70c8\u7130\u65a9", "\u91d1\u949f\u7f69", "\u51cc\u6ce2\u6b65"},
        {"\u8d64\u94c1\u77ff", "\u5929\u8695\u4e1d", "\u7cbe\u94a2", "\u4e91\u9526", "\u56de\u6625\u4e39", "\u7389\u4f69"}
    };
    /**
     * Text shown for each item, where '&' splits lines; drawTextLine turns it into a space when
     * the text fits on one line.
     */
    static final String descs[][] = {
        {"\u666e\u901a\u7684\u6728\u5236\u957f\u5251&\u653b\u51fb+5", "\u7cbe\u94c1\u6253\u9020\u7684\u957f\u5251&\u653b\u51fb+12 \u7206\u51fb+2", "\u4f20\u8bf4\u4e2d\u7684\u540d\u5251&\u653b\u51fb+30 \u7206\u51fb+8&\u9700\u8981\u7b49\u7ea75"},
        {"\u7c97\u5e03\u7f1d\u5236\u7684\u8863\u670d&\u9632\u5fa1+3 \u6700\u5927\u751f\u547d\u503c+10", "\u4ed9\u4eba\u6240\u7a7f\u7684\u957f\u888d&\u9632\u5fa1+10 \u6700\u5927\u751f\u547d\u503c+50 \u8eb2\u907f+3&\u9700\u8981\u7b49\u7ea73", "\u751f\u94c1\u6253\u9020\u7684\u5934\u76d4&\u9632\u5fa1+4", "\u8349\u7f16\u7684\u978b\u5b50&\u8eb2\u907f+4"},
        {"\u6325\u5251\u65a9\u51fa\u70c8\u7130&\u653b\u51fb+5", "\u62a4\u4f53\u795e\u529f&\u9632\u5fa1+5&\u7b49\u7ea73\u4e60\u5f97", "\u8f7b\u8eab\u6b65\u6cd5&\u8eb2\u907f+5&\u7b49\u7ea76\u4e60\u5f97"},
        {"\u953b\u9020\u6b8b\u7ea2\u5251\u7684\u6750\u6599&\u653b\u51fb+2", "\u953b\u9020\u98de\u4ed9\u888d\u7684\u6750\u6599&\u9632\u5fa1+2", "\u953b\u9020\u6b8b\u7ea2\u5251\u7684\u4e0a\u7b49\u6750\u6599&\u653b\u51fb+4 \u7206\u51fb+1", "\u953b\u9020\u98de\u4ed9\u888d\u7684\u4e0a\u7b49\u6750\u6599&\u9632\u5fa1+4 \u8eb2\u907f+1", "\u6062\u590d100\u70b9\u751f\u547d", "\u523b\u6709\u5b57\u8ff9\u7684\u7389\u4f69&\u4efb\u52a1\u9053\u5177"}
    };
}
