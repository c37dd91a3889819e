/**
 * Frames of GameAssets.sprites[18] that hold the menus' labels.
 */
public interface MenuText {
    // game menu: resume, leave, save
    int[] MENU_ITEMS = {0, 1, 2};
    int[] MODE_ITEMS = {3, 4};
    // main menu: start, mode, music, help, high scores, about, more games, exit
    int[] SELECTION_LABELS = {5, 6, 7, 8, 9, 10, 11, 12};
}
