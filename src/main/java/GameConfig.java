/**
 * Holds integer game and layout settings plus four text fields, with no behaviour of its own; the
 * constructor sets every string to empty rather than null, while the integers default to zero.
 */
class GameConfig {
    int maxLevel;
    int minLevel;
    int lives;
    int score;
    int timer;
    int speed;
    
    int width;
    int height;
    int posY;
    int posX;
    int cellSize;
    int gap;
    int count;
    
    String titleText;
    String hintText;
    String labelText;
    String noteText;

    GameConfig() {
        titleText = "";
        hintText = "";
        labelText = "";
        noteText = "";
    }
}
