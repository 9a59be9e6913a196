/*
 * Drives the menus with key taps in the emulator and checks MenuScreen.state, GameWorld.gameState,
 * the player's stats and the item tables. Items are looked up by string key in backpackItems and
 * storageItems, and Item.data[2] holds the count. rowOf works out screen 104's rows from those
 * same Hashtables, so the tests follow whatever order their enumeration gives.
 */
import static org.junit.Assert.*;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

// The menus on the player's things: 101 and its screens 106 (shop), 104 (equip, info, sell, forge), 105 (skills), and the bag 103.
@RunWith(InEmulator.class)
public class MenuTest {

    /**
     * One offscreen image at the display's size, used only as a drawing target.
     */
    private static final Image screen = Image.createImage(176, 220);

    private static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            Play.tap(key);
            // Each tap is followed by a full draw of the game and its menu.
            GameWorld.draw(screen.getGraphics());
        }
    }

    // Screen 104's rows: the backpack's (less the worn copy), then the storage's, as the player's tables list them.
    private static int rowOf(PlayerCharacter player, String wanted) {
        int row = 0;
        for (int t = 0; t < 2; t++) {
            Hashtable table = t == 0 ? player.backpackItems : player.storageItems;
            for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                int count = ((Item) table.get(key)).data[2];
                // Backpack rows drop one copy for each equip slot, stats[20] to stats[24], that
                // holds this key; storage counts are used as they stand.
                for (int k = 20; t == 0 && k <= 24; k++) {
                    count -= Integer.parseInt(key) == player.stats[k] ? 1 : 0;
                }
                // Checked before the zero-count skip, so the wanted key gets its index even when
                // every copy is worn.
                if (key.equals(wanted)) {
                    return row;
                }
                // Example: backpack keys enumerate 0 then 1, with one copy each and 0 worn; 0
                // takes no row, so 1 is row 0.
                row += count == 0 ? 0 : 1;
            }
        }
        return -1;
    }

    private static int count(Hashtable table, String key) {
        Item item = (Item) table.get(key);
        // A missing key counts as 0, so a used-up item reads as zero instead of failing.
        return item == null ? 0 : item.data[2];
    }

    @Test
    public void characterMenuEntersEachScreenAndBacksOut() {
        Play.newGame();
        // Key code 48, the 0 key, opens menu 101.
        press(48, 1);
        assertEquals(101, MenuScreen.state);
        press(Play.DOWN, 2);
        press(Play.FIRE, 1);
        assertEquals("技能菜单", 105, MenuScreen.state);
        press(Play.DOWN, 3);
        press(Play.RIGHT_SOFT, 1);
        assertEquals(101, MenuScreen.state);
        press(Play.DOWN, 1);
        press(Play.FIRE, 1);
        assertEquals("人物属性", 104, MenuScreen.state);
        press(Play.RIGHT_SOFT, 1);
        press(Play.FIRE, 1);
        assertEquals("装备道具", 106, MenuScreen.state);
        // Entering the shop switches the game state to 16, and backing out returns it to PLAY.
        assertEquals(16, GameWorld.gameState);
        press(Play.RIGHT_SOFT, 1);
        assertEquals(-1, MenuScreen.state);
        assertEquals(GameWorld.PLAY, GameWorld.gameState);
        press(48, 1);
        press(Play.RIGHT_SOFT, 1);
        assertEquals(-1, MenuScreen.state);
    }

    @Test
    public void theShopSellsAndEquipsWhatMoneyBuys() {
        PlayerCharacter player = Play.newGame();
        // Kind 0 is the weapons. The down taps stop on the second-to-last entry: with 3 rows that
        // is one tap, landing on row 1, priced 500.
        Item[] stock = Item.loadItems((byte) 0);
        press(48, 1);
        press(Play.FIRE, 1);
        int attack = player.stats[1];
        press(Play.DOWN, stock.length - 1 - 1);
        // The first FIRE picks and the second confirms; the asserts expect the bought weapon to be
        // worn in slot stats[20].
        press(Play.FIRE, 2);
        assertEquals("铁剑 costs 500", 1500, player.stats[12]);
        assertEquals(1, player.stats[20]);
        // Attack 12 replaces 5, so the stat rises by 7.
        assertEquals("worn: attack +12 instead of +5", attack + 7, player.stats[1]);
        press(Play.UP, 1);
        press(Play.FIRE, 2);
        // Row 2 costs 5000 with only 1500 left, so money and the backpack stay as they were.
        assertEquals("残红剑 costs more than there is", 1500, player.stats[12]);
        assertNull(player.backpackItems.get("2"));
        // RIGHT switches to the owned list, where confirming the first row wears weapon 0 again.
        press(Play.RIGHT, 1);
        press(Play.FIRE, 2);
        assertEquals("the owned list: confirm wears 木剑 again", 0, player.stats[20]);
        assertEquals(attack, player.stats[1]);
    }

    @Test
    public void theOwnedListScrolledDownEquipsARowNearItsEnd() {
        PlayerCharacter player = Play.newGame();
        // Six items, so the owned list outgrows its visible rows and has to scroll.
        int[] ids = {0, 256, 1, 2, 257, 258};
        for (int i = 0; i < ids.length; i++) {
            player.addItemToBackpack(Item.create(0, ids[i]));
        }
        press(48, 1);
        press(Play.FIRE, 1);
        press(Play.RIGHT, 1);
        press(Play.DOWN, ids.length - 1);
        // Goes back from the last row to item 1's row; with rowOf giving 2, that is 3 up taps.
        press(Play.UP, ids.length - 1 - rowOf(player, "1"));
        press(Play.FIRE, 2);
        assertEquals("铁剑 worn: its row leaves the scrolled list", 1, player.stats[20]);
    }

    @Test
    public void theEquipmentScreenEquipsInformsSellsAndForges() {
        PlayerCharacter player = Play.newGame();
        player.stats[12] = 3000;
        player.addItemToBackpack(Item.create(0, 257));
        press(48, 1);
        press(Play.DOWN, 1);
        press(Play.FIRE, 1);
        // Right taps step through screen 104's rows as rowOf counts them.
        press(Play.RIGHT, rowOf(player, "257"));
        press(Play.FIRE, 2);
        // Item 257 is row 1 of the armour table and needs level 3, so the robe slot stats[21]
        // keeps 256.
        assertEquals("飞仙袍 needs level 3: 等级不足！", 256, player.stats[21]);
        press(Play.FIRE, 1);
        // Ten left taps return to the first row before the next target is counted.
        press(Play.LEFT, 10);
        press(Play.RIGHT, rowOf(player, "4100"));
        press(Play.FIRE, 1);
        press(Play.DOWN, 1);
        press(Play.FIRE, 1);
        press(Play.RIGHT_SOFT, 1);
        // Potions and money are read just before the sale, which is then checked as two sold at
        // the table price of 50.
        int potions = count(player.storageItems, "4100");
        int money = player.stats[12];
        press(Play.FIRE, 1);
        press(Play.DOWN, 2);
        press(Play.FIRE, 1);
        press(Play.RIGHT, 1);
        press(Play.FIRE, 1);
        assertEquals("sold 2", potions - 2, count(player.storageItems, "4100"));
        assertEquals(money + 2 * 50, player.stats[12]);
        int defence = player.stats[2];
        int silk = count(player.storageItems, "4097");
        press(Play.LEFT, 10);
        press(Play.RIGHT, rowOf(player, "4097"));
        press(Play.FIRE, 2);
        // Forging uses up one 4097 and raises defence.
        assertEquals("forged with 天蚕丝: 恭喜锻造成功", silk - 1, count(player.storageItems, "4097"));
        assertTrue(player.stats[2] > defence);
        press(Play.FIRE, 1);
        player.addItemToBackpack(Item.create(0, 258));
        press(Play.RIGHT_SOFT, 1);
        press(Play.DOWN, 1);
        press(Play.FIRE, 1);
        press(Play.RIGHT, rowOf(player, "258"));
        press(Play.FIRE, 2);
        assertEquals("铁盔: 装备成功", 258, player.stats[22]);
        press(Play.FIRE, 1);
        press(Play.RIGHT_SOFT, 2);
        assertEquals(-1, MenuScreen.state);
    }

    @Test
    public void theBagUsesNormalItemsAndShowsQuestItems() {
        PlayerCharacter player = Play.newGame();
        player.stats[4] = 50;
        // Key code 35, the # key, opens the bag, 103, directly.
        press(35, 1);
        assertEquals(103, MenuScreen.state);
        int potions = count(player.storageItems, "4100");
        // Tries up to 8 rows, confirming each, until a potion is gone. Health 50 plus the potion's
        // 100 gives 150.
        for (int i = 0; i < 8 && count(player.storageItems, "4100") == potions; i++) {
            press(Play.FIRE, 2);
            press(Play.DOWN, 1);
        }
        assertEquals("a 回春丹 used", potions - 1, count(player.storageItems, "4100"));
        assertEquals(150, player.stats[4]);
        press(Play.RIGHT, 1);
        press(Play.FIRE, 2);
        // Confirming on the quest item leaves its count at 1.
        assertEquals("the quest item is only shown", 1, count(player.storageItems, "4101"));
        press(Play.RIGHT_SOFT, 1);
        assertEquals(101, MenuScreen.state);
    }
}
