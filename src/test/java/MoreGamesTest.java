import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;

public class MoreGamesTest {
    // The game chosen in the more-games list is bought in the browser only when the JAD's
    // Browser-Launch-Enabled is 1; the MIDlet ends to let the browser open its MG_BUYURI_ URL.
    @Test
    public void theBrowserIsAskedForOnlyWhenEnabled() throws Exception {
        String jad = new String(Files.readAllBytes(Paths.get(Phone.jad)), "UTF-8");
        Files.write(Paths.get("target/launch.jad"), jad.replace("Browser-Launch-Enabled: 0", "Browser-Launch-Enabled: 1").getBytes("UTF-8"));
        Phone.jad = "target/launch.jad";
        Phone.toMainMenu();
        Phone.choose(7);
        Phone.waitForScreen(84);
        Phone.choose(1);
        Phone.waitFor("the MIDlet ends for the browser", new Phone.Condition() {
            public boolean holds() {
                return GameEngine.midlet.destroyed;
            }
        });
        assertTrue(GameEngine.midlet.launchUrl);
        assertEquals("http://example.invalid/game2", GameEngine.midlet.url);
    }
}
