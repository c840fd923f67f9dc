/**
 * Groups an integer index with a BytePair cell as one record.
 */
class Slot{
	int index;
	BytePair cell;
}
