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
        Phone.canvas.keyPressed(Phone.DOWN);
        Phone.pause(100);
        assertEquals(1, GameEngine.getField(13, Round.game()));
        Phone.canvas.keyReleased(Phone.DOWN);
        Phone.pause(100);
        assertEquals(0, GameEngine.getField(13, Round.game()));
        // At the wall a turn kicks the piece back inside the board.
        for (int i = 0; i < 10; i++)
            Phone.press(Phone.LEFT);
        rotation = Round.piece().rotation;
        Phone.press('1');
        assertNotEquals(rotation, Round.piece().rotation);
        for (ListNode n = Round.piece().head.head; n != null; n = n.next)
            assertTrue(n.x >= 0);
        Piece first = Round.piece();
        Phone.press(Phone.UP);
        Round.waitForState(154);
        assertNotSame(first, Round.piece());
        assertTrue(first.row > 30);
    }
}
