/**
 * Loads a layered sprite animation from a text script and plays it back by wall-clock time.
 * parseStream splits the script into lines and passes each one to a parser chosen by its prefix.
 * parseStage, pendingCount, loadedCount, partIndex and frameCounter carry state between those
 * parser calls. So lines must come as an ani_data header, then for each frame a frm_data line
 * followed by its img_data layer lines, each optionally followed by img_opt and chng_clr lines.
 * start, pause, resume and update pick the current frame from elapsed time, and the drawing and
 * hit-test methods forward to that frame's AnimatedSprite.
 */
public class AnimationPlayer {
    public static final int LOOP_NONE = 0;
    public static final int LOOP_ONCE = 1;
    public static final int LOOP_REPEAT = 2;
    public static final int LOOP_PINGPONG = 3;
    public static final int LOOP_HOLD = 4;
    static final int KIND_NONE = 0;
    static final int KIND_IMAGE = 1;
    static final int KIND_TEXT = 2;
    static final int KIND_CLR = 3;
    static final int KIND_ANI = 4;
    static final int KIND_FRM = 5;
    static final int KIND_OPT = 6;
    static final int KIND_STAGE = 7;
    static final int KIND_CHNG = 8;
    static final int KIND_END = 9;

    /**
     * Position in the script grammar: 0, 3 or 6 after an animation, frame or image line. The first
     * img_opt moves these to 1, 4 or 7, and a chng_clr to 2, 5 or 8. The pending-option code uses
     * this value to decide which level the finished options belong to.
     */
    int parseStage;
    /**
     * Header from ani_data: left and top hold the width and height reported by getWidth and
     * getHeight, and right holds the frame count that sizes parts.
     */
    Offset info;
    int currentIndex;
    /**
     * One AnimatedSprite per frame, indexed 0 to info.right - 1; currentIndex selects the one
     * drawn and queried.
     */
    AnimatedSprite parts[];
    /**
     * Playback state: 0 stopped, 1 running, 2 paused; isRunning also accepts 3.
     */
    int state;
    boolean active;
    boolean looping;
    boolean playing;
    ElapsedTimer listener;
    /**
     * Base for elapsed time in update; resume moves it forward by the paused span.
     */
    long startTime;
    long startTimeMillis;
    long pausedAt;
    Transform defaultOptions;
    PointRecord frameData;
    SaveRecord imageData;
    int partIndex;
    int frameCounter;
    Transform optionData;
    /**
     * Colour-change pairs filled by chng_clr lines; sized by an img_opt option 2 line and set to
     * null once the colour map is built.
     */
    ByteBlock colorChanges[];
    /**
     * Number of options the current ani, frame or image line announced; loadedCount counts those
     * received, and options are applied when the two match.
     */
    int pendingCount;
    int loadedCount;
    int changeCount;
    int changeIndex;
    static final String ANI_DATA_TAG = "ani_data";
    static final String FRM_DATA_TAG = "frm_data";
    static final String IMG_DATA_TAG = "img_data";
    static final String IMG_OPT_TAG = "img_opt";
    static final String CHNG_CLR_TAG = "chng_clr";

    void setListener(ElapsedTimer listener) {
        this.listener = listener;
    }

    boolean isPlaying() {
        return playing;
    }

