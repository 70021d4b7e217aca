/*
 * Runs the chat screen around the shared ChatManager state, which holds chatMode, reply targets
 * and message history. switchChannel sets chatMode, then scrollBarHeight lays out the input row
 * and shows the say and reply buttons and the target field only in mode 1. Sending passes the
 * input buffer and visibleBottom()'s target to sendChat. The channel button opens a channel menu
 * beside a grid that toggles bits of player stat 76. Choices from text panels come back through
 * onMenuSelect and are routed by which control has focus.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.net.ByteValue;
import app.net.Value;
import game.work.main.ActionDispatcher;
import game.work.main.ChatManager;
import game.work.main.ServerPacketHandler;
import game.work.skill.Actor;
import game.work.skill.Item;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ListBox;
import pmsj.work.ui.TextField;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

/**
 * Chat window. Control ids are 21000 plus an offset, named by the fields below.
 */
public final class ChatWindow extends CtrlContainer {

    private final int chatAreaId = 21000 + 1;

    private ItemList chatArea;

    private final int switchBtnId = 21000 + 2;

    private UiLabel switchBtn;

    private final int replyBtnId = 21000 + 3;

    private final int targetInputId = 21000 + 4;

    private TextField targetInput;

    private final int sayBtnId = 21000 + 5;

    private UiLabel sayBtn;

    private UiLabel replyBtn;

    private final int inputFieldId = 21000 + 6;

    private final int faceBtnId = 21000 + 7;

    private final int sendId = 21000 + 8;

    private TextField inputField;

    private final int messageListId = 21000 + 9;

    private ItemList messageList;

    private final int flagGridId = 21000 + 10;

    private GridWidget flagGrid;

    private final int channelMenuId = 21000 + 11;

    private ListBox channelMenu;

    /**
     * Original x of inputField, saved in onInit and restored by scrollBarHeight in mode 1.
     */
    private int activeY;

    /**
     * Width from replyBtn's x to faceBtn's x, taken by inputField while the reply and target
     * controls are hidden.
     */
    private int idleY;

    /**
     * Original width of inputField, restored in mode 1.
     */
    private int activeColor;

    private int xOffset;

    private ChatManager state;

    /**
     * Created once in onInit and shared by the reply, switch and send buttons.
     */
    private Sprite activeTint;

    private Sprite idleTint;
    /**
     * Frames 1 and 0 of one sprite, created on the first topFocusCtrl call.
     */
    private Sprite onIcon;
    private Sprite offIcon;

    public ChatWindow() {
        this.state = ChatManager.getInstance();
        this.activeTint = null;
        this.idleTint = null;
        this.onIcon = null;
        this.offIcon = null;
    }

    /**
     * For a value outside 0–6 only the label changes, and chatMode, layout and title stay as they
     * were; each case sets chatMode before scrollBarHeight, which reads it.
     */
    private void switchChannel(byte ch) {
        switchBtn.setLabel(GameConstants.channelNames[ch], 1, 0);
        String inputText = inputField.getText();
        // Mode 1 fills the target field from privateTarget, mode 5 from lastTarget, and mode 3
        // clears it; modes 4 and 6 leave both fields as they are.
        switch (ch) {
            case 0:
                inputField.setText(inputText);
                state.chatMode = ch;
                scrollBarHeight();
                setTitle("\u4e16\u754c");
                return;
            case 1:
                targetInput.setText(state.privateTarget);
                inputField.setText(inputText);
                state.chatMode = ch;
                scrollBarHeight();
                setTitle("\u79c1\u804a");
                return;
            case 2:
                inputField.setText(inputText);
                state.chatMode = ch;
                scrollBarHeight();
                setTitle("\u516c\u804a");
                return;
            case 3:
                inputField.setText(inputText);
                state.chatMode = ch;
                scrollBarHeight();
                setTitle("\u5e2e\u6d3e");
                targetInput.setText("");
                return;
            case 4:
                state.chatMode = ch;
                scrollBarHeight();
                setTitle("\u961f\u4f0d");
                return;
            case 5:
                targetInput.setText(state.lastTarget);
                inputField.setText(inputText);
                state.chatMode = ch;
                scrollBarHeight();
                setTitle("\u597d\u53cb");
                return;
            case 6:
                state.chatMode = ch;
                scrollBarHeight();
                setTitle("\u5587\u53ed");
                return;
            default:
                return;
        }
    }

