/**
 * Plain mutable pair of a byte kind tag and an int value, with no behavior.
 */
class Slot2 {
    byte kind;
    int value;
}
