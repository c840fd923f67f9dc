/**
 * Groups one PackHeader with exactly three GameConfig objects, all created here so no slot starts
 * null.
 */
class GameState {
    PackHeader layout;
    GameConfig[] cells;

    GameState() {
        layout = new PackHeader();
        cells = new GameConfig[3];
        for (int i = 0; i < 3; i++) {
            cells[i] = new GameConfig();
        }
    }
}
