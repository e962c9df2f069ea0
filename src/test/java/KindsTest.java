import static org.junit.Assert.*;

import org.junit.Test;

public class KindsTest {
    // Each of the fourteen kinds builds its own board and is lost when its time runs out (the
    // first is won by its lines in ResultTest).
    @Test
    public void eachKindIsLostByItsTime() throws Exception {
        short[] types = {75, 124, 27, 39, 20, 78, 8, 135, 127, 183, 26, 118, 122, 37};
        for (int kind = 0; kind < types.length; kind++) {
            Round.playKinds(kind);
            assertEquals(types[kind], Round.game().type);
            GameEngine.setField(23, 1, Round.game());
            Round.waitForPhase(3);
            assertEquals(6, GameEngine.getField(4, Round.game()));
        }
    }

    // Kind 4's timer bar spreads its 79 units over the round's seconds (60 here, 1 unit each and
    // the other 19 one each to the first), so it is full at the last second.
    @Test
    public void theTimerBarEndsFull() throws Exception {
        Round.playKinds(4);
        short[] widths = (short[]) ((MediaObject) Round.game().slots[33]).slots[5];
        assertEquals(61, widths.length);
        assertEquals(79, widths[60]);
    }
}
