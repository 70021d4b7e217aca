/*
 * Runs a login form: onInit looks up each control by id, styles it, restores the saved account
 * entry from preferences and focuses the first empty field. onEvent then switches on the clicked
 * control's groupId: the two remember checkboxes toggle under a coupling rule, and the login
 * button validates the input, hands it to the server selection panel, saves it and logs in. The
 * quick entry either logs in with stored values or enters without them. rememberAccount and
 * rememberPassword mirror the checkbox icons and must be changed together with them, as
 * refreshCheckboxes does.
 */
package pmsj.work.ui2;

import javax.microedition.lcdui.Graphics;

import app.net.CommonUtil;
import app.net.PrefsHelper;
import game.work.main.GameController;
import game.work.main.GameCore;
import game.work.main.GameScreen;
import game.work.main.SavedSettings;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.TextField;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

// 登录界面容器
public final class LoginScreen extends CtrlContainer {

	/**
	 * Sets the checked icon for a true flag and calls reset() otherwise; call this after changing
	 * either flag so the boxes match.
	 */
	private void refreshCheckboxes() {
		if (rememberAccount)
			rememberAccountBox.setIcon(checkedIcon);
		else
			rememberAccountBox.reset();
		if (rememberPassword)
			rememberPasswordBox.setIcon(checkedIcon);
		else
			rememberPasswordBox.reset();
	}

	/**
	 * Only the text fields change; the remember flags and checkboxes are left as they are.
	 */
	public final void setCredentials(String account, String password) {
		accountField.setText(account);
		passwordField.setText(password);
	}

	/**
	 * Empty override, so the container draws no title bar here.
	 */
	@Override
	protected final void drawTitleBar(Graphics graphics) {
	}

	/**
	 * The selector sprite is placed after the children so it sits over the focused control's
	 * centre.
	 */
	@Override
	public final void paint(Graphics graphics, int x, int y) {
		super.paint(graphics, x, y);
		if (focusCtrl != null)
			selectorImage.draw(graphics, focusCtrl.getCenterXValue(), 
					focusCtrl.getCenterYValue());
	}

