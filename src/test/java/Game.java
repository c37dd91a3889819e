import java.io.IOException;
import javax.microedition.lcdui.Image;
import org.microemu.app.Headless;

/**
 * Starts the game once in MicroEmulator's headless device, then stops its loop so that the tests
 * run the frames themselves, with key presses on the canvas.
 */
final class Game {
    static GameAssets canvas;

    static void start() throws Exception {
        if(canvas == null) {
            Headless.main(new String[] {"--appclassloader", "system", "GameMidlet"});
            while(GameAssets.loop == null) {
                Thread.sleep(10);
            }
            GameAssets.running = false;
            GameAssets.loop.join();
            canvas = ((GameMidlet)GameAssets.midlet).canvas;
            // from the end of the intro reels, the loading steps load the rest of the assets
            GameAssets.open(2, 0);
            GameAssets.frameCounter = 75;
            frames(12);
        }
    }

    static void frames(int count) {
        for(int i = 0; i < count; i++) {
            canvas.frame();
        }
    }

    // a key that goes down and up before the next frame
    static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        canvas.frame();
    }

    static void hold(int keyCode, int frames) {
        canvas.keyPressed(keyCode);
        frames(frames);
        canvas.keyReleased(keyCode);
    }

    // opens an entry of the main menu as the user does
    static void openEntry(int entry) {
        GameAssets.open(6, 0);
        GameAssets.menuSelection = entry;
        press(-5);
    }

    // shows a message over the screen until its box is open
    static void showMessage(String text) {
        GameAssets.activeMessage = text;
        ScreenRenderer.dialogOpenProgress = 0;
        frames(10);
    }

    // how many pixels of the colour the screen has in the rectangle
    static int count(int colour, int x, int y, int width, int height) {
        int[] rgb = new int[width * height];
        GameAssets.screenImage.getRGB(rgb, 0, width, x, y, width, height);
        int count = 0;
        for(int i = 0; i < rgb.length; i++) {
            if((rgb[i] & 0xffffff) == colour)
                count++;
        }
        return count;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static int screen(int x, int y) {
        return pixel(GameAssets.screenImage, x, y);
    }

    static int colour(Image image) {
        return pixel(image, 0, 0);
    }

    // the colour of a frame of a sprite sheet in a palette
    static int colour(String sheet, int palette, int frame) throws IOException {
        int[] rect = GameAssets.readRows(sheet + ".txt")[frame];
        return pixel(GameAssets.loadImage(palette == 0 ? sheet : sheet + "_" + palette), rect[0], rect[1]);
    }
}
