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
}
