/**
 * An effect drawn over the game, with its overlay beneath it.
 */
public class Effect extends Piece {
    Effect overlay;

    Effect(int frame, int x, int y) {
        super(frame, x, y);
    }
}