    /**
     * Rebuilds every grid cell; cell w shows onIcon when bit w + 2 of stat 76 is set, e.g. a stat
     * of 12 lights cells 0 and 1.
     */
    private void topFocusCtrl() {
        if (this.offIcon == null) {
            this.offIcon = new Sprite(2992525, 0);
        }
        if (this.onIcon == null) {
            this.onIcon = new Sprite(2992525, 1);
        }
        this.flagGrid.clearCells();
        int xor = PlayerActor.getInstance().getSlotWidth((byte) 76);
        for (int w = 0; w < this.flagGrid.getCellCount(); w++) {
            UiLabel icon = new UiLabel("", 0, 0);
            if ((1 << w + 2 & xor) != 0) {
                icon.setIcon(this.onIcon);
            } else {
                icon.setIcon(this.offIcon);
            }
            this.flagGrid.setCell(icon, w);
        }
    }

    // 弹出可选的聊天对象列表
    private void prepareScroll() {
        // Mode 6 collects friends whose element 2 byte is 1, each inserted at the front so the
        // order is reversed; mode 1 passes state.recentTargets itself; other modes and empty lists
        // open nothing.
        Vector candidates = null;
        if (6 == this.state.chatMode) {
            candidates = new Vector();
            int tempI = PetRegistry.friends.size();
            for (int i = 0; i < tempI; i++) {
                Value[] entry = (Value[]) PetRegistry.friends.elementAt(i);
                if (((ByteValue) entry[2]).value == 1) {
                    candidates.insertElementAt(entry[1].toString(), 0);
                }
            }
        } else if (1 == this.state.chatMode) {
            candidates = this.state.recentTargets;
        }
        if (candidates != null && candidates.size() > 0) {
            // onMenuSelect writes the chosen name into targetInput when replyBtn holds focus.
            UiManager.getInstance().openTextPanel(candidates, this);
        }
    }

    private void scrollBarHeight() {
        // Outside mode 1 inputField moves to replyBtn's x and stretches to idleY, filling the
        // space up to faceBtn that the hidden controls leave.
        if (1 == this.state.chatMode) {
            this.sayBtn.setVisible(true);
            this.replyBtn.setVisible(true);
            this.targetInput.setVisible(true);
            this.inputField.posX = (short) this.activeY;
            this.inputField.width = this.activeColor;
        } else {
            this.sayBtn.setVisible(false);
            this.replyBtn.setVisible(false);
            this.targetInput.setVisible(false);
            this.inputField.posX = (short) this.replyBtn.posX;
            this.inputField.width = this.idleY;
        }
    }

    public final void appendLine(StringBuffer syntax) {
        // Newest lines go to the top, and the content height is recomputed so scrolling covers the
        // new row.
        this.messageList.insertFirst(syntax.toString());
        this.messageList.resetContentHeight();
    }

    @Override
    public final boolean canUseItem(Item item) {
        // Appends an {I…} tag with the item's slotX; if appendText refuses it for length a text
        // panel is shown instead, and true is returned either way.
        StringBuffer syntax = new StringBuffer().append("{I").append(item.slotX).append('}');
        if (!this.inputField.appendText(syntax.toString())) {
            UiManager.getInstance().createTextPanel("\u8F93\u5165\u7684\u6587\u5B57\u7684\u957F\u5EA6\u8D85\u51FA\u9650\u5236\u4E86\u3002");
        }
        return true;
    }

