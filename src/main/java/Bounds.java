class Bounds {
    int left;
    int top;
    int right;
    int bottom;
    int flags;
}//end class
