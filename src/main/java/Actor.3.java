/**
 * Drives one on-screen actor tick by tick. Each update method is a variant for a different kind of
 * actor, and all follow the same pattern: call updatePhysics and syncState, then switch on state.
 * Each state picks a sprite frame from a small byte table indexed by frameIndex, moves the actor,
 * and hands off to setAction or idleOrAttack when its sequence runs out. frameIndex is the step
 * counter carried across ticks, so a sequence only plays correctly if it starts at a valid index.
 * updateAi is a separate decision pass that reads the player's sprite from World and sets facing
 * and the next action. updateFixed fills three small coordinate tables around a given point.
 */
public class Actor {
    World world;
    public byte speed;
    public byte attackState;
    int posX;
    int posY;
    int frameCol;
    int animFrame;
    int bodyHeight;
    int facing; // direction (1=right,3=left)
    int currentState;
    short width;
    int state;
    int frame;
    /**
     * Step counter inside the current state's sequence; the update methods advance it once per
     * tick and compare it against a table length or a fixed tick count.
     */
    int frameIndex;
    short bobAmplitude;
    int areaId;
    int kind;
    /**
     * Replaced with a fresh table at the start of most states every tick; frame is then read from
     * it at frameIndex.
     */
    byte[] frameData;
    /**
     * One shadow table slot per actor kind, shared by every instance because it is static; its
     * length comes from KIND_COUNT.
     */
    static byte[][][] cacheShadows = new byte[KIND_COUNT][][];
    public byte bonus;
    public int minSpeed;
    public int fallSpeed;
    public int hp;
    public int attackPower;
    public int baseDefense;
    boolean facingLeft;
    /**
     * Set when the death state has played out; none of the update methods here ever clear it.
     */
    boolean finished2;
    public static final byte STATE_WALK_BACK = 6;
    public static final byte STATE_CHARGE = 10;
    public static final byte ANIM_IDLE = 16;
    public static final byte KIND_B = 25;
    public static final byte ANIM_FALL = 30;
    public static final byte STATE_TAUNT = 31;
    public static final byte STATE_LEAP = 34;
    public static final byte ANIM_HURT = 36;
    boolean blocked;
    int pauseTimer;
    byte accel;
    /**
     * Filled by updateFixed with a point 80 px left of and 10 px below the given point.
     */
    short[] stateTable = new short[6];
    /**
     * Filled by updateFixed with a point 80 px right of and 10 px below the given point.
     */
    short[] timerTable = new short[6];
    /**
     * Filled by updateFixed with the given point itself.
     */
    short[] animBuffer = new short[5];
    int homeY;
    static byte[] animFrames = {0, 1, 2, 3, 3, 3, 3, 3, 3};
    int cooldown;
    int gridY;

