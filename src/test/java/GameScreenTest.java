/*
 * Walks GameScreen through its states by letting the scripts of scene 951 open them: message,
 * choice, aside and page in turn, then the shop and the purchase screen. It also covers the death
 * panel, resuming after a fresh start, and the coin game's time-out. Each test checks currentState
 * after key presses and reads ScriptVars.tempValue, which the scripts set, to see how far a script
 * got.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The screen states and overlays, driven by the scripts of test scene 951 through GameScreen.tick. */
public class GameScreenTest {
	/**
	 * The key codes of the characters '5', '0', '8' and '4'.
	 */
	static final int OK = 53, CANCEL = 48, DOWN = 56, LEFT = 52;

	/** Loads scene 951 with its scripts unrun; script 399 + run starts on the next tick (condition temp=run). */
	static void startScript(int run) {
		// Clears the done flags of scripts 400 to 402 so the chosen one can fire again, and keeps
		// temp at 0 while loading so no script matches before the stage is ready.
		for (int id = 400; id <= 402; id++)
			ScriptVars.eventFlags[id] = 0;
		ScriptVars.tempValue = 0;
		GameTestSupport.loadStage(951);
		ScriptVars.tempValue = run;
	}

	static void tickUntil(int state) {
		for (int i = 0; i < 10 && GameScreen.currentState != state; i++)
			GameTestSupport.screen.tick();
		assertEquals(state, GameScreen.currentState);
	}

	@Test
	public void messageChoiceAsideAndPageFreezeTheWorldCloseOnOkAndTheScriptGoesOn() {
		startScript(1);
		tickUntil(GameScreen.MESSAGE);
		assertTrue(GameScreen.messageShowing);
		Actor player = GameScreen2.actors[0];
		// Raises the player 40 px; the same posY five ticks later shows that nothing moved the
		// player while the box was open.
		int y = player.posY -= 40;
		GameTestSupport.tick(5);
		assertEquals("the world does not update under the box", y, player.posY);
		GameTestSupport.press(OK);
		assertFalse(GameScreen.messageShowing);
		tickUntil(GameScreen.CHOICE);
		GameTestSupport.press(DOWN);
		GameTestSupport.press(DOWN);
		GameTestSupport.press(CANCEL);
		assertEquals("showChoice false cannot be cancelled", GameScreen.CHOICE, GameScreen.currentState);
		GameTestSupport.tick(3);
		assertEquals("the script waits for the choice", 1, ScriptVars.tempValue);
		GameTestSupport.press(OK);
		tickUntil(GameScreen.ASIDE);
		assertEquals("if choice=2 took the first branch", 12, ScriptVars.tempValue);
		GameTestSupport.press(OK);
		tickUntil(GameScreen.PAGE);
		assertEquals("the aside resumed at its label", 20, ScriptVars.tempValue);
		GameTestSupport.press(OK);
		GameTestSupport.tick(3);
		assertEquals(GameScreen.PLAY, GameScreen.currentState);
		assertEquals(30, ScriptVars.tempValue);
		assertEquals("the script completed", 1, ScriptVars.eventFlags[400]);
	}

	@Test
	public void shopSellsForGoldIntoTheBuffTableAndRefusesWithoutIt() {
		startScript(2);
		// A fresh 40-row bag and exactly 10 gold: the first buy at price 10 leaves 0 gold, so the
		// second buy must be refused.
		GameScreen2.bagTable = new short[40][3];
		GameScreen2.bagCount = 0;
		GameScreen2.gold = 10;
		tickUntil(GameScreen.SHOP);
		GameTestSupport.press(OK); // 草药, price 10
		assertEquals(0, GameScreen2.gold);
		assertEquals(1, GameScreen2.getBagCount(1, 8));
		GameTestSupport.press(OK);
		assertEquals("not enough gold", 0, GameScreen2.gold);
		assertEquals(1, GameScreen2.getBagCount(1, 8));
		GameTestSupport.press(CANCEL);
		GameTestSupport.tick(3);
		assertEquals(GameScreen.PLAY, GameScreen.currentState);
		assertEquals("the script reads the gold left", 1000, ScriptVars.tempValue);
	}

