/*
 * Holds the play state of one stage, most of it in static fields shared by every method. update
 * advances a frame: script tick, actors and summons, effect movement, attack boxes, effect
 * collisions, pickups and the camera. paint then queues the map, actors, effects, sprites,
 * numbers, HUD and overlays through Collision at numbered layers. A stage switch starts in
 * startStage, which snapshots the player; handleStateChange then steps a counter over several
 * calls to clear the queues, load the scene, NPCs and map, and restore the snapshot. Effects,
 * sprites, numbers, drops and pickups are Vectors of int arrays that their draw methods advance
 * and remove, and the bag is a fixed 40-row table.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance owns the map canvas and the three summon actors. Nearly everything else is static,
 * so static methods and other classes read and write the same state through the class.
 */
public final class GameScreen2 {
	
	/**
	 * Taken from GameScreen.instance in the constructor and used only at loader step 10 to reload
	 * a pending save slot.
	 */
	GameScreen midlet;
	
	/**
	 * The 240x320 stage map. It supplies the tile tests used by moveObject, the map name and file,
	 * the object list for checkNpcHit, and the camera update.
	 */
	GameMap canvas;
	public static boolean paused = false;	//是否暂停
	
	/**
	 * Player-side effect records, each an int[10] from addEffect: kind, x, y, width, height, dx,
	 * dy, frame counter, damage and a trailing 0. checkCollisions tests them only against enemies.
	 */
	static Vector effects = new Vector();
	/**
	 * Enemy-side effect records with the same layout as effects. checkCollisions tests them only
	 * against the player, and some kinds are removed on contact.
	 */
	static Vector hitEffects = new Vector();
	
	/**
	 * Current scene number. Scene 0, like script mode, lets effects move and collide. It is copied
	 * from nextState at loader step 15 and is also read by the coin, swing and prompt-spot
	 * drawing.
	 */
	static int state;
	/**
	 * Scene queued by startStage. It takes effect only when handleStateChange reaches step 15 with
	 * needLoad set.
	 */
	static int nextState;
	static int gold;		/** 当前游戏币数 */
	
	public static final int DEFAULT_LIMIT = 10;
	/**
	 * Follow point passed to canvas.updateCamera: the player's horizontal centre, and cameraY
	 * below is the player's posY. Neither changes while cameraFixed is true.
	 */
	public static int cameraX;
	public static int cameraY;
	static boolean cameraFixed = false;
	
	/**
	 * While above 0, paint fills the view with a shape instead of drawing the map, and update runs
	 * only actors[0]. update lowers it by one per call.
	 */
	static int shakeTimer;
	/**
	 * Set to 5 when a critical player hit connects, and cleared at loader step 1.
	 */
	static int blackoutFrames;
	
	//效果
	static final byte BAG_EQUIP = 0;
	static final byte BAG_ITEM = 1;
	static int peaceMode;
	/**
	 * Cleared to 0 when a stage needs its dialog gate: update then sets inDialog in scenes 56, 58
	 * and 60, and updateSwinging does nothing. Loader step 1 sets it to 1, and so does paint in
	 * scene 14 once script flag 0x10 is 1.
	 */
	static int stageFlag;
	
	static int phase;
	static int fightFlag, firstIn, weaponType;
	/**
	 * Each row is {type, index, count}. Only the first bagCount rows are live, and a row whose
	 * count is 0 is treated as free.
	 */
	static short[][] bagTable = new short[40][3];
	static Random random =new Random();
	/**
	 * Number of live rows at the front of bagTable. addToBag writes the next row at this index, so
	 * the code relies on isBagFull stopping it at 40.
	 */
	static int bagCount;
	
	/**
	 * Replaced as a whole by loadNpcs on every scene load. Some methods address the player as
	 * actors[0] and others as actors[playerIndex].
	 */
	static Actor[] actors;	//人物
	static int playerIndex; 
	static Actor summon0, summon1, summon2;
	static boolean gameVisible = true;
	
	static byte defaultCounter = 20;
	
	/**
	 * Counts successful removeTask calls. reset sets it back to 0.
	 */
	static int removedCount;
	/**
	 * One row per line of /tasks.txt, split on spaces. Column 0 is the task name that
	 * findTaskIndex compares against.
	 */
	static String[][] taskTable;
	
	/**
	 * Active task indices into taskTable, stored as decimal strings and parsed back with
	 * Integer.parseInt.
	 */
	static Vector taskIds = new Vector();
	
	/**
	 * Direction of the letterbox bars: positive opens them, negative closes them, 0 holds them.
	 * updateFilmBars sets it to 0 when a bar reaches a limit.
	 */
	static int filmBarSpeed;
	
	/**
	 * Current bar height in pixels, kept within 0..FILM_BAR_MAX by updateFilmBars and reset to 0
	 * at loader step 1.
	 */
	int filmBarHeight;
	
	final static int FILM_BAR_MAX = 45;
	/**
	 * Fired at most once by clearPendingCallback, which runs when the film bars stop or a key
	 * prompt is dismissed.
	 */
	static ScriptRunner pendingCallback;	//脚本执行
	static String pendingArg;	//参数
	/**
	 * A pending player placement. A value of -1 in x, y or dir means there is none.
	 * applyPendingPosition uses it at loader step 20, and only reset clears it.
	 */
	static int targetX = -1;
	static int targetY = -1;
	static int targetDir = -1;
	static boolean targetActive;
	/**
	 * Start of the player snapshot written by capturePlayerState and restored by applyPlayerState
	 * after the next scene's actors are built.
	 */
	static int savedLevel = -1;
	static int savedBaseMaxHp;
	static int savedExpCap;
	static int savedHp;
	static int savedExp;
	static int savedAtk;
	static int savedDef;
	static int savedSpeed;
	static int savedLevelExp;
	static int savedExpToNext;
	/**
	 * After a capture this holds the same array object as the player's equipSlots rather than a
	 * copy, so changes through either reference are seen by both; savedSummons works the same way.
	 */
	static byte[] savedEquip = new byte[3];	//物品
	static byte[] savedSummons;
	/**
	 * Set by startStage and reset and consumed at loader step 15, so the scene and NPCs load once
	 * per switch however many times the loader runs.
	 */
	static boolean needLoad;
	
	public static final byte KIND_0 = 0;
	public static final byte KIND_1 = 1;
	public static final byte KIND_2 = 2;
	public static final byte KIND_3 = 3;
	public static final byte KIND_4 = 4;
	public static final byte KIND_5 = 5;
	public static final byte KIND_6 = 6;
	public static final byte KIND_7 = 7;
	public static final byte KIND_8 = 8;
	
	//效果类型
	public static final byte EVT_1 = 1;
	public static final byte EVT_2 = 2;
	public static final byte EVT_3 = 3;
	public static final byte EVT_4 = 4;
	public static final byte EVT_6 = 6;
	public static final byte EVT_7 = 7;
	public static final byte EVT_8 = 8;
	public static final byte EVT_9 = 9;
	public static final byte EVT_10 = 10;
	public static final byte EVT_11 = 11;
	public static final byte EVT_12 = 12;
	public static final byte EVT_13 = 13;
	public static final byte EVT_14 = 14;
	public static final byte EVT_15 = 15;
	public static final byte EVT_16 = 16;
	public static final byte EVT_17 = 17;
	public static final byte EVT_18 = 18;
	public static final byte EVT_19 = 19;
	public static final byte EVT_20 = 20;
	public static final byte EVT_21 = 21;
	public static final byte EVT_22 = 22;
	public static final byte EVT_23 = 23;
	public static final byte EVT_24 = 24;
	public static final byte EVT_25 = 25;
	
	/**
	 * Set to 1 when a kind-4 hit effect overlaps the player; the effect itself stays in the list.
	 * reset sets it back to 0.
	 */
	static int hitFlag;
	
	/**
	 * Arguments of the last accepted triggerAction, stored in call order just before the player
	 * enters action 28.
	 */
	static int triggerX;
	static int triggerY;
	static int triggerArg;
	static int triggerFlag;
	
	/**
	 * Slide frame of the map-name label. Loader step 1 resets it so the label slides in again on
	 * each stage.
	 */
	byte mapNameSlideFrame;
	
	/**
	 * Floating gold texts as int[5] {kind, amount, x, y, progress}. drawFloatTexts advances them
	 * and removes each after NUMBER_OFFSETS_Y.length frames.
	 */
	static Vector floatTexts = new Vector();
	/**
	 * Damage numbers as int[5] {image id, value, x, y, progress}. The first slot is passed
	 * straight to Collision as the digit strip image.
	 */
	static Vector damageNumbers = new Vector();
	/**
	 * Ground drops as int[7] {type, typeNum, x, y, dx, dy, age}. Type 0 is equipment, 1 an item
	 * and 2 coins, where typeNum is the gold amount.
	 */
	static Vector dropItems = new Vector();
	/**
	 * Added to a drop's vertical speed every frame, and the sum is capped at 15, in drawDrops.
	 */
	static final byte FALL_STEP = 12;
	
	static final byte MODE_0 = 0;
	static final byte MODE_1 = 1;
	static final byte MODE_2 = 2;
	
	/**
	 * Set by moveObject at the start of each move and cleared when the object lands on a floor.
	 * Landing zeroes the object's horizontal speed.
	 */
	boolean stillFalling;
	/**
	 * Pickup animations as int[5] {type, typeNum, x, y, frame}, added when checkPickups collects a
	 * drop.
	 */
	static Vector pickupList = new Vector();
	/**
	 * Per-frame lift, indexed by animation frame, for collected pickups and stage coins. The
	 * length (6) is the animation's lifetime.
	 */
	byte[] riseOffsets = { 0, -8, -16, -24, -24, -24 };
	/**
	 * Rows of {x, y, w, h} inside image 65 that drawHud cuts its frame, bars, gauge, pips and
	 * segments from.
	 */
	int[][] hudLayout = { { 0, 0, 109, 35 }, { 7, 35, 102, 5 }, { 7, 41, 32, 3 }, { 0, 35, 6, 15 }, { 74, 41, 2, 3 },
			{ 88, 40, 21, 10 }, { 88, 40, 11, 10 }, { 7, 35, 33, 5 }, { 7, 68, 15, 5 } };
	static int[][] valueRanges = { { 100, 200 }, { 199, 299 } };
	/**
	 * Number of 5-px-spaced pips drawHud draws. 0 or less draws none.
	 */
	static int rageCharges = 0;
	/**
	 * Loader step used by handleStateChange. It rises by one per call and returns to 0 at step 50.
	 */
	int stepCounter = 0;
	/**
	 * While true, handleKey sends keys to onDialogKey instead of the normal handler, unless a
	 * script message panel is open.
	 */
	static boolean inDialog = false;
	static boolean specialAttackActive = false;
	
	//动画类型
	public static final byte SPRITE_0 = 0;
	public static final byte SPRITE_1 = 1;
	public static final byte SPRITE_2 = 2;
	public static final byte SPRITE_3 = 3;
	public static final byte SPRITE_4 = 4;
	public static final byte SPRITE_5 = 5;
	public static final byte SPRITE_6 = 6;
	public static final byte SPRITE_7 = 7;
	public static final byte SPRITE_8 = 8;
	public static final byte SPRITE_9 = 9;
	public static final byte SPRITE_10 = 10;
	public static final byte SPRITE_11 = 11;
	public static final byte SPRITE_12 = 12;
	public static final byte SPRITE_13 = 13;
	public static final byte SPRITE_14 = 14;
	public static final byte SPRITE_15 = 15;
	public static final byte SPRITE_16 = 16;
	public static final byte SPRITE_17 = 17;
	public static final byte SPRITE_18 = 18;
	
	/**
	 * Cleared for every sprite record in drawSprites and set only by kind 0, which makes the
	 * shared draw path use drawComposite instead of drawFrame.
	 */
	public static boolean useRoleFrame;
	static byte pendingKind = 0;
	/**
	 * Short animations as int[5] {x, y, frame position, kind, side} from addSprite. drawSprites
	 * draws and removes them.
	 */
	public static Vector spriteQueue = new Vector();
	
	public static final byte SLOT_0 = 0;
	public static final byte SLOT_1 = 1;
	public static final byte SLOT_2 = 2;
	public static final byte SLOT_3 = 3;
	public static final byte SLOT_4 = 4;
	
	/**
	 * Filled by loadItems and loadEquips. A drop or bag row's typeNum indexes into these arrays.
	 */
	public static Goods[] items;
	public static Equipment[] equips;
	/**
	 * Id of the key prompt on screen, or -1 for none. handleKeyPrompt clears it when a matching
	 * key arrives, and loader step 1 clears it too.
	 */
	static int keyPromptId = -1;
	static String hintText;
	/**
	 * hintHeight is 25 px per started block of 10 characters, set by setHint. checkAttacks also
	 * lifts damage numbers by it.
	 */
	static boolean hintVisible;
	static int hintHeight;
	
	static final byte PICK_0 = 0;
	static final byte PICK_1 = 1;
	static final byte PICK_2 = 2;
	
	/**
	 * Index, within the current swing set, of the last platform checkSwingLanding touched.
	 */
	static int swingPlatformIndex = -1;
	/**
	 * Index into canvas.objects of the last quest object checkNpcHit touched, with questOffset set
	 * to that object's y minus 28. Loader step 1 sets questIndex back to -1.
	 */
	static int questIndex = -1;
	static int questOffset = 0;
	
	/**
	 * GameScreen.instance must exist before construction. Each construction replaces the static
	 * summon0..summon2 with new actors parked off-screen at (-100, -100).
	 */
	public GameScreen2() {
		questIndex=-1;
		
		midlet = GameScreen.instance;
		canvas = new GameMap(240, 320);	// 创建子游戏画布
		summon0 = new Actor(this, 100, "唐僧", 0, 1, -100, -100, 1, false, true, 0);
		summon1 = new Actor(this, 100, "沙僧", 0, 3, -100, -100, 1, false, true, 0);
		summon2 = new Actor(this, 100, "八戒", 0, 2, -100, -100, 1, false, true, 0);
	}
	
