/*
 * Creates the world once, shows it and starts its loop thread; destroying the app stops that loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet: shows the game's canvas and starts its loop.
public final class GameMIDlet extends MIDlet {

    private GameWorld world;

    protected void startApp() {
        // A resume after pauseApp must not start a second world or thread.
        if (world == null) {
            world = new GameWorld(this);
            Display.getDisplay(this).setCurrent(world);
            new Thread(world).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameWorld.running = false;
    }

    void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
