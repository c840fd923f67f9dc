// Single-value obstacle data read from an obstacle_data line.
class Tally {
    int count;
}
