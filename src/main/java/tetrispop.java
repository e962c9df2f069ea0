import javax.microedition.midlet.MIDlet;

// The MIDlet: builds the program's objects and starts the game.
public class tetrispop extends MIDlet {
    public boolean destroyed;
    public boolean launchUrl;
    public String url;

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
