/*
 * Starts challenge item 0 through Round.playChallenge and passes once the falling piece's row
 * grows past its starting value, then saves the screen as round.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest {
    // A chosen challenge starts and its piece falls.
    @Test
    public void aChosenChallengeIsPlayed() throws Exception {
        Round.playChallenge(0);
        final int row = Round.piece().row;
        Phone.waitFor("the piece falls", new Phone.Condition() {
            public boolean holds() {
                return Round.piece().row > row;
            }
        });
        Phone.screenshot("round");
    }
}
