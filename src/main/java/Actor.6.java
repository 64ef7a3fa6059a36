// An in-world actor: position, size, current hit box and the enemy AI routines.
public class Actor
{
	GameScreen2 world;

	/**
	 * Look-ahead distance the AI routines add to or subtract from the actor's center X to build
	 * the probe point passed to isBlocked. It is a byte, so it is at most 127.
	 */
	public byte      speed;
	/**
	 * Left edge of the actor. moveBy adds box offsets to it, and the AI takes posX + width / 2 as
	 * the actor's center.
	 */
	int      posX;
	/**
	 * Compared directly with the player's posY. Every "close enough" test in the AI requires the
	 * two values to differ by less than 32.
	 */
	int      posY;
	// Center X of the patrol range used by updateLeashAi
	int      homeX;
	/**
	 * The AI routines only ever produce 3 or 1 here. With 3 the probe point lies toward smaller X,
	 * and with 1 toward larger X.
	 */
	int      facing;
	int      direction;
	short    width;
	short    height;
	/**
	 * Current action number. Each AI routine switches on it, and states the routine does not list
	 * are left untouched.
	 */
	int      state;
	/**
	 * Only read by the AI in state 15, where frame 1 is the moment the actor turns to face the
	 * player.
	 */
	int      frameIndex;
	short    animTimer;
	// Compared with GameScreen2.playerIndex so the player is not driven by the AI
	int      areaId;
	/**
	 * Selects the box table in moveBy. In updateChaseAi and updatePatrolAi, kind 13 is also exempt
	 * from switching to action 21 when blocked.
	 */
	int      kind;
	public int       hp;
	public int       baseDefense;
	/**
	 * Read only by moveBy to mirror the box horizontally around the actor.
	 */
	boolean     facingLeft;
	/**
	 * Output of moveBy as [x, y, w, h]. A zero w and h means no box. When moveBy finds the actor
	 * not eligible, x and y keep their previous values.
	 */
	short[]      hitBoxes                  = new short[4];

	public static final byte ANIM_IDLE = 16;
	public static final byte ANIM_RUN = 19;
	public static final byte ANIM_JUMP = 26;
	public static final byte ANIM_FALL = 30;
	public static final byte ANIM_HURT = 36;
	public static final byte ANIM_DIE = 38;
	public static final byte ANIM_STAND = 1;
	/**
	 * When true, every AI routine returns without changing the actor.
	 */
	boolean     blocked;

	short[]     animBuffer                = new short[5];
	// Hit box offsets of the current frame: [offX, offY, w, h]
	static short[] boxOffsets = new short[4];

	/**
	 * Horizontal distance between centers below which the AI starts action 3. The test is strict,
	 * so at exactly 40 the actor does not attack.
	 */
	int         attackRange2              = 40;
	/**
	 * Read by updateDashAi as a distance. A player ahead of the actor by less than this many
	 * units, default 100, starts action 9.
	 */
	int baseHpMax = 100;
	// Width of the patrol range around homeX
	int detectRange = 150;
	// Center X of the hover range used by updateHoverAi
	int         floorY;
	// Width of the hover range around floorY
	int         attackSpeed = 100;

	static byte[] animFrames      = { 0, 1, 2, 3, 3, 3, 3, 3, 3 };
	/**
	 * Any positive value stops all AI routines for this actor. They never change it themselves.
	 */
	int         cooldown;
	int     actionTimer;

