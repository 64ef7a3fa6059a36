import org.microemu.app.Headless;

/**
 * Starts MicroEmulator headless once (no MIDlet: the tests drive GameScreen's loop themselves,
 * one tick() per call, as GameMIDlet's thread does) and loads stages through the game's loader.
 */
public class GameTestSupport {
	static GameScreen screen;

	static GameScreen screen() {
		if (screen == null) {
			Headless.main(new String[] { "--rms", "memory" });
			screen = new GameScreen();
			runUntilPlay();
		}
		return screen;
	}

	static void tick(int n) {
		for (int i = 0; i < n; i++)
			screen.tick();
	}

	/** Ticks until the loader is done and the state is play again. */
	static void runUntilPlay() {
		for (int i = 0; i < 200 && GameScreen.currentState != GameScreen.PLAY; i++)
			screen.tick();
		if (GameScreen.currentState != GameScreen.PLAY)
			throw new AssertionError("not in play: state " + GameScreen.currentState);
	}

	/** Loads stage through GameScreen2.startStage and the loader, as a script's setScene does. */
	static GameScreen loadStage(int stage) {
		screen();
		GameScreen2.startStage(stage);
		runUntilPlay();
		return screen;
	}

	static void press(int key) {
		GameScreen.queueKey(key, true);
		screen.tick();
		GameScreen.queueKey(key, false);
	}
}
