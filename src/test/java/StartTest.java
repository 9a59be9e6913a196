/*
 * Covers the title menu through key taps read by GameWorld.tick and MenuScreen.state, and the
 * Input edge logic on its own, where update turns raw key events into pressed, held and released
 * bits.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

// The start: the title menu, its entries, and the keys as the loop reads them.
@RunWith(InEmulator.class)
public class StartTest {

    @Test
    public void titleEntriesHelpAboutAndExit() {
        GameWorld.init();
        assertEquals(0, MenuScreen.state);
        // Entries are reached by right taps before fire, and right soft returns to state 0.
        Play.tap(Play.RIGHT);
        Play.tap(Play.RIGHT);
        Play.tap(Play.FIRE);
        assertEquals("帮助", 1, MenuScreen.state);
        Play.tap(Play.RIGHT_SOFT);
        assertEquals(0, MenuScreen.state);
        Play.tap(Play.RIGHT);
        Play.tap(Play.FIRE);
        assertEquals("关于", 3, MenuScreen.state);
        Play.tap(Play.RIGHT_SOFT);
        Play.tap(Play.RIGHT);
        Play.tap(Play.FIRE);
        Play.tap(Play.RIGHT_SOFT);
        assertTrue("the right soft key cancels 退出游戏吗？", GameWorld.running);
        assertEquals(0, MenuScreen.state);
        Play.tap(Play.FIRE);
        Play.tap(Play.LEFT_SOFT);
        assertFalse("confirm ends the game", GameWorld.running);
        assertEquals(TITLE_CLOSED, MenuScreen.state);
    }

    private static final int TITLE_CLOSED = -1;

    @Test
    public void keysArePressedOnceHeldUntilReleased() {
        // Key code 53 reads back as bit 16384: pressed is true for the first update only, held
        // until the update after keyUp.
        Input.keyDown(53);
        Input.update();
        assertTrue(Input.pressed(16384) && Input.held(16384) && Input.anyKeyDown());
        Input.update();
        assertFalse(Input.pressed(16384));
        assertTrue(Input.held(16384));
        Input.keyUp(53);
        Input.update();
        assertTrue(Input.released(16384) && !Input.held(16384) && !Input.anyKeyDown());
        // Down and up between two updates must still set pressed, and clear drops it before any
        // further update.
        Input.keyDown(-6);
        Input.keyUp(-6);
        Input.update();
        assertTrue("a tap between two frames still counts", Input.pressed(4096));
        Input.clear();
        assertFalse(Input.pressed(4096));
    }
}
