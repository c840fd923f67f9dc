/*
 * Lets the player browse skins laid out as a row of boxes, preview the highlighted one, and either
 * apply it if it is enabled or hand it to screen 21 if it is not. The constructor sizes the
 * per-skin arrays from SkinManager's count, enables skins, then loads images, and init then
 * restores the highlighted index from the saved result for this screen. Keys and taps move the
 * static selectedIndex with wraparound and switch the HUD middle slot between 3 and 4. update
 * advances time- and tick-driven counters (title frame, bob offset, blink), which render reads to
 * animate the title, the locked-skin icons, the selector, the text and the character's mouth.
 */
import javax.microedition.lcdui.Image;


class SkinSelectScreen extends BaseScreen {

  static final int menuOriginX = 0;
  static final int menuOriginY = 0;
  TextWrapper[] skins;
  LinkedNodeList boxList, skinList;
  Image menuBottom, menuText, waitingIcon, checkMark, packListText, objIcon,
          characterImage, characterMouth,
          activeSkinBox, idleSkinBox, skinBoxSelector;
  Image titleFrame0, titleFrame1, titleFrame2;
  HudPanel menu;
  Image[] boxImages, skinImages;
  /**
   * Static, so its value is shared across instances and is what getResult reports. render uses it
   * to index boxImages, skinImages and SkinCatalog.skins, so it must stay in [0, skin count).
   */
  static int selectedIndex;
  static final int menuTextX = 12;
  static final int menuTextY = 55;
  static final int skinBoxStartX = 13;
  static final int skinBoxY = 92;
  static final int skinBoxSpacing = 22;
  static final int skinBoxOffsetY = 2;
  static final int selectorOffsetY = -12;
  static int tickCounter;
  static boolean bobUp;
  static boolean blinkOn;
  static int bobOffset;
  /**
   * Tint colour packed from RGB (0, 76, 143); loadImages passes it to loadTintedImage for every
   * skin box.
   */
  static final int highlightColor = ColorBits.packRgb888(0, 76, 143);
  static final int previewOffsetX = 0;
  static final int activeSkinBoxY = 119;
  static final int activeSkinBoxX = 0;
  static final int previewY = 124;
  static final int objIconX = 8;
  static final int objIconY = 183;
  static final int labelX = 18;
  static final int spareY = 200;
  static final int spareX = 180;
  static final int listStartX = 13;
  static final int characterX = 167;
  static final int characterY = 226;
  static final int mouthX = 196;
  static final int mouthY = 260;
  static final int mouthOffset = 4;
  static int titleFrame;
  static boolean pulseOn;
  static long lastFrameTime;
  static long lastPulseTime;


  int getResult() {
    return selectedIndex;
  }

  SkinSelectScreen() {
    selectedIndex = 0;
    bobUp = true;
    blinkOn = false;
    bobOffset = 0;
    boxList = new LinkedNodeList();
    skinList = new LinkedNodeList();
    skins = new TextWrapper[SkinManager.getSkinCount()];
    for (int i = 0; i < SkinManager.getSkinCount(); i++) {
      skins[i] = new TextWrapper();
    }

    // Skin 0 is enabled every time this screen is constructed.
    SkinManager.getSkin(0).enabled = true;

    // With the unlock flag set, skins 0 to 4 are enabled, which requires SkinManager to hold at
    // least five skins.
    if (Bytes.unlockAll == true) {
      for (int i = 0; i < 5; i++) {
        SkinManager.getSkin(i).enabled = true;
      }
    }

    loadImages();
  }

  void releaseResources() {
    titleFrame0 = null;
    titleFrame2 = null;
    titleFrame1 = null;
    menu = null;
    boxList = null;
    skinList = null;
    // The release loops use the same skin count that sized the arrays in the constructor and
    // loadImages, so the count must not change while the screen is alive.
    for (int i = 0; i < SkinManager.getSkinCount(); i++) {
      skins[i] = null;
    }
    skins = null;
    for (int i = 0; i < SkinManager.getSkinCount(); i++) {
      boxImages[i] = null;
      skinImages[i] = null;
    }
    boxImages = null;
    skinImages = null;
    menuBottom = null;
    menuText = null;
    waitingIcon = null;
    packListText = null;
    objIcon = null;
    characterImage = null;
    characterMouth = null;
    activeSkinBox = null;
    idleSkinBox = null;
    skinBoxSelector = null;

    skins = null;
  }

