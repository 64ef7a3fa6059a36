/**
 * Models one on-screen character: the constructor copies spawn data, sets a per-kind box size and
 * speed, loads per-kind sprite data into static caches shared by every actor of that kind, and
 * optionally loads stats for a level. Each tick, handleInput turns held keys into a pending action,
 * facing and horizontal speed, but only for the actor selected by GameScreen2.playerIndex. A
 * per-kind updater (updateWalker or updateBoss) then runs updatePhysics and syncState, picks a
 * frame and calls moveAndCollide. takeHit applies randomized damage minus armor, spawns hit effects and
 * damage text, and may start a knockback action. The static specialTimer and buffTimers, and
 * several static GameScreen2 fields, are shared by all actors.
 */
public class Actor {
    /**
     * Owning screen; the constructor uses it to load the per-kind data files.
     */
    GameScreen2 world;
    public static final byte SPRITE_SIZE = 5;
    public static final int ANIM_LENGTH = 24;
    public static final byte STEP_MAX = 10;
    public byte speedX;
    public byte speed;
    public byte airDriftX;
    static boolean airJumpUsed;
    /**
     * Hit effects and damage text are placed above posY by fractions of height, so posY works as
     * the actor's bottom edge.
     */
    int posX, posY;
    int homeX, spawnY;
    int drawX;
    int drawY ;
    int frameOffsetX ;
    int frameOffsetXFlipped ;
    int frameOffsetY ;
    int facing ;//现在朝向
    /**
     * Pending direction; syncState copies it into facing, and updateBoss moves left when facing is
     * 3.
     */
    int actionMode ;
    /**
     * Direction read by updateFacing; syncState overwrites it with lastPose each tick.
     */
    int currentState ;
    int lastPose ;
    short width, height;//自己长宽
    /**
     * Committed action; it changes only when syncState copies nextActionId into it.
     */
    int state ;//现在动作
    /**
     * Requested action; handleInput compares it with state to tell whether a change is already
     * waiting.
     */
    int nextActionId ;//下次动作
    int frame ;//第几张
    /**
     * Position in frameData; syncState resets it to 0 whenever the action changes, so a new,
     * shorter frame list never receives an old index.
     */
    int frameIndex ;
    boolean dead = false;
    short spriteId ;

    boolean flipped;
    int characterId ;
    String name ;
    int startLevel ;
    int kind ;
    /**
     * Rebuilt by the update methods on every tick for the current action.
     */
    byte[] frameData ;
    /**
     * Size of the three caches below; kind must be below this to index them.
     */
    static byte KIND_COUNT = 45;
    static byte[][][] cacheStrips = new byte[KIND_COUNT][][];
    static byte[][][] cacheFrames = new byte[KIND_COUNT][][];
    static byte[][][] cacheOffsets = new byte[KIND_COUNT][][];
    /**
     * Horizontal speed taken from input; updatePhysics copies it into moveX.
     */
    public byte dashSpeed;
    /**
     * Vertical velocity: updatePhysics adds gravity each tick and caps it at 15, and knockback sets
     * it negative.
     */
    public byte dy;
    public byte accelX;
    /**
     * Per-tick gravity step added to dy; the constructor sets it to 4.
     */
    public byte gravity;
    /**
     * Both are recomputed by updatePhysics: moveX copies dashSpeed, and moveY is dy minus
     * half of gravity.
     */
    public int moveX ;
    public int moveY ;
    public byte  tapTimer =0 ;
    public boolean leftTapPending = false;
    public boolean rightTapPending = false;
    public int attackRange = 1;
    public int hp;
    public int baseMaxHp;
    public int exp;
    public int expCap;
    public int baseRageGain;
    public int attackPower;
    public int baseDefense;
    public int baseSpeed;
    public int power;
    public int armor;
    /**
     * Subtracted from each hit in takeHit before the doubling for critical.
     */
    public int speedTotal;
    public int maxHp;
    /**
     * Added to exp on every hit that reaches the kind-0 branch of takeHit, even when hurtTimer
     * later blocks the damage.
     */
    public int rageGain;
    int killExp;
    int goldDrop;
    public int levelExp;
    public int expToNext;
    public byte[] equipSlots = new byte[]{-1, -1, -1};
    public byte[] summons;
    byte[] defaultDirs = new byte[]{0, 0, 0};
    boolean mirrored;
    boolean gone, finished;
    short[] attackBox = new short[4];
    public static final byte KIND_ZERO = 0;
    public static final byte MODE_B = 1;
    public static final byte HURT_FRAME = 2;
    public static final byte STATE_RECOVER = 3;
    public static final byte STATE_STRIKE = 4;
    public static final byte STATE_FINISH = 5;
    public static final byte STATE_WALK_BACK = 6;
    public static final byte KIND_A = 7;
    public static final byte STATE_IDLE_ALT = 8;
    public static final byte STATE_IDLE_BACK = 9;
    public static final byte STATE_SLIDE = 10;
    public static final byte STATE_HURT = 14;
    public static final byte STATE_DEAD = 15;
    public static final byte ANIM_IDLE = 16;
    public static final byte STATE_JUMP = 17;
    public static final byte STAND_FRAME = 18;
    public static final byte ANIM_RUN = 19;
    public static final byte STATE_WALK = 20;
    public static final byte STATE_RUN = 21;
    public static final byte STATE_GUARD = 22;
    public static final byte STATE_SPECIAL = 23;
    public static final byte STATE_CHARGE = 24;
    public static final byte KIND_B = 25;
    public static final byte ANIM_JUMP = 26;
    public static final byte STATE_SWIM = 27;
    public static final byte STATE_CLIMB = 28;
    public static final byte STATE_ROLL = 29;
    public static final byte ANIM_FALL = 30;
    public static final byte STATE_TAUNT = 31;
    public static final byte KIND_C = 32;
    public static final byte STATE_WAKE = 33;
    public static final byte STATE_LEAP = 34;
    public static final byte STATE_LEAP_ALT = 34;
    public static final byte STATE_HEAL = 35;
    public static final byte ANIM_HURT = 36;
    public static final byte STATE_SHOOT = 37;
    public static final byte ANIM_DIE = 38;
    public static final byte STATE_PUSH = 39;
    public static final byte STATE_PULL = 40;
    public static final byte STATE_SHIELD = 41;
    public static final byte STATE_EXHAUST = 42;

    public static final byte DIR_UP = 0;
    public static final byte ANIM_STAND = 1;
    public static final byte DIR_DOWN = 2;
    public static final byte DIR_LEFT = 3;
    /**
     * Forty-one entries indexed by kind in the constructor, kinds 0 to 40, though the caches hold
     * 45.
     */
    public static short[] ANIM_ALT_IDS = new short[] {
	88, 89, 102, 114, 125, 129, 131, 134, 135, 138,
	90, 91, 92, 93, 94, 95, 97, 98, 99, 100,
	103, 105, 106, 107, 108, 109, 110, 111, 112, 113,
	115, 116, 117, 118, 119, 120, 121, 122, 123, 124,
	141
    };
    /**
     * The index of each name is what directionOf returns: "right" is 1 (MODE_B) and "left" is 3
     * (DIR_LEFT), the two values used for facing.
     */
    public static final String[] DIRECTION_NAMES = new String[] { "up", "right", "down", "left" };
    int hoverSpeedY;
    boolean blocked;
    int walkTargetX;
    int walkTargetY;
    boolean active = true;
    public static final byte PRIORITY_LOW = 0;
    public static final byte PRIORITY_MID = 1;
    public static final byte PRIORITY_HIGH = 2;
    int hurtTimer;
    int invulnTimer;
    boolean pendingHit;
    boolean comboQueued;
    /**
     * Shared by every actor: updateBoss counts it down, and while it is positive, kind 0 ignores
     * takeHit.
     */
    static int specialTimer = 0;
    short[] anchor = new short[2];
    boolean locked;
    int actionCount;
    byte markX;
    byte markY;
    short[] trailX = new short[6];
    short[] trailY = new short[6];
    short[] slots = new short[5];
    static short[] boxOffsets = new short[4];
    int attackReach = 40;
    int midRange = 100;
    int farRange = 150;
    int respawnX;
    int respawnY;
    int patrolWidth = 100;
    static int maxLevel = 40;
    /**
     * Entry 0 above zero makes every non-kind-0 hit a doubled one; entry 1 raises expCap by 30 per
     * unit in loadLevel.
     */
    static short[] buffTimers = {0, 0, 0, 0};
    int offsetX;
    int drawLayer;
    static byte[][] clipRects = {{0, 0, 94, 97}, {95, 3, 97, 94}};
    boolean lookDownHeld = false;
    byte lookSteps = 0;
    int summonIndex = 0;
    boolean airborne;
    boolean grounded;
    int groundY;
    boolean paused;
    boolean frozen;
    boolean busy = false;
    int targetX;
    int targetY;
    int effectIndex = -1;
    int effectCell;
    static byte[] effectCells = {0, 1, 2, 3, 3, 3, 3, 3, 3};
    static short[] effectIds = {43, 44, 45, 46, 47, 48, 49, 50};
    public static byte[][] partOffsets = {{0, 8, 0, 0}, {7, 5, -8, 0}, {4, 5, 0, 0}, {4, 5, 0, 0}, {1, 2, 5, -3}, {1, 8, 0, 0},
            {-2, 3, 0, 0}, {1, 1, -1, 0}, {0, 0, -6, 0}, {0, 0, -6, 0}, {0, 0, -6, 0}, {11, 3, -5, 0}, {1, 0, -7, 0},
            {9, 7, 3, 0}, {14, 2, -2, 0}, {2, 2, -3, 0}, {1, 2, 1, 0}, {4, 3, -4, 0}};
    int graceTimer;
    int goneFrames;
    ScriptRunner script;
    String label;

    /**
     * 將方向字串轉成整數索引。
     *
     * 參數：
     * - name：方向名稱
     * 回傳：
     * - 對應的方向索引，找不到時回傳 ScriptRunner 的整數解析結果
     */
    public static int directionOf(String name) {
	// The match is exact and case sensitive, so "Left" falls through to the numeric parse; a null
	// name throws from equals.
	for (int i = 0; i < DIRECTION_NAMES.length; i++) {
	    if (name.equals(DIRECTION_NAMES[i]))
		return i;
	}
	return ScriptRunner.parseInt(name);
    }
    /**
     * Field order matters here: kind must be set before the ANIM_ALT_IDS lookup and initKindStats,
     * and currentState before initKindStats so that updateFacing sees the spawn direction.
     */
    public Actor(GameScreen2 world, int characterId, String displayName, int initialState,
		 int type, int spawnX, int spawnY, int mode, boolean alive,
		 boolean flipped, int level) {
	this.characterId = characterId;
	this.name = displayName;
	posX = spawnX;
	this.posY = spawnY;
	homeX = spawnX;
	this.spawnY = spawnY;
	kind = type;
	actionMode = mode;
	// All four direction fields start equal, so the first syncState finds nothing to change.
	facing = mode;
	currentState = mode;
	lastPose = mode;
	active = alive;
	this.flipped = flipped;
	this.startLevel = level;
	this.world = world;
	frameIndex = 0;

	// spriteId takes the per-kind ANIM_ALT_IDS entry and is passed straight to
	// Collision.preloadImage.
	spriteId = ANIM_ALT_IDS[kind];
	Collision.preloadImage(spriteId);

	initKindStats();

	// Each file is loaded only by the first actor of a kind; later actors reuse the static entry.
	// For example, kind 7 loads "c7.dat", "f7.dat" and "s7.dat" once.
	if (cacheStrips[kind] == null) {
	    cacheStrips[kind] = world.loadRoleData("c" + kind + ".dat");
	}
	if (cacheFrames[kind] == null) {
	    cacheFrames[kind] = world.loadRoleCommands("f" + kind + ".dat");
	}
	if (cacheOffsets[kind] == null) {
	    cacheOffsets[kind] = world.loadRoleData("s" + kind + ".dat");
	}

	gravity = 4;
	comboQueued = false;
	gone = false;
	finished = false;
	respawnX = spawnX;
	respawnY = spawnY;
	// level counts from 1 and the stat tables from 0, so level 3 loads row 2; level 0 keeps the
	// defaults. this.startLevel already holds level here, and loadLevel passes it to expForLevel.
	if (level > 0) {
	    this.loadLevel(level - 1);
	}
	// Runs after loadLevel so it sees the level's values.
	recomputeStats();
	// Compares kind (not state) with the value 33.
	if (kind == 33) {
	    updateFixed(spawnX, spawnY);
	}
	invulnTimer = 0;
	hurtTimer = 0;
	graceTimer = 0;
    }
    /**
     * Fills stats from row level of LevelTable.levelStats (five columns) and LevelTable.levelValues
     * (hp, then killExp), refills hp to the new maximum, and clears exp.
     */
    public void loadLevel(int level)
    {
	attackRange = LevelTable.levelStats[level][0];
	attackPower = LevelTable.levelStats[level][1];
	baseDefense = LevelTable.levelStats[level][2];
	baseSpeed = LevelTable.levelStats[level][3];
	goldDrop = LevelTable.levelStats[level][4];

	killExp = LevelTable.levelValues[level][1];
	hp = baseMaxHp = LevelTable.levelValues[level][0];

	// Example: with buffTimers[1] at 2, the exp cap is 100 + 60 = 160.
	expCap = 100 + buffTimers[1] * 30;
	exp = 0;
	baseRageGain = 3;
	levelExp = 0;

	// attackRange is assigned above, so expForLevel gets the new level's value.
	expToNext = expForLevel(startLevel, attackRange);
    }
    /**
     * Writes the 16x16 size, speed 6 and attackReach 40 first, then lets the switch override
     * them.
     */
    public void initKindStats() {
	width = 16;
	height = 16;
	speed = 6;
	attackReach = 40;
	switch (kind) {
	case 0:
	    width = 19;
	    height = 36;
	    break;
	case 1:
	    width = 19;
	    height = 42;
	    break;
	case 2:
	    width = 19;
	    height = 34;
	    break;
	case 3:
	    width = 19;
	    height = 38;
	    break;
	case 4:
	    width = 59;
	    height = 53;
	    break;
	case 5:
	    width = 40;
	    height = 50;
	    break;
	case 6:
	    width = 29;
	    height = 80;
	    break;
	case 7:
	    width = 55;
	    height = 73;
	    speed = 4;
	    break;
	case 8:
	    width = 40;
	    height = 69;
	    speed = 6;
	    break;
	case 9:
	    width = 21;
	    height = 33;
	    speed = 4;
	    break;
	case 10:
	    width = 35;
	    height = 26;
	    speed = 3;
	    attackReach = 20;
	    break;
	case 11:
	    width = 38;
	    height = 33;
	    speed = 5;
	    break;
	case 12:
	    width = 29;
	    height = 43;
	    speed = 3;
	    attackReach = 28;
	    break;
	case 13:
	    width = 45;
	    height = 48;
	    speed = 2;
	    attackReach = 100;
	    break;
	case 14:
	    width = 24;
	    height = 47;
	    speed = 4;
	    attackReach = 100;
	    break;
	case 15:
	    width = 46;
	    height = 37;
	    speed = 2;
	    break;
	case 16:
	    width = 37;
	    height = 28;
	    speed = 4;
	    break;
	case 17:
	    width = 28;
	    height = 59;
	    speed = 4;
	    break;
	case 18:
	    width = 26;
	    height = 45;
	    speed = 4;
	    break;
	case 19:
	    width = 25;
	    height = 49;
	    speed = 4;
	    break;
	case 20:
	    width = 32;
	    height = 47;
	    speed = 4;
	    attackReach = 150;
	    break;
	case 22:
	    width = 35;
	    height = 41;
	    speed = 4;
	    break;
	case 23:
	    width = 25;
	    height = 52;
	    speed = 6;
	    break;
	case 24:
	    width = 25;
	    height = 53;
	    speed = 4;
	    break;
	case 29:
	    width = 40;
	    height = 60;
	    speed = 5;
	    break;
	case 31:
	    width = 91;
	    height = 59;
	    speed = 1;
	    break;
	case 32:
	    width = 20;
	    height = 52;
	    speed = 6;
	    break;
	case 34:
	    width = 40;
	    height = 35;
	    speed = 4;
	    break;
	// Only kind 36 keeps the 16x16 box, because this case sets speed alone.
	case 36:
	    speed = 2;
	    break;
	case 40:
	    width = 30;
	    height = 10;
	    speed = 4;
	    break;
	// Kinds without a case, such as 21 or 25, get 19x43 and speed 4.
	default:
	    width = 19;
	    height = 43;
	    speed = 4;
	    break;
	}
	// Keeps mirrored in step with currentState after construction.
	updateFacing();
    }
    public void updateFacing() {
	// kinds below 4 face left on direction 3, the others on direction 1
	if (kind < 4) {
	    mirrored = currentState == DIR_LEFT;
	} else {
	    mirrored = currentState == MODE_B;
	}
    }

    /**
     * Reads input only for the living, unblocked actor whose characterId matches
     * GameScreen2.playerIndex while ScriptVars.inputEnabled is on.
     */
    public void handleInput()
    {
	// Action 5 is what idleOrAttack sets at zero hp, so input is ignored then.
	if (state == 5)
	    return;
	if (hp > 0 && GameScreen2.playerIndex == characterId && !blocked) {
	    if (ScriptVars.inputEnabled) {
		if (state == 22 || nextActionId == 22)
		    return;
		// Only from idle with no pending change: '4' or key -3 is checked first and wins over '6'
		// or -4, and either one starts action 1 after turning.
		if ((state == 0) && nextActionId == 0) {
		    if (!GameScreen.isKeyHeld('4') && !GameScreen.isKeyHeld(-3)) {
			if (GameScreen.isKeyHeld('6') || GameScreen.isKeyHeld(-4)) {
			    setFacing(MODE_B);
			    setAction(1);
			}
		    } else {
			setFacing(DIR_LEFT);
			setAction(1);
		    }
		}
		// In action 32 the keys only turn the actor; the action stays the same.
		if ((state == 32)) {
		    if (!GameScreen.isKeyHeld('4')
			&& !GameScreen.isKeyHeld(-3)) {
			if (GameScreen.isKeyHeld('6') || GameScreen.isKeyHeld(-4)) {
			    setFacing(MODE_B);
			}
		    } else {
			setFacing(DIR_LEFT);
		    }
		}
		// Holding '8' or -2 from action 0 or 1 starts action 8; when GameScreen2.state is 70 the
		// method returns at once, which also skips the speed update below.
		if (((state == 0) && nextActionId == 0) || ((state == 1) && nextActionId == 1)) {
		    if (GameScreen.isKeyHeld('8') || GameScreen.isKeyHeld(-2)) {
			if (GameScreen2.state == 70)
			    return;
			setAction(8);
		    }
		}
		// Releasing both up keys drops action 8 back to 0.
		if (state == 8
		    && (!GameScreen.isKeyHeld('8') && !GameScreen.isKeyHeld(-2))) {
		    setAction(0);
		}
		if (state == 32) {
		    if (GameScreen.isKeyHeld('8') || GameScreen.isKeyHeld(-2))
			hoverSpeedY = 20;
		    else if (GameScreen.isKeyHeld('2') || GameScreen.isKeyHeld(-1))
			hoverSpeedY = -20;
		    else
			hoverSpeedY = 0;
		}
		// Example: speed 6 held left gives dashSpeed -6; with no key held, actions 4, 2 and 33
		// keep their current dashSpeed instead of stopping.
		if (GameScreen.isKeyHeld('4') || GameScreen.isKeyHeld(-3)) {
		    dashSpeed = (byte) -speed;
		    airborne = false;
		} else if (GameScreen.isKeyHeld('6') || GameScreen.isKeyHeld(-4)) {
		    dashSpeed = speed;
		    airborne = false;
		} else if (ScriptVars.inputEnabled && state != 4 && state != 2 && state != 33) {
		    dashSpeed = 0;
		}
	    }
	}
    }
    /**
     * Example with gravity 4, starting from a knockback dy of -12: -8, -4, 0, 4, 8, 12, then held at
     * 15 by the cap.
     */
    public void updatePhysics()
    {
	dy += gravity;
	dy = (byte) Math.min(15, dy);
	moveX = dashSpeed;
	// gravity / 2 is integer division, so with gravity 4, moveY is dy - 2.
	moveY = dy - gravity / 2;
    }

    /**
     * Must run before a frame lookup, because it commits the pending action and clears frameIndex
     * only when the action really changes; otherwise the animation keeps going.
     */
    public void syncState()
    {
	if (nextActionId != state) {
	    frameIndex = 0;
	    state = nextActionId;
	}
	if (facing != actionMode)
	    facing = actionMode;

	if (currentState != lastPose)
	    currentState = lastPose;
    }
    /**
     * knockbackType picks the knockback (0, 1 or 2), critical doubles the damage, and pushRight sets
     * the knockback sign (true gives +5).
     */
    public void takeHit(int damage,int knockbackType,boolean critical,boolean pushRight)
    {
	if ((kind == KIND_ZERO) && (specialTimer > 0))
	    return;
	// While in action 38 a hit always applies damage, ignoring buffTimers, exp gain and knockback.
	if(state==ANIM_DIE)
	{
	    // Example: damage 50 with a roll of 100 stays 50; armor 10 gives 40; critical gives 80. The
	    // Math.max keeps at least 1 before doubling, so a critical hit does at least 2.
	    damage = damage * ScriptRunner.randomInt(90, 110) / 100;
	    damage = Math.max(1, damage - armor) * (critical ? 2 : 1);
	    GameScreen2.addDamageNumber(
		critical ? 33 : 59, damage,
		posX + width / 2, posY -  height - 10);
	    // hp never drops below 0.
	    hp = Math.max(0, hp - damage);
	    if (kind != KIND_ZERO) {
		byte hitEffect = 0;
		// weaponType 0 gives effect 1, values 1 to 4 give weaponType + 12 (3 gives 15), and any
		// other value leaves 0.
		switch (GameScreen2.weaponType) {
		    case 0:
			hitEffect = 1;
			break;
		    case 1:
		    case 2:
		    case 3:
		    case 4:
			hitEffect = (byte) (GameScreen2.weaponType + 13 - 1);
		}
		GameScreen2.addSprite(posX + ScriptRunner.randomInt(width / 3, width * 2 / 3), posY - ScriptRunner.randomInt(height / 3, height * 2 / 3), hitEffect, 0);
	    }
	    return;
	}
	if (kind != KIND_ZERO && buffTimers[0] > 0) {
	    critical = true;
	}
	if (kind == KIND_ZERO) {
	    // Example: exp 90 plus rageGain 25 gains one slot and carries 15. Reaching 4 slots is
	    // undone: the count returns to 3 and exp is held at 99.
	    if (exp + rageGain >= 100 && GameScreen2.rageCharges < 4) {
		GameScreen2.rageCharges++;
		exp = exp + rageGain - 100;
		if (GameScreen2.rageCharges == 4) {
		    exp = 99;
		    GameScreen2.rageCharges = 3;
		}
	    } else if (GameScreen2.rageCharges < 4) {
		// Below the threshold, exp grows but never past expCap.
		exp = Math.min(expCap, exp + rageGain);
	    }
	}

	// Damage is applied only when both timers have run out.
	if (hurtTimer <= 0 && invulnTimer <= 0) {
	    // Kind 0 ignores the hit during GameScreen2.specialAttackActive or action 36, but has already gained
	    // exp above.
	    if (kind == KIND_ZERO
		&& (GameScreen2.specialAttackActive || state == 36)) {
		return;
	    }
	    if (kind == KIND_ZERO) {
		hurtTimer = 12;
	    }

	    // Counts only hits that get past the cooldown checks.
	    ++this.actionCount;
	    byte hitEffect;
	    // Kind 0 always shows effect 1, whatever the weapon.
	    if (kind != 0) {
		hitEffect = 0;
		switch (GameScreen2.weaponType) {
		    case 0:
			hitEffect = 1;
			break;
		    case 1:
		    case 2:
		    case 3:
		    case 4:
			hitEffect = (byte) (GameScreen2.weaponType + 13 - 1);
		}
		GameScreen2.addSprite(posX + ScriptRunner.randomInt(width / 3, width * 2 / 3), posY - ScriptRunner.randomInt(height / 3, height * 2 / 3), hitEffect, 0);
	    } else {
		int effectX = posX + ScriptRunner.randomInt(width / 3, width * 2 / 3);
		int effectY = posY - ScriptRunner.randomInt(height / 3, height * 2 / 3);
		GameScreen2.addSprite(effectX, effectY, 1, 0);
	    }

	    damage = damage * ScriptRunner.randomInt(90, 110) / 100;
	    damage = Math.max(1, damage - armor) * (critical ? 2 : 1);
	    GameScreen2.addDamageNumber(critical ? 33 : 59, damage, posX + width / 2, posY - height - 10);
	    hp = Math.max(0, hp - damage);
	    // these kinds are not knocked back while in these actions
	    if (kind == 7 && (state == ANIM_RUN || state == STATE_IDLE_BACK)
		|| kind == 4 && (state == ANIM_RUN || state == STATE_IDLE_BACK || state == STATE_RECOVER)
		|| kind == 5 && (state == STATE_RECOVER || state == STATE_IDLE_BACK)
		|| kind == 6 && (state == STATE_RECOVER || state == STATE_IDLE_BACK)
		|| kind == 8 && (state == STATE_RECOVER || state == STATE_IDLE_BACK)) {
		// By value, the kinds tested are 7, 4, 5, 6 and 8; they keep the damage but skip knockback
		// and get hurtTimer = 12.
		hurtTimer = 12;
		return;
	    }
	    // Types 1 and 2 always start action 22, with dy -12 or -10. Type 0 does this only if the
	    // actor is already in 22, and otherwise starts action 15. Any other type changes no
	    // action.
	    switch (knockbackType) {
		case 0:
		    if (state == STATE_GUARD) {
			setAction(STATE_GUARD);
			dashSpeed = (byte) (pushRight ? 5 : -5);
			dy = -12;
		    } else {
			setAction(STATE_DEAD);
		    }
		    break;
		case 1:
		    setAction(STATE_GUARD);
		    dashSpeed = (byte) (pushRight ? 5 : -5);
		    dy = -12;
		    break;
		case 2:
		    setAction(STATE_GUARD);
		    dashSpeed = (byte) (pushRight ? 5 : -5);
		    dy = -10;
	    }

	    // These reactions run after the knockback choice above; for kind 4, a roll under 20 picks
	    // action 34 and a roll from 20 to 39 picks action 3.
	    int roll = ScriptRunner.randomInt(0, 100);
	    if (kind == 4) {
		if (roll < 20) {
		    setAction(STATE_LEAP_ALT);
		} else if (roll < 40) {
		    setAction(STATE_RECOVER);
		}
	    }

	    // Kinds 6 and 8 turn toward GameScreen2.actors[0], facing DIR_LEFT when they are to its
	    // right, and a roll under 20 also picks action 3.
	    if (kind == 6 || kind == 8) {
		if (posX > GameScreen2.actors[0].posX) {
		    setFacing(DIR_LEFT);
		} else {
		    setFacing(MODE_B);
		}

		if (roll < 20) {
		    setAction(STATE_RECOVER);
		}
	    }

	    // Kind 7 does nothing more if it is already in action 9.
	    if (kind == 7) {
		if (state == STATE_IDLE_BACK) {
		    return;
		}

		// A new roll: above 70 turns toward actors[0] and picks action 9, from 51 to 70 turns and
		// picks 3, and 50 or below picks 20.
		roll = ScriptRunner.randomInt(0, 100);
		if (roll > 50) {
		    if (posX > GameScreen2.actors[0].posX) {
			setFacing(DIR_LEFT);
		    } else {
			setFacing(MODE_B);
		    }

		    if (roll > 70) {
			setAction(STATE_IDLE_BACK);
		    } else {
			setAction(STATE_RECOVER);
		    }
		} else {
		    setAction(STATE_WALK);
		}

		if (state == STATE_IDLE_BACK) {
		    if (posX > GameScreen2.actors[0].posX) {
			setFacing(DIR_LEFT);
		    } else {
			setFacing(MODE_B);
		    }
		    return;
		}
	    }
	}
    }

