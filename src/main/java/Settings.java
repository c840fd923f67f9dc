class Settings {
    int level = 1;
    boolean enabled = false;
    int maxLevel = 9;
}
