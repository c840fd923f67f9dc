/**
 * Plain holder of operand, operator, result and color ints, plus a tile rectangle built at
 * construction.
 */
class Layout2 {

    int opKind;
    int leftOperand;
    int rightOperand;
    int resultNumber;
    int colorIndex;
    Rect tileRect;

    Layout2() {
        tileRect = new Rect();
    }

}
