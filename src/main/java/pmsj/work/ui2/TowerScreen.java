/*
 * Runs two tower challenge screens chosen by setScrollIndex; index 1 and index 2 each set a title
 * and request their own list through packet 1075. showRecord, onPacket and onTick then read each
 * record according to a layout picked by menuCount: in layout 1 a record holds an id, a name, a
 * state from 0 to 2 and a description, and in layout 2 an id, a name and a description.
 * Descriptions are fetched only when needed: focusing the list or receiving a list update starts
 * refreshTimer, and on expiry onTick either shows the selected record's description in the action
 * panel or requests it. The reply stores the description and restarts the timer, so the next
 * expiry shows it. A toggle swaps the action panel for player and pet stat rows drawn in paint.
 */
package pmsj.work.ui2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.net.Record;
import app.net.StringParam;
import app.net.Timeout;
import game.work.main.GameController;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.skill.Actor;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.TextLayout;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class TowerScreen extends CtrlContainer
{
    private ItemList countLabel;
    private ItemList listPanel;
    /**
     * Holds the action panel control (actionPanelId), not the toggleId control; that control is
     * looked up with findCtrl whenever its text changes.
     */
    private ItemList toggleButton;
    private final int countId = 335001;
    private final int listId = 335002;
    private final int actionPanelId = 335003;
    private final int backId = 335004;
    private final int toggleId = 335005;
    private final int startId = 335006;
    private final int refreshId = 335007;
    private final int storeId = 335008;
    private final int resetId = 335009;
    private Vector records = new Vector();
    private Timeout refreshTimer = new Timeout();
    private final short refreshDelay = 200;
    private boolean showDetail = false;
    private final byte kindOne = 1;
    private final byte kindTwo = 2;
    private final byte stepOne = 1;
    private final byte stepTwo = 2;
    private final byte stepThree = 3;
    private GameController challengeManager = GameController.getInstance();
    private final int rowWidth = 120;
    private final byte rowGap = 10;
    private final byte typeA = 0;
    private final byte typeB = 1;
    private final byte typeC = 2;
    private final byte typeD = 3;
    private final byte typeE = 0;
    private final byte typeF = 1;
    private final byte typeG = 2;
    private final byte typeH = 0;
    private final byte typeI = 1;
    private final byte typeJ = 2;
    private StringBuffer textBuffer = new StringBuffer();
    /**
     * Draws one actor's block and returns the Y just below it, so that a second block can follow.
     * The block is a level line, then the HP bar with its value text 125 to the right (the 120 of
     * rowWidth plus a gap of 5), then the MP bar 10 lower. The text is centred on the bar image,
     * so a fillLeft image 16 high gives an offset of (16 - 10) / 2 = 3.
     */
    private int drawRow(Graphics g, Actor actor, int posX, int posY)
    {
        this.challengeManager.drawLevelInfo(g, posX, posY, actor);
        posY += GameConstants.itemHeight;
        this.challengeManager.drawHpBar(g, actor.getPriority(), actor.getSpeed(), posX, posY);
        // 调整血条和数值文字的偏移量
        int fillLeft = posY + (this.challengeManager.fillLeft.getHeight() - 10) / 2;
        this.challengeManager.drawFraction(g, actor.getPriority(), actor.getSpeed(), posX + 120 + 5, fillLeft);
        // 相邻血条和蓝条的偏移量
        fillLeft += 10;
        this.challengeManager.drawMpBar(g, actor.getRange(), actor.getOrder(), posX, fillLeft);
        this.challengeManager.drawFraction(g, actor.getRange(), actor.getOrder(), posX + 120 + 5, fillLeft);
        // 多个行显示
        fillLeft += 10;
        return fillLeft;
    }

    private void showRecord(Record record)
    {
        // Layout 1 rows get a prefix and a coloured status tag chosen by field 2, while an unknown
        // state adds only the name and an empty tag. Layout 2 rows show only the name, and any
        // other menuCount adds no row.
        switch (this.menuCount)
        {
        case 1:
        {
            this.textBuffer.setLength(0);
            String status = "";
            int state = record.getInt(2);
            if (state == 1)
            {
                textBuffer.append("*3");
                status = TextLayout.buildColorTag(622016, 2);
            }
            else if (state == 0)
            {
                textBuffer.append("*2");
                status = TextLayout.buildColorTag(632016, 0);
            }
            else if (state == 2)
            {
                textBuffer.append("*1");
                status = TextLayout.buildColorTag(642016, 0);
            }
            textBuffer.append(record.getString(1));
            this.listPanel.addTextRow(textBuffer.toString());
            this.listPanel.appendToLast(status);
            break;
        }
        case 2:
        {
            this.listPanel.addTextRow(record.getString(1));
            break;
        }
        }
    }

    /**
     * Rebuilds every row from records in the same order, so the list selection keeps indexing
     * records.
     */
    private void visibleTop()
    {
        this.listPanel.clear();
        for (int i = 0; i < this.records.size(); i++)
        {
            showRecord((Record)this.records.elementAt(i));
        }
    }

    @Override
    public final void onPacket(PacketHelper packet)
    {
        switch (packet.getByteAt(0))
        {
        case 0:
        case 0x14:
        {
            // Entry 0 is the subtype and entry 1 the count; for example, 17 entries for 3 records
            // give 5 entries each. A count of 0 leaves the length at 0, and the loop never runs.
            int tmpLength = 0;
            int count = packet.getByteAt(1);
            if (count > 0)
            {
                tmpLength = (packet.entries.size() - 2) / count;
            }
            for (int i = 0; i < count; i++)
            {
                Record record = packet.getItemArray(tmpLength, 2 + i * tmpLength);
                int hc = this.records.size();
                boolean f = false;
                for (int j = 0; j < hc; j++)
                {
                    Record old = (Record)this.records.elementAt(j);
                    if (record.getInt(0) == old.getInt(0))
                    {
                        f = true;
                        break;
                    }
                }
                if (f)
                {
                    continue;
                }
                this.records.addElement(record);
                showRecord(record);
            }
            // The timer is started only while the list has focus, so onTick can fetch the selected
            // row's description once the rows exist.
            if (this.listPanel.isFocused())
            {
                this.refreshTimer.start(this.refreshDelay);
            }
            break;
        }
        case 1:
        case 0x15:
        {
            for (int i = 0; i < this.records.size(); i++)
            {
                Record record = (Record)this.records.elementAt(i);
                if (record.getInt(0) != packet.getIntAt(1))
                {
                    continue;
                }
                // The description sits in field 3 in layout 1 and in field 2 in layout 2; every
                // record with the reply's id receives it, and the timer restart lets onTick show
                // it.
                StringParam descp = null;
                if (this.menuCount == 1)
                {
                    descp = (StringParam)record.values[3];
                }
                else if (this.menuCount == 2)
                {
                    descp = (StringParam)record.values[2];
                }
                descp.setValue(packet.getStringAt(2));
            }
            this.refreshTimer.start(this.refreshDelay);
            break;
        }
        case 0x02:
        case 0x16:
        {
            // Subtypes 2 and 0x16, the same codes that the start requests in onDialogResult send,
            // close the screen.
            this.closeCurrent();
            break;
        }
        case 0x04:
        {
            // Sets field 2 of every record to 0 (in layout 1 this is the state that showRecord
            // colours), then redraws the rows.
            for (int i = 0; i < this.records.size(); i++)
            {
                Record rcd = (Record)this.records.elementAt(i);
                rcd.values[2].setInt(0);
            }
            this.visibleTop();
            this.listPanel.normalizeSelection();
            break;
        }
        case 0x05:
        case 0x17:
        {
            this.countLabel.clear();
            StringBuffer sb = new StringBuffer();
            if (this.menuCount == 1)
            {
                sb.append("本日可用闯关次数：");
            }
            else if (this.menuCount == 2)
            {
                sb.append("当日挑战次数：");
            }
            // The text shows entry 2 over entry 1, so entries 5 and 3 give "3/5".
            sb.append(packet.getByteAt(2)).append("/").append(packet.getByteAt(1));
            this.countLabel.addTextRow(sb.toString());
            break;
        }
        case 0x06:
        {
            for (int i = 0; i < this.records.size(); i++)
            {
                Record record = (Record)this.records.elementAt(i);
                if (record.getInt(0) != packet.getIntAt(1))
                {
                    continue;
                }
                // Updates the state of each record with the given id, then rebuilds the rows so
                // that the new colour shows.
                record.values[2].setInt(packet.getByteAt(2));
            }
            this.visibleTop();
            this.listPanel.normalizeSelection();
            break;
        }
        }
        // Every packet, whatever its subtype, ends with beginLoading(false, false), the
        // counterpart of the beginLoading(true, ...) calls made alongside requests.
        GameScreen.beginLoading(false, false);
    }

    @Override
    public final void paint(Graphics g, int x, int y)
    {
        super.paint(g, x, y);
        if (this.showDetail)
        {
            // The player's block starts half a gap (5) below the list and one gap (10) in from its
            // left edge; the pet's block, if there is a pet, starts where the player's block ends.
            int posY = drawRow(g, PlayerActor.getInstance(), this.listPanel.posX + rowGap, this.listPanel.getBottomBound() + rowGap / 2);
            if (PetRegistry.activePet != null)
            {
                drawRow(g, PetRegistry.activePet, this.listPanel.posX + rowGap, posY);
            }
        }
    }

    @Override
    protected final void onEvent(UiComponent ctrl)
    {
        switch (ctrl.groupId)
        {
        case listId:
        {
            // Only layout 2 offers a per-row challenge, and only when the selection points at a
            // record.
            if (this.menuCount == 2 && this.listPanel.getSelected() < this.records.size())
            {
                UiManager.getInstance().showTipPanelDefault(new String[] { "开始挑战" }, this);
            }
            break;
        }
        case storeId:
        {
            UiManager.getInstance().createMessagePanel(PetRegistry.pets, null, 0, true, true, null);
            break;
        }
        case startId:
        {
            UiManager.getInstance().createWindow("确认开始挑战？", 2, this);
            break;
        }
        case refreshId:
        {
            UiManager.getInstance().getPanel(5);
            break;
        }
        case resetId:
        {
            UiManager.getInstance().createWindow("*2放弃后，所有过关数据将全部清空，确认？", 1, this);
            break;
        }
        case backId:
        {
            PacketHelper.sendPacket(1075, (byte)3);
            GameScreen.beginLoading(true, false);
            break;
        }
        case toggleId:
        {
            // While details are shown, the action panel is hidden, which also stops onTick from
            // filling it; the toggle control's text switches between the cancel and status labels.
            this.showDetail = !this.showDetail;
            if (this.showDetail)
            {
                this.toggleButton.setVisible(false);
                this.findCtrl(toggleId).setText("取消");// 显示收起菜单文字
            }
            else
            {
                this.toggleButton.setVisible(true);
                this.findCtrl(toggleId).setText("状态");// 显示更多菜单文字
            }
            break;
        }
        }
    }

    @Override
    public final boolean onMenuSelect(String text)
    {
        // Reached from the single menu entry that onEvent offers in layout 2; the confirmation
        // comes back as signal 3.
        if (text.equals("开始挑战") && this.menuCount == 2)
        {
            UiManager.getInstance().createWindow("确认开始挑战？", 3, this);
        }
        return true;
    }

    @Override
    protected final void onInit()
    {
        this.countLabel = (ItemList)this.findCtrl(countId);
        this.listPanel = (ItemList)this.findCtrl(listId);
        this.listPanel.addStyle(3);
        // The action panel gets its style and timers here, before onTick first uses it; resetAlpha
        // is called on the same GameController instance that drawRow draws with.
        this.toggleButton = (ItemList)this.findCtrl(actionPanelId);
        this.toggleButton.addStyle(10);
        this.toggleButton.initTimers();
        this.challengeManager.resetAlpha();
    }

    @Override
    public final void onDialogResult(int signal)
    {
        switch (signal)
        {
        // Signal 1 comes from the reset confirmation, 2 from the start confirmation and 3 from the
        // per-row challenge; each sends packet 1075 with its own subtype, and no loading starts
        // here.
        case 0x01:
        {
            PacketHelper.sendPacket(1075, (byte)4);
            break;
        }
        case 0x02:
        {
            PacketHelper.sendPacket(1075, (byte)2);
            break;
        }
        case 0x03:
        {
            // The selection is checked against records again before its id is sent.
            int index = this.listPanel.getSelected();
            if (index < this.records.size())
            {
                Record data = (Record)this.records.elementAt(index);
                if (signal == 3) // 开始挑战
                {
                    PacketHelper.sendPacket(1075, (byte)0x16, data.getInt(0));
                }
            }
            break;
        }
        }
    }

    @Override
    protected final void onCtrlFocus(UiComponent ctrl)
    {
        if (ctrl.groupId == this.listId)
        {
            this.refreshTimer.start(this.refreshDelay);
        }
    }

    @Override
    public final void onTick()
    {
        // The timer is stopped on expiry, so each start produces a single pass, and nothing
        // happens while the action panel is hidden for the stats view.
        if (this.refreshTimer.isExpired())
        {
            this.refreshTimer.stop();
            if (this.toggleButton.isVisible())
            {
                this.toggleButton.reset();
                int index = this.listPanel.getSelected();
                if (index < this.records.size())
                {
                    Record data = (Record)this.records.elementAt(index);
                    switch (this.menuCount)
                    {
                    case 1:
                    {
                        StringParam param = (StringParam)data.values[3];
                        // An empty description triggers a request (layout 2 also sends the row
                        // index as a byte); the reply stores the description and restarts the
                        // timer, so the next pass shows it through addIfFits.
                        if (param.getValue() == null || param.getValue().length() <= 0)
                        {
                            PacketHelper.sendPacket(1075, (byte)1, data.getInt(0));
                        }
                        else
                        {
                            this.toggleButton.addIfFits(param.getValue());
                        }
                        break;
                    }
                    case 2:
                    {
                        StringParam param = (StringParam)data.values[2];
                        if (param.getValue() == null || param.getValue().length() <= 0)
                        {
                            PacketHelper.sendPacket(1075, (byte)0x15, data.getInt(0), (byte)index);
                        }
                        else
                        {
                            this.toggleButton.addIfFits(param.getValue());
                        }
                        break;
                    }
                    }
                }
            }
        }
    }

    @Override
    public final void setScrollIndex(int index)
    {
        // The base class handles the index first; the switch then sets the title and sends the
        // matching list request, and layout 2 also hides the start, reset and back controls.
        super.setScrollIndex(index);
        switch (index)
        {
        case 1:
        {
            this.setTitle("仙灵塔");
            PacketHelper.sendPacket(1075, (byte)0);
            break;
        }
        case 2:
        {
            this.setTitle("晶魔塔");
            this.findCtrl(startId).setVisible(false);
            this.findCtrl(resetId).setVisible(false);
            this.findCtrl(backId).setVisible(false);
            PacketHelper.sendPacket(1075, (byte)0x14);
            break;
        }
        }
    }
}
