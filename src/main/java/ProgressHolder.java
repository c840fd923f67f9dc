/**
 * Pairs a counter starting at zero with its own GameController, created alongside the holder.
 */
class ProgressHolder {
    int counter = 0;
    GameController scores = new GameController();

    ProgressHolder() {
    }
}
