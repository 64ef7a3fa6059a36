/*
 * Drives Actor through the real game loop. Each test loads a scene with GameTestSupport, sets the
 * fight flag and the player's hp, then ticks or presses keys and checks state, facing, position
 * and hp. The asserts pin the numbers used: state 0 is idle, 1 walking and 3 attack, and facing 3
 * is left. All game state is static and shared between tests, so each test sets the flags and
 * positions it depends on itself.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ActorTest {

	/** Scene 931: the player at x 48 and one kind-9 enemy (chase AI) at x 400 facing left. */
	static Actor[] load(int stage, int fight) {
		GameTestSupport.loadStage(stage);
		// Fight 1 lets enemies act and 0 leaves them idle, as
		// ScriptRunnerTest.fightVariableWakesTheEnemies checks.
		GameScreen2.fightFlag = fight;
		GameScreen2.actors[0].hp = 100;
		return GameScreen2.actors;
	}

	@Test
	public void chaseEnemyWalksOnAndTurnsToAttackThePlayerWhenNear() {
		Actor[] actors = load(931, 1);
		Actor enemy = actors[1];
		assertEquals(9, enemy.kind);
		int startX = enemy.posX;
		GameTestSupport.tick(20);
		assertEquals("walking", 1, enemy.state);
		assertTrue("walks on the way it faces (left)", enemy.posX < startX);

		// Within attackReach (40) of the player's centre but facing away: it turns and attacks.
		enemy.posX = (short) (actors[0].posX + 20);
		enemy.setFacing(1);
		GameTestSupport.tick(2);
		assertEquals("attack state", 3, enemy.state);
		assertEquals("faces the player on its left", 3, enemy.facing);
	}

	@Test
	public void wolfWalkingOnMaps30To32RaisesDust() {
		// Stage 1 with its prompts and gifts done.
		GameTestSupport.screen();
		ScriptVars.eventFlags[10] = ScriptVars.eventFlags[11] = ScriptVars.eventFlags[12] = 1;
		Actor[] actors = load(1, 1);
		Actor wolf = actors[3];
		assertEquals(10, wolf.kind);
		// Setting mapFile makes the stage count as map 31 without loading that map.
		GameTestSupport.screen.world.canvas.mapFile = "map31.dat";
		wolf.posX = (short) (actors[0].posX + 150);
		// The queue is emptied first, so an entry whose element 3 is 10 can only come from the
		// ticks below; the loop stops at the first such entry or after 30 ticks.
		GameScreen2.spriteQueue.removeAllElements();
		boolean dust = false;
		for (int i = 0; i < 30 && !dust; i++) {
			GameTestSupport.tick(1);
			for (int j = 0; j < GameScreen2.spriteQueue.size(); j++)
				dust |= ((int[]) GameScreen2.spriteQueue.elementAt(j))[3] == 10;
		}
		assertTrue("sprite 10 at the wolf's feet", dust);
	}

	@Test
	public void kindFortyIsBuiltAndSteeredByTheKeys() {
		load(931, 0);
		Actor cloud = new Actor(GameTestSupport.screen.world, 0, "cloud", 0, 40, 100, 200, 1, true, false, 1);
		assertEquals(30, cloud.width);
		cloud.onKeyPressed('6');
		cloud.update();
		// x starts at 100, and one update with '6' pressed adds a 4 px step: 100 + 4 = 104.
		assertEquals(104, cloud.posX);
	}

	@Test
	public void heldWalkKeyMovesThePlayerRightUntilReleased() {
		Actor player = load(931, 0)[0];
		int startX = player.posX;
		GameScreen.queueKey('6', true);
		GameTestSupport.tick(6);
		assertEquals("walking", 1, player.state);
		assertTrue("moved right", player.posX > startX + 10);

		GameScreen.queueKey('6', false);
		// One tick after release lets the stop take effect before stopX is taken; the five ticks
		// after it must leave x unchanged.
		GameTestSupport.tick(1);
		int stopX = player.posX;
		GameTestSupport.tick(5);
		assertEquals("idle", 0, player.state);
		assertEquals("stays where it stopped", stopX, player.posX);
	}

	@Test
	public void scriptMoveWalksTheDistanceThenTheScriptGoesOnAndEnds() {
		// Scene 932: script 400 "move 0,1,48", "set rollSpeed,7", "complete 1"; the player starts at x 48.
		ScriptVars.eventFlags[400] = 0;
		// 10 is the value before the script's set rollSpeed,7, so seeing 10 on every tick while
		// the player is blocked proves the script has not gone past move.
		GameMap.scrollSpeed = 10;
		Actor player = load(932, 0)[0];
		for (int i = 0; i < 60 && player.blocked; i++) {
			assertEquals("the script waits for the walk", 10, GameMap.scrollSpeed);
			GameTestSupport.tick(1);
		}
		assertFalse("the walk ends", player.blocked);
		// The start x of 48 plus the script's distance of 48.
		assertEquals(48 + 48, player.posX);
		assertEquals(0, player.state);

		GameTestSupport.tick(3);
		assertEquals("the command after move ran", 7, GameMap.scrollSpeed);
		assertEquals("the script completed", 1, ScriptVars.eventFlags[400]);
		GameTestSupport.tick(10);
		assertEquals("and does not walk again", 48 + 48, player.posX);
	}

	@Test
	public void summonGivenByStageOneHitsAnEnemyAndLeavesThePlayerVulnerable() {
		// Stage 1 with only the chief's gifts (script 11, at x 380) left to run.
		ScriptVars.eventFlags[10] = 1;
		ScriptVars.eventFlags[11] = 0;
		ScriptVars.eventFlags[12] = 1;
		Actor[] actors = load(1, 1);
		Actor player = actors[0];
		player.summons = null; // the summon list a new game starts with
		player.posX = 370;
		for (int i = 0; i < 20 && ScriptVars.eventFlags[11] == 0; i++)
			GameTestSupport.press('5');
		assertArrayEquals("changeSkill gave the three summons", new byte[] { 0, 1, 2 }, player.summons);

		player.posX = 850;
		Actor wolf = actors[3];
		assertEquals(10, wolf.kind);
		GameScreen2.rageCharges = 1;
		GameTestSupport.press('7');
		GameTestSupport.press('7');
		GameTestSupport.press('9');
		assertEquals("the charge is spent", 0, GameScreen2.rageCharges);
		// Enemies stand still while the summon plays; its throw flies on after it has left.
		boolean came = false;
		// Loops while the screen still shakes or the wolf is unhurt, up to 200 ticks; came records
		// whether summon2 was active on any of them.
		for (int i = 0; i < 200 && (GameScreen2.shakeTimer > 0 || wolf.hp == wolf.baseMaxHp); i++) {
			GameTestSupport.tick(1);
			came |= GameScreen2.summon2.active;
		}
		assertTrue("the summon came in", came);
		assertFalse("and left", GameScreen2.summon2.active);
		assertTrue("its throw hit the enemy", wolf.hp < wolf.baseMaxHp);
		assertEquals("the player is idle again", 0, player.state);

		int hp = player.hp;
		for (int i = 0; i < 100 && player.hp == hp; i++)
			GameTestSupport.tick(1);
		assertTrue("an enemy's hit hurts the player again", player.hp < hp);
	}
}
