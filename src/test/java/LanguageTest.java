import static org.junit.Assert.*;

import org.junit.Test;

public class LanguageTest {
    // With no locale the player is asked for the language first; the choice is kept.
    @Test
    public void unknownLocaleAsksForTheLanguage() throws Exception {
        System.clearProperty("microedition.locale");
        Phone.start(null);
        Phone.waitForScreen(73);
        MediaObject language = (MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[14];
        Phone.choose(3);
        Phone.waitForScreen(143);
        // French is the seventh of the locale codes, which start at 3.
        assertEquals(9, language.height);
    }
}
