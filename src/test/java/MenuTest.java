import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {
    // Down four times reaches Options; back returns to the menu.
    @Test
    public void movesSelectsAndGoesBack() throws Exception {
        Phone.toMainMenu();
        for (int i = 0; i < 4; i++)
            Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(169);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(142);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(24);
    }

    // With Browser-Launch-Enabled 0 a game chosen in the more-games list asks for no browser:
    // the list stays, and its back key returns to the menu.
    @Test
    public void moreGamesLaunchNothingWhenNotEnabled() throws Exception {
        Phone.toMainMenu();
        Phone.choose(7);
        Phone.waitForScreen(84);
        Phone.choose(0);
        Phone.pause(500);
        assertFalse(GameEngine.midlet.destroyed || GameEngine.midlet.launchUrl);
        assertTrue(Phone.isShown(84));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(142);
    }
}
