// Stage data parsed from a block of keyed text lines.
class StageData {
    /**
     * Set from field 0 of a round_header line: 0 creates roundHeader, 1 creates flbData, 2 creates
     * frbData; other values create none of them.
     */
    int mainType;
    /**
     * Set from field 1 of a round_header line; values 1-7 choose which obstacle-data object is
     * created and filled by the obstacle_data line, and 0 means no obstacle line is read.
     */
    int subType;
    Region roundHeader;
    Bounds2 flbData;
    Layout frbData;
    Rect2 extraData;
    Metrics sprites;
    Cell3 walls;
    Rect3 obstacles;
    Bounds3 bonuses;
    Tally timers;
    GridInfo gates;

    /**
     * Each line is matched by prefix against these keys; field values are read from the text just
     * past the key and its following character.
     */
    static final String ROUND_HEADER_KEY = "round_header";
    static final String FDP_DATA = "fdp_data";
    static final String FLB_DATA = "flb_data";
    static final String FRB_DATA = "frb_data";
    static final String OBSTACLE_DATA = "obstacle_data";

    int getMainType() {
        return mainType;
    }

    int getSubType() {
        return subType;
    }

    /**
     * extraData is the only block created up front, so it is non-null before parsing; everything
     * else waits for a round_header line.
     */
    StageData() {
        this.extraData = new Rect2();
        this.mainType = 0;
        this.subType = 0;
    }

    /**
     * mainType and subType keep their values; only the parsed objects are dropped.
     */
    void clear() {
        this.roundHeader = null;
        this.flbData = null;
        this.frbData = null;
        this.extraData = null;
        this.sprites = null;
        this.walls = null;
        this.obstacles = null;
        this.bonuses = null;
        this.timers = null;
        this.gates = null;
    }

