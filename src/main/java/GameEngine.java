import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.media.*;
import javax.microedition.midlet.*;
import javax.microedition.rms.*;

// The engine: the static class behind GameLogic and MediaObject. Objects are MediaObjects whose
// type number selects their behaviour; their short and int fields live in typed arrays in slots.
public final class GameEngine {

    // ---- 10-objects
    // ---- object model: every object is a MediaObject whose type selects its layout.
    // Each type has one layout: the slot of its short[] fields and of its int[] fields (-1 = none),
    // recorded by initObject for the generic field accessors.
    static byte[] shortSlot = new byte[188];
    static byte[] intSlot = new byte[188];

    // The root view (type 4); published by initView before the root builds its scene.
    static MediaObject rootView;
    // The type-174 loader object: int 0 = random seed, slots[2] = audio registry (type 31),
    // slots[4] = Vector of deferred loads, slots[5] = the MIDlet (set at start-up).
    static MediaObject game = new MediaObject(174);
    static MediaObject loader = game;
    static MediaObject appRoot = game;
    // The resource library (type 2), opened on first use.
    static MediaObject context;

    static void initObject(short type, int nSlots, int nShorts, int shortAt, int nInts, int intAt, int nX, int xAt, MediaObject obj) {
        obj.type = type;
        obj.slots = new Object[nSlots];
        shortSlot[type] = (byte)shortAt;
        intSlot[type] = (byte)intAt;
        if (shortAt >= 0)
            obj.slots[shortAt] = new short[nShorts];
        if (intAt >= 0)
            obj.slots[intAt] = new int[nInts];
    }

    static int[] ints(MediaObject obj) {
        return (int[])obj.slots[intSlot[obj.type]];
    }

    static short[] shorts(MediaObject obj) {
        return (short[])obj.slots[shortSlot[obj.type]];
    }

    // Int field i of obj.
    static int getField(int i, MediaObject obj) {
        return ints(obj)[i];
    }

    static void setField(int i, int value, MediaObject obj) {
        ints(obj)[i] = value;
    }

    // Short field i of obj.
    static short readValue(int i, MediaObject obj) {
        return shorts(obj)[i];
    }

    static int readInt(int i, MediaObject obj) { return getField(i, obj); }
    static int getIntAt(int i, MediaObject obj) { return getField(i, obj); }
    static int getCounter(int i, MediaObject obj) { return getField(i, obj); }
    static int getValue(int i, MediaObject obj) { return getField(i, obj); }
    static int getVar(int i, MediaObject obj) { return getField(i, obj); }
    static void setProperty(int i, int value, MediaObject obj) { setField(i, value, obj); }
    static void setCounter(int i, int value, MediaObject obj) { setField(i, value, obj); }
    static void setInt(int i, int value, MediaObject obj) { setField(i, value, obj); }
    static void setIntAt(int i, int value, MediaObject obj) { setField(i, value, obj); }
    static void putInt(int i, int value, MediaObject obj) { setField(i, value, obj); }
    static void setAllRows(int i, int value, MediaObject obj) { setField(i, value, obj); }
    static short getHeight(int i, MediaObject obj) { return readValue(i, obj); }

    // ---- the objects the program hangs from
    static MediaObject getRoot() {
        return rootView;
    }

    static MediaObject getCurrent() { return getRoot(); }
    static MediaObject getGame() { return getRoot(); }
    static MediaObject acquireLock() { return getRoot(); }

    static MediaObject getContext() {
        if (context == null)
            context = new MediaObject(2);
        return context;
    }

    // The audio registry (type 31) puts itself in game slot 2 when built.
    static MediaObject getRegistry() {
        if (game.slots[2] == null)
            new MediaObject(31);
        return (MediaObject)game.slots[2];
    }

    // Exit: drop every cached resource record of the library and the library itself.
    static void shutdown(MediaObject ctx) {
        MediaObject[] leaves = (MediaObject[])ctx.slots[1];
        for (int i = 0; i < leaves.length; i++) {
            if (leaves[i] != null) {
                ((MediaObject)leaves[i].slots[1]).dispose();
                leaves[i] = null;
            }
        }
        if (ctx == context)
            context = null;
    }

    // ---- set-up of the object kinds
    // View set-up after initObject. The root (type 4) publishes itself before it builds its scene
    // and gets its task list (slot 8) and its key tables (slots 9, 10, 11). Dialog kinds take
    // their frame view from the shared dialog resource in slot 3, are ticked and shown on the root.
    static void initView(MediaObject obj) {
        switch (obj.type) {
            case 4:
                rootView = obj;
                obj.slots[8] = new MediaObject(56);
                obj.slots[9] = new short[26];
                obj.slots[10] = new short[26];
                obj.slots[11] = new short[2];
                GameLogic.markDirty(obj);
                return;
            case 76:
                GameLogic.markDirty(obj);
                return;
            default:
                obj.slots[7] = GameLogic.getObject(0, (MediaObject)((MediaObject)obj.slots[3]).slots[1]);
                GameLogic.registerTask(obj);
                GameLogic.setParent(getRoot(), obj);
        }
    }

    // Screen kinds built from (kind, resource key): int 0 = kind (the span type), int 1 = key.
    static void setSized(int kind, int key, MediaObject obj) {
        setField(0, kind, obj);
        setField(1, key, obj);
    }

    // Load step. A screen loads its resource: slot 3 = the leaf, slot 4 = its record (the
    // table getObject reads). The root switches the keys to game mode for a round.
    static void prepare(MediaObject obj) {
        if (obj == rootView) {
            GameLogic.swapMode(3, (MediaObject)((MediaObject)obj.slots[12]).slots[12]);
            return;
        }
        obj.slots[3] = GameLogic.createNode(getField(1, obj));
        obj.slots[4] = ((MediaObject)obj.slots[3]).slots[1];
    }

    // After a round: the keys go back to menu mode.
    static void resetCurrent(MediaObject root) {
        GameLogic.swapMode(2, (MediaObject)((MediaObject)root.slots[12]).slots[12]);
    }

    // Base step of the dispatch of screen kinds: root view and cursor from the record, then the
    // next entry as the screen's list (slot 11).
    static void initScreen(MediaObject obj) {
        GameLogic.linkSlots(obj);
        obj.slots[11] = GameLogic.getObject(-1, (MediaObject)obj.slots[4]);
    }

    // Dialog kinds: owner, key and value.
    static void initTriple(MediaObject owner, MediaObject key, MediaObject value, MediaObject obj) {
        obj.slots[0] = owner;
        obj.slots[1] = key;
        obj.slots[2] = value;
    }

