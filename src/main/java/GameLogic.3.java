public final class GameLogic {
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
        MediaObject table = GameEngine.allocate();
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
        GameLogic.initGrid(49, resources);
        // getObject(-1, resources) is called once per entry, so the 9 entries come from 9 separate
        // calls.
        for (int i = 0; i < 9; i++) {
          ((MediaObject[]) groupRef.slots[0])[i] = (MediaObject) GameLogic.getObject(-1, resources);
        }
        MediaObject panel = new MediaObject(GameLogic.getCount(child), 165);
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
        GameEngine.setEnabled(false, (MediaObject) obj.slots[28]);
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
        GameEngine.setIndex(GameLogic.setStep(GameEngine.getRow((MediaObject) obj.slots[24]), -2144075685),
                counter);
        // The flag is cleared before the child is re-entered, so each nonzero height causes only
        // one extra re-entry.
        if (obj.height != 0) {
          obj.height = 0;
          GameLogic.enterState(child);
        }
        // The caches are flushed and power is set to 7 only when byte 0 is not already 6 and the
        // child's type code is 1.
        if ((byte) GameEngine.readByte(0, obj) != 6
                && GameLogic.typeCode((MediaObject) ((MediaObject) obj.slots[24]).slots[7]) == 1) {
          GameLogic.flushCaches(false, obj);
          GameEngine.setPower((byte) 7, obj);
        }
        GameEngine.refreshFlags(obj);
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
            GameLogic.moveNode((short) top, GameEngine.rowOf((MediaObject) child.slots[33]), upper);
            MediaObject lower = (MediaObject) child.slots[34];
            GameLogic.moveNode((short) (top - 1), GameEngine.rowOf((MediaObject) child.slots[34]), lower);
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
            Effects levelEffects = (Effects) GameLogic.getObject(41, levelItems);
            short[] sa = (short[]) GameLogic.getObject(40, levelItems);
            child.slots[36] = sa;
            Effects bankEffects = (Effects) GameLogic.getObject(2, bankItems);
            short[] sa1 = (short[]) GameLogic.getObject(0, bankItems);
            child.slots[35] = sa1;
            // This relies on slots 33 and 34 already holding Cell arrays of length readInt(28).
            // The type 39 branch of this method allocates them.
            for (int i = 0; i < GameEngine.readInt(28, child); i++) {
              ((Cell[]) child.slots[33])[i] = new Cell(1);
              Cell cell = ((Cell[]) child.slots[33])[i];
              cell.effects = bankEffects;
              GameLogic.restoreState(cell.state, cell);
              ((Cell[]) child.slots[34])[i] = new Cell(1);
              Cell cell1 = ((Cell[]) child.slots[34])[i];
              cell1.effects = levelEffects;
              GameLogic.restoreState(cell1.state, cell1);
            }
            int index = 0;
            // index advances once per list node, so this list must not have more nodes than
            // readInt(28, child). Slots 33 and 34 hold only that many cells.
            for (Piece node = GameEngine.firstNode(
                    (MediaObject) ((MediaObject) ((MediaObject) child.slots[27]).slots[3]).slots[0]);
                 node != null; node = node.next) {
              Cell target = GameEngine.lookup(node.key).cell;
              GameLogic.applyAt(((Cell[]) child.slots[33])[index], (byte) 8, (MediaObject) child.slots[8]);
              // The bank cell sits 2 columns left of and 10 rows above the level cell. For col 3
              // and row 4, it goes to (46, 26) and the level cell goes to (48, 36).
              GameLogic.moveNode((short) (45 + GameEngine.colOf(target) - 2),
                      (short) (24 + GameEngine.rowOf(target) - 2), ((Cell[]) child.slots[33])[index]);
              GameLogic.applyAt(((Cell[]) child.slots[34])[index], (byte) 8, (MediaObject) child.slots[8]);
              GameLogic.moveNode((short) (45 + GameEngine.colOf(target)),
                      (short) (32 + GameEngine.rowOf(target)), ((Cell[]) child.slots[34])[index]);
              index++;
            }
            // The bank is finished only after every effect and buffer has been read from its
            // items.
            GameEngine.finish(bank);
            return;
          }
          case 78: {
            GameEngine.prepareChild(obj, child);
            GameLogic.setIndexNode(GameEngine.getChild(0, (MediaObject) child.slots[24]),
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
            Effects effects = (Effects) GameLogic.getObject(1, cellItems);
            for (int i = 0; i < GameEngine.readInt(31, child); i++) {
              ((Cell[]) child.slots[34])[i] = new Cell(1);
              Cell cell = ((Cell[]) child.slots[34])[i];
              cell.effects = effects;
              GameLogic.restoreState(cell.state, cell);
            }
            Effects tileEffects = GameEngine.loadTileSet((byte) 34);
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
            GameEngine.setFrames(marker, (MediaObject) child.slots[36]);
            MediaObject leftRef = (MediaObject) child.slots[36];
            // Vertical position is (field 25 - 20) * 8 + 4. For field 25 equal to 25, y is 44.
            GameLogic.setBounds((short) 4, (short) ((GameEngine.readInt(25, child) - 20) * 8 + 4),
                    (short) 7, (short) 7, leftRef);
            GameLogic.applyAt((MediaObject) child.slots[36], (byte) 1, (MediaObject) child.slots[8]);
            MediaObject right = new MediaObject(81);
            child.slots[38] = right;
            GameEngine.setFrames(marker, (MediaObject) child.slots[38]);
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
            GameEngine.setFrames(bar, (MediaObject) child.slots[35]);
            GameLogic.setBounds((short) 47, (short) (leftTop + 1), (short) 1, (short) 7,
                    (MediaObject) child.slots[35]);
            GameLogic.applyAt((MediaObject) child.slots[35], (byte) 8, (MediaObject) child.slots[8]);
            MediaObject rightBar = new MediaObject(81);
            child.slots[37] = rightBar;
            GameEngine.setFrames(bar, (MediaObject) child.slots[37]);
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
            Effects effects = (Effects) GameLogic.getObject(3, bankItems);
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
              GameLogic.restoreState(cell.state, cell);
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
        GameLogic.fillGrid(GameEngine.readInt(24, obj), grid);
        return;
      }
      case 26: {
        GameEngine.syncState(obj);
        MediaObject grid = (MediaObject) obj.slots[33];
        GameLogic.fillGrid(GameEngine.readInt(24, obj), grid);
        return;
      }
      case 27: {
        GameEngine.syncState(obj);
        GameEngine.configure(GameEngine.readInt(26, obj), GameEngine.readInt(24, obj),
                GameEngine.readInt(27, obj),
                (byte) 9, obj);
        GameLogic.setShortSlot(5, GameEngine.indexFor((short) 0, (short) 9), obj);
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
        GameEngine.setField(25, GameEngine.indexFor((short) GameEngine.readInt(29, obj),
                (short) GameEngine.readInt(24, obj)), obj);
        GameEngine.setField(28, GameEngine.indexFor((short) GameEngine.readInt(29, obj),
                (short) GameEngine.readInt(24, obj)), obj);
        GameLogic.setShortSlot(5,
                ((byte[]) obj.slots[33])[GameEngine.indexFor((short) 0, (short) GameEngine.readInt(26, obj))],
                obj);
        return;
      }
      case 127: {
        GameEngine.syncState(obj);
        // Slots 7 and 8 always hold the pair 6 and 1, in an order decided by whether indexFor
        // returns 0.
        int i = GameEngine.indexFor((short) 0, (short) 1);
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
}
