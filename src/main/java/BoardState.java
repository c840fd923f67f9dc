class BoardState
{

    BoardState()
    {
        cells = new int[10][7];
        row = 0;
        cashLifeTimes = new int[4];
        col = 0;
        cashCreateRates = new int[4];
    }

    int score;
    int cells[][];
    int row;
    int cashLifeTimes[];
    int col;
    int cashCreateRates[];
    int level;
}
