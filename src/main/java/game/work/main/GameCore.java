/*
 * Holds the client's network session and global state in one lazily created singleton.
 * openChannels builds two socket connections that report back here as their MessageListener.
 * readData splits incoming data into per-packet streams in pendingPackets, and drainPending later
 * hands them to ServerPacketHandler in arrival order. returnToLogin releases both channels and
 * resets the shared registries. Static helpers keep a bit-flag word and run a frame-counted splash
 * sequence that drawFallback cancels.
 */
package game.work.main;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.map.TileCache;
import app.map.TileMap;
import app.net.HttpPoster;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.MessageListener;
import pmsj.work.tables.ResourceLoader;
import game.work.skill.ItemBook;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.TeamManager;
import pmsj.work.ui.UiManager;
import pmsj.work.ui2.MainMenuScreen;

public final class GameCore implements MessageListener {
	public static Image logo;
	/**
	 * Created on first getInstance call and reused after that; returnToLogin resets its fields but
	 * keeps the object.
	 */
	private static GameCore instance;
	/**
	 * When true, readData queues each received stream whole; when false, it expects a count byte
	 * followed by length-prefixed packets.
	 */
	public static boolean plain = true;
	public static Image frames[];
	public boolean connected;
	public static byte state = 0;
	/**
	 * Set by sendHandshake so that packet 1074 goes out at most once.
	 */
	public static boolean sentHandshake = false;
	public static boolean loaded = false;
	public app.net.Timeout messageQueue;
	public ServerPacketHandler sessionTask;
	public app.net.BaseConnection primaryChannel;
	public app.net.BaseConnection secondaryChannel;
	public long lastTime;
	public static int timeoutMs = 90000;

	/** 待处理的数据包列表 */
	public Vector pendingPackets;
	/**
	 * Single-bit masks meant for hasFlag, setFlag and clearFlag on the flags word.
	 */
	public static int bit2 = 2;
	public static int bit4 = 4;
	public static int bit8 = 8;
	public static int bit16 = 16;
	public static int bit32 = 32;
	public static int bit64 = 64;
	public static int bit128 = 128;
	public static int flags = 0;
	public static boolean paused = false;

	/** 开场动画是否启用 */
	public static boolean splashEnabled = true;
	
	/** 开场动画帧计数 */
	public static int splashFrame = -10;
	
	/** 动画网格每格宽度（logo宽度/3） */
	public static int frameWidth = -1;
	
	/** 动画网格每格高度（logo高度/3） */
	public static int frameHeight = -1;
	
	/** logo图片绘制X坐标 */
	public static int logoX = -1;
	
	/** logo图片绘制Y坐标 */
	public static int logoY = -1;
	
	/** 字体高度 */
	public static int textHeight = -1;
	
	/** 第一行文字绘制X坐标 */
	public static int textX1 = -1;
	
	/** 动画文字绘制Y坐标 */
	public static int textY = -1;
	
	/** 第二行文字绘制X坐标 */
	public static int textX2 = -1;

	/**
	 * Both channels start as null, so sendPrimary and sendSecondary do nothing until openChannels
	 * runs.
	 */
	private GameCore() {
		this.primaryChannel = null;
		this.secondaryChannel = null;
		this.messageQueue = new app.net.Timeout();
		this.pendingPackets = new Vector();
	};

