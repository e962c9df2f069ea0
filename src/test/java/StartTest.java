/*
 * Starts the MIDlet and follows its first screens. FIRE answers screen 143. Screen 67 follows,
 * with field 0 first at 3 and then at 4. Screen 142 is saved as main-menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    // Sound question, then the two splashes and the title, then the main menu.
    @Test
    public void firstScreensLeadToTheMainMenu() throws Exception {
        Phone.start();
        Phone.waitForScreen(143);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(67);
        assertEquals(3, GameEngine.getField(0, Phone.shown()));
        Phone.waitFor("the title", new Phone.Condition() {
            public boolean holds() {
                return Phone.shown().type == 67 && GameEngine.getField(0, Phone.shown()) == 4;
            }
        });
        Phone.waitForScreen(142);
        Phone.screenshot("main-menu");
    }
}
