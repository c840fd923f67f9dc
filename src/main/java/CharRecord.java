/**
 * Plain holder of one byte tag and three char values, with no behavior of its own.
 */
class CharRecord {
   byte tag;
   char code;
   char label;
   char step;
}
