/*
 * Drives the options screen through Phone and checks that its choices reach the settings objects
 * under the root scene. Items 1 and 0 set the sound object's height to 0 and 1, and items 5 and 6
 * turn GameEngine.isShadowOn off and on. openOptions goes back to the main menu before choosing
 * item 4, so each choice starts from the same screen.
 */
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

    static MediaObject settings() {
        return (MediaObject) ((MediaObject) GameEngine.getRoot().slots[12]).slots[10];
    }

    // With "Ghost off" no shadow falls with the piece; with "Ghost on" one lies below it.
    @Test
    public void ghostFollowsTheOption() throws Exception {
        openOptions();
        Phone.choose(5);
        Phone.waitFor("ghost is off", new Phone.Condition() {
            public boolean holds() {
                return !GameEngine.isShadowOn(settings());
            }
        });
        Round.playKinds(0);
        Phone.screenshot("ghost-off");
        // Slot 11 of the round holds the ghost piece; with the option off it stays null.
        assertNull(Round.game().slots[11]);
        openOptions();
        Phone.choose(6);
        Phone.waitFor("ghost is on", new Phone.Condition() {
            public boolean holds() {
                return GameEngine.isShadowOn(settings());
            }
        });
        Round.playKinds(0);
        Phone.screenshot("ghost-on");
        Piece ghost = (Piece) Round.game().slots[11];
        assertEquals(Round.piece().column, ghost.column);
        // Rows grow downward as the piece falls, so a larger row means lower on the board.
        assertTrue(ghost.row > Round.piece().row);
    }
}
