/*
 * Actors keep their position and velocity in fixed point with 8 fractional bits, together with
 * animation playback state, collision boxes taken from the current animation frame, and a packed
 * flag word. An actor that is backed by level data reads and writes its own block in
 * GameWorld.attrData through actorIndex. move sweeps the body box through the TileMap grid and
 * leaves its pending displacement to be applied in phase 1. scanTiles then fills the static hit*
 * booleans, which every actor shares, so they hold only until the next scan. Scripted tracks,
 * melee hand-off through stateBytes, and a pool of 20 effects build on the same state.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Actor {


	Actor parent;
	int index;
	int actorIndex;
	int classId;
	int group;
	int extraAttr;
	/**
	 * Used by getAttr when actorIndex is negative; while it stays below zero, such actors read
	 * every attribute as 0.
	 */
	private int sourceIndex = -1;
	public boolean active;


	/**
	 * Fixed point: the pixel coordinate is posX >> 8, and setPosition stores x << 8.
	 */
	int posX;
	int posY;
	int homeX;
	int velX;
	int velY;
	int accelX;
	int accelY;
	int maxHealth;
	int stateTimer;
	int state;
	int animId;
	int actionId;
	int frameIndex;
	int frameTick;
	/**
	 * Slots 0-3 hold the body box (left, top, right, bottom) relative to the position, and slots
	 * 4-7 hold the second animation box. Slots 8 and 9 hold the front and back edges (right and
	 * left when facing right), and slots 10 and 11 hold the horizontal and vertical centres.
	 */
	short[] bounds = new short[12];
	
	/**
	 * Shared scratch boxes, overwritten by every overlap test, so a caller must use a result
	 * before the next test runs.
	 */
	static short[] tmpBoxA = new short[4];
	static short[] tmpBoxB = new short[4];
	
	int[] attributes = new int[23];
	/**
	 * stats[4] is reduced by applyDamage and kept in [0, stats[5]] by clampStats, stats[6] is kept
	 * in [0, stats[7]], and stats[30] and stats[31] mirror state and lastState.
	 */
	public short[] stats=new short[32];
	
	int invincibleTimer;
	int lastState;
	/**
	 * Extra duration units added to the current frame's hold time, set from stateBytes[3] to stall
	 * an animation after a hit.
	 */
	private byte subFrame;
	        
	/**
	 * Flag word read through hasFlag, setFlag and clearFlag, which mask the argument with
	 * 0x3fffffff, so constants with bit 31 set still address only the low 30 bits.
	 */
	int stateFlags;
	int routeIndex;
	int keyIndex = 0;
	
    /**
     * Displacement worked out by move and added to the position only in phase 1.
     */
    private int pendingDx;
    private int pendingDy;
    private short[] curBox = new short[4];
    /**
     * Limits used by sweepTiles while clamped is true; resetCollision widens them to +/-32767.
     */
    private short[] clampBox = new short[4];
    private boolean clamped;
    /**
     * Bit 0x1000000 enables the tile sweep, 1 probes for ground while velY is 0, 16 scales a
     * blocked move proportionally, 8 stops at a ledge, and 32 suppresses integration.
     */
    int moveFlags;
    int slideX;
    private int carryX;
    /**
     * Bits set during move: 1 for the ground probe, 2 for a ledge stop, 4 and 8 for horizontal and
     * vertical blocks, 0x40 and 0x80 for slope direction, and 0x100 for the steeper slope kind.
     */
    private int hitFlags;
    private int[] prevBox = new int[4];
    private int[] oldBox = new int[4];
    private short[] nextBox = new short[4];
    /**
     * Indexed by box side: a left or top edge snaps to the first pixel past the blocking tile,
     * (tile + 1) * 16, and a right or bottom edge snaps to the last pixel before it, tile * 16 -
     * 1.
     */
    private static final short[] cornerPush = {1, 1, 0, 0};
    private static final short[] cornerPull = {0, 0, -1, -1};
    /**
     * Bit t set means tile type t blocks vertical movement (blockMask) or horizontal movement
     * (pushMask); sweepTiles rewrites bit 1 of pushMask for each tile it tests.
     */
    private static int blockMask = 0x38C80;
    private static int pushMask = 0x18C00;
    /**
     * Results of the last scanTiles call, shared by all actors and reset to false at the start of
     * each scan.
     */
    static boolean hitHazard;
    static boolean hitWallAhead;
    static boolean hitWallAheadTop;
    static boolean hitWallBehind;
    static boolean hitAbove;
    static boolean hitSolid;
    static boolean hitSolidCentre;
    static boolean hitSolidFront;
    static boolean hitSolidBack;
    static boolean hitWallAheadFoot;
    static boolean hitDrop;
    static int dropX;
    static int dropY;
    static int tileScratchA;
    static int tileScratchB;
    static boolean hitSlope;
    static boolean hitCeilTile;
    static boolean hitLadder;
    static int slopeX;
    static int slopeY;
    static int slopeDir;
    static boolean hitCorner;
    static int wallX;
    static boolean hitSpecial;
    static boolean hitBlockedSide;
    static boolean hitSpecial2;
    static boolean spawnFlag;
    
    /**
     * Filled by collideWith: -1 means no contact and 10 means contact on that side.
     */
    private byte hitLeft;
    private byte hitCeiling;
    private byte hitRight;
    private byte hitFloor;
	

    /**
     * Counter behind hasElapsed; -1 makes the next call start counting from zero, and setState
     * sets it that way.
     */
    private int tickCounter= -1;
    public byte[][] hitBoxes;
    public byte[][] hurtBoxes;
	
	public short attackDamage;
	public short armor=0;
	public byte[] effectBytes;
	
	public boolean finished;
	public static final byte[] dropTypes = {2, 3, 8, 9, 7};
	
	/**
	 * Packed camera parameters read by applyPhysics; the low byte and byte 1 fall back to
	 * tileFlagsB when tileFlagsA leaves them zero.
	 */
	int tileFlagsA;
	int tileFlagsB;
	
	
	 static int cameraLockX;
	    static int cameraLockY;
	    /**
	     * Horizontal pixel limits enforced by clampToScroll.
	     */
	    public static int scrollMinX;
	    public static int scrollMaxX;


	/**
	 * Returns the actor to a fresh motion state and derives its maximum health from its class.
	 */
	void reset() {
		velX = 0;
		velY = 0;
		accelX = 0;
		accelY = 0;
		invincibleTimer = 0;
		maxHealth = GameWorld.classMaxHealth[this.classId];

		stateTimer = 0;
		// Bit 0x01000000 must be set before startAction below, or the action's starting velocity
		// and acceleration would not be loaded.
		setFlag(1090519040);
		homeX = posX;

		// Resets all 23 script attributes, so attributes[0] becomes 0 rather than -1.
		for (int i = 0; i < attributes.length; i++) {
			attributes[i] = 0;
		}

		routeIndex = -1;
		parent = null;
		startAction(actionId);
		GameWorld.registerActor(this);
		setFlag(1074266112);
	}

	/**
	 * A non-negative index means the actor is already live, so a second activation is refused.
	 */
	final boolean activate(int index, int actorIndex, boolean respawn) {
		if (this.index >= 0) {
			return false;
		}

		this.actorIndex = actorIndex;
		if (this.actorIndex >= 0) {
			// Attribute 2 holds the persisted flags written by deactivate.
			this.stateFlags = this.getAttr(2);

			if (!respawn) {
				// Bit 1 is set by deactivate and saved to attribute 2, so a data actor that was
				// removed stays gone unless the caller asks for a respawn.
				if (this.hasFlag(-2147483646)) {
					return false;
				}
			}
			this.classId = this.getAttr(0);
			// Attributes 8 and 9 are pixel coordinates, shifted into fixed point.
			this.posX = this.getAttr(8) << 8;
			this.posY = this.getAttr(9) << 8;
			this.group = this.getAttr(5);
			this.extraAttr = this.getAttr(14);
			this.animId = GameWorld.classAnimIds[this.classId];
			this.actionId = this.getAttr(7);
			this.state = this.getAttr(3);
		} else {
			// Actors without level data start from this fixed flag word, stored unmasked.
			this.stateFlags = -2147483636;
		}

		this.index = index;
		return true;
	}

	final void unlink() {
		// Clears the player's references to this actor so that neither points at it after it
		// leaves.
		if (GameWorld.player.parent == this) {
			GameWorld.player.parent = null;
		}
		if (GameWorld.player.primaryTarget == this) {
			GameWorld.player.primaryTarget = null;
		}
		if (parent != null) {
			parent = null;
		}
	}

	// Mirrors the collision boxes horizontally and turns the actor around.
	final void mirror() {
		// The shift adds (left + right) pixels, which keeps the world box in place as it flips.
		// For example, left -4, right 10 and x 100 give a box from 96 to 110; x becomes 106 and
		// the new box, from -10 to 4, again covers 96 to 110.
		short left = bounds[0];
		short right = bounds[2];
		posX += left + right << 8;
		setBound(0, -right);
		setBound(2, -left);
		short front = bounds[8];
		short back = bounds[9];
		setBound(8, -front);
		setBound(9, -back);
		short hitLeftEdge = bounds[4];
		short hitRightEdge = bounds[6];
		setBound(4, -hitRightEdge);
		setBound(6, -hitLeftEdge);
		setFacing(-getFacing());
		velX = -velX;
		accelX = -accelX;
	}

	/**
	 * Refused while invincible or once stats[4] is already zero or below; the value may go
	 * negative until clampStats floors it.
	 */
	boolean applyDamage(int amount) {
		if (invincibleTimer > 0 || this.stats[4] <= 0) {
			return false;
		} else {
			this.stats[4] -= amount;
			this.setFlag(1074790400);
			return true;
		}
	}

	/**
	 * Tests this actor's second box (bounds 4-7) against the other's body box; a null other gives
	 * false.
	 */
	final boolean overlaps(Actor other) {
		if (other != null) {
			fillBounds(2, tmpBoxA);
			other.fillBounds(1, tmpBoxB);
			return DrawUtil.rectsOverlap(tmpBoxA, tmpBoxB);
		}
		return false;
	}

	boolean setState(int newState) {
		if (newState == -1) {
			return false;
		}
		// Restarts hasElapsed and stateTimer so that any timing in the new state counts from its
		// own start.
		tickCounter = -1;
		writeAttr(actorIndex, (short) 3, newState);
		lastState = this.state;
		this.state = newState;
		stats[30] = (short) this.state;
		stats[31] = (short) lastState;
		stateTimer = 0;
		return true;
	}

	final boolean release() {
		if (index < 0) {
			return false;
		}
		// Keeps the actor alive while a script runs and it follows a route, or while flag bit 8 is
		// set.
		if (GameWorld.focusId >= 0 && routeIndex >= 0) {
			return false;
		}
		if (hasFlag(-2147483392)) {
			return false;
		}
		index = -1;
		return true;
	}

	
	
	final void deactivate(boolean deferred) {
		if (this.index < 0) {
			return;
		}

		// Sets bit 7 and bit 1, and clears bit 8 so that release no longer holds the actor.
		setFlag(-2147483520);
		clearFlag(-2147483392);
		setFlag(-2147483646);
		velX = 0;	

		if (actorIndex >= 0) {
			// Only the low byte and bits 28-29 are persisted, including bit 1, which activate
			// checks.
			setAttr((short) 2, stateFlags & 0x300000ff);
		}

		int oldIndex = this.index;
		// The successor is read before the actor is unlinked, so a list walk whose cursor points
		// here can continue from it.
		int listNext = GameWorld.nextIndex[oldIndex];
		Actor self = GameWorld.actorAt(this.index);
        if (self != null)
        {
          this.unlink();
          if (GameWorld.cursorIndex == oldIndex)
            GameWorld.cursorIndex = listNext;
        }

		setAttr((short) 2, stateFlags & 0x300000ff);
	}
	


	abstract void update();

	abstract void render(Graphics g);


	final boolean hasFlag(int flag) {
		// Every bit of the masked argument must be set. For example, -2147483647 (0x80000001)
		// masks to 1, so it tests bit 0, which is the facing flag.
		int m = flag & 0x3fffffff;
		return (stateFlags & m) == m;
	}

	final void setFlag(int flag) {
		stateFlags |= flag & 0x3fffffff;
	}

	final void clearFlag(int flag) {
		stateFlags &= ~(flag & 0x3fffffff);
	}

	final boolean hasAbility(int ability) {
		// True when any bit of the argument appears in the class's flag entry.
		return (GameWorld.classFlags[this.classId] & ability) != 0;
	}

	final void setAttr(short attrIndex, int value) {
		// Actors without level data have no attribute block, so the write is skipped.
		if (this.actorIndex < 0) {
			return;
		}
		if (this.actorIndex >= 0) {
			// Only the low 8 bits of the index select a slot within this actor's block.
			GameWorld.attrData[(attrIndex & 0xff) + GameWorld.attrOffsets[this.actorIndex]] = (short) value;
		}
	}

	final void startScriptOnTouch() {
		// The trigger area is the box stored in this actor's attributes 10-13, not its current
		// animation box, and the player must have stats[4] above zero.
		if (touchesAt(GameWorld.player) && GameWorld.player.stats[4] > 0) {
			// Only one script actor runs at a time, so a different one loses its route and is
			// deactivated first.
			if (GameWorld.scriptActor != null && GameWorld.scriptActor != this) {
				GameWorld.scriptActor.routeIndex = -1;
				GameWorld.scriptActor.deactivate(false);
			}
			// Bit 1 keeps this data actor from reactivating once the script has run, and
			// scriptFrame -1 makes the script start over.
			setFlag(-2147483646);
			GameWorld.focusId = GameWorld.scriptFor(actorIndex);
			GameWorld.scriptActorIndex = actorIndex;
			GameWorld.scriptActor = this;
			GameWorld.scriptFrame = -1;
		}
	}

	final void startScript() {
		// Same hand-off as startScriptOnTouch without the overlap test.
		if (GameWorld.player.stats[4] > 0) {
			if (GameWorld.scriptActor != null && GameWorld.scriptActor != this) {
				GameWorld.scriptActor.routeIndex = -1;
				GameWorld.scriptActor.deactivate(false);
			}
			setFlag(-2147483646);
			GameWorld.focusId = GameWorld.scriptFor(actorIndex);
			GameWorld.scriptActorIndex = actorIndex;
			GameWorld.scriptActor = this;
			GameWorld.scriptFrame = -1;
		}
	}

	// Follows the keyframes of the current script track (9 bytes per key).
	final void followScript() {
		// Each key holds the frame number in bytes 0-1, the action in byte 2, x and y in bytes 4-5
		// and 6-7, and flags in byte 8. The loop walks keyIndex back or forward until scriptFrame
		// equals a key's frame or falls between two keys.
		byte[] track = GameWorld.scriptTracks[GameWorld.focusId][routeIndex];
		int keyCount = track.length / 9;
		int pos;
		while (true) {
			pos = keyIndex * 9;
			byte keyFlags = track[pos + 8];
			if (GameWorld.scriptFrame == GameWorld.toShort(track[pos], track[pos + 1])) {
				// Key effects fire only on every third scriptTick, which matches the three ticks
				// per script frame used in the interpolation below.
				if (GameWorld.scriptTick % 3 == 0) {
					// Key flag 2 clears bit 3 of the actor flags, and any other value sets it; key
					// flag 1 sets the facing-left bit.
					if ((keyFlags & 2) == 2) {
						clearFlag(-2147483640);
					} else {
						setFlag(-2147483640);
					}
					if ((keyFlags & 1) == 1) {
						setFlag(-2147483647);
					} else {
						clearFlag(-2147483647);
					}
					if ((keyFlags & 8) == 8) {
						// Key flag 8 ends the route while leaving the actor live; key flag 4 also
						// removes it unless it owns the script.
						routeIndex = -1;
						return;
					}
					if ((keyFlags & 4) == 4 && actorIndex != GameWorld.scriptActorIndex) {
						routeIndex = -1;
						deactivate(false);
						return;
					}
					int action = track[pos + 2] & 0xff;
					posX = GameWorld.toShort(track[pos + 4], track[pos + 4 + 1]) << 8;
					posY = GameWorld.toShort(track[pos + 6], track[pos + 6 + 1]) << 8;
					// Class 1 reads the action byte as a script command as well as an animation
					// action.
					if (classId == 1) {
						if (action == 1) {
							GameWorld.setScriptMode(true);
						} else if (action == 2) {
							GameWorld.setScriptMode(false);
						} else if (action == 3) {
							GameWorld.scriptState = 0;
						} else if (action == 7) {
							GameWorld.dialog = null;
						}
						if (action == 9) {
							GameWorld.setScriptOption(1);
						} else if (action == 10) {
							GameWorld.setScriptOption(2);
						} else if (action == 11) {
							GameWorld.setScriptOption(0);
						} else if (action == 12) {
							GameWorld.scriptFlag = false;
						} else if (action == 13) {
							GameWorld.scriptFlag = true;
						} else if (animId == 3) {
							GameWorld.endScript();
						}
					}
					startAction(action);
				}
				break;
			}
			// Stops searching once past the last key, or when the frame lies strictly between this
			// key and the next.
			if (GameWorld.scriptFrame > (GameWorld.toShort(track[track.length - 9], track[track.length - 9 + 1]) & 0xffff)
					|| GameWorld.scriptFrame > GameWorld.toShort(track[pos], track[pos + 1])
					&& GameWorld.scriptFrame < GameWorld.toShort(track[pos + 9], track[pos + 1 + 9])) {
				break;
			}
			if (GameWorld.scriptFrame < GameWorld.toShort(track[pos], track[pos + 1])) {
				keyIndex--;
				// Stepping back past the first key clears bit 3 and leaves the actor where it is.
				if (keyIndex < 0) {
					clearFlag(-2147483640);
					keyIndex = 0;
					return;
				}
				continue;
			}
			if (GameWorld.scriptFrame >= GameWorld.toShort(track[pos + 9], track[pos + 1 + 9])) {
				keyIndex++;
			}
		}
		// With no velocity of its own, the actor is placed by linear interpolation; otherwise it
		// moves by its own velocity.
		if (velX == 0 && velY == 0 && accelX == 0 && accelY == 0) {
			if (keyIndex < keyCount - 1) {
				// interpolate between this key and the next one
				short fromX = GameWorld.toShort(track[pos + 4], track[pos + 4 + 1]);
				// Positions in the track are pixels; the result is shifted into fixed point after
				// the lerp.
				short fromY = GameWorld.toShort(track[pos + 6], track[pos + 6 + 1]);
				short toX = GameWorld.toShort(track[pos + 4 + 9], track[pos + 4 + 9 + 1]);
				short toY = GameWorld.toShort(track[pos + 6 + 9], track[pos + 6 + 9 + 1]);
				// Worked example: a key at frame 10 with x 100 and the next key at frame 14 with x
				// 140 give a span of 12 ticks. At scriptTick 36, elapsed is 6 and x becomes 100 +
				// 40 * 6 / 12 = 120.
				int span = (GameWorld.toShort(track[pos + 9], track[pos + 1 + 9]) - GameWorld.toShort(track[pos], track[pos + 1])) * 3;
				int elapsed = GameWorld.scriptTick - GameWorld.toShort(track[pos], track[pos + 1]) * 3;
				posX = fromX + (toX - fromX) * elapsed / span << 8;
				posY = fromY + (toY - fromY) * elapsed / span << 8;
			}
			return;
		}
		// Velocity is updated before position, so a change in acceleration shows in the same tick.
		velX += scaleByMode(accelX);
		velY += scaleByMode(accelY);
		posX += scaleByMode(velX);
		posY += scaleByMode(velY);
	}


	final void resetSlide() {
		slideX = 0;
	}

	final boolean isKind(int kind) {
		return classId == kind;
	}

	final void setPosition(int x, int y) {
		posX = x << 8;
		posY = y << 8;
	}

	final void setPose(int group, int action, int flags) {
		// Flags are set before startAction so that they govern how the action begins, for instance
		// starting on the last frame. A non-negative frame then overrides the start frame.
		setFlag(flags);
		startAction(group);
		if (action != -1) {
			this.frameIndex = action;
		}
	}

	final int edgeDistance(Actor other) {
		// Picks the front edge (slot 8) or back edge (slot 9) of each actor by which way it faces
		// the other, then delegates to edgeX.
		return edgeX(this.isFacing(other) ? (short) 8 : (short) 9, other, other.isFacing(this) ? (short) 8 : (short) 9);
	}

	final boolean isFacing(Actor other) {
		// The XOR is negative when the offset and the facing have opposite signs. For example,
		// this actor at 100 facing +1 with the other at 200 gives -100 ^ 1 < 0, so the result is
		// true.
		return (((this.posX - other.posX) ^ this.getFacing()) < 0);
	}


	final void faceTowards(Actor other) {
		// Equal x positions pass 0, which leaves the facing unchanged.
		this.setFacing(other.posX - this.posX);
	}

	final void setFacing(int direction) {
		// Bit 0 set means facing left; a direction of 0 changes nothing.
		if (direction < 0) {
			this.setFlag(-2147483647);
		} else if (direction > 0) {
			this.clearFlag(-2147483647);
		}
	}

	final int getFacing() {
		return this.hasFlag(-2147483647) ? -1 : 1;
	}
	
	 static int flipSign(int value) {
	      // Returns 1 for zero and -1 for any other value.
	      return value == 0 ? 1 : -1;
	   }
	

	public final short getAttr(int varIndex) {
		if (this.actorIndex < 0) {
			int source = sourceIndex;
			if (source < 0) {
				return 0;
			}
			return GameWorld.attrData[(varIndex & 0xff) + GameWorld.attrOffsets[source]];
		}
		return GameWorld.attrData[(varIndex & 0xff) + GameWorld.attrOffsets[this.actorIndex]];
	}


	
    private void setBound(int attrIndex, int value) {
       this.bounds[attrIndex] = (short)value;
    }
    
    public final int getTimeScale() {
        // Returns the ticks added per update: 1 in the listed difficulty and class cases or in
        // slow mode, and 3 otherwise. Since frame lengths are stored times 3, a scale of 3 plays
        // at full speed and 1 at a third.
        if (GameWorld.difficulty == 1) {
           return 1;
        } else if (GameWorld.difficulty == 2) {
           if (this.classId != 0) {
              return 1;
           }
        } else if (GameWorld.difficulty == 0 && this.classId == 0) {
           return 1;
        }

        return GameWorld.slowMode ? 1 : 3;
     }

	final boolean advanceAndCheckEnd() {
		if (this.animId < 0 || (this.actionId < 0)) {
			return false;
		}

		// Advances one tick and reports whether the action just wrapped back to its first frame.
		Animation animation = GameWorld.animations[this.animId];
		this.frameTick +=this.getTimeScale();

		short offset = animation.actionIndex[this.actionId];

		try {
			// The frame length sits in bits 10-14 of the frame entry. For example, a length of 4
			// with subFrame 0 needs 12 ticks, which is 4 updates at scale 3.
			if (this.frameTick < (((animation.frameData[offset + (this.frameIndex << 1)] >> 10) & 0x1f) + subFrame) * 3) {
				return false;
			}
		} catch (Exception ea) {
			// An index error is only logged, and the frame still advances below.
			ea.printStackTrace();
			System.out.println("classID===" + this.classId + "&&&m_animationID=" + this.animId + "***m_actionID=" + this.actionId + "$$$m_actorID==" + this.actorIndex);
			System.out.println("m_actionSequenceID =" + this.frameIndex);
			System.out.println("offset =" + offset);
			System.out.println("count=" + animation.actionCounts[this.actionId]);
		}
		
		
		subFrame = 0;
		this.frameTick = 0;

		
		this.frameIndex++;
		// Bounds are refreshed on every frame change so that collision follows the new frame's
		// boxes.
		if (this.frameIndex < animation.actionCounts[this.actionId]) {  
			this.updateBounds();
			return false;
		}
		    this.frameIndex = 0;
			this.updateBounds();
		// Both values were just reset, so reaching this point always reports a wrap.
		if (this.frameIndex == 0 && this.frameTick == 0) {
			return true; 
		}
		return false;
	}
	
	
	final void updateBounds() {
		Animation animation = GameWorld.animations[this.animId];

		// Box kind 1 gives the body box and kind 2 the second box, both for the current frame.
		short[] boxA = animation.getBoxes((byte) 1, this.actionId, this.frameIndex); 
		short[] boxB = animation.getBoxes((byte) 2, this.actionId, this.frameIndex);

		this.setBound(1, boxA[1]);
		this.setBound(3, boxA[3]);
		this.setBound(5, boxB[1]);
		this.setBound(7, boxB[3]);
		// The arithmetic shift halves the sum and rounds toward negative infinity.
		this.setBound(11, boxA[1] + boxA[3] >> 1);
		

		// When facing left, horizontal edges are negated and swapped so that left stays below
		// right.
		if (this.getFacing() == -1) {
			this.setBound(0, -boxA[2]);
			this.setBound(2, -boxA[0]);
			this.setBound(4, -boxB[2]);
			this.setBound(6, -boxB[0]);

			this.setBound(8, -boxA[2]);
			this.setBound(9, -boxA[0]);
			this.setBound(10, -(boxA[2] + boxA[0] >> 1));
		} else {
			this.setBound(0, boxA[0]);
			this.setBound(2, boxA[2]);
			this.setBound(4, boxB[0]);
			this.setBound(6, boxB[2]);

			this.setBound(8, boxA[2]);
			this.setBound(9, boxA[0]);
			this.setBound(10, boxA[2] + boxA[0] >> 1);
		}
	}

	final void fillBounds(int ct, short[] out) {
		// ct 1 selects the body box and any other value selects the second box; the copy is offset
		// to the actor's pixel position.
		int base = (ct == 1) ? 0 : 4;
		System.arraycopy(bounds, base, out, 0, 4);
		DrawUtil.moveRect(out, posX >> 8, posY >> 8);
	}

	final void tryFindBounds(int ct, short[] out) {
		// Always copies the body box, relative to the actor and regardless of ct.
		System.arraycopy(bounds, 0, out, 0, 4);
	}

	static short[] loadAttributes(int actor, short[] outBuffer) {
		// Attributes 10-13 are the stored box that storeBox writes.
		System.arraycopy(GameWorld.attrData, GameWorld.attrOffsets[actor]
				+ 10, outBuffer, 0, 4);
		return outBuffer;
	}

	
	static void writeAttr(int actor, short v, int v2) {
		// Writes only when bit 0x4000 of the index is set; the low 8 bits select the slot.
		if ((v & 0x4000) == 0x4000) {
			GameWorld.attrData[(v & 0xff) + GameWorld.attrOffsets[actor]] = (short) v2;
		}
	}


	final boolean startAction(int group) {
		if (this.animId < 0 || group < 0) {
			return false;
		}

		// A new action clears any hit delay left from the previous one.
		this.subFrame = 0;

		Animation animation = GameWorld.animations[this.animId];

			this.actionId = group;

			// With bit 0x08000000 set, playback runs backward from the last frame. Bit 0x10000000
			// starts with a tick of -1, the held mode in updateAnimation.
			if (hasFlag(1207959552)) {
				this.frameIndex = animation.actionCounts[this.actionId] - 1;
			} else {
				this.frameIndex = 0;
			}
			if (this.hasFlag(1342177280)) {
				this.frameTick = -1;
			} else {
				this.frameTick = 0;
			}
			// Clears the finished bit 0x04000000 that updateAnimation raises at the end of an
			// action.
			this.clearFlag(1140850688);
			this.updateBounds();

		// Bit 0x01000000 loads the action's starting velocity and acceleration, 5 data bytes per
		// frame entry, each byte shifted into fixed point and mirrored when facing left. The bit
		// is set again below, so later starts reload velocity unless a caller clears it.
		if (this.hasFlag(1090519040)) {
			this.pendingDy = 0;
			this.pendingDx = 0;
			byte[] data = animation.data;
			int base_ = animation.frameStart[this.actionId] * 5;
			this.velX = (data[base_] << 8);
			this.velY = (data[base_ + 1] << 8);
			this.accelX = (data[base_ + 2] << 8);
			this.accelY = (data[base_ + 3] << 8);
			if (this.hasFlag(-2147483647)) {
				this.velX = -this.velX; 
				this.accelX = -this.accelX;
			}
		}
		this.setFlag(1090519040);
		return true;
	}

    final void updateAnimation() {
       if (this.animId >= 0 && this.actionId >= 0) {
          Animation animation = GameWorld.animations[this.animId];
          // Forward playback; the else branch runs frames in reverse.
          if (!this.hasFlag(1207959552)) {
        	  
             // While bit 0x10000000 is set the tick is frozen and the finished bit is raised, but
             // the comparison below still runs.
             if (!this.hasFlag(1342177280)) {
                this.frameTick +=this.getTimeScale();
            } else{
            	this.setFlag(1140850688);
            }
            
            short offset = animation.actionIndex[this.actionId];
            try {
				if (this.frameTick < (((animation.frameData[offset + (this.frameIndex << 1)] >> 10) & 0x1f)+subFrame )* 3) {
				    return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("classID==="+this.classId+ "&&&m_animationID="+this.animId+"***m_actionID="+this.actionId+"$$$m_actorID=="+this.actorIndex);
				System.out.println("m_actionSequenceID ="+this.frameIndex);
				System.out.println("offset ="+offset);
				System.out.println("count="+animation.actionCounts[this.actionId]);
			}
            
  
           subFrame = 0;
           this.frameTick = 0;
            this.frameIndex++;
            if (this.frameIndex < animation.actionCounts[this.actionId]) {  

               this.updateBounds();
            } else {
               // At the end of the action, the finished bit is raised. Bit 0x02000000 holds the
               // last frame, and otherwise playback loops to frame 0.
               this.setFlag(1140850688); 
               if (this.hasFlag(1107296256)) {
                  this.frameIndex--;
               } else {
                  this.frameIndex = 0;
                  this.updateBounds();
               }
            }
         } else {
            
            if (!this.hasFlag(1342177280)) {
            	this.frameTick +=this.getTimeScale();
            } else{
            	this.setFlag(1140850688);
            }
            
	           short offset = animation.actionIndex[this.actionId];
	           try {
					// Reverse playback ignores subFrame and does not reset it.
					if (this.frameTick < (((animation.frameData[offset+(this.frameIndex << 1)] >> 10) & 0x1f)*3)) {
					    return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("classID==="+this.classId+ "&&&m_animationID="+this.animId+"***m_actionID="+this.actionId+"$$$m_actorID=="+this.actorIndex);
					System.out.println("m_actionSequenceID ="+this.frameIndex);
					System.out.println("offset ="+offset);
					System.out.println("count="+animation.actionCounts[this.actionId]);
				}
	           this.frameTick = 0;

            this.frameIndex--;
            if (this.frameIndex >= 0) {  

               this.updateBounds();
            } else {
               this.setFlag(1140850688);
               // Going backward, bit 0x02000000 holds frame 0, and otherwise playback loops to the
               // last frame.
               if (this.hasFlag(1107296256)) {
                  this.frameIndex++;
               } else {
                  this.frameIndex = animation.actionCounts[this.actionId] - 1;
                  this.updateBounds();
               }
            }
          }
       }
    }

     
    final boolean touches(Actor other) {
        // Compares the body boxes of both actors at their current positions.
        this.fillBounds(1, tmpBoxA);
        other.fillBounds(1, tmpBoxB);
        return DrawUtil.rectsOverlap(tmpBoxA, tmpBoxB);
    }
    
    final boolean touchesAt(Actor other) {
        // Compares the other's live body box with this actor's stored trigger box.
        other.fillBounds(1, tmpBoxA);
        loadAttributes(actorIndex, tmpBoxB);
        return DrawUtil.rectsOverlap(tmpBoxA, tmpBoxB);
    }
     
     public final boolean overlapsActor(Actor other) {
		// Compares the two stored boxes, without regard to current positions.
		loadAttributes(actorIndex, tmpBoxA);
		loadAttributes(other.actorIndex, tmpBoxB);
		return DrawUtil.rectsOverlap(tmpBoxA, tmpBoxB);
		
	}
     
  
    public final void move() {
       // Without bit 0x1000000 there is no tile sweep, and the scaled velocity is used as it is.
       if ((this.moveFlags & 0x1000000) != 0) {
          this.fillBounds(1, this.curBox);
          this.hitFlags = 0;

          // A zero-width or zero-height box skips the sweep and keeps the previous pending
          // displacement.
          if (this.curBox[0] != this.curBox[2] && this.curBox[1] != this.curBox[3]) {
             // slideX adds a one-off push from attack, which is cleared after use.
             int moveX = this.velX + this.slideX;
             int moveY = this.velY;
             // While at rest with ground probing on, the actor probes 20 pixels down (1280 * 4 =
             // 20 << 8) to find the floor.
             if (this.velY == 0 && (this.moveFlags & 1) != 0) {
                 this.hitFlags |= 1;
                 moveY = 1280 * 4;
             }

             // The leading edges are chosen: left when moving left and right otherwise, top when
             // moving up and bottom otherwise.
             byte xAdjust = (byte)(moveX < 0 ? 0 : 2);
             byte yAdjust = (byte)(moveY < 0 ? 1 : 3);
             System.arraycopy(this.curBox, 0, this.nextBox, 0, 4);
             this.nextBox[xAdjust] = (short)(this.nextBox[xAdjust] + (moveX >> 8));
             this.nextBox[yAdjust] = (short)(this.nextBox[yAdjust] + (moveY >> 8));
             // sweepTiles trims the leading edges of nextBox at the first blocking tile.
             int blocked = sweepTiles(this.curBox, this.nextBox, xAdjust, yAdjust);
             this.hitFlags |= blocked;
             this.prevBox[0] = this.nextBox[0];
             this.prevBox[1] = this.nextBox[1];
             this.prevBox[2] = this.nextBox[2];
             this.prevBox[3] = this.nextBox[3];
             this.oldBox[0] = this.curBox[0];
             this.oldBox[1] = this.curBox[1];
             this.oldBox[2] = this.curBox[2];
             this.oldBox[3] = this.curBox[3];
             this.prevBox[0] = this.nextBox[0];
             this.prevBox[1] = this.nextBox[1];
             this.prevBox[2] = this.nextBox[2];
             this.prevBox[3] = this.nextBox[3];
             // Pixel distance the leading edges actually travelled after trimming.
             int movedX = this.prevBox[xAdjust] - this.oldBox[xAdjust];
             int movedY = this.prevBox[yAdjust] - this.oldBox[yAdjust];
             int ratioX;
             int ratioY;
             if ((this.moveFlags & 16) != 0 && (this.hitFlags & 12) != 0) {
                if (movedX == 0) {
                   movedY = 0;
                } else if (movedY == 0) {
                	movedX = 0;
                } else {
                   // Each ratio is requested fixed-point distance over actual pixels, so 256 means
                   // no loss. For example, x asks 2560 and gets 5 (ratio 512), y asks 2560 and
                   // gets 8 (ratio 320), so y is cut to 2560 / 512 = 5 and both axes move half
                   // way. If either ratio is 256 or below, the move is dropped.
                   ratioX = moveX / movedX;
                   ratioY = moveY / movedY;
                   if (ratioX > 256 && ratioY > 256) {
                      if (ratioX < ratioY) {
                    	  movedX = moveX / ratioY;
                      } else if (ratioX > ratioY) {
                    	  movedY = moveY / ratioX;
                      }
                   } else {
                	   movedX = 0;
                       movedY = 0;
                   }
                }
             }

             boolean landing = (this.hitFlags & 1) != 0;
             // If the probe fell the full 20 pixels there is no floor; with flag 8 the actor stops
             // and bit 2 reports the ledge. A shorter probe found ground, and movedY then snaps
             // the actor down onto it.
             if (landing) {
                if (movedY == moveY >> 8) {
                   if ((this.moveFlags & 8) != 0) {
                	   movedX = 0;
                       movedY = 0;
                      this.hitFlags = (byte)(this.hitFlags & -2);
                      this.hitFlags |= 2;
                   }
                } else {
                   this.hitFlags = (byte)(this.hitFlags & -2);
                }
             }
             
             // Only when not rising, the destination is checked against slope tiles and the actor
             // is lifted to one pixel above the slope surface.
             if (this.velY>=0)
            	 {
            	  int nextX = (this.posX >> 8) + movedX;
                  int nextY = (this.posY >> 8) + movedY;
                  
                  int surfaceY= getClimbHeight(nextX,nextY);
                  if (surfaceY >= 0)
                  {
                	  movedY += surfaceY - nextY - 1;
                      this.hitFlags |= 0x8;
                  }
             }
             
             // An untrimmed move keeps its sub-pixel value, and a trimmed one uses whole pixels.
             if (moveX >> 8 == movedX) {
                this.pendingDx = moveX;
             } else {
                this.pendingDx = movedX << 8;
             }

             if (moveY >> 8 == movedY) {
                this.pendingDy = moveY;
             } else {
                this.pendingDy = movedY << 8;
             }

             this.slideX = this.carryX = 0;
          }
          
          // scanTiles sees the box at its destination, so the hit* results describe where the
          // actor is about to be.
          this.fillBounds(1, tmpBoxA);
          if (this.pendingDx != 0) {
        	  tmpBoxA[0]+=scaleByMode(this.pendingDx)>>8;
        	  tmpBoxA[2]+=scaleByMode(this.pendingDx)>>8;
          }

          if (this.pendingDy != 0) {
        	  tmpBoxA[1]+=scaleByMode(this.pendingDy)>>8;
        	  tmpBoxA[3]+=scaleByMode(this.pendingDy)>>8;
          }

          scanTiles(tmpBoxA, this.getFacing());
       } else {
          this.hitFlags = 0;
          this.pendingDx = scaleByMode(this.velX);
          this.pendingDy = scaleByMode(this.velY);
       }
       
       // Only phase 1 applies the move: collisions with the parent are resolved first, then
       // position and velocity are integrated unless flag 32 is set.
       if (GameWorld.isPhase((byte)1)){
    	   
    	   this.resolveWalls();
    	   if ((this.moveFlags & 32) == 0) {
    	         this.posX += scaleByMode(pendingDx);
    	         this.posY += scaleByMode(pendingDy);
    	         this.velX += scaleByMode(accelX);
    	         this.velY += scaleByMode(accelY);
    	   }
       }
       
    }

    // Sweeps the moving box edge through the tile grid; returns 4 on a horizontal stop, 8 on a vertical stop.
    private int sweepTiles(short[] from, short[] to, int xSide, int ySide) {
    	int result = 0;
    	// Nothing to sweep when neither leading edge moves.
    	if (to[xSide] == from[xSide] && to[ySide] == from[ySide]) {
    		return 0;
    	}
    	// The clamp limits apply before the tile test and set the same result bits as a tile
    	// block.
    	if (this.clamped) {
    		if (to[xSide] < this.clampBox[0] || to[xSide] > this.clampBox[2]) {
    			to[xSide] = this.clampBox[xSide];
    			result = 4;
    		}
    		if (to[ySide] < this.clampBox[1] || to[ySide] > this.clampBox[3]) {
    			to[ySide] = this.clampBox[ySide];
    			result |= 8;
    		}
    	}
    	// Tile coordinates are pixels >> 4, so tiles are 16 pixels. stepX and stepY are -1 toward
    	// a min side and +1 toward a max side.
    	int fromCol = from[xSide] >> 4;
    	int backCol = from[2 - xSide] >> 4;
    	int toCol = to[xSide] >> 4;
    	int fromRow = from[ySide] >> 4;
    	int backRow = from[4 - ySide] >> 4;
    	int toRow = to[ySide] >> 4;
    	int stepX = xSide - 1;
    	int stepY = ySide - 2;
    	// Columns the box already spans are scanned only for the rows it moves into. New columns
    	// are scanned across all rows, but they block vertically only in new rows.
    	boolean colStarted = fromRow == toRow;
    	int col = colStarted ? fromCol + stepX : backCol;
    	int colEnd = toCol + stepX;
    	int rowEnd = toRow + stepY;
    	scan:
    	while (col != colEnd) {
    		if (!colStarted) {
    			colStarted = col == fromCol + stepX;
    		}
    		boolean rowStarted = !colStarted;
    		int row = colStarted ? backRow : fromRow + stepY;
    		while (row != rowEnd) {
    			if (!rowStarted) {
    				rowStarted = row == fromRow + stepY;
    			}
    			int bit = 1 << TileMap.tileAt(col, row);
    			int blocking = 0;
    			if (this.classId == 2) {
    				pushMask |= 2;
    			} else {
    				pushMask &= ~2;
    			}
    			if ((bit & pushMask) != 0) {
    				blocking = 4;
    			}
    			if ((bit & blockMask) != 0) {
    				blocking |= 8;
    			}
    			// A vertical block trims the y edge and ends this column's rows; remaining columns
    			// stop at the row before it.
    			if (rowStarted && (blocking & 8) != 0) {
    				result |= 8;
    				to[ySide] = (short) ((row + cornerPush[ySide] << 4) + cornerPull[ySide]);
    				rowEnd = row + stepY;
    				break;
    			}
    			// A horizontal block in a new column trims the x edge and ends the whole sweep.
    			if (colStarted && (blocking & 4) != 0) {
    				result |= 4;
    				to[xSide] = (short) ((col + cornerPush[xSide] << 4) + cornerPull[xSide]);
    				break scan;
    			}
    			row += stepY;
    		}
    		col += stepX;
    	}
    	return result;
    }

    // Surface height of a slope tile under (x, y), or -1 when there is none.
    private int getClimbHeight(int x, int y) {
    	// The tile just above y is tested first; types whose bit is in 0x3f0 (4-9) count as
    	// slopes.
    	int col = x >> 4;
    	int row = y - 1 >> 4;
    	int tile = TileMap.tileAt(col, row);
    	int bit = 1 << tile;
    	if ((bit & 0x3f0) == 0) {
    		// Off a tile boundary a non-slope means no surface; on a boundary the tile at y itself
    		// is tried.
    		if ((y & 0xf) != 0) {
    			return -1;
    		}
    		row = y >> 4;
    		tile = TileMap.tileAt(col, row);
    		bit = 1 << tile;
    		if ((bit & 0x3f0) == 0) {
    			return -1;
    		}
    	} else if ((bit & 0x80) != 0) {
    		row--;
    		tile = TileMap.tileAt(col, row);
    		bit = 1 << tile;
    		if ((bit & 0x3f0) == 0) {
    			row++;
    			tile = TileMap.tileAt(col, row);
    			bit = 1 << tile;
    		}
    	}
    	if ((bit & 0x370) != 0) {
    		// Bit 0x80 of TileMap.lastTileFlags decides whether the height is measured from the
    		// left or right of the tile, and sets hit bit 0x40 or 0x80 to match.
    		int frac = x & 0xf;
    		if ((TileMap.lastTileFlags & 0x80) == 0) {
    			frac = 16 - frac;
    			this.hitFlags |= 0x40;
    		} else {
    			this.hitFlags |= 0x80;
    		}
    		if ((bit & 0x70) != 0) {
    			// Types 4-6 rise by a third of a pixel per pixel and the others by half. Worked
    			// example: type 5 in row 10 with frac 10 gives 176 - (16 + 10) / 3 = 168.
    			return (row + 1 << 4) - ((6 - tile << 4) + frac) / 3;
    		}
    		this.hitFlags |= 0x100;
    		return (row + 1 << 4) - ((9 - tile << 4) + frac) / 2;
    	}
    	// A type 7 tile with no slope beside it reports the top of its row.
    	return row << 4;
    }
    
    
    public final void clampToScroll() {
		// Keeps the box centre within the scroll limits and stops x motion only when it heads
		// outward. For example, a width of 20 and scrollMinX of 0 pin x at 10 while velX is 0 or
		// less.
		int halfWidth = Math.abs(bounds[2] - this.bounds[0]) / 2;
		if (posX <= (scrollMinX + halfWidth << 8) && this.velX <= 0) {
			this.posX = scrollMinX + halfWidth << 8;
			this.accelX = 0;
			this.velX = 0;
		} else if (this.posX >= (scrollMaxX - halfWidth << 8)
				&& this.velX >= 0) {
			this.posX = scrollMaxX - halfWidth << 8;
			this.accelX = 0;
			this.velX = 0;
		}
	}
     
   protected final void applyGravity() {
      // 1280 * 20 is 100 pixels in fixed point, so one move drops the actor onto the floor below;
      // velY is zeroed afterward so the pull does not persist.
      final int gravityY = 1280 * 20;
      this.velY = gravityY;
      this.move();
      this.velY = 0;
   }
   
   
   
   static void scanTiles(short[] bounds, int direction) {
		// hitWallAheadTop appears twice; every listed flag starts false.
		hitHazard = hitWallAhead = hitWallAheadTop = hitWallBehind = hitAbove = hitSolid = hitSolidCentre = hitSolidFront = hitSolidBack = hitWallAheadFoot = hitSlope = hitDrop = hitCorner = hitSpecial = hitCeilTile = hitLadder = hitBlockedSide = hitWallAheadTop = hitSpecial2 = false;
		// A box with its bottom at or past the last map row, or above the first, skips the scan
		// and counts as a hazard. The top edge is clamped to 1 in the caller's array.
		if (bounds[3] < TileMap.mapHeight - 1 && bounds[3] >= 1) {
			if (bounds[1] < 1) {
				bounds[1] = 1;
			}
			// Map edges act as walls, ahead or behind according to direction.
			if (bounds[0] <= 1) {
				if (direction > 0) {
					hitWallBehind = true;
				} else {
					hitWallAhead = true;
					hitWallAheadTop = true;
				}
			}
			if (bounds[2] >= TileMap.mapWidth - 1) {
				if (direction < 0) {
					hitWallBehind = true;
				} else {
					hitWallAhead = true;
					hitWallAheadTop = true;
				}
			}
			// Worked example: a box of 20,40,35,63 facing right gives columns 1-2, rows 2-3,
			// centre column 1 and outBot 4. The bottom sits on a tile's last pixel, so the floor
			// scan reads row 4.
			int tileLeft = bounds[0] / 16;
			int tileRight = bounds[2] / 16;
			int tileTop = bounds[1] / 16;
			int tileBot = bounds[3] / 16;
			int cxBot = (bounds[0] + bounds[2]) / 32;
			int cyBot = (bounds[1] + bounds[3]) / 32;
			int outLeft = (bounds[0] - 1) / 16;
			int outRight = (bounds[2] + 1) / 16;
			int outTop = (bounds[1] - 1) / 16;
			int outBot = (bounds[3] + 1) / 16;
			int front;
			int back;
			int frontOut;
			int backOut;
			int edgeOffset;
			if (direction > 0) {
				front = tileRight;
				back = tileLeft;
				frontOut = outRight;
				backOut = outLeft;
				edgeOffset = 15;
			} else {
				front = tileLeft;
				back = tileRight;
				frontOut = outLeft;
				backOut = outRight;
				edgeOffset = 0;
			}
			// tiles is a flat array with rowStride bytes per row; code & 63 gives the type, and
			// code & 127 of 10 or more counts as solid.
			int rowTB = tileTop * TileMap.rowStride;
			int rowB = tileBot * TileMap.rowStride;
			byte tileAtFeet = TileMap.tiles[rowB + cxBot];
			// A type 14 tile under the centre of the feet returns at once, leaving the other flags
			// false.
			if ((tileAtFeet & 63) == 14) {
				hitHazard = true;
				return;
			}
			int ti = rowB + front;
			// A type 3 tile at the front of the feet row with a solid tile beyond it marks a
			// corner at the front edge's pixel.
			if ((TileMap.tiles[ti] & 63) == 3 && (TileMap.tiles[ti + direction] & 127) >= 10) {
				hitCorner = true;
				wallX = (front << 4) + edgeOffset << 8;
			}

			// column just ahead of the box
			ti = rowTB + frontOut;
			// Marks whether the wall ahead touches the top row or the foot row of the box.
			int row = tileTop - 1;
			while (row != tileBot) {
				row++;
				if ((TileMap.tiles[ti] & 127) >= 10) {
					hitWallAhead = true;
					if (row == tileTop) {
						hitWallAheadTop = true;
					}
					if (row == tileBot) {
						hitWallAheadFoot = true;
					}
				}
				ti += TileMap.rowStride;
			}

			// Scans from the top row to the centre row; a type 11 tile with open space above marks
			// a drop point at the front edge, and type 16 records the point without setting
			// hitDrop.
			ti = rowTB + frontOut;
			row = tileTop - 1;
			while (row != cyBot) {
				row++;
				byte tile = TileMap.tiles[ti];
				if ((tile & 63) == 11) {
					if ((TileMap.tiles[ti - TileMap.rowStride] & 127) < 10) {
						hitDrop = true;
						dropX = (front << 4) + edgeOffset << 8;
						dropY = (row << 4) - 1 << 8;
					}
				} else if ((tile & 63) == 16 && (TileMap.tiles[ti - TileMap.rowStride] & 127) < 10) {
					dropX = (front << 4) + edgeOffset << 8;
					dropY = (row << 4) - 1 << 8;
				}
				ti += TileMap.rowStride;
			}

			// row under the box, scanned from the front edge back
			ti = rowB + front;
			// When the bottom edge lies on a tile's last pixel, the floor check moves to the row
			// below.
			if (outBot > tileBot) {
				ti += TileMap.rowStride;
			}
			// The walk covers both the front and back columns, from front to back.
			int col = front + direction;
			while (col != back) {
				col -= direction;
				byte tile = TileMap.tiles[ti];
				if ((tile & 63) == 11) {
					hitSlope = true;
					// The slope points away from a non-solid neighbour, and slopeX is placed just
					// outside the tile on that side.
					slopeDir = (TileMap.tiles[ti + direction] & 63) < 10 ? -direction : direction;
					slopeY = (outBot << 4) - 1 << 8;
					slopeX = (col << 4) + (slopeDir > 0 ? -1 : 16) << 8;
				}
				if ((tile & 63) == 2) {
					hitLadder = true;
					dropX = (col << 4) + 8 << 8;
					dropY = (tileBot << 4) + 16 - 1 << 8;
				}
				// Solid codes and types 4-9 count as floor; the ends and centre of the box are
				// reported separately.
				if ((tile & 127) >= 10 || (tile & 63) >= 4 && (tile & 63) <= 9) {
					hitSolid = true;
					if (col == front) {
						hitSolidFront = true;
					}
					if (col == back) {
						hitSolidBack = true;
					}
					if (col == cxBot) {
						hitSolidCentre = true;
					}
					if ((tile & 63) == 14) {
						hitHazard = true;
					}
				}
				ti -= direction;
			}

			// column just behind the box
			ti = rowTB + backOut;
			row = tileTop - 1;
			while (row != tileBot) {
				row++;
				if ((TileMap.tiles[ti] & 127) >= 10) {
					hitWallBehind = true;
				}
				ti += TileMap.rowStride;
			}

			int tr;
			// Leaves tr equal to tileBot for the ladder's dropY below.
			for (tr = tileTop - 1; tr != tileBot; tr++) {
			}

			// row above the box
			int ti1 = rowTB + front;
			int tl = rowTB + front;
			// The row above is used only when the top edge sits on a tile's first pixel; type 17
			// does not count as blocking overhead.
			if (outTop < tileTop) {
				ti1 -= TileMap.rowStride;
			}
			col = front + direction;
			while (col != back) {
				col -= direction;
				byte above = TileMap.tiles[ti1];
				byte tile = TileMap.tiles[tl];
				// A type 2 tile in the box's own top row records a ladder point at the column
				// centre.
				if ((tile & 63) == 2) {
					hitCeilTile = true;
					wallX = (col << 4) + 15 - edgeOffset << 8;
					dropX = (col << 4) + 8 << 8;
					dropY = (tr + 1 << 4) - 1 << 8;
				}
				if ((above & 127) >= 10 && (above & 127) != 17) {
					hitAbove = true;
				}
				ti1 -= direction;
				tl -= direction;
			}
			// After the walk, ti1 + direction points at the back column above; a blocked ceiling
			// there cancels the drop.
			if (hitAbove && hitDrop && (TileMap.tiles[ti1 + direction] & 127) >= 10) {
				hitDrop = false;
			}
			return;
		}
		hitHazard = true;
	}

	
   private int edgeX(short self, Actor other, short others) {
   	// Returns the fixed-point x this actor would need for its chosen edge to meet the other's
   	// chosen edge.
   	return other.posX + (other.bounds[others] - this.bounds[self] << 8);
   }
   
   final boolean overlapsArea(int fx, int fy, short[] offsets, int margin) {
		// A zero-width area never overlaps.
		if (offsets[0] == offsets[2]) {
			return false;
		}
		this.tryFindBounds(1, tmpBoxA);
		short[] box = tmpBoxA;
		// The area is given relative to (fx, fy) and compared with the body box plus a 16-pixel
		// margin on every side.
		int dx = (fx - this.posX) >> 8;
		int dy = (fy - this.posY) >> 8;
		if (dx + offsets[0] > box[2] + 0x10 || dy + offsets[1] > box[3] + 0x10) {
			return false;
		}
		if (dx + offsets[2] < box[0] - 0x10 || dy + offsets[3] < box[1] - 0x10) {
			return false;
		}
		return true;
	}
   
   final Actor findNearby(int facingDir, int attrIndex2) {
      Actor other;
      // Walks the live list through nextIndex; only actors with ability 4 and flag bit 3 on the
      // facingDir side count.
      for (int idx = GameWorld.firstIndex; idx >= 0; idx = GameWorld.nextIndex[idx]) {
         other = GameWorld.actors[idx];
         if (other.hasAbility(4) && other != this && (facingDir ^ other.posX - this.posX) >= 0
               && other.hasFlag(-2147483640)) {
            this.fillBounds(1, tmpBoxA);
            other.fillBounds(1, tmpBoxB);
            // The body box is stretched by facingDir pixels toward that side. For example,
            // facingDir 8 extends the right edge by 8.
            if (facingDir > 0) {
            	tmpBoxA[2] += facingDir;
            } else {
            	tmpBoxA[0] += facingDir;
            }
            
            if (DrawUtil.rectsOverlap(tmpBoxA, tmpBoxB)) {
               return other;
            }
         }
      }

      return null;
   }
   
   final Actor spawnAt(int classId, int actionId, boolean facingLeft, int localX, int localY) {
      // localX is mirrored when facing left; both offsets use the same fixed-point units as posX.
      return create(classId, actionId, this.posX + (facingLeft ? -localX : localX), this.posY + localY, facingLeft);
   }
   
   static Actor create(int classId, int actionId, int x, int y, boolean facingLeft) {
	  // Index -1 means no level data, so attributes read as 0, and group -1 makes tryPickup
	  // refuse.
	  Actor spawned = GameWorld.allocActor(-1, true);
	  spawned.posX = x;
      spawned.posY = y;
      spawned.classId = classId;
      spawned.actionId = actionId;
      spawned.group = -1;
      // A negative class has no animation, so startAction and the frame updates skip it.
      spawned.animId = classId < 0 ? -1 : GameWorld.classAnimIds[spawned.classId];
      spawned.setFacing(facingLeft ? -1 : 1);
      // reset already starts actionId; the second start reloads it after reset has set the
      // velocity bit.
      spawned.reset();
      if (actionId != -1) {
    	  spawned.startAction(actionId);
      }
      spawned.setFlag(-2147483640);
      return spawned;
   }
   
   
   final Actor findTarget(int minX, int maxX, int minY, int maxY, int includeAll) {
      Actor best = null;
      // Only candidates above this actor (diffY < 0) and within an approximate 20-pixel distance
      // are kept, and the closest wins.
      int bestDist = 20;
      int rangeMaxX = Integer.MAX_VALUE;
      int rangeMinX = Integer.MIN_VALUE;
      int rangeMinY = Integer.MIN_VALUE;
      for (int idx = GameWorld.firstIndex; idx >= 0; idx = GameWorld.nextIndex[idx]) {
         Actor other = GameWorld.actors[idx];
         // Class -1, or any class with flag bit 1, is a candidate.
         if (other.classId == -1 || (1 & GameWorld.classFlags[other.classId]) != 0) {
            int diffX = other.posX - this.posX;
            int diffY = other.posY - this.posY;
            int dist;
            if (diffX > rangeMinX && diffX < rangeMaxX && diffY > rangeMinY && diffY < 0
                  && (dist = DrawUtil.approxLength(diffX >> 8, diffY >> 8)) < bestDist) {
               best = other;
               bestDist = dist;
            }
         }
      }

      return best;
   }
 
   
   
   protected final boolean hasElapsed(int inMax) {
      // Returns true on every inMax-th call. For example, with 3, calls one and two return false,
      // call three returns true and restarts the count.
      if (this.tickCounter < 0) {
         this.tickCounter = 0;
      }

      ++this.tickCounter;
      if (this.tickCounter < inMax) {
         return false;
      } else {
         this.tickCounter = 0;
         return true;
      }
   }
   
   
   final Actor getLinked(int index) {
       // Creates the linked actor only once; its stored box combines the two data boxes through
       // linkRects, and its cell is recomputed from that box.
       if (GameWorld.linkIndex[index] < 0) {
          Actor newActor = GameWorld.createActor(index);
          GameWorld.getBounds(index, tmpBoxA);
          GameWorld.getBounds(this.actorIndex, tmpBoxB);
          GameWorld.linkRects(tmpBoxA, tmpBoxB);
          newActor.storeBox(tmpBoxA);
          GameWorld.cellIndex[newActor.actorIndex] = GameWorld.cellOf(tmpBoxA);
       }
       return GameWorld.actors[GameWorld.linkIndex[index]];
    }
   
    final Actor linkActor(int index, boolean override) {
       if (GameWorld.linkIndex[index] < 0) {
          // Same as getLinked, but it allocates and resets the actor and returns null when
          // allocation fails.
          Actor newActor = GameWorld.allocActor(index, true);
          if (newActor == null) {
             return null;
          }

          newActor.reset();
          GameWorld.getBounds(index, tmpBoxA);
          GameWorld.getBounds(this.actorIndex, tmpBoxB);
          GameWorld.linkRects(tmpBoxA, tmpBoxB);
          newActor.storeBox(tmpBoxA);
          GameWorld.cellIndex[newActor.actorIndex] = GameWorld.cellOf(tmpBoxA);
       }
       return GameWorld.actors[GameWorld.linkIndex[index]];
    }
    
    private void storeBox(short[] out) {
        // Attributes 10-13 are the slots that loadAttributes and touchesAt read.
        this.setAttr((short)10, out[0]);
        this.setAttr((short)11, out[1]);
        this.setAttr((short)12, out[2]);
        this.setAttr((short)13, out[3]);
     }
    
    public abstract byte[][] getHitBoxes();

    // Keeps the actor from passing through the actor it stands on or leans against.
    final void resolveWalls() {
    	// Parent contact only adds to the scanTiles results and never clears them.
    	if (this.parent != null) {
    		if (this.collideWith(this.parent)) {
    			if (hitCeiling == 10) {
    				hitAbove = true;
    			}
    			if (hitFloor == 10) {
    				hitSolid = true;
    			}
    		}
    	}
    }

    private boolean collideWith(Actor other) {
    	if (other == null) {
    		return false;
    	}
    	this.hitLeft = -1;
    	this.hitRight = -1;
    	this.hitCeiling = -1;
    	this.hitFloor = -1;
    	// Offsets in pixels put this actor's box in the other's frame as dx + bounds.
    	int dx = this.posX - other.posX >> 8;
    	int dy = this.posY - other.posY >> 8;
    	other.tryFindBounds(1, tmpBoxA);
    	short[] box = tmpBoxA;
    	if (dx + this.bounds[0] > box[2] || dx + this.bounds[2] < box[0]) {
    		return false;
    	}
    	// The extra pixel under the bottom lets an actor resting one pixel above count as
    	// touching.
    	if (dy + this.bounds[1] > box[3] || dy + this.bounds[3] + 1 < box[1]) {
    		return false;
    	}
    	resolve: {
    		if (this.velY > 0) {
    			int push;
    			// Landing counts only if the overlap is no more than this tick's fall, so a side
    			// hit is not treated as a floor. The actor ends one pixel above the top, which is
    			// the rest case tested below, and all vertical and horizontal motion stops.
    			if (dy + this.bounds[3] >= box[1] && (push = dy + this.bounds[3] - box[1] << 8) <= this.velY) {
    				this.posY -= push;
    				this.posY -= 256;
    				this.hitFloor = 10;
    				this.pendingDx = 0;
    				this.velX = 0;
    				this.pendingDy = 0;
    				this.velY = 0;
    				this.accelY = 0;
    				break resolve;
    			}
    		} else if (this.velY < 0) {
    			int push;
    			// Rising into the box pushes the head to one pixel below its bottom.
    			if (dy + this.bounds[1] <= box[3] && (push = dy + this.bounds[1] - box[3] << 8) >= this.velY) {
    				this.posY -= push;
    				this.posY += 256;
    				this.hitCeiling = 10;
    				break resolve;
    			}
    		} else {
    			if (dy + this.bounds[3] + 1 == box[1]) {
    				this.hitFloor = 10;
    				break resolve;
    			}
    			if (dy + this.bounds[1] == box[3]) {
    				this.hitCeiling = 10;
    				break resolve;
    			}
    		}
    		// The push-out side comes from which edge sticks out; when the box lies wholly inside,
    		// it comes from facing.
    		if (dx + this.bounds[0] < box[0]) {
    			if (dx > box[2]) {
    				this.hitLeft = 10;
    			} else {
    				this.hitRight = 10;
    			}
    		} else if (dx + this.bounds[2] > box[2]) {
    			if (dx >= box[0]) {
    				this.hitLeft = 10;
    			} else {
    				this.hitRight = 10;
    			}
    		} else if (this.hasFlag(-2147483647)) {
    			this.hitLeft = 10;
    		} else {
    			this.hitRight = 10;
    		}
    		if (this.hitLeft == 10) {
    			if (this.hitRight <= 10) {
    				// The box is pushed one pixel clear of the other's edge and horizontal motion
    				// stops.
    				this.posX -= dx + this.bounds[0] - box[2] << 8;
    				this.posX += 256;
    				this.pendingDx = 0;
    				this.velX = 0;
    			}
    		} else if (this.hitRight == 10 && this.hitLeft <= 10) {
    			this.posX -= dx + this.bounds[2] - box[0] << 8;
    			this.posX -= 256;
    			this.pendingDx = 0;
    			this.velX = 0;
    		}
    	}
    	return true;
    }
    
    
    void applyPhysics() {
        // The player is skipped, and other actors act only with flag bit 0x400.
        if (this instanceof PlayerCharacter) {
              return;
        }
        if (!this.hasFlag(1073742848)) {
              return;
        }
        // low byte and second byte come from tileFlagsA when set, else from tileFlagsB
        int high = tileFlagsA & ~0xffffff;
        // Bits 24 and above come only from tileFlagsA; bits 16-23 are dropped.
        int withLow = high | ((tileFlagsA & 0xff) != 0 ? tileFlagsA : tileFlagsB) & 0xff;
        int flags = withLow | ((tileFlagsA & 0xff00) != 0 ? tileFlagsA : tileFlagsB) & 0xff00;
        // The low byte sets a vertical offset of 13 pixels per step from 8. For example, 10 aims
        // 26 pixels above the actor.
        int targetY = (posY >> 8) - ((flags & 0xff) - 8) * 13;
        // Byte 1 sets a horizontal offset of 11 pixels per step from 8, mirrored for a left-facing
        // actor unless tileFlagsA supplies it.
        int offsetX = ((flags & 0xff00) - 2048 >> 8) * 11;
        if (getFacing() == -1 && (tileFlagsA & 0xff00) == 0) {
              offsetX = -offsetX;
        }
        int targetX = (posX >> 8) - offsetX;
        GameWorld.scrollTo(targetX, targetY);
        // tileFlagsA is kept only while one of bits 0x1000000, 0x2000000 or 0x8000000 is set, and
        // any of them also clamps to the scroll limits.
        if ((flags & 0x1000000) == 0 && (flags & 0x8000000) == 0 && (flags & 0x2000000) == 0) {
              tileFlagsA = 0;
        }
        if ((flags & 0x1000000) != 0) {
              clampToScroll();
              return;
        }
        if ((flags & 0x8000000) != 0) {
              clampToScroll();
              return;
        }
        if ((flags & 0x2000000) != 0) {
              clampToScroll();
        }
    }
    
    public final void copyAnimState(Actor other) {
   	 Animation animation = GameWorld.animations[this.animId];
        // Both actors receive the frame's damage code, the next action and, below, the delay.
        other.stateBytes[0] = stateBytes[0] = (byte)animation.getActionTarget(this.actionId, this.frameIndex);
        other.stateBytes[1] = stateBytes[1] = (byte)animation.getNextActionId(this.actionId, this.frameIndex);
        byte value;
        // A non-player with attributes[0] other than -1 overrides the damage; otherwise codes 13,
        // 14 and 15 become 20, 30 and 60.
        if (this.attributes[0] != -1 && GameWorld.player != this) {
           stateBytes[0] = value = (byte)this.attributes[0];
        } else if (stateBytes[0] == 13) {
           value = stateBytes[0] = 20;
        } else if (stateBytes[0] == 14) {
           value = stateBytes[0] = 30;
        } else if (stateBytes[0] == 15) {
           value = stateBytes[0] = 60;
        } else {
           value = stateBytes[0];
        }

        other.stateBytes[0] = value;
        other.stateBytes[3] = stateBytes[3] = (byte)animation.getSubFrameCount(this.actionId, this.frameIndex);
        // Classes 26 and 37 keep their facing when hit.
        if (other.classId != 26 && other.classId != 37) {
           other.faceTowards(this);
        }

  }
    

   final boolean isFrameDone() {
      Animation animation = GameWorld.animations[this.animId];
      // True only on the first tick of a key frame, so a hit lands once per key frame.
      return animation.isKeyFrame(this.actionId, this.frameIndex)
            && this.frameTick == 0;
   }

   final void attack(PlayerCharacter player) {
      if (this.isFrameDone()) {
         Animation animation = GameWorld.animations[this.animId];
         // The slide is signed by facing and applied to this actor through slideX on its next
         // move.
         stateBytes[2] = (byte)(animation.getSlideValue(
               this.actionId, this.frameIndex) * this.getFacing());
         restoreSlide();

            
            if (this.overlaps((Actor) player)) {
            // Flag 0x800000 marks the player for restoreState, and the hit delay stalls this
            // attacker's animation as well.
            player.setFlag(1082130432);
            copyAnimState(player);
            restoreDelay();
            }

      }
   }

   final void restoreState() {
      // subFrame is set after startAction, because startAction resets it to 0.
      if (this.hasFlag(1082130432)) {
         this.clearFlag(1082130432);
         this.actionId = stateBytes[1];
         this.startAction(this.actionId);
         this.applyDamage(stateBytes[0]);
         subFrame = stateBytes[3];
      }
   }

   final void restoreDelay() {
      subFrame = stateBytes[3];
   }
   
   final void restoreSlide() {
      // The pixel slide becomes fixed point; move clears it after one use.
      slideX = stateBytes[2] << 8;
   }
   
   
   public final void setGroupId(int id) {
      if (this.groupId != id) {
         this.groupId = id;
      }

   }
   
   public final void addMessage(int type, String message, byte holeCount) {
      // A null message is stored as "0".
      if (message == null) {
         message = String.valueOf(0);
      }

      messages.addElement(new String[]{message, String.valueOf(0), String.valueOf(0)});
   }
   
   public final void clampStats() {
      if (stats[6] < 0) {
         stats[6] = 0;
      } else if (stats[6] > this.stats[7]) {
         stats[6] = this.stats[7];
      }

      if (this.stats[4] < 0) {
         this.stats[4] = 0;
      } else if (this.stats[4] > this.stats[5]) {
         this.stats[4] = this.stats[5];
      }

   }

   final int frameCount() {
      Animation animation = GameWorld.animations[this.animId];
      // Returns 0 when no animation is loaded for animId.
      if (animation != null) {
         return animation.actionCounts[this.actionId];
      }
      return 0;
   }

   final boolean isOnScreen(int flags) {
      // The view rectangle is in pixels and is widened by 10 on each side.
      return posX >= GameWorld.viewRect[0] - 10 << 8 && posX <= GameWorld.viewRect[2] + 10 << 8
            && posY >= GameWorld.viewRect[1] - 10 << 8 && posY <= GameWorld.viewRect[3] + 10 << 8;
   }
   
   public final boolean tryPickup() {
      // Only actors with a group, which data actors have, and not yet finished can be collected;
      // the result is the finished state that collectItem leaves.
      if (group > -1 && !finished) {
         GameWorld.collectItem(this);
         return finished;
      } else {
         return false;
      }
   }
 
	protected final void resetCollision() {
		// Clearing moveFlags turns off the tile sweep and ground probing.
		this.moveFlags = 0;
		this.slideX = 0;
		this.carryX = 0;
		this.hitFlags = 0;
		clampBox[0] = -32767;
		clampBox[1] = -32767;
		clampBox[2] = 32767;
		clampBox[3] = 32767;
		this.clamped = false;
		
	}
	
	public static int scaleByMode(int value) {
	      // Slow mode divides by 3, truncating toward zero; for example, 256 becomes 85.
	      return GameWorld.slowMode ? value / 3 : value;
	   }
	
   
	
	static boolean hasLineOfSight(int fromX, int fromY, int toX, int toY) {
		int dx = toX - fromX;
		int dy = toY - fromY;
		int ax = Math.abs(dx / 16);
		int ay = Math.abs(dy / 16);
		// The segment is sampled at twice the number of tiles it spans. For example, (0,0) to
		// (64,16) takes 8 steps of 8 by 2 pixels; the endpoint tile is tested but the start tile
		// is not.
		int steps = Math.max(ax, ay) << 1;
		if (steps < 1) {
			steps = 1;
		}

		int stepX = (dx << 8) / steps;
		int stepY = (dy << 8) / steps;
		int px = fromX << 8;
		int py = fromY << 8;
		for (int i = 0; i < steps; i++) {
			px += stepX;
			py += stepY;
			int tile = TileMap.tileAt((px >> 8) / 16, (py >> 8) / 16);
			// Any tile code of 10 or more blocks the view.
			if (tile >= 10) {
				return false;
			}
		}
		return true;
	}
	
	
	final void setPoseOffset(int actionID, int horizontalBoundIndex, int verticalBoundIndex) {
		// Keeps the chosen bounds fixed in world space across the action change. For example, a
		// bottom bound going from 20 to 30 shifts y by +20 then -30, so the bottom edge stays put.
		if (horizontalBoundIndex != -1) {
			this.posX += this.bounds[horizontalBoundIndex] << 8;
		}

		if (verticalBoundIndex != -1) {
			this.posY += this.bounds[verticalBoundIndex] << 8;
		}

		this.startAction(actionID);
		if (horizontalBoundIndex != -1) {
			this.posX -= this.bounds[horizontalBoundIndex] << 8;
		}

		if (verticalBoundIndex != -1) {
			this.posY -= this.bounds[verticalBoundIndex] << 8;
		}

	}
	
	/**
	 * Hit hand-off: [0] damage, [1] the next action for the target, [2] the slide in pixels, [3]
	 * the hit delay.
	 */
	byte[] stateBytes= new byte[4];
	
	private int groupId ;
	
	private Vector messages;
	
	private Effect[] effects;
	
	public Actor() {
		new Vector();
		groupId=-1;
		messages=new Vector();
		// Effects live in 20 fixed slots.
		effects=new Effect[20];
	}
       
       public final int spawnEffect(short id, short soundId, int x, int y, int offsetX, int offsetY, boolean flipped, byte layer, int extra) {
           // Takes the first free slot and returns its index, or -1 when all 20 are in use.
           for(int slot = 0; slot < this.effects.length; ++slot) {
              if (this.effects[slot] == null) {
                 this.effects[slot] = new Effect(id, (short)0, x, y, 40, 110, 1, 72);
                 return slot;
              }
           }

           return -1;
        }

        
        public final void removeEffect(int slot) {
           if (this.effects[slot] != null) {
              this.effects[slot] = null;
           }
        }	

        public final void renderEffects(Graphics g, int x, int y, boolean flag) {
           for(int slot = 0; slot < this.effects.length; ++slot) {
              // An effect whose render returns true is done, and its slot is freed for reuse.
              if (this.effects[slot] != null && this.effects[slot].render(g, x, y, flag)) {
                 this.removeEffect(slot);
              }
           }

        }

}
