import javax.microedition.lcdui.Graphics;

/**
 * A frame of GameAssets.sprites[17] centred on x, y: a slot of the board or a piece in it.
 * targetX and targetY are -1 while the piece has no place to move to.
 */
public class Piece {
    int frame;
    int x;
    int y;
    boolean hidden;
    int targetX = -1;
    int targetY = -1;

    Piece(int frame, int x, int y) {
        this.frame = frame;
        this.x = x;
        this.y = y;
    }

    void draw(Graphics graphics) {
        GameAssets.sprites[17].drawFrame(graphics, frame, x, y, 0, 3);
    }
}