	@Test
	public void chargePointShowsThePurchaseScreenAndStaysUnpaid() {
		startScript(3);
		// PointTable never pays a point, so OK closes the screen with point[0] still 0.
		tickUntil(GameScreen.PURCHASE);
		GameTestSupport.press(OK);
		GameTestSupport.tick(3);
		assertEquals(GameScreen.PLAY, GameScreen.currentState);
		assertEquals("point[0] is still 0", 50, ScriptVars.tempValue);
	}

	@Test
	public void deathShowsThePanelAndOkRevivesWhereThePlayerStood() {
		startScript(0);
		GameTestSupport.tick(5);
		Actor player = GameScreen2.actors[0];
		int x = player.posX;
		player.hp = 0;
		// hp is set to 0 directly, and the screen ticks up to 60 times to reach the death panel.
		for (int i = 0; i < 60 && GameScreen.currentState != GameScreen.DEATH; i++)
			GameTestSupport.screen.tick();
		assertEquals(GameScreen.DEATH, GameScreen.currentState);
		GameTestSupport.press(LEFT);
		assertEquals("only OK revives", GameScreen.DEATH, GameScreen.currentState);
		GameTestSupport.press(OK);
		assertEquals(GameScreen.PLAY, GameScreen.currentState);
		assertTrue(player.hp > 0);
		// Revival keeps the x the player had before dying.
		assertEquals(x, player.posX);
		GameTestSupport.tick(20);
		assertEquals("the revived player stays alive", GameScreen.PLAY, GameScreen.currentState);
	}

	@Test
	public void aNewStartResumesAtTheStageSavedWhenItFinishedLoading() {
		GameTestSupport.screen();
		// The gold set here is saved with stage 2. The new GameScreen starts a game at 0 gold, and
		// once its loader runs, stage 2 and gold 123 come back.
		GameScreen2.gold = 123;
		GameTestSupport.loadStage(2);
		GameScreen resumed = new GameScreen();
		GameTestSupport.screen = resumed;
		assertEquals("a new game starts with no gold", 0, GameScreen2.gold);
		GameTestSupport.runUntilPlay();
		assertEquals(2, GameScreen2.state);
		assertEquals(123, GameScreen2.gold);
	}

	@Test
	public void coinCatchTimeOutShowsABonusLineForEverySlot() {
		GameTestSupport.screen();
		// Queues map 70 and applies it, entering the coin game.
		ScriptRunner.saveMapState(70, -1, -1, -1, true);
		ScriptRunner.applyPendingMap();
		GameTestSupport.runUntilPlay();
		Actor player = GameScreen2.actors[0];
		// Coins of kinds 0 and 3 on the player (the coin game's camera x is 50), the rest far above.
		short[][] coins = GameMap.coinSpawns;
		// Every slot j gets kind j far off screen; slots 0 and 3 are then placed on the player, at
		// x less the camera x of 50 and y less cameraY.
		for (int j = 0; j < coins.length; j++)
			coins[j] = new short[] { -500, -500, 0, (short) j, 0 };
		coins[0] = new short[] { (short) (player.posX - 50), (short) (player.posY - GameMap.cameraY), 0, 0, 0 };
		coins[3] = new short[] { (short) (player.posX - 50), (short) (player.posY - GameMap.cameraY), 0, 3, 0 };
		// Countdown 1 runs the time out on the next tick.
		GameMap.dropTimer = 0;
		GameMap.countdown = 1;
		// Slots 0 and 3 caught one coin each, 1 x 30 = 30, and the other three caught none.
		String lines = "奖金:1X30=30\n奖金:0X30=0\n奖金:0X30=0\n奖金:1X30=30\n奖金:0X30=0";
		GameTestSupport.tick(1);
		assertEquals("every slot's line, shown in the tick the time ran out", lines, GameScreen.toastText);
		GameTestSupport.tick(1);
		assertEquals("the next tick's lines replace them", lines, GameScreen.toastText);
	}
}
