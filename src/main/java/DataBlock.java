/**
 * Plain holder for flags, kind and size plus an int array that starts unallocated.
 */
class DataBlock {
    byte flags;
    int[] values;
    byte kind;
    int size;
}
