/**
 * Holds a width and a height as mutable int fields, both zero until assigned.
 */
class SizeRecord {
   int width;
   int height;
}
