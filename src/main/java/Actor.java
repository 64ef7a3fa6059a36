/**
 * Models one on-screen character: the constructor copies spawn data, sets a per-kind box size and
 * speed, loads per-kind sprite data into static caches shared by every actor of that kind, and
 * optionally loads stats for a level. Each tick, updateAi turns held keys into a pending action,
 * facing and horizontal speed, but only for the actor selected by GameScreen2.playerIndex. A
 * per-kind updater (updateWalker or updateBoss) then runs updatePhysics and syncState, picks a
 * frame and calls move. attack applies randomized damage minus armor, spawns hit effects and
 * damage text, and may start a knockback action. The static specialTimer and cooldowns, and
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
    public byte attackState;
    static boolean attacking;
    /**
     * Hit effects and damage text are placed above posY by fractions of height, so posY works as
     * the actor's bottom edge.
     */
    int posX, posY;
    int homeX, spawnY;
    int hitCooldown;
    int screenY ;
    int frameCol ;
    int animFrame ;
    int bodyHeight ;
    int facing ;//现在朝向
    /**
     * Pending direction; syncState copies it into facing, and updateBoss moves left when facing is
     * 3.
     */
    int actionMode ;
    /**
     * Direction read by updateFacing2; syncState overwrites it with lastPose each tick.
     */
    int currentState ;
    int lastPose ;
    short width, height;//自己长宽
    /**
     * Committed action; it changes only when syncState copies nextActionId into it.
     */
    int state ;//现在动作
    /**
     * Requested action; updateAi compares it with state to tell whether a change is already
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
    short bobAmplitude ;

    boolean flipped;
    int areaId ;
    String name ;
    int depth ;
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
    static byte[][][] cacheShadows = new byte[KIND_COUNT][][];
    /**
     * Horizontal speed taken from input; updatePhysics copies it into fallSpeed.
     */
    public byte dashSpeed;
    /**
     * Vertical velocity: updatePhysics adds bonus each tick and caps it at 15, and knockback sets
     * it negative.
     */
    public byte dy;
    public byte accelX;
    /**
     * Per-tick gravity step added to dy; the constructor sets it to 4.
     */
    public byte bonus;
    /**
     * Both are recomputed by updatePhysics: fallSpeed copies dashSpeed, and minSpeed is dy minus
     * half of bonus.
     */
    public int fallSpeed ;
    public int minSpeed ;
    public byte  flashTimer =0 ;
    public boolean airborne2 = false;
    public boolean blinking = false;
    public int attackRange = 1;
    public int hp;
    public int baseMaxHp;
    public int exp;
    public int expCap;
    public int baseAgility;
    public int attackPower;
    public int baseDefense;
    public int baseSpeed;
    public int power;
    public int armor;
    /**
     * Subtracted from each hit in attack before the doubling for flag.
     */
    public int regen;
    public int chargeTime;
    /**
     * Added to exp on every hit that reaches the kind-0 branch of attack, even when cooldown2
     * later blocks the damage.
     */
    public int rageGain;
    int charRow;
    int attackWindow;
    public int expRemaining;
    public int expToNext;
    public byte[] dirTable = new byte[]{-1, -1, -1};
    public byte[] frameSeq;
    byte[] defaultDirs = new byte[]{0, 0, 0};
    boolean facingLeft;
    boolean finished2, finished;
    short[] hitBoxes = new short[4];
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
     * Forty entries indexed by kind in the constructor, so a kind must be below 40 for that lookup
     * even though the caches hold 45.
     */
    public static short[] ANIM_ALT_IDS = new short[] {
	88, 89, 102, 114, 125, 129, 131, 134, 135, 138,
	90, 91, 92, 93, 94, 95, 97, 98, 99, 100,
	103, 105, 106, 107, 108, 109, 110, 111, 112, 113,
	115, 116, 117, 118, 119, 120, 121, 122, 123, 124
    };
    /**
     * The index of each name is what directionIndex returns: "right" is 1 (MODE_B) and "left" is 3
     * (DIR_LEFT), the two values used for facing.
     */
    public static final String[] DIRECTION_NAMES = new String[] { "up", "right", "down", "left" };
    int dashDistance;
    boolean blocked;
    int tickCount;
    int tickLimit;
    boolean active = true;
    public static final byte PRIORITY_LOW = 0;
    public static final byte PRIORITY_MID = 1;
    public static final byte PRIORITY_HIGH = 2;
    int cooldown2;
    int pauseTimer;
    boolean pendingHit;
    boolean charging;
    /**
     * Shared by every actor: updateBoss counts it down, and while it is positive, kind 0 ignores
     * attack.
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
    static short[] sharedSlots = new short[4];
    int attackRange2 = 40;
    int midRange = 100;
    int farRange = 150;
    int floorY;
    int homeY;
    int stamina = 100;
    static int globalRange = 40;
    /**
     * Entry 0 above zero makes every non-kind-0 hit a doubled one; entry 1 raises expCap by 30 per
     * unit in loadLevel.
     */
    static short[] cooldowns = {0, 0, 0, 0};
    int offsetX;
    int offsetY;
    static byte[][] clipRects = {{0, 0, 94, 97}, {95, 3, 97, 94}};
    boolean triggered = false;
    byte phase = 0;
    int phaseTimer = 0;
    boolean airborne;
    boolean grounded;
    int groundY;
    boolean paused;
    boolean frozen;
    boolean busy = false;
    int targetX;
    int targetY;
    int targetIndex = -1;
    int loopCount;
    static byte[] levelTiers = {0, 1, 2, 3, 3, 3, 3, 3, 3};
    static short[] effectIds = {43, 44, 45, 46, 47, 48, 49, 50};
    public static byte[][] partOffsets = {{0, 8, 0, 0}, {7, 5, -8, 0}, {4, 5, 0, 0}, {4, 5, 0, 0}, {1, 2, 5, -3}, {1, 8, 0, 0},
            {-2, 3, 0, 0}, {1, 1, -1, 0}, {0, 0, -6, 0}, {0, 0, -6, 0}, {0, 0, -6, 0}, {11, 3, -5, 0}, {1, 0, -7, 0},
            {9, 7, 3, 0}, {14, 2, -2, 0}, {2, 2, -3, 0}, {1, 2, 1, 0}, {4, 3, -4, 0}};
    int animTick;
    int comboCount;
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
    public static int directionIndex(String name) {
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
     * and currentState before initKindStats so that updateFacing2 sees the spawn direction.
     */
    public Actor(GameScreen2 world, int characterId, String displayName, int depth,
		 int type, int spawnX, int spawnY, int mode, boolean alive,
		 boolean flipped, int level) {
	this.areaId = characterId;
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
	this.depth = level;
	this.world = world;
	frameIndex = 0;

	// bobAmplitude takes the per-kind ANIM_ALT_IDS entry and is passed straight to
	// Collision.setLayer.
	bobAmplitude = ANIM_ALT_IDS[kind];
	Collision.setLayer(bobAmplitude);

	initKindStats();

	// Each file is loaded only by the first actor of a kind; later actors reuse the static entry.
	// For example, kind 7 loads "c7.dat", "f7.dat" and "s7.dat" once.
	if (cacheStrips[kind] == null) {
	    cacheStrips[kind] = world.loadRoleData("c" + kind + ".dat");
	}
	if (cacheFrames[kind] == null) {
	    cacheFrames[kind] = world.loadRoleCommands("f" + kind + ".dat");
	}
	if (cacheShadows[kind] == null) {
	    cacheShadows[kind] = world.loadRoleData("s" + kind + ".dat");
	}

	bonus = 4;
	charging = false;
	finished2 = false;
	finished = false;
	floorY = spawnX;
	homeY = spawnY;
	// level counts from 1 and the stat tables from 0, so level 3 loads row 2; level 0 keeps the
	// defaults. this.depth already holds level here, and loadLevel passes it to computeGrid.
	if (level > 0) {
	    this.loadLevel(level - 1);
	}
	// Runs after loadLevel so it sees the level's values.
	recomputeStats();
	// Compares kind (not state) with the value 33.
	if (kind == STATE_WAKE) {
	    onLevelStart(spawnX, spawnY);
	}
	pauseTimer = 0;
	cooldown2 = 0;
	animTick = 0;
    }
    /**
     * Fills stats from row level of LevelData.levelStats (five columns) and LevelData.levelLayout
     * (hp, then charRow), refills hp to the new maximum, and clears exp.
     */
    public void loadLevel(int level)
    {
	attackRange = LevelData.levelStats[level][0];
	attackPower = LevelData.levelStats[level][1];
	baseDefense = LevelData.levelStats[level][2];
	baseSpeed = LevelData.levelStats[level][3];
	attackWindow = LevelData.levelStats[level][4];

	charRow = LevelData.levelLayout[level][1];
	hp = baseMaxHp = LevelData.levelLayout[level][0];

	// Example: with cooldowns[1] at 2, the exp cap is 100 + 60 = 160.
	expCap = 100 + cooldowns[1] * 30;
	exp = 0;
	baseAgility = 3;
	expRemaining = 0;

	// attackRange is assigned above, so computeGrid gets the new level's value.
	expToNext = computeGrid(depth, attackRange);
    }
    /**
     * Writes the 16x16 size, speed 6 and attackRange2 40 first, then lets the switch override
     * them.
     */
    public void initKindStats() {
	width = 16;
	height = 16;
	speed = 6;
	attackRange2 = 40;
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
	    attackRange2 = 20;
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
	    attackRange2 = 28;
	    break;
	case 13:
	    width = 45;
	    height = 48;
	    speed = 2;
	    attackRange2 = 100;
	    break;
	case 14:
	    width = 24;
	    height = 47;
	    speed = 4;
	    attackRange2 = 100;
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
	    attackRange2 = 150;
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
	// Keeps facingLeft in step with currentState after construction.
	updateFacing2();
    }
    public void updateFacing2() {
	// kinds below 4 face left on direction 3, the others on direction 1
	if (kind < 4) {
	    facingLeft = currentState == DIR_LEFT;
	} else {
	    facingLeft = currentState == MODE_B;
	}
    }

    /**
     * Reads input only for the living, unblocked actor whose areaId matches
     * GameScreen2.playerIndex while ScriptVars.inputEnabled is on.
     */
    public void updateAi()
    {
	// Action 5 is what refreshAction sets at zero hp, so input is ignored then.
	if (state == 5)
	    return;
	if (hp > 0 && GameScreen2.playerIndex == areaId && !blocked) {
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
			dashDistance = 20;
		    else if (GameScreen.isKeyHeld('2') || GameScreen.isKeyHeld(-1))
			dashDistance = -20;
		    else
			dashDistance = 0;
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
     * Example with bonus 4, starting from a knockback dy of -12: -8, -4, 0, 4, 8, 12, then held at
     * 15 by the cap.
     */
    public void updatePhysics()
    {
	dy += bonus;
	dy = (byte) Math.min(15, dy);
	fallSpeed = dashSpeed;
	// bonus / 2 is integer division, so with bonus 4, minSpeed is dy - 2.
	minSpeed = dy - bonus / 2;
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
     * type1 picks the knockback (0, 1 or 2), flag doubles the damage, and dir sets the knockback
     * sign (true gives +5).
     */
    public void attack(int damage,int type1,boolean flag,boolean dir)
    {
	if ((kind == KIND_ZERO) && (specialTimer > 0))
	    return;
	// While in action 38 a hit always applies damage, ignoring cooldowns, exp gain and knockback.
	if(state==ANIM_DIE)
	{
	    // Example: damage 50 with a roll of 100 stays 50; armor 10 gives 40; flag gives 80. The
	    // Math.max keeps at least 1 before doubling, so a flagged hit does at least 2.
	    damage = damage * ScriptRunner.randomInt(90, 110) / 100;
	    damage = Math.max(1, damage - armor) * (flag ? 2 : 1);
	    GameScreen2.addDamageText(
		flag ? 33 : 59, damage,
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
	if (kind != KIND_ZERO && cooldowns[0] > 0) {
	    flag = true;
	}
	if (kind == KIND_ZERO) {
	    // Example: exp 90 plus rageGain 25 gains one slot and carries 15. Reaching 4 slots is
	    // undone: the count returns to 3 and exp is held at 99.
	    if (exp + rageGain >= 100 && GameScreen2.extraSlots < 4) {
		GameScreen2.extraSlots++;
		exp = exp + rageGain - 100;
		if (GameScreen2.extraSlots == 4) {
		    exp = 99;
		    GameScreen2.extraSlots = 3;
		}
	    } else if (GameScreen2.extraSlots < 4) {
		// Below the threshold, exp grows but never past expCap.
		exp = Math.min(expCap, exp + rageGain);
	    }
	}

	// Damage is applied only when both timers have run out.
	if (cooldown2 <= 0 && pauseTimer <= 0) {
	    // Kind 0 ignores the hit during GameScreen2.inShop or action 36, but has already gained
	    // exp above.
	    if (kind == KIND_ZERO
		&& (GameScreen2.inShop || state == 36)) {
		return;
	    }
	    if (kind == KIND_ZERO) {
		cooldown2 = 12;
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
	    damage = Math.max(1, damage - armor) * (flag ? 2 : 1);
	    GameScreen2.addDamageText(flag ? 33 : 59, damage, posX + width / 2, posY - height - 10);
	    hp = Math.max(0, hp - damage);
	    // these kinds are not knocked back while in these actions
	    if (kind == KIND_A && (state == ANIM_RUN || state == STATE_IDLE_BACK)
		|| kind == STATE_STRIKE && (state == ANIM_RUN || state == STATE_IDLE_BACK || state == STATE_RECOVER)
		|| kind == STATE_FINISH && (state == STATE_RECOVER || state == STATE_IDLE_BACK)
		|| kind == STATE_WALK_BACK && (state == STATE_RECOVER || state == STATE_IDLE_BACK)
		|| kind == STATE_IDLE_ALT && (state == STATE_RECOVER || state == STATE_IDLE_BACK)) {
		// By value, the kinds tested are 7, 4, 5, 6 and 8; they keep the damage but skip knockback
		// and get cooldown2 = 12.
		cooldown2 = 12;
		return;
	    }
	    // Types 1 and 2 always start action 22, with dy -12 or -10. Type 0 does this only if the
	    // actor is already in 22, and otherwise starts action 15. Any other type changes no
	    // action.
	    switch (type1) {
		case 0:
		    if (state == STATE_GUARD) {
			setAction(STATE_GUARD);
			dashSpeed = (byte) (dir ? 5 : -5);
			dy = -12;
		    } else {
			setAction(STATE_DEAD);
		    }
		    break;
		case 1:
		    setAction(STATE_GUARD);
		    dashSpeed = (byte) (dir ? 5 : -5);
		    dy = -12;
		    break;
		case 2:
		    setAction(STATE_GUARD);
		    dashSpeed = (byte) (dir ? 5 : -5);
		    dy = -10;
	    }

	    // These reactions run after the knockback choice above; for kind 4, a roll under 20 picks
	    // action 34 and a roll from 20 to 39 picks action 3.
	    int roll = ScriptRunner.randomInt(0, 100);
	    if (kind == STATE_STRIKE) {
		if (roll < 20) {
		    setAction(STATE_LEAP_ALT);
		} else if (roll < 40) {
		    setAction(STATE_RECOVER);
		}
	    }

	    // Kinds 6 and 8 turn toward GameScreen2.sprites[0], facing DIR_LEFT when they are to its
	    // right, and a roll under 20 also picks action 3.
	    if (kind == STATE_WALK_BACK || kind == STATE_IDLE_ALT) {
		if (posX > GameScreen2.sprites[0].posX) {
		    setFacing(DIR_LEFT);
		} else {
		    setFacing(MODE_B);
		}

		if (roll < 20) {
		    setAction(STATE_RECOVER);
		}
	    }

	    // Kind 7 does nothing more if it is already in action 9.
	    if (kind == KIND_A) {
		if (state == STATE_IDLE_BACK) {
		    return;
		}

		// A new roll: above 70 turns toward sprites[0] and picks action 9, from 51 to 70 turns and
		// picks 3, and 50 or below picks 20.
		roll = ScriptRunner.randomInt(0, 100);
		if (roll > 50) {
		    if (posX > GameScreen2.sprites[0].posX) {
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
		    if (posX > GameScreen2.sprites[0].posX) {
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
     * Restores the idle action 0 for a living actor, or action 5, which updateAi treats as out of
     * play.
     */
    public void refreshAction() {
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
	    // passes to move unsigned, whatever the facing.
	    frameData = new byte[]{4, 5, 6, 7, 8, 9, 10, 11};
	    frame = frameData[frameIndex];
	    move(speed, 10);
	    if (++frameIndex >= frameData.length) {
		frameIndex = 0;
	    }
	    break;
	case 2:
	    // Frame 35 while rising or at the top (dy ≤ 0), and 37 once falling; the airborne actions
	    // pass minSpeed to move instead of 10.
	    frame = dy <= 0 ? 35 : 37;
	    if (GameScreen2.playerIndex == areaId && !blocked && !airborne) {
		move(speed, minSpeed);
		break;
	    }
	    move(speed, minSpeed);
	    break;
	case 4:
	    frame = 37;
	    move(speed, 10);
	    break;
	case 33:
	    frame = 35;
	    move(speed, minSpeed);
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
	    move(facing == 3 ? -speed : speed, 10);
	    if (++frameIndex >= frameData.length) {
		frameIndex = 0;
	    }
	    // specialTimer is static, so this countdown is shared with every actor. Once it reaches 0,
	    // each tick sets action 0 and clears GameScreen2.inShop.
	    if (specialTimer > 0) {
		specialTimer--;
	    }
	    if (specialTimer == 0) {
		setAction(0);
		GameScreen2.inShop = false;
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
		GameScreen2.inShop = false;
	    }
	    if (GameScreen2.playerIndex == areaId && !blocked && !airborne) {
		move(facing == 3 ? -speed : speed, minSpeed);
		break;
	    }
	    move(facing == 3 ? -speed : speed, minSpeed);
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
		GameScreen2.inShop = false;
	    }
	    move(facing == 3 ? -speed : speed, 10);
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
		GameScreen2.inShop = false;
	    }
	    move(facing == 3 ? -speed : speed, minSpeed);
	    break;
	case 40:
	    frameData = new byte[]{31, 32, 33, 34, 31, 32, 33, 34};
	    frame = frameData[frameIndex];
	    // Example with speed 2: moves +4 while specialTimer is above 8, then -4 until it reaches
	    // 0.
	    move(specialTimer > 8 ? speed * 2 : -speed * 2, 10);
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
	    move(0, 10);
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
	    // dealing twice sprites[0].power.
	    if (specialTimer == 70) {
		GameScreen2.spawnProjectile(GameScreen2.projectiles, 3, posX + width / 2, posY - 34 + 5, 10, 0, GameScreen2.sprites[0].power * 2);
		GameScreen2.spawnProjectile(GameScreen2.projectiles, 3, posX + width / 2, posY - 34 + 5, -10, 0, GameScreen2.sprites[0].power * 2);
		GameScreen2.spawnProjectile(GameScreen2.projectiles, 3, posX + width / 2, posY - 34 - 22 + 5, 10, 0, GameScreen2.sprites[0].power * 2);
		GameScreen2.spawnProjectile(GameScreen2.projectiles, 3, posX + width / 2, posY - 34 - 22 + 5, -10, 0, GameScreen2.sprites[0].power * 2);
	    }
	    // At 60, two type-18 projectiles leave at (±10, -10) carrying attackPower.
	    if (specialTimer == 60) {
		GameScreen2.spawnProjectile(GameScreen2.projectiles, 18, posX, posY, 10, -10, attackPower);
		GameScreen2.spawnProjectile(GameScreen2.projectiles, 18, posX, posY, -10, -10, attackPower);
	    }
	    // The countdown stops at 40, so each value from 100 to 41 is seen once before the end
	    // check below.
	    if (specialTimer > 40) {
		specialTimer--;
	    }
	    if (specialTimer == 40) {
		setAction(0);
		endSpecial();
		GameScreen2.inShop = false;
	    }
	    break;
	default:
	    break;
	}
    }
}
