/**
 * Static tables: animation frames and offsets for effects, sprites, coins, orbs, the location
 * map and the HUD, plus the stage data the code changes during play (stage coins, swinging
 * platforms, prompt spots) and the level rows GameScreen2.loadProps fills from /prop.dat.
 * Rect frames are {srcX, srcY, w, h}; offset rows {dx, dx when flipped, -, dy}; composite frames
 * are parts of {part, dx, dy, dx when flipped, part flip} drawn from a parts table of rect rows.
 * The art is blank placeholders, so every frame is one placeholder cell.
 */
public final class LevelTable {

	static final byte[] CELL = { 0, 0, 24, 24 };
	static final byte[] NO_OFFSET = { 0, 0, 0, 0 };
	static final byte[] ONE_PART = { 0, 0, 0, 0, 0 };
	static final byte[][] PARTS = { CELL };

	static byte[][] rows(byte[] row, int count) {
		byte[][] table = new byte[count][];
		for (int i = 0; i < count; i++)
			table[i] = row;
		return table;
	}

	static byte[][] effect1Offsets = rows(NO_OFFSET, 2), effect1Frames = rows(CELL, 2);
	static byte[][] effect3Offsets = rows(NO_OFFSET, 3), effect3Frames = rows(CELL, 3);
	static byte[][] effect7Offsets = rows(NO_OFFSET, 4), effect7Frames = rows(CELL, 4);
	static byte[][] effect8Frames = rows(CELL, 4);
	static byte[][] effect9Offsets = rows(NO_OFFSET, 3), effect9Frames = rows(CELL, 3);
	static byte[][] effect10Offsets = rows(NO_OFFSET, 5), effect10Frames = rows(CELL, 6);
	static byte[][] effect11Offsets = rows(NO_OFFSET, 3), effect11Frames = rows(CELL, 3);
	static byte[][] effect12Frames = rows(ONE_PART, 10), effect12Parts = PARTS;
	static byte[][] effect17Offsets = rows(NO_OFFSET, 4);
	/** {w, h} of effect 19's hit box per frame. */
	static byte[][] effect19Sizes = rows(new byte[] { 24, 24 }, 10);
	static byte[][] effect19Frames = rows(ONE_PART, 10), effect19Parts = PARTS;
	static byte[][] effect20Frames = rows(CELL, 6);
	static byte[][] effect23Frames = rows(ONE_PART, 9), effect23Parts = PARTS;
	static byte[][] effect24Frames = rows(CELL, 5);
	static byte[][] effect25Frames = rows(CELL, 3);

	static byte[][] sprite0Frames = rows(ONE_PART, 8), sprite0Parts = PARTS, sprite0Offsets = rows(NO_OFFSET, 8);
	static byte[][] sprite1Frames = rows(CELL, 3), sprite1Offsets = rows(NO_OFFSET, 3);
	static byte[][] sprite2Frames = rows(CELL, 4), sprite2Offsets = rows(NO_OFFSET, 4);
	static byte[][] sprite3Frames = rows(CELL, 3), sprite3Offsets = rows(NO_OFFSET, 3);
	static short[][] sprite4Frames = { { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 } };
	static byte[][] sprite4Parts = PARTS, sprite4Offsets = rows(NO_OFFSET, 5);
	static byte[][] sprite5Frames = rows(CELL, 5), sprite5Offsets = rows(NO_OFFSET, 5);
	static byte[][] sprite6Frames = rows(CELL, 4), sprite6Offsets = rows(NO_OFFSET, 4);
	static byte[][] sprite7Frames = rows(CELL, 3), sprite7Offsets = rows(NO_OFFSET, 3);
	static byte[][] coinFrames = rows(ONE_PART, 11), coinParts = { { 0, 0, 13, 16 } }, sprite8Offsets = rows(NO_OFFSET, 7);
	static byte[][] sprite10Frames = rows(CELL, 7), sprite10Offsets = rows(NO_OFFSET, 7);
	static byte[][] sprite11Frames = rows(ONE_PART, 9), sprite11Parts = PARTS, sprite11Offsets = rows(NO_OFFSET, 4);
	static byte[][] sprite12Offsets = rows(NO_OFFSET, 5);
	static byte[][] sprite13Frames = rows(CELL, 5), sprite13Offsets = rows(NO_OFFSET, 5);
	static byte[][] sprite15Frames = rows(CELL, 5), sprite15Offsets = rows(NO_OFFSET, 5);
	static byte[][] sprite16Frames = rows(CELL, 5), sprite16Offsets = rows(NO_OFFSET, 5);
	static byte[][] sprite17Frames = rows(ONE_PART, 5), sprite17Parts = PARTS;
	static byte[][] sprite18Offsets = rows(NO_OFFSET, 2);

