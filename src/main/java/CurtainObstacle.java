/*
 * Runs a touch obstacle whose curtain sits at a level from 0, where nothing is drawn, to 13, where
 * it is fully shown; each missing level draws it 20 pixels higher. onEnter loads the art and reads
 * wait times, start level and steps per drop from the current scene-table row. Pushes arrive as
 * upward drags through handlePointer, or as event 48 through handleEvent and applyPush, and
 * updateTarget then sets targetLevel and makes phase active. update plays the wind animation, or
 * the charic animation when finished is set, grows pushOffset and commits targetLevel when the
 * animation ends. Separately, timers measured from lastTime raise the curtain one level at a time.
 */
import javax.microedition.lcdui.Image;

// Curtain obstacle: pushing it lowers the curtain level, which creeps back up over time.
class CurtainObstacle extends TouchPenEffect {

    /**
     * Wait before rising when lastTarget equals curtainLevel, that is, when the curtain has risen
     * back to where the last push left it.
     */
    int longWaitMs;
    /**
     * Wait before rising when lastTarget is one level below curtainLevel; it is also the base that
     * stepWaitMs is subtracted from for larger gaps.
     */
    int shortWaitMs;
    /**
     * Milliseconds taken off shortWaitMs for each level beyond the first between curtainLevel and
     * lastTarget.
     */
    int stepWaitMs;
    /**
     * Number of updateTarget calls needed, when finished is false, before one level drop starts.
     */
    int stepsPerRound;
    int curtainLevel;
    /**
     * targetLevel as it stood after the last push; update compares it with curtainLevel to pick
     * the rise delay.
     */
    int lastTarget;

    Image curtainOpenImage;
    Image curtainHalfImage;
    Image curtainFrameImage;
    Image curtainEdgeImage;
    Image[] curtainButtonImages;
    Image[] paperButtonImages;
    Image numberImage;
    Image clearImage;

    AnimationPlayer windAnimation;
    AnimationPlayer charicAnimation;

    /**
     * Countdown from stepsPerRound; a new drop starts only when it runs out.
     */
    int stepsLeft;

    static final int STATE_IDLE = 0;
    static final int STATE_ACTIVE = 1;

    static final int MAX_LEVEL = 13;
    static final int ANIMATION_FRAMES = 20;

    int targetLevel;
    /**
     * Extra pixels that drawCurtain raises the half image by while a push animation plays; reset
     * to 0 when the drop is committed.
     */
    int pushOffset;
    int phase;

    /**
     * Press point saved by onPress; handlePointer measures upward drag from it.
     */
    Point2 lastPosition;

    static final int START_X = 0;
    static final int START_Y = 0;
    static final int WIND_X = 95;
    static final int WIND_Y = 171;
    static final int LEFT_X = 18;
    static final int TOP_Y = 20;
    static final int RIGHT_X = 170;
    static final int BOTTOM_Y = 187;
    static final int CHARIC_X = 93;
    static final int CHARIC_Y = 90;
    static final int LOOP_LENGTH = 90;
    static final int BUTTON_TICKS = 10;
    static final int CLEAR_X = 147;
    static final int CLEAR_Y = 185;

    /**
     * Shared by drawCurtain and drawButtons, which both increment it, so it advances twice in a
     * frame where the curtain is at 13.
     */
    int animFrame;

    CurtainObstacle() {
        this.curtainButtonImages = new Image[2];
        this.paperButtonImages = new Image[2];
        this.phase = STATE_IDLE;
        this.lastPosition = new Point2();
        // When set, a push uses the charic animation and drops the curtain straight to 0 instead
        // of one level.
        this.finished = CharacterStore.isBought(4);
    }

    void releaseImage() {
        releaseImages();
    }

