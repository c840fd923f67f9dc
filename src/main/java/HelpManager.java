/**
 * Copies the first string of each of 12 HelpText rows into the static pages array on construction,
 * so pageText needs an instance built first. pageText clamps an index past the end to the last
 * page, raises a negative maxLength to 1 and returns at most maxLength-1 characters, e.g.
 * maxLength 5 gives the first four. A null buffer returns null, and its contents are never read.
 */
class HelpManager {

    HelpManager() {
        loadPages();
    }

    static HelpManager instance = null;
    static String[] pages = new String[12];

    static int getPageCount() {
        return pageCount;
    }

    static int pageCount;
    static final String PAGE_KEY = "page_num";
    void releaseHelp() {
    }

    int loadPages() {
        pageCount = 12;
        for (int i = 0; i < pageCount; i++) {
            pages[i] = HelpText.HELP_TEXTS[i][0];
        }
        return 0;
    }

    static final String HELP_FILE = "help_data.txt";
    static final String FILE_KEY = "filename";
    static String pageText(int pageIndex, String buffer, int maxLength) {
        if (buffer == null) {
            return null;
        }
        if (pageCount <= pageIndex) {
            pageIndex = pageCount - 1;
        }
        if (maxLength < 0) {
            maxLength = 1;
        }
        int minLen = MathUtil.min(pages[pageIndex].length(), maxLength - 1);
        return pages[pageIndex].substring(0, minLen);
    }
}
