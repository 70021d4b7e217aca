/*
 * Shows the members of a group as rows of name, level and sect, with a title and a separate list
 * of names, and offers view, add-friend and private-chat actions on any member row except the
 * player's own. onInit finds the child controls, writes the column header and hides the tab
 * control. onPacket fills the title and names from opcode 3 and appends member rows from opcode 4,
 * keeping each row's fields in rows so that a selected index maps back to member data for onEvent
 * and onMenuSelect.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.net.CommonUtil;
import app.net.Value;
import game.work.main.GameCore;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.Hero;
import game.work.skill.PlayerActor;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class TeamMemberPanel extends CtrlContainer {

    private ItemList memberRows;  // 成员信息
    private ItemList memberNames;
    private ItemList titleLabel;   // 标题
    private ItemList columnHeader;  // 列头 名称 等级 门派
    /**
     * Holds one Value array per row of memberRows, in the same order; it is appended to and never
     * cleared here, so repeated opcode 4 replies add rows.
     */
    private Vector rows = new Vector();
    private final byte indexZero = 0;
    private final byte indexOne = 1;
    private final byte indexTwo = 2;
    private final byte indexThree = 3;
    protected final int tabId = 333001;
    protected final int memberListId = 333002;
    protected final int headerId = 333003;
    protected final int rowListId = 333004;
    protected final int titleId = 333005;

    @Override
    public final void onPacket(PacketHelper packet) {
        // Opcode 3 carries the title at entry 1, a name count at 2 and the names from entry 3 on.
        switch (packet.getByteAt(this.indexZero)) {
            case 3:{
                this.titleLabel.reset();
                this.titleLabel.addTextRow(packet.getStringAt(this.indexOne));
                byte count = packet.getByteAt(this.indexTwo);
                // memberNames is cleared first, so a repeated packet replaces the names.
                this.memberNames.reset();
                for (byte index = 0; index < count; ++index) {
                    this.memberNames.addTextRow(packet.getStringAt(index + 3));
                }
                break;
            }
            case 4:{
                byte count = packet.getByteAt(this.indexOne);
                if (count <= 0) {
                    // Returning instead of breaking skips the beginLoading(false, false) call at
                    // the end.
                    return;
                }
                // Two header entries come first, the opcode and the count. For 14 entries and a
                // count of 3, (14-2)/3 = 4 entries per row, and row 1 starts at entry 6.
                int itemSize = (packet.entries.size() - 2) / count;
                for (int index = 0; index < count; ++index) {
                    Value[] row = CommonUtil.getItemRange(itemSize, index * itemSize + 2, packet);
                    // Row fields: 0 is the member id, 1 the name, 2 the level and 3 a code passed
                    // to Hero.sectNameOf.
                    this.memberRows.addTextRow(row[1].toString());
                    this.memberRows.setCentered(row[2].toString());
                    this.memberRows.appendToLast(Hero.sectNameOf(row[3].intValue()));
                    this.rows.addElement(row);
                }
                break;
            }
        }
        GameScreen.beginLoading(false, false);
    }

    @Override
    protected final void onEvent(UiComponent component) {
        switch (component.groupId) {
            case rowListId: {
                int selection = this.memberRows.getSelected();
                // The menu is not shown for the row whose member id in field 0 equals the player's
                // own type id.
                if (selection < this.rows.size() && ((Value[]) this.rows.elementAt(selection))[0].intValue() != PlayerActor.getInstance().getTypeId()) {
                    UiManager.getInstance().showTipPanelDefault(new String[]{
                        "查看", "加友", "私聊"}, this);
                }
                break;
            }
        }
    }

    @Override
    public final boolean onMenuSelect(String s) {
        int selection = this.memberRows.getSelected();
        if (selection < this.rows.size()) {
            Value[] row = (Value[]) this.rows.elementAt(selection);
            // Viewing sends the member id, while adding a friend and private chat use the name in
            // field 1; chat opens through panel 21.
            if (s.equals("查看")) {
                ServerPacketHandler.sendOnlineStatus(row[0].intValue());
            } else if (s.equals("加友")) {
                GameCore.addFriend(0, row[1].toString());
            } else if (s.equals("私聊")) {
                ((ChatWindow) UiManager.getInstance().getPanel(21)).openPrivateChat(row[1].toString());
            }
        }
        return true;
    }

    @Override
    protected final void onInit() {
        this.setTitle("副本进度");
        this.titleLabel = (ItemList) this.findCtrl(titleId);
        this.titleLabel.setVisible(true);
        // The title takes the tab's vertical position, because the tab control is hidden at the
        // end of onInit.
        this.titleLabel.posY = (short) this.findCtrl(tabId).posY;
        this.columnHeader = (ItemList) this.findCtrl(headerId);
        // The header is built with the same three calls as the member rows, so its columns line up
        // with theirs.
        this.columnHeader.addTextRow("名称");
        this.columnHeader.setCentered("等级");
        this.columnHeader.appendToLast("门派");
        this.memberRows = (ItemList) this.findCtrl(rowListId);
        this.memberRows.addStyle(2);
        this.memberNames = (ItemList) this.findCtrl(memberListId);
        this.memberNames.removeStyle(262144);
        this.memberNames.addStyle(2);
        this.memberNames.initTimers();
        this.setFocusById(rowListId);
        this.findCtrl(tabId).setVisible(false);
    }
}