    // Board kinds: the row (int 2) picks a row of stride entries in the level table after its
    // 4 header entries; it is kept inside the table.
    static void allocateFields(int stride, MediaObject obj) {
        MediaObject layout = (MediaObject)((MediaObject)obj.slots[13]).slots[1];
        int rows = (((Object[])layout.slots[4]).length - 4) / stride;
        int row = getField(2, obj);
        if (row >= rows)
            row = rows - 1;
        if (row < 0)
            row = 0;
        setField(2, row, obj);
    }

    // First step of every board's enterState: the state machine starts again from its first
    // state (slot 23) with no result and no piece.
    static void syncState(MediaObject obj) {
        obj.slots[7] = obj.slots[23];
        setField(4, 0, obj);
        setField(1, -1, obj);
        setField(5, -1, obj);
    }

    // The round (type 16) lends its board the channel table (type 165, slot 11) and the layer
    // group (type 74, slot 14).
    static void prepareChild(MediaObject ctrl, MediaObject child) {
        child.slots[4] = ctrl.slots[11];
        child.slots[8] = ctrl.slots[14];
    }

    // Last step of entering the round: it is ticked from the root's task list.
    static void checkState(MediaObject obj) {
        GameLogic.registerTask(obj);
    }

    // Exit of the end-of-turn state: with no result yet the next piece is spawned (state 3).
    static void endTurn(MediaObject screen) {
        if (getField(4, screen) == 0)
            GameLogic.advanceState((byte)3, screen);
    }

    static void setupList(MediaObject obj) {
        obj.slots[1] = new Vector(0, 32);
        setField(0, 0, obj);
    }

    // ---- release
    // A resource leaf (type 35) from createNode: its use count (low 14 bits of int 1) drops to 0.
    // Any other object: base teardown of a screen: view unlinked, resource leaf released.
    static void release(MediaObject obj) {
        if (obj.type == 35) {
            setField(1, setBits(getField(1, obj), 0, 0x3fff, 0), obj);
            return;
        }
        if (obj.slots[8] != null)
            GameLogic.setParent(null, (MediaObject)obj.slots[8]);
        obj.slots[8] = null;
        obj.slots[7] = null;
        if (obj.slots[3] != null)
            release((MediaObject)obj.slots[3]);
        obj.slots[3] = null;
        obj.slots[4] = null;
    }

    static void disposeObject(MediaObject obj) { release(obj); }

    // A leaf is alive while it is in use.
    static boolean isAlive(MediaObject obj) {
        return (getField(1, obj) & 0x3fff) != 0;
    }

    // Bank or builder filled: a resource leaf is released, a view is laid out again.
    static void finish(MediaObject obj) {
        if (obj.type == 35) {
            release(obj);
            return;
        }
        GameLogic.layoutBounds(obj);
    }

    // Dialog kinds: off the screen and the task list, shared dialog resource released.
    static void releaseNode(MediaObject obj) {
        GameLogic.setParent(null, obj);
        GameLogic.removeFromList(obj, (MediaObject)getRoot().slots[8]);
        obj.slots[7] = null;
        if (obj.slots[3] != null)
            release((MediaObject)obj.slots[3]);
        obj.slots[3] = null;
        obj.slots[0] = null;
        obj.slots[1] = null;
        obj.slots[2] = null;
    }

    // Board kinds: grid disposed, panel resource released, the parts lent by the round dropped.
    static void releaseObject(MediaObject obj) {
        if (obj.slots[27] != null)
            ((MediaObject)obj.slots[27]).dispose();
        if (obj.slots[13] != null)
            release((MediaObject)obj.slots[13]);
        obj.slots[13] = null;
        GameLogic.clearReferences(obj);
        obj.slots[4] = null;
        obj.slots[8] = null;
    }

    static void releaseBuffersAll(MediaObject obj) {
        for (int i = 0; i < obj.slots.length; i++) {
            if (obj.slots[i] instanceof Buffer || obj.slots[i] instanceof Buffer[])
                obj.slots[i] = null;
        }
    }

    // Type 185: its frame table and record.
    static void releaseHandle(MediaObject obj) {
        obj.slots[0] = null;
        obj.slots[3] = null;
    }

    // Type 124: the lower node (slot 34) leaves the view tree.
    static void releaseHold(MediaObject obj) {
        if (obj.slots[34] != null) {
            GameLogic.setParent(null, (MediaObject)obj.slots[34]);
            obj.slots[34] = null;
        }
    }

    // A cell pool gives back every cell it holds.
    static void releaseCells(MediaObject pool) {
        for (int i = 0; i < pool.slots.length; i++) {
            if (pool.slots[i] instanceof Cell[]) {
                Cell[] cells = (Cell[])pool.slots[i];
                for (int j = 0; j < cells.length; j++) {
                    if (cells[j] != null)
                        cells[j].release();
                    cells[j] = null;
                }
            }
        }
    }

    // Children of the round: the layer group (74) and the channel table (165) take their views
    // off the screen; the others are disposed.
    static void unload(MediaObject obj) {
        switch (obj.type) {
            case 74:
                unparentAll((MediaObject[])obj.slots[0]);
                return;
            case 165:
                unparentAll((MediaObject[])obj.slots[4]);
                unparentAll((MediaObject[])obj.slots[5]);
                return;
            default:
                obj.dispose();
        }
    }

    static void unparentAll(MediaObject[] views) {
        for (int i = 0; i < views.length; i++) {
            if (views[i] != null)
                GameLogic.setParent(null, views[i]);
        }
    }

    // ---- tree: views keep their parent in slot 1 and their children in a chain (head slot 4,
    // tail slot 3, next sibling in the child's slot 0). Other kinds are reached through the view
    // they show, as GameLogic.setParent forwards them.
    static MediaObject getOwner(MediaObject obj) {
        switch (obj.type) {
            case 4: case 15: case 33: case 43: case 76: case 81: case 96: case 97:
            case 100: case 101: case 103: case 145: case 147: case 158:
                return (MediaObject)obj.slots[1];
            case 47: case 55: case 106: case 107: case 162: case 176: case 178: case 180:
                return obj.slots[7] == null ? null : getOwner((MediaObject)obj.slots[7]);
            case 69:
                return obj.slots[4] == null ? null : getOwner((MediaObject)obj.slots[4]);
            case 129:
                return obj.slots[0] == null ? null : getOwner((MediaObject)obj.slots[0]);
            case 134:
                return obj.slots[3] == null ? null : getOwner((MediaObject)obj.slots[3]);
            default:
                return null;
        }
    }