    // Parses keyed lines from the given line on. Returns -1 when the fdp_data range is invalid, else 0.
    int parseBlocks(TextWrapper file, int start) {
        // Splits on '=' and ',', so a line needs a key and at least one value to produce two or
        // more tokens.
        Tokenizer tok = new Tokenizer();
        char[] delims = ("=,").toCharArray();
        String lineText = "";
        String line = "";
        int lines = 0;

        int total = file.lineCount();
        int i;
        for(i=start; i<total; ++i) {
            line = file.lineAt(i, line, 4096);
            // The tokenizer works on a char array, so the line is copied out of the String.
            char[] linebuf = new char[line.length()];

            for(int j=0; j<line.length(); ++j) {
                linebuf[j] = line.charAt(j);
            }

            tok.tokenize(linebuf, lines, delims);

            if(lines < 0) {
                tok.freeNode(tok.head);
            } else if(Tokenizer.count < 2) {
                tok.freeNode(tok.head);
            } else {
                TextNode headNode = tok.head;
                TextNode currNode = headNode;

                // nextNode is the first value token; the node walk below follows the token list,
                // while the values themselves are parsed from the raw line text.
                TextNode nextNode = currNode.next;

                lineText = line;
                // A line starting with '#' is skipped; it is checked only after the token count,
                // so a short '#' line is dropped by the test above.
                if(lineText.charAt(0) == '#') {
                    tok.freeNode(headNode);

                } else if(lineText.length() >= ROUND_HEADER_KEY.length() && lineText.substring(0, ROUND_HEADER_KEY.length()).compareTo(ROUND_HEADER_KEY) == 0) {

                    // The scan position in TextUtil is shared static state and is reset before
                    // each line's fields are parsed.
                    TextUtil.scanPos2 = 0;

                    this.mainType = TextUtil.parseFieldFrom(0, lineText, ROUND_HEADER_KEY.length()+1);
                    currNode = nextNode.next;

                    this.subType = TextUtil.parseFieldFrom(1, lineText, ROUND_HEADER_KEY.length()+1);

                    tok.freeNode(headNode);

                    // Creates the objects that later data lines write into. The header must
                    // therefore come before fdp_data, flb_data, frb_data or obstacle_data, whose
                    // objects would otherwise be missing. For example, header fields 1,4 create
                    // flbData and walls.
                    switch(this.mainType) {
                        case 0:
                            this.roundHeader = new Region();
                            break;

                        case 1:
                            this.flbData = new Bounds2();
                            break;

                        case 2:
                            this.frbData = new Layout();
                            break;
                    }
                    switch(this.subType) {
                        case 1:
                            this.obstacles = new Rect3();
                            break;

                        case 2:
                            this.sprites = new Metrics();
                            break;

                        case 3:
                            this.bonuses = new Bounds3();
                            break;

                        case 4:
                            this.walls = new Cell3();
                            break;

                        case 5:
                            this.gates = new GridInfo();
                            break;

                        case 6:
                            this.extraData = new Rect2();
                            break;

                        case 7:
                            this.timers = new Tally();
                            break;
                    }
                } else if(lineText.length() >= FDP_DATA.length() && lineText.substring(0, FDP_DATA.length()).compareTo(FDP_DATA) == 0) {


                    TextUtil.scanPos2 = 0;

                    // Field order on the line is left, bottom, top, right, which is not the order
                    // of Region's names.
                    this.roundHeader.left = TextUtil.parseFieldFrom(0, lineText, FDP_DATA.length()+1);
                    this.roundHeader.bottom = TextUtil.parseFieldFrom(1, lineText, FDP_DATA.length()+1);
                    this.roundHeader.top = TextUtil.parseFieldFrom(2, lineText, FDP_DATA.length()+1);
                    this.roundHeader.right = TextUtil.parseFieldFrom(3, lineText, FDP_DATA.length()+1);

                    // Requires right >= top, which keeps getRoundCount at 1 or more; a reversed
                    // range stops parsing with -1.
                    if(this.roundHeader.right < this.roundHeader.top)
                        return -1;

                    // With no obstacle type declared, nothing further is needed and parsing ends
                    // early.
                    if(subType == 0)
                        return 0;

                } else if(lineText.length() >= FLB_DATA.length() && lineText.substring(0, FLB_DATA.length()).compareTo(FLB_DATA) == 0) {


                    TextUtil.scanPos2 = 0;

                    // Eight fields in order: left, top, right, bottom, x, y, width, height.
                    this.flbData.left = TextUtil.parseFieldFrom(0, lineText, FLB_DATA.length()+1);
                    currNode = nextNode.next;

                    this.flbData.top = TextUtil.parseFieldFrom(1, lineText, FLB_DATA.length()+1);
                    currNode = currNode.next;

                    this.flbData.right = TextUtil.parseFieldFrom(2, lineText, FLB_DATA.length()+1);
                    currNode = currNode.next;

                    this.flbData.bottom = TextUtil.parseFieldFrom(3, lineText, FLB_DATA.length()+1);
                    currNode = currNode.next;

                    this.flbData.x = TextUtil.parseFieldFrom(4, lineText, FLB_DATA.length()+1);
                    currNode = currNode.next;

                    this.flbData.y = TextUtil.parseFieldFrom(5, lineText, FLB_DATA.length()+1);
                    currNode = currNode.next;

                    this.flbData.width = TextUtil.parseFieldFrom(6, lineText, FLB_DATA.length()+1);
                    currNode = currNode.next;

                    this.flbData.height = TextUtil.parseFieldFrom(7, lineText, FLB_DATA.length()+1);

                    tok.freeNode(headNode);

                    // As with fdp_data, parsing stops here when no obstacle line is expected.
                    if(this.subType == 0)
                        return 0;

                } else if(lineText.length() >= FRB_DATA.length() && lineText.substring(0, FRB_DATA.length()).compareTo(FRB_DATA) == 0) {

                    TextUtil.scanPos2 = 0;

                    // Six fields in order: left, top, right, bottom, width, height.
                    this.frbData.left = TextUtil.parseFieldFrom(0, lineText, FRB_DATA.length()+1);
                    currNode = nextNode.next;

                    this.frbData.top = TextUtil.parseFieldFrom(1, lineText, FRB_DATA.length()+1);
                    currNode = currNode.next;

                    this.frbData.right = TextUtil.parseFieldFrom(2, lineText, FRB_DATA.length()+1);
                    currNode = currNode.next;

                    this.frbData.bottom = TextUtil.parseFieldFrom(3, lineText, FRB_DATA.length()+1);
                    currNode = currNode.next;

                    this.frbData.width = TextUtil.parseFieldFrom(4, lineText, FRB_DATA.length()+1);
                    currNode = currNode.next;

                    this.frbData.height = TextUtil.parseFieldFrom(5, lineText, FRB_DATA.length()+1);

                    tok.freeNode(headNode);

                    if(this.subType == 0)
                        return 0;

                } else if(lineText.length() >= OBSTACLE_DATA.length() && lineText.substring(0, OBSTACLE_DATA.length()).compareTo(OBSTACLE_DATA) == 0) {

                    TextUtil.scanPos2 = 0;

                    // The obstacle line fills whichever object subType created; subType 0 or above
                    // 7 reads nothing but still ends the loop below.
                    switch(this.subType) {
                        case 1:
                            // Five fields: left, top, right, bottom, padding.
                            this.obstacles.left = TextUtil.parseFieldFrom(0, lineText, OBSTACLE_DATA.length()+1);
                            currNode = nextNode.next;

                            this.obstacles.top = TextUtil.parseFieldFrom(1, lineText, OBSTACLE_DATA.length()+1);
                            currNode = currNode.next;

                            this.obstacles.right = TextUtil.parseFieldFrom(2, lineText, OBSTACLE_DATA.length()+1);
                            currNode = currNode.next;

                            this.obstacles.bottom = TextUtil.parseFieldFrom(3, lineText, OBSTACLE_DATA.length()+1);
                            currNode = currNode.next;

                            this.obstacles.padding = TextUtil.parseFieldFrom(4, lineText, OBSTACLE_DATA.length()+1);
                            break;

                        case 2:
                            // Five fields, first through fifth, into the Metrics block.
                            this.sprites.first = TextUtil.parseFieldFrom(0, lineText, OBSTACLE_DATA.length()+1);
                            currNode = nextNode.next;

                            this.sprites.second = TextUtil.parseFieldFrom(1, lineText, OBSTACLE_DATA.length()+1);
                            currNode = currNode.next;

                            this.sprites.third = TextUtil.parseFieldFrom(2, lineText, OBSTACLE_DATA.length()+1);
                            currNode = currNode.next;

                            this.sprites.fourth = TextUtil.parseFieldFrom(3, lineText, OBSTACLE_DATA.length()+1);
                            currNode = currNode.next;

                            this.sprites.fifth = TextUtil.parseFieldFrom(4, lineText, OBSTACLE_DATA.length()+1);
                            break;

                        case 3:
                            // Five fields in order: originX, extentX, originY, extentY, flags.
                            this.bonuses.originX = TextUtil.parseFieldFrom(0, lineText, OBSTACLE_DATA.length()+1);
                            currNode = nextNode.next;

                            this.bonuses.extentX = TextUtil.parseFieldFrom(1, lineText, OBSTACLE_DATA.length()+1);
                            currNode = currNode.next;

                            this.bonuses.originY = TextUtil.parseFieldFrom(2, lineText, OBSTACLE_DATA.length()+1);
                            currNode = currNode.next;

                            this.bonuses.extentY = TextUtil.parseFieldFrom(3, lineText, OBSTACLE_DATA.length()+1);
                            currNode = currNode.next;

                            this.bonuses.flags = TextUtil.parseFieldFrom(4, lineText, OBSTACLE_DATA.length()+1);
                            break;

                        case 4:
                            // Three fields in the order x, state, y.
                            this.walls.x = TextUtil.parseFieldFrom(0, lineText, OBSTACLE_DATA.length()+1);
                            currNode = nextNode.next;

                            this.walls.state = TextUtil.parseFieldFrom(1, lineText, OBSTACLE_DATA.length()+1);
                            currNode = currNode.next;

                            this.walls.y = TextUtil.parseFieldFrom(2, lineText, OBSTACLE_DATA.length()+1);
                            break;

                        case 5:
                            // Five fields: kind, count, index, level, total.
                            this.gates.kind = TextUtil.parseFieldFrom(0, lineText, OBSTACLE_DATA.length()+1);
                            currNode = nextNode.next;

                            this.gates.count = TextUtil.parseFieldFrom(1, lineText, OBSTACLE_DATA.length()+1);
                            currNode = currNode.next;

                            this.gates.index = TextUtil.parseFieldFrom(2, lineText, OBSTACLE_DATA.length()+1);
                            currNode = currNode.next;

                            this.gates.level = TextUtil.parseFieldFrom(3, lineText, OBSTACLE_DATA.length()+1);
                            currNode = currNode.next;

                            this.gates.total = TextUtil.parseFieldFrom(4, lineText, OBSTACLE_DATA.length()+1);
                            break;

                        case 6:
                            // Four fields: left, top, right, bottom.
                            this.extraData.left = TextUtil.parseFieldFrom(0, lineText, OBSTACLE_DATA.length()+1);
                            currNode = nextNode.next;

                            this.extraData.top = TextUtil.parseFieldFrom(1, lineText, OBSTACLE_DATA.length()+1);
                            currNode = currNode.next;

                            this.extraData.right = TextUtil.parseFieldFrom(2, lineText, OBSTACLE_DATA.length()+1);
                            currNode = currNode.next;

                            this.extraData.bottom = TextUtil.parseFieldFrom(3, lineText, OBSTACLE_DATA.length()+1);
                            break;

                        case 7:
                            // A single field fills the Tally count.
                            this.timers.count = TextUtil.parseFieldFrom(0, lineText, OBSTACLE_DATA.length()+1);
                            break;

                    }

                    tok.freeNode(headNode);

                    // obstacle_data is the last line read; the loop ends here and the method
                    // returns 0.
                    break;

                } else {
                     // Lines with an unknown key are skipped.
                     tok.freeNode(headNode);
                }
            }

         }

        // Running out of lines before a terminating line also returns 0, leaving whatever was
        // filled so far.
        return 0;
    }