	@Override
	protected final void onEvent(UiComponent ctrl) {
		String account = null;
		String password = null;
		ServerSelectScreen serverScreen = null;
		// Dispatch is by groupId, the same ids passed to findCtrl in onInit.
		switch (ctrl.groupId) {
		default:
			break;

		// Panel 114 opens at scroll index 0 here and at index 1 for control 2028.
		case 2010:
			UiManager.getInstance().getPanel(114).setScrollIndex(0);
			break;

		// getPanel(216) is called only for its effect; the panel is not kept.
		case 2021:
			UiManager.getInstance().getPanel(216);
			break;

		case 2024: //  密码被点了
			if (!rememberPassword){
				// remembering the password also remembers the account
				rememberPasswordBox.setIcon(checkedIcon);
				rememberPassword = true;
				// A remembered value hides its clear button, and un-remembering it shows the
				// button again.
				clearPasswordBtn.setVisible(false);
				if (!rememberAccount){
					rememberAccountBox.setIcon(checkedIcon);
					rememberAccount = true;
					clearAccountBtn.setVisible(false);
				}
				break;
			}
			rememberPasswordBox.reset();
			rememberPassword = false;
			clearPasswordBtn.setVisible(true);
			break;
			
		case 2025: //  帐号被点了
			if (!rememberAccount){
				rememberAccountBox.setIcon(checkedIcon);
				rememberAccount = true;
				clearAccountBtn.setVisible(false);
			} else {
				rememberAccountBox.reset();
				rememberAccount = false;
				clearAccountBtn.setVisible(true);
				// forgetting the account also forgets the password
				if (rememberPassword) {
					rememberPasswordBox.reset();
					rememberPassword = false;
					clearPasswordBtn.setVisible(true);
				}
			}
			break;

		case 2028:
			UiManager.getInstance().getPanel(114).setScrollIndex(1);
			break;

		// Either login-type button flips loginTypeExpanded and swaps serverListView's background
		// between expandIcon and collapseIcon after clearing its icons.
		case 2032: // 帐号登陆
		case 2033: // 手机登陆
			serverListView.clearIcons();
			if (loginTypeExpanded) {
				loginTypeExpanded = false;
				serverListView.setBackground(expandIcon);
			} else {
				loginTypeExpanded = true;
				serverListView.setBackground(collapseIcon);
			}
			break;
			
		// Checks run in order: empty account, invalid account, empty password, invalid password.
		// The first failure shows a message panel with limit 1000 and returns without logging in.
		case 2006:
			account = accountField.getText();
			password = passwordField.getText();
			if (account.trim().length() == 0) {
				UiManager.getInstance().createTextPanelWithLimit(
						"\u8f93\u5165\u8d26\u53f7\u4e0d\u80fd\u4e3a\u7a7a", 1000);
				return;
			}
			
			if (!CommonUtil.isAlphanumeric(account.trim())) {
				UiManager.getInstance().createTextPanelWithLimit(
						"\u8f93\u5165\u8d26\u53f7\u542b\u975e\u6cd5\u5b57\u7b26", 1000);
				return;
			}
			if (password.trim().length() == 0) {
				UiManager.getInstance().createTextPanelWithLimit(
						"\u8f93\u5165\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a", 1000);
				return;
			}
			if (!CommonUtil.isAlphanumeric(password.trim())) {
				UiManager.getInstance().createTextPanelWithLimit(
						"\u8f93\u5165\u5bc6\u7801\u542b\u975e\u6cd5\u5b57\u7b26", 1000);
				return;
			}
			// Reuses panel 10 when it is already present, otherwise asks getPanel for it.
			serverScreen = (ServerSelectScreen) UiManager.getInstance().findByCode(10);
			if (serverScreen == null)
				serverScreen = (ServerSelectScreen)UiManager.getInstance().getPanel(10);
			serverScreen.visibleTop();
			// Validation looked at trimmed text, yet the untrimmed strings are passed on here, so
			// a leading space passes the checks and is kept.
			serverScreen.setLoginInfo(account, password, rememberAccount, rememberPassword);
			// Flags are stored as 1 or 0, matching the "1" test onInit applies to fields 2 and 3
			// of the saved entry.
			SavedSettings.saveAccount(account, password,
					rememberAccount ? 1 : 0,
					rememberPassword ? 1 : 0);
			GameController.getInstance();
			GameController.login(null, account, password);
			break;
			
		// Reads the same two preferences that choose this button's label in onInit, so the label
		// and the branch taken agree; when both are present, fields 0 and 1 of the stored account
		// entry are used as account and password after bit4 is set.
		case 2029: // 快速游戏
			account = PrefsHelper.readValue("KEY_ACCOUNT");
			String serverId = PrefsHelper.readValue("KEY_LOGIN_SERVER");
			if (account == null || serverId == null) {
				GameScreen.beginLoading(false, true);
				GameController.getInstance();
				GameController.enterGame();
			} else {
				String split[] = CommonUtil.split(account, "|");
				GameCore.setFlag(GameCore.bit4);
				GameController.getInstance();
				GameController.login(null, split[0].toString(), split[1].toString());
			}
			break;
		}
	}

