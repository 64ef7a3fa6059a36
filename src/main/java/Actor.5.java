/**
 * Drives one on-screen character once per game tick. Each update method is a state machine for one
 * kind of character: it runs only while GameScreen2.frozen is nonzero, calls updatePhysics and
 * syncState first, then switches on state to pick a sprite frame, move through moveAndCollide and
 * spawn sprites or effects. The update methods share the same state numbers: 0 idles and plans the
 * next move, 1 walks, 3 and 9 are timed attacks, and 5 keeps setting finished2. Timed actions step
 * frameIndex through a per-action frameData table and call setAction when the table runs out.
 * updateFacing and handleKeyPress form a separate key-driven path in which handleKeyPress sets
 * dashSpeed and dy and updateFacing applies them in state 1.
 */
public class Actor {
	GameScreen2 world;
	public byte speed;
	int posX;
	int posY;
	int hitCooldown;
	int frameCol;
	int animFrame;
	int bodyHeight;
	/**
	 * Index into DIRECTION_NAMES; the update methods move toward negative x when it is 3 and
	 * toward positive x otherwise.
	 */
	int facing;
	int currentState;
	short width;
	int state;
	int frame;
	/**
	 * Ticks spent in the current action and the index into frameData, so it must stay below that
	 * table's length; idle and walk compare it with 10, 15 or 50 to decide when to plan again.
	 */
	int frameIndex;
	int areaId;
	/**
	 * Frame table of the current timed action, rebuilt every tick by that action's branch.
	 */
	byte[] frameData;
	public byte dashSpeed;
	public byte dy;
	public int minSpeed;
	public int fallSpeed;
	public int hp;
	public int attackPower;
	public int power;
	boolean facingLeft;
	boolean finished2;
	public static final byte KIND_B = 25;
	public static final byte ANIM_HURT = 36;
	public static final String[] DIRECTION_NAMES = { "up", "right", "down", "left" };
	boolean blocked;
	int cooldown2;
	byte flashOffsetX;
	/**
	 * Vertical bob of 0 or -1 written by updateFacing and added to the spawn height in updateAi3's
	 * attack.
	 */
	byte accel;
	short[] animBuffer = new short[5];
	int detectRange = 150;
	int savedX;
	int savedY;
	static byte[] animFrames = new byte[] { 0, 1, 2, 3, 3, 3, 3, 3, 3 };

