/*
 * Runs one block of script lines as a tree of commands that is stepped on each update and can
 * pause on commands that finish later. The constructor keeps the numbered command lines, reads the
 * id, condition and keyOK settings, and builds nested Vectors for if, loop, sync and brace blocks.
 * advance tests the trigger, then stepTree walks to the current leaf and executeCommand starts it.
 * A command either calls jumpTo at once or passes its tree path to another object and returns,
 * leaving the leaf unfinished until jumpTo is called with that path; advanceTree then marks it
 * done and moves cursors up the tree. Conditions and values come from small recursive text parsers
 * that read and write ScriptVars, GameScreen, GameScreen2 and GameMap statics, several of which
 * are shared by every runner.
 */
import java.util.Vector;

// script interpreter: state machine for dialogue and cutscene command sequences
public class ScriptRunner {

    /**
     * Words that open and close blocks, matched against the first word of each line by buildTree,
     * findMatchingEnd and stepTree. A loop repeats while the condition after its word holds, an if
     * runs up to else or endIf when its condition holds, and a sync block steps all its lines
     * together.
     */
    static final String IF_TOKEN = "if";
    static final String ELSE_TOKEN = "else";
    static final String END_IF_TOKEN = "endIf";
    static final String SYNC_TOKEN = "sync";
    static final String END_SYNC_TOKEN = "endSync";
    static final String LOOP_TOKEN = "loop";
    static final String END_LOOP_TOKEN = "endLoop";
    /**
     * Leaf states: ready has not started, go has started and waits for jumpTo, end is finished.
     * Nodes keep ready or end in their slot 1.
     */
    static final String READY_TOKEN = "ready";
    static final String GO_TOKEN = "go";
    static final String END_TOKEN = "end";
    /**
     * Values of conditionType set by parseCondition; besides these two, null is 2, nextArea is 3,
     * text is 4, and an unknown type is -1, which never fires.
     */
    static final int TYPE_AREA = 0;
    static final int TYPE_SPRITE = 1;
    /**
     * Root node. Every node is a Vector of mode text, state text and cursor text, followed by
     * children that are nested Vectors or String[] leaves holding command text, state and path.
     */
    private Vector commandTree = new Vector();
    public String lastResult;
    /**
     * Index into ScriptVars.eventFlags that marks this script complete. Set by an id line; without
     * one it stays 0. A negative id is neither read nor written, so such a script is reset after
     * every run.
     */
    public int scriptId;
    /**
     * Written by the wait command from its second argument; static, so every runner shares it.
     */
    static int waitTime;
    public static final int STATE_NONE = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_WAIT = 3;
    public static final int STATE_END = 4;
    private int conditionType;
    /**
     * Sprite indices for a sprite condition; the player box must overlap any active one on a call
     * where OK is pressed.
     */
    private int[] spriteIds;
    /**
     * Area rectangle as x, y, width, height, with x stored one less than written in the script.
     */
    private int[] areaBounds;
    private String conditionText;
    /**
     * True once the trigger has fired; while false, advance only tests the condition. It is
     * cleared when the root reaches end or a complete command stores a positive flag.
     */
    boolean conditionMet;
    /**
     * Area trigger latch. While armed, standing inside does not fire; leaving the area disarms it,
     * and being inside while disarmed fires. Without keyOK that firing also re-arms it, so the
     * player must leave and come back before it fires again.
     */
    boolean conditionArmed;
    /**
     * When true, an area trigger fires only on a call where OK is pressed while the player is
     * inside.
     */
    public boolean keyOk;
    /**
     * Message panel state shared by every runner: QQ acts only while messagePanelOpen is false,
     * and messagesLoaded keeps the read marks from being cleared by later QQ commands.
     */
    static boolean messagePanelOpen = false;
    static int[] messageSenders = null;
    static boolean messagesLoaded = false;
    static int messageCount = 0;
    static int[] messageReadMarks = null;
    /**
     * Map change recorded by setScene and carried out by applyPendingMap when a complete command
     * runs with pendingSet true.
     */
    static int pendingMapId, pendingX, pendingY, pendingDir;
    static boolean pendingSet, pendingPlayerActive;
    static int lastMapId;
    /**
     * State, x and y of actor 0, stored when the destination map is 70.
     */
    static short[] savedPlayerData = new short[3];
    /**
     * Set by stripParens and stripCaretParens for the caller to read right after, because the next
     * recursive call overwrites them.
     */
    private static boolean negated = false;
    private static boolean inverted = false;
    /**
     * Reused by every parseArrayRef call, so its contents change with the next array reference
     * that is parsed.
     */
    static String[] bracketParts = new String[2];

    /**
     * Arming starts true, so an area trigger does not fire while the player already stands inside;
     * they must leave first. Only the numbered command lines become part of the tree.
     */
    public ScriptRunner(String[] block) {
        conditionArmed = true;
        String[] cmds = parseCommands(block);
        if (cmds == null) {
            System.out.println("script error!!!");
        } else {
            // Mode 1 makes the root run its children in order, and the empty path gives root
            // children paths such as "|3".
            commandTree = buildTree(cmds, 0, cmds.length, "", 1);
        }
    }

    /**
     * Called once per update. Once this script's event flag is nonzero it does nothing. Otherwise
     * it tests the trigger until it fires, then steps the tree on each call. When the root reaches
     * end the trigger is cleared, and unless complete stored a flag the whole tree is reset to
     * ready so the script can fire again.
     */
    public void advance() {
        if (scriptId >= 0 && ScriptVars.eventFlags[scriptId] != 0) {
            return;
        }
        if (!conditionMet) {
            evaluateCondition();
        }
        // evaluateCondition sets scriptHold for some player kinds; while it is set nothing is
        // stepped, even after the trigger fired.
        if (ScriptVars.scriptHold) { // 剧情锁
            return;
        }
        if (conditionMet) {
            stepTree(commandTree);
            // Slot 1 of the root is its state; advanceTree sets it to end when the root's last
            // child finishes.
            if (((String) commandTree.elementAt(1)).equals("end")) {
                conditionMet = false;
                if (scriptId < 0 || ScriptVars.eventFlags[scriptId] == 0) {
                    resetTree(commandTree);
                }
            }
        }
    }

    /**
     * Steps the tree once before reading the root state, so calling this also starts commands.
     */
    public boolean isFinished() {
        stepTree(commandTree);
        String state = (String) commandTree.elementAt(1);
        if (state.equals("end")) {
            return true;
        }
        return false;
    }

    /**
     * Receives only the text after the first space of the condition line, so body is normally the
     * whole text. Example: area,10,20,30,40 gives areaBounds 9,20,30,40. A sprite condition sets
     * keyOk to false; a keyOK line read after it can set it again.
     */
    private void parseCondition(String text) {
        String body = text.substring(text.indexOf(' ') + 1, text.length());
        String[] parts = split(body, ",");
        String type = parts[0];
        if (type.equals("area")) {
            conditionType = TYPE_AREA;
            areaBounds = new int[]{parseInt(parts[1]) - 1, parseInt(parts[2]), parseInt(parts[3]), parseInt(parts[4])};
        } else if (type.equals("nextArea")) {
            conditionType = 3;
            areaBounds = new int[]{parseInt(parts[1]) - 1, parseInt(parts[2]), parseInt(parts[3]), parseInt(parts[4])};
        } else if (type.equals("sprite")) {
            spriteIds = new int[parts.length - 1];
            for (int i = 0; i < spriteIds.length; i++) {
                spriteIds[i] = parseInt(parts[i + 1]);
            }
            conditionType = TYPE_SPRITE;
            keyOk = false;
        } else if (type.equals("null")) {
            conditionType = 2;
        } else if (type.equals("text")) {
            conditionType = 4;
            conditionText = parts[1];
        } else {
            conditionType = -1;
        }
    }