    /**
     * Restores the idle action 0 for a living actor, or action 5, which handleInput treats as out of
     * play.
     */
    public void idleOrAttack() {
	if (hp > 0) {
	    setAction(0);
	} else {
	    setAction(5);
	}
    }

    /**
     * Per-tick update for walking kinds: gravity first, then commit the pending action, then
     * animate and move by the committed state.
     */
    public void updateWalker() {
	updatePhysics();
	syncState();
	switch (state) {
	case 0:
	case 1:
	case 6:
	    // Eight frames, 4 to 11: with frameIndex 7 the frame is 11 and the index wraps to 0. Speed
	    // passes to moveAndCollide unsigned, whatever the facing.
	    frameData = new byte[]{4, 5, 6, 7, 8, 9, 10, 11};
	    frame = frameData[frameIndex];
	    moveAndCollide(speed, 10);
	    if (++frameIndex >= frameData.length) {
		frameIndex = 0;
	    }
	    break;
	case 2:
	    // Frame 35 while rising or at the top (dy ≤ 0), and 37 once falling; the airborne actions
	    // pass moveY to moveAndCollide instead of 10.
	    frame = dy <= 0 ? 35 : 37;
	    if (GameScreen2.playerIndex == characterId && !blocked && !airborne) {
		moveAndCollide(speed, moveY);
		break;
	    }
	    moveAndCollide(speed, moveY);
	    break;
	case 4:
	    frame = 37;
	    moveAndCollide(speed, 10);
	    break;
	case 33:
	    frame = 35;
	    moveAndCollide(speed, moveY);
	    break;
	default:
	    break;
	}
    }

