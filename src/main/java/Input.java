// The key state: PlayerCharacter reads pressed/held/released, MenuScreen reads pressed.
public final class Input {

    /**
     * down follows key events as they arrive; the event fields collect what happened since the
     * last update, so a press and release within one frame still count as pressed.
     */
    private static int down;
    private static int pressedEvents;
    private static int releasedEvents;
    private static int heldKeys;
    private static int pressedKeys;
    private static int releasedKeys;

    // Game key bits for the phone keys (MenuScreen's help text names them).
    static int keyBit(int keyCode) {
        switch (keyCode) {
            // Negative codes and digit keys share bits: -1 and '2' (50) both give 1. Unknown codes
            // give 0 and are ignored.
            case -1: case 50: return 1;
            case -2: case 56: return 2;
            case -3: case 52: return 4;
            case -4: case 54: return 8;
            case -5: case 53: return 16384;
            case -6: return 4096;
            case -7: return 8192;
            case 49: return 16;
            case 51: return 32;
            case 42: return 64;
            case 55: return 256;
            case 57: return 512;
            case 48: return 1024;
            case 35: return 2048;
        }
        return 0;
    }

    static synchronized void keyDown(int keyCode) {
        int bit = keyBit(keyCode);
        down |= bit;
        pressedEvents |= bit;
    }

    static synchronized void keyUp(int keyCode) {
        int bit = keyBit(keyCode);
        down &= ~bit;
        releasedEvents |= bit;
    }

    // Called once a frame: what went down or up since the last frame.
    static synchronized void update() {
        // The snapshot is taken under the same lock as the key events, so no event falls between
        // the copy and the reset.
        pressedKeys = pressedEvents;
        releasedKeys = releasedEvents;
        heldKeys = down;
        pressedEvents = 0;
        releasedEvents = 0;
    }

    static boolean pressed(int mask) {
        return (pressedKeys & mask) != 0;
    }

    static boolean held(int mask) {
        return (heldKeys & mask) != 0;
    }

    static boolean released(int mask) {
        return (releasedKeys & mask) != 0;
    }

    static boolean anyKeyDown() {
        return heldKeys != 0;
    }

    /**
     * Only the snapshot is cleared; down is kept, so keys still held come back at the next update.
     */
    static void clear() {
        pressedKeys = 0;
        releasedKeys = 0;
        heldKeys = 0;
    }
}
