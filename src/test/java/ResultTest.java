import static org.junit.Assert.*;

import org.junit.Test;

public class ResultTest {
    static void waitForGame(final int type) {
        Phone.waitFor("board type " + type, new Phone.Condition() {
            public boolean holds() {
                return Round.game().type == type && Round.state() == 154;
            }
        });
    }

    // A won board leads to the next one; a lost one offers a retry on a fresh board; back
    // leaves the round for the menu.
    @Test
    public void resultsLeadToNextRetryAndBack() throws Exception {
        Round.playKinds(0, 6);
        Round.winBoard();
        Round.waitForPhase(4);
        assertEquals(8, Round.game().type);
        Round.option(11);
        waitForGame(8);
        MediaObject board = Round.game();
        GameEngine.setField(23, 1, board);
        Round.waitForPhase(3);
        Round.option(11);
        Round.waitForPhase(1);
        Phone.pause(300);
        Phone.press(Phone.SOFT_LEFT);
        Round.waitForPhase(4);
        assertNotSame(board, Round.game());
        Round.option(11);
        waitForGame(8);
        GameEngine.setField(23, 1, Round.game());
        Round.waitForPhase(3);
        Round.option(11);
        Round.waitForPhase(1);
        Phone.pause(300);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(142);
    }

    // A later board of a schedule is set up as the first one is: kind 1 after kind 0 plays.
    @Test
    public void aLaterBoardHasItsOwnSetUp() throws Exception {
        Round.playKinds(0, 1);
        Round.winBoard();
        Round.waitForPhase(4);
        Round.option(11);
        waitForGame(124);
        assertTrue(Round.placeOne());
    }

    // After a challenge is won, the result's back shows the challenge list, and the list's back
    // soft key the main menu.
    @Test
    public void backAfterAChallenge() throws Exception {
        Round.playChallenge(0);
        Round.winBoard();
        Round.waitForPhase(6);
        Phone.pause(300);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(88);
        Phone.pause(300);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(142);
    }
}