	@Override
	protected final void onInit() {
		enableSoftKeys();
		setSoftKeyFonts(inputBgIcon, inputBgFocusIcon);
		((UiLabel)findCtrl(2004)).setLabel("\u8d26\u53f7",
				11, labelAlign);
		((UiLabel)findCtrl(2005)).setLabel("\u5bc6\u7801",
				11, labelAlign);
		Sprite listIcon = new Sprite(2001423);
		Sprite listFocusIcon = new Sprite(2001223);
		// setFrame insets the control by 2 on each side: at (10,20) sized 100x40 it becomes
		// (12,22) sized 96x36.
		serverListView = (UiLabel)findCtrl(2031);
		serverListView.addStyle(4112);
		serverListView.setFrame(serverListView.posX + 2, serverListView.posY + 2,
				serverListView.width - 4, serverListView.height - 4);
		serverListView.setSprites(listIcon, listFocusIcon);
		serverListView.setBackground(collapseIcon);
		accountLoginBtn = (UiLabel)findCtrl(2032);
		accountLoginBtn.addStyle(524288);
		accountLoginBtn.setBackground(accountIcon);
		phoneLoginBtn = (UiLabel)findCtrl(2033);
		phoneLoginBtn.addStyle(524288);
		phoneLoginBtn.setBackground(phoneIcon);
		UiLabel loginTypeLabel = (UiLabel)findCtrl(2034);
		loginTypeLabel.setLabel("\u767b\u5f55\u65b9\u5f0f", 11, labelAlign);
		
		  // Login-type controls are shown only when channelId is -1 and hidden for any other
		  // channel.
		  if (GameConstants.channelId == -1) {
			  serverListView.setVisible(true);
			  accountLoginBtn.setVisible(true);
			  phoneLoginBtn.setVisible(true);
			  loginTypeLabel.setVisible(true);
		  } else {
			  serverListView.setVisible(false);
			  accountLoginBtn.setVisible(false);
			  phoneLoginBtn.setVisible(false);
			  loginTypeLabel.setVisible(false);
		  }
		  
		UiLabel registerLabel = (UiLabel)findCtrl(2010);
		registerLabel.setSprites(inputBgIcon, inputBgFocusIcon);
		registerLabel.setLabel("\u8d26\u53f7\u6ce8\u518c",
				5, labelAlign);
		UiLabel loginLabel = (UiLabel)findCtrl(2006);
		loginLabel.setSprites(inputBgIcon, inputBgFocusIcon);
		loginLabel.setLabel("\u6e38\u620f\u767b\u5f55",
				5, labelAlign);
		UiLabel quickLoginLabel = (UiLabel)findCtrl(2029);
		quickLoginLabel.setSprites(inputBgIcon, inputBgFocusIcon);
		// The label shows one text when both preferences exist and another otherwise, matching the
		// branches of case 2029.
		String account = PrefsHelper.readValue("KEY_ACCOUNT");
		String serverId = PrefsHelper.readValue("KEY_LOGIN_SERVER");
		if (account != null && serverId != null)
			quickLoginLabel.setLabel("\u5feb\u901f\u6e38\u620f",
					5, labelAlign);
		else
			quickLoginLabel.setLabel("\u6e38\u5ba2\u8fdb\u5165",
					5, labelAlign);
		UiLabel changePasswordLabel = (UiLabel)findCtrl(2028);
		changePasswordLabel.setSprites(inputBgIcon, inputBgFocusIcon);
		changePasswordLabel.setLabel("\u5bc6\u7801\u4fee\u6539",
				5, labelAlign);
		accountField = (TextField)findCtrl(2015);
		accountField.setColor(GameConstants.PALETTE[GameConstants.COLOR_WHITE]);
		accountField.setImages(fieldIcon, fieldFocusIcon);
		accountField.addStyle(16);
		accountField.resetPadding();
		passwordField = (TextField)findCtrl(2016);
		passwordField.setColor(GameConstants.PALETTE[GameConstants.COLOR_WHITE]);
		passwordField.setImages(fieldIcon, fieldFocusIcon);
		passwordField.addStyle(16);
		passwordField.resetPadding();
		// The null checks let repeated onInit calls keep the existing sprites.
		if (checkedIcon == null)
			checkedIcon = new Sprite(3990000);
		if (uncheckedIcon == null)
			uncheckedIcon = new Sprite(2012222);
		// Each box gets the unchecked sprite as background and the checked one as icon;
		// refreshCheckboxes then keeps or resets the icon.
		rememberAccountBox = (UiLabel)findCtrl(2025);
		rememberAccountBox.addStyle(4);
		rememberAccountBox.setBackground(uncheckedIcon);
		rememberAccountBox.setIcon(checkedIcon);
		rememberPasswordBox = (UiLabel)findCtrl(2024);
		rememberPasswordBox.setIcon(checkedIcon);
		rememberPasswordBox.setBackground(uncheckedIcon);
		rememberPasswordBox.addStyle(4);
		Sprite clearIcon = new Sprite(6030000);
		clearAccountBtn = (UiLabel)findCtrl(2026);
		clearPasswordBtn = (UiLabel)findCtrl(2027);
		clearAccountBtn.setIcon(clearIcon);
		clearPasswordBtn.setIcon(clearIcon);
		// Both clear buttons start hidden; the checkbox handlers show them when a value stops
		// being remembered.
		clearAccountBtn.setVisible(false);
		clearPasswordBtn.setVisible(false);
		selectorImage = new Sprite(6040000);
		addStyle2(8);
		// With no saved entry, the fields are emptied and both boxes start checked.
		String savedAccount2 = PrefsHelper.readValue("KEY_ACCOUNT");
		if (savedAccount2 == null) {
			accountField.setText("");
			passwordField.setText("");
			rememberAccount = true;
			rememberPassword = true;
			refreshCheckboxes();
		} else {
			// saved entry: account|password|rememberAccount|rememberPassword
			String saved[] = CommonUtil.split(savedAccount2, "|");
			// With fewer than 4 fields the flags keep their current values and only the icons are
			// refreshed.
			if (saved.length < 4) {
				refreshCheckboxes();
			} else {
				// Example: abc|123|1|0 fills the account only, checks the account box and resets
				// the password box. Any exception here is swallowed and may leave only one flag
				// updated.
				try{
					rememberAccount = saved[2].equals("1");
					rememberPassword = saved[3].equals("1");
					if (rememberAccount)
						accountField.setText(saved[0]);
					if (rememberPassword)
						passwordField.setText(saved[1]);
					refreshCheckboxes();
				}catch(Exception ex){}
			}
		}
		// Focus goes to the first empty field, otherwise to the login button 2006.
		if (accountField.getText().length() == 0)
			setFocusById(2015);
		else if (passwordField.getText().length() == 0)
			setFocusById(2016);
		else
			setFocusById(2006);
	}

