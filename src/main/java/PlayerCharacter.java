/*
 * Drives the player actor: a per-frame state machine, melee attacks with combo chains and a
 * kill-streak bonus, a rope swing, ladder climbing, camera placement, and an inventory with
 * equipment slots. Each update reads Input and the static collision flags on Actor, moves the
 * actor, handles damage and death, then dispatches on state; each case picks the next state with
 * setState and an animation from Anims.anims, and many wait for hasFlag(1140850688) after starting
 * one. Per-frame requests (actionPending, jumpQueued, dodgeRequested, the two targets) are cleared
 * at the end of update, so they act for one frame only. Kill counts, streak timing, shield count
 * and combo progress are static and so shared by every instance. Inventory lives in two Hashtables
 * keyed by the decimal text of each Item's data[3], with equipped ids held in stats[20] to
 * stats[24]; resetForLevel builds these and the levelled stats before play.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class PlayerCharacter extends Actor {

    /**
     * Position restored in state 45 when the scene is 11 and isHolding is false; gravity and
     * camera placement are then rerun from it.
     */
    int returnX;
    int returnY;
    /**
     * Read only in state 4 while attack key 16384 is down: false starts anims[4][3], true runs
     * checkAttackInput instead. Cleared at the end of every processed update, so it must be raised
     * again for each frame it should hold.
     */
    boolean dodgeRequested;
    /**
     * Reset to false at the end of each processed update together with the other per-frame
     * requests.
     */
    private boolean wasHit;

    /**
     * Static switch read by applyPhysics: in the 0x2000000 clamp mode, true also calls
     * resetCollision after the camera Y is locked.
     */
    public static boolean autoAim = false;

    /**
     * Counts processed updates between regeneration ticks; the post-increment test fires when it
     * already reads 11, so stats[11] is added to stats[4] once every 12 updates, followed by
     * clampStats.
     */
    private int regenTimer;
    /**
     * Frames spent in state 2 after the animation flag with forward not held; returnToIdle runs
     * once it passes 6, then it restarts from 0.
     */
    private int actionTimer = 0;
    /**
     * Static; while above zero the player is not put into the death state when stats[4] reaches
     * zero, and the key-16 special may then spend stats[4] down to exactly 0 instead of needing
     * more than 20.
     */
    static int shieldCount;
    /**
     * Static running total of every bonus paid by payStreak, kept beside stats[12], which receives
     * the same amounts.
     */
    static int bonusTotal;
    static int initialLives = 4;
    static int defaultMode = 1;
    /**
     * Backpack entries keyed by String.valueOf(item.data[3]), with data[2] holding the stack
     * count; equipment slots stats[20] to stats[24] hold these keys as numbers.
     */
    public Hashtable backpackItems = new Hashtable();
    /**
     * Consumable stock with the same keying; takeFromStorage applies an entry's stats and lowers
     * its count, and countBackpackWeight includes these entries unless their kind is 1.
     */
    public Hashtable storageItems = new Hashtable();

    /**
     * Id returned by spawnEffect for the streak display; it is removed before each new spawn, when
     * payStreak pays out and when a hit is taken, so one such effect is tracked at a time.
     */
    private int lastEffectId = 0;
    /**
     * Candidate enemies for the single-target hit and for the backstab test in checkAttackInput;
     * update nulls both at its end, so they hold for one frame.
     */
    Enemy primaryTarget;
    Enemy secondaryTarget;

    /**
     * Static kill counter for the current streak: each hit in attackTargets adds one and zeroes
     * pendingTimer, and payStreak converts the total once pendingTimer exceeds 15, that is after
     * 16 updates without a further hit.
     */
    static int pendingKills;
    private static int pendingTimer;
    /**
     * Set by every hit and cleared by payStreak; only while it is true does update advance
     * pendingTimer.
     */
    static boolean hasPendingKill;
    // 0: only the faced target is hit, otherwise every enemy in range
    private static int targetMode = 1;

    /**
     * Trigger request consumed by startQueuedAction and by the checks in states 1, 19 and 30:
     * actionType 0 enters state 19, 1 state 18, 2 state 20 and 3 state 30, with actionX, actionY
     * and actionArg giving the target position and facing. Cleared at the end of each update.
     */
    boolean actionPending;
    int actionType;
    int actionX;
    int actionY;
    int actionArg;
    int moveCounter;
    /**
     * Set to -1 when the player hangs on a ladder with no key held.
     */
    int moveDir;

    /**
     * Set by payStreak whenever any bonus tier pays out; nothing in this class clears it.
     */
    static boolean bonusAwarded = false;

    /**
     * One skill item per row of GameTables.skillLevels, created in resetForLevel from each row's
     * first entry and raised by learnLevelSkills.
     */
    public Item[] slotItems;

    /**
     * Chooses the outcome of state 45 in scene 11: true calls GameWorld.setMode(8), false returns
     * the player to returnX, returnY.
     */
    boolean isHolding;
    /**
     * Gates rope length changes in state 24: without it, keys 1 and 2 leave power untouched.
     */
    boolean isCharging;

    /**
     * Rope length in pixels: entering state 24 places the actor power pixels below the anchor, and
     * each swing frame uses power << 8 as the radius. Holding key 1 shortens it by 2 down to 5;
     * key 2 lengthens it by 5 and lets go once it reaches maxPower.
     */
    int power;
    /**
     * Signed angle change per frame during a swing; its sign together with facingLeft decides when
     * updateSwing turns, and its magnitude is capped at maxSwing.
     */
    private int swingSpeed;
    /**
     * Added to swingSpeed every swing frame; its sign is flipped as the swing passes angle 64, and
     * its size comes from swingStep.
     */
    private int swingAccel = 2;

    /**
     * Rope pivot in the same units as posX and posY, where >> 8 gives whole pixels.
     */
    int anchorX;
    int anchorY;
    /**
     * Swing angle kept between 0 and 128; setState(24) pairs 64 with the position straight below
     * the anchor, and updateSwing snaps it back to 64 when the acceleration flips.
     */
    int swingAngle;
    /**
     * Request to grab a rope, honoured by startQueuedAction unless state 24 was left within the
     * last 5 frames; cleared at the end of each update.
     */
    boolean jumpQueued;
    /**
     * True while the rope hangs still; updateSwing does nothing then, and the first push in state
     * 24 sets the starting speed instead of adding to it.
     */
    boolean swingIdle = true;
    /**
     * Each direction may push only once per half swing: a push clears its flag and updateSwing
     * sets both again at each turn or when the swing stops.
     */
    private boolean leftReady;
    private boolean rightReady;
    /**
     * Direction state tracked by updateSwing; a turn happens when swingSpeed reaches 0 or below
     * while this is true, or 0 or above while it is false.
     */
    private boolean facingLeft;
    /**
     * Set at each turn and cleared after the pass through angle 64, so the bottom check in
     * updateSwing runs once per half swing.
     */
    private boolean swingTurning;
    /**
     * Cap on the size of swingSpeed: with 15, a speed of 17 becomes 15 and -18 becomes -15.
     */
    private int maxSwing = 15;
    private int swingStep = 2;
    /**
     * Frames in anims[0][0] with no key down before the idle variant anims[0][1] starts.
     */
    private int attackCooldown = 60;

    int lastSpeed;
    /**
     * Frames left in which advanceCombo accepts the next combo key; tryComboStep sets 10, and
     * advanceCombo sets -1 once a key has been matched.
     */
    private int comboTimer;

    /**
     * Static index of the next step within the chosen combo row; checkAttackInput resets it to 0
     * and tryComboStep advances it after each started step.
     */
    private static byte comboStep;

    /**
     * Static row of comboKeys picked by advanceCombo for the next step, or -1 when none is
     * waiting; tryComboStep consumes it.
     */
    private static int comboIndex;

    /**
     * Horizontal limits applied in states 19 and 30 so the actor stays on the trigger's span; minY
     * is the lowest posY allowed when state 18 starts.
     */
    int minX;
    int maxX;
    int minY;
    /**
     * Rope length at which lengthening with key 2 drops the player off the rope into state 6.
     */
    int maxPower;

    /**
     * Key mask each combo row expects at each step; both rows use 16384 at all three steps, so one
     * press matches every pending row.
     */
    private static int[][] comboMasks = {{16384, 16384, 16384}, {16384, 16384, 16384}};
    /**
     * Animation id started for each row and step of a combo.
     */
    private static int[][] comboKeys = {{40, 41, 42}, {61, 62, 63}};
    private static int comboCount = comboMasks.length;
    /**
     * Static bit set of combo rows still eligible: bit i stands for row i, checkAttackInput starts
     * it at 1 so only row 0 is live, and rows are cleared when they stop matching or finish.
     */
    private static int comboPending;

    /**
     * Rebuilds the player for a fresh level: new inventories, base stats, levelled stats, starting
     * equipment, starting storage stock and skill items, all taken from row extraAttr of the
     * GameTables arrays.
     */
    public final void resetForLevel() {
        // Both tables are replaced before anything is added, so equipping below only sees the
        // starting items.
        backpackItems = new Hashtable();
        storageItems = new Hashtable();
        // extraAttr picks the row of slotIds, itemCounts, levelRewards and statTable used for this
        // player.
        int level = extraAttr;
        // stats[12] is the value payStreak adds bonuses to; it starts at 2000 each level.
        stats[12] = 2000;
        stats[14] = 0;
        // Equipment slots 20 to 24 start empty; -1 is the value equipItem checks before removing a
        // previously equipped item's bonuses.
        stats[20] = -1;
        stats[21] = -1;
        stats[22] = -1;
        stats[23] = -1;
        stats[24] = -1;

        // setLevel adds the growth formula onto the current stats and refills stats[4] and
        // stats[6] from stats[5] and stats[7]; it runs before equipping, so the refill uses the
        // levelled maxima without equipment bonuses.
        setLevel(stats[26], true);
        // Each of the five starting slots holding an id other than -1 is created, added to the
        // backpack and equipped; adding comes first because equipItem looks the item up in
        // backpackItems by its data[3].
        if (GameTables.slotIds[level][0] != -1) {
            Item item = Item.create((short) 0, GameTables.slotIds[level][0]);
            addItemToBackpack(item);
            equipItemEntry(item);
        }
        if (GameTables.slotIds[level][1] != -1) {
            Item item = Item.create((short) 0, GameTables.slotIds[level][1]);
            addItemToBackpack(item);
            equipItemEntry(item);
        }
        if (GameTables.slotIds[level][2] != -1) {
            Item item = Item.create((short) 0, GameTables.slotIds[level][2]);
            addItemToBackpack(item);
            equipItemEntry(item);
        }
        if (GameTables.slotIds[level][3] != -1) {
            Item item = Item.create((short) 0, GameTables.slotIds[level][3]);
            addItemToBackpack(item);
            equipItemEntry(item);
        }
        if (GameTables.slotIds[level][4] != -1) {
            Item item = Item.create((short) 0, GameTables.slotIds[level][4]);
            addItemToBackpack(item);
            equipItemEntry(item);
        }

        // itemCounts rows are (item id, count) pairs: a pair 7, 3 creates one kind-1 Item and
        // passes that same object to addToStorage three times, each call raising a stack count by
        // one.
        for (int i = 0; i < GameTables.itemCounts[level].length; i += 2) {
            Item item = Item.create((short) 1, GameTables.itemCounts[level][i]);
            for (int j = 0; j < GameTables.itemCounts[level][i + 1]; j++) {
                addToStorage(item);
            }
        }

        // One skill item per skillLevels row, starting at the row's first entry; learnLevelSkills
        // then raises the ones the current level already unlocks.
        slotItems = new Item[GameTables.skillLevels.length];
        for (int i = 0; i < GameTables.skillLevels.length; i++) {
            slotItems[i] = Item.create((short) 2, GameTables.skillLevels[i][0]);
        }

        learnLevelSkills();
        stats[28] = 10;
    }

    /**
     * Returns the actor to idle after the base reset, sets bits 0x1000001 in moveFlags, reapplies
     * gravity and zeroes tileFlagsA so the camera falls back to the state's tileFlagsB defaults.
     */
    final void reset() {
        super.reset();
        setState(0);
        startAction(Anims.anims[0][0]);
        moveFlags |= 0x1000001;
        applyGravity();
        Actor.spawnFlag = false;
        tileFlagsA = 0;
    }

    /**
     * Wraps the base transition; when the base refuses, nothing here changes and false is
     * returned. On success it recomputes moveFlags bit 1, resets the shared flags and camera
     * framing, then applies per-state setup.
     */
    final boolean setState(int newState) {
        if (!super.setState(newState)) {
            return false;
        }
        // Bit 1 of moveFlags stays set only for states 0 to 4 and only while no parent actor is
        // attached; -2 clears just that bit.
        if (newState == 1 || newState == 0 || newState == 2 || newState == 3 || newState == 4) {
            if (parent == null) {
                moveFlags |= 1;
            } else {
                moveFlags &= -2;
            }
        } else {
            moveFlags &= -2;
        }
        // Every transition first clears flags 1509949440, restores the camera default 1548 and
        // sets 1073750016; the cases below override these.
        clearFlag(1509949440);
        // Worked through applyPhysics: 1548 is 0x060C, so the low byte 12 moves the camera target
        // (12-8)*13 = 52 pixels up and the second byte 6 gives ((0x600-2048)>>8)*11 = -22
        // horizontally, mirrored when facing left.
        tileFlagsB = 1548;
        setFlag(1073750016);
        switch (newState) {
            case 16:
                updateState16();
                break;
            case 13:
            case 26:
                clearFlag(1073750016);
                break;
            // Entering the rope: the actor sits power pixels below the anchor at angle 64 with
            // speed 8 or -8 by facing; swingTurning starts true, so the first updateSwing pass at
            // 64 flips swingAccel against the motion.
            case 24:
                posX = anchorX;
                posY = anchorY + (power << 8);
                facingLeft = getFacing() == -1;
                swingAngle = 64;
                swingTurning = true;
                swingIdle = false;
                leftReady = true;
                rightReady = true;
                swingSpeed = getFacing() != -1 ? -8 : 8;
                swingAccel = getFacing() != -1 ? -swingStep : swingStep;
                // Clears moveFlags bit 0x1000000 and sets 0x20 while on the rope; the exits from
                // state 24 in update restore both.
                moveFlags &= 0xfeffffff;
                moveFlags |= 0x20;
                break;
            // States 19 and 28 use other framings: 1545 lifts the view (9-8)*13 = 13 pixels, and
            // 2056 (0x0808) gives zero offset on both axes.
            case 19:
                tileFlagsB = 1545;
                break;
            case 28:
                tileFlagsB = 2056;
                clearFlag(1073750016);
                break;
        }
        return true;
    }

    // Positions the camera from the tile flags; the high bits lock or clamp it to the world target.
    public final void applyPhysics() {
        // Only the top byte of tileFlagsA carries the camera modes; each lower byte is taken from
        // tileFlagsA when non-zero, else from the state's tileFlagsB default.
        int flags = tileFlagsA & ~0xffffff;
        flags |= ((tileFlagsA & 0xff) != 0 ? tileFlagsA : tileFlagsB) & 0xff;
        flags |= ((tileFlagsA & 0xff00) != 0 ? tileFlagsA : tileFlagsB) & 0xff00;
        int camY = (posY >> 8) - ((flags & 0xff) - 8) * 13;
        int offsetX = ((flags & 0xff00) - 2048 >> 8) * 11;
        // The horizontal lead is mirrored for a left-facing player only when it came from
        // tileFlagsB; a lead set in tileFlagsA keeps its sign.
        if (getFacing() == -1 && (tileFlagsA & 0xff00) == 0) {
            offsetX = -offsetX;
        }
        int baseOffset = offsetX;
        int camX = (posX >> 8) - offsetX;
        // The modes are tested in order, so 0x1000000 (X locked to cameraLockX) wins over
        // 0x8000000 (Y locked) and both over 0x2000000 (X clamped between the scroll limits, Y
        // locked); the first two also call resetCollision.
        if ((flags & 0x1000000) != 0) {
            camX = Actor.cameraLockX;
            resetCollision();
        } else if ((flags & 0x8000000) != 0) {
            camY = Actor.cameraLockY;
            resetCollision();
        } else if ((flags & 0x2000000) != 0) {
            // A scroll range under 176 pixels, twice the 88-pixel half view, is too narrow to
            // scroll in, so the camera is centred on cameraLockX and the range widened to exactly
            // 176 around it.
            if (Actor.scrollMaxX - Actor.scrollMinX < 176) {
                camX = Actor.cameraLockX;
                Actor.scrollMinX = Actor.cameraLockX - 88;
                Actor.scrollMaxX = Actor.cameraLockX + 88;
            } else if (posX >> 8 < Actor.scrollMinX + 88 + baseOffset) {
                camX = Actor.scrollMinX + 88;
            } else if (posX >> 8 > Actor.scrollMaxX - 88 + baseOffset) {
                camX = Actor.scrollMaxX - 88;
            }
            camY = Actor.cameraLockY;
            if (autoAim) {
                resetCollision();
            }
        }
        GameWorld.scrollTo(camX, camY);
        // Plain offsets in tileFlagsA last one call; while any mode bit is set the whole value is
        // kept for the next call.
        if ((flags & 0x1000000) == 0 && (flags & 0x8000000) == 0 && (flags & 0x2000000) == 0) {
            tileFlagsA = 0;
        }
    }

    /**
     * Per-frame step. When tryPickup returns true outside game states 13 and 14 the whole frame is
     * skipped, including the target reset at the end.
     */
    final void update() {
        if (GameWorld.gameState == 13 || GameWorld.gameState == 14 || !tryPickup()) {
            PlayerCharacter pc = this;
            // Processing runs while pauseCounter is negative, or when option 16399 holds a value
            // other than 0 or 1.
            if (GameWorld.pauseCounter < 0 || GameWorld.options.getValue(16399) != 0 && GameWorld.options.getValue(16399) != 1) {
                pc.stateTimer++;
                Actor actor = pc;
                int dir;
                // velX >> 8 is the horizontal speed in whole pixels; when that is 0 the facing is
                // passed instead as the search direction.
                if ((dir = pc.velX >> 8) == 0) {
                    dir = actor.getFacing();
                }
                Actor other;
                if ((other = actor.findNearby(dir, -1)) != null && other.stats[4] > 0) {
                    // A live actor in the way: with no wall touched and the state not 28, 12, 8 or
                    // 9, the player's slideX is set so it ends at the other actor's edge;
                    // otherwise the other actor slides and the player's horizontal motion stops.
                    if (!Actor.hitWallBehind && !Actor.hitWallAhead && actor.state != 28 && actor.state != 12 && actor.state != 8 && actor.state != 9) {
                        actor.slideX = actor.edgeDistance(other) - actor.posX;
                    } else {
                        other.slideX = other.edgeDistance(actor) - actor.posX;
                        actor.accelX = 0;
                        actor.velX = 0;
                    }
                }
                // Movement and bounds update before the state logic so the cases below act on this
                // frame's position.
                pc.move();
                pc.updateBounds();
                PlayerCharacter pc2 = pc;
                // Death needs stats[4] at or below 0 with no shields; the state-11 check keeps the
                // death animation from restarting every frame.
                if (pc.stats[4] <= 0 && shieldCount <= 0 && pc2.state != 11) {
                    pc2.setState(11);
                    pc2.setPoseOffset(Anims.anims[11][0], -1, 3);
                    pc2.setFlag(1107296256);
                }
                // Flag 1074790400 comes from takeDamage. The streak effect is removed; states 19
                // and 24 play their own hit animation and stay, any other state except 10 switches
                // to state 10, with velY set to 2048 when hitSolid is false. The flag is cleared
                // so the reaction runs once per hit.
                if (pc2.hasFlag(1074790400)) {
                    pc2.removeEffect(pc2.lastEffectId);
                    if (pc2.state == 5 || pc2.state == 6) {
                        pc2.startAction(Anims.anims[5][11]);
                    }
                    if (pc2.state == 19) {
                        pc2.startAction(Anims.anims[19][2]);
                    } else if (pc2.state == 24) {
                        pc2.startAction(Anims.anims[24][0]);
                    } else {
                        if (pc2.state == 4 || pc2.state == 38) {
                            pc2.startAction(Anims.anims[4][4]);
                        }
                        if (pc2.state != 10) {
                            if (!Actor.hitSolid) {
                                pc2.velY = 2048;
                            }
                            pc2.setState(10);
                        }
                    }
                    pc2.clearFlag(1074790400);
                }
                // advanceCombo runs every frame, so a combo key pressed while an attack animation
                // plays is remembered for tryComboStep.
                pc.advanceCombo();
                // A hazard kills outright, bypassing stats[4] and shieldCount.
                if (Actor.hitHazard && pc.state != 11) {
                    pc.setState(11);
                    pc.setFlag(1107296256);
                    pc.startAction(Anims.anims[11][1]);
                }
                // pendingTimer only grows while a kill is pending, and reaching 16 pays the streak
                // out.
                if (hasPendingKill) {
                    pendingTimer++;
                }
                if (pendingTimer > 15) {
                    pc.payStreak();
                }
                if (pc.regenTimer++ > 10) {
                    pc.stats[4] += pc.stats[11];
                    pc.clampStats();
                    pc.regenTimer = 0;
                }
                // State dispatch; each change pairs setState with a matching Anims.anims entry,
                // and many cases wait for hasFlag(1140850688) after starting an animation.
                switch (pc.state) {
                    case 0:
                        PlayerCharacter pc3 = pc;
                        // Without hitSolid the idle player starts falling in state 6 before any
                        // input is read.
                        if (!Actor.hitSolid) {
                            pc3.setState(6);
                            pc3.startAction(Anims.anims[6][0]);
                            break;
                        }
                        // Attack and skill keys are read first; the checks below still run this
                        // frame on the same input.
                        pc3.checkAttackInput();
                        pc3.checkSkillInput();
                        // Pressing or holding the key opposite the facing only turns the player
                        // this frame.
                        if (Input.pressed(pc3.directionBit(false)) || Input.held(pc3.directionBit(false))) {
                            pc3.mirror();
                            break;
                        }
                        if (pc3.actionId == Anims.anims[0][0]) {
                            // After attackCooldown frames in anims[0][0] with no key down,
                            // anims[0][1] plays; it returns to anims[0][0] once its flag is
                            // raised.
                            if (pc3.hasElapsed(pc3.attackCooldown) && !Input.anyKeyDown()) {
                                pc3.startAction(Anims.anims[0][1]);
                            }
                            // Key 2 prefers a ladder below (state 28 at dropX, dropY), then a
                            // slope (state 12), and otherwise state 4 with stateTimer 5 so its
                            // five-frame guards already pass.
                            if (Input.pressed(2)) {
                                if (Actor.hitLadder) {
                                    pc3.setState(28);
                                    pc3.posX = Actor.dropX;
                                    pc3.posY = Actor.dropY;
                                    pc3.setFlag(1241513984);
                                    pc3.startAction(Anims.anims[28][2]);
                                } else if (Actor.hitSlope) {
                                    pc3.setState(12);
                                    pc3.posX = Actor.slopeX;
                                    pc3.posY = Actor.slopeY;
                                    pc3.setFacing(Actor.slopeDir);
                                    pc3.startAction(Anims.anims[12][1]);
                                    break;
                                } else if (pc3.setState(4)) {
                                    pc3.startAction(Anims.anims[4][0]);
                                    pc3.stateTimer = 5;
                                    break;
                                }
                            }
                            // Releasing forward enters state 2 when setState accepts; holding or
                            // pressing forward instead starts state 1.
                            if (Input.released(pc3.directionBit(true)) && pc3.setState(2)) {
                                pc3.startAction(Anims.anims[2][0]);
                                pc3.clearFlag(1107296256);
                                break;
                            }
                            if (Input.held(pc3.directionBit(true)) || Input.pressed(pc3.directionBit(true))) {
                                pc3.setState(1);
                                pc3.startAction(Anims.anims[1][0]);
                                pc3.clearFlag(1107296256);
                                break;
                            }
                            // Holding key 1 beside a grabbable parent edge moves the player to the
                            // position tryLedgeGrab left in tileScratchA and tileScratchB and
                            // starts state 27.
                            if (Input.held(1) && pc3.tryLedgeGrab()) {
                                pc3.posX = Actor.tileScratchA;
                                pc3.posY = Actor.tileScratchB;
                                pc3.setState(27);
                                pc3.setFlag(1107296256);
                                pc3.startAction(Anims.anims[27][0]);
                                break;
                            }
                            // Key 1 starts state 5; the lift of 512 is 2 pixels,
                            // handleTargetAction(2, parent) detaches any parent, and clearing
                            // 1073743872 makes anims[5][0] continue with anims[5][3].
                            if (Input.pressed(1)) {
                                pc3.setState(5);
                                pc3.startAction(Anims.anims[5][0]);
                                pc3.setFlag(1107296256);
                                pc3.clearFlag(1073743872);
                                pc3.posY -= 512;
                                pc3.handleTargetAction(2, pc3.parent);
                                break;
                            }
                            pc3.tryDashInput();
                            break;
                        }
                        if (pc3.actionId == Anims.anims[0][1] && pc3.hasFlag(1140850688)) {
                            pc3.startAction(Anims.anims[0][0]);
                        }
                        break;
                    case 1:
                        PlayerCharacter pc4 = pc;
                        // A pending trigger moves the player into state 30 at actionY; type 3
                        // waits until stateTimer reaches 3.
                        if (pc.actionPending && (pc4.actionType != 3 || pc4.stateTimer >= 3)) {
                            pc4.posY = pc4.actionY;
                            pc4.setState(30);
                            pc4.startAction(Anims.anims[30][8]);
                            break;
                        }
                        if (!Actor.hitSolid) {
                            pc4.setState(6);
                            pc4.startAction(Anims.anims[6][0]);
                        }
                        pc4.checkAttackInput();
                        if (Input.released(pc4.directionBit(true)) && pc4.setState(2)) {
                            pc4.startAction(Anims.anims[2][0]);
                            pc4.clearFlag(1107296256);
                            break;
                        }
                        if (Input.pressed(1)) {
                            pc4.setState(5);
                            pc4.startAction(Anims.anims[5][0]);
                            pc4.setFlag(1107296256);
                            pc4.posY -= 512;
                            pc4.handleTargetAction(2, pc4.parent);
                            break;
                        }
                        // State 1 lasts at least 4 frames: it stays while forward is held or
                        // stateTimer is 3 or less, then returns to idle.
                        if (Input.held(pc4.directionBit(true)) || pc4.stateTimer <= 3) {
                            break;
                        }
                        pc4.setState(0);
                        pc4.startAction(Anims.anims[0][0]);
                        break;
                    case 2:
                        PlayerCharacter pc5 = pc;
                        // Key 16384 during state 2 starts the anims[8][5] attack at once, before
                        // the ground check.
                        if (Input.pressed(16384) && pc5.state == 2) {
                            pc5.setState(8);
                            pc5.startAction(Anims.anims[8][5]);
                            break;
                        }
                        if (!Actor.hitSolid) {
                            pc5.setState(6);
                            pc5.startAction(Anims.anims[6][0]);
                            break;
                        }
                        pc5.checkAttackInput();
                        pc5.checkSkillInput();
                        if (Input.pressed(2)) {
                            pc5.setState(4);
                            pc5.startAction(Anims.anims[4][1]);
                            break;
                        }
                        if (Input.pressed(1)) {
                            pc5.setState(5);
                            // When startAction refuses anims[5][5], anims[5][0] is used with flag
                            // 1073743872 set, which makes state 5 continue into anims[5][1].
                            if (!pc5.startAction(Anims.anims[5][5])) {
                                pc5.startAction(Anims.anims[5][0]);
                                pc5.setFlag(1073743872);
                            }
                            pc5.posY -= 512;
                            pc5.handleTargetAction(2, pc5.parent);
                            pc5.setFlag(1107296256);
                            break;
                        }
                        // actionTimer is post-incremented and must already read 7, so returnToIdle
                        // runs on the eighth qualifying frame.
                        if (pc5.hasFlag(1140850688) && !Input.held(pc5.directionBit(true)) && pc5.actionTimer++ > 6) {
                            pc5.returnToIdle();
                            pc5.actionTimer = 0;
                        }
                        // Touching hitCeilTile while holding forward starts state 14, with posX
                        // placed bounds[8] pixels short of wallX.
                        if (Actor.hitCeilTile && Input.held(pc5.directionBit(true))) {
                            pc5.setState(14);
                            pc5.posX = Actor.wallX - (pc5.bounds[8] << 8);
                            pc5.setPoseOffset(Anims.anims[14][0], 8, -1);
                        }
                        break;
                    case 3:
                        PlayerCharacter pc6 = pc;
                        if (!Actor.hitSolid) {
                            pc6.setState(6);
                            pc6.startAction(Anims.anims[6][0]);
                            break;
                        }
                        if (pc6.hasFlag(1140850688)) {
                            pc6.setState(0);
                            pc6.startAction(Anims.anims[0][0]);
                        }
                        break;
                    case 4:
                        PlayerCharacter pc7 = pc;
                        // invincibleTimer is zeroed every frame of state 4 and set to 1 only
                        // during anims[4][1], so invincibility lasts as long as that animation.
                        pc.invincibleTimer = 0;
                        if (!Actor.hitSolid) {
                            pc7.setState(6);
                            // On leaving the ground the facing is flipped to match velX, but only
                            // when the matching hitSolidBack or hitSolidFront flag is false.
                            if (!Actor.hitSolidBack && pc7.getFacing() == 1 && pc7.velX < 0) {
                                pc7.mirror();
                            } else if (!Actor.hitSolidFront && pc7.getFacing() == -1 && pc7.velX > 0) {
                                pc7.mirror();
                            }
                            pc7.startAction(Anims.anims[6][0]);
                        }
                        if (pc7.actionId == Anims.anims[4][0]) {
                            if (Input.pressed(pc7.directionBit(false))) {
                                pc7.mirror();
                                break;
                            }
                            // With dodgeRequested false anims[4][3] starts, which checks hits each
                            // frame and returns to anims[4][0] once its flag is set and the key is
                            // up.
                            if (Input.pressed(16384) || Input.held(16384)) {
                                if (!pc7.dodgeRequested) {
                                    pc7.startAction(Anims.anims[4][3]);
                                } else {
                                    pc7.checkAttackInput();
                                }
                            }
                            // Releasing forward after more than 5 frames starts anims[4][1]; at
                            // its end stateTimer is zeroed so the 5-frame guard applies again.
                            if (Input.released(pc7.directionBit(true)) && pc7.stateTimer > 5) {
                                pc7.startAction(Anims.anims[4][1]);
                                break;
                            }
                            if (Input.pressed(pc7.directionBit(true)) || Input.held(pc7.directionBit(true))) {
                                pc7.clearFlag(1107296256);
                                pc7.startAction(Anims.anims[4][2]);
                                break;
                            }
                            // Dash keys are honoured only after 5 frames in state 4.
                            if (pc7.stateTimer >= 5) {
                                pc7.tryDashInput();
                            }
                            if (Input.pressed(2) && Actor.hitSlope) {
                                pc7.setState(12);
                                pc7.posX = Actor.slopeX;
                                pc7.posY = Actor.slopeY;
                                pc7.setFacing(Actor.slopeDir);
                                pc7.startAction(Anims.anims[12][1]);
                                break;
                            }
                            // Key 1 leaves state 4 through returnToIdle, which keeps state 4 if
                            // something is still above.
                            if (Input.pressed(1)) {
                                pc7.returnToIdle();
                            }
                            break;
                        }
                        if (pc7.actionId == Anims.anims[4][3]) {
                            pc7.attackTargets(17);
                            if (pc7.hasFlag(1140850688) && !Input.pressed(16384) && !Input.held(16384)) {
                                pc7.startAction(Anims.anims[4][0]);
                            }
                            break;
                        }
                        if (pc7.actionId == Anims.anims[4][2]) {
                            if (pc7.hasFlag(1140850688) && !Input.held(pc7.directionBit(true))) {
                                pc7.startAction(Anims.anims[4][0]);
                                break;
                            }
                            if (Input.released(pc7.directionBit(true)) && pc7.stateTimer > 5) {
                                pc7.startAction(Anims.anims[4][1]);
                            }
                            break;
                        }
                        if (pc7.actionId == Anims.anims[4][1]) {
                            pc7.invincibleTimer = 1;
                            if (pc7.hasFlag(1140850688)) {
                                pc7.invincibleTimer = 0;
                                pc7.stateTimer = 0;
                                pc7.startAction(Anims.anims[4][0]);
                            }
                        }
                        break;
                    case 5:
                        PlayerCharacter pc8 = pc;
                        // A queued trigger, rope, drop or wall action wins over all jump handling
                        // this frame.
                        if (!pc.startQueuedAction()) {
                            if (Input.pressed(pc8.directionBit(false))) {
                                pc8.mirror();
                            }
                            // Keys 4 and 8 set the horizontal speed directly to -3072 and 3072, 12
                            // pixels per frame.
                            if (Input.pressed(4)) {
                                pc8.velX = -3072;
                            }
                            if (Input.pressed(8)) {
                                pc8.velX = 3072;
                            }
                            // Catching a drop point needs velY below TileMap.height << 9 and, when
                            // state 13 was the last state, more than 5 frames since entering this
                            // one.
                            if (Actor.hitDrop && (pc8.lastState != 13 || pc8.stateTimer > 5) && pc8.velY < TileMap.height << 9) {
                                pc8.posX = Actor.dropX;
                                pc8.posY = Actor.dropY;
                                pc8.setState(13);
                                pc8.startAction(Anims.anims[13][0]);
                                break;
                            }
                            // Jump phases: anims[5][0] continues to [5][1] then [5][2] when flag
                            // 1073743872 is set, otherwise to [5][3] then [5][4]; the falling
                            // phases [5][4], [5][11] and [5][10] land in state 7 on hitSolid.
                            // Flags 1090519040 are cleared at each phase change.
                            if (pc8.actionId == Anims.anims[5][0]) {
                                if (pc8.hasFlag(1140850688)) {
                                    if (pc8.hasFlag(1073743872)) {
                                        pc8.startAction(Anims.anims[5][1]);
                                    } else {
                                        pc8.startAction(Anims.anims[5][3]);
                                    }
                                }
                            } else if (pc8.actionId == Anims.anims[5][1]) {
                                if (pc8.hasFlag(1140850688)) {
                                    pc8.clearFlag(1090519040);
                                    pc8.startAction(Anims.anims[5][2]);
                                }
                            } else if (pc8.actionId == Anims.anims[5][3]) {
                                if (pc8.hasFlag(1140850688)) {
                                    pc8.clearFlag(1090519040);
                                    pc8.startAction(Anims.anims[5][4]);
                                }
                            } else if (pc8.actionId == Anims.anims[5][4] || pc8.actionId == Anims.anims[5][11]) {
                                if (Actor.hitSolid) {
                                    pc8.setState(7);
                                    pc8.startAction(Anims.anims[7][0]);
                                }
                            } else if (pc8.actionId == Anims.anims[5][8]) {
                                if (pc8.hasFlag(1140850688)) {
                                    pc8.startAction(Anims.anims[5][9]);
                                }
                            } else if (pc8.actionId == Anims.anims[5][9]) {
                                if (pc8.hasFlag(1140850688)) {
                                    pc8.clearFlag(1090519040);
                                    pc8.startAction(Anims.anims[5][10]);
                                }
                            } else if (pc8.actionId == Anims.anims[5][10] && Actor.hitSolid) {
                                pc8.setState(7);
                                pc8.startAction(Anims.anims[7][0]);
                            }
                            // The chain [5][5] to [5][7], started from state 2, is checked
                            // separately and lands with anims[7][1].
                            if (pc8.actionId == Anims.anims[5][5]) {
                                if (pc8.hasFlag(1140850688)) {
                                    pc8.startAction(Anims.anims[5][6]);
                                }
                            } else if (pc8.actionId == Anims.anims[5][6]) {
                                if (pc8.hasFlag(1140850688)) {
                                    pc8.clearFlag(1090519040);
                                    pc8.startAction(Anims.anims[5][7]);
                                }
                            } else if (pc8.actionId == Anims.anims[5][7] && Actor.hitSolid) {
                                pc8.setState(7);
                                pc8.startAction(Anims.anims[7][1]);
                            }
                        }
                        break;
                    case 6:
                        PlayerCharacter pc9 = pc;
                        // Falling onto a ladder: state 28 starts with the box top placed by
                        // subtracting the bounds height from dropY, and attributes[0] = 1 lets
                        // updateLadder treat its first frame as finished.
                        if (Actor.hitLadder) {
                            pc9.setState(28);
                            pc9.setFlag(1342177280);
                            pc9.attributes[0] = 1;
                            pc9.startAction(Anims.anims[28][0]);
                            pc9.posX = Actor.dropX;
                            pc9.posY = Actor.dropY - (pc9.bounds[3] - pc9.bounds[1] << 8);
                            break;
                        }
                        if (!pc9.startQueuedAction() && Actor.hitSolid) {
                            pc9.setState(7);
                            pc9.startAction(Anims.anims[7][0]);
                        }
                        break;
                    case 7:
                        PlayerCharacter pc10 = pc;
                        if (!Actor.hitSolid) {
                            pc10.setState(6);
                            pc10.startAction(Anims.anims[6][0]);
                            break;
                        }
                        // Landing ends through returnToIdle once the animation flag is raised,
                        // which may choose state 4 under a low ceiling.
                        if (pc10.hasFlag(1140850688)) {
                            pc10.returnToIdle();
                        }
                        break;
                    case 8:
                    case 9:
                        PlayerCharacter pc11 = pc;
                        // Animations [8][7], [8][8] and [8][9] end straight back in idle.
                        if ((pc.actionId == Anims.anims[8][7] || pc11.actionId == Anims.anims[8][8] || pc11.actionId == Anims.anims[8][9]) && pc11.hasFlag(1140850688)) {
                            pc11.setState(0);
                            pc11.startAction(Anims.anims[0][0]);
                        }
                        if (!Actor.hitSolid && pc11.hasFlag(1140850688)) {
                            pc11.setState(6);
                            pc11.startAction(Anims.anims[6][0]);
                            break;
                        }
                        // Each attack frame checks hits; at an animation's end tryComboStep either
                        // starts the next combo step or the player returns to idle, and the hit
                        // flag 1073807360 is cleared so the next step needs its own hit.
                        pc11.attackTargets(17);
                        if (pc11.hasFlag(1140850688)) {
                            if (!pc11.tryComboStep()) {
                                pc11.setState(0);
                                pc11.startAction(Anims.anims[0][0]);
                            }
                            pc11.clearFlag(1073807360);
                        }
                        break;
                    case 10:
                        PlayerCharacter pc12 = pc;
                        // The key-16 special costs 20 of stats[4]: with shields at least 20 is
                        // enough, without them more than 20 is needed, so it cannot bring stats[4]
                        // to 0 unshielded.
                        if (Input.pressed(16) && (pc12.stats[4] >= 20 && shieldCount > 0 || pc12.stats[4] > 20 && shieldCount == 0)) {
                            pc12.setState(8);
                            pc12.startAction(Anims.anims[8][8]);
                            pc12.stats[4] -= 20;
                            break;
                        }
                        // After the hit reaction, states 0 and 4 are resumed directly and any
                        // other earlier state goes through returnToIdle.
                        if (pc12.hasFlag(1140850688)) {
                            pc12.clearFlag(1509949440);
                            if (pc12.lastState == 0) {
                                pc12.setState(pc12.lastState);
                                pc12.startAction(Anims.anims[0][0]);
                            } else if (pc12.lastState == 4) {
                                pc12.setState(pc12.lastState);
                                pc12.startAction(Anims.anims[4][0]);
                            } else {
                                pc12.returnToIdle();
                            }
                        }
                        break;
                    case 11:
                        PlayerCharacter pc13 = pc;
                        // Death runs anims[11][0] then anims[11][1]; at the end the level is
                        // reset, the HUD hidden and the game switched to mode 8.
                        if (pc.actionId == Anims.anims[11][0]) {
                            if (pc13.hasFlag(1140850688)) {
                                pc13.startAction(Anims.anims[11][1]);
                            }
                            break;
                        }
                        if (pc13.hasFlag(1140850688)) {
                            GameWorld.resetLevel();
                            GameWorld.hud.setVisible(false);
                            GameWorld.setMode(8);
                        }
                        break;
                    case 12:
                        PlayerCharacter pc14 = pc;
                        // anims[12][1] leads into state 13; anims[12][0] ends in returnToIdle.
                        if (pc.actionId == Anims.anims[12][1]) {
                            if (pc14.hasFlag(1140850688)) {
                                pc14.setState(13);
                                pc14.setFacing(pc14.getFacing());
                                pc14.startAction(Anims.anims[13][0]);
                            }
                            break;
                        }
                        if (pc14.actionId == Anims.anims[12][0] && pc14.hasFlag(1140850688)) {
                            pc14.returnToIdle();
                        }
                        break;
                    case 13:
                        PlayerCharacter pc15 = pc;
                        // In state 13, key 1 climbs via state 12 and key 2 drops into state 6 with
                        // velX zeroed.
                        if (Input.pressed(1)) {
                            pc15.setState(12);
                            pc15.startAction(Anims.anims[12][0]);
                            pc15.setFlag(1107296256);
                            break;
                        }
                        if (Input.pressed(2)) {
                            pc15.setState(6);
                            pc15.setPoseOffset(Anims.anims[6][0], 8, 1);
                            pc15.velX = 0;
                            break;
                        }
                        if (pc15.actionId == Anims.anims[13][3]) {
                            if (pc15.hasFlag(1140850688)) {
                                pc15.startAction(Anims.anims[13][0]);
                            }
                            break;
                        }
                        if (pc15.actionId == Anims.anims[13][1]) {
                            // anims[13][1] lets go on its own after 30 frames in the state.
                            if (pc15.stateTimer >= 30) {
                                pc15.setState(6);
                                pc15.setPoseOffset(Anims.anims[6][0], 8, 1);
                                pc15.velX = 0;
                            }
                            break;
                        }
                        if (pc15.actionId == Anims.anims[13][2] && pc15.hasFlag(1140850688)) {
                            pc15.startAction(Anims.anims[13][0]);
                        }
                        break;
                    case 14:
                        PlayerCharacter pc16 = pc;
                        // anims[14][0] holds while forward is held; key 1 starts state 16, a drop
                        // point hands over to state 13, and releasing or finishing switches to
                        // anims[14][1], which lands in state 7 on hitSolid.
                        if (pc.actionId == Anims.anims[14][0]) {
                            if (Input.pressed(1)) {
                                pc16.setState(16);
                                pc16.setPoseOffset(Anims.anims[16][0], 8, -1);
                                break;
                            }
                            if (Actor.hitDrop) {
                                pc16.posX = Actor.dropX;
                                pc16.posY = Actor.dropY;
                                pc16.setState(13);
                                pc16.startAction(Anims.anims[13][0]);
                                break;
                            }
                            if (!Input.held(pc16.directionBit(true)) || pc16.hasFlag(1140850688)) {
                                pc16.setFlag(1107296256);
                                pc16.startAction(Anims.anims[14][1]);
                                break;
                            }
                            break;
                        }
                        if (pc16.actionId == Anims.anims[14][1]) {
                            if (Input.pressed(1)) {
                                pc16.setState(16);
                                pc16.setPoseOffset(Anims.anims[16][0], 8, -1);
                                break;
                            }
                            if (Actor.hitSolid) {
                                pc16.setState(7);
                                pc16.setPoseOffset(Anims.anims[7][0], 8, -1);
                                break;
                            }
                            break;
                        }
                        // anims[14][2] ends in state 5 facing the other way.
                        if (pc16.actionId == Anims.anims[14][2] && pc16.hasFlag(1140850688)) {
                            pc16.setState(5);
                            pc16.setPoseOffset(Anims.anims[5][1], 8, -1);
                            pc16.mirror();
                        }
                        break;
                    case 15:
                        PlayerCharacter pc17 = pc;
                        // State 15 has no behaviour of its own and falls at once.
                        pc17.setState(6);
                        pc17.startAction(Anims.anims[6][0]);
                        break;
                    case 16:
                        pc.updateState16();
                        break;
                    case 19:
                        PlayerCharacter pc18 = pc;
                        System.out.println("m_y111111111111111111111111============================" + pc18.posY);
                        // In state 19 the actor stays on actionY with its box edges inside
                        // minX..maxX: a left box edge of -6 keeps posX at least minX plus 6
                        // pixels, and velX is zeroed at a limit.
                        pc18.tryFindBounds(1, Actor.tmpBoxA);
                        if (pc18.posX + pc18.velX + (Actor.tmpBoxA[0] << 8) < pc18.minX) {
                            pc18.posX = pc18.minX - (Actor.tmpBoxA[0] << 8);
                            pc18.velX = 0;
                        } else if (pc18.posX + pc18.velX + (Actor.tmpBoxA[2] << 8) > pc18.maxX) {
                            pc18.posX = pc18.maxX - (Actor.tmpBoxA[2] << 8);
                            pc18.velX = 0;
                        }
                        pc18.posY = pc18.actionY;
                        if (pc18.hasFlag(1140850688)) {
                            pc18.startAction(Anims.anims[19][1]);
                        }
                        // Forward moves, backward turns and moves, attack starts anims[19][3],
                        // which checks hits, and key 2 or a lapsed trigger drops the player into
                        // state 6.
                        if (pc18.actionId == Anims.anims[19][1]) {
                            if (Input.pressed(pc18.directionBit(true)) || Input.held(pc18.directionBit(true))) {
                                pc18.startAction(Anims.anims[19][0]);
                                break;
                            }
                            if (Input.pressed(pc18.directionBit(false)) || Input.held(pc18.directionBit(false))) {
                                pc18.mirror();
                                pc18.startAction(Anims.anims[19][0]);
                            } else if (Input.pressed(16384)) {
                                pc18.startAction(Anims.anims[19][3]);
                            } else if (Input.pressed(2) || !pc18.actionPending) {
                                pc18.setState(6);
                                pc18.setPoseOffset(Anims.anims[6][0], -1, 1);
                            }
                        } else if (pc18.actionId == Anims.anims[19][0]) {
                            if (Input.held(pc18.directionBit(true)) || Input.held(pc18.directionBit(false))) {
                                if (Input.pressed(16384)) {
                                    pc18.startAction(Anims.anims[19][3]);
                                }
                            } else {
                                pc18.startAction(Anims.anims[19][1]);
                            }
                        } else if (pc18.actionId == Anims.anims[19][3]) {
                            pc18.attackTargets(10);
                            if (pc18.hasFlag(1140850688)) {
                                pc18.startAction(Anims.anims[19][1]);
                            }
                        } else if (pc18.actionId == Anims.anims[19][2] && pc18.hasFlag(1140850688)) {
                            pc18.startAction(Anims.anims[19][1]);
                        }
                        break;
                    case 20:
                        PlayerCharacter pc19 = pc;
                        // State 20 checks hits every frame; it ends on key 1 (state 5) or when a
                        // wall is ahead or actionType reads 4.
                        pc.attackTargets(20);
                        if (Input.pressed(1)) {
                            pc19.setState(5);
                            pc19.setPoseOffset(Anims.anims[5][1], 0, 1);
                            pc19.setFlag(1107296256);
                            break;
                        }
                        if (Actor.hitWallAhead || pc19.actionType == 4) {
                            pc19.setState(6);
                            pc19.setPoseOffset(Anims.anims[6][0], 8, 3);
                            break;
                        }
                        break;
                    case 23:
                        PlayerCharacter pc20 = pc;
                        // A drop point with key 1 switches from state 23 to state 12; the checks
                        // below then see the new animation.
                        if (Actor.hitDrop && (Input.pressed(1) || Input.held(1))) {
                            pc20.posX = Actor.dropX;
                            pc20.posY = Actor.dropY;
                            pc20.setState(12);
                            pc20.startAction(Anims.anims[12][0]);
                            pc20.setFlag(1107296256);
                        }
                        if (pc20.actionId == Anims.anims[23][0] && pc20.hasFlag(1140850688)) {
                            pc20.startAction(Anims.anims[23][1]);
                        }
                        if (pc20.actionId == Anims.anims[23][1]) {
                            if (Input.pressed(1)) {
                                pc20.startAction(Anims.anims[23][2]);
                            }
                            if (Input.pressed(2)) {
                                pc20.startAction(Anims.anims[23][3]);
                            }
                        } else if (pc20.actionId == Anims.anims[23][2]) {
                            // anims[23][2] moves while key 1 is held and zeroes velY when
                            // tmpBoxA[3] is negative; anims[23][3] falls off into state 6 once
                            // tmpBoxA[3] is positive.
                            if (!Input.held(1)) {
                                pc20.startAction(Anims.anims[23][1]);
                            } else {
                                pc20.fillBounds(1, Actor.tmpBoxA);
                                if (Actor.tmpBoxA[3] < 0) {
                                    pc20.velY = 0;
                                }
                            }
                        } else if (pc20.actionId == Anims.anims[23][3]) {
                            if (!Input.held(2)) {
                                pc20.startAction(Anims.anims[23][1]);
                            }
                            pc20.fillBounds(1, Actor.tmpBoxA);
                            if (Actor.tmpBoxA[3] > 0) {
                                pc20.setState(6);
                                pc20.setPoseOffset(Anims.anims[6][0], -1, 1);
                            }
                        } else if (pc20.actionId == 11) {
                            pc20.fillBounds(0, Actor.tmpBoxA);
                            pc20.setState(8);
                            pc20.startAction(Anims.anims[36][1]);
                        }
                        break;
                    case 24:
                        PlayerCharacter pc21 = pc;
                        // When a push animation finishes and its key is up (4 for [24][1], 8 for
                        // [24][2], 2 for [24][4], 1 for [24][3]) the rope idle animation returns.
                        if (pc.hasFlag(1140850688)) {
                            if (pc21.actionId == Anims.anims[24][1] && !Input.held(4) || pc21.actionId == Anims.anims[24][2] && !Input.held(8) || pc21.actionId == Anims.anims[24][4] && !Input.held(2) || pc21.actionId == Anims.anims[24][3] && !Input.held(1)) {
                                pc21.startAction(Anims.anims[24][0]);
                            }
                        }
                        // Attack lets go of the rope into state 5, restoring moveFlags bit
                        // 0x1000000 and clearing 0x20 as setState(24) had changed them.
                        if (Input.pressed(16384)) {
                            pc21.setState(5);
                            pc21.setPoseOffset(Anims.anims[5][1], 0, 1);
                            pc21.setFlag(1107296256);
                            pc21.moveFlags |= 0x1000000;
                            pc21.moveFlags &= -33;
                            break;
                        }
                        // E.g. power 8 with key 1 held becomes 6 and then 5, where it stays.
                        if (pc21.isCharging && (Input.pressed(1) || Input.held(1))) {
                            pc21.power -= 2;
                            if (pc21.power < 5) {
                                pc21.power = 5;
                            }
                            if (pc21.actionId != Anims.anims[24][3]) {
                                pc21.startAction(Anims.anims[24][3]);
                                pc21.clearFlag(1107296256);
                            }
                        }
                        // E.g. power 40 with maxPower 48 becomes 45, then 50, which reaches
                        // maxPower and drops the player into state 6.
                        if (pc21.isCharging && (Input.pressed(2) || Input.held(2))) {
                            pc21.power += 5;
                            if (pc21.actionId != Anims.anims[24][4]) {
                                pc21.startAction(Anims.anims[24][4]);
                                pc21.clearFlag(1107296256);
                            }
                            if (pc21.power >= pc21.maxPower) {
                                pc21.setState(6);
                                pc21.setPoseOffset(Anims.anims[6][0], -1, 3);
                                pc21.moveFlags |= 0x1000000;
                                pc21.moveFlags &= -33;
                                break;
                            }
                        }
                        // A left push: from rest it sets speed 8; while swingSpeed is at or below
                        // 0 it adds half the magnitude in the same direction, -10 becoming -15;
                        // otherwise it adds 4. Right pushes mirror this.
                        if (Input.held(4) && pc21.leftReady) {
                            if (pc21.actionId != Anims.anims[24][1]) {
                                pc21.startAction(Anims.anims[24][1]);
                                pc21.setFlag(1107296256);
                            }
                            if (pc21.swingIdle) {
                                pc21.swingSpeed = 8;
                                pc21.swingIdle = false;
                                pc21.facingLeft = true;
                                pc21.swingTurning = false;
                                pc21.swingAccel = -pc21.swingStep;
                            } else if (pc21.swingSpeed <= 0) {
                                pc21.swingSpeed -= Math.abs(pc21.swingSpeed / 2);
                            } else {
                                pc21.swingSpeed += 4;
                            }
                            pc21.leftReady = false;
                        }
                        if (Input.held(8) && pc21.rightReady) {
                            if (pc21.actionId != Anims.anims[24][2]) {
                                pc21.startAction(Anims.anims[24][2]);
                                pc21.setFlag(1107296256);
                            }
                            if (pc21.swingIdle) {
                                pc21.swingSpeed = -8;
                                pc21.swingIdle = false;
                                pc21.facingLeft = false;
                                pc21.swingTurning = false;
                                pc21.swingAccel = pc21.swingStep;
                            } else if (pc21.swingSpeed >= 0) {
                                pc21.swingSpeed += Math.abs(pc21.swingSpeed / 2);
                            } else {
                                pc21.swingSpeed -= 4;
                            }
                            pc21.rightReady = false;
                        }
                        // The position is recomputed from the anchor each frame with power << 8 as
                        // radius, so it follows swingAngle and power only.
                        pc21.updateSwing();
                        int offsetX = DrawUtil.cosScaled(pc21.power << 8, pc21.swingAngle);
                        int offsetY = DrawUtil.sinScaled(pc21.power << 8, pc21.swingAngle);
                        pc21.posX = pc21.anchorX + offsetX;
                        pc21.posY = pc21.anchorY + offsetY;
                        break;
                    case 26:
                        PlayerCharacter pc22 = pc;
                        if (!Actor.hitSolid) {
                            pc22.setState(6);
                            pc22.startAction(Anims.anims[6][0]);
                            break;
                        }
                        // anims[26][1] and [26][0] start moving the parent: a direction toward the
                        // parent uses [26][2], away from it [26][3] only when nothing is behind;
                        // followTarget then places both.
                        if (pc22.actionId == Anims.anims[26][1]) {
                            if (Input.held(4) || Input.held(8)) {
                                boolean flag = Input.held(4);
                                if (flag && pc22.posX > pc22.parent.posX || !flag && pc22.posX < pc22.parent.posX) {
                                    pc22.startAction(Anims.anims[26][2]);
                                } else {
                                    if (!isClearBehind()) {
                                        break;
                                    }
                                    pc22.startAction(Anims.anims[26][3]);
                                }
                                pc22.followTarget();
                            } else if (Input.pressed(16384) || Input.pressed(2)) {
                                pc22.parent.velX = 0;
                                pc22.posX += pc22.hasFlag(-2147483647) ? -1024 : 1024;
                                pc22.setState(0);
                                pc22.startAction(Anims.anims[0][0]);
                            } else if (Input.held(1) && pc22.tryLedgeGrab()) {
                                pc22.posX = Actor.tileScratchA;
                                pc22.posY = Actor.tileScratchB;
                                pc22.setState(27);
                                pc22.setFlag(1107296256);
                                pc22.startAction(Anims.anims[27][0]);
                            }
                        } else if (pc22.actionId == Anims.anims[26][0]) {
                            if (Input.held(4) || Input.held(8)) {
                                boolean flag = Input.held(4);
                                if (flag && pc22.posX > pc22.parent.posX || !flag && pc22.posX < pc22.parent.posX) {
                                    pc22.startAction(Anims.anims[26][2]);
                                } else {
                                    if (!isClearBehind()) {
                                        break;
                                    }
                                    pc22.startAction(Anims.anims[26][3]);
                                }
                                pc22.followTarget();
                            } else if (Input.held(1) && pc22.tryLedgeGrab()) {
                                pc22.posX = Actor.tileScratchA;
                                pc22.posY = Actor.tileScratchB;
                                pc22.setState(27);
                                pc22.setFlag(1107296256);
                                pc22.startAction(Anims.anims[27][0]);
                            }
                        } else if (pc22.actionId == Anims.anims[26][2]) {
                            pc22.followTarget();
                            // [26][2] stops when velX drops to 0 or the facing key is released;
                            // [26][3] stops when the key is released or something is behind; both
                            // halt the parent.
                            if (pc22.parent != null && (pc22.velX == 0 || pc22.actionId == Anims.anims[26][2] && (pc22.getFacing() == -1 && !Input.held(4) || pc22.getFacing() == 1 && !Input.held(8)))) {
                                pc22.startAction(Anims.anims[26][0]);
                                pc22.parent.velX = 0;
                            }
                        } else if (pc22.actionId == Anims.anims[26][3] && pc22.actionId == Anims.anims[26][3] && (pc22.getFacing() == 1 && !Input.held(4) || pc22.getFacing() == -1 && !Input.held(8) || !isClearBehind())) {
                            pc22.startAction(Anims.anims[26][1]);
                            pc22.parent.velX = 0;
                        }
                        break;
                    case 27:
                        pc.updateLedgeClimb();
                        break;
                    case 28:
                        pc.updateLadder();
                        break;
                    case 29:
                        PlayerCharacter pc23 = pc;
                        pc.attackTargets(10);
                        if (pc23.hasFlag(1140850688)) {
                            pc23.setState(0);
                            pc23.startAction(Anims.anims[0][0]);
                            pc23.clearFlag(1073807360);
                        }
                        break;
                    case 30:
                        PlayerCharacter pc24 = pc;
                        // State 30 advances stateTimer by getTimeScale on top of the usual one per
                        // frame.
                        pc.stateTimer += pc24.getTimeScale();
                        if (pc24.actionId == Anims.anims[30][4]) {
                            // Releasing key 1 with nothing above fires through GameWorld and
                            // resets posY to actionY; otherwise the player drops once
                            // GameWorld.isReady is true.
                            if (Input.released(1) && !Actor.hitAbove) {
                                pc24.startAction(Anims.anims[30][5]);
                                GameWorld.fire();
                                pc24.posY = pc24.actionY;
                            } else if (GameWorld.isReady()) {
                                pc24.setState(6);
                                pc24.setPoseOffset(Anims.anims[6][0], -1, 1);
                            }
                        } else if (pc24.actionId == Anims.anims[30][5]) {
                            if (pc24.hasFlag(1140850688)) {
                                pc24.startAction(Anims.anims[30][7]);
                            }
                        } else if (pc24.actionId == Anims.anims[30][0]) {
                            // anims[30][0] and [30][7] are resting poses: forward moves ([30][1]
                            // or [30][8]), backward turns, and key 2 or a lapsed trigger lets go
                            // from [30][0]; from [30][7] key 2 starts [30][9] one pixel lower and
                            // key 1 jumps.
                            if (Input.pressed(pc24.directionBit(true)) || Input.held(pc24.directionBit(true))) {
                                pc24.startAction(Anims.anims[30][1]);
                            } else if (Input.pressed(pc24.directionBit(false))) {
                                pc24.mirror();
                            } else if (Input.pressed(2) || !pc24.actionPending) {
                                pc24.setState(6);
                                pc24.setPoseOffset(Anims.anims[6][0], -1, 1);
                            }
                        } else if (pc24.actionId == Anims.anims[30][1]) {
                            if (!pc24.actionPending) {
                                pc24.setState(6);
                                pc24.setPoseOffset(Anims.anims[6][0], -1, 1);
                            } else if (!Input.held(pc24.directionBit(true))) {
                                pc24.startAction(Anims.anims[30][0]);
                            }
                        } else if (pc24.actionId == Anims.anims[30][6]) {
                            if (pc24.hasFlag(1140850688)) {
                                pc24.startAction(Anims.anims[30][7]);
                            }
                        } else if (pc24.actionId == Anims.anims[30][7]) {
                            if (Input.pressed(pc24.directionBit(true)) || Input.held(pc24.directionBit(true))) {
                                pc24.startAction(Anims.anims[30][8]);
                            } else if (Input.pressed(pc24.directionBit(false))) {
                                pc24.mirror();
                            } else if (Input.pressed(2) || Input.held(2)) {
                                pc24.startAction(Anims.anims[30][9]);
                                pc24.posY = pc24.actionY + 256;
                            } else if (Input.pressed(1)) {
                                pc24.setState(5);
                                pc24.startAction(Anims.anims[5][0]);
                                pc24.setFlag(1107296256);
                            }
                        } else if (pc24.actionId == Anims.anims[30][8]) {
                            // Moving in [30][8] onto hitSolidCentre returns to walking in state 1.
                            if (Actor.hitSolidCentre) {
                                pc24.setState(1);
                                pc24.startAction(Anims.anims[1][0]);
                                pc24.clearFlag(1107296256);
                            } else if (!pc24.actionPending) {
                                pc24.setState(6);
                                pc24.setPoseOffset(Anims.anims[6][0], -1, 1);
                            } else if (!Input.held(pc24.directionBit(true))) {
                                pc24.startAction(Anims.anims[30][7]);
                            }
                        } else if (pc24.actionId == Anims.anims[30][2]) {
                            if (pc24.hasFlag(1140850688)) {
                                pc24.startAction(Anims.anims[30][7]);
                            }
                        } else if (pc24.actionId == Anims.anims[30][9]) {
                            if (pc24.hasFlag(1140850688)) {
                                pc24.startAction(Anims.anims[30][0]);
                            }
                        } else if (pc24.actionId == Anims.anims[30][10]) {
                            if (pc24.hasFlag(1140850688)) {
                                pc24.startAction(Anims.anims[30][7]);
                            }
                        } else if (pc24.actionId == Anims.anims[30][3] && pc24.hasFlag(1140850688)) {
                            pc24.startAction(Anims.anims[30][0]);
                        }
                        break;
                    case 34:
                        PlayerCharacter pc25 = pc;
                        // State 34 follows anims[34][0] with [34][1]; forward input resumes
                        // walking, and without it releasing key 4 returns to idle unless something
                        // is above, turning first when blocked.
                        if (pc.actionId == Anims.anims[34][0] && pc25.hasFlag(1140850688)) {
                            pc25.startAction(Anims.anims[34][1]);
                        }
                        if (!Actor.hitSolid) {
                            pc25.setState(6);
                            pc25.startAction(Anims.anims[6][0]);
                            break;
                        }
                        if (Input.pressed(pc25.directionBit(false)) || Input.held(pc25.directionBit(false))) {
                            pc25.mirror();
                            break;
                        }
                        if (Input.pressed(1)) {
                            pc25.setState(0);
                            pc25.startAction(Anims.anims[0][0]);
                            break;
                        }
                        if (!Input.held(pc25.directionBit(true)) && !Input.pressed(pc25.directionBit(true)) || Actor.hitWallAhead) {
                            if ((Input.pressed(1) || Input.released(4)) && !Actor.hitAbove) {
                                if (Actor.hitWallAhead || Actor.hitAbove) {
                                    pc25.mirror();
                                    pc25.setPosition(pc25.posX >> 8, pc25.posY >> 8);
                                }
                                pc25.setState(0);
                                pc25.startAction(Anims.anims[0][0]);
                                break;
                            }
                            break;
                        }
                        pc25.setState(1);
                        pc25.startAction(Anims.anims[1][0]);
                        pc25.clearFlag(1107296256);
                        break;
                    case 35:
                        PlayerCharacter pc26 = pc;
                        // State 35 attacks every frame while invincibleTimer is held at 1; both
                        // end when anims[35][0] finishes.
                        pc.attackTargets(1000);
                        pc26.invincibleTimer = 1;
                        if (pc26.actionId == Anims.anims[35][0] && pc26.hasFlag(1140850688)) {
                            pc26.setState(0);
                            pc26.setPoseOffset(Anims.anims[0][0], 8, -1);
                            pc26.invincibleTimer = 0;
                        }
                        break;
                    case 36:
                        PlayerCharacter pc27 = pc;
                        // anims[36][1] waits for key 2 to start [36][3], whose end returns to
                        // idle.
                        if (pc.actionId == Anims.anims[36][0]) {
                            if (pc27.hasFlag(1140850688)) {
                                pc27.startAction(Anims.anims[36][1]);
                            }
                        } else if (pc27.actionId == Anims.anims[36][1]) {
                            if (Input.pressed(2) || Input.held(2)) {
                                pc27.startAction(Anims.anims[36][3]);
                            } else if (Input.pressed(16384)) {
                            }
                        } else if (pc27.actionId == Anims.anims[36][2]) {
                            if (pc27.hasFlag(1140850688)) {
                                pc27.startAction(Anims.anims[36][1]);
                            }
                        } else if (pc27.actionId == Anims.anims[36][3] && pc27.hasFlag(1140850688)) {
                            pc27.setState(0);
                            pc27.startAction(Anims.anims[0][0]);
                        }
                        break;
                    case 45:
                        PlayerCharacter pc28 = pc;
                        if (pc.actionId == Anims.anims[45][0] && pc28.hasFlag(1140850688)) {
                            pc28.startAction(Anims.anims[45][1]);
                        }
                        // In scene 11 state 45 either switches the game to mode 8 when isHolding
                        // is set, or returns the player to returnX, returnY, rebuilds the camera,
                        // unpauses, sets menuPending and plays anims[45][2]; that animation's end
                        // calls GameWorld.unlock(0, 12) and (0, 13).
                        if (GameWorld.sceneId == 11) {
                            if (pc28.isHolding) {
                                GameWorld.setMode(8);
                            } else {
                                pc28.posX = pc28.returnX;
                                pc28.posY = pc28.returnY;
                                pc28.applyGravity();
                                pc28.applyPhysics();
                                GameWorld.setView(1);
                                GameWorld.setPaused(false);
                                GameWorld.menuPending = true;
                                pc28.startAction(Anims.anims[45][2]);
                            }
                        }
                        if (pc28.actionId == Anims.anims[45][2] && pc28.hasFlag(1140850688)) {
                            pc28.setState(0);
                            pc28.startAction(Anims.anims[0][0]);
                            GameWorld.unlock(0, 12);
                            GameWorld.unlock(0, 13);
                        }
                        break;
                    case 46:
                        PlayerCharacter pc29 = pc;
                        if (pc.actionId == Anims.anims[46][0] && pc29.hasFlag(1140850688)) {
                            pc29.setState(0);
                            pc29.startAction(Anims.anims[0][0]);
                        }
                        break;
                    case 48:
                        pc.updateSkillMove();
                        break;
                    case 49:
                        if (pc.hasFlag(1140850688)) {
                            pc.setState(0);
                            pc.startAction(Anims.anims[0][0]);
                        }
                        break;
                }
                // Requests raised for this frame are dropped here, so a trigger that should
                // persist must set them again every frame.
                pc.actionPending = false;
                pc.jumpQueued = false;
                pc.wasHit = false;
                pc.dodgeRequested = false;
            }
            // Targets are cleared even on paused frames.
            primaryTarget = null;
            secondaryTarget = null;
        }
    }

    // Converts the pending kill count into score bonuses.
    public final void payStreak() {
        // Tiers are taken largest first on the remainder: 173 kills pay 500 for the hundred, 100
        // for the fifty, 10 for one twenty and nothing for the last 3, 610 in all; 12 kills pay
        // 12/5 = 2. Every amount goes to both stats[12] and bonusTotal.
        int i = pendingKills;
        if (i >= 100) {
            stats[12] += i / 100 * 500;
            bonusTotal += i / 100 * 500;
            i %= 100;
            bonusAwarded = true;
        }
        if (i >= 50) {
            stats[12] += 100;
            i %= 50;
            bonusTotal += 100;
            bonusAwarded = true;
        }
        if (i >= 20) {
            stats[12] += i / 20 * 10;
            bonusTotal += i / 20 * 10;
            i %= 20;
            bonusAwarded = true;
        }
        if (i >= 5) {
            stats[12] += i / 5;
            bonusTotal += i / 5;
            bonusAwarded = true;
        }
        // Resets the streak and removes its display; clearing 1073807360 also drops the hit flag
        // that tryComboStep reads.
        pendingTimer = 0;
        pendingKills = 0;
        hasPendingKill = false;
        removeEffect(lastEffectId);
        clearFlag(1073807360);
    }

    /**
     * Subtracts amount from stats[4] only when not invincible and still above 0, and sets flag
     * 1074790400 for update to play the hit reaction; returns whether damage was applied. Death is
     * detected in update once stats[4] is at or below 0.
     */
    final boolean takeDamage(int amount) {
        if (invincibleTimer <= 0 && stats[4] > 0) {
            stats[4] -= amount;
            setFlag(1074790400);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs state 48: anims[48][1] checks hits every frame until its flag ends it; the other skill
     * animation just returns to idle at its end.
     */
    private void updateSkillMove() {
        if (actionId == Anims.anims[48][1]) {
            if (hasFlag(1140850688)) {
                setState(0);
                startAction(Anims.anims[0][0]);
            } else {
                attackTargets(17);
            }
        } else if (hasFlag(1140850688)) {
            setState(0);
            startAction(Anims.anims[0][0]);
        }
    }

    /**
     * Key 32 starts anims[48][0] and key 64 starts anims[48][1]; 32 wins when both are pressed.
     */
    private void checkSkillInput() {
        if (Input.pressed(32)) {
            setState(48);
            startAction(Anims.anims[48][0]);
        } else if (Input.pressed(64)) {
            setState(48);
            startAction(Anims.anims[48][1]);
        }
    }

    /**
     * Lets a kind-10 target be hit without overlap, only during anims[8][9] at stateTimer 42 or
     * 84.
     */
    private boolean canFinishOff(Actor target) {
        if (target.isKind(10) && actionId == Anims.anims[8][9] && (stateTimer == 42 || stateTimer == 84)) {
            return true;
        }
        return false;
    }

    /**
     * Checks this frame's hit box against targets; each hit raises the combo flag 1073807360,
     * extends the kill streak, marks the victim and hands it this actor's animation state,
     * counting deaths in GameWorld.counters[3].
     */
    private void attackTargets(int i) {
        fillBounds(2, Actor.tmpBoxA);
        Animation animation = GameWorld.animations[animId];
        // A zero-width or zero-height box from fillBounds(2) means this frame has no hit area.
        if (Actor.tmpBoxA[0] == Actor.tmpBoxA[2] || Actor.tmpBoxA[1] == Actor.tmpBoxA[3]) {
            return;
        }
        // Hits are only tested on frames isFrameDone accepts, and the frame's slide value times
        // the facing is stored in stateBytes[2] before restoreSlide.
        if (!isFrameDone()) {
            return;
        }
        stateBytes[2] = (byte) (animation.getSlideValue(actionId, frameIndex) * getFacing());
        restoreSlide();
        if (targetMode == 0) {
            // Single-target mode picks primaryTarget when hasFlag(-2147483647) is set and
            // secondaryTarget otherwise.
            Actor actor = hasFlag(-2147483647) ? primaryTarget : secondaryTarget;
            if (overlaps(actor) || canFinishOff(actor)) {
                setFlag(1073807360);
                pendingKills++;
                pendingTimer = 0;
                hasPendingKill = true;
                actor.setFlag(1082130432);
                copyAnimState(actor);
                actor.restoreState();
                if (actor.stats[4] <= 0) {
                    GameWorld.counters[3]++;
                }
                restoreDelay();
            }
        } else {
            // Every-target mode walks the actor list from firstIndex through nextIndex until -1,
            // hitting actors with class flag bit 1, stats[4] above 0, flag -2147483640 and an
            // overlap or finishing frame.
            for (int k = GameWorld.firstIndex; k != -1; k = GameWorld.nextIndex[k]) {
                Actor actor = GameWorld.actors[k];
                if ((GameWorld.classFlags[actor.classId] & 1) != 0
                        && actor.stats[4] > 0
                        && actor.hasFlag(-2147483640)
                        && (overlaps(actor) || canFinishOff(actor))) {
                    setFlag(1073807360);
                    pendingKills++;
                    pendingTimer = 0;
                    hasPendingKill = true;
                    removeEffect(lastEffectId);
                    // In this mode each hit replaces the streak effect with a new one at camera X
                    // + 126 and camera Y.
                    lastEffectId = spawnEffect(GameWorld.effectSprites[28], (short) 0, GameWorld.cameraX + 176 - 50, GameWorld.cameraY, 40, 110, true, (byte) 1, 72);
                    actor.setFlag(1082130432);
                    copyAnimState(actor);
                    actor.restoreState();
                    if (actor.stats[4] <= 0) {
                        GameWorld.counters[3]++;
                    }
                    restoreDelay();
                }
            }
        }
    }

    // Rope swing: the angle moves between 0 and 128 around the anchor point.
    final void updateSwing() {
        if (swingIdle) {
            return;
        }
        // Turn point: the speed has run out against the current direction, so the direction flips,
        // the speed restarts from 0 and both pushes are enabled again.
        if (!facingLeft && swingSpeed >= 0 || facingLeft && swingSpeed <= 0) {
            facingLeft = !facingLeft;
            swingSpeed = 0;
            swingTurning = true;
            rightReady = true;
            leftReady = true;
        } else if ((facingLeft && swingAngle >= 64 || !facingLeft && swingAngle <= 64) && swingTurning) {
            if (Math.abs(swingSpeed) <= 2) {
                swingIdle = true;
                swingSpeed = 0;
                if (state == 24) {
                    posX = anchorX;
                }
                rightReady = true;
                leftReady = true;
                return;
            }
            swingAccel = -swingAccel;
            swingTurning = false;
            swingAngle = 64;
        }
        // Example from rest at angle 64 after a left push (speed 8, accel -2): the angle runs 70,
        // 74, 76, 76 as speed falls to 0; after the turn speed builds -2, -4, -6 back to 64, where
        // accel flips to +2 and the next pass starts slower. The angle is clamped to 0..128.
        swingSpeed += swingAccel;
        if (Math.abs(swingSpeed) >= maxSwing) {
            swingSpeed = swingSpeed > 0 ? maxSwing : -maxSwing;
        }
        swingAngle += swingSpeed;
        if (swingAngle < 0) {
            swingAngle = 0;
            return;
        }
        if (swingAngle > 128) {
            swingAngle = 128;
        }
    }

    // Starts the state requested by a trigger (actionPending, jumpQueued or the collision flags).
    private boolean startQueuedAction() {
        // A pending trigger consumes the call and returns true even when its re-entry guard blocks
        // the change; the guards (3 frames, or 5 for type 3) stop the player from re-entering the
        // state it just left.
        if (actionPending) {
            if (actionType == 0 && (lastState != 19 || stateTimer > 3)) {
                System.out.println("m_y============================" + posY);
                posY = actionY;
                if (posX < minX) {
                    posX = minX;
                } else if (posX > maxX) {
                    posX = maxX;
                }
                setState(19);
                startAction(Anims.anims[19][1]);
            } else if (actionType == 2 && (lastState != 20 || stateTimer > 3)) {
                posX = actionX;
                posY = actionY;
                setFacing(actionArg);
                setState(20);
                startAction(Anims.anims[20][0]);
            } else if (actionType == 1 && (lastState != 18 || stateTimer > 3)) {
                posX = actionX;
                setState(18);
                setPoseOffset(Anims.anims[18][1], -1, 1);
                if (posY < minY) {
                    posY = minY;
                }
            } else if (actionType == 3 && (lastState != 30 || stateTimer > 5)) {
                posY = actionY + 256;
                setState(30);
                if (posX < minX) {
                    posX = minX;
                } else if (posX > maxX) {
                    posX = maxX;
                }
                // When velY - accelY is 0 or more the hang starts with anims[30][4] and a
                // GameWorld indicator beside the player; otherwise with anims[30][0].
                if (velY - accelY >= 0) {
                    startAction(Anims.anims[30][4]);
                    GameWorld.showIndicator(false, (posX >> 8) - 30, posY >> 8, 0, 1, 35, 6, 34, 5, 255, 2, 2, 1);
                } else {
                    startAction(Anims.anims[30][0]);
                }
            }
            clearFlag(1107296256);
            return true;
        }
        // A queued rope grab enters state 24 unless state 24 was the last state and 5 frames or
        // fewer have passed.
        if (jumpQueued && (lastState != 24 || stateTimer > 5)) {
            setPoseOffset(Anims.anims[24][0], -1, 1);
            setState(24);
            clearFlag(1107296256);
            return true;
        }
        // A drop point snaps the player to dropX, dropY in state 13, with anims[13][3] when coming
        // from idle.
        if (Actor.hitDrop && (lastState != 13 || stateTimer > 5)) {
            posX = Actor.dropX;
            posY = Actor.dropY;
            if (lastState == 0) {
                setState(13);
                startAction(Anims.anims[13][3]);
            } else {
                setState(13);
                startAction(Anims.anims[13][0]);
            }
            return true;
        }
        // Against a wall the horizontal speed is zeroed; with hitCorner and key 1 or flag
        // 1074003968 the player enters state 16, and a fresh key-1 press also moves it 8 pixels
        // forward with velX 3840, 15 pixels per frame, in the facing direction.
        if (Actor.hitWallAhead) {
            velX = 0;
            if ((Input.pressed(1) || hasFlag(1074003968)) && Actor.hitCorner) {
                setState(16);
                startAction(Anims.anims[16][0]);
                setPoseOffset(34, 8, -1);
                if (Input.pressed(1)) {
                    if (getFacing() == 1) {
                        posX += 2048;
                    } else {
                        posX -= 2048;
                    }
                    velX = getFacing() == 1 ? 3840 : -3840;
                }
                return true;
            }
        }
        // Upward motion stops against something above, and false is returned so the caller's jump
        // logic continues.
        if (Actor.hitAbove && velY < 0) {
            velY = 0;
        }
        return false;
    }

    /**
     * At the end of anims[16][0] the player turns round and leaves in state 5 at 3840, 15 pixels
     * per frame, in the new facing.
     */
    private void updateState16() {
        if (actionId == Anims.anims[16][0] && hasFlag(1140850688)) {
            setState(5);
            setPoseOffset(Anims.anims[5][1], 8, -1);
            mirror();
            velX = getFacing() == 1 ? 3840 : -3840;
        }
    }

    /**
     * At the end of anims[27][0] the slide is reset and the player stands in state 0 with a pose
     * offset.
     */
    private void updateLedgeClimb() {
        if (actionId == Anims.anims[27][0] && hasFlag(1140850688)) {
            clearFlag(1107296256);
            resetSlide();
            setState(0);
            setPoseOffset(Anims.anims[0][0], 8, 3);
            clearFlag(1107296256);
        }
    }

    // Ladder climbing.
    private void updateLadder() {
        if (actionId == Anims.anims[28][0]) {
            // Each direction counts whether just pressed or still held; the non-short-circuit OR
            // evaluates both calls.
            boolean up = Input.held(1) | Input.pressed(1);
            boolean down = Input.held(2) | Input.pressed(2);
            boolean left = Input.held(4) | Input.pressed(4);
            boolean right = Input.held(8) | Input.pressed(8);
            // Climbing past the ladder top with nothing above snaps posY to the last pixel row of
            // the 16-pixel tile holding the box top: a top of 37 gives (37/16 << 4) + 15 = 47,
            // stored as 47 << 8, then anims[28][2] finishes the climb.
            if (velY < 0 && !Actor.hitLadder && !Actor.hitAbove) {
                fillBounds(1, Actor.tmpBoxA);
                posY = (Actor.tmpBoxA[1] / 16 << 4) + 16 - 1 << 8;
                clearFlag(1241513984);
                startAction(Anims.anims[28][2]);
                return;
            }
            // Moving down onto solid ground forces down on and raises the animation flag so the
            // step-off code below runs now; moving down off the ladder otherwise falls into state
            // 6.
            if (velY > 0 && Actor.hitSolid) {
                down = true;
                setFlag(1140850688);
            } else if (velY > 0 && !Actor.hitLadder) {
                setState(6);
                setPoseOffset(Anims.anims[6][0], -1, 1);
            }
            clearFlag(1342177280);
            // Releasing key 2 starts anims[28][4], which checks hits until it leaves the ladder or
            // lands.
            if (Input.released(2)) {
                clearFlag(1509949440);
                startAction(Anims.anims[28][4]);
                return;
            }
            // Attack starts anims[28][3] only when findTarget reports a live actor.
            if (Input.pressed(16384)) {
                tryFindBounds(1, Actor.tmpBoxA);
                Actor target;
                if ((target = findTarget(-1, 1, 20, 0, -1)) != null && target.stats[4] > 0) {
                    startAction(Anims.anims[28][3]);
                }
            }
            // attributes[0] = 1, set when boarding, raises the animation flag once so the first
            // climbing step need not wait for an animation end.
            if (attributes[0] == 1) {
                setFlag(1140850688);
                attributes[0] = 0;
            }
            if (!hasFlag(1140850688)) {
                return;
            }
            // A climb step restarts anims[28][0] and sets velY to 4 pixels per frame; flag
            // 1207959552 is set when the previous step ended off frame 0 and cleared otherwise,
            // and later decides whether the bottom step-off returns to the ladder.
            if (up && velY <= 0 || down && velY >= 0) {
                if (!up || !Actor.hitAbove) {
                    if (frameIndex == 0) {
                        setFlag(1107296256);
                        clearFlag(1207959552);
                        startAction(Anims.anims[28][0]);
                    } else {
                        setFlag(1107296256);
                        setFlag(1207959552);
                        startAction(Anims.anims[28][0]);
                    }
                    velY = up ? -1024 : 1024;
                }
                // Reaching solid ground while going down snaps posY to the bottom pixel row of the
                // box's lower tile and plays anims[28][1].
                if (down) {
                    if (Actor.hitSolid) {
                        fillBounds(1, Actor.tmpBoxA);
                        posY = (Actor.tmpBoxA[3] / 16 << 4) + 16 - 1 << 8;
                        clearFlag(1241513984);
                        setFlag(1107296256);
                        startAction(Anims.anims[28][1]);
                        return;
                    }
                } else if (up && !Actor.hitLadder && !Actor.hitAbove) {
                    fillBounds(1, Actor.tmpBoxA);
                    posY = (Actor.tmpBoxA[1] / 16 << 4) + 16 - 1 << 8;
                    clearFlag(1241513984);
                    startAction(Anims.anims[28][2]);
                    return;
                }
            } else {
                // With no vertical input, a side key faces that way and starts anims[28][5], which
                // leads into anims[5][4]; with nothing pressed the climber stops.
                if (left || right) {
                    if (left) {
                        setFacing(-1);
                        clearFlag(1509949440);
                        startAction(Anims.anims[28][5]);
                        return;
                    }
                    clearFlag(1509949440);
                    setFacing(1);
                    startAction(Anims.anims[28][5]);
                    return;
                }
                moveDir = -1;
                velY = 0;
            }
            return;
        }
        // After anims[28][1] the player stands, unless flag 1207959552 was set, in which case it
        // goes back on the ladder bounds[3] + 1 pixels higher.
        if (actionId == Anims.anims[28][1]) {
            if (hasFlag(1140850688)) {
                clearFlag(1107296256);
                if (!hasFlag(1207959552)) {
                    setState(0);
                    startAction(Anims.anims[0][0]);
                    return;
                }
                clearFlag(1207959552);
                setFlag(1342177280);
                startAction(Anims.anims[28][0]);
                posY -= bounds[3] + 1 << 8;
                attributes[0] = 1;
            }
        } else if (actionId == Anims.anims[28][2]) {
            if (hasFlag(1207959552)) {
                if (hasFlag(1140850688)) {
                    setFlag(1342177280);
                    attributes[0] = 1;
                    startAction(Anims.anims[28][0]);
                }
            } else if (hasFlag(1140850688)) {
                setState(0);
                startAction(Anims.anims[0][0]);
            }
        } else if (actionId == Anims.anims[28][4]) {
            attackTargets(100);
            if (velY > 0 && !Actor.hitLadder) {
                setState(6);
                setPoseOffset(Anims.anims[6][0], -1, 1);
            }
            if (Actor.hitSolid) {
                fillBounds(1, Actor.tmpBoxA);
                posY = (Actor.tmpBoxA[3] / 16 << 4) + 16 - 1 << 8;
                setState(0);
                startAction(Anims.anims[0][0]);
            }
        } else if (actionId == Anims.anims[28][5]) {
            startQueuedAction();
            if (hasFlag(1140850688)) {
                posY += bounds[3] << 8;
                setFlag(1107296256);
                startAction(Anims.anims[5][4]);
            }
        } else if (actionId == Anims.anims[5][4]) {
            startQueuedAction();
            if (hasFlag(1140850688)) {
                setState(6);
                clearFlag(1090519040);
                setPoseOffset(Anims.anims[6][0], -1, 1);
                return;
            }
            if (Actor.hitSolid) {
                clearFlag(1107296256);
                setState(7);
                startAction(Anims.anims[7][0]);
            }
            if (Actor.hitLadder) {
                setState(28);
                setFlag(1342177280);
                attributes[0] = 1;
                startAction(Anims.anims[28][0]);
                posX = Actor.dropX;
                posY = Actor.dropY - (bounds[3] - bounds[1] << 8);
            }
        } else if (actionId == Anims.anims[28][6]) {
            if (hasFlag(1140850688)) {
                startAction(Anims.anims[28][0]);
            }
        } else if (actionId == Anims.anims[28][3]) {
            attackTargets(0);
            if (hasFlag(1140850688)) {
                startAction(Anims.anims[28][0]);
            }
        }
    }

    /**
     * Draws the current frame at the position minus the camera, passing hasFlag(-2147483647) for
     * orientation, then the attached effects at the same screen point; nothing is drawn while
     * animId is negative.
     */
    final void render(Graphics graphics) {
        if (animId < 0) {
            return;
        }
        Animation animation = GameWorld.animations[animId];
        int screenX = (posX >> 8) - GameWorld.cameraX;
        int screenY = (posY >> 8) - GameWorld.cameraY;
        animation.draw(graphics, actionId, frameIndex, screenX, screenY, hasFlag(-2147483647), null);
        renderEffects(graphics, screenX, screenY, hasFlag(-2147483647));
    }

    // Key bit for the facing direction (forward) or the opposite one.
    private int directionBit(boolean forward) {
        // With flag -2147483647 clear, forward gives 8 and backward 4; with it set the two swap.
        if (forward ^ hasFlag(-2147483647)) {
            return 8;
        }
        return 4;
    }

    /**
     * Supplies no per-frame hit boxes; attackTargets uses fillBounds(2) for its hit area.
     */
    public final byte[][] getHitBoxes() {
        return null;
    }

    /**
     * Parent requests by code i: 1 attaches the actor (unless in anims[5][0]) and may start
     * grabbing it in state 26; 2 detaches and stops it; 3 attaches and, for actors with ability 4,
     * stores their posX in tileScratchA; 4 detaches and moves once.
     */
    final void handleTargetAction(int i, Actor actor) {
        switch (i) {
            case 1:
                if (parent == null || !parent.equals(actor)) {
                    if (actionId != Anims.anims[5][0]) {
                        parent = actor;
                        resetSlide();
                    }
                }
                if (actor == null || !isFacing(actor)) {
                    return;
                }
                // Grabbing needs the player facing an actor with ability 16 and a vertical gap
                // under 4 pixels: walking into it grabs with anims[26][0] when no wall is touched,
                // and standing still grabs with anims[26][1] on the attack key, after which input
                // is cleared.
                if ((state == 1 || state == 2) && actor.hasAbility(16)) {
                    if (Math.abs(posY - actor.posY) < 1024
                            && !Actor.hitWallAhead
                            && !Actor.hitWallBehind) {
                        setState(26);
                        startAction(Anims.anims[26][0]);
                        followTarget();
                    }
                } else if (state == 0
                        && actor.hasAbility(16)
                        && Input.pressed(16384)
                        && Math.abs(posY - actor.posY) < 1024) {
                    setState(26);
                    startAction(Anims.anims[26][1]);
                    followTarget();
                    Input.clear();
                }
                break;

            case 2:
                if (parent != null && parent.equals(actor)) {
                    parent.velX = 0;
                    parent = null;
                    if (state == 26) {
                        setState(0);
                        startAction(Anims.anims[0][0]);
                    }
                }
                break;

            case 3:
                if (parent == null || !parent.equals(actor)) {
                    if (actionId != Anims.anims[5][0]) {
                        parent = actor;
                        resetSlide();
                    }
                }
                if (parent != null && parent.hasAbility(4)) {
                    Actor.tileScratchA = parent.posX;
                }
                break;

            case 4:
                if (parent != null && parent.equals(actor)) {
                    parent = null;
                    move();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Moves the grabbed parent at the player's velX and places the player flush against the
     * parent's box: with flag -2147483647 set the player's left box edge goes to the parent's
     * right edge, otherwise its right edge to the parent's left. A wall ahead releases the parent
     * unless in anims[26][0] or [26][1].
     */
    private void followTarget() {
        if (parent == null) {
            // Log.check with false reports the missing parent; the method then does nothing.
            Log.check(false, "m_relativeMisc is null(in followBox())");
            return;
        }
        parent.velX = velX;
        parent.tryFindBounds(1, Actor.tmpBoxA);
        tryFindBounds(1, Actor.tmpBoxB);
        if (hasFlag(-2147483647)) {
            if (!Actor.hitWallAhead
                    || actionId == Anims.anims[26][1]
                    || actionId == Anims.anims[26][0]) {
                posX =
                        parent.posX
                                + ((Actor.tmpBoxA[2] - Actor.tmpBoxB[0]) << 8);
            } else {
                handleTargetAction(2, parent);
            }
        } else if (!Actor.hitWallAhead
                || actionId == Anims.anims[26][1]
                || actionId == Anims.anims[26][0]) {
            posX =
                    parent.posX
                            + ((Actor.tmpBoxA[0] - Actor.tmpBoxB[2]) << 8);
        } else {
            handleTargetAction(2, parent);
        }
    }

    /**
     * True when hitWallBehind is false; used before pulling a parent in state 26.
     */
    private static boolean isClearBehind() {
        if (!Actor.hitWallBehind) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks for a grabbable parent edge at the same pixel row; the result goes into tileScratchA
     * and tileScratchB, one pixel above the parent's box top at its near edge.
     */
    private boolean tryLedgeGrab() {
        // The column is 15 pixels beyond the box edge on the facing side, stepped one tile back
        // toward the player; rows run from as far above the box top as the box is tall down to its
        // bottom, e.g. box rows 3 to 5 scan rows 1 to 5, and any tile of type 10 refuses the grab.
        int i = ((posX >> 8) + (getFacing() == -1 ? bounds[0] - 15 : bounds[2] + 15)) / 16;
        i += getFacing() == -1 ? 1 : -1;
        int j = ((posY >> 8) + bounds[3]) / 16;
        int l = ((posY >> 8) + bounds[1]) / 16;
        for (int j1 = l - (j - l); j1 <= j; j1++) {
            if (TileMap.tileAt(i, j1) == 10) {
                return false;
            }
        }

        if (parent != null && parent.hasAbility(16)) {
            parent.tryFindBounds(1, Actor.tmpBoxA);
            short[] box = Actor.tmpBoxA;
            // The player must stand to the parent's right when flag -2147483647 is set and to its
            // left otherwise.
            if (posY >> 8 == parent.posY >> 8) {
                if (hasFlag(-2147483647) && posX > parent.posX) {
                    Actor.tileScratchA = parent.posX + (box[2] << 8);
                    Actor.tileScratchB = (parent.posY + (box[1] << 8)) - 256;
                    return true;
                }
                if (!hasFlag(-2147483647) && posX < parent.posX) {
                    Actor.tileScratchA = parent.posX + (box[0] << 8);
                    Actor.tileScratchB = (parent.posY + (box[1] << 8)) - 256;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts down comboTimer and, while it runs, picks the first pending row whose key for
     * comboStep was pressed this frame. Other pending rows stay only if they also match and have
     * steps left; comboTimer becomes -1 so no further choice is made until tryComboStep starts the
     * step.
     */
    private void advanceCombo() {
        if (comboTimer <= 0) {
            return;
        }
        comboTimer--;
        for (int i = 0; i < comboCount; i++) {
            if ((comboPending & 1 << i) != 0 && Input.pressed(comboMasks[i][comboStep])) {
                comboIndex = i;
                for (int j = 0; j < comboCount; j++) {
                    if (i != j && (comboPending & 1 << j) != 0
                            && (!Input.pressed(comboMasks[j][comboStep])
                            || comboStep >= comboMasks[j].length - 1)) {
                        comboPending &= ~(1 << j);
                    }
                }
                comboTimer = -1;
                break;
            }
        }
    }

    /**
     * Starts the combo step chosen by advanceCombo. A hit since the last step adds 11 to stats[6];
     * past stats[7] the gauge becomes a bomb and restarts at 0 while bombCount is below 2, else it
     * stays full. E.g. 95 of 100 plus 11 overflows and, with one bomb held, gives a second bomb
     * and 0.
     */
    private boolean tryComboStep() {
        if (comboIndex < 0) {
            return false;
        }
        if (hasFlag(1073807360)) {
            if (stats[6] + 11 > stats[7]) {
                if (GameWorld.bombCount < 2) {
                    GameWorld.bombCount++;
                    stats[6] = 0;
                } else {
                    stats[6] = stats[7];
                }
            } else {
                stats[6] += 11;
            }
        }
        // After the opener a step only follows a hit; without one false is returned and update
        // returns the player to idle.
        if (!hasFlag(1073807360) && comboStep != 0) {
            return false;
        }
        startAction(comboKeys[comboIndex][comboStep]);
        comboTimer = 10;
        // After the third step of a row comboStep reaches 3 and the row leaves comboPending.
        if (++comboStep >= comboKeys[comboIndex].length) {
            comboPending &= ~(1 << comboIndex);
        }
        comboIndex = -1;
        return true;
    }

    /**
     * Turns the attack key into an attack: a press next to a target facing away starts state 9,
     * otherwise combo row 0 restarts. Example: choice 1 sets comboPending to 1 and comboStep to 0,
     * advanceCombo sees 16384 pressed and picks row 0, and tryComboStep starts comboKeys[0][0] =
     * 40 with comboStep becoming 1.
     */
    private void checkAttackInput() {
        if (Input.pressed(16384) || Input.held(16384)) {
            tryFindBounds(1, Actor.tmpBoxA);
            short[] bbox = Actor.tmpBoxA;
            int choice = -1;
            // Holding the key without a fresh press leaves choice at -1, so nothing starts.
            if (Input.pressed(16384)) {
                // 2 when an enemy facing away is in reach, otherwise 1
                choice = primaryTarget != null
                        && !primaryTarget.isFacing(this)
                        && primaryTarget.overlapsArea(posX, posY, bbox, 16)
                        && isFacing(primaryTarget)
                        || secondaryTarget != null
                        && !secondaryTarget.isFacing(this)
                        && secondaryTarget.overlapsArea(posX, posY, bbox, 16)
                        && isFacing(secondaryTarget)
                        ? 2
                        : 1;
            }
            if (choice == 1) {
                setState(8);
                comboTimer = 10;
                comboIndex = -1;
                comboPending = 0;
                comboPending |= 1;
                comboStep = 0;
                advanceCombo();
                tryComboStep();
                // The first available target is turned to face the player.
                if (primaryTarget != null) {
                    primaryTarget.faceTowards(this);
                } else if (secondaryTarget != null) {
                    secondaryTarget.faceTowards(this);
                }
            } else if (choice == 2) {
                setState(9);
                startAction(Anims.anims[9][0]);
            }
        }
        // A press still in state 2 starts anims[8][5]; otherwise key 16 may start the special at a
        // cost of 20 of stats[4] under the same shield rule as state 10.
        if (Input.pressed(16384) && state == 2) {
            setState(8);
            startAction(Anims.anims[8][5]);
        } else if (Input.pressed(16)
                && (stats[4] >= 20 && shieldCount > 0 || stats[4] > 20 && shieldCount == 0)) {
            setState(8);
            startAction(Anims.anims[8][8]);
            stats[4] -= 20;
        }
    }

    /**
     * Picks the resting state from the tiles around the idle pose: anims[0][0] starts first so
     * fillBounds measures that pose, then something above keeps the player in state 4 with
     * stateTimer 5, state 2 settles through state 3, and any other state goes to idle.
     */
    final void returnToIdle() {
        if (state == 12) {
            setPoseOffset(Anims.anims[0][0], 8, -1);
        }
        startAction(Anims.anims[0][0]);
        fillBounds(1, Actor.tmpBoxA);
        Actor.scanTiles(Actor.tmpBoxA, getFacing());
        if (Actor.hitAbove) {
            setState(4);
            startAction(Anims.anims[4][0]);
            stateTimer = 5;
        } else if (state == 2) {
            setState(3);
            startAction(Anims.anims[3][0]);
        } else {
            setState(0);
            startAction(Anims.anims[0][0]);
        }
    }

    /**
     * Keys 256 and 512 enter state 4 with anims[4][1], started while facing -1 for 256 and 1 for
     * 512; the facing is switched for the start and then restored, with updateBounds. Nothing
     * happens when setState(4) refuses.
     */
    private void tryDashInput() {
        boolean flag1 = Input.pressed(256);
        boolean flag2 = Input.pressed(512);
        if ((flag1 || flag2) && setState(4)) {
            if (flag2 && getFacing() == 1) {
                startAction(Anims.anims[4][1]);
                setFacing(1);
            } else if (flag2 && getFacing() == -1) {
                setFacing(1);
                startAction(Anims.anims[4][1]);
                setFacing(-1);
                updateBounds();
            }
            if (flag1 && getFacing() == 1) {
                setFacing(-1);
                startAction(Anims.anims[4][1]);
                setFacing(1);
                updateBounds();
            } else if (flag1 && getFacing() == -1) {
                startAction(Anims.anims[4][1]);
            }
        }
    }

    /**
     * Sums the non-negative data[2] counts of every backpack entry and of storage entries whose
     * kind is not 1; both add methods refuse new items once this exceeds 5000.
     */
    private int countBackpackWeight() {
        short i = 0;
        Enumeration items = backpackItems.keys();
        while (items.hasMoreElements()) {
            String key = (String) items.nextElement();
            Item item = (Item) backpackItems.get(key);
            short weight = item.data[2];
            if (weight >= 0) {
                i += weight;
            }
        }
        short j = i;
        i = 0;
        items = storageItems.keys();
        while (items.hasMoreElements()) {
            String key = (String) items.nextElement();
            Item item = (Item) storageItems.get(key);
            if (item.kind() != 1) {
                short k = item.data[2];
                if (k >= 0) {
                    i += k;
                }
            }
        }
        return j + i;
    }

    /**
     * Adds one unit: the first entry Item.tryStack accepts has its count raised, otherwise the new
     * item's count is raised by one and it is stored under String.valueOf(data[3]), replacing any
     * entry with that key. Returns false only when the total is over 5000.
     */
    public final boolean addItemToBackpack(Item newItem) {
        if (countBackpackWeight() > 5000) {
            return false;
        }
        Enumeration keys = backpackItems.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Item item = (Item) backpackItems.get(key);
            if (Item.tryStack(item, newItem)) {
                item.data[2]++;
                return true;
            }
        }

        newItem.data[2]++;
        backpackItems.put(String.valueOf(newItem.data[3]), newItem);
        return true;
    }

    /**
     * Scans the keys and compares them as integers, returning the matching Item or null when none
     * equals entryId.
     */
    public final Item findBackpackItem(int entryId) {
        for (Enumeration enumeration = backpackItems.keys(); enumeration.hasMoreElements(); ) {
            String key = (String) enumeration.nextElement();
            if (Integer.parseInt(key) == entryId) {
                return (Item) backpackItems.get(key);
            }
        }
        return null;
    }

    /**
     * Lowers a stack by amount and deletes the entry when the result is 0 or less: 3 minus 2
     * leaves 1, 3 minus 3 removes it. Returns false for a negative id or a missing entry.
     */
    public final boolean removeBackpackItem(int entryId, int amount) {
        if (entryId < 0) {
            return false;
        }
        Item item = (Item) backpackItems.get(String.valueOf(entryId));
        if (item != null) {
            int newCount = item.data[2] - amount;
            if (newCount > 0) {
                item.data[2] = (short) newCount;
            } else {
                backpackItems.remove(String.valueOf(entryId));
            }
            return true;
        }
        return false;
    }

    // Stat difference between the given item and the one equipped in its slot.
    public final short[] getEffectiveStats(Item item) {
        // Item kinds 0 to 4 map to equipment slots stats[20] to stats[24]; other kinds, or a slot
        // whose id matches no backpack entry, return the item's own stats.
        int slot = -1;
        switch (item.kind()) {
            case 0:
                slot = 20;
                break;
            case 1:
                slot = 21;
                break;
            case 2:
                slot = 22;
                break;
            case 3:
                slot = 23;
                break;
            case 4:
                slot = 24;
        }

        short[] itemStats = item.getStats();
        if (slot != -1) {
            Item equipped;
            if ((equipped = (Item) backpackItems.get(String.valueOf(stats[slot]))) == null) {
                return itemStats;
            }

            short[] equippedStats = equipped.getStats();
            short[] diff = new short[itemStats.length];

            // E.g. item stats {12, 3} against equipped {8, 5} give {4, -2}.
            for (int i = 0; i < equippedStats.length; ++i) {
                diff[i] = (short) (itemStats[i] - equippedStats[i]);
            }

            return diff;
        } else {
            return itemStats;
        }
    }

    /**
     * Equips a backpack entry: it refuses when stats[19] is below item.getRequirement(2),
     * subtracts the stats of the item in that kind's slot and empties the slot, then stores
     * entryId and adds the new item's stats, with clampStats after each change. Swapping a +8 item
     * for a +12 one leaves that stat 4 higher.
     */
    public final boolean equipItem(int entryId) {
        Item item = (Item) backpackItems.get(String.valueOf(entryId));
        if (stats[19] < item.getRequirement(2)) {
            return false;
        }
        int i = -1;
        switch (item.kind()) {
            case 0:
                i = 20;
                break;
            case 1:
                i = 21;
                break;
            case 2:
                i = 22;
                break;
            case 3:
                i = 23;
                break;
            case 4:
                i = 24;
        }

        // The old item's slot is recomputed from its own kind and only its non-zero stats are
        // subtracted.
        if (stats[i] != -1) {
            short equippedId = stats[i];
            Item equipped = (Item) backpackItems.get(String.valueOf(equippedId));
            int slot = -1;
            switch (equipped.kind()) {
                case 0:
                    slot = 20;
                    break;
                case 1:
                    slot = 21;
                    break;
                case 2:
                    slot = 22;
                    break;
                case 3:
                    slot = 23;
                    break;
                case 4:
                    slot = 24;
            }

            stats[slot] = -1;
            short[] oldBonus = equipped.getStats();

            for (int statIndex = 0; statIndex < oldBonus.length; ++statIndex) {
                if (oldBonus[statIndex] != 0) {
                    stats[statIndex] -= oldBonus[statIndex];
                }
            }

            clampStats();
        }

        stats[i] = (short) entryId;
        short[] bonus = item.getStats();

        for (int itemIndex = 0; itemIndex < bonus.length; ++itemIndex) {
            if (bonus[itemIndex] != 0) {
                stats[itemIndex] += bonus[itemIndex];
            }
        }

        clampStats();
        return true;
    }

    private boolean equipItemEntry(Item item) {
        return equipItem(item.data[3]);
    }

    /**
     * Same stacking rule as addItemToBackpack but into storageItems; the 5000 limit counts
     * backpack and storage together.
     */
    public final boolean addToStorage(Item item) {
        if (countBackpackWeight() > 5000) {
            return false;
        }
        Enumeration keys = storageItems.keys();
        while (keys.hasMoreElements()) {
            String key = ((String) keys.nextElement());
            Item stored = (Item) this.storageItems.get(key);
            if (Item.tryStack(stored, item)) {
                stored.data[2]++;
                return true;
            }
        }

        item.data[2]++;
        this.storageItems.put(String.valueOf(item.data[3]), item);
        return true;
    }

    /**
     * Consumes one unit: its stats are added to the player's and stay there, clampStats runs, and
     * the entry is removed when its count reaches 0. Returns false when the count is already 0 or
     * less.
     */
    public final boolean takeFromStorage(int index) {
        Item storage = (Item) storageItems.get(String.valueOf(index));
        if (storage.data[2] > 0) {
            storage.data[2]--;

            short[] bonus = storage.getStats();

            for (int statIndex = 0; statIndex < bonus.length; ++statIndex) {
                if (bonus[statIndex] != 0) {
                    this.stats[statIndex] += bonus[statIndex];
                }
            }

            this.clampStats();
            if (storage.data[2] <= 0) {
                this.storageItems.remove(String.valueOf(index));
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes amount units, deleting the entry at 0 or below, without applying any stats; it
     * returns true whenever it completes.
     */
    public final boolean reduceStorageItem(int index, int amount) {
        Item item = (Item) this.storageItems.get(String.valueOf(index));
        int remaining = item.data[2] - amount;
        if (remaining > 0) {
            item.data[2] = (short) remaining;
        } else {
            this.storageItems.remove(String.valueOf(index));
        }

        return true;
    }

    /**
     * levelRewards rows are (skill id, required level) pairs checked against stats[19]. A matching
     * slot whose count is 0 rises to 1 and takes skillLevels[slot][0] as data[1]; since only zero
     * counts qualify, a call moves each slot at most from 0 to 1.
     */
    private void learnLevelSkills() {
        short[] data = GameTables.levelRewards[this.extraAttr];

        for (int kind = 0; kind < data.length; kind += 2) {
            if (this.stats[19] >= data[kind + 1]) {
                for (int slot = 0; slot < GameTables.skillLevels.length; ++slot) {
                    if (GameTables.skillLevels[slot][0] == data[kind] && this.slotItems[slot].data[2] == 0) {
                        Item loot = this.slotItems[slot];

                        if (loot.data[2] < GameTables.skillLevels[slot].length) {
                            ++loot.data[2];
                            if (loot.kind() == 2) {
                                short[] oldBonus = loot.getStats();
                                loot.data[1] = GameTables.skillLevels[slot][loot.data[2] - 1];
                                short[] newBonus = loot.getStats();
                                if (loot.data[2] > 1) {
                                    for (int i = 0; i < newBonus.length; ++i) {
                                        newBonus[i] -= oldBonus[i];
                                    }
                                }
                            } else {
                                loot.data[1] = GameTables.skillLevels[slot][loot.data[2] - 1];
                            }
                        }
                    }
                }
            }
        }
    }

    // Each stat grows by a cubic polynomial of the level (coefficients in hundredths).
    private void setLevel(short level, boolean rebuild) {
        // Stores the level in stats[19], then for the first 12 stats adds (a*L^3 + b*L^2 + c*L +
        // d)/100 from statTable[extraAttr], skipping all-zero rows. E.g. 0, 50, 200, 1000 at level
        // 3 add (450 + 600 + 1000)/100 = 20. Growth is added to current values, so a second call
        // stacks.
        this.stats[19] = level;

        for (int statIndex = 0; statIndex < 12; ++statIndex) {
            short[] coefficients = GameTables.statTable[this.extraAttr][statIndex];
            short used;
            if (coefficients[0] == 0 && coefficients[1] == 0 && coefficients[2] == 0 && coefficients[3] == 0) {
                used = 0;
            } else {
                used = 1;
            }

            if (used != 0) {
                this.stats[statIndex] += (short) ((coefficients[0] * level * level * level + coefficients[1] * level * level + coefficients[2] * level + coefficients[3]) / 100);
            }
        }

        // Refills stats[4] and stats[6] to stats[5] and stats[7] after the growth.
        this.stats[4] = this.stats[5];
        this.stats[6] = this.stats[7];
    }
}
