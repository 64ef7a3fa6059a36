import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Everything is drawn through this class. The draw calls only queue items at world pixels with a
 * Graphics anchor, the game's flip byte and a layer; flush draws them once a frame in layer
 * order (items on one layer in call order) less the camera read at that moment, then empties
 * the queue. It also caches the images by id and holds the box and bit tests.
 */
public final class Collision {

	/** The game's flip byte 0 none, 1 mirror left-right, 2 flip top-bottom, 3 both. */
	static final int[] TRANSFORMS = { Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180 };
	static final byte ITEM_REGION = 0, ITEM_RECT = 1, ITEM_TEXT = 4;
	/** Named ids up to 290, object images 167..262, tile images from 300 + tile id. */
	static Image[] images = new Image[364];
	static final int TILE_BASE = 300;
	/**
	 * Each item is {type, layer, image or text index, x, y, sx, sy, w, h, anchor, flip or filled,
	 * color, outline color}; texts holds the strings of text items.
	 */
	static Vector queue = new Vector(512);
	static Vector texts = new Vector();

	public static Image getImage(int id) {
		if (images[id] == null)
			images[id] = loadImage("/img/" + id + ".png");
		return images[id];
	}

	static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			throw new RuntimeException("image " + path + ": " + e);
		}
	}

	/** Called with a kind's sheet id; loads that image ahead of its first draw. */
	public static void preloadImage(int id) {
		getImage(id);
	}

	/** Loads a map's tile images into the slots drawTileLayer draws, TILE_BASE + tile id. */
	public static void loadTileImages(String[] names, int mode) {
		for (int i = TILE_BASE; i < images.length; i++)
			images[i] = null;
		for (int j = 0; j < names.length; j++)
			images[TILE_BASE + j] = loadImage("/img/" + names[j]);
	}

	public static void clearImages() {
		images = new Image[images.length];
	}

	public static void drawRegion(int img, int x, int y, int sx, int sy, int w, int h, int anchor, byte tr, int layer) {
		if (w <= 0 || h <= 0)
			return;
		getImage(img);
		queue.addElement(new int[] { ITEM_REGION, layer, img, x, y, sx, sy, w, h, anchor, tr, 0, 0 });
	}

	public static void drawImage(int img, int x, int y, int anchor, byte tr, int layer) {
		Image image = getImage(img);
		drawRegion(img, x, y, 0, 0, image.getWidth(), image.getHeight(), anchor, tr, layer);
	}

	/** rect is {srcX, srcY, w, h}, read unsigned. */
	public static void drawFrame(int img, int x, int y, byte[] rect, int anchor, byte tr, int layer) {
		drawRegion(img, x, y, rect[0] & 0xFF, rect[1] & 0xFF, rect[2] & 0xFF, rect[3] & 0xFF, anchor, tr, layer);
	}

	public static void drawFrameRect(int img, int x, int y, int[] rect, int anchor, byte tr, int layer) {
		drawRegion(img, x, y, rect[0], rect[1], rect[2], rect[3], anchor, tr, layer);
	}

	public static void drawClipped(int img, int x, int y, byte[] rect, int anchor, byte tr, int layer) {
		drawFrame(img, x, y, rect, anchor, tr, layer);
	}

	/**
	 * cmds holds parts of 5 values {part, dx, dy, dx when flipped, part flip}; each part is the
	 * parts row {srcX, srcY, w, h} drawn BOTTOM|LEFT, its flip toggled when flip is set.
	 */
	public static void drawComposite(int img, int x, int y, byte[] cmds, byte[][] parts, boolean flip, int layer) {
		for (int j = 0; j + 4 < cmds.length; j += 5) {
			byte partFlip = (byte) (flip ? cmds[j + 4] ^ 1 : cmds[j + 4]);
			drawFrame(img, x + cmds[j + (flip ? 3 : 1)], y + cmds[j + 2], parts[cmds[j]], 0x24, partFlip, layer);
		}
	}

	public static void drawSprite(int img, int x, int y, int anchor, byte tr, int layer) {
		drawImage(img, x, y, anchor, tr, layer);
	}

	public static void drawSprite(int img, int x, int y, byte[] rect, int anchor, byte tr, int layer) {
		drawFrame(img, x, y, rect, anchor, tr, layer);
	}

	public static void drawSprite(int img, int x, int y, byte[] cmds, byte[][] parts, boolean flip, int layer) {
		drawComposite(img, x, y, cmds, parts, flip, layer);
	}

	/** shape 1 is a rectangle; filled chooses fillRect or drawRect; color is 0xRRGGBB. */
	public static void fillRect(byte shape, int x, int y, int w, int h, boolean filled, int anchor, int color, int layer) {
		queue.addElement(new int[] { ITEM_RECT, layer, 0, left(x, w, anchor), top(y, h, anchor), 0, 0, w, h, 0, filled ? 1 : 0, color, 0 });
	}

	public static void addShape(byte shape, int x, int y, int w, int h, boolean filled, int anchor, int color, int layer) {
		fillRect(shape, x, y, w, h, filled, anchor, color, layer);
	}

	public static void drawBar(byte shape, int x, int y, int w, int h, boolean filled, int anchor, int color, int layer) {
		fillRect(shape, x, y, w, h, filled, anchor, color, layer);
	}

	public static void drawString(byte type, String s, int x, int y, int anchor, int color, int layer) {
		addLabel(type, s, x, y, anchor, color, -1, layer);
	}

	/** Text in color with a 1-pixel outline in outline, or none when outline is -1. */
	public static void addLabel(byte type, String s, int x, int y, int anchor, int color, int outline, int layer) {
		texts.addElement(s);
		queue.addElement(new int[] { ITEM_TEXT, layer, texts.size() - 1, x, y, 0, 0, 0, 0, anchor, 0, color, outline });
	}

	/** Draws the queue in layer order at its position less the camera, then empties it. */
	public static void flush(Graphics g) {
		int n = queue.size();
		int[][] items = new int[n][];
		queue.copyInto(items);
		// Insertion sort keeps items of one layer in call order.
		for (int i = 1; i < n; i++) {
			int[] item = items[i];
			int j = i - 1;
			for (; j >= 0 && items[j][1] > item[1]; j--)
				items[j + 1] = items[j];
			items[j + 1] = item;
		}
		g.setClip(0, 0, GameMap.viewWidth, GameMap.viewHeight);
		for (int i = 0; i < n; i++) {
			int[] item = items[i];
			int x = item[3] - GameMap.cameraX;
			int y = item[4] - GameMap.cameraY;
			if (item[0] == ITEM_REGION) {
				g.drawRegion(images[item[2]], item[5], item[6], item[7], item[8], TRANSFORMS[item[10] & 3], x, y, item[9]);
			} else if (item[0] == ITEM_RECT) {
				g.setColor(item[11]);
				if (item[10] != 0)
					g.fillRect(x, y, item[7], item[8]);
				else
					g.drawRect(x, y, item[7], item[8]);
			} else {
				String s = (String) texts.elementAt(item[2]);
				if (item[12] != -1) {
					g.setColor(item[12]);
					g.drawString(s, x - 1, y, item[9]);
					g.drawString(s, x + 1, y, item[9]);
					g.drawString(s, x, y - 1, item[9]);
					g.drawString(s, x, y + 1, item[9]);
				}
				g.setColor(item[11]);
				g.drawString(s, x, y, item[9]);
			}
		}
		queue.removeAllElements();
		texts.removeAllElements();
	}

	/** Draws at once, in screen coordinates. */
	public static void paintRegion(Graphics g, int img, int x, int y, int sx, int sy, int w, int h, int anchor, int tr) {
		g.drawRegion(getImage(img), sx, sy, w, h, TRANSFORMS[tr & 3], x, y, anchor);
	}

	static int left(int x, int w, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0)
			return x - w / 2;
		return (anchor & Graphics.RIGHT) != 0 ? x - w : x;
	}

	static int top(int y, int h, int anchor) {
		if ((anchor & Graphics.VCENTER) != 0)
			return y - h / 2;
		return (anchor & Graphics.BOTTOM) != 0 ? y - h : y;
	}

	/** Boxes given by their left and bottom edge, as the actors' feet line posY. */
	public static boolean intersects(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
		return ax < bx + bw && bx < ax + aw && ay - ah < by && by - bh < ay;
	}

	/** Boxes given by their left and top edge. */
	public static boolean overlaps(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
		return ax < bx + bw && bx < ax + aw && ay < by + bh && by < ay + ah;
	}

	/** Whether the anchored box meets the camera view. */
	public static boolean isVisible(int x, int y, int w, int h, int anchor) {
		return overlaps(left(x, w, anchor), top(y, h, anchor), w, h, GameMap.cameraX, GameMap.cameraY, GameMap.viewWidth, GameMap.viewHeight);
	}

	public static boolean inRect(int x, int y, int w, int h, int anchor) {
		return isVisible(x, y, w, h, anchor);
	}

	public static boolean hasFlag(int value, int bit) {
		return ((value >> bit) & 1) != 0;
	}

	public static int toUnsignedByte(byte b) {
		return b & 0xFF;
	}
}
