import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.media.*;
import javax.microedition.midlet.*;
import javax.microedition.rms.*;

// The engine: the static class behind GameLogic and MediaObject. Objects are MediaObjects whose
// type number selects their behaviour; their short and int fields live in typed arrays in slots.
public final class GameEngine {

    // ---- object model: every object is a MediaObject whose type selects its layout.
    // Each type has one layout: the slot of its short[] fields and of its int[] fields (-1 = none),
    // recorded by initObject for the generic field accessors.
    static byte[] shortSlot = new byte[188];
    static byte[] intSlot = new byte[188];

    // The root view (type 4); published by initView before the root builds its scene.
    static MediaObject rootView;
    // The type-174 loader object: int 0 = random seed, slots[2] = audio registry (type 31),
    // slots[4] = Vector of deferred loads, slots[5] = the MIDlet (set at start-up).
    static MediaObject loader = new MediaObject(174);
    // The resource library (type 2), opened on first use.
    static MediaObject context;

    static void initObject(short type, int nSlots, int nShorts, int shortAt, int nInts, int intAt, int nX, int xAt, MediaObject obj) {
        obj.type = type;
        // at least 8 slots: GameLogic.setParent reads slot 7 of any kind it does not know (the
        // sound channel, type 0, when a round is released)
        obj.slots = new Object[nSlots < 8 ? 8 : nSlots];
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

    // ---- the objects the program hangs from
    static MediaObject getRoot() {
        return rootView;
    }

    static MediaObject getContext() {
        if (context == null)
            context = new MediaObject(2);
        return context;
    }

    // The audio registry (type 31) puts itself in the loader's slot 2 when built.
    static MediaObject getRegistry() {
        if (loader.slots[2] == null)
            new MediaObject(31);
        return (MediaObject)loader.slots[2];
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
                // the overlay's panel (slot 8, hidden when it closes) is its view, which all
                // overlays share: it shows again as each one opens
                obj.slots[7] = GameLogic.getObject(0, (MediaObject)((MediaObject)obj.slots[3]).slots[1]);
                obj.slots[8] = obj.slots[7];
                setVisible(true, (MediaObject)obj.slots[7]);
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
    // table getObject reads). The root switches the keys to game mode (2) for a round.
    static void prepare(MediaObject obj) {
        if (obj == rootView) {
            GameLogic.swapMode(2, (MediaObject)((MediaObject)obj.slots[12]).slots[12]);
            return;
        }
        obj.slots[3] = GameLogic.createNode(getField(1, obj));
        obj.slots[4] = ((MediaObject)obj.slots[3]).slots[1];
    }

    // After a round: the keys go back to menu mode (3: '2' '8' '4' '6' move, '5' and FIRE are 5).
    static void resetCurrent(MediaObject root) {
        GameLogic.swapMode(3, (MediaObject)((MediaObject)root.slots[12]).slots[12]);
    }

    // Base step of the dispatch of screen kinds: root view and cursor from the record, then the
    // next entry as the screen's list (slot 11).
    static void initScreen(MediaObject obj) {
        GameLogic.linkSlots(obj);
        obj.slots[11] = GameLogic.getObject(-1, (MediaObject)obj.slots[4]);
    }

    // Result overlays (178 and the like; their ints are in slot 0): the round they show on in
    // slot 2 (GameLogic.closeOverlay), its soft keys in slots 6 and 5.
    static void initTriple(MediaObject owner, MediaObject leftKey, MediaObject rightKey, MediaObject obj) {
        obj.slots[2] = owner;
        obj.slots[6] = leftKey;
        obj.slots[5] = rightKey;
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
        // the last four entries of a row are common to all kinds: the time limit (int 23) and the
        // lines goal (int 9) first; the kind's own fields, read after this, come before them
        setField(23, GameLogic.getInt(4 + stride * row + stride - 4, layout), obj);
        setField(9, GameLogic.getInt(4 + stride * row + stride - 3, layout), obj);
    }

    // First step of every board's enterState: the state machine starts again from its first
    // state (slot 23) with no result and no piece.
    static void syncState(MediaObject obj) {
        if (!GameLogic.isAncestor(obj.type, (short)8))
            return;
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
        // its clock (type 152, slot 27) shows the time left in the text of its first view
        MediaObject clock = (MediaObject)obj.slots[27];
        clock.slots[9] = GameLogic.nodeAt(0, (MediaObject)clock.slots[8]);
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
        // it is no longer ticked
        GameLogic.removeFromList(obj, (MediaObject)getRoot().slots[8]);
        if (obj.slots[8] != null)
            GameLogic.setParent(null, (MediaObject)obj.slots[8]);
        obj.slots[8] = null;
        obj.slots[7] = null;
        if (obj.slots[3] != null)
            release((MediaObject)obj.slots[3]);
        obj.slots[3] = null;
        obj.slots[4] = null;
    }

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
        GameLogic.invalidate(obj);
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

    // Display host: child waits (slot 2) to be shown in place of the current screen (slot 0);
    // the main loop switches at its next frame.
    static void insertBefore(MediaObject child, MediaObject current, MediaObject host) {
        host.slots[2] = child;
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

    // The list is emptied; its pieces' blocks leave the view (a board left with a piece falling
    // leaves nothing behind on the layers the next board shows).
    static void clearList(MediaObject list) {
        MediaObject holder = (MediaObject)list.slots[0];
        for (Object p = holder.slots[0]; p instanceof Piece; p = ((Piece)p).next)
            for (ListNode node = ((Piece)p).head.head; node != null; node = node.next)
                node.cell.release();
        holder.slots[0] = null;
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

    // The objects saved in the record stores (type 36): progress and options.
    static MediaObject[] storedObjects(MediaObject obj) {
        MediaObject scene = (MediaObject)getRoot().slots[12];
        return new MediaObject[] { (MediaObject)scene.slots[9], (MediaObject)scene.slots[21] };
    }

    // Type 175 holds a list of count entries: ids in slot 7, values in slot 8, played flags in
    // slot 4, mode in short 3, count in int 4, current entry in int 1.
    static void beginList(byte mode, int count, MediaObject obj) {
        obj.slots[7] = new int[count];
        obj.slots[8] = new int[count];
        obj.slots[4] = new boolean[count];
        shorts(obj)[3] = mode;
        setField(4, count, obj);
        setField(1, 0, obj);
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
        return GameLogic.getInt(i, (MediaObject)((MediaObject)obj.slots[0]).slots[1]);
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

    // ---- random numbers, seeded from the loader's int 0 (the clock when the root was built)
    static Random random;

    static int nextRandom(boolean signed) {
        if (random == null)
            random = new Random(getField(0, loader));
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
    static boolean isRowEmpty(MediaObject row) {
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

    // ---- resources: the library streams, the tables behind createNode, and text Buffers.
    // The layout of the data is described at the top of tools/gamelib.py.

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

    // One value: a tag byte, then its body (see tools/gamelib.py). code is the kind the caller
    // expects; the tag in the data decides.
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
            case 21: {
                short[] frames = GameLogic.readShorts(readShort(src), src);
                return new FrameTable(frames, (Picture)readObject((byte)-19, true, false, src));
            }
            case -19: {
                Picture picture = new Picture();
                int w = readShort(src);
                int h = readShort(src);
                byte[] png = readBytes(GameLogic.readInt(src), src);
                picture.data = png;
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
        Buffer path = concat(new Buffer(n).data, (Buffer)s.slots[2]);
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
        ((Vector)loader.slots[4]).removeElement(record);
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
        return ((Vector)loader.slots[4]).contains(record);
    }

    // A cached leaf can serve again unless it is marked composite (0x4000: it or a dependency is
    // localized) and was built for another stamp than the current one (bits 16-23 of int 1).
    static boolean isReusable(MediaObject leaf) {
        int state = getField(1, leaf);
        return (state & 0x4000) == 0 || ((state >> 16) & 0xFF) == (currentStamp() & 0xFF);
    }

    // Drops the leaf cached for key from the manager (type 2) and unloads its record.
    static void dropCached(int key, MediaObject manager) {
        MediaObject[] leaves = (MediaObject[])manager.slots[1];
        MediaObject leaf = leaves[key & 0x7FFF];
        if (leaf != null) {
            ((MediaObject)leaf.slots[1]).dispose();
            leaves[key & 0x7FFF] = null;
        }
    }

    // A language (a locale code) is chosen on the language screen (GameLogic.handleScreenKey,
    // type 73): the localized tables loaded in the one before (library slots 89-92) are dropped,
    // so that they load again in the new one.
    static void applyLanguage(short language) {
        MediaObject manager = (MediaObject)((MediaObject)getRoot().slots[12]).slots[8];
        for (int slot = 89; slot <= 92; slot++)
            dropCached(slot, manager);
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
    static Buffer concat(byte[] tail, Buffer head) {
        return append(tail, new Buffer(head));
    }

    static void copyBuffer(Buffer src, Buffer dst) {
        dst.data = new Buffer(src).data;
    }

    // True when the Buffer holds text (the caller splits it only then).
    static boolean hasText(Buffer text) {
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

    // Sets the text of a text node (type 43), lays it out again and marks it for repainting.
    static void setText(Buffer text, MediaObject node) {
        // a soft key (type 129) shows the text on its button's label
        if (node.type == 129) {
            setText(text, (MediaObject)((MediaObject)node.slots[0]).slots[5]);
            return;
        }
        node.slots[5] = text;
        ((int[])node.slots[3])[0] = GameLogic.byteLength(text.data);
        GameLogic.layoutText(node);
        GameLogic.markDirty(node);
        GameLogic.invalidate(node);
    }

    // Sets the font (type 11) of a text node and lays it out again.
    static void setFont(MediaObject font, MediaObject node) {
        node.slots[4] = font;
        GameLogic.layoutText(node);
        GameLogic.markDirty(node);
    }

    // Sets the text of the first text node in a box's subtree, leaving its buttons (type 96)
    // alone (a container's children run from its slot 4 through each child's slot 0).
    static void setCaption(MediaObject box, Buffer text) {
        MediaObject label = findText(box);
        if (label != null)
            setText(text, label);
    }

    static MediaObject findText(MediaObject node) {
        switch (node.type) {
            case 43:
                return node;
            case 4: case 15: case 33: case 76: case 103: case 145: case 147: case 158:
                for (MediaObject child = (MediaObject)node.slots[4]; child != null; child = (MediaObject)child.slots[0]) {
                    MediaObject label = findText(child);
                    if (label != null)
                        return label;
                }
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
    static void translate(short dx, short dy, MediaObject target) {
        switch (target.type) {
            case 1:
                GameLogic.setShortValue(1, (short)(readValue(1, target) + dx), target);
                GameLogic.setShortValue(2, (short)(readValue(2, target) + dy), target);
                return;
            default:
                GameLogic.setShortValue(2, (short)(GameLogic.getShortAt(2, target) + dx), target);
                GameLogic.setShortValue(3, (short)(GameLogic.getShortAt(3, target) + dy), target);
                return;
        }
    }

    // Fills a rectangle with the colour (red, green, blue), cut to the target's clip.
    static void fillRect(short x, short y, short width, short height, short red, short green, short blue, MediaObject target) {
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
    // piece keeps its own size on that axis; with one it is repeated to fill width or height. A
    // table without a picture shows nothing.
    static void drawClipped(int piece, MediaObject target, short x, short y, short width, short height,
            boolean stretchX, boolean stretchY, FrameTable frames) {
        if (frames.picture == null)
            return;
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

    // ---- shown and hidden. A view is shown while its status is not 0 (view constructors set
    // it); the root (type 4) is always shown, its status being the scene's active flag
    // (GameLogic.setActive). Holders of a view pass the call on to the view they hold, as
    // GameLogic.setParent does (a soft key, type 129, to the item in its slot 0); the layer group
    // (type 74) to each of its nine layers.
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
                    GameLogic.invalidate(obj);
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
            case 129:
                if (obj.slots[0] != null)
                    setVisible(shown, (MediaObject)obj.slots[0]);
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
            case 129:
                return obj.slots[0] != null && isVisible((MediaObject)obj.slots[0]);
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
        GameLogic.setShortValue(2, (short)(GameLogic.getShortAt(2, view) + dx), view);
        GameLogic.setShortValue(3, (short)(GameLogic.getShortAt(3, view) + dy), view);
        GameLogic.invalidate(view);
    }

    static void resetScroll(MediaObject view) {
        GameLogic.setShortValue(2, (short)0, view);
        GameLogic.setShortValue(3, (short)0, view);
        GameLogic.invalidate(view);
    }

    // ---- frame tables: 8 shorts per entry (src x, src y, width, height, dx, dy, advance, code).
    // The height of entry i.
    static short entryHeight(int i, FrameTable frames) {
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
        GameLogic.invalidate(box);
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
    static int languageIndex(short code, MediaObject languages) {
        short[] codes = (short[])languages.slots[0];
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == code)
                return i;
        }
        return 0;
    }

    // A Cell takes the size of its current frame (GameLogic.stepAnimation).
    static void moveCell(short width, short height, Cell cell) {
        GameLogic.invalidate(cell);
        cell.left = width;
        cell.height = height;
        GameLogic.invalidate(cell);
    }

    // ---- text layout (GameLogic.layoutText). A font (type 11) holds its glyph table (type 151)
    // in slot 1, whose two header bytes (slot 0) are the line height and the gap below a line.
    // The gap below a line of the font.
    static int fontLineGap(MediaObject font) {
        return ((byte[])((MediaObject)font.slots[1]).slots[0])[1];
    }

    // The gap below a line of the text's font.
    static int lineGap(MediaObject text) {
        return fontLineGap((MediaObject)text.slots[4]);
    }

    // How a character takes part in line breaking: 0x10 ends the line (line feed, carriage
    // return, which are also places to break like a space), 8 is a place to break that adds no width at a line's end (space), 2 may start a
    // line. Characters without 2 (closing punctuation) stay on the line of the one before.
    static int charFlags(byte ch) {
        switch (ch) {
            case 0:
                return 0;
            case 10:
            case 13:
                return 0x10 | 8 | 2;
            case 32:
                return 8 | 2;
            case '.':
            case ',':
            case ':':
            case ';':
            case '!':
            case '?':
            case ')':
            case ']':
            case '}':
            case '%':
                return 0;
            default:
                return 2;
        }
    }

    // The line table (type 111) keeps three ints per line in slot 1: the first character, the
    // last character (GameLogic.setStep) and the width.
    static void initLine(MediaObject lines, int count) {
        int[] data = (int[])lines.slots[1];
        if (data.length < count * 3) {
            int[] grown = new int[count * 3 + GameLogic.getIntAt(0, lines)];
            System.arraycopy(data, 0, grown, 0, data.length);
            lines.slots[1] = grown;
        }
    }

    static void setLineStart(MediaObject lines, int line, int start) {
        ((int[])lines.slots[1])[line * 3] = start;
    }

    // The first character of a line.
    static int lineStart(MediaObject lines, int line) {
        return ((int[])lines.slots[1])[line * 3];
    }

    static void setLineWidth(MediaObject lines, int line, int width) {
        ((int[])lines.slots[1])[line * 3 + 2] = width;
    }

    // ---- lists and menus. A list (types 33 and 147) keeps its items in slots[6] (its int 1 is
    // how many, int 2 the selected one), its scroll indicators in slots[7] and slots[8] and the
    // view the items sit in in slots[9]. The focus is root.slots[6]; key events climb from it
    // through the owners (GameLogic.propagate).
    static MediaObject getContainer(MediaObject list) {
        return (MediaObject)list.slots[9];
    }

    // The last item, the one the list shows at the end of its scrolling.
    static MediaObject findEndTarget(MediaObject list) {
        return ((MediaObject[])list.slots[6])[GameLogic.getOtherIntAt(1, list) - 1];
    }

    // Selects item index of a list: it alone is highlighted.
    static void selectIndex(int index, boolean relink, MediaObject list) {
        for (int i = 0; i < GameLogic.getOtherIntAt(1, list); i++)
            setHighlight(false, true, ((MediaObject[])list.slots[6])[i]);
        GameLogic.selectItem(index, relink, true, true, list);
    }

    // A highlighted container shows its first child (the highlight drawn behind the rest), an
    // unhighlighted one hides it.
    static void setHighlight(boolean on, boolean instant, MediaObject view) {
        switch (view.type) {
            case 15:
            case 33:
            case 96:
            case 103:
            case 145:
            case 147:
            case 158:
                if (view.slots[4] != null)
                    setVisible(on, (MediaObject)view.slots[4]);
                return;
            default:
                return;
        }
    }

    // The selected item of a list: highlighted when asked to.
    static void setActive(boolean on, boolean highlight, boolean scroll, MediaObject item) {
        setHighlight(on && highlight, !scroll, item);
    }

    // Gives the focus back to a screen: to the selection of its list (slots[11]).
    static void activate(MediaObject screen) {
        GameLogic.relinkChildren((MediaObject)screen.slots[11], getRoot());
    }

    // Whether the sender is area or lies inside it.
    static boolean isInside(MediaObject sender, MediaObject area) {
        for (MediaObject o = sender; o != null; o = getOwner(o)) {
            if (o == area)
                return true;
        }
        return false;
    }

    // The first reaction to an event at one owner level: lists scroll and select
    // (GameLogic.handleEvent); a selectable menu item (type 96) is pressed by FIRE, '5' or the
    // left soft key (5 in menu key mode) while it has the focus, and sends its command (short 7)
    // when let go. On the custom screen (79) the left soft key (the root's key held, its int 1,
    // is 24) is Start (screenKey), not a press of the kind selected.
    static boolean handleAtLevel(MediaObject sender, int code, int value, MediaObject level) {
        switch (level.type) {
            case 33:
            case 147:
                return GameLogic.handleEvent(sender, code, value, level);
            case 96:
                if ((code == -120 || code == -119) && shown.type == 79 && GameLogic.getOtherIntAt(1, getRoot()) == 24)
                    return true;
                if ((code == -121 || code == -120 || code == -119) && value == 5
                        && GameLogic.getShortAt(4, level) != 0) {
                    GameLogic.setPressed(code != -121, level);
                    return true;
                }
                if (code == -125 && sender == level && value == 0 && GameLogic.getShortAt(7, level) != 0)
                    handleKey((byte)GameLogic.getShortAt(7, level));
                else if (code == -125 && sender == level && value == 0 && shown.type == 79)
                    chooseKind(level, shown);
                return false;
            default:
                return false;
        }
    }

    // A kind's button of the custom screen (79; the list's item i is kind i) is let go: the kind
    // is chosen or no longer, and the screen shows it (initDialog).
    static void chooseKind(MediaObject button, MediaObject screen) {
        MediaObject settings = (MediaObject)((MediaObject)getRoot().slots[12]).slots[10];
        for (int i = 0; i < 14; i++) {
            if (getChild(i, (MediaObject)screen.slots[11]) == button)
                setFlag(i, !hasFlag(i, settings), settings);
        }
        initDialog(screen);
    }

    // The second reaction: a key presses the selectable menu item among the level's children
    // whose hotkey (short 8) it is.
    static boolean pressHotkey(MediaObject sender, int code, int value, MediaObject level) {
        if (code != -121 && code != -120 && code != -119)
            return false;
        switch (level.type) {
            case 4:
            case 15:
            case 76:
            case 96:
            case 103:
            case 145:
            case 158:
                for (MediaObject child = (MediaObject)level.slots[4]; child != null; child = (MediaObject)child.slots[0]) {
                    if (child.type == 96 && child.status != 0 && GameLogic.getShortAt(4, child) != 0
                            && (byte)GameLogic.getShortAt(8, child) == value) {
                        GameLogic.setPressed(code != -121, child);
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    // A marker (the Cell a menu item shows as its second child) shows frame `state`.
    static void setMarker(int state, boolean instant, MediaObject marker) {
        GameLogic.stepAnimation(state, (Cell)marker);
    }

    // Restyles a menu item: the colour boxes (type 81) among its children take the style's colour.
    static void applyStyle(MediaObject item, MediaObject style) {
        for (MediaObject child = (MediaObject)item.slots[4]; child != null; child = (MediaObject)child.slots[0]) {
            if (child.type == 81)
                setRgb((short[])style.slots[2], child);
        }
    }

    // Codes that name no screen in GameLogic.createItem are commands, not screens, but for the
    // more-games list (84): its games are the names in MG_PRODUCTS, one per item of its list.
    static MediaObject createDefaultItem(int code, MediaObject navigator) {
        if (code != -18)
            return null;
        MediaObject screen = new MediaObject(11, 1409067, 84);
        String names = getString("MG_PRODUCTS") + ",";
        MediaObject[] games = new MediaObject[names.length()];
        int n = 0;
        for (int at = 0, end; (end = names.indexOf(',', at)) >= 0; at = end + 1) {
            games[n] = new MediaObject(83);
            games[n++].slots[1] = new Buffer(names.substring(at, end));
        }
        screen.slots[12] = games;
        setField(5, n, screen);
        return screen;
    }

    // A view coming on (the Canvas shown, or a wide message's decoration) is shown and repainted
    // whole; going off it is hidden. For the root that is the scene's active flag.
    static void onPowerOn(MediaObject view) {
        setVisible(true, view);
        GameLogic.invalidate(view);
    }

    static void onPowerOff(MediaObject view) {
        setVisible(false, view);
    }

    // The play settings (scene slot 10) keep one flag per kind in the bits of int 0.
    static void setFlag(int kind, boolean on, MediaObject settings) {
        if (on)
            setField(0, getField(0, settings) | (1 << kind), settings);
        else
            setField(0, getField(0, settings) & ~(1 << kind), settings);
    }

    // ---- effects: the frame tables of the round's cell effects are the entries of the shared
    // game resources (scene slot 18, slot 0), by effect id.
    static FrameTable getEffects(byte id) {
        MediaObject shared = (MediaObject)((MediaObject)getRoot().slots[12]).slots[18];
        return (FrameTable)GameLogic.getObject(id, (MediaObject)((MediaObject)shared.slots[0]).slots[1]);
    }

    // Gives a cell the effect `kind`: its frame table, shown from frame 0.
    static void fillCell(byte kind, FrameTable frames, Cell cell) {
        cell.kind = kind;
        cell.effects = frames;
        GameLogic.stepAnimation(0, cell);
    }

    // The same for the cell of a block.
    static void addEffect(byte kind, FrameTable frames, ListNode node) {
        fillCell(kind, frames, node.cell);
    }

    // ---- the round's stage (type 16, short 0): 3 while the pieces are played, 9 while paused,
    // 1 when play goes on, 6 in the pause menu, 7 before the first piece. The keys take their
    // game meanings only while playing; otherwise they work the menus (GameLogic.swapMode).
    // The round's soft keys (left slot 6, right slot 5) follow: in play the menu (15) and pause
    // (-11), paused resume (12) and back to the menu (-16); the pause screen (slot 15) goes when
    // play goes on.
    static void switchTo(byte stage, MediaObject round) {
        GameLogic.setShortAt(0, stage, round);
        if (stage == 3) {
            GameLogic.setMode(15, (MediaObject)round.slots[6]);
            GameLogic.setMode(-11, (MediaObject)round.slots[5]);
        } else if (stage == 9) {
            GameLogic.setMode(12, (MediaObject)round.slots[6]);
            GameLogic.setMode(-16, (MediaObject)round.slots[5]);
        } else if (round.slots[15] != null) {
            GameLogic.setParent(null, (MediaObject)round.slots[15]);
            round.slots[15] = null;
        }
        GameLogic.swapMode(stage == 3 ? 3 : 2, (MediaObject)((MediaObject)getRoot().slots[12]).slots[12]);
    }

    // ---- the schedule of challenges a round plays (on the progress, scene slot 9, after
    // beginList): challenge ids in slot 7, their variants in slot 8.
    static void setEntryId(int id, int n, MediaObject stats) {
        ((int[])stats.slots[7])[n] = id;
    }

    static void setEntryValue(int value, int n, MediaObject stats) {
        ((int[])stats.slots[8])[n] = value;
    }

    // The round mode of the play settings (scene slot 10): 0 one challenge, 1 random, 2 custom.
    static void selectMode(byte mode, MediaObject settings) {
        settings.left = mode;
    }

    // The challenge chosen on the challenge screen (type 88) is the whole schedule: its first
    // variant in the screen's table of challenges (type 108, slot 18). The progress keeps its
    // group and item (shorts 5 and 4) for commit, and starts it unretried (short 2).
    static void selectEntry(int group, int item, MediaObject screen) {
        MediaObject scene = (MediaObject)getRoot().slots[12];
        MediaObject stats = (MediaObject)scene.slots[9];
        MediaObject table = (MediaObject)screen.slots[18];
        shorts(stats)[5] = (short)group;
        shorts(stats)[4] = (short)item;
        shorts(stats)[2] = 0;
        beginList((byte)0, 1, stats);
        setEntryId(GameLogic.computeIndex(group, item, 0, table), 0, stats);
        setEntryValue(GameLogic.locateOffset(group, item, 0, table), 0, stats);
        selectMode((byte)0, (MediaObject)scene.slots[10]);
    }

    // A round's overlay (its slot 16) is answered: the option chosen (int 1; 3 = play again)
    // goes with it when it closes (GameLogic.closeOverlay).
    static void selectOption(int option, MediaObject overlay) {
        setField(1, option, overlay);
        GameLogic.closeOverlay(overlay);
    }

    // ---- the board: the well, its pieces and the play state machine of a board (mode) object.
    // The board (type 123, the mode's slot 27) has 40 rows (type 167), rows 20..39 on screen.
    // A row keeps the block of each column in slots[0] and the taken columns as bits of height;
    // board int 1 is the highest row in use (40 when empty). Landed pieces chain from the
    // type-125 object in board.slots[3], all others (falling, shadow, free) from the one in
    // board.slots[4]. A block is drawn 8 pixels per column and row from row 20 (syncNode).

    // The values of blocks (ListNode.value): a block of play, or garbage that holds nothing (byte
    // flag -2, GameLogic.isValid).
    static MediaObject solid = new MediaObject();
    static MediaObject hollow = new MediaObject();
    static {
        hollow.height = -2;
    }

    // Pieces by key (Piece.key), for the board whose pieces they are.
    static Piece[] pieces = new Piece[32];
    static int pieceCount;
    static MediaObject pieceBoard;

    // Block offsets from the pivot of the shapes GameLogic has no initShape for: I, L, O, T.
    static final byte[][] SHAPES = {
        { -1, 0, 1, 0, 2, 0 }, null, { -1, 0, 1, 0, 1, -1 }, { 1, 0, 0, -1, 1, -1 }, null, { -1, 0, 1, 0, 0, -1 }
    };
    // Wall kicks: (x, y) of rules 0..4 for rotations 0..3, y downwards; the kick from rotation a
    // to b is rule(a) - rule(b) (GameLogic.tryMove).
    static final short[] KICKS = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 1, 0, 1, 1, 0, -2, 1, -2,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, -1, 0, -1, 1, 0, -2, -1, -2
    };
    static final short[] I_KICKS = {
        0, 0, -1, 0, 2, 0, -1, 0, 2, 0,
        -1, 0, 0, 0, 0, 0, 0, -1, 0, 2,
        -1, -1, 1, -1, -2, -1, 1, 0, -2, 0,
        0, -1, 0, -1, 0, -1, 0, 1, 0, -2
    };
    static final short[] O_KICKS = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 1, 0, 1, 0, 1, 0, 1, 0, 1,
        -1, 1, -1, 1, -1, 1, -1, 1, -1, 1,
        -1, 0, -1, 0, -1, 0, -1, 0, -1, 0
    };

    // ---- pieces

    // A piece not in use from the board's pool, or a new one with its own key.
    static Piece takePiece(MediaObject board) {
        MediaObject pool = (MediaObject)((MediaObject)board.slots[4]).slots[0];
        Piece p = firstPiece(pool);
        while (p != null && p.active)
            p = p.next;
        if (p == null) {
            p = new Piece();
            if (board != pieceBoard) {
                pieceBoard = board;
                pieceCount = 0;
            }
            if (pieceCount == pieces.length) {
                Piece[] more = new Piece[pieceCount * 2];
                System.arraycopy(pieces, 0, more, 0, pieceCount);
                pieces = more;
            }
            p.key = pieceCount;
            pieces[pieceCount++] = p;
            p.next = firstPiece(pool);
            pool.slots[0] = p;
        }
        p.active = true;
        p.done = false;
        p.moved = false;
        p.matched = false;
        p.pending = false;
        p.flags = 0;
        p.level = 0;
        return p;
    }

    // A new piece of kind from the game's pool: a shape 0..6 of four blocks that turns, or a
    // single block of code kind that does not.
    static Piece obtainPiece(byte kind, MediaObject game) {
        MediaObject board = (MediaObject)game.slots[27];
        Piece p = takePiece(board);
        p.kind = kind;
        p.mode = kind < 7 ? 0 : 5;
        p.kicks = kind == 0 ? I_KICKS : kind == 3 ? O_KICKS : KICKS;
        switch (kind) {
            case 1:
                GameLogic.initShapeA(board, 4, p);
                break;
            case 4:
                GameLogic.initShapeB(board, 4, p);
                break;
            case 6:
                GameLogic.initShapeC(board, 4, p);
                break;
            case 0:
            case 2:
            case 3:
            case 5: {
                GameLogic.initGrid(board, 4, p);
                ListNode node = p.head.head;
                GameLogic.setNodeState(kind, node);
                for (int i = 0; i < 6; i += 2) {
                    node = node.next;
                    GameLogic.setNodeState(kind, node);
                    node.x = SHAPES[kind][i];
                    node.y = SHAPES[kind][i + 1];
                }
                break;
            }
            default:
                GameLogic.initGrid(board, 1, p);
                GameLogic.setNodeState(kind, p.head.head);
                break;
        }
        for (ListNode node = p.head.head; node != null; node = node.next)
            node.value = kind == 8 ? hollow : solid;
        linkBlocks(p);
        return p;
    }

    // The first block of the piece with this key, or null when it has none left.
    static ListNode lookup(int key) {
        return pieces[key].head.head;
    }

    // Each block records which of its four neighbours belong to the same piece.
    static void linkBlocks(Piece p) {
        for (ListNode node = p.head.head; node != null; node = node.next) {
            node.sides = 0;
            for (ListNode other = p.head.head; other != null; other = other.next)
                node.sides |= sideOf(other.x - node.x, other.y - node.y);
        }
    }

    static int sideOf(int dx, int dy) {
        if (dy == 0)
            return dx == -1 ? 1 : dx == 1 ? 2 : 0;
        if (dx == 0)
            return dy == -1 ? 4 : dy == 1 ? 8 : 0;
        return 0;
    }

    // The cell at (dx, dy) from a block with neighbours sides is not one of its own piece.
    static boolean isCellBlocked(int sides, int dx, int dy, Piece p) {
        return (sides & sideOf(dx, dy)) == 0;
    }

    // The pivot goes to (column, row) and the blocks around it take the piece's rotation.
    static void placePiece(int column, int row, Piece p) {
        ListNode pivot = p.head.head;
        int turns = (p.rotation - (p.anchor < 0 ? 0 : p.anchor)) & 3;
        int px = pivot.x;
        int py = pivot.y;
        for (ListNode node = pivot; node != null; node = node.next) {
            int dx = node.x - px;
            int dy = node.y - py;
            for (int t = 0; t < turns; t++) {
                int s = dx;
                dx = -dy;
                dy = s;
            }
            node.x = column + dx;
            node.y = row + dy;
            syncNode(node);
        }
        p.anchor = p.rotation;
        p.column = column;
        p.row = row;
        linkBlocks(p);
    }

    // The piece moved by (dx, dy) and turned to rotation stays inside the columns of its board
    // and on free cells.
    static boolean canPlace(int dx, int dy, int rotation, Piece p) {
        MediaObject board = p.owner;
        MediaObject game = (MediaObject)board.slots[5];
        int left = GameLogic.getOffset(game);
        int right = GameLogic.getDelay(game);
        int bottom = getBottomRow(game);
        ListNode pivot = p.head.head;
        int turns = (rotation - (p.anchor < 0 ? 0 : p.anchor)) & 3;
        for (ListNode node = pivot; node != null; node = node.next) {
            int x = node.x - pivot.x;
            int y = node.y - pivot.y;
            for (int t = 0; t < turns; t++) {
                int s = x;
                x = -y;
                y = s;
            }
            x += pivot.x + dx;
            y += pivot.y + dy;
            if (x <= left || x >= right || y < 0 || y >= bottom || GameLogic.childHasBit(x, y, board))
                return false;
        }
        return true;
    }

    static int getRuleOffset(int rule, int rotation, Piece p) {
        return p.kicks[(rotation * 5 + rule) * 2 + 1];
    }

    static int getOrientation(Piece p) {
        return p.rotation;
    }

    static byte pieceCode(Piece p) {
        return (byte)p.kind;
    }

    static void setPieceType(byte kind, Piece p) {
        p.kind = kind;
        for (ListNode node = p.head.head; node != null; node = node.next)
            GameLogic.setNodeState(kind, node);
    }

    static void setPieceState(byte state, Piece p) {
        for (ListNode node = p.head.head; node != null; node = node.next)
            node.state = state;
    }

    // Type 78: the pieces of level 0..4 show the frames of block code level (the piece keeps its
    // shape code).
    static byte getLevelStyle(int level, MediaObject game) {
        return (byte)level;
    }

    static void applyStyle(byte style, Piece p) {
        for (ListNode node = p.head.head; node != null; node = node.next)
            GameLogic.setNodeState(style, node);
    }

    // The blocks' sprites go to a layer of a view (a type-74 group).
    static void placePiece(Piece p, byte layer, MediaObject view) {
        for (ListNode node = p.head.head; node != null; node = node.next)
            GameLogic.applyAt(node.cell, layer, view);
    }

    // A block's sprite shows its column and row.
    static void syncNode(ListNode node) {
        GameLogic.moveNode((short)(node.x * 8), (short)((node.y - 20) * 8), node.cell);
    }

    // Same shape, rotation and place, shown on layer 2 under the falling pieces.
    static Piece clonePiece(Piece p, MediaObject board) {
        MediaObject game = (MediaObject)board.slots[5];
        Piece copy = obtainPiece((byte)p.kind, game);
        copy.rotation = p.rotation;
        placePiece(copy, (byte)2, (MediaObject)game.slots[8]);
        placePiece(p.column, p.row, copy);
        return copy;
    }

    // The next piece falls in from the spawn row (int 8), a new one waits in the preview (layer
    // 6), and the shadow follows it when that option is on.
    static Piece nextPiece(MediaObject game) {
        Piece p = (Piece)game.slots[12];
        if (p == null)
            p = obtainPiece((byte)randomBetween((short)0, (short)6), game);
        game.slots[12] = obtainPiece((byte)randomBetween((short)0, (short)6), game);
        GameLogic.layoutGroup((Piece)game.slots[12], (byte)6, (MediaObject)game.slots[8]);
        game.slots[10] = p;
        placePiece(p, (byte)3, (MediaObject)game.slots[8]);
        // type 118: each new piece falls in the other half of the well (columns 0-4 or 5-9)
        if (game.type == 118)
            GameLogic.setShortSlot(4, (short)(readValue(4, game) == 0 ? 1 : 0), game);
        placePiece((GameLogic.getOffset(game) + GameLogic.getDelay(game)) / 2, getField(8, game), p);
        if (isShadowOn((MediaObject)((MediaObject)getRoot().slots[12]).slots[10]))
            GameLogic.rebuildShadow(game);
        return p;
    }

    // The shadow option of the play settings: extent 1 (the default, and "Ghost on") or 0.
    static boolean isShadowOn(MediaObject settings) {
        return settings.extent != 0;
    }

    // The piece lands: its blocks enter the rows of its board and it joins the landed pieces.
    static void releasePiece(Piece p) {
        MediaObject board = p.owner;
        fileBlocks(p);
        unlinkPiece(p, (MediaObject)((MediaObject)board.slots[4]).slots[0]);
        MediaObject landed = (MediaObject)((MediaObject)board.slots[3]).slots[0];
        p.next = firstPiece(landed);
        landed.slots[0] = p;
        p.done = true;
    }

    // The piece's blocks take their cells; int 1 of the board follows the highest.
    static void fileBlocks(Piece p) {
        MediaObject board = p.owner;
        for (ListNode node = p.head.head; node != null; node = node.next) {
            setCell(node.x, node, ((MediaObject[])board.slots[6])[node.y]);
            if (node.y < getField(1, board))
                setField(1, node.y, board);
        }
    }

    static void unlinkPiece(Piece p, MediaObject holder) {
        if (holder.slots[0] == p) {
            holder.slots[0] = p.next;
            return;
        }
        for (Piece q = firstPiece(holder); q != null; q = q.next) {
            if (q.next == p) {
                q.next = p.next;
                return;
            }
        }
    }

    // A landed block becomes a landed piece of its own with code kind.
    static Piece single(ListNode node, byte kind, short[] kicks) {
        MediaObject board = node.owner;
        Piece p = takePiece(board);
        unlinkPiece(p, (MediaObject)((MediaObject)board.slots[4]).slots[0]);
        MediaObject landed = (MediaObject)((MediaObject)board.slots[3]).slots[0];
        p.next = firstPiece(landed);
        landed.slots[0] = p;
        p.head = new ListHead();
        p.head.head = node;
        node.next = null;
        node.piece = p;
        node.sides = 0;
        p.owner = board;
        p.kind = kind;
        p.kicks = kicks;
        p.mode = 5;
        p.size = 1;
        p.rotation = 0;
        p.anchor = 0;
        p.column = node.x;
        p.row = node.y;
        p.done = true;
        return p;
    }

    // Back to the board's pool. A landed piece leaves its blocks on the board, each as a landed
    // piece of its own; the sprites of any other piece go.
    static void returnPiece(Piece p, MediaObject pool) {
        MediaObject board = p.owner;
        MediaObject free = (MediaObject)((MediaObject)board.slots[4]).slots[0];
        if (p.done) {
            unlinkPiece(p, (MediaObject)((MediaObject)board.slots[3]).slots[0]);
            ListNode next;
            for (ListNode node = p.head.head; node != null; node = next) {
                next = node.next;
                single(node, (byte)p.kind, p.kicks);
            }
        } else {
            unlinkPiece(p, free);
            for (ListNode node = p.head.head; node != null; node = node.next)
                node.cell.release();
        }
        p.head = new ListHead();
        p.active = false;
        p.done = false;
        p.next = firstPiece(free);
        free.slots[0] = p;
    }

    // The shadow a group had (if any) goes back to the pool before a new one is made.
    static void releasePiece(Piece shadow, MediaObject game) {
        if (shadow != null)
            returnPiece(shadow, game);
    }

    // The piece and its blocks leave the board.
    static void removePiece(Piece p, MediaObject game) {
        MediaObject[] rows = (MediaObject[])((MediaObject)game.slots[27]).slots[6];
        for (ListNode node = p.head.head; node != null; node = node.next) {
            if (((ListNode[])rows[node.y].slots[0])[node.x] == node)
                setCell(node.y, node.x, (byte)-1, p.owner);
            node.cell.release();
        }
        p.head = new ListHead();
        returnPiece(p, game);
    }

    // The piece's blocks become the elements of channel 19 (the drop trail) of the sequencer,
    // each from delay for 300 ms; the channel's earlier elements leave it.
    static void renderPiece(Piece p, int delay, short[] first, short[] second, MediaObject sequencer) {
        MediaObject track = ((MediaObject[])sequencer.slots[3])[((int[])sequencer.slots[6])[19]];
        Vector elements = (Vector)track.slots[1];
        for (int i = 0; i < elements.size(); i++)
            elements.setElementAt(null, i);
        int i = 0;
        for (ListNode node = p.head.head; node != null && i < elements.size(); node = node.next, i++) {
            elements.setElementAt(node.cell, i);
            ((short[])track.slots[2])[i * 2] = (short)delay;
            ((short[])track.slots[2])[i * 2 + 1] = 300;
        }
    }

    // ---- moves of the falling piece (slot 10); the shadow (slot 11) follows

    // Action 0 / 1 moves left / right, 2 turns clockwise, 3 the other way.
    static void setRotation(int action, MediaObject game) {
        if (action < 2) {
            shift(action, game);
            return;
        }
        Piece p = (Piece)game.slots[10];
        if (GameLogic.tryMove((p.rotation + (action == 2 ? 1 : 3)) & 3, p) && game.slots[11] != null)
            GameLogic.rebuildShadow(game);
    }

    static void shift(int direction, MediaObject game) {
        Piece p = (Piece)game.slots[10];
        int dx = direction == 0 ? -1 : 1;
        if (GameLogic.canPlacePiece(dx, 0, p)) {
            GameLogic.moveSprites(dx, 0, p);
            if (game.slots[11] != null)
                GameLogic.dropShadow(game);
        }
    }

    // Key '0': the fall and lock timers start again.
    static void resetSlots(MediaObject game) {
        GameLogic.resetTimers(game);
        setField(20, 0, game);
    }

    // ---- rows and cells

    static int getBottomRow(MediaObject game) {
        return ((MediaObject[])((MediaObject)game.slots[27]).slots[6]).length;
    }

    // Cell (row, column) of the board empties (value -1).
    static void setCell(int row, int column, byte value, MediaObject board) {
        MediaObject line = ((MediaObject[])board.slots[6])[row];
        ((ListNode[])line.slots[0])[column] = null;
        line.height &= ~(1 << column);
    }

    // The block takes column of the row.
    static void setCell(int column, ListNode node, MediaObject line) {
        ((ListNode[])line.slots[0])[column] = node;
        line.height |= 1 << column;
    }

    // Flag (row, column) of the boolean grid in slots[2], whose first row is int 17.
    static boolean isCellTaken(int row, int column, MediaObject game) {
        return ((boolean[][])game.slots[2])[row - getField(17, game)][column];
    }

    static boolean hasPieces(MediaObject line) {
        return line.height != 0;
    }

    // No block of play in the row (garbage does not count).
    static boolean isEmptyCell(MediaObject line) {
        for (int column = 0; column < 10; column++) {
            ListNode node = ((ListNode[])line.slots[0])[column];
            if (node != null && !GameLogic.isValid(node.value))
                return false;
        }
        return true;
    }

    // All ten columns taken.
    static boolean isMarked(MediaObject line) {
        return (line.height & 1023) == 1023;
    }

    // The row the block left (from) and the one it is in now (to) follow its move by (dx, dy).
    static void moveCell(MediaObject from, ListNode node, short dx, short dy, MediaObject to) {
        ListNode[] old = (ListNode[])from.slots[0];
        if (old[node.x - dx] == node) {
            old[node.x - dx] = null;
            from.height &= ~(1 << (node.x - dx));
        }
        setCell(node.x, node, to);
    }

    // A block's state (12: it left the board); true also shows the state's frames.
    static void setCellState(byte state, boolean show, ListNode node) {
        if (show)
            GameLogic.setNodeState(state, node);
        else
            node.state = state;
    }

    // Blocks of row from that have moved down into row to are filed there (a pivot takes its
    // piece along).
    static void mergeRows(MediaObject from, MediaObject to) {
        ListNode[] cells = (ListNode[])from.slots[0];
        for (int column = 0; column < 10; column++) {
            ListNode node = cells[column];
            if (node != null && ((MediaObject[])node.owner.slots[6])[node.y] == to) {
                cells[column] = null;
                from.height &= ~(1 << column);
                setCell(column, node, to);
                if (node.piece.head.head == node)
                    node.piece.row = node.y;
            }
        }
    }

    static void copyRow(MediaObject from, MediaObject to) {
        System.arraycopy((ListNode[])from.slots[0], 0, (ListNode[])to.slots[0], 0, 10);
        to.height = from.height;
    }

    // Every cell of the row empties (value -1).
    static void fillRow(MediaObject game, byte value, MediaObject line) {
        for (int column = 0; column < 10; column++)
            ((ListNode[])line.slots[0])[column] = null;
        line.height = 0;
    }

    // The blocks of a row show their codes again.
    static void refreshRow(int row, MediaObject board, MediaObject sequencer) {
        ListNode[] cells = (ListNode[])((MediaObject[])board.slots[6])[row].slots[0];
        for (int column = 0; column < 10; column++) {
            if (cells[column] != null)
                GameLogic.setNodeState(cells[column].state, cells[column]);
        }
    }

    // A full row empties: its blocks leave their pieces (and hold nothing) for the board's list of
    // cleared blocks (slot 1), whose sprites go when the rows close up (notifyEdge). The line counts: int 6
    // (lines still to clear), int 12 (score), int 28 of type 78; cleared targets count in int
    // 26 of type 39 (code 11) and int 27 of type 122 (code 10).
    static void clearRow(int row, MediaObject board, MediaObject sequencer) {
        MediaObject game = (MediaObject)board.slots[5];
        MediaObject line = ((MediaObject[])board.slots[6])[row];
        for (int column = 0; column < 10; column++) {
            ListNode node = ((ListNode[])line.slots[0])[column];
            if (node == null)
                continue;
            ((ListNode[])line.slots[0])[column] = null;
            switch (game.type) {
                case 39:
                    if (node.state == 11)
                        setField(26, getField(26, game) + 1, game);
                    break;
                case 122:
                    if (node.state == 10)
                        setField(27, getField(27, game) + 1, game);
                    break;
            }
            Piece p = node.piece;
            unlink(node, p.head);
            linkBlocks(p);
            if (p.head.head == null)
                returnPiece(p, (MediaObject)board.slots[3]);
            node.state = 12;
            node.value = null;
            addNode(node, (ListHead)board.slots[1]);
        }
        line.height = 0;
        if (getField(6, game) > 0)
            setField(6, getField(6, game) - 1, game);
        if (game.type == 78)
            setField(28, getField(28, game) + 1, game);
        GameLogic.addToValue(1, game);
    }

    // Full rows of 20..39 are cleared; their bits (row - 20) are returned.
    static int clearRows(MediaObject game) {
        MediaObject board = (MediaObject)game.slots[27];
        int rows = 0;
        for (int row = 20; row < 40; row++) {
            if (isMarked(((MediaObject[])board.slots[6])[row])) {
                clearRow(row, board, (MediaObject)game.slots[4]);
                rows |= 1 << (row - 20);
            }
        }
        return rows;
    }

    // A hard drop on type 8: the piece lands, full rows go at once and the rows close up until
    // none is full; true when rows went.
    static boolean countRows(MediaObject game) {
        releasePiece((Piece)game.slots[10]);
        boolean cleared = false;
        for (int rows = clearRows(game); rows != 0; rows = clearRows(game)) {
            MediaObject clearing = (MediaObject)game.slots[15];
            clearing.extent = (short)rows;
            clearing.height = (short)(rows >> 16);
            notifyEdge(game);
            while (GameLogic.moveFallingBlocks(3, 39, (MediaObject)game.slots[27])) {
            }
            cleared = true;
        }
        GameLogic.updateFlags(game);
        return cleared;
    }

    // Type 122: the target blocks still on the board plus those taken make int 28.
    static void updateBoard(MediaObject game) {
        int left = 0;
        MediaObject board = (MediaObject)game.slots[27];
        for (int row = getField(1, board); row < 40; row++) {
            ListNode[] cells = (ListNode[])((MediaObject[])board.slots[6])[row].slots[0];
            for (int column = 0; column < 10; column++) {
                if (cells[column] != null && cells[column].state == 10)
                    left++;
            }
        }
        setField(28, getField(27, game) + left, game);
    }

    // The starting stack: rows first..39 filled but for holes (at least one) in each, one piece
    // held in place (class 6, flag 4) outside the piece lists; then count of its blocks, picked
    // at random, become landed pieces of their own with code kind. In kind 2 (type 27) they are
    // the top row's only blocks, in count columns of their own over holes, so that no way from
    // them to the bottom of the target column stands before play.
    static void configure(int holes, int first, int count, byte kind, MediaObject game) {
        MediaObject board = (MediaObject)game.slots[27];
        int[] masks = new int[40];
        int blocks = 0;
        int lone = 0;
        for (int n = 0; game.type == 27 && n < count; n++)
            lone |= 1 << randomBetween((short)(n * 10 / count), (short)((n + 1) * 10 / count - 1));
        for (int row = first; row < 40; row++) {
            masks[row] = 1023;
            for (int h = 0; h < holes || masks[row] == 1023; h++)
                masks[row] &= ~(1 << randomBetween((short)0, (short)9));
            if (lone != 0 && row <= first + 1)
                masks[row] = row == first ? lone : masks[row] & ~lone;
            for (int column = 0; column < 10; column++) {
                if ((masks[row] & 1 << column) != 0)
                    blocks++;
            }
        }
        if (blocks == 0)
            return;
        Piece rest = takePiece(board);
        unlinkPiece(rest, (MediaObject)((MediaObject)board.slots[4]).slots[0]);
        rest.kind = 6;
        rest.flags = 4;
        rest.mode = 5;
        rest.kicks = KICKS;
        GameLogic.initGrid(board, blocks, rest);
        ListNode node = rest.head.head;
        for (int row = first; row < 40; row++) {
            for (int column = 0; column < 10; column++) {
                if ((masks[row] & 1 << column) == 0)
                    continue;
                GameLogic.setNodeState((byte)8, node);
                node.value = hollow;
                node.x = column;
                node.y = row;
                syncNode(node);
                node = node.next;
            }
        }
        rest.done = true;
        fileBlocks(rest);
        for (int n = 0; n < count && blocks > 0; n++, blocks--) {
            int pick = lone != 0 ? 0 : randomBetween((short)0, (short)(blocks - 1));
            for (node = rest.head.head; pick > 0; pick--)
                node = node.next;
            unlink(node, rest.head);
            GameLogic.setNodeState(kind, node);
            node.value = solid;
            single(node, kind, KICKS);
        }
        linkBlocks(rest);
    }

    // Where a block's sprite is: x (extent) and y (top).
    static int colOf(Cell cell) {
        return cell.extent;
    }

    // The frames of tile kinds come with the shared game resources (scene slot 18): they are
    // loaded if no round has loaded them yet.
    static void loadType(byte kind, MediaObject sequencer) {
        MediaObject shared = (MediaObject)((MediaObject)getRoot().slots[12]).slots[18];
        if (shared.slots[0] == null)
            shared.slots[0] = GameLogic.createNode(2719827);
    }

    // ---- turns and time

    // A state asks the board (its slot 0) for the next state.
    static void nextState(byte next, MediaObject state) {
        GameLogic.advanceState(next, (MediaObject)state.slots[0]);
    }

    // Base processState: channels of the board's bank that have played their length stop, and a
    // result (int 4) ends the piece in play.
    static void advance(MediaObject game) {
        MediaObject channels = (MediaObject)game.slots[3];
        MediaObject[] entries = (MediaObject[])channels.slots[0];
        for (int id = 0; id < entries.length; id++) {
            if (GameLogic.isSlotOccupied((byte)id, channels) && getField(2, (MediaObject)entries[id].slots[1]) >= getField(0, entries[id]))
                clearFlag((byte)id, channels);
        }
        byte code = GameLogic.typeCode((MediaObject)game.slots[7]);
        if (getField(4, game) != 0 && (code == 3 || code == 4))
            GameLogic.advanceState((byte)10, game);
    }

    // Type 20: when its timer bar (slot 33) has run out the falling piece drops and locks.
    static void advanceSpecial(MediaObject game) {
        Piece p = (Piece)game.slots[10];
        if (((MediaObject)game.slots[33]).height != 0 && GameLogic.typeCode((MediaObject)game.slots[7]) == 4) {
            while (GameLogic.canPlacePiece(0, 1, p))
                GameLogic.moveSprites(0, 1, p);
            setField(11, 0, game);
        }
        advance(game);
    }

    // One frame of delta ms for the board in state.
    static void advance(int i, int delta, MediaObject state) {
        MediaObject game = (MediaObject)state.slots[0];
        advance(game);
        if (game.slots[7] != state)
            return;
        MediaObject board = (MediaObject)game.slots[27];
        Piece p = (Piece)game.slots[10];
        switch (state.type) {
            case 153:
                // ready: the starting stack shows, the lines to clear (int 9) are set and the
                // first piece comes
                for (int row = getField(1, board); row < 40; row++) {
                    ListNode[] cells = (ListNode[])((MediaObject[])board.slots[6])[row].slots[0];
                    for (int column = 0; column < 10; column++) {
                        if (cells[column] != null)
                            GameLogic.applyAt(cells[column].cell, (byte)3, (MediaObject)game.slots[8]);
                    }
                }
                setField(6, getField(9, game), game);
                ((MediaObject)game.slots[19]).height = 0;
                // the rows' clearing (channel 7) and the drop trail (19) play on the sequencer
                if (((int[])((MediaObject)game.slots[4]).slots[6])[7] < 0)
                    GameLogic.addSlot((byte)7, 200, 10, (MediaObject)game.slots[4]);
                if (((int[])((MediaObject)game.slots[4]).slots[6])[19] < 0)
                    GameLogic.addSlot((byte)19, 300, 10, (MediaObject)game.slots[4]);
                // its result tracker (slot 25) and queue of waiting pieces (slot 24, a type-125
                // holder like the board's lists)
                if (game.slots[25] == null)
                    game.slots[25] = new MediaObject(GameLogic.kindIndex(game), (byte)game.type);
                if (game.slots[24] == null)
                    game.slots[24] = new MediaObject(125);
                GameLogic.advanceState((byte)3, game);
                return;
            case 154: {
                // falling: one row per int 3 * 50 ms, 16 times faster while held down (int 13)
                if (p.done) {
                    GameLogic.advanceState((byte)8, game);
                    return;
                }
                if (!GameLogic.canPlacePiece(0, 1, p)) {
                    GameLogic.advanceState((byte)5, game);
                    return;
                }
                int time = getField(20, game) + (getField(13, game) != 0 ? delta * 16 : delta);
                if (time >= getField(3, game) * 50) {
                    time = 0;
                    GameLogic.moveSprites(0, 1, p);
                }
                setField(20, time, game);
                return;
            }
            case 93:
                // resting: it may still slide off; it locks when int 11 (ms) runs out
                if (!p.done && GameLogic.canPlacePiece(0, 1, p)) {
                    GameLogic.advanceState((byte)4, game);
                    return;
                }
                setField(11, getField(11, game) - delta, game);
                if (p.done || GameLogic.isDepleted(game)) {
                    GameLogic.releaseShadow(game);
                    if (!p.done)
                        releasePiece(p);
                    GameLogic.advanceState((byte)8, game);
                }
                return;
            case 126:
                // after the per-kind checks of the entry, type 37 takes a new bottom row while
                // int 10 has rows left; the stack leaving the top ends the turn (result 3)
                if (game.type == 37 && getField(10, game) > 0 && GameLogic.addBottomRow((short)1, (short)3, game))
                    setField(4, 3, game);
                GameLogic.advanceState((byte)6, game);
                return;
            case 114: {
                // rows: full ones clear (channel 7 plays meanwhile), the rows close up, pieces
                // fall as far as they can (not on the kinds whose rows close up whole, see
                // GameLogic.isNotSpecial), until no row is full
                MediaObject channels = (MediaObject)game.slots[3];
                if (GameLogic.isSlotOccupied((byte)7, channels) && !GameLogic.isEdgeNode((byte)7, channels))
                    return;
                if (state.extent != 0 || state.height != 0) {
                    notifyEdge(game);
                    return;
                }
                if (GameLogic.isNotSpecial(game) && GameLogic.moveFallingBlocks(game.type == 127 ? 2 : 3, 39, board))
                    return;
                int rows = clearRows(game);
                if (rows == 0) {
                    GameLogic.advanceState((byte)9, game);
                    return;
                }
                state.extent = (short)rows;
                state.height = (short)(rows >> 16);
                GameLogic.setValue((byte)7, channels);
                return;
            }
            case 139:
                // end of the turn: a reached goal ends the game, otherwise the next piece
                GameLogic.updateFlags(game);
                if (isFinished(game))
                    setField(4, 6, game);
                GameLogic.advanceState(state);
                return;
            case 184:
                // over: the round shows the result once (won: phase 2, else 3) and its menu takes
                // the keys (stage 6)
                if (state.height == 0) {
                    state.height = 1;
                    GameLogic.updateFlags(game);
                    MediaObject round = roundOf(game);
                    GameLogic.setPhase((byte)(isFinished(game) ? 2 : 3), round);
                    switchTo((byte)6, round);
                }
                return;
        }
    }

    // The round (type 16) among the running tasks that plays this board.
    static MediaObject roundOf(MediaObject game) {
        Vector tasks = (Vector)((MediaObject)getRoot().slots[8]).slots[1];
        for (int i = 0; i < tasks.size(); i++) {
            MediaObject task = (MediaObject)tasks.elementAt(i);
            if (task != null && task.type == 16 && task.slots[24] == game)
                return task;
        }
        return null;
    }

    // Channel 7 (rows clearing) has played: it stops, the cleared blocks' sprites go and the rows
    // above each cleared one (bits in the clearing state, slot 15) close up.
    static void notifyEdge(MediaObject game) {
        MediaObject channels = (MediaObject)game.slots[3];
        if (GameLogic.isSlotOccupied((byte)7, channels)) {
            // the edge at its start: the rows close up once it has played
            MediaObject entry = ((MediaObject[])channels.slots[0])[7];
            if (getField(2, (MediaObject)entry.slots[1]) < getField(0, entry))
                return;
            clearFlag((byte)7, channels);
        }
        MediaObject clearing = (MediaObject)game.slots[15];
        int rows = clearing.extent & 0xFFFF | clearing.height << 16;
        clearing.extent = 0;
        clearing.height = 0;
        MediaObject board = (MediaObject)game.slots[27];
        for (ListNode node = ((ListHead)board.slots[1]).head; node != null; node = node.next)
            node.cell.release();
        for (int row = 20; row < 40; row++) {
            if ((rows & 1 << (row - 20)) != 0)
                GameLogic.moveFallingBlocks(3, row - 1, board);
        }
    }

    // A timer bar (type 65) ran out: its end sound (entry 12 of its bank) starts.
    static void notifyChanged(MediaObject timer) {
        GameLogic.setValue((byte)12, (MediaObject)timer.slots[1]);
    }

    // Pause menu: leave (true) or go on with (false) the round's board; the board ends its turn
    // as failed (GameLogic.finishTurn).
    static void setPaused(boolean leave, MediaObject round) {
        setField(15, leave ? 1 : 0, (MediaObject)round.slots[24]);
    }

    static boolean isPaused(MediaObject game) {
        return getField(15, game) != 0;
    }

    // Down held (true) or let go: the falling piece drops 16 times faster (int 13).
    static void setDownHeld(boolean down, MediaObject game) {
        setField(13, down ? 1 : 0, game);
    }

    static void setScore(int score, MediaObject game) {
        setField(12, score, game);
    }

    // The challenge a wrapper (type 131) stands for: kind in int 0, level in int 1.
    static int getKind(MediaObject challenge) {
        return getField(0, challenge);
    }

    static int getLevel(MediaObject challenge) {
        return getField(1, challenge);
    }

    // The row of the level table the board plays (int 2).
    static int getRow(MediaObject game) {
        return getField(2, game);
    }

    // Piece set of challenge mode: one per group of four challenges (progress int 0 = challenge).
    static short getStartPiece(MediaObject settings) {
        return (short)((getField(0, (MediaObject)((MediaObject)getRoot().slots[12]).slots[9]) >> 2) & 7);
    }

    // A result tracker (type 156) records a goal step of this turn.
    static void markChanged(MediaObject tracker) {
        setField(0, 1, tracker);
    }

    // The stamp of localized resources: the language in use.
    static short currentStamp() {
        return GameLogic.getLocale((MediaObject)((MediaObject)getRoot().slots[12]).slots[14]);
    }

    // ---- channels: a bank's slots[0] holds type-34 entries (track in slots[1], length in int 0);
    // a type-165 table keeps its tracks in slots[3], their index per channel in slots[6].

    // The track of entry id stops (it leaves the running tasks).
    static void releaseSlot(byte id, MediaObject bank) {
        GameLogic.removeFromList((MediaObject)((MediaObject[])bank.slots[0])[id].slots[1], (MediaObject)getRoot().slots[8]);
    }

    // Undoes GameLogic.addSlot(id, ..., table).
    static void removeListener(byte id, MediaObject table) {
        int slot = ((int[])table.slots[6])[id];
        if (slot < 0)
            return;
        MediaObject track = ((MediaObject[])table.slots[3])[slot];
        GameLogic.removeFromList(track, (MediaObject)getRoot().slots[8]);
        ((MediaObject[])table.slots[3])[slot] = null;
        ((int[])table.slots[6])[id] = -1;
        setField(4, getField(4, table) - 1, table);
        MediaObject[] entries = (MediaObject[])((MediaObject)((MediaObject)getRoot().slots[12]).slots[0]).slots[0];
        if (entries[id] != null && entries[id].slots[1] == track)
            entries[id] = null;
    }

    // An object at time t: a track (type 68) passes each element its own time (from its start,
    // at most its length; slots[2]); a Cell shows frame t / 100 of its effect.
    static void setCoords(int t, int value, MediaObject obj) {
        if (obj.type != 68) {
            if (obj instanceof Cell)
                GameLogic.stepAnimation(t / 100, (Cell)obj);
            return;
        }
        Vector elements = (Vector)obj.slots[1];
        short[] times = (short[])obj.slots[2];
        for (int i = 0; i < elements.size(); i++) {
            MediaObject element = (MediaObject)elements.elementAt(i);
            if (element == null)
                continue;
            int local = t - times[i * 2];
            if (local < 0)
                local = 0;
            if (local > times[i * 2 + 1])
                local = times[i * 2 + 1];
            setCoords(local, value, element);
        }
    }

    // Channel id of a type-165 table starts over (its track joins the running tasks at 0).
    static void setFlag(byte id, MediaObject table) {
        MediaObject track = ((MediaObject[])table.slots[3])[((int[])table.slots[6])[id]];
        setField(2, 0, track);
        setCoords(0, 0, track);
        GameLogic.registerTask(track);
    }

    // ---- history of a type-9 object: the last values in the ring of slots[11], int 17 counts them

    static void markValue(int value, boolean last, MediaObject history) {
        setField(12, last ? value : -1, history);
    }

    static int wrapIndex(int count, MediaObject history) {
        setField(17, count + 1, history);
        return count % ((int[])history.slots[11]).length;
    }

    // ---- the variant table of the random round (type 108): group starts in slots[2], then per
    // item its variant count and that many pairs.

    // Where item's entry of group starts.
    static int pairKey(int group, int item, MediaObject table) {
        MediaObject res = (MediaObject)table.slots[1];
        int position = ((int[])table.slots[2])[group] + 1;
        for (int i = 0; i < item; i++)
            position += GameLogic.getInt(position, res) * 2 + 1;
        return position;
    }

    // One before the pair of the variant.
    static int locate(int group, int item, int variant, MediaObject table) {
        return pairKey(group, item, table) + variant * 2;
    }

    // ---- scripted pieces: the codes of a board's resource table (slot 13), by index

    static byte tileAt(int index, MediaObject game) {
        return (byte)GameLogic.getInt(index, (MediaObject)((MediaObject)game.slots[13]).slots[1]);
    }

    // A tile code names one of the seven shapes.
    static byte mapType(byte code, MediaObject game) {
        return (byte)(code % 7);
    }

    // ---- the round: the board a round plays, the round's schedule, and the last hooks of a turn.

    // Board (mode) types of the 14 kinds; GameLogic.kindIndex is the reverse map.
    static final short[] KIND_TYPES = {75, 124, 27, 39, 20, 78, 8, 135, 127, 183, 26, 118, 122, 37};

    // A round (type 16) gets the board of the schedule entry it plays (the progress, scene slot 9:
    // kinds in slot 7, level rows in slot 8, entries recorded so far in int 1). The board keeps its
    // round in slot 5 (as a board row keeps its board) and starts with an empty piece queue (slot 24,
    // a type-125 holder); the round steers it through its key repeater (slot 13, type 166).
    static void initChild(MediaObject round) {
        MediaObject stats = (MediaObject)((MediaObject)getRoot().slots[12]).slots[9];
        int n = getField(1, stats);
        MediaObject game = new MediaObject(KIND_TYPES[((int[])stats.slots[7])[n]]);
        setField(2, ((int[])stats.slots[8])[n], game);
        game.slots[5] = round;
        game.slots[24] = new MediaObject(125);
        round.slots[24] = game;
        round.slots[13] = new MediaObject(game, 166);
    }

    // The schedule entry a board plays, kept at each spawn in bits 16..23 of its int 1
    // (GameLogic.setDirection) for selectEntry.
    static short getStateValue(MediaObject game) {
        return (short)getField(1, (MediaObject)game.slots[6]);
    }

    // The views of a board's channel panel (type 165): the round's table holds them from entry 22
    // up to its layer block at entry 49 (GameLogic.enterState reads both from the same table).
    static int getCount(MediaObject board) {
        return 49 - 22;
    }

    // A round's board has played its entry (bits 16..23 of value): the entry is marked played
    // (slots[4]) and the schedule moves to the next one (int 1); GameLogic.isBusy then tells
    // whether all int 4 entries are done.
    static void selectEntry(int value, MediaObject stats) {
        int n = extractBits(value, 0xFF0000, 16);
        ((boolean[])stats.slots[4])[n] = true;
        setField(1, n + 1, stats);
    }

    // Leaving the spawn state: the new piece falls from its spawn row with its fall clock (int 20)
    // at 0.
    static void suspendScreen(MediaObject game) {
        setField(20, 0, game);
    }

    // Type 78 entering its round: the first piece waiting in its queue, if one waits, takes its
    // tile from entry idx of the board's table.
    static void setIndexNode(Piece first, int idx, MediaObject game) {
        if (first != null)
            GameLogic.assignTile(first, idx, game);
    }

    // Type 135: the level table keeps a number of bottom rows; the board keeps them as the row mask
    // of GameLogic.buildMask (bit n = row n + 16).
    static int decodeValue(int rows) {
        return (1 << 24) - (1 << (24 - rows));
    }

    // The board's nine layers (the round's group, slot 14, entries 49-57 of its table) are drawn
    // first in the round's view (the one its slot 7 holds), under its HUD and soft keys.
    static void attachLayers(MediaObject round) {
        MediaObject view = (MediaObject)((MediaObject)round.slots[7]).slots[4];
        MediaObject[] layers = (MediaObject[])((MediaObject)round.slots[14]).slots[0];
        for (int i = 0; i < 9; i++)
            GameLogic.setParent(null, layers[i]);
        MediaObject others = (MediaObject)view.slots[4];
        view.slots[4] = null;
        view.slots[3] = null;
        for (int i = 0; i < 9; i++)
            GameLogic.setParent(view, layers[i]);
        ((MediaObject)view.slots[3]).slots[0] = others;
        for (MediaObject c = others; c != null; c = (MediaObject)c.slots[0])
            view.slots[3] = c;
    }

    // A hard drop or the rain of type 183 jolts the board: the nine layers of its group are drawn
    // again. The drop's point track (the board's slot 32) is never built.
    static void captureOffset(short[] points, MediaObject layers, MediaObject channels) {
        for (int i = 0; i < 9; i++)
            GameLogic.invalidate(((MediaObject[])layers.slots[0])[i]);
    }

    // An animation box (type 14) of a table's pool animates its target (its list in slot 1) by the
    // keyed command track cmds (slot 3), read from index start (extent).
    static void configure(MediaObject box, MediaObject entry, short[] cmds, int start) {
        Vector targets = (Vector)box.slots[1];
        targets.removeAllElements();
        targets.addElement(entry);
        setField(0, 1, box);
        box.slots[3] = cmds;
        box.extent = (short)start;
    }

    // Entry list (GameLogic.buildEntries): the marked range of entries, first and last (ints 6 and
    // 7; GameLogic.releaseEntries sets them back to -1).
    static void setFlagRange(int first, int last, MediaObject list) {
        setField(6, first, list);
        setField(7, last, list);
    }

    // Entry list: the selection (int 11) becomes the committed one (int 3); animate also starts
    // its cursor (slot 7) from there.
    static void commit(boolean animate, MediaObject list) {
        setField(3, getField(11, list), list);
        if (animate)
            setCoords(getField(11, list), 0, (MediaObject)list.slots[7]);
    }

    // ---- the program's start, the main loop and its lock, keys, sound banks and saved data.

    // The MIDlet, set first when it starts.
    static tetrispop midlet;
    // The Canvas: its thread runs the main loop.
    static KeyInput runner;
    // GameLogic.acquireLock's depth per side, [1] for the runner's thread and [0] for any other,
    // and the side that has priority.
    static int[] lockDepth = new int[2];
    static int lockOwner;

    static void releaseLock() {
        lockDepth[Thread.currentThread() == runner.thread ? 1 : 0]--;
    }

    // ---- the main loop

    // The screen the navigator's host shows once it is loaded and entered.
    static MediaObject shown;
    // A round a screen was put over (its "Back to the menu?" question): it stays as it is while
    // it is on the navigator's stack, and goes on when shown again.
    static MediaObject held;

    static boolean onStack(MediaObject screen) {
        for (MediaObject e = (MediaObject)((MediaObject)navigator.slots[0]).slots[2]; e != null; e = (MediaObject)e.slots[1])
            if (e == screen)
                return true;
        return false;
    }

    // One frame of delta ms: a screen the navigator put up is loaded, entered and shown; the
    // queued resource loads run; every task in the root's list moves on (tasks added meanwhile
    // start with the next frame); the gaps removals left (list status 1) are closed.
    static void step(int delta) {
        MediaObject host = (MediaObject)navigator.slots[1];
        if (host.slots[2] != null) {
            MediaObject old = (MediaObject)host.slots[0];
            if (old != null) {
                GameLogic.setParent(null, old);
                if (old.type == 16 && onStack(old)) {
                    held = old;
                    resetCurrent(getRoot());
                } else
                    old.dispose();
            }
            if (held != null && held != host.slots[2] && !onStack(held)) {
                held.dispose();
                held = null;
            }
            host.slots[0] = host.slots[2];
            host.slots[2] = null;
        }
        MediaObject screen = (MediaObject)host.slots[0];
        if (screen != shown && screen == held) {
            shown = screen;
            held = null;
            GameLogic.setParent(getRoot(), screen);
            activate(screen);
            switchTo((byte)readValue(0, screen), screen);
        } else if (screen != shown) {
            shown = screen;
            GameLogic.requestResources(screen);
            // the part in slot 2 that GameLogic.linkSlots dispatches with the screen
            if (screen.slots[2] instanceof MediaObject)
                GameLogic.requestResources((MediaObject)screen.slots[2]);
            runLoads();
            initBank(screen);
            // its soft keys (slots 5, 6), then its own view (slot 7) holding what it loads
            if (screen.slots[5] == null) {
                screen.slots[5] = new MediaObject(129);
                screen.slots[6] = new MediaObject(129);
            }
            GameLogic.initBuffers(screen);
            initDialog(screen);
            GameLogic.enterState(screen);
            if (screen.type == 16)
                attachLayers(screen);
            GameLogic.setParent(getRoot(), screen);
            // the focus goes to the screen's menu, on its selected item
            if (screen.slots.length > 11 && screen.slots[11] instanceof MediaObject) {
                MediaObject menu = (MediaObject)screen.slots[11];
                if (menu.type == 147)
                    selectIndex(GameLogic.getOtherIntAt(2, menu), true, menu);
                else
                    activate(screen);
            }
            GameLogic.chooseMusic(screen);
        }
        runLoads();
        MediaObject tasks = (MediaObject)getRoot().slots[8];
        Vector list = (Vector)tasks.slots[1];
        int n = list.size();
        for (int i = 0; i < n; i++) {
            MediaObject task = (MediaObject)list.elementAt(i);
            if (task != null)
                tick(delta, task);
        }
        if (tasks.status != 0) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.elementAt(i) == null)
                    list.removeElementAt(i);
            }
            tasks.status = 0;
        }
        if (shown != null && shown.type == 67)
            tick(delta, shown);
        playMusic();
        if (dirty)
            closeStore(store);
    }

    // A dialog keeps its answers in ints: 82 and 143 yes in 7, no in 5, its question (an entry
    // of its record) in 6; 104 go on in 7, back in 4, its message in 5. Its two items send them,
    // the back soft key sends no, and the question shows under the items. Help (150) opens on
    // its first page. The challenge screen (88) shows the stars of the challenge selected. The
    // custom screen (79) enables the button of each kind recorded (progress slots[9]), marks
    // those chosen (the play settings' flags) and shows Start (its left soft key) while any is.
    static void initDialog(MediaObject dialog) {
        MediaObject scene = (MediaObject)getRoot().slots[12];
        switch (dialog.type) {
            case 88:
                GameLogic.setParent((MediaObject)dialog.slots[8], (MediaObject)dialog.slots[14]);
                showStars(GameLogic.getOtherIntAt(2, (MediaObject)dialog.slots[11]), (MediaObject)dialog.slots[14]);
                return;
            case 79:
                for (int i = 0; i < 14; i++) {
                    MediaObject button = getChild(i, (MediaObject)dialog.slots[11]);
                    GameLogic.setShortValue(4, (short)(((int[])((MediaObject)scene.slots[9]).slots[9])[i] != -1 ? 1 : 0), button);
                    setMarker(hasFlag(i, (MediaObject)scene.slots[10]) ? 1 : 0, false, GameLogic.nodeAt(1, button));
                }
                setVisible(getField(0, (MediaObject)scene.slots[10]) != 0, (MediaObject)dialog.slots[6]);
                return;
            case 82:
            case 104:
            case 143: {
                boolean info = dialog.type == 104;
                int no = getField(info ? 4 : 5, dialog);
                MediaObject menu = (MediaObject)dialog.slots[11];
                GameLogic.setItem((byte)getField(7, dialog), getChild(0, menu));
                GameLogic.setItem((byte)no, getChild(1, menu));
                GameLogic.setMode(no, (MediaObject)dialog.slots[5]);
                Buffer question = (Buffer)GameLogic.getObject(getField(info ? 5 : 6, dialog), (MediaObject)dialog.slots[4]);
                for (MediaObject c = (MediaObject)((MediaObject)menu.slots[9]).slots[4]; c != null; c = (MediaObject)c.slots[0]) {
                    if (c.type == 43)
                        setText(question, c);
                }
                return;
            }
            case 150:
                showPage(0, dialog);
                return;
        }
    }

    // The help screen (150) shows page n (int 5, wrapping) of the eight in its slots[15], in its
    // text (slots[14]).
    static void showPage(int n, MediaObject help) {
        setField(5, (n + 8) % 8, help);
        setText(((Buffer[])help.slots[15])[getField(5, help)], (MediaObject)help.slots[14]);
    }

    // A star widget (type 134) lights as many of its five stars (int 0) as challenge n has earned
    // (progress slots[5]); its status keeps the colours it is made with.
    static void showStars(int n, MediaObject stars) {
        setField(0, ((byte[])((MediaObject)((MediaObject)getRoot().slots[12]).slots[9]).slots[5])[n], stars);
        GameLogic.lightStars(stars);
    }

    // The challenge screen (88) has its own bank (slots[9], of type 120 as the scene's): entries
    // 0-2 from its record's entries 13-18 (a track, its length); entry 2's track carries the
    // screen's cursor cell.
    static void initBank(MediaObject screen) {
        if (screen.type != 88 || screen.slots[9] != null)
            return;
        MediaObject bank = new MediaObject(120);
        GameLogic.fillRange((MediaObject)screen.slots[4], (byte)0, 13, 3, bank);
        screen.slots[9] = bank;
    }

    static void runLoads() {
        Vector queue = (Vector)loader.slots[4];
        while (!queue.isEmpty())
            loadNow((MediaObject)queue.elementAt(0));
    }

    // One task, delta ms on. A track (type 68) plays on at its rate (int 1, 65536 = 1) and its
    // elements follow; the round plays its board while it is in play (mode 3), with its clock
    // (152), key repeat (166) and, for the timed kinds, the board's timer bar (65). The timed
    // screen shown (67) goes back (-56) when its time (int 4) is up.
    static void tick(int delta, MediaObject task) {
        switch (task.type) {
            case 68: {
                int t = getField(2, task) + (int)((long)delta * getField(1, task) >> 16);
                setField(2, t, task);
                setCoords(t, 0, task);
                return;
            }
            case 16: {
                // an overlay (slot 16) or the pause screen (slot 15) put up since the last frame is
                // wired once its resources are in
                MediaObject part = (MediaObject)task.slots[16];
                if (part != null && part.slots[7] == null) {
                    runLoads();
                    GameLogic.dispatch(part);
                    // its options: the left soft key goes on (3), the right one leaves (4)
                    GameLogic.setMode(3, (MediaObject)task.slots[6]);
                    GameLogic.setMode(4, (MediaObject)task.slots[5]);
                    // a won challenge's result (180) shows its stars (slot 9) in its view
                    if (part.type == 180) {
                        MediaObject stats = (MediaObject)((MediaObject)getRoot().slots[12]).slots[9];
                        GameLogic.setParent((MediaObject)part.slots[7], (MediaObject)part.slots[9]);
                        showStars(readValue(5, stats) * 4 + readValue(4, stats), (MediaObject)part.slots[9]);
                    }
                }
                part = (MediaObject)task.slots[15];
                if (part != null && part.slots[4] == null) {
                    runLoads();
                    GameLogic.dispatch(part);
                    GameLogic.setParent(getRoot(), part);
                }
                // play goes on (stage 1): after an ended board the schedule's entry (the first
                // again once all are played) gets a new board and the round starts over
                if ((byte)readValue(0, task) == 1) {
                    MediaObject old = (MediaObject)task.slots[24];
                    if (((MediaObject)old.slots[7]).type != 184) {
                        switchTo((byte)3, task);
                        return;
                    }
                    MediaObject stats = (MediaObject)((MediaObject)getRoot().slots[12]).slots[9];
                    if (GameLogic.isBusy(stats))
                        setField(1, 0, stats);
                    unload((MediaObject)task.slots[14]);
                    unload((MediaObject)task.slots[11]);
                    old.dispose();
                    initChild(task);
                    GameLogic.fillRange((MediaObject)task.slots[4], (byte)2, 14, 4, (MediaObject)task.slots[10]);
                    GameLogic.requestResources((MediaObject)task.slots[24]);
                    runLoads();
                    // entered as the first board is: the round re-enters the board for its set-up
                    task.height = 1;
                    GameLogic.enterState(task);
                    attachLayers(task);
                }
                // before the first piece the round shows its intro (phase 4); closing it plays
                if ((byte)readValue(0, task) == 7 && task.left == 0)
                    GameLogic.setPhase((byte)4, task);
                if ((byte)readValue(0, task) != 3)
                    return;
                MediaObject game = (MediaObject)task.slots[24];
                GameLogic.tickPiece(delta, (MediaObject)task.slots[27]);
                if (task.slots[13] != null)
                    GameLogic.tickPiece(delta, (MediaObject)task.slots[13]);
                if (game.type == 20 || game.type == 26)
                    GameLogic.tickPiece(delta, (MediaObject)game.slots[33]);
                GameLogic.tick(delta, delta, game);
                GameLogic.processState(game);
                return;
            }
            case 162:
                // the timed overlay closes by itself when its time (int 2) has run out
                setField(2, getField(2, task) - delta, task);
                if (getField(2, task) <= 0)
                    selectOption(0, task);
                return;
            case 67:
                setField(2, getField(2, task) + delta, task);
                if (getField(2, task) >= getField(4, task) && task == shown) {
                    setField(2, 0, task);
                    handleKey(-56);
                }
                return;
        }
    }

    // ---- commands and keys

    // The navigator GameLogic.checkPosition runs commands on: slot 0 the screen stack (head in
    // slot 2, tail in slot 1, linked through each screen's slot 1, count in int 0), slot 1 the
    // display host (slot 0 the screen shown, slot 2 one waiting to be shown).
    static MediaObject navigator;

    static MediaObject newNavigator() {
        MediaObject nav = new MediaObject();
        initObject((short)5, 2, 0, -1, 0, -1, 0, -1, nav);
        MediaObject stack = new MediaObject();
        initObject((short)6, 3, 0, -1, 1, 0, 0, -1, stack);
        MediaObject host = new MediaObject();
        initObject((short)17, 3, 0, -1, 0, -1, 0, -1, host);
        nav.slots[0] = stack;
        nav.slots[1] = host;
        return nav;
    }

    // While a screen handles a command, what it passes on goes to the navigator.
    static boolean inScreen;

    // A command goes to the screen shown (GameLogic.handleScreenKey), and what that screen passes
    // back here goes to the navigator.
    static boolean handleKey(int code) {
        // the game chosen in the more-games list (84 copies its name into the quest, scene slot
        // 17) is bought in the browser, where the JAD lets it be launched
        if (code == -19) {
            MediaObject quest = (MediaObject)((MediaObject)getRoot().slots[12]).slots[17];
            return GameLogic.launchBrowser(GameLogic.buildBuyUri((Buffer)quest.slots[2], quest), false, quest);
        }
        MediaObject screen = (MediaObject)((MediaObject)navigator.slots[1]).slots[0];
        if (inScreen || screen == null)
            return GameLogic.checkPosition(code, navigator);
        inScreen = true;
        // the challenge chosen (88's int 5, group * 4 + item) is the one its list selects
        if (screen.type == 88)
            setField(5, GameLogic.getOtherIntAt(2, (MediaObject)screen.slots[11]), screen);
        boolean done = GameLogic.handleScreenKey(code, screen);
        inScreen = false;
        return done;
    }

    // A key pressed or let go also reaches the screen shown, read through the root's key table
    // as the focused element gets it: GameLogic.handleAction takes presses (the round moves its
    // piece), GameLogic.handleInput releases.
    static void screenKey(int key, boolean release) {
        if (key == 0 || shown == null)
            return;
        // the round's soft keys (logical 24 left, slot 6; 25 right, slot 5) send their command, as
        // does the custom screen's left one (Start)
        if ((key == 24 || key == 25) && shown.type == 16 || key == 24 && shown.type == 79) {
            MediaObject item = (MediaObject)((MediaObject)shown.slots[key == 24 ? 6 : 5]).slots[0];
            if (release && item.status != 0)
                handleKey((byte)GameLogic.getShortAt(7, item));
            return;
        }
        int value = GameLogic.resolveIndex(key, getRoot());
        if (release && shown.type == 150 && (value == 3 || value == 4))
            showPage(getField(5, shown) + (value == 4 ? 1 : -1), shown);
        if (release)
            GameLogic.handleInput(value, shown);
        else
            GameLogic.handleAction(value, shown);
        if (shown.type == 88)
            showStars(GameLogic.getOtherIntAt(2, (MediaObject)shown.slots[11]), (MediaObject)shown.slots[14]);
    }

    // The falling piece of a board rests on something.
    static boolean isTouching(MediaObject board) {
        return !GameLogic.canPlacePiece(0, 1, (Piece)board.slots[10]);
    }


    // Logical key key is read as act from now on (0 = itself); the root's short[26] in slots[10].
    static void mapKey(int key, int act, MediaObject root) {
        ((short[])root.slots[10])[key] = (short)act;
    }

    // ---- saved data: one record holding the options (187), the progress (175) and the play
    // settings, written in the order restoreState reads them.

    // The type-28 buffer the record is read into and written from.
    static MediaObject store;
    static Buffer storeName = new Buffer("a1");
    // The value the options record keeps beside the sound flag and the language.
    static short globalValue;

    static MediaObject[] savedObjects() {
        MediaObject scene = (MediaObject)getRoot().slots[12];
        return new MediaObject[] { (MediaObject)scene.slots[21], (MediaObject)scene.slots[9], (MediaObject)scene.slots[10] };
    }

    // Reads the record, if there is one, into the saved objects.
    static void openStore() {
        store = new MediaObject(256, 28);
        byte[] empty = (byte[])store.slots[1];
        byte[] saved = GameLogic.transferRecord(storeName, empty, -1, false);
        if (saved != empty) {
            store.slots[1] = saved;
            store.height = 1;
        }
        MediaObject[] objs = savedObjects();
        for (int i = 0; i < objs.length; i++)
            GameLogic.restoreState(store, objs[i]);
    }

    // Writes the saved objects into the buffer and the buffer into the record.
    static void closeStore(MediaObject buf) {
        setField(1, 0, buf);
        MediaObject[] objs = savedObjects();
        for (int i = 0; i < objs.length; i++)
            saveState(objs[i], buf);
        GameLogic.transferRecord(storeName, (byte[])buf.slots[1], getField(1, buf), true);
        dirty = false;
    }

    // A finished schedule is saved; a challenge (round mode 0, which gets here only once won) is
    // recorded first: its count of boards played (GameLogic.countFilled, slots[11]), its won flag
    // (slots[2]), each entry's kind with the highest level row won at (slots[9]), and its stars
    // (slots[5]), the best of GameLogic.classifyCombo's rating of slots[6]. slots[6] holds the
    // retry flag (short 2) of the one board a challenge plays and two zeros, so 5 stars at the
    // first try and 4 after a retry; groups unlocked (short 7) are 1 and one more for each group
    // from the first whose four challenges are all won, up to 8; completion (short 6) is the
    // percentage of the 32 challenges won.
    static void commit(MediaObject stats) {
        if (((MediaObject)((MediaObject)getRoot().slots[12]).slots[10]).left == 0) {
            int n = readValue(5, stats) * 4 + readValue(4, stats);
            GameLogic.countFilled(stats);
            ((boolean[])stats.slots[2])[n] = true;
            for (int i = 0; i < getField(4, stats); i++) {
                int kind = ((int[])stats.slots[7])[i];
                if (((int[])stats.slots[8])[i] > ((int[])stats.slots[9])[kind])
                    ((int[])stats.slots[9])[kind] = ((int[])stats.slots[8])[i];
            }
            stats.slots[6] = new int[] { readValue(2, stats), 0, 0 };
            ((byte[])stats.slots[5])[n] = (byte)Math.max(((byte[])stats.slots[5])[n], GameLogic.classifyCombo(stats));
            int won = 0, groups = 1;
            for (int j = 0; j < 32; j++) {
                if (((boolean[])stats.slots[2])[j])
                    won++;
                if (j < 28 && j % 4 == 3 && won == j + 1)
                    groups++;
            }
            shorts(stats)[6] = (short)(won * 100 / 32);
            shorts(stats)[7] = (short)groups;
        }
        closeStore(store);
    }

    // Set when saved data changed; the main loop then writes the record.
    static boolean dirty;

    static void setDirty(boolean changed, MediaObject stats) {
        dirty = changed;
    }

    static void setGlobalValue(short value) {
        globalValue = value;
    }

    // The mirror of GameLogic.restoreState.
    static void saveState(MediaObject obj, MediaObject out) {
        MediaObject scene = (MediaObject)getRoot().slots[12];
        switch (obj.type) {
            case 187:
                putBytes(((MediaObject)scene.slots[15]).height, 1, out);
                putBytes(globalValue, 4, out);
                putBytes(((MediaObject)scene.slots[14]).height, 4, out);
                break;
            case 175:
                putBytes(getField(2, obj), 4, out);
                putBytes(getField(3, obj), 4, out);
                putBytes(readValue(7, obj), 1, out);
                putBytes(readValue(0, obj), 1, out);
                putBytes(readValue(6, obj), 1, out);
                putBytes(getField(6, obj), 4, out);
                putBytes(obj.extent, 1, out);
                putBytes(obj.height, 1, out);
                putBytes(obj.status, 1, out);
                for (int i = 0; i < 14; i++) {
                    putBytes(((boolean[])obj.slots[3])[i] ? 1 : 0, 1, out);
                    putBytes(((int[])obj.slots[9])[i], 1, out);
                }
                for (int j = 0; j < 32; j++) {
                    putBytes(((byte[])obj.slots[5])[j], 1, out);
                    putBytes(((short[])obj.slots[11])[j], 2, out);
                    putBytes(((boolean[])obj.slots[2])[j] ? 1 : 0, 1, out);
                }
                break;
            default:
                putBytes(readValue(0, obj), 1, out);
                putBytes(obj.top, 1, out);
                putBytes(readValue(1, obj), 1, out);
                putBytes(getField(0, obj), 4, out);
                putBytes(readValue(2, obj), 1, out);
                putBytes(obj.status, 1, out);
                putBytes(obj.extent, 1, out);
                break;
        }
    }

    // Writes the low n bytes of value, high byte first, at the buffer's cursor (int 1).
    static void putBytes(int value, int n, MediaObject buf) {
        int pos = getField(1, buf);
        for (int i = n - 1; i >= 0; i--)
            ((byte[])buf.slots[1])[pos++] = (byte)(value >> (i * 8));
        setField(1, pos, buf);
    }

    // Challenge group*4+item has been played (progress slots[2]).
    static boolean isUnlocked(byte group, byte item, MediaObject stats) {
        return ((boolean[])stats.slots[2])[group * 4 + item];
    }

    // Flag i of an object's int 0 (the 14 kind flags of the play settings).
    static boolean hasFlag(int i, MediaObject obj) {
        return (getField(0, obj) & (1 << i)) != 0;
    }

    // ---- sound: players made by GameLogic.loadSound from type-133 data (slots[0] bytes,
    // slots[1] content type, slots[2] the Player); a type-18 channel plays one in its slots[0].

    static boolean isStarted(MediaObject channel) {
        Player p = (Player)((MediaObject)channel.slots[0]).slots[2];
        return p != null && p.getState() == Player.STARTED;
    }

    static boolean isPrefetched(MediaObject channel) {
        Player p = (Player)((MediaObject)channel.slots[0]).slots[2];
        return p != null && p.getState() == Player.PREFETCHED;
    }

    // The music asked for (requestMusic on the sound settings), -1 for none.
    static int music = -1;

    static void requestMusic(int track, boolean on, MediaObject sound) {
        if (on)
            music = track;
    }

    // The music asked for starts, while sound is on, on the sound settings' channel (type 18,
    // in the slot 0 of its slot 0), in place of what played there. Tracks 0 and 1 are the menu
    // music (the music holder's slot 1), the others the rounds' (slot 0, from 2 on).
    static void playMusic() {
        MediaObject sound = (MediaObject)((MediaObject)getRoot().slots[12]).slots[15];
        int track = music;
        music = -1;
        if (track < 0 || sound.height == 0)
            return;
        MediaObject holder = (MediaObject)sound.slots[1];
        MediaObject table = (MediaObject)holder.slots[track < 2 ? 1 : 0];
        MediaObject data = (MediaObject)((MediaObject)GameLogic.getObject(track < 2 ? track : track - 2, (MediaObject)table.slots[1])).slots[0];
        MediaObject channel = (MediaObject)((MediaObject)sound.slots[0]).slots[0];
        GameLogic.stopMedia(channel);
        if (data.slots[2] == null)
            GameLogic.loadSound(data);
        channel.slots[0] = data;
        Player p = (Player)data.slots[2];
        if (p == null)
            return;
        try {
            p.setLoopCount(-1);
            p.start();
            channel.extent = 1;
        } catch (MediaException ex) {}
    }

    static void stopPlayer(MediaObject sound) {
        try {
            ((Player)sound.slots[2]).stop();
        } catch (MediaException ex) {}
    }

    // ---- banks: slots[0] is an array of type-34 entries, each holding a track in slots[1] and
    // its length in int 0; a track runs while it is in the root's task list, its time in int 2.

    // Starts entry id over from time 0.
    static void adjustValue(byte id, byte mode, MediaObject bank) {
        MediaObject entry = ((MediaObject[])bank.slots[0])[id];
        if (entry == null)
            return;
        MediaObject track = (MediaObject)entry.slots[1];
        setField(2, 0, track);
        setCoords(0, 0, track);
        GameLogic.registerTask(track);
    }

    // Entry id becomes entry resIndex of res's table.
    static void attachRange(MediaObject res, byte id, int resIndex, MediaObject bank) {
        GameLogic.fillRange(res, id, resIndex, 1, bank);
    }

    // Stops entry id.
    static void clearFlag(byte id, MediaObject bank) {
        MediaObject entry = ((MediaObject[])bank.slots[0])[id];
        if (entry != null)
            GameLogic.removeFromList((MediaObject)entry.slots[1], (MediaObject)getRoot().slots[8]);
    }

    // Stops entry id of the object's bank.
    static void applyOption(byte id, MediaObject obj) {
        clearFlag(id, (MediaObject)obj.slots[3]);
    }

    // Entry 7 of a board's bank is still running when the board goes: stop it.
    static void flushCache(MediaObject board) {
        clearFlag((byte)7, (MediaObject)board.slots[3]);
    }

    // The object is still among the running tasks.
    static boolean isRunning(MediaObject obj) {
        return ((Vector)((MediaObject)getRoot().slots[8]).slots[1]).indexOf(obj) >= 0;
    }
}
