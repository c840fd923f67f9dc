/*
 * Moves a pointer sprite around the play area, either with direction keys or by dragging it. The
 * key handlers combine four held-direction flags into one direction code: 0 is idle, and 1 to 8
 * run clockwise from down, as in the STATE_ constants. Each tick, update() turns that code into a
 * pixel step through computeOffset, keeps the sub-pixel remainder in fixedDelta, and wraps the
 * sprite across the bounds rectangle. A pointer drag places the sprite directly and sets frozen,
 * and a stun also blocks keys until update() sees it expire; either way, key input is ignored.
 * position and activeAnim start out null, so setStartPosition and loadAnimation must run before
 * update, paint or a drag.
 */
import javax.microedition.lcdui.Image;

class Hero {
    static final int SPAWN_TIME = 9000;
    static final int MAX_TIME = 20000;
    static final int STEP_TIME = 1000;
    int moveStep;
    int maxTime;
    int stepTime;
    int elapsedTime;
    AnimationPlayer activeAnim;
    Point2 position;
    AnimationPlayer defaultAnim;
    boolean leftPressed;
    boolean rightPressed;
    boolean upPressed;
    boolean downPressed;
    int currentDir;
    Position fixedDelta;
    boolean visible;
    Rect bounds;
    boolean stunned;
    long startTime;
    int stunDuration;
    boolean moving;
    long lastMoveTime;
    Image sprite;
    AnimationPlayer hint;
    boolean frozen;
    Point2 offset;
    static final int STATE_IDLE = 0;
    static final int STATE_DOWN = 1;
    static final int STATE_DOWN_LEFT = 2;
    static final int STATE_LEFT = 3;
    static final int STATE_UP_LEFT = 4;
    static final int STATE_UP = 5;
    static final int STATE_UP_RIGHT = 6;
    static final int STATE_RIGHT = 7;
    static final int STATE_DOWN_RIGHT = 8;
    static final int STATE_ALL = 9;

    void setVisible(boolean value) {
        this.visible = value;
    }

    boolean isMoving() {
        return this.moving;
    }

    boolean isStunned() {
        return this.stunned;
    }

    int getElapsedTime() {
        return this.elapsedTime;
    }

    void hideHint() {
        this.hint.start(false);
    }

    Hero() {
        this.fixedDelta = new Position();
        this.bounds = new Rect();
        this.offset = new Point2();
        this.lastMoveTime = 0L;
        // moveStep is passed to computeOffset as the elapsed value on every tick, so a speed of s
        // moves s*1000*1000/2000000 = s/2 pixels per update along a straight axis.
        this.moveStep = Settings2.getPointerSpeed() * 1000;
        this.maxTime = MAX_TIME;
        this.stepTime = STEP_TIME;
        this.elapsedTime = 0;
        this.leftPressed = false;
        this.rightPressed = false;
        this.upPressed = false;
        this.downPressed = false;
        this.currentDir = 0;
        this.fixedDelta.setPosition(0, 0);
        this.activeAnim = null;
        this.visible = true;
        // This is the same rectangle that setStartPosition clamps to: x from 0 to 240 and y from
        // 50 to 310.
        this.bounds.left = 0;
        this.bounds.top = 50;
        this.bounds.right = 240;
        this.bounds.bottom = 310;
        this.sprite = Bytes.loadImage("Pointer_Ef_06.png");
        this.hint = new AnimationPlayer();
        this.hint.setListener(GameCanvas.playClock);
    }

    void release() {
        this.defaultAnim = null;
        Bytes.releaseImage(this.sprite);
        this.hint = null;
    }

    void loadAnimation(String baseName) {
        // A null name keeps whatever animation is already set. Otherwise the newly parsed player
        // becomes both the default and the active animation.
        if (baseName == null) {
            return;
        }
        this.defaultAnim = new AnimationPlayer();
        this.defaultAnim.setListener(GameCanvas.appClock);
        this.defaultAnim.parseStream(baseName);
        this.defaultAnim.start(true);
        this.activeAnim = this.defaultAnim;
    }

    void setPosition(int x, int y) {
        this.position.setXY(x, y);
    }

    /**
     * The given object itself becomes position; it is not copied. Later changes to that object
     * therefore move the hero, and the clamping below edits it in place.
     */
    void setStartPosition(Point2 startPos) {
        this.position = startPos;
        this.position.x = Bytes.clamp(this.position.x, 0, 240);
        this.position.y = Bytes.clamp(this.position.y, 50, 310);
    }

    Point2 getPosition(Point2 result) {
        // Returns the live position object, so a caller that changes it moves the hero.
        return this.position;
    }

    void stun(int duration) {
        // Key input is ignored until update() sees that more than duration milliseconds have
        // passed since this moment. Directions are cleared so the hero stops at once.
        this.startTime = System.currentTimeMillis();
        this.stunDuration = duration;
        this.stunned = true;
        this.clearDirections();
    }