    /**
     * Tests the trigger against the player sprite's box, whose top is posY minus height, so posY
     * is its bottom edge. Nothing is tested while ScriptVars.controlEnabled is false, so the
     * trigger waits for control to return.
     */
    private void evaluateCondition() {
        if (!ScriptVars.controlEnabled) {
            return;
        }
        short width = GameScreen2.actors[GameScreen2.playerIndex].width;
        short height = GameScreen2.actors[GameScreen2.playerIndex].height;
        int leftX = GameScreen2.actors[GameScreen2.playerIndex].posX;
        int topY = GameScreen2.actors[GameScreen2.playerIndex].posY - height;
        switch (conditionType) {
            case TYPE_AREA:
            case 3:
                // In state 69 the box height is forced to 20, measured from the top edge already
                // computed with the real height.
                if (GameScreen2.state == 69) {
                    height = 20;
                }
                if (conditionArmed) {
                    if (!Collision.overlaps(leftX, topY, width, height, areaBounds[0], areaBounds[1], areaBounds[2], areaBounds[3])) {
                        conditionArmed = false;
                    }
                    // With keyOK an armed trigger is disarmed even while the player is inside, so
                    // the OK test below can run on the next call.
                    if (conditionArmed && !conditionMet && keyOk) {
                        conditionArmed = false;
                    }
                } else if (Collision.overlaps(leftX, topY, width, height, areaBounds[0], areaBounds[1], areaBounds[2], areaBounds[3])) {
                    if (!keyOk) {
                        conditionArmed = true;
                        conditionMet = true;
                    } else if (GameScreen.okPressed) {
                        conditionMet = true;
                    }
                }
                // After an area trigger fires, a player kind other than 0 or 1 sets scriptHold and
                // records the player x; advance then returns before stepping.
                if (conditionMet && GameScreen2.actors[GameScreen2.playerIndex].kind != 1 && GameScreen2.actors[GameScreen2.playerIndex].kind != 0) {
                    ScriptVars.scriptHold = true;
                    ScriptVars.holdX = GameScreen2.actors[GameScreen2.playerIndex].posX;
                    return;
                }
                return;
            case TYPE_SPRITE:
                // A sprite trigger needs OK pressed on this call and an overlap with any active
                // listed sprite; the first match fires it.
                if (spriteIds == null || !GameScreen.okPressed) {
                    return;
                }
                for (int i = 0; i < spriteIds.length; i++) {
                    if (GameScreen2.actors[spriteIds[i]].active && Collision.overlaps(leftX, topY, width, height, GameScreen2.actors[spriteIds[i]].posX, GameScreen2.actors[spriteIds[i]].posY - GameScreen2.actors[spriteIds[i]].height, GameScreen2.actors[spriteIds[i]].width, GameScreen2.actors[spriteIds[i]].height)) {
                        this.conditionMet = true;
                        return;
                    }
                }
                return;
            // A null condition fires at once; a text condition fires on the first call where its
            // expression holds.
            case 2:
                this.conditionMet = true;
                return;
            case 4:
                if (evalCondition(this.conditionText)) {
                    this.conditionMet = true;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Reads the block in order. id, condition and keyOK lines set fields; a line whose first word
     * contains a dot is a command, kept from after its first space. Example: "3. move 1,2,40"
     * keeps "move 1,2,40". Other lines and empty commands are dropped.
     */
    private String[] parseCommands(String[] raw) {
        Vector commands = new Vector();
        int i = 0;
        while (i < raw.length) {
            String head = firstWord(raw[i]);
            if (head.equals("id")) {
                scriptId = parseInt(split(raw[i], " ")[1]);
            } else if (head.equals("condition")) {
                parseCondition(split(raw[i], " ")[1]);
            } else if (head.equals("keyOK")) {
                keyOk = split(raw[i], " ")[1].equals("true");
            } else if (head.indexOf(".") != -1) {
                int start = raw[i].indexOf(" ") + 1;
                String cmd = raw[i].substring(start, raw[i].length()).trim();
                if (!cmd.equals("")) {
                    commands.addElement(cmd);
                }
            }
            i++;
        }
        String[] result = new String[commands.size()];
        commands.copyInto(result);
        return result;
    }

    /**
     * Removes every space, so a condition such as "event[1] = 2" becomes "event[1]=2" before
     * evaluation.
     */
    private static String stripSpaces(String src) {
        StringBuffer sb = new StringBuffer();
        int index = 0;
        while (index < src.length()) {
            char ch = src.charAt(index);
            if (ch != ' ') {
                sb.append(ch);
            }
            index++;
        }
        return sb.toString();
    }

    /**
     * Builds the node for lines start to end-1. A block node gets its opening line raw[start-1] as
     * the leaf at index 3, so its body starts at 4; because end includes the closing line, the
     * closer is always the last child. Each child's path is the parent's path plus "|" and its
     * index, e.g. "|5|4" is child 4 of root child 5.
     */
    private Vector buildTree(String[] raw, int start, int end, String path, int mode) {
        // Children start at index 3, after the mode, state and cursor slots.
        int nextChild = 3;
        Vector node = new Vector();
        node.addElement("" + mode);
        node.addElement(READY_TOKEN);
        // The cursor starts at 3: the header of a block, or the first command of the root.
        node.addElement("3");
        if (start > 0) {
            String header = raw[start - 1];
            node.addElement(new String[]{header, READY_TOKEN, path + "|" + nextChild++});
        }
        int line = start;
        while (line < end) {
            int childIndex = nextChild;
            nextChild = childIndex + 1;
            String childPath = path + "|" + childIndex;
            String first = firstWord(raw[line]);
            if (compareStrings(first, "{") == 0) {
                int closeIndex = findMatchingEnd(raw, line, "{", "}");
                node.addElement(buildTree(raw, line + 1, closeIndex + 1, childPath, 1));
                // Setting line to the closing line means the line++ below resumes right after the
                // block.
                line = closeIndex;
            } else if (compareStrings(first, IF_TOKEN) == 0) {
                int closeIndex = findMatchingEnd(raw, line, IF_TOKEN, END_IF_TOKEN);
                node.addElement(buildTree(raw, line + 1, closeIndex + 1, childPath, 1));
                line = closeIndex;
            } else if (compareStrings(first, LOOP_TOKEN) == 0) {
                int closeIndex = findMatchingEnd(raw, line, LOOP_TOKEN, END_LOOP_TOKEN);
                node.addElement(buildTree(raw, line + 1, closeIndex + 1, childPath, 1));
                line = closeIndex;
            } else if (compareStrings(first, SYNC_TOKEN) == 0) {
                int closeIndex = findMatchingEnd(raw, line, SYNC_TOKEN, END_SYNC_TOKEN);
                // A sync block gets mode 0, so its lines are stepped together; the other blocks
                // use mode 1 and run in order.
                node.addElement(buildTree(raw, line + 1, closeIndex + 1, childPath, 0));
                line = closeIndex;
            } else {
                node.addElement(new String[]{raw[line], READY_TOKEN, childPath});
            }
            line++;
        }
        return node;
    }

    /**
     * Looks for an else leaf among this node's own children only; an else inside a nested if sits
     * in a child Vector and is skipped. Returns -1 when the if has none.
     */
    private int findElse(Vector node) {
        int j = 3;
        int len = node.size();
        while (j < len) {
            Object cmd = node.elementAt(j);
            if (!(cmd instanceof Vector)) {
                if (compareStrings(firstWord(((String[]) cmd)[0]), ELSE_TOKEN) == 0) {
                    return j;
                }
            }
            j++;
        }
        return -1;
    }

    /**
     * Scans from the opening line, counting nested opens so inner blocks of the same kind are
     * skipped. A block that is never closed is a script error.
     */
    private int findMatchingEnd(String[] raw, int from, String openToken, String closeToken) {
        // The opening line counts as depth 1, so the first closer that brings depth back to 0 is
        // the match. Example: if, if, endIf, endIf starting at 0 returns 3.
        int depth = 0;
        for (int i = from; i < raw.length; i++) {
            String word = firstWord(raw[i]);
            if (compareStrings(word, openToken) == 0) {
                depth++;
            } else if (compareStrings(word, closeToken) == 0) {
                depth--;
                if (depth == 0) {
                    return i;
                }
            }
        }
        throw new RuntimeException("script error: " + raw[from] + " has no " + closeToken);
    }

    /**
     * Marks the leaf at this path finished and moves cursors up the tree. Commands that end at
     * once call it themselves; waiting commands pass the path out with setPendingCallback or a
     * similar call instead.
     */
    public void jumpTo(String id) {
        advanceTree(commandTree, id);
    }

    /**
     * Follows the path one segment per level and returns end when this node is finished, ready
     * otherwise.
     */
    private String advanceTree(Vector node, String path) {
        if (node.size() <= 0) {
            return END_TOKEN;
        }
        // Searching from index 1 skips the leading bar, so pos ends at the start of the next
        // segment, or at the end of the string if this is the last one.
        int pos = path.indexOf('|', 1);
        if (pos == -1) {
            pos = path.length();
        }
        // Example: path "|5|4" gives idx 5 here and passes "|4" to child 5.
        int mode = parseInt((String) node.elementAt(0));
        int idx = parseInt(path.substring(1, pos));
        String result;
        switch (mode) {
            // A sync node is finished only when every child from index 4 to size-2 is end; the
            // header at 3 and the closer are skipped. Example: with two move leaves at 4 and 5,
            // the first to finish returns ready and the second returns end.
            case 0:
                result = END_TOKEN;
                int next = 3 + 1;
                while (next < node.size() - 1) {
                    int i = next;
                    next = i + 1;
                    Object child = node.elementAt(i);
                    if (child instanceof Vector) {
                        Vector sub = (Vector) child;
                        if (i == idx) {
                            if (!advanceTree(sub, path.substring(pos, path.length()))
                                    .equals(END_TOKEN)) {
                                result = READY_TOKEN;
                            }
                        } else if (!((String) sub.elementAt(1)).equals(END_TOKEN)) {
                            result = READY_TOKEN;
                        }
                    } else {
                        String[] leaf = (String[]) child;
                        if (i == idx) {
                            leaf[1] = END_TOKEN;
                        }
                        if (!leaf[1].equals(END_TOKEN)) {
                            result = READY_TOKEN;
                        }
                    }
                }
                node.setElementAt(result, 1);
                return result;
            // In order mode the finished child moves the cursor on by one, and the node ends when
            // that child is its last one, which for a block is the closer.
            case 1:
                Object child = node.elementAt(idx);
                if (child instanceof Vector) {
                    if (advanceTree((Vector) child, path.substring(pos, path.length()))
                            .equals(END_TOKEN)) {
                        result = "" + (parseInt((String) node.elementAt(2)) + 1);
                        node.setElementAt(result, 2);
                        if (idx == node.size() - 1) {
                            node.setElementAt(END_TOKEN, 1);
                            return END_TOKEN;
                        }
                        return READY_TOKEN;
                    }
                    return READY_TOKEN;
                } else {
                    result = "" + (parseInt((String) node.elementAt(2)) + 1);
                    node.setElementAt(result, 2);
                    ((String[]) node.elementAt(idx))[1] = END_TOKEN;
                    if (idx == node.size() - 1) {
                        node.setElementAt(END_TOKEN, 1);
                        return END_TOKEN;
                    }
                    return READY_TOKEN;

                }
            default:
                return END_TOKEN;
        }
    }

    /**
     * Runs the tree from its cursor: a finished node does nothing, a sync node steps each of its
     * children, and an order node descends into the child at its cursor. Block words are handled
     * here rather than by executeCommand.
     */
    private void stepTree(Vector tree) {
        int nextCursor;
        if (tree.size() <= 0) {
            return;
        }
        if (((String) tree.elementAt(1)).equals(END_TOKEN)) {
            return;
        }
        switch (parseInt((String) tree.elementAt(0))) {
            case 0:
                // Index 4 to size-2 skips the sync header and closer; executeCommand only starts
                // ready leaves, so each leaf starts once while the others keep running.
                for (int i = 4; i < tree.size() - 1; i++) {
                    Object node = tree.elementAt(i);
                    if (node instanceof Vector) {
                        stepTree((Vector) node);
                    } else {
                        executeCommand((String[]) node);
                    }
                }
                return;
            case 1:
                int cursor = parseInt((String) tree.elementAt(2));
                Object current = tree.elementAt(cursor);
                if (current instanceof Vector) {
                    stepTree((Vector) current);
                    return;
                }
                String[] leaf = (String[]) current;
                String cmdName = firstWord(leaf[0]);
                // When the loop condition holds, the whole block is reset to ready and the cursor
                // goes past the header; when it fails, the cursor moves to endLoop and jumping to
                // it ends the block.
                if (cmdName.equals(LOOP_TOKEN)) {
                    if (evalCondition(stripSpaces(argumentOf(leaf[0])))) {
                        resetTree(tree);
                        tree.setElementAt("" + (cursor + 1), 2);
                        stepTree(tree);
                        return;
                    } else {
                        int endLoop = tree.size() - 1;
                        tree.setElementAt("" + endLoop, 2);
                        jumpTo(((String[]) tree.elementAt(endLoop))[2]);
                        return;
                    }
                }
                if (cmdName.equals(IF_TOKEN)) {
                    String cond = argumentOf(leaf[0]);
                    // A true if goes on to the line after the header; a false one goes past else,
                    // or jumps to endIf when there is none, which ends the block.
                    if (evalCondition(stripSpaces(cond))) {
                        nextCursor = cursor + 1;
                    } else {
                        int elseIdx = findElse(tree);
                        if (elseIdx == -1) {
                            int skipTo = tree.size() - 1;
                            tree.setElementAt("" + skipTo, 2);
                            jumpTo(((String[]) tree.elementAt(skipTo))[2]);
                            return;
                        }
                        nextCursor = elseIdx + 1;
                    }
                    tree.setElementAt("" + nextCursor, 2);
                    stepTree(tree);
                    return;
                } else if (!cmdName.equals(SYNC_TOKEN) && !cmdName.equals("{")) {
                    // Reaching else means the true branch has run, so the block is ended by
                    // jumping to endIf.
                    if (cmdName.equals(ELSE_TOKEN)) {
                        int endIf = tree.size() - 1;
                        tree.setElementAt("" + endIf, 2);
                        jumpTo(((String[]) tree.elementAt(endIf))[2]);
                        return;
                    }
                    // A closer is the last child, so jumping to its path ends this block and
                    // advances the parent's cursor.
                    if (cmdName.equals(END_SYNC_TOKEN) || cmdName.equals("}") || cmdName.equals(END_IF_TOKEN)) {
                        tree.setElementAt("" + (parseInt((String) tree.elementAt(2)) + 1), 2);
                        jumpTo(((String[]) current)[2]);
                        return;
                    } else if (cmdName.equals(END_LOOP_TOKEN)) {
                        tree.setElementAt("" + 3, 2);
                        stepTree(tree);
                        return;
                    } else {
                        executeCommand((String[]) current);
                        return;
                    }
                } else {
                    // sync and { headers in an order node only move on to the next child.
                    tree.setElementAt("" + (parseInt((String) tree.elementAt(2)) + 1), 2);
                    stepTree(tree);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Sets this node and every node and leaf below it back to ready with cursors at 3, keeping
     * modes and command texts.
     */
    private void resetTree(Vector tree) {
        for (int i = 0; i < tree.size(); i++) {
            Object node = tree.elementAt(i);
            switch (i) {
                case 0:
                    break;
                case 1:
                    tree.setElementAt(READY_TOKEN, 1);
                    break;
                case 2:
                    tree.setElementAt("3", 2);
                    break;
                default:
                    if (node instanceof Vector) {
                        resetTree((Vector) node);
                        break;
                    } else {
                        ((String[]) node)[1] = READY_TOKEN;
                        break;
                    }
            }
        }
    }

    /**
     * Starts a leaf once: ready becomes go, so later steps over the same leaf do nothing until it
     * ends or the tree is reset. Most commands take the second space-separated word split on
     * commas, so that word must hold no spaces. Commands that return early leave the leaf at go
     * and pass cmd[2], its path, to another object; all others reach jumpTo below and complete at
     * once.
     */
    private void executeCommand(String[] cmd) {
        if (cmd[1].equals(READY_TOKEN)) {
            cmd[1] = GO_TOKEN;
            String name = firstWord(cmd[0]);
            if (name.equals("ctrl")) {
                // ctrl true or false sets player control; updateCurrentSprite then sets the
                // player's action to 0.
                ScriptVars.controlEnabled = parseBool(split(cmd[0], " ")[1]);
                updateCurrentSprite();
            } else if (name.equals("set")) {
                String[] pair = split(split(cmd[0], " ")[1], ",");
                setVariable(pair[0], pair[1]);
            } else if (name.equals("complete")) {
                // complete n stores n as this script's event flag; a positive n clears the
                // trigger, and any nonzero n stops advance from running the script again. Control
                // is restored and a pending setScene change is applied.
                int flag = parseInt(split(cmd[0], " ")[1]);
                ScriptVars.controlEnabled = true;
                if (scriptId >= 0) {
                    ScriptVars.eventFlags[scriptId] = (short) flag;
                    if (flag > 0) {
                        conditionMet = false;
                    }
                }
                if (pendingSet) {
                    applyPendingMap();
                }
            } else if (name.equals("move")) {
                String[] args = split(split(cmd[0], " ")[1], ",");
                int id = parseInt(args[0]);
                int dir = parseInt(args[1]);
                // The distance is an arithmetic expression, e.g. temp*2 is twice the temp
                // variable.
                int dist = evalArith(args[2]);
                Actor walker = GameScreen2.actors[id];
                walker.setPendingCallback(this, cmd[2]);
                walker.moveTo(dir, dist);
                Actor.specialTimer = 0;
                GameScreen2.specialAttackActive = false;
                Actor.specialTimer = 0;
                return;
            } else if (name.equals("wait")) {
                String[] args = split(split(cmd[0], " ")[1], ",");
                // Only the second argument is read.
                waitTime = parseInt(args[1]);
            } else if (name.equals("npcAppear")) {
                String[] args = split(split(cmd[0], " ")[1], ",");
                int id = parseInt(args[0]);
                int x = parseInt(args[2]);
                int y = parseInt(args[3]);
                int dir = Actor.directionOf(args[4]);
                GameScreen2.actors[id].initAt(x, y, dir);
            } else if (name.equals("npcDisappear")) {
                int id = parseInt(split(split(cmd[0], " ")[1], ",")[0]);
                GameScreen2.actors[id].deactivate();
            } else if (name.equals("setDir")) {
                String[] args = split(split(cmd[0], " ")[1], ",");
                int id = parseInt(args[0]);
                int dir = Actor.directionOf(args[1]);
                GameScreen2.actors[id].setFacing(dir);
            } else if (name.equals("setFace")) {
                String[] args = split(split(cmd[0], " ")[1], ",");
                int id = parseInt(args[0]);
                int effect = parseInt(args[1]);
                // Effects 0 to 7 wait; any other value does nothing and the leaf completes at
                // once.
                if (effect >= 0 && effect <= 7) {
                    GameScreen2.actors[id].setEffect(effect);
                    GameScreen2.actors[id].setPendingCallback(this, cmd[2]);
                    return;
                }
            } else if (name.equals("step")) {
                String[] args = split(split(cmd[0], " ")[1], ",");
                int id = parseInt(args[0]);
                boolean turnAround = parseBool(args[1]);
                int actionParam = parseInt(args[2]);
                boolean fromNpc = parseBool(args[3]);
                // When the fourth argument is true the action is done by the current player sprite
                // instead of sprite id.
                int targetId = fromNpc ? GameScreen2.playerIndex : id;
                GameScreen2.actors[targetId].startAction(turnAround, actionParam);
                GameScreen2.actors[targetId].setPendingCallback(this, cmd[2]);
                return;
            } else if (name.equals("showAction")) {
                String[] args = split(split(cmd[0], " ")[1], ",");
                int id = parseInt(args[0]);
                String act = args[1];
                // Each action name selects a state number for enterState and waits; an unknown
                // name falls through and completes at once.
                if (act.equals("jump")) {
                    GameScreen2.actors[id].enterState(2);
                    GameScreen2.actors[id].setPendingCallback(this, cmd[2]);
                    return;
                } else if (act.equals("sl_att")) {
                    GameScreen2.actors[id].enterState(40);
                    Actor.specialTimer = 30;
                    GameScreen2.specialAttackActive = true;
                    GameScreen2.actors[id].setPendingCallback(this, cmd[2]);
                    return;
                } else if (act.equals("skill1")) {
                    GameScreen2.actors[id].enterState(25);
                    GameScreen2.actors[id].setPendingCallback(this,cmd[2]);
                    return;
                } else if (act.equals("up")) {
                    GameScreen2.actors[id].enterState(3);
                    GameScreen2.actors[id].setPendingCallback(this,cmd[2]);
                    return;
                } else if (act.equals("down")) {
                    GameScreen2.actors[id].enterState(26);
                    GameScreen2.actors[id].setPendingCallback(this, cmd[2]);
                    return;
                } else if (act.equals("small")) {
                    GameScreen2.actors[id].enterState(28);
                    GameScreen2.actors[id].setPendingCallback(this, cmd[2]);
                    return;
                } else if (act.equals("big")) {
                    GameScreen2.actors[id].enterState(30);
                    GameScreen2.actors[id].setPendingCallback(this, cmd[2]);
                    return;
                } else if (act.equals("squat")) {
                    GameScreen2.actors[id].enterState(8);
                    GameScreen2.actors[id].setPendingCallback(this, cmd[2]);
                    return;
                } else if (act.equals("attack")) {
                    // attack passes a different state for sprite 0.
                    int actionCode = (id == 0) ? 39 : 3;
                    GameScreen2.actors[id].enterState(actionCode);
                    GameScreen2.actors[id].setPendingCallback(this, cmd[2]);
                    return;
                }
            } else if (name.equals("showText")) {
                // argumentOf keeps spaces in the text, and the arguments from the fourth on are
                // joined with commas again, so the message may contain commas. Control is switched
                // off and the leaf completes without waiting.
                String[] args = split(argumentOf(cmd[0]), ",");
                int id = parseInt(args[0]);
                int alignment = parseInt(args[1]);
                String faceImg = args[2];
                ScriptVars.controlEnabled = false;
                StringBuffer sb = new StringBuffer();
                for (int i = 3; i < args.length; i++) {
                    sb.append(args[i]);
                    if (i != args.length - 1) {
                        sb.append(",");
                    }
                }
                String body = sb.toString();
                GameScreen.showMessage(id, alignment, faceImg, body);
                updateCurrentSprite();
            } else if (name.equals("QQ")) {
                // Acts only while the panel is closed. The first argument is the message count;
                // each later argument picks a sender by which of the six names it ends with.
                if (!messagePanelOpen) {
                    GameMap.animStep = 0;
                    String[] args = split(split(cmd[0], " ")[1], ",");
                    messageCount = parseIntValue(args[0]);
                    String[] answers = new String[args.length - 1];
                    String[] characters = new String[]{"轻舞飞扬", "观音", "玉帝老儿", "王母", "来哥", "军火商"};//(人名关键词)
                    messageSenders = new int[6];
                    int count = 0;
                    // The names are matched in turn, from the start again if need be, until the
                    // six rows are filled. Arguments that name no one leave every row at 0.
                    while (count < 6) {
                        // Example: two arguments ending in the first and second names fill rows
                        // 0,1,0,1,0,1. Setting j to the last index ends the name loop after the
                        // first match.
                        for (int i = 0; i < answers.length && count < 6; i++) {
                            int answerIndex = i;
                            answers[answerIndex] = args[answerIndex + 1];
                            for (int j = 0; j < characters.length; j++) {
                                if (answers[answerIndex].endsWith(characters[j])) {
                                    messageSenders[count] = j;
                                    j = characters.length - 1;
                                    count++;
                                }
                            }
                        }
                        if (count == 0) {
                            break;
                        }
                    }
                    // The dialog cursor and read marks are set up only on the first QQ; the -1
                    // values are overwritten with 0 right away.
                    if (!messagesLoaded) {
                        GameScreen.dialogCursor = 0;
                        messageReadMarks = new int[]{-1, -1, -1, -1, -1, -1};
                        for (int k = 0; k < messageReadMarks.length; k++) {
                            messageReadMarks[k] = 0;
                        }
                    }
                    messagesLoaded = true;
                    messagePanelOpen = true;
                }
            } else if (name.equals("showChoice")) {
                String[] args = split(split(cmd[0], " ")[1], ",");
                boolean cancelable = parseBool(args[0]);
                // The prompt goes through expandTemplate; every argument after it becomes an
                // option.
                String prompt = expandTemplate(args[1]);
                String[] options = new String[args.length - 2];
                for (int i = 0; i < options.length; i++) {
                    options[i] = args[i + 2];
                }
                GameScreen2.openDialog(prompt, options, cancelable);
            } else if (name.equals("setScene")) {
                // setScene only records the change; the map switches when a later complete command
                // runs applyPendingMap. Control stays off meanwhile.
                String[] args = split(split(cmd[0], " ")[1], ",");
                int stage = parseInt(args[0]);
                int x = parseInt(args[1]);
                int y = parseInt(args[2]);
                int dir = Actor.directionOf(args[3]);
                boolean playerActive = parseBool(args[4]);
                saveMapState(stage, x, y, dir, playerActive);
                ScriptVars.controlEnabled = false;
            } else if (name.equals("setCamera")) {
                GameScreen2.cameraFixed = false;
                String[] args = split(split(cmd[0], " ")[1], ",");
                // One argument makes that sprite the player index; two fix the camera at that
                // point. The leaf then waits on GameMap.
                if (args.length == 1) {
                    GameScreen2.playerIndex = (byte) parseInt(args[0]);
                } else {
                    GameScreen2.cameraX = parseInt(args[0]);
                    GameScreen2.cameraY = parseInt(args[1]);
                    GameScreen2.cameraFixed = true;
                }
                GameMap.setPendingListener(this, cmd[2]);
                GameMap.followPending = true;
                GameMap.scrollSpeed = 30;
                updateCurrentSprite();
                return;
            } else if (name.equals("gameOver")) {
                GameScreen.setState(GameScreen.LOADING);
                GameScreen2.paused = true;
            } else if (name.equals("addLog")) {
                String[] args = split(split(cmd[0], " ")[1], ",");
                GameScreen2.addTask(args[0]);
            } else if (name.equals("delLog")) {
                GameScreen2.removeTask(split(cmd[0], " ")[1]);
            } else if (name.equals("changeSkill")) {
                String[] args = split(split(cmd[0], " ")[1], ",");
                // Any first word other than add disables the summon.
                boolean enable = args[0].equals("add");
                int id = parseInt(args[1]);
                byte itemId = (byte) parseInt(args[2]);
                GameScreen2.toggleSummon(itemId, enable);
            } else if (name.equals("changeEquip")) {
                String[] args = split(split(cmd[0], " ")[1], ",");
                // Only add is handled; equipment passes 0 and items pass 1 as the first argument
                // to addToBag.
                if (args[0].equals("add")) {
                    GameScreen2.addToBag(0, parseInt(args[1]), parseInt(args[2]));
                }
            } else if (name.equals("changeItem")) {
                String[] args = split(split(cmd[0], " ")[1], ",");
                if (args[0].equals("add")) {
                    GameScreen2.addToBag(1, parseInt(args[1]), parseInt(args[2]));
                }
            } else if (name.equals("changeExp")) {
                String[] args = split(split(cmd[0], " ")[1], ",");
                if (args[0].equals("add")) {
                    int id = parseInt(args[1]);
                    int amount = parseInt(args[2]);
                    GameScreen2.actors[id].levelExp += amount;
                }
            } else if (name.equals("changeMoney")) {
                String[] args = split(split(cmd[0], " ")[1], ",");
                // Any first word other than add subtracts the amount.
                boolean isAdd = args[0].equals("add");
                int amount = parseInt(args[1]);
                GameScreen2.gold += isAdd ? amount : -amount;
            } else if (name.equals("showEffect")) {
                String[] args = split(split(cmd[0], " ")[1], ",");
                int id = parseInt(args[0]);
                // x is shifted by half a tile width, and a nonzero fourth argument is passed as 1.
                GameScreen2.addSprite(parseInt(args[1]) + GameMap.tileWidth / 2, parseInt(args[2]), id, parseInt(args[3]) == 0 ? 0 : 1);
            } else if (name.equals("random")) {
                String[] args = split(split(cmd[0], " ")[1], ",");
                // temp gets a value from the smaller bound up to one below the larger.
                ScriptVars.tempValue = randomInt(parseInt(args[0]), parseInt(args[1]));
            } else if (name.equals("showCG")) {
                String[] args = split(split(cmd[0], " ")[1], ",");
                GameScreen.openTextPage(parseInt(args[0]), args[1]);
            } else if (name.equals("aside")) {
                // aside takes all text after the first space, spaces included, and waits on
                // GameScreen.
                int spaceIdx = cmd[0].indexOf(" ");
                GameScreen.showToast(cmd[0].substring(spaceIdx, cmd[0].length()).trim(), 0);
                GameScreen.showAside(this, cmd[2]);
                return;
            } else if (name.equals("filmStart")) {
                // filmStart and filmEnd set the bar speed to 1 or -1 and wait on GameScreen2;
                // control is off during the film.
                GameScreen2.filmBarSpeed = 1;
                ScriptVars.controlEnabled = false;
                updateCurrentSprite();
                GameScreen2.setPendingCallback(this, cmd[2]);
                return;
            } else if (name.equals("filmEnd")) {
                GameScreen2.filmBarSpeed = -1;
                GameScreen2.setPendingCallback(this, cmd[2]);
                ScriptVars.controlEnabled = true;
                return;
            } else if (name.equals("buyItem")) {//设置商店售卖物品
                String[] args = split(split(cmd[0], " ")[1], ",");
                // Each argument is an item id, cast to a byte.
                byte[] items = new byte[args.length];
                for (int i = 0; i < args.length; i++) {
                    items[i] = (byte) parseInt(args[i]);
                }
                GameScreen.startShop(items, 100);
                updateCurrentSprite();
            } else if (name.equals("rest")) {//休息，脚本触发
                GameScreen2.actors[0].hp = GameScreen2.actors[0].maxHp;
            } else if (name.equals("chargePoint")) {
                int valueId = parseInt(split(split(cmd[0], " ")[1], ",")[0]);
                PointTable table = GameScreen.story;
                // The argument indexes chargeIds; the story only moves there when that entry is
                // chargeable.
                if (PointTable.isChargeable(PointTable.chargeIds[valueId])) {
                    GameScreen.gotoStory(PointTable.chargeIds[valueId]);
                    GameScreen.messageShowing = false;
                    updateCurrentSprite();
                }
            } else if (name.equals("showGame")) {
                String[] args = split(cmd[0], " ");
                GameScreen2.gameVisible = parseBool(args[1]);
            } else if (name.equals("shake")) {
                String[] args = split(split(cmd[0], " ")[1], ",");
                GameMap.shakeCounter = parseInt(args[0]);
            } else if (name.equals("taskFlag")) {
                String[] args = split(split(cmd[0], " ")[1], ",");
                // taskFlag null clears the highlight; otherwise stage, x and y are read.
                if (args[0].equals("null")) {
                    GameMap.highlightStage = -1;
                } else {
                    GameMap.highlightStage = parseInt(args[0]);
                    GameMap.highlightX = parseInt(args[1]);
                    GameMap.highlightY = parseInt(args[2]);
                }
            } else if (name.equals("setCurSprite")) {
                String[] args = split(split(cmd[0], " ")[1], ",");
                int id = parseInt(args[0]);
                int dir = Actor.directionOf(args[1]);
                GameScreen2.playerIndex = id;
                // Facing, action mode, current state and last pose all get the direction value.
                GameScreen2.actors[id].facing = GameScreen2.actors[id].actionMode = GameScreen2.actors[id].currentState = GameScreen2.actors[id].lastPose = dir;
            } else if (name.equals("screenLock")) {
                String[] args = split(split(cmd[0], " ")[1], ",");
                int startX = parseInt(args[0]);
                // The third argument is a width added to the start; the second is not read.
                // Example: 100,0,240 clamps to 100..340.
                int endX = startX + parseInt(args[2]);
                GameMap.setClampRange(startX, endX);
            } else if (name.equals("screenUnLock")) {
                GameMap.resetClampRange();
            } else if (name.equals("autoMap")) {
                String[] args = split(split(cmd[0], " ")[1], ",");
                GameMap.scrollDelta = parseInt(args[0]);
            } else if (name.equals("dropEquip")) {
                String[] args = split(split(cmd[0], " ")[1], ",");
                int spriteIdx = parseInt(args[0]);
                int dropType = parseInt(args[1]);
                Actor actor = GameScreen2.actors[spriteIdx];
                // The drop starts at the sprite's horizontal center and its posY.
                GameScreen2.addDropRecord(0, dropType, actor.posX + actor.width / 2, actor.posY, 0, -20);
            } else if (name.equals("dropItem")) {
                String[] args = split(split(cmd[0], " ")[1], ",");
                int spriteIdx = parseInt(args[0]);
                int dropType = parseInt(args[1]);
                Actor actor = GameScreen2.actors[spriteIdx];
                GameScreen2.addDropRecord(1, dropType, actor.posX + actor.width / 2, actor.posY, 0, -20);
            } else if (name.equals("adjustSceen")) {
                String[] args = split(split(cmd[0], " ")[1], ",");
                int spriteIdx = parseInt(args[0]);
                Actor actor = GameScreen2.actors[spriteIdx];
                // Centers on the sprite's middle and bottom, passing whether its lastPose is 3.
                GameMap.centerCamera(actor.posX + actor.width / 2, actor.posY, actor.lastPose == 3);
                updateCurrentSprite();
            } else if (name.equals("input")) {
                String[] args = split(split(cmd[0], " ")[1], ",");
                GameScreen2.keyPromptId = parseInt(args[0]);
                GameScreen2.setPendingCallback(this, cmd[2]);
                return;
            } else if (name.equals("teachInfo")) {
                int spaceIdx = cmd[0].indexOf(" ");
                GameScreen2.setHint(cmd[0].substring(spaceIdx, cmd[0].length()).trim());
            } else {
                // An unknown command prints a message and still completes, so the script goes on.
                System.out.println("Command:    " + name + "    is not find!!!");
            }
            jumpTo(cmd[2]);
        }
    }

    /**
     * Returns a value from the smaller bound up to but not including the larger one, since num %
     * delta is below delta. Example: randomInt(4, 1) swaps to 1 and 4 and gives 1, 2 or 3; equal
     * bounds return that bound.
     */
    public static int randomInt(int min, int max) {
        if (min == max) {
            return min;
        }
        if (min > max) {
            int tmp = min;
            min = max;
            max = tmp;
        }
        int num = (GameScreen2.random.nextInt() >>> 1);//得出非负伪随机数
        int delta = max - min;
        return (num % delta) + min;
    }

    public static void updateCurrentSprite() {
        // Sprites of kind 28 or 29 are never forced to motion 0. Any other player sprite is also
        // left alone while its invulnTimer is running and its hp is zero or less.
        if (GameScreen2.actors[GameScreen2.playerIndex].kind != 29 && GameScreen2.actors[GameScreen2.playerIndex].kind != 28) {
            if (GameScreen2.actors[GameScreen2.playerIndex].invulnTimer != 0 && GameScreen2.actors[GameScreen2.playerIndex].hp <= 0) {
                return;
            }
            GameScreen2.actors[GameScreen2.playerIndex].setAction(0);
        }
    }

    /**
     * Maps GameScreen2.state to a big-map index from 0 to 12; any other state gives -1.
     */
    public static byte mapToBigMapId() {
        int bigMapId = -1;
        switch (GameScreen2.state) {
            case 3:
                bigMapId = 0;
                break;
            case 7:
                bigMapId = 2;
                break;
            case 8:
                bigMapId = 3;
                break;
            case 12:
                bigMapId = 4;
                break;
            case 13:
                bigMapId = 1;
                break;
            case 18:
                bigMapId = 5;
                break;
            case 27:
                bigMapId = 6;
                break;
            case 31:
                bigMapId = 7;
                break;
            case 36:
                bigMapId = 8;
                break;
            case 40:
                bigMapId = 9;
                break;
            case 46:
                bigMapId = 10;
                break;
            case 50:
                bigMapId = 11;
                break;
            case 55:
                bigMapId = 12;
                break;
        }
        System.out.println("id::" + bigMapId);
        return (byte) bigMapId;
    }
    
    
    

    /**
     * Records where the player came from and stores the destination for applyPendingMap.
     */
    public static void saveMapState(int destMapId, int x, int y, int dir, boolean playerActive) {
        lastMapId = GameScreen2.state;
        // From state 69 GameMap.locationIndex is left unchanged.
        if (lastMapId != 69) {
            GameMap.locationIndex = mapToBigMapId();//记录bigMapId
        }
        System.out.println("GameMap.bigMapId:::" + GameMap.locationIndex);
        // Destination 70 first saves the state and actor 0's position as shorts, then sets
        // GameMap's countdown, drop timer, five reward counts and five coin spawn rows.
        if (destMapId == 70) {
            savedPlayerData[0] = (short) GameScreen2.state;
            savedPlayerData[1] = (short) GameScreen2.actors[0].posX;
            savedPlayerData[2] = (short) GameScreen2.actors[0].posY;
            GameMap.countdown = 990;
            GameMap.dropTimer = 40;
            GameMap.rewardCounts = new byte[]{0, 0, 0, 0, 0};
            GameMap.coinSpawns = new short[][]{new short[]{81, -30, 5, 0, 0}, new short[]{121, -50, 3, 1, 0}, new short[]{161, -20, 6, 2, 0}, new short[]{201, -70, 10, 3, 0}, new short[]{241, -40, 11, 4, 0}};
        }
        pendingMapId = destMapId;
        pendingX = x;
        pendingY = y;
        pendingDir = dir;
        pendingSet = true;
        pendingPlayerActive = playerActive;
    }

    /**
     * Uses the values last stored by saveMapState.
     */
    public static void applyPendingMap() {
        GameScreen2.setTarget(pendingX, pendingY, pendingDir, pendingPlayerActive);
        GameScreen2.startStage(pendingMapId);
    }

    /**
     * Splits on a one-character delimiter, since the next piece starts one character after it. A
     * '\r' just before each delimiter or the end is dropped, pieces are trimmed and empty ones
     * skipped. Example: "a, ,b" on "," gives a and b, and runs of spaces count as one separator.
     */
    public static String[] splitTokens(String text, String delim) {
        Vector result = new Vector();
        int start = 0;
        boolean done = false;
        while (!done) {
            int pos = text.indexOf(delim, start);
            if (pos == -1) {
                pos = text.length();
                done = true;
            }
            int end = pos;
            if (pos > 0 && text.charAt(pos - 1) == '\r') {
                end = pos - 1;
            }
            String segment = text.substring(start, end).trim();
            if (!segment.equals("")) {
                result.addElement(segment);
            }
            start = pos + 1;
        }
        String[] out = new String[result.size()];
        result.copyInto(out);
        return out;
    }


    private String firstWord(String cmd) {
        // Without a space, the whole string is the first word.
        int spaceIndex = cmd.indexOf(' ');
        return spaceIndex != -1 ? cmd.substring(0, cmd.indexOf(' ')) : cmd.substring(0, cmd.length());
    }

    public static String[] split(String text, String delim) {
        return splitTokens(text, delim);
    }

    public static int parseInt(String token) {
        return parseIntValue(token);
    }

    public static short parseShort(String token) {
        return Short.parseShort(token);
    }

    /**
     * Returns 0 for equal strings and 1 otherwise.
     */
    private int compareStrings(String a, String b) {
        return a.equals(b) ? 0 : 1;
    }

    /**
     * Returns the text from the first space up to a '\r' or the end of the string. The result
     * keeps its leading space, so callers strip spaces before evaluating it.
     */
    private String argumentOf(String cmd) {
        int start = cmd.indexOf(' ');
        int end = cmd.indexOf('\r');
        if (end == -1) {
            end = cmd.length();
        }
        return cmd.substring(start, end);
    }

    /**
     * Finds the first '&' (and) or '@' (or) outside parentheses, ignoring position 0. Splitting at
     * the first one groups chains to the right: a@b&c means a or (b and c).
     */
    private static int findLogicalOp(String s) {
        int pos = 0;
        int depth = 0;
        while (pos < s.length()) {
            char ch = s.charAt(pos);
            if (ch == '(') {
                depth++;
            } else if (ch == ')') {
                depth--;
            }
            if (pos > 0 && depth == 0 && (ch == '&' || ch == '@')) {
                return pos;
            }
            pos++;
        }
        return -1;
    }

    /**
     * Splits at the last of >, <, = or ~ and compares both sides as integers, ~ meaning not equal.
     * Example: event[3]=1 holds when event flag 3 is 1. With no operator the text is a boolean; if
     * it holds '!', the first character is dropped and the result negated.
     */
    private static boolean evalComparison(String s) {
        int pos = 0;
        int lastIdx = -1;
        int len = s.length();
        while (pos < len) {
            char ch = s.charAt(pos);
            if (ch == '>' || ch == '<' || ch == '=' || ch == '~') {
                lastIdx = pos;
            }
            pos++;
        }
        if (lastIdx == -1) {
            if (s.indexOf('!') != -1) {
                return !parseBool(s.substring(1, s.length()));
            }
            return parseBool(s);
        }
        String lhs = s.substring(0, lastIdx);
        String rhs = s.substring(lastIdx + 1, s.length());
        boolean result = false;
        switch (s.charAt(lastIdx)) {
            case '<':
                result = parseIntValue(lhs) < parseIntValue(rhs);
                break;
            case '=':
                result = parseIntValue(lhs) == parseIntValue(rhs);
                break;
            case '>':
                result = parseIntValue(lhs) > parseIntValue(rhs);
                break;
            case '~':
                result = parseIntValue(lhs) != parseIntValue(rhs);
                break;
        }
        return result;
    }

    /**
     * Strips leading '!' and one pair of parentheses around all that follows. An odd count sets
     * negated and keeps the parentheses for the caller's next call; an even count cancels.
     * Example: !!(a) gives a, while !(a) gives (a) with negated true. When the first group closes
     * before the end, as in (a)&(b), the text comes back as is.
     */
    private static String stripParens(String s, int start, int end) {
        String part = s.substring(start, end);
        int depth = 0;
        negated = false;
        int negCount = 0;
        int pos = 0;
        int len = part.length();
        while (pos < len) {
            // Only '!' at consecutive positions from 0 are counted.
            if (part.charAt(pos) != '!' || pos != negCount) {
                break;
            }
            negCount++;
            pos++;
        }
        if (part.charAt(negCount) == '(') {
            depth++;
            int pos2 = negCount + 1;
            int len2 = part.length();
            while (pos2 < len2) {
                char ch = part.charAt(pos2);
                if (ch == '(') {
                    depth++;
                } else if (ch == ')') {
                    depth--;
                }
                if (depth == 0 && pos2 < part.length() - 1) {
                    return part;
                }
                pos2++;
            }
            negated = negCount % 2 != 0;
            if (negated) {
                return part.substring(negCount, part.length());
            }
            return part.substring(negCount + 1, part.length() - 1);
        }
        return part;
    }

    /**
     * Evaluates a condition whose spaces are already removed. Both sides of an operator are always
     * evaluated before they are combined.
     */
    public static boolean evalCondition(String expr) {
        boolean result = false;
        String inner = stripParens(expr, 0, expr.length());
        // Copied at once because the recursive calls below reset the shared flag.
        boolean wasNegated = negated;
        int opIndex = findLogicalOp(inner);
        if (opIndex == -1) {
            boolean hasLogic = false;
            int i = 0;
            int len = inner.length();
            while (i < len) {
                char ch = inner.charAt(i);
                // A leftover '(' means negated parentheses are still on, so the inner text is
                // evaluated again and the result negated if needed.
                if (ch == '&' || ch == '@' || ch == '(') {
                    hasLogic = true;
                    break;
                }
                i++;
            }
            if (hasLogic) {
                if (wasNegated) {
                    return !evalCondition(inner);
                }
                return evalCondition(inner);
            }
            if (wasNegated) {
                return !evalComparison(inner);
            }
            return evalComparison(inner);
        }
        boolean leftVal = evalCondition(inner.substring(0, opIndex));
        char op = inner.charAt(opIndex);
        boolean rightVal = evalCondition(inner.substring(opIndex + 1, inner.length()));
        switch (op) {
            case '&':
                result = leftVal && rightVal;
                break;
            case '@':
                result = leftVal || rightVal;
                break;
        }
        return result;
    }

    /**
     * Same shape as stripParens with '^' for minus, but any number of carets sets inverted, with
     * no pairing. Carets are dropped from a plain term or an enclosing group; a group that ends
     * before the text does keeps its carets.
     */
    private static String stripCaretParens(String s, int start, int end) {
        String part = s.substring(start, end);
        int depth = 0;
        inverted = false;
        int caretCount = 0;
        int pos = 0;
        int len = part.length();
        while (pos < len) {
            if (part.charAt(pos) != '^' || pos != caretCount) {
                break;
            }
            caretCount++;
            inverted = true;
            pos++;
        }
        if (part.charAt(caretCount) == '(') {
            depth++;
            int pos2 = caretCount + 1;
            int len2 = part.length();
            while (pos2 < len2) {
                char ch = part.charAt(pos2);
                if (ch == '(') {
                    depth++;
                } else if (ch == ')') {
                    depth--;
                }
                if (depth == 0 && pos2 < part.length() - 1) {
                    return part;
                }
                pos2++;
            }
            if (inverted) {
                return part.substring(caretCount, part.length());
            }
            return part.substring(caretCount + 1, part.length() - 1);
        }
        if (inverted) {
            return part.substring(caretCount, part.length());
        }
        return part;
    }

    /**
     * Finds the first +, -, *, / or % outside parentheses, position 0 included. Splitting there
     * gives no precedence and groups to the right: 2*3+4 is 2*(3+4)=14 and 10-2-3 is 10-(2-3)=11.
     */
    private static int findArithOp(String s) {
        int pos = 0;
        int depth = 0;
        while (pos < s.length()) {
            char ch = s.charAt(pos);
            if (ch == '(') {
                depth++;
            } else if (ch == ')') {
                depth--;
            }
            if (depth == 0 && (ch == '+' || ch == '-' || ch == '*' || ch == '/' || ch == '%')) {
                return pos;
            }
            pos++;
        }
        return -1;
    }

    /**
     * Evaluates an integer expression over literals and variable names. '^' negates all that
     * follows it, e.g. "^5+2" gives -7. Division or modulo by zero throws
     * ArithmeticException.
     */
    private static int evalArith(String expr) {
        int opIndex = 0;
        int left = 0;
        int right = 0;
        int result = 0;
        String inner = stripCaretParens(expr, 0, expr.length());
        // Copied before the recursive calls overwrite the shared flag.
        boolean wasInverted = inverted;
        opIndex = findArithOp(inner);
        if (opIndex == -1) {
            boolean hasOp = false;
            int i = 0;
            while (i < inner.length()) {
                char ch = inner.charAt(i);
                if (ch == '+' || ch == '-' || ch == '*' || ch == '/' || ch == '%' || ch == '^' || ch == '(') {
                    hasOp = true;
                    break;
                }
                i++;
            }
            if (hasOp) {
                if (wasInverted) {
                    return -evalArith(inner);
                }
                return evalArith(inner);
            }
            if (wasInverted) {
                return -parseIntValue(inner);
            }
            return parseIntValue(inner);
        }
        left = evalArith(inner.substring(0, opIndex));
        char op = inner.charAt(opIndex);
        right = evalArith(inner.substring(opIndex + 1, inner.length()));
        switch (op) {
            case '%':
                result = left % right;
                break;
            case '*':
                result = left * right;
                break;
            case '+':
                result = left + right;
                break;
            case '-':
                result = left - right;
                break;
            case '/':
                result = left / right;
                break;
        }
        return wasInverted ? -result : result;
    }

    /**
     * Accepts true, false and KEY_OK, which reads the OK key now; any other text, numbers
     * included, is false.
     */
    private static boolean parseBool(String token) {
        String trimmed = token.trim();
        if (trimmed.equals("true")) {
            return true;
        }
        if (trimmed.equals("false")) {
            return false;
        }
        if (trimmed.equals("KEY_OK")) {
            return GameScreen.okPressed;
        }
        return false;
    }

    /**
     * Only the key ac is known; any other key gives an error text.
     */
    private String lookupString(String key) {
        if (key.trim().equals("ac")) {
            return "str1";
        }
        return "!!!error string!!!";
    }

    /**
     * Splits name[index] into name and index text. Example: hp[2] gives hp and 2; text without '['
     * gives null.
     */
    public static String[] parseArrayRef(String token) {
        int bracket = token.indexOf("[");
        if (bracket == -1) {
            return null;
        }
        bracketParts[0] = token.substring(0, bracket);
        bracketParts[1] = token.substring(bracket + 1, token.indexOf("]"));
        return bracketParts;
    }

    /**
     * The index is itself parsed as a value, so event[temp] reads the flag at temp. mp reads the
     * sprite's exp field and mirror its accelX; unknown names print and return Integer.MAX_VALUE.
     */
    private static int getArrayValue(String[] ref) {
        String name = ref[0];
        int idx = parseInt(ref[1]);
        if (name.equals("event")) {
            return ScriptVars.eventFlags[idx];
        }
        if (name.equals("hp")) {
            return GameScreen2.actors[idx].hp;
        }
        if (name.equals("mp")) {
            return GameScreen2.actors[idx].exp;
        }
        if (name.equals("mirror")) {
            return GameScreen2.actors[idx].accelX;
        }
        if (name.equals("equiped")) {
            return GameScreen2.actors[0].equipSlots[idx];
        }
        if (name.equals("equip")) {
            return GameScreen2.countEquip(idx);
        }
        if (name.equals("point")) {
            return PointTable.pointValues[idx];
        }
        System.out.println("get array value error !!!   " + name);
        return Integer.MAX_VALUE;
    }

    /**
     * Only event, mirror and mp are written; event is stored as a short and mirror as a byte, so
     * larger values wrap.
     */
    private void setArrayValue(String[] ref, int val) {
        String name = ref[0];
        int idx = parseInt(ref[1]);
        if (name.equals("event")) {
            ScriptVars.eventFlags[idx] = (short) val;
        } else if (name.equals("mirror")) {
            GameScreen2.actors[idx].accelX = (byte) val;
        } else if (name.equals("mp")) {
            // Setting mp to exactly 100 sets rageCharges instead of the sprite's mp.
            if (val == 100) {
                GameScreen2.rageCharges = 1;
            } else {
                GameScreen2.actors[idx].exp = val;
            }
        } else {
            System.out.println("set array value error !!!    " + name);
        }
    }

    /**
     * Tries the token as a number first; otherwise the trimmed text is matched as an array
     * reference or one of the names below. Unknown names print an error and return
     * Integer.MAX_VALUE.
     */
    private static int parseIntValue(String token) {
        String trimmed = token.trim();
        try {
            return Integer.parseInt(token);
        } catch (NumberFormatException e) {
            String[] ref = parseArrayRef(trimmed);
            if (ref != null) {
                return getArrayValue(ref);
            }
            if (trimmed.equals("temp")) {
                return ScriptVars.tempValue;
            }
            if (trimmed.equals("choice")) {
                return GameScreen.dialogCursor;
            }
            if (trimmed.equals("isHit")) {
                return GameScreen2.hitFlag;
            }
            if (trimmed.equals("money")) {
                return GameScreen2.gold;
            }
            if (trimmed.equals("fight")) {
                return GameScreen2.fightFlag;
            }
            if (trimmed.equals("firstIn")) {
                return GameScreen2.firstIn;
            }
            System.out.println("get int value error !!!:   " + token);
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Evaluates expr as arithmetic and stores it in an array element or a named variable;
     * rollSpeed is stored as a byte, and an unknown plain name is ignored.
     */
    private void setVariable(String name, String expr) {
        String[] ref = parseArrayRef(name);
        int val = evalArith(expr);
        if (ref != null) {
            setArrayValue(ref, val);
            return;
        }
        if (name.equals("temp")) {
            ScriptVars.tempValue = val;
        } else if (name.equals("isHit")) {
            GameScreen2.hitFlag = val;
        } else if (name.equals("rollSpeed")) {
            GameMap.scrollSpeed = (byte) val;
        } else if (name.equals("isPeace")) {
            GameScreen2.peaceMode = val;
        } else if (name.equals("fight")) {
            GameScreen2.fightFlag = val;
        } else if (name.equals("firstIn")) {
            GameScreen2.firstIn = val;
        }
    }

    /**
     * Copies text outside angle brackets and replaces each <int name> with that value and each
     * <str key> with lookupString's text; other tags vanish. Example: Gold <int money> with 50
     * gold gives Gold 50.
     */
    private String expandTemplate(String template) {
        StringBuffer result = new StringBuffer();
        boolean inText = true;
        StringBuffer tagBuf = new StringBuffer();
        int i = 0;
        while (i < template.length()) {
            char ch = template.charAt(i);
            if (ch == '<') {
                inText = false;
            } else if (ch == '>') {
                inText = true;
                String[] tag = split(tagBuf.toString(), " ");
                if (tag[0].equals("int")) {
                    result.append(parseIntValue(tag[1]));
                } else if (tag[0].equals("str")) {
                    result.append(lookupString(tag[1]));
                }
                tagBuf = new StringBuffer();
            } else {
                if (inText) {
                    result.append(ch);
                } else {
                    tagBuf.append(ch);
                }
            }
            i++;
        }
        return result.toString();
    }
}