	/**
	 * Returns false only when isBagFull reports the table full with no row to merge into. Type 0
	 * always takes a new row with count 1 and ignores countNum. Type 1 adds countNum to an
	 * existing live row with the same index, or takes a new row. Other types change nothing but
	 * still return true.
	 */
	public static boolean addToBag(int type, int index, int countNum) {
		// isBagFull reports full only at 40 live rows, so below that a new row can always be
		// written at index bagCount.
		if(isBagFull(type, index))
			return false;
		switch (type) {
		case BAG_EQUIP:
			// Equipment never stacks: each piece gets its own row with quantity 1.
			bagTable[bagCount][0] = (short)type;
			bagTable[bagCount][1] = (short)index;
			bagTable[bagCount][2] = 1;
			bagCount++;
			break;
		case BAG_ITEM:
			for (int i = 0; i < bagCount; i++) {
				// Rows with count 0 are skipped, so a freed row is filled with a new entry instead
				// of being merged into.
				if (bagTable[i][2] > 0 && bagTable[i][0] == type && bagTable[i][1] == index) {
					// The compound += narrows the sum back to short, so a total past 32767 wraps
					// to a negative value.
					bagTable[i][2] += countNum;
					return true;
				}
			}
			bagTable[bagCount][0] = (short) type;
			bagTable[bagCount][1] = (short) index;
			bagTable[bagCount][2] = (short) countNum;
			bagCount++;
			break;
		default: 
			break;
		}
		return true;
	}
	
	/**
	 * Takes count from the first live row matching type and index, clamped at 0. The second pass
	 * copies the row after a zero row down and zeroes the copied row's count, so a single freed
	 * row moves one slot toward the end on each step. bagCount drops by at most one per call,
	 * even if the first pass found no match.
	 */
	public static void removeFromBag(int type, int index, int count) {
		for (int i = 0; i < bagCount; i++) {
			if (bagTable[i][2] > 0 && bagTable[i][0] == type&& bagTable[i][1] == index) {
				// Only the first matching live row is reduced. Asking for more than it holds
				// empties it, because the next line clamps at 0.
				bagTable[i][2] -= count;
				bagTable[i][2] = (short) Math.max(0, bagTable[i][2]);
				break;
			}
		}
		int mergeCount = 0;
		// Example with rows A(2), B(1), C(3) and removing 1 of B: B becomes 0; at i=1, C is copied
		// into slot 1 and slot 2's count is zeroed; at i=2 the row is last, so nothing is copied;
		// bagCount goes from 3 to 2, leaving A(2), C(3).
		for (int i = 0; i < bagCount; i++) {
			if (bagTable[i][2] == 0) {
				mergeCount = 1;
				if (i < bagCount - 1) {
					bagTable[i][0] = bagTable[i + 1][0];
					bagTable[i][1] = bagTable[i + 1][1];
					bagTable[i][2] = bagTable[i + 1][2];
					
					bagTable[i + 1][2] = 0;
				}
			}
		}
		bagCount -= mergeCount;
	}
	
	/**
	 * count is used as the row number, not a quantity. The row is written with quantity 1 and
	 * bagCount is not changed.
	 */
	public static void setBagRow(int type, int index, int count) {
		bagTable[count][0] = (short) type;
		bagTable[count][1] = (short) index;
		bagTable[count][2] = 1;
	}
	
	/**
	 * Scans all 40 rows, including rows past bagCount, and returns the count of the first row
	 * that matches, even when that count is 0. Returns 0 when nothing matches.
	 */
	public static int getBagCount(int type, int index) {
		for (int j = 0; j < bagTable.length; j++) {
			if (bagTable[j][0] == type && bagTable[j][1] == index) {
				return bagTable[j][2];
			}
		}
		return 0;
	}
	
	/**
	 * Adds 1 when any of the player's equipment slots holds index (the break stops at the first
	 * match), plus the count of the first matching equipment row in the bag. Equipment rows are
	 * written with count 1, so the result is 0, 1 or 2.
	 */
	public static int countEquip(int index) {
		int count = 0;
		for (int i = 0; i < actors[0].equipSlots.length; i++) {
			if (actors[0].equipSlots[i] == index) {
				count++;
				break;
			}
		}
		count += getBagCount(0, index);
		return count;
	}
	/**
	 * Reads /tasks.txt with one task per line. Each row is replaced by whatever splitTokens
	 * returns for that line, so the initial width of 2 does not limit the row length.
	 */
	public static void loadTasks() {
		String[] lines = ScriptRunner.splitTokens(ScriptVars.readText("/tasks.txt"), "\n");
		taskTable = new String[lines.length][2];
		for (int i = 0; i < taskTable.length; i++) {
			taskTable[i] = ScriptRunner.splitTokens(lines[i], " ");
		}
	}
	
