public final class PlayState {
    // the screen the unlock offer is shown over: 0 the character select, else the game
    static int previousScreen;
    static String message;
}
