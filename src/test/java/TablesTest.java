/*
 * Checks that the item and equipment tables read the shipped records, that using an item changes
 * the player's stats within their caps, and that a stage script's charge point opens a purchase
 * without paying it. Each test loads the tables or stage it reads first, since every value it
 * checks is static state on GameScreen2, GameScreen or PointTable.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TablesTest {

	@Test
	public void itemAndEquipTablesReadTheShippedRecords() {
		GameScreen2.loadItems();
		GameScreen2.loadEquips();
		assertEquals(16, GameScreen2.items.length);
		Goods peach = GameScreen2.items[15];
		assertEquals("仙桃", peach.name);
		assertEquals("拾取时恢复60生命和20怒气", peach.description);
		assertEquals(15, peach.icon);
		assertEquals(20, peach.price);
		assertEquals(10, peach.sellPrice);
		assertEquals(60, peach.hpBonus);
		assertEquals(20, peach.mpBonus);
		assertEquals(1, peach.useType);
		assertEquals(3, GameScreen2.items[5].attackBonus);
		assertEquals(3, GameScreen2.items[6].defenseBonus);

		assertEquals(70, GameScreen2.equips.length);
		Equipment charm = GameScreen2.equips[2];
		assertEquals("木坠", charm.name);
		assertEquals(18, charm.icon);
		assertEquals(2, charm.slot);
		assertEquals(50, charm.price);
		assertEquals(25, charm.sellPrice);
		assertEquals(20, charm.hpBonus);
		assertEquals(1, charm.critRate);
		assertEquals(1, charm.level);
		assertEquals("生命加20 暴击加1", charm.description);
		Equipment last = GameScreen2.equips[69];
		assertEquals("霜剑", last.name);
		assertEquals(95, last.attack);
		assertEquals(40, last.level);
		assertEquals("攻击加95", last.description);
	}

	@Test
	public void pickedUpItemHealsAndAddsRageUpToTheCaps() {
		GameScreen2.loadItems();
		GameTestSupport.screen();
		Actor player = GameScreen2.actors[0];
		player.baseMaxHp = 500;
		// Recomputed so the hp checks below use the maxHp that follows from the new base.
		player.recomputeStats();
		// Hp starts 100 below its cap and rage 30 below, so one peach (+60, +20) leaves them 40
		// and 10 short.
		player.hp = player.maxHp - 100;
		player.exp = player.expCap - 30;
		// 仙桃, useType 1: used at once on pickup, +60 hp and +20 rage.
		assertTrue(GameTestSupport.screen.world.handleItemPickup(1, 15));
		assertEquals(player.maxHp - 40, player.hp);
		assertEquals(player.expCap - 10, player.exp);
		// A second peach would overshoot by 20 hp and 10 rage, so both must stop at their caps.
		player.applyItem(GameScreen2.items[15]);
		assertEquals("hp stops at its maximum", player.maxHp, player.hp);
		assertEquals("rage stops at its maximum", player.expCap, player.exp);

		// 力量药: attack +3 for good, counted in the attack sum.
		int attack = player.power;
		player.applyItem(GameScreen2.items[5]);
		assertEquals(attack + 3, player.power);
	}

	@Test
	public void chargePointOpensThePurchaseAndLeavesThePointUnpaid() {
		// Clears every point so that point[0] starts unpaid.
		java.util.Arrays.fill(PointTable.pointValues, 0);
		GameScreen2.setTarget(-1, -1, -1, false);
		GameTestSupport.loadStage(30);
		GameTestSupport.tick(1);
		// Stage 30: area x 190..230, keyOK: "chargePoint 0", then "if point[0]=0" a showText.
		GameScreen2.actors[0].posX = 200;
		// OK inside the area runs chargePoint 0.
		GameTestSupport.press('5');
		assertEquals(GameScreen.PURCHASE, GameScreen.currentState);
		assertEquals(0, PointTable.pointValues[0]);
		assertTrue(PointTable.isChargeable(PointTable.chargeIds[0]));

		// Leaving the purchase unpaid lets the script go on to its if test.
		GameTestSupport.press('5');
		assertTrue("the script reads point[0] as 0", GameScreen.messageShowing);
		assertEquals("还没有购买。", GameScreen.boxText);
		GameTestSupport.press('5');
		assertEquals(GameScreen.PLAY, GameScreen.currentState);
		assertEquals(0, PointTable.pointValues[0]);
	}
}
