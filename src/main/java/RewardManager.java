/*
 * Runs the reward boxes and popups of a play screen. spawnBox adds an animated closed box at a
 * point, and a tap or hit inside it rolls a reward kind. Each frame, updateRewards ages every box
 * and popup while drawRewards paints the boxes. Boxes live in the rewards list as PackSlot entries
 * whose kind picks both their update and their draw routine, and a slot leaves the list once its
 * routine sets its animation to null. Popups are ClickTarget rectangles near the board's hint
 * point that shrink in over a few frames. setGame must be called before any hit or reward, since
 * those call into the game screen.
 */
import javax.microedition.lcdui.Image;

class RewardManager
{
    GameScreen2 game;
    Rect controller;
    LinkedNodeList rewards;
    LinkedNodeList popups;
    /**
     * Entry i is the chance of reward kind i+1; for example, kind 4 has 25 of the first five
     * entries' 75.
     */
    static int[] REWARD_WEIGHTS = new int[]{3, 7, 15, 25, 25, 15, 10};
    Image boxImage;
    Image bonusImage;
    Image bonus1Image;
    Image bonus2Image;
    Image timeupImage;
    Image whereImage;
    Image whereObjImage;
    Image secImage;
    Point2[] slots;
    /**
     * Screen position of the box that drawBoxActive drew last; checkBoxHit tests a 45 by 42 area
     * from here, for every unopened slot alike.
     */
    static int hitX;
    static int hitY;
    static final int TYPE_SCORE=0;
    static final int TYPE_BOX_ONE=1;
    static final int TYPE_BOX_TWO=2;
    static final int TYPE_BOX_THREE=3;
    static final int TYPE_TIMEUP=4;
    static final int TYPE_BONUS_TIME=5;
    final static int ICON_OFFSET_Y=-17;
    final static int ICON_OFFSET_X=-2;
    final static int BOX_WIDTH=36;
    final static int BOX_GAP=5;
    final static int TEXT_OFFSET_X=-3;
    final static int TEXT_OFFSET_Y=-7;
    static final int TIMER_OFFSET_Y=-34;
    static final int TIMER_OFFSET_X=-3;
    static final int MAX_BOX_AGE=160;
    static final int BOX_SPEED=10;
    static final int MAX_AGE_SHORT=10;
    static final int FADE_FRAMES=8;
    static final int SPLASH_FRAMES=8;
    static final int POP_FRAMES=10;
    static final int SLOT_SIZE=80;
    static final int SLOT_SIZE_Y=80;
    static final int LAYOUT_STEP=3;
    static final int LAYOUT_GAP=2;
    static final int LAYOUT_OFFSET=2;
    static final int HIT_MARGIN=9;
    static final int HIT_SPACING=9;
    static final int BONUS_POINTS=10000;
    static final int BONUS_TIMEOUT=5;
    static final int BONUS_DELAY=5;

    void setGame(GameScreen2 game)
    {
        this.game=game;
        return;
    }

    /**
     * Both lists start empty and the images load here, so a manager can draw as soon as it is
     * built.
     */
    RewardManager()
    {
        rewards=new LinkedNodeList();
        popups=new LinkedNodeList();
        slots=new Point2[3];
        loadImages();
        return;
    }

    /**
     * Empties both lists and drops the images; spawnBox calls loadImages again, so a later box
     * still has its pictures.
     */
    void release()
    {
        clearAll();
        boxImage=null;
        bonusImage=null;
        bonus1Image=null;
        bonus2Image=null;
        timeupImage=null;
        whereImage=null;
        whereObjImage=null;
        secImage=null;
        return;
    }

    void loadImages()
    {
        boxImage=Bytes.loadImage("Bluebox_02.png");
        bonusImage=Bytes.loadImage("Bluebox_Bonus.png");
        bonus1Image=Bytes.loadImage("Bluebox_Bonus_1.png");
        bonus2Image=Bytes.loadImage("Bluebox_Bonus_2.png");
        timeupImage=Bytes.loadImage("Bluebox_Timeup.png");
        whereImage=Bytes.loadImage("Bluebox_Where.png");
        whereObjImage=Bytes.loadImage("Bluebox_Where_Obj.png");
        secImage=Bytes.loadImage("Number_1_Sec.png");
        return;
    }

    /**
     * Only an event whose value is -5 runs a hit test, at the pointer cursor's current position,
     * and 1 means a box opened; any other event yields 0.
     */
    int onEvent(Tally2 event)
    {
        switch(event.value)
        {
            case -5:
                Point2 point=new Point2();
                return checkBoxHit(game.getPointerCursor().getPosition(point));
            default:
                return 0;
        }
    }

