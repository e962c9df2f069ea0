import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest {
    static int clock() {
        return GameEngine.getField(18, Round.game());
    }

    // The right soft key pauses and the clock stands; the left one resumes and it runs again; it shows the time left.
    @Test
    public void pauseAndResume() throws Exception {
        Round.playKinds(0);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.pause(200);
        int stopped = clock();
        Phone.pause(600);
        assertEquals(stopped, clock());
        Phone.press(Phone.SOFT_LEFT);
        Phone.pause(600);
        assertTrue(clock() != stopped);
        // The clock shows the time left as mm:ss, and no less than nothing.
        MediaObject ticker = (MediaObject) Phone.shown().slots[27];
        GameLogic.acquireLock();
        GameEngine.setField(23, 125000, Round.game());
        GameLogic.drawTime(0, ticker);
        String shown = Phone.text((MediaObject) ticker.slots[9]);
        GameLogic.drawTime(130000, ticker);
        String over = Phone.text((MediaObject) ticker.slots[9]);
        GameEngine.releaseLock();
        assertEquals("02:05", shown);
        assertEquals("00:00", over);
    }

    // In a pause the right soft key asks "Back to the menu?": "No" returns to the paused round
    // as it stood, which then goes on; "Yes" leaves it for the main menu.
    @Test
    public void leaveThroughNoThenYes() throws Exception {
        Round.playKinds(0);
        MediaObject game = Round.game();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.pause(200);
        int stopped = clock();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(82);
        Phone.choose(1);
        Phone.waitForScreen(16);
        assertSame(game, Round.game());
        assertEquals(stopped, clock());
        Phone.press(Phone.SOFT_LEFT);
        Phone.pause(600);
        assertTrue(clock() != stopped);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.pause(200);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(82);
        Phone.choose(0);
        Phone.waitForScreen(142);
    }
}
