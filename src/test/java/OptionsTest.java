import static org.junit.Assert.*;

import org.junit.Test;

public class OptionsTest {
    static MediaObject sound() {
        return (MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[15];
    }

    static void openOptions() {
        Phone.toMainMenu();
        Phone.choose(4);
        Phone.waitForScreen(169);
    }

    // "Sound off" and "Sound on" switch the sound setting.
    @Test
    public void soundGoesOffAndOn() throws Exception {
        openOptions();
        Phone.choose(1);
        Phone.waitFor("sound is off", new Phone.Condition() {
            public boolean holds() {
                return sound().height == 0;
            }
        });
        openOptions();
        Phone.choose(0);
        Phone.waitFor("sound is on", new Phone.Condition() {
            public boolean holds() {
                return sound().height == 1;
            }
        });
    }
}
