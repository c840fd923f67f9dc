/**
 * Mutable holder of integer fields x, y and state, all starting at zero.
 */
class Cell3
{

    Cell3()
    {
    }

    int x;
    int state;
    int y;
}