  void loadImages() {
    menuBottom = Bytes.loadImage("Menu__2_5_Btm.png");
    // The starting slot layout {1, 3, 0} is the one the key handlers use for a skin that is not
    // enabled.
    menu = new HudPanel(new int[]{
              1, 3, 0
            }, menuBottom, true);

    // The three title frames are drawn in turn by render according to titleFrame % 3.
    titleFrame0 = Bytes.loadImage("Menu_Title.png");
    titleFrame2 = Bytes.loadImage("Menu_Title1.png");
    titleFrame1 = Bytes.loadImage("Menu_Title0.png");

    menuText = Bytes.loadImage("Menu_Text_04.png");
    checkMark = Bytes.loadImage("Check_3_2.png");
    waitingIcon = Bytes.loadImage("WaitingRoom_Obj_01.png");
    skinImages = new Image[SkinManager.getSkinCount()];
    boxImages = new Image[SkinManager.getSkinCount()];
    for (int i = 0; i < SkinManager.getSkinCount(); i++) {
      // Each skin gets its own copy of the box image, tinted with highlightColor by that skin's
      // level. It is appended to boxList in skin order, so list position matches skin index.
      boxImages[i] = Bytes.loadTintedImage("Menu_Skin_Box.png", highlightColor, SkinManager.getSkin(i).level);
      boxList.appendImage(boxImages[i]);

      // The preview image path is read from the skin's note field.
      skinImages[i] = Bytes.loadImage(SkinManager.getSkin(i).note);
      skinList.appendImage(skinImages[i]);

    }
    activeSkinBox = Bytes.loadImage("Menu_Skin_Box_2.png");
    idleSkinBox = Bytes.loadImage("Menu_Skin_Box_2.png");


    packListText = Bytes.loadImage("Packlist_Text_2.png");
    objIcon = Bytes.loadImage("Obj_07.png");
    characterImage = Bytes.loadImage("Character_nor.png");
    characterMouth = Bytes.loadImage("Character_Nor_Mouth.png");

    skinBoxSelector = Bytes.loadImage("Menu_Skin_Box_3.png");

  }

  void init() {
    // Overwrites the 0 set in the constructor with the result saved for this screen id.
    selectedIndex = GameController.getSavedResult(BaseScreen.screenId);
  }

  /**
   * An enabled skin becomes the selected skin, is saved, and its name is shown in a confirmation
   * message. A skin whose index field equals 8 only gets a refusal message. Any other skin is set
   * as current in SkinManager before switching to screen 21.
   */
  static void selectSkin() {
    GameCanvas.playMusic(8, false);

    if (SkinManager.getSkin(selectedIndex).enabled == true) {

      SkinManager.setSelectedSkin(selectedIndex);

      SkinManager.saveSkinsStatic();

      String str = "";
      str = SkinManager.getSelectedSkinData().name;
      str = "已经使用" + str + "布景了";
      GameController.showMessage(str, 0, 0);
    } else {
      if (SkinManager.getSkin(selectedIndex).index == 8) {
        GameController.showMessage("不能购买此布景", 0, 0);
      } else {
        SkinManager.setCurrentSkin(selectedIndex);
        GameController.changeScreen(21, 0, 0, 0, true);
      }
    }
  }




