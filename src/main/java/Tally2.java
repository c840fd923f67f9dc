/**
 * Holds one int value, which Java sets to zero until a caller assigns it.
 */
class Tally2 {
    int value;

    Tally2() {
    }
}
