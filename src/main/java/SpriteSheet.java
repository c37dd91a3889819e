import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames cut from one image, name.png, at the rectangles of name.txt (x y width height a line).
 * Palette p > 0 is the copy name_p.png with the same layout in other colours.
 */
public class SpriteSheet {
    private Image[] palettes;
    private int[][] frames;
    private int palette;

    SpriteSheet(String name, int paletteCount) throws IOException {
        palettes = new Image[paletteCount];
        for(int i = 0; i < paletteCount; i++) {
            palettes[i] = GameAssets.loadImage(i == 0 ? name : name + "_" + i);
        }
        frames = GameAssets.readRows(name + ".txt");
    }

    int frameWidth(int frame) {
        return frames[frame][2];
    }

    int frameHeight(int frame) {
        return frames[frame][3];
    }

    void setPalette(int palette) {
        this.palette = palette;
    }

    void drawFrame(Graphics graphics, int frame, int x, int y, int transform, int anchor) {
        int[] rect = frames[frame];
        graphics.drawRegion(palettes[palette], rect[0], rect[1], rect[2], rect[3], transform, x, y, anchor);
    }
}