    /**
     * charicAnimation is created only when finished is set, and every use of it elsewhere is
     * guarded by finished.
     */
    int loadImages() {
        this.curtainOpenImage = Bytes.loadImage("Obstacle_Curtain_1.png");
        this.curtainHalfImage = Bytes.loadImage("Obstacle_Curtain_2.png");
        this.windAnimation = new AnimationPlayer();
        this.windAnimation.setListener(GameCanvas.playClock);
        if(this.finished) {
            this.windAnimation.parseStream("ani_curtain_charic_wind.txt");
            this.charicAnimation = new AnimationPlayer();
            this.charicAnimation.setListener(GameCanvas.playClock);
            this.charicAnimation.parseStream("ani_curtain_charic.txt");
        } else {
            this.windAnimation.parseStream("ani_curtain_wind.txt");
        }
        // The wind animation stays stopped until updateTarget or update starts it.
        this.windAnimation.setPlaying(false);

        this.curtainFrameImage = Bytes.loadImage("Obstacle_Curtain_3.png");
        this.curtainEdgeImage = Bytes.loadImage("Obstacle_Curtain_3.png");
        this.curtainButtonImages[0] = Bytes.loadImage("Obstacle_Curtain_button_1.png");
        this.curtainButtonImages[1] = Bytes.loadImage("Obstacle_Curtain_button_2.png");
        this.paperButtonImages[0] = Bytes.loadImage("Obstacle_Paper_Button_1.png");
        this.paperButtonImages[1] = Bytes.loadImage("Obstacle_Paper_Button_2.png");
        this.numberImage = Bytes.loadImage("Obstacle_number_W20.png");
        this.clearImage = Bytes.loadImage("Game_Clear_Obj_03.png");

        dropChance = 90;
        baseDropChance = 10;

        return 0;
    }

    void releaseImages() {
        this.curtainOpenImage = null;
        this.curtainHalfImage = null;
        this.curtainFrameImage = null;
        this.curtainEdgeImage = null;
        for(int i = 0; i < 2; i = (short)(i + 1)) {
            this.curtainButtonImages[i] = null;
            this.paperButtonImages[i] = null;
        }
        this.numberImage = null;
        this.clearImage = null;
        this.charicAnimation = null;
        this.penImage = null;
    }

