/*
 * Draws a loading panel with a 20-segment progress bar, a percentage label and a rotating tip
 * text. Nearly all state is static, so every instance shares one bar and one tip position; the
 * constructor loads the images and zeroes progress. setMax and setValue keep value within maxValue
 * and recompute the filled-segment count and percent text that paint shows. update flips a blink
 * flag and swaps the tip every ten seconds.
 */
import javax.microedition.lcdui.Image;

class LoadingScreen
{

    static int getMax()
    {
        return maxValue;
    }

    static int getValue()
    {
        return value;
    }

    boolean isShowing()
    {
        return showing;
    }

    LoadingScreen()
    {
        tipIndex = 0;
        backgroundImage = Bytes.loadImage("Menu_Bg_02.png");
        // Both bar slots load the same picture; paint uses slot 0 for empty segments and slot 1
        // for filled ones.
        for(int i = 0; i < 2; i++)
            barImages[i] = Bytes.loadImage("Loading_Bar.png");

        frameTick = 0;
        blinkOn = true;
        maxValue = 100;
        value = 0;
        showing = false;
        overlayImage = Bytes.loadImage("Menu_Bg_05.png");
    }

    /**
     * Drops the static image references, so the constructor has to run again before paint.
     */
    void releaseImages()
    {
        backgroundImage = null;
        for(int i = 0; i < 2; i++)
            barImages[i] = null;

        overlayImage = null;
    }

    void start(boolean flag)
    {
        showing = flag;
        // Starts the ten-second tip timer that update checks.
        lastTipTime = System.currentTimeMillis();
        Bytes.graphics.setClip(0, 0, Bytes.screenWidth, Bytes.screenHeight);
        // Wraps the current tip into tipBox at 200 pixels wide, passing the literal separator
        // string "/r/n".
        Bytes.wrapText(tips[tipIndex], tipBox, 200, "/r/n");
    }

    void pickRandomTip()
    {
        // Chooses the starting tip; start and update then read tips[tipIndex].
        tipIndex = Bytes.randomInt(0, 10);
    }

    void paint(int i, int j)
    {
        // Only the overlay and the bar segments follow the (i, j) offset. The white band, the
        // background and the percent text use fixed screen positions.
        Bytes.graphics.drawImage(overlayImage, i + 0, j + 0, 0);
        Bytes.graphics.setColor(0xffffff);
        Bytes.graphics.fillRect(0, 124, Bytes.screenWidth, 86);
        Bytes.graphics.drawImage(backgroundImage, 0, 229, 0);
        // A segment is drawn empty only when filledBars < k. So with filledBars = 10, segments 0
        // to 10 (eleven of them) draw filled and 11 to 19 draw empty, and segment 0 draws filled
        // even at zero progress.
        for(int k = 0; k < 20; k++)
            if(filledBars < k)
                Bytes.graphics.drawImage(barImages[0], i + 19 + k * 10, j + 161, 0);
            else
                Bytes.graphics.drawImage(barImages[1], i + 19 + k * 10, j + 161, 0);

        Bytes.graphics.setColor(0);
        Bytes.drawText(percentText, 200, 150);
    }

    void update()
    {
        // blinkOn flips once every 7 calls.
        if(++frameTick >= 7)
        {
            frameTick = 0;
            blinkOn = !blinkOn;
        }
        long l = System.currentTimeMillis();
        // Once 10000 ms have passed the tip advances, wrapping round after the eleventh entry.
        // tipBox is cleared before the new tip is wrapped so the old lines do not remain.
        if(l > lastTipTime + 10000L)
        {
            tipIndex = (tipIndex + 1) % 11;
            lastTipTime = l;
            tipBox.clearLines();
            Bytes.wrapText(tips[tipIndex], tipBox, 200, "/r/n");
        }
    }

    void setMax(int i)
    {
        // Lowering the maximum clamps value down to it, which keeps the percentage at or below
        // 100. A maximum of 0 makes the divisions below throw ArithmeticException.
        maxValue = i;
        if(value > maxValue)
            value = maxValue;
        // Example: value 45 and maxValue 90 give filledBars 10 and percentText "50".
        filledBars = (20 * value) / maxValue;
        
        percentText = "".concat(String.valueOf((value * 100) / maxValue));
    }

    void setValue(int i)
    {
        value = i;
        // A value above the maximum raises the maximum instead; for example setValue(120) with a
        // maximum of 100 makes both 120 and shows 100 percent.
        if(value > maxValue)
            maxValue = value;
        filledBars = (20 * value) / maxValue;
        
        percentText = "".concat(String.valueOf((value * 100) / maxValue));
    }

    void showTip(String s)
    {
        // Null is ignored and the previous text kept. Otherwise tipText is cleared and re-wrapped
        // at 190 pixels, separately from the rotating tipBox.
        if(s == null)
            return;
        tipText.clearLines();
        Bytes.wrapText(s, tipText, 190, "/r/n");
    }

