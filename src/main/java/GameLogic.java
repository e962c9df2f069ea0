import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameLogic {
  public static int findFreeSlot(MediaObject obj) {
    // Only slots 20 to 39 are searched.
    for (int i = 20; i < 40; i++) {
      if (GameEngine.isFreeSlot(((MediaObject[])obj.data[6])[i]))
        return i;
    }
    // 40 means no free slot and lies past the searched range, so callers must check before
    // indexing with it.
    return 40;
  }

  public static void setEnabled(boolean flag, MediaObject obj) {
    if (flag) {
      GameEngine.setFlagByte((byte)1, obj);
    } else {
      GameEngine.setFlagByte((byte)0, obj);
    }
  }

  public static void setMode(int mode, MediaObject obj) {
    GameEngine.setPowered((mode != 0), obj);
    setItem((byte)mode, (MediaObject)obj.data[0]);
  }

  public static void setItem(byte type, MediaObject obj) {
    setShortValue(7, type, obj);
  }

  public static void setValue(byte val, MediaObject obj) {
    GameEngine.adjustValue(val, (byte)1, obj);
  }

  public static void applyAt(MediaObject newParent, byte slotIndex, MediaObject child) {
    setParent(((MediaObject[])child.data[0])[slotIndex], newParent);
  }

  public static void clearTable(MediaObject creator) {
    // Rows are counted by int 16, and the outer array is dropped afterwards.
    for (int i = 0; i < GameEngine.getInt(16, creator); i++)
      ((boolean[][])creator.data[2])[i] = null;
    creator.data[2] = (boolean[][])null;
  }

  public static void setIndex(int index, MediaObject obj) {
    GameEngine.setField(1, index, obj);
  }

  public static void resetLayout(MediaObject creator) {
    // handleVibrate runs while the parent reference is still set.
    handleVibrate((MediaObject)creator.data[0]);
    GameEngine.setParentRef(null, (MediaObject)creator.data[0]);
  }

  public static MediaObject getSlot(byte index, MediaObject obj) {
    return ((MediaObject[])obj.data[3])[((int[])obj.data[6])[index]];
  }

  public static Object getObject(int index, MediaObject obj) {
    // -1 takes the next entry and advances the stored cursor
    if (index == -1) {
      index = getIntAt(1, obj);
      GameEngine.setField(1, index + 1, obj);
    }
    return ((Object[])obj.data[4])[index];
  }

  public static MediaObject getParent(MediaObject obj) {
    return (MediaObject)obj.data[2];
  }

  public static void updateAll(MediaObject obj) {
    for (int i = 0; i < getIntAt(0, obj); i++)
      setToggle(false, ((MediaObject[])obj.data[1])[i]);
  }

  public static void propagate(MediaObject obj, int idx, int dir, MediaObject limit) {
    // At each owner level, removal is tried before adding, and the first success ends the walk.
    // Otherwise the walk climbs owners until none is left.
    do {
      if (GameEngine.tryRemove(obj, idx, dir, limit))
        return;
      if (GameEngine.tryAdd(obj, idx, dir, limit))
        return;
      limit = GameEngine.getOwner(limit);
    } while (limit != null);
  }

  private static void applyFlagDefault(boolean flag, MediaObject root) {
    propagate(root, -128, flag ? 1 : 0, root);
  }

  public static void applyEffect(byte param1, ListNode node, short[] state, int param2, int param3, MediaObject o) {
    applyCellEffect(param1, node.cell, state, param2, param3, o);
  }

  public static void setClip(int x, int y, int width, int height, MediaObject o) {
    ((Graphics)o.data[9]).setClip(x, y, width, height);
  }

  public static boolean isNotSpecial(MediaObject patch) {
    switch (patch.type) {
    case 119:
    case 27:
    case 78:
    case 124:
      return false;
    } 
    return true;
  }

  public static boolean isEmpty(MediaObject obj) {
    return (GameEngine.getValue(4, obj) == 0 && GameEngine.getValue(5, obj) == 0);
  }

  public static int getLevel(MediaObject obj) {
    return (obj.type != 183) ? 4 : GameEngine.getInt(26, obj);
  }

  public static boolean isFinished(MediaObject obj) {
    return (obj.type == 'N');
  }

  public static boolean isPlainChar(MediaObject obj) {
    switch (obj.type) {
    case 'N':
    case '\033':
    case '|':
      return false;
    } 
    return true;
  }

  private static byte getSecondary(MediaObject obj) {
    return (byte)obj.height;
  }

  private static byte getPriority(MediaObject obj) {
    return (byte)GameEngine.getValue(7, obj);
  }

  public static int getDefaultValue() {
    return 4;
  }

  public static void setFlagIf(boolean flag, MediaObject obj) {
    // Special types always get 0, whatever the flag.
    setShortSlot(1, (short)((flag && isNotSpecial(obj)) ? 1 : 0), obj);
  }

  public static short getLeft(MediaObject obj) {
    return GameEngine.getValue(2, obj);
  }

  public static short getHead(MediaObject obj) {
    return GameEngine.getValue(1, obj);
  }

  public static boolean isActive(MediaObject obj) {
    return (GameEngine.getValue(1, obj) != 0);
  }

  public static boolean hasExtra(MediaObject obj) {
    return (GameEngine.getValue(2, obj) != 0);
  }

  public static boolean isDepleted(MediaObject obj) {
    return (GameEngine.getInt(11, obj) <= 0);
  }

  public static boolean hasState(byte state, MediaObject mo) {
    return ((byte)mo.status == state);
  }

  public static byte getByteFlag(MediaObject obj) {
    return (byte)obj.flags;
  }

  public static boolean isFlagSet(MediaObject obj) {
    return GameEngine.contains((MediaObject)GameEngine.getRoot().data[6], obj);
  }

  public static boolean isBusy(MediaObject obj) {
    return (GameEngine.getInt(1, obj) >= GameEngine.getInt(4, obj));
  }

  public static int getState(MediaObject obj) {
    return GameEngine.getInt(4, obj);
  }

  public static void addToValue(int val, MediaObject obj) {
    GameEngine.setCounter(12, GameEngine.getInt(12, obj) + val, obj);
  }

  public static void setCell(int row, int col, boolean state, MediaObject creator) {
    // Rows are stored relative to the offset in int 17. With offset 10, row 12 writes to array row
    // 2.
    row -= GameEngine.getInt(17, creator);
    ((boolean[][])creator.data[2])[row][col] = state;
  }

  public static void releaseCache(MediaObject creator) {
    if ((MediaObject)creator.data[10] != null) {
      GameEngine.dispose((MediaObject)creator.data[10]);
      // The reference is cleared so a later call does not dispose it twice.
      creator.data[10] = null;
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
    GameEngine.setFlag(false, (MediaObject)obj.data[4]);
  }

  private static int getRuleValue(int cellIndex, int subId, Piece piece) {
    // Each subId spans 5 cells of two entries each, and only the even entry is read. For subId 1
    // and cellIndex 2 this reads cells[14].
    return piece.cells[(subId * 5 + cellIndex) * 2];
  }

  private static int countActiveSlots(MediaObject obj) {
    int count = 0;
    for (int i = 0; i < 14; i++) {
      if (((int[])obj.data[9])[i] != -1)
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
    return (GameEngine.getValue(4, tick) != 0) ? 5 : 10;
  }

  public static int getOffset(MediaObject tick) {
    if (tick.type != 118)
      return -1;
    // Only type 118 with value 4 at zero yields 4. Every other case yields -1.
    return (GameEngine.getValue(4, tick) != 0) ? -1 : 4;
  }

  public static boolean hasBit(int mask, MediaObject obj) {
    // Status and flags are combined, so a bit set in either one counts.
    return ((obj.status | obj.flags) & 1 << mask) != 0;
  }

  private static void finishTurn(MediaObject root) {
    if (GameEngine.isPaused(root))
      GameEngine.setCounter(4, 7, root);
    GameEngine.resetScreen((MediaObject)root.data[5]);
  }

  public static boolean isFlagged(Piece p) {
    if (p.cls != 6)
      return false;
    return ((p.flags & 0x4) != 0);
  }

  public static short[] getShape(MediaObject frame) {
    return GameEngine.getRegion(frame.y, frame.x, frame.height, frame.flags);
  }

  public static int getHeight(MediaObject creator) {
    int[] data = (int[])creator.data[2];
    // When the low byte of status is nonzero, data[4] is added on top of data[0].
    return ((byte)creator.status != 0) ? (data[0] + data[4]) : data[0];
  }

  public static void setShortAt(int index, short value, MediaObject obj) {
    ((short[])obj.data[9])[index] = value;
  }

  public static void setShortSlot(int index, short value, MediaObject obj) {
    ((short[])obj.data[0])[index] = value;
  }

  public static short getShortAt(int index, MediaObject obj) {
    return ((short[])obj.data[2])[index];
  }

  public static void setIntAt(int index, int value, MediaObject obj) {
    ((int[])obj.data[5])[index] = value;
  }

  public static int getIntAt(int index, MediaObject obj) {
    return ((int[])obj.data[0])[index];
  }

  public static int getOtherIntAt(int index, MediaObject obj) {
    return ((int[])obj.data[5])[index];
  }

  public static int[] getInts(MediaObject creator) {
    return (int[])creator.data[3];
  }

  public static short getFlagsShort(MediaObject checkBox) {
    return checkBox.flags;
  }

  public static boolean hasChild(MediaObject obj) {
    return ((MediaObject)obj.data[1] != null && GameEngine.isAlive((MediaObject)obj.data[1]));
  }

  public static MediaObject getChildAt(int index, MediaObject obj) {
    return ((MediaObject[])obj.data[1])[GameEngine.mapIndex(index, 32767, 0)];
  }

  private static boolean isInList(MediaObject root) {
    return containsItem(root, (MediaObject)GameEngine.getRoot().data[8]);
  }

  private static boolean containsItem(MediaObject item, MediaObject root) {
    if (((Vector)root.data[1]).indexOf(item) >= 0)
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
    GameEngine.setPair(b1, b2, obj);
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
    MediaObject btn = (MediaObject)obj.data[33];
    // Height grows by 8 per step of int 26 above 19. A value of 20 gives 31 and 22 gives 47.
    setSize((short)46, (short)(23 + (GameEngine.getInt(26, obj) - 20 + 1) * 8), btn);
  }

  private static void skipUntil(int spanType, MediaObject obj) {
    do {
      // The head is removed at least once, even when the parent already has the wanted span type.
      removeHead(obj);
    } while (getParent(obj) != null && getSpanType(getParent(obj)) != spanType);
  }

  private static void initTables(int param, int param1, short[] table1, short[] table2, MediaObject obj) {
    int[] params = new int[2];
    params[0] = 0;
    params[1] = 0;
    writePixels(0, (short)0, params, table1);
    writePixels(1, (short)75, params, table1);
    params[1] = param;
    writePixels(2, (short)param1, params, table1);
    // table2 uses offset 8 and puts param on the first two rows instead of the last.
    params[0] = 8;
    params[1] = param;
    writePixels(0, (short)0, params, table2);
    writePixels(1, (short)75, params, table2);
    params[1] = 0;
    writePixels(2, (short)param1, params, table2);
  }

  public static void moveSprites(int dx, int dy, Piece piece) {
    piece.x += dx;
    piece.y += dy;
    // The piece and every node shift by the same delta, and each node is synced after moving.
    for (ListNode next = GameEngine.getFirst(piece.nodes); next != null; ) {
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
    return (((short[])obj.data[10])[index] != 0) ? ((short[])obj.data[10])[index] : index;
  }

  public static void tickTime(MediaObject obj) {
    if (obj.type != 92) {
      obj.flags = 0;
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
      refresh(obj);
      redraw(flag, obj);
    }
  }

  public static void advanceState(MediaObject obj) {
    MediaObject turn = (MediaObject)obj.data[0];
    prepareTurn(turn);
    // The turn is prepared before its int 4 is read. Zero leads to state 3, and anything else to
    // state 10.
    if (GameEngine.getInt(4, turn) == 0) {
      GameEngine.setState((byte)3, obj);
      return;
    }
    GameEngine.setState((byte)10, obj);
  }

  public static int valueForKey(int a, int b, int c, MediaObject obj) {
    MediaObject table = (MediaObject)obj.data[1];
    return getIntValue(GameEngine.keyFor(a, b, c, obj), table);
  }

  public static String readString(Buffer buf, int start, int len) {
    char[] chars = new char[len];
    for (int i = 0; i < len; i++) {
      int pos = start;
      start++;
      // Each byte becomes a char from 0 to 255 by masking, with no charset decoding.
      chars[i] = (char)(buf.bytes[pos] & 0xff);
    }
    return new String(chars);
  }

  public static int getHeaderByte(MediaObject obj) {
    return ((byte[])((MediaObject)obj.data[1]).data[0])[0];
  }

  public static int valueForPair(int a, int b, MediaObject obj) {
    MediaObject table = (MediaObject)obj.data[1];
    return getIntValue(GameEngine.pairKey(a, b, obj), table);
  }

  private static void exitApp(tetrispop app) {
    app.destroyed = true;
    // The destroyed flag is set before teardown starts. Exceptions from platformRequest are
    // swallowed, so notifyDestroyed always runs.
    GameEngine.closeStore(GameEngine.store);
    GameEngine.shutdown(GameEngine.getContext());
    System.gc();
    if (app.launchUrl) {
      try {
        ((MIDlet)app).platformRequest(app.url);
      } catch (Exception ex) {}
    }
    ((MIDlet)app).notifyDestroyed();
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
    buf.bytes = null;
    // The extra byte keeps the result terminated even when src has no zero within len.
    buf.bytes = new byte[len + 1];
    copyString(buf.bytes, src, 0, start, len);
    buf.bytes[buf.bytes.length - 1] = 0;
  }

  public static Buffer substring(int start, int len, Buffer buf) {
    // A start at or past the end yields an empty buffer. A negative or oversized len is clamped,
    // so total 10, start 7, len 5 gives len 3.
    int total = byteLength(buf.bytes);
    if (start >= total)
      return new Buffer();
    int remaining = total - start;
    if (len < 0 || len > remaining)
      len = remaining;
    return new Buffer(buf, start, len);
  }

  public static ListNode findNode(int id, NodeList list) {
    ListNode node;
    for (node = GameEngine.getFirst(list); node != null && node.id != id; node = node.next) {}
    return node;
  }

  public static boolean childHasBit(int bit, int index, MediaObject obj) {
    return hasBit(bit, ((MediaObject[])obj.data[6])[index]);
  }

  public static int getMappedInt(int key, MediaObject obj) {
    return ((int[])obj.data[11])[GameEngine.mapSlot(key, obj)];
  }

  // Removes count bytes at pos, moving the rest (up to the terminator) down
  public static void shiftLeft(int pos, int count, Buffer buf) {
    // The terminator is copied too, and the loop stops right after moving it. A zero byte must
    // exist at or after pos + count.
    do {
      buf.bytes[pos] = buf.bytes[pos + count];
    } while (buf.bytes[pos++] != 0);
  }

  private static short getBottom(MediaObject obj) {
    // This is the last row inclusive, so y 10 with height 5 gives 14.
    return (short)(obj.y + obj.height - 1);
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
    return (short[])obj.data[8];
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
    Buffer prefix = GameEngine.getText("MG_BUYURI_");
    return GameEngine.concat(base.bytes, prefix);
  }

  public static int getIntValue(int index, MediaObject obj) {
    return (Integer)getObject(index, obj);
  }

  public static byte getSubValue(MediaObject obj) {
    return (byte)GameEngine.getValue(5, obj);
  }

  public static void setNodeState(byte state, ListNode node) {
    node.state = state;
    if (state != 12 && state != 7) {
      byte kind = kindFor(state);
      GameEngine.applyKind(kind, GameEngine.frameFor(kind), node);
    }
  }

  public static short[] makePair(short first, short second) {
    short[] pair = new short[2];
    pair[0] = first;
    pair[1] = second;
    return pair;
  }

  public static short getEntryValue(int index, Table table) {
    // Entries are 8 shorts wide and this reads field 6, so index 2 reads values[22].
    return table.values[(index << 3) + 6];
  }

  public static void setShortValue(int index, short value, MediaObject obj) {
    ((short[])obj.data[2])[index] = value;
  }

  public static int byteLength(byte[] bytes) {
    int len;
    // There must be a zero byte in the array. The count excludes it.
    for (len = 0; bytes[len] != 0; len++) {}
    return len;
  }
}
