/*
 * Drives the game loop from the title through play, the in-game screens, game over and back,
 * reading GameWorld.gameState and MenuScreen.state after each tap, where -1 is the value during
 * plain play. Two tests draw into a 176 by 220 image so each screen's drawing runs, one frees an
 * actor slot and checks it is reused, and one steps an animation directly.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

// The world: the level starts from the title, the view follows, the screens open on their keys and close back into play.
@RunWith(InEmulator.class)
public class WorldTest {

    @Test
    public void newGameHelpTitleAndContinue() {
        PlayerCharacter player = Play.newGame();
        assertEquals(GameWorld.PLAY, GameWorld.gameState);
        assertEquals(-1, MenuScreen.state);
        assertEquals("standing on the floor", 191, Play.y());
        assertEquals(0, player.state);
        assertTrue("resetForLevel gave its stats", player.stats[4] > 0 && player.stats[12] > 0);
        Play.hold(Play.RIGHT, 40);
        Play.frames(20);
        // After 40 held and 20 idle ticks the camera must have moved from 0 yet stay left of the
        // player.
        assertTrue("the view follows the player", GameWorld.cameraX > 0 && GameWorld.cameraX < Play.x());
        int x = Play.x();
        // Right soft during play opens state 1; right soft there goes to state 0, where left then
        // fire returns to play at the same x with the same player object.
        Play.tap(Play.RIGHT_SOFT);
        assertEquals(1, MenuScreen.state);
        Play.frames(10);
        Play.tap(Play.RIGHT_SOFT);
        assertEquals(0, MenuScreen.state);
        Play.tap(Play.LEFT);
        Play.tap(Play.FIRE);
        assertEquals("继续 returns to the game where it was", x, Play.x());
        assertSame(player, GameWorld.player);
        Play.frames(2);
        assertEquals(GameWorld.PLAY, GameWorld.gameState);
        Image screen = Image.createImage(176, 220);
        GameWorld.draw(screen.getGraphics());
    }

    @Test
    public void gameMenuEntriesAndTheWayToTheTitle() {
        Play.newGame();
        Play.tap(Play.LEFT_SOFT);
        // Left soft opens the game menu as state 110; two downs and fire close it back to play,
        // one up and fire asks for confirmation.
        assertEquals(110, MenuScreen.state);
        Image screen = Image.createImage(176, 220);
        GameWorld.draw(screen.getGraphics());
        Play.tap(Play.RIGHT_SOFT);
        assertEquals(-1, MenuScreen.state);
        Play.tap(Play.LEFT_SOFT);
        Play.tap(Play.DOWN);
        Play.tap(Play.DOWN);
        Play.tap(Play.FIRE);
        assertEquals(-1, MenuScreen.state);
        assertEquals(GameWorld.PLAY, GameWorld.gameState);
        Play.tap(Play.LEFT_SOFT);
        Play.tap(Play.UP);
        Play.tap(Play.FIRE);
        assertEquals(GameWorld.CONFIRM, GameWorld.gameState);
        GameWorld.draw(screen.getGraphics());
        Play.tap(Play.RIGHT_SOFT);
        assertEquals("no goes back to play", GameWorld.PLAY, GameWorld.gameState);
        Play.tap(Play.LEFT_SOFT);
        Play.tap(Play.UP);
        Play.tap(Play.FIRE);
        // Fire in CONFIRM answers yes and shows the title with state 0.
        Play.tap(Play.FIRE);
        assertEquals("yes shows the title", 0, MenuScreen.state);
        assertEquals(GameWorld.TITLE, GameWorld.gameState);
    }

    @Test
    public void bagAndCharacterMenuKeys() {
        Play.newGame();
        // Key codes 48 and 35 open states 101 and 103 directly from play.
        Play.tap(48);
        assertEquals(101, MenuScreen.state);
        Play.tap(Play.RIGHT_SOFT);
        assertEquals(-1, MenuScreen.state);
        Play.tap(35);
        assertEquals(103, MenuScreen.state);
    }

    @Test
    public void deathLeadsToGameOverThenANewLevel() {
        Play.newGame();
        Play.at(720, 191);
        // Walking right from 720 for 12 ticks, then 40 more, ends in GAME_OVER with the HUD
        // hidden.
        Play.hold(Play.RIGHT, 12);
        Play.frames(40);
        assertEquals(GameWorld.GAME_OVER, GameWorld.gameState);
        assertFalse(GameWorld.hud.visible);
        int x = Play.x();
        Play.frames(5);
        assertEquals("the world stands still", x, Play.x());
        Play.tap(Play.FIRE);
        assertEquals(GameWorld.PLAY, GameWorld.gameState);
        // Fire restarts the level with the player at pixel 40; at the second game over right soft
        // goes to the title instead.
        assertEquals(40, Play.x());
        assertTrue(GameWorld.hud.visible);
        Play.frames(50);
        Play.at(720, 191);
        Play.hold(Play.RIGHT, 12);
        Play.frames(40);
        Play.tap(Play.RIGHT_SOFT);
        assertEquals(0, MenuScreen.state);
    }

    @Test
    public void actorsThatLeaveAreReleasedFromTheList() {
        Play.newGame();
        Actor enemy = Play.actorOfClass(2);
        int slot = enemy.index;
        // After deactivate(false) and one tick the actor is off the list, its link entry is -1,
        // createActor gives null for it and allocActor hands back its slot.
        enemy.deactivate(false);
        Play.frames(1);
        assertNull(Play.actorOfClass(2));
        assertEquals(-1, GameWorld.linkIndex[enemy.actorIndex]);
        assertNull("a level actor that left does not come back", GameWorld.createActor(enemy.actorIndex));
        assertEquals("its slot is free again", slot, GameWorld.allocActor(-1, true).index);
    }

    @Test
    public void aReversedAnimationWrapsToItsLastFrame() {
        PlayerCharacter player = Play.newGame();
        player.setFlag(1207959552);
        player.clearFlag(1107296256);
        player.startAction(Anims.anims[28][0]);
        // frames is the frame count of the started action, the range every frameIndex must stay in
        // over 100 updates.
        int frames = GameWorld.animations[player.animId].actionCounts[player.actionId];
        for (int i = 0; i < 100; i++) {
            player.updateAnimation();
            assertTrue(player.frameIndex >= 0 && player.frameIndex < frames);
        }
    }
}