    static Image barImages[] = new Image[2];
    static Image backgroundImage;
    static Image overlayImage;
    static final int BACKGROUND_Y = 229;
    static final int TITLE_Y = 22;
    static final int PANEL_LEFT = 120;
    static final int TIP_WIDTH = 190;
    static final int TIP_LINE_WIDTH = 190;
    static final int BAR_Y = 161;
    static final int BAR_HEIGHT = 86;
    static final int BAR_SPACING = 10;
    static final int BAR_TOP_Y = 124;
    static final int ROW_GAP = 5;
    static final int LABEL_Y = 22;
    static final int TIP_RIGHT = 88;
    static final int PERCENT_X = 200;
    static final int TIP_TEXT_WIDTH = 200;
    static final int PERCENT_Y = 150;
    static final int BAR_X_START = 19;
    static final int BAR_STATES = 2;
    /**
     * These are shared by all instances and by the static getMax and getValue.
     */
    static int maxValue, value, filledBars;
    static int frameTick;
    static boolean blinkOn, showing;
    static final int []BAR_COLORS = {
        0x28A055, 0xFF6900
    };
    final static int BAR_SEGMENTS = 20;
    static final int SEQUENCE_A[] = {
        0, 1, 2, 3, 4, 5, 6, 2, 3, 1, 
        6, 0, 1, 2, 0, 6, 4, 3, 1, 5
    };
    static final int SEQUENCE_B[] = {
        5, 6, 1, 5, 2, 6, 3, 4, 2, 3, 
        1, 2, 0, 6, 3, 5, 0, 1, 5, 4
    };
    final static int ACCENT_COLOR = 0x82A53C;
    final static int FRAME_TICKS = 7;
    static final int TIP_COUNT = 11;
    /**
     * Eleven strings, matching the modulo 11 in update.
     */
    static final String tips[] = {
        "\u5728\u56FE\u753B\u5305\u9009\u62E9\u753B\u9762\u53EF\u4EE5\u5F97\u5230\u65B0\u5217\u8868.", "\u5E2E\u892A\u8272\u7684\u6CE1\u6CE1\u4EEC\u91CD\u65B0\u6062\u590D\u989C\u8272.", "\u9080\u8BF7\u5404\u79CD\u6CE1\u6CE1\u505A\u4F60\u7684\u5E2E\u624B,\u5728\u6E38\u620F\u4E2D\u51FA\u73B0\u969C\u788D\u7269\u65F6\u5E2E\u52A9\u4F60\u8FC5\u901F\u6E05\u9664\u969C\u788D\u7269.", "\u4E3A\u5E03\u666F\u5F00\u9501\u53EF\u4EE5\u66FF\u6362\u6E38\u620F\u4E0A\u7AEF\u7684\u5E03\u666F\u56FE\u7247.", "\u6536\u96C6\u4E0A\u573A\u7684\u66F2\u5947\uFF0C\u53EF\u4EE5\u6FC0\u6D3B\u5E2E\u624B\u4EBA\u7269\u6216\u5E03\u666F.", 
        "\u6709\u7684\u5E2E\u624B\u4EBA\u7269\u6216\u5E03\u666F\u9700\u8981\u5728\u7279\u5B9A\u6761\u4EF6\u4E0B\u624D\u4F1A\u5F97\u5230.", "\u901A\u8FC7\u66F2\u5947\u6216\u624B\u673A\u6E05\u7406\u624D\u4F1A\u5F97\u5230\u56FE\u753B\u5305.", "\u8BD5\u7740\u6536\u96C6\u91D1\u6CE1\u6CE1\u5956\u724C.", "\u5B8C\u6210\u4EFB\u52A1\u53EF\u4EE5\u5F97\u5230\u5956\u91D1\u4F5C\u4E3A\u5956\u52B1.", "\u5728\u89C4\u5B9A\u65F6\u95F4\u5185\u53EF\u4EE5\u8FDE\u7EED\u627E\u5230\u51FA\u9519\u7684\u56FE\u7247\u53EF\u4EE5\u5F97\u5230\u8FDE\u51FB,\u8FDE\u51FB\u4F1A\u8FFD\u52A0\u5F97\u5206.", 
        "\u5728\u7EC4\u5408\u56FE\u7247\u73AF\u8282\u5982\u679C\u53EF\u4EE5\u4E24\u6B21\u627E\u5230\u892A\u8272\u7684\u56FE\u7247\u5C31\u4F1A\u88AB\u6210\u53CC\u500D\u7EC4\u5408."
    };
    static String percentText = "";
    static TextWrapper tipText = new TextWrapper();
    static int tipIndex;
    static long lastTipTime;
    static TextWrapper tipBox = new TextWrapper();
    final static int OFFSET_START = 0;
    final static int INDEX_START = 0;
}
