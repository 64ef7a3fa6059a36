// A game entity: input handling, movement and collision, stats and a one-shot effect animation.
public class Actor {
    /**
     * Supplies the map through its canvas field, and the stage and quest-item lookups used while
     * moving and on restart.
     */
    GameWorld world;
    /**
     * Horizontal speed that sideways jumps copy into velocityX or jumpVelocityX, negated when
     * facing 3.
     */
    public byte moveSpeed;
    /**
     * Horizontal velocity kept through an air jump. It is 0 when the jump started with no
     * direction key held.
     */
    public byte jumpVelocityX;
    /**
     * Static, so all actors share it. Only a straight air jump sets it, and only a kind 0 landing
     * in updateLanding clears it.
     */
    static boolean airJumpUsed;
    /**
     * posY is the foot line: collision probes the head at posY - height and the feet at posY.
     */
    int posX;
    int posY;
    /**
     * These three are filled by loadFrame, from cacheShadows columns 0, 1 and 3 or from fixed
     * values.
     */
    int frameCol;
    int animFrame;
    int bodyHeight;
    /**
     * Horizontal directions are 1 and 3. initAt sets facing, actionMode, currentState and lastPose
     * together, while setFacing only updates actionMode and lastPose.
     */
    int facing;
    int actionMode;
    int currentState;
    int lastPose;
    /**
     * For kind 0, loadFrame sets these to 19 by 36, or 19 by 18 in frame 3.
     */
    short width;
    short height;
    /**
     * The running action. setAction only writes nextActionId, but updateLanding and restart
     * overwrite state directly.
     */
    int state;
    int nextActionId;
    int frame;
    /**
     * Reset to 0 on every action change, so each action plays from its first frame.
     */
    int frameIndex;
    int depth;
    /**
     * Index into the per-kind caches, so it must be below KIND_COUNT. Kind 0 alone gets wall
     * snapping, platform and quest-item landing, key jumps and saved positions.
     */
    int kind;
    byte[] attributes;
    /**
     * Sizes the three static caches. clearFrameTables frees every entry from 4 up and keeps kinds
     * 0 to 3.
     */
    static byte KIND_COUNT = 45;
    /**
     * Shared per-kind tables. loadFrame reads only cacheShadows, and only for kinds below 21.
     */
    static byte[][][] cacheStrips = new byte[KIND_COUNT][][];
    static byte[][][] cacheFrames = new byte[KIND_COUNT][][];
    static byte[][][] cacheShadows = new byte[KIND_COUNT][][];
    public byte velocityX;
    public byte velocityY;
    public int verticalSpeed;
    /**
     * Time since the first tap of a double tap. A second press on the same side while it is below
     * 6 starts a dash.
     */
    public byte tapTimer = 0;
    /**
     * Only one of the two tap flags is true at a time, so alternating sides never dashes.
     */
    public boolean leftTapped = false;
    public boolean rightTapped = false;
    /**
     * Starts at 1. levelUpTo caps it at maxLevel.
     */
    public int level = 1;
    public int hp;
    public int baseMaxHp;
    /**
     * gainRage fills this in steps of 1 and turns a full bar into a special charge.
     */
    public int rage;
    public int maxRage;
    public int baseAgility;
    public int baseAttack;
    public int baseDefense;
    public int baseSpeed;
    /**
     * The derived stats: each is its base value plus equipment bonuses, recalculated by the sum
     * methods.
     */
    public int attack;
    public int defense;
    public int speed;
    public int maxHp;
    public int agility;
    public int exp;
    public int expToNext;
    /**
     * Three slots. -1 marks an empty slot, and any other value indexes GameWorld.items.
     */
    public byte[] equipSlots = {-1, -1, -1};
    /**
     * When null, skill cycling and the special action are both disabled.
     */
    public byte[] skillList;
    boolean attacking;
    boolean finished;
    public static final byte HEIGHT_LOW = 18;
    public static final byte HEIGHT_MID = 27;
    public static final byte HEIGHT_HIGH = 36;
    /**
     * Set by knockBack. While true, every key press is ignored.
     */
    boolean pushed;
    int pushX;
    int pushY;
    boolean active = true;
    /**
     * Matches the setAction(2) used by every ground jump and by enterState.
     */
    public static final byte ACTION_JUMP = 2;
    /**
     * Set to 999 by the special action and to 30 by restart.
     */
    int pauseTimer;
    /**
     * Set when attack is pressed during action 3 and cleared on every attack press.
     */
    boolean comboQueued;
    static int countdown = 0;
    short[] counters = new short[5];
    int home2X;
    int home2Y;
    static int maxLevel = 40;
    /**
     * Static and shared. restart clears only the first two entries.
     */
    static short[] cooldowns = {0, 0, 0, 0};
    static byte[][] frameRects = {{0, 0, 94, 97}, {95, 3, 97, 94}};
    /**
     * True while the guard key is held in state 0. Any release of that key clears it, even with
     * controls disabled.
     */
    boolean guarding = false;
    int skillIndex = 0;
    boolean jumpingSideways;
    int actionParam;
    /**
     * Set by startAction. While true, every key press is ignored.
     */
    boolean stunned;
    /**
     * Marks an action started by enterState. When such an action is replaced or lands,
     * releaseHandle runs the pending script jump.
     */
    boolean inScriptedAction;
    /**
     * Set during a vertical step that was not part of a jump or fall action. At the end of
     * moveAndCollide it triggers action 4 and is then reset.
     */
    boolean moved = false;
    /**
     * Written by rememberSpawn on landing and restored by restart.
     */
    int savedX;
    int savedY;
    /**
     * -1 means no effect is playing. Otherwise it indexes animIds, so it must lie between 0 and 7.
     */
    int effectIndex = -1;
    int effectFrame;
    /**
     * Strip cell per drawEffect call: cells 0 to 3, then cell 3 held for five more calls, so an
     * effect lasts 9 calls.
     */
    static byte[] animFrames = {0, 1, 2, 3, 3, 3, 3, 3, 3};
    static short[] animIds = {43, 44, 45, 46, 47, 48, 49, 50};
    int cooldown;
    ScriptRunner sceneRef;
    String label;

