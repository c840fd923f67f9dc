/**
 * Plain data holder: a score, a 10-by-7 rank-score table, two four-entry cash arrays, and row,
 * round and pass-rank counters, all starting at zero.
 */
class BoardState
{

    BoardState()
    {
        rankScores = new int[10][7];
        row = 0;
        cashLifeTimes = new int[4];
        roundCount = 0;
        cashCreateRates = new int[4];
    }

    int score;
    int rankScores[][];
    int row;
    int cashLifeTimes[];
    int roundCount;
    int cashCreateRates[];
    int passRank;
}
