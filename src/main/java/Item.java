public final class Item
{
    // [0] 0 weapon, 1 armour, 2 skill, 3 storage item; [1] index in its table; [2] count or skill level; [3] key (kind << 12 | id)
    short data[] = new short[4];

    // kind 0 equipment (id = type << 8 | index), 1 storage item, 2 skill
    static Item create(int kind, int id)
    {
        Item item = new Item();
        // For equipment the high byte is the type: id 256 gives data[0] 1, data[1] 0, key 256.
        item.data[0] = (short)(kind == 0 ? id >> 8 : kind == 1 ? 3 : 2);
        item.data[1] = (short)(id & 0xff);
        // The 4096 bit keeps storage keys apart from equipment and skill keys: storage item 5 gets
        // key 4101.
        item.data[3] = (short)(kind == 1 ? 4096 | id : item.data[0] << 8 | id & 0xff);
        return item;
    }

    // every item of a kind (0: all weapons and armour)
    static Item[] loadItems(byte kind)
    {
        int n = Tables.weaponTable.length;
        Item items[] = new Item[n + Tables.armorTable.length];
        for(int i = 0; i < items.length; i++)
            items[i] = create(kind, i < n ? i : 256 | i - n);
        return items;
    }

    static boolean tryStack(Item item, Item other)
    {
        // Compares keys only; it changes no counts.
        return item.data[3] == other.data[3];
    }

    // a column of the item's table row: 0 slot or kind, 1 price, 2 level
    int getColumn(int column)
    {
        return Tables.tables[data[0]][data[1]][column];
    }

    int getRequirement(int column)
    {
        return getColumn(column);
    }

    int kind()
    {
        return getColumn(0);
    }

    int getKind()
    {
        return getColumn(0);
    }

    String getName()
    {
        return Tables.names[data[0]][data[1]];
    }

    String getDesc()
    {
        return Tables.descs[data[0]][data[1]];
    }

    // stats in the player's order, read from the row's (stat, value) pairs
    short[] getStats()
    {
        short row[] = Tables.tables[data[0]][data[1]];
        short stats[] = new short[12];
        // Pairs start at column 3. Skill rows read only one pair, and stat numbers must be 0-11.
        for(int i = 3; i < (data[0] == 2 ? 5 : row.length); i += 2)
            stats[row[i]] = row[i + 1];
        return stats;
    }
}