  int handleKeyPress(Tally2 key) {
    switch (key.value) {
      case -7:
        {
          if (Bytes.proVersion && Bytes.proUnlocked) {

            GameController.changeScreen(5,
                    0, 0, 0, true);
          } else {

            GameController.changeScreen(3,
                    0, 0, 0, true);
          }
        }
        break;

      case -5:
      case 53:
        selectSkin();
        break;

      case -4:
      case 54:
        {
          // Adding the count before the modulo keeps the result non-negative. With 6 skins, index
          // 5 goes to 6, then 12, then 0.
          selectedIndex++;
          selectedIndex += SkinManager.getSkinCount();
          selectedIndex %= SkinManager.getSkinCount();

          GameCanvas.playMusic(9, false);

          // an owned skin shows a different middle soft key
          int[] slots = new int[3];
          if (!SkinManager.getSkin(selectedIndex).enabled) {
            slots[0] = 1;
            slots[1] = 3;
            slots[2] = 0;
          } else {
            slots[0] = 1;
            slots[1] = 4;
            slots[2] = 0;
          }
          menu.setSlots(slots);
        }
        break;

      case -3:
      case 52:
        {
          // With 6 skins, index 0 goes to -1, then 5, then stays 5. A plain modulo of -1 would
          // give -1.
          selectedIndex--;
          selectedIndex += SkinManager.getSkinCount();
          selectedIndex %= SkinManager.getSkinCount();

          GameCanvas.playMusic(9, false);

          int[] slots = new int[3];
          if (!SkinManager.getSkin(selectedIndex).enabled) {
            slots[0] = 1;
            slots[1] = 3;
            slots[2] = 0;
          } else {
            slots[0] = 1;
            slots[1] = 4;
            slots[2] = 0;
          }
          menu.setSlots(slots);
        }
        break;

      default:
        break;
    }
    return 0;
  }


  int handlePointerDown(IntTriple touch) {
    return 0;
  }


  int handlePointerUp(IntTriple touch) {

    Point2 point = new Point2();
    point.x = touch.a;
    point.y = touch.b;
    // All boxes are hit-tested with box 0's size, since every box comes from the same image. Box i
    // spans x from 13 + 22·i at y 92; for example, box 2 starts at x 57.
    int boxWidth = boxImages[0].getWidth();
    int height = boxImages[0].getHeight();
    for (int i = 0; i < SkinManager.getSkinCount(); i++) {
      Rect rect = new Rect(skinBoxStartX + (i * skinBoxSpacing), skinBoxY, skinBoxStartX + (i * skinBoxSpacing) + boxWidth, skinBoxY + height);
      if (rect.contains(point)) {
        // The first tap on a box only highlights it, and a second tap on the same box applies it
        // through selectSkin.
        if (selectedIndex == i) {
          selectSkin();
        } else {
          selectedIndex = i;

          GameCanvas.playMusic(9, false);
          menu.setSlots(new int[]{1, SkinManager.getSkin(i).enabled ? 4 : 3, 0});
        }
        // Returning here keeps a tap on a box from also reaching the HUD slots.
        return 0;

      }
    }


    // Slot 1 applies the highlighted skin. Slot 2 leaves to screen 5 when both pro flags are set,
    // otherwise to screen 3.
    switch (menu.slotFromTouch(touch)) {
      case 1: {
        selectSkin();
      }

      break;
      case 2: {
        if (Bytes.proVersion && Bytes.proUnlocked) {
          GameController.changeScreen(5,
                  0, 0, 0, true);
        } else {
          GameController.changeScreen(3,
                  0, 0, 0, true);
        }
      }
      break;
      default:
        break;
    }
    return 0;
  }



  int update(int x, int y) {
    final long frameDelay = 200;
    final long period = 1000;

    long t = System.currentTimeMillis();
    long currentPeriodTime = System.currentTimeMillis();
    // The title frame advances at most once per 200 ms, however often update is called.
    if ((t - lastFrameTime) >= frameDelay) {
      lastFrameTime = t;
      titleFrame++;
    }
    if ((currentPeriodTime - lastPulseTime) >= period) {
      lastPulseTime = currentPeriodTime;
      pulseOn = !pulseOn;
    }

    // every fifth tick: move the bobbing icon and toggle the blink
    tickCounter++;
    if (tickCounter > 4) {
      tickCounter = 0;

      // bobOffset runs 0, -1, -2, -3, flips direction below -2, then climbs -2, -1, 0 and flips
      // back. It moves once every 5 calls, so one full bob takes 30 calls. blinkOn toggles on the
      // same 5-call beat.
      if (bobUp == true) {
        bobOffset--;

        if (bobOffset < -2) {
          bobUp = false;
        }
      } else {
        bobOffset++;

        if (bobOffset == 0) {
          bobUp = true;
        }
      }

      blinkOn = !blinkOn;
    }


    // The HUD is refreshed before the base class update runs.
    menu.refresh();


    super.update(x, y);
    return 0;
  }




