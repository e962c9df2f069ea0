public final class GameLogic {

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
                short ry = ((short[]) obj.slots[5])[i];
                short rx = ((short[]) obj.slots[6])[i];
                short rw = ((short[]) obj.slots[7])[i];
                short rh = ((short[]) obj.slots[4])[i];
                // In this loop ry holds the region's left edge from slots[5] and rx its top edge
                // from slots[6]. lx and ly form the union's top-left corner.
                short lx = ry < x ? ry : x;
                short ly = rx < y ? rx : y;
                // Each right or bottom edge is the larger of the two. Every edge sum is cast to
                // short, so coordinates past 32767 wrap.
                short right = (short)(ry + rw);
                if (right <= (short)(x + w)) {
                    right = (short)(x + w);
                }

                short rightW = (short)(right - lx);
                short by = (short)(rx + rh);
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
                GameEngine.tick(2, swap + 1, obj);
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
                        if ((byte) GameEngine.getValue(0, obj) == 3)
                            allowed = handleAction(rotation, (MediaObject) obj.slots[13]);

                        if (allowed)
                            handled = true;
                        break;

                    case 166:
                        // The stored state and the incoming rotation are both folded into three
                        // groups: 3 or 11 gives 0, 4 or 13 gives 1, anything else gives 2.
                        int state = readInt(0, obj);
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
                            GameEngine.setAllRows(2, rotation, obj);
                            GameEngine.setAllRows(1, 300, obj);
                        } else if (mode2 == 0 || mode2 == 1) {
                            GameEngine.setAllRows(0, rotation, obj);
                            GameEngine.setAllRows(1, 300, obj);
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
                                        releaseHandle(owner);
                                        switch (owner.type) {
                                            case 8:
                                                refreshDisplay(GameEngine.countRows(owner), owner);
                                                break;
                                            case 78:
                                                GameEngine.copyPoints((short[]) owner.slots[32], (MediaObject) owner.slots[8], (MediaObject) owner.slots[4]);
                                                initTables(GameEngine.getIntAt(22, owner), 300, (short[]) owner.slots[34], (short[]) owner.slots[35], owner);
                                                GameEngine.moveBlockState((Piece) owner.slots[10], GameEngine.getIntAt(22, owner), (short[]) owner.slots[34], (short[]) owner.slots[35], (MediaObject) owner.slots[4]);
                                                setValue((byte) 19, (MediaObject) owner.slots[3]);
                                                break;
                                            default:
                                                refreshDisplay(true, owner);
                                        }
                                    }
                                    break;
                                case 2:
                                case 15:
                                    updateVisible(true, owner);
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
                                        GameEngine.tick(24, GameEngine.getIntAt(26, owner), owner);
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

    public static void checkTrigger(MediaObject obj) {
        MediaObject trig;
        switch (obj.type) {
            case 16: {
                MediaObject root = GameEngine.getRoot();
                trig = (MediaObject) ((MediaObject) root.slots[12]).slots[15];
                MediaObject child = (MediaObject) trig.slots[1];
                if ((MediaObject) child.slots[0] != null) {
                    if (GameEngine.isCancelable((MediaObject) child.slots[0])) {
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
                                GameEngine.setFlagAt(2 + GameEngine.getIntAt(0, (MediaObject) ((MediaObject) root.slots[12]).slots[9]), true, trig);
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
                            GameEngine.setFlagAt(0, true, trig);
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
                    GameEngine.setFlagAt(0, true, trig);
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
                if ((MediaObject) target.slots[7] != null) {
                    GameEngine.setFlagAt2(0 != value, false, (MediaObject) target.slots[7]);
                    GameEngine.setFlagAt2(0 != value, false, (MediaObject) target.slots[8]);
                }

                return false;
            }

            if (eventCode == -125) {
                boolean hit1;
                boolean hit2;
                hit1 = (MediaObject) target.slots[7] != null && GameEngine.isInside(sender, (MediaObject) target.slots[7]);

                hit2 = (MediaObject) target.slots[8] != null && GameEngine.isInside(sender, (MediaObject) target.slots[8]);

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
                    if (readShort(4, target) != 0) {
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
                                if ((readShort(4, item) != 0 || readShort(7, target) == 0) && value == (byte) readShort(8, item)) {
                                    selectItem(i, true, true, true, target);
                                    setEnabled2(-121 != eventCode, item);
                                    return true;
                                }
                            }
                        }
                        return false;
                    } else if (getOtherIntAt(1, target) <= 0) {
                        return true;
                    } else {
                        if ((MediaObject) target.slots[7] != null) {
                            MediaObject arrow;
                            // Forward uses slots[7] and backward uses slots[8]. For -121
                            // setEnabled2 gets false, and for the other two codes it gets true.
                            if (direction == 1) {
                                arrow = (MediaObject) target.slots[7];
                            } else {
                                arrow = (MediaObject) target.slots[8];
                            }

                            setEnabled2(-121 != eventCode, arrow);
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
                setShortSlot(0, (short) GameEngine.getShortAt(4, holder), holder);
                break;
            case 37:
                byte type = typeCode((MediaObject) holder.slots[7]);
                boolean found;
                switch (type) {
                    case 5:
                        found = false;
                        // The whole list is walked, and any node of kind 39 sets the flag. This
                        // case never writes 0.
                        for (ListNode node = GameEngine.getList(((Piece) holder.slots[10]).headList); node != null; node = node.next) {
                            if (node.kind == 39) {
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
                            if (node != null && GameEngine.getByteFlag(node.value) != -2) {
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
                setShortSlot(0, (short) GameEngine.getShortAt(4, holder), holder);
                break;
            case 135:
                updateMode(holder);
                int flag4 = !hasBlockedPosition(holder) && GameEngine.getShortAt(0, holder) != 0 ? 1 : 0;
                setShortSlot(0, (short) flag4, holder);
                break;
            default:
                updateMode(holder);
        }

    }

    public static void initGrid(int section, MediaObject holder) {
        MediaObject parser;
        switch (holder.type) {
            case 65:
                GameEngine.setAllRows(0, section, holder);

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
                            stepSize + (i < remainder ? 1 : 0));
                }
                break;
            default:
                GameEngine.setAllRows(4, section, holder);
                if (readInt(4, holder) != 0) {
                    // The product list is parsed once and cached in slots[3]. Rows 2 and 5 hold
                    // its entry count.
                    if ((Buffer[]) holder.slots[3] == null) {
                        Buffer products = new Buffer(GameEngine.getBytes(GameEngine.getString("MG_PRODUCTS")));
                        int count = 0;
                        // Splitting happens only when isEmpty returns true. Otherwise count stays
                        // 0, the search below is skipped and row 4 is cleared.
                        if (GameEngine.isEmpty(products)) {
                            Buffer separator = new Buffer(GameEngine.getString(","));
                            parser = new MediaObject(products, separator, 41);
                            count = countGaps(parser);
                            Buffer[] parts = GameEngine.splitBuffers(parser, count, holder);
                            holder.slots[3] = parts;
                        }

                        GameEngine.setAllRows(2, count, holder);
                        GameEngine.setAllRows(5, count, holder);
                    }

                    // The owned list comes from the slots[1] object's own slots[1]. It is parsed
                    // once and cached in slots[4], and row 3 holds its count.
                    if ((Buffer[]) holder.slots[4] == null) {
                        Buffer owned = (Buffer) getObject(0, (MediaObject) ((MediaObject) holder.slots[1]).slots[1]);
                        Buffer separator = new Buffer(GameEngine.getString(","));
                        parser = new MediaObject(owned, separator, 41);
                        GameEngine.setAllRows(3, countGaps(parser), holder);
                        Buffer[] parts = GameEngine.splitBuffers(parser, readInt(3, holder), holder);
                        holder.slots[4] = parts;
                    }

                    boolean found = false;
                    int i;
                    if (readInt(2, holder) > 0) {
                        i = 0;
                        // The label lets the first owned entry found among the products end both
                        // loops.
                        search:
                        while (true) {
                            if (i >= readInt(3, holder)) {
                                break;
                            }

                            Buffer owned = ((Buffer[]) holder.slots[4])[i];

                            for (int j = 0; j < readInt(2, holder); j++) {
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
                        GameEngine.setAllRows(4, 0, holder);
                    }
                }
        }

    }

    public static void releaseResources(MediaObject obj) {
        // slots[4] is cleared at the end, so a second call does nothing.
        if ((MediaObject) obj.slots[4] != null) {
            int k = getOtherIntAt(1, (MediaObject) obj.slots[6]);

            // Items with short 4 set go back to their cell through the index table in slots[12],
            // so this loop must run before slots[12] is cleared.
            for (int i = 0; i < k; i++) {
                MediaObject item = GameEngine.getItem(i, (MediaObject) obj.slots[6]);
                if (readShort(4, item) != 0) {
                    setParent(item, ((Cell[]) obj.slots[2])[((int[]) obj.slots[12])[i]]);
                }
            }

            reparent((MediaObject) null, (MediaObject) obj.slots[9]);
            obj.slots[9] = null;
            removeFromList((MediaObject) obj.slots[7], (MediaObject) GameEngine.getRoot().slots[8]);
            obj.slots[7] = null;

            // Int 16 is the entry count, so slots[8], slots[5] and slots[3] need at least that
            // many entries.
            for (int i = 0; i < readInt(16, obj); i++) {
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
            GameEngine.setAllRows(7, -1, obj);
            GameEngine.setAllRows(6, -1, obj);
            obj.height = 1;
            GameEngine.setAllRows(3, -1, obj);
            // Cells are released before slots[4] is cleared, because releaseCells is given that
            // object.
            GameEngine.releaseCells((MediaObject) obj.slots[4]);
            obj.slots[4] = null;
            // obj itself leaves the root list last, after its own entries from slots[7] and
            // slots[8].
            removeFromList(obj, (MediaObject) GameEngine.getRoot().slots[8]);
        }

    }

}
