/**
 * Runs one actor's per-tick behaviour through several alternative routines, each a state machine
 * on state that calls syncState, picks the drawn frame from a per-state table indexed by
 * frameIndex, moves with shift or moveAndCollide, and counts frameIndex up until a table length or
 * tick limit triggers setAction or idleOrAttack. Horizontal steps turn negative when facing is 3
 * and stay positive for any other value. Attacks spawn through GameScreen2.addEffect at one exact
 * frameIndex, carrying attackDamage, and most aiming is relative to GameScreen2.sprites[0]. State
 * 5 marks the actor done by setting finished2, and the shared state 38 switches to it once hp is
 * zero or below.
 */
public class Actor {

    /**
     * Read only by updateAttack2, to start and stop the map shake through world.map.shakeCounter.
     */
    GameScreen2 world;
    public byte speed; //移动速度
    /**
     * Same coordinate space as GameMap.cameraX; compared against cameraX and cameraX + viewWidth
     * to tell whether the actor is in view.
     */
    int posX;  int posY;
    int frameCol;
    int bodyHeight;
    /**
     * 3 means left: every horizontal step in this class is negated when facing is 3 and left
     * positive otherwise.
     */
    int facing;
    int lastState;
    short width;
    /**
     * frame is the image shown this tick, set to -1 in state 5; frameIndex counts ticks inside the
     * current state and indexes frameData, so it must stay below the table's length.
     */
    int state, frame, frameIndex;
    /**
     * Reassigned with the current state's table on every tick that uses one, so its length always
     * matches the state being run.
     */
    byte []frameData ;
    /**
     * Horizontal push used by states 15 and 22 of updateIdle2; zeroed at frameIndex 1, so it moves
     * the actor on ticks 0 and 1 only.
     */
    public byte dashSpeed;
    public byte dy;
    public byte flag;
    /**
     * minSpeed and fallSpeed are the x and y steps handed to moveAndCollide while in state 22.
     */
    public int minSpeed;
    public int fallSpeed;
    public int hp;
    public int maxHp;
    public int attackDamage;
    /**
     * finished2 is raised by state 5; finished is consumed by state 5 of updateChase, which clears
     * it and raises finished2 instead.
     */
    boolean finished2;
    boolean finished;

    /**
     * Matches the case 5 branches, so setAction(STATE_FINISH) leads into the end-of-life state.
     */
    public static final byte STATE_FINISH = 5;
    public static final byte KIND_B = 25;
    public static final byte ANIM_HURT = 36;

    /**
     * Set to 3 or 6 on the first tick of the hit states 15 and 22.
     */
    int cooldown2;
    /**
     * flashOffsetX and accel shift the five burst effects of updateAttack2 state 3.
     */
    byte flashOffsetX;
    byte accel;

    short[] animBuffer = new short[5];
    static short[] boxOffsets = new short[4];  
    /**
     * updateChase keeps its hover height in savedY to climb back to; updateAttack2 state 9 stores
     * the strike target point in savedX and savedY.
     */
    int savedX;
    int savedY;

