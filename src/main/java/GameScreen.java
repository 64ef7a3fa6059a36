import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's canvas. It holds the screen state, runs one tick of the game loop per call of tick()
 * (GameMIDlet calls it about 10 times a second), keeps the key state and draws the overlays the
 * scripts open. A tick that shows the world updates it, paints it once and flushes the Collision
 * queue into an off-screen frame, so overlays that freeze the world keep showing the last frame.
 */
public class GameScreen extends Canvas {
	
	static GameScreen instance;
	
	//屏幕状态
	static final byte PLAY = 7;
	static final byte DEATH = 10;
	static final byte LOADING = 15;
	static final byte CHOICE = 22;
	/** The states from CHOICE on are overlays: the world neither updates nor paints under them. */
	static final byte MESSAGE = 23;
	static final byte ASIDE = 24;
	static final byte PAGE = 25;
	static final byte SHOP = 26;
	static final byte PURCHASE = 27;
	
	/** Current screen state; other files compare it with 7 (play) and 10 (death). */
	static byte currentState;
	/** The state an overlay returns to when it closes. */
	static byte backState = PLAY;
	
	/** Cursor of the choice menu (read by scripts as choice, -1 when cancelled) and of the message panel. */
	static int dialogCursor;
	static String dialogHeader;
	static String[] dialogItems;
	static boolean dialogCancelable;
	
	/** The OK key was pressed in play since the last world update (scripts read it as KEY_OK). */
	static boolean okPressed;
	/** Level state of the raw key codes -8..57, index code + 8. */
	static boolean[] heldKeys = new boolean[66];
	/** Key events {code, 1 pressed / 0 released} waiting for the next tick. */
	static Vector keyEvents = new Vector();
	
	/** True while a showMessage box is open; ScriptVars.tick waits on it. */
	static boolean messageShowing;
	static int messageSide;
	/** Title and text of the message box, the text page and the purchase screen. */
	static String boxTitle;
	static String boxText;
	static String toastText;
	static int toastTimer;
	/** The tick (GameMIDlet.frameCount) of the last toast. */
	static int toastFrame;
	static ScriptRunner asideRunner;
	static String asideLabel;
	static byte[] shopIds;
	static int shopRate;
	static int shopCursor;
	
	/** Billing object the script chargePoint reads. */
	static PointTable story;
	/** false right after a save was restored; loader step 30 then sets GameMap.locationIndex. */
	static boolean isNewGame = true;
	/** The world-map location index of the restored save. */
	static byte savedLocationIndex;
	/** Experience and gold-drop multipliers. */
	static int expMultiplier = 1;
	static int goldMultiplier = 1;
	/** Two timed item effects carried into the player at the end of each stage load. */
	static short savedBuffTimer0;
	static short savedBuffTimer1;
	
	static final String STORE_NAME = "save";
	/** Cell size of the item and equipment icon sheet, image ICON_IMAGE, one icon per row. */
	static final int ICON_IMAGE = 291;
	static final int ICON_SIZE = 20;
	static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	/** Save slot that loader step 10 restores, -1 for none. */
	int loadedSlot = -1;
	GameScreen2 world;
	/** The last world frame. */
	Image frame;
	
	/**
	 * Loads the tables once, creates the world and starts the game: at the saved stage when a save
	 * exists, otherwise at stage 0.
	 */
	public GameScreen() {
		setFullScreenMode(true);
		instance = this;
		GameScreen2.loadProps();
		GameScreen2.loadItems();
		GameScreen2.loadEquips();
		GameScreen2.loadTasks();
		story = new PointTable();
		world = new GameScreen2();
		frame = Image.createImage(GameMap.viewWidth, GameMap.viewHeight);
		startGame();
	}
	
	/** world.reset(), then the loader; a save, when there is one, is restored by loader step 10. */
	void startGame() {
		world.reset();
		messageShowing = false;
		toastTimer = 0;
		savedBuffTimer0 = 0;
		savedBuffTimer1 = 0;
		loadedSlot = hasSave() ? 0 : -1;
		setState(LOADING);
	}
	
