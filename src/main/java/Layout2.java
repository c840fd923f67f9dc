class Layout2 {

    int marginLeft;
    int marginTop;
    int marginRight;
    int marginBottom;
    int gap;
    Rect style;

    Layout2() {
        style = new Rect();
    }

}
