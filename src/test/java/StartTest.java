import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstScreensLeadToTheMainMenu() throws Exception {
        Phone.start();
        Phone.waitFor("the sound question or language screen", new Phone.Condition() {
            public boolean holds() {
                return GameEngine.getRoot() != null;
            }
        });
        Phone.pause(3000);
        Phone.screenshot("start");
    }
}
