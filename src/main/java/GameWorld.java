/*
 * Runs the game on one thread. run() calls tick() and repaints every 50 ms; tick() reads Input,
 * then hands the frame to MenuScreen while a screen is open, or acts on gameState otherwise.
 * startLevel reads level.bin and builds an actor for each level record in a 64-slot pool, chained
 * from firstIndex through nextIndex. updateWorld steps the actors along that chain, unlinks
 * released ones and advances a running script. All state is static and is read directly by the
 * other classes.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The game's world and state: the canvas, the loop, the level, the actor pool, the view and scripted scenes.
public final class GameWorld extends Canvas implements Runnable {

    static final int TITLE = 0;
    static final int CONFIRM = 2;
    static final int PLAY = 4;
    static final int GAME_OVER = 8;

    private static GameMIDlet midlet;
    /**
     * Cleared by exitGame and GameMIDlet.destroyApp to end the loop in run().
     */
    static boolean running = true;

    // state
    static int gameState;
    static int lastState;
    static boolean confirmShown;
    /**
     * -1 when not paused, 0 after setPaused(true); restartGame sets it back to -1.
     */
    static int pauseCounter = -1;
    static final Options options = new Options();
    static final Hud hud = new Hud();
    static int view;
    static boolean menuPending;
    static int sceneId;
    /**
     * One bit per id in each group: unlock(1, 3) sets bit 8 of unlocked[1].
     */
    static int[] unlocked = new int[4];
    static int[] counters = new int[4];
    static int bombCount;
    static int difficulty;
    static boolean slowMode;
    private static byte phase;

    // classes: 0 player, 1 script controller, 2 enemy, 3 bar, 4 hook, 5 water, 6 rope, 7 block, 8 item, 9 trigger, 10 scene actor
    static final short[] classAnimIds = {0, -1, 1, -1, -1, -1, -1, 2, 3, -1, 4};
    static final int[] classFlags = {0, 0, 5, 0, 0, 0, 0, 20, 0, 0, 0};
    static final short[] classMaxHealth = {100, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0};
    static Animation[] animations;

    // level records: one per level actor, attribute 0 class, 2 flags, 3 state, 5 group, 7 action, 8/9 x/y, 10-13 box, 14 extra
    static short[] attrData;
    /**
     * Records share one fixed size, so record i starts at i * size in attrData.
     */
    static int[] attrOffsets;
    static int[] cellIndex;

    // actor pool and its active list
    static Actor[] actors = new Actor[64];
    /**
     * The active list links pool slots: firstIndex is its head, nextIndex gives the next slot, and
     * -1 ends it.
     */
    static int[] nextIndex = new int[64];
    static int firstIndex = -1;
    /**
     * The slot updateWorld visits next; updateWorld advances it itself only when an actor's update
     * left it unchanged.
     */
    static int cursorIndex = -1;
    static int[] linkIndex;
    static PlayerCharacter player;

    // view
    static int cameraX;
    static int cameraY;
    static int[] viewRect = new int[4];

    // scripted scenes
    static byte[][][] scriptTracks;
    /**
     * Per script and track, the level record whose actor plays the track.
     */
    private static short[][] scriptActors;
    /**
     * Index of the running script, -1 when none runs; updateWorld runs scripts and routes only
     * while it is 0 or more.
     */
    static int focusId = -1;
    /**
     * runScript treats a negative value as a script's first frame and sets up its tracks.
     */
    static int scriptFrame;
    /**
     * Counts frames since the set-up frame; scriptFrame is a third of it, so 9 ticks give frame 3.
     */
    static int scriptTick;
    static Actor scriptActor;
    static int scriptActorIndex;
    static boolean scriptMode;
    static int scriptState;
    static String dialog;
    static int scriptOption;
    static boolean scriptFlag;

    // effects, indicator and menus
    static short[] effectSprites = new short[32];
    private static int[] indicator;
    static final String[] menuLabels = {"\u8fd4\u56de\u6e38\u620f", "\u5173\u95ed\u83dc\u5355", "\u7ee7\u7eed\u6e38\u620f", "\u56de\u5230\u6807\u9898"};
    static int menuIndex;
    /**
     * A ring of 4 groups; allocMenuGroup reuses group 0 on its fifth call.
     */
    static int[][] menuPositions = new int[4][];
    private static int menuCount;
    static short[] menuBuffer = new short[6];

    GameWorld(GameMIDlet owner) {
        midlet = owner;
        setFullScreenMode(true);
        init();
    }

    static void init() {
        // A failed load is only printed, animations stays as it was, and the game still goes on to
        // the title.
        try {
            animations = Animation.loadAll("/bin/anim.bin");
        } catch (Exception e) {
            e.printStackTrace();
        }
        gameState = TITLE;
        // Opens MenuScreen state 0 on top of TITLE; tick leaves TITLE only once no screen is open.
        MenuScreen.pushState(0);
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            tick();
            repaint();
            // serviceRepaints waits for paint to finish, so drawing counts toward the 50 ms frame.
            serviceRepaints();
            // Example: 30 ms of work sleeps 20 ms; 60 ms of work still sleeps 1 ms so other
            // threads get to run.
            long wait = 50 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    // One frame: read the keys, then update the open screen or the world.
    static void tick() {
        Input.update();
        // A negative MenuScreen.state means no screen is open; while one is open, the world is
        // frozen.
        if (MenuScreen.state >= 0) {
            MenuScreen.update();
            return;
        }
        switch (gameState) {
            case TITLE:
                // With no screen open on TITLE, the level starts at once.
                startLevel();
                break;
            case CONFIRM:
                // 20480 is bit 4096 (key -6) or bit 16384 (key -5 or '5'); 8192 is key -7.
                if (Input.pressed(20480)) {
                    toTitle();
                } else if (Input.pressed(8192)) {
                    enterState(PLAY);
                }
                break;
            case GAME_OVER:
                if (Input.pressed(20480)) {
                    startLevel();
                } else if (Input.pressed(8192)) {
                    toTitle();
                }
                break;
            case PLAY:
                // Each of these keys opens a screen instead of running the world for this frame.
                if (Input.pressed(4096)) {
                    MenuScreen.pushState(110);
                } else if (Input.pressed(8192)) {
                    MenuScreen.pushState(1);
                } else if (Input.pressed(1024)) {
                    MenuScreen.pushState(101);
                } else if (Input.pressed(2048)) {
                    MenuScreen.pushState(103);
                } else {
                    updateWorld();
                }
                break;
        }
    }

    private static void toTitle() {
        confirmShown = false;
        enterState(TITLE);
        MenuScreen.pushState(0);
    }

    static void enterState(int state) {
        lastState = gameState;
        gameState = state;
    }

    static void setMode(int mode) {
        phase = 0;
        enterState(mode);
    }

    static void showConfirm(boolean shown) {
        confirmShown = shown;
    }

    static void restartGame() {
        pauseCounter = -1;
    }

    static void exitGame() {
        running = false;
        if (midlet != null) {
            midlet.exit();
        }
    }

    static void setView(int v) {
        view = v;
    }

    static void setPaused(boolean paused) {
        pauseCounter = paused ? 0 : -1;
    }

    static void unlock(int group, int id) {
        unlocked[group] |= 1 << id;
    }

    static boolean isPhase(byte p) {
        return phase == p;
    }

    // Reads the level: the tiles, then the level actors' records, then the scripts.
    static void resetLevel() {
        // level.bin holds, in order: the row stride and row count, the tiles row by row, the
        // record count and size, the records as shorts, then for each script its track count and,
        // per track, an actor record index, a byte length and the bytes.
        try {
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/bin/level.bin"));
            TileMap.rowStride = in.readShort();
            int rows = in.readShort();
            TileMap.tiles = new byte[TileMap.rowStride * rows];
            in.readFully(TileMap.tiles);
            TileMap.mapWidth = TileMap.rowStride * 16;
            TileMap.mapHeight = rows * 16;
            int count = in.readShort();
            int size = in.readShort();
            attrData = new short[count * size];
            attrOffsets = new int[count];
            for (int i = 0; i < attrData.length; i++) {
                attrData[i] = in.readShort();
            }
            for (int i = 0; i < count; i++) {
                attrOffsets[i] = i * size;
            }
            linkIndex = new int[count];
            cellIndex = new int[count];
            scriptTracks = new byte[in.readShort()][][];
            scriptActors = new short[scriptTracks.length][];
            for (int s = 0; s < scriptTracks.length; s++) {
                scriptTracks[s] = new byte[in.readShort()][];
                scriptActors[s] = new short[scriptTracks[s].length];
                for (int t = 0; t < scriptTracks[s].length; t++) {
                    scriptActors[s][t] = in.readShort();
                    scriptTracks[s][t] = new byte[in.readShort()];
                    in.readFully(scriptTracks[s][t]);
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Starts the level: every level actor comes to life, the player gets its stats and things.
    static void startLevel() {
        resetLevel();
        for (int i = 0; i < actors.length; i++) {
            actors[i] = null;
        }
        firstIndex = -1;
        focusId = -1;
        scriptActor = null;
        scriptMode = false;
        indicator = null;
        bombCount = 0;
        phase = 1;
        for (int i = 0; i < linkIndex.length; i++) {
            // Cleared before createActor, so a record whose actor can't be made stays -1.
            linkIndex[i] = -1;
            Actor actor = createActor(i);
            // The record of class 0 becomes the player; the level needs one, because resetForLevel
            // follows.
            if (actor instanceof PlayerCharacter) {
                player = (PlayerCharacter) actor;
            }
        }
        player.resetForLevel();
        MenuScreen.setPlayer(player);
        hud.setVisible(true);
        player.applyPhysics();
        enterState(PLAY);
    }

    static Actor allocActor(int levelIndex, boolean respawn) {
        // Takes the first slot that is empty or that holds a released actor (index below 0).
        for (int slot = 0; slot < actors.length; slot++) {
            if (actors[slot] == null || actors[slot].index < 0) {
                int classId = levelIndex < 0 ? -1 : attrData[attrOffsets[levelIndex]];
                // Class 0 makes a PlayerCharacter and class 2 an Enemy; every other class, and a
                // negative levelIndex (class -1), makes a Prop.
                Actor actor = classId == 0 ? new PlayerCharacter() : classId == 2 ? (Actor) new Enemy() : new Prop();
                actor.index = -1;
                // If activate refuses, no other slot is tried and the slot keeps its old content.
                if (!actor.activate(slot, levelIndex, respawn)) {
                    return null;
                }
                actors[slot] = actor;
                if (levelIndex >= 0) {
                    linkIndex[levelIndex] = slot;
                }
                return actor;
            }
        }
        return null;
    }

    static Actor createActor(int levelIndex) {
        Actor actor = allocActor(levelIndex, false);
        if (actor != null) {
            actor.reset();
        }
        return actor;
    }

    // Puts an actor at the front of the active list: the player, made first, updates after the level's
    // actors, as the block's grab (PlayerCharacter.handleTargetAction) clears the keys it used.
    static void registerActor(Actor actor) {
        // Clears the same flags that updateWorld's release pass tests, so a re-registered actor is
        // not unlinked on this frame's pass.
        actor.clearFlag(-2147483520);
        for (int i = firstIndex; i >= 0; i = nextIndex[i]) {
            if (i == actor.index) {
                return;
            }
        }
        // Insertion goes at the head, so actors made later come earlier in the list and update and
        // draw before those made first.
        nextIndex[actor.index] = firstIndex;
        firstIndex = actor.index;
    }

    static Actor actorAt(int index) {
        return index < 0 ? null : actors[index];
    }

    static void getBounds(int levelIndex, short[] box) {
        System.arraycopy(attrData, attrOffsets[levelIndex] + 10, box, 0, 4);
    }

    // a becomes the box that holds both
    static void linkRects(short[] a, short[] b) {
        // Example: {0, 0, 10, 10} and {5, -5, 20, 8} give {0, -5, 20, 10}.
        a[0] = (short) Math.min(a[0], b[0]);
        a[1] = (short) Math.min(a[1], b[1]);
        a[2] = (short) Math.max(a[2], b[2]);
        a[3] = (short) Math.max(a[3], b[3]);
    }

    // the screen-wide column of the map a box starts in
    static int cellOf(short[] box) {
        return box[0] / 176;
    }

    // Every active actor moves; a hit lands; actors that left are released; the view follows the player.
    private static void updateWorld() {
        if (scriptMode) {
            // Script mode wipes this frame's keys before any actor reads them.
            Input.clear();
        }
        if (indicator != null && indicator[3] < indicator[9]) {
            // The gauge can pass max by less than one step: 90 with step 20 and max 100 ends at
            // 110.
            indicator[3] += indicator[4];
        }
        cursorIndex = firstIndex;
        while (cursorIndex >= 0) {
            int i = cursorIndex;
            Actor actor = actors[i];
            // While a script runs, actors with a route follow it instead of running their own
            // update.
            if (focusId >= 0 && actor.routeIndex >= 0) {
                actor.followScript();
            } else {
                actor.update();
            }
            actor.updateAnimation();
            actor.restoreState();
            // If the update moved cursorIndex, its new value is kept; otherwise the walk goes on
            // to the next slot.
            if (cursorIndex == i) {
                cursorIndex = nextIndex[i];
            }
        }
        int previous = -1;
        for (int i = firstIndex; i >= 0; i = nextIndex[i]) {
            Actor actor = actors[i];
            // Actors with the flags set whose release() agrees are unlinked; previous holds the
            // last kept slot, or -1 while the head is being removed.
            if (actor.hasFlag(-2147483520) && actor.release()) {
                if (previous < 0) {
                    firstIndex = nextIndex[i];
                } else {
                    nextIndex[previous] = nextIndex[i];
                }
                if (actor.actorIndex >= 0) {
                    // Freeing the record's link lets runScript make a new actor for it later.
                    linkIndex[actor.actorIndex] = -1;
                }
            } else {
                previous = i;
            }
        }
        if (focusId >= 0) {
            runScript();
        }
        player.applyPhysics();
    }

    // Centres the view on (x, y), kept inside the map.
    static void scrollTo(int x, int y) {
        // Example: on a map 640 wide, x 600 gives 512, which is capped at 464; a map narrower than
        // the screen gives 0.
        cameraX = Math.max(0, Math.min(x - 88, TileMap.mapWidth - 176));
        cameraY = Math.max(0, Math.min(y - 110, TileMap.mapHeight - 220));
        viewRect[0] = cameraX;
        viewRect[1] = cameraY;
        viewRect[2] = cameraX + 176;
        viewRect[3] = cameraY + 220;
    }

    static int scriptFor(int levelIndex) {
        return attrData[attrOffsets[levelIndex] + 14];
    }

    static short toShort(byte hi, byte lo) {
        // The mask stops lo's sign from spreading: hi 1 and lo -1 give 511, not -1.
        return (short) (hi << 8 | lo & 0xff);
    }

    // The running script: its tracks get their actors, its clock advances; it ends when every track has.
    private static void runScript() {
        // The set-up frame gives each track's actor its route number, makes the actor if its
        // record has none, and returns without ticking.
        if (scriptFrame < 0) {
            scriptTick = 0;
            scriptFrame = 0;
            for (int t = 0; t < scriptTracks[focusId].length; t++) {
                int levelIndex = scriptActors[focusId][t];
                Actor actor = linkIndex[levelIndex] >= 0 ? actors[linkIndex[levelIndex]] : createActor(levelIndex);
                actor.routeIndex = t;
                actor.keyIndex = 0;
            }
            return;
        }
        scriptTick++;
        scriptFrame = scriptTick / 3;
        for (int i = firstIndex; i >= 0; i = nextIndex[i]) {
            if (actors[i].routeIndex >= 0) {
                return;
            }
        }
        endScript();
    }

    static void endScript() {
        focusId = -1;
        setScriptMode(false);
        for (int i = firstIndex; i >= 0; i = nextIndex[i]) {
            actors[i].routeIndex = -1;
        }
    }

    // While on, the player's keys are held.
    static void setScriptMode(boolean on) {
        scriptMode = on;
    }

    static void setScriptOption(int option) {
        scriptOption = option;
    }

    static void collectItem(Actor item) {
        if (item.touches(player)) {
            // The item actor's group is the storage item id; Item.create(1, id) keys it 4096 | id.
            player.addToStorage(Item.create((short) 1, (short) item.group));
            item.finished = true;
            item.deactivate(false);
        }
    }

    // A gauge at (x, y) that fills by step each frame up to max: {x, y, -, value, step, w, h, -, -, max}.
    static void showIndicator(boolean flipped, int x, int y, int value, int step, int w, int h, int innerW, int innerH, int max, int border, int pad, int layer) {
        indicator = new int[] {x, y, 0, value, step, w, h, innerW, innerH, max};
    }

    static void fire() {
        indicator = null;
    }

    static boolean isReady() {
        return indicator == null || indicator[3] >= indicator[9];
    }

    static int allocMenuGroup(int x, int y, int w, int h, int orientation, short[] buffer, int rows) {
        int group = menuCount++ % menuPositions.length;
        menuPositions[group] = new int[] {rows, x, y, w, h, orientation};
        // buffer may be at most 6 long, the size of the group's array.
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (short) menuPositions[group][i];
        }
        return group;
    }

    static void drawSprite(Graphics g, Image image, int sx, int sy, int w, int h, int x, int y, int anchor, int transform) {
        if (image != null) {
            g.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
        }
    }

    protected void paint(Graphics g) {
        draw(g);
    }

    // The world (tiles, actors, HUD), the open prompt, then the open screens.
    static void draw(Graphics g) {
        g.setClip(0, 0, 176, 220);
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        if (gameState != TITLE) {
            drawTiles(g);
            // Actors draw in list order, so those nearer the end of the list appear on top.
            for (int i = firstIndex; i >= 0; i = nextIndex[i]) {
                actors[i].render(g);
            }
            if (indicator != null) {
                g.setColor(0xffffff);
                g.drawRect(indicator[0] - cameraX, indicator[1] - cameraY, indicator[5], indicator[6]);
                // Fill width is value/max of w: 30 of 100 on a w of 40 gives 12.
                g.fillRect(indicator[0] - cameraX, indicator[1] - cameraY, indicator[5] * indicator[3] / indicator[9], indicator[6]);
            }
            if (hud.visible) {
                hud.draw(g);
            }
            g.setColor(0xffffff);
            if (gameState == CONFIRM && confirmShown) {
                g.drawString("\u56de\u5230\u6807\u9898\uff1f", 88, 100, 17);
                g.drawString("\u786e\u5b9a / \u53d6\u6d88", 88, 120, 17);
            } else if (gameState == GAME_OVER) {
                g.drawString("\u6e38\u620f\u7ed3\u675f", 88, 100, 17);
                g.drawString("\u786e\u5b9a\uff1a\u91cd\u6765  \u53f3\u8f6f\u952e\uff1a\u6807\u9898", 88, 120, 17);
            }
        }
        MenuScreen.paint(g);
    }

    private static void drawTiles(Graphics g) {
        // Only rows and columns the view touches are drawn: cameraY 8 covers rows 0 to 14.
        for (int row = cameraY / 16; row <= (cameraY + 219) / 16; row++) {
            for (int col = cameraX / 16; col <= (cameraX + 175) / 16; col++) {
                int type = TileMap.tileAt(col, row);
                if (type != 0) {
                    int x = col * 16 - cameraX;
                    int y = row * 16 - cameraY;
                    g.setColor(type == 14 ? 0xff3300 : type == 2 ? 0xcc9933 : type == 1 ? 0x202020 : type == 11 ? 0x88aa55 : 0x667788);
                    // Slopes 4-6 rise over three tiles (type 6 from 0 to 5 px, 5 from 5 to 10, 4
                    // from 10 to 16), and 8-9 over two (9 from 0 to 8, 8 from 8 to 16). Bit 0x80
                    // of lastTileFlags makes them rise to the right, so it is read right after
                    // tileAt.
                    if (type >= 4 && type <= 9 && type != 7) {
                        boolean right = (TileMap.lastTileFlags & 0x80) != 0;
                        for (int i = 0; i < 16; i++) {
                            int frac = right ? i : 16 - i;
                            int h = type <= 6 ? ((6 - type << 4) + frac) / 3 : ((9 - type << 4) + frac) / 2;
                            g.drawLine(x + i, y + 16 - h, x + i, y + 15);
                        }
                    } else if (type == 2) {
                        g.drawRect(x + 3, y, 10, 16);
                        g.drawLine(x + 3, y + 8, x + 13, y + 8);
                    } else if (type != 1) {
                        g.fillRect(x, y, 16, 16);
                    }
                }
            }
        }
    }

    protected void keyPressed(int keyCode) {
        // Key events arrive on the UI thread and only set Input's event bits; the loop picks them
        // up at its next Input.update.
        Input.keyDown(keyCode);
    }

    protected void keyReleased(int keyCode) {
        Input.keyUp(keyCode);
    }

    // Health, rage and money at the top of the screen.
    static final class Hud {
        boolean visible = true;

        void setVisible(boolean shown) {
            visible = shown;
        }

        void draw(Graphics g) {
            short[] stats = player.stats;
            g.setColor(0x400000);
            g.fillRect(2, 2, 60, 5);
            g.fillRect(2, 9, 60, 5);
            g.setColor(0xff2020);
            // The max guards make negative health draw an empty bar and a maximum of 0 count as 1;
            // 30 of 100 fills 18 of 60 px.
            g.fillRect(2, 2, 60 * Math.max(0, (int) stats[4]) / Math.max(1, (int) stats[5]), 5);
            g.setColor(0x20a0ff);
            g.fillRect(2, 9, 60 * Math.max(0, (int) stats[6]) / Math.max(1, (int) stats[7]), 5);
            g.setColor(0xffff00);
            g.drawString("$" + stats[12], 66, 0, 20);
        }
    }

    // The game's settings; a key's low byte is the setting's number.
    static final class Options {
        private final int[] values = new int[32];

        int getValue(int key) {
            // Only the low byte picks the slot: key 0x105 reads values[5], and a low byte of 32 or
            // more is out of range.
            return values[key & 0xff];
        }
    }
}
