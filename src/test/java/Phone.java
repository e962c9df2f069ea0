import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

// Starts the MIDlet once in MicroEmulator's headless host and drives it as a player would:
// key presses on its Canvas, reads of the objects it builds, and pictures of its screen.
final class Phone {
    // MicroEmulator's default device key codes.
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Condition {
        boolean holds();
    }

    static KeyInput canvas;
    // The application properties the MIDlet starts with.
    static String jad = "src/main/resources/game.jad";

    static synchronized KeyInput start() {
        return start("en-US");
    }

    // Starts with the phone's locale set, or unset when locale is null.
    static synchronized KeyInput start(String locale) {
        if (canvas == null) {
            if (locale != null)
                System.setProperty("microedition.locale", locale);
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--propertiesjad", jad, "tetrispop"});
            waitFor("the Canvas is shown", new Condition() {
                public boolean holds() {
                    return GameEngine.midlet != null
                        && Display.getDisplay(GameEngine.midlet).getCurrent() instanceof KeyInput;
                }
            });
            canvas = (KeyInput) Display.getDisplay(GameEngine.midlet).getCurrent();
        }
        return canvas;
    }

    // The screen the navigator shows.
    static MediaObject shown() {
        return GameEngine.shown;
    }

    static boolean isShown(final int type) {
        return holds(new Condition() {
            public boolean holds() {
                return shown().type == type;
            }
        });
    }

    static void waitForScreen(final int type) {
        waitFor("screen type " + type + " is shown", new Condition() {
            public boolean holds() {
                return shown().type == type;
            }
        });
    }

    // Answers the sound question and waits out the splashes; later, goes back to the menu.
    static void toMainMenu() {
        if (canvas == null) {
            start();
            waitForScreen(143);
            press(FIRE);
        } else {
            command(-53);
        }
        waitForScreen(142);
    }

    // Moves the shown screen's list selection to item index with up and down, and chooses it.
    static void choose(int index) {
        MediaObject list = (MediaObject) shown().slots[11];
        for (int i = 0; i < 20 && GameLogic.getOtherIntAt(2, list) != index; i++)
            press(GameLogic.getOtherIntAt(2, list) < index ? DOWN : UP);
        assert GameLogic.getOtherIntAt(2, list) == index;
        press(FIRE);
    }

    // Sends a command as a menu item or a soft key does.
    static void command(int code) {
        GameLogic.acquireLock();
        try {
            GameEngine.handleKey(code);
        } finally {
            GameEngine.releaseLock();
        }
    }

    static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        pause(60);
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }

    static void waitFor(String what, Condition c) {
        long end = System.currentTimeMillis() + 30000;
        while (!holds(c)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting until " + what);
            pause(20);
        }
    }

    // Reads the game's objects under its lock, as the loop and the keys change them; objects
    // still being built count as not yet.
    static boolean holds(Condition c) {
        GameLogic.acquireLock();
        try {
            return c.holds();
        } catch (NullPointerException notYet) {
            return false;
        } finally {
            GameEngine.releaseLock();
        }
    }

    // The text a text node shows.
    static String text(MediaObject node) {
        for (int i = 0; i < node.slots.length; i++)
            if (node.slots[i] instanceof Buffer)
                return GameLogic.readString((Buffer) node.slots[i], 0, GameLogic.byteLength(((Buffer) node.slots[i]).data));
        return null;
    }

    // The screen as the Canvas paints it, also saved as target/<name>.png to look at.
    static int[] screenshot(String name) throws Exception {
        int w = canvas.getWidth(), h = canvas.getHeight();
        Image image = Image.createImage(w, h);
        canvas.paint(image.getGraphics());
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        out.setRGB(0, 0, w, h, rgb, 0, w);
        ImageIO.write(out, "png", new File("target", name + ".png"));
        return rgb;
    }
}

