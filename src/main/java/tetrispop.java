import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet: builds the program's objects and starts the game.
public class tetrispop extends MIDlet {
    public boolean destroyed;
    public boolean launchUrl;
    public String url;

    protected void startApp() {
        // After pauseApp the objects are already there: show the Canvas again.
        if (GameEngine.midlet != null) {
            Display.getDisplay(this).setCurrent(GameEngine.runner);
            return;
        }
        GameEngine.midlet = this;
        GameEngine.loader.slots[5] = this;
        // GameLogic's lock compares threads with the runner's, so the Canvas comes first.
        GameEngine.runner = new KeyInput();
        GameEngine.getContext();
        GameEngine.getRegistry();
        MediaObject root = new MediaObject(4);
        // Keys go to the focused element (the root's slot 6); at first that is the root.
        root.slots[6] = root;
        GameEngine.openStore();
        GameEngine.navigator = GameEngine.newNavigator();
        Display.getDisplay(this).setCurrent(GameEngine.runner);
        GameEngine.runner.start();
        GameLogic.acquireLock();
        GameEngine.handleKey(-55);
        GameEngine.releaseLock();
    }

    // Stops the music; the Canvas's hideNotify releases the keys.
    protected void pauseApp() {
        GameLogic.acquireLock();
        GameLogic.stopMedia((MediaObject)((MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[15]).slots[0]);
        GameEngine.releaseLock();
    }

    protected void destroyApp(boolean unconditional) {
        if (!destroyed) {
            GameLogic.acquireLock();
            GameLogic.exitApp(this);
            GameEngine.releaseLock();
        }
    }
}
