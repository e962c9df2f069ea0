/*
 * Checks the exit flow from the main menu: item 8 opens screen 82, where choice 1 returns to
 * screen 142 with the MIDlet alive, and choice 0 sets destroyed and lets the Canvas thread end.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {
    // Exit asks first; "No" stays, "Yes" ends the MIDlet.
    @Test
    public void exitAsksForConfirmation() throws Exception {
        Phone.toMainMenu();
        Phone.choose(8);
        Phone.waitForScreen(82);
        Phone.choose(1);
        Phone.waitForScreen(142);
        assertFalse(GameEngine.midlet.destroyed);
        Phone.choose(8);
        Phone.waitForScreen(82);
        Phone.choose(0);
        Phone.waitFor("the MIDlet ends", new Phone.Condition() {
            public boolean holds() {
                return GameEngine.midlet.destroyed && !Phone.canvas.thread.isAlive();
            }
        });
    }
}
