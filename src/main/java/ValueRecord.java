/**
 * Pairs an int id with a byte kind, both starting at zero.
 */
class ValueRecord {

  int id;
  byte kind;
}
