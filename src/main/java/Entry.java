/**
 * Plain data holder: a label and four ints, read and written directly by callers.
 */
class Entry {
    String label;
    int low;
    int high;
    int mid;
    int count;
}
