import static org.junit.Assert.*;

import org.junit.Test;

public class BoardTest {
    // Placed pieces fill lines, which clear and count.
    @Test
    public void linesClearAndCount() throws Exception {
        Round.playKinds(0);
        for (int i = 0; i < 60 && GameEngine.getField(12, Round.game()) == 0; i++)
            Round.placeOne();
        assertTrue(GameEngine.getField(12, Round.game()) > 0);
    }

    static int taken(int row) {
        MediaObject[] rows = (MediaObject[]) ((MediaObject) Round.game().slots[27]).slots[6];
        int n = 0;
        for (ListNode cell : (ListNode[]) rows[row].slots[0])
            if (cell != null)
                n++;
        return n;
    }

    // In the rising kind, rows come up from the bottom as pieces land.
    @Test
    public void rowsRise() throws Exception {
        Round.playKinds(13);
        int rows = ((MediaObject[]) ((MediaObject) Round.game().slots[27]).slots[6]).length;
        int before = 0;
        for (int r = 0; r < rows; r++)
            before += taken(r);
        assertEquals(0, before);
        Phone.press(Phone.UP);
        Round.waitForState(154);
        int after = 0;
        for (int r = 0; r < rows; r++)
            after += taken(r);
        // More than the four blocks of the piece that landed.
        assertTrue(after > 4);
    }

    // A higher level row gives less time.
    @Test
    public void levelsSetTheTime() throws Exception {
        Round.playLevel(2, 0);
        assertEquals(120000, GameEngine.getField(23, Round.game()));
    }
}
