/**
 * Mutable settings with defaults: volume 1, vibration off, pointer speed 9.
 */
class Settings {
    int volume = 1;
    boolean vibration = false;
    int pointerSpeed = 9;
}