    /**
     * Hit-tests the point given by the triple's first two fields and returns what checkBoxHit
     * returns.
     */
    int checkHit(IntTriple hit)
    {
        Point2 point=new Point2();
        point.x=hit.a;
        point.y=hit.b;
        return checkBoxHit(point);
    }

    /**
     * Advances every box and popup by one frame. Kind 4 counts as the hint bonus when the level
     * data flag is 0 and as a timer otherwise; drawRewards and pickReward use the same test, so
     * all three must stay in agreement.
     */
    int updateRewards()
    {
        PackSlot slot=rewards.getFirstPackSlot(null);
        while(slot != null)
        {
            slot.age++;
            switch(slot.kind)
            {
                case 0:
                    updateBoxActive(slot);
                    break;
                case 1:
                case 2:
                case 3:
                    updateBoxFade(slot);
                    break;
                case 4:
                    if(GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][0]==0)
                    {
                        updateBoxBonus(slot);
                        break;
                    }
                    updateBoxTimer(slot);
                    break;
                case 5:
                    updateBoxTimer(slot);
                    break;
                default:
                    break;
            }
            // a box done showing has dropped its animation; an unopened one's release() has emptied the list already
            if(slot.animation == null && rewards.getSize() > 0)
            {
                // The node is read from the cursor before nextPackSlot moves on, so the walk
                // continues past the removed slot.
                GameObject node=rewards.getCursor();
                slot=rewards.nextPackSlot(slot);
                rewards.removeNode(node);
                continue;
            }
            slot=rewards.nextPackSlot(slot);
        }
        ClickTarget popup=popups.getFirstTarget(null);
        // Every popup in this pass is filled in this colour.
        Bytes.graphics.setColor(0xff00ff);
        while(popup != null)
        {
            popup.index++;
            drawPopup(popup);
            // index is raised before drawing, so a popup is drawn at index 1 through 8, which is
            // eight frames, and then removed.
            if(popup.index > 7)
            {
                GameObject node=popups.getCursor();
                popup=popups.nextTarget(popup);
                node.info=null;
                popups.removeNode(node);
                continue;
            }
            popup=popups.nextTarget(popup);
        }
        return 0;
    }

    int drawRewards(int x, int y)
    {
        // Boxes are clipped to the play area below the top 20 pixels.
        Bytes.graphics.setClip(0, 20, 240, 300);
        PackSlot start=new PackSlot();
        PackSlot slot=rewards.getFirstPackSlot(start);
        while(slot != null)
        {
            System.out.println("pReward.nType ========" + slot.kind);
            switch(slot.kind)
            {
                case 0:
                    drawBoxActive(x, y, slot);
                    break;
                case 1:
                case 2:
                case 3:
                    drawBoxSimple(x, y, slot);
                    break;
                case 4:
                    if(GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][0]==0)
                    {
                        drawBonusBox(x, y, slot);
                    }
                    else
                    {
                        drawBoxTimer(x, y, slot);
                    }
                    break;
                case 5:
                    drawBoxTimer(x, y, slot);
                    break;
                default:
            }
            slot=rewards.nextPackSlot(slot);
        }
        return 0;
    }

    /**
     * position is kept, not copied, and is shifted up and left by half the animation's size so the
     * box is centred on the given point.
     */
    void spawnBox(Point2 position)
    {
        loadImages();
        PackSlot slot=new PackSlot();
        slot.age=0;
        slot.kind=0;
        slot.position=position;
        slot.animation=new AnimationPlayer();
        slot.animation.setListener(GameCanvas.playClock);
        slot.animation.parseStream("ani_closed_box.txt");
        slot.animation.start(true);
        slot.position.moveBy(-slot.animation.getWidth() / 2, -slot.animation.getHeight() / 2);
        rewards.appendPackSlot(slot);
        return;
    }

    /**
     * Removes from the front until each list is empty, dropping each box's animation first; it
     * does nothing when rewards was never created.
     */
    void clearAll()
    {
        if(rewards == null)
        {
            return;
        }
        else
        {
            while(rewards.getSize() > 0)
            {
                PackSlot slot=rewards.getPackSlotAt(0, null);
                if(slot != null)
                {
                    slot.animation=null;
                    slot=null;
                }
                rewards.removeAt(0);
            }
            while(popups.getSize() > 0)
            {
                popups.getTargetAt(0, null);
                popups.removeAt(0);
            }
            return;
        }
    }

    void dispose()
    {
        clearAll();
        return;
    }

    /**
     * Turns an opened box into a reward kind and restarts its age. Rolls 0–2 give kind 1, 3–9 kind
     * 2, 10–24 kind 3, 25–49 kind 4 and 50–74 kind 5. For example, roll 12 passes 3 and 10 but not
     * 25, so index is 2 and the kind is 3.
     */
    void pickReward(PackSlot slot)
    {
        // the roll falls in the first five weights (75 in all), those of the five kinds below; the table's last two have no kind
        int roll=Bytes.randomInt(0, 74);
        int threshold=0;
        int index=0;
        // walk the weight table until the roll falls below the running total
        while(true)
        {
            if(index >= 5)
            {
                return;
            }
            threshold=threshold + REWARD_WEIGHTS[index];
            if(roll >= threshold)
            {
                index++;
            }
            else
            {
                break;
            }
        }
        slot.kind=index + 1;
        slot.age=0;
        switch(slot.kind)
        {
            case 1:
            case 2:
            case 3:
                // Kinds 1 to 3 drop cookie 0, 1 or 2, placed 5 pixels right of and 10 pixels above
                // the box.
                game.dropCookie(new Point2(slot.position.x + 5, slot.position.y - 10), slot.kind - 1);
                break;
            case 4:
                // Kind 4 adds time only on levels where it is drawn as a timer; otherwise the hint
                // bonus plays instead.
                if(GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][0]!=0)
                {
                    game.addTime(10000);
                }
                break;
            case 5:
                game.addTime(10000);
                break;
            default:
        }
        return;
    }

    /**
     * Places the popup 15 pixels up and left of the game's hint point, then moves it a further
     * random amount of up to 50 on each axis, so repeated popups scatter.
     */
    void spawnPopup()
    {
        ClickTarget popup=new ClickTarget();
        popup.location=game.hintPoint();
        popup.index=0;
        popup.location.moveBy(-15, -15);
        popup.location.moveBy(-Bytes.randomInt(0, 50), -Bytes.randomInt(0, 50));
        popups.appendTarget(popup);
        return;
    }

    /**
     * Only unopened boxes (kind 0) can be hit, and the point must lie strictly inside the area
     * that starts at hitX and hitY and is 45 wide and 42 high. The first hit opens that box and
     * returns 1; no hit returns 0.
     */
    int checkBoxHit(Point2 point)
    {
        PackSlot slot=rewards.getFirstPackSlot(null);
        while(slot != null)
        {
            switch(slot.kind)
            {
                case 0:
                {
                    Point2 target=point;
                    for(int attempt=0; attempt < 25; attempt++)
                    {
                        if(target.x > hitX && target.x < hitX + 45 && target.y > hitY && target.y < hitY + 42)
                        {
                            pickReward(slot);
                            return 1;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            slot=rewards.nextPackSlot(slot);
        }
        return 0;
    }

    /**
     * An unopened box keeps animating up to age 160; after that the whole manager is released,
     * which clears every box and popup at once.
     */
    void updateBoxActive(PackSlot slot)
    {
        if(slot.animation == null)
        {
            slot.animation=new AnimationPlayer();
        }
        slot.animation.update();
        if(slot.age > 160)
        {
            slot.animation=null;
            release();
        }
        return;
    }

    /**
     * Cookie boxes end after age 8.
     */
    void updateBoxFade(PackSlot slot)
    {
        if(slot.age > 8)
        {
            slot.animation=null;
        }
        return;
    }

    /**
     * The hint bonus spawns its popup at age 3 and ends after age 10.
     */
    void updateBoxBonus(PackSlot slot)
    {
        if(slot.age == 3)
        {
            spawnPopup();
        }
        if(slot.age > 10)
        {
            slot.animation=null;
        }
        return;
    }

    /**
     * Timer boxes end after age 9.
     */
    void updateBoxTimer(PackSlot slot)
    {
        if(slot.age > 9)
        {
            slot.animation=null;
        }
        return;
    }

    /**
     * Applies the same age-9 limit as the timer boxes.
     */
    void updateBoxIdle(PackSlot slot)
    {
        if(slot.age > 9)
        {
            slot.animation=null;
        }
        return;
    }

    /**
     * From index 2 on, the popup is its 80-pixel square. At index 1 the rectangle lies halfway
     * between the 240 by 260 area at the origin and that square: with location.x 100, the left
     * edge is 100*1/2 = 50 and the width is 180 + 60/2 - 50 = 160, so it spans 50 to 210 across.
     */
    void drawPopup(ClickTarget popup)
    {
        if(popup.index >= 2)
        {
            Bytes.graphics.fillRect(popup.location.x, popup.location.y, 80, 80);
        }
        else
        {
            Bytes.graphics.fillRect((popup.location.x * popup.index) / 2, (popup.location.y * popup.index) / 2, (popup.location.x + 80) + ((240 - (popup.location.x + 80)) * (2 - popup.index)) / 2 - (popup.location.x * popup.index) / 2, (popup.location.y + 80) + ((260 - (popup.location.y + 80)) * (2 - popup.index)) / 2 - (popup.location.y * popup.index) / 2);
        }
        return;
    }

    /**
     * Draws the box 2 pixels left of and 4 pixels above its slot position, offset by x and y, and
     * stores that point as the hit origin.
     */
    void drawBoxActive(int x, int y, PackSlot slot)
    {
        if(slot.animation == null)
        {
            return;
        }
        else
        {
            if(slot.age < 10)
            {
                slot.animation.drawAt(x + slot.position.x - 2, y + slot.position.y - 4);
            }
            else if(slot.age > 150)
            {
                slot.animation.drawAt(x + slot.position.x - 2, y + slot.position.y - 4);
            }
            else
            {
                slot.animation.drawAt(x + slot.position.x - 2, y + slot.position.y - 4);
            }
            hitX=x + slot.position.x - 2;
            hitY=y + slot.position.y - 4;
            return;
        }
    }

    /**
     * The closed box picture shows only while age is below 10.
     */
    void drawBoxBase(int x, int y, PackSlot slot)
    {
        if(slot.age < 2)
        {
            Bytes.drawImage(boxImage, x + slot.position.x, y + slot.position.y);
        }
        else if(slot.age < 10)
        {
            Bytes.drawImage(boxImage, x + slot.position.x, y + slot.position.y);
        }
        return;
    }

    void drawBoxSimple(int x, int y, PackSlot slot)
    {
        drawBoxBase(x, y, slot);
        return;
    }

    /**
     * While age is below 14, the where picture rises from the box by 3 pixels every two frames
     * (age 6 lifts it 9). From age 14 to 39, the board scrolls 2 pixels a frame when region.bottom
     * is 5, 6 or 7, and four corner marks frame the hint tile, starting 20 pixels up and left and
     * spaced 65 pixels apart.
     */
    void drawBonusBox(int x, int y, PackSlot slot)
    {
        drawBoxBase(x, y, slot);
        if(slot.age < 14)
        {
            Bytes.drawImage(whereImage, x + slot.position.x, y + slot.position.y + -(slot.age / 2 * 3));
        }
        else if(slot.age < 40)
        {
            if((GameBoard.region.bottom==5) || (GameBoard.region.bottom==7))
            {
                GameBoard.scrollOffset -= 2;
            }
            if(GameBoard.region.bottom==6)
            {
                GameBoard.scrollOffset -= 2;
            }
            int marginX=20;
            int marginY=20;
            int markX=(GameBoard.columns[GameBoard.hintTile].position.x + GameBoard.slots[GameBoard.tiles[GameBoard.hintTile].type][0].hitCenter.x) + GameBoard.slots[GameBoard.tiles[GameBoard.hintTile].type][0].offset.x - marginX;
            int markY=(GameBoard.columns[GameBoard.hintTile].position.y + GameBoard.slots[GameBoard.tiles[GameBoard.hintTile].type][1].hitCenter.y) + GameBoard.slots[GameBoard.tiles[GameBoard.hintTile].type][1].offset.y - marginY;
            if((GameBoard.region.bottom==5) || (GameBoard.region.bottom==7))
            {
                markX += GameBoard.scrollOffset;
            }
            if(GameBoard.region.bottom==6)
            {
                markY += GameBoard.scrollOffset;
            }
            // four mirrored corners around the highlighted spot
            Bytes.drawImage(whereObjImage, markX, markY);
            // Transform 2 mirrors left to right, 1 flips top to bottom and 3 turns the image half
            // a turn, so each copy is the corner that faces its place.
            Bytes.graphics.drawRegion(whereObjImage, 0, 0, whereObjImage.getWidth(), whereObjImage.getHeight(), 2, markX + 65, markY, 0);
            Bytes.graphics.drawRegion(whereObjImage, 0, 0, whereObjImage.getWidth(), whereObjImage.getHeight(), 1, markX, markY + 65, 0);
            Bytes.graphics.drawRegion(whereObjImage, 0, 0, whereObjImage.getWidth(), whereObjImage.getHeight(), 3, markX + 65, markY + 65, 0);
        }
        return;
    }

    /**
     * The time-up label starts 34 pixels above the box and rises one pixel every two frames (age 8
     * lifts it 8); it stops showing at age 16.
     */
    void drawBoxTimer(int x, int y, PackSlot slot)
    {
        drawBoxBase(x, y, slot);
        if(slot.age < 16)
        {
            Bytes.drawImage(timeupImage, x + slot.position.x - 7, y + slot.position.y - 34 - (slot.age / 2 * 2));
        }
        return;
    }

}
