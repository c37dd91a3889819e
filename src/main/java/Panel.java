/**
 * One animated actor on the screen.
 */
public class Panel {
    Animator animator;
    int animationId;
    int x;
    int y;
    boolean flipped;
    boolean hidden;

    Panel(Animator animator, int animationId, int x, int y) {
        this.animator = animator;
        this.animationId = animationId;
        this.x = x;
        this.y = y;
    }

    /**
     * Panels built on one Animator share its frame, so each call advances all of them.
     */
    void update() {
        animator.frame++;
    }
}
