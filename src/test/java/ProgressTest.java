/*
 * Checks the record store and the statistics screen. The first test, under the game's lock, writes
 * known values into the stats and sound objects and closes the store. It then overwrites them in
 * memory, resets progress, and reopens the store, expecting the written values back. So the close
 * must have stored them, and the open must have read them.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ProgressTest {
    static MediaObject scene() {
        return (MediaObject) GameEngine.getRoot().slots[12];
    }

    // What the record holds comes back into the options and progress objects: the play time and
    // what a won challenge (here 2-2, kind 5 at level row 1) records.
    @Test
    public void progressIsSavedAndRestored() throws Exception {
        Phone.toMainMenu();
        MediaObject stats = (MediaObject) scene().slots[9];
        MediaObject sound = (MediaObject) scene().slots[15];
        GameLogic.acquireLock();
        GameEngine.setField(6, 3725000, stats);
        sound.height = 0;
        GameEngine.shorts(stats)[6] = 3;
        GameEngine.shorts(stats)[7] = 2;
        ((boolean[]) stats.slots[2])[5] = true;
        ((byte[]) stats.slots[5])[5] = 4;
        ((short[]) stats.slots[11])[5] = 1;
        ((int[]) stats.slots[9])[5] = 1;
        GameEngine.closeStore(GameEngine.store);
        // Changing every value before the reopen means each assert below can pass only on what the
        // record gave back.
        GameEngine.setField(6, 0, stats);
        sound.height = 1;
        GameLogic.resetProgress(stats);
        ((boolean[]) stats.slots[2])[5] = false;
        GameEngine.openStore();
        GameEngine.releaseLock();
        assertEquals(3725000, GameEngine.getField(6, stats));
        assertEquals(0, sound.height);
        assertEquals(3, GameEngine.readValue(6, stats));
        assertEquals(2, GameEngine.readValue(7, stats));
        assertTrue(((boolean[]) stats.slots[2])[5]);
        assertEquals(4, ((byte[]) stats.slots[5])[5]);
        assertEquals(1, ((short[]) stats.slots[11])[5]);
        assertEquals(1, ((int[]) stats.slots[9])[5]);
        // Entry 0 was never set by this test and reads back as -1.
        assertEquals(-1, ((int[]) stats.slots[9])[0]);
    }

    // The statistics screen shows the play time as hh:mm:ss.
    @Test
    public void statisticsShowThePlayTime() throws Exception {
        Phone.toMainMenu();
        // 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s, shown as 01:02:05.
        GameEngine.setField(6, 3725000, (MediaObject) scene().slots[9]);
        // Three downs and FIRE choose the fourth main-menu item, which leads to screen 24.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(24);
        assertEquals("01:02:05", Phone.text((MediaObject) GameLogic.getObject(9, (MediaObject) Phone.shown().slots[4])));
    }
}
