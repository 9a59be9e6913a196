/*
 * Each test starts a new game, puts the player beside one prop by writing its position, and then
 * drives it only through Play's taps, holds and tick counts. After each step the test reads the
 * player's state number, pixel position or action id, so the tick counts are part of what is
 * checked. 191 is the standing height on the floor throughout.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

// The level's props start the player's states 19, 20, 30, 24, 26 and 27; an item lying there is picked up.
@RunWith(InEmulator.class)
public class PropsTest {

    @Test
    public void hangsFromTheBarMovesAlongItAndDrops() {
        PlayerCharacter player = Play.newGame();
        Play.at(1000, 191);
        Play.tap(Play.UP);
        Play.frames(10);
        assertEquals(19, player.state);
        assertEquals("hangs with its top at the bar", 164, Play.y());
        Play.hold(Play.RIGHT, 10);
        assertTrue(Play.x() > 1010);
        Play.hold(Play.RIGHT, 40);
        // The bound 1040 - 6 is the most the player's x may reach after 50 held frames on the bar
        // in all.
        assertTrue("the bar's end holds it", Play.x() <= 1040 - 6);
        Play.tap(Play.DOWN);
        // Down lets go in state 6, and 20 free ticks bring the player back to the floor at 191.
        assertEquals(6, player.state);
        Play.frames(20);
        assertEquals(191, Play.y());
    }

    @Test
    public void grabsTheHookAndJumpsOff() {
        PlayerCharacter player = Play.newGame();
        Play.at(1250, 191);
        Play.tap(Play.UP);
        Play.frames(12);
        assertEquals(20, player.state);
        assertEquals(152, Play.y());
        Play.tap(Play.UP);
        // A second up on the hook switches to state 5 within a single tap, and a right tap then
        // carries it past 1300 before landing.
        assertEquals(5, player.state);
        Play.tap(Play.RIGHT);
        Play.frames(30);
        assertEquals(191, Play.y());
        assertTrue(Play.x() > 1300);
    }

    @Test
    public void swimsAtTheSurfaceAndLeavesTheWater() {
        PlayerCharacter player = Play.newGame();
        Play.at(790, 191);
        Play.hold(Play.RIGHT, 6);
        Play.frames(10);
        assertEquals(30, player.state);
        assertEquals("in with the indicator", Anims.anims[30][4], player.actionId);
        // isReady stays false after entering the water until an up tap is followed by 15 ticks.
        assertFalse(GameWorld.isReady());
        Play.tap(Play.UP);
        Play.frames(15);
        assertTrue(GameWorld.isReady());
        assertEquals(Anims.anims[30][7], player.actionId);
        assertEquals("at the surface", 204, Play.y());
        // keyDown without keyUp keeps right held over all 80 ticks; the key is released only after
        // the shore check.
        Input.keyDown(Play.RIGHT);
        Play.frames(80);
        assertEquals("out on the shore", 191, Play.y());
        assertTrue(player.state == 1 || player.state == 2);
        Input.keyUp(Play.RIGHT);
        Play.at(790, 191);
        Play.hold(Play.RIGHT, 6);
        Play.frames(10);
        Play.tap(Play.UP);
        Play.frames(15);
        Play.tap(Play.UP);
        Play.frames(3);
        Play.tap(Play.LEFT);
        Play.frames(25);
        assertEquals("up jumps out: it lands beside the pool", 191, Play.y());
        assertTrue(Play.x() < 800);
        Play.at(810, 191);
        // Waits at most 300 ticks for the player to leave state 30, then five more; it must end at
        // 223, below the 204 surface.
        for (int i = 0; i < 300 && player.state == 30; i++) {
            Play.frames(1);
        }
        Play.frames(5);
        assertEquals("the indicator ran out: it sinks", 223, Play.y());
    }

    @Test
    public void swingsOnTheRopeAndJumpsOff() {
        PlayerCharacter player = Play.newGame();
        Play.at(1500, 191);
        Play.tap(Play.UP);
        Play.frames(2);
        assertEquals(24, player.state);
        // power is read as the rope length, and holding up for three frames must shrink it.
        int length = player.power;
        Play.hold(Play.UP, 3);
        assertTrue("climbs up", player.power < length);
        Play.hold(Play.RIGHT, 2);
        boolean swung = false;
        // x is sampled on each of 10 ticks, since a swing can pass back through 1500 on any single
        // tick.
        for (int i = 0; i < 10; i++) {
            Play.frames(1);
            swung |= Play.x() != 1500;
        }
        assertTrue(swung);
        Play.tap(Play.FIRE);
        assertEquals(5, player.state);
        Play.tap(Play.LEFT);
        Play.frames(30);
        assertEquals(191, Play.y());
        assertTrue(Play.x() < 1480);
    }

    @Test
    public void pushesAndPullsTheBlockAndClimbsOntoIt() {
        PlayerCharacter player = Play.newGame();
        Actor block = Play.actorOfClass(7);
        Play.at(1668, 191);
        Input.keyDown(Play.RIGHT);
        Play.frames(30);
        assertEquals(26, player.state);
        // posX is fixed point, so 1700 << 8 is 435200, that is pixel 1700.
        assertTrue("pushed", block.posX > 1700 << 8);
        Input.keyUp(Play.RIGHT);
        int x = block.posX;
        Play.hold(Play.LEFT, 10);
        assertTrue("pulled", block.posX < x);
        Play.frames(5);
        Play.tap(Play.FIRE);
        Play.frames(3);
        assertEquals("select lets go", 0, player.state);
        Play.tap(Play.FIRE);
        assertEquals("select grabs it", Anims.anims[26][1], player.actionId);
        Play.hold(Play.UP, 3);
        assertEquals(27, player.state);
        Play.frames(15);
        assertEquals(0, player.state);
        // Standing on the block puts the player's y 25 pixels above the block's pixel y.
        assertEquals("on the block", (block.posY >> 8) - 25, Play.y());
        Play.hold(Play.RIGHT, 20);
        Play.frames(20);
        assertEquals("walked off it", 191, Play.y());
        assertNull(player.parent);
    }

    @Test
    public void picksUpTheItem() {
        PlayerCharacter player = Play.newGame();
        Item stored = (Item) player.storageItems.get("4096");
        // The bag entry under "4096" may be absent at the start, so its count data[2] is taken as
        // 0 then.
        int count = stored == null ? 0 : stored.data[2];
        Play.at(1788, 191);
        Play.hold(Play.RIGHT, 10);
        assertNull("the item is gone from the level", Play.actorOfClass(8));
        stored = (Item) player.storageItems.get("4096");
        assertEquals("it is in the bag", count + 1, stored.data[2]);
    }
}
