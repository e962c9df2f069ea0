import java.util.Vector;

public final class GameLogic {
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

      GameEngine.clearSlot(index, container);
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
         setTableEntry(4, (short)(on?1:0), node);
         if(on) {
            for(int i = 0; i < 26; ++i) {
               setSlot(((short[])node.slots[9])[i], true, node);
            }

            short[] pair = (short[])node.slots[11];
            short[] created = makePair(GameEngine.getCode(node), getFlagsShort(node));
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
      GameEngine.refresh(list);
      if(relink) {
         relinkChildren(item, GameEngine.getRoot());
      }

      // Int 3 mirrors the selection that int 2 holds after the change.
      setIntAt(3, getOtherIntAt(2, list), list);
   }

   /**
    * The old slots[11] piece is released before it is replaced by a clone of slots[10].
    */
   public static void mergeGroup(MediaObject group) {
      GameEngine.releasePiece((Piece)group.slots[11], group);
      group.slots[11] = GameEngine.clonePiece((Piece)group.slots[10], (MediaObject)group.slots[27]);
      // The effect id is the node count plus 7. For example, a 4-node piece uses effect 11.
      byte effectId = (byte)(countNodes(GameEngine.firstNode(((Piece)group.slots[10]).head)) + 7);
      Effects effect = GameEngine.effectFor(effectId);
      ListNode node = GameEngine.firstNode(((Piece)group.slots[11]).head);

      while(node != null) {
         setNodeType((byte)7, node);
         GameEngine.attachEffect(effectId, effect, node);
         node = node.next;
      }

      processDrag(group);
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
         layoutBounds(node);
         node.extent = x;
         node.top = y;
         GameEngine.reposition(node);
         layoutBounds(node);
      }

   }

   /**
    * Table entries 2 and 3 both start at the source item count. Each item is then reparented to
    * the target.
    */
   public static void copyState(MediaObject source, MediaObject target) {
      GameEngine.copyBase(source, target);
      setTableEntry(2, GameEngine.itemCount(source), target);
      setTableEntry(3, GameEngine.itemCount(source), target);
      setTableEntry(0, (short)(GameEngine.isFlagged(source)?1:0), target);
      setTableEntry(1, readByte(source), target);
      short count = GameEngine.itemCount(source);

      for(int i = 0; i < count; ++i) {
         setParent(target, (MediaObject)GameEngine.nextItem((byte)-57, true, false, source));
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
               items.setElementAt((Object)null, i);
            }
         }
      } else {
         found = ((Vector)list.slots[1]).indexOf(item);
         if(found >= 0) {
            ((Vector)list.slots[1]).setElementAt((Object)null, found);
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
      int changed = mask ^ GameEngine.getStat(25, board);
      // The new mask is stored before clearing, so the next call compares against it.
      GameEngine.setStat(25, mask, board);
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
      if((MediaObject)node.slots[10] != null && GameEngine.isLoaded((MediaObject)node.slots[10])) {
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
      if(primary != null && GameEngine.isLoaded(primary) && ((MediaObject)node.slots[2] == null || GameEngine.isLoaded((MediaObject)node.slots[2]))) {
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

   public static void releaseResources(MediaObject owner) {
      for(int i = 0; i < 10; ++i) {
         if(((Cell[])owner.slots[33])[i] != null) {
            setParent((MediaObject)null, (MediaObject)((Cell[])owner.slots[33])[i]);
         }
      }

      for(Piece piece = GameEngine.firstPiece((MediaObject)((MediaObject)((MediaObject)owner.slots[27]).slots[3]).slots[0]); piece != null; piece = piece.next) {
         GameEngine.setPieceState((byte)29, piece);
      }

   }

   public static void toggleSlot(MediaObject node) {
      if(isSlotOccupied((byte)12, (MediaObject)node.slots[1])) {
         GameEngine.clearSlot((byte)12, (MediaObject)node.slots[1]);
         GameEngine.setEnabled(true, (MediaObject)node.slots[2]);
      }

      node.status = 1;
      GameEngine.setEnabled(true, (MediaObject)node.slots[3]);
      if(!isSlotOccupied((byte)11, (MediaObject)node.slots[1])) {
         setValue((byte)11, (MediaObject)node.slots[1]);
      }

   }

   private static void initPanel(MediaObject panel) {
      GameEngine.initBase(panel);
      MediaObject created = createNode(360459);
      panel.slots[10] = created;
      if(!isKindMatch(panel)) {
         MediaObject shared = (MediaObject)((MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[15]).slots[1];
         // The shared child is created only if none exists yet.
         if((MediaObject)shared.slots[1] == null) {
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

   public static void showMainMenu(MediaObject menu) {
      if(((MediaObject)((MediaObject)menu.slots[12]).slots[13]).status == 0) {
         GameEngine.prepareExit(menu);
         MediaObject root = GameEngine.getRoot();
         // Table entry 5 makes the propagation run only once.
         if(getShortAt(5, root) == 0) {
            MediaObject child = (MediaObject)root.slots[7];
            if(child != null) {
               propagate(child, -115, -1, child);
            }

            setTableEntry(5, (short)1, root);
         }

         exitGame(GameEngine.midlet);
      }

   }

   /**
    * Launches only when the "Browser-Launch-Enabled" property is exactly "1". The URL is handed to
    * the midlet, which then exits. Returns false if exiting throws.
    */
   public static boolean launchBrowser(Buffer property, boolean flag, MediaObject node) {
      Buffer urlBuffer = GameEngine.lookupProperty(property);
      tetrispop midlet = GameEngine.midlet;
      String url = bytesToString(urlBuffer, 0, lengthOf(urlBuffer.data));
      boolean launched = false;
      Buffer enabledBuffer = GameEngine.lookupProperty(GameEngine.toBuffer("Browser-Launch-Enabled"));
      String enabled = bytesToString(enabledBuffer, 0, lengthOf(enabledBuffer.data));
      if(enabled != null && enabled.equals("1") && url != null) {
         try {
            midlet.browserRequested = true;
            midlet.browserUrl = url;
            exitGame(midlet);
            launched = true;
         } catch (Throwable e) {
         }
      }

      return launched;
   }

   public static void initGrid(MediaObject owner, int size, Piece piece) {
      piece.bytes = new byte[4];
      piece.owner = owner;
      piece.x = -1;
      piece.y = -1;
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
         moveNode(left, top, node.target);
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
               GameEngine.moveTo(piece.x + dx, piece.y + dy, piece);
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

      for(int i = 0; i < GameEngine.getStat(4, board); ++i) {
         if(((boolean[])board.slots[4])[i]) {
            ++filled;
         }
      }

      // Records are indexed by setting 5 times 4 plus setting 4. For example, 2 and 1 give index
      // 9. Only a higher count replaces a record.
      int index = (byte)GameEngine.getSetting(5, board) * 4 + (byte)GameEngine.getSetting(4, board);
      if(filled > ((short[])board.slots[11])[index]) {
         ((short[])board.slots[11])[index] = filled;
      }

   }

   public static MediaObject createNode(int id) {
      return findValue(id, GameEngine.getContext(), 0, (MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[8]);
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
         GameEngine.setEnabled(false, ((MediaObject[])shared.slots[2])[0]);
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

         if((MediaObject)parent.slots[2] != null) {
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
         return GameEngine.getStat(28, node);
      case (short)122:
         int remaining;
         // The result is clamped at 0 when stat 27 exceeds stat 28.
         if((remaining = GameEngine.getStat(28, node) - GameEngine.getStat(27, node)) >= 0) {
            return remaining;
         }

         return 0;
      default:
         return GameEngine.getStat(6, node);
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

      layoutBounds(node);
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
      setNodeType((byte)1, node);
      node = node.next;
      setNodeType((byte)1, node);
      node.x = -1;
      node.y = 0;
      node = node.next;
      setNodeType((byte)1, node);
      node.x = 1;
      node.y = 0;
      node = node.next;
      setNodeType((byte)1, node);
      node.x = -1;
      node.y = -1;
   }

   public static void initShapeB(MediaObject owner, int size, Piece piece) {
      initGrid(owner, size, piece);
      // Needs size of at least 4. Offsets are (0,0), (0,-1), (-1,0), (1,-1).
      ListNode node = GameEngine.firstNode(piece.head);
      setNodeType((byte)4, node);
      node = node.next;
      setNodeType((byte)4, node);
      node.x = 0;
      node.y = -1;
      node = node.next;
      setNodeType((byte)4, node);
      node.x = -1;
      node.y = 0;
      node = node.next;
      setNodeType((byte)4, node);
      node.x = 1;
      node.y = -1;
   }

   public static void initShapeC(MediaObject owner, int size, Piece piece) {
      initGrid(owner, size, piece);
      // Needs size of at least 4. Offsets are (0,0), (0,-1), (1,0), (-1,-1).
      ListNode node = GameEngine.firstNode(piece.head);
      setNodeType((byte)6, node);
      node = node.next;
      setNodeType((byte)6, node);
      node.x = 0;
      node.y = -1;
      node = node.next;
      setNodeType((byte)6, node);
      node.x = 1;
      node.y = 0;
      node = node.next;
      setNodeType((byte)6, node);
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
         GameEngine.applyBase(node);
         if(GameEngine.isFinished(node)) {
            GameEngine.setPhase((byte)5, node);
            return;
         }

         setShortSlot(4, (short)1, node);
         setShortSlot(5, (short)1, node);
         GameEngine.setStat(0, 0, node);
         GameEngine.setPhase((byte)3, node);
         return;
      case (short)135:
         GameEngine.applyBase(node);
         GameEngine.setScore(GameEngine.getStat(28, node), node);
         return;
      default:
         GameEngine.applyBase(node);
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
      if(GameEngine.getStat(9, node) != 0) {
         short empty;
         if(GameEngine.getStat(6, node) <= 0) {
            empty = 1;
         } else {
            empty = 0;
         }

         setShortSlot(0, (short)empty, node);
      } else {
         setShortSlot(0, (short)node.extent, node);
      }

   }

   private static void setMenuState(boolean open, MediaObject node) {
      MediaObject menu = (MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[15];
      menu.height = (short)(open?1:0);
      // Only closing the menu triggers handleVibrate.
      if(!open) {
         handleVibrate((MediaObject)menu.slots[0]);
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
}
