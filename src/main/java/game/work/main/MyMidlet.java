/*
 * Main activity: it lays a full-screen layout around the game's surface view, checks connectivity
 * to choose the connection mode, opens the game channels, and then drives the SDK through numbered
 * messages to a MessageHandler. onCreate posts 0 to initialize the SDK, and each login result
 * posts 1 to log in again. The static instance lets other classes reach it, for example showDialog
 * for input dialogs and sendLoginRequest for restarting GameCore's primary channel with a login
 * packet. Every key press is forwarded to GameScreen and consumed.
 */
package game.work.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import app.map.TileCache;
import app.net.ByteValue;
import app.net.IntValue;
import app.net.NetStats;
import app.net.PacketWriter;
import app.net.PrefsHelper;
import app.net.StringParam;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.PaymentInfo;
import game.work.skill.PlayerActor;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.UiManager;

public class MyMidlet extends Activity {
	
	/**
	 * Guards initSdk so the SDK is set up once per process, and makes login2 do nothing until that
	 * has happened.
	 */
	private static boolean sdkInitialized = false;
	public static MyMidlet instance;
	public boolean enabled=true;
	public AbsoluteLayout layout=null;
	private final int stateIdle=0;
	public final int stateLoading=1;
	public final int stateLogin=2;
	public final int stateMain=3;
	public final int stateGame=4;
	public final int stateExit=5;
	boolean floatButtonShown=false;
	public boolean active=true;
	public int lastKey=0;
	public String orderId="";
	static Thread loginThread;
	public static String extraText="";
	/**
	 * Built with the activity, so a dialog request posted from any thread is handled on the thread
	 * that constructed the activity.
	 */
	Handler handler=new DialogHandler(this);
	
	public 	MyMidlet() {
		instance=this;
	}
	
	/**
	 * Puts the arguments under the keys DialogHandler reads and posts code 1. instance must
	 * already be set, which the constructor does.
	 */
	public static void showDialog(String title,String staticText,String edit,int count,int keyboard,boolean isShowbutton){
		Message msg = new Message();
	    msg.what = 1;
	    Bundle bundle = new Bundle();
	    bundle.putInt("charcont", count);// 最大字数
	    bundle.putInt("untype", keyboard);// 输入法类型
	    bundle.putString("title", title);// 标题
	    bundle.putString("staticText", staticText);
	    bundle.putString("edit", edit);// 初始文字
	    bundle.putBoolean("isShowButton", isShowbutton);
	    msg.setData(bundle);
	    instance.handler.sendMessage(msg);
	}

	// Resets the connection and sends login packet 1077.
	static void sendLoginRequest(String account, String token, boolean flag) {
		GameCore gameCore = GameCore.getInstance();
		// Resets the channel, counters and state so the session starts over; the URL is rebuilt
		// from GameCore.plain, which onCreate sets to true on WiFi.
		gameCore.primaryChannel.release();
		gameCore.primaryChannel.clearQueue();
		gameCore.connected = false;
		gameCore.primaryChannel.url = GameCore.buildUrl(GameCore.plain);
		NetStats.sendCount = 0;
		NetStats.receiveCount = 0;
		GameCore.state = 1;
		PacketWriter writer = new PacketWriter();
		writer.startPacket(1077);
		writer.writeShortValue(2000);
		writer.writeByteValue(53);
		writer.writeByteValue(0);
		writer.writeString(account);
		writer.writeString(token);
		writer.writeShortValue(GameConstants.channelId);
		writer.writeByteValue(flag ? 1 : 0);
		gameCore.sendPrimary(writer.toBytes());
		gameCore.primaryChannel.start();
	}

	public static boolean needLogin=false;

	static boolean loginPending=false;
	public static Object sdkLock;
	 
	private MessageHandler messageHandler;
	
	public static void queueZero(){
		Integer topZero= new Integer(0);
		GameScreen.getInstance().tasks.addElement(topZero);
	}
	