    static boolean isHeld(MediaObject obj) {
        return getOwner(obj) != null;
    }

    static boolean matches(MediaObject a, MediaObject b) {
        return a == b;
    }

    // Is item on the owner chain that starts at list (the focused element)?
    static boolean contains(MediaObject list, MediaObject item) {
        for (MediaObject o = list; o != null; o = getOwner(o)) {
            if (o == item)
                return true;
        }
        return false;
    }

    // A view joins its parent's child chain at the tail. Any other owner shows the object on its
    // own view (slot 8).
    static void attach(MediaObject child, MediaObject parent) {
        switch (child.type) {
            case 4: case 15: case 33: case 43: case 76: case 81: case 96: case 97:
            case 100: case 101: case 103: case 145: case 147: case 158:
                child.slots[0] = null;
                if (parent.slots[4] == null)
                    parent.slots[4] = child;
                else
                    ((MediaObject)parent.slots[3]).slots[0] = child;
                parent.slots[3] = child;
                return;
            default:
                GameLogic.setParent((MediaObject)child.slots[8], parent);
        }
    }

    static void detach(MediaObject child, MediaObject parent) {
        unlink(child, parent);
    }

    static void unlink(MediaObject node, MediaObject parent) {
        MediaObject prev = null;
        MediaObject cur = (MediaObject)parent.slots[4];
        while (cur != null && cur != node) {
            prev = cur;
            cur = (MediaObject)cur.slots[0];
        }
        if (cur == null)
            return;
        if (prev == null)
            parent.slots[4] = node.slots[0];
        else
            prev.slots[0] = node.slots[0];
        if (parent.slots[3] == node)
            parent.slots[3] = prev;
        node.slots[0] = null;
    }

    // Type 131: the object it followed is let go.
    static void detachAll(MediaObject obj) {
        MediaObject old = (MediaObject)obj.slots[1];
        if (old != null && old.slots.length > 6 && old.slots[6] == obj)
            old.slots[6] = null;
        obj.slots[1] = null;
    }

    // Screen stack (head slot 2, tail slot 1, link through each entry's slot 1, count int 0):
    // the entry goes on top.
    static void addEntity(MediaObject entity, MediaObject stack) {
        entity.slots[1] = stack.slots[2];
        stack.slots[2] = entity;
        if (stack.slots[1] == null)
            stack.slots[1] = entity;
        setField(0, getField(0, stack) + 1, stack);
    }

    // Display host: a switch is already waiting in slot 2.
    static boolean isBusy(MediaObject host) {
        return host.slots[2] != null;
    }

    // Display host: child is shown in place of the current screen (slot 0).
    static void insertBefore(MediaObject child, MediaObject current, MediaObject host) {
        if (current != null)
            GameLogic.setParent(null, current);
        host.slots[0] = child;
        GameLogic.setParent(getRoot(), child);
    }

    // Lists (type 147 and the like): items in slot 6.
    static MediaObject getChild(int i, MediaObject list) {
        return ((MediaObject[])list.slots[6])[i];
    }

    static void setItemCount(int n, MediaObject list) {
        setField(1, n, list);
    }

    // Type 32 lists: the holder (slot 0) keeps the first piece; pieces chain through next.
    static Piece firstPiece(MediaObject holder) {
        return (Piece)holder.slots[0];
    }

    static void clearList(MediaObject list) {
        ((MediaObject)list.slots[0]).slots[0] = null;
    }

    static ListNode firstNode(ListHead list) {
        return list.head;
    }

    // Appended, so the first node added stays first (the pivot).
    static void addNode(ListNode node, ListHead list) {
        node.next = null;
        if (list.head == null) {
            list.head = node;
            return;
        }
        ListNode last = list.head;
        while (last.next != null)
            last = last.next;
        last.next = node;
    }

    static void unlink(ListNode node, ListHead list) {
        if (list.head == node) {
            list.head = node.next;
        } else {
            ListNode prev = list.head;
            while (prev != null && prev.next != node)
                prev = prev.next;
            if (prev != null)
                prev.next = node.next;
        }
        node.next = null;
    }

    static void applyNode(int value, ListNode node, MediaObject item) {
        node.value = value != 0 ? item : null;
    }

    // The objects saved in the record stores (type 36): progress and options.
    static MediaObject[] getChildren(MediaObject obj) {
        MediaObject scene = (MediaObject)getRoot().slots[12];
        return new MediaObject[] { (MediaObject)scene.slots[9], (MediaObject)scene.slots[21] };
    }

    // Type 175 holds a list of count entries: ids in slot 7, values in slot 8, mode in short 3,
    // count in int 0, current entry in int 1.
    static void beginList(byte mode, int count, MediaObject obj) {
        obj.slots[7] = new int[count];
        obj.slots[8] = new int[count];
        shorts(obj)[3] = mode;
        setField(0, count, obj);
        setField(1, -1, obj);
    }

    // Index of a slot value in the board's byte table (slot 33), or -1.
    static int indexOf(int value, MediaObject obj) {
        byte[] table = (byte[])obj.slots[33];
        for (int i = 0; i < table.length; i++) {
            if (table[i] == value)
                return i;
        }
        return -1;
    }

    // Entry i of the type-108 group table (its resource record).
    static int getCount(int i, MediaObject obj) {
        return GameLogic.getIntValue(i, (MediaObject)((MediaObject)obj.slots[0]).slots[1]);
    }

    // Type 65: its view.
    static MediaObject nodeOf(MediaObject obj) {
        return (MediaObject)obj.slots[4];
    }

    // Type 68 track: int 1 is the signed rate.
    static int peekValue(MediaObject obj) {
        return getField(1, obj);
    }

    // Type 28: its data length.
    static int dataLength(MediaObject obj) {
        return getField(0, obj);
    }

    // ---- bits
    static int extractBits(int v, int mask, int shift) {
        return (v & mask) >>> shift;
    }

    static int setBits(int v, int f, int mask, int shift) {
        return (v & ~mask) | ((f << shift) & mask);
    }

    static int addBits(int v, int add, int mask, int shift) {
        return setBits(v, extractBits(v, mask, shift) + add, mask, shift);
    }

