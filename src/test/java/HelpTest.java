import static org.junit.Assert.*;

import org.junit.Test;

public class HelpTest {
    // Help opens at its first page; right and left turn pages, wrapping at the ends; a long page
    // wraps between words.
    @Test
    public void helpPagesTurn() throws Exception {
        Phone.toMainMenu();
        Phone.choose(5);
        Phone.waitForScreen(150);
        final MediaObject help = Phone.shown();
        assertEquals(0, GameEngine.getField(5, help));
        Phone.press(Phone.RIGHT);
        assertEquals(1, GameEngine.getField(5, help));
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        assertEquals(7, GameEngine.getField(5, help));
        Buffer last = ((Buffer[]) help.slots[15])[7];
        assertEquals(GameLogic.readString(last, 0, GameLogic.byteLength(last.data)), Phone.text((MediaObject) help.slots[14]));
        // A page wider than the text node breaks between words.
        MediaObject page = (MediaObject) help.slots[14];
        GameLogic.acquireLock();
        int perLine = page.left / 30;
        StringBuilder words = new StringBuilder("word");
        for (int i = 1; i < perLine * 3; i++)
            words.append(" word");
        GameEngine.setText(new Buffer(words.toString()), page);
        GameLogic.layoutText(page);
        int lines = GameLogic.getShortAt(4, page);
        GameEngine.releaseLock();
        assertEquals(3, lines);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(142);
    }

    // About opens from the menu.
    @Test
    public void aboutShowsItsText() throws Exception {
        Phone.toMainMenu();
        Phone.choose(6);
        Phone.waitForScreen(173);
        Phone.screenshot("about");
    }
}
