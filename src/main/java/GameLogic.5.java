public final class GameLogic {

    // Measures a single-line text, or breaks the text into wrapped lines and stores the line table.
    public static void layoutText(MediaObject text) {
        // Single-line mode sets the line count to 1 before any early return.
        if (getShortAt(0, text) == 0) {
            setTableEntry(4, (short) 1, text);
            Buffer buf = (Buffer) text.slots[5];
            // slots[3][0] is used as a character count. A negative value means the whole buffer.
            int wrapWidth = ((int[]) text.slots[3])[0];
            if (buf == null || (MediaObject) text.slots[4] == null) {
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
                    if (buf.bytes[back] != 32) {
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
                    end = lengthOf(buf.bytes) - 0;
                }
                if (end > 0) {
                    boolean first = true;
                    byte ch;
                    // skip trailing characters that have no glyph
                    do {
                        ch = buf.bytes[0 + end - 1];
                    } while ((ch == -1 || ch == 10 || findGlyphIndex(ch, font) == 255) && --end > 0);
                    while (end-- > 0) {
                        int i = start;
                        start++;
                        byte ch2 = buf.bytes[i];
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
        short lineLimit = Engine.queryLimit(text);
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
        Engine.initLine(lines, 2);
        Engine.setLineMark(lines, 0, 0);
        short lineDoneIndex = 0;
        byte ch;
        int u = Engine.charFlags(ch = buf.bytes[0]);
        // The text must end with a zero byte, because the loop stops on it and always reads one
        // byte ahead. At the top of each pass, ch is buf.bytes[lineDoneIndex] and u holds its
        // flags.
        while (ch != 0) {
            byte cur = ch;
            int curFlags = u;
            byte ch2 = buf.bytes[lineDoneIndex + 1];
            ch = ch2;
            u = Engine.charFlags(ch2);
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
                            wrap = buf.bytes[lineDoneIndex + 2] != 0;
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
                        byte breakCh = buf.bytes[lineFinishedIndex];
                        // A break character (flag 8) adds no width to the line it ends.
                        if ((Engine.charFlags(breakCh) & 8) == 0) {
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
                    int lineStart = Engine.lineEnd(lines, lines2 - 1);
                    if (lineStart <= lineFinishedIndex) {
                        byte tail;
                        do {
                            tail = buf.bytes[lineFinishedIndex];
                            int tailFlags = Engine.charFlags(tail);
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
                    Engine.initLine(lines, lines2 + 1);
                    Engine.setLineEnd(lines, lines2 - 1, lineOverflow);
                    setStep(lines, lines2 - 1, lineFinishedIndex);
                    Engine.setLineMark(lines, lines2, lineDoneIndex + 1);
                    lines2++;
                    // Scanning resumes after the break. The increment at the end of the pass moves
                    // lineDoneIndex onto this character, which keeps ch equal to
                    // buf.bytes[lineDoneIndex].
                    u = Engine.charFlags(ch = buf.bytes[lineDoneIndex + 1]);
                    lineFinishedIndex = -1;
                    lineWidth2 = 0;
                }
            }
            lineDoneIndex++;
        }
        // This adds the closing record: its start is the terminator's index and its step is -1.
        Engine.initLine(lines, lines2 + 1);
        Engine.setLineMark(lines, lines2, lineDoneIndex);
        setStep(lines, lines2, -1);
        // Empty text skips the trim, so the only line has width 0 and step -1.
        if (lineDoneIndex > 0) {
            int lineStart = Engine.lineEnd(lines, lines2 - 1);
            if (lineStart < lineDoneIndex) {
                byte tail;
                do {
                    tail = buf.bytes[lineDoneIndex - 1];
                    int tailFlags = Engine.charFlags(tail);
                    lineWidth2 -= scoreFor(tail, lineWidth2 == 0, false, fontSet);
                    if ((tailFlags & 0x10) == 0 && (tailFlags & 8) == 0) {
                        break;
                    }
                    lineDoneIndex--;
                } while (lineDoneIndex > lineStart);
                lineWidth2 += scoreFor(tail, lineWidth2 == 0, true, fontSet);
            }
        }
        Engine.setLineEnd(lines, lines2 - 1, lineWidth2);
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
            marks[n] = marks[n] & ~0xffff | (short) Engine.lineEnd(lines, n);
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
        setTableEntry(5, lineLimit, text);
        setTableEntry(4, (short) lineCount, text);
        // The height leaves out one line gap. For example, 3 lines of font height 12 with a gap of
        // 2 give 3 * 12 - 2 = 34.
        Engine.setSize(lineLimit, (short) (lineCount * (short) fontHeight((MediaObject) text.slots[4]) - Engine.lineGap(text)), text);
    }

    // Creates the child nodes a node needs, depending on its type.
    public static void initOpcodeState(MediaObject obj) {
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
                    MediaObject node = createNode(Engine.getValue(14, obj));
                    obj.slots[13] = node;
                    return;
                }
            case 16:
                {
                    Engine.prepare(obj);
                    // These shared nodes hang off the root and are created only while still null.
                    // Repeated calls keep the first ones.
                    MediaObject settings = (MediaObject) ((MediaObject) Engine.getRoot().slots[12]).slots[18];
                    if ((MediaObject) settings.slots[0] == null) {
                        MediaObject node = createNode(2719827);
                        settings.slots[0] = node;
                    }
                    MediaObject panel = (MediaObject) ((MediaObject) ((MediaObject) Engine.getRoot().slots[12]).slots[15]).slots[1];
                    if ((MediaObject) panel.slots[0] == null) {
                        MediaObject node = createNode(425997);
                        panel.slots[0] = node;
                    }
                    MediaObject list = new MediaObject(152);
                    obj.slots[27] = list;
                    MediaObject child = new MediaObject(86);
                    obj.slots[12] = child;
                    initOpcodeState((MediaObject) obj.slots[27]);
                    initOpcodeState((MediaObject) obj.slots[12]);
                    // initChild fills slots[24] when it is empty, and slots[24] is then always
                    // initialised.
                    if ((MediaObject) obj.slots[24] == null) {
                        Engine.initChild(obj);
                    }
                    initOpcodeState((MediaObject) obj.slots[24]);
                    // The child of type 69 is added only when height is 0.
                    if (obj.height == 0) {
                        MediaObject extra = new MediaObject(69);
                        obj.slots[15] = extra;
                        initOpcodeState((MediaObject) obj.slots[15]);
                    }
                    return;
                }
            case 21:
                {
                    initDefault(obj);
                    MediaObject child = new MediaObject(108);
                    obj.slots[12] = child;
                    initOpcodeState((MediaObject) obj.slots[12]);
                    return;
                }
            case 24:
                {
                    initDefault(obj);
                    MediaObject child = new MediaObject(185);
                    obj.slots[12] = child;
                    initOpcodeState((MediaObject) obj.slots[12]);
                    return;
                }
            case 27:
            case 124:
                {
                    MediaObject node = createNode(Engine.getValue(14, obj));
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
                Engine.prepare(obj);
                if (getKind(obj) == 4) {
                    MediaObject panel = (MediaObject) ((MediaObject) ((MediaObject) Engine.getRoot().slots[12]).slots[15]).slots[1];
                    if ((MediaObject) panel.slots[1] == null) {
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
                initDefault(obj);
                // A child of type 108 is added only while that root entry's state is 0.
                if (((MediaObject) ((MediaObject) Engine.getRoot().slots[12]).slots[9]).state == 0) {
                    MediaObject child = new MediaObject(108);
                    obj.slots[12] = child;
                    initOpcodeState((MediaObject) obj.slots[12]);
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
                    initDefault(obj);
                    MediaObject child = new MediaObject(108);
                    obj.slots[18] = child;
                    initOpcodeState((MediaObject) obj.slots[18]);
                    MediaObject child2 = new MediaObject(134);
                    obj.slots[14] = child2;
                    initOpcodeState((MediaObject) obj.slots[14]);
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
                    initOpcodeState((MediaObject) obj.slots[10]);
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
                Engine.prepare(obj);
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
                    initOpcodeState((MediaObject) obj.slots[9]);
                    return;
                }
            case 185:
                {
                    MediaObject node = createNode(2654289);
                    obj.slots[2] = node;
                    return;
                }
            default:
                initDefault(obj);
                return;
        }
    }

    // Builds the entry list of p4 from the cells of src; modes 11 and 16 take the cells in reverse order.
    private static void buildEntries(int mode, MediaObject obj, MediaObject src, MediaObject p4) {
        MediaObject layout = createNode(2687058);
        p4.slots[4] = layout;
        p4.slots[6] = src;
        Engine.setField(17, mode, p4);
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
            if (getShortAt(4, Engine.getCell(index, src)) != 0) {
                // Kind 0 gives step 1, kind 18 gives 3, and any other kind gives 5. slots[13] is
                // indexed by entry slot, not by cell index.
                byte kind = (byte) getShortAt(7, Engine.getCell(index, src));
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
        Engine.finish((MediaObject) p4.slots[9]);
        int startIndex = -1;
        if (mode == 11 || mode == 16) {
            startIndex = 0;
        } else if (mode == 8) {
            startIndex = 37;
        }
        setIndex(startIndex, table);
        // The reads below all pass -1 after setIndex, so each one depends on its place in the
        // sequence. Reordering them changes which value lands in which field.
        Engine.setField(10, getInt(-1, table), p4);
        Engine.setField(4, getInt(-1, table), p4);
        int offset = getInt(-1, table);
        Engine.setField(5, getInt(-1, table), p4);
        Engine.setField(13, getInt(-1, table), p4);
        Engine.setField(14, getInt(-1, table), p4);
        MediaObject cursor = (MediaObject) getObject(-1, table);
        p4.slots[7] = cursor;
        p4.status = (short) (((Boolean) getObject(-1, table)).booleanValue() ? 1 : 0);
        p4.slots[2] = new Cell[listNodeCount];
        int base = getIntAt(1, table);
        n = 0;
        while (n < cellCount) {
            MediaObject cell = Engine.getCell(n, src);
            if (getShortAt(4, cell) != 0) {
                int slot = ((int[]) p4.slots[12])[n];
                // Entries are looked up at base plus the cell's slot, so the table's objects must
                // follow base in slot order.
                MediaObject entry = (MediaObject) getObject(base + slot, table);
                setParent((MediaObject) p4.slots[9], entry);
                ((Cell[]) p4.slots[2])[slot] = (Cell) nodeAt(1, cell);
                attachCell(entry, ((Cell[]) p4.slots[2])[slot]);
                rotateNode(((Cell[]) p4.slots[2])[slot]);
                Cell target = (Cell) nodeAt(1, entry);
                stepAnimation(((int[]) p4.slots[13])[slot], target);
            }
            n++;
        }
        // Field 16 sizes the four arrays below: 2 in mode 16, 1 otherwise.
        if (mode == 16) {
            Engine.setField(16, 2, p4);
        } else {
            Engine.setField(16, 1, p4);
        }
        p4.slots[8] = new MediaObject[getIntAt(16, p4)];
        p4.slots[10] = new MediaObject[getIntAt(16, p4)];
        p4.slots[5] = new MediaObject[getIntAt(16, p4)];
        p4.slots[3] = new Cell[getIntAt(16, p4)];
        if (mode == 16) {
            Engine.setFlagRange(0, 0, p4);
            Engine.setFlagRange(1, 1, p4);
            Engine.setField(15, 1, p4);
            Engine.finish(src);
        } else {
            Engine.setFlagRange(0, 0, p4);
        }
        // Field 1 = field 10 + (entries - 1) * field 4 + offset. For example, 5 + 3 * 20 + 3 = 68
        // for four entries. With no entries it becomes field 10 - field 4 + offset, and field 12
        // becomes -1.
        Engine.setField(1, getIntAt(10, p4) + ((listNodeCount - 1) * getIntAt(4, p4) + offset), p4);
        Engine.setField(12, listNodeCount - 1, p4);
        int selected;
        // A mapped value of -1 selects 0; otherwise the selection is field 1.
        if (getMappedValue(mode, p4) == -1) {
            selected = 0;
        } else {
            selected = getIntAt(1, p4);
        }
        // The cursor is registered and given the selection before p4 itself is registered.
        registerTask((MediaObject) p4.slots[7]);
        Engine.setField(2, selected, (MediaObject) p4.slots[7]);
        Engine.setPair(selected, 0, (MediaObject) p4.slots[7]);
        ((MediaObject) p4.slots[7]).height = 1;
        Engine.setField(11, selected, p4);
        setTableEntry(0, (short) 0, src);
        Engine.commit(false, p4);
        registerTask(p4);
    }

    // Shortest-path search over board rows 20..39 from (fromX, fromY) to (toX, toY); a negative toX
    // means any cell of row toY, a negative toY any cell of column toX. When cellValue is not -1 only
    // cells of that value are walked. Returns the reached end node, whose slots[1] links back, or null.
    private static MediaObject searchGrid(int fromX, int fromY, int toX, int toY, byte cellValue, MediaObject board) {
        // The start cell must pass testFlag. The target must pass too when both of its coordinates
        // are given.
        if (testFlag(fromX, fromY, board) && (toX < 0 || toY < 0 || testFlag(toX, toY, board))) {
            boolean matchValue = cellValue != -1;
            if (matchValue
                    && (cellValue != getNodeType(((ListNode[]) ((MediaObject[]) board.slots[6])[fromY].slots[0])[fromX]) || cellValue != getNodeType(((ListNode[]) ((MediaObject[]) board.slots[6])[toY].slots[0])[toX]))) {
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
                    if (testFlag(col, row, board)) {
                        ListNode cell = ((ListNode[]) ((MediaObject[]) board.slots[6])[row].slots[0])[col];
                        if (!matchValue || matchValue && cellValue == getNodeType(cell)) {
                            MediaObject created = new MediaObject(col, row, 113);
                            node = created;
                            if (col == fromX && row == fromY) {
                                // Only the start node's distance is set. The relaxation below
                                // relies on every other node starting above any real path length.
                                Engine.setField(1, 0, created);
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
                    if ((nextCol != col || nextRow != row) && testFlag(nextCol, nextRow, board)) {
                        byte value = getNodeType(((ListNode[]) ((MediaObject[]) board.slots[6])[nextRow].slots[0])[nextCol]);
                        if (!matchValue || matchValue && cellValue == value) {
                            // A neighbour that passes the same walkable and value tests as in the
                            // build loop always got a node, so this is never null.
                            MediaObject neighbour = ((MediaObject[][]) board.slots[2])[nextRow][nextCol];
                            // Only a strictly shorter path replaces the back link in slots[1].
                            if (getIntAt(1, current) + 1 < getIntAt(1, neighbour)) {
                                Engine.setField(1, getIntAt(1, current) + 1, neighbour);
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
                    found = result != null && (MediaObject) result.slots[1] != null;
                }
            } else if (toY < 0) {
                for (int row = 0; row < 40 && !found; row++) {
                    result = ((MediaObject[][]) board.slots[2])[row][toX];
                    found = result != null && (MediaObject) result.slots[1] != null;
                }
            } else {
                // Here the entry checks guarantee that the target cell has a node.
                result = ((MediaObject[][]) board.slots[2])[toY][toX];
                found = (MediaObject) result.slots[1] != null;
            }
            if (!found) {
                result = null;
            }
            return result;
        }
        return null;
    }
}
