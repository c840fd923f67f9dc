/*
 * Shows a timed logo animation with music, then hands control to the next screen. The constructor
 * loads eight images from "/logo/" and creates one MIDI player. Each render call paints one frame
 * through paint, which counts ticks and picks a phase. Ticks 1 to 19 show three digit images, 20
 * to 39 cycle three glow images, and 40 to 59 show another digit layout. From tick 60 the music
 * stops, GameController switches screens and the images are dropped. Key and update handlers do
 * nothing, so input cannot cut the sequence short.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class LogoScreen extends BaseScreen {
    Image backgroundImage; // 背景图片
    Image[] numberImages; // logo数字
    Image[] comboImages; // 光芒
    Image[] spareImages = new Image[2];
    int frame0 = 0; // 光芒0帧数号
    int frame1 = 1; // 光芒1帧数号
    int frame2 = 2; // 光芒2帧数号
    int tickCount; // 这个画面创建以后帧数
    int centerX = 120; // 屏幕中线。
    int centerY = 160; // logo绘图坐标
    /**
     * Static, so it is created once and reused by later instances until stopMusic closes and
     * clears it.
     */
    static Player musicPlayer; // 歌曲播放器

    public LogoScreen() {
        System.out.println("实例化 CMainViewSKT。。。。。");
        // Image loading runs before the player is created. A failed load leaves fields null or
        // partly filled, and the exception is ignored.
        loadImages();
        createMusicPlayer();
    }

    public void loadImages() {
        try {
            // 读图
            backgroundImage = loadImage("bg");

            // 数字图 下标0~4
            numberImages = new Image[5];
            for (int i = 0; i < numberImages.length; i++) {
                // File names are index numbers: the digits are 0.png to 4.png, and the glows below
                // are 5.png to 7.png.
                numberImages[i] = loadImage("" + i);
            }

            // 光芒 下标5~7
            comboImages = new Image[3];
            for (int i = 0; i < comboImages.length; i++) {
                comboImages[i] = loadImage("" + (i + 5));
            }
        } catch (Exception localException) {
        }
        // Resets the tick counter, so the phases in paint start again from the first one.
        tickCount = 0;
    }

    int update(int x, int y) {
        return 0;
    }

    // 绘制logo画面
    int render(int x, int y) {
        // Draws onto the Graphics held in Bytes.graphics. Each call counts as one tick of the
        // sequence.
        paint(Bytes.graphics);
        return 0;
    }

    int handleKeyPress(Tally2 keyEvent) {
        return 0;
    }

    int handleKeyRelease(Tally2 keyEvent) {
        return 0;
    }

    public void paint(Graphics graphics) {
        tickCount++;
        // Anchor 3 is Graphics.HCENTER | Graphics.VCENTER, so each image is centred on the given
        // point.
        graphics.drawImage(backgroundImage, centerX, centerY, 3);

        if (tickCount < 20) {
            // Music starts only on tick 1, so it is not restarted every frame. A volume of 0 or
            // less stops any playing music instead.
            if (tickCount == 1)
                // 第一帧开始播放音乐
                playMusic(Settings2.getVolume());

            graphics.drawImage(numberImages[0], centerX - numberImages[0].getWidth() - 2, centerY + 12, 3);
            graphics.drawImage(numberImages[1], centerX + 2, centerY + 12, 3);
            graphics.drawImage(numberImages[2], centerX + numberImages[2].getWidth() + 6, centerY + 12, 3);
        } else if (tickCount < 40) {
            graphics.drawImage(comboImages[frame0], centerX - comboImages[0].getWidth() - 2, centerY + 12, 3);
            graphics.drawImage(comboImages[frame1], centerX + 2, centerY + 12, 3);
            graphics.drawImage(comboImages[frame2], centerX + comboImages[0].getWidth() + 6,
                    centerY + 12, 3);

            // Each index advances by one per frame, mod 3. Because they start at 0, 1 and 2, the
            // three positions always show different glows. Tick 20 shows 0, 1, 2 and tick 21 shows
            // 1, 2, 0.
            frame0 = (frame0 + 1) % 3;
            if (frame0 == 0)
                frame0 = 0;
            frame1 = (frame1 + 1) % 3;
            if (frame1 == 0)
                frame1 = 0;
            frame2 = (frame2 + 1) % 3;
            if (frame2 == 0)
                frame2 = 0;
        } else if (tickCount < 60) {
            graphics.drawImage(numberImages[3], centerX - numberImages[3].getWidth() - 20, centerY + 12, 3);
            graphics.drawImage(numberImages[0], centerX + 2, centerY + 12, 3);
            graphics.drawImage(numberImages[4], centerX + numberImages[4].getWidth() + 25, centerY + 12, 3);
        } else if (tickCount >= 60) {
            // 音乐停止
            stopMusic();
            // 切换画面
            GameController.changeScreen(1, 0, 0, 0, true);
            // 释放logo画面用的图片数据
            releaseImages();
        }
    }

    // 读logo路径的图
    public Image loadImage(String fileName) {
        try {
            // A missing file prints a message and yields null, so callers receive null images.
            return Image.createImage("/logo/" + fileName + ".png");
        } catch (Exception e) {
            System.out.println("load_Image:" + fileName + " don't exist!");
        }
        return null;
    }

    public void releaseImages() {
        backgroundImage = null;
        numberImages = null;
        comboImages = null;
    }

    public static void stopMusic() {
        try {
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.close();
                // Clearing the reference lets createMusicPlayer build a fresh player for the next
                // LogoScreen.
                musicPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createMusicPlayer() {
        try {
            // Reuses the existing player if one is still open from an earlier instance.
            if (musicPlayer == null) {
                musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound/g.mid"), "audio/midi");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void playMusic(int b) {
        if (b > 0) {
            try {
                if (musicPlayer != null) {
                    musicPlayer.prefetch();
                    VolumeControl c = (VolumeControl) ((Controllable) musicPlayer).getControl("VolumeControl");
                    // The level is fixed at 75 whatever b is; b only decides between playing and
                    // stopping. A loop count of 1 plays the tune once.
                    c.setLevel(75);
                    musicPlayer.setLoopCount(1);
                    musicPlayer.start();
                }
            } catch (MediaException e) {
            }
        } else {
            stopMusic();
        }
    }

}