  int render(int x, int y) {

    if (titleFrame % 3 == 0) {
      Bytes.drawImage(titleFrame0, MenuScreen.title1X, MenuScreen.title1Y);
    }
    if (titleFrame % 3 == 1) {
      Bytes.drawImage(titleFrame1, MenuScreen.title1X, MenuScreen.title1Y);
    }
    if (titleFrame % 3 == 2) {
      Bytes.drawImage(titleFrame2, MenuScreen.title1X, MenuScreen.title1Y);
    }
    menu.drawHud(menuOriginX, menuOriginY);
    int gap = skinBoxSpacing;
    for (int i = 0; i < SkinManager.getSkinCount(); i++) {
      // Boxes are drawn 2 px below skinBoxY, the y used for hit-testing.
      Bytes.drawImage(boxImages[i], skinBoxStartX + (i * gap), skinBoxY + skinBoxOffsetY);
      // Skins that are not enabled get the waiting icon. On the highlighted one, the icon drops 2
      // px while blinkOn is set.
      if (!SkinManager.getSkin(i).enabled) {
        if (blinkOn == true && i == selectedIndex) {
          Bytes.drawImage(waitingIcon, skinBoxStartX + (i * gap) + 3, skinBoxY + skinBoxOffsetY + 2);
        } else {
          Bytes.drawImage(waitingIcon, skinBoxStartX + (i * gap) + 3, skinBoxY + skinBoxOffsetY);
        }
      }
    }
    // The check mark follows the highlighted index, while the selector below follows the applied
    // skin from SkinManager.getSelectedSkin.
    Bytes.drawImage(checkMark, skinBoxStartX + (selectedIndex * gap) - 4, skinBoxY);


    Bytes.drawImage(menuText, menuTextX, menuTextY);
    if (blinkOn == true) {
      // The selector's y is 92 + 2 - 12 - 1 = 81 while blinking and 80 otherwise, so it shifts 1
      // px on each blink.
      Bytes.drawImage(skinBoxSelector, skinBoxStartX + 2 + (SkinManager.getSelectedSkin() * gap), skinBoxY + skinBoxOffsetY + selectorOffsetY - 1);
    } else {
      Bytes.drawImage(skinBoxSelector, skinBoxStartX + 2 + (SkinManager.getSelectedSkin() * gap), skinBoxY + skinBoxOffsetY + selectorOffsetY - 2);
    }

    if (blinkOn == true) {
      Bytes.drawImage(activeSkinBox, activeSkinBoxX, activeSkinBoxY);
    } else {
      Bytes.drawImage(idleSkinBox, activeSkinBoxX, activeSkinBoxY);
    }

    // The preview is drawn with its full width and one pixel less than its height.
    Bytes.drawImage(skinImages[selectedIndex], 0 + previewOffsetX, previewY,
            skinImages[selectedIndex].getWidth(), skinImages[selectedIndex].getHeight() - 1);

    Bytes.drawImage(objIcon, objIconX, objIconY + bobOffset - 1);

    // SkinCatalog.skins is indexed by the highlighted skin, so it needs at least as many entries
    // as SkinManager has skins.
    String name = SkinCatalog.skins[selectedIndex].title;
    String desc = SkinCatalog.skins[selectedIndex].description;
    // At rest the name sits at y 197 and the description at y 216. Both move with bobOffset, down
    // to 3 px higher.
    Bytes.drawText(name, labelX, 213 + bobOffset - 16, 17, 10, 0, 6, 0);
    Bytes.drawText(desc, labelX, 213 + bobOffset + 3, 18, 9, 0, 6, 0);

    Bytes.drawImage(characterImage, characterX, characterY);
    // The mouth overlay appears only while blinkOn is set, toggling every 5 update calls.
    if (blinkOn == true) {
      Bytes.drawImage(characterMouth, mouthX, mouthY);
    }


    return 0;

  }

}
