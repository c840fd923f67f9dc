class GameState {
    Point3 layout;
    GameConfig[] cells;

    GameState() {
        layout = new Point3();
        cells = new GameConfig[3];
        for (int i = 0; i < 3; i++) {
            cells[i] = new GameConfig();
        }
    }
}
