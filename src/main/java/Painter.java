// 焦点矩形与绘图状态
class Painter {
    // 各组件状态，-1 表示不可选
	static int[] slotStates = new int[4];  
    // 当前选中的组件ID
	static int currentSlot = 0;            
    // 组件焦点矩形
	static Rect cursorRect = new Rect();        
    int originX;                         // 绘图坐标 X
    int originY;                         // 绘图坐标 Y
    // 焦点绘制状态标志
	static boolean focusMode = false;      
    static int focusColor;                  // 焦点颜色
    int state;                           // 内部状态
    byte[] buffer;                       // 数据缓冲区
    int clipX;                           // 裁剪区域 X 坐标
    int clipY;                           // 裁剪区域 Y 坐标
    
    final int BLACK = ColorBits.packRgb888(0, 0, 0);
    final int WHITE = ColorBits.packRgb888(255, 255, 255);

    
    /**
     * 获取原点 X 坐标
     * @return 坐标 X 值
     */
    int getOriginX() {
        return originX;
    }

    /**
     * 获取原点 Y 坐标
     * @return 坐标 Y 值
     */
    int getOriginY() {
        return originY;
    }


    /**
     * 设置焦点颜色
     * @param color 颜色值
     */
    void setFocusColor(int color) {
        focusColor = color;
    }

    /**
     * 获取焦点颜色
     * @return 颜色值
     */
    int getFocusColor() {
        return focusColor;
    }
    
    /**
     * 检查是否启用焦点模式
     * @return 是否启用焦点模式
     */
    static boolean isFocusDrawn() {
        return focusMode;
    }
    /**
     * 获取当前选中的组件ID
     * @return 组件编号
     */
	int getCurrentSlot() {
	    return currentSlot;
    }
	
	/**
     * 构造器：重置选中组件、焦点模式、状态和缓冲区
     */
    Painter() {
        this.currentSlot = 0;
        this.focusMode = false;
        this.state = 0;
        this.buffer = null;
    }


    /**
     * 重置绘图上下文
     */
    void reset() {
        clearSlots();
        this.buffer = null;
    }
    
    /**
     * 设置组件矩形：基于 (x,y) 和尺寸 (width,height)
     * @param x 矩形左边缘 X 坐标
     * @param y 矩形上边缘 Y 坐标
     * @param width 矩形宽度
     * @param height 矩形高度
     */
    void setRect(int x, int y, int width, int height) {
        cursorRect.left = x;
        cursorRect.top = y;
        cursorRect.right = cursorRect.left + width;
        cursorRect.bottom = cursorRect.top + height;
    }
    
    /**
     * 将组件矩形平移到指定位置
     * @param x 目标 X 坐标
     * @param y 目标 Y 坐标
     */
    static void moveCursorTo(int x, int y) {
                cursorRect.offset(x - cursorRect.left, y - cursorRect.top);
    }
    
    /**
     * 设置矩形右下角偏移量，调整矩形大小
     * @param width 矩形宽度
     * @param height 矩形高度
     */
    static void setCursorPos(int width, int height) {
        cursorRect.right = cursorRect.left + width;
        cursorRect.bottom = cursorRect.top + height;
    }


    /**
     * 设置绘图颜色
     * @param color 颜色值
     */
    void setInk(int color) {
        Bytes.graphics.setColor(color);
    }
    
    
    /**
     * 设置绘图颜色
     * @param color 颜色值
     */
    static void setInkColor(int color) {
            Bytes.graphics.setColor(color);
    }


    /**
     * 焦点绘制使能
     * @param enabled 焦点绘制使能
     */
    static void setFocusDrawn(boolean enabled) {
        focusMode = enabled;
    }

    /**
     * 空方法，忽略传入的颜色
     * @param customcolor 颜色值
     */
    static void ignoreColor(int customcolor) {
    }
    
    /**
     * 字符串为 null 时返回 -1，否则返回 0
     * @param name 字符串
     * @param index 未使用
     */
    static int validateNameIndex(String name, int index) {
        if (name == null)
            return -1;
        return 0;
    }

    /**
     * 检查字符串是否为 null
     * @param name 字符串
     */
    static void validateName(String name) {
        if (name == null)
            return;
    }
    
    /**
     * 选中指定组件，组件不可选时返回 false
     * @param index 索引下标
     */
    static boolean selectSlot(int index) {
        if (0 <= index && index < 4) {
            if (slotStates[index] != -1) {
                currentSlot = index;
                return true;
            }
            return false;
        }
        return false;
    }
    
    
    /**
     * 寻找下一个可以绘制的组件
     */
    int nextSlot() {
        
    	do {
    		currentSlot = (currentSlot + 1) % 4;
        } while (slotStates[currentSlot] == -1);
        return currentSlot;
    }


    /**
     * 空方法
     */
    static void clearSlots() {
    }

    
    /**
     * 绘制焦点矩形框
     */
    static void drawFocusRect() {
        if (!focusMode)
            return;
        Bytes.graphics.setColor(focusColor);
        Bytes.graphics.drawRect(cursorRect.left - 1,
                cursorRect.top - 1,
                cursorRect.width() + 2,
                cursorRect.height() + 2);
    }

    /**
     * 
     * 设置裁剪坐标
     * @param clipX 裁剪坐标 clipX
     * @param clipY 裁剪坐标 clipY
     */
    void setClip(int clipX, int clipY) {
        this.clipX = clipX;
        this.clipY = clipY;
    }
    
}
