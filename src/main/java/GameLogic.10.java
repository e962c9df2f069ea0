import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public final class GameLogic {

    // --- 坐标查询 ---
    public static void computeScrollOffset(short[] out, MediaObject target, boolean useView,
            MediaObject viewport) {
        // 遍历父对象链累计位移
        MediaObject cur;
        int sx = 0, sy = 0;
        for (cur = GameEngine.getParent(target); cur != null && cur != viewport; cur = GameEngine.getParent(cur)) {
            sx += GameEngine.getOffsetX(cur) - getShortAt(2, cur);
            sy += GameEngine.getOffsetY(cur) - getShortAt(3, cur);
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
        int xMin = sx + GameEngine.getOffsetX(target) - getShortAt(2, viewport);
        int yMin = sy + GameEngine.getOffsetY(target) - getShortAt(3, viewport);

        int xMax = xMin + GameEngine.getWidth(target) - viewport.left;
        int yMax = yMin + getFlagsShort(target) - viewport.height;

        boolean xOverflow = GameEngine.getWidth(target) > viewport.left;
        boolean yOverflow = getFlagsShort(target) > viewport.height;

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

    // --- 消行渲染 ---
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
                GameEngine.setSlotFlag((byte) 19, (byte) 1, rows);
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
                    GameEngine.clearNeighbor((byte) 3, (MediaObject) ctx.slots[1]);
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
        short parentH = getFlagsShort(ctx);
        int listH = parentH;
        short firstVal = getFlagsShort(group);

        // Slots 7, 8 and 9 are read by updateSelection: 7 and 8 are shown or hidden, 9 is the
        // viewport.
        ctx.slots[7] = last;
        ctx.slots[8] = first;
        ctx.slots[9] = sibB;

        int itemCount = getOtherIntAt(1, ctx);
        short itemSize = getFlagsShort(GameEngine.getChild(0, ctx));
        int step = itemSize + sideLen;

        // Example: 6 items of 15 with gaps of 5 need 115 > parentH 100; with firstVal 20 the step
        // is 20 and listH becomes 80 / 20 * 20 = 80, and group moves to y 80.
        if (itemCount * itemSize + (itemCount - 1) * sideLen > parentH) {
            // 可见高度取整到整项
            listH = (parentH - firstVal) / step * step;
            moveNode(GameEngine.getOffsetX(group), (short) (parentH - firstVal), group);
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
        relinkChildren(ctx);
        GameEngine.refreshLayout(axis, false, ctx);
    }

    // --- 事件槽管理 ---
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

    // --- 选中状态查询 ---
    private static void updateSelection(MediaObject listRoot) {
        // Slot 7 is set by arrangeChildren; without it there is nothing to toggle.
        if ((MediaObject) listRoot.slots[7] == null)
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

    // --- 画布数据加载 ---
    public static void loadRecordData(MediaObject ctx) {
        MediaObject owner = (MediaObject) ctx.slots[2];
        Canvas2 drawCtx = (Canvas2) getObject(0, owner);

        // A non-zero status selects object 2 as the payload, else object 1.
        byte[] payload = (ctx.status != 0) ? (byte[]) getObject(2, owner)
                : (byte[]) getObject(1, owner);

        drawCtx.setData(payload);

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

    // --- 碰撞检测 ---
    public static boolean canPlacePiece(int dx, int dy, Piece piece) {
        // An empty block list is never placeable.
        ListNode head = GameEngine.getBlockList(piece.blocks);
        if (head == null)
            return false;

        while (head != null) {
            ListNode cellNode = head;
            // 获取最底行
            int bottomRow = GameEngine.getBottomRow((MediaObject) head.owner.slots[5]);
            // For dy == -1 the row bound is fixed at 19 instead of the board's bottom row.
            if (dy == -1) {
                bottomRow = 19;
            }
            int colDiff = head.col + dx;
            int rowDiff = head.row + dy;

            boolean colMiss = (colDiff != getDelay((MediaObject) cellNode.owner.slots[5])) &&
                    (colDiff != getOffset((MediaObject) cellNode.owner.slots[5]));
            boolean rowMiss = (rowDiff != bottomRow);

            // A move is a collision candidate when it reaches either column bound sideways, the
            // bottom row downward, or a flagged cell; only rows below 40 are tested for flags.
            boolean blocked = ((dx != 0) && !colMiss)
                    || ((dy != 0) && !rowMiss)
                    || ((rowDiff < 40) && testFlag(colDiff, rowDiff,
                            cellNode.owner));

            // A candidate only rejects the move when isCellBlocked also reports it for this block.
            if (blocked && GameEngine.isCellBlocked(cellNode.block, dx, dy, piece))
                return false;

            head = head.next;
        }
        return true;
    }

    // --- 删除列表槽位 ---
    public static void removeSlot(MediaObject listRoot, int idx) {
        GameEngine.setVisible(false, ((MediaObject[]) listRoot.slots[6])[idx]);

        int cnt = getOtherIntAt(1, listRoot);
        int slotW = getFlagsShort(((MediaObject[]) listRoot.slots[6])[idx]);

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
        GameEngine.invalidate(listRoot);
    }

    // --- 父子关系设置 ---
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
                // 直接父容器替换
                MediaObject oldRef = (MediaObject) target.slots[1];
                // Detach from the old parent before relinking; updateIfRoot runs before detach and
                // after attach so it sees the attached state both times.
                if (oldRef != null) {
                    updateIfRoot(false, target);
                    GameEngine.detach(target, oldRef);
                }
                target.slots[1] = parent;
                if (parent != null) {
                    GameEngine.attach(target, parent);
                    updateIfRoot(true, target);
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
                if ((MediaObject) target.slots[0] != null)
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
                if ((MediaObject) target.slots[7] != null)
                    setParent(parent, (MediaObject) target.slots[7]);
                break;
        }
    }

    // --- 文本逐字渲染 ---
    public static void drawText(MediaObject graphics, Buffer text, short curX, short curY, int startIdx,
            int maxLen, MediaObject font) {
        MediaObject gc = (MediaObject) font.slots[1];
        FrameTable metrics = (FrameTable) font.slots[0];

        if (maxLen == 0)
            return;

        // A negative maxLen draws to the end of the text; 0 already returned above.
        int count = maxLen < 0 ? (lengthOf(text.data) - startIdx) : maxLen;

        boolean firstChar = true;
        int pos = startIdx;
        do {
            byte ch = normalizeChar(text.data[pos++], gc);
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

                    GameEngine.drawGlyph(gi, graphics, dx, curY, adv,
                            metrics.data[gBase + 7], false, false, metrics);

                    curX = (short) (dx + adv + bearingX);
                    firstChar = false;
                }
            }
        } while (--count != 0);
    }

    // --- 列表加载 ---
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

    // --- 多源数据读取 ---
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

    // --- 列擦除 ---
    public static void clearSubtree(int col, MediaObject ctx) {
        int slot = GameEngine.getBits(col, 0x7FFF, 0);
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
            count = encodeCells(col, buf, (short) (GameEngine.getBits(entry, 0xFF0000,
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

    // --- 从流读取单字节 ---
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

        // 尝试从 stream 读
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

    // --- 列表插入项 ---
    public static void insertSlot(MediaObject listRoot, MediaObject node, int idx) {
        GameEngine.setVisible(true, node);

        int cnt = getOtherIntAt(1, listRoot);
        // The count is raised before updateSelection, which reads it.
        GameEngine.setItemCount(cnt + 1, listRoot);

        int itemH = getFlagsShort(node);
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
        GameEngine.invalidate(listRoot);
    }

    // --- 方块纵向滑动 ---
    public static void processDrag(MediaObject ctx) {
        MediaObject inner = (MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[10];
        if (!GameEngine.isActive(inner) || (Piece) ctx.slots[11] == null)
            return;

        GameEngine.placePiece(((Piece) ctx.slots[10]).col,
                ((Piece) ctx.slots[10]).row,
                (Piece) ctx.slots[11]);

        // The piece in slot 11 starts at slot 10's position and is lowered one row at a time until
        // canPlacePiece refuses.
        while (canPlacePiece(0, 1, (Piece) ctx.slots[11]))
            moveSprites(0, 1, (Piece) ctx.slots[11]);
    }

    // --- 子树树记录/恢复 ---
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
                        resetFocus(root, GameEngine.getRoot());
                    }
                }
                return;

            default:
                if (!isPressed) {
                    MediaObject root = GameEngine.getRoot();
                    if ((MediaObject) root.slots[6] == elem) {
                        resetFocus(root, GameEngine.getRoot());
                    }
                }

                // 深度优先遍历子节点（兄弟链）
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

    // --- 停止音频/振动 ---
    public static void handleVibrate(MediaObject ctx) {

        switch (ctx.type) {
            case 0x00:
                handleVibrate((MediaObject) ctx.slots[0]);
                break;

            case 0x12:
                if ((MediaObject) ctx.slots[0] == null)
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
                // 检查状态标志
                if (ctx.status == 0)
                    return;
                // vibrate(0) stops any running vibration; status 0 means none is active.
                Display.getDisplay((tetrispop) GameEngine.appRoot.slots[5]).vibrate(0);
                System.currentTimeMillis();
                break;

            default:
                GameEngine.setIntAt(2, 0, ctx);
                ctx.height = 1;
                break;
        }
    }

    // --- 菜单/计分回调 ---
    private static boolean handleCommand2(int cmdId, MediaObject sender) {
        MediaObject scoreCtx = GameEngine.getRoot();
        MediaObject menu = (MediaObject) ((MediaObject) scoreCtx.slots[12]).slots[21];
        boolean consumed = true;

        switch (cmdId) {
            case -50:
                prepareState(scoreCtx);
                applyValue(extractValue((MediaObject) sender.slots[0]));
                checkPosition(-44, sender);
                break;

            case -47:
                checkPosition(-54, sender);
                break;

            case -43:
                showMainMenu(scoreCtx);
                break;

            case -35:
                setMenuState(false, menu);
                ((MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[15]).status = 0;
                break;

            case -34:
                setMenuState(true, menu);
                break;

            case 28:
                checkPosition(-53, sender);
                break;

            // False tells the caller the id was not handled here.
            default:
                consumed = false;
                break;
        }

        // 若无匹配命令返回 false
        return consumed;
    }

    // --- 连续空位计数 ---
    private static int countGaps(MediaObject buf) {
        int voids = 0;

        // Counts each place where a run of non-separator bytes ends: the byte is a separator or 0
        // and the byte before is not a separator. Indices up to pos + length are read.
        for (int row = 1; row < lengthOf(((Buffer) buf.slots[2]).data) + 1; row++) {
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

    // --- 完整重置 ---
    public static void resetState2(MediaObject ctx) {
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

    // --- 清除所有引用 ---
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

        // If processDrag has already lowered slot 11's piece, p jumps straight to it; otherwise p
        // falls row by row.
        if ((Piece) ctx.slots[11] != null) {
            GameEngine.placePiece(((Piece) ctx.slots[11]).col, ((Piece) ctx.slots[11]).row, p);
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
        GameEngine.append(GameEngine.makeBuffer(":").data, o);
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
}
