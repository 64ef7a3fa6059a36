/*
 * Checks GameScreen2's world rules on scene 931 with the enemies at peace.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The stage world's rules, on scene 931 (stage 1's map: a two-tile wall at x 720..744 above the floor at y 288). */
public class GameScreen2Test {

	static Actor[] load() {
		GameTestSupport.loadStage(931);
		GameScreen2.fightFlag = 0;
		return GameScreen2.actors;
	}

	@Test
	public void aCoinThrownSidewaysMovesByItsSpeedOnOpenFloor() {
		load();
		GameScreen2.dropItems.removeAllElements();
		// A coin at x 360, y 287 with speed 4; one tick moves it to x 364.
		GameScreen2.addDropRecord(2, 5, 360, 287, 4, 0);
		int[] coin = (int[]) GameScreen2.dropItems.elementAt(0);
		GameTestSupport.tick(1);
		assertEquals("the wall at 720 is far ahead", 364, coin[2]);
		assertEquals("on the floor", 287, coin[3]);
	}

	@Test
	public void attackBoxLowersTheHpOfEveryEnemyInView() {
		Actor[] actors = load();
		Actor enemy = actors[1];
		enemy.posX = 150;
		enemy.armor = 0;
		// With power 20 and armor 0, the check expects at least 18 hp lost.
		actors[0].power = 20;
		GameTestSupport.screen.world.checkAttacks();
		assertEquals("hurt", 38, enemy.nextActionId);
		assertTrue("hp " + enemy.hp, enemy.hp <= enemy.baseMaxHp - 18);
	}

	@Test
	public void sqrtAboveTenThousand() {
		// 141 squared is 19881 and 142 squared is 20164, so the floor root of 20000 is 141.
		assertEquals(141, GameScreen2.sqrt(20000));
		assertEquals(5, GameScreen2.sqrt(25));
	}
}