    // ---- type links: type -> parent type, -1 at the top (GameLogic.isAncestor walks it).
    static short[] links = {
        -1, -1, -1, -1, 76, -1, -1, 157, -1, -1, -1, -1, -1, -1, -1, 145, 23, -1, -1, -1, 8, 23, -1,
        -1, 23, -1, 8, 8, -1, -1, -1, -1, -1, 145, -1, -1, -1, 8, -1, 8, -1, -1, 38, 145, -1, -1,
        -1, 178, -1, -1, 59, 184, 184, -1, -1, 178, 68, 38, -1, 23, 59, -1, -1, -1, -1, -1, -1, 163,
        -1, -1, -1, 184, -1, 23, -1, 8, 145, 12, 8, 23, -1, 145, 23, -1, 23, -1, 152, -1, 23, -1,
        -1, -1, -1, 184, -1, -1, 145, 145, -1, -1, 145, 145, -1, 145, 59, 38, 178, 178, -1, -1, -1,
        23, -1, 23, 184, -1, -1, 23, 8, 8, -1, -1, 8, -1, 27, -1, 184, 8, 38, -1, -1, 184, -1, -1,
        -1, 8, 152, -1, -1, 184, -1, 38, 23, 82, -1, -1, -1, 33, -1, -1, 23, -1, -1, 184, 184, -1,
        -1, -1, 145, -1, 184, -1, 178, 23, -1, -1, -1, -1, 38, 23, -1, 23, -1, 23, -1, -1, 178, -1,
        130, -1, 178, 157, -1, 8, -1, -1, -1, -1
    };

    // ---- random numbers, seeded from game's int 0 (the clock when the root was built)
    static Random random;

    static int nextRandom(boolean signed) {
        if (random == null)
            random = new Random(getField(0, game));
        int r = random.nextInt();
        return signed ? r : r >>> 1;
    }

    // A value in [lo, hi].
    static short randomBetween(short lo, short hi) {
        return (short)(lo + nextRandom(false) % (hi - lo + 1));
    }

    // ---- misc
    // Index of val in the type-10 state list, or -1.
    static int findState(short val, MediaObject obj) {
        short[] states = (short[])obj.slots[0];
        for (int i = 0; i < states.length; i++) {
            if (states[i] == val)
                return i;
        }
        return -1;
    }

    // The library (type 2) has a cached entry for this key.
    static boolean isMarked(int key, MediaObject ctx) {
        return ((MediaObject[])ctx.slots[1])[extractBits(key, 0x7fff, 0)] != null;
    }

    // The cached record for this key is dropped, so its next request loads it again.
    static void refreshEntry(int key, MediaObject ctx) {
        MediaObject leaf = ((MediaObject[])ctx.slots[1])[extractBits(key, 0x7fff, 0)];
        if (leaf != null)
            ((MediaObject)leaf.slots[1]).dispose();
    }

    // A board row (type 167) with no cell in any of its 10 columns.
    static boolean isFreeSlot(MediaObject row) {
        ListNode[] cells = (ListNode[])row.slots[0];
        for (int i = 0; i < 10; i++) {
            if (cells[i] != null)
                return false;
        }
        return true;
    }

    // Sound is switched on (scene slot 15, height).
    static boolean isAvailable() {
        return ((MediaObject)((MediaObject)getRoot().slots[12]).slots[15]).height != 0;
    }

    // A goal-reached flag in short 0 (boards, progress).
    static boolean isFinished(MediaObject obj) {
        return shorts(obj)[0] != 0;
    }

    // Event e goes to the object's channel table: the round keeps it in slot 10, boards in
    // slot 3.
    static void postMessage(byte e, MediaObject obj) {
        GameLogic.setValue(e, (MediaObject)obj.slots[obj.type == 16 ? 10 : 3]);
    }

    static void reset(int code, MediaObject obj) {
        obj.status = (short)code;
    }

    // Type 161: entry n of its table is marked.
    static void setCell(int n, MediaObject obj) {
        ((int[])obj.slots[1])[n] = 1;
    }

    // Key table (resource record at slot 1) of rows (a, b, c, value): index of the value.
    static int keyFor(int a, int b, int c, MediaObject obj) {
        Object[] table = (Object[])((MediaObject)obj.slots[1]).slots[4];
        for (int i = 0; i + 3 < table.length; i += 4) {
            if (((Integer)table[i]).intValue() == a && ((Integer)table[i + 1]).intValue() == b
                    && ((Integer)table[i + 2]).intValue() == c)
                return i + 3;
        }
        return -1;
    }

    // ---- 20-resources
    // ---- resources: the library streams, the tables behind createNode, and text Buffers.
    // The layout of the data is described in /work/ge/FORMAT.md.

    // When set, the collector runs before each resource load.
    static boolean forceGc;

    // Locale code found for the device, 0 until getLocale has looked it up.
    static short cachedLocale;

    // Constant Buffers of the format, by id: the folder of the library chunks and the separator
    // before the chunk number.
    static Buffer getBuffer(byte id) {
        switch (id) {
            case 47:
                return new Buffer("/res/");
            default:
                return new Buffer("-");
        }
    }

    // ---- stream reads. GameLogic.readInt and readByte do ints and bytes; these build on them.
    static short readShort(MediaObject src) {
        int hi = GameLogic.readByte(src);
        return (short)((hi << 8) | (GameLogic.readByte(src) & 0xFF));
    }

    // One byte; only 1 is true.
    static boolean readBoolean(MediaObject src) {
        return GameLogic.readByte(src) == 1;
    }

    static byte[] readBytes(int n, MediaObject src) {
        byte[] bytes = new byte[n];
        readBytes(bytes, 0, n, src);
        return bytes;
    }

    // Fills b[off..off+n). Type 172 reads through its stream (slot 2), type 28 copies from its
    // array at the cursor (int 1), and a chunked library stream (type 7) opens the next chunk
    // whenever the current one (int 2 of int 4 bytes read) is used up.
    static void readBytes(byte[] b, int off, int n, MediaObject src) {
        switch (src.type) {
            case 172:
                readBytes(b, off, n, (MediaObject)src.slots[2]);
                return;
            case 28: {
                int pos = getField(1, src);
                System.arraycopy((byte[])src.slots[1], pos, b, off, n);
                setField(1, pos + n, src);
                return;
            }
            default:
                while (n > 0) {
                    if (getField(2, src) >= getField(4, src)) {
                        closeStream(src);
                        openChunk(getField(0, src) + 1, src);
                    }
                    int got = getField(4, src) - getField(2, src);
                    if (got > n)
                        got = n;
                    try {
                        got = ((InputStream)src.slots[3]).read(b, off, got);
                    } catch (IOException e) {
                        got = -1;
                    }
                    if (got < 0)
                        return;
                    setField(2, getField(2, src) + got, src);
                    off += got;
                    n -= got;
                }
        }
    }

