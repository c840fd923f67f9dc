/**
 * Plain data pair: a byte-sized kind tag with an int count.
 */
class Cell2 {

  byte kind;
  int count;
}