	/**
	 * Failures are printed and swallowed, so callers never see a send error.
	 */
	public final void sendPrimary(byte[] paramArray) {
		if (this.primaryChannel != null){
			try {
				this.primaryChannel.send(paramArray);
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	}

	/**
	 * Unlike sendPrimary, a failure here is dropped without any output.
	 */
	public final void sendSecondary(byte[] paramArray) {
		if (this.secondaryChannel != null){
			try {
				this.secondaryChannel.send(paramArray);

			} catch (Exception localException) {
			}
		}
	}

	public final boolean openChannels() {
		this.primaryChannel = new app.net.SocketConnection();
		this.primaryChannel.setListener((MessageListener) this);
		this.secondaryChannel = new app.net.SocketConnection();
		this.secondaryChannel.setListener((MessageListener) this);
		// The handler is built after both channels, and closeChannels clears it together with
		// them.
		this.sessionTask = new ServerPacketHandler(this);
		return true;
	}

	public final void closeChannels() {
		if (this.primaryChannel != null) {
			this.primaryChannel.clearQueue();
			this.primaryChannel.release();
		}
		if (this.secondaryChannel != null) {
			this.secondaryChannel.clearQueue();
			this.secondaryChannel.release();
			// Only the secondary channel has its kind reset to 0 after release.
			this.secondaryChannel.kind = 0;
		}
		this.primaryChannel = null;
		this.secondaryChannel = null;
		this.sessionTask = null;
	}

	@Override
	public final void onError(String paramString) {
		System.out.print("通信接收消息异常,异常错误: " + paramString + "\n");
	}

	@Override
	public final void onNotice(String paramString, int paramInt) {
	}

	@Override
	public final void readData(DataInputStream paramDataInput) throws IOException{

		// Framed mode: the first byte gives the packet count, and each packet starts with a
		// big-endian 16-bit length that includes those two length bytes. For example, bytes 0x00
		// 0x0A mean 10 in total, so 8 payload bytes are read.
		if (!GameCore.plain) {
			int i = paramDataInput.read();
			for (int j = 0; j < i; j++) {
				int k = paramDataInput.read();
				int l = paramDataInput.read();
				// read() returns -1 at end of stream, so a negative OR of the two bytes means the
				// header was cut off.
				if ((k | l) < 0) {
					throw new IOException("unexpected end of packet stream");
				}
				int size = ((k << 8) | l) - 2;
				if (size < 0) {
					throw new IOException("invalid packet length: " + (size + 2));
				}
				byte[] arrayB = new byte[size];
				HttpPoster.readFully(paramDataInput, arrayB);
				// 可能存在多个封包，逐个拆分
				DataInputStream packet = HttpPoster.toDataStream(arrayB);
				this.pendingPackets.addElement(packet);
			}
		} else {
			this.pendingPackets.addElement(paramDataInput);
		}
		// Restarts the timer only if it is already running, so any incoming data pushes back its
		// expiry.
		if (this.messageQueue.isRunning()) {
			this.messageQueue.restart();
		}
	}
	
	@Override
	public final void onErrorCode(int paramInt){
		switch (paramInt) {
		// Code 405 gets its own message, saying the account signed in elsewhere; any other code
		// shows a generic message that includes the number.
		case 405:
			returnToLogin("您的账号再其他地方登录了。");
			break;
		
		default:
			returnToLogin("错误，请重新登录！代码" + paramInt);
		}
	}

	/**
	 * 取得服务器地址
	 */
	public static String buildUrl(boolean paramBoolean) {
		String str = System.getProperty("pmsj.server", GameConstants.serverHost);
		return paramBoolean ? ResourceLoader.decodeHost(str) : "http://" + str;
	}

	public static GameCore getInstance() {
		if (GameCore.instance == null) {
			GameCore.instance = new GameCore();
		}
		return GameCore.instance;
	}

	/**
	 * 发送加好友请求
	 */
	public static void addFriend(int paramInt, String paramString) {
		// The request is sent only when both the id and the name differ from the current player's
		// own; otherwise a refusal panel is shown.
		if ((paramInt != PlayerActor.getInstance().getTypeId())
				&& (!paramString.equals(PlayerActor.getInstance().getText()))) {
			PacketHelper.sendPacket(1019, new app.net.ByteValue((byte) 10),
					new app.net.IntValue(paramInt), new app.net.StringParam(paramString));
		} else {
			UiManager.getInstance().createTextPanel("您不可以加自己为好友");
		}
	}

	public static void drawSplash(final Graphics paramGraphics) {
		// Once the counter reaches 200, or after drawFallback has disabled the splash, every call
		// just paints the background colour.
		if ((splashFrame >= 200) || !splashEnabled) {
			drawFallback(paramGraphics);
			return;
		}

		try {
			// 初始化开场动画资源：矩阵参数和位图淡入数组
			if (logo == null) {
				paramGraphics.a(Font.a(1, 16));
				String tempresPath = GameConstants.resourceDirs[0] + "company.png";
				// logo 图片不加载，直接转入回退绘制
				logo = null;
				if (logo == null) {
					drawFallback(paramGraphics);
					return;
				}

				frameWidth = logo.a.getWidth() / 3;	// 每格宽度
				frameHeight = logo.a.getHeight() / 3;	// 每格高度
				logoX = GameScreen.screenWidth - logo.a.getWidth();// logo绘制在屏幕右侧
				logoY = GameScreen.screenHeight - logo.a.getHeight() - 20; 

				frames = new Image[10];
				for (int k = 0; k < frames.length; k++) {					
					frames[k] = TileCache.createSolidImage(frameWidth, frameHeight,
							k + 1, 0);									
				}
				
				textHeight = paramGraphics.b().e();
				textX1 = (GameScreen.screenWidth >> 1) - (paramGraphics.b().a("") >> 1);
				textY = (GameScreen.screenHeight >> 1) - (logo.a.getHeight() >> 1) - 20 + logo.a.getHeight() + 5;
				textX2 = (GameScreen.screenWidth >> 1) - (paramGraphics.b().a("示例工作室") >> 1);
			}
			// Timeline per call: counter values below 0 clear the screen to colour 0, 0 to 64 show
			// the logo grid, 66 to 129 reveal text, 130 to 169 fade a full-screen grid in, and 170
			// to 199 fade it out.
			splashFrame++;
			if (splashFrame<0){
				paramGraphics.a(0);
				paramGraphics.c(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			} 
			
			// 显示 logo，并用位图逐格覆盖
			else if(splashFrame>=0 && splashFrame <65) {
				paramGraphics.a(logo, logoX, logoY);
				
				// Each k covers cell 8-k of a 3x3 grid, with column (8-k)%3 and row (8-k)/3.
				// Example at frame 30, k=4: 30/6=5 is at most 5, pickFrame=9-10+8=7,
				// b=(9-7)*5/3=3, giving frames[4].
				for (int k = 0; k < 9; k++) {												
					if (splashFrame / 6 <= 9 - k) {
						int pickFrame = 9 - splashFrame / 3 + (8 - k) * 2;
						if (pickFrame < 0)
							pickFrame = 0;
						if (pickFrame > 9)
							pickFrame = 9;
				
						if (pickFrame == 9) {
							pickFrame = 9;
						} else {
							int b = (9 - pickFrame) * 5 / 3;
							pickFrame -= b;
						}
						
						paramGraphics.a(frames[pickFrame], logoX
								+ (8 - k) % 3 * frameWidth, logoY
								+ (8 - k) / 3 * frameHeight);
					}
				}		
			} else if (splashFrame==65) {
				// 此帧不绘制
			}
			
			// 显示第一行文字
			else if (splashFrame>=66 && splashFrame <95){
				paramGraphics.a();
				
				String str = "";											
				int index = (splashFrame - 66) / 2;
				if (index > str.length())
					index = str.length();
				
				paramGraphics.a(str.substring(0, index), textX1, textY, 0);	
			} 
			
			// 显示第二行文字
			else if (splashFrame>=95&& splashFrame <130){
				paramGraphics.a();
				String str = "示例工作室";
				// One more character appears every 3 frames, so the five-character line is
				// complete at frame 110.
				int index = (splashFrame - 95) / 3;
				if (index > str.length())
					index = str.length();

				paramGraphics.a(str.substring(0, index), textX2, textY, 0);
			} 
			
			// 全屏网格渐显
			else if (splashFrame >= 130 && splashFrame < 170) {
				// Integer division keeps the index between 0 and 2 over frames 130 to 169.
				int whitePercent1 = (splashFrame - 130) / 14;
				if (whitePercent1 > 9)
					whitePercent1 = 9;
				
				for (int x = 0; x < GameScreen.screenWidth; x += frameWidth) {
					for (int y = 0; y < GameScreen.screenHeight; y += frameHeight) {
						paramGraphics.a(frames[whitePercent1], x, y);
					}
				}			
			} 
			// 全屏网格渐隐
			else if (splashFrame >= 170 && splashFrame < 200) {
				// Counts down from 9 by one every 2 frames and reaches 0 at frame 188; the clamp
				// holds it there until 199.
				int whitePercent2 = 9 - (splashFrame - 170) / 2;
				if (whitePercent2 < 0)
					whitePercent2 = 0;

				for (int x = 0; x < GameScreen.screenWidth; x += frameWidth) {
					for (int y = 0; y < GameScreen.screenHeight; y += frameHeight) {
						paramGraphics.a(frames[whitePercent2], x, y);
					}
				}
			}
			else {
				for (int x = 0; x < GameScreen.screenWidth; x += frameWidth) {
					for (int y = 0; y < GameScreen.screenHeight; y += frameHeight) {
						paramGraphics.a(frames[0], x, y);
					}
				}
			}
			Thread.sleep(0);					
		} catch (InterruptedException localInterruptedException) {
		}
	}

	/** 返回登陆界面 */
	public static void returnToLogin(String paramString) {
		// Teardown order: save the player's slot, show loading, release both channels, clear the
		// UI and game registries, stop the timer, then drop cached map data.
		paused = false;

		if (PlayerActor.getInstance() != null) {
			SavedSettings.saveSlot(PlayerActor.getInstance().getTypeId());
		}

		GameScreen.beginLoading(false, false);

		GameCore core = getInstance();
		
		// 关闭连接
		if (core.primaryChannel != null) {
			core.primaryChannel.clearQueue();
			core.primaryChannel.release();
		}
		if ( core.secondaryChannel != null) {
			core.secondaryChannel.clearQueue();
			core.secondaryChannel.release();
		}
		// Clearing the thread references comes after release so that both channels have already
		// been shut down.
		if (core.primaryChannel != null && core.primaryChannel.thread != null) {
			core.primaryChannel.thread = null;
		}
		if (core.secondaryChannel != null && core.secondaryChannel.thread != null) {
			core.secondaryChannel.thread = null;
		}
		
		loaded = false;
		
		// 清理处理
		UiManager.getInstance().clearAll();
		MyMidlet.instance.onLoginResult(paramString);
		PetRegistry.reset(true);
		ChatManager.reset();
		TeamManager.resetTeam();
		ItemBook.clearAll();
		game.work.skill.TileMap.reset();
		game.work.skill.TileMap.resetFlags();
		AutoBattleState.reset();
		
		// Passing null only resets and disables the splash state, without drawing anything.
		drawFallback(null);
		core = getInstance();
		core.connected = false;
		core.sessionTask = null;
		core.messageQueue.stop();
		TileCache.fallbackCache.clear();
		// Walks as many keys as the map table held at the start and removes only the maps that
		// report isEmpty.
		for (int i = TileMap.largeMaps.size(), j = 0; j < i; j++) {
			TileMap map = (TileMap) TileMap.largeMaps.nextKey();
			if (!map.isEmpty())
				continue;
			TileMap.largeMaps.remove(map.getMapId());
		}
	}

	public static void drawFallback(Graphics g) {
		// Resets the counter and releases the splash images, and disables the splash so that
		// drawSplash falls straight through to this method afterwards.
		splashFrame = -10;
		frames = null;
		logo = null;
		splashEnabled = false;
		if (g != null) {
			g.a(GameConstants.colorBackground);
		}
	}

	public static boolean hasFlag(int paramInt) {
		return (flags & paramInt) != 0;
	}

	public static void setFlag(int paramInt) {
		flags |= paramInt;
	}

	public static void clearFlag(int paramInt) {
		// XOR with 0xFFFFFFFF is a bitwise NOT, so only the given bits are cleared. Example:
		// flags=6, clearFlag(4) gives 6 & ~4 = 2.
		flags &= (paramInt ^ 0xFFFFFFFF);
	}

	/**
	 * 确保面板 310 已创建，再显示主菜单底部
	 */
	public static void loadPetState() {

		// Panel 310 is created through getPanel only when findByCode cannot find it, so autoLogin
		// always runs with that panel present.
		MainMenuScreen temp = (MainMenuScreen)UiManager.getInstance().findByCode(310);
		
		if (temp == null) {
			UiManager.getInstance().getPanel(310);
		}
		
		MainMenuScreen.autoLogin();
	}

	/** 依次处理待处理的数据包，有数据包时返回 true */
	public final boolean drainPending() {
		boolean handled;
		try {
			if (this.pendingPackets.size() <= 0) {
				handled = false;
			} else {
				// Each stream is taken off the head before it is handled and closed afterwards.
				// Any exception stops the drain, and the remaining packets stay queued for the
				// next call.
				while (this.pendingPackets.size() != 0) {
					if (this.pendingPackets.elementAt(0) != null) {
						DataInputStream packet = (DataInputStream) this.pendingPackets.elementAt(0);
						this.pendingPackets.removeElementAt(0);
						ServerPacketHandler.handle(packet);
						packet.close();
					}
				}
				handled = true;
			}
		} catch (Exception localException) {
			localException.printStackTrace();
			handled = false;
		}
		return handled;
	}

	/** 满足条件时只发送一次 1074 封包 */
	public final void sendHandshake() {
		// Needs an active pet, no earlier send and bit 2 of the server flags; the flags value
		// itself is the payload, sent on the secondary channel.
		if (PetRegistry.activePet != null && !sentHandshake && (HttpPoster.serverFlags.intValue() & 2) != 0) {
			sentHandshake = true;
			app.net.PacketWriter writer = new app.net.PacketWriter();
			writer.startPacket(1074);
			writer.writeValue(HttpPoster.serverFlags);
			sendSecondary(writer.toBytes());
		}
	}

}