    // Type 28: move the read cursor.
    static void rewind(int pos, MediaObject src) {
        setField(1, pos, src);
    }

    // Type 81: its three colour shorts.
    static void loadData(MediaObject src, short[] rgb) {
        for (int i = 0; i < 3; i++)
            rgb[i] = readShort(src);
    }

    // Types 12 and 77: base values [0..3] and deltas [4..7].
    static void loadInts(int[] values, MediaObject obj) {
        int[] all = new int[8];
        System.arraycopy(values, 0, all, 0, values.length);
        obj.slots[2] = all;
    }

    // Types 14 and 80: int count, then that many values into the Vector in slot 1.
    static void loadList(MediaObject src, MediaObject list) {
        int count = GameLogic.readInt(src);
        Vector items = (Vector)list.slots[1];
        items.removeAllElements();
        for (int i = 0; i < count; i++)
            items.addElement(readObject((byte)-1, true, false, src));
        setField(0, count, list);
    }

    // The node header: x, y, width, height.
    static void copyBase(MediaObject src, MediaObject node) {
        node.extent = readShort(src);
        node.top = readShort(src);
        node.left = readShort(src);
        node.height = readShort(src);
    }

    // One value: a tag byte, then its body (see FORMAT.md). code is the kind the caller expects;
    // the tag in the data decides.
    static Object readObject(byte code, boolean shared, boolean spare, MediaObject src) {
        byte tag = GameLogic.readByte(src);
        switch (tag) {
            case 1:
                return new Integer(GameLogic.readInt(src));
            case 2:
                return new Boolean(readBoolean(src));
            case 3:
                return readBytes(GameLogic.readInt(src), src);
            case 6:
                return GameLogic.readShorts(readShort(src), src);
            case 12: {
                byte[] text = new byte[readShort(src) + 1];
                readBytes(text, 0, text.length - 1, src);
                return new Buffer(text);
            }
            case 21:
                return new FrameTable(GameLogic.readShorts(readShort(src), src));
            case -19: {
                Picture picture = new Picture();
                int w = readShort(src);
                int h = readShort(src);
                byte[] png = readBytes(GameLogic.readInt(src), src);
                if (png.length == 0)
                    picture.image = Image.createRGBImage(new int[w * h], w, h, true);
                else
                    picture.image = Image.createImage(png, 0, png.length);
                picture.width = (short)picture.image.getWidth();
                picture.height = (short)picture.image.getHeight();
                return picture;
            }
            case -89: {
                MediaObject glyphs = new MediaObject(151);
                glyphs.slots[1] = GameLogic.readShorts(readShort(src), src);
                glyphs.slots[2] = new short[readShort(src)];
                return glyphs;
            }
            case -57: {
                MediaObject node = new MediaObject(readShort(src));
                node.load(src);
                return node;
            }
            case 30: {
                Cell cell = new Cell(GameLogic.readByte(src));
                copyBase(src, cell);
                cell.effects = (FrameTable)readObject((byte)21, true, false, src);
                cell.frame = readShort(src);
                return cell;
            }
            case 31: {
                MediaObject dep = ((MediaObject[])src.slots[3])[GameLogic.readByte(src)];
                return ((Object[])dep.slots[4])[readShort(src)];
            }
            case 34: {
                int k = GameLogic.readByte(src);
                Object value = readObject(code, shared, spare, src);
                ((Object[])src.slots[5])[k] = value;
                return value;
            }
            case 35:
                return ((Object[])src.slots[5])[GameLogic.readByte(src)];
            case 32:
                return new SpriteView();
            case 33:
                return new SpriteSheet();
            default:
                return null;
        }
    }

    // ---- library streams (type 7): chunk n of the path in slot 2 is slot 2's text plus n.
    static void openChunk(int n, MediaObject s) {
        Buffer path = openData(new Buffer(n).data, (Buffer)s.slots[2]);
        s.slots[3] = GameEngine.class.getResourceAsStream(new String(path.data, 0, GameLogic.byteLength(path.data)));
        setField(0, n, s);
        setField(2, 0, s);
        setField(4, n == 0 ? getField(3, s) : getField(1, s), s);
    }

    static void closeStream(MediaObject s) {
        try {
            ((InputStream)s.slots[3]).close();
        } catch (IOException e) {
        }
        s.slots[3] = null;
    }

    // Opens the (closed) stream at an offset counted from the start of chunk 0: chunk 0 holds
    // pos bytes (int 3), every later chunk max bytes (int 1).
    static void seek(int offset, MediaObject s) {
        int pos = getField(3, s);
        if (offset < pos) {
            openChunk(0, s);
        } else {
            openChunk(1 + (offset - pos) / getField(1, s), s);
            offset = (offset - pos) % getField(1, s);
        }
        readBytes(new byte[offset], 0, offset, s);
    }

    // Type 132: open the library named in slot 1 (slot 2) and read its directory of rows, an
    // offset and a length per row (slot 0).
    static void loadBuffer(MediaObject library) {
        MediaObject s = new MediaObject((Buffer)library.slots[1], 7);
        library.slots[2] = s;
        seek(8, s);
        int[] rows = new int[2 * GameLogic.readInt(s)];
        for (int i = 0; i < rows.length; i++)
            rows[i] = GameLogic.readInt(s);
        library.slots[0] = rows;
        closeStream(s);
    }

    // ---- the records (type 172) behind createNode: status 0 not loaded, 1 queued or loading,
    // 2 loaded. A record's table is slot 4; its dependency records are slot 3.
    // Loads the record's row now: its dependencies first, then the row's bytes into a type-28
    // buffer that the record reads through (slot 2) while the table is built; slot 5 holds the
    // row's marked values meanwhile.
    static void loadNow(MediaObject record) {
        ((Vector)game.slots[4]).removeElement(record);
        MediaObject[] deps = (MediaObject[])record.slots[3];
        for (int i = 0; i < deps.length; i++) {
            if (deps[i].status != 2)
                loadNow(deps[i]);
        }
        MediaObject library = (MediaObject)record.slots[1];
        int[] rows = (int[])library.slots[0];
        MediaObject s = (MediaObject)library.slots[2];
        int length = rows[2 * record.height + 1];
        seek(rows[2 * record.height], s);
        MediaObject bytes = new MediaObject(length, 28);
        readBytes((byte[])bytes.slots[1], 0, length, s);
        closeStream(s);
        record.slots[2] = bytes;
        Object[] table = new Object[readShort(record)];
        record.slots[5] = new Object[readShort(record)];
        for (int i = 0; i < table.length; i++)
            table[i] = readObject((byte)-1, true, false, record);
        record.slots[4] = table;
        record.slots[2] = null;
        record.slots[5] = null;
        record.status = 2;
    }

