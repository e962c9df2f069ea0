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
}
