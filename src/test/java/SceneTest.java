/*
 * Walks the player into the scene's trigger and follows GameWorld.focusId and scriptMode through
 * the whole scene, checking that held keys move no one during it, that the scene's actor ends at
 * pixel 1880 and that the trigger fires only once.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

// The scripted scene: the trigger starts it, its actor moves along its keys while the player's keys are held.
@RunWith(InEmulator.class)
public class SceneTest {

    @Test
    public void theTriggerPlaysTheSceneOnce() {
        PlayerCharacter player = Play.newGame();
        Actor actor = Play.actorOfClass(10);
        Play.at(1830, 191);
        Input.keyDown(Play.RIGHT);
        // focusId stays negative until the trigger fires; the loop gives it at most 40 ticks.
        for (int i = 0; i < 40 && GameWorld.focusId < 0; i++) {
            Play.frames(1);
        }
        assertEquals(0, GameWorld.focusId);
        Play.frames(3);
        assertTrue("the player's keys do nothing", GameWorld.scriptMode);
        int x = Play.x();
        Play.frames(30);
        assertEquals(x, Play.x());
        // The bounds are fixed point, pixels 1880 to 1952.
        assertTrue("the actor moves between its keys", actor.posX < 1952 << 8 && actor.posX > 1880 << 8);
        Play.frames(70);
        assertEquals(-1, GameWorld.focusId);
        assertFalse(GameWorld.scriptMode);
        assertEquals(1880, actor.posX >> 8);
        Play.frames(10);
        assertTrue("play goes on", Play.x() > x);
        assertEquals("the trigger does not start it again", -1, GameWorld.focusId);
        Input.keyUp(Play.RIGHT);
        Play.hold(Play.LEFT, 20);
        assertEquals(-1, GameWorld.focusId);
    }
}