	/**
	 * Character kind whose idle picks between a close attack, a special move that ends in a dash,
	 * and walking.
	 */
	public void updateAi3() {
		if (GameScreen2.frozen == 0) return;
		updatePhysics();
		syncState();
		switch (state) {
			case 0: {
				// frameTick % 4 / 2 is 0 for ticks 0 and 1 and 1 for ticks 2 and 3, so the idle
				// frame flips every two ticks.
				frame = (GameMIDlet.frameTick % 4 / 2 == 0) ? 0 : 1;
				moveAndCollide(0, 10);
				savedY = posY;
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
					} else if (posX <= GameMap.cameraX || posX >= GameMap.cameraX + GameMap.viewWidth - width || Math.abs(posX - GameScreen2.sprites[0].posX) > 100|| Math.abs(posY - GameScreen2.sprites[0].posY) >= 10 || rand >= 50) if (posX > GameMap.cameraX && posX < GameMap.cameraX + GameMap.viewWidth - width && rand < 99) {
						this.setAction(9);
						if (posX < GameScreen2.sprites[0].posX) {
							facing = 1;
							this.setFacing(1);
						} else {
							facing = 3;
							this.setFacing(3);
						}
					} else {
						if (posX > GameScreen2.sprites[0].posX) {
							this.setFacing(3);
						} else {
							this.setFacing(1);
						}
						this.setAction(1);
					} else {
						if (posX > GameScreen2.sprites[0].posX) {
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
				frame = (GameMIDlet.frameTick % 4 / 2 == 0) ? 0 : 1;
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
					if (posX <= GameMap.cameraX || posX >= GameMap.cameraX + GameMap.viewWidth - width || Math.abs(posX - GameScreen2.sprites[0].posX) > 100 || Math.abs(posY - GameScreen2.sprites[0].posY) >= 10 || rand >= 99) if (posX > GameMap.cameraX && posX < GameMap.cameraX + GameMap.viewWidth - width) {
						this.setAction(9);
						if (posX < GameScreen2.sprites[0].posX) {
							facing = 1;
							this.setFacing(1);
						} else {
							facing = 3;
							this.setFacing(3);
						}
					} else {
						if (posX > GameScreen2.sprites[0].posX) {
							this.setFacing(3);
						} else {
							this.setFacing(1);
						}
						this.setAction(1);
					} else {
						if (posX > GameScreen2.sprites[0].posX) {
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
					// facingLeft false, frameCol and flashOffsetX 0 gives x = posX - 46 and posX +
					// 16.
					GameScreen2.addSprite(posX + (facingLeft ? (-animFrame) : (-frameCol)) + flashOffsetX + ((facing == 3) ? -46 : -35), posY + bodyHeight + 5 + accel - 15, 11, 0);
					GameScreen2.addSprite(posX + (facingLeft ? (-animFrame) : (-frameCol)) + flashOffsetX + ((facing == 3) ? 16 : 25), posY + bodyHeight + 5 + accel - 35, 12, 0);
				}
				if (frameIndex == 18) {
					// On tick 18 it fires effect 19 from 50 px ahead, moving 10 px per tick in the
					// facing direction and carrying attackPower.
					GameScreen2.addEffect(GameScreen2.effectList, 19, posX + ((facing == 3) ? -50 : 50), posY, (facing == 3) ? -10 : 10, 0, attackPower);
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
				frame = (GameMIDlet.frameTick % 4 / 2 == 0) ? 0 : 1;
				moveAndCollide(0, 10);
				if (++ frameIndex >= 10) {
					this.setAction(0);
				}
				// savedY is refreshed only in idle and in states 21 and 23.
				savedY = posY;
				break;
			}
			case 22: {
				frame = 7;
				if (frameIndex == 0) {
					// On entry cooldown2 is set to 3, and the actor moves by minSpeed and
					// fallSpeed instead of the fixed (0, 10).
					cooldown2 = 3;
				}
				moveAndCollide(minSpeed, fallSpeed);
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
				// finished2 again.
				if (++ frameIndex >= 10) {
					frameIndex = 0;
					finished2 = true;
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
		// While GameScreen2.intro is 1, posX and hitCooldown are set to 628 and frame to 2 every
		// call, even while frozen.
		if (GameScreen2.intro == 1) {
			final int n = 628;
			posX = n;
			hitCooldown = n;
			frame = 2;
		}
		if (GameScreen2.frozen == 0) return;
		updatePhysics();
		syncState();
		switch (state) {
			case 0: {
				frame = (GameMIDlet.frameTick % 4 / 2 == 0) ? 2 : 3;
				moveAndCollide(0, 10);
				savedY = posY;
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
					} else if (posX <= GameMap.cameraX || posX >= GameMap.cameraX + GameMap.viewWidth - width || Math.abs(posX - GameScreen2.sprites[0].posX) > 50 || Math.abs(posY - GameScreen2.sprites[0].posY) >= 10) if (posX > GameMap.cameraX && posX < GameMap.cameraX + GameMap.viewWidth - width && rand < 50) {
						this.setAction(9);
						if (posX < GameScreen2.sprites[0].posX) {
							facing = 1;
							this.setFacing(1);
						} else {
							facing = 3;
							this.setFacing(3);
						}
					} else {
						if (posX > GameScreen2.sprites[0].posX) {
							this.setFacing(3);
						} else {
							this.setFacing(1);
						}
						this.setAction(1);
					} else {
						if (posX > GameScreen2.sprites[0].posX) {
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
				frame = GameMIDlet.frameTick % 4 + 10;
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
					if (posX <= GameMap.cameraX || posX >= GameMap.cameraX + GameMap.viewWidth - width || Math.abs(posX - GameScreen2.sprites[0].posX) > 90 || Math.abs(posY - GameScreen2.sprites[0].posY) >= 10) if (posX > GameMap.cameraX && posX < GameMap.cameraX + GameMap.viewWidth - width) {
						this.setAction(9);
						if (posX < GameScreen2.sprites[0].posX) {
							facing = 1;
							this.setFacing(1);
						} else {
							facing = 3;
							this.setFacing(3);
						}
					} else {
						if (posX > GameScreen2.sprites[0].posX) {
							this.setFacing(3);
						} else {
							this.setFacing(1);
						}
						this.setAction(1);
					} else {
						if (posX > GameScreen2.sprites[0].posX) {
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
					GameScreen2.addEffect(GameScreen2.effectList, 25, GameScreen2.sprites[0].posX, GameMap.cameraY, 0, 20, attackPower);
				}
				if (frameIndex == 7) {
					GameScreen2.addEffect(GameScreen2.effectList, 25, GameScreen2.sprites[0].posX - 20, GameMap.cameraY, 0, 20, attackPower);
				}
				if (frameIndex == 9) {
					GameScreen2.addEffect(GameScreen2.effectList, 25, GameScreen2.sprites[0].posX + 20, GameMap.cameraY, 0, 20, attackPower);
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
				int n = frameData[frameIndex];
				frame = n;
				if (frameIndex == 0) {
					cooldown2 = 3;
				}
				// Shared six-tick stagger; only state 22 moves by minSpeed and fallSpeed.
				if (state == 22) {
					moveAndCollide(minSpeed, fallSpeed);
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
				frame = (GameMIDlet.frameTick % 4 / 2 == 0) ? 2 : 3;
				moveAndCollide(0, 10);
				if (++ frameIndex >= 10) {
					this.setAction(0);
				}
				savedY = posY;
				break;
			}
			case 4: {
				frame = 2;
				// Moves by minSpeed and fallSpeed only when GameScreen2.playerIndex equals areaId
				// and blocked is false.
				if (GameScreen2.playerIndex != areaId || blocked) {
					moveAndCollide(0, 10);
				} else {
					moveAndCollide(minSpeed, fallSpeed);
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
					finished2 = true;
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
		if (GameScreen2.frozen == 0) return;
		updatePhysics();
		syncState();
		switch (state) {
			case 0: {
				frame = (GameMIDlet.frameTick % 4 / 2 == 0) ? 0 : 1;
				moveAndCollide(0, 10);
				savedY = posY;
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
					} else if (posX <= GameMap.cameraX || posX >= GameMap.cameraX + GameMap.viewWidth - width || Math.abs(posX - GameScreen2.sprites[0].posX) > 50 || Math.abs(posY - GameScreen2.sprites[0].posY) >= 10) if (posX > GameMap.cameraX && posX < GameMap.cameraX + GameMap.viewWidth - width && rand < 50) {
						this.setAction(9);
						if (posX < GameScreen2.sprites[0].posX) {
							facing = 1;
							this.setFacing(1);
						} else {
							facing = 3;
							this.setFacing(3);
						}
					} else {
						if (posX > GameScreen2.sprites[0].posX) {
							this.setFacing(3);
						} else {
							this.setFacing(1);
						}
						this.setAction(1);
					} else {
						if (posX > GameScreen2.sprites[0].posX) {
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
				frame = GameMIDlet.frameTick % 4 + 2;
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
					if (posX <= GameMap.cameraX || posX >= GameMap.cameraX + GameMap.viewWidth - width || Math.abs(posX - GameScreen2.sprites[0].posX) > 50 || Math.abs(posY - GameScreen2.sprites[0].posY) >= 10) if (posX > GameMap.cameraX && posX < GameMap.cameraX + GameMap.viewWidth - width) {
						this.setAction(9);
						if (posX < GameScreen2.sprites[0].posX) {
							facing = 1;
							this.setFacing(1);
						} else {
							facing = 3;
							this.setFacing(3);
						}
					} else {
						if (posX > GameScreen2.sprites[0].posX) {
							this.setFacing(3);
						} else {
							this.setFacing(1);
						}
						this.setAction(1);
					} else {
						if (posX > GameScreen2.sprites[0].posX) {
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
					GameScreen2.addEffect(GameScreen2.effectList, 11, posX + width / 2 + ((facing == 3) ? -51 : 40), posY + 5, (facing == 3) ? -20 : 20, 0, attackPower);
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
					cooldown2 = 3;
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
				frame = (GameMIDlet.frameTick % 4 / 2 == 0) ? 0 : 1;
				moveAndCollide(0, 10);
				if (++ frameIndex >= 10) {
					this.setAction(0);
				}
				savedY = posY;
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
					finished2 = true;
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
				drawFace(posX + width / 2 + 5, posY, 60, frameIndex);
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
	public void updateFacing() {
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
		accel = (byte)(-(GameMIDlet.frameTick % 4 / 2));
	}

	public void spawnEffect(final int n, final int n2, final int n3) {
		// The direction flag is 1 only when currentState is 3.
		Spawner.spawn(165, n, n2, 36, (byte)((currentState == 3) ? 1 : 0), n3);
	}

	// game-action key codes or the number keys '6', '8', '2', '4'
	public void handleKeyPress(final int n) {
		// Only the pressed axis is written, so a vertical key leaves the earlier dashSpeed in
		// place and vice versa.
		switch (n) {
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
}
