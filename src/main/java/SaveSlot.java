/**
 * Plain mutable holder for a slot's position, index, enabled flag, level and text fields.
 */
class SaveSlot
{
	int x = 0, y = 0;
	int index = 0;
	boolean enabled = false;
	int level = 0;
	String name = "";
	String path = "";
	String author = "";
	String note = "";
}//end class
