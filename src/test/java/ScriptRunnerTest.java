/*
 * Runs single script commands and conditions through ScriptRunner on scene 931 and checks their
 * effect on GameMap, ScriptVars and the actors.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ScriptRunnerTest {

	/** Scene 931 (the player at x 48, a kind-9 enemy at x 400), with the enemies at peace. */
	static Actor[] load() {
		GameTestSupport.loadStage(931);
		GameScreen2.fightFlag = 0;
		GameScreen2.actors[0].hp = 100;
		return GameScreen2.actors;
	}

	/**
	 * Builds a script with id -1, the given condition and one command, then advances it once.
	 */
	static ScriptRunner run(String condition, String command) {
		ScriptRunner runner = new ScriptRunner(new String[] { "id -1", "condition " + condition, "a. " + command });
		runner.advance();
		return runner;
	}

	@Test
	public void rollSpeedSetsTheCameraStep() {
		Actor player = load()[0];
		run("null", "set rollSpeed,5");
		assertEquals(5, GameMap.scrollSpeed);

		// Far from the camera's aim, it closes in by scrollSpeed pixels a tick.
		player.posX = 600;
		int cameraX = GameMap.cameraX;
		GameTestSupport.tick(1);
		assertEquals(cameraX + 5, GameMap.cameraX);
		GameTestSupport.tick(1);
		assertEquals(cameraX + 10, GameMap.cameraX);
	}

	@Test
	public void caretNegatesTheWholeExpressionAfterIt() {
		load();
		// The caret applies to all of 5+2, giving -7 rather than -5+2 = -3.
		run("null", "set temp,^5+2");
		assertEquals(-7, ScriptVars.tempValue);
	}

	@Test(timeout = 5000)
	public void aBlockWithNoClosingLineIsAScriptError() {
		try {
			new ScriptRunner(new String[] { "id -1", "condition null", "a. if temp=0", "b. set temp,1" });
			fail("an if with no endIf was taken");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("endIf"));
		}
	}

	@Test(timeout = 5000)
	public void messageScreenFillsItsSixRowsFromTheNamesGiven() {
		load();
		try {
			// Six rows cycle through the three senders, giving 1,4,3,1,4,3. The panel flag is
			// cleared before the second run, and again in finally, so later tests start with the
			// panel closed.
			run("null", "QQ 2,1观音,2来哥,3王母");
			assertArrayEquals("three names, taken in turn", new int[] { 1, 4, 3, 1, 4, 3 }, ScriptRunner.messageSenders);
			ScriptRunner.messagePanelOpen = false;
			run("null", "QQ 2,nobody");
			assertArrayEquals("no name: every row at 0", new int[6], ScriptRunner.messageSenders);
		} finally {
			ScriptRunner.messagePanelOpen = false;
		}
	}

	@Test
	public void setCameraGoesOnOnceTheCameraStopsAtAScreenLock() {
		load();
		ScriptVars.tempValue = 0;
		// The player at x 48 aims the camera left of 100, where the lock holds it.
		ScriptRunner runner = new ScriptRunner(new String[] { "id -1", "condition null", "a. screenLock 100,0,400", "b. setCamera 0", "c. set temp,1" });
		for (int i = 0; i < 30 && ScriptVars.tempValue == 0; i++) {
			runner.advance();
			GameTestSupport.tick(1);
		}
		// The lock is lifted before the asserts so it cannot hold the camera in later tests.
		GameMap.resetClampRange();
		assertEquals(100, GameMap.cameraX);
		assertEquals("the script went on", 1, ScriptVars.tempValue);
	}

	@Test
	public void hpConditionReadsThePlayersHp() {
		Actor player = load()[0];
		ScriptVars.tempValue = 0;
		player.hp = 100;
		ScriptRunner runner = run("text,hp[0]<50", "set temp,1");
		assertEquals("hp 100 is not below 50", 0, ScriptVars.tempValue);

		player.hp = 10;
		// The runner tests its condition again on each advance, so lowering hp lets the command
		// run.
		runner.advance();
		assertEquals(1, ScriptVars.tempValue);
	}

	@Test
	public void fightVariableWakesTheEnemies() {
		Actor enemy = load()[1];
		int startX = enemy.posX;
		GameTestSupport.tick(20);
		assertEquals("at peace the enemy stays idle", 0, enemy.state);
		assertEquals(startX, enemy.posX);

		// What every stage's first script does.
		run("text,fight=0", "set fight,1");
		assertEquals(1, GameScreen2.fightFlag);
		GameTestSupport.tick(20);
		assertTrue("the enemy walks", enemy.posX < startX);
	}
}
