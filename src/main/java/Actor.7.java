/**
 * Runs one on-screen character: the player (kind 0) or one of many enemy and effect kinds. The
 * game calls update once per frame, then render, and key events come in separately. update counts
 * down timers and walks a blocked actor back to its entry point. It then sends the actor to a
 * per-kind behaviour routine and moves it, pays out rewards in the frame the actor finishes, and
 * stores the draw position in hitCooldown and screenY, which render reads. Several static fields
 * (attacking, cooldowns, countdown, the cache arrays) are shared by every actor.
 */
public class Actor {
    /**
     * World the actor lives in; isBlocked and update read its canvas for tile queries and for the
     * current map file name.
     */
    GameScreen2 world;
    /**
     * Step size per frame: the horizontal offset for patrol and the vertical step toward homeY in
     * updateAi2, the snap tolerance when walking back to the entry point, and the horizontal jump
     * speed.
     */
    public byte speed;
    /**
     * Horizontal velocity set by a second jump in onKeyPressed: plus or minus speed, or 0 when no
     * direction key is held.
     */
    public byte attackState;
    /**
     * Shared by all actors: once set by a second jump, onKeyPressed refuses another until other
     * code clears it.
     */
    static boolean attacking;
    int posX;
    int posY;
    /**
     * Despite its name, update and render use this as the draw X of the sprite; it is reset to 0
     * at the start of each active frame and recomputed after movement.
     */
    int hitCooldown;
    /**
     * Draw Y of the sprite, reset and recomputed together with hitCooldown in update.
     */
    int screenY;
    int frameCol;
    int animFrame;
    int bodyHeight;
    /**
     * Direction index in the order of DIRECTION_NAMES; the code only uses 1 (right, positive
     * speed) and 3 (left, negative speed).
     */
    int facing;
    int actionMode;
    int currentState;
    short width;
    short height;
    int state;
    int frame;
    int frameIndex;
    short bobAmplitude;
    int areaId;
    int depth;
    int kind;
    static byte[][][] cacheStrips = new byte[KIND_COUNT][][];
    static byte[][][] cacheFrames = new byte[KIND_COUNT][][];
    static byte[][][] cacheShadows = new byte[KIND_COUNT][][];
    public byte dashSpeed;
    public byte dy;
    public byte bonus;
    public byte flashTimer = 0;
    /**
     * Used as the actor's level: it caps experience gain against initialRage, scales kill rewards
     * by the gap between player and enemy, and sizes the rarer drops in spawnHitEffect.
     */
    public int attackRange = 1;
    public int charge;
    public int baseMaxHp;
    public int exp;
    public int expCap;
    public int attackPower;
    public int baseDefense;
    public int power;
    public int regen;
    public int chargeTime;
    /**
     * Base reward handed to the player when this actor finishes, before level scaling.
     */
    int charRow;
    /**
     * Multiplied by GameScreen.rankLevel to give the amount that spawnHitEffect scatters in its
     * most common branch.
     */
    int attackWindow;
    public int expRemaining;
    public int expToNext;
    /**
     * Chooses between animFrame and frameCol as the left draw offset, and mirrors most sprites in
     * render.
     */
    boolean facingLeft;
    /**
     * Set once the actor has finished; update then skips behaviour and counts frames in gridY
     * until it may respawn.
     */
    boolean finished2;
    public static final byte STATE_FIRE = 1;
    public static final byte STATE_FINISH = 5;
    public static final byte STATE_WALK_BACK = 6;
    public static final byte KIND_A = 7;
    public static final byte ANIM_ATTACK = 10;
    public static final byte ANIM_IDLE = 16;
    public static final byte ANIM_WALK_DOWN = 18;
    public static final byte ANIM_RUN = 19;
    public static final byte ANIM_JUMP = 26;
    public static final byte ANIM_FALL = 30;
    public static final byte STATE_TAUNT = 31;
    public static final byte STATE_LEAP = 34;
    public static final byte STATE_LEAP_ALT = 34;
    public static final byte ANIM_HURT = 36;
    public static final byte ANIM_DIE = 38;
    public static final byte STATE_SHIELD = 41;
    public static final byte STATE_INTRO = 0;
    public static final byte ANIM_STAND = 1;
    public static short[] ANIM_ALT_IDS = new short[]{88, 89, 102, 114, 125, 129, 131, 134, 135, 138, 90, 91, 92, 93, 94, 95, 97, 98, 99, 100, 103, 105, 106, 107, 108, 109, 110, 111, 112, 113, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124};
    public static final String[] DIRECTION_NAMES = new String[]{"up", "right", "down", "left"};
    /**
     * While true, update walks the actor back to (entryX, entryY) and then clears the flag.
     */
    boolean blocked;
    int entryX;
    int entryY;
    boolean active = true;
    public static final byte KIND_ZERO = 0;
    public static final byte HURT_FRAME = 2;
    /**
     * Positive while render should blink the sprite; counted down every frame, even when the actor
     * is inactive.
     */
    int cooldown2;
    int pauseTimer;
    boolean charging;
    /**
     * Shared value drawn above the player in tenths, and only when GameScreen2.state is not 0.
     */
    static int countdown = 0;
    byte flashOffsetX;
    byte accel;
    /**
     * Stays at length 5 and is not read anywhere in this class.
     */
    short[] animBuffer = new short[5];
    static short[] boxOffsets = new short[4];
    /**
     * Horizontal reach, in pixels between centres, within which updateAi2 starts an attack.
     */
    int attackRange2 = 40;
    int detectRange = 150;
    /**
     * In updateAi2 this is the X centre of the patrol range, not a floor height; update also uses
     * it as the X of the respawn visibility rectangle.
     */
    int floorY;
    /**
     * Row the patrolling actor moves toward in updateAi2; attacks and turning at the edges wait
     * until posY equals it.
     */
    int homeY;
    /**
     * In updateAi2 this is the full width of the patrol range, so the actor turns once it is
     * attackSpeed/2 away from floorY.
     */
    int attackSpeed = 100;
    static int initialRage = 40;
    /**
     * Shared by all actors; render shows entries 0 and 1 above the player, divided by 10.
     */
    static short[] cooldowns = new short[]{0, 0, 0, 0};
    /**
     * Holds the alpha argument passed to this frame's draw calls in render, not a position.
     */
    int targetY;
    /**
     * render picks one row per frame by frame-counter parity, so the spawn effect alternates
     * between two frame sets.
     */
    static byte[][] lookupTable = new byte[][]{{0, 0, 94, 97}, {95, 3, 97, 94}};
    boolean airborne;
    int effectFrame;
    static byte[] animFrames = new byte[]{0, 1, 2, 3, 3, 3, 3, 3, 3};
    int cooldown;
    /**
     * Frames elapsed since the actor finished; past 200, update may call returnHome, and it is
     * reset to 0 in the frame the reward is paid.
     */
    int gridY;