    static byte[] animFrames=new byte[]{ 0,1,2,3,3,3,3,3,3 };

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
            finished2 = true;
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
            moveAndCollide(dashSpeed, fallSpeed);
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
            finished2 = true;
            break;
        case 9:
            frameData = new byte[]{3, 8, 9, 8, 9, 8, 9, 4, 5, 6, 6, 6, 6, 6, 6, 6};
            frame = frameData[frameIndex];
            moveAndCollide(0, 10);
            if (frameIndex == 7) {
            	// Fires at frameIndex 7, the first frame 4, from 60 ahead of centre: posX 100,
            	// width 40, facing 3 gives x 60 with velocity -5.
            	GameScreen2.addEffect(GameScreen2.effectList, 1, posX + width / 2 + (facing == 3? -60: 60), posY - 16, facing == 3? -5: 5, 0, attackDamage);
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
        	moveAndCollide(minSpeed, fallSpeed);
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
            finished2 = true;
            break;
        case 9:
            frameData = new byte[] { 6, 7, 7, 7, 7, 7, 8, 8, 8, 8, 8, 8, 0 };
            frame = frameData[frameIndex];
            moveAndCollide(0, 10);
            if (frameIndex == 6) {
            	// The type 2 effect starts at posX itself, not the centre, 26 above posY, with
            	// speed 15 toward facing.
            	GameScreen2.addEffect(GameScreen2.effectList, 2, posX, posY - 26, facing == 3? -15: 15, 0, attackDamage);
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
        	moveAndCollide(minSpeed, fallSpeed);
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
    public void clearFlags() {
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
     * Nothing happens while GameScreen2.attackFlag is 0; otherwise the actor hovers, walks across
     * the view, dives to the target's saved height and climbs back to savedY.
     */
    public void updateChase() {
    	if(GameScreen2.attackFlag == 0) return;
        updatePhysics();
        syncState();
        switch (state) {
            case 0:
                // tickCount % 4 / 2 flips every two ticks: ticks 0 and 1 give frame 0, ticks 2 and
                // 3 give frame 1.
                frame = GameMIDlet.tickCount % 4 / 2 == 0 ? 0 : 1;
                moveAndCollide(0, 0);
                // Records the hover height on every idle tick; state 20 climbs back up to it after
                // a dive or a hit.
                savedY = posY;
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
                    // sprites[0], above it by posY, and rand under 80; break skips the later
                    // checks.
                    if(posX  > GameMap.cameraX && posX < GameMap.cameraX + GameMap.viewWidth - width
                    		&& Math.abs(posX - GameScreen2.sprites[0].posX) >= 60
                            && posY < GameScreen2.sprites[0].posY && rand < 80) {
                    	if(posX > GameScreen2.sprites[0].posX) { setFacing(3); }
                    	else { setFacing(1); }
                    	setAction(3);
                    	break;
                    }
                    // Any rand under 10 is also under 80, so this dive is reached only when the
                    // actor is within 60 across of sprites[0].
                    if(posX  > GameMap.cameraX && posX < GameMap.cameraX + GameMap.viewWidth - width && posY < GameScreen2.sprites[0].posY && rand < 10) {
                    	setAction(19);
                    	if(posX < GameScreen2.sprites[0].posX) { facing = 1; setFacing(facing); }
                    	else { facing = 3; setFacing(facing); }
                    	break;
                    }
		            if(posX > GameScreen2.sprites[0].posX) { setFacing(3); }
		            else { setFacing(1); }
		            setAction(1);
                }
            	break;
            case 1:
            	frame = GameMIDlet.tickCount % 4 / 2 == 0 ? 0 : 1;
            	// Walks 10 per tick and turns at either edge of the view; after 15 ticks it faces
            	// sprites[0] and goes idle.
            	shift(facing == 3? -10 : 10, 0);
            	if (posX <= GameMap.cameraX) { facing = 1; setFacing(facing); }
                if (posX + width >= GameMap.cameraX + GameMap.viewWidth) { facing = 3; setFacing(facing);}
                if (++frameIndex >= 15) {
                	if(posX > GameScreen2.sprites[0].posX) { facing = 3; setFacing(facing); }
                    else { facing = 1; setFacing(facing); }
                    setAction(0);
            	}
            	break;
            case 3:
                frameData = new byte[] { 0, 0, 1, 1, 0, 0, 1, 1, 2, 2, 3, 3, 3, 3, 2, 2, 0, 0, 1, 1, 0, 0, 1, 1 };
                frame = frameData[frameIndex];
                
                if(frameIndex == 10) {
                	int step = 20;
                	int dx = 0, dy = 0;
                	// step along the line towards the target's saved position until the distance reaches the limit
            		for(int dist = 0; dist < step; dist = GameScreen2.sqrt(dx*dx+dy*dy)) {
            			dx++;
            			dy = Math.abs(dx * (posY - GameScreen2.sprites[0].savedY) / (posX - GameScreen2.sprites[0].savedX));
            		}
            		// Only the x velocity takes facing's sign; dy goes in as computed.
            		GameScreen2.addEffect(GameScreen2.effectList, 10, posX + (+width/2 + (facing == 3?-54: +22)), posY + 16, facing == 3?-dx: dx, dy, attackDamage);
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
                if (finished) { finished = false; finished2 = true; }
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
                	GameScreen2.addEffect(GameScreen2.effectList, 9, posX + width/2 + (facing == 3? -31: -20), posY - 16, facing == 3? -20: 20, 0, attackDamage);
                }
                // The 37-frame table shoots at frameIndex 10, then state 20 lifts the actor back
                // to savedY.
                if (++frameIndex >= frameData.length) { setAction(20); }
                break;
            case 15:
            case 22:
        		frameData = new byte[] { 11, 11, 0, 0, 0, 0 };
        		frame = frameData[frameIndex];
        		if (frameIndex == 0) { cooldown2 = 3; }
                moveAndCollide(0, 0);
                if (++frameIndex >= frameData.length) {
                    // A living actor climbs back to savedY through state 20; one with no hp left
                    // goes to idleOrAttack.
                    if(hp > 0) setAction(20);
                    else {idleOrAttack(); }
        		}
                break;
            case 19:
            	frame = 0;
            	shift(0, 10);
            	if (hp <= 0) { setAction(STATE_FINISH); }
            	// Drops 10 per tick until reaching the target's savedY, then snaps onto it and
            	// starts the state 9 shot.
            	if (posY >= GameScreen2.sprites[0].savedY) {
            		posY = GameScreen2.sprites[0].savedY;
            		setAction(9);
            	}
            	break;
            case 20:
            	frame = 0;
            	shift(0, -10);
            	// Climbs 10 per tick and snaps to savedY so the overshoot of a step is removed.
            	if (posY <= savedY) { posY = savedY; setAction(0); }
                break;
            case 21:
            case 23:
                frame = GameMIDlet.tickCount % 4 / 2 == 0 ? 0 : 1;
                moveAndCollide(0, 0);
                if (++frameIndex >= 10) { setAction(0); }
                savedY = posY;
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
     * Frozen while GameScreen2.attackFlag is 0; otherwise cycles idle, walking, a close burst in
     * state 3 and a ground strike in state 9.
     */
    public void updateAttack2() {
    	if(GameScreen2.attackFlag == 0) return;
        updatePhysics();
        syncState();
        switch (state) {
            case 0:
                // tickCount % 6 / 3 alternates frames 1 and 0 every three ticks.
                frame = GameMIDlet.tickCount % 6 / 3 == 0 ? 1 : 0;
                shift(0, 0);
                savedY = posY;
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
                    	// rand under 50 picks the strike, else it walks toward sprites[0].
                    	if(posX  > GameMap.cameraX && posX < GameMap.cameraX + GameMap.viewWidth - width
                    			&& Math.abs(posX - GameScreen2.sprites[0].posX) <= 50 && Math.abs(posY - GameScreen2.sprites[0].posY) < 10) {
                    		if(posX > GameScreen2.sprites[0].posX) { setFacing(3); }
                    		else { setFacing(1); }
                    		setAction(3);
                    	}
                    	else if(posX  > GameMap.cameraX && posX < GameMap.cameraX + GameMap.viewWidth - width && rand < 50) {
                    		setAction(9);
                    		if(posX< GameScreen2.sprites[0].posX) { facing = 1; setFacing(facing); }
                    		else { facing = 3; setFacing(facing); }
                    	}
                    	else {
		                    if(posX > GameScreen2.sprites[0].posX) { setFacing(3); }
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
                			&& Math.abs(posX - GameScreen2.sprites[0].posX) <= 50 && Math.abs(posY - GameScreen2.sprites[0].posY) < 10) {
                		if(posX > GameScreen2.sprites[0].posX) { setFacing(3); }
                		else { setFacing(1); }
                		setAction(3);
                	} else if(posX  > GameMap.cameraX && posX < GameMap.cameraX + GameMap.viewWidth - width) {
                		setAction(9);
                		if(posX< GameScreen2.sprites[0].posX) { facing = 1; setFacing(facing); }
                		else { facing = 3; setFacing(facing); }
                	} else {
	                	if(posX > GameScreen2.sprites[0].posX) { setFacing(3); }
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
                	// (±10, ±10) and straight at (0, -10), placed from posX - frameCol +
                	// flashOffsetX and posY + bodyHeight + accel.
                	GameScreen2.addEffect(GameScreen2.effectList, 12, posX + (-frameCol -31 + 10) + flashOffsetX, posY + bodyHeight + 5 + accel -48 + 10, -10, -10, attackDamage);
                	GameScreen2.addEffect(GameScreen2.effectList, 13, posX + (-frameCol -28 + 10) + flashOffsetX, posY + bodyHeight + 5 + accel +1 - 10, -10, +10, attackDamage);
                	GameScreen2.addEffect(GameScreen2.effectList, 14, posX + (-frameCol +45 -10) + flashOffsetX, posY + bodyHeight + 5 + accel -48 + 10, +10, -10, attackDamage);
                	GameScreen2.addEffect(GameScreen2.effectList, 15, posX + (-frameCol +41 -10) + flashOffsetX, posY + bodyHeight + 5 + accel +1 - 10, +10, +10, attackDamage);
                	GameScreen2.addEffect(GameScreen2.effectList, 16, posX + (-frameCol +11  ) + flashOffsetX, posY + bodyHeight + 5 + accel -65 + 10, 0, -10, attackDamage);
                }
                if (++frameIndex >= frameData.length) { setAction(0); }
                break;
            case 5:
                frame = 0;
            	// Every ten ticks frameIndex restarts and finished2 is set again, so this state
            	// repeats rather than ending.
            	if (++frameIndex >= 10) { frameIndex = 0; finished2 = true; }
                break;
            case 9:
                frameData = new byte[]  { 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
                        2, 2, 2, 2, 2, 7, 7, 8, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                // The strike starts a map shake of 50 on its first tick; states 15 and 22 zero it.
                if (frameIndex == 0) { world.map.shakeCounter = 50; }
                byte[] bobOffsets2= new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, -5, -5, -3, 7, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                if (frameIndex == 10 || frameIndex == 39) {
                    // The target x is captured at frameIndex 10 and 39, each feeding one pair of
                    // effects: 33 and 38, then 46 and 51.
                    savedX = GameScreen2.sprites[0].posX; savedY = 228 +37;
                }
                if (frameIndex == 33 || frameIndex == 46) {
                	GameScreen2.addEffect(GameScreen2.effectList, 17, savedX, savedY + 8, posX <= GameScreen2.sprites[0].posX? 1: -1, 0, attackDamage);
                }
                if (frameIndex == 38 || frameIndex == 51) {
                	// The second effect of each pair lands 30 further toward the target's side:
                	// with posX at or left of sprites[0], it goes to savedX + 30 moving +1.
                	GameScreen2.addEffect(GameScreen2.effectList, 17, savedX + (posX <= GameScreen2.sprites[0].posX? 30: -30), savedY + 8, posX <= GameScreen2.sprites[0].posX? 1: -1, 0, attackDamage);
                }
                frame = frameData[frameIndex];
                // frames 33 to 37 apply x steps -5, -5, -3, 7, 6, a lunge that sums to zero.
                shift(bobOffsets2[frameIndex], 0);
                if (hp <= 0) { setAction(STATE_FINISH); }
                if (++frameIndex >= frameData.length) { setAction(0); }
                break;
            case 15:
            case 22:
        		world.map.shakeCounter = 0;
        		frameData = new byte[] { 0, 10, 10, 10, 10, 10 };
	    		frame = frameData[frameIndex];
	    		// cooldown2 is set to 6 on the first tick of the hit.
	    		if (frameIndex == 0) { cooldown2 = 6; }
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
                frame = GameMIDlet.tickCount % 6 / 3 == 0 ? 1 : 0;
                shift(0, 0);
                if (++frameIndex >= 10) { setAction(0); }
                savedY = posY;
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

}
