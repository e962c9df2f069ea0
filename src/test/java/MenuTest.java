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
}
