/**
 * Three plain int fields a, b and c, with no behaviour.
 */
class IntTriple {
    int a;
    int b;
    int c;
}