    /**
     * Patrol AI. It runs only for a living actor (charge above 0) that is not the player, not
     * blocked and off cooldown, and forces state 0 while ScriptVars.enabled is false. State 0
     * picks a direction and starts walking, state 1 walks the patrol range and may attack, and
     * state 15 turns toward the player on frame 1.
     */
    public void updateAi2() {
        if (this.charge > 0 && this.areaId != GameScreen2.playerIndex && !this.blocked && this.cooldown <= 0) {
            if (!ScriptVars.enabled) {
                if (this.state != 0) {
                    this.setAction(0);
                }
                return;
            }
            // Positions are compared by horizontal centre: posX plus half the width, for both the
            // player and this actor.
            int playerX = GameScreen2.sprites[GameScreen2.playerIndex].posX;
            int playerCenterX = playerX + GameScreen2.sprites[GameScreen2.playerIndex].width / 2;
            int playerY = GameScreen2.sprites[GameScreen2.playerIndex].posY;
            int centerX = this.posX + this.width / 2;
            int currentY = this.posY;
            // Computed but never read in this method.
            int aheadX = centerX + (this.facing == 3 ? -this.speed : (int)this.speed);
            switch(this.state) {
                case 0:
                    // With floorY 300 and attackSpeed 100 the actor faces left beyond x 350, faces
                    // right below 250, and keeps its facing in between.
                    if (centerX > this.floorY + this.attackSpeed / 2) {
                        this.setFacing(3);
                    } else if (centerX < this.floorY - this.attackSpeed / 2) {
                        this.setFacing(1);
                    }

                    this.setAction(1);
                    break;
                case 1:
                    // Snaps onto homeY once within one step of it; otherwise dy moves it one speed
                    // step toward homeY, so the row is reached without overshoot.
                    if (Math.abs(this.homeY - currentY) < this.speed) {
                        currentY = this.homeY;
                        this.dy = 0;
                    } else {
                        this.dy = (byte)(currentY > this.homeY ? -this.speed : (int)this.speed);
                    }

                    // player close in front and on the same row: attack
                    if ((centerX > playerCenterX && centerX - playerCenterX < this.attackRange2 && this.facing == 3 || centerX < playerCenterX && playerCenterX - centerX < this.attackRange2 && this.facing == 1) && Math.abs(playerY - currentY) < 96 && currentY == this.homeY) {
                        this.setAction(3);
                    }

                    // still inside the patrol range and the map: keep walking
                    if ((centerX <= this.floorY + this.attackSpeed / 2 || this.facing != 1) && (centerX >= this.floorY - this.attackSpeed / 2 || this.facing != 3) && this.posX >= this.width / 2 && this.posX <= GameMap.mapSize[0] * 24 - this.width / 2) {
                        break;
                    }

                    // The turn (action 23) waits until the actor sits on homeY. It is called after
                    // the attack check, so at a range edge it is the last action set in this
                    // frame.
                    if (currentY == this.homeY) {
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
     * Returns true when isSolidTile is false at either probe point, 10 and 34 pixels above y.
     * Otherwise it returns true when the tile at (x, y) is open and has none of the three tile
     * flags. Failing both, it is true only when x lies outside clampMinX..clampMaxX, inset by half
     * the width.
     */
    public boolean isBlocked(int x, int y) {
        if (!this.world.canvas.isSolidTile(x, y - 10) || !this.world.canvas.isSolidTile(x, y - 24 - 10)) {
            return true;
        } else {
            return this.world.canvas.isOpen(x, y) && !this.world.canvas.hasTileFlag(x, y) && !this.world.canvas.isSpecialTileB(x, y) && !this.world.canvas.isSpecialTileA(x, y) ? true : x < GameMap.clampMinX + this.width / 2 || x > GameMap.clampMaxX - this.width / 2;
        }
    }

    /**
     * Per-frame update. The blink timers always count down, and a finished actor only counts
     * toward respawn. An active actor then returns from a block, handles falling off the map, runs
     * its kind's behaviour, moves, and refreshes its draw position.
     */
    public void update() {
        if (this.cooldown2 > 0) {
            --this.cooldown2;
        }

        if (this.pauseTimer > 0) {
            --this.pauseTimer;
        }

        if (this.finished2) {
            ++this.gridY;
            // A finished actor returns after more than 200 frames, and only when a rectangle
            // around (floorY, homeY), 20 pixels larger than its size, fails Collision.inRect.
            if (this.gridY > 200 && !Collision.inRect(this.floorY - 10, this.homeY + 10, this.width + 20, this.height + 20, 36)) {
                this.returnHome(false);
            }
        }

        if (this.active && !this.finished2) {
            if (this.cooldown > 0) {
                --this.cooldown;
            }

            // Draw offsets are cleared here so behaviour code can add to flashOffsetX and accel
            // during this frame; the draw position is rebuilt from them at the end.
            this.hitCooldown = 0;
            this.screenY = 0;
            this.flashOffsetX = 0;
            this.accel = 0;
            if (this.blocked) {
                if (this.state == 0) {
                    this.setAction(1);
                }

                // The blocked actor first turns toward entryX while more than one step away. Once
                // close horizontally and within one step vertically, it snaps exactly onto the
                // entry point, idles, clears blocked and calls dropItem.
                if (Math.abs(this.posX - this.entryX) > this.speed) {
                    if (this.posX < this.entryX) {
                        this.setFacing(1);
                    } else if (this.posX > this.entryX) {
                        this.setFacing(3);
                    }
                } else if (Math.abs(this.posY - this.entryY) <= this.speed) {
                    this.posX = this.entryX;
                    this.posY = this.entryY;
                    this.setAction(0);
                    this.blocked = false;
                    this.dropItem();
                }
            }

            // Enemies only run while inside the 400 by 400 box around their position that
            // Collision.inRect tests; the player always runs, except on maps whose file name ends
            // in "-1".
            if (Collision.inRect(this.posX - 200, this.posY + 200, 400, 400, 36) || this.kind == 0) {
                if (this.kind != 0 || !this.world.canvas.mapFile.endsWith("-1")) {
                    // fell below the bottom of the map
                    if (this.posY > GameMap.mapSize[1] * 24 + 40 && this.charge > 0 && GameScreen2.state != 69) {
                        if (this.kind == 0) {
                            if (!this.world.canvas.mapFile.endsWith("map58.dat") && !this.world.canvas.mapFile.endsWith("map57.dat")) {
                                if (!this.world.canvas.mapFile.endsWith("map61.dat") && !this.world.canvas.mapFile.endsWith("map59.dat") && !this.world.canvas.mapFile.endsWith("map60.dat")) {
                                    this.charge = 0;
                                    this.setAction(5);
                                    GameScreen2.inShop = false;
                                } else {
                                    ScriptRunner.saveMapState(50, 0, 934, 1, true);
                                    ScriptRunner.applyPendingMap();
                                }
                            } else {
                                ScriptRunner.saveMapState(18, 60, 0, 1, true);
                                ScriptRunner.applyPendingMap();
                            }
                        } else {
                            this.charge = 0;
                            this.setAction(5);
                        }
                    }

                    switch(this.kind) {
                        case 0:
                            // The player runs animateAndAct in a shop, and animate2 in dialog
                            // unless GameScreen.currentState is 10; tick is its normal game-play
                            // update.
                            if (GameScreen2.inShop) {
                                this.animateAndAct();
                            } else if (GameScreen2.inDialog && GameScreen.currentState != 10) {
                                this.animate2();
                            } else {
                                this.tick();
                            }
                            break;
                        case 1:
                            this.updateEffect();
                            break;
                        case 2:
                            this.updateFade();
                            break;
                        case 3:
                            this.updateFall();
                            break;
                        case 4:
                            this.updateAiWithShots();
                            break;
                        case 5:
                            this.updateAttack2();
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
                            this.updateDeath();
                            break;
                        case 10:
                        case 12:
                            this.updateChaseAi();
                            this.updateReturn();
                            break;
                        case 11:
                            this.updateChaseAi();
                            this.checkAttacks();
                            break;
                        case 13:
                            // Kind 13 behaves in two ways: on the map files listed it retreats and
                            // patrols, and on every other map it combos and taunts.
                            if (!this.world.canvas.mapFile.endsWith("map09.dat") && !this.world.canvas.mapFile.endsWith("map10.dat") && !this.world.canvas.mapFile.endsWith("map11.dat") && !this.world.canvas.mapFile.endsWith("map12.dat") && !this.world.canvas.mapFile.endsWith("map20.dat") && !this.world.canvas.mapFile.endsWith("map21.dat") && !this.world.canvas.mapFile.endsWith("map22.dat") && !this.world.canvas.mapFile.endsWith("map23.dat") && !this.world.canvas.mapFile.endsWith("map24.dat") && !this.world.canvas.mapFile.endsWith("map25.dat") && !this.world.canvas.mapFile.endsWith("map26.dat") && !this.world.canvas.mapFile.endsWith("map27.dat") && !this.world.canvas.mapFile.endsWith("map28.dat")) {
                                this.updateCombo();
                                this.updateTaunt();
                            } else {
                                this.updateRetreat();
                                this.updatePatrolAi();
                            }
                            break;
                        case 14:
                            this.updateChaseAi();
                            this.updateCharge();
                            break;
                        case 15:
                            this.updateHoverAi();
                            this.updateLunge();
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
                            this.updateWalkBack();
                            break;
                        case 20:
                            this.updateChaseAi();
                            this.onHit();
                            break;
                        case 22:
                            this.updateAttack();
                            break;
                        case 24:
                            this.updateDashAi();
                            this.updateHurt();
                            break;
                        case 29:
                            this.updateChaseAi();
                            break;
                        case 31:
                        // These kinds run no behaviour routine, but they still go through
                        // updateFacing2 and moveBy below.
                        case 33:
                        case 34:
                            break;
                        case 36:
                            this.clearFlags();
                            break;
                        case 37:
                            this.animate();
                            break;
                        case 40:
                            this.updateFacing();
                            break;
                        // Every kind not listed above, such as 21, 23, 25 to 28, 30, 32, 35, 38,
                        // 39 and anything above 40, just idles.
                        default:
                            this.updateIdle();
                    }

                    this.updateFacing2();
                    this.moveBy(this.kind, this.frame);
                    // finished2 was false when this block was entered, so this branch runs only in
                    // the frame it became true, and the reward is paid once per death.
                    if (this.finished2) {
                        if (this.kind == 7) {
                            // The death sprite goes at a fixed offset for kind 7, and at the
                            // horizontal centre for all other kinds.
                            GameScreen2.addSprite(this.posX + 79, this.posY + 13, 6, 0);
                        } else {
                            GameScreen2.addSprite(this.posX + this.width / 2, this.posY, 6, 0);
                        }

                        // reward shrinks with the player's level lead, except for airborne kinds
                        int reward = this.charRow;
                        if (!this.isAirborne()) {
                            // Each level the player (sprites[0]) is ahead removes a tenth of the
                            // reward. With charRow 50, player level 7 and enemy level 3: 50 -
                            // 50*4/10 = 30. A lead of 10 or more gives 0, and a negative lead
                            // raises the reward.
                            reward = Math.max(0, reward - reward * (GameScreen2.sprites[0].attackRange - this.attackRange) / 10);
                        }

                        GameScreen2.sprites[0].addExperience(reward);
                        this.spawnHitEffect();
                        this.gridY = 0;
                    }

                    // Draw X: posX moved left by animFrame when facing left, or by frameCol
                    // otherwise, plus flashOffsetX; draw Y adds bodyHeight, 5 and accel to posY.
                    this.hitCooldown = this.posX + (this.facingLeft ? -this.animFrame : -this.frameCol) + this.flashOffsetX;
                    this.screenY = this.posY + this.bodyHeight + 5 + this.accel;
                }
            }
        }
    }

    /**
     * Kinds 4 to 8. Their kill reward is not scaled by level, and render shows a health bar for
     * them.
     */
    public boolean isAirborne() {
        return this.kind == 4 || this.kind == 5 || this.kind == 6 || this.kind == 7 || this.kind == 8;
    }

    /**
     * Ignores a zero amount and stops all gain once attackRange reaches initialRage. The amount is
     * multiplied by GameScreen.scoreTotal and added to expRemaining.
     */
    public void addExperience(int amount) {
        if (amount != 0) {
            if (this.attackRange < initialRage) {
                int gained = amount * GameScreen.scoreTotal;
                this.expRemaining += gained;

                // One large gain can trigger several level-ups; the loop ends only once levelUp
                // leaves expRemaining below expToNext.
                while (this.expRemaining >= this.expToNext) {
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
    public void animate() {
        this.updatePhysics();
        this.syncState();
    }

    /**
     * Rolls 0 to 100 and spawns pop-up numbers at the drop point; nothing happens while
     * GameScreen2.state is 0. Rolls under 3, 6 and 9 give amounts that grow with level, rolls 9 to
     * 14 a small fixed amount, and 15 or more scatter attackWindow * rankLevel.
     */
    public void spawnHitEffect() {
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
                GameScreen2.addPopupNumber(0, Math.min(24, value / 5 * 3), dropX, this.posY - this.height, 0, -20);
            } else if (roll < 6) {
                value = this.attackRange;
                GameScreen2.addPopupNumber(0, Math.min(54, 30 + value / 5 * 3), dropX, this.posY - this.height, 0, -20);
            } else if (roll < 9) {
                value = this.attackRange;
                GameScreen2.addPopupNumber(0, Math.min(69, 60 + value / 4), dropX, this.posY, 0, -20);
            } else if (roll >= 15) {
                value = this.attackWindow * GameScreen.rankLevel;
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
                        GameScreen2.addPopupNumber(2, chunk, dropX, this.posY - this.height, spread * (toRight ? 1 : -1), -rise);
                        toRight = !toRight;
                        value -= chunk;
                        ++spread;
                    } else {
                        GameScreen2.addPopupNumber(2, value, dropX, this.posY - this.height, spread * (toRight ? 1 : -1), -rise);
                        value = 0;
                    }
                }
            } else {
                // Amount cycles from 12 to 15 with the global frame counter.
                GameScreen2.addPopupNumber(1, 12 + GameMIDlet.frameCounter % 4, dropX, this.posY - this.height, 0, -20);
            }
        }

    }

    /**
     * Gives the actor everything an item grants. Experience is added first, then the stat gains,
     * and then recomputeStats. The charge and exp clamps come afterwards, so they use the
     * chargeTime and expCap left after recomputeStats.
     */
    public void applyCollision(Goods goods) {
        this.addExperience(goods.expGain);
        this.attackPower += goods.powerGain;
        this.baseDefense += goods.defenseGain;
        this.baseMaxHp += goods.hpGain;
        this.recomputeStats();
        this.charge = Math.min(this.chargeTime, this.charge + goods.chargeGain);
        this.exp = Math.min(this.expCap, this.exp + goods.skillGain);
    }

    /**
     * Draws the face for level 0 to 5 and returns for 6 or more; a negative level would index
     * outside the arrays. Higher levels lift the image by the yOffsets amount, up to 32 pixels at
     * level 5.
     */
    public void drawFace(int x, int y, int alpha, int level) {
        byte[] frameIndices = new byte[]{0, 1, 2, 3, 4, 5};
        if (level >= frameIndices.length) {
            return;
        }

        byte[] yOffsets = new byte[]{0, 0, 0, -4, -12, -32};
        Collision.drawSprite(281, x, y + yOffsets[level], LevelTable.tileIds[frameIndices[level]], 40, (byte)0, alpha);
        // The same frame is drawn again one pixel to the left, with the opposite value in the byte
        // argument.
        Collision.drawSprite(281, x - 1, y + yOffsets[level], LevelTable.tileIds[frameIndices[level]], 36, (byte)1, alpha);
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
    public void render() {
        if (this.active && !this.finished2) {
            if (this.frame != -1) {
                // blink while invulnerable
                if (this.cooldown2 > 0 && GameMIDlet.frameCounter % 2 == 0) {
                    return;
                }

                if (this.cooldown > 0 && GameMIDlet.frameCounter % 2 == 0) {
                    return;
                }

                // Enemies not blocked are drawn with alpha 50 (51 for kind 17); the player and
                // blocked actors use 55.
                if (this.kind != 0 && !this.blocked) {
                    this.targetY = 50;
                    if (this.kind == 17) {
                        this.targetY = 51;
                    }
                } else {
                    this.targetY = 55;
                }

                if (this.kind == 5 && this.state == 3 && this.frameIndex == 56) {
                    Collision.drawSprite(130, this.hitCooldown + (this.facingLeft ? 39 : 10), this.screenY - 38, LevelTable.markFrames[0], 36, (byte)0, 100);
                }

                if (this.kind == 20 && this.state == 3) {
                    byte[] auraOffsets = new byte[]{0, -1, -1, -1, -3};
                    Collision.drawSprite(104, this.posX + (this.facing == 3 ? auraOffsets[this.frameIndex % 5] - 22 : -auraOffsets[this.frameIndex % 5] - 5), this.screenY + 5, LevelTable.auraFrames[this.frameIndex % 5], LevelTable.auraFrameSet, true, 100);
                }

                if (this.kind == 0 && (this.state == 31 || this.state == 32 || this.state == 35)) {
                    Collision.drawSprite(27, this.posX + this.width / 2 - (this.facingLeft ? 23 : 37), this.posY + 13 + 5, GameMap.enemySprites[1], 36, this.facingLeft ? (byte)0 : (byte)1, this.targetY);
                }

                if (this.kind == 0) {
                    if (cooldowns[0] > 0) {
                        GameScreen.drawNumber((short)142, cooldowns[0] / 10, this.posX + this.width / 2 - 7, this.posY - 65, 0, this.targetY, true);
                    }

                    if (cooldowns[1] > 0) {
                        GameScreen.drawNumber((short)142, cooldowns[1] / 10, this.posX + this.width / 2 - 7, this.posY - 80, 0, this.targetY, true);
                    }

                    if (countdown > 0 && GameScreen2.state != 0) {
                        GameScreen.drawNumber((short)142, countdown / 10, this.posX + this.width / 2 - 7, this.posY - 50, 0, this.targetY, true);
                    }
                }

                if (this.state == 38) {
                    byte[] sparkFrameIds = new byte[]{0, 7, 1};
                    // Centres the spark on a 46-pixel-wide image: an actor 30 wide shifts it 8
                    // pixels left. Kinds 6, 8 and 5 lift it further to clear their taller bodies.
                    Collision.drawSprite(277, this.posX + (46 >= this.width ? -(46 - this.width) / 2 : (46 - this.width) / 2), this.posY - this.height + 10 + (this.kind == 6 ? -35 : (this.kind == 8 ? -19 : (this.kind == 5 ? -45 : 0))), LevelTable.sparkFrames[GameMIDlet.frameCounter % sparkFrameIds.length], 36, this.facingLeft ? (byte)0 : (byte)1, 100);
                }

                if (this.kind == 36) {
                    this.drawSpawnEffect(this.posX, this.posY, this.targetY);
                } else if (this.kind >= 21) {
                    if (this.kind == 37) {
                        this.targetY = 20;
                    }

                    Collision.drawSprite(this.bobAmplitude, this.hitCooldown, this.screenY, 36, this.currentState != 3 ? (byte)1 : (byte)0, this.targetY);
                } else if (this.kind == 1 && this.state == 2) {
                    Collision.drawSprite(101, this.hitCooldown, this.screenY, LevelTable.dropFrames[this.frame], 36, this.currentState != 3 ? (byte)0 : (byte)1, this.targetY);
                } else {
                    // Default body draw; cacheFrames and cacheStrips must already be filled for
                    // this kind, or the lookup fails.
                    Collision.drawSprite(this.bobAmplitude, this.hitCooldown, this.screenY, cacheFrames[this.kind][this.frame], cacheStrips[this.kind], this.facingLeft, this.targetY);
                }

                if (this.kind == 8 && this.state == 3) {
                    // Kind 8's state-3 attack adds two effect pieces on frames 0, 14 and 15 only,
                    // placed by hand for each facing.
                    switch(this.frameIndex) {
                        case 0:
                            Collision.drawSprite(137, this.hitCooldown + (this.facingLeft ? 142 : -89), this.screenY - 6, LevelTable.effectFrames[4], 36, !this.facingLeft ? (byte)0 : (byte)1, 100);
                            Collision.drawSprite(137, this.hitCooldown + (this.facingLeft ? 107 : -67), this.screenY - 4, LevelTable.effectFrames[5], 36, !this.facingLeft ? (byte)0 : (byte)1, 100);
                            break;
                        case 14:
                            Collision.drawSprite(137, this.hitCooldown + (this.facingLeft ? 139 : -52), this.screenY - 12, LevelTable.effectFrames[0], 36, !this.facingLeft ? (byte)0 : (byte)1, 100);
                            Collision.drawSprite(137, this.hitCooldown + (this.facingLeft ? 116 : -39), this.screenY - 4, LevelTable.effectFrames[1], 36, !this.facingLeft ? (byte)0 : (byte)1, 100);
                            break;
                        case 15:
                            Collision.drawSprite(137, this.hitCooldown + (this.facingLeft ? 137 : -97), this.screenY - 4, LevelTable.effectFrames[2], 36, !this.facingLeft ? (byte)0 : (byte)1, 100);
                            Collision.drawSprite(137, this.hitCooldown + (this.facingLeft ? 107 : -67), this.screenY - 4, LevelTable.effectFrames[3], 36, !this.facingLeft ? (byte)0 : (byte)1, 100);
                    }
                }

                this.drawEffect(this.posX - 7, this.posY - 36, this.targetY);
                // health bar of an on-screen airborne enemy
                if (this.isAirborne() && Collision.inRect(this.posX, this.posY, this.width, this.height, 36) && this.depth != 0) {
                    Collision.drawBar((byte)1, GameMap.cameraX + GameMap.viewWidth - 100, GameMap.cameraY + GameMap.viewHeight - 3, 100, 5, true, 36, 0xff0000, 100);
                    Collision.drawBar((byte)1, GameMap.cameraX + GameMap.viewWidth - 100, GameMap.cameraY + GameMap.viewHeight - 3, this.charge * 100 / this.chargeTime, 5, true, 36, 0xffff00, 100);
                }

            }
        }
    }

    /**
     * Besides drawing, each call adds a particle sprite within 40 pixels of the effect, so a
     * kind-36 actor adds one particle per frame it is rendered.
     */
    public void drawSpawnEffect(int x, int y, int alpha) {
        Collision.drawSprite(121, x + 12 - 47, y + 5, lookupTable[GameMIDlet.frameCounter % 2], 36, (byte)0, alpha);
        GameScreen2.addSprite(x + 12 + ScriptRunner.randomInt(-40, 40), y - 35 + ScriptRunner.randomInt(-40, 40), 1, 0);
    }

    public void onKeyPressed(int keyCode) {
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
                    // In the air a second jump is allowed once, until Actor.attacking is cleared.
                    // A held direction key sets the horizontal drift.
                    case 2:
                        // second jump while in the air
                        if (Actor.attacking) {
                            return;
                        }

                        GameScreen2.addSprite(this.posX + this.width / 2 - 12, this.posY, 3, 0);
                        GameScreen2.addSprite(this.posX + this.width / 2 + 12, this.posY, 3, 1);
                        this.airborne = false;
                        this.dy = -24;
                        if (!GameScreen.isKeyHeld(52) && !GameScreen.isKeyHeld(-3) && !GameScreen.isKeyHeld(-4) && !GameScreen.isKeyHeld(54)) {
                            this.attackState = 0;
                        } else {
                            this.airborne = true;
                            // Holding right, or no left key, faces right with +speed; holding left
                            // gives -speed, and the facing is left as it was.
                            if (!GameScreen.isKeyHeld(52) && !GameScreen.isKeyHeld(-3)) {
                                this.setFacing(1);
                                this.attackState = (byte)this.speed;
                            } else {
                                this.attackState = (byte)(-this.speed);
                            }
                        }

                        Actor.attacking = true;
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
     * Quiz input. Key 5 or -5 ends the quiz and sets the selected entry's score to -1. Keys 8 and
     * 2 move GameScreen.dialogCursor down and up, clamped to 0..5, so quizScores must hold at
     * least 6 entries.
     */
    public void onKeyReleased(int keyCode) {
        switch(keyCode) {
            case -5:
            case 53:
                ScriptRunner.quizStarted = false;
                ScriptRunner.quizScores[GameScreen.dialogCursor] = -1;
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
}
