/*
 * Shows a logo screen: a black fill, the /sjm/3.png image at (25, 15), and two images from /logo/
 * drawn near the bottom inside a clip. Pressing key -7 or -6 sets the volume to 0 or 1
 * respectively and switches to screen 17. Releasing -6 switches to screen 3. Each of these key
 * paths drops the images through release.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * 品牌Logo展示界面 CMainViewLogo。
 */
public class LogoScreen3 extends BaseScreen {

	/** Logo 图片 */
	Image logoImage = null;

	static boolean logoPlayed;

	static boolean exitRequested;

	/** 底部的两张图像 */
	Image[] letterImages = new Image[2];

	/** 底部图像水平基准坐标 */
	int centerX = 0;
	int centerY = 0;

	boolean[] letterVisible = new boolean[2];

	/**
	 * CMainViewLogo 构造器：加载Logo图片
	 */
	public LogoScreen3() {
		System.out.println("实例化 CMainViewLogo。。。。。");
		loadBackground();
		loadLetters();
		// With centerX at 240, render's extra -120 puts each bottom image's centre at x = 120.
		centerX = 240;
		centerY = 320;
	}

	/* ---- 抽象方法实现 ---- */

	int update(int g, int state) {
		return 0;
	}

	/**
	 * 主绘制：渲染Logo及底部图像
	 */
	int render(int g, int a) {
		// 绘制全黑背景
		Bytes.graphics.setColor(0x000000);
		Bytes.graphics.fillRect(0, 0, Bytes.screenWidth, Bytes.screenHeight);
		// 绘制Logo图（绘制坐标：x=25, y=15）
		Bytes.drawImage(logoImage, 25, 15);

		// 底部图像
		Bytes.graphics.setClip(0, 220, 240, 100);
		// The y positions count up from Bytes.screenHeight, while the clip is fixed at y 220 to
		// 320.
		Bytes.drawImage(letterImages[0], centerX-letterImages[0].getWidth()/2-120, Bytes.screenHeight-55);
		
		Bytes.drawImage(letterImages[1], centerX-letterImages[1].getWidth()/2-120, Bytes.screenHeight-100);
		return 0;
	}

	@Override
	int handleKeyPress(Tally2 key) {
		switch (key.value) {
		case -7:
            // Both key codes lead to the same screen; only -6 also sets logoPlayed.
            Settings2.setVolume(0);
			GameController.changeScreen(17, 0, 0, 0, true);
			exitRequested = false;
			release();
			break;
		case -6:
		    Settings2.setVolume(1);
			GameController.changeScreen(17, 0, 0, 0, true);
			logoPlayed = true;
			exitRequested = false;
			release();
			break;
		default:
			break;
		}
		return 0;
	}

	int handlePointerUp(IntTriple touch) {
		return tapSoftKey(touch);
	}

	@Override
	int handleKeyRelease(Tally2 key) {
		// On release, -7 only drops the images, while -6 also switches to screen 3.
		switch (key.value) {
		case -7:
	        exitRequested = false;
	        release();
	        break;
		case -6:
			GameController.changeScreen(3, 0, 0, 0, true);
			logoPlayed = true;
			exitRequested = false;
			release();
			break;
		default:
			break;
		}
		return 0;
	}
	/**
	 * 从JAR包中加载Logo图片（PNG格式）
	 * 
	 * @param fileName 图片文件名（不含扩展名），图片位于 /logo/ 目录下
	 * @return 加载的Image对象，失败返回null
	 */
	public Image loadLogoImage(String fileName) {
		try {
			// Builds the path /logo/<name>.png; any exception gives null.
			return Image.createImage("/logo/" + fileName + ".png");
		} catch (Exception e) {
			System.out.println("load_Image:" + fileName + " don't exist!");
			return null;
		}
	}

	void onHide() {
	}

	/*==================== 背景/字 加载与释放 ====================*/
	/**
	 * 延迟加载Logo图片（/sjm/3.png）
	 */
	public void loadBackground() {
		if (logoImage == null) {
			try {
				logoImage = Image.createImage("/sjm/3.png");
			} catch (IOException ioe) {
				// 图片加载失败，静默处理
			}
		}
	}

	/**
	 * 在屏幕底部100px高的条带内绘制两张底部图像
	 */
	public void drawLetters() {
		// 设置裁剪区域为屏幕底部100px高的条带
		Bytes.graphics.setClip(0, Bytes.screenHeight - 100,
				Bytes.screenWidth, 100);

		Bytes.drawImageAnchored(letterImages[0], centerX - letterImages[0].getWidth() / 2,
				Bytes.screenWidth- 55, 0);
		Bytes.drawImageAnchored(letterImages[1], centerX - letterImages[1].getWidth() / 2,
				Bytes.screenWidth- 100, 0);
	}

	/**
	 * 加载底部图像（/logo/s0、/logo/s1）
	 */
	public void loadLetters() {
		try {
			for (int i = 0; i < 2; i++) {
				letterImages[i] = loadLogoImage("s" + i);
			}
		} catch (Exception e) {
			// 图像加载异常，静默处理
		}
	}

	/**
	 * 释放Logo界面所有图像资源
	 */
	public void release() {
		// After this call letterImages is null, so render must not run on this instance again.
		logoImage = null;
		letterImages = null;
	}
}
