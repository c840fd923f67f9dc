/**
 * Holds one integer count, which starts at zero until assigned.
 */
class HeaderInfo {
    HeaderInfo() {
    }

    int count;
}
