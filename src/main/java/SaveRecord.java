/**
 * Plain holder for a name, integers x and y, and an option count.
 */
class SaveRecord {
    String name = "";
    int x = 0;
    int y = 0;
    int optionCount = 0;

    SaveRecord() {
    }
}
