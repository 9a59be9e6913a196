// Plays the game as a player would: keys by their phone key codes, one frame a tick.
final class Play {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            GameWorld.tick();
        }
    }

    /**
     * Releasing the key and then ticking once more lets the loop see the release, so hold(key, n)
     * costs n + 1 ticks and tap costs two.
     */
    static void hold(int key, int n) {
        Input.keyDown(key);
        frames(n);
        Input.keyUp(key);
        GameWorld.tick();
    }

    static void tap(int key) {
        hold(key, 1);
    }

    // From the title, 新游戏 starts the level.
    static PlayerCharacter newGame() {
        GameWorld.init();
        tap(FIRE);
        frames(3);
        return GameWorld.player;
    }

    static PlayerCharacter at(int x, int y) {
        PlayerCharacter player = GameWorld.player;
        // Positions keep 8 fractional bits, so at(1000, 191) stores 256000 and 48896; x() and y()
        // shift them back to whole pixels.
        player.posX = x << 8;
        player.posY = y << 8;
        frames(3);
        return player;
    }

    static Actor actorOfClass(int classId) {
        // Follows the active list from firstIndex through nextIndex until a negative index,
        // returning the first match or null.
        for (int i = GameWorld.firstIndex; i >= 0; i = GameWorld.nextIndex[i]) {
            if (GameWorld.actors[i].classId == classId) {
                return GameWorld.actors[i];
            }
        }
        return null;
    }

    static int x() {
        return GameWorld.player.posX >> 8;
    }

    static int y() {
        return GameWorld.player.posY >> 8;
    }
}
