import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameLogic {
  public static int findFreeSlot(MediaObject obj) {
    // Only slots 20 to 39 are searched.
    for (int i = 20; i < 40; i++) {
      if (GameEngine.isRowEmpty(((MediaObject[])obj.slots[6])[i]))
        return i;
    }
    // 40 means no free slot and lies past the searched range, so callers must check before
    // indexing with it.
    return 40;
  }

  public static void setEnabled(boolean flag, MediaObject obj) {
    if (flag) {
      GameEngine.setVisible(true, obj);
    } else {
      GameEngine.setVisible(false, obj);
    }
  }

  public static void setMode(int mode, MediaObject obj) {
    GameEngine.setVisible((mode != 0), obj);
    setItem((byte)mode, (MediaObject)obj.slots[0]);
  }

  public static void setItem(byte type, MediaObject obj) {
    setShortValue(7, type, obj);
  }

  public static void setValue(byte val, MediaObject obj) {
    GameEngine.adjustValue(val, (byte)1, obj);
  }

  public static void applyAt(MediaObject node, byte layer, MediaObject view) {
    setParent(((MediaObject[])view.slots[0])[layer], node);
  }

  public static void clearTable(MediaObject creator) {
    // Rows are counted by int 16, and the outer array is dropped afterwards.
    for (int i = 0; i < GameEngine.getField(16, creator); i++)
      ((boolean[][])creator.slots[2])[i] = null;
    creator.slots[2] = null;
  }

  public static void setIndex(int index, MediaObject obj) {
    GameEngine.setField(1, index, obj);
  }

  public static void resetLayout(MediaObject creator) {
    // stopMedia runs while the parent reference is still set.
    stopMedia((MediaObject)creator.slots[0]);
    setParent(null, (MediaObject)creator.slots[0]);
  }

  public static MediaObject getSlot(byte index, MediaObject obj) {
    return ((MediaObject[])obj.slots[3])[((int[])obj.slots[6])[index]];
  }

  public static Object getObject(int index, MediaObject obj) {
    // -1 takes the next entry and advances the stored cursor
    if (index == -1) {
      index = getIntAt(1, obj);
      GameEngine.setField(1, index + 1, obj);
    }
    return ((Object[])obj.slots[4])[index];
  }

  public static MediaObject getParent(MediaObject obj) {
    return (MediaObject)obj.slots[2];
  }

  public static void updateAll(MediaObject obj) {
    for (int i = 0; i < getIntAt(0, obj); i++)
      setToggle(false, ((MediaObject[])obj.slots[1])[i]);
  }

  public static void propagate(MediaObject obj, int idx, int dir, MediaObject limit) {
    // At each owner level, the level's own handling is tried before its hotkeys, and the first
    // success ends the walk.
    // Otherwise the walk climbs owners until none is left.
    do {
      if (GameEngine.handleAtLevel(obj, idx, dir, limit))
        return;
      if (GameEngine.pressHotkey(obj, idx, dir, limit))
        return;
      limit = GameEngine.getOwner(limit);
    } while (limit != null);
  }

  private static void applyFlagDefault(boolean flag, MediaObject root) {
    propagate(root, -128, flag ? 1 : 0, root);
  }

  public static void applyEffect(byte type, ListNode node, short[] cmds, int startCmd, int extra, MediaObject o) {
    setupSprite(type, node.cell, cmds, startCmd, extra, o);
  }

  public static void setClip(int x, int y, int width, int height, MediaObject o) {
    ((Graphics)o.slots[9]).setClip(x, y, width, height);
  }

  public static boolean isNotSpecial(MediaObject game) {
    switch (game.type) {
    case 119:
    case 27:
    case 78:
    case 124:
      return false;
    } 
    return true;
  }

  public static boolean isEmpty(MediaObject obj) {
    return (GameEngine.readValue(4, obj) == 0 && GameEngine.readValue(5, obj) == 0);
  }

  public static int getLevel(MediaObject obj) {
    return (obj.type != 183) ? 4 : GameEngine.getField(26, obj);
  }

  public static boolean isPlainChar(MediaObject obj) {
    switch (obj.type) {
    case 78:
    case 27:
    case 124:
      return false;
    } 
    return true;
  }

  private static byte getSecondary(MediaObject obj) {
    return (byte)obj.left;
  }

  private static byte getPriority(MediaObject obj) {
    return (byte)GameEngine.readValue(7, obj);
  }

  public static int getDefaultValue() {
    return 4;
  }

  public static void setFlagIf(boolean flag, MediaObject obj) {
    // Special types always get 0, whatever the flag.
    setShortSlot(1, (short)((flag && isNotSpecial(obj)) ? 1 : 0), obj);
  }

  public static short getLeft(MediaObject obj) {
    return GameEngine.readValue(2, obj);
  }

  public static short getHead(MediaObject obj) {
    return GameEngine.readValue(1, obj);
  }

  public static boolean isActive(MediaObject obj) {
    return (GameEngine.readValue(1, obj) != 0);
  }

  public static boolean hasExtra(MediaObject obj) {
    return (GameEngine.readValue(2, obj) != 0);
  }

  public static boolean isDepleted(MediaObject obj) {
    return (GameEngine.getField(11, obj) <= 0);
  }

  public static boolean hasState(byte state, MediaObject mo) {
    return ((byte)mo.status == state);
  }

  public static byte getByteFlag(MediaObject obj) {
    return (byte)obj.height;
  }

  public static boolean isFlagSet(MediaObject obj) {
    return GameEngine.isInside((MediaObject)GameEngine.getRoot().slots[6], obj);
  }

  public static boolean isBusy(MediaObject obj) {
    return (GameEngine.getField(1, obj) >= GameEngine.getField(4, obj));
  }

  public static int getState(MediaObject obj) {
    return GameEngine.getField(4, obj);
  }

  public static void addToValue(int val, MediaObject obj) {
    GameEngine.setCounter(12, GameEngine.getField(12, obj) + val, obj);
  }

  public static void setCell(int row, int col, boolean state, MediaObject creator) {
    // Rows are stored relative to the offset in int 17. With offset 10, row 12 writes to array row
    // 2.
    row -= GameEngine.getField(17, creator);
    ((boolean[][])creator.slots[2])[row][col] = state;
  }

  public static void releaseCache(MediaObject creator) {
    if (creator.slots[10] != null) {
      GameEngine.release((MediaObject)creator.slots[10]);
      // The reference is cleared so a later call does not dispose it twice.
      creator.slots[10] = null;
    } 
    GameEngine.release(creator);
  }

  public static void resetTimers(MediaObject creator) {
    GameEngine.setCounter(11, 500, creator);
    GameEngine.setCounter(3, 15, creator);
  }

  public static void handleEvent(MediaObject obj) {
    if (obj.type != 69) {
      GameEngine.reset(0, obj);
      return;
    } 
    setToggle(false, (MediaObject)obj.slots[4]);
  }

  private static int getRuleValue(int rule, int rotation, Piece piece) {
    // Each rotation spans 5 rules of two entries each, and only the even entry (x) is read. For
    // rotation 1 and rule 2 this reads kicks[14].
    return piece.kicks[(rotation * 5 + rule) * 2];
  }

  private static int countActiveSlots(MediaObject obj) {
    int count = 0;
    for (int i = 0; i < 14; i++) {
      if (((int[])obj.slots[9])[i] != -1)
        count++;
    }
    return count;
  }

  private static int countFlags(MediaObject obj) {
    int count = 0;
    for (int i = 0; i < 14; i++) {
      if (GameEngine.hasFlag(i, obj))
        count++;
    }
    return count;
  }

  public static int getDelay(MediaObject tick) {
    if (tick.type != 118)
      return 10;
    // Only type 118 with a nonzero value 4 shortens the delay to 5.
    return (GameEngine.readValue(4, tick) != 0) ? 5 : 10;
  }

  public static int getOffset(MediaObject tick) {
    if (tick.type != 118)
      return -1;
    // Only type 118 with value 4 at zero yields 4. Every other case yields -1.
    return (GameEngine.readValue(4, tick) != 0) ? -1 : 4;
  }

  public static boolean hasBit(int mask, MediaObject obj) {
    // Status and flags are combined, so a bit set in either one counts.
    return ((obj.status | obj.height) & 1 << mask) != 0;
  }

  private static void finishTurn(MediaObject root) {
    if (GameEngine.isPaused(root))
      GameEngine.setCounter(4, 7, root);
    resetChain((MediaObject)root.slots[5]);
  }

  public static boolean isFlagged(Piece p) {
    if (p.kind != 6)
      return false;
    return ((p.flags & 0x4) != 0);
  }

  public static short[] getShape(MediaObject frame) {
    return GameEngine.makeRect(frame.extent, frame.top, frame.left, frame.height);
  }

  public static int getHeight(MediaObject creator) {
    int[] data = (int[])creator.slots[2];
    // When the low byte of status is nonzero, data[4] is added on top of data[0].
    return ((byte)creator.status != 0) ? (data[0] + data[4]) : data[0];
  }

  public static void setShortAt(int index, short value, MediaObject obj) {
    ((short[])obj.slots[9])[index] = value;
  }

  public static void setShortSlot(int index, short value, MediaObject obj) {
    ((short[])obj.slots[0])[index] = value;
  }

  public static short getShortAt(int index, MediaObject obj) {
    return ((short[])obj.slots[2])[index];
  }

  public static void setIntAt(int index, int value, MediaObject obj) {
    ((int[])obj.slots[5])[index] = value;
  }

  public static int getIntAt(int index, MediaObject obj) {
    return ((int[])obj.slots[0])[index];
  }

  public static int getOtherIntAt(int index, MediaObject obj) {
    return ((int[])obj.slots[5])[index];
  }

  public static int[] getInts(MediaObject creator) {
    return (int[])creator.slots[3];
  }

  public static short getViewHeight(MediaObject view) {
    return view.height;
  }

  public static boolean hasChild(MediaObject obj) {
    return (obj.slots[1] != null && GameEngine.isAlive((MediaObject)obj.slots[1]));
  }

  public static MediaObject getChildAt(int index, MediaObject obj) {
    return ((MediaObject[])obj.slots[1])[GameEngine.extractBits(index, 32767, 0)];
  }

  private static boolean isInList(MediaObject root) {
    return containsItem(root, (MediaObject)GameEngine.getRoot().slots[8]);
  }

  private static boolean containsItem(MediaObject item, MediaObject root) {
    if (((Vector)root.slots[1]).indexOf(item) >= 0)
      return true;
    return false;
  }

  private static boolean isKindMatch(MediaObject obj) {
    int kind = getSpanType(obj);
    if (kind == 22 || kind == 5 || kind == 6 || kind == 7)
      return true;
    return false;
  }

  public static int mapCode(int code) {
    switch (code) {
    case -69:
      return 9;
    case -70:
      return 11;
    case -64:
      return 5;
    case -68:
      return 6;
    case -67:
      return 7;
    } 
    // Unlisted codes map to 1.
    return 1;
  }

  public static void markDirty(MediaObject obj) {
    obj.status = 1;
  }

  /**
   * This copies at most len bytes and stops after copying a zero byte. When no zero appears within
   * len, nothing terminates dest.
   */
  public static void copyString(byte[] dest, byte[] src, int offset, int start, int len) {
    for (int i = 0; i < len; i++) {
      dest[offset + i] = src[start + i];
      if (src[start + i] == 0)
        break;
    } 
  }

  public static void applyFourValues(int b1, int b2, int s1, int s2, int s3, MediaObject obj) {
    GameEngine.setSized(b1, b2, obj);
    GameEngine.setField(7, s1, obj);
    GameEngine.setField(5, s2, obj);
    GameEngine.setField(6, s3, obj);
  }

  public static boolean isBitSet(int flags, int pos) {
    // Only positions above 16 are tested, at bit pos - 16. Position 17 checks bit 1, so bit 0 is
    // never reached.
    if (pos <= 16)
      return false;
    if ((flags & 1 << pos - 16) != 0)
      return true;
    return false;
  }

  public static void layoutButtons(MediaObject obj) {
    MediaObject btn = (MediaObject)obj.slots[33];
    // Height grows by 8 per step of int 26 above 19. A value of 20 gives 31 and 22 gives 47.
    GameEngine.setSize((short)46, (short)(23 + (GameEngine.getField(26, obj) - 20 + 1) * 8), btn);
  }

  private static void skipUntil(int spanType, MediaObject obj) {
    do {
      // The head is removed at least once, even when the parent already has the wanted span type.
      removeHead(obj);
    } while (getParent(obj) != null && getSpanType(getParent(obj)) != spanType);
  }

  private static void initTables(int delay, int duration, short[] table1, short[] table2, MediaObject obj) {
    int[] params = new int[2];
    params[0] = 0;
    params[1] = 0;
    writePixels(0, (short)0, params, table1);
    writePixels(1, (short)75, params, table1);
    params[1] = delay;
    writePixels(2, (short)duration, params, table1);
    // table2 uses offset 8 and puts delay on the first two rows instead of the last.
    params[0] = 8;
    params[1] = delay;
    writePixels(0, (short)0, params, table2);
    writePixels(1, (short)75, params, table2);
    params[1] = 0;
    writePixels(2, (short)duration, params, table2);
  }

  public static void moveSprites(int dx, int dy, Piece piece) {
    piece.column += dx;
    piece.row += dy;
    // The piece and every node shift by the same delta, and each node is synced after moving.
    for (ListNode next = GameEngine.firstNode(piece.head); next != null; ) {
      moveNode(dx, dy, next);
      next = next.next;
    } 
  }

  private static void moveNode(int dx, int dy, ListNode node) {
    node.x += dx;
    node.y += dy;
    GameEngine.syncNode(node);
  }

  public static int resolveIndex(int index, MediaObject obj) {
    // A zero entry means no remapping, so the index itself is returned.
    return (((short[])obj.slots[10])[index] != 0) ? ((short[])obj.slots[10])[index] : index;
  }

  public static void tickTime(MediaObject obj) {
    if (obj.type != 92) {
      obj.height = 0;
      return;
    } 
    System.currentTimeMillis();
  }

  private static void refreshIfRoot(boolean flag, MediaObject obj) {
    MediaObject current = obj;
    MediaObject top;
    // climb to the outermost owner
    do {
      top = current;
      current = GameEngine.getOwner(current);
    } while (current != null);
    // Only objects whose outermost owner is the global root get refreshed. Detached trees are
    // skipped.
    if (top == GameEngine.getRoot()) {
      GameLogic.invalidate(obj);
      markTreeDirty(flag, obj);
    }
  }

  public static void advanceState(MediaObject obj) {
    MediaObject turn = (MediaObject)obj.slots[0];
    rewriteBranch(turn);
    // The turn is prepared before its int 4 is read. Zero leads to state 3, and anything else to
    // state 10.
    if (GameEngine.getField(4, turn) == 0) {
      GameEngine.nextState((byte)3, obj);
      return;
    }
    GameEngine.nextState((byte)10, obj);
  }

  public static int valueForKey(int a, int b, int c, MediaObject obj) {
    MediaObject table = (MediaObject)obj.slots[1];
    return getInt(GameEngine.keyFor(a, b, c, obj), table);
  }

  public static String readString(Buffer buf, int start, int len) {
    char[] chars = new char[len];
    for (int i = 0; i < len; i++) {
      int pos = start;
      start++;
      // Each byte becomes a char from 0 to 255 by masking, with no charset decoding.
      chars[i] = (char)(buf.data[pos] & 0xff);
    }
    return new String(chars);
  }

  public static int getHeaderByte(MediaObject obj) {
    return ((byte[])((MediaObject)obj.slots[1]).slots[0])[0];
  }

  public static int valueForPair(int a, int b, MediaObject obj) {
    MediaObject table = (MediaObject)obj.slots[1];
    return getInt(GameEngine.pairKey(a, b, obj), table);
  }

  static void exitApp(tetrispop app) {
    app.destroyed = true;
    // The destroyed flag is set before teardown starts. Exceptions from platformRequest are
    // swallowed, so notifyDestroyed always runs.
    GameEngine.closeStore(GameEngine.store);
    GameEngine.shutdown(GameEngine.getContext());
    System.gc();
    if (app.launchUrl) {
      try {
        app.platformRequest(app.url);
      } catch (Exception ex) {}
    }
    app.notifyDestroyed();
  }

  // Writes the decimal digits right-aligned before index 15 and returns the first index used
  public static int formatInt(byte[] out, int value) {
    int negative = 0;
    if (value < 0) {
      negative = 1;
      value = -value;
    }
    // The buffer needs at least 16 bytes. For -42 this writes '-' at 12, '4' at 13, '2' at 14 and
    // 0 at 15, then returns 12. Zero still writes one digit because the loop runs at least once.
    int pos = 15;
    out[15] = 0;
    do {
      pos--;
      out[pos] = (byte)(48 + value % 10);
      value /= 10;
    } while (value != 0);
    if (negative != 0) {
      pos--;
      out[pos] = 45;
    }
    return pos;
  }

  public static boolean isEndState(MediaObject obj) {
    if (getIntAt(4, obj) != 2 && getIntAt(4, obj) != 3)
      return false;
    return true;
  }

  public static void setBytes(byte[] src, int start, int len, Buffer buf) {
    buf.data = null;
    // The extra byte keeps the result terminated even when src has no zero within len.
    buf.data = new byte[len + 1];
    copyString(buf.data, src, 0, start, len);
    buf.data[buf.data.length - 1] = 0;
  }

  public static Buffer substring(int start, int len, Buffer buf) {
    // A start at or past the end yields an empty buffer. A negative or oversized len is clamped,
    // so total 10, start 7, len 5 gives len 3.
    int total = byteLength(buf.data);
    if (start >= total)
      return new Buffer();
    int remaining = total - start;
    if (len < 0 || len > remaining)
      len = remaining;
    return new Buffer(buf, start, len);
  }

  public static ListNode findNode(int id, ListHead list) {
    ListNode node;
    for (node = GameEngine.firstNode(list); node != null && node.index != id; node = node.next) {}
    return node;
  }

  public static boolean childHasBit(int bit, int index, MediaObject obj) {
    return hasBit(bit, ((MediaObject[])obj.slots[6])[index]);
  }

  public static int getMappedInt(int key, MediaObject obj) {
    return ((int[])obj.slots[11])[resolveIndex(key, obj)];
  }

  // Removes count bytes at pos, moving the rest (up to the terminator) down
  public static void shiftLeft(int pos, int count, Buffer buf) {
    // The terminator is copied too, and the loop stops right after moving it. A zero byte must
    // exist at or after pos + count.
    do {
      buf.data[pos] = buf.data[pos + count];
    } while (buf.data[pos++] != 0);
  }

  private static short getBottom(MediaObject obj) {
    // This is the last row inclusive, so y 10 with height 5 gives 14.
    return (short)(obj.extent + obj.left - 1);
  }

  // Line breaks become terminators, non-breaking space and 0x1e become plain spaces
  private static byte sanitizeChar(byte c, MediaObject obj) {
    int code = c & 0xff;
    // 0xff is also turned into a terminator.
    if (code != 10 && code != 13 && code != 255) {
      if (code == 160 || code == 30)
        c = 32;
    } else {
      c = 0;
    }
    return c;
  }

  public static short alignOffset(byte mode, short size, short inner) {
    int offset = 0;
    if (mode != 0) {
      // Mode 0 gives 0, mode 1 centers and any other mode aligns to the far edge. For size 100 and
      // inner 40, mode 1 gives 30 and mode 2 gives 60. The arithmetic shift rounds a negative half
      // down, so -7 becomes -4.
      offset = (short)(size - inner);
      if (mode == 1)
        offset >>= 1;
    }
    return (short)offset;
  }

  public static short[] getShorts(MediaObject obj) {
    return (short[])obj.slots[8];
  }

  public static byte getNodeKind(ListNode node) {
    return node.cell.kind;
  }

  public static boolean isAncestor(short node, short target) {
    short[] links = GameEngine.links;
    // The chain must reach target or end in -1. Reaching target wins even when target is -1.
    for (; node != target; node = links[node]) {
      if (node == -1)
        return false;
    }
    return true;
  }

  public static Buffer buildBuyUri(Buffer base, MediaObject obj) {
    Buffer prefix = GameEngine.toBuffer("MG_BUYURI_");
    return GameEngine.append(base.data, prefix);
  }

  public static int getInt(int index, MediaObject obj) {
    return (Integer)getObject(index, obj);
  }

  public static byte getSubValue(MediaObject obj) {
    return (byte)GameEngine.readValue(5, obj);
  }

  public static void setNodeState(byte state, ListNode node) {
    node.state = state;
    if (state != 12 && state != 7) {
      byte kind = mapCode(state);
      GameEngine.addEffect(kind, GameEngine.getEffects(kind), node);
    }
  }

  public static short[] makePair(short first, short second) {
    short[] pair = new short[2];
    pair[0] = first;
    pair[1] = second;
    return pair;
  }

  public static short getEntryValue(int index, FrameTable table) {
    // Entries are 8 shorts wide and this reads field 6, so index 2 reads values[22].
    return table.data[(index << 3) + 6];
  }

  public static void setShortValue(int index, short value, MediaObject obj) {
    ((short[])obj.slots[2])[index] = value;
  }

  public static int byteLength(byte[] bytes) {
    int len;
    // There must be a zero byte in the array. The count excludes it.
    for (len = 0; bytes[len] != 0; len++) {}
    return len;
  }
// Per-type setup of nodes: each case loads the resources a node type needs and stores them in
// the node's slots and fields.

    /**
     * Sets up obj according to its type. Most cases load resources into numbered slots and fields,
     * and some recurse into child nodes held in slots. Types not listed fall through to
     * initSubsystem. In most cases, each header node built from a resource pair is passed to
     * rotateNode, and body nodes are not.
     */
    public static void dispatch(MediaObject obj) {
        switch (obj.type) {
            case 8: {
                loadPanels(obj);
                MediaObject layout = (MediaObject) ((MediaObject) obj.slots[13]).slots[1];
                GameEngine.allocateFields(8, obj);
                // The stride used here equals the count given to allocateFields, and field 2 picks
                // the row. Example: with stride 8 and field 2 equal to 3, these four reads take
                // positions 28, 29, 30 and 31. Every case below keeps the stride and the
                // allocateFields count equal, so change them together.
                GameEngine.setField(24, getInt(4 + 8 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(27, getInt(5 + 8 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(26, getInt(6 + 8 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(9, getInt(7 + 8 * GameEngine.getField(2, obj), layout), obj);
                break;
            }
            case 16: {
                linkSlots(obj);
                // fillRange runs before the children in slots 27 and 12 are dispatched.
                fillRange((MediaObject) obj.slots[4], (byte) 2, 14, 4, (MediaObject) obj.slots[10]);
                dispatch((MediaObject) obj.slots[27]);
                dispatch((MediaObject) obj.slots[12]);
                MediaObject first = (MediaObject) getObject(59, (MediaObject) obj.slots[4]);
                obj.slots[26] = first;
                MediaObject second = (MediaObject) getObject(63, (MediaObject) obj.slots[4]);
                obj.slots[25] = second;
                MediaObject third = (MediaObject) getObject(60, (MediaObject) obj.slots[4]);
                obj.slots[28] = third;
                FrameTable firstTable = (FrameTable) getObject(5, (MediaObject) obj.slots[4]);
                FrameTable secondTable = (FrameTable) getObject(6, (MediaObject) obj.slots[4]);
                FrameTable mainTable = (FrameTable) getObject(4, (MediaObject) obj.slots[4]);
                FrameTable extraTable = (FrameTable) getObject(62, (MediaObject) obj.slots[4]);
                // Frame tables are shared between nodes: slots 18 and 20 both use table 5, and
                // slots 19 and 21 both use table 6.
                MediaObject node = new MediaObject((MediaObject) getObject(58, (MediaObject) obj.slots[4]), mainTable);
                obj.slots[22] = node;
                node = new MediaObject((MediaObject) getObject(7, (MediaObject) obj.slots[4]), firstTable);
                obj.slots[18] = node;
                node = new MediaObject((MediaObject) getObject(8, (MediaObject) obj.slots[4]), secondTable);
                obj.slots[19] = node;
                node = new MediaObject((MediaObject) getObject(11, (MediaObject) obj.slots[4]), firstTable);
                obj.slots[20] = node;
                node = new MediaObject((MediaObject) getObject(12, (MediaObject) obj.slots[4]), secondTable);
                obj.slots[21] = node;
                node = new MediaObject((MediaObject) getObject(61, (MediaObject) obj.slots[4]), extraTable);
                obj.slots[17] = node;
                short[] shorts = (short[]) getObject(3, (MediaObject) obj.slots[4]);
                MediaObject target = (MediaObject) getObject(9, (MediaObject) obj.slots[4]);
                // slots[23] must be set before setRgb reads it. Resources 9 and 13 both get
                // the same short table.
                obj.slots[23] = target;
                GameEngine.setRgb(shorts, (MediaObject) obj.slots[23]);
                GameEngine.setRgb(shorts, (MediaObject) getObject(13, (MediaObject) obj.slots[4]));
                break;
            }
            case 20: {
                loadPanels(obj);
                MediaObject layout = (MediaObject) ((MediaObject) obj.slots[13]).slots[1];
                GameEngine.allocateFields(8, obj);
                GameEngine.setField(27, getInt(4 + 8 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(26, getInt(5 + 8 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(28, getInt(6 + 8 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(24, getInt(7 + 8 * GameEngine.getField(2, obj), layout), obj);
                dispatch((MediaObject) obj.slots[33]);
                break;
            }
            case 21: {
                initSubsystem(obj);
                MediaObject res = (MediaObject) obj.slots[4];
                int offset = 45;
                setIndex(10, res);
                // Start offsets begin at 45 and grow by the width times the count of each earlier
                // entry. Example: pairs (2, 3) and (4, 1) give starts 45 and 51, and the third
                // entry starts at 55.
                for (int index = 0; index < 14; index++) {
                    // These two getInt(-1) calls follow setIndex(10) with no other read between
                    // them. The first value is taken as the width and the second as the count, so
                    // swapping them or adding a read here changes every later offset.
                    int width = getInt(-1, res);
                    int count = getInt(-1, res);
                    ((int[]) obj.slots[16])[index] = offset;
                    ((int[]) obj.slots[19])[index] = width;
                    offset += width * count;
                }
                MediaObject header = new MediaObject((MediaObject) getObject(6, res), (FrameTable) getObject(7, res));
                obj.slots[13] = header;
                rotateNode((MediaObject) obj.slots[13]);
                MediaObject body = new MediaObject((MediaObject) getObject(8, res), (FrameTable) getObject(9, res));
                obj.slots[14] = body;
                dispatch((MediaObject) obj.slots[12]);
                break;
            }
            case 24: {
                initSubsystem(obj);
                MediaObject stats = (MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[9];
                MediaObject res = (MediaObject) obj.slots[4];
                MediaObject header = new MediaObject((MediaObject) getObject(4, res), (FrameTable) getObject(5, res));
                obj.slots[13] = header;
                rotateNode((MediaObject) obj.slots[13]);
                MediaObject body = new MediaObject((MediaObject) getObject(6, res), (FrameTable) getObject(7, res));
                obj.slots[14] = body;
                // The raw field is narrowed to byte before the text is built, so only its low 8
                // bits reach the Buffer constructor.
                Buffer percentText = new Buffer((byte) GameEngine.readValue(6, stats));
                GameEngine.append(GameEngine.toBuffer(" %").data, percentText);
                GameEngine.setText(percentText, (MediaObject) getObject(8, res));
                MediaObject timeLabel = (MediaObject) getObject(9, res);
                // Format the elapsed time as hh:mm:ss.
                int totalSeconds = GameEngine.getField(6, stats) / 1000;
                // Hours are not wrapped at 24, so a total of 100 hours or more prints three or
                // more digits.
                int hours = totalSeconds / 3600;
                int rest = totalSeconds - hours * 3600;
                int minutes = rest / 60;
                int seconds = rest - minutes * 60;
                Buffer timeText = new Buffer();
                // Each part gets a leading 0 only when it is below 10, which keeps hours, minutes
                // and seconds at two digits up to 99.
                if (hours < 10) {
                    GameEngine.append(new Buffer(0).data, timeText);
                }
                GameEngine.append(new Buffer(hours).data, timeText);
                GameEngine.append(GameEngine.toBuffer(":").data, timeText);
                if (minutes < 10) {
                    GameEngine.append(new Buffer(0).data, timeText);
                }
                GameEngine.append(new Buffer(minutes).data, timeText);
                GameEngine.append(GameEngine.toBuffer(":").data, timeText);
                if (seconds < 10) {
                    GameEngine.append(new Buffer(0).data, timeText);
                }
                GameEngine.append(new Buffer(seconds).data, timeText);
                GameEngine.setText(timeText, timeLabel);
                GameEngine.selectIndex(getIntAt(4, obj), false, (MediaObject) obj.slots[11]);
                dispatch((MediaObject) obj.slots[12]);
                break;
            }
            case 26: {
                loadPanels(obj);
                MediaObject layout = (MediaObject) ((MediaObject) obj.slots[13]).slots[1];
                GameEngine.allocateFields(6, obj);
                GameEngine.setField(9, getInt(4 + 6 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(24, getInt(5 + 6 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.attachRange(layout, (byte) 16, 32, (MediaObject) obj.slots[3]);
                MediaObject node = (MediaObject) getObject(34, layout);
                obj.slots[34] = node;
                dispatch((MediaObject) obj.slots[33]);
                break;
            }
            case 27: {
                loadPanels(obj);
                MediaObject layout = (MediaObject) ((MediaObject) obj.slots[13]).slots[1];
                GameEngine.allocateFields(7, obj);
                GameEngine.setField(24, getInt(4 + 7 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(26, getInt(5 + 7 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(27, getInt(6 + 7 * GameEngine.getField(2, obj), layout), obj);
                MediaObject first = (MediaObject) getObject(36, layout);
                obj.slots[33] = first;
                MediaObject second = (MediaObject) getObject(35, layout);
                obj.slots[34] = second;
                break;
            }
            case 37: {
                loadPanels(obj);
                MediaObject layout = (MediaObject) ((MediaObject) obj.slots[13]).slots[1];
                GameEngine.allocateFields(7, obj);
                GameEngine.setField(25, getInt(4 + 7 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(24, getInt(5 + 7 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(26, getInt(6 + 7 * GameEngine.getField(2, obj), layout), obj);
                break;
            }
            case 39: {
                loadPanels(obj);
                MediaObject layout = (MediaObject) ((MediaObject) obj.slots[13]).slots[1];
                GameEngine.allocateFields(8, obj);
                GameEngine.setField(24, getInt(4 + 8 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(30, getInt(5 + 8 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(28, getInt(6 + 8 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(27, getInt(7 + 8 * GameEngine.getField(2, obj), layout), obj);
                // Field 29 starts as a copy of field 28, so this line must stay after field 28 is
                // set.
                GameEngine.setField(29, GameEngine.getField(28, obj), obj);
                break;
            }
            case 47: {
                GameEngine.initView(obj);
                MediaObject res = (MediaObject) ((MediaObject) obj.slots[9]).slots[1];
                MediaObject first = (MediaObject) getObject(0, res);
                obj.slots[12] = first;
                MediaObject second = (MediaObject) getObject(1, res);
                obj.slots[11] = second;
                MediaObject third = (MediaObject) getObject(2, res);
                obj.slots[10] = third;
                break;
            }
            case 50: {
                GameEngine.initScreen(obj);
                MediaObject res = (MediaObject) ((MediaObject) obj.slots[3]).slots[1];
                MediaObject header = new MediaObject((MediaObject) getObject(5, res), (FrameTable) getObject(6, res));
                obj.slots[12] = header;
                rotateNode((MediaObject) obj.slots[12]);
                MediaObject body = new MediaObject((MediaObject) getObject(7, res), (FrameTable) getObject(8, res));
                obj.slots[13] = body;
                boolean wide = getSpanType(obj) == 14;
                // Both layouts share a bottom edge: 74 + 54 and 24 + 104 are both 128. Only the
                // top and the height change when the span type is 14.
                int top = wide ? 74 : 24;
                int height = wide ? 54 : 104;
                setBounds((short) 7, (short) top, (short) 156, (short) height, (MediaObject) obj.slots[11]);
                // FrameTable entry 5 is 0 for the wide layout and 1 otherwise, following the same flag
                // that goes to setPowerState below.
                setShortValue(5, (short) (wide ? 0 : 1), (MediaObject) obj.slots[11]);
                moveNode((short) 0, (short) 0, nodeAt(1, (MediaObject) obj.slots[11]));
                setPowerState(wide, (MediaObject) getObject(4, res));
                // getIntAt(4, obj) is used directly as a resource index. That entry must be a
                // Buffer, or the cast throws ClassCastException.
                Buffer message = (Buffer) getObject(getIntAt(4, obj), res);
                GameEngine.setCaption((MediaObject) obj.slots[11], message);
                break;
            }
            case 55: {
                GameEngine.initView(obj);
                MediaObject res = (MediaObject) ((MediaObject) obj.slots[9]).slots[1];
                MediaObject first = (MediaObject) getObject(0, res);
                obj.slots[12] = first;
                MediaObject second = (MediaObject) getObject(1, res);
                obj.slots[11] = second;
                MediaObject third = (MediaObject) getObject(2, res);
                obj.slots[10] = third;
                break;
            }
            case 59:
                GameEngine.initScreen(obj);
                break;
            case 60: {
                GameEngine.initScreen(obj);
                short key = GameEngine.randomBetween((short) 6, (short) 14);
                GameEngine.setCaption((MediaObject) obj.slots[11], buildMessage(key, obj));
                break;
            }
            case 65: {
                MediaObject screen = createNode(1245222);
                MediaObject res = (MediaObject) screen.slots[1];
                MediaObject first = (MediaObject) getObject(0, res);
                obj.slots[4] = first;
                MediaObject second = (MediaObject) getObject(5, res);
                obj.slots[2] = second;
                MediaObject third = (MediaObject) getObject(6, res);
                obj.slots[3] = third;
                GameEngine.attachRange(res, (byte) 11, 1, (MediaObject) obj.slots[1]);
                GameEngine.attachRange(res, (byte) 12, 3, (MediaObject) obj.slots[1]);
                // Everything this case keeps is read from res before release. Any further
                // reads from res belong above this call.
                GameEngine.release(screen);
                break;
            }
            case 67:
            case 163:
                linkSlots(obj);
                break;
            case 69: {
                MediaObject res = (MediaObject) ((MediaObject) obj.slots[0]).slots[1];
                MediaObject header = new MediaObject((MediaObject) getObject(2, res), (FrameTable) getObject(3, res));
                obj.slots[1] = header;
                MediaObject body = new MediaObject((MediaObject) getObject(4, res), (FrameTable) getObject(5, res));
                obj.slots[2] = body;
                MediaObject first = (MediaObject) getObject(0, res);
                obj.slots[4] = first;
                MediaObject second = (MediaObject) getObject(1, res);
                obj.slots[3] = second;
                finishSetup(obj);
                break;
            }
            case 73:
                initSubsystem(obj);
                if (getSpanType(obj) == 17) {
                    // Child 0 of slots[8] is detached and kept in slot 13. Nodes 24 and 25 are
                    // then attached to slots[8] in its place.
                    MediaObject child = nodeAt(0, (MediaObject) obj.slots[8]);
                    obj.slots[13] = child;
                    setParent(null, (MediaObject) obj.slots[13]);
                    MediaObject node = (MediaObject) getObject(24, (MediaObject) obj.slots[4]);
                    setParent((MediaObject) obj.slots[8], node);
                    MediaObject panel = (MediaObject) getObject(25, (MediaObject) obj.slots[4]);
                    obj.slots[14] = panel;
                    setParent((MediaObject) obj.slots[8], (MediaObject) obj.slots[14]);
                    FrameTable table = (FrameTable) getObject(26, (MediaObject) obj.slots[4]);
                    MediaObject view = new MediaObject((MediaObject) obj.slots[14], table);
                    obj.slots[12] = view;
                    // slots[11] is sized and its inner child is moved before slots[11] itself is
                    // moved under the panel in slot 14.
                    setBounds((short) 2, (short) 3, (short) 166, (short) 125, (MediaObject) obj.slots[11]);
                    MediaObject inner = nodeAt(1, (MediaObject) obj.slots[11]);
                    moveNode(GameEngine.getLeft(inner), (short) 0, inner);
                    setParent((MediaObject) obj.slots[14], (MediaObject) obj.slots[11]);
                }
                break;
            case 75:
            case 118: {
                loadPanels(obj);
                MediaObject layout = (MediaObject) ((MediaObject) obj.slots[13]).slots[1];
                GameEngine.allocateFields(5, obj);
                GameEngine.setField(9, getInt(4 + 5 * GameEngine.getField(2, obj), layout), obj);
                break;
            }
            case 78: {
                loadPanels(obj);
                MediaObject layout = (MediaObject) ((MediaObject) obj.slots[13]).slots[1];
                GameEngine.allocateFields(8, obj);
                GameEngine.setField(29, getInt(4 + 8 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(27, getInt(7 + 8 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(25, getInt(5 + 8 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(26, getInt(6 + 8 * GameEngine.getField(2, obj), layout), obj);
                break;
            }
            case 79: {
                initSubsystem(obj);
                MediaObject res = (MediaObject) obj.slots[4];
                MediaObject header = new MediaObject((MediaObject) getObject(4, res), (FrameTable) getObject(5, res));
                obj.slots[13] = header;
                rotateNode((MediaObject) obj.slots[13]);
                MediaObject body = new MediaObject((MediaObject) getObject(6, res), (FrameTable) getObject(7, res));
                obj.slots[14] = body;
                // Unlike cases 21 and 24, this case allows slots[12] to be empty. Calling dispatch
                // with null would throw at the switch, because it reads obj.type.
                if (obj.slots[12] != null) {
                    dispatch((MediaObject) obj.slots[12]);
                }
                break;
            }
            case 82:
            case 143:
                initSubsystem(obj);
                // The two checks are independent. Span type 25 also gets the header, because 25 is
                // not 6, and span type 6 gets neither.
                if (getSpanType(obj) == 25) {
                    MediaObject child = nodeAt(0, (MediaObject) obj.slots[8]);
                    obj.slots[14] = child;
                    setParent(null, (MediaObject) obj.slots[14]);
                    MediaObject node = (MediaObject) getObject(18, (MediaObject) obj.slots[4]);
                    obj.slots[13] = node;
                    setParent((MediaObject) obj.slots[8], (MediaObject) obj.slots[13]);
                    rotateNode((MediaObject) obj.slots[13]);
                }

                if (getSpanType(obj) != 6) {
                    MediaObject header = new MediaObject((MediaObject) getObject(16, (MediaObject) obj.slots[4]), (FrameTable) getObject(17, (MediaObject) obj.slots[4]));
                    obj.slots[12] = header;
                    rotateNode((MediaObject) obj.slots[12]);
                }
                break;
            case 86:
            case 136:
            case 152: {
                MediaObject first = (MediaObject) getObject(0, (MediaObject) obj.slots[2]);
                obj.slots[8] = first;
                MediaObject second = (MediaObject) getObject(1, (MediaObject) obj.slots[2]);
                obj.slots[7] = second;
                MediaObject header = new MediaObject((MediaObject) getObject(2, (MediaObject) obj.slots[2]), (FrameTable) getObject(3, (MediaObject) obj.slots[2]));
                obj.slots[3] = header;
                MediaObject body = new MediaObject((MediaObject) getObject(4, (MediaObject) obj.slots[2]), (FrameTable) getObject(5, (MediaObject) obj.slots[2]));
                obj.slots[4] = body;
                break;
            }
            case 88: {
                initSubsystem(obj);
                MediaObject first = (MediaObject) getObject(4, (MediaObject) obj.slots[4]);
                obj.slots[20] = first;
                MediaObject second = (MediaObject) getObject(5, (MediaObject) obj.slots[4]);
                obj.slots[19] = second;
                Cell cell = (Cell) getObject(9, (MediaObject) obj.slots[4]);
                obj.slots[16] = cell;
                Cell nextCell = (Cell) getObject(10, (MediaObject) obj.slots[4]);
                obj.slots[17] = nextCell;
                FrameTable table = (FrameTable) getObject(11, (MediaObject) obj.slots[4]);
                obj.slots[12] = table;
                FrameTable nextTable = (FrameTable) getObject(12, (MediaObject) obj.slots[4]);
                obj.slots[13] = nextTable;
                Cell boundCell = (Cell) getObject(7, (MediaObject) obj.slots[4]);
                obj.slots[15] = boundCell;
                // slots[9].slots[0] must be a MediaObject array of at least 3 elements. Child 0 of
                // element 2's slot 1 becomes the cell's target.
                MediaObject target = nodeAt(0, (MediaObject) ((MediaObject[]) ((MediaObject) obj.slots[9]).slots[0])[2].slots[1]);
                // The cell is bound before the child nodes in slots 18 and 14 are dispatched.
                setParent(target, (Cell) obj.slots[15]);
                dispatch((MediaObject) obj.slots[18]);
                dispatch((MediaObject) obj.slots[14]);
                break;
            }
            case 104: {
                GameEngine.initScreen(obj);
                // This is the same swap as in cases 82 and 143, but for span type 23. The header
                // below is created for every span type.
                if (getSpanType(obj) == 23) {
                    MediaObject child = nodeAt(0, (MediaObject) obj.slots[8]);
                    obj.slots[14] = child;
                    setParent(null, (MediaObject) obj.slots[14]);
                    MediaObject node = (MediaObject) getObject(17, (MediaObject) obj.slots[4]);
                    obj.slots[13] = node;
                    setParent((MediaObject) obj.slots[8], (MediaObject) obj.slots[13]);
                    rotateNode((MediaObject) obj.slots[13]);
                }

                MediaObject header = new MediaObject((MediaObject) getObject(5, (MediaObject) obj.slots[4]), (FrameTable) getObject(6, (MediaObject) obj.slots[4]));
                obj.slots[12] = header;
                rotateNode((MediaObject) obj.slots[12]);
                break;
            }
            case 106: {
                GameEngine.initView(obj);
                MediaObject res = (MediaObject) ((MediaObject) obj.slots[9]).slots[1];
                MediaObject first = (MediaObject) getObject(0, res);
                obj.slots[12] = first;
                MediaObject second = (MediaObject) getObject(1, res);
                obj.slots[11] = second;
                dispatch((MediaObject) obj.slots[10]);
                break;
            }
            case 107:
                GameEngine.initView(obj);
                break;
            case 108: {
                MediaObject res = (MediaObject) ((MediaObject) obj.slots[0]).slots[1];
                int position = 1;
                obj.slots[2] = new int[8];
                // Record where each of the 8 entries starts, skipping over its sub-entries.
                // Each entry is a sub-count followed by that many sub-entries. Each sub-entry is a
                // length L followed by 2L values, so it takes 2L + 1 positions. Example: at
                // position 1, a sub-count of 2 with lengths 3 and 0 skips 7 and then 1 positions,
                // so the next entry starts at 1 + 1 + 7 + 1 = 10.
                for (int entry = 0; entry < 8; entry++) {
                    int subCount = getInt(position, res);
                    ((int[]) obj.slots[2])[entry] = position++;

                    for (int sub = 0; sub < subCount; ++sub) {
                        // The length is read at the current position before advancing, so position
                        // must already point at a sub-entry's length.
                        position += getInt(position, res) * 2 + 1;
                    }
                }

                obj.slots[1] = res;
                break;
            }
            case 117:
                linkSlots(obj);
                break;
            case 119:
                loadPanels(obj);
                break;
            case 122: {
                loadPanels(obj);
                MediaObject layout = (MediaObject) ((MediaObject) obj.slots[13]).slots[1];
                GameEngine.allocateFields(8, obj);
                GameEngine.setField(24, getInt(4 + 8 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(30, getInt(5 + 8 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(29, getInt(6 + 8 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(31, getInt(7 + 8 * GameEngine.getField(2, obj), layout), obj);
                // Field 28 is copied from field 31, which is set on the line above. The copy must
                // stay after it.
                GameEngine.setField(28, GameEngine.getField(31, obj), obj);
                break;
            }
            case 124: {
                loadPanels(obj);
                MediaObject layout = (MediaObject) ((MediaObject) obj.slots[13]).slots[1];
                GameEngine.allocateFields(7, obj);
                GameEngine.setField(24, getInt(4 + 7 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(29, getInt(5 + 7 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(26, getInt(6 + 7 * GameEngine.getField(2, obj), layout), obj);
                // The array holds field 26 plus one bytes, read in order from position 36. A field
                // 26 of -1 gives an empty array, and anything lower makes the allocation throw
                // NegativeArraySizeException.
                int count = GameEngine.getField(26, obj) + 1;
                obj.slots[33] = new byte[count];
                setIndex(36, layout);
                for (int index = 0; index < count; index++) {
                    // Each value is narrowed to byte, keeping only its low 8 bits.
                    byte value = (byte) getInt(-1, layout);
                    ((byte[]) obj.slots[33])[index] = value;
                }

                short[] shorts = (short[]) getObject(57, layout);
                obj.slots[39] = shorts;
                break;
            }
            case 127: {
                loadPanels(obj);
                MediaObject layout = (MediaObject) ((MediaObject) obj.slots[13]).slots[1];
                GameEngine.allocateFields(6, obj);
                // The value at position 4 is held in a local and written to field 9 only after
                // field 24 is set.
                int value = getInt(4 + 6 * GameEngine.getField(2, obj), layout);
                GameEngine.setField(24, getInt(5 + 6 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(9, value, obj);
                break;
            }
            case 129: {
                MediaObject node = (MediaObject) getObject(0, (MediaObject) ((MediaObject) obj.slots[1]).slots[1]);
                obj.slots[0] = node;
                break;
            }
            case 134: {
                // slots[2] is filled first because getObject on the next line reads from it.
                obj.slots[2] = (MediaObject) ((MediaObject) obj.slots[1]).slots[1];
                MediaObject node = (MediaObject) getObject(4, (MediaObject) obj.slots[2]);
                obj.slots[3] = node;
                break;
            }
            case 135: {
                loadPanels(obj);
                MediaObject layout = (MediaObject) ((MediaObject) obj.slots[13]).slots[1];
                GameEngine.allocateFields(9, obj);
                GameEngine.setField(27, getInt(4 + 9 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(30, getInt(5 + 9 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(28, getInt(6 + 9 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(29, getInt(7 + 9 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(25, GameEngine.decodeValue(getInt(8 + 9 * GameEngine.getField(2, obj), layout)), obj);
                // Field 24 copies the decoded value now in field 25, not the raw value at position
                // 8 of the row.
                GameEngine.setField(24, GameEngine.getField(25, obj), obj);
                MediaObject node = (MediaObject) getObject(45, layout);
                obj.slots[33] = node;
                break;
            }
            case 150: {
                initSubsystem(obj);
                MediaObject res = (MediaObject) obj.slots[4];
                MediaObject header = new MediaObject((MediaObject) getObject(5, res), (FrameTable) getObject(6, res));
                obj.slots[12] = header;
                rotateNode((MediaObject) obj.slots[12]);
                MediaObject body = new MediaObject((MediaObject) getObject(7, res), (FrameTable) getObject(8, res));
                obj.slots[13] = body;
                // slots[15] must already hold a Buffer array of at least 8 elements. Resources 10
                // to 17 fill it in order.
                for (int index = 0; index < 8; index++) {
                    ((Buffer[]) obj.slots[15])[index] = (Buffer) getObject(10 + index, res);
                }

                MediaObject node = (MediaObject) getObject(4, res);
                obj.slots[14] = node;
                break;
            }
            case 162: {
                GameEngine.initView(obj);
                MediaObject res = (MediaObject) ((MediaObject) obj.slots[9]).slots[1];
                MediaObject first = (MediaObject) getObject(0, res);
                obj.slots[11] = first;
                MediaObject second = (MediaObject) getObject(1, res);
                obj.slots[10] = second;
                break;
            }
            case 171: {
                GameEngine.initScreen(obj);
                MediaObject res = (MediaObject) obj.slots[4];
                MediaObject header = new MediaObject((MediaObject) getObject(6, res), (FrameTable) getObject(7, res));
                obj.slots[14] = header;
                rotateNode((MediaObject) obj.slots[14]);
                MediaObject body = new MediaObject((MediaObject) getObject(8, res), (FrameTable) getObject(9, res));
                obj.slots[15] = body;
                MediaObject node = (MediaObject) getObject(12, res);
                obj.slots[16] = node;
                // Picture 11 goes to slot 13 and resource 10 goes to slot 12. The pairing is
                // crossed, so keep the slot numbers when reordering these lines.
                Cell firstCell = (Cell) nodeAt(0, (MediaObject) getObject(11, res));
                obj.slots[13] = firstCell;
                Cell secondCell = (Cell) nodeAt(0, (MediaObject) getObject(10, res));
                obj.slots[12] = secondCell;
                break;
            }
            case 173: {
                GameEngine.initScreen(obj);
                MediaObject header = new MediaObject((MediaObject) getObject(9, (MediaObject) obj.slots[4]), (FrameTable) getObject(10, (MediaObject) obj.slots[4]));
                obj.slots[12] = header;
                rotateNode((MediaObject) obj.slots[12]);
                MediaObject body = new MediaObject((MediaObject) getObject(11, (MediaObject) obj.slots[4]), (FrameTable) getObject(12, (MediaObject) obj.slots[4]));
                obj.slots[13] = body;
                break;
            }
            case 176: {
                GameEngine.initView(obj);
                MediaObject res = (MediaObject) ((MediaObject) obj.slots[9]).slots[1];
                MediaObject first = (MediaObject) getObject(0, res);
                obj.slots[12] = first;
                MediaObject second = (MediaObject) getObject(1, res);
                obj.slots[11] = second;
                MediaObject third = (MediaObject) getObject(2, res);
                obj.slots[10] = third;
                break;
            }
            case 178: {
                GameEngine.initView(obj);
                MediaObject res = (MediaObject) ((MediaObject) obj.slots[9]).slots[1];
                MediaObject first = (MediaObject) getObject(0, res);
                obj.slots[11] = first;
                MediaObject second = (MediaObject) getObject(1, res);
                obj.slots[10] = second;
                break;
            }
            case 180: {
                GameEngine.initView(obj);
                MediaObject res = (MediaObject) ((MediaObject) obj.slots[10]).slots[1];
                MediaObject first = (MediaObject) getObject(0, res);
                obj.slots[12] = first;
                MediaObject second = (MediaObject) getObject(2, res);
                obj.slots[11] = second;
                dispatch((MediaObject) obj.slots[9]);
                break;
            }
            case 183: {
                loadPanels(obj);
                MediaObject layout = (MediaObject) ((MediaObject) obj.slots[13]).slots[1];
                GameEngine.allocateFields(8, obj);
                GameEngine.setField(9, getInt(4 + 8 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(28, getInt(5 + 8 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(29, getInt(6 + 8 * GameEngine.getField(2, obj), layout), obj);
                GameEngine.setField(24, getInt(7 + 8 * GameEngine.getField(2, obj), layout), obj);
                int size = GameEngine.getField(28, obj);
                // The size is raised to at least 4, while field 28 keeps its unclamped value.
                // Example: a field 28 of 2 gives field 26 = 4 and field 25 = 4 × 3 + 2 = 14. A
                // field 28 of 6 gives 6 and 20.
                if (4 > size) {
                    size = 4;
                }
                GameEngine.setField(26, size, obj);
                GameEngine.setField(25, GameEngine.getField(26, obj) * 3 + 2, obj);
                break;
            }
            case 185: {
                // slots[3] is filled first because getObject on the next line reads from it.
                obj.slots[3] = (MediaObject) ((MediaObject) obj.slots[2]).slots[1];
                FrameTable table = (FrameTable) getObject(17, (MediaObject) obj.slots[3]);
                obj.slots[0] = table;
                break;
            }
            default:
                initSubsystem(obj);
        }

    }

  // Builds tables/children for the current state; runs whenever the state is (re)entered.
  public static void enterState(MediaObject obj) {
    switch (obj.type) {
      case 8: {
        GameEngine.syncState(obj);
        GameEngine.configure(GameEngine.readInt(27, obj), GameEngine.readInt(24, obj),
                GameEngine.readInt(26, obj),
                (byte) 13, obj);
        // Field 25 becomes field 24 plus 3, capped at 38. For example, 20 gives 23, and 36 gives
        // 38 rather than 39.
        int i = GameEngine.readInt(24, obj);
        i += 3;
        if (i >= 38) {
          i = 38;
        }
        GameEngine.setField(25, i, obj);
        return;
      }
      // Child handling runs only for type 16. Every other type just syncs and sets up its own
      // fields.
      case 16: {
        MediaObject child = (MediaObject) obj.slots[24];
        GameLogic.dispatch(child);
        GameLogic.attachChild2(child, (MediaObject) obj.slots[27]);
        GameLogic.attachChild2(child, (MediaObject) obj.slots[12]);
        GameLogic.resetChain(obj);
        MediaObject table = GameEngine.getRoot();
        GameEngine.prepare(table);
        // Entries in the first 26 that prepare left at zero are set to their own index. Entry 0
        // stays 0 either way.
        for (short s = 0; s < 26; s++) {
          if (((short[]) table.slots[10])[s] == 0) {
            ((short[]) table.slots[10])[s] = s;
          }
        }
        MediaObject group = new MediaObject((MediaObject) child.slots[27], 74);
        obj.slots[14] = group;
        MediaObject groupRef = (MediaObject) obj.slots[14];
        MediaObject resources = (MediaObject) obj.slots[4];
        GameLogic.setIndex(49, resources);
        // getObject(-1, resources) is called once per entry, so the 9 entries come from 9 separate
        // calls.
        for (int i = 0; i < 9; i++) {
          ((MediaObject[]) groupRef.slots[0])[i] = (MediaObject) GameLogic.getObject(-1, resources);
        }
        MediaObject panel = new MediaObject(GameEngine.getCount(child), 165);
        obj.slots[11] = panel;
        MediaObject panelRef = (MediaObject) obj.slots[11];
        MediaObject groupTarget = (MediaObject) obj.slots[14];
        panelRef.slots[2] = (MediaObject) obj.slots[4];
        // The bound is re-read on every pass, and the slot 4 array must be at least that long.
        for (int i = 0; i < GameLogic.getIntAt(0, panelRef); i++) {
          ((MediaObject[]) panelRef.slots[4])[i] = (MediaObject) GameLogic.getObject(22 + i,
                  (MediaObject) panelRef.slots[2]);
          GameLogic.applyAt(((MediaObject[]) panelRef.slots[4])[i], (byte) 4, groupTarget);
        }
        for (int i = 0; i < 4; i++) {
          ((MediaObject[]) panelRef.slots[5])[i] = (MediaObject) GameLogic.getObject(73 + i,
                  (MediaObject) panelRef.slots[2]);
          GameLogic.applyAt(((MediaObject[]) panelRef.slots[5])[i], (byte) 2, groupTarget);
        }
        GameEngine.setVisible(false, (MediaObject) obj.slots[28]);
        MediaObject root = (MediaObject) GameLogic.getObject(0, (MediaObject) obj.slots[4]);
        MediaObject first = (MediaObject) GameLogic.getObject(10, (MediaObject) obj.slots[4]);
        obj.slots[30] = first;
        GameLogic.setParent(root, (MediaObject) obj.slots[30]);
        MediaObject second = (MediaObject) GameLogic.getObject(55, (MediaObject) obj.slots[4]);
        obj.slots[29] = second;
        GameLogic.setParent(root, (MediaObject) obj.slots[29]);
        // The piece may be absent, and then the group layout is skipped.
        Piece piece = (Piece) ((MediaObject) obj.slots[24]).slots[12];
        if (piece != null) {
          GameLogic.layoutGroup(piece, (byte) 6, (MediaObject) obj.slots[14]);
        }
        GameEngine.attach(obj, (MediaObject) obj.slots[27]);
        // Slot 27 is always attached, but slot 12 is attached only while the child is visible.
        if (GameEngine.isVisible(child)) {
          GameEngine.attach(obj, (MediaObject) obj.slots[12]);
        }
        MediaObject counter = (MediaObject) obj.slots[26];
        GameEngine.setText(GameLogic.loadText(GameEngine.getRow((MediaObject) obj.slots[24]), -2144075685),
                counter);
        // The flag is cleared before the child is re-entered, so each nonzero height causes only
        // one extra re-entry.
        if (obj.height != 0) {
          obj.height = 0;
          GameLogic.enterState(child);
        }
        // The caches are flushed and power is set to 7 only when byte 0 is not already 6 and the
        // child's type code is 1.
        if ((byte) GameEngine.readValue(0, obj) != 6
                && GameLogic.typeCode((MediaObject) ((MediaObject) obj.slots[24]).slots[7]) == 1) {
          GameLogic.showPanels(false, obj);
          GameEngine.switchTo((byte) 7, obj);
        }
        chooseMusic(obj);
        GameEngine.checkState(obj);
        // The parent's wiring above is complete before the child gets its per-type setup. Every
        // branch starts with prepareChild.
        switch (child.type) {
          case 20: {
            GameEngine.prepareChild(obj, child);
            MediaObject layer = (MediaObject) child.slots[8];
            GameLogic.applyAt(GameEngine.nodeOf((MediaObject) child.slots[33]), (byte) 0, layer);
            GameLogic.addSlot((byte) 7, 200, 10, (MediaObject) child.slots[4]);
            return;
          }
          case 26: {
            GameEngine.prepareChild(obj, child);
            MediaObject layer = (MediaObject) child.slots[8];
            GameLogic.applyAt(GameEngine.nodeOf((MediaObject) child.slots[33]), (byte) 0, layer);
            GameLogic.addSlot((byte) 7, 200, 200, (MediaObject) child.slots[4]);
            GameLogic.applyAt((MediaObject) child.slots[34], (byte) 8, (MediaObject) child.slots[8]);
            GameEngine.setField(25, 0, child);
            GameLogic.updateState(child);
            return;
          }
          case 27: {
            GameEngine.prepareChild(obj, child);
            // The upper node goes at 49 plus 8 per step of value 5, and the lower node one row
            // above it. For value 2, they go to 65 and 64.
            int top = 49 + GameEngine.readValue(5, child) * 8;
            MediaObject upper = (MediaObject) child.slots[33];
            GameLogic.moveNode((short) top, GameEngine.getTop((MediaObject) child.slots[33]), upper);
            MediaObject lower = (MediaObject) child.slots[34];
            GameLogic.moveNode((short) (top - 1), GameEngine.getTop((MediaObject) child.slots[34]), lower);
            GameLogic.applyAt((MediaObject) child.slots[34], (byte) 8, (MediaObject) child.slots[8]);
            GameLogic.applyAt((MediaObject) child.slots[33], (byte) 8, (MediaObject) child.slots[8]);
            return;
          }
          case 37: {
            GameEngine.prepareChild(obj, child);
            GameLogic.addSlot((byte) 7, 200, 10, (MediaObject) child.slots[4]);
            return;
          }
          case 39: {
            GameEngine.prepareChild(obj, child);
            MediaObject bank = GameLogic.createNode(1376298);
            MediaObject bankItems = (MediaObject) bank.slots[1];
            MediaObject levelItems = (MediaObject) ((MediaObject) child.slots[13]).slots[1];
            MediaObject slotsA = (MediaObject) child.slots[4];
            GameLogic.addSlot((byte) 9, 650, GameEngine.readInt(28, child), slotsA);
            MediaObject slotsB = (MediaObject) child.slots[4];
            GameLogic.addSlot((byte) 14, 650, GameEngine.readInt(28, child), slotsB);
            MediaObject slotsC = (MediaObject) child.slots[4];
            GameLogic.addSlot((byte) 13, 500, GameEngine.readInt(28, child), slotsC);
            FrameTable levelEffects = (FrameTable) GameLogic.getObject(41, levelItems);
            short[] sa = (short[]) GameLogic.getObject(40, levelItems);
            child.slots[36] = sa;
            FrameTable bankEffects = (FrameTable) GameLogic.getObject(2, bankItems);
            short[] sa1 = (short[]) GameLogic.getObject(0, bankItems);
            child.slots[35] = sa1;
            // This relies on slots 33 and 34 already holding Cell arrays of length readInt(28).
            // The type 39 branch of this method allocates them.
            for (int i = 0; i < GameEngine.readInt(28, child); i++) {
              ((Cell[]) child.slots[33])[i] = new Cell(1);
              Cell cell = ((Cell[]) child.slots[33])[i];
              cell.effects = bankEffects;
              GameLogic.stepAnimation(cell.frame, cell);
              ((Cell[]) child.slots[34])[i] = new Cell(1);
              Cell cell1 = ((Cell[]) child.slots[34])[i];
              cell1.effects = levelEffects;
              GameLogic.stepAnimation(cell1.frame, cell1);
            }
            int index = 0;
            // index advances once per list node, so this list must not have more nodes than
            // readInt(28, child). Slots 33 and 34 hold only that many cells.
            for (Piece node = GameEngine.firstPiece(
                    (MediaObject) ((MediaObject) ((MediaObject) child.slots[27]).slots[3]).slots[0]);
                 node != null; node = node.next) {
              Cell target = GameEngine.lookup(node.key).cell;
              GameLogic.applyAt(((Cell[]) child.slots[33])[index], (byte) 8, (MediaObject) child.slots[8]);
              // The bank cell sits 2 columns left of and 10 rows above the level cell. For col 3
              // and row 4, it goes to (46, 26) and the level cell goes to (48, 36).
              GameLogic.moveNode((short) (45 + GameEngine.colOf(target) - 2),
                      (short) (24 + GameEngine.getTop(target) - 2), ((Cell[]) child.slots[33])[index]);
              GameLogic.applyAt(((Cell[]) child.slots[34])[index], (byte) 8, (MediaObject) child.slots[8]);
              GameLogic.moveNode((short) (45 + GameEngine.colOf(target)),
                      (short) (32 + GameEngine.getTop(target)), ((Cell[]) child.slots[34])[index]);
              index++;
            }
            // The bank is finished only after every effect and buffer has been read from its
            // items.
            GameEngine.finish(bank);
            return;
          }
          case 78: {
            GameEngine.prepareChild(obj, child);
            GameEngine.setIndexNode(GameEngine.firstPiece((MediaObject) child.slots[24]),
                    GameEngine.readInt(27, child), child);
            // Entries 4 and 5 are overwritten right after creation. The second buffer below gets
            // the same values.
            short[] sa = GameLogic.newBuffer((short) 3, (byte) 2, (byte) 0, (byte) 2);
            child.slots[34] = sa;
            ((short[]) child.slots[34])[5] = 0;
            ((short[]) child.slots[34])[4] = 1;
            short[] sa1 = GameLogic.newBuffer((short) 3, (byte) 2, (byte) 0, (byte) 2);
            child.slots[35] = sa1;
            ((short[]) child.slots[35])[5] = 0;
            ((short[]) child.slots[35])[4] = 1;
            return;
          }
          case 118: {
            GameEngine.prepareChild(obj, child);
            MediaObject items = (MediaObject) ((MediaObject) child.slots[13]).slots[1];
            MediaObject lower = (MediaObject) GameLogic.getObject(25, items);
            child.slots[34] = lower;
            GameLogic.applyAt((MediaObject) child.slots[34], (byte) 7, (MediaObject) child.slots[8]);
            MediaObject upper = (MediaObject) GameLogic.getObject(26, items);
            child.slots[33] = upper;
            GameLogic.applyAt((MediaObject) child.slots[33], (byte) 8, (MediaObject) child.slots[8]);
            return;
          }
          case 122: {
            GameEngine.prepareChild(obj, child);
            MediaObject slotsA = (MediaObject) child.slots[4];
            GameLogic.addSlot((byte) 8, 200, GameEngine.readInt(26, child), slotsA);
            MediaObject slotsB = (MediaObject) child.slots[4];
            GameLogic.addSlot((byte) 9, 350, GameEngine.readInt(31, child), slotsB);
            MediaObject tileBank = GameLogic.createNode(1310760);
            MediaObject tileItems = (MediaObject) tileBank.slots[1];
            MediaObject cellBank = GameLogic.createNode(1376298);
            MediaObject cellItems = (MediaObject) cellBank.slots[1];
            short[] sa = (short[]) GameLogic.getObject(1, tileItems);
            child.slots[35] = sa;
            short[] sa1 = (short[]) GameLogic.getObject(0, cellItems);
            child.slots[36] = sa1;
            FrameTable effects = (FrameTable) GameLogic.getObject(1, cellItems);
            for (int i = 0; i < GameEngine.readInt(31, child); i++) {
              ((Cell[]) child.slots[34])[i] = new Cell(1);
              Cell cell = ((Cell[]) child.slots[34])[i];
              cell.effects = effects;
              GameLogic.stepAnimation(cell.frame, cell);
            }
            FrameTable tileEffects = GameEngine.getEffects((byte) 34);
            // Tile cells fill slots[33] up to field 26, and bank cells fill slots[34] up to field
            // 31. These match the array sizes set in the type 122 state branch.
            for (int i = 0; i < GameEngine.readInt(26, child); i++) {
              ((Cell[]) child.slots[33])[i] = new Cell(0);
              GameEngine.fillCell((byte) 34, tileEffects, ((Cell[]) child.slots[33])[i]);
            }
            GameEngine.finish(tileBank);
            GameEngine.finish(cellBank);
            return;
          }
          case 124: {
            GameEngine.prepareChild(obj, child);
            MediaObject items = (MediaObject) ((MediaObject) child.slots[13]).slots[1];
            // The byte cast means a value above 127 wraps negative before it is added to 50.
            short[] marker = (short[]) GameLogic.getObject(50 + (byte) GameEngine.readValue(5, child), items);
            MediaObject left = new MediaObject(81);
            child.slots[36] = left;
            GameEngine.setRgb(marker, (MediaObject) child.slots[36]);
            MediaObject leftRef = (MediaObject) child.slots[36];
            // Vertical position is (field 25 - 20) * 8 + 4. For field 25 equal to 25, y is 44.
            GameLogic.setBounds((short) 4, (short) ((GameEngine.readInt(25, child) - 20) * 8 + 4),
                    (short) 7, (short) 7, leftRef);
            GameLogic.applyAt((MediaObject) child.slots[36], (byte) 1, (MediaObject) child.slots[8]);
            MediaObject right = new MediaObject(81);
            child.slots[38] = right;
            GameEngine.setRgb(marker, (MediaObject) child.slots[38]);
            MediaObject rightRef = (MediaObject) child.slots[38];
            GameLogic.setBounds((short) 76, (short) ((GameEngine.readInt(28, child) - 20) * 8 + 4),
                    (short) 7, (short) 7, rightRef);
            GameLogic.applyAt((MediaObject) child.slots[38], (byte) 1, (MediaObject) child.slots[8]);
            // For a field value of 25, the top is 188 - 15 * 8 - 1 = 67, and the bar is placed at
            // 68.
            int leftTop = 188 - (40 - GameEngine.readInt(25, child)) * 8 - 1;
            int rightTop = 188 - (40 - GameEngine.readInt(28, child)) * 8 - 1;
            MediaObject barItems = (MediaObject) ((MediaObject) child.slots[13]).slots[1];
            short[] bar = (short[]) GameLogic.getObject(43 + (byte) GameEngine.readValue(5, child), barItems);
            MediaObject leftBar = new MediaObject(81);
            child.slots[35] = leftBar;
            GameEngine.setRgb(bar, (MediaObject) child.slots[35]);
            GameLogic.setBounds((short) 47, (short) (leftTop + 1), (short) 1, (short) 7,
                    (MediaObject) child.slots[35]);
            GameLogic.applyAt((MediaObject) child.slots[35], (byte) 8, (MediaObject) child.slots[8]);
            MediaObject rightBar = new MediaObject(81);
            child.slots[37] = rightBar;
            GameEngine.setRgb(bar, (MediaObject) child.slots[37]);
            GameLogic.setBounds((short) 129, (short) (rightTop + 1), (short) 1, (short) 7,
                    (MediaObject) child.slots[37]);
            GameLogic.applyAt((MediaObject) child.slots[37], (byte) 8, (MediaObject) child.slots[8]);
            return;
          }
          case 127: {
            GameEngine.prepareChild(obj, child);
            MediaObject items = (MediaObject) ((MediaObject) child.slots[13]).slots[1];
            MediaObject upper = (MediaObject) GameLogic.getObject(30, items);
            child.slots[33] = upper;
            MediaObject lower = (MediaObject) GameLogic.getObject(31, items);
            child.slots[34] = lower;
            SpriteSheet firstSheet;
            SpriteSheet secondSheet;
            // A value of 6 selects sheets 35 and 36, and any other value selects 34 and 37. Value
            // 6 is one of the two values the type 127 state branch stores in slot 7.
            if ((byte) GameEngine.readValue(7, child) == 6) {
              firstSheet = (SpriteSheet) GameLogic.getObject(35, items);
              secondSheet = (SpriteSheet) GameLogic.getObject(36, items);
            } else {
              firstSheet = (SpriteSheet) GameLogic.getObject(34, items);
              secondSheet = (SpriteSheet) GameLogic.getObject(37, items);
            }
            SpriteView firstView = (SpriteView) GameLogic.getObject(32, items);
            SpriteView secondView = (SpriteView) GameLogic.getObject(33, items);
            firstView.sheet = firstSheet;
            secondView.sheet = secondSheet;
            GameLogic.applyAt((MediaObject) child.slots[33], (byte) 8, (MediaObject) child.slots[8]);
            GameLogic.applyAt((MediaObject) child.slots[34], (byte) 8, (MediaObject) child.slots[8]);
            return;
          }
          case 135: {
            GameEngine.prepareChild(obj, child);
            GameLogic.applyAt((MediaObject) child.slots[33], (byte) 8, (MediaObject) child.slots[8]);
            GameLogic.layoutButtons(child);
            GameLogic.addSlot((byte) 21, 1950, 200, (MediaObject) child.slots[4]);
            return;
          }
          case 183: {
            GameEngine.prepareChild(obj, child);
            GameLogic.addSlot((byte) 9, 350, 10, (MediaObject) child.slots[4]);
            MediaObject bank = GameLogic.createNode(1376298);
            MediaObject bankItems = (MediaObject) bank.slots[1];
            FrameTable effects = (FrameTable) GameLogic.getObject(3, bankItems);
            short[] sa = (short[]) GameLogic.getObject(0, bankItems);
            child.slots[34] = sa;
            // This type allocates its own fixed arrays of 10. Their size does not depend on any
            // field.
            child.slots[33] = new Cell[10];
            child.slots[35] = new short[10][];
            child.slots[36] = new short[10][];
            for (int i = 0; i < 10; i++) {
              ((Cell[]) child.slots[33])[i] = new Cell(1);
              Cell cell = ((Cell[]) child.slots[33])[i];
              cell.effects = effects;
              GameLogic.stepAnimation(cell.frame, cell);
              ((short[][]) child.slots[35])[i] = GameLogic.newBuffer((short) 3, (byte) 2, (byte) 0, (byte) 2);
              ((short[][]) child.slots[35])[i][5] = 0;
              ((short[][]) child.slots[35])[i][4] = 1;
              ((short[][]) child.slots[36])[i] = GameLogic.newBuffer((short) 3, (byte) 2, (byte) 0, (byte) 2);
              ((short[][]) child.slots[36])[i][5] = 0;
              ((short[][]) child.slots[36])[i][4] = 1;
            }
            GameEngine.finish(bank);
            return;
          }
          default: {
            GameEngine.prepareChild(obj, child);
            return;
          }
        }
      }
      case 20: {
        GameEngine.syncState(obj);
        MediaObject grid = (MediaObject) obj.slots[33];
        GameLogic.initGrid(GameEngine.readInt(24, obj), grid);
        return;
      }
      case 26: {
        GameEngine.syncState(obj);
        MediaObject grid = (MediaObject) obj.slots[33];
        GameLogic.initGrid(GameEngine.readInt(24, obj), grid);
        return;
      }
      case 27: {
        GameEngine.syncState(obj);
        GameEngine.configure(GameEngine.readInt(26, obj), GameEngine.readInt(24, obj),
                GameEngine.readInt(27, obj),
                (byte) 9, obj);
        GameLogic.setShortSlot(5, GameEngine.randomBetween((short) 0, (short) 9), obj);
        return;
      }
      case 37: {
        GameEngine.syncState(obj);
        GameEngine.setField(10, GameEngine.readInt(26, obj), obj);
        return;
      }
      case 39: {
        GameEngine.syncState(obj);
        GameEngine.configure(GameEngine.readInt(30, obj), GameEngine.readInt(24, obj),
                GameEngine.readInt(28, obj),
                (byte) 11, obj);
        // This uses one fewer than field 27, with 3 as the second argument. The type 122 branch
        // makes the same call on field 29.
        GameLogic.buildCurve(GameEngine.readInt(27, obj) - 1, 3, obj);
        Cell[] cells = new Cell[GameEngine.readInt(28, obj)];
        obj.slots[33] = cells;
        Cell[] cells1 = new Cell[GameEngine.readInt(28, obj)];
        obj.slots[34] = cells1;
        return;
      }
      case 78: {
        GameEngine.syncState(obj);
        // Unlike the type 39 and type 122 branches, this passes field 27 unreduced and uses 5 as
        // the second argument.
        GameLogic.buildCurve(GameEngine.readInt(27, obj), 5, obj);
        // 16.16 fixed-point fifth of the total, rounded per step
        int step = (int) (((long) GameEngine.readInt(29, obj) << 16) / 5);
        for (int q = 0; q < 4; q++) {
          ((int[]) obj.slots[33])[q] = step * (q + 1) + 32768 >> 16 << 16 >> 16;
        }
        ((int[]) obj.slots[33])[4] = GameEngine.readInt(29, obj);
        return;
      }
      case 122: {
        GameEngine.syncState(obj);
        GameEngine.configure(GameEngine.readInt(30, obj), GameEngine.readInt(24, obj),
                GameEngine.readInt(31, obj),
                (byte) 10, obj);
        // Field 27 is zeroed on every entry into this state.
        GameEngine.setField(27, 0, obj);
        GameLogic.buildCurve(GameEngine.readInt(29, obj) - 1, 3, obj);
        // Field 26 is field 31 times (field 29 + 1). For 4 and 5, it is 24, and the first cell
        // array below takes that length.
        GameEngine.setField(26, GameEngine.readInt(31, obj) * (GameEngine.readInt(29, obj) +
                        1),
                obj);
        Cell[] cells = new Cell[GameEngine.readInt(26, obj)];
        obj.slots[33] = cells;
        Cell[] cells1 = new Cell[GameEngine.readInt(31, obj)];
        obj.slots[34] = cells1;
        return;
      }
      case 124: {
        GameEngine.syncState(obj);
        // Fields 25 and 28 come from two separate calls over the same range, so they are not
        // forced to match.
        GameEngine.setField(25, GameEngine.randomBetween((short) GameEngine.readInt(29, obj),
                (short) GameEngine.readInt(24, obj)), obj);
        GameEngine.setField(28, GameEngine.randomBetween((short) GameEngine.readInt(29, obj),
                (short) GameEngine.readInt(24, obj)), obj);
        GameLogic.setShortSlot(5,
                ((byte[]) obj.slots[33])[GameEngine.randomBetween((short) 0, (short) GameEngine.readInt(26, obj))],
                obj);
        return;
      }
      case 127: {
        GameEngine.syncState(obj);
        // Slots 7 and 8 always hold the pair 6 and 1, in an order decided by whether randomBetween
        // returns 0.
        int i = GameEngine.randomBetween((short) 0, (short) 1);
        if (i == 0) {
          GameLogic.setShortSlot(7, (short) 6, obj);
          GameLogic.setShortSlot(8, (short) 1, obj);
        } else {
          GameLogic.setShortSlot(7, (short) 1, obj);
          GameLogic.setShortSlot(8, (short) 6, obj);
        }
        return;
      }
      case 135: {
        GameEngine.syncState(obj);
        GameEngine.setField(26, GameEngine.readInt(27, obj), obj);
        return;
      }
      case 183: {
        GameEngine.syncState(obj);
        // The grid is 19 by 19. Field 30 is then reset from field 24.
        GameLogic.initBoolGrid(19, 19, obj);
        GameEngine.setField(30, GameEngine.readInt(24, obj), obj);
        return;
      }
      default: {
        GameEngine.syncState(obj);
        return;
      }
    }
  }
// Screen state transitions and per-screen key handling.

	/**
	 * Runs the exit steps of the current state in slot 7, switches to the state chosen by next,
	 * then runs that state's entry steps.
	 */
	public static void advanceState(byte next, MediaObject obj) {
		MediaObject state = (MediaObject) obj.slots[7];
		switch (state.type) {
			case 153: {
				onStart((MediaObject) state.slots[0]);
				break;
			}
			case 71: {
				MediaObject screen = (MediaObject) state.slots[0];
				GameEngine.suspendScreen(screen);
				resetChain((MediaObject) screen.slots[5]);
				break;
			}
			case 114: {
				MediaObject screen = (MediaObject) state.slots[0];
				state.extent = 0;
				state.height = 0;
				if (isSlotOccupied((byte) 6, (MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[0])) {
					GameEngine.applyOption((byte) 6, (MediaObject) state.slots[0]);
				}
				if (isFinished(screen) && GameEngine.readInt(0, screen) > 0) {
					ListHead list = (ListHead) ((MediaObject) state.slots[1]).slots[1];
					// Ends only because unlink removes the head each pass. A node left in place
					// would be read again forever.
					while (list.head != null) {
						ListNode listNode = list.head;
						if (listNode != null) {
							if (listNode.cell != null)
								listNode.cell.release();
							GameEngine.unlink(listNode, list);
						}
					}
				}
				setShortSlot(2, (short) 0, screen);
				if (screen.type == 26 && ((MediaObject)screen.slots[33]).height != 0) {
					MediaObject counter = (MediaObject)screen.slots[33];
					// The counter wraps modulo the value at index 0, e.g. 7 % 5 = 2. That value
					// must be nonzero, or this throws ArithmeticException.
					GameEngine.setField(1, getIntAt(1, counter) % getIntAt(0, counter), counter);
					counter.height = 0;
					counter.status = 0;
					GameEngine.setVisible(false, (MediaObject)counter.slots[3]);
				}
				break;
			}
			case 139: {
				// The list is cleared only when the countdown has reached 0, and the countdown
				// then restarts at 10. Each entry into state 139 takes one off, so clearing
				// happens after ten entries.
				if (((int[]) state.slots[2])[0] == 0) {
					MediaObject panel = (MediaObject) state.slots[1];
					ListHead list = (ListHead) panel.slots[1];
					while (list.head != null) {
						ListNode listNode = list.head;
						if (listNode != null) {
							if (listNode.cell != null)
								listNode.cell.release();
							GameEngine.unlink(listNode, list);
						}
					}
					recycleOrphans((MediaObject) panel.slots[3], panel);
					recycleOrphans((MediaObject) panel.slots[4], panel);
					((int[]) state.slots[2])[0] = 10;
				}
				break;
			}
		}
		// Values 1 to 10 choose the next state from fixed slots. Any other value leaves slot 7 as
		// it was, so that state is exited and entered again.
		switch (next) {
			case 1:
				obj.slots[7] = (MediaObject) obj.slots[23];
				break;
			case 2:
				obj.slots[7] = (MediaObject) obj.slots[20];
				break;
			case 3:
				obj.slots[7] = (MediaObject) obj.slots[22];
				break;
			case 4:
				obj.slots[7] = (MediaObject) obj.slots[18];
				break;
			case 5:
				obj.slots[7] = (MediaObject) obj.slots[21];
				break;
			case 6:
				obj.slots[7] = (MediaObject) obj.slots[15];
				break;
			case 7:
				obj.slots[7] = (MediaObject) obj.slots[16];
				break;
			case 8:
				obj.slots[7] = (MediaObject) obj.slots[14];
				break;
			case 9:
				obj.slots[7] = (MediaObject) obj.slots[17];
				break;
			case 10:
				obj.slots[7] = (MediaObject) obj.slots[19];
				break;
		}
		state = (MediaObject) obj.slots[7];
		switch (state.type) {
			case 184: {
				MediaObject screen = (MediaObject) state.slots[0];
				if (screen.type == 135) {
					int found = 0;
					MediaObject node = createNode(1343529);
					short[] shape = (short[]) getObject(0, (MediaObject) node.slots[1]);
					FrameTable effects = GameEngine.getEffects((byte) 35);
					// Scans from row readInt(26) toward row 20 and stops at the first row with no
					// marked column. Rows below 20 are skipped.
					for (int row = GameEngine.readInt(26, screen); row >= 0; row--) {
						if (row < 20)
							continue;
						boolean rowFound = false;
						MediaObject line = ((MediaObject[]) ((MediaObject) screen.slots[27]).slots[6])[row];
						for (int col = 0; col < 10; col++) {
							if (hasBit(col, line)) {
								ListNode listNode = ((ListNode[])line.slots[0])[col];
								GameEngine.addEffect((byte) 35, effects, listNode);
								setupSprite((byte) 21, listNode.cell, shape, 0, 1950, (MediaObject) screen.slots[4]);
								found = 1;
								rowFound = true;
							}
						}
						if (!rowFound)
							break;
					}
					GameEngine.release(node);
					// The 21 value is set only if at least one marked cell was found.
					if (found != 0)
						setValue((byte) 21, (MediaObject) screen.slots[3]);
					GameEngine.endTurn(screen);
				} else
					GameEngine.endTurn(screen);
				break;
			}
			case 160: {
				MediaObject screen = (MediaObject) state.slots[0];
				GameEngine.setField(12, 0, screen);
				break;
			}
			case 153: {
				MediaObject screen = (MediaObject) state.slots[0];
				if (screen.type == 20)
					refreshView(screen);
				state.height = 0;
				break;
			}
			case 71: {
				MediaObject screen = (MediaObject) state.slots[0];
				if (screen.type == 8 && GameEngine.readValue(4, screen) != 0) {
					GameEngine.returnPiece((Piece) screen.slots[10], (MediaObject) ((MediaObject) screen.slots[27]).slots[4]);
					screen.slots[10] = null;
					setShortSlot(4, (short) 0, screen);
				}
				Piece active = GameEngine.nextPiece(screen);
				// If the active piece cannot stay where it is, state 4 becomes 3, so the test
				// below fails and state 10 follows.
				if (active != null && !GameEngine.canPlace(0, 0, 0, active))
					GameEngine.setField(4, 3, screen);
				if (GameEngine.readInt(4, screen) == 0) {
					// height is 1 when either entry 0 of slot 24 or the piece in slot 12 is
					// present.
					int i = GameEngine.firstPiece((MediaObject) screen.slots[24]) == null && screen.slots[12] == null ? 0 : 1;
					screen.height = (short)i;
					screen.top = 0;
					resetTimers(screen);
					GameEngine.setField(8, 19, screen);
					setDirection(GameEngine.getStateValue(screen), screen);
					GameEngine.nextState((byte) 4, state);
				} else
					GameEngine.nextState((byte) 10, state);
				break;
			}
			case 126: {
				MediaObject screen = (MediaObject) state.slots[0];
				switch (screen.type) {
					case 20: {
						if (((MediaObject) screen.slots[33]).height != 0)
							tickCounter((MediaObject) screen.slots[33]);
						break;
					}
					case 122: {
						GameEngine.updateBoard(screen);
						break;
					}
					case 127: {
						if (!isAnimating(screen) && (byte) GameEngine.readValue(6, screen) != 3)
							setFlagIf(true, screen);
						break;
					}
					case 183: {
						if (GameEngine.readInt(30, screen) == 0 && GameEngine.readValue(3, screen) == 0 && GameEngine.readValue(4, screen) == 0) {
							setShortSlot(4, (short) 1, screen);
							GameEngine.setField(27, 0, screen);
							GameEngine.captureOffset(((short[])screen.slots[32]), (MediaObject)screen.slots[8], (MediaObject)screen.slots[4]);
							int pieces = GameEngine.randomBetween((short)GameEngine.readInt(29, screen), (short)GameEngine.readInt(28, screen));
							for (int n = 0; n < pieces; n++) {
								// Pick a random free column, wrapping around to the first one.
								int column;
								// The search ends only once a column in row 19 is free, wrapping
								// from 9 back to 0. If all ten are taken it never ends, so each
								// chosen column must leave at least one free for later pieces.
								for (column = GameEngine.randomBetween((short) 0, (short) 9); GameEngine.isCellTaken(19, column, screen); column = column + 1 == 10 ? 0 : column + 1) {
									/* empty */
								}
								setCell(19, column, true, screen);
								Piece piece;
								GameEngine.placePiece(piece = GameEngine.obtainPiece((byte) 14, screen), (byte) 3, (MediaObject) screen.slots[8]);
								GameEngine.placePiece(column, 19, piece);
								dropPiece(piece, screen);
								// The delay grows 8 per row past 20, e.g. row 25 gives 40.
								initTables((piece.row - 20) * 8, 300, ((short[][]) screen.slots[35])[piece.column], ((short[][]) screen.slots[36])[piece.column], screen);
								GameEngine.renderPiece(piece, (piece.row - 20) * 8, ((short[][]) screen.slots[35])[piece.column], ((short[][]) screen.slots[36])[piece.column], (MediaObject) screen.slots[4]);
								// Only pieces at row 20 or beyond take a cell from the pool in
								// slot 33. Index 27 counts these from 0, so the pool needs one
								// cell per such piece.
								if (piece.row >= 20) {
									Cell cell = GameEngine.lookup(piece.key).cell;
									MediaObject bridge = (MediaObject) screen.slots[4];
									setupPiece((byte) 9, ((Cell[]) screen.slots[33])[GameEngine.readInt(27, screen)], (short[]) screen.slots[34], 7, 0, 350, bridge);
									applyAt(((Cell[]) screen.slots[33])[GameEngine.readInt(27, screen)], (byte) 8, (MediaObject) screen.slots[8]);
									// The cell is placed 43 below and 22 right of the piece, e.g.
									// y 100 gives 143.
									moveNode((short) (GameEngine.colOf(cell) + 45 - 2), (short) (24 + GameEngine.getTop(cell) - 2), ((Cell[]) screen.slots[33])[GameEngine.readInt(27, screen)]);
									stepAnimation(0, ((Cell[]) screen.slots[33])[GameEngine.readInt(27, screen)]);
									GameEngine.setField(27, GameEngine.readInt(27, screen) + 1, screen);
								}
								GameEngine.setPieceState((byte) 30, piece);
								GameEngine.releasePiece(piece);
							}
							for (int row = 0; row < GameEngine.readInt(16, screen); row++) {
								for (int col = 0; col < 10; col++)
									((boolean[][]) screen.slots[2])[row][col] = false;
							}
							GameEngine.setField(31, getIntAt(1, (MediaObject) screen.slots[27]), screen);
							setFlagIf(true, screen);
							// Stores 300, the same duration passed to initTables for each dropped
							// piece.
							GameEngine.setField(0, 300, ((MediaObject[])((MediaObject) screen.slots[3]).slots[0])[19]);
							setValue((byte) 9, (MediaObject) screen.slots[3]);
							setValue((byte) 19, (MediaObject) screen.slots[3]);
						}
						break;
					}
                    case 124:
                    {
                        MediaObject board = (MediaObject) screen.slots[27];
                        MediaObject startRow = ((MediaObject[])board.slots[6])[GameEngine.readInt(28, screen)];
                        ListNode startNode = ((ListNode[])startRow.slots[0])[9];
                        MediaObject otherBoard = (MediaObject) screen.slots[27];
                        MediaObject endRow = ((MediaObject[])otherBoard.slots[6])[GameEngine.readInt(25, screen)];
                        ListNode endNode = ((ListNode[])endRow.slots[0])[0];
                        // && binds tighter than ||. The move is refused only when an endpoint is
                        // occupied by a node of a different type; empty endpoints pass.
                        if (startNode != null && getNodeKind(startNode) != (byte)GameEngine.readValue(5, screen) || endNode != null && getNodeKind(endNode) != (byte)GameEngine.readValue(5, screen))
                            GameEngine.setField(4, 7, screen);
                        else
                        {
                        	MediaObject grid = (MediaObject) screen.slots[27];
                            MediaObject path = searchGrid(9, GameEngine.readInt(28, screen), 0, GameEngine.readInt(25, screen), (byte)GameEngine.readValue(5, screen), grid);
                            screen.slots[34] = path;
                            if (screen.slots[34] != null)
                            {
                                int i = 0;
                                // Counts the linked steps of the path, e.g. three steps linked
                                // through slot 1 give 3.
                                for (MediaObject step = (MediaObject) screen.slots[34]; step != null; i++)
                                    step = (MediaObject) step.slots[1];
                                GameEngine.setField(27, i, screen);
                                setShortSlot(4, (short)1, screen);
                            }
                        }
                        break;
                    }
					case 78: {
						int i = 0;
						// Picks the first threshold not below the value, giving 0 to 4. For
						// example, thresholds {10,20,30,40} and value 25 give 2, and a value above
						// all of them gives 4. The range check below therefore always holds.
						while (i < 4
								&& GameEngine.readInt(28, screen) > ((int[])screen.slots[33])[i])
							i++;
						GameEngine.setField(30, i, screen);
						Piece piece = GameEngine.firstPiece((MediaObject) ((MediaObject) ((MediaObject) screen.slots[27]).slots[4]).slots[0]);
						if (GameEngine.readInt(30, screen) >= 0 && GameEngine.readInt(30, screen) < 5) {
							for (/**/; piece != null; piece = piece.next) {
								if (piece.active && piece.level != GameEngine.readInt(30, screen)) {
									piece.level = GameEngine.readInt(30, screen);
									GameEngine.applyStyle(GameEngine.getLevelStyle(GameEngine.readInt(30, screen), screen), piece);
								}
							}
						}
						break;
					}
					case 27: {
						int count = 0;
						Piece piece = GameEngine.firstPiece((MediaObject) ((MediaObject) ((MediaObject) screen.slots[27]).slots[3]).slots[0]);
						while (piece != null) {
							if (GameEngine.lookup(piece.key).state == 9 && !piece.matched) {
								int column = piece.column;
								MediaObject path = searchGrid(column, piece.row, GameEngine.readValue(5, screen), 39, (byte) -1, (MediaObject) screen.slots[27]);
								// A match needs a path of at least two steps.
								if (path != null && path.slots[1] != null) {
									piece.matched = true;
									count++;
								}
							} else if (piece.matched)
								count++;
							piece = piece.next;
						}
						if (count == GameEngine.readInt(27, screen))
							setShortSlot(4, (short) 1, screen);
						break;
					}
				}
				break;
			}
			case 139: {
				((int[]) state.slots[2])[0] = ((int[]) state.slots[2])[0] - 1;
				break;
			}
		}
	}

	/**
	 * Returns whether the key was consumed. Unlisted screen types defer to GameEngine.handleKey.
	 */
	public static boolean handleScreenKey(int i, MediaObject obj) {
		int handled = 0;
		int flag = 1;
		switch (obj.type) {
		case 21:
			if (i == 16) {
				MediaObject schedule = (MediaObject) ((MediaObject) GameEngine
						.getRoot().slots[12]).slots[9];
				MediaObject settings = (MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[10];
				int level = getOtherIntAt(2, (MediaObject) obj.slots[11]);
				// The window is 90000 wide and starts lower for lower levels. Level 0 gives 135000
				// to 225000, and level 2 gives 255000 to 345000.
				int minTime = (level + 3) * 60000 - 45000;
				int maxTime = minTime + 90000;
				int[] picked = new int[2];
				picked[0] = -1;
				picked[1] = -1;
				int total = 0;
				int count = 0;
				MediaObject unlocks = (MediaObject) ((MediaObject) GameEngine
						.getRoot().slots[12]).slots[9];
				int slotCount = 0;
				int groups = getPriority(unlocks);
				int firstGroupCount = GameEngine.getCount(0, (MediaObject) obj.slots[12]);
				// Builds candidate codes as group * 4 + item, e.g. group 2 item 3 gives 11. Group
				// 0 items below firstGroupCount are always included; every other item needs to be
				// unlocked.
				for (int group = 0; group < groups; group++) {
					for (int item = 0; item < 4; item++) {
						if ((group != 0 || item >= firstGroupCount)
								&& (!GameEngine.isUnlocked((byte) group, (byte) item,
										unlocks)))
							continue;
						((int[]) obj.slots[15])[slotCount] = group * 4 + item;
						slotCount++;
					}
				}
				GameEngine.setField(5, slotCount, obj);
				// Fill the schedule until its total time reaches the minimum, never over the maximum.
				while (total < minTime) {
					short slot;
					int group = ((int[]) obj.slots[15])[slot = GameEngine
							.randomBetween((short) 0,
									(short) (getIntAt(5, obj) - 1))] / 4;
					int item = ((int[]) obj.slots[15])[slot] % 4;
					short variant = GameEngine.randomBetween((short) 0, (short) (findValueAt(group, item, (MediaObject) obj.slots[12]) - 1));
					picked[0] = computeIndex(group, item, variant, (MediaObject) obj.slots[12]);
					picked[1] = locateOffset(group, item, variant, (MediaObject) obj.slots[12]);
					int index = picked[0];
					int offset = picked[1];
					boolean repeated = false;
					// Rejects an index equal to either of the last two accepted picks, so no index
					// appears twice within three consecutive entries.
					for (int step = 1; step <= 2; step++) {
						int back = count - step;
						if (back < 0) {
						} else if (((int[]) obj.slots[18])[back] == index) {
							repeated = true;
							break;
						}
					}
					if (!repeated) {
						// The duration is looked up at the base index from slot 16 plus offset
						// times the stride from slot 19.
						int newTotal = total
								+ getInt(
										((int[]) obj.slots[16])[index]
												+ offset
												* ((int[]) obj.slots[19])[index],
										(MediaObject) obj.slots[4]);
						if (newTotal <= maxTime) {
							((int[]) obj.slots[18])[count] = index;
							((int[]) obj.slots[17])[count] = offset;
							total = newTotal;
							count++;
						}
					}
				}
				GameEngine.beginList((byte) 1, count, schedule);
				for (int n = 0; n < count; n++) {
					GameEngine.setEntryId(((int[]) obj.slots[18])[n], n, schedule);
					GameEngine.setEntryValue(((int[]) obj.slots[17])[n], n, schedule);
				}
				GameEngine.selectMode((byte) 1, settings);
				setIntAt(1, (byte) level, settings);
				if (isIdle((MediaObject) ((MediaObject) GameEngine.getRoot()
						.slots[12]).slots[10]))
					i = 21;
			}
			return GameEngine.handleKey(i);
		case 73: {
			boolean result = GameEngine.handleKey(i);
			// Only unhandled keys from -81 to -64 are mapped. -56 is then sent, and its result is
			// what is returned.
			if (!result && i <= -64 && i >= -81) {
				MediaObject target = (MediaObject) ((MediaObject) GameEngine
						.getRoot().slots[12]).slots[21];
				short code = (short) mapCode(i);
				GameEngine.applyLanguage(code);
				setLevelValue(code, target);
				result = GameEngine.handleKey(-56);
			}
			return result;
		}
		case 79: {
			if (i == 16) {
				MediaObject schedule = (MediaObject) ((MediaObject) GameEngine
						.getRoot().slots[12]).slots[9];
				MediaObject settings = (MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[10];
				// With setting 0 at zero, the key is consumed and no schedule is built.
				if (GameEngine.readInt(0, settings) == 0)
					return true;
				GameEngine.beginList((byte) 2, countFlags(settings), schedule);
				GameEngine.selectMode((byte) 2, settings);
				// count advances only for set flags, so entries are packed from 0. countFlags must
				// equal the number of set flags among the 14.
				for (int n = 0, count = 0; n < 14; n++) {
					if (!GameEngine.hasFlag(n, settings))
						continue;
					GameEngine.setEntryValue(((int[]) schedule.slots[9])[n], count, schedule);
					GameEngine.setEntryId(n, count, schedule);
					count++;
				}
				if (isIdle((MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[10]))
					i = 21;
			}
			return GameEngine.handleKey(i);
		}
		case 16:
			switch (i) {
			case -11: {
				// Code 6 is never stored in byte slot 1.
				if ((byte) GameEngine.readValue(0, obj) != 6)
					setShortAt(1, (byte) GameEngine.readValue(0, obj), obj);
				setMode(0, (MediaObject) obj.slots[6]);
				setMode(0, (MediaObject) obj.slots[5]);
				GameEngine.switchTo((byte) 9, obj);
				MediaObject opcodeState = new MediaObject(69);
				obj.slots[15] = opcodeState;
				requestResources((MediaObject) obj.slots[15]);
				handled = 1;
				break;
			}
			case 12:
				setShortAt(1, (short) 5, obj);
				if (obj.slots[16] != null) {
					cleanupTarget((MediaObject) obj.slots[16]);
					releaseFeature(obj);
				}
				obj.left = 0;
				setShortSlot(2, (short) 1, (MediaObject) ((MediaObject) GameEngine
						.getRoot().slots[12]).slots[9]);
				GameEngine.setPaused(false, obj);
				GameEngine.switchTo((byte) 1, obj);
				handled = 1;
				break;
			case 13:
				GameEngine.setPaused(true, obj);
				handled = 1;
				break;
			case 3:
			case 4:
			case 5:
				GameEngine.selectOption(i, (MediaObject) obj.slots[16]);
				handled = 1;
				break;
			case 15:
				setPhase((byte) 5, obj);
				handled = 1;
				break;
			case 11:
				GameEngine.selectOption(0, (MediaObject) obj.slots[16]);
				handled = 1;
				break;
			}
			// True if a case above handled the key or the engine did.
			if (handled == 0 && !GameEngine.handleKey(i)) {
				flag = 0;
			}
			return flag != 0;
		case 84: {
			MediaObject first = (MediaObject) getObject(5, (MediaObject) obj.slots[4]);
			MediaObject second = (MediaObject) getObject(6, (MediaObject) obj.slots[4]);
			// Key 0 and keys other than -31 and the two entries' codes pass straight through.
			// Otherwise the quest buffer is copied first.
			if (i == 0
					|| (i != -31 && i != (byte) getShortAt(7, first) && i != (byte) getShortAt(7, second)))
				return GameEngine.handleKey(i);
			MediaObject quest = (MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[17];
			GameEngine.copyBuffer((Buffer) ((MediaObject[]) obj.slots[12])[getOtherIntAt(2, (MediaObject) obj.slots[11])].slots[1], (Buffer) quest.slots[2]);
			MediaObject entries = (MediaObject) getObject(4, (MediaObject) obj.slots[4]);
			if (getOtherIntAt(1, entries) > 0)
				return GameEngine.handleKey((int) (byte) getShortAt(7, GameEngine.getChild(getOtherIntAt(2, entries), entries)));
			// With no entries the key counts as unhandled.
			return false;
		}
		case 88:
			// While slot 11 is inactive, every key is consumed.
			if (!isActive((MediaObject) obj.slots[11])) {
				return true;
			}
			if (i == -53)
				obj.status = 1;
			if (i == 18 || i == 17) {
				setParent(null, (MediaObject) obj.slots[14]);
				int entry = getIntAt(5, obj);
				// Decodes the group * 4 + item code, e.g. 11 gives group 2, item 3.
				GameEngine.selectEntry(entry / 4, entry % 4, obj);
				if (isIdle((MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[10]))
					i = 21;
				else
					i = 16;
			}
			return GameEngine.handleKey(i);
		case 143: {
			boolean result = GameEngine.handleKey(i);
			if (i == -34 || i == -35)
				result = GameEngine.handleKey(-56);
			return result;
		}
		case 169: {
			// Here an inactive slot 11 swallows only -44, -29 and -6.
			if (!isActive((MediaObject) obj.slots[11])
					&& (i == -44 || i == -29 || i == -6)) {
				return true;
			}
			flag = 0;
			if (i == -44) {
				obj.status = 1;
			}
			// isRunning is checked before the key is handled; the view is refreshed only for -34
			// when the engine was not running.
			if (i == -34) {
				if (!GameEngine.isAvailable())
					flag = 1;
				else
					flag = 0;
			}
			boolean result = GameEngine.handleKey(i);
			if (flag != 0)
				chooseMusic(obj);
			return result;
		}
		case 142: {
			boolean result = !isActive((MediaObject) obj.slots[11]) ? true
					: GameEngine.handleKey(i);
			return result;
		}
		}
		return GameEngine.handleKey(i);
	}

    // Measures a single-line text, or breaks the text into wrapped lines and stores the line table.
    public static void layoutText(MediaObject text) {
        // Single-line mode sets the line count to 1 before any early return.
        if (getShortAt(0, text) == 0) {
            setShortValue(4, (short) 1, text);
            Buffer buf = (Buffer) text.slots[5];
            // slots[3][0] is used as a character count. A negative value means the whole buffer.
            int wrapWidth = ((int[]) text.slots[3])[0];
            if (buf == null || text.slots[4] == null) {
                // Without a buffer, the count is reset to 0; without a font set, it is kept. In
                // both cases slots[7] is left as it was.
                if (buf == null) {
                    ((int[]) text.slots[3])[0] = 0;
                    return;
                }
                return;
            }
            // When short 1 is 0, trailing spaces (32) are dropped from the count and the count is
            // stored back. For example, "ab  " with count 4 becomes 2.
            if (getShortAt(1, text) == 0) {
                while (wrapWidth > 0) {
                    int back = wrapWidth - 1;
                    if (buf.data[back] != 32) {
                        break;
                    }
                    wrapWidth = back;
                }
                ((int[]) text.slots[3])[0] = wrapWidth;
            }
            short[] widths = new short[1];
            MediaObject fontSet = (MediaObject) text.slots[4];
            int lineWidth;
            if (wrapWidth == 0) {
                lineWidth = 0;
            } else {
                MediaObject font = (MediaObject) fontSet.slots[1];
                FrameTable frames = (FrameTable) fontSet.slots[0];
                int end = wrapWidth;
                int start = 0;
                int width = 0;
                if (wrapWidth < 0) {
                    end = byteLength(buf.data) - 0;
                }
                if (end > 0) {
                    boolean first = true;
                    byte ch;
                    // skip trailing characters that have no glyph
                    do {
                        ch = buf.data[0 + end - 1];
                    } while ((ch == -1 || ch == 10 || findGlyphIndex(ch, font) == 255) && --end > 0);
                    while (end-- > 0) {
                        int i = start;
                        start++;
                        byte ch2 = buf.data[i];
                        boolean last = end <= 0;
                        // Only the first and the last measured characters are flagged as such.
                        width += lookupGlyphOffset(frames, ch2, first, last, true, font);
                        first = false;
                    }
                }
                lineWidth = width;
            }
            widths[0] = (short) lineWidth;
            text.slots[7] = widths;
            return;
        }
        // A limit of 0 or a missing font set leaves the stored layout unchanged.
        short lineLimit = GameEngine.getWidth(text);
        MediaObject fontSet = (MediaObject) text.slots[4];
        if (lineLimit == 0 || fontSet == null) {
            return;
        }
        MediaObject lines = new MediaObject(192, 192, 111);
        Buffer buf = (Buffer) text.slots[5];
        short lines2 = 1;
        short lineFinishedIndex = -1;
        int lineWidth2 = 0;
        int lineOverflow = 0;
        GameEngine.initLine(lines, 2);
        GameEngine.setLineStart(lines, 0, 0);
        short lineDoneIndex = 0;
        byte ch;
        int u = GameEngine.charFlags(ch = buf.data[0]);
        // The text must end with a zero byte, because the loop stops on it and always reads one
        // byte ahead. At the top of each pass, ch is buf.data[lineDoneIndex] and u holds its
        // flags.
        while (ch != 0) {
            byte cur = ch;
            int curFlags = u;
            byte ch2 = buf.data[lineDoneIndex + 1];
            ch = ch2;
            u = GameEngine.charFlags(ch2);
            // A 13 directly followed by 10 gets no width and no break test. The 10 is handled on
            // the next pass.
            if (cur != 13 || ch2 != 10) {
                boolean canBreak = false;
                boolean breakAfterNext = false;
                // Flag 8 allows a break at this character itself. Flag 4 followed by a character
                // with flag 2 allows a break after that next character, so the pair stays on one
                // line.
                if ((curFlags & 8) != 0) {
                    canBreak = true;
                    lineFinishedIndex = lineDoneIndex;
                } else if ((curFlags & 4) != 0 && (u & 2) != 0 && ch2 != 0) {
                    canBreak = true;
                    lineFinishedIndex = (short) (lineDoneIndex + 1);
                    breakAfterNext = true;
                }
                if (canBreak) {
                    lineOverflow = lineWidth2;
                }
                boolean joined;
                boolean wrap = false;
                if ((curFlags & 0x10) != 0) {
                    joined = false;
                    wrap = true;
                } else {
                    if (!canBreak || ch2 == 0) {
                        // joined means the next character is measured together with this one, so
                        // the line is never ended between them.
                        joined = (u & 2) == 0;
                    } else {
                        joined = true;
                    }
                    int lineWidth = lineWidth2 + scoreFor(cur, lineWidth2 == 0, !joined, fontSet);
                    if (joined) {
                        lineWidth += scoreFor(ch2, false, true, fontSet);
                    }
                    // At exactly the limit, the line stays open if the next character can break.
                    // It also stays open if the joined pair is the end of the text.
                    if (lineWidth > lineLimit) {
                        wrap = true;
                    } else if (lineWidth == lineLimit) {
                        if ((u & 8) != 0) {
                            wrap = false;
                        } else if (joined) {
                            // Index + 2 is the character after the joined pair. A zero there means
                            // the pair ends the text.
                            wrap = buf.data[lineDoneIndex + 2] != 0;
                        } else {
                            wrap = true;
                        }
                    }
                }
                if (!wrap) {
                    lineWidth2 += scoreFor(cur, lineWidth2 == 0, false, fontSet);
                } else {
                    boolean noBreak = false;
                    // If no break point has been seen, a joined pair is cut at the current
                    // character. noBreak keeps lineFinishedIndex on that character instead of
                    // stepping it back.
                    if (lineFinishedIndex == -1) {
                        if (joined) {
                            lineFinishedIndex = lineDoneIndex;
                            lineOverflow = lineWidth2;
                        }
                        noBreak = true;
                    }
                    if (lineFinishedIndex != -1) {
                        if (breakAfterNext) {
                            lineOverflow += scoreFor(cur, lineWidth2 == 0, false, fontSet);
                        }
                        byte breakCh = buf.data[lineFinishedIndex];
                        // A break character (flag 8) adds no width to the line it ends.
                        if ((GameEngine.charFlags(breakCh) & 8) == 0) {
                            lineOverflow += scoreFor(breakCh, lineWidth2 == 0, false, fontSet);
                        }
                        lineDoneIndex = lineFinishedIndex;
                        if (!noBreak) {
                            lineFinishedIndex--;
                        }
                    } else {
                        // With neither a break point nor a join, the current character moves to
                        // the next line. lineDoneIndex steps back here and is stepped forward
                        // again at the end of the pass.
                        if (!joined) {
                            lineDoneIndex--;
                            lineFinishedIndex = lineDoneIndex;
                        }
                        lineOverflow = lineWidth2;
                    }
                    // drop trailing break characters from the finished line's width
                    int lineStart = GameEngine.lineStart(lines, lines2 - 1);
                    if (lineStart <= lineFinishedIndex) {
                        byte tail;
                        do {
                            tail = buf.data[lineFinishedIndex];
                            int tailFlags = GameEngine.charFlags(tail);
                            lineOverflow -= scoreFor(tail, lineOverflow == 0, false, fontSet);
                            if ((tailFlags & 0x10) == 0 && (tailFlags & 8) == 0) {
                                break;
                            }
                            lineFinishedIndex--;
                        } while (lineFinishedIndex > lineStart);
                        // The loop's last subtraction also removed one character, either the first
                        // without flag 8 or 0x10 or the one at the line start. That character is
                        // added back here with the third argument true, as the line's final
                        // character.
                        lineOverflow += scoreFor(tail, lineOverflow == 0, true, fontSet);
                    }
                    // Room is made for one record past the finished line, because the next line's
                    // start mark is written just below.
                    GameEngine.initLine(lines, lines2 + 1);
                    GameEngine.setLineWidth(lines, lines2 - 1, lineOverflow);
                    setStep(lines, lines2 - 1, lineFinishedIndex);
                    GameEngine.setLineStart(lines, lines2, lineDoneIndex + 1);
                    lines2++;
                    // Scanning resumes after the break. The increment at the end of the pass moves
                    // lineDoneIndex onto this character, which keeps ch equal to
                    // buf.data[lineDoneIndex].
                    u = GameEngine.charFlags(ch = buf.data[lineDoneIndex + 1]);
                    lineFinishedIndex = -1;
                    lineWidth2 = 0;
                }
            }
            lineDoneIndex++;
        }
        // This adds the closing record: its start is the terminator's index and its step is -1.
        GameEngine.initLine(lines, lines2 + 1);
        GameEngine.setLineStart(lines, lines2, lineDoneIndex);
        setStep(lines, lines2, -1);
        // Empty text skips the trim, so the only line has width 0 and step -1.
        if (lineDoneIndex > 0) {
            int lineStart = GameEngine.lineStart(lines, lines2 - 1);
            if (lineStart < lineDoneIndex) {
                byte tail;
                do {
                    tail = buf.data[lineDoneIndex - 1];
                    int tailFlags = GameEngine.charFlags(tail);
                    lineWidth2 -= scoreFor(tail, lineWidth2 == 0, false, fontSet);
                    if ((tailFlags & 0x10) == 0 && (tailFlags & 8) == 0) {
                        break;
                    }
                    lineDoneIndex--;
                } while (lineDoneIndex > lineStart);
                lineWidth2 += scoreFor(tail, lineWidth2 == 0, true, fontSet);
            }
        }
        GameEngine.setLineWidth(lines, lines2 - 1, lineWidth2);
        setStep(lines, lines2 - 1, lineDoneIndex - 1);
        short lineCount = lines2;
        // low 16 bits: line start, high 16 bits: line width
        int[] marks = new int[lines2 + 1];
        // The loop includes index lineCount. That extra mark is the closing record, whose start is
        // the index of the terminating zero.
        for (int n = 0; n <= lineCount; n++) {
            // The short cast sign-extends values above 32767 into the high half. The next
            // assignment masks with 0xffff before adding the width, which clears those bits, so
            // these two assignments must stay in this order.
            marks[n] = marks[n] & ~0xffff | (short) GameEngine.lineStart(lines, n);
            // The width is the second int of the line's three-int record in lines.slots[1].
            // Shifting it left by 16 keeps only its low 16 bits.
            marks[n] = marks[n] & 0xffff | ((int[]) lines.slots[1])[n * 3 + 1] << 16;
        }
        short[] steps = new short[lineCount];
        for (int n = 0; n < lineCount; n++) {
            steps[n] = (short) ((int[]) lines.slots[1])[n * 3 + 2];
        }
        text.slots[6] = marks;
        text.slots[7] = steps;
        setShortValue(5, lineLimit, text);
        setShortValue(4, (short) lineCount, text);
        // The height leaves out one line gap. For example, 3 lines of font height 12 with a gap of
        // 2 give 3 * 12 - 2 = 34.
        GameEngine.setSize(lineLimit, (short) (lineCount * (short) fontHeight((MediaObject) text.slots[4]) - GameEngine.lineGap(text)), text);
    }

    // Creates the child nodes a node needs, depending on its type.
    public static void requestResources(MediaObject obj) {
        // A child built with new MediaObject is initialised by a recursive call right after it is
        // stored. Its own nodes therefore exist before the parent returns.
        switch (obj.type) {
            case 3:
                {
                    MediaObject node = createNode(0);
                    obj.slots[0] = node;
                    return;
                }
            case 8:
            case 20:
            case 26:
            case 37:
            case 39:
            case 75:
            case 78:
            case 118:
            case 119:
            case 122:
            case 127:
            case 135:
            case 183:
                {
                    MediaObject node = createNode(GameEngine.getValue(14, obj));
                    obj.slots[13] = node;
                    return;
                }
            case 16:
                {
                    GameEngine.prepare(obj);
                    // These shared nodes hang off the root and are created only while still null.
                    // Repeated calls keep the first ones.
                    MediaObject settings = (MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[18];
                    if (settings.slots[0] == null) {
                        MediaObject node = createNode(2719827);
                        settings.slots[0] = node;
                    }
                    MediaObject panel = (MediaObject) ((MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[15]).slots[1];
                    if (panel.slots[0] == null) {
                        MediaObject node = createNode(425997);
                        panel.slots[0] = node;
                    }
                    MediaObject list = new MediaObject(152);
                    obj.slots[27] = list;
                    MediaObject child = new MediaObject(86);
                    obj.slots[12] = child;
                    requestResources((MediaObject) obj.slots[27]);
                    requestResources((MediaObject) obj.slots[12]);
                    // initChild fills slots[24] when it is empty, and slots[24] is then always
                    // initialised.
                    if (obj.slots[24] == null) {
                        GameEngine.initChild(obj);
                    }
                    requestResources((MediaObject) obj.slots[24]);
                    // The child of type 69 is added only when height is 0.
                    if (obj.height == 0) {
                        MediaObject extra = new MediaObject(69);
                        obj.slots[15] = extra;
                        requestResources((MediaObject) obj.slots[15]);
                    }
                    return;
                }
            case 21:
                {
                    GameEngine.prepare(obj);
                    MediaObject child = new MediaObject(108);
                    obj.slots[12] = child;
                    requestResources((MediaObject) obj.slots[12]);
                    return;
                }
            case 24:
                {
                    GameEngine.prepare(obj);
                    MediaObject child = new MediaObject(185);
                    obj.slots[12] = child;
                    requestResources((MediaObject) obj.slots[12]);
                    return;
                }
            case 27:
            case 124:
                {
                    MediaObject node = createNode(GameEngine.getValue(14, obj));
                    obj.slots[13] = node;
                    return;
                }
            case 47:
                {
                    MediaObject node = createNode(65538);
                    obj.slots[3] = node;
                    MediaObject node2 = createNode(98307);
                    obj.slots[9] = node2;
                    return;
                }
            case 55:
                {
                    MediaObject node = createNode(65538);
                    obj.slots[3] = node;
                    MediaObject node2 = createNode(294921);
                    obj.slots[9] = node2;
                    return;
                }
            case 67:
                GameEngine.prepare(obj);
                if (GameEngine.getKind(obj) == 4) {
                    MediaObject panel = (MediaObject) ((MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[15]).slots[1];
                    if (panel.slots[1] == null) {
                        MediaObject node = createNode(393228);
                        panel.slots[1] = node;
                    }
                }
                return;
            case 69:
                {
                    MediaObject node = createNode(2326599);
                    obj.slots[0] = node;
                    return;
                }
            case 79:
                GameEngine.prepare(obj);
                // A child of type 108 is added only while that root entry's state is 0.
                if (((MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[9]).extent == 0) {
                    MediaObject child = new MediaObject(108);
                    obj.slots[12] = child;
                    requestResources((MediaObject) obj.slots[12]);
                }
                return;
            case 83:
                {
                    MediaObject node = createNode(327690);
                    obj.slots[1] = node;
                    return;
                }
            case 86:
            case 136:
            case 152:
                {
                    MediaObject node = createNode(getIntAt(0, obj));
                    obj.slots[1] = node;
                    // slots[2] is taken from the node just created, so this must follow
                    // createNode.
                    obj.slots[2] = (MediaObject) ((MediaObject) obj.slots[1]).slots[1];
                    return;
                }
            case 88:
                {
                    GameEngine.prepare(obj);
                    MediaObject child = new MediaObject(108);
                    obj.slots[18] = child;
                    requestResources((MediaObject) obj.slots[18]);
                    MediaObject child2 = new MediaObject(134);
                    obj.slots[14] = child2;
                    requestResources((MediaObject) obj.slots[14]);
                    return;
                }
            case 106:
                {
                    MediaObject node = createNode(65538);
                    obj.slots[3] = node;
                    MediaObject node2 = createNode(262152);
                    obj.slots[9] = node2;
                    MediaObject child = new MediaObject(185);
                    obj.slots[10] = child;
                    requestResources((MediaObject) obj.slots[10]);
                    return;
                }
            case 107:
                {
                    MediaObject node = createNode(65538);
                    obj.slots[3] = node;
                    return;
                }
            case 108:
                {
                    MediaObject node = createNode(1441836);
                    obj.slots[0] = node;
                    return;
                }
            case 129:
                {
                    MediaObject node = createNode(32769);
                    obj.slots[1] = node;
                    return;
                }
            case 134:
                {
                    MediaObject node = createNode(2588751);
                    obj.slots[1] = node;
                    return;
                }
            case 162:
                {
                    MediaObject node = createNode(65538);
                    obj.slots[3] = node;
                    MediaObject node2 = createNode(229383);
                    obj.slots[9] = node2;
                    return;
                }
            case 163:
                GameEngine.prepare(obj);
                return;
            case 176:
                {
                    MediaObject node = createNode(65538);
                    obj.slots[3] = node;
                    MediaObject node2 = createNode(163845);
                    obj.slots[9] = node2;
                    return;
                }
            case 178:
                {
                    MediaObject node = createNode(65538);
                    obj.slots[3] = node;
                    MediaObject node2 = createNode(196614);
                    obj.slots[9] = node2;
                    return;
                }
            case 180:
                {
                    MediaObject node = createNode(65538);
                    obj.slots[3] = node;
                    MediaObject node2 = createNode(131076);
                    obj.slots[10] = node2;
                    MediaObject child = new MediaObject(134);
                    obj.slots[9] = child;
                    requestResources((MediaObject) obj.slots[9]);
                    return;
                }
            case 185:
                {
                    MediaObject node = createNode(2654289);
                    obj.slots[2] = node;
                    return;
                }
            default:
                GameEngine.prepare(obj);
                return;
        }
    }

    // Builds the entry list of p4 from the cells of src; modes 11 and 16 take the cells in reverse order.
    private static void buildEntries(int mode, MediaObject obj, MediaObject src, MediaObject p4) {
        MediaObject layout = createNode(2687058);
        p4.slots[4] = layout;
        p4.slots[6] = src;
        GameEngine.setField(17, mode, p4);
        int listNodeCount = 0;
        int cellCount = getOtherIntAt(1, src);
        p4.slots[12] = new int[cellCount];
        p4.slots[13] = new int[cellCount];
        int n = 0;
        while (n < cellCount) {
            // slots[12] maps each cell index to its entry slot. Only cells with a nonzero short 4
            // take a slot, so a skipped cell holds the slot the next counted cell will get. Modes
            // 11 and 16 visit cells from the last one: with three counted cells, slots[12] becomes
            // [2, 1, 0].
            int index = n;
            if (mode == 11 || mode == 16) {
                index = cellCount - n - 1;
            }
            ((int[]) p4.slots[12])[index] = listNodeCount;
            if (getShortAt(4, GameEngine.getChild(index, src)) != 0) {
                // Kind 0 gives step 1, kind 18 gives 3, and any other kind gives 5. slots[13] is
                // indexed by entry slot, not by cell index.
                byte kind = (byte) getShortAt(7, GameEngine.getChild(index, src));
                if (kind == 0) {
                    ((int[]) p4.slots[13])[listNodeCount] = 1;
                } else if (kind == 18) {
                    ((int[]) p4.slots[13])[listNodeCount] = 3;
                } else {
                    ((int[]) p4.slots[13])[listNodeCount] = 5;
                }
                listNodeCount++;
            }
            n++;
        }
        MediaObject table = (MediaObject) ((MediaObject) p4.slots[4]).slots[1];
        MediaObject group = (MediaObject) getObject(74, table);
        p4.slots[9] = group;
        setParent(obj, (MediaObject) p4.slots[9]);
        GameEngine.finish((MediaObject) p4.slots[9]);
        int startIndex = -1;
        if (mode == 11 || mode == 16) {
            startIndex = 0;
        } else if (mode == 8) {
            startIndex = 37;
        }
        setIndex(startIndex, table);
        // The reads below all pass -1 after setIndex, so each one depends on its place in the
        // sequence. Reordering them changes which value lands in which field.
        GameEngine.setField(10, getInt(-1, table), p4);
        GameEngine.setField(4, getInt(-1, table), p4);
        int offset = getInt(-1, table);
        GameEngine.setField(5, getInt(-1, table), p4);
        GameEngine.setField(13, getInt(-1, table), p4);
        GameEngine.setField(14, getInt(-1, table), p4);
        MediaObject cursor = (MediaObject) getObject(-1, table);
        p4.slots[7] = cursor;
        p4.status = (short) (((Boolean) getObject(-1, table)).booleanValue() ? 1 : 0);
        p4.slots[2] = new Cell[listNodeCount];
        int base = getIntAt(1, table);
        n = 0;
        while (n < cellCount) {
            MediaObject cell = GameEngine.getChild(n, src);
            if (getShortAt(4, cell) != 0) {
                int slot = ((int[]) p4.slots[12])[n];
                // Entries are looked up at base plus the cell's slot, so the table's objects must
                // follow base in slot order.
                MediaObject entry = (MediaObject) getObject(base + slot, table);
                setParent((MediaObject) p4.slots[9], entry);
                ((Cell[]) p4.slots[2])[slot] = (Cell) nodeAt(1, cell);
                setParent(entry, ((Cell[]) p4.slots[2])[slot]);
                rotateNode(((Cell[]) p4.slots[2])[slot]);
                Cell target = (Cell) nodeAt(1, entry);
                stepAnimation(((int[]) p4.slots[13])[slot], target);
            }
            n++;
        }
        // Field 16 sizes the four arrays below: 2 in mode 16, 1 otherwise.
        if (mode == 16) {
            GameEngine.setField(16, 2, p4);
        } else {
            GameEngine.setField(16, 1, p4);
        }
        p4.slots[8] = new MediaObject[getIntAt(16, p4)];
        p4.slots[10] = new MediaObject[getIntAt(16, p4)];
        p4.slots[5] = new MediaObject[getIntAt(16, p4)];
        p4.slots[3] = new Cell[getIntAt(16, p4)];
        if (mode == 16) {
            GameEngine.setFlagRange(0, 0, p4);
            GameEngine.setFlagRange(1, 1, p4);
            GameEngine.setField(15, 1, p4);
            GameEngine.finish(src);
        } else {
            GameEngine.setFlagRange(0, 0, p4);
        }
        // Field 1 = field 10 + (entries - 1) * field 4 + offset. For example, 5 + 3 * 20 + 3 = 68
        // for four entries. With no entries it becomes field 10 - field 4 + offset, and field 12
        // becomes -1.
        GameEngine.setField(1, getIntAt(10, p4) + ((listNodeCount - 1) * getIntAt(4, p4) + offset), p4);
        GameEngine.setField(12, listNodeCount - 1, p4);
        int selected;
        // A mapped value of -1 selects 0; otherwise the selection is field 1.
        if (getMappedInt(mode, p4) == -1) {
            selected = 0;
        } else {
            selected = getIntAt(1, p4);
        }
        // The cursor is registered and given the selection before p4 itself is registered.
        registerTask((MediaObject) p4.slots[7]);
        GameEngine.setField(2, selected, (MediaObject) p4.slots[7]);
        GameEngine.setCoords(selected, 0, (MediaObject) p4.slots[7]);
        ((MediaObject) p4.slots[7]).height = 1;
        GameEngine.setField(11, selected, p4);
        setShortValue(0, (short) 0, src);
        GameEngine.commit(false, p4);
        registerTask(p4);
    }

    // Shortest-path search over board rows 20..39 from (fromX, fromY) to (toX, toY); a negative toX
    // means any cell of row toY, a negative toY any cell of column toX. When cellValue is not -1 only
    // cells of that value are walked. Returns the reached end node, whose slots[1] links back, or null.
    private static MediaObject searchGrid(int fromX, int fromY, int toX, int toY, byte cellValue, MediaObject board) {
        // The start cell must pass childHasBit; the target must too when both of its coordinates
        // are given.
        if (childHasBit(fromX, fromY, board) && (toX < 0 || toY < 0 || childHasBit(toX, toY, board))) {
            boolean matchValue = cellValue != -1;
            if (matchValue
                    && (cellValue != getNodeKind(((ListNode[]) ((MediaObject[]) board.slots[6])[fromY].slots[0])[fromX]) || toX >= 0 && toY >= 0 && cellValue != getNodeKind(((ListNode[]) ((MediaObject[]) board.slots[6])[toY].slots[0])[toX]))) {
                return null;
            }
            int open = 0;
            // 200 entries hold every cell of 20 rows by 10 columns.
            MediaObject[] queue = new MediaObject[200];
            for (int row = 20; row < 40; row++) {
                for (int col = 0; col < 10; col++) {
                    // Every cell of rows 20..39 in board.slots[2] is rewritten each call. A
                    // walkable cell of the wanted value gets a new node; any other cell gets null.
                    MediaObject node = null;
                    if (childHasBit(col, row, board)) {
                        ListNode cell = ((ListNode[]) ((MediaObject[]) board.slots[6])[row].slots[0])[col];
                        if (!matchValue || matchValue && cellValue == getNodeKind(cell)) {
                            MediaObject created = new MediaObject(col, row, 113);
                            node = created;
                            if (col == fromX && row == fromY) {
                                // Only the start node's distance is set. The relaxation below
                                // relies on every other node starting above any real path length.
                                GameEngine.setField(1, 0, created);
                            }
                            queue[open] = created;
                            open++;
                        }
                    }
                    ((MediaObject[][]) board.slots[2])[row][col] = null;
                    ((MediaObject[][]) board.slots[2])[row][col] = node;
                }
            }
            int total = open;
            // Each pass takes the queued node with the smallest distance by a linear scan, and
            // ties go to the lowest queue index. Every node is taken once, including unreachable
            // ones.
            while (open > 0) {
                MediaObject best = null;
                int bestIndex = 0;
                for (int q = 0; q < total; q++) {
                    if (queue[q] != null) {
                        if (best == null) {
                            best = queue[q];
                            bestIndex = q;
                        } else if (getIntAt(1, queue[q]) < getIntAt(1, best)) {
                            best = queue[q];
                            bestIndex = q;
                        }
                    }
                }
                queue[bestIndex] = null;
                MediaObject current = best;
                open--;
                // A node's int 0 is its column and int 2 is its row, as given to the constructor.
                int row = getIntAt(2, best);
                int col = getIntAt(0, best);
                for (int dir = 0; dir < 4; dir++) {
                    int nextCol = col;
                    int nextRow = row;
                    switch (dir) {
                        case 0:
                            if (col - 1 >= 0) {
                                nextCol = col - 1;
                            } else {
                                nextCol = col;
                            }
                            break;
                        case 1:
                            if (col + 1 < 10) {
                                nextCol = col + 1;
                            } else {
                                nextCol = col;
                            }
                            break;
                        case 2:
                            if (row - 1 >= 20) {
                                nextRow = row - 1;
                            } else {
                                nextRow = row;
                            }
                            break;
                        case 3:
                            if (row + 1 < 40) {
                                nextRow = row + 1;
                            } else {
                                nextRow = row;
                            }
                            break;
                        default:
                            break;
                    }
                    // At a grid edge the move leaves the cell unchanged and is skipped.
                    if ((nextCol != col || nextRow != row) && childHasBit(nextCol, nextRow, board)) {
                        byte value = getNodeKind(((ListNode[]) ((MediaObject[]) board.slots[6])[nextRow].slots[0])[nextCol]);
                        if (!matchValue || matchValue && cellValue == value) {
                            // A neighbour that passes the same walkable and value tests as in the
                            // build loop always got a node, so this is never null.
                            MediaObject neighbour = ((MediaObject[][]) board.slots[2])[nextRow][nextCol];
                            // Only a strictly shorter path replaces the back link in slots[1].
                            if (getIntAt(1, current) + 1 < getIntAt(1, neighbour)) {
                                GameEngine.setField(1, getIntAt(1, current) + 1, neighbour);
                                neighbour.slots[1] = current;
                            }
                        }
                    }
                }
            }
            // A target counts as reached only when it has a back link, so a target equal to the
            // start yields null.
            boolean found = false;
            MediaObject result = null;
            if (toX < 0) {
                for (int col = 0; col < 10 && !found; col++) {
                    result = ((MediaObject[][]) board.slots[2])[toY][col];
                    found = result != null && result.slots[1] != null;
                }
            } else if (toY < 0) {
                for (int row = 0; row < 40 && !found; row++) {
                    result = ((MediaObject[][]) board.slots[2])[row][toX];
                    found = result != null && result.slots[1] != null;
                }
            } else {
                // Here the entry checks guarantee that the target cell has a node.
                result = ((MediaObject[][]) board.slots[2])[toY][toX];
                found = result.slots[1] != null;
            }
            if (!found) {
                result = null;
            }
            return result;
        }
        return null;
    }

    public static boolean moveFallingBlocks(int mode, int startRow, MediaObject grid)
    {
        boolean didMove = false;
        // Computed once before any piece moves, so every row in this call uses the same mode 3
        // behaviour even if slot 5 changes during the loop.
        boolean idle = GameEngine.isPaused((MediaObject)grid.slots[5]) || isNotSpecial((MediaObject)grid.slots[5]);
        // Rows run from startRow toward the lower index getIntAt(1, grid). Rows with higher
        // indices sit lower (39 is the bottom row), so a piece underneath has already moved before
        // the piece above it is tested.
        for (int row = startRow; row >= getIntAt(1, grid); row--) {
            MediaObject line = ((MediaObject[])grid.slots[6])[row];
            // Starts at 1 so the row is scanned at least once. Any piece that moves sets it back
            // to 1 and the row is rescanned, because that move can free room for another piece in
            // the same row. The loop ends after a pass with no move. It cannot run forever because
            // each moved piece is marked and skipped afterwards.
            int passes = 1;
            while (passes != 0 && GameEngine.hasPieces(line)) {
                passes = 0;
                for (int col = 0; col < 10; col++) {
                    ListNode node = ((ListNode[])line.slots[0])[col];
                    if (node == null)
                        continue;
                    Piece piece = node.piece;
                    // The moved mark stops a piece from moving twice in one call, since a piece
                    // with several cells can be reached from more than one column or row.
                    boolean locked = piece.moved || isFlagged(piece);
                    // in mode 1 a piece of kind 6 only moves when flag 8 is set
                    if (locked || (mode == 1 && piece.kind == 6 && (piece.flags & 8) == 0))
                        continue;
                    // In mode 3, unless idle, only cells at or above startRow (row <= startRow)
                    // shift down by one. canPlacePiece is not consulted, and row merging follows
                    // at the end of the pass.
                    if ((mode == 3) && !idle) {
                        ListNode scan = GameEngine.firstNode(piece.head);
                        while (scan != null) {
                            if (scan.y <= startRow)
                                moveNode(0, 1, scan);
                            scan = scan.next;
                        }
                        didMove = true;
                        piece.moved = true;
                        continue;
                    }
                    // Mode 3 only reaches this branch when idle is true.
                    if ((mode == 3) || (mode == 1) || (mode == 2)) {
                        MediaObject special = (MediaObject)grid.slots[5];
                        short[] delta;
                        // The default is one step down. The horizontal and zero deltas apply only
                        // in mode 2 with a slot 5 object of type 127, and they depend on which
                        // attributes (7, 8, 9) match the type of the piece's first cell.
                        if (special.type != 127) {
                            delta = makePair((short)0, (short)1);
                        } else if (mode == 2) {
                            byte type = getNodeKind(GameEngine.firstNode(piece.head));
                            if (type == (byte)GameEngine.readValue(9, special)) {
                                if (type == (byte)GameEngine.readValue(7, special))
                                    delta = makePair((short)-1, (short)0);
                                else
                                    if (type == (byte)GameEngine.readValue(8, special))
                                        delta = makePair((short)1, (short)0);
                                    else
                                        delta = makePair((short)0, (short)0);
                            } else {
                                delta = makePair((short)0, (short)0);
                            }
                        } else {
                            delta = makePair((short)0, (short)1);
                        }
                        short dX = delta[0];
                        short dY = delta[1];
                        boolean canMove = false;
                        if (canPlacePiece(dX, dY, piece)) {
                            moveSprites(dX, dY, piece);
                            piece.moved = true;
                            canMove = true;
                        }
                        if (canMove) {
                            // The only vertical delta produced above is (0, 1), so after
                            // moveSprites the previous row of a cell is always scanRow - 1.
                            boolean verticalMove = dY != 0;
                            ListNode scan = GameEngine.firstNode(piece.head);
                            while (scan != null) {
                                // Taken before moveCell so that the walk over this piece's cells
                                // does not depend on scan.next after the move.
                                ListNode nextScan = scan.next;
                                int scanRow = scan.y;
                                if (verticalMove) {
                                    // Row 40 lies past the last row. A cell there is not relinked.
                                    // Its grid slot in row 39 is cleared (the -1 value) only when
                                    // isCellBlocked allows it, and its sprite is then disabled.
                                    if (scanRow < 40) {
                                        GameEngine.moveCell(((MediaObject[])grid.slots[6])[scanRow - 1], scan, dX, dY, ((MediaObject[])grid.slots[6])[scanRow]);
                                    } else {
                                        // the cell left the bottom row
                                        if (GameEngine.isCellBlocked(scan.sides, 0, -1, piece))
                                            GameEngine.setCell(39, scan.x, (byte)-1, grid);
                                        GameEngine.setCellState((byte)12, false, scan);
                                        GameEngine.setVisible(false, scan.cell);
                                    }
                                } else {
                                    // A horizontal or zero move stays in one row, so the source
                                    // and destination row lists are the same.
                                    GameEngine.moveCell(((MediaObject[])grid.slots[6])[scanRow], scan, dX, dY, ((MediaObject[])grid.slots[6])[scanRow]);
                                }
                                scan = nextScan;
                            }
                            didMove = true;
                            passes = 1;
                        }
                    } else if (mode == 0) {
                        // Mode 0 shifts only the sprites, by (0, -1). It performs no collision
                        // check and does not touch the row lists.
                        moveSprites(0, -1, piece);
                        piece.moved = true;
                        didMove = true;
                    }
                }
                // Runs after every pass, not once per row, so the shifted cells are merged into
                // row + 1 each time.
                if (mode == 3 && !idle)
                    GameEngine.mergeRows(((MediaObject[])grid.slots[6])[row], ((MediaObject[])grid.slots[6])[row + 1]);
            }
        }
        if (didMove) {
            // Moved marks are cleared only in rows 39 down to 17. Pieces found only in rows 16 and
            // above keep the mark.
            for (int row = 39; row > 16; row--) {
                MediaObject line = ((MediaObject[])grid.slots[6])[row];
                for (int col = 0; col < 10; col++) {
                    if (hasBit(col, line))
                        ((ListNode[])line.slots[0])[col].piece.moved = false;
                }
            }
        }
        return didMove;
    }


    /**
     * Follows slots[25] recursively until a type 156 object is reached. That object is updated
     * first, and then each object on the way back, so the deepest link is processed before its
     * parent.
     */
    private static void rewriteBranch(MediaObject root)
    {
        if (root.type == 156) {
            GameEngine.setInt(1, getIntAt(1, root) + 1, root);
            GameEngine.setInt(0, 0, root);
            return;
        }
        rewriteBranch((MediaObject)root.slots[25]);
        int score = 0;
        // Any non-zero counter 4 is overwritten with 7, for example 3 becomes 7. The value 6 is
        // used only when counter 4 is 0, extent is non-zero and counter 23 is non-zero.
        if (GameEngine.getCounter(4, root) != 0)
            score = 7;
        if (score == 0 && root.extent != 0 && GameEngine.getCounter(23, root) != 0)
            score = 6;
        if (score != 0)
            GameEngine.setCounter(4, score, root);
        // Every type except 20 ends with finishTurn. For types 124, 122, 39, 8 and 27 it runs
        // before the checks that follow; for 183, 37 and 135 it runs after their own updates.
        switch (root.type) {
            case 20:
                GameEngine.setCounter(25, 0, root);
                return;

            case 124:
                finishTurn(root);
                // Flags the link only when counter 27 is between 1 and 15, and counter 27 is reset
                // to 0 either way.
                if (GameEngine.getCounter(27, root) > 0 && GameEngine.getCounter(27, root) <= 15)
                    GameEngine.markChanged((MediaObject)root.slots[25]);
                GameEngine.setCounter(27, 0, root);
                return;

            case 122:
                finishTurn(root);
                // Flags the link when counter 27 leads counter 25 by at least 2 (27 = 5 and 25 = 3
                // flags it), then copies counter 27 into counter 25.
                if (GameEngine.getCounter(27, root) - GameEngine.getCounter(25, root) >= 2)
                    GameEngine.markChanged((MediaObject)root.slots[25]);
                GameEngine.setCounter(25, GameEngine.getCounter(27, root), root);
                return;

            case 183:
                // Counter 30 counts down. At 0, pieces in rows below 20 are removed and the
                // counter is reloaded from counter 24, so with counter 24 = 3 the sweep runs on
                // every fourth call.
                if (GameEngine.getCounter(30, root) == 0) {
                    if (getIntAt(1, (MediaObject)root.slots[27]) - GameEngine.getCounter(31, root) >= 2)
                        GameEngine.markChanged((MediaObject)root.slots[25]);
                    for (Piece piece = GameEngine.firstPiece((MediaObject)((MediaObject)((MediaObject)root.slots[27]).slots[3]).slots[0]); piece != null;) {
                        // Saved before removePiece so the walk continues from the following piece.
                        Piece next = piece.next;
                        int pieceRow = piece.row;
                        if (pieceRow < 20) {
                            GameEngine.setCell(pieceRow, piece.column, (byte)-1, (MediaObject)root.slots[27]);
                            GameEngine.removePiece(piece, root);
                        }
                        piece = next;
                    }

                    setShortSlot(4, (short)0, root);
                    GameEngine.setCounter(30, GameEngine.getCounter(24, root), root);
                } else {
                    GameEngine.setCounter(30, GameEngine.getCounter(30, root) - 1, root);
                }
                finishTurn(root);
                return;

            case 39:
                finishTurn(root);
                if (GameEngine.getCounter(26, root) - GameEngine.getCounter(25, root) >= 2)
                    GameEngine.markChanged((MediaObject)root.slots[25]);
                GameEngine.setCounter(25, GameEngine.getCounter(26, root), root);
                return;

            case 8:
                finishTurn(root);
                if (GameEngine.readValue(5, root) == 0 && GameEngine.readValue(0, root) != 0)
                    GameEngine.markChanged((MediaObject)root.slots[25]);
                return;

            case 26:
                finishTurn(root);
                return;

            case 37:
                updateFlags(root);
                finishTurn(root);
                return;

            case 135:
                layoutButtons(root);
                updateFlags(root);
                if (hasBlockedPosition(root))
                    GameEngine.setCounter(4, 7, root);
                finishTurn(root);
                return;

            case 27:
                finishTurn(root);
                if (GameEngine.readValue(0, root) != 0 && GameEngine.getCounter(25, root) <= 20)
                    GameEngine.markChanged((MediaObject)root.slots[25]);
                return;
        }
        finishTurn(root);
    }


    public static void closeOverlay(MediaObject mp)
    {
        GameEngine.setVisible(false, (MediaObject)mp.slots[8]);
        removeFromList(mp, (MediaObject)GameEngine.getRoot().slots[8]);
        GameEngine.setInt(4, 0, mp);
        relinkChildren((MediaObject)((MediaObject)mp.slots[2]).slots[7], GameEngine.getRoot());
        MediaObject timer = (MediaObject)mp.slots[2];
        int timerValue = getIntAt(1, mp);
        // Saved before timer.left is zeroed. The switch below depends on this earlier value.
        byte state = (byte)timer.left;
        timer.left = 0;
        releaseFeature(timer);
        swapMode(2, (MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[12]);
        switch (state) {
            // Identical to case 5 except that this case also moves slots[24] to state 2.
            case 4:
                GameEngine.setText(loadText(4, -2144075685), (MediaObject)timer.slots[6]);
                setMode(15, (MediaObject)timer.slots[6]);
                showPanels(true, timer);
                GameEngine.switchTo((byte)3, timer);
                advanceState((byte)2, (MediaObject)timer.slots[24]);
                break;

            case 5:
                GameEngine.setText(loadText(4, -2144075685), (MediaObject)timer.slots[6]);
                setMode(15, (MediaObject)timer.slots[6]);
                showPanels(true, timer);
                GameEngine.switchTo((byte)3, timer);
                break;

            case 2:
            case 3:
                if (GameEngine.isFinished((MediaObject)timer.slots[24]) || getSecondary((MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[10]) == 1) {
                    MediaObject board = (MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[9];
                    GameEngine.selectEntry(GameEngine.getCounter(1, (MediaObject)timer.slots[24]), board);
                    if (isBusy(board)) {
                        GameEngine.commit(board);
                        GameLogic.invalidate(GameEngine.getRoot());
                        byte secondaryPhase = getSecondary((MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[10]);
                        switch (secondaryPhase) {
                            case 0:
                                if ((byte)GameEngine.readValue(5, board) == 7)
                                    handleScreenKey(23, timer);
                                else
                                    setPhase((byte)6, timer);
                                break;

                            case 1:
                            case 2:
                                setPhase((byte)7, timer);
                                break;
                        }
                    } else {
                        GameEngine.switchTo((byte)1, timer);
                    }
                } else {
                    setPhase((byte)1, timer);
                }
                break;

            case 6:
            case 7:
                // A timerValue of 3 moves the timer back to stage 1. Otherwise state 7 sends -53
                // and state 6 sends 27.
                if (timerValue == 3)
                    GameEngine.switchTo((byte)1, timer);
                else
                    handleScreenKey((state == 7) ? -53 : 27, timer);
                break;

            default:
                if (timerValue == 3) {
                    setShortSlot(2, (short)1, (MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[9]);
                    GameEngine.switchTo((byte)1, timer);
                } else {
                    handleScreenKey(-53, timer);
                }
                break;
        }
        // Runs on every path of the switch.
        resetChain(timer);
    }


    private static MediaObject buildNode(int key, short sprite, int depth, MediaObject parent)
    {
        // Room for 10 child keys only. encodeCells must not report more than 10.
        int childKeys[] = new int[10];
        int childCount = encodeCells(key, childKeys, sprite, parent);
        MediaObject entry = getChildAt(key, parent);
        boolean reuse = entry != null && GameEngine.isReusable(entry);
        MediaObject record;
        if (!reuse) {
            MediaObject grid = (MediaObject)parent.slots[0];
            // Key layout: bits 15 to 29 give the row, bits 0 to 14 give the slot, and bit 31 adds
            // a sprite offset to the row and marks the leaf with 0x4000. For example, key 0x18005
            // gives row 3, slot 5.
            int row = GameEngine.extractBits(key, 0x3fff8000, 15);
            if ((key & 0x80000000) != 0)
                row += GameEngine.languageIndex(sprite, (MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[14]);
            record = new MediaObject(172);
            record.slots[1] = grid;
            record.height = (short)row;
            GameEngine.setInt(5, childCount, record);
            record.slots[3] = new MediaObject[getIntAt(5, record)];
        } else {
            // A reused entry keeps its existing child array. Children are still built recursively
            // but are not stored again.
            record = (MediaObject)entry.slots[1];
        }
        int composite = 0;
        for (int i = 0; i < childCount; i++) {
            MediaObject child = buildNode(childKeys[i], sprite, depth, parent);
            if (!reuse)
                ((MediaObject[])record.slots[3])[i] = (MediaObject)child.slots[1];
            if ((getIntAt(1, child) & 0x4000) != 0)
                composite++;
        }

        if (!GameEngine.isLoaded(record) && !GameEngine.isLoading(record)) {
            // Loading waits in the loader's Vector when parent.status is 0 and runs at once
            // otherwise. Status is set to 1 in both cases.
            boolean deferred = parent.status == 0;
            if (GameEngine.forceGc) {
                Runtime runtime = Runtime.getRuntime();
                runtime.gc();
            }
            if (deferred) {
                Vector collector = (Vector)GameEngine.loader.slots[4];
                record.status = 1;
                collector.addElement(record);
            } else {
                record.status = 1;
                GameEngine.loadNow(record);
            }
        }
        if (!reuse) {
            int slot = GameEngine.extractBits(key, 0x7fff, 0);
            // The leaf at this slot is created on first use and then reused. Its key, record and
            // direction are rewritten each time.
            if (((MediaObject[])parent.slots[1])[slot] == null)
                ((MediaObject[])parent.slots[1])[slot] = new MediaObject(35);
            MediaObject leaf = ((MediaObject[])parent.slots[1])[slot];
            leaf.slots[1] = record;
            GameEngine.setInt(0, key, leaf);
            setDirection(sprite, leaf);
            if ((key & 0x80000000) != 0)
                GameEngine.setInt(1, getIntAt(1, leaf) | 0x4000, leaf);
            entry = leaf;
        }
        // Only the low 14 bits are written. The 0x4000 mark lies outside the 0x3fff field, so a
        // mark set above survives.
        GameEngine.setInt(1, GameEngine.setBits(getIntAt(1, entry), 1, 0x3fff, 0), entry);
        if (composite > 0)
            GameEngine.setInt(1, getIntAt(1, entry) | 0x4000, entry);
        return entry;
    }


    /**
     * Values must be read in exactly this order, since each read advances the cursor held in int 1
     * of in.
     */
    public static void restoreState(MediaObject in, MediaObject target)
    {
        switch (target.type) {
            case 28:
                GameEngine.rewind(0, target);
                setToggle(readInt(in) == 1, target);
                byte dest[] = (byte[])target.slots[1];
                int l = GameEngine.dataLength(target);
                // Copies dataLength(target) raw bytes starting at the cursor, then advances the
                // cursor by the same amount; for example, cursor 100 with length 16 becomes 116.
                System.arraycopy((byte[])in.slots[1], getIntAt(1, in), dest, 0, l);
                GameEngine.setInt(1, getIntAt(1, in) + l, in);
                target.status = 0;
                break;

            case 187:
                // Nothing is read when in.height is 0, so in that case the stream must hold no
                // bytes for this object.
                if (in.height != 0) {
                    // Only a byte of 1 counts as true, and any other value counts as false. The
                    // same rule applies to every flag byte in this method.
                    int flag = readByte(in) != 1 ? 0 : 1;
                    int a = readInt(in);
                    int b = readInt(in);
                    MediaObject jni = (MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[15];
                    jni.height = (short)flag;
                    if (flag == 0)
                        stopMedia((MediaObject)jni.slots[0]);
                    GameEngine.setGlobalValue((short)a);
                    setLevelValue((short)b, target);
                }
                break;

            case 175:
                if (in.height != 0) {
                    GameEngine.setCounter(2, readInt(in), target);
                    GameEngine.setCounter(3, readInt(in), target);
                    setShortSlot(7, readByte(in), target);
                    setShortSlot(0, (short)(readByte(in) != 1 ? 0 : 1), target);
                    setShortSlot(6, readByte(in), target);
                    GameEngine.setCounter(6, readInt(in), target);
                    target.extent = (short)(readByte(in) != 1 ? 0 : 1);
                    target.height = (short)(readByte(in) != 1 ? 0 : 1);
                    target.status = (short)(readByte(in) != 1 ? 0 : 1);
                    // Layout: 14 pairs of (flag byte, value byte), then 32 groups of (byte, short,
                    // flag byte). The target arrays need at least 14 and 32 entries.
                    for (int i = 0; i < 14; i++) {
                        boolean boolArray[] = (boolean[])target.slots[3];
                        boolean flag6 = readByte(in) == 1;
                        boolArray[i] = flag6;
                        ((int[])target.slots[9])[i] = readByte(in);
                    }

                    for (int j = 0; j < 32; j++) {
                        ((byte[])target.slots[5])[j] = readByte(in);
                        ((short[])target.slots[11])[j] = GameEngine.readShort(in);
                        boolean b2[] = (boolean[])target.slots[2];
                        boolean flag7 = readByte(in) == 1;
                        b2[j] = flag7;
                    }

                }
                break;

            default:
                if (in.height != 0) {
                    setShortSlot(0, readByte(in), target);
                    target.top = readByte(in);
                    setShortSlot(1, readByte(in), target);
                    GameEngine.setCounter(0, readInt(in), target);
                    setShortSlot(2, readByte(in), target);
                    boolean flag = readByte(in) == 1;
                    target.status = (short)(flag ? 1 : 0);
                    boolean flag1 = readByte(in) == 1;
                    target.extent = flag1 ? (short)1 : 0;
                }
                break;
        }
    }


    public static boolean handleInput(int key, MediaObject mp)
    {
        switch (mp.type) {
            default:
                return false;

            case 60:
                // Keys 4 and 3 step the value up or down, wrapping within 6 to 14: 14 + 1 gives 6,
                // and 6 - 1 gives 14. The text is rebuilt only when the value changes, and the
                // method reports false either way.
                if (((MediaObject[])((MediaObject)GameEngine.getRoot().slots[12]).slots[4])[17].status != 0) {
                    int val = getIntAt(4, mp);
                    int old = val;
                    if (key == 4) {
                        val = old + 1;
                        if (val > 14)
                            val = 6;
                    } else
                    if (key == 3) {
                        val = old - 1;
                        if (val < 6)
                            val = 14;
                    }
                    if (getIntAt(4, mp) != val) {
                        GameEngine.setInt(4, val, mp);
                        MediaObject textSprite = ((MediaObject[])((MediaObject)mp.slots[11]).slots[6])[0];
                        GameEngine.setText(buildMessage(val, mp), textSprite);
                        layoutChildren((MediaObject)mp.slots[11]);
                    }
                }
                return false;

            case 16:
                // Delegates only when kind 0 equals 3.
                return (byte)GameEngine.readValue(0, mp) == 3 && handleInput(key, (MediaObject)mp.slots[13]);

            case 67:
                return false;

            case 79:
                if (key == 17) {
                    MediaObject pieces = (MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[10];
                    int pieceCount = getOtherIntAt(1, (MediaObject)mp.slots[11]);
                    // Computed once, so every button with a non-zero short 4 gets the same marker
                    // and flag.
                    boolean hasNext = countFlags(pieces) != countActiveSlots((MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[9]);
                    for (int i = 0; i < pieceCount; i++) {
                        MediaObject button = GameEngine.getChild(i, (MediaObject)mp.slots[11]);
                        if (getShortAt(4, button) == 0)
                            continue;
                        MediaObject item = nodeAt(1, button);
                        GameEngine.setMarker(hasNext ? 1 : 0, false, item);
                        GameEngine.setFlag(i, hasNext, pieces);
                        GameEngine.setVisible(hasNext, (MediaObject)mp.slots[6]);
                    }

                }
                return false;

            case 166: 
                boolean handled = true;
                // A key equal to int 2 clears it. Otherwise a key equal to int 0 moves int 2 into
                // int 0. Only keys 2 and 15 report the input as handled.
                if (key == getIntAt(2, mp)) {
                    GameEngine.setInt(2, 0, mp);
                } else
                if (key == getIntAt(0, mp)) {
                    GameEngine.setInt(0, getIntAt(2, mp), mp);
                    GameEngine.setInt(2, 0, mp);
                }
                switch (key) {
                    default:
                        handled = false;
                        break;

                    case 2:
                    case 15:
                        setDownHeld(false, (MediaObject)mp.slots[1]);
                        break;
                }
                return handled;

            case 171: 
                boolean flag1 = true;
                if (key == 4)
                    stepAnimation(0, (Cell)mp.slots[13]);
                else
                if (key == 3)
                    stepAnimation(0, (Cell)mp.slots[12]);
                else
                    flag1 = false;
                return flag1;
        }
    }



    // Adds a rectangle to the up to three tracked regions, growing or merging regions when needed.
    public static void packRectangle(short x, short y, short w, short h, MediaObject obj) {
        // Rectangles with zero or negative width or height are ignored. Int 2 is the region count,
        // and this method never raises it past 3, so each slot array needs at least three entries.
        if (w > 0 && h > 0) {
            boolean merged = false;
            short mx = 0, mw = 0, my = 0, mh = 0;
            // A union of 2,000,000 or more is never recorded as the cheapest candidate.
            int minArea = 2000000;
            int idx = 0;
            int j = 1;
            int newArea = w * h;
            int[] slot2 = (int[]) obj.slots[2];
            int count = GameEngine.getIntAt(2, obj);
            int swap;

            for (int i = 0; i < count; i++) {
                short rx = ((short[]) obj.slots[5])[i];
                short ry = ((short[]) obj.slots[6])[i];
                short rw = ((short[]) obj.slots[7])[i];
                short rh = ((short[]) obj.slots[4])[i];
                // lx and ly form the union's top-left corner.
                short lx = rx < x ? rx : x;
                short ly = ry < y ? ry : y;
                // Each right or bottom edge is the larger of the two. Every edge sum is cast to
                // short, so coordinates past 32767 wrap.
                short right = (short)(rx + rw);
                if (right <= (short)(x + w)) {
                    right = (short)(x + w);
                }

                short rightW = (short)(right - lx);
                short by = (short)(ry + rh);
                if (by <= (short)(y + h)) {
                    by = (short)(y + h);
                }

                short bh = (short)(by - ly);
                int mergedArea = rightW * bh;
                int sumArea = slot2[i] + newArea;
                // The wasted area is the union's area minus the region's stored area and the new
                // area, and it must not exceed int 1. For example, a 10x10 region at (0,0) and a
                // 10x10 rectangle at (10,0) have a 20x10 union of 200, so the waste is 200 - 100 -
                // 100 = 0 and they merge. Any overlap is counted twice in sumArea, so overlapping
                // rectangles merge more easily.
                if (mergedArea - sumArea <= GameEngine.getIntAt(1, obj)) {
                    ((short[]) obj.slots[5])[i] = lx;
                    ((short[]) obj.slots[6])[i] = ly;
                    ((short[]) obj.slots[7])[i] = rightW;
                    ((short[]) obj.slots[4])[i] = bh;
                    // The stored area becomes the union's box area, not the sum, so later waste
                    // tests on this region start from the larger box.
                    slot2[i] = mergedArea;
                    // At most one region absorbs the rectangle and the rest are not examined, so
                    // regions may still overlap one another.
                    return;
                }

                if (mergedArea < minArea) {
                    minArea = mergedArea;
                    mx = lx;
                    my = ly;
                    mw = rightW;
                    mh = bh;
                    idx = i;
                }
            }

            // When a slot is free the rectangle becomes its own region, and the first loop's best
            // candidate is dropped.
            if (count < 3) {
                ((short[]) obj.slots[5])[count] = x;
                ((short[]) obj.slots[6])[count] = y;
                ((short[]) obj.slots[7])[count] = w;
                ((short[]) obj.slots[4])[count] = h;
                slot2[count] = w * h;
                swap = GameEngine.getIntAt(2, obj);
                GameEngine.setField(2, swap + 1, obj);
            } else {
                // All slots are taken: find the pair of tracked regions whose union is smallest.
                for (int rx = 0; rx < 2; rx++) {
                    for (int ry = rx + 1; ry < 3; ry++) {
                        short ax = ((short[]) obj.slots[5])[rx];
                        short ay = ((short[]) obj.slots[6])[rx];
                        short aw = ((short[]) obj.slots[7])[rx];
                        short ah = ((short[]) obj.slots[4])[rx];
                        short bx = ((short[]) obj.slots[5])[ry];
                        short by = ((short[]) obj.slots[6])[ry];
                        short bw = ((short[]) obj.slots[7])[ry];
                        short bh = ((short[]) obj.slots[4])[ry];
                        short lx = ax < bx ? ax : bx;
                        short ly = ay < by ? ay : by;
                        short right = (short)(ax + aw);
                        if (right <= (short)(bx + bw)) {
                            right = (short)(bx + bw);
                        }

                        short rightW = (short)(right - lx);
                        short bottom = (short)(ay + ah);
                        if (bottom <= (short)(by + bh)) {
                            bottom = (short)(by + bh);
                        }

                        short bh2 = (short)(bottom - ly);
                        swap = rightW * bh2;
                        if (swap < minArea) {
                            minArea = swap;
                            mx = lx;
                            my = ly;
                            mw = rightW;
                            mh = bh2;
                            idx = rx;
                            j = ry;
                            merged = true;
                        }
                    }
                }

                ((short[]) obj.slots[5])[idx] = mx;
                ((short[]) obj.slots[6])[idx] = my;
                ((short[]) obj.slots[7])[idx] = mw;
                ((short[]) obj.slots[4])[idx] = mh;
                slot2[idx] = minArea;
                // merged is set only when some pair union is smaller than the best union of a
                // region with the new rectangle, because minArea carries over from the first loop.
                // In that case the pair collapses into slot idx and the new rectangle takes slot
                // j. Otherwise slot idx just absorbs the new rectangle, using mx, my, mw and mh
                // from the first loop.
                if (merged) {
                    ((short[]) obj.slots[5])[j] = x;
                    ((short[]) obj.slots[6])[j] = y;
                    ((short[]) obj.slots[7])[j] = w;
                    ((short[]) obj.slots[4])[j] = h;
                    slot2[j] = w * h;
                }
            }
        }
    }

    /**
     * Returns true only when a handler accepted the action. Types other than 16 and 166 always
     * return false.
     */
    public static boolean handleAction(int rotation, MediaObject obj) {
        boolean handled = false;
        switch (obj.type) {
            case 16:
            case 166:
                boolean allowed = false;
                switch (obj.type) {
                    case 16:
                        // Type 16 forwards to the object in slots[13] only when value 0, read as a
                        // byte, is 3. Otherwise it is never handled.
                        if ((byte) GameEngine.readValue(0, obj) == 3)
                            allowed = handleAction(rotation, (MediaObject) obj.slots[13]);

                        if (allowed)
                            handled = true;
                        break;

                    case 166:
                        // The stored state and the incoming rotation are both folded into three
                        // groups: 3 or 11 gives 0, 4 or 13 gives 1, anything else gives 2.
                        int state = GameEngine.readInt(0, obj);
                        int mode1;
                        switch (state) {
                            case 3:
                            case 11:
                                mode1 = 0;
                                break;
                            case 4:
                            case 13:
                                mode1 = 1;
                                break;
                            default:
                                mode1 = 2;
                        }
                        int mode2;
                        switch (rotation) {
                            case 3:
                            case 11:
                                mode2 = 0;
                                break;
                            case 4:
                            case 13:
                                mode2 = 1;
                                break;
                            default:
                                mode2 = 2;
                        }
                        // A move between groups 0 and 1 is written to row 2. Any other rotation in
                        // group 0 or 1 is written to row 0. Both set row 1 to 300. These writes
                        // happen before canLock, so they stick even when the action then goes
                        // unhandled.
                        if (mode1 == 0 && mode2 == 1 || mode1 == 1 && mode2 == 0) {
                            GameEngine.setField(2, rotation, obj);
                            GameEngine.setField(1, 300, obj);
                        } else if (mode2 == 0 || mode2 == 1) {
                            GameEngine.setField(0, rotation, obj);
                            GameEngine.setField(1, 300, obj);
                        }

                        allowed = canLock((MediaObject) obj.slots[1]);
                        if (allowed) {
                            MediaObject owner = (MediaObject) obj.slots[1];
                            allowed = true;
                            switch (rotation) {
                                case 1:
                                case 9:
                                    // When typeCode is not 4 nothing is done here, yet the action
                                    // still counts as handled.
                                    if (typeCode((MediaObject) owner.slots[7]) == 4) {
                                        owner.top = 1;
                                        dropPiece((Piece) owner.slots[10], owner);
                                        releaseShadow(owner);
                                        switch (owner.type) {
                                            case 8:
                                                refreshDisplay(GameEngine.countRows(owner), owner);
                                                break;
                                            case 78:
                                                GameEngine.captureOffset((short[]) owner.slots[32], (MediaObject) owner.slots[8], (MediaObject) owner.slots[4]);
                                                initTables(GameEngine.getIntAt(22, owner), 300, (short[]) owner.slots[34], (short[]) owner.slots[35], owner);
                                                GameEngine.renderPiece((Piece) owner.slots[10], GameEngine.getIntAt(22, owner), (short[]) owner.slots[34], (short[]) owner.slots[35], (MediaObject) owner.slots[4]);
                                                setValue((byte) 19, (MediaObject) owner.slots[3]);
                                                break;
                                            default:
                                                refreshDisplay(true, owner);
                                        }
                                    }
                                    break;
                                case 2:
                                case 15:
                                    setDownHeld(true, owner);
                                    break;
                                case 3:
                                case 11:
                                    GameEngine.setRotation(0, owner);
                                    break;
                                case 4:
                                case 13:
                                    GameEngine.setRotation(1, owner);
                                    break;
                                case 7:
                                    if (owner.type != 78) {
                                        GameEngine.resetSlots(owner);
                                    } else {
                                        GameEngine.setField(24, GameEngine.getIntAt(26, owner), owner);
                                        GameEngine.resetSlots(owner);
                                    }
                                    break;
                                case 8:
                                case 16:
                                case 17:
                                    GameEngine.setRotation(3, owner);
                                    break;
                                case 10:
                                case 12:
                                case 14:
                                case 18:
                                case 20:
                                    GameEngine.setRotation(2, owner);
                                    break;
                                default:
                                    // Rotation codes not listed leave the action unhandled.
                                    allowed = false;
                            }
                        }

                        if (allowed)
                            handled = true;
                        break;
                }
        }

        return handled;
    }

    private static MediaObject createEntity(int type, MediaObject holder) {
        MediaObject entity = null;
        MediaObject created = null;
        MediaObject auxHolder;
        switch (holder.type) {
            case 146:
                // Holder type 146 bypasses the table below entirely.
                return createItem(type, holder);
            default:
                switch (type) {
                    case 19:
                        auxHolder = (MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[9];
                        if (GameEngine.isFinished(auxHolder)) {
                            // The priority is lowered by one before mapping. A getPriority of 4
                            // gives 3 and variant 13, while a getPriority of 8 gives 7 and variant
                            // 9.
                            byte priority = (byte) (getPriority(auxHolder) - 1);
                            int variant;
                            if (priority == 7)
                                variant = 9;
                            else {
                                variant = 11 + priority - 1;
                            }

                            created = new MediaObject(15, 2490444, variant, 50);
                            auxHolder.top = 0;
                        } else {
                            created = new MediaObject(11, 2261061, 88);
                        }
                        break;
                    case 23:
                        entity = new MediaObject(14, 2490444, 10, 50);
                        break;
                    case 24:
                        auxHolder = (MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[9];
                        // status acts as a one-shot flag. The first call creates the object with
                        // code 24 and later calls create the other one. When countActiveSlots is
                        // already 14, the flag is set up front and the one-shot object is skipped.
                        if (auxHolder.status == 0 && countActiveSlots(auxHolder) == 14) {
                            auxHolder.status = 1;
                        }

                        if (auxHolder.status == 0) {
                            created = new MediaObject(13, 2359368, 16, 24, 12, -44, 7);
                            auxHolder.status = 1;
                        } else {
                            if (getSpanType(getParent((MediaObject) holder.slots[0])) == 13) {
                                skipUntil(8, (MediaObject) holder.slots[0]);
                            }

                            created = new MediaObject(20, 2752596, 21);
                        }
                        break;
                    case 25:
                        auxHolder = (MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[9];
                        // This uses the same one-shot scheme as type 24, with height as the flag.
                        if (auxHolder.height == 0 && countActiveSlots(auxHolder) == 14) {
                            auxHolder.height = 1;
                        }

                        if (auxHolder.height == 0) {
                            created = new MediaObject(13, 2359368, 16, 25, 12, -44, 7);
                            auxHolder.height = 1;
                        } else {
                            if (getSpanType(getParent((MediaObject) holder.slots[0])) == 13) {
                                skipUntil(8, (MediaObject) holder.slots[0]);
                            }

                            MediaObject wrapper = new MediaObject(79);
                            created = wrapper;
                            MediaObject inner = new MediaObject(129);
                            wrapper.slots[2] = inner;
                        }
                        break;
                    case 26:
                        created = new MediaObject(19, 2555982, 24);
                        break;
                    default:
                        break;
                }
        }

        // Only type 23 fills entity, and any type that made nothing falls back to createItem.
        if (entity != null) {
            created = entity;
        } else if (created == null) {
            created = createItem(type, holder);
        }

        return created;
    }

    public static void chooseMusic(MediaObject obj) {
        MediaObject trig;
        switch (obj.type) {
            case 16: {
                MediaObject root = GameEngine.getRoot();
                trig = (MediaObject) ((MediaObject) root.slots[12]).slots[15];
                MediaObject child = (MediaObject) trig.slots[1];
                if (child.slots[0] != null) {
                    if (GameEngine.isLoaded((MediaObject) child.slots[0])) {
                        byte move = (byte) obj.left;
                        // Moves 2, 3, 6 and 7 never set the flag.
                        switch (move) {
                            case 2:
                            case 3:
                            case 6:
                            case 7:
                                return;
                            default:
                                // The flag index is int 0 of the root's slots[9] object plus 2,
                                // which keeps it clear of index 0 used by the other branches.
                                GameEngine.requestMusic(2 + GameEngine.getIntAt(0, (MediaObject) ((MediaObject) root.slots[12]).slots[9]), true, trig);
                        }
                    }
                }
                return;
            }
            case 67:
                if (getSpanType(obj) == 4) {
                    trig = (MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[15];
                    if (hasChild((MediaObject) trig.slots[1])) {
                        // Unlike the default branch, this branch does not check status first, so
                        // it can fire repeatedly.
                        if (GameEngine.isAvailable()) {
                            GameEngine.requestMusic(0, true, trig);
                            trig.status = 1;
                        }
                    }
                }
                return;
            case 60:
            case 163:
                // Types 60 and 163 never trigger.
                return;
            default:
                trig = (MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[15];
                // The status 0 check makes this fire once; after status becomes 1 it stays quiet
                // until status is reset.
                if (GameEngine.isAvailable() && trig.status == 0 && !isKindMatch(obj)
                        && hasChild((MediaObject) trig.slots[1])) {
                    trig.status = 1;
                    GameEngine.requestMusic(0, true, trig);
                }
        }

    }

    public static boolean handleEvent(MediaObject sender, int eventCode, int value, MediaObject target) {
        if (eventCode == -114) {
            layoutChildren(target);
            return true;
        } else {
            if (eventCode == -128) {
                // slots[7] and slots[8] are treated as a pair, and only slots[7] is checked before
                // both are used.
                if (target.slots[7] != null) {
                    GameEngine.setHighlight(0 != value, false, (MediaObject) target.slots[7]);
                    GameEngine.setHighlight(0 != value, false, (MediaObject) target.slots[8]);
                }

                return false;
            }

            if (eventCode == -125) {
                boolean hit1;
                boolean hit2;
                hit1 = target.slots[7] != null && GameEngine.isInside(sender, (MediaObject) target.slots[7]);

                hit2 = target.slots[8] != null && GameEngine.isInside(sender, (MediaObject) target.slots[8]);

                // Only a value of 0 or 2, with the sender inside one of the two objects,
                // propagates -111. The event is never reported as consumed.
                if (0 != value && 2 != value || !hit1 && !hit2) {
                    return false;
                }

                propagate(target, -111, 1, target);
                return false;
            } else {
                if (eventCode == -121 || eventCode == -120 || eventCode == -119) {
                    // -1 for backward, 1 for forward, 0 when the key does not scroll
                    int direction = 0;
                    // When short 4 is non-zero, values 1 and 2 scroll; otherwise values 3 and 4
                    // do.
                    if (getShortAt(4, target) != 0) {
                        if (value == 1) {
                            direction = -1;
                        } else if (value == 2) {
                            direction = 1;
                        }
                    } else if (value == 3) {
                        direction = -1;
                    } else if (value == 4) {
                        direction = 1;
                    }

                    if (direction == 0) {
                        if (target.type == 147) {
                            for (int i = 0; i < getOtherIntAt(1, target); i++) {
                                MediaObject item = ((MediaObject[]) target.slots[6])[i];
                                // A value that does not scroll selects the first item whose short
                                // 8 matches it, provided the item's short 4 is set or the target's
                                // short 7 is zero.
                                if ((getShortAt(4, item) != 0 || getShortAt(7, target) == 0) && value == (byte) getShortAt(8, item)) {
                                    selectItem(i, true, true, true, target);
                                    setPressed(-121 != eventCode, item);
                                    return true;
                                }
                            }
                        }
                        return false;
                    } else if (getOtherIntAt(1, target) <= 0) {
                        return true;
                    } else {
                        if (target.slots[7] != null) {
                            MediaObject arrow;
                            // Forward uses slots[7] and backward uses slots[8]. For -121
                            // setPressed gets false, and for the other two codes it gets true.
                            if (direction == 1) {
                                arrow = (MediaObject) target.slots[7];
                            } else {
                                arrow = (MediaObject) target.slots[8];
                            }

                            setPressed(-121 != eventCode, arrow);
                        } else if (-121 == eventCode) {
                            propagate(target, -111, 1, target);
                        }

                        // Only -119 moves the selection; -121 and -120 only update the arrow
                        // object.
                        if (eventCode == -119) {
                            if (target.type != 147) {
                                cycleTarget(direction, true, target);
                            } else {
                                cycleTarget(direction, true, target);
                            }
                        }

                        return true;
                    }
                }

                return false;
            }
        }
    }

    public static void updateFlags(MediaObject holder)
    {
        switch (holder.type) {
            case 27:
                setShortSlot(0, (short) GameEngine.readValue(4, holder), holder);
                break;
            case 37:
                byte type = typeCode((MediaObject) holder.slots[7]);
                boolean found;
                switch (type) {
                    case 5:
                        found = false;
                        // The whole list is walked, and any node of kind 39 sets the flag. This
                        // case never writes 0.
                        for (ListNode node = GameEngine.firstNode(((Piece) holder.slots[10]).head); node != null; node = node.next) {
                            if (node.state == 39) {
                                found = true;
                            }
                        }

                        if (found) {
                            setShortSlot(0, (short) 1, holder);
                        }
                        break;
                    case 9:
                        MediaObject cells = (MediaObject) holder.slots[27];
                        found = false;

                        // Only the first ten list entries of cell 39 are inspected. Null entries
                        // and entries with a byte flag of -2 do not count.
                        for (int i = 0; i < 10; i++) {
                            ListNode node = ((ListNode[]) ((MediaObject[]) cells.slots[6])[39].slots[0])[i];
                            if (node != null && getByteFlag(node.value) != -2) {
                                found = true;
                                break;
                            }
                        }

                        // The flag is 1 when such an entry exists or when cell 39 is not empty.
                        int flag = found || !GameEngine.isEmptyCell(((MediaObject[]) ((MediaObject) holder.slots[27]).slots[6])[39]) ? 1 : 0;
                        setShortSlot(0, (short) flag, holder);
                        break;
                    default:
                        break;
                }
                break;
            case 39:
                int val = GameEngine.getIntAt(29, holder) - GameEngine.getIntAt(26, holder);
                if (val < 0) {
                    val = 0;
                }

                // The flag is 1 when int 29 is at most int 26, and clamping to zero does not
                // change that. For example, 5 and 8 give -3, then 0, then flag 1.
                int flag = val > 0 ? 0 : 1;
                setShortSlot(0, (short) flag, holder);
                break;
            case 78:
                // The flag is 1 once int 28 has reached int 29.
                int flag2 = GameEngine.getIntAt(28, holder) >= GameEngine.getIntAt(29, holder) ? 1 : 0;
                setShortSlot(0, (short) flag2, holder);
                break;
            case 122:
                int val2 = GameEngine.getIntAt(28, holder) - GameEngine.getIntAt(27, holder);
                if (val2 < 0) {
                    val2 = 0;
                }

                // This applies the same rule to ints 28 and 27.
                int flag3 = val2 > 0 ? 0 : 1;
                setShortSlot(0, (short) flag3, holder);
                break;
            case 124:
                setShortSlot(0, (short) GameEngine.readValue(4, holder), holder);
                break;
            case 135:
                resetCounter(holder);
                int flag4 = !hasBlockedPosition(holder) && GameEngine.readValue(0, holder) != 0 ? 1 : 0;
                setShortSlot(0, (short) flag4, holder);
                break;
            default:
                resetCounter(holder);
        }

    }

    public static void initGrid(int section, MediaObject holder) {
        MediaObject parser;
        switch (holder.type) {
            case 65:
                GameEngine.setField(0, section, holder);

                // section must be at least 1000, because below that steps is 0 and 79 / steps
                // throws ArithmeticException. Division truncates, so section 2500 gives 2 steps.
                int steps = section / 1000;
                int stepSize = 79 / steps;
                int remainder = 79 - stepSize * steps;
                // The table holds steps + 1 running offsets starting at 0. Section 1000 gives {0,
                // 79}.
                holder.slots[5] = new short[steps + 1];
                ((short[]) holder.slots[5])[0] = 0;

                // Spread 79 units over the steps, giving the first ones one extra unit each.
                for (int i = 1; i < steps + 1; i++) {
                    ((short[]) holder.slots[5])[i] = (short) ((i > 0 ? ((short[]) holder.slots[5])[i - 1] : 0) +
                            stepSize + (i <= remainder ? 1 : 0));
                }
                break;
            default:
                GameEngine.setField(4, section, holder);
                if (GameEngine.readInt(4, holder) != 0) {
                    // The product list is parsed once and cached in slots[3]. Rows 2 and 5 hold
                    // its entry count.
                    if (holder.slots[3] == null) {
                        Buffer products = new Buffer(GameEngine.getBytes(GameEngine.getString("MG_PRODUCTS")));
                        int count = 0;
                        // Splitting happens only when hasText returns true. Otherwise count stays
                        // 0, the search below is skipped and row 4 is cleared.
                        if (GameEngine.hasText(products)) {
                            Buffer separator = new Buffer(GameEngine.getString(","));
                            parser = new MediaObject(products, separator, 41);
                            count = countGaps(parser);
                            Buffer[] parts = GameEngine.splitBuffers(parser, count, holder);
                            holder.slots[3] = parts;
                        }

                        GameEngine.setField(2, count, holder);
                        GameEngine.setField(5, count, holder);
                    }

                    // The owned list comes from the slots[1] object's own slots[1]. It is parsed
                    // once and cached in slots[4], and row 3 holds its count.
                    if (holder.slots[4] == null) {
                        Buffer owned = (Buffer) getObject(0, (MediaObject) ((MediaObject) holder.slots[1]).slots[1]);
                        Buffer separator = new Buffer(GameEngine.getString(","));
                        parser = new MediaObject(owned, separator, 41);
                        GameEngine.setField(3, countGaps(parser), holder);
                        Buffer[] parts = GameEngine.splitBuffers(parser, GameEngine.readInt(3, holder), holder);
                        holder.slots[4] = parts;
                    }

                    boolean found = false;
                    int i;
                    if (GameEngine.readInt(2, holder) > 0) {
                        i = 0;
                        // The label lets the first owned entry found among the products end both
                        // loops.
                        search:
                        while (true) {
                            if (i >= GameEngine.readInt(3, holder)) {
                                break;
                            }

                            Buffer owned = ((Buffer[]) holder.slots[4])[i];

                            for (int j = 0; j < GameEngine.readInt(2, holder); j++) {
                                if (equalsBytes(((Buffer[]) holder.slots[3])[j], owned)) {
                                    found = true;
                                    break search;
                                }
                            }

                            ++i;
                        }
                    }

                    // Row 4 stays non-zero only when at least one owned entry also appears among
                    // the products.
                    if (!found) {
                        GameEngine.setField(4, 0, holder);
                    }
                }
        }

    }

    public static void releaseEntries(MediaObject obj) {
        // slots[4] is cleared at the end, so a second call does nothing.
        if (obj.slots[4] != null) {
            int k = getOtherIntAt(1, (MediaObject) obj.slots[6]);

            // Items with short 4 set go back to their cell through the index table in slots[12],
            // so this loop must run before slots[12] is cleared.
            for (int i = 0; i < k; i++) {
                MediaObject item = GameEngine.getChild(i, (MediaObject) obj.slots[6]);
                if (getShortAt(4, item) != 0) {
                    setParent(item, ((Cell[]) obj.slots[2])[((int[]) obj.slots[12])[i]]);
                }
            }

            setParent(null, (MediaObject) obj.slots[9]);
            obj.slots[9] = null;
            removeFromList((MediaObject) obj.slots[7], (MediaObject) GameEngine.getRoot().slots[8]);
            obj.slots[7] = null;

            // Int 16 is the entry count, so slots[8], slots[5] and slots[3] need at least that
            // many entries.
            for (int i = 0; i < GameEngine.readInt(16, obj); i++) {
                if (((MediaObject[]) obj.slots[8])[i] != null) {
                    removeFromList(((MediaObject[]) obj.slots[8])[i], (MediaObject) GameEngine.getRoot().slots[8]);
                    ((MediaObject[]) obj.slots[8])[i] = null;
                }

                if (((MediaObject[]) obj.slots[5])[i] != null) {
                    ((MediaObject[]) obj.slots[5])[i].dispose();
                    ((MediaObject[]) obj.slots[5])[i] = null;
                }

                if (((Cell[]) obj.slots[3])[i] != null) {
                    setParent((MediaObject) obj.slots[6], ((Cell[]) obj.slots[3])[i]);
                }
            }

            obj.slots[12] = null;
            obj.slots[1] = null;
            obj.slots[13] = null;
            obj.slots[2] = null;
            obj.slots[8] = null;
            obj.slots[10] = null;
            obj.slots[5] = null;
            obj.slots[3] = null;
            GameEngine.setField(7, -1, obj);
            GameEngine.setField(6, -1, obj);
            obj.height = 1;
            GameEngine.setField(3, -1, obj);
            // Cells are released before slots[4] is cleared, because releaseCells is given that
            // object.
            GameEngine.releaseCells((MediaObject) obj.slots[4]);
            obj.slots[4] = null;
            // obj itself leaves the root list last, after its own entries from slots[7] and
            // slots[8].
            removeFromList(obj, (MediaObject) GameEngine.getRoot().slots[8]);
        }

    }

    private static void cycleTarget(int direction, boolean activate, MediaObject menu)
    {
        if (menu.type != 147)
        {
            int found = -1;
            short[] offset = new short[2];
            MediaObject[] items = (MediaObject[])menu.slots[6];

            // A forward search stops at the first item whose offset[1] is positive and whose
            // view is visible. A backward search stops at the first one from the end whose
            // offset[1] is negative. If neither matches, nothing changes and no effect is applied.
            if (direction == 1)
            {
                for (int index = 0; index < getOtherIntAt(1, menu); ++index)
                {
                    computeScrollOffset(offset, items[index], true, (MediaObject)menu.slots[9]);

                    if (offset[1] > 0 && GameEngine.isVisible(items[index]))
                    {
                        found = index;
                        break;
                    }
                }
            }
            else
            {
                for (int index = getOtherIntAt(1, menu) - 1; index >= 0; --index)
                {
                    computeScrollOffset(offset, items[index], false, (MediaObject)menu.slots[9]);

                    if (offset[1] < 0 && GameEngine.isVisible(items[index]))
                    {
                        found = index;
                        break;
                    }
                }
            }

            if (found >= 0)
            {
                MediaObject target = items[found];

                if (target instanceof MediaObject && isAncestor(((MediaObject)target).type, (short)43))
                {
                    // Items of a type containing 43 scroll by their first byte, with the sign
                    // given by direction.
                    GameEngine.scrollBy((short)0, (short)(direction * (short)getHeaderByte((MediaObject)items[found].slots[4])), (MediaObject)menu.slots[9]);
                }
                else
                {
                    applyDelta(items[found], direction == 1, (MediaObject)menu.slots[9]);
                }

                GameLogic.invalidate(menu);
                propagate(menu, -111, 0, menu);
            }

            return;
        }

        int start = getOtherIntAt(2, menu);
        int current = start;
        int count = getOtherIntAt(1, menu);
        short wrap = getShortAt(6, menu);
        short skipDisabled = getShortAt(7, menu);

        // Steps by direction until an entry with nonzero short 4 is found, or past any entry when
        // skipDisabled is 0.
        do
        {
            current += direction;
            int unwrapped = current;

            if (current < 0)
            {
                current = count - 1;
            }

            if (current >= count)
            {
                current = 0;
            }

            // With wrap, a full lap back to start stops the search and leaves current on start.
            if (wrap != 0)
            {
                if (current == start)
                {
                    break;
                }
            }
            else if (current != unwrapped)
            {
                // no wrapping: stay on the last reachable entry
                current = unwrapped - direction;

                // If the last reachable entry is disabled, the selection stays at slot index 2.
                if (skipDisabled != 0 && getShortAt(4, ((MediaObject[])menu.slots[6])[current]) == 0)
                {
                    current = getOtherIntAt(2, menu);
                }

                break;
            }
        }
        while (skipDisabled != 0 && getShortAt(4, ((MediaObject[])menu.slots[6])[current]) == 0);

        if (activate)
        {
            // Slot index 2 is reset to the value at index 3 before focusing.
            if (getOtherIntAt(3, menu) != getOtherIntAt(2, menu))
            {
                setIntAt(2, getOtherIntAt(3, menu), menu);
            }

            selectItem(current, true, true, false, menu);
            return;
        }

        setIntAt(2, current, menu);
    }

    private static int selectPieceCode(MediaObject context)
    {
        MediaObject modeSettings = (MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[10];
        MediaObject pieceSettings = (MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[1];
        byte mode = getSecondary(modeSettings);
        byte forcedPiece = (byte)pieceSettings.extent;

        // -1 in extent means no forced piece. Any other value overwrites height.
        if (forcedPiece != -1)
        {
            pieceSettings.height = forcedPiece;
        }

        byte currentPiece = getSecondary(pieceSettings);

        if (mode != 0 && currentPiece == -1)
        {
            // no piece chosen yet: pick a random one
            boolean singleMode = getSecondary((MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[10]) == 1;
            byte total = getPriority((MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[9]);
            int half = total / 2;
            boolean even = half * 2 == total;
            // Picks an index in 0..range. For total 7 in single mode the pick is 0, 2, 4 or 6. In
            // other modes it is 0, 1, 3 or 5, because nonzero picks lose one. For total 8 in
            // single mode, range drops to 3 so the result stays below 8.
            int range = half - (singleMode && even ? 1 : 0);

            int choice = range == 0 ? 0 : 0 + GameEngine.nextRandom(false) % (range - 0 + 1);
            byte picked = (byte)(choice * 2);
            ((MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[1]).height = (byte)(picked - (picked != 0 && !singleMode ? 1 : 0));
        }
        else if (mode == 0)
        {
            pieceSettings.height = GameEngine.getStartPiece(modeSettings);
        }

        byte pieceIndex = getSecondary((MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[1]);

        // Indexes 0 to 7 map to their own codes. Any other index, including -1, gives 93.
        switch (pieceIndex)
        {
            case 0:
                return 1572912;

            case 1:
                return 1605681;

            case 2:
                return 1638450;

            case 3:
                return 1671219;

            case 4:
                return 1703988;

            case 5:
                return 1736757;

            case 6:
                return 1769526;

            case 7:
                return 1802295;

            default:
                return 93;
        }
    }

    /**
     * apply copies stored values from source onto target. Otherwise it reads target's fields back
     * into source's int array, at indexes 4 and 5 or through storeBounds.
     */
    public static void transferPieceData(int kind, boolean apply, MediaObject source, MediaObject target)
    {
        if (apply)
        {
            short valueX = 0;
            short valueY = 0;

            if (kind == 1 || kind == 2 || kind == 3)
            {
                int[] values = (int[])source.slots[2];
                // A nonzero status adds the stored deltas at indexes 4 and 5 to the base values at
                // 0 and 1.
                valueX = (short)((byte)source.status != 0 ? values[0] + values[4] : values[0]);
                values = (int[])source.slots[2];
                valueY = (short)((byte)source.status != 0 ? values[1] + values[5] : values[1]);
            }

            switch (kind)
            {
                case 1:
                    moveNode(valueX, valueY, target);
                    break;

                case 2:
                    GameEngine.setSize(valueX, valueY, target);
                    break;

                case 3:
                    // Centers the new size on target's old box. For x 10, width 40 and valueX 20,
                    // the new x is 10 + 20 - 10 = 20.
                    setBounds((short)(GameEngine.getLeft(target) + (GameEngine.getWidth(target) >> 1) - (valueX >> 1)), (short)(GameEngine.getTop(target) + (getViewHeight(target) >> 1) - (valueY >> 1)), valueX, valueY, target);
                    break;

                case 4:
                    short[] bounds = getBounds(source);
                    setBounds(bounds[0], bounds[1], bounds[2], bounds[3], target);
                    break;

                case 5:
                    GameEngine.setVisible((getByteFlag(source) & 1) != 0, target);
            }
        }
        else
        {
            switch (kind)
            {
                case 1:
                    ((int[])source.slots[2])[4] = target.extent;
                    ((int[])source.slots[2])[5] = target.top;
                    break;

                case 2:
                case 3:
                    ((int[])source.slots[2])[4] = target.left;
                    ((int[])source.slots[2])[5] = target.height;
                    break;

                case 4:
                    GameEngine.storeBounds(target.extent, target.top, target.left, target.height, source);
                    break;

                case 5:
                    boolean enabled = GameEngine.isVisible(target);
                    ((int[])source.slots[2])[4] = enabled ? 1 : 0;
            }
        }
    }

    public static boolean addBottomRow(short minHoles, short maxHoles, MediaObject game)
    {
        MediaObject board = (MediaObject)game.slots[27];
        boolean full;

        // When the first row reports filled, nothing is shifted or added and true is returned.
        // Otherwise the rows move one place and a new row 39 is built.
        if (GameEngine.hasPieces(((MediaObject[])board.slots[6])[0]))
        {
            full = true;
        }
        else
        {
            for (int row = GameEngine.getCounter(1, board) - 1; row < 39; ++row)
            {
                GameEngine.copyRow(((MediaObject[])board.slots[6])[row + 1], ((MediaObject[])board.slots[6])[row]);
            }

            full = false;
        }

        boolean result = full;

        if (!full)
        {
            short holes = GameEngine.randomBetween(minHoles, maxHoles);
            // Bit c stands for column c; 1023 sets all ten columns. Each hole clears one bit, so
            // with two holes eight blocks are added.
            int mask = 1023;

            // clear one random bit of the ten-column mask per hole
            for (int hole = 0; hole < holes; ++hole)
            {
                int bit;

                // The walk steps three columns down with wraparound: at bit values below 8 it adds
                // ten places before the shift, so column 0 goes to 7, 1 to 8 and 2 to 9. Since 3
                // and 10 share no factor, it visits all ten columns before repeating, so it ends
                // as soon as any column is still set.
                for (bit = 1 << GameEngine.randomBetween((short)0, (short)9); (mask & bit) == 0; bit >>= 3)
                {
                    if (bit < 8)
                    {
                        bit <<= 10;
                    }
                }

                mask &= ~bit;
            }

            short cellMask = (short)mask;
            MediaObject bottomRow = ((MediaObject[])((MediaObject)game.slots[27]).slots[6])[39];
            GameEngine.fillRow(game, (byte)-1, bottomRow);

            for (int column = 0; column < 10; ++column)
            {
                if ((cellMask & 1 << column) != 0)
                {
                    Piece block = GameEngine.obtainPiece((byte)8, game);
                    // Set bits become blocks on row 40; cleared bits stay holes.
                    GameEngine.placePiece(column, 40, block);
                    GameEngine.setCell(column, GameEngine.lookup(block.key), bottomRow);
                    GameEngine.placePiece(block, (byte)3, (MediaObject)game.slots[8]);
                }
            }

            // Var 10 and counter 1 both drop by one for the added row.
            GameEngine.setField(10, GameEngine.getVar(10, game) - 1, game);
            MediaObject rows = (MediaObject)game.slots[27];
            GameEngine.setCounter(1, GameEngine.getCounter(1, rows) - 1, rows);
            tickRows(0, 39, rows);
            GameEngine.refreshRow(39, (MediaObject)game.slots[27], (MediaObject)game.slots[4]);
            setValue((byte)7, (MediaObject)game.slots[3]);
        }

        return result;
    }

    public static void initGame(MediaObject game)
    {
        game.slots[29] = new int[2];
        game.slots[2] = null;
        game.slots[28] = null;
        GameEngine.setField(2, -1, game);
        GameEngine.setField(19, -1, game);
        GameEngine.setField(21, 1, game);
        game.height = 1;
        GameEngine.setField(4, 0, game);
        GameEngine.setField(1, -1, game);
        GameEngine.setField(8, 19, game);
        MediaObject settings = (MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[0];
        game.slots[3] = settings;
        GameEngine.setField(5, -1, game);
        MediaObject pieces = (MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[9];
        game.slots[6] = pieces;
        // The board must sit in slot 27 before the panels, which read it back as their parent.
        MediaObject board = new MediaObject(game, 123);
        game.slots[27] = board;
        MediaObject parent = (MediaObject)game.slots[27];
        MediaObject screen = new MediaObject(game, parent, 126);
        game.slots[14] = screen;
        screen = new MediaObject(game, parent, 114);
        game.slots[15] = screen;
        screen = new MediaObject(game, parent, 160);
        game.slots[16] = screen;
        screen = new MediaObject(game, parent, 139);
        game.slots[17] = screen;
        screen = new MediaObject(game, parent, 154);
        game.slots[18] = screen;
        screen = new MediaObject(game, parent, 184);
        game.slots[19] = screen;
        screen = new MediaObject(game, parent, 153);
        game.slots[20] = screen;
        screen = new MediaObject(game, parent, 93);
        game.slots[21] = screen;
        screen = new MediaObject(game, parent, 71);
        game.slots[22] = screen;
        screen = new MediaObject(game, parent, 52);
        game.slots[23] = screen;
        // Slot 7 refers to the same object as slot 23.
        game.slots[7] = (MediaObject)game.slots[23];
        setShortSlot(2, (short)0, game);
    }

    public static void restartGame(MediaObject game)
    {
        refreshIfRoot(false, game);
        refreshChildren((MediaObject)game.slots[24]);

        // Slot 16 may be null; it is hidden and the layout refreshed only when set.
        if (game.slots[16] != null)
        {
            cleanupTarget((MediaObject)game.slots[16]);
            releaseFeature(game);
        }

        GameEngine.clearList((MediaObject)game.slots[15]);
        setParent((MediaObject)game.slots[8], (MediaObject)game.slots[15]);
        MediaObject panel = (MediaObject)game.slots[15];
        int itemCount = getOtherIntAt(1, (MediaObject)panel.slots[3]);
        MediaObject style = (MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[23];

        // Every item is cleared and restyled before index 0 is selected.
        for (int index = 0; index < itemCount; ++index)
        {
            MediaObject item = GameEngine.getChild(index, (MediaObject)panel.slots[3]);
            GameEngine.setHighlight(false, false, item);
            GameEngine.applyStyle(item, style);
        }

        GameEngine.selectIndex(0, true, (MediaObject)panel.slots[3]);
        GameEngine.resetScroll((MediaObject)panel.slots[4]);
        GameEngine.setVisible(true, (MediaObject)panel.slots[4]);
        MediaObject firstTarget = (MediaObject)game.slots[6];
        GameEngine.setText(loadText(1, -2144075685), firstTarget);
        setMode(-59, (MediaObject)game.slots[6]);
        MediaObject secondTarget = (MediaObject)game.slots[5];
        GameEngine.setText(loadText(0, -2144075685), secondTarget);
        setMode(13, (MediaObject)game.slots[5]);
        swapMode(3, (MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[12]);
        GameEngine.switchTo((byte)6, game);
    }

    public static void tickPiece(int elapsed, MediaObject piece)
    {
        if (piece.type != 152)
        {
            if (piece.type != 65)
            {
                // Counter 1 counts down the delay between repeated actions.
                if (GameEngine.getCounter(1, piece) > 0)
                {
                    GameEngine.setCounter(1, GameEngine.getCounter(1, piece) - elapsed, piece);
                }
                else
                {
                    // Counter 2, when nonzero, takes priority over counter 0 as the action.
                    int action = GameEngine.getCounter(2, piece) != 0 ? GameEngine.getCounter(2, piece) : GameEngine.getCounter(0, piece);

                    if (action != 0)
                    {
                        MediaObject owner = (MediaObject)piece.slots[1];

                        if (canLock(owner))
                        {
                            switch (action)
                            {
                                case 3:
                                case 11:
                                    GameEngine.shift(0, owner);
                                    break;

                                case 4:
                                case 13:
                                    GameEngine.shift(1, owner);
                            }
                        }

                        // Adding 30 rather than setting keeps any overshoot. A counter at -5
                        // becomes 25. A piece with no action keeps a counter at or below zero and
                        // checks again on the next tick.
                        GameEngine.setCounter(1, GameEngine.getCounter(1, piece) + 30, piece);
                    }
                }
            }
            else
            {
                GameEngine.setCounter(1, GameEngine.getCounter(1, piece) + elapsed, piece);

                if (piece.height == 0)
                {
                    if (GameEngine.getCounter(1, piece) < GameEngine.getCounter(0, piece))
                    {
                        // The counter is in milliseconds, so 2500 reads entry 2 of the short[] in
                        // slot 5. That array needs one entry per whole second below counter 0.
                        int second = GameEngine.getCounter(1, piece) / 1000;
                        GameEngine.setSize(((short[])piece.slots[5])[second], (short)3, (MediaObject)piece.slots[2]);
                    }
                    else
                    {
                        GameEngine.setSize((short)79, (short)3, (MediaObject)piece.slots[2]);
                        GameEngine.notifyChanged(piece);
                        // height 1 latches the finished state, so the final value and
                        // notifyChanged happen once.
                        piece.height = 1;
                    }
                }
                else if (isEdgeNode((byte)11, (MediaObject)piece.slots[1]))
                {
                    GameEngine.clearFlag((byte)11, (MediaObject)piece.slots[1]);
                }
            }
        }
        else
        {
            // Counter 2 collects elapsed time and fires once it reaches 1000. It then restarts at
            // 0, so any surplus is dropped: 1200 becomes 0, not 200.
            GameEngine.setCounter(2, GameEngine.getCounter(2, piece) + elapsed, piece);

            if (GameEngine.getCounter(2, piece) >= 1000)
            {
                GameEngine.setCounter(2, 0, piece);
                drawTime(GameEngine.getVar(18, (MediaObject)piece.slots[6]), piece);
            }
        }
    }

    /**
     * Writes follow-up codes into result and returns how many were written. A code not listed
     * returns 0 and leaves result untouched. result must hold at least nine entries, the most any
     * case writes.
     */
    public static int encodeCells(int code, int[] result, short flags, MediaObject context)
    {
        int count = 0;

        switch (code)
        {
            case -2144239526:
            case -2144075685:
            case -2143911844:
            {
                count = 1;
                result[0] = -2144403367;
                break;
            }

            case 65538:
            {
                result[0] = 1900602;
                result[1] = -2144075685;
                count = 3;
                result[2] = 1507374;
                break;
            }

            // This prefix entry goes first, then the shared case below appends after it through
            // count.
            case 131076:
            {
                count = 1;
                result[0] = 2588751;
            }
            // falls through

            case 98307:
            case 163845:
            case 196614:
            case 229383:
            case 294921:
            case 2326599:
            {
                result[count++] = 1900602;
                result[count++] = -2144075685;
                break;
            }

            case 262152:
            {
                result[0] = 2654289;
                result[1] = 1900602;
                result[2] = -2144075685;
                count = 4;
                result[3] = 65538;
                break;
            }

            case 360459:
            case 2654289:
            {
                count = 1;
                result[0] = 1900602;
                break;
            }

            case 425997:
            {
                count = 1;
                result[0] = 458766;
                break;
            }

            case 524304:
            case 557073:
            case 589842:
            case 622611:
            case 655380:
            case 688149:
            case 720918:
            case 753687:
            case 1867833:
            {
                count = 1;
                result[0] = 1540143;
                break;
            }

            case 884763:
            {
                count = 1;
                result[0] = 1376298;
                break;
            }

            case 917532:
            {
                result[0] = 1310760;
                count = 2;
                result[1] = 1245222;
                break;
            }

            case 1015839:
            {
                count = 1;
                result[0] = 1343529;
                break;
            }

            case 1081377:
            {
                count = 1;
                result[0] = 1376298;
                break;
            }

            case 1114146:
            {
                result[0] = 1310760;
                count = 2;
                result[1] = 1245222;
                break;
            }

            case 1179684:
            {
                result[0] = 1310760;
                count = 2;
                result[1] = 1376298;
                break;
            }

            case 1212453:
            {
                count = 1;
                result[0] = 1310760;
                break;
            }

            case 1507374:
            {
                // selectPieceCode may write a new piece into the settings, so each call can pick
                // again at random.
                result[0] = selectPieceCode(context);
                count = 2;
                result[1] = 2064447;
                break;
            }

            case 1540143:
            {
                count = 1;
                result[0] = (byte)((MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[1]).status == 1 ? selectPieceCode(context) : 1835064;
                break;
            }

            case 1900602:
            {
                result[0] = 2883672;
                count = 2;
                result[1] = -2144403367;
                break;
            }

            case 1933371:
            case 1966140:
            case 1998909:
            case 2031678:
            case 2195523:
            case 2228292:
            case 2359368:
            case 2392137:
            case 2490444:
            case 2523213:
            case 2752596:
            case 2785365:
            case 2818134:
            case 2850903:
            {
                result[0] = 1900602;
                result[1] = -2144239526;
                count = 3;
                result[2] = 360459;
                break;
            }

            // These codes put 2064447 first, then the shared entries.
            case 2097216:
            case 2129985:
            {
                count = 1;
                result[0] = 2064447;
            }
            // falls through

            case 2064447:
            {
                result[count++] = 1900602;
                result[count++] = -2144075685;
                result[count++] = selectPieceCode(context);
                break;
            }

            // This prefix entry goes first, then the four shared entries.
            case 2261061:
            {
                count = 1;
                result[0] = 2588751;
            }
            // falls through

            case 2162754:
            case 2293830:
            {
                result[count++] = 1900602;
                result[count++] = -2144239526;
                result[count++] = 360459;
                result[count++] = 2687058;
                break;
            }

            case 2424906:
            {
                result[0] = 1900602;
                result[1] = -2144075685;
                result[2] = 1474605;
                result[3] = 2097216;
                result[4] = 2129985;
                result[5] = 2064447;
                result[6] = 1507374;
                result[7] = 2457675;
                count = 9;
                result[8] = 65538;
                break;
            }

            case 2555982:
            {
                result[0] = 2654289;
                result[1] = 1900602;
                result[2] = -2144239526;
                count = 4;
                result[3] = 360459;
                break;
            }

            case 2588751:
            {
                count = 1;
                result[0] = 2883672;
                break;
            }

            case 2621520:
            {
                result[0] = 1900602;
                count = 2;
                result[1] = -2143911844;
                break;
            }

            case 2687058:
            {
                count = 1;
                result[0] = 360459;
                break;
            }

            case 2883672:
            {
                count = 1;
                result[0] = 491535;
                break;
            }

            default:
            {
                break;
            }
        }

        return count;
    }

    public static void drawClipped(Picture target, short tileWidth, short tileHeight, short offsetX, short offsetY, short sourceX, short sourceY, short sourceWidth, short sourceHeight, short originX, short originY, short areaWidth, short areaHeight, MediaObject view)
    {
        short scrollX = GameEngine.readValue(1, view);
        short scrollY = GameEngine.readValue(2, view);
        short clipLeft = (short)(originX + scrollX);
        short clipTop = (short)(originY + scrollY);
        int viewRight = view.top + GameEngine.readValue(0, view);
        int clipRight = clipLeft + areaWidth;
        int viewBottom = view.left + view.extent;
        int clipBottom = clipTop + areaHeight;

        // view.top bounds the left edge and view.left bounds the top edge. The requested area is
        // intersected with them and with the far edges computed above.
        if (view.top > clipLeft)
        {
            clipLeft = view.top;
        }

        if (view.left > clipTop)
        {
            clipTop = view.left;
        }

        if (viewRight < clipRight)
        {
            clipRight = viewRight;
        }

        if (viewBottom < clipBottom)
        {
            clipBottom = viewBottom;
        }

        short clipWidth = (short)(clipRight - clipLeft);
        short clipHeight = (short)(clipBottom - clipTop);

        // Nothing is drawn unless both clipped sizes are positive.
        if (clipWidth > 0)
        {
            if (clipHeight <= 0)
            {
                return;
            }

            int startX = clipLeft - scrollX;
            int endX = startX + clipWidth;
            int y = clipTop - scrollY;
            int endY = y + clipHeight;
            int stepY;

            // walk the clipped area tile by tile
            for (; y < endY; y += stepY)
            {
                // The clip's top is at least originY + scrollY, so y never falls below originY.
                // cellY therefore stays in 0..tileHeight-1 and the modulo never goes negative.
                int cellY = (y - originY) % tileHeight;
                int spanY;

                if (tileHeight < (spanY = endY - y + cellY))
                {
                    spanY = tileHeight;
                }

                // Each step runs to the next tile edge. With tileHeight 16, originY 0, y 20 and
                // endY 50, cellY is 4, spanY is 16 and stepY is 12, so the next pass starts
                // aligned at 32.
                stepY = spanY - cellY;
                int destOffsetY;

                if ((destOffsetY = offsetY - cellY) < 0)
                {
                    destOffsetY = 0;
                }

                int srcOffsetY;

                // Rows of the source that lie above the clip inside this tile are skipped.
                // drawHeight is clamped at zero, so a tile that misses the image draws an empty
                // region.
                if ((srcOffsetY = cellY - offsetY) < 0)
                {
                    srcOffsetY = 0;
                }

                int visibleY;

                if (sourceHeight < (visibleY = spanY - offsetY))
                {
                    visibleY = sourceHeight;
                }

                int drawHeight;

                if ((drawHeight = visibleY - srcOffsetY) < 0)
                {
                    drawHeight = 0;
                }

                int stepX;

                for (int x = startX; x < endX; x += stepX)
                {
                    int cellX = (x - originX) % tileWidth;
                    int spanX;

                    if (tileWidth < (spanX = endX - x + cellX))
                    {
                        spanX = tileWidth;
                    }

                    stepX = spanX - cellX;
                    int destOffsetX;

                    if ((destOffsetX = offsetX - cellX) < 0)
                    {
                        destOffsetX = 0;
                    }

                    int srcOffsetX;

                    if ((srcOffsetX = cellX - offsetX) < 0)
                    {
                        srcOffsetX = 0;
                    }

                    int visibleX;

                    if (sourceWidth < (visibleX = spanX - offsetX))
                    {
                        visibleX = sourceWidth;
                    }

                    int drawWidth;

                    if ((drawWidth = visibleX - srcOffsetX) < 0)
                    {
                        drawWidth = 0;
                    }

                    // status stays 1 for the whole tile walk and goes back to 0 only after the
                    // last tile.
                    view.status = 1;
                    drawClipped(target, (short)(x + destOffsetX), (short)(y + destOffsetY), (short)(sourceX + srcOffsetX), (short)(sourceY + srcOffsetY), (short)drawWidth, (short)drawHeight, view);
                }
            }

            view.status = 0;
        }
    }

    public static void spawnPieces(MediaObject game)
    {
        MediaObject resources = (MediaObject)((MediaObject)game.slots[13]).slots[1];
        FrameTable effects = (FrameTable)getObject(37, resources);
        Cell[] cells = new Cell[GameEngine.getVar(27, game)];
        game.slots[34] = cells;
        int column = 0;

        for (int index = 0; index < GameEngine.getVar(27, game); ++index)
        {
            // Skips every column that childHasBit reports for row 39. Each cell then takes
            // the next column, so no two cells share one.
            for (; childHasBit(column, 39, (MediaObject)game.slots[27]); ++column)
            {
            }

            ((Cell[])game.slots[34])[index] = new Cell(1);
            // Column c is placed at x = c * 8 + 3; column 2 gives 19.
            moveNode((short)(column * 8 + 3), (short)175, ((Cell[])game.slots[34])[index]);
            ++column;
            Cell cell = ((Cell[])game.slots[34])[index];
            cell.effects = effects;
            stepAnimation(cell.frame, cell);
            applyAt(((Cell[])game.slots[34])[index], (byte)0, (MediaObject)game.slots[8]);
        }

        MediaObject sequencer = (MediaObject)game.slots[4];
        addSlot((byte)17, 1000, GameEngine.getVar(27, game), sequencer);

        boolean useFirst = true;
        short[] firstFrames = (short[])getObject(35, resources);
        short[] secondFrames = (short[])getObject(36, resources);

        for (int index = 0; index < GameEngine.getVar(27, game); ++index)
        {
            short[] frames;

            // The two frame arrays alternate, starting with the first.
            if (useFirst)
            {
                frames = firstFrames;
                useFirst = false;
            }
            else
            {
                frames = secondFrames;
                useFirst = true;
            }

            setupPiece((byte)17, ((Cell[])game.slots[34])[index], frames, 7, 0, 32767, (MediaObject)game.slots[4]);
        }

        setValue((byte)17, (MediaObject)game.slots[3]);
    }

    public static void flushPending(MediaObject game)
    {
        Piece next;

        // next is taken before the piece is handled, so the walk does not read piece.next after
        // the piece changes.
        for (Piece piece = GameEngine.firstPiece((MediaObject)((MediaObject)((MediaObject)game.slots[27]).slots[3]).slots[0]); piece != null; piece = next)
        {
            next = piece.next;

            if (piece.pending)
            {
                int slot = piece.slot;

                // A piece whose slot equals var 29 raises var 27 by one and becomes a board block.
                // Other nonzero slots restore state indexOf + 1. Slot 0 restores state 0.
                if (slot == GameEngine.getVar(29, game))
                {
                    GameEngine.setField(27, GameEngine.getVar(27, game) + 1, game);
                    GameEngine.setCell(piece.row, piece.column, (byte)-1, (MediaObject)game.slots[27]);
                    setActive(true, game);
                }
                else if (slot != 0)
                {
                    stepAnimation(GameEngine.indexOf(slot, game) + 1, GameEngine.lookup(piece.key).cell);
                }
                else
                {
                    stepAnimation(0, GameEngine.lookup(piece.key).cell);
                }

                // Clearing pending means a second call skips this piece.
                piece.pending = false;
            }
        }

        for (int index = 0; index < GameEngine.getVar(26, game); ++index)
        {
            setParent(null, (MediaObject)((Cell[])game.slots[33])[index]);
        }

        for (int index = 0; index < GameEngine.getVar(31, game); ++index)
        {
            setParent(null, (MediaObject)((Cell[])game.slots[34])[index]);
        }
    }

    /**
     * Modes of slots 6 and 5 are reset before the new slots[16] is built from them. A phase
     * outside 1 to 7 is still stored in left, but the old slots[16] is posted and reinitialized.
     */
    public static void setPhase(byte phase, MediaObject node) {
        setMode(0, (MediaObject) node.slots[6]);
        setMode(0, (MediaObject) node.slots[5]);
        node.left = phase;
        switch (phase) {
            case 1:
                node.slots[16] = new MediaObject(node, (MediaObject) node.slots[6], (MediaObject) node.slots[5], 178);
                break;
            case 2:
                node.slots[16] = new MediaObject(node, (MediaObject) node.slots[6], (MediaObject) node.slots[5], 162);
                break;
            case 3:
                node.slots[16] = new MediaObject(node, (MediaObject) node.slots[6], (MediaObject) node.slots[5], 47);
                break;
            case 4:
                node.slots[16] = new MediaObject(node, (MediaObject) node.slots[6], (MediaObject) node.slots[5], 176);
                break;
            case 5:
                node.slots[16] = new MediaObject(node, (MediaObject) node.slots[6], (MediaObject) node.slots[5], 55);
                break;
            case 6:
                node.slots[16] = new MediaObject(node, (MediaObject) node.slots[6], (MediaObject) node.slots[5], 180);
                break;
            case 7:
                node.slots[16] = new MediaObject(node, (MediaObject) node.slots[6], (MediaObject) node.slots[5], 106);
                break;
        }
        GameEngine.postMessage((byte) 8, node);
        requestResources((MediaObject) node.slots[16]);
    }

    /**
     * Returns false only when the code has no case and createEntity gives null.
     */
    private static boolean handleCommand(int n, MediaObject node) {
        boolean handled = true;
        MediaObject first = (MediaObject) node.slots[0];
        switch (n) {
            case -56:
                updateLinked(node);
                break;
            case -55: {
                // zero-terminated list of entity ids
                int[] ids = new int[7];
                ids[0] = -9;
                ids[1] = -8;
                ids[2] = -2;
                ids[3] = -3;
                ids[4] = -7;
                ids[5] = -5;
                ids[6] = 0;
                for (int i = 0; ids[i] != 0; i++) {
                    MediaObject entity = createEntity(ids[i], node);
                    if (entity != null) {
                        MediaObject settings = (MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[14];
                        // && binds tighter than ||, so only entities of span type 7 need locale 2
                        // and level 2. Any other entity is always added.
                        if (getSpanType(entity) != 7 || getLocale(settings) == 2 && getLevelValue(settings) == 2) {
                            GameEngine.addEntity(entity, (MediaObject) node.slots[0]);
                        }
                    }
                }
                linkNode(getParent((MediaObject) node.slots[0]), (MediaObject) node.slots[1]);
                break;
            }
            case -54:
                skipUntil(0, first);
                linkPair(createEntity(-10, node), node);
                break;
            case -53:
                skipUntil(0, first);
                linkPair(createEntity(-9, node), node);
                break;
            case -52: {
                MediaObject parent = getParent((MediaObject) node.slots[0]);
                if (parent != null) {
                    linkNode(parent, (MediaObject) node.slots[1]);
                }
                break;
            }
            case -44:
                updateLinked(node);
                break;
            case -33:
                skipUntil(0, first);
                break;
            case 27:
                skipUntil(0, first);
                linkPair(createEntity(19, node), node);
                break;
            default: {
                MediaObject entity = createEntity(n, node);
                if (entity != null) {
                    linkPair(entity, node);
                    break;
                }
                handled = false;
                break;
            }
        }
        return handled;
    }

    private static MediaObject createItem(int n, MediaObject node) {
        MediaObject item = null;
        MediaObject preferred = null;
        switch (n) {
            case -29:
                item = new MediaObject(30, 2392137, -50, -44, 10, 82);
                break;
            case -16:
                item = new MediaObject(28, 2392137, 28, -44, 9, 82);
                break;
            case -15:
                item = new MediaObject(27, 2392137, -43, -44, 8, 82);
                break;
            case -14:
                item = new MediaObject(9, 2228292, 173);
                break;
            case -13:
                item = new MediaObject(10, 2195523, 150);
                break;
            case -12:
                item = new MediaObject(16, 2293830, 169);
                break;
            case -10: {
                MediaObject holder = new MediaObject(31, 2424906, 16);
                item = holder;
                holder.slots[2] = new MediaObject(129);
                break;
            }
            case -9:
                preferred = new MediaObject(8, 2162754, 142);
                break;
            case -8:
                item = new MediaObject(4, 1933371, 6000, 67);
                break;
            case -7:
                item = new MediaObject(6, 2523213, -34, -35, 15, 143);
                break;
            case -6:
                preferred = new MediaObject(17, 2031678, 73);
                preferred.slots[2] = new MediaObject(129);
                break;
            case -5:
                preferred = new MediaObject(7, 2031678, 73);
                preferred.slots[2] = new MediaObject(129);
                break;
            case -3:
                item = new MediaObject(3, 1998909, 3000, 67);
                break;
            case -2:
                item = new MediaObject(2, 1966140, 3000, 67);
                break;
            case 16:
                item = new MediaObject(60);
                break;
            case 21: {
                MediaObject target = (MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[10];
                // Selecting item 21 also sets status and height of the shared object in slots[10]
                // to 1.
                target.status = 1;
                target.height = 1;
                item = new MediaObject(21, 2818134, 171);
                break;
            }
            default:
                break;
        }
        // A preferred object wins. When neither object is set, the engine's default item is used.
        if (preferred != null) {
            item = preferred;
        } else if (item == null) {
            item = GameEngine.createDefaultItem(n, node);
        }
        return item;
    }

    /**
     * Types 4, 40 and 187 reset other nodes recursively instead of this one. The default case sets
     * left to -1 and extent to 1, and all else to zero.
     */
    public static void resetState(MediaObject node) {
        switch (node.type) {
            case 4:
                resetState((MediaObject) node.slots[12]);
                break;
            case 22:
                node.status = 0;
                node.height = 1;
                break;
            case 40:
                updateAll((MediaObject) ((MediaObject) node.slots[5]).slots[0]);
                resetProgress((MediaObject) node.slots[9]);
                resetState((MediaObject) node.slots[10]);
                resetState((MediaObject) node.slots[21]);
                break;
            case 134:
                for (int i = 0; i < 5; i++) {
                    stepAnimation(0, (Cell) getObject(i + 6, (MediaObject) node.slots[2]));
                }
                break;
            case 187:
                resetState((MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[15]);
                break;
            default:
                node.left = -1;
                setShortSlot(0, (short) 0, node);
                node.top = 0;
                setShortSlot(1, (short) 0, node);
                GameEngine.setField(0, 0, node);
                setShortSlot(2, (short) 0, node);
                node.status = 0;
                node.height = 0;
                node.extent = 1;
                break;
        }
    }

    public static void releaseHold(MediaObject node) {
        // Bit 2 of int 0 marks an active hold. It is cleared at the end with & -3, so a second
        // call does nothing.
        if ((getIntAt(0, node) & 2) != 0) {
            MediaObject root = GameEngine.getRoot();
            MediaObject target = (MediaObject) ((MediaObject) root.slots[12]).slots[8];
            clearRange((byte) 1, 2, (MediaObject) ((MediaObject) root.slots[12]).slots[0]);
            GameEngine.dropCached(360459, target);
            GameEngine.dropCached(-2144239526, target);
            GameEngine.dropCached(32769, target);
            GameEngine.dropCached(393228, target);
            MediaObject holder = (MediaObject) ((MediaObject) root.slots[12]).slots[15];
            resetLayout(holder);
            MediaObject inner = (MediaObject) holder.slots[1];
            // The inner node is freed before its reference is dropped, and only when present.
            if (inner.slots[1] != null) {
                GameEngine.release((MediaObject) inner.slots[1]);
                inner.slots[1] = null;
            }
            holder.status = 0;
            GameEngine.setField(0, getIntAt(0, node) & -3, node);
        }
    }

    /**
     * Returns the old mode so the caller can restore it. Keys are remapped only when the mode
     * actually changes.
     */
    public static int swapMode(int mode, MediaObject node) {
        int previous = getIntAt(0, node);
        GameEngine.setField(0, mode, node);
        if (mode != previous) {
            MediaObject root = GameEngine.getRoot();
            if (mode == 3) {
                GameEngine.mapKey(11, 3, root);
                GameEngine.mapKey(13, 4, root);
                GameEngine.mapKey(9, 1, root);
                GameEngine.mapKey(15, 2, root);
                GameEngine.mapKey(12, 5, root);
                GameEngine.mapKey(20, 5, root);
            } else if (mode == 2) {
                GameEngine.mapKey(9, 9, root);
                GameEngine.mapKey(11, 11, root);
                GameEngine.mapKey(12, 12, root);
                GameEngine.mapKey(13, 13, root);
                GameEngine.mapKey(15, 15, root);
                GameEngine.mapKey(20, 0, root);
            } else if (mode == 1) {
                GameEngine.mapKey(7, 7, root);
                GameEngine.mapKey(8, 8, root);
                GameEngine.mapKey(9, 9, root);
                GameEngine.mapKey(10, 10, root);
                GameEngine.mapKey(11, 11, root);
                GameEngine.mapKey(12, 12, root);
                GameEngine.mapKey(13, 13, root);
                GameEngine.mapKey(14, 14, root);
                GameEngine.mapKey(15, 15, root);
                GameEngine.mapKey(16, 16, root);
            }
            // Mode 4 maps keys 24 and 25 to 0. Every other mode maps them to 5 and 6.
            if (mode == 4) {
                GameEngine.mapKey(24, 0, root);
                GameEngine.mapKey(25, 0, root);
            } else {
                GameEngine.mapKey(24, 5, root);
                GameEngine.mapKey(25, 6, root);
            }
        }
        return previous;
    }

    /**
     * Does nothing when the state is unchanged. Otherwise slots[1] is freed before it is replaced,
     * and slots 0 and 2 are dropped.
     */
    public static void setState(byte state, MediaObject node) {
        if (((byte) node.status) != state) {
            if (node.slots[0] != null) {
                node.slots[0] = null;
            }
            if (node.slots[2] != null) {
                node.slots[2] = null;
            }
            if (node.slots[1] != null) {
                GameEngine.release((MediaObject) node.slots[1]);
                node.slots[1] = null;
            }
            node.status = state;
            // State 0 sets height to -1. Any state other than 0 or 1 leaves slots[1] null.
            if (state == 0) {
                node.height = -1;
                node.slots[1] = createNode(1867833);
            } else if (state == 1) {
                int i = 93;
                // A byte flag from 0 to 7 picks the node code. Any other value falls back to 93.
                switch (getByteFlag((MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[1])) {
                    case 0:
                        i = 524304;
                        break;
                    case 1:
                        i = 557073;
                        break;
                    case 2:
                        i = 589842;
                        break;
                    case 3:
                        i = 622611;
                        break;
                    case 4:
                        i = 655380;
                        break;
                    case 5:
                        i = 688149;
                        break;
                    case 6:
                        i = 720918;
                        break;
                    case 7:
                        i = 753687;
                        break;
                    default:
                        i = 93;
                        break;
                }
                node.slots[1] = createNode(i);
            }
        }
    }

    /**
     * Elapsed time is added only while value 4 is 0. The running total in slots[6] is capped at
     * 344619000.
     */
    public static void tick(int i, int delta, MediaObject node) {
        byte typeCode = typeCode((MediaObject) node.slots[7]);
        // Type 2 skips all timing and only advances.
        if (typeCode != 2) {
            if (GameEngine.getValue(4, node) == 0) {
                GameEngine.setField(18, GameEngine.getValue(18, node) + delta, node);
                MediaObject totals = (MediaObject) node.slots[6];
                GameEngine.setField(6, delta + GameEngine.getValue(6, totals), totals);
                if (GameEngine.getValue(6, totals) > 344619000) {
                    GameEngine.setField(6, 344619000, totals);
                }
            }
            // The cap comes after the totals, so they count the full delta while advance never
            // steps more than 125 at once.
            if (delta > 125) {
                delta = 125;
            }
            // Fires once when value 18 reaches a nonzero limit in value 23. Setting extent to 1
            // blocks a repeat.
            if (GameEngine.getValue(23, node) != 0 && node.extent == 0 && GameEngine.getValue(18, node) >= GameEngine.getValue(23, node)) {
                node.extent = 1;
                // Types 5, 6 and 8 mark the limit as reached but raise no event and leave value 4
                // as it is.
                if (typeCode != 5 && typeCode != 6 && typeCode != 8) {
                    GameEngine.setField(4, 6, node);
                    GameEngine.postMessage((byte) 10, node);
                }
            }
            // For types 4 and 5, flag 20 moves from slots[3] to slots[4].
            if ((typeCode == 4 || typeCode == 5) && isEdgeNode((byte) 20, (MediaObject) node.slots[3])) {
                GameEngine.clearFlag((byte) 20, (MediaObject) node.slots[3]);
                GameEngine.setFlag((byte) 20, (MediaObject) node.slots[4]);
            }
        }
        GameEngine.advance(i, delta, (MediaObject) node.slots[7]);
    }

    /**
     * A code goes through handleKey, then handleCommand, then the option keys or handleMenuCommand.
     * Each stage runs only if the one before did not handle it.
     */
    private static boolean handleKey(int n, MediaObject node) {
        boolean handled = true;
        MediaObject first = (MediaObject) node.slots[0];
        switch (n) {
            case -45:
                MediaObject parent = getParent(first);
                if (parent != null) {
                    GameEngine.activate(parent);
                }
                break;
            // -46 is consumed with no action, so it never reaches handleCommand.
            case -46:
                break;
            default:
                handled = false;
                break;
        }
        if (!handled) {
            if (node.type == 146) {
                handled = handleCommand(n, node);
            } else {
                handled = handleCommand(n, node);
            }
        }
        if (!handled) {
            if (node.type == 146) {
                handled = handleMenuCommand(n, node);
            } else {
                MediaObject options = (MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[10];
                handled = true;
                switch (n) {
                    case 6:
                        setShortSlot(2, (short) 2, options);
                        break;
                    case 7:
                        setShortSlot(2, (short) 1, options);
                        break;
                    case 8:
                        setShortSlot(2, (short) 0, options);
                        break;
                    case 9:
                        options.extent = 0;
                        break;
                    case 10:
                        options.extent = 1;
                        break;
                    default:
                        handled = handleMenuCommand(n, node);
                        break;
                }
            }
        }
        return handled;
    }

    static void initBuffers(MediaObject node) {
        // slots[7] is built only once and sized to the root's bounds. Its slots[5] points back to
        // this node.
        if (node.slots[7] == null) {
            MediaObject root = GameEngine.getRoot();
            node.slots[7] = new MediaObject(158);
            ((MediaObject) node.slots[7]).slots[5] = node;
            setBounds(GameEngine.getLeft(root), GameEngine.getTop(root), GameEngine.getWidth(root), getViewHeight(root), (MediaObject) node.slots[7]);
            dispatch(node);
        }
        // Slots 6 and 5 are wired from slots[4] only when slots[8] is present.
        if (node.slots[8] != null) {
            ((MediaObject) node.slots[6]).slots[0] = (MediaObject) getObject(1, (MediaObject) node.slots[4]);
            ((MediaObject) node.slots[5]).slots[0] = (MediaObject) getObject(2, (MediaObject) node.slots[4]);
            setParent((MediaObject) node.slots[7], (MediaObject) node.slots[8]);
        }
    }

    /**
     * When int 1 is positive, this scrolls the view to show the target. Short 4 picks the vertical
     * axis over the horizontal, and a nonzero short 5 asks for centering.
     */
    public static void layoutChildren(MediaObject node) {
        if (getOtherIntAt(1, node) > 0) {
            MediaObject target = findTarget(node);
            MediaObject container = GameEngine.getContainer(node);
            MediaObject view = (MediaObject) node.slots[9];
            boolean overflow = false;
            if (getShortAt(4, node) != 0) {
                if (GameEngine.getBottom(container) - GameEngine.getTop(target) > getViewHeight(view)) {
                    overflow = true;
                }
            } else if (getBottom(container) - GameEngine.getLeft(target) > GameEngine.getWidth(view)) {
                overflow = true;
            }
            short offsetX = getShortAt(2, view);
            short offsetY = getShortAt(3, view);
            // Content larger than the view cannot be centered, so it is aligned to the target's
            // start instead.
            if (getShortAt(5, node) == 0 || overflow) {
                if (getShortAt(4, node) != 0) {
                    offsetY = GameEngine.getTop(target);
                } else {
                    offsetX = GameEngine.getLeft(target);
                }
            } else if (getShortAt(4, node) != 0) {
                // Centering offset is -(view size + target start - container end) / 2. A view of
                // 100 with target at 0 and container end 60 gives -20, which leaves 20 free on
                // each side.
                offsetY = (short) (-((getViewHeight(view) + GameEngine.getTop(target)) - GameEngine.getBottom(container)) / 2);
            } else {
                offsetX = (short) (-((GameEngine.getWidth(view) + GameEngine.getLeft(target)) - getBottom(container)) / 2);
            }
            setShortValue(2, offsetX, view);
            setShortValue(3, offsetY, view);
            invalidate(view);
        }
        updateSelection(node);
        GameLogic.invalidate(node);
    }

    public static void initFrom(MediaObject source, MediaObject target) {
        copyState(source, target);
        target.slots[7] = (MediaObject) GameEngine.readObject((byte) 9, true, false, source);
        target.slots[8] = (MediaObject) GameEngine.readObject((byte) 9, true, false, source);
        target.slots[9] = (MediaObject) GameEngine.readObject((byte) 5, true, false, source);
        setShortValue(4, (short) (GameEngine.readBoolean(source) ? 1 : 0), target);
        setShortValue(5, (short) (GameEngine.readBoolean(source) ? 1 : 0), target);
        // The two reads are taken from source in this order, first into int 1 and then into int 0.
        setIntAt(1, readInt(source), target);
        setIntAt(0, readInt(source), target);
        target.slots[6] = new MediaObject[getOtherIntAt(0, target)];
        // The array has getOtherIntAt(0) entries but is filled up to getOtherIntAt(1). The second
        // value must not exceed the first.
        for (int i = 0; i < getOtherIntAt(1, target); i++) {
            ((MediaObject[]) target.slots[6])[i] = (MediaObject) GameEngine.readObject((byte) -57, true, false, source);
        }
        layoutChildren(target);
    }

    public static void linkSlots(MediaObject node) {
        MediaObject source = (MediaObject) node.slots[4];
        node.slots[8] = (MediaObject) getObject(0, source);
        setIndex(3, source);
        if (node.slots[2] != null) {
            dispatch((MediaObject) node.slots[2]);
        }
        MediaObject holder = (MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[1];
        if (holder.slots[1] != null) {
            holder.slots[0] = (MediaObject) getObject(0, (MediaObject) ((MediaObject) holder.slots[1]).slots[1]);
            holder.slots[2] = (MediaObject) getObject(1, (MediaObject) ((MediaObject) holder.slots[1]).slots[1]);
        }
    }

    /**
     * Draws the region of the image that starts at (srcX, srcY) with its top-left at (x, y) plus
     * the node's offsets. When status is 0, that rectangle is first cut down to the node's bounds.
     */
    public static void drawClipped(Picture resource, short x, short y, short srcX, short srcY, short width, short height, MediaObject node) {
        short baseX = (short) (x + GameEngine.readValue(1, node));
        short baseY = (short) (y + GameEngine.readValue(2, node));
        short clipX = baseX;
        short clipY = baseY;
        short clipWidth = width;
        short clipHeight = height;
        // Bounds are the rectangle from (top, left) with width from short 0 and height from
        // extent. Right and bottom are kept as int so the sums cannot wrap before the compare.
        if (node.status == 0) {
            short boundX = node.top;
            short boundY = node.left;
            int boundRight = boundX + GameEngine.readValue(0, node);
            int boundBottom = boundY + node.extent;
            int right = baseX + width;
            int bottom = baseY + height;
            if (boundX > baseX) {
                clipX = boundX;
            }
            if (boundY > baseY) {
                clipY = boundY;
            }
            if (boundRight < right) {
                right = boundRight;
            }
            if (boundBottom < bottom) {
                bottom = boundBottom;
            }
            clipWidth = (short) (right - clipX);
            clipHeight = (short) (bottom - clipY);
        }
        // An empty intersection, such as a rectangle wholly outside the bounds, draws nothing. In
        // drawImage the x argument reduces to baseX - srcX, so with baseX 10 and srcX 32 the image
        // lands at -22 and its column 32 falls at x 10. The clip hides the rest. Anchor 20 is
        // TOP|LEFT.
        if (clipWidth > 0 && clipHeight > 0) {
            Image image = ((Picture) resource).image;
            setClip((int) clipX, (int) clipY, (int) clipWidth, (int) clipHeight, node);
            ((Graphics) node.slots[9]).drawImage(image, clipX - (srcX + (clipX - baseX)), clipY - (srcY + (clipY - baseY)), 20);
        }
    }

    /**
     * slots[10] maps an index to a slot, and slots[9] maps a slot to the id that holds it. Id 0
     * marks an empty slot, so it is refused. Any other id returns true.
     */
    public static boolean setSlot(int id, boolean release, MediaObject node) {
        if (id == 0) {
            return false;
        }
        int index = resolveIndex(id, node);
        short slot = ((short[]) node.slots[10])[index];
        short current = ((short[]) node.slots[9])[slot];
        MediaObject listener = (MediaObject) node.slots[6];
        if (release) {
            // Only the current holder can release a slot. When short 6 is set, a release by
            // another id evicts the holder instead.
            if (current == id) {
                ((short[]) node.slots[9])[slot] = 0;
                if (getOtherIntAt(1, node) == id) {
                    setIntAt(1, 0, node);
                }
                propagate(listener, -121, index, listener);
            } else if (getShortAt(6, node) != 0) {
                setSlot(current, true, node);
            }
        } else if (current == 0) {
            ((short[]) node.slots[9])[slot] = (short) id;
            setIntAt(1, id, node);
            // The -119 notice is sent only if the -120 handler left the same listener in slots[6].
            setIntAt(0, Integer.MAX_VALUE, node);
            propagate(listener, -120, index, listener);
            if (((MediaObject) node.slots[6]) == listener) {
                propagate(listener, -119, index, listener);
            }
        } else if (slot == 0 || resolveIndex(current, node) != index) {
            setSlot(current, true, node);
            if (getShortAt(6, node) == 0) {
                setSlot(id, false, node);
            }
        }
        return true;
    }

    /**
     * Type 131 builds a sprite by the kind of slots[0], from 0 to 13. Other types return slots[24]
     * as it is.
     */
    public static MediaObject createSprite(MediaObject node) {
        MediaObject result;
        if (node.type != 131) {
            result = (MediaObject) node.slots[24];
        } else {
            MediaObject sprite = null;
            int kind = GameEngine.getKind((MediaObject) node.slots[0]);
            int level = GameEngine.getLevel((MediaObject) node.slots[0]);
            switch (kind) {
                case 0:
                    sprite = new MediaObject(75);
                    break;
                case 1:
                    sprite = new MediaObject(124);
                    break;
                case 2:
                    sprite = new MediaObject(27);
                    break;
                case 3:
                    sprite = new MediaObject(39);
                    break;
                case 4:
                    sprite = new MediaObject(20);
                    break;
                case 5:
                    sprite = new MediaObject(78);
                    break;
                case 6:
                    sprite = new MediaObject(8);
                    break;
                case 7:
                    sprite = new MediaObject(135);
                    break;
                case 8:
                    sprite = new MediaObject(127);
                    break;
                case 9:
                    sprite = new MediaObject(183);
                    break;
                case 10:
                    sprite = new MediaObject(26);
                    break;
                case 11:
                    sprite = new MediaObject(118);
                    break;
                case 12:
                    sprite = new MediaObject(122);
                    break;
                case 13:
                    sprite = new MediaObject(37);
                    break;
            }
            GameEngine.setField(2, level, sprite);
            attachChild2(sprite, node);
            result = sprite;
        }
        return result;
    }

    /**
     * Adds the node's on-screen rectangle to the dirty region. It does so only if every owner up
     * the chain is visible and the chain reaches the root.
     */
    public static void invalidate(MediaObject node) {
        MediaObject region = GameEngine.dirtyRegion;
        short left = GameEngine.getLeft(node);
        short top = GameEngine.getTop(node);
        short width = GameEngine.getWidth(node);
        short height = getViewHeight(node);
        MediaObject owner = GameEngine.getOwner(node);
        if (owner != null) {
            MediaObject last = node;
            short offsetX = 0;
            short offsetY = 0;
            for (; owner != null; owner = GameEngine.getOwner(owner)) {
                if (!GameEngine.isVisible(owner)) {
                    return;
                }
                // Each owner adds its position and subtracts its scroll offsets (shorts 2 and 3).
                // The sum turns the node's local coordinates into screen coordinates.
                offsetX = (short) (offsetX + GameEngine.getLeft(owner) - getShortAt(2, owner));
                offsetY = (short) (offsetY + GameEngine.getTop(owner) - getShortAt(3, owner));
                last = owner;
            }
            // only a chain that ends at the root is on screen
            if (GameEngine.getRoot() != last) {
                // A detached subtree has no screen position, so it marks nothing dirty.
                return;
            }
            short clipX = (short) (left + offsetX);
            short clipY = (short) (top + offsetY);
            // The rectangle is then cut to the visible area of the direct owner only.
            short ownerX = (short) (offsetX + getShortAt(2, GameEngine.getOwner(node)));
            short ownerY = (short) (offsetY + getShortAt(3, GameEngine.getOwner(node)));
            int ownerRight = ownerX + GameEngine.getWidth(GameEngine.getOwner(node));
            int right = clipX + width;
            int ownerBottom = ownerY + getViewHeight(GameEngine.getOwner(node));
            int bottom = clipY + height;
            if (ownerX > clipX) {
                clipX = ownerX;
            }
            if (ownerY > clipY) {
                clipY = ownerY;
            }
            if (ownerRight < right) {
                right = ownerRight;
            }
            if (ownerBottom < bottom) {
                bottom = ownerBottom;
            }
            packRectangle(clipX, clipY, (short) (right - clipX), (short) (bottom - clipY), region);
            return;
        }
        // A node without an owner is drawn only when it is the root itself.
        if (node == GameEngine.getRoot()) {
            packRectangle(left, top, width, height, region);
        }
    }

    /**
     * Fills slots[28] with count cumulative points that split total evenly: each entry is
     * step*(i+1) rounded to the nearest integer. For total 10 and count 4 the step is 2.5 and the
     * entries are 3, 5, 8, 10. count must be at least 1, or the division throws.
     */
    private static void buildCurve(int total, int count, MediaObject node) {
        node.slots[28] = new int[count];
        // The step is in 16.16 fixed point, computed in long so the shift does not overflow. The
        // int products inside the loop stay in range only while total is below 32768 in magnitude.
        int step = (int) ((((long) total) << 16) / ((long) count));
        // The last entry is set to total itself after the loop, so rounding never leaves the curve
        // short of its end.
        for (int i = 0; i < count - 1; i++) {
            // rounded 16.16 step, sign-extended to 16 bits
            ((int[]) node.slots[28])[i] = ((step * (i + 1) + 32768) >> 16 << 16) >> 16;
        }
        ((int[]) node.slots[28])[count - 1] = total;
    }

    /**
     * slots[24] must be non-null here. slots[29] is detached only when slots[30] is set.
     */
    public static void release(MediaObject node) {
        resetLayout((MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[15]);
        ((MediaObject) node.slots[24]).dispose();
        if (node.slots[11] != null) {
            GameEngine.unload((MediaObject) node.slots[11]);
        }
        if (node.slots[14] != null) {
            GameEngine.unload((MediaObject) node.slots[14]);
        }
        if (node.slots[12] != null) {
            GameEngine.unload((MediaObject) node.slots[12]);
        }
        if (node.slots[30] != null) {
            setParent(null, (MediaObject) node.slots[30]);
            setParent(null, (MediaObject) node.slots[29]);
        }
        node.slots[11] = null;
        node.slots[14] = null;
    }

    public static void computeScrollOffset(short[] out, MediaObject target, boolean useView,
            MediaObject viewport) {
        // Sum the offsets along the owner chain.
        MediaObject cur;
        int sx = 0, sy = 0;
        for (cur = GameEngine.getOwner(target); cur != null && cur != viewport; cur = GameEngine.getOwner(cur)) {
            sx += GameEngine.getLeft(cur) - getShortAt(2, cur);
            sy += GameEngine.getTop(cur) - getShortAt(3, cur);
        }
        // The chain hit the top without meeting viewport, so target is not inside it; report no
        // scroll.
        if (cur == null) {
            out[0] = 0;
            out[1] = 0;
            return;
        }
        // Target edges relative to the viewport's visible area. xMin < 0 means it sticks out
        // before the start; xMax > 0 means it sticks out past the end.
        int xMin = sx + GameEngine.getLeft(target) - getShortAt(2, viewport);
        int yMin = sy + GameEngine.getTop(target) - getShortAt(3, viewport);

        int xMax = xMin + GameEngine.getWidth(target) - viewport.left;
        int yMax = yMin + getViewHeight(target) - viewport.height;

        boolean xOverflow = GameEngine.getWidth(target) > viewport.left;
        boolean yOverflow = getViewHeight(target) > viewport.height;

        int tx, ty;
        // A target larger than the viewport cannot fit, so it aligns to its end when useView is
        // set, else to its start.
        if (xOverflow) {
            tx = useView ? xMax : xMin;
        } else {
            // Result is 0 when the target already lies fully inside. Both edges cannot be out at
            // once here, since xMax ≤ xMin when the target fits.
            tx = 0;
            if (xMin < 0)
                tx = xMin;
            if (xMax > 0)
                tx = xMax;
        }

        if (yOverflow) {
            ty = useView ? yMax : yMin;
        } else {
            ty = 0;
            if (yMin < 0)
                ty = yMin;
            if (yMax > 0)
                ty = yMax;
        }

        // Results are truncated to short.
        out[0] = (short) tx;
        out[1] = (short) ty;
    }

    private static void refreshDisplay(boolean eraseMode, MediaObject elimCtx) {
        // Only a fall of more than two rows reaches this branch (counter 22 is rows × 8); shorter
        // falls go to applyEffect.
        if (GameEngine.getCounter(22, elimCtx) > 16) {
            MediaObject rows = (MediaObject) elimCtx.slots[3];
            if (!isSlotOccupied((byte) 19, rows)) {
                if (eraseMode) {
                    GameEngine.captureOffset((short[]) elimCtx.slots[32], (MediaObject) elimCtx.slots[8],
                            (MediaObject) elimCtx.slots[4]);
                }
                Piece marker = (Piece) elimCtx.slots[10];
                GameEngine.renderPiece(marker, 40, (short[]) elimCtx.slots[30],
                        (short[]) elimCtx.slots[31], (MediaObject) elimCtx.slots[4]);
                GameEngine.setIntAt(0, 300, ((MediaObject[]) rows.slots[0])[19]);
                // Flag 19 is set after the marker is drawn, so later calls skip the render until
                // something clears it.
                setValue((byte) 19, rows);
                return;
            }
        } else {
            applyEffect(elimCtx);
        }
    }

    public static void handleKeyAction(MediaObject ctx) {
        switch (ctx.type) {
            case 0x2F:
                GameEngine.setVisible(false, (MediaObject) ctx.slots[12]);
                break;
            case 0xB4:
                GameEngine.setVisible(false, (MediaObject) ctx.slots[12]);
                if (hasNeighbor((byte) 3, (MediaObject) ctx.slots[1]))
                    GameEngine.clearFlag((byte) 3, (MediaObject) ctx.slots[1]);
                break;
            case 0x37:
            case 0xB0:
            case 0x6A:
                GameEngine.setVisible(false, (MediaObject) ctx.slots[12]);
                break;
            case 0x6B:
                break;
            // 0xA2 and any unlisted type hide slot 11 instead of 12; 0x6B hides nothing.
            case 0xA2:
            default:
                GameEngine.setVisible(false, (MediaObject) ctx.slots[11]);
                break;
        }
    }

    private static void arrangeChildren(MediaObject ctx, int sideLen, int axis) {
        MediaObject sibB = nodeAt(0, ctx);
        MediaObject group = nodeAt(1, ctx);
        MediaObject first = nodeAt(0, group);
        MediaObject last = nodeAt(1, group);

        short parentW = GameEngine.getWidth(ctx);
        short parentH = getViewHeight(ctx);
        int listH = parentH;
        short firstVal = getViewHeight(group);

        // Slots 7, 8 and 9 are read by updateSelection: 7 and 8 are shown or hidden, 9 is the
        // viewport.
        ctx.slots[7] = last;
        ctx.slots[8] = first;
        ctx.slots[9] = sibB;

        int itemCount = getOtherIntAt(1, ctx);
        short itemSize = getViewHeight(GameEngine.getChild(0, ctx));
        int step = itemSize + sideLen;

        // Example: 6 items of 15 with gaps of 5 need 115 > parentH 100; with firstVal 20 the step
        // is 20 and listH becomes 80 / 20 * 20 = 80, and group moves to y 80.
        if (itemCount * itemSize + (itemCount - 1) * sideLen > parentH) {
            // Round the visible height down to whole items.
            listH = (parentH - firstVal) / step * step;
            moveNode(GameEngine.getLeft(group), (short) (parentH - firstVal), group);
        }

        GameEngine.setSize(parentW, (short) listH, sibB);

        int offset = 0;
        for (int i = 0; i < itemCount; i++) {
            MediaObject child = GameEngine.getChild(i, ctx);
            // Children whose short 4 is 0 are skipped and take no space; every placed child uses
            // the first child's height for the stride.
            if (getShortAt(4, child) == 0)
                continue;
            moveNode((short) 0, (short) offset, child);
            setParent(sibB, child);
            offset += step;
        }
        updateSelection(ctx);
        GameEngine.selectIndex(axis, false, ctx);
    }

    public static void addSlot(byte animState, int condCode, int handlerId, MediaObject target) {
        // Picks the first empty entry among the first ten handler slots.
        int freeSlot = 0;
        while (freeSlot < 10 && ((MediaObject[]) target.slots[3])[freeSlot] != null)
            freeSlot++;

        GameEngine.setIntAt(4, getIntAt(4, target) + 1, target);

        MediaObject handler = new MediaObject(handlerId, 68);
        ((MediaObject[]) target.slots[3])[freeSlot] = handler;

        MediaObject varNode = (MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[0];
        MediaObject valNode = ((MediaObject[]) target.slots[3])[freeSlot];

        MediaObject condObj = new MediaObject(34);
        condObj.slots[1] = valNode;
        GameEngine.setIntAt(0, condCode, condObj);

        ((MediaObject[]) varNode.slots[0])[animState] = condObj;
        ((int[]) target.slots[6])[animState] = freeSlot;
    }

    private static void updateSelection(MediaObject listRoot) {
        // Slot 7 is set by arrangeChildren; without it there is nothing to toggle.
        if (listRoot.slots[7] == null)
            return;

        boolean enabled = false;
        int cnt = getOtherIntAt(1, listRoot);
        if (cnt > 0) {
            short[] pos = new short[2];

            MediaObject ref1 = (MediaObject) listRoot.slots[9];
            computeScrollOffset(pos, findTarget(listRoot),
                    false, ref1);
            boolean tl = (pos[0] == 0);
            boolean tr = (pos[1] == 0);

            ref1 = (MediaObject) listRoot.slots[9];
            computeScrollOffset(pos, GameEngine.findEndTarget(listRoot),
                    true, ref1);
            boolean bl = (pos[0] == 0);
            boolean br = (pos[1] == 0);

            // Indicators show unless both the first item (start-aligned) and the last item
            // (end-aligned) need no scroll on either axis; an empty list hides them.
            enabled = !(tl && tr && bl && br);
        }

        GameEngine.setVisible(enabled, (MediaObject) listRoot.slots[7]);
        GameEngine.setVisible(enabled, (MediaObject) listRoot.slots[8]);
    }

    public static void lightStars(MediaObject ctx) {
        MediaObject owner = (MediaObject) ctx.slots[2];
        Picture drawCtx = (Picture) getObject(0, owner);

        // A non-zero status selects object 2 as the payload, else object 1.
        byte[] payload = (ctx.status != 0) ? (byte[]) getObject(2, owner)
                : (byte[]) getObject(1, owner);

        drawCtx.setPalette(payload);

        // The first getIntAt(0, ctx) cells of objects 6–10 get state 1, the rest 0.
        for (int i = 0; i < getIntAt(0, ctx); i++) {
            Cell cell = (Cell) getObject(6 + i, owner);
            stepAnimation(1, cell);
        }
        for (int i = getIntAt(0, ctx); i < 5; i++) {
            Cell cell = (Cell) getObject(6 + i, owner);
            stepAnimation(0, cell);
        }
    }

    public static boolean canPlacePiece(int dx, int dy, Piece piece) {
        // An empty block list is never placeable.
        ListNode head = GameEngine.firstNode(piece.head);
        if (head == null)
            return false;

        while (head != null) {
            ListNode cellNode = head;
            int bottomRow = GameEngine.getBottomRow((MediaObject) head.owner.slots[5]);
            // For dy == -1 the row bound is fixed at 19 instead of the board's bottom row.
            if (dy == -1) {
                bottomRow = 19;
            }
            int colDiff = head.x + dx;
            int rowDiff = head.y + dy;

            boolean colMiss = (colDiff != getDelay((MediaObject) cellNode.owner.slots[5])) &&
                    (colDiff != getOffset((MediaObject) cellNode.owner.slots[5]));
            boolean rowMiss = (rowDiff != bottomRow);

            // A move is a collision candidate when it reaches either column bound sideways, the
            // bottom row downward, or a flagged cell; only rows below 40 are tested for flags.
            boolean blocked = ((dx != 0) && !colMiss)
                    || ((dy != 0) && !rowMiss)
                    || ((rowDiff < 40) && childHasBit(colDiff, rowDiff,
                            cellNode.owner));

            // A candidate only rejects the move when isCellBlocked also reports it for this block.
            if (blocked && GameEngine.isCellBlocked(cellNode.sides, dx, dy, piece))
                return false;

            head = head.next;
        }
        return true;
    }

    public static void removeSlot(MediaObject listRoot, int idx) {
        GameEngine.setVisible(false, ((MediaObject[]) listRoot.slots[6])[idx]);

        int cnt = getOtherIntAt(1, listRoot);
        int slotW = getViewHeight(((MediaObject[]) listRoot.slots[6])[idx]);

        // Shifts later entries down one place and repositions them using the removed item's
        // height; the last old entry stays in the array beyond the new count.
        for (int i = idx; i < cnt - 1; i++) {
            ((MediaObject[]) listRoot.slots[6])[i] = ((MediaObject[]) listRoot.slots[6])[i
                    + 1];
            moveNode((short) 0, (short) (i * slotW),
                    ((MediaObject[]) listRoot.slots[6])[i]);
        }
        GameEngine.setItemCount(cnt - 1, listRoot);
        updateSelection(listRoot);
        GameLogic.invalidate(listRoot);
    }

    public static void setParent(MediaObject parent, MediaObject target) {
        switch (target.type) {
            case 0x04:
            case 0x0F:
            case 0x21:
            case 0x2B:
            case 0x4C:
            case 0x51:
            case 0x60:
            case 0x61:
            case 0x64:
            case 0x65:
            case 0x67:
            case 0x91:
            case 0x93:
            case 0x9E:
                // These types hold their parent directly in slot 1.
                MediaObject oldRef = (MediaObject) target.slots[1];
                // Detach from the old parent before relinking; refreshIfRoot runs before detach and
                // after attach so it sees the attached state both times.
                if (oldRef != null) {
                    refreshIfRoot(false, target);
                    GameEngine.unlink(target, oldRef);
                }
                target.slots[1] = parent;
                if (parent != null) {
                    GameEngine.attach(target, parent);
                    refreshIfRoot(true, target);
                }
                break;

            // Wrapper types forward to the element they hold; 0x81 and the default case forward
            // only when that element exists.
            case 0x2F:
                setParent(parent, (MediaObject) target.slots[7]);
                break;

            case 0x37:
                setParent(parent, (MediaObject) target.slots[7]);
                break;

            case 0x45:
                setParent(parent, (MediaObject) target.slots[4]);
                break;

            case 0x6A:
                setParent(parent, (MediaObject) target.slots[7]);
                break;

            case 0x6B:
                setParent(parent, (MediaObject) target.slots[7]);
                break;

            case 0x81:
                if (target.slots[0] != null)
                    setParent(parent, (MediaObject) target.slots[0]);
                break;

            case 0x86:
                setParent(parent, (MediaObject) target.slots[3]);
                break;

            case 0xA2:
                setParent(parent, (MediaObject) target.slots[7]);
                break;

            case 0xB0:
                setParent(parent, (MediaObject) target.slots[7]);
                break;

            case 0xB2:
                setParent(parent, (MediaObject) target.slots[7]);
                break;

            case 0xB4:
                setParent(parent, (MediaObject) target.slots[7]);
                break;

            default:
                if (target.slots[7] != null)
                    setParent(parent, (MediaObject) target.slots[7]);
                break;
        }
    }

    public static void drawText(MediaObject graphics, Buffer text, short curX, short curY, int startIdx,
            int maxLen, MediaObject font) {
        MediaObject gc = (MediaObject) font.slots[1];
        FrameTable metrics = (FrameTable) font.slots[0];

        if (maxLen == 0)
            return;

        // A negative maxLen draws to the end of the text; 0 already returned above.
        int count = maxLen < 0 ? (byteLength(text.data) - startIdx) : maxLen;

        boolean firstChar = true;
        int pos = startIdx;
        do {
            byte ch = sanitizeChar(text.data[pos++], gc);
            // Characters normalised to 0 or without a glyph (0xFF) are skipped but still count
            // toward maxLen.
            if (ch != 0) {
                int gi = findGlyphIndex(ch, gc);
                if (gi != 0xFF) {
                    // Each glyph has 8 shorts: index 4 is the bearing, 6 the advance, 7 is passed
                    // to drawGlyph.
                    int gBase = (gi << 3);
                    short adv = metrics.data[gBase + 6];
                    short bearingX = metrics.data[gBase + 4];
                    // Only the first drawn glyph shifts left by its bearing. Example: curX 10,
                    // bearing 2, advance 6 draws at 8 and the next pen is 16.
                    short dx = firstChar ? (short) (curX - bearingX) : curX;

                    GameEngine.drawClipped(gi, graphics, dx, curY, adv,
                            metrics.data[gBase + 7], false, false, metrics);

                    curX = (short) (dx + adv + bearingX);
                    firstChar = false;
                }
            }
        } while (--count > 0);
    }

    public static void loadList(MediaObject reader, MediaObject target) {
        // Read order must match the writer: int 2, a boolean into height, int 1, the item count,
        // then that many objects.
        GameEngine.setIntAt(2, readInt(reader), target);
        target.height = (short) (GameEngine.readBoolean(reader) ? 1 : 0);

        GameEngine.setIntAt(1, readInt(reader), target);
        Vector list = (Vector) target.slots[1];
        int count = readInt(reader);

        list.removeAllElements();
        list.ensureCapacity(count);
        for (int i = 0; i < count; i++) {
            list.addElement((MediaObject) GameEngine.readObject((byte) -1, true, false, reader));
        }
        target.status = 0;
    }

    public static int readInt(MediaObject source) {
        switch (source.type) {
            case 0xAC:
                return readInt((MediaObject) source.slots[2]);

            case 0x1C: {
                short hi = GameEngine.readShort(source);
                short lo = GameEngine.readShort(source);
                // The low half is masked so its sign bit does not spread: hi 0x0001 and lo
                // (short)0xFFFF give 0x0001FFFF, not -1.
                return (hi << 16) | (lo & 0xFFFF);
            }

            case 0xB5: {
                byte[] buf = (byte[]) source.slots[1];
                int pos = getIntAt(1, source);
                // Big-endian read at the cursor in int 1, which then moves 4 bytes on.
                int val = ((buf[pos] & 0xFF) << 24) |
                        ((buf[pos + 1] & 0xFF) << 16) |
                        ((buf[pos + 2] & 0xFF) << 8) |
                        (buf[pos + 3] & 0xFF);
                GameEngine.setIntAt(1, getIntAt(1, source) + 4, source);
                return val;
            }

            default: {
                byte[] buf = (byte[]) source.slots[1];
                GameEngine.readBytes(buf, 0, 4, source);
                return ((buf[0] & 0xFF) << 24)
                        | ((buf[1] & 0xFF) << 16)
                        | ((buf[2] & 0xFF) << 8)
                        | (buf[3] & 0xFF);
            }
        }
    }

    public static void clearSubtree(int col, MediaObject ctx) {
        int slot = GameEngine.extractBits(col, 0x7FFF, 0);
        int entry = ((int[]) ctx.slots[2])[slot];
        short limit = GameEngine.currentStamp();
        boolean selective = false;

        // Selective only for marked columns whose entry differs from (current stamp, flag 0) above
        // the low 16 bits.
        if (GameEngine.isMarked(col, ctx)) {
            selective = GameEngine.setBits(GameEngine.setBits(0, limit, 0xFF0000, 16), 0, 0xFF000000,
                    24) != (entry & ~0xFFFF);
        }

        int[] buf = new int[10];
        int count = encodeCells(col, buf, limit, ctx);
        // Encoded cells are cleared depth-first; buf is only reused for the refresh pass after
        // every recursive call has returned.
        for (int i = 0; i < count; i++) {
            clearSubtree(buf[i], ctx);
        }

        if (selective) {
            count = encodeCells(col, buf, (short) (GameEngine.extractBits(entry, 0xFF0000,
                    16)), ctx);
            for (int i = 0; i < count; i++) {
                GameEngine.refreshEntry(buf[i], ctx);
            }
        }

        // Entry layout: low 16 bits a counter, bits 16–23 a stamp, bits 24–31 a flag. This bumps
        // the counter, stores the current stamp and zeroes the flag byte.
        int updated = GameEngine.setBits(GameEngine.setBits(GameEngine.addBits(entry, 1, 0xFFFF, 0), limit,
                0xFF0000, 16), 0, 0xFF000000, 24);
        ((int[]) ctx.slots[2])[slot] = updated;
    }

    public static byte readByte(MediaObject s) {
        switch (s.type) {
            case 0xAC:
                return readByte((MediaObject) s.slots[2]);

            case 0x1C: {
                byte[] buf = (byte[]) s.slots[1];
                int pos = getIntAt(1, s);
                GameEngine.setIntAt(1, pos + 1, s);
                return buf[pos];
            }

            default:
                // When the bytes read (int 2) reach the chunk length (int 4), the stream is closed
                // and the next chunk, int 0 + 1, is opened.
                if (getIntAt(2, s) >= getIntAt(4, s)) {
                    GameEngine.closeStream(s);
                    GameEngine.setIntAt(0, getIntAt(0, s) + 1, s);
                    GameEngine.openChunk(getIntAt(0, s), s);
                }
        }

        // Read from the stream.
        byte[] tmp = (byte[]) s.slots[1];
        try {
            int n;
            // A read of 0 bytes is retried; only -1 ends the loop.
            do {
                n = ((InputStream) s.slots[3]).read(tmp, 0, 1);
                if (n >= 1)
                    break;
            } while (n >= 0);
            if (n < 1)
                throw new IOException();
        } catch (Exception ex) {
        }

        GameEngine.setIntAt(2, getIntAt(2, s) + 1, s);
        return tmp[0];
    }

    public static void insertSlot(MediaObject listRoot, MediaObject node, int idx) {
        GameEngine.setVisible(true, node);

        int cnt = getOtherIntAt(1, listRoot);
        // The count is raised before updateSelection, which reads it.
        GameEngine.setItemCount(cnt + 1, listRoot);

        int itemH = getViewHeight(node);
        // Copies from the end backwards so no entry is overwritten before it moves;
        // listRoot.slots[6] needs room for cnt + 1 entries.
        for (int i = cnt; i > idx; i--) {
            ((MediaObject[]) listRoot.slots[6])[i] = ((MediaObject[]) listRoot.slots[6])[i
                    - 1];
            moveNode((short) 0, (short) (i * itemH),
                    ((MediaObject[]) listRoot.slots[6])[i]);
        }
        ((MediaObject[]) listRoot.slots[6])[idx] = node;
        moveNode((short) 0, (short) (idx * itemH), node);

        updateSelection(listRoot);
        GameLogic.invalidate(listRoot);
    }

    public static void dropShadow(MediaObject ctx) {
        MediaObject inner = (MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[10];
        if (!GameEngine.isShadowOn(inner) || ctx.slots[11] == null)
            return;

        GameEngine.placePiece(((Piece) ctx.slots[10]).column,
                ((Piece) ctx.slots[10]).row,
                (Piece) ctx.slots[11]);

        // The piece in slot 11 starts at slot 10's position and is lowered one row at a time until
        // canPlacePiece refuses.
        while (canPlacePiece(0, 1, (Piece) ctx.slots[11]))
            moveSprites(0, 1, (Piece) ctx.slots[11]);
    }

    private static void markTreeDirty(boolean isPressed, MediaObject elem) {
        switch (elem.type) {
            case 0x65:
            case 0x2B:
            case 0x51:
            case 0x61:
            case 0x64:
                // Releasing the element that holds the root's focus (slot 6) resets focus first.
                // These leaf types neither recurse nor propagate.
                if (!isPressed) {
                    MediaObject root = GameEngine.getRoot();
                    if ((MediaObject) root.slots[6] == elem) {
                        relinkChildren(root, GameEngine.getRoot());
                    }
                }
                return;

            default:
                if (!isPressed) {
                    MediaObject root = GameEngine.getRoot();
                    if ((MediaObject) root.slots[6] == elem) {
                        relinkChildren(root, GameEngine.getRoot());
                    }
                }

                // Depth-first over the children (sibling chain).
                for (MediaObject c = (MediaObject) elem.slots[4]; c != null; c = (MediaObject) c.slots[0]) {
                    markTreeDirty(isPressed, c);
                }

                // Children are handled before elem itself, so the propagate call runs after the
                // whole subtree.
                propagate(elem, -122,
                        isPressed ? 1 : 0, elem);
                break;
        }
    }

    public static void stopMedia(MediaObject ctx) {

        switch (ctx.type) {
            case 0x00:
                stopMedia((MediaObject) ctx.slots[0]);
                break;

            case 0x12:
                if (ctx.slots[0] == null)
                    return;
                // Both branches release the lock. The player is only stopped if started or
                // prefetched, and extent is reset after.
                acquireLock();

                MediaObject deviceChain = (MediaObject) ctx.slots[0];
                if (!GameEngine.isStarted(ctx)
                        && !GameEngine.isPrefetched(ctx)) {
                    GameEngine.releaseLock();
                } else {
                    GameEngine.stopPlayer(deviceChain);
                    ctx.extent = 0;
                    GameEngine.releaseLock();
                }
                break;

            case 0x40:
                if (ctx.status == 0)
                    return;
                // vibrate(0) stops any running vibration; status 0 means none is active.
                Display.getDisplay((tetrispop) GameEngine.loader.slots[5]).vibrate(0);
                System.currentTimeMillis();
                break;

            default:
                GameEngine.setIntAt(2, 0, ctx);
                ctx.height = 1;
                break;
        }
    }

    private static boolean handleMenuCommand(int cmdId, MediaObject sender) {
        MediaObject root = GameEngine.getRoot();
        MediaObject options = (MediaObject) ((MediaObject) root.slots[12]).slots[21];
        boolean consumed = true;

        switch (cmdId) {
            case -50:
                resetState(root);
                invalidate(extractValue((MediaObject) sender.slots[0]));
                checkPosition(-44, sender);
                break;

            case -47:
                checkPosition(-54, sender);
                break;

            case -43:
                exitGame(root);
                break;

            case -35:
                setSound(false, options);
                ((MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[15]).status = 0;
                break;

            case -34:
                setSound(true, options);
                break;

            case 28:
                checkPosition(-53, sender);
                break;

            // False tells the caller the id was not handled here.
            default:
                consumed = false;
                break;
        }

        return consumed;
    }

    private static int countGaps(MediaObject buf) {
        int voids = 0;

        // Counts each place where a run of non-separator bytes ends: the byte is a separator or 0
        // and the byte before is not a separator. Indices up to pos + length are read.
        for (int row = 1; row < byteLength(((Buffer) buf.slots[2]).data) + 1; row++) {
            Buffer b = (Buffer) buf.slots[2];
            int pos = getIntAt(0, buf);
            if (!GameEngine.isSeparator(b.data[pos + row], buf)) {
                b = (Buffer) buf.slots[2];
                pos = getIntAt(0, buf);
                if (b.data[pos + row] != 0) {
                    continue;
                }
            }
            b = (Buffer) buf.slots[2];
            pos = getIntAt(0, buf);
            if (!GameEngine.isSeparator(b.data[pos + row - 1], buf)) {
                voids++;
            }
        }

        return voids;
    }

    public static void resetProgress(MediaObject ctx) {
        GameEngine.setCounter(2, 0, ctx);
        GameEngine.setCounter(3, 0, ctx);
        setShortSlot(7, (short) 1, ctx);
        setShortSlot(0, (short) 0, ctx);

        ctx.top = 0;
        setShortSlot(6, (short) 0, ctx);
        GameEngine.setCounter(6, 0, ctx);

        ctx.extent = 0;
        ctx.height = 0;
        ctx.status = 0;

        // slots 3 and 9 need at least 14 entries, slots 5 and 11 at least 32; -1 marks an empty
        // entry in slots[9].
        for (int i = 0; i < 14; i++) {
            ((boolean[]) ctx.slots[3])[i] = false;
            ((int[]) ctx.slots[9])[i] = -1;
        }
        int i2 = 0;
        while (i2 < 32) {
            ((byte[]) ctx.slots[5])[i2] = 0;
            ((short[]) ctx.slots[11])[i2] = 0;
            ++i2;
        }
        GameEngine.setDirty(true, ctx);
    }

    public static void clearReferences(MediaObject ctx) {
        // Slot 26 and all slots below 14 except 7 are left as they are.
        ctx.slots[28] = null;
        ctx.slots[25] = null;
        ctx.slots[27] = null;
        ctx.slots[24] = null;
        ctx.slots[14] = null;
        ctx.slots[15] = null;
        ctx.slots[16] = null;
        ctx.slots[17] = null;
        ctx.slots[18] = null;
        ctx.slots[19] = null;
        ctx.slots[20] = null;
        ctx.slots[21] = null;
        ctx.slots[22] = null;
        ctx.slots[23] = null;
        ctx.slots[7] = null;
    }

    public static int mapKeyCode(int keyCode, KeyInput source) {
        if (keyCode == 1)
            return 1;
        if (keyCode == 6)
            return 2;
        if (keyCode == 2)
            return 3;
        if (keyCode == 5)
            return 4;
        if (keyCode == -11)
            return 22;
        if (keyCode == -8)
            return 23;
        if (keyCode == 42)
            return 17;
        if (keyCode == 35)
            return 18;
        if (keyCode == -5)
            return 20;
        if (keyCode == -6)
            return 24;
        if (keyCode == -9996)
            return 24;
        if (keyCode == -7)
            return 25;
        if (keyCode == -9997)
            return 25;
        if (keyCode == 42)
            return 17;
        if (keyCode == 35)
            return 18;
        // Number keys '0'–'9' (48–57) map to 7–16, so digit d gives d + 7.
        if (keyCode == 48)
            return 7;
        if (keyCode == 49)
            return 8;
        if (keyCode == 50)
            return 9;
        if (keyCode == 51)
            return 10;
        if (keyCode == 52)
            return 11;
        if (keyCode == 53)
            return 12;
        if (keyCode == 54)
            return 13;
        if (keyCode == 55)
            return 14;
        if (keyCode == 56)
            return 15;
        if (keyCode == 57)
            return 16;
        if (keyCode == 99999)
            return 0;
        if (keyCode == 99999)
            return 0;
        if (keyCode == 99999)
            return 0;
        if (keyCode == 99999)
            return 0;
        if (keyCode == 99999)
            return 0;
        // Code 0 returns 0 before getGameAction is ever called.
        if (keyCode == 0) {
            return 0;
        }

        // Unmatched codes fall back to MIDP game actions (UP 1, DOWN 2, LEFT 3, RIGHT 4, FIRE 20);
        // an exception from getGameAction gives 0.
        try {
            switch (((Canvas) source).getGameAction(keyCode)) {
                case 1:
                    return 1;

                case 6:
                    return 2;

                case 8:
                    return 20;

                case 5:
                    return 4;

                case 2:
                    return 3;
            }
        } catch (Exception exception) {
        }

        return 0;
    }

    private static void dropPiece(Piece p, MediaObject ctx) {
        int startRow = p.row;

        // If dropShadow has already lowered slot 11's piece, p jumps straight to it; otherwise p
        // falls row by row.
        if (ctx.slots[11] != null) {
            GameEngine.placePiece(((Piece) ctx.slots[11]).column, ((Piece) ctx.slots[11]).row, p);
        } else {
            while (canPlacePiece(0, 1, p)) {
                moveSprites(0, 1, p);
            }
        }

        // Counter 22 holds rows fallen times 8, so a 3-row drop stores 24; refreshDisplay compares
        // this with 16.
        GameEngine.setCounter(22, (p.row - startRow) * 8, ctx);
        GameEngine.setCounter(11, 0, ctx);
    }

    public static void drawTime(int offset, MediaObject ctx) {
        long remain = GameEngine.getCounter(23,
                (MediaObject) ctx.slots[6]) - offset;

        if (remain < 0)
            remain = 0;

        MediaObject textObj = (MediaObject) ctx.slots[9];

        int min = (int) (remain / 60000);
        int sec = (int) ((remain - ((long) min) * 60000) / 1000);

        // Minutes and seconds below 10 get a leading 0 first; 125000 ms gives 2 and 5, shown as
        // "02:05". Minutes are not capped at 59.
        Buffer o = new Buffer();
        if (min < 10)
            GameEngine.append(new Buffer(0).data, o);
        GameEngine.append(new Buffer(min).data, o);
        GameEngine.append(GameEngine.toBuffer(":").data, o);
        if (sec < 10)
            GameEngine.append(new Buffer(0).data, o);
        GameEngine.append(new Buffer(sec).data, o);

        GameEngine.setText(o, textObj);
    }

    public static void assignSlot(MediaObject imgCtx, byte idx, int x, int y, MediaObject ctx) {
        MediaObject rowCtx = ((MediaObject[]) ctx.slots[3])[((int[]) ctx.slots[6])[idx]];
        Vector slots = (Vector) rowCtx.slots[1];

        int slotIdx = 0;
        while (slotIdx < slots.size() && (MediaObject) slots.elementAt(slotIdx) != null)
            slotIdx++;

        // setElementAt only replaces, so rowCtx's Vector must already hold a null entry to reuse;
        // positions are stored as x, y pairs at 2*slotIdx.
        slots.setElementAt(imgCtx, slotIdx);

        ((short[]) rowCtx.slots[2])[slotIdx * 2] = (short) x;
        ((short[]) rowCtx.slots[2])[slotIdx * 2 + 1] = (short) y;
    }
   /**
    * Type 96 follows slots[5] only when short 4 is non-zero. Type 147 follows its selected child,
    * recursively, unless the selection in int 2 is -1.
    */
   private static MediaObject resolveLinkedNode(MediaObject node) {
      MediaObject result = node;
      switch(node.type) {
      case (short)96:
         MediaObject linked = node;
         if(getShortAt(4, node) != 0 && node.slots[5] != null) {
            linked = (MediaObject)node.slots[5];
         }

         result = linked;
         break;
      default:
         return node;
      case (short)147:
         result = node;
         if(getOtherIntAt(2, node) != -1) {
            result = ((MediaObject[])node.slots[6])[getOtherIntAt(2, node)];
            result = resolveLinkedNode(result);
         }
      }

      return result;
   }

   /**
    * A negative target value resets the target to 0. Any other value resets it to the limit in the
    * entry's int 0. The slot is cleared in both cases.
    */
   public static void updateSlot(byte index, MediaObject container) {
      MediaObject entry = ((MediaObject[])container.slots[0])[index];
      MediaObject target = (MediaObject)entry.slots[1];
      boolean negative;
      if(GameEngine.peekValue(target) < 0) {
         negative = true;
      } else {
         negative = false;
      }

      if(negative ^ true) {
         int limit = getIntAt(0, entry);
         GameEngine.putInt(2, limit, target);
         GameEngine.setCoords(limit, 0, target);
      } else {
         GameEngine.putInt(2, 0, target);
         GameEngine.setCoords(0, 0, target);
      }

      clearSlot(index, container);
   }

   public static void refreshChildren(MediaObject node) {
      if(node.type != (short)153) {
         MediaObject child = (MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[1];
         child.extent = getByteFlag(child);
         if(typeCode((MediaObject)node.slots[7]) == 2) {
            refreshChildren((MediaObject)node.slots[20]);
            return;
         }
      } else {
         node.height = 1;
         onStart((MediaObject)node.slots[0]);
      }

   }

   /**
    * Acts only on a change of state, which is kept in table entry 4.
    */
   public static void setPowerState(boolean on, MediaObject node) {
      if(getShortAt(4, node) != (on?1:0)) {
         setShortValue(4, (short)(on?1:0), node);
         if(on) {
            for(int i = 0; i < 26; ++i) {
               setSlot(((short[])node.slots[9])[i], true, node);
            }

            short[] pair = (short[])node.slots[11];
            short[] created = makePair(GameEngine.getWidth(node), getViewHeight(node));
            // The values are copied into the existing array, so holders of slots[11] see them.
            pair[0] = created[0];
            pair[1] = created[1];
            GameEngine.onPowerOn(node);
         } else {
            GameEngine.onPowerOff(node);
         }
      }

   }

   /**
    * The previous item is un-highlighted only if it was valid and differs from the new one.
    */
   public static void selectItem(int index, boolean relink, boolean highlight, boolean scroll, MediaObject list) {
      int previous = getOtherIntAt(2, list);
      setIntAt(2, index, list);
      if(previous >= 0 && previous != index) {
         GameEngine.setHighlight(false, false, ((MediaObject[])list.slots[6])[previous]);
      }

      MediaObject item = ((MediaObject[])list.slots[6])[index];
      applyDelta(item, false, (MediaObject)list.slots[9]);
      GameEngine.setActive(true, highlight, scroll, item);
      GameLogic.invalidate(list);
      if(relink) {
         relinkChildren(item, GameEngine.getRoot());
      }

      // Int 3 mirrors the selection that int 2 holds after the change.
      setIntAt(3, getOtherIntAt(2, list), list);
   }

   /**
    * The old slots[11] piece is released before it is replaced by a clone of slots[10].
    */
   public static void rebuildShadow(MediaObject group) {
      GameEngine.releasePiece((Piece)group.slots[11], group);
      group.slots[11] = GameEngine.clonePiece((Piece)group.slots[10], (MediaObject)group.slots[27]);
      // The effect id is the node count plus 7. For example, a 4-node piece uses effect 11.
      byte effectId = (byte)(countNodes(GameEngine.firstNode(((Piece)group.slots[10]).head)) + 7);
      FrameTable effect = GameEngine.getEffects(effectId);
      ListNode node = GameEngine.firstNode(((Piece)group.slots[11]).head);

      while(node != null) {
         setNodeState((byte)7, node);
         GameEngine.addEffect(effectId, effect, node);
         node = node.next;
      }

      dropShadow(group);
   }

   /**
    * Types 3 and 134 forward the move to an inner node. Other nodes have their bounds laid out
    * both before and after repositioning.
    */
   public static void moveNode(short x, short y, MediaObject node) {
      switch(node.type) {
      case (short)3:
         moveNode(x, y, (MediaObject)getObject(0, (MediaObject)((MediaObject)node.slots[0]).slots[1]));
         break;
      case (short)134:
         moveNode(x, y, (MediaObject)node.slots[3]);
         break;
      default:
         invalidate(node);
         node.extent = x;
         node.top = y;
         GameEngine.updateBounds(node);
         invalidate(node);
      }

   }

   /**
    * Shorts 2 and 3 both start at the source item count. Each item is then reparented to
    * the target.
    */
   public static void copyState(MediaObject source, MediaObject target) {
      GameEngine.copyBase(source, target);
      setShortValue(2, GameEngine.readShort(source), target);
      setShortValue(3, GameEngine.readShort(source), target);
      setShortValue(0, (short)(GameEngine.readBoolean(source)?1:0), target);
      setShortValue(1, readByte(source), target);
      short count = GameEngine.readShort(source);

      for(int i = 0; i < count; ++i) {
         setParent(target, (MediaObject)GameEngine.readObject((byte)-57, true, false, source));
      }

   }

   /**
    * Entries are nulled rather than removed so that other items keep their indices. Readers such
    * as setAllRows skip the nulls.
    */
   public static void removeFromList(MediaObject item, MediaObject list) {
      int found;
      // Other list kinds null every occurrence. Type 56 nulls only the first and then marks the
      // list status 1.
      if(list.type != (short)56) {
         Vector items = (Vector)list.slots[1];

         for(int i = 0; i < items.size(); ++i) {
            if((MediaObject)items.elementAt(i) == item) {
               items.setElementAt(null, i);
            }
         }
      } else {
         found = ((Vector)list.slots[1]).indexOf(item);
         if(found >= 0) {
            ((Vector)list.slots[1]).setElementAt(null, found);
            list.status = 1;
            return;
         }
      }

   }

   /**
    * Returns true when the row mask is unchanged. Otherwise it clears every row whose bit flipped,
    * from the start row in int 1 up to row 39.
    */
   public static boolean clearMatchedRows(MediaObject board) {
      int mask = buildMask((MediaObject)board.slots[27]);
      int changed = mask ^ GameEngine.getField(25, board);
      // The new mask is stored before clearing, so the next call compares against it.
      GameEngine.setField(25, mask, board);
      if(changed != 0) {
         for(int row = getIntAt(1, (MediaObject)board.slots[27]); row < 40; ++row) {
            if(isBitSet(changed, row)) {
               GameEngine.clearRow(row, (MediaObject)board.slots[27], (MediaObject)board.slots[4]);
            }
         }

         setValue((byte)7, (MediaObject)board.slots[3]);
      }

      if(changed == 0) {
         return true;
      } else {
         return false;
      }
   }

   public static boolean canActivate(MediaObject node) {
      boolean loaded;
      if(node.slots[10] != null && GameEngine.isLoaded((MediaObject)node.slots[10])) {
         loaded = true;
      } else {
         loaded = false;
      }

      // The node's slots[10] must be loaded, and either its kind matches or the shared menu node
      // has a child.
      return isReady(node) && loaded && (isKindMatch(node) || hasChild((MediaObject)((MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[15]).slots[1]));
   }

   public static boolean isReady(MediaObject node) {
      MediaObject primary = (MediaObject)node.slots[3];
      boolean ready;
      // slots[3] is required, and slots[2] is optional but must be loaded if present.
      if(primary != null && GameEngine.isLoaded(primary) && (node.slots[2] == null || GameEngine.isLoaded((MediaObject)node.slots[2]))) {
         ready = true;
      } else {
         ready = false;
      }

      MediaObject shared = (MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[1];
      // The shared node has to be loaded only while it is visible.
      if(GameEngine.isVisible(shared)) {
         if(ready && GameEngine.isLoaded(shared)) {
            ready = true;
         } else {
            ready = false;
         }
      }

      return ready;
   }

   public static void releaseBoard(MediaObject owner) {
      for(int i = 0; i < 10; ++i) {
         if(((Cell[])owner.slots[33])[i] != null) {
            setParent(null, (MediaObject)((Cell[])owner.slots[33])[i]);
         }
      }

      for(Piece piece = GameEngine.firstPiece((MediaObject)((MediaObject)((MediaObject)owner.slots[27]).slots[3]).slots[0]); piece != null; piece = piece.next) {
         GameEngine.setPieceState((byte)29, piece);
      }

   }

   public static void toggleSlot(MediaObject node) {
      if(isSlotOccupied((byte)12, (MediaObject)node.slots[1])) {
         clearSlot((byte)12, (MediaObject)node.slots[1]);
         GameEngine.setVisible(true, (MediaObject)node.slots[2]);
      }

      node.status = 1;
      GameEngine.setVisible(true, (MediaObject)node.slots[3]);
      if(!isSlotOccupied((byte)11, (MediaObject)node.slots[1])) {
         setValue((byte)11, (MediaObject)node.slots[1]);
      }

   }

   private static void initPanel(MediaObject panel) {
      GameEngine.initScreen(panel);
      MediaObject created = createNode(360459);
      panel.slots[10] = created;
      if(!isKindMatch(panel)) {
         MediaObject shared = (MediaObject)((MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[15]).slots[1];
         // The shared child is created only if none exists yet.
         if(shared.slots[1] == null) {
            MediaObject child = createNode(393228);
            shared.slots[1] = child;
            return;
         }
      }

   }

   /**
    * A height of 2 means the locale is resolved from properties. The result is cached in
    * cachedLocale, where 0 means not computed yet.
    */
   public static short getLocale(MediaObject node) {
      if(node.height != 2) {
         return node.height;
      } else if(GameEngine.cachedLocale != 0) {
         return GameEngine.cachedLocale;
      } else {
         Buffer forced = new Buffer(GameEngine.lookupProperty(GameEngine.toBuffer("Force-Locale")));
         GameEngine.cachedLocale = GameEngine.parseLocale(forced);
         // A parse result of 1 is treated as unresolved. Each later step is tried only while the
         // value is still 1.
         if(GameEngine.cachedLocale == 2) {
            GameEngine.cachedLocale = 2;
            return GameEngine.cachedLocale;
         } else {
            if(GameEngine.cachedLocale == 1) {
               String fallback = "NULL";

               String locale;
               try {
                  locale = System.getProperty("microedition.locale");
               } catch (Exception e) {
                  locale = fallback;
               }

               // A missing or unreadable device locale is parsed as the text "NULL".
               fallback = "NULL";
               if(locale != null) {
                  fallback = locale;
               }

               GameEngine.cachedLocale = GameEngine.parseLocale(GameEngine.toBuffer(fallback));
            }

            GameEngine.cachedLocale = GameEngine.normalizeLocale(GameEngine.cachedLocale);
            if(GameEngine.cachedLocale == 1) {
               // a forced value of the form "auto-xx" names the locale after the prefix
               Buffer head = substring(0, 5, forced);
               if(equalsBytes(GameEngine.toBuffer("auto-"), head)) {
                  GameEngine.cachedLocale = GameEngine.normalizeLocale(GameEngine.parseLocale(substring(5, -1, forced)));
               }
            }

            // If every source stays unresolved, the result falls back to 2.
            if(GameEngine.cachedLocale == 1) {
               GameEngine.cachedLocale = 2;
            }

            return GameEngine.cachedLocale;
         }
      }
   }

   public static void exitGame(MediaObject root) {
      if(((MediaObject)((MediaObject)root.slots[12]).slots[13]).status == 0) {
         setPowerState(false, root);
         // Short 5 makes the propagation run only once.
         if(getShortAt(5, root) == 0) {
            MediaObject child = (MediaObject)root.slots[7];
            if(child != null) {
               propagate(child, -115, -1, child);
            }

            setShortValue(5, (short)1, root);
         }

         exitApp(GameEngine.midlet);
      }

   }

   /**
    * Launches only when the "Browser-Launch-Enabled" property is exactly "1". The URL is handed to
    * the midlet, which then exits. Returns false if exiting throws.
    */
   public static boolean launchBrowser(Buffer property, boolean flag, MediaObject node) {
      Buffer urlBuffer = GameEngine.lookupProperty(property);
      tetrispop midlet = GameEngine.midlet;
      String url = readString(urlBuffer, 0, byteLength(urlBuffer.data));
      boolean launched = false;
      Buffer enabledBuffer = GameEngine.lookupProperty(GameEngine.toBuffer("Browser-Launch-Enabled"));
      String enabled = readString(enabledBuffer, 0, byteLength(enabledBuffer.data));
      if(enabled != null && enabled.equals("1") && url != null) {
         try {
            midlet.launchUrl = true;
            midlet.url = url;
            exitApp(midlet);
            launched = true;
         } catch (Throwable e) {
         }
      }

      return launched;
   }

   public static void initGrid(MediaObject owner, int size, Piece piece) {
      piece.bytes = new byte[4];
      piece.owner = owner;
      piece.column = -1;
      piece.row = -1;
      piece.rotation = 0;
      piece.anchor = -1;
      piece.size = size;
      piece.head = new ListHead();

      ListNode node;
      // The update stores the current index and then decrements, so nodes are numbered from size -
      // 1 down to 0 in creation order.
      for(int index = size - 1; index >= 0; node.index = index--) {
         ListHead head = piece.head;
         node = new ListNode(piece.owner, piece);
         GameEngine.addNode(node, head);
      }

      // The first node is the pivot at offset (0, 0). The initShape methods place the other nodes
      // around it.
      GameEngine.firstNode(piece.head).x = 0;
      GameEngine.firstNode(piece.head).y = 0;
   }

   /**
    * Scans from the cursor in int 2 up to the limit in int 3 for an entry whose slots[1] is empty.
    */
   public static MediaObject nextFreeIndex(MediaObject pool) {
      int index;
      for(index = getIntAt(2, pool); index < getIntAt(3, pool) && (MediaObject)((MediaObject[])pool.slots[1])[index].slots[1] != null; ++index) {
         ;
      }

      // The cursor advances by one only, however far the scan went, and wraps to 0 at the limit.
      GameEngine.putInt(2, getIntAt(2, pool) + 1, pool);
      if(getIntAt(2, pool) == getIntAt(3, pool)) {
         GameEngine.putInt(2, 0, pool);
      }

      return ((MediaObject[])pool.slots[1])[index];
   }

   public static void layoutGroup(Piece piece, byte mode, MediaObject owner) {
      GameEngine.placePiece(piece, mode, owner);

      for(ListNode node = GameEngine.firstNode(piece.head); node != null; node = node.next) {
         int col = node.x;
         int row = node.y;
         // Cells are 8 pixels apart with a two-cell margin. Orientations 1 and 2 shift left by 4,
         // and any non-zero orientation shifts down by 4. For example, col 1 and row 0 give (24,
         // 16) at orientation 0 and (20, 20) at orientation 1.
         short left = (short)((col + 2) * 8 + (GameEngine.getOrientation(piece) == 0 || GameEngine.getOrientation(piece) == 3?0:-4));
         short top = (short)((row + 2) * 8 + (GameEngine.getOrientation(piece) == 0?0:4));
         moveNode(left, top, node.cell);
      }

   }

   /**
    * Tries the five offset rules in order and applies the first one that fits. Mode 5 accepts any
    * rotation without moving.
    */
   public static boolean tryMove(int rotation, Piece piece) {
      if(piece.mode == 5) {
         return true;
      } else {
         for(int rule = 0; rule < 5; ++rule) {
            int currentX = getRuleValue(rule, piece.rotation, piece);
            int currentY = GameEngine.getRuleOffset(rule, piece.rotation, piece);
            // The offset is the rule value at the current rotation minus its value at the
            // requested one.
            int dx = currentX - getRuleValue(rule, rotation, piece);
            int dy = currentY - GameEngine.getRuleOffset(rule, rotation, piece);
            if(GameEngine.canPlace(dx, dy, rotation, piece)) {
               piece.rotation = rotation;
               GameEngine.placePiece(piece.column + dx, piece.row + dy, piece);
               return true;
            }
         }

         return false;
      }
   }

   public static boolean checkState(int mode, MediaObject node) {
      if(node.type != (short)169) {
         return true;
      } else {
         boolean result;
         if(mode == 1) {
            result = GameEngine.hasFlag(1, (MediaObject)((MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[5]).slots[0]);
         } else {
            result = true;
         }

         return result;
      }
   }

   /**
    * Table layout as used here: [0] is the data offset past the 7-short header, [1] the row width
    * in pixels, [2] the depth and [3] the shift. Each row's value is stored at 7 + row.
    */
   private static void writePixels(int row, short value, int[] pixels, short[] table) {
      table[7 + row] = value;

      for(int i = 0; i < table[1]; ++i) {
         // Java masks a shift count to its low five bits, so a negative table[3] shifts right by
         // its magnitude.
         pixels[i] >>= -table[3];
      }

      int base = 7 + table[0];
      short depth = table[2];
      // With depth 2 one short holds one pixel, so pos becomes base + row * width. For example,
      // row 1 of width 4 starts at base + 4.
      int pos = row * (depth * table[1]);
      // With depth 1, pos stays a pixel count (row 1, width 4 gives 4), and the packing below
      // halves it per short.
      if(depth > 1) {
         pos = (pos >> 1) + base;
      }

      for(int i = 0; i < table[1]; ++i) {
         int pixel = pixels[i];
         if(depth == 2) {
            table[pos] = (short)pixel;
         } else {
            // two 8-bit values are packed into each short
            int cell = base + (pos >> 1);
            // The left mask keeps the other pixel's byte, because << binds tighter than &. An even
            // pos goes into the high byte and an odd pos into the low one.
            table[cell] = (short)(table[cell] & 255 << ((pos & 1) << 3) | (pixel & 255) << ((~pos & 1) << 3));
         }

         ++pos;
      }

   }

   /**
    * Each type here must also have an entry in kindIndex. Unlisted types fall back to 60 here and
    * to 6 there.
    */
   public static int sizeOf(MediaObject node) {
      switch(node.type) {
      case (short)20:
         return 52;
      case (short)26:
         return 76;
      case (short)27:
         return 44;
      case (short)37:
         return 88;
      case (short)39:
         return 48;
      case (short)75:
         return 36;
      case (short)78:
         return 56;
      case (short)118:
         return 80;
      case (short)122:
         return 84;
      case (short)124:
         return 40;
      case (short)127:
         return 68;
      case (short)135:
         return 64;
      case (short)183:
         return 72;
      default:
         return 60;
      }
   }

   /**
    * True only for a listed target strictly inside 0 and the entry's limit. isEdgeNode covers the
    * listed positions outside that range.
    */
   public static boolean hasNeighbor(byte index, MediaObject container) {
      boolean result = false;
      if(((MediaObject[])container.slots[0])[index] == null) {
         return false;
      } else {
         MediaObject entry = ((MediaObject[])container.slots[0])[index];
         MediaObject target = (MediaObject)entry.slots[1];
         int position = getIntAt(2, target);
         if(isInList(target) && position > 0 && position < getIntAt(0, entry)) {
            result = true;
         }

         return result;
      }
   }

   /**
    * The indices 0 to 13 are distinct, one per type in sizeOf.
    */
   public static int kindIndex(MediaObject node) {
      switch(node.type) {
      case (short)20:
         return 4;
      case (short)26:
         return 10;
      case (short)27:
         return 2;
      case (short)37:
         return 13;
      case (short)39:
         return 3;
      case (short)75:
         return 0;
      case (short)78:
         return 5;
      case (short)118:
         return 11;
      case (short)122:
         return 12;
      case (short)124:
         return 1;
      case (short)127:
         return 8;
      case (short)135:
         return 7;
      case (short)183:
         return 9;
      default:
         return 6;
      }
   }

   public static void countFilled(MediaObject board) {
      short filled = 0;

      for(int i = 0; i < GameEngine.getField(4, board); ++i) {
         if(((boolean[])board.slots[4])[i]) {
            ++filled;
         }
      }

      // Records are indexed by setting 5 times 4 plus setting 4. For example, 2 and 1 give index
      // 9. Only a higher count replaces a record.
      int index = (byte)GameEngine.readValue(5, board) * 4 + (byte)GameEngine.readValue(4, board);
      if(filled > ((short[])board.slots[11])[index]) {
         ((short[])board.slots[11])[index] = filled;
      }

   }

   public static MediaObject createNode(int id) {
      return buildNode(id, getLocale((MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[14]), 0, (MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[8]);
   }

   public static boolean isEdgeNode(byte index, MediaObject container) {
      if(!isSlotOccupied(index, container)) {
         return false;
      } else {
         MediaObject entry = ((MediaObject[])container.slots[0])[index];
         MediaObject target = (MediaObject)entry.slots[1];
         int position = getIntAt(2, target);
         boolean listed;
         if(isInList(target)) {
            listed = true;
         } else {
            listed = false;
         }

         boolean result;
         // Edge means a position at or below 0, or at or past the limit in the entry's int 0.
         if(listed && (position <= 0 || position >= getIntAt(0, entry))) {
            result = true;
         } else {
            result = false;
         }

         return result;
      }
   }

   public static void attachChild(MediaObject source, MediaObject target) {
      MediaObject resource = createNode(-2144075685);
      MediaObject table = (MediaObject)resource.slots[1];
      Buffer text = (Buffer)getObject(getIntAt(1, target), table);
      target.slots[5] = text;
      // The text is stored on the target before the resource is released.
      GameEngine.release(resource);
      MediaObject parent = (MediaObject)target.slots[8];
      setParent(GameEngine.getOwner(source), parent);
      GameEngine.setText((Buffer)target.slots[5], (MediaObject)target.slots[7]);
   }

   private static void onStart(MediaObject node) {
      updateSlot((byte)5, (MediaObject)node.slots[3]);
      MediaObject shared = (MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[18];
      if((MediaObject[])shared.slots[1] != null) {
         GameEngine.setVisible(false, ((MediaObject[])shared.slots[2])[0]);
      }

   }

   /**
    * The Vector starts empty and grows 32 entries at a time.
    */
   public static void initList(MediaObject list) {
      GameEngine.putInt(1, 65536, list);
      GameEngine.putInt(0, 0, list);
      Vector items = new Vector(0, 32);
      list.slots[1] = items;
   }

   /**
    * Only a parent with status 0 accepts children. While it is busy, the newest child replaces any
    * pending one in slots[2].
    */
   private static void linkNode(MediaObject child, MediaObject parent) {
      if(parent.status == 0) {
         if(!GameEngine.isBusy(parent)) {
            GameEngine.insertBefore(child, (MediaObject)parent.slots[0], parent);
            return;
         }

         if(parent.slots[2] != null) {
            parent.slots[2] = child;
            return;
         }

         parent.slots[2] = child;
      }

   }

   /**
    * Type 153 maps to 2, which refreshChildren uses to recurse through slots[20].
    */
   public static byte typeCode(MediaObject node) {
      switch(node.type) {
      case (short)52:
         return 1;
      case (short)71:
         return 3;
      case (short)93:
         return 5;
      case (short)126:
         return 8;
      case (short)139:
         return 9;
      case (short)153:
         return 2;
      case (short)154:
         return 4;
      case (short)160:
         return 7;
      case (short)184:
         return 10;
      default:
         return 6;
      }
   }

   public static int heightOf(MediaObject node) {
      switch(node.type) {
      case (short)78:
         return GameEngine.getField(28, node);
      case (short)122:
         int remaining;
         // The result is clamped at 0 when stat 27 exceeds stat 28.
         if((remaining = GameEngine.getField(28, node) - GameEngine.getField(27, node)) >= 0) {
            return remaining;
         }

         return 0;
      default:
         return GameEngine.getField(6, node);
      }
   }

   /**
    * The queue links through slots[1], keeps its head in slots[2] and its tail in slots[1], and
    * holds its count in int 0.
    */
   private static void removeHead(MediaObject queue) {
      MediaObject head = (MediaObject)queue.slots[2];
      if(head != null) {
         // Removing the only element empties both ends.
         if(head == (MediaObject)queue.slots[1]) {
            queue.slots[2] = null;
            queue.slots[1] = null;
         } else {
            queue.slots[2] = (MediaObject)head.slots[1];
            head.slots[1] = null;
         }

         GameEngine.putInt(0, getIntAt(0, queue) - 1, queue);
      }

   }

   public static void rotateNode(MediaObject node) {
      MediaObject parent = (MediaObject)node.slots[1];
      // The node is moved only when slots[3] and slots[4] differ. Bounds are laid out in either
      // case.
      if((MediaObject)parent.slots[3] != (MediaObject)parent.slots[4]) {
         GameEngine.unlink(node, parent);
         node.slots[0] = (MediaObject)parent.slots[4];
         parent.slots[4] = node;
      }

      invalidate(node);
   }

   /**
    * Writes at the position in int 1 without growing the array, so the caller must ensure there is
    * room. Ints 2 and 3 follow the highest position written.
    */
   public static int writeBytes(byte[] source, int length, MediaObject stream) {
      System.arraycopy(source, 0, (byte[])stream.slots[1], getIntAt(1, stream), length);
      GameEngine.putInt(1, getIntAt(1, stream) + length, stream);
      if(getIntAt(1, stream) > getIntAt(2, stream)) {
         GameEngine.putInt(2, getIntAt(1, stream), stream);
         GameEngine.putInt(3, getIntAt(1, stream), stream);
      }

      return length;
   }

   private static Buffer buildMessage(int index, MediaObject node) {
      Buffer message = new Buffer((Buffer)getObject(5, (MediaObject)node.slots[4]));
      Buffer line = (Buffer)getObject(index, (MediaObject)node.slots[4]);
      GameEngine.append(GameEngine.toBuffer("\n").data, message);
      GameEngine.append(line.data, message);
      return message;
   }

   /**
    * Searches zero-terminated byte strings. Returns the first match start, 0 for an empty needle,
    * or -1 if there is no match.
    */
   private static int indexOfBytes(Buffer needle, Buffer haystack) {
      byte[] text = haystack.data;
      byte[] pattern = needle.data;
      int matched = 0;
      int result;
      if(pattern[0] == 0) {
         result = 0;
      } else {
         for(int start = 0; text[start] != 0; ++start) {
            if(text[start] == pattern[0]) {
               int pos = start;
               do {
                  // The terminator check comes before the comparison, so a full match is reported
                  // before the text's end is compared.
                  if(pattern[matched] == 0) {
                     return start;
                  }
               } while(text[pos++] == pattern[matched++]);

               matched = 0;
            }
         }

         result = -1;
      }

      return result;
   }

   public static void initShapeA(MediaObject owner, int size, Piece piece) {
      initGrid(owner, size, piece);
      // Needs size of at least 4, since four nodes are walked. Offsets are (0,0), (-1,0), (1,0),
      // (-1,-1).
      ListNode node = GameEngine.firstNode(piece.head);
      setNodeState((byte)1, node);
      node = node.next;
      setNodeState((byte)1, node);
      node.x = -1;
      node.y = 0;
      node = node.next;
      setNodeState((byte)1, node);
      node.x = 1;
      node.y = 0;
      node = node.next;
      setNodeState((byte)1, node);
      node.x = -1;
      node.y = -1;
   }

   public static void initShapeB(MediaObject owner, int size, Piece piece) {
      initGrid(owner, size, piece);
      // Needs size of at least 4. Offsets are (0,0), (0,-1), (-1,0), (1,-1).
      ListNode node = GameEngine.firstNode(piece.head);
      setNodeState((byte)4, node);
      node = node.next;
      setNodeState((byte)4, node);
      node.x = 0;
      node.y = -1;
      node = node.next;
      setNodeState((byte)4, node);
      node.x = -1;
      node.y = 0;
      node = node.next;
      setNodeState((byte)4, node);
      node.x = 1;
      node.y = -1;
   }

   public static void initShapeC(MediaObject owner, int size, Piece piece) {
      initGrid(owner, size, piece);
      // Needs size of at least 4. Offsets are (0,0), (0,-1), (1,0), (-1,-1).
      ListNode node = GameEngine.firstNode(piece.head);
      setNodeState((byte)6, node);
      node = node.next;
      setNodeState((byte)6, node);
      node.x = 0;
      node.y = -1;
      node = node.next;
      setNodeState((byte)6, node);
      node.x = 1;
      node.y = 0;
      node = node.next;
      setNodeState((byte)6, node);
      node.x = -1;
      node.y = -1;
   }

   public static void setAllRows(int first, int second, MediaObject list) {
      int size = ((Vector)list.slots[1]).size();

      for(int i = 0; i < ((Vector)list.slots[1]).size(); ++i) {
         MediaObject row = (MediaObject)((Vector)list.slots[1]).elementAt(i);
         if(row != null) {
            int value;
            if(i >= size) {
               value = 0;
            } else {
               value = second;
            }

            GameEngine.setCoords(first, value, row);
         }
      }

   }

   /**
    * An unfinished type 8 node resets shorts 4 and 5 to 1 and stat 0 to 0, then enters phase 3. A
    * finished one enters phase 5.
    */
   public static void applyEffect(MediaObject node) {
      switch(node.type) {
      case (short)8:
         resetCounter(node);
         if(GameEngine.isFinished(node)) {
            advanceState((byte)5, node);
            return;
         }

         setShortSlot(4, (short)1, node);
         setShortSlot(5, (short)1, node);
         GameEngine.setField(0, 0, node);
         advanceState((byte)3, node);
         return;
      case (short)135:
         resetCounter(node);
         GameEngine.setScore(GameEngine.getField(28, node), node);
         return;
      default:
         resetCounter(node);
      }
   }

   /**
    * Types 56 and 68 are backed by a Vector. Others walk the slots[0] chain from slots[4], so
    * index must be within the chain's length.
    */
   public static MediaObject nodeAt(int index, MediaObject list) {
      if(list.type != (short)56 && list.type != (short)68) {
         MediaObject node = (MediaObject)list.slots[4];

         for(int i = 0; i < index; ++i) {
            node = (MediaObject)node.slots[0];
         }

         return node;
      } else {
         return (MediaObject)((Vector)list.slots[1]).elementAt(index);
      }
   }

   private static int scoreFor(byte glyph, boolean first, boolean second, MediaObject node) {
      return lookupGlyphOffset((FrameTable)node.slots[0], glyph, first, second, true, (MediaObject)node.slots[1]);
   }

   /**
    * When stat 9 is set, slot 0 becomes 1 if stat 6 is at or below 0 and 0 otherwise. When stat 9
    * is not set, slot 0 takes the node's extent.
    */
   private static void resetCounter(MediaObject node) {
      if(GameEngine.getField(9, node) != 0) {
         short empty;
         if(GameEngine.getField(6, node) <= 0) {
            empty = 1;
         } else {
            empty = 0;
         }

         setShortSlot(0, (short)empty, node);
      } else {
         setShortSlot(0, (short)node.extent, node);
      }

   }

   private static void setSound(boolean on, MediaObject node) {
      MediaObject sound = (MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[15];
      sound.height = (short)(on?1:0);
      // Only switching the sound off stops the music.
      if(!on) {
         stopMedia((MediaObject)sound.slots[0]);
      }

   }

   /**
    * The needed entries are stored on the panel before the resource is released.
    */
   private static void loadPanels(MediaObject panel) {
      MediaObject resource = createNode(2424906);
      MediaObject table = (MediaObject)resource.slots[1];
      Cell cell = (Cell)getObject(64, table);
      panel.slots[9] = cell;
      MediaObject extra = (MediaObject)getObject(0, table);
      panel.slots[26] = extra;
      GameEngine.release(resource);
   }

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
            if (GameEngine.lookup(t.key) == null) {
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
        FrameTable anim = sprite.effects;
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
        short dx = entryWidth(seq, (FrameTable) anim);
        short dy = GameEngine.entryHeight(seq, (FrameTable) anim);
        // Cell flags 0 and 1 keep the cell's current x and y instead of the frame's offsets.
        if (cellFlag(0, sprite) != 0) {
            dx = GameEngine.getWidth(sprite);
        }
        if (cellFlag(1, sprite) != 0) {
            dy = getViewHeight(sprite);
        }
        GameEngine.moveCell(dx, dy, sprite);
    }

    public static void replaceSegment(Buffer buf, Buffer search, Buffer replace) {
        int idx = indexOfBytes(search, buf);
        // Each pass rescans the rebuilt buffer from its start.
        while (idx >= 0) {
            Buffer build = new Buffer();
            GameEngine.append(substring(0, idx, buf).data, build);
            GameEngine.append(replace.data, build);
            GameEngine.append(substring(idx + byteLength(search.data), byteLength(buf.data) - 1, buf).data, build);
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
        MediaObject queue = (MediaObject) GameEngine.getRoot().slots[8];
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
        GameEngine.setText(frame, ((MediaObject[])ctx.slots[4])[slot * 3 + 0]);
    }

    // Objects not of type 10 forward to the level object held by the root.
    private static void setLevelValue(short value, MediaObject obj) {
        if (obj.type != 10) {
            MediaObject sub = (MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[14];
            setLevelValue(value, sub);
            return;
        }
        obj.height = value;
    }

    public static void releaseBuffers(MediaObject obj) {
        if (obj.slots[33] != null) {
            setParent(null, (MediaObject)obj.slots[33]);
            obj.slots[33] = null;
        }
        if (obj.slots[34] != null) {
            setParent(null, (MediaObject)obj.slots[34]);
            obj.slots[34] = null;
        }
    }

    public static void showPanels(boolean part, MediaObject obj) {
        GameEngine.setVisible(part, (MediaObject)obj.slots[30]);
        GameEngine.setVisible(part, (MediaObject) GameEngine.getOwner((MediaObject) GameEngine.getOwner((MediaObject)obj.slots[20])));
        GameEngine.setVisible(part, (MediaObject)obj.slots[27]);
        GameEngine.setVisible(part, (MediaObject)obj.slots[12]);
        GameEngine.setVisible(part, (MediaObject)obj.slots[14]);
    }

    // Objects not of type 10 read the value from the level object held by the root.
    public static short getLevelValue(MediaObject obj) {
        if (obj.type != 10) {
            return getLevelValue((MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[14]);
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
            n = GameEngine.getOwner(n);
        } while (n != null);
        int oldLen = 0;
        n = oldHead;
        do {
            oldLen++;
            n = GameEngine.getOwner(n);
        } while (n != null);
        // Shift is the length difference: a 5-node new chain against a 3-node old one gives 2.
        // oldHead is passed first.
        rotateRange(oldHead, newHead, newLen - oldLen);
    }

    public static void releaseShadow(MediaObject obj) {
        if (obj.slots[11] != null) {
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
        GameEngine.setCell(val, node, ((MediaObject[])obj.slots[6])[slot]);
        // Keeps int 1 at the lowest slot whose node value is not valid.
        if (!isValid(node.value) && slot < getIntAt(1, obj)) {
            GameEngine.setIntAt(1, slot, obj);
        }
    }

    public static void removeFromParent(MediaObject obj) {
        if (obj.slots[8] != null) {
            MediaObject parent = (MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[1];
            setParent((MediaObject) obj.slots[8], parent);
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
            int t1 = GameEngine.getIntAt(1, obj);
            // 16711680 is 0xFF0000, so val's low 8 bits go to bits 16..23. A val of 3 stores
            // 0x030000 there.
            int t2 = GameEngine.setBits(t1, val, 16711680, 16);
            GameEngine.setIntAt(1, t2, obj);
            return;
        }
        if (GameEngine.findState(val, obj) != -1) {
            obj.status = val;
        } else {
            obj.status = 6;
        }
    }

    public static void setPressed(boolean b, MediaObject obj) {
        // Acts only when short 4 is non-zero and short 5 differs, so event -125 fires only on a
        // real change.
        if (getShortAt(4, obj) != 0 && (b ? 1 : 0) != getShortAt(5, obj)) {
            setShortValue(5, (short)(b ? 1 : 0), obj);
            propagate(obj, -125, b ? 1 : 0, obj);
        }
    }

    public static void initBoolGrid(int start, int end, MediaObject obj) {
        // Both ends are inclusive: start 3 and end 7 give 5 rows of 10 flags. end must not be
        // below start - 1.
        int size = end - start + 1;
        GameEngine.setField(16, size, obj);
        GameEngine.setField(17, start, obj);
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
            if (isActive(entries[i])) {
                MediaObject tag = (MediaObject) obj.slots[9];
                if (GameEngine.matches((MediaObject) GameEngine.getOwner(entries[i]), tag)) {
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

    public static void releaseResources(MediaObject obj) {
        if (obj.slots[11] != null) {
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
            GameEngine.setField(10, a + b, obj);
        }
    }

    public static boolean isSlotOccupied(byte s, MediaObject obj) {
        if (((MediaObject[])obj.slots[0])[s] == null) return false;
        return isInList((MediaObject)((MediaObject[])obj.slots[0])[s].slots[1]);
    }

    // Sums the offsets along the parent chain in slot 1, less each parent's short 3.
    public static short getAbsoluteY(MediaObject u) {
        MediaObject parent = (MediaObject) u.slots[1];
        if (parent != null) {
            int parentAbs = getAbsoluteY(parent);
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

    public static short getAbsoluteX(MediaObject u) {
        MediaObject parent = (MediaObject) u.slots[1];
        if (parent != null) {
            int parentAbs = getAbsoluteX(parent);
            int parentVal = getShortAt(2, parent);
            // Same walk as getAbsoluteY, using extent and the parent's short 2.
            return (short) ((int) u.extent + parentAbs - parentVal);
        }
        return u.extent;
    }

    // With doSet the store is recreated and value written; otherwise the last record is read.
    // On failure the given value is returned unchanged.
    public static byte[] transferRecord(Buffer recordName, byte[] value, int flag, boolean doSet) {
        String name = readString(recordName, 0, byteLength(recordName.data));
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
        charCode = sanitizeChar(charCode, obj);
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
        MediaObject box = nextFreeIndex(obj);
        GameEngine.configure(box, entry, cmds, startCmd);
        assignSlot(box, type, extra, zIndex, obj);
    }

    public static void resetSprite(Piece part, MediaObject obj) {
        getObject(0, GameEngine.lookup(part.key).cell);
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
        GameEngine.addEntity(a, other);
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
        setDownHeld(false, (MediaObject)u.slots[24]);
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
            GameEngine.getRoot().status = (short)(val ? 1 : 0);
            if (val) {
                GameLogic.invalidate(GameEngine.getRoot());
            }
            return;
        }
        // Type 31 objects forward along slot 0 until another type is reached. That final call sets
        // the status of GameEngine.getRoot(), not of the object it was given.
        setActive(val, (MediaObject) obj.slots[0]);
    }

    public static void setDownHeld(boolean val, MediaObject u) {
        if (u.type != 8) {
            GameEngine.setDownHeld(val, u);
            return;
        }
        if (u.slots[10] != null) {
            if (!val) {
                // A held piece that is touching stays visible when asked to hide. Without a piece
                // in slot 10 nothing is applied.
                if (GameEngine.isHeld(u) && GameEngine.isTouching(u)) {
                    return;
                }
            }
            GameEngine.setDownHeld(val, u);
        }
    }

    public static void clearSlot(byte s, MediaObject obj) {
        if (((MediaObject[])obj.slots[0])[s] != null) {
            GameEngine.releaseSlot(s, obj);
            ((MediaObject[])obj.slots[0])[s] = null;
        }
    }

    public static void cleanupTarget(MediaObject obj) {
        if (obj.slots[8] != null) {
            GameEngine.setVisible(false, (MediaObject) obj.slots[8]);
            handleKeyAction(obj);
            removeFromList(obj, (MediaObject) GameEngine.getRoot().slots[8]);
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
                node = GameEngine.getOwner(node);
                remaining = shift + 1;
                if (node == old) {
                    applyFlagDefault(true, old);
                }
            }
            if (shift >= 0) {
                held = old;
                old = GameEngine.getOwner(old);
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
        if (obj.slots[16] != null && GameEngine.isRunning((MediaObject) obj.slots[16])) {
            ((MediaObject) obj.slots[16]).dispose();
        }
        // Cleared even when the feature was not running and was not disposed.
        obj.slots[16] = null;
    }

    public static void setBounds(short extent, short top, short left, short height, MediaObject obj) {
        // Runs once with the old bounds and once with the new.
        invalidate(obj);
        obj.extent = extent;
        obj.top = top;
        obj.left = left;
        obj.height = height;
        GameEngine.updateBounds(obj);
        invalidate(obj);
    }

    public static byte getTileType(Piece part, MediaObject obj) {
        short t = obj.type;
        if (t == 78 || t == 127 || t == 124) {
            return mapCode(GameEngine.lookup(part.key).state);
        }
        return mapCode(GameEngine.pieceCode(part));
    }

    private static void setupSprite(byte type, Cell entry, short[] cmds, int startCmd, int extra, MediaObject obj) {
        MediaObject sub = entry.owner;
        GameEngine.configure(sub, entry, cmds, 7);
        assignSlot(sub, type, startCmd, extra, obj);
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

    public static Buffer loadText(int index, int id) {
        MediaObject decoded = createNode(id);
        Buffer result = (Buffer) getObject(index, (MediaObject) decoded.slots[1]);
        GameEngine.release(decoded);
        return result;
    }

    private static boolean isIdle(MediaObject arg) {
        // Field 2 selects the check: 0 tests status and 1 tests height. Any other value is never
        // idle.
        if (((byte) GameEngine.readValue(2, arg) == 0 && arg.status == 0)
            || ((byte) GameEngine.readValue(2, arg) == 1 && arg.height == 0)) {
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
        int len = byteLength(b.data);
        // Compares only byteLength bytes, so bytes past that length are ignored.
        if (byteLength(a.data) != len) return false;
        byte[] buf = a.data;
        for (int i = 0; i < len; i++) {
            if (b.data[i] != buf[i]) return false;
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
        GameEngine.setCaption((MediaObject) obj.slots[11], buf);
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

    // Builds the scene (type 40) the root keeps in slot 12, each slot with the type its readers
    // expect. Slots 2, 3, 6, 7, 11, 19 and 20 are not used. The root already exists, which the
    // key-mode holder (type 58) and the popup in slot 16 need.
    public static void initScene(MediaObject scene) {
        // animation channels: a MediaObject[22] of channel entries
        scene.slots[0] = new MediaObject(120);
        // theme: height = piece set, extent = forced set, both -1 for none yet
        scene.slots[1] = new MediaObject(138);
        // switches: entry 17's status unlocks the value of the type-60 screen
        MediaObject[] switches = new MediaObject[18];
        for (int i = 0; i < 18; i++)
            switches[i] = new MediaObject(187);
        scene.slots[4] = switches;
        // the registry (type 31): its slot 0 holds the toggles updateAll and hasFlag read
        scene.slots[5] = GameEngine.getRegistry();
        // the resource manager (type 2) createNode builds its nodes under
        scene.slots[8] = GameEngine.getContext();
        scene.slots[9] = new MediaObject(175);
        // play settings: height = round mode, short 2 = tutorial option, int 0 = kind flags
        scene.slots[10] = new MediaObject(29);
        // the level of a random round (GameLogic.setIntAt, int 1 of slot 5)
        ((MediaObject)scene.slots[10]).slots[5] = new int[2];
        scene.slots[12] = new MediaObject(58);
        // exit guard: status 0 lets the game exit
        scene.slots[13] = new MediaObject(13);
        scene.slots[14] = new MediaObject(10);
        // sound: height = sound on, status = music started, slot 0 the channel, slot 1 the music
        scene.slots[15] = new MediaObject(22);
        // the popup the menu screens (88, 142, 169) take down when they are released
        scene.slots[16] = new MediaObject(GameEngine.getRoot(), (MediaObject)null, (MediaObject)null, 107);
        // holder of the text (slot 2) of the entry chosen on a type-84 list
        scene.slots[17] = new MediaObject(83);
        // shared game resources, loaded by the first round
        scene.slots[18] = new MediaObject(155);
        // options record, saved with the progress
        scene.slots[21] = new MediaObject(187);
        // flag word: bit 0 = the localized resources must be loaded again
        scene.slots[22] = new MediaObject(94);
        // style given to the items of the pause menu
        scene.slots[23] = new MediaObject(81);
    }

    // Number of nodes in the chain that starts at node (0 for none).
    public static int countNodes(ListNode node) {
        int count = 0;
        for (; node != null; node = node.next)
            count++;
        return count;
    }

    // Flag i of a cell: flags 0 and 1 keep its current width and height.
    public static int cellFlag(int i, Cell cell) {
        return cell.flags >> i & 1;
    }

    // Line height of a font (type 11): the cell height (short 3) of its first glyph entry, which
    // all glyphs of the font share.
    public static int fontHeight(MediaObject font) {
        return ((FrameTable)font.slots[0]).data[3];
    }

    // Width (short 2) of 8-short entry index of a frame table.
    public static short entryWidth(int index, FrameTable table) {
        return table.data[(index << 3) + 2];
    }

    // Number of variants of (group, item) in the type-108 table: the group's start (slot 2) is
    // its item count, then each item is its variant count followed by that many pairs.
    public static int findValueAt(int group, int item, MediaObject table) {
        MediaObject res = (MediaObject)table.slots[1];
        int position = ((int[])table.slots[2])[group] + 1;
        for (int i = 0; i < item; i++)
            position += getInt(position, res) * 2 + 1;
        return getInt(position, res);
    }

    // Second value of the variant's pair, next to the one computeIndex reads.
    public static int locateOffset(int group, int item, int variant, MediaObject table) {
        MediaObject res = (MediaObject)table.slots[1];
        return getInt(GameEngine.locate(group, item, variant, table) + 2, res);
    }

    // True while the screen's row-clear animation (channel 7) is still on.
    public static boolean isAnimating(MediaObject screen) {
        return isSlotOccupied((byte)7, (MediaObject)screen.slots[3]);
    }

    // A node value that holds no block: none, or one marked -2.
    public static boolean isValid(MediaObject value) {
        return value == null || getByteFlag(value) == -2;
    }

    // Type 20 starts a round with its timer bar (slot 33) at zero.
    public static void refreshView(MediaObject screen) {
        MediaObject timer = (MediaObject)screen.slots[33];
        GameEngine.setField(1, 0, timer);
        tickCounter(timer);
    }

    // A timer bar (type 65) that ran out starts its next lap: the time keeps its overshoot, the
    // finished latch and status clear and its end marker (slot 3) goes off.
    public static void tickCounter(MediaObject timer) {
        GameEngine.setField(1, getIntAt(1, timer) % getIntAt(0, timer), timer);
        timer.height = 0;
        timer.status = 0;
        GameEngine.setVisible(false, (MediaObject)timer.slots[3]);
    }

    // After the rows moved up one place, the blocks of rows first..last follow them up one row.
    public static void tickRows(int first, int last, MediaObject board) {
        for (int row = first; row <= last; row++) {
            ListNode[] cells = (ListNode[])((MediaObject[])board.slots[6])[row].slots[0];
            for (int col = 0; col < 10; col++) {
                if (cells[col] != null)
                    moveNode(0, -1, cells[col]);
            }
        }
    }

    // Type 26 starts its channel 16, the animation its dispose stops.
    public static void updateState(MediaObject screen) {
        setValue((byte)16, (MediaObject)screen.slots[3]);
    }

    // Type 69 (pause overlay): its header and body frames come to the front of their owners.
    public static void finishSetup(MediaObject obj) {
        rotateNode((MediaObject)obj.slots[1]);
        rotateNode((MediaObject)obj.slots[2]);
    }

    // Takes the chosen language into use (status of the type-10 object); when it changed, bit 0
    // of the flag word tells the language screen to reload the localized resources.
    public static void releaseGroup(MediaObject flags) {
        MediaObject language = (MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[14];
        short applied = language.status;
        setDirection(getLocale(language), language);
        if (language.status != applied)
            GameEngine.setField(0, getIntAt(0, flags) | 1, flags);
    }

    // The screen under the top of a screen queue: the one a confirmation was opened from.
    public static MediaObject extractValue(MediaObject queue) {
        return (MediaObject)((MediaObject)queue.slots[2]).slots[1];
    }


}
