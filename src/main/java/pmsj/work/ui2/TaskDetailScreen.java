/*
 * Shows the detail panel for one target. onPacket reads a server message of 8-value records into
 * description rows, queued reward entries and an optional input field, and lays the panel out when
 * it reaches a type-100 record. handleRewardUpdate then adds a second list below a footer, with
 * its rows numbered after the reward rows. Choosing a row in either list sends a request and
 * closes the panel through onBack, which puts back soft-key labels on the world screen that onInit
 * had changed.
 */
package pmsj.work.ui2;

import app.net.ByteValue;
import app.net.CommonUtil;
import app.net.StringParam;
import app.net.Value;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.main.WorldScreen;
import game.work.skill.Actor;
import game.work.skill.TileMap;
import java.util.Vector;
import pmsj.work.tables.TextLayout;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.TextField;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class TaskDetailScreen extends CtrlContainer
{
    private ItemList rewardList;
    private ItemList detailList;
    private ItemList descriptionLabel;
    private TextField inputField;
    private int targetId;
    /**
     * Lets the header/description width merge in onPacket run only once per instance.
     */
    private boolean layoutDone;
    private final int headerId = 6001;
    private final int descriptionId = 6004;
    private final int inputId = 6005;
    private final int rewardListId = 6006;
    private final int detailListId = 6007;
    private final int actionId = 6008;
    private final int footerId = 6009;
    /**
     * Each element is a Value[3] taken from offsets +4, +6 and +7 of a packet record; element [0]
     * is what getTaskIdAt returns for a row.
     */
    private Vector rewardEntries = new Vector(5);
    /**
     * Value[] groups read by handleRewardUpdate; nothing here clears it, so each update appends to
     * the earlier ones.
     */
    private Vector detailEntries = new Vector();
    private int panelWidth = 360;
    /**
     * World screen found by code 3 in onInit; its soft-key labels are swapped while this panel is
     * open.
     */
    private WorldScreen actionMenu = null;

    public TaskDetailScreen() {
    }

    /**
     * Returns -1 for a row at or past the end of items, so a selection beyond the loaded entries
     * maps to no task id. A negative index is not checked.
     */
    private static int getTaskIdAt(final Vector items, final int index) {
        return (index >= items.size()) ? -1 : ((Value[])items.elementAt(index))[0].intValue();
    }

    /**
     * Adds one row per entry and hides the list when entries is empty. start is the running row
     * key: a row whose key is at most 18 gets a numbered prefix (key minus 9) and its controls
     * loaded, so with start 10 the first row is numbered 1 and the ninth, key 18, is the last one
     * numbered. Each row then gets a color tag from entry[2] and the text of entry[1].
     */
    private void fillRewardList(final ItemList list, final Vector entries, final int start) {
        final int size = entries.size();
        if (size <= 0) {
            list.setVisible(false);
        }
        else {
            for (int i = 0; i < size; ++i) {
                final Value[] entry = (Value[])entries.elementAt(i);
                final StringBuffer buffer = new StringBuffer();
                if (start + i <= 18) {
                    buffer.append(TextLayout.buildColorTag(5880912, start + i - 10 + 1));
                    this.loadControls(start + i, list);
                }
                list.addTextRow(buffer.append(TextLayout.buildColorTag(911613, entry[2].intValue())).append(entry[1].toString()).toString());
            }
            // Sizing reads the description label's height, so descriptionLabel must already be set
            // by case 100 in onPacket before this runs.
            list.setBounds(this.descriptionLabel.height, this.panelWidth);
        }
    }

    @Override
    public final void onPacket(final PacketHelper message) {
        // Message layout: the int at 0 is the target, the byte at 1 is the record count, and the
        // records follow from position 2 with 8 values each. Only a nonzero target is looked up on
        // the map.
        this.targetId = message.getIntValueAt(0);
        // For target 0 only, and only once, the description is moved left to the header's x and
        // widened by the same gap so its right edge stays put. For example, header at x 10 and
        // description at 60 gives a description 50 wider starting at 10.
        if (this.targetId == 0 && !this.layoutDone) {
            this.layoutDone = true;
            final UiComponent header = this.findCtrl(6001);
            final short left = header.posX;
            final UiComponent description = this.findCtrl(6004);
            final int w = description.posX - left;
            description.posX = left;
            final UiComponent uiComponent = description;
            uiComponent.width += w;
        }
        for (byte count = message.getByteAt(1), index = 0; index < count; ++index) {
            // Record n starts at n*8+2 and keeps its type byte at +5, so record 1 reads its type
            // at 15. Types 2 and 3 both queue a reward entry; type 3 also shows the input field
            // and caps its length with the short at +3 when that short is positive.
            switch (message.getByteAt(index * 8 + 2 + 5)) {
                case 1: {
                    final StringBuffer buffer = CommonUtil.expandTemplate((StringParam)message.getValueAt(index * 8 + 2 + 6), null);
                    ((ItemList)this.findCtrl(6004)).addTextRow(buffer.toString());
                    break;
                }
                case 2: {
                    final Value[] entry = { message.getValueAt(index * 8 + 2 + 4), message.getValueAt(index * 8 + 2 + 6), message.getValueAt(index * 8 + 2 + 7) };
                    this.rewardEntries.addElement(entry);
                    break;
                }
                case 3: {
                    this.inputField.setVisible(true);
                    final short fee = message.getShortAt(index * 8 + 2 + 3);
                    if (fee > 0) {
                        this.inputField.setMaxLength(fee);
                    }
                    final Value[] entry = { message.getValueAt(index * 8 + 2 + 4), message.getValueAt(index * 8 + 2 + 6), message.getValueAt(index * 8 + 2 + 7) };
                    this.rewardEntries.addElement(entry);
                    break;
                }
                // Type 100 runs the layout over whatever was queued before it, so the other
                // records must come earlier in the message.
                case 100: {
                    if (this.targetId != 0) {
                        final Actor tileObject = TileMap.getInstance().getTileObject(this.targetId);
                        if (tileObject != null) {
                            this.setTitle(tileObject.getText());
                            ((UiLabel)this.findCtrl(6001)).setBadgeRenderer(tileObject.createImage());
                        }
                    }
                    this.descriptionLabel = (ItemList)this.findCtrl(6004);
                    this.descriptionLabel.resetContentHeight();
                    this.fillRewardList(this.rewardList, this.rewardEntries, 10);
                    // Centres the header vertically on a taller description: with a description
                    // height of 40 and a header height of 20, the header sits 10 below the
                    // description's top.
                    if (this.descriptionLabel.height > this.findCtrl(6001).height) {
                        this.findCtrl(6001).posY = (short)(this.descriptionLabel.posY + (this.descriptionLabel.height - this.findCtrl(6001).height) / 2);
                    }
                    // The touch area and the action control are placed from the lower of the two
                    // bottoms, the action control 4 pixels above it.
                    final int max = Math.max(this.descriptionLabel.getBottomBound(), this.findCtrl(6001).getBottomBound());
                    this.setTouchY(max + 2);
                    this.findCtrl(6008).posY = (short)(max - 4);
                    this.relayoutItems();
                    this.layoutBottomBar();
                    break;
                }
            }
        }
    }

    public final void handleRewardUpdate(final PacketHelper message) {
        // The int at 2 is the entry count; entry i starts at value i*3+3, so each entry sits three
        // values after the previous one. A count of zero or less leaves the panel unchanged.
        final int count = message.getIntValueAt(2);
        if (count > 0) {
            this.detailList.setVisible(true);
            for (int i = 0; i < count; ++i) {
                final Value[] entry = CommonUtil.getItemRange(3, i * 3 + 3, message);
                this.detailEntries.addElement(entry);
            }
            if (this.detailEntries.size() > 0) {
                // Detail rows are keyed after the reward rows. With 3 rewards the keys start at 13
                // and the first detail row is numbered 4. Focus moves here only when there are no
                // reward rows to take it.
                this.detailList.setKeyBase(this.rewardEntries.size() + 10);
                this.fillRewardList(this.detailList, this.detailEntries, this.rewardEntries.size() + 10);
                if (this.rewardEntries.size() == 0) {
                    this.setFocusById(6007);
                }
            }
            // The footer sits at the reward list's bottom, and a visible detail list goes directly
            // under the footer.
            this.findCtrl(6009).posY = (short)this.rewardList.getBottomBound();
            final short footerY = this.findCtrl(6009).posY;
            if (this.detailList.isVisible()) {
                this.detailList.posY = (short)(footerY + this.findCtrl(6009).height);
            }
            this.detailList.resetContentHeight();
            this.layoutBottomBar();
        }
    }

    @Override
    protected final void onInit() {
        // Controls are looked up by id, so they must already exist. Focus order follows the adds:
        // action, input, reward list, footer, detail list.
        this.addStyle2(64);
        this.addStyle2(8194);
        this.rewardList = (ItemList)this.findCtrl(6006);
        this.detailList = (ItemList)this.findCtrl(6007);
        this.inputField = (TextField)this.findCtrl(6005);
        this.findCtrl(6008).addStyle(2);
        this.findCtrl(6009).addStyle(2);
        this.addFocusCtrl(this.findCtrl(6008));
        this.addFocusCtrl(this.inputField);
        this.addFocusCtrl(this.rewardList);
        this.addFocusCtrl(this.findCtrl(6009));
        this.addFocusCtrl(this.detailList);
        // The world screen's labels are replaced here, and onBack sets different ones when the
        // panel closes.
        this.actionMenu = (WorldScreen)UiManager.getInstance().findByCode(3);
        if (this.actionMenu != null) {
            this.actionMenu.setSoftKeyLabels("\u64cd\u4f5c", "\u8fd4\u56de");
        }
    }

    @Override
    protected final void onCtrlAdded(final UiComponent component) {
        // Acts on activation by group id. Both list cases reach onBack, so the panel closes even
        // when nothing was sent; any other id returns without closing.
        switch (component.groupId) {
            case 6006: {
                SchoolSkillPanel.teleportToTeacher = false;
                // A row past the reward entries gives -1, so no packet goes out but the panel
                // still closes. The task id and the constant 101 are narrowed to bytes.
                final int row = this.rewardList.getSelected();
                final int taskId = getTaskIdAt(this.rewardEntries, row);
                if (taskId >= 0) {
                    // The input text is sent only when a type-3 record made the field visible;
                    // otherwise an empty string is sent.
                    final String s = this.inputField.isVisible() ? this.inputField.getBuffer().toString() : "";
                    PacketHelper.sendPacket(2032, new ByteValue((byte)taskId), new ByteValue((byte)101), new StringParam(s));
                    GameScreen.beginLoading(true, false);
                    break;
                }
                break;
            }
            case 6007: {
                final int row = this.detailList.getSelected();
                // Sends subtype 11 with the selected detail entry's id (-1 for a row past the
                // entries) and the current target id.
                PacketHelper.sendPacket(1403,
                        (byte)11, getTaskIdAt(this.detailEntries, row), this.targetId);
                GameScreen.beginLoading(true, false);
                break;
            }
            default: {
                return;
            }
        }
        this.onBack();
    }

    @Override
    protected final void onBack() {
        // Assumes onInit found the world screen; it swaps the soft-key labels after closing.
        this.closeCurrent();
        this.actionMenu.setSoftKeyLabels("\u83dc\u5355", "\u64cd\u4f5c");
    }

    @Override
    protected final void initScroll() {
        this.centerHorizontally();
    }
}
