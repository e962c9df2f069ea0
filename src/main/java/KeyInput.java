import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The game's full-screen Canvas: paints the root and passes keys on.
public class KeyInput extends Canvas {
    protected void paint(Graphics g) {
    }
}