	/** The summon trail. */
	static byte[][] orbFrames = rows(CELL, 11);
	/** Surface of the liquid objects 47-49. */
	static byte[][] cycleFrames = rows(CELL, 3);
	/** Object type 71. */
	static byte[][] overlayFrames = rows(CELL, 5);
	/** Half-face frames of the level-up halo. */
	static byte[][] haloFrames = rows(CELL, 6);
	static byte[][] markFrames = rows(CELL, 1);
	static byte[][] auraFrames = rows(ONE_PART, 5), auraParts = PARTS;
	static byte[][] sparkFrames = rows(CELL, 3);
	static byte[][] dropFrames = rows(CELL, 64);
	static byte[][] effectFrames = rows(CELL, 6);

	/**
	 * For each of the 13 places of GameMap.locationNames, the place reached with up, down, left and
	 * right, or -1 for none.
	 */
	static byte[][] locationLinks = {
		{ -1, -1, -1, 1 }, { -1, -1, 0, 2 }, { -1, -1, 1, 3 }, { -1, -1, 2, 4 }, { -1, -1, 3, 5 },
		{ -1, -1, 4, 6 }, { -1, -1, 5, 7 }, { -1, -1, 6, 8 }, { -1, -1, 7, 9 }, { -1, -1, 8, 10 },
		{ -1, -1, 9, 11 }, { -1, -1, 10, 12 }, { -1, -1, 11, -1 } };
	/** Each place's marker {dx, dy} on the 225x264 location panel. */
	static short[][] locationOffsets = {
		{ 20, 40 }, { 70, 40 }, { 120, 40 }, { 170, 40 }, { 170, 100 }, { 120, 100 }, { 70, 100 },
		{ 20, 100 }, { 20, 160 }, { 70, 160 }, { 120, 160 }, { 170, 160 }, { 170, 220 } };

	/** Coins of stages 56-60: {x, bottom y, 0 shown / 1 rising / 2 gone, anim tick, rise step}. */
	static short[][] stageCoins = {
		{ 160, 256, 0, 0, 0 }, { 200, 256, 0, 0, 0 }, { 240, 256, 0, 0, 0 }, { 280, 256, 0, 0, 0 }, { 320, 256, 0, 0, 0 } };
	/**
	 * Moving platforms of stages 14, 15 and 16: {x, bottom y, travel, offset, direction, speed,
	 * moving}.
	 */
	static short[][][] swingPlatforms = {
		{ { 320, 256, 320, 0, 0, 4, 1 } },
		{ { 320, 256, 320, 0, 0, 4, 1 } },
		{ { 320, 256, 320, 0, 0, 4, 1 } } };
	/** Prompt spots of stages 17 and 49: {x, bottom y, used, -}. */
	static short[][] promptSpots = { { 624, 192, 0, 0 }, { 552, 216, 0, 0 } };

	/** Per level row {level, attack, defense, speed, gold}, from /prop.dat. */
	static short[][] levelStats;
	/** Per level row {hp, exp reward}, from /prop.dat. */
	static int[][] levelValues;
}
