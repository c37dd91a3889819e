import java.io.IOException;

/**
 * Animations made of frames of a sprite sheet: frameData[animationId] lists the frames in turn.
 */
public class Animator {
    int[][] frameData;
    int frame;
    private SpriteSheet sheet;

    Animator(SpriteSheet sheet, String name) throws IOException {
        this.sheet = sheet;
        frameData = GameAssets.readRows(name + ".txt");
    }

    // The frame is centred on x, y. Layer 0, the only one, is GameAssets.screenGraphics.
    void drawAnimation(int layer, int animationId, int x, int y, boolean flipX, boolean flipY) {
        int[] frames = frameData[animationId];
        int transform = (flipX ? 2 : 0) ^ (flipY ? 1 : 0);
        sheet.drawFrame(GameAssets.screenGraphics, frames[frame % frames.length], x, y, transform, 3);
    }
}
