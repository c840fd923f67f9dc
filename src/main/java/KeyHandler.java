/**
 * Handles only key code -7, by calling GameController.changeScreen; any other code does nothing,
 * and every call returns 0.
 */
class KeyHandler extends BaseScreen {

    static int handleKeyCode(int keyCode, int value)
    {
        switch(keyCode) {
            case -7:
                // 切换画面
                GameController.changeScreen(3, 0, 0, 0, true);
                break;

            default:
                break;
        }

        return 0;
    }
}
