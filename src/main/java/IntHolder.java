/**
 * Carries one int in value and a one-slot values array that the constructor allocates.
 */
class IntHolder {

  int value;
  int values[];

  IntHolder() {
    values = new int[1];
  }
}
