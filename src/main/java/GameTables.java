/**
 * Starting data by player record. In statTable, stat 1 at level 2 is 300*2 + 1000 = 1600
 * hundredths, so 16.
 */
public final class GameTables
{
    // by player record (extraAttr): starting equipment ids (type << 8 | index, -1 none)
    static final short slotIds[][] = {
        {0, 256, -1, -1, -1}
    };
    // starting storage items: (id, count) pairs
    static final short itemCounts[][] = {
        {0, 3, 1, 3, 2, 1, 3, 1, 4, 5, 5, 1}
    };
    // skill id of each skill slot at each skill level
    static final short skillLevels[][] = {
        {0}, {1}, {2}
    };
    // 12 stats, each level^3, level^2, level and constant coefficients in hundredths
    static final short statTable[][][] = {
        {
            {0, 0, 0, 0}, {0, 0, 300, 1000}, {0, 0, 200, 500}, {0, 0, 0, 500}, {0, 0, 0, 0}, {0, 0, 2000, 20000},
            {0, 0, 0, 0}, {0, 0, 0, 10000}, {0, 0, 0, 500}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 100}
        }
    };
    // skills learned with the levels: (skill id, level) pairs
    static final short levelRewards[][] = {
        {0, 0, 1, 3, 2, 6}
    };
}
