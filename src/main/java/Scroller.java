import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the stage's background music, /music/<id>.mid, through javax.microedition.media. A
 * machine with no sound device still plays the game: a player that fails is dropped.
 */
public class Scroller {
	static Player player;

	/** loops is the loop count, -1 for ever. */
	static void play(int id, int loops) {
		stop();
		try {
			InputStream in = Scroller.class.getResourceAsStream("/music/" + id + ".mid");
			player = Manager.createPlayer(in, "audio/midi");
			player.setLoopCount(loops);
			player.start();
		} catch (Exception e) {
			System.out.println("music " + id + ": " + e);
			player = null;
		}
	}

	static void stop() {
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
