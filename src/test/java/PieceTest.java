/*
 * Checks piece control and repainting in a kind-0 round started by Round.playKinds. The first test
 * presses keys and reads the falling piece after each one: its column, its rotation, field 13 of
 * the round while DOWN is held, its blocks' x after a turn at the wall, and a new piece after a
 * hard drop. The second test holds the game's lock throughout, presses RIGHT between two reads of
 * blocks(), and checks that each block rectangle from both reads lies inside one rectangle of
 * GameEngine.dirtyRegion.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PieceTest {
    // Left and right move, '1' and '3' turn either way, down drops softly while held, up drops hard.
    @Test
    public void pieceControl() throws Exception {
        Round.playKinds(0);
        int column = Round.piece().column;
        Phone.press(Phone.LEFT);
        assertEquals(column - 1, Round.piece().column);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        assertEquals(column + 1, Round.piece().column);
        int rotation = Round.piece().rotation;
        Phone.press('1');
        assertNotEquals(rotation, Round.piece().rotation);
        Phone.press('3');
        assertEquals(rotation, Round.piece().rotation);
        // DOWN is pressed and released separately rather than through press, which releases at
        // once; field 13 reads 1 while the key is held and 0 after it is released.
        Phone.canvas.keyPressed(Phone.DOWN);
        Phone.pause(100);
        assertEquals(1, GameEngine.getField(13, Round.game()));
        Phone.canvas.keyReleased(Phone.DOWN);
        Phone.pause(100);
        assertEquals(0, GameEngine.getField(13, Round.game()));
        // At the wall a turn kicks the piece back inside the board.
        for (int i = 0; i < 10; i++)
            Phone.press(Phone.LEFT);
        // After ten left presses the piece stands at the left wall, so a turn here must shift it
        // right to keep every block at x 0 or more.
        rotation = Round.piece().rotation;
        Phone.press('1');
        assertNotEquals(rotation, Round.piece().rotation);
        for (ListNode n = Round.piece().head.head; n != null; n = n.next)
            assertTrue(n.x >= 0);
        Piece first = Round.piece();
        Phone.press(Phone.UP);
        Round.waitForState(154);
        assertNotSame(first, Round.piece());
        // The dropped piece's row ends past 30, far below where it spawned.
        assertTrue(first.row > 30);
    }

    // What the Canvas is asked to repaint after a move covers each block where it was and is.
    @Test
    public void aMoveRepaintsTheBlocksItMoves() {
        Round.playKinds(0);
        Phone.waitFor("the piece inside the well", new Phone.Condition() {
            public boolean holds() {
                return Round.piece().row > 21;
            }
        });
        GameLogic.acquireLock();
        try {
            GameEngine.repaintRegions(Phone.canvas);
            int[] before = blocks();
            Phone.press(Phone.RIGHT);
            int[] after = blocks();
            assertNotEquals(before[0], after[0]);
            MediaObject region = GameEngine.dirtyRegion;
            for (int[] b : new int[][] {before, after})
                for (int i = 0; i < b.length; i += 4) {
                    boolean covered = false;
                    for (int r = 0; r < GameEngine.getField(2, region); r++) {
                        int x = ((short[]) region.slots[5])[r], y = ((short[]) region.slots[6])[r];
                        // The region stores its count in field 2 and its rectangles in slots 5
                        // (x), 6 (y), 7 (width) and 4 (height). For example, a block at 40,50 of
                        // size 8 by 8 is covered by 32,48 with width 24 and height 16, since 32 ≤
                        // 40, 48 ≤ 50, 48 ≤ 56 and 58 ≤ 64.
                        covered |= x <= b[i] && y <= b[i + 1]
                            && b[i] + b[i + 2] <= x + ((short[]) region.slots[7])[r]
                            && b[i + 1] + b[i + 3] <= y + ((short[]) region.slots[4])[r];
                    }
                    assertTrue("block at " + b[i] + "," + b[i + 1], covered);
                }
        } finally {
            GameEngine.releaseLock();
        }
    }

    // Each block's rectangle on the screen: x, y and its frame's width and height.
    private static int[] blocks() {
        // There are four ints per block, so the array fits a piece of at most four blocks.
        int[] rects = new int[16];
        int i = 0;
        for (ListNode n = Round.piece().head.head; n != null; n = n.next, i += 4) {
            Cell c = n.cell;
            rects[i] = GameLogic.getAbsoluteX(c);
            rects[i + 1] = GameLogic.getAbsoluteY(c);
            rects[i + 2] = GameLogic.entryWidth(c.frame, c.effects);
            rects[i + 3] = GameEngine.entryHeight(c.frame, c.effects);
        }
        return rects;
    }
}
