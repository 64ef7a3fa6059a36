/*
 * Holds one scene's tile map and draws it with its parallax backgrounds, placed objects, markers
 * and drifting clouds, and answers tile-flag questions for movement code. loadMap parses the scene
 * header from ScriptVars.mapHeader, reads the binary grid from /mapDat/ and the object list from
 * /deck/, then adjusts object positions; paint runs each frame and draws the backgrounds through
 * drawBattleBg, then the tiles, the objects and the markers. Camera position, view size, map size
 * and tile size are static fields shared by every instance and by the static helpers. updateCamera
 * eases the camera toward a target within clamp limits and fires a stored script continuation once
 * it arrives. The tile queries read the column-major tileData through tileAt and the per-type flag
 * words in tileTypes, so they rely on loadMap having run first.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.microedition.lcdui.Graphics;

public final class GameMap {
    static final int origin = 0;
    static int viewWidth;
    static int viewHeight;
    static byte tileWidth;
    static byte tileHeight;
    /**
     * Column count in [0] and row count in [1], filled by loadMapFile; tiles are stored column by
     * column, so a cell's index is column * mapSize[1] + row.
     */
    static int[] mapSize = new int[2];
    /**
     * Flag word per tile graphic id, indexed by tileId of a tile byte and tested with
     * Collision.hasFlag; every id stored in tileData must be below its length.
     */
    short[] tileTypes;
    String[] tileImageNames;
    static int cameraX;
    static int cameraY;
    short mapFlags;
    short layerIndex;
    byte tileFlag;
    byte tileCode;
    /**
     * One byte per cell in column-major order; bits 6-7 hold the kind and bits 0-5 the graphic id,
     * and a value of -1 marks an empty cell that is neither drawn nor checked for flags.
     */
    byte[] tileData;
    byte mode;
    /**
     * One row per placed object from the /deck/ file: [0] type, [1] x, [2] y, [3] a per-type value
     * used as the draw transform byte or, for type 50, as a frame counter.
     */
    short[][] objects;
    /**
     * Zero means no shake, a positive value counts down one per shake frame, and a negative value
     * shakes until something else sets it to zero.
     */
    static int shakeCounter;
    int loadId;
    String mapName;
    String mapFile;
    int weather;
    String musicName;
    static short battleBgType;
    int bgmId;
    int mapPixelWidth;
    int mapPixelHeight;
    int tileCount;
    /**
     * Set by loadMap when the header's map file ends in "-1", meaning the scene has no tile grid.
     */
    static boolean hideMap = false;
    static boolean mapReady = false;
    /**
     * Indexes both locationNames and LevelTable.locationOffsets in drawLocationPanel.
     */
    static byte locationIndex = 0;
    String[] locationNames = {"傲来国", "号山", "黑风山", "傲来海域", "东海", "乱石山", "碧波潭", "琵琶湖", "琵琶洞", "枯松涧", "火云洞", "积雷山", "摩云洞"};
    /**
     * Pickup tally per coin kind 0 to 4, raised in drawCoins and shown multiplied by 30 in the
     * bonus toast.
     */
    static byte[] rewardCounts = {0, 0, 0, 0, 0};
    /**
     * Round timer for state 70, counted down once per frame by drawBattleBg and drawn as countdown
     * / 10, so 990 shows as 99.
     */
    static int countdown = 990;
    /**
     * Delay before coins start falling, counted down during PLAY and drawn as dropTimer / 10, so
     * 40 frames show 4, 3, 2, 1, 0.
     */
    static int dropTimer = 40;
    /**
     * Five falling pickups, one row each: x and y added to the camera when drawn, fall speed, kind
     * (0 to 4 picks an 18x18 frame of image 67 and a rewardCounts slot, larger values the
     * image-288 pickup that puts the player into state 5), and a collected flag.
     */
    static short[][] coinSpawns = {
            {81, -30, 5, 0, 0}, {121, -50, 3, 1, 0}, {161, -20, 6, 2, 0},
            {201, -70, 10, 3, 0}, {241, -40, 11, 4, 0}
    };
    /**
     * Advanced once per call by drawProgressBar; in background type 7 it also gates the blinking
     * soft key, which starts blinking when it reaches 17.
     */
    static int animStep = 0;
    /**
     * Game state in which the arrow from drawHighlight shows; -1 disables it.
     */
    static int highlightStage = -1;
    static int highlightX;
    static int highlightY;
    /**
     * Per-cloud world x and y, allocated by initClouds; updateClouds moves x left by
     * cloudSpeed[i][0] each frame.
     */
    public static int[][] cloudPos;
    public static int[][] cloudSpeed;
    public static byte cloudCount = 4;
    /**
     * Row index into cloudSprites for each cloud, 0 or 1 as drawn by randomInt(2).
     */
    int[] cloudFrame;
    static byte[][] cloudSprites = {{0, 0, 86, 40}, {86, 0, 60, 30}};
    /**
     * Horizontal world range the camera view must stay inside during updateCamera; loadMap resets
     * it to the full map width.
     */
    public static int clampMinX;
    public static int clampMaxX;
    /**
     * Holds the last clamped cameraY written while a scripted scroll is running.
     */
    public static int savedCameraY;
    public static int cameraLock;
    /**
     * Largest per-frame camera step used when easing; updateCamera resets it to 10 when a pending
     * follow completes.
     */
    public static byte scrollSpeed = 10;
    /**
     * Where the target sits inside the view, set by centerCamera and updateCamera and reused by
     * isCameraAt to rebuild the destination.
     */
    static int cameraOffsetX;
    static int cameraOffsetY;
    /**
     * When true, updateCamera fires the pending listener the first frame the camera reaches its
     * destination.
     */
    static boolean followPending;
    /**
     * -1 means normal following; any other value is added to cameraY each frame instead of
     * following the target.
     */
    static int scrollDelta = -1;
    /**
     * Script runner and label resumed once the camera arrives; both are cleared after firing so it
     * runs once.
     */
    static ScriptRunner pendingListener;
    static String pendingKey;

    /**
     * Drops the grid and object arrays so the next map can be loaded; until then the tile queries
     * fall back to their no-data answers and drawObjects draws nothing.
     */
    public void releaseData() {
        this.tileData = null;
        objects = null;
        System.gc();
    }

    /**
     * The view size is stored in static fields, so constructing another instance resizes the view
     * for all code that reads them.
     */
    public GameMap(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        setCamera(0, 0);
    }

    public static void setCamera(int x, int y) {
        cameraX = x;
        cameraY = y;
    }

    /**
     * With shakeCounter 3, the next three calls jitter cameraY by 2 and the fourth leaves it
     * still; even frames add 2 and odd frames subtract 2.
     */
    public static void shakeCamera() {
        if (shakeCounter == 0)
            return;
        if (shakeCounter > 0)
            shakeCounter--;
        cameraY = (GameMIDlet.frameCount % 2 == 0) ? (cameraY + 2) : (cameraY - 2);
    }

    /**
     * Each header line is split on spaces, the first token taken as the key and the second as its
     * value; lines with other keys are ignored, and each recognised key expects a second token.
     */
    private void parseHeader(String[] header) {
        for (int i = 0; i < header.length; i++) {
            String[] parts = ScriptRunner.splitTokens(header[i], " ");
            if (parts[0].equals("name")) {
                this.mapName = parts[1];
                continue;
            }
            if (parts[0].equals("dat")) {
                this.mapFile = parts[1];
                continue;
            }
            if (parts[0].equals("weather")) {
                this.weather = ScriptRunner.parseInt(parts[1]);
                continue;
            }
            if (parts[0].equals("music")) {
                this.musicName = parts[1];
                continue;
            }
            if (parts[0].equals("battleBg")) {
                // battleBgType is static, so the value from the last header parsed also decides
                // the backgrounds drawn by drawBattleBg and whether clouds run.
                battleBgType = (short) ScriptRunner.parseInt(parts[1]);
                continue;
            }
            if (parts[0].equals("BGM")) {
                this.bgmId = ScriptRunner.parseInt(parts[1]);
            }
        }
    }

    /**
     * Ordering matters here: old data is released, the header parsed, the grid loaded, pixel sizes
     * and clamp range derived from it, then objects loaded and adjusted, and clouds initialised
     * last.
     */
    public void loadMap() {
        releaseData();
        // In state 69 no map is loaded; the empty mapFile keeps paint off its "-1" branch so its
        // state-69 case draws the location panel instead.
        if (GameScreen2.state == 69) {
            this.mapFile = "";
            System.out.println("ddddddddddddddd");
        } else {
            parseHeader(ScriptVars.mapHeader);
            hideMap = false;
            // A "-1" suffix means no tile grid: no grid, objects or clouds are loaded, and paint
            // draws only the background.
            if (this.mapFile.endsWith("-1")) {
                hideMap = true;
            } else {
                // Pins the camera at x 50 in state 0 phase 1, where centerCamera and updateCamera
                // return without moving it.
                if (GameScreen2.state == 0 && GameScreen2.phase == 1)
                    cameraX = 50;
                loadMapFile(this.mapFile);
                // For example 16-pixel tiles across 40 columns give a map 640 pixels wide; tileAt
                // uses these sizes as its bounds.
                this.mapPixelWidth = tileWidth * mapSize[0];
                this.mapPixelHeight = tileHeight * mapSize[1];
                // tileCount is cached for tileAt's bounds check and must track the tileData
                // length.
                this.tileCount = this.tileData.length;
                Collision.loadTileImages(this.tileImageNames, 1);
                // Must follow loadMapFile because the default clamp range is computed from mapSize
                // and tileWidth.
                resetClampRange();
                scrollDelta = -1;
                savedCameraY = 0;
                // The object list uses the same file name as the grid, under /deck/.
                this.objects = GameScreen2.loadShortArrays("/deck/" + this.mapFile);
                if (this.objects != null) {
                    int i;
                    // Loads each object's image, whose id is 167 + type - 1, so type 1 maps to
                    // image 167.
                    for (i = 0; i < this.objects.length; i++)
                        Collision.getImage(167 + this.objects[i][0] - 1);
                    // Per-type position fixes applied once at load; in state 0 a type 47 becomes
                    // 51 first, so on map01 it also takes the 24-pixel lift and skips the 47-49
                    // branch.
                    for (i = 0; i < this.objects.length; i++) {
                        if (GameScreen2.state == 0 && this.objects[i][0] == 47)
                            this.objects[i][0] = 51;
                        if (this.objects[i][0] == 55) {
                            this.objects[i][1] = (short)(this.objects[i][1] + 10);
                            this.objects[i][2] = (short)(this.objects[i][2] + 10);
                        }
                        if (this.objects[i][0] == 50) {
                            // Random starting counter so type-50 objects animate out of step;
                            // drawObjects wraps it at the next multiple of 50.
                            this.objects[i][3] = (short)ScriptRunner.randomInt(0, 100);
                            this.objects[i][2] = (short)(this.objects[i][2] + 20);
                        }
                        if (this.objects[i][0] == 51 && this.mapFile.endsWith("map01.dat"))
                            this.objects[i][2] = (short)(this.objects[i][2] - 24);
                        if (this.objects[i][0] == 47 || this.objects[i][0] == 48 || this.objects[i][0] == 49) {
                            this.objects[i][2] = (short)(this.objects[i][2] - 16);
                            // On map30 the net vertical shift for types 47 to 49 is -16 + 12 = -4.
                            if (this.mapFile.endsWith("map30.dat"))
                                this.objects[i][2] = (short)(this.objects[i][2] + 12);
                        }
                    }
                }
                // Clouds are set up for the same background types for which drawMapMarkers calls
                // updateClouds, which reads cloudPos without a null check.
                if (battleBgType == 1 || battleBgType == 2 || battleBgType == 4)
                    initClouds();
            }
        }
    }

    /**
     * Draws only the cells under the view, walking column by column from the cell at the camera's
     * top-left corner.
     */
    public void drawTileLayer() {
        // With 16-pixel tiles, mapSize[1] 30 and camera (40, 20), the camera is in column 2, row
        // 1, so drawing starts at index 2 * 30 + 1 = 61.
        int tileIndex = cameraX / tileWidth * mapSize[1] + cameraY / tileHeight;
        // Two extra columns and rows cover tiles cut by the view edges: a 240-pixel view of
        // 16-pixel tiles draws 17 columns.
        int visibleCols = viewWidth / tileWidth + 2;
        int visibleRows = viewHeight / tileHeight + 2;
        for (int col = 0; col < visibleCols; col++) {
            int colStart = tileIndex + col * mapSize[1];
            int colEnd = colStart + visibleRows;
            for (int idx = colStart; idx < colEnd; idx++) {
                // Indices before the start or past the end of the grid are skipped, as are empty
                // -1 cells.
                if (idx < this.tileData.length && idx >= 0 &&
                        this.tileData[idx] != -1) {
                    int gfxId = tileId(this.tileData[idx]);
                    // Recovers the column from the index as the x position and the row as the y
                    // position.
                    int x = idx / mapSize[1] * tileHeight;
                    int y = idx % mapSize[1] * tileWidth;
                    // The kind from the top two bits is passed to drawRegion as its byte argument,
                    // and the graphic id selects the image at TILE_BASE + id.
                    byte kind = (byte)tileKind(this.tileData[idx]);
                    Collision.drawRegion(Collision.TILE_BASE + gfxId, x, y, 0, 0, tileWidth, tileHeight, 20, kind, 10);
                }
            }
        }
    }

    public void paint(Graphics g) {
        // The flashing effect is drawn first so the scene paints over it.
        if (GameScreen2.state == 0 && GameScreen2.phase == 0)
            GameScreen.drawFlashing(g);
        if (this.mapFile.endsWith("-1")) {
            drawBattleBg();
        } else {
            switch (GameScreen2.state) {
                case 69:
                    // The black fill uses the old camera, then the camera is zeroed so the 225 by
                    // 264 panel centres in the view: a 240 by 320 view places it at (7, 28).
                    Collision.fillRect((byte)1, cameraX, cameraY, viewWidth, viewHeight, true, 20, 0, 0);
                    cameraX = 0;
                    cameraY = 0;
                    drawLocationPanel(cameraX + (viewWidth - 225) / 2, cameraY + (viewHeight - 264) / 2);
                    break;
                default:
                    if (GameScreen2.state == 0 && GameScreen2.phase == 1)
                        cameraX = 50;
                    // While blackoutFrames is positive only the black fill is drawn in place of
                    // the background layers, one frame per paint; tiles and later layers are still
                    // drawn.
                    if (GameScreen2.blackoutFrames > 0) {
                        Collision.fillRect((byte)1, cameraX, cameraY, viewWidth, viewHeight, true, 20, 0, 0);
                        GameScreen2.blackoutFrames--;
                    } else {
                        Collision.fillRect((byte)1, cameraX, cameraY, viewWidth, viewHeight, true, 20, 0, 0);
                        drawBattleBg();
                    }
                    if (GameScreen2.state == 18)
                        Collision.fillRect((byte)1, cameraX, mapSize[1] * tileHeight - 80, viewWidth, 80, true, 20, 37631, 11);
                    if (this.tileData != null)
                        drawTileLayer();
                    break;
            }
            // State 68 shows backgrounds and tiles only; objects, the highlight arrow, markers and
            // clouds are left out.
            if (GameScreen2.state == 68)
                return;
            drawObjects();
            // Layer 0 is the layer the highlight arrow is drawn on.
            drawHighlight(0);
            // Also advances and draws the clouds, so cloud motion is tied to how often paint runs.
            drawMapMarkers();
        }
    }

    /**
     * The panel and the player sprite are placed from the given top-left corner, and the player's
     * position is written back so it matches where the sprite was drawn.
     */
    public void drawLocationPanel(int x, int y) {
        // A black backdrop extends 50 pixels past every edge of the view behind the panel.
        Collision.fillRect((byte)1, x - 50, y - 50, viewWidth + 100, viewHeight + 100, true, 20, 0, 0);
        Collision.drawImage(76, x, y, 20, (byte)0, 0);
        Collision.drawImage(78, x + 55, y - 15, 20, (byte)0, 0);
        // Loads frame 0 so the frame offsets and mark positions read below are current.
        GameScreen2.actors[0].loadFrame(0);
        // A mirrored actor uses its flipped horizontal frame offset so the sprite lines up in both
        // directions.
        int drawX = x + (
                GameScreen2.actors[0].mirrored ? -GameScreen2.actors[0].frameOffsetXFlipped : -GameScreen2.actors[0].frameOffsetX) +
                GameScreen2.actors[0].markX + LevelTable.locationOffsets[locationIndex][0];
        int drawY = y + GameScreen2.actors[0].frameOffsetY + 5 + GameScreen2.actors[0].markY + LevelTable.locationOffsets[locationIndex][1];
        // frameCount % 6 / 2 cycles through cached frames 0, 1 and 2, holding each for two frames.
        Collision.drawComposite(88, drawX, drawY, Actor.cacheFrames[GameScreen2.actors[0].kind][
        (GameMIDlet.frameCount % 6 / 2)], Actor.cacheStrips[(GameScreen2.actors[0]).kind], false, 50);
        GameScreen2.actors[0].posX = x + GameScreen2.actors[0].markX + LevelTable.locationOffsets[locationIndex][0];
        // Adding the actor's height makes posY the bottom edge of the drawn sprite.
        GameScreen2.actors[0].posY = y + GameScreen2.actors[0].frameOffsetY + 5 +
                GameScreen2.actors[0].markY + LevelTable.locationOffsets[locationIndex][1] +
                GameScreen2.actors[0].height;
        // The location name is placed relative to the camera, not to the panel corner.
        Collision.drawString((byte)4, locationNames[locationIndex], 120 + cameraX, 30 + cameraY, 17, 0, 1000);
    }

    public void drawObjects() {
        // Nothing is drawn in state 70, the coin round, or before an object list has been loaded.
        if (this.objects == null || GameScreen2.state == 70)
            return;
        for (int i = 0; i < this.objects.length; i++) {
            // This rewrite is permanent: from the first frame on, the object is stored and drawn
            // as type 42.
            if (this.objects[i][0] == -142)
                this.objects[i][0] = 42;
            if (this.objects[i][0] == 91 || this.objects[i][0] == 96)
                continue;
            switch (this.objects[i][0]) {
                case 47:
                case 48:
                case 49:
                    // Four copies 24 pixels apart make a strip 96 pixels wide, each animated
                    // through LevelTable.cycleFrames with the three-frame cycle used elsewhere.
                    for (int m = 0; m < 4; m++)
                        Collision.drawClipped(167 + this.objects[i][0] - 1, this.objects[i][1] +
                                        m * 24, this.objects[i][2], LevelTable.cycleFrames[
                                GameMIDlet.frameCount % 6 / 2], 36, (byte)this.objects[i][3],
                                101);
                    // A 96 by 240 rectangle over the strip in a colour chosen by type, on the same
                    // layer as the strip.
                    Collision.fillRect((byte)1, this.objects[i][1], this.objects[i][2], 96, 240, true, 20, ((this.objects[i][0] == 47) ? 878454 : ((this.objects[i][0] == 48) ? 15506176 : 37631)), 101);
                    break;
                case 50:
                    // The counter in [3] runs 0 to 49; for values under 9, counter % 9 / 3 * 5
                    // gives 0, 5 or 10, used both as the source x and as the lift. At counter 4
                    // the first piece uses offset 5 and the second, three steps ahead, offset 10.
                    if (this.objects[i][3] < 9) {
                        Collision.drawRegion(167 + this.objects[i][0] - 1, this.objects[i][1], this.objects[i][2] - this.objects[i][3] % 9 / 3 * 5, this.objects[i][3] % 9 / 3 * 5, 0, 5, 5, 36, (byte)0, 21);
                        Collision.drawRegion(167 + this.objects[i][0] - 1, this.objects[i][1] + 24, this.objects[i][2] - (this.objects[i][3] + 3) % 9 / 3 * 5, (this.objects[i][3] + 3) % 9 / 3 * 5, 0, 5, 5, 36, (byte)0, 21);
                    }
                    this.objects[i][3] = (short)(this.objects[i][3] + 1);
                    // A start value above 50 from loadMap keeps counting until 100, then resets to
                    // 0 like the rest.
                    if (this.objects[i][3] % 50 == 0)
                        this.objects[i][3] = 0;
                    break;
                case 51:
                    // Scrolls left one pixel per frame and jumps back after viewWidth frames.
                    Collision.drawImage(167 + this.objects[i][0] - 1, this.objects[i][1] - GameMIDlet.frameCount % viewWidth, this.objects[i][2], 36, (byte)0, 21);
                    break;
                case 58:
                case 59:
                case 60:
                    Collision.drawImage(167 + this.objects[i][0] - 1,
                            this.objects[i][1] - GameMIDlet.frameCount % viewWidth,
                            this.objects[i][2],
                            36,
                            (byte)0, 21);
                    break;
                case 71:
                    // Base frame 4 of LevelTable.overlayFrames is drawn, then an animated overlay
                    // 27 pixels higher that cycles frames 0 to 3.
                    Collision.drawClipped(167 + this.objects[i][0] - 1,
                            this.objects[i][1],
                            this.objects[i][2],
                            LevelTable.overlayFrames[4],
                            36,
                            (byte)this.objects[i][3],
                            20);
                    Collision.drawClipped(167 + this.objects[i][0] - 1,
                            this.objects[i][1] + 1,
                            this.objects[i][2] - 27,
                            LevelTable.overlayFrames[GameMIDlet.frameCount % 4],
                            36,
                            (byte)this.objects[i][3],
                            20);
                    break;
                default:
                    // Types 92 and 93 get a two-frame marker, each frame held five frames, plus a
                    // prompt 40 pixels above it while the player's box overlaps a 24 by 24 area at
                    // the marker.
                    if (this.objects[i][0] == 92 || this.objects[i][0] == 93) {
                        Collision.drawRegion(261,
                                this.objects[i][1] + 13,
                                this.objects[i][2] - 5,
                                GameMIDlet.frameCount % 10 / 5 * 16,
                                0,
                                16,
                                29,
                                36,
                                (byte)this.objects[i][3],
                                20);
                        if (Collision.intersects(GameScreen2.actors[0].posX, GameScreen2.actors[0].posY, GameScreen2.actors[0].width, GameScreen2.actors[0].height, this.objects[i][1] + 13, this.objects[i][2] - 5, 24, 24))
                            Collision.drawRegion(290,
                                    this.objects[i][1] + 13 - 4,
                                    this.objects[i][2] - 5 - 40,
                                    (GameMIDlet.frameCount % 10 / 5 * 24),
                                    0,
                                    24,
                                    24,
                                    36,
                                    (byte)0,
                                    20);
                    }
                    // Type 94 uses the same marker and prompt as 92 and 93, shifted 8 pixels
                    // further right and 1 pixel lower.
                    if (this.objects[i][0] == 94) {
                        Collision.drawRegion(261,
                                this.objects[i][1] + 21,
                                this.objects[i][2] - 4,
                                GameMIDlet.frameCount % 10 / 5 * 16,
                                0,
                                16,
                                29,
                                36,
                                (byte)this.objects[i][3],
                                20);
                        if (Collision.intersects(GameScreen2.actors[0].posX, GameScreen2.actors[0].posY, GameScreen2.actors[0].width, GameScreen2.actors[0].height, this.objects[i][1] + 21, this.objects[i][2] - 4, 24, 24))
                            Collision.drawRegion(290,
                                    this.objects[i][1] + 21 - 4,
                                    this.objects[i][2] - 4 - 40,
                                    (GameMIDlet.frameCount % 10 / 5 * 24),
                                    0,
                                    24,
                                    24,
                                    36,
                                    (byte)0,
                                    20);
                    }
                    // Every type reaching the default case, markers included, also draws its own
                    // image with [3] as the transform byte.
                    Collision.drawImage(167 + this.objects[i][0] - 1, this.objects[i][1], this.objects[i][2], 36, (byte)this.objects[i][3], 19);
                    break;
            }
        }
    }

    /**
     * Runs the falling-coin round; it is reached only through drawBattleBg in state 70.
     */
    public void drawCoins() {
        // The pre-drop countdown runs only during PLAY and shows whole tenths, so 40 frames
        // display 4 down to 0.
        if (dropTimer > 0 && GameScreen.currentState == GameScreen.PLAY) {
            dropTimer--;
            GameScreen.drawNumber(33, dropTimer / 10, cameraX + 115, cameraY + 80, 0, 1001, true);
        }
        for (int j = 0; j < coinSpawns.length; j++) {
            // Pins the camera at x 50 on every pass, so every coin position and overlap test uses
            // that x.
            cameraX = 50;
            if (coinSpawns[j][4] == 1)
                continue;
            // Kinds above 4 are drawn as image 288 lowered by the fall speed; kinds 0 to 4 pick an
            // 18-pixel frame of image 67 by kind.
            if (coinSpawns[j][3] > 4) {
                Collision.drawImage(288,
                        cameraX + coinSpawns[j][0],
                        cameraY + coinSpawns[j][1] + coinSpawns[j][2],
                        36,
                        (byte)0,
                        100);
            } else {
                Collision.drawRegion(67,
                        cameraX + coinSpawns[j][0],
                        cameraY + coinSpawns[j][1],
                        coinSpawns[j][3] * 18,
                        0,
                        18,
                        18,
                        36,
                        (byte)0,
                        100);
            }
            // The player's box is tested against the coin's 18 by 18 box unless the player is
            // already in state 5.
            if (GameScreen2.actors[0].state != 5 && Collision.intersects(cameraX + coinSpawns[j][0], cameraY + coinSpawns[j][1], 18, 18, GameScreen2.actors[0].posX, GameScreen2.actors[0].posY, GameScreen2.actors[0].width, GameScreen2.actors[0].height)) {
                // The large pickup is marked collected, hidden from then on, and starts player
                // action 5; small ones add to their kind's tally and respawn at once.
                if (coinSpawns[j][3] > 4) {
                    GameScreen2.addSprite(cameraX + coinSpawns[j][0],
                            cameraY + coinSpawns[j][1],
                            5,
                            0);
                    coinSpawns[j][4] = 1;
                    GameScreen2.actors[0].state = 5;
                    GameScreen2.actors[0].nextActionId = 5;
                    GameScreen2.actors[0].frameIndex = 0;
                } else {
                    rewardCounts[coinSpawns[j][3]] = (byte)(rewardCounts[coinSpawns[j][3]] + 1);
                    GameScreen2.addSprite(cameraX + coinSpawns[j][0],
                            cameraY + coinSpawns[j][1],
                            8,
                            0);
                    // Respawn picks one of five columns 40 pixels apart, 50 pixels above the
                    // camera, with a new speed and kind.
                    coinSpawns[j][0] = (short) (cameraX + 31 + 40 * ScriptRunner.randomInt(0, 4));
                    coinSpawns[j][1] = (short) (cameraY - 50);
                    coinSpawns[j][2] = (short) ScriptRunner.randomInt(3, 10);
                    coinSpawns[j][3] = (short) ScriptRunner.randomInt(0, 6);
                }
            } else if (GameScreen.currentState == GameScreen.PLAY && dropTimer == 0) {
                coinSpawns[j][1] = (short)(coinSpawns[j][1] + coinSpawns[j][2]);
            }
            // A coin more than 50 pixels below the view respawns at the top.
            if (coinSpawns[j][1] + coinSpawns[j][2] > cameraY + viewHeight + 50) {
                coinSpawns[j][0] = (short) (cameraX + 31 + 40 * ScriptRunner.randomInt(0, 4));
                coinSpawns[j][1] = (short) (cameraY - 50);
                coinSpawns[j][2] = (short) ScriptRunner.randomInt(3, 10);
                coinSpawns[j][3] = (short) ScriptRunner.randomInt(0, 6);
            }
            // Once the player's action 5 reaches frame 15 or the timer runs out, a toast shows the
            // tally of kind j times 30; with 4 coins of that kind it reads 4X30=120. It runs for
            // each j, and coinSpawns and rewardCounts both have five rows.
            if ((GameScreen2.actors[0].state == 5 && GameScreen2.actors[0].frameIndex == 15) || countdown <= 0) {
                GameScreen.showToast("奖金:" +
                        rewardCounts[j] + "X" + 30 + "=" + (rewardCounts[j] * 30), 0);
            }
        }
    }

    /**
     * Draws per-state markers at fixed world positions, runs the state-70 coin round, then draws
     * the layers picked by battleBgType.
     */
    public void drawBattleBg() {
        // -1 disables backgrounds, and state 0 phase 1 shows none either.
        if (battleBgType == -1)
            return;
        if (GameScreen2.state == 0 && GameScreen2.phase == 1)
            return;
        if (GameScreen2.state == 22) {
            // These markers alternate two 16-pixel frames of image 261, five frames each, at fixed
            // world coordinates.
            Collision.drawRegion(261, 881, 113, GameMIDlet.frameCount % 10 / 5 * 16, 0, 16, 29, 36, (byte)0, 20);
        }
        if (GameScreen2.state == 41) {
            Collision.drawRegion(261, 51, 636, GameMIDlet.frameCount % 10 / 5 * 16, 0, 16, 29, 36, (byte)0, 20);
            Collision.drawRegion(261, 487, 762, GameMIDlet.frameCount % 10 / 5 * 16, 0, 16, 29, 36, (byte)0, 20);
            Collision.drawRegion(261, 404, 1287, GameMIDlet.frameCount % 10 / 5 * 16, 0, 16, 29, 36, (byte)0, 20);
            Collision.drawRegion(261, 111, 1500, GameMIDlet.frameCount % 10 / 5 * 16, 0, 16, 29, 36, (byte)0, 20);
        }
        if (GameScreen2.state == 42) {
            Collision.drawRegion(261, 468, 356, GameMIDlet.frameCount % 10 / 5 * 16, 0, 16, 29, 36, (byte)0, 20);
            Collision.drawRegion(261, 159, 558, GameMIDlet.frameCount % 10 / 5 * 16, 0, 16, 29, 36, (byte)0, 20);
            Collision.drawRegion(261, 669, 558, GameMIDlet.frameCount % 10 / 5 * 16, 0, 16, 29, 36, (byte)0, 20);
            Collision.drawRegion(261, 369, 1035, GameMIDlet.frameCount % 10 / 5 * 16, 0, 16, 29, 36, (byte)0, 20);
        }
        if (GameScreen2.state == 43) {
            Collision.drawRegion(261, 1284, 222, GameMIDlet.frameCount % 10 / 5 * 16, 0, 16, 29, 36, (byte)0, 20);
            Collision.drawRegion(261, 610, 412, GameMIDlet.frameCount % 10 / 5 * 16, 0, 16, 29, 36, (byte)0, 20);
        }
        if (GameScreen2.state == 51)
            Collision.drawRegion(261, 1094, 290, GameMIDlet.frameCount % 10 / 5 * 16, 0, 16, 29, 36, (byte)0, 20);
        if (GameScreen2.state == 18) {
            Collision.drawRegion(261, 575, 725, GameMIDlet.frameCount % 10 / 5 * 16, 0, 16, 29, 36, (byte)0, 20);
            Collision.drawRegion(261, 960, 270, GameMIDlet.frameCount % 10 / 5 * 16, 0, 16, 29, 36, (byte)0, 20);
            Collision.drawRegion(261, 731, 607, GameMIDlet.frameCount % 10 / 5 * 16, 0, 16, 29, 36, (byte)0, 20);
        }
        if (GameScreen2.state == 23)
            Collision.drawRegion(261, 317, 605, GameMIDlet.frameCount % 10 / 5 * 16, 0, 16, 29, 36, (byte)0, 20);
        if (GameScreen2.state == 3) {
            Collision.drawRegion(261, 388, 306, GameMIDlet.frameCount % 10 / 5 * 16, 0, 16, 29, 36, (byte)0, 20);
            // In state 3 a prompt shows 40 pixels above the marker while the player's box overlaps
            // its 24 by 24 area.
            if (Collision.intersects(GameScreen2.actors[0].posX, GameScreen2.actors[0].posY, GameScreen2.actors[0].width, GameScreen2.actors[0].height, 388, 306, 24, 24)) {
                Collision.drawRegion(290, 388 - 4, 306 - 40, GameMIDlet.frameCount % 10 / 5 * 24, 0, 24, 24, 36, (byte)0, 20);
            }
        }
        if (GameScreen2.state == 70) {
            // The round timer stops once the large pickup has put the player into state 5, outside
            // PLAY, and until the coin drop starts.
            if (countdown >= 0 && GameScreen2.actors[0].state != 5 && GameScreen.currentState == GameScreen.PLAY && dropTimer == 0)
                countdown--;
            GameScreen.drawButtonDefault(cameraX + (viewWidth - 176) / 2 + 88 - 30,
                    cameraY + (viewHeight - 204) / 2 + 36 + 9 - 101,
                    61,
                    21,
                    null,
                    false,
                    1000);
            GameScreen.drawNumber(59,
                    countdown / 10,
                    cameraX + 105,
                    cameraY + 4,
                    0,
                    1001,
                    true);
            drawCoins();
        }
        // Each layer is drawn by drawTiledBackground with a scroll ratio in percent; anchors 20
        // and 36 match MIDP's TOP|LEFT and BOTTOM|LEFT, which is why bottom layers are given y =
        // cameraY + viewHeight.
        switch (battleBgType) {
            case 0:
                drawTiledBackground(7, cameraY + 48, 0, 0, true, 20);
                Collision.drawRegion(261, 311, 191, GameMIDlet.frameCount % 10 / 5 * 16, 0, 16, 29, 36, (byte)0, 20);
                if (Collision.intersects(GameScreen2.actors[0].posX, GameScreen2.actors[0].posY, GameScreen2.actors[0].width, GameScreen2.actors[0].height, 311, 191, 24, 24)) {
                    Collision.drawRegion(290, 311 - 4, 191 - 40, GameMIDlet.frameCount % 10 / 5 * 24, 0, 24, 24, 36, (byte)0, 20);
                    break;
                }
                break;
            case 1:
                drawTiledBackground(10, cameraY, 80, 0, true, 20);
                drawTiledBackground(9, cameraY + viewHeight, 40, 0, true, 36);
                break;
            case 2:
                drawTiledBackground(13, cameraY, 80, 0, true, 20);
                drawTiledBackground(12, cameraY + 120, 60, 0, true, 20);
                drawTiledBackground(11, cameraY, 40, 0, true, 20);
                break;
            case 3:
                drawTiledBackground(14, cameraY + viewHeight, 40, 0, true, 36);
                drawTiledBackground(16, cameraY + 62, 80, 0, true, 20);
                drawTiledBackground(15, cameraY + viewHeight, 60, 0, true, 36);
                break;
            case 4:
                Collision.fillRect((byte)1, cameraX, cameraY, viewWidth, viewHeight, true, 20, 16777215, 0);
                // Two copies of image 10 one view apart scroll left one pixel per frame, so the
                // gap left by the first is filled by the second.
                Collision.drawImage(10, cameraX - GameMIDlet.frameCount % viewWidth, cameraY, 20, (byte)0, 0);
                Collision.drawImage(10, cameraX - GameMIDlet.frameCount % viewWidth + viewWidth, cameraY, 20, (byte)0, 0);
                drawTiledBackground(18, cameraY + 117, 60, 1, true, 20);
                drawTiledBackground(19, cameraY + 89, 70, 0, true, 20);
                drawTiledBackground(20, cameraY + viewHeight, 70, 5, true, 36);
                drawTiledBackground(17, cameraY + 98, 40, 2, true, 20);
                break;
            case 5:
                drawTiledBackground(22, cameraY + viewHeight, 60, 0, true, 36);
                drawTiledBackground(21, cameraY + viewHeight, 80, 0, true, 36);
                break;
            case 6:
                drawTiledBackground(24, cameraY, 80, 0, true, 20);
                drawTiledBackground(23, cameraY + viewHeight, 40, 0, true, 36);
                break;
            case 7:
                // Type 7 draws a 176 by 204 panel centred in the view, with the current hour and
                // minute from the device clock.
                Collision.fillRect((byte)1, cameraX, cameraY, viewWidth, viewHeight, true, 20, 0, 0);
                Collision.drawImage(154, cameraX + (viewWidth - 176) / 2, cameraY + (viewHeight - 204) / 2, 20, (byte)0, 0);
                Calendar now = Calendar.getInstance();
                GameScreen.drawNumber(147,
                        now.get(Calendar.HOUR_OF_DAY),
                        cameraX + (viewWidth - 176) / 2 + 135,
                        cameraY + (viewHeight - 204) / 2 + 35,
                        1,
                        10,
                        true);
                // Minutes under 10 are drawn as a 0 followed by the digit 8 pixels to the right,
                // so 9 shows as 09.
                if (now.get(Calendar.MINUTE) < 10) {
                    GameScreen.drawNumber(147,
                            0,
                            cameraX + (viewWidth - 176) / 2 + 153,
                            cameraY + (viewHeight - 204) / 2 + 35,
                            1,
                            10,
                            true);
                    GameScreen.drawNumber(147,
                            now.get(Calendar.MINUTE),
                            cameraX + (viewWidth - 176) / 2 + 153 + 8,
                            cameraY + (viewHeight - 204) / 2 + 35,
                            1,
                            10,
                            true);
                } else {
                    GameScreen.drawNumber(147,
                            now.get(Calendar.MINUTE),
                            cameraX + (viewWidth - 176) / 2 + 153,
                            cameraY + (viewHeight - 204) / 2 + 35,
                            1,
                            10,
                            true);
                }
                // A 7 by 10 piece of sheet 147 sits between the hour and minute digits.
                Collision.drawRegion(147,
                        cameraX + (viewWidth - 176) / 2 + 148,
                        cameraY + (viewHeight - 204) / 2 + 35,
                        77,
                        0,
                        7,
                        10,
                        20,
                        (byte)0,
                        10);
                // Once messages are loaded the list view is drawn and the case ends here;
                // otherwise the splash panels and progress bar below are drawn.
                if (ScriptRunner.messagesLoaded) {
                    Collision.drawRegion(149,
                            cameraX + (viewWidth - 176) / 2 + 52,
                            cameraY + (viewHeight - 204) / 2 + 33,
                            0,
                            14,
                            46,
                            14,
                            20,
                            (byte)0,
                            0);
                    // Cursor positions 5 and up draw the selection bar one row higher: cursor 3
                    // uses row 3, cursor 5 uses row 4, matching the shifted list in
                    // drawMessagePanel.
                    int item = (GameScreen.dialogCursor < 5) ? GameScreen.dialogCursor : (GameScreen.dialogCursor - 1);
                    Collision.drawRegion(155,
                            cameraX + (viewWidth - 176) / 2 + 24,
                            cameraY + (viewHeight - 204) / 2 + 57 + item * 20,
                            0,
                            0,
                            122,
                            21,
                            20,
                            (byte)0,
                            0);
                    Collision.drawRegion(159,
                            cameraX + 5,
                            cameraY + viewHeight - 5,
                            0,
                            0,
                            25,
                            13,
                            36,
                            (byte)0,
                            1);
                    Collision.drawRegion(159,
                            cameraX + viewWidth - 30,
                            cameraY + viewHeight - 5,
                            0,
                            13,
                            25,
                            13,
                            36,
                            (byte)0,
                            1);
                    break;
                }
                Collision.drawRegion(149,
                        cameraX + (viewWidth - 176) / 2 + 52,
                        cameraY + (viewHeight - 204) / 2 + 33,
                        0,
                        0,
                        46,
                        14,
                        20,
                        (byte)0,
                        0);
                Collision.drawImage(151,
                        cameraX + (viewWidth - 176) / 2 + 23,
                        cameraY + (viewHeight - 204) / 2 + 65,
                        20,
                        (byte)0,
                        0);
                Collision.drawImage(158,
                        cameraX + (viewWidth - 176) / 2 + 60,
                        cameraY + (viewHeight - 204) / 2 + 62,
                        20,
                        (byte)0,
                        0);
                Collision.drawImage(157,
                        cameraX + (viewWidth - 176) / 2 + 62,
                        cameraY + (viewHeight - 204) / 2 + 101,
                        20,
                        (byte)0,
                        0);
                // The soft key shows source row 2 until animStep reaches 17, then alternates rows
                // 2 and 4 every two frames.
                Collision.drawRegion(159,
                        cameraX + 5,
                        cameraY + viewHeight - 5,
                        0,
                        ((
                                animStep < 17) ? 2 : (GameMIDlet.frameCount % 4 / 2 == 0) ? 2 : 4) * 13,
                        25,
                        13,
                        36,
                        (byte)0,
                        1);
                // The progress bar advances animStep only while in PLAY, because each call adds
                // one.
                if (GameScreen.currentState == GameScreen.PLAY)
                    drawProgressBar();
                break;
        }
    }

    /**
     * Paints straight to the Graphics in view coordinates without camera offsets, and leaves the
     * clip it sets in place after returning.
     */
    public static void drawMessagePanel(Graphics g) {
        Collision.paintRegion(g,
                156,
                (viewWidth - 176) / 2 + 162,
                (viewHeight - 204) / 2 + 48,
                0,
                0,
                9,
                115,
                20,
                0);
        // The scroll marker sits 10 pixels down for cursor 0 to 4 and 20 pixels down from cursor 5
        // on.
        int offset = (GameScreen.dialogCursor < 5) ? 10 : 20;
        Collision.paintRegion(g,
                156,
                (viewWidth - 176) / 2 + 162,
                (viewHeight - 204) / 2 + 48 + offset,
                9,
                0,
                9,
                105,
                20,
                0);
        Collision.paintRegion(g,
                148,
                (viewWidth - 176) / 2 + 53,
                (viewHeight - 204) / 2 + 19,
                0,
                66,
                55,
                11,
                20,
                0);
        // Clip 100 pixels tall from y +56: rows start at +59 and are 20 apart, so five fit; when
        // cursor is 5 or more, every row moves up one slot, row 0 lands above the clip at +39 and
        // row 5 becomes visible.
        g.setClip((viewWidth - 176) / 2 + 24, (viewHeight - 204) / 2 + 56, 200, 100);
        // Six rows are drawn; each reads ScriptRunner.messageSenders[k], so that array needs at
        // least six entries.
        for (int k = 0; k < 6; k++) {
            if (k < 5)
                Collision.paintRegion(g,
                        155,
                        (viewWidth - 176) / 2 + 26,
                        (viewHeight - 204) / 2 + 59 + k * 20,
                        0,
                        21,
                        118,
                        17,
                        20,
                        0);
            if (k < ScriptRunner.messageCount) {
                // Sender picks the icon column (sender * 15); unread messages blink between source
                // rows 0 and 15 every two frames, read ones stay on row 15.
                Collision.paintRegion(g,
                        153,
                        (viewWidth - 176) / 2 + 26,
                        (viewHeight - 204) / 2 + 59 + ((GameScreen.dialogCursor < 5) ? k : (k - 1)) * 20,
                        ScriptRunner.messageSenders[k] * 15,
                        (k < ScriptRunner.messageCount && ScriptRunner.messageReadMarks[k] == 0) ? ((GameMIDlet.frameCount % 4 / 2 == 0) ? 0 : 15) : 15,
                        15,
                        15,
                        20,
                        0);
                boolean isBossFight = false;
                // In states 65 to 67 an unset story flag 50, 51 or 52 adds a blinking mark at a
                // fixed spot near the top row, hidden while the cursor is on 5.
                switch (GameScreen2.state) {
                    case 65:
                        if (ScriptVars.flags[50] == 0)
                            isBossFight = true;
                        break;
                    case 66:
                        if (ScriptVars.flags[51] == 0)
                            isBossFight = true;
                        break;
                    case 67:
                        if (ScriptVars.flags[52] == 0)
                            isBossFight = true;
                        break;
                }
                if (isBossFight && GameMIDlet.frameCount % 4 / 2 == 0 && GameScreen.dialogCursor != 5)
                    Collision.paintRegion(g,
                            55,
                            (viewWidth - 176) / 2 + 105,
                            (viewHeight - 204) / 2 + 62,
                            0,
                            0,
                            5,
                            19,
                            20,
                            0);
            } else {
                // Rows with no message use the empty icon at source x 90.
                Collision.paintRegion(g,
                        153,
                        (viewWidth - 176) / 2 + 26,
                        (viewHeight - 204) / 2 + 59 + ((GameScreen.dialogCursor < 5) ? k : (k - 1)) * 20,
                        90,
                        0,
                        15,
                        15,
                        20,
                        0);
            }
            Collision.paintRegion(g,
                    148,
                    (viewWidth - 176) / 2 + 50,
                    (viewHeight - 204) / 2 + 62 + ((GameScreen.dialogCursor < 5) ? k : (k - 1)) * 20,
                    (k < ScriptRunner.messageCount) ? 0 : 45,
                    ScriptRunner.messageSenders[k] * 11,
                    45,
                    11,
                    20,
                    0);
            Collision.paintRegion(g,
                    150,
                    (viewWidth - 176) / 2 + 131,
                    (viewHeight - 204) / 2 + 63 + ((GameScreen.dialogCursor < 5) ? k : (k - 1)) * 20,
                    k % 3 * 11,
                    0,
                    11,
                    11,
                    20,
                    0);
        }
    }

    /**
     * For animStep 0 to 5 the top bar grows 6 pixels per call; from 6 on the full 36-pixel bar
     * shows and a second row gains one 7-pixel segment per call, up to 8. At animStep 9 the second
     * row shows 4 segments.
     */
    public void drawProgressBar() {
        if (animStep >= 6) {
            Collision.drawRegion(152,
                    cameraX + (viewWidth - 176) / 2 + 66,
                    cameraY + (viewHeight - 204) / 2 + 67,
                    0,
                    0,
                    36,
                    7,
                    20,
                    (byte)0,
                    0);
            for (int i = 0; i < animStep - 5; i++) {
                if (i < 8)
                    Collision.drawRegion(152,
                            cameraX + (viewWidth - 176) / 2 + 66 + i * 7,
                            cameraY + (viewHeight - 204) / 2 + 86,
                            36,
                            0,
                            6,
                            7,
                            20,
                            (byte)0,
                            0);
            }
        } else {
            Collision.drawRegion(152,
                    cameraX + (viewWidth - 176) / 2 + 66,
                    cameraY + (viewHeight - 204) / 2 + 67,
                    0,
                    0,
                    animStep * 6,
                    7,
                    20,
                    (byte)0,
                    0);
        }
        // Never reset here, so after 13 calls the display stays full.
        animStep++;
    }

    public void drawHighlight(int layer) {
        if (highlightStage == -1 || GameScreen2.state != highlightStage)
            return;
        // Centred on the tile: the 11-pixel-wide arrow starts tileWidth / 2 - 5 right of
        // highlightX and swaps between two frames every two frames.
        Collision.drawRegion(279,
                highlightX + tileWidth / 2 - 5,
                highlightY,
                11 * (GameMIDlet.frameCount % 4 / 2),
                0,
                11,
                27,
                36,
                (byte)0,
                layer);
    }

    public void drawMapMarkers() {
        // map05 and map04 each carry a fixed marker with the same overlap prompt used in
        // drawBattleBg.
        if (this.mapFile.endsWith("map05.dat")) {
            Collision.drawRegion(261, 113, 205, GameMIDlet.frameCount % 10 / 5 * 16, 0, 16, 29, 36, (byte)0, 20);
            if (Collision.intersects(GameScreen2.actors[0].posX, GameScreen2.actors[0].posY, GameScreen2.actors[0].width, GameScreen2.actors[0].height, 113, 205, 24, 24)) {
                Collision.drawRegion(290, 113 - 4, 205 - 40, GameMIDlet.frameCount % 10 / 5 * 24, 0, 24, 24, 36, (byte)0, 20);
            }
        }
        if (this.mapFile.endsWith("map04.dat")) {
            Collision.drawRegion(261, 618, 335, GameMIDlet.frameCount % 10 / 5 * 16, 0, 16, 29, 36, (byte)0, 20);
            if (Collision.intersects(GameScreen2.actors[0].posX, GameScreen2.actors[0].posY, GameScreen2.actors[0].width, GameScreen2.actors[0].height, 618, 335, 24, 24)) {
                Collision.drawRegion(290, 618 - 4, 335 - 40, GameMIDlet.frameCount % 10 / 5 * 24, 0, 24, 24, 36, (byte)0, 20);
            }
        }
        switch (battleBgType) {
            case 1:
            case 2:
            case 4:
                // Clouds move in mode 0 during phase 0, or in any state other than 69 and 0.
                if ((mode == 0 && GameScreen2.phase == 0) ||
                        GameScreen2.state != 69 && GameScreen2.state != 0)
                    updateClouds();
                break;
        }
    }

    public static void drawTiledBackground(int id, int y, int scrollRatio, int layer, boolean unmirrored, int anchor) {
        int imgW = (Collision.getImage(id)).getWidth();
        // Two extra copies cover the partial images at both edges of the view.
        int count = viewWidth / imgW + 2;
        // parallax start, advanced until it covers the left edge of the view
        int startX = cameraX * scrollRatio / 100;
        while (cameraX - startX >= imgW)
            startX += imgW;
        for (int i = 0; i < count; i++)
            Collision.drawImage(id, startX + i * imgW, y, anchor, unmirrored ? (byte)0 : (byte)1, layer);
    }

    public static int randomInt(int maxValue) {
        // The unsigned shift clears the sign bit so the remainder is never negative: randomInt(2)
        // returns 0 or 1, and maxValue 0 throws ArithmeticException.
        return (GameScreen2.random.nextInt() >>> 1) % maxValue;
    }

    /**
     * Each cloud starts 240 to 479 pixels right of the camera at a random height within the map,
     * with a horizontal speed from ScriptRunner.randomInt(5, 10).
     */
    public void initClouds() {
        cloudPos = new int[cloudCount][2];
        cloudSpeed = new int[cloudCount][2];
        this.cloudFrame = new int[cloudCount];
        for (int i = 0; i < cloudCount; i++) {
            cloudPos[i][0] = cameraX + randomInt(240) + 240;
            // Needs a loaded map, because randomInt divides by the map's pixel height.
            cloudPos[i][1] = cameraY + randomInt(mapSize[1] * tileHeight);
            cloudSpeed[i][0] = ScriptRunner.randomInt(5, 10);
            cloudSpeed[i][1] = 0;
            this.cloudFrame[i] = randomInt(2);
        }
    }

    /**
     * Each cloud is moved and drawn, then sent back to the right once it is more than 200 pixels
     * left of the camera, so it reappears with a new height, speed and sprite.
     */
    public void updateClouds() {
        for (int i = 0; i < cloudCount; i++) {
            cloudPos[i][0] -= cloudSpeed[i][0];
            Collision.drawClipped(27,
                    cloudPos[i][0],
                    cloudPos[i][1],
                    cloudSprites[this.cloudFrame[i]],
                    20,
                    (byte)0,
                    1020);
            if (cloudPos[i][0] < cameraX - 200) {
                cloudPos[i][0] = cameraX + randomInt(240) + 240;
                cloudPos[i][1] = cameraY + randomInt(mapSize[1] * tileHeight);
                cloudSpeed[i][0] = ScriptRunner.randomInt(5, 10);
                this.cloudFrame[i] = randomInt(2);
            }
        }
    }

    /**
     * Only updateCamera applies this range; centerCamera and the scripted scroll ignore it.
     */
    public static void setClampRange(int minX, int maxX) {
        clampMinX = minX;
        clampMaxX = maxX;
    }

    /**
     * Allows the whole map width; loadMap calls it for each new map.
     */
    public static void resetClampRange() {
        clampMinX = 0;
        clampMaxX = mapSize[0] * tileWidth;
    }

    /**
     * Snaps the camera without easing and ignores the clamp range. X is limited to 0 and then to
     * the map's right edge, so a map 200 wide in a 240 view gives -40; y is limited the other way
     * round, so a short map gives 0.
     */
    public static void centerCamera(int centerX, int centerY, boolean useHalfWidth) {
        if (GameScreen2.state == 0 && GameScreen2.phase == 1)
            return;
        cameraOffsetX = useHalfWidth ? 100 : 75;
        cameraOffsetY = 256;
        // Casting to short truncates to 16 bits, so map coordinates must stay within short range.
        cameraX = (short)(centerX - cameraOffsetX);
        cameraX = (short)Math.max(cameraX, 0);
        cameraX = (short)Math.min(cameraX, mapSize[0] * tileWidth - viewWidth);
        cameraY = (short)(centerY - cameraOffsetY);
        cameraY = (short)Math.min(cameraY, mapSize[1] * tileHeight - viewHeight);
        cameraY = (short)Math.max(cameraY, 0);
    }

    /**
     * Moves the camera one step per frame toward a target placed at (cameraOffsetX, cameraOffsetY)
     * within the view, then checks for arrival and applies shake.
     */
    public void updateCamera(int targetX, int targetY, boolean useHalfWidth) {
        if ((GameScreen2.state == 0 && GameScreen2.phase == 1) || GameScreen2.state == 70)
            return;
        // A scripted vertical scroll replaces following entirely: no horizontal move, no arrival
        // check and no shake.
        if (scrollDelta != -1) {
            cameraY = cameraY + scrollDelta;
            cameraY = (short)Math.min(cameraY, mapSize[1] * tileHeight - viewHeight);
            cameraY = (short)Math.max(cameraY, 0);
            savedCameraY = cameraY;
            return;
        }
        if (GameScreen2.cameraFixed) {
            cameraOffsetX = viewWidth / 2;
            cameraOffsetY = 256;
        } else {
            cameraOffsetX = useHalfWidth ? 100 : 75;
            if (GameScreen2.state == 0)
                cameraOffsetX = viewWidth / 2;
            cameraOffsetY = 256;
        }
        // During dialog outside DEATH the camera drifts by the player's dash speed instead of
        // following the target.
        if (GameScreen2.inDialog && GameScreen.currentState != GameScreen.DEATH) {
            cameraX += GameScreen2.actors[0].dashSpeed;
        } else if (GameScreen2.actors[0].state == 36 || GameScreen2.actors[0].state == 37) {
            if (Math.abs(targetX - cameraX - cameraOffsetX) > 24) {
                cameraX = (targetX - cameraX - cameraOffsetX >= 24) ? (cameraX + 24) : (cameraX - 24);
            } else if (Math.abs(targetX - cameraX - cameraOffsetX) > scrollSpeed) {
                cameraX = (targetX - cameraX - cameraOffsetX >= scrollSpeed) ? (cameraX + scrollSpeed) : (cameraX - scrollSpeed);
            } else {
                cameraX = (short)(targetX - cameraOffsetX);
            }
        } else if (Math.abs(targetX - cameraX - cameraOffsetX) > scrollSpeed) {
            cameraX = (targetX - cameraX - cameraOffsetX >= scrollSpeed) ? (cameraX + scrollSpeed) : (cameraX - scrollSpeed);
        } else {
            cameraX = (short)(targetX - cameraOffsetX);
        }
        // Clamped to the script range, then to 0, then to the map's right edge; the last limit
        // wins when they conflict.
        cameraX = (short)Math.max(cameraX, clampMinX);
        cameraX = (short)Math.min(cameraX, clampMaxX - viewWidth);
        cameraX = (short)Math.max(cameraX, 0);
        cameraX = (short)Math.min(cameraX, mapSize[0] * tileWidth - viewWidth);
        if (Math.abs(targetY - cameraY - cameraOffsetY) > scrollSpeed) {
            // Moving down follows the player's dy rather than scrollSpeed; moving up uses
            // scrollSpeed.
            cameraY = (targetY - cameraY - cameraOffsetY >= scrollSpeed) ? (cameraY + GameScreen2.actors[GameScreen2.playerIndex].dy) : (cameraY - scrollSpeed);
        } else {
            cameraY = (short)(targetY - cameraOffsetY);
        }
        cameraY = (short)Math.min(cameraY, mapSize[1] * tileHeight - viewHeight);
        cameraY = (short)Math.max(cameraY, 0);
        // Checked before shakeCamera, since the 2-pixel shake would move cameraY off the computed
        // destination.
        if (followPending && isCameraAt(targetX, targetY)) {
            followPending = false;
            scrollSpeed = 10;
            firePendingListener();
        }
        shakeCamera();
    }

    /**
     * Recomputes the clamped destination the same way updateCamera does, clamp range and order
     * included, so narrow maps can resolve differently than in centerCamera.
     */
    public boolean isCameraAt(int targetX, int targetY) {
        // Example with offset 75, clamp 0 to 640, view 240 and map 640 wide: target 100 gives 25;
        // target 700 gives 625 and then 400 from the clamp. It relies on cameraOffsetX and
        // cameraOffsetY left by the last camera update.
        short destX = (short)Math.min((short)Math.max((short)Math.min((short)Math.max((short)(targetX - cameraOffsetX), clampMinX), clampMaxX - viewWidth), 0), mapSize[0] * tileWidth - viewWidth);
        short destY = (short)Math.max( (short)Math.min( (short)(targetY - cameraOffsetY), mapSize[1] * tileHeight - viewHeight), 0);
        return cameraX == destX && cameraY == destY;
    }

    /**
     * Replaces any listener not yet fired; it runs when a followPending camera move arrives or
     * when firePendingListener is called.
     */
    public static void setPendingListener(ScriptRunner listener, String key) {
        pendingListener = listener;
        pendingKey = key;
    }

    public static void firePendingListener() {
        // Fields are cleared after jumpTo returns, so a listener registered from inside jumpTo is
        // dropped.
        if (pendingListener != null) {
            pendingListener.jumpTo(pendingKey);
            pendingListener = null;
            pendingKey = null;
        }
    }

    /**
     * A position lets a rising head through when it is off the map, when its type is -24576 and its kind
     * is 0 or 1, or otherwise when its type has flag 13; tileAt is evaluated repeatedly
     * rather than cached.
     */
    public boolean isPassableUp(int worldX, int worldY) {
        // No null check on tileData, unlike the sideways query.
        return (tileAt(worldX, worldY) == -1 ||
                (tileTypes[tileId(tileAt(worldX, worldY))] == -24576 &&
                        (tileKind(tileAt(worldX, worldY)) == 1 ||
                                tileKind(tileAt(worldX, worldY)) == 0)) ||
                (tileTypes[tileId(tileAt(worldX, worldY))] != -24576 &&
                        Collision.hasFlag(tileTypes[tileId(tileAt(worldX, worldY))],
                                13)));
    }

    /**
     * Open means no grid is loaded, the position is off the map or empty, or the tile's type has
     * flag 14.
     */
    public final boolean isOpen(int worldX, int worldY) {
        if (this.tileData == null)
            return true;
        if (tileAt(worldX, worldY) == -1)
            return true;
        return Collision.hasFlag(tileTypes[tileId(tileAt(worldX, worldY))],
                14);
    }

    /**
     * Same rule as isPassableUp but keyed on flag 15, for sideways moves; with no tile data loaded
     * every position counts as passable.
     */
    public boolean isPassableSideways(int worldX, int worldY) {
        if (this.tileData == null)
            return true;
        return (tileAt(worldX, worldY) == -1 ||
                (tileTypes[tileId(tileAt(worldX, worldY))] == -24576 &&
                        (tileKind(tileAt(worldX, worldY)) == 1 ||
                                tileKind(tileAt(worldX, worldY)) == 0)) ||
                (tileTypes[tileId(tileAt(worldX, worldY))] != -24576 &&
                        Collision.hasFlag(tileTypes[tileId(tileAt(worldX, worldY))],
                                15)));
    }

    /**
     * A and B differ only in the tile kind required alongside flag 12: kind 1 here, kind 0 in
     * isRisingSlope.
     */
    public boolean isFallingSlope(int worldX, int worldY) {
        // Both slope checks return false with no grid loaded and for positions that are off the
        // map or empty.
        if (this.tileData == null || tileAt(worldX, worldY) == -1)
            return false;
        return (Collision.hasFlag(tileTypes[tileId(tileAt(worldX, worldY))], 12) &&
                tileKind(tileAt(worldX, worldY)) == 1);
    }

    public boolean isRisingSlope(int worldX, int worldY) {
        if (this.tileData == null || tileAt(worldX, worldY) == -1)
            return false;
        return (Collision.hasFlag(tileTypes[tileId(tileAt(worldX, worldY))], 12) &&
                tileKind(tileAt(worldX, worldY)) == 0);
    }

    /**
     * Off-map, empty and unloaded positions are never floor; otherwise flag 11 of the tile's type
     * decides.
     */
    public final boolean isFloorTile(int worldX, int worldY) {
        if (this.tileData == null)
            return false;
        byte tile = tileAt(worldX, worldY);
        if (tile == -1)
            return false;
        return Collision.hasFlag(tileTypes[tileId(tile)], 11);
    }

    /**
     * Returns the raw tile byte; -1 stands both for a position outside the map and for an empty
     * cell, so callers cannot tell them apart.
     */
    private byte tileAt(int worldX, int worldY) {
        // A coordinate equal to mapPixelWidth passes this check, which is why the computed index
        // is bounds-checked again against tileCount below.
        if (worldX < 0 || worldX > this.mapPixelWidth)
            return -1;
        if (worldY < 0 || worldY >= this.mapPixelHeight)
            return -1;
        // tiles are stored column by column
        int idx = worldX / tileWidth * mapSize[1] + worldY / tileHeight;
        if (idx < 0 || idx >= this.tileCount)
            return -1;
        return this.tileData[idx];
    }

    // tile byte: bits 6-7 hold the kind, bits 0-5 the graphic id
    public static int tileKind(int value) {
        // The mask keeps negative bytes in range: 70 gives kind 1, and -64 gives kind 3 with id 0.
        return value >> 6 & 0x3;
    }

    public static int tileVariant(int value) {
        // Shifting left then right by 7 isolates bit 6 of the value.
        return value << 1 >> 7 & 0x1;
    }

    public static int tileId(int value) {
        // 70 & 0x3F gives graphic id 6.
        return value & 0x3F;
    }

    /**
     * Maps a signed byte to 0 to 255: -1 becomes 255, 100 stays 100.
     */
    static int toUnsigned(byte value) {
        int unsigned = value;
        if (value < 0)
            unsigned += 256;
        return unsigned;
    }

    // layout: columns, rows, tile width, tile height, tile bytes, then named tile types
    public void loadMapFile(String filename) {
        // Cleared first so a failed read leaves the grid and types unset rather than holding the
        // previous map.
        this.tileData = null;
        this.tileTypes = null;
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/mapDat/" + filename));
        if (in == null)
            return;
        try {
            // Column and row counts are read as unsigned bytes, up to 255 each, while tile sizes
            // are signed bytes.
            mapSize[0] = Collision.toUnsignedByte(in.readByte());
            mapSize[1] = Collision.toUnsignedByte(in.readByte());
            tileWidth = in.readByte();
            tileHeight = in.readByte();
            this.tileData = new byte[mapSize[0] * mapSize[1]];
            // readFully blocks until all columns * rows bytes arrive, or throws if the file ends
            // early.
            in.readFully(this.tileData);
            short typeCount = in.readShort();
            this.tileImageNames = new String[typeCount];
            this.tileTypes = new short[typeCount];
            // Each type entry is a length byte, that many name bytes, and a big-endian short of
            // flags; the names later go to Collision.loadTileImages.
            for (int j = 0; j < typeCount; j++) {
                byte nameLen = in.readByte();
                byte[] nameData = new byte[nameLen];
                in.readFully(nameData);
                // Decoded with the platform's default charset.
                this.tileImageNames[j] = new String(nameData);
                this.tileTypes[j] = in.readShort();
            }
            in.close();
        } catch (IOException e) {
            // A read error is only printed, leaving whatever arrays were already allocated in
            // place.
            e.printStackTrace();
        }
    }
}