    // Loads the images and picks wait times and step counts for the current difficulty and stage.
    void onEnter(StageData stageData) {
        this.loadImages();
        stageData.ensureSprites(new Metrics());
        // Picks one of four scene tables; a tableSet outside 0-3 leaves GameBoard.levelData as it
        // was.
        if(Config.tableSet == 0) {
            GameBoard.levelData = GameBoard.sceneTable0;
        } else {
            if(Config.tableSet == 1) {
                GameBoard.levelData = GameBoard.sceneTable1;
            } else {
                if(Config.tableSet == 2) {
                    GameBoard.levelData = GameBoard.sceneTable2;
                } else if(Config.tableSet == 3) {
                    GameBoard.levelData = GameBoard.sceneTable3;
                }
            }
        }

        // Column 0 of the row being 0, 1 or 2 gives the same defaults, 30 s, 3 s, 300 ms, one step
        // and level 13; any other value leaves the fields and a level of 0.
        int level = 0;
        if(GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][0] == 0) {
            this.longWaitMs = 30000;
            this.shortWaitMs = 3000;
            this.stepWaitMs = 300;
            this.stepsPerRound = 1;
            level = MAX_LEVEL;
        } else {
            if(GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][0] == 1) {
                this.longWaitMs = 30000;
                this.shortWaitMs = 3000;
                this.stepWaitMs = 300;
                this.stepsPerRound = 1;
                level = MAX_LEVEL;
            } else {
                if(GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][0] == 2) {
                    this.longWaitMs = 30000;
                    this.shortWaitMs = 3000;
                    this.stepWaitMs = 300;
                    this.stepsPerRound = 1;
                    level = MAX_LEVEL;
                }
            }
        }
        int[] row = GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()];
        // When column 1 is 2, column 0 picks the start of five settings: 0 reads columns 7-11, 1
        // reads 11-15, 2 reads 9-13. A column 0 outside 0-2 indexes past the three-entry array and
        // throws.
        if (row[1] == 2) {
            int off = new int[] {7, 11, 9}[row[0]];
            this.longWaitMs = row[off];
            this.shortWaitMs = row[off + 1];
            this.stepWaitMs = row[off + 2];
            level = row[off + 3];
            this.stepsPerRound = row[off + 4];
        }

        // Starts a full countdown so the first push counts toward the first drop.
        this.stepsLeft = this.stepsPerRound;

        // A level of 0 keeps curtainLevel as it already was.
        if(level > 0) {
            this.curtainLevel = level;
        }
        this.lastTime = currentTime();
    }

    // Raises the curtain one level, up to 13, and restarts the timer.
    void advanceCurtain() {
        // At level 13 nothing rises, but lastTime is still reset below, restarting the wait.
        if(this.curtainLevel < MAX_LEVEL) {
            this.windAnimation.setPlaying(false);
            ++this.curtainLevel;
        }

        this.lastTime = currentTime();
    }

    // Picks the next, lower curtain level and starts the push animation.
    void updateTarget() {
        // Accepted while phase is idle, or, when finished is false, while the curtain is above 1
        // even during a running drop; with finished set, pushes are ignored until the charic
        // animation ends.
        if((!this.finished && this.curtainLevel > 1) || this.phase != STATE_ACTIVE) {
            this.windAnimation.start(false);
            if(this.finished) {
                // Any positive level goes to target 0 at once and the countdown is cleared.
                if(this.curtainLevel > 0) {
                    this.targetLevel = 0;
                    this.stepsLeft = 0;
                    this.charicAnimation.start(false);
                    GameCanvas.vibrateFor(300);
                    this.phase = STATE_ACTIVE;
                }

            } else if(this.stepsLeft == this.stepsPerRound && this.targetLevel == this.curtainLevel - 1) {
                // A push arriving while the pending target is exactly one below the curtain, with
                // no step counted since it was set, commits that target at once instead of
                // starting another drop.
                this.curtainLevel = this.targetLevel;
            } else if(--this.stepsLeft > 0) {
            } else if(this.curtainLevel > 0) {

                // Vibrates on the drop from 1 to 0.
                if(this.curtainLevel == 1) {
                    GameCanvas.vibrateFor(300);
                }

                this.targetLevel = this.curtainLevel - 1;
                this.stepsLeft = this.stepsPerRound;
                this.phase = STATE_ACTIVE;
            }

            // Every accepted push resets the timer, so the curtain waits its full delay again
            // before rising.
            this.lastTime = currentTime();
        }
    }

    // Event code 48 pushes the curtain at the point mapped onto the board.
    int handleEvent(Tally2 event) {
        // Any other event code is not handled and returns 0.
        if(event.value != 48) {
            return 0;
        }

        Point2 point = new Point2();
        // Pushes at the owner's pointer-cursor position and passes on applyPush's result.
        return this.applyPush(this.owner.getPointerCursor().getPosition(point));
    }

    // Returns 1 when a drag moved up by more than 10 pixels, pushing the curtain.
    int handlePointer(IntTriple touch) {
        Point2 point = new Point2();
        point.x = touch.a;
        point.y = touch.b;
        // lastPosition is not updated here, so every later move that stays more than 10 pixels
        // above the press point pushes again.
        if(this.lastPosition.y - point.y > 10) {
            this.updateTarget();
            // Recorded so update chooses the matching rise delay.
            this.lastTarget = this.targetLevel;
            return 1;
        }

        return 0;
    }

    int onRelease(IntTriple touch) {
        Point2 point = new Point2();
        point.x = touch.a;
        point.y = touch.b;
        if(this.curtainLevel <= 0) {
            return 0;
        }

        point.moveBy(0, -50);
        return 0;
    }

    int onPress(IntTriple touch) {
        Point2 point = new Point2();
        point.x = touch.a;
        point.y = touch.b;
        // Saved as the reference point for handlePointer's drag test.
        this.lastPosition = point;
        return 0;
    }

    int onTouch(IntTriple touch) {
        return 0;
    }

    // Pushes the curtain while it is still showing; returns 1 when it did.
    int applyPush(Point2 pt) {
        // With the curtain gone there is nothing to push, so it returns 0 and leaves the state
        // alone.
        if(this.curtainLevel <= 0) {
            return 0;
        }

        Point2 moved = new Point2(pt.x, pt.y);
        moved.moveBy(0, -50);
        this.updateTarget();
        this.lastTarget = this.targetLevel;
        return 1;
    }

    // Per-frame update: raises the curtain over time and plays the push animation.
    int update() {
        long now = currentTime();
        int penalty = 0;
        // update returns 0 once the animation has finished, and it is then stopped.
        if(this.windAnimation.update() == 0) {
            this.windAnimation.setPlaying(false);
        }

        // A curtain at 13 never rises further, whatever the timers say.
        if(this.curtainLevel != MAX_LEVEL) {
            if(this.lastTarget == this.curtainLevel) {
                if(((int)(now - this.lastTime)) > this.longWaitMs) {
                    this.advanceCurtain();
                }
            } else if(this.lastTarget == this.curtainLevel - 1) {
                if(((int)(now - this.lastTime)) > this.shortWaitMs) {
                    this.advanceCurtain();
                }
            } else {
                // Larger gaps shorten the wait, floored at 0. For example, short 3000, step 300,
                // level 5 and lastTarget 0 give a penalty of (5-0-1)*300=1200 and a wait of 1800
                // ms, so the curtain rises faster the further it is above the last push.
                penalty = (this.curtainLevel - this.lastTarget - 1) * this.stepWaitMs;
                int wait = this.shortWaitMs >= penalty ? this.shortWaitMs - penalty : 0;
                if(now >= this.lastTime + wait) {
                    this.advanceCurtain();
                }
            }
        }

        if(this.phase == STATE_ACTIVE) {
            if(this.finished) {
                // From charic frame 3 on, the offset grows toward twice the drop distance. For
                // example, a drop from 13 to 0 with 13 frames at index 8 gives 13*20*5*2/10=260
                // pixels.
                if(this.charicAnimation.getCurrentIndex() >= 3) {
                    this.pushOffset = MathUtil.max((this.curtainLevel - this.targetLevel) * 20 * (this.charicAnimation.getCurrentIndex() - 3) * 2 / (this.charicAnimation.getFrameCount() - 3), 0);
                }

                // When the charic animation ends, the target is committed and the push state is
                // cleared.
                if(this.charicAnimation.update() == 0) {
                    this.curtainLevel = this.targetLevel;
                    this.phase = STATE_IDLE;
                    this.charicAnimation.setPlaying(false);
                    this.pushOffset = 0;
                } else if(this.charicAnimation.getCurrentIndex() == 3 && !this.windAnimation.isPlaying()) {
                    this.windAnimation.start(false);
                }

                if(this.windAnimation.isPlaying() && this.windAnimation.update() == 0) {
                    this.windAnimation.setPlaying(false);
                }
            } else if(this.windAnimation.update() == 0) {
                // When the wind animation ends, the drop is committed.
                this.curtainLevel = this.targetLevel;
                this.phase = STATE_IDLE;
                this.windAnimation.setPlaying(false);
                this.pushOffset = 0;
            } else if(this.windAnimation.getCurrentIndex() <= this.windAnimation.getFrameCount() / 2) {
                // During the first half of the wind frames, the offset climbs linearly to the full
                // drop distance. For example, 13 to 12 with 20 frames at index 10 gives
                // 1*20*10*2/20=20 pixels, and it then holds until the commit.
                this.pushOffset = (this.curtainLevel - this.targetLevel) * 20 * this.windAnimation.getCurrentIndex() * 2 / this.windAnimation.getFrameCount();
            }

            // Checked after the commit above, so the frame that brings the curtain to 0 tries a
            // cookie drop at a fixed point.
            if(this.curtainLevel <= 0) {
                this.tryDropCookie(new Point2(120, 130));
            }
        }

        return 0;
    }

    void draw(int x, int y) {
        this.drawCurtain(x, y);
    }

    void drawButtons(int x, int y) {
        // animFrame cycles 0..20; below 10 the first button images show, otherwise the second.
        ++this.animFrame;
        if(this.animFrame > 20) {
            this.animFrame = 0;
        }

        if(this.animFrame < 10) {
            Bytes.graphics.drawImage(this.curtainButtonImages[0], x + 20, y + 40, 0);
            Bytes.graphics.drawImage(this.paperButtonImages[0], x + 45, y + 40, 0);
        } else if(10 <= this.animFrame && this.animFrame <= 20) {
            Bytes.graphics.drawImage(this.curtainButtonImages[1], x + 20, y + 40, 0);
            Bytes.graphics.drawImage(this.paperButtonImages[1], x + 45, y + 40, 0);
        }

        Bytes.graphics.drawImage(this.clearImage, x + 17, y + 48, 0);
        // The number image is ten equal cells side by side; the first cell is drawn.
        int digitWidth = this.numberImage.getWidth() / 10;
        Bytes.graphics.drawRegion(this.numberImage, 0 * digitWidth, 0, digitWidth, this.numberImage.getHeight(), 0, x + 53, y + 45, 0);
    }

    void drawCurtain(int x, int y) {
        // At level 0 nothing is drawn, including the frame and any animations.
        if(this.curtainLevel <= 0) {
            return;
        }

        // Limits drawing to the area from y=50 down, so a raised curtain is cut off at the top.
        Bytes.graphics.setClip(0, 50, 240, 310);
        ClipHelper.moveClip(new Rect());
        int offsetX = 0;
        int offsetY = 0;
        int srcX = 0;
        ++this.animFrame;
        if(this.animFrame >= 20) {
            this.animFrame = 0;
        }

        int transform;
        // Transform 2 is Sprite.TRANS_MIRROR, so the curtain flips horizontally for the second
        // half of each animFrame cycle.
        if(this.animFrame <= 10) {
            transform = 0;
        } else {
            transform = 2;
        }

        // The open image is used only when the curtain is at 13 and idle; during a push from 13
        // the half image is drawn.
        if(this.curtainLevel == MAX_LEVEL && this.phase == STATE_IDLE) {
            Bytes.graphics.drawRegion(this.curtainOpenImage, 0, 0, this.curtainOpenImage.getWidth(), this.curtainOpenImage.getHeight(), transform, x + offsetX, offsetY + y, 0);
        } else if(this.curtainLevel > 0) {
            // Shifts up 20 pixels per missing level plus the push offset. For example, level 10
            // with pushOffset 0 draws 60 pixels up.
            offsetY = offsetY - (MAX_LEVEL - this.curtainLevel) * 20 - this.pushOffset;
            Bytes.graphics.drawRegion(this.curtainHalfImage, srcX, 0, this.curtainHalfImage.getWidth(), this.curtainHalfImage.getHeight(), transform, x + offsetX, offsetY + y, 0);
        }

        Bytes.graphics.drawImage(this.curtainFrameImage, x + 0, y + 0, 0);
        Bytes.graphics.drawImage(this.curtainEdgeImage, x + 0 + this.curtainFrameImage.getWidth(), y + 0, 0);
        // The button prompt shows only while the curtain is full.
        if(this.curtainLevel == MAX_LEVEL) {
            this.drawButtons(CLEAR_X, CLEAR_Y);
        }

        // With finished set, the wind plays at the four corners given by LEFT/RIGHT_X and
        // TOP/BOTTOM_Y; otherwise it plays once at WIND_X, WIND_Y.
        if(this.windAnimation.isPlaying()) {
            if(this.finished) {
                this.windAnimation.drawAt(x + LEFT_X, y + TOP_Y);
                this.windAnimation.drawAt(x + LEFT_X, y + BOTTOM_Y);
                this.windAnimation.drawAt(x + RIGHT_X, y + TOP_Y);
                this.windAnimation.drawAt(x + RIGHT_X, y + BOTTOM_Y);
            } else {
                this.windAnimation.drawAt(x + WIND_X, y + WIND_Y);
            }
        }

        if(this.finished && this.charicAnimation.isPlaying()) {
            this.charicAnimation.drawAt(x + CHARIC_X, y + CHARIC_Y);
        }
    }
}