    /**
     * One actor variant's per-tick update: stand with frame 4, walk at speed, dash 6 px a tick,
     * fall by minSpeed and fallSpeed, and die. Every grounded state passes 10 as the vertical
     * argument to moveAndCollide.
     */
    public void onHit() {
        updatePhysics();
        syncState();
        switch (state) {
            case 0:
                frameData = new byte[]{4, 4, 4, 4};
                // Indexed without modulo, so frameIndex must be 0 to 3 on entry or the read throws
                // ArrayIndexOutOfBoundsException.
                frame = frameData[frameIndex];
                moveAndCollide(0, 10);
                if (++frameIndex >= frameData.length)
                    frameIndex = 0;
                break;
            case 1: // WALK
                frameData = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                // The modulo keeps the read in range even if frameIndex arrives above 7 from
                // another state.
                frame = frameData[frameIndex % frameData.length];
                // facing 3 is left, so the byte speed is negated; with speed 4 the actor moves -4
                // px a tick facing left and +4 facing right.
                moveAndCollide(facing == 3 ? -speed : speed, 10);
                if (++frameIndex >= frameData.length)
                    frameIndex = 0;
                break;
            case 3:
                frameData = new byte[]{0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3};
                frame = frameData[frameIndex];
                // A fixed 6 px per tick over the 12-entry table, so one dash covers 72 px before
                // setAction(21).
                moveAndCollide(facing == 3 ? -6 : 6, 10);
                if (++frameIndex >= frameData.length)
                    setAction(21);
                break;
            case 4:
                frame = 4;
                // frameIndex is not touched here, so this state holds frame 4 until state is
                // changed from outside this method.
                moveAndCollide(0, 10);
                break;
            case 5:
                // frame -1: nothing drawn, actor is done
                frame = -1;
                finished2 = true;
                break;
            case 15:
                frameData = new byte[]{6, 6, 6, 6, 6};
                frame = frameData[frameIndex];
                moveAndCollide(0, 10);
                // After 5 ticks of frame 6, control goes to idleOrAttack rather than to a fixed
                // next state.
                if (++frameIndex >= frameData.length)
                    idleOrAttack();
                break;
            case 19:
                frame = 6;
                moveAndCollide(0, 10);
                if (++frameIndex >= 5)
                    idleOrAttack();
                break;
            case 21:
            case 23:
                frameData = new byte[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
                // The table has 12 entries but the state lasts 16 ticks; the modulo wraps indices
                // 12 to 15 back to 0 to 3, which are all frame 4 here.
                frame = frameData[frameIndex % frameData.length];
                moveAndCollide(0, 10);
                if (++frameIndex >= 16)
                    setAction(0);
                break;
            case 22:
                frame = 6;
                // Horizontal and vertical motion come from minSpeed and fallSpeed, which are set
                // elsewhere; this case has no end condition of its own.
                moveAndCollide(minSpeed, fallSpeed);
                break;
            case 38:
                frame = 0;
                moveAndCollide(0, 10);
                // Held for 50 ticks, then back to state 0; the hp test runs afterwards, so a dead
                // actor still goes to state 5 on the tick the timer expires.
                if (++frameIndex >= 50)
                    setAction(0);
                if (hp <= 0)
                    setAction(5);
                break;
            default:
                break;
        }
    }

    /**
     * This variant moves with stepMove and a zero vertical argument in its states. The exception
     * is 38, which still uses moveAndCollide(0, 10).
     */
    public void updateRetreat() {
        updatePhysics();
        syncState();
        switch (state) {
            case 0:
                frameData = new byte[]{0, 1, 0, 2};
                frame = frameData[frameIndex];
                stepMove(0, 0);
                if (++frameIndex >= frameData.length)
                    frameIndex = 0;
                break;
            case 1: // WALK
                frameData = new byte[]{0, 1, 0, 2, 0, 1, 0, 2};
                frame = frameData[frameIndex % frameData.length];
                stepMove(facing == 3 ? -speed : speed, 0);
                if (++frameIndex >= frameData.length)
                    frameIndex = 0;
                break;
            case 3:
                frameData = new byte[]{3, 1, 3, 2, 3, 1, 3, 2, 3, 1, 3, 2};
                frame = frameData[frameIndex];
                // Twice the walk speed; with speed 3 that is 6 px a tick, or 72 px over the 12
                // frames.
                stepMove(facing == 3 ? -speed * 2 : speed * 2, 0);
                if (++frameIndex >= frameData.length)
                    setAction(21);
                break;
            case 5:
                frame = -1;
                finished2 = true;
                break;
            case 15:
                frameData = new byte[]{0, 1, 0, 2};
                frame = frameData[frameIndex];
                // Pushes away from the facing direction: facing left (3) moves +5 and facing right
                // moves -5, for 4 ticks.
                stepMove(facing == 3 ? 5 : -5, 0);
                if (++frameIndex >= frameData.length)
                    idleOrAttack();
                break;
            case 19:
                frame = 0;
                stepMove(0, 0);
                // Holds frame 0 for 10 ticks, twice as long as the same state in onHit.
                if (++frameIndex >= 10)
                    idleOrAttack();
                break;
            case 21:
            case 23:
                frameData = new byte[]{0, 1, 0, 2, 0, 1, 0, 2, 0, 1, 0, 2};
                frame = frameData[frameIndex % frameData.length];
                stepMove(0, 0);
                if (++frameIndex >= frameData.length)
                    setAction(0);
                break;
            case 22:
                frame = 4;
                // Knocked back 10 px a tick opposite to facing for 2 ticks, 20 px in all, then
                // idleOrAttack.
                stepMove(facing == 3 ? 10 : -10, 0);
                if (++frameIndex >= 2)
                    idleOrAttack();
                break;
            case 38:
                frame = 0;
                moveAndCollide(0, 10);
                if (++frameIndex >= 50)
                    setAction(0);
                if (hp <= 0)
                    setAction(5);
                break;
            default:
                break;
        }
    }

    /**
     * This variant moves by shift in its idle and walk states and by moveAndCollide with a zero
     * vertical argument elsewhere.
     */
    public void updateSpecial() {
        updatePhysics();
        // When simSpeed is 0, the physics step still runs but state, frame and position stay
        // frozen for this tick.
        if (World.simSpeed == 0)
            return;
        syncState();
        switch (state) {
            case 0: {
                // 28 entries: 8 lead-in frames whose offsets move the actor, then 20 frames of the
                // 0,1,0,2 cycle with no offset.
                frameData = new byte[]{4, 4, 4, 5, 6, 7, 7, 7, 0, 1, 0, 2, 0, 1, 0, 2, 0, 1, 0, 2, 0, 1, 0, 2, 0, 1, 0, 2};
                // Over frames 0 to 7 the Y offsets sum to -80 and then +80, so the actor ends at
                // its starting height. The X offsets total -60, applied as is when facing left and
                // negated to +60 when facing right.
                byte[] offsetsX = {0, 0, -15, -15, -15, -15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                byte[] offsetsY = {-5, -15, -25, -35, 5, 15, 25, 35, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                // Spawns sprite type 10 on the first frame and again on frame 7. The x anchor is
                // animFrame or frameCol left of posX when facing left, or width - 13 right of posX
                // otherwise.
                if (frameIndex == 0) {
                    World.addSprite(facing == 3 ? posX + (facingLeft ? -animFrame : -frameCol) : posX + width - 13, posY + bodyHeight + 5 + accel - 11, 10, 0);
                }
                if (frameIndex == 7) {
                    World.addSprite(facing == 3 ? posX + (facingLeft ? -animFrame : -frameCol) : posX + width - 23, posY + bodyHeight + 5 + accel + 27, 10, 0);
                }
                frame = frameData[frameIndex];
                shift(facing == 3 ? offsetsX[frameIndex] : -offsetsX[frameIndex], offsetsY[frameIndex]);
                if (++frameIndex >= frameData.length) {
                    // 60%: replay from the start, else loop the tail from frame 8
                    if (ScriptRunner.randomInt(0, 100) < 60) {
                        frameIndex = 0;
                    } else {
                        frameIndex = 8;
                    }
                }
                break;
            }
            case 1: // WALK
                // Only on the first tick of each 8-frame walk cycle, so one sprite is spawned per
                // cycle.
                if (frameIndex == 0) {
                    World.addSprite(facing == 3 ? posX + (facingLeft ? -animFrame : -frameCol) - 10 : posX + width - 13, posY + bodyHeight + 5 + accel - 15, 10, 0);
                }
                frameData = new byte[]{0, 1, 0, 2, 0, 1, 0, 2};
                frame = frameData[frameIndex % frameData.length];
                shift(facing == 3 ? -speed : speed, 0);
                if (++frameIndex >= frameData.length)
                    frameIndex = 0;
                break;
            case 5:
                frame = -1;
                finished2 = true;
                break;
            case 15:
                // States 15 and 22 zero hp at once and go straight to idleOrAttack instead of
                // playing a sequence.
                hp = 0;
                idleOrAttack();
                break;
            case 19:
                frame = 0;
                // Zero vertical argument here, where the other variants pass 10.
                moveAndCollide(0, 0);
                if (++frameIndex >= 10)
                    idleOrAttack();
                break;
            case 21:
            case 23:
                frameData = new byte[]{0, 1, 0, 2, 0, 1, 0, 2, 0, 1, 0, 2};
                frame = frameData[frameIndex % frameData.length];
                moveAndCollide(0, 0);
                if (++frameIndex >= frameData.length)
                    setAction(0);
                break;
            case 22:
                hp = 0;
                idleOrAttack();
                break;
            case 38:
                frame = 0;
                moveAndCollide(0, 0);
                if (++frameIndex >= 50)
                    setAction(0);
                if (hp <= 0)
                    setAction(5);
                break;
            default:
                break;
        }
    }

    /**
     * Ranged variant: state 3 plays an 8-frame attack and fires one effect; the other states match
     * onHit's timing.
     */
    public void updateShooter() {
        updatePhysics();
        syncState();
        switch (state) {
            case 0:
                frameData = new byte[]{4, 4, 4, 4};
                frame = frameData[frameIndex];
                moveAndCollide(0, 10);
                if (++frameIndex >= frameData.length)
                    frameIndex = 0;
                break;
            case 1: // WALK
                frameData = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                frame = frameData[frameIndex % frameData.length];
                moveAndCollide(facing == 3 ? -speed : speed, 10);
                if (++frameIndex >= frameData.length)
                    frameIndex = 0;
                break;
            case 3:
                frameData = new byte[]{5, 5, 5, 5, 5, 6, 6, 6};
                frame = frameData[frameIndex];
                // Fires exactly once, on frame 5 of 8: a type-23 effect placed 14 px left of posX
                // (facing left) or 7 px right of it, 16 px above posY. It gets a horizontal
                // argument of -10 or +10 by facing, 0 vertical, and attackPower.
                if (frameIndex == 5)
                    World.addEffect(World.effects, 23, posX + (facing == 3 ? -14 : 7), posY - 16, facing == 3 ? -10 : 10, 0, attackPower);
                if (++frameIndex >= frameData.length)
                    setAction(21);
                break;
            case 4:
                frame = 4;
                moveAndCollide(0, 10);
                break;
            case 5:
                frame = -1;
                finished2 = true;
                break;
            case 15:
                frameData = new byte[]{7, 7, 7, 7, 7};
                frame = frameData[frameIndex];
                moveAndCollide(0, 10);
                if (++frameIndex >= frameData.length)
                    idleOrAttack();
                break;
            case 19:
                frame = 7;
                moveAndCollide(0, 10);
                if (++frameIndex >= 10)
                    idleOrAttack();
                break;
            case 21:
            case 23:
                frameData = new byte[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
                frame = frameData[frameIndex % frameData.length];
                moveAndCollide(0, 10);
                if (++frameIndex >= 16)
                    setAction(0);
                break;
            case 22:
                frame = 7;
                moveAndCollide(minSpeed, fallSpeed);
                break;
            case 38:
                frame = 0;
                moveAndCollide(0, 10);
                if (++frameIndex >= 50)
                    setAction(0);
                if (hp <= 0)
                    setAction(5);
                break;
            default:
                break;
        }
    }

    /**
     * Caster variant: state 3 plays a 7-frame wind-up with no movement and no effect, and state 9
     * is the attack that emits effects.
     */
    public void updateCaster() {
        updatePhysics();
        syncState();
        switch (state) {
            case 0:
                frameData = new byte[]{0, 0, 0, 0};
                frame = frameData[frameIndex];
                moveAndCollide(0, 10);
                if (++frameIndex >= frameData.length)
                    frameIndex = 0;
                break;
            case 1: // WALK
                frameData = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                frame = frameData[frameIndex % frameData.length];
                moveAndCollide(facing == 3 ? -speed : speed, 10);
                if (++frameIndex >= frameData.length)
                    frameIndex = 0;
                break;
            case 3:
                frameData = new byte[]{2, 2, 3, 3, 4, 4, 5};
                frame = frameData[frameIndex];
                if (++frameIndex >= frameData.length)
                    setAction(21);
                break;
            case 4:
                frame = 6;
                moveAndCollide(0, 10);
                break;
            case 5:
                frame = -1;
                finished2 = true;
                break;
            case 9:
                // 30 entries: indices 0 to 10 animate the cast, and the remaining 19 hold frame 0
                // as a pause before setAction(21).
                frameData = new byte[]{0, 6, 6, 7, 7, 8, 7, 8, 8, 8, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                frame = frameData[frameIndex];
                // Five effects per cast, on indices 2, 3, 5, 6 and 7. Each starts at the front
                // edge (posX facing left, posX + width facing right), with horizontal -5 or +5 by
                // facing and vertical -2 or +2 from a 50/50 roll.
                if ((frameIndex == 3) || (frameIndex == 2) || (frameIndex == 5) || (frameIndex == 6) || (frameIndex == 7))
                    World.addEffect(World.effects, 24, posX + (facing == 3 ? 0 : width), posY, (facing == 3 ? -5 : 5), (ScriptRunner.randomInt(0, 100) < 50) ? -2 : 2, attackPower);
                if (++frameIndex >= frameData.length)
                    setAction(21);
                break;
            case 15:
                frameData = new byte[]{6, 6, 6, 6, 6};
                frame = frameData[frameIndex];
                moveAndCollide(0, 10);
                if (++frameIndex >= frameData.length)
                    idleOrAttack();
                break;
            case 19:
                frame = 6;
                moveAndCollide(0, 10);
                if (++frameIndex >= 10)
                    idleOrAttack();
                break;
            case 21:
            case 23:
                frameData = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                frame = frameData[frameIndex % frameData.length];
                moveAndCollide(0, 10);
                // A table of 12 frames, all 0, played for 16 ticks through the modulo.
                if (++frameIndex >= 16)
                    setAction(0);
                break;
            case 22:
                frame = 6;
                moveAndCollide(minSpeed, fallSpeed);
                break;
            case 38:
                frame = 0;
                moveAndCollide(0, 10);
                if (++frameIndex >= 50)
                    setAction(0);
                if (hp <= 0)
                    setAction(5);
                break;
            default:
                break;
        }
    }

    /**
     * Guard variant with a three-frame walk and a short three-frame attack that ends in state 21.
     */
    public void updateGuard() {
        updatePhysics();
        syncState();
        switch (state) {
            case 0:
                frame = 0;
                moveAndCollide(0, 10);
                break;
            case 1: // WALK
                frameData = new byte[]{0, 1, 2};
                frame = frameData[frameIndex % frameData.length];
                moveAndCollide(facing == 3 ? -speed : speed, 10);
                if (kind == 10 && frameIndex == 0 && world.canvas.mapName.endsWith("map30.dat")
                        && world.canvas.mapName.endsWith("map31.dat") && world.canvas.mapName.endsWith("map32.dat")) {
                    World.addSprite(facing == 3 ? posX + (facingLeft ? -animFrame : -frameCol) - 10 : posX + width - 13, posY + bodyHeight + 5 + accel - 15, 10, 0);
                }
                if (++frameIndex >= frameData.length)
                    frameIndex = 0;
                break;
            case 3:
                frameData = new byte[]{0, 1, 2};
                frame = frameData[frameIndex];
                moveAndCollide(0, 10);
                if (++frameIndex >= frameData.length)
                    setAction(21);
                break;
            case 4:
                frame = 0;
                moveAndCollide(0, 10);
                break;
            case 5:
                frame = -1;
                finished2 = true;
                break;
            case 15:
                frameData = new byte[]{3, 3, 0, 0, 0};
                // Two ticks of frame 3, then three of frame 0: five ticks before idleOrAttack.
                frame = frameData[frameIndex];
                moveAndCollide(0, 10);
                if (++frameIndex >= frameData.length)
                    idleOrAttack();
                break;
            case 19:
                frame = 4;
                moveAndCollide(0, 10);
                if (++frameIndex >= 10)
                    idleOrAttack();
                break;
            case 21:
            case 23:
                frame = 0;
                moveAndCollide(0, 10);
                if (++frameIndex >= 16)
                    setAction(0);
                break;
            case 22:
                frame = 3;
                moveAndCollide(minSpeed, fallSpeed);
                break;
            case 38:
                frame = 0;
                moveAndCollide(0, 10);
                if (++frameIndex >= 50)
                    setAction(0);
                if (hp <= 0)
                    setAction(5);
                break;
            default:
                break;
        }
    }

    /**
     * Spinning variant: the attack moves at double speed and drops a trail of sprites, and death
     * plays two frames before finishing.
     */
    public void updateSpin() {
        updatePhysics();
        syncState();
        switch (state) {
            case 0:
                frameData = new byte[]{0, 0, 1, 1};
                frame = frameData[frameIndex];
                moveAndCollide(0, 10);
                if (++frameIndex >= frameData.length)
                    frameIndex = 0;
                break;
            case 1: // WALK
                frameData = new byte[]{2, 2, 3, 3, 4, 4, 5, 5};
                // No modulo here, unlike the other walk cases, so frameIndex must already be 0 to
                // 7 when state 1 starts.
                frame = frameData[frameIndex];
                moveAndCollide(facing == 3 ? -speed : speed, 10);
                if (++frameIndex >= frameData.length)
                    frameIndex = 0;
                break;
            case 3:
                frameData = new byte[]{0, 0, 0, 0, 0, 2, 3, 4, 5, 2, 3, 4, 5, 2, 3, 4, 5};
                frame = frameData[frameIndex];
                // The first five frames are a standstill wind-up; from index 5 the actor moves 2 ×
                // speed a tick.
                if (frameIndex > 4) {
                    // Even indices 6 to 16 give six type-3 sprites per attack, each at the
                    // horizontal centre; the last argument is 1 facing left and 0 facing right.
                    if (frameIndex % 2 == 0)
                        World.addSprite(posX + width / 2, posY, 3, facing == 3 ? 1 : 0);
                    moveAndCollide(2 * (facing == 3 ? -speed : speed), 10);
                } else {
                    moveAndCollide(0, 10);
                }
                if (++frameIndex >= frameData.length)
                    setAction(21);
                break;
            case 4:
                frame = 0;
                moveAndCollide(0, 10);
                break;
            case 5:
                // Unlike the other variants, death shows frames 8 and 9 and sets finished2 only
                // after both have played.
                frameData = new byte[]{8, 9};
                frame = frameData[frameIndex];
                moveAndCollide(0, 10);
                if (++frameIndex >= frameData.length)
                    finished2 = true;
                break;
            case 15:
                frameData = new byte[]{6, 6, 0, 0, 0};
                frame = frameData[frameIndex];
                moveAndCollide(0, 10);
                if (++frameIndex >= frameData.length)
                    idleOrAttack();
                break;
            case 19:
                frame = 7;
                moveAndCollide(0, 10);
                if (++frameIndex >= 10)
                    idleOrAttack();
                break;
            case 21:
            case 23:
                frameData = new byte[]{0, 0, 1, 1};
                frame = frameData[frameIndex];
                moveAndCollide(0, 10);
                if (++frameIndex >= frameData.length)
                    setAction(0);
                break;
            case 22:
                frame = 6;
                moveAndCollide(minSpeed, fallSpeed);
                break;
            case 38:
                frame = 0;
                moveAndCollide(0, 10);
                if (++frameIndex >= 50)
                    setAction(0);
                if (hp <= 0)
                    setAction(5);
                break;
            default:
                break;
        }
    }

    /**
     * Walker variant whose attack returns straight to state 0 rather than through state 21.
     */
    public void updateWalk() {
        updatePhysics();
        syncState();
        switch (state) {
            case 0:
                frame = 5;
                moveAndCollide(0, 10);
                break;
            case 1: // WALK
                frameData = new byte[]{0, 1, 2, 3, 4, 5};
                frame = frameData[frameIndex];
                moveAndCollide(facing == 3 ? -speed : speed, 10);
                if (++frameIndex >= frameData.length)
                    frameIndex = 0;
                break;
            case 3:
                // 14 entries: the strike over indices 1 to 5, then eight ticks of frame 5 before
                // returning to state 0.
                frameData = new byte[]{5, 6, 6, 6, 7, 8, 5, 5, 5, 5, 5, 5, 5, 5};
                frame = frameData[frameIndex];
                moveAndCollide(0, 10);
                if (++frameIndex >= frameData.length)
                    setAction(0);
                break;
            case 4:
                frame = 5;
                moveAndCollide(0, 10);
                break;
            case 5:
                frame = -1;
                finished2 = true;
                break;
            case 15:
                frameData = new byte[]{9, 9, 5, 5, 5};
                frame = frameData[frameIndex];
                moveAndCollide(0, 10);
                if (++frameIndex >= frameData.length)
                    idleOrAttack();
                break;
            case 19:
                frame = 10;
                moveAndCollide(0, 10);
                if (++frameIndex >= 10)
                    idleOrAttack();
                break;
            case 21:
            case 23:
                frame = 5;
                moveAndCollide(0, 10);
                // Recovery here lasts 10 ticks, not the 16 used by onHit.
                if (++frameIndex >= 10)
                    setAction(0);
                break;
            case 22:
                frame = 9;
                moveAndCollide(minSpeed, fallSpeed);
                break;
            case 38:
                frame = 0;
                moveAndCollide(0, 10);
                if (++frameIndex >= 50)
                    setAction(0);
                if (hp <= 0)
                    setAction(5);
                break;
            default:
                break;
        }
    }

    /**
     * Idle-style variant. Its state 38 only counts 50 ticks and then returns to state 0.
     */
    public void updateIdle() {
        updatePhysics();
        syncState();
        switch (state) {
            case 0:
                frame = 0;
                moveAndCollide(0, 10);
                break;
            case 1: // WALK
                frameData = new byte[]{1, 0, 2, 0};
                frame = frameData[frameIndex];
                moveAndCollide(facing == 3 ? -speed : speed, 10);
                if (++frameIndex >= frameData.length)
                    frameIndex = 0;
                break;
            case 3:
                frameData = new byte[]{0, 0, 0, 0, 0, 3, 3, 0};
                frame = frameData[frameIndex];
                moveAndCollide(0, 10);
                if (++frameIndex >= frameData.length)
                    setAction(21);
                break;
            case 4:
                frame = 0;
                moveAndCollide(0, 10);
                break;
            case 5:
                frame = -1;
                finished2 = true;
                break;
            case 15:
                frameData = new byte[]{4, 4, 0, 0, 0};
                frame = frameData[frameIndex];
                moveAndCollide(0, 10);
                if (++frameIndex >= frameData.length)
                    idleOrAttack();
                break;
            case 19:
                frame = 5;
                moveAndCollide(0, 10);
                if (++frameIndex >= 10)
                    idleOrAttack();
                break;
            case 21:
            case 23:
                frame = 0;
                moveAndCollide(0, 10);
                if (++frameIndex >= 10)
                    setAction(0);
                break;
            case 22:
                frame = 4;
                moveAndCollide(minSpeed, fallSpeed);
                break;
            case 38:
                frame = 0;
                moveAndCollide(0, 10);
                if (++frameIndex >= 50)
                    setAction(0);
                break;
            default:
                break;
        }
    }

    /**
     * Decision pass that picks the next action from the player's position. It only calls setFacing
     * and setAction and leaves animation to the update methods.
     */
    public void updateAi() {
        int limitX;
        int limitY;
        // Skips dead actors and the actor whose areaId equals the player index.
        if (hp <= 0 || areaId == World.playerIndex)
            return;
        // No decisions while blocked, while the chase flag is off, or while cooldown is above
        // zero.
        if (blocked || !ScriptVars.canChase) {
            return;
        }
        if (cooldown > 0) {
            return;
        }

        // Target point: the player's horizontal centre and its posY.
        limitX = World.sprites[World.playerIndex].posX + (World.sprites[World.playerIndex].width / 2);
        limitY = World.sprites[World.playerIndex].posY;
        int centerX = posX + (width / 2);
        int bottom = posY;
        // One step ahead in the facing direction, used to probe for a wall before walking.
        int nextX = centerX + (facing == 3 ? -speed : speed);
        switch (state) {
            case 0:
                // player within 100 px in the facing direction
                if ((centerX < limitX && (limitX - centerX) < 100 && facing == 1)
                        || (centerX >= limitX && (centerX - limitX) < 100 && facing == 3 && Math.abs(limitY - bottom) < 32)) {
                    // Turns toward the player before starting attack state 9.
                    setFacing(limitX < centerX ? 3 : 1);
                    setAction(9);
                } else {
                    // Probes 10 px below posY at the next step; if that is blocked, the actor
                    // turns round before it starts walking.
                    if (isBlocked(nextX, this.posY + 10))
                        setFacing(facing == 3 ? 1 : 3);
                    setAction(1);
                }
                break;
            case 1:
                if ((centerX < limitX && (limitX - centerX) < 100 && facing == 1)
                        || (centerX >= limitX && (centerX - limitX) < 100 && facing == 3 && Math.abs(limitY - bottom) < 32)) {
                    setFacing(limitX < centerX ? 3 : 1);
                    setAction(9);
                }
                // Runs even after a sighting on the same tick, so when the way ahead is blocked,
                // state 23 is the last action set.
                if (isBlocked(nextX, posY + 10))
                    setAction(23);
                break;
            case 3:
                if (isBlocked(nextX, posY + 10)) {
                    setAction(21);
                    // Reset after the switch to state 21, so the pause count starts from zero.
                    pauseTimer = 0;
                }
                break;
            case 15:
                // Re-faces the player only on the second tick of state 15, so it turns once per
                // entry into that state.
                if (frameIndex == 1) {
                    setFacing(centerX < limitX ? 1 : 3);
                }
                break;
            case 19:
                // State 19 always turns to the player and starts the attack at once.
                setFacing(centerX < limitX ? 1 : 3);
                setAction(9);
                break;
            default:
                break;
        }
    }

    /**
     * Writes three fixed layouts around (x, y): the point itself, and two points 80 px to either
     * side and 10 px lower. For x = 100, y = 50 that gives (20, 60) and (180, 60). Values are cast
     * to short, so coordinates outside -32768 to 32767 wrap.
     */
    public void updateFixed(int x, int y) {
        animBuffer[0] = (short) x;
        animBuffer[1] = (short) y;
        animBuffer[2] = 1;
        animBuffer[3] = 0;
        animBuffer[4] = 0;
        stateTable[0] = (short) (x - 80);
        stateTable[1] = (short) (y + 10);
        stateTable[2] = 1;
        stateTable[3] = 1;
        stateTable[4] = 0;
        stateTable[5] = 0;
        timerTable[0] = (short) (x + 80);
        timerTable[1] = (short) (y + 10);
        timerTable[2] = 3;
        timerTable[3] = 1;
        timerTable[4] = 0;
        timerTable[5] = 0;
    }

}
