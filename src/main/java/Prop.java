/*
 * Runs each frame's contact checks between the props and the one player, and draws the props that
 * have no animation. update() reads GameWorld.player's state and position. Depending on classId,
 * it either posts a pending action (actionPending with a type, a target y and an x range), sets
 * the rope fields directly, or calls handleTargetAction for the block. Positions are fixed point
 * with 8 fractional bits, while getAttr(10) to getAttr(13) are the box's left, top, right and
 * bottom in pixels, so values are shifted by 8 where the two meet. The block moves itself before
 * its contact test, so the test uses this frame's position.
 */
import javax.microedition.lcdui.Graphics;

// The level's other actors, by class: 1 a script's controller, 3 bar, 4 hook, 5 water, 6 rope,
// 7 block, 8 an item lying in the level, 9 a scene's trigger, 10 a scene's actor.
// Bar, hook, water and rope set the player's fields that start its states 19, 20, 30 and 24;
// the block tells the player it touches, carries or leaves it (states 26 and 27).
public final class Prop extends Actor {

    /**
     * Indexed by classId; only entries 3 to 6 are ever read, because render returns earlier for
     * other classes.
     */
    private static final int[] colors = {0, 0, 0, 0x999999, 0xcccc00, 0x3366ff, 0xaa7744};

    void reset() {
        super.reset();
        if (classId == 7) {
            moveFlags |= 0x1000001;
        }
    }

    void update() {
        PlayerCharacter player = GameWorld.player;
        int state = player.state;
        // Counts as airborne only on the way down: state 5 once velY is zero or more, or state 6.
        boolean airborne = state == 5 && player.velY >= 0 || state == 6;
        // Ids with no case, such as 1 and 10, do nothing here each frame.
        switch (classId) {
            case 3:
                if ((state == 5 || state == 6 || state == 19) && touchesAt(player)) {
                    // Holds the player 28 pixels below the bar's top edge.
                    offer(player, 0, getAttr(11) + 28);
                }
                break;
            case 4:
                if ((airborne || state == 20) && touchesAt(player)) {
                    player.actionPending = true;
                    player.actionType = 2;
                    player.actionX = posX;
                    // The hook's point is 28 pixels below its origin, shifted into fixed point
                    // before it is added.
                    player.actionY = posY + (28 << 8);
                    player.actionArg = player.getFacing();
                }
                break;
            case 5:
                // The player's position is in whole pixels to match the box. It is inside when
                // left <= x < right, y is below the top, and its head (y - 28) is above the
                // bottom.
                int x = player.posX >> 8;
                int y = player.posY >> 8;
                // the water holds the player in it, not one jumping out (state 5 before it falls)
                if (x >= getAttr(10) && x < getAttr(12) && y > getAttr(11) && y - 28 < getAttr(13) && (state != 5 || player.velY > 0)) {
                    offer(player, 3, getAttr(11) + 12);
                }
                break;
            case 6:
                if (airborne && touchesAt(player)) {
                    player.jumpQueued = true;
                    player.anchorX = posX;
                    player.anchorY = posY;
                    player.maxPower = getAttr(13) - getAttr(9);
                    // Power is the player's distance below the anchor in pixels, less 24, kept
                    // between 5 and maxPower - 1; the lower bound wins when maxPower is 5 or less.
                    // Example: 60 pixels below with maxPower 100 gives 36.
                    player.power = Math.max(5, Math.min(player.maxPower - 1, (player.posY - posY >> 8) - 24));
                    player.isCharging = true;
                }
                break;
            case 7:
                move();
                // Bounds slot 1 of both actors; indices 0 and 2 are compared as x, 1 and 3 as y.
                fillBounds(1, tmpBoxB);
                player.fillBounds(1, tmpBoxA);
                boolean acrossX = tmpBoxA[0] < tmpBoxB[2] && tmpBoxB[0] < tmpBoxA[2];
                // Landing needs horizontal overlap, a player that is not rising, and the player's
                // bottom from 16 above to 11 below the block's top. Example: a top at 100 accepts
                // bottoms from 84 to 111.
                if (acrossX && player.velY >= 0 && tmpBoxA[3] >= tmpBoxB[1] - 16 && tmpBoxA[3] < tmpBoxB[1] + 12) {
                    // Action 3 is sent once: while this block is already the parent it is not
                    // repeated.
                    if (player.parent != this) {
                        player.handleTargetAction(3, this);
                    }
                } else if (tmpBoxA[1] < tmpBoxB[3] && tmpBoxB[1] < tmpBoxA[3] && tmpBoxA[0] <= tmpBoxB[2] + 2 && tmpBoxB[0] <= tmpBoxA[2] + 2) {
                    player.handleTargetAction(1, this);
                } else if (player.parent == this && state != 26 && state != 27) {
                    player.handleTargetAction(4, this);
                }
                break;
            case 8:
                tryPickup();
                break;
            case 9:
                if (!hasFlag(-2147483646)) {
                    startScriptOnTouch();
                }
                break;
        }
    }

    // The bar and the water hold the player at y, between their box's left and right.
    private void offer(PlayerCharacter player, int type, int y) {
        // Shared by bar and water; minX and maxX are the box's left and right in fixed point, and
        // y is converted the same way.
        player.actionPending = true;
        player.actionType = type;
        player.actionY = y << 8;
        player.minX = getAttr(10) << 8;
        player.maxX = getAttr(12) << 8;
    }

    void render(Graphics g) {
        int x = (posX >> 8) - GameWorld.cameraX;
        int y = (posY >> 8) - GameWorld.cameraY;
        // An actor with an animation is drawn only through it, and only while flag -2147483640 is
        // set; it never reaches the box drawing below.
        if (animId >= 0) {
            if (hasFlag(-2147483640)) {
                GameWorld.animations[animId].draw(g, actionId, frameIndex, x, y, hasFlag(-2147483647), null);
            }
            return;
        }
        if (classId < 3 || classId > 6) {
            return;
        }
        int left = getAttr(10) - GameWorld.cameraX;
        int top = getAttr(11) - GameWorld.cameraY;
        g.setColor(colors[classId]);
        if (classId == 6) {
            PlayerCharacter player = GameWorld.player;
            // During state 24 the line follows the player; otherwise it hangs straight down to the
            // box bottom.
            if (player.state == 24) {
                g.drawLine(x, y, (player.posX >> 8) - GameWorld.cameraX, (player.posY >> 8) - GameWorld.cameraY);
            } else {
                g.drawLine(x, y, x, getAttr(13) - GameWorld.cameraY);
            }
        } else if (classId == 5) {
            // Water is outlined, while bar and hook are filled, each at its box's size.
            g.drawRect(left, top, getAttr(12) - getAttr(10), getAttr(13) - getAttr(11));
        } else {
            g.fillRect(left, top, getAttr(12) - getAttr(10), getAttr(13) - getAttr(11));
        }
    }

    public byte[][] getHitBoxes() {
        return null;
    }
}
