import static org.junit.Assert.*;

import org.junit.Test;

public class RoundsTest {
    static MediaObject scene() {
        return (MediaObject) GameEngine.getRoot().slots[12];
    }

    // A random round schedules several kinds and plays them in round mode 1.
    @Test
    public void aRandomRound() throws Exception {
        Phone.toMainMenu();
        Phone.choose(1);
        Phone.waitForScreen(104);
        Phone.choose(0);
        Phone.waitForScreen(21);
        Phone.choose(0);
        Round.intoRound();
        MediaObject stats = (MediaObject) scene().slots[9];
        assertEquals(1, ((MediaObject) scene().slots[10]).left);
        assertTrue(GameEngine.getField(4, stats) > 1);
        int first = ((int[]) stats.slots[7])[0];
        assertEquals(GameEngine.KIND_TYPES[first], Round.game().type);
    }

    // A challenge won by play (1-1: kind 0, its lines goal set to one line) is recorded with its
    // stars, shown on its result; the custom round then offers its kind: FIRE chooses it, Start
    // plays it in mode 2.
    @Test
    public void aWonChallengeOffersItsKindInTheCustomRound() throws Exception {
        Round.playChallenge(0);
        Round.winBoard();
        Round.waitForPhase(6);
        MediaObject stats = (MediaObject) scene().slots[9];
        MediaObject settings = (MediaObject) scene().slots[10];
        assertTrue(((boolean[]) stats.slots[2])[0]);
        assertEquals(1, ((short[]) stats.slots[11])[0]);
        assertEquals(0, ((int[]) stats.slots[9])[0]);
        assertEquals(5, ((byte[]) stats.slots[5])[0]);
        assertEquals(3, GameEngine.readValue(6, stats));
        Phone.waitFor("five stars on the result", new Phone.Condition() {
            public boolean holds() {
                return GameLogic.getIntAt(0, (MediaObject) ((MediaObject) Phone.shown().slots[16]).slots[9]) == 5;
            }
        });
        Phone.toMainMenu();
        Phone.choose(2);
        if (Phone.isShown(104))
            Phone.choose(0);
        Phone.waitForScreen(79);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameEngine.getField(0, settings));
        Phone.press(Phone.SOFT_LEFT);
        Round.intoRound();
        assertEquals(2, settings.left);
        assertEquals(0, ((int[]) stats.slots[7])[0]);
        assertEquals(GameEngine.KIND_TYPES[0], Round.game().type);
    }
}