    // A record is loaded when its table is; a leaf (type 35) when its record and every record
    // it depends on are; any other holder when the leaf in its slot 1 is (or it holds none).
    static boolean isLoaded(MediaObject obj) {
        switch (obj.type) {
            case 172:
                return obj.status == 2;
            case 35:
                return isReady((MediaObject)obj.slots[1]);
            default:
                return obj.slots[1] == null || isLoaded((MediaObject)obj.slots[1]);
        }
    }

    static boolean isReady(MediaObject record) {
        MediaObject[] deps = (MediaObject[])record.slots[3];
        for (int i = 0; i < deps.length; i++) {
            if (!isReady(deps[i]))
                return false;
        }
        return record.status == 2;
    }

    static boolean isLoading(MediaObject record) {
        return record.status == 1;
    }

    static boolean isQueued(MediaObject record) {
        return ((Vector)game.slots[4]).contains(record);
    }

    // A cached leaf can serve again unless it is marked composite (0x4000: it or a dependency is
    // localized) and was built for another stamp than the current one (bits 16-23 of int 1).
    static boolean isReusable(MediaObject leaf) {
        int state = getField(1, leaf);
        return (state & 0x4000) == 0 || ((state >> 16) & 0xFF) == (currentStamp() & 0xFF);
    }

    // Drops the leaf cached for key from the manager (type 2) and unloads its record.
    static void sendCommand(int key, MediaObject manager) {
        MediaObject[] leaves = (MediaObject[])manager.slots[1];
        MediaObject leaf = leaves[key & 0x7FFF];
        if (leaf != null) {
            ((MediaObject)leaf.slots[1]).dispose();
            leaves[key & 0x7FFF] = null;
        }
    }

    // Type 181: a byte stream over the record store named by data: mode 0 reads the stored
    // record (size zero bytes when there is none), any other mode starts size empty bytes.
    static void initMedia(Buffer data, byte mode, int size, boolean spare, MediaObject s) {
        s.slots[2] = new Buffer(data);
        if (mode == 0)
            s.slots[1] = GameLogic.transferRecord(data, new byte[size], -1, false);
        else
            s.slots[1] = new byte[size];
        setField(0, ((byte[])s.slots[1]).length, s);
    }

    // ---- text Buffers (zero-terminated bytes, one per character)
    static Buffer toBuffer(String text) {
        return new Buffer(text);
    }

    // Appends the text in tail to buf in place and returns buf.
    static Buffer append(byte[] tail, Buffer buf) {
        int a = GameLogic.byteLength(buf.data);
        int b = GameLogic.byteLength(tail);
        byte[] data = new byte[a + b + 1];
        System.arraycopy(buf.data, 0, data, 0, a);
        System.arraycopy(tail, 0, data, a, b);
        buf.data = data;
        return buf;
    }

    // A new Buffer holding head followed by tail; head is left as it was.
    static Buffer openData(byte[] tail, Buffer head) {
        return append(tail, new Buffer(head));
    }

    static void copyBuffer(Buffer src, Buffer dst) {
        dst.data = new Buffer(src).data;
    }

    // True when the Buffer holds text (the caller splits it only then).
    static boolean isEmpty(Buffer text) {
        return text.data[0] != 0;
    }

    static byte[] getBytes(String text) {
        return text.getBytes();
    }

    // The application property of that name, or the name itself when the MIDlet has none.
    static String getString(String name) {
        String value = midlet.getAppProperty(name);
        return value != null ? value : name;
    }

    // The application property of that name; empty when there is none.
    static Buffer lookupProperty(Buffer name) {
        String value = midlet.getAppProperty(new String(name.data, 0, GameLogic.byteLength(name.data)));
        return new Buffer(value != null ? value : "");
    }

    // Parser (type 41): text in slot 2 from int 0, separator bytes in slot 1.
    static boolean isSeparator(byte b, MediaObject parser) {
        byte[] separators = ((Buffer)parser.slots[1]).data;
        for (int i = 0; separators[i] != 0; i++) {
            if (separators[i] == b)
                return true;
        }
        return false;
    }

    // The first n runs of non-separator bytes of the parser's text.
    static Buffer[] splitBuffers(MediaObject parser, int n, MediaObject holder) {
        Buffer text = (Buffer)parser.slots[2];
        Buffer[] parts = new Buffer[n];
        int i = getField(0, parser);
        for (int k = 0; k < n; k++) {
            while (isSeparator(text.data[i], parser))
                i++;
            int start = i;
            while (text.data[i] != 0 && !isSeparator(text.data[i], parser))
                i++;
            parts[k] = new Buffer(text, start, i - start);
        }
        return parts;
    }

    // Sets the text of a text node (type 43) and lays it out again.
    static void setText(Buffer text, MediaObject node) {
        node.slots[5] = text;
        ((int[])node.slots[3])[0] = GameLogic.byteLength(text.data);
        GameLogic.layoutText(node);
        GameLogic.markDirty(node);
    }

    // Sets the font (type 11) of a text node and lays it out again.
    static void attachObject(MediaObject font, MediaObject node) {
        node.slots[4] = font;
        GameLogic.layoutText(node);
        GameLogic.markDirty(node);
    }

    // Sets the text of the first text node in a box's subtree (children from slot 4, siblings
    // through slot 0).
    static void setCaption(MediaObject box, Buffer text) {
        MediaObject label = findText(box);
        if (label != null)
            setText(text, label);
    }

    static MediaObject findText(MediaObject node) {
        if (node.type == 43)
            return node;
        for (MediaObject child = (MediaObject)node.slots[4]; child != null; child = (MediaObject)child.slots[0]) {
            MediaObject label = findText(child);
            if (label != null)
                return label;
        }
        return null;
    }

    // ---- locales. A code is 3 + the index of the language in LANGUAGES; the library ships rows
    // for the codes in LOCALES (the same list as type 10). 1 = not known, 2 = ask the user.
    static final String LANGUAGES = "csdadeenesfifrhuitnlnoplptrusvtr";
    static final short[] LOCALES = {5, 6, 7, 9, 11};

    // The code of a locale text such as "en-GB" (its first two letters), or 1.
    static short parseLocale(Buffer text) {
        if (GameLogic.byteLength(text.data) < 2)
            return 1;
        String language = new String(text.data, 0, 2).toLowerCase();
        for (int i = 0; i < LANGUAGES.length(); i += 2) {
            if (LANGUAGES.startsWith(language, i))
                return (short)(3 + i / 2);
        }
        return 1;
    }

