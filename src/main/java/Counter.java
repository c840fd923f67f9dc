class Counter {
    int value;
}//end class
