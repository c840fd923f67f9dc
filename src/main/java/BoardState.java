class BoardState
{

    BoardState()
    {
        cells = new int[10][7];
        row = 0;
        rowCounts = new int[4];
        col = 0;
        colCounts = new int[4];
    }

    int score;
    int cells[][];
    int row;
    int rowCounts[];
    int col;
    int colCounts[];
    int level;
}
