/*
 * Lists the seven chat channels, each with an open or closed marker read from a bit of player stat
 * 76. Choosing a row flips that bit, writes the stat back, reports the new value through
 * ChatManager.sendCode and rebuilds every row with refreshView.
 */
package pmsj.work.ui2;

import game.work.main.ChatManager;
import game.work.skill.PlayerActor;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;

/**
 * Channel on/off list. Row i maps to bit i+2 of player int 76, the same layout ChatWindow uses.
 */
public final class ChannelScreen extends CtrlContainer {

    /**
     * Id of the channel list, looked up in onInit and matched by case 307001 in onCtrlAdded.
     */
    private final int channelListId;

    private ItemList channelList;

    private ChatManager channelState;

    public ChannelScreen() {
        this.channelListId = 307001;
        this.channelState = ChatManager.getInstance();
    }

    /**
     * Rebuilds all seven rows from scratch; the bound of 7 needs names and ChatManager.codes to
     * hold at least seven entries.
     */
    @Override
    public final void refreshView() {
        this.channelList.clear();
        String[] names = new String[]{"\u4E16\u754C\u9891\u9053", "\u79C1\u804A\u9891\u9053", "\u516C\u804A\u9891\u9053"
                , "\u5E2E\u6D3E\u9891\u9053", "\u961F\u4F0D\u9891\u9053", "\u597D\u53CB\u9891\u9053", "\u4EA4\u6613\u9891\u9053"};
        int flags = PlayerActor.getInstance().getSlotWidth((byte) 76);
        for (int i = 0; i < 7; i++) {
            StringBuffer channelLine = new StringBuffer().append("*").append(ChatManager.codes[i]).append("[").append(names[i]).append("]");
            this.channelList.addTextRow(channelLine.toString());
            // Addition binds tighter than the shift, so row 0 tests mask 4 and row 6 tests mask
            // 256; a set bit gets the closed icon.
            if ((1 << i + 2 & flags) != 0) {
                StringBuffer suffix = new StringBuffer("*").append((int) GameConstants.closedIcon).append("[\u5173]");
                this.channelList.appendToLast(suffix.toString());
            } else {
                StringBuffer suffix = new StringBuffer("*").append((int) GameConstants.openIcon).append("[\u5F00]");
                this.channelList.appendToLast(suffix.toString());
            }
        }
    }

    @Override
    protected final void onInit() {
        this.addStyle2(8);
        // channelList must be found before refreshView, which uses it without a null check.
        this.channelList = (ItemList) this.findCtrl((int) channelListId);
        this.channelList.addStyle(2);
        this.refreshView();
    }

    @Override
    protected final void onCtrlAdded(UiComponent widget) {
        switch (widget.groupId) {
            case 307001: {
                // Example: row 1 with flags 4 gives mask 8; the bit is clear, so flags becomes 12
                // and sendCode(1, true) is sent.
                int i = this.channelList.getSelected();
                int mask = (1 << (i + 2));
                int flags = PlayerActor.getInstance().getSlotWidth((byte) 76);
                boolean enabled = (flags & mask) != 0;
                if (enabled) {
                    flags = flags & ~mask;
                } else {
                    flags = flags | mask;
                }
                PlayerActor.getInstance().setStat((byte) 76, flags);
                ChatManager.sendCode(i, !enabled);
                this.refreshView();
            }
            default:
        }
    }
}
