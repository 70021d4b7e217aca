/*
 * Runs the title menu. It draws four background quarters meeting at the screen centre, then the
 * controls, a logo, a footer sprite and a version label. Six buttons send their clicks through
 * onEvent. Start hides the buttons and shows an embedded login panel, and back reverses that or
 * asks to exit. Quick play logs in with credentials saved under KEY_ACCOUNT. The update button
 * restarts the primary channel with a fresh handshake packet. Confirmation windows return codes 0
 * to 3 to onDialogResult, which exits, opens a URL, or both. The connection-type preference
 * KEY_CONNECT_TYPE is saved from the menu and read back into GameCore.plain.
 */
package pmsj.work.ui2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.map.Animation;
import app.net.BaseConnection;
import app.net.CommonUtil;
import app.net.PacketWriter;
import app.net.PrefsHelper;
import game.work.main.GameController;
import game.work.main.GameCore;
import game.work.main.GameScreen;
import game.work.main.MyMidlet;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.ResourceLoader;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.NumberLabel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class MainMenuScreen extends CtrlContainer
{
    /**
     * Created as panel 2 in onInit, added as a child and kept hidden until visibleTop shows it.
     */
    private LoginScreen loginPanel;
    private UiLabel headerLabel;
    private UiLabel registerButton;
    private UiLabel startButton;
    private UiLabel rechargeButton;
    private UiLabel forumButton;
    private UiLabel updateButton;
    private UiLabel exitButton;
    /**
     * The four background images are loaded on the first paint and kept afterwards.
     */
    private Image bgTopLeft;
    private Image bgTopRight;
    private Image bgBottomLeft;
    private Image bgBottomRight;
    private final int headerLabelId = 310009;
    private final int startButtonId = 310010;
    private final int registerButtonId = 310011;
    private final int rechargeButtonId = 310012;
    private final int forumButtonId = 310013;
    private final int updateButtonId = 310015;
    private final int exitButtonId = 310016;
    private Sprite footerLabel;
    private NumberLabel versionLabel;
    private Animation logoImage;
    /**
     * Stored by setAccount and copied into the login panel only by topFocusCtrl.
     */
    private String account;
    private String password;
    private Sprite focusImage;
    private Sprite normalImage;
    private final byte rowHeight;
    /**
     * Reused to build each image path so paint does not allocate a new buffer per image.
     */
    private StringBuffer pathBuffer;
    
    public MainMenuScreen() {
        this.footerLabel = new Sprite(2034020, 0);
        this.versionLabel = new NumberLabel(80, 20, 2030820);
        this.logoImage = Animation.create(80300, false);
        this.account = "";
        this.password = "";
        this.focusImage = new Sprite(2041333, 0);
        this.normalImage = new Sprite(2051633, 0);
        this.rowHeight = 26;
        this.pathBuffer = new StringBuffer();
    }
    
    /**
     * Only the six buttons are toggled; the login panel's visibility is handled by the callers.
     */
    private void setButtonsVisible(final boolean b) {
        this.registerButton.setVisible(b);
        this.startButton.setVisible(b);
        this.rechargeButton.setVisible(b);
        this.forumButton.setVisible(b);
        this.updateButton.setVisible(b);
        this.exitButton.setVisible(b);
    }
    
    public static void autoLogin() {
        // The saved value is split on "|", with element 0 used as the account and element 1 as the
        // password; e.g. "abc|xyz" logs in as "abc" with "xyz".
        final String value = PrefsHelper.readValue("KEY_ACCOUNT");
        if (value != null && value.length() > 0) {
            final String[] split = CommonUtil.split(value, "|");
            // Sets bit4 before logging in; visibleTop clears the same flag when the manual login
            // panel is opened.
            GameCore.setFlag(GameCore.bit4);
            GameController.getInstance();
            GameController.login(null, split[0].toString(), split[1].toString());
        }
        else {
            // With no saved value, control goes back to the login flow with a message.
            GameCore.returnToLogin("\u672a\u4fdd\u5b58\u8d26\u53f7\u5bc6\u7801\u6216\u672a\u767b\u5f55\u6e38\u620f");
        }
    }
    
    private static boolean needsRegistration() {
        // Either key being absent counts as needing registration, which decides both the button
        // label in onInit and the button's action in onEvent.
        return PrefsHelper.readValue("KEY_ACCOUNT") == null || PrefsHelper.readValue("KEY_LOGIN_SERVER") == null;
    }
    
    private void updateVersionLabel() {
        final StringBuffer sb = new StringBuffer();
        // Builds "2.0.00" from fixed digits.
        sb.append(2).append(".").append(0).append(".").append(0).append(0);
        this.versionLabel.setLabel(sb.toString());
        // Placed 2 pixels right of the footer sprite and centred in its height; e.g. a footer 20
        // high and a label 10 high give y = 5.
        this.versionLabel.setPosition(this.footerLabel.getWidth() + 2, (this.footerLabel.getHeight() - this.versionLabel.height) / 2);
    }
    
    private static void loadConnectType() {
        try {
            final String value = PrefsHelper.readValue("KEY_CONNECT_TYPE");
            // Only a non-empty value changes the flag: "1" selects plain and any other text clears
            // it; a missing value or an exception leaves GameCore.plain as it was.
            if (value != null && value.length() > 0) {
                GameCore.plain = value.equals("1");
            }
        }
        catch (Exception ex) {}
    }
    
    public final void setAccount(final String account, final String password) {
        this.account = account;
        this.password = password;
    }
    
    @Override
    protected final void drawTitleBar(final Graphics graphics) {
    }
    
    public final void sendLogin(final String s, final String s2) {
        // Needs onInit to have created loginPanel first.
        this.loginPanel.setCredentials(s, s2);
    }
    
    @Override
    public final void paint(final Graphics graphics, final int n, final int n2) {
        // Recreated here in case the field is null when paint runs.
        if (this.pathBuffer == null) {
            this.pathBuffer = new StringBuffer();
        }
        if (this.bgTopLeft == null)
        {
            this.pathBuffer.setLength(0);
            this.pathBuffer.append(GameConstants.resourceDirs[0]);
            this.pathBuffer.append("6060000.png");
            this.bgTopLeft = ResourceLoader.loadImage(this.pathBuffer.toString());
        }
        // n3 and n4 subtract the top-left image's width and height from the screen centre, so that
        // quarter ends at the centre; the other three start on the centre lines.
        final int n3 = (GameScreen.screenWidth >> 1) - this.bgTopLeft.a.getWidth();
        final int n4 = (GameScreen.screenHeight >> 1) - this.bgTopLeft.a.getHeight();
        graphics.a(this.bgTopLeft, n3, n4);
        if (this.bgTopRight == null) {
            this.pathBuffer.setLength(0);
            this.pathBuffer.append(GameConstants.resourceDirs[0]);
            this.pathBuffer.append("6070000.png");
            this.bgTopRight = ResourceLoader.loadImage(this.pathBuffer.toString());
        }
        graphics.a(this.bgTopRight, GameScreen.screenWidth >> 1, n4);
        if (this.bgBottomLeft == null) {
            this.pathBuffer.setLength(0);
            this.pathBuffer.append(GameConstants.resourceDirs[0]);
            this.pathBuffer.append("6080000.png");
            this.bgBottomLeft = ResourceLoader.loadImage(this.pathBuffer.toString());
        }
        graphics.a(this.bgBottomLeft, n3, GameScreen.screenHeight >> 1);
        if (this.bgBottomRight == null) {
            this.pathBuffer.setLength(0);
            this.pathBuffer.append(GameConstants.resourceDirs[0]);
            this.pathBuffer.append("6090000.png");
            this.bgBottomRight = ResourceLoader.loadImage(this.pathBuffer.toString());
        }
        graphics.a(this.bgBottomRight, GameScreen.screenWidth >> 1, GameScreen.screenHeight >> 1);
        // The controls are drawn after the backgrounds, and the logo, footer and version label are
        // drawn last, on top of them.
        super.paint(graphics, n, n2);
        // The logo waits until onInit has set headerLabel, then is drawn at half the container
        // width and at the header's centre height.
        if (this.logoImage != null && this.headerLabel != null) {
            this.logoImage.drawAndAdvance(this.width / 2, this.headerLabel.getCenterY(), graphics);
        }
        this.footerLabel.draw(graphics, 0, 0);
        this.versionLabel.paint(graphics, -1, -1);
    }
    
    @Override
    protected final void onEvent(final UiComponent uiComponent) {
        switch (uiComponent.groupId) {
            case 310010: {
                this.visibleTop();
                break;
            }
            case 310011: {
                // Without a saved account or server, panel 114 is shown from its top; otherwise
                // the button acts as quick play.
                if (needsRegistration()) {
                    UiManager.getInstance().getPanel(114).setScrollIndex(0);
                    break;
                }
                autoLogin();
                break;
            }
            case 310012: {
                // Result code 3 from this window opens the recharge page in onDialogResult.
                UiManager.getInstance().createWindow("\u6253\u5f00\u5145\u503c\u7f51\u7ad9\u5c06\u4f1a\u5207\u6362\u51fa\u6e38\u620f, \u662f\u5426\u6253\u5f00\u5145\u503c\u7f51\u7ad9\uff1f", 3, this);
                break;
            }
            case 310013: {
                // Result code 2 opens the forum URL and then exits.
                UiManager.getInstance().createWindow("\u786e\u5b9a\u9000\u51fa\u6e38\u620f\u5e76\u6253\u5f00\u8bba\u575b\uff1f", 2, this);
                break;
            }
            case 310015: {
                // Drops the current channel and its queue, resets the connection state and
                // handshake flag, rebuilds the URL for the current plain setting and zeroes both
                // retry counters.
                GameScreen.beginLoading(false, true);
                this.core.primaryChannel.release();
                this.core.primaryChannel.clearQueue();
                GameCore.state = 0;
                GameCore.sentHandshake = false;
                this.core.primaryChannel.url = GameCore.buildUrl(GameCore.plain);
                BaseConnection.retryCount = 0;
                BaseConnection.maxRetries = 0;
                final PacketWriter packetWriter = new PacketWriter();
                packetWriter.startPacket(1504);
                packetWriter.writeShortValue(2000);
                packetWriter.writeByteValue(53);
                packetWriter.writeShortValue(GameConstants.channelId);
                // The handshake packet (type 1504, short 2000, byte 53, channel id) is passed to
                // sendPrimary before primaryChannel.start() is called.
                this.core.sendPrimary(packetWriter.toBytes());
                this.core.primaryChannel.start();
                break;
            }
            case 310016: {
                // Result code 0 from this window exits the game.
                UiManager.getInstance().createWindow("*2\u9000\u51fa\u6e38\u620f", 0, this);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    @Override
    public final boolean onMenuSelect(final String s) {
        // Each choice saves its flag as "0" or "1" and reopens the channels; loadConnectType then
        // reads back the value just saved, and for any other command it only re-reads the stored
        // setting.
        if (s.equals("CMWAP")) {
            GameCore.plain = false;
            PrefsHelper.saveValue("KEY_CONNECT_TYPE", "0");
            GameCore.getInstance().openChannels();
        }
        else if (s.equals("CMNET")) {
            GameCore.plain = true;
            PrefsHelper.saveValue("KEY_CONNECT_TYPE", "1");
            GameCore.getInstance().openChannels();
        }
        loadConnectType();
        return true;
    }
    
    @Override
    protected final void onInit() {
        this.enableSoftKeys();
        this.setSoftKeyFonts(this.focusImage, this.normalImage);
        (this.startButton = (UiLabel)this.findCtrl(310010)).setSprites(this.focusImage, this.normalImage);
        this.startButton.setLabel("\u5f00\u59cb\u6e38\u620f", 5, 3);
        (this.registerButton = (UiLabel)this.findCtrl(310011)).setSprites(this.focusImage, this.normalImage);
        // The second button is labelled for registration or quick play using the same test that
        // onEvent uses when it is pressed.
        if (needsRegistration()) {
            this.registerButton.setLabel("\u8d26\u53f7\u6ce8\u518c", 5, 3);
        }
        else {
            this.registerButton.setLabel("\u5feb\u901f\u6e38\u620f", 5, 3);
        }
        (this.rechargeButton = (UiLabel)this.findCtrl(310012)).setSprites(this.focusImage, this.normalImage);
        this.rechargeButton.setLabel("\u8d26\u53f7\u5145\u503c", 5, 3);
        (this.forumButton = (UiLabel)this.findCtrl(310013)).setSprites(this.focusImage, this.normalImage);
        this.forumButton.setLabel("\u6e38\u620f\u8bba\u575b", 5, 3);
        (this.updateButton = (UiLabel)this.findCtrl(310015)).setSprites(this.focusImage, this.normalImage);
        this.updateButton.setLabel("\u7248\u672c\u66f4\u65b0", 5, 3);
        (this.exitButton = (UiLabel)this.findCtrl(310016)).setSprites(this.focusImage, this.normalImage);
        this.exitButton.setLabel("\u9000\u51fa\u6e38\u620f", 5, 3);
        this.updateVersionLabel();
        loadConnectType();
        // The login panel is built from page 2, added as a child and hidden, so the menu opens
        // with only the buttons showing.
        this.loginPanel = (LoginScreen)UiManager.createPanelById(2);
        this.loginPanel.loadPage(2);
        this.loginPanel.addStyle2(2);
        this.loginPanel.addStyle2(8);
        this.addChildCtrl(this.loginPanel);
        this.loginPanel.setVisible(false);
        this.addStyle2(8);
        this.updateVersionLabel();
        this.headerLabel = (UiLabel)this.findCtrl(310009);
        this.headerLabel.setIcon(new Sprite(6300000));
        // The same style bit 131072 is added to all six buttons.
        this.registerButton.addStyle(131072);
        this.startButton.addStyle(131072);
        this.rechargeButton.addStyle(131072);
        this.forumButton.addStyle(131072);
        this.updateButton.addStyle(131072);
        this.exitButton.addStyle(131072);
    }
    
    @Override
    public final void onDialogResult(final int n) {
        // Codes come from the windows created in onEvent and onBack: 0 exits, 1 exits with a URL,
        // 2 opens the forum and exits, and 3 opens the recharge page without exiting.
        if (n == 0) {
            GameScreen.resetPointer();
            MyMidlet.instance.exitGame();
        }
        else if (1 == n) {
            MyMidlet.instance.exitWithUrl();
        }
        else if (2 == n) {
            MyMidlet.instance.openUrl(GameConstants.forumUrl);
            MyMidlet.instance.exitGame();
        }
        else if (3 == n) {
            // The query carries the channel id and the fixed client type 53, the same type byte
            // that the update handshake sends.
            MyMidlet.instance.openUrl("http://wap.payment.example/pay/wappay.php?channel=" + (int) GameConstants.channelId + "&clientType=" + 53);
        }
    }
    
    @Override
    protected final void onBack() {
        // While the login panel is open, back restores the buttons and puts focus on start;
        // otherwise it asks to exit with result code 0.
        if (this.loginPanel != null && this.loginPanel.isVisible()) {
            this.setButtonsVisible(true);
            this.setFocusById(310010);
            this.loginPanel.setVisible(false);
        }
        else {
            UiManager.getInstance().createWindow("*2\u9000\u51fa\u6e38\u620f", 0, this);
        }
    }
    
    public final void visibleTop() {
        // Clears the bit4 flag set by autoLogin so the manual login path is used, then moves focus
        // to the panel before the buttons are hidden.
        GameCore.clearFlag(GameCore.bit4);
        this.loginPanel.setVisible(true);
        this.setFocusById(this.loginPanel.groupId);
        this.setButtonsVisible(false);
    }
    
    public final void topFocusCtrl() {
        // Does nothing unless the login panel is showing; when it is, the stored account and
        // password are filled in and control 2006 is focused.
        if (this.loginPanel != null && this.loginPanel.isVisible()) {
            this.loginPanel.setCredentials(this.account, this.password);
            this.loginPanel.setFocusById(2006);
        }
    }
    
    @Override
    protected final void initScroll() {
        super.initScroll();
        // Recentring is skipped on a 360x360 screen, when the container already spans the screen
        // width, or when it is 320x240.
        if ((GameScreen.screenHeight != 360 || GameScreen.screenWidth != 360) && GameScreen.screenWidth != this.width && (this.width != 320 || this.height != 240)) {
            // Only these four buttons are recentred, each at (screenWidth - width) / 2.
            this.registerButton.posX = (short)((GameScreen.screenWidth - this.registerButton.width) / 2);
            this.startButton.posX = (short)((GameScreen.screenWidth - this.startButton.width) / 2);
            this.updateButton.posX = (short)((GameScreen.screenWidth - this.updateButton.width) / 2);
            this.exitButton.posX = (short)((GameScreen.screenWidth - this.exitButton.width) / 2);
            // Subtraction binds tighter than the shift; e.g. screen 320, panel width 200 gives 60,
            // and a panel at x 20 is moved by 40.
            final int n = GameScreen.screenWidth - this.loginPanel.width >> 1;
            this.loginPanel.moveX(n - this.loginPanel.posX);
        }
    }
}
