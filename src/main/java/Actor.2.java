/**
 * Scripted game entity: per-kind update routines driving animation frames,
 * movement and state transitions.
 */
public class Actor {
    /**
     * Used to look up the stage slot for stage offsets, to end the running script, and to read the
     * loaded map's file name when warping.
     */
    World world;
    public byte speed;
    public byte pushSpeed;
    int posX;
    int posY;
    /**
     * Every branch tests only for 3; any other value, 1 included, is treated as facing right.
     */
    int facing;             // 3 = left, 1 = right
    /**
     * Read only by the summoner's state 2: any value other than 3 pushes the actor 10 pixels left
     * per tick, and 3 pushes it right.
     */
    int hitDirection;
    int typeIndex;
    short width;
    /**
     * Chosen by the switch in each update routine; the cases change it only through setState.
     */
    int state;
    /**
     * Sprite index for this tick; -1 entries in the frame tables mark frames in which nothing is
     * drawn.
     */
    int frame;
    /**
     * Most cases index frameData[tick] directly, so they rely on tick being inside the new table
     * when a state is entered; cases that grow tick without bound use tick % length instead.
     */
    int tick;
    int actorId;
    /**
     * Rebuilt from a literal on every tick of an animated state, so no table is kept between
     * states.
     */
    byte[] frameData;
    public byte velocityX;
    /**
     * Its sign picks the player's airborne sprite: 35 while zero or negative, 37 once positive.
     */
    public byte velocityY;
    public byte stateParam;
    /**
     * Displacement used instead of speed while this actor is the active one under manual control.
     */
    public int moveX;
    public int moveY;
    /**
     * Shared by hurtFlash and blinking, so each effect lasts 10 player ticks and the two never
     * count at once.
     */
    public byte flashTimer = 0;
    public boolean hurtFlash = false;
    public boolean blinking = false;
    public int hp;
    public int projectileOwner;
    /**
     * Indexed by summonIndex; values 0, 1 and 2 choose the trail type and which summoned actor the
     * player's state 26 activates.
     */
    public byte[] summonTypes;
    boolean facingLeft;
    boolean finished;
    boolean deathPending;
    public static final byte STATE_HIT = 7;
    public static final byte STATE_SCRIPTED = 25;
    public static final byte STATE_HOVER = 32;
    public static final byte STATE_DASH = 36;
    public static final byte STATE_IDLE = 0;
    public static short[] specialIds = {88, 89, 102, 114, 125, 129, 131, 134, 135, 138, 90, 91, 92, 93, 94, 95, 97, 98, 99, 100,
            103, 105, 106, 107, 108, 109, 110, 111, 112, 113, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124};
    /**
     * Vertical step applied each tick while hovering in state 32.
     */
    int hoverDy;
    /**
     * When set, the active actor ignores moveX and moveY and moves along its facing at speed.
     */
    boolean autoControl;
    /**
     * Cleared by the scripted actors once their sequence has played out.
     */
    boolean active = true;
    public static final byte NO_TYPE = 0;
    int scriptStep;
    /**
     * Lets the player's attack chain continue past a break frame; it is consumed there.
     */
    boolean comboQueued;
    /**
     * Static, so one value is shared by every actor; the player's state 34 counts it down and
     * leaves when it reaches 0.
     */
    static int countdown = 0;
    /**
     * Bubble x and y in pixels, set by startBubble and moved by the flyer's state 25.
     */
    short[] bubblePos = new short[2];
    boolean bubbleActive;
    /**
     * Vertical draw offset the soldier sets each tick to show its hop.
     */
    byte bodyOffsetY;
    short[] animBuffer = new short[5];
    /**
     * Static timers shared by all actors; updatePlayer counts the first two down by one per tick,
     * stopping at 0, and a positive second entry makes attacks fire a projectile.
     */
    static short[] powerTimers = {0, 0, 0, 0};
    int waitTimer;
    boolean guarding = false;
    /**
     * Number of 20-pixel scroll steps taken while guarding, from 0 to 10; it is walked back to 0
     * once guarding stops.
     */
    byte pathIndex = 0;
    int summonIndex = 0;
    /**
     * Forces facing-based movement in states 2 and 14 even for the manually controlled actor.
     */
    boolean inputLocked;
    boolean grounded;
    boolean actionQueued;
    static byte[] animFrames = {0, 1, 2, 3, 3, 3, 3, 3, 3};