	/**
	 * Channel 197 sends packet 1520 with zero and empty fields; every other channel opens UI panel
	 * 420 instead.
	 */
	public static void purchase() {
		if (GameConstants.channelId==197) {
			PacketHelper.sendPacket(1520,
					new ByteValue((byte)0),
					new IntValue(0),
					new ByteValue((byte)0),
					new StringParam(""),
					new StringParam(""),
					new IntValue(0));
		}
		else {
			UiManager.getInstance().getPanel(420);
		}
	}
	
	 
	/**
	 * Opens a page that depends on the channel (a fixed page for channels 0 and 61, otherwise
	 * siteUrl when it is set), stops the game thread, finishes the activity, and ends the process
	 * with System.exit.
	 */
	public final void exitGame(){
		if (GameConstants.channelId==0 ||GameConstants.channelId==61) {
			MyMidlet.instance.openUrl("http://zt.d.cn/a091111_netgame_forum_promotion/index.pih?fid=7172&cid=327");
		}
		else {
			if (GameConstants.siteUrl!=null) {
				MyMidlet.instance.openUrl(GameConstants.siteUrl);
			}
		}
		GameScreen.stopThread();
		
		finish();// 退出
		System.exit(0);
	}
	
	/** 控制游戏react键盘事件. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back event (repeat count 0) becomes an immediate down and up of keyCodes[0];
		// repeated Back events go through as the raw Back code.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			GameScreen.getInstance().onKeyDown(GameConstants.keyCodes[0]);
			GameScreen.getInstance().onKeyUp(GameConstants.keyCodes[0]);
		}
		else {
			GameScreen.getInstance().onKeyDown(keyCode);
		}
		// Returning true consumes every key, so Back never reaches the default handling that would
		// finish the activity.
		return true;
	}

	/** 控制游戏react键盘事件. */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		GameScreen.getInstance().onKeyUp(keyCode);
		return true;
	}
	
	public final void sendMessage(int code,Bundle loginbundl){
		// The handler is created lazily and binds to the looper of the thread that makes the first
		// call; onCreate calls this on the UI thread.
		if (this.messageHandler == null) {
			messageHandler=new MessageHandler(this);
		}
		Message m = messageHandler.obtainMessage();
		m.what=code;
		m.setData(loginbundl);
		m.sendToTarget();
	}
	
	public final void startPayment(Bundle data){
		
		// The order id from the bundle is stored on the activity and sent as the payment's custom
		// info, together with the player's type id, name and level.
		this.orderId =data.getString("order");
		PaymentInfo info = new PaymentInfo();
	    info.setAllowContinuousPay(true); 
	    info.setCustomInfo(MyMidlet.instance.orderId);
	    info.setRoleId(String.valueOf(PlayerActor.getInstance().getTypeId()));                // 设置角色ID
	    info.setRoleName(PlayerActor.getInstance().getText());   // 设置角色名称
	    info.setGrade(String.valueOf(PlayerActor.getInstance().getLevel()));                         // 设置游戏等级
	    try {
			UCGameSDK.defaultSDK().pay(MyMidlet.instance.getApplicationContext(), info, new UcPaymentCallback(this));
		} catch (UCCallbackListenerNullException e) {
		}
	}
	
	public final void openUrl(String url){
		 // Null or empty URLs are ignored. Any other URL is opened with an ACTION_VIEW intent,
		 // which throws if no app can handle it.
		 if (url!=null&&!url.equals("")) {
			 Uri uri = Uri.parse(url);
	    	 Intent it = new Intent(Intent.ACTION_VIEW, uri);
	    	 this.startActivity(it);
		}
	}
	
	public String url;
	
	public final void exitWithUrl(){
		if (this.url!=null) {
			MyMidlet.instance.openUrl(url);
		}
		
		MyMidlet.instance.exitGame();
	}
	
	/**
	 * desc must be non-null, and an empty string skips the text panel. Posting 1 runs login2 on
	 * the handler, and code 4 is posted only when the floating button is shown.
	 */
	public final void onLoginResult(String desc){
		loginPending = false;
	    sendMessage(1, null);
		if (floatButtonShown) {
			sendMessage(4, null);
		}
		if(desc.length() > 0)
			UiManager.getInstance().createTextPanel(desc);
	}
	
	public final void login2(){
		if (!sdkInitialized) {
			return;
		}
		System.out.println("OpenLogin！！");
	    MyMidlet.loginPending = false;
		GameScreen.getInstance().showSplash = true;
		MyMidlet.needLogin=false;
		// The SDK login starts only while loginThread is null; the flags above are reset either
		// way.
		if(MyMidlet.loginThread == null) {
			try {
				UCGameSDK.defaultSDK().login(MyMidlet.this,
	    		new UcInitCallback(this),new UcGameLogin(this),"游戏官方帐号");
			} catch (UCCallbackListenerNullException e) {
				e.printStackTrace();
			}
		}
	}

	public final void initSdk(){
		if (!sdkInitialized) {
			sdkInitialized = true;
			sdkLock=new Object();
			GameParamInfo gpi = new GameParamInfo();

	        gpi.setCpId(519);
	        gpi.setGameId(41635);
	        gpi.setServerId(1096);
	        gpi.setFeatureSwitch(new FeatureSwitch(true, false));
	        try {
				UCGameSDK.defaultSDK().setOrientation(UCOrientation.PORTRAIT);
				UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_WIDGET);
				// Initialization results arrive at UcLoginCallback. A listener-null exception is
				// swallowed, and sdkInitialized stays true.
				UCGameSDK.defaultSDK().initSDK(this.getApplicationContext(),
						UCLogLevel.DEBUG,
				        false, gpi, new UcLoginCallback(this));
			} catch (UCCallbackListenerNullException e) {
			}
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		TileCache.loadIndex();
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// hide title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dm = new DisplayMetrics();
		final Resources resources = getApplicationContext().getResources();
		dm = resources.getDisplayMetrics();
		int screenWidth  = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		 layout = new AbsoluteLayout(this);
		
		// The layout covers the full display in pixels from the origin. GameScreen is its first
		// child, so views added later are drawn above it.
		AbsoluteLayout.LayoutParams buttonLayout = new AbsoluteLayout.LayoutParams(0,0,screenWidth, screenHeight);

		
		layout.setLayoutParams(buttonLayout);
		GameScreen surfaceview=GameScreen.getOrCreate(this);
		layout.addView(surfaceview);
		setContentView(layout);	
		//check if connected to Internet.
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// With no active or available network, only the alert is shown: GameCore.plain keeps its
		// current value, and the channels are still opened below.
		if(netInfo == null || !netInfo.isAvailable())
		{
			// 对话框
			DialogClickListener clickListener = new DialogClickListener(this);
		    AlertDialog.Builder alert = new AlertDialog.Builder(instance);
		    
		    alert.setIcon(android.R.drawable.ic_dialog_alert)
		    		.setTitle("错误")
					.setMessage("无法连接网络，请检查后再进入游戏。")
					.setPositiveButton("Yes", clickListener)
					.create().show();
					
			alert.show();
		}
		else 
		{
			boolean isWiFi = false;
			// Mobile data counts as WiFi when its extra info is null or equals internet ignoring
			// case. For example, Internet lowercases to internet and sets isWiFi, while any other
			// name leaves it false, as do other connection types.
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
			{
				isWiFi = true;
			} else if(netInfo.getType() == ConnectivityManager.TYPE_MOBILE) 
			{
				String mobileInfo = netInfo.getExtraInfo();
				if (mobileInfo!=null && !mobileInfo.toLowerCase().equals("internet"))
				{
					isWiFi = false;
				} else	isWiFi = true;
			}
			
			if (isWiFi) {
				GameCore.plain = true;
				// The WiFi choice is also saved under KEY_CONNECT_TYPE as 1; nothing is saved
				// otherwise.
				PrefsHelper.saveValue("KEY_CONNECT_TYPE", "1");
			}
		}			
		
		GameCore gameCore=GameCore.getInstance();
		gameCore.openChannels();
		
		instance=this;
		// Posting 0 runs initSdk through the message handler after the channels have been opened.
		sendMessage(0, null);
		
    }
}