	/**
	 * Returns the first row whose column 0 equals taskName exactly, or -1. loadTasks must run
	 * first so taskTable is not null.
	 */
	public static int findTaskIndex(String taskName) {
		for (int i = 0; i < taskTable.length; i++) {
			if (taskName.equals(taskTable[i][0])) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * Unknown names are ignored. A known task can be added more than once, which gives duplicate
	 * entries in taskIds.
	 */
	public static void addTask(String taskName) {
		int index = findTaskIndex(taskName);
		if (index != -1) {
			taskIds.addElement("" + index);
		}
	}
	
	/**
	 * Removes only the first entry for the task. An unknown name gives -1, which matches no stored
	 * index, so nothing changes and removedCount stays the same.
	 */
	public static void removeTask(String taskName) {
		int index = findTaskIndex(taskName);
		for (int i = 0; i < taskIds.size(); i++) {
			if (Integer.parseInt(taskIds.elementAt(i).toString()) == index) {
				taskIds.removeElementAt(i);
				removedCount++;
				break;
			}
		}
	}
	
	/**
	 * Returns null rather than an empty array when no tasks are active, so callers must check for
	 * null.
	 */
	public static int[] getTaskIds() {
		if (taskIds.isEmpty()) {
			return null;
		}
		int[] ids = new int[taskIds.size()];
		for (int i = 0; i < taskIds.size(); i++) {
			ids[i] = Integer.parseInt(taskIds.elementAt(i).toString());
		}
		return ids;
	}
	
	/**
	 * Moves the two letterbox bars 9 px per unit of filmBarSpeed each frame, clamped to 0..FILM_BAR_MAX
	 * (45). Reaching either end stops the motion and fires the pending script jump once. For
	 * example, filmBarSpeed 1 reaches 45 on the 5th frame (9, 18, 27, 36, 45).
	 */
	public void updateFilmBars() {
		
		// Landing exactly on 0 or 45 does not trigger the clamp. The stop and callback come on the
		// next frame, when the sum passes the limit: speed 1 shows 45 on frame 5 and fires on
		// frame 6, and speed -1 from 45 fires on the frame after reaching 0.
		filmBarHeight += filmBarSpeed * 9;
		if (filmBarHeight < 0) {
			filmBarHeight = 0;
			filmBarSpeed = 0;
			
			clearPendingCallback();
		} else if (filmBarHeight > FILM_BAR_MAX) {
			filmBarHeight = FILM_BAR_MAX;
			filmBarSpeed = 0;
			clearPendingCallback();
		}
		// The top bar hangs down from the camera top and the bottom bar sits at camera y + 320,
		// both filmBarHeight px tall, on layer 4999 so they cover the scene.
		Collision.addShape((byte) 1, 
				GameMap.cameraX, 
				GameMap.cameraY, 
				240, filmBarHeight, true, 0x14, 0, 4999);
		Collision.addShape((byte) 1, 
				GameMap.cameraX, 
				GameMap.cameraY + 320, 
				240, filmBarHeight, true, 0x24, 0, 4999);
	}
	/**
	 * Replaces any earlier callback without firing it.
	 */
	public static void setPendingCallback(ScriptRunner callback, 
			String label) {
		pendingCallback = callback;
		pendingArg = label;
	}
	/**
	 * The fields are nulled after the jump, so calling this again does nothing until
	 * setPendingCallback stores a new target.
	 */
	public static void clearPendingCallback() {
		if (pendingCallback != null) {
			pendingCallback.jumpTo(pendingArg);
			pendingCallback = null;
			pendingArg = null;
		}
	}
	
	/**
	 * Any of x, y or dir set to -1 disables the placement, because applyPendingPosition requires
	 * all three.
	 */
	public static void setTarget(int x, int y, int dir, boolean active) {
		targetX = x;
		targetY = y;
		targetDir = dir;
		targetActive = active;
	}
	/**
	 * Restores the values taken by capturePlayerState; savedLevel is attackRange, the player's
	 * level. A savedLevel of -1 means nothing has been captured yet.
	 */
	public void applyPlayerState() {
		if (savedLevel == -1) {
			return;
		}
		// Runs at loader step 15 right after loadNpcs, so actors[0] is the freshly built player of
		// the new scene.
		Actor actor = actors[0];
		actor.attackRange = savedLevel;
		actor.baseMaxHp = savedBaseMaxHp;
		actor.expCap = savedExpCap;
		actor.attackPower = savedAtk;
		actor.baseDefense = savedDef;
		actor.baseSpeed = savedSpeed;
		actor.levelExp = savedLevelExp;
		actor.expToNext = savedExpToNext;
		actor.equipSlots = savedEquip;
		actor.summons = savedSummons;
		// hp and exp are written after recomputeStats so the recalculation cannot overwrite the values
		// carried over from the last stage.
		actor.recomputeStats();

		actor.hp = savedHp;
		actor.exp = savedExp;
	}
	/**
	 * Called from startStage before the loader rebuilds actors. After it runs, savedLevel is the
	 * player's attackRange, so a normal level marks the snapshot as valid.
	 */
	public static void capturePlayerState() {
		Actor player = actors[0];
		savedLevel = player.attackRange;
		savedBaseMaxHp = player.baseMaxHp;
		savedExpCap = player.expCap;
		savedHp = player.hp;
		savedExp = player.exp;
		savedAtk = player.attackPower;
		savedDef = player.baseDefense;
		savedSpeed = player.baseSpeed;
		savedLevelExp = player.levelExp;
		savedExpToNext = player.expToNext;
		savedEquip = player.equipSlots;
		savedSummons = player.summons;
	}
	/**
	 * Puts the player in action 0 and switches GameScreen to state 15. The scene itself changes
	 * later, when handleStateChange reaches step 15 and copies nextState into state.
	 */
	public static void startStage(int state) {
		actors[playerIndex].setAction(0);
		GameScreen.setState((byte) 15);
		needLoad = true;
		nextState = state;
		capturePlayerState();
	}
	
	public void handleKeyRelease(int key) {
		actors[playerIndex].onKeyReleased(key);
	}
	
	//按键
	public void handleKey(int key) {
		if (GameMap.mapReady) {
			actors[playerIndex].moveOnMap(key);
		}
		
		if(ScriptRunner.messagePanelOpen){
			actors[playerIndex].onScriptKey(key);
		} else if(inDialog||specialAttackActive){
			actors[playerIndex].onDialogKey(key);
		} else{
			actors[playerIndex].onKeyPressed(key);
		}
		
	}
	
	
	//动画
	public static void addEffect(Vector list, int kind, int x, int y, int dx, 
			int dy, int extra) {
		int w = 0;
		int h = 0;
		switch (kind) {
		case 1:
			w = 44;
			h = 32;
			break;
		case 2:
			w = 24;
			h = 13;
			break;
		case 3:
			w = 54;
			h = 70;
			break;
		case 4:
			w = 84;
			h = 16;
			break;
		case 6:
			w = 18;
			h = 30;
			break;
		case 7:
			w = 30;
			h = 30;
			break;
		case 8: 
			w = 52;
			h = 52;
			break;
		case 9:
			w = 63;
			h = 70;
			break;
		case 10:
			w = 33;
			h = 34;
			break;
		case 11:
			w = 39;
			h = 40;
			break;
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
			w = 34;
			h = 34;
			break;
		case 17:
			w = 20;
			h = 80;
			break;
		case 18:
			w = 36;
			h = 26;
			break;
		case 23:
			w = 44;
			h = 9;
			break;
		case 25:
			w = 33;
			h = 33;
			break;
		}
		// Slot 7 is the frame counter drawEffects advances, and slot 8 is the damage value
		// checkCollisions passes to takeHit.
		list.addElement(new int[] { 
			kind, x, y, w, h, dx, dy, 
			0, 
			extra, 
			0 });
	}
	
	/**
	 * Kind 8 bounces inside the view. Past the right limit (camera x plus view width minus its
	 * width) or the left edge, dx is reversed and x steps back by its width; for example, with
	 * camera 0, view 240 and width 52 it turns once x exceeds 188. Vertically it turns between
	 * camera top plus its height and the view bottom.
	 */
	public void moveEffects(Vector list) {
		for (int i = list.size() - 1; i >= 0; i--) {
			int[] effect = (int[]) list.elementAt(i);
			if (effect[0] == 8) {
				if (effect[1] > GameMap.cameraX 
						+ GameMap.viewWidth - effect[3] 
						|| effect[1] < GameMap.cameraX) {
					effect[5] = -effect[5];
					if (effect[1] > GameMap.cameraX 
							+ GameMap.viewWidth - effect[3]) {
						effect[1] -= effect[3];
					} else {
						effect[1] += effect[3];
					}
				}
				if (effect[2] > GameMap.cameraY + GameMap.viewHeight 
						|| effect[2] < GameMap.cameraY + effect[4]) {
					effect[6] = -effect[6];
					if (effect[2] > GameMap.cameraY + GameMap.viewHeight) {
						effect[2] -= effect[4];
					} else {
						effect[2] += effect[4];
					}
				}
			}
			// Records move only in script mode or scene 0. Otherwise they stay in place, although
			// kind 8 can still bounce.
			if (ScriptVars.running 
					|| state == 0) {
				effect[1] += effect[5];
				effect[2] += effect[6];
			}
		}
	}
	/**
	 * Integer square root by Newton's method on i·10000, stopping once the guess stops falling.
	 * Dividing by 100 gives the root. For example, sqrt(25): 250000 converges to 500, and 500 /
	 * 100 = 5. Zero and negatives return 0. i above about 214748 overflows i·10000. The first
	 * guess is i·10000 itself, never below the root, so the guesses fall to it.
	 */
	public static final int sqrt(int i) {
		if (i > 0) {
			int x0 = i * 10000;
			int x1 = x0;
			do {
				int x2 = x1;
				x1 = (x0 / x2 + x1) >> 1;
				if (x1 >= x2) {
					return x2 / 100;
				}
			} while (true);
		}
		return 0;
	}
	/**
	 * Draws one frame of each effect and advances effect[7]. The loop runs backwards so removing the
	 * current element does not skip any record. Each kind has its own lifetime limit.
	 */
	public void drawEffects(Vector list, int layer) {
		for (int i = list.size() - 1; i >= 0; i--) {
			int[] effect = (int[]) list.elementAt(i);
			switch (effect[0]) {
			case 1:
				{
					// Kind 1 plays six entries alternating frames 0 and 1 and is removed after the
					// sixth draw. Moving right (dx > 0) flips the frame and picks offset column 1.
					byte[] sequence = { 
						0, 1, 0, 
						1, 0, 1 };
					int flip = (effect[5] > 0 ? 1 : 0);
					byte index = sequence[effect[7]];
					Collision.drawFrame(269, 
							effect[1] - LevelTable.effect1Offsets[index][flip != 0 ? 1 : 0], 
							effect[2] + LevelTable.effect1Offsets[index][3], 
							LevelTable.effect1Frames[index], 
							0x24, 
							(byte)(flip != 0 ? 1 : 0), 
							layer);
					if (++effect[7] >= sequence.length) {
						list.removeElementAt(i);
					}
					break;
				}
			case 2:
				{
					// Kind 2 is a single image shifted 12 px left and 6 px down, kept for 10
					// frames.
					int flip = (effect[5] > 0 ? 1 : 0);
					Collision.drawImage(270, 
							effect[1] - 12, 
							effect[2] + 6, 
							0x24, 
							(byte)(flip != 0 ? 1 : 0), 
							layer );
					if (++effect[7] >= 10) {
						list.removeElementAt(i);
					}
				}
				break;
			case 3:
				{
					// Kind 3 cycles frames 0, 1, 2 for up to 100 frames. It is removed at once
					// when play leaves both script mode and scene 0.
					byte[] sequence = {
						0, 1, 2
					};
					int flip = (effect[5] > 0 ? 1 : 0);
					byte index = sequence[effect[7] % sequence.length];
					Collision.drawFrame(283, 
							effect[1] 
								- LevelTable.effect3Offsets[index][flip != 0 ? 1 : 0], 
							effect[2] + LevelTable.effect3Offsets[index][3], 
							LevelTable.effect3Frames[index], 
							0x24, 
							(byte)(flip != 0 ? 1 : 0), 
							layer);
					if (++effect[7] >= 100 
							|| (!ScriptVars.running 
									&& state != 0)) {
						list.removeElementAt(i);
					}
				}
				break;
				
			// Kind 7 holds its last frame from counter 3 onward. At 20 it leaves a kind-5 sprite
			// at its position and disappears.
			case EVT_7:
				{
					byte[] sequence = {
						0, 1, 2, 3
					};
					int flip = (effect[5] > 0 ? 1 : 0);
					byte index = sequence[Math.min(effect[7], sequence.length - 1)];
					Collision.drawFrame(267, 
							effect[1] 
								- LevelTable.effect7Offsets[index][flip != 0 ? 1 : 0], 
							effect[2] + LevelTable.effect7Offsets[index][3], 
							LevelTable.effect7Frames[index], 
							0x24, 
							(byte)(flip != 0 ? 1 : 0), 
							layer);
					if (++effect[7] >= 20) {
						addSprite(
								effect[1], 
								effect[2], 5, 0);
						list.removeElementAt(i);
					}
				}
				break;
			// Kind 8 lasts up to 300 frames but is removed on any frame without a running script,
			// so scene 0 does not keep it, unlike kind 3.
			case EVT_8:
				{
					byte[] sequence = {
						0, 1, 2, 3
					};
					byte index = sequence[Math.min(effect[7], sequence.length - 1)];
					Collision.drawFrame(5,
							effect[1],
							effect[2], 
							LevelTable.effect8Frames[index], 
							0x24, 
							(byte) 0, 
							layer);
					if (++effect[7] >= 300 
							|| !ScriptVars.running) {
						list.removeElementAt(i);
					}
				}
				break;
			// Kind 9 uses only the vertical offset, so its x is not adjusted for facing. It lasts
			// 30 frames.
			case 9:
				{
					byte[] sequence = {
						0, 1, 2
					};
					int flip = (effect[5] > 0 ? 1 : 0);
					byte index = sequence[Math.min(effect[7], sequence.length - 1)];
					Collision.drawFrame(126,
							effect[1],
							effect[2]
								+ LevelTable.effect9Offsets[index][3], 
							LevelTable.effect9Frames[index], 
							0x24, 
							(byte)(flip != 0 ? 1 : 0), 
							layer);
					if (++effect[7] >= 30) {
						list.removeElementAt(i);
					}
				}
				break;
			// Kind 10's counter is never advanced. It lives until the map at its position is no
			// longer open, then leaves a kind-9 sprite burst.
			case 10:
				{
					byte[] sequence = {
						0
					};
					int flip = (effect[5] > 0 ? 1 : 0);
					byte index = sequence[Math.min(effect[7], sequence.length - 1)];
					Collision.drawFrame(127,
							effect[1],
							effect[2]
									+ LevelTable.effect10Offsets[index][3], 
							LevelTable.effect10Frames[index], 
							0x24, 
							(byte)(flip != 0 ? 1 : 0), 
							layer);
					if (!canvas.isOpen(
							effect[1], 
							effect[2])) {
						list.removeElementAt(i);
						addSprite(
								effect[1], 
								effect[2], 9, 0);
					}
				}
				break;
			case 11:
				{
					byte[] sequence = {
						0, 1, 2
					};
					int flip = (effect[5] > 0 ? 1 : 0);
					byte index = sequence[Math.min(effect[7], sequence.length - 1)];
					Collision.drawFrame(128,
							effect[1],
							effect[2] + LevelTable.effect11Offsets[index][3], 
							LevelTable.effect11Frames[index], 
							0x24, (byte)(flip != 0 ? 1 : 0), 
							layer);
					if (++effect[7] >= 30) {
						list.removeElementAt(i);
					}
				}
				break;
			// Kinds 12 to 16 pick effect12Frames[kind - 11], so 12 gives frame 1 and 16 gives
			// frame 5. They draw on layer 100 whatever layer is passed, and are neither advanced
			// nor removed here.
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
				{
					byte[] sequence = { 
						0
					};
					byte index = sequence[Math.min(effect[7], sequence.length - 1)];
					Collision.drawComposite(130,
							effect[1],
							effect[2], 
							LevelTable.effect12Frames[effect[0] - 12 + 1], 
							LevelTable.effect12Parts, 
							false, 
							100);
				}
				break;
			// Kind 17's sequence values double as frame numbers, and value minus 6 picks the
			// offset row. It is removed after five draws.
			case 17:
				{
					
					byte[] sequence = { 
						6, 7, 8, 9, 7
					};
					boolean flip = (effect[5] > 0);
					byte index = sequence[Math.min(effect[7], sequence.length - 1)];
					Collision.drawComposite(130,
							effect[1]
								- LevelTable.effect17Offsets[index - 6][flip ? 1 : 0], 
							effect[2] + LevelTable.effect17Offsets[index - 6][3], 
							LevelTable.effect12Frames[index], 
							LevelTable.effect12Parts, 
							flip, 
							100);
					if (++effect[7] >= sequence.length) {
						list.removeElementAt(i);
					}
					break;
				}
			// Kind 18 draws a body region and a second region one layer below. The second region's
			// source y alternates between 0x63 and 0x63 + 14 every two frames, because frameCount
			// % 4 / 2 gives 0, 0, 1, 1. Its flip flag is the inverse of the other kinds'.
			case 18:
				{
					
					byte[] sequence = { 
						0
					};
					int flip = (effect[5] > 0 ? 1 : 0);
					byte index = sequence[Math.min(effect[7], sequence.length - 1)];
					Collision.drawRegion(70,
							effect[1],
							effect[2], 
							0, 
							0x65, 
							0x24, 
							0x1a,
							0x24, 
							(byte)(flip == 0 ? 1 : 0), 
							layer);
					Collision.drawRegion(70,
							effect[1] + (flip != 0 ? -2 : 14), 
							effect[2] + 9, 
							0x25, 
							0x63 + GameMIDlet.frameCount 
								% 4 / 2 * 14, 
							0x18, 
							0xe, 
							0x24, 
							(byte)(flip == 0 ? 1 : 0), 
							layer - 1);
					if (++effect[7] >= 20) {
						list.removeElementAt(i);
					}
					break;
				}
			// Kind 19 plays frames 0 to 9 once, then loops 6 to 9. Each frame it copies that
			// frame's size into slots 3 and 4, so its hit box follows the animation. It lasts 50
			// frames.
			case 19:
				{
					
					byte index;
					if (effect[7] > 9) {
						byte[] sequence = new byte[] {
                            6, 7, 8, 9
                        };
						index = sequence[effect[7] % sequence.length];
					} else {
						byte[] sequence = { 
								0, 1, 2, 3, 4, 5, 6, 7, 8, 9
						};
						index = sequence[effect[7]];
					}
					effect[3] = LevelTable.effect19Sizes[index][0];
					effect[4] = LevelTable.effect19Sizes[index][1];
					boolean flip = (effect[5] > 0);
					
					Collision.drawComposite(133,
							effect[1],
							effect[2], 
							LevelTable.effect19Frames[index], 
							LevelTable.effect19Parts, 
							flip, 
							100);
					if (++effect[7] >= 50) {
						list.removeElementAt(i);
					}
					break;
				}
			// Kinds 20 to 22 each own a frame pair at (kind - 20) * 2, alternating each frame with
			// a random 5 px vertical jitter. checkCollisions skips them against enemies.
			case 20:
			case 21:
			case 22:
				Collision.drawFrame(0x011e,
						effect[1],
						effect[2]
									+ (ScriptRunner.randomInt(0, 100) < 50 ? -5 : 5), 
						LevelTable.effect20Frames[(effect[0] - 20) * 2 + GameMIDlet.frameCount % 2], 
						0x24, 
						(byte) 0, 
						layer - 1);
				if (++effect[7] >= 20) {
					list.removeElementAt(i);
				}
				break;
			// Kind 23 always shows frame 8 and lasts 50 frames.
			case 23:
				{
					boolean flip = (effect[5] > 0);
					Collision.drawComposite(94,
							effect[1],
							effect[2], 
							LevelTable.effect23Frames[8], 
							LevelTable.effect23Parts, 
							flip, 
							100);
					if (++effect[7] >= 50) {
						list.removeElementAt(i);
					}
				}
				break;
			// Kind 24's frame stops advancing at 4, and like kind 19 it copies the frame size into
			// its hit box.
			case 24:
				{
					
					int index = Math.min(4, effect[7]);
					effect[3] = LevelTable.effect24Frames[index][2];
					effect[4] = LevelTable.effect24Frames[index][3];
					Collision.drawFrame(96,
							effect[1],
							effect[2]
									+ (ScriptRunner.randomInt(0, 100) < 50 ? -5 : 5), 
							LevelTable.effect24Frames[index], 
							0x24, 
							(byte) 0, 
							layer - 1);
					if (++effect[7] >= 20) {
						list.removeElementAt(i);
					}
					break;
				}
			// Kind 25 is neither advanced nor removed here. When it is a hit effect,
			// checkCollisions removes it once it touches the player.
			case 25:
				{
					Collision.drawFrame(136,
							effect[1],
							effect[2], 
							LevelTable.effect25Frames[0], 
							0x24, 
							(byte) 0, 
							layer - 1);
				}
				break;
			}
		}
	}
	
	/**
	 * Effects hurt enemies: actors other than the player, with a nonzero startLevel, hp above 0 and
	 * active. Hit effects hurt only the player. Nothing collides while play is outside both script
	 * mode and state 0.
	 */
	public void checkCollisions() {
		if (!ScriptVars.running 
				&& state != 0) {
			return;
		}
		
		for (int i = effects.size() - 1; i >= 0; i--) {
			int[] effect = (int[]) effects.elementAt(i);
			for (int j = 0; j < actors.length; j++) {
				if (j == playerIndex 
						|| actors[j].startLevel == 0 
						|| actors[j].hp <= 0 
						|| !actors[j].active) {
					continue;
				}
				
				// The box is centred horizontally on x and starts half its height below y, with
				// kind 9 a further 10 px lower. Effects are not removed on contact, so a lasting
				// effect calls takeHit on every enemy it overlaps, every frame.
				if (effect[0] != 20 && effect[0] != 21 && effect[0] != 22 
						&& Collision.intersects(
						effect[1] 
								- effect[3] / 2, 
						effect[2]
								+ ( effect[4] / 2 + (effect[0] == 9 ? 10 : 0)), 
						effect[3], 
						effect[4], 
						actors[j].posX, 
						actors[j].posY, 
						actors[j].width, 
						actors[j].height)) {
					actors[j].takeHit(
							effect[8], 
							0, 
							false, 
							effect[5] > 0);
				}
			}
		}
		
		// The scan stops once the player's hp reaches 0, so a killing hit ends the pass.
		for (int i = hitEffects.size() 
			- 1; i >= 0 
			&& actors[playerIndex].hp > 0; i--) {
			int[] hit = (int[]) hitEffects.elementAt(i);
			if (Collision.intersects(
					hit[1], 
					hit[2], 
					hit[3], 
					hit[4], 
					actors[playerIndex].posX, 
					actors[playerIndex].posY, 
					actors[playerIndex].width, 
					actors[playerIndex].height)) {
				// Kinds 2, 7, 23 and 25, plus 10 in the default branch, are removed after hitting.
				// Kind 4 only raises hitFlag and deals no damage. Other kinds keep hitting each
				// frame.
				switch (hit[0]) {
				case 2:
					actors[playerIndex].takeHit(
							hit[8], 
							2, 
							false, 
							hit[5] > 0);
					hitEffects.removeElementAt(i);
					break;
				case 4:
					hitFlag = 1;
					break;
				case 7:
					actors[playerIndex].takeHit(
							hit[8], 
							2, 
							false, 
							hit[5] > 0);
					addSprite(hit[1], hit[2], 5, 0);
					hitEffects.removeElementAt(i);
					break;
				case 23:
					actors[playerIndex].takeHit(
							hit[8], 
							2, 
							false, 
							hit[5] > 0);
					hitEffects.removeElementAt(i);
					break;
				case 25:
					addSprite(hit[1], hit[2], 18, 0);
					hitEffects.removeElementAt(i);
					actors[playerIndex].takeHit(
							hit[8], 
							2, 
							false, 
							hit[5] > 0);
					break;
				default:
					actors[playerIndex].takeHit(
							hit[8], 
							2, 
							false, 
							hit[5] > 0);
					if (hit[0] == 10) {
						hitEffects.removeElementAt(i);
						addSprite(hit[1], hit[2], 9, 0);
					}
					break;
				}
				continue;
			}
		}
	}
	
	//直接触发动作
	public void triggerAction(int key, int dx, int dy, int face) {
		if (actors[0].state == 28) {
			return;
		}
		triggerX = key;
		triggerY = dx;
		triggerArg = dy;
		triggerFlag = face;
		actors[0].setAction(28);
	}
	
	/**
	 * The status label slides down 4 px per frame from -30 to 0. mapNameSlideFrame 0 gives -30, 7 gives
	 * -2, and from 8 on it gives 0. mapNameSlideFrame stops at 8 and is reset by loader step 1.
	 */
	void drawMapName(int dx, int dy, int layer) {
		int yOffset = Math.min(0, 
				-30 + 4 * mapNameSlideFrame);
		Collision.addLabel(
				(byte) 4, 
				canvas.mapName, 
				dx - 1, 
				dy + 1 + yOffset, 
				24, 
				0, 
				0xffffff, 
				layer);
		if (mapNameSlideFrame < 8) {
			mapNameSlideFrame++;
		}
	}
	
	
	//绘制
	public void paint(Graphics g, boolean isRun) {
		if (shakeTimer > 0) {
			Collision.addShape((byte) 0x01, 
					GameMap.cameraX, 
					GameMap.cameraY, 
					GameMap.viewWidth, 
					GameMap.viewHeight, 
					true, 
					0x14,
					0,
					0);
		} else {
			canvas.paint(g);
		}
		
		if (!canvas.mapFile.endsWith("-1") && !GameMap.mapReady) {
			
			//绘制人物、菜单等
			for (int i = 0; i < actors.length; i++) {
				actors[i].paint();
			}
			summon0.paint();
			summon1.paint();
			summon2.paint();
			
			drawKeyPrompt(100);
			
			drawEffects(effects, 100);
			drawEffects(hitEffects, 100);
			drawSprites(0, 0, 100);		
			drawDamageNumbers(0, 0, 100);
			drawFloatTexts(100);		
			drawDrops(100);
			drawPickups(100);
			// The HUD is hidden in scenes 0 and 70.
			if (state != 70 && state != 0) {
				drawHud(actors[0], 
						GameMap.cameraX,
						GameMap.cameraY, 1000);
			}
			
			
			drawMapName(
					GameMap.cameraX + GameMap.viewWidth,
					GameMap.cameraY, 1000);

			drawDialogFrame(GameMap.cameraX,
					GameMap.cameraY, 1000);
			
			drawHint(1000);
			// The film bars move here, so their speed follows paint calls rather than update
			// calls.
			updateFilmBars();

			if (!gameVisible) {
				Collision.addShape((byte) 0x1, 
						GameMap.cameraX, 
						GameMap.cameraY, 
						240, 
						320, 
						true, 
						20,
						0,
						5000);
			}
			
			drawStageCoins();
			updateSwinging();
			drawPromptSpots();
			
			// In scene 14, script flag 0x10 set to 1 raises stageFlag, which releases the dialog
			// gate and allows swing platforms to run.
			if (ScriptVars.flags[0x10] == 1 && state == 0x0e) {
				stageFlag = 1;
			}

			return;
		}
		if (GameMap.mapReady) {
			drawDialogFrame(GameMap.cameraX, GameMap.cameraY, 1000);
			for (int i = 1; i < actors.length; i++) {
				actors[i].paint();
			}
		} 
	}
	/**
	 * Draws the 25x13 left piece at the camera's bottom-left and the 37x13 right piece ending at
	 * the right edge (x + 203), both cut from image 0x51.
	 */
	public void drawDialogFrame(int cameraX, int cameraY, int layer) {
		Collision.drawRegion(0x51, 
				cameraX, 
				cameraY + 320, 
				0, 
				0, 
				25, 
				13, 
				0x24, 
				(byte)0, 
				layer);
		Collision.drawRegion(0x51, 
				cameraX + 240 - 37, 
				cameraY + 320, 
				25, 
				0, 
				37, 
				13, 
				0x24, 
				(byte)0, 
				layer);
	}

	/**
	 * Runs one frame. The script tick is skipped while a message panel is open. The order matters:
	 * actors move first, then effects, then attack boxes and effect hits are resolved, then
	 * pickups are tested, then the camera follows.
	 */
	public void update() {
		if (!ScriptRunner.messagePanelOpen) {
			ScriptVars.tick();
		}
		if (state == 56 
				|| state == 60 
				|| state == 58) {
			if (stageFlag == 0) {
				inDialog = true;
			}
		}
		if (shakeTimer > 0) {
			shakeTimer--;
		}
		// While shaking, the condition fails at i = 1, so only actors[0] updates.
		for (int i = 0; 
				i < actors.length 
					&& (i <= 0 
					|| shakeTimer <= 0); i++) {
			actors[i].update();
		}
		
		
		summon0.update();
		summon1.update();
		summon2.update();
		
		
		moveEffects(effects);
		moveEffects(hitEffects);
		resolveAttackBoxes();
		checkCollisions();
		checkPickups();
		
		if (!cameraFixed) {
			cameraX = actors[playerIndex].posX 
					+ actors[playerIndex].width / 2;
			cameraY = actors[playerIndex].posY;
		}
		// The camera keeps still while the player's lookSteps is not 0, although cameraX and
		// cameraY are still recalculated above.
		if (actors[0].lookSteps == 0) {
			canvas.updateCamera(
				cameraX, 
				cameraY, 
				actors[playerIndex].facing == 3);
		}
	}
	
	/**
	 * Resets the cursor to the first item before GameScreen switches to state 22, which uses these
	 * fields.
	 */
	static void openDialog(String header, String[] items, boolean cancelable) {
		GameScreen.dialogHeader = header;
		GameScreen.dialogItems = items;
		GameScreen.dialogCursor = 0;
		GameScreen.setState((byte) 22);
		GameScreen.dialogCancelable = cancelable;
	}
	
	/**
	 * Hits every visible, living, hostile actor with a 10 px margin. Damage is max(1,
	 * power·rand(90..110)/100 − armor), doubled on a crit. For example, power 20, roll 100
	 * and armor 5 give 15, or 30 on a crit. The crit roll for the text colour is separate from the
	 * damage roll, so the two can disagree.
	 */
	public void checkAttacks() {
		// Starts at 1, so the player is never hurt by its own attack. hp is only clamped at 0
		// here; no death action is set.
		for (int i = 1; i < actors.length; i++) {
			if (actors[i].hp <= 0 
					|| actors[i].startLevel == 0) {
				continue;
			}
			if (actors[i].active 
					&& Collision.isVisible(actors[i].posX - 10, 
					actors[i].posY + 10, 
					actors[i].width + 20, 
					actors[i].height + 20, 0x24)) {
				// kind 13 takes power×10 through takeHit on maps not listed here. On the
				// listed maps it takes normal damage.
				if (actors[i].kind != 13) {
					actors[i].setAction(0x26);
					int damage = Math.max(1, 
							actors[0].power 
								* ScriptRunner.randomInt(90, 110) / 100 
							- actors[i].armor) 
						* (ScriptRunner.randomInt(0, 100) < actors[0].rageGain ? 2 : 1);
					actors[i].hp = Math.max(0, actors[i].hp - damage);
					addDamageNumber(
							ScriptRunner.randomInt(0, 100) < actors[0].rageGain ? 0x21 : 0x3b, 
									damage, 
							actors[i].posX 
								+ actors[i].width / 2, 
							actors[i].posY - hintHeight - 10);
				} else if (!canvas.mapFile.endsWith("map09.dat") 
						&& !canvas.mapFile.endsWith("map10.dat") 
						&& !canvas.mapFile.endsWith("map11.dat") 
						&& !canvas.mapFile.endsWith("map12.dat") 
						&& !canvas.mapFile.endsWith("map20.dat") 
						&& !canvas.mapFile.endsWith("map21.dat") 
						&& !canvas.mapFile.endsWith("map22.dat") 
						&& !canvas.mapFile.endsWith("map23.dat") 
						&& !canvas.mapFile.endsWith("map24.dat") 
						&& !canvas.mapFile.endsWith("map25.dat") 
						&& !canvas.mapFile.endsWith("map26.dat") 
						&& !canvas.mapFile.endsWith("map27.dat") 
						&& !canvas.mapFile.endsWith("map28.dat")) {
					actors[i].takeHit(
							actors[0].power * 10, 
							2, 
							ScriptRunner.randomInt(0, 100) < actors[0].rageGain, 
							actors[i].currentState == 3);
				} else {
					actors[i].setAction(0x26);
					int damage = Math.max(1, 
							actors[0].power 
								* ScriptRunner.randomInt(90, 110) / 100 
							- actors[i].armor) 
						* (ScriptRunner.randomInt(0, 100) < actors[0].rageGain ? 2 : 1);
					actors[i].hp = Math.max(0, actors[i].hp - damage);
					addDamageNumber(
							ScriptRunner.randomInt(0, 100) < actors[0].rageGain ? 0x21 : 0x3b, 
									damage, 
							actors[i].posX 
								+ actors[i].width / 2, 
							actors[i].posY - hintHeight - 10);
				}
			}
		}
	}
	/**
	 * Acts only on a locked actor with hp left whose 18x18 box at its anchor overlaps the
	 * rectangle. Damage is max(1, attack * rand(80..120) / 100 - baseDefense), doubled when heavy.
	 * For example, attack 30, roll 80 and defense 10 give 14, or 28 heavy. At 0 hp the actor takes
	 * action 5 and is unlocked, so later calls return early.
	 */
	public void handleHit(int dx, int dy, 
			int w, int h, 
			Actor actor, 
			int attack, boolean isHeavy) {
		if (!actor.locked 
				|| actor.hp <= 0 
				|| !Collision.intersects(
				dx, 
				dy, 
				w, 
				h, 
				actor.anchor[0], 
				actor.anchor[1], 
				0x12, 
				0x12)) {
			return;
		}
		
		addSprite(
				actor.anchor[0]
						+ ScriptRunner.randomInt(5, 13), 
						actor.anchor[1]
							- ScriptRunner.randomInt(5, 13), 
						1, 
						0);
		int damage = Math.max(1, 
				attack 
					* ScriptRunner.randomInt(80, 120) / 100 
				- actor.baseDefense) 
			* (isHeavy ? 2 : 1);
		addDamageNumber(
				isHeavy ? 0x21 : 0x3b, 
						damage, 
				actor.anchor[0], 
				actor.anchor[1] - 25);
		actor.hp = Math.max(0, actor.hp - damage);
		if (actor.hp <= 0) {
			actor.setAction(5);
			actor.locked = false;
		}
	}
	
	/**
	 * Actors in action 0x26, dead or inactive actors, and actors with an empty attack box are
	 * skipped, except kind 0x21. Outside state 0, off-screen actors are skipped too. The
	 * player's box hits every visible hostile actor, while any other actor's box hits only the
	 * player.
	 */
	public void resolveAttackBoxes() {
		for (int i = 0; i < actors.length; i++) {
			int actorState = actors[i].state;
			Actor actor = actors[i];
			if (actorState == 0x26 
					|| actors[i].hp <= 0 
					|| !actors[i].active 
					|| (actors[i].attackBox[2] == 0 
							&& actors[i].kind != 0x21)) {
				continue;
			}
			if (state != 0 
					&& !Collision.isVisible(
					actors[i].posX, 
					actors[i].posY, 
					actors[i].width, 
					actors[i].height, 0x24)) {
				continue;
			}
			// One critical roll per attacker per frame, shared by every target it reaches in this
			// pass.
			boolean isCritical = ScriptRunner.randomInt(0, 100) < actors[i].rageGain;
			if (i == playerIndex) {
				for (int j = 0; j < actors.length; j++) {
					if (!Collision.isVisible(
							actors[j].posX, 
							actors[j].posY, 
							actors[j].width, 
							actors[j].height, 
							0x24) 
							|| j == i 
							|| actors[j].startLevel == 0 
							|| actors[j].hp <= 0 
							|| !actors[j].active) {
						continue;
					}
					boolean hit;
					// kind 0x14 uses its widened reach box instead of its body box.
					if (actors[j].kind == 0x14) {
						hit = Collision.intersects(actors[i].attackBox[0], 
								actors[i].attackBox[1], 
								actors[i].attackBox[2], 
								actors[i].attackBox[3], 
								actors[j].drawX, 
								actors[j].posY, 
								actors[j].width + actors[j].frameOffsetX + actors[j].frameOffsetXFlipped, 
								actors[j].height);
					} else {
						hit = Collision.intersects(
								actors[i].attackBox[0], 
								actors[i].attackBox[1], 
								actors[i].attackBox[2], 
								actors[i].attackBox[3], 
								actors[j].posX, 
								actors[j].posY, 
								actors[j].width, 
								actors[j].height);
					}
					if (!hit) {
						continue;
					}
					// 我和怪物
					if (isCritical) {
						// A critical player hit that lands also starts a 5-frame blackout and map
						// shake.
						blackoutFrames = 5;
						GameMap.shakeCounter = 5;
					}
					// Rage is gained once per target hit, so striking two enemies in one frame
					// gains twice.
					actors[i].gainRage(actors[i].speedTotal);
					// Both centres add the attacker's half width, so the direction passed to
					// takeHit reduces to attacker posX < target posX.
					int fromX = actors[i].posX 
							+ actors[i].width / 2;
					int toX = actors[j].posX 
							+ actors[i].width / 2;
					// Player frame 0x16 deals hit type 1, frames 0x1b and 0x1f to 0x22 deal type
					// 2, and any other frame deals type 0.
					switch (actors[i].frame) {
					case 0x16:
						actors[j].takeHit(
								actors[i].power, 
								1, 
								isCritical, 
								fromX < toX);
						break;
					case 0x1b:
						actors[j].takeHit(
								actors[i].power, 
								2, 
								isCritical, 
								fromX < toX);
						break;
					case 0x1f:
					case 0x20:
					case 0x21:
					case 0x22:
						actors[j].takeHit(
								actors[i].power, 
								2, 
								isCritical, 
								fromX < toX);
						break;
					default:
						actors[j].takeHit(
								actors[i].power, 
								0, 
								isCritical, 
								fromX < toX);
					}
				}
				continue;
			}
			// return, not continue: once the player is dead, the remaining actors are not
			// processed this frame.
			if (actors[playerIndex].hp <= 0) {
				return;
			}
			if (Collision.intersects(
					actors[i].attackBox[0], 
					actors[i].attackBox[1], 
					actors[i].attackBox[2], 
					actors[i].attackBox[3], 
					actors[playerIndex].posX, 
					actors[playerIndex].posY, 
					actors[playerIndex].width, 
					actors[playerIndex].height)) {
				int fromX = actors[i].posX 
						+ actors[i].width / 2;
				int toX = actors[playerIndex].posX 
						+ actors[i].width / 2;
				actors[playerIndex].takeHit(
						actors[i].attackPower, 
						2, 
						isCritical, 
						actors[i].kind == 0x1f ? false : fromX < toX);
			}
		}
	}
	
	//道具勾选
	public static void toggleSummon(byte index, boolean checked) {
		Actor player = actors[0];
		if (checked) {	// 勾选添加道具
			if (player.summons != null) {
				byte[] grown = new byte[player.summons.length + 1];
				for (int i = 0; i < player.summons.length; i++) {
					grown[i] = player.summons[i];
				}
				grown[player.summons.length] = index;
				player.summons = grown;
			} else {
				player.summons = new byte[] {
						index
				};
			}
			return;
		}
		
		if (player.summons == null) {
			return;
		}
		boolean found = false;
		for (int i = 0; i < player.summons.length; i++) {
			if (index == player.summons[i]) {
				found = true;
			}
		}
		if (!found) {
			return;
		}
		if (player.summons.length != 1) {
			byte[] remaining = new byte[player.summons.length - 1];
			int pos = 0;
			for (int j = 0; j < player.summons.length; j++) {
				if (index == player.summons[j]) {
					continue;
				}
				remaining[pos] = player.summons[j];
				pos++;
			}
			player.summons = remaining;
		} else {
			player.summons = null;
		}
		player.summonIndex = 0;
	}
	
	/**
	 * A negative amount lowers gold. The float text shows the absolute value 30 px above the
	 * player.
	 */
	public static void addGold(int amount) {
		gold += amount;
		addFloatText(0, amount, actors[0].posX + actors[0].width / 2,
				actors[0].posY - 30);
	}
	
	//增加浮动文字显示
	public static void addFloatText(int kind, 
			int amount, 
			int x, 
			int y) {
		floatTexts.addElement(new int[] { 
				kind, amount, x, y, 0 });
	}
	
	//绘制数字
	public static void drawFloatTexts(int layer) {
		// Draws a 34x13 label from image 56 (13 px per kind row), then 7-px digits from image 142
		// for kind 0 or 143 otherwise. Digits are stored least significant first and drawn most
		// significant first; the k-th digit from the left appears once progress reaches k, so they
		// reveal one per frame. For value 305 that is three digits starting at x - (34 + 21) / 2 =
		// x - 27.
		int gap = 7;
		int height = 10;
		for (int j = 0; j < floatTexts.size(); j++) {
			int[] textMeta = (int[]) floatTexts.elementAt(j);
			int kind = textMeta[0];
			int value = textMeta[1];
			int posX = textMeta[2];
			int posY = textMeta[3];
			int progress = textMeta[4];
			if (value < 0) {
				value = Math.abs(value);
			}
			int digitCount = 0;
			int rest = value;
			int[] digits = new int[10];
			do {
				digits[digitCount] = rest % 10;
				rest /= 10;
				digitCount++;
			} while (rest > 0);
			int offsetX = posX - (34 + gap * digitCount) / 2;
			byte offsetY = NUMBER_OFFSETS_Y[progress];
			Collision
					.drawRegion(
							56, 
									offsetX, 
									posY + offsetY, 
									0,
									13 * kind, 
									34, 
									13, 
							0x24, 
							(byte)0, 
									posY + layer);
			for (int i = digitCount - 1; i >= 0; i--) {
				if (digitCount - 1 - i <= progress) {
					Collision
							.drawRegion(
									kind == 0 ? 142 : 143, 
											offsetX + 34,
											posY + offsetY, 
											digits[i] * gap, 
									0, 
											gap, 
											height, 
									0x24, 
									(byte) 0, 
											posY + layer);
				}
				offsetX += gap;
			}
			textMeta[4]++;
			if (textMeta[4] >= NUMBER_OFFSETS_Y.length) {
				floatTexts.removeElementAt(j);
				// The index is stepped back after a removal so this forward loop does not skip the
				// next record.
				j--;
			}
		}
	}
	public static void addDamageNumber(int kind, 
			int value, 
			int x, 
			int y) {
		damageNumbers.addElement(new int[] {
                kind, value, x, y, 0
        });
	}
	//绘制伤害数字
	public static void drawDamageNumbers(int dx, 
			int dy, 
			int layer) {
		for (int j = 0; j < damageNumbers.size(); j++) {
			int[] numberMeta = (int[]) damageNumbers.elementAt(j);
			int kind = numberMeta[0];
			int value = numberMeta[1];
			int posX = numberMeta[2];
			int posY = numberMeta[3];
			int progress = numberMeta[4];
			if (value < 0) {
				value = Math.abs(value);
			}
			int digitCount = 0;
			int rest = value;
			int[] digits = new int[10];
			do {
				digits[digitCount] = rest % 10;
				rest /= 10;
				digitCount++;
			} while (rest > 0);
			// The digit strip holds ten glyphs side by side, so a glyph is a tenth of the image
			// width, and digits are placed width + 1 apart, centred on x.
			int width = Collision.getImage(kind).getWidth() / 10;
			int height = Collision.getImage(kind).getHeight();
			int offsetX = posX - width * digitCount / 2;
			for (int i = digitCount - 1; i >= 0; i--) {
				// Each digit bounces through SPRITE_OFFSETS_Y one frame after the digit to its
				// left, then rests at the last offset. A 3-digit number therefore lives 5 + 3 - 1
				// = 7 frames, which the removal test below checks.
				if (digitCount - 1 - i <= progress) {
					Collision
							.drawRegion(
									kind, 
											dx + offsetX,
											dy
													+ posY 
													+ SPRITE_OFFSETS_Y[Math
															.min(
                                                                    SPRITE_OFFSETS_Y.length - 1,
                                                                    progress
                                                                                    - (digitCount - 1 - i))], 
										digits[i] * width, 
									0, 
									width, 
									height, 
									0x24, 
									(byte) 0, 
											posY + layer);
				}
				offsetX += 1 + width;
			}
			
			numberMeta[4]++;
			if (numberMeta[4] >= SPRITE_OFFSETS_Y.length + digitCount - 1) {
				damageNumbers.removeElementAt(j);
				j--;
			}
		}
	}
	
	// 加入掉落队列
	public static void addDropRecord(int type, int typeNum, int x, int y, int dx, int dy) {
		dropItems.addElement(new int[] { type, typeNum, x, y, dx, dy, 0 });
	}
	
	//掉落
	public void drawDrops(int layer) {
		// Vertical speed grows by 12 up to 15, and moveObject receives speed minus 6. Starting at
		// -20 the moves are -14, -2, then 9 px per frame. After age 120 the drop is drawn only on
		// even frames, and it is removed after age 150.
		for (int i = dropItems.size() - 1; i >= 0; i--) {
			int[] dropMeta = (int[]) dropItems.elementAt(i);
			dropMeta[5] = Math.min(15, dropMeta[5] + FALL_STEP);
			int amplitude = dropMeta[5] - 6;
			moveObject(dropMeta, dropMeta[4], amplitude);
			//渲染
			if (dropMeta[6] < 120 || GameMIDlet.frameCount % 2 == 0) {
				switch (dropMeta[0]) {
				case 1:
				case 0:
					GameScreen.drawEquipIcon(dropMeta[2], dropMeta[3] - 20, dropMeta[0], dropMeta[1], 0, layer);
					break;
				case 2:
					Collision
							.drawComposite(
                                            57,
									dropMeta[2],
									dropMeta[3], 
									LevelTable.coinFrames[dropMeta[6] % 4], 
									LevelTable.coinParts, 
									false, layer);
					break;
				}
			}
			
			dropMeta[6]++;
			if (dropMeta[6] > 150) {
				dropItems.removeElementAt(i);
			}
		}
	}
	
	//物品拾取
	public boolean handleItemPickup(int type, int typeNum) {
		switch (type) {
		case 0:
			return addToBag(type, typeNum, 1);
		case 1:
			switch (items[typeNum].useType) {
			case 1:
				actors[0].applyItem(items[typeNum]);
				return true;
			case 0:
			case 2:
				return addToBag(type, typeNum, 1);
			default:
				return true;
			}
		case 2:
			addGold(typeNum);
			return true;
		}
		return true;
	}
	
	/**
	 * Full only at 40 live rows. Even then an item (type 1) is accepted when a live row already
	 * has the same index.
	 */
	public static boolean isBagFull(int type, int index) {

		if (bagCount >= bagTable.length) {
			if (type == BAG_ITEM) {
				for (int x = 0; x < bagCount; x++) {
					if (bagTable[x][0] == BAG_ITEM
							&& bagTable[x][1] == index) {
						return false;
					}
				}
				return true;
			}
			return true;
		}
		return false;
	}
	
	
	//拾取
	public void checkPickups() {
		Actor player = actors[0];
		for (int i = dropItems.size() - 1; i >= 0; i--) {
			int[] dropMeta = (int[]) dropItems.elementAt(i);
			if (Collision.intersects(player.posX, player.posY, player.width, 
					player.height, 
					dropMeta[2], 
					dropMeta[3], 20, 20) 
					&& handleItemPickup(dropMeta[0], dropMeta[1])) {
				dropItems.removeElementAt(i);
				addPickup(dropMeta[0], dropMeta[1], dropMeta[2],
						dropMeta[3]);
			}
		}
	}
	
	//移动判断
	public void moveObject(int[] object, int dx, int dy) {
		stillFalling = true;
		int x = object[2];
		int y = object[3];
		int offsetX = dx + 10;
		int w = 20;
		int h = 20;
		if (dx != 0) {
			if (!canvas.isPassableSideways(x + offsetX, y) || !canvas.isPassableSideways(x + offsetX, y - h)) {
				if (dx < 0) {
					x = (short) (((x + offsetX) / GameMap.tileWidth)
							* GameMap.tileWidth + GameMap.tileWidth);
				} else {
					x = (short) (((x + offsetX) / GameMap.tileWidth)
							* GameMap.tileWidth - w - 1);
				}
			} else {
				x += dx;
			}
		}
		if (dy > 0) {
			if (canvas.isOpen( x + 5, y + dy)
					&& canvas.isOpen(x + w - 5, y + dy)) {
				if (!canvas.isFloorTile(x + w / 2, y + dy)) {
					y += dy;
				} else {
					y = (short) (((y + dy) / GameMap.tileHeight) * GameMap.tileHeight - 1);
					stillFalling = false;
				}
			} else {
				y = (short) (((y + dy) / GameMap.tileHeight) * GameMap.tileHeight - 1);
				stillFalling = false;
			}
		} else if (dy < 0) {
			if (canvas.isPassableUp( x, y + dy - h)
					&& canvas.isPassableUp( x + w, y + dy - h)) {
				y += dy;
			} else {
				y = (short) (((y + dy - h) / GameMap.tileHeight)
						* GameMap.tileHeight
						+ GameMap.tileHeight + h);
			}
		}
		// Slopes adjust y only while falling, on a fixed 24-px grid: a rising slope puts the
		// bottom at the row end minus (centre x mod 24) minus 1, and a falling slope at the row
		// start plus that remainder minus 1.
		if (canvas.isRisingSlope( x + w / 2, y)
				&& dy > 0) {
			y = (short) (y / 24 * 24 + 24 - (x + w / 2) % 24 - 1);
		} else if (canvas.isFallingSlope( x + w / 2, y)
				&& dy > 0) {
			y = (short) (y / 24 * 24 + (x + w / 2) % 24 - 1);
		}
		// In GameScreen state 7, an object within 20 px of the clamp range is pulled inside it,
		// and y is kept at 10 or more.
		if (GameScreen.currentState == 7) {
			if (x > GameMap.clampMinX - 20 
					&& x + w < GameMap.clampMaxX + 20) {
				x = (short) Math.min((short) Math.max(
								GameMap.clampMinX, x), 
						GameMap.clampMaxX - w);
			}
			y = (short) Math.max(10, y);
		}
		if (!stillFalling) {
			object[4] = 0;
		}
		object[2] = x;
		object[3] = y;
	}

	public void addPickup(int type, int typeNum, int x, 
			int y) {
		pickupList.addElement(new int[] { type, typeNum, x, y, 0 });
	}
	
	/**
	 * The icon or coin rises through riseOffsets over 6 frames. On the last frame a coin leaves a
	 * kind-8 sparkle.
	 */
	public void drawPickups(int layer) {
		for (int i = pickupList.size() - 1; i >= 0; i--) {
			int[] meta = (int[]) pickupList.elementAt(i);
			switch (meta[0]) {
			case 1:
			case 0:
				// Icons are lifted 20 px like ground drops, then moved by the rise offset for the
				// frame.
				GameScreen.drawEquipIcon(meta[2], meta[3] - 20
						+ riseOffsets[meta[4]], meta[0], meta[1], 0, layer);
				break;
			case 2:
				Collision
						.drawComposite(
                                57,
								meta[2],
								meta[3] 
									+ riseOffsets[meta[4]], 
								LevelTable.coinFrames[meta[4] % 4], 
								LevelTable.coinParts, 
								false, layer);
				break;
			}
			if (meta[4] == riseOffsets.length - 1
					&& meta[0] == 2) {
				addSprite(meta[2], 
						meta[3]
								+ riseOffsets[meta[4]], 8, 0);
			}
			
			meta[4]++;
			if (meta[4] >= riseOffsets.length) {
				pickupList.removeElementAt(i);
			}
		}
	}
	
	/**
	 * Bar width is 48 plus 2 per level above 1, capped at 102 from level 28. For example, level 10
	 * gives 66, and half hp gives 33 px of fill. The last 4 px are drawn from a separate end cap
	 * when hp is full. maxHp, expCap and expToNext must not be 0.
	 */
	private void drawHud(Actor player, int dx, int dy, int layer) {
		Collision
				.drawFrameRect(
						65, 
						dx, 
						dy, 
						hudLayout[0], 
						20, 
                        (byte)0,
						layer);
		
		// The same level-based extra width (2 px per level above 1, up to 54) also shifts the
		// segment row and its cap below, so they stay at the end of the bar.
		int width = 48
				+ (actors[0].attackRange - 1 <= 27 ? (actors[0].attackRange - 1) * 2 : 54);
		int hpBlue = width * player.hp / player.maxHp;
		int hpGray = width - hpBlue;
		
		//血槽
		Collision.drawRegion(65, 
				dx + 55, 
				dy + 15, 
				hudLayout[1][0], 
				hudLayout[1][1], 
				hpBlue + (hpGray == 0 ? -4 : 0), 
				hudLayout[1][3], 
				20, 
                (byte)0, 
				layer + 1);
		//绘制空血槽
		if (hpGray == 0) {
			Collision.drawRegion(65, 
					dx + 55 + hpBlue 
							+ ((hpGray == 0) ? -4 : 0), 
					dy + 15, 
					hudLayout[1][0] + 98, 
					hudLayout[1][1], 
					4, 
					hudLayout[1][3], 
					20, 
                    (byte)0,
                    layer + 1);
		}
		// Five 11-px segments from row 6 start at dx + 34 + extra, for example dx + 52 at level
		// 10. The row 5 cap sits 54 px after the row start.
		for (int hunIndex = 0; hunIndex < 5; hunIndex++) {
			
			Collision
					.drawRegion(65, 
							dx - 54 
								+ (actors[0].attackRange - 1 <= 27 ? (actors[0].attackRange - 1) * 2 : 54) 
								+ 88 
								+ hunIndex * hudLayout[6][2], 
									dy + 12, 
									hudLayout[6][0], 
									hudLayout[6][1], 
									hudLayout[6][2], 
							hudLayout[6][3], 
							20, 
                            (byte)0,
                            layer - 1);
			
		}
		Collision
				.drawRegion(65,
								dx - 54 
									+ (actors[0].attackRange - 1 <= 27 ? (actors[0].attackRange - 1) * 2 : 54) 
									+ 88
									+ 54,
										dy + 12, 
										hudLayout[5][0], 
										hudLayout[5][1], 
										hudLayout[5][2], 
								hudLayout[5][3], 
								20,
                                (byte)0,
                                layer - 1);
		//绘制蓝血槽
		Collision
				.drawRegion(65, 
						dx + 55, 
						dy + 25, 
						hudLayout[2][0], 
						hudLayout[2][1], 
						hudLayout[2][2] * player.exp
								/ player.expCap, 
						hudLayout[2][3], 
						20,
                        (byte)0,
                        layer);
		//能量条
		Collision
				.drawRegion(65, 
						dx + 43, 
						dy + 31, 
						hudLayout[3][0], 
						hudLayout[3][1] 
								+ (hudLayout[3][3] - hudLayout[3][3] 
				                        					* player.levelExp
														/ player.expToNext), 
								hudLayout[3][2], 
								hudLayout[3][3] 
				                 	* player.levelExp / player.expToNext, 
						0x24,
                        (byte)0,
                        layer+1);
		//绘制其他信息
		if (rageCharges > 0) {
			for (int i = 0; i < rageCharges; i++) {
				Collision
						.drawRegion(65, dx + 90 + 5 * i, dy
								+ 28, hudLayout[4][0], hudLayout[4][1],
								hudLayout[4][2], hudLayout[4][3], 0x24,
                                (byte)0,
                                layer);
			}
		}
		//等级
		int levelX = dx + 125;
		int levelY = dy + 5;
		// The level number is drawn at dx + 68, not at levelX.
		GameScreen.drawNumber((short) 139, 
				player.attackRange, 
				dx + 126 - 58, 
				dy + 5, 
				1, 
				layer,
				true);
			
		// The icon of the selected summon is shown 55 px above the screen bottom.
		if (player.summons != null) {
			drawEquipSlots(dx, dy + 320 - 55, 
					player.summons[player.summonIndex]);
		}
	}
	/**
	 * Draws a 34x43 frame from image 66 and, inset 5 px, the 24x24 icon in row index of image 274,
	 * always on layer 103.
	 */
	public void drawEquipSlots(int x, int y, int index) {
		Collision
				.drawRegion(66, x, y, 0, 0, 34, 43, 20,
                        (byte)0,
                        103);
		Collision
				.drawRegion(274, 
						x + 5, y + 5, 
						0, 
						index * 24, 24, 24, 20, (byte)0, 103);
	}

	//复位
	public void reset() {
		hitFlag = 0;
		savedLevel = -1;
		targetX = -1;
		targetY = -1;
		targetDir = -1;
		state = 0;
		nextState = 0;
		ScriptVars.reset();
		gold = 0;
		paused = false;
		removedCount = 0;
		pendingKind = 0;
		
		taskIds.removeAllElements();
		
		
		needLoad = true;
		
		bagTable = new short[40][3];
		LevelTable.promptSpots = new short[][] { 
				{ 624, 192, 0, 0 }, 
				{ 552, 216, 0, 0 } };
		bagCount = 0;
	}
	
	//状态：关卡载入
	public boolean handleStateChange() {
		
		switch (stepCounter) {
		case 1:
			{
				// Step 1 resets the per-stage flags, shake, film bars and camera.
				phase = 0;
				stageFlag = 1;
				paused = false;
				hintVisible = false;
				keyPromptId = -1;
				
				questIndex = -1;
				gameVisible = true;
				mapNameSlideFrame = 0;
				peaceMode = 0;
				
				blackoutFrames = 0;
				shakeTimer = 0;
				GameMap.shakeCounter = 0;
				// 时间条
				filmBarSpeed = 0;
				filmBarHeight = 0;
				ScriptRunner.pendingSet = false;
				
				GameMap.setCamera(0, 0);
				cameraFixed = false;
			}
			break;
		case 5:
			{
				// Step 5 empties every animation queue, clears Collision's images and frame
				// tables, then requests a fixed set of image ids again.
				cameraFixed = false;
				Collision.clearImages();
				spriteQueue.removeAllElements();
				effects.removeAllElements();
				hitEffects.removeAllElements();
				damageNumbers.removeAllElements();
				floatTexts.removeAllElements();
				dropItems.removeAllElements();
				pickupList.removeAllElements();
				
				Actor.clearFrameTables();
				Collision.getImage(0x3a);
				Collision.getImage(0x21);
				Collision.getImage(0x20);
				Collision.getImage(0x3a);
				Collision.getImage(0x119);
				Collision.getImage(282);
				Collision.getImage(57);
				
				System.gc();
			}
			break;
		case 10:
			// Step 10 loads a save slot chosen before the switch, then marks it consumed with -1.
			if (midlet.loadedSlot != -1) {
				midlet.loadSlot(midlet.loadedSlot, false);
				midlet.loadedSlot = -1;
			}
			break;
		case 15:
			// Step 15 switches the scene. Scene 0x45 turns on map mode, which changes what paint
			// draws and sends keys to moveOnMap. The player snapshot is applied after loadNpcs
			// because that call replaces actors.
			if (needLoad) {
				state = nextState;
				if (state == 0x45) {
					GameMap.mapReady = true;
				} else {
					GameMap.mapReady = false;
				}
				ScriptVars.loadScene(state);
				loadNpcs();
				applyPlayerState();
				needLoad = false;
			}
			break;
		case 0x14:
			// Step 20 moves the player to any pending target.
			applyPendingPosition();
			System.gc();
			break;
		case 0x1e:
			// Step 30 loads the map. When GameScreen.isNewGame is false it is set to true and the
			// saved location index is restored, so the restore happens once.
			canvas.loadMap();
			if (!GameScreen.isNewGame) {
				GameScreen.isNewGame = true;
				GameMap.locationIndex = GameScreen.savedLocationIndex;
			}
			System.gc();
			break;
		case 0x23:
			if (!ScriptVars.isLoaded()) {
				return false;
			}
			break;
			
		case 0x32:
			// Step 50 centres the camera on the player and starts the stage music. It also
			// restores the two buff timers from GameScreen.
			GameMap.centerCamera(
					actors[playerIndex].posX 
							+ actors[playerIndex].width / 2, 
					actors[playerIndex].posY, 
					actors[playerIndex].facing == 3);
			stepCounter = 0;
			
			Scroller.play(canvas.bgmId, -1);
			actors[0].buffTimers[0] = GameScreen.savedBuffTimer0;
			actors[0].buffTimers[1] = GameScreen.savedBuffTimer1;
			return true;
		}
		stepCounter++;

		return false;
	}
	
	/**
	 * Each npcData entry is a list of "key value" lines. name, state and prop are read directly,
	 * visible and isPass go through evalCondition, and attrib holds '^'-separated instances of six
	 * comma-separated ints. One Actor is built per instance and numbered by its position in the
	 * new array. An entry without attrib adds no actor.
	 */
	public void loadNpcs() {
		if (ScriptVars.npcData == null) {
			System.out.println("Load npc Data Fail");
			return;
		}
		Vector actorList = new Vector();
		for (int i = 0; i < ScriptVars.npcData.length; i++) {
			int count = 0;
			int[][] attrs = null;
			String name = "";
			// This local shadows the static scene state inside the loop.
			int state = 0;
			int prop = 0;
			boolean visible = false;
			boolean isPass = false;
			for (int j = 0; j < ScriptVars.npcData[i].length; j++) {
				String[] segs = ScriptRunner.splitTokens(
						ScriptVars.npcData[i][j], " ");
				if (segs[0].equals("name")) {
					name = segs[1];
				} else if (segs[0].equals("state")) {
					state = ScriptRunner.parseInt(segs[1]);
				} else if (segs[0].equals("attrib")) {
					String[] instances = ScriptRunner
							.split(segs[1], "^");
					count = instances.length;
					attrs = new int[count][6];
					for (int k = 0; k < count; k++) {
						String[] parts = ScriptRunner.split(instances[k], ",");

						attrs[k][0] = ScriptRunner
								.parseInt(parts[0]);
						attrs[k][1] = ScriptRunner
								.parseInt(parts[1]);
						attrs[k][2] = ScriptRunner
								.parseInt(parts[2]);
						attrs[k][3] = ScriptRunner
								.parseInt(parts[3]);
						attrs[k][4] = ScriptRunner
								.parseInt(parts[4]);
						attrs[k][5] = ScriptRunner
								.parseInt(parts[5]);

						// The third value becomes value - fifth + 24 before use:
						// "100,200,300,0,40,1" gives 284.
						attrs[k][2] = attrs[k][2] - attrs[k][4]
								+ 24;
					}
				} else {
					if (segs[0].equals("visible")) {
						visible = ScriptRunner
								.evalCondition(segs[1]);
					} else if (segs[0].equals("isPass")) {
						isPass = ScriptRunner
								.evalCondition(segs[1]);
					} else if (segs[0].equals("prop")) {
						
						prop = ScriptRunner
								.parseInt(segs[1]);
					} 
				}
			}
			
			for (int k = 0; k < count; k++) {
				actorList.addElement(new Actor(this, actorList.size(),
						name, state, attrs[k][0], attrs[k][1],
						attrs[k][2], attrs[k][5], visible, isPass, prop));
			}
		}
		// actors is replaced as a whole, so indices taken from the previous scene no longer refer
		// to the same actors. playerIndex is not changed here.
		actors = new Actor[actorList.size()];
		actorList.copyInto(actors);
		actorList = null;
	}

	/**
	 * The direction goes into actionMode, actors[0].facing, lastPose and currentState. The target
	 * is not cleared, so the same placement applies again on every later load until setTarget or
	 * reset changes it.
	 */
	public void applyPendingPosition() {
		if (targetX == -1
				|| targetY == -1
				|| targetDir == -1) {
			return;
		}
		actors[playerIndex].posX = targetX;
		actors[playerIndex].posY = targetY;
		actors[playerIndex].actionMode = actors[0].facing 
				= targetDir;
		actors[playerIndex].active = targetActive;
		actors[playerIndex].lastPose = 
				actors[playerIndex].currentState = targetDir;
	}
	
	/** 绘制动画队列 */
	public static void drawSprites(int dx, int dy, int layer) {
		// Kinds 4, 8, 11, 12 and 17 draw themselves and continue. The other kinds set an image,
		// frame table, offset table and sequence, then share the drawing below. side 0 takes
		// offset column 0, any other value column 1 and a flipped draw; column 3 is the y offset.
		// Kinds 8, 11, 12 and 17 ignore dx and dy, and 11, 12 and 17 use fixed layers.
		for (int i = spriteQueue.size() - 1; i >= 0; i--) {
			int[] meta = (int[]) spriteQueue.elementAt(i);
			int imgId = -1;
			byte[] sequence = null;
			byte[][] arr3 = null;
			byte[][] offsets = null;
			byte[][] arr5 = null;
			useRoleFrame = false;
			switch (meta[3]) {
			case SPRITE_0:
				arr3 = LevelTable.sprite0Parts;
				offsets = LevelTable.sprite0Offsets;
				arr5 = LevelTable.sprite0Frames;
				sequence = new byte[] {
						0, 1, 2, 
						3, 4,
						5, 6, 7 };
				imgId = 284;
				useRoleFrame = true;
				break;
			case SPRITE_1:
				arr3 = LevelTable.sprite1Frames;
				offsets = LevelTable.sprite1Offsets;
				sequence = new byte[] {
						0, 1, 2 };
				imgId = 58;
				break;
			case SPRITE_2:
				arr3 = LevelTable.sprite2Frames;
				offsets = LevelTable.sprite2Offsets;
				sequence = new byte[] {
						0, 1, 2, 3 };
				imgId = 53;
				break;
			case SPRITE_3:
				arr3 = LevelTable.sprite3Frames;
				offsets = LevelTable.sprite3Offsets;
				sequence = new byte[] {
						0, 1, 2 };
				imgId = 34;
				break;
			case SPRITE_4:
				{
					arr5 = LevelTable.sprite4Parts;
					arr3 = LevelTable.sprite4Offsets;
					byte[] frameOrder = {
                        0, 1, 2, 2, 2, 2, 2, 3
                    };
					drawFrames(
							(short) 60, 
							dx + meta[0]
								- arr3[frameOrder[meta[2]]][meta[4] == 0 ? 0 : 1], 
							dy + meta[1]
								+ arr3[frameOrder[meta[2]]][3], 
							LevelTable.sprite4Frames[frameOrder[meta[2]]], 
							arr5, 
							meta[4] != 0, layer);
					if (++meta[2] >= frameOrder.length) {
						spriteQueue.removeElementAt(i);
					}
				}
				continue;
			case SPRITE_5:
				arr3 = LevelTable.sprite5Frames;
				offsets = LevelTable.sprite5Offsets;
				sequence = new byte[] {
						0, 1, 2, 3, 4 };
				imgId = 26;
				break;
			case SPRITE_6:
				arr3 = LevelTable.sprite6Frames;
				offsets = LevelTable.sprite6Offsets;
				sequence = new byte[] {
						0, 1, 2, 3 };
				imgId = 32;
				break;
			case SPRITE_7:
				arr3 = LevelTable.sprite7Frames;
				offsets = LevelTable.sprite7Offsets;
				// Kind 7 plays its three frames in reverse.
				sequence = new byte[] {
						2, 1, 0 };
				imgId = 285;
				break;
			case SPRITE_8:
				{
					arr5 = LevelTable.coinParts;
					arr3 = LevelTable.sprite8Offsets;
					byte[] frameOrder = {
                        4, 5, 6, 7, 8, 9, 10
                    };
					Collision
							.drawComposite(0x39, 
									meta[0]
											- arr3[frameOrder[meta[2]] - 4][meta[4] == 0 ? 0
                                            : 1], 
									meta[1]
											+ arr3[frameOrder[meta[2]] - 4][3], 
									LevelTable.coinFrames[frameOrder[meta[2]]], 
									LevelTable.coinParts, 
									false,
									layer);
					if (++meta[2] >= frameOrder.length) {
						spriteQueue.removeElementAt(i);
					}
				}
				continue;
			case SPRITE_9:
				// Kind 9 reuses the kind-10 effect tables from frame 1 onward. It is the burst
				// that effect leaves behind.
				arr3 = LevelTable.effect10Frames;
				offsets = LevelTable.effect10Offsets;
				sequence = new byte[] {
						1, 2, 3, 4, 5 };
				imgId = 127;
				break;
			case SPRITE_10:
				arr3 = LevelTable.sprite10Frames;
				offsets = LevelTable.sprite10Offsets;
				sequence = new byte[] {
						0, 1, 2, 3, 4, 5, 6 };
				imgId = 271;
				break;
				
			case SPRITE_11:
				{
					arr5 = LevelTable.sprite11Parts;
					arr3 = LevelTable.sprite11Offsets;
					byte[] frameOrder = new byte[] {
						0, 1, 2, 3, 0
					};
					Collision
							.drawComposite(132, 
									meta[0]
											- arr3[frameOrder[meta[2]]][meta[4] == 0 ? 0
                                            : 1], 
									meta[1]
											+ arr3[frameOrder[meta[2]]][3], 
									LevelTable.sprite11Frames[frameOrder[meta[2]]], 
									LevelTable.sprite11Parts, 
									true, 
									0x14);
					if (++meta[2] >= frameOrder.length) {
						spriteQueue.removeElementAt(i);
					}
				}
				continue;
			case SPRITE_12:
				{
					arr5 = LevelTable.sprite11Parts;
					arr3 = LevelTable.sprite12Offsets;
					byte[] frameOrder = new byte[] {
						4, 5, 6, 7, 8
					};
					Collision
							.drawComposite(
									132, 
									meta[0]
											- arr3[frameOrder[meta[2]] - 4][meta[4] == 0 ? 0
                                            : 1], 
									meta[1]
											+ arr3[frameOrder[meta[2]] - 4][3], 
									LevelTable.sprite11Frames[frameOrder[meta[2]]], 
									LevelTable.sprite11Parts, 
									true, 
									100);
					if (++meta[2] >= frameOrder.length) {
						spriteQueue.removeElementAt(i);
					}
				}
				continue;
			case SPRITE_13:
			case SPRITE_14:
				arr3 = LevelTable.sprite13Frames;
				offsets = LevelTable.sprite13Offsets;
				sequence = new byte[] {
						0, 1, 2, 3, 4 };
				// Kinds 13 and 14 share tables and differ only in image, 1 or 2.
				imgId = meta[3] == 13 ? 1 
						: 2;
				break;
			case SPRITE_15:
				arr3 = LevelTable.sprite15Frames;
				offsets = LevelTable.sprite15Offsets;
				sequence = new byte[] {
						0, 1, 2, 3, 4 };
				imgId = 3;
				break;
			case SPRITE_16:
				arr3 = LevelTable.sprite16Frames;
				offsets = LevelTable.sprite16Offsets;
				sequence = new byte[] {
						0, 1, 2, 3, 4 };
				imgId = 4;
				break;
			case SPRITE_17:
				{
					arr5 = LevelTable.sprite17Parts;
					arr3 = LevelTable.sprite4Offsets;
					byte[] frameOrder = {
                        0, 1, 2, 3, 4
                    };
					Collision
							.drawComposite(0x3c, 
									meta[0]
											- arr3[frameOrder[meta[2]]][meta[4] == 0 ? 0
                                            : 1], 
									meta[1]
											+ arr3[frameOrder[meta[2]]][3], 
									LevelTable.sprite17Frames[frameOrder[meta[2]]], 
									LevelTable.sprite11Parts, 
									true, 
									0x14);
					if (++meta[2] >= frameOrder.length) {
						spriteQueue.removeElementAt(i);
					}
				}
				continue;
			case SPRITE_18:
				arr3 = LevelTable.effect25Frames;
				offsets = LevelTable.sprite18Offsets;
				sequence = new byte[] {
						1, 2 };
				imgId = 136;
				break;
			}
			// Offsets are indexed by position in the sequence, while the frame comes from the
			// sequence value at that position.
			if (sequence[meta[2]] >= 0) {
				if (!useRoleFrame) {
					Collision
							.drawFrame(imgId,
									dx + meta[0]
											- offsets[meta[2]][meta[4] == 0 ? 0
                                            : 1], 
									dy + meta[1]
											+ offsets[meta[2]][3], 
									arr3[sequence[meta[2]]], 
									0x24, 
									(byte) meta[4], 
									layer);
				} else {
					Collision
							.drawComposite(imgId, 
									dx + meta[0]
											- offsets[meta[2]][meta[4] == 0 ? 0
                                            : 1], 
									dy + meta[1]
											+ offsets[meta[2]][3], 
									arr5[sequence[meta[2]]], 
									arr3, 
									meta[4] != 0, 
									layer);
				}
			}
			if (++meta[2] >= sequence.length) {
				
				spriteQueue.removeElementAt(i);
			}
		}
	}
	//按帧表绘制多部件动画
	public static void drawFrames(short imgId, int dx, int dy, 
			short[] cmds, 
			byte[][] parts, boolean isRight, int layer) {
		for (int j = 0; j < cmds.length; j += 5) {
			short part = cmds[j];
			byte side = (byte) (isRight ? cmds[j + 4] ^ 1 : cmds[j + 4]);
			Collision.drawFrame(
					imgId, 
					dx + cmds[j + (isRight ? 3 : 1)], 
					dy + cmds[j + 2], 
					parts[part], 
					0x24, 
					side, 
					layer);
		}
	}
	public static void addSprite(int dx, int dy, int kind, int side) {
		spriteQueue.addElement(new int[] { dx, dy, 0, kind, side });
	}
	/**
	 * Frame 2 is drawn at (x, y). A second piece alternates two frames by step parity with a shift
	 * of (0, 0) or (-8, +4), placed at x + 28, or x - 80 when facing west. A third piece from
	 * orbFrames[frame] sits at x + 68, or x - 50 when facing west, and bobs 1 px with step.
	 */
	public static void drawOrb(int x, int y, int frame, 
			boolean isWest, int step, int layer) {
		Collision.drawFrame(272, 
				x, 
				y, 
				LevelTable.orbFrames[2], 
				0x24, 
				isWest ? (byte) 1 : 0, 
				layer);
		
		byte[] xShift = null;
		byte[] yShift = null;
		if (!isWest) {
			xShift = new byte[] {
                0, -8
            };
			yShift = new byte[] {
                0, 4
            };
		} else {
			xShift = new byte[] {
                0, -8
            };
			yShift = new byte[] {
                0, 4
            };
		}
		Collision.drawFrame(272, 
				xShift[step & 1] 
						+ (isWest ? x - 80 : x + 28), 
				yShift[step & 1] 
						+ y - 2, 
				LevelTable.orbFrames[step % 2], 
				0x24, 
				isWest ? (byte) 1 : 0, 
				layer);
		Collision.drawFrame(272, 
				20 
						+ (isWest ? x - 70 : x + 48), y - 19 
						+ step % 2, 
				LevelTable.orbFrames[frame], 
				0x21, 
				(byte) 0, 
				layer);
	}
	/**
	 * Reads /roleDat/path: a short count, then that many rows of four signed bytes. Returns null
	 * when the resource is missing, and the partly filled array on a read error.
	 */
	public byte[][] loadRoleData(String path) {
		InputStream is = getClass().getResourceAsStream("/roleDat/" + path);
		if (is == null) {
			return null;
		}
		DataInputStream dis = new DataInputStream(is);
		byte[][] rows = null;
		try {
			short count = dis.readShort();
			rows = new byte[count][4];
			for (int j = 0; j < count; j++) {
				rows[j][0] = dis.readByte();
				rows[j][1] = dis.readByte();
				rows[j][2] = dis.readByte();
				rows[j][3] = dis.readByte();
			}
			
			is.close();
			return rows;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rows;
	}
	/**
	 * Format: a byte group count, then for each group a byte count of 5-byte commands. Both counts
	 * are signed bytes, so values above 127 read as negative and end in the catch.
	 */
	public byte[][] loadRoleCommands(String path) {
		InputStream is = getClass().getResourceAsStream("/roleDat/" + path);
		if (is == null) {
			return null;
		}
		DataInputStream dis = new DataInputStream(is);
		byte[][] ret = null;
		try {
			ret = new byte[dis.readByte()][];
			for (int i = 0; i < ret.length; i++) {
				ret[i] = new byte[dis.readByte() * 5];
				for (int j = 0; j < ret[i].length; j++) {
					ret[i][j] = dis.readByte();
				}
			}
			
			dis.close();
			return ret;
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Reads /dat/path as two shorts (rows, columns) followed by the values row by row. Returns
	 * null when the resource is missing or on any error.
	 */
	public static short[][] loadShortTable(
			String path) {
		InputStream is = GameScreen2.class
				.getResourceAsStream(
						"/dat/" + path);
		if (is == null) {
			return null;
		}
		DataInputStream dis = new DataInputStream(is);
		short[][] table = null;
		try {
			short x = dis.readShort();
			short y = dis.readShort();
			table = new short[x][y];
			for (int i = 0; i < x; i++) {
				for (int k = 0; k < y; k++) {
					table[i][k] = dis.readShort();
				}
			}
			dis.close();
			return table;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	

	//道具
	public static void loadItems() {
		/** 读入物品表 */
		try {
			// Per item in /item.dat: a short-prefixed UTF-8 name, icon, a short-prefixed UTF-8
			// description, then eight shorts. The array is created before reading, so a failure
			// part way leaves later entries null.
			DataInputStream dis = new DataInputStream(GameScreen2.class
					.getResourceAsStream("/item.dat"));
			byte[] textBytes = null;
			
			short count = dis.readShort();
			items = new Goods[count];
			for (int i = 0; i < count; i++) {
				items[i] = new Goods();
				textBytes = new byte[dis.readShort()];
				dis.readFully(textBytes);
				items[i].name = new String(textBytes, "UTF-8");
				items[i].icon = dis.readShort();
				textBytes = new byte[dis.readShort()];
				dis.readFully(textBytes);
				items[i].description = new String(textBytes, "UTF-8");
				items[i].price = dis.readShort();
				items[i].sellPrice = dis.readShort();
				items[i].hpBonus = dis.readShort();
				items[i].mpBonus = dis.readShort();
				items[i].attackBonus = dis.readShort();
				items[i].defenseBonus = dis.readShort();
				items[i].duration = dis.readShort();
				items[i].useType = dis.readShort();
			}
			
			dis.close();
			dis = null;
			textBytes = null;
		} catch (Exception e) {
			System.out.println("item load error!!!");
		}
	}
	
	public static void loadEquips() {
		/** 读入装备表 */
		try {
			// Per equipment entry in /equip.dat: name, icon, slot, two prices, attack, defense,
			// hp, mp, crit rate and level, with the description read last.
			DataInputStream dis = new DataInputStream(GameScreen2.class.getResourceAsStream("/equip.dat"));
			byte[] textBytes = null;
			int count = dis.readShort();
			equips = new Equipment[count];
			
			for (int i = 0; i < count; i++) {
				equips[i] = new Equipment();
				textBytes = new byte[dis.readShort()];
				dis.readFully(textBytes);
				equips[i].name = new String(textBytes, "UTF-8");
				equips[i].icon = dis.readShort();
				equips[i].slot = dis.readShort();
				equips[i].price = dis.readShort();
				equips[i].sellPrice = dis.readShort();
				equips[i].attack = dis.readShort();
				equips[i].defense = dis.readShort();
				equips[i].hpBonus = dis.readShort();
				equips[i].mpBonus = dis.readShort();
				equips[i].critRate = dis.readShort();
				equips[i].level = dis.readShort();
				textBytes = new byte[dis.readShort()];
				dis.readFully(textBytes);
				equips[i].description = new String(textBytes, "UTF-8");
			}
			
			dis.close();
			dis = null;
			textBytes = null;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("equip load error!!!");
		}
	}
	
	public static void loadProps() {
		try {
			DataInputStream dis = new DataInputStream(
					GameScreen2.class
							.getResourceAsStream("/prop.dat"));
			
			short length = dis.readShort();
			
			LevelTable.levelStats = new short[length][5];
			LevelTable.levelValues= new int[length][2];
			// Each record holds three shorts, an int, a short, an int and a short, spread in that
			// order over levelStats columns 0 to 2, levelValues 0, levelStats 3, levelValues 1 and
			// levelStats 4.
			for (int i = 0; i < LevelTable.levelStats.length; i++) {
				LevelTable.levelStats[i][0] = dis.readShort();
				LevelTable.levelStats[i][1] = dis.readShort();
				LevelTable.levelStats[i][2] = dis.readShort();
				LevelTable.levelValues[i][0] = dis.readInt();
				LevelTable.levelStats[i][3] = dis.readShort();
				LevelTable.levelValues[i][1] = dis.readInt();
				LevelTable.levelStats[i][4] = dis.readShort();
			}
			dis.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("人物属性 load error!!!");
		}
	}
	/**
	 * path is used as given, with no folder prefix. Each row has a signed byte length followed by
	 * that many shorts, and a read error returns the partly filled array.
	 */
	public static short[][] loadShortArrays(String path) {
		InputStream is = GameScreen2.class
				.getResourceAsStream(path);
		if (is == null) {
			return null;
		}
		DataInputStream dis = new DataInputStream(is);
		short[][] ret = null;
		try {
			short count = dis.readShort();
			ret = new short[count][];
			for (int i = 0; i < count; i++) {
				byte l = dis.readByte();
				ret[i] = new short[l];
				for (int j = 0; j < l; j++) {
					ret[i][j] = dis.readShort();
				}
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	//按下按钮
	static void handleKeyPrompt(int keyCode) {
		if (keyPromptId == -1) {
			return;
		}
		boolean dismiss = false;
		switch (keyPromptId) {
		case 9:
			dismiss = (keyCode == 57);
			break;
		case 7:
			dismiss = (keyCode == 55);
			break;
		case 8:
			dismiss = (keyCode == 56 
					|| keyCode == -2);
			break;
		case 2:
			dismiss = (keyCode == 49 
					|| keyCode == 50 
					|| keyCode == 51 
					|| keyCode == -1);
			break;
		case 4:
			dismiss = (keyCode == 52 
					|| keyCode == 54 
					|| keyCode == -3 
					|| keyCode == -4);
			break;
		case 5:
			dismiss = (keyCode == 53 
					|| keyCode == -5);
			break;
		}
		if (dismiss) {
			keyPromptId = -1;
			clearPendingCallback();
		}
	}
	//显示按键提示
	static void drawKeyPrompt(int layer) {
		if (keyPromptId == -1) {
			return;
		}
		int cx = actors[0].posX + actors[0].width / 2;
		int cy = actors[0].posY;
		switch (keyPromptId) {
		case 2:
			Collision
					.drawRegion(69,
							cx - 9 - 35, cy - 9 - 50, 0, 0, 18, 18, 0x14, (byte)0, layer);
			Collision
					.drawRegion(69,
							cx - 9, cy - 9 - 50, 18, 0, 18, 18, 0x14, (byte)0, layer);
			Collision
					.drawRegion(69, 
							cx - 9 + 35, cy - 9 - 50, 36, 0, 18, 18, 0x14, (byte)0, layer);
			break;
		case 4:
			Collision
					.drawRegion(69, 
							cx - 9 - 35, cy - 9 - 15, 54, 0, 18, 18, 0x14, (byte)0, layer);
			Collision
					.drawRegion(69, 
							cx - 9 + 35, cy - 9 - 15, 90, 0, 18, 18, 0x14, (byte)0, layer);
			break;
		case 5:
			Collision
					.drawRegion(69,
							cx - 9, cy - 9 - 50, 72, 0, 18, 18, 0x14, (byte)0, layer);
			break;
		case 7:
			Collision
					.drawRegion(69,
							cx - 9, cy - 9 - 50, 108, 0, 18, 18, 0x14, (byte)0, layer);
			break;
		case 8:
			Collision
					.drawRegion(69, 
							cx - 9, cy - 9 + 15, 126, 0, 18, 18, 0x14, (byte)0, layer);
			break;
		case 9:
			Collision
					.drawRegion(69,
							cx - 9, cy - 9 - 50, 144, 0, 18, 18, 0x14, (byte)0, layer);
			break;
		}
	}
	
	/**
	 * The literal string "null" hides the hint. Otherwise the panel height is 25 px per started
	 * block of 10 characters: 23 characters give 3 blocks, or 75 px.
	 */
	public static void setHint(String message) {
		if (message.equals("null")) {
			hintVisible = false;
			hintText = null;
		} else {
			hintVisible = true;
			hintText = message;
			hintHeight = 
					(message.length() / 10 
						+ (message.length() % 10 == 0 ? 0 : 1)) 
						* 25;
		}
	}
	//绘制提示
	public void drawHint(int layer) {
		if (!hintVisible) {
			return;
		}
		int offsetX = GameMap.cameraX + 120;
		int offsetY = GameMap.cameraY + 50;
		GameScreen.drawHintPanel(GameMap.cameraX, offsetY 
				+ hintHeight, hintHeight, layer);
		GameScreen.drawWrappedText(hintText, offsetX, 
				offsetY 
						+ 13, 
				0xfeff00, 
				layer,
				10, 
				0x11);
	}
	//绘制关卡金币
	public void drawStageCoins() {
		if (state < 56 
				|| state > 60) {
			return;
		}
		Actor player = actors[0];
		for (int i = 0; i < LevelTable.stageCoins.length; i++) {
			if (LevelTable.stageCoins[i][2] < 2) {
				switch (LevelTable.stageCoins[i][2]) {
				case 0:
					Collision
							.drawComposite(57, 
									LevelTable.stageCoins[i][0], 
									LevelTable.stageCoins[i][1], 
									LevelTable.coinFrames[LevelTable.stageCoins[i][3] % 4], 
									LevelTable.coinParts, false, 100);
					if (Collision.intersects(
							LevelTable.stageCoins[i][0],
							LevelTable.stageCoins[i][1], 13, 16, 
							player.posX, 
							player.posY, 
							player.width, 
							player.height)) {
						addGold(5);
						LevelTable.stageCoins[i][2] = 1;
					}
					break;
				case 1:
					Collision
							.drawComposite(57, 
									LevelTable.stageCoins[i][0], 
									LevelTable.stageCoins[i][1]
											+ riseOffsets[LevelTable.stageCoins[i][4]], 
									LevelTable.coinFrames[LevelTable.stageCoins[i][3] % 4], 
									LevelTable.coinParts, false, 100);
					if (LevelTable.stageCoins[i][4] 
							== riseOffsets.length - 1) {
						addSprite(
								LevelTable.stageCoins[i][0], 
								LevelTable.stageCoins[i][1]
										+ riseOffsets[LevelTable.stageCoins[i][4]],
								8, 0);
					}
					LevelTable.stageCoins[i][4]++;
					if (LevelTable.stageCoins[i][4] >= riseOffsets.length) {
						LevelTable.stageCoins[i][2] = 2;
					}
					break;
				} 
				LevelTable.stageCoins[i][3]++;
			}
		}
	}
		
	public int identity(int input) {
		int output = input;
		
		switch (input) {
		default:
			return output;
		}
	}

	/**
	 * Rows are {base x, y, range, offset, direction, speed, moving}, and the 95-px platform is
	 * drawn at base x + offset. Offset travels between 0 and range - 95 (105 for range 200), with
	 * the speed sign flipped at each end. It moves only while marked moving; the player reaching
	 * either end of the range stops it and parks it at that end.
	 */
	public void updateSwinging() {
		
		if (stageFlag == 0 || GameScreen.currentState != 7) {
			return;
		}
		int index = swingSetIndex(state);
		if (index == -1) {
			return;
		}
		for (int i = 0; i < LevelTable.swingPlatforms[index].length; i++) {
			Collision
					.drawImage(6, 
							LevelTable.swingPlatforms[index][i][0] 
									+ LevelTable.swingPlatforms[index][i][3],
									LevelTable.swingPlatforms[index][i][1], 
									0x24, 
							(byte) 0, 99);
			
			if (LevelTable.swingPlatforms[index][i][4] == 0 
					&& LevelTable.swingPlatforms[index][i][3] 
							>= LevelTable.swingPlatforms[index][i][2] - 0x5f) {
				LevelTable.swingPlatforms[index][i][3] 
						= (short) (LevelTable.swingPlatforms[index][i][2] - 0x5f);
				
				LevelTable.swingPlatforms[index][i][4] = 1;
				LevelTable.swingPlatforms[index][i][5] = (short) (byte) -LevelTable.swingPlatforms[index][i][5];
			}
			if (LevelTable.swingPlatforms[index][i][4] == 1 
					&& LevelTable.swingPlatforms[index][i][3] <= 0) {
				LevelTable.swingPlatforms[index][i][3] = 0;
				
				LevelTable.swingPlatforms[index][i][4] = 0;
				LevelTable.swingPlatforms[index][i][5] = (short) (byte) -LevelTable.swingPlatforms[index][i][5];
			}
			if (LevelTable.swingPlatforms[index][i][6] == 1
					&& GameScreen.currentState == 7) {
				LevelTable.swingPlatforms[index][i][3] += LevelTable.swingPlatforms[index][i][5];
			}
			if (actors[0].posX >= LevelTable.swingPlatforms[index][i][2] 
					+ LevelTable.swingPlatforms[index][i][0]
					&& LevelTable.swingPlatforms[index][i][6] == 1) {
				LevelTable.swingPlatforms[index][i][6] = 0;
				LevelTable.swingPlatforms[index][i][3] 
						= (short)(LevelTable.swingPlatforms[index][i][2] - 95);
				
			}
			if (actors[0].posX <= LevelTable.swingPlatforms[index][i][0] 
					&& LevelTable.swingPlatforms[index][i][6] == 1) {
				LevelTable.swingPlatforms[index][i][6] = 0;
				LevelTable.swingPlatforms[index][i][3] = 0;
				
			}
		}
	}

	/**
	 * Scenes 14, 15 and 16 use swing sets 0, 1 and 2. Any other scene has none.
	 */
	public int swingSetIndex(int state) {
		switch (state) {
		case 15:
			return 1;
		case 14:
			return 0;
		case 16:
			return 2;
		}
		return -1;
	}
	
	/**
	 * Scene 17 uses prompt spot 0 and scene 49 uses spot 1.
	 */
	public int promptSpotIndex(int state) {
		switch (state) {
		case 17:
			return 0;
		case 49:
			return 1;
		}
		return -1;
	}

	public void drawPromptSpots() {
		if (GameScreen.currentState != 7) {
			return;
		}
		int index = promptSpotIndex(state);
		if (index == -1) {
			return;
		}
		for (int i = 0; i < LevelTable.promptSpots.length; i++) {
			if (LevelTable.promptSpots[index][2] != 1) {
				// The spot is drawn as cloud sprite frame 1, with a 16x29 marker from image 261
				// centred 35 px above it. The marker switches source frame every 5 ticks, because
				// frameCount % 10 / 5 gives 0 or 1.
				Collision
						.drawFrame(27,
								LevelTable.promptSpots[index][0], 
								LevelTable.promptSpots[index][1], 
								GameMap.cloudSprites[1], 
								0x24, 
								(byte) 0, 20);
				
				Collision
						.drawRegion(261, 
								LevelTable.promptSpots[index][0] + 
								(GameMap.cloudSprites[1][2] 
										- 16) / 2,
								LevelTable.promptSpots[index][1] - 35,
								GameMIDlet.frameCount % 10 / 5 * 16,
								0, 
								16, 
								29, 
								0x24, (byte)0, 10);
			}
		}

	}

	/**
	 * Marks every touched platform as moving. swingPlatformIndex keeps the last one touched.
	 */
	public boolean checkSwingLanding(int dx, int dy) {
		boolean ret = false;
		int index = swingSetIndex(state);
		if (index != -1) {
			for (int i = 0; i < LevelTable.swingPlatforms[index].length; i++) {
				// The 19x5 probe at (dx, dy) is tested against each platform's 95x22 box at its
				// current offset.
				if (!Collision
						.intersects(dx, dy, 19, 5, 
								LevelTable.swingPlatforms[index][i][0] 
										+ LevelTable.swingPlatforms[index][i][3], 
										LevelTable.swingPlatforms[index][i][1], 
								0x5f, 0x16)) {
					continue;
				}
				swingPlatformIndex = i;
				LevelTable.swingPlatforms[index][i][6] = 1;
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * True when the 19x5 probe meets the cloud box raised 20 px and 20 px shorter. A spot with
	 * flag column 2 set to 1 never counts.
	 */
	public boolean checkPromptSpotLanding(int dx, int dy) {
		boolean ret = false;
		int index = promptSpotIndex(state);
		if (index != -1) {
			for (int i = 0; i < LevelTable.promptSpots.length; i++) {
				if (LevelTable.promptSpots[index][2] != 1
						&& Collision
								.intersects(dx, dy, 19, 5, LevelTable.promptSpots[index][0],
										LevelTable.promptSpots[index][1] - 20, 
										GameMap.cloudSprites[1][2], 
										GameMap.cloudSprites[1][3] - 20)) {
					ret = true;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Only map objects of types 47, 48 and 49 count, each with a 72x32 box. The last one touched
	 * sets questIndex and questOffset. Maps whose file ends in "-1" always return false.
	 */
	public boolean checkNpcHit(int dx, int dy) {
		boolean ret = false;
		if (canvas.mapFile.endsWith("-1")) {
			return ret;
		}
		for (int i = 0; i < canvas.objects.length; i++) {
			if ((canvas.objects[i][0] != 47 
					&& canvas.objects[i][0] != 48 
					&& canvas.objects[i][0] != 49) 
					|| !Collision
							.intersects(dx, dy, 19, 5, 
									canvas.objects[i][1], 
									canvas.objects[i][2], 
							72, 32)) {
				continue;
			}
			questIndex = i;
			questOffset = canvas.objects[i][2] - 28;
			ret = true;
		}
		return ret;
	}

	public static void printDigits(int value) {
		int len = 1;
		int rest = value;
		int[] digits = new int[len];
		while (rest != 0) {
			digits = new int[len];
			digits[len - 1] = rest % 10;
			rest /= 10;
			len++;
		}
		for (int i = 0; i < digits.length; i++) {
			
		}
	}
		//绘制直线
	public void drawLine(Graphics g, int x1, int y1, int x2, int y2, int color) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		int d = -dx;
		int x = x1;
		int y = y1;
		for (int k = 0; k <= dx; k++) {
			g.setColor(color);
			g.drawLine(x, y, x, y);
			x++;
			d += 2 * dy;
			if (d >= 0) {
				y++;
				d -= 2 * dx;
			}
		}
	}
	
	// 按行（type == 0）或按列逐条裁剪绘制图片，偏移量按正弦表变化
	public static final void drawRotatedImage(Graphics g, int step, int steps, int type,
			Image img, int x, int y, int speed) {
		int width = 0;
		int height = 0;
		if (type == 0) {
			width = img.getWidth();
			height = img.getHeight();
		} else {
			height = img.getHeight();
			width = img.getWidth();
		}
		int startX = width / 2;

		int lineCount = height / 1;// 总行数

		int baseOffsetX = width * step / steps;

		int amplitude = width * (steps - step) / (steps * 4);

		int angle = 360 * step / steps % 360;

		int startAngle = angle;// 起始点角度

		int shift = 0;

		if (angle == 360) {
			angle = 0;
		}

		// Angle advance per line: one full turn times speed, spread over the line count.
		int delta = 360 * speed / lineCount;// 每行增加的角度值

		for (int i = 0; i < lineCount; i++) {
			if (angle >= 90 && angle < 180) {
				angle -= 90;
			}
			if (angle >= 180 && angle < 270) {
				angle -= 180;
			}
			if (angle >= 270 && angle < 360) {
				angle -= 270;
			}

			// angle is folded into 0..89 to index SIN, and the sign is negated when the start
			// angle lies between 90 and 270.
			shift = (amplitude * ((startAngle >= 90&&startAngle <= 270) ? -SIN[angle]: SIN[angle])) >> 10;
			if (type == 0) {
				g.setClip(x + startX - baseOffsetX / 2 + shift, y + i,
						baseOffsetX, 1);
				g.drawImage(img, x + shift, y, 0x14);
			} else {
				g.setClip(x + i, y + startX - baseOffsetX / 2 + shift, 1, baseOffsetX);
				g.drawImage(img, x, y + shift, 0x14);
			}
			angle += delta;
		}
		 
	}

	/**
	 * Vertical bounce for each damage-number digit. The last entry is the resting offset.
	 */
	static byte[] SPRITE_OFFSETS_Y = { 0, -3, -6, -3, 0 };
	/**
	 * Rise of a floating text per frame. Its length (7) is the text's lifetime.
	 */
	static byte[] NUMBER_OFFSETS_Y = { 0, -10, -20, -20, -20, -20, -20 };
	
	/**
	 * Scaled lookup with 90 entries, indexed 0 to 89. Products with it are shifted right by 10 to
	 * return to pixel units.
	 */
	public static final int[] SIN = {1024, 1024, 1023, 1023, 1022, 1020, 1018, 1016, 1014, 1011, 1008, 1005, 1002, 998, 994, 989, 984, 979, 974, 968, 962, 956, 949, 943, 935, 928, 920, 912, 904, 896, 887, 878, 868, 859, 849, 839, 828, 818, 807, 796, 784, 773, 761, 749, 737, 724, 711, 698, 685, 672, 658, 644, 630, 616, 602, 587, 573, 558, 543, 527, 512, 496, 481, 465, 449, 433, 416, 400, 384, 367, 350, 333, 316, 299, 282, 265, 248, 230, 213, 195, 178, 160, 143, 125, 107, 89, 71, 54, 36, 18};
	
}
