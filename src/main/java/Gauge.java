import javax.microedition.lcdui.Graphics;

/**
 * A vertical gauge of the game screen. It starts empty; the play rules that fill it are not
 * written.
 */
public class Gauge {
    int state;
    private int x;

    Gauge(int x) {
        this.x = x;
    }

    void draw(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.drawRect(x, 60, 11, 101);
    }
}