    int getFrameCount() {
        return info.right;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    public AnimationPlayer() {
        info = new Offset();
        optionData = new Transform();
        imageData = new SaveRecord();
        frameData = new PointRecord();
        defaultOptions = new Transform();
        parseStage = 0;
        state = 0;
    }

    /**
     * Requires parts to be non-null whenever info.right is above zero. Afterwards parts is null,
     * so any call that indexes it fails until another ani_data line is parsed.
     */
    void release() {
        for (int i = 0; i < info.right; i++) {
            parts[i] = null;
        }

        parts = null;
    }

    /**
     * Returns -1 for a null name, otherwise the chosen loader's result. A non-null defOpt replaces
     * defaultOptions, which the parsers merge into, or install instead of, per-level options.
     */
    int load(String fileName, boolean isParse, Transform defOpt) {
        if (fileName == null) {

            return -1;
        }

        if (defOpt != null) {
            defaultOptions = defOpt;
        }
        if (isParse) {
            return parseStream(fileName);
        } else {
            return loadRaw(fileName);
        }
    }

    int parseStream(String fileName) {
        if (fileName == null)
            return -1;
        // The code treats a null text result as failure and stops with -1.
        String strStream = Bytes.readText(fileName, 0);
        if (strStream == null) {

            return -1;
        }
        TextWrapper lineWrapper = new TextWrapper(strStream, strStream.length());
        int lineCount = lineWrapper.lineCount();
        Tokenizer lineTokenizer = new Tokenizer();
        String line = "";
        String tmp = "";
        for (int i = 0; i < lineCount; i++) {
            // Passes the previous line back in with a 4096 limit; the returned line is what gets
            // dispatched below.
            line = lineWrapper.lineAt(i, line, 4096);
            char s[] = new char[line.length()];
            char splitter[] = new char["=, ".length()];
            for (int j = 0; j < line.length(); j++) {
                s[j] = line.charAt(j);
            }

            for (int j = 0; j < "=, ".length(); j++) {
                splitter[j] = "=, ".charAt(j);
            }

            // Splits on '=', ',' and space. Tokens are only used to drop lines the tokenizer
            // rejects or that give fewer than two tokens, and the node list is freed on every
            // path.
            if (lineTokenizer.tokenize(s, 0, splitter) < 0) {
                lineTokenizer.freeNode(lineTokenizer.head);
                continue;
            }
            if (Tokenizer.count < 2) {
                lineTokenizer.freeNode(lineTokenizer.head);
                continue;
            }
            TextNode node = lineTokenizer.head;
            tmp = line;
            // Lines starting with "//" are skipped; the parsers below re-read the raw line with
            // TextUtil.parseCommaField rather than using the tokens.
            if (tmp.length() >= 2 && tmp.substring(0, 2).compareTo("//") == 0) {
                lineTokenizer.freeNode(node);
            } else {
                if (tmp.length() >= 8
                        && tmp.substring(0, 8).compareTo("ani_data") == 0)
                    parseAniData(tmp);
                else if (tmp.length() >= 8
                        && tmp.substring(0, 8).compareTo("frm_data") == 0)
                    parseFrmData(tmp);
                else if (tmp.length() >= 8
                        && tmp.substring(0, 8).compareTo("img_data") == 0)
                    parseImgData(tmp);
                else if (tmp.length() >= 7
                        && tmp.substring(0, 7).compareTo("img_opt") == 0)
                    parseImgOpt(tmp);
                else if (tmp.length() >= 8
                        && tmp.substring(0, 8).compareTo("chng_clr") == 0)
                    parseClrData(tmp);
                lineTokenizer.freeNode(node);
            }
        }

        return 0;
    }

    int loadRaw(String fileName) {

        return 0;
    }

    /**
     * Starts a new animation: fields 0 to 3 fill info, one empty AnimatedSprite is created per
     * frame, and partIndex restarts at frame 0.
     */
    void parseAniData(String tmp) {
        // Resets TextUtil's shared scan position before reading fields from this line.
        TextUtil.scanPos = 0;
        parseStage = 0;
        info.left = TextUtil.parseCommaField(0, tmp);
        info.top = TextUtil.parseCommaField(1, tmp);
        info.right = TextUtil.parseCommaField(2, tmp);
        info.bottom = TextUtil.parseCommaField(3, tmp);
        parts = new AnimatedSprite[info.right];
        for (int i = 0; i < info.right; i++) {
            parts[i] = new AnimatedSprite();
        }

        partIndex = 0;
        if (pendingCount > 0) {
            optionData.clearAll();
            loadedCount = 0;
        }
    }

    /**
     * Fields are show time, anchor x and y, layer count and option count, and they start filling
     * parts[partIndex]. With no options the frame is initialised at once, and defaultOptions is
     * installed first only when ensureOptions is false. Otherwise init waits for the last option
     * line.
     */
    void parseFrmData(String tmp) {
        TextUtil.scanPos = 0;
        parseStage = 3;
        frameData = new PointRecord();
        frameData.showTime = TextUtil.parseCommaField(0, tmp);
        frameData.anchorX = TextUtil.parseCommaField(1, tmp);
        frameData.anchorY = TextUtil.parseCommaField(2, tmp);
        frameData.layerCount = TextUtil.parseCommaField(3, tmp);
        frameData.optionCount = TextUtil.parseCommaField(4, tmp);
        frameCounter = 0;
        pendingCount = frameData.optionCount;
        if (pendingCount > 0) {
            optionData.clearAll();
            loadedCount = 0;
        } else {
            if (defaultOptions.hasFlags() && !parts[partIndex].ensureOptions()) {
                parts[partIndex].setOptions(defaultOptions);
            }
            parts[partIndex].init(frameData, null);
        }
    }

    /**
     * Adds one layer to the current frame: field 1 is its option count, fields 2 and 3 its
     * position. Once frameCounter reaches layerCount, partIndex moves on; with layerCount 2 the
     * second layer advances it. So a frame line must state exactly how many img_data lines follow
     * it.
     */
    void parseImgData(String tmp) {
        TextUtil.scanPos = 0;
        parseStage = 6;
        imageData = new SaveRecord();
        imageData.optionCount = TextUtil.parseCommaField(1, tmp);
        // the name runs from column 11 up to the position left by the field parser
        for (int i = 11; i < tmp.length(); i++) {
            if (tmp.charAt(i) == ',') {
                imageData.name = tmp.substring(11, TextUtil.scanPos);
            }
        }

        imageData.x = TextUtil.parseCommaField(2, tmp);
        imageData.y = TextUtil.parseCommaField(3, tmp);
        pendingCount = imageData.optionCount;
        if (pendingCount > 0) {
            optionData.clearAll();
            loadedCount = 0;
        } else {
            if (defaultOptions.hasFlags()
                    && !parts[partIndex].ensureOptions()
                    && !parts[partIndex].hasFrameOptions()) {
                parts[partIndex].setOptions(defaultOptions);
            }
            parts[partIndex].addFrame(imageData, null);
            frameCounter++;
            if (frameData.layerCount == frameCounter) {
                partIndex++;
            }
        }
    }

    void parseImgOpt(String tmp) {
        TextUtil.scanPos = 0;
        // Only the first option after a header moves the stage; later options find 1, 4 or 7 and
        // leave it unchanged.
        switch (parseStage) {

            case 0:
                parseStage = 1;
                break;

            case 3:
                parseStage = 4;
                break;

            case 6:
                parseStage = 7;
                break;
        }
        int optionBit = TextUtil.parseCommaField(0, tmp);
        switch (optionBit) {
            // Option 2 announces field 1 colour-change lines. It is not counted here; parseClrData
            // counts it once, after its last chng_clr line.
            case 2:
                changeCount = TextUtil.parseCommaField(1, tmp);
                colorChanges = new ByteBlock[changeCount];
                for (int i = 0; i < changeCount; i++) {
                    colorChanges[i] = new ByteBlock();
                }

                changeIndex = 0;
                break;

            case 4:
                // Red, green and blue offsets come from fields 2 to 4, narrowed to char.
                char redOffset = (char) TextUtil.parseCommaField(2, tmp);
                char greenOffset = (char) TextUtil.parseCommaField(3, tmp);
                char blueOffset = (char) TextUtil.parseCommaField(4, tmp);
                optionData.setOffset(redOffset, greenOffset, blueOffset);
                break;

            case 8:
                optionData.setFlipped();
                break;

            case 16:
                // Each option reads its own fixed field index, so every option line shares one
                // column layout.
                int rotateValue = TextUtil.parseCommaField(5, tmp);
                optionData.setAngle(rotateValue);
                break;

            case 32:
                int zoomValue = TextUtil.parseCommaField(6, tmp);
                optionData.setScale(zoomValue);
                break;

            case 64:
                int memoryValue = TextUtil.parseCommaField(7, tmp);
                int colorValue = 0;
                switch (memoryValue) {

                    case 1:
                        colorValue = TextUtil.parseCommaField(8, tmp);
                        break;
                }
                break;
        }
        // When the last pending option arrives, optionData goes to the level the stage names.
        // Stage 1 sets animation-wide options, merged with the defaults, on the current part.
        // Stage 4 initialises the frame. Stage 7 adds the image layer and advances frames as
        // parseImgData does.
        if (optionBit != 2) {
            loadedCount++;
            if (pendingCount == loadedCount) {
                switch (parseStage) {

                    case 1:
                        if (defaultOptions.hasFlags()) {
                            optionData.combine(defaultOptions);
                        }
                        parts[partIndex].setOptions(optionData);
                        break;

                    case 4:
                        if (defaultOptions.hasFlags() && !parts[partIndex].ensureOptions()) {
                            parts[partIndex].setOptions(defaultOptions);
                        }
                        parts[partIndex].init(frameData, optionData);
                        break;

                    case 7:
                        if (defaultOptions.hasFlags()
                                && !parts[partIndex].ensureOptions()
                                && !parts[partIndex].hasFrameOptions()) {
                            parts[partIndex].setOptions(defaultOptions);
                        }
                        parts[partIndex].addFrame(imageData, optionData);
                        frameCounter++;
                        if (frameData.layerCount == frameCounter) {
                            partIndex++;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Records one from/to colour pair. It requires colorChanges from an earlier option 2 line and
     * changeIndex below changeCount. After the last pair the map is built, the group counts as one
     * loaded option, and the same level dispatch runs using stages 2, 5 and 8.
     */
    void parseClrData(String tmp) {
        switch (parseStage) {

            case 1:
                parseStage = 2;
                break;

            case 4:
                parseStage = 5;
                break;

            case 7:
                parseStage = 8;
                break;
        }
        int fromRed = TextUtil.parseCommaField(0, tmp);
        int fromGreen = TextUtil.parseCommaField(1, tmp);
        int fromBlue = TextUtil.parseCommaField(2, tmp);
        int toRed = TextUtil.parseCommaField(3, tmp);
        int toGreen = TextUtil.parseCommaField(4, tmp);
        int toBlue = TextUtil.parseCommaField(5, tmp);
        // Values are narrowed to byte, so a component of 200 is stored as -56.
        colorChanges[changeIndex].fromRed = (byte) fromRed;
        colorChanges[changeIndex].fromGreen = (byte) fromGreen;
        colorChanges[changeIndex].fromBlue = (byte) fromBlue;
        colorChanges[changeIndex].toRed = (byte) toRed;
        colorChanges[changeIndex].toGreen = (byte) toGreen;
        colorChanges[changeIndex].toBlue = (byte) toBlue;
        changeIndex++;
        if (changeCount == changeIndex) {
            optionData.buildColorMap(changeCount, colorChanges);
            colorChanges = null;
            loadedCount++;
            if (pendingCount == loadedCount) {
                switch (parseStage) {

                    case 2:
                        if (defaultOptions.hasFlags())
                            optionData.combine(defaultOptions);

                        parts[partIndex].setOptions(optionData);
                        break;

                    case 5:
                        if (defaultOptions.hasFlags()
                                && !parts[partIndex].ensureOptions()) {
                            parts[partIndex].setOptions(defaultOptions);
                        }
                        parts[partIndex].init(frameData, optionData);
                        break;

                    case 8:
                        if (defaultOptions.hasFlags()
                                && !parts[partIndex].ensureOptions()
                                && !parts[partIndex].hasFrameOptions()) {
                            parts[partIndex].setOptions(defaultOptions);
                        }
                        parts[partIndex].addFrame(imageData, optionData);
                        frameCounter++;
                        if (frameData.layerCount == frameCounter) {
                            partIndex++;
                        }
                        break;
                }
            }
        }
    }


    void getSize(Position pPos) {
        pPos.setPosition(info.left, info.top);
    }

    int getWidth() {
        return info.left;
    }

    int getHeight() {
        return info.top;
    }

    int getAnchor(Point2 dest) {
        // Returns 0 when nothing is loaded or the slot is empty; currentIndex must still be below
        // the array length.
        if (parts != null && parts[currentIndex] != null) {
            return parts[currentIndex].getAnchor(dest);
        }
        return 0;
    }

    int pixel565At(Point2 dest) {
        if (parts != null && parts[currentIndex] != null) {
            return parts[currentIndex].pixel565At(dest);
        }
        return 0;
    }

    int pixelRgbAt(Point2 dest) {
        if (parts != null && parts[currentIndex] != null) {
            return parts[currentIndex].pixelRgbAt(dest);
        }
        return 0;
    }

    boolean testPart(Point2 dest) {
        if (parts != null && parts[currentIndex] != null) {
            return parts[currentIndex].intersects(dest);
        }
        return false;
    }

    /**
     * playing is set so drawAt paints. stop leaves it set, so the last frame stays drawn after
     * playback ends.
     */
    void start(boolean loop) {
        playing = true;
        currentIndex = 0;
        startTimeMillis = System.currentTimeMillis();
        state = 1;
        looping = loop;
        active = true;
        startTime = System.currentTimeMillis();
    }

    void stop() {
        state = 0;
        active = false;
    }

    /**
     * With active false, update returns 0 at once; pausedAt marks when the clock stopped.
     */
    void pause() {
        state = 2;
        active = false;
        pausedAt = System.currentTimeMillis();
    }

    /**
     * Only a paused player shifts startTime: paused at 1000 and resumed at 1400 moves it on by
     * 400, so elapsed continues from where it stopped. Resuming a stopped player keeps the old
     * startTime.
     */
    void resume() {
        if (state == 2) {
            startTime += System.currentTimeMillis() - pausedAt;
        }
        state = 1;
        active = true;
    }

    boolean isRunning() {
        return state == 1 || state == 3;
    }

    void setPlaying(boolean on) {
        playing = on;
    }

    /**
     * Returns 0 when inactive or when a non-looping run passes its end, 3 when a looping run
     * leaves frame 0 for another frame, and otherwise 1.
     */
    int update() {
        if (!active) {
            return 0;
        }
        long now = System.currentTimeMillis();
        long duration = 0L;
        int result = 0;
        long elapsed = now - startTime;
        switch (state) {

            case 1:
                duration = totalDuration();
                // Looping wraps elapsed: show times 100, 200 and 300 total 600, so 750 ms becomes
                // 150 and frameAt picks frame 1.
                if (elapsed != 0L && looping && duration > 0L && elapsed >= duration) {
                    elapsed %= duration;
                }
                int partIndex = frameAt(elapsed);
                // A non-looping run ends here with the last frame kept; a total duration of 0 also
                // lands here on the first update.
                if (partIndex < 0) {
                    currentIndex = info.right - 1;
                    result = 0;
                    stop();
                    return result;
                }
                if (looping && currentIndex != partIndex && currentIndex == 0) {
                    result = 3;
                } else {
                    result = 1;
                }
                currentIndex = partIndex;
                break;
        }

        return result;
    }

    int totalDuration() {
        int dur = 0;
        int end = info.right;
        for (int i = 0; i < end; i++) {
            dur += parts[i].getShowTime();
        }

        return dur;
    }

    /**
     * Returns the first frame whose cumulative end time exceeds elapsed, so each frame covers
     * [start, end). With 100, 200 and 300, an elapsed of 100 gives frame 1 and 600 gives -1.
     */
    int frameAt(long elapsed) {
        long offset = 0L;
        for (int i = 0; i < info.right; i++) {
            offset += parts[i].getShowTime();
            if (offset > elapsed) {
                return i;
            }
        }

        return -1;
    }

    void drawAt(int dx, int dy) {
        // Besides playing, this needs a loaded animation, since parts is indexed without a check.
        if (!playing) {
            return;
        }
        parts[currentIndex].paint(dx, dy);
    }

    /**
     * This and the methods below forward to the current frame's sprite without the null checks the
     * query methods use.
     */
    void drawWithChars(int dx, ByteBlock dest[]) {
        parts[currentIndex].updateWithEvents(dx, dest);
    }

    void flushPart() {
        parts[currentIndex].update();
    }

    void setAlpha(byte inter) {
        parts[currentIndex].onTick(inter);
    }

    void finishPart() {
        parts[currentIndex].onReset();
    }
}