	/**
	 * Switches the screen state. It may be called in the middle of an update. While an overlay is
	 * open a play or death state only becomes the state the overlay returns to; the loader closes
	 * every overlay.
	 */
	static void setState(byte state) {
		if (currentState >= CHOICE && state < CHOICE) {
			backState = state;
			if (state != LOADING) {
				return;
			}
			messageShowing = false;
		} else if (state >= CHOICE && currentState < CHOICE) {
			backState = currentState;
		}
		currentState = state;
	}
	
	/** Closes the open overlay; a message box opened in the same tick as another overlay comes next. */
	static void closeOverlay() {
		currentState = (messageShowing && currentState != MESSAGE) ? MESSAGE : backState;
	}
	
	/** One tick of the game loop: keys, then the state's work. */
	void tick() {
		GameMIDlet.frameCount++;
		while (!keyEvents.isEmpty()) {
			int[] event = (int[]) keyEvents.elementAt(0);
			keyEvents.removeElementAt(0);
			handleKeyEvent(event[0], event[1] == 1);
		}
		switch (currentState) {
		case LOADING:
			// gameOver enters the loader with paused set, which loader step 1 would clear: the
			// game starts again from the last save.
			if (GameScreen2.paused) {
				startGame();
			}
			if (!world.handleStateChange()) {
				break;
			}
			saveGame();
			setState(PLAY);
			// Falls through: the stage's first frame is drawn in the tick that finishes loading.
		case PLAY:
		case DEATH:
			world.update();
			okPressed = false;
			if (toastTimer > 0) {
				toastTimer--;
			}
			synchronized (frame) {
				Graphics g = frame.getGraphics();
				g.setClip(0, 0, GameMap.viewWidth, GameMap.viewHeight);
				g.setColor(0);
				g.fillRect(0, 0, GameMap.viewWidth, GameMap.viewHeight);
				// Paint advances game state, so it runs exactly once per update.
				world.paint(g, true);
				Collision.flush(g);
				if (GameMap.battleBgType == 7 && ScriptRunner.messagesLoaded) {
					GameMap.drawMessagePanel(g);
				}
			}
			break;
		}
	}
	
	/** Level state of a raw key code. */
	static boolean isKeyHeld(int code) {
		return code >= -8 && code < 58 && heldKeys[code + 8];
	}
	
	/** OK: '5', fire or the left soft key; cancel: '0' or the right soft key. */
	static boolean isOk(int code) {
		return code == 53 || code == -5 || code == -6;
	}
	
	static boolean isCancel(int code) {
		return code == 48 || code == -7;
	}
	
	protected void keyPressed(int code) {
		queueKey(code, true);
	}
	
	protected void keyReleased(int code) {
		queueKey(code, false);
	}
	
	/** Keeps the held state at once; the event itself waits for the loop thread's next tick. */
	static void queueKey(int code, boolean pressed) {
		if (code >= -8 && code < 58) {
			heldKeys[code + 8] = pressed;
		}
		keyEvents.addElement(new int[] { code, pressed ? 1 : 0 });
	}
	
	/**
	 * In play a press goes to the key prompts and the player; in the other states to the state.
	 * Releases go to the player whenever the actors exist, so a key let go under an overlay does
	 * not stay down for it.
	 */
	void handleKeyEvent(int code, boolean pressed) {
		if (!pressed) {
			if (currentState != LOADING) {
				world.handleKeyRelease(code);
			}
			return;
		}
		boolean up = code == -1 || code == 50;
		boolean down = code == -2 || code == 56;
		switch (currentState) {
		case PLAY:
			if (isOk(code)) {
				okPressed = true;
			}
			GameScreen2.handleKeyPrompt(code);
			world.handleKey(code);
			break;
		case DEATH:
			if (isOk(code)) {
				// Revives where the player last stood.
				GameScreen2.actors[0].restart();
				currentState = PLAY;
			}
			break;
		case CHOICE:
			if ((up || down) && dialogItems.length > 0) {
				int n = dialogItems.length;
				dialogCursor = (dialogCursor + (up ? n - 1 : 1)) % n;
			} else if (isOk(code)) {
				closeOverlay();
			} else if (isCancel(code) && dialogCancelable) {
				dialogCursor = -1;
				closeOverlay();
			}
			break;
		case SHOP:
			if (up || down) {
				int n = shopIds.length + 1;
				shopCursor = (shopCursor + (up ? n - 1 : 1)) % n;
			} else if (isOk(code) && shopCursor < shopIds.length) {
				buy(shopIds[shopCursor] & 0xFF);
			} else if (isOk(code) || isCancel(code)) {
				closeOverlay();
			}
			break;
		case MESSAGE:
		case ASIDE:
		case PAGE:
		case PURCHASE:
			if (isOk(code)) {
				boolean aside = currentState == ASIDE;
				if (currentState == MESSAGE) {
					messageShowing = false;
				}
				closeOverlay();
				if (aside) {
					// The narration ends: the script goes on at its label.
					toastTimer = 0;
					asideRunner.jumpTo(asideLabel);
				}
			}
			break;
		}
	}
	