	// Fills hitBoxes with the world-space hit box [x, y, w, h] of the given frame.
	// Only actors in an attacking state or of a hitting kind get a box; others get an empty one.
	public void moveBy(int action, int frame) {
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
		if ((GameScreen2.inShop) || (state == 3) || (state == 14) || (state == 38) || (kind == 8) || (kind == 5) || (kind == 7) || (kind == 4) || (kind == 6) || (kind == 13)) {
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
							// Frame 32 repeats the frame-31 box only when GameScreen2.actionMode
							// is 0. Otherwise it stays empty, and frame 34 follows the same rule.
							if (GameScreen2.actionMode == 0) {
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
							if (GameScreen2.actionMode == 0) {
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
			short[] hitBoxes = this.hitBoxes;
			int i = 3;
			this.hitBoxes[i] = 0;
			hitBoxes[2] = 0;
			return;
		}
		short[]  hitBoxes = this.hitBoxes;
		int idx = 0;
		// X flip: when facing left, world X = posX + width - offsetX - boxWidth
		if (facingLeft) {
			// Worked example with posX 100, width 40 and offsets (-43, 0, 43, 40). Facing right, X
			// is 57, so the box spans 57 to 100. Facing left, X is 140 + 43 - 43 = 140, so the box
			// spans 140 to 183, mirrored to the other side.
			hitBoxes[idx] = ((short)((posX + width) - boxOffsets[0] - boxOffsets[2]));
		} else {
			hitBoxes[idx] = ((short)(posX + boxOffsets[0]));
		}
		// Y is never mirrored. Both coordinates are narrowed to short.
		this.hitBoxes[1] = ((short)(posY + boxOffsets[1]));
		this.hitBoxes[2] = boxOffsets[2];
		this.hitBoxes[3] = boxOffsets[3];
	}

	// Walks forward, turning at obstacles, and attacks the player when close.
	public void updateChaseAi() {
		// An aiMode of 0 stops this routine, updatePatrolAi and updateLeashAi. updateHoverAi and
		// updateDashAi do not check it.
		if (GameScreen2.aiMode == 0) {
			return;
		}
		// The actor must be alive, not the player's own index, not blocked and off cooldown.
		if ((this.hp > 0) && (this.areaId != GameScreen2.playerIndex) && !this.blocked && (this.cooldown <= 0)) {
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
			int playerX = GameScreen2.sprites[GameScreen2.playerIndex].posX;
			int playerMidX = playerX + (GameScreen2.sprites[GameScreen2.playerIndex].width / 2);
			int playerY = GameScreen2.sprites[GameScreen2.playerIndex].posY;
			int ownMidX = this.posX + (this.width / 2);
			int ownY = this.posY;
			// Worked example: with ownMidX 200 and speed 4, facing 3 probes at X 196 and facing 1
			// at X 204. The probe Y is always posY + 10.
			int probe_x = ownMidX + (this.facing == 3 ? -this.speed : (int)this.speed);
			switch (this.state) {
				case 0:
					{
						// Worked example: own center 200 and player center 230 differ by 30, which
						// is under 40, so the actor turns toward the player and starts action 3. A
						// player center of 240 gives exactly 40 and no attack.
						if ((Math.abs(playerMidX - ownMidX) < this.attackRange2) && (Math.abs(playerY - ownY) < 32) && GameScreen2.actionMode != 0) {
							this.setFacing(playerMidX < ownMidX ? 3 : 1);
							this.setAction(3);
							break;
						}
						// While actionMode is 0, an idle actor stays in state 0 instead of
						// starting to walk.
						if (GameScreen2.actionMode != 0) {
							// Turning happens before action 1 starts, so the actor walks away from
							// the obstacle rather than into it.
							if (this.isBlocked(probe_x, this.posY + 10)) {
								this.setFacing(this.facing == 3 ? 1 : 3);
							}
							this.setAction(1);
						}
						break;
					}
				case 1:
					// No else follows this block. If the probe point is also blocked,
					// setAction(23) runs after setAction(3) in the same call.
					if ((Math.abs(playerMidX - ownMidX) < this.attackRange2) && (Math.abs(playerY - ownY) < 32) && GameScreen2.actionMode != 0) {
						this.setFacing(playerMidX < ownMidX ? 3 : 1);
						this.setAction(3);
					}
					if (this.isBlocked(probe_x, this.posY + 10)) {
						this.setAction(23);
					}
					break;
				// State 23 can only be left through the attack test here. There is no obstacle
				// check in this state.
				case 23:
					if ((Math.abs(playerMidX - ownMidX) < this.attackRange2) && (Math.abs(playerY - ownY) < 32) && GameScreen2.actionMode != 0) {
						this.setFacing(playerMidX < ownMidX ? 3 : 1);
						this.setAction(3);
					}
					break;
				case 3:
					// While attacking, a blocked probe point switches the actor to action 21,
					// except for kind 13.
					if ((this.kind != 13) && this.isBlocked(probe_x, this.posY + 10)) {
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
		if (GameScreen2.aiMode == 0) {
			return;
		}
		if ((this.hp > 0) && (this.areaId != GameScreen2.playerIndex) && !this.blocked && (this.cooldown <= 0)) {
			if (!ScriptVars.active) {
				if (this.state != 0) {
					this.setAction(0);
				}
				return;
			}
			int playerX = GameScreen2.sprites[GameScreen2.playerIndex].posX;
			int playerMidX = playerX + (GameScreen2.sprites[GameScreen2.playerIndex].width / 2);
			int playerY = GameScreen2.sprites[GameScreen2.playerIndex].posY;
			int ownMidX = this.posX + (this.width / 2);
			int ownY = this.posY;
			int probe_x = ownMidX + (this.facing == 3 ? -this.speed : (int)this.speed);
			switch (this.state) {
				case 0:
					// Unlike updateChaseAi, there is no actionMode or obstacle test here. An idle
					// actor either attacks or starts action 1 at once.
					if ((Math.abs(playerMidX - ownMidX) < this.attackRange2) && (Math.abs(playerY - ownY) < 32)) {
						this.setFacing(playerMidX < ownMidX ? 3 : 1);
						this.setAction(3);
					} else {
						this.setAction(1);
					}
					break;
				case 1:
					if ((Math.abs(playerMidX - ownMidX) < this.attackRange2) && (Math.abs(playerY - ownY) < 32)) {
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
					if ((Math.abs(playerMidX - ownMidX) < this.attackRange2) && (Math.abs(playerY - ownY) < 32)) {
						this.setFacing(playerMidX < ownMidX ? 3 : 1);
						this.setAction(3);
					}
					break;
				case 3:
					if ((this.kind != 13) && this.isBlocked(probe_x, this.posY + 10)) {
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

	// Patrols within detectRange around homeX, turning at the edges, and attacks
	// the player when close and well inside the range.
	public void updateLeashAi() {
		if (GameScreen2.aiMode == 0) {
			return;
		}
		if ((this.hp > 0) && (this.areaId != GameScreen2.playerIndex) && !this.blocked && (this.cooldown <= 0)) {
			if (!ScriptVars.active) {
				if (this.state != 0) {
					this.setAction(0);
				}
				return;
			}
			int playerX = GameScreen2.sprites[GameScreen2.playerIndex].posX;
			int playerMidX = playerX + (GameScreen2.sprites[GameScreen2.playerIndex].width / 2);
			int playerY = GameScreen2.sprites[GameScreen2.playerIndex].posY;
			int ownMidX = this.posX + (this.width / 2);
			int ownY = this.posY;
			int probe_x = ownMidX + (this.facing == 3 ? -this.speed : (int)this.speed);
			switch (this.state) {
				case 0:
					// The range is tested on posX, the left edge, not the center. With homeX 300
					// and detectRange 150, the range is 225 to 375, so a posX of 380 flips the
					// facing. State 0 never starts walking or attacking.
					if ((this.posX < (this.homeX - (this.detectRange / 2))) || (this.posX > (this.homeX + (this.detectRange / 2)))) {
						if (this.facing == 3) {
							this.facing = 1;
						} else {
							this.facing = 3;
						}
						this.setFacing(this.facing);
					}
					break;
				case 1:
					if ((this.posX < (this.homeX - (this.detectRange / 2))) || (this.posX > (this.homeX + (this.detectRange / 2)))) {
						if (this.facing == 3) {
							this.facing = 1;
							this.setFacing(this.facing);
						} else {
							this.facing = 3;
							this.setFacing(this.facing);
						}
					}
					// With 60 units of margin and detectRange 150, this only passes while posX is
					// within 15 of homeX, for example 285 to 315 when homeX is 300. There is no
					// vertical test here.
					if (((this.posX - 60) >= (this.homeX - (this.detectRange / 2))) && ((this.posX + 60) <= (this.homeX + (this.detectRange / 2))) && (Math.abs(playerMidX - ownMidX) < this.attackRange2)) {
						this.setFacing(playerMidX < ownMidX ? 3 : 1);
						this.setAction(3);
					}
					break;
				case 23:
					if ((this.posX < (this.homeX - (this.detectRange / 2))) || (this.posX > (this.homeX + (this.detectRange / 2)))) {
						if (this.facing == 3) {
							this.facing = 1;
						} else {
							this.facing = 3;
						}
						this.setFacing(this.facing);
					}
					if (((this.posX - 60) >= (this.homeX - (this.detectRange / 2))) && ((this.posX + 60) <= (this.homeX + (this.detectRange / 2))) && (Math.abs(playerMidX - ownMidX) < this.attackRange2)) {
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

	// Moves within attackSpeed around floorY and inside the map, attacking the player when close.
	public void updateHoverAi() {
		if ((this.hp > 0) && (this.areaId != GameScreen2.playerIndex) && !this.blocked && (this.cooldown <= 0)) {
			if (!ScriptVars.active) {
				if (this.state != 0) {
					this.setAction(0);
				}
				return;
			}
			int playerX = GameScreen2.sprites[GameScreen2.playerIndex].posX;
			int playerMidX = playerX + (GameScreen2.sprites[GameScreen2.playerIndex].width / 2);
			int playerY = GameScreen2.sprites[GameScreen2.playerIndex].posY;
			int ownMidX = this.posX + (this.width / 2);
			int ownY = this.posY;
			int probe_x = ownMidX + (this.facing == 3 ? -this.speed : (int)this.speed);
			switch (this.state) {
				case 0:
					if ((Math.abs(playerMidX - ownMidX) < this.attackRange2) && (Math.abs(playerY - ownY) < 32)) {
						this.setFacing(playerMidX < ownMidX ? 3 : 1);
						this.setAction(3);
					} else {
						// Worked example with floorY 400 and attackSpeed 100: the range is 350 to
						// 450. A center of 460 faces 3, a center of 340 faces 1, and inside the
						// range the facing is kept before action 1 starts.
						if (ownMidX > (this.floorY + (this.attackSpeed / 2))) {
							this.setFacing(3);
						} else if (ownMidX < (this.floorY - (this.attackSpeed / 2))) {
							this.setFacing(1);
						}
						this.setAction(1);
					}
					break;
				case 1:
					if ((Math.abs(playerMidX - ownMidX) < this.attackRange2) && (Math.abs(playerY - ownY) < 32)) {
						this.setFacing(playerMidX < ownMidX ? 3 : 1);
						this.setAction(3);
					}
					// The actor switches to action 23 in any of these cases: it is moving right
					// past the upper end, moving left past the lower end, posX is below width / 2,
					// or posX is above mapSize[0] * 24 - width / 2. For example, with width 40 and
					// mapSize[0] of 50, posX must stay between 20 and 1180.
					if (!(((ownMidX <= (this.floorY + (this.attackSpeed / 2))) || (this.facing != 1)) && ((ownMidX >= (this.floorY - (this.attackSpeed / 2))) || (this.facing != 3)) && (this.posX >= (this.width / 2)) && (this.posX <= ((GameMap.mapSize[0] * 24) - (this.width / 2))))) {
						this.setAction(23);
					}
					break;
				case 15:
					if (this.frameIndex == 1) {
						this.setFacing(ownMidX < playerMidX ? 1 : 3);
					}
					break;
				case 23:
					if ((Math.abs(playerMidX - ownMidX) < this.attackRange2) && (Math.abs(playerY - ownY) < 32)) {
						this.setFacing(playerMidX < ownMidX ? 3 : 1);
						this.setAction(3);
					}
					break;
			}
		}
	}

	// Like updateChaseAi, but also starts action 9 when the player is ahead within baseHpMax.
	public void updateDashAi() {
		if ((this.hp > 0) && (this.areaId != GameScreen2.playerIndex) && !this.blocked && (this.cooldown <= 0)) {
			if (!ScriptVars.active) {
				if (this.state != 0) {
					this.setAction(0);
				}
				return;
			}
			int playerX = GameScreen2.sprites[GameScreen2.playerIndex].posX;
			int playerMidX = playerX + (GameScreen2.sprites[GameScreen2.playerIndex].width / 2);
			int playerY = GameScreen2.sprites[GameScreen2.playerIndex].posY;
			int ownMidX = this.posX + (this.width / 2);
			int ownY = this.posY;
			int probe_x = ownMidX + (this.facing == 3 ? -this.speed : (int)this.speed);
			switch (this.state) {
				case 0:
					// While actionMode is 0, the idle actor stays put. The later actionMode tests
					// in this case are therefore always true.
					if (GameScreen2.actionMode == 0) {
						break;
					}
					if ((Math.abs(playerMidX - ownMidX) < this.attackRange2) && (Math.abs(playerY - ownY) < 32) && GameScreen2.actionMode != 0) {
						this.setFacing(playerMidX < ownMidX ? 3 : 1);
						this.setAction(3);
						break;
					}
					// Action 9 starts only when the player is ahead in the facing direction.
					// Worked example: own center 300 facing 3 and player center 220 gives a
					// difference of 80, under 100, so action 9 starts. Facing 1 in the same
					// positions falls through to walking instead.
					if ((((ownMidX > playerMidX) && ((ownMidX - playerMidX) < this.baseHpMax) && (this.facing == 3)) || ((ownMidX < playerMidX) && ((playerMidX - ownMidX) < this.baseHpMax) && (this.facing == 1))) && (Math.abs(playerY - ownY) < 32) && (GameScreen2.actionMode != 0)) {
						this.setAction(9);
						break;
					}
					if (this.isBlocked(probe_x, this.posY + 10)) {
						this.setFacing(this.facing == 3 ? 1 : 3);
					}
					this.setAction(1);
					break;
				case 1:
					if ((Math.abs(playerMidX - ownMidX) < this.attackRange2) && (Math.abs(playerY - ownY) < 32) && GameScreen2.actionMode != 0) {
						this.setFacing(playerMidX < ownMidX ? 3 : 1);
						this.setAction(3);
					} else if ((((ownMidX > playerMidX) && ((ownMidX - playerMidX) < this.baseHpMax) && (this.facing == 3)) || ((ownMidX < playerMidX) && ((playerMidX - ownMidX) < this.baseHpMax) && (this.facing == 1))) && (Math.abs(playerY - ownY) < 32) && (GameScreen2.actionMode != 0)) {
						this.setAction(9);
					}
					// This runs after either choice above, so a blocked probe point still calls
					// setAction(23) last.
					if (this.isBlocked(probe_x, this.posY + 10)) {
						this.setAction(23);
					}
					break;
				case 23:
					if ((Math.abs(playerMidX - ownMidX) < this.attackRange2) && (Math.abs(playerY - ownY) < 32) && GameScreen2.actionMode != 0) {
						this.setFacing(playerMidX < ownMidX ? 3 : 1);
						this.setAction(3);
					} else if ((((ownMidX > playerMidX) && ((ownMidX - playerMidX) < this.baseHpMax) && (this.facing == 3)) || ((ownMidX < playerMidX) && ((playerMidX - ownMidX) < this.baseHpMax) && (this.facing == 1))) && (Math.abs(playerY - ownY) < 32) && (GameScreen2.actionMode != 0)) {
						this.setAction(9);
					}
					break;
				case 3:
					// Unlike updateChaseAi, there is no kind 13 exemption here, so any blocked
					// probe during an attack starts action 21.
					if (this.isBlocked(probe_x, this.posY + 10)) {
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

}