    /**
     * Same order as updateWalker. Every action loops frames 31 to 34, and several actions run off
     * the shared specialTimer.
     */
    public void updateBoss() {
	updatePhysics();
	syncState();
	switch (state) {
	case 0:
	case 3:
	case 6:
	case 15:
	case 19:
	case 22:
	case 34:
	    frameData = new byte[]{31, 32, 33, 34};
	    frame = frameData[frameIndex];
	    // facing 3 negates speed, so speed 2 moves by -2.
	    moveAndCollide(facing == 3 ? -speed : speed, 10);
	    if (++frameIndex >= frameData.length) {
		frameIndex = 0;
	    }
	    // specialTimer is static, so this countdown is shared with every actor. Once it reaches 0,
	    // each tick sets action 0 and clears GameScreen2.specialAttackActive.
	    if (specialTimer > 0) {
		specialTimer--;
	    }
	    if (specialTimer == 0) {
		setAction(0);
		GameScreen2.specialAttackActive = false;
	    }
	    break;
	case 2:
	    frameData = new byte[]{31, 32, 33, 34};
	    frame = frameData[frameIndex];
	    if (++frameIndex >= frameData.length) {
		frameIndex = 0;
	    }
	    if (specialTimer > 0) {
		specialTimer--;
	    }
	    if (specialTimer == 0) {
		GameScreen2.specialAttackActive = false;
	    }
	    if (GameScreen2.playerIndex == characterId && !blocked && !airborne) {
		moveAndCollide(facing == 3 ? -speed : speed, moveY);
		break;
	    }
	    moveAndCollide(facing == 3 ? -speed : speed, moveY);
	    break;
	case 4:
	    frameData = new byte[]{31, 32, 33, 34};
	    frame = frameData[frameIndex];
	    if (++frameIndex >= frameData.length) {
		frameIndex = 0;
	    }
	    if (specialTimer > 0) {
		specialTimer--;
	    }
	    if (specialTimer == 0) {
		GameScreen2.specialAttackActive = false;
	    }
	    moveAndCollide(facing == 3 ? -speed : speed, 10);
	    break;
	case 33:
	    frameData = new byte[]{31, 32, 33, 34};
	    frame = frameData[frameIndex];
	    if (++frameIndex >= frameData.length) {
		frameIndex = 0;
	    }
	    if (specialTimer > 0) {
		specialTimer--;
	    }
	    if (specialTimer == 0) {
		GameScreen2.specialAttackActive = false;
	    }
	    moveAndCollide(facing == 3 ? -speed : speed, moveY);
	    break;
	case 40:
	    frameData = new byte[]{31, 32, 33, 34, 31, 32, 33, 34};
	    frame = frameData[frameIndex];
	    // Example with speed 2: moves +4 while specialTimer is above 8, then -4 until it reaches
	    // 0.
	    moveAndCollide(specialTimer > 8 ? speed * 2 : -speed * 2, 10);
	    if (++frameIndex >= frameData.length) {
		frameIndex = 0;
	    }
	    if (specialTimer > 0) {
		specialTimer--;
	    }
	    // At 0 the actor moves to action 41 and the shared timer restarts at 100.
	    if (specialTimer == 0) {
		setAction(41);
		specialTimer = 100;
	    }
	    break;
	// The actor stands still while the timer runs from 100 down to 40, which takes 60 ticks.
	case 41:
	    frameData = new byte[]{31, 32, 33, 34};
	    frame = frameData[frameIndex];
	    moveAndCollide(0, 10);
	    if (++frameIndex >= frameData.length) {
		frameIndex = 0;
	    }
	    // On every tick where the timer is a multiple of 3, one effect sprite appears 12 pixels to
	    // each side of the center.
	    if (specialTimer % 3 == 0) {
		GameScreen2.addSprite(posX + width / 2 - 12, posY, 3, 0);
		GameScreen2.addSprite(posX + width / 2 + 12, posY, 3, 1);
	    }
	    // At 70, four type-3 projectiles fly left and right at posY - 29 and posY - 51, each
	    // dealing twice actors[0].power.
	    if (specialTimer == 70) {
		GameScreen2.addEffect(GameScreen2.effects, 3, posX + width / 2, posY - 34 + 5, 10, 0, GameScreen2.actors[0].power * 2);
		GameScreen2.addEffect(GameScreen2.effects, 3, posX + width / 2, posY - 34 + 5, -10, 0, GameScreen2.actors[0].power * 2);
		GameScreen2.addEffect(GameScreen2.effects, 3, posX + width / 2, posY - 34 - 22 + 5, 10, 0, GameScreen2.actors[0].power * 2);
		GameScreen2.addEffect(GameScreen2.effects, 3, posX + width / 2, posY - 34 - 22 + 5, -10, 0, GameScreen2.actors[0].power * 2);
	    }
	    // At 60, two type-18 projectiles leave at (±10, -10) carrying attackPower.
	    if (specialTimer == 60) {
		GameScreen2.addEffect(GameScreen2.effects, 18, posX, posY, 10, -10, attackPower);
		GameScreen2.addEffect(GameScreen2.effects, 18, posX, posY, -10, -10, attackPower);
	    }
	    // The countdown stops at 40, so each value from 100 to 41 is seen once before the end
	    // check below.
	    if (specialTimer > 40) {
		specialTimer--;
	    }
	    if (specialTimer == 40) {
		setAction(0);
		releaseHandle();
		GameScreen2.specialAttackActive = false;
	    }
	    break;
	default:
	    break;
	}
    }

/**
 * Scripted game entity: per-kind update routines driving animation frames,
 * movement and state transitions.
 */
    /**
     * Runs one player tick in a fixed order: view scrolling, timer and flash countdowns, an early
     * exit for level 69, queued jump velocity, input, gravity, the death check, syncState, and
     * then the per-state switch. Input and gravity run before the switch, so each case sees this
     * tick's moveX, moveY and velocity.
     */
    public void updatePlayer() {
        // scroll the view up or down by 20 pixels per tick, at most 10 steps
        if (lookDownHeld) {
            // At most 10 steps of 20 pixels, so guarding shifts the view by up to 200 pixels. The
            // result is clamped between 0 and the map height in pixels minus the screen height;
            // for example, a cameraY of 190 with a limit of 200 ends at 200, not 210.
            if (lookSteps < 10) {
                GameMap.cameraY += 20;
                GameMap.cameraY = (short) Math.min(GameMap.cameraY, GameMap.mapSize[1] * GameMap.tileHeight - GameMap.viewHeight);
                GameMap.cameraY = (short) Math.max(GameMap.cameraY, 0);
                lookSteps++;
            }
        } else if (lookSteps > 0) {
            // The view only moves back toward 0 here, so the lower clamp is the only one needed.
            GameMap.cameraY -= 20;
            lookSteps--;
            if (GameMap.cameraY <= 0) {
                GameMap.cameraY = 0;
            }
        }
        if (buffTimers[0] > 0) {
            buffTimers[0]--;
        }
        if (buffTimers[1] > 0) {
            buffTimers[1]--;
        }
        // A pending tap expires after 10 ticks; leftTapPending is checked first.
        if (leftTapPending) {
            tapTimer++;
            if (tapTimer == 10) {
                leftTapPending = false;
                tapTimer = 0;
            }
        } else if (rightTapPending) {
            tapTimer++;
            if (tapTimer == 10) {
                rightTapPending = false;
                tapTimer = 0;
            }
        }
        // Level 69 stops here after the timers and flashes, so the player gets no input, gravity,
        // death check or animation there.
        if (GameScreen2.state == 69) {
            return;
        }
        // A queued action in state 2 gets a horizontal velocity from speed; for example, speed 4
        // facing left gives -4.
        if (frozen && state == 2) {
            dashSpeed = (byte) (facing == 3 ? -speed : speed);
        }
        handleInput();
        updatePhysics();
        // hp is clamped to 0 and setAction(5) runs only once, because an actor already in state 5
        // is skipped and its death animation is not restarted.
        if (hp <= 0 && state != 5) {
            hp = 0;
            setAction(5);
        }
        syncState();
        switch (state) {
            case 0:
                // Idle loop of 8 ticks; it passes no horizontal step and 10 vertical to moveAndCollide.
                frameData = new byte[]{0, 0, 1, 1, 0, 0, 2, 2};
                frame = frameData[frameIndex];
                moveAndCollide(0, 10);
                if (++frameIndex == frameData.length) {
                    frameIndex = 0;
                }
                break;
            case 1:
                frameData = new byte[]{4, 5, 6, 7, 8, 9, 10, 11};
                frame = frameData[frameIndex];
                // Only the active actor under manual control uses moveX and moveY; any other
                // player-type actor walks along its facing at speed.
                if (GameScreen2.playerIndex == characterId && !blocked) {
                    moveAndCollide(moveX, moveY);
                } else {
                    moveAndCollide(facing == 3 ? -speed : speed, 10);
                }
                if (++frameIndex >= frameData.length) {
                    frameIndex = 0;
                }
                break;
            case 2:
                frame = dy <= 0 ? 35 : 37;
                if (GameScreen2.playerIndex == characterId && !blocked && !airborne) {
                    moveAndCollide(moveX, moveY);
                    break;
                }
                moveAndCollide(facing == 3 ? -speed : speed, moveY);
                break;
            case 3:
                // A 25-frame attack chain. Ticks 5, 10, 14 and 19 are break points, and it runs to
                // the end only if a new attack was queued before each one.
                frameData = new byte[]{12, 13, 14, 16, 15, 17, 18, 19, 20, 21, 18, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32,
                        33, 34, 31};
                frame = frameData[frameIndex];
                moveAndCollide(0, 10);
                // The projectile's horizontal speed follows mirrored, not facing: -10 when
                // mirrored is set, +10 otherwise.
                if (frameIndex == 2 && buffTimers[1] > 0) {
                    GameScreen2.addEffect(GameScreen2.effects, 18, this.posX, posY, !mirrored ? 10 : -10, 0, attackPower);
                }
                if (++frameIndex >= frameData.length) {
                    setAction(0);
                    break;
                }
                // the combo only continues past these frames when another attack was queued
                if (frameIndex != 5 && frameIndex != 10 && frameIndex != 14 && frameIndex != 19) {
                    break;
                }
                // For example, at tick 5 with nothing queued the player returns to idle; when
                // something is queued the flag is cleared, so the next break point needs a fresh
                // queue.
                if (!comboQueued) {
                    setAction(0);
                    break;
                }
                comboQueued = false;
                break;
            case 4:
                frame = 37;
                if (GameScreen2.playerIndex == characterId && !blocked) {
                    moveAndCollide(moveX, moveY);
                    break;
                }
                moveAndCollide(0, 10);
                break;
            case 5:
                {
                    // The death pose holds frame 46. Outside level 70, once frameIndex reaches 10,
                    // GameScreen.setState(10) is called on this and every later tick; in level 70 moveX is
                    // zeroed so the body does not drift.
                    frame = 46;
                    if (GameScreen2.state == 70) {
                        moveX = 0;
                    }
                    moveAndCollide(moveX, moveY);
                    if (++frameIndex >= 10) {
                        if (GameScreen2.state != 70) {
                            GameScreen.setState((byte) 10);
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
                    shift(0, 0);
                    if (GameScreen2.swingPlatformIndex != -1) {
                        this.posX += LevelTable.swingPlatforms[world.swingSetIndex(GameScreen2.state)][GameScreen2.swingPlatformIndex][5];
                    }
                    drawHalo(this.posX + width / 2, posY, 45, frameIndex);
                    if (++frameIndex > 7) {
                        setAction(0);
                    }
                    break;
                }
            case 8:
                frame = 3;
                moveAndCollide(0, 10);
                // The queued action runs before the flag is cleared, so anything it queues in the
                // same call is dropped.
                if (frozen) {
                    releaseHandle();
                    frozen = false;
                }
                break;
            case 14:
                // Five frames that may fire the same projectile as the ground chain at tick 2,
                // then hand over to state 2.
                frameData = new byte[]{12, 13, 14, 16, 15};
                frame = frameData[frameIndex];
                if (frameIndex == 2 && buffTimers[1] > 0) {
                    GameScreen2.addEffect(GameScreen2.effects, 18, this.posX, posY, !mirrored ? 10 : -10, 0, attackPower);
                }
                if (GameScreen2.playerIndex == characterId && !blocked && !airborne) {
                    moveAndCollide(moveX, moveY);
                } else {
                    moveAndCollide(facing == 3 ? -speed : speed, 10);
                }
                if (++frameIndex == frameData.length) {
                    setAction(2);
                }
                break;
            case 19:
                // idleOrAttack is called on every tick this state is seen.
                frame = 0;
                moveAndCollide(moveX, moveY);
                idleOrAttack();
                break;
            case 20:
                frameData = new byte[]{47, 0};
                frame = frameData[frameIndex];
                moveAndCollide(0, 10);
                if (++frameIndex >= frameData.length) {
                    setAction(0);
                }
                break;
            case 22:
                frame = 43;
                moveAndCollide(moveX, moveY);
                break;
            case 25:
                // Nine frames, mirrored to the overlay through loadFrame. From tick 3 a trail is
                // spawned 25 pixels left or 20 pixels right of x; its type is 7, 8 or 9 for summon
                // type 0, 1 or 2, and any other value gives 9.
                frameData = new byte[]{0, 39, 40, 41, 42, 41, 42, 41, 42};
                frame = frameData[frameIndex];
                loadFrame(frame);
                moveAndCollide(0, 5);
                if (frameIndex > 2) {
                    GameScreen2.drawOrb(this.posX + (facing == 3 ? -25 : 20), posY,
                            summons[summonIndex] == 0 ? 7 : summons[summonIndex] == 1 ? 8 : 9, facing == 3, frameIndex + 1, 60);
                }
                if (++frameIndex == frameData.length) {
                    setAction(26);
                }
                break;
            case 26:
                {
                    // Holds an idle loop while the summon plays, using frameIndex modulo 8 because frameIndex
                    // keeps growing. On tick 1 it activates the summon matching
                    // summons[summonIndex]. It leaves only when GameScreen2.shakeTimer becomes 0,
                    // which the summoner's state 27 sets when it walks off-screen.
                    frameData = new byte[]{0, 0, 1, 1, 0, 0, 2, 2};
                    frame = frameData[frameIndex % frameData.length];
                    moveAndCollide(0, 5);
                    switch (summons[summonIndex]) {
                        case 0:
                            if (frameIndex == 1) {
                                GameScreen2.summon0.active = true;
                                GameScreen2.summon0.setAction(25);
                                // Starts 30 pixels left of the view and faces right.
                                GameScreen2.summon0.posX = GameMap.cameraX - 30;
                                GameScreen2.summon0.posY = posY;
                                GameScreen2.summon0.setFacing(1);
                            }
                            break;
                        case 1:
                            if (frameIndex == 1) {
                                GameScreen2.summon1.active = true;
                                GameScreen2.summon1.setAction(25);
                                GameScreen2.summon1.setFacing(facing);
                                // Enters from the right at cameraX + 240 when the player faces
                                // left, and otherwise from 30 pixels left of the view, always
                                // facing the player's way.
                                if (facing == 3) {
                                    GameScreen2.summon1.posX = GameMap.cameraX + 240;
                                } else {
                                    GameScreen2.summon1.posX = GameMap.cameraX - 30;
                                }
                                GameScreen2.summon1.posY = posY;
                            }
                            break;
                        case 2:
                            if (frameIndex == 1) {
                                GameScreen2.summon2.active = true;
                                GameScreen2.summon2.setAction(25);
                                GameScreen2.summon2.posX = GameMap.cameraX - 30;
                                GameScreen2.summon2.posY = posY;
                                GameScreen2.summon2.setFacing(1);
                            }
                            break;
                        default:
                            break;
                    }
                    frameIndex++;
                    if (GameScreen2.shakeTimer == 0) {
                        setAction(0);
                        invulnTimer = 0;
                    }
                    break;
                }
            case 28:
                // Alternates -1 entries with the sprites so the pose appears to flicker in; it
                // then holds frame 51 in state 29, and state 30 plays the same table in reverse
                // back to idle.
                frameData = new byte[]{0, -1, 49, -1, 50, -1, 51};
                frame = frameData[frameIndex];
                moveAndCollide(0, 10);
                if (++frameIndex >= frameData.length) {
                    setAction(29);
                }
                break;
            case 29:
                frame = 51;
                moveAndCollide(0, 10);
                break;
            case 30:
                frameData = new byte[]{51, -1, 50, -1, 49, -1, 0};
                frame = frameData[frameIndex];
                moveAndCollide(0, 10);
                if (++frameIndex >= frameData.length) {
                    setAction(0);
                }
                break;
            case 31:
                // Rises 20 pixels per tick until within 60 pixels of the top of the view, then
                // hovers with vertical velocity cleared.
                frame = 0;
                shift(0, -20);
                if (posY <= GameMap.cameraY + 60) {
                    setAction(32);
                    dy = 0;
                }
                break;
            case 32:
                frame = 0;
                moveAndCollide(dashSpeed, hoverSpeedY);
                // Hovering keeps y between the top of the view and its top plus the screen height.
                posY = Math.min(GameMap.cameraY + GameMap.viewHeight, posY);
                posY = Math.max(posY, GameMap.cameraY);
                break;
            case 33:
                frame = 35;
                moveAndCollide(airDriftX, moveY);
                break;
            case 34:
                frameData = new byte[]{31, 32, 33, 34};
                // If specialTimer is already 0 on entry, the state lasts a single tick.
                if (specialTimer > 0) {
                    specialTimer--;
                }
                frame = frameData[frameIndex];
                moveAndCollide(facing == 3 ? -6 : 6, 10);
                if (++frameIndex >= frameData.length) {
                    frameIndex = 0;
                }
                if (specialTimer == 0) {
                    setAction(0);
                }
                break;
            case 35:
                frame = 0;
                shift(0, -10);
                // Rises 10 pixels per tick. Once y is 10 or less, the two listed map files each
                // trigger a warp; on any other map no warp is issued and the state is not left
                // from here.
                if (posY <= 10) {
                    if (this.world.canvas.mapFile.endsWith("map18.dat")) {
                        ScriptRunner.saveMapState(56, 24, 0, 1, true);
                        ScriptRunner.applyPendingMap();
                        break;
                    }
                    if (this.world.canvas.mapFile.endsWith("map50.dat")) {
                        ScriptRunner.saveMapState(58, 24, 0, 1, true);
                        ScriptRunner.applyPendingMap();
                    }
                }
                break;
            case 36:
                // Three moves of 8 pixels give 24 pixels per tick, about 72 pixels over the three
                // ticks, with a particle at the front edge each tick.
                frameData = new byte[]{8, 8, 8};
                frame = frameData[frameIndex];
                GameScreen2.addSprite(this.posX + (facing == 1 ? 10 : width - 10), posY + 5, 3, facing == 3 ? 1 : 0);
                moveAndCollide(facing == 1 ? 8 : -8, 10);
                moveAndCollide(facing == 1 ? 8 : -8, 10);
                moveAndCollide(facing == 1 ? 8 : -8, 10);
                if (++frameIndex == frameData.length) {
                    setAction(0);
                }
                break;
            case 37:
                // Same 24-pixel steps as the dash but with no vertical component; it ends in state
                // 4 instead of idle.
                frameData = new byte[]{8, 8, 8};
                frame = frameData[frameIndex];
                moveAndCollide(facing == 1 ? 8 : -8, 0);
                moveAndCollide(facing == 1 ? 8 : -8, 0);
                moveAndCollide(facing == 1 ? 8 : -8, 0);
                if (++frameIndex == frameData.length) {
                    setAction(4);
                }
                break;
            case 39:
                frameData = new byte[]{17, 18, 19, 20, 21};
                frame = frameData[frameIndex];
                moveAndCollide(0, 10);
                // setAction(0) runs before the queued action, so that action can still pick its own
                // state.
                if (++frameIndex >= frameData.length) {
                    setAction(0);
                    if (frozen) {
                        releaseHandle();
                        frozen = false;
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
        syncState();
        switch (state) {
            case 0:
                frameData = new byte[]{4, 4, 5, 5};
                frame = frameData[frameIndex];
                moveAndCollide(0, 10);
                if (++frameIndex >= frameData.length) {
                    frameIndex = 0;
                }
                break;
            case 1:
                frameData = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                frame = frameData[frameIndex % frameData.length];
                moveAndCollide(facing == 3 ? -speed : speed, 10);
                if (++frameIndex >= frameData.length) {
                    frameIndex = 0;
                }
                break;
            case 2:
                {
                    // Each tick moves 10 pixels sideways and by stepY vertically; the first pass
                    // climbs 72 pixels in total. After the first pass, frameIndex wraps to 2, so later
                    // passes repeat only the last six steps, a net climb of 46, and any queued
                    // action runs at each wrap.
                    frameData = new byte[]{0, 0, 0, 1, 2, 3, 0, 1};
                    frame = frameData[frameIndex];
                    int[] stepX = {10, 10, 10, 10, 10, 10, 10, 10};
                    int[] stepY = {-11, -15, -13, -8, -15, -12, -7, 9};
                    posX += currentState != 3 ? -stepX[frameIndex] : stepX[frameIndex];
                    posY += stepY[frameIndex];
                    if (++frameIndex >= frameData.length) {
                        frameIndex = 2;
                        if (frozen) {
                            releaseHandle();
                            frozen = false;
                        }
                    }
                    break;
                }
            case 4:
                frame = 3;
                moveAndCollide(0, 5);
                break;
            case 25:
                frameData = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                frame = frameData[frameIndex % frameData.length];
                loadFrame(frame);
                frameIndex++;
                // Walks right 10 pixels per tick until x passes cameraX + 80.
                posX += 10;
                if (posX > GameMap.cameraX + 120 - 40) {
                    setAction(26);
                }
                break;
            case 26:
                {
                    frameData = new byte[]{4, 4, 5, 5};
                    frame = frameData[frameIndex % frameData.length];
                    loadFrame(frame);
                    // Trail size per tick: 10 for the first half and 5 afterward. The table's
                    // length is also how many ticks this state lasts.
                    byte[] trailSizes = {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
                            10, 10, 10, 10, 10, 10, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
                            5, 5, 5, 5, 5};
                    // Fires at ticks 6, 12, 18, 24 and 30. The type is 20 + (r % 6) / 2, which
                    // gives 20, 21 or 22; for example, r = 41 gives 41 % 6 = 5, 5 / 2 = 2, type
                    // 22. Horizontal speed is always 5, and vertical speed is -5 or 5 depending on
                    // a second random draw.
                    if (frameIndex > 3 && frameIndex % 6 == 0 && frameIndex <= 30) {
                        GameScreen2.addEffect(GameScreen2.effects, 20 + ScriptRunner.randomInt(0, 100) % 6 / 2, posX, posY, 5,
                                ScriptRunner.randomInt(0, 100) < 50 ? -5 : 5, attackPower);
                    }
                    GameScreen2.drawOrb(posX + (facing == 3 ? -65 : 20), posY, trailSizes[frameIndex], facing == 3, frameIndex, 60);
                    if (++frameIndex >= trailSizes.length) {
                        setAction(27);
                        offsetX = 0;
                    }
                    break;
                }
            case 27:
                // Walks right until x passes cameraX + 240. It then deactivates, ends the world's
                // script and zeroes GameScreen2.shakeTimer, which releases the player from state 26.
                posX += 10;
                frameData = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                frame = frameData[frameIndex % frameData.length];
                loadFrame(frame);
                frameIndex++;
                if (posX > GameMap.cameraX + 240) {
                    active = false;
                    GameScreen2.clearPendingCallback();
                    GameScreen2.shakeTimer = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * A scripted actor that walks in to cameraX + 80 and then plays a four-frame finish. On the
     * last frame it deactivates, sets GameScreen2.shakeTimer to 22 and spawns a projectile of type 8 at
     * its own position for the first hero's power.
     */
    public void updateBomber() {
        syncState();
        switch (state) {
            case 0:
                frameData = new byte[]{0, 0, 1, 1};
                frame = frameData[frameIndex];
                moveAndCollide(0, 10);
                if (++frameIndex >= frameData.length) {
                    frameIndex = 0;
                }
                break;
            case 1:
                frameData = new byte[]{2, 3, 4, 5, 6, 7, 8, 9};
                frame = frameData[frameIndex % frameData.length];
                moveAndCollide(facing == 3 ? -speed : speed, 10);
                if (++frameIndex >= frameData.length) {
                    frameIndex = 0;
                }
                break;
            case 4:
                frame = 10;
                moveAndCollide(0, 10);
                break;
            case 9:
                frameData = new byte[]{10, 11, 12, 13};
                frame = frameData[frameIndex % frameData.length];
                if (++frameIndex >= frameData.length) {
                    active = false;
                    GameScreen2.shakeTimer = 22;
                    GameScreen2.addEffect(GameScreen2.effects, 8, posX, posY, 30, 30, GameScreen2.actors[0].power);
                }
                break;
            case 25:
                frameData = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
                frame = frameData[frameIndex % frameData.length];
                loadFrame(frame);
                frameIndex++;
                posX += 10;
                // The same walk-in rule as the summoner, but it leads to state 9 instead.
                if (posX > GameMap.cameraX + 120 - 40) {
                    setAction(9);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A scripted actor that runs past the first hero and throws once. On the final throw frame it
     * deactivates, sets GameScreen2.shakeTimer to 10 and spawns a slow projectile for the first hero's
     * power.
     */
    public void updateThrower() {
        syncState();
        switch (state) {
            case 0:
                frameData = new byte[]{0, 0, 1, 1};
                frame = frameData[frameIndex];
                moveAndCollide(0, 10);
                if (++frameIndex >= frameData.length) {
                    frameIndex = 0;
                }
                break;
            case 1:
                frameData = new byte[]{2, 3, 4, 5, 6, 7, 8, 9};
                frame = frameData[frameIndex % frameData.length];
                moveAndCollide(facing == 3 ? -speed : speed, 10);
                if (++frameIndex >= frameData.length) {
                    frameIndex = 0;
                }
                break;
            case 4:
                frame = 9;
                moveAndCollide(0, 10);
                break;
            case 25:
                {
                    frameData = new byte[]{2, 3, 4, 5, 6, 7, 8, 9};
                    frame = frameData[frameIndex % frameData.length];
                    frameIndex++;
                    // run past the first hero, then switch to the throw
                    if (facing == 3) {
                        this.posX -= 15;
                        // The overshoot is asymmetric: 20 pixels past the hero when running left,
                        // 40 when running right. For example, with the hero at x 100 running
                        // right, it stops once x exceeds 140.
                        if (this.posX < GameScreen2.actors[0].posX - 20) {
                            setAction(26);
                        }
                        break;
                    }
                    this.posX += 15;
                    if (this.posX > GameScreen2.actors[0].posX + 40) {
                        setAction(26);
                    }
                    break;
                }
            case 26:
                frameData = new byte[]{10, 11, 12};
                frame = frameData[frameIndex % frameData.length];
                loadFrame(frame);
                if (++frameIndex == frameData.length) {
                    active = false;
                    GameScreen2.shakeTimer = 10;
                    // Released from the horizontal center at posY - 29, moving 3 pixels per tick
                    // along facing.
                    GameScreen2.addEffect(GameScreen2.effects, 3, this.posX + width / 2, posY - 34 + 5, facing == 3 ? -3 : 3, 0,
                            GameScreen2.actors[0].power);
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
        syncState();
        switch (state) {
            case 0:
                frame = 0;
                moveAndCollide(0, 10);
                break;
            case 1:
                frame = 0;
                moveAndCollide(facing == 3 ? -speed : speed, 10);
                break;
            case 4:
                frame = 0;
                moveAndCollide(0, 10);
                break;
            default:
                break;
        }
    }

    /**
     * Flying actor moved with shift. Idle, rise, dive and bubble states return to idle on fixed
     * tick counts; state 5 sets gone after 50 ticks, and state 38 is a 50-tick stun that gives
     * way to death when hp runs out.
     */
    public void updateFlyer() {
        syncState();
        switch (state) {
            case 0:
                // frameIndex runs to 20 while the sprite uses frameIndex modulo 4, so the idle bob repeats
                // five times per cycle.
                frameData = new byte[]{0, 0, 1, 1};
                frame = frameData[frameIndex % frameData.length];
                shift(0, 0);
                if (++frameIndex >= 20) {
                    frameIndex = 0;
                }
                break;
            case 1:
                frameData = new byte[]{0, 0, 1, 1};
                // Indexes frameData[frameIndex] without modulo, so it needs frameIndex below 4 on entry.
                frame = frameData[frameIndex];
                shift(0, -speed);
                if (++frameIndex >= frameData.length) {
                    frameIndex = 0;
                }
                break;
            case 3:
                frame = 1;
                // Moves up speed × 8 per tick for 6 ticks; for example, speed 2 gives 16 pixels
                // per tick, 96 in total. State 26 is the same move downward.
                shift(0, -speed * 8);
                if (++frameIndex >= 6) {
                    setAction(0);
                }
                break;
            case 5:
                frame = 1;
                // blink on alternate frames near the end of the death animation
                if (frameIndex > 30 && GameMIDlet.frameCount % 2 == 0) {
                    frame = -1;
                }
                shift(0, 0);
                // Each tick scatters an explosion particle at a random point up to 110 pixels
                // right of and 88 pixels above the actor's position.
                GameScreen2.addSprite(posX + ScriptRunner.randomInt(0, 110), posY - ScriptRunner.randomInt(0, 88), 5, 0);
                if (++frameIndex >= 50) {
                    gone = true;
                }
                break;
            case 25:
                frame = 1;
                shift(0, 0);
                // The bubble spawns at tick 0 and rises 8 pixels per tick for 8 ticks, 64 pixels.
                // It holds while emitting particles at ticks 8, 12 up to 28, sinks the same 64
                // pixels over ticks 30 to 37, and ends at tick 38.
                if (frameIndex == 0) {
                    startBubble();
                }
                if (frameIndex < 8) {
                    anchor[1] -= 8;
                } else if (frameIndex > 29 && frameIndex < 38) {
                    anchor[1] += 8;
                }
                if (frameIndex >= 8 && frameIndex <= 29 && frameIndex % 4 == 0) {
                    GameScreen2.addSprite(anchor[0] + 9, anchor[1] - 9, 7, 0);
                }
                if (++frameIndex >= 38) {
                    locked = false;
                    setAction(0);
                }
                break;
            case 26:
                frame = 0;
                shift(0, speed * 8);
                if (++frameIndex >= 6) {
                    setAction(0);
                }
                break;
            case 38:
                frame = 0;
                moveAndCollide(0, 10);
                // The hp test runs after the timeout, so a dead actor goes to state 5 even on the
                // tick the stun would return it to idle.
                if (++frameIndex >= 50) {
                    setAction(0);
                }
                if (hp <= 0) {
                    setAction(5);
                }
                break;
            default:
                break;
        }
    }

    public void startBubble() {
        locked = true;
        anchor[0] = (short) (posX + 25);
        anchor[1] = (short) (posY - 52);
    }

    /**
     * Ground enemy moved with shift in most states; an attack leads to a 16-tick cooldown. It
     * only sets gone when finished is raised during its death state.
     */
    public void updateGrunt() {
        syncState();
        switch (state) {
            case 0:
                frameData = new byte[]{0, 0, 1, 1};
                frame = frameData[frameIndex];
                shift(0, 0);
                if (++frameIndex >= frameData.length) {
                    frameIndex = 0;
                }
                break;
            case 1:
                frameData = new byte[]{0, 0, 1, 1};
                frame = frameData[frameIndex % frameData.length];
                shift(facing == 3 ? -speed : speed, 0);
                if (++frameIndex >= frameData.length) {
                    frameIndex = 0;
                }
                break;
            case 3:
                // An eleven-frame attack whose wind-up is mostly frame 0; it then waits in state
                // 21.
                frameData = new byte[]{0, 0, 0, 0, 0, 3, 4, 0, 6, 7, 8};
                frame = frameData[frameIndex];
                shift(0, 0);
                if (++frameIndex >= frameData.length) {
                    setAction(21);
                }
                break;
            case 5:
                frameData = new byte[]{10, 11, 12, 13, 13};
                // frameIndex advances only for the first three ticks, then stays at 3, holding that
                // frame while moveAndCollide applies the vertical step. gone is set only once
                // finished is raised.
                frame = frameData[frameIndex];
                if (frameIndex < 3) {
                    shift(0, 0);
                    frameIndex++;
                } else {
                    moveAndCollide(0, 10);
                }
                if (finished) {
                    finished = false;
                    gone = true;
                }
                break;
            case 15:
            case 22:
                // dashSpeed is applied on ticks 0 and 1 and zeroed after the second move, so the
                // recoil drifts exactly two steps. idleOrAttack is called after five ticks.
                frameData = new byte[]{9, 9, 0, 0, 0};
                frame = frameData[frameIndex];
                shift(dashSpeed, 0);
                if (frameIndex == 1) {
                    dashSpeed = 0;
                }
                if (++frameIndex >= frameData.length) {
                    idleOrAttack();
                }
                break;
            case 21:
            case 23:
                // Cooldown lasting 16 ticks, looping its sprite by modulo, before returning to
                // idle.
                frameData = new byte[]{0, 0, 1, 1};
                frame = frameData[frameIndex % frameData.length];
                shift(0, 0);
                if (++frameIndex >= 16) {
                    setAction(0);
                }
                break;
            case 38:
                frame = 0;
                moveAndCollide(0, 10);
                if (++frameIndex >= 50) {
                    setAction(0);
                }
                if (hp <= 0) {
                    setAction(5);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Ground enemy that applies gravity before syncState on every tick. It walks by hopping,
     * offsetting its body with markY, and finishes at once on death.
     */
    public void updateSoldier() {
        updatePhysics();
        syncState();
        switch (state) {
            case 0:
                frameData = new byte[]{0, 0, 1, 1};
                frame = frameData[frameIndex];
                moveAndCollide(0, 10);
                if (++frameIndex >= frameData.length) {
                    frameIndex = 0;
                }
                break;
            case 1:
                // Hop cycle of six ticks. markY lifts the body 0, 0, 0, -10, -15, -10, and
                // the body advances only on the last three ticks; for example, speed 3 covers 9
                // pixels per cycle.
                frameData = new byte[]{1, 1, 1, 2, 2, 2};
                frame = frameData[frameIndex % frameData.length];
                markY = (new byte[]{0, 0, 0, -10, -15, -10})[frameIndex];
                // only advances while in the hop frame
                moveAndCollide(frame == 2 ? facing == 3 ? -speed : speed : 0, 10);
                if (++frameIndex >= frameData.length) {
                    frameIndex = 0;
                }
                break;
            case 3:
                frameData = new byte[]{0, 0, 0, 0, 0, 3, 3, 3, 4, 4, 4};
                // A lunge attack that moves only on ticks 5 to 7, matching the raised body offset,
                // then waits in state 21.
                markY = (new byte[]{0, 0, 0, 0, 0, -10, -15, -10, 0, 0, 0})[frameIndex];
                frame = frameData[frameIndex];
                moveAndCollide(frameIndex >= 5 && frameIndex <= 7 ? facing == 3 ? -speed : speed : 0, 10);
                if (++frameIndex >= frameData.length) {
                    setAction(21);
                }
                break;
            case 4:
                frame = 2;
                moveAndCollide(0, 10);
                break;
            case 5:
                // Death takes one tick here: the sprite is hidden and gone is set immediately.
                frame = -1;
                gone = true;
                break;
            case 15:
                // Five ticks of recoil, then idleOrAttack; state 19 does the same after 10 ticks.
                frameData = new byte[]{5, 5, 4, 4, 4};
                frame = frameData[frameIndex];
                moveAndCollide(0, 10);
                if (++frameIndex >= frameData.length) {
                    idleOrAttack();
                }
                break;
            case 19:
                frame = 6;
                moveAndCollide(0, 10);
                if (++frameIndex >= 10) {
                    idleOrAttack();
                }
                break;
            case 21:
            case 23:
                frameData = new byte[]{0, 0, 1, 1};
                frame = frameData[frameIndex % frameData.length];
                moveAndCollide(0, 10);
                if (++frameIndex >= 16) {
                    setAction(0);
                }
                break;
            case 22:
                frame = 5;
                moveAndCollide(moveX, moveY);
                break;
            // A 50-tick stun, with the same death override as the flyer's state 38.
            case 38:
                frame = 0;
                moveAndCollide(0, 10);
                if (++frameIndex >= 50) {
                    setAction(0);
                }
                System.out.println("hp::" + hp);
                if (hp <= 0) {
                    setAction(5);
                }
                break;
            default:
                break;
        }
    }

/**
 * Drives one on-screen actor tick by tick. Each update method is a variant for a different kind of
 * actor, and all follow the same pattern: call updatePhysics and syncState, then switch on state.
 * Each state picks a sprite frame from a small byte table indexed by frameIndex, moves the actor,
 * and hands off to setAction or idleOrAttack when its sequence runs out. frameIndex is the step
 * counter carried across ticks, so a sequence only plays correctly if it starts at a valid index.
 * updateAi is a separate decision pass that reads the player's sprite from GameScreen2 and sets facing
 * and the next action. updateFixed fills three small coordinate tables around a given point.
 */

    /**
     * One actor variant's per-tick update: stand with frame 4, walk at speed, dash 6 px a tick,
     * fall by moveX and moveY, and die. Every grounded state passes 10 as the vertical
     * argument to moveAndCollide.
     */
    public void updateKind20() {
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
                gone = true;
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
                // Horizontal and vertical motion come from moveX and moveY, which are set
                // elsewhere; this case has no end condition of its own.
                moveAndCollide(moveX, moveY);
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
                gone = true;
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
                // Holds frame 0 for 10 ticks, twice as long as the same state in updateKind20.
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
        // When fightFlag is 0, the physics step still runs but state, frame and position stay
        // frozen for this tick.
        if (GameScreen2.fightFlag == 0)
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
                // frameOffsetXFlipped or frameOffsetX left of posX when facing left, or width - 13 right of posX
                // otherwise.
                if (frameIndex == 0) {
                    GameScreen2.addSprite(facing == 3 ? posX + (mirrored ? -frameOffsetXFlipped : -frameOffsetX) : posX + width - 13, posY + frameOffsetY + 5 + markY - 11, 10, 0);
                }
                if (frameIndex == 7) {
                    GameScreen2.addSprite(facing == 3 ? posX + (mirrored ? -frameOffsetXFlipped : -frameOffsetX) : posX + width - 23, posY + frameOffsetY + 5 + markY + 27, 10, 0);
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
                    GameScreen2.addSprite(facing == 3 ? posX + (mirrored ? -frameOffsetXFlipped : -frameOffsetX) - 10 : posX + width - 13, posY + frameOffsetY + 5 + markY - 15, 10, 0);
                }
                frameData = new byte[]{0, 1, 0, 2, 0, 1, 0, 2};
                frame = frameData[frameIndex % frameData.length];
                shift(facing == 3 ? -speed : speed, 0);
                if (++frameIndex >= frameData.length)
                    frameIndex = 0;
                break;
            case 5:
                frame = -1;
                gone = true;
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
     * updateKind20's timing.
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
                    GameScreen2.addEffect(GameScreen2.hitEffects, 23, posX + (facing == 3 ? -14 : 7), posY - 16, facing == 3 ? -10 : 10, 0, attackPower);
                if (++frameIndex >= frameData.length)
                    setAction(21);
                break;
            case 4:
                frame = 4;
                moveAndCollide(0, 10);
                break;
            case 5:
                frame = -1;
                gone = true;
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
                moveAndCollide(moveX, moveY);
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
                gone = true;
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
                    GameScreen2.addEffect(GameScreen2.hitEffects, 24, posX + (facing == 3 ? 0 : width), posY, (facing == 3 ? -5 : 5), (ScriptRunner.randomInt(0, 100) < 50) ? -2 : 2, attackPower);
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
                moveAndCollide(moveX, moveY);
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
                if (kind == 10 && frameIndex == 0 && (world.canvas.mapFile.endsWith("map30.dat")
                        || world.canvas.mapFile.endsWith("map31.dat") || world.canvas.mapFile.endsWith("map32.dat"))) {
                    GameScreen2.addSprite(facing == 3 ? posX + (mirrored ? -frameOffsetXFlipped : -frameOffsetX) - 10 : posX + width - 13, posY + frameOffsetY + 5 + markY - 15, 10, 0);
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
                gone = true;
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
                moveAndCollide(moveX, moveY);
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
                        GameScreen2.addSprite(posX + width / 2, posY, 3, facing == 3 ? 1 : 0);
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
                // Unlike the other variants, death shows frames 8 and 9 and sets gone only
                // after both have played.
                frameData = new byte[]{8, 9};
                frame = frameData[frameIndex];
                moveAndCollide(0, 10);
                if (++frameIndex >= frameData.length)
                    gone = true;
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
                moveAndCollide(moveX, moveY);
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
                gone = true;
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
                // Recovery here lasts 10 ticks, not the 16 used by updateKind20.
                if (++frameIndex >= 10)
                    setAction(0);
                break;
            case 22:
                frame = 9;
                moveAndCollide(moveX, moveY);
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
                gone = true;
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
                moveAndCollide(moveX, moveY);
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
        int playerMidX;
        int playerY;
        // Skips dead actors and the actor whose characterId equals the player index.
        if (hp <= 0 || characterId == GameScreen2.playerIndex)
            return;
        // No decisions while blocked, while the chase flag is off, or while graceTimer is above
        // zero.
        if (blocked || !ScriptVars.canChase) {
            return;
        }
        if (graceTimer > 0) {
            return;
        }

        // Target point: the player's horizontal centre and its posY.
        playerMidX = GameScreen2.actors[GameScreen2.playerIndex].posX + (GameScreen2.actors[GameScreen2.playerIndex].width / 2);
        playerY = GameScreen2.actors[GameScreen2.playerIndex].posY;
        int centerX = posX + (width / 2);
        int bottom = posY;
        // One step ahead in the facing direction, used to probe for a wall before walking.
        int nextX = centerX + (facing == 3 ? -speed : speed);
        switch (state) {
            case 0:
                // player within 100 px in the facing direction
                if ((centerX < playerMidX && (playerMidX - centerX) < 100 && facing == 1)
                        || (centerX >= playerMidX && (centerX - playerMidX) < 100 && facing == 3 && Math.abs(playerY - bottom) < 32)) {
                    // Turns toward the player before starting attack state 9.
                    setFacing(playerMidX < centerX ? 3 : 1);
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
                if ((centerX < playerMidX && (playerMidX - centerX) < 100 && facing == 1)
                        || (centerX >= playerMidX && (centerX - playerMidX) < 100 && facing == 3 && Math.abs(playerY - bottom) < 32)) {
                    setFacing(playerMidX < centerX ? 3 : 1);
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
                    invulnTimer = 0;
                }
                break;
            case 15:
                // Re-faces the player only on the second tick of state 15, so it turns once per
                // entry into that state.
                if (frameIndex == 1) {
                    setFacing(centerX < playerMidX ? 1 : 3);
                }
                break;
            case 19:
                // State 19 always turns to the player and starts the attack at once.
                setFacing(centerX < playerMidX ? 1 : 3);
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
        slots[0] = (short) x;
        slots[1] = (short) y;
        slots[2] = 1;
        slots[3] = 0;
        slots[4] = 0;
        trailX[0] = (short) (x - 80);
        trailX[1] = (short) (y + 10);
        trailX[2] = 1;
        trailX[3] = 1;
        trailX[4] = 0;
        trailX[5] = 0;
        trailY[0] = (short) (x + 80);
        trailY[1] = (short) (y + 10);
        trailY[2] = 3;
        trailY[3] = 1;
        trailY[4] = 0;
        trailY[5] = 0;
    }

/**
 * Runs one actor's per-tick behaviour through several alternative routines, each a state machine
 * on state that calls syncState, picks the drawn frame from a per-state table indexed by
 * frameIndex, moves with shift or moveAndCollide, and counts frameIndex up until a table length or
 * tick limit triggers setAction or idleOrAttack. Horizontal steps turn negative when facing is 3
 * and stay positive for any other value. Attacks spawn through GameScreen2.addEffect at one exact
 * frameIndex, carrying attackPower, and most aiming is relative to GameScreen2.actors[0]. State
 * 5 marks the actor done by setting gone, and the shared state 38 switches to it once hp is
 * zero or below.
 */

    /**
     * Only states 15 and 22 call updatePhysics, and they do so after syncState; idle, move and the
     * timed states use shift rather than moveAndCollide.
     */
    public void updateIdle2() {
        syncState();
        switch (state) {
        case 0:
            // The four-entry table loops by resetting frameIndex to 0 at its length, giving a
            // 0,1,2,1 walk cycle.
            frameData = new byte[]{0, 1, 2, 1};
            frame = frameData[frameIndex];
            shift(0, 0);
            if (++frameIndex >= frameData.length) { frameIndex = 0; }
        	break;
        case 1:	// move
            frameData = new byte[]{0, 1, 2, 1};
            frame = frameData[frameIndex];
            shift(facing == 3? -speed: speed, dy);
            if (++frameIndex >= frameData.length) { frameIndex = 0; }
            break;
        case 21:
            frameData = new byte[]{0, 1, 2, 1};
            // frameIndex runs to 10 here, past the four entries, so the modulo wraps it; at
            // frameIndex 6 the frame is frameData[2], which is 2.
            frame = frameData[frameIndex % frameData.length];
            shift(0, 0);
            if (++frameIndex >= 10) { setAction(0); }
            break;
        case 3:
            frame = 3;
            // Jumps diagonally for three ticks: with speed 4 and facing 3 each tick is shift(-4,
            // 8).
            shift(facing == 3? -speed: speed, speed * 2);
            if (++frameIndex >= 3) { setAction(0); }
            break;
        case 23:
        	frameData = new byte[]{0, 1, 2, 1};
            frame = frameData[frameIndex % frameData.length];
            shift(0, 0);
            if (++frameIndex >= 10) { setAction(0); }
        	break;
        case 4:
            frame = 5;
            // No exit is coded for state 4; it holds frame 5 and pushes y by 10 until some other
            // call changes state.
            moveAndCollide(0, 10);
            break;
        case 5:
            frame = -1;
            gone = true;
            break;
        case 15:
            frameData = new byte[] { 4, 4, 5, 5, 5 };
            updatePhysics();
            frame = frameData[frameIndex];
            shift(dashSpeed, 0);
            // The check runs after this tick's shift, so the dash still applies on frameIndex 1
            // before dashSpeed drops to 0.
            if (frameIndex == 1) { dashSpeed = 0; }
            if (++frameIndex >= frameData.length) { idleOrAttack(); }
            break;
        case 19:
        	frame = 5;
            moveAndCollide(0, 10);
            if (++frameIndex >= 10) { idleOrAttack(); }
        	break;
        case 22:
        	frameData = new byte[] { 4, 4, 5, 5, 5 };
            updatePhysics();
            frame = frameData[frameIndex];
            moveAndCollide(dashSpeed, moveY);
            if (frameIndex == 1) { dashSpeed = 0; }
            if (++frameIndex >= frameData.length) { idleOrAttack(); }
        	break;
        case 38:
            frame = 0;
            moveAndCollide(0, 0);
            if (++frameIndex >= 50) { setAction(0); }
            // The hp check runs after the 50-tick timer, so on an exhausted actor it is the last
            // setAction made on that tick.
            if (hp <= 0) { setAction(STATE_FINISH); }
            break;
        }
    }

    /**
     * Calls updatePhysics before syncState on every tick and moves through moveAndCollide with a y
     * step of 10 in nearly every state.
     */
    public void updateHover() {
        updatePhysics();
        syncState();
        switch (state) {
        case 0:	// idle
            frame = 0;
            moveAndCollide(0, 10);
            break;
        case 15:
            frameData = new byte[]{7, 0, 0 ,0, 0};
            frame = frameData[frameIndex];
            moveAndCollide(0, 10);
            if (++frameIndex >= frameData.length) { idleOrAttack(); }
            break;
        case 1:	// move
            frameData = new byte[]{2, 0, 0, 1, 1, 0, 0, 2};
            frame = frameData[frameIndex];
            // Only even frameIndex values move, so across the eight-entry table the actor steps on
            // four ticks out of eight.
            moveAndCollide(frameIndex % 2 == 0 ? (facing == 3? -speed: speed) : 0, 10);
            if (++frameIndex >= frameData.length) { frameIndex = 0; }
            break;
        case 21:
        case 23:
            frame = 0;
            moveAndCollide(0, 10);
            if (++frameIndex >= 10) { setAction(0); }
            break;
        case 3:
            frameData = new byte[]{0, 3, 3, 3, 3, 4, 5, 6, 6, 6, 6 };
            frame = frameData[frameIndex];
            moveAndCollide(0, 10);
            // After the eleven-frame swing it passes to state 21, a ten-tick pause that ends in
            // setAction(0).
            if (++frameIndex >= frameData.length) { setAction(21); }
            break;
        case 4:
            frame = 0;
            moveAndCollide(0, 10);
            break;
        case 5:
            frame = -1;
            gone = true;
            break;
        case 9:
            frameData = new byte[]{3, 8, 9, 8, 9, 8, 9, 4, 5, 6, 6, 6, 6, 6, 6, 6};
            frame = frameData[frameIndex];
            moveAndCollide(0, 10);
            if (frameIndex == 7) {
            	// Fires at frameIndex 7, the first frame 4, from 60 ahead of centre: posX 100,
            	// width 40, facing 3 gives x 60 with velocity -5.
            	GameScreen2.addEffect(GameScreen2.hitEffects, 1, posX + width / 2 + (facing == 3? -60: 60), posY - 16, facing == 3? -5: 5, 0, attackPower);
            }
            if (++frameIndex >= frameData.length) { setAction(21); }
            break;
        case 19:
            frame = 0;
        	moveAndCollide(0, 10);
            // idleOrAttack runs on the first tick, so state 19 lasts a single tick here.
            idleOrAttack();
            break;
        case 22:
            frame = 0;
        	moveAndCollide(moveX, moveY);
            break;
        case 38:
            frame = 0;
            moveAndCollide(0, 10);
            if (++frameIndex >= 50) { setAction(0); }
            if (hp <= 0) { setAction(STATE_FINISH); }
            break;
        }
    }

    /**
     * Same layout as updateHover with its own frame numbers, a twenty-tick pause in states 21 and
     * 23, and a walk that moves on every tick.
     */
    public void updateDying() {
        updatePhysics();
        syncState();
        switch (state) {
        case 0:
            frame = 0;
            moveAndCollide(0, 10);
            break;
        case 15:
            frame = 12;
        	moveAndCollide(0, 10);
            if (++frameIndex >= 5) { idleOrAttack(); }
            break;
        case 1:	
            frameData = new byte[] { 1, 2, 3, 4, 5 };
            frame = frameData[frameIndex];
            moveAndCollide(facing == 3? -speed: speed, 10);
            if (++frameIndex >= frameData.length) { frameIndex = 0; }
            break;
        case 21:
        case 23:
            frame = 0;
            moveAndCollide(0, 10);
            if (++frameIndex >= 20) { setAction(0); }
            break;
        case 3:
            frameData = new byte[] { 10, 10, 9, 9 };
            frame = frameData[frameIndex];
            moveAndCollide(0, 10);
            if (++frameIndex >= frameData.length) { setAction(21); }
            break;
        case 4:
            frame = 7;
            moveAndCollide(0, 10);
            break;
        case 5:
            frame = -1;
            gone = true;
            break;
        case 9:
            frameData = new byte[] { 6, 7, 7, 7, 7, 7, 8, 8, 8, 8, 8, 8, 0 };
            frame = frameData[frameIndex];
            moveAndCollide(0, 10);
            if (frameIndex == 6) {
            	// The type 2 effect starts at posX itself, not the centre, 26 above posY, with
            	// speed 15 toward facing.
            	GameScreen2.addEffect(GameScreen2.hitEffects, 2, posX, posY - 26, facing == 3? -15: 15, 0, attackPower);
            }
            if (++frameIndex >= frameData.length) { setAction(21); }
            break;
        case 19:
            frame = 13;
        	moveAndCollide(0, 10);
            if (++frameIndex >= 10) { idleOrAttack(); }
        	break;
        case 22:
            frame = 12;
        	moveAndCollide(moveX, moveY);
            break;
        case 38:
            frame = 0;
            moveAndCollide(0, 10);
            if (++frameIndex >= 50) { setAction(0); }
            if (hp <= 0) { setAction(STATE_FINISH); }
            break;
        }
    }
    
    /**
     * Animates only states 0 and 1 and never advances frameIndex in this method, so the shown
     * frame is frameData[frameIndex % 2] for whatever frameIndex already holds.
     */
    public void updateKind36() {
        syncState();
        switch (state) {
        case 0:
            frameData = new byte[] { 0, 1 };
            frame = frameData[frameIndex % frameData.length];
            shift(0, 0);
            break;
        case 1:
            frameData = new byte[] { 0, 1 };
            frame = frameData[frameIndex % frameData.length];
            shift(facing == 3? -speed: speed, 0);
            break;  
        }
    }

    /**
     * Nothing happens while GameScreen2.fightFlag is 0; otherwise the actor hovers, walks across
     * the view, dives to the target's saved height and climbs back to targetY.
     */
    public void updateChase() {
    	if(GameScreen2.fightFlag == 0) return;
        updatePhysics();
        syncState();
        switch (state) {
            case 0:
                // frameCount % 4 / 2 flips every two ticks: ticks 0 and 1 give frame 0, ticks 2 and
                // 3 give frame 1.
                frame = GameMIDlet.frameCount % 4 / 2 == 0 ? 0 : 1;
                moveAndCollide(0, 0);
                // Records the hover height on every idle tick; state 20 climbs back up to it after
                // a dive or a hit.
                targetY = posY;
                if (++frameIndex >= 10) {
                    int rand = ScriptRunner.randomInt(0, 100);
                    // Off the left edge of the view turns right and walks; off the right edge
                    // turns left.
                    if (posX < GameMap.cameraX) {
                        facing = 1; setFacing(facing);
                        setAction(1);
                    } else if (posX  > GameMap.cameraX + GameMap.viewWidth) {
                        facing = 3; setFacing(facing);
                        setAction(1);
                    }
                    // Ranged shot needs the actor fully in view, at least 60 across from
                    // actors[0], above it by posY, and rand under 80; break skips the later
                    // checks.
                    if(posX  > GameMap.cameraX && posX < GameMap.cameraX + GameMap.viewWidth - width
                    		&& Math.abs(posX - GameScreen2.actors[0].posX) >= 60
                            && posY < GameScreen2.actors[0].posY && rand < 80) {
                    	if(posX > GameScreen2.actors[0].posX) { setFacing(3); }
                    	else { setFacing(1); }
                    	setAction(3);
                    	break;
                    }
                    // Any rand under 10 is also under 80, so this dive is reached only when the
                    // actor is within 60 across of actors[0].
                    if(posX  > GameMap.cameraX && posX < GameMap.cameraX + GameMap.viewWidth - width && posY < GameScreen2.actors[0].posY && rand < 10) {
                    	setAction(19);
                    	if(posX < GameScreen2.actors[0].posX) { facing = 1; setFacing(facing); }
                    	else { facing = 3; setFacing(facing); }
                    	break;
                    }
		            if(posX > GameScreen2.actors[0].posX) { setFacing(3); }
		            else { setFacing(1); }
		            setAction(1);
                }
            	break;
            case 1:
            	frame = GameMIDlet.frameCount % 4 / 2 == 0 ? 0 : 1;
            	// Walks 10 per tick and turns at either edge of the view; after 15 ticks it faces
            	// actors[0] and goes idle.
            	shift(facing == 3? -10 : 10, 0);
            	if (posX <= GameMap.cameraX) { facing = 1; setFacing(facing); }
                if (posX + width >= GameMap.cameraX + GameMap.viewWidth) { facing = 3; setFacing(facing);}
                if (++frameIndex >= 15) {
                	if(posX > GameScreen2.actors[0].posX) { facing = 3; setFacing(facing); }
                    else { facing = 1; setFacing(facing); }
                    setAction(0);
            	}
            	break;
            case 3:
                frameData = new byte[] { 0, 0, 1, 1, 0, 0, 1, 1, 2, 2, 3, 3, 3, 3, 2, 2, 0, 0, 1, 1, 0, 0, 1, 1 };
                frame = frameData[frameIndex];
                
                if(frameIndex == 10) {
                	int shotSpeed = 20;
                	int dx = 0, dy = 0;
                	// step along the line towards the target's saved position until the distance reaches the limit
            		for(int dist = 0; dist < shotSpeed; dist = GameScreen2.sqrt(dx*dx+dy*dy)) {
            			dx++;
            			dy = Math.abs(dx * (posY - GameScreen2.actors[0].targetY) / (posX - GameScreen2.actors[0].targetX));
            		}
            		// Only the x velocity takes facing's sign; dy goes in as computed.
            		GameScreen2.addEffect(GameScreen2.hitEffects, 10, posX + (+width/2 + (facing == 3?-54: +22)), posY + 16, facing == 3?-dx: dx, dy, attackPower);
            	}
                moveAndCollide(0, 0);
                if (++frameIndex >= frameData.length) { setAction(0); }
                break;
            case 5:
                frameData = new byte[] { 11, 11, 12, 12, 13, 13, 14, 14, 14 };
                frame = frameData[frameIndex];
                // The first six ticks stay still; after that the actor drifts opposite to facing
                // with a y step of 10.
                if (frameIndex >= 6) { moveAndCollide(facing != 3? -speed: speed, 10); }
                else {moveAndCollide(0, 0);}
                if (finished) { finished = false; gone = true; }
                // Resetting to 6 loops frames 14 forever, so the drift keeps going until state
                // changes.
                if (++frameIndex >= frameData.length) { frameIndex = 6; }
                break;
            case 9:
                frameData = new byte[] { 5, 5, 6, 6, 5, 5, 6, 6, 5, 5, 7, 8, 8, 9, 9, 8, 8, 9, 9, 10, 10, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1 };
                frame = frameData[frameIndex];
                moveAndCollide(0, 0);
                if (hp <= 0) { setAction(STATE_FINISH); }
                if (frameIndex == 10) {
                	GameScreen2.addEffect(GameScreen2.hitEffects, 9, posX + width/2 + (facing == 3? -31: -20), posY - 16, facing == 3? -20: 20, 0, attackPower);
                }
                // The 37-frame table shoots at frameIndex 10, then state 20 lifts the actor back
                // to targetY.
                if (++frameIndex >= frameData.length) { setAction(20); }
                break;
            case 15:
            case 22:
        		frameData = new byte[] { 11, 11, 0, 0, 0, 0 };
        		frame = frameData[frameIndex];
        		if (frameIndex == 0) { hurtTimer = 3; }
                moveAndCollide(0, 0);
                if (++frameIndex >= frameData.length) {
                    // A living actor climbs back to targetY through state 20; one with no hp left
                    // goes to idleOrAttack.
                    if(hp > 0) setAction(20);
                    else {idleOrAttack(); }
        		}
                break;
            case 19:
            	frame = 0;
            	shift(0, 10);
            	if (hp <= 0) { setAction(STATE_FINISH); }
            	// Drops 10 per tick until reaching the target's targetY, then snaps onto it and
            	// starts the state 9 shot.
            	if (posY >= GameScreen2.actors[0].targetY) {
            		posY = GameScreen2.actors[0].targetY;
            		setAction(9);
            	}
            	break;
            case 20:
            	frame = 0;
            	shift(0, -10);
            	// Climbs 10 per tick and snaps to targetY so the overshoot of a step is removed.
            	if (posY <= targetY) { posY = targetY; setAction(0); }
                break;
            case 21:
            case 23:
                frame = GameMIDlet.frameCount % 4 / 2 == 0 ? 0 : 1;
                moveAndCollide(0, 0);
                if (++frameIndex >= 10) { setAction(0); }
                targetY = posY;
            	break;
            case 38:
                frame = 0;
                moveAndCollide(0, 0);
                if (++frameIndex >= 50) { setAction(0); }
                if (hp <= 0) { setAction(STATE_FINISH); }
                break;
        }
        // Runs after every state, so at hp 1 or less the frame is forced to 0 whatever the state
        // chose.
        if (hp <= 1) { frame = 0; }
    }

    
    /**
     * Frozen while GameScreen2.fightFlag is 0; otherwise cycles idle, walking, a close burst in
     * state 3 and a ground strike in state 9.
     */
    public void updateAttack() {
    	if(GameScreen2.fightFlag == 0) return;
        updatePhysics();
        syncState();
        switch (state) {
            case 0:
                // frameCount % 6 / 3 alternates frames 1 and 0 every three ticks.
                frame = GameMIDlet.frameCount % 6 / 3 == 0 ? 1 : 0;
                shift(0, 0);
                targetY = posY;
                if (++frameIndex >= 10) {
                    int rand = ScriptRunner.randomInt(0, 100);
                    if (posX < GameMap.cameraX) {
                        facing = 1; setFacing(facing);
                        setAction(1);
                    }
                    else if (posX  > GameMap.cameraX + GameMap.viewWidth) {
                    	facing = 3; setFacing(facing);
                    	setAction(1);
                    }
                    else {
                    	// Close range is within 50 across and under 10 apart vertically; otherwise
                    	// rand under 50 picks the strike, else it walks toward actors[0].
                    	if(posX  > GameMap.cameraX && posX < GameMap.cameraX + GameMap.viewWidth - width
                    			&& Math.abs(posX - GameScreen2.actors[0].posX) <= 50 && Math.abs(posY - GameScreen2.actors[0].posY) < 10) {
                    		if(posX > GameScreen2.actors[0].posX) { setFacing(3); }
                    		else { setFacing(1); }
                    		setAction(3);
                    	}
                    	else if(posX  > GameMap.cameraX && posX < GameMap.cameraX + GameMap.viewWidth - width && rand < 50) {
                    		setAction(9);
                    		if(posX< GameScreen2.actors[0].posX) { facing = 1; setFacing(facing); }
                    		else { facing = 3; setFacing(facing); }
                    	}
                    	else {
		                    if(posX > GameScreen2.actors[0].posX) { setFacing(3); }
		                    else { setFacing(1); }
		                    setAction(1);
                    	}
                    }
                }
                if (hp <= 0) { idleOrAttack(); }
                break;
            case 1:
            	frame = 7;
            	// Walks 8 per tick with the same edge turns; after 10 ticks it decides again,
            	// choosing the strike without a random roll.
            	shift(facing == 3? -8: 8, 0);
            	if (posX <= GameMap.cameraX) { facing = 1; setFacing(facing); }
                if (posX + width >= GameMap.cameraX + GameMap.viewWidth) { facing = 3; setFacing(facing);}
                if (++frameIndex >= 10) {
                	if(posX  > GameMap.cameraX && posX < GameMap.cameraX + GameMap.viewWidth - width
                			&& Math.abs(posX - GameScreen2.actors[0].posX) <= 50 && Math.abs(posY - GameScreen2.actors[0].posY) < 10) {
                		if(posX > GameScreen2.actors[0].posX) { setFacing(3); }
                		else { setFacing(1); }
                		setAction(3);
                	} else if(posX  > GameMap.cameraX && posX < GameMap.cameraX + GameMap.viewWidth - width) {
                		setAction(9);
                		if(posX< GameScreen2.actors[0].posX) { facing = 1; setFacing(facing); }
                		else { facing = 3; setFacing(facing); }
                	} else {
	                	if(posX > GameScreen2.actors[0].posX) { setFacing(3); }
	                    else { setFacing(1); }
	                    setAction(1);
                	}
            	}
                if (hp <= 0) { idleOrAttack(); }
            	break;
            case 3:
                frameData = new byte[] { 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 0, 2, 2, 9, 9, 2, 2, 9, 9, 2, 2, 9, 9, 2, 2, 9, 9,
                        2, 2, 9, 9, 2, 2, 9, 9, 2, 2, 9, 9, 2, 2, 9, 9, 2, 2, 9, 9, 2, 2, 9, 9, 3, 4, 5, 6, 6, 6, 2,
                        1, 1 };
                // From frameIndex 12 to 51 the -1,0,1,0 pattern shakes the actor vertically with
                // no net drift.
                byte[] bobOffsets={0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 1, 0, -1, 0, 1, 0, -1, 0, 1, 0, -1, 0, 1, 0,
                        -1, 0, 1, 0, -1, 0, 1, 0, -1, 0, 1, 0, -1, 0, 1, 0, -1, 0, 1, 0, -1, 0, 1, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0};
                frame = frameData[frameIndex];
                shift(0, bobOffsets[frameIndex]);
                if (hp <= 0) { idleOrAttack(); }
                if(frameIndex == 56) {
                	// At frameIndex 56 five effects, types 12 to 16, leave in four diagonals at
                	// (±10, ±10) and straight at (0, -10), placed from posX - frameOffsetX +
                	// markX and posY + frameOffsetY + markY.
                	GameScreen2.addEffect(GameScreen2.hitEffects, 12, posX + (-frameOffsetX -31 + 10) + markX, posY + frameOffsetY + 5 + markY -48 + 10, -10, -10, attackPower);
                	GameScreen2.addEffect(GameScreen2.hitEffects, 13, posX + (-frameOffsetX -28 + 10) + markX, posY + frameOffsetY + 5 + markY +1 - 10, -10, +10, attackPower);
                	GameScreen2.addEffect(GameScreen2.hitEffects, 14, posX + (-frameOffsetX +45 -10) + markX, posY + frameOffsetY + 5 + markY -48 + 10, +10, -10, attackPower);
                	GameScreen2.addEffect(GameScreen2.hitEffects, 15, posX + (-frameOffsetX +41 -10) + markX, posY + frameOffsetY + 5 + markY +1 - 10, +10, +10, attackPower);
                	GameScreen2.addEffect(GameScreen2.hitEffects, 16, posX + (-frameOffsetX +11  ) + markX, posY + frameOffsetY + 5 + markY -65 + 10, 0, -10, attackPower);
                }
                if (++frameIndex >= frameData.length) { setAction(0); }
                break;
            case 5:
                frame = 0;
            	// Every ten ticks frameIndex restarts and gone is set again, so this state
            	// repeats rather than ending.
            	if (++frameIndex >= 10) { frameIndex = 0; gone = true; }
                break;
            case 9:
                frameData = new byte[]  { 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
                        2, 2, 2, 2, 2, 7, 7, 8, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                // The strike starts a map shake of 50 on its first tick; states 15 and 22 zero it.
                if (frameIndex == 0) { world.canvas.shakeCounter = 50; }
                byte[] lungeSteps= new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, -5, -5, -3, 7, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                if (frameIndex == 10 || frameIndex == 39) {
                    // The target x is captured at frameIndex 10 and 39, each feeding one pair of
                    // effects: 33 and 38, then 46 and 51.
                    targetX = GameScreen2.actors[0].posX; targetY = 228 +37;
                }
                if (frameIndex == 33 || frameIndex == 46) {
                	GameScreen2.addEffect(GameScreen2.hitEffects, 17, targetX, targetY + 8, posX <= GameScreen2.actors[0].posX? 1: -1, 0, attackPower);
                }
                if (frameIndex == 38 || frameIndex == 51) {
                	// The second effect of each pair lands 30 further toward the target's side:
                	// with posX at or left of actors[0], it goes to targetX + 30 moving +1.
                	GameScreen2.addEffect(GameScreen2.hitEffects, 17, targetX + (posX <= GameScreen2.actors[0].posX? 30: -30), targetY + 8, posX <= GameScreen2.actors[0].posX? 1: -1, 0, attackPower);
                }
                frame = frameData[frameIndex];
                // frames 33 to 37 apply x steps -5, -5, -3, 7, 6, a lunge that sums to zero.
                shift(lungeSteps[frameIndex], 0);
                if (hp <= 0) { setAction(STATE_FINISH); }
                if (++frameIndex >= frameData.length) { setAction(0); }
                break;
            case 15:
            case 22:
        		world.canvas.shakeCounter = 0;
        		frameData = new byte[] { 0, 10, 10, 10, 10, 10 };
	    		frame = frameData[frameIndex];
	    		// hurtTimer is set to 6 on the first tick of the hit.
	    		if (frameIndex == 0) { hurtTimer = 6; }
                shift(0, 0);
                if(frameIndex == 3) {
    				// At frameIndex 3 rand under 20 picks the burst, under 40 the strike, and
    				// anything else idle.
    				int rand = ScriptRunner.randomInt(0, 100);
                	if(rand < 20) {
                		setAction(3);
                	} else if(rand < 40) {
                		setAction(9);
                	} else {
                		setAction(0);
                	}
                }
                if (++frameIndex >= frameData.length) {
                    if(hp > 0) setAction(0);
                    else {idleOrAttack(); }
        		}
                break;
            case 19:
            	frame = 15;
            	moveAndCollide(0, 10);
            	// With hp at 1 or less it shows frame 0 and hands off to idleOrAttack on every
            	// tick.
            	if (hp <= 1) { frame = 0; idleOrAttack(); }
            	if (++frameIndex >= 10) { setAction(0); }
            	break;
            case 21:
            case 23:
                frame = GameMIDlet.frameCount % 6 / 3 == 0 ? 1 : 0;
                shift(0, 0);
                if (++frameIndex >= 10) { setAction(0); }
                targetY = posY;
            	break;
            case 38:
                frame = 0;
                moveAndCollide(0, 10);
                if (++frameIndex >= 50) { setAction(0); }
                if (hp <= 0) { setAction(STATE_FINISH); }
                break;
        }
        // Same override as in updateChase: frame 0 wins at hp 1 or less, whatever the state set.
        if (hp <= 1) { frame = 0; }
    }

/**
 * Drives one on-screen character once per game tick. Each update method is a state machine for one
 * kind of character: it runs only while GameScreen2.fightFlag is nonzero, calls updatePhysics and
 * syncState first, then switches on state to pick a sprite frame, move through moveAndCollide and
 * spawn sprites or effects. The update methods share the same state numbers: 0 idles and plans the
 * next move, 1 walks, 3 and 9 are timed attacks, and 5 keeps setting gone. Timed actions step
 * frameIndex through a per-action frameData table and call setAction when the table runs out.
 * updateKind40 and handleKeyPress form a separate key-driven path in which handleKeyPress sets
 * dashSpeed and dy and updateKind40 applies them in state 1.
 */

	/**
	 * Character kind whose idle picks between a close attack, a special move that ends in a dash,
	 * and walking.
	 */
	public void updateAi3() {
		if (GameScreen2.fightFlag == 0) return;
		updatePhysics();
		syncState();
		switch (state) {
			case 0: {
				// frameCount % 4 / 2 is 0 for ticks 0 and 1 and 1 for ticks 2 and 3, so the idle
				// frame flips every two ticks.
				frame = (GameMIDlet.frameCount % 4 / 2 == 0) ? 0 : 1;
				moveAndCollide(0, 10);
				targetY = posY;
				// The idle plans a new action every 10 ticks, using one random roll from 0 to 99.
				if (++frameIndex >= 10) {
					final int rand = ScriptRunner.randomInt(0, 100);
					// Off-screen to the left, so turn toward positive x and walk back into view;
					// the next branch does the same from the right.
					if (posX < GameMap.cameraX) {
						facing = 1;
						this.setFacing(1);
						this.setAction(1);
					} else if (posX > GameMap.cameraX + GameMap.viewWidth) {
						facing = 3;
						this.setFacing(3);
						this.setAction(1);
					// near the player on the same row: attack (3); otherwise special move (9) or walk (1)
					} else if (posX <= GameMap.cameraX || posX >= GameMap.cameraX + GameMap.viewWidth - width || Math.abs(posX - GameScreen2.actors[0].posX) > 100|| Math.abs(posY - GameScreen2.actors[0].posY) >= 10 || rand >= 50) if (posX > GameMap.cameraX && posX < GameMap.cameraX + GameMap.viewWidth - width && rand < 99) {
						this.setAction(9);
						if (posX < GameScreen2.actors[0].posX) {
							facing = 1;
							this.setFacing(1);
						} else {
							facing = 3;
							this.setFacing(3);
						}
					} else {
						if (posX > GameScreen2.actors[0].posX) {
							this.setFacing(3);
						} else {
							this.setFacing(1);
						}
						this.setAction(1);
					} else {
						if (posX > GameScreen2.actors[0].posX) {
							this.setFacing(3);
						} else {
							this.setFacing(1);
						}
						this.setAction(3);
					}
				}
				// With no hp left, any planned action is overridden by idleOrAttack.
				if (hp <= 0) {
					this.idleOrAttack();
				}
				break;
			}
			case 1: {
				frame = (GameMIDlet.frameCount % 4 / 2 == 0) ? 0 : 1;
				// Walks 4 px per tick and turns around on touching either edge of the view.
				moveAndCollide((facing == 3) ? -4 : 4, 10);
				if (posX <= GameMap.cameraX) {
					facing = 1;
					this.setFacing(1);
				}
				if (posX + width >= GameMap.cameraX + GameMap.viewWidth) {
					facing = 3;
					this.setFacing(3);
				}
				if (++frameIndex >= 15) {
					final int rand = ScriptRunner.randomInt(0, 100);
					// Same choice as the idle, but rand >= 99 alone also rules out the attack, and
					// the inner test has no roll, so in view it always picks 9.
					if (posX <= GameMap.cameraX || posX >= GameMap.cameraX + GameMap.viewWidth - width || Math.abs(posX - GameScreen2.actors[0].posX) > 100 || Math.abs(posY - GameScreen2.actors[0].posY) >= 10 || rand >= 99) if (posX > GameMap.cameraX && posX < GameMap.cameraX + GameMap.viewWidth - width) {
						this.setAction(9);
						if (posX < GameScreen2.actors[0].posX) {
							facing = 1;
							this.setFacing(1);
						} else {
							facing = 3;
							this.setFacing(3);
						}
					} else {
						if (posX > GameScreen2.actors[0].posX) {
							this.setFacing(3);
						} else {
							this.setFacing(1);
						}
						this.setAction(1);
					} else {
						if (posX > GameScreen2.actors[0].posX) {
							this.setFacing(3);
						} else {
							this.setFacing(1);
						}
						this.setAction(3);
					}
				}
				if (hp <= 0) {
					this.idleOrAttack();
				}
				break;
			}
			case 3: {
				// 32 entries, so the attack lasts 32 ticks before returning to idle.
				frameData = new byte[]{0,0,0,1,1,1,0,0,0,1,1,1,0,0,0,2,3,4,5,5,0,0,0,1,1,1,0,0,0,1,1,1};
				frame = frameData[frameIndex];
				if (frameIndex == 0) {
					// Two sprites, kinds 11 and 12, placed on the first tick. Example: facing 3,
					// mirrored false, frameOffsetX and markX 0 gives x = posX - 46 and posX +
					// 16.
					GameScreen2.addSprite(posX + (mirrored ? (-frameOffsetXFlipped) : (-frameOffsetX)) + markX + ((facing == 3) ? -46 : -35), posY + frameOffsetY + 5 + markY - 15, 11, 0);
					GameScreen2.addSprite(posX + (mirrored ? (-frameOffsetXFlipped) : (-frameOffsetX)) + markX + ((facing == 3) ? 16 : 25), posY + frameOffsetY + 5 + markY - 35, 12, 0);
				}
				if (frameIndex == 18) {
					// On tick 18 it fires effect 19 from 50 px ahead, moving 10 px per tick in the
					// facing direction and carrying attackPower.
					GameScreen2.addEffect(GameScreen2.hitEffects, 19, posX + ((facing == 3) ? -50 : 50), posY, (facing == 3) ? -10 : 10, 0, attackPower);
				}
				moveAndCollide(0, 10);
				if (hp <= 0) {
					this.idleOrAttack();
				}
				if (++ frameIndex >= frameData.length) {
					this.setAction(0);
				}
				break;
			}
			case 9: {
				frameData = new byte[] { 0, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3, 4, 6, 3, 4, 6, 3, 4, 6 };
				frame = frameData[frameIndex];
				// Stands still for the first 25 ticks, then dashes 10 px per tick for the
				// remaining 9 entries, 90 px in all.
				moveAndCollide((frameIndex > 24) ? ((facing == 3) ? -10 : 10) : 0, 10);
				if (hp <= 0) {
					this.setAction(5);
				}
				if (++ frameIndex >= frameData.length) {
					this.setAction(0);
				}
				break;
			}
			case 15: {
				frameData = new byte[] { 7, 7, 7, 7, 7 };
				frame = frameData[frameIndex];
				moveAndCollide(0, 10);
				// Five ticks of frame 7, then idleOrAttack rather than a plain return to idle.
				if (++ frameIndex >= frameData.length) {
					this.idleOrAttack();
				}
				break;
			}
			case 21:
			case 23: {
				frame = (GameMIDlet.frameCount % 4 / 2 == 0) ? 0 : 1;
				moveAndCollide(0, 10);
				if (++ frameIndex >= 10) {
					this.setAction(0);
				}
				// targetY is refreshed only in idle and in states 21 and 23.
				targetY = posY;
				break;
			}
			case 22: {
				frame = 7;
				if (frameIndex == 0) {
					// On entry hurtTimer is set to 3, and the actor moves by moveX and
					// moveY instead of the fixed (0, 10).
					hurtTimer = 3;
				}
				moveAndCollide(moveX, moveY);
				break;
			}
			case 4: {
				frame = 7;
				moveAndCollide(0, 10);
				break;
			}
			case 19: {
				frame = 0;
				moveAndCollide(0, 10);
				if (hp <= 1) {
					frame = 0;
					this.idleOrAttack();
				}
				if (++ frameIndex >= 10) {
					this.setAction(0);
				}
				break;
			}
			case 5: {
				frame = 0;
				// State 5 never leaves by itself: every 10 ticks it wraps frameIndex to 0 and sets
				// gone again.
				if (++ frameIndex >= 10) {
					frameIndex = 0;
					gone = true;
				}
				break;
			}
			case 38: {
				frame = 0;
				moveAndCollide(0, 10);
				// Waits 50 ticks, but the hp test runs afterwards, so state 5 wins on the same
				// tick.
				if (++ frameIndex >= 50) {
					this.setAction(0);
				}
				if (hp <= 0) {
					this.setAction(5);
				}
				break;
			}
		}
		// Whatever the branch chose, hp of 1 or less forces frame 0.
		if (hp <= 1) {
			frame = 0;
		}
	}

	/**
	 * Same planning pattern as updateAi3 for another character kind, with a running walk and a
	 * move that drops effects from above.
	 */
	public void updateAiWithReset() {
		// While GameScreen2.firstIn is 1, posX and drawX are set to 628 and frame to 2 every
		// call, even while frozen.
		if (GameScreen2.firstIn == 1) {
			final int pinnedX = 628;
			posX = pinnedX;
			drawX = pinnedX;
			frame = 2;
		}
		if (GameScreen2.fightFlag == 0) return;
		updatePhysics();
		syncState();
		switch (state) {
			case 0: {
				frame = (GameMIDlet.frameCount % 4 / 2 == 0) ? 2 : 3;
				moveAndCollide(0, 10);
				targetY = posY;
				if (++frameIndex >= 10) {
					final int rand = ScriptRunner.randomInt(0, 100);
					if (posX < GameMap.cameraX) {
						facing = 1;
						this.setFacing(1);
						this.setAction(1);
					} else if (posX > GameMap.cameraX + GameMap.viewWidth) {
						facing = 3;
						this.setFacing(3);
						this.setAction(1);
					// near the player on the same row: attack (3); otherwise special move (9) or walk (1)
					} else if (posX <= GameMap.cameraX || posX >= GameMap.cameraX + GameMap.viewWidth - width || Math.abs(posX - GameScreen2.actors[0].posX) > 50 || Math.abs(posY - GameScreen2.actors[0].posY) >= 10) if (posX > GameMap.cameraX && posX < GameMap.cameraX + GameMap.viewWidth - width && rand < 50) {
						this.setAction(9);
						if (posX < GameScreen2.actors[0].posX) {
							facing = 1;
							this.setFacing(1);
						} else {
							facing = 3;
							this.setFacing(3);
						}
					} else {
						if (posX > GameScreen2.actors[0].posX) {
							this.setFacing(3);
						} else {
							this.setFacing(1);
						}
						this.setAction(1);
					} else {
						if (posX > GameScreen2.actors[0].posX) {
							this.setFacing(3);
						} else {
							this.setFacing(1);
						}
						this.setAction(3);
					}
				}
				if (hp <= 0) {
					this.idleOrAttack();
				}
				break;
			}
			case 1: {
				// Cycles frames 10 to 13 with the tick counter.
				frame = GameMIDlet.frameCount % 4 + 10;
				// Called twice per tick, so after the first 10 ticks the actor moves 2 × speed per
				// tick.
				moveAndCollide((frameIndex > 10) ? ((facing == 3) ? (-speed) : speed) : 0, 10);
				moveAndCollide((frameIndex > 10) ? ((facing == 3) ? (-speed) : speed) : 0, 10);
				// Drops a kind 3 sprite every third tick, 12 px behind or ahead of its centre
				// depending on whether currentState is 3.
				if (frameIndex % 3 == 0) {
					if (currentState != 3) {
						GameScreen2.addSprite(posX + width / 2 - 12, posY, 3, 0);
					} else {
						GameScreen2.addSprite(posX + width / 2 + 12, posY, 3, 1);
					}
				}
				if (posX <= GameMap.cameraX) {
					facing = 1;
					this.setFacing(1);
				}
				if (posX + width >= GameMap.cameraX + GameMap.viewWidth) {
					facing = 3;
					this.setFacing(3);
				}
				// Wrapping to 11 rather than 0 keeps the 10-tick pause only for the first entry
				// into the walk.
				if (++frameIndex >= 50) {
					frameIndex = 11;
					// Planning as in idle, with a 90 px reach for the attack.
					if (posX <= GameMap.cameraX || posX >= GameMap.cameraX + GameMap.viewWidth - width || Math.abs(posX - GameScreen2.actors[0].posX) > 90 || Math.abs(posY - GameScreen2.actors[0].posY) >= 10) if (posX > GameMap.cameraX && posX < GameMap.cameraX + GameMap.viewWidth - width) {
						this.setAction(9);
						if (posX < GameScreen2.actors[0].posX) {
							facing = 1;
							this.setFacing(1);
						} else {
							facing = 3;
							this.setFacing(3);
						}
					} else {
						if (posX > GameScreen2.actors[0].posX) {
							this.setFacing(3);
						} else {
							this.setFacing(1);
						}
						this.setAction(1);
					} else {
						if (posX > GameScreen2.actors[0].posX) {
							this.setFacing(3);
						} else {
							this.setFacing(1);
						}
						this.setAction(3);
					}
				}
				if (hp <= 0) {
					this.idleOrAttack();
				}
				break;
			}
			case 3: {
				frameData = new byte[]{4,5,5,5,5,5,5,5,5,5,5,5,6,7,8,8};
				frame = frameData[frameIndex];
				moveAndCollide(0, 10);
				if (hp <= 0) {
					this.idleOrAttack();
				}
				if (++ frameIndex >= frameData.length) {
					this.setAction(0);
				}
				break;
			}
			case 9: {
				frameData = new byte[]{9,9,9,9,9,9,9,9,9,9,9,9,9,9,9,9,2,2,3,3};
				if (frameIndex == 0) {
					// The move starts a 20-tick shake of GameMap.
					GameMap.shakeCounter = 20;
				}
				if (frameIndex == 5) {
					// Ticks 5, 7 and 9 each drop effect 25 at GameMap.cameraY with vertical speed
					// 20, at the player's x, then 20 px left, then 20 px right.
					GameScreen2.addEffect(GameScreen2.hitEffects, 25, GameScreen2.actors[0].posX, GameMap.cameraY, 0, 20, attackPower);
				}
				if (frameIndex == 7) {
					GameScreen2.addEffect(GameScreen2.hitEffects, 25, GameScreen2.actors[0].posX - 20, GameMap.cameraY, 0, 20, attackPower);
				}
				if (frameIndex == 9) {
					GameScreen2.addEffect(GameScreen2.hitEffects, 25, GameScreen2.actors[0].posX + 20, GameMap.cameraY, 0, 20, attackPower);
				}
				frame = frameData[frameIndex];
				moveAndCollide(0, 10);
				if (hp <= 0) {
					this.idleOrAttack();
				}
				if (++ frameIndex >= frameData.length) {
					this.setAction(0);
				}
				break;
			}
			case 22:
			case 15: {
				frameData = new byte[] { 14, 14, 14, 14, 14, 14 };
				frame = frameData[frameIndex];
				if (frameIndex == 0) {
					hurtTimer = 3;
				}
				// Shared six-tick stagger; only state 22 moves by moveX and moveY.
				if (state == 22) {
					moveAndCollide(moveX, moveY);
				} else {
					moveAndCollide(0, 10);
				}
				if (++ frameIndex >= frameData.length) {
					if (hp > 0) {
						this.setAction(0);
					} else {
						this.idleOrAttack();
					}
				}
				break;
			}
			case 21:
			case 23: {
				frame = (GameMIDlet.frameCount % 4 / 2 == 0) ? 2 : 3;
				moveAndCollide(0, 10);
				if (++ frameIndex >= 10) {
					this.setAction(0);
				}
				targetY = posY;
				break;
			}
			case 4: {
				frame = 2;
				// Moves by moveX and moveY only when GameScreen2.playerIndex equals characterId
				// and blocked is false.
				if (GameScreen2.playerIndex != characterId || blocked) {
					moveAndCollide(0, 10);
				} else {
					moveAndCollide(moveX, moveY);
				}
				break;
			}
			case 19: {
				frame = 14;
				moveAndCollide(0, 10);
				if (hp <= 1) {
					frame = 0;
					this.idleOrAttack();
				}
				if (++ frameIndex >= 10) {
					this.setAction(0);
				}
				break;
			}
			case 5: {
				frame = 14;
				if (++ frameIndex >= 10) {
					frameIndex = 0;
					gone = true;
				}
				break;
			}
			case 38: {
				frame = 0;
				moveAndCollide(0, 10);
				if (++ frameIndex >= 50) {
					this.setAction(0);
				}
				if (hp <= 0) {
					this.setAction(5);
				}
				break;
			}
		}
		// This kind's low-hp frame is 14 instead of 0.
		if (hp <= 1) {
			frame = 14;
		}
	}

	/**
	 * Character kind whose idle picks between a close attack, a shot and walking, and which also
	 * has a face-drawing state.
	 */
	public void updateAiWithShots() {
		if (GameScreen2.fightFlag == 0) return;
		updatePhysics();
		syncState();
		switch (state) {
			case 0: {
				frame = (GameMIDlet.frameCount % 4 / 2 == 0) ? 0 : 1;
				moveAndCollide(0, 10);
				targetY = posY;
				if (++frameIndex >= 10) {
					final int rand = ScriptRunner.randomInt(0, 100);
					if (posX < GameMap.cameraX) {
						facing = 1;
						this.setFacing(1);
						this.setAction(1);
					} else if (posX > GameMap.cameraX + GameMap.viewWidth) {
						facing = 3;
						this.setFacing(3);
						this.setAction(1);
					// near the player on the same row: attack (3); otherwise special move (9) or walk (1)
					} else if (posX <= GameMap.cameraX || posX >= GameMap.cameraX + GameMap.viewWidth - width || Math.abs(posX - GameScreen2.actors[0].posX) > 50 || Math.abs(posY - GameScreen2.actors[0].posY) >= 10) if (posX > GameMap.cameraX && posX < GameMap.cameraX + GameMap.viewWidth - width && rand < 50) {
						this.setAction(9);
						if (posX < GameScreen2.actors[0].posX) {
							facing = 1;
							this.setFacing(1);
						} else {
							facing = 3;
							this.setFacing(3);
						}
					} else {
						if (posX > GameScreen2.actors[0].posX) {
							this.setFacing(3);
						} else {
							this.setFacing(1);
						}
						this.setAction(1);
					} else {
						if (posX > GameScreen2.actors[0].posX) {
							this.setFacing(3);
						} else {
							this.setFacing(1);
						}
						this.setAction(3);
					}
				}
				if (hp <= 0) {
					this.idleOrAttack();
				}
				break;
			}
			case 1: {
				frame = GameMIDlet.frameCount % 4 + 2;
				// Steps 4 px only on even frameIndex values, averaging 2 px per tick.
				moveAndCollide((frameIndex % 2 == 0) ? ((facing == 3) ? -4 : 4) : 0, 10);
				if (posX <= GameMap.cameraX) {
					facing = 1;
					this.setFacing(1);
				}
				if (posX + width >= GameMap.cameraX + GameMap.viewWidth) {
					facing = 3;
					this.setFacing(3);
				}
				if (++frameIndex >= 15) {
					if (posX <= GameMap.cameraX || posX >= GameMap.cameraX + GameMap.viewWidth - width || Math.abs(posX - GameScreen2.actors[0].posX) > 50 || Math.abs(posY - GameScreen2.actors[0].posY) >= 10) if (posX > GameMap.cameraX && posX < GameMap.cameraX + GameMap.viewWidth - width) {
						this.setAction(9);
						if (posX < GameScreen2.actors[0].posX) {
							facing = 1;
							this.setFacing(1);
						} else {
							facing = 3;
							this.setFacing(3);
						}
					} else {
						if (posX > GameScreen2.actors[0].posX) {
							this.setFacing(3);
						} else {
							this.setFacing(1);
						}
						this.setAction(1);
					} else {
						if (posX > GameScreen2.actors[0].posX) {
							this.setFacing(3);
						} else {
							this.setFacing(1);
						}
						this.setAction(3);
					}
				}
				if (hp <= 0) {
					this.idleOrAttack();
				}
				break;
			}
			case 3: {
				// 18 entries, so the attack lasts 18 ticks.
				frameData = new byte[]{6,7,7,7,7,7,7,8,9,10,0,0,1,1,0,0,1,1};
				frame = frameData[frameIndex];
				moveAndCollide(0, 10);
				if (hp <= 0) {
					this.idleOrAttack();
				}
				if (++ frameIndex >= frameData.length) {
					this.setAction(0);
				}
				break;
			}
			case 9: {
				frameData = new byte[] { 11,11,11,12,12,12,13,13,14,14,0,0,1,1,0,0,1,1,0,0,1,1,0,0,1,1};
				frame = frameData[frameIndex];
				moveAndCollide(0, 10);
				if (hp <= 0) {
					this.setAction(5);
				}
				if (frameIndex == 9) {
					// On tick 9 it fires effect 11 at 20 px per tick, starting 51 px behind or 40
					// px ahead of centre, five px below posY.
					GameScreen2.addEffect(GameScreen2.hitEffects, 11, posX + width / 2 + ((facing == 3) ? -51 : 40), posY + 5, (facing == 3) ? -20 : 20, 0, attackPower);
				}
				if (++ frameIndex >= frameData.length) {
					this.setAction(0);
				}
				break;
			}
			case 22:
			case 15: {
				frameData = new byte[] { 15, 15, 15, 15, 15, 15 };
				frame = frameData[frameIndex];
				if (frameIndex == 0) {
					hurtTimer = 3;
				}
				moveAndCollide(0, 10);
				if (++ frameIndex >= frameData.length) {
					if (hp > 0) {
						this.setAction(0);
					} else {
						this.idleOrAttack();
					}
				}
				break;
			}
			case 21:
			case 23: {
				frame = (GameMIDlet.frameCount % 4 / 2 == 0) ? 0 : 1;
				moveAndCollide(0, 10);
				if (++ frameIndex >= 10) {
					this.setAction(0);
				}
				targetY = posY;
				break;
			}
			case 19: {
				frame = 15;
				moveAndCollide(0, 10);
				if (hp <= 1) {
					frame = 0;
					this.idleOrAttack();
				}
				if (++ frameIndex >= 10) {
					this.setAction(0);
				}
				break;
			}
			case 5: {
				frame = 0;
				if (++ frameIndex >= 10) {
					frameIndex = 0;
					gone = true;
				}
				break;
			}
			case 38: {
				frame = 0;
				moveAndCollide(0, 10);
				if (++ frameIndex >= 50) {
					this.setAction(0);
				}
				if (hp <= 0) {
					this.setAction(5);
				}
				break;
			}
			case 34: {
				frame = 5;
				shift(0, 0);
				drawHalo(posX + width / 2 + 5, posY, 60, frameIndex);
				// Starting from 0 this lasts 8 ticks, since the test is > 7.
				if (++ frameIndex > 7) {
					this.setAction(0);
				}
				break;
			}
		}
		if (hp <= 1) {
			frame = 0;
		}
	}

	/**
	 * Key-driven update: state 0 holds still, state 1 moves by dashSpeed and dy through shift.
	 */
	public void updateKind40() {
		syncState();
		switch (state) {
			case 0: {
				frame = 0;
				shift(0, 0);
				break;
			}
			case 1: {
				frame = 0;
				shift(dashSpeed, dy);
				break;
			}
		}
		// Alternates 0 and -1 every two ticks, the same cadence as the idle frames.
		markY = (byte)(-(GameMIDlet.frameCount % 4 / 2));
	}

	public void spawnEffect(final int x, final int y, final int layer) {
		// The direction flag is 1 only when currentState is 3.
		Collision.drawImage(165, x, y, 36, (byte)((currentState == 3) ? 1 : 0), layer);
	}

	// game-action key codes or the number keys '6', '8', '2', '4'
	public void handleKeyPress(final int keyCode) {
		// Only the pressed axis is written, so a vertical key leaves the earlier dashSpeed in
		// place and vice versa.
		switch (keyCode) {
			case -4:
			case 54: {
				this.setFacing(1);
				dashSpeed = 4;
				this.setAction(1);
				break;
			}
			case -2:
			case 56: {
				dy = 4;
				this.setAction(1);
				break;
			}
			case -1:
			case 50: {
				dy = -4;
				this.setAction(1);
				break;
			}
			case -3:
			case 52: {
				this.setFacing(3);
				dashSpeed = -4;
				this.setAction(1);
				break;
			}
		}
	}

// An in-world actor: position, size, current hit box and the enemy AI routines.
	// Fills attackBox with the world-space hit box [x, y, w, h] of the given frame.
	// Only actors in an attacking state or of a hitting kind get a box; others get an empty one.
	public void computeHitBox(int actorKind, int frame) {
		// boxOffsets is a single static array shared by every actor, so it is zeroed first. Any
		// kind or frame without a matching case below therefore ends with a zero-size box at
		// posX/posY.
		boxOffsets[0] = 0;
		boxOffsets[1] = 0;
		boxOffsets[2] = 0;
		boxOffsets[3] = 0;
		// An actor gets a box if the shop flag is set, its state is 3, 14 or 38, or its kind is 8,
		// 5, 7, 4, 6 or 13. Kinds such as 0, 24 or 10 therefore only get a box while in one of
		// those states.
		if ((GameScreen2.specialAttackActive) || (state == 3) || (state == 14) || (state == 38) || (kind == 8) || (kind == 5) || (kind == 7) || (kind == 4) || (kind == 6) || (kind == 13)) {
			// Kinds 31, 11, 22, 13 and 15 use the actor's own width and height as the box, so they
			// hit with their whole body on every frame.
			switch (kind) {
				case 31:
					boxOffsets[0] = 0;
					boxOffsets[1] = 0;
					boxOffsets[2] = width;
					boxOffsets[3] = height;
					break;
				case 24:
					// Only frames 4 and 7 of kind 24 produce a box. All other frames stay empty.
					switch (frame) {
						case 4:
							boxOffsets[0] = -40;
							boxOffsets[1] = 7;
							boxOffsets[2] = 54;
							boxOffsets[3] = 60;
							break;
						case 7:
							boxOffsets[0] = -55;
							boxOffsets[1] = 3;
							boxOffsets[2] = 68;
							boxOffsets[3] = 26;
							break;
					}
					break;
				case 10:
				case 12:
					// Kinds 10 and 12 share one fixed box on every frame.
					boxOffsets[0] = -10;
					boxOffsets[1] = 0;
					boxOffsets[2] = 22;
					boxOffsets[3] = 33;
					break;
				case 0:
					// Kind 0 boxes depend on the frame. Frames 31 and 32 reach 96 units from the
					// left edge, while frames 33 and 34 start 74 units before it.
					switch (frame) {
						case 14:
							boxOffsets[0] = 19;
							boxOffsets[1] = 6;
							boxOffsets[2] = 23;
							boxOffsets[3] = 42;
							break;
						case 19:
							boxOffsets[0] = 19;
							boxOffsets[1] = 0;
							boxOffsets[2] = 35;
							boxOffsets[3] = 23;
							break;
						case 22:
							boxOffsets[0] = 19;
							boxOffsets[1] = -8;
							boxOffsets[2] = 34;
							boxOffsets[3] = 61;
							break;
						case 27:
							boxOffsets[0] = 19;
							boxOffsets[1] = -12;
							boxOffsets[2] = 74;
							boxOffsets[3] = 40;
							break;
						case 31:
							boxOffsets[0] = 0;
							boxOffsets[1] = 0;
							boxOffsets[2] = 96;
							boxOffsets[3] = 36;
							break;
						case 32:
							// Frame 32 repeats the frame-31 box only when GameScreen2.fightFlag
							// is 0. Otherwise it stays empty, and frame 34 follows the same rule.
							if (GameScreen2.fightFlag == 0) {
								boxOffsets[0] = 0;
								boxOffsets[1] = 0;
								boxOffsets[2] = 96;
								boxOffsets[3] = 36;
							}
							break;
						case 33:
							boxOffsets[0] = -74;
							boxOffsets[1] = 0;
							boxOffsets[2] = 93;
							boxOffsets[3] = 36;
							break;
						case 34:
							if (GameScreen2.fightFlag == 0) {
								boxOffsets[0] = -74;
								boxOffsets[1] = 0;
								boxOffsets[2] = 93;
								boxOffsets[3] = 36;
							}
							break;
					}
					break;
				case 5:
					boxOffsets[0] = 0;
					boxOffsets[1] = 0;
					boxOffsets[2] = 40;
					boxOffsets[3] = 50;
					break;
				case 16:
					switch (frame) {
						case 3:
							boxOffsets[0] = 0;
							boxOffsets[1] = 0;
							boxOffsets[2] = width;
							boxOffsets[3] = height;
							break;
					}
					break;
				case 11:
					boxOffsets[0] = 0;
					boxOffsets[1] = 0;
					boxOffsets[2] = width;
					boxOffsets[3] = height;
					break;
				case 22:
					boxOffsets[0] = 0;
					boxOffsets[1] = 0;
					boxOffsets[2] = width;
					boxOffsets[3] = height;
					break;
				case 13:
					boxOffsets[0] = 0;
					boxOffsets[1] = 0;
					boxOffsets[2] = width;
					boxOffsets[3] = height;
					break;
				case 4:
					switch (frame) {
						case 5:
							// Frame 5 of kind 4 has a box only while the state is 34. Because kind
							// 4 always passes the gate above, the state test is the only
							// condition.
							if (state == 34) {
								boxOffsets[0] = -76;
								boxOffsets[1] = -16;
								boxOffsets[2] = 120;
								boxOffsets[3] = 45;
							}
							break;
						case 7:
							boxOffsets[0] = -16;
							boxOffsets[1] = -6;
							boxOffsets[2] = -76;
							boxOffsets[3] = 53;
							break;
						case 8:
							boxOffsets[0] = -76;
							boxOffsets[1] = -16;
							boxOffsets[2] = 120;
							boxOffsets[3] = 45;
							break;
						case 9:
							boxOffsets[0] = -30;
							boxOffsets[1] = -7;
							boxOffsets[2] = 82;
							boxOffsets[3] = 53;
							break;
						case 11:
							boxOffsets[0] = 0;
							boxOffsets[1] = 0;
							boxOffsets[2] = 59;
							boxOffsets[3] = 53;
							break;
						case 12:
							boxOffsets[0] = 0;
							boxOffsets[1] = 0;
							boxOffsets[2] = 59;
							boxOffsets[3] = 53;
							break;
						case 13:
							boxOffsets[0] = -56;
							boxOffsets[1] = -4;
							boxOffsets[2] = 111;
							boxOffsets[3] = 74;
							break;
						case 14:
							boxOffsets[0] = -44;
							boxOffsets[1] = -9;
							boxOffsets[2] = 94;
							boxOffsets[3] = 48;
							break;
					}
					break;
				case 19:
					switch (frame) {
						case 7:
							boxOffsets[0] = -34;
							boxOffsets[1] = 0;
							boxOffsets[2] = 34;
							boxOffsets[3] = 65;
							break;
					}
					break;
				case 17:
					switch (frame) {
						case 4:
							boxOffsets[0] = -55;
							boxOffsets[1] = 0;
							boxOffsets[2] = 55;
							boxOffsets[3] = 59;
							break;
					}
					break;
				case 8:
					switch (frame) {
						// Kind 8 has a box on frames 2 to 13. Frames 7 and 8 reach the farthest,
						// extending 92 units before the left edge.
						case 2:
						case 3:
							boxOffsets[0] = 0;
							boxOffsets[1] = 0;
							boxOffsets[2] = 40;
							boxOffsets[3] = 40;
							break;
						case 4:
							boxOffsets[0] = -43;
							boxOffsets[1] = 0;
							boxOffsets[2] = 43;
							boxOffsets[3] = 40;
							break;
						case 5:
							boxOffsets[0] = 0;
							boxOffsets[1] = 0;
							boxOffsets[2] = 43;
							boxOffsets[3] = 40;
							break;
						case 6:
							boxOffsets[0] = -54;
							boxOffsets[1] = 0;
							boxOffsets[2] = 55;
							boxOffsets[3] = 40;
							break;
						case 7:
						case 8:
							boxOffsets[0] = -92;
							boxOffsets[1] = 0;
							boxOffsets[2] = 92;
							boxOffsets[3] = 40;
							break;
						case 9:
							boxOffsets[0] = 0;
							boxOffsets[1] = 0;
							boxOffsets[2] = 53;
							boxOffsets[3] = 40;
							break;
						case 10:
						case 11:
						case 12:
						case 13:
							boxOffsets[0] = -32;
							boxOffsets[1] = -26;
							boxOffsets[2] = 30;
							boxOffsets[3] = 20;
							break;
					}
					break;
				case 6:
					switch (frame) {
						case 0:
						case 1:
							boxOffsets[0] = -9;
							boxOffsets[1] = 0;
							boxOffsets[2] = 38;
							boxOffsets[3] = 40;
							break;
						case 2:
						case 6:
							boxOffsets[0] = 0;
							boxOffsets[1] = 0;
							boxOffsets[2] = 25;
							boxOffsets[3] = 40;
							break;
						case 3:
							boxOffsets[0] = -28;
							boxOffsets[1] = 0;
							boxOffsets[2] = 49;
							boxOffsets[3] = 40;
							break;
						case 4:
							boxOffsets[0] = -33;
							boxOffsets[1] = 0;
							boxOffsets[2] = 62;
							boxOffsets[3] = 40;
							break;
					}
					break;
				case 9:
					switch (frame) {
						case 3:
							boxOffsets[0] = 0;
							boxOffsets[1] = 0;
							boxOffsets[2] = 22;
							boxOffsets[3] = 33;
							break;
					}
					break;
				case 7:
					boxOffsets[0] = 0;
					boxOffsets[1] = 0;
					boxOffsets[2] = 55;
					boxOffsets[3] = 73;
					break;
				case 18:
					switch (frame) {
						case 9:
							boxOffsets[0] = -35;
							boxOffsets[1] = -18;
							boxOffsets[2] = 47;
							boxOffsets[3] = 18;
							break;
					}
					break;
				case 20:
					// Kind 20 has the same small box on every frame except 6.
					if (frame != 6) {
						boxOffsets[0] = -44;
						boxOffsets[1] = -16;
						boxOffsets[2] = 18;
						boxOffsets[3] = 9;
					}
					break;
				case 32:
					switch (frame) {
						case 10:
						case 11:
						case 12:
						case 13:
							boxOffsets[0] = 0;
							boxOffsets[1] = 0;
							boxOffsets[2] = 85;
							boxOffsets[3] = 52;
							break;
					}
					break;
				case 29:
					switch (frame) {
						case 3:
							boxOffsets[0] = -41;
							boxOffsets[1] = -19;
							boxOffsets[2] = 63;
							boxOffsets[3] = 33;
							break;
					}
					break;
				case 23:
					switch (frame) {
						case 3:
						case 4:
						case 5:
						case 6:
							boxOffsets[0] = -23;
							boxOffsets[1] = 0;
							boxOffsets[2] = 48;
							boxOffsets[3] = 46;
							break;
					}
					break;
				case 15:
					boxOffsets[0] = 0;
					boxOffsets[1] = 0;
					boxOffsets[2] = width;
					boxOffsets[3] = height;
					break;
			}
		} else {
			// In this branch only the width and height entries are cleared. The X and Y left by
			// the last boxed frame remain, so readers must treat a zero width as "no box".
			this.attackBox[3] = 0;
			this.attackBox[2] = 0;
			return;
		}
		// X flip: when facing left, world X = posX + width - offsetX - boxWidth
		if (mirrored) {
			// Worked example with posX 100, width 40 and offsets (-43, 0, 43, 40). Facing right, X
			// is 57, so the box spans 57 to 100. Facing left, X is 140 + 43 - 43 = 140, so the box
			// spans 140 to 183, mirrored to the other side.
			this.attackBox[0] = ((short)((posX + width) - boxOffsets[0] - boxOffsets[2]));
		} else {
			this.attackBox[0] = ((short)(posX + boxOffsets[0]));
		}
		// Y is never mirrored. Both coordinates are narrowed to short.
		this.attackBox[1] = ((short)(posY + boxOffsets[1]));
		this.attackBox[2] = boxOffsets[2];
		this.attackBox[3] = boxOffsets[3];
	}

	// Walks forward, turning at obstacles, and attacks the player when close.
	public void updateChaseAi() {
		// A fightFlag of 0 stops this routine, updatePatrolAi and updateLeashAi. updateHoverAi and
		// updateDashAi do not check it.
		if (GameScreen2.fightFlag == 0) {
			return;
		}
		// The actor must be alive, not the player's own index, not blocked and off cooldown.
		if ((this.hp > 0) && (this.characterId != GameScreen2.playerIndex) && !this.blocked && (this.graceTimer <= 0)) {
			// While scripting is inactive, the actor is pushed back to action 0 once and nothing
			// else runs. Later calls just return.
			if (!ScriptVars.active) {
				if (this.state != 0) {
					this.setAction(0);
				}
				return;
			}
			// The player is looked up on every call through GameScreen2.playerIndex. Horizontal
			// tests use both centers, and the vertical test uses the raw posY values.
			int playerX = GameScreen2.actors[GameScreen2.playerIndex].posX;
			int playerMidX = playerX + (GameScreen2.actors[GameScreen2.playerIndex].width / 2);
			int playerY = GameScreen2.actors[GameScreen2.playerIndex].posY;
			int ownMidX = this.posX + (this.width / 2);
			int ownY = this.posY;
			// Worked example: with ownMidX 200 and speed 4, facing 3 probes at X 196 and facing 1
			// at X 204. The probe Y is always posY + 10.
			int probeX = ownMidX + (this.facing == 3 ? -this.speed : this.speed);
			switch (this.state) {
				case 0:
					{
						// Worked example: own center 200 and player center 230 differ by 30, which
						// is under 40, so the actor turns toward the player and starts action 3. A
						// player center of 240 gives exactly 40 and no attack.
						if ((Math.abs(playerMidX - ownMidX) < this.attackReach) && (Math.abs(playerY - ownY) < 32) && GameScreen2.fightFlag != 0) {
							this.setFacing(playerMidX < ownMidX ? 3 : 1);
							this.setAction(3);
							break;
						}
						// While fightFlag is 0, an idle actor stays in state 0 instead of
						// starting to walk.
						if (GameScreen2.fightFlag != 0) {
							// Turning happens before action 1 starts, so the actor walks away from
							// the obstacle rather than into it.
							if (this.isBlocked(probeX, this.posY + 10)) {
								this.setFacing(this.facing == 3 ? 1 : 3);
							}
							this.setAction(1);
						}
						break;
					}
				case 1:
					// No else follows this block. If the probe point is also blocked,
					// setAction(23) runs after setAction(3) in the same call.
					if ((Math.abs(playerMidX - ownMidX) < this.attackReach) && (Math.abs(playerY - ownY) < 32) && GameScreen2.fightFlag != 0) {
						this.setFacing(playerMidX < ownMidX ? 3 : 1);
						this.setAction(3);
					}
					if (this.isBlocked(probeX, this.posY + 10)) {
						this.setAction(23);
					}
					break;
				// State 23 can only be left through the attack test here. There is no obstacle
				// check in this state.
				case 23:
					if ((Math.abs(playerMidX - ownMidX) < this.attackReach) && (Math.abs(playerY - ownY) < 32) && GameScreen2.fightFlag != 0) {
						this.setFacing(playerMidX < ownMidX ? 3 : 1);
						this.setAction(3);
					}
					break;
				case 3:
					// While attacking, a blocked probe point switches the actor to action 21,
					// except for kind 13.
					if ((this.kind != 13) && this.isBlocked(probeX, this.posY + 10)) {
						this.setAction(21);
					}
					break;
				case 15:
					// The turn toward the player happens only on frame 1, so the actor keeps that
					// facing for the rest of the action.
					if (this.frameIndex == 1) {
						this.setFacing(ownMidX < playerMidX ? 1 : 3);
					}
					break;
			}
		}
	}

	// Walks toward the player and attacks when close; turns back when the player's
	// center leaves the map.
	public void updatePatrolAi() {
		if (GameScreen2.fightFlag == 0) {
			return;
		}
		if ((this.hp > 0) && (this.characterId != GameScreen2.playerIndex) && !this.blocked && (this.graceTimer <= 0)) {
			if (!ScriptVars.active) {
				if (this.state != 0) {
					this.setAction(0);
				}
				return;
			}
			int playerX = GameScreen2.actors[GameScreen2.playerIndex].posX;
			int playerMidX = playerX + (GameScreen2.actors[GameScreen2.playerIndex].width / 2);
			int playerY = GameScreen2.actors[GameScreen2.playerIndex].posY;
			int ownMidX = this.posX + (this.width / 2);
			int ownY = this.posY;
			int probeX = ownMidX + (this.facing == 3 ? -this.speed : this.speed);
			switch (this.state) {
				case 0:
					// Unlike updateChaseAi, there is no fightFlag or obstacle test here. An idle
					// actor either attacks or starts action 1 at once.
					if ((Math.abs(playerMidX - ownMidX) < this.attackReach) && (Math.abs(playerY - ownY) < 32)) {
						this.setFacing(playerMidX < ownMidX ? 3 : 1);
						this.setAction(3);
					} else {
						this.setAction(1);
					}
					break;
				case 1:
					if ((Math.abs(playerMidX - ownMidX) < this.attackReach) && (Math.abs(playerY - ownY) < 32)) {
						this.setFacing(playerMidX < ownMidX ? 3 : 1);
						this.setAction(3);
					}
					// The map width is GameMap.tileWidth times mapSize[0]. Only when the player's
					// center is at or beyond either map edge does the walker turn toward it, and
					// walking never checks for obstacles.
					if ((playerMidX <= 0) || (playerMidX >= (GameMap.tileWidth * GameMap.mapSize[0]))) {
						this.setFacing(playerMidX < ownMidX ? 3 : 1);
					}
					break;
				case 23:
					if ((Math.abs(playerMidX - ownMidX) < this.attackReach) && (Math.abs(playerY - ownY) < 32)) {
						this.setFacing(playerMidX < ownMidX ? 3 : 1);
						this.setAction(3);
					}
					break;
				case 3:
					if ((this.kind != 13) && this.isBlocked(probeX, this.posY + 10)) {
						this.setAction(21);
					}
					break;
				case 15:
					if (this.frameIndex == 1) {
						this.setFacing(ownMidX < playerMidX ? 1 : 3);
					}
					break;
			}
		}
	}

	// Patrols within farRange around homeX, turning at the edges, and attacks
	// the player when close and well inside the range.
	public void updateLeashAi() {
		if (GameScreen2.fightFlag == 0) {
			return;
		}
		if ((this.hp > 0) && (this.characterId != GameScreen2.playerIndex) && !this.blocked && (this.graceTimer <= 0)) {
			if (!ScriptVars.active) {
				if (this.state != 0) {
					this.setAction(0);
				}
				return;
			}
			int playerX = GameScreen2.actors[GameScreen2.playerIndex].posX;
			int playerMidX = playerX + (GameScreen2.actors[GameScreen2.playerIndex].width / 2);
			int playerY = GameScreen2.actors[GameScreen2.playerIndex].posY;
			int ownMidX = this.posX + (this.width / 2);
			int ownY = this.posY;
			int probeX = ownMidX + (this.facing == 3 ? -this.speed : this.speed);
			switch (this.state) {
				case 0:
					// The range is tested on posX, the left edge, not the center. With homeX 300
					// and farRange 150, the range is 225 to 375, so a posX of 380 flips the
					// facing. State 0 never starts walking or attacking.
					if ((this.posX < (this.homeX - (this.farRange / 2))) || (this.posX > (this.homeX + (this.farRange / 2)))) {
						if (this.facing == 3) {
							this.facing = 1;
						} else {
							this.facing = 3;
						}
						this.setFacing(this.facing);
					}
					break;
				case 1:
					if ((this.posX < (this.homeX - (this.farRange / 2))) || (this.posX > (this.homeX + (this.farRange / 2)))) {
						if (this.facing == 3) {
							this.facing = 1;
							this.setFacing(this.facing);
						} else {
							this.facing = 3;
							this.setFacing(this.facing);
						}
					}
					// With 60 units of margin and farRange 150, this only passes while posX is
					// within 15 of homeX, for example 285 to 315 when homeX is 300. There is no
					// vertical test here.
					if (((this.posX - 60) >= (this.homeX - (this.farRange / 2))) && ((this.posX + 60) <= (this.homeX + (this.farRange / 2))) && (Math.abs(playerMidX - ownMidX) < this.attackReach)) {
						this.setFacing(playerMidX < ownMidX ? 3 : 1);
						this.setAction(3);
					}
					break;
				case 23:
					if ((this.posX < (this.homeX - (this.farRange / 2))) || (this.posX > (this.homeX + (this.farRange / 2)))) {
						if (this.facing == 3) {
							this.facing = 1;
						} else {
							this.facing = 3;
						}
						this.setFacing(this.facing);
					}
					if (((this.posX - 60) >= (this.homeX - (this.farRange / 2))) && ((this.posX + 60) <= (this.homeX + (this.farRange / 2))) && (Math.abs(playerMidX - ownMidX) < this.attackReach)) {
						this.setFacing(playerMidX < ownMidX ? 3 : 1);
						this.setAction(3);
					}
					break;
				// This routine has no case for state 3, so it never starts action 21.
				case 15:
					if (this.frameIndex == 1) {
						this.setFacing(ownMidX < playerMidX ? 1 : 3);
					}
					break;
			}
		}
	}

	// Moves within patrolWidth around respawnX and inside the map, attacking the player when close.
	public void updateHoverAi() {
		if ((this.hp > 0) && (this.characterId != GameScreen2.playerIndex) && !this.blocked && (this.graceTimer <= 0)) {
			if (!ScriptVars.active) {
				if (this.state != 0) {
					this.setAction(0);
				}
				return;
			}
			int playerX = GameScreen2.actors[GameScreen2.playerIndex].posX;
			int playerMidX = playerX + (GameScreen2.actors[GameScreen2.playerIndex].width / 2);
			int playerY = GameScreen2.actors[GameScreen2.playerIndex].posY;
			int ownMidX = this.posX + (this.width / 2);
			int ownY = this.posY;
			int probeX = ownMidX + (this.facing == 3 ? -this.speed : this.speed);
			switch (this.state) {
				case 0:
					if ((Math.abs(playerMidX - ownMidX) < this.attackReach) && (Math.abs(playerY - ownY) < 32)) {
						this.setFacing(playerMidX < ownMidX ? 3 : 1);
						this.setAction(3);
					} else {
						// Worked example with respawnX 400 and patrolWidth 100: the range is 350 to
						// 450. A center of 460 faces 3, a center of 340 faces 1, and inside the
						// range the facing is kept before action 1 starts.
						if (ownMidX > (this.respawnX + (this.patrolWidth / 2))) {
							this.setFacing(3);
						} else if (ownMidX < (this.respawnX - (this.patrolWidth / 2))) {
							this.setFacing(1);
						}
						this.setAction(1);
					}
					break;
				case 1:
					if ((Math.abs(playerMidX - ownMidX) < this.attackReach) && (Math.abs(playerY - ownY) < 32)) {
						this.setFacing(playerMidX < ownMidX ? 3 : 1);
						this.setAction(3);
					}
					// The actor switches to action 23 in any of these cases: it is moving right
					// past the upper end, moving left past the lower end, posX is below width / 2,
					// or posX is above mapSize[0] * 24 - width / 2. For example, with width 40 and
					// mapSize[0] of 50, posX must stay between 20 and 1180.
					if (!(((ownMidX <= (this.respawnX + (this.patrolWidth / 2))) || (this.facing != 1)) && ((ownMidX >= (this.respawnX - (this.patrolWidth / 2))) || (this.facing != 3)) && (this.posX >= (this.width / 2)) && (this.posX <= ((GameMap.mapSize[0] * 24) - (this.width / 2))))) {
						this.setAction(23);
					}
					break;
				case 15:
					if (this.frameIndex == 1) {
						this.setFacing(ownMidX < playerMidX ? 1 : 3);
					}
					break;
				case 23:
					if ((Math.abs(playerMidX - ownMidX) < this.attackReach) && (Math.abs(playerY - ownY) < 32)) {
						this.setFacing(playerMidX < ownMidX ? 3 : 1);
						this.setAction(3);
					}
					break;
			}
		}
	}

	// Like updateChaseAi, but also starts action 9 when the player is ahead within midRange.
	public void updateDashAi() {
		if ((this.hp > 0) && (this.characterId != GameScreen2.playerIndex) && !this.blocked && (this.graceTimer <= 0)) {
			if (!ScriptVars.active) {
				if (this.state != 0) {
					this.setAction(0);
				}
				return;
			}
			int playerX = GameScreen2.actors[GameScreen2.playerIndex].posX;
			int playerMidX = playerX + (GameScreen2.actors[GameScreen2.playerIndex].width / 2);
			int playerY = GameScreen2.actors[GameScreen2.playerIndex].posY;
			int ownMidX = this.posX + (this.width / 2);
			int ownY = this.posY;
			int probeX = ownMidX + (this.facing == 3 ? -this.speed : this.speed);
			switch (this.state) {
				case 0:
					// While fightFlag is 0, the idle actor stays put. The later fightFlag tests
					// in this case are therefore always true.
					if (GameScreen2.fightFlag == 0) {
						break;
					}
					if ((Math.abs(playerMidX - ownMidX) < this.attackReach) && (Math.abs(playerY - ownY) < 32) && GameScreen2.fightFlag != 0) {
						this.setFacing(playerMidX < ownMidX ? 3 : 1);
						this.setAction(3);
						break;
					}
					// Action 9 starts only when the player is ahead in the facing direction.
					// Worked example: own center 300 facing 3 and player center 220 gives a
					// difference of 80, under 100, so action 9 starts. Facing 1 in the same
					// positions falls through to walking instead.
					if ((((ownMidX > playerMidX) && ((ownMidX - playerMidX) < this.midRange) && (this.facing == 3)) || ((ownMidX < playerMidX) && ((playerMidX - ownMidX) < this.midRange) && (this.facing == 1))) && (Math.abs(playerY - ownY) < 32) && (GameScreen2.fightFlag != 0)) {
						this.setAction(9);
						break;
					}
					if (this.isBlocked(probeX, this.posY + 10)) {
						this.setFacing(this.facing == 3 ? 1 : 3);
					}
					this.setAction(1);
					break;
				case 1:
					if ((Math.abs(playerMidX - ownMidX) < this.attackReach) && (Math.abs(playerY - ownY) < 32) && GameScreen2.fightFlag != 0) {
						this.setFacing(playerMidX < ownMidX ? 3 : 1);
						this.setAction(3);
					} else if ((((ownMidX > playerMidX) && ((ownMidX - playerMidX) < this.midRange) && (this.facing == 3)) || ((ownMidX < playerMidX) && ((playerMidX - ownMidX) < this.midRange) && (this.facing == 1))) && (Math.abs(playerY - ownY) < 32) && (GameScreen2.fightFlag != 0)) {
						this.setAction(9);
					}
					// This runs after either choice above, so a blocked probe point still calls
					// setAction(23) last.
					if (this.isBlocked(probeX, this.posY + 10)) {
						this.setAction(23);
					}
					break;
				case 23:
					if ((Math.abs(playerMidX - ownMidX) < this.attackReach) && (Math.abs(playerY - ownY) < 32) && GameScreen2.fightFlag != 0) {
						this.setFacing(playerMidX < ownMidX ? 3 : 1);
						this.setAction(3);
					} else if ((((ownMidX > playerMidX) && ((ownMidX - playerMidX) < this.midRange) && (this.facing == 3)) || ((ownMidX < playerMidX) && ((playerMidX - ownMidX) < this.midRange) && (this.facing == 1))) && (Math.abs(playerY - ownY) < 32) && (GameScreen2.fightFlag != 0)) {
						this.setAction(9);
					}
					break;
				case 3:
					// Unlike updateChaseAi, there is no kind 13 exemption here, so any blocked
					// probe during an attack starts action 21.
					if (this.isBlocked(probeX, this.posY + 10)) {
						this.setAction(21);
					}
					break;
				case 15:
					if (this.frameIndex == 1) {
						this.setFacing(ownMidX < playerMidX ? 1 : 3);
					}
					break;
			}
		}
	}

/**
 * Runs one on-screen character: the player (kind 0) or one of many enemy and effect kinds. The
 * game calls update once per frame, then paint, and key events come in separately. update counts
 * down timers and walks a blocked actor back to its entry point. It then sends the actor to a
 * per-kind behaviour routine and moves it, pays out rewards in the frame the actor finishes, and
 * stores the draw position in drawX and drawY, which paint reads. Several static fields
 * (airJumpUsed, buffTimers, specialTimer, the cache arrays) are shared by every actor.
 */
    /**
     * Patrol AI. It runs only for a living actor (hp above 0) that is not the player, not
     * blocked and off cooldown, and forces state 0 while ScriptVars.enabled is false. State 0
     * picks a direction and starts walking, state 1 walks the patrol range and may attack, and
     * state 15 turns toward the player on frame 1.
     */
    public void updateAi2() {
        if (this.hp > 0 && this.characterId != GameScreen2.playerIndex && !this.blocked && this.graceTimer <= 0) {
            if (!ScriptVars.enabled) {
                if (this.state != 0) {
                    this.setAction(0);
                }
                return;
            }
            // Positions are compared by horizontal centre: posX plus half the width, for both the
            // player and this actor.
            int playerX = GameScreen2.actors[GameScreen2.playerIndex].posX;
            int playerCenterX = playerX + GameScreen2.actors[GameScreen2.playerIndex].width / 2;
            int playerY = GameScreen2.actors[GameScreen2.playerIndex].posY;
            int centerX = this.posX + this.width / 2;
            int currentY = this.posY;
            // Computed but never read in this method.
            int aheadX = centerX + (this.facing == 3 ? -this.speed : this.speed);
            switch(this.state) {
                case 0:
                    // With respawnX 300 and patrolWidth 100 the actor faces left beyond x 350, faces
                    // right below 250, and keeps its facing in between.
                    if (centerX > this.respawnX + this.patrolWidth / 2) {
                        this.setFacing(3);
                    } else if (centerX < this.respawnX - this.patrolWidth / 2) {
                        this.setFacing(1);
                    }

                    this.setAction(1);
                    break;
                case 1:
                    // Snaps onto respawnY once within one step of it; otherwise dy moves it one speed
                    // step toward respawnY, so the row is reached without overshoot.
                    if (Math.abs(this.respawnY - currentY) < this.speed) {
                        currentY = this.respawnY;
                        this.dy = 0;
                    } else {
                        this.dy = (byte)(currentY > this.respawnY ? -this.speed : this.speed);
                    }

                    // player close in front and on the same row: attack
                    if ((centerX > playerCenterX && centerX - playerCenterX < this.attackReach && this.facing == 3 || centerX < playerCenterX && playerCenterX - centerX < this.attackReach && this.facing == 1) && Math.abs(playerY - currentY) < 96 && currentY == this.respawnY) {
                        this.setAction(3);
                    }

                    // still inside the patrol range and the map: keep walking
                    if ((centerX <= this.respawnX + this.patrolWidth / 2 || this.facing != 1) && (centerX >= this.respawnX - this.patrolWidth / 2 || this.facing != 3) && this.posX >= this.width / 2 && this.posX <= GameMap.mapSize[0] * 24 - this.width / 2) {
                        break;
                    }

                    // The turn (action 23) waits until the actor sits on respawnY. It is called after
                    // the attack check, so at a range edge it is the last action set in this
                    // frame.
                    if (currentY == this.respawnY) {
                        this.setAction(23);
                    }
                    break;
                case 15:
                    if (this.frameIndex == 1) {
                        this.setFacing(centerX >= playerCenterX ? 3 : 1);
                    }
            }

        }
    }

    /**
     * Returns true when isPassableSideways is false at either probe point, 10 and 34 pixels above y.
     * Otherwise it returns true when the tile at (x, y) is open and has none of the three tile
     * flags. Failing both, it is true only when x lies outside clampMinX..clampMaxX, inset by half
     * the width.
     */
    public boolean isBlocked(int x, int y) {
        if (!this.world.canvas.isPassableSideways(x, y - 10) || !this.world.canvas.isPassableSideways(x, y - 24 - 10)) {
            return true;
        } else {
            return this.world.canvas.isOpen(x, y) && !this.world.canvas.isFloorTile(x, y) && !this.world.canvas.isRisingSlope(x, y) && !this.world.canvas.isFallingSlope(x, y) ? true : x < GameMap.clampMinX + this.width / 2 || x > GameMap.clampMaxX - this.width / 2;
        }
    }

    /**
     * Per-frame update. The blink timers always count down, and a finished actor only counts
     * toward respawn. An active actor then returns from a block, handles falling off the map, runs
     * its kind's behaviour, moves, and refreshes its draw position.
     */
    public void update() {
        if (this.hurtTimer > 0) {
            --this.hurtTimer;
        }

        if (this.invulnTimer > 0) {
            --this.invulnTimer;
        }

        if (this.gone) {
            ++this.goneFrames;
            // A finished actor returns after more than 200 frames, and only when a rectangle
            // around (respawnX, respawnY), 20 pixels larger than its size, fails Collision.inRect.
            if (this.goneFrames > 200 && !Collision.inRect(this.respawnX - 10, this.respawnY + 10, this.width + 20, this.height + 20, 36)) {
                this.returnHome(false);
            }
        }

        if (this.active && !this.gone) {
            if (this.graceTimer > 0) {
                --this.graceTimer;
            }

            // Draw offsets are cleared here so behaviour code can add to markX and markY
            // during this frame; the draw position is rebuilt from them at the end.
            this.drawX = 0;
            this.drawY = 0;
            this.markX = 0;
            this.markY = 0;
            if (this.blocked) {
                if (this.state == 0) {
                    this.setAction(1);
                }

                // The blocked actor first turns toward walkTargetX while more than one step away. Once
                // close horizontally and within one step vertically, it snaps exactly onto the
                // entry point, idles, clears blocked and calls releaseHandle.
                if (Math.abs(this.posX - this.walkTargetX) > this.speed) {
                    if (this.posX < this.walkTargetX) {
                        this.setFacing(1);
                    } else if (this.posX > this.walkTargetX) {
                        this.setFacing(3);
                    }
                } else if (Math.abs(this.posY - this.walkTargetY) <= this.speed) {
                    this.posX = this.walkTargetX;
                    this.posY = this.walkTargetY;
                    this.setAction(0);
                    this.blocked = false;
                    this.releaseHandle();
                }
            }

            // Enemies only run while inside the 400 by 400 box around their position that
            // Collision.inRect tests; the player always runs, except on maps whose file name ends
            // in "-1".
            if (Collision.inRect(this.posX - 200, this.posY + 200, 400, 400, 36) || this.kind == 0) {
                if (this.kind != 0 || !this.world.canvas.mapFile.endsWith("-1")) {
                    // fell below the bottom of the map
                    if (this.posY > GameMap.mapSize[1] * 24 + 40 && this.hp > 0 && GameScreen2.state != 69) {
                        if (this.kind == 0) {
                            if (!this.world.canvas.mapFile.endsWith("map58.dat") && !this.world.canvas.mapFile.endsWith("map57.dat")) {
                                if (!this.world.canvas.mapFile.endsWith("map61.dat") && !this.world.canvas.mapFile.endsWith("map59.dat") && !this.world.canvas.mapFile.endsWith("map60.dat")) {
                                    this.hp = 0;
                                    this.setAction(5);
                                    GameScreen2.specialAttackActive = false;
                                } else {
                                    ScriptRunner.saveMapState(50, 0, 934, 1, true);
                                    ScriptRunner.applyPendingMap();
                                }
                            } else {
                                ScriptRunner.saveMapState(18, 60, 0, 1, true);
                                ScriptRunner.applyPendingMap();
                            }
                        } else {
                            this.hp = 0;
                            this.setAction(5);
                        }
                    }

                    switch(this.kind) {
                        case 0:
                            // The player runs updateBoss in a shop, and updateWalker in dialog
                            // unless GameScreen.currentState is 10; updatePlayer is its normal game-play
                            // update.
                            if (GameScreen2.specialAttackActive) {
                                this.updateBoss();
                            } else if (GameScreen2.inDialog && GameScreen.currentState != 10) {
                                this.updateWalker();
                            } else {
                                this.updatePlayer();
                            }
                            break;
                        case 1:
                            this.updateSummoner();
                            break;
                        case 2:
                            this.updateBomber();
                            break;
                        case 3:
                            this.updateThrower();
                            break;
                        case 4:
                            this.updateAiWithShots();
                            break;
                        case 5:
                            this.updateAttack();
                            break;
                        case 6:
                            this.updateAi3();
                            break;
                        case 7:
                            this.updateChase();
                            break;
                        case 8:
                            this.updateAiWithReset();
                            break;
                        case 9:
                            this.updateChaseAi();
                            this.updateSoldier();
                            break;
                        case 10:
                        case 12:
                            this.updateChaseAi();
                            this.updateGuard();
                            break;
                        case 11:
                            this.updateChaseAi();
                            this.updateSpin();
                            break;
                        case 13:
                            // Kind 13 behaves in two ways: on the map files listed it retreats and
                            // patrols, and on every other map it combos and taunts.
                            if (!this.world.canvas.mapFile.endsWith("map09.dat") && !this.world.canvas.mapFile.endsWith("map10.dat") && !this.world.canvas.mapFile.endsWith("map11.dat") && !this.world.canvas.mapFile.endsWith("map12.dat") && !this.world.canvas.mapFile.endsWith("map20.dat") && !this.world.canvas.mapFile.endsWith("map21.dat") && !this.world.canvas.mapFile.endsWith("map22.dat") && !this.world.canvas.mapFile.endsWith("map23.dat") && !this.world.canvas.mapFile.endsWith("map24.dat") && !this.world.canvas.mapFile.endsWith("map25.dat") && !this.world.canvas.mapFile.endsWith("map26.dat") && !this.world.canvas.mapFile.endsWith("map27.dat") && !this.world.canvas.mapFile.endsWith("map28.dat")) {
                                this.updateSpecial();
                                this.updateLeashAi();
                            } else {
                                this.updateRetreat();
                                this.updatePatrolAi();
                            }
                            break;
                        case 14:
                            this.updateChaseAi();
                            this.updateShooter();
                            break;
                        case 15:
                            this.updateHoverAi();
                            this.updateGrunt();
                            break;
                        case 16:
                            this.updateAi2();
                            this.updateIdle2();
                            break;
                        case 17:
                            this.updateHoverAi();
                            this.updateHover();
                            break;
                        case 18:
                            this.updateChaseAi();
                            this.updateDying();
                            break;
                        case 19:
                            this.updateChaseAi();
                            this.updateWalk();
                            break;
                        case 20:
                            this.updateChaseAi();
                            this.updateKind20();
                            break;
                        case 22:
                            this.updateStatic();
                            break;
                        case 24:
                            this.updateDashAi();
                            this.updateCaster();
                            break;
                        case 29:
                            this.updateChaseAi();
                            break;
                        case 31:
                        // These kinds run no behaviour routine, but they still go through
                        // updateFacing and computeHitBox below.
                        case 33:
                        case 34:
                            break;
                        case 36:
                            this.updateKind36();
                            break;
                        case 37:
                            this.updateKind37();
                            break;
                        case 40:
                            this.updateKind40();
                            break;
                        // Every kind not listed above, such as 21, 23, 25 to 28, 30, 32, 35, 38,
                        // 39 and anything above 40, just idles.
                        default:
                            this.updateIdle();
                    }

                    this.updateFacing();
                    this.computeHitBox(this.kind, this.frame);
                    // gone was false when this block was entered, so this branch runs only in
                    // the frame it became true, and the reward is paid once per death.
                    if (this.gone) {
                        if (this.kind == 7) {
                            // The death sprite goes at a fixed offset for kind 7, and at the
                            // horizontal centre for all other kinds.
                            GameScreen2.addSprite(this.posX + 79, this.posY + 13, 6, 0);
                        } else {
                            GameScreen2.addSprite(this.posX + this.width / 2, this.posY, 6, 0);
                        }

                        // reward shrinks with the player's level lead, except for airborne kinds
                        int reward = this.killExp;
                        if (!this.isBoss()) {
                            // Each level the player (actors[0]) is ahead removes a tenth of the
                            // reward. With killExp 50, player level 7 and enemy level 3: 50 -
                            // 50*4/10 = 30. A lead of 10 or more gives 0, and a negative lead
                            // raises the reward.
                            reward = Math.max(0, reward - reward * (GameScreen2.actors[0].attackRange - this.attackRange) / 10);
                        }

                        GameScreen2.actors[0].addExperience(reward);
                        this.dropLoot();
                        this.goneFrames = 0;
                    }

                    // Draw X: posX moved left by frameOffsetXFlipped when facing left, or by frameOffsetX
                    // otherwise, plus markX; draw Y adds frameOffsetY, 5 and markY to posY.
                    this.drawX = this.posX + (this.mirrored ? -this.frameOffsetXFlipped : -this.frameOffsetX) + this.markX;
                    this.drawY = this.posY + this.frameOffsetY + 5 + this.markY;
                }
            }
        }
    }

    /**
     * Kinds 4 to 8. Their kill reward is not scaled by level, and paint shows a health bar for
     * them.
     */
    public boolean isBoss() {
        return this.kind == 4 || this.kind == 5 || this.kind == 6 || this.kind == 7 || this.kind == 8;
    }

    /**
     * Ignores a zero amount and stops all gain once attackRange reaches maxLevel. The amount is
     * multiplied by GameScreen.expMultiplier and added to levelExp.
     */
    public void addExperience(int amount) {
        if (amount != 0) {
            if (this.attackRange < maxLevel) {
                int gained = amount * GameScreen.expMultiplier;
                this.levelExp += gained;

                // One large gain can trigger several level-ups; the loop ends only once levelUp
                // leaves levelExp below expToNext.
                while (this.levelExp >= this.expToNext) {
                    this.levelUp();
                }

                // The floating number appears at a random point in the middle third of the actor's
                // width and height.
                GameScreen2.addFloatText(1, gained, this.posX + ScriptRunner.randomInt(this.width / 3, this.width * 2 / 3), this.posY - ScriptRunner.randomInt(this.height / 3, this.height * 2 / 3));
            }
        }
    }

    /**
     * Physics runs before syncState, so the state is synced against this frame's movement.
     */
    public void updateKind37() {
        this.updatePhysics();
        this.syncState();
    }

    /**
     * Rolls 0 to 100 and spawns pop-up numbers at the drop point; nothing happens while
     * GameScreen2.state is 0. Rolls under 3, 6 and 9 give amounts that grow with level, rolls 9 to
     * 14 a small fixed amount, and 15 or more scatter goldDrop * goldMultiplier.
     */
    public void dropLoot() {
        if (GameScreen2.state != 0) {
            int roll = ScriptRunner.randomInt(0, 100);
            int dropX = this.posX + this.width / 2;
            if (this.kind == 7) {
                // Kind 7 drops from a fixed point 65 pixels right of posX when facing 3, and from
                // half its width left of posX otherwise.
                dropX = this.posX + (this.facing != 3 ? -this.width / 2 : 65);
            }

            int value;
            if (roll < 3) {
                value = this.attackRange;
                // With attackRange 20 the three level-based amounts are min(24, 12) = 12, min(54,
                // 42) = 42 and min(69, 65) = 65.
                GameScreen2.addDropRecord(0, Math.min(24, value / 5 * 3), dropX, this.posY - this.height, 0, -20);
            } else if (roll < 6) {
                value = this.attackRange;
                GameScreen2.addDropRecord(0, Math.min(54, 30 + value / 5 * 3), dropX, this.posY - this.height, 0, -20);
            } else if (roll < 9) {
                value = this.attackRange;
                GameScreen2.addDropRecord(0, Math.min(69, 60 + value / 4), dropX, this.posY, 0, -20);
            } else if (roll >= 15) {
                value = this.goldDrop * GameScreen.goldMultiplier;
                if (value == 0) {
                    return;
                }

                // split the amount into chunks scattered alternately left and right
                boolean toRight = true;
                // Chunks are at least 10. With value 35 and chunk 10, four pop-ups appear: 10 at
                // offset 0, 10 at -1, 10 at +2, and the remaining 5 at -3. A remainder equal to
                // the chunk goes out as the final pop-up.
                int chunk = Math.max(10, value / 10);
                int spread = 0;

                while(value > 0) {
                    int rise = 15 + ScriptRunner.randomInt(5, 10);
                    if (value > chunk) {
                        GameScreen2.addDropRecord(2, chunk, dropX, this.posY - this.height, spread * (toRight ? 1 : -1), -rise);
                        toRight = !toRight;
                        value -= chunk;
                        ++spread;
                    } else {
                        GameScreen2.addDropRecord(2, value, dropX, this.posY - this.height, spread * (toRight ? 1 : -1), -rise);
                        value = 0;
                    }
                }
            } else {
                // Amount cycles from 12 to 15 with the global frame counter.
                GameScreen2.addDropRecord(1, 12 + GameMIDlet.frameCount % 4, dropX, this.posY - this.height, 0, -20);
            }
        }

    }

    /**
     * Gives the actor everything an item grants. Experience is added first, then the stat gains,
     * and then recomputeStats. The hp and exp clamps come afterwards, so they use the
     * maxHp and expCap left after recomputeStats.
     */
    public void applyItem(Goods goods) {
        this.addExperience(goods.expGain);
        this.attackPower += goods.attackBonus;
        this.baseDefense += goods.defenseBonus;
        this.baseMaxHp += goods.hpGain;
        this.recomputeStats();
        this.hp = Math.min(this.maxHp, this.hp + goods.hpBonus);
        this.exp = Math.min(this.expCap, this.exp + goods.mpBonus);
    }

    /**
     * Draws the face for level 0 to 5 and returns for 6 or more; a negative level would index
     * outside the arrays. Higher levels lift the image by the yOffsets amount, up to 32 pixels at
     * level 5.
     */
    public void drawHalo(int x, int y, int alpha, int level) {
        byte[] frameIndices = new byte[]{0, 1, 2, 3, 4, 5};
        if (level >= frameIndices.length) {
            return;
        }

        byte[] yOffsets = new byte[]{0, 0, 0, -4, -12, -32};
        Collision.drawSprite(281, x, y + yOffsets[level], LevelTable.haloFrames[frameIndices[level]], 40, (byte)0, alpha);
        // The same frame is drawn again one pixel to the left, with the opposite value in the byte
        // argument.
        Collision.drawSprite(281, x - 1, y + yOffsets[level], LevelTable.haloFrames[frameIndices[level]], 36, (byte)1, alpha);
        if (level > 0 && this.kind == 0) {
            // Only the player gets the extra sprite above the face, 2 pixels higher per level: at
            // level 3 it sits at y - 26.
            Collision.drawSprite(282, x - 8, y - 20 - 2 * level, 36, (byte)0, alpha);
        }

    }

    public void onSkip(int value) {
    }

    /**
     * Draws nothing for an inactive or finished actor, or when frame is -1. Otherwise it draws any
     * overlays for kind and state, the body, the effects and, for airborne enemies, a health bar.
     */
    public void paint() {
        if (this.active && !this.gone) {
            if (this.frame != -1) {
                // blink while invulnerable
                if (this.hurtTimer > 0 && GameMIDlet.frameCount % 2 == 0) {
                    return;
                }

                if (this.graceTimer > 0 && GameMIDlet.frameCount % 2 == 0) {
                    return;
                }

                // Enemies not blocked are drawn with alpha 50 (51 for kind 17); the player and
                // blocked actors use 55.
                if (this.kind != 0 && !this.blocked) {
                    this.drawLayer = 50;
                    if (this.kind == 17) {
                        this.drawLayer = 51;
                    }
                } else {
                    this.drawLayer = 55;
                }

                if (this.kind == 5 && this.state == 3 && this.frameIndex == 56) {
                    Collision.drawSprite(130, this.drawX + (this.mirrored ? 39 : 10), this.drawY - 38, LevelTable.markFrames[0], 36, (byte)0, 100);
                }

                if (this.kind == 20 && this.state == 3) {
                    byte[] auraOffsets = new byte[]{0, -1, -1, -1, -3};
                    Collision.drawSprite(104, this.posX + (this.facing == 3 ? auraOffsets[this.frameIndex % 5] - 22 : -auraOffsets[this.frameIndex % 5] - 5), this.drawY + 5, LevelTable.auraFrames[this.frameIndex % 5], LevelTable.auraParts, true, 100);
                }

                if (this.kind == 0 && (this.state == 31 || this.state == 32 || this.state == 35)) {
                    Collision.drawSprite(27, this.posX + this.width / 2 - (this.mirrored ? 23 : 37), this.posY + 13 + 5, GameMap.cloudSprites[1], 36, this.mirrored ? (byte)0 : (byte)1, this.drawLayer);
                }

                if (this.kind == 0) {
                    if (buffTimers[0] > 0) {
                        GameScreen.drawNumber((short)142, buffTimers[0] / 10, this.posX + this.width / 2 - 7, this.posY - 65, 0, this.drawLayer, true);
                    }

                    if (buffTimers[1] > 0) {
                        GameScreen.drawNumber((short)142, buffTimers[1] / 10, this.posX + this.width / 2 - 7, this.posY - 80, 0, this.drawLayer, true);
                    }

                    if (specialTimer > 0 && GameScreen2.state != 0) {
                        GameScreen.drawNumber((short)142, specialTimer / 10, this.posX + this.width / 2 - 7, this.posY - 50, 0, this.drawLayer, true);
                    }
                }

                if (this.state == 38) {
                    byte[] sparkFrameIds = new byte[]{0, 7, 1};
                    // Centres the spark on a 46-pixel-wide image: an actor 30 wide shifts it 8
                    // pixels left. Kinds 6, 8 and 5 lift it further to clear their taller bodies.
                    Collision.drawSprite(277, this.posX + (46 >= this.width ? -(46 - this.width) / 2 : (this.width - 46) / 2), this.posY - this.height + 10 + (this.kind == 6 ? -35 : (this.kind == 8 ? -19 : (this.kind == 5 ? -45 : 0))), LevelTable.sparkFrames[GameMIDlet.frameCount % sparkFrameIds.length], 36, this.mirrored ? (byte)0 : (byte)1, 100);
                }

                if (this.kind == 36) {
                    this.drawSpawnEffect(this.posX, this.posY, this.drawLayer);
                } else if (this.kind >= 21) {
                    if (this.kind == 37) {
                        this.drawLayer = 20;
                    }

                    Collision.drawSprite(this.spriteId, this.drawX, this.drawY, 36, this.currentState != 3 ? (byte)1 : (byte)0, this.drawLayer);
                } else if (this.kind == 1 && this.state == 2) {
                    Collision.drawSprite(101, this.drawX, this.drawY, LevelTable.dropFrames[this.frame], 36, this.currentState != 3 ? (byte)0 : (byte)1, this.drawLayer);
                } else {
                    // Default body draw; cacheFrames and cacheStrips must already be filled for
                    // this kind, or the lookup fails.
                    Collision.drawSprite(this.spriteId, this.drawX, this.drawY, cacheFrames[this.kind][this.frame], cacheStrips[this.kind], this.mirrored, this.drawLayer);
                }

                if (this.kind == 8 && this.state == 3) {
                    // Kind 8's state-3 attack adds two effect pieces on frames 0, 14 and 15 only,
                    // placed by hand for each facing.
                    switch(this.frameIndex) {
                        case 0:
                            Collision.drawSprite(137, this.drawX + (this.mirrored ? 142 : -89), this.drawY - 6, LevelTable.effectFrames[4], 36, !this.mirrored ? (byte)0 : (byte)1, 100);
                            Collision.drawSprite(137, this.drawX + (this.mirrored ? 107 : -67), this.drawY - 4, LevelTable.effectFrames[5], 36, !this.mirrored ? (byte)0 : (byte)1, 100);
                            break;
                        case 14:
                            Collision.drawSprite(137, this.drawX + (this.mirrored ? 139 : -52), this.drawY - 12, LevelTable.effectFrames[0], 36, !this.mirrored ? (byte)0 : (byte)1, 100);
                            Collision.drawSprite(137, this.drawX + (this.mirrored ? 116 : -39), this.drawY - 4, LevelTable.effectFrames[1], 36, !this.mirrored ? (byte)0 : (byte)1, 100);
                            break;
                        case 15:
                            Collision.drawSprite(137, this.drawX + (this.mirrored ? 137 : -97), this.drawY - 4, LevelTable.effectFrames[2], 36, !this.mirrored ? (byte)0 : (byte)1, 100);
                            Collision.drawSprite(137, this.drawX + (this.mirrored ? 107 : -67), this.drawY - 4, LevelTable.effectFrames[3], 36, !this.mirrored ? (byte)0 : (byte)1, 100);
                    }
                }

                this.drawEffect(this.posX - 7, this.posY - 36, this.drawLayer);
                // health bar of an on-screen airborne enemy
                if (this.isBoss() && Collision.inRect(this.posX, this.posY, this.width, this.height, 36) && this.startLevel != 0) {
                    Collision.drawBar((byte)1, GameMap.cameraX + GameMap.viewWidth - 100, GameMap.cameraY + GameMap.viewHeight - 3, 100, 5, true, 36, 0xff0000, 100);
                    Collision.drawBar((byte)1, GameMap.cameraX + GameMap.viewWidth - 100, GameMap.cameraY + GameMap.viewHeight - 3, this.hp * 100 / this.maxHp, 5, true, 36, 0xffff00, 100);
                }

            }
        }
    }

    /**
     * Besides drawing, each call adds a particle sprite within 40 pixels of the effect, so a
     * kind-36 actor adds one particle per frame it is rendered.
     */
    public void drawSpawnEffect(int x, int y, int alpha) {
        Collision.drawSprite(121, x + 12 - 47, y + 5, clipRects[GameMIDlet.frameCount % 2], 36, (byte)0, alpha);
        GameScreen2.addSprite(x + 12 + ScriptRunner.randomInt(-40, 40), y - 35 + ScriptRunner.randomInt(-40, 40), 1, 0);
    }

    public void onDialogKey(int keyCode) {
        switch(keyCode) {
            // Digit key 6 (code 54) or -4 faces right and digit key 4 (code 52) or -3 faces left,
            // except during dialog.
            case -4:
            case 54:
                if (!GameScreen2.inDialog) {
                    this.setFacing(1);
                }
                break;
            case -3:
            case 52:
                if (!GameScreen2.inDialog) {
                    this.setFacing(3);
                }
                break;
            default:
                break;
            // Jump keys act only for the player. From the listed ground states they start a jump
            // with dy -24 and two dust sprites 12 pixels either side of centre.
            case -1:
            case 50:
            case 51:
                if (this.kind != 0) {
                    return;
                }

                switch(this.state) {
                    case 0:
                    case 1:
                    case 6:
                    case 19:
                    case 34:
                        this.setAction(2);
                        this.airborne = false;
                        this.dy = -24;
                        GameScreen2.addSprite(this.posX + this.width / 2 - 12, this.posY, 3, 0);
                        GameScreen2.addSprite(this.posX + this.width / 2 + 12, this.posY, 3, 1);
                        break;
                    // In the air a second jump is allowed once, until Actor.airJumpUsed is cleared.
                    // A held direction key sets the horizontal drift.
                    case 2:
                        // second jump while in the air
                        if (Actor.airJumpUsed) {
                            return;
                        }

                        GameScreen2.addSprite(this.posX + this.width / 2 - 12, this.posY, 3, 0);
                        GameScreen2.addSprite(this.posX + this.width / 2 + 12, this.posY, 3, 1);
                        this.airborne = false;
                        this.dy = -24;
                        if (!GameScreen.isKeyHeld(52) && !GameScreen.isKeyHeld(-3) && !GameScreen.isKeyHeld(-4) && !GameScreen.isKeyHeld(54)) {
                            this.airDriftX = 0;
                        } else {
                            this.airborne = true;
                            // Holding right, or no left key, faces right with +speed; holding left
                            // gives -speed, and the facing is left as it was.
                            if (!GameScreen.isKeyHeld(52) && !GameScreen.isKeyHeld(-3)) {
                                this.setFacing(1);
                                this.airDriftX = this.speed;
                            } else {
                                this.airDriftX = (byte)(-this.speed);
                            }
                        }

                        Actor.airJumpUsed = true;
                        this.setAction(33);
                }
        }

    }

    /**
     * Moves the map cursor along LevelTable.locationLinks: key 2 or -1 uses column 0, 8 or -2
     * column 1, 4 or -3 column 2, and 6 or -4 column 3. A link of -1 leaves the cursor where it
     * is.
     */
    public void moveOnMap(int keyCode) {
        switch(keyCode) {
            case -4:
            case 54:
                if (LevelTable.locationLinks[GameMap.locationIndex][3] != -1) {
                    GameMap.locationIndex = LevelTable.locationLinks[GameMap.locationIndex][3];
                }
                break;
            case -3:
            case 52:
                if (LevelTable.locationLinks[GameMap.locationIndex][2] != -1) {
                    GameMap.locationIndex = LevelTable.locationLinks[GameMap.locationIndex][2];
                }
                break;
            case -2:
            case 56:
                if (LevelTable.locationLinks[GameMap.locationIndex][1] != -1) {
                    GameMap.locationIndex = LevelTable.locationLinks[GameMap.locationIndex][1];
                }
                break;
            case -1:
            case 50:
                if (LevelTable.locationLinks[GameMap.locationIndex][0] != -1) {
                    GameMap.locationIndex = LevelTable.locationLinks[GameMap.locationIndex][0];
                }
                break;
            default:
                break;
        }

    }

    /**
     * Message panel input. Key 5 or -5 closes the panel and marks the selected row read (-1). Keys 8 and
     * 2 move GameScreen.dialogCursor down and up, clamped to 0..5, so messageReadMarks must hold at
     * least 6 entries.
     */
    public void onScriptKey(int keyCode) {
        switch(keyCode) {
            case -5:
            case 53:
                ScriptRunner.messagePanelOpen = false;
                ScriptRunner.messageReadMarks[GameScreen.dialogCursor] = -1;
                break;
            case -2:
            case 56:
                ++GameScreen.dialogCursor;
                if (GameScreen.dialogCursor >= 5) {
                    GameScreen.dialogCursor = 5;
                }
                break;
            case -1:
            case 50:
                --GameScreen.dialogCursor;
                if (GameScreen.dialogCursor <= 0) {
                    GameScreen.dialogCursor = 0;
                }
        }

    }

// A game entity: input handling, movement and collision, stats and a one-shot effect animation.

    /**
     * Turns a key press into an action for the current state. Presses are ignored in state 5, when
     * blocked, scripted, paused or at 0 HP, and when ScriptVars.controlEnabled is false. Kind 40 hands every key
     * to handleKeyPress.
     */
    public void onKeyPressed(int keyCode) {
        if (state == 5) {
            return;
        }
        if (!blocked && !frozen && !paused && hp > 0) {
            if (!ScriptVars.controlEnabled) {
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
                        // Attack, jump and skill keys all do nothing while GameScreen2.state is 70.
                        if (GameScreen2.state == 70) {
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
                        // but only while moveY is negative.
                        case 0:
                        case 1:
                            if (!rightTapPending) {
                                tapTimer = 0;
                                rightTapPending = true;
                                leftTapPending = false;
                                break;
                            }
                            // A late second press leaves rightTapPending set and tapTimer running, so
                            // the next press is judged against the same old timer.
                            if (tapTimer < 6) {
                                setAction(36);
                                setFacing(1);
                                rightTapPending = false;
                                tapTimer = 0;
                            }
                            break;
                        case 2:
                        case 33:
                            if (!rightTapPending) {
                                tapTimer = 0;
                                rightTapPending = true;
                                leftTapPending = false;
                                break;
                            }
                            if (tapTimer < 6 && moveY < 0) {
                                setAction(37);
                                setFacing(1);
                                rightTapPending = false;
                                tapTimer = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case -3:
                case 52:
                    // Mirror of the right-tap logic: it faces 3 and keeps leftTapPending instead.
                    switch (state) {
                        case 0:
                        case 1:
                            if (!leftTapPending) {
                                leftTapPending = true;
                                rightTapPending = false;
                                tapTimer = 0;
                                break;
                            }
                            if (tapTimer < 6) {
                                setAction(36);
                                setFacing(3);
                                leftTapPending = false;
                                tapTimer = 0;
                            }
                            break;
                        case 2:
                        case 33:
                            if (!leftTapPending) {
                                leftTapPending = true;
                                rightTapPending = false;
                                tapTimer = 0;
                                break;
                            }
                            if (tapTimer < 6 && moveY < 0) {
                                setAction(37);
                                setFacing(3);
                                leftTapPending = false;
                                tapTimer = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case -2:
                case 56:
                    // Guarding only starts from state 0. onKeyReleased ends it.
                    switch (state) {
                        case 0:
                            lookDownHeld = true;
                            break;
                        default:
                            break;
                    }
                    break;
                case -1:
                case 50:
                    {
                        if (GameScreen2.state == 70) {
                            return;
                        }
                        // Only kind 0 can jump with this key.
                        if (kind != 0) {
                            return;
                        }
                        // Jumping detaches the actor from its swing and NPC. moveAndCollide only
                        // tests NPC landings while questIndex is -1.
                        GameScreen2.questIndex = -1;
                        GameScreen2.swingPlatformIndex = -1;
                        switch (state) {
                            case 0:
                            case 1:
                            case 36:
                                // A dy of -24 moves upward, since negative dy runs the
                                // ceiling check in moveAndCollide. Two effects spawn 12 px either
                                // side of the centre, at the feet.
                                setAction(2);
                                airborne = false;
                                dy = -24;
                                GameScreen2.addSprite(posX + width / 2 - 12, posY, 3, 0);
                                GameScreen2.addSprite(posX + width / 2 + 12, posY, 3, 1);
                                break;
                            // The second jump is allowed in state 2 only, not in 33, so it cannot
                            // chain from an earlier air jump.
                            case 2:
                                // only one jump in the air
                                if (airJumpUsed) {
                                    return;
                                }
                                GameScreen2.addSprite(posX + width / 2 - 12, posY, 3, 0);
                                GameScreen2.addSprite(posX + width / 2 + 12, posY, 3, 1);
                                airborne = false;
                                dy = -24;
                                // With no direction key held, the air jump goes straight up. When
                                // both sides are held, the else branch picks the left keys and
                                // faces 3.
                                if (!GameScreen.isKeyHeld(52) && !GameScreen.isKeyHeld(-3) && !GameScreen.isKeyHeld(-4) && !GameScreen.isKeyHeld(54)) {
                                    airDriftX = 0;
                                } else {
                                    airborne = true;
                                    if (!GameScreen.isKeyHeld(52) && !GameScreen.isKeyHeld(-3)) {
                                        setFacing(1);
                                        airDriftX = speed;
                                    } else {
                                        setFacing(3);
                                        airDriftX = (byte) -speed;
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
                        if (GameScreen2.state == 70) {
                            return;
                        }
                        GameScreen2.swingPlatformIndex = -1;
                        GameScreen2.questIndex = -1;
                        switch (state) {
                            case 0:
                            case 1:
                            case 36:
                                setAction(2);
                                setFacing(3);
                                airborne = true;
                                dy = -24;
                                // On the ground this sets dashSpeed. The air branch below also
                                // copies the value into airDriftX.
                                dashSpeed = (byte) -speed;
                                GameScreen2.addSprite(posX + width / 2 - 12, posY, 3, 0);
                                GameScreen2.addSprite(posX + width / 2 + 12, posY, 3, 1);
                                break;
                            case 2:
                                GameScreen2.addSprite(posX + width / 2 - 12, posY, 3, 0);
                                GameScreen2.addSprite(posX + width / 2 + 12, posY, 3, 1);
                                airborne = true;
                                dy = -24;
                                setFacing(3);
                                dashSpeed = (byte) -speed;
                                airDriftX = (byte) -speed;
                                setAction(33);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                // Mirror of the previous key: it jumps toward facing 1 with +speed.
                case 51:
                    {
                        if (GameScreen2.state == 70) {
                            return;
                        }
                        GameScreen2.swingPlatformIndex = -1;
                        GameScreen2.questIndex = -1;
                        switch (state) {
                            case 0:
                            case 1:
                            case 36:
                                setAction(2);
                                setFacing(1);
                                airborne = true;
                                dy = -24;
                                dashSpeed = speed;
                                GameScreen2.addSprite(posX + width / 2 - 12, posY, 3, 0);
                                GameScreen2.addSprite(posX + width / 2 + 12, posY, 3, 1);
                                break;
                            case 2:
                                GameScreen2.addSprite(posX + width / 2 - 12, posY, 3, 0);
                                GameScreen2.addSprite(posX + width / 2 + 12, posY, 3, 1);
                                airborne = true;
                                dy = -24;
                                dashSpeed = speed;
                                setFacing(1);
                                airDriftX = speed;
                                setAction(33);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                case 55:
                    {
                        if (GameScreen2.state == 70) {
                            return;
                        }
                        switch (state) {
                            case 0:
                                if (summons != null) {
                                    // Wraps around the skill list, so with 3 skills index 2 goes
                                    // back to 0.
                                    summonIndex = (summonIndex + 1) % summons.length;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                case 57:
                    {
                        if (GameScreen2.state == 70) {
                            return;
                        }
                        switch (state) {
                            case 0:
                                if (summons != null) {
                                    // Needs a stored charge. It consumes one and sets both
                                    // GameScreen2.shakeTimer and invulnTimer to 999.
                                    if (GameScreen2.rageCharges > 0) {
                                        GameScreen2.shakeTimer = 999;
                                        setAction(25);
                                        GameScreen2.rageCharges--;
                                        invulnTimer = 999;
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
        // The step is always 1. Example: exp 99 with 2 charges gives 3 charges and exp 0. At 3
        // charges the count briefly reaches 4, then is set back to 3 with exp held at 99.
        int step = 1;
        if (exp + step >= 100) {
            if (GameScreen2.rageCharges < 4) {
                GameScreen2.rageCharges++;
                exp = exp + step - 100;
                if (GameScreen2.rageCharges == 4) {
                    exp = 99;
                    GameScreen2.rageCharges = 3;
                }
                return;
            }
        }
        // Below the threshold, exp grows by the step but never past expCap.
        if (GameScreen2.rageCharges < 4) {
            exp = Math.min(expCap, exp + step);
        }
    }

    /**
     * Ends guarding and walking when a key is released.
     */
    public void onKeyReleased(int keyCode) {
        if (keyCode == 56 || keyCode == -2) {
            lookDownHeld = false;
        }
        if (!ScriptVars.controlEnabled) {
            return;
        }
        // For kind 40, any release stops all motion.
        if (kind == 40) {
            dy = 0;
            dashSpeed = 0;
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
        if (frozen && state != 41 && state != 40) {
            releaseHandle();
            frozen = false;
        }
    }

    public void setFacing(int actionMode) {
        this.actionMode = actionMode;
        // lastPose follows every explicit facing change.
        lastPose = actionMode;
    }

    public void walkTo(int x, int y) {
        this.walkTargetX = x;
        this.walkTargetY = y;
        // update() walks the actor there. blocked blocks input until it is cleared.
        setAction(1);
        blocked = true;
    }

    /**
     * A script's walk: dist pixels to the left for direction 3, else to the right. update() walks
     * the blocked actor there, then idles it and fires the script callback.
     */
    public void moveTo(int dir, int dist) {
        walkTo(dir == 3 ? posX - dist : posX + dist, posY);
    }

    public void startAction(boolean turnAround, int actionParam) {
        if (turnAround) {
            // Turns to the opposite direction: facing 1 gives 3 and 3 gives 1.
            actionMode = (facing + 2) % 4;
        }
        this.groundY = actionParam;
        setAction(1);
        paused = true;
    }

    /**
     * Starts an action driven from a script rather than from keys.
     */
    public void enterState(int action) {
        setAction(action);
        switch (action) {
            case 2:
                // Script jumps get the same upward start as key jumps.
                dy = -24;
                break;
            default:
                break;
        }
        // Set after setAction, so the call above releases any earlier scripted handle but not this
        // new one.
        frozen = true;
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
        // cacheOffsets[kind] loaded, or the lookup fails.
        if (kind >= 21) {
            frameOffsetXFlipped = 1;
            frameOffsetX = 1;
            frameOffsetY = 0;
        } else {
            frameOffsetX = cacheOffsets[kind][frameId][0];
            frameOffsetXFlipped = cacheOffsets[kind][frameId][1];
            frameOffsetY = cacheOffsets[kind][frameId][3];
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
                    if (!GameScreen2.specialAttackActive) {
                        state = 0;
                        nextActionId = 0;
                        // Landing ends a scripted jump and runs its script continuation.
                        if (frozen) {
                            releaseHandle();
                            frozen = false;
                        }
                    }
                    if (kind == 0) {
                        GameScreen2.addSprite(posX + width / 2 - 12, posY, 3, 0);
                        GameScreen2.addSprite(posX + width / 2 + 12, posY, 3, 1);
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
                if (GameScreen2.specialAttackActive) {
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
    public void shift(int dx, int dy) {
        loadFrame(frame);
        posX += dx;
        posY += dy;
        if (GameScreen.currentState == 7) {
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
        if ((!map.isPassableSideways(posX + frontOffset, posY) || !map.isPassableSideways(posX + frontOffset, posY - height)) && state != 15 && state != 22) {
            setFacing(facing = facing == 1 ? 3 : 1);
        }
        if (GameScreen.currentState == 7) {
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
                    || map.isPassableSideways(posX + frontOffset, posY) && map.isPassableSideways(posX + frontOffset, posY - height)) {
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
                // and adds its column 5 offset to x. Both are indexed by GameScreen2.swingPlatformIndex.
                if (kind == 0 && world.checkSwingLanding(posX, posY + dy)) {
                    int swingSetIndex = world.swingSetIndex(GameScreen2.state);
                    posY = LevelTable.swingPlatforms[swingSetIndex][GameScreen2.swingPlatformIndex][1] - 18;
                    posX = posX + LevelTable.swingPlatforms[swingSetIndex][GameScreen2.swingPlatformIndex][5];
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
                } else if (kind == 0 && world.checkPromptSpotLanding(posX, posY + dy)) {
                    int promptSpotIndex = world.promptSpotIndex(GameScreen2.state);
                    // Landing on a quest item stands 13 px above it and sets its column 2 to 1.
                    posY = LevelTable.promptSpots[promptSpotIndex][1] - 13;
                    LevelTable.promptSpots[promptSpotIndex][2] = 1;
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
                } else if (GameScreen2.questIndex == -1 && kind == 0 && world.checkNpcHit(posX, posY + dy)) {
                    // An NPC hit spawns effect 10 at questOffset. On every map but map30.dat the
                    // fall then continues.
                    GameScreen2.addSprite(posX, GameScreen2.questOffset, 10, 0);
                    if (!map.mapFile.endsWith("map30.dat")) {
                        posY += dy;
                        if (state != 4 && state != 2 && state != 14 && state != 22 && state != 37
                                && (kind != 13 || kind == 13 && state != 3)) {
                            busy = true;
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
                    if (map.isFloorTile(posX + width / 2, posY + dy)) {
                        posY = (short) ((posY + dy) / GameMap.tileHeight * GameMap.tileHeight - 1);
                        updateLanding();
                    } else {
                        posY += dy;
                        // A free fall outside jump states marks the actor as busy, which selects
                        // action 4 below.
                        if (state != 4 && state != 2 && state != 14 && state != 22 && state != 32) {
                            busy = true;
                        }
                    }
                }
            } else if (dy < 0) {
                // Rising needs both top corners clear at the new head height.
                if (map.isPassableUp(posX, posY + dy - height) && map.isPassableUp(posX + width, posY + dy - height)) {
                    posY += dy;
                } else {
                    // head hit the ceiling
                    posY = (short) ((posY + dy - height) / GameMap.tileHeight * GameMap.tileHeight + GameMap.tileHeight + height);
                    // Example with tile height 24, height 36: posY 100, dy -6 gives head 58, so
                    // the head is placed at 72, the bottom of that tile row, and posY becomes 108.
                    if (state != 32) {
                        busy = true;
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
        } else if (busy && (hp > 0 || startLevel == 0)) {
            setAction(4);
        }
        // Cleared on every call, so the flag never carries over between moves.
        busy = false;
        if (GameScreen.currentState == 7) {
            // During dialog, kind 0 is kept inside the camera view.
            if (kind == 0 && GameScreen2.inDialog) {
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
            } else if (GameScreen2.state == 70) {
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
        targetX = posX;
        targetY = posY;
    }

    // Resets the entity to its last saved position with full HP.
    public void restart() {
        gone = false;
        hp = maxHp;
        state = 0;
        nextActionId = 0;
        frameIndex = 0;
        // Restores timers and the shared buffTimers as well as HP and position.
        graceTimer = 10;
        invulnTimer = 30;
        posX = targetX;
        posY = targetY;
        buffTimers[0] = 0;
        buffTimers[1] = 0;
        specialTimer = 0;
        int swingSetIndex = world.swingSetIndex(GameScreen2.state);
        if (swingSetIndex != -1) {
            // Walks the current stage's platforms and resets columns 6 and 3 depending on where
            // the respawn x lies relative to columns 0 and 2.
            for (int i = 0; i < LevelTable.swingPlatforms[swingSetIndex].length; i++) {
                if (posX >= LevelTable.swingPlatforms[swingSetIndex][i][2] + LevelTable.swingPlatforms[swingSetIndex][i][0] - 95) {
                    LevelTable.swingPlatforms[swingSetIndex][i][6] = 0;
                    LevelTable.swingPlatforms[swingSetIndex][i][3] = (short) (LevelTable.swingPlatforms[swingSetIndex][i][2] - 95);
                }
                if (posX <= LevelTable.swingPlatforms[swingSetIndex][i][0]) {
                    LevelTable.swingPlatforms[swingSetIndex][i][6] = 0;
                    LevelTable.swingPlatforms[swingSetIndex][i][3] = 0;
                }
            }
        }
        // In world state 18, the actor respawns in state 31, centred at the bottom of the view
        // instead of at its saved point.
        if (GameScreen2.state == 18) {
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
        effectCell = 0;
    }

    public void drawEffect(int x, int y, int anchor) {
        if (effectIndex == -1) {
            return;
        }
        // Draws a 21 by 23 cell from the effect's strip. The x offset is cell number times 21, so
        // cell 3 starts at 63, drawn 11 px left of x.
        Collision.drawRegion(effectIds[effectIndex], x - 11, y, effectCells[effectCell] * 21, 0, 21, 23, 36, (byte) 0, anchor);
        // After the ninth call, the effect ends and any pending script jump fires.
        if (++effectCell >= effectCells.length) {
            effectCell = 0;
            effectIndex = -1;
            releaseHandle();
        }
    }

    /**
     * Jumps several levels at once, capped at maxLevel. Example: 5 to 8 adds 27 attack, 15 defense
     * and 120 max HP. levelExp is left unchanged.
     */
    public void levelUpTo(int newLevel) {
        if (newLevel <= attackRange) {
            return;
        }
        int target = Math.min(newLevel, maxLevel);
        int gained = target - attackRange;
        attackPower += 9 * gained;
        baseDefense += 5 * gained;
        baseMaxHp += 40 * gained;
        // Stats are recalculated before the HP refill, so HP fills to the new equipped maximum.
        recomputeStats();
        hp = maxHp;
        attackRange = target;
        expToNext = expForLevel(startLevel, attackRange);
        setAction(6);
    }

    /**
     * Single level step. It has no maxLevel check, and leftover levelExp carries over, floored at 0.
     */
    public void levelUp() {
        attackPower += 9;
        baseDefense += 5;
        baseMaxHp += 40;
        recomputeStats();
        hp = maxHp;
        levelExp = Math.max(0, levelExp - expToNext);
        attackRange++;
        expToNext = expForLevel(startLevel, attackRange);
        setAction(6);
    }

    public static int expForLevel(int startLevel, int level) {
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
        power = attackPower;
        for (int i = 0; i < equipSlots.length; i++) {
            if (equipSlots[i] != -1) {
                power += GameScreen2.equips[equipSlots[i]].attack;
            }
        }
    }

    public void sumDefense() {
        armor = baseDefense;
        for (int i = 0; i < equipSlots.length; i++) {
            if (equipSlots[i] != -1) {
                armor += GameScreen2.equips[equipSlots[i]].defense;
            }
        }
    }

    public void sumSpeed() {
        speedTotal = baseSpeed;
        for (int i = 0; i < equipSlots.length; i++) {
            if (equipSlots[i] != -1) {
                speedTotal += GameScreen2.equips[equipSlots[i]].mpBonus;
            }
        }
    }

    public void sumRageGain() {
        rageGain = baseRageGain;
        for (int i = 0; i < equipSlots.length; i++) {
            if (equipSlots[i] != -1) {
                rageGain += GameScreen2.equips[equipSlots[i]].critRate;
            }
        }
    }

    public void sumMaxHp() {
        maxHp = baseMaxHp;
        for (int i = 0; i < equipSlots.length; i++) {
            if (equipSlots[i] != -1) {
                maxHp += GameScreen2.equips[equipSlots[i]].hpBonus;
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
        sumRageGain();
        sumMaxHp();
    }

    /**
     * Full heal and idle reset. It is skipped while isBoss() is true or GameScreen2.peaceMode is
     * 1. With keepPosition false, it also moves the actor to respawnX/respawnY.
     */
    public void returnHome(boolean keepPosition) {
        if (isBoss() || GameScreen2.peaceMode == 1) return;
        gone = false;
        hp = maxHp;
        setAction(0);
        graceTimer = 10;
        if (!keepPosition) {
            posX = respawnX;
            posY = respawnY;
        }
    }

    // The script jump runs once, when the current action or effect ends.
    public void setPendingCallback(ScriptRunner sceneRef, String label) {
        this.script = sceneRef;
        this.label = label;
    }

    /**
     * Fires the pending script jump at most once, then clears it. A handle set on this actor
     * during jumpTo is cleared right after. With no handle, nothing happens.
     */
    public void releaseHandle() {
        if (script != null) {
            script.jumpTo(label);
            script = null;
            label = null;
        }
    }

    public static void clearFrameTables() {
        // Starts at 4, so cache entries for kinds 0 to 3 survive. Other kinds below 21 need
        // reloading before loadFrame.
        for (int i = 4; i < KIND_COUNT; i++) {
            cacheStrips[i] = null;
            cacheFrames[i] = null;
            cacheOffsets[i] = null;
        }
    }
}