    @Override
    protected final void onEvent(UiComponent widget) {
        switch (widget.groupId) {
            case switchBtnId: {
                // With &&, a pair where only one part is visible falls to the else branch, which
                // reopens both.
                if (this.channelMenu.isVisible() && this.flagGrid.isVisible()) {
                    this.flagGrid.setVisible(false);
                    this.channelMenu.setVisible(false);
                    return;
                } else {
                    String[] options = new String[GameConstants.channelNames.length];
                    for (int i = 0; i < options.length; i++) {
                        // Prefixes come from numberedIndexes starting at index 1, so that array
                        // needs one more entry than channelNames.
                        options[i] = GameConstants.numberedIndexes[i + 1] + GameConstants.channelNames[i];
                    }
                    int count = options.length;
                    // Menu height is option count times the grid's first row height so rows line
                    // up with the toggle cells, e.g. 7 options at 20 pixels give 140.
                    int rowH = this.flagGrid.safeRowHeight(0);
                    this.channelMenu.height = count * rowH;
                    this.channelMenu.addStyle(8388608);
                    this.channelMenu.setCellSize(this.channelMenu.width, rowH);
                    this.channelMenu.setItemsInMode(options);
                    this.flagGrid.setVisible(true);
                    this.channelMenu.setVisible(true);
                    for (int i = 0; i < this.channelMenu.getItemCount(); i++) {
                        loadControls(i + 10, this.channelMenu);
                    }
                    // Icons are rebuilt on each opening so they match the current stat 76.
                    topFocusCtrl();
                    return;
                }
            }
            case replyBtnId: {
                prepareScroll();
                return;
            }
            case faceBtnId: {
                ((EmojiPanel) UiManager.getInstance().getPanel(308)).setInputField(this.inputField);
                return;
            }
            case sendId: {
                StringBuffer buf = this.inputField.getBuffer();
                // An empty input sends nothing and only calls getPanel(404).
                if (buf.length() == 0) {
                    UiManager.getInstance().getPanel(404);
                    return;
                }
                // The input is cleared only when sendChat returns true, so a refused message stays
                // editable.
                if (this.state.sendChat(visibleBottom(), buf)) {
                    this.inputField.setText("");
                }
                return;
            }
            case messageListId: {
                // Checked rows open a context menu unless the target is "SYSTEM"; options after
                // the first appear only when the kind differs from the ItemText type id, with the
                // friend option dropped for friends and the blacklist label chosen by
                // isBlacklisted.
                if (this.messageList.isSelectedChecked()) {
                    String limitName = this.state.getTarget(this.messageList.getSelected());
                    if (!"SYSTEM".equals(limitName)) {
                        Vector tip = new Vector();
                        tip.addElement("\u590D\u5236");
                        if (this.messageList.getSelectedKind() != PetRegistry.ItemText.getTypeId()) {
                            tip.addElement("\u79C1\u804A");
                            tip.addElement("\u67E5\u770B");
                            if (!PetRegistry.isFriend(this.messageList.getSelectedKind())) {
                                tip.addElement("\u52A0\u53CB");
                            }
                            if (PetRegistry.isBlacklisted(limitName)) {
                                tip.addElement("\u53BB\u9ED1");
                            } else {
                                tip.addElement("\u62C9\u9ED1");
                            }
                        }
                        UiManager.getInstance().openTextPanel(tip, this);
                    }
                } else {
                    // An unchecked row acts on its link: value 0 selects the item with the row's
                    // kind, any other value sends request 1032 with kind and value.
                    int type = this.messageList.getSelectedValue();
                    if (type == 0) {
                        ActionDispatcher.selectItemById(this.messageList.getSelectedKind());
                    } else {
                        ServerPacketHandler.sendRequest1032(this.messageList.getSelectedKind(), type);
                    }
                }
                return;
            }
            case flagGridId: {
                // Example: cursor 0 with stat 4 finds bit 2 set, clears it to 0 and sends
                // sendCode(0, false).
                int ch = flagGrid.getCursor();
                int localI = 1 << ch + 2;
                int myFlag = PlayerActor.getInstance().getSlotWidth((byte) 76);
                boolean isOpen = (myFlag & localI) != 0;
                if (isOpen) {
                    myFlag = myFlag & ~localI;
                } else {
                    myFlag = myFlag | localI;
                }
                PlayerActor.getInstance().setStat((byte) 76, myFlag);
                ChatManager.sendCode(ch, !isOpen);
                topFocusCtrl();
                return;
            }
            case channelMenuId: {
                // The cursor index is used directly as the chat mode; the popup is hidden first.
                int channelIndex = this.channelMenu.getCursor();
                this.channelMenu.setVisible(false);
                this.flagGrid.setVisible(false);
                switchChannel((byte) (channelIndex + 0));
                return;
            }
            default:
        }
    }

    @Override
    public final boolean onMenuSelect(String action) {
        // One label is shared by the channel menu and the message context menu, so focus alone
        // decides whether a choice switches mode or acts on a message.
        if (replyBtn.isFocused()) {
            targetInput.setText(action);
        } else if (channelMenu.isFocused()) {
            if (action.equals("\u4E16\u754C")) {
                switchChannel((byte) 0);
            } else if (action.equals("\u79C1\u804A")) {
                switchChannel((byte) 1);
            } else if (action.equals("\u516C\u804A")) {
                switchChannel((byte) 2);
            } else if (action.equals("\u5E2E\u6D3E")) {
                switchChannel((byte) 3);
            } else if (action.equals("\u961F\u4F0D")) {
                switchChannel((byte) 4);
            } else if (action.equals("\u597D\u53CB")) {
                switchChannel((byte) 5);
            } else if (action.equals("\u5587\u53ED")) {
                switchChannel((byte) 6);
            }
        } else {
            // The first two context options are handled here, copying the selected message's text
            // into the input or opening private chat with its sender; any other goes to
            // ChatManager.handleAction with the sender's name.
            if (action.equals("\u590D\u5236")) {
                String baseMsg = this.state.getMessageText(this.messageList.getSelected());
                inputField.setText(baseMsg);
                applyScrollOffset();
            } else if (action.equals("\u79C1\u804A")) {
                String privatePlayerName = this.state.getTarget(this.messageList.getSelected());
                openPrivateChat(privatePlayerName);
                applyScrollOffset();
            } else {
                ChatManager.handleAction(this.state.getTarget(this.messageList.getSelected()), action);
            }
        }
        return true;
    }

