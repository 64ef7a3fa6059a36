import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Loads a stage's scene, /scene/<stage>.txt, and runs its scripts each tick; holds the script
 * state the other classes read. A scene is UTF-8 lines: "#map" starts the map header, each
 * "#npc" starts one character block (the first is the player) and each "#script" starts one
 * script block; blank lines are skipped.
 */
public final class ScriptVars {

	static String[] mapHeader;
	static String[][] npcData;
	/** The script id flags and event[n], saved with the game; flags is the same array. */
	static short[] eventFlags = new short[512];
	static short[] flags = eventFlags;
	/** Player control; off during a cutscene. The gates below follow it each tick. */
	static boolean controlEnabled = true;
	static boolean running = true, active = true, enabled = true, canChase = true, inputEnabled = true;
	static boolean scriptHold;
	static int holdX;
	static int tempValue;
	static ScriptRunner[] runners;

	public static void loadScene(int stage) {
		Vector header = new Vector(), npcs = new Vector(), scripts = new Vector();
		Vector block = header;
		String[] lines = ScriptRunner.splitTokens(readText("/scene/" + stage + ".txt"), "\n");
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].startsWith("#")) {
				block = new Vector();
				if (lines[i].equals("#npc"))
					npcs.addElement(block);
				else if (lines[i].equals("#script"))
					scripts.addElement(block);
				else
					header = block;
			} else {
				block.addElement(lines[i]);
			}
		}
		mapHeader = toArray(header);
		npcData = new String[npcs.size()][];
		for (int i = 0; i < npcData.length; i++)
			npcData[i] = toArray((Vector) npcs.elementAt(i));
		runners = new ScriptRunner[scripts.size()];
		for (int i = 0; i < runners.length; i++)
			runners[i] = new ScriptRunner(toArray((Vector) scripts.elementAt(i)));
		scriptHold = false;
		controlEnabled = true;
		ScriptRunner.waitTime = 0;
		sync();
	}

	static String[] toArray(Vector lines) {
		String[] array = new String[lines.size()];
		lines.copyInto(array);
		return array;
	}

	public static boolean isLoaded() {
		return runners != null;
	}

	/**
	 * Advances every script of the stage once, unless a dialogue box is open or a wait is running
	 * down.
	 */
	public static void tick() {
		if (runners != null && !GameScreen.messageShowing) {
			if (ScriptRunner.waitTime > 0) {
				ScriptRunner.waitTime--;
			} else {
				int kind = GameScreen2.actors[GameScreen2.playerIndex].kind;
				if (scriptHold && (kind == 0 || kind == 1))
					scriptHold = false;
				for (int i = 0; i < runners.length; i++)
					runners[i].advance();
			}
		}
		sync();
	}

	static void sync() {
		running = active = enabled = canChase = inputEnabled = controlEnabled;
	}

	/** Clears the flags and the scene for a new game. */
	public static void reset() {
		for (int i = 0; i < eventFlags.length; i++)
			eventFlags[i] = 0;
		tempValue = 0;
		holdX = 0;
		scriptHold = false;
		controlEnabled = true;
		runners = null;
		sync();
	}

	/** A UTF-8 text resource, without a leading byte order mark. */
	public static String readText(String path) {
		try {
			InputStream in = ScriptVars.class.getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			String text = new String(out.toByteArray(), "UTF-8");
			return text.startsWith("\uFEFF") ? text.substring(1) : text;
		} catch (IOException e) {
			throw new RuntimeException(path + ": " + e);
		}
	}
}
