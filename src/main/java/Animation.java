/*
 * Unpacks actor animations from a resource and answers per-frame queries on them. The constructor
 * flattens actions and frames into parallel arrays. Every query uses frame() to turn an action and
 * a frame within it into a global frame number, then reads that frame's 8 box shorts or 5 hit
 * bytes. getBoxes returns one of two reused arrays, which stays valid until the next call for the
 * same type.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// An actor's actions: frames with durations, body and attack boxes, start velocities and hit data.
public final class Animation {

    int color;
    short[] actionIndex;
    short[] frameData;
    short[] actionCounts;
    byte[] data;
    short[] frameStart;
    private short[] boxes;
    private byte[] hits;
    private final short[] bodyBox = new short[4];
    private final short[] attackBox = new short[4];

    static Animation[] loadAll(String name) throws IOException {
        DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(name));
        Animation[] animations = new Animation[in.readShort()];
        for (int i = 0; i < animations.length; i++) {
            animations[i] = new Animation(in);
        }
        in.close();
        return animations;
    }

    // Per action: frame count, 5 bytes (velX, velY, accelX, accelY, -); per frame: duration, 8 box shorts, 5 hit bytes.
    private Animation(DataInputStream in) throws IOException {
        color = in.readInt();
        int actions = in.readShort();
        int frames = in.readShort();
        actionIndex = new short[actions];
        actionCounts = new short[actions];
        frameStart = new short[actions];
        data = new byte[actions * 5];
        // frameData holds one pair per frame: the frame's duration shifted left by 10, then its
        // global frame number.
        frameData = new short[frames * 2];
        boxes = new short[frames * 8];
        hits = new byte[frames * 5];
        int f = 0;
        for (int a = 0; a < actions; a++) {
            // actionIndex points at the action's first pair in frameData, so an action starting at
            // global frame 3 gets 6.
            actionIndex[a] = (short) (f * 2);
            actionCounts[a] = in.readShort();
            frameStart[a] = (short) a;
            in.readFully(data, a * 5, 5);
            // f keeps counting across actions, so the header's frame total has to be at least the
            // sum of all action counts.
            for (int k = 0; k < actionCounts[a]; k++, f++) {
                frameData[f * 2] = (short) (in.readByte() << 10);
                frameData[f * 2 + 1] = (short) f;
                for (int i = 0; i < 8; i++) {
                    boxes[f * 8 + i] = in.readShort();
                }
                in.readFully(hits, f * 5, 5);
            }
        }
    }

    private int frame(int action, int frame) {
        // Example: action 1 starts at frame 3 (actionIndex 6); its frame 2 reads frameData[6 + 4 +
        // 1] = frameData[11], which holds 5. The frame is not checked against the action's count.
        return frameData[actionIndex[action] + (frame << 1) + 1];
    }

    // type 1 the body box, 2 the attack box, relative to the actor facing right
    short[] getBoxes(byte type, int action, int frame) {
        short[] box = type == 1 ? bodyBox : attackBox;
        System.arraycopy(boxes, frame(action, frame) * 8 + (type == 1 ? 0 : 4), box, 0, 4);
        return box;
    }

    int getActionTarget(int action, int frame) {
        return hits[frame(action, frame) * 5];
    }

    int getNextActionId(int action, int frame) {
        return hits[frame(action, frame) * 5 + 1];
    }

    int getSubFrameCount(int action, int frame) {
        return hits[frame(action, frame) * 5 + 2];
    }

    boolean isKeyFrame(int action, int frame) {
        return hits[frame(action, frame) * 5 + 3] != 0;
    }

    int getSlideValue(int action, int frame) {
        return hits[frame(action, frame) * 5 + 4];
    }

    // Placeholder art: the body box in the animation's colour, a mark on the front, the attack box outlined.
    void draw(Graphics g, int action, int frame, int x, int y, boolean flipped, Object palette) {
        int f = frame(action, frame) * 8;
        // Flipping mirrors the box about the actor's x: left -4 and right 10 become left -10 and
        // right 4.
        int left = flipped ? -boxes[f + 2] : boxes[f];
        int right = flipped ? -boxes[f] : boxes[f + 2];
        g.setColor(color);
        g.fillRect(x + left, y + boxes[f + 1], right - left, boxes[f + 3] - boxes[f + 1]);
        g.setColor(0xffffff);
        // The 3-pixel mark sits just inside the front edge: 1 px in from the left when flipped, 4
        // px in from the right otherwise.
        g.fillRect(flipped ? x + left + 1 : x + right - 4, y + boxes[f + 1] + 3, 3, 3);
        // An attack box whose left equals its right has no width and is not drawn.
        if (boxes[f + 4] != boxes[f + 6]) {
            left = flipped ? -boxes[f + 6] : boxes[f + 4];
            right = flipped ? -boxes[f + 4] : boxes[f + 6];
            g.drawRect(x + left, y + boxes[f + 5], right - left, boxes[f + 7] - boxes[f + 5]);
        }
    }
}