    /**
     * Turns a key press into an action for the current state. Presses are ignored in state 5, when
     * pushed, scripted, stunned or at 0 HP, and when Controls is disabled. Kind 40 hands every key
     * to handleKeyPress.
     */
    public void handleKeyPress2(int keyCode) {
        if (state == 5) {
            return;
        }
        if (!pushed && !inScriptedAction && !stunned && hp > 0) {
            if (!Controls.enabled) {
                return;
            }
            if (kind == 40) {
                handleKeyPress(keyCode);
                return;
            }
            switch (keyCode) {
                case -5:
                case 53:
                    {
                        // Attack, jump and skill keys all do nothing while GameWorld.state is 70.
                        if (GameWorld.state == 70) {
                            return;
                        }
                        comboQueued = false;
                        // Attack from states 0/1 starts action 3 and from airborne states 2, 4 and
                        // 33 starts action 14. During action 3 the press only queues a combo.
                        switch (state) {
                            case 0:
                            case 1:
                                setAction(3);
                                break;
                            case 2:
                            case 4:
                            case 33:
                                setAction(14);
                                break;
                            case 3:
                                comboQueued = true;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                case -4:
                case 54:
                    // a second press while tapTimer < 6 dashes
                    switch (state) {
                        // A first press only records a right tap and restarts tapTimer. A second
                        // press dashes with action 36 on the ground, or with action 37 in the air
                        // but only while verticalSpeed is negative.
                        case 0:
                        case 1:
                            if (!rightTapped) {
                                tapTimer = 0;
                                rightTapped = true;
                                leftTapped = false;
                                break;
                            }
                            // A late second press leaves rightTapped set and tapTimer running, so
                            // the next press is judged against the same old timer.
                            if (tapTimer < 6) {
                                setAction(36);
                                setFacing(1);
                                rightTapped = false;
                                tapTimer = 0;
                            }
                            break;
                        case 2:
                        case 33:
                            if (!rightTapped) {
                                tapTimer = 0;
                                rightTapped = true;
                                leftTapped = false;
                                break;
                            }
                            if (tapTimer < 6 && verticalSpeed < 0) {
                                setAction(37);
                                setFacing(1);
                                rightTapped = false;
                                tapTimer = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case -3:
                case 52:
                    // Mirror of the right-tap logic: it faces 3 and keeps leftTapped instead.
                    switch (state) {
                        case 0:
                        case 1:
                            if (!leftTapped) {
                                leftTapped = true;
                                rightTapped = false;
                                tapTimer = 0;
                                break;
                            }
                            if (tapTimer < 6) {
                                setAction(36);
                                setFacing(3);
                                leftTapped = false;
                                tapTimer = 0;
                            }
                            break;
                        case 2:
                        case 33:
                            if (!leftTapped) {
                                leftTapped = true;
                                rightTapped = false;
                                tapTimer = 0;
                                break;
                            }
                            if (tapTimer < 6 && verticalSpeed < 0) {
                                setAction(37);
                                setFacing(3);
                                leftTapped = false;
                                tapTimer = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case -2:
                case 56:
                    // Guarding only starts from state 0. handleKeyRelease ends it.
                    switch (state) {
                        case 0:
                            guarding = true;
                            break;
                        default:
                            break;
                    }
                    break;
                case -1:
                case 50:
                    {
                        if (GameWorld.state == 70) {
                            return;
                        }
                        // Only kind 0 can jump with this key.
                        if (kind != 0) {
                            return;
                        }
                        // Jumping detaches the actor from its swing and NPC. moveAndCollide only
                        // tests NPC landings while npcIndex is -1.
                        GameWorld.npcIndex = -1;
                        GameWorld.swingIndex = -1;
                        switch (state) {
                            case 0:
                            case 1:
                            case 36:
                                // A velocityY of -24 moves upward, since negative dy runs the
                                // ceiling check in moveAndCollide. Two effects spawn 12 px either
                                // side of the centre, at the feet.
                                setAction(2);
                                jumpingSideways = false;
                                velocityY = -24;
                                GameWorld.spawnEffect(posX + width / 2 - 12, posY, 3, 0);
                                GameWorld.spawnEffect(posX + width / 2 + 12, posY, 3, 1);
                                break;
                            // The second jump is allowed in state 2 only, not in 33, so it cannot
                            // chain from an earlier air jump.
                            case 2:
                                // only one jump in the air
                                if (airJumpUsed) {
                                    return;
                                }
                                GameWorld.spawnEffect(posX + width / 2 - 12, posY, 3, 0);
                                GameWorld.spawnEffect(posX + width / 2 + 12, posY, 3, 1);
                                jumpingSideways = false;
                                velocityY = -24;
                                // With no direction key held, the air jump goes straight up. When
                                // both sides are held, the else branch picks the left keys and
                                // faces 3.
                                if (!Rect.isKeyHeld(52) && !Rect.isKeyHeld(-3) && !Rect.isKeyHeld(-4) && !Rect.isKeyHeld(54)) {
                                    jumpVelocityX = 0;
                                } else {
                                    jumpingSideways = true;
                                    if (!Rect.isKeyHeld(52) && !Rect.isKeyHeld(-3)) {
                                        setFacing(1);
                                        jumpVelocityX = moveSpeed;
                                    } else {
                                        setFacing(3);
                                        jumpVelocityX = (byte) -moveSpeed;
                                    }
                                }
                                airJumpUsed = true;
                                setAction(33);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                // Diagonal jump to facing 3. Unlike the straight jump, it does not check kind, and
                // in the air it neither checks nor sets airJumpUsed.
                case 49:
                    {
                        if (GameWorld.state == 70) {
                            return;
                        }
                        GameWorld.swingIndex = -1;
                        GameWorld.npcIndex = -1;
                        switch (state) {
                            case 0:
                            case 1:
                            case 36:
                                setAction(2);
                                setFacing(3);
                                jumpingSideways = true;
                                velocityY = -24;
                                // On the ground this sets velocityX. The air branch below also
                                // copies the value into jumpVelocityX.
                                velocityX = (byte) -moveSpeed;
                                GameWorld.spawnEffect(posX + width / 2 - 12, posY, 3, 0);
                                GameWorld.spawnEffect(posX + width / 2 + 12, posY, 3, 1);
                                break;
                            case 2:
                                GameWorld.spawnEffect(posX + width / 2 - 12, posY, 3, 0);
                                GameWorld.spawnEffect(posX + width / 2 + 12, posY, 3, 1);
                                jumpingSideways = true;
                                velocityY = -24;
                                setFacing(3);
                                velocityX = (byte) -moveSpeed;
                                jumpVelocityX = (byte) -moveSpeed;
                                setAction(33);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                // Mirror of the previous key: it jumps toward facing 1 with +moveSpeed.
                case 51:
                    {
                        if (GameWorld.state == 70) {
                            return;
                        }
                        GameWorld.swingIndex = -1;
                        GameWorld.npcIndex = -1;
                        switch (state) {
                            case 0:
                            case 1:
                            case 36:
                                setAction(2);
                                setFacing(1);
                                jumpingSideways = true;
                                velocityY = -24;
                                velocityX = moveSpeed;
                                GameWorld.spawnEffect(posX + width / 2 - 12, posY, 3, 0);
                                GameWorld.spawnEffect(posX + width / 2 + 12, posY, 3, 1);
                                break;
                            case 2:
                                GameWorld.spawnEffect(posX + width / 2 - 12, posY, 3, 0);
                                GameWorld.spawnEffect(posX + width / 2 + 12, posY, 3, 1);
                                jumpingSideways = true;
                                velocityY = -24;
                                velocityX = moveSpeed;
                                setFacing(1);
                                jumpVelocityX = moveSpeed;
                                setAction(33);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                case 55:
                    {
                        if (GameWorld.state == 70) {
                            return;
                        }
                        switch (state) {
                            case 0:
                                if (skillList != null) {
                                    // Wraps around the skill list, so with 3 skills index 2 goes
                                    // back to 0.
                                    skillIndex = (skillIndex + 1) % skillList.length;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                case 57:
                    {
                        if (GameWorld.state == 70) {
                            return;
                        }
                        switch (state) {
                            case 0:
                                if (skillList != null) {
                                    // Needs a stored charge. It consumes one and sets both
                                    // specialTimer and pauseTimer to 999.
                                    if (GameWorld.specialCharges > 0) {
                                        GameWorld.specialTimer = 999;
                                        setAction(25);
                                        GameWorld.specialCharges--;
                                        pauseTimer = 999;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                default:
                    break;
            }
            return;
        }
    }

    // Fills the rage bar by one; a full bar turns into a special charge (at most 3).
    public void gainRage(int value) {
        // The step is always 1. Example: rage 99 with 2 charges gives 3 charges and rage 0. At 3
        // charges the count briefly reaches 4, then is set back to 3 with rage held at 99.
        int step = 1;
        if (rage + step >= 100) {
            if (GameWorld.specialCharges < 4) {
                GameWorld.specialCharges++;
                rage = rage + step - 100;
                if (GameWorld.specialCharges == 4) {
                    rage = 99;
                    GameWorld.specialCharges = 3;
                }
                return;
            }
        }
        // Below the threshold, rage grows by the step but never past maxRage.
        if (GameWorld.specialCharges < 4) {
            rage = Math.min(maxRage, rage + step);
        }
    }

    /**
     * Ends guarding and walking when a key is released.
     */
    public void handleKeyRelease(int keyCode) {
        if (keyCode == 56 || keyCode == -2) {
            guarding = false;
        }
        if (!Controls.enabled) {
            return;
        }
        // For kind 40, any release stops all motion.
        if (kind == 40) {
            velocityY = 0;
            velocityX = 0;
            return;
        }
        // Parsed as (state 1 and no pending jump) or pending action 1. Releasing while walking
        // returns to idle unless a jump was just requested.
        if (state == 1 && nextActionId != 2 || nextActionId == 1) {
            setAction(0);
        }
    }

    public void setAction(int action) {
        // Only records the request and restarts the frame. The cast keeps ids up to 127 unchanged.
        nextActionId = (byte) action;
        frameIndex = 0;
        // Replacing a scripted action fires its script jump once. States 40 and 41 keep the handle
        // pending.
        if (inScriptedAction && state != 41 && state != 40) {
            releaseHandle();
            inScriptedAction = false;
        }
    }

    public void setFacing(int actionMode) {
        this.actionMode = actionMode;
        // lastPose follows every explicit facing change.
        lastPose = actionMode;
    }

    public void knockBack(int pushX, int pushY) {
        this.pushX = pushX;
        this.pushY = pushY;
        // The stored push vector is applied elsewhere. pushed blocks input until it is cleared.
        setAction(1);
        pushed = true;
    }

    public void startAction(boolean turnAround, int actionParam) {
        if (turnAround) {
            // Turns to the opposite direction: facing 1 gives 3 and 3 gives 1.
            actionMode = (facing + 2) % 4;
        }
        this.actionParam = actionParam;
        setAction(1);
        stunned = true;
    }

    /**
     * Starts an action driven from a script rather than from keys.
     */
    public void enterState(int action) {
        setAction(action);
        switch (action) {
            case 2:
                // Script jumps get the same upward start as key jumps.
                velocityY = -24;
                break;
            default:
                break;
        }
        // Set after setAction, so the call above releases any earlier scripted handle but not this
        // new one.
        inScriptedAction = true;
    }

    /**
     * Places the actor and aligns all four direction fields. State and requested action restart at
     * idle, frame 0.
     */
    public void initAt(int posX, int posY, int direction) {
        active = true;
        this.posX = posX;
        this.posY = posY;
        facing = direction;
        actionMode = direction;
        currentState = direction;
        lastPose = direction;
        state = 0;
        nextActionId = 0;
        frameIndex = 0;
    }

    public void deactivate() {
        active = false;
    }

    /**
     * Loads hitbox and frame metrics for frameId. -1 leaves everything unchanged.
     */
    public void loadFrame(int frameId) {
        if (frameId == -1) {
            return;
        }
        // Kinds 21 and up use fixed metrics and never touch the caches. Lower kinds need
        // cacheShadows[kind] loaded, or the lookup fails.
        if (kind >= 21) {
            animFrame = 1;
            frameCol = 1;
            bodyHeight = 0;
        } else {
            frameCol = cacheShadows[kind][frameId][0];
            animFrame = cacheShadows[kind][frameId][1];
            bodyHeight = cacheShadows[kind][frameId][3];
        }
        if (kind == 0) {
            if (frameId == 3) {
                width = 19;
                height = 18;
            } else {
                width = 19;
                height = 36;
            }
        }
    }

    /**
     * Runs when a fall reaches ground or a slope. Jump and fall states return to idle, except in a
     * shop.
     */
    private void updateLanding() {
        switch (state) {
            case 2:
            case 4:
            case 33:
                {
                    frameIndex = 0;
                    // In a shop the state is left airborne here so the kind 0 check below can
                    // switch it to 34.
                    if (!GameWorld.inShop) {
                        state = 0;
                        nextActionId = 0;
                        // Landing ends a scripted jump and runs its script continuation.
                        if (inScriptedAction) {
                            releaseHandle();
                            inScriptedAction = false;
                        }
                    }
                    if (kind == 0) {
                        GameWorld.spawnEffect(posX + width / 2 - 12, posY, 3, 0);
                        GameWorld.spawnEffect(posX + width / 2 + 12, posY, 3, 1);
                    }
                    break;
                }
            case 5:
                finished = true;
                break;
            case 22:
                frameIndex = 0;
                // Landing from state 22 continues in state 19 instead of idle.
                state = 19;
                nextActionId = 19;
                break;
            default:
                break;
        }
        if (kind == 0) {
            airJumpUsed = false;
            // Only states still airborne here reach this test, which happens only in a shop, since
            // elsewhere they were reset to 0 above.
            if (state == 4 || state == 2 || state == 33) {
                if (GameWorld.inShop) {
                    frameIndex = 0;
                    state = 34;
                    nextActionId = 34;
                }
            }
        }
        // Landings in state 14 do not update the saved respawn point.
        if (state != 14) {
            rememberSpawn();
        }
    }

    /**
     * Moves without any map collision.
     */
    public void moveBy(int dx, int dy) {
        loadFrame(frame);
        posX += dx;
        posY += dy;
        if (Rect.mode == 7) {
            // The horizontal clamp applies only to an actor already within 20 px of the allowed
            // range, so actors far outside are not pulled in.
            if (posX > GameMap.clampMinX - 20 && posX + width < GameMap.clampMaxX + 20) {
                posX = (short) Math.max(GameMap.clampMinX, posX);
                posX = (short) Math.min(posX, GameMap.clampMaxX - width);
            }
            // Keeps y between 10 and the map height, using 24 as the tile height.
            posY = (short) Math.max(10, posY);
            posY = (short) Math.min(posY, GameMap.mapSize[1] * 24);
        }
    }

    // Moves without collision response; turns around when the front is blocked.
    public void stepMove(int dx, int dy) {
        loadFrame(frame);
        posX += dx;
        posY += dy;
        GameMap map = world.canvas;
        // Leading-edge offset: dx when moving left, dx + width - 1 when moving right, and for dx 0
        // the side given by facing. posX was already advanced, so with width 19 and dx 2 the probe
        // lies 20 px past the new x.
        int frontOffset = dx + (dx < 0 ? 0 : dx == 0 ? facing == 3 ? 0 : width - 1 : width - 1);
        // Blocked at either the feet or the head reverses facing, except in states 15 and 22.
        if ((!map.isPassable(posX + frontOffset, posY) || !map.isPassable(posX + frontOffset, posY - height)) && state != 15 && state != 22) {
            setFacing(facing = facing == 1 ? 3 : 1);
        }
        if (Rect.mode == 7) {
            if (posX > GameMap.clampMinX - 20 && posX + width < GameMap.clampMaxX + 20) {
                posX = (short) Math.max(GameMap.clampMinX, posX);
                posX = (short) Math.min(posX, GameMap.clampMaxX - width);
            }
            posY = (short) Math.max(10, posY);
            posY = (short) Math.min(posY, GameMap.mapSize[1] * 24);
        }
    }

    // Moves by (dx, dy) against the map: walls, platforms, quest items, floors, ceilings and slopes.
    public void moveAndCollide(int dx, int dy) {
        // Maps whose file name ends in "-1" skip all movement and collision.
        if (world.canvas.mapFile.endsWith("-1")) {
            return;
        }
        GameMap map = world.canvas;
        loadFrame(frame);
        // Computed before posX changes, so it probes the edge the actor would occupy after moving.
        int frontOffset = dx + (dx < 0 ? 0 : dx == 0 ? facing == 3 ? 0 : width - 1 : width - 1);
        if (dx != 0) {
            // Kind 13 in state 3 moves through walls. Everyone else needs both the foot and the
            // head cell ahead to be passable.
            if (kind == 13 && (kind != 13 || state == 3)
                    || map.isPassable(posX + frontOffset, posY) && map.isPassable(posX + frontOffset, posY - height)) {
                posX += dx;
            } else if (kind == 0) {
                // snap against the wall tile
                if (dx < 0) {
                    // Example with tile width 24: posX 50, dx -3 gives probe 47, and x snaps to
                    // 48, the right edge of the wall tile.
                    posX = (short) ((posX + frontOffset) / GameMap.tileWidth * GameMap.tileWidth + GameMap.tileWidth);
                } else {
                    // Example with tile width 24, width 19: posX 30, dx 3 gives probe 51, and x
                    // becomes 48 - 19 - 1 = 28, one pixel short of the tile boundary.
                    posX = (short) ((posX + frontOffset) / GameMap.tileWidth * GameMap.tileWidth - width - 1);
                }
            } else if (state != 15 && state != 22) {
                // Non-player kinds turn around at walls, except in states 15 and 22.
                setFacing(facing = facing == 1 ? 3 : 1);
            }
        }
        // The label lets a solid landing skip the centre floor test below.
        vertical: {
            if (dy > 0) {
                // Landing on a platform hotspot puts the feet 18 px above the platform's column 1
                // and adds its column 5 offset to x. Both are indexed by GameWorld.swingIndex.
                if (kind == 0 && world.checkHotspotY(posX, posY + dy)) {
                    int stageIndex = world.stageIndex(GameWorld.state);
                    posY = Data.platforms[stageIndex][GameWorld.swingIndex][1] - 18;
                    posX = posX + Data.platforms[stageIndex][GameWorld.swingIndex][5];
                    switch (state) {
                        case 2:
                        case 4:
                        case 6:
                        case 14:
                        case 15:
                        case 22:
                            // Jump, fall and hurt-type states end on the platform as idle.
                            setAction(0);
                            break;
                        default:
                            break;
                    }
                } else if (kind == 0 && world.checkQuestHitY(posX, posY + dy)) {
                    int itemIndex = world.itemIndex(GameWorld.state);
                    // Landing on a quest item stands 13 px above it and sets its column 2 to 1.
                    posY = Data.questItems[itemIndex][1] - 13;
                    Data.questItems[itemIndex][2] = 1;
                    switch (state) {
                        case 2:
                        case 4:
                        case 14:
                        case 15:
                        case 22:
                            setAction(35);
                            break;
                        default:
                            break;
                    }
                } else if (GameWorld.npcIndex == -1 && kind == 0 && world.checkNpcHitY(posX, posY + dy)) {
                    // An NPC hit spawns effect 10 at questOffset. On every map but map30.dat the
                    // fall then continues.
                    GameWorld.spawnEffect(posX, GameWorld.questOffset, 10, 0);
                    if (!map.mapFile.endsWith("map30.dat")) {
                        posY += dy;
                        if (state != 4 && state != 2 && state != 14 && state != 22 && state != 37
                                && (kind != 13 || kind == 13 && state != 3)) {
                            moved = true;
                        }
                    }
                } else {
                    // Probes 5 px in from each side. Any blocked cell lands the actor on the top
                    // of that tile row, unless it is within one tile of the map bottom. Example
                    // with tile height 24: posY 70, dy 5 gives 75/24*24 - 1 = 71.
                    if (kind != 13 && (!map.isOpen(posX + 5, posY + dy) || !map.isOpen(posX + width - 5, posY + dy))) {
                        if (Math.abs(posY - GameMap.mapSize[1] * GameMap.tileHeight) > GameMap.tileHeight) {
                            posY = (short) ((posY + dy) / GameMap.tileHeight * GameMap.tileHeight - 1);
                            updateLanding();
                            break vertical;
                        }
                    }
                    // Floor tiles are tested only under the centre point.
                    if (map.isFloor(posX + width / 2, posY + dy)) {
                        posY = (short) ((posY + dy) / GameMap.tileHeight * GameMap.tileHeight - 1);
                        updateLanding();
                    } else {
                        posY += dy;
                        // A free fall outside jump states marks the actor as moved, which selects
                        // action 4 below.
                        if (state != 4 && state != 2 && state != 14 && state != 22 && state != 32) {
                            moved = true;
                        }
                    }
                }
            } else if (dy < 0) {
                // Rising needs both top corners clear at the new head height.
                if (map.isClearAbove(posX, posY + dy - height) && map.isClearAbove(posX + width, posY + dy - height)) {
                    posY += dy;
                } else {
                    // head hit the ceiling
                    posY = (short) ((posY + dy - height) / GameMap.tileHeight * GameMap.tileHeight + GameMap.tileHeight + height);
                    // Example with tile height 24, height 36: posY 100, dy -6 gives head 58, so
                    // the head is placed at 72, the bottom of that tile row, and posY becomes 108.
                    if (state != 32) {
                        moved = true;
                    }
                }
            }
        }
        // Slopes only catch a falling actor. Rising: centre x 53 gives offset 5, so at posY 70 the
        // foot becomes 48 + 24 - 5 - 1 = 66.
        if (map.isRisingSlope(posX + width / 2, posY) && dy > 0) {
            posY = (short) (posY / 24 * 24 + 24 - (posX + width / 2) % 24 - 1);
            updateLanding();
        } else if (map.isFallingSlope(posX + width / 2, posY) && dy > 0) {
            // Falling slope with the same numbers: 48 + 5 - 1 = 52.
            posY = (short) (posY / 24 * 24 + (posX + width / 2) % 24 - 1);
            updateLanding();
        } else if (moved && (hp > 0 || depth == 0)) {
            setAction(4);
        }
        // Cleared on every call, so the flag never carries over between moves.
        moved = false;
        if (Rect.mode == 7) {
            // During dialog, kind 0 is kept inside the camera view.
            if (kind == 0 && GameWorld.inDialog) {
                if (posX <= GameMap.cameraX) {
                    posX = GameMap.cameraX;
                }
                if (posX + width >= GameMap.cameraX + GameMap.viewWidth) {
                    posX = GameMap.cameraX + GameMap.viewWidth - width;
                }
            } else if (world.canvas.mapFile.equals("map05.dat")) {
                if (posX <= 10) {
                    posX = 10;
                }
                if (posX + width >= GameMap.clampMaxX - 10) {
                    posX = GameMap.clampMaxX - 10 - width;
                }
            } else if (GameWorld.state == 70) {
                if (posX <= 50) {
                    posX = 50;
                }
                if (posX + width >= 289) {
                    posX = 289 - width;
                }
            } else if (posX > GameMap.clampMinX - 20 && posX + width < GameMap.clampMaxX + 20) {
                posX = (short) Math.max(GameMap.clampMinX, posX);
                posX = (short) Math.min(posX, GameMap.clampMaxX - width);
            }
            // y never goes above 10 px below the saved camera top.
            posY = (short) Math.max(GameMap.savedCameraY + 10, posY);
        }
    }

    private void rememberSpawn() {
        // Only kinds 0 and 44 keep a respawn point.
        if (kind != 0 && kind != 44) {
            return;
        }
        savedX = posX;
        savedY = posY;
    }

    // Resets the entity to its last saved position with full HP.
    public void restart() {
        attacking = false;
        hp = maxHp;
        state = 0;
        nextActionId = 0;
        frameIndex = 0;
        // Restores timers and the shared cooldowns as well as HP and position.
        cooldown = 10;
        pauseTimer = 30;
        posX = savedX;
        posY = savedY;
        cooldowns[0] = 0;
        cooldowns[1] = 0;
        countdown = 0;
        int stageIndex = world.stageIndex(GameWorld.state);
        if (stageIndex != -1) {
            // Walks the current stage's platforms and resets columns 6 and 3 depending on where
            // the respawn x lies relative to columns 0 and 2.
            for (int i = 0; i < Data.platforms[stageIndex].length; i++) {
                if (posX >= Data.platforms[stageIndex][i][2] + Data.platforms[stageIndex][i][0] - 95) {
                    Data.platforms[stageIndex][i][6] = 0;
                    Data.platforms[stageIndex][i][3] = (short) (Data.platforms[stageIndex][i][2] - 95);
                }
                if (posX <= Data.platforms[stageIndex][i][0]) {
                    Data.platforms[stageIndex][i][6] = 0;
                    Data.platforms[stageIndex][i][3] = 0;
                }
            }
        }
        // In world state 18, the actor respawns in state 31, centred at the bottom of the view
        // instead of at its saved point.
        if (GameWorld.state == 18) {
            state = 31;
            nextActionId = 31;
            posX = GameMap.cameraX + GameMap.viewWidth / 2 - 10;
            posY = GameMap.cameraY + GameMap.viewHeight;
        }
    }

    /**
     * Restarts the one-shot effect from its first cell.
     */
    public void setEffect(int effectIndex) {
        this.effectIndex = effectIndex;
        effectFrame = 0;
    }

    public void drawEffect(int x, int y, int anchor) {
        if (effectIndex == -1) {
            return;
        }
        // Draws a 21 by 23 cell from the effect's strip. The x offset is cell number times 21, so
        // cell 3 starts at 63, drawn 11 px left of x.
        Collision.drawRegion(animIds[effectIndex], x - 11, y, animFrames[effectFrame] * 21, 0, 21, 23, 36, (byte) 0, anchor);
        // After the ninth call, the effect ends and any pending script jump fires.
        if (++effectFrame >= animFrames.length) {
            effectFrame = 0;
            effectIndex = -1;
            releaseHandle();
        }
    }

    /**
     * Jumps several levels at once, capped at maxLevel. Example: 5 to 8 adds 27 attack, 15 defense
     * and 120 max HP. exp is left unchanged.
     */
    public void levelUpTo(int newLevel) {
        if (newLevel <= level) {
            return;
        }
        int target = Math.min(newLevel, maxLevel);
        int gained = target - level;
        baseAttack += 9 * gained;
        baseDefense += 5 * gained;
        baseMaxHp += 40 * gained;
        // Stats are recalculated before the HP refill, so HP fills to the new equipped maximum.
        recomputeStats();
        hp = maxHp;
        level = target;
        expToNext = expForLevel(depth, level);
        setAction(6);
    }

    /**
     * Single level step. It has no maxLevel check, and leftover exp carries over, floored at 0.
     */
    public void levelUp() {
        baseAttack += 9;
        baseDefense += 5;
        baseMaxHp += 40;
        recomputeStats();
        hp = maxHp;
        exp = Math.max(0, exp - expToNext);
        level++;
        expToNext = expForLevel(depth, level);
        setAction(6);
    }

    public static int expForLevel(int depth, int level) {
        if (level < 40) {
            // Level 1 needs 36, level 2 needs (9 + 8) * 6 = 102, and level 39 needs 36288. Level
            // 40 and above returns 99999.
            return (3 * (level + 1) + 4 * (level - 1) * level) * 6;
        }
        return 99999;
    }

    /**
     * Each sum method starts from the base value and adds the bonus of every filled slot, so it
     * can be called any number of times.
     */
    public void sumAttack() {
        attack = baseAttack;
        for (int i = 0; i < equipSlots.length; i++) {
            if (equipSlots[i] != -1) {
                attack += GameWorld.items[equipSlots[i]].attackBonus;
            }
        }
    }

    public void sumDefense() {
        defense = baseDefense;
        for (int i = 0; i < equipSlots.length; i++) {
            if (equipSlots[i] != -1) {
                defense += GameWorld.items[equipSlots[i]].defenseBonus;
            }
        }
    }

    public void sumSpeed() {
        speed = baseSpeed;
        for (int i = 0; i < equipSlots.length; i++) {
            if (equipSlots[i] != -1) {
                speed += GameWorld.items[equipSlots[i]].speedBonus;
            }
        }
    }

    public void sumAgility() {
        agility = baseAgility;
        for (int i = 0; i < equipSlots.length; i++) {
            if (equipSlots[i] != -1) {
                agility += GameWorld.items[equipSlots[i]].agilityBonus;
            }
        }
    }

    public void sumMaxHp() {
        maxHp = baseMaxHp;
        for (int i = 0; i < equipSlots.length; i++) {
            if (equipSlots[i] != -1) {
                maxHp += GameWorld.items[equipSlots[i]].hpBonus;
            }
        }
        // Lowering the maximum also cuts current HP down to it.
        if (hp > maxHp) {
            hp = maxHp;
        }
    }

    // Refreshes every equipment-summed stat.
    public void recomputeStats() {
        sumAttack();
        sumDefense();
        sumSpeed();
        sumAgility();
        sumMaxHp();
    }

    /**
     * Full heal and idle reset. It is skipped while isAirborne() is true or GameWorld.counter is
     * 1. With keepPosition false, it also moves the actor to home2X/home2Y.
     */
    public void returnHome(boolean keepPosition) {
        if (isAirborne() || GameWorld.counter == 1) return;
        attacking = false;
        hp = maxHp;
        setAction(0);
        cooldown = 10;
        if (!keepPosition) {
            posX = home2X;
            posY = home2Y;
        }
    }

    // The script jump runs once, when the current action or effect ends.
    public void setHandle(ScriptRunner sceneRef, String label) {
        this.sceneRef = sceneRef;
        this.label = label;
    }

    /**
     * Fires the pending script jump at most once, then clears it. A handle set on this actor
     * during jumpTo is cleared right after. With no handle, nothing happens.
     */
    public void releaseHandle() {
        if (sceneRef != null) {
            sceneRef.jumpTo(label);
            sceneRef = null;
            label = null;
        }
    }

    public static void clearFrameTables() {
        // Starts at 4, so cache entries for kinds 0 to 3 survive. Other kinds below 21 need
        // reloading before loadFrame.
        for (int i = 4; i < KIND_COUNT; i++) {
            cacheStrips[i] = null;
            cacheFrames[i] = null;
            cacheShadows[i] = null;
        }
    }
}
