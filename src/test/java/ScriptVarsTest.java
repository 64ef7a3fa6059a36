import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Scene 901 (src/test/resources/scene/901.txt): a player, one enemy, script 20 (condition null:
 * set temp,1, showText, a true and a false if/else/endIf, wait 0,5, set temp,4, complete 1) and
 * script 21 (area x 300..340: set temp,7, complete 1).
 */
public class ScriptVarsTest {

	static void load(boolean nullScriptDone) {
		ScriptVars.eventFlags[20] = (short) (nullScriptDone ? 1 : 0);
		ScriptVars.eventFlags[21] = 0;
		ScriptVars.tempValue = 0;
		GameScreen2.setTarget(-1, -1, -1, false);
		GameTestSupport.loadStage(901);
	}

	/** Ticks the game until cond holds; fails after max ticks. */
	static void tickUntil(String what, int max, java.util.concurrent.Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < max && !cond.call(); i++)
			GameTestSupport.tick(1);
		assertTrue(what, cond.call());
	}

	@Test
	public void nullScriptRunsInOrderWaitsForDialogueAndWaitCountAndRunsOnce() throws Exception {
		load(false);
		assertEquals("player and enemy", 2, GameScreen2.actors.length);
		assertEquals(2, ScriptVars.runners.length);
		tickUntil("showText opens the box", 5, () -> GameScreen.messageShowing);
		assertEquals("set ran before showText", 1, ScriptVars.tempValue);
		assertEquals(GameScreen.MESSAGE, GameScreen.currentState);
		assertFalse("control is off while the box is open", ScriptVars.inputEnabled);

		// Even when the world updates, the script waits for the box.
		GameTestSupport.screen.world.update();
		GameTestSupport.screen.world.update();
		assertEquals(1, ScriptVars.tempValue);

		GameTestSupport.press('5');
		assertFalse(GameScreen.messageShowing);
		tickUntil("wait 0,5 reached", 10, () -> ScriptRunner.waitTime == 5);
		assertEquals("true if: then-branch only (2); false if: else-branch only (2*10)", 20, ScriptVars.tempValue);
		GameTestSupport.tick(5);
		assertEquals("the wait holds the next command", 20, ScriptVars.tempValue);
		GameTestSupport.tick(1);
		assertEquals(4, ScriptVars.tempValue);
		assertEquals(0, ScriptVars.eventFlags[20]);
		GameTestSupport.tick(1);
		assertEquals("complete 1 sets the script's flag", 1, ScriptVars.eventFlags[20]);
		assertTrue(ScriptVars.controlEnabled);
		assertTrue(ScriptVars.inputEnabled);

		// A completed script does not run again, in this stage or when the stage is loaded again.
		ScriptVars.tempValue = 99;
		GameTestSupport.tick(10);
		GameScreen2.setTarget(-1, -1, -1, false);
		GameTestSupport.loadStage(901);
		GameTestSupport.tick(10);
		assertEquals(99, ScriptVars.tempValue);
		assertFalse(GameScreen.messageShowing);
	}

	@Test
	public void areaTriggerFiresWhenThePlayerWalksIntoItsBox() throws Exception {
		load(true);
		Actor player = GameScreen2.actors[0];
		GameTestSupport.tick(3);
		assertEquals("not fired at the start", 0, ScriptVars.eventFlags[21]);
		GameScreen.queueKey('6', true);
		try {
			tickUntil("the player walks into x 300..340", 200, () -> ScriptVars.eventFlags[21] != 0);
		} finally {
			GameScreen.queueKey('6', false);
			GameTestSupport.tick(1);
		}
		assertEquals(7, ScriptVars.tempValue);
		assertTrue("fired once the box was reached", player.posX + player.width > 299 && player.posX < 340);
	}
}
