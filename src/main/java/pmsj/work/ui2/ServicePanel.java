/*
 * Builds the service menu and dispatches each item to its action. onInit labels the items with ids
 * 95002 to 95010 from the menu name tables and binds keys 10 to 18 to them. It binds the shop item
 * to key 9, shows the exit item only for channel 197, and sends request 1059 with sub-byte 0.
 * Type-0 replies fill entries, which the three view items read by index. The feedback item opens
 * an input window whose text onDialogInput forwards as a chat request.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.net.Value;
import app.net.CommonUtil;
import game.work.main.GameScreen;
import game.work.main.MyMidlet;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.PetRegistry;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class ServicePanel extends CtrlContainer {

    private ItemList menuList;
    private final byte typeA;
    private final byte typeB;
    private final byte typeC;
    private final int menuListId;
    private final int closeItemId;

    private final int viewItemOneId;
    private final int viewItemTwoId;
    private final int viewItemThreeId;
    private final int guideItemId;
    private final int helpItemId;
    private final int resetItemId;
    private final int feedbackItemId;
    /**
     * Each element is a Value[] holding one record of a type-0 packet; only the first value of
     * entries 1 to 3 is read.
     */
    private Vector entries;
    private final int rulesItemId;
    private final int shopItemId;
    private final int exitItemId;


    public ServicePanel() {
        this.menuListId = 95001;
        this.closeItemId = 95002;
        this.viewItemOneId = 95003;
        this.viewItemTwoId = 95004;
        this.viewItemThreeId = 95005;
        this.guideItemId = 95006;
        this.helpItemId = 95007;
        this.resetItemId = 95008;
        this.feedbackItemId = 95009;
        this.rulesItemId = 95010;
        this.shopItemId = 95011;
        this.exitItemId = 95012;
        this.entries = new Vector();
        this.typeA = 1;
        this.typeB = 0;
        this.typeC = 1;
    }

    @Override
    public final void onPacket(PacketHelper packet) {
        switch(packet.getByteAt(0)) {
            case 0: {
                byte count = packet.getByteAt(1);
                if(count > 0) {
                    // Entry 1 is the record count, and records of equal length follow from entry
                    // 2. With 11 entries and a count of 3, recordSize is (11 - 2) / 3 = 3, so
                    // records start at entries 2, 5 and 8. A count of zero or less adds nothing
                    // and never reaches the division.
                    int recordSize = (packet.entries.size() - 2) / count;
                    byte i = 0;
                    while(i < count) {
                        Value[] values = CommonUtil.getItemRange(recordSize, i * recordSize + 2, packet);
                        // Records are appended without clearing, so a later reply extends the list
                        // and leaves stored indexes unchanged.
                        this.entries.addElement(values);
                        i = ((byte) (i + 1));
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final boolean onDialogInput(int inputType, String text) {
        // Only input type 1 with non-empty text is sent, and the feedback window in onEvent is
        // opened with 1 as its second argument. Every input returns true, whether it was sent or
        // not.
        if(inputType == 1 && text.length() > 0) {
            ServerPacketHandler.sendChatRequest(((short) 2011), new StringBuffer(text), "", PetRegistry.ItemText.getText());
            UiManager.getInstance().createTextPanel("*2您的建议已经提交到GM,如果您的建议被采纳您将会得到丰厚的奖励。");
        }
        return true;
    }

    @Override
    protected final void onEvent(UiComponent componentId) {
        switch(componentId.groupId) {
            case 95002: {
                // Closes this panel and panel 380, then opens panel 46.
                this.closeCurrent();
                UiManager.getInstance().closePanel(380);
                UiManager.getInstance().getPanel(46);
                break;
            }
            case 95003:
                // The three view items use entries 1, 2 and 3. Pressing one before enough entries
                // have arrived does nothing.
                if(this.entries.size() > 1) {
                    // Sends the first value of entry 1 under request 1059 with sub-byte 1; onInit
                    // uses the same code with sub-byte 0 to fetch the list.
                    PacketHelper.sendPacket(1059, ((byte)1), ((Value[]) this.entries.elementAt(1))[0].intValue());
                    GameScreen.beginLoading(true, false);
                }
                break;
            case 95004:
                if(this.entries.size() > 2) {
                    PacketHelper.sendPacket(1059, ((byte)1), ((Value[]) this.entries.elementAt(2))[0].intValue());
                    GameScreen.beginLoading(true, false);
                }
                break;
            case 95005:
                if(this.entries.size() > 3) {
                    PacketHelper.sendPacket(1059, ((byte)1), ((Value[]) this.entries.elementAt(3))[0].intValue());
                    GameScreen.beginLoading(true, false);
                }
                break;
            case 95006: {
                UiManager.getInstance().getPanel(338);
                break;
            }
            case 95007: {
                UiManager.getInstance().getPanel(12);
                break;
            }
            case 95008: {
                PacketHelper.sendPacket(1085, ((byte)1));
                break;
            }
            case 95009: {
                UiManager.getInstance().addWindow("*3向GM留言（次日处理反馈）", 1, this, 255, "请输入信息", 0, "");
                break;
            }
            case 95010: {
                UiManager.getInstance().getPanel(23);
                break;
            }
            case 95011: {
                // optionMenu may be null; it is passed to setOwner as is and hidden only when
                // found.
                CtrlContainer enterScreen = ((EnterGameScreen) UiManager.getInstance().getPanel(395));
                OptionMenuScreen optionMenu = ((OptionMenuScreen) UiManager.getInstance().findByCode(381));
                enterScreen.setOwner(optionMenu);
                if(optionMenu != null) {
                    optionMenu.setVisible(false);
                }

                PacketHelper.sendPacket(1054, ((byte)8));
                GameScreen.beginLoading(true, true);
                break;
            }
            case 95012: {
                // Loading starts before message 5 is sent to the midlet with no payload.
                GameScreen.beginLoading(true, true);
                MyMidlet.instance.sendMessage(5, null);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected final void onInit() {
        this.menuList = ((ItemList)this.findCtrl(this.menuListId));
        this.menuList.addStyle(2);
        this.setTitle("服务");
        int i = 0;
        // i runs from 0 to 8, so ids closeItemId + i take numberedIndexes[1..9] with
        // gameMenuNames[0..8], and each is bound to key i + 10.
        while(i <= 8) {
            ((UiLabel)this.findCtrl(this.closeItemId + i)).setLabel(GameConstants.numberedIndexes[i + 1] + GameConstants.gameMenuNames[i], 1, 0);
            this.bindKey(i + 10, this.closeItemId + i);
            ++i;
        }

        ((UiLabel)this.findCtrl(this.shopItemId)).setLabel(GameConstants.numberedIndexes[0] + GameConstants.gameMenuNames[9], 1, 0);
        this.bindKey(9, this.shopItemId);
        // Requests the records that fill entries; until enough of them arrive, the view items send
        // nothing.
        PacketHelper.sendPacket(1059, ((byte)0));
        // Only channel 197 shows the exit item, relabelled 个人中心 and bound to key 10.
        if(GameConstants.channelId == 197) {
            UiLabel exitLabel = ((UiLabel)this.findCtrl(this.exitItemId));
            exitLabel.setText("个人中心");
            this.bindKey(10, this.exitItemId);
            exitLabel.setVisible(true);
        }
    }
}
