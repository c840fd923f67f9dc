/**
 * Pairs an integer count with a name that starts empty rather than null.
 */
class NamedValue {

    NamedValue() {
        name = "";
    }

    int count;
    String name;
}