	/** Price of a shop item at the shop's rate (percent). */
	static int priceOf(int id) {
		return GameScreen2.items[id].price * shopRate / 100;
	}
	
	/** Buys one item when the gold covers it and the buff table has room. */
	static void buy(int id) {
		int price = priceOf(id);
		if (GameScreen2.gold < price) {
			boxText = "金钱不足";
		} else if (!GameScreen2.addToBag(1, id, 1)) {
			boxText = "物品已满";
		} else {
			GameScreen2.gold -= price;
			boxText = "购买了" + GameScreen2.items[id].name;
		}
	}
	
	//脚本打开的界面
	/** Dialogue box of speaker sprite id, its name on side 0 left or 1 right; face has no art. */
	static void showMessage(int id, int side, String face, String text) {
		Actor[] actors = GameScreen2.actors;
		boxTitle = (actors != null && id >= 0 && id < actors.length) ? actors[id].name : null;
		messageSide = side;
		boxText = text;
		messageShowing = true;
		setState(MESSAGE);
	}
	
	/**
	 * A notice shown over play for style ticks (0 = 30 ticks). Notices shown in the same tick stand
	 * as lines of one box; one from a later tick replaces them.
	 */
	static void showToast(String text, int style) {
		toastText = (toastTimer > 0 && toastFrame == GameMIDlet.frameCount) ? toastText + "\n" + text : text;
		toastFrame = GameMIDlet.frameCount;
		toastTimer = style > 0 ? style : 30;
	}
	
	/** Turns the toast just shown into a narration box; closing it resumes runner at label. */
	static void showAside(ScriptRunner runner, String label) {
		asideRunner = runner;
		asideLabel = label;
		setState(ASIDE);
	}
	
	/** Full-screen text page (script showCG); the picture id has no art, the page shows text. */
	static void openTextPage(int id, String text) {
		boxText = text;
		setState(PAGE);
	}
	
	/** Shop selling items ids at rate percent of their price, with a last row to leave. */
	static void startShop(byte[] ids, int rate) {
		shopIds = ids;
		shopRate = rate;
		shopCursor = 0;
		boxText = null;
		setState(SHOP);
	}
	
	/** Purchase screen of a charge point: the billing stand-in answers unpaid, nothing is paid. */
	static void gotoStory(int chargeId) {
		boxTitle = "计费点 " + chargeId;
		boxText = PointTable.isChargeable(chargeId) ? "未购买：本版本不能付费。" : "已购买。";
		setState(PURCHASE);
	}
	
