// Per-type setup of nodes: each case loads the resources a node type needs and stores them in
// the node's slots and fields.
public final class GameLogic {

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
                // slots[23] must be set before setShortTable reads it. Resources 9 and 13 both get
                // the same short table.
                obj.slots[23] = target;
                GameEngine.setShortTable(shorts, (MediaObject) obj.slots[23]);
                GameEngine.setShortTable(shorts, (MediaObject) getObject(13, (MediaObject) obj.slots[4]));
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
                Buffer percentText = new Buffer((byte) GameEngine.getRawField(6, stats));
                GameEngine.append(GameEngine.fromString(" %").data, percentText);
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
                GameEngine.append(GameEngine.fromString(":").data, timeText);
                // Each entry is a sub-count followed by that many sub-entries. Each sub-entry is a
                // length L followed by 2L values, so it takes 2L + 1 positions. Example: at
                // position 1, a sub-count of 2 with lengths 3 and 0 skips 7 and then 1 positions,
                // so the next entry starts at 1 + 1 + 7 + 1 = 10.
                if (minutes < 10) {
                    GameEngine.append(new Buffer(0).data, timeText);
                }
                GameEngine.append(new Buffer(minutes).data, timeText);
                GameEngine.append(GameEngine.fromString(":").data, timeText);
                if (seconds < 10) {
                    GameEngine.append(new Buffer(0).data, timeText);
                }
                GameEngine.append(new Buffer(seconds).data, timeText);
                GameEngine.setText(timeText, timeLabel);
                GameEngine.setSelection((MediaObject) obj.slots[11], getIntAt(4, obj), false, false);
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
                // Table entry 5 is 0 for the wide layout and 1 otherwise, following the same flag
                // that goes to setPowerState below.
                setTableEntry(5, (short) (wide ? 0 : 1), (MediaObject) obj.slots[11]);
                moveNode((short) 0, (short) 0, nodeAt(1, (MediaObject) obj.slots[11]));
                GameEngine.setPowerState(wide, (MediaObject) getObject(4, res));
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
                short key = GameEngine.packKey((short) 6, (short) 14);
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
                // Everything this case keeps is read from res before disposeNode. Any further
                // reads from res belong above this call.
                GameEngine.disposeNode(screen);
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
                    setParent((MediaObject) null, (MediaObject) obj.slots[13]);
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
                    moveNode(GameEngine.getOffset(inner), (short) 0, inner);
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
                if ((MediaObject) obj.slots[12] != null) {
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
                    setParent((MediaObject) null, (MediaObject) obj.slots[14]);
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
                GameEngine.bindCell((Cell) obj.slots[15], target);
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
                    setParent((MediaObject) null, (MediaObject) obj.slots[14]);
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
                // Resource 11 goes to slot 13 and resource 10 goes to slot 12. The pairing is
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

}
