import java.io.ByteArrayInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameLogic {

    // Rates the three entries of slot 6 by how many are 0 and how many are 1.
    public static byte classifyCombo(MediaObject obj) {
        int zeros = 0, ones = 0;
        for (int i = 0; i < 3; i++) {
            if (((int[]) obj.slots[6])[i] == 0) zeros++;
            else if (((int[]) obj.slots[6])[i] == 1) ones++;
        }
        if (zeros == 3) return (byte) 5;
        // Any mix of only 0s and 1s other than three 0s.
        if ((zeros == 2 && ones == 1) || (zeros == 1 && ones == 2) || ones == 3) return (byte) 4;
        // Reached only when at least one entry is neither 0 nor 1. Example: {0, 1, 7} rates 3, and
        // {2, 2, 5} rates 2 because only 0 and 1 are counted.
        if (zeros == 2 || ones == 2 || (zeros == 1 && ones == 1)) return (byte) 3;
        return (byte) 2;
    }

    // Releases and clears every occupied entry of slot 0 in [start, start + count).
    public static void clearRange(byte start, int count, MediaObject returnObj) {
        for (int i = start; i < start + count; i++) {
            if (((MediaObject[]) returnObj.slots[0])[i] != null) {
                byte slot = (byte) i;
                if (((MediaObject[]) returnObj.slots[0])[slot] != null) {
                    // Released before the reference is dropped, so releaseSlot still sees the
                    // entry.
                    GameEngine.releaseSlot(slot, returnObj);
                    ((MediaObject[]) returnObj.slots[0])[slot] = null;
                }
            }
        }
    }

    // Returns every piece whose source no longer resolves to the pool in ret's slot 5.
    private static void recycleOrphans(MediaObject obj, MediaObject ret) {
        Piece next;
        for (Piece t = GameEngine.firstPiece((MediaObject) obj.slots[0]); t != null; t = next) {
            // Taken before returnPiece, so the walk does not read t's link after t is returned.
            next = t.next;
            if (GameEngine.lookup(t.source) == null) {
                GameEngine.returnPiece(t, (MediaObject) ret.slots[5]);
            }
        }
    }

    public static MediaObject createCopy(MediaObject a, MediaObject b) {
        MediaObject t1 = (MediaObject) getObject(-1, a);
        int t2 = getInt(-1, a);
        MediaObject copy = new MediaObject(34);
        copy.slots[1] = t1;
        GameEngine.setIntAt(0, t2, copy);
        return copy;
    }

    public static void stepAnimation(int frame, Cell sprite) {
        Effects anim = sprite.effects;
        if (anim == null) {
            return;
        }
        // each frame entry takes 8 shorts
        int frameCount = ((FrameTable) anim).data.length >> 3;
        // Needs at least one 8-short entry, since with none the modulo throws ArithmeticException.
        // A negative frame keeps its sign under %. Example: 40 shorts give 5 frames, and frame 12
        // shows entry 2.
        int seq = frame % frameCount;
        sprite.frame = seq;
        short dx = getTableEntry(seq, (FrameTable) anim);
        short dy = GameEngine.frameOffsetY(seq, (FrameTable) anim);
        // Cell flags 0 and 1 keep the cell's current x and y instead of the frame's offsets.
        if (cellFlag(0, sprite) != 0) {
            dx = GameEngine.cellX(sprite);
        }
        if (cellFlag(1, sprite) != 0) {
            dy = cellY(sprite);
        }
        GameEngine.moveCell(dx, dy, sprite);
    }

    public static void replaceSegment(Buffer buf, Buffer search, Buffer replace) {
        int idx = indexOfBytes(search, buf);
        // Each pass rescans the rebuilt buffer from its start.
        while (idx >= 0) {
            Buffer build = new Buffer();
            GameEngine.appendBytes(substring(0, idx, buf).bytes, build);
            GameEngine.appendBytes(replace.bytes, build);
            GameEngine.appendBytes(substring(idx + lengthOf(search.bytes), lengthOf(buf.bytes) - 1, buf).bytes, build);
            GameEngine.copyBuffer(build, buf);
            idx = indexOfBytes(search, buf);
        }
    }

    // With a non-zero status the offsets in entries 4..7 are added to the base rectangle.
    public static short[] getBounds(MediaObject obj) {
        int[] flags = (int[]) obj.slots[2];
        if ((byte) obj.status != 0) {
            // Each sum is cast to short and wraps past 32767.
            return GameEngine.makeRect(
                (short) (flags[0] + flags[4]),
                (short) (flags[1] + flags[5]),
                (short) (flags[2] + flags[6]),
                (short) (flags[3] + flags[7])
            );
        }
        return GameEngine.makeRect((short) flags[0], (short) flags[1], (short) flags[2], (short) flags[3]);
    }

    // Adds the task to the queue in the root's slot 8 if that queue is of type 56 and does not hold it yet.
    public static void registerTask(MediaObject task) {
        MediaObject queue = (MediaObject) GameEngine.root().slots[8];
        if (queue.type != 56) {
            return;
        }
        if (!containsItem(task, queue)) {
            ((Vector) queue.slots[1]).addElement(task);
        }
    }

    public static void drawSlot(int slot, int type, MediaObject ctx) {
        Buffer frame = (Buffer) getObject(3 + type, (MediaObject)ctx.slots[3]);
        // Three entries per slot, so slot 2 uses entry 6.
        GameEngine.assignBuffer(frame, ((MediaObject[])ctx.slots[4])[slot * 3 + 0]);
    }

    // Objects not of type 10 forward to the level object held by the root.
    private static void setLevelValue(short value, MediaObject obj) {
        if (obj.type != 10) {
            MediaObject sub = (MediaObject) ((MediaObject) GameEngine.root().slots[12]).slots[14];
            setLevelValue(value, sub);
            return;
        }
        obj.height = value;
    }

    public static void releaseBuffers(MediaObject obj) {
        if ((MediaObject) obj.slots[33] != null) {
            setParent((MediaObject)null, (MediaObject)obj.slots[33]);
            obj.slots[33] = null;
        }
        if ((MediaObject) obj.slots[34] != null) {
            setParent((MediaObject)null, (MediaObject)obj.slots[34]);
            obj.slots[34] = null;
        }
    }

    public static void flushCaches(boolean part, MediaObject obj) {
        GameEngine.setVisible(part, (MediaObject)obj.slots[30]);
        GameEngine.setVisible(part, (MediaObject) GameEngine.next((MediaObject) GameEngine.next((MediaObject)obj.slots[20])));
        GameEngine.setVisible(part, (MediaObject)obj.slots[27]);
        GameEngine.setVisible(part, (MediaObject)obj.slots[12]);
        GameEngine.setVisible(part, (MediaObject)obj.slots[14]);
    }

    // Objects not of type 10 read the value from the level object held by the root.
    public static short getLevelValue(MediaObject obj) {
        if (obj.type != 10) {
            return getLevelValue((MediaObject) ((MediaObject) GameEngine.root().slots[12]).slots[14]);
        }
        return obj.height;
    }

    public static void relinkChildren(MediaObject src, MediaObject dst) {
        MediaObject newHead = resolveLinkedNode(src);
        MediaObject oldHead = (MediaObject) dst.slots[6];
        dst.slots[6] = newHead;
        int newLen = 0;
        MediaObject n = newHead;
        // Counts the head before testing it, so each chain is taken to have at least one node.
        do {
            newLen++;
            n = GameEngine.next(n);
        } while (n != null);
        int oldLen = 0;
        n = oldHead;
        do {
            oldLen++;
            n = GameEngine.next(n);
        } while (n != null);
        // Shift is the length difference: a 5-node new chain against a 3-node old one gives 2.
        // oldHead is passed first.
        rotateRange(oldHead, newHead, newLen - oldLen);
    }

    public static void releaseHandle(MediaObject obj) {
        if ((Piece) obj.slots[11] != null) {
            Piece p = (Piece)obj.slots[11];
            GameEngine.returnPiece(p, (MediaObject)((MediaObject)obj.slots[27]).slots[4]);
            obj.slots[11] = null;
        }
    }

    // Creates and realizes a player for the sound data in slot 0 with the content type in slot 1.
    public static void loadSound(MediaObject obj) {
        acquireLock();
        try {
            Player p = Manager.createPlayer(new ByteArrayInputStream((byte[])obj.slots[0]), (String)obj.slots[1]);
            obj.slots[2] = p;
            ((Player)obj.slots[2]).realize();
        } catch (Throwable t) {}
        // Reached on every path, because the catch takes all Throwables.
        GameEngine.releaseLock();
    }

    public static void applyItem(int slot, int val, ListNode node, MediaObject obj) {
        GameEngine.applyNode(val, node, ((MediaObject[])obj.slots[6])[slot]);
        // Keeps int 1 at the lowest slot whose node value is not valid.
        if (!isValid(node.value) && slot < getIntAt(1, obj)) {
            GameEngine.setIntAt(1, slot, obj);
        }
    }

    public static void removeFromParent(MediaObject obj) {
        if ((MediaObject) obj.slots[8] != null) {
            MediaObject parent = (MediaObject) ((MediaObject) GameEngine.root().slots[12]).slots[1];
            GameEngine.removeChild((MediaObject) obj.slots[8], parent);
        }
    }

    private static boolean hasBlockedPosition(MediaObject obj) {
        MediaObject actor = (MediaObject) obj.slots[27];
        int target = GameEngine.getValue(26, obj);
        MediaObject posArr = ((MediaObject[]) actor.slots[6])[target];
        for (int i = 0; i < 10; i++) {
            if (hasBit(i, posArr)) return true;
        }
        return false;
    }

    public static boolean canLock(MediaObject obj) {
        byte t = typeCode((MediaObject) obj.slots[7]);
        if (isDepleted(obj)) return false;
        if (t != 4 && t != 5) return false;
        if (((Piece) obj.slots[10]).done) return false;
        return true;
    }

    // Reentrant lock shared by the worker thread and the other thread; waits while the other side holds it.
    public static void acquireLock() {
        Thread t = Thread.currentThread();
        // Index 1 is the runner's thread and 0 is any other thread, so all non-runner threads
        // share index 0.
        int idx = (t == GameEngine.runner.thread) ? 1 : 0;
        if (GameEngine.lockDepth[idx] <= 0) {
            int other = (t == GameEngine.runner.thread) ? 0 : 1;
            GameEngine.lockDepth[idx] = 1;
            GameEngine.lockOwner = other;
            // Each side raises its own depth, then gives priority to the other side. It spins only
            // while the other side holds the lock and priority is not its own.
            while (GameEngine.lockDepth[other] > 0 && GameEngine.lockOwner != idx) {
                // Polls every 10 ms. An interrupt is ignored and the wait goes on.
                try { Thread.sleep(10); } catch (InterruptedException ex) {}
            }
        } else {
            // A nested call on the holding side only deepens the count and never waits.
            GameEngine.lockDepth[idx]++;
        }
    }

    // Objects not of type 10 store the value in bits 16..23 of int 1; otherwise unknown states fall back to 6.
    public static void setDirection(short val, MediaObject obj) {
        if (obj.type != 10) {
            int t1 = getIntAt(1, obj);
            // 16711680 is 0xFF0000, so val's low 8 bits go to bits 16..23. A val of 3 stores
            // 0x030000 there.
            int t2 = GameEngine.insertBits(t1, val, 16711680, 16);
            GameEngine.setIntAt(1, t2, obj);
            return;
        }
        if (GameEngine.findState(val, obj) != -1) {
            obj.status = val;
        } else {
            obj.status = 6;
        }
    }

    public static void setEnabled2(boolean b, MediaObject obj) {
        // Acts only when short 4 is non-zero and short 5 differs, so event -125 fires only on a
        // real change.
        if (getShortAt(4, obj) != 0 && (b ? 1 : 0) != getShortAt(5, obj)) {
            setShortAt(5, (short)(b ? 1 : 0), obj);
            postEvent(obj, -125, b ? 1 : 0, obj);
        }
    }

    public static void initBoolGrid(int start, int end, MediaObject obj) {
        // Both ends are inclusive: start 3 and end 7 give 5 rows of 10 flags. end must not be
        // below start - 1.
        int size = end - start + 1;
        GameEngine.setValue(16, size, obj);
        GameEngine.setValue(17, start, obj);
        obj.slots[2] = new boolean[size][10];
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < 10; j++) {
                ((boolean[][]) obj.slots[2])[i][j] = false;
            }
        }
    }

    // Returns the first active entry whose successor matches slot 9, else the first entry.
    public static MediaObject findTarget(MediaObject obj) {
        MediaObject[] entries = (MediaObject[]) obj.slots[6];
        // The bound is read again on every pass. With no match, or a bound of 0, entries[0] is
        // returned.
        for (int i = 0; i < getOtherIntAt(1, obj); i++) {
            if (GameEngine.isActive(entries[i])) {
                MediaObject tag = (MediaObject) obj.slots[9];
                if (GameEngine.matches((MediaObject) GameEngine.next(entries[i]), tag)) {
                    return entries[i];
                }
            }
        }
        return entries[0];
    }

    public static void pushValue(int val, MediaObject obj) {
        GameEngine.markValue(val, true, obj);
        int sz = getIntAt(17, obj);
        ((int[]) obj.slots[11])[GameEngine.wrapIndex(sz, obj)] = val;
        GameEngine.setIntAt(3, -1, obj);
    }

    public static int computeIndex(int val, int idx, int type, MediaObject obj) {
        MediaObject childObj = (MediaObject) obj.slots[1];
        int childIdx = GameEngine.locate(val, idx, type, obj) + 1;
        return getInt(childIdx, childObj);
    }

    // Copies the first count values of list into a new int array in slot 1.
    private static void initArray(int idx, int[] list, int count, int extra, MediaObject obj) {
        GameEngine.setIntAt(1, idx, obj);
        obj.slots[1] = new int[count];
        GameEngine.setIntAt(0, count, obj);
        GameEngine.setIntAt(2, extra, obj);
        for (int i = 0; i < count; i++) {
            ((int[]) obj.slots[1])[i] = list[i];
        }
    }

    public static void assignTile(Piece part, int idx, MediaObject obj) {
        part.index = idx;
        byte t = GameEngine.mapType(GameEngine.tileAt(idx, obj), obj);
        GameEngine.setPieceType(t, part);
        GameEngine.loadType(t, (MediaObject) obj.slots[4]);
    }

    public static void releaseResources2(MediaObject obj) {
        if ((MediaObject) obj.slots[11] != null) {
            MediaObject obj1 = (MediaObject) obj.slots[11];
            GameEngine.setIntAt(4, getOtherIntAt(2, obj1), obj);
            obj.slots[11] = null;
        }
        releaseCache(obj);
    }

    // While slot 20 has height 0, adds value 28 to value 10.
    public static void refillIfEmpty(MediaObject obj) {
        if (((MediaObject) obj.slots[20]).height == 0) {
            int a = GameEngine.getValue(10, obj);
            int b = GameEngine.getValue(28, obj);
            GameEngine.setValue(10, a + b, obj);
        }
    }

    public static boolean isSlotOccupied(byte s, MediaObject obj) {
        if (((MediaObject[])obj.slots[0])[s] == null) return false;
        return isInList((MediaObject)((MediaObject[])obj.slots[0])[s].slots[1]);
    }

    // Sums the offsets along the parent chain in slot 1, less each parent's short 3.
    public static short getAbsoluteX(MediaObject u) {
        MediaObject parent = (MediaObject) u.slots[1];
        if (parent != null) {
            int parentAbs = getAbsoluteX(parent);
            int parentVal = getShortAt(3, parent);
            // Each level adds its own top and subtracts the parent's short 3. A root parent at top
            // 10 with short 3 of 4 places a child at top 5 at 11. The sum is cast to short and
            // wraps past 32767.
            return (short) ((int) u.top + parentAbs - parentVal);
        }
        return u.top;
    }

    public static int getSpanType(MediaObject obj) {
        short t = obj.type;
        if (t == 42 || t == 38 || t == 57 || t == 105 || t == 128 || t == 141 || t == 168) {
            return getIntAt(1, obj);
        } else if (t == 35) {
            return getIntAt(0, obj);
        } else {
            return getIntAt(0, obj);
        }
    }

    public static short getAbsoluteY(MediaObject u) {
        MediaObject parent = (MediaObject) u.slots[1];
        if (parent != null) {
            int parentAbs = getAbsoluteY(parent);
            int parentVal = getShortAt(2, parent);
            // Same walk as getAbsoluteX, using extent and the parent's short 2.
            return (short) ((int) u.extent + parentAbs - parentVal);
        }
        return u.extent;
    }

    // With doSet the store is recreated and value written; otherwise the last record is read.
    // On failure the given value is returned unchanged.
    public static byte[] transferRecord(Buffer recordName, byte[] value, int flag, boolean doSet) {
        String name = bytesToString(recordName, 0, lengthOf(recordName.bytes));
        RecordStore rs = null;
        if (doSet) {
            try { RecordStore.deleteRecordStore(name); } catch (Throwable ex) {}
        }
        try {
            // Reading opens without create, so a missing store throws and the given value is
            // returned.
            rs = RecordStore.openRecordStore(name, doSet);
            if (doSet) {
                // A flag of -1 writes the whole array. Any other value is taken as the byte count.
                rs.addRecord(value, 0, flag == -1 ? value.length : flag);
            } else {
                // The newest record has the id just below the next id. A write deletes the store
                // first, so it leaves a single record.
                value = rs.getRecord(rs.getNextRecordID() - 1);
            }
        } catch (Throwable ex) {
        }
        try {
            if (rs != null) rs.closeRecordStore();
        } catch (Throwable ex) {}
        return value;
    }

    // Reads one row of values, stored either as whole shorts or as bytes packed two per short.
    public static void unpackRow(int row, int[] out, int pos, short[] data) {
        short numEntries = data[0];
        short bitsPerValue = data[2];
        short valuesPerRow = data[1];
        int headerSize = 7;
        int baseOffset = headerSize + numEntries;
        // Example: row index 3, with 4 values per row and size 1, starts at value 12. That is the
        // high byte of data[baseOffset + 6]. With size 2 the start is 24 >> 1 = 12 shorts past
        // baseOffset.
        int pixelIdx = GameEngine.rowIndex(row, data) * bitsPerValue * valuesPerRow;
        if (bitsPerValue > 1) {
            pixelIdx >>= 1;
            pixelIdx += baseOffset;
        }
        for (int i = 0; i < valuesPerRow; i++) {
            short val;
            if (bitsPerValue == 2) {
                val = data[pixelIdx];
            } else {
                // Bytes sit two per short. An even index takes the high byte (shift 8) and an odd
                // one the low byte (shift 0). The cast to byte sign-extends, so 0xFF reads as -1.
                val = (byte) (data[baseOffset + (pixelIdx >> 1)] >> ((~pixelIdx & 1) << 3));
            }
            pixelIdx++;
            out[pos + i] = val;
        }
    }

    private static int lookupGlyphOffset(FrameTable table, byte charCode, boolean isSequential, boolean is2Byte, boolean is2ByteRun, MediaObject obj) {
        short[] glyphData = table.data;
        charCode = normalizeChar(charCode, obj);
        int idx = findGlyphIndex(charCode, obj);
        // 255 means not found, so a table entry holding 255 also yields 0.
        if (idx == 255) {
            return 0;
        }
        // Each glyph takes 8 shorts. Glyph 3 starts at 24: width is read from 26 or 30, plus 28
        // when not sequential.
        idx <<= 3;
        int width;
        if (is2Byte && is2ByteRun) {
            width = glyphData[idx + 2];
        } else {
            width = glyphData[idx + 6];
        }
        if (!isSequential) {
            width += glyphData[idx + 4];
        }
        return width;
    }

    public static void setupPiece(byte type, MediaObject entry, short[] cmds, int startCmd, int extra, int zIndex, MediaObject obj) {
        MediaObject box = newBufferSlot(obj);
        GameEngine.configure(box, entry, cmds, startCmd);
        attachSprite(box, type, extra, zIndex, obj);
    }

    public static void resetSprite(Piece part, MediaObject obj) {
        getObject(0, GameEngine.lookup(part.source).node);
        GameEngine.setPieceState((byte) 15, part);
        MediaObject delegate = (MediaObject) obj.slots[8];
        GameEngine.placePiece(part, (byte) 1, delegate);
    }

    // Maps a character to its glyph index via the range table in slot 2; 255 if outside it.
    private static int findGlyphIndex(byte ch, MediaObject obj) {
        short[] data = (short[]) obj.slots[2];
        // Bytes are read unsigned, so codes above 127 still index correctly. data[0] is the first
        // mapped code and data[1] the count. Example: data[0] 32 and ch 65 give idx 33, read from
        // data[35].
        short idx = (short)((ch & 0xFF) - (data[0] & 0xFF));
        if (idx >= 0 && idx < (data[1] & 0xFF)) {
            return data[2 + idx] & 0xFF;
        }
        return 255;
    }

    private static void linkPair(MediaObject a, MediaObject b) {
        MediaObject other = (MediaObject) b.slots[0];
        GameEngine.link(a, other);
        linkNode(a, (MediaObject) b.slots[1]);
    }

    private static void updateLinked(MediaObject obj) {
        MediaObject head = (MediaObject) obj.slots[0];
        removeHead(head);
        MediaObject host = getParent(head);
        if (host != null) {
            linkNode(host, (MediaObject) obj.slots[1]);
        }
    }

    public static void resetChain(MediaObject u) {
        if (u.type != 16) {
            GameEngine.setIntAt(0, 0, u);
            GameEngine.setIntAt(2, 0, u);
            return;
        }
        resetChain((MediaObject)u.slots[13]);
        updateVisible(false, (MediaObject)u.slots[24]);
    }

    public static int popValue(MediaObject v) {
        v.status = 0;
        GameEngine.setIntAt(0, getIntAt(0, v) - 1, v);
        // The count drops before the read, so a count of 3 reads index 2. The count must be
        // positive.
        return ((int[]) v.slots[1])[getIntAt(0, v)];
    }

    public static void setActive(boolean val, MediaObject obj) {
        if (obj.type != 31) {
            GameEngine.current().status = (short)(val ? 1 : 0);
            if (val) {
                GameEngine.refresh(GameEngine.current());
            }
            return;
        }
        // Type 31 objects forward along slot 0 until another type is reached. That final call sets
        // the status of GameEngine.current(), not of the object it was given.
        setActive(val, (MediaObject) obj.slots[0]);
    }

    public static void updateVisible(boolean val, MediaObject u) {
        if (u.type != 8) {
            GameEngine.applyVisible(val, u);
            return;
        }
        if ((Piece) u.slots[10] != null) {
            if (!val) {
                // A held piece that is touching stays visible when asked to hide. Without a piece
                // in slot 10 nothing is applied.
                if (GameEngine.isHeld(u) && GameEngine.isTouching(u)) {
                    return;
                }
            }
            GameEngine.applyVisible(val, u);
        }
    }

    public static void clearSlot(byte s, MediaObject obj) {
        if (((MediaObject[])obj.slots[0])[s] != null) {
            GameEngine.releaseSlot(s, obj);
            ((MediaObject[])obj.slots[0])[s] = null;
        }
    }

    private static void cleanupTarget(MediaObject obj) {
        if ((MediaObject) obj.slots[8] != null) {
            GameEngine.setVisible(false, (MediaObject) obj.slots[8]);
            handleKeyAction(obj);
            removeFromList(obj, (MediaObject) GameEngine.root().slots[8]);
        }
    }

    // Walks both chains together, offset by shift, clearing the flag on skipped old nodes
    // and setting it on skipped new nodes.
    private static void rotateRange(MediaObject node, MediaObject old, int shift) {
        if (node != old) {
            int remaining = shift;
            MediaObject held = null;
            if (shift <= 0) {
                applyFlagDefault(false, node);
                node = GameEngine.next(node);
                remaining = shift + 1;
                if (node == old) {
                    applyFlagDefault(true, old);
                }
            }
            if (shift >= 0) {
                held = old;
                old = GameEngine.next(old);
                remaining--;
            }
            // While shift is positive only the chain named old advances, and while it is negative
            // only the chain named node does. This lines them up by their length difference before
            // they step together. Flags on held nodes are set after the recursion returns.
            rotateRange(node, old, remaining);
            if (held != null) {
                applyFlagDefault(true, held);
            }
        }
    }

    public static boolean checkPosition(int val, MediaObject obj) {
        if (obj.type != 146) {
            return handleKey(val, obj);
        }
        return handleKey(val, obj);
    }

    public static boolean isFinished(MediaObject obj) {
        if (obj.type != 26) {
            return isPlainChar(obj);
        }
        return ((MediaObject) obj.slots[33]).height != 0;
    }

    public static void releaseFeature(MediaObject obj) {
        if ((MediaObject) obj.slots[16] != null && GameEngine.isRunning((MediaObject) obj.slots[16])) {
            ((MediaObject) obj.slots[16]).dispose();
        }
        // Cleared even when the feature was not running and was not disposed.
        obj.slots[16] = null;
    }

    public static void setBounds(short extent, short top, short left, short height, MediaObject obj) {
        // Runs once with the old bounds and once with the new.
        layoutBounds(obj);
        obj.extent = extent;
        obj.top = top;
        obj.left = left;
        obj.height = height;
        GameEngine.updateBounds(obj);
        layoutBounds(obj);
    }

    public static byte getTileType(Piece part, MediaObject obj) {
        short t = obj.type;
        if (t == 78 || t == 127 || t == 124) {
            return mapCode(GameEngine.lookup(part.source));
        }
        return mapCode(GameEngine.pieceCode(part));
    }

    private static void setupSprite(byte type, Cell entry, short[] cmds, int startCmd, int extra, MediaObject obj) {
        MediaObject sub = entry.owner;
        GameEngine.configureCell(sub, entry, cmds, 7);
        attachSprite(sub, type, startCmd, extra, obj);
    }

    // Status becomes 1 when the value changes or was already marked changed.
    public static void setToggle(boolean val, MediaObject obj) {
        int prev = obj.height;
        int next = val ? 1 : 0;
        int cmp = 0;
        // This method never clears a status of 1.
        if (prev != next || obj.status != 0) cmp = 1;
        obj.status = (short) cmp;
        obj.height = (short) (val ? 1 : 0);
    }

    public static Buffer loadImageData(int obj, int msg) {
        MediaObject decoded = createNode(msg);
        Buffer result = (Buffer) getObject(obj, (MediaObject) decoded.slots[1]);
        GameEngine.release(decoded);
        return result;
    }

    private static boolean isIdle(MediaObject arg) {
        // Field 2 selects the check: 0 tests status and 1 tests height. Any other value is never
        // idle.
        if (((byte) GameEngine.readField(2, arg) == 0 && arg.status == 0)
            || ((byte) GameEngine.readField(2, arg) == 1 && arg.height == 0)) {
            return true;
        }
        return false;
    }

    // Writes the chunk length and tag into the header template, appends the data and decodes the image.
    public static void loadPackedImage(byte[] out, byte[] data, Picture dst) {
        // The last 4 bytes of data are left out of the length, so 20 bytes of data store 16.
        int chunkLength = data.length - 4;
        out[33] = 0x00;
        out[34] = 0x00;
        out[35] = (byte)(chunkLength >>> 8);
        out[36] = (byte)(chunkLength & 0xFF);
        // The length goes big-endian into bytes 35..36 with 33..34 zero. The tag starts at 37 and
        // the data at 41.
        GameEngine.writeChars("\u504c\u5445", out, 37);
        System.arraycopy(data, 0, out, 41, data.length);
        // Decodes all of out, so any bytes past 41 + data.length reach the decoder too.
        Image img = Image.createImage(out, 0, out.length);
        dst.width = (short) img.getWidth();
        dst.height = (short) img.getHeight();
        dst.image = img;
    }

    private static void applyDelta(MediaObject out, boolean relative, MediaObject self) {
        short[] tmp = new short[2];
        computeScrollOffset(tmp, out, relative, self);
        GameEngine.scrollBy(tmp[0], tmp[1], self);
    }

    public static void clearAll(MediaObject u) {
        GameEngine.setIntAt(1, 0, u);
        for (int i = 0; i < getIntAt(0, u); i++) {
            GameEngine.setVisible(false, ((MediaObject[]) u.slots[4])[i]);
        }
        GameEngine.mapType((byte) 19, u);
    }

    // Bit n is set when entry n + 16 is marked.
    public static int buildMask(MediaObject u) {
        int result = 0;
        // Starts at int 1, so entries before it are never checked.
        for (int i = getIntAt(1, u); i < 40; i++) {
            if (GameEngine.isMarked(((MediaObject[])u.slots[6])[i])) {
                int idx = i - 16;
                if (idx >= 0) {
                    // Entries 16..39 map to bits 0..23, so entry 20 sets bit 4. Entries below 16
                    // add nothing.
                    result |= (1 << idx);
                }
            }
        }
        return result;
    }

    public static void refreshList(MediaObject u, MediaObject arg) {
        int n = ((Vector) u.slots[1]).size();
        for (int i = 0; i < n; i++) {
            MediaObject nth = nodeAt(i, u);
            removeFromList(nth, u);
        }
    }

    public static boolean equalsBytes(Buffer a, Buffer b) {
        int len = lengthOf(b.bytes);
        // Compares only lengthOf bytes, so bytes past that length are ignored.
        if (lengthOf(a.bytes) != len) return false;
        byte[] buf = a.bytes;
        for (int i = 0; i < len; i++) {
            if (b.bytes[i] != buf[i]) return false;
        }
        return true;
    }

    /**
     * Three ints per step, and this writes the second: step 2 sets index 7.
     */
    private static void setStep(MediaObject u, int i, int n) {
        ((int[]) u.slots[1])[(i * 3) + 1] = n;
    }

    private static void loadBackground(MediaObject obj) {
        Buffer buf = (Buffer) getObject(5, (MediaObject) obj.slots[4]);
        GameEngine.applyBuffer((MediaObject) obj.slots[11], buf);
    }

    public static void removeListener(MediaObject listener, MediaObject h) {
        acquireLock();
        for (int i = 0; i < 4; i++) {
            // Only the first matching entry of the four is cleared, and the scan runs under the
            // shared lock.
            if (((MediaObject[]) h.slots[1])[i] == listener) {
                ((MediaObject[]) h.slots[1])[i] = null;
                break;
            }
        }
        GameEngine.releaseLock();
    }

    private static void initSubsystem(MediaObject progress) {
        linkSlots(progress);
        MediaObject audio = (MediaObject) getObject(-1, (MediaObject) progress.slots[4]);
        progress.slots[11] = audio;
    }

    public static short[] readShorts(int count, MediaObject stream) {
        short[] result = new short[count];
        for (int i = 0; i < count; i++) {
            result[i] = GameEngine.readShort(stream);
        }
        return result;
    }

    public static void processState(MediaObject obj) {
        if (isEdgeNode((byte) 7, (MediaObject)obj.slots[3])) {
            GameEngine.notifyEdge(obj);
        }
        if (obj.type != 20) {
            GameEngine.advance(obj);
            return;
        }
        GameEngine.advanceSpecial(obj);
    }

    // Status 0 means shown; changing it also resets the extent.
    public static void setHidden(boolean val, MediaObject obj) {
        boolean isActive = ((byte) obj.status == 0);
        if (val != isActive) {
            // Passing true sets status 0. The extent resets only on an actual change.
            obj.status = (short)(val ? 0 : 1);
            obj.extent = 0;
        }
    }

    private static byte mapCode(byte code) {
        byte result;
        switch (code) {
            case 13: result = 33; break;
            case 8: result = 21; break;
            case 9: result = 22; break;
            case 14: result = 29; break;
            case 15: result = 31; break;
            case 16: result = 32; break;
            case 10: result = 24; break;
            case 17: result = 36; break;
            case 11: result = 25; break;
            default: result = (byte)-1; break;
            // Codes 0..6 map to themselves, and any code without a case gives -1. Where default
            // sits in the switch makes no difference.
            case 0x00: case 0x01: case 0x02: case 0x03: case 0x04: case 0x05: case 0x06: result = code; break;
        }
        return result;
    }

    // Allocates a 7-short header, len entries and the packed value area.
    private static short[] newBuffer(short len, byte a, byte b, byte c) {
        // Same layout unpackRow reads: data[0] = len, data[1] = values per row, data[2] = size per
        // value. The value area rounds up to whole shorts, so len 4, a 1, c 3 give 7 + 4 + (13 >>
        // 1) = 17 shorts.
        short[] result = new short[7 + len + (len * a * c + 1 >> 1)];
        result[0] = len;
        result[1] = (short) c;
        result[2] = (short) a;
        result[3] = (short) b;
        result[4] = 1;
        result[5] = 0;
        result[6] = -1;
        return result;
    }

    private static void attachChild2(MediaObject child, MediaObject target) {
        if (target.type != 131) {
            target.slots[6] = child;
            return;
        }
        GameEngine.detachAll(target);
        target.slots[1] = child;
    }

    public static void fillRange(MediaObject obj, byte start, int val, int count, MediaObject arg) {
        setIndex(val, obj);
        for (int i = start; i < start + count; i++) {
            ((MediaObject[])arg.slots[0])[i] = createCopy(obj, arg);
        }
    }

}
