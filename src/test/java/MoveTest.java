/*
 * Checks the player's movement frame by frame on the level that Play.newGame() loads, holding and
 * tapping keys through Input and Play. Positions are read in pixels with Play.x() and Play.y().
 * Assertions compare state numbers, actionId against Anims.anims entries, and exact pixel
 * positions fixed by the level's layout: floor at y 191, a wall top at 143, a ladder near x 372 to
 * 389, and a slope to the right of the start. Moving a tile or changing a speed changes these
 * numbers.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

// The player moves as PlayerCharacter.update() writes it, on the level's tiles.
@RunWith(InEmulator.class)
public class MoveTest {

    @Test
    public void walksRunsTurnsAndStops() {
        PlayerCharacter player = Play.newGame();
        // Ten frames of walking right end at x 60, in state 2 once the key is released.
        Play.hold(Play.RIGHT, 10);
        assertEquals("releasing forward while walking runs on", 2, player.state);
        assertEquals(60, Play.x());
        int frames = 0;
        // Waits up to 40 frames for the run to give way to braking, state 3.
        while (player.state == 2 && frames++ < 40) {
            Play.frames(1);
        }
        assertEquals("then it brakes", 3, player.state);
        assertTrue(Play.x() > 80);
        Play.frames(12);
        assertEquals(0, player.state);
        int x = Play.x();
        Input.keyDown(Play.LEFT);
        // One frame of the back key turns the facing to -1; walking then continues in state 1.
        Play.frames(1);
        assertEquals("the back key turns", -1, player.getFacing());
        Play.frames(10);
        assertEquals(1, player.state);
        assertTrue(Play.x() < x);
    }

    @Test
    public void jumpsAndLands() {
        PlayerCharacter player = Play.newGame();
        Play.tap(Play.UP);
        assertEquals(5, player.state);
        Play.frames(10);
        // Ten frames into the jump the player is above y 160; 15 frames later it is back on the
        // floor at 191, landing (7) or standing (0).
        assertTrue(Play.y() < 160);
        Play.frames(15);
        assertEquals(191, Play.y());
        assertTrue(player.state == 7 || player.state == 0);
    }

    @Test
    public void fallsOffAnEdgeAndLands() {
        PlayerCharacter player = Play.newGame();
        // Placed on the wall top at y 143 and walked left over its edge, it falls in state 6 down
        // to the floor.
        Play.at(330, 143);
        Play.hold(Play.LEFT, 4);
        Play.frames(3);
        assertEquals(6, player.state);
        Play.frames(20);
        assertEquals(191, Play.y());
        assertEquals(0, player.state);
    }

    @Test
    public void crouchesCrawlsAndRolls() {
        PlayerCharacter player = Play.newGame();
        Input.keyDown(Play.DOWN);
        Play.frames(3);
        assertEquals(4, player.state);
        Input.keyDown(Play.RIGHT);
        Play.frames(8);
        assertEquals("crawls", Anims.anims[4][2], player.actionId);
        // Eight frames of crawling move it to between x 40 and 56.
        assertTrue(Play.x() > 40 && Play.x() < 56);
        Input.keyUp(Play.RIGHT);
        Play.frames(1);
        assertEquals("letting go of forward rolls", Anims.anims[4][1], player.actionId);
        Input.keyUp(Play.DOWN);
        Play.frames(15);
        Play.tap(Play.UP);
        assertEquals("up stands", 0, player.state);
        Play.frames(10);
        int x = Play.x();
        Play.tap(57);
        assertEquals("the quick key rolls forward", Anims.anims[4][1], player.actionId);
        // The roll sets invincibleTimer to 1, and during it applyDamage returns false.
        assertEquals(1, player.invincibleTimer);
        assertFalse("a roll takes no hit", player.applyDamage(10));
        Play.frames(12);
        assertTrue(Play.x() > x + 10);
        Play.frames(10);
        x = Play.x();
        Play.tap(55);
        Play.frames(12);
        assertTrue("the other quick key rolls back", Play.x() < x - 10);
        assertEquals(1, player.getFacing());
        // At x 313, against the wall, crouching still works and does not move the player.
        Play.at(313, 191);
        Play.hold(Play.DOWN, 3);
        assertEquals("against a wall too", 4, player.state);
        assertEquals(313, Play.x());
    }

    @Test
    public void climbsALadderDownAndUp() {
        PlayerCharacter player = Play.newGame();
        Play.at(372, 143);
        // Down while standing above the ladder's top at 372, 143 gets on it in state 28.
        Play.tap(Play.DOWN);
        assertEquals("down over the ladder's top gets on it", 28, player.state);
        Play.frames(10);
        int top = Play.y();
        Input.keyDown(Play.UP);
        Play.frames(3);
        assertTrue("up", Play.y() < top);
        Input.keyUp(Play.UP);
        Play.frames(10);
        Input.keyDown(Play.DOWN);
        Play.frames(30);
        assertEquals("down to the floor", 0, player.state);
        assertEquals(191, Play.y());
    }

    @Test
    public void hangsFromALedgeAndClimbsUp() {
        PlayerCharacter player = Play.newGame();
        Play.at(306, 191);
        // Walks up to the wall. Up grabs the ledge, hanging in state 13 at the wall top's y of
        // 143, and a second up climbs in state 12.
        Play.tap(Play.RIGHT);
        Play.frames(2);
        Play.tap(Play.UP);
        Play.frames(3);
        assertEquals(13, player.state);
        assertEquals(143, Play.y());
        Play.tap(Play.UP);
        assertEquals(12, player.state);
        Play.frames(20);
        assertEquals(0, player.state);
        assertEquals("on top of the wall", 143, Play.y());
        assertTrue(Play.x() > 320);
        // Mirrored to face back over the edge, one down lowers it to hang and a second drops it to
        // the floor.
        player.mirror();
        Play.frames(3);
        Play.tap(Play.DOWN);
        Play.frames(20);
        assertEquals("hangs down from the other side", 13, player.state);
        Play.tap(Play.DOWN);
        Play.frames(20);
        assertEquals(191, Play.y());
    }

    @Test
    public void runsIntoTheLaddersSideHoldsOnAndKicksOff() {
        PlayerCharacter player = Play.newGame();
        Play.at(440, 191);
        Play.tap(Play.LEFT);
        Input.keyDown(Play.LEFT);
        // Runs left until state 14, holding the ladder's side at x 389; left alone there, it drops
        // and lands (7) at the same x.
        for (int i = 0; i < 20 && player.state != 14; i++) {
            Play.frames(1);
        }
        assertEquals(14, player.state);
        assertEquals("held where it meets the ladder", 389, Play.x());
        for (int i = 0; i < 30 && player.state == 14; i++) {
            Play.frames(1);
        }
        assertEquals("then it lands", 7, player.state);
        assertEquals(389, Play.x());
        Input.keyUp(Play.LEFT);
        Play.at(440, 191);
        Play.tap(Play.LEFT);
        Input.keyDown(Play.LEFT);
        for (int i = 0; i < 20 && player.state != 14; i++) {
            Play.frames(1);
        }
        // Up while holding the side kicks off in state 16, then jumps away facing right, past x
        // 400.
        Play.tap(Play.UP);
        assertEquals(16, player.state);
        Input.keyUp(Play.LEFT);
        Play.frames(20);
        assertEquals("kicks off the other way", 5, player.state);
        assertEquals(1, player.getFacing());
        assertTrue(Play.x() > 400);
    }

    @Test
    public void jumpsAtTheLaddersFootFacingTheWallAndLandsOnTheFloor() {
        PlayerCharacter player = Play.newGame();
        Play.at(420, 191);
        // Walks left to the ladder's foot at x 374, facing it, then checks on every frame of the
        // jump that y never goes below the floor.
        Play.hold(Play.LEFT, 12);
        Play.frames(6);
        assertEquals("at the ladder's foot", 374, Play.x());
        Play.tap(Play.UP);
        for (int i = 0; i < 80; i++) {
            Play.frames(1);
            assertTrue("never below the floor", Play.y() <= 191);
        }
        assertEquals(0, player.state);
        assertEquals(191, Play.y());
    }

    @Test
    public void walksUpAndDownASlope() {
        PlayerCharacter player = Play.newGame();
        Input.keyDown(Play.RIGHT);
        // 55 frames walking right reach the slope past x 128. 15 more reach its top at 175, one
        // 16-pixel tile above the floor, and 60 more bring it down the far side past 272.
        Play.frames(55);
        assertTrue("up the slope", Play.y() < 191 && Play.x() > 128);
        Play.frames(15);
        assertEquals("on the top", 175, Play.y());
        Play.frames(60);
        assertEquals("down the other side", 191, Play.y());
        assertTrue(Play.x() > 272);
    }
}
