import java.util.Vector;

public final class GameLogic
{

    public static boolean moveFallingBlocks(int mode, int startRow, MediaObject grid)
    {
        boolean didMove = false;
        // Computed once before any piece moves, so every row in this call uses the same mode 3
        // behaviour even if slot 5 changes during the loop.
        boolean idle = GameEngine.isFrozen((MediaObject)grid.slots[5]) || isNotSpecial((MediaObject)grid.slots[5]);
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
                    // shift down by one. canShiftPiece is not consulted, and row merging follows
                    // at the end of the pass.
                    if ((mode == 3) && !idle) {
                        ListNode scan = GameEngine.firstCell(piece.cells);
                        while (scan != null) {
                            if (scan.row <= startRow)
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
                            byte type = getNodeType(GameEngine.firstCell(piece.cells));
                            if (type == (byte)GameEngine.getAttribute(9, special)) {
                                if (type == (byte)GameEngine.getAttribute(7, special))
                                    delta = makePair((short)-1, (short)0);
                                else
                                    if (type == (byte)GameEngine.getAttribute(8, special))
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
                        if (canShiftPiece(dX, dY, piece)) {
                            shiftPiece(dX, dY, piece);
                            piece.moved = true;
                            canMove = true;
                        }
                        if (canMove) {
                            // The only vertical delta produced above is (0, 1), so after
                            // shiftPiece the previous row of a cell is always scanRow - 1.
                            boolean verticalMove = dY != 0;
                            ListNode scan = GameEngine.firstCell(piece.cells);
                            while (scan != null) {
                                // Taken before moveCell so that the walk over this piece's cells
                                // does not depend on scan.next after the move.
                                ListNode nextScan = scan.next;
                                int scanRow = scan.row;
                                if (verticalMove) {
                                    // Row 40 lies past the last row. A cell there is not relinked.
                                    // Its grid slot in row 39 is cleared (the -1 value) only when
                                    // isCellFree allows it, and its sprite is then disabled.
                                    if (scanRow < 40) {
                                        GameEngine.moveCell(((MediaObject[])grid.slots[6])[scanRow - 1], scan, dX, dY, ((MediaObject[])grid.slots[6])[scanRow]);
                                    } else {
                                        // the cell left the bottom row
                                        if (GameEngine.isCellFree(scan.offset, 0, -1, piece))
                                            GameEngine.setCell(39, scan.column, (byte)-1, grid);
                                        GameEngine.setCellState((byte)12, false, scan);
                                        GameEngine.setEnabled(false, scan.sprite);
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
            case 20: // '\024'
                GameEngine.setCounter(25, 0, root);
                return;

            case 124: // '|'
                finishTurn(root);
                // Flags the link only when counter 27 is between 1 and 15, and counter 27 is reset
                // to 0 either way.
                if (GameEngine.getCounter(27, root) > 0 && GameEngine.getCounter(27, root) <= 15)
                    GameEngine.markChanged((MediaObject)root.slots[25]);
                GameEngine.setCounter(27, 0, root);
                return;

            case 122: // 'z'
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

            case 39: // '\''
                finishTurn(root);
                if (GameEngine.getCounter(26, root) - GameEngine.getCounter(25, root) >= 2)
                    GameEngine.markChanged((MediaObject)root.slots[25]);
                GameEngine.setCounter(25, GameEngine.getCounter(26, root), root);
                return;

            case 8: // '\b'
                finishTurn(root);
                if (GameEngine.getAttribute(5, root) == 0 && GameEngine.getAttribute(0, root) != 0)
                    GameEngine.markChanged((MediaObject)root.slots[25]);
                return;

            case 26: // '\032'
                finishTurn(root);
                return;

            case 37: // '%'
                updateFlags(root);
                finishTurn(root);
                return;

            case 135: // '\207'
                layoutButtons(root);
                updateFlags(root);
                if (hasBlockedPosition(root))
                    GameEngine.setCounter(4, 7, root);
                finishTurn(root);
                return;

            case 27: // '\033'
                finishTurn(root);
                if (GameEngine.getAttribute(0, root) != 0 && GameEngine.getCounter(25, root) <= 20)
                    GameEngine.markChanged((MediaObject)root.slots[25]);
                return;
        }
        finishTurn(root);
    }


    public static void processTurn(MediaObject mp)
    {
        GameEngine.setEnabled(false, (MediaObject)mp.slots[8]);
        removeFromList(mp, (MediaObject)GameEngine.getGame().slots[8]);
        GameEngine.setInt(4, 0, mp);
        relinkChildren((MediaObject)((MediaObject)mp.slots[2]).slots[7], GameEngine.getGame());
        MediaObject timer = (MediaObject)mp.slots[2];
        int timerValue = getIntAt(1, mp);
        // Saved before timer.left is zeroed. The switch below depends on this earlier value.
        byte state = (byte)timer.left;
        timer.left = 0;
        releaseFeature(timer);
        swapMode(2, (MediaObject)((MediaObject)GameEngine.getGame().slots[12]).slots[12]);
        switch (state) {
            // Identical to case 5 except that this case also moves slots[24] to state 2.
            case 4: // '\004'
                GameEngine.setContent(loadImageData(4, -2144075685), (MediaObject)timer.slots[6]);
                setMode(15, (MediaObject)timer.slots[6]);
                flushCaches(true, timer);
                GameEngine.setStage((byte)3, timer);
                advanceState((byte)2, (MediaObject)timer.slots[24]);
                break;

            case 5: // '\005'
                GameEngine.setContent(loadImageData(4, -2144075685), (MediaObject)timer.slots[6]);
                setMode(15, (MediaObject)timer.slots[6]);
                flushCaches(true, timer);
                GameEngine.setStage((byte)3, timer);
                break;

            case 2: // '\002'
            case 3: // '\003'
                if (GameEngine.isFinished((MediaObject)timer.slots[24]) || getSecondary((MediaObject)((MediaObject)GameEngine.getGame().slots[12]).slots[10]) == 1) {
                    MediaObject board = (MediaObject)((MediaObject)GameEngine.getGame().slots[12]).slots[9];
                    GameEngine.selectEntry(GameEngine.getCounter(1, (MediaObject)timer.slots[24]), board);
                    if (isFull(board)) {
                        GameEngine.commit(board);
                        GameEngine.refresh(GameEngine.getGame());
                        byte secondaryPhase = getSecondary((MediaObject)((MediaObject)GameEngine.getGame().slots[12]).slots[10]);
                        switch (secondaryPhase) {
                            case 0: // '\0'
                                if ((byte)GameEngine.getAttribute(5, board) == 7)
                                    handleKey2(23, timer);
                                else
                                    setPhase((byte)6, timer);
                                break;

                            case 1: // '\001'
                            case 2: // '\002'
                                setPhase((byte)7, timer);
                                break;
                        }
                    } else {
                        GameEngine.setStage((byte)1, timer);
                    }
                } else {
                    setPhase((byte)1, timer);
                }
                break;

            case 6: // '\006'
            case 7: // '\007'
                // A timerValue of 3 moves the timer back to stage 1. Otherwise state 7 sends -53
                // and state 6 sends 27.
                if (timerValue == 3)
                    GameEngine.setStage((byte)1, timer);
                else
                    handleKey2((state == 7) ? -53 : 27, timer);
                break;

            default:
                if (timerValue == 3) {
                    setShortSlot(2, (short)1, (MediaObject)((MediaObject)GameEngine.getGame().slots[12]).slots[9]);
                    GameEngine.setStage((byte)1, timer);
                } else {
                    handleKey2(-53, timer);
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
                row += GameEngine.spriteOffset(sprite, (MediaObject)((MediaObject)GameEngine.getGame().slots[12]).slots[14]);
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
        GameEngine.setInt(1, GameEngine.insertBits(getIntAt(1, entry), 1, 0x3fff, 0), entry);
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
            case 28: // '\034'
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
                    MediaObject jni = (MediaObject)((MediaObject)GameEngine.getGame().slots[12]).slots[15];
                    jni.height = (short)flag;
                    if (flag == 0)
                        handleVibrate((MediaObject)jni.slots[0]);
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

            case 60: // '<'
                // Keys 4 and 3 step the value up or down, wrapping within 6 to 14: 14 + 1 gives 6,
                // and 6 - 1 gives 14. The text is rebuilt only when the value changes, and the
                // method reports false either way.
                if (((MediaObject[])((MediaObject)GameEngine.getGame().slots[12]).slots[4])[17].status != 0) {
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
                        GameEngine.setContent(buildMessage(val, mp), textSprite);
                        layoutChildren((MediaObject)mp.slots[11]);
                    }
                }
                return false;

            case 16: // '\020'
                // Delegates only when kind 0 equals 3.
                return (byte)GameEngine.getKind(0, mp) == 3 && handleInput(key, (MediaObject)mp.slots[13]);

            case 67: // 'C'
                return false;

            case 79: // 'O'
                if (key == 17) {
                    MediaObject pieces = (MediaObject)((MediaObject)GameEngine.getGame().slots[12]).slots[10];
                    int pieceCount = getItemCount(1, (MediaObject)mp.slots[11]);
                    // Computed once, so every button with a non-zero short 4 gets the same marker
                    // and flag.
                    boolean hasNext = countFlags(pieces) != countActiveSlots((MediaObject)((MediaObject)GameEngine.getGame().slots[12]).slots[9]);
                    for (int i = 0; i < pieceCount; i++) {
                        MediaObject button = GameEngine.itemAt(i, (MediaObject)mp.slots[11]);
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

                    case 2: // '\002'
                    case 15: // '\017'
                        updateVisible(false, (MediaObject)mp.slots[1]);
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


}