	//存档
	static boolean hasSave() {
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE_NAME, false);
			boolean found = rs.getNumRecords() > 0;
			rs.closeRecordStore();
			return found;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Writes record 1 when a stage has finished loading (not the coin game 70, whose return point
	 * is not saved): stage, position, location, the player's carried stats, gold, item counters,
	 * buffs, tasks and event flags.
	 */
	void saveGame() {
		if (GameScreen2.state == 70) {
			return;
		}
		try {
			GameScreen2.capturePlayerState();
			Actor player = GameScreen2.actors[0];
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(GameScreen2.state);
			out.writeInt(player.posX);
			out.writeInt(player.posY);
			out.writeByte(player.facing);
			out.writeBoolean(player.active);
			out.writeByte(GameMap.locationIndex);
			int[] stats = { GameScreen2.savedLevel, GameScreen2.savedBaseMaxHp, GameScreen2.savedExpCap,
					GameScreen2.savedHp, GameScreen2.savedExp, GameScreen2.savedAtk,
					GameScreen2.savedDef, GameScreen2.savedSpeed, GameScreen2.savedLevelExp,
					GameScreen2.savedExpToNext };
			for (int i = 0; i < stats.length; i++) {
				out.writeInt(stats[i]);
			}
			writeBytes(out, GameScreen2.savedEquip);
			writeBytes(out, GameScreen2.savedSummons);
			out.writeInt(GameScreen2.gold);
			out.writeShort(savedBuffTimer0);
			out.writeShort(savedBuffTimer1);
			out.writeByte(GameScreen2.bagCount);
			for (int i = 0; i < GameScreen2.bagCount; i++) {
				for (int k = 0; k < 3; k++) {
					out.writeShort(GameScreen2.bagTable[i][k]);
				}
			}
			int[] tasks = GameScreen2.getTaskIds();
			out.writeByte(tasks == null ? 0 : tasks.length);
			for (int i = 0; tasks != null && i < tasks.length; i++) {
				out.writeShort(tasks[i]);
			}
			short[] flags = ScriptVars.eventFlags;
			out.writeShort(flags == null ? 0 : flags.length);
			for (int i = 0; flags != null && i < flags.length; i++) {
				out.writeShort(flags[i]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** A byte array as its length (-1 for null) and its bytes. */
	static void writeBytes(DataOutputStream out, byte[] array) throws IOException {
		out.writeByte(array == null ? -1 : array.length);
		if (array != null) {
			out.write(array);
		}
	}
	
	static byte[] readBytes(DataInputStream in) throws IOException {
		int n = in.readByte();
		if (n < 0) {
			return null;
		}
		byte[] array = new byte[n];
		in.readFully(array);
		return array;
	}
	
	/**
	 * Restores save slot (record slot + 1) after world.reset(), at loader step 10, into the
	 * fields loader steps 15 to 50 read. The only caller passes false for b, which is not used.
	 */
	void loadSlot(int slot, boolean b) {
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE_NAME, false);
			byte[] data = rs.getRecord(slot + 1);
			rs.closeRecordStore();
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			GameScreen2.nextState = in.readInt();
			GameScreen2.setTarget(in.readInt(), in.readInt(), in.readByte(), in.readBoolean());
			savedLocationIndex = in.readByte();
			GameScreen2.savedLevel = in.readInt();
			GameScreen2.savedBaseMaxHp = in.readInt();
			GameScreen2.savedExpCap = in.readInt();
			GameScreen2.savedHp = in.readInt();
			GameScreen2.savedExp = in.readInt();
			GameScreen2.savedAtk = in.readInt();
			GameScreen2.savedDef = in.readInt();
			GameScreen2.savedSpeed = in.readInt();
			GameScreen2.savedLevelExp = in.readInt();
			GameScreen2.savedExpToNext = in.readInt();
			GameScreen2.savedEquip = readBytes(in);
			GameScreen2.savedSummons = readBytes(in);
			GameScreen2.gold = in.readInt();
			savedBuffTimer0 = in.readShort();
			savedBuffTimer1 = in.readShort();
			GameScreen2.bagCount = in.readByte();
			for (int i = 0; i < GameScreen2.bagCount; i++) {
				for (int k = 0; k < 3; k++) {
					GameScreen2.bagTable[i][k] = in.readShort();
				}
			}
			for (int n = in.readByte(); n > 0; n--) {
				GameScreen2.taskIds.addElement("" + in.readShort());
			}
			// Copied into the live array, which ScriptVars.flags shares.
			short[] flags = ScriptVars.eventFlags;
			for (int i = 0, n = in.readShort(); i < n; i++) {
				short flag = in.readShort();
				if (flags != null && i < flags.length) {
					flags[i] = flag;
				}
			}
			isNewGame = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//绘制
	/** Shows the last world frame, or the loader's progress, then the open overlay. */
	protected void paint(Graphics g) {
		int w = GameMap.viewWidth;
		int h = GameMap.viewHeight;
		g.setClip(0, 0, w, h);
		g.setFont(FONT);
		if (currentState == LOADING) {
			g.setColor(0);
			g.fillRect(0, 0, w, h);
			g.setColor(0xffffff);
			g.drawString("载入中…", w / 2, h / 2 - 20, Graphics.HCENTER | Graphics.TOP);
			g.drawRect(20, h / 2, w - 40, 6);
			g.fillRect(20, h / 2, (w - 40) * Math.min(world.stepCounter, 50) / 50, 6);
			return;
		}
		synchronized (frame) {
			g.drawImage(frame, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		int lh = FONT.getHeight();
		int y;
		switch (currentState) {
		case DEATH:
			drawBox(g, 30, h / 2 - 30, w - 60, lh * 2 + 16);
			g.drawString("你倒下了", w / 2, h / 2 - 22, Graphics.HCENTER | Graphics.TOP);
			g.drawString("按5键原地复活", w / 2, h / 2 - 22 + lh, Graphics.HCENTER | Graphics.TOP);
			break;
		case CHOICE:
			y = drawBox(g, 20, h / 2 - 80, w - 40, 160) + 8;
			y = drawText(g, dialogHeader, 28, y, w - 56) + 4;
			for (int i = 0; i < dialogItems.length; i++, y += lh + 2) {
				drawRow(g, dialogItems[i], null, y, i == dialogCursor);
			}
			break;
		case MESSAGE:
			y = drawBox(g, 4, h - 100, w - 8, 96) + 6;
			if (boxTitle != null) {
				g.setColor(0xfeff00);
				g.drawString(boxTitle, messageSide == 0 ? 12 : w - 12, y,
						(messageSide == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.TOP);
				y += lh;
			}
			g.setColor(0xffffff);
			drawText(g, boxText, 12, y, w - 24);
			break;
		case ASIDE:
			drawText(g, toastText, 20, drawBox(g, 12, h / 2 - 50, w - 24, 100) + 8, w - 40);
			break;
		case PAGE:
			g.setColor(0);
			g.fillRect(0, 0, w, h);
			g.setColor(0xffffff);
			drawText(g, boxText, 16, 16, w - 32);
			break;
		case PURCHASE:
			y = drawBox(g, 20, h / 2 - 50, w - 40, 100) + 8;
			g.drawString(boxTitle, 28, y, Graphics.LEFT | Graphics.TOP);
			drawText(g, boxText, 28, y + lh + 4, w - 56);
			break;
		case SHOP:
			y = drawBox(g, 12, 30, w - 24, h - 60) + 6;
			g.drawString("商店    金钱 " + GameScreen2.gold, 20, y, Graphics.LEFT | Graphics.TOP);
			y += lh + 6;
			for (int i = 0; i <= shopIds.length; i++, y += lh + 2) {
				int id = i < shopIds.length ? shopIds[i] & 0xFF : -1;
				drawRow(g, id < 0 ? "离开" : GameScreen2.items[id].name, id < 0 ? null : "" + priceOf(id),
						y, i == shopCursor);
			}
			if (boxText != null) {
				g.setColor(0xfeff00);
				g.drawString(boxText, w / 2, h - 40, Graphics.HCENTER | Graphics.BOTTOM);
			}
			break;
		default:
			if (toastTimer > 0) {
				int lines = 1;
				for (int i = toastText.indexOf('\n'); i >= 0; i = toastText.indexOf('\n', i + 1)) {
					lines++;
				}
				drawText(g, toastText, 20, drawBox(g, 12, 40, w - 24, lh * Math.max(2, lines) + 12) + 6, w - 40);
			}
			break;
		}
	}
	
	/** A dark panel with a white frame; returns its top y and leaves the colour white. */
	static int drawBox(Graphics g, int x, int y, int w, int h) {
		g.setColor(0x101840);
		g.fillRect(x, y, w, h);
		g.setColor(0xffffff);
		g.drawRect(x, y, w - 1, h - 1);
		return y;
	}
	
	/** A menu row with an optional right-aligned value; the selected row is highlighted. */
	static void drawRow(Graphics g, String label, String value, int y, boolean selected) {
		int w = GameMap.viewWidth;
		if (selected) {
			g.setColor(0x4060a0);
			g.fillRect(24, y - 1, w - 48, FONT.getHeight() + 2);
		}
		g.setColor(0xffffff);
		g.drawString(label, 30, y, Graphics.LEFT | Graphics.TOP);
		if (value != null) {
			g.drawString(value, w - 30, y, Graphics.RIGHT | Graphics.TOP);
		}
	}
	
	/** Draws s wrapped to width w, breaking also at '\n'; returns the y below the last line. */
	static int drawText(Graphics g, String s, int x, int y, int w) {
		if (s == null) {
			return y;
		}
		int start = 0;
		for (int i = 0; i <= s.length(); i++) {
			boolean end = i == s.length() || s.charAt(i) == '\n';
			if (end || FONT.substringWidth(s, start, i - start + 1) > w) {
				g.drawString(s.substring(start, i), x, y, Graphics.LEFT | Graphics.TOP);
				y += FONT.getHeight();
				start = (end && i < s.length()) ? i + 1 : i;
			}
		}
		return y;
	}
	
	//绘制工具（排入 Collision 队列，世界坐标）
	/**
	 * Queues the digits of value from digit strip img, TOP+LEFT from x (leftAligned true) or ending
	 * at x (leftAligned false), gap px apart. Image 147 has extra glyphs after the digits, so its cells are 7 wide.
	 */
	static void drawNumber(int img, int value, int x, int y, int gap, int layer, boolean leftAligned) {
		Image strip = Collision.getImage(img);
		int cw = img == 147 ? 7 : strip.getWidth() / 10;
		String digits = String.valueOf(Math.max(0, value));
		if (!leftAligned) {
			x -= digits.length() * (cw + gap);
		}
		for (int i = 0; i < digits.length(); i++) {
			Collision.drawRegion(img, x + i * (cw + gap), y, (digits.charAt(i) - '0') * cw, 0, cw,
					strip.getHeight(), 0x14, (byte) 0, layer);
		}
	}
	
	/** Queues the icon of equips[id] (kind 0) or items[id] (kind 1); anchor 0 means TOP+LEFT. */
	static void drawEquipIcon(int x, int y, int kind, int id, int anchor, int layer) {
		int icon = kind == 0 ? GameScreen2.equips[id].icon : GameScreen2.items[id].icon;
		Collision.drawRegion(ICON_IMAGE, x, y, 0, icon * ICON_SIZE, ICON_SIZE, ICON_SIZE,
				anchor == 0 ? 0x14 : anchor, (byte) 0, layer);
	}
	
	/** Queues text in lines of charsPerLine characters, 25 px apart (the hint box's line height). */
	static void drawWrappedText(String text, int x, int y, int color, int layer, int charsPerLine, int anchor) {
		for (int i = 0; i < text.length(); i += charsPerLine, y += 25) {
			Collision.drawString((byte) 4, text.substring(i, Math.min(text.length(), i + charsPerLine)),
					x, y, anchor, color, layer);
		}
	}
	
	/** Queues the hint's panel: the full view width, bottom edge at y, h tall. */
	static void drawHintPanel(int x, int y, int h, int layer) {
		Collision.fillRect((byte) 1, x, y, GameMap.viewWidth, h, true, 0x24, 0x101840, layer);
		Collision.fillRect((byte) 1, x, y, GameMap.viewWidth, h, false, 0x24, 0xffffff, layer);
	}
	
	/** Queues the blinking prompt over the title backdrop (GameMap.paint runs before the flush). */
	static void drawFlashing(Graphics g) {
		if (GameMIDlet.frameCount % 10 < 5) {
			Collision.drawString((byte) 4, "按5键继续", GameMap.cameraX + GameMap.viewWidth / 2,
					GameMap.cameraY + GameMap.viewHeight - 60, 0x11, 0xffffff, 1002);
		}
	}
	
	/** Queues a w x h button frame with an optional centred label. */
	static void drawButtonDefault(int x, int y, int w, int h, String label, boolean selected, int layer) {
		Collision.fillRect((byte) 1, x, y, w, h, true, 0x14, selected ? 0x806000 : 0x101840, layer);
		Collision.fillRect((byte) 1, x, y, w, h, false, 0x14, 0xffffff, layer);
		if (label != null) {
			Collision.drawString((byte) 4, label, x + w / 2, y + (h - Font.getDefaultFont().getHeight()) / 2, 0x11,
					0xffffff, layer);
		}
	}
}
