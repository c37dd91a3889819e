import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    GameAssets canvas;

    protected void startApp() {
        // startApp runs again when the MIDlet resumes; the game starts only once
        if(GameAssets.loop == null) {
            canvas = new GameAssets(this);
            Display.getDisplay(this).setCurrent(canvas);
            GameAssets.loop = new Thread(canvas);
            GameAssets.loop.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameAssets.running = false;
    }
}
