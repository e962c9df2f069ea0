public final class GameLogic
{
    private static void cycleTarget(int direction, boolean activate, MediaObject menu)
    {
        if (menu.type != 147)
        {
            int found = -1;
            short[] offset = new short[2];
            MediaObject[] items = (MediaObject[])menu.slots[6];

            // A forward search stops at the first item whose offset[1] is positive and whose
            // layoutChildren is true. A backward search stops at the first one from the end whose
            // offset[1] is negative. If neither matches, nothing changes and no effect is applied.
            if (direction == 1)
            {
                for (int index = 0; index < getOtherIntAt(1, menu); ++index)
                {
                    computeScrollOffset(offset, items[index], true, (MediaObject)menu.slots[9]);

                    if (offset[1] > 0 && GameEngine.layoutChildren(items[index]))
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

                    if (offset[1] < 0 && GameEngine.layoutChildren(items[index]))
                    {
                        found = index;
                        break;
                    }
                }
            }

            if (found >= 0)
            {
                MediaObject target = items[found];

                if (target instanceof MediaObject && containsItem(((MediaObject)target).type, (short)43))
                {
                    // Items of a type containing 43 scroll by their first byte, with the sign
                    // given by direction.
                    GameEngine.setShortAt((short)0, (short)(direction * (short)getFirstByte((MediaObject)items[found].slots[4])), (MediaObject)menu.slots[9]);
                }
                else
                {
                    setSlot(items[found], direction == 1, (MediaObject)menu.slots[9]);
                }

                GameEngine.markDirty(menu);
                applyEffect(menu, -111, 0, menu);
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
                setSlotIndex(2, getOtherIntAt(3, menu), menu);
            }

            focusItem(current, true, true, false, menu);
            return;
        }

        setSlotIndex(2, current, menu);
    }

    private static int selectPieceCode(MediaObject context)
    {
        MediaObject modeSettings = (MediaObject)((MediaObject)GameEngine.acquireLock().slots[12]).slots[10];
        MediaObject pieceSettings = (MediaObject)((MediaObject)GameEngine.acquireLock().slots[12]).slots[1];
        byte mode = getSecondary(modeSettings);
        byte forcedPiece = (byte)pieceSettings.extent;

        // -1 in extent means no forced piece. Any other value overwrites height.
        if (forcedPiece != -1)
        {
            pieceSettings.height = forcedPiece;
        }

        byte currentPiece = getPieceIndex(pieceSettings);

        if (mode != 0 && currentPiece == -1)
        {
            // no piece chosen yet: pick a random one
            boolean singleMode = getSecondary((MediaObject)((MediaObject)GameEngine.acquireLock().slots[12]).slots[10]) == 1;
            byte total = getPriority((MediaObject)((MediaObject)GameEngine.acquireLock().slots[12]).slots[9]);
            int half = total / 2;
            boolean even = half * 2 == total;
            // Picks an index in 0..range. For total 7 in single mode the pick is 0, 2, 4 or 6. In
            // other modes it is 0, 1, 3 or 5, because nonzero picks lose one. For total 8 in
            // single mode, range drops to 3 so the result stays below 8.
            int range = half - (singleMode && even ? 1 : 0);

            int choice = range == 0 ? 0 : 0 + GameEngine.nextRandom(false) % (range - 0 + 1);
            byte picked = (byte)(choice * 2);
            ((MediaObject)((MediaObject)GameEngine.acquireLock().slots[12]).slots[1]).height = (byte)(picked - (picked != 0 && !singleMode ? 1 : 0));
        }
        else if (mode == 0)
        {
            pieceSettings.height = GameEngine.getStartPiece(modeSettings);
        }

        byte pieceIndex = getPieceIndex((MediaObject)((MediaObject)GameEngine.acquireLock().slots[12]).slots[1]);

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
                    moveTo(valueX, valueY, target);
                    break;

                case 2:
                    GameEngine.setValues(valueX, valueY, target);
                    break;

                case 3:
                    // Centers the new size on target's old box. For x 10, width 40 and valueX 20,
                    // the new x is 10 + 20 - 10 = 20.
                    setBounds((short)(GameEngine.getPosX(target) + (GameEngine.getWidth(target) >> 1) - (valueX >> 1)), (short)(GameEngine.getPosY(target) + (getFlagsShort(target) >> 1) - (valueY >> 1)), valueX, valueY, target);
                    break;

                case 4:
                    short[] bounds = getBounds(source);
                    setBounds(bounds[0], bounds[1], bounds[2], bounds[3], target);
                    break;

                case 5:
                    GameEngine.setEnabled((getByteFlag2(source) & 1) != 0, target);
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
                    boolean enabled = GameEngine.layoutChildren(target);
                    ((int[])source.slots[2])[4] = enabled ? 1 : 0;
            }
        }
    }

    public static boolean clearFullRows(short minHoles, short maxHoles, MediaObject game)
    {
        MediaObject board = (MediaObject)game.slots[27];
        boolean full;

        // When the first row reports filled, nothing is shifted or added and true is returned.
        // Otherwise the rows move one place and a new row 39 is built.
        if (GameEngine.isRowFilled(((MediaObject[])board.slots[6])[0]))
        {
            full = true;
        }
        else
        {
            for (int row = getCounter(1, board) - 1; row < 39; ++row)
            {
                GameEngine.copyRow(((MediaObject[])board.slots[6])[row + 1], ((MediaObject[])board.slots[6])[row]);
            }

            full = false;
        }

        boolean result = full;

        if (!full)
        {
            short holes = GameEngine.randomRange(minHoles, maxHoles);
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
                for (bit = 1 << GameEngine.randomRange((short)0, (short)9); (mask & bit) == 0; bit >>= 3)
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
                    GameEngine.placeAt(column, 40, block);
                    GameEngine.setCell(column, GameEngine.getSpriteInfo(block.spriteId), bottomRow);
                    GameEngine.attach(block, (byte)3, (MediaObject)game.slots[8]);
                }
            }

            // Var 10 and counter 1 both drop by one for the added row.
            GameEngine.setVar(10, GameEngine.getVar(10, game) - 1, game);
            MediaObject rows = (MediaObject)game.slots[27];
            GameEngine.setCounter(1, getCounter(1, rows) - 1, rows);
            tickRows(0, 39, rows);
            GameEngine.refreshRow(39, (MediaObject)game.slots[27], (MediaObject)game.slots[4]);
            processStep((byte)7, (MediaObject)game.slots[3]);
        }

        return result;
    }

    public static void initGame(MediaObject game)
    {
        game.slots[29] = new int[2];
        game.slots[2] = (boolean[][])null;
        game.slots[28] = null;
        GameEngine.setVar(2, -1, game);
        GameEngine.setVar(19, -1, game);
        GameEngine.setVar(21, 1, game);
        game.height = 1;
        GameEngine.setVar(4, 0, game);
        GameEngine.setVar(1, -1, game);
        GameEngine.setVar(8, 19, game);
        MediaObject settings = (MediaObject)((MediaObject)GameEngine.acquireLock().slots[12]).slots[0];
        game.slots[3] = settings;
        GameEngine.setVar(5, -1, game);
        MediaObject pieces = (MediaObject)((MediaObject)GameEngine.acquireLock().slots[12]).slots[9];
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
        setSlotIndex(2, (short)0, game);
    }

    public static void restartGame(MediaObject game)
    {
        updateIfRoot(false, game);
        resetPanel((MediaObject)game.slots[24]);

        // Slot 16 may be null; it is hidden and the layout refreshed only when set.
        if ((MediaObject)game.slots[16] != null)
        {
            hidePanel((MediaObject)game.slots[16]);
            refreshLayout(game);
        }

        clearList((MediaObject)game.slots[15]);
        resetLayout((MediaObject)game.slots[8], (MediaObject)game.slots[15]);
        MediaObject panel = (MediaObject)game.slots[15];
        int itemCount = getOtherIntAt(1, (MediaObject)panel.slots[3]);
        MediaObject style = (MediaObject)((MediaObject)GameEngine.acquireLock().slots[12]).slots[23];

        // Every item is cleared and restyled before index 0 is selected.
        for (int index = 0; index < itemCount; ++index)
        {
            MediaObject item = GameEngine.getChild(index, (MediaObject)panel.slots[3]);
            GameEngine.setState(false, false, item);
            GameEngine.applyStyle(item, style);
        }

        GameEngine.selectIndex(0, true, (MediaObject)panel.slots[3]);
        GameEngine.resetScroll((MediaObject)panel.slots[4]);
        GameEngine.setEnabled(true, (MediaObject)panel.slots[4]);
        MediaObject firstTarget = (MediaObject)game.slots[6];
        GameEngine.applyValue(setupValue(1, -2144075685), firstTarget);
        setupDelay(-59, (MediaObject)game.slots[6]);
        MediaObject secondTarget = (MediaObject)game.slots[5];
        GameEngine.applyValue(setupValue(0, -2144075685), secondTarget);
        setupDelay(13, (MediaObject)game.slots[5]);
        tickTime(3, (MediaObject)((MediaObject)GameEngine.acquireLock().slots[12]).slots[12]);
        GameEngine.setMode((byte)6, game);
    }

    public static void tickPiece(int elapsed, MediaObject piece)
    {
        if (piece.type != 152)
        {
            if (piece.type != 65)
            {
                // Counter 1 counts down the delay between repeated actions.
                if (getCounter(1, piece) > 0)
                {
                    GameEngine.setCounter(1, getCounter(1, piece) - elapsed, piece);
                }
                else
                {
                    // Counter 2, when nonzero, takes priority over counter 0 as the action.
                    int action = getCounter(2, piece) != 0 ? getCounter(2, piece) : getCounter(0, piece);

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
                        GameEngine.setCounter(1, getCounter(1, piece) + 30, piece);
                    }
                }
            }
            else
            {
                GameEngine.setCounter(1, getCounter(1, piece) + elapsed, piece);

                if (piece.height == 0)
                {
                    if (getCounter(1, piece) < getCounter(0, piece))
                    {
                        // The counter is in milliseconds, so 2500 reads entry 2 of the short[] in
                        // slot 5. That array needs one entry per whole second below counter 0.
                        int second = getCounter(1, piece) / 1000;
                        GameEngine.setValues(((short[])piece.slots[5])[second], (short)3, (MediaObject)piece.slots[2]);
                    }
                    else
                    {
                        GameEngine.setValues((short)79, (short)3, (MediaObject)piece.slots[2]);
                        GameEngine.notifyChanged(piece);
                        // height 1 latches the finished state, so the final value and
                        // notifyChanged happen once.
                        piece.height = 1;
                    }
                }
                else if (setupValueCheck((byte)11, (MediaObject)piece.slots[1]))
                {
                    GameEngine.clearFlag((byte)11, (MediaObject)piece.slots[1]);
                }
            }
        }
        else
        {
            // Counter 2 collects elapsed time and fires once it reaches 1000. It then restarts at
            // 0, so any surplus is dropped: 1200 becomes 0, not 200.
            GameEngine.setCounter(2, getCounter(2, piece) + elapsed, piece);

            if (getCounter(2, piece) >= 1000)
            {
                GameEngine.setCounter(2, 0, piece);
                applyTick(GameEngine.getVar(18, (MediaObject)piece.slots[6]), piece);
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
                result[0] = (byte)((MediaObject)((MediaObject)GameEngine.acquireLock().slots[12]).slots[1]).status == 1 ? selectPieceCode(context) : 1835064;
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

    public static void drawClipped(DrawTarget target, short tileWidth, short tileHeight, short offsetX, short offsetY, short sourceX, short sourceY, short sourceWidth, short sourceHeight, short originX, short originY, short areaWidth, short areaHeight, MediaObject view)
    {
        short scrollX = GameEngine.getScroll(1, view);
        short scrollY = GameEngine.getScroll(2, view);
        short clipLeft = (short)(originX + scrollX);
        short clipTop = (short)(originY + scrollY);
        int viewRight = view.top + GameEngine.getScroll(0, view);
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
                    drawRegion(target, (short)(x + destOffsetX), (short)(y + destOffsetY), (short)(sourceX + srcOffsetX), (short)(sourceY + srcOffsetY), (short)drawWidth, (short)drawHeight, view);
                }
            }

            view.status = 0;
        }
    }

    public static void spawnPieces(MediaObject game)
    {
        MediaObject resources = (MediaObject)((MediaObject)game.slots[13]).slots[1];
        Effects effects = (Effects)getObject(37, resources);
        Cell[] cells = new Cell[GameEngine.getVar(27, game)];
        game.slots[34] = cells;
        int column = 0;

        for (int index = 0; index < GameEngine.getVar(27, game); ++index)
        {
            // Skips every column that setupValueCheck2 reports for row 39. Each cell then takes
            // the next column, so no two cells share one.
            for (; setupValueCheck2(column, 39, (MediaObject)game.slots[27]); ++column)
            {
            }

            ((Cell[])game.slots[34])[index] = new Cell(1);
            // Column c is placed at x = c * 8 + 3; column 2 gives 19.
            moveTo((short)(column * 8 + 3), (short)175, ((Cell[])game.slots[34])[index]);
            ++column;
            Cell cell = ((Cell[])game.slots[34])[index];
            cell.effects = effects;
            applyFrame(cell.frame, cell);
            addToLayer(((Cell[])game.slots[34])[index], (byte)0, (MediaObject)game.slots[8]);
        }

        MediaObject sequencer = (MediaObject)game.slots[4];
        startSequence((byte)17, 1000, GameEngine.getVar(27, game), sequencer);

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

            addSequenceStep((byte)17, ((Cell[])game.slots[34])[index], frames, 7, 0, 32767, (MediaObject)game.slots[4]);
        }

        processStep((byte)17, (MediaObject)game.slots[3]);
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
                    GameEngine.setVar(27, GameEngine.getVar(27, game) + 1, game);
                    GameEngine.placeBlock(piece.column, piece.row, (byte)-1, (MediaObject)game.slots[27]);
                    setActive(true, game);
                }
                else if (slot != 0)
                {
                    restoreState(GameEngine.indexOf(slot, game) + 1, GameEngine.getSpriteInfo(piece.spriteId).imageData);
                }
                else
                {
                    restoreState(0, GameEngine.getSpriteInfo(piece.spriteId).imageData);
                }

                // Clearing pending means a second call skips this piece.
                piece.pending = false;
            }
        }

        for (int index = 0; index < GameEngine.getVar(26, game); ++index)
        {
            resetLayout((MediaObject)null, (MediaObject)((Cell[])game.slots[33])[index]);
        }

        for (int index = 0; index < GameEngine.getVar(31, game); ++index)
        {
            resetLayout((MediaObject)null, (MediaObject)((Cell[])game.slots[34])[index]);
        }
    }
}