    /**
     * Runs one player tick in a fixed order: view scrolling, timer and flash countdowns, an early
     * exit for level 69, queued jump velocity, input, gravity, the death check, prepareFrame, and
     * then the per-state switch. Input and gravity run before the switch, so each case sees this
     * tick's moveX, moveY and velocity.
     */
    public void updatePlayer() {
        // scroll the view up or down by 20 pixels per tick, at most 10 steps
        if (guarding) {
            // At most 10 steps of 20 pixels, so guarding shifts the view by up to 200 pixels. The
            // result is clamped between 0 and the map height in pixels minus the screen height;
            // for example, a scrollY of 190 with a limit of 200 ends at 200, not 210.
            if (pathIndex < 10) {
                View.scrollY += 20;
                View.scrollY = (short) Math.min(View.scrollY, View.mapSize[1] * View.tileSize - View.screenHeight);
                View.scrollY = (short) Math.max(View.scrollY, 0);
                pathIndex++;
            }
        } else if (pathIndex > 0) {
            // The view only moves back toward 0 here, so the lower clamp is the only one needed.
            View.scrollY -= 20;
            pathIndex--;
            if (View.scrollY <= 0) {
                View.scrollY = 0;
            }
        }
        if (powerTimers[0] > 0) {
            powerTimers[0]--;
        }
        if (powerTimers[1] > 0) {
            powerTimers[1]--;
        }
        // hurtFlash is checked first; a pending blink does not advance until the hurt flash has
        // ended.
        if (hurtFlash) {
            flashTimer++;
            if (flashTimer == 10) {
                hurtFlash = false;
                flashTimer = 0;
            }
        } else if (blinking) {
            flashTimer++;
            if (flashTimer == 10) {
                blinking = false;
                flashTimer = 0;
            }
        }
        // Level 69 stops here after the timers and flashes, so the player gets no input, gravity,
        // death check or animation there.
        if (World.levelId == 69) {
            return;
        }
        // A queued action in state 2 gets a horizontal velocity from speed; for example, speed 4
        // facing left gives -4.
        if (actionQueued && state == 2) {
            velocityX = (byte) (facing == 3 ? -speed : speed);
        }
        handleInput();
        applyGravity();
        // hp is clamped to 0 and setState(5) runs only once, because an actor already in state 5
        // is skipped and its death animation is not restarted.
        if (hp <= 0 && state != 5) {
            hp = 0;
            setState(5);
        }
        prepareFrame();
        switch (state) {
            case 0:
                // Idle loop of 8 ticks; it passes no horizontal step and 10 vertical to move.
                frameData = new byte[]{0, 0, 1, 1, 0, 0, 2, 2};
                frame = frameData[tick];
                move(0, 10);
                if (++tick == frameData.length) {
                    tick = 0;
                }
                break;
            case 1:
                frameData = new byte[]{4, 5, 6, 7, 8, 9, 10, 11};
                frame = frameData[tick];
                // Only the active actor under manual control uses moveX and moveY; any other
                // player-type actor walks along its facing at speed.
                if (World.activeActorId == actorId && !autoControl) {
                    move(moveX, moveY);
                } else {
                    move(facing == 3 ? -speed : speed, 10);
                }
                if (++tick >= frameData.length) {
                    tick = 0;
                }
                break;
            case 2:
                frame = velocityY <= 0 ? 35 : 37;
                if (World.activeActorId == actorId && !autoControl && !inputLocked) {
                    move(moveX, moveY);
                    break;
                }
                move(facing == 3 ? -speed : speed, moveY);
                break;
            case 3:
                // A 25-frame attack chain. Ticks 5, 10, 14 and 19 are break points, and it runs to
                // the end only if a new attack was queued before each one.
                frameData = new byte[]{12, 13, 14, 16, 15, 17, 18, 19, 20, 21, 18, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32,
                        33, 34, 31};
                frame = frameData[tick];
                move(0, 10);
                // The projectile's horizontal speed follows facingLeft, not facing: -10 when
                // facingLeft is set, +10 otherwise.
                if (tick == 2 && powerTimers[1] > 0) {
                    World.spawnProjectile(World.projectiles, 18, this.posX, posY, !facingLeft ? 10 : -10, 0, projectileOwner);
                }
                if (++tick >= frameData.length) {
                    setState(0);
                    break;
                }
                // the combo only continues past these frames when another attack was queued
                if (tick != 5 && tick != 10 && tick != 14 && tick != 19) {
                    break;
                }
                // For example, at tick 5 with nothing queued the player returns to idle; when
                // something is queued the flag is cleared, so the next break point needs a fresh
                // queue.
                if (!comboQueued) {
                    setState(0);
                    break;
                }
                comboQueued = false;
                break;
            case 4:
                frame = 37;
                if (World.activeActorId == actorId && !autoControl) {
                    move(moveX, moveY);
                    break;
                }
                move(0, 10);
                break;
            case 5:
                {
                    // The death pose holds frame 46. Outside level 70, once tick reaches 10,
                    // setScreen(10) is called on this and every later tick; in level 70 moveX is
                    // zeroed so the body does not drift.
                    frame = 46;
                    if (World.levelId == 70) {
                        moveX = 0;
                    }
                    move(moveX, moveY);
                    if (++tick >= 10) {
                        if (World.levelId != 70) {
                            Game.instance.setScreen(10);
                        }
                    }
                    break;
                }
            case 6:
                {
                    // Lasts 8 ticks, tick 0 to 7. When an attack index is set, each tick shifts x
                    // by entry 5 of that stage's offset row, and an effect is spawned at the
                    // horizontal center.
                    frame = 0;
                    moveFree(0, 0);
                    if (World.attackIndex != -1) {
                        this.posX += Tables.stageOffsets[world.levelSlot(World.levelId)][World.attackIndex][5];
                    }
                    spawnEffect(this.posX + width / 2, posY, 45, tick);
                    if (++tick > 7) {
                        setState(0);
                    }
                    break;
                }
            case 8:
                frame = 3;
                move(0, 10);
                // The queued action runs before the flag is cleared, so anything it queues in the
                // same call is dropped.
                if (actionQueued) {
                    performQueuedAction();
                    actionQueued = false;
                }
                break;
            case 14:
                // Five frames that may fire the same projectile as the ground chain at tick 2,
                // then hand over to state 2.
                frameData = new byte[]{12, 13, 14, 16, 15};
                frame = frameData[tick];
                if (tick == 2 && powerTimers[1] > 0) {
                    World.spawnProjectile(World.projectiles, 18, this.posX, posY, !facingLeft ? 10 : -10, 0, projectileOwner);
                }
                if (World.activeActorId == actorId && !autoControl && !inputLocked) {
                    move(moveX, moveY);
                } else {
                    move(facing == 3 ? -speed : speed, 10);
                }
                if (++tick == frameData.length) {
                    setState(2);
                }
                break;
            case 19:
                // endAction is called on every tick this state is seen.
                frame = 0;
                move(moveX, moveY);
                endAction();
                break;
            case 20:
                frameData = new byte[]{47, 0};
                frame = frameData[tick];
                move(0, 10);
                if (++tick >= frameData.length) {
                    setState(0);
                }
                break;
            case 22:
                frame = 43;
                move(moveX, moveY);
                break;
            case 25:
                // Nine frames, mirrored to the overlay through syncOverlay. From tick 3 a trail is
                // spawned 25 pixels left or 20 pixels right of x; its type is 7, 8 or 9 for summon
                // type 0, 1 or 2, and any other value gives 9.
                frameData = new byte[]{0, 39, 40, 41, 42, 41, 42, 41, 42};
                frame = frameData[tick];
                syncOverlay(frame);
                move(0, 5);
                if (tick > 2) {
                    World.spawnTrail(this.posX + (facing == 3 ? -25 : 20), posY,
                            summonTypes[summonIndex] == 0 ? 7 : summonTypes[summonIndex] == 1 ? 8 : 9, facing == 3, tick + 1, 60);
                }
                if (++tick == frameData.length) {
                    setState(26);
                }
                break;
            case 26:
                {
                    // Holds an idle loop while the summon plays, using tick modulo 8 because tick
                    // keeps growing. On tick 1 it activates the summon matching
                    // summonTypes[summonIndex]. It leaves only when World.scriptId becomes 0,
                    // which the summoner's state 27 sets when it walks off-screen.
                    frameData = new byte[]{0, 0, 1, 1, 0, 0, 2, 2};
                    frame = frameData[tick % frameData.length];
                    move(0, 5);
                    switch (summonTypes[summonIndex]) {
                        case 0:
                            if (tick == 1) {
                                World.summonFirst.active = true;
                                World.summonFirst.setState(25);
                                // Starts 30 pixels left of the view and faces right.
                                World.summonFirst.posX = View.scrollX - 30;
                                World.summonFirst.posY = posY;
                                World.summonFirst.setFacing(1);
                            }
                            break;
                        case 1:
                            if (tick == 1) {
                                World.summonSecond.active = true;
                                World.summonSecond.setState(25);
                                World.summonSecond.setFacing(facing);
                                // Enters from the right at scrollX + 240 when the player faces
                                // left, and otherwise from 30 pixels left of the view, always
                                // facing the player's way.
                                if (facing == 3) {
                                    World.summonSecond.posX = View.scrollX + 240;
                                } else {
                                    World.summonSecond.posX = View.scrollX - 30;
                                }
                                World.summonSecond.posY = posY;
                            }
                            break;
                        case 2:
                            if (tick == 1) {
                                World.summonThird.active = true;
                                World.summonThird.setState(25);
                                World.summonThird.posX = View.scrollX - 30;
                                World.summonThird.posY = posY;
                                World.summonThird.setFacing(1);
                            }
                            break;
                        default:
                            break;
                    }
                    tick++;
                    if (World.scriptId == 0) {
                        setState(0);
                        scriptStep = 0;
                    }
                    break;
                }
            case 28:
                // Alternates -1 entries with the sprites so the pose appears to flicker in; it
                // then holds frame 51 in state 29, and state 30 plays the same table in reverse
                // back to idle.
                frameData = new byte[]{0, -1, 49, -1, 50, -1, 51};
                frame = frameData[tick];
                move(0, 10);
                if (++tick >= frameData.length) {
                    setState(29);
                }
                break;
            case 29:
                frame = 51;
                move(0, 10);
                break;
            case 30:
                frameData = new byte[]{51, -1, 50, -1, 49, -1, 0};
                frame = frameData[tick];
                move(0, 10);
                if (++tick >= frameData.length) {
                    setState(0);
                }
                break;
            case 31:
                // Rises 20 pixels per tick until within 60 pixels of the top of the view, then
                // hovers with vertical velocity cleared.
                frame = 0;
                moveFree(0, -20);
                if (posY <= View.scrollY + 60) {
                    setState(32);
                    velocityY = 0;
                }
                break;
            case 32:
                frame = 0;
                move(velocityX, hoverDy);
                // Hovering keeps y between the top of the view and its top plus the screen height.
                posY = Math.min(View.scrollY + View.screenHeight, posY);
                posY = Math.max(posY, View.scrollY);
                break;
            case 33:
                frame = 35;
                move(pushSpeed, moveY);
                break;
            case 34:
                frameData = new byte[]{31, 32, 33, 34};
                // If countdown is already 0 on entry, the state lasts a single tick.
                if (countdown > 0) {
                    countdown--;
                }
                frame = frameData[tick];
                move(facing == 3 ? -6 : 6, 10);
                if (++tick >= frameData.length) {
                    tick = 0;
                }
                if (countdown == 0) {
                    setState(0);
                }
                break;
            case 35:
                frame = 0;
                moveFree(0, -10);
                // Rises 10 pixels per tick. Once y is 10 or less, the two listed map files each
                // trigger a warp; on any other map no warp is issued and the state is not left
                // from here.
                if (posY <= 10) {
                    if (this.world.map.fileName.endsWith("map18.dat")) {
                        Util.warp(56, 24, 0, 1, true);
                        Util.applyWarp();
                        break;
                    }
                    if (this.world.map.fileName.endsWith("map50.dat")) {
                        Util.warp(58, 24, 0, 1, true);
                        Util.applyWarp();
                    }
                }
                break;
            case 36:
                // Three moves of 8 pixels give 24 pixels per tick, about 72 pixels over the three
                // ticks, with a particle at the front edge each tick.
                frameData = new byte[]{8, 8, 8};
                frame = frameData[tick];
                World.spawnParticle(this.posX + (facing == 1 ? 10 : width - 10), posY + 5, 3, facing == 3 ? 1 : 0);
                move(facing == 1 ? 8 : -8, 10);
                move(facing == 1 ? 8 : -8, 10);
                move(facing == 1 ? 8 : -8, 10);
                if (++tick == frameData.length) {
                    setState(0);
                }
                break;
            case 37:
                // Same 24-pixel steps as the dash but with no vertical component; it ends in state
                // 4 instead of idle.
                frameData = new byte[]{8, 8, 8};
                frame = frameData[tick];
                move(facing == 1 ? 8 : -8, 0);
                move(facing == 1 ? 8 : -8, 0);
                move(facing == 1 ? 8 : -8, 0);
                if (++tick == frameData.length) {
                    setState(4);
                }
                break;
            case 39:
                frameData = new byte[]{17, 18, 19, 20, 21};
                frame = frameData[tick];
                move(0, 10);
                // setState(0) runs before the queued action, so that action can still pick its own
                // state.
                if (++tick >= frameData.length) {
                    setState(0);
                    if (actionQueued) {
                        performQueuedAction();
                        actionQueued = false;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Drives the summoned creature. States 0 and 1 idle and walk, and state 2 is a looping arc.
     * States 25 to 27 are the summon: walk in, release projectiles and a trail, walk off, then end
     * the script so the player's state 26 can return to idle.
     */
    public void updateSummoner() {
        prepareFrame();
        switch (state) {
            case 0:
                frameData = new byte[]{4, 4, 5, 5};
                frame = frameData[tick];
                move(0, 10);
                if (++tick >= frameData.length) {
                    tick = 0;
                }
                break;
            case 1:
                frameData = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                frame = frameData[tick % frameData.length];
                move(facing == 3 ? -speed : speed, 10);
                if (++tick >= frameData.length) {
                    tick = 0;
                }
                break;
            case 2:
                {
                    // Each tick moves 10 pixels sideways and by stepY vertically; the first pass
                    // climbs 72 pixels in total. After the first pass, tick wraps to 2, so later
                    // passes repeat only the last six steps, a net climb of 46, and any queued
                    // action runs at each wrap.
                    frameData = new byte[]{0, 0, 0, 1, 2, 3, 0, 1};
                    frame = frameData[tick];
                    int[] stepX = {10, 10, 10, 10, 10, 10, 10, 10};
                    int[] stepY = {-11, -15, -13, -8, -15, -12, -7, 9};
                    posX += hitDirection != 3 ? -stepX[tick] : stepX[tick];
                    posY += stepY[tick];
                    if (++tick >= frameData.length) {
                        tick = 2;
                        if (actionQueued) {
                            performQueuedAction();
                            actionQueued = false;
                        }
                    }
                    break;
                }
            case 4:
                frame = 3;
                move(0, 5);
                break;
            case 25:
                frameData = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                frame = frameData[tick % frameData.length];
                syncOverlay(frame);
                tick++;
                // Walks right 10 pixels per tick until x passes scrollX + 80.
                posX += 10;
                if (posX > View.scrollX + 120 - 40) {
                    setState(26);
                }
                break;
            case 26:
                {
                    frameData = new byte[]{4, 4, 5, 5};
                    frame = frameData[tick % frameData.length];
                    syncOverlay(frame);
                    // Trail size per tick: 10 for the first half and 5 afterward. The table's
                    // length is also how many ticks this state lasts.
                    byte[] trailSizes = {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
                            10, 10, 10, 10, 10, 10, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
                            5, 5, 5, 5, 5};
                    // Fires at ticks 6, 12, 18, 24 and 30. The type is 20 + (r % 6) / 2, which
                    // gives 20, 21 or 22; for example, r = 41 gives 41 % 6 = 5, 5 / 2 = 2, type
                    // 22. Horizontal speed is always 5, and vertical speed is -5 or 5 depending on
                    // a second random draw.
                    if (tick > 3 && tick % 6 == 0 && tick <= 30) {
                        World.spawnProjectile(World.projectiles, 20 + Util.random(0, 100) % 6 / 2, posX, posY, 5,
                                Util.random(0, 100) < 50 ? -5 : 5, projectileOwner);
                    }
                    World.spawnTrail(posX + (facing == 3 ? -65 : 20), posY, trailSizes[tick], facing == 3, tick, 60);
                    if (++tick >= trailSizes.length) {
                        setState(27);
                        waitTimer = 0;
                    }
                    break;
                }
            case 27:
                // Walks right until x passes scrollX + 240. It then deactivates, ends the world's
                // script and zeroes World.scriptId, which releases the player from state 26.
                posX += 10;
                frameData = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                frame = frameData[tick % frameData.length];
                syncOverlay(frame);
                tick++;
                if (posX > View.scrollX + 240) {
                    active = false;
                    this.world.endScript();
                    World.scriptId = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * A scripted actor that walks in to scrollX + 80 and then plays a four-frame finish. On the
     * last frame it deactivates, sets World.scriptId to 22 and spawns a projectile of type 8 at
     * its own position for the first hero's team.
     */
    public void updateBomber() {
        prepareFrame();
        switch (state) {
            case 0:
                frameData = new byte[]{0, 0, 1, 1};
                frame = frameData[tick];
                move(0, 10);
                if (++tick >= frameData.length) {
                    tick = 0;
                }
                break;
            case 1:
                frameData = new byte[]{2, 3, 4, 5, 6, 7, 8, 9};
                frame = frameData[tick % frameData.length];
                move(facing == 3 ? -speed : speed, 10);
                if (++tick >= frameData.length) {
                    tick = 0;
                }
                break;
            case 4:
                frame = 10;
                move(0, 10);
                break;
            case 9:
                frameData = new byte[]{10, 11, 12, 13};
                frame = frameData[tick % frameData.length];
                if (++tick >= frameData.length) {
                    active = false;
                    World.scriptId = 22;
                    World.spawnProjectile(World.projectiles, 8, posX, posY, 30, 30, World.heroes[0].team);
                }
                break;
            case 25:
                frameData = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                frame = frameData[tick % frameData.length];
                syncOverlay(frame);
                tick++;
                posX += 10;
                // The same walk-in rule as the summoner, but it leads to state 9 instead.
                if (posX > View.scrollX + 120 - 40) {
                    setState(9);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A scripted actor that runs past the first hero and throws once. On the final throw frame it
     * deactivates, sets World.scriptId to 10 and spawns a slow projectile for the first hero's
     * team.
     */
    public void updateThrower() {
        prepareFrame();
        switch (state) {
            case 0:
                frameData = new byte[]{0, 0, 1, 1};
                frame = frameData[tick];
                move(0, 10);
                if (++tick >= frameData.length) {
                    tick = 0;
                }
                break;
            case 1:
                frameData = new byte[]{2, 3, 4, 5, 6, 7, 8, 9};
                frame = frameData[tick % frameData.length];
                move(facing == 3 ? -speed : speed, 10);
                if (++tick >= frameData.length) {
                    tick = 0;
                }
                break;
            case 4:
                frame = 9;
                move(0, 10);
                break;
            case 25:
                {
                    frameData = new byte[]{2, 3, 4, 5, 6, 7, 8, 9};
                    frame = frameData[tick % frameData.length];
                    tick++;
                    // run past the first hero, then switch to the throw
                    if (facing == 3) {
                        this.posX -= 15;
                        // The overshoot is asymmetric: 20 pixels past the hero when running left,
                        // 40 when running right. For example, with the hero at x 100 running
                        // right, it stops once x exceeds 140.
                        if (this.posX < World.heroes[0].posX - 20) {
                            setState(26);
                        }
                        break;
                    }
                    this.posX += 15;
                    if (this.posX > World.heroes[0].posX + 40) {
                        setState(26);
                    }
                    break;
                }
            case 26:
                frameData = new byte[]{10, 11, 12};
                frame = frameData[tick % frameData.length];
                syncOverlay(frame);
                if (++tick == frameData.length) {
                    active = false;
                    World.scriptId = 10;
                    // Released from the horizontal center at posY - 29, moving 3 pixels per tick
                    // along facing.
                    World.spawnProjectile(World.projectiles, 3, this.posX + width / 2, posY - 34 + 5, facing == 3 ? -3 : 3, 0,
                            World.heroes[0].team);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A single-sprite actor: idle and state 4 only receive the 10-pixel vertical step, and state 1
     * also walks at speed.
     */
    public void updateStatic() {
        prepareFrame();
        switch (state) {
            case 0:
                frame = 0;
                move(0, 10);
                break;
            case 1:
                frame = 0;
                move(facing == 3 ? -speed : speed, 10);
                break;
            case 4:
                frame = 0;
                move(0, 10);
                break;
            default:
                break;
        }
    }

    /**
     * Flying actor moved with moveFree. Idle, rise, dive and bubble states return to idle on fixed
     * tick counts; state 5 sets finished after 50 ticks, and state 38 is a 50-tick stun that gives
     * way to death when hp runs out.
     */
    public void updateFlyer() {
        prepareFrame();
        switch (state) {
            case 0:
                // tick runs to 20 while the sprite uses tick modulo 4, so the idle bob repeats
                // five times per cycle.
                frameData = new byte[]{0, 0, 1, 1};
                frame = frameData[tick % frameData.length];
                moveFree(0, 0);
                if (++tick >= 20) {
                    tick = 0;
                }
                break;
            case 1:
                frameData = new byte[]{0, 0, 1, 1};
                // Indexes frameData[tick] without modulo, so it needs tick below 4 on entry.
                frame = frameData[tick];
                moveFree(0, -speed);
                if (++tick >= frameData.length) {
                    tick = 0;
                }
                break;
            case 3:
                frame = 1;
                // Moves up speed × 8 per tick for 6 ticks; for example, speed 2 gives 16 pixels
                // per tick, 96 in total. State 26 is the same move downward.
                moveFree(0, -speed * 8);
                if (++tick >= 6) {
                    setState(0);
                }
                break;
            case 5:
                frame = 1;
                // blink on alternate frames near the end of the death animation
                if (tick > 30 && GameMIDlet.frameCount % 2 == 0) {
                    frame = -1;
                }
                moveFree(0, 0);
                // Each tick scatters an explosion particle at a random point up to 110 pixels
                // right of and 88 pixels above the actor's position.
                World.spawnParticle(posX + Util.random(0, 110), posY - Util.random(0, 88), 5, 0);
                if (++tick >= 50) {
                    finished = true;
                }
                break;
            case 25:
                frame = 1;
                moveFree(0, 0);
                // The bubble spawns at tick 0 and rises 8 pixels per tick for 8 ticks, 64 pixels.
                // It holds while emitting particles at ticks 8, 12 up to 28, sinks the same 64
                // pixels over ticks 30 to 37, and ends at tick 38.
                if (tick == 0) {
                    startBubble();
                }
                if (tick < 8) {
                    bubblePos[1] -= 8;
                } else if (tick > 29 && tick < 38) {
                    bubblePos[1] += 8;
                }
                if (tick >= 8 && tick <= 29 && tick % 4 == 0) {
                    World.spawnParticle(bubblePos[0] + 9, bubblePos[1] - 9, 7, 0);
                }
                if (++tick >= 38) {
                    bubbleActive = false;
                    setState(0);
                }
                break;
            case 26:
                frame = 0;
                moveFree(0, speed * 8);
                if (++tick >= 6) {
                    setState(0);
                }
                break;
            case 38:
                frame = 0;
                move(0, 10);
                // The hp test runs after the timeout, so a dead actor goes to state 5 even on the
                // tick the stun would return it to idle.
                if (++tick >= 50) {
                    setState(0);
                }
                if (hp <= 0) {
                    setState(5);
                }
                break;
            default:
                break;
        }
    }

    public void startBubble() {
        bubbleActive = true;
        bubblePos[0] = (short) (posX + 25);
        bubblePos[1] = (short) (posY - 52);
    }

    /**
     * Ground enemy moved with moveFree in most states; an attack leads to a 16-tick cooldown. It
     * only sets finished when deathPending is raised during its death state.
     */
    public void updateGrunt() {
        prepareFrame();
        switch (state) {
            case 0:
                frameData = new byte[]{0, 0, 1, 1};
                frame = frameData[tick];
                moveFree(0, 0);
                if (++tick >= frameData.length) {
                    tick = 0;
                }
                break;
            case 1:
                frameData = new byte[]{0, 0, 1, 1};
                frame = frameData[tick % frameData.length];
                moveFree(facing == 3 ? -speed : speed, 0);
                if (++tick >= frameData.length) {
                    tick = 0;
                }
                break;
            case 3:
                // An eleven-frame attack whose wind-up is mostly frame 0; it then waits in state
                // 21.
                frameData = new byte[]{0, 0, 0, 0, 0, 3, 4, 0, 6, 7, 8};
                frame = frameData[tick];
                moveFree(0, 0);
                if (++tick >= frameData.length) {
                    setState(21);
                }
                break;
            case 5:
                frameData = new byte[]{10, 11, 12, 13, 13};
                // tick advances only for the first three ticks, then stays at 3, holding that
                // frame while move applies the vertical step. finished is set only once
                // deathPending is raised.
                frame = frameData[tick];
                if (tick < 3) {
                    moveFree(0, 0);
                    tick++;
                } else {
                    move(0, 10);
                }
                if (deathPending) {
                    deathPending = false;
                    finished = true;
                }
                break;
            case 15:
            case 22:
                // velocityX is applied on ticks 0 and 1 and zeroed after the second move, so the
                // recoil drifts exactly two steps. endAction is called after five ticks.
                frameData = new byte[]{9, 9, 0, 0, 0};
                frame = frameData[tick];
                moveFree(velocityX, 0);
                if (tick == 1) {
                    velocityX = 0;
                }
                if (++tick >= frameData.length) {
                    endAction();
                }
                break;
            case 21:
            case 23:
                // Cooldown lasting 16 ticks, looping its sprite by modulo, before returning to
                // idle.
                frameData = new byte[]{0, 0, 1, 1};
                frame = frameData[tick % frameData.length];
                moveFree(0, 0);
                if (++tick >= 16) {
                    setState(0);
                }
                break;
            case 38:
                frame = 0;
                move(0, 10);
                if (++tick >= 50) {
                    setState(0);
                }
                if (hp <= 0) {
                    setState(5);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Ground enemy that applies gravity before prepareFrame on every tick. It walks by hopping,
     * offsetting its body with bodyOffsetY, and finishes at once on death.
     */
    public void updateSoldier() {
        applyGravity();
        prepareFrame();
        switch (state) {
            case 0:
                frameData = new byte[]{0, 0, 1, 1};
                frame = frameData[tick];
                move(0, 10);
                if (++tick >= frameData.length) {
                    tick = 0;
                }
                break;
            case 1:
                // Hop cycle of six ticks. bodyOffsetY lifts the body 0, 0, 0, -10, -15, -10, and
                // the body advances only on the last three ticks; for example, speed 3 covers 9
                // pixels per cycle.
                frameData = new byte[]{1, 1, 1, 2, 2, 2};
                frame = frameData[tick % frameData.length];
                bodyOffsetY = (new byte[]{0, 0, 0, -10, -15, -10})[tick];
                // only advances while in the hop frame
                move(frame == 2 ? facing == 3 ? -speed : speed : 0, 10);
                if (++tick >= frameData.length) {
                    tick = 0;
                }
                break;
            case 3:
                frameData = new byte[]{0, 0, 0, 0, 0, 3, 3, 3, 4, 4, 4};
                // A lunge attack that moves only on ticks 5 to 7, matching the raised body offset,
                // then waits in state 21.
                bodyOffsetY = (new byte[]{0, 0, 0, 0, 0, -10, -15, -10, 0, 0, 0})[tick];
                frame = frameData[tick];
                move(tick >= 5 && tick <= 7 ? facing == 3 ? -speed : speed : 0, 10);
                if (++tick >= frameData.length) {
                    setState(21);
                }
                break;
            case 4:
                frame = 2;
                move(0, 10);
                break;
            case 5:
                // Death takes one tick here: the sprite is hidden and finished is set immediately.
                frame = -1;
                finished = true;
                break;
            case 15:
                // Five ticks of recoil, then endAction; state 19 does the same after 10 ticks.
                frameData = new byte[]{5, 5, 4, 4, 4};
                frame = frameData[tick];
                move(0, 10);
                if (++tick >= frameData.length) {
                    endAction();
                }
                break;
            case 19:
                frame = 6;
                move(0, 10);
                if (++tick >= 10) {
                    endAction();
                }
                break;
            case 21:
            case 23:
                frameData = new byte[]{0, 0, 1, 1};
                frame = frameData[tick % frameData.length];
                move(0, 10);
                if (++tick >= 16) {
                    setState(0);
                }
                break;
            case 22:
                frame = 5;
                move(moveX, moveY);
                break;
            // A 50-tick stun, with the same death override as the flyer's state 38.
            case 38:
                frame = 0;
                move(0, 10);
                if (++tick >= 50) {
                    setState(0);
                }
                System.out.println(new StringBuffer().append("hp::").append(hp).toString());
                if (hp <= 0) {
                    setState(5);
                }
                break;
            default:
                break;
        }
    }
}
