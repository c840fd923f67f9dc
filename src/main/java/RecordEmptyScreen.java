/**
 * Paints a black 240×320 screen with two fixed white strings. It moves to screen 3 when key code
 * -7 is pressed or released, and hands pointer release to the inherited tapSoftKey.
 */
class RecordEmptyScreen extends BaseScreen
{

    RecordEmptyScreen()
    {
    }

    void drawEmptyMessage()
    {
        Bytes.graphics.setColor(0);
        Bytes.graphics.fillRect(0, 0, 240, 320);
        Bytes.graphics.setColor(255, 255, 255);
        // Anchor 17 is Graphics.HCENTER | TOP, so this string is centred on x = 120. The next one
        // uses anchor 0, which draws from its top-left corner.
        Bytes.graphics.drawString("\u6CA1\u6709\u5B58\u50A8\u8BB0\u5F55", 120, 120, 17);
        Bytes.graphics.drawString("\u8FD4\u56DE", 200, 300, 0);
    }

    int update(int i, int j)
    {
        super.update(i, j);
        return 0;
    }

    int render(int i, int j)
    {
        drawEmptyMessage();
        return 0;
    }

    int handleKeyPress(Tally2 tally2)
    {
        switch(tally2.value)
        {
        // Press and release of -7 both request screen 3 with the same arguments.
        case -7: 
            GameController.changeScreen(3, 0, 0, 0, true);
            break;
        }
        return 0;
    }

    int handleKeyRelease(Tally2 tally2)
    {
        switch(tally2.value)
        {
        case -7: 
            GameController.changeScreen(3, 0, 0, 0, true);
            break;
        }
        return 0;
    }

    int handlePointerUp(IntTriple inttriple)
    {
        return tapSoftKey(inttriple);
    }

    static boolean isShowingEmpty = false;

}
