import static org.junit.Assert.*;

import org.junit.Test;

/** Every shipped stage, in the README's order, loaded and played with the player moving and attacking. */
public class StagesTest {
	static final int[] STAGES = { 0, 1, 2, 3, 69, 4, 14, 17, 56, 21, 30, 70, 7, 8 };
	static final int OK = 53, RIGHT = 54;

	/** A tick with a key pressed: OK while an overlay or prompt waits, else walking right and attacking. */
	static void play(int t) {
		GameTestSupport.press(GameScreen.currentState > GameScreen.DEATH || t % 3 == 0 ? OK : RIGHT);
	}

	static void finishLoading() {
		for (int i = 0; i < 100 && GameScreen.currentState == GameScreen.LOADING; i++)
			GameTestSupport.screen.tick();
	}

	@Test
	public void everyStagePlaysAndEveryEnemyOnItActs() {
		GameTestSupport.screen();
		GameMap.scrollSpeed = 10; // the camera's default step; other tests' scripts change it
		for (int s : STAGES) {
			// Entered as a script's setScene enters it (69 takes its place on the map from the stage before).
			ScriptRunner.saveMapState(s, -1, -1, -1, true);
			ScriptRunner.applyPendingMap();
			finishLoading();
			assertEquals(s, GameScreen2.state);
			GameScreen2.fightFlag = 1;
			Actor[] actors = GameScreen2.actors;
			for (int i = 1; i < actors.length; i++) {
				Actor enemy = actors[i];
				if (enemy.startLevel == 0)
					continue; // a stage thing (prop 0): the chief, stage 4's statue, wisp and tree
				int x = enemy.posX, y = enemy.posY, action = enemy.state;
				// Enemies act only near the view: the player walks up from 80 px to the left.
				actors[0].posX = x - 80;
				actors[0].posY = y;
				boolean acted = false;
				for (int t = 0; t < 80 && !acted; t++) {
					play(t);
					acted = enemy.posX != x || enemy.posY != y || enemy.state != action;
				}
				assertTrue("stage " + s + ": enemy kind " + enemy.kind + " never acted", acted);
			}
			for (int t = 0; t < 60; t++)
				play(t);
			finishLoading(); // a stage change the play started
		}
	}
}