    int getRoundCount() {
        if(this.mainType == 0) {
            // Counts the fdp_data range inclusively. For example, top 3 and right 7 give 7-3+1=5;
            // any other mainType gives 0.
            return this.roundHeader.right - this.roundHeader.top + 1;
        }

        return 0;
    }

    /**
     * Returns the stored header, creating an empty Region first if none was parsed.
     */
    Region getOrCreateRoundHeader(Region dest) {
        if(this.roundHeader == null) {
            this.roundHeader = new Region();
        }
            return this.roundHeader;
    }

    void ensureFlbData(Bounds2 dest) {
        if(this.flbData == null) {

        }
            return ;
    }

    void ensureFrbData(Layout dest) {
        if(this.frbData == null) {

        }
            return ;
    }

    void ensureExtraData(Rect2 dest) {
        if(this.extraData == null) {

        }
            return ;
    }

    void ensureSprites(Metrics dest) {
        if(this.sprites == null) {

        }
            return ;
    }

    void ensureWalls(Cell3 dest) {
        if(this.walls == null) {

        }
            return ;
    }

    void ensureObstacles(Rect3 dest) {
        if(this.obstacles == null) {

        }
            return ;
    }

    void ensureBonuses(Bounds3 dest) {
        if(this.bonuses == null) {

        }
            return ;
    }

    void ensureTimers(Tally dest) {
        if(this.timers == null) {

        }
            return ;
    }

    void ensureGates(GridInfo dest) {
        if(this.gates == null) {
            // Creates an empty GridInfo when no gate data was parsed, so callers get a non-null
            // gates block.
            this.gates = new GridInfo();
        }
            return ;
    }

}
