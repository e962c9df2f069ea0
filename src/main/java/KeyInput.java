/*
 * Drives the game from a Canvas whose thread runs frames until the MIDlet's destroyed flag is set,
 * stepping the game and then sleeping 20 ms. Painting, key events and show/hide notices each wrap
 * their game calls between GameLogic.acquireLock and GameEngine.releaseLock, as each frame does.
 * start() must be called to create that thread.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The game's full-screen Canvas: paints the root and passes keys on. Its thread is the main loop.
public class KeyInput extends Canvas implements Runnable {
    public Thread thread;

    public KeyInput() {
        setFullScreenMode(true);
    }

    public void start() {
        thread = new Thread(this);
        thread.start();
    }

    // Each frame moves the game on by the time since the last one and repaints what changed.
    public void run() {
        long last = System.currentTimeMillis();
        while (!GameEngine.midlet.destroyed) {
            long now = System.currentTimeMillis();
            GameLogic.acquireLock();
            // The step gets the milliseconds since the previous frame, for example about 20 after
            // one sleep.
            GameEngine.step((int)(now - last));
            GameEngine.repaintRegions(this);
            GameEngine.releaseLock();
            // Since now was read before stepping and painting, their time counts toward the next
            // frame's step.
            last = now;
            // Runs after the lock is released because paint takes that lock itself.
            serviceRepaints();
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {}
        }
    }

    protected void paint(Graphics g) {
        GameLogic.acquireLock();
        GameEngine.paintRoot(g);
        GameEngine.releaseLock();
    }

    protected void keyPressed(int keyCode) {
        key(keyCode, false);
    }

    protected void keyReleased(int keyCode) {
        key(keyCode, true);
    }

    private void key(int keyCode, boolean release) {
        int k = GameLogic.mapKeyCode(keyCode, this);
        GameLogic.acquireLock();
        GameLogic.setSlot(k, release, GameEngine.getRoot());
        GameEngine.screenKey(k, release);
        GameEngine.releaseLock();
    }

    protected void showNotify() {
        power(true);
    }

    protected void hideNotify() {
        power(false);
    }

    private void power(boolean on) {
        GameLogic.acquireLock();
        GameLogic.setPowerState(on, GameEngine.getRoot());
        GameEngine.releaseLock();
    }
}