    void setActiveAnim(AnimationPlayer player) {
        // A null player falls back to the animation from loadAnimation. Either way, the chosen
        // player is restarted.
        if (player != null) {
            this.activeAnim = player;
        } else {
            this.activeAnim = this.defaultAnim;
        }

        this.activeAnim.start(true);
    }

    // Fixed-point step: whole pixels are taken out, the remainder is kept in delta.
    Point2 computeOffset(int dir, int elapsed, Position delta) {
        int accY;
        int accX;
        // Odd codes are the four straight directions and use a factor of 1000 on both axes. Even
        // codes are diagonals and use Bytes.cos(45) and Bytes.sin(45) as the per-axis factors.
        if (dir == 1 || dir == 3 || dir == 5 || dir == 7) {
            accX = 1000;
            accY = 1000;
        } else {
            accX = Bytes.cos(45);
            accY = Bytes.sin(45);
        }

        Position acc = new Position();
        Position quotient = new Position();
        // Worked example: a straight move with elapsed 3000 and delta 0 gives acc 3,000,000. That
        // yields 1 whole pixel and leaves 1,000,000 in delta. The next tick reaches 4,000,000 and
        // yields 2 pixels, an average of 1.5 per tick.
        acc.x = accX * elapsed + delta.x;
        acc.y = accY * elapsed + delta.y;
        quotient.x = acc.x / 2000000;
        quotient.y = acc.y / 2000000;
        delta.x = acc.x - quotient.x * 2000000;
        delta.y = acc.y - quotient.y * 2000000;
        Point2 offset = new Point2(0, 0);
        // The switch supplies the sign. y grows downward, so code 1 (down) adds to y and code 5
        // (up) subtracts from it.
        switch (dir) {
            case 1:
                offset.y = quotient.y;
                break;
            case 2:
                offset.x = -quotient.x;
                offset.y = quotient.y;
                break;
            case 3:
                offset.x = -quotient.x;
                break;
            case 4:
                offset.x = -quotient.x;
                offset.y = -quotient.y;
                break;
            case 5:
                offset.y = -quotient.y;
                break;
            case 6:
                offset.x = quotient.x;
                offset.y = -quotient.y;
                break;
            case 7:
                offset.x = quotient.x;
                break;
            case 8:
                offset.x = quotient.x;
                offset.y = quotient.y;
        }

        return offset;
    }

    void onKeyPressed(Tally2 event) {
        int direction;
        if (this.stunned || this.frozen) {
            return;
        }

        // Codes -1, -2, -3 and -4 set the up, down, left and right flags. Pressing one direction
        // clears its opposite, so currentDirection never sees both keys of a pair held.
        switch (event.value) {
            case -4:
                this.rightPressed = true;
                if (this.leftPressed) {
                    this.leftPressed = false;
                }
                break;
            case -3:
                this.leftPressed = true;
                if (this.rightPressed) {
                    this.rightPressed = false;
                }
                break;
            case -2:
                this.downPressed = true;
                if (this.upPressed) {
                    this.upPressed = false;
                }
                break;
            case -1:
                this.upPressed = true;
                if (this.downPressed) {
                    this.downPressed = false;
                }
        }

        // This compares against the old currentDir before overwriting it. A change of direction
        // reloads elapsedTime, and leaving idle stamps lastMoveTime. Ending up idle zeroes both.
        direction = this.currentDirection();
        if (direction != this.currentDir) {
            this.elapsedTime = this.moveStep;
        }

        if (this.currentDir == 0 && direction != 0) {
            this.lastMoveTime = System.currentTimeMillis();
        }

        this.currentDir = direction;
        if (this.currentDir == 0) {
            this.elapsedTime = 0;
            this.lastMoveTime = 0L;
        }
    }

    void onKeyReleased(Tally2 event) {
        int direction;
        if (this.stunned || this.frozen) {
            return;
        }

        // A release clears only that key's own flag. An opposite key that onKeyPressed cancelled
        // earlier stays cleared: for example, pressing left, then right, then releasing right
        // leaves the hero idle.
        switch (event.value) {
            case -4:
                this.rightPressed = false;
                break;
            case -3:
                this.leftPressed = false;
                break;
            case -2:
                this.downPressed = false;
                break;
            case -1:
                this.upPressed = false;
        }

        direction = this.currentDirection();
        if (direction != this.currentDir) {
            this.elapsedTime = this.moveStep;
        }

        this.currentDir = direction;
        if (this.currentDir == 0) {
            this.elapsedTime = 0;
            this.lastMoveTime = 0L;
        }
    }

    int onPointerPressed(IntTriple tt) {
        // A fresh press drops the previous grab offset and lifts frozen, so the direction keys
        // work again until the next drag or move.
        this.offset.x = 0;
        this.offset.y = 0;
        this.frozen = false;
        return 0;
    }

