/**
 * Keeps five character records in static state, fills them from the first five BubbleCatalog
 * entries, and persists each record's bought flag to a save file. The static fields are shared by
 * every instance, so the constructor resets them and any instance sees the others' changes. load
 * must run before the static accessors, since characters stays null until initCharacters allocates
 * it. save and restoreBuyStates write the flags back to the same file that loadBuyState reads.
 */
class CharacterStore {
   static final String HEADER_KEY = "charic_header";
   static final String DATA_KEY = "charic_data";
   static final String CURRENT_KEY = "current_charic";
   static final String GET_FLAG_KEY = "charic_get_flag";
   static RecordInfo[] characters;
   static int[] buyStates = new int[5];
   static final int ZERO = 0;
   static int charCount;
   static int currentIndex;
   static CharacterStore instance = null;

   static int getCurrentIndex() {
      return currentIndex;
   }

   static void setCurrentIndex(int characterType) {
      currentIndex = characterType;
   }

   static boolean isBought(int index) {
      return characters[index].flag;
   }

   static int getCharCount() {
      return charCount;
   }

   static void markBought(int index) {
      characters[index].flag = true;
   }

   CharacterStore() {
      charCount = 0;
      currentIndex = 0;
      characters = null;
   }

   static void clearCharacters() {
      characters = null;
   }

   int load() {
      // initCharacters returns 0, so the result is loadBuyState's: 1 when the save file was read,
      // 0 when it was absent.
      return this.initCharacters() > 0 ? -1 : CharacterStore.this.loadBuyState();
   }

   static int save() {
      return saveBuyState();
   }

   int initCharacters() {
      charCount = 5;
      characters = new RecordInfo[charCount];

      int i;
      // A new array holds only nulls, so each record is created before the field copy below.
      for(i = 0; i < charCount; ++i) {
         characters[i] = new RecordInfo();
      }

      for(i = 0; i < charCount; ++i) {
         characters[i].nameA = BubbleCatalog.bubbles[i].text;
         characters[i].nameB = BubbleCatalog.bubbles[i].label;
         characters[i].nameC = BubbleCatalog.bubbles[i].name;
         characters[i].nameD = BubbleCatalog.bubbles[i].value;
         characters[i].y = BubbleCatalog.bubbles[i].cursor;
         characters[i].count = BubbleCatalog.bubbles[i].bytesRead;
         characters[i].id = BubbleCatalog.bubbles[i].width;
         characters[i].x = BubbleCatalog.bubbles[i].height;
      }

      return 0;
   }

   // Each character's bought state is stored as a 4-byte int (1 = bought).
   int loadBuyState() {
      RecordFile rs = new RecordFile();
      byte[] buyStateData = rs.readFile("charic_buy_state.sav");
      if(buyStateData != null) {
         int i = 0;

         // Reads one int per character at byte offsets 0, 4, 8 and onward, so character 2 comes
         // from bytes 8 to 11; any value other than 1 clears the flag.
         for(int pos = 0; i < charCount; pos += 4) {
            buyStates[i] = 0;
            buyStates[i] = Bytes.readInt(buyStates[i], buyStateData, pos);
            if(buyStates[i] == 1) {
               characters[i].flag = true;
            } else {
               characters[i].flag = false;
            }

            ++i;
         }

         return 1;
      } else {
         return 0;
      }
   }

   static int saveBuyState() {
      RecordFile rs = new RecordFile();
      String path = "charic_buy_state.sav";
      int i = 0;
      // The 128-slot buffer has room for 32 four-slot ints; five characters fill slots 0 to 19 and
      // the rest stay zero.
      char[] buyStateData = new char[128];

      int pos;
      for(pos = 0; i < charCount; pos += 4) {
         if(characters[i].flag) {
            buyStates[i] = 1;
         } else {
            buyStates[i] = 0;
         }

         Bytes.writeInt(buyStates[i], buyStateData, pos);
         ++i;
      }

      // The full buffer length is written, not only the slots that were filled.
      rs.writeFile(new String(buyStateData), path, buyStateData.length);
      return 0;
   }

   int restoreBuyStates() {
      currentIndex = 0;

      for(int i = 0; i < charCount; ++i) {
         // The bought flag comes from the low bit of y, so y = 3 marks a character bought and y =
         // 4 does not.
         if((characters[i].y & 1) == 1) {
            characters[i].flag = true;
         } else {
            characters[i].flag = false;
         }
      }

      // Saving here replaces whatever flags were stored before.
      return saveBuyState();
   }

   static RecordInfo getCharacter(int characterType) {
      return characters[characterType];
   }
}