	@Override
	protected final void onCtrlFocus(UiComponent ctrl) {
		// When the server list control has focus, keys 3 and 2 go to the two login-type buttons;
		// focusing anything else runs clearCtrlMap.
		if (ctrl.groupId == 2031){
			bindKey(3, 2032);
			bindKey(2, 2033);
		} else {
			clearCtrlMap();
		}
	}

	private TextField accountField;
	private TextField passwordField;
	private UiLabel rememberAccountBox;
	private UiLabel rememberPasswordBox;
	private UiLabel clearAccountBtn;
	private UiLabel clearPasswordBtn;
	private UiLabel serverListView;
	private UiLabel accountLoginBtn;
	private UiLabel phoneLoginBtn;
	/**
	 * These mirror the checkbox icons and are saved with the login as 1 or 0.
	 */
	private boolean rememberAccount;
	private boolean rememberPassword;
	private Sprite checkedIcon;
	private Sprite uncheckedIcon;
	/**
	 * Placed by paint over the focused control.
	 */
	private Sprite selectorImage;


	/**
	 * The id fields hold the same numbers as the literal ids used in onInit and onEvent;
	 * labelAlign 2 is passed to every setLabel call.
	 */
	public LoginScreen() {
		accountLabelId = 2004;
		passwordLabelId = 2005;
		loginButtonId = 2006;
		registerButtonId = 2010;
		accountFieldId = 2015;
		passwordFieldId = 2016;
		exitButtonId = 2021;
		rememberPasswordId = 2024;
		rememberAccountId = 2025;
		clearAccountId = 2026;
		clearPasswordId = 2027;
		changePasswordId = 2028;
		quickLoginId = 2029;
		serverListId = 2031;
		accountLoginId = 2032;
		phoneLoginId = 2033;
		loginTypeId = 2034;
		loginTypeExpanded = false;
		labelAlign = 2;
		byte type = 0;
		typeNone = type;
		type = 1;
		typeEmail = type;
		type = 2;
		typePhone = type;
		type = 3;
		typeQuick = type;
		expandIcon = new Sprite(5947012, 0);
		collapseIcon = new Sprite(5947012, 1);
		inputBgIcon = new Sprite(2041333, 0);
		inputBgFocusIcon = new Sprite(2051633, 0);
		fieldIcon = new Sprite(2001423);
		fieldFocusIcon = new Sprite(2001223);
		phoneIcon = new Sprite(1990813, 0);
		accountIcon = new Sprite(1990813, (byte)2);
		maxLength = 26;
	}

	private final int accountLabelId;
	private final int passwordLabelId;
	private final int loginButtonId;
	private final int registerButtonId;
	private final int accountFieldId;
	private final int passwordFieldId;
	private final int exitButtonId;
	private final int rememberPasswordId;
	private final int rememberAccountId;
	private final int clearAccountId;
	private final int clearPasswordId;
	private final int changePasswordId;
	private final int quickLoginId;
	private final int serverListId;
	private final int accountLoginId;
	private final int phoneLoginId;
	private final int loginTypeId;
	/**
	 * Flipped by both login-type buttons; it starts false while the list shows collapseIcon.
	 */
	private boolean loginTypeExpanded;
	private int labelAlign;
	private final byte typeNone;
	private final byte typeEmail;
	private final byte typePhone;
	private final byte typeQuick;
	private Sprite expandIcon;
	private Sprite collapseIcon;
	private Sprite inputBgIcon;
	private Sprite inputBgFocusIcon;
	private Sprite fieldIcon;
	private Sprite fieldFocusIcon;
	private Sprite phoneIcon;
	private Sprite accountIcon;
	private final byte maxLength;
}
