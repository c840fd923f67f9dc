class SaveRecord {
    String name = "";
    int score = 0;
    int lives = 0;
    int coins = 0;

    SaveRecord() {
    }
}