    // The code itself when the library has rows for it, else 1.
    static short normalizeLocale(short code) {
        for (int i = 0; i < LOCALES.length; i++) {
            if (LOCALES[i] == code)
                return code;
        }
        return 1;
    }

    // ---- 30-draw
    // ---- drawing. Views are drawn onto a graphics context: a type-1 object (a type no
    // constructor builds) whose slot 9 holds the Canvas's Graphics. Its top and left are the clip's
    // x and y, short 0 the clip's width and extent its height; shorts 1 and 2 are the translation
    // added to every position drawn; status is 1 while a draw lies wholly inside the clip.
    static MediaObject gfx;

    // Rectangles of the screen that changed since the last repaint (GameLogic.packRectangle): up to
    // three, x in slots[5], y in slots[6], width in slots[7], height in slots[4], areas in
    // slots[2]; int 1 is the waste allowed when two are merged, int 2 the count.
    static MediaObject dirtyRegion = newRegion();

    static MediaObject newRegion() {
        MediaObject region = new MediaObject(new int[3], 12);
        for (int i = 4; i < 8; i++)
            region.slots[i] = new short[3];
        setField(1, 1024, region);
        return region;
    }

    // The Canvas's paint: g becomes the context's Graphics and its clip the context's clip, the
    // clip is cleared and the root view is drawn.
    public static void paintRoot(Graphics g) {
        if (gfx == null) {
            gfx = new MediaObject();
            initObject((short)1, 10, 3, 2, 0, -1, 0, -1, gfx);
        }
        gfx.slots[9] = g;
        GameLogic.setShortValue(1, (short)0, gfx);
        GameLogic.setShortValue(2, (short)0, gfx);
        gfx.status = 0;
        setClip((short)g.getClipX(), (short)g.getClipY(), (short)g.getClipWidth(), (short)g.getClipHeight(), gfx);
        g.setColor(0);
        g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        getRoot().draw(gfx);
    }

    // Asks the Canvas to repaint the changed rectangles and forgets them. The root view covers the
    // Canvas; when their sizes differ the root takes the Canvas's size, which marks it all.
    public static void repaintRegions(Canvas canvas) {
        MediaObject root = getRoot();
        if (root.left != canvas.getWidth() || root.height != canvas.getHeight())
            GameLogic.setBounds((short)0, (short)0, (short)canvas.getWidth(), (short)canvas.getHeight(), root);
        MediaObject region = dirtyRegion;
        for (int i = 0; i < getField(2, region); i++) {
            canvas.repaint(((short[])region.slots[5])[i], ((short[])region.slots[6])[i],
                    ((short[])region.slots[7])[i], ((short[])region.slots[4])[i]);
        }
        setField(2, 0, region);
    }

    // Sets the target's clip from translated coordinates: the translation is added, the result
    // stored where draw reads it back, and the Graphics clipped to it.
    static void setClip(short x, short y, short width, short height, MediaObject target) {
        target.top = (short)(x + readValue(1, target));
        target.left = (short)(y + readValue(2, target));
        GameLogic.setShortValue(0, width, target);
        target.extent = height;
        GameLogic.setClip(target.top, target.left, width, height, target);
    }

    // Moves an origin by (dx, dy): the context's translation, or a view's content origin (shorts
    // 2 and 3), which keeps the content in place on the screen while the view moves.
    static void drawAt(short dx, short dy, MediaObject target) {
        switch (target.type) {
            case 1:
                GameLogic.setShortValue(1, (short)(readValue(1, target) + dx), target);
                GameLogic.setShortValue(2, (short)(readValue(2, target) + dy), target);
                return;
            default:
                GameLogic.setTableEntry(2, (short)(GameLogic.getShortAt(2, target) + dx), target);
                GameLogic.setTableEntry(3, (short)(GameLogic.getShortAt(3, target) + dy), target);
                return;
        }
    }

    // Fills a rectangle with the colour (red, green, blue), cut to the target's clip.
    static void drawRange(short x, short y, short width, short height, short red, short green, short blue, MediaObject target) {
        int left = x + readValue(1, target);
        int top = y + readValue(2, target);
        int right = left + width;
        int bottom = top + height;
        if (left < target.top)
            left = target.top;
        if (top < target.left)
            top = target.left;
        if (right > target.top + readValue(0, target))
            right = target.top + readValue(0, target);
        if (bottom > target.left + target.extent)
            bottom = target.left + target.extent;
        if (right > left && bottom > top) {
            Graphics g = (Graphics)target.slots[9];
            g.setClip(left, top, right - left, bottom - top);
            g.setColor(red & 0xFF, green & 0xFF, blue & 0xFF);
            g.fillRect(left, top, right - left, bottom - top);
        }
    }

    // Draws piece i of a frame table (its picture's rectangle at src x, src y with width and
    // height, shorts 0 to 3 of entry i) with its top left at (x, y). Without a stretch flag the
    // piece keeps its own size on that axis; with one it is repeated to fill width or height.
    static void drawClipped(int piece, MediaObject target, short x, short y, short width, short height,
            boolean stretchX, boolean stretchY, FrameTable frames) {
        int e = piece << 3;
        short pieceWidth = frames.data[e + 2];
        short pieceHeight = frames.data[e + 3];
        if (!stretchX)
            width = pieceWidth;
        if (!stretchY)
            height = pieceHeight;
        if (pieceWidth <= 0 || pieceHeight <= 0)
            return;
        GameLogic.drawClipped(frames.picture, pieceWidth, pieceHeight, (short)0, (short)0, frames.data[e], frames.data[e + 1],
                pieceWidth, pieceHeight, x, y, width, height, target);
    }

    // Draws the shown children of a view, first child at the back.
    static void paintContent(MediaObject target, MediaObject view) {
        for (MediaObject child = (MediaObject)view.slots[4]; child != null; child = (MediaObject)child.slots[0]) {
            if (child.status == 0)
                continue;
            switch (child.type) {
                case 101:
                    // A bare 101 is an empty box; a Cell shows the current frame of its table.
                    if (child instanceof Cell)
                        drawCell((Cell)child, target);
                    break;
                default:
                    child.draw(target);
                    break;
            }
        }
    }

    // A Cell draws frame `frame` of its table at its position plus the frame's offsets (shorts 4
    // and 5), repeated to fill its width and height where those are set.
    static void drawCell(Cell cell, MediaObject target) {
        FrameTable frames = cell.effects;
        if (frames == null)
            return;
        int e = cell.frame << 3;
        drawClipped(cell.frame, target, (short)(cell.extent + frames.data[e + 4]), (short)(cell.top + frames.data[e + 5]),
                cell.left, cell.height, cell.left != 0, cell.height != 0, frames);
    }

