import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameLogic {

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
        initOpcodeState((MediaObject) node.slots[16]);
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
                resetState2((MediaObject) node.slots[9]);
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
                GameEngine.setValue(0, 0, node);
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
            GameEngine.sendCommand(360459, target);
            GameEngine.sendCommand(-2144239526, target);
            GameEngine.sendCommand(32769, target);
            GameEngine.sendCommand(393228, target);
            MediaObject holder = (MediaObject) ((MediaObject) root.slots[12]).slots[15];
            resetLayout(holder);
            MediaObject inner = (MediaObject) holder.slots[1];
            // The inner node is freed before its reference is dropped, and only when present.
            if (((MediaObject) inner.slots[1]) != null) {
                GameEngine.freeNode((MediaObject) inner.slots[1]);
                inner.slots[1] = null;
            }
            holder.status = 0;
            GameEngine.storeInt(0, getIntAt(0, node) & -3, node);
        }
    }

    /**
     * Returns the old mode so the caller can restore it. Keys are remapped only when the mode
     * actually changes.
     */
    public static int swapMode(int mode, MediaObject node) {
        int previous = getIntAt(0, node);
        GameEngine.storeInt(0, mode, node);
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
            if (((MediaObject) node.slots[0]) != null) {
                node.slots[0] = null;
            }
            if (((MediaObject) node.slots[2]) != null) {
                node.slots[2] = null;
            }
            if (((MediaObject) node.slots[1]) != null) {
                GameEngine.freeNode((MediaObject) node.slots[1]);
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
                GameEngine.setValue(18, GameEngine.getValue(18, node) + delta, node);
                MediaObject totals = (MediaObject) node.slots[6];
                GameEngine.setValue(6, delta + GameEngine.getValue(6, totals), totals);
                if (GameEngine.getValue(6, totals) > 344619000) {
                    GameEngine.setValue(6, 344619000, totals);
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
                    GameEngine.setValue(4, 6, node);
                    GameEngine.raiseEvent((byte) 10, node);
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
     * A code goes through handleKey, then handleCommand, then the option keys or handleCommand2.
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
                handled = handleCommand2(n, node);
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
                        handled = handleCommand2(n, node);
                        break;
                }
            }
        }
        return handled;
    }

    private static void initBuffers(MediaObject node) {
        // slots[7] is built only once and sized to the root's bounds. Its slots[5] points back to
        // this node.
        if (((MediaObject) node.slots[7]) == null) {
            MediaObject root = GameEngine.getRoot();
            node.slots[7] = new MediaObject(158);
            ((MediaObject) node.slots[7]).slots[5] = node;
            setBounds(GameEngine.getLeft(root), GameEngine.getTop(root), GameEngine.getWidth(root), getFlagsShort(root), (MediaObject) node.slots[7]);
            dispatch(node);
        }
        // Slots 6 and 5 are wired from slots[4] only when slots[8] is present.
        if (((MediaObject) node.slots[8]) != null) {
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
                if (GameEngine.getBottom(container) - GameEngine.getTop(target) > getFlagsShort(view)) {
                    overflow = true;
                }
            } else if (findValue(container) - GameEngine.getLeft(target) > GameEngine.getWidth(view)) {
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
                offsetY = (short) (-((getFlagsShort(view) + GameEngine.getTop(target)) - GameEngine.getBottom(container)) / 2);
            } else {
                offsetX = (short) (-((GameEngine.getWidth(view) + GameEngine.getLeft(target)) - findValue(container)) / 2);
            }
            setTableEntry(2, offsetX, view);
            setTableEntry(3, offsetY, view);
            layoutBounds(view);
        }
        updateSelection(node);
        GameEngine.refresh(node);
    }

    public static void initFrom(MediaObject source, MediaObject target) {
        copyState(source, target);
        target.slots[7] = (MediaObject) GameEngine.findChild((byte) 9, true, false, source);
        target.slots[8] = (MediaObject) GameEngine.findChild((byte) 9, true, false, source);
        target.slots[9] = (MediaObject) GameEngine.findChild((byte) 5, true, false, source);
        setTableEntry(4, (short) (GameEngine.isVertical(source) ? 1 : 0), target);
        setTableEntry(5, (short) (GameEngine.isVertical(source) ? 1 : 0), target);
        // The two reads are taken from source in this order, first into int 1 and then into int 0.
        setIntAt(1, readInt(source), target);
        setIntAt(0, readInt(source), target);
        target.slots[6] = new MediaObject[getOtherIntAt(0, target)];
        // The array has getOtherIntAt(0) entries but is filled up to getOtherIntAt(1). The second
        // value must not exceed the first.
        for (int i = 0; i < getOtherIntAt(1, target); i++) {
            ((MediaObject[]) target.slots[6])[i] = (MediaObject) GameEngine.findChild((byte) -57, true, false, source);
        }
        layoutChildren(target);
    }

    public static void linkSlots(MediaObject node) {
        MediaObject source = (MediaObject) node.slots[4];
        node.slots[8] = (MediaObject) getObject(0, source);
        setIndex(3, source);
        if (((MediaObject) node.slots[2]) != null) {
            dispatch((MediaObject) node.slots[2]);
        }
        MediaObject holder = (MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[1];
        if (((MediaObject) holder.slots[1]) != null) {
            holder.slots[0] = (MediaObject) getObject(0, (MediaObject) ((MediaObject) holder.slots[1]).slots[1]);
            holder.slots[2] = (MediaObject) getObject(1, (MediaObject) ((MediaObject) holder.slots[1]).slots[1]);
        }
    }

    /**
     * Draws the region of the image that starts at (srcX, srcY) with its top-left at (x, y) plus
     * the node's offsets. When status is 0, that rectangle is first cut down to the node's bounds.
     */
    public static void drawClipped(Resource resource, short x, short y, short srcX, short srcY, short width, short height, MediaObject node) {
        short baseX = (short) (x + GameEngine.getShort(1, node));
        short baseY = (short) (y + GameEngine.getShort(2, node));
        short clipX = baseX;
        short clipY = baseY;
        short clipWidth = width;
        short clipHeight = height;
        // Bounds are the rectangle from (top, left) with width from short 0 and height from
        // extent. Right and bottom are kept as int so the sums cannot wrap before the compare.
        if (node.status == 0) {
            short boundX = node.top;
            short boundY = node.left;
            int boundRight = boundX + GameEngine.getShort(0, node);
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
            Image image = ((ImageResource) resource).image;
            setClip2((int) clipX, (int) clipY, (int) clipWidth, (int) clipHeight, node);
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
            GameEngine.setValue(2, level, sprite);
            attachChild2(sprite, node);
            result = sprite;
        }
        return result;
    }

    /**
     * Adds the node's on-screen rectangle to the dirty region. It does so only if every owner up
     * the chain is visible and the chain reaches the root.
     */
    public static void layoutBounds(MediaObject node) {
        MediaObject region = GameEngine.dirtyRegion;
        short left = GameEngine.getLeft(node);
        short top = GameEngine.getTop(node);
        short width = GameEngine.getWidth(node);
        short height = getFlagsShort(node);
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
            int ownerBottom = ownerY + getFlagsShort(GameEngine.getOwner(node));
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
        if (((MediaObject) node.slots[11]) != null) {
            GameEngine.unload((MediaObject) node.slots[11]);
        }
        if (((MediaObject) node.slots[14]) != null) {
            GameEngine.unload((MediaObject) node.slots[14]);
        }
        if (((MediaObject) node.slots[12]) != null) {
            GameEngine.unload((MediaObject) node.slots[12]);
        }
        if (((MediaObject) node.slots[30]) != null) {
            setParent((MediaObject) null, (MediaObject) node.slots[30]);
            setParent((MediaObject) null, (MediaObject) node.slots[29]);
        }
        node.slots[11] = null;
        node.slots[14] = null;
    }
}