    @Override
    public final boolean acceptTarget(Actor who) {
        // Appends a {P…} tag with the actor's type id, with the same length check as canUseItem.
        StringBuffer parts = new StringBuffer().append("{P").append(who.getTypeId()).append('}');
        if (!this.inputField.appendText(parts.toString())) {
            UiManager.getInstance().createTextPanel("\u8F93\u5165\u7684\u6587\u5B57\u7684\u957F\u5EA6\u8D85\u51FA\u9650\u5236\u4E86\u3002");
        }
        return true;
    }

    @Override
    protected final void onInit() {
        this.setTitle("\u516C\u804A");

        if (this.activeTint == null) {
            this.activeTint = new Sprite(1440925, 0);
        }
        if (this.idleTint == null) {
            this.idleTint = new Sprite(1440825, 0);
        }
        chatArea = (ItemList) findCtrl(chatAreaId);
        chatArea.addStyle(2);
        replyBtn = (UiLabel) findCtrl(replyBtnId);
        replyBtn.setSprites(this.activeTint, this.idleTint);
        replyBtn.setLabel("\u5BF9", 1, 0);
        replyBtn.setVisible(false);
        targetInput = (TextField) findCtrl(targetInputId);
        targetInput.setImages(new Sprite(2120725, 0), new Sprite(2120625, 0));
        targetInput.setVisible(false);
        messageList = (ItemList) findCtrl(messageListId);
        messageList.addStyle(5);
        switchBtn = (UiLabel) findCtrl(switchBtnId);
        switchBtn.setSprites(this.activeTint, this.idleTint);
        switchBtn.setLabel(GameConstants.channelNames[this.state.chatMode], 1, 0);
        sayBtn = (UiLabel) findCtrl(sayBtnId);
        sayBtn.setLabel("\u8BF4", 1, 0);
        sayBtn.setVisible(false);
        UiLabel sendBtn = (UiLabel) findCtrl(sendId);
        sendBtn.setSprites(this.activeTint, this.idleTint);
        sendBtn.setLabel("#\u53D1\u9001", 1, 0);
        UiLabel faceBtn = (UiLabel) findCtrl(faceBtnId);
        faceBtn.setIcon(new Sprite(2132525, 0));
        faceBtn.addStyle(67840);
        flagGrid = (GridWidget) findCtrl(flagGridId);
        flagGrid.setVisible(false);
        channelMenu = (ListBox) findCtrl(channelMenuId);
        channelMenu.addStyle(8388608);
        channelMenu.setVisible(false);
        channelMenu.maxState = 1;
        inputField = (TextField) findCtrl(inputFieldId);
        inputField.setFieldId("\u804A\u5929");
        inputField.setImages(new Sprite(2120725, 0), new Sprite(2120625, 0));
        // The x and width are saved before inputField is moved and narrowed below; saved
        // afterwards, mode 1 could not restore the original geometry.
        this.activeY = inputField.posX;
        this.idleY = faceBtn.posX - replyBtn.posX;
        this.activeColor = inputField.width;
        this.xOffset = inputField.posX - replyBtn.posX;
        inputField.posX = (short) replyBtn.posX;
        // EmojiPanel checks the same 80-character limit before appending a face tag.
        inputField.setMaxLength(80);
        inputField.width = this.idleY;
        this.bindKey(7, switchBtnId);
        this.loadControls(8, sendBtn);
        // History is copied in index order with one height recompute at the end.
        int historySize = this.state.historySize();
        for (int i = 0; i < historySize; i++) {
            StringBuffer v = this.state.getMessageBuffer(i);
            messageList.addTextRow(v.toString());
        }
        messageList.resetContentHeight();
        // Applies the layout for the chatMode already in the shared state, which may show the
        // mode-1 controls hidden above.
        this.scrollBarHeight();
    }

    @Override
    protected final void onBack() {
        // The pending private-chat flag is cleared before closing.
        ChatManager.getInstance().privateChatPending = false;
        this.closeCurrent();
    }

    public final void openPrivateChat(String who) {
        this.switchChannel((byte) 1);
        setPrivateTarget(who);
    }

    /**
     * switchChannel fills the target field from privateTarget, so the given name is written
     * afterwards to take precedence.
     */
    public final void setPrivateTarget(String who) {
        this.switchChannel((byte) 1);
        this.setFocusById(inputFieldId);
        this.targetInput.setText(who);
    }

    public final String visibleTop() {
        return this.inputField.getBuffer().toString();
    }

    /**
     * Only modes 1 and 6 pass a target; every other mode gives sendChat an empty one.
     */
    public final String visibleBottom() {
        if (1 != state.chatMode && 6 != state.chatMode) {
            return "";
        } else {
            return this.targetInput.getText();
        }
    }
}
