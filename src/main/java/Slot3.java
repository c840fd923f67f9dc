/**
 * Pairs a byte slot index with an int state, both starting at zero.
 */
class Slot3 {
    byte slotIndex;
    int slotState;
}
