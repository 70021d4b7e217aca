/*
 * Shows a splash built from five images, loaded from the first resource directory when first
 * needed and kept in fields. Four quarter images are positioned to meet at the screen centre, and
 * a title image is placed above that centre. The dialog callbacks either end the game or send
 * message 1 to the midlet.
 */
package pmsj.work.ui2;

import cn.uc.gamesdk.UCGameSDK;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.work.main.GameScreen;
import game.work.main.MyMidlet;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.ResourceLoader;
import pmsj.work.ui.CtrlContainer;

public final class SplashScreen extends CtrlContainer {

	// logo drawn as four quarters around the screen centre, title above
	@Override
	public final void paint(Graphics graphics, int x, int y) {
		// Each image is read only while its field is null, so later paints reuse it.
		if (textBuffer == null)
			textBuffer = new StringBuffer();
		if (imgTopLeft == null) {
			textBuffer.setLength(0);
			textBuffer.append(GameConstants.resourceDirs[0]);
			textBuffer.append("6060000.png");
			imgTopLeft = ResourceLoader.loadImage(textBuffer.toString());
		}
		
			// This offset puts the image's right and bottom edges at the centre: on a 240x320
			// screen with a 100x80 image it is (20,80). Bottom-left reuses this x, and top-right
			// reuses this y.
			int sLeft = (GameScreen.screenWidth >> 1)
					- imgTopLeft.a.getWidth();
		
			int sTop = (GameScreen.screenHeight >> 1)
					- imgTopLeft.a.getHeight();
		
		graphics.a(imgTopLeft, sLeft, sTop);
		if (imgTopRight == null) {
			textBuffer.setLength(0);
			textBuffer.append(GameConstants.resourceDirs[0]);
			textBuffer.append("6070000.png");
			imgTopRight = ResourceLoader.loadImage(textBuffer.toString());
		}
		graphics.a(imgTopRight, GameScreen.screenWidth >> 1, sTop);
		if (imgBottomLeft == null) {
			textBuffer.setLength(0);
			textBuffer.append(GameConstants.resourceDirs[0]);
			textBuffer.append("6080000.png");
			imgBottomLeft = ResourceLoader.loadImage(textBuffer.toString());
		}
		graphics.a(imgBottomLeft, sLeft, GameScreen.screenHeight >> 1);
		if (imgBottomRight == null) {
			textBuffer.setLength(0);
			textBuffer.append(GameConstants.resourceDirs[0]);
			textBuffer.append("6090000.png");
			imgBottomRight = ResourceLoader.loadImage(textBuffer.toString());
		}
		graphics.a(imgBottomRight, GameScreen.screenWidth >> 1, GameScreen.screenHeight >> 1);
		if (imgTitle == null){
			textBuffer.setLength(0);
			textBuffer.append(GameConstants.resourceDirs[0]);
			textBuffer.append("6050000.png");
			imgTitle = ResourceLoader.loadImage(textBuffer.toString());
		}
		// The title is centred horizontally, with its bottom edge on the screen's middle row.
		sLeft = (GameScreen.screenWidth >> 1) - imgTitle.a.getWidth() / 2;
		sTop = (GameScreen.screenHeight >> 1) - imgTitle.a.getHeight();
		graphics.a(imgTitle, sLeft, sTop);
	}

	@Override
	protected final void onInit() {
		
	}
	
	private Image imgTopLeft;
	private Image imgTopRight;
	private Image imgBottomLeft;
	private Image imgBottomRight;
	private Image imgTitle;
	private StringBuffer textBuffer;

	public SplashScreen() {
		textBuffer = new StringBuffer();
	}
	
	@Override
	public final void onDialogResult(int key) {
		// Only a key equal to the midlet's lastKey exits, closing the UC SDK first and then the
		// game.
		if (key == MyMidlet.instance.lastKey){
			UCGameSDK.defaultSDK().exitSDK();
			MyMidlet.instance.exitGame();
		}
	}

	@Override
	public final void onDialogCancel(int code) {
		MyMidlet midlet = MyMidlet.instance;
		// Cancel always sends message 1 with no payload.
		midlet.sendMessage(1, null);
	}
}
