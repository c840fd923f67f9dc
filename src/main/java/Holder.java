/**
 * Pairs a BoardState with a Slot, both null until assigned.
 */
class Holder {
    BoardState head;
    Slot tail;
}
