/*
 * Steps one enemy each frame against GameWorld.player. At 0 health it starts its dying action,
 * then deactivates. Otherwise it claims a target slot on the player when close and picks idle,
 * walk or attack by distance. move() runs in every case.
 */
import javax.microedition.lcdui.Graphics;

// A level enemy: walks at the player, hits it, takes its hits and leaves the level at 0 health.
public final class Enemy extends Actor {

    private static final int IDLE = 0;
    private static final int WALK = 1;
    private static final int HURT = 2;
    private static final int ATTACK = 3;
    private static final int DIE = 4;

    void reset() {
        super.reset();
        // stats[4] is the current health that the death check and render read.
        stats[5] = stats[4] = (short) maxHealth;
        attributes[0] = 8;
        moveFlags |= 0x1000001;
    }

    void update() {
        PlayerCharacter player = GameWorld.player;
        // Positions carry 8 fraction bits; the shift applies to the difference and gives whole
        // pixels.
        int dx = player.posX - posX >> 8;
        int dy = player.posY - posY >> 8;
        if (stats[4] <= 0) {
            if (actionId != DIE) {
                setFlag(1107296256);
                startAction(DIE);
            } else if (hasFlag(1140850688)) {
                deactivate(false);
            }
        } else {
            if (Math.abs(dx) < 48 && Math.abs(dy) < 32) {
                // dx > 0 means the player is to the right of this enemy; an enemy later in the
                // update order overwrites an earlier one's claim.
                if (dx > 0) {
                    player.primaryTarget = this;
                } else {
                    player.secondaryTarget = this;
                }
            }
            if (actionId == ATTACK) {
                attack(player);
                if (hasFlag(1140850688)) {
                    startAction(IDLE);
                }
            } else if (actionId == HURT) {
                if (hasFlag(1140850688)) {
                    startAction(IDLE);
                }
            } else if (player.stats[4] > 0 && Math.abs(dx) < 96 && Math.abs(dy) < 32) {
                if (!isFacing(player)) {
                    faceTowards(player);
                    // Restarts the current action after turning round.
                    startAction(actionId);
                }
                // Example: at 30 px it walks; within 20 px it attacks once hasElapsed(15) holds,
                // and it idles until then.
                if (Math.abs(dx) > 20) {
                    if (actionId != WALK) {
                        startAction(WALK);
                    }
                } else if (hasElapsed(15)) {
                    startAction(ATTACK);
                } else if (actionId != IDLE) {
                    startAction(IDLE);
                }
            } else if (actionId != IDLE) {
                startAction(IDLE);
            }
        }
        move();
    }

    // The body as a plain block, with its health above it.
    void render(Graphics g) {
        int x = (posX >> 8) - GameWorld.cameraX;
        int y = (posY >> 8) - GameWorld.cameraY;
        GameWorld.animations[animId].draw(g, actionId, frameIndex, x, y, hasFlag(-2147483647), null);
        g.setColor(0xff0000);
        // Bar width scales with health: 50 of 100 gives 10 of 20 px.
        g.fillRect(x - 10, y - 34, 20 * stats[4] / maxHealth, 3);
    }

    public byte[][] getHitBoxes() {
        return null;
    }
}
