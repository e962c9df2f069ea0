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

    // Once kinds are recorded, '*' picks them all and the custom round plays them in mode 2.
    @Test
    public void aCustomRoundOfChosenKinds() throws Exception {
        Phone.toMainMenu();
        MediaObject stats = (MediaObject) scene().slots[9];
        ((int[]) stats.slots[9])[0] = 0;
        ((int[]) stats.slots[9])[1] = 0;
        Phone.choose(2);
        if (Phone.isShown(104))
            Phone.choose(0);
        Phone.waitForScreen(79);
        Phone.press('*');
        Phone.command(16);
        Round.intoRound();
        assertEquals(2, ((MediaObject) scene().slots[10]).left);
    }
}
