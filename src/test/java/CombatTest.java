/*
 * Plays the game in the emulator, starting from Play.newGame() and stepping frame by frame through
 * Play, then checks the player's and enemy's states and stats. The enemy is the actor of class 2,
 * and Play.at places the player in pixels beside it. The last test renders GameWorld into an
 * offscreen image and searches its pixels for the combo effect's colour.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

// Fights: the player's combo against the level's enemy, the enemy's hits, streaks and kills.
@RunWith(InEmulator.class)
public class CombatTest {

    private static void fire(int frames) {
        // One press and release per two frames: fire(2) is one tap, fire(6) is three, and an odd
        // count rounds up.
        for (int i = 0; i < frames; i += 2) {
            Input.keyDown(Play.FIRE);
            Play.frames(1);
            Input.keyUp(Play.FIRE);
            Play.frames(1);
        }
    }

    @Test
    public void comboHitsTheEnemyUntilItIsGoneAndTheStreakPays() {
        PlayerCharacter player = Play.newGame();
        Actor enemy = Play.actorOfClass(2);
        Play.at(566, 191);
        int money = player.stats[12];
        boolean[] combo = new boolean[3];
        boolean filled = false;
        // Up to 60 taps, stopping as soon as the enemy has left the level.
        for (int i = 0; i < 60 && Play.actorOfClass(2) != null; i++) {
            int gauge = player.stats[6];
            fire(2);
            assertTrue("a combo hit fills the gauge by 11", player.stats[6] - gauge <= 11);
            filled |= player.stats[6] > gauge;
            for (int k = 0; k < 3; k++) {
                combo[k] |= player.actionId == 40 + k;
            }
            // The first three rounds may not land yet; after them the enemy must be below full
            // health.
            assertTrue(enemy.stats[4] < enemy.maxHealth || i < 3);
        }
        assertTrue("three quick fires chain 40, 41 and 42", combo[0] && combo[1] && combo[2]);
        assertTrue(filled);
        assertNull("the enemy left the level", Play.actorOfClass(2));
        assertEquals(1, GameWorld.counters[3]);
        // The streak is held in pendingKills and paid over the next frames, so it is read before
        // waiting.
        assertTrue(PlayerCharacter.pendingKills > 5);
        Play.frames(20);
        assertEquals("a streak of more than five hits turns into money", money + 1, player.stats[12]);
        assertEquals(0, PlayerCharacter.pendingKills);
    }

    @Test
    public void aStreakPaysEachTierItReaches() {
        PlayerCharacter player = Play.newGame();
        Play.at(566, 191);
        int money = player.stats[12];
        // Fires until the first hit starts a streak, then waits for standing, so the 140 set below
        // is the streak that gets paid.
        for (int i = 0; i < 10 && PlayerCharacter.pendingKills == 0; i++) {
            fire(2);
        }
        for (int i = 0; i < 30 && player.state != 0; i++) {
            Play.frames(1);
        }
        // Worked by the message: 100 pay 500 and the remaining 40 make two tiers of 20 at 10 each,
        // so 500 + 20 = 520.
        PlayerCharacter.pendingKills = 140;
        Play.frames(20);
        assertEquals("100 kills pay 500, the 40 left two twenties, 10 each", money + 520, player.stats[12]);
    }

    @Test
    public void theEnemyHitsHurtAndKill() {
        PlayerCharacter player = Play.newGame();
        // Four pixels nearer than the combo tests, so the enemy attacks without the player firing.
        Play.at(570, 191);
        int health = player.stats[4];
        boolean hurt = false;
        for (int i = 0; i < 60 && !hurt; i++) {
            Play.frames(1);
            hurt = player.state == 10;
        }
        assertTrue(hurt);
        assertTrue(player.stats[4] < health - 5);
        // Leaves so little health that further hits reach death, state 11, within 300 frames.
        player.stats[4] = 5;
        for (int i = 0; i < 300 && player.state != 11; i++) {
            Play.frames(1);
        }
        assertEquals(11, player.state);
    }

    @Test
    public void anEnemyFacingAwayGetsTheBackAttack() {
        PlayerCharacter player = Play.newGame();
        Actor enemy = Play.actorOfClass(2);
        Play.at(566, 191);
        // posX is fixed point, so 586 pixels is shifted left by 8.
        enemy.posX = 586 << 8;
        Play.frames(1);
        // Turned away from the player and put into action 2 before the single fire.
        enemy.mirror();
        enemy.startAction(2);
        Play.tap(Play.FIRE);
        assertEquals("hurt, it does not turn round", 9, player.state);
    }

    @Test
    public void quickKeysAttack() {
        PlayerCharacter player = Play.newGame();
        int health = player.stats[4];
        // Canvas number pad codes: 49 is the 1 key, 51 the 3 key, 42 the * key.
        Play.tap(49);
        assertEquals(8, player.state);
        assertEquals(Anims.anims[8][8], player.actionId);
        assertEquals("the 1 key's attack costs 20 health", health - 20, player.stats[4]);
        Play.frames(20);
        Play.tap(51);
        assertEquals(48, player.state);
        Play.frames(20);
        Play.tap(42);
        assertEquals(Anims.anims[48][1], player.actionId);
        Play.frames(20);
        // At exactly 20 health the 1 key's attack is refused and the player stays in state 0.
        player.stats[4] = 20;
        Play.tap(49);
        assertEquals("not with 20 health or less", 0, player.state);
    }

    @Test
    public void theComboEffectShowsAndGoes() {
        Play.newGame();
        Play.at(566, 191);
        Image screen = Image.createImage(176, 220);
        fire(6);
        assertTrue(effectShown(screen));
        Play.frames(100);
        assertFalse(effectShown(screen));
    }

    private static boolean effectShown(Image screen) {
        GameWorld.draw(screen.getGraphics());
        int[] pixels = new int[50 * 30];
        // Reads the 50 by 30 corner at x 126 to 175 and y 0 to 29, ignoring alpha when matching
        // 0xffcc00.
        screen.getRGB(pixels, 0, 50, 126, 0, 50, 30);
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xffffff) == 0xffcc00) {
                return true;
            }
        }
        return false;
    }
}