    int onPointerDragged(IntTriple tt) {
        Point2 pt;
        Rect r;
        this.frozen = true;
        this.clearDirections();
        pt = new Point2();
        pt.x = tt.a;
        pt.y = tt.b;
        // The hit box is the active animation's size, measured from the top-left position. A touch
        // inside it records the finger-to-corner distance, so the sprite follows the finger
        // without jumping. For example, a hero at (100,100) touched at (110,105) gets offset
        // (-10,-5), and a later touch at (150,200) puts the hero at (140,195). A touch outside the
        // box keeps the last offset.
        r = new Rect(this.position.x, this.position.y, this.position.x + this.activeAnim.getWidth(),
                this.position.y + this.activeAnim.getHeight());
        if (r.contains(pt) == true) {
            this.offset.x = this.position.x - pt.x;
            this.offset.y = this.position.y - pt.y;
        }

        pt.x += this.offset.x;
        pt.y += this.offset.y;
        this.setStartPosition(pt);
        return 0;
    }

    int onPointerMoved(IntTriple tt) {
        this.frozen = true;
        this.clearDirections();
        Point2 pt = new Point2();
        pt.x = tt.a;
        pt.y = tt.b;
        // Reuses the offset from the last drag or press without a hit test. After a press the
        // offset is zero, so the top-left corner lands under the pointer.
        pt.x += this.offset.x;
        pt.y += this.offset.y;
        this.setStartPosition(pt);
        return 0;
    }

    int currentDirection() {
        // Left and right are checked first and then paired with up or down: left+up is 4,
        // left+down 2, right+up 6, right+down 8. A lone left is 3, lone right 7, up 5, down 1, and
        // nothing held is 0.
        return (this.leftPressed ? (this.upPressed ? 4 : this.downPressed ? 2 : 3) : (this.rightPressed ?
                (this.upPressed ? 6 : this.downPressed ? 8 : 7) : (this.upPressed ? 5 : (this.downPressed ? 1 : 0))));
    }

    void update() {
        this.activeAnim.update();
        long now = System.currentTimeMillis();
        // Stun expiry is checked on every tick, before the idle early return, so an idle hero
        // still comes out of a stun.
        if (this.stunned && (((int) (now - this.startTime)) > this.stunDuration)) {
            this.stunned = false;
        }

        if (this.hint.isRunning()) {
            this.hint.update();
        }

        if (this.currentDir == 0) {
            return;
        }

        this.elapsedTime = this.moveStep;
        Point2 offset = this.computeOffset(this.currentDir, this.elapsedTime, this.fixedDelta);
        this.position.x += offset.x;
        this.position.y += offset.y;
        // wrap around to the opposite edge when leaving the bounds
        if (!this.bounds.contains(this.position)) {
            // Each axis shifts by one full bounds width or height, so a step past the right edge
            // reappears near the left. moving is set only on a tick where a wrap happens and is
            // cleared on the next tick that stays inside the bounds.
            if (this.position.x > this.bounds.right) {
                this.position.x -= this.bounds.width();
            } else if (this.position.x < this.bounds.left) {
                this.position.x += this.bounds.width();
            }

            if (this.position.y > this.bounds.bottom) {
                this.position.y -= this.bounds.height();
            } else if (this.position.y < this.bounds.top) {
                this.position.y += this.bounds.height();
            }

            this.moving = true;
        } else if (this.moving) {
            this.moving = false;
        }
    }

    void paint() {
        if (!this.visible) {
            return;
        }

        // The clip is reset to the full 240x320 screen before drawing. The animation is drawn
        // after the pointer image, so it sits on top.
        Bytes.graphics.setClip(0, 0, 240, 320);
        Bytes.graphics.drawImage(this.sprite, this.position.x, this.position.y, 0);
        this.activeAnim.drawAt(this.position.x, this.position.y);
    }

    void reset(boolean flag) {
        if (flag) {
            this.loadSpeed();
        }
    }

    void loadSpeed() {
        // Uses the same formula as the constructor. reset(true) calls this so that a changed speed
        // setting applies to an existing hero.
        this.moveStep = Settings2.getPointerSpeed() * 1000;
    }

    void clearDirections() {
        // stun and the pointer drag and move handlers also call this, so a key held before them
        // does not resume movement until it is pressed again.
        this.leftPressed = false;
        this.rightPressed = false;
        this.upPressed = false;
        this.downPressed = false;
        this.currentDir = 0;
        this.elapsedTime = 0;
        this.lastMoveTime = 0L;
    }

    void resetIdle() {
        this.elapsedTime = 0;
        this.lastMoveTime = System.currentTimeMillis();
    }

    boolean isAnyDirectionPressed() {
        return (!this.downPressed && (!this.rightPressed && (!this.leftPressed && !this.upPressed)) ? false : true);
    }
}
