/*
 * Draws a pen hint image that slides back and forth, and decides when the owning GameScreen2 drops
 * a cookie. drawPen loads the image on first use and steps a counter shared by all instances
 * through 0 to 20; the first half moves two copies one way, the second half moves them back with
 * another transform. tryDropCookie raises dropChance after each miss and resets it after a drop.
 * Most other methods are empty or return 0.
 */
import javax.microedition.lcdui.Image;

class TouchPenEffect {
    static final int PEN_SPAN_X = 170;
    /**
     * Set by attach; tryDropCookie calls it, so attach must come before any drop.
     */
    GameScreen2 owner = null;
    static final int PEN_BASE_X = 0x26;
    int frameIndex = 0;
    long lastTime = 0;
    static final int PEN_BASE_Y = 0x1d;
    boolean visible = false;

    void onEnter(StageData stage) {
    }

    int handleEvent(Tally2 event) {
        return 0;
    }

    int handlePointer(IntTriple pt) {
        return 0;
    }

    int onPress(IntTriple pt) {
        return 0;
    }

    int onRelease(IntTriple pt) {
        return 0;
    }

    int onTouch(IntTriple pt) {
        return 0;
    }

    int update() {
        return 0;
    }

    void draw(int x, int y) {
    }

    int getFrameIndex() {
        return this.frameIndex;
    }

    void setVisible(boolean v) {
        this.visible = v;
    }

    boolean isVisible() {
        return this.visible;
    }

    boolean finished;

    boolean isFinished() {
        return this.finished;
    }

    void drawPen(int x, int y, int drawMode) {
        if (this.penImage == null) {
            this.penImage = Bytes.loadImage("TouchPen_Ef.png");
        }
        // Each call advances the shared counter; after the reset it stays within 0..20, so the
        // else-if below covers every value the first branch doesn't.
        animCounter++;
        if (animCounter > 20) {
            animCounter = 0;
        }
        if (animCounter < 10) {
            if (drawMode == 1) {
                for (int i = 0; i < 2; i++) {
                    // Transform 5 is Sprite.TRANS_ROT90 and 4 below is TRANS_MIRROR_ROT270; the
                    // vertical path uses 0 and 1, TRANS_NONE and TRANS_MIRROR_ROT180.
                    Bytes.graphics.drawRegion(this.penImage, 0, 0, this.penImage.getWidth(),
                            this.penImage.getHeight(), 5, x + 15 * i + animCounter + 40, y + 40, 0);
                }
            } else {
                for (int i = 0; i < 2; i++) {
                    Bytes.graphics.drawRegion(this.penImage, 0, 0, this.penImage.getWidth(),
                            this.penImage.getHeight(), 0, x + 0 * i + 40, y + 15 * i + animCounter + 40,
                            0);
                }
            }
        } else if (10 <= animCounter && animCounter <= 20) {
            if (drawMode == 1) {
                for (int i = 0; i < 2; i++) {
                    // Example in mode 1: at counter 9 the copies sit at x+49 and x+64; at counter
                    // 10 they jump back to x+30 and x+45, then drift left.
                    Bytes.graphics.drawRegion(this.penImage, 0, 0, this.penImage.getWidth(),
                            this.penImage.getHeight(), 4, x + 15 * i - animCounter + 40, y + 40, 0);
                }
            } else {
                for (int i = 0; i < 2; i++) {
                    Bytes.graphics.drawRegion(this.penImage, 0, 0, this.penImage.getWidth(),
                            this.penImage.getHeight(), 1, x + 40, y + 15 * i - animCounter + 40, 0);
                }
            }
        }
    }

    static int animCounter = 0;
    static final int PEN_STEP = 7;
    static final int PEN_SPAN_Y = 180;
    static final int DROP_CHANCE_STEP = 5;

    void releaseImage() {
        this.penImage = null;
    }

    int getProgressCount() {
        return 0;
    }

    void reset() {
    }

    void attach(GameScreen2 owner) {
        this.owner = owner;
    }

    void stop() {
    }

    Image penImage;

    long currentTime() {
        return System.currentTimeMillis();
    }

    int dropChance;

    /**
     * With baseDropChance 10, a run of misses takes the chance to 15, 20, 25 and so on until a
     * drop resets it to 10.
     */
    void tryDropCookie(Point2 point) {
        int r = Bytes.randomInt(0, 99);
        if (r < this.dropChance) {
            owner.dropCookie(point, CookieGame.KIND_SINGLE);
            this.dropChance = this.baseDropChance;
        } else {
            this.dropChance += DROP_CHANCE_STEP;
        }
    }

    int baseDropChance;

}
