/**
 * Groups five package-private int fields, each starting at zero, with no behavior.
 */
class Metrics {
   int first;
   int second;
   int third;
   int fourth;
   int fifth;
}
