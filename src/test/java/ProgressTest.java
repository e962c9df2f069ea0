import static org.junit.Assert.*;

import org.junit.Test;

public class ProgressTest {
    static MediaObject scene() {
        return (MediaObject) GameEngine.getRoot().slots[12];
    }

    // What the record holds comes back into the options and progress objects.
    @Test
    public void progressIsSavedAndRestored() throws Exception {
        Phone.toMainMenu();
        MediaObject stats = (MediaObject) scene().slots[9];
        MediaObject sound = (MediaObject) scene().slots[15];
        GameLogic.acquireLock();
        GameEngine.setField(6, 3725000, stats);
        sound.height = 0;
        GameEngine.closeStore(GameEngine.store);
        GameEngine.setField(6, 0, stats);
        sound.height = 1;
        GameEngine.openStore();
        GameEngine.releaseLock();
        assertEquals(3725000, GameEngine.getField(6, stats));
        assertEquals(0, sound.height);
    }

    // The statistics screen shows the play time as hh:mm:ss.
    @Test
    public void statisticsShowThePlayTime() throws Exception {
        Phone.toMainMenu();
        GameEngine.setField(6, 3725000, (MediaObject) scene().slots[9]);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(24);
        assertEquals("01:02:05", Phone.text((MediaObject) GameLogic.getObject(9, (MediaObject) Phone.shown().slots[4])));
    }
}