    // ---- bounds. A view's x is extent, y top, width left and height height.
    static short getLeft(MediaObject view) {
        return view.extent;
    }

    static short getTop(MediaObject view) {
        return view.top;
    }

    static short getWidth(MediaObject view) {
        return view.left;
    }

    // Where a container's content ends downwards: the lowest bottom edge of its children.
    static short getBottom(MediaObject container) {
        int bottom = 0;
        for (MediaObject child = (MediaObject)container.slots[4]; child != null; child = (MediaObject)child.slots[0]) {
            if (child.top + child.height > bottom)
                bottom = child.top + child.height;
        }
        return (short)bottom;
    }

    static short[] makeRect(short x, short y, short width, short height) {
        short[] rect = new short[4];
        rect[0] = x;
        rect[1] = y;
        rect[2] = width;
        rect[3] = height;
        return rect;
    }

    // Writes a rectangle into an animation track's offsets, entries 4 to 7 of its int[] (slot 2).
    static void storeBounds(short x, short y, short width, short height, MediaObject track) {
        int[] values = (int[])track.slots[2];
        values[4] = x;
        values[5] = y;
        values[6] = width;
        values[7] = height;
    }

    static void setSize(short width, short height, MediaObject view) {
        GameLogic.setBounds(view.extent, view.top, width, height, view);
    }

    // After a view moved or changed size: a list scrolls again so that its selection stays in view.
    static void updateBounds(MediaObject view) {
        switch (view.type) {
            case 33:
            case 147:
                if (view.slots[9] != null)
                    GameLogic.layoutChildren(view);
                return;
            default:
                return;
        }
    }

    // Marks the view's rectangle for repainting.
    static void refresh(MediaObject view) {
        GameLogic.layoutBounds(view);
    }

    // ---- shown and hidden. A view is shown while its status is not 0 (view constructors set
    // it); the root (type 4) is always shown, its status being the scene's active flag
    // (GameLogic.setActive). Holders of a view pass the call on to the view they hold, as
    // GameLogic.setParent does; the next-piece group (type 74) to each of its nine layers.
    static void setVisible(boolean shown, MediaObject obj) {
        switch (obj.type) {
            case 15:
            case 33:
            case 43:
            case 76:
            case 81:
            case 96:
            case 97:
            case 100:
            case 101:
            case 103:
            case 145:
            case 147:
            case 158:
                if ((obj.status != 0) != shown) {
                    obj.status = (short)(shown ? 1 : 0);
                    GameLogic.layoutBounds(obj);
                }
                return;
            case 47:
            case 55:
            case 86:
            case 106:
            case 107:
            case 136:
            case 152:
            case 162:
            case 176:
            case 178:
            case 180:
                setVisible(shown, (MediaObject)obj.slots[7]);
                return;
            case 69:
                setVisible(shown, (MediaObject)obj.slots[4]);
                return;
            case 134:
                setVisible(shown, (MediaObject)obj.slots[3]);
                return;
            case 74:
                for (int i = 0; i < 9; i++)
                    setVisible(shown, ((MediaObject[])obj.slots[0])[i]);
                return;
            default:
                obj.status = (short)(shown ? 1 : 0);
                return;
        }
    }

    static boolean isVisible(MediaObject obj) {
        switch (obj.type) {
            case 4:
                return true;
            case 47:
            case 55:
            case 86:
            case 106:
            case 107:
            case 136:
            case 152:
            case 162:
            case 176:
            case 178:
            case 180:
                return isVisible((MediaObject)obj.slots[7]);
            case 69:
                return isVisible((MediaObject)obj.slots[4]);
            case 134:
                return isVisible((MediaObject)obj.slots[3]);
            case 74:
                return isVisible(((MediaObject[])obj.slots[0])[0]);
            default:
                return obj.status != 0;
        }
    }

    // ---- scrolling: a view's content origin is its shorts 2 and 3.
    static void scrollBy(short dx, short dy, MediaObject view) {
        if (dx == 0 && dy == 0)
            return;
        GameLogic.setTableEntry(2, (short)(GameLogic.getShortAt(2, view) + dx), view);
        GameLogic.setTableEntry(3, (short)(GameLogic.getShortAt(3, view) + dy), view);
        GameLogic.layoutBounds(view);
    }

    static void resetScroll(MediaObject view) {
        GameLogic.setTableEntry(2, (short)0, view);
        GameLogic.setTableEntry(3, (short)0, view);
        GameLogic.layoutBounds(view);
    }

    // ---- frame tables: 8 shorts per entry (src x, src y, width, height, dx, dy, advance, code).
    // The height of entry i.
    static short getEntryValue(int i, FrameTable frames) {
        return frames.data[(i << 3) + 3];
    }

    // A nine-piece frame (type 97) keeps its table in slot 3 and the number of pieces in int 0.
    static void attachFrames(FrameTable frames, MediaObject frame) {
        frame.slots[3] = frames;
        setField(0, frames.data.length >> 3, frame);
    }

    // A colour box (type 81) takes its red, green and blue from the first three shorts.
    static void setRgb(short[] rgb, MediaObject box) {
        short[] colour = (short[])box.slots[2];
        colour[0] = rgb[0];
        colour[1] = rgb[1];
        colour[2] = rgb[2];
        GameLogic.layoutBounds(box);
    }

    // Row `row` of a packed value table is stored at 7 + row (GameLogic.writePixels).
    static int rowIndex(int row, short[] table) {
        return table[7 + row];
    }

    // Each character as two bytes, high byte first.
    static void writeChars(String text, byte[] out, int offset) {
        for (int i = 0; i < text.length(); i++) {
            out[offset + 2 * i] = (byte)(text.charAt(i) >> 8);
            out[offset + 2 * i + 1] = (byte)text.charAt(i);
        }
    }

    // Localized rows follow the row of their key, one per language: the offset is the index of
    // the language code in the language object (type 10, slots[0]).
    static int spriteOffset(short code, MediaObject languages) {
        short[] codes = (short[])languages.slots[0];
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == code)
                return i;
        }
        return 0;
    }

    // A Cell takes the size of its current frame (GameLogic.stepAnimation).
    static void moveCell(short width, short height, Cell cell) {
        GameLogic.layoutBounds(cell);
        cell.left = width;
        cell.height = height;
        GameLogic.layoutBounds(cell);
    }
}
